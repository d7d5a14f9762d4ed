/*
 * Receives a metadata fetch result for one captured AudioItem: metadata goes to the player's
 * showTrackInfo for that item, and an error with code -3 or -1 stores its message in lastBadHtml,
 * while other codes are ignored.
 */
package com.ixlerel.dev1070938.app1175764;

final class Audioplayer_1615381042_ddeba1d585$16 implements MetadataFetchTask.DataCallback {
	final Audioplayer_1615381042_ddeba1d585 this$0;
	final AudioItem val$item;

	Audioplayer_1615381042_ddeba1d585$16(Audioplayer_1615381042_ddeba1d585 audioplayer, AudioItem item) {
		this.this$0 = audioplayer;
		this.val$item = item;
	}

	@Override
	public final void onError(String message, int code) {
		if ((code == -3) || (code == -1)) {
			this.this$0.lastBadHtml = message;
		}
	}

	@Override
	public final void onMetadata(ShoutcastMetadata metadata) {
		this.this$0.showTrackInfo(this.val$item, metadata);
	}
}
