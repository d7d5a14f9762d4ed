/*
 * Runs playlist load, expand and save jobs one at a time on the IntentService worker thread,
 * choosing the job from each intent's action, and reports outcomes as local broadcasts carrying
 * the filename, playlist id or status. Every status change is persisted to private
 * SharedPreferences through setStatus, so other components can poll progress with readStatus and
 * the is... helpers without reaching this instance. A loaded or expanded playlist is kept in a
 * static field, and expand and save work on whatever that field holds, so a load or
 * setCurrentPlaylist call has to come first. A cancel intent is acted on in onStartCommand on the
 * main thread, flagging the running loader or expander and the cancelled field that onHandleIntent
 * checks afterwards.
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

public class Audioplayer_1615239341_de818062dc_PlaylistManager extends IntentService {

    public static final String ACTION_LOAD = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239341_de818062dc.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239341_de818062dc.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239341_de818062dc.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239341_de818062dc.PlaylistManager.action.CANCEL";

    public static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239341_de818062dc.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239341_de818062dc.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239341_de818062dc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239341_de818062dc.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_ERROR = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239341_de818062dc.PlaylistManager.broadcast.ERROR";

    public static final String EXTRA_FILE_RESOURCE_ID = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLE_RESOURCE_ID = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTION_RESOURCE_ID = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPE_RESOURCE_ID = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_FILENAME = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.STATUS";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.MAX_AGE_MILLISECS";

    private static final String PACKAGE_PREFIX = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239341_de818062dc.PlaylistManager.";

    private static final String PREFS_NAME = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239341_de818062dc.PlaylistManager";

    static final String KEY_STATUS = "STATUS";

    /**
     * Static, so it outlives each service instance; a later expand or save intent sees the
     * playlist stored by an earlier load.
     */
    private static Playlist sharedPlaylist = null;

    /**
     * Volatile because onStartCommand and onDestroy read these on the main thread while
     * onHandleIntent replaces them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader playlistIo;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * In-memory copy of the last persisted status; broadcasts read it for EXTRA_STATUS, so it must
     * be set before they are sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a cancel intent, and nothing here clears it, so it stays set for the rest of
     * this instance's life.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1615239341_de818062dc_PlaylistManager() {
        super("Audioplayer_1615239341_de818062dc_PlaylistManager");
    }

    /**
     * Creates an intent that makes this service load the given playlist file
     * without any limit on the age of the local file.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1615239341_de818062dc_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // An explicit 0 turns the age check off, because loadPlaylist tests staleness only when
        // the limit is above 0; leaving the extra out would give the one-day default in
        // onHandleIntent.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null when the file is stale, missing, fails to read, or the open is cancelled or
     * fails; status records which. A failed open sets ERROR_LOADING; after a cancelled open,
     * status stays whatever the caller set.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        // Kept in a field so a cancel in onStartCommand or onDestroy can mark this loader as
        // cancelled.
        playlistIo = new Playlist.PlaylistLoader();
        Playlist newPlaylist = null;

        if (playlistIo != null) {
            try {
                // Taken before open so the age is measured from the start of the load. Example:
                // limit 86,400,000 ms, now 90,001,000 and file timestamp 1,000 give age
                // 90,000,000, which is over the limit, so the status is STALE and nothing is read.
                long now = System.currentTimeMillis();
                playlistIo.open(this, filename);
                if (!playlistIo.isCancelled() && !playlistIo.isFailed()) {
                    long age = now - playlistIo.timestamp;
                    // A negative age means the stored timestamp lies in the future
                    if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        newPlaylist = playlistIo.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService gets the playlist here, before onHandleIntent checks for
                        // cancellation and before it becomes the shared playlist.
                        AudioService.onPlaylistLoaded(newPlaylist);
                    }
                } else if (playlistIo.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // Caught before IOException, its superclass, so a missing file reports NOT_FOUND
                // instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                // Covers a failing read as well as a failing open.
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return newPlaylist;
    }

    /**
     * Returns UNKNOWN when no status has been stored yet; a stored value is always an enum name
     * written by saveStatus, which valueOf turns back into the constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(KEY_STATUS)) {
                status = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS,
                        PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    /**
     * Every ACTION_ and BROADCAST_ string starts with this prefix; the EXTRA_ keys use a shorter
     * one and do not.
     */
    public static String getActionPrefix() {
        return PACKAGE_PREFIX;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        sharedPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty filename, skips straight to ERROR_SAVING and an error
     * broadcast; a successful save returns early, so that tail runs only on failure, including
     * after an IOException.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistIo = new Playlist.PlaylistLoader(playlist);
            if (playlistIo == null) {
                return;
            }
            try {
                playlistIo.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Updates the field and the stored copy together, so in-process broadcasts and pollers in
     * other components agree.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(KEY_STATUS, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously on the calling thread, so a readStatus right after
                // this call already sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * Sends whatever status is current, so each caller sets the error status first; filename and
     * id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_ERROR);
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
        return sharedPlaylist;
    }

    /**
     * These helpers read the persisted value, not a live instance, so they reflect the last status
     * written even after the service has stopped.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any intent is handled, since onCreate runs before onStartCommand and
        // onHandleIntent and every broadcast uses this manager.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader is left alone while saving, so a save in progress is not interrupted; a pending
        // or running expander is cancelled in every case.
        if (status != PlaylistStatus.SAVING &&
                playlistIo != null && (playlistIo.isPending() || playlistIo.isRunning())) {
            playlistIo.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Set before the filename is checked, so pollers see LOADING as soon as work
                // starts.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, files older than one day (86,400,000 ms) are reported as
                // STALE.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000L * 60L * 60L * 24L);
                if (filename == null || "".equals(filename)) {
                    // No filename specified
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);

                    return;
                }
                final Playlist newPlaylist = loadPlaylist(filename, maxAgeMillis);

                // Any of the three cancel signals wins over the result, so even a playlist that
                // loaded is discarded and reported as CANCELLED_LOADING.
                if (cancelled ||
                        (playlistIo != null && playlistIo.isCancelled()) ||
                        (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (newPlaylist == null) {
                    Intent notLoaded = new Intent();
                    notLoaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                    // Carries STALE, NOT_FOUND or ERROR_LOADING.
                    notLoaded.putExtra(EXTRA_STATUS, status.name());
                    notLoaded.putExtra(EXTRA_FILENAME, filename);

                    broadcastManager.sendBroadcast(notLoaded);
                } else {
                    if (newPlaylist != null) {
                        Intent loaded = new Intent();
                        loaded.setAction(BROADCAST_PLAYLIST_LOADED);
                        loaded.addCategory(Intent.CATEGORY_DEFAULT);
                        // Stored before the broadcast, so receivers that call getCurrentPlaylist
                        // get the new playlist.
                        setCurrentPlaylist(newPlaylist);
                        loaded.putExtra(EXTRA_FILENAME, filename);
                        loaded.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);

                        broadcastManager.sendBroadcast(loaded);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist newPlaylist = null;
                final Playlist curPlaylist = getCurrentPlaylist();
                if (curPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);

                    return;
                }
                // Holds the current playlist's id; it is sent as the playlist id in the error
                // broadcasts below.
                final String filename = curPlaylist.id;
                String exportFilename = "";
                boolean save = false;
                {
                    final Resources res = getResources();

                    // Callers must pass all four array resource ids; 0 is never a valid resource
                    // id, and getStringArray throws Resources.NotFoundException for an id it
                    // cannot find.
                    final int filesResId = intent.getIntExtra(EXTRA_FILE_RESOURCE_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLE_RESOURCE_ID, 0);
                    final int descResId = intent.getIntExtra(EXTRA_DESCRIPTION_RESOURCE_ID, 0);
                    final int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPE_RESOURCE_ID, 0);
                    exportFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // The save flag is read only when the filename extra is not empty.
                    if (!"".equals(exportFilename)) {
                        save = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    // Checked before any resources are read or the expander is built, so a cancel
                    // sent earlier ends the job early.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, curPlaylist.id);
                        return;
                    } else {
                        if (curPlaylist != null && res != null) {
                            // The expander gets its id, title and other metadata from the current
                            // playlist; only the track list comes from the resource arrays.
                            expander = new Playlist.PlaylistExpander(curPlaylist.id,
                                    curPlaylist.title);
                            if (expander != null) {
                                final String[] files = res.getStringArray(filesResId);
                                final String[] titles = res.getStringArray(titlesResId);
                                final String[] desc = res.getStringArray(descResId);
                                final String[] types = res.getStringArray(typesResId);
                                expander.author = curPlaylist.author;
                                expander.artwork = curPlaylist.artwork;
                                expander.description = curPlaylist.description;
                                expander.language = curPlaylist.language;
                                expander.shuffleMode = curPlaylist.shuffleMode;
                                newPlaylist = expander.setTracks(files, titles, desc, types).expand();
                            }
                        }
                    }
                }

                // Checked after expand returns, so a cancel that arrived mid-expansion throws away
                // the result.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, filename);
                } else if (newPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // Receives the expanded playlist; sharedPlaylist is replaced
                    // only after this call.
                    AudioService.onPlaylistExpanded(newPlaylist);
                    if (newPlaylist != null) {
                        Intent expanded = new Intent();
                        expanded.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        expanded.addCategory(Intent.CATEGORY_DEFAULT);
                        setCurrentPlaylist(newPlaylist);
                        expanded.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);

                        broadcastManager.sendBroadcast(expanded);
                    }
                    // Runs after the EXPANDED broadcast, so listeners get that first and then a
                    // SAVED or error broadcast for the export file.
                    if (save) {
                        savePlaylist(newPlaylist, exportFilename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, filename);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again, but only once its arguments pass the check, so
                // this first call makes sure pollers see SAVING even when the save fails at once.
                setStatus(PlaylistStatus.SAVING);

                String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(getCurrentPlaylist(), playlistFilename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Do nothing, cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread for each start before the intent is queued, so a cancel reaches
        // a job that is already running; the cancel intent is still passed to super, queued, and
        // then ignored by onHandleIntent.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (playlistIo != null) {
                playlistIo.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Asks the service to stop, which leads to onDestroy and its own cancellation of the
            // loader and expander.
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
