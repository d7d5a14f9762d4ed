/*
 * Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info string,
 * using the player as the context.
 */
package com.ixlerel.dev1070938.app1175764;

import android.widget.Toast;

final class Audioplayer_1615302295_0834269820$19 implements Runnable {
    final /* synthetic */ Audioplayer_1615302295_0834269820 this$0;
    Audioplayer_1615302295_0834269820$19(Audioplayer_1615302295_0834269820 thisPlayer) {
    	super();
    	this.this$0 = thisPlayer;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
