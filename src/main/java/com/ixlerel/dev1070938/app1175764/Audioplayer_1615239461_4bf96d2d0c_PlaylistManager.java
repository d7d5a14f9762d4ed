/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * picking the job from the intent action. Each outcome is reported twice: as a status kept in a
 * private shared-preferences file, and as a local broadcast. A load reads a file through a
 * Playlist.PlaylistLoader and checks its timestamp against a maximum age. A successful load
 * becomes the static current playlist. An expand builds a new playlist from four string-array
 * resources plus the current playlist's settings, and can then save it. Cancel requests are caught
 * in onStartCommand on the main thread, which sets volatile flags and states that the worker
 * checks.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1615239461_4bf96d2d0c_PlaylistManager extends IntentService {
    /**
     * Mirrors the last value passed to setStatus. broadcastError and the not-loaded broadcast copy
     * it into their STATUS extra, and onDestroy reads it to spare a running save.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it outlives any one service instance. LOAD and EXPAND replace it, EXPAND and SAVE
     * read it, and other code reaches it through getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    /**
     * Written on the main thread by onStartCommand and read on the worker thread, hence volatile.
     * Nothing in this class clears it. Once set, every later LOAD or EXPAND handled by the same
     * instance reports cancellation.
     */
    private volatile boolean cancelled;
    /**
     * Kept in a field, not a local, so that onStartCommand and onDestroy can mark the running load
     * or save as cancelled.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Created in onCreate. Every broadcast here goes through it, so only receivers in this process
     * hear them.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * The name given to super becomes the name of the worker thread.
     */
    public Audioplayer_1615239461_4bf96d2d0c_PlaylistManager() {
        super("Audioplayer_1615239461_4bf96d2d0c_PlaylistManager");
    }

    // Builds an intent that loads the given playlist file regardless of its age
    static Intent createLoadIntent(
        final Context context,
        final String filename) {
        // A max age of 0 makes loadPlaylist accept any timestamp. Without this extra,
        // onHandleIntent falls back to one day (86400000 ms).
        Intent intent = new Intent(
            "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239461_4bf96d2d0c.PlaylistManager.action.LOAD",
            null, context, Audioplayer_1615239461_4bf96d2d0c_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns the built playlist only when the load was neither cancelled nor failed and is fresh
     * enough, otherwise null. Stale, not found, failed and I/O errors set their own status. A
     * cancelled load leaves the status the caller set.
     */
    private Playlist loadPlaylist(
        final String filename,
        final long maxAgeMillis) {
        Playlist result = null;
        try {
            this.loader = new Playlist.PlaylistLoader();
            if (this.loader != null) {
                // The start time is taken before open, so the age is measured from when the load
                // began, not from when the file finished opening.
                long start = System.currentTimeMillis();
                this.loader.open(this, filename);
                if (!this.loader.isCancelled() && !this.loader.isFailed()) {
                    long ts = loader.timestamp;
                    long delta = start - ts;
                    boolean isFresh;
                    // A max age of 0 or less disables the check. Example: maxAge 86400000, start
                    // 1000000000, timestamp 999000000 gives delta 1000000, which is within a day,
                    // so fresh. A timestamp after start gives a negative delta and counts as
                    // stale.
                    if (maxAgeMillis <= 0l || (delta >= 0l && delta <= maxAgeMillis)) {
                        isFresh = true;
                    } else {
                        isFresh = false;
                    }
                    if (isFresh) {
                        // The body is read only once the load is fresh. AudioService is told about
                        // it before onHandleIntent sends PLAYLIST_LOADED.
                        result = this.loader.read(this);
                        this.setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(result);
                    } else {
                        this.setStatus(PlaylistStatus.STALE);
                    }
                } else if (this.loader.isFailed()) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
        } catch (final FileNotFoundException fnfe) {
            this.setStatus(PlaylistStatus.NOT_FOUND);
        } catch (final IOException ioe) {
            ioe.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return result;
    }

    /**
     * Reads the same preferences file and key that setStatus writes. Stored values always come
     * from name(), so valueOf gets a real constant name. A missing key gives UNKNOWN.
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        android.content.SharedPreferences prefs = context.getSharedPreferences(
            "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239461_4bf96d2d0c.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            String statusName = prefs.getString(
                "STATUS",
                PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(statusName);
        }
        return result;
    }

    /**
     * Every action and broadcast string in this class begins with this prefix.
     */
    public static java.lang.String getActionPrefix() {
        return "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239461_4bf96d2d0c.PlaylistManager.";
    }

    /**
     * Replaces the playlist that a later SAVE or EXPAND will use.
     */
    static void setCurrentPlaylist(
        final Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty filename, skips straight to ERROR_SAVING. An IOException
     * from save has the same result, and the error broadcast then carries the filename only if it
     * is non-null. The new loader replaces this.loader, so a cancel issued now targets this save.
     */
    private void savePlaylist(final Playlist playlist,
                              final String filename) {
        boolean success = false;
        if (playlist != null && filename != null && !"".equals(filename)) {
            this.setStatus(PlaylistStatus.SAVING);
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (this.loader != null) {
                try {
                    this.loader.save(this, filename);
                    success = true;
                    this.setStatus(PlaylistStatus.SAVED);
                    this.broadcastSaved(filename);
                } catch (final IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        if (!success) {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(filename, null);
        }
    }

    /**
     * Keeps the in-memory status and the stored copy in step. The static status helpers see only
     * the stored copy.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        this.putStatus("STATUS", status);
    }

    /**
     * Tells in-process listeners which file was written. It is sent only after SAVED has been
     * stored.
     */
    private void broadcastSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615239461_4bf96d2d0c.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * commit() writes synchronously, so once this returns, readStatus on any thread sees the new
     * value.
     */
    private void putStatus(final String key, final PlaylistStatus status) {
        android.content.SharedPreferences prefs = getSharedPreferences(
            "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239461_4bf96d2d0c.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            android.content.SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra is read from this.status, so each caller sets the failure status first.
     * Filename and playlist id are added only when non-null.
     */
    private void broadcastError(final String filename,
                                final String idOfPlaylist) {
        final Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615239461_4bf96d2d0c.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null) {
            intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME", filename);
        }
        if (idOfPlaylist != null) {
            intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.PLAYLIST_ID", idOfPlaylist);
        }
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These helpers check the stored status and need no running service. After a process ends
     * mid-job, they still report the last status written.
     */
    static boolean isExpanding(final ContextWrapper context) {
        return
            readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        PlaylistStatus test = readStatus(context);
        return test == PlaylistStatus.LOADING ||
            test == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper context) {
        PlaylistStatus test = readStatus(context);
        return test == PlaylistStatus.SAVING ||
            test == PlaylistStatus.EXPANDING;
    }

    /**
     * The broadcast manager has to exist before any intent is handled, since every outcome path
     * sends a broadcast.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager =
            LocalBroadcastManager.getInstance(this);
    }

    /**
     * A running or pending load is cancelled unless the status is SAVING, so a save already in
     * progress on the shared loader field can finish. An active expander is always cancelled.
     */
    @Override
    public void onDestroy() {
        if (this.status != PlaylistStatus.SAVING) {
            if (this.loader != null) {
                if (this.loader.isRunning() || this.loader.isPending()) {
                    this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        if (this.expander != null) {
            if (this.expander.isRunning() || this.expander.isPending()) {
                this.expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615239461_4bf96d2d0c.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is stored before the extras are checked, so isLoadingOrExpanding reports
                // true for the whole request, including the error path.
                this.setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME");
                // With the extra missing, the age limit is one day. createLoadIntent passes 0,
                // which turns the check off.
                long maxAge = intent.getLongExtra(
                    "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.MAX_AGE_MILLISECS",
                    86400000L);
                if (filename == null || "".equals(filename)) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(filename, null);
                } else {
                    Playlist playlist = null;

                    // let's load the playlist
                    playlist = this.loadPlaylist(filename, maxAge);

                    // Cancellation is checked only after loadPlaylist returns, and it takes
                    // priority over any result. An expander left cancelled by an earlier EXPAND on
                    // this instance also counts.
                    if (this.cancelled ||
                        (this.loader != null && this.loader.isCancelled()) ||
                        (this.expander != null && this.expander.isCancelled())
                        ) {
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            // broadcast event
                            if (playlist != null) {
                                final Intent intentNew = new Intent();
                                intentNew
                                    .setAction(
                                        "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239461_4bf96d2d0c.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                intentNew.addCategory(Intent.CATEGORY_DEFAULT);
                                // The static playlist is replaced before the broadcast goes out,
                                // so a receiver calling getCurrentPlaylist sees the new one.
                                currentPlaylist = playlist;
                                intentNew
                                    .putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME",
                                        filename);
                                intentNew
                                    .putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.PLAYLIST_ID",
                                        playlist.id);
                                broadcastManager
                                    .sendBroadcast(intentNew);
                            }
                        } else {
                            // broadcast event
                            final Intent intentNew = new Intent();
                            intentNew
                                .setAction(
                                    "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239461_4bf96d2d0c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            intentNew.addCategory(Intent.CATEGORY_DEFAULT);
                            // This is the status loadPlaylist left: STALE, NOT_FOUND or
                            // ERROR_LOADING.
                            intentNew.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.STATUS", this.status.name());
                            intentNew
                                .putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME",
                                    filename);
                            broadcastManager
                                .sendBroadcast(intentNew);
                        }
                    }
                }
            } else if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615239461_4bf96d2d0c.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPAND works on the playlist that a previous LOAD or setCurrentPlaylist left in
                // currentPlaylist.
                this.setStatus(PlaylistStatus.EXPANDING);
                boolean errorExpanding = false;
                // Taking a local copy means a setCurrentPlaylist call during the expand cannot
                // swap the source halfway through.
                final Playlist playlist = currentPlaylist;
                final String idOfPlaylist = playlist != null ? playlist.id : null;
                if (playlist != null) {
                    // Each missing resource extra defaults to 0. That is not a valid resource id,
                    // so getStringArray would throw Resources.NotFoundException.
                    int resIdOfFiles = intent.getIntExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILES_RES_ID", 0);
                    int resIdOfTitles = intent.getIntExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int resIdOfDescriptions = intent.getIntExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int resIdOfTrackTypes = intent.getIntExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME");
                    // A null filename passes the empty-string test. If saving is requested,
                    // savePlaylist then rejects the null and reports ERROR_SAVING after EXPANDED.
                    boolean saveAfterExpanding = !"".equals(filename) &&
                        intent.getBooleanExtra(
                            "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    Playlist expanded = null;
                    // The flag is read once, so the report below matches the branch taken here
                    // even if a cancel arrives in between.
                    final boolean cancelledBeforeExpanding = this.cancelled;
                    if (cancelledBeforeExpanding) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlist.id);
                    } else {
                        // let's expand the playlist
                        if (playlist != null) {
                            Resources resources = this.getResources();
                            if (resources != null) {
                                this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                                if (this.expander != null) {
                                    String[] files = resources.getStringArray(resIdOfFiles);
                                    String[] names = resources.getStringArray(resIdOfTitles);
                                    String[] descriptions = resources.getStringArray(resIdOfDescriptions);
                                    String[] trackTypes = resources.getStringArray(resIdOfTrackTypes);
                                    // The expanded playlist inherits location, description, title,
                                    // base type and shuffle mode from the source. Only the tracks
                                    // come from the resources.
                                    this.expander.location = playlist.location;
                                    this.expander.description = playlist.description;
                                    this.expander.title = playlist.title;
                                    this.expander.baseType = playlist.baseType;
                                    this.expander.shuffleMode = playlist.shuffleMode;
                                    expanded = this
                                        .expander
                                        .setTracks(files, names, descriptions, trackTypes)
                                        .expand();
                                }
                            }
                        }
                    }
                    // A cancellation seen before starting has already been reported. An expander
                    // cancelled mid-way reports CANCELLED_EXPANDING. Any other null result falls
                    // through to ERROR_EXPANDING.
                    if (cancelledBeforeExpanding) {
                        // already reported as cancelled above
                    } else if (this.expander != null && this.expander.isCancelled()) {
                        // got aborted
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, idOfPlaylist);
                    } else {
                        if (expanded != null) {
                            this.setStatus(PlaylistStatus.EXPANDED);
                            AudioService.onPlaylistExpanded(expanded);
                            // broadcast event
                            if (expanded != null) {
                                final Intent intentNew = new Intent();
                                intentNew
                                    .setAction(
                                        "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239461_4bf96d2d0c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                intentNew.addCategory(Intent.CATEGORY_DEFAULT);
                                // The expanded playlist replaces the shared one before the
                                // broadcast and before any save, so savePlaylist and receivers
                                // both see it.
                                currentPlaylist = expanded;
                                intentNew
                                    .putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.PLAYLIST_ID",
                                        expanded.id);
                                broadcastManager
                                    .sendBroadcast(intentNew);
                            }
                            // save if requested
                            if (saveAfterExpanding) {
                                // Saving overwrites the EXPANDED status with SAVING, then SAVED or
                                // ERROR_SAVING.
                                this.savePlaylist(expanded, filename);
                            }
                        } else {
                            errorExpanding = true;
                        }
                    }
                } else {
                    errorExpanding = true;
                }
                // This is reached with no current playlist, where the id is null, or when expand
                // returned null.
                if (errorExpanding) {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, idOfPlaylist);
                }
            } else if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615239461_4bf96d2d0c.PlaylistManager.action.SAVE".equals(action)) {
                // SAVE always writes the current shared playlist. When there is none, savePlaylist
                // reports ERROR_SAVING.
                this.setStatus(PlaylistStatus.SAVING);
                // passed-in filename
                final String filename = intent
                    .getStringExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME");
                final Playlist playlist = currentPlaylist;
                this.savePlaylist(playlist, filename);
            } else if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615239461_4bf96d2d0c.PlaylistManager.action.CANCEL".equals(action)) {
                // cancelling is handled in onStartCommand
                ;
            }
        }
    }

    /**
     * CANCEL is handled here because onHandleIntent runs only after the current job ends. The
     * flags set here are what the running job polls. The intent is still passed to super and
     * queued, and onHandleIntent ignores it there. stopSelf leads to onDestroy, which repeats the
     * cancellation.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags,
                              final int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615239461_4bf96d2d0c.PlaylistManager.action.CANCEL".equals(action)) {
                this.cancelled = true;
                if (this.loader != null) {
                    this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (this.expander != null) {
                    this.expander.cancel();
                }
                this.stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
