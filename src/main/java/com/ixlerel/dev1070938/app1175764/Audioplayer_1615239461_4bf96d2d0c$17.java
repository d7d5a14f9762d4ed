/*
 * Handles a track info result for one item: it removes dialog 3, calls access$5300, fills the
 * activity's trackInfo fields from the item and the result, then calls access$5100 and access$5500
 * and shows dialog 2.
 */
package com.ixlerel.dev1070938.app1175764;

final class Audioplayer_1615239461_4bf96d2d0c$17 implements TrackInfoCallback
	{
		final AudioItem item;
		final Audioplayer_1615239461_4bf96d2d0c this$0;
		
		Audioplayer_1615239461_4bf96d2d0c$17(Audioplayer_1615239461_4bf96d2d0c activity, AudioItem audioitem)
		{
			this.this$0 = activity;
			item = audioitem;
		}
		
		@Override
		public final void onTrackInfo(TrackInfo trackinfo)
		{
			this$0.removeDialog(3);
			Audioplayer_1615239461_4bf96d2d0c.access$5300(this$0);
			this$0.trackInfoName = item.name;
			// A null result leaves artist, title and album as empty strings, so the dialog still
			// shows the item name and URL.
			if (trackinfo != null)
			{
				this$0.trackInfoArtist = trackinfo.artist;
				this$0.trackInfoTitle = trackinfo.title;
				this$0.trackInfoAlbum = trackinfo.album;
			} else
			{
				this$0.trackInfoArtist = "";
				this$0.trackInfoTitle = "";
				this$0.trackInfoAlbum = "";
			}
			// The comment field is cleared whether or not track info arrived.
			this$0.trackInfoComment = "";
			this$0.trackInfoUrl = item.url;
			Audioplayer_1615239461_4bf96d2d0c.access$5100(this$0);
			this$0.trackInfoShown = true;
			Audioplayer_1615239461_4bf96d2d0c.access$5500(this$0);
			this$0.showDialog(2);
		}
	}
