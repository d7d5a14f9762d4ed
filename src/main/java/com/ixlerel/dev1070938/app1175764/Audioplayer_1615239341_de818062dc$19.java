package com.ixlerel.dev1070938.app1175764;

import android.widget.Toast;

/**
 * Removes dialog 3 and tells the user that the track info could not be fetched.
 */
final class Audioplayer_1615239341_de818062dc$19 implements Runnable {
    final Audioplayer_1615239341_de818062dc this$0;

    Audioplayer_1615239341_de818062dc$19(Audioplayer_1615239341_de818062dc player) {
        this.this$0 = player;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        // A duration of 1 equals Toast.LENGTH_LONG.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
