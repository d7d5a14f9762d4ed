/*
 * Metadata callback bound to one player and item. Metadata goes to the player's loadTrackInfo for
 * that item. On an error, the HTML is kept in lastBadHtml only when the version is -3 or -1.
 */
package com.ixlerel.dev1070938.app1175764;

final class TrackInfoDataCallback implements com.ixlerel.dev1070938.app1175764.MetadataFetchTask.DataCallback
{
	final com.ixlerel.dev1070938.app1175764.Audioplayer_1615304516_c2ef6b0e45 player;
	final AudioItem item;

	TrackInfoDataCallback(com.ixlerel.dev1070938.app1175764.Audioplayer_1615304516_c2ef6b0e45 player, AudioItem item)
	{
		this.player = player;
		this.item = item;
	}
	
	@Override
	public void onMetadata(ShoutcastMetadata metadata)
	{
		player.loadTrackInfo(item, metadata);
	}

	@Override
	public void onError(String htmlData, int shoutcastVersion)
	{
		if ((shoutcastVersion == -3) ||
			 (shoutcastVersion == -1))
		{
			player.lastBadHtml = htmlData;
		}
	}
}
