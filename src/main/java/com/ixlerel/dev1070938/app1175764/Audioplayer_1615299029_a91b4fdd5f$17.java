package com.ixlerel.dev1070938.app1175764;

/**
 * Shows track details for one AudioItem when track info arrives: it removes dialog 3, calls a host
 * helper, then fills the host's info fields, title and description from the item, artist, album
 * and year from the track info or empty strings when it is null. Comment is always cleared, and
 * dialog 2 is shown only after every field is set.
 */
final class Audioplayer_1615299029_a91b4fdd5f$17
        implements TrackInfoCallback {
    final Audioplayer_1615299029_a91b4fdd5f host;
    final AudioItem audioItem;

    Audioplayer_1615299029_a91b4fdd5f$17(Audioplayer_1615299029_a91b4fdd5f host, AudioItem audioItem) {
        this.host = host;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.host.removeDialog(3);
        Audioplayer_1615299029_a91b4fdd5f.access$5300(this.host);
        this.host.infoTitle = this.audioItem.title;
        if (trackInfo != null) {
            this.host.infoArtist = trackInfo.artist;
            this.host.infoAlbum = trackInfo.album;
            this.host.infoYear = trackInfo.year;
        } else {
            this.host.infoArtist = "";
            this.host.infoAlbum = "";
            this.host.infoYear = "";
        }
        this.host.infoComment = "";
        this.host.infoDescription = this.audioItem.description;
        Audioplayer_1615299029_a91b4fdd5f.access$5100(this.host);
        this.host.showingTrackInfo = true;
        Audioplayer_1615299029_a91b4fdd5f.access$5500(this.host);
        this.host.showDialog(2);
    }
}
