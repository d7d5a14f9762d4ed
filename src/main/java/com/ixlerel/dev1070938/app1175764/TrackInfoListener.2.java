/*
 * Takes a track-info result and fills the player's track-info fields from it and from the audio
 * item, then removes dialog 3 and shows dialog 2.
 */
package com.ixlerel.dev1070938.app1175764;

final class TrackInfoListener implements TrackInfoCallback
{
   TrackInfoListener(Audioplayer_1615380961_4197349539 audioplayer, AudioItem item)
   {
      this.audioplayer = audioplayer;
      this.item = item;
   }

   final Audioplayer_1615380961_4197349539 audioplayer;

   final AudioItem item;

   @Override
   public final void onTrackInfo(TrackInfo trackinfo)
   {
      audioplayer.removeDialog(3);
      audioplayer.trackInfoTask = null;
      audioplayer.trackInfoItem = null;
      audioplayer.trackInfoTitle = item.title;
      // A null result is allowed. Artist, album and year then fall back to empty strings, as in
      // the runnable that shows an item without fetched info.
      if(trackinfo != null)
      {
         audioplayer.trackInfoArtist = trackinfo.artist;
         audioplayer.trackInfoAlbum = trackinfo.album;
         audioplayer.trackInfoYear = trackinfo.year;
      } else
      {
         audioplayer.trackInfoArtist = "";
         audioplayer.trackInfoAlbum = "";
         audioplayer.trackInfoYear = "";
      }
      audioplayer.trackInfoShoutcast = "";
      audioplayer.trackInfoDescription = item.description;
      // Resets the stored scroll offset to 0 for each newly shown item.
      audioplayer.trackInfoScrollY = 0;
      audioplayer.showingTrackInfo = true;
      audioplayer.showDialog(2);
   }
}
