/*
 * When track info arrives for one AudioItem, this fills the activity's track fields: title and
 * path come from the item, artist, album and genre from the info, and comment is cleared. It then
 * sets infoLoaded and shows dialog 2.
 */
package com.ixlerel.dev1070938.app1175764;

final class Audioplayer_1615381268_a7a608d586$17
  implements TrackInfoCallback
{
  final Audioplayer_1615381268_a7a608d586 this$0;
  final AudioItem audioItem;
  
  Audioplayer_1615381268_a7a608d586$17(Audioplayer_1615381268_a7a608d586 activity, AudioItem item)
  {
    this.this$0 = activity;
    this.audioItem = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.this$0.removeDialog(3);
    this.this$0.restartTimer();
    this.this$0.title = this.audioItem.title;
    // A null trackInfo blanks artist, album and genre rather than leaving values from an earlier
    // track.
    if (trackInfo != null)
    {
      this.this$0.artist = trackInfo.artist;
      this.this$0.album = trackInfo.album;
      this.this$0.genre = trackInfo.genre;
    }
    else
    {
      this.this$0.artist = "";
      this.this$0.album = "";
      this.this$0.genre = "";
    }
    this.this$0.comment = "";
    this.this$0.path = this.audioItem.path;
    this.this$0.setTitleInfo();
    this.this$0.infoLoaded = true;
    this.this$0.pauseTimer();
    this.this$0.showDialog(2);
  }
}
