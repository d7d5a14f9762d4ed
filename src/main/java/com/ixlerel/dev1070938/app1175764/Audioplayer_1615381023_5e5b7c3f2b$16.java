/*
 * Forwards metadata results for one AudioItem to the player: each ShoutcastMetadata is passed to
 * access$3300 together with the item, while messages whose flags are -3 or -1 are kept in
 * metadataMessage. Messages with any other flag are dropped.
 */
package com.ixlerel.dev1070938.app1175764;

final class Audioplayer_1615381023_5e5b7c3f2b$16 implements MetadataFetchTask.DataCallback {
    Audioplayer_1615381023_5e5b7c3f2b$16(Audioplayer_1615381023_5e5b7c3f2b player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onMetadata(ShoutcastMetadata data) {
        Audioplayer_1615381023_5e5b7c3f2b.access$3300(player, item, data);
    }

    @Override
    public final void onMessage(String info, int flags) {
        if (flags == -3 || flags == -1) player.metadataMessage = info;
    }

    final Audioplayer_1615381023_5e5b7c3f2b player;
    final AudioItem item;
}
