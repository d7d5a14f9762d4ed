/*
 * Receives the result of a metadata fetch for one audio item: metadata goes to the player's
 * showTrackInfo with that item, and some failed fetches leave their HTML in lastBadHtml.
 */
package com.ixlerel.dev1070938.app1175764;

final class Audioplayer_1615380931_9ef0224193$16 implements MetadataFetchTask.DataCallback {
	final Audioplayer_1615380931_9ef0224193 player;
	final AudioItem item;

	Audioplayer_1615380931_9ef0224193$16(Audioplayer_1615380931_9ef0224193 parent, AudioItem audioItem) {
		player = parent; item = audioItem;
	}

	@Override
	public final void onMetadata(ShoutcastMetadata div) {
		player.showTrackInfo(item, div);
	}

	@Override
	public final void onError(String html, int result) {
		// keep the HTML of fetches that failed with result -3 or -1
		if (result == -3 || result == -1) {
			player.lastBadHtml = html;
		}
	}
}
