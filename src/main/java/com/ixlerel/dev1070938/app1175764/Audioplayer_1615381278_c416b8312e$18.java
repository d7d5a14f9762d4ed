/*
 * Opens dialog 2 for one AudioItem using only its title and description. It first removes dialog 3
 * and clears the player's pending track-info task and item.
 */
package com.ixlerel.dev1070938.app1175764;

final class Audioplayer_1615381278_c416b8312e$18 implements Runnable {
    final Audioplayer_1615381278_c416b8312e player;
    final AudioItem item;

    Audioplayer_1615381278_c416b8312e$18(Audioplayer_1615381278_c416b8312e audioplayer_1615381278_c416b8312e, AudioItem audioItem) {
        this.player = audioplayer_1615381278_c416b8312e;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        // Same as the metadata callback without metadata.
        this.player.removeDialog(3);
        this.player.trackInfoTask = null;
        this.player.pendingTrackItem = null;
        this.player.trackInfoTitle = this.item.title;
        // These are blanked instead of left alone, so artist, album, year and shoutcast text from
        // a previously shown item do not appear in this dialog.
        this.player.trackInfoArtist = "";
        this.player.trackInfoAlbum = "";
        this.player.trackInfoYear = "";
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.item.description;
        this.player.trackInfoScrollY = 0;
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
