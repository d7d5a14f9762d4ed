package com.ixlerel.dev1070938.app1175764;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast (duration 1, Toast.LENGTH_LONG) with the
 * unable_to_get_track_info message.
 */
final class Audioplayer_1615299029_a91b4fdd5f$19
        implements Runnable {
    final Audioplayer_1615299029_a91b4fdd5f host;

    Audioplayer_1615299029_a91b4fdd5f$19(Audioplayer_1615299029_a91b4fdd5f host) {
        this.host = host;
    }

    @Override
    public final void run() {
        this.host.removeDialog(3);
        Toast.makeText(this.host, R.string.unable_to_get_track_info, 1).show();
    }
}
