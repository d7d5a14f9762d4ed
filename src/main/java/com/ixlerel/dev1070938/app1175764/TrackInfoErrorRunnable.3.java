/*
 * Closes the progress dialog and shows a long toast with the unable_to_get_track_info string,
 * using the player as the toast's context.
 */
package com.ixlerel.dev1070938.app1175764;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable
{
	final com.ixlerel.dev1070938.app1175764.Audioplayer_1615304516_c2ef6b0e45 player;

	TrackInfoErrorRunnable(com.ixlerel.dev1070938.app1175764.Audioplayer_1615304516_c2ef6b0e45 player)
	{
		this.player = player;
	}
	
	@Override
	public void run()
	{
		player.removeDialog(3); // progress dialog
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
