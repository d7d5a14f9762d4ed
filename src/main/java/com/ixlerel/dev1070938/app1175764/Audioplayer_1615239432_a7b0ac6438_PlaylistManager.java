/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome to in-process receivers as a local broadcast. Each step writes a
 * PlaylistStatus both to the volatile field and to private SharedPreferences named after
 * ACTIONBASE. Because the status is in preferences, the static helpers such as readStatus and
 * isLoadingOrExpanding can check progress from any ContextWrapper without a reference to the
 * service. A loaded or expanded playlist is kept in the static sharedPlaylist, and EXPAND and SAVE
 * read their input from it, so a load or a setCurrentPlaylist call must come first. Cancel
 * requests arrive through onStartCommand on the main thread, which marks the loader and expander
 * that the worker is using.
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

public class Audioplayer_1615239432_a7b0ac6438_PlaylistManager
        extends
        IntentService {
    /**
     * ACTIONBASE serves two purposes: it is the prefix of every broadcast action, and it is the
     * name of the preferences file that holds the status.
     */
    private static final String ACTIONBASE = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239432_a7b0ac6438.PlaylistManager";
    private static final String ACTION_SAVE = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239432_a7b0ac6438.PlaylistManager.action.SAVE";
    private static final String ACTION_LOAD = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239432_a7b0ac6438.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239432_a7b0ac6438.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239432_a7b0ac6438.PlaylistManager.action.CANCEL";

    /**
     * Request extras read from incoming intents; EXTRA_FILENAME is also put back on the loaded,
     * saved and error broadcasts.
     */
    private static final String EXTRA_FILENAME = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Broadcast actions sent through LocalBroadcastManager, each built on ACTIONBASE so that the
     * prefix from getActionPrefix matches all of them.
     */
    public static final String ACTION_PLAYLIST_LOADED = ACTIONBASE + ".broadcast.PLAYLIST_LOADED";
    public static final String ACTION_PLAYLIST_NOT_LOADED = ACTIONBASE
            + ".broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_PLAYLIST_EXPANDED = ACTIONBASE + ".broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_PLAYLIST_SAVED = ACTIONBASE + ".broadcast.PLAYLIST_SAVED";
    public static final String ACTION_ERROR = ACTIONBASE + ".broadcast.ERROR";

    public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.STATUS";

    /**
     * Preferences key under which putStatus stores the status name.
     */
    private static String STATUS = "STATUS";

    private LocalBroadcastManager broadcastManager;

    /**
     * Set by onStartCommand on the main thread and read by onHandleIntent on the worker thread,
     * hence volatile; once set it stays true for the rest of this service instance.
     */
    private volatile boolean cancelled;
    /**
     * Mirrors the last value passed to setStatus; broadcastError and the not-loaded broadcast
     * report its name in EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it outlives a single service instance; holds the result of the last load or
     * expand, or whatever setCurrentPlaylist stored.
     */
    private static Playlist sharedPlaylist;
    /**
     * Kept in fields so that onStartCommand and onDestroy can cancel the loader or expander that
     * is working right now.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    public Audioplayer_1615239432_a7b0ac6438_PlaylistManager() {
        super("Audioplayer_1615239432_a7b0ac6438_PlaylistManager");
    }

    /**
     * Sets the max age to 0, which turns off the staleness check in loadPlaylist so any readable
     * file is accepted; without this extra onHandleIntent would use its one-day default.
     */
    static Intent createLoadIntent(final Context _context, final String _filename) {
        Intent intent = new Intent(ACTION_LOAD, null, _context,
                Audioplayer_1615239432_a7b0ac6438_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, _filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null when the header is cancelled, failed, stale, missing or unreadable. After a
     * cancelled header the status stays at LOADING; a failed one sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(final String _filename, final long _maxAgeMillis) {
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                // The time is taken before the file is opened and compared with the header
                // timestamp, e.g. a timestamp 90,000,000 ms old against a max age of 86,400,000 ms
                // gives STALE.
                long currentTime = System.currentTimeMillis();
                loader.open(this, _filename);
                if (loader.isCancelled() || loader.isFailed()) {
                    if (loader.isFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return playlist;
                }
                long age = currentTime - loader.timestamp;
                // A negative age, meaning a timestamp later than now, is also treated as stale; a
                // max age of 0 or less skips this check entirely.
                if (_maxAgeMillis > 0 && (age < 0 || age > _maxAgeMillis)) {
                    setStatus(PlaylistStatus.STALE);
                    return playlist;
                }
                // The tracks are read only after the header passes every check; sharedPlaylist is
                // not set here but by onHandleIntent, after it has checked for cancellation.
                playlist = loader.read(this);

                setStatus(PlaylistStatus.FRESH);

                AudioService.onPlaylistLoaded(playlist);

            } catch (FileNotFoundException _ex) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException _ex) {
                _ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Maps the name stored by putStatus back to the enum with valueOf; returns UNKNOWN when no
     * status has been written yet.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = context.getSharedPreferences(ACTIONBASE, MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(STATUS)) {
                status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN
                        .name()));
            }
        }

        return status;
    }

    /**
     * Returns the prefix with a trailing dot, e.g. ACTION_PLAYLIST_SAVED begins with it, so
     * receivers can match every broadcast of this service.
     */
    public static String getActionPrefix() {
        return ACTIONBASE + ".";
    }

    /**
     * Lets callers supply the input for EXPAND and SAVE without loading a file first.
     */
    static void setCurrentPlaylist(final Playlist _playlist) {
        sharedPlaylist = _playlist;
    }

    private void savePlaylist(final Playlist _playlist, final String _filename) {
        // If the playlist is null or the filename is null or empty, the method writes no file and
        // sets ERROR_SAVING; the error broadcast carries no playlist id.
        if (_playlist == null || _filename == null || "".equals(_filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(_filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the loader field with one that wraps this playlist; onDestroy leaves it
            // running while the status is SAVING.
            loader = new Playlist.PlaylistLoader(_playlist);
            if (loader != null) {
                try {
                    loader.save(this, _filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(_filename);
                } catch (IOException _ex) {
                    _ex.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(_filename, null);
                }
            }
        }
    }

    /**
     * Every status change goes through here so the field and the stored preference stay in step.
     */
    private void setStatus(final PlaylistStatus _status) {
        status = _status;
        putStatus(STATUS, _status);
    }

    private void broadcastSaved(final String _filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);

        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_FILENAME, _filename);

        broadcastManager.sendBroadcast(intent);
    }

    private void putStatus(String key, PlaylistStatus value) {
        final SharedPreferences prefs = getSharedPreferences(ACTIONBASE, MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, so readStatus called elsewhere sees the new value
                // as soon as setStatus returns.
                editor.commit();
            }
        }
    }

    /**
     * The status name is always attached; the filename and playlist id are attached only when they
     * are non-null.
     */
    private void broadcastError(final String _filename, final String _playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);

        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (_filename != null) {
            intent.putExtra(EXTRA_FILENAME, _filename);
        }

        if (_playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, _playlistId);
        }

        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return sharedPlaylist;
    }

    /**
     * This and the two helpers below read the stored status, so they report the last value
     * written, which remains after the service has stopped.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before any broadcast is sent; onCreate runs before the first onHandleIntent.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While a save is under way the loader is left alone so the save can finish; otherwise a
        // pending or running loader is marked CANCELLED.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        // A running or pending expander is cancelled whatever the status is.
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent _intent) {
        if (_intent != null) {
            final String action = _intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // LOADING is written first so that isLoadingOrExpanding returns true for the whole
                // load.
                setStatus(PlaylistStatus.LOADING);
                final String filename = _intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                final long maxAgeMilliSecs = _intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        86400000L);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
                    // Checked after loadPlaylist returns. The global flag, a cancelled loader, or
                    // an expander cancelled earlier on this instance all give CANCELLED_LOADING,
                    // and any playlist that was read is dropped.
                    if (cancelled || (loader != null && loader.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent intent = new Intent();
                                intent.setAction(ACTION_PLAYLIST_LOADED);

                                intent.addCategory(Intent.CATEGORY_DEFAULT);

                                // The shared playlist is replaced only here, after the
                                // cancellation check has passed.
                                sharedPlaylist = playlist;

                                intent.putExtra(EXTRA_FILENAME, filename);
                                intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                                broadcastManager.sendBroadcast(intent);
                            }
                        } else {
                            // The status was already set by loadPlaylist: NOT_FOUND, STALE or
                            // ERROR_LOADING, or still LOADING when the header was cancelled.
                            Intent intent = new Intent();
                            intent.setAction(ACTION_PLAYLIST_NOT_LOADED);

                            intent.addCategory(Intent.CATEGORY_DEFAULT);

                            intent.putExtra(EXTRA_STATUS, this.status.name());
                            intent.putExtra(EXTRA_FILENAME, filename);

                            broadcastManager.sendBroadcast(intent);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion takes its source from the shared playlist, not from the intent.
                Playlist playlist = sharedPlaylist;
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    final Playlist sourcePlaylist = playlist;
                    String playlistId = playlist.id;
                    // All four array ids must be supplied, because getStringArray(0) throws
                    // Resources.NotFoundException.
                    int filesResId = _intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = _intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = _intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = _intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = _intent.getStringExtra(EXTRA_FILENAME);
                    // Saving happens only when the flag is true and the filename is not empty; a
                    // null filename passes this test, and savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) && _intent
                            .getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // If the service was already cancelled, the method returns before expanding
                    // and leaves sharedPlaylist unchanged.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        playlist = null;
                        return;
                    } else if (playlist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // The expander copies the metadata of the source playlist and builds
                            // the new tracks from four parallel string arrays.
                            expander = new Playlist.PlaylistExpander(playlist.id,
                                    playlist.title);
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                expander.author = playlist.author;
                                expander.artwork = playlist.artwork;
                                expander.description = playlist.description;
                                expander.link = playlist.link;
                                expander.shuffleMode = playlist.shuffleMode;
                                playlist = expander
                                        .setTracks(files, titles, descriptions, trackTypes)
                                        .expand();
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    }

                    // A cancelled expander wins even when expand returned a playlist, so that
                    // result is discarded.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // AudioService receives the expanded playlist, which also goes to
                        // sharedPlaylist and the broadcast.
                        AudioService.onPlaylistExpanded(playlist);

                        if (playlist != null) {
                            Intent intent = new Intent();
                            intent.setAction(ACTION_PLAYLIST_EXPANDED);

                            intent.addCategory(Intent.CATEGORY_DEFAULT);

                            sharedPlaylist = playlist;

                            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                            broadcastManager.sendBroadcast(intent);
                        }

                        // The save runs after the expanded broadcast; savePlaylist moves the
                        // status from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVE writes the shared playlist; if none is set, savePlaylist reports
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = sharedPlaylist;
                final String filename = _intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is done in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(final Intent _intent, final int _flags, final int _startId) {
        if (_intent != null) {
            final String action = _intent.getAction();
            // onStartCommand runs on the main thread before the intent is queued, so a CANCEL
            // takes effect while an earlier request is still on the worker thread. It then stops
            // the service, and onDestroy cancels the loader and expander as well.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // super queues the intent for onHandleIntent, CANCEL included, where it does nothing.
        return super.onStartCommand(_intent, _flags, _startId);
    }
}
