/*
 * Runs playlist jobs one at a time on the IntentService worker thread: loading a playlist file,
 * expanding the current playlist from string-array resources, and saving a playlist to a file.
 * Each step records a PlaylistStatus in a volatile field and in private SharedPreferences, which
 * the static is...() helpers poll, and each job ends in a local broadcast of its result or of
 * ERROR_ACTION with the status name. Loaded and expanded playlists go into a static field before
 * their broadcast, so receivers can read them with getCurrentPlaylist(). Cancel intents are caught
 * on the main thread in onStartCommand.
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
 * Loads, expands and saves playlists on a worker thread and reports the
 * results through local broadcasts.
 */
public class Audioplayer_1615296973_817da99414_PlaylistManager extends IntentService {

    /**
     * Ends with a dot; the internal actions and the preferences name append to it directly, while
     * broadcast actions go through getActionPrefix(), giving e.g. ACTION_PREFIX +
     * "PlaylistManager.broadcast.PLAYLIST_LOADED".
     */
    private static final String ACTION_PREFIX = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615296973_817da99414.";
    private static final String PREFS_NAME = ACTION_PREFIX + "PlaylistManager";
    private static final String PREF_KEY_STATUS = "STATUS";

    // Internal pseudo actions.
    private static final String ACTION_LOAD = ACTION_PREFIX + "PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = ACTION_PREFIX + "PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "PlaylistManager.action.CANCEL";

    // Broadcast extra data flags.
    private static final String EXTRA_STATUS = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.STATUS";
    /**
     * Package-visible because receivers of the broadcasts below read the playlist id and file name
     * from them.
     */
    static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Staleness limit for ACTION_LOAD; a value of 0 or less turns the age check off.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_FILENAME = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME";

    // Broadcast actions.
    static final String PLAYLIST_LOADED_ACTION = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    static final String PLAYLIST_NOT_LOADED_ACTION = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    static final String PLAYLIST_EXPANDED_ACTION = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    static final String PLAYLIST_SAVED_ACTION = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    /**
     * Sent for every failure and cancellation alike; receivers tell them apart by the EXTRA_STATUS
     * value.
     */
    private static final String ERROR_ACTION = getActionPrefix() + "broadcast.ERROR";

    /**
     * Static, so it outlives a single service instance; it holds the last playlist loaded or
     * expanded and is the input to ACTION_EXPAND and ACTION_SAVE.
     */
    private static Playlist loadedPlaylist;

    /**
     * Mirrors the persisted status so broadcastError and onDestroy can read it without
     * preferences; volatile because onDestroy runs on the main thread while jobs set it on the
     * worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Volatile because onStartCommand and onDestroy on the main thread mark these cancelled while
     * the worker uses them; loader is reassigned for saving as well as loading.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private android.support.v4.content.LocalBroadcastManager localBroadcastManager;
    /**
     * Set by a cancel intent; checked after a load and before an expansion starts.
     */
    private volatile boolean cancelled;

    public Audioplayer_1615296973_817da99414_PlaylistManager() {
        // The name is given to the IntentService worker thread.
        super("Audioplayer_1615296973_817da99414_PlaylistManager");
    }

