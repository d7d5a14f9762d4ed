/*
 * Forwards metadata-fetch results for the captured AudioItem to the owning
 * Audioplayer_1615381177_353ac88b9f: metadata goes to showTrackInfo with that item, and an error
 * with detail -3 or -1 stores the response body in lastBadUrl.
 */
package com.ixlerel.dev1070938.app1175764;

final class Audioplayer_1615381177_353ac88b9f$16 implements MetadataFetchTask.DataCallback {
    final Audioplayer_1615381177_353ac88b9f this$0;
    final AudioItem val$a;

    Audioplayer_1615381177_353ac88b9f$16(Audioplayer_1615381177_353ac88b9f audioplayer_1615381177_353ac88b9f, AudioItem audioItem) {
        this.this$0 = audioplayer_1615381177_353ac88b9f;
        this.val$a = audioItem;
    }

    @Override
    public final void onMetadata(ShoutcastMetadata metadata) {
        this.this$0.showTrackInfo(this.val$a, metadata);
    }

    @Override
    public final void onError(String responseBody, int errorDetail) {
        // Any other error detail is ignored.
        if (errorDetail == -3 || errorDetail == -1) {
            this.this$0.lastBadUrl = responseBody;
        }
    }
}
