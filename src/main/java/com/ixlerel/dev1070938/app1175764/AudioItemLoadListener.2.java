/*
 * Passes the outcome of an audio item's metadata fetch to the player: a result opens that item's
 * dialog, and some errors keep the fetched HTML.
 */
package com.ixlerel.dev1070938.app1175764;

final class AudioItemLoadListener implements MetadataFetchTask.DataCallback {

	final Audioplayer_1615380969_a9f7362d40 player;
	final AudioItem item;
	
	AudioItemLoadListener(Audioplayer_1615380969_a9f7362d40 player, AudioItem item) {
		this.player = player;
		this.item = item;
	}

    @Override
	public final void onMetadata(ShoutcastMetadata result) {
		player.showAudioItemDialog(item, result);
	}

    @Override
	public final void onError(String lastHtml, int loadError) {
		// Only codes -3 and -1 store the HTML in lastBadHtml; any other code is ignored.
		switch (loadError) {
			case -3:
			case -1:

				player.lastBadHtml = lastHtml;
				break;
		}	
	}
}
