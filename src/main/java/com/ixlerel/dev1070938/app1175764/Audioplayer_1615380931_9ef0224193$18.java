package com.ixlerel.dev1070938.app1175764;

final class Audioplayer_1615380931_9ef0224193$18 implements Runnable {
	final Audioplayer_1615380931_9ef0224193 player;
	final AudioItem item;
		
	Audioplayer_1615380931_9ef0224193$18(Audioplayer_1615380931_9ef0224193 parent, AudioItem audioItem) {
		player = parent;
		item = audioItem;
	}

	@Override
	public final void run() {
		player.removeDialog(3);
		Audioplayer_1615380931_9ef0224193.access$5300(player);
		Audioplayer_1615380931_9ef0224193.access$5500(player);
		player.trackInfoTitle = item.title;
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.description;
		Audioplayer_1615380931_9ef0224193.access$5100(player);
		player.showingTrackInfo = true;
		player.showDialog(2);
	}
}
