/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. Every step records a PlaylistStatus both in
 * the instance field and in private shared preferences, so the static readStatus and is… helpers
 * can check progress from any component with a context. LOAD replaces the static current playlist
 * with one read from file. EXPAND builds a new playlist from the current one plus four
 * string-array resources and may then save it, and SAVE writes the current playlist to a file.
 * CANCEL is intercepted in onStartCommand on the main thread, so it can flag a loader or expander
 * while the worker is still busy with an earlier intent.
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

public class Audioplayer_1615381207_a1282b9ebf_PlaylistManager
  extends IntentService
{
  /**
   * Written on the worker thread and read by onDestroy on the main thread, hence volatile.
   * broadcastError copies its name into the ERROR intent, so it must be set before that call.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * The latest expander and loader are kept so that onDestroy and a CANCEL in onStartCommand can
   * stop work running on the worker thread.
   */
  private volatile Playlist.PlaylistExpander expander;
  /**
   * Set by a CANCEL intent and never cleared in this class, so later LOAD and EXPAND intents
   * handled by the same instance end as cancelled.
   */
  private volatile boolean cancelled;
  private volatile Playlist.PlaylistLoader loader;
  /**
   * Created in onCreate, and every broadcast in this class goes through it, so none of them may
   * run before onCreate.
   */
  private LocalBroadcastManager broadcastManager;
  /**
   * Static so the playlist outlives one service instance. LOAD and EXPAND replace it, and SAVE and
   * EXPAND read it.
   */
  private static Playlist currentPlaylist;
  
  public Audioplayer_1615381207_a1282b9ebf_PlaylistManager()
  {
    super("Audioplayer_1615381207_a1282b9ebf_PlaylistManager");
  }
  
  /**
   * A max age of 0 turns off the staleness check in loadPlaylist, while a LOAD intent without this
   * extra defaults to 86400000 ms, one day.
   */
  static Intent createLoadIntent(Context context, String fileName)
  {
    Intent intent = new Intent("com.ixlerel.dev1070938.app1175764.Audioplayer_1615381207_a1282b9ebf.PlaylistManager.action.LOAD", null, context, Audioplayer_1615381207_a1282b9ebf_PlaylistManager.class);
    intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME", fileName);
    intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }
  
  /**
   * Loads the playlist from the given file. Returns null when it is older than
   * maxAgeMillis (if positive), cannot be found or read, or loading was stopped.
   */
  private Playlist loadPlaylist(String fileName, long maxAgeMillis)
  {
    this.loader = new Playlist.PlaylistLoader();
    Playlist playlist = null;
    if (this.loader != null)
    {
      PlaylistStatus errorStatus;
      try
      {
        long now = System.currentTimeMillis();
        // The cancelled and failed flags and the timestamp checked next come from this loader
        // after open.
        this.loader.open(this, fileName);
        // On a cancelled header this returns null without changing status, leaving whatever the
        // caller set. A failed header sets ERROR_LOADING.
        if ((!this.loader.isCancelled()) && (!this.loader.isFailed()))
        {
          // Example: with now 10000, a timestamp of 4000 and maxAgeMillis 5000, age is 6000, so
          // the result is STALE and null. A negative age, from a timestamp later than now, is also
          // STALE.
          long age = now - this.loader.timestamp;
          if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis)))
          {
            setStatus(PlaylistStatus.STALE);
            return playlist;
          }
          playlist = this.loader.read(this);
          setStatus(PlaylistStatus.FRESH);
          AudioService.onPlaylistLoaded(playlist);
        }
        else if (this.loader.isFailed())
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
      }
      catch (FileNotFoundException e)
      {
        errorStatus = PlaylistStatus.NOT_FOUND;
      }
      catch (IOException e)
      {
        e.printStackTrace();
        errorStatus = PlaylistStatus.ERROR_LOADING;
      }
      // Both catch paths end here: the error status is recorded and null is returned.
      setStatus(errorStatus);
    }
    return playlist;
  }
  
  /**
   * An absent key yields UNKNOWN. A stored value must be the name of a PlaylistStatus constant for
   * valueOf to accept it.
   */
  static PlaylistStatus readStatus(ContextWrapper wrapper)
  {
    PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences sharedPreferences = wrapper.getSharedPreferences("com.ixlerel.dev1070938.app1175764.Audioplayer_1615381207_a1282b9ebf.PlaylistManager", Context.MODE_PRIVATE);
    if ((sharedPreferences != null) && (sharedPreferences.contains("STATUS"))) {
      playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return playlistStatus;
  }
  
  public static String getActionPrefix()
  {
    return "com.ixlerel.dev1070938.app1175764.Audioplayer_1615381207_a1282b9ebf.PlaylistManager.";
  }
  
  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }
  
  private void savePlaylist(Playlist playlist, String fileName)
  {
    // A null playlist, a null name or an empty name skips the save and goes straight to
    // ERROR_SAVING with an ERROR broadcast.
    if ((playlist != null) && (fileName != null) && (!"".equals(fileName)))
    {
      setStatus(PlaylistStatus.SAVING);
      this.loader = new Playlist.PlaylistLoader(playlist);
      if (this.loader == null) {
        return;
      }
      try
      {
        // A successful save sends PLAYLIST_SAVED. An IOException leaves the if and falls through
        // to the error path below.
        this.loader.save(this, fileName);
        setStatus(PlaylistStatus.SAVED);
        broadcastSaved(fileName);
        return;
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(fileName, null);
  }
  
  /**
   * Every status change is persisted, so the static helpers, which only see shared preferences,
   * stay in step with this instance.
   */
  private void setStatus(PlaylistStatus newStatus)
  {
    this.status = newStatus;
    saveStatus("STATUS", newStatus);
  }
  
  private void broadcastSaved(String fileName)
  {
    Intent intent = new Intent();
    intent.setAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615381207_a1282b9ebf.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME", fileName);
    this.broadcastManager.sendBroadcast(intent);
  }
  
  static boolean isExpanding(ContextWrapper wrapper)
  {
    return readStatus(wrapper) == PlaylistStatus.EXPANDING;
  }
  
  static boolean isLoadingOrExpanding(ContextWrapper wrapper)
  {
    PlaylistStatus playlistStatus = readStatus(wrapper);
    return (playlistStatus == PlaylistStatus.LOADING) || (playlistStatus == PlaylistStatus.EXPANDING);
  }
  
  private void saveStatus(String key, PlaylistStatus playlistStatus)
  {
    SharedPreferences sharedPreferences = getSharedPreferences("com.ixlerel.dev1070938.app1175764.Audioplayer_1615381207_a1282b9ebf.PlaylistManager", Context.MODE_PRIVATE);
    if (sharedPreferences != null)
    {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      if (editor != null)
      {
        editor.putString(key, playlistStatus.name());
        // commit writes synchronously, so the new status is stored before any broadcast that
        // follows.
        editor.commit();
      }
    }
  }
  
  /**
   * Receivers learn the cause from the STATUS extra, which holds the current status, so every
   * caller sets the status first. The file name and playlist id are added only when they are
   * non-null.
   */
  private void broadcastError(String fileName, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615381207_a1282b9ebf.PlaylistManager.broadcast.ERROR");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.STATUS", this.status.name());
    if (fileName != null) {
      intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME", fileName);
    }
    if (playlistId != null) {
      intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    this.broadcastManager.sendBroadcast(intent);
  }
  
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }
  
  static boolean isSavingOrExpanding(ContextWrapper wrapper)
  {
    PlaylistStatus playlistStatus = readStatus(wrapper);
    return (playlistStatus == PlaylistStatus.SAVING) || (playlistStatus == PlaylistStatus.EXPANDING);
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // While the status is SAVING the loader is not marked cancelled. Otherwise a running or
    // pending load is marked CANCELLED, and a running or pending expansion is cancelled.
    if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && ((this.loader.isRunning()) || (this.loader.isPending()))) {
      this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    if ((this.expander != null) && ((this.expander.isRunning()) || (this.expander.isPending()))) {
      this.expander.cancel();
    }
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent == null) {
      return;
    }
    String action = intent.getAction();
    if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615381207_a1282b9ebf.PlaylistManager.action.LOAD".equals(action))
    {
      // LOADING is persisted first. loadPlaylist replaces it unless the load was cancelled, and in
      // that case the check below moves it to CANCELLED_LOADING.
      setStatus(PlaylistStatus.LOADING);
      String fileName = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME");
      long maxAgeMillis = intent.getLongExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
      if ((fileName == null) || ("".equals(fileName)))
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(fileName, null);
        return;
      }
      Playlist loadedPlaylist = loadPlaylist(fileName, maxAgeMillis);
      // Cancellation from the service flag, the loader or the expander wins over the load result,
      // even when a playlist was already read and handed to AudioService.
      if ((!this.cancelled) && ((this.loader == null) || (!this.loader.isCancelled())) && ((this.expander == null) || (!this.expander.isCancelled())))
      {
        if (loadedPlaylist != null)
        {
          Intent loadedIntent = new Intent();
          loadedIntent.setAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615381207_a1282b9ebf.PlaylistManager.broadcast.PLAYLIST_LOADED");
          loadedIntent.addCategory("android.intent.category.DEFAULT");
          // currentPlaylist is replaced only when the load succeeded and was not cancelled.
          currentPlaylist = loadedPlaylist;
          loadedIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME", fileName);
          loadedIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.PLAYLIST_ID", loadedPlaylist.id);
          this.broadcastManager.sendBroadcast(loadedIntent);
          return;
        }
        // A null result that was not cancelled is reported as PLAYLIST_NOT_LOADED, carrying the
        // status left by loadPlaylist, for example STALE or NOT_FOUND.
        Intent notLoadedIntent = new Intent();
        notLoadedIntent.setAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615381207_a1282b9ebf.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        notLoadedIntent.addCategory("android.intent.category.DEFAULT");
        notLoadedIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.STATUS", this.status.name());
        notLoadedIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME", fileName);
        this.broadcastManager.sendBroadcast(notLoadedIntent);
        return;
      }
      setStatus(PlaylistStatus.CANCELLED_LOADING);
      broadcastError(fileName, null);
      return;
    }
    if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615381207_a1282b9ebf.PlaylistManager.action.EXPAND".equals(action))
    {
      setStatus(PlaylistStatus.EXPANDING);
      // Expansion always starts from the static current playlist. Without one there is nothing to
      // expand, so ERROR_EXPANDING is broadcast.
      Playlist sourcePlaylist = currentPlaylist;
      if (sourcePlaylist == null)
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      String playlistId = sourcePlaylist.id;
      // Each of the four ids must name a string-array resource. A missing extra defaults to 0.
      int filesResId = intent.getIntExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILES_RES_ID", 0);
      int titlesResId = intent.getIntExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TITLES_RES_ID", 0);
      int descriptionsResId = intent.getIntExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
      int trackTypesResId = intent.getIntExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
      String fileName = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME");
      boolean saveAfterExpanding = false;
      // Saving after expansion needs the flag and a file name other than the empty string. A null
      // name passes this test and is then rejected by savePlaylist as ERROR_SAVING.
      if ((!"".equals(fileName)) && (intent.getBooleanExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))) {
        saveAfterExpanding = true;
      }
      Playlist expandedPlaylist = null;
      // A CANCEL that has already arrived stops the expansion before any resources are read.
      if (this.cancelled)
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, sourcePlaylist.id);
        return;
      }
      else if (sourcePlaylist != null)
      {
        Resources resources = getResources();
        if (resources != null)
        {
          this.expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
          if (this.expander != null)
          {
            String[] files = resources.getStringArray(filesResId);
            String[] titles = resources.getStringArray(titlesResId);
            String[] descriptions = resources.getStringArray(descriptionsResId);
            String[] trackTypes = resources.getStringArray(trackTypesResId);
            // The source playlist's metadata is copied onto the expander before the tracks are set
            // and the expansion runs.
            Playlist.PlaylistExpander currentExpander = this.expander;
            currentExpander.location = sourcePlaylist.location;
            currentExpander.description = sourcePlaylist.description;
            currentExpander.author = sourcePlaylist.author;
            currentExpander.artwork = sourcePlaylist.artwork;
            currentExpander.shuffleMode = sourcePlaylist.shuffleMode;
            expandedPlaylist = currentExpander.setTracks(files, titles, descriptions, trackTypes).expand();
          }
        }
      }
      // A cancel that arrives during expand is checked before the result is used, so a cancelled
      // expansion never replaces currentPlaylist.
      if ((this.expander != null) && (this.expander.isCancelled()))
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, playlistId);
        return;
      }
      if (expandedPlaylist != null)
      {
        setStatus(PlaylistStatus.EXPANDED);
        // This receives the expanded playlist; currentPlaylist is replaced only after this call.
        AudioService.onPlaylistExpanded(expandedPlaylist);
        Intent expandedIntent = new Intent();
        expandedIntent.setAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615381207_a1282b9ebf.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        expandedIntent.addCategory("android.intent.category.DEFAULT");
        // PLAYLIST_EXPANDED is sent before any save, so receivers learn the new id even if the
        // save then fails.
        currentPlaylist = expandedPlaylist;
        expandedIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
        this.broadcastManager.sendBroadcast(expandedIntent);
        if (saveAfterExpanding) {
          savePlaylist(expandedPlaylist, fileName);
        }
      }
      else
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, playlistId);
      }
      return;
    }
    if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615381207_a1282b9ebf.PlaylistManager.action.SAVE".equals(action))
    {
      // If currentPlaylist is null, savePlaylist reports ERROR_SAVING with the given file name.
      setStatus(PlaylistStatus.SAVING);
      savePlaylist(currentPlaylist, intent.getStringExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME"));
    }
    // CANCEL is handled in onStartCommand
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // onStartCommand runs on the main thread before the intent is queued, so CANCEL takes effect
    // while the worker is still handling an earlier intent. The CANCEL intent is still passed to
    // super, and onHandleIntent matches no action for it.
    if ((intent != null) && ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615381207_a1282b9ebf.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      this.cancelled = true;
      if (this.loader != null) {
        this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      if (this.expander != null) {
        this.expander.cancel();
      }
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }
}
