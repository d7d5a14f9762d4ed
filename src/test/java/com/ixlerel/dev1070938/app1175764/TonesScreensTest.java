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
import android.app.IntentService;
import android.content.Context;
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
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;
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
 * The audio screens Tones 7 to 11, each opened from the launcher and doing the jobs of the first
 * audio screen through its own code. The host's part (binding, the data sources of the media
 * player and the retriever) is set up here.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class TonesScreensTest {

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

	public static class Tracks7 extends Audioplayer_1615301744_95d69f7451 {
		private Resources resources;
		@Override public Resources getResources() { return resources != null ? resources : (resources = withTracks(super.getResources())); }
	}

	public static class Tracks8 extends Audioplayer_1615302295_0834269820 {
		private Resources resources;
		@Override public Resources getResources() { return resources != null ? resources : (resources = withTracks(super.getResources())); }
	}

	public static class Tracks9 extends Audioplayer_1615304516_c2ef6b0e45 {
		private Resources resources;
		@Override public Resources getResources() { return resources != null ? resources : (resources = withTracks(super.getResources())); }
	}

	public static class Tracks10 extends Audioplayer_1615305852_3a4edab9c0 {
		private Resources resources;
		@Override public Resources getResources() { return resources != null ? resources : (resources = withTracks(super.getResources())); }
	}

	public static class Tracks11 extends Audioplayer_1615380931_9ef0224193 {
		private Resources resources;
		@Override public Resources getResources() { return resources != null ? resources : (resources = withTracks(super.getResources())); }
	}

	public static class Manager7 extends Audioplayer_1615301744_95d69f7451_PlaylistManager {
		@Override public Resources getResources() { return withTracks(super.getResources()); }
	}

	public static class Manager8 extends Audioplayer_1615302295_0834269820_PlaylistManager {
		@Override public Resources getResources() { return withTracks(super.getResources()); }
	}

	public static class Manager9 extends Audioplayer_1615304516_c2ef6b0e45_PlaylistManager {
		@Override public Resources getResources() { return withTracks(super.getResources()); }
	}

	public static class Manager10 extends Audioplayer_1615305852_3a4edab9c0_PlaylistManager {
		@Override public Resources getResources() { return withTracks(super.getResources()); }
	}

	public static class Manager11 extends Audioplayer_1615380931_9ef0224193_PlaylistManager {
		@Override public Resources getResources() { return withTracks(super.getResources()); }
	}

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> screens() {
		return Arrays.asList(new Object[][] {
				{"Tones 7", Tracks7.class, Manager7.class, "playlist_3"},
				{"Tones 8", Tracks8.class, Manager8.class, "playlist_7"},
				{"Tones 9", Tracks9.class, Manager9.class, "playlist_11"},
				{"Tones 10", Tracks10.class, Manager10.class, "playlist_15"},
				{"Tones 11", Tracks11.class, Manager11.class, "playlist_24"}});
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

	public TonesScreensTest(String title, Class<? extends Activity> tracksType, Class<? extends IntentService> managerType, String folder) {
		this.title = title;
		this.tracksType = tracksType;
		this.type = tracksType.getSuperclass().asSubclass(Activity.class);
		this.managerType = managerType;
		this.folder = type.getSimpleName() + "/" + folder;
	}

	@Before
	public void setUp() throws Exception {
		tracks = null;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().getPath());
			String page = pages.get(exchange.getRequestURI().getPath());
			if (page == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.sendResponseHeaders(200, page.length());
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
				Class<?> service = tracks != null && name.equals(managerType.getSuperclass().getName()) ? managerType : Class.forName(name);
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

	/** Hands the screen a playlist of these arrays as its manager does: saved to the manager's file, then loaded. */
	private void hand(String[]... arrays) throws Exception {
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(app).setTracks(arrays[0], arrays[1], arrays[2], arrays[3]);
		expander.id = type.getName();
		String file = type.getSimpleName() + "_playlist.json";
		new Playlist.PlaylistLoader(expander.build()).save(app, file);
		Method load = managerType.getSuperclass().getDeclaredMethod("createLoadIntent", Context.class, String.class);
		app.startService((Intent) load.invoke(null, app, file));
		deliver();
	}

	private void handLiveStream() throws Exception {
		hand(new String[] {base + "/live"}, new String[] {"Radio"}, new String[] {""}, new String[] {"live_stream"});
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

	/** The groups of a row's context menu, after picking the entry of the given group if it is there. */
	private List<Integer> choose(int position, int group) throws Exception {
		ContextMenuBuilder menu = new ContextMenuBuilder(screen);
		row(position).createContextMenu(menu);
		List<Integer> groups = new ArrayList<>();
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			groups.add(item.getGroupId());
			if (item.getGroupId() == group) {
				screen.onContextItemSelected(item);
				deliver();
				group = -1;
			}
		}
		return groups;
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

	/** Waits for the track info dialog to show this title, and reads a field of it (null when hidden). */
	private String trackInfo(String shownTitle, int id) throws Exception {
		await(() -> ShadowDialog.getLatestDialog() != null && shownTitle.equals(dialogText(R.id.title_text)));
		return dialogText(id);
	}

	private String dialogText(int id) {
		View view = ShadowDialog.getLatestDialog().findViewById(id);
		return view != null && view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
	}

	/** Closes the track info dialog with its button; the managed dialog is dropped so the next one is prepared afresh. */
	private void closeTrackInfo() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		screen.removeDialog(2);
	}

	@Test
	public void listsPlaysPausesStepsStopsAndShares() throws Exception {
		open(type);
		assertEquals(Arrays.asList("Low tone", "High tone"), rows());
		row(1).performClick();
		deliver();
		assertEquals(AudioService.PlaybackState.Playing, audio.getPlaybackState());
		assertEquals("High tone", text(R.id.track_title));
		assertEquals("0:01", text(R.id.time_total));
		click(R.id.pause);
		assertEquals(AudioService.PlaybackState.Paused, audio.getPlaybackState());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		click(R.id.play);
		assertEquals(AudioService.PlaybackState.Playing, audio.getPlaybackState());
		click(R.id.prev);
		assertEquals("Low tone", text(R.id.track_title));
		click(R.id.next);
		assertEquals("High tone", audio.getNowPlayingText());
		SeekBar seekBar = screen.findViewById(R.id.seekbar);
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1200, true);
		shadowOf(getMainLooper()).idle();
		assertEquals(1200, audio.getCurrentPosition(), 100);
		assertEquals("0:01", text(R.id.time_current));
		select(R.id.share);
		assertEquals("Listening to High tone", shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		select(R.id.stop);
		assertEquals(AudioService.PlaybackState.Stopped, audio.getPlaybackState());
		choose(0, 4);
		assertEquals("Listening to Low tone", shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shuffleAndRepeatReachTheService() throws Exception {
		open(type);
		select(R.id.shuffle_mode_on);
		assertEquals(Playlist.ShuffleMode.SHUFFLE, audio.getShuffleMode());
		click(R.id.indicator_repeat);
		assertEquals("Repeating the current track", ShadowToast.getTextOfLatestToast());
		assertEquals(Playlist.RepeatMode.ONE_TRACK, audio.getRepeatMode());
		select(R.id.repeat_mode_all);
		assertEquals(Playlist.RepeatMode.ALL_TRACKS, audio.getRepeatMode());
		click(R.id.indicator_shuffle);
		assertEquals(Playlist.ShuffleMode.SEQUENTIAL, audio.getShuffleMode());

		// The modes are the user's: a new visit shows them.
		controller.pause().stop().destroy();
		open(type);
		MenuBuilder menu = new MenuBuilder(screen);
		screen.onCreateOptionsMenu(menu);
		screen.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.shuffle_mode_off).isChecked());
		assertTrue(menu.findItem(R.id.repeat_mode_all).isChecked());
	}

	@Test
	public void trackInfoShowsTheFilesOwnTagsAndAStreamsStatus() throws Exception {
		// The host's part: the retriever reads the tags that the file holds.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
		AssetFileDescriptor file = app.getAssets().openFd(folder + "/low_tone.ogg");
		DataSource source = DataSource.toDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Signal Generator");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Test Tones");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2021");
		open(type);
		choose(0, 6);
		assertEquals("Signal Generator", trackInfo("Low tone", R.id.artist_text));
		assertEquals("Test Tones", dialogText(R.id.album_text));
		assertEquals("2021", dialogText(R.id.year_text));
		assertEquals("A low sine tone.", dialogText(R.id.description_text));
		closeTrackInfo();

		pages.put("/7.html", "<html><body>5,1,10,100,4,128,Song A</body></html>");
		handLiveStream();
		choose(0, 6);
		assertTrue(trackInfo("Radio\n\nSong A", R.id.shoutcast_text).startsWith("Stream is online\nListeners: 5 (4 unique)"));
		closeTrackInfo();

		// A server that gives no status is not asked again: the dialog shows the title alone.
		pages.put("/7.html", "not a status");
		choose(0, 6);
		assertNull(trackInfo("Radio", R.id.shoutcast_text));
		closeTrackInfo();
		requests.clear();
		choose(0, 6);
		trackInfo("Radio", R.id.title_text);
		assertTrue(requests.isEmpty());
	}

	@Test
	public void setsRingtoneNotificationAndAlarmSoundAndRefusesALiveStream() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_SETTINGS);
		open(type);
		choose(1, 1);
		choose(0, 2);
		choose(1, 3);
		String[] files = {"high_tone.ogg", "low_tone.ogg", "high_tone.ogg"};
		int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
		for (int i = 0; i < types.length; i++) {
			InputStream sound = app.getContentResolver().openInputStream(RingtoneManager.getActualDefaultRingtoneUri(app, types[i]));
			int size = 0;
			while (sound.read() != -1) {
				size++;
			}
			sound.close();
			assertEquals(app.getAssets().openFd(folder + "/" + files[i]).getLength(), size);
		}

		handLiveStream();
		choose(0, 1);
		assertEquals("A live stream can't be set as the ringtone.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).peekNextStartedService());
	}

	@Test
	public void downloadsPlaysTheCopyAndDeletesIt() throws Exception {
		String url = base + "/remote.ogg";
		pages.put("/remote.ogg", "OggS audio");
		open(type);
		hand(new String[] {url}, new String[] {"Remote"}, new String[] {""}, new String[] {"remote"});
		assertEquals(Arrays.asList(11, 12, 15, 6, 1, 2, 3, 4), choose(0, 12));
		assertTrue(cache.isCached(url));
		File copy = new File(cache.getFilePath(url));
		choose(0, 14);
		assertEquals(AudioService.PlaybackState.Playing, audio.getPlaybackState());
		assertEquals(DataSource.toDataSource(copy.getPath()), played.get(played.size() - 1));

		choose(0, 17);
		assertEquals(Arrays.asList(14, 19, 6, 1, 2, 3, 4), choose(0, 19));
		await(() -> !cache.isCached(url));
		assertFalse(copy.exists());

		// Download and play: the copy plays once it is there.
		choose(0, 11);
		assertTrue(cache.isCached(url));
		assertEquals(AudioService.PlaybackState.Playing, audio.getPlaybackState());
		assertEquals(DataSource.toDataSource(copy.getPath()), played.get(played.size() - 1));
	}

	@Test
	public void anExpandablePlaylistLoadsRefreshesAndIsSaved() throws Exception {
		tracks = new String[][] {{base + "/list.m3u"}, {"List"}, {""}, {"expandable"}};
		pages.put("/list.m3u", "#EXTINF:1,First\nfirst.ogg\n");
		open(tracksType);
		assertEquals(Arrays.asList("First"), rows());
		File saved = app.getFileStreamPath(type.getSimpleName() + "_playlist.json");
		assertTrue(saved.exists());

		pages.put("/list.m3u", "#EXTINF:1,First\nfirst.ogg\n#EXTINF:1,Second\nsecond.ogg\n");
		select(R.id.refresh);
		assertEquals(Arrays.asList("First", "Second"), rows());

		// A new visit within the day loads the saved list without fetching it, and saves it on leaving.
		controller.pause().stop().destroy();
		requests.clear();
		saved.delete();
		open(tracksType);
		assertEquals(Arrays.asList("First", "Second"), rows());
		assertTrue(requests.isEmpty());
		assertTrue(saved.exists());
	}
}
