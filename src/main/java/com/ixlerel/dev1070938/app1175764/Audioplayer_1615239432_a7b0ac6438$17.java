/*
 * Fills the outer activity's track-info fields when metadata for the captured item arrives, then
 * removes dialog 3 and shows dialog 2.
 */
package com.ixlerel.dev1070938.app1175764;

final class Audioplayer_1615239432_a7b0ac6438$17 implements MetadataCallback {
    final Audioplayer_1615239432_a7b0ac6438 this$0;
    final AudioItem val$item;

    Audioplayer_1615239432_a7b0ac6438$17(Audioplayer_1615239432_a7b0ac6438 param, AudioItem item) {
        this.this$0 = param;
        this.val$item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        Audioplayer_1615239432_a7b0ac6438.access$5300(this.this$0);
        this.this$0.trackInfoTitle = this.val$item.title;
        // A null trackInfo still opens the dialog, with artist, album and year blank; the title
        // and description always come from the item itself.
        if (trackInfo != null) {
            this.this$0.trackInfoArtist = trackInfo.artist;
            this.this$0.trackInfoAlbum = trackInfo.album;
            this.this$0.trackInfoYear = trackInfo.year;
        } else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }
        // The shoutcast field is always cleared on this path, so the dialog shows no shoutcast
        // value for an item's metadata.
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        Audioplayer_1615239432_a7b0ac6438.access$5100(this.this$0);
        this.this$0.trackInfoShowing = true;
        Audioplayer_1615239432_a7b0ac6438.access$5500(this.this$0);
        this.this$0.showDialog(2);
    }
}
