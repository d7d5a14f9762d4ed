package com.ixlerel.dev1070938.app1175764;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The audio player service. Only what the playlist managers and Playlist need is here so far:
 * the playback states and the two calls a manager makes from its worker thread. Playback itself
 * is still to come.
 */
public class AudioService extends Service {

	public enum PlaybackState {
		Preparing, Playing, Paused, Stopped
	}

	/** A manager has read this playlist fresh from its file. Nothing is playing yet to adopt it. */
	static void onPlaylistLoaded(Playlist loaded) {
	}

	/** A manager has expanded this playlist, given as it was before the expansion. */
	static void onPlaylistExpanded(Playlist source) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
