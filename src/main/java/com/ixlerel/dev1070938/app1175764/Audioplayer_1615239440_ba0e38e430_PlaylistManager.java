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

/**
 * An {@link IntentService} subclass for handling playlist items in a background
 * thread.
 */
public class Audioplayer_1615239440_ba0e38e430_PlaylistManager extends IntentService {
	// ---------------------------------------------------
	private static Playlist currentPlaylist = null;
	/**
	 * onHandleIntent and onStartCommand match actions with equals, so an intent whose action
	 * differs from these constants is ignored.
	 */
	private static final String ACTION_LOAD = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239440_ba0e38e430.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239440_ba0e38e430.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239440_ba0e38e430.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239440_ba0e38e430.PlaylistManager.action.CANCEL";
	/**
	 * All broadcast names are built on this prefix. getActionPrefix exposes it so receivers can
	 * match them.
	 */
	private static final String ACTION_PREFIX = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239440_ba0e38e430.PlaylistManager.";
	// name of the shared preferences holding the status
	private static final String PREFS_NAME = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239440_ba0e38e430.PlaylistManager";
	// ---------------------------------------------------
	private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	// ---------------------------------------------------
	// errors & information are broadcasted using these extra fields
	private static final String EXTRA_PREFIX = "com.ixlerel.dev1070938.app1175764.PlaylistManager.";
	/**
	 * Extra keys use EXTRA_PREFIX, not ACTION_PREFIX. Senders and receivers must share these
	 * constants.
	 */
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	// ---------------------------------------------------
	
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Written on the worker thread and read from onStartCommand and onDestroy on the main thread,
	 * hence volatile.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set in onCreate. Every send method uses it, so broadcasts work only after onCreate has run.
	 */
	private LocalBroadcastManager broadcastManager;
	/**
	 * Set on the main thread in onStartCommand and read by the worker thread, hence volatile. Only
	 * ever set to true.
	 */
	private volatile boolean cancelled;

	/** Default constructor for PlaylistManager. */
	public Audioplayer_1615239440_ba0e38e430_PlaylistManager() {
		// Name of the worker thread that runs onHandleIntent.
		super("Audioplayer_1615239440_ba0e38e430_PlaylistManager");
	}

	/**
	 * Creates an intent that makes this service load the given playlist file
	 * without checking its age.
	 * @param context the context
	 * @param filename the playlist filename
	 * @return the load intent
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		// The explicit component makes the intent reach this service, not some other handler of
		// ACTION_LOAD.
		final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1615239440_ba0e38e430_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// 0 turns the age check off. Without this extra, onHandleIntent falls back to 86400000 ms
		// (24 hours).
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
		return intent;
	}

	/**
	 * Load the playlist file and store all information in a new
	 * {@link Playlist} object.
	 * 
	 * @param filename The path and filename of the playlist.
	 * @param maxFileAgeMillisecs The maximum age in Milliseconds; 0 to ignore.
	 * 
	 * @return The loaded playlist, or null if it was not loaded.
	 */
	private Playlist loadPlaylist(final String filename, final long maxFileAgeMillisecs) {
		Playlist result = null;
		loader = new Playlist.PlaylistLoader();
		if (loader == null) {
			return result;
		}
		try {
			// Taken before open, so the age is measured from when loading began.
			final long stamp = System.currentTimeMillis();
			loader.open(this, filename);
			// skip loading if the loader was cancelled or failed
			if (loader.isCancelled() || loader.isFailed()) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				return result;
			}
			// Example: stamp 10000, timestamp 4000 gives age 6000. With a max of 5000 the file is
			// STALE. A negative age (timestamp in the future) is also STALE.
			final long fileAgeMillisecs = stamp - loader.timestamp;
			// Check age of the file only if maxFileAgeMillisecs is positive
			if (maxFileAgeMillisecs > 0
					&& (fileAgeMillisecs < 0 || fileAgeMillisecs > maxFileAgeMillisecs)) {
				// A stale file is not read. The null result makes onHandleIntent broadcast
				// PLAYLIST_NOT_LOADED with status STALE.
				setStatus(PlaylistStatus.STALE);
				return result;
			}
			// FRESH is set only after read returns. AudioService is told before onHandleIntent
			// broadcasts the load.
			result = loader.read(this);
			setStatus(PlaylistStatus.FRESH);
			AudioService.onPlaylistLoaded(result);
		} catch (final FileNotFoundException e) {
			// FileNotFoundException is an IOException, so this catch must stay before the general
			// one.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (final IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return result;
	}
	
