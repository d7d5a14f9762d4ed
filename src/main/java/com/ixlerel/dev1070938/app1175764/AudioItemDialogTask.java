/*
 * Shows the track info dialog for an audio item that has no fetched tags. It closes the progress
 * dialog, clears the pending lookup and fills the player's info fields from the item's title and
 * description alone.
 */
package com.ixlerel.dev1070938.app1175764;

final class AudioItemDialogTask implements Runnable {

	final Audioplayer_1615380969_a9f7362d40 player;
	final AudioItem item;

	AudioItemDialogTask(Audioplayer_1615380969_a9f7362d40 player, AudioItem item) {
		this.player = player;
		this.item = item;
	}
	
	@Override
	public final void run() {
		// 3: "getting track info" dialog, 2: shoutcast info dialog
		player.removeDialog(3);	
		player.trackInfoTask = null;
		player.pendingInfoItem = null;
		player.trackInfoTitle = item.title;
		// Artist, album, year and stream fields are set to empty strings so no values from an
		// earlier item stay on the dialog.
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.description;
		// Scroll resets so the new text starts at the top.
		player.trackInfoScrollY = 0;
		player.showingTrackInfo = true;
        player.showDialog(2);
	}

}
