/*
 * An IntentService that runs playlist load, expand and save requests one at a time on its worker
 * thread and reports each outcome as a local broadcast. A load reads a named file through
 * Playlist.PlaylistLoader and checks its age against a limit. An expand builds a new playlist from
 * the current playlist's metadata plus four string-array resources, using
 * Playlist.PlaylistExpander. A save writes the current playlist. The static currentPlaylist is
 * shared across requests: expand and save read it, and successful load and expand broadcasts
 * replace it. Every status change goes both to a field and to SharedPreferences, where readStatus
 * can query it, and a cancel is handled in onStartCommand on the main thread so it can reach a job
 * already running.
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

// loads and expands the playlists
public class Audioplayer_1615300500_b6b94f0855_PlaylistManager extends IntentService {
    /**
     * Name of the SharedPreferences file that holds the status, and also the base that
     * getActionPrefix extends.
     */
    private static final String PREFS_NAME = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615300500_b6b94f0855.PlaylistManager";
    private static final String ACTION_LOAD = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615300500_b6b94f0855.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615300500_b6b94f0855.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615300500_b6b94f0855.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615300500_b6b94f0855.PlaylistManager.action.CANCEL";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615300500_b6b94f0855.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615300500_b6b94f0855.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615300500_b6b94f0855.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615300500_b6b94f0855.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615300500_b6b94f0855.PlaylistManager.broadcast.ERROR";


    private static final String EXTRA_FILENAME = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.STATUS";

    /**
     * Key inside the PREFS_NAME preferences under which saveStatus stores the status enum's
     * name().
     */
    private static final String _STATUS = "STATUS";

    /**
     * Set by a cancel request on the main thread and read by the worker thread, hence volatile.
     */
    private volatile boolean cancelled;

    /**
     * Whichever loader is in use for the current load or save; onStartCommand and onDestroy mark
     * it cancelled from the main thread.
     */
    private volatile Playlist.PlaylistLoader playlistFileIo;
    /**
     * The expander of the current expand job, kept in a field so a cancel can reach it while
     * expand() runs.
     */
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Static, so it outlives a single service instance; getCurrentPlaylist callers see what the
     * last load or expand broadcast stored.
     */
    private static Playlist currentPlaylist;

    /**
     * Mirrors the last value passed to setStatus; error and not-loaded broadcasts send its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private LocalBroadcastManager broadcastManager;

    /**
     * Returns PREFS_NAME followed by a dot.
     */
    public static String getActionPrefix() {
        return Audioplayer_1615300500_b6b94f0855_PlaylistManager.PREFS_NAME + '.';
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Passing 0 as the maximum age turns the age check in loadPlaylist off, so a file of any age
     * is read.
     */
    static Intent createLoadIntent(Context context, String filename) {
        final Intent intent = new Intent(Audioplayer_1615300500_b6b94f0855_PlaylistManager.ACTION_LOAD, null, context,
                Audioplayer_1615300500_b6b94f0855_PlaylistManager.class);
        intent.putExtra(Audioplayer_1615300500_b6b94f0855_PlaylistManager.EXTRA_FILENAME, filename);
        intent.putExtra(Audioplayer_1615300500_b6b94f0855_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Reads the persisted status rather than a live field, so the answer reflects the last status
     * any instance wrote, even after the service has stopped.
     */
    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        final PlaylistStatus t = readStatus(ctx);
        return (t == PlaylistStatus.LOADING || t == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper ctx) {
        return (readStatus(ctx) == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        final PlaylistStatus t = readStatus(ctx);
        return (t == PlaylistStatus.SAVING || t == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns UNKNOWN when the key is absent; stored strings come from saveStatus via name(),
     * which valueOf maps back to the enum.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus res = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        if (prefs != null)
            if (prefs.contains(_STATUS))
                res = PlaylistStatus.valueOf(prefs.getString(_STATUS, PlaylistStatus.UNKNOWN.name()));
        return res;
    }

    public Audioplayer_1615300500_b6b94f0855_PlaylistManager() {
        // The name is used for the IntentService's worker thread.
        super("Audioplayer_1615300500_b6b94f0855_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here because onCreate runs before any intent is delivered, so every broadcast method
        // can use it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // During a save the loader is left alone; otherwise a pending or running load is marked
        // CANCELLED, and a running or pending expansion is cancelled as well.
        if (status != PlaylistStatus.SAVING
                && playlistFileIo != null
                && (playlistFileIo.isPending() || playlistFileIo.isRunning()))
            playlistFileIo.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if (expander != null && (expander.isRunning() || expander.isPending()))
            expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // LOADING is written before anything else so that isLoadingOrExpanding reports
                // true for the whole load.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(Audioplayer_1615300500_b6b94f0855_PlaylistManager.EXTRA_FILENAME);
                // Without the extra the limit is 86400000 ms, that is 24 × 60 × 60 × 1000, one
                // day; createLoadIntent sets 0, which disables the check.
                final long maxAge = intent.getLongExtra(Audioplayer_1615300500_b6b94f0855_PlaylistManager.EXTRA_MAX_AGE_MILLISECS,
                        86400000L);

                // A null or empty filename skips loading and reports ERROR_LOADING.
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Because && binds tighter than ||, these are three checks: the service flag,
                    // a cancelled loader, or a cancelled expander. Any of them wins even when a
                    // playlist was read.
                    if (cancelled
                            || playlistFileIo != null
                            && playlistFileIo.isCancelled()
                            || expander != null
                            && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        // Status is already FRESH from loadPlaylist; broadcastLoaded also makes
                        // this playlist current.
                        broadcastLoaded(filename, playlist);
                    } else {
                        broadcastNotLoaded(filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

            } else if (ACTION_EXPAND.equals(action)) {
                // EXPANDING is set first so that isExpanding and isSavingOrExpanding report it
                // while the work runs.
                setStatus(PlaylistStatus.EXPANDING);

                // Snapshot of the shared playlist; later reads use src, so replacing
                // currentPlaylist meanwhile does not affect this job.
                final Playlist src = currentPlaylist;

                Playlist expanded = null;
                if (src != null) {
                    final String fileListId = src.id;

                    // Each of the four array ids defaults to 0 when the extra is absent and is
                    // passed to getStringArray as is.
                    final int filesResId = intent.getIntExtra(Audioplayer_1615300500_b6b94f0855_PlaylistManager.EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(Audioplayer_1615300500_b6b94f0855_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
                    final int descResId = intent.getIntExtra(Audioplayer_1615300500_b6b94f0855_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int typesResId = intent.getIntExtra(Audioplayer_1615300500_b6b94f0855_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);

                    final String filename = intent.getStringExtra(Audioplayer_1615300500_b6b94f0855_PlaylistManager.EXTRA_FILENAME);

                    boolean saveAfter = false;
                    // Saving afterwards is considered only for a non-empty filename. A null
                    // filename passes this test, and savePlaylist then reports ERROR_SAVING.
                    if (!"".equals(filename))
                        saveAfter = intent.getBooleanExtra(Audioplayer_1615300500_b6b94f0855_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);

                    // A cancel that arrived before the work started ends the request at once with
                    // CANCELLED_EXPANDING.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, fileListId);
                        return;
                    } else if (src != null) {
                        final Resources res = getResources();
                        if (res != null) {
                            // The new expander is stored in the field before the slow expand()
                            // call, so onStartCommand can cancel it meanwhile.
                            expander = new Playlist.PlaylistExpander(fileListId, src.title);
                            if (expander != null) {
                                final String[] files = res.getStringArray(filesResId);
                                final String[] titles = res.getStringArray(titlesResId);
                                final String[] desc = res.getStringArray(descResId);
                                final String[] types = res.getStringArray(typesResId);
                                // The expanded playlist inherits the source's metadata; only the
                                // tracks come from the resource arrays.
                                expander.description = src.description;
                                expander.author = src.author;
                                expander.artwork = src.artwork;
                                expander.link = src.link;
                                expander.shuffleMode = src.shuffleMode;
                                // The four arrays are handed over together as parallel track data,
                                // and the playlist returned by expand() decides between success
                                // and error below.
                                expanded = expander.setTracks(files, titles, desc, types).expand();
                            }
                        }
                    }

                    // Cancellation is checked before the result, so a playlist produced just
                    // before a cancel is discarded.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, fileListId);
                    } else if (expanded != null) {
                        // The order is status EXPANDED, then AudioService is notified, then the
                        // broadcast (which replaces currentPlaylist), and then the optional save,
                        // which moves the status on to SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expanded);
                        broadcastExpanded(filename, expanded);
                        if (saveAfter) {
                            savePlaylist(expanded, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, fileListId);
                    }

                } else {
                    // With no current playlist there is nothing to expand, so the error carries
                    // neither filename nor id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // The save request writes whatever playlist is current; savePlaylist rejects a
                // null playlist or an empty filename.
                final Playlist playlist = currentPlaylist;
                final String filename = intent.getStringExtra(Audioplayer_1615300500_b6b94f0855_PlaylistManager.EXTRA_FILENAME);
                savePlaylist(playlist, filename);

            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // The worker thread handles one intent at a time, so a cancel queued behind a running
            // job would arrive too late. It is therefore acted on here, before super queues it,
            // and stopSelf then leads to onDestroy.
            if (ACTION_CANCEL.equals(intent.getAction())) {
                cancelled = true;
                if (playlistFileIo != null) {
                    playlistFileIo.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The intent is still queued; when it reaches onHandleIntent the CANCEL branch does
        // nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns the playlist only when the file opens, is neither cancelled nor failed, and passes
     * the age check; every other outcome yields null, with the reason left in status.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist result = null;
        playlistFileIo = new Playlist.PlaylistLoader();
        if (playlistFileIo != null)
            try {
                // The age is measured from this moment, taken before the file is opened.
                final long tsNow = System.currentTimeMillis();
                playlistFileIo.open(this, filename);

                // If cancelled, status stays LOADING; if failed, it becomes ERROR_LOADING. Null is
                // returned and the caller then reports NOT_LOADED or a cancel.
                if (!playlistFileIo.isCancelled() && !playlistFileIo.isFailed()) {
                    final long age = (tsNow - playlistFileIo.timestamp);
                    // Example with maxAge 86400000: a timestamp one hour old gives age 3600000,
                    // which is accepted as FRESH. A timestamp in the future gives a negative age,
                    // which is STALE. With maxAge 0, any age is accepted.
                    if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
                        result = playlistFileIo.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService receives the playlist before the broadcast goes out.
                        AudioService.onPlaylistLoaded(result);
                    } else
                        setStatus(PlaylistStatus.STALE);
                } else if (playlistFileIo.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // This catch must come before IOException because FileNotFoundException is its
                // subclass.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        return result;
    }

    /**
     * Writes the playlist under filename and always ends with a status and a broadcast: SAVED, or
     * ERROR_SAVING with an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // The loader that wraps the playlist replaces any earlier one; while status is SAVING,
        // onDestroy leaves it untouched.
        playlistFileIo = new Playlist.PlaylistLoader(playlist);
        if (playlistFileIo == null)
            return;
        try {
            playlistFileIo.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    private void broadcastLoaded(String filename, Playlist playlist) {
        if (playlist != null) {
            final Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // currentPlaylist is replaced before sending, so receivers calling getCurrentPlaylist
            // see the new playlist.
            currentPlaylist = playlist;
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

            broadcastManager.sendBroadcast(broadcastIntent);
        }
    }

    private void broadcastExpanded(String filename, Playlist playlist) {
        if (playlist != null) {
            final Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            // The expanded broadcast carries only the playlist id, not the filename.
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

            broadcastManager.sendBroadcast(broadcastIntent);
        }
    }

    private void broadcastSaved(String filename) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastNotLoaded(String filename) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the reason: NOT_FOUND, STALE or ERROR_LOADING.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * The status name is always included, while filename and playlist id are added only when
     * non-null, so receivers must allow either to be missing.
     */
    private void broadcastError(String filename, String fileListId) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(Audioplayer_1615300500_b6b94f0855_PlaylistManager.EXTRA_STATUS, status.name());
        if (filename != null)
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        if (fileListId != null)
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, fileListId);

        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * The field serves this instance's broadcasts, and the preference serves readStatus callers
     * elsewhere.
     */
    private void setStatus(PlaylistStatus t) {
        status = t;
        saveStatus(_STATUS, t);
    }

    private void saveStatus(String key, PlaylistStatus value) {
        final SharedPreferences prefs = getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously on the worker thread, and its boolean result is
                // ignored.
                editor.commit();
            }
        }
    }
}
