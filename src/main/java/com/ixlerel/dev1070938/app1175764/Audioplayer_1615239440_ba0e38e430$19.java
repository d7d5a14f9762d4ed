/*
 * Runnable that closes dialog 3 and shows the unable_to_get_track_info string as a long toast over
 * the owner.
 */
package com.ixlerel.dev1070938.app1175764;

import android.widget.Toast;

final class Audioplayer_1615239440_ba0e38e430$19
        implements
        Runnable {
    final Audioplayer_1615239440_ba0e38e430 owner;

    Audioplayer_1615239440_ba0e38e430$19(Audioplayer_1615239440_ba0e38e430 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
