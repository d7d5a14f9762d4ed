/*
 * Replaces dialog 3 with dialog 2 after copying the item's title and URL and the loaded artist,
 * album and genre into the player.
 */
package com.ixlerel.dev1070938.app1175764;

/**
 * Fills the player's track info fields from the loaded track info and
 * shows the track info dialog.
 */
final class TrackInfoLoadCallback implements TrackInfoCallback {
	private final Audioplayer_1615381290_d04adefb0f player;
	private final AudioItem item;
	
	TrackInfoLoadCallback(Audioplayer_1615381290_d04adefb0f player, AudioItem item) {
		this.player = player;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		player.removeDialog(3);
		player.cancelTrackInfoTimeout();
		player.trackInfoTitle = item.title;
		// A null trackInfo leaves artist, album and genre as empty strings; the comment is always
		// blank.
		if (trackInfo != null) {
			player.trackInfoArtist = trackInfo.artist;
			player.trackInfoAlbum = trackInfo.album;
			player.trackInfoGenre = trackInfo.genre;
		} else {
			player.trackInfoArtist = "";
			player.trackInfoAlbum = "";
			player.trackInfoGenre = "";
		}
		player.trackInfoComment = "";
		player.trackInfoUrl = item.url;
		player.updateTrackInfoText();
		player.trackInfoShowing = true;
		// Controls update after the fields are set and just before the dialog opens.
		player.updateControls();
		player.showDialog(2);
	}
}
