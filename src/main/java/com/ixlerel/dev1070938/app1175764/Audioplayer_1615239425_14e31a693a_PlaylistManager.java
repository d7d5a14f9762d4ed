/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. Every status change is stored both in an
 * instance field and in a private SharedPreferences file, so static helpers such as readStatus can
 * check progress from another component through a ContextWrapper. The loaded or expanded playlist
 * is kept in a static field that all instances share. An expand or save request works on whatever
 * that field holds, so a load or setCurrentPlaylist must come first. Cancel requests arrive
 * through onStartCommand on the main thread, which flags the running loader or expander and stops
 * the service.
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

public class Audioplayer_1615239425_14e31a693a_PlaylistManager extends IntentService {
    /**
     * Actions accepted in incoming intents: ACTION_CANCEL is acted on in onStartCommand, and the
     * other three are handled in onHandleIntent.
     */
    public static final String ACTION_EXPAND =
            "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239425_14e31a693a.PlaylistManager.action.EXPAND";
    public static final String ACTION_LOAD =
            "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239425_14e31a693a.PlaylistManager.action.LOAD";
    public static final String ACTION_CANCEL =
            "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239425_14e31a693a.PlaylistManager.action.CANCEL";
    public static final String ACTION_SAVE =
            "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239425_14e31a693a.PlaylistManager.action.SAVE";
    /**
     * Broadcast actions are sent through LocalBroadcastManager, so only receivers registered in
     * this process get them, and each carries the DEFAULT category.
     */
    public static final String BROADCAST_ERROR =
            "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239425_14e31a693a.PlaylistManager.broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_LOADED =
            "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239425_14e31a693a.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239425_14e31a693a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239425_14e31a693a.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED =
            "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239425_14e31a693a.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * Extra keys use a shorter prefix than the actions, so they do not start with
     * getActionPrefix().
     */
    public static final String EXTRA_FILENAME =
            "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID =
            "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * A value of 0 or less turns off the staleness check in loadPlaylist; when the extra is
     * absent, onHandleIntent uses 86400000 ms, which is 24 hours.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS =
            "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_STATUS =
            "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.STATUS";
    public static final String EXTRA_FILES_RES_ID =
            "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
            "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Preferences file that holds one key, STATUS, whose value is a PlaylistStatus name.
     */
    private static final String PREFS_STORE_NAME = "com.ixlerel.dev1070938.app1175764"
            + ".Audioplayer_1615239425_14e31a693a" + ".PlaylistManager";
    private static final String PREFS_STORE_KEY_STATUS = "STATUS";
    /**
     * Shared by every instance of the service and by callers of the static accessors; the load and
     * expand paths write it on the worker thread.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * runs on the worker thread, and both read and change these fields.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile boolean cancelled;
    /**
     * Starts as UNKNOWN for each new instance, while the persisted copy keeps the last value from
     * earlier runs until the first setStatus call.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1615239425_14e31a693a_PlaylistManager() {
        super("Audioplayer_1615239425_14e31a693a_PlaylistManager");
    }

    /**
     * A max age of 0 skips the staleness check, so a load started this way accepts a file of any
     * age.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1615239425_14e31a693a_PlaylistManager.class);
        intent.putExtra(Audioplayer_1615239425_14e31a693a_PlaylistManager.EXTRA_FILENAME, filename);
        intent.putExtra(Audioplayer_1615239425_14e31a693a_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any intent is handled, because every broadcast path goes through this
        // manager.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While a save is in progress the loader is left alone, so the save is not marked
        // cancelled; in any other state a pending or running loader is flagged CANCELLED.
        if (this.status != PlaylistStatus.SAVING) {
            final Playlist.PlaylistLoader mLoader = this.loader;
            if (mLoader != null
                    && (mLoader.isPending() || mLoader.isRunning())) {
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        final Playlist.PlaylistExpander mExpander = this.expander;
        // A pending or running expander is cancelled whatever the current status is.
        if (mExpander != null && (mExpander.isPending() || mExpander.isRunning())) {

            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final Intent workIntent = intent;
        if (workIntent != null) {
            final String action = workIntent.getAction();
            if (Audioplayer_1615239425_14e31a693a_PlaylistManager.ACTION_LOAD.equals(action)) {
                this.setStatus(PlaylistStatus.LOADING);
                final String filename = workIntent.getStringExtra(Audioplayer_1615239425_14e31a693a_PlaylistManager.EXTRA_FILENAME);
                // Callers that omit the extra get a one-day limit; createLoadIntent passes 0 to
                // turn the check off.
                final long maxAgeInMillis = workIntent
                        .getLongExtra(Audioplayer_1615239425_14e31a693a_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // A null or empty filename skips loading and ends with ERROR_LOADING and an error
                // broadcast that carries the filename if it is non-null.
                if ((filename != null) && (!"".equals(filename))) {
                    // loadPlaylist sets FRESH, STALE, NOT_FOUND or ERROR_LOADING itself, and the
                    // broadcasts below report that status.
                    final Playlist mPlaylist = loadPlaylist(filename, maxAgeInMillis);
                    // cancelled during loading
                    if ((cancelled)
                            || ((this.loader != null)
                            && (this.loader.isCancelled()))
                            || ((this.expander != null)
                            && (this.expander.isCancelled()))) {
                        // Cancellation takes priority over the result: a playlist that did load is
                        // discarded, and the error broadcast carries CANCELLED_LOADING and the
                        // filename.
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.broadcastError(filename, null);
                        return;
                    }
                    // The playlist becomes the shared current playlist before the broadcast, so
                    // receivers that call getCurrentPlaylist see it; the status stays FRESH as
                    // loadPlaylist left it.
                    if (mPlaylist != null) {
                        if (mPlaylist != null) {
                            final Intent loadedIntent = new Intent();
                            loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            loadedIntent.addCategory("android.intent.category.DEFAULT");
                            Audioplayer_1615239425_14e31a693a_PlaylistManager.currentPlaylist = mPlaylist;
                            loadedIntent.putExtra(Audioplayer_1615239425_14e31a693a_PlaylistManager.EXTRA_FILENAME, filename);
                            loadedIntent
                                    .putExtra(Audioplayer_1615239425_14e31a693a_PlaylistManager.EXTRA_PLAYLIST_ID, mPlaylist.id);
                            this.broadcastManager.sendBroadcast(loadedIntent);
                        }
                        return;
                    }

                    // Carries whatever status loadPlaylist left. If the loader failed without
                    // throwing, that status is ERROR_LOADING.
                    final Intent notLoadedIntent = new Intent();
                    // Receivers read EXTRA_STATUS to tell, for example, a stale file (STALE) from
                    // a missing one (NOT_FOUND) or a read error (ERROR_LOADING).
                    notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                    notLoadedIntent.putExtra(Audioplayer_1615239425_14e31a693a_PlaylistManager.EXTRA_STATUS, this.status.name());
                    notLoadedIntent.putExtra(Audioplayer_1615239425_14e31a693a_PlaylistManager.EXTRA_FILENAME, filename);
                    this.broadcastManager.sendBroadcast(notLoadedIntent);
                    return;
                }
                this.setStatus(PlaylistStatus.ERROR_LOADING);
                this.broadcastError(filename, null);
            } else if (Audioplayer_1615239425_14e31a693a_PlaylistManager.ACTION_EXPAND.equals(action)) {
                // EXPANDING is persisted first, so isExpanding, isSavingOrExpanding and
                // isLoadingOrExpanding return true for the whole expansion.
                this.setStatus(PlaylistStatus.EXPANDING);

                // Expansion works on the shared current playlist; if there is none, the request
                // ends with ERROR_EXPANDING and an error broadcast with neither a filename nor an
                // id.
                final Playlist playlistToBeExpanded = getCurrentPlaylist();
                if (playlistToBeExpanded != null) {

                    final String playlistId = playlistToBeExpanded.id;
                    // Each id defaults to 0, and getStringArray throws Resources.NotFoundException
                    // for an id that does not exist, so callers must supply all four arrays.
                    final int filesResId = workIntent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = workIntent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = workIntent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID,
                            0);
                    final int trackTypesResId = workIntent.getIntExtra(
                            EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = workIntent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs a filename that is not the empty string and
                    // EXTRA_SAVE_AFTER_EXPANDING set to true. A missing (null) filename passes
                    // this check, and savePlaylist then rejects it with ERROR_SAVING.
                    final boolean persist = (!"".equals(filename))
                            && workIntent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
                            false);

                    Playlist mPlaylist = null;
                    // cancelled before expanding
                    if (cancelled) {
                        // Handles a cancel that arrived before expansion began; the error
                        // broadcast carries only the playlist id.
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlistToBeExpanded.id);
                        return;
                    } else if (playlistToBeExpanded != null) {

                        final Resources resources = this.getResources();
                        if (resources != null) {
                            // The expander is built with the current playlist's id and title, then
                            // gets the rest of its metadata copied across before the tracks are
                            // set.
                            this.expander = new Playlist.PlaylistExpander(playlistToBeExpanded.id, playlistToBeExpanded.title);
                            if (this.expander != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources
                                        .getStringArray(titlesResId);
                                final String[] descriptions = resources
                                        .getStringArray(descriptionsResId);
                                final String[] trackTypes = resources
                                        .getStringArray(trackTypesResId);

                                this.expander.description = playlistToBeExpanded.description;
                                this.expander.title = playlistToBeExpanded.title;
                                this.expander.author = playlistToBeExpanded.author;
                                this.expander.artwork = playlistToBeExpanded.artwork;
                                this.expander.shuffleMode = playlistToBeExpanded.shuffleMode;

                                // mPlaylist is the result of expand(); a null result is treated as
                                // a failure below.
                                mPlaylist = this.expander.setTracks(files, titles, descriptions, trackTypes).expand();
                            }
                        }
                    }
                    // Cancellation is checked after expand returns, so a cancel that arrives
                    // during expansion discards any result with CANCELLED_EXPANDING.
                    if ((this.expander != null) && (this.expander.isCancelled())) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlistId);
                        return;
                    }
                    // A null result without cancellation ends with ERROR_EXPANDING and the
                    // original playlist id.
                    if (mPlaylist == null) {
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, playlistId);
                        return;
                    }
                    // expanded successfully
                    this.setStatus(PlaylistStatus.EXPANDED);
                    // AudioService receives the expanded result.
                    AudioService.onPlaylistExpanded(mPlaylist);
                    if (mPlaylist != null) {
                        // The expanded playlist replaces the shared current one before the
                        // broadcast, which carries only the new playlist id; AudioService has
                        // already been given the playlist by this point.
                        final Intent expandedIntent = new Intent();
                        expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        expandedIntent.addCategory("android.intent.category.DEFAULT");
                        Audioplayer_1615239425_14e31a693a_PlaylistManager.currentPlaylist = mPlaylist;
                        expandedIntent.putExtra(EXTRA_PLAYLIST_ID, mPlaylist.id);
                        this.broadcastManager.sendBroadcast(expandedIntent);
                    }
                    // The save runs after the expanded broadcast, so receivers get
                    // PLAYLIST_EXPANDED first and then PLAYLIST_SAVED or an error.
                    if (persist) {
                        savePlaylist(mPlaylist, filename);
                    }
                } else {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                }
            } else if (Audioplayer_1615239425_14e31a693a_PlaylistManager.ACTION_SAVE.equals(action)) {
                // Saves the shared current playlist; a null playlist or a null or empty filename
                // ends with ERROR_SAVING.
                this.setStatus(PlaylistStatus.SAVING);
                final String mFilename = workIntent.getStringExtra(Audioplayer_1615239425_14e31a693a_PlaylistManager.EXTRA_FILENAME);
                savePlaylist(Audioplayer_1615239425_14e31a693a_PlaylistManager.currentPlaylist, mFilename);
            } else Audioplayer_1615239425_14e31a693a_PlaylistManager.ACTION_CANCEL.equals(action);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final Intent startIntent = intent;
        if ((intent != null)
                && Audioplayer_1615239425_14e31a693a_PlaylistManager.ACTION_CANCEL.equals(intent.getAction())) {
            this.cancelled = true;
            if (this.loader != null) {
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            this.stopSelf();
        }
        return super.onStartCommand(startIntent, flags, startId);
    }

    /**
     * Returns UNKNOWN when the key has never been written; otherwise it returns the last value
     * committed by setStatus, which may come from an earlier run. PlaylistStatus.valueOf throws
     * IllegalArgumentException if the stored name is not a constant of that enum.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {

        PlaylistStatus mStatus = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = contextWrapper
                .getSharedPreferences(PREFS_STORE_NAME, Context.MODE_PRIVATE);
        if ((prefs != null)) {
            if (prefs.contains(Audioplayer_1615239425_14e31a693a_PlaylistManager.PREFS_STORE_KEY_STATUS)) {
                final String tmpStatus = prefs.getString(
                        Audioplayer_1615239425_14e31a693a_PlaylistManager.PREFS_STORE_KEY_STATUS,
                        PlaylistStatus.UNKNOWN.name());
                mStatus = PlaylistStatus.valueOf(tmpStatus);
            }
        }
        return mStatus;
    }

    static Playlist getCurrentPlaylist() {
        return Audioplayer_1615239425_14e31a693a_PlaylistManager.currentPlaylist;
    }

    /**
     * Lets other code install the playlist that a later expand or save request will use.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1615239425_14e31a693a_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * These status checks read the persisted value, not the instance field, so they need only a
     * ContextWrapper and no reference to the service.
     */
    static boolean isExpanding(ContextWrapper context) {
        return (Audioplayer_1615239425_14e31a693a_PlaylistManager.readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus mStatus = Audioplayer_1615239425_14e31a693a_PlaylistManager.readStatus(context);
        return (mStatus == PlaylistStatus.SAVING) || (mStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus mStatus = Audioplayer_1615239425_14e31a693a_PlaylistManager.readStatus(context);
        return (mStatus == PlaylistStatus.LOADING) || (mStatus == PlaylistStatus.EXPANDING);
    }

    /**
     * Matches the start of the action and broadcast constants but not the extra keys.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev1070938.app1175764"
                + ".Audioplayer_1615239425_14e31a693a"
                + ".PlaylistManager.";
    }

    /**
     * The status name is always included, while the filename and playlist id are added only when
     * non-null, so receivers must treat both as optional.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory("android.intent.category.DEFAULT");
        errorIntent.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null) {
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcastManager.sendBroadcast(errorIntent);
    }

    private void broadcastPlaylistSaved(String filename) {
        final Intent savedIntent = new Intent();
        savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        savedIntent.addCategory("android.intent.category.DEFAULT");
        savedIntent.putExtra(EXTRA_FILENAME, filename);
        this.broadcastManager.sendBroadcast(savedIntent);
    }

    /**
     * Each save creates a new loader that wraps the playlist and stores it in this.loader, where
     * onDestroy sees it but leaves it alone while the status is SAVING. An IOException prints its
     * stack trace and falls through to ERROR_SAVING. A null playlist or a null or empty filename
     * reaches the same end without any write being attempted.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
            this.setStatus(PlaylistStatus.SAVING);
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (this.loader == null) {
                return;
            }
            try {
                this.loader.save(this, filename);
                this.setStatus(PlaylistStatus.SAVED);
                this.broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.broadcastError(filename, null);
    }

    /**
     * commit() writes synchronously on the calling worker thread, so the status is on disk before
     * the next step, such as a broadcast, runs.
     */
    private void saveStatus(String key,
                            PlaylistStatus status) {
        final SharedPreferences mPrefs = this.getSharedPreferences(PREFS_STORE_NAME,
                Context.MODE_PRIVATE);
        if (mPrefs == null) {
            return;
        }
        final SharedPreferences.Editor prefsEditor = mPrefs.edit();
        if (prefsEditor == null) {
            return;
        }
        prefsEditor.putString(key, status.name());
        prefsEditor.commit();
    }

    /**
     * Every status change goes through here so the field and the persisted value stay the same.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        this.saveStatus(PREFS_STORE_KEY_STATUS, status);
    }

    /**
     * A loader that open marks as cancelled makes this return null and leaves the status as
     * LOADING. onHandleIntent then reports it as CANCELLED_LOADING.
     */
    private Playlist loadPlaylist(
            String filename,
            long maxAgeInMillis) {
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader == null) {
            return null;
        }

        try {
            // The time is taken before open, so time spent opening the file does not count toward
            // the playlist's age.
            final long currentTime = System.currentTimeMillis();
            this.loader.open(this, filename);
            if ((this.loader.isCancelled())
                    || (this.loader.isFailed())) {
                if (this.loader.isFailed()) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return null;
            }
            // Example: with maxAgeInMillis 86400000 and a timestamp 90000000 ms old, diffInMillis
            // exceeds the limit and the result is STALE. A timestamp in the future gives a
            // negative difference and is also STALE.
            final long diffInMillis = currentTime - loader.timestamp;
            if ((maxAgeInMillis > 0)
                    && ((diffInMillis < 0) || (diffInMillis > maxAgeInMillis))) {
                this.setStatus(PlaylistStatus.STALE);
                return null;
            }
            // AudioService receives the playlist before it is returned, so it sees the playlist
            // before the loaded broadcast goes out.
            final Playlist loaded = loader.read(this);
            this.setStatus(PlaylistStatus.FRESH);
            AudioService.onPlaylistLoaded(loaded);
            return loaded;
        } catch (FileNotFoundException e) {
            this.setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return null;
    }
}
