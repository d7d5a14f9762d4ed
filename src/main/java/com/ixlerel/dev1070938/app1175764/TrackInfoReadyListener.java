/*
 * Receives fetched track info, closes dialog 3, clears the player's pending request, fills its
 * track info fields from the item and the result, then shows dialog 2.
 */
package com.ixlerel.dev1070938.app1175764;

final class TrackInfoReadyListener implements TrackInfoCallback {
    final Audioplayer_1615305852_3a4edab9c0 player;
    final AudioItem item;

    TrackInfoReadyListener(Audioplayer_1615305852_3a4edab9c0 audioplayer,
                           AudioItem audioitem) {
        this.player = audioplayer;
        this.item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        player.removeDialog(3);
        player.infoTask = null;
        player.pendingInfoItem = null;
        player.trackInfoTitle = item.title;
        // A null result still opens the dialog, with artist, album and year set to empty strings
        // instead of copied.
        if (trackinfo != null) {
            player.trackInfoArtist = trackinfo.artist;
            player.trackInfoAlbum = trackinfo.album;
            player.trackInfoYear = trackinfo.year;
        } else {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        // Shoutcast text is always cleared on this path; title and description always come from
        // the item.
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.description;
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
