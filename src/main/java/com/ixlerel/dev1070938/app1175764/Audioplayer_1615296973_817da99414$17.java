/*
 * Receives track info for one audio item and loads the owner's info fields from it. Along the way
 * it removes dialog 3, calls the owner's access helpers, sets showInfo and opens dialog 2. The
 * item's title and URL are always copied. A null trackInfo clears title, artist and album rather
 * than leaving values from an earlier item.
 */
package com.ixlerel.dev1070938.app1175764;

final class Audioplayer_1615296973_817da99414$17 implements
    TrackInfoCallback {
    final Audioplayer_1615296973_817da99414 this$0;
    final AudioItem val$item;

    Audioplayer_1615296973_817da99414$17(
        final Audioplayer_1615296973_817da99414 this$0,
        final AudioItem item) {
        super();
        this.this$0 = this$0;
        this.val$item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        Audioplayer_1615296973_817da99414.access$5300(this.this$0);
        this.this$0.itemTitle = this.val$item.title;
        if (trackInfo != null) {
            this.this$0.infoTitle = trackInfo.title;
            this.this$0.infoArtist = trackInfo.artist;
            this.this$0.infoAlbum = trackInfo.album;
        } else {
            this.this$0.infoTitle = "";
            this.this$0.infoArtist = "";
            this.this$0.infoAlbum = "";
        }
        // infoExtra is cleared on both paths, so nothing from a previous item survives into dialog
        // 2.
        this.this$0.infoExtra = "";
        this.this$0.itemUrl = this.val$item.url;
        Audioplayer_1615296973_817da99414.access$5100(this.this$0);
        this.this$0.showInfo = true;
        Audioplayer_1615296973_817da99414.access$5500(this.this$0);
        this.this$0.showDialog(2);
    }
}
