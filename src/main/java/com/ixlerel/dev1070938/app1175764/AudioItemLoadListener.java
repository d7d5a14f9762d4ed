/*
 * Handles the result of a metadata fetch for one audio item: metadata opens the player's track
 * info dialog for that item, and error code -3 or -1 stores the returned HTML on the player.
 */
package com.ixlerel.dev1070938.app1175764;

final class AudioItemLoadListener implements MetadataFetchTask.DataCallback {
    final Audioplayer_1615305852_3a4edab9c0 player;
    final AudioItem item;

    AudioItemLoadListener(Audioplayer_1615305852_3a4edab9c0 audioplayer,
                          AudioItem audioitem) {
        this.player = audioplayer;
        this.item = audioitem;
    }

    @Override
    public final void onMetadata(ShoutcastMetadata meta) {
        player.showTrackInfoDialog(item, meta);
    }

    @Override
    public final void onError(String lasthtml, int responsecode) {
        // Any other error code is ignored and leaves lastBadHtml unchanged.
        if (responsecode == -3 || responsecode == -1) {
            player.lastBadHtml = lasthtml;
        }
    }
}
