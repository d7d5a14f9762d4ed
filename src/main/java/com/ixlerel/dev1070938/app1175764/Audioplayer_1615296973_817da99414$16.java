/*
 * Passes the outcome of a metadata fetch for one audio item back to the owning
 * Audioplayer_1615296973_817da99414. Data goes to access$3300 along with the item. For errors, the
 * message is kept as errorMessage, but only for type -3 or -1.
 */
package com.ixlerel.dev1070938.app1175764;

final class Audioplayer_1615296973_817da99414$16
    implements
    MetadataFetchTask.DataCallback {
    final Audioplayer_1615296973_817da99414 this$0;
    final AudioItem val$item;

    Audioplayer_1615296973_817da99414$16(
        final Audioplayer_1615296973_817da99414 this$0,
        final AudioItem item) {
        super();
        this.this$0 = this$0;
        this.val$item = item;
    }

    @Override
    public final void onData(final ShoutcastMetadata data) {
        Audioplayer_1615296973_817da99414.access$3300(
            this.this$0, this.val$item, data);
    }

    @Override
    public final void onError(
        final String message, final int type) {
        // Errors of any other type are dropped, leaving errorMessage as it was.
        if (type == -3 || type == -1) {
            this.this$0.errorMessage = message;
        }
    }
}
