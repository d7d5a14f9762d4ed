/*
 * Handles a finished track-info lookup. It closes dialog 3, clears the owner's pending task and
 * item, and fills the owner's track-info fields from the item and the result. It then resets the
 * scroll position and opens dialog 2.
 */
package com.ixlerel.dev1070938.app1175764;

final class Audioplayer_1615239440_ba0e38e430$17
        implements
        TrackInfoCallback {
    final Audioplayer_1615239440_ba0e38e430 owner;
    final AudioItem item;

    Audioplayer_1615239440_ba0e38e430$17(Audioplayer_1615239440_ba0e38e430 owner,
            AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        owner.removeDialog(3);

        owner.trackInfoTask = null;
        owner.pendingTrackItem = null;

        owner.trackInfoTitle = item.title;
        // A null result still opens the dialog, with the artist, album and year left blank.
        if (trackInfo != null) {
            owner.trackInfoArtist = trackInfo.artist;
            owner.trackInfoAlbum = trackInfo.album;
            owner.trackInfoYear = trackInfo.year;
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;

        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;

        owner.showDialog(2);
    }
}
