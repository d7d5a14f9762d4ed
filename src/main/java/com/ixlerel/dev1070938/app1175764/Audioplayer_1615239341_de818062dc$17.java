package com.ixlerel.dev1070938.app1175764;

/**
 * Handles the result of a track info lookup for one item.
 */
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
        Audioplayer_1615239341_de818062dc.access$5300(owner);
    	owner.trackTitle = item.title;
    	// Without track info, artist, album and year are cleared so values from an earlier track
    	// do not remain.
    	if (trackInfo != null)
    	{
	    	owner.trackArtist = trackInfo.artist;
	    	owner.trackAlbum = trackInfo.album;
	    	owner.trackYear = trackInfo.year;
    	}
    	else
    	{
	    	owner.trackArtist = "";
	    	owner.trackAlbum = "";
	    	owner.trackYear = "";
    	}
    	// Cleared on both paths, whether or not track info arrived.
    	owner.trackShoutcast = "";
    	owner.trackDescription = item.description;
        Audioplayer_1615239341_de818062dc.access$5100(owner);
    	owner.showingTrackInfo = true;
    	Audioplayer_1615239341_de818062dc.access$5500(owner);
        owner.showDialog(2);
    }
}
