package com.ixlerel.dev1070938.app1175764;

/**
 * Relays stream metadata for one captured AudioItem to the host: each update goes with that item
 * to a host access method, and an error message is stored in host.metadataError only for codes -3
 * and -1, other codes being ignored.
 */
final class Audioplayer_1615299029_a91b4fdd5f$16
        implements ShoutcastMetadataReader.DataCallback {
    final Audioplayer_1615299029_a91b4fdd5f host;
    final AudioItem audioItem;

    Audioplayer_1615299029_a91b4fdd5f$16(Audioplayer_1615299029_a91b4fdd5f host, AudioItem audioItem) {
        this.host = host;
        this.audioItem = audioItem;
    }

    @Override
    public final void onMetadata(ShoutcastMetadata metadata) {
        Audioplayer_1615299029_a91b4fdd5f.access$3300(this.host, this.audioItem, metadata);
    }

    @Override
    public final void onError(String message, int code) {
        if ((code == -3) || (code == -1)) {
            this.host.metadataError = message;
        }
    }
}
