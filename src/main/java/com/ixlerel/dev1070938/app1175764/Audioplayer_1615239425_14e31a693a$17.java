package com.ixlerel.dev1070938.app1175764;

final class Audioplayer_1615239425_14e31a693a$17 implements TrackInfoCallback {
    final Audioplayer_1615239425_14e31a693a activity;
    final AudioItem item;

    Audioplayer_1615239425_14e31a693a$17(Audioplayer_1615239425_14e31a693a activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        Audioplayer_1615239425_14e31a693a.access$5300(activity);
        activity.trackInfoTitle = item.title;
        // Without track info the fields are blanked so values from an earlier item do not show.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.artist;
            activity.trackInfoAlbum = trackInfo.album;
            activity.trackInfoYear = trackInfo.year;
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        // All trackInfo fields are filled before this call and before showDialog(2). Here
        // access$5500 runs after trackInfoShowing is set.
        Audioplayer_1615239425_14e31a693a.access$5100(activity);
        activity.trackInfoShowing = true;
        Audioplayer_1615239425_14e31a693a.access$5500(activity);
        activity.showDialog(2);
    }
}
