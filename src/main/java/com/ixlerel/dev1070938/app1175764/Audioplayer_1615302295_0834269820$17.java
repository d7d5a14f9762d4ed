/*
 * Callback that finishes a track info request: it removes dialog 3, clears the player's pending
 * task and item, copies the item's title and description and any fetched artist, album and year
 * into the player's track info fields, then shows dialog 2.
 */
package com.ixlerel.dev1070938.app1175764;

final class Audioplayer_1615302295_0834269820$17 implements TrackInfoCallback {
    final /* synthetic */ Audioplayer_1615302295_0834269820 this$0;
    final /* synthetic */ AudioItem val$item;
    Audioplayer_1615302295_0834269820$17(Audioplayer_1615302295_0834269820 thisPlayer, AudioItem val$item) {
    	super();
    	this.this$0 = thisPlayer;
    	this.val$item = val$item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this$0.removeDialog(3);
        this$0.infoTask = null;
        this$0.pendingItem = null;
        this$0.trackInfoTitle = val$item.title;
        // A null trackInfo clears artist, album and year, so the dialog shows no values left over
        // from an earlier item.
        if (trackInfo != null) {
            this$0.trackInfoArtist = trackInfo.artist;
            this$0.trackInfoAlbum = trackInfo.album;
            this$0.trackInfoYear = trackInfo.year;
        } else {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        // The scroll position is reset so each new item's info opens at the top.
        this$0.trackInfoScrollY = 0;
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
