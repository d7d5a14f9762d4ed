/*
 * An IntentService that loads, expands and saves a Playlist on its worker thread and reports each
 * outcome through local broadcasts. onHandleIntent dispatches LOAD, EXPAND and SAVE. A successful
 * load or expand stores its result in the static currentPlaylist, and EXPAND and SAVE read from
 * it, so a playlist must be loaded or set through setCurrentPlaylist first. Every step goes
 * through setStatus, which keeps the status in a field and in private SharedPreferences so other
 * components can query it with readStatus and the is... helpers. CANCEL is handled in
 * onStartCommand on the main thread, which flags the service and the active loader or expander.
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

public class Audioplayer_1615224591_fc381739dd_PlaylistManager extends IntentService
{
    /**
     * Last status given to setStatus. broadcastError and the PLAYLIST_NOT_LOADED broadcast send
     * its name, so the status must be set before either is sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private LocalBroadcastManager broadcaster;

    /**
     * Written by onStartCommand on the main thread and read by onHandleIntent on the worker
     * thread, hence volatile. Nothing resets it, so any LOAD or EXPAND that this instance handles
     * afterwards is reported as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Created by loadPlaylist or savePlaylist and kept in a field so that CANCEL and onDestroy can
     * mark it cancelled from the main thread while it runs.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;

    /**
     * Created by the EXPAND branch and kept so that CANCEL and onDestroy can cancel it from the
     * main thread.
     */
    private volatile Playlist.PlaylistExpander playlistExpander;

    /**
     * Static, so it outlives each service instance. It is written after a successful load or
     * expand and shared with other code through getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1615224591_fc381739dd_PlaylistManager()
    {
        super("Audioplayer_1615224591_fc381739dd_PlaylistManager");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Local broadcasts are delivered only inside this app's process.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // A save in progress is left to finish, so its loader is not cancelled. A load that is
        // still pending or running is cancelled by setting the loader's state directly.
        if (this.status != PlaylistStatus.SAVING &&
            this.playlistLoader != null &&
            (this.playlistLoader.isPending() || this.playlistLoader.isRunning())
           )
        {
            this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (this.playlistExpander != null &&
            (this.playlistExpander.isPending() || this.playlistExpander.isRunning())
           )
        {
            // The expander is cancelled whatever the current status is.
            this.playlistExpander.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // This runs on the main thread before the intent is queued, so CANCEL takes effect at
        // once, even while another intent is being handled on the worker thread.
        if (intent != null)
        {
            final String action = intent.getAction();
            if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615224591_fc381739dd.PlaylistManager.action.CANCEL".equals(action))
            {
                cancelled = true;
                if (this.playlistLoader != null)
                {
                    this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (this.playlistExpander != null)
                {
                    this.playlistExpander.cancel();
                }
                // stop the service
                stopSelf();
            }
        }

        // The CANCEL intent is still queued here, which is why onHandleIntent has an empty CANCEL
        // branch.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615224591_fc381739dd.PlaylistManager.action.LOAD".equals(action))
            {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME");
                // When the extra is missing, the maximum age defaults to one day. createLoadIntent
                // passes 0, which turns off the staleness check in loadPlaylist.
                final long maxAgeMillis = intent.getLongExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);


                // A null or empty filename fails before any loader is made. When the filename is
                // null, the error broadcast carries no FILENAME extra.
                if (filename == null || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else
                {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Cancellation is checked only after loading finishes, so a playlist that was
                    // read successfully is discarded if a cancel arrived meanwhile.
                    if (cancelled ||
                        (playlistLoader != null && playlistLoader.isCancelled()) ||
                        (playlistExpander != null && playlistExpander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null)
                    {
                        if (playlist != null)
                        {
                            final Intent itemIntent = new Intent();
                            itemIntent.setAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615224591_fc381739dd.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            itemIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is updated before the broadcast, so receivers
                            // calling getCurrentPlaylist see the new playlist.
                            currentPlaylist = playlist;
                            itemIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME", filename);
                            itemIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            broadcaster.sendBroadcast(itemIntent);
                        }
                    }
                    else
                    {
                        // The status extra holds whatever loadPlaylist left. That is STALE,
                        // NOT_FOUND or ERROR_LOADING.
                        final Intent itemIntent = new Intent();
                        itemIntent.setAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615224591_fc381739dd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        itemIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
                        itemIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.STATUS", status.name());
                        itemIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME", filename);
                        broadcaster.sendBroadcast(itemIntent);
                    }
                }
            }
            else if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615224591_fc381739dd.PlaylistManager.action.EXPAND".equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);

                // EXPAND works on whatever currentPlaylist holds. When it is null, the final else
                // branch reports ERROR_EXPANDING with neither a filename nor an id.
                Playlist source = currentPlaylist;
                if (source != null)
                {
                    Playlist result = null;

                    final String playlistId = source.id;
                    // Missing resource ids default to 0, which is not a valid id, so
                    // getStringArray then throws Resources.NotFoundException instead of returning
                    // an empty array.
                    final int filesResId = intent.getIntExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int soundTypesResId = intent.getIntExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME");
                    // A save happens only when the flag is true and the filename is not empty. A
                    // null filename passes this test, and savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfterExpand = !"".equals(filename) && intent.getBooleanExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // Set when the early cancellation has already broadcast an error, so the
                    // checks further down do not send a second one.
                    boolean reported = false;
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, source.id);
                        result = null;
                        reported = true;
                    }
                    else
                    {
                        if (source != null)
                        {
                            final Resources res = getResources();
                            if (res != null)
                            {
                                // The new expander copies id and title here and the other header
                                // fields below from the source. Its tracks come from four parallel
                                // resource arrays.
                                playlistExpander = new Playlist.PlaylistExpander(source.id, source.title);
                                if (playlistExpander != null)
                                {
                                    final String[] files = res.getStringArray(filesResId);
                                    final String[] titles = res.getStringArray(titlesResId);
                                    final String[] descriptions = res.getStringArray(descriptionsResId);
                                    final String[] soundTypes = res.getStringArray(soundTypesResId);

                                    playlistExpander.creator = source.creator;
                                    playlistExpander.image = source.image;
                                    playlistExpander.info = source.info;
                                    playlistExpander.location = source.location;
                                    playlistExpander.shuffleMode = source.shuffleMode;

                                    // expand is called on the expander that setTracks returns. A
                                    // null result counts as ERROR_EXPANDING.
                                    Playlist.PlaylistExpander expander = playlistExpander.setTracks(files, titles, descriptions, soundTypes);
                                    result = expander.expand();
                                }
                            }
                        }
                    }

                    // If the expander was cancelled while it ran, the outcome is reported as
                    // cancelled and any playlist that expand returned is dropped.
                    if (!reported && (playlistExpander != null && playlistExpander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (!reported)
                    {
                        if (result != null)
                        {
                            setStatus(PlaylistStatus.EXPANDED);
                            AudioService.onPlaylistExpanded(result);

                            if (result != null)
                            {
                                final Intent itemIntent = new Intent();
                                itemIntent.setAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615224591_fc381739dd.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                itemIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
                                // currentPlaylist is replaced by the expanded result, so a later
                                // SAVE stores the expanded version.
                                currentPlaylist = result;
                                itemIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.PLAYLIST_ID", result.id);
                                broadcaster.sendBroadcast(itemIntent);
                            }

                            // The save runs on the same worker thread. It moves the status from
                            // EXPANDED to SAVING, then to SAVED or ERROR_SAVING.
                            if (saveAfterExpand)
                            {
                                savePlaylist(result, filename);
                            }
                        }
                        else
                        {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615224591_fc381739dd.PlaylistManager.action.SAVE".equals(action))
            {
                setStatus(PlaylistStatus.SAVING);

                // A null currentPlaylist or a null or empty filename makes savePlaylist report
                // ERROR_SAVING.
                final Playlist playlist = currentPlaylist;
                final String filename = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME");

                savePlaylist(playlist, filename);
            }
            else if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615224591_fc381739dd.PlaylistManager.action.CANCEL".equals(action))
            {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * The field is updated first, then the value is persisted synchronously, so readStatus in
     * another component sees the new status once this returns.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        persistStatus(KEY_STATUS, status);
    }

    /**
     * Every failure ends in ERROR_SAVING and an error broadcast: a null playlist, a null or empty
     * filename, or an IOException from save. done becomes true only after save returns normally.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        boolean done = false;

        if (playlist != null &&
            filename != null &&
            !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);

            // The loader is stored in the field while the status is SAVING, so onDestroy leaves it
            // running.
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader != null)
            {
                try
                {
                    playlistLoader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    done = true;
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        if (!done)
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    private void broadcastPlaylistSaved(String filename)
    {
        final Intent itemIntent = new Intent();
        itemIntent.setAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615224591_fc381739dd.PlaylistManager.broadcast.PLAYLIST_SAVED");
        itemIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        itemIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME", filename);
        broadcaster.sendBroadcast(itemIntent);
    }

    /**
     * Returns null when the file is stale, missing, unreadable, failed or cancelled, and the
     * status tells which case it was. A cancelled open leaves the status at LOADING. Example: with
     * maxAgeMillis 86400000 and a file stamped 90000000 ms before now, fileAge is 90000000, which
     * is above the maximum, so the status becomes STALE. A timestamp in the future gives a
     * negative age and also counts as stale. A maxAgeMillis of 0 or less skips the check.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis)
    {
        Playlist result = null;

        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null)
        {
            try
            {
                // The current time is taken before open, so the age is measured from the start of
                // the request.
                long currentMillis = System.currentTimeMillis();

                playlistLoader.open(this, filename);

                if (!playlistLoader.isCancelled() &&
                    !playlistLoader.isFailed())
                {
                    long fileAge = currentMillis - playlistLoader.timestamp;
                    if (maxAgeMillis > 0 && (fileAge < 0L || fileAge > maxAgeMillis))
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        result = playlistLoader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(result);
                    }
                }
                else if (playlistLoader.isFailed())
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e)
            {
                // FileNotFoundException is a subclass of IOException, so it has to be caught first
                // to map to NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Used only by getActionPrefix. The preferences file name below is written out in full rather
     * than built from this prefix.
     */
    private static final String PREF_PREFIX  = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615224591_fc381739dd.PlaylistManager.";
    private static final String KEY_STATUS   = "STATUS";

    /**
     * Stores the enum name. commit writes synchronously on the worker thread.
     */
    private void persistStatus(String key, PlaylistStatus value)
    {
        SharedPreferences settings = getSharedPreferences("com.ixlerel.dev1070938.app1175764.Audioplayer_1615224591_fc381739dd.PlaylistManager", Context.MODE_PRIVATE);
        if (settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null)
            {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    /**
     * Reads the same preferences file that persistStatus writes. It returns UNKNOWN when no status
     * was ever stored. valueOf throws IllegalArgumentException for a stored name that is not a
     * PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences settings = context.getSharedPreferences("com.ixlerel.dev1070938.app1175764.Audioplayer_1615224591_fc381739dd.PlaylistManager", Context.MODE_PRIVATE);
        if (settings != null)
        {
            if (settings.contains(KEY_STATUS))
            {
                String name = settings.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
                result = PlaylistStatus.valueOf(name);
            }
        }

        return result;
    }

    static boolean isExpanding(ContextWrapper context)
    {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * The STATUS extra comes from the current field, so callers set the status before calling
     * this. FILENAME and PLAYLIST_ID are added only when they are non-null.
     */
    private void broadcastError(String filename, String playlistId)
    {
        final Intent itemIntent = new Intent();
        itemIntent.setAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615224591_fc381739dd.PlaylistManager.broadcast.ERROR");
        itemIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        itemIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
        {
            itemIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null)
        {
            itemIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcaster.sendBroadcast(itemIntent);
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
     * Builds an explicit intent aimed at this service. A maximum age of 0 turns off the staleness
     * check, so any existing file is read whatever its timestamp.
     */
    static Intent createLoadIntent(Context context, String filename)
    {
        Intent result = new Intent("com.ixlerel.dev1070938.app1175764.Audioplayer_1615224591_fc381739dd.PlaylistManager.action.LOAD", null, context, Audioplayer_1615224591_fc381739dd_PlaylistManager.class);
        result.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME", filename);
        result.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return result;
    }

    public static String getActionPrefix()
    {
        return PREF_PREFIX;
    }
}
