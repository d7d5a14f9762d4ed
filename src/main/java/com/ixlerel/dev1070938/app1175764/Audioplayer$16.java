/*
 * Callback for one item's metadata lookup: loaded metadata goes to the player's track-info
 * display, and for error codes -3 and -1 only, the error text is stored on the player.
 */
package com.ixlerel.dev1070938.app1175764;

final class Audioplayer$16
  implements MetadataFetchTask.DataCallback
{
  final Audioplayer player;
  final AudioItem item;

  Audioplayer$16(Audioplayer paramAudioplayer, AudioItem paramAudioItem)
  {
    this.player = paramAudioplayer;
    this.item = paramAudioItem;
  }

  @Override
  public final void onMetadataLoaded(ShoutcastMetadata paramShoutcastMetadata)
  {
    this.player.showTrackInfo(this.item, paramShoutcastMetadata);
  }

  @Override
  public final void onError(String paramString, int paramInt)
  {
    // Every other error code is ignored.
    if ((paramInt == -3) || (paramInt == -1))
      this.player.lastBadHtml = paramString;
  }
}
