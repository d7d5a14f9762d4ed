package com.ixlerel.dev1070938.app1175764;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * What the audio screen tests share: the host's part (the services bound and their requests run as
 * the system would, the media player's and retriever's data sources), a local HTTP server, and a
 * screen opened from the launcher with its list, menus, controls and track info dialog.
 */
@Config(shadows = AudioHost.TracksResources.class)
class AudioHost {

	static final String P = "com.ixlerel.dev1070938.app1175764.";

	/** Track arrays that the screens and their managers read in place of the bundled ones, when set. */
	static String[][] tracks;

	/** The resources, with the test's tracks, when set, in place of each screen's four track arrays. */
	@Implements(Resources.class)
	public static class TracksResources extends ShadowResources {
		@RealObject private Resources real;

		@Implementation
		protected String[] getStringArray(int id) {
			String name = real.getResourceEntryName(id);
			int kind = Arrays.asList("files", "titles", "descriptions", "types").indexOf(name.substring(name.lastIndexOf('_') + 1));
			return tracks != null && name.contains("_track_") && kind >= 0 ? tracks[kind] : reflector(StringArrays.class, real).getStringArray(id);
		}

		@ForType(Resources.class)
		interface StringArrays {
			@Direct
			String[] getStringArray(int id);
		}
	}

