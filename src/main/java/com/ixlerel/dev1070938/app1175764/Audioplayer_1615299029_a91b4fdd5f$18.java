package com.ixlerel.dev1070938.app1175764;

/**
 * Shows the track-info dialog for one AudioItem without track details: after removing dialog 3 and
 * two host helper calls, it takes title and description from the item, blanks artist, album, year
 * and comment, then sets showingTrackInfo and shows dialog 2.
 */
final class Audioplayer_1615299029_a91b4fdd5f$18
        implements Runnable {
    final Audioplayer_1615299029_a91b4fdd5f host;
    final AudioItem audioItem;

    Audioplayer_1615299029_a91b4fdd5f$18(Audioplayer_1615299029_a91b4fdd5f host, AudioItem audioItem) {
        this.host = host;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        this.host.removeDialog(3);
        Audioplayer_1615299029_a91b4fdd5f.access$5300(this.host);
        Audioplayer_1615299029_a91b4fdd5f.access$5500(this.host);
        this.host.infoTitle = this.audioItem.title;
        this.host.infoArtist = "";
        this.host.infoAlbum = "";
        this.host.infoYear = "";
        this.host.infoComment = "";
        this.host.infoDescription = this.audioItem.description;
        Audioplayer_1615299029_a91b4fdd5f.access$5100(this.host);
        this.host.showingTrackInfo = true;
        this.host.showDialog(2);
    }
}
