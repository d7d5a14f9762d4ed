package com.ixlerel.dev1070938.app1175764;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The tracks of a screen, a cursor on one of them, and the shuffle and repeat modes. A
 * PlaylistExpander builds it, a PlaylistLoader saves it to and reads it from a JSON file.
 */
public class Playlist {

	public enum ShuffleMode {
		SEQUENTIAL, SHUFFLE
	}

	public enum RepeatMode {
		OFF, ONE_TRACK, ALL_TRACKS
	}

	public enum ExpansionMode {
		AUTOMATIC
	}

	/** MANUAL is a user's skip; END_OF_TRACK is the player moving on when a track ends. */
	public enum AdvanceReason {
		MANUAL, END_OF_TRACK
	}

	private final List<AudioItem> items;
	/** -1 when there is none. */
	int currentIndex = -1;

	/** Unique per screen; the managers broadcast it and isSamePlaylist compares it. */
	String id;
	String title;
	/** The assets folder that asset tracks are read from. */
	String folder;
	ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
	RepeatMode repeatMode = RepeatMode.OFF;
	AudioService.PlaybackState playerState = AudioService.PlaybackState.Stopped;

	/** Metadata from a podcast feed. */
	String description, author, artwork, category, link, language, copyright;
	/** Metadata from a playlist file. */
	String creator, info, location, annotation, image;
	/** Carried over by some managers from one expansion to the next; nothing else sets them. */
	String options, settings, metadata, extras, type, flags, style, baseType, currentUrl,
			playbackMode;
	boolean autoPlay, autoAdvance;
	int currentPosition;
	/** The entries this playlist was built from, before any expansion. */
	String[] files, titles, descriptions, trackTypes;

	Playlist(List<AudioItem> items) {
		this.items = items;
	}