    /**
     * Builds an ACTION_LOAD intent for startService; max age 0 disables the staleness check, so a
     * load started this way never ends STALE.
     */
    static Intent createLoadIntent(final Context context, final String fileName) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1615296973_817da99414_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);

        return intent;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX + "PlaylistManager.";
    }

    /**
     * Returns null when the file is stale, missing or unreadable, or when the loader ends
     * cancelled or failed. A failed loader sets ERROR_LOADING; a cancelled one sets no status
     * here, so it stays LOADING.
     */
    private Playlist loadPlaylist(final String fileName, final long maxAgePlaylist) {
        Playlist result = null;
        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                // Taken before open() so the time spent opening does not count toward the
                // playlist's age.
                final long nowMillis = System.currentTimeMillis();
                loader.open(this, fileName);

                if (!loader.isCancelled() && !loader.isFailed()) {
                    long playlistAgeMillis = nowMillis - loader.timestamp;

                    // Example with the one-day default 86400000 and a file written 25 hours ago:
                    // age is 90000000, above the limit, so STALE and null; a timestamp in the
                    // future gives a negative age and is stale too.
                    if (0 < maxAgePlaylist && (0 > playlistAgeMillis || playlistAgeMillis > maxAgePlaylist)) {
                        setStatus(PlaylistStatus.STALE);
                        return null;
                    }

                    // FRESH is set before AudioService is told; the caller still checks for
                    // cancellation before broadcasting the result.
                    result = loader.read(this);
                    setStatus(PlaylistStatus.FRESH);

                    AudioService.onPlaylistLoaded(result);
                } else if (loader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (final FileNotFoundException e) {
                // A missing file is reported as NOT_FOUND rather than ERROR_LOADING, so the
                // not-loaded broadcast can tell the two apart.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Reads the status persisted by setStatus, letting any component with a Context check a job's
     * progress without binding to the service; with nothing stored it returns UNKNOWN.
     */
    static PlaylistStatus readStatus(final ContextWrapper cw) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = cw.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        if (prefs != null) {
            if (prefs.contains(PREF_KEY_STATUS)) {
                final String name = prefs.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
                result = PlaylistStatus.valueOf(name);
            }
        }

        return result;
    }

    /**
     * @return the loadedPlaylist
     */
    static Playlist getCurrentPlaylist() {
        return loadedPlaylist;
    }

    /**
     * @param newLoadedPlaylist the loadedPlaylist to set
     */
    static void setCurrentPlaylist(final Playlist newLoadedPlaylist) {
        loadedPlaylist = newLoadedPlaylist;
    }

    /**
     * These checks read the persisted status, so they reflect the last status set even after the
     * service has stopped.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper cw) {
        final PlaylistStatus currentStatus = readStatus(cw);

        return (currentStatus == PlaylistStatus.LOADING || currentStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(final ContextWrapper cw) {
        return (readStatus(cw) == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(final ContextWrapper cw) {
        final PlaylistStatus currentStatus = readStatus(cw);

        return (currentStatus == PlaylistStatus.SAVING || currentStatus == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here because onCreate runs before any intent reaches onHandleIntent, which
        // broadcasts through it.
        localBroadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save reuses the loader field (see savePlaylist), so while SAVING the loader is left
        // alone and the file write can finish; otherwise a pending or running load is marked
        // CANCELLED.
        if (status != PlaylistStatus.SAVING && loader != null) {
            if (loader.isRunning() || loader.isPending()) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        if (expander != null) {
            if (expander.isRunning() || expander.isPending()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Support cancellation of loading or expanding playlist.
        if (intent != null) {
            final String action = intent.getAction();
            // Handled here on the main thread because IntentService queues intents for one worker
            // thread; a cancel left to onHandleIntent would only run after the job it should stop.
            if (Audioplayer_1615296973_817da99414_PlaylistManager.ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                // Requests a stop, after which onDestroy repeats the cancellation for anything
                // still running or pending.
                stopSelf();
            }
        }

        // The cancel intent is still queued; onHandleIntent treats it as a no-op.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (Audioplayer_1615296973_817da99414_PlaylistManager.ACTION_LOAD.equals(action)) {
                // Persisted first so isLoadingOrExpanding() is true for the whole job.
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day.
                final long maxAgePlaylist = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                Playlist playlist;

                // A null or empty name fails at once with ERROR_LOADING; broadcastError adds an
                // empty name as an extra but leaves out a null one.
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    playlist = loadPlaylist(fileName, maxAgePlaylist);

                    // Cancellation wins over any result: even a playlist that finished loading is
                    // dropped and CANCELLED_LOADING goes out through ERROR_ACTION.
                    if (cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled()) {
                        // Loading or expanding has been cancelled.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            // Playlist loaded.
                            final Intent broadcastResult = new Intent();
                            broadcastResult.setAction(PLAYLIST_LOADED_ACTION);
                            broadcastResult.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before the broadcast so receivers that call
                            // getCurrentPlaylist() get this playlist.
                            setCurrentPlaylist(playlist);
                            broadcastResult.putExtra(EXTRA_FILENAME, fileName);
                            broadcastResult.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            localBroadcastManager.sendBroadcast(broadcastResult);
                        }
                    } else {
                        final Intent broadcastResult = new Intent();
                        broadcastResult.setAction(PLAYLIST_NOT_LOADED_ACTION);
                        broadcastResult.addCategory(Intent.CATEGORY_DEFAULT);
                        // Tells receivers why: STALE, NOT_FOUND or ERROR_LOADING.
                        broadcastResult.putExtra(EXTRA_STATUS, status.name());
                        broadcastResult.putExtra(EXTRA_FILENAME, fileName);
                        localBroadcastManager.sendBroadcast(broadcastResult);
                    }
                }
            } else if (Audioplayer_1615296973_817da99414_PlaylistManager.ACTION_EXPAND.equals(action)) {
                // Persisted before the checks, so isExpanding() and isSavingOrExpanding() are true
                // throughout.
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist unexpandedPlaylist = getCurrentPlaylist();
                String unexpandedPlaylistId = null;

                // Expansion works on the playlist from the last load or expansion; with none,
                // ERROR_EXPANDING is broadcast with no file name or id.
                if (unexpandedPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    unexpandedPlaylistId = unexpandedPlaylist.id;
                    // All four array resource ids must come from the intent; the default 0 is not
                    // a valid resource id, so getStringArray would throw
                    // Resources.NotFoundException for a missing one.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // Needs both the flag and a non-empty name; a null name still passes this
                    // test, and savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist expandedPlaylist = null;

                    // A cancel received before expansion starts ends the job with
                    // CANCELLED_EXPANDING and the original playlist id.
                    if (cancelled) {
                        // Expanding has been cancelled.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unexpandedPlaylist.id);
                        return;
                    } else if (unexpandedPlaylist != null) {
                        final Resources resources = getResources();

                        if (resources != null) {
                            // Built from the loaded playlist's id and title, so the expanded
                            // playlist keeps that id; the four arrays are read before expand()
                            // runs.
                            expander = new Playlist.PlaylistExpander(unexpandedPlaylist.id, unexpandedPlaylist.title);

                            if (expander != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);

                                // Copy the loaded playlist's settings to the expander.
                                expander.shuffleMode = unexpandedPlaylist.shuffleMode;
                                expander.autoPlay = unexpandedPlaylist.autoPlay;
                                expander.repeatMode = unexpandedPlaylist.repeatMode;
                                expander.autoAdvance = unexpandedPlaylist.autoAdvance;
                                expandedPlaylist = expander.setTracks(files, titles, descriptions, trackTypes)
                                        .expand();
                            }
                        }
                    }

                    // A cancel from onStartCommand or onDestroy during expand() overrides whatever
                    // it returned.
                    if (expander != null && expander.isCancelled()) {
                        // Expanding has been cancelled.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unexpandedPlaylistId);
                    } else {
                        if (expandedPlaylist != null) {
                            // Playlist expanded.
                            setStatus(PlaylistStatus.EXPANDED);

                            // AudioService is told first; the playlist then becomes current before
                            // its broadcast, as in the load path.
                            AudioService.onPlaylistExpanded(expandedPlaylist);

                            if (expandedPlaylist != null) {
                                final Intent broadcastResult = new Intent();

                                broadcastResult.setAction(PLAYLIST_EXPANDED_ACTION);
                                broadcastResult.addCategory(Intent.CATEGORY_DEFAULT);
                                setCurrentPlaylist(expandedPlaylist);
                                broadcastResult.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                                localBroadcastManager.sendBroadcast(broadcastResult);
                            }

                            // Runs after the EXPANDED broadcast on the same worker thread and
                            // sends its own SAVED or error broadcast.
                            if (saveAfterExpanding) {
                                savePlaylist(expandedPlaylist, fileName);
                            }
                        } else {
                            // Expanding failed!
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, unexpandedPlaylistId);
                        }
                    }
                }
            } else if (Audioplayer_1615296973_817da99414_PlaylistManager.ACTION_SAVE.equals(action)) {
                // Saves whatever getCurrentPlaylist() returns; with nothing loaded, savePlaylist
                // reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            } else if (Audioplayer_1615296973_817da99414_PlaylistManager.ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand().
            }
        }
    }

    /**
     * Writes the playlist through a loader built around it; a null playlist, a null or empty name,
     * or an IOException all end in ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String fileName) {
        boolean saved = false;

        if (playlist != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            // Stored in the loader field while status is SAVING, which onDestroy checks before
            // cancelling.
            loader = new Playlist.PlaylistLoader(playlist);

            if (loader != null) {
                try {
                    loader.save(this, fileName);
                    // SAVED is stored before the broadcast so receivers reading the status see the
                    // final value.
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(fileName);
                    saved = true;
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }

    /**
     * Carries the current status name so receivers can tell cancellations and load, expand and
     * save errors apart; file name and playlist id are added only when not null.
     */
    private void broadcastError(final String fileName, final String unexpandedPlaylistId) {
        final Intent broadcastResult = new Intent();
        broadcastResult.setAction(ERROR_ACTION);
        broadcastResult.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastResult.putExtra(EXTRA_STATUS, status.name());

        if (fileName != null) {
            broadcastResult.putExtra(EXTRA_FILENAME, fileName);
        }

        if (unexpandedPlaylistId != null) {
            broadcastResult.putExtra(EXTRA_PLAYLIST_ID, unexpandedPlaylistId);
        }

        localBroadcastManager.sendBroadcast(broadcastResult);
    }

    private void broadcastSaved(final String fileName) {
        // Broadcast saved playlist.
        final Intent broadcastResult = new Intent();
        broadcastResult.setAction(PLAYLIST_SAVED_ACTION);
        broadcastResult.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastResult.putExtra(EXTRA_FILENAME, fileName);
        localBroadcastManager.sendBroadcast(broadcastResult);
    }

    /**
     * Updates the field and the preferences together; readStatus and the static is...() helpers
     * see only the persisted copy.
     */
    private void setStatus(final PlaylistStatus newStatus) {
        status = newStatus;
        putStatus(PREF_KEY_STATUS, newStatus);
    }

    private void putStatus(final String key, final PlaylistStatus status) {
        final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        if (prefs != null) {
            final SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString(key, status.name());
                // commit() writes synchronously, so the new status is stored before the job goes
                // on or broadcasts.
                edit.commit();
            }
        }
    }
}
