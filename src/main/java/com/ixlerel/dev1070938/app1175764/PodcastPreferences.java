package com.ixlerel.dev1070938.app1175764;

import android.content.Context;

/** The audio screens' player settings. */
public final class PodcastPreferences {

	private PodcastPreferences() {
	}

	/** The way tracks are played; streaming is the only one there is. */
	public static PlayerType getPlayerType(Context context) {
		return PlayerType.STREAM;
	}
}
