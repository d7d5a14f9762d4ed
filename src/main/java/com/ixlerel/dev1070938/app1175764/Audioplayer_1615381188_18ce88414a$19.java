/*
 * Closes dialog 3 and shows a long toast saying track info could not be fetched. The 1 is
 * Toast.LENGTH_LONG.
 */
package com.ixlerel.dev1070938.app1175764;

import android.widget.Toast;

final class Audioplayer_1615381188_18ce88414a$19 implements Runnable {
    final Audioplayer_1615381188_18ce88414a activity;

    Audioplayer_1615381188_18ce88414a$19(Audioplayer_1615381188_18ce88414a audioplayer) {
        this.activity = audioplayer;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
