/*
 * Runs playlist load, expand and save jobs as an IntentService, so requests are handled one at a
 * time on a worker thread while CANCEL requests are caught on the main thread in onStartCommand.
 * Each job moves a PlaylistStatus through setStatus, which keeps it in the instance field and also
 * writes it to SharedPreferences so the static readStatus helpers can query it from any context.
 * The loaded or expanded playlist is kept in the static currentPlaylist, which EXPAND reads as its
 * input and SAVE writes out. Results go out as local broadcasts: loaded, not loaded, expanded,
 * saved, or an error carrying the status name and the file name or playlist id.
 */
package com.ixlerel.dev1070938.app1175764;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1615381290_d04adefb0f_PlaylistManager extends IntentService {

    /**
     * Prefix for the action and broadcast names and also the SharedPreferences file name;
     * getActionPrefix exposes it with a trailing dot.
     */
    private static final String PACKAGE_PREFIX = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615381290_d04adefb0f.PlaylistManager";
    private static final String INTENT_EXTRA_KEY_PREFIX = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.";
    private static final String ACTION_CANCEL = PACKAGE_PREFIX + ".action.CANCEL";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = INTENT_EXTRA_KEY_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_FILENAME = INTENT_EXTRA_KEY_PREFIX + "FILENAME";
    private static final String EXTRA_FILES_RES_ID = INTENT_EXTRA_KEY_PREFIX + "FILES_RES_ID";
    /**
     * Read only by LOAD; when the extra is missing, onHandleIntent uses a one-day limit.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = INTENT_EXTRA_KEY_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = INTENT_EXTRA_KEY_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = INTENT_EXTRA_KEY_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = INTENT_EXTRA_KEY_PREFIX + "STATUS";
    private static final String EXTRA_TITLES_RES_ID = INTENT_EXTRA_KEY_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = INTENT_EXTRA_KEY_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String ACTION_EXPAND = PACKAGE_PREFIX + ".action.EXPAND";
    private static final String BROADCAST_ACTION_ERROR = PACKAGE_PREFIX + ".broadcast.ERROR";
    private static final String BROADCAST_ACTION_PLAYLIST_EXPANDED = PACKAGE_PREFIX + ".broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ACTION_PLAYLIST_LOADED = PACKAGE_PREFIX + ".broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = PACKAGE_PREFIX + ".broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ACTION_PLAYLIST_SAVED = PACKAGE_PREFIX + ".broadcast.PLAYLIST_SAVED";
    private static final String ACTION_LOAD = PACKAGE_PREFIX + ".action.LOAD";

    private static final String ACTION_SAVE = PACKAGE_PREFIX + ".action.SAVE";

    /**
     * persistStatus and readStatus must both use this name and MODE_PRIVATE to see the same
     * status.
     */
    private static final String SHARED_PREFERENCES_NAME = PACKAGE_PREFIX;

    private static final String SHARED_PREF_STATUS_KEY = "STATUS";
    /**
     * Static, so it outlives each service instance between requests; LOAD and EXPAND replace it on
     * success, and setCurrentPlaylist sets it from outside.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcastManager;
    /**
     * Written by onStartCommand on the main thread and read by the worker in onHandleIntent, hence
     * volatile; it is only ever set to true.
     */
    private volatile boolean cancelled;

    /**
     * The expander and loader of the job in progress are held here so onStartCommand and onDestroy
     * can cancel them from the main thread.
     */
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistLoader loader;

    /**
     * broadcastError and the not-loaded broadcast read this to report why a job ended, so it must
     * be set before they run.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audioplayer_1615381290_d04adefb0f_PlaylistManager() {
        super(Audioplayer_1615381290_d04adefb0f_PlaylistManager.class.getSimpleName());
    }

    /**
     * Builds the request for a LOAD; with a max age of 0 the file is accepted however old it is.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1615381290_d04adefb0f_PlaylistManager.class);
        //noinspection ConstantConditions
        intent.putExtra(EXTRA_FILENAME, fileName);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // Disabled.
        return intent;
    }

    /**
     * Returns null on cancel, failure, stale data, a missing file or an IO error. A cancelled
     * loader leaves the status at LOADING; a failed one sets ERROR_LOADING. A max age of zero or
     * less accepts any age.
     * Otherwise the age must lie in [0, maxAge], so a timestamp in the future counts as stale.
     * With a one-day max age (86,400,000 ms), a file saved two hours ago has an age of 7,200,000
     * ms and is fresh.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        // Stored in the field before open() runs, so a CANCEL that arrives during the open can
        // reach this loader.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before opening, so time spent in open() does not count toward
                // the file's age.
                long now = System.currentTimeMillis();
                loader.open(this, fileName);
                if (loader.isCancelled() || loader.isFailed()) {
                    if (loader.isFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return null;
                }
                long ageMillis = now - loader.timestamp;
                if (maxAgeMillis <= 0 || ageMillis >= 0 && ageMillis <= maxAgeMillis) {
                    Playlist playlist = loader.read(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService is told here, before onHandleIntent checks for a cancel and
                    // before the loaded broadcast goes out.
                    AudioService.onPlaylistLoaded(playlist);
                    return playlist;
                }
                setStatus(PlaylistStatus.STALE);
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return null;
    }

    /**
     * Reads the status written by setStatus, so any component can call it without a service
     * instance; returns UNKNOWN when nothing is stored. A stored string that is not a
     * PlaylistStatus name makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus value = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
        if (preferences != null && preferences.contains(SHARED_PREF_STATUS_KEY)) {
            value = PlaylistStatus.valueOf(preferences.getString(SHARED_PREF_STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return value;
    }

    public static String getActionPrefix(){
        return PACKAGE_PREFIX + ".";
    }

    /**
     * Lets other code set the playlist that a later EXPAND or SAVE works on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A successful save sets SAVED and broadcasts the file name. A null playlist, a null or empty
     * name, or an IOException ends at ERROR_SAVING with an error broadcast carrying the file name,
     * which may be null. The status stays SAVING during the write, and onDestroy does not cancel
     * the loader while it is SAVING.
     */
    private void savePlaylist(Playlist playlistToSave, String fileName) {
        if (playlistToSave != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlistToSave);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                //noinspection ConstantConditions
                broadcastPlaylistSaved(fileName);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        //noinspection ConstantConditions
        broadcastError(fileName, null);
    }

    /**
     * Every status change goes through here, which keeps the field and the persisted copy equal.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        //noinspection ConstantConditions
        persistStatus(SHARED_PREF_STATUS_KEY, status);
    }

    private void broadcastPlaylistSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * commit() writes synchronously, so a readStatus call made after setStatus returns sees the
     * new value.
     */
    private void persistStatus(String key, PlaylistStatus value) {
        SharedPreferences preferences = getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends the current status field, so setStatus must run first for the broadcast to give the
     * right cause; a null file name or id is left out of the extras.
     */
    private void broadcastError(String fileName, String playlistId) {
        //noinspection ConstantConditions
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        //noinspection ConstantConditions
        intent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * These checks read the persisted status, not a live job, so they report the last status
     * written even after the service has stopped.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus value = readStatus(context);
        return value == PlaylistStatus.LOADING || value == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus value = readStatus(context);
        return value == PlaylistStatus.SAVING || value == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast needs this manager, so broadcasts work only after onCreate.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader that is saving is left alone so the file write is not cut off; otherwise a
        // pending or running loader is marked cancelled, and a pending or running expander is
        // always cancelled.
        if (status != PlaylistStatus.SAVING) {
            //noinspection ConstantConditions
            if ((loader != null) && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        //noinspection ConstantConditions
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread, one queued intent at a time.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // The status is set before the name is checked, so a request with a bad name ends
                // at ERROR_LOADING and not at an earlier status.
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra the limit is one day (86,400,000 ms).
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    //noinspection ConstantConditions
                    broadcastError(fileName, null);
                    return;
                }
                Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
                // Checked after the load, so a CANCEL that arrives during the load overrides even
                // a loaded playlist: the status becomes CANCELLED_LOADING, an error is broadcast,
                // and currentPlaylist keeps its old value.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    //noinspection ConstantConditions
                    broadcastError(fileName, null);
                    return;
                }
                if (playlist != null) {
                    if (playlist != null) {
                        Intent intentPlaylistLoaded = new Intent();
                        intentPlaylistLoaded.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
                        intentPlaylistLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                        // Replaced only here, on success, so a failed or cancelled load leaves the
                        // previous playlist in place.
                        currentPlaylist = playlist;
                        intentPlaylistLoaded.putExtra(EXTRA_FILENAME, fileName);
                        intentPlaylistLoaded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(intentPlaylistLoaded);
                    }
                    return;
                }
                // Carries the status loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
                Intent intentPlaylistNotLoaded = new Intent();
                intentPlaylistNotLoaded.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
                intentPlaylistNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                intentPlaylistNotLoaded.putExtra(EXTRA_STATUS, status.name());
                intentPlaylistNotLoaded.putExtra(EXTRA_FILENAME, fileName);
                broadcastManager.sendBroadcast(intentPlaylistNotLoaded);
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPAND works on currentPlaylist; if there is none, the branch falls through to
                // ERROR_EXPANDING with no playlist id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist unexpandedPlaylist = currentPlaylist;
                if (unexpandedPlaylist != null) {
                    //noinspection ConstantConditions
                    String unexpandedPlaylistId = unexpandedPlaylist.id;
                    Playlist playlist = null;
                    // Four string-array resource ids, whose arrays go to setTracks in this order:
                    // files, titles, descriptions, track types.
                    int fileResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titleResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypeResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // A save follows only when the flag is set and the name is not empty; a null
                    // name passes this test and then ends at ERROR_SAVING inside savePlaylist.
                    boolean savePlaylist = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A cancel seen here stops the job before any resources are read, and the
                    // error carries the original playlist's id.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unexpandedPlaylist.id);
                        playlist = null;
                        return;
                    } else if (unexpandedPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Stored in the field before expand() runs, so a CANCEL during the
                            // expansion can reach it.
                            expander = new Playlist.PlaylistExpander(unexpandedPlaylist.id, unexpandedPlaylist.title);
                            if (expander != null) {
                                String[] files = resources.getStringArray(fileResId);
                                String[] contentTitles = resources.getStringArray(titleResId);
                                String[] descriptions = resources.getStringArray(descResId);
                                String[] trackTypes = resources.getStringArray(trackTypeResId);
                                // Copies these fields so the expanded playlist keeps the
                                // original's type, flags, style, extras and shuffle mode.
                                expander.type = unexpandedPlaylist.type;
                                expander.flags = unexpandedPlaylist.flags;
                                expander.style = unexpandedPlaylist.style;
                                expander.extras = unexpandedPlaylist.extras;
                                expander.shuffleMode = unexpandedPlaylist.shuffleMode;
                                playlist = expander.setTracks(files, contentTitles, descriptions, trackTypes).expand();
                            }
                        }
                    }
                    // A cancelled expander overrides any result and leaves currentPlaylist
                    // unchanged.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        //noinspection ConstantConditions
                        broadcastError(null, unexpandedPlaylistId);
                        return;
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService gets the expanded playlist, before currentPlaylist is
                        // replaced.
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {
                            Intent intentPlaylistExpanded = new Intent();
                            intentPlaylistExpanded.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
                            intentPlaylistExpanded.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            intentPlaylistExpanded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(intentPlaylistExpanded);
                        }
                        // The save runs in this same job after the expanded broadcast, so the
                        // status then moves on to SAVING and then SAVED or ERROR_SAVING.
                        if (savePlaylist) {
                            savePlaylist(playlist, fileName);
                        }
                        return;
                    } else {
                        // Reached when expand() gave null or getResources() returned null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        //noinspection ConstantConditions
                        broadcastError(null, unexpandedPlaylistId);
                        return;
                    }
                }
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                //noinspection ConstantConditions
                broadcastError(null, null);
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again and writes whatever currentPlaylist holds; with
                // no playlist it ends at ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, fileName);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand().
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf() without a start id stops the service even if starts are still queued.
                stopSelf();
            }
        }
        // The CANCEL intent is still passed on, so it also reaches onHandleIntent, where it has no
        // effect.
        return super.onStartCommand(intent, flags, startId);
    }
}
