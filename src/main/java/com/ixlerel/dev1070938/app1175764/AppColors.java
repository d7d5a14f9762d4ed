package com.ixlerel.dev1070938.app1175764;

import android.content.Context;

/** The app's colour theme. */
public final class AppColors {

	private AppColors() {
	}

	/** The theme that the app's manifest gives its screens. */
	public static int getThemeId(Context context) {
		return context.getApplicationInfo().theme;
	}

	/** The app's name, which stands in a text when no track can be named. */
	public static String getAppName(Context context, int themeId) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}
}
