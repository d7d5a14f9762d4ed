/*
 * Closes dialog 3, clears the pending load and opens dialog 2 showing the item's title and
 * description. Artist, album and year come from the TrackInfo, and the shoutcast field is always
 * cleared.
 */
package com.ixlerel.dev1070938.app1175764;

final class TrackInfoCallbackListener implements TrackInfoCallback {
	final Audioplayer_1615301744_95d69f7451 outer;
	final AudioItem item;

	TrackInfoCallbackListener(Audioplayer_1615301744_95d69f7451 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo info) {
		outer.removeDialog(3);
		outer.loadTask = null;
		outer.pendingItem = null;
		outer.trackTitle = item.title;
		// A null result still opens the dialog, with artist, album and year left blank.
		if (info != null) {
			outer.trackArtist = info.artist;
			outer.trackAlbum = info.album;
			outer.trackYear = info.year;
		} else {
			outer.trackArtist = "";
			outer.trackAlbum = "";
			outer.trackYear = "";
		}
    	outer.trackShoutcast="";
    	outer.trackDescription=item.description;
		// A new result opens scrolled to the top.
		outer.trackInfoScrollY = 0;
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}

}
