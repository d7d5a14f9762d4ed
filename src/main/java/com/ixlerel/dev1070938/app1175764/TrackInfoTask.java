package com.ixlerel.dev1070938.app1175764;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * A look-up of what a track holds, run off the main thread. Its callback hears the result on the
 * main thread, and a cancelled task calls back no more.
 */
public abstract class TrackInfoTask<P> extends AsyncTask<P, Void, Object> {

	/** The tags of the retriever's data source, or null when it gives none. */
	static TrackInfo readTags(MediaMetadataRetriever retriever) {
		TrackInfo info = new TrackInfo(
				tag(retriever, MediaMetadataRetriever.METADATA_KEY_TITLE),
				tag(retriever, MediaMetadataRetriever.METADATA_KEY_ARTIST),
				tag(retriever, MediaMetadataRetriever.METADATA_KEY_ALBUM),
				tag(retriever, MediaMetadataRetriever.METADATA_KEY_YEAR),
				tag(retriever, MediaMetadataRetriever.METADATA_KEY_GENRE));
		return (info.title + info.artist + info.album + info.year + info.genre).isEmpty() ? null : info;
	}

	static void release(MediaMetadataRetriever retriever) {
		try {
			retriever.release();
		} catch (IOException e) {
			// Nothing is left to free.
		}
	}

	private static String tag(MediaMetadataRetriever retriever, int key) {
		String value = retriever.extractMetadata(key);
		return value != null ? value : "";
	}
}
