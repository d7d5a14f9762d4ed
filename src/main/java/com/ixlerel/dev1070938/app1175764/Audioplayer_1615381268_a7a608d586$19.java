/*
 * Dismisses dialog 3 and shows a toast saying track info could not be retrieved.
 */
package com.ixlerel.dev1070938.app1175764;

import android.widget.Toast;

final class Audioplayer_1615381268_a7a608d586$19
  implements Runnable
{
  final Audioplayer_1615381268_a7a608d586 this$0;
  
  Audioplayer_1615381268_a7a608d586$19(Audioplayer_1615381268_a7a608d586 activity)
  {
    this.this$0 = activity;
  }
  
  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    // A duration of 1 equals Toast.LENGTH_LONG.
    Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
