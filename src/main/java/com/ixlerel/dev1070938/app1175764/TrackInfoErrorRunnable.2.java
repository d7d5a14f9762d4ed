/*
 * Closes dialog 3 and shows a long toast saying that track info could not be obtained.
 */
package com.ixlerel.dev1070938.app1175764;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
	final Audioplayer_1615301744_95d69f7451 outer;

	TrackInfoErrorRunnable(Audioplayer_1615301744_95d69f7451 outer) {
		this.outer = outer;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();			
	}

}
