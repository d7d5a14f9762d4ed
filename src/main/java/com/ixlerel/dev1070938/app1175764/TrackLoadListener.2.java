package com.ixlerel.dev1070938.app1175764;

/**
 * Passes the metadata for one AudioItem to the player.
 */
final class TrackLoadListener implements MetadataFetchTask.DataCallback
{
   TrackLoadListener(Audioplayer_1615380961_4197349539 audioplayer, AudioItem item)
   {
      this.audioplayer = audioplayer;
      this.item = item;
   }

   final Audioplayer_1615380961_4197349539 audioplayer;

   final AudioItem item;

   @Override
   public final void onMetadata(ShoutcastMetadata trackInfo)
   {
      audioplayer.showTrackInfo(item, trackInfo);
   }

   @Override
   public final void onError(String message, int code)
   {
      // Only codes -3 and -1 store the message, so such a stream is not asked again. The info
      // shows without metadata either way.
      if(code == -3 || code == -1)
         audioplayer.lastBadHtml = message;
      audioplayer.showTrackInfo(item, ShoutcastMetadata.empty());
   }
}
