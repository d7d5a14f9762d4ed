/*
 * Closes dialog 3 on the activity and shows a long toast saying the track info could not be got.
 */
package com.ixlerel.dev1070938.app1175764;

import android.widget.Toast;

final class NoTrackRunnable
        implements Runnable {
    final Audioplayer_1615239425_14e31a693a activity;

    NoTrackRunnable(Audioplayer_1615239425_14e31a693a activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        // Duration 1 equals Toast.LENGTH_LONG.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
