/*
 * Callback tied to one activity and one audio item: it shows fetched metadata as track info for
 * that item.
 */
package com.ixlerel.dev1070938.app1175764;

final class Audioplayer_1615300500_b6b94f0855$16 implements MetadataFetchTask.DataCallback {
    final Audioplayer_1615300500_b6b94f0855 this$0;
    final AudioItem val$item;
    
    Audioplayer_1615300500_b6b94f0855$16(Audioplayer_1615300500_b6b94f0855 activity, AudioItem item) {
        this.this$0 = activity;
        this.val$item = item;
    }
    
    @Override
    public final void onMetadata(ShoutcastMetadata metadata) {
        this.this$0.showTrackInfo(this.val$item, metadata);
    }
    
    @Override
    public final void onError(String response, int code) {
        // Only codes -3 and -1 keep the response in lastHtml; other errors are ignored.
        if(code == -3 || code == -1) {
            this.this$0.lastHtml = response;
        }

    }
}
