package com.ixlerel.dev1070938.app1175764;

/** Receives, on the main thread, the tags that AssetInfoTask or StreamInfoTask read. */
public interface TrackInfoCallback {

	/** info is null when nothing could be read. */
	void onTrackInfo(TrackInfo info);
}
