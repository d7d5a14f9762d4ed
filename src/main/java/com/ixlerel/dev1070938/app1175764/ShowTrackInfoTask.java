/*
 * Replaces dialog 3 with dialog 2, filled only from the item's title and description, after
 * clearing the player's pending info task and item.
 */
package com.ixlerel.dev1070938.app1175764;

final class ShowTrackInfoTask implements Runnable {
    final Audioplayer_1615305852_3a4edab9c0 player;
    final AudioItem item;

    ShowTrackInfoTask(Audioplayer_1615305852_3a4edab9c0 audioplayer,
                      AudioItem audioitem) {
        this.player = audioplayer;
        this.item = audioitem;
    }

    @Override
    public final void run() {
        player.removeDialog(3);

        // Clearing these marks the request finished before the dialog opens.
        player.infoTask = null;
        player.pendingInfoItem = null;
        player.trackInfoTitle = item.title;
        // Artist, album, year and Shoutcast text are blanked, since this path has no fetched track
        // info.
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.description;
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
