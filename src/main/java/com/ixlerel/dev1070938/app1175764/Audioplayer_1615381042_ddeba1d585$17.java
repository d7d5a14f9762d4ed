/*
 * Handles a finished track-info lookup for one captured AudioItem: it removes dialog 3, clears the
 * player's pending task and item, fills the track-info fields and shows dialog 2.
 */
package com.ixlerel.dev1070938.app1175764;

final class Audioplayer_1615381042_ddeba1d585$17 implements TrackInfoCallback {
	final Audioplayer_1615381042_ddeba1d585 this$0;
	final AudioItem val$item;

	Audioplayer_1615381042_ddeba1d585$17(Audioplayer_1615381042_ddeba1d585 audioplayer, AudioItem item) {
		this.this$0 = audioplayer;
		this.val$item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		this.this$0.removeDialog(3);
		this.this$0.trackInfoTask = null;
		this.this$0.trackInfoItem = null;
		this.this$0.trackInfoTitle = this.val$item.title;
		// Title and description always come from the item; artist, album and year come from the
		// result, or are blank when the result is null.
		if (trackInfo != null) {
			this.this$0.trackInfoArtist = trackInfo.artist;
			this.this$0.trackInfoAlbum = trackInfo.album;
			this.this$0.trackInfoYear = trackInfo.year;
		} else {
			this.this$0.trackInfoArtist = "";
			this.this$0.trackInfoAlbum = "";
			this.this$0.trackInfoYear = "";
		}
		this.this$0.trackInfoShoutcast = "";
		this.this$0.trackInfoDescription = this.val$item.description;
		// The scroll position is reset so that newly shown info starts at the top.
		this.this$0.trackInfoScrollY = 0;
		this.this$0.showingTrackInfo = true;
		this.this$0.showDialog(2);
	}
}
