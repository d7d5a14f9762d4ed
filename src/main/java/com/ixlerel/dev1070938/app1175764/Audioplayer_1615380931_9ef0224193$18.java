/*
 * Runnable that shows the track-info dialog for one item with no lookup data: it dismisses dialog
 * 3, clears the pending task and item, blanks artist, album, year and Shoutcast text, and opens
 * dialog 2.
 */
package com.ixlerel.dev1070938.app1175764;

final class Audioplayer_1615380931_9ef0224193$18 implements Runnable {
	final Audioplayer_1615380931_9ef0224193 player;
	final AudioItem item;
		
	Audioplayer_1615380931_9ef0224193$18(Audioplayer_1615380931_9ef0224193 parent, AudioItem audioItem) {
		player = parent;
		item = audioItem;
	}

	@Override
	public final void run() {
		player.removeDialog(3);
		player.trackInfoTask = null;
		player.pendingTrackItem = null;
		player.trackInfoTitle = item.title;
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.description;
		player.trackInfoScrollY = 0;
		player.showingTrackInfo = true;
		player.showDialog(2);
	}
}
