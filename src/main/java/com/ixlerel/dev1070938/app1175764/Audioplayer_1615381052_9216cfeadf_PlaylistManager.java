/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each result through local broadcasts. onHandleIntent sets a status and then hands
 * off to a handler. setStatus copies every status into shared preferences, so the static
 * readStatus helpers can query it from any context. A successful load or expand replaces the
 * static currentPlaylist, which later expand and save requests read, so those requests need a
 * prior load or a setCurrentPlaylist call. Cancel requests are caught in onStartCommand on the
 * main thread, which flags the volatile state that the worker thread checks before it broadcasts.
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

// Loads, expands and saves the Playlist in the background via an IntentService, then broadcasts the outcome
public class Audioplayer_1615381052_9216cfeadf_PlaylistManager extends IntentService {
    // Information
    private static Playlist currentPlaylist; // working copy of the 'current' playlist

    // State
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN; // volatile because cancel can run on different thread
    /**
     * Created for each load and each save; onStartCommand and onDestroy mark it cancelled from the
     * main thread while the worker thread may still be using it.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Created for each expand, and cancelled from the main thread by onStartCommand or onDestroy.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by a cancel request, and nothing in this class clears it, so it holds for the rest
     * of this service instance's life.
     */
    private volatile boolean cancelled;

    // Event broadcasting
    private LocalBroadcastManager localBroadcastManager;

    // Constants
    private static final String PREFIX = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615381052_9216cfeadf.PlaylistManager.";
    /**
     * Extras use a different key prefix from actions and broadcasts, so senders must use these
     * constants rather than build keys from getActionPrefix().
     */
    private static final String EXTRA_PREFIX = "com.ixlerel.dev1070938.app1175764.PlaylistManager.";
    /**
     * Preferences file where setStatus stores the latest status under the key STATUS, and where
     * readStatus reads it.
     */
    private static final String PREFS_NAME = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615381052_9216cfeadf.PlaylistManager";
    /**
     * Action names use PREFIX, the same prefix as the broadcasts below.
     */
    static final String ACTION_LOAD = PREFIX + "action.LOAD";
    static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
	static final String ACTION_SAVE = PREFIX + "action.SAVE";
	static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
    static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    /**
     * These are sent through LocalBroadcastManager, so only receivers registered in this app's
     * process get them.
     */
    static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";

    /**
     * The name passed to IntentService names its worker thread.
     */
    public Audioplayer_1615381052_9216cfeadf_PlaylistManager() {
        super("Audioplayer_1615381052_9216cfeadf_PlaylistManager");
    }

    // Builds an intent that loads the given file, whatever its age
    static Intent createLoadIntent(Context context, String filename) {
        // A max age of 0 makes loadPlaylist accept a file of any age; an intent without this extra
        // falls back to one day.
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1615381052_9216cfeadf_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return(intent);
    }

    public static String getActionPrefix() {
        return(PREFIX);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before any request is handled, because the handlers and broadcast helpers all send
        // through it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

	/**
	 * Runs on the main thread and may overlap a request still running on the worker thread.
	 */
	@Override
	public void onDestroy() {
		// A save in progress is left to finish
	    if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending()))
	        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		// The expander is cancelled whatever the status is.
		if (expander != null && (expander.isRunning() || expander.isPending()))
			expander.cancel();

