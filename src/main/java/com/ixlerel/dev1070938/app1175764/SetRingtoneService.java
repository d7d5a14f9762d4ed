package com.ixlerel.dev1070938.app1175764;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Makes a track the default ringtone, notification sound or alarm sound: copies it, from the
 * assets or from its URL, into the shared folder of that kind of sound on external storage,
 * registers the copy with the media store and sets it as the default. Answers RINGTONE_SET, or
 * ERROR when any step fails.
 */
public class SetRingtoneService extends IntentService {

	private static final String P = "com.ixlerel.dev1070938.app1175764.SetRingtoneService.";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = intent.getParcelableExtra(P + "AUDIO_ITEM");
		String folder = intent.getStringExtra(P + "AUDIO_FOLDER");
		int type = intent.getIntExtra(P + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
		String result = P + "ERROR";
		try {
			InputStream in = !item.isAsset() ? new URL(item.uri).openStream()
					: getAssets().open(item.getAssetPath(folder));
			try {
				Uri uri = store(in, item, type);
				if (uri != null) {
					RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
					result = P + "RINGTONE_SET";
				}
			} finally {
				in.close();
			}
		} catch (IOException | RuntimeException e) {
			// Reported as ERROR.
		}
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(result).addCategory(Intent.CATEGORY_DEFAULT));
	}

	/** Copies the track into the shared folder of its kind of sound, registered with the media store. */
	private Uri store(InputStream in, AudioItem item, int type) throws IOException {
		String directory = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
				: type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
		String name = Uri.parse(item.uri).getLastPathSegment();
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.TITLE, item.title);
		values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			// From Android 10 on, the media store makes the file and the app writes into it.
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
			Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			if (uri != null) {
				try (OutputStream out = getContentResolver().openOutputStream(uri)) {
					UrlDownloader.copy(in, out);
				}
			}
			return uri;
		}
		File file = new File(Environment.getExternalStoragePublicDirectory(directory), name);
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			UrlDownloader.copy(in, out);
		}
		values.put(MediaStore.MediaColumns.DATA, file.getPath());
		return getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getPath()), values);
	}
}
