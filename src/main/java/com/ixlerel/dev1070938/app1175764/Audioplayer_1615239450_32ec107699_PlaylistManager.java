/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome through local broadcasts. onHandleIntent dispatches on the intent action,
 * while onStartCommand catches cancel requests on the main thread so they can take effect during a
 * running job. Every status change goes through setStatus, which updates the volatile field and
 * commits the value to SharedPreferences, so the static query helpers can read it from any
 * context. The loaded or expanded playlist is kept in a static field that callers and AudioService
 * share.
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

public class Audioplayer_1615239450_32ec107699_PlaylistManager extends IntentService {

    /**
     * Serves both as the SharedPreferences file name and, with a trailing dot, as the prefix that
     * the ACTION_ and BROADCAST_ strings start with.
     */
    private static final String PREFS_KEY_PREFIX = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239450_32ec107699.PlaylistManager";

    private static final String ACTION_LOAD = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239450_32ec107699.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239450_32ec107699.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239450_32ec107699.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239450_32ec107699.PlaylistManager.action.CANCEL";

    private static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239450_32ec107699.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239450_32ec107699.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239450_32ec107699.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239450_32ec107699.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239450_32ec107699.PlaylistManager.broadcast.ERROR";

    /**
     * The extras use a shorter prefix that does not include the Audioplayer part, so they do not
     * start with getActionPrefix().
     */
    private static final String EXTRA_FILENAME = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.STATUS";

    private static final String STATUS_KEY = "STATUS";

