/*
 * Removes dialog 3 and shows a long toast saying track info is unavailable, leaving the player's
 * track-info fields unchanged.
 */
package com.ixlerel.dev1070938.app1175764;

import android.widget.Toast;

final class TrackInfoFailureRunnable implements Runnable
{
   TrackInfoFailureRunnable(Audioplayer_1615380961_4197349539 audioplayer)
   {
      this.audioplayer = audioplayer;
   }

   final Audioplayer_1615380961_4197349539 audioplayer;

   public final void run()
   {
      audioplayer.removeDialog(3);
      Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
