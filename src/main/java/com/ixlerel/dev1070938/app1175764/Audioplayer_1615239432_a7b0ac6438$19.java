/*
 * Removes dialog 3 and tells the user, in a toast, that track info could not be fetched.
 */
package com.ixlerel.dev1070938.app1175764;

import android.widget.Toast;

final class Audioplayer_1615239432_a7b0ac6438$19 implements Runnable {
    final Audioplayer_1615239432_a7b0ac6438 this$0;

    Audioplayer_1615239432_a7b0ac6438$19(Audioplayer_1615239432_a7b0ac6438 param) {
        this.this$0 = param;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        // A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
