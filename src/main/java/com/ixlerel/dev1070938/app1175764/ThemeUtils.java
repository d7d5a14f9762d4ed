package com.ixlerel.dev1070938.app1175764;

import android.content.Context;

/** Reads the look that the app's theme and resources choose. */
public final class ThemeUtils {

	private ThemeUtils() {
	}

	/** Whether lists are laid out as a grid of columns. */
	public static boolean isGridView(Context context) {
		return context.getResources().getBoolean(R.bool.grid_view);
	}

	/** The width, in pixels, that the grid's columns share. */
	public static int getGridWidth(Context context) {
		return context.getResources().getDimensionPixelSize(R.dimen.grid_width);
	}
}
