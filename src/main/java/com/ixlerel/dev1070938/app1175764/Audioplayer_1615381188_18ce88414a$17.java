/*
 * Handles a finished track-info lookup for one item. It closes dialog 3, stops the lookup and
 * fills the activity's info fields from the item. Artist, album and genre come from the result, or
 * are left blank when the result is null. The comment is always cleared. It then refreshes the
 * info view, marks the info as requested, resets the dialog and shows dialog 2.
 */
package com.ixlerel.dev1070938.app1175764;

final class Audioplayer_1615381188_18ce88414a$17 implements TrackInfoCallback {
    final Audioplayer_1615381188_18ce88414a activity;
    final AudioItem item;

    Audioplayer_1615381188_18ce88414a$17(Audioplayer_1615381188_18ce88414a audioplayer, AudioItem audioItem) {
        this.activity = audioplayer;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Audioplayer_1615381188_18ce88414a.stopTrackInfoLookup(this.activity);
        this.activity.infoLocation = this.item.location;
        if (trackInfo != null) {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoAlbum = trackInfo.album;
            this.activity.infoGenre = trackInfo.genre;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoGenre = "";
        }
        this.activity.infoComment = "";
        this.activity.infoTitle = this.item.title;
        Audioplayer_1615381188_18ce88414a.updateTrackInfo(this.activity);
        this.activity.trackInfoRequested = true;
        Audioplayer_1615381188_18ce88414a.resetTrackInfoDialog(this.activity);
        this.activity.showDialog(2);
    }
}
