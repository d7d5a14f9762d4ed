/*
 * Loads a playlist file, expands the current playlist from resource string arrays, and saves
 * playlists, one intent at a time on the IntentService worker thread. Each step's result is kept
 * as a PlaylistStatus in a volatile field and also committed to shared preferences under "STATUS",
 * so that the static readStatus and is... helpers can check progress from other components without
 * an instance. Outcomes go out as local broadcasts that carry the file name, the playlist id or
 * the status name. Cancel intents are caught in onStartCommand on the main thread, which sets
 * flags the worker checks afterwards. The static currentPlaylist is shared across instances: load
 * and expand replace it, and expand and save read it.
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

public class Audioplayer_1615301744_95d69f7451_PlaylistManager extends IntentService {
	/**
	 * The same string names the shared preferences file and is the root of every action and
	 * broadcast name, for example PREFS_NAME + ".action.LOAD".
	 */
	private static final String PREFS_NAME = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615301744_95d69f7451.PlaylistManager";
	private static final String ACTION_PREFIX = PREFS_NAME + ".";
	private static final String ACTION_LOAD      = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND    = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE      = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL    = ACTION_PREFIX + "action.CANCEL";
	/**
	 * Extras use their own prefix instead of ACTION_PREFIX, so senders must use these constants
	 * rather than build names from getActionPrefix().
	 */
	private static final String EXTRA_PREFIX = "com.ixlerel.dev1070938.app1175764.PlaylistManager.";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	
	private LocalBroadcastManager broadcastManager;
	/**
	 * Static, so the playlist lives on after this service is destroyed and is seen by the next
	 * instance and by callers of the static accessors.
	 */
	private static Playlist currentPlaylist;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * runs on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only in onStartCommand and never cleared, so once a cancel arrives it stays true for the
	 * rest of this instance's life.
	 */
	private volatile boolean cancelled = false;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	

	public Audioplayer_1615301744_95d69f7451_PlaylistManager() {
		super("Audioplayer_1615301744_95d69f7451_PlaylistManager");
	}
	
	/**
	 * A max age of 0 makes loadPlaylist accept the file whatever its timestamp; an intent without
	 * this extra gets the one-day default in onHandleIntent.
	 */
	static Intent createLoadIntent(Context context, String file) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1615301744_95d69f7451_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, file);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
    /**
     * The status is persisted with a synchronous commit on every change, so readStatus in another
     * component sees each step.
     */
    private void setStatus(final PlaylistStatus s) {
    	status = s;
    	saveStatus("STATUS", s);
    }

	/**
	 * Returns a playlist only when the status ends as FRESH; otherwise it returns null with STALE,
	 * NOT_FOUND, ERROR_LOADING, or LOADING left unchanged after a quiet cancel.
	 */
	private Playlist loadPlaylist(String filepath, long maxAge) {
		Playlist playlist = null;

		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before open(), so time spent opening the file does not add to
				// the age.
				long now = System.currentTimeMillis();
				loader.open(this, filepath);
				
				// A cancelled load that throws nothing leaves the status at LOADING and returns
				// null. A failed one sets ERROR_LOADING and returns null.
				if (!loader.isCancelled() && !loader.isFailed()) {
					long age = now - loader.timestamp;
					
					// Example: a timestamp 1000 ms before now with maxAge 86400000 gives age 1000,
					// which counts as fresh; a timestamp in the future gives a negative age and
					// counts as stale unless maxAge is 0 or less.
					if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
						playlist = loader.read(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService gets the playlist here, before onHandleIntent checks for a
						// cancel, so it can receive a playlist that never becomes currentPlaylist.
						AudioService.onPlaylistLoaded(playlist);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (loader.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (final FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);

			} catch (final IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);

			}
		}

		return playlist;
	}

	/**
	 * A null playlist or a null or empty file ends in ERROR_SAVING without passing through SAVING;
	 * otherwise the status goes from SAVING to SAVED, or to ERROR_SAVING on an IOException, with a
	 * broadcast either way.
	 */
	private void savePlaylist(final Playlist playlist, final String file) {
		boolean saved = false;

		if (playlist == null || file == null || "".equals(file)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(file, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// The save replaces the loader field, so a cancel or onDestroy during the save acts on
			// this loader.
			loader = new Playlist.PlaylistLoader(playlist);

			if (loader == null) {
				return;
			}
			try {
				loader.save(this, file);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(file);
				saved = true;
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
			if (!saved) {
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(file, null);
			}
		}
	}
	
	private void broadcastSaved(String file) {    				            			
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra(EXTRA_FILENAME, file);

		broadcastManager.sendBroadcast(intent);
	}
	
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		
		if (prefs != null) {
			SharedPreferences.Editor e = prefs.edit();
			
			if (e != null) {
				e.putString(key, status.name());
				e.commit();
			}
		}
	}
	
	/**
	 * The current status name goes into the broadcast so receivers can tell which step failed; the
	 * file and id extras are added only when they are non-null.
	 */
	private void broadcastError(String file, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra(EXTRA_STATUS, status.name());

		if (file != null) {
			intent.putExtra(EXTRA_FILENAME, file);
		}

		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		broadcastManager.sendBroadcast(intent);
	}
	

	@Override
	public void onCreate() {
		super.onCreate();    	
		// Every broadcast method depends on this field, and the framework runs onCreate before any
		// intent reaches onHandleIntent.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// While the status is SAVING the loader is doing a save, so onDestroy leaves it running
		// and cancels only a pending or running load.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}			
		}

		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Intents are handled in arrival order, so a save queued after a load sees the playlist
		// that the load set.
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				// LOADING is set before the file name is checked, so isLoadingOrExpanding reports
				// true for the whole request.
				setStatus(PlaylistStatus.LOADING);
				final String file = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra, a file older than 86400000 ms (one day) is reported as STALE
				// and not read.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

				if (file == null || "".equals(file)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(file, null);
				}
				else {
					Playlist playlist = loadPlaylist(file, maxAge);

					// A cancel from the flag, the loader or the expander turns the result into
					// CANCELLED_LOADING with an error broadcast, even if a playlist was read.
					if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled())) {
						if (playlist != null) {
							if (playlist != null) {
								intent = new Intent();
								intent.setAction(BROADCAST_PLAYLIST_LOADED);
								intent.addCategory(Intent.CATEGORY_DEFAULT);

								// currentPlaylist is replaced only on a load that completed and
								// was not cancelled.
								currentPlaylist = playlist;
								intent.putExtra(EXTRA_FILENAME, file);
								intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

								broadcastManager.sendBroadcast(intent);
							}
						} else {
							intent = new Intent();
							intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							// The status here tells the receiver why nothing was loaded: STALE,
							// NOT_FOUND, ERROR_LOADING, or LOADING after a quiet cancel.
							intent.putExtra(EXTRA_STATUS, status.name());
							intent.putExtra(EXTRA_FILENAME, file);

							broadcastManager.sendBroadcast(intent);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(file, null);
					}
				}
			} 
			else if (ACTION_EXPAND.equals(action)) {
				Resources res;
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion always starts from the static current playlist; when there is none it
				// ends in ERROR_EXPANDING with neither a file nor an id.
				Playlist playlist = currentPlaylist;

				if (playlist != null) {
					String playlistId = playlist.id;
					Playlist newPlaylist = null;
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving needs the flag and a file name other than ""; a missing (null) name
					// passes this test, and savePlaylist then ends in ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					// The cancel flag is checked before any resources are read, so a cancel that
					// arrived earlier skips the expansion.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					}
					else {
						res = playlist != null ? getResources() : null;

						if (res != null) {						
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);

							if (expander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								// The expanded playlist inherits options, settings, metadata and
								// extras from the current one, and its shuffle mode.
								expander.options = playlist.options;
								expander.settings = playlist.settings;
								expander.metadata = playlist.metadata;
								expander.extras = playlist.extras;
								expander.shuffleMode = playlist.shuffleMode;
								// The four arrays are passed in the same order as their resource
								// ids.
								newPlaylist = expander.setTracks(files, titles, descriptions, trackTypes).expand();
							}
						}
					}

					// A cancel during expand() takes precedence over any playlist it returned.
					if ( expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (newPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService gets the expanded playlist, before currentPlaylist is
						// switched to it.
						AudioService.onPlaylistExpanded(newPlaylist);
						
						if (newPlaylist != null) {
							intent = new Intent();
							intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							intent.addCategory(Intent.CATEGORY_DEFAULT);

							currentPlaylist = newPlaylist;
							intent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);

							broadcastManager.sendBroadcast(intent);
						}
						
						// The save runs within this same intent, so the status moves on from
						// EXPANDED to SAVING and then SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {							
							savePlaylist(newPlaylist, filename);
						}						
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);    		
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} 
			else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again, or ERROR_SAVING at once when currentPlaylist or
				// the file name is missing.
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = currentPlaylist;
				final String file = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, file);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();

			// onStartCommand runs on the main thread while the worker may be busy, so a cancel
			// reaches the loader or expander of the intent being handled now.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;

				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}

				if (expander != null) {
					expander.cancel();
				}

				// stopSelf() stops the service, and onDestroy then cancels anything still pending.
				stopSelf();
			}
		}
		// The superclass call queues every intent, a cancel included, for onHandleIntent, where a
		// cancel does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Reads the persisted value, not the field, so it works without a service instance and returns
	 * UNKNOWN when no status has been saved.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus stat = PlaylistStatus.UNKNOWN;		
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		
		if (prefs != null && prefs.contains("STATUS")) {
			stat = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));    		
		}
		
		return stat;
	}
	
	/**
	 * Lets other components replace the playlist that the next expand or save will use.
	 */
	static void setCurrentPlaylist(Playlist playlist) {	
		currentPlaylist = playlist;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Each helper reads the status afresh, so two calls may disagree if the worker changes it in
	 * between.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus stat = readStatus(context);
		return stat == PlaylistStatus.LOADING || stat == PlaylistStatus.EXPANDING;   
	}
	
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus stat = readStatus(context);
		return stat == PlaylistStatus.EXPANDING;   
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus stat = readStatus(context);
		return stat == PlaylistStatus.SAVING || stat == PlaylistStatus.EXPANDING;
	}
	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
}
