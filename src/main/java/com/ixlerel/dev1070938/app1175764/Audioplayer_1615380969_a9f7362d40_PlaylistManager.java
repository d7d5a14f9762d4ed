/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. Progress is kept as a PlaylistStatus, both in a
 * field and in private shared preferences, so other components can poll it through readStatus and
 * the is… helpers. LOAD reads a file and checks its age, then stores the result in the static
 * loadedPlaylist. EXPAND needs that playlist (from a load or setCurrentPlaylist) and rebuilds it
 * from four string-array resources. SAVE writes loadedPlaylist. A cancel is handled in
 * onStartCommand on the main thread, so it reaches the loader or expander that is running now
 * instead of waiting in the queue.
 */
package com.ixlerel.dev1070938.app1175764;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1615380969_a9f7362d40_PlaylistManager extends IntentService {

	/**
	 * Written by onStartCommand on the main thread and read by the worker thread, which is why it
	 * is volatile; nothing shown clears it.
	 */
	private volatile boolean cancelled;
	/**
	 * Mirrors the last value passed to setStatus; broadcasts copy its name into the status extra.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Holds the loader or saver in use, so a cancel or onDestroy on the main thread can mark it
	 * cancelled while the worker is still using it.
	 */
	private volatile Playlist.PlaylistLoader fileLoader;
	private volatile Playlist.PlaylistExpander expander;
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * Static so that it outlives a single intent and service instance; EXPAND and SAVE read it,
	 * and LOAD and EXPAND replace it on success.
	 */
	private static Playlist loadedPlaylist;

	private final static String ACTION_LOAD = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615380969_a9f7362d40.PlaylistManager.action.LOAD";
	private final static String ACTION_EXPAND = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615380969_a9f7362d40.PlaylistManager.action.EXPAND";
	private final static String ACTION_SAVE = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615380969_a9f7362d40.PlaylistManager.action.SAVE";
	private final static String ACTION_CANCEL = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615380969_a9f7362d40.PlaylistManager.action.CANCEL";
	public final static String PLAYLIST_LOADED_ACTION = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615380969_a9f7362d40.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public final static String PLAYLIST_EXPANDED_ACTION = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615380969_a9f7362d40.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public final static String PLAYLIST_SAVED_ACTION = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615380969_a9f7362d40.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public final static String PLAYLIST_NOT_LOADED_ACTION = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615380969_a9f7362d40.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public final static String PLAYLIST_ERROR = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615380969_a9f7362d40.PlaylistManager.broadcast.ERROR";
	public final static String PLAYLIST_STATUS_EXTRA = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.STATUS";
	public final static String PLAYLIST_FILENAME_EXTRA = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME";
	public final static String PLAYLIST_MAX_AGE_MILLISECS_EXTRA = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public final static String PLAYLIST_ID_EXTRA = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.PLAYLIST_ID";
	public final static String PLAYLIST_FILES_RES_ID_EXTRA = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILES_RES_ID";
	public final static String PLAYLIST_TITLES_RES_ID_EXTRA = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TITLES_RES_ID";
	public final static String PLAYLIST_DESCRIPTIONS_RES_ID_EXTRA = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public final static String PLAYLIST_TRACK_TYPES_RES_ID_EXTRA = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public final static String PLAYLIST_SAVE_AFTER_EXPANDING_EXTRA = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	public final static String PLAYLIST_MANAGER_PREFS = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615380969_a9f7362d40.PlaylistManager";
	public final static String PLAYLIST_STATUS_PREF = "STATUS";

	public Audioplayer_1615380969_a9f7362d40_PlaylistManager() {
		super("Audioplayer_1615380969_a9f7362d40_PlaylistManager");
	}

	/**
	 * The prefix shared by every action and broadcast name above, though not by the extra keys.
	 */
	public static String getActionPrefix() {
		return "com.ixlerel.dev1070938.app1175764.Audioplayer_1615380969_a9f7362d40.PlaylistManager.";
	}

	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, so the file is read whatever
	 * its timestamp.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1615380969_a9f7362d40_PlaylistManager.class);
		intent.putExtra(PLAYLIST_FILENAME_EXTRA, filename);
		intent.putExtra(PLAYLIST_MAX_AGE_MILLISECS_EXTRA, 0L);
		return intent;
	}

	static Playlist getCurrentPlaylist() {
		return loadedPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(PLAYLIST_FILENAME_EXTRA);
				// When the extra is absent the limit is one day: 24 × 60 × 60 × 1000 = 86,400,000
				// ms.
				final long maxAge = intent.getLongExtra(PLAYLIST_MAX_AGE_MILLISECS_EXTRA,
						86400000); // day
				if (filename == null || "".equals(filename)) {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAge);
					// Checked after loading so that a cancel arriving during open or read is
					// reported as CANCELLED_LOADING rather than as a result; a stale expander from
					// an earlier EXPAND also counts.
					if (cancelled || (fileLoader != null && fileLoader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							final Intent loaded = new Intent();
							loaded.setAction(PLAYLIST_LOADED_ACTION);
							loaded.addCategory(Intent.CATEGORY_DEFAULT);
							// Stored before the broadcast is sent, so receivers can call
							// getCurrentPlaylist as soon as they hear it.
							loadedPlaylist = playlist;
							loaded.putExtra(PLAYLIST_FILENAME_EXTRA, filename);
							loaded.putExtra(PLAYLIST_ID_EXTRA, playlist.id);
							broadcastManager.sendBroadcast(loaded);
						}
					} else {
						// A null playlist with no cancel still carries whatever status
						// loadPlaylist set: STALE, NOT_FOUND or ERROR_LOADING.
						final Intent notLoaded = new Intent();
						notLoaded.setAction(PLAYLIST_NOT_LOADED_ACTION);
						notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
						notLoaded.putExtra(PLAYLIST_STATUS_EXTRA, status.name());
						notLoaded.putExtra(PLAYLIST_FILENAME_EXTRA, filename);
						broadcastManager.sendBroadcast(notLoaded);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Read once, so a later change to the static field does not affect this expansion.
				Playlist inputPlaylist = loadedPlaylist;
				if (inputPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					final String playlistId = inputPlaylist.id;
					Playlist outputPlaylist = null;
					// Callers must supply all four resource IDs, because an absent extra yields 0
					// and getStringArray cannot resolve ID 0.
					int filesResId = intent.getIntExtra(PLAYLIST_FILES_RES_ID_EXTRA, 0);
					int titlesResId = intent.getIntExtra(PLAYLIST_TITLES_RES_ID_EXTRA, 0);
					int descriptionsResId = intent.getIntExtra(PLAYLIST_DESCRIPTIONS_RES_ID_EXTRA, 0);
					int trackTypesResId = intent.getIntExtra(PLAYLIST_TRACK_TYPES_RES_ID_EXTRA, 0);
					String filename = intent.getStringExtra(PLAYLIST_FILENAME_EXTRA);
					// A null filename passes this test, so with the flag set savePlaylist still
					// runs; it then rejects null with ERROR_SAVING.
					boolean saveAfterExpanding = (!"".equals(filename)) &&
							intent.getBooleanExtra(PLAYLIST_SAVE_AFTER_EXPANDING_EXTRA, false);
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, inputPlaylist.id);
						return;
					} else {
						Resources resources = getResources();
						if (resources != null) {
							// Assigned to the field before expand() so that a cancel from
							// onStartCommand can reach it while it runs.
							expander = new Playlist.PlaylistExpander(inputPlaylist.id, inputPlaylist.title);
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								expander.author = inputPlaylist.author;
								expander.artwork = inputPlaylist.artwork;
								expander.description = inputPlaylist.description;
								expander.link = inputPlaylist.link;
								expander.shuffleMode = inputPlaylist.shuffleMode;
								outputPlaylist = expander.setTracks(files, titles, descriptions, trackTypes).expand();
							}
						}
					}
					// Reports a cancel that arrived while expanding
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						if (outputPlaylist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							// AudioService is told before the broadcast goes out and before
							// loadedPlaylist is replaced.
							AudioService.onPlaylistExpanded(outputPlaylist);
							if (outputPlaylist != null) {
								Intent expanded = new Intent();
								expanded.setAction(PLAYLIST_EXPANDED_ACTION);
								expanded.addCategory(Intent.CATEGORY_DEFAULT);
								// Replacing the input makes a later SAVE or expand-and-save write
								// the expanded playlist.
								loadedPlaylist = outputPlaylist;
								expanded.putExtra(PLAYLIST_ID_EXTRA, outputPlaylist.id);
								broadcastManager.sendBroadcast(expanded);
							}
							if (saveAfterExpanding) {
								savePlaylist(outputPlaylist, filename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever loadedPlaylist holds when this intent reaches the front of the
				// queue.
				savePlaylist(loadedPlaylist, intent.getStringExtra(PLAYLIST_FILENAME_EXTRA));
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// onStartCommand runs before the intent is queued, so this branch takes effect at
			// once; the queued copy does nothing in onHandleIntent.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (fileLoader != null) {
					// The loader is cancelled by setting its state directly, while the expander
					// has its own cancel().
					fileLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// While SAVING, fileLoader holds the save in progress, so it is left alone instead of
		// being marked cancelled.
		if (status != PlaylistStatus.SAVING && fileLoader != null
				&& (fileLoader.isPending() || fileLoader.isRunning())) {
			fileLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Returns null when the file is stale, missing or unreadable, or when the loader is cancelled
	 * or failed after open. The status set here says which (ERROR_LOADING for a failed loader); a
	 * cancelled loader leaves the caller's status.
	 */
	private Playlist loadPlaylist(String filename, long maxInterval) {
		Playlist playlist = null;
		fileLoader = new Playlist.PlaylistLoader();
		if (fileLoader != null) {
			try {
				// The time is taken before open, so time spent opening does not count toward the
				// file's age.
				long now = System.currentTimeMillis();
				fileLoader.open(this, filename);
				if (!fileLoader.isCancelled() && !fileLoader.isFailed()) {
					long timeSpan = now - fileLoader.timestamp;
					// A limit of 0 or less disables the check. Example: limit 86,400,000 and a
					// timestamp 90,000,000 ms old gives STALE and returns null without reading; a
					// timestamp in the future makes timeSpan negative and is also STALE.
					if (maxInterval > 0 && (timeSpan < 0 || timeSpan > maxInterval)) {
						setStatus(PlaylistStatus.STALE);
						return playlist;
					}
					playlist = fileLoader.read(this);
					setStatus(PlaylistStatus.FRESH);
					// FRESH is set before AudioService is notified, so a status read from inside
					// that callback already sees it.
					AudioService.onPlaylistLoaded(playlist);
				} else if (fileLoader.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fnf) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Writes the playlist through a new PlaylistLoader wrapping it, then broadcasts
	 * PLAYLIST_SAVED; a null or empty filename or a null playlist gives ERROR_SAVING and an error
	 * broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// Replaces fileLoader, so onDestroy sees the saver, which its SAVING guard protects.
		fileLoader = new Playlist.PlaylistLoader(playlist);
		if (fileLoader != null) {
			try {
				fileLoader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	/**
	 * Each status change is written to the field and to preferences, so polling components and
	 * broadcasts agree.
	 */
	private void setStatus(PlaylistStatus stat) {
		status = stat;
		storeStatus(PLAYLIST_STATUS_PREF, stat);
	}

	private void storeStatus(String pref, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFS,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(pref, status.name());
				// commit writes synchronously, so the value is stored before the worker moves on
				// and before any broadcast that follows.
				editor.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN when no status has been stored; otherwise returns the stored name converted
	 * back through valueOf.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(
				PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);
		if (prefs != null &&
				prefs.contains(PLAYLIST_STATUS_PREF)) {
			result = PlaylistStatus.valueOf(prefs.getString(
					PLAYLIST_STATUS_PREF, PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	private void broadcastError(String filename, String playlistId) {
		Intent error = new Intent();
		error.setAction(PLAYLIST_ERROR);
		error.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the current status, which is why each caller sets the status before calling
		// this; a null filename or id is left out of the intent.
		error.putExtra(PLAYLIST_STATUS_EXTRA, this.status.name());
		if (filename != null) {
			error.putExtra(PLAYLIST_FILENAME_EXTRA, filename);
		}
		if (playlistId != null) {
			error.putExtra(PLAYLIST_ID_EXTRA, playlistId);
		}
		broadcastManager.sendBroadcast(error);
	}

	private void broadcastPlaylistSaved(String filename) {
		final Intent saved = new Intent();
		saved.setAction(PLAYLIST_SAVED_ACTION);
		saved.addCategory(Intent.CATEGORY_DEFAULT);
		saved.putExtra(PLAYLIST_FILENAME_EXTRA, filename);
		broadcastManager.sendBroadcast(saved);
	}

}
