/*
 * Reads a remote track's tags off the main thread: doInBackground opens the URL in a
 * MediaMetadataRetriever, readTags builds the TrackInfo or null, and onPostExecute passes that to
 * the callback.
 */
package com.ixlerel.dev1070938.app1175764;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/** Reads the tags of a remote file from its URL. */
public class StreamInfoTask extends TrackInfoTask<String> {

	private final TrackInfoCallback callback;

	public StreamInfoTask(TrackInfoCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Object doInBackground(String... urls) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(urls[0], new HashMap<String, String>());
			return readTags(retriever);
		} catch (RuntimeException e) {
			// A URL the retriever cannot open ends here, and the callback then gets null.
			return null;
		} finally {
			release(retriever);
		}
	}

	@Override
	protected void onPostExecute(Object info) {
		callback.onTrackInfo((TrackInfo) info);
	}
}
