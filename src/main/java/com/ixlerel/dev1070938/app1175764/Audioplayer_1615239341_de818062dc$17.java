/*
 * Receives the track info fetched for an item, fills the player's track-info fields with it, then
 * replaces dialog 3 with dialog 2.
 */
package com.ixlerel.dev1070938.app1175764;

final class Audioplayer_1615239341_de818062dc$17 implements TrackInfoCallback
{
	final Audioplayer_1615239341_de818062dc owner;
	final AudioItem item;

    Audioplayer_1615239341_de818062dc$17(Audioplayer_1615239341_de818062dc owner, AudioItem item) {
        this.owner = owner;
		this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        owner.removeDialog(3);
        owner.trackInfoTask = null;
        owner.trackInfoItem = null;
    	owner.trackInfoTitle = item.title;
    	// A null result still shows the dialog, with empty artist, album and year, and with the
    	// item's own title and description.
    	if (trackInfo != null)
    	{
	    	owner.trackInfoArtist = trackInfo.artist;
	    	owner.trackInfoAlbum = trackInfo.album;
	    	owner.trackInfoYear = trackInfo.year;
    	}
    	else
    	{
	    	owner.trackInfoArtist = "";
	    	owner.trackInfoAlbum = "";
	    	owner.trackInfoYear = "";
    	}
    	owner.trackInfoShoutcast = "";
    	owner.trackInfoDescription = item.description;
        // The scroll position is reset so the dialog starts at the top for each new item.
        owner.trackInfoScrollY = 0;
    	owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
