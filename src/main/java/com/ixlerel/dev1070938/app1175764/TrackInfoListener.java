/*
 * Callback for one AudioItem that removes dialog 3, fills the owner's track info fields and then
 * shows dialog 2. Title and description always come from the item, artist, album and genre come
 * from the looked-up TrackInfo, and the comment is always cleared.
 */
package com.ixlerel.dev1070938.app1175764;

final class TrackInfoListener implements TrackInfoCallback {

    final AudioPlayerActivity owner;
    final AudioItem val$item;

    TrackInfoListener(final AudioPlayerActivity owner, final AudioItem item) {
        this.owner = owner;
        this.val$item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.owner.removeDialog(3);
        AudioPlayerActivity.access$5300(this.owner);
        this.owner.trackInfoTitle = this.val$item.title;
        if (trackInfo != null) {
            this.owner.trackInfoArtist = trackInfo.artist;
            this.owner.trackInfoAlbum = trackInfo.album;
            this.owner.trackInfoGenre = trackInfo.genre;
        }
        else {
            this.owner.trackInfoArtist = "";
            this.owner.trackInfoAlbum = "";
            this.owner.trackInfoGenre = "";
        }
        this.owner.trackInfoComment = "";
        this.owner.trackInfoDescription = this.val$item.description;
        // Here access$5100 runs after the fields are filled and access$5500 after showTrackInfo is
        // set, an order TrackInfoRunnable does not follow.
        AudioPlayerActivity.access$5100(this.owner);
        this.owner.showTrackInfo = true;
        AudioPlayerActivity.access$5500(this.owner);
        this.owner.showDialog(2);
    }
}
