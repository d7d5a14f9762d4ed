package com.ixlerel.dev1070938.app1175764;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the app's private cache file of the requested filename, one request at a time in arrival
 * order, and registers the map with {@link AudioCacheService} before broadcasting LOADED. A missing
 * file gives FILE_NOT_FOUND and an unreadable one ERROR. MERGE_AND_DELETE is echoed.
 */
public class AudioCacheLoader extends IntentService {

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	static AudioCacheMap load(Context context, String filename) throws IOException {
		try (InputStream in = context.openFileInput(filename)) {
			return AudioCacheMap.readFrom(in, AudioCacheService.getDefaultCacheSize());
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.FILENAME");
		String result;
		try {
			AudioCacheService.registerCacheMap(filename, load(this, filename));
			result = "LOADED";
		} catch (FileNotFoundException e) {
			result = "FILE_NOT_FOUND";
		} catch (IOException | IllegalArgumentException e) {
			e.printStackTrace();
			result = "ERROR";
		}

		Intent response = new Intent("com.ixlerel.dev1070938.app1175764.AudioCacheLoader.broadcast." + result);
		response.addCategory(Intent.CATEGORY_DEFAULT);
		response.putExtra("com.ixlerel.dev1070938.app1175764.extra.FILENAME", filename);
		response.putExtra("com.ixlerel.dev1070938.app1175764.extra.MERGE_AND_DELETE",
				intent.getBooleanExtra("com.ixlerel.dev1070938.app1175764.extra.MERGE_AND_DELETE", false));
		LocalBroadcastManager.getInstance(this).sendBroadcast(response);
	}
}
