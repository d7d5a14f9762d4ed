package com.ixlerel.dev1070938.app1175764;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Locale;

/**
 * One track of a playlist. Parcelable, so a screen can keep one in its saved state.
 */
public class AudioItem implements Parcelable {

	/**
	 * The kind of a track. A screen's <Screen>_track_types array names one per track with these
	 * words: "asset" (a file in the assets, under the playlist folder), "remote" (a file at a
	 * URL), "live_stream" (an endless stream at a URL) and "expandable" (a podcast feed or a
	 * playlist file at a URL; the playlist manager replaces it by the tracks it lists).
	 */
	public enum TrackType {
		ASSET, REMOTE, LIVE_STREAM, EXPANDABLE;

		public boolean isLiveStream() {
			return this == LIVE_STREAM;
		}

		/** Throws IllegalArgumentException for a word that is none of the four. */
		static TrackType parse(String word) {
			return valueOf(word.trim().toUpperCase(Locale.US));
		}
	}

	private static final AudioItem EMPTY = new AudioItem(null, null, null, null, null, null, null);

	public final String uri;
	public final String title;
	public final String description;
	public final String artist;
	public final String album;
	public final String year;
	public final TrackType type;

	AudioItem(String uri, String title, String description, String artist, String album,
			String year, TrackType type) {
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.artist = artist;
		this.album = album;
		this.year = year;
		this.type = type;
	}

	/** The item with no address and no type, which no real track is the same as. */
	public static AudioItem empty() {
		return EMPTY;
	}

	public boolean isAsset() {
		return type == TrackType.ASSET;
	}

	/** What the list and the player show for the track: its title, else its address. */
	String getDisplayTitle() {
		return TextUtils.isEmpty(title) ? uri : title;
	}

	/** An asset track's path in the assets: under the playlist's folder when it has one. */
	String getAssetPath(String folder) {
		return folder != null && folder.length() > 0 ? folder + "/" + uri : uri;
	}

	/** The address is a URL: a remote file, a live stream or an entry not yet expanded. */
	public boolean isRemote() {
		return type != null && type != TrackType.ASSET;
	}

	/** Only a remote file can be downloaded into the cache: not a live stream, which never ends. */
	public boolean isDownloadable() {
		return type == TrackType.REMOTE;
	}

	/** Same address; false for null. */
	public boolean isSameTrack(AudioItem other) {
		return other != null && TextUtils.equals(uri, other.uri);
	}

	/** Null-safe: two nulls are the same, a null and an item are not. */
	public static boolean areSame(AudioItem a, AudioItem b) {
		return a == b || (a != null && a.isSameTrack(b));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uri);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(artist);
		dest.writeString(album);
		dest.writeString(year);
		dest.writeString(type != null ? type.name() : null);
	}

	public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			String uri = in.readString();
			String title = in.readString();
			String description = in.readString();
			String artist = in.readString();
			String album = in.readString();
			String year = in.readString();
			String type = in.readString();
			return new AudioItem(uri, title, description, artist, album, year,
					type != null ? TrackType.valueOf(type) : null);
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
