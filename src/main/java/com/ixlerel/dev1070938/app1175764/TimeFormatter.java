package com.ixlerel.dev1070938.app1175764;

import java.util.Locale;

/** Formats a playback time as a clock. */
public final class TimeFormatter {

	private TimeFormatter() {
	}

	/** Milliseconds as minutes and seconds, "m:ss"; an unknown (negative) time is "0:00". */
	public static String format(int millis) {
		int seconds = Math.max(millis, 0) / 1000;
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}
}
