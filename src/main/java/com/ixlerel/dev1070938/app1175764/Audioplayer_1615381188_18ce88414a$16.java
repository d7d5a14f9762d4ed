/*
 * Forwards metadata results for one audio item to the activity that asked for them. On error, it
 * keeps the message on the activity only for error codes -3 and -1, and drops every other code.
 */
package com.ixlerel.dev1070938.app1175764;

final class Audioplayer_1615381188_18ce88414a$16 implements MetadataFetchTask.DataCallback {
    final Audioplayer_1615381188_18ce88414a activity;
    final AudioItem item;

    Audioplayer_1615381188_18ce88414a$16(Audioplayer_1615381188_18ce88414a audioplayer, AudioItem audioItem) {
        this.activity = audioplayer;
        this.item = audioItem;
    }

    @Override
    public final void onMetadata(ShoutcastMetadata shoutcastMetadata) {
        Audioplayer_1615381188_18ce88414a.applyMetadata(this.activity, this.item, shoutcastMetadata);
    }

    @Override
    public final void onError(String message, int code) {
        if (code == -3 || code == -1) {
            this.activity.metadataError = message;
        }
    }
}
