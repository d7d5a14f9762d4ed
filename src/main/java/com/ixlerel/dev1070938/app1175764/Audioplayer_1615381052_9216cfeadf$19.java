/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string, using the
 * player as the Context for the toast.
 */
package com.ixlerel.dev1070938.app1175764;

import android.widget.Toast;

final class Audioplayer_1615381052_9216cfeadf$19 implements Runnable {

    // Store variables
    final Audioplayer_1615381052_9216cfeadf player;

    Audioplayer_1615381052_9216cfeadf$19(final Audioplayer_1615381052_9216cfeadf player) {
        this.player = player;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
