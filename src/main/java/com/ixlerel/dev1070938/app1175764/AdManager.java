package com.ixlerel.dev1070938.app1175764;

import android.app.Activity;
import android.widget.LinearLayout;

/** Stand-in for the ad service, which is not rebuilt: it loads no ad and leaves the ad layout empty. */
public final class AdManager {

	private AdManager() {
	}

	public static void loadAd(Activity activity, LinearLayout adLayout, AdConfig.AdPlacement placement) {
		adLayout.removeAllViews();
	}

	public static void loadAd(Activity activity, LinearLayout adLayout) {
		adLayout.removeAllViews();
	}

	/** Would restart the ads of a screen that comes back into view. */
	public static void reset() {
	}
}