	/** Null for an invalid index. */
	public AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	public AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int index) {
		currentIndex = index;
	}

	public boolean isCurrentIndex(int index) {
		return index == currentIndex;
	}

	public boolean isValidIndex(int index) {
		return index >= 0 && index < items.size();
	}

	public int size() {
		return items.size();
	}

	/** The address of the item at index, or null. */
	public String getUri(int index) {
		AudioItem item = getItem(index);
		return item != null ? item.uri : null;
	}

	/** The index of this very item, or -1. */
	public int indexOf(AudioItem item) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i) == item) {
				return i;
			}
		}
		return -1;
	}

	/** The index of the first item with this address, or -1. */
	public int indexOfUri(String uri) {
		for (int i = 0; i < items.size(); i++) {
			if (TextUtils.equals(items.get(i).uri, uri)) {
				return i;
			}
		}
		return -1;
	}

	/** Puts the items in a new random order; the current item stays current. */
	public void shuffle() {
		AudioItem current = getCurrentItem();
		Collections.shuffle(items);
		if (current != null) {
			currentIndex = indexOf(current);
		}
	}

	/**
	 * Moves to the next item. After the last one it goes back to the first only when repeating all
	 * tracks. At the end of a track that repeats on its own, it stays. Returns false when there is
	 * no item to move to; the index is then unchanged.
	 */
	public boolean next(AdvanceReason reason) {
		if (items.isEmpty()) {
			return false;
		}
		if (reason == AdvanceReason.END_OF_TRACK && repeatMode == RepeatMode.ONE_TRACK
				&& isValidIndex(currentIndex)) {
			return true;
		}
		if (currentIndex + 1 < items.size()) {
			currentIndex++;
			return true;
		}
		if (repeatMode == RepeatMode.ALL_TRACKS) {
			currentIndex = 0;
			return true;
		}
		return false;
	}

	/**
	 * Moves to the previous item. Before the first one it goes to the last only when repeating all
	 * tracks; otherwise it stays on the first and returns false.
	 */
	public boolean previous() {
		if (currentIndex > 0) {
			currentIndex--;
			return true;
		}
		if (!items.isEmpty() && repeatMode == RepeatMode.ALL_TRACKS) {
			currentIndex = items.size() - 1;
			return true;
		}
		if (!items.isEmpty()) {
			currentIndex = 0;
		}
		return false;
	}

	/** The same playlist, maybe an earlier copy of it: the ids match. */
	public boolean isSamePlaylist(Playlist other) {
		return other != null && TextUtils.equals(id, other.id);
	}

	/** This very instance. */
	public boolean matches(Object other) {
		return this == other;
	}

	/** The same tracks in the same order. */
	public boolean hasSameOrder(Playlist other) {
		if (other == null || other.size() != size()) {
			return false;
		}
		for (int i = 0; i < items.size(); i++) {
			if (!AudioItem.areSame(items.get(i), other.items.get(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Called before a screen compares its playlist with the service's. There is nothing to prepare:
	 * matches() and isSamePlaylist() read only fields that are set when a playlist is built.
	 */
	public static void prepareComparison() {
	}

	/** Whether any track with a file is an expandable entry, so the manager has to expand it. */
	public static boolean isExpandable(Context context, int typesResId, int filesResId) {
		Resources res = context.getResources();
		String[] types = res.getStringArray(typesResId);
		String[] files = res.getStringArray(filesResId);
		for (int i = 0; i < files.length && i < types.length; i++) {
			if (AudioItem.TrackType.parse(types[i]) == AudioItem.TrackType.EXPANDABLE) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds a playlist from parallel arrays of files, titles, descriptions and track types. A
	 * screen calls build() with its resource arrays; a manager calls expand(), which first replaces
	 * each expandable entry by the tracks of the feed or playlist file at its URL: an RSS feed's
	 * enclosures, the tracks of an XSPF playlist, or the entries of a PLS or M3U file. Metadata of
	 * the fetched documents fills the fields that are still empty.
	 */
	public static class PlaylistExpander {

		/** Becomes the playlist's folder. */
		String key;
		String id;
		String title;
		ExpansionMode expansionMode = ExpansionMode.AUTOMATIC;
		ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
		RepeatMode repeatMode = RepeatMode.OFF;
		String description, author, artwork, category, link, language, copyright;
		String creator, info, location, annotation, image;
		/** Copied by some managers; build() and expand() hand them on as they are. */
		String options, settings, metadata, extras, type, flags, style, baseType, currentUrl,
				playbackMode;
		boolean autoPlay, autoAdvance;
		int currentPosition;
		int currentIndex = -1;
		/** The entries, set by setTracks. */
		String[] files, titles, descriptions, trackTypes;

		private volatile PlaylistLoader.LoaderState state = PlaylistLoader.LoaderState.PENDING;
		/** Apart from state, so that no step of expand() can undo a cancel. */
		private volatile boolean cancelled;
		private volatile HttpURLConnection connection;

		/** A screen's expander; the context comes again with withResources. */
		public PlaylistExpander(Context context) {
		}

		public PlaylistExpander(String id, String title) {
			this.id = id;
			this.title = title;
		}

		public PlaylistExpander withResources(Context context, int filesResId, int titlesResId,
				int descriptionsResId, int typesResId) {
			Resources res = context.getResources();
			return setTracks(res.getStringArray(filesResId), res.getStringArray(titlesResId),
					res.getStringArray(descriptionsResId), res.getStringArray(typesResId));
		}

		public PlaylistExpander setTracks(String[] files, String[] titles, String[] descriptions,
				String[] types) {
			this.files = files;
			this.titles = titles;
			this.descriptions = descriptions;
			this.trackTypes = types;
			return this;
		}

		/** The entries, expandable ones left unexpanded; shuffled in SHUFFLE mode. */
		public Playlist build() {
			List<AudioItem> items = new ArrayList<AudioItem>();
			for (int i = 0; files != null && i < files.length; i++) {
				items.add(entry(i, AudioItem.TrackType.parse(trackTypes[i])));
			}
			return toPlaylist(items);
		}

		/**
		 * Fetches and reads each expandable entry; slow, so it runs on a manager's worker thread.
		 * Returns null when cancelled or when an entry can't be fetched or read.
		 */
		public Playlist expand() {
			if (isCancelled()) {
				return null;
			}
			state = PlaylistLoader.LoaderState.RUNNING;
			List<AudioItem> items = new ArrayList<AudioItem>();
			try {
				for (int i = 0; files != null && i < files.length && !isCancelled(); i++) {
					AudioItem.TrackType kind = AudioItem.TrackType.parse(trackTypes[i]);
					if (kind == AudioItem.TrackType.EXPANDABLE) {
						fetch(files[i], items);
					} else {
						items.add(entry(i, kind));
					}
				}
			} catch (IOException | XmlPullParserException e) {
				e.printStackTrace();
				state = PlaylistLoader.LoaderState.FAILED;
				return null;
			} catch (RuntimeException e) {
				// The JDK's HttpURLConnection is not thread-safe: a disconnect from cancel() can
				// make the fetch under way throw NullPointerException instead of an IOException.
				if (!isCancelled()) {
					throw e;
				}
				state = PlaylistLoader.LoaderState.FAILED;
				return null;
			}
			state = PlaylistLoader.LoaderState.FINISHED;
			return isCancelled() ? null : toPlaylist(items);
		}

		/** Safe to call from any thread: a fetch under way is cut off. */
		public void cancel() {
			cancelled = true;
			HttpURLConnection c = connection;
			if (c != null) {
				c.disconnect();
			}
		}

		public boolean isCancelled() {
			return cancelled;
		}

		public boolean isPending() {
			return state == PlaylistLoader.LoaderState.PENDING;
		}

		public boolean isRunning() {
			return state == PlaylistLoader.LoaderState.RUNNING;
		}

		private AudioItem entry(int i, AudioItem.TrackType type) {
			return new AudioItem(files[i], titles[i], descriptions[i], null, null, null, type);
		}

		private Playlist toPlaylist(List<AudioItem> items) {
			Playlist p = new Playlist(items);
			p.id = id;
			p.title = title;
			p.folder = key;
			p.shuffleMode = shuffleMode;
			p.repeatMode = repeatMode;
			if (p.isValidIndex(currentIndex)) {
				p.currentIndex = currentIndex;
			}
			if (shuffleMode == ShuffleMode.SHUFFLE) {
				p.shuffle();
			}
			p.description = description;
			p.author = author;
			p.artwork = artwork;
			p.category = category;
			p.link = link;
			p.language = language;
			p.copyright = copyright;
			p.creator = creator;
			p.info = info;
			p.location = location;
			p.annotation = annotation;
			p.image = image;
			p.options = options;
			p.settings = settings;
			p.metadata = metadata;
			p.extras = extras;
			p.type = type;
			p.flags = flags;
			p.style = style;
			p.baseType = baseType;
			p.currentUrl = currentUrl;
			p.playbackMode = playbackMode;
			p.autoPlay = autoPlay;
			p.autoAdvance = autoAdvance;
			p.currentPosition = currentPosition;
			p.files = files;
			p.titles = titles;
			p.descriptions = descriptions;
			p.trackTypes = trackTypes;
			return p;
		}

		private void fetch(String url, List<AudioItem> items)
				throws IOException, XmlPullParserException {
			URL base = new URL(url);
			HttpURLConnection c = (HttpURLConnection) base.openConnection();
			connection = c;
			String text;
			try {
				if (isCancelled()) {
					return;
				}
				InputStream in = c.getInputStream();
				try {
					text = new String(UrlDownloader.readAll(in), charsetOf(c.getContentType())).trim();
				} finally {
					in.close();
				}
			} finally {
				connection = null;
				c.disconnect();
			}
			if (text.startsWith("\uFEFF")) {
				text = text.substring(1);
			}
			boolean feed = false;
			if (text.startsWith("<")) {
				feed = readXml(text, base, items);
			} else if (text.regionMatches(true, 0, "[playlist]", 0, 10)) {
				readPls(text, base, items);
			} else {
				readM3u(text, base, items);
			}
			// A playlist file's location is where it came from, unless it names one itself.
			if (!feed) {
				location = or(location, url);
			}
		}

		/** An RSS feed (root rss; returns true) or an XSPF playlist (root playlist). */
		private boolean readXml(String text, URL base, List<AudioItem> items)
				throws IOException, XmlPullParserException {
			XmlPullParser p = Xml.newPullParser();
			// Prefixed names such as itunes:author are matched as they are written.
			p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			p.setInput(new StringReader(text));
			p.nextTag();
			boolean feed = "rss".equals(p.getName());
			if (!feed && !"playlist".equals(p.getName())) {
				throw new IOException("Neither a feed nor a playlist: " + p.getName());
			}
			// names[d] is the open element at depth d, so names[d - 1] is its parent.
			List<String> names = new ArrayList<String>();
			String docTitle = null;
			String uri = null, trackTitle = null, desc = null, artist = null, album = null,
					year = null;
			for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT && !isCancelled();
					e = p.next()) {
				String name = p.getName();
				if (e == XmlPullParser.END_TAG && ("item".equals(name) || "track".equals(name))) {
					if (uri != null) {
						items.add(new AudioItem(new URL(base, uri).toString(), trackTitle, desc,
								artist, feed ? docTitle : album, year, AudioItem.TrackType.REMOTE));
					}
					uri = trackTitle = desc = artist = album = year = null;
				}
				if (e != XmlPullParser.START_TAG) {
					continue;
				}
				int depth = p.getDepth();
				while (names.size() <= depth) {
					names.add(null);
				}
				names.set(depth, name);
				String parent = names.get(depth - 1);
				if ("channel".equals(parent) || ("playlist".equals(parent) && depth == 2)) {
					if ("title".equals(name)) {
						docTitle = p.nextText();
						title = or(title, docTitle);
					} else if ("description".equals(name)) {
						description = or(description, p.nextText());
					} else if ("link".equals(name)) {
						link = or(link, p.nextText());
					} else if ("language".equals(name)) {
						language = or(language, p.nextText());
					} else if ("copyright".equals(name)) {
						copyright = or(copyright, p.nextText());
					} else if ("itunes:author".equals(name)) {
						author = or(author, p.nextText());
					} else if ("itunes:category".equals(name)) {
						category = or(category, p.getAttributeValue(null, "text"));
					} else if ("category".equals(name)) {
						category = or(category, p.nextText());
					} else if ("itunes:image".equals(name)) {
						artwork = or(artwork, p.getAttributeValue(null, "href"));
					} else if ("creator".equals(name)) {
						creator = or(creator, p.nextText());
					} else if ("info".equals(name)) {
						info = or(info, p.nextText());
					} else if ("location".equals(name)) {
						location = or(location, p.nextText());
					} else if ("annotation".equals(name)) {
						annotation = or(annotation, p.nextText());
					} else if ("image".equals(name) && !feed) {
						image = or(image, p.nextText());
					}
				} else if ("image".equals(parent) && "url".equals(name)) {
					artwork = or(artwork, p.nextText());
				} else if ("item".equals(parent) || "track".equals(parent)) {
					if ("enclosure".equals(name)) {
						uri = p.getAttributeValue(null, "url");
					} else if ("location".equals(name)) {
						uri = or(uri, p.nextText().trim());
					} else if ("title".equals(name)) {
						trackTitle = p.nextText();
					} else if ("description".equals(name) || "annotation".equals(name)) {
						desc = p.nextText();
					} else if ("itunes:author".equals(name) || "creator".equals(name)) {
						artist = p.nextText();
					} else if ("album".equals(name)) {
						album = p.nextText();
					} else if ("pubDate".equals(name)) {
						Matcher m = YEAR.matcher(p.nextText());
						year = m.find() ? m.group() : null;
					}
				}
			}
			return feed;
		}

		/** Lines FileN=, TitleN= and LengthN=; a length of -1 marks a live stream. */
		private void readPls(String text, URL base, List<AudioItem> items) throws IOException {
			Map<Integer, String[]> entries = new TreeMap<Integer, String[]>();
			for (String line : text.split("\r?\n")) {
				Matcher m = PLS_LINE.matcher(line.trim());
				if (m.matches()) {
					Integer n = Integer.valueOf(m.group(2));
					String[] entry = entries.get(n);
					if (entry == null) {
						entry = new String[3];
						entries.put(n, entry);
					}
					entry["file".equalsIgnoreCase(m.group(1)) ? 0
							: "title".equalsIgnoreCase(m.group(1)) ? 1 : 2] = m.group(3).trim();
				}
			}
			for (String[] entry : entries.values()) {
				if (entry[0] != null) {
					items.add(new AudioItem(new URL(base, entry[0]).toString(), entry[1], null, null,
							null, null, "-1".equals(entry[2]) ? AudioItem.TrackType.LIVE_STREAM
									: AudioItem.TrackType.REMOTE));
				}
			}
		}

		/** One address a line, each maybe after #EXTINF:seconds,title; -1 seconds is live. */
		private void readM3u(String text, URL base, List<AudioItem> items) throws IOException {
			String trackTitle = null;
			boolean live = false;
			for (String line : text.split("\r?\n")) {
				line = line.trim();
				if (line.startsWith("#EXTINF:")) {
					int comma = line.indexOf(',');
					live = line.substring(8, comma < 0 ? line.length() : comma).trim()
							.startsWith("-");
					trackTitle = comma < 0 ? null : line.substring(comma + 1).trim();
				} else if (line.length() > 0 && !line.startsWith("#")) {
					items.add(new AudioItem(new URL(base, line).toString(), trackTitle, null, null,
							null, null, live ? AudioItem.TrackType.LIVE_STREAM
									: AudioItem.TrackType.REMOTE));
					trackTitle = null;
					live = false;
				}
			}
		}

		private static final Pattern YEAR = Pattern.compile("\\d{4}");
		private static final Pattern PLS_LINE =
				Pattern.compile("(?i)(file|title|length)(\\d+)=(.*)");
		private static final Pattern CHARSET = Pattern.compile("(?i)charset=\"?([^\";]+)");

		private static String or(String value, String fallback) {
			return TextUtils.isEmpty(value) ? fallback : value;
		}

		private static String charsetOf(String contentType) {
			Matcher m = CHARSET.matcher(contentType != null ? contentType : "");
			return m.find() ? m.group(1).trim() : "UTF-8";
		}
	}

	/**
	 * Saves a playlist to a private JSON file and reads one back. open() reads the file and its
	 * save time, read() then turns it into a playlist. Another thread may set state to CANCELLED.
	 */
	public static class PlaylistLoader {

		public enum LoaderState {
			PENDING, RUNNING, FINISHED, FAILED, CANCELLED
		}

		volatile LoaderState state = LoaderState.PENDING;
		/** When the file was saved, in milliseconds. */
		long timestamp;

		private Playlist playlist;
		private JSONObject json;

		public PlaylistLoader() {
		}

		public PlaylistLoader(Playlist playlist) {
			this.playlist = playlist;
		}

		/**
		 * Throws FileNotFoundException when there is no such file. A file that is not a saved
		 * playlist fails without an exception.
		 */
		public void open(Context context, String filename) throws IOException {
			if (isCancelled()) {
				return;
			}
			state = LoaderState.RUNNING;
			InputStream in = context.openFileInput(filename);
			try {
				json = new JSONObject(new String(UrlDownloader.readAll(in), "UTF-8"));
				timestamp = json.getLong("timestamp");
				finish(LoaderState.FINISHED);
			} catch (JSONException e) {
				e.printStackTrace();
				finish(LoaderState.FAILED);
			} finally {
				in.close();
			}
		}

		/** The playlist that open() read. */
		public Playlist read(Context context) throws IOException {
			try {
				JSONArray array = json.getJSONArray("items");
				List<AudioItem> items = new ArrayList<AudioItem>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject o = array.getJSONObject(i);
					String type = opt(o, "type");
					items.add(new AudioItem(opt(o, "uri"), opt(o, "title"), opt(o, "description"),
							opt(o, "artist"), opt(o, "album"), opt(o, "year"),
							type != null ? AudioItem.TrackType.valueOf(type) : null));
				}
				Playlist p = new Playlist(items);
				p.currentIndex = json.optInt("currentIndex", -1);
				p.shuffleMode = ShuffleMode.valueOf(json.getString("shuffleMode"));
				p.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
				p.id = opt(json, "id");
				p.title = opt(json, "title");
				p.folder = opt(json, "folder");
				p.description = opt(json, "description");
				p.author = opt(json, "author");
				p.artwork = opt(json, "artwork");
				p.category = opt(json, "category");
				p.link = opt(json, "link");
				p.language = opt(json, "language");
				p.copyright = opt(json, "copyright");
				p.creator = opt(json, "creator");
				p.info = opt(json, "info");
				p.location = opt(json, "location");
				p.annotation = opt(json, "annotation");
				p.image = opt(json, "image");
				return p;
			} catch (JSONException e) {
				throw new IOException(e);
			}
		}

		/** Writes the playlist given to the constructor, stamped with the time now. */
		public void save(Context context, String filename) throws IOException {
			state = LoaderState.RUNNING;
			Playlist p = playlist;
			try {
				JSONArray array = new JSONArray();
				for (AudioItem item : p.items) {
					array.put(new JSONObject().put("uri", item.uri).put("title", item.title)
							.put("description", item.description).put("artist", item.artist)
							.put("album", item.album).put("year", item.year)
							.put("type", item.type != null ? item.type.name() : null));
				}
				timestamp = System.currentTimeMillis();
				String text = new JSONObject().put("timestamp", timestamp).put("items", array)
						.put("currentIndex", p.currentIndex)
						.put("shuffleMode", p.shuffleMode.name())
						.put("repeatMode", p.repeatMode.name())
						.put("id", p.id).put("title", p.title).put("folder", p.folder)
						.put("description", p.description).put("author", p.author)
						.put("artwork", p.artwork).put("category", p.category).put("link", p.link)
						.put("language", p.language).put("copyright", p.copyright)
						.put("creator", p.creator).put("info", p.info).put("location", p.location)
						.put("annotation", p.annotation).put("image", p.image).toString();
				OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
				try {
					out.write(text.getBytes("UTF-8"));
				} finally {
					out.close();
				}
				finish(LoaderState.FINISHED);
			} catch (JSONException e) {
				finish(LoaderState.FAILED);
				throw new IOException(e);
			} catch (IOException e) {
				finish(LoaderState.FAILED);
				throw e;
			}
		}

		public boolean isPending() {
			return state == LoaderState.PENDING;
		}

		public boolean isRunning() {
			return state == LoaderState.RUNNING;
		}

		public boolean isCancelled() {
			return state == LoaderState.CANCELLED;
		}

		public boolean isFailed() {
			return state == LoaderState.FAILED;
		}

		/** A cancel that came in meanwhile stays. */
		private void finish(LoaderState end) {
			if (state != LoaderState.CANCELLED) {
				state = end;
			}
		}

		private static String opt(JSONObject o, String name) {
			return o.isNull(name) ? null : o.optString(name);
		}
	}
}
