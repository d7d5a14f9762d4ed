/*
 * Shows the track-info dialog for the captured AudioItem without any fetched details. The title
 * and description come from the item; the artist, album, year and Shoutcast fields are set empty
 * and trackInfoScrollY is reset to 0. Dialog 3 is removed and dialog 2 shown.
 */
package com.ixlerel.dev1070938.app1175764;

final class Audioplayer_1615381177_353ac88b9f$18 implements Runnable {
    final Audioplayer_1615381177_353ac88b9f this$0;
    final AudioItem val$a;

    Audioplayer_1615381177_353ac88b9f$18(Audioplayer_1615381177_353ac88b9f audioplayer_1615381177_353ac88b9f, AudioItem audioItem) {
        this.this$0 = audioplayer_1615381177_353ac88b9f;
        this.val$a = audioItem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        this.this$0.trackInfoTask = null;
        this.this$0.trackInfoItem = null;
        AudioItem item = this.val$a;
        this.this$0.trackInfoTitle = item.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = item.description;
        this.this$0.trackInfoScrollY = 0;
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
