/*
 * Callback for a track-info lookup that copies the item's title and description, plus the returned
 * artist, album and year, into the player's track-info fields, then opens dialog 2 in place of
 * dialog 3.
 */
package com.ixlerel.dev1070938.app1175764;

final class Audioplayer$17
  implements TrackInfoCallback
{
  final Audioplayer player;
  final AudioItem item;

  Audioplayer$17(Audioplayer paramAudioplayer, AudioItem paramAudioItem)
  {
    this.player = paramAudioplayer;
    this.item = paramAudioItem;
  }

  @Override
  public final void onTrackInfoLoaded(TrackInfo paramTrackInfo)
  {
    this.player.removeDialog(3);
    this.player.clearTrackInfo();
    this.player.trackInfoTitle = this.item.title;
    // A null result still opens the dialog, with artist, album and year set to empty strings
    // instead of left over from a previous track.
    if (paramTrackInfo != null)
    {
      this.player.trackInfoArtist = paramTrackInfo.artist;
      this.player.trackInfoAlbum = paramTrackInfo.album;
      this.player.trackInfoYear = paramTrackInfo.year;
    }
    else
    {
      this.player.trackInfoArtist = "";
      this.player.trackInfoAlbum = "";
      this.player.trackInfoYear = "";
    }
    this.player.trackInfoShoutcast = "";
    this.player.trackInfoDescription = this.item.description;
    // The view is refreshed after every field is set and before the dialog is shown, so the dialog
    // opens with this item's values.
    this.player.refreshTrackInfoView();
    this.player.showingTrackInfo = true;
    this.player.resetTrackInfoFlags();
    this.player.showDialog(2);
  }
}
