/*
 * Shows track info for one captured AudioItem using only its title and description, with artist,
 * album, year and Shoutcast fields blank, the same steps Audioplayer_1615381042_ddeba1d585$17
 * takes for a null result.
 */
package com.ixlerel.dev1070938.app1175764;

final class Audioplayer_1615381042_ddeba1d585$18 implements Runnable {
	final Audioplayer_1615381042_ddeba1d585 this$0;
	final AudioItem val$item;

	Audioplayer_1615381042_ddeba1d585$18(Audioplayer_1615381042_ddeba1d585 audioplayer, AudioItem item) {
		this.this$0 = audioplayer;
		this.val$item = item;
	}

	@Override
	public final void run() {
		// Dialog 3 is removed and the pending task and item are cleared before dialog 2 is shown.
		this.this$0.removeDialog(3);
		this.this$0.trackInfoTask = null;
		this.this$0.trackInfoItem = null;
		this.this$0.trackInfoTitle = this.val$item.title;
		this.this$0.trackInfoArtist = "";
		this.this$0.trackInfoAlbum = "";
		this.this$0.trackInfoYear = "";
		this.this$0.trackInfoShoutcast = "";
		this.this$0.trackInfoDescription = this.val$item.description;
		this.this$0.trackInfoScrollY = 0;
		this.this$0.showingTrackInfo = true;
		this.this$0.showDialog(2);
	}
}
