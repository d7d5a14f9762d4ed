/*
 * Receives a metadata fetch result for one item: metadata goes to the player's showTrackInfo,
 * while error codes -3 and -1 keep the returned HTML in lastBadHtml, and other codes are dropped.
 */
package com.ixlerel.dev1070938.app1175764;

final class MetadataFetchCallback implements MetadataFetchTask.DataCallback {
	final Audioplayer_1615301744_95d69f7451 outer;
	final AudioItem item;

	MetadataFetchCallback(Audioplayer_1615301744_95d69f7451 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}
	
    @Override
    public final void onMetadata(ShoutcastMetadata dt)
    {
    	outer.showTrackInfo(item, dt);
    }
    
    @Override
    public final void onError(String html, int errorCode)
    {
        if (errorCode == -3
        		|| errorCode == -1)
        	outer.lastBadHtml = html;
    }
}
