package com.ixlerel.dev1070938.app1175764;

final class Audioplayer_1615239425_14e31a693a$18
        implements Runnable {
    final Audioplayer_1615239425_14e31a693a activity;
    final AudioItem item;

    Audioplayer_1615239425_14e31a693a$18(Audioplayer_1615239425_14e31a693a activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Same result as a null track info, except access$5500 runs before the fields are filled.
     */
    @Override
    public final void run() {
        activity.removeDialog(3);
        Audioplayer_1615239425_14e31a693a.access$5300(activity);
        Audioplayer_1615239425_14e31a693a.access$5500(activity);
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        Audioplayer_1615239425_14e31a693a.access$5100(activity);
        activity.trackInfoShowing = true;
        activity.showDialog(2);
    }
}
