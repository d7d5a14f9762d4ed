/*
 * Handles a track-info lookup result for one AudioItem: it removes dialog 3, fills the player's
 * trackInfo fields from the item and the returned TrackInfo, marks the overlay as showing and
 * opens dialog 2.
 */
package com.ixlerel.dev1070938.app1175764;

final class Audioplayer_1615381052_9216cfeadf$17 implements TrackInfoCallback {

    // Store variables
    final Audioplayer_1615381052_9216cfeadf player;
    final AudioItem item;

    Audioplayer_1615381052_9216cfeadf$17(final Audioplayer_1615381052_9216cfeadf player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onPlaylistInfo(TrackInfo info) {

        // Remove dialog
        player.removeDialog(3);

        Audioplayer_1615381052_9216cfeadf.access$5300(player);

        // Set basic info
        player.trackInfoTitle = item.title;

        // If track info is found
        if (info != null) {
            // Artist, album and year come only from info; title and description always come from
            // the item.
            player.trackInfoArtist = info.artist;
            player.trackInfoAlbum = info.album;
            player.trackInfoYear = info.year;
        }
        else {
            // A null info clears these fields to empty strings, so values left from a previous
            // track are not shown.
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }

        // The shoutcast field is always cleared on this path.
        player.trackInfoShoutcast = "";

        player.trackInfoDescription = item.description;

        Audioplayer_1615381052_9216cfeadf.access$5100(player);

        // Mark overlay as showing
        player.showingTrackInfo = true;

        Audioplayer_1615381052_9216cfeadf.access$5500(player);

        // Display the overlay
        player.showDialog(2);
    }
}
