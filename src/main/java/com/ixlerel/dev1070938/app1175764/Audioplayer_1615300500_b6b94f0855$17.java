/*
 * Handles a finished track-info lookup for one item: it removes dialog 3, clears the activity's
 * pending lookup, fills the track-info fields and shows dialog 2.
 */
package com.ixlerel.dev1070938.app1175764;

final class Audioplayer_1615300500_b6b94f0855$17 implements TrackInfoCallback {
    final Audioplayer_1615300500_b6b94f0855 this$0;
    final AudioItem val$item;
    
    Audioplayer_1615300500_b6b94f0855$17(Audioplayer_1615300500_b6b94f0855 activity, AudioItem item) {
        this.this$0 = activity;
        this.val$item = item;
    }
    
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        this.this$0.trackInfoTask = null;
        this.this$0.gettingTrackItem = null;
        // The title and description always come from the item, not from the lookup.
        this.this$0.trackInfoTitle = this.val$item.title;
        // A null result still opens the dialog, with an empty artist, album and year.
        if(trackInfo != null) {
            this.this$0.trackInfoArtist = trackInfo.artist;
            this.this$0.trackInfoAlbum = trackInfo.album;
            this.this$0.trackInfoYear = trackInfo.year;
        } else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }

        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        this.this$0.trackInfoScrollY = 0;
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
