/*
 * Handles a track-info result for one AudioItem. It clears the player's pending task and item,
 * fills the player's track-info fields from the item and the result, and then swaps dialog 3 for
 * dialog 2.
 */
package com.ixlerel.dev1070938.app1175764;

final class Audioplayer_1615381278_c416b8312e$17 implements TrackInfoCallback {
    final Audioplayer_1615381278_c416b8312e player;
    final AudioItem item;

    Audioplayer_1615381278_c416b8312e$17(Audioplayer_1615381278_c416b8312e audioplayer_1615381278_c416b8312e, AudioItem audioItem) {
        this.player = audioplayer_1615381278_c416b8312e;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.player.removeDialog(3);
        this.player.trackInfoTask = null;
        this.player.pendingTrackItem = null;
        this.player.trackInfoTitle = this.item.title;
        // A null result still opens dialog 2, with artist, album and year set to empty strings so
        // values from an earlier item do not remain. The shoutcast field and scroll offset are
        // always reset.
        if (trackInfo != null) {
            this.player.trackInfoArtist = trackInfo.artist;
            this.player.trackInfoAlbum = trackInfo.album;
            this.player.trackInfoYear = trackInfo.year;
        } else {
            this.player.trackInfoArtist = "";
            this.player.trackInfoAlbum = "";
            this.player.trackInfoYear = "";
        }
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.item.description;
        this.player.trackInfoScrollY = 0;
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
