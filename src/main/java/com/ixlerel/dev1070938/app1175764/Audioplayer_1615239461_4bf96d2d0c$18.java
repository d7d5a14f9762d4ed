/*
 * Runnable that opens the same track info dialog as the callback class, but with only the item
 * name and URL and every other field cleared.
 */
package com.ixlerel.dev1070938.app1175764;

final class Audioplayer_1615239461_4bf96d2d0c$18
	implements Runnable
{
	final AudioItem item;
	final Audioplayer_1615239461_4bf96d2d0c this$0;
	
	Audioplayer_1615239461_4bf96d2d0c$18(Audioplayer_1615239461_4bf96d2d0c activity, AudioItem audioitem)
	{
		this.this$0 = activity;
		item = audioitem;
	}
	
	@Override
	public final void run()
	{
		this$0.removeDialog(3);
		Audioplayer_1615239461_4bf96d2d0c.access$5300(this$0);
		// Here access$5500 runs before the fields are filled, while the callback class calls it
		// after setting trackInfoShown.
		Audioplayer_1615239461_4bf96d2d0c.access$5500(this$0);
		this$0.trackInfoName = item.name;
		this$0.trackInfoArtist = "";
		this$0.trackInfoTitle = "";
		this$0.trackInfoAlbum = "";
		this$0.trackInfoComment = "";
		this$0.trackInfoUrl = item.url;
		Audioplayer_1615239461_4bf96d2d0c.access$5100(this$0);
		this$0.trackInfoShown = true;
		this$0.showDialog(2);
	}
}
