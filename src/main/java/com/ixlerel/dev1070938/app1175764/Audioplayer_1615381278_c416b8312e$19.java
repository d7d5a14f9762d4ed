/*
 * Removes dialog 3 from the player and shows a long toast with the unable_to_get_track_info
 * string, using the player as the context.
 */
package com.ixlerel.dev1070938.app1175764;

import android.widget.Toast;

final class Audioplayer_1615381278_c416b8312e$19 implements Runnable {
    final Audioplayer_1615381278_c416b8312e player;

    Audioplayer_1615381278_c416b8312e$19(Audioplayer_1615381278_c416b8312e audioplayer_1615381278_c416b8312e) {
        this.player = audioplayer_1615381278_c416b8312e;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
