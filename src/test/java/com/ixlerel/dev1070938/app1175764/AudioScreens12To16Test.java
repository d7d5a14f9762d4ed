package com.ixlerel.dev1070938.app1175764;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The audio screens Audio 12 to Audio 16, each opened from the launcher and doing the jobs of the
 * first audio screen through its own code, track-info helpers included. The host's part (binding,
 * the data sources of the media player and the retriever) is set up here.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AudioScreens12To16Test {

	static final String P = "com.ixlerel.dev1070938.app1175764.";

	/** Track arrays that a screen and its manager read in place of the bundled ones. */
	static String[][] tracks;

	static Resources withTracks(Resources real) {
		return new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
			@Override
			public String[] getStringArray(int id) {
				String name = getResourceEntryName(id);
				int kind = Arrays.asList("files", "titles", "descriptions", "types").indexOf(name.substring(name.lastIndexOf('_') + 1));
				return name.contains("_track_") && kind >= 0 ? tracks[kind] : super.getStringArray(id);
			}
		};
	}

	public static class Tracks12 extends Audioplayer_1615380961_4197349539 {
		@Override public Resources getResources() { return withTracks(super.getResources()); }
	}

	public static class Tracks13 extends Audioplayer_1615380969_a9f7362d40 {
		@Override public Resources getResources() { return withTracks(super.getResources()); }
	}

	public static class Tracks14 extends Audioplayer_1615381042_ddeba1d585 {
		@Override public Resources getResources() { return withTracks(super.getResources()); }
	}

	public static class Tracks15 extends Audioplayer_1615381177_353ac88b9f {
		@Override public Resources getResources() { return withTracks(super.getResources()); }
	}

	public static class Tracks16 extends Audioplayer_1615381278_c416b8312e {
		@Override public Resources getResources() { return withTracks(super.getResources()); }
	}

	public static class Manager12 extends Audioplayer_1615380961_4197349539_PlaylistManager {
		@Override public Resources getResources() { return withTracks(super.getResources()); }
	}

	public static class Manager13 extends Audioplayer_1615380969_a9f7362d40_PlaylistManager {
		@Override public Resources getResources() { return withTracks(super.getResources()); }
	}

	public static class Manager14 extends Audioplayer_1615381042_ddeba1d585_PlaylistManager {
		@Override public Resources getResources() { return withTracks(super.getResources()); }
	}

	public static class Manager15 extends Audioplayer_1615381177_353ac88b9f_PlaylistManager {
		@Override public Resources getResources() { return withTracks(super.getResources()); }
	}

	public static class Manager16 extends Audioplayer_1615381278_c416b8312e_PlaylistManager {
		@Override public Resources getResources() { return withTracks(super.getResources()); }
	}

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> screens() {
		return Arrays.asList(new Object[][] {
				{"Audio 12", Tracks12.class, Manager12.class, "playlist_25"},
				{"Audio 13", Tracks13.class, Manager13.class, "playlist_26"},
				{"Audio 14", Tracks14.class, Manager14.class, "playlist_29"},
				{"Audio 15", Tracks15.class, Manager15.class, "playlist_32"},
				{"Audio 16", Tracks16.class, Manager16.class, "playlist_37"}});
	}

	private final String title;
	/** The screen as its launcher entry opens it, and the same screen reading the test's tracks. */
	private final Class<? extends Activity> type, tracksType;
	private final Class<? extends IntentService> managerType;
	private final String folder;
	private final Application app = RuntimeEnvironment.getApplication();
	private final Map<String, String> pages = new HashMap<>();
	private final List<String> requests = new ArrayList<>();
	private final List<DataSource> played = new ArrayList<>();
	private HttpServer server;
	private String base;
	private AudioService audio;
	private AudioCacheService cache;
	private ActivityController<? extends Activity> controller;
	private Activity screen;

	public AudioScreens12To16Test(String title, Class<? extends Activity> tracksType, Class<? extends IntentService> managerType, String folder) {
		this.title = title;
		this.tracksType = tracksType;
		this.type = tracksType.getSuperclass().asSubclass(Activity.class);
		this.managerType = managerType;
		this.folder = type.getSimpleName() + "/" + folder;
	}

	@Before
	public void setUp() throws Exception {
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
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(1500, 0);
		});
		cache = AppStart.bind(AudioCacheService.class, (String) null);
		audio = AppStart.bind(AudioService.class, P + "audio.action.START", P + "audio.action.PLAY");
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		audio.onDestroy();
		cache.onDestroy();
		server.stop(0);
	}

	/** Opens the screen from the launcher, as the given class. */
	private void open(Class<? extends Activity> as) throws Exception {
		Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		controller = Robolectric.buildActivity(as, AppStart.tap(launcher, title)).setup();
		screen = controller.get();
		deliver();
	}

	/** Runs the service requests that the screen and the services started, as the system would. */
	private void deliver() throws Exception {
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
				Class<?> service = name.equals(managerType.getSuperclass().getName()) ? managerType : Class.forName(name);
				Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
				handle.setAccessible(true);
				handle.invoke(Robolectric.buildService(service.asSubclass(IntentService.class), intent).create().get(), intent);
			}
			shadowOf(getMainLooper()).idle();
		}
	}

	private void await(BooleanSupplier condition) throws Exception {
		for (int i = 0; !condition.getAsBoolean(); i++) {
			assertTrue("timed out", i < 500);
			Thread.sleep(10);
			deliver();
		}
	}

	/** Hands the screen a playlist of one track as its manager does: saved to the manager's file, then loaded. */
	private void hand(String file, String trackTitle, String trackType) throws Exception {
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(app)
				.setTracks(new String[] {file}, new String[] {trackTitle}, new String[] {""}, new String[] {trackType});
		expander.id = type.getName();
		String json = type.getSimpleName() + "_playlist.json";
		new Playlist.PlaylistLoader(expander.build()).save(app, json);
		app.startService(new Intent(P + type.getSimpleName() + ".PlaylistManager.action.LOAD", null, app, managerType.getSuperclass())
				.putExtra(P + "PlaylistManager.extra.FILENAME", json).putExtra(P + "PlaylistManager.extra.MAX_AGE_MILLISECS", 0L));
		deliver();
	}

	private RecyclerView list() {
		RecyclerView list = screen.findViewById(R.id.recycler);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list;
	}

	private List<String> rows() {
		RecyclerView list = list();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			titles.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.row_title)).getText().toString());
		}
		return titles;
	}

	private View row(int position) {
		return list().findViewHolderForAdapterPosition(position).itemView;
	}

	/** Picks the entry of that group from a row's context menu. */
	private void choose(int position, int group) throws Exception {
		ContextMenuBuilder menu = new ContextMenuBuilder(screen);
		row(position).createContextMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getGroupId() == group) {
				screen.onContextItemSelected(item);
				deliver();
				return;
			}
		}
		throw new AssertionError("no entry " + group);
	}

	private void click(int id) throws Exception {
		screen.findViewById(id).performClick();
		deliver();
	}

	private void select(int id) throws Exception {
		screen.onOptionsItemSelected(new RoboMenuItem(id));
		deliver();
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Closes the track info dialog with its button; the next showing is made and prepared anew. */
	private void closeTrackInfo() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		screen.removeDialog(2);
	}

	private String dialogText(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
		return view != null && view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
	}

	private boolean is(Class<? extends Activity> screenType) {
		return type == screenType;
	}

	@Test
	public void listsItsTracksAndPlaysPausesStepsAndStops() throws Exception {
		open(type);
		assertEquals(Arrays.asList("Low Tone", "High Tone"), rows());
		row(0).performClick();
		deliver();
		assertEquals(AudioService.PlaybackState.Playing, audio.getPlaybackState());
		assertEquals("Low Tone", text(R.id.track_title));
		click(R.id.pause);
		assertEquals(AudioService.PlaybackState.Paused, audio.getPlaybackState());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		click(R.id.play);
		assertEquals(AudioService.PlaybackState.Playing, audio.getPlaybackState());
		click(R.id.next);
		assertEquals("High Tone", text(R.id.track_title));
		click(R.id.prev);
		assertEquals("Low Tone", audio.getNowPlayingText());
		select(R.id.stop);
		assertEquals(AudioService.PlaybackState.Stopped, audio.getPlaybackState());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
	}

	@Test
	public void shuffleAndRepeatReachTheService() throws Exception {
		open(type);
		select(R.id.shuffle_mode_on);
		assertEquals(Playlist.ShuffleMode.SHUFFLE, audio.getShuffleMode());
		click(R.id.indicator_repeat);
		assertEquals("Repeating the current track", ShadowToast.getTextOfLatestToast());
		assertEquals(Playlist.RepeatMode.ONE_TRACK, audio.getRepeatMode());
		click(R.id.indicator_shuffle);
		assertEquals("Shuffle is off", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void trackInfoShowsTheTagsAndAStreamsStatusAndAsksNoStreamTwiceThatGaveNone() throws Exception {
		// The host's part: the retriever reads the tags that the file holds.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
		AssetFileDescriptor file = app.getAssets().openFd(folder + "/low_tone.ogg");
		DataSource source = DataSource.toDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Low Tone");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Test Signal");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2021");
		open(type);
		choose(0, 6);
		await(() -> "Low Tone".equals(dialogText(R.id.title_text)));
		// The progress dialog is gone, as Robolectric tells: its removeDialog only forgets it.
		assertNull(shadowOf(screen).getDialogById(3));
		assertEquals("Test Signal", dialogText(R.id.artist_text));
		assertEquals("2021", dialogText(R.id.year_text));
		assertEquals("A low test tone", dialogText(R.id.description_text));
		closeTrackInfo();

		pages.put("/7.html", "<html><body>5,1,10,100,4,128,Song A</body></html>");
		hand(base + "/live", "Radio", "live_stream");
		choose(0, 6);
		await(() -> "Radio\n\nSong A".equals(dialogText(R.id.title_text)));
		assertTrue(dialogText(R.id.shoutcast_text).startsWith("Stream is online\nListeners: 5 (4 unique)"));
		closeTrackInfo();

		// A server that gives no status: the progress dialog goes, and the stream is not asked again.
		pages.put("/7.html", "not a status");
		choose(0, 6);
		if (is(Audioplayer_1615381177_353ac88b9f.class)) {
			await(() -> "Could not retrieve metadata".equals(ShadowToast.getTextOfLatestToast()));
		} else {
			await(() -> "Radio".equals(dialogText(R.id.title_text)));
			assertNull(dialogText(R.id.shoutcast_text));
			closeTrackInfo();
		}
		requests.clear();
		choose(0, 6);
		await(() -> "Radio".equals(dialogText(R.id.title_text)));
		assertTrue(requests.isEmpty());
	}

	@Test
	public void trackInfoOfAnAssetThatCannotBeOpenedOrOfNoTrackEndsTheProgressDialog() throws Exception {
		open(type);
		hand("missing.ogg", "Missing", "asset");
		choose(0, 6);
		if (is(Audioplayer_1615381177_353ac88b9f.class)) {
			assertEquals("Could not retrieve metadata", ShadowToast.getTextOfLatestToast());
		} else {
			assertEquals("Missing", dialogText(R.id.title_text));
			assertNull(dialogText(R.id.artist_text));
			closeTrackInfo();
		}

		// A progress dialog shown again with no track pending, as after its fetch ended.
		ShadowToast.reset();
		screen.showDialog(3);
		shadowOf(getMainLooper()).idle();
		assertNull(shadowOf(screen).getDialogById(3));
		String toast = ShadowToast.getTextOfLatestToast();
		if (is(Audioplayer_1615380961_4197349539.class)) {
			assertEquals("Unable to get track info.", toast);
		} else if (is(Audioplayer_1615381042_ddeba1d585.class)) {
			assertEquals("Could not get the selected track.", toast);
		} else if (is(Audioplayer_1615381177_353ac88b9f.class)) {
			assertEquals("No track selected", toast);
		} else {
			assertNull(toast);
		}
	}

	@Test
	public void setsARingtoneAndAnAlarmSoundAndSharesATrack() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_SETTINGS);
		open(type);
		choose(0, 1);
		choose(1, 3);
		long[] sizes = {app.getAssets().openFd(folder + "/low_tone.ogg").getLength(),
				app.getAssets().openFd(folder + "/high_tone.ogg").getLength()};
		int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_ALARM};
		for (int i = 0; i < types.length; i++) {
			InputStream sound = app.getContentResolver().openInputStream(RingtoneManager.getActualDefaultRingtoneUri(app, types[i]));
			long size = 0;
			while (sound.read() != -1) {
				size++;
			}
			sound.close();
			assertEquals(sizes[i], size);
		}

		choose(1, 4);
		Intent sent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("Listening to High Tone", sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void downloadsPlaysAndDeletesAnOfflineCopyThroughTheBoundCache() throws Exception {
		String url = base + "/remote.ogg";
		pages.put("/remote.ogg", "OggS audio");
		open(type);
		hand(url, "Remote", "remote");
		choose(0, 12);
		assertTrue(cache.isCached(url));
		File copy = new File(cache.getFilePath(url));
		assertTrue(copy.exists());
		choose(0, 14);
		assertEquals(AudioService.PlaybackState.Playing, audio.getPlaybackState());
		assertEquals(DataSource.toDataSource(copy.getPath()), played.get(played.size() - 1));
		choose(0, 19);
		await(() -> !cache.isCached(url));
		assertFalse(copy.exists());
	}

	@Test
	public void anExpandablePlaylistLoadsAndRefreshesThroughItsManager() throws Exception {
		tracks = new String[][] {{base + "/list.m3u"}, {"List"}, {""}, {"expandable"}};
		pages.put("/list.m3u", "#EXTINF:1,First\nfirst.ogg\n");
		open(tracksType);
		assertEquals(Arrays.asList("First"), rows());
		pages.put("/list.m3u", "#EXTINF:1,First\nfirst.ogg\n#EXTINF:1,Second\nsecond.ogg\n");
		select(R.id.refresh);
		assertEquals(Arrays.asList("First", "Second"), rows());
	}
}
