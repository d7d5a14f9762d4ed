package com.ixlerel.dev1070938.app1175764;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Handles SET_DOWNLOADED: records a finished download in a cache file other than the current one.
 * The map registered under that filename, else the one read from its file (empty if there is
 * none), gets the key as downloaded at the path and is saved to the file. SAVED or ERROR carries
 * the request's extras, so the key, path and autoplay settings go back to
 * {@link AudioCacheService}, which fires autoplay.
 */
public class AudioCacheUpdater extends IntentService {

	public AudioCacheUpdater() {
		super("AudioCacheUpdater");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Started with startForegroundService, so it enters the foreground at once.
		startForeground(R.id.audio_cache_notification, AudioCacheSaver.buildNotification(this));
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.AUDIO_CACHE_FILENAME");
		String key = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.KEY");
		String result = "ERROR";
		try {
			AudioCacheMap cacheMap = AudioCacheService.getCacheMap(filename);
			if (cacheMap == null) {
				try {
					cacheMap = AudioCacheLoader.load(this, filename);
				} catch (FileNotFoundException e) {
					cacheMap = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
				}
			}

			cacheMap.setFilePath(key, intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.PATH"));
			cacheMap.setItemDownloaded(key, true);
			cacheMap.setItemStatus(key, CacheItem.CacheState.DOWNLOADED);
			AudioCacheSaver.save(this, filename, cacheMap);
			result = "SAVED";
		} catch (IOException | IllegalArgumentException e) {
			e.printStackTrace();
		}

		Intent response = new Intent("com.ixlerel.dev1070938.app1175764.AudioCacheUpdater.broadcast." + result);
		response.addCategory(Intent.CATEGORY_DEFAULT);
		response.putExtras(intent.getExtras());
		LocalBroadcastManager.getInstance(this).sendBroadcast(response);
	}
}
