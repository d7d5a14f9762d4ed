/*
 * Receives a track info lookup result for an audio item and shows it in the player's track info
 * dialog. Title and description come from the item, and artist, album and year come from the
 * result.
 */
package com.ixlerel.dev1070938.app1175764;

final class AudioItemInfoListener implements TrackInfoCallback {

	final Audioplayer_1615380969_a9f7362d40 player;
	final AudioItem item;
	
	AudioItemInfoListener(Audioplayer_1615380969_a9f7362d40 player, AudioItem item) {
		this.player = player;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo result) {
		// 3: "getting track info" dialog, 2: shoutcast info dialog
		player.removeDialog(3);	
		player.trackInfoTask = null;
		player.pendingInfoItem = null;
		player.trackInfoTitle = item.title;
		// On a null result these fields become empty strings, so values from an earlier item never
		// carry over.
		if (result != null) {
			player.trackInfoArtist = result.artist;
			player.trackInfoAlbum = result.album;
			player.trackInfoYear = result.year;
		} else {
			player.trackInfoArtist = "";
			player.trackInfoAlbum = "";
			player.trackInfoYear = "";
		}
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.description;
		player.trackInfoScrollY = 0;
		player.showingTrackInfo = true;
        player.showDialog(2);
	}
}
