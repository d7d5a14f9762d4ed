/*
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.ixlerel.dev1070938.app1175764;

import android.widget.Toast;

final class Audioplayer$19
  implements Runnable
{
  final Audioplayer player;

  Audioplayer$19(Audioplayer paramAudioplayer)
  {
    this.player = paramAudioplayer;
  }

  @Override
  public final void run()
  {
    this.player.removeDialog(3);
    Toast.makeText(this.player, R.string.unable_to_get_track_info, 1).show();
  }
}
