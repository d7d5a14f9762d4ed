package com.ixlerel.dev.app;

/** Runnable class */
final class AudioplayerActivity$18 implements Runnable {
	final AudioplayerActivity this$0;
	final AudioItem audioItem;

	/**
	 * AudioplayerActivity$18 class.
	 * @param activity The enclosing class
	 * @param audioItem The audio item
	 */
	AudioplayerActivity$18(
			AudioplayerActivity activity,
			AudioItem audioItem) {
		this.this$0 = activity;
		this.audioItem = audioItem;
	}

	/**
	 * No metadata available, use what we've got.
	 */
	@Override
	public final void run() {
		/* remove dialog 3 */
		this.this$0.removeDialog(3);
		AudioplayerActivity.resetTrackInfo(this.this$0);
		/* prepare dialog and set only the available track-data */
		AudioplayerActivity.prepareTrackInfoDialog(this.this$0);
		this.this$0.trackInfoTitle = this.audioItem.title;
		// Without metadata only the title and the description come from the item. Everything else
		// is blank.
		this.this$0.trackInfoArtist = "";
		this.this$0.trackInfoAlbum = "";
		this.this$0.trackInfoYear = "";
		this.this$0.trackInfoShoutcast = "";
		this.this$0.trackInfoDescription = this.audioItem.description;

		AudioplayerActivity.updateTrackInfoFields(this.this$0);
		this.this$0.showingTrackInfo = true;
		this.this$0.showDialog(2);
	}
}
