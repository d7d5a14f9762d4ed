/*
 * Removes dialog 3 and shows a long toast saying track info could not be obtained.
 */
package com.ixlerel.dev1070938.app1175764;

import android.widget.Toast;

final class Audioplayer_1615296973_817da99414$19 implements Runnable {
    final Audioplayer_1615296973_817da99414 this$0;

    Audioplayer_1615296973_817da99414$19(final Audioplayer_1615296973_817da99414 this$0) {
        super();
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        // A duration of 1 equals Toast.LENGTH_LONG.
        Toast.makeText(this.this$0,
            R.string.unable_to_get_track_info, 1).
            show();
    }
}
