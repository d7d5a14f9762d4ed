/*
 * Runs as a background intent service that loads a playlist file, expands the current playlist
 * from string-array resources, and saves it, one queued intent at a time in onHandleIntent. Each
 * step records its PlaylistStatus in a volatile field and in shared preferences under the key
 * STATUS, so static helpers such as readStatus and isLoadingOrExpanding can report progress to
 * other components without a service instance. Results go out as local broadcasts for loaded, not
 * loaded, expanded, saved and error, carrying the file name, the playlist id or the status name.
 * The loaded or expanded playlist is kept in the static currentPlaylist, which EXPAND and SAVE
 * read as their input, so a load or setCurrentPlaylist must come first. CANCEL is acted on in
 * onStartCommand on the main thread, where it can flag the loader or expander that the worker
 * thread is still running.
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

public class Audioplayer_1615304516_c2ef6b0e45_PlaylistManager extends IntentService {
    /**
     * Names the preferences file that holds STATUS; with a trailing dot it is also the prefix of
     * every ACTION_ and BROADCAST_ string.
     */
    public final static String PREF_NAME = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615304516_c2ef6b0e45.PlaylistManager";

    public final static String ACTION_LOAD = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615304516_c2ef6b0e45.PlaylistManager.action.LOAD";

    public final static String ACTION_EXPAND = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615304516_c2ef6b0e45.PlaylistManager.action.EXPAND";
    public final static String ACTION_SAVE = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615304516_c2ef6b0e45.PlaylistManager.action.SAVE";
    public final static String ACTION_CANCEL = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615304516_c2ef6b0e45.PlaylistManager.action.CANCEL";
    public final static String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615304516_c2ef6b0e45.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public final static String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615304516_c2ef6b0e45.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public final static String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615304516_c2ef6b0e45.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public final static String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615304516_c2ef6b0e45.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public final static String BROADCAST_ERROR = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615304516_c2ef6b0e45.PlaylistManager.broadcast.ERROR";
    /**
     * Extra keys use a shorter prefix than the action and broadcast names, so getActionPrefix does
     * not match them.
     */
    public final static String EXTRA_STATUS = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.STATUS";
    public final static String EXTRA_FILENAME = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME";
    public final static String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public final static String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public final static String EXTRA_FILES_RES_ID = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILES_RES_ID";
    public final static String EXTRA_TITLES_RES_ID = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TITLES_RES_ID";
    public final static String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public final static String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public final static String EXTRA_PLAYLIST_ID = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Set in onCreate; the broadcast helpers depend on it being set before any intent is handled.
     */
    private LocalBroadcastManager broadcaster;

    /**
     * Volatile because the worker thread assigns these while onStartCommand and onDestroy read and
     * cancel them on the main thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Mirrors the last value given to setStatus; broadcastError and the not-loaded broadcast
     * report this field as it is at send time.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it is shared across service instances and stays set after the service stops, as
     * long as the process lives.
     */
    private static Playlist currentPlaylist;
    /**
     * Set only by CANCEL in onStartCommand; a new service instance starts with it false.
     */
    private volatile boolean cancelled;

    public Audioplayer_1615304516_c2ef6b0e45_PlaylistManager() { super("Audioplayer_1615304516_c2ef6b0e45_PlaylistManager"); }

    /**
     * Max age 0 turns off the staleness check in loadPlaylist, which tests only a positive max
     * age; without this extra onHandleIntent would use 86400000 ms.
     */
    static Intent createLoadIntent(Context context, String playlistFileName) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1615304516_c2ef6b0e45_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, playlistFileName);
        final long maxAgeMillis = 0;
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, maxAgeMillis);
        return intent;
    }

    /**
     * Returns null when the file is missing, unreadable, stale, failed or cancelled. A failure
     * without an exception sets ERROR_LOADING; a cancel leaves the caller's LOADING unchanged.
     */
    private Playlist loadPlaylist(String playlistFileName, long maxAgeMillis) {
        Playlist tmpPlaylist = null;
        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                // Taken before open, so the age compares the file timestamp with the start of
                // loading, e.g. start 90,000,000 and timestamp 2,000,000 give 88,000,000, above a
                // max age of 86,400,000, so STALE.
                long startMillis = System.currentTimeMillis();
                loader.open(this, playlistFileName);

                if (!loader.isCancelled() && !loader.isFailed()) {
                    final long playlist_last_modified_millis = loader.timestamp;
                    long diffMillis = startMillis - playlist_last_modified_millis;

                    // A positive max age rejects playlists that are too old or dated in the future
                    if (maxAgeMillis > 0 && (diffMillis < 0 || diffMillis > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // AudioService gets the playlist here, before onHandleIntent checks for a
                        // cancel and decides whether to broadcast it.
                        tmpPlaylist = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(tmpPlaylist);
                    }
                } else if (loader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException ex) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return tmpPlaylist;
    }

    /**
     * Reads the persisted value, so any component with a context can query it; an absent key gives
     * UNKNOWN, and a stored string that names no constant makes valueOf throw.
     */
    static PlaylistStatus readStatus(final ContextWrapper cw) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = cw.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        if (prefs != null && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Gives PREF_NAME plus a dot, which every ACTION_ and BROADCAST_ name starts with.
     */
    public static String getActionPrefix() {
        return PREF_NAME + ".";
    }

    /**
     * Replaces the shared playlist that EXPAND and SAVE take as input.
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty file name skips saving and goes straight to ERROR_SAVING;
     * an IOException during save ends the same way, both with an error broadcast carrying the file
     * name.
     */
    private void savePlaylist(Playlist playlist, String playlistFileName) {
        boolean ok = true;

        if (playlist == null || playlistFileName == null || "".equals(playlistFileName)) {
            ok = false;
        } else {
            setStatus(PlaylistStatus.SAVING);
            // The saving loader replaces the field, so CANCEL and onDestroy now see this loader;
            // onDestroy leaves it alone while status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);

            if (loader != null) {
                try {
                    loader.save(this, playlistFileName);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(playlistFileName);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    ok = false;
                }
            }
        }
        if (!ok) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistFileName, null);
        }
    }

    /**
     * The field is updated first, then written to preferences, so both views agree once this
     * returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus("STATUS", status);
    }

    private void broadcastPlaylistSaved(String playlistFileName) {
        Intent savedIntent = new Intent();
        savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        savedIntent.putExtra(EXTRA_FILENAME, playlistFileName);
        broadcaster.sendBroadcast(savedIntent);
    }

    /**
     * commit writes synchronously on the calling worker thread, so readStatus elsewhere sees the
     * new value as soon as this returns; its result is not checked.
     */
    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    private void broadcastError(String playlistFileName, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Status comes from the field at send time, so callers set the error status before
        // calling.
        errorIntent.putExtra(EXTRA_STATUS, status.name());

        // Null file name or id is left out of the intent rather than put as a null extra.
        if (playlistFileName != null) {
            errorIntent.putExtra(EXTRA_FILENAME, playlistFileName);
        }
        if (playlistId != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(errorIntent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(final ContextWrapper cw) {
        PlaylistStatus last_status = readStatus(cw);
        return (last_status == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(final ContextWrapper cw) {
        PlaylistStatus last_status = readStatus(cw);
        return (last_status == PlaylistStatus.LOADING || last_status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(final ContextWrapper cw) {
        PlaylistStatus last_status = readStatus(cw);
        return (last_status == PlaylistStatus.SAVING || last_status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Obtained here so it is ready before the first onHandleIntent runs on the worker thread.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (loader != null) {
                    // Only the loader's state is changed; the worker sees it through isCancelled
                    // after open returns.
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Ends the service; onDestroy then also cancels any pending or running expander.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // While saving, the loader is left alone so destroying the service does not cancel a save
        // in progress; the expander is cancelled either way.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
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
                // LOADING is persisted first so isLoadingOrExpanding is true for the whole load.
                setStatus(PlaylistStatus.LOADING);
                final String playlistFileName = intent.getStringExtra(EXTRA_FILENAME);
                // The one-day default applies only when the extra is absent; createLoadIntent
                // always puts 0.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                boolean broadcast_not_loaded = false;

                // An empty name sends only the error broadcast, because broadcast_not_loaded stays
                // false.
                if (playlistFileName == null || "".equals(playlistFileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFileName, null);
                } else {
                    Playlist playlist = loadPlaylist(playlistFileName, maxAgeMillis);

                    // A cancel wins even when a playlist was returned, and that playlist is then
                    // not published or broadcast.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistFileName, null);
                    } else if (playlist != null) {

                        if (playlist != null) {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before the broadcast so receivers can fetch it through
                            // getCurrentPlaylist.
                            currentPlaylist = playlist;
                            loadedIntent.putExtra(EXTRA_FILENAME, playlistFileName);
                            loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcaster.sendBroadcast(loadedIntent);
                        }
                    } else {
                        // No playlist and no cancel: the broadcast carries whatever status
                        // loadPlaylist left, such as STALE, NOT_FOUND or ERROR_LOADING.
                        broadcast_not_loaded = true;
                    }
                }
                if (broadcast_not_loaded) {
                    Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                    notLoadedIntent.putExtra(EXTRA_FILENAME, playlistFileName);
                    broadcaster.sendBroadcast(notLoadedIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works from the shared playlist, so without an earlier load or
                // setCurrentPlaylist it fails with ERROR_EXPANDING and no id.
                Playlist srcPlaylist = currentPlaylist;

                if (srcPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    Playlist playlist = null;
                    String playlistId = srcPlaylist.id;

                    // Absent extras default to 0, which is not a valid resource id, so
                    // getStringArray would throw; callers must supply all four arrays.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    final String playlistFileName = intent.getStringExtra(EXTRA_FILENAME);
                    boolean save = false;

                    // A null file name passes this check; if save is requested, savePlaylist then
                    // rejects it with ERROR_SAVING.
                    if (!"".equals(playlistFileName)) {
                        save = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    // Cancelled before starting: the status is set and broadcast here, and the
                    // check after expansion skips a second broadcast because the status already
                    // matches.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, srcPlaylist.id);
                    } else {
                        Resources res = getResources();

                        if (res != null) {
                            // Stored in the field before expanding so CANCEL and onDestroy can
                            // cancel it mid-run.
                            expander = new Playlist.PlaylistExpander(srcPlaylist.id, srcPlaylist.title);

                            if (expander != null) {
                                final String[] playlistFiles = res.getStringArray(filesResId);
                                final String[] playlistTitles = res.getStringArray(titlesResId);
                                final String[] playlistDescriptions = res.getStringArray(descriptionsResId);
                                final String[] playlistTrackTypes = res.getStringArray(trackTypesResId);
                                Playlist.PlaylistExpander currentExpander = expander;
                                // Carries the source playlist's metadata into the expanded one;
                                // only the tracks come from the resource arrays.
                                currentExpander.description = srcPlaylist.description;
                                currentExpander.artwork = srcPlaylist.artwork;
                                currentExpander.author = srcPlaylist.author;
                                currentExpander.category = srcPlaylist.category;
                                currentExpander.shuffleMode = srcPlaylist.shuffleMode;
                                playlist = currentExpander.setTracks(playlistFiles, playlistTitles, playlistDescriptions, playlistTrackTypes).expand();
                            }
                        }
                    }
                    // Checked after expand returns, so a cancel during expansion discards any
                    // result.
                    if (cancelled || (expander != null && expander.isCancelled())) {
                        if (status != PlaylistStatus.CANCELLED_EXPANDING) {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist, before currentPlaylist is
                        // replaced by it.
                        AudioService.onPlaylistExpanded(playlist);

                        if (playlist != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before the broadcast so receivers fetching the current
                            // playlist get the expanded one.
                            currentPlaylist = playlist;
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcaster.sendBroadcast(expandedIntent);
                        }
                        // Saving follows the expanded broadcast, moving status on to SAVING and
                        // then SAVED or ERROR_SAVING.
                        if (save) {
                            savePlaylist(playlist, playlistFileName);
                        }
                    } else {
                        // Reached when expand returned null, or when getResources gave null so
                        // nothing was expanded.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever is current; a null currentPlaylist makes savePlaylist report
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String playlistFileName = intent.getStringExtra(EXTRA_FILENAME);
                Playlist playlist = currentPlaylist;
                savePlaylist(playlist, playlistFileName);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }
}
