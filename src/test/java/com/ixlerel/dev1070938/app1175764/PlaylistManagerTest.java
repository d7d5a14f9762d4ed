/*
 * Tests the playlist manager services, which save the current playlist to a JSON file, load it
 * back, expand entries into fetched feeds and playlist files, and report each outcome as a local
 * broadcast. The tests call onHandleIntent directly, so each step runs synchronously on the test
 * thread, except the cancel test, which runs it on a worker thread. The listen and broadcasts pair
 * collects those broadcasts and flattens each one to its action name, status and playlist id.
 * Remote content comes from a JDK HttpServer on a free local port. Track arrays come from fake
 * resources that Manager reads by ids 1 to 4. The current playlist is static state, so it is
 * cleared before each test.
 */
package com.ixlerel.dev1070938.app1175764;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {

	/**
	 * Prefix of every extra key, both on the intents sent and on the broadcasts read back.
	 */
	static final String EXTRA = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.";
	/**
	 * Actions are this prefix plus "action." and a name; broadcasts are this prefix plus
	 * "broadcast." and a name.
	 */
	static final String PREFIX = Audioplayer_1615224591_fc381739dd_PlaylistManager.getActionPrefix();
	/**
	 * The first manager's file name, built by the same rule the all-managers test uses: the simple
	 * class name with _PlaylistManager replaced by _playlist.json.
	 */
	static final String FILE = "Audioplayer_1615224591_fc381739dd_playlist.json";

	/** The first screen's manager, reading the track arrays a test hands it (ids 1 to 4). */
	public static class Manager extends Audioplayer_1615224591_fc381739dd_PlaylistManager {
		/**
		 * Static and shared by every Manager instance, so each test sets it before the manager
		 * reads its arrays.
		 */
		static String[][] arrays;

		@Override
		public Resources getResources() {
			return withArrays(super.getResources(), arrays);
		}
	}

	/**
	 * Wraps the real assets, display metrics and configuration, but answers getStringArray from
	 * the given table. Id 1 returns arrays[0], which holds the files, and so on up to id 4 for the
	 * track types. An id of 0, or one beyond the table, throws ArrayIndexOutOfBoundsException.
	 */
	static Resources withArrays(Resources real, final String[][] arrays) {
		return new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
			@Override
			public String[] getStringArray(int id) {
				return arrays[id - 1];
			}
		};
	}

	/** Serves each path's text; other paths get 404. */
	static HttpServer serve(final Map<String, String> pages) throws Exception {
		// Port 0 lets the system pick a free port, and backlog 0 takes the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String page = pages.get(exchange.getRequestURI().getPath());
			byte[] body = (page != null ? page : "").getBytes(StandardCharsets.UTF_8);
			// A missing page gets 404, and a length of -1 means no body at all, whereas 0 would
			// ask for a chunked reply; an empty page is also sent as -1.
			exchange.sendResponseHeaders(page != null ? 200 : 404, body.length > 0 ? body.length : -1);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		// start serves requests on the server's own thread, so the manager's fetches on the test
		// thread are answered.
		server.start();
		return server;
	}

	static String url(HttpServer server, String path) {
		// Uses the port actually bound, since the server asked for any free port.
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/**
	 * A two-track playlist: one asset and one remote entry whose port-1 URL is only stored and
	 * never fetched. Its key is "music", which the round trip later reads back as the folder.
	 */
	static Playlist twoTracks(String id) {
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(id, "Two");
		expander.key = "music";
		return expander.setTracks(new String[] {"a.mp3", "http://127.0.0.1:1/b.mp3"},
				new String[] {"A", "B"}, new String[] {"first", "second"},
				new String[] {"asset", "remote"}).build();
	}

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Filled by receivers on the main looper and emptied by broadcasts.
	 */
	private final List<Intent> received = new ArrayList<Intent>();
	private HttpServer server;

	/**
	 * Registers a new receiver for the five outcome broadcasts under the given prefix. The filter
	 * also lists the default category, so broadcasts carrying that category still match. Calling
	 * it twice for one prefix would record each broadcast twice.
	 */
	private void listen(String prefix) {
		IntentFilter filter = new IntentFilter();
		for (String name : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED",
				"PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
			filter.addAction(prefix + "broadcast." + name);
		}
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				received.add(intent);
			}
		}, filter);
	}

	/** The broadcasts so far, as "NAME status id", without the extras they lack. */
	private List<String> broadcasts(String prefix) {
		// LocalBroadcastManager delivers through the main looper, so idling it first brings in
		// every pending broadcast. For example, a load that finds an old file yields
		// "PLAYLIST_NOT_LOADED STALE", and a good load yields "PLAYLIST_LOADED stale". Clearing
		// the list means each call returns only what arrived since the last one.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> names = new ArrayList<String>();
		for (Intent intent : received) {
			String status = intent.getStringExtra(EXTRA + "STATUS");
			String id = intent.getStringExtra(EXTRA + "PLAYLIST_ID");
			names.add(intent.getAction().substring((prefix + "broadcast.").length())
					+ (status != null ? " " + status : "") + (id != null ? " " + id : ""));
		}
		received.clear();
		return names;
	}

	private Manager manager() {
		// The receiver is registered before the service exists, so no broadcast is missed.
		listen(PREFIX);
		return Robolectric.buildService(Manager.class).create().get();
	}

	private Intent action(String name) {
		// Every action carries the shared file name unless a test puts another FILENAME over it.
		return new Intent(PREFIX + "action." + name).putExtra(EXTRA + "FILENAME", FILE);
	}

	/**
	 * The four ids match the fake resource table, and saving after expanding adds a PLAYLIST_SAVED
	 * broadcast after the expansion one.
	 */
	private Intent expand() {
		return action("EXPAND").putExtra(EXTRA + "FILES_RES_ID", 1).putExtra(EXTRA + "TITLES_RES_ID", 2)
				.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", 3).putExtra(EXTRA + "TRACK_TYPES_RES_ID", 4)
				.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
	}

	@Before
	public void clear() {
		// The current playlist is static, so a list left by one test would otherwise leak into the
		// next.
		Manager.setCurrentPlaylist(null);
	}

	@After
	public void stop() {
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	public void everyManagerSavesItsPlaylistAndLoadsItBack() throws Exception {
		AudioHost.bind(AudioCacheService.class, (String) null);
		AudioService player = Robolectric.buildService(AudioService.class).create().get();
		int managers = 0;
		// Finds the managers through the services declared in the package manifest, matched by
		// name suffix; each is a separate class, so its members are reached by reflection.
		for (ServiceInfo info : context.getPackageManager().getPackageInfo(context.getPackageName(),
				PackageManager.GET_SERVICES).services) {
			if (!info.name.endsWith("_PlaylistManager")) {
				continue;
			}
			managers++;
			Class<?> type = Class.forName(info.name);
			String prefix = (String) type.getMethod("getActionPrefix").invoke(null);
			String file = type.getSimpleName().replace("_PlaylistManager", "_playlist.json");
			Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
			Method set = type.getDeclaredMethod("setCurrentPlaylist", Playlist.class);
			Method get = type.getDeclaredMethod("getCurrentPlaylist");
			// The declared methods may not be public, so all four are made accessible before they
			// are invoked.
			Method status = type.getDeclaredMethod("readStatus", android.content.ContextWrapper.class);
			for (Method m : new Method[] {handle, set, get, status}) {
				m.setAccessible(true);
			}
			listen(prefix);
			IntentService manager = (IntentService) Robolectric.buildService(
					type.asSubclass(IntentService.class)).create().get();

			set.invoke(null, twoTracks(info.name));
			handle.invoke(manager, new Intent(prefix + "action.SAVE").putExtra(EXTRA + "FILENAME", file));
			assertEquals(info.name, PlaylistStatus.SAVED, status.invoke(null, manager));
			set.invoke(null, (Object) null);
			handle.invoke(manager, new Intent(prefix + "action.LOAD").putExtra(EXTRA + "FILENAME", file));

			// A load that just succeeded reads as FRESH, replacing the SAVED status left by the
			// save.
			assertEquals(info.name, PlaylistStatus.FRESH, status.invoke(null, manager));
			assertEquals("[PLAYLIST_SAVED, PLAYLIST_LOADED " + info.name + "]", broadcasts(prefix).toString());
			Playlist loaded = (Playlist) get.invoke(null);
			assertEquals(info.name, loaded.id);
			assertEquals("music", loaded.folder);
			assertEquals(2, loaded.size());
			assertTrue(loaded.getItem(0).isAsset());
			assertEquals("http://127.0.0.1:1/b.mp3", loaded.getUri(1));
			assertEquals("second", loaded.getItem(1).description);

			// A file cut short is a failed load, not one still under way.
			Files.write(context.getFileStreamPath(file).toPath(), "{".getBytes(StandardCharsets.UTF_8));
			// A file holding only an opening brace cannot be parsed.
			handle.invoke(manager, new Intent(prefix + "action.LOAD").putExtra(EXTRA + "FILENAME", file));
			assertEquals(info.name, PlaylistStatus.ERROR_LOADING, status.invoke(null, manager));
			assertEquals("[PLAYLIST_NOT_LOADED ERROR_LOADING]", broadcasts(prefix).toString());

			// The player swaps the list it holds for the expanded one.
			Playlist screen = new Playlist.PlaylistExpander(info.name, null).build();
			set.invoke(null, screen);
			player.setPlaylist(screen);
			// Expands with the first screen's real resource arrays for every manager. Without
			// SAVE_AFTER_EXPANDING only the expansion is broadcast, and the player that held the
			// placeholder list ends up holding two tracks.
			handle.invoke(manager, new Intent(prefix + "action.EXPAND").putExtra(EXTRA + "FILENAME", file)
					.putExtra(EXTRA + "FILES_RES_ID", R.array.Audioplayer_1615224591_fc381739dd_track_files)
					.putExtra(EXTRA + "TITLES_RES_ID", R.array.Audioplayer_1615224591_fc381739dd_track_titles)
					.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audioplayer_1615224591_fc381739dd_track_descriptions)
					.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audioplayer_1615224591_fc381739dd_track_types));
			assertEquals("[PLAYLIST_EXPANDED " + info.name + "]", broadcasts(prefix).toString());
			assertEquals(info.name, 2, player.getPlaylist().size());
		}
		// 28 managers must be found, so a manager dropped from the manifest fails the count.
		assertEquals(28, managers);
	}

	@Test
	public void loadTellsStaleAndMissingFilesApart() throws Exception {
		Manager manager = manager();
		Manager.setCurrentPlaylist(twoTracks("stale"));
		manager.onHandleIntent(action("SAVE"));
		File file = context.getFileStreamPath(FILE);
		JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		// Moves the saved timestamp back 25 hours, which is 90,000,000 ms; the long factor keeps
		// the product in long arithmetic.
		json.put("timestamp", System.currentTimeMillis() - 25 * 3600 * 1000L);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(json.toString().getBytes("UTF-8"));
		}
		Manager.setCurrentPlaylist(null);

		// A plain LOAD applies an age limit that this file now exceeds, so nothing is loaded and
		// the current list stays null.
		manager.onHandleIntent(action("LOAD"));
		assertEquals("[PLAYLIST_SAVED, PLAYLIST_NOT_LOADED STALE]", broadcasts(PREFIX).toString());
		assertNull(Manager.getCurrentPlaylist());

		// Without a limit on its age the same file loads.
		manager.onHandleIntent(Manager.createLoadIntent(context, FILE));
		assertEquals("[PLAYLIST_LOADED stale]", broadcasts(PREFIX).toString());
		assertEquals("stale", Manager.getCurrentPlaylist().id);

		// A name with no file behind it is reported as NOT_FOUND, both in the broadcast and in the
		// stored status.
		manager.onHandleIntent(action("LOAD").putExtra(EXTRA + "FILENAME", "none.json"));
		assertEquals("[PLAYLIST_NOT_LOADED NOT_FOUND]", broadcasts(PREFIX).toString());
		assertEquals(PlaylistStatus.NOT_FOUND, Manager.readStatus(manager));
	}

	@Test
	public void expandReadsAFeedAndAPlaylistFileThenSaves() throws Exception {
		Map<String, String> pages = new HashMap<String, String>();
		// The feed has one item with a relative enclosure and one item with no enclosure. Its
		// iTunes image comes before a plain image whose values must not be picked.
		pages.put("/feed.xml", "<?xml version=\"1.0\"?><rss xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\"><channel>"
				+ "<title>Show</title><link>http://127.0.0.1/show</link><language>en</language>"
				+ "<copyright>C</copyright><itunes:author>Host</itunes:author>"
				+ "<itunes:image href=\"http://127.0.0.1/show.png\"/><itunes:category text=\"Music\"/>"
				+ "<image><url>http://127.0.0.1/other.png</url><title>Not this</title></image>"
				+ "<item><title>Ep 2</title><description>Second</description>"
				+ "<pubDate>Wed, 02 Oct 2002 08:00:00 GMT</pubDate>"
				+ "<enclosure url=\"ep2.mp3\" type=\"audio/mpeg\"/></item>"
				+ "<item><title>No audio</title></item></channel></rss>");
		pages.put("/list.xspf", "<playlist version=\"1\" xmlns=\"http://xspf.org/ns/0/\">"
				+ "<title>Mix</title><creator>DJ</creator><annotation>Notes</annotation>"
				+ "<info>http://127.0.0.1/info</info><image>http://127.0.0.1/mix.png</image><trackList>"
				+ "<track><location>t1.ogg</location><title>T1</title><creator>Band</creator>"
				+ "<album>LP</album></track></trackList></playlist>");
		// The table lists one asset and two expandable entries, a feed and an XSPF list, each
		// fetched from the local server.
		server = serve(pages);
		Manager.arrays = new String[][] {
				{"a.mp3", url(server, "/feed.xml"), url(server, "/list.xspf")},
				{"A", "Feed", "List"}, {"", "", ""}, {"asset", "expandable", "expandable"}};
		Manager manager = manager();
		Manager.setCurrentPlaylist(new Playlist.PlaylistExpander("screen", null).build());

		manager.onHandleIntent(expand());

		assertEquals("[PLAYLIST_EXPANDED screen, PLAYLIST_SAVED]", broadcasts(PREFIX).toString());
		assertEquals(PlaylistStatus.SAVED, Manager.readStatus(manager));
		Playlist p = Manager.getCurrentPlaylist();
		assertEquals("screen", p.id);
		// Three entries remain: the asset, the single feed episode and the single XSPF track; the
		// feed item without an enclosure adds nothing.
		assertEquals(3, p.size());
		assertEquals("a.mp3", p.getUri(0));
		AudioItem episode = p.getItem(1);
		// The episode's relative enclosure is resolved against the feed's URL.
		assertEquals(url(server, "/ep2.mp3"), episode.uri);
		// The episode takes its album from the channel title and its year from the publication
		// date.
		assertEquals("Ep 2 Second Show 2002", episode.title + " " + episode.description + " "
				+ episode.album + " " + episode.year);
		assertTrue(episode.isDownloadable());
		AudioItem track = p.getItem(2);
		assertEquals(url(server, "/t1.ogg") + " T1 Band LP", track.uri + " " + track.title + " "
				+ track.artist + " " + track.album);
		// Channel fields land on the playlist, and the artwork is the iTunes image rather than the
		// plain image URL.
		assertEquals("Show Host http://127.0.0.1/show.png Music http://127.0.0.1/show en C",
				p.title + " " + p.author + " " + p.artwork + " " + p.category + " " + p.link + " "
						+ p.language + " " + p.copyright);
		// The XSPF list's own fields land on the same playlist, and its location is the URL it was
		// fetched from.
		assertEquals("DJ Notes http://127.0.0.1/info http://127.0.0.1/mix.png " + url(server, "/list.xspf"),
				p.creator + " " + p.annotation + " " + p.info + " " + p.image + " " + p.location);

		// The saved file gives the expanded list back.
		manager.onHandleIntent(action("LOAD"));
		Playlist loaded = Manager.getCurrentPlaylist();
		assertEquals(3, loaded.size());
		assertTrue(loaded.hasSameOrder(p));
		assertEquals("Host", loaded.author);
	}

	@Test
	public void expandFailsWithoutAPlaylistOrWhenAnEntryCantBeFetched() throws Exception {
		server = serve(new HashMap<String, String>());
		// An empty page map makes the server answer 404 for the only entry.
		Manager.arrays = new String[][] {{url(server, "/gone.m3u")}, {"Gone"}, {""}, {"expandable"}};
		Manager manager = manager();

		// The first expansion runs with no current playlist, so its error broadcast carries no id;
		// the second carries the placeholder's id.
		manager.onHandleIntent(expand());
		Manager.setCurrentPlaylist(new Playlist.PlaylistExpander("screen", null).build());
		manager.onHandleIntent(expand());

		assertEquals("[ERROR ERROR_EXPANDING, ERROR ERROR_EXPANDING screen]", broadcasts(PREFIX).toString());
		assertEquals(0, Manager.getCurrentPlaylist().size());
		// A failed expansion writes no file, even though the intent asks to save after expanding.
		assertFalse(context.getFileStreamPath(FILE).exists());
	}

	@Test
	public void cancelStopsAnExpansionUnderWay() throws Exception {
		// asked tells the test that the fetch has reached the server; answer holds the reply back
		// until the cancel has been sent.
		final CountDownLatch asked = new CountDownLatch(1);
		final CountDownLatch answer = new CountDownLatch(1);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			asked.countDown();
			try {
				// Waits at most 10 seconds, so a test that never releases the latch still lets the
				// handler finish.
				answer.await(10, TimeUnit.SECONDS);
				exchange.sendResponseHeaders(200, -1);
			} catch (Exception e) {
				// The client has gone.
			}
			exchange.close();
		});
		server.start();
		Manager.arrays = new String[][] {{url(server, "/slow.pls")}, {"Slow"}, {""}, {"expandable"}};
		final Manager manager = manager();
		Manager.setCurrentPlaylist(new Playlist.PlaylistExpander("screen", null).build());
		// The expansion runs on its own thread, because it blocks inside the fetch while the test
		// sends the cancel.
		Thread worker = new Thread(() -> manager.onHandleIntent(expand()));
		worker.start();
		assertTrue(asked.await(10, TimeUnit.SECONDS));
		// While the fetch is held, each of the three status checks counts the expansion as under
		// way.
		assertTrue(Manager.isExpanding(manager));
		assertTrue(Manager.isLoadingOrExpanding(manager) && Manager.isSavingOrExpanding(manager));

		// The cancel goes through onStartCommand, the entry point for a started service, while the
		// worker thread is still inside onHandleIntent.
		manager.onStartCommand(action("CANCEL"), 0, 2);
		// Releasing the server's reply lets the blocked fetch return, so the worker can finish and
		// be joined within 10 seconds.
		answer.countDown();
		worker.join(10000);

		assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Manager.readStatus(manager));
		assertFalse(Manager.isLoadingOrExpanding(manager));
		assertEquals("[ERROR CANCELLED_EXPANDING screen]", broadcasts(PREFIX).toString());
		// The cancelled expansion leaves the placeholder list empty.
		assertEquals(0, Manager.getCurrentPlaylist().size());
	}
}
