/*
 * Shows the track-info dialog for an item without any fetched details. It clears the pending task
 * and item, fills in the item's title and description, and leaves the other fields empty.
 */
package com.ixlerel.dev1070938.app1175764;

final class Audioplayer_1615239341_de818062dc$18 implements Runnable
{
	final Audioplayer_1615239341_de818062dc owner;
	final AudioItem item;

    Audioplayer_1615239341_de818062dc$18(Audioplayer_1615239341_de818062dc owner, AudioItem item) {
        this.owner = owner;
		this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        owner.trackInfoTask = null;
        owner.trackInfoItem = null;
    	owner.trackInfoTitle = item.title;
    	owner.trackInfoArtist = "";
    	owner.trackInfoAlbum = "";
    	owner.trackInfoYear = "";
    	owner.trackInfoShoutcast = "";
    	owner.trackInfoDescription = item.description;
        owner.trackInfoScrollY = 0;
    	owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