	/** Taps the launcher's entry of that title; returns the intent it starts, or null. */
	static Intent tap(Activity launcher, String title) {
		ListView list = (ListView) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < list.getCount(); i++) {
			if (title.equals(list.getItemAtPosition(i))) {
				list.performItemClick(null, i, i);
			}
		}
		return shadowOf(launcher).getNextStartedActivity();
	}

	static <T extends Service> T bind(Class<T> type, String... actions) {
		Application app = RuntimeEnvironment.getApplication();
		T service = Robolectric.buildService(type).create().get();
		for (String action : actions) {
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action, null, app, type),
					new ComponentName(app, type), service.onBind(null));
		}
		return service;
	}

	final Application app = RuntimeEnvironment.getApplication();
	/** What the local server serves, by path, and the paths it was asked for. */
	final Map<String, String> pages = new HashMap<>();
	final List<String> requests = new ArrayList<>();
	/** The data sources the media player was given, in order. */
	final List<DataSource> played = new ArrayList<>();
	HttpServer server;
	String base;
	AudioService audio;
	AudioCacheService cache;
	ActivityController<? extends Activity> controller;
	Activity screen;
	/** The screen's class as its launcher entry starts it. */
	Class<? extends Activity> type;

	/**
	 * The host's part for the audio screens: a bind reaches the services that Robolectric builds
	 * here, and the media player knows how long each data source plays.
	 */
	void host() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(1500, 0);
		});
		cache = bind(AudioCacheService.class, (String) null);
		audio = bind(AudioService.class, P + "audio.action.START", P + "audio.action.PLAY");
	}

	@Before
	public void setUp() throws Exception {
		tracks = null;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().getPath());
			String page = pages.get(exchange.getRequestURI().getPath());
			exchange.sendResponseHeaders(page == null ? 404 : 200, page == null ? -1 : page.length());
			if (page != null) {
				exchange.getResponseBody().write(page.getBytes("UTF-8"));
			}
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		host();
	}

	@After
	public void tearDown() {
		close();
		audio.onDestroy();
		cache.onDestroy();
		server.stop(0);
	}

	/** Opens the screen of that title from the launcher. */
	void open(String title) throws Exception {
		close();
		Intent intent = tap(Robolectric.buildActivity(MainActivity.class).setup().get(), title);
		type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		controller = Robolectric.buildActivity(type, intent).setup();
		screen = controller.get();
		awaitCacheSync();
		deliver();
	}

	/**
	 * Waits for the pass of the screen's cache sync task, which its cache connection started on a
	 * background thread, so that no test races it.
	 */
	private void awaitCacheSync() throws Exception {
		for (Field field : type.getDeclaredFields()) {
			if (AsyncTask.class.isAssignableFrom(field.getType()) && field.getType().getSimpleName().startsWith("Cache")) {
				field.setAccessible(true);
				AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) field.get(screen);
				if (task != null) {
					task.get(10, TimeUnit.SECONDS);
				}
			}
		}
	}

	/** Leaves the open screen, if any. */
	void close() {
		if (controller != null) {
			controller.pause().stop().destroy();
			controller = null;
		}
	}

	/** Runs the service requests that the screen and the services started, as the system would. */
	void deliver() throws Exception {
		shadowOf(getMainLooper()).idle();
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
			String name = intent.getComponent().getClassName();
			if (name.equals(AudioService.class.getName())) {
				audio.onStartCommand(intent, 0, 1);
			} else if (name.equals(AudioCacheService.class.getName())) {
				// Robolectric lists binds as starts too; the cache is bound without an action.
				if (intent.getAction() != null) {
					cache.onStartCommand(intent, 0, 1);
				}
			} else {
				Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
				handle.setAccessible(true);
				handle.invoke(Robolectric.buildService(Class.forName(name).asSubclass(IntentService.class), intent).create().get(), intent);
			}
			shadowOf(getMainLooper()).idle();
		}
	}

	void await(BooleanSupplier condition) throws Exception {
		for (int i = 0; !condition.getAsBoolean(); i++) {
			assertTrue("timed out", i < 500);
			Thread.sleep(10);
			deliver();
		}
	}

	/** Hands the open screen a playlist of this track as its manager does: saved to its file, then loaded. */
	void hand(String uri, String trackTitle, String trackType) throws Exception {
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(app)
				.setTracks(new String[] {uri}, new String[] {trackTitle}, new String[] {""}, new String[] {trackType});
		expander.id = type.getName();
		String file = type.getSimpleName() + "_playlist.json";
		new Playlist.PlaylistLoader(expander.build()).save(app, file);
		Method load = Class.forName(type.getName() + "_PlaylistManager").getDeclaredMethod("createLoadIntent", Context.class, String.class);
		app.startService((Intent) load.invoke(null, app, file));
		deliver();
	}

	void handLiveStream() throws Exception {
		hand(base + "/live", "Radio", "live_stream");
	}

	private RecyclerView list() {
		RecyclerView list = screen.findViewById(R.id.recycler);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 1600);
		return list;
	}

	/** The titles the list shows. */
	List<String> rows() {
		RecyclerView list = list();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			titles.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.row_title)).getText().toString());
		}
		return titles;
	}

	View row(int position) {
		return list().findViewHolderForAdapterPosition(position).itemView;
	}

	private ContextMenuBuilder contextMenu(int position) {
		ContextMenuBuilder menu = new ContextMenuBuilder(screen);
		row(position).createContextMenu(menu);
		return menu;
	}

	/** The groups of a row's context menu. */
	List<Integer> menu(int position) {
		ContextMenuBuilder menu = contextMenu(position);
		List<Integer> groups = new ArrayList<>();
		for (int i = 0; i < menu.size(); i++) {
			groups.add(menu.getItem(i).getGroupId());
		}
		return groups;
	}

	/** Picks the entry of that group from a row's context menu, leaving what it started unrun. */
	void pick(int position, int group) {
		ContextMenuBuilder menu = contextMenu(position);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getGroupId() == group) {
				screen.onContextItemSelected(item);
				return;
			}
		}
		throw new AssertionError("no entry " + group + " in " + menu(position));
	}

	/** Picks the entry of that group from a row's context menu and runs what it started. */
	void choose(int position, int group) throws Exception {
		pick(position, group);
		deliver();
	}

	void click(int id) throws Exception {
		screen.findViewById(id).performClick();
		deliver();
	}

	void select(int id) throws Exception {
		screen.onOptionsItemSelected(new RoboMenuItem(id));
		deliver();
	}

	String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** A field of the dialog on show, or null when there is none or the field is hidden. */
	String dialogText(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
		return view != null && view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
	}

	/** Waits for the track info dialog to show this title, and reads a field of it. */
	String trackInfo(String shownTitle, int id) throws Exception {
		await(() -> shownTitle.equals(dialogText(R.id.title_text)));
		return dialogText(id);
	}

	/**
	 * Closes the track info dialog with its button. Robolectric prepares a managed dialog only when
	 * it makes it, so it is dropped for the next showing to be prepared as a device would.
	 */
	void closeTrackInfo() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		screen.removeDialog(2);
	}

	/**
	 * Track info of a live stream shows the status its server gives; a server that gives none is
	 * not asked again. noStatusToast: what a screen that then shows no dialog says, else null.
	 */
	void assertStreamStatus(String noStatusToast) throws Exception {
		pages.put("/7.html", "<html><body>5,1,10,100,4,128,Song A</body></html>");
		handLiveStream();
		choose(0, 6);
		String status = trackInfo("Radio\n\nSong A", R.id.shoutcast_text);
		assertTrue(status, status.startsWith("Stream is online\nListeners: 5 (4 unique)\nPeak listeners: 10"));
		assertTrue(status, status.endsWith("Bitrate: 128 kbps"));
		assertNull(dialogText(R.id.artist_text));
		closeTrackInfo();

		pages.put("/7.html", "not a status");
		choose(0, 6);
		if (noStatusToast != null) {
			await(() -> noStatusToast.equals(ShadowToast.getTextOfLatestToast()));
		} else {
			assertNull(trackInfo("Radio", R.id.shoutcast_text));
			closeTrackInfo();
		}
		requests.clear();
		choose(0, 6);
		trackInfo("Radio", R.id.title_text);
		assertTrue(requests.isEmpty());
	}

	/** A live stream is not set as the ringtone: the screen says so and starts nothing. */
	void assertLiveStreamIsNoRingtone() throws Exception {
		handLiveStream();
		choose(0, 1);
		assertEquals("A live stream can't be set as the ringtone.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).peekNextStartedService());
	}

	/**
	 * A remote track downloaded for offline use plays from its copy, stops, and is deleted; download
	 * and play plays the copy once it is there. The row's menu offers what fits each state.
	 */
	void assertOfflineCopy() throws Exception {
		List<Integer> cachedMenu = Arrays.asList(14, 19, 6, 1, 2, 3, 4);
		String url = base + "/remote.ogg";
		pages.put("/remote.ogg", "OggS audio");
		hand(url, "Remote", "remote");
		assertEquals(Arrays.asList(11, 12, 15, 6, 1, 2, 3, 4), menu(0));
		choose(0, 12);
		assertTrue(cache.isCached(url));
		File copy = new File(cache.getFilePath(url));
		assertTrue(copy.exists());
		assertEquals(cachedMenu, menu(0));

		choose(0, 14);
		assertEquals(AudioService.PlaybackState.Playing, audio.getPlaybackState());
		assertFalse(audio.isStreaming());
		assertEquals(DataSource.toDataSource(copy.getPath()), played.get(played.size() - 1));
		choose(0, 17);
		assertEquals(cachedMenu, menu(0));
		choose(0, 19);
		await(() -> !cache.isCached(url));
		assertFalse(copy.exists());

		choose(0, 11);
		assertTrue(cache.isCached(url));
		assertEquals(AudioService.PlaybackState.Playing, audio.getPlaybackState());
		assertEquals(DataSource.toDataSource(copy.getPath()), played.get(played.size() - 1));
	}

	/**
	 * A screen whose one entry is an expandable list shows the list's tracks, refreshes them, and
	 * saves them; a new visit within the day loads the saved list without fetching it, and saves it
	 * again on leaving. With shuffle on, a refresh brings the list shuffled.
	 */
	void assertExpandableList(String title) throws Exception {
		tracks = new String[][] {{base + "/list.m3u"}, {"List"}, {""}, {"expandable"}};
		pages.put("/list.m3u", "#EXTINF:1,First\nfirst.ogg\n");
		open(title);
		assertEquals(Arrays.asList("First"), rows());
		File saved = app.getFileStreamPath(type.getSimpleName() + "_playlist.json");
		assertTrue(saved.exists());

		pages.put("/list.m3u", "#EXTINF:1,First\nfirst.ogg\n#EXTINF:1,Second\nsecond.ogg\n");
		select(R.id.refresh);
		assertEquals(Arrays.asList("First", "Second"), rows());

		close();
		requests.clear();
		saved.delete();
		open(title);
		assertEquals(Arrays.asList("First", "Second"), rows());
		assertTrue(requests.isEmpty());
		assertTrue(saved.exists());

		// With shuffle on, the refreshed list comes back shuffled.
		String list = "";
		List<String> inOrder = new ArrayList<>();
		for (int i = 0; i < 10; i++) {
			list += "#EXTINF:1,Track " + i + "\ntrack" + i + ".ogg\n";
			inOrder.add("Track " + i);
		}
		pages.put("/list.m3u", list);
		select(R.id.shuffle_mode_on);
		select(R.id.refresh);
		List<String> shown = rows();
		assertTrue(shown.containsAll(inOrder));
		assertFalse(inOrder.equals(shown));
	}

	/** The host's part: the retriever reads these tags (title, artist, album, year; null for none) from that asset. */
	void tags(String asset, String... values) throws Exception {
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
		AssetFileDescriptor file = app.getAssets().openFd(asset);
		DataSource source = DataSource.toDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
		int[] keys = {MediaMetadataRetriever.METADATA_KEY_TITLE, MediaMetadataRetriever.METADATA_KEY_ARTIST,
				MediaMetadataRetriever.METADATA_KEY_ALBUM, MediaMetadataRetriever.METADATA_KEY_YEAR};
		for (int i = 0; i < values.length; i++) {
			if (values[i] != null) {
				ShadowMediaMetadataRetriever.addMetadata(source, keys[i], values[i]);
			}
		}
	}

	/** Asserts that the default sound of that type holds as many bytes as that asset. */
	void assertSound(int ringtoneType, String asset) throws Exception {
		InputStream sound = app.getContentResolver().openInputStream(RingtoneManager.getActualDefaultRingtoneUri(app, ringtoneType));
		long size = 0;
		while (sound.read() != -1) {
			size++;
		}
		sound.close();
		assertEquals(app.getAssets().openFd(asset).getLength(), size);
	}
}
