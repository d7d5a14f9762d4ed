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
 * IntentService that works through LOAD, EXPAND and SAVE intents one at a time on a worker thread.
 * CANCEL is acted on in onStartCommand so that it reaches work already running.
 */
public class Audioplayer_1615299029_a91b4fdd5f_PlaylistManager extends IntentService
{
  /**
   * Static so the playlist is shared across service instances. It is replaced only after a
   * successful load or expand.
   */
  private static Playlist currentPlaylist;
  /**
   * These fields are volatile because onStartCommand and onDestroy write them on the main thread
   * while onHandleIntent reads them on the worker thread. Once cancelled is set it stays set, so
   * later LOAD and EXPAND intents in this instance end as cancelled.
   */
  private volatile boolean cancelled;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  private volatile Playlist.PlaylistLoader playlistLoader;
  private volatile Playlist.PlaylistExpander playlistExpander;
  private LocalBroadcastManager broadcastManager;

  /**
   * A max age of 0 turns off the staleness check in loadPlaylist. Without the extra, the default
   * is 24 hours.
   */
  static Intent createLoadIntent(Context paramContext, String paramString)
  {
    Intent localIntent = new Intent("com.ixlerel.dev1070938.app1175764.Audioplayer_1615299029_a91b4fdd5f.PlaylistManager.action.LOAD", null, paramContext, Audioplayer_1615299029_a91b4fdd5f_PlaylistManager.class);
    localIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME", paramString);
    localIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return localIntent;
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

  static void setCurrentPlaylist(Playlist paramPlaylist)
  {
    currentPlaylist = paramPlaylist;
  }

  /**
   * Returns null when the file is stale, not found or unreadable, with the matching status set. If
   * the loader reports an error, it returns null with ERROR_LOADING; if it is cancelled, it returns
   * null but leaves the status as the caller set it.
   */
  private Playlist loadPlaylist(String paramString, long paramLong)
  {
    Playlist localPlaylist = null;
    this.playlistLoader = new Playlist.PlaylistLoader();
    if (this.playlistLoader == null)
      return localPlaylist;
    try
    {
      long l1 = System.currentTimeMillis();
      this.playlistLoader.open(this, paramString);
      if ((!this.playlistLoader.isCancelled()) && (!this.playlistLoader.isFailed()))
      {
        // For example, now = 1,000,000 and lastModified = 400,000 give an age of 600,000. With a
        // max age of 500,000 the playlist is STALE.
        long l2 = l1 - this.playlistLoader.timestamp;
        // a positive max age rejects files that are too old or dated in the future
        if ((paramLong > 0L) && ((l2 < 0L) || (l2 > paramLong)))
        {
          setStatus(PlaylistStatus.STALE);
          return localPlaylist;
        }
        localPlaylist = this.playlistLoader.read(this);
        setStatus(PlaylistStatus.FRESH);
        // AudioService is notified here, before onHandleIntent checks for cancellation or
        // broadcasts.
        AudioService.onPlaylistLoaded(localPlaylist);
      }
      else if (this.playlistLoader.isFailed())
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
      return localPlaylist;
    }
    catch (FileNotFoundException localFileNotFoundException)
    {
      setStatus(PlaylistStatus.NOT_FOUND);
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
      setStatus(PlaylistStatus.ERROR_LOADING);
    }
    return localPlaylist;
  }

  /**
   * A null playlist, a null or empty filename, or an IOException all end in ERROR_SAVING plus an
   * error broadcast.
   */
  private void savePlaylist(Playlist paramPlaylist, String paramString)
  {
    if ((paramPlaylist != null) && (paramString != null) && (!"".equals(paramString)))
    {
      setStatus(PlaylistStatus.SAVING);
      this.playlistLoader = new Playlist.PlaylistLoader(paramPlaylist);
      if (this.playlistLoader == null)
        return;
      try
      {
        this.playlistLoader.save(this, paramString);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(paramString);
        return;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(paramString, null);
  }

  /**
   * The status is kept in a field for broadcasts and persisted so the static helpers can read it
   * from other components.
   */
  private void setStatus(PlaylistStatus paramPlaylistStatus)
  {
    this.status = paramPlaylistStatus;
    saveStatus("STATUS", paramPlaylistStatus);
  }

  /**
   * Returns UNKNOWN if no status was ever written. The stored string must be a PlaylistStatus
   * name, as saveStatus writes it, or valueOf throws.
   */
  static PlaylistStatus readStatus(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences localSharedPreferences = paramContextWrapper.getSharedPreferences("com.ixlerel.dev1070938.app1175764.Audioplayer_1615299029_a91b4fdd5f.PlaylistManager", 0);
    if ((localSharedPreferences != null) && (localSharedPreferences.contains("STATUS")))
      localPlaylistStatus = PlaylistStatus.valueOf(localSharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    return localPlaylistStatus;
  }

  private void broadcastPlaylistSaved(String paramString)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615299029_a91b4fdd5f.PlaylistManager.broadcast.PLAYLIST_SAVED");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME", paramString);
    this.broadcastManager.sendBroadcast(localIntent);
  }

  private void saveStatus(String paramString, PlaylistStatus paramPlaylistStatus)
  {
    SharedPreferences localSharedPreferences = getSharedPreferences("com.ixlerel.dev1070938.app1175764.Audioplayer_1615299029_a91b4fdd5f.PlaylistManager", 0);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putString(paramString, paramPlaylistStatus.name());
        // commit writes synchronously, so readStatus sees the new value as soon as setStatus
        // returns.
        localEditor.commit();
      }
    }
  }

