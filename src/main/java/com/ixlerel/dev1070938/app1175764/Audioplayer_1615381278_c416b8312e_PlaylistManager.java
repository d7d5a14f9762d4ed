/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. Every step records a PlaylistStatus through
 * setStatus, which also commits it to shared preferences so the static readStatus helpers can
 * query progress from any component. A successful load or expand stores its result in the static
 * currentPlaylist, which EXPAND and SAVE then take as input, so those two need a prior load or a
 * setCurrentPlaylist call. Cancellation arrives through onStartCommand on the main thread and
 * reaches the worker through the volatile cancelled, loader and expander fields.
 */
package com.ixlerel.dev1070938.app1175764;

import static com.ixlerel.dev1070938.app1175764.PlaylistStatus.*;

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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1615381278_c416b8312e_PlaylistManager extends IntentService {

	/*
	 * Prefix of this service's actions and broadcasts.
	 */
	private static final String KEY_PREFIX = 
            "com.ixlerel.dev1070938.app1175764.Audioplayer_1615381278_c416b8312e.PlaylistManager.";

	/**
	 * Preferences file holding the last status under PREF_STATUS, so readStatus works from any
	 * ContextWrapper even while no instance of this service exists.
	 */
	private static final String PREFS_NAME =
            "com.ixlerel.dev1070938.app1175764.Audioplayer_1615381278_c416b8312e.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";

	/**
	 * Request actions dispatched in onHandleIntent; ACTION_CANCEL is acted on in onStartCommand
	 * instead.
	 */
	private static final String ACTION_LOAD = KEY_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = KEY_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = KEY_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = KEY_PREFIX + "action.CANCEL";

	/**
	 * These extras serve both incoming requests and outgoing broadcasts, for example
	 * EXTRA_FILENAME appears in LOAD, SAVE and the saved, loaded and error broadcasts.
	 */
	private static final String EXTRA_PREFIX = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

	/**
	 * 24 * 60 * 60 * 1000; the maximum file age for ACTION_LOAD when the request carries no
	 * EXTRA_MAX_AGE_MILLISECS.
	 */
	private static final long ONE_DAY_AS_MILLISECONDS = 86400000L;
	
	/**
	 * Volatile because the worker thread writes these while onStartCommand and onDestroy read them
	 * on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;

	/**
	 * Sent through LocalBroadcastManager, so only receivers in this process get them, each with
	 * CATEGORY_DEFAULT added.
	 */
	private static final String BROADCAST_PLAYLIST_SAVED = KEY_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = KEY_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_LOADED = KEY_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = KEY_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_ERROR = KEY_PREFIX + "broadcast.ERROR";

	/**
	 * Puts a max age of 0, which loadPlaylist treats as no age limit, so intents built here never
	 * fall back to the one-day default.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1615381278_c416b8312e_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	public Audioplayer_1615381278_c416b8312e_PlaylistManager() {
		super(Audioplayer_1615381278_c416b8312e_PlaylistManager.class.getSimpleName());
	}

	/**
	 * Returns null unless the file was read. Sets FRESH, STALE, NOT_FOUND or ERROR_LOADING (also
	 * when the loader reports an error after open), but leaves the status unchanged when the loader
	 * is cancelled.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
		Playlist result = null;

		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Time is taken before open, so the file age is measured from the start of the
				// request.
				long currentTimeMillis = System.currentTimeMillis();
				loader.open(this, filename);
				// A cancelled loader returns null without touching the status; onHandleIntent then
				// reports CANCELLED_LOADING.
				if (loader.isCancelled() || loader.isFailed()) { // Is the loader canceled?
					if (loader.isFailed()) {
						setStatus(ERROR_LOADING);
					}
					return result;
				}
				// Example: a timestamp one hour old gives 3600000, which is within 86400000, so
				// the file is read; a timestamp in the future gives a negative age and counts as
				// STALE whenever a limit is set.
				long fileAgeMilliseconds = currentTimeMillis - (loader.timestamp);
				// A max age of zero or less skips the age check entirely.
				if (maxAgeMilliseconds <= 0
						|| (fileAgeMilliseconds >= 0 && fileAgeMilliseconds <= maxAgeMilliseconds)) {
					result = loader.read(this);
					setStatus(FRESH);
					// AudioService gets the playlist before onHandleIntent sends PLAYLIST_LOADED.
					AudioService.onPlaylistLoaded(result);
				} else {
					setStatus(STALE);
				}
			} catch (FileNotFoundException e) {
				setStatus(NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(ERROR_LOADING);
			}
		}
		return result;
	}

	public static String getActionPrefix() {
		return KEY_PREFIX;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// All broadcasts go through this instance, so it must exist before any intent is handled.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A loader created by savePlaylist is left alone while SAVING, so destroying the service
		// does not mark it cancelled.
		if (status != SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				/*
				 * Load a playlist and send out a broadcast Intent when
				 * finished:
				 * 
				 * 1. The playlist was loaded - PLAYLIST_LOADED
				 * 
				 * 2. The playlist was not loaded (not found, stale or an
				 * error while reading) - PLAYLIST_NOT_LOADED with the status
				 * 
				 * 3. The file name is missing or loading was cancelled - ERROR
				 */
				setStatus(LOADING);
				// LOADING is committed first, so isLoadingOrExpanding reports true while the file
				// is read.
				Playlist playlist = null;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The one-day default applies only when the extra is absent.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						ONE_DAY_AS_MILLISECONDS);

				/*
				 * If a file name is missing, it is clearly an error but just send out a broadcast.
				 */
				if (filename == null || "".equals(filename)) {
					setStatus(ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					playlist = loadPlaylist(filename, maxAge);
					// Cancellation wins even when a playlist was read; the expander field keeps
					// its value from an earlier EXPAND request, so its cancelled state also counts
					// here.
					if (cancelled 
							|| (loader != null && loader.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						setStatus(CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
                        if (playlist != null) {
                            // Send broadcast
                            Intent tx = new Intent();
                            tx.setAction(BROADCAST_PLAYLIST_LOADED);
                            tx.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored so later EXPAND and SAVE requests work on this playlist.
                            currentPlaylist = playlist;
                            tx.putExtra(EXTRA_FILENAME, filename);
                            tx.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcaster.sendBroadcast(tx);
                        }
                    } else {
                        // Send broadcast
                        Intent tx = new Intent();
                        // The status here is NOT_FOUND, STALE or ERROR_LOADING as left by
                        // loadPlaylist.
                        tx.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        tx.addCategory(Intent.CATEGORY_DEFAULT);
                        // Receivers read the reason from EXTRA_STATUS.
                        tx.putExtra(EXTRA_STATUS, status.name());
                        tx.putExtra(EXTRA_FILENAME, filename);
                        broadcaster.sendBroadcast(tx);
                    }
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(EXPANDING);
				Playlist playlist = null;
				// Read once into a local so the whole expansion uses one playlist even if another
				// thread replaces the static field.
				Playlist current = currentPlaylist;

				/*
				 * Without a current playlist there is nothing to expand.
				 */
				if (current == null) {
					setStatus(ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					String id = current.id;
					boolean saveNotLoad = false;

					// Each of the four IDs must name a string array resource; getStringArray
					// throws Resources.NotFoundException for an ID that does not exist, including
					// the default 0.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int canBeStreamedResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this check, so saving can still be requested;
					// savePlaylist then rejects the null and reports ERROR_SAVING.
					if (!"".equals(filename)) {
						saveNotLoad = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}
					// A cancel that arrived before this request started stops it before any
					// resources are read.
					if (cancelled) {
						setStatus(CANCELLED_EXPANDING);
						broadcastError(null, current.id);
						return;
					} else {
						if (current != null) {
							Resources resources = getResources();
							if (resources != null) {
								// The expander takes id and title, then copies the remaining
								// metadata from the current playlist below.
								expander = new Playlist.PlaylistExpander(current.id, current.title);
								if (expander != null) {
									String[] urls = resources.getStringArray(filesResId);
									String[] titles = resources.getStringArray(titlesResId);
									String[] descriptions = resources.getStringArray(descriptionsResId);
									String[] canBeStreamed = resources.getStringArray(canBeStreamedResId);
									expander.description = current.description;
									expander.artwork = current.artwork;
									expander.author = current.author;
									expander.extras = current.extras;
									expander.shuffleMode = current.shuffleMode;
									// A null result from expand falls through to ERROR_EXPANDING.
									playlist = expander.setTracks(urls, titles, descriptions, canBeStreamed).expand();
								}
							}
						}
					}
					// Cancellation is checked before the result, so a cancelled expander never
					// sets EXPANDED.
					if (expander != null && expander.isCancelled()) {
						setStatus(CANCELLED_EXPANDING);
						broadcastError(null, id);
					} else if (playlist != null) {
						setStatus(EXPANDED);
						AudioService.onPlaylistExpanded(playlist);

						// Send broadcast
						if (playlist != null) {
							Intent tx = new Intent();
							tx.setAction(BROADCAST_PLAYLIST_EXPANDED);
							tx.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							tx.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcaster.sendBroadcast(tx);
						}
						
						// Saving runs after the expanded broadcast, so receivers see EXPANDED
						// before SAVING and SAVED.
						if (saveNotLoad) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(ERROR_EXPANDING);
						broadcastError(null, id);
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(SAVING);
				// A null current playlist makes savePlaylist report ERROR_SAVING.
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// This is handled in onStartCommand().
			}
		}
	}

	/**
	 * Saves only with a playlist and a non-empty filename; otherwise, or on IOException, it sets
	 * ERROR_SAVING and broadcasts an error carrying the filename. Success sets SAVED and sends
	 * PLAYLIST_SAVED.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(SAVING);
			// The saving loader replaces the field, and the SAVING status keeps onDestroy from
			// marking it cancelled.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(SAVED);
				broadcastSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Each change is committed synchronously by saveStatusPref, so a readStatus call elsewhere
	 * sees it at once.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		saveStatusPref(PREF_STATUS, status);
	}

	private void broadcastSaved(String filename) {
		Intent tx = new Intent();
		tx.setAction(BROADCAST_PLAYLIST_SAVED);
		tx.addCategory(Intent.CATEGORY_DEFAULT);
		tx.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(tx);
	}

	/**
	 * The broadcast carries the current status name, so callers call setStatus before this.
	 */
	private void broadcastError(String filename, String id) {
		Intent tx = new Intent();
		tx.setAction(BROADCAST_ERROR);
		tx.addCategory(Intent.CATEGORY_DEFAULT);
		tx.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			tx.putExtra(EXTRA_FILENAME, filename);
		if (id != null)
			tx.putExtra(EXTRA_PLAYLIST_ID, id);
		broadcaster.sendBroadcast(tx);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				/*
				 * Set the cancelled flag, stop any running loader or
				 * expander and stop the service.
				 */
				if (loader != null)
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (expander != null)
					expander.cancel();
				stopSelf();
			}
		}
		// The CANCEL intent is still queued to onHandleIntent, where it does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

	private LocalBroadcastManager broadcaster;
    /**
     * Static, so it outlives each service instance and is shared with other classes through the
     * getter and setter.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist myCurrentPlaylist) {
        currentPlaylist = myCurrentPlaylist;
    }

    /**
     * Returns UNKNOWN when no status was ever stored; Enum.valueOf throws IllegalArgumentException
     * for a stored name that is not a PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
		PlaylistStatus settingValue = UNKNOWN;
		SharedPreferences sp = cw.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (sp != null && sp.contains(PREF_STATUS)) {
			settingValue = PlaylistStatus.valueOf(sp.getString(
					PREF_STATUS, UNKNOWN.name()));
		}
		return settingValue;
	}

	/**
	 * True while a load or expansion is in progress by the stored status.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		PlaylistStatus currentStatus = readStatus(cw);
		return (currentStatus == LOADING || currentStatus == EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper cw) {
		PlaylistStatus currentStatus = readStatus(cw);
		return (currentStatus == SAVING || currentStatus == EXPANDING);
	}

	static boolean isExpanding(ContextWrapper cw) {
		PlaylistStatus currentStatus = readStatus(cw);
		return (currentStatus == EXPANDING);
	}

	/**
	 * commit writes synchronously on the calling thread, unlike apply.
	 */
	private void saveStatusPref(String key, PlaylistStatus newValue) {
		SharedPreferences sp = getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString(key, newValue.name());
				editor.commit();
			}
		}
	}
}
