/*
 * Shows the track-info dialog for the captured item using only its title and description, with
 * artist, album, year and shoutcast cleared.
 */
package com.ixlerel.dev1070938.app1175764;

final class Audioplayer_1615239432_a7b0ac6438$18 implements Runnable {
    final Audioplayer_1615239432_a7b0ac6438 this$0;
    final AudioItem val$item;

    Audioplayer_1615239432_a7b0ac6438$18(Audioplayer_1615239432_a7b0ac6438 param, AudioItem item) {
        this.this$0 = param;
        this.val$item = item;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Audioplayer_1615239432_a7b0ac6438.access$5300(this.this$0);
        // Unlike the metadata callback, access$5500 runs here before the fields are filled and
        // before trackInfoShowing is set.
        Audioplayer_1615239432_a7b0ac6438.access$5500(this.this$0);
        this.this$0.trackInfoTitle = this.val$item.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        Audioplayer_1615239432_a7b0ac6438.access$5100(this.this$0);
        this.this$0.trackInfoShowing = true;
        this.this$0.showDialog(2);
    }
}
