/*
 * Closes the player's dialog 3 and shows the unable_to_get_track_info string as a long toast.
 */
package com.ixlerel.dev1070938.app1175764;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {

    final Audioplayer_1615305852_3a4edab9c0 player;

    TrackInfoErrorTask(Audioplayer_1615305852_3a4edab9c0 audioplayer) {
        this.player = audioplayer;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
