package com.ixlerel.dev1070938.app1175764;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Fetches the status page of the Shoutcast server behind a live stream's URL. */
public class MetadataFetchTask extends TrackInfoTask<String> {

	/** The error codes that mean asking the same URL again is pointless. */
	static final int ERROR_UNREACHABLE = -1, ERROR_NOT_SHOUTCAST = -3;

	public interface DataCallback {

		void onMetadata(ShoutcastMetadata metadata);

		/**
		 * code is the HTTP status of a failed request, ERROR_UNREACHABLE when the server can't be
		 * reached, or ERROR_NOT_SHOUTCAST when its answer isn't a Shoutcast status.
		 */
		void onError(String url, int code);
	}

	private final DataCallback callback;
	private String url;
	private int errorCode;

	public MetadataFetchTask(DataCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Object doInBackground(String... urls) {
		url = urls[0];
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(new URL(url), "/7.html").openConnection();
			// The server shows its status page to browsers only.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				errorCode = connection.getResponseCode();
				return null;
			}
			String body;
			try (InputStream in = connection.getInputStream()) {
				body = new String(UrlDownloader.readAll(in), "UTF-8");
			}
			ShoutcastMetadata metadata = ShoutcastMetadata.parse(body);
			if (metadata == null) {
				errorCode = ERROR_NOT_SHOUTCAST;
			}
			return metadata;
		} catch (IOException e) {
			errorCode = ERROR_UNREACHABLE;
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(Object metadata) {
		if (metadata != null) {
			callback.onMetadata((ShoutcastMetadata) metadata);
		} else {
			callback.onError(url, errorCode);
		}
	}
}
