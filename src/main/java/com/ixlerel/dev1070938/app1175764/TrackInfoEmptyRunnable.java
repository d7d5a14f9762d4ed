/*
 * Fills the player's track info with only the item's title and URL, blanks the other fields, then
 * replaces dialog 3 with dialog 2.
 */
package com.ixlerel.dev1070938.app1175764;

/**
 * Shows the track info dialog with only the item's own details.
 */
final class TrackInfoEmptyRunnable implements Runnable {
	private final Audioplayer_1615381290_d04adefb0f player;
	private final AudioItem item;

	TrackInfoEmptyRunnable(Audioplayer_1615381290_d04adefb0f player, AudioItem item) {
		this.player = player;
		this.item = item;
	}
	
	@Override
	public final void run() {
		player.removeDialog(3);
		player.cancelTrackInfoTimeout();
		player.updateControls();
		player.trackInfoTitle = item.title;
		// Empty strings stand in for details that are not known.
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoGenre = "";
		player.trackInfoComment = "";
		player.trackInfoUrl = item.url;
		// Text is rebuilt once all six fields are set and before dialog 2 opens.
		player.updateTrackInfoText();
		player.trackInfoShowing = true;
		player.showDialog(2);
	}
}
