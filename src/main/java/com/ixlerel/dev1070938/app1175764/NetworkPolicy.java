package com.ixlerel.dev1070938.app1175764;

import android.os.Environment;

/**
 * Decides whether the cache may write and delete its files. They live on external storage (see
 * {@link AudioCacheMap#getCacheDirectory()}), so that storage must be mounted.
 */
public final class NetworkPolicy {

	private NetworkPolicy() {
	}

	public static boolean isAllowed() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
