package com.ixlerel.dev1070938.app1175764;

import android.os.Environment;
import android.webkit.URLUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Cache items keyed by url, least recently used first. Beyond its capacity the eldest item is
 * dropped and its downloaded file deleted. The saver, loader and updater services use maps on
 * their worker threads, so every access is synchronized.
 */
public class AudioCacheMap {

	/**
	 * Told when the map has deleted, or failed to delete, the file of an evicted item.
	 */
	public interface FileDeleteListener {
		void onFileDeleted(String fromUrl, String tempFilePath, boolean deleted);
	}

	static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

	FileDeleteListener deleteListener;
	StatusListener statusListener;

	private final int capacity;

	private final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<String, CacheItem>(16, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
			if (size() > capacity) {
				deleteFile(eldest.getKey(), eldest.getValue());
				return true;
			}
			return false;
		}
	};

	public AudioCacheMap(int capacity, FileDeleteListener deleteListener) {
		this.capacity = capacity;
		this.deleteListener = deleteListener;
	}

	private void deleteFile(final String url, CacheItem item) {
		final String path = item.fileName;
		if (item.downloaded && path.length() > 0) {
			new FileDeleteTask(new FileDeleteTask.DeleteResultListener() {
				@Override
				public void onResult(boolean deleted) {
					FileDeleteListener listener = deleteListener;
					if (listener != null) {
						listener.onFileDeleted(url, path, deleted);
					}
				}
			}).execute(path);
		}
	}

	private CacheItem obtain(String url) {
		CacheItem item = items.get(url);
		if (item == null) {
			item = new CacheItem();
			items.put(url, item);
		}
		return item;
	}

	public synchronized boolean isAvailable(String url) {
		return items.containsKey(url);
	}

	/**
	 * True when the map lists the url as downloaded.
	 */
	public synchronized boolean isCached(String url) {
		CacheItem item = items.get(url);
		return item != null && item.downloaded;
	}

	public synchronized String getFilePath(String url) {
		CacheItem item = items.get(url);
		return item != null ? item.fileName : "";
	}

	public synchronized void setFilePath(String url, String path) {
		obtain(url).fileName = path;
	}

	/**
	 * A path in the cache directory, named after the url's hash and its file name.
	 */
	public String generateFilePath(String url) {
		return new File(getCacheDirectory(), Integer.toHexString(url.hashCode()) + "_"
				+ URLUtil.guessFileName(url, null, null)).getPath();
	}

	/**
	 * The file that a download streams into before it replaces the cached file.
	 */
	public String getTempPath(String url) {
		String path = getFilePath(url);
		return path.length() > 0 ? path + UrlDownloader.TEMP_SUFFIX : "";
	}

	public String getCacheDirectory() {
		return new File(Environment.getExternalStorageDirectory(),
				"Android/data/com.ixlerel.dev1070938.app1175764/cache/audio").getPath();
	}

	/**
	 * Returns the stored item, or an empty one that is not stored.
	 */
	public synchronized CacheItem getItem(String url) {
		CacheItem item = items.get(url);
		return item != null ? item : CacheItem.createEmpty();
	}

	public CacheItem.CacheState getStatus(String url) {
		return getItem(url).state;
	}

	public void setItemStatus(String url, CacheItem.CacheState status) {
		synchronized (this) {
			obtain(url).state = status;
		}
		// Called outside the lock, since the listener may call back into the map.
		StatusListener listener = statusListener;
		if (listener != null) {
			listener.onStatusChanged(url, status);
		}
	}

	public synchronized void setItemDownloaded(String url, boolean downloaded) {
		obtain(url).downloaded = downloaded;
	}

	public synchronized void setItemSize(String url, int size) {
		obtain(url).size = size;
	}

	public void updateItem(String url, int size, CacheItem.CacheState status) {
		setItemSize(url, size);
		setItemStatus(url, status);
	}

	/**
	 * Copies the items of another map into this one, replacing items of the same url.
	 */
	public void mergeFrom(AudioCacheMap other) {
		Map<String, CacheItem> copies = new LinkedHashMap<>();
		synchronized (other) {
			for (Map.Entry<String, CacheItem> entry : other.items.entrySet()) {
				CacheItem from = entry.getValue();
				CacheItem copy = new CacheItem();
				copy.state = from.state;
				copy.downloaded = from.downloaded;
				copy.fileName = from.fileName;
				copy.size = from.size;
				copies.put(entry.getKey(), copy);
			}
		}
		synchronized (this) {
			items.putAll(copies);
		}
	}

	synchronized void writeTo(OutputStream out) throws IOException {
		DataOutputStream data = new DataOutputStream(new BufferedOutputStream(out));
		data.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			data.writeUTF(entry.getKey());
			data.writeUTF(item.state.name());
			data.writeBoolean(item.downloaded);
			data.writeUTF(item.fileName);
			data.writeInt(item.size);
		}
		data.flush();
	}

	/**
	 * Reads what writeTo wrote. An unknown state name throws IllegalArgumentException.
	 */
	static AudioCacheMap readFrom(InputStream in, int capacity) throws IOException {
		DataInputStream data = new DataInputStream(new BufferedInputStream(in));
		AudioCacheMap cacheMap = new AudioCacheMap(capacity, null);
		for (int count = data.readInt(); count > 0; count--) {
			String url = data.readUTF();
			CacheItem item = new CacheItem();
			item.state = CacheItem.CacheState.valueOf(data.readUTF());
			item.downloaded = data.readBoolean();
			item.fileName = data.readUTF();
			item.size = data.readInt();
			cacheMap.items.put(url, item);
		}
		return cacheMap;
	}
}
