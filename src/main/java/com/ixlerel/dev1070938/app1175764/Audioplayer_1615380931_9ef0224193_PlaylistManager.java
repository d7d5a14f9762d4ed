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
 * Does background processing of {@link com.ixlerel.dev1070938.app1175764.Playlist Playlist}s, like
 * loading and expanding.
 */
public class Audioplayer_1615380931_9ef0224193_PlaylistManager extends IntentService {
    /**
     * Action of the playlist loading intent.
     */
    private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";

    /**
     * Action of the playlist expanding intent.
     */
    private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";

    /**
     * Action of the playlist saving intent.
     */
    private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";

    /**
     * Action of the playlist cancellation intent.
     */
    private static final String ACTION_CANCEL
            = getActionPrefix() + "action.CANCEL";

    /**
     * Action of the PLAYLIST_LOADED broadcast intent.
     */
    private static final String BROADCAST_PLAYLIST_LOADED
            = getActionPrefix() + "broadcast.PLAYLIST_LOADED";

    /**
     * Action of the PLAYLIST_NOT_LOADED broadcast intent.
     */
    private static final String BROADCAST_PLAYLIST_NOT_LOADED
            = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";

    /**
     * Action of the PLAYLIST_EXPANDED broadcast intent.
     */
    private static final String BROADCAST_PLAYLIST_EXPANDED
            = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";

    /**
     * Action of the PLAYLIST_SAVED broadcast intent.
     */
    private static final String BROADCAST_PLAYLIST_SAVED
            = getActionPrefix() + "broadcast.PLAYLIST_SAVED";

    /**
     * Action of the ERROR broadcast intent.
     */
    private static final String BROADCAST_ERROR
            = getActionPrefix() + "broadcast.ERROR";

    /**
     * File name of the playlist file to be loaded, saved, or expanded.
     */
    private static final String EXTRA_FILENAME
            = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME";

    /**
     * Playlist ID of a loaded or expanded playlist.
     */
    private static final String EXTRA_PLAYLIST_ID
            = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Resource ID of the file names array to be expanded. This field is used during the
     * {@code ACTION_EXPAND} action.
     */
    private static final String EXTRA_FILES_RES_ID
            = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILES_RES_ID";

    /**
     * Resource ID of the titles array to be expanded. This field is used during the
     * {@code ACTION_EXPAND} action.
     */
    private static final String EXTRA_TITLES_RES_ID
            = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TITLES_RES_ID";

    /**
     * Resource ID of the descriptions array to be expanded. This field is used during the
     * {@code ACTION_EXPAND} action.
     */
    private static final String EXTRA_DESCRIPTIONS_RES_ID
            = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    /**
     * Resource ID of the track types array to be expanded. This field is used during the
     * {@code ACTION_EXPAND} action.
     */
    private static final String EXTRA_TRACK_TYPES_RES_ID
            = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * A playlist status after the last activity performed by
     * {@link com.ixlerel.dev1070938.app1175764.Audioplayer_1615380931_9ef0224193_PlaylistManager Playlist
     * Manager}.
     */
    private static final String EXTRA_STATUS
            = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.STATUS";

    /**
     * Determines whether a playlist will be saved to file after expanding.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING
            = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Maximum age of a playlist file in milliseconds.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS
            = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Current playlist in memory.
     */
    private static Playlist currentPlaylist;

    /**
     * Current {@code PlaylistStatus} of the
     * {@link com.ixlerel.dev1070938.app1175764.Audioplayer_1615380931_9ef0224193_PlaylistManager Playlist
     * Manager}, which is stored in the shared preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Default max age of a loaded playlist: one day in milliseconds.
     */
    private static final long CACHE_MAX_AGE_MILLISECS = 1000 * 60 * 60 * 24;

    /**
     * Sends the local broadcasts about the results of the service.
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * {@code PlaylistLoader} instance of the last load or save.
     */
    private volatile Playlist.PlaylistLoader loader;

    /**
     * {@code PlaylistExpander} instance of the last expansion.
     */
    private volatile Playlist.PlaylistExpander expander;

    /**
     * A flag that determines cancellation of loading or expanding.
     */
    private volatile boolean cancelled;

    /**
     * Creates the service, naming its worker thread after the class.
     */
    public Audioplayer_1615380931_9ef0224193_PlaylistManager() {
        super(Audioplayer_1615380931_9ef0224193_PlaylistManager.class.getSimpleName());
    }

