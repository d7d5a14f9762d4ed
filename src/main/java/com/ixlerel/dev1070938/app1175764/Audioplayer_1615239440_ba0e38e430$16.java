/*
 * Passes metadata fetch results to the owning player. Fetched metadata goes to showTrackInfo
 * together with the item it was requested for. On fetch results -3 or -1 the returned HTML is kept
 * in owner.lastHtml, and every other error code is ignored.
 */
package com.ixlerel.dev1070938.app1175764;

final class Audioplayer_1615239440_ba0e38e430$16
        implements
        MetadataFetchTask.DataCallback {
    final Audioplayer_1615239440_ba0e38e430 owner;
    final AudioItem item;

    Audioplayer_1615239440_ba0e38e430$16(Audioplayer_1615239440_ba0e38e430 owner,
            AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onMetadata(final ShoutcastMetadata _metadata) {
        owner.showTrackInfo(item, _metadata);
    }

    @Override
    public final void onError(final String html, final int fetchResult) {
        switch (fetchResult) {
            case -3:
            case -1:
                owner.lastHtml = html;
                break;
            default:
                break;
        }
    }
}