	/**
	 * Retrieve the current status from the shared preferences.
	 * @param context the context
	 * @return the current status of the PlaylistManager
	 */
	static PlaylistStatus readStatus(final ContextWrapper context) {
		// A missing preference file or key yields UNKNOWN.
		PlaylistStatus result = PlaylistStatus.UNKNOWN;

		final SharedPreferences sharedPreferences = context.getSharedPreferences(
				PREFS_NAME,
				Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			final String key = "STATUS";
			if (sharedPreferences.contains(key)) {
				// valueOf throws IllegalArgumentException for a stored name that matches no
				// constant. Renaming a PlaylistStatus constant breaks values stored earlier.
				result = PlaylistStatus.valueOf(sharedPreferences.getString(key,
						PlaylistStatus.UNKNOWN.name()));
			}
		}
		return result;
	}

	/**
	 * Return the action prefix.
	 * @return the action prefix
	 */
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
	/**
	 * Set current Playlist object.
	 * 
	 * @param playlist The {@link Playlist} object.
	 */
	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Save playlist file.
	 * @param playlist Playlist
	 * @param filename Filename
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		// A null or empty filename or a null playlist ends in ERROR_SAVING plus an error
		// broadcast. A null filename is left out of that broadcast.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendError(filename, null);
			return;
		}
		// onDestroy checks SAVING so that a save in progress is not aborted.
		setStatus(PlaylistStatus.SAVING);
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) {
			return;
		}
		try {
			loader.save(this, filename);
			// SAVED is stored before the broadcast, so a receiver calling readStatus already sees
			// it.
			setStatus(PlaylistStatus.SAVED);
			sendPlaylistSaved(filename);
		} catch (final IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendError(filename, null);
		}
	}

	/**
	 * Set the current status of the PlaylistManager and update sharedPreferences.
	 * @param status the current status
	 */
	private void setStatus(final PlaylistStatus status) {
		// The field feeds broadcasts and onDestroy. The preference lets the static checks read the
		// status without this instance.
		this.status = status;
		saveStatus("STATUS", status);
	}
	
	/**
	 * Get current Playlist object.
	 * 
	 * @return loaded Playlist object.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Is expanding current playlist.
	 * @param context the Context using this class
	 * @return whether the PlaylistManager is currently expanding current playlist
	 */
	static boolean isExpanding(final ContextWrapper context) {
		// Reads the stored status, which keeps its last value after the service has stopped.
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Is loading or expanding current playlist.
	 * @param context the Context using this class
	 * @return whether the PlaylistManager is currently loading or expanding current playlist
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		// EXPANDING also counts as loading.
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Is saving or expanding current playlist.
	 * @param context the Context using this class
	 * @return whether or not the PlaylistManager is currently saving or expanding current playlist
	 */
	static boolean isSavingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A running save is left to finish. A pending or running load is marked cancelled
		// instead.
		if ((this.status != PlaylistStatus.SAVING)
				&& (this.loader != null) && ((this.loader.isPending() || this.loader.isRunning()))) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if ((expander != null) && ((expander.isPending() || expander.isRunning()))) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Save playlist status.
	 * @param key the key
	 * @param status the playlist status
	 */
	private void saveStatus(final String key, final PlaylistStatus status) {
		final SharedPreferences sharedPreferences = getSharedPreferences( 
				PREFS_NAME,
				Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			final SharedPreferences.Editor edit = sharedPreferences.edit();
			if (edit != null) {
				edit.putString(key, status.name());
				// commit writes before returning, so the status is stored by the time setStatus
				// returns.
				edit.commit();
			}
		}
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		// Gets data from the incoming Intent
		if (intent != null) {
			// Runs on the worker thread, one queued intent at a time, in arrival order.
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is stored before the filename check, so isLoading turns true as soon as
				// handling starts.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A missing age extra means a one-day limit (86400000 ms). createLoadIntent always
				// passes 0.
				final long maxFileAgeMillisecs = 
						intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				// An empty filename is treated like a missing one.
				if ((filename == null) || ("".equals(filename))) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendError(filename, null);
					return;
				}
				final Playlist playlist = loadPlaylist(filename, maxFileAgeMillisecs);
				// Cancellation takes precedence even when a playlist was read. That playlist is
				// then neither published nor broadcast.
				if (cancelled || (loader != null && loader.isCancelled()) || 
						(expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					sendError(filename, null);
				} else if (playlist != null) {
					sendPlaylistLoaded(playlist, filename);
				} else {
					sendPlaylistNotLoaded(filename);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Read once so that a later change to currentPlaylist does not affect this
				// expansion.
				final Playlist origPlaylist = currentPlaylist;
				if (origPlaylist != null) {
					final String origPlaylistId = origPlaylist.id;
					Playlist expandedPlaylist = null;
					// A missing extra gives 0, which is not a valid resource id. getStringArray
					// then throws Resources.NotFoundException.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test, so saving can be requested without a name.
					// savePlaylist then reports ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename)
							&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// A cancel that arrived before this point skips the expansion entirely.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendError(null, origPlaylist.id);
						return;
					} else if (origPlaylist != null) {
						final Resources resources = getResources();
						if (resources != null) {
							expander = new Playlist.PlaylistExpander(origPlaylist.id, origPlaylist.title);
							if (expander != null) {
								final String[] filenames = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources
										.getStringArray(descriptionsResId);
								final String[] trackTypes = resources.getStringArray(trackTypesResId);

								expander.creator = origPlaylist.creator;
								expander.info = origPlaylist.info;
								expander.annotation = origPlaylist.annotation;
								expander.image = origPlaylist.image;
								expander.shuffleMode = origPlaylist.shuffleMode;

								expandedPlaylist = expander
										.setTracks(filenames, titles, descriptions, trackTypes).expand();
							}
						}
					}
					// Covers a cancel that arrived while expand was running.
					if ((expander != null) && (expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendError(null, origPlaylist.id);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the expanded playlist. currentPlaylist is replaced
						// by the expanded one only in the next call.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						sendPlaylistExpanded(expandedPlaylist);

						// The expanded playlist is saved. Status then moves from EXPANDED through
						// SAVING to SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}

					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						sendError(null, origPlaylistId);
					}

				} else {
					// No current playlist means there is nothing to expand.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendError(null, null);
				}

			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves currentPlaylist as it stands when this intent is handled. A null value
				// ends in ERROR_SAVING.
				final Playlist playlist = currentPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// do nothing since cancel is handled in
				// onStartCommand()
			}
		}
	}

	/**
	 * Send a broadcast that a playlist was loaded.
	 * @param playlist Playlist
	 * @param filename Filename
	 */
	private void sendPlaylistLoaded(final Playlist playlist, final String filename) {
		if (playlist == null) {
			return;
		}
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Published before the broadcast, so receivers calling getCurrentPlaylist get this
		// playlist.
		Audioplayer_1615239440_ba0e38e430_PlaylistManager.currentPlaylist = playlist;
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Send a broadcast, that playlist loading failed.
	 * @param filename Filename
	 */
	private void sendPlaylistNotLoaded(final String filename) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name (for example STALE or NOT_FOUND) tells receivers why nothing was loaded.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Send a broadcast, that a playlist was expanded.
	 * @param playlist Playlist
	 */
	private void sendPlaylistExpanded(final Playlist playlist) {
		if (playlist == null) {
			return;
		}
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The expanded playlist replaces the current one before receivers are notified.
		Audioplayer_1615239440_ba0e38e430_PlaylistManager.currentPlaylist = playlist;
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Send a broadcast, that a playlist was saved.
	 * @param filename Filename
	 */
	private void sendPlaylistSaved(final String filename) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Send a broadcast, that an error occured.
	 * @param filename Filename
	 * @param playlistId Playlist ID
	 */
	private void sendError(final String filename, final String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name gives the error kind. The filename and id extras are added only when
		// non-null.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// onStartCommand runs on the main thread before the intent is queued, so a cancel
				// takes effect while the worker is still busy.
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// onDestroy follows and cancels whatever is still pending or running.
				stopSelf();
			}
		}
		// The cancel intent is queued like any other, but onHandleIntent does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}
}
