package com.ixlerel.dev.app;

/** Callback class */
final class AudioplayerActivity$17 implements MetadataCallback {
	final AudioplayerActivity this$0;
	final AudioItem audioItem;

	/**
	 * AudioplayerActivity$17.
	 * @param activity The enclosing class
	 * @param audioItem The audio item
	 */
	AudioplayerActivity$17(AudioplayerActivity activity, AudioItem audioItem) {
		this.this$0 = activity;
		this.audioItem = audioItem;
	}

	/**
	 * Metadata was loaded, set trackInfo data.
	 * @param metadata the loaded metadata, may be null
	 */
	@Override
	public final void onMetadataLoaded(TrackInfo metadata) {
		// Dialog 3 is removed before dialog 2 is shown at the end.
		this.this$0.removeDialog(3);
		AudioplayerActivity.resetTrackInfo(this.this$0);
		this.this$0.trackInfoTitle = this.audioItem.title;
		/* are there any metadata? */
		if (metadata != null){
			this.this$0.trackInfoArtist = metadata.artist;
			this.this$0.trackInfoAlbum = metadata.album;
			this.this$0.trackInfoYear = metadata.year;
		} else {
			// Null metadata gives empty strings, not null, so these fields are shown blank.
			this.this$0.trackInfoArtist = "";
			this.this$0.trackInfoAlbum = "";
			this.this$0.trackInfoYear = "";
		}
		// Always blank on this path, whatever the metadata holds.
		this.this$0.trackInfoShoutcast = "";
		this.this$0.trackInfoDescription = this.audioItem.description;

		// Every field is assigned before this update. After it, the dialog is prepared and then
		// shown.
		AudioplayerActivity.updateTrackInfoFields(this.this$0);
		this.this$0.showingTrackInfo = true;
		AudioplayerActivity.prepareTrackInfoDialog(this.this$0);
		this.this$0.showDialog(2);
	}
}
