/*
 * Runs playlist jobs for the audio player on the single worker thread of an IntentService: LOAD
 * reads a playlist file and checks its age, EXPAND builds a new playlist from the current one plus
 * four string-array resources, and SAVE writes the current playlist to a file. Jobs run one at a
 * time in arrival order, while CANCEL is caught in onStartCommand on the main thread and flags the
 * running loader or expander. Each step records a PlaylistStatus both in a field and in
 * SharedPreferences, so the static readStatus helpers can answer from any context. Results go out
 * as local broadcasts, and the static currentPlaylist passes data between jobs: LOAD and EXPAND
 * replace it, while EXPAND and SAVE read it.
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

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1615381042_ddeba1d585_PlaylistManager extends IntentService {

    /**
     * Prefix of every action and, through BROADCAST_BASE, every broadcast name; getActionPrefix
     * exposes it so receivers can match both.
     */
    private static final String ACTION_BASE =   "com.ixlerel.dev1070938.app1175764.Audioplayer_1615381042_ddeba1d585.PlaylistManager.";
    /**
     * Name of the SharedPreferences file that holds the last status under the key
     * SAVED_STATUS_NAME.
     */
    private static final String PREFS_NAME = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615381042_ddeba1d585.PlaylistManager";

    // IntentService can perform, e.g. ACTION_LOAD, ACTION_EXPAND
    private static final String ACTION_LOAD = ACTION_BASE + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_BASE + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_BASE + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_BASE + "action.CANCEL";

    // PlaylistManager can broadcast, e.g. BROADCAST_PLAYLIST_LOADED
    private static final String BROADCAST_BASE = ACTION_BASE + "broadcast.";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_BASE + "PLAYLIST_LOADED";
    /**
     * NOT_LOADED and ERROR broadcasts carry the status name in EXTRA_STATUS, so a receiver can
     * tell STALE, NOT_FOUND and the error and cancel states apart.
     */
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_BASE + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_BASE + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_BASE + "PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = BROADCAST_BASE + "ERROR";

    // Extras of the Intents handled and broadcast by PlaylistManager
    private static final String EXTRA_PREFIX = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    /**
     * The four resource-id extras name the string arrays that EXPAND reads; a missing extra reads
     * as 0.
     */
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    /**
     * Ignored when the EXPAND filename is an empty string.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

    /**
     * Written on the main thread by onStartCommand and read on the worker thread, hence volatile;
     * nothing in this class resets it, so it stays true for the rest of this instance.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the status that setStatus also persists; broadcastError and the NOT_LOADED
     * broadcast read this field, so it must be set before they run.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;
    /**
     * Replaced by each load and save; onStartCommand and onDestroy mark it CANCELLED from the main
     * thread while the worker may still be using it.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Static, so it outlives each service instance and is shared with callers through
     * getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1615381042_ddeba1d585_PlaylistManager() {
        // The name is given to the worker thread that runs onHandleIntent.
        super("Audioplayer_1615381042_ddeba1d585_PlaylistManager");
    }

    /**
     * Returns the prefix shared by the actions and broadcasts of this service.
     */
    public static String getActionPrefix() {
        return ACTION_BASE;
    }

    /**
     * Builds a LOAD Intent for the given file that accepts a playlist of any age.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        // Explicit intent: the component is this class, so only this service receives it.
        Intent intent = new Intent(Audioplayer_1615381042_ddeba1d585_PlaylistManager.ACTION_LOAD, null, context, Audioplayer_1615381042_ddeba1d585_PlaylistManager.class);
        intent.putExtra(Audioplayer_1615381042_ddeba1d585_PlaylistManager.EXTRA_FILENAME, filename);
        // A max age of 0 turns off the staleness check in loadPlaylist; an intent without this
        // extra falls back to the 24-hour default in onHandleIntent.
        intent.putExtra(Audioplayer_1615381042_ddeba1d585_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Loads a playlist from the given file. Returns null if it is stale, cancelled or could not
     * be loaded; a maximum age of 0 or less accepts a playlist of any age.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            PlaylistStatus status;
            try {
                // The clock is read before open, so the age is measured from when the load started
                // rather than after the file was opened.
                long currentTimeMillisecs = System.currentTimeMillis();
                loader.open(this, filename);
                if (!loader.isCancelled() && !loader.isFailed()) {
                    // With the default max age of 86,400,000 ms and a timestamp 90,000,000 ms old,
                    // diff exceeds the limit and the result is STALE and null; a timestamp later
                    // than now gives a negative diff and is also STALE.
                    long diff = currentTimeMillisecs - loader.timestamp;
                    // If the loaded playlist is stale, return none, but update status
                    if (maxAgeMillisecs > 0 && (diff < 0 || diff > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                        return null;
                    }
                    // Reached only for a fresh playlist, so a stale file is never read in full.
                    playlist = loader.read(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService gets the playlist before onHandleIntent stores it in
                    // currentPlaylist and sends PLAYLIST_LOADED.
                    AudioService.onPlaylistLoaded(playlist);
                } else if (loader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                // A cancelled read returns null here without touching the status; the caller then
                // sets CANCELLED_LOADING.
                return playlist;
            } catch (FileNotFoundException exc) {
                // FileNotFoundException is caught ahead of its superclass IOException, so a
                // missing file reports NOT_FOUND rather than ERROR_LOADING.
                status = PlaylistStatus.NOT_FOUND;
            } catch (IOException exc) {
                exc.printStackTrace();
                status = PlaylistStatus.ERROR_LOADING;
            }
            // Reached only through a catch, because every path in the try returns, so the status
            // here is NOT_FOUND or ERROR_LOADING and the result is null.
            setStatus(status);
        }
        return playlist;
    }

    /**
     * Reads the latest saved status of the PlaylistManager, so that it can be queried from any
     * context.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // Reads the persisted value rather than any instance field, so it works from an activity
        // or another service even when this service is not running.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            String statusName = PlaylistStatus.UNKNOWN.name();
            if (prefs.contains(SAVED_STATUS_NAME))
                statusName = prefs.getString(SAVED_STATUS_NAME, statusName);
            // valueOf throws IllegalArgumentException if the stored string is not a PlaylistStatus
            // constant name; with no saved key the result is UNKNOWN.
            status = PlaylistStatus.valueOf(statusName);
        }
        return status;
    }

    static Playlist getCurrentPlaylist() {
        // The worker thread replaces this after successful LOAD and EXPAND jobs, so a caller may
        // see the old or the new playlist while a job runs.
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Saves the playlist to the given file and broadcasts the result.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, a null filename or an empty filename skips the write entirely and ends
        // in ERROR_SAVING with an error broadcast, the same outcome as an IOException during the
        // save.
        boolean saved = false;
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The saving loader replaces the field, so a CANCEL or onDestroy during the save acts
            // on this loader.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                saved = true;
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
            } catch (IOException exc) {
                exc.printStackTrace();
            }
        }
        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            // The filename may be null here; broadcastError then leaves out the filename extra.
            broadcastError(filename, null);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast method uses this manager, so broadcasts depend on onCreate having run
        // first.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    private static final String SAVED_STATUS_NAME = "STATUS";

    /**
     * Sets the current status and saves it to SharedPreferences.
     *
     * @param status
     */
    private void setStatus(PlaylistStatus status) {
        // The field is set before persisting, so a broadcast sent right after a setStatus call
        // reports the new status.
        this.status = status;
        saveStatus(SAVED_STATUS_NAME, status);
    }

    /**
     * Broadcasts an Intent to tell that the PlaylistManager has saved a playlist to the specified
     * location.
     *
     * @param filename
     */
    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Saves a PlaylistStatus to SharedPreferences.
     *
     * @param name
     * @param status
     */
    private void saveStatus(String name, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(name, status.name());
                // commit writes synchronously, so a readStatus call from another component right
                // after this step sees the new value.
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Reports the current status field, so callers set the failure or cancel status before
        // calling.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * These helpers all go through readStatus, so they reflect the last persisted status, which
     * stays LOADING or EXPANDING if the process dies mid-job.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onDestroy() {
        // While a save is in progress the loader is left alone so the write can finish; a load in
        // progress is marked cancelled instead.
        boolean stop = (status != PlaylistStatus.SAVING);
        if (stop && loader != null && (loader.isPending() || loader.isRunning())) {
            // Cancel the unfinished load
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        // A pending or running expansion is cancelled whatever the status is.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread, one intent at a time, after any earlier job has finished.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                Playlist playlist;
                // Persisted before any work, so isLoadingOrExpanding reports true for the whole
                // load.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra gives 24 * 60 * 60 * 1000 = 86,400,000 ms.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24L * 60L * 60L * 1000L); // NOTE: Default is 24 hours
                playlist = null;
                // A null or empty filename skips loading and reports ERROR_LOADING.
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Any of the three cancel signals takes precedence, so even a playlist that
                    // loaded fully is dropped and CANCELLED_LOADING is reported.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // Stored before the broadcast is sent, so a receiver calling
                                // getCurrentPlaylist sees the new playlist.
                                currentPlaylist = playlist;
                                broadcast.putExtra(EXTRA_FILENAME, filename);
                                broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(broadcast);
                            }
                        } else {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status here is STALE, NOT_FOUND or ERROR_LOADING.
                            broadcast.putExtra(EXTRA_STATUS, status.name());
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Set before the current playlist is checked, so with no playlist the status moves
                // from EXPANDING straight to ERROR_EXPANDING.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist current = currentPlaylist;
                if (current != null) {
                    String playlistId = current.id;
                    // Android never assigns 0 as a resource id, so an intent lacking any of these
                    // four extras makes getStringArray throw Resources.NotFoundException.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename disables saving; a null filename keeps the flag, and the
                    // later save then fails with ERROR_SAVING.
                    boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist playlist = null;
                    // A cancel that arrived before this job started stops it before any resources
                    // are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, current.id);
                        return;
                    } else {
                        if (current != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // The expander keeps the id and title of the current playlist.
                                // The metadata copied below carries over to the built playlist.
                                expander = new Playlist.PlaylistExpander(current.id, current.title);
                                if (expander != null) {
                                    String[] files = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources.getStringArray(descriptionsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);
                                    expander.title = current.title;
                                    expander.category = current.category;
                                    expander.description = current.description;
                                    expander.language = current.language;
                                    expander.shuffleMode = current.shuffleMode;
                                    // The expansion runs on this worker thread, and a CANCEL
                                    // handled on the main thread can call expander.cancel while it
                                    // runs.
                                    playlist = expander.setTracks(files, titles, descriptions, trackTypes).expand();
                                }
                            }
                        } else {
                            playlist = null;
                        }
                    }
                    // If the Expander was cancelled return an error
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        // If playlist is not null, expansion succeeded
                        if (playlist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // AudioService receives the expanded playlist, which also becomes
                            // currentPlaylist.
                            AudioService.onPlaylistExpanded(playlist);
                            if (playlist != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = playlist;
                                broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(broadcast);
                            }
                            // The save happens after the EXPANDED broadcast, so the status then
                            // moves on to SAVING and ends at SAVED or ERROR_SAVING.
                            if (saveAfterExpanding) {
                                savePlaylist(playlist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    // No current playlist exists, so the error broadcast carries neither a
                    // filename nor a playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again; a null currentPlaylist ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread as soon as the intent arrives, so a CANCEL can
        // reach the loader or expander while a worker job is still running rather than waiting in
        // the queue.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        // CANCEL intents are still passed on and queued, and onHandleIntent then does nothing with
        // them.
        return super.onStartCommand(intent, flags, startId);
    }
}
