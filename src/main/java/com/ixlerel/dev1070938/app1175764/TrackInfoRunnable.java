/*
 * Runnable that shows track info for one AudioItem without any lookup: it removes dialog 3, takes
 * title and description from the item, clears artist, album, genre and comment, sets showTrackInfo
 * and shows dialog 2.
 */
package com.ixlerel.dev1070938.app1175764;

final class TrackInfoRunnable implements Runnable {

    final AudioPlayerActivity owner;
    final AudioItem val$item;

    TrackInfoRunnable(final AudioPlayerActivity owner, final AudioItem item) {
        this.owner = owner;
        this.val$item = item;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        AudioPlayerActivity.access$5300(this.owner);
        AudioPlayerActivity.access$5500(this.owner);
        this.owner.trackInfoTitle = this.val$item.title;
        this.owner.trackInfoArtist = "";
        this.owner.trackInfoAlbum = "";
        this.owner.trackInfoGenre = "";
        this.owner.trackInfoComment = "";
        this.owner.trackInfoDescription = this.val$item.description;
        AudioPlayerActivity.access$5100(this.owner);
        this.owner.showTrackInfo = true;
        this.owner.showDialog(2);
    }
}
