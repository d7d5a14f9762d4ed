package com.ixlerel.dev1070938.app1175764;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

/**
 * Streams a url into a file. The body goes to a temp file beside the target, which replaces the
 * target only once the whole body has arrived; an abort or a failure deletes the temp file. Also
 * reads or copies a whole stream for the classes that fetch a body in one piece.
 */
final class UrlDownloader {

	static final String TEMP_SUFFIX = ".tmp";

	interface ProgressCallback {
		/**
		 * Bytes between two onProgress calls.
		 */
		int getProgressStepBytes();

		/**
		 * Called after each step and once at the end. Returning true aborts the download.
		 */
		boolean onProgress(long progressBytes);

		/**
		 * Called before streaming when the server gives the length.
		 */
		void onContentLength(long totalBytes);
	}

	private UrlDownloader() {
	}

	/**
	 * A response other than 2xx, or a Content-Type whose MIME type is in unacceptableMimeTypes,
	 * throws an IOException. An abort returns normally without the file.
	 */
	static void download(String fromUri, File toFile, String acceptHeader, Collection<String> unacceptableMimeTypes,
			ProgressCallback callback) throws IOException {
		File tempFile = new File(toFile.getPath() + TEMP_SUFFIX);
		boolean complete = false;
		HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
		try {
			if (acceptHeader != null) {
				connection.setRequestProperty("Accept", acceptHeader);
			}
			int responseCode = connection.getResponseCode();
			if (responseCode / 100 != 2) {
				throw new IOException(responseCode + " " + connection.getResponseMessage() + ": " + fromUri);
			}
			String contentType = connection.getContentType();
			if (contentType != null && unacceptableMimeTypes != null) {
				String mimeType = contentType.split(";")[0].trim().toLowerCase(Locale.US);
				if (unacceptableMimeTypes.contains(mimeType)) {
					throw new IOException("Unacceptable MIME type " + mimeType + ": " + fromUri);
				}
			}
			if (connection.getContentLength() >= 0) {
				callback.onContentLength(connection.getContentLength());
			}
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tempFile)) {
				byte[] buffer = new byte[8192];
				long progress = 0;
				long nextReport = callback.getProgressStepBytes();
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
					progress += count;
					if (progress >= nextReport) {
						if (callback.onProgress(progress)) {
							return;
						}
						nextReport = progress + callback.getProgressStepBytes();
					}
				}
				if (callback.onProgress(progress)) {
					return;
				}
			}
			if ((toFile.exists() && !toFile.delete()) || !tempFile.renameTo(toFile)) {
				throw new IOException("Unable to write " + toFile);
			}
			complete = true;
		} finally {
			connection.disconnect();
			if (!complete) {
				tempFile.delete();
			}
		}
	}

	/** The rest of the stream; the caller closes it. */
	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		return out.toByteArray();
	}

	/** Writes the rest of the stream to out; the caller closes both. */
	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
	}
}
