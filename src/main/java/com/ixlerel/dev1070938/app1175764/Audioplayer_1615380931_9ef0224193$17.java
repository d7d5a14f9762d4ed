/*
 * Handles a track-info lookup for one item: it dismisses dialog 3, clears the pending task and
 * item, fills the player's track-info fields and opens dialog 2.
 */
package com.ixlerel.dev1070938.app1175764;

final class Audioplayer_1615380931_9ef0224193$17 implements TrackInfoCallback {
	final Audioplayer_1615380931_9ef0224193 player;
	final AudioItem item;
	
	Audioplayer_1615380931_9ef0224193$17(Audioplayer_1615380931_9ef0224193 parent, AudioItem audioItem) {
		player = parent; item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo response) {
		player.removeDialog(3);
		player.trackInfoTask = null;
		player.pendingTrackItem = null;
		player.trackInfoTitle = item.title;
		// A null response leaves artist, album and year blank, but the dialog still opens with the
		// item's title and description.
		if (response != null) {
			player.trackInfoArtist = response.artist;
			player.trackInfoAlbum = response.album;
			player.trackInfoYear = response.year;
		} else {
			player.trackInfoArtist = "";
			player.trackInfoAlbum = "";
			player.trackInfoYear = "";
		}
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.description;
		// Resets the scroll so the dialog opens at the top, not where the last one was left.
		player.trackInfoScrollY = 0;
		player.showingTrackInfo = true;
		player.showDialog(2);
	}
}
