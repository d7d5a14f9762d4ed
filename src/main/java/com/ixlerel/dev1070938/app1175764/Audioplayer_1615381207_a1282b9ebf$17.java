/*
 * Fills the enclosing player's track fields for one AudioItem once its track info arrives, then
 * shows dialog 2 in place of dialog 3. Title and description always come from the item, artist,
 * album and genre come from the track info, and the comment is always blanked.
 */
package com.ixlerel.dev1070938.app1175764;

final class Audioplayer_1615381207_a1282b9ebf$17 implements TrackInfoCallback {

  final Audioplayer_1615381207_a1282b9ebf this$0;

  final AudioItem val$item;

  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    this$0.removeDialog(3);
    Audioplayer_1615381207_a1282b9ebf.access$5300(this$0);
    this$0.trackTitle = val$item.title;
    // A null trackInfo blanks artist, album and genre instead of failing, so dialog 2 still opens
    // with the item's title and description.
    if (trackInfo != null) {
      this$0.trackArtist = trackInfo.artist;
      this$0.trackAlbum = trackInfo.album;
      this$0.trackGenre = trackInfo.genre;
    } else {
      this$0.trackArtist = "";
      this$0.trackAlbum = "";
      this$0.trackGenre = "";
    }
    this$0.trackComment = "";
    this$0.trackDescription = val$item.description;
    Audioplayer_1615381207_a1282b9ebf.access$5100(this$0);
    // Set after the fields are filled and just before dialog 2 is shown.
    this$0.trackInfoRequested = true;
    Audioplayer_1615381207_a1282b9ebf.access$5500(this$0);
    this$0.showDialog(2);
  }

  Audioplayer_1615381207_a1282b9ebf$17(Audioplayer_1615381207_a1282b9ebf this$0, AudioItem item) {
    this.this$0 = this$0;
    this.val$item = item;
  }
}
