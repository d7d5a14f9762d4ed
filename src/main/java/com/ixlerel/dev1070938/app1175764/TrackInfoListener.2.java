package com.ixlerel.dev1070938.app1175764;

/**
 * Fills the player's track info fields for one item and shows dialog 2 in place of dialog 3.
 */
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
      audioplayer.stopTrackInfoProgress();
      audioplayer.infoTitle = item.title;
      // Without track info, artist, album and year are blank. The comment is always blank.
      if(trackinfo != null)
      {
         audioplayer.infoArtist = trackinfo.artist;
         audioplayer.infoAlbum = trackinfo.album;
         audioplayer.infoYear = trackinfo.year;
      } else
      {
         audioplayer.infoArtist = "";
         audioplayer.infoAlbum = "";
         audioplayer.infoYear = "";
      }
      audioplayer.infoComment = "";
      audioplayer.infoDescription = item.description;
      audioplayer.updateTrackInfoViews();
      audioplayer.trackInfoShown = true;
      audioplayer.prepareTrackInfoDialog();
      audioplayer.showDialog(2);
   }
}
