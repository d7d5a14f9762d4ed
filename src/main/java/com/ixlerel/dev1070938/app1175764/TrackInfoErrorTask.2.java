/*
 * Closes the progress dialog and shows a long toast when track info cannot be fetched.
 */
package com.ixlerel.dev1070938.app1175764;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {

	final Audioplayer_1615380969_a9f7362d40 player;

	TrackInfoErrorTask(Audioplayer_1615380969_a9f7362d40 player) {
		this.player = player;
	}
	
	@Override
	public final void run() {
		// 3: "getting track info" dialog
		player.removeDialog(3);
		// The player is used as the Context for the toast.
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
