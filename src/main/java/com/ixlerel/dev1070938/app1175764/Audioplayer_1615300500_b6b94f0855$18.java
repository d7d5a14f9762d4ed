/*
 * Shows dialog 2 for one item without lookup data: it removes dialog 3, clears the pending lookup,
 * takes the title and description from the item and sets the other fields to empty strings.
 */
package com.ixlerel.dev1070938.app1175764;

final class Audioplayer_1615300500_b6b94f0855$18 implements Runnable {
    final Audioplayer_1615300500_b6b94f0855 this$0;
    final AudioItem val$item;
    
    Audioplayer_1615300500_b6b94f0855$18(Audioplayer_1615300500_b6b94f0855 activity, AudioItem item) {
        this.this$0 = activity;
        this.val$item = item;
    }
    
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        this.this$0.trackInfoTask = null;
        this.this$0.gettingTrackItem = null;
        this.this$0.trackInfoTitle = this.val$item.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        // The scroll position is reset to the top each time.
        this.this$0.trackInfoScrollY = 0;
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
