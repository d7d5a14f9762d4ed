/*
 * Tests AudioCacheService against a local HTTP server: downloads with and without autoplay, a
 * cache hit, deletion, failures from an HTML type, a closed port and a 404, cancelling a download
 * that the server holds back, saving, loading and merging cache files, a file switch during a
 * download, and least-recently-used eviction in AudioCacheMap. Robolectric only records started
 * services, so handle builds each recorded service and calls its onHandleIntent itself. The
 * recorder logs each local broadcast's action, less the package prefix, into events, and the
 * assertions search that list.
 */
package com.ixlerel.dev1070938.app1175764;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Drives the cache as the screens do (AudioCache.action intents and the bound service's calls),
 * and runs each service request that it starts the way its IntentService worker would.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {

	/**
	 * Every action and extra name starts with this prefix; the recorder strips it, so events holds
	 * names like "AudioCache.broadcast.SAVED".
	 */
	private static final String P = "com.ixlerel.dev1070938.app1175764.";
	/**
	 * 3000 bytes, each set to 7 in setUp; the server writes the first 1000, then the other 2000.
	 */
	private static final byte[] AUDIO = new byte[3000];

	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private final BroadcastReceiver recorder = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			events.add(intent.getAction().substring(P.length()));
		}
	};
	/**
	 * requested opens once a /slow response has sent its first 1000 bytes; release lets the rest
	 * go, and after 10 seconds the server sends it anyway.
	 */
	private final CountDownLatch requested = new CountDownLatch(1);
	private final CountDownLatch release = new CountDownLatch(1);
	/**
	 * The Accept header of the latest request, written on the server's thread and read by the
	 * test.
	 */
	private volatile String accept;
	private Application app;
	private HttpServer server;
	private String base;
	private ServiceController<AudioCacheService> controller;
	private AudioCacheService cache;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The registry is static: the screens' tests leave the shared file's map in it.
		AudioCacheService.registerCacheMap("audio_cache.dat", null);
		Arrays.fill(AUDIO, (byte) 7);
		// Port 0 lets the system choose a free port, and base is built from the one chosen.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			accept = exchange.getRequestHeaders().getFirst("Accept");
			// /missing.mp3 answers 404 with no body, length -1.
			if (path.equals("/missing.mp3")) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			// A .html path is typed text/html, which the download test expects to end in ERROR;
			// every other path is audio/mpeg.
			exchange.getResponseHeaders().set("Content-Type", path.endsWith(".html") ? "text/html; charset=utf-8" : "audio/mpeg");
			// The full length of 3000 is announced before any byte is written, so a held-back
			// /slow body is an incomplete response, not a short one.
			exchange.sendResponseHeaders(200, AUDIO.length);
			OutputStream out = exchange.getResponseBody();
			out.write(AUDIO, 0, 1000);
			out.flush();
			if (path.startsWith("/slow")) {
				requested.countDown();
				try {
					release.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
			out.write(AUDIO, 1000, AUDIO.length - 1000);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";

		IntentFilter filter = new IntentFilter();
		// The broadcasts that carry CATEGORY_DEFAULT match only a filter that lists it.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		for (String action : new String[]{"FileDownloader.broadcast.DOWNLOADING", "FileDownloader.broadcast.PROGRESS",
				"FileDownloader.broadcast.DOWNLOADED", "FileDownloader.broadcast.ERROR", "FileDownloader.broadcast.CANCELLED",
				"AudioCache.broadcast.DOWNLOADING", "AudioCache.broadcast.DOWNLOADED", "AudioCache.broadcast.ALREADY_IN_CACHE",
				"AudioCache.broadcast.DELETED", "AudioCache.broadcast.ERROR", "AudioCache.broadcast.SAVED",
				"AudioCache.broadcast.LOADED"}) {
			filter.addAction(P + action);
		}
		LocalBroadcastManager.getInstance(app).registerReceiver(recorder, filter);
		// create() runs onCreate only; the tests deliver each command themselves through start.
		controller = Robolectric.buildService(AudioCacheService.class).create();
		cache = controller.get();
	}

	@After
	public void tearDown() {
		// The broadcast manager is a static singleton, so nothing may stay registered with it.
		controller.destroy();
		LocalBroadcastManager.getInstance(app).unregisterReceiver(recorder);
		release.countDown();
		server.stop(0);
	}

	/**
	 * AUTOPLAY is true exactly when an autoplay intent is given, so null asks for a download only.
	 */
	private Intent download(String url, PendingIntent autoplayIntent) {
		return new Intent(P + "AudioCache.action.DOWNLOAD").putExtra(P + "extra.FROM_URI", url)
				.putExtra(P + "extra.AUTOPLAY", autoplayIntent != null).putExtra(P + "extra.AUTOPLAY_INTENT", autoplayIntent);
	}

	private PendingIntent play() {
		// played() looks for this PLAY action among the broadcasts that the application has sent.
		return PendingIntent.getBroadcast(app, 0, new Intent("PLAY"), PendingIntent.FLAG_IMMUTABLE);
	}

	private boolean played() {
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if ("PLAY".equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}

	private void start(Intent intent) {
		// Delivered as the system would, then the main looper is drained so the local broadcasts
		// and posts it made take effect.
		cache.onStartCommand(intent, 0, 1);
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * Runs a started request in a new instance of its service, as its worker thread would, and
	 * returns the service's name.
	 */
	@SuppressWarnings("unchecked")
	private String handle(Intent intent) throws Exception {
		// The recorded start's component names the class to run.
		Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
		// onHandleIntent is protected, so it is looked up on the concrete class and opened by
		// reflection; getDeclaredMethod fails if that class only inherits it.
		Method onHandleIntent = type.getDeclaredMethod("onHandleIntent", Intent.class);
		onHandleIntent.setAccessible(true);
		// A new instance for each request, built with that request; the looper is drained
		// afterwards so the broadcasts it sent reach events.
		onHandleIntent.invoke(Robolectric.buildService(type, intent).create().get(), intent);
		shadowOf(getMainLooper()).idle();
		return type.getSimpleName();
	}

	private String handleNext() throws Exception {
		// With nothing started, getNextStartedService gives null and handle fails on it.
		return handle(shadowOf(app).getNextStartedService());
	}

	/**
	 * Polls every 10 ms, up to 1000 tries or about ten seconds, draining the main looper each time
	 * so broadcasts from other threads reach events.
	 */
	private void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; !condition.getAsBoolean(); i++) {
			assertTrue("timed out", i < 1000);
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
	}

	/**
	 * One download with autoplay fetches and plays the file; asking again is answered from the
	 * cache, and DELETE removes the file.
	 */
	@Test
	public void downloadWithAutoplayIsCachedAndPlayedThenDeleted() throws Exception {
		String url = base + "a.mp3";
		start(download(url, play()));
		assertEquals("FileDownloader", handleNext());

		assertTrue(events.containsAll(Arrays.asList("FileDownloader.broadcast.DOWNLOADING", "FileDownloader.broadcast.PROGRESS",
				"FileDownloader.broadcast.DOWNLOADED", "AudioCache.broadcast.DOWNLOADING", "AudioCache.broadcast.DOWNLOADED")));
		assertEquals("audio/*", accept);
		assertTrue(played());
		CacheItem item = cache.getItem(url);
		assertTrue(item.downloaded);
		assertEquals(CacheItem.CacheState.DOWNLOADED, item.state);
		File file = new File(cache.getFilePath(url));
		// The file lies directly in the cache directory, holds every byte sent, and its .tmp copy
		// is gone.
		assertEquals(cache.getCacheDirectory(), file.getParent());
		assertArrayEquals(AUDIO, Files.readAllBytes(file.toPath()));
		assertFalse(new File(cache.getTempPath(url)).exists());

		// A cached file is announced, not fetched again.
		start(download(url, null));
		assertTrue(events.contains("AudioCache.broadcast.ALREADY_IN_CACHE"));
		// No FileDownloader is started again, and the service leaves the foreground.
		assertNull(shadowOf(app).getNextStartedService());
		assertTrue(shadowOf(cache).isForegroundStopped());

		start(new Intent(P + "AudioCache.action.DELETE").putExtra(P + "extra.FROM_URI", url));
		await(() -> events.contains("AudioCache.broadcast.DELETED"));
		assertFalse(file.exists());
		assertFalse(cache.isCached(url));
		// Deleting keeps the map's entry but sets it back to READY.
		assertEquals(CacheItem.CacheState.READY, cache.getItem(url).state);
	}

	/**
	 * Each failing download ends in ERROR and leaves neither the file nor its .tmp copy.
	 */
	@Test
	public void unacceptableTypeDeadUrlAndMissingFileEndInError() throws Exception {
		int deadPort;
		// A port that is bound and closed at once has no listener, so the request fails to connect
		// instead of getting an HTTP answer.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			deadPort = socket.getLocalPort();
		}
		// One url per case: text/html content, a closed port, and a 404.
		String[] urls = {base + "page.html", "http://127.0.0.1:" + deadPort + "/a.mp3", base + "missing.mp3"};
		for (String url : urls) {
			start(download(url, null));
			assertEquals("FileDownloader", handleNext());
			// The url is the assertion message, so a failure names its case.
			assertEquals(url, CacheItem.CacheState.ERROR, cache.getItem(url).state);
			assertFalse(new File(cache.getFilePath(url)).exists());
			assertFalse(new File(cache.getTempPath(url)).exists());
		}
		assertEquals(3, Collections.frequency(events, "AudioCache.broadcast.ERROR"));
		assertFalse(events.contains("FileDownloader.broadcast.DOWNLOADED"));
	}

	/**
	 * Cancelling reaches a download that is really running, and only a matching cancel stops it.
	 */
	@Test
	public void cancelStopsTheRunningDownload() throws Exception {
		String url = base + "slow.mp3";
		start(download(url, null));
		Intent request = shadowOf(app).getNextStartedService();
		// Built directly so that its onStartCommand hands the request to a worker thread of its
		// own, which the other requests in these tests do not get.
		ServiceController<FileDownloader> downloader = Robolectric.buildService(FileDownloader.class, request).create();
		// The downloader's worker thread runs the request, and the server holds the body back.
		downloader.get().onStartCommand(request, 0, 1);
		// The server has sent 1000 bytes and holds the rest, so the download is under way.
		assertTrue(requested.await(10, TimeUnit.SECONDS));

		// A cancel for another url, or one older than the download, is ignored.
		Intent other = new Intent(FileDownloader.ACTION_CANCEL).putExtra(FileDownloader.EXTRA_FROM_URI, base + "other.mp3");
		downloader.get().onStartCommand(other, 0, 2);
		downloader.get().onStartCommand(new Intent(other).putExtra(FileDownloader.EXTRA_FROM_URI, url)
				.putExtra(FileDownloader.EXTRA_TIMESTAMP, 1L), 0, 3);
		// Neither the other url's cancel nor the one with timestamp 1 stopped the service.
		assertFalse(shadowOf(downloader.get()).isStoppedBySelf());

		// cancelDownload starts a cancel request, which is then given to the running downloader.
		cache.cancelDownload(url);
		Intent cancel = shadowOf(app).getNextStartedService();
		downloader.get().onStartCommand(cancel, 0, 4);
		assertTrue(shadowOf(downloader.get()).isStoppedBySelf());
		// As the system does after stopSelf: the queued cancel intents are dropped.
		downloader.destroy();
		// Releasing the body lets the worker go on and reach the cancel; the wait ends when
		// exactly two CANCELLED broadcasts have come.
		release.countDown();
		await(() -> Collections.frequency(events, "FileDownloader.broadcast.CANCELLED") == 2);

		// A cancel that a worker reaches is no download of its own.
		handle(cancel);

		// The cancelled item is not cached, has no file, and the broken-off download sent no
		// ERROR.
		assertEquals(CacheItem.CacheState.CANCELLED, cache.getItem(url).state);
		assertFalse(cache.isCached(url));
		assertFalse(new File(cache.getFilePath(url)).exists());
		assertFalse(events.contains("FileDownloader.broadcast.ERROR"));
	}

	/**
	 * A screen's own cache file is saved, merged into the shared file and deleted, and the merged
	 * map survives a restart.
	 */
	@Test
	public void mapIsSavedLoadedBackAndMerged() throws Exception {
		String url = base + "a.mp3";
		// An older screen's own cache file records a download and is saved once it ends.
		cache.setCurrentFile("screen_cache.dat");
		// Making a file current starts a loader for it.
		assertEquals("AudioCacheLoader", handleNext());
		start(download(url, null));
		assertEquals("FileDownloader", handleNext());
		// The download's end starts a saver for the current file.
		assertEquals("AudioCacheSaver", handleNext());
		assertTrue(events.contains("AudioCache.broadcast.SAVED"));
		controller.destroy();

		// The next start switches to the shared file and merges the screen's file into it.
		controller = Robolectric.buildService(AudioCacheService.class).create();
		cache = controller.get();
		cache.setCurrentFile("audio_cache.dat");
		assertEquals("AudioCacheLoader", handleNext());
		// loadIfMissing starts a loader for the screen's file, whose items are merged into the
		// current map.
		cache.loadIfMissing("screen_cache.dat");
		assertEquals("AudioCacheLoader", handleNext());
		assertTrue(events.contains("AudioCache.broadcast.LOADED"));
		assertTrue(cache.isCached(url));
		// After the merge the screen's file is deleted, so asking again starts nothing.
		await(() -> !app.getFileStreamPath("screen_cache.dat").exists());
		cache.loadIfMissing("screen_cache.dat");
		assertNull(shadowOf(app).getNextStartedService());

		// Stopping saves the merged map; a new process loads it back.
		controller.destroy();
		assertEquals("AudioCacheSaver", handleNext());
		// Clearing the static registry drops the map held in memory, as a new process would have
		// none, so the next load must read the saved file.
		AudioCacheService.registerCacheMap("audio_cache.dat", null);
		controller = Robolectric.buildService(AudioCacheService.class).create();
		cache = controller.get();
		cache.setCurrentFile("audio_cache.dat");
		assertEquals("AudioCacheLoader", handleNext());
		assertTrue(cache.isCached(url));
		assertEquals(CacheItem.CacheState.DOWNLOADED, cache.getItem(url).state);
		assertTrue(new File(cache.getFilePath(url)).exists());
	}

	/**
	 * A download that ends after the current file changes is recorded in the file that was current
	 * when it started.
	 */
	@Test
	public void downloadEndingAfterASwitchIsRecordedInItsOwnFile() throws Exception {
		String url = base + "a.mp3";
		cache.setCurrentFile("first.dat");
		assertEquals("AudioCacheLoader", handleNext());
		start(download(url, play()));
		// The request is taken but not run yet, so the switch happens while it is pending.
		Intent request = shadowOf(app).getNextStartedService();
		cache.setCurrentFile("second.dat");
		// The switch saves first.dat and then loads second.dat.
		assertEquals("AudioCacheSaver", handleNext());
		assertEquals("AudioCacheLoader", handleNext());

		assertEquals("FileDownloader", handle(request));
		assertFalse(played());
		// The download's end starts an AudioCacheUpdater, and the autoplay intent fires only once
		// that has run.
		assertEquals("AudioCacheUpdater", handleNext());
		assertTrue(played());
		assertTrue(events.contains("AudioCache.broadcast.DOWNLOADED"));
		// The item is not in the current second.dat map but is cached in first.dat when that is
		// loaded.
		assertFalse(cache.isAvailable(url));
		assertTrue(AudioCacheLoader.load(app, "first.dat").isCached(url));
	}

	@Test
	public void mapBeyondItsCapacityDropsTheLeastRecentlyUsedItemAndDeletesItsFile() throws Exception {
		File file = new File(app.getCacheDir(), "a.mp3");
		assertTrue(file.createNewFile());
		List<String> deleted = new ArrayList<>();
		// Capacity 2; the listener records each removal as its url, path and flag.
		AudioCacheMap map = new AudioCacheMap(2, (url, path, ok) -> deleted.add(url + " " + path + " " + ok));
		map.setFilePath("a", file.getPath());
		map.setItemDownloaded("a", true);
		map.setItemStatus("b", CacheItem.CacheState.QUEUED);
		// Reading a makes it more recently used than b, so adding c drops b.
		map.getItem("a");
		map.setItemStatus("c", CacheItem.CacheState.QUEUED);
		assertFalse(map.isAvailable("b"));
		assertTrue(map.isAvailable("a"));

		// Adding d drops a, now the least recently used; the deletion is awaited rather than
		// checked at once, then a's file is gone.
		map.setItemStatus("d", CacheItem.CacheState.QUEUED);
		await(() -> !deleted.isEmpty());
		assertEquals(Collections.singletonList("a " + file.getPath() + " true"), deleted);
		assertFalse(file.exists());
		assertFalse(map.isAvailable("a"));
	}
}
