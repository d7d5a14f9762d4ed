/*
 * Shows the info dialog for an item without any track info: dialog 3 is closed, title and URL come
 * from the item, and the other info fields are blanked before dialog 2 opens. Unlike the
 * track-info callback, it calls access$5500 before the fields are filled.
 */
package com.ixlerel.dev1070938.app1175764;

final class Audioplayer_1615381023_5e5b7c3f2b$18 implements Runnable {
    Audioplayer_1615381023_5e5b7c3f2b$18(Audioplayer_1615381023_5e5b7c3f2b player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Audioplayer_1615381023_5e5b7c3f2b.access$5300(player);
        Audioplayer_1615381023_5e5b7c3f2b.access$5500(player);
        player.infoTitle = item.title;
        player.infoArtist = "";
        player.infoAlbum = "";
        player.infoYear = "";
        player.infoComment = "";
        player.infoUrl = item.url;
        Audioplayer_1615381023_5e5b7c3f2b.access$5100(player);
        player.trackInfoShown = true;
        player.showDialog(2);
    }

    final Audioplayer_1615381023_5e5b7c3f2b player;
    final AudioItem item;
}
