package com.ixlerel.dev1070938.app1175764;

/**
 * Passes stream metadata for an item on to the player and records
 * the error text for some error codes.
 */
final class ShoutcastDataCallback implements ShoutcastMetadataFetcher.DataCallback {
	private final Audioplayer_1615381290_d04adefb0f player;
	private final AudioItem item;
	
	ShoutcastDataCallback(Audioplayer_1615381290_d04adefb0f player, AudioItem item) {
		this.player = player;
		this.item = item;
	}
	
	@Override
	public final void onMetadata(ShoutcastMetadata metadata) {
		player.onGotShoutcastData(item, metadata);
	}
	
	@Override
	public final void onError(String name, int code) {
		// Only codes -3 and -1 set streamError. Other error codes are ignored here, and metadata
		// delivery is unaffected.
		if (code == -3 || code == -1) {
			player.streamError = name;
		}
	}
}
