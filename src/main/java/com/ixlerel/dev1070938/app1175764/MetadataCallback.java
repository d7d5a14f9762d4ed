/*
 * Passes the result of a metadata fetch for one audio item to the activity, which shows the track
 * info whether the fetch succeeded or failed.
 */
package com.ixlerel.dev1070938.app1175764;

final class MetadataCallback implements MetadataFetchTask.DataCallback {
    final Audioplayer_1615239425_14e31a693a activity;
    final AudioItem item;

    MetadataCallback(Audioplayer_1615239425_14e31a693a activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadata(ShoutcastMetadata metadata) {
        activity.showTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String response, int errorCode) {
        // Only error codes -3 and -1 keep the response on the activity; other codes drop it.
        if ((errorCode == -3) || (errorCode == -1)) {
            activity.lastBadHtml = response;
        }
        // The item is shown without metadata, so the progress dialog does not stay up.
        activity.showTrackInfo(item, ShoutcastMetadata.empty());
    }
}
