package com.ixlerel.dev1070938.app1175764;

import android.util.Log;

/** Stand-in for the analytics service, which is not rebuilt: an event is only written to Logcat. */
public final class Analytics {

	private Analytics() {
	}

	public static void logEvent(String category, String action, String label) {
		Log.i("Analytics", category + "/" + action + "/" + label);
	}
}
