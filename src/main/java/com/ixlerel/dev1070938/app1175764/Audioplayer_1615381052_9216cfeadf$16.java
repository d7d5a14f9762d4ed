/*
 * Relays metadata-fetch callbacks for one AudioItem to its player: track info is passed with the
 * item to access$3300, and status text is kept only for two status codes.
 */
package com.ixlerel.dev1070938.app1175764;

final class Audioplayer_1615381052_9216cfeadf$16 implements MetadataFetchTask.DataCallback {

    // Store variables
    final Audioplayer_1615381052_9216cfeadf player;
    final AudioItem item;

    Audioplayer_1615381052_9216cfeadf$16(final Audioplayer_1615381052_9216cfeadf player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(ShoutcastMetadata shoutcast) {
        Audioplayer_1615381052_9216cfeadf.access$3300(player, item, shoutcast);
    }

    @Override
    public final void onStatusChanged(String text, int status) {
        // Keep the text reported with the statuses -3 and -1
        if (status == -3 || status == -1) {
            // Other status codes leave lastBadHtml unchanged.
            player.lastBadHtml = text;
        }
    }
}
