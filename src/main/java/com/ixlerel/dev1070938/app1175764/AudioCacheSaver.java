package com.ixlerel.dev1070938.app1175764;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves the map that {@link AudioCacheService} registered under the requested filename to the
 * app's private file of that name, then broadcasts SAVED, or ERROR when no map is registered or
 * writing fails.
 */
public class AudioCacheSaver extends IntentService {

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	/**
	 * The notification of the foreground services that save cache files. Its channel is created by
	 * AudioCacheService, which starts them.
	 */
	static Notification buildNotification(Context context) {
		return new NotificationCompat.Builder(context, "audio_cache")
				.setContentTitle(context.getString(R.string.status_saving_cache))
				.setCategory(NotificationCompat.CATEGORY_SERVICE)
				.setSmallIcon(android.R.drawable.stat_sys_download_done)
				.setShowWhen(false)
				.build();
	}

	static void save(Context context, String filename, AudioCacheMap cacheMap) throws IOException {
		// One writer at a time per map, so two services saving it do not interleave the file.
		synchronized (cacheMap) {
			try (OutputStream out = context.openFileOutput(filename, MODE_PRIVATE)) {
				cacheMap.writeTo(out);
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Started with startForegroundService, so it enters the foreground at once.
		startForeground(R.id.audio_cache_notification, buildNotification(this));
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.FILENAME");
		AudioCacheMap cacheMap = AudioCacheService.getCacheMap(filename);
		String result = "ERROR";
		if (cacheMap != null) {
			try {
				save(this, filename, cacheMap);
				result = "SAVED";
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		Intent response = new Intent("com.ixlerel.dev1070938.app1175764.AudioCacheSaver.broadcast." + result);
		response.addCategory(Intent.CATEGORY_DEFAULT);
		response.putExtra("com.ixlerel.dev1070938.app1175764.extra.FILENAME", filename);
		LocalBroadcastManager.getInstance(this).sendBroadcast(response);
	}
}
