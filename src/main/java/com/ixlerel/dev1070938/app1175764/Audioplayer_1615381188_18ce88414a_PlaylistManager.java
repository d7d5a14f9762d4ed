/*
 * Loads, expands and saves one playlist on the IntentService worker thread, handling one queued
 * intent at a time, and reports each outcome to in-process receivers through
 * LocalBroadcastManager. Every action writes a progress status and then a result status through
 * setStatus, which keeps it in a volatile field and commits it to private SharedPreferences under
 * "STATUS". The static helpers such as readStatus and isLoadingOrExpanding can therefore query
 * progress from any ContextWrapper without reaching the service. A load stores its playlist in the
 * static currentPlaylist, and expand and save read it from there, so they need an earlier load or
 * setCurrentPlaylist. Cancel intents take effect in onStartCommand, ahead of the queue.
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

import com.ixlerel.dev1070938.app1175764.Playlist.PlaylistExpander;
import com.ixlerel.dev1070938.app1175764.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1615381188_18ce88414a_PlaylistManager extends IntentService {

    /**
     * Shared by every action and broadcast name below, and returned as is by getActionPrefix.
     */
    private static final String ACTION_PREFIX = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615381188_18ce88414a.PlaylistManager.";
    /**
     * Name of the private preferences file that holds the persisted status, read back by
     * readStatus.
     */
    private static final String PREFS_NAME = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615381188_18ce88414a.PlaylistManager";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    private static final String PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String ERROR = ACTION_PREFIX + "broadcast.ERROR";

    private static final String EXTRA_STATUS = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILENAME = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Volatile because onStartCommand and onDestroy run on the main thread and touch the loader
     * and expander that onHandleIntent creates on the worker thread.
     */
    private volatile PlaylistLoader playlistFile;
    private volatile PlaylistExpander expander;

    /**
     * Static, so the playlist outlives this service instance and is seen by the static getters and
     * by the next instance that handles an expand or save.
     */
    private static Playlist currentPlaylist;

    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a cancel intent in onStartCommand and never cleared, so it stays true for the
     * rest of this instance's life.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcastManager;

    /**
     * A max age of 0 makes loadPlaylist skip the staleness test, so a file of any age is read; an
     * intent without this extra falls back to the one-day default in onHandleIntent.
     */
    static Intent createLoadIntent(Context context, String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1615381188_18ce88414a_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null on cancel, failure, staleness or I/O error. Status ends as FRESH, STALE,
     * NOT_FOUND or ERROR_LOADING (also on loader failure); on loader cancel it is left untouched.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        playlistFile = new PlaylistLoader();

        if (playlistFile == null) {
            return playlist;
        }

        // This local shadows the field; it is what setStatus writes at the end when an IOException
        // other than FileNotFoundException escapes.
        PlaylistStatus status = PlaylistStatus.ERROR_LOADING;

        try {
            // Sampled before open, so the age compares the file timestamp with the moment the load
            // began.
            final long time = System.currentTimeMillis();
            playlistFile.open(this, filename);
            if (playlistFile.isCancelled() || playlistFile.isFailed()) {
                if (playlistFile.isFailed()) {
                    setStatus(ERROR_LOADING);
                }
                return playlist;
            }
            final long age = time - playlistFile.timestamp;
            // Example: with a one-day limit of 86,400,000 ms, a timestamp 90,000,000 ms old is
            // STALE; a timestamp in the future gives a negative age and is also STALE.
            if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
                setStatus(STALE);
                return playlist;
            }
            playlist = playlistFile.read(this);
            setStatus(FRESH);

            // AudioService is told about the playlist here, before onHandleIntent stores it and
            // sends PLAYLIST_LOADED.
            AudioService.onPlaylistLoaded(playlist);

            return playlist;

        } catch (FileNotFoundException e) {
            // Caught before IOException because FileNotFoundException is its subclass, which lets
            // a missing file be reported as NOT_FOUND.
            status = PlaylistStatus.NOT_FOUND;
        } catch (IOException e) {
            e.printStackTrace();
        }

        setStatus(status);

        return playlist;
    }

    /**
     * Returns UNKNOWN when no status was ever stored; any stored value came from status.name(), so
     * valueOf maps it back to the same constant.
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        final SharedPreferences settings =
                wrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null && settings.contains("STATUS")) {
            status = PlaylistStatus.valueOf(settings.getString("STATUS", UNKNOWN.name()));
        }

        return status;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Lets other code supply the playlist that a later expand or save intent works on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename gives ERROR_SAVING plus an error broadcast;
     * otherwise the status moves through SAVING to SAVED or ERROR_SAVING. While SAVING, onDestroy
     * leaves the loader running.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        final boolean invalid = playlist == null || filename == null || "".equals(filename);
        if (invalid) {
            setStatus(ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(SAVING);

        playlistFile = new PlaylistLoader(playlist);
        if (playlistFile == null) {
            return;
        }

        try {
            playlistFile.save(this, filename);
            setStatus(SAVED);
            broadcastPlaylistSaved(filename);

        } catch (IOException e) {
            e.printStackTrace();
            setStatus(ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * The field is updated first so that broadcastError, which reads it, sends the new value;
     * commit writes synchronously, so a readStatus that follows sees this status.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        storeStatus("STATUS", status);
    }

    private void broadcastPlaylistSaved(String filename) {
        final Intent intent = new Intent();
        intent.setAction(PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void storeStatus(String key, PlaylistStatus status) {
        final SharedPreferences settings =
                getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings == null) {
            return;
        }
        final SharedPreferences.Editor editor = settings.edit();
        if (editor == null) {
            return;
        }
        editor.putString(key, status.name());
        editor.commit();
    }

    /**
     * The STATUS extra comes from the field as it stands at call time, so each caller sets the
     * error status before calling; the filename and id extras are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Like the two helpers below, this reads the persisted status, so it reflects the last value
     * written even when the service is not running.
     */
    static boolean isExpanding(ContextWrapper wrapper) {
        return readStatus(wrapper) == EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        final PlaylistStatus status = readStatus(wrapper);
        return (status == LOADING || status == EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        final PlaylistStatus status = readStatus(wrapper);
        return (status == SAVING || status == EXPANDING);
    }

    /**
     * The name given to super names the IntentService worker thread.
     */
    public Audioplayer_1615381188_18ce88414a_PlaylistManager() {
        super("Audioplayer_1615381188_18ce88414a_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Obtained before any intent is handled; every broadcast helper depends on it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // a running save is left to finish
        if (status != SAVING && playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
            playlistFile.state = PlaylistLoader.LoaderState.CANCELLED;
        }
        // A pending or running expansion is always cancelled here, even while a save is in
        // progress.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillis =  // one day
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24L * 60L * 60L * 1000L);
                final boolean invalid = filename == null || "".equals(filename);
                if (invalid) {
                    setStatus(ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                // A cancel that arrived at any point counts: the instance flag, a loader marked
                // CANCELLED, or an expander cancelled from onStartCommand.
                final boolean isLoadingCancelled = cancelled
                        || (playlistFile != null && playlistFile.isCancelled())
                        || (expander != null && expander.isCancelled());
                if (isLoadingCancelled) {
                    setStatus(CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist != null) {
                    if (playlist != null) {
                        final Intent loadedIntent = new Intent();
                        loadedIntent.setAction(PLAYLIST_LOADED);
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = playlist;
                        loadedIntent.putExtra(EXTRA_FILENAME, filename);
                        loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(loadedIntent);
                    }
                } else {
                    final Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction(PLAYLIST_NOT_LOADED);
                    notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Status here is whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
                    notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                    notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(notLoadedIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(EXPANDING);
                // Expansion starts from the playlist stored by the last load, expand or
                // setCurrentPlaylist.
                Playlist playlist = currentPlaylist;
                if (playlist == null) {
                    setStatus(ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                final String playlistId = playlist.id;
                // The four resource ids default to 0 when their extra is absent; they must name
                // parallel string arrays of files, titles, descriptions and track types.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saving after the expansion also needs the boolean extra; an empty filename turns
                // the save off.
                final boolean filenameProvided = !"".equals(filename);
                final boolean saveAfterExpanding =
                        filenameProvided && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                // This early check sees only the flag; a cancel during the expansion itself is
                // caught after expand returns.
                final boolean isExpandingCancelled = cancelled;
                Playlist newPlaylist = null;
                if (isExpandingCancelled) {
                    setStatus(CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                } else if (playlist != null) {
                    final Resources resources = getResources();
                    if (resources != null) {
                        // The expander takes the current playlist's id, title and metadata,
                        // receives the track arrays through setTracks, and expand builds the new
                        // playlist.
                        expander = new PlaylistExpander(playlist.id, playlist.title);
                        if (expander != null) {
                            final String[] rawFiles = resources.getStringArray(filesResId);
                            final String[] rawTitles = resources.getStringArray(titlesResId);
                            final String[] rawDescriptions = resources.getStringArray(descriptionsResId);
                            final String[] rawTrackTypes = resources.getStringArray(trackTypesResId);
                            expander.description = playlist.description;
                            expander.artwork = playlist.artwork;
                            expander.author = playlist.author;
                            expander.category = playlist.category;
                            expander.shuffleMode = playlist.shuffleMode;
                            newPlaylist = expander.setTracks(rawFiles, rawTitles, rawDescriptions, rawTrackTypes).expand();
                        }
                    }
                }
                // A cancel during expansion takes priority over any playlist that expand returned.
                final boolean isExpandingCanceled = expander != null && expander.isCancelled();
                if (isExpandingCanceled) {
                    setStatus(CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (newPlaylist != null) {
                    // Order: status EXPANDED, AudioService notified, currentPlaylist replaced,
                    // PLAYLIST_EXPANDED sent, then the optional save, which moves the status on to
                    // SAVED or ERROR_SAVING.
                    setStatus(EXPANDED);
                    AudioService.onPlaylistExpanded(newPlaylist);
                    if (newPlaylist != null) {
                        final Intent expandedIntent = new Intent();
                        expandedIntent.setAction(PLAYLIST_EXPANDED);
                        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = newPlaylist;
                        expandedIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                        broadcastManager.sendBroadcast(expandedIntent);
                    }
                    if (saveAfterExpanding) {
                        savePlaylist(newPlaylist, filename);
                        return;
                    }
                } else {
                    setStatus(ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Set here and again inside savePlaylist, unless its input checks give
                // ERROR_SAVING.
                setStatus(SAVING);
                final Playlist playlist = currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent is queued, so a cancel reaches a load or
        // expansion that is still running. The intent is still passed to super and queued, and
        // onHandleIntent then ignores it.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (playlistFile != null) {
                playlistFile.state = PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
