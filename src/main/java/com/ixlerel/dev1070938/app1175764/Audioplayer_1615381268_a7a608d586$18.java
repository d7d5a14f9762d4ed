/*
 * Fallback used when there is no track info: it dismisses dialog 3, resets and pauses the timer,
 * takes only title and path from the AudioItem, leaves the other fields blank, and shows dialog 2.
 */
package com.ixlerel.dev1070938.app1175764;

final class Audioplayer_1615381268_a7a608d586$18
  implements Runnable
{
  final Audioplayer_1615381268_a7a608d586 this$0;
  final AudioItem audioItem;
  
  Audioplayer_1615381268_a7a608d586$18(Audioplayer_1615381268_a7a608d586 activity, AudioItem item)
  {
    this.this$0 = activity;
    this.audioItem = item;
  }
  
  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    this.this$0.restartTimer();
    // Unlike the track-info callback, this pauses the timer before the fields are set.
    this.this$0.pauseTimer();
    this.this$0.title = this.audioItem.title;
    this.this$0.artist = "";
    this.this$0.album = "";
    this.this$0.genre = "";
    this.this$0.comment = "";
    this.this$0.path = this.audioItem.path;
    this.this$0.setTitleInfo();
    this.this$0.infoLoaded = true;
    this.this$0.showDialog(2);
  }
}
