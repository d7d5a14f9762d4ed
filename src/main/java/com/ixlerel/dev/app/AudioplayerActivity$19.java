package com.ixlerel.dev.app;

import android.widget.Toast;

/** Runnable class */
final class AudioplayerActivity$19 implements Runnable {
	final AudioplayerActivity this$0;

	/**
	 * AudioplayerActivity$19.
	 * @param activity The enclosing class
	 */
	AudioplayerActivity$19(
			AudioplayerActivity activity) {
		this.this$0 = activity;
	}

	/**
	 * Something went wrong, show an apologize Toast.
	 */
	@Override
	public final void run() {
		// Only dismisses dialog 3 and shows the toast. The track info fields and showingTrackInfo
		// are left untouched.
		this.this$0.removeDialog(3);
		Toast.makeText(
				this.this$0,
				R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
