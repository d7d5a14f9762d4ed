/*
 * Fallback that fills the player's track-info fields from the item alone (title and description,
 * other fields empty) and opens dialog 2 in place of dialog 3.
 */
package com.ixlerel.dev1070938.app1175764;

final class Audioplayer$18
  implements Runnable
{
  final Audioplayer player;
  final AudioItem item;

  Audioplayer$18(Audioplayer paramAudioplayer, AudioItem paramAudioItem)
  {
    this.player = paramAudioplayer;
    this.item = paramAudioItem;
  }

  @Override
  public final void run()
  {
    this.player.removeDialog(3);
    this.player.clearTrackInfo();
    // Flags are reset before the fields are set here, whereas the lookup callback resets them only
    // after refreshing the view.
    this.player.resetTrackInfoFlags();
    this.player.trackInfoTitle = this.item.title;
    this.player.trackInfoArtist = "";
    this.player.trackInfoAlbum = "";
    this.player.trackInfoYear = "";
    this.player.trackInfoShoutcast = "";
    this.player.trackInfoDescription = this.item.description;
    this.player.refreshTrackInfoView();
    this.player.showingTrackInfo = true;
    this.player.showDialog(2);
  }
}
