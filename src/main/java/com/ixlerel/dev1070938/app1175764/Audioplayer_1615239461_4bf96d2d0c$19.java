/*
 * Runnable that closes dialog 3 and shows a toast saying track info could not be obtained; the 1
 * passed to makeText equals Toast.LENGTH_LONG.
 */
package com.ixlerel.dev1070938.app1175764;

import android.widget.Toast;

final class Audioplayer_1615239461_4bf96d2d0c$19
	implements Runnable
{
	final Audioplayer_1615239461_4bf96d2d0c this$0;
	
	Audioplayer_1615239461_4bf96d2d0c$19(Audioplayer_1615239461_4bf96d2d0c activity)
	{
		this.this$0 = activity;
	}
	
	@Override
	public final void run()
	{
		this$0.removeDialog(3);
		Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
	}
}