    /**
     * Creates an intent to load a playlist.
     *
     * @param context Application's context.
     * @param filename File name of the playlist file.
     */
    static Intent createLoadIntent(Context context, String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1615380931_9ef0224193_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // Maximum age 0 turns the staleness check off, so a file loaded through this intent is
        // never reported STALE. CACHE_MAX_AGE_MILLISECS applies only when this extra is absent.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Issued by the
     * {@link com.ixlerel.dev1070938.app1175764.Audioplayer_1615380931_9ef0224193_PlaylistManager#onHandleIntent(Intent)}
     * call, to load a playlist from underlying file system, if that file is not older than
     * {@code maxAgeMillis} milliseconds.
     *
     * @param filename Full path to a playlist.
     * @param maxAgeMillis A maximum age of a playlist, beyond which the
     *                     {@link com.ixlerel.dev1070938.app1175764.Audioplayer_1615380931_9ef0224193_PlaylistManager
     *                     PlaylistManager}'s status is set to
     *                     {@link PlaylistStatus#STALE PlaylistStatus.STALE}, and {@code null} is
     *                     returned.
     *
     * @return A playlist or {@code null} if it is older than {@code maxAgeMillis} or could not be loaded.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {

        // Reset task instance member.
        loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (loader != null) {
            try {
                // The time is taken before open, so the time spent opening does not count toward
                // the file's age.
                final long nowMillis = System.currentTimeMillis();

                loader.open(this, filename);

                final long lastModified = loader.timestamp;
                // If open is cancelled or fails without throwing, this returns null. A failure
                // sets ERROR_LOADING; a cancel leaves the status as the caller set it, and
                // onHandleIntent then reads the cancellation from the loader.
                if (!(loader.isCancelled() || loader.isFailed())) {
                    final long age = nowMillis - lastModified;
                    // Staleness applies only for a positive maximum age. A lastModified in the
                    // future gives a negative age and also counts as stale. Example: with the
                    // one-day default of 86,400,000 ms, a file modified two days ago has an age of
                    // 172,800,000 and is STALE.
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.read(this);
                        // FRESH is set only after load returns. An IOException thrown by load ends
                        // in ERROR_LOADING instead.
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (loader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException extends IOException, so this narrower catch must stay
                // first. A missing file is reported as NOT_FOUND rather than as a loading error.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Prefix of the actions of this service, like {@link #ACTION_LOAD}.
     *
     * @return Prefix of the actions of this service.
     */
    public static String getActionPrefix() {
        // The action constants call this during class initialization, so it must not read static
        // fields of this class. Changing it renames every action and broadcast at once.
        return "com.ixlerel.dev1070938.app1175764.Audioplayer_1615380931_9ef0224193.PlaylistManager.";
    }

    /**
     * Returns the value of the {@code status} field from the {@code SharedPreferences}.
     *
     * @param ctx {@code ContextWrapper}, mostly an {@code Activity}.
     *
     * @return Last status of the
     * {@link com.ixlerel.dev1070938.app1175764.Audioplayer_1615380931_9ef0224193_PlaylistManager
     * PlaylistManager}.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        // The default is UNKNOWN while nothing has been stored yet.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // The file name and the "STATUS" key must match saveStatusToPrefs and setStatus, or this
        // never sees the written status.
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(
                "com.ixlerel.dev1070938.app1175764.Audioplayer_1615380931_9ef0224193.PlaylistManager",
                Context.MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
            String statusString = sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN
                    .name());
            // valueOf throws IllegalArgumentException if the stored name matches no PlaylistStatus
            // constant, for example after a constant is renamed.
            status = PlaylistStatus.valueOf(statusString);
        }
        return status;
    }

    /**
     * Sets the currentPlaylist.
     *
     * @param playlist {@code Playlist} instance.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        // The field is static, so it is shared by every instance of the service and outlives each
        // one.
        currentPlaylist = playlist;
    }

    /**
     * Saves the {@code playlist} into {@code filename}.
     *
     * @param playlist {@code Playlist} instance.
     * @param filename Full path of a playlist.
     */
    private void savePlaylist(Playlist playlist, final String filename) {
        boolean error = false;
        // A null playlist, or a null or empty file name, skips saving and goes straight to
        // ERROR_SAVING with an error broadcast.
        if (playlist == null) {
            error = true;
        } else if (filename == null || "".equals(filename)) {
            error = true;
        } else {
            // SAVING keeps onDestroy from cancelling this loader while the file is written.
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    error = true;
                }
            }
        }
        if (error) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            // When the file name is null, the filename extra is left out of the error broadcast.
            broadcastError(filename, null);
        }
    }

    /**
     * Sets the current status of the {@link Audioplayer_1615380931_9ef0224193_PlaylistManager
     * Playlist Manager}.
     *
     * @param status {@link PlaylistStatus PlaylistStatus}.
     */
    private void setStatus(PlaylistStatus status) {
        // The field is volatile because onHandleIntent writes it on the worker thread while
        // onDestroy reads it on the main thread. Each change is also persisted, so the static
        // helpers, which have no instance, can read it through readStatus.
        this.status = status;
        saveStatusToPrefs("STATUS", status); //$NON-NLS-1$
    }

    /**
     * Sends a {@link #BROADCAST_PLAYLIST_SAVED} broadcast intent.
     *
     * @param saveFilename Full path to a playlist file.
     */
    private void broadcastPlaylistSaved(String saveFilename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, saveFilename);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Saves the playlist status into the shared preferences.
     *
     * @param key Key of a stored value.
     * @param status {@code PlaylistStatus} value.
     */
    private void saveStatusToPrefs(String key, PlaylistStatus status) {
        final SharedPreferences sharedPreferences = getSharedPreferences(
                "com.ixlerel.dev1070938.app1175764.Audioplayer_1615380931_9ef0224193.PlaylistManager",
                Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so a readStatus call made right after setStatus
                // returns sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * Sends a {@link #BROADCAST_ERROR} broadcast intent.
     *
     * @param filename Full path to a playlist file.
     * @param playlistId Playlist ID.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status is read when the intent is built, so callers set the error status before
        // calling this.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Returns the current playlist in memory. May be {@code null}.
     *
     * @return The current playlist in memory. May be {@code null}.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns {@code true} if the last known status of the
     * {@link com.ixlerel.dev1070938.app1175764.Audioplayer_1615380931_9ef0224193_PlaylistManager
     * Playlist Manager} is
     * {@link PlaylistStatus#EXPANDING PlaylistStatus.EXPANDING}, and {@code false} otherwise.
     *
     * @param ctx {@code ContextWrapper}, mostly an {@code Activity}.
     * @return {@code true} if the last known status of the
     * {@link com.ixlerel.dev1070938.app1175764.Audioplayer_1615380931_9ef0224193_PlaylistManager
     * Playlist Manager} is
     * {@link PlaylistStatus#EXPANDING PlaylistStatus.EXPANDING}, and {@code false} otherwise.
     */
    static boolean isExpanding(ContextWrapper ctx) {
        // This reads the persisted value, not the instance field, so it works without a running
        // service. Preferences survive process restarts, so the result is the last status written,
        // even one written by an earlier run.
        final PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns {@code true} if the last known status of the
     * {@link com.ixlerel.dev1070938.app1175764.Audioplayer_1615380931_9ef0224193_PlaylistManager
     * Playlist Manager} is {@link PlaylistStatus#LOADING PlaylistStatus.LOADING} or
     * {@link PlaylistStatus#EXPANDING PlaylistStatus.EXPANDING}.
     *
     * @param ctx {@code ContextWrapper}, mostly an {@code Activity}.
     * @return {@code true} if the last known status of the
     * {@link com.ixlerel.dev1070938.app1175764.Audioplayer_1615380931_9ef0224193_PlaylistManager
     * Playlist Manager} is {@link PlaylistStatus#LOADING PlaylistStatus.LOADING} or
     * {@link PlaylistStatus#EXPANDING PlaylistStatus.EXPANDING}.
     */
    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        final PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns {@code true} if the last known status of the
     * {@link com.ixlerel.dev1070938.app1175764.Audioplayer_1615380931_9ef0224193_PlaylistManager
     * Playlist Manager} is {@link PlaylistStatus#SAVING PlaylistStatus.SAVING} or
     * {@link PlaylistStatus#EXPANDING PlaylistStatus.EXPANDING}.
     *
     * @param ctx {@code ContextWrapper}, mostly an {@code Activity}.
     * @return {@code true} if the last known status of the
     * {@link com.ixlerel.dev1070938.app1175764.Audioplayer_1615380931_9ef0224193_PlaylistManager
     * Playlist Manager} is {@link PlaylistStatus#SAVING PlaylistStatus.SAVING} or
     * {@link PlaylistStatus#EXPANDING PlaylistStatus.EXPANDING}.
     */
    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        final PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override public void onCreate() {
        super.onCreate();
        // Every broadcast helper uses this. onCreate runs before any intent reaches onStartCommand
        // or onHandleIntent.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override public void onDestroy() {
        // A loader is left running while the status is SAVING, so a save in progress is not
        // cancelled. A pending or running expansion is always cancelled.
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

    @Override protected void onHandleIntent(Intent intent) {
        // This runs on the IntentService worker thread, one intent at a time, in arrival order.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the file name is checked, so isLoadingOrExpanding
                // reports true even for a request that fails at once.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        CACHE_MAX_AGE_MILLISECS);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Cancellation wins over the load result. If the flag, the loader or the
                    // expander is cancelled, the outcome is CANCELLED_LOADING even when a playlist
                    // came back.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null
                            && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist == null) {
                        // An Intent with action, category, and String extras.
                        final Intent failureIntent = new Intent();
                        failureIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        failureIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // This carries whatever status loadPlaylist left, such as STALE, NOT_FOUND
                        // or ERROR_LOADING.
                        failureIntent.putExtra(EXTRA_STATUS, status.name());
                        failureIntent.putExtra(EXTRA_FILENAME, filename);
                        // Broadcasts the Intent locally.
                        localBroadcastManager.sendBroadcast(failureIntent);
                    } else { // Playlist is loaded.
                        if (playlist != null) {
                            // An Intent with action, category, and String extras.
                            final Intent successIntent = new Intent();
                            successIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            successIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static playlist is replaced before the broadcast, so receivers
                            // calling getCurrentPlaylist see the new one.
                            currentPlaylist = playlist;
                            successIntent.putExtra(EXTRA_FILENAME, filename);
                            successIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            // Broadcasts the Intent locally.
                            localBroadcastManager.sendBroadcast(successIntent);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // copy from cached instance.
                final Playlist playlist0 = currentPlaylist; // cached
                if (playlist0 == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    final String playlistId = playlist0.id;

                    // Cache passed-in values in temporary variables.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty file name turns saving off. A null name does not, and savePlaylist
                    // then reports ERROR_SAVING.
                    final boolean saveAfterExpand = !"".equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist newPlaylist = null;

                    // A cancel that arrived before this intent ran skips expansion entirely.
                    if (cancelled) {
                        newPlaylist = null;

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist0.id);
                        return;
                    } else {
                        if (playlist0 == null) {
                            newPlaylist = null;
                        } else {
                            final Resources resources = getResources();
                            if (resources == null) {
                                newPlaylist = null;
                            } else {
                                expander = new Playlist.PlaylistExpander(playlist0.id, playlist0.title);

                                if (expander != null) {
                                    final String[] files = resources.getStringArray(filesResId);
                                    final String[] titles = resources.getStringArray(titlesResId);
                                    final String[] annotations = resources.getStringArray(
                                            descriptionsResId);
                                    final String[] trackTypes = resources.getStringArray(
                                            trackTypesResId);

                                    // The header fields are carried over from the cached playlist;
                                    // only the track arrays come from resources.
                                    expander.annotation = playlist0.annotation;
                                    expander.creator = playlist0.creator;
                                    expander.info = playlist0.info;
                                    expander.image = playlist0.image;
                                    expander.shuffleMode = playlist0.shuffleMode;

                                    // Builds the expanded playlist from the resource arrays.
                                    newPlaylist = expander.setTracks(files, titles, annotations, trackTypes)
                                            .expand();
                                }
                            }
                        }
                    }
                    // This is checked after expansion, so a cancel that arrived during expand is
                    // reported as CANCELLED_EXPANDING.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (newPlaylist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        // EXPANDED is stored before the optional save, which then overwrites it
                        // with SAVING and then SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);

                        AudioService.onPlaylistExpanded(newPlaylist);

                        if (newPlaylist != null) {
                            // An Intent with action, category, and a String extra.
                            final Intent successIntent = new Intent();
                            successIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            successIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // As with loading, the static playlist is replaced before the
                            // broadcast goes out.
                            currentPlaylist = newPlaylist;
                            successIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                            // Broadcasts the Intent locally.
                            localBroadcastManager.sendBroadcast(successIntent);
                        }

                        if (saveAfterExpand) { // Save Playlist implies Playlist is expanded.
                            savePlaylist(newPlaylist, filename);
                        }
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is stored before the inputs are checked. A null current playlist or a
                // missing file name ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Cancel is handled here, on the main thread, because onHandleIntent receives queued
            // intents only after the current one finishes. Here the cancel can still reach a load
            // or expansion that is running.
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
        // The cancel intent is still passed on and later reaches onHandleIntent, where it does
        // nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
