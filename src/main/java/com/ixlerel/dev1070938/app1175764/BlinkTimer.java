package com.ixlerel.dev1070938.app1175764;

import android.os.Handler;
import android.os.Looper;

/** Runs a tick on the main thread twice a second, from start() until stop(). */
public class BlinkTimer {

	private static final long INTERVAL_MILLIS = 500;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable tick;
	private final Runnable loop = new Runnable() {
		@Override
		public void run() {
			tick.run();
			handler.postDelayed(this, INTERVAL_MILLIS);
		}
	};

	public BlinkTimer(Runnable tick) {
		this.tick = tick;
	}

	public void start() {
		handler.removeCallbacks(loop);
		handler.postDelayed(loop, INTERVAL_MILLIS);
	}

	public void stop() {
		handler.removeCallbacks(loop);
	}
}
