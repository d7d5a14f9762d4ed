/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * choosing the work by each Intent's action. Every step records a PlaylistStatus both in a
 * volatile field and in private SharedPreferences, so the static helpers can report progress to
 * other components that hold no reference to the service. The loaded or expanded playlist lives in
 * a static field that callers share through getCurrentPlaylist and setCurrentPlaylist, and expand
 * and save both work on whatever that field holds. Results go out as local broadcasts whose extras
 * carry the filename, the playlist id or the status name. A cancel request is handled at once on
 * the main thread, and it flags the running loader and expander.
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
 * An {@link IntentService} subclass that loads, expands and saves playlists
 * in the background and reports the results through local broadcasts.
 */
public class Audioplayer_1615302295_0834269820_PlaylistManager extends IntentService {

    /**
     * Every action, broadcast and preference name below starts with this root. The extra keys use
     * their own fixed prefix instead, so they do not start with it.
     */
    private final static String pm_package = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615302295_0834269820.PlaylistManager";

    /**
     * Returns the root plus a dot, which is a prefix of every action and broadcast name defined in
     * this class.
     */
    public static String getActionPrefix()
    {
        return pm_package + ".";
    }

    private final static String pm_action_expand = pm_package + ".action.EXPAND";
    private final static String pm_action_load = pm_package + ".action.LOAD";
    private final static String pm_action_save = pm_package + ".action.SAVE";
    private final static String pm_action_cancel = pm_package + ".action.CANCEL";
    private final static String pm_broadcast_prefix = pm_package + ".broadcast";
    private final static String pm_broadcast_playlist_loaded = pm_broadcast_prefix + ".PLAYLIST_LOADED";
    private final static String pm_broadcast_playlist_saved = pm_broadcast_prefix + ".PLAYLIST_SAVED";
    private final static String pm_broadcast_error = pm_broadcast_prefix + ".ERROR";
    private final static String pm_broadcast_playlist_expanded = pm_broadcast_prefix + ".PLAYLIST_EXPANDED";
    private final static String pm_broadcast_playlist_not_loaded = pm_broadcast_prefix + ".PLAYLIST_NOT_LOADED";
    private final static String pm_extra_files_res_id = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILES_RES_ID";
    private final static String pm_extra_titles_res_id = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TITLES_RES_ID";
    private final static String pm_extra_descriptions_res_id = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private final static String pm_extra_track_types_res_id = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private final static String pm_extra_save_after_expanding = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private final static String pm_extra_filename = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME";
    private final static String pm_extra_status = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.STATUS";
    private final static String pm_extra_playlist_id = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.PLAYLIST_ID";
    private final static String pm_extra_max_age_millisecs = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Name of the private preferences file that holds the status. The only key written to it is
     * pm_state_status_key.
     */
    static final String pm_state_prefs = pm_package;

    private LocalBroadcastManager broadcastManager;

    private final static String pm_state_status_key = "STATUS";

    /**
     * Static, so the playlist outlives each service instance. An IntentService stops itself once
     * its queue is empty, and the next request still sees the last loaded or expanded playlist.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile because the worker thread assigns the loader and expander while onStartCommand and
     * onDestroy read them on the main thread.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;

    private volatile Playlist.PlaylistExpander playlistExpander;

    /**
     * Only a cancel intent sets this flag, and it stays set for the life of this instance.
     * onHandleIntent checks it in the load and expand paths but not in the save path.
     */
    private volatile boolean cancelled;

    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Works from the persisted status rather than the instance field, so a caller with only a
     * ContextWrapper can check progress. For example, a stored "EXPANDING" gives true, and a
     * stored "SAVED" or a missing key gives false.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * Returns UNKNOWN when the key has never been written. Otherwise it turns the stored enum
     * name, written by writeStatus, back into the constant with valueOf.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(pm_state_prefs, MODE_PRIVATE);
        if (null != prefs)
        {
            if (prefs.contains(pm_state_status_key))
            {
                String temp = prefs.getString(pm_state_status_key, PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(temp);
            }
        }
        return status;
    }

    /**
     * A max age of 0 turns off the staleness check, because loadPlaylist accepts any age when the
     * limit is 0 or less. Without this extra, onHandleIntent would fall back to a one-day limit.
     */
    static Intent createLoadIntent(Context context, String filename)
    {
        Intent intent = new Intent(pm_action_load, null, context, Audioplayer_1615302295_0834269820_PlaylistManager.class);
        intent.putExtra(pm_extra_filename, filename);
        intent.putExtra(pm_extra_max_age_millisecs, 0L);
        return intent;
    }

