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
import android.app.PendingIntent;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The first audio screen, opened from the launcher, doing each job its code sets out to do. The
 * services it starts run as the system would run them; the host's part (binding, the media
 * player's and retriever's data sources) is set up here.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

	static final String P = "com.ixlerel.dev1070938.app1175764.";
	static final String SCREEN = "Audioplayer_1615224591_fc381739dd";

	/** Track arrays that the screen and its manager read in place of the bundled ones. */
	static String[][] tracks;

	static Resources withTracks(Resources real) {
		final List<Integer> ids = Arrays.asList(R.array.Audioplayer_1615224591_fc381739dd_track_files,
				R.array.Audioplayer_1615224591_fc381739dd_track_titles,
				R.array.Audioplayer_1615224591_fc381739dd_track_descriptions,
				R.array.Audioplayer_1615224591_fc381739dd_track_types);
		return new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
			@Override
			public String[] getStringArray(int id) {
				return ids.contains(id) ? tracks[ids.indexOf(id)] : super.getStringArray(id);
			}
		};
	}

	public static class TracksScreen extends Audioplayer_1615224591_fc381739dd {
		private Resources resources;

		@Override
		public Resources getResources() {
			return resources != null ? resources : (resources = withTracks(super.getResources()));
		}
	}

	public static class TracksManager extends Audioplayer_1615224591_fc381739dd_PlaylistManager {
		@Override
		public Resources getResources() {
			return withTracks(super.getResources());
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final Map<String, String> pages = new HashMap<>();
	private final List<String> requests = new ArrayList<>();
	private final List<DataSource> played = new ArrayList<>();
	private HttpServer server;
	private String base;
	private AudioService audio;
	private AudioCacheService cache;
	private Class<?> managerType = Audioplayer_1615224591_fc381739dd_PlaylistManager.class;
	private ActivityController<? extends Audioplayer_1615224591_fc381739dd> controller;
	private Audioplayer_1615224591_fc381739dd screen;

	@Before
	public void setUp() throws Exception {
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
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		audio.onDestroy();
		cache.onDestroy();
		server.stop(0);
	}

	/** Opens the screen from the launcher, as the given class. */
	private void open(Class<? extends Audioplayer_1615224591_fc381739dd> type) throws Exception {
		Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		controller = Robolectric.buildActivity(type, AppStart.tap(launcher, "Tones")).setup();
		screen = controller.get();
		deliver();
	}

	/** Runs the service requests that the screen and the services started, as the system would. */
	private void deliver() throws Exception {
		shadowOf(getMainLooper()).idle();
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
			String type = intent.getComponent().getClassName();
			if (type.equals(AudioService.class.getName())) {
				audio.onStartCommand(intent, 0, 1);
			} else if (type.equals(AudioCacheService.class.getName())) {
				// Robolectric lists binds as starts too; the cache is bound without an action.
				if (intent.getAction() != null) {
					cache.onStartCommand(intent, 0, 1);
				}
			} else {
				Class<?> service = type.equals(managerType.getSuperclass().getName()) ? managerType : Class.forName(type);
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
		expander.id = Audioplayer_1615224591_fc381739dd.class.getName();
		new Playlist.PlaylistLoader(expander.build()).save(app, SCREEN + "_playlist.json");
		app.startService(Audioplayer_1615224591_fc381739dd_PlaylistManager.createLoadIntent(app, SCREEN + "_playlist.json"));
		deliver();
	}

	private List<String> rows() {
		RecyclerView list = screen.findViewById(R.id.recycler);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			titles.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.row_title)).getText().toString());
		}
		return titles;
	}

	private View row(int position) {
		rows();
		return ((RecyclerView) screen.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(position).itemView;
	}

	/** The groups of a row's context menu. */
	private List<Integer> menu(int position) {
		ContextMenuBuilder menu = new ContextMenuBuilder(screen);
		row(position).createContextMenu(menu);
		List<Integer> groups = new ArrayList<>();
		for (int i = 0; i < menu.size(); i++) {
			groups.add(menu.getItem(i).getGroupId());
		}
		return groups;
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
		throw new AssertionError("no entry " + group + " in " + menu(position));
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

	/**
	 * Closes the track info dialog with its button. Robolectric prepares a managed dialog only when
	 * it makes it, so it is dropped for the next showing to be prepared as a device would.
	 */
	private void closeTrackInfo() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		screen.removeDialog(2);
	}

	private String dialogText(int id) {
		View view = ShadowDialog.getLatestDialog() != null ? ShadowDialog.getLatestDialog().findViewById(id) : null;
		return view != null && view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
	}

	@Test
	public void listsItsTracksAndTappingOnePlaysItWithTitleStateTimesAndSeekBar() throws Exception {
		open(Audioplayer_1615224591_fc381739dd.class);
		assertEquals(Arrays.asList("Morning Tone", "Evening Tone"), rows());
		assertEquals("No track", text(R.id.track_title));

		row(1).performClick();
		deliver();
		assertEquals(AudioService.PlaybackState.Playing, audio.getPlaybackState());
		assertEquals("Evening Tone", text(R.id.track_title));
		assertEquals("0:01", text(R.id.time_total));
		SeekBar seekBar = screen.findViewById(R.id.seekbar);
		assertEquals(1500, seekBar.getMax());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals("0:01", text(R.id.time_current));
		assertTrue(seekBar.getProgress() >= 1000);
	}

	@Test
	public void playPauseStopNextPreviousAndSeekDriveTheService() throws Exception {
		open(Audioplayer_1615224591_fc381739dd.class);
		row(0).performClick();
		deliver();
		click(R.id.pause);
		assertEquals(AudioService.PlaybackState.Paused, audio.getPlaybackState());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		click(R.id.play);
		assertEquals(AudioService.PlaybackState.Playing, audio.getPlaybackState());
		assertEquals("Morning Tone", text(R.id.track_title));
		click(R.id.next);
		assertEquals("Evening Tone", audio.getNowPlayingText());
		assertEquals("Evening Tone", text(R.id.track_title));
		click(R.id.prev);
		assertEquals("Morning Tone", text(R.id.track_title));

		SeekBar seekBar = screen.findViewById(R.id.seekbar);
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1200, true);
		shadowOf(getMainLooper()).idle();
		assertEquals(1200, audio.getCurrentPosition(), 100);
		assertEquals("0:01", text(R.id.time_current));

		select(R.id.stop);
		assertEquals(AudioService.PlaybackState.Stopped, audio.getPlaybackState());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		assertEquals(0, seekBar.getProgress());
	}

	@Test
	public void shuffleAndRepeatToggleFromMenuAndIndicatorsPersistAndLeadPlayback() throws Exception {
		open(Audioplayer_1615224591_fc381739dd.class);
		select(R.id.shuffle_mode_on);
		assertEquals(Playlist.ShuffleMode.SHUFFLE, audio.getShuffleMode());
		click(R.id.indicator_repeat);
		assertEquals("Repeating the current track", ShadowToast.getTextOfLatestToast());
		assertEquals(Playlist.RepeatMode.ONE_TRACK, audio.getRepeatMode());

		// A track that repeats on its own plays again; repeating all goes from the last to the first.
		row(0).performClick();
		deliver();
		String first = audio.getNowPlayingText();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1600));
		deliver();
		assertEquals(first, audio.getNowPlayingText());
		assertEquals(AudioService.PlaybackState.Playing, audio.getPlaybackState());
		click(R.id.indicator_repeat);
		assertEquals(Playlist.RepeatMode.ALL_TRACKS, audio.getRepeatMode());
		click(R.id.next);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1600));
		deliver();
		assertEquals(first, audio.getNowPlayingText());
		select(R.id.repeat_mode_off);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3200));
		deliver();
		assertEquals(AudioService.PlaybackState.Stopped, audio.getPlaybackState());

		// The modes are the user's: a new visit shows them.
		select(R.id.repeat_mode_single);
		click(R.id.indicator_shuffle);
		assertEquals("Shuffle is off", ShadowToast.getTextOfLatestToast());
		select(R.id.shuffle_mode_on);
		controller.pause().stop().destroy();
		open(Audioplayer_1615224591_fc381739dd.class);
		MenuBuilder menu = new MenuBuilder(screen);
		screen.onCreateOptionsMenu(menu);
		screen.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
		assertTrue(menu.findItem(R.id.repeat_mode_single).isChecked());
		assertFalse(menu.findItem(R.id.repeat_mode_off).isChecked());
	}

	@Test
	public void trackInfoShowsAnAssetsTagsAStreamsStatusAndWhatIsLeftWhenNothingCanBeRead() throws Exception {
		// The host's part: the retriever reads the tags that the file holds.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
		AssetFileDescriptor file = app.getAssets().openFd(SCREEN + "/playlist_0/morning_tone.ogg");
		DataSource source = DataSource.toDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Test Signal");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Tones");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2021");
		open(Audioplayer_1615224591_fc381739dd.class);
		choose(0, 6);
		await(() -> "Morning Tone".equals(dialogText(R.id.title_text)));
		assertEquals("Test Signal", dialogText(R.id.artist_text));
		assertEquals("Tones", dialogText(R.id.album_text));
		assertEquals("2021", dialogText(R.id.year_text));
		assertEquals("A 440 Hz tone, one and a half seconds long.", dialogText(R.id.description_text));
		closeTrackInfo();

		pages.put("/7.html", "<html><body>5,1,10,100,4,128,Song A</body></html>");
		hand(new String[] {base + "/live"}, new String[] {"Radio"}, new String[] {""}, new String[] {"live_stream"});
		choose(0, 6);
		await(() -> "Radio\n\nSong A".equals(dialogText(R.id.title_text)));
		String status = dialogText(R.id.shoutcast_text);
		assertTrue(status, status.startsWith("Stream is online\nListeners: 5 (4 unique)\nPeak listeners: 10"));
		assertTrue(status, status.endsWith("Bitrate: 128 kbps"));
		assertNull(dialogText(R.id.artist_text));
		closeTrackInfo();

		// A server that gives no status is not asked again: the dialog shows the title alone.
		pages.put("/7.html", "not a status");
		choose(0, 6);
		await(() -> "Radio".equals(dialogText(R.id.title_text)));
		assertNull(dialogText(R.id.shoutcast_text));
		closeTrackInfo();
		requests.clear();
		choose(0, 6);
		await(() -> "Radio".equals(dialogText(R.id.title_text)));
		assertTrue(requests.isEmpty());
	}

	@Test
	public void setsRingtoneNotificationAndAlarmSoundAndRefusesALiveStream() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_SETTINGS);
		open(Audioplayer_1615224591_fc381739dd.class);
		choose(0, 1);
		choose(1, 2);
		choose(0, 3);
		long[] sizes = {3737, 3831, 3737};
		int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
		for (int i = 0; i < types.length; i++) {
			InputStream sound = app.getContentResolver().openInputStream(RingtoneManager.getActualDefaultRingtoneUri(app, types[i]));
			int size = 0;
			while (sound.read() != -1) {
				size++;
			}
			sound.close();
			assertEquals(sizes[i], size);
		}

		hand(new String[] {base + "/live"}, new String[] {"Radio"}, new String[] {""}, new String[] {"live_stream"});
		choose(0, 1);
		assertEquals("A live stream can't be set as the ringtone.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).peekNextStartedService());
	}

	@Test
	public void shareSendsTheListeningToText() throws Exception {
		open(Audioplayer_1615224591_fc381739dd.class);
		choose(1, 4);
		Intent sent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("Listening to Evening Tone", sent.getStringExtra(Intent.EXTRA_TEXT));
		row(0).performClick();
		deliver();
		select(R.id.share);
		assertEquals("Listening to Morning Tone", shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void downloadsForOfflinePlaysTheDownloadedCopyAndDeletesIt() throws Exception {
		String url = base + "/remote.ogg";
		pages.put("/remote.ogg", "OggS audio");
		open(Audioplayer_1615224591_fc381739dd.class);
		hand(new String[] {url}, new String[] {"Remote"}, new String[] {""}, new String[] {"remote"});
		assertEquals(Arrays.asList(11, 12, 15, 6, 1, 2, 3, 4), menu(0));
		choose(0, 12);
		assertTrue(cache.isCached(url));
		File copy = new File(cache.getFilePath(url));
		assertTrue(copy.exists());

		assertEquals(Arrays.asList(14, 19, 6, 1, 2, 3, 4), menu(0));
		choose(0, 14);
		assertEquals(AudioService.PlaybackState.Playing, audio.getPlaybackState());
		assertFalse(audio.isStreaming());
		assertEquals(DataSource.toDataSource(copy.getPath()), played.get(played.size() - 1));

		choose(0, 17);
		choose(0, 19);
		await(() -> !cache.isCached(url));
		assertFalse(copy.exists());

		// Download and play: the copy plays once it is there.
		choose(0, 11);
		assertTrue(cache.isCached(url));
		assertEquals(AudioService.PlaybackState.Playing, audio.getPlaybackState());
		assertEquals(DataSource.toDataSource(copy.getPath()), played.get(played.size() - 1));
	}

	@Test
	public void anExpandablePlaylistLoadsRefreshesAndSavesThroughItsManager() throws Exception {
		tracks = new String[][] {{base + "/list.m3u"}, {"List"}, {""}, {"expandable"}};
		managerType = TracksManager.class;
		pages.put("/list.m3u", "#EXTINF:1,First\nfirst.ogg\n");
		open(TracksScreen.class);
		assertEquals(Arrays.asList("First"), rows());
		File saved = app.getFileStreamPath(SCREEN + "_playlist.json");
		assertTrue(saved.exists());

		pages.put("/list.m3u", "#EXTINF:1,First\nfirst.ogg\n#EXTINF:1,Second\nsecond.ogg\n");
		select(R.id.refresh);
		assertEquals(Arrays.asList("First", "Second"), rows());

		// A new visit within the day loads the saved list without fetching it, and saves it on leaving.
		controller.pause().stop().destroy();
		requests.clear();
		saved.delete();
		open(TracksScreen.class);
		assertEquals(Arrays.asList("First", "Second"), rows());
		assertTrue(requests.isEmpty());
		assertTrue(saved.exists());
	}

	@Test
	public void aPlayForAPlaylistTheServiceDoesNotHoldWaitsForItsManagerToLoadIt() throws Exception {
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(app).setTracks(new String[] {"morning_tone.ogg", "evening_tone.ogg"},
				new String[] {"Morning Tone", "Evening Tone"}, new String[] {"", ""}, new String[] {"asset", "asset"});
		expander.key = SCREEN + "/playlist_0";
		expander.id = "saved";
		new Playlist.PlaylistLoader(expander.build()).save(app, SCREEN + "_playlist.json");
		Intent load = Audioplayer_1615224591_fc381739dd_PlaylistManager.createLoadIntent(app, SCREEN + "_playlist.json");
		app.startService(new Intent(P + "audio.action.PLAY", null, app, AudioService.class)
				.putExtra(P + "extra.TRACK_INDEX", 1).putExtra(P + "extra.PLAYLIST_ID", "saved")
				.putExtra(P + "extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(app, 0, load, 0)));
		deliver();
		assertEquals("saved", audio.getPlaylist().id);
		assertEquals(AudioService.PlaybackState.Playing, audio.getPlaybackState());
		assertEquals("Evening Tone", audio.getNowPlayingText());
	}
}
