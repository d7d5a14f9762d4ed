/*
 * Shows dialog 2 for an item when no track info is available. It closes dialog 3, stops the lookup
 * and resets the dialog before filling the fields. All metadata is blank, and only location and
 * title come from the item, so the dialog opens with just those.
 */
package com.ixlerel.dev1070938.app1175764;

final class Audioplayer_1615381188_18ce88414a$18 implements Runnable{
    final Audioplayer_1615381188_18ce88414a activity;
    final AudioItem item;

    Audioplayer_1615381188_18ce88414a$18(Audioplayer_1615381188_18ce88414a audioplayer, AudioItem audioItem) {
        this.activity = audioplayer;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audioplayer_1615381188_18ce88414a.stopTrackInfoLookup(this.activity);
        Audioplayer_1615381188_18ce88414a.resetTrackInfoDialog(this.activity);
        this.activity.infoLocation = this.item.location;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
        this.activity.infoComment = "";
        this.activity.infoTitle = this.item.title;
        Audioplayer_1615381188_18ce88414a.updateTrackInfo(this.activity);
        this.activity.trackInfoRequested = true;
        this.activity.showDialog(2);
    }
}
