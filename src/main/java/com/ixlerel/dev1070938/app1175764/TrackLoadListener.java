/*
 * Relays metadata fetch results for one AudioItem to the owning AudioPlayerActivity, passing
 * fetched Shoutcast metadata on together with that item.
 */
package com.ixlerel.dev1070938.app1175764;

final class TrackLoadListener implements MetadataFetchTask.DataCallback {

    final AudioPlayerActivity owner;
    final AudioItem val$item;

    TrackLoadListener(AudioPlayerActivity owner, final AudioItem item) {
        this.owner = owner;
        this.val$item = item;
    }

    @Override
    public final void onMetadataFetched(final ShoutcastMetadata shoutcastMetadata) {
        AudioPlayerActivity.access$3300(owner, this.val$item, shoutcastMetadata);
    }

    @Override
    public final void onFetchStatus(String url, int status) {
        // Only status -3 or -1 records the URL in metadataErrorUrl; any other status leaves the
        // earlier value in place.
        if (status == -3 || status == -1) {
            owner.metadataErrorUrl = url;
        }
    }
}
