/*
 * Callback for fetching metadata of one audio item: metadata it receives goes to the activity
 * through access$3300 together with that item, and an error message is stored in metadataError
 * only for error ids -3 and -1, others being ignored.
 */
package com.ixlerel.dev1070938.app1175764;

final class Audioplayer_1615239461_4bf96d2d0c$16 implements MetadataFetchTask.DataCallback
	{
		final AudioItem item;
		final Audioplayer_1615239461_4bf96d2d0c this$0;
		
		Audioplayer_1615239461_4bf96d2d0c$16(Audioplayer_1615239461_4bf96d2d0c activity, AudioItem audioitem)
		{
			this.this$0 = activity;
			item = audioitem;
		}
		
		@Override
		public final void onError(String message, int errorId)
		{
			if (errorId == -3 || errorId == -1)
				this$0.metadataError = message;
		}
	
		@Override
		public final void onMetadata(ShoutcastMetadata shoutcastmetadata)
		{
			Audioplayer_1615239461_4bf96d2d0c.access$3300(this$0, item, shoutcastmetadata);
		}
	}
