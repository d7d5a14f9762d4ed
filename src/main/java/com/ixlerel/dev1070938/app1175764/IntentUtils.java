package com.ixlerel.dev1070938.app1175764;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Starts the activities that the web pages' links lead to. */
public final class IntentUtils {

	static final String EXTRA_NAVIGATION_PAGE = "com.ixlerel.dev1070938.app1175764.NAVIGATION_PAGE";

	private IntentUtils() {
	}

	/**
	 * Opens the screen that an andromo://Screen_class/page link names, handing it the page path
	 * (if any) as its NAVIGATION_PAGE. Returns false when no such screen can be opened.
	 */
	public static boolean openUri(Activity activity, Uri uri) {
		Intent intent = new Intent().setClassName(activity, activity.getPackageName() + "." + uri.getHost());
		String page = uri.getEncodedPath();
		if (page != null && !page.equals("")) {
			intent.putExtra(EXTRA_NAVIGATION_PAGE, page);
		}
		if (intent.resolveActivityInfo(activity.getPackageManager(), 0) == null) {
			return false;
		}
		activity.startActivity(intent);
		return true;
	}

	/** Opens a URL in the app that views it, usually the browser. */
	public static void openUrl(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** The intent that writes a message to the recipient of an sms/smsto link. */
	public static Intent buildIntent(Uri uri, String scheme) {
		return new Intent(Intent.ACTION_SENDTO, Uri.fromParts(scheme, uri.getSchemeSpecificPart(), null));
	}
}
