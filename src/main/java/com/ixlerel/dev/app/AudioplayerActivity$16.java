package com.ixlerel.dev.app;

/** Callback class */
final class AudioplayerActivity$16 implements TrackInfoLoader.AudioItemLoadCallback {
	final AudioplayerActivity this$0;
	final AudioItem audioItem;

	/**
	 * AudioplayerActivity$16.
	 * @param activity The enclosing class
	 * @param audioItem The audio item
	 */
	AudioplayerActivity$16(AudioplayerActivity activity, AudioItem audioItem) {
		this.this$0 = activity;
		this.audioItem = audioItem;
	}

	/**
	 * Track info was loaded, set the track info UI.
	 * @param trackInfo the loaded track info
	 */
	@Override
	public final void onTrackInfoLoaded(final TrackDetails trackInfo) {
		// Passes on the item captured at construction together with the loaded details.
		AudioplayerActivity.showTrackInfo(this.this$0, this.audioItem, trackInfo);
	}

	/**
	 * Loading the track info failed.
	 * @param html HTML
	 * @param errorCode error code
	 */
	@Override
	public final void onError(String html, int errorCode) {
		/* keep the returned text for the error codes -3 and -1 */
		if(errorCode == -3 || errorCode == -1){
			// Only codes -3 and -1 store the text. Any other code leaves the previous lastHtml
			// unchanged.
			this.this$0.lastHtml = html;
		}
	}
}
