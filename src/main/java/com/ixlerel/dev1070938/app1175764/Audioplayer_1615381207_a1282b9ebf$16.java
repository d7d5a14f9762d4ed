/*
 * Receives the result of a metadata fetch for one AudioItem on behalf of the enclosing player.
 * Metadata is passed to access$3300 together with that item, and an error only updates
 * metadataError, for the two error types checked below.
 */
package com.ixlerel.dev1070938.app1175764;

final class Audioplayer_1615381207_a1282b9ebf$16 implements MetadataFetchTask.DataCallback {

  /**
   * Enclosing player whose fields these callbacks update.
   */
  final Audioplayer_1615381207_a1282b9ebf this$0;

  /**
   * The item whose metadata was fetched; it is passed along with the result.
   */
  final AudioItem val$item;

  @Override
  public final void onMetadata(ShoutcastMetadata smd) {
    Audioplayer_1615381207_a1282b9ebf.access$3300(this$0, val$item, smd);
  }

  @Override
  public final void onError(String errorMsg, int errorType) {
    // only these error types keep their message
    if (errorType == -3 || errorType == -1)
      this$0.metadataError = errorMsg;
  }

  Audioplayer_1615381207_a1282b9ebf$16(Audioplayer_1615381207_a1282b9ebf this$0, AudioItem item) {
    this.this$0 = this$0;
    this.val$item = item;
  }
}
