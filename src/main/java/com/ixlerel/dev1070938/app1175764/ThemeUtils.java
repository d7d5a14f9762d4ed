package com.ixlerel.dev1070938.app1175764;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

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

	/** The resource that a theme attribute names, or 0 when the theme doesn't set it. */
	public static int resolveResourceId(Context context, int attr) {
		TypedValue value = new TypedValue();
		return context.getTheme().resolveAttribute(attr, value, true) ? value.resourceId : 0;
	}

	/** The primary colour that the screen has under the given theme. */
	public static int getThemeColor(Context context, int themeResId) {
		return resolveColor(new ContextThemeWrapper(context, themeResId), R.attr.colorPrimary);
	}

	/** Black or white, whichever reads better on the given colour. */
	public static int getContrastColor(int color) {
		double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
		return luminance > 150 ? Color.BLACK : Color.WHITE;
	}

	/** The colour of a control that is off: half way from the active colour to the background. */
	public static int getInactiveColor(int background, int activeColor) {
		return Color.rgb(
				(Color.red(background) + Color.red(activeColor)) / 2,
				(Color.green(background) + Color.green(activeColor)) / 2,
				(Color.blue(background) + Color.blue(activeColor)) / 2);
	}

	/** The colour that a theme attribute gives. */
	public static int resolveColor(Context context, int attr) {
		TypedValue value = new TypedValue();
		context.getTheme().resolveAttribute(attr, value, true);
		return value.data;
	}
}
