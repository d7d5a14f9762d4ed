/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info string.
 */
package com.ixlerel.dev1070938.app1175764;

import android.widget.Toast;

final class Audioplayer_1615381023_5e5b7c3f2b$19 implements Runnable {
    Audioplayer_1615381023_5e5b7c3f2b$19(Audioplayer_1615381023_5e5b7c3f2b player) {
        this.player = player;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audioplayer_1615381023_5e5b7c3f2b player;
}
