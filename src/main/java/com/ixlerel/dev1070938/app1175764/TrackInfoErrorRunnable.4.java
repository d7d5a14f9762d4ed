package com.ixlerel.dev1070938.app1175764;

import android.widget.Toast;

/**
 * Removes the loading dialog and tells the user that the track info
 * could not be retrieved.
 */
final class TrackInfoErrorRunnable implements Runnable {
	private final Audioplayer_1615381290_d04adefb0f player;
	
	TrackInfoErrorRunnable(Audioplayer_1615381290_d04adefb0f player) {
		this.player = player;
	}
	
	@Override
	public final void run() {
		// Only dialog 3 is removed. The track info fields are not changed and no dialog is shown.
		player.removeDialog(3);
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
