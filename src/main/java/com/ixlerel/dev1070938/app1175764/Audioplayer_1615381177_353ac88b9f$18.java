package com.ixlerel.dev1070938.app1175764;

final class Audioplayer_1615381177_353ac88b9f$18 implements Runnable {
    final Audioplayer_1615381177_353ac88b9f this$0;
    final AudioItem val$a;

    Audioplayer_1615381177_353ac88b9f$18(Audioplayer_1615381177_353ac88b9f audioplayer_1615381177_353ac88b9f, AudioItem audioItem) {
        this.this$0 = audioplayer_1615381177_353ac88b9f;
        this.val$a = audioItem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        this.this$0.clearTrackInfoState();
        // Unlike the track-info callback, the dialog is prepared before the fields are filled, and
        // artist, album and year are always blank.
        this.this$0.prepareTrackInfoDialog();
        AudioItem item = this.val$a;
        this.this$0.trackTitle = item.title;
        this.this$0.trackArtist = "";
        this.this$0.trackAlbum = "";
        this.this$0.trackYear = "";
        this.this$0.trackShoutcast = "";
        this.this$0.trackDescription = item.description;
        this.this$0.refreshTrackInfoView();
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
