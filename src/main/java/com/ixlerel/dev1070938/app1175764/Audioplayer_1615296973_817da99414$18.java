/*
 * Removes dialog 3 and opens dialog 2 for one audio item, with only its title and URL filled in.
 * The track title, artist, album and extra fields are all blanked. Unlike the track-info callback,
 * it calls access$5500 before setting the fields rather than after.
 */
package com.ixlerel.dev1070938.app1175764;

final class Audioplayer_1615296973_817da99414$18 implements Runnable {
    final Audioplayer_1615296973_817da99414 this$0;
    final AudioItem val$item;

    Audioplayer_1615296973_817da99414$18(final Audioplayer_1615296973_817da99414 this$0,
                                         final AudioItem audioItem) {
        super();
        this.this$0 = this$0;
        this.val$item = audioItem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Audioplayer_1615296973_817da99414.access$5300(this.this$0);
        Audioplayer_1615296973_817da99414.access$5500(this.this$0);
        this.this$0.itemTitle = this.val$item.title;
        // Empty strings, not nulls, match what the track-info callback stores when it gets no
        // track info.
        this.this$0.infoTitle = "";
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoExtra = "";
        this.this$0.itemUrl = this.val$item.url;
        Audioplayer_1615296973_817da99414.access$5100(this.this$0);
        this.this$0.showInfo = true;
        this.this$0.showDialog(2);
    }
}
