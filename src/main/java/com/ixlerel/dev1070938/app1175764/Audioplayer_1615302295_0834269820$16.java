/*
 * Metadata callback tied to one player and one audio item: fetched Shoutcast metadata is shown for
 * that item, and error HTML is kept on the player only for the codes checked in onError.
 */
package com.ixlerel.dev1070938.app1175764;

final class Audioplayer_1615302295_0834269820$16 implements MetadataFetchTask.DataCallback {
    final /* synthetic */ Audioplayer_1615302295_0834269820 this$0;
    final /* synthetic */ AudioItem val$item;
    Audioplayer_1615302295_0834269820$16(Audioplayer_1615302295_0834269820 thisPlayer, AudioItem val$item) {
    	super();
        this.this$0 = thisPlayer;
        this.val$item = val$item;
    }

    @Override
    public final void onMetadata(ShoutcastMetadata smr) {
        this$0.showStreamInfo(val$item, smr);
    }

    @Override
    public final void onError(String html, int error) {
        // Codes other than -3 and -1 are ignored and leave lastBadHtml unchanged.
        if (error == -3 || error == -1) {
            this$0.lastBadHtml = html;
        }
    }
}
