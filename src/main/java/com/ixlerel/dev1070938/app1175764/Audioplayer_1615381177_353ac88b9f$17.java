/*
 * When track info arrives for the captured AudioItem, this clears the owner's pending task and
 * item, fills its track-info fields, sets showingTrackInfo, removes dialog 3 and shows dialog 2.
 */
package com.ixlerel.dev1070938.app1175764;

final class Audioplayer_1615381177_353ac88b9f$17 implements TrackInfoCallback {
    final Audioplayer_1615381177_353ac88b9f this$0;
    final AudioItem val$a;

    Audioplayer_1615381177_353ac88b9f$17(Audioplayer_1615381177_353ac88b9f audioplayer_1615381177_353ac88b9f, AudioItem audioItem) {
        this.this$0 = audioplayer_1615381177_353ac88b9f;
        this.val$a = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        this.this$0.trackInfoTask = null;
        this.this$0.trackInfoItem = null;
        AudioItem item = this.val$a;
        this.this$0.trackInfoTitle = item.title;
        // A null TrackInfo sets artist, album and year to empty strings, so no values from an
        // earlier item carry over; the title and description always come from the item.
        if (trackInfo != null) {
            this.this$0.trackInfoArtist = trackInfo.artist;
            this.this$0.trackInfoAlbum = trackInfo.album;
            this.this$0.trackInfoYear = trackInfo.year;
        } else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = item.description;
        this.this$0.trackInfoScrollY = 0;
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
