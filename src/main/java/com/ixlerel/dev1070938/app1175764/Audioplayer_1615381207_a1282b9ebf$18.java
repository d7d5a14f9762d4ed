/*
 * Fills the enclosing player's track fields for one AudioItem when no track info is available.
 * Title and description come from the item, every other field is blanked, and then dialog 2
 * replaces dialog 3. Unlike the track-info callback, access$5500 runs before the fields are set.
 */
package com.ixlerel.dev1070938.app1175764;

final class Audioplayer_1615381207_a1282b9ebf$18 implements Runnable
{
  final Audioplayer_1615381207_a1282b9ebf this$0;

  final AudioItem val$item;

  @Override
  public final void run() {
    this$0.removeDialog(3);
    Audioplayer_1615381207_a1282b9ebf.access$5300(this$0);
    Audioplayer_1615381207_a1282b9ebf.access$5500(this$0);
    this$0.trackTitle = val$item.title;
    this$0.trackArtist = "";
    this$0.trackAlbum = "";
    this$0.trackGenre = "";
    this$0.trackComment = "";
    this$0.trackDescription = val$item.description;
    Audioplayer_1615381207_a1282b9ebf.access$5100(this$0);
    this$0.trackInfoRequested = true;
    this$0.showDialog(2);
  }

  Audioplayer_1615381207_a1282b9ebf$18(Audioplayer_1615381207_a1282b9ebf this$0, AudioItem item) {
    this.this$0 = this$0;
    this.val$item = item;
  }
}
