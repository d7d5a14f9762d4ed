/*
 * Callback bound to one AudioItem: metadata is forwarded to the activity's Shoutcast handler
 * together with that item, and errors only update the activity's lastError.
 */
package com.ixlerel.dev1070938.app1175764;

final class Audioplayer_1615381268_a7a608d586$16
  implements MetadataFetchTask.DataCallback
{
  final Audioplayer_1615381268_a7a608d586 this$0;
  final AudioItem audioItem;
  
  Audioplayer_1615381268_a7a608d586$16(Audioplayer_1615381268_a7a608d586 activity, AudioItem item)
  {
    this.this$0 = activity;
    this.audioItem = item;
  }
  
  @Override
  public final void onMetadata(ShoutcastMetadata metadata)
  {
    this.this$0.handleShoutcastMetadata(this.audioItem, metadata);
  }
  
  @Override
  public final void onError(String message, int code)
  {
    // Only codes -3 and -1 record the message. Any other code is ignored.
    if ((code == -3) || (code == -1)) {
      this.this$0.lastError = message;
    }
  }
}