    public Audioplayer_1615302295_0834269820_PlaylistManager() {
        super("Audioplayer_1615302295_0834269820_PlaylistManager");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Broadcasts are only sent from onHandleIntent and the helpers it calls, so the manager is
        // set before any intent is handled.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // Saving also runs through playlistLoader (see savePlaylist). Skipping this step while
        // SAVING keeps a write that is still running from being marked cancelled.
        if (status != PlaylistStatus.SAVING)
        {
            if (null != playlistLoader)
            {
                if (playlistLoader.isPending() || playlistLoader.isRunning())
                {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        if (null != playlistExpander)
        {
            if (playlistExpander.isPending()
                || playlistExpander.isRunning())
            {
                playlistExpander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // This runs on the main thread before super queues the intent. Because of that, a cancel
        // takes effect while a load or expand is still running on the worker. super still queues
        // the cancel intent, and onHandleIntent matches no branch for it.
        if (intent != null)
        {
            final String action = intent.getAction();

            if (pm_action_cancel.equals(action))
            {
                cancelled = true;
                if (null != playlistLoader)
                {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (null != playlistExpander)
                {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (pm_action_load.equals(action))
            {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(pm_extra_filename);
                // defaults to one day
                final long maxAgeMillisecs = intent.getLongExtra(pm_extra_max_age_millisecs, 86400000L);
                // A null or empty filename fails at once with ERROR_LOADING, and no loader is
                // created for it.
                if ((null != filename) && !"".equals(filename))
                {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Cancellation is checked before the result, so a cancelled request reports
                    // CANCELLED_LOADING even if loadPlaylist returned a playlist.
                    if (cancelled ||
                            ((null != playlistLoader) && playlistLoader.isCancelled()) ||
                            ((null != playlistExpander) && playlistExpander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else
                    {
                        if (null != playlist)
                        {
                            Intent bcIntent = new Intent();
                            bcIntent.setAction(pm_broadcast_playlist_loaded);
                            bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is updated before the broadcast, so a receiver
                            // that calls getCurrentPlaylist sees the playlist named by the id
                            // extra.
                            setCurrentPlaylist(playlist);
                            bcIntent.putExtra(pm_extra_filename, filename);
                            bcIntent.putExtra(pm_extra_playlist_id, playlist.id);
                            broadcastManager.sendBroadcast(bcIntent);
                        }
                        else
                        {
                            Intent bcIntent = new Intent();
                            bcIntent.setAction(pm_broadcast_playlist_not_loaded);
                            bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Status as loadPlaylist left it: STALE, NOT_FOUND or ERROR_LOADING.
                            bcIntent.putExtra(pm_extra_status, status.name());
                            bcIntent.putExtra(pm_extra_filename, filename);
                            broadcastManager.sendBroadcast(bcIntent);
                        }
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (pm_action_save.equals(action))
            {
                // Saves the shared current playlist. A null playlist, or a null or empty filename,
                // ends in ERROR_SAVING inside savePlaylist.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = getCurrentPlaylist();
                final String filename = intent.getStringExtra(pm_extra_filename);
                savePlaylist(playlist, filename);
            }
            else if (pm_action_expand.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = getCurrentPlaylist();
                String currentPlaylistId = null;
                Playlist newPlaylist = null;
                if (null != playlist)
                {
                    currentPlaylistId = playlist.id;
                }
                if (null != playlist)
                {
                    final int filesResId = intent.getIntExtra(pm_extra_files_res_id, 0);
                    final int titlesResId = intent.getIntExtra(pm_extra_titles_res_id, 0);
                    final int descriptionsResId = intent.getIntExtra(pm_extra_descriptions_res_id, 0);
                    final int trackTypesResId = intent.getIntExtra(pm_extra_track_types_res_id, 0);
                    final String filename = intent.getStringExtra(pm_extra_filename);
                    // A null filename passes the empty-string test here. If the flag is true,
                    // savePlaylist then rejects the null filename with ERROR_SAVING once the
                    // expansion has succeeded.
                    final boolean saveAfterExpanding = !"".equals(filename) &&
                            intent.getBooleanExtra(pm_extra_save_after_expanding, false);
                    // A cancel that arrived before this point stops the expand before any resource
                    // arrays are read.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String)null, playlist.id);
                        return;
                    }
                    else
                    {
                        if (playlist != null) {
                            Resources Res = getResources();
                            if (null != Res)
                            {
                                playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                                if (null != playlistExpander)
                                {
                                    // A missing resource-id extra reads as 0 in the lines above.
                                    // The location, author, category, artwork and shuffle mode are
                                    // copied from the current playlist onto the expander before
                                    // expand.
                                    final String[] files = Res.getStringArray(filesResId);
                                    final String[] titles = Res.getStringArray(titlesResId);
                                    final String[] descriptions = Res.getStringArray(descriptionsResId);
                                    final String[] trackTypes = Res.getStringArray(trackTypesResId);
                                    playlistExpander.location = playlist.location;
                                    playlistExpander.author = playlist.author;
                                    playlistExpander.category = playlist.category;
                                    playlistExpander.artwork = playlist.artwork;
                                    playlistExpander.shuffleMode = playlist.shuffleMode;
                                    newPlaylist = playlistExpander
                                            .setTracks(files, titles, descriptions, trackTypes)
                                            .expand();
                                }
                            }
                        }
                    }
                    // The playlist id was captured before expansion, so the error broadcast names
                    // the source playlist even though expand produced nothing usable.
                    if ((null != playlistExpander) && playlistExpander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String)null, currentPlaylistId);
                    }
                    else
                    {
                        if (null != newPlaylist)
                        {
                            // EXPANDED is recorded before the optional save. savePlaylist then
                            // moves the status on to SAVING, and after that to SAVED or
                            // ERROR_SAVING.
                            setStatus(PlaylistStatus.EXPANDED);
                            AudioService.onPlaylistExpanded(newPlaylist);
                            if (null != newPlaylist)
                            {
                                Intent bcIntent = new Intent();
                                bcIntent.setAction(pm_broadcast_playlist_expanded);
                                bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                setCurrentPlaylist(newPlaylist);
                                bcIntent.putExtra(pm_extra_playlist_id, newPlaylist.id);
                                broadcastManager.sendBroadcast(bcIntent);
                            }
                            if (saveAfterExpanding)
                            {
                                savePlaylist(newPlaylist, filename);
                            }
                        }
                        else
                        {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError((String) null, currentPlaylistId);
                        }
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError((String) null, (String) null);
                }
            }
        }
    }

    /**
     * Only a successful save returns early, with SAVED and a saved broadcast. A null playlist, a
     * null or empty filename or an IOException all fall through to ERROR_SAVING and an error
     * broadcast carrying the filename.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if (null != playlist)
        {
            if ((null != filename) && !"".equals(filename)) {
                setStatus(PlaylistStatus.SAVING);
                playlistLoader = new Playlist.PlaylistLoader(playlist);
                if (null != playlistLoader) {
                    try {
                        playlistLoader.save(this, filename);
                        setStatus(PlaylistStatus.SAVED);
                        broadcastPlaylistSaved(filename);
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Returns a playlist only on the FRESH path. The status tells the other outcomes apart: STALE,
     * NOT_FOUND or ERROR_LOADING. A loader that was cancelled but did not fail leaves the status
     * at LOADING, and onHandleIntent then reports the cancellation.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
    {
        Playlist playlist = null;
        playlistLoader = new Playlist.PlaylistLoader();
        if (null != playlistLoader)
        {
            try {
                // The time is taken before open, so the age is measured from when the request
                // started rather than from when opening ended.
                long now = System.currentTimeMillis();
                playlistLoader.open(this, filename);
                if (!playlistLoader.isCancelled() &&
                        !playlistLoader.isFailed())
                {
                    long ageMillisecs = now - playlistLoader.timestamp;
                    // A limit of 0 or less accepts any age. Example with the one-day limit
                    // 86,400,000: a timestamp two hours old gives an age of 7,200,000, which is
                    // FRESH. A timestamp 25 hours old, or one in the future (negative age), is
                    // STALE.
                    if ((maxAgeMillisecs <= 0) ||
                            ((ageMillisecs >= 0) && (ageMillisecs <= maxAgeMillisecs)))
                    {
                        playlist = playlistLoader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                    else
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else if (playlistLoader.isFailed())
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * The field is set first, so broadcastError, which reads it, reports the new value. commit
     * writes to the preferences synchronously, so readStatus sees the change once this returns.
     */
    private void setStatus(final PlaylistStatus value)
    {
        status = value;
        writeStatus(pm_state_status_key, status);
    }

    private void writeStatus(final String key, final PlaylistStatus value)
    {
        SharedPreferences sharedPref = getSharedPreferences(pm_state_prefs, MODE_PRIVATE);
        if (null != sharedPref)
        {
            SharedPreferences.Editor editor = sharedPref.edit();
            if (null != editor)
            {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    /**
     * The status extra is the current status, so every caller sets the status before it calls this
     * method. The filename and playlist id extras are added only when they are not null.
     */
    private void broadcastError(String filename, String currentPlaylistId)
    {
        Intent bcIntent = new Intent();
        bcIntent.setAction(pm_broadcast_error);
        bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bcIntent.putExtra(pm_extra_status, status.name());
        if (null != filename)
        {
            bcIntent.putExtra(pm_extra_filename, filename);
        }
        if (null != currentPlaylistId)
        {
            bcIntent.putExtra(pm_extra_playlist_id, currentPlaylistId);
        }
        broadcastManager.sendBroadcast(bcIntent);
    }

    private void broadcastPlaylistSaved(String filename)
    {
        Intent bcIntent = new Intent();
        bcIntent.setAction(pm_broadcast_playlist_saved);
        bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bcIntent.putExtra(pm_extra_filename, filename);
        broadcastManager.sendBroadcast(bcIntent);
    }
}