  /**
   * The current status is always sent. The filename and playlist id are added only when they are
   * non-null.
   */
  private void broadcastError(String paramString1, String paramString2)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615299029_a91b4fdd5f.PlaylistManager.broadcast.ERROR");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.STATUS", this.status.name());
    if (paramString1 != null)
      localIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME", paramString1);
    if (paramString2 != null)
      localIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.PLAYLIST_ID", paramString2);
    this.broadcastManager.sendBroadcast(localIntent);
  }

  static boolean isExpanding(ContextWrapper paramContextWrapper)
  {
    return readStatus(paramContextWrapper) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = readStatus(paramContextWrapper);
    return (localPlaylistStatus == PlaylistStatus.LOADING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = readStatus(paramContextWrapper);
    return (localPlaylistStatus == PlaylistStatus.SAVING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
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
    // A loader busy with a save is not marked cancelled, so a save in progress is left to finish.
    if ((this.status != PlaylistStatus.SAVING) && (this.playlistLoader != null) && ((this.playlistLoader.isPending()) || (this.playlistLoader.isRunning())))
      this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    if ((this.playlistExpander != null) && ((this.playlistExpander.isPending()) || (this.playlistExpander.isRunning())))
      this.playlistExpander.cancel();
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent paramIntent)
  {
    if (paramIntent == null)
      return;
    String str1 = paramIntent.getAction();
    if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615299029_a91b4fdd5f.PlaylistManager.action.LOAD".equals(str1))
    {
      // LOADING is set before the filename is checked, so a missing filename moves the status from
      // LOADING to ERROR_LOADING.
      setStatus(PlaylistStatus.LOADING);
      String str3 = paramIntent.getStringExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME");
      // The default 86,400,000 ms is 24 × 60 × 60 × 1000, that is 24 hours.
      long l = paramIntent.getLongExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
      if ((str3 == null) || ("".equals(str3)))
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(str3, null);
        return;
      }
      Playlist localPlaylist3 = loadPlaylist(str3, l);
      // Cancellation is checked only after loading returns. Any cancel flag wins over a loaded
      // playlist: currentPlaylist is left unchanged and CANCELLED_LOADING is reported.
      if ((!this.cancelled) && ((this.playlistLoader == null) || (!this.playlistLoader.isCancelled())) && ((this.playlistExpander == null) || (!this.playlistExpander.isCancelled())))
      {
        // The status sent tells receivers why loading failed, such as STALE, NOT_FOUND or
        // ERROR_LOADING.
        if (localPlaylist3 == null)
        {
          Intent localIntent2 = new Intent();
          localIntent2.setAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615299029_a91b4fdd5f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
          localIntent2.addCategory("android.intent.category.DEFAULT");
          localIntent2.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.STATUS", this.status.name());
          localIntent2.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME", str3);
          this.broadcastManager.sendBroadcast(localIntent2);
          return;
        }
        Intent localIntent1 = new Intent();
        localIntent1.setAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615299029_a91b4fdd5f.PlaylistManager.broadcast.PLAYLIST_LOADED");
        localIntent1.addCategory("android.intent.category.DEFAULT");
        // Assigned before the broadcast so receivers calling getCurrentPlaylist see the new
        // playlist.
        currentPlaylist = localPlaylist3;
        localIntent1.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME", str3);
        localIntent1.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.PLAYLIST_ID", localPlaylist3.id);
        this.broadcastManager.sendBroadcast(localIntent1);
        return;
      }
      setStatus(PlaylistStatus.CANCELLED_LOADING);
      broadcastError(str3, null);
      return;
    }
    if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615299029_a91b4fdd5f.PlaylistManager.action.EXPAND".equals(str1))
    {
      setStatus(PlaylistStatus.EXPANDING);
      Playlist localPlaylist1 = getCurrentPlaylist();
      if (localPlaylist1 == null)
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      String str2 = localPlaylist1.id;
      // Callers must supply all four resource ids. The default 0 is not a valid resource id, so
      // getStringArray would throw.
      int i = paramIntent.getIntExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILES_RES_ID", 0);
      int j = paramIntent.getIntExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TITLES_RES_ID", 0);
      int k = paramIntent.getIntExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
      int m = paramIntent.getIntExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
      String str3 = paramIntent.getStringExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME");
      // A non-empty filename plus the flag enables saving. A null filename passes this test, and
      // savePlaylist then reports ERROR_SAVING.
      boolean bool = (!"".equals(str3)) && (paramIntent.getBooleanExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
      Playlist localPlaylist2 = null;
      if (this.cancelled)
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, localPlaylist1.id);
        return;
      }
      else
      {
        Resources localResources = getResources();
        if (localResources != null)
        {
          this.playlistExpander = new Playlist.PlaylistExpander(localPlaylist1.id, localPlaylist1.title);
          if (this.playlistExpander != null)
          {
            String[] arrayOfString1 = localResources.getStringArray(i);
            String[] arrayOfString2 = localResources.getStringArray(j);
            String[] arrayOfString3 = localResources.getStringArray(k);
            String[] arrayOfString4 = localResources.getStringArray(m);
            // Artist, artwork, album and genre are carried over from the source playlist to the
            // expanded one.
            this.playlistExpander.author = localPlaylist1.author;
            this.playlistExpander.artwork = localPlaylist1.artwork;
            this.playlistExpander.title = localPlaylist1.title;
            this.playlistExpander.category = localPlaylist1.category;
            localPlaylist2 = this.playlistExpander.setTracks(arrayOfString1, arrayOfString2, arrayOfString3, arrayOfString4).expand();
          }
        }
      }
      // A cancel that arrives during expand() takes precedence over any result it built.
      if ((this.playlistExpander != null) && (this.playlistExpander.isCancelled()))
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, str2);
        return;
      }
      if (localPlaylist2 != null)
      {
        setStatus(PlaylistStatus.EXPANDED);
        // AudioService receives the expanded playlist.
        AudioService.onPlaylistExpanded(localPlaylist2);
        Intent localIntent3 = new Intent();
        localIntent3.setAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615299029_a91b4fdd5f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        localIntent3.addCategory("android.intent.category.DEFAULT");
        // Replaced before the broadcast so receivers read the expanded playlist.
        currentPlaylist = localPlaylist2;
        localIntent3.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.PLAYLIST_ID", localPlaylist2.id);
        this.broadcastManager.sendBroadcast(localIntent3);
        // Saving happens after the EXPANDED broadcast, so listeners see that first and then SAVED
        // or an error.
        if (bool)
          savePlaylist(localPlaylist2, str3);
      }
      else
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, str2);
      }
      return;
    }
    if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615299029_a91b4fdd5f.PlaylistManager.action.SAVE".equals(str1))
    {
      setStatus(PlaylistStatus.SAVING);
      // A null current playlist or a missing filename is reported by savePlaylist as ERROR_SAVING.
      savePlaylist(getCurrentPlaylist(), paramIntent.getStringExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME"));
      return;
    }
    "com.ixlerel.dev1070938.app1175764.Audioplayer_1615299029_a91b4fdd5f.PlaylistManager.action.CANCEL".equals(str1);
  }

  @Override
  public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2)
  {
    if (paramIntent != null)
    {
      String str = paramIntent.getAction();
      // Handled here on the main thread because onHandleIntent runs intents one after another.
      // Queued behind running work, the cancel would come too late.
      if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615299029_a91b4fdd5f.PlaylistManager.action.CANCEL".equals(str))
      {
        this.cancelled = true;
        if (this.playlistLoader != null)
          this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if (this.playlistExpander != null)
          this.playlistExpander.cancel();
        stopSelf();
      }
    }
    // The intent still goes to super, so even CANCEL is queued for onHandleIntent.
    return super.onStartCommand(paramIntent, paramInt1, paramInt2);
  }
}
