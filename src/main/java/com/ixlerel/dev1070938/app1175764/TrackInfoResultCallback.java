/*
 * Ends a pending track info lookup for one item. It removes the progress dialog, clears infoTask
 * and pendingAudioItem, fills the track info fields and opens the track info dialog scrolled to
 * the top.
 */
package com.ixlerel.dev1070938.app1175764;

final class TrackInfoResultCallback implements com.ixlerel.dev1070938.app1175764.TrackInfoCallback
{
	final com.ixlerel.dev1070938.app1175764.Audioplayer_1615304516_c2ef6b0e45 player;
	final AudioItem item;

	TrackInfoResultCallback(com.ixlerel.dev1070938.app1175764.Audioplayer_1615304516_c2ef6b0e45 player, AudioItem item)
	{
		this.player = player;
		this.item = item;
	}
	
	@Override
	public void onTrackInfo(TrackInfo trackInfo)
	{
		player.removeDialog(3); // progress dialog
		
		player.infoTask = null;
		player.pendingAudioItem = null;

		player.trackInfoTitle = item.title;
		// A null result still opens the dialog, with artist, album and year blank and the title
		// and description taken from the item.
		if (null != trackInfo)
		{
			player.trackInfoArtist = trackInfo.artist;
			player.trackInfoAlbum = trackInfo.album;
			player.trackInfoYear = trackInfo.year;
		}
		else
		{
			player.trackInfoArtist = "";
			player.trackInfoAlbum = "";
			player.trackInfoYear = "";
		}
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.description;
		player.trackInfoScrollY = 0;
		player.showingTrackInfo = true;
		player.showDialog(2); // track info dialog
	}
}
