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
 * IntentService that handles LOAD, EXPAND, SAVE and CANCEL intents one at a time on its worker
 * thread. The status is also written to shared preferences so the static helpers can read it from
 * any context.
 */
public class Audioplayer_1615380961_4197349539_PlaylistManager extends IntentService
{

    /**
     * Current playlist loaded by the service.
     */
    private static Playlist currentPlaylist;

    /**
     * Local broadcast manager with which the service broadcasts results.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * The current status of the service in relation to the playlists it is loading
     * or expanding
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set by onStartCommand on the main thread and read on the worker thread, hence volatile. It
     * is never reset to false, so every later intent this instance handles sees it as set.
     */
    private volatile boolean cancelled;

    /**
     * The object that loads and saves playlists
     */
    private volatile Playlist.PlaylistLoader loader;

    /**
     * The object that adds audio items to a playlist
     */
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Constructor
     *
     * Simply call the parent (named-)constructor
     */
    public Audioplayer_1615380961_4197349539_PlaylistManager() {
        super("Audioplayer_1615380961_4197349539_PlaylistManager");
    }

    /**
     * Convenience method for creating a correctly formed intent to start a playlist load
     *
     * @param context - The Context that the intent is being constructed in
     * @param filename - The file name of the playlist's persisted file, if it has been persisted
     *
     * @return created intent
     */
    static Intent createLoadIntent(Context context, String filename) {
        // A max age of 0 turns off the staleness check in loadPlaylist. A LOAD intent without this
        // extra gets the 24 hour default instead.
        Intent intent = new Intent("com.ixlerel.dev1070938.app1175764.Audioplayer_1615380961_4197349539.PlaylistManager.action.LOAD",
                null, context, Audioplayer_1615380961_4197349539_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Read loader status from preferences
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        // Read service's status
        SharedPreferences prefs = context.getSharedPreferences(
                "com.ixlerel.dev1070938.app1175764.Audioplayer_1615380961_4197349539.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {

            // Read loader status from service's status
            String key = "STATUS";
            if (prefs.contains(key)) {
                // valueOf throws IllegalArgumentException if the stored text is not the name of a
                // PlaylistStatus constant.
                result = PlaylistStatus.valueOf(prefs.getString(key, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return result;
    }

    /**
     * Determine whether the playlist should be expanded or has started expanding
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Determine whether the playlist is being loaded or there is a playlist expansion
     * in progress
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Determine whether the playlist is being saved or there is a playlist expansion
     * in progress
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Get action prefix
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev1070938.app1175764.Audioplayer_1615380961_4197349539.PlaylistManager.";
    }

    /**
     * Get the current playlist
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Set the current playlist
     *
     * @param playlist - The playlist to become the current playlist
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Save the playlist to a file
     *
     * @param playlist - The playlist to be saved to file
     * @param filename - The file name of the playlist's persisted file
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // Null or empty input is reported as ERROR_SAVING. The status must be set before
        // broadcastError, because broadcastError copies the status field into the intent.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        // Save the playlist to the file
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }

        try {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(filename);
        }
        catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Load a stored playlist
     *
     * @param filename - The file name of the playlist's persisted file
     * @param maxAgeMillis - The maximum time that a loaded playlist is considered "fresh", expressed
     *                     in milliseconds
     *
     * @return The playlist loaded
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();
        if (loader == null) {
            return null;
        }
        try {
            // The time is taken before reading, so the time spent reading does not count toward
            // the playlist's age.
            long now = System.currentTimeMillis();
            loader.open(this, filename);
            // A failure sets ERROR_LOADING; a cancel leaves the status at LOADING. onHandleIntent
            // then reports either a cancellation or PLAYLIST_NOT_LOADED.
            if (loader.isCancelled() || loader.isFailed()) {
                // Cancelled or failed
                if (loader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return null;
            }
            long then = loader.timestamp;
            long timePassed = now - then;
            // A negative age means the saved timestamp is in the future, and that also counts as
            // stale. Example: with maxAgeMillis 86400000, a file saved 90000000 ms ago is stale.
            // One saved 3600000 ms ago is fresh.
            if (maxAgeMillis > 0 && (timePassed < 0 || timePassed > maxAgeMillis)) {
                // The saved playlist is too stale to use
                setStatus(PlaylistStatus.STALE);
                return null;
            }
            playlist = loader.read(this);
            setStatus(PlaylistStatus.FRESH);
            // AudioService is notified here, before onHandleIntent sends the PLAYLIST_LOADED
            // broadcast.
            AudioService.onPlaylistLoaded(playlist);
        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    /**
     * Store a status in the preferences under the given key
     */
    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(
                "com.ixlerel.dev1070938.app1175764.Audioplayer_1615380961_4197349539.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString(key, status.name());
                // commit() writes synchronously, so readStatus in other components sees the new
                // status as soon as this returns. Blocking is acceptable because this runs on the
                // worker thread.
                edit.commit();
            }
        }
    }

    /**
     * Set playlist status
     */
    private void setStatus(PlaylistStatus status) {
        // The field feeds the STATUS extra of broadcasts, while the preference serves the static
        // readers. Both must be kept in step.
        this.status = status;
        putStatus("STATUS", status);
    }

    /**
     * Broadcast saved playlist
     */
    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615380961_4197349539.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Broadcast error
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615380961_4197349539.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries whatever status was last set, so every caller sets an error status first.
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Called when the service is created
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // The broadcast methods rely on this being set. onHandleIntent always runs after onCreate.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Called when service stops
     */
    @Override
    public void onDestroy() {
        // While SAVING, the loader is left alone so that a write in progress is not marked
        // cancelled. The expander is cancelled in every case.
        if (status != PlaylistStatus.SAVING)
        {
            if (loader != null) {
                if (loader.isPending() || loader.isRunning()) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    /**
     * Called by the start service command
     *
     * @param intent Intent passed in the start service command
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent carries no action, so there is nothing to do.
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615380961_4197349539.PlaylistManager.action.LOAD".equals(action)) {
            setStatus(PlaylistStatus.LOADING);

            // Load playlist using a separate worker thread
            String filename = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME");
            // Defaults to 86400000 ms, which is 24 hours.
            long maxAgeMillis = intent.getLongExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
            // Cancellation is checked before the null result, so a cancelled load reports
            // CANCELLED_LOADING rather than PLAYLIST_NOT_LOADED.
            if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }
            // The STATUS extra gives the reason: STALE, NOT_FOUND or ERROR_LOADING.
            if (playlist == null) {
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615380961_4197349539.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.STATUS", status.name());
                broadcastIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME", filename);
                broadcastManager.sendBroadcast(broadcastIntent);
                return;
            }
            if (playlist != null)
            {
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615380961_4197349539.PlaylistManager.broadcast.PLAYLIST_LOADED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // The playlist is stored before the broadcast is sent, so receivers calling
                // getCurrentPlaylist see the new playlist.
                currentPlaylist = playlist;
                broadcastIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME", filename);
                broadcastIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                broadcastManager.sendBroadcast(broadcastIntent);
            }
            return;
        }

        if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615380961_4197349539.PlaylistManager.action.EXPAND".equals(action)) {
            // Expands the current playlist with items built from four string-array resources named
            // in the intent.
            setStatus(PlaylistStatus.EXPANDING);

            Playlist playlist = currentPlaylist;
            Playlist expandedPlaylist = null;
            if (playlist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            // Each resource id defaults to 0, which is not a valid resource, so getStringArray
            // would throw. All four extras are therefore required.
            int filesResId = intent.getIntExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILES_RES_ID", 0);
            int titlesResId = intent.getIntExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TITLES_RES_ID", 0);
            int descriptionsResId = intent.getIntExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            int trackTypesResId = intent.getIntExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            String filename = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME");
            // An empty filename disables saving. A null filename passes this test, and
            // savePlaylist then reports ERROR_SAVING.
            boolean saveAfterExpanding = !"".equals(filename) &&
                    intent.getBooleanExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);
                return;
            } else if (playlist != null) {
                Resources resources = getResources();
                if (resources != null) {
                    expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                    if (expander != null) {
                        String[] files = resources.getStringArray(filesResId);
                        String[] titles = resources.getStringArray(titlesResId);
                        String[] descriptions = resources.getStringArray(descriptionsResId);
                        String[] trackTypes = resources.getStringArray(trackTypesResId);

                        expander.author = playlist.author;
                        expander.title = playlist.title;
                        expander.category = playlist.category;
                        expander.artwork = playlist.artwork;
                        expander.shuffleMode = playlist.shuffleMode;
                        // The new items take artist, album, genre and artwork from the current
                        // playlist.
                        expandedPlaylist = expander.setTracks(files, titles, descriptions, trackTypes).expand();
                    }
                }
            }
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);
                return;
            }
            if (expandedPlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlist.id);
                return;
            }

            // Success !!!
            setStatus(PlaylistStatus.EXPANDED);

            AudioService.onPlaylistExpanded(expandedPlaylist);
            if (expandedPlaylist != null)
            {
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615380961_4197349539.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // The current playlist is replaced before the broadcast so receivers see the
                // expanded one.
                currentPlaylist = expandedPlaylist;
                broadcastIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
                broadcastManager.sendBroadcast(broadcastIntent);
            }
            // The save runs after the EXPANDED broadcast. It overwrites the EXPANDED status with
            // SAVING and then with SAVED or ERROR_SAVING.
            if (saveAfterExpanding) {
                savePlaylist(expandedPlaylist, filename);
            }

            return;
        }

        if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615380961_4197349539.PlaylistManager.action.SAVE".equals(action)) {
            // Saves whatever currentPlaylist holds at this moment. savePlaylist sets SAVING again.
            setStatus(PlaylistStatus.SAVING);

            Playlist playlist = currentPlaylist;
            String filename = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME");
            savePlaylist(playlist, filename);

            return;
        }

        // CANCEL also arrives here because onStartCommand passes it on to super, which queues it.
        if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615380961_4197349539.PlaylistManager.action.CANCEL".equals(action)) {
            // Cancellation is handled in onStartCommand
            return;
        }
    }

    /**
     * Called when service is started
     *
     * Provides an override of the onStartCommand, to handle
     * cancel requests.
     *
     * @param intent The Intent supplied to startService
     * @param flags Additional data about the request
     * @param startId Unique id for the request to start
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // If the intent is asking for the service to cancel, then cancel the service
        if(intent != null && "com.ixlerel.dev1070938.app1175764.Audioplayer_1615380961_4197349539.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            // onStartCommand runs on the main thread, so this takes effect while the worker is
            // still inside onHandleIntent. A queued CANCEL would only be seen after the current
            // intent finishes.
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }

        // Every intent, CANCEL included, is handed to IntentService for queueing.
        return super.onStartCommand(intent, flags, startId);
    }

}
