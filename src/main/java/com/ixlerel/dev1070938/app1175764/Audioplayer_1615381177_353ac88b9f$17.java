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
        // Earlier state is cleared first, so nothing from a previous track remains in the fields.
        this.this$0.removeDialog(3);
        this.this$0.clearTrackInfoState();
        AudioItem item = this.val$a;
        this.this$0.trackTitle = item.title;
        if (trackInfo != null) {
            this.this$0.trackArtist = trackInfo.artist;
            this.this$0.trackAlbum = trackInfo.album;
            this.this$0.trackYear = trackInfo.year;
        } else {
            this.this$0.trackArtist = "";
            this.this$0.trackAlbum = "";
            this.this$0.trackYear = "";
        }
        // The Shoutcast field is always empty on this path.
        this.this$0.trackShoutcast = "";
        this.this$0.trackDescription = item.description;
        this.this$0.refreshTrackInfoView();
        this.this$0.showingTrackInfo = true;
        this.this$0.prepareTrackInfoDialog();
        this.this$0.showDialog(2);
    }
}
