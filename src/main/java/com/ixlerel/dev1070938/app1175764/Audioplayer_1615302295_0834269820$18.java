/*
 * Runnable that shows track info for one item with only its title and description: it removes
 * dialog 3, clears the pending task and item, blanks artist, album, year and Shoutcast text,
 * resets the scroll and shows dialog 2.
 */
package com.ixlerel.dev1070938.app1175764;

final class Audioplayer_1615302295_0834269820$18 implements Runnable {
    final /* synthetic */ Audioplayer_1615302295_0834269820 this$0;
    final /* synthetic */ AudioItem val$item;
    Audioplayer_1615302295_0834269820$18(Audioplayer_1615302295_0834269820 thisPlayer, AudioItem val$item) {
        super();
        this.this$0 = thisPlayer;
        this.val$item = val$item;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        this$0.infoTask = null;
        this$0.pendingItem = null;

        // These assignments match the null-trackInfo path of the track info callback, so both
        // routes leave the player in the same state.
        this$0.trackInfoTitle = val$item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        this$0.trackInfoScrollY = 0;
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
