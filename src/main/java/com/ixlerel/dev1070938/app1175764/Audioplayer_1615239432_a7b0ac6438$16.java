/*
 * Receives the result of a metadata fetch for one captured audio item. On success it passes the
 * item and the track info to access$3300 on the outer object; on an error with code -3 or -1 it
 * stores the response text in lastBadHtml.
 */
package com.ixlerel.dev1070938.app1175764;

final class Audioplayer_1615239432_a7b0ac6438$16 implements MetadataFetchTask.AudioItemLoadCallback {
    final Audioplayer_1615239432_a7b0ac6438 this$0;
    final AudioItem val$item;

    Audioplayer_1615239432_a7b0ac6438$16(Audioplayer_1615239432_a7b0ac6438 param, AudioItem item) {
        this.this$0 = param;
        this.val$item = item;
    }

    @Override
    public final void onLoaded(TrackInfo2 trackInfo) {
        Audioplayer_1615239432_a7b0ac6438.access$3300(this.this$0, this.val$item, trackInfo);
    }

    @Override
    public final void onError(String response, int responseCode) {
        // Any other response code is ignored and lastBadHtml keeps its earlier value.
        if (responseCode == -3) {
            this.this$0.lastBadHtml = response;
            return;
        }
        if (responseCode == -1) {
            this.this$0.lastBadHtml = response;
            return;
        }
    }
}
