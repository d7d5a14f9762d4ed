package com.ixlerel.dev1070938.app1175764;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The audio screens 2 to 6, opened from the launcher, where their code takes another way than the
 * first screen's: the same services run under them as in AudioPlayerTest.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioScreensTest {

	static final String P = "com.ixlerel.dev1070938.app1175764.";

	private final Application app = RuntimeEnvironment.getApplication();
	private final Map<String, String> pages = new HashMap<>();
	private final List<String> requests = new ArrayList<>();
	private HttpServer server;
	private String base;
	private AudioService audio;
	private AudioCacheService cache;
	private ActivityController<? extends Activity> controller;
	private Activity screen;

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
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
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

	/** Opens the screen of that title from the launcher, closing the one open before. */
	private void open(String title) throws Exception {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent intent = AppStart.tap(launcher, title);
		controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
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
				if (intent.getAction() != null) {
					cache.onStartCommand(intent, 0, 1);
				}
			} else {
				Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
				handle.setAccessible(true);
				handle.invoke(Robolectric.buildService(Class.forName(type).asSubclass(IntentService.class), intent).create().get(), intent);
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

	/** Hands the open screen a playlist of this track as its manager does: saved to its file, then loaded. */
	private void hand(String file, String title, String type) throws Exception {
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(app)
				.setTracks(new String[] {file}, new String[] {title}, new String[] {""}, new String[] {type});
		expander.id = screen.getClass().getName();
		String name = screen.getClass().getSimpleName() + "_playlist.json";
		new Playlist.PlaylistLoader(expander.build()).save(app, name);
		Method load = Class.forName(screen.getClass().getName() + "_PlaylistManager").getDeclaredMethod("createLoadIntent", Context.class, String.class);
		app.startService((Intent) load.invoke(null, app, name));
		deliver();
	}

	private List<Integer> groups(int position) {
		ContextMenuBuilder menu = new ContextMenuBuilder(screen);
		row(position).createContextMenu(menu);
		List<Integer> groups = new ArrayList<>();
		for (int i = 0; i < menu.size(); i++) {
			groups.add(menu.getItem(i).getGroupId());
		}
		return groups;
	}

	private View row(int position) {
		RecyclerView list = screen.findViewById(R.id.recycler);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	/** Picks the entry of that group from a row's context menu; then runs what it started, if asked. */
	private void choose(int position, int group, boolean run) throws Exception {
		ContextMenuBuilder menu = new ContextMenuBuilder(screen);
		row(position).createContextMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getGroupId() == group) {
				screen.onContextItemSelected(item);
				if (run) {
					deliver();
				}
				return;
			}
		}
		throw new AssertionError("no entry " + group);
	}

	private String dialogText(int id) {
		View view = ShadowDialog.getLatestDialog() != null ? ShadowDialog.getLatestDialog().findViewById(id) : null;
		return view != null && view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
	}

	private void closeTrackInfo() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		screen.removeDialog(2);
	}

	/** The host's part: the retriever reads these tags from the screen's first bundled track. */
	private void tags(String folder, String... values) throws Exception {
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
		AssetFileDescriptor file = app.getAssets().openFd(folder + "/low_tone.ogg");
		DataSource source = DataSource.toDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
		int[] keys = {MediaMetadataRetriever.METADATA_KEY_TITLE, MediaMetadataRetriever.METADATA_KEY_ARTIST,
				MediaMetadataRetriever.METADATA_KEY_ALBUM, MediaMetadataRetriever.METADATA_KEY_YEAR};
		for (int i = 0; i < values.length; i++) {
			ShadowMediaMetadataRetriever.addMetadata(source, keys[i], values[i]);
		}
	}

	@Test
	public void eachScreenListsItsTracksAndPlaysTheTappedOne() throws Exception {
		for (int n = 3; n <= 6; n++) {
			open("Audio " + n);
			row(1).performClick();
			deliver();
			assertEquals(AudioService.PlaybackState.Playing, audio.getPlaybackState());
			assertEquals("High Tone " + n, ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
		}
		// The second screen starts its first track by itself and offers no ringtone entries.
		open("Audio 2");
		assertEquals("Low Tone 2", audio.getNowPlayingText());
		assertEquals(Arrays.asList(6, 4), groups(1));
	}

	@Test
	public void secondScreenShowsTagsWithItsOwnTitleWhenTheFileNamesNone() throws Exception {
		tags("Audioplayer_1615239341_de818062dc/playlist_8", "", "Test Signal", "Tones", "2021");
		open("Audio 2");
		choose(0, 6, true);
		await(() -> "Low Tone 2".equals(dialogText(R.id.title_text)));
		assertEquals("Test Signal", dialogText(R.id.artist_text));
		assertEquals("2021", dialogText(R.id.year_text));
	}

	@Test
	public void thirdScreenFetchesTrackInfoThroughItsOwnCallbacks() throws Exception {
		tags("Audioplayer_1615239425_14e31a693a/playlist_12", "", "Test Signal", "Tones");
		open("Audio 3");
		choose(0, 6, true);
		await(() -> "Low Tone 3".equals(dialogText(R.id.title_text)));
		assertEquals("Tones", dialogText(R.id.album_text));
		assertEquals("A low sine tone", dialogText(R.id.description_text));
		closeTrackInfo();

		// Without a track to look up, the progress dialog closes with a message.
		screen.showDialog(3);
		shadowOf(getMainLooper()).idle();
		assertEquals("Unable to get track info.", ShadowToast.getTextOfLatestToast());

		hand("missing.ogg", "Missing", "asset");
		choose(0, 6, true);
		await(() -> "Missing".equals(dialogText(R.id.title_text)));
		assertNull(dialogText(R.id.artist_text));
		closeTrackInfo();

		pages.put("/7.html", "<html><body>5,1,10,100,4,128,Song A</body></html>");
		hand(base + "/live", "Radio", "live_stream");
		choose(0, 6, true);
		await(() -> "Radio\n\nSong A".equals(dialogText(R.id.title_text)));
		closeTrackInfo();
		pages.put("/7.html", "not a status");
		choose(0, 6, true);
		await(() -> "Radio".equals(dialogText(R.id.title_text)));
		closeTrackInfo();
		requests.clear();
		choose(0, 6, true);
		await(() -> "Radio".equals(dialogText(R.id.title_text)));
		assertTrue(requests.isEmpty());
	}

	@Test
	public void fourthScreenShowsTheTagsItReads() throws Exception {
		tags("Audioplayer_1615239440_ba0e38e430/playlist_4", "", "Test Signal", "Tones", "2021");
		open("Audio 4");
		choose(0, 6, true);
		await(() -> "Low Tone 4".equals(dialogText(R.id.title_text)));
		assertEquals("Test Signal", dialogText(R.id.artist_text));
		assertEquals("Tones", dialogText(R.id.album_text));
		assertNull(dialogText(R.id.shoutcast_text));
	}

	@Test
	public void sixthScreenShowsTheItemsOwnFieldsWhenNoTagsCanBeRead() throws Exception {
		String url = base + "/none.ogg";
		ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(url, new HashMap<String, String>()), new IllegalArgumentException());
		open("Audio 6");
		hand(url, "Nothing", "remote");
		choose(0, 6, true);
		await(() -> "Nothing".equals(dialogText(R.id.title_text)));
		assertNull(dialogText(R.id.artist_text));
	}

	@Test
	public void fifthAndSixthScreensCancelADownloadFromGroup13() throws Exception {
		pages.put("/remote.ogg", "OggS audio");
		for (int n = 5; n <= 6; n++) {
			open("Audio " + n);
			String url = base + "/remote.ogg?" + n;
			hand(url, "Remote", "remote");
			choose(0, 12, false);
			shadowOf(getMainLooper()).idle();
			Intent download;
			while ((download = shadowOf(app).getNextStartedService()) != null && !FileDownloader.class.getName().equals(download.getComponent().getClassName())) {
				if (download.getAction() != null && download.getComponent().getClassName().equals(AudioCacheService.class.getName())) {
					cache.onStartCommand(download, 0, 1);
				}
			}
			choose(0, 13, false);
			Intent cancel = shadowOf(app).getNextStartedService();
			assertEquals(P + "FileDownloader.action.CANCEL", cancel.getAction());
			assertEquals(url, cancel.getStringExtra(P + "extra.FROM_URI"));
		}
	}
}
