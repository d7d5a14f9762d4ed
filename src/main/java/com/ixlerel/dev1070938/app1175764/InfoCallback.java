/*
 * Takes the track info fetched for one item and copies it, with that item's title and description,
 * into the activity's track-info fields. It then closes dialog 3 and shows dialog 2.
 */
package com.ixlerel.dev1070938.app1175764;

final class InfoCallback implements TrackInfoCallback {
    final Audioplayer_1615239425_14e31a693a activity;
    final AudioItem item;

    InfoCallback(Audioplayer_1615239425_14e31a693a activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        // The task and pending item are cleared before the dialog shows, so the activity no longer
        // holds the fetch that has just answered.
        activity.trackInfoTask = null;
        activity.pendingTrackInfoItem = null;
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
        // This path never has Shoutcast data, so an older value is blanked rather than kept.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.trackInfoScrollY = 0;
        activity.trackInfoShowing = true;
        activity.showDialog(2);
    }
}
