package com.ixlerel.dev1070938.app1175764;

/**
 * The cache record of one url, kept by {@link AudioCacheMap}.
 */
public class CacheItem {

	public enum CacheState {
		NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR, PLAYING, STREAMING, STOPPED, PAUSED
	}

	public CacheState state = CacheState.NONE;
	public boolean downloaded;
	/**
	 * Local path of the cached file, empty until a download is queued.
	 */
	public String fileName = "";
	public int size;

	public static CacheItem createEmpty() {
		return new CacheItem();
	}
}
