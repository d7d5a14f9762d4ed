/*
 * Closes dialog 3, clears the pending load, and fills the track fields from the item alone,
 * blanking artist, album, year and shoutcast. It then opens dialog 2 scrolled to the top.
 */
package com.ixlerel.dev1070938.app1175764;

final class ShowTrackInfoRunnable implements Runnable {
	final Audioplayer_1615301744_95d69f7451 outer;
	final AudioItem item;

	ShowTrackInfoRunnable(Audioplayer_1615301744_95d69f7451 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);					
		outer.loadTask = null;
		outer.pendingItem = null;
		outer.trackTitle = item.title;
    	outer.trackArtist="";
    	outer.trackAlbum="";
    	outer.trackYear="";
    	outer.trackShoutcast="";
    	outer.trackDescription=item.description;				
		outer.trackInfoScrollY = 0;
		outer.showingTrackInfo = true;				
		outer.showDialog(2);
	}

}
