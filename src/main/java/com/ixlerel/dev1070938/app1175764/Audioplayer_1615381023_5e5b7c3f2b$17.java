/*
 * Handles a track-info result for one item by closing dialog 3 and filling the player's info
 * fields, taking title and URL from the item and artist, album and year from trackInfo. When
 * trackInfo is null those three are blanked, and the comment is blank in every case. It then sets
 * trackInfoShown, calls access$5500 and opens dialog 2.
 */
package com.ixlerel.dev1070938.app1175764;

final class Audioplayer_1615381023_5e5b7c3f2b$17 implements TrackInfoCallback {
    Audioplayer_1615381023_5e5b7c3f2b$17(Audioplayer_1615381023_5e5b7c3f2b player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        player.removeDialog(3);
        Audioplayer_1615381023_5e5b7c3f2b.access$5300(player);
        player.infoTitle = item.title;
        if (trackInfo != null) {
            player.infoArtist = trackInfo.artist;
            player.infoAlbum = trackInfo.album;
            player.infoYear = trackInfo.year;
        } else {
            player.infoArtist = "";
            player.infoAlbum = "";
            player.infoYear = "";
        }
        player.infoComment = "";
        player.infoUrl = item.url;
        Audioplayer_1615381023_5e5b7c3f2b.access$5100(player);
        player.trackInfoShown = true;
        Audioplayer_1615381023_5e5b7c3f2b.access$5500(player);
        player.showDialog(2);
    }

    final Audioplayer_1615381023_5e5b7c3f2b player;
    final AudioItem item;
}