    /**
     * In-memory copy of the persisted status, read when building broadcasts; it is volatile
     * because the main thread reads it in onDestroy while the worker thread writes it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Written on the worker thread and read or cancelled from the main thread in onStartCommand
     * and onDestroy; during a save it holds the saving loader, not a reading one.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Set only by a cancel request; nothing in this class clears it, so every later load or expand
     * on this instance is treated as cancelled.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcaster;

    /**
     * Static, so it outlives this service instance within the process and is what later expand and
     * save requests work on.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1615239450_32ec107699_PlaylistManager() {
        // The name passed to IntentService is used for its worker thread.
        super("Audioplayer_1615239450_32ec107699_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, so any saved copy is accepted;
     * intents without this extra fall back to the 24-hour default read in onHandleIntent.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1615239450_32ec107699_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns a playlist only when it loads fresh. Otherwise it returns null, and status is STALE,
     * NOT_FOUND or ERROR_LOADING (also when the loader failed without an exception), or is left
     * unchanged if the loader was cancelled.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
        Playlist playlist = null;
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                long load_start = System.currentTimeMillis();
                playlistLoader.open(this, filename);
                if (!playlistLoader.isCancelled() && !playlistLoader.isFailed()) {
                    // Age is the load start time minus the stored timestamp, e.g. start 5000,
                    // timestamp 3500 gives 1500; with a max age of 1000 that is STALE, and a
                    // timestamp later than the start (negative age) is STALE too.
                    long loadedPlaylistAge = (load_start - playlistLoader.timestamp);
                    // A non-positive max age disables the staleness check.
                    if (maxAgeMillisecs > 0L
                            && (loadedPlaylistAge < 0L || loadedPlaylistAge > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistLoader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told about the playlist here, before onHandleIntent
                        // checks for cancellation and before the static current playlist is set.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (playlistLoader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException ex) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the committed status rather than the instance field, so it works without a running
     * service; with no stored key it returns UNKNOWN, and the stored text must be a PlaylistStatus
     * constant name, as saveStatus writes it, for valueOf to succeed.
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_KEY_PREFIX, Context.MODE_PRIVATE);
        if (sharedPrefs != null && sharedPrefs.contains(STATUS_KEY)) {
            status = PlaylistStatus.valueOf(sharedPrefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    public static String getActionPrefix() {
        return PREFS_KEY_PREFIX + ".";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    private void savePlaylist(final Playlist playlistToSave, final String filename) {
        boolean saved = false;
        // A null playlist, null filename or empty filename skips saving and ends in ERROR_SAVING
        // below.
        if (playlistToSave != null && filename != null && !"".equals(filename)) {
            // SAVING is set before the loader is replaced, so onDestroy sees SAVING and leaves
            // this loader running.
            setStatus(PlaylistStatus.SAVING);
            playlistLoader = new Playlist.PlaylistLoader(playlistToSave);
            if (playlistLoader != null) {
                try {
                    playlistLoader.save(this, filename);
                    saved = true;
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Every path that does not reach saved = true, including an IOException, reports
        // ERROR_SAVING with an error broadcast.
        if (saved) {
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    private void setStatus(final PlaylistStatus newStatus) {
        status = newStatus;
        // commit() writes synchronously, so the new status is stored before setStatus returns and
        // other components reading it see the change at once.
        saveStatus(STATUS_KEY, newStatus);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    private void saveStatus(final String key, final PlaylistStatus status) {
        SharedPreferences sharedPrefs = getSharedPreferences(PREFS_KEY_PREFIX, Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * The status extra is taken from the field at send time, so every caller sets the failure
     * status before calling this.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These helpers compare against the persisted status, so they reflect whichever request last
     * called setStatus.
     */
    static boolean isExpanding(final ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // All broadcasts go through this instance, and it is created here before any intent is
        // handled.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader is not cancelled while a save is under way, so an in-progress write is allowed
        // to finish; an active expander is cancelled in every case.
        if (status != PlaylistStatus.SAVING) {
            if (playlistLoader != null && (playlistLoader.isRunning() || playlistLoader.isPending())) {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            Playlist loadedPlaylist = null;
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                String filename = null;
                Intent initSuccessIntent;
                // LOADING is stored first so isLoadingOrExpanding reports true for the whole load.
                setStatus(PlaylistStatus.LOADING);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra the max age defaults to 86,400,000 ms, which is 24 hours.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename != null && !"".equals(filename)) {
                    loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);
                    // The result is only reported as loaded or not loaded when neither the service
                    // flag, the loader nor the expander shows a cancel; otherwise status becomes
                    // CANCELLED_LOADING even if a playlist was read.
                    if (!cancelled && (playlistLoader == null || !playlistLoader.isCancelled()) && (playlistExpander == null || !playlistExpander.isCancelled())) {
                        if (loadedPlaylist != null) {
                            initSuccessIntent = new Intent();
                            initSuccessIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            initSuccessIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = loadedPlaylist;
                            initSuccessIntent.putExtra(EXTRA_FILENAME, filename);
                            initSuccessIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
                            broadcaster.sendBroadcast(initSuccessIntent);
                        } else {
                            final Intent notLoadedIntent = new Intent();
                            notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries the status set by loadPlaylist.
                            notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                            notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcaster.sendBroadcast(notLoadedIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }

                } else {
                    // A missing or empty filename never reaches the loader and is reported as
                    // ERROR_LOADING.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // This local shadows the static field, which is why the update further down names
                // the class explicitly.
                Playlist currentPlaylist = null;
                Playlist expandedPlaylist = null;
                String playlistId = null;
                int filesResId = 0;
                int titlesResId = 0;
                int descriptionsResId = 0;
                int trackTypesResId = 0;
                final Resources resources = getResources();
                String filename = null;
                boolean saveAfterExpanding = false;
                // Expanding needs an existing playlist from an earlier load or expand; with none
                // the request fails with ERROR_EXPANDING and no playlist id.
                currentPlaylist = Audioplayer_1615239450_32ec107699_PlaylistManager.getCurrentPlaylist();
                if (currentPlaylist != null) {
                    playlistId = currentPlaylist.id;
                    filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename still passes the empty-string test, e.g. null with the flag
                    // set gives true, and savePlaylist then ends in ERROR_SAVING.
                    saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A cancel that arrived before this point stops the request without building
                    // an expander.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        return;
                    } else if (currentPlaylist != null && resources != null) {
                        playlistExpander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
                        if (playlistExpander != null) {
                            // All four array resource IDs must be supplied in the intent because
                            // each one is looked up here.
                            final String[] files = resources.getStringArray(filesResId);
                            final String[] titles = resources.getStringArray(titlesResId);
                            final String[] descriptions = resources.getStringArray(descriptionsResId);
                            final String[] trackTypes = resources.getStringArray(trackTypesResId);
                            // Playback state is copied from the current playlist so the expanded
                            // playlist resumes at the same track, position and modes.
                            playlistExpander.currentIndex = currentPlaylist.currentIndex;
                            playlistExpander.currentPosition = currentPlaylist.currentPosition;
                            playlistExpander.currentUrl = currentPlaylist.currentUrl;
                            playlistExpander.playbackMode = currentPlaylist.playbackMode;
                            playlistExpander.shuffleMode = currentPlaylist.shuffleMode;
                            expandedPlaylist = playlistExpander.setTracks(files, titles, descriptions, trackTypes).expand();
                        }
                    }
                    // Cancellation is checked before the result, so a cancelled expander reports
                    // CANCELLED_EXPANDING even if expand() returned a playlist.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist before the static field is
                        // replaced.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            final Intent expandSuccessIntent = new Intent();
                            expandSuccessIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            expandSuccessIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Qualified with the class name to reach the static field past the
                            // local variable of the same name.
                            Audioplayer_1615239450_32ec107699_PlaylistManager.currentPlaylist = expandedPlaylist;
                            expandSuccessIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcaster.sendBroadcast(expandSuccessIntent);
                        }
                        // Saving runs only after the expanded-playlist broadcast, so listeners see
                        // EXPANDED before the status moves on to SAVING and then SAVED or
                        // ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // Reached when no current playlist exists.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));

            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // The flag, the loader state and the expander are all set because onHandleIntent
                // checks each of them at different stages.
                cancelled = true;
                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();

            }
        }
        // The cancel intent is still queued here and later reaches onHandleIntent, where that
        // branch does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
