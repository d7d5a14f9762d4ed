/*
 * Runnable bound to an AudioPlayerActivity that removes dialog 3 and shows a long toast with the
 * unable_to_get_track_info text.
 */
package com.ixlerel.dev1070938.app1175764;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {

    final AudioPlayerActivity owner;

    TrackInfoErrorRunnable(final AudioPlayerActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
