package com.ixlerel.dev1070938.app1175764;

import android.content.Intent;
import android.net.Uri;

/** Makes the URIs that the web pages hand to other apps. */
public final class IntentFactory {

	private IntentFactory() {
	}

	/** The link for another app, with its scheme in the normal lower-case form. */
	public static Uri buildUri(Uri uri, int linkType) {
		return uri.normalizeScheme();
	}

	/** A tel: link to the given number. */
	public static Uri buildUri(String phoneNumber, int linkType) {
		return Uri.fromParts("tel", phoneNumber, null);
	}

	/** The address that a browser opens for a link; an intent: link gives its own data. */
	public static Uri toExternalUri(Uri uri) throws Exception {
		if ("intent".equals(uri.getScheme())) {
			Uri data = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME).getData();
			if (data == null) {
				throw new IllegalArgumentException("No data in " + uri);
			}
			return data;
		}
		return uri;
	}
}