		super.onDestroy();
	}

    // Cancel the process
	// Make sure to stop the service so onDestroy gets called
    @Override
    public int onStartCommand(Intent  intent, int  flags, int  startId) {
		// onStartCommand runs on the main thread before the intent is queued, so a cancel takes
		// effect even while the worker thread is busy with an earlier request.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
		    cancelled = true;
			if (loader != null)
			    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			if (expander != null)
				expander.cancel();
			stopSelf();
		}
        // The intent is still queued, so a cancel also reaches onHandleIntent, where it does
        // nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent  intent) {
		// A null intent is ignored and leaves the status unchanged.
		if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
				// The status is set before the work starts, so isLoadingOrExpanding reports true
				// for the whole load.
				setStatus(PlaylistStatus.LOADING);
                handleActionLoad(intent);
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                handleActionExpand(intent);

            } else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
                handleActionSave(intent);
            } else if (ACTION_CANCEL.equals(action)) {
                // onStartCommand takes care of calling stop service
            }
		}
    }

    private void handleActionLoad(Intent  intent) {
		final String filename = intent.getStringExtra(EXTRA_FILENAME);
        // The fallback is 24 × 60 × 60 × 1000 = 86,400,000 ms, so a file written more than a day
        // ago is reported as STALE.
        final long  maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L); // one day

		// A missing or empty filename skips loading and reports ERROR_LOADING through an error
		// broadcast.
		if (filename != null && !"".equals(filename)) {
		    // Load the playlist
			final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

            // Broadcast the outcome
		    if (!cancelled &&
                (loader == null || !loader.isCancelled()) &&
                (expander == null || !expander.isCancelled())) {
                if (playlist != null) {
                    if (playlist != null) {
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(Audioplayer_1615381052_9216cfeadf_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // The shared playlist is replaced only after a load that succeeded and was
                        // not cancelled.
                        Audioplayer_1615381052_9216cfeadf_PlaylistManager.currentPlaylist = playlist;
                        broadcastIntent.putExtra(Audioplayer_1615381052_9216cfeadf_PlaylistManager.EXTRA_FILENAME, filename);
                        broadcastIntent.putExtra(Audioplayer_1615381052_9216cfeadf_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
                        localBroadcastManager.sendBroadcast(broadcastIntent);
                    }
                } else {
                    // Not loaded, e.g. file not found, an I/O error or a stale file;
                    // the status extra tells which
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(Audioplayer_1615381052_9216cfeadf_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Carries whatever loadPlaylist left: NOT_FOUND, STALE or ERROR_LOADING.
                    broadcastIntent.putExtra(Audioplayer_1615381052_9216cfeadf_PlaylistManager.EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(Audioplayer_1615381052_9216cfeadf_PlaylistManager.EXTRA_FILENAME, filename);
                    localBroadcastManager.sendBroadcast(broadcastIntent);
                }
            } else {
                // This overwrites whatever status loadPlaylist left, such as FRESH.
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
            }
		} else {
            setStatus(PlaylistStatus.ERROR_LOADING);
            broadcastError(filename, null);
		}
	}

    /**
     * Returns a playlist only when the file opens, the loader is neither cancelled nor failed, and
     * the file is fresh enough. Otherwise it returns null and leaves NOT_FOUND, STALE or
     * ERROR_LOADING. If the loader was cancelled but not failed, the status stays LOADING.
     */
    @SuppressWarnings("ConstantConditions")
    private Playlist loadPlaylist(final String inFilename, final long maxAgeMillisecs) {
        Playlist playlist = null;

        // Loader
        loader = new Playlist.PlaylistLoader();
        if (loader == null)
            return(playlist);

        try {
            // The clock is read before open, so the time spent opening is not counted in the
            // file's age.
            long nowMillisecs = System.currentTimeMillis();
            loader.open(this, inFilename);

            if (!loader.isCancelled() && !loader.isFailed()) {
                // For example, with the one-day default, a timestamp 2 hours old gives 7,200,000 ≤
                // 86,400,000 and the file is read. A timestamp in the future gives a negative age
                // and is STALE unless the max age is zero or less.
                long ageMillisecs = nowMillisecs - loader.timestamp;
                // A max age of zero or less accepts a file of any age
                if (maxAgeMillisecs <= 0 || (ageMillisecs >= 0 && ageMillisecs <= maxAgeMillisecs)) {
                    playlist = loader.read(this);
                    setStatus(PlaylistStatus.FRESH);

                    // AudioService gets the playlist before handleActionLoad checks for
                    // cancellation, so it receives it even when the load is then reported as
                    // cancelled.
                    AudioService.onPlaylistLoaded(playlist);
                } else {
                    setStatus(PlaylistStatus.STALE);
                }
            } else if (loader.isFailed()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return(playlist);
    }
	
	/**
	 * On success it sets SAVED, broadcasts PLAYLIST_SAVED and returns. A null playlist, a null or
	 * empty filename, or an IOException falls through to ERROR_SAVING and an error broadcast.
	 */
	@SuppressWarnings("ConstantConditions")
	private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// This replaces any loader left by an earlier load, so a cancel now targets the save.
			// onDestroy leaves it alone while the status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null)
			    return;

            try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
            } catch (IOException e) {
                e.printStackTrace();
            }
		}

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
	}

    private void handleActionExpand(Intent intent) {
        // A local copy of the static playlist, taken once so that every step below uses the same
        // playlist.
        final Playlist currentPlaylist = Audioplayer_1615381052_9216cfeadf_PlaylistManager.currentPlaylist;

		if (currentPlaylist != null) {
            String playlistId = currentPlaylist.id;

			// All four resource-id extras must be supplied. A missing one reads as 0, which is not
			// a valid resource id, and getStringArray throws Resources.NotFoundException for it.
			int filesResId = intent.getIntExtra(Audioplayer_1615381052_9216cfeadf_PlaylistManager.EXTRA_FILES_RES_ID, 0);
			int titlesResId = intent.getIntExtra(Audioplayer_1615381052_9216cfeadf_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
            int descriptionsResId = intent.getIntExtra(Audioplayer_1615381052_9216cfeadf_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
			int trackTypesResId = intent.getIntExtra(Audioplayer_1615381052_9216cfeadf_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
			String filename = intent.getStringExtra(Audioplayer_1615381052_9216cfeadf_PlaylistManager.EXTRA_FILENAME);
			// A null filename makes "".equals return false, so the flag follows the extra, and
			// savePlaylist then reports ERROR_SAVING. An empty filename always disables the save.
			boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(Audioplayer_1615381052_9216cfeadf_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);

            Playlist expandedPlaylist;

            // Expand the supplied playlist
            if (cancelled) {
                // A cancel that arrived before this request started stops it here, before any
                // resources are read.
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, currentPlaylist.id);
                return;
            } else {
                if (currentPlaylist != null) {
                    // Expand the playlist
                    Resources resources = getResources();
                    if (resources != null) {
                        // The expander takes the id and title from the current playlist, and the
                        // other metadata is copied in below.
                        expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
                        if (expander != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);

                            // Copy metadata over
                            expander.author = currentPlaylist.author;
                            expander.artwork = currentPlaylist.artwork;
                            expander.description = currentPlaylist.description;
                            expander.link = currentPlaylist.link;
                            expander.shuffleMode = currentPlaylist.shuffleMode;

                            // setTracks returns an object whose expand() builds the new Playlist
                            // from the four parallel arrays.
                            expandedPlaylist = expander.setTracks(files, titles, descriptions, trackTypes).expand();
                        } else
                            expandedPlaylist = null;
                    } else
                        expandedPlaylist = null;
                } else {
                    expandedPlaylist = null;
                }
            }

            // A cancel during expansion takes priority over any result, so a playlist built
            // meanwhile is discarded.
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
            } else if (expandedPlaylist != null) {
                setStatus(PlaylistStatus.EXPANDED);

                // Receives the expanded playlist; the static field is replaced only below.
                AudioService.onPlaylistExpanded(expandedPlaylist);

                // Broadcast the outcome
                if (expandedPlaylist != null) {
                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(Audioplayer_1615381052_9216cfeadf_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                    Audioplayer_1615381052_9216cfeadf_PlaylistManager.currentPlaylist = expandedPlaylist;
                    broadcastIntent.putExtra(Audioplayer_1615381052_9216cfeadf_PlaylistManager.EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                    localBroadcastManager.sendBroadcast(broadcastIntent);
                }

                // Saving runs after the EXPANDED broadcast and moves the status on to SAVING, then
                // SAVED or ERROR_SAVING.
                if (saveAfterExpanding)
                     savePlaylist(expandedPlaylist, filename);
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
		} else {
            // No playlist has been loaded or set, so there is nothing to expand.
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, null);
        }
	}

    /**
     * Saves the static current playlist; if none is set, savePlaylist reports ERROR_SAVING.
     */
    private void handleActionSave(Intent intent) {
        Playlist currentPlaylist = getCurrentPlaylist();
		final String filename = intent.getStringExtra(EXTRA_FILENAME);

		savePlaylist(currentPlaylist, filename);
	}

	/**
	 * These helpers read the stored status rather than the field, so they work without a service
	 * instance. The stored value remains until the next setStatus, so they can report LOADING
	 * after the service has stopped.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return(status == PlaylistStatus.LOADING ||
			   status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return(status == PlaylistStatus.SAVING ||
			   status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return(status == PlaylistStatus.EXPANDING);
	}
	
	static PlaylistStatus readStatus(ContextWrapper context) {
	    PlaylistStatus status = PlaylistStatus.UNKNOWN;
	    
	    // MODE_PRIVATE limits the file to this app.
	    final SharedPreferences  savedSharedPreferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (savedSharedPreferences != null && savedSharedPreferences.contains("STATUS"))
            status = PlaylistStatus.valueOf(savedSharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		return(status);
	}
	
	private void saveStatusPref(String prefName, PlaylistStatus status) {
        SharedPreferences  saveSharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (saveSharedPreferences != null) {
            SharedPreferences.Editor  editor = saveSharedPreferences.edit();
            if (editor != null) {
                editor.putString(prefName, status.name());
                // commit writes synchronously, so once setStatus returns, readStatus sees the new
                // value.
                editor.commit();
            }
        }
	}
    
    /**
     * A static field shared by all service instances and by callers outside the service.
     */
    static Playlist getCurrentPlaylist() {
        return(currentPlaylist);
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

	/**
	 * The field and the stored preference are updated together; broadcastError and the NOT_LOADED
	 * broadcast read the field.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatusPref("STATUS", status);
	}
	
	/**
	 * The broadcast carries the current status name; the filename and playlist id are added only
	 * when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
        final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(Audioplayer_1615381052_9216cfeadf_PlaylistManager.BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(Audioplayer_1615381052_9216cfeadf_PlaylistManager.EXTRA_STATUS, status.name());
		if (filename != null)
			broadcastIntent.putExtra(Audioplayer_1615381052_9216cfeadf_PlaylistManager.EXTRA_FILENAME, filename);
        if (playlistId != null)
            broadcastIntent.putExtra(Audioplayer_1615381052_9216cfeadf_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
        localBroadcastManager.sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Sent only after loader.save returned without an exception.
	 */
	private void broadcastPlaylistSaved(String filename) {
        final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(Audioplayer_1615381052_9216cfeadf_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(Audioplayer_1615381052_9216cfeadf_PlaylistManager.EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(broadcastIntent);
	}
}
