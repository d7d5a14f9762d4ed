/*
 * An IntentService that loads, expands and saves playlists on its single worker thread, one queued
 * intent at a time. Cancel intents are also caught in onStartCommand on the main thread, so they
 * reach the loader or expander while the worker is still inside a task. Each step writes its
 * status both to a volatile field and to SharedPreferences, so the static is* queries can read it
 * from other components. Results go out as local broadcasts. A static currentPlaylist is replaced
 * on a successful load or expand, and expand and save read from it.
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

public class Audioplayer_1615381268_a7a608d586_PlaylistManager extends IntentService {

    /**
     * Holds the last value passed to setStatus. The error and not-loaded broadcasts send it as
     * EXTRA_STATUS. It is volatile because onDestroy reads it on the main thread while the worker
     * writes it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a cancel intent on the main thread. The worker checks it after a load, and before and
     * after an expand.
     */
    private volatile boolean cancelled;
    /**
     * Holds the loader of the load or save in progress, so the main thread can mark it CANCELLED.
     * savePlaylist replaces the loader that a load left here.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private LocalBroadcastManager broadcastManager;
    /**
     * Static, so it outlives each service instance. It is written by setCurrentPlaylist and by the
     * loaded and expanded broadcasts, and read by expand and save.
     */
    private static Playlist currentPlaylist;


    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before any intent is handled, because every broadcast method uses it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // This runs before the intent is queued. Handling cancel here lets it act while the
            // worker is busy with an earlier intent, instead of waiting behind it.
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
        // Cancel intents are still passed on and queued, so they later reach the empty branch in
        // onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // If the extra is missing, the default is 24h, which is 86,400,000 ms.
                // createLoadIntent passes 0, which turns off the age check in loadPlaylist.
                long ageConstraint = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
                if (filename != null && !"".equals(filename)) {
                    final Playlist pl = loadPlaylist(filename, ageConstraint);
                    // Cancellation is checked before the result. A playlist that was read before
                    // the cancel arrived is thrown away and reported as a CANCELLED_LOADING error.
                    if (cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (pl != null) {
                        broadcastPlaylistLoaded(filename, pl);
                    } else {
                        broadcastPlaylistNotLoaded(filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expanding needs a current playlist from an earlier load or from
                // setCurrentPlaylist. Without one, it reports ERROR_EXPANDING with no filename and
                // no id.
                final Playlist pl = getCurrentPlaylist();
                if (pl != null) {
                    final String playlistId = pl.id;
                    // All four ids default to 0, so callers must supply valid string-array ids for
                    // getStringArray in expandPlaylist.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename forces saving off. A null filename does not, and
                    // savePlaylist then reports ERROR_SAVING.
                    boolean saveFlag = "".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    final Playlist expPl;
                    if (cancelled) {
                        expPl = null;
                    } else {
                        expPl = expandPlaylist(pl, filesResId, titlesResId, descriptionsResId, trackTypesResId);
                    }
                    if (cancelled || expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expPl != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is told before the broadcast, and the broadcast makes expPl
                        // the current playlist.
                        AudioService.onPlaylistExpanded(expPl);
                        broadcastPlaylistExpanded(expPl);
                        // The save runs after the expanded broadcast, so the status goes EXPANDED,
                        // then SAVING, then SAVED or ERROR_SAVING.
                        if (saveFlag) {
                            savePlaylist(expPl, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // A null playlist or filename is handled inside savePlaylist as ERROR_SAVING.
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public void onDestroy() {
        // During a save the loader is left alone, so a write in progress can finish. A pending or
        // running expander is always cancelled.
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

    public static String getActionPrefix() {
        // Shared by the action and broadcast names. For example, ACTION_LOAD is this prefix
        // followed by "action.LOAD".
        return "com.ixlerel.dev1070938.app1175764.Audioplayer_1615381268_a7a608d586" + ".PlaylistManager.";
    }

    /**
     * Whether any playlist saving or expanding task is running
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        // These queries read the committed preference and not a service instance, so they work
        // without a reference to the service. After a finished load the status is FRESH, so
        // isLoadingOrExpanding returns false.
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Whether any playlist loading or expanding task is running
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Whether a playlist expanding task is running
     */
    static boolean isExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    private void setStatus(PlaylistStatus status) {
        // The field is set first, so a broadcast sent right after sees the new status. The
        // preference write follows.
        this.status = status;
        saveStatus(STATUS, status);
    }

    static PlaylistStatus readStatus(ContextWrapper context) {
        final PlaylistStatus defaultStatus = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = context.getSharedPreferences("com.ixlerel.dev1070938.app1175764" + ".Audioplayer_1615381268_a7a608d586.PlaylistManager", MODE_PRIVATE);
        // A missing key gives UNKNOWN. valueOf throws IllegalArgumentException if the stored name
        // is not a PlaylistStatus constant.
        if (prefs != null && prefs.contains(STATUS)) {
            String statusName = prefs.getString(STATUS, defaultStatus.name());
            return PlaylistStatus.valueOf(statusName);
        } else {
            return defaultStatus;
        }
    }

    private void saveStatus(String key, PlaylistStatus status) {
        final SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev1070938.app1175764" + ".Audioplayer_1615381268_a7a608d586.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so readStatus callers see the new value before the
                // worker moves on.
                editor.commit();
            }
        }
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist pl) {
        currentPlaylist = pl;
    }

    /**
     * A new expander is stored in the field before expand() runs, so a cancel can reach it. The
     * source playlist's metadata is copied into it, and its tracks are built from four string
     * arrays. It returns null when there are no resources.
     */
    private Playlist expandPlaylist(Playlist pl, int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId) {
        Playlist expPl = null;
        final Resources resources = getResources();
        if (resources != null) {
            expander = new Playlist.PlaylistExpander(pl.id, pl.title);
            if (expander != null) {
                String[] urls = resources.getStringArray(filesResId);
                String[] txts = resources.getStringArray(titlesResId);
                String[] descs = resources.getStringArray(descriptionsResId);
                String[] types = resources.getStringArray(trackTypesResId);
                expander.description = pl.description;
                expander.artwork = pl.artwork;
                expander.author = pl.author;
                expander.copyright = pl.copyright;
                expander.shuffleMode = pl.shuffleMode;
                expPl = expander.setTracks(urls, txts, descs, types).expand();
            }
        }
        return expPl;
    }

    private void savePlaylist(Playlist pl, String filename) {
        if (pl != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // This wraps the playlist to save and replaces any loader that a load left in the
            // field.
            loader = new Playlist.PlaylistLoader(pl);
            if (loader == null) {
                return;
            }
            try {
                loader.save(Audioplayer_1615381268_a7a608d586_PlaylistManager.this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                // Falls through to the ERROR_SAVING steps below, because only the success path
                // returns early.
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private Playlist loadPlaylist(String filename, long ageConstraint) {
        Playlist pl = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before open, so the age is measured from when the load
                // started.
                long reloadStartTime = System.currentTimeMillis();
                loader.open(Audioplayer_1615381268_a7a608d586_PlaylistManager.this, filename);
                if (loader.isCancelled() || loader.isFailed()) {
                    // the loading process was interrupted; only a failure changes the status
                    if (loader.isFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    long lastModified = loader.timestamp;
                    long oldness = reloadStartTime - lastModified;
                    // For example, with a limit of 86,400,000 ms, a file 2h old (oldness
                    // 7,200,000) is read, and a file 25h old is marked STALE. A future timestamp
                    // gives a negative oldness, which also counts as stale.
                    if (ageConstraint > 0 && (oldness < 0 || oldness > ageConstraint)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        pl = loader.read(Audioplayer_1615381268_a7a608d586_PlaylistManager.this);
                        setStatus(PlaylistStatus.FRESH);
                        // currentPlaylist is not set here. broadcastPlaylistLoaded sets it later.
                        AudioService.onPlaylistLoaded(pl);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return pl;
    }

    private void broadcastError(String filename, String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status is read at send time, so it is whatever the last setStatus wrote.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Unlike the error broadcasts, this one sends no status extra.
     */
    private void broadcastPlaylistSaved(String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistLoaded(String filename, Playlist pl) {
        if (pl == null) {
            return;
        }
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The current playlist is replaced only when a non-null load is broadcast.
        currentPlaylist = pl;
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist pl) {
        if (pl == null) {
            return;
        }
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        currentPlaylist = pl;
        intent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The preference key for the persisted status, written by setStatus and read by readStatus.
     */
    private static final String STATUS = "STATUS";
    public static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
    public static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
    public static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
    public static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";
    /**
     * Private, so within this file only createLoadIntent sets it.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.STATUS";
    public static final String EXTRA_FILENAME = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    static Intent createLoadIntent(Context context, String url) {
        // An explicit intent that targets this service with ACTION_LOAD.
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1615381268_a7a608d586_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, url);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0x0L); //disabled
        return intent;
    }

    /**
     * IntentService needs a public no-argument constructor, and the name passed to super names its
     * worker thread.
     */
    public Audioplayer_1615381268_a7a608d586_PlaylistManager() {
        super("Audioplayer_1615381268_a7a608d586_PlaylistManager");
    }

}
