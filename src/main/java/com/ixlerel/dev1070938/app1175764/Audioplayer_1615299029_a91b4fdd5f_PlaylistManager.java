/*
 * Background worker that loads, expands and saves the shared playlist one request at a time,
 * reporting each outcome by a local broadcast and by a status stored in shared preferences.
 * onHandleIntent dispatches on the action: LOAD reads a file through loadPlaylist, EXPAND builds a
 * new playlist from the current one plus four string-array resources, and SAVE writes the current
 * playlist through savePlaylist. A successful load or expand replaces the static current playlist
 * before its broadcast is sent, so receivers can fetch it with getCurrentPlaylist. Every status
 * change goes through setStatus, which the static status queries read back from preferences.
 * Cancellation arrives through onStartCommand, which flags the service and any running loader or
 * expander.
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

public class Audioplayer_1615299029_a91b4fdd5f_PlaylistManager extends IntentService
{
  /**
   * Static, so it outlives each service instance and is shared with callers of getCurrentPlaylist
   * and setCurrentPlaylist.
   */
  private static Playlist currentPlaylist;
  /**
   * Set only by a CANCEL start request and never cleared within an instance, so later LOAD or
   * EXPAND requests handled by the same instance end as cancelled.
   */
  private volatile boolean cancelled;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * The loader and expander are volatile because onStartCommand and onDestroy run on the main
   * thread while onHandleIntent runs on the worker thread and replaces them.
   */
  private volatile Playlist.PlaylistLoader playlistLoader;
  private volatile Playlist.PlaylistExpander playlistExpander;
  private LocalBroadcastManager broadcastManager;

  /**
   * A max age of 0 switches off the staleness check in loadPlaylist, so the file is read however
   * old its timestamp is.
   */
  static Intent createLoadIntent(Context context, String filename)
  {
    Intent intent = new Intent("com.ixlerel.dev1070938.app1175764.Audioplayer_1615299029_a91b4fdd5f.PlaylistManager.action.LOAD", null, context, Audioplayer_1615299029_a91b4fdd5f_PlaylistManager.class);
    intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME", filename);
    intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }

  public Audioplayer_1615299029_a91b4fdd5f_PlaylistManager()
  {
    super("Audioplayer_1615299029_a91b4fdd5f_PlaylistManager");
  }

  public static String getActionPrefix()
  {
    return "com.ixlerel.dev1070938.app1175764.Audioplayer_1615299029_a91b4fdd5f.PlaylistManager.";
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
   * Returns null when the file is stale, not found or unreadable, with the matching status set. If
   * the loader reports an error, it returns null with ERROR_LOADING; if it is cancelled, it returns
   * null but leaves the status as the caller set it.
   */
  private Playlist loadPlaylist(String filename, long maxAge)
  {
    Playlist playlist = null;
    this.playlistLoader = new Playlist.PlaylistLoader();
    if (this.playlistLoader == null)
      return playlist;
    try
    {
      long now = System.currentTimeMillis();
      this.playlistLoader.open(this, filename);
      if ((!this.playlistLoader.isCancelled()) && (!this.playlistLoader.isFailed()))
      {
        // With maxAge 86400000 and a file stamped 90000000 ms before now, age is 90000000, which
        // exceeds maxAge and gives STALE.
        long age = now - this.playlistLoader.timestamp;
        // a positive max age rejects files that are too old or dated in the future
        if ((maxAge > 0L) && ((age < 0L) || (age > maxAge)))
        {
          setStatus(PlaylistStatus.STALE);
          return playlist;
        }
        // The playlist is passed to AudioService only after FRESH is recorded.
        playlist = this.playlistLoader.read(this);
        setStatus(PlaylistStatus.FRESH);
        AudioService.onPlaylistLoaded(playlist);
      }
      else if (this.playlistLoader.isFailed())
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
      return playlist;
    }
    catch (FileNotFoundException e)
    {
      setStatus(PlaylistStatus.NOT_FOUND);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_LOADING);
    }
    return playlist;
  }

  /**
   * A null playlist, a null or empty filename, or an IOException during save all end in
   * ERROR_SAVING with an error broadcast carrying the filename.
   */
  private void savePlaylist(Playlist playlist, String filename)
  {
    if ((playlist != null) && (filename != null) && (!"".equals(filename)))
    {
      setStatus(PlaylistStatus.SAVING);
      this.playlistLoader = new Playlist.PlaylistLoader(playlist);
      if (this.playlistLoader == null)
        return;
      try
      {
        this.playlistLoader.save(this, filename);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(filename);
        return;
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }

  /**
   * The status is kept in memory for the broadcasts and written to preferences so the static
   * queries can read it from another component.
   */
  private void setStatus(PlaylistStatus newStatus)
  {
    this.status = newStatus;
    saveStatus("STATUS", newStatus);
  }

  /**
   * Returns UNKNOWN when nothing is stored; a stored string that is not an enum constant name
   * makes valueOf throw IllegalArgumentException.
   */
  static PlaylistStatus readStatus(ContextWrapper context)
  {
    PlaylistStatus storedStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = context.getSharedPreferences("com.ixlerel.dev1070938.app1175764.Audioplayer_1615299029_a91b4fdd5f.PlaylistManager", Context.MODE_PRIVATE);
    if ((prefs != null) && (prefs.contains("STATUS")))
      storedStatus = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    return storedStatus;
  }

  private void broadcastPlaylistSaved(String filename)
  {
    Intent savedIntent = new Intent();
    savedIntent.setAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615299029_a91b4fdd5f.PlaylistManager.broadcast.PLAYLIST_SAVED");
    savedIntent.addCategory("android.intent.category.DEFAULT");
    savedIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME", filename);
    this.broadcastManager.sendBroadcast(savedIntent);
  }

  /**
   * commit writes synchronously on the worker thread, so the new status is on disk before any
   * broadcast that follows.
   */
  private void saveStatus(String key, PlaylistStatus newStatus)
  {
    SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev1070938.app1175764.Audioplayer_1615299029_a91b4fdd5f.PlaylistManager", Context.MODE_PRIVATE);
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString(key, newStatus.name());
        editor.commit();
      }
    }
  }

  /**
   * The broadcast carries the current status name, with the filename and playlist id added only
   * when they are non-null.
   */
  private void broadcastError(String filename, String playlistId)
  {
    Intent errorIntent = new Intent();
    errorIntent.setAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615299029_a91b4fdd5f.PlaylistManager.broadcast.ERROR");
    errorIntent.addCategory("android.intent.category.DEFAULT");
    errorIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.STATUS", this.status.name());
    if (filename != null)
      errorIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME", filename);
    if (playlistId != null)
      errorIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    this.broadcastManager.sendBroadcast(errorIntent);
  }

  /**
   * This query and the two below compare only the persisted status, not the in-memory field.
   */
  static boolean isExpanding(ContextWrapper context)
  {
    return readStatus(context) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(ContextWrapper context)
  {
    PlaylistStatus storedStatus = readStatus(context);
    return (storedStatus == PlaylistStatus.LOADING) || (storedStatus == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper context)
  {
    PlaylistStatus storedStatus = readStatus(context);
    return (storedStatus == PlaylistStatus.SAVING) || (storedStatus == PlaylistStatus.EXPANDING);
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    // Broadcasts in onHandleIntent use this manager, so it must be set here before any intent is
    // handled.
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy()
  {
    // A loader in the SAVING state is left alone, so a save in progress when the service is
    // destroyed is not marked cancelled.
    if ((this.status != PlaylistStatus.SAVING) && (this.playlistLoader != null) && ((this.playlistLoader.isPending()) || (this.playlistLoader.isRunning())))
      this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    if ((this.playlistExpander != null) && ((this.playlistExpander.isPending()) || (this.playlistExpander.isRunning())))
      this.playlistExpander.cancel();
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent == null)
      return;
    String action = intent.getAction();
    if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615299029_a91b4fdd5f.PlaylistManager.action.LOAD".equals(action))
    {
      setStatus(PlaylistStatus.LOADING);
      String filename = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME");
      // Without the extra, the default max age is 86400000 ms (24 hours); createLoadIntent always
      // passes 0.
      long maxAge = intent.getLongExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
      if ((filename == null) || ("".equals(filename)))
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(filename, null);
        return;
      }
      Playlist loadedPlaylist = loadPlaylist(filename, maxAge);
      // A cancel request, or a cancelled loader or expander, overrides whatever loadPlaylist
      // returned and reports CANCELLED_LOADING instead.
      if ((!this.cancelled) && ((this.playlistLoader == null) || (!this.playlistLoader.isCancelled())) && ((this.playlistExpander == null) || (!this.playlistExpander.isCancelled())))
      {
        // The broadcast carries the status loadPlaylist set, such as STALE, NOT_FOUND or
        // ERROR_LOADING, so receivers can tell why nothing was loaded.
        if (loadedPlaylist == null)
        {
          Intent notLoadedIntent = new Intent();
          notLoadedIntent.setAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615299029_a91b4fdd5f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
          notLoadedIntent.addCategory("android.intent.category.DEFAULT");
          notLoadedIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.STATUS", this.status.name());
          notLoadedIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME", filename);
          this.broadcastManager.sendBroadcast(notLoadedIntent);
          return;
        }
        Intent loadedIntent = new Intent();
        loadedIntent.setAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615299029_a91b4fdd5f.PlaylistManager.broadcast.PLAYLIST_LOADED");
        loadedIntent.addCategory("android.intent.category.DEFAULT");
        // The shared playlist is replaced before the broadcast so receivers that call
        // getCurrentPlaylist see the new one.
        currentPlaylist = loadedPlaylist;
        loadedIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME", filename);
        loadedIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.PLAYLIST_ID", loadedPlaylist.id);
        this.broadcastManager.sendBroadcast(loadedIntent);
        return;
      }
      setStatus(PlaylistStatus.CANCELLED_LOADING);
      broadcastError(filename, null);
      return;
    }
    if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615299029_a91b4fdd5f.PlaylistManager.action.EXPAND".equals(action))
    {
      setStatus(PlaylistStatus.EXPANDING);
      // Expansion needs a playlist already loaded or set; without one it fails at once with
      // ERROR_EXPANDING.
      Playlist sourcePlaylist = getCurrentPlaylist();
      if (sourcePlaylist == null)
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      String playlistId = sourcePlaylist.id;
      // Each resource id defaults to 0 when its extra is absent.
      int filesResId = intent.getIntExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILES_RES_ID", 0);
      int titlesResId = intent.getIntExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TITLES_RES_ID", 0);
      int descriptionsResId = intent.getIntExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
      int trackTypesResId = intent.getIntExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
      String filename = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME");
      // A null filename passes this check; savePlaylist then rejects it and reports ERROR_SAVING.
      boolean saveAfterExpanding = (!"".equals(filename)) && (intent.getBooleanExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
      Playlist expandedPlaylist = null;
      if (this.cancelled)
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, sourcePlaylist.id);
        return;
      }
      else
      {
        Resources resources = getResources();
        if (resources != null)
        {
          this.playlistExpander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
          if (this.playlistExpander != null)
          {
            String[] files = resources.getStringArray(filesResId);
            String[] titles = resources.getStringArray(titlesResId);
            String[] descriptions = resources.getStringArray(descriptionsResId);
            String[] trackTypes = resources.getStringArray(trackTypesResId);
            // Artist, artwork, album and genre are carried over from the source playlist to the
            // expanded one, and so is the shuffle mode.
            this.playlistExpander.author = sourcePlaylist.author;
            this.playlistExpander.artwork = sourcePlaylist.artwork;
            this.playlistExpander.title = sourcePlaylist.title;
            this.playlistExpander.category = sourcePlaylist.category;
            this.playlistExpander.shuffleMode = sourcePlaylist.shuffleMode;
            expandedPlaylist = this.playlistExpander.setTracks(files, titles, descriptions, trackTypes).expand();
          }
        }
      }
      // This check follows expand() so that a cancel arriving mid-expansion wins over any result
      // it produced.
      if ((this.playlistExpander != null) && (this.playlistExpander.isCancelled()))
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, playlistId);
        return;
      }
      if (expandedPlaylist != null)
      {
        // The expanded playlist replaces the shared one before the broadcast, and the optional
        // save runs only after receivers have been told.
        setStatus(PlaylistStatus.EXPANDED);
        // AudioService receives the expanded playlist.
        AudioService.onPlaylistExpanded(expandedPlaylist);
        Intent expandedIntent = new Intent();
        expandedIntent.setAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615299029_a91b4fdd5f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        expandedIntent.addCategory("android.intent.category.DEFAULT");
        currentPlaylist = expandedPlaylist;
        expandedIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
        this.broadcastManager.sendBroadcast(expandedIntent);
        if (saveAfterExpanding)
          savePlaylist(expandedPlaylist, filename);
      }
      else
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, playlistId);
      }
      return;
    }
    // SAVE sets SAVING here, and savePlaylist sets it again once its arguments pass the checks; a
    // CANCEL action reaching this method does nothing, as it is handled in onStartCommand.
    if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615299029_a91b4fdd5f.PlaylistManager.action.SAVE".equals(action))
    {
      setStatus(PlaylistStatus.SAVING);
      savePlaylist(getCurrentPlaylist(), intent.getStringExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME"));
      return;
    }
    "com.ixlerel.dev1070938.app1175764.Audioplayer_1615299029_a91b4fdd5f.PlaylistManager.action.CANCEL".equals(action);
  }

  /**
   * Runs on the main thread before the intent is queued, so a cancel takes effect while the worker
   * is still busy with an earlier request.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if (intent != null)
    {
      String action = intent.getAction();
      if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615299029_a91b4fdd5f.PlaylistManager.action.CANCEL".equals(action))
      {
        this.cancelled = true;
        if (this.playlistLoader != null)
          this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if (this.playlistExpander != null)
          this.playlistExpander.cancel();
        // The cancel intent is still passed to super and queued, where onHandleIntent ignores it.
        stopSelf();
      }
    }
    return super.onStartCommand(intent, flags, startId);
  }
}
