/*
 * A callback for one AudioItem's metadata fetch. It passes the metadata to the player, or records
 * the HTML of certain errors.
 */
package com.ixlerel.dev1070938.app1175764;

final class Audioplayer_1615239341_de818062dc$16 implements com.ixlerel.dev1070938.app1175764.MetadataFetchTask.DataCallback {

	 Audioplayer_1615239341_de818062dc$16(Audioplayer_1615239341_de818062dc player, com.ixlerel.dev1070938.app1175764.AudioItem audioItem) {
        this.this$0 = player;
		this.item = audioItem;
		
    }
    
    @Override
    final public void onError(java.lang.String html, int code) {
    	// Only error codes -3 and -1 store the HTML in lastBadHtml. Every other code is ignored.
    	if (code != -3 && code != -1)
    		return;
    	this.this$0.lastBadHtml = html;
    }
    
    @Override
    final public void onMetadata(com.ixlerel.dev1070938.app1175764.ShoutcastMetadata metadata) {
    	this.this$0.showTrackInfo(this.item, metadata);
    	return;
    }
    final com.ixlerel.dev1070938.app1175764.Audioplayer_1615239341_de818062dc this$0;
    final com.ixlerel.dev1070938.app1175764.AudioItem item;
}
