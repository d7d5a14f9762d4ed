/*
 * Runs playlist work in the background, one request at a time on a worker thread: loading a
 * playlist from a file, building an expanded playlist from string-array resources, and saving a
 * playlist. Progress is stored as a status in private shared preferences, and results go out as
 * local broadcasts. A LOAD, EXPAND or SAVE intent is handled in onHandleIntent, while CANCEL is
 * acted on in onStartCommand on the main thread, so it can flag the job that is already running.
 * The static currentPlaylist ties the steps together: the loaded and expanded broadcasts set it,
 * and EXPAND and SAVE read it. The static status helpers let other components check progress
 * without binding to the service.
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

public class Audioplayer_1615299113_8215f89467_PlaylistManager extends IntentService {

    /**
     * Preference key under which setStatus stores the status name; readStatus reads the same key.
     */
    private static final String KEY_STATUS = "STATUS";
    /**
     * Name of the private preferences file that writeStatus and readStatus share, so any context
     * in the app can read the status.
     */
    private static final String PREFS_NAME = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615299113_8215f89467.PlaylistManager";
    
    /**
     * Static, so it outlives a single service instance; set by sendLoadedBroadcast,
     * sendExpandedBroadcast and setCurrentPlaylist, and read as the source for EXPAND and SAVE.
     */
    private static Playlist currentPlaylist;
    /**
     * Written by a CANCEL intent on the main thread and read by the worker thread, hence volatile;
     * nothing in this class clears it once it is set.
     */
    private volatile boolean cancelled;
    /**
     * The last status set by this instance; the error and not-loaded broadcasts send it in
     * EXTRA_STATUS, and onDestroy checks it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    private android.support.v4.content.LocalBroadcastManager broadcaster;
    /**
     * Loader for the current load or save; each loadPlaylist and savePlaylist call replaces it, so
     * cancellation reaches whichever one is running.
     */
    private volatile Playlist.PlaylistLoader playlistStorage;
    /**
     * Expander for the current EXPAND, held in a field so that CANCEL and onDestroy can stop it.
     */
    private volatile Playlist.PlaylistExpander playlistExpander;

    public Audioplayer_1615299113_8215f89467_PlaylistManager() {
        super("Audioplayer_1615299113_8215f89467_PlaylistManager");
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Every send method uses this, so it has to be set before any intent is handled.
        broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        
        if (intent == null) return;
        String action = intent.getAction();
        
        if (ACTION_LOAD_PLAYLIST.equals(action)) {
            
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // The default maximum age is 24 hours, 1000*60*60*24 = 86,400,000 ms; createLoadIntent
            // passes 0 instead, which turns the age check off.
            long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);
            // A missing or empty filename fails at once: the error broadcast carries only the
            // ERROR_LOADING status.
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                sendErrorBroadcast(filename, null);
                return;
            }
            Playlist playlist = loadPlaylist(filename, maxAge);
            // Cancellation is checked after the load returns, through the service flag or either
            // helper, so a cancelled load reports CANCELLED_LOADING even if a playlist was read.
            if (cancelled || (playlistStorage != null && playlistStorage.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                sendErrorBroadcast(filename, null);
                return;
            }
            // A null result covers stale, not-found and failed loads; the not-loaded broadcast
            // carries the status loadPlaylist left, so receivers can tell these cases apart.
            if (playlist != null) {
                sendLoadedBroadcast(filename, playlist);
            } else {
                sendNotLoadedBroadcast(filename, playlist);
            }
            
        } else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
            
            setStatus(PlaylistStatus.EXPANDING);
            // Expansion works on the playlist last published by a load, an expand or
            // setCurrentPlaylist; if there is none, it fails with ERROR_EXPANDING.
            Playlist playlist = currentPlaylist;
            if (playlist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                sendErrorBroadcast(null, null);
                return;
            }
            
            // Kept so that later error broadcasts can name the list.
            String listId = playlist.id;
        
            // Each resource id defaults to 0 when its extra is absent, and each is passed straight
            // to getStringArray.
            int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descrResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
            // An empty filename turns saving off; a missing one leaves the flag as set, and
            // savePlaylist then reports ERROR_SAVING.
            boolean saveAfterExpanding = "".equals(saveFilename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            
            Playlist expandedPlaylist = null;
            
            // A cancel that arrived before this job started stops it here, before any resources
            // are read.
            boolean canceled = cancelled;
            if (canceled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                sendErrorBroadcast(null, playlist.id);
                return;
            } else if (playlist != null) {
                Resources resources = getResources();
                if (resources != null) {
                    // The expander is stored in the field before the long work starts, so a CANCEL
                    // arriving meanwhile can reach it.
                    playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                    if (playlistExpander != null) {
                        String[] files = resources.getStringArray(filesResId);
                        String[] titles = resources.getStringArray(titlesResId);
                        String[] descrs = resources.getStringArray(descrResId);
                        String[] types = resources.getStringArray(trackTypesResId);
                        // The expanded list copies these fields from the current playlist; only
                        // the tracks come from the resources.
                        playlistExpander.description = playlist.description;
                        playlistExpander.image = playlist.image;
                        playlistExpander.author = playlist.author;
                        playlistExpander.category = playlist.category;
                        playlistExpander.shuffleMode = playlist.shuffleMode;
                        
                        // The four arrays are passed in a fixed order: files, titles,
                        // descriptions, types.
                        expandedPlaylist = playlistExpander.setTracks(files, titles, descrs, types).expand();
                    }
                }
            }
            
            // Checked after expand returns, so a cancelled expansion reports CANCELLED_EXPANDING
            // whatever expand returned.
            if (playlistExpander != null && playlistExpander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                sendErrorBroadcast(null, listId);
                return;
            }
            if (expandedPlaylist != null) {
                // The order is fixed: AudioService is told first, then the broadcast makes the
                // expanded list current, and only after that is it saved.
                setStatus(PlaylistStatus.EXPANDED);
                if (playlist != null) {
                    // This passes the expanded playlist.
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                }
                sendExpandedBroadcast(expandedPlaylist);
                if (saveAfterExpanding) {
                    // If this save fails, the status moves on from EXPANDED to ERROR_SAVING.
                    savePlaylist(expandedPlaylist, saveFilename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                sendErrorBroadcast(null, listId);
            }
            
        } else if (ACTION_SAVE_PLAYLIST.equals(action)) {
            
            setStatus(PlaylistStatus.SAVING);
            // SAVE writes whatever playlist is current; with none, savePlaylist reports
            // ERROR_SAVING.
            Playlist playlist = currentPlaylist;
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(playlist, filename);
        }
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        
        if (intent != null) {
            String action = intent.getAction();
            // The worker thread may be busy with the running job, so CANCEL is handled here; super
            // still queues the intent, but no branch in onHandleIntent matches it.
            if (ACTION_CANCEL_PLAYLIST.equals(action)) {
                cancelled = true;
                // We are now trying to cancel loading/expanding/saving
                if (playlistStorage != null) {
                    // The loader is cancelled by setting its state directly and the expander
                    // through cancel(); the worker sees both in its later checks.
                    playlistStorage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
    
    @Override
    public void onDestroy() {
        // A save in progress is left to finish, while a running or pending load is cancelled.
        if (status != PlaylistStatus.SAVING && playlistStorage != null && (playlistStorage.isRunning() || playlistStorage.isPending())) {
            playlistStorage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }
    
    private Playlist loadPlaylist(String filename, long maxAge) {
        
        Playlist playlist = null;
        // A new loader for each load replaces the previous one in the field, so cancel and
        // onDestroy target this load.
        playlistStorage = new Playlist.PlaylistLoader();
        if (playlistStorage != null) {
            try {
                // The time is taken before open, so time spent opening does not count toward the
                // age.
                long now = System.currentTimeMillis();
                playlistStorage.open(this, filename);
                // A cancelled open returns null and leaves the status at LOADING; only a failed
                // open sets ERROR_LOADING.
                if (playlistStorage.isCancelled() || playlistStorage.isFailed()) {
                    if (playlistStorage.isFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return playlist;
                }
                long age = now - playlistStorage.timestamp;
                // With maxAge 0 or less the check is skipped. Example: with maxAge 86,400,000 and
                // a timestamp 90,000,000 ms before now, the age exceeds maxAge, so the status is
                // STALE; a timestamp in the future gives a negative age, which is also STALE.
                if (maxAge > 0 && (age < 0 || age > maxAge)) {
                    // Too old (or invalid timestamp)
                    setStatus(PlaylistStatus.STALE);
                    return playlist;
                }
                // Only a fresh file is read, and AudioService is told before the caller sends the
                // loaded broadcast.
                playlist = playlistStorage.read(this);
                setStatus(PlaylistStatus.FRESH);
                AudioService.onPlaylistLoaded(playlist);
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }
    
    private void savePlaylist(Playlist playlist, String filename) {
        // Fails before any loader is created, so the load loader stays in the field.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Replaces the loader field; onDestroy sees it but skips cancelling it while the status is
        // SAVING.
        playlistStorage = new Playlist.PlaylistLoader(playlist);
        if (playlistStorage == null) {
            return;
        }
        try {
            playlistStorage.save(this, filename);
            // SAVED is stored before the broadcast, so a receiver that calls readStatus sees it.
            setStatus(PlaylistStatus.SAVED);
            sendSavedBroadcast(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
        }
    }
    
    private void setStatus(PlaylistStatus status) {
        // Kept in two places: the field, for broadcasts and onDestroy, and preferences, for
        // readStatus from other components.
        this.status = status;
        writeStatus(KEY_STATUS, status);
    }

    private void writeStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        if (editor != null) {
            editor.putString(key, status.name());
            // commit writes synchronously, so the status is stored before the worker goes on.
            editor.commit();
        }
    }
    
    private void sendLoadedBroadcast(String filename, Playlist playlist) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Making the loaded list current here is what lets a later EXPAND or SAVE find it.
        currentPlaylist = playlist;
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcaster.sendBroadcast(intent);
    }

    private void sendNotLoadedBroadcast(String filename, Playlist playlist) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }
    
    private void sendSavedBroadcast(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }
    
    private void sendExpandedBroadcast(Playlist playlist) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The expanded list replaces the current one.
        currentPlaylist = playlist;
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcaster.sendBroadcast(intent);
    }
    
    private void sendErrorBroadcast(String filename, String listId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Every error broadcast carries the status; the filename and list id are added only when
        // they are non-null.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (listId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, listId);
        }
        broadcaster.sendBroadcast(intent);
    }
    
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    
    /**
     * Lets other components set the list that EXPAND and SAVE work on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
    
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Until a status has been written, the result is UNKNOWN.
        if (prefs == null || !prefs.contains(KEY_STATUS)) {
            return status;
        }
        // Stored values come from name() in writeStatus, so valueOf maps them back to constants.
        return PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
    }
    
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        // This reads the stored status, so it reflects the last state written, even after the
        // service has stopped.
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }
    
    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.EXPANDING);
    }
    
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }
    
    /**
     * Prefix for the action and broadcast names; the extras use a different prefix.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev1070938.app1175764.Audioplayer_1615299113_8215f89467.PlaylistManager.";
    }

    // -----------------------------------------------------------------------------------------------
    
    public static final String ACTION_LOAD_PLAYLIST = getActionPrefix() + "action.LOAD";
    public static final String ACTION_EXPAND_PLAYLIST = getActionPrefix() + "action.EXPAND";
    public static final String ACTION_SAVE_PLAYLIST = getActionPrefix() + "action.SAVE";
    public static final String ACTION_CANCEL_PLAYLIST = getActionPrefix() + "action.CANCEL";
    
    /**
     * These are sent through LocalBroadcastManager, so only receivers registered with it in this
     * app get them.
     */
    public static final String ACTION_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    public static final String ACTION_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    public static final String ACTION_PLAYLIST_ERROR = getActionPrefix() + "broadcast.ERROR";
    
    public static final String EXTRA_FILENAME = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.STATUS";
    
    static Intent createLoadIntent(Context context, String filename) {
        // Explicit intent that targets this service with the LOAD action.
        Intent intent = new Intent(ACTION_LOAD_PLAYLIST, null, context, Audioplayer_1615299113_8215f89467_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // equals playlist doesn't expire (maxAge of zero)
        return intent;
    }
}
