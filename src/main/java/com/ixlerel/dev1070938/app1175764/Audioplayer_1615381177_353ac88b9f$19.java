/*
 * Removes dialog 3 on the owner and shows a long toast with the unable_to_get_track_info string,
 * leaving the track-info fields unchanged.
 */
package com.ixlerel.dev1070938.app1175764;

import android.widget.Toast;

final class Audioplayer_1615381177_353ac88b9f$19 implements Runnable {
    final Audioplayer_1615381177_353ac88b9f this$0;

    Audioplayer_1615381177_353ac88b9f$19(Audioplayer_1615381177_353ac88b9f audioplayer_1615381177_353ac88b9f) {
        this.this$0 = audioplayer_1615381177_353ac88b9f;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
