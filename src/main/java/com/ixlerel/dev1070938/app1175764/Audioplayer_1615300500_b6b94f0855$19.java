/*
 * Removes dialog 3 and shows a toast with the unable_to_get_track_info string; unlike the
 * track-info callbacks, it leaves trackInfoTask and gettingTrackItem unchanged.
 */
package com.ixlerel.dev1070938.app1175764;

import android.widget.Toast;

final class Audioplayer_1615300500_b6b94f0855$19 implements Runnable {
    final Audioplayer_1615300500_b6b94f0855 this$0;
    
    Audioplayer_1615300500_b6b94f0855$19(Audioplayer_1615300500_b6b94f0855 activity) {
        this.this$0 = activity;
    }
    
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
