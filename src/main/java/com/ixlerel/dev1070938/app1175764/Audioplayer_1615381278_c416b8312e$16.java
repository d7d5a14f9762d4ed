/*
 * Passes one AudioItem's metadata fetch results to the player. Metadata goes to showTrackInfo. For
 * error codes -1 or -3 the HTML is kept in lastBadHtml, and other codes are ignored.
 */
package com.ixlerel.dev1070938.app1175764;

final class Audioplayer_1615381278_c416b8312e$16 implements MetadataFetchTask.DataCallback {
    final Audioplayer_1615381278_c416b8312e player;
    final AudioItem item;

    Audioplayer_1615381278_c416b8312e$16(Audioplayer_1615381278_c416b8312e audioplayer_1615381278_c416b8312e, AudioItem audioItem) {
        this.player = audioplayer_1615381278_c416b8312e;
        this.item = audioItem;
    }

    @Override
    public final void onMetadata(ShoutcastMetadata trackInfo) {
        this.player.showTrackInfo(this.item, trackInfo);
    }

    @Override
    public final void onError(String badHtml, int httpResponseCode) {
        if (httpResponseCode == -1 || httpResponseCode == -3) {
            this.player.lastBadHtml = badHtml;
        }
    }
}
