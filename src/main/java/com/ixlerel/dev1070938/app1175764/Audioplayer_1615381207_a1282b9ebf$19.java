/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info string over the
 * enclosing player.
 */
package com.ixlerel.dev1070938.app1175764;

import android.widget.Toast;

final class Audioplayer_1615381207_a1282b9ebf$19 implements Runnable
{
  final Audioplayer_1615381207_a1282b9ebf this$0;

  @Override
  public final void run() {
    this$0.removeDialog(3);
    Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }

  Audioplayer_1615381207_a1282b9ebf$19(Audioplayer_1615381207_a1282b9ebf this$0) {
    this.this$0 = this$0;
  }
}
