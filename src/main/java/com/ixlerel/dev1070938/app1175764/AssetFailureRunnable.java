/*
 * Runs when an item's tags cannot be read: it drops the pending request, fills the activity's
 * track-info fields from the item alone and swaps dialog 3 for dialog 2.
 */
package com.ixlerel.dev1070938.app1175764;

final class AssetFailureRunnable
        implements Runnable {
    final Audioplayer_1615239425_14e31a693a activity;
    final AudioItem item;

    AssetFailureRunnable(Audioplayer_1615239425_14e31a693a activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Same result as a null track info.
     */
    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.trackInfoTask = null;
        activity.pendingTrackInfoItem = null;
        // Only the item's own title and description are known, so the tag fields are set to empty
        // strings rather than keeping a previous track's values.
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.trackInfoScrollY = 0;
        activity.trackInfoShowing = true;
        activity.showDialog(2);
    }
}
