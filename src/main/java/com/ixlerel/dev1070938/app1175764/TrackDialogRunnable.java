/*
 * Fills the player's track-info fields from the audio item alone, leaving artist, album, year and
 * stream text as empty strings, then removes dialog 3 and shows dialog 2.
 */
package com.ixlerel.dev1070938.app1175764;

final class TrackDialogRunnable implements Runnable
{
   TrackDialogRunnable(Audioplayer_1615380961_4197349539 audioplayer, AudioItem item)
   {
      this.audioplayer = audioplayer;
      this.item = item;
   }

   final Audioplayer_1615380961_4197349539 audioplayer;

   final AudioItem item;

   public final void run()
   {
      audioplayer.removeDialog(3);
      // Clears the stored task and item so that neither is still set once the info is shown.
      audioplayer.trackInfoTask = null;
      audioplayer.trackInfoItem = null;
      audioplayer.trackInfoTitle = item.title;
      audioplayer.trackInfoArtist = "";
      audioplayer.trackInfoAlbum = "";
      audioplayer.trackInfoYear = "";
      audioplayer.trackInfoShoutcast = "";
      audioplayer.trackInfoDescription = item.description;
      audioplayer.trackInfoScrollY = 0;
      audioplayer.showingTrackInfo = true;
      audioplayer.showDialog(2);
   }
}
