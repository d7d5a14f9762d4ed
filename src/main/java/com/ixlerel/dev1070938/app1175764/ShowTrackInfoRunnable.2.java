/*
 * Swaps the progress dialog for the track info dialog for one item.
 */
package com.ixlerel.dev1070938.app1175764;

final class ShowTrackInfoRunnable implements Runnable
{
	final com.ixlerel.dev1070938.app1175764.Audioplayer_1615304516_c2ef6b0e45 player;
	final AudioItem item;
	
	ShowTrackInfoRunnable(com.ixlerel.dev1070938.app1175764.Audioplayer_1615304516_c2ef6b0e45 player, AudioItem item)
	{
		this.player = player;
		this.item = item;
	}
	
	@Override
	public void run()
	{
		player.removeDialog(3); // progress dialog
		com.ixlerel.dev1070938.app1175764.Audioplayer_1615304516_c2ef6b0e45.access$5300(player);
		com.ixlerel.dev1070938.app1175764.Audioplayer_1615304516_c2ef6b0e45.access$5500(player);

		// Only the item's title and description are used. Artist, album, year and the Shoutcast
		// field are blanked, and then the player's static helper runs and the dialog opens.
		player.trackInfoTitle = item.title;
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.description;
		com.ixlerel.dev1070938.app1175764.Audioplayer_1615304516_c2ef6b0e45.access$5100(player);
		player.showingTrackInfo = true;
		player.showDialog(2); // track info dialog
	}
}
