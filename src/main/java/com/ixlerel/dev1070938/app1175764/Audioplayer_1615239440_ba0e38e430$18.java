/*
 * Runnable that shows track info without a lookup result. It closes dialog 3, clears the pending
 * task and item, and takes only the title and description from the item, leaving every other field
 * blank. It then resets the scroll position and opens dialog 2.
 */
package com.ixlerel.dev1070938.app1175764;

final class Audioplayer_1615239440_ba0e38e430$18
        implements
        Runnable {
    final Audioplayer_1615239440_ba0e38e430 owner;
    final AudioItem item;

    Audioplayer_1615239440_ba0e38e430$18(Audioplayer_1615239440_ba0e38e430 owner,
            AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);

        owner.trackInfoTask = null;
        owner.pendingTrackItem = null;

        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;

        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;

        owner.showDialog(2);
    }
}
