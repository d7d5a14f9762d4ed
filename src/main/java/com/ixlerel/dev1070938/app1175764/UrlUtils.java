package com.ixlerel.dev1070938.app1175764;

import android.net.Uri;

/** Classifies and formats the links that the web pages meet. */
public final class UrlUtils {

	private UrlUtils() {
	}

	/** An andromo: link names a screen of this app, which opens it. */
	public static boolean isAndromoUri(Uri uri) {
		return "andromo".equals(uri.getScheme());
	}

	/** Web and page-asset URLs load in the WebView itself. */
	public static boolean isInternalUrl(Uri uri) {
		String scheme = uri.getScheme();
		return "http".equals(scheme) || "https".equals(scheme) || "file".equals(scheme);
	}

	/** The text that names a link to the user. */
	public static String getDisplayUrl(Uri uri) {
		return Uri.decode(uri.toString());
	}

	/** The number of a tel: link. */
	public static String getPhoneNumber(Uri uri) {
		return uri.getSchemeSpecificPart();
	}

	/** Drops the scheme separator from a link's display text. */
	public static String formatForDisplay(String displayUrl) {
		int separator = displayUrl.indexOf("://");
		return separator < 0 ? displayUrl : displayUrl.substring(separator + 3);
	}
}
