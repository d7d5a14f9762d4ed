/*
 * Runnable that dismisses dialog 3 and shows a long toast with the unable_to_get_track_info
 * string.
 */
package com.ixlerel.dev1070938.app1175764;

import android.widget.Toast;

final class Audioplayer_1615380931_9ef0224193$19 implements Runnable {
	final Audioplayer_1615380931_9ef0224193 player;

	Audioplayer_1615380931_9ef0224193$19(Audioplayer_1615380931_9ef0224193 parent) {
		player = parent;
	}

	@Override
	public final void run() {
		player.removeDialog(3);
		Toast.makeText(player,
				R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
				.show();
	}
}
