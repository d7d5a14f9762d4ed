package com.ixlerel.dev1070938.app1175764;

/**
 * Told by {@link AudioCacheMap} whenever the status of a cache item is set.
 */
public interface StatusListener {
	void onStatusChanged(String url, CacheItem.CacheState status);
}
