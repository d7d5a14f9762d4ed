/*
 * Shows the track-info overlay for one AudioItem when no lookup result is available: dialog 3 is
 * removed, the title and description come from the item, artist, album, year and shoutcast are
 * cleared, and dialog 2 is opened.
 */
package com.ixlerel.dev1070938.app1175764;

final class Audioplayer_1615381052_9216cfeadf$18 implements Runnable {

    // Store variables
    final Audioplayer_1615381052_9216cfeadf player;
    final AudioItem item;

    Audioplayer_1615381052_9216cfeadf$18(final Audioplayer_1615381052_9216cfeadf player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {

        // Remove dialog
        player.removeDialog(3);

        Audioplayer_1615381052_9216cfeadf.access$5300(player);

        // Here access$5500 runs before the trackInfo fields are filled, and access$5100 runs after
        // them.
        Audioplayer_1615381052_9216cfeadf.access$5500(player);

        // Set basic info
        player.trackInfoTitle = item.title;
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.description;

        Audioplayer_1615381052_9216cfeadf.access$5100(player);

        // Mark overlay as showing
        player.showingTrackInfo = true;

        // Display the overlay
        player.showDialog(2);
    }
}
