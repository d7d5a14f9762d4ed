/*
 * Runs an audio player screen: a track list in a RecyclerView, a control bar with play, pause,
 * previous, next, shuffle and repeat, a seek bar, and long-press track menus. The activity binds
 * to AudioService for playback and to AudioCacheService for downloaded copies, and registers local
 * broadcast receivers for playback, ringtone and playlist-manager events between onStart and
 * onStop. The playlist is either built at once from resource arrays or loaded and expanded by the
 * PlaylistManager service. That service hands it back through a static slot and a broadcast, and
 * the activity then swaps it in and syncs it with the audio service. Shuffle and repeat modes
 * persist in shared preferences. Track info runs in two steps: a progress dialog starts a
 * background fetch, whose callback fills the track fields and opens the info dialog.
 */
package com.ixlerel.dev1070938.app1175764;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * The fields playlist, audioService and audioCacheService are shared by the UI callbacks, the
 * service connections, the broadcast receivers and CacheSyncTask. Each of them checks for null,
 * because the services connect only some time after onStart.
 */
public class Audioplayer_1615301744_95d69f7451
  extends AndromoActivity
  implements View.OnClickListener, TrackListAdapter.ItemClickListener, TrackListAdapter.ContextMenuListener
{
  /**
   * Also used as the analytics label in every logEvent call and as the prefix of the cache data
   * file name loaded when the cache service connects.
   */
  private static final String TAG = "Audioplayer_1615301744_95d69f7451";
  /**
   * In milliseconds. progressUpdater re-posts itself at this interval, so the seek bar and current
   * time move once a second while audio plays.
   */
  private static final long SEEK_BAR_UPDATE_INTERVAL = 1000L;
  /**
   * 86,400,000 ms is 24 hours. This is the max age sent with a playlist LOAD request. onCreate
   * sends 0 instead when a track info dialog is being restored, and onRestart sends it when the
   * manager reports a saved playlist.
   */
  private static final long PLAYLIST_MAX_AGE_MILLISECS = 86400000L;
  /**
   * File for the shuffle and repeat modes, read through getPrefs. The list position and player
   * state go to getPreferences instead, which is a different, activity-specific file.
   */
  private static final String PREFS_NAME = "com.ixlerel.dev1070938.app1175764.AudioActivity";
  /**
   * saveListState writes these three keys to the activity preferences. restoreListScroll reads
   * back only the list index.
   */
  private static final String SAVED_LIST_INDEX = "listIndex";
  private static final String SAVED_PLAYER_STATE = "playerState";
  private static final String SAVED_CURRENT_TRACK = "currentTrack";
  /**
   * Shuffle and repeat modes are stored as enum names and turned back into enums with valueOf in
   * loadSavedShuffleMode and loadSavedRepeatMode.
   */
  private static final String SAVED_PLAYLIST_MODE = "PLAYLIST_MODE";
  private static final String SAVED_REPEAT_MODE = "REPEAT_MODE";
  /**
   * Bundle keys written in onSaveInstanceState and read back in onCreate. Together they keep the
   * track info dialog, its fetch, the status line and the refresh action across recreation.
   */
  private static final String STATE_GETTING_TRACK_INFO = "GettingTrackInfo";
  private static final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
  private static final String STATE_LAST_BAD_HTML = "LastBad7Html";
  private static final String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
  private static final String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
  private static final String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
  private static final String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
  private static final String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
  private static final String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
  private static final String STATE_TRACK_INFO_SCROLL = "TrackInfoScrollY";
  private static final String STATE_STATUS_TEXT = "StatusText";
  private static final String STATE_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
  private static final String STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
  private static final String STATE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
  /**
   * Ids for the managed dialogs opened with showDialog. onCreateDialog builds each dialog once,
   * and onPrepareDialog refreshes it on every showing.
   */
  private static final int TRACK_INFO_DIALOG = 2;
  private static final int GETTING_TRACK_INFO_DIALOG = 3;
  /**
   * Request code for the system write-settings screen. onActivityResult matches it to resume a
   * pending ringtone, notification or alarm request.
   */
  private static final int REQUEST_WRITE_SETTINGS = 50;
  /**
   * Context menu group ids. The group picks the action and the item id carries the track index.
   * The literal request codes 1, 2 and 3 used for the sound permissions match the ringtone,
   * notification and alarm groups.
   */
  private static final int RINGTONE_MENU_POSITION = 1;
  private static final int NOTIFICATION_SOUND_MENU_POSITION = 2;
  private static final int ALARM_SOUND_MENU_POSITION = 3;
  private static final int SHARE_MENU_POSITION = 4;
  private static final int TRACK_INFO_MENU_POSITION = 6;
  /**
   * Groups for the caching and transport actions that onContextItemSelected dispatches alongside
   * the info, sound and share groups.
   */
  private static final int CACHE_AND_PLAY_TRACK_ITEM_MENU_POSITION = 11;
  private static final int CACHE_TRACK_ITEM_MENU_POSITION = 12;
  private static final int CANCEL_CACHE_TRACK_ITEM_MENU_POSITION = 13;
  private static final int PLAY_TRACK_MENU_POSITION = 14;
  private static final int STREAM_TRACK_MENU_POSITION = 15;
  private static final int PAUSE_TRACK_ITEM_MENU_POSITION = 16;
  private static final int STOP_TRACK_ITEM_MENU_POSITION = 17;
  private static final int RESET_TRACK_ITEM_MENU_POSITION = 18;
  private static final int DELETE_CACHED_TRACK_ITEM_MENU_POSITION = 19;

  /**
   * Storage key given to every PlaylistExpander this activity builds, both in onCreate and in
   * startPlaylistExpand.
   */
  private static final String PLAYLIST_KEY = "Audioplayer_1615301744_95d69f7451/playlist_3";
  /**
   * Metadata file that the playlist manager loads from and saves to. It is also used in the load
   * intent attached to cache-and-play requests.
   */
  private static final String PLAYLIST_METADATA_FILE = "Audioplayer_1615301744_95d69f7451_playlist.json";

  /**
   * Extras put on AudioService intents: the playlist index to play and the player type. onClick
   * and onStart always send 0 as the type.
   */
  private static final String EXTRA_TRACK_INDEX = "com.ixlerel.dev1070938.app1175764.extra.TRACK_INDEX";
  private static final String EXTRA_PLAYER_TYPE = "com.ixlerel.dev1070938.app1175764.extra.PLAYER_TYPE";
  /**
   * Extras for AudioCacheService intents sent through startService when the cache service is not
   * bound: the track URI and whether to play after download.
   */
  private static final String EXTRA_FROM_URI = "com.ixlerel.dev1070938.app1175764.extra.FROM_URI";
  private static final String EXTRA_AUTOPLAY = "com.ixlerel.dev1070938.app1175764.extra.AUTOPLAY";
  private static final String ACTION_CACHE_DOWNLOAD = "com.ixlerel.dev1070938.app1175764.AudioCache.action.DOWNLOAD";

  /**
   * Broadcasts from the audio service. AudioServiceReceiver gets them through
   * LocalBroadcastManager from onStart to onStop.
   */
  private static final String BROADCAST_STATE_CHANGED = "com.ixlerel.dev1070938.app1175764.broadcast.STATE_CHANGED";
  private static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.ixlerel.dev1070938.app1175764.broadcast.NOW_PLAYING_TEXT_CHANGED";
  private static final String BROADCAST_POSITION_CHANGED = "com.ixlerel.dev1070938.app1175764.broadcast.POSITION_CHANGED";
  private static final String BROADCAST_TRACK_CHANGED = "com.ixlerel.dev1070938.app1175764.broadcast.TRACK_CHANGED";
  private static final String BROADCAST_ERROR = "com.ixlerel.dev1070938.app1175764.broadcast.ERROR";

  /**
   * Result broadcasts from the ringtone service, which setRingtone starts.
   */
  private static final String RINGTONE_SET = "com.ixlerel.dev1070938.app1175764.SetRingtoneService.RINGTONE_SET";
  private static final String RINGTONE_ERROR = "com.ixlerel.dev1070938.app1175764.SetRingtoneService.ERROR";

  /**
   * Actions sent to the playlist manager service and the broadcasts it sends back.
   * PlaylistManagerReceiver turns those broadcasts into a playlist swap, a new expansion, or
   * stopping the refresh animation.
   */
  private static final String PLAYLIST_MANAGER_EXTRA_FILENAME = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME";
  private static final String PLAYLIST_MANAGER_ACTION_LOAD = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615301744_95d69f7451.PlaylistManager.action.LOAD";
  private static final String PLAYLIST_MANAGER_ACTION_SAVE = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615301744_95d69f7451.PlaylistManager.action.SAVE";
  private static final String PLAYLIST_MANAGER_ACTION_EXPAND = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615301744_95d69f7451.PlaylistManager.action.EXPAND";
  private static final String PLAYLIST_LOADED = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615301744_95d69f7451.PlaylistManager.broadcast.PLAYLIST_LOADED";
  private static final String PLAYLIST_NOT_LOADED = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615301744_95d69f7451.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  private static final String PLAYLIST_SAVED = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615301744_95d69f7451.PlaylistManager.broadcast.PLAYLIST_SAVED";
  private static final String PLAYLIST_EXPANDED = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615301744_95d69f7451.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  private static final String PLAYLIST_ERROR = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615301744_95d69f7451.PlaylistManager.broadcast.ERROR";

  private static boolean sEnabled = true;
  /**
   * Static, so every instance of this activity shares one helper. It is used only to decide
   * whether the parent screen is reachable.
   */
  private static AndromoActivity.ActivityHelper activityHelper = new AndromoActivity.ActivityHelper();
  /**
   * Last swatch color from onToolbarSwatchReady. It also serves as the control bar background.
   */
  private int toolbarColor;
  /**
   * Last text given to setTrackTitleText. It survives recreation through the bundle, and several
   * checks compare it with the no_track string to decide whether the title may be replaced.
   */
  private String statusText;
  /**
   * Set from the binder in onServiceConnected. It stays set after onServiceDisconnected and is
   * cleared only in onDestroy, so serviceBound, not this field, tells whether a connection is
   * live.
   */
  private AudioService audioService;
  private AudioServiceReceiver audioServiceReceiver;
  /**
   * Cache service state. The reference is cleared in onStop together with the unbind.
   */
  private boolean cacheServiceBound;
  private AudioCacheService audioCacheService;
  private SetRingtoneReceiver setRingtoneReceiver;
  private PlaylistManagerReceiver playlistManagerReceiver;

  private LocalBroadcastManager localBroadcastManager;

  /**
   * A new task is started each time the cache service connects. onStop cancels it so it stops
   * touching the activity after the unbind.
   */
  private CacheSyncTask cacheSyncTask;
  /**
   * View of the track info dialog, inflated in onCreateDialog. onPrepareDialog fills it and
   * onSaveInstanceState reads its scroll offset.
   */
  private View trackInfoView;
  /**
   * Vertical scroll offset of the info dialog's description. It is restored after recreation and
   * reset to 0 when new info is shown.
   */
  int trackInfoScrollY;
  /**
   * Texts shown by the track info dialog. A null or empty value hides that section's heading,
   * divider and text.
   */
  String trackTitle;
  String trackAlbum;
  String trackArtist;
  String trackYear;
  String trackShoutcast;
  String trackDescription;
  /**
   * Item whose info is being fetched. It is set before showDialog(GETTING_TRACK_INFO_DIALOG),
   * cleared when the result arrives or the dialog is cancelled, and saved as a Parcelable so the
   * fetch can start again after recreation.
   */
  AudioItem pendingItem;
  /**
   * The running info task. Cancelling the progress dialog or destroying the activity cancels it.
   */
  TrackInfoTask loadTask;
  /**
   * URI of the last stream whose metadata fetch failed as unreachable or not a status-page stream;
   * isNewHtml skips fetching it again. volatile makes a write from the fetch callback visible to
   * reads on other threads.
   */
  volatile String lastBadHtml;
  /**
   * True when the resource arrays describe a playlist that the PlaylistManager has to expand. In
   * that case the playlist arrives by broadcast and is saved again in onStop.
   */
  private boolean playlistExpandable;
  /**
   * When true, track 0 is played once the playlist and the service are both ready. It is cleared
   * after use.
   */
  private boolean pendingAutoPlay;
  private boolean retainingInstance;
  protected RecyclerView recyclerView;
  protected LinearLayoutManager layoutManager;
  /**
   * Refresh item of the options menu. It is null while the menu does not exist or when the refresh
   * action is removed.
   */
  private MenuItem refreshMenuItem;
  /**
   * Remembers a refresh animation requested before the menu existed. onCreateOptionsMenu starts it
   * once the item is available.
   */
  private boolean startProgressWhenReady;
  /**
   * Decides whether onCreateOptionsMenu keeps the refresh item. It is set for expandable
   * playlists.
   */
  private boolean needRefreshAction;
  /**
   * True while the info dialog should be visible. The dialog's OK and cancel handlers clear it so
   * that recreation does not reopen the dialog.
   */
  boolean showingTrackInfo;
  private Playlist playlist;
  private CacheHelper cacheCallback;
  /**
   * Control bar views, looked up lazily with findViewById and kept. onStop drops seekBar and
   * trackTitleView so they are found again on the next start.
   */
  private SeekBar seekBar;
  private TextView currentTimeView;
  private TextView totalTimeView;
  private TextView trackTitleView;
  private ImageButton playButton;
  private ImageButton pauseButton;
  /**
   * -1 means the app theme id has not been read yet. onCreate fills it in, and it is used to get
   * the app name for share text.
   */
  int defaultTheme = -1;
  /**
   * Sound request waiting for a permission: code 1 ringtone, 2 notification, 3 alarm, plus the
   * track index. -1 in both means nothing is pending.
   */
  private int pendingPermissionRequest = -1;
  private int pendingItemIndex = -1;
  /**
   * Refreshed from PodcastPreferences on each onStart.
   */
  private PlayerType playerType = PlayerType.STREAM;
  /**
   * One Toast is kept and reused, so a new shuffle or repeat message replaces the one on screen
   * instead of queueing behind it.
   */
  private Toast toast = null;
  /**
   * Tints for the control bar. applyToolbarColors, called at the end of onCreate and from
   * onToolbarSwatchReady, overwrites them. The primary color marks active controls and the accent
   * color marks inactive indicators.
   */
  private int primaryColor = 0xdfffffff;
  private int accentColor = 0xdfffffff;
  /**
   * bindPending is set as soon as bindService is called. onStart then does not bind twice, and
   * onStop unbinds even if the connection has not arrived yet.
   */
  private boolean serviceBound = false;
  private boolean bindPending = false;
  /**
   * Menu toggles. They decide which long-press items onCreateContextMenu adds, whether
   * onContextItemSelected acts on them, and whether the share action stays in the options menu.
   */
  private boolean ringtoneMenuEnabled = true;
  private boolean notificationMenuEnabled = true;
  private boolean alarmMenuEnabled = true;
  private boolean shareMenuEnabled = true;
  private boolean shareActionEnabled = true;
  /**
   * Blink phase. Each blinker tick shows or hides the current time according to this flag, then
   * flips it.
   */
  private boolean trackInfoToggle = false;
  /**
   * Created with the activity on the main thread, so posted runnables run on the UI thread even
   * when they are posted from task callbacks.
   */
  private final Handler handler = new Handler();
  private int lastRotation = -1;
  /**
   * Track index from the launching intent's AutoPlayTrack extra, or -1. It is played once the
   * service and playlist are ready, then reset.
   */
  private int autoPlayTrack = -1;
  private ServiceConnection audioServiceConnection;
  private ServiceConnection cacheServiceConnection;
  /**
   * Blinks the current time while playback is paused. showCurrentTimeBlink stops it and leaves the
   * time visible.
   */
  private BlinkTimer blinker;
  /**
   * Moves the seek bar and time label while audio plays. It re-posts itself only as long as the
   * service reports playing.
   */
  private Runnable progressUpdater;

  /**
   * Background pass that brings the cache records for each playlist item in line with the files on
   * disk and with the audio service's playback state. It returns whether any record changed, and
   * onPostExecute then redraws the list.
   */
  final class CacheSyncTask extends AsyncTask {
    /**
     * Must be set before execute. The cache service connection does this right after creating the
     * task.
     */
    Audioplayer_1615301744_95d69f7451 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
      // The playlist and cache service are read once. The loop below still reads activity.playlist
      // and activity.audioService directly.
      Playlist currentPlaylist = activity.playlist;
      boolean changed = false;
      AudioCacheService cache = activity.audioCacheService;
      if (currentPlaylist != null && cache != null) {
        // storageReady decides whether a record's downloaded flag can be checked against the file.
        // downloadAllowed decides whether queued items are downloaded now.
        boolean storageReady = NetworkPolicy.isAllowed();
        boolean downloadAllowed = NetworkPolicy.isAllowed();
        if (activity.audioService != null) {
          // Only when the service plays this playlist can one item be the current track. Otherwise
          // an empty item is used as the comparison target.
          boolean playingThisPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
          AudioItem currentItem = playingThisPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
          int count = activity.playlist.size();
          changed = false;
          // The loop checks isCancelled on each item, so cancelling in onStop ends the pass early.
          for (int index = 0; index < count && !isCancelled(); index++) {
            AudioItem audioItem = activity.playlist.getItem(index);
            if (audioItem != null) {
              String url = audioItem.uri;
              boolean isCurrent = audioItem.isSameTrack(currentItem);
              // Items the cache has no record of are skipped by the cache checks but still get the
              // playback-state update below.
              if (cache.isAvailable(url)) {
                CacheItem cacheItem = cache.getItem(url);
                // A record marked downloaded whose file is missing, or that cannot be checked, has
                // its flag cleared. For example, a deleted file turns downloaded true into false
                // and sets changed.
                if (cacheItem.downloaded) {
                  if (!(storageReady && isCachedFilePresent(cache, url))) {
                    cache.setItemDownloaded(url, false);
                    changed = true;
                  }
                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                  if (storageReady && isCachedFilePresent(cache, url)) {
                    cache.setItemDownloaded(url, true);
                  } else {
                    cache.setItemStatus(url, CacheItem.CacheState.NONE);
                  }
                  changed = true;
                }
                CacheItem.CacheState state = cacheItem.state;
                // Queued items start downloading here, but only if they can be downloaded and are
                // not live streams.
                if (downloadAllowed && state == CacheItem.CacheState.QUEUED) {
                  if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                    cache.download(audioItem.uri);
                  }
                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                    && (!playingThisPlaylist || !isCurrent)) {
                  cache.setItemStatus(url, CacheItem.CacheState.STOPPED);
                  changed = true;
                }
              }
              // The current track takes its state from the service: STREAMING or PLAYING while
              // playing, PAUSED while paused. A stopped service leaves the record as it is.
              if (playingThisPlaylist && isCurrent) {
                if (activity.audioService.isPlaying()) {
                  if (activity.audioService.isStreaming()) {
                    cache.setItemStatus(url, CacheItem.CacheState.STREAMING);
                  } else {
                    cache.setItemStatus(url, CacheItem.CacheState.PLAYING);
                  }
                  changed = true;
                } else if (activity.audioService.isPaused()) {
                  cache.setItemStatus(url, CacheItem.CacheState.PAUSED);
                  changed = true;
                }
              }
            }
          }
        } else {
          int count = activity.playlist.size();
          changed = false;
          for (int index = 0; index < count && !isCancelled(); index++) {
            AudioItem audioItem = activity.playlist.getItem(index);
            if (audioItem != null) {
              String url = audioItem.uri;
              if (cache.isAvailable(url)) {
                CacheItem cacheItem = cache.getItem(url);
                if (cacheItem.downloaded) {
                  if (storageReady && isCachedFilePresent(cache, url)) {
                    // Flag and file agree, so nothing changes for this item.
                    continue;
                  }
                  cache.setItemDownloaded(url, false);
                } else {
                  // Records that are neither flagged nor in DOWNLOADED state need no work.
                  if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                    continue;
                  }
                  if (storageReady && isCachedFilePresent(cache, url)) {
                    cache.setItemDownloaded(url, true);
                  } else {
                    cache.setItemStatus(url, CacheItem.CacheState.NONE);
                  }
                }
                changed = true;
              }
            }
          }
        }
      } else if (activity.playlist != null) {
        AudioCacheService cacheService = activity.audioCacheService;
      }

      // Autoboxed to Boolean. onPostExecute unboxes it to decide whether to notify the adapter.
      return changed;
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
      Boolean changed = (Boolean) result;
      // A cancelled task, an unchanged cache, or a missing list view skips the redraw.
      if (!isCancelled() && changed && activity.recyclerView != null) {
        RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    }
  }

  /**
   * The service connections and both runnables are created here so that they can refer to this
   * instance and its fields.
   */
  public Audioplayer_1615301744_95d69f7451() {
    audioServiceConnection = new ServiceConnection() {
      @Override
      public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder holds a reference to the service. The later checks allow for a null result.
        audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
        serviceBound = true;
        // The UI is refreshed first, so the seek bar and buttons show the service's state before
        // the playlists are reconciled.
        refreshPlayerUi();
        // A service that is paused on this playlist makes the current time blink right away.
        if (audioService != null && isPlayingCurrentPlaylist()
            && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
          startBlink();
        }
        if (playlist != null && audioService != null) {
          Playlist servicePlaylist = audioService.getPlaylist();
          // If the service already has a non-empty list that is this playlist, the activity adopts
          // the service's object, so both share one selection and order. If the service's list is
          // empty, the service takes the activity's. A different non-empty list in the service is
          // left untouched.
          if (servicePlaylist != null && servicePlaylist.size() != 0) {
            if (playlist.isSamePlaylist(servicePlaylist)) {
              playlist = servicePlaylist;
              audioService.retryCount = 0;
              audioService.setAutoPlay(false);
              TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();
              if (adapter != null) {
                adapter.setPlaylist(servicePlaylist);
              }
            }
          } else {
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
            audioService.setAutoPlay(false);
          }
          // A requested autoplay runs only after the service has the playlist. An explicit track
          // index takes precedence over the pending play of track 0.
          if (autoPlayTrack >= 0) {
            playTrackAt(autoPlayTrack);
            autoPlayTrack = -1;
            pendingAutoPlay = false;
          } else if (pendingAutoPlay) {
            playTrackAt(0);
            pendingAutoPlay = false;
          }
        }
        updateModeIndicators();
      }

      @Override
      public final void onServiceDisconnected(ComponentName name) {
        serviceBound = false;
      }
    };

    cacheServiceConnection = new ServiceConnection() {
      @Override
      public final void onServiceConnected(ComponentName name, IBinder service) {
        audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
        cacheServiceBound = true;
        // The current cache file is set before the load, so the fallback file is read only if the
        // cache has nothing loaded.
        audioCacheService.setCurrentFile("audio_cache.dat");
        audioCacheService.loadIfMissing(TAG + "_cache.dat");
        // Cache records are reconciled each time the cache service connects, in the background.
        cacheSyncTask = new CacheSyncTask();
        cacheSyncTask.activity = Audioplayer_1615301744_95d69f7451.this;
        cacheSyncTask.execute();
      }

      @Override
      public final void onServiceDisconnected(ComponentName name) {
        cacheServiceBound = false;
        cacheCallback = null;
      }
    };

    // Each tick flips the time label between visible and invisible, which makes it blink while
    // paused.
    blinker = new BlinkTimer(new Runnable() {
      @Override
      public final void run() {
        if (currentTimeView != null) {
          if (trackInfoToggle) {
            currentTimeView.setVisibility(View.VISIBLE);
          } else {
            currentTimeView.setVisibility(View.INVISIBLE);
          }
          trackInfoToggle = !trackInfoToggle;
        }
      }
    });

    // Position -1 from the service means no position. The label then shows 0:00.
    progressUpdater = new Runnable() {
      @Override
      public final void run() {
        if (audioService != null && seekBar != null) {
          int progress = audioService.getCurrentPosition();
          if (progress != -1) {
            seekBar.setProgress(progress);
            setCurrentTimeText(TimeFormatter.format(progress));
          } else {
            seekBar.setProgress(progress);
            setCurrentTimeText("0:00");
          }
          // Re-posting stops once playback stops or pauses. refreshPlayerUi starts the loop again
          // on the next Playing state.
          if (audioService.isPlaying()) {
            seekBar.postDelayed(progressUpdater, SEEK_BAR_UPDATE_INTERVAL);
          }
        }
      }
    };
  }

  //------------------------------------------------------------------------------------------------------------------------------------------------
  // Overridden methods
  //------------------------------------------------------------------------------------------------------------------------------------------------

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Checks the submenu item that matches the current mode. Any shuffle mode other than
    // SEQUENTIAL counts as on, and a repeat mode without its own item leaves the off item checked.
    MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
    if (shuffleMenuItem != null) {
      SubMenu shuffleSub = shuffleMenuItem.getSubMenu();
      if (shuffleSub != null) {
        int shuffleMenuItemId = R.id.shuffle_mode_off;
        Playlist.ShuffleMode mode = getShuffleMode();
        if (mode != Playlist.ShuffleMode.SEQUENTIAL) {
          shuffleMenuItemId = R.id.shuffle_mode_on;
        }
        MenuItem item = shuffleSub.findItem(shuffleMenuItemId);
        if (item != null) {
          item.setChecked(true);
        }
      }
    }

    MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
    if (repeatMenuItem != null) {
      SubMenu repeatSub = repeatMenuItem.getSubMenu();
      if (repeatSub != null) {
        int repeatMenuItemId = R.id.repeat_mode_off;
        Playlist.RepeatMode mode = getRepeatMode();
        switch (mode) {
          case ONE_TRACK:
            repeatMenuItemId = R.id.repeat_mode_single;
            break;

          case ALL_TRACKS:
            repeatMenuItemId = R.id.repeat_mode_all;
            break;

          default:
            break;
        }

        MenuItem item = repeatSub.findItem(repeatMenuItemId);
        if (item != null) {
          item.setChecked(true);
        }
      }
    }

    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;

    switch (id) {
      case TRACK_INFO_DIALOG:
        LayoutInflater factory = LayoutInflater.from(this);
        trackInfoView = factory.inflate(R.layout.audio_track_info, null);

        dialog = new AlertDialog.Builder(this)
          .setTitle(R.string.audio_context_menu_track_info)
          .setView(trackInfoView)
          .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // Clearing the flag when the dialog is dismissed stops onSaveInstanceState from
              // recording it as open.
              showingTrackInfo = false;
            }
          })
          .setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
              showingTrackInfo = false;
            }
          })
          .create();
        break;

      case GETTING_TRACK_INFO_DIALOG:
        ProgressDialog progress = new ProgressDialog(this);
        dialog = progress;
        progress.setMessage(getString(R.string.getting_track_info));
        progress.setIndeterminate(true);
        // Cancelling the progress dialog cancels the fetch and forgets the item. removeDialog
        // makes the next request build a fresh dialog.
        progress.setOnCancelListener(
          new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
              if (loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;
                pendingItem = null;
                removeDialog(GETTING_TRACK_INFO_DIALOG);
              }
            }
          });
        break;

      default:
        dialog = super.onCreateDialog(id);
        break;
    }

    return dialog;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);

    if (id == TRACK_INFO_DIALOG) {
      if (showingTrackInfo && trackInfoView != null) {
        TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
        if (titleText != null) {
          String title;
          // An empty or missing title falls back to the track_has_no_title text.
          if (trackTitle != null && trackTitle.length() > 0) {
            title = trackTitle;
          } else {
            title = getString(R.string.track_has_no_title);
          }
          titleText.setText(title);
        }

        View artistHead = trackInfoView.findViewById(R.id.artist_heading);
        View artistLine = trackInfoView.findViewById(R.id.artist_line);
        TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
        // Artist, album, year, stream status and description all follow one pattern: a value shows
        // its heading, divider and text, and an empty value hides all three.
        if (trackArtist != null && trackArtist.length() > 0) {
          if (artistHead != null) {
            artistHead.setVisibility(View.VISIBLE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.VISIBLE);
          }
          if (artistText != null) {
            artistText.setText(trackArtist);
            artistText.setVisibility(View.VISIBLE);
          }
        } else {
          if (artistHead != null) {
            artistHead.setVisibility(View.GONE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.GONE);
          }
          if (artistText != null) {
            artistText.setVisibility(View.GONE);
          }
        }

        View albumHead = trackInfoView.findViewById(R.id.album_heading);
        View albumLine = trackInfoView.findViewById(R.id.album_line);
        TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
        if (trackAlbum != null && trackAlbum.length() > 0) {
          if (albumHead != null) {
            albumHead.setVisibility(View.VISIBLE);
          }
          if (albumLine != null) {
            albumLine.setVisibility(View.VISIBLE);
          }
          if (albumText != null) {
            albumText.setText(trackAlbum);
            albumText.setVisibility(View.VISIBLE);
          }
        } else {
          if (albumHead != null) {
            albumHead.setVisibility(View.GONE);
          }
          if (albumLine != null) {
            albumLine.setVisibility(View.GONE);
          }
          if (albumText != null) {
            albumText.setVisibility(View.GONE);
          }
        }

        View yearHead = trackInfoView.findViewById(R.id.year_heading);
        View yearLine = trackInfoView.findViewById(R.id.year_line);
        TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
        if (trackYear != null && trackYear.length() > 0) {
          if (yearHead != null) {
            yearHead.setVisibility(View.VISIBLE);
          }
          if (yearLine != null) {
            yearLine.setVisibility(View.VISIBLE);
          }
          if (yearText != null) {
            yearText.setText(trackYear);
            yearText.setVisibility(View.VISIBLE);
          }
        } else {
          if (yearHead != null) {
            yearHead.setVisibility(View.GONE);
          }
          if (yearLine != null) {
            yearLine.setVisibility(View.GONE);
          }
          if (yearText != null) {
            yearText.setVisibility(View.GONE);
          }
        }

        View castHead = trackInfoView.findViewById(R.id.shoutcast_heading);
        View castLine = trackInfoView.findViewById(R.id.shoutcast_line);
        TextView castText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
        if (trackShoutcast != null && trackShoutcast.length() > 0) {
          if (castHead != null) {
            castHead.setVisibility(View.VISIBLE);
          }
          if (castLine != null) {
            castLine.setVisibility(View.VISIBLE);
          }
          if (castText != null) {
            castText.setText(trackShoutcast);
            castText.setVisibility(View.VISIBLE);
          }
        } else {
          if (castHead != null) {
            castHead.setVisibility(View.GONE);
          }
          if (castLine != null) {
            castLine.setVisibility(View.GONE);
          }
          if (castText != null) {
            castText.setVisibility(View.GONE);
          }
        }

        View descHead = trackInfoView.findViewById(R.id.description_heading);
        View descLine = trackInfoView.findViewById(R.id.description_line);
        TextView descText = (TextView) trackInfoView.findViewById(R.id.description_text);
        if (trackDescription != null && trackDescription.length() > 0) {
          if (descHead != null) {
            descHead.setVisibility(View.VISIBLE);
          }
          if (descLine != null) {
            descLine.setVisibility(View.VISIBLE);
          }
          if (descText != null) {
            descText.setText(trackDescription);
            descText.setVisibility(View.VISIBLE);
            // The scroll is posted so it runs after the description text has been laid out.
            // Otherwise scrollTo would be limited by the old content height.
            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
              scrollView.post(new Runnable() {
                @Override
                public void run() {
                  scrollView.scrollTo(0, trackInfoScrollY);
                }
              });
            }
          }
        } else {
          if (descHead != null) {
            descHead.setVisibility(View.GONE);
          }
          if (descLine != null) {
            descLine.setVisibility(View.GONE);
          }
          if (descText != null) {
            descText.setVisibility(View.GONE);
          }
        }
      }
    } else if (id == GETTING_TRACK_INFO_DIALOG) {
      // Kept final so the fetch callbacks keep referring to this item even if pendingItem changes
      // later.
      final AudioItem requestedItem = pendingItem;
      if (requestedItem != null) {
        // Live streams ask the stream's status page for listener counts and the current song.
        if (requestedItem.type.isLiveStream()) {
          // If the fetch for a stream URI fails as unreachable or not a status-page stream,
          // lastBadHtml holds that URI. The next request for the same URI then skips the fetch and
          // opens the dialog at once with empty metadata.
          if (isNewHtml(requestedItem.uri)) {
            pendingItem = requestedItem;
            MetadataFetchTask.DataCallback listener = new MetadataFetchTask.DataCallback() {
              @Override
              public void onMetadata(ShoutcastMetadata metadata) {
                showTrackInfo(requestedItem, metadata);
              }

              @Override
              public void onError(String url, int code) {
                // A stream that can't be reached or has no status page is not asked again.
                if (code == MetadataFetchTask.ERROR_NOT_SHOUTCAST || code == MetadataFetchTask.ERROR_UNREACHABLE) {
                  lastBadHtml = url;
                }
                showTrackInfo(requestedItem, ShoutcastMetadata.empty());
              }
            };
            MetadataFetchTask metadataTask = new MetadataFetchTask(listener);
            loadTask = metadataTask;
            metadataTask.execute(new String[] { requestedItem.uri });
            return;
          }
          showTrackInfo(requestedItem, ShoutcastMetadata.empty());
          return;
        }

        // Other items are read by a task that extracts tags from the audio file, and the listener
        // shows the result.
        pendingItem = requestedItem;
        // The tags read from the file go into the dialog.
        TrackInfoCallback listener = new TrackInfoCallbackListener(this, requestedItem);

        // Asset paths are joined with the playlist folder. For example, folder "music" and file
        // "a.mp3" open "music/a.mp3", while a null or empty folder opens "a.mp3" alone.
        if (requestedItem.isAsset()) {
          AssetInfoTask assetTask = new AssetInfoTask(listener);
          loadTask = assetTask;
          try {
            String fileName = requestedItem.uri;
            String folderName = playlist != null ? playlist.folder : null;
            String path = folderName != null && !"".equals(folderName) ? folderName + "/" + fileName : fileName;
            assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
            return;
          } catch (IOException ex) {
            ex.printStackTrace();
            loadTask = null;
            pendingItem = null;
            if (handler != null) {
              handler.post(new Runnable() {
                @Override
                public void run() {
                  showTrackInfo(requestedItem, null);
                }
              });
            }
            return;
          }
        }
        // Everything that is neither a live stream nor an asset is read from its URI by the stream
        // task.
        StreamInfoTask streamTask = new StreamInfoTask(listener);
        loadTask = streamTask;
        streamTask.execute(new String[] { requestedItem.uri });
        return;
      }
      // No item to fetch, for example after recreation without one. The progress dialog is removed
      // in a posted runnable, so the removal happens after this prepare call returns.
      if (handler != null) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            removeDialog(GETTING_TRACK_INFO_DIALOG);
          }
        });
      }
    }
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled;

    switch (item.getItemId()) {
      case R.id.goto_current_track:
        // This action only tells the user that there is no current track.
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        handled = true;
        break;

      case R.id.refresh:
        // The list position is saved before the expansion replaces the playlist, so
        // refreshPlaylistAdapter can scroll back to it.
        saveListState();
        startPlaylistExpand();
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Refresh", TAG);
        handled = true;
        break;

      // Each repeat item is handled only when a playlist exists. Without one it falls through to
      // the base class.
      case R.id.repeat_mode_all:
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
          handled = true;
          break;
        }
        handled = false;
        break;

      case R.id.repeat_mode_off:
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.OFF, null);
          handled = true;
          break;
        }
        handled = false;
        break;

      case R.id.repeat_mode_single:
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
          handled = true;
          break;
        }
        handled = false;
        break;

      // The share text prefers the service's now-playing text and adds the URI for remote items.
      // For example, now playing "Song" on a remote item gives the listening_to text for "Song"
      // followed by a space and the URI.
      case R.id.share:
        String txt = "";
        boolean audioPlaying = false;
        if (audioService != null) {
          audioPlaying = audioService.isPrepared();
          if (audioPlaying) {
            String currentTrack = audioService.getNowPlayingText();
            if (currentTrack != null && currentTrack.length() > 0) {
              if (!currentTrack.equals(getString(R.string.no_track))) {
                txt = getString(R.string.listening_to, currentTrack);
              }
            }
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null && currentItem.isRemote()) {
              if (txt.length() > 0) {
                txt += " ";
              }
              txt += currentItem.uri;
            }
          }
        }
        // If the service has nothing prepared, the playlist's selected item supplies the text.
        // getNowPlayingText may return an empty string here.
        if (!audioPlaying) {
          if (playlist != null && playlist.getCurrentIndex() != -1) {
            txt = getNowPlayingText(playlist.getCurrentItem());
          }
        }
        // If nothing else gave a text, the share says the user is listening to the app.
        if (txt.length() == 0) {
          txt = getString(R.string.listening_to, AppColors.getAppName(this, defaultTheme));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, txt);
        startActivity(intent);
        handled = true;
        break;

      // The shuffle items apply the mode but report unhandled, so the base class also gets the
      // selection.
      case R.id.shuffle_mode_off:
        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
        handled = false;
        break;

      case R.id.shuffle_mode_on:
        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
        handled = false;
        break;

      // Stopping goes through a service intent rather than a direct call, and only works while a
      // service reference exists.
      case R.id.stop:
        if (audioService != null) {
          Intent stopIntent = new Intent(audioService.getStopAction(),
            null, this, audioService.getClass());
          startService(stopIntent);
        }
        handled = true;
        break;

      default:
        handled = false;
        break;
    }

    return handled || super.onOptionsItemSelected(item);
  }

  @Override
  public void onClick(View v) {
    if (v != null) {
      switch (v.getId()) {
        // Hands the activity's playlist to the service, then sends the play action with the
        // selected index. The index is the playlist's current index, or 0 when there is no
        // playlist.
        case R.id.play:
          if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
            Intent intent = new Intent(audioService.getPlayAction(),
              null, this, audioService.getClass());
            int position = 0;
            if (playlist != null) {
              position = playlist.getCurrentIndex();
            }
            intent.putExtra(EXTRA_TRACK_INDEX, position);
            intent.putExtra(EXTRA_PLAYER_TYPE, 0);
            startService(intent);
            getAnalyticsEventName();
            getActivityTitleForAnalytics();
            Analytics.logEvent("Audio", "Play", TAG);
          }
          break;

        case R.id.pause:
          if (audioService != null) {
            Intent serviceIntent = new Intent(audioService.getPauseAction(),
              null, this, audioService.getClass());
            startService(serviceIntent);
          }
          break;

        case R.id.stop:
          if (audioService != null) {
            Intent intent = new Intent(audioService.getStopAction(),
              null, this, audioService.getClass());
            startService(intent);
          }
          break;

        // When the service plays this playlist, the service moves to the previous track. Otherwise
        // only the local selection moves and the list is redrawn, and nothing starts playing.
        case R.id.prev:
          if (isPlayingCurrentPlaylist()) {
            Intent serviceIntent = new Intent(audioService.getPreviousAction(),
              null, this, audioService.getClass());
            startService(serviceIntent);
          } else {
            if (playlist != null) {
              playlist.previous();
              RecyclerView.Adapter adapter = recyclerView.getAdapter();
              if (adapter != null) {
                adapter.notifyDataSetChanged();
              }
            } else {
              Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
          }
          break;

        // Same split as previous: the service advances if it plays this playlist, otherwise the
        // selection moves with reason MANUAL.
        case R.id.next:
          if (isPlayingCurrentPlaylist()) {
            Intent serviceIntent = new Intent(audioService.getNextAction(),
              null, this, audioService.getClass());
            startService(serviceIntent);
          } else {
            if (playlist != null) {
              playlist.next(Playlist.AdvanceReason.MANUAL);
              RecyclerView.Adapter adapter = recyclerView.getAdapter();
              if (adapter != null) {
                adapter.notifyDataSetChanged();
              }
            } else {
              Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
          }
          break;

        // Toggles between the two shuffle modes and shows a toast naming the new one.
        case R.id.indicator_shuffle:
          if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
            setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
          } else {
            setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
          }
          break;

        // Each tap moves the repeat mode along OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
        case R.id.indicator_repeat:
          Playlist.RepeatMode repeatMode = getRepeatMode();
          switch (repeatMode) {
            case OFF:
              setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
              break;

            case ONE_TRACK:
              setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
              break;

            case ALL_TRACKS:
              setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
              break;

            default:
              break;
          }
          break;

        default:
          break;
      }
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    int trackIndex = item.getItemId();
    if (trackIndex == -1) {
      return super.onContextItemSelected(item);
    }

    boolean played = false;
    Intent serviceIntent;

    switch (item.getGroupId()) {
      // Stores the item and opens the progress dialog. onPrepareDialog then starts the fetch.
      case TRACK_INFO_MENU_POSITION:
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(trackIndex);
          if (audioItem != null) {
            pendingItem = audioItem;
            showDialog(GETTING_TRACK_INFO_DIALOG);
          }
        }
        break;

      // Without write-settings permission, which is always granted below API 23, the user is first
      // sent to the system settings screen. Otherwise the storage permission is checked and the
      // sound is set. Request code 1 means ringtone.
      case RINGTONE_MENU_POSITION:
        if (ringtoneMenuEnabled) {
          if (canWriteSettings()) {
            requestWriteAndSetSound(1, trackIndex);
          } else {
            requestWriteSettingsAndSet(1, trackIndex);
          }
        }
        break;

      case NOTIFICATION_SOUND_MENU_POSITION:
        if (notificationMenuEnabled) {
          if (canWriteSettings()) {
            requestWriteAndSetSound(2, trackIndex);
          } else {
            requestWriteSettingsAndSet(2, trackIndex);
          }
        }
        break;

      case ALARM_SOUND_MENU_POSITION:
        if (alarmMenuEnabled) {
          if (canWriteSettings()) {
            requestWriteAndSetSound(3, trackIndex);
          } else {
            requestWriteSettingsAndSet(3, trackIndex);
          }
        }
        break;

      case SHARE_MENU_POSITION:
        if (shareMenuEnabled) {
          Intent shareIntent = null;
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(trackIndex);
            if (audioItem != null) {
              String txt = getNowPlayingText(audioItem);
              if (txt.length() == 0) {
                txt = getString(R.string.listening_to, AppColors.getAppName(this, defaultTheme));
              }
              shareIntent = new Intent(Intent.ACTION_SEND);
              shareIntent.setType("text/plain");
              shareIntent.putExtra(Intent.EXTRA_TEXT, txt);
            } else {
              Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
          if (shareIntent != null) {
            startActivity(shareIntent);
          }
        }
        break;

      // Queues a download that plays the track when it finishes. Live streams and items that
      // cannot be downloaded are ignored.
      case CACHE_AND_PLAY_TRACK_ITEM_MENU_POSITION:
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(trackIndex);
          if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
            // Each PendingIntent gets its own request code from RequestCodes, so a later request
            // does not match and replace an earlier one with an equal intent.
            int requestCode = RequestCodes.next();
            Playlist currentPlaylist = playlist;
            String title = audioItem.title;

            // Intent that plays the track once it has been cached.
            Intent playIntent = new Intent("com.ixlerel.dev1070938.app1175764.audio.action.PLAY", null, this, AudioService.class);
            playIntent.putExtra(EXTRA_TRACK_INDEX, trackIndex);
            playIntent.putExtra(EXTRA_PLAYER_TYPE, 0);
            if (currentPlaylist != null) {
              playIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYLIST_ID", currentPlaylist.id);
            }
            playIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYLIST_MANAGER_PREFIX",
              Audioplayer_1615301744_95d69f7451_PlaylistManager.getActionPrefix());
            if (title != null && !title.isEmpty()) {
              playIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.TITLE", title);
            }

            // Lets the service load the playlist if it is missing.
            Intent loadIntent = Audioplayer_1615301744_95d69f7451_PlaylistManager.createLoadIntent(this, PLAYLIST_METADATA_FILE);
            playIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYLIST_LOAD_INTENT",
              PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

            // The play intent is wrapped as a service PendingIntent, so the cache can start
            // playback even if this activity is gone by then.
            PendingIntent callback = PendingIntent.getService(this, requestCode, playIntent, 0);
            if (callback != null) {
              // A bound cache service is called directly. Otherwise the request is sent to the
              // cache service as an intent carrying the URI and the play callback.
              if (audioCacheService != null) {
                audioCacheService.enqueueDownload(audioItem.uri, false, true, callback);
              } else {
                serviceIntent = new Intent(ACTION_CACHE_DOWNLOAD, null,
                  getApplicationContext(), AudioCacheService.class);
                serviceIntent.putExtra(EXTRA_FROM_URI, audioItem.uri);
                serviceIntent.putExtra(EXTRA_AUTOPLAY, true);
                serviceIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.AUTOPLAY_INTENT", callback);
                startService(serviceIntent);
              }
              // Marks the action as playback, so the analytics event is logged after the switch.
              played = true;
            } else {
              Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                Toast.LENGTH_LONG).show();
            }
          }
        }
        break;

      // Download only: the bound service is called directly, otherwise it is started with autoplay
      // off.
      case CACHE_TRACK_ITEM_MENU_POSITION:
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(trackIndex);
          if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
            if (audioCacheService == null) {
              serviceIntent = new Intent(ACTION_CACHE_DOWNLOAD, null,
                getApplicationContext(), AudioCacheService.class);
              serviceIntent.putExtra(EXTRA_FROM_URI, audioItem.uri);
              serviceIntent.putExtra(EXTRA_AUTOPLAY, false);
              startService(serviceIntent);
            } else {
              audioCacheService.download(audioItem.uri);
            }
          }
        }
        break;

      // Cancelling needs a bound cache service. Without one the action does nothing.
      case CANCEL_CACHE_TRACK_ITEM_MENU_POSITION:
        if (playlist != null && audioCacheService != null) {
          AudioItem audioItem = playlist.getItem(trackIndex);
          if (audioItem != null) {
            audioCacheService.cancelDownload(audioItem.uri);
          }
        }
        break;

      case PLAY_TRACK_MENU_POSITION:
      case STREAM_TRACK_MENU_POSITION:
        playTrackAt(trackIndex);
        played = true;
        break;

      // Pause and stop act only when the chosen row is the current track of the playlist the
      // service is playing.
      case PAUSE_TRACK_ITEM_MENU_POSITION:
        if (audioService != null && playlist != null
            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
          audioService.retryCount = 0;
          audioService.setAutoPlay(false);
          serviceIntent = new Intent(audioService.getPauseAction(),
            null, this, audioService.getClass());
          startService(serviceIntent);
        }
        break;

      case STOP_TRACK_ITEM_MENU_POSITION:
        if (audioService != null && playlist != null
            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
          audioService.retryCount = 0;
          audioService.setAutoPlay(false);
          serviceIntent = new Intent(audioService.getStopAction(),
            null, this, audioService.getClass());
          startService(serviceIntent);
        }
        break;

      // For the playing track, resetting seeks to the start and sets the cached size to 0. For
      // another track it sets only the cached size to 0, which needs a bound cache service. The
      // list is redrawn if either happened.
      case RESET_TRACK_ITEM_MENU_POSITION:
        if (audioService != null && playlist != null) {
          boolean changed = false;
          if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
            audioService.retryCount = 0;
            audioService.setAutoPlay(false);
            audioService.seekTo(0);
            if (audioCacheService != null) {
              audioCacheService.setItemSize(playlist.getUri(trackIndex), 0);
            }
            changed = true;
          } else if (audioCacheService != null) {
            audioCacheService.setItemSize(playlist.getUri(trackIndex), 0);
            changed = true;
          }

          if (changed) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
        }
        break;

      // Deletes the cached copy, directly when the cache service is bound, otherwise through a
      // DELETE intent.
      case DELETE_CACHED_TRACK_ITEM_MENU_POSITION:
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(trackIndex);
          if (audioItem != null) {
            if (audioCacheService == null) {
              serviceIntent = new Intent("com.ixlerel.dev1070938.app1175764.AudioCache.action.DELETE", null,
                getApplicationContext(), AudioCacheService.class);
              serviceIntent.putExtra(EXTRA_FROM_URI, audioItem.uri);
              startService(serviceIntent);
            } else {
              audioCacheService.deleteCachedFile(audioItem.uri);
            }
          }
        }
        break;

      // Unknown groups go to the base class, and no analytics event is logged for them.
      default:
        return super.onContextItemSelected(item);
    }

    if (played) {
      getAnalyticsEventName();
      getActivityTitleForAnalytics();
      Analytics.logEvent("Audio", "Play", TAG);
    }

    return true;
  }

  @Override
  public void onItemClick(int position) {
    if (position < 0) {
      return;
    }

    playTrackAt(position);
    getAnalyticsEventName();
    getActivityTitleForAnalytics();
    Analytics.logEvent("Audio", "Play", TAG);
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, int position) {
    if (playlist != null && playlist.isValidIndex(position)) {
      AudioItem audioItem = playlist.getItem(position);
      if (audioItem != null) {
        menu.setHeaderTitle(audioItem.title);
        menu.add(TRACK_INFO_MENU_POSITION, position, 0, R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }

      if (ringtoneMenuEnabled && hasPhoneHardware()) {
        menu.add(RINGTONE_MENU_POSITION, position, 0, R.string.audio_context_menu_ringtone);
      }

      if (notificationMenuEnabled) {
        menu.add(NOTIFICATION_SOUND_MENU_POSITION, position, 0, R.string.audio_context_menu_notification_sound);
      }

      if (alarmMenuEnabled) {
        menu.add(ALARM_SOUND_MENU_POSITION, position, 0, R.string.audio_context_menu_alarm_sound);
      }

      if (shareMenuEnabled) {
        menu.add(SHARE_MENU_POSITION, position, 0, R.string.audio_context_menu_share);
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    localBroadcastManager = LocalBroadcastManager.getInstance(this);
    setToolbarTitle(R.string.Audioplayer_1615301744_95d69f7451_activity_title);

    // The control bar is inflated from a stub. NO_ID lets the inflated layout keep its own id, and
    // a failed inflation hides the stub.
    ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
    if (stub != null) {
      stub.setLayoutResource(R.layout.music_controls);
      stub.setInflatedId(View.NO_ID);
      if (stub.inflate() == null) {
        stub.setVisibility(View.GONE);
      }
    }

    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null) {
      playButton.setOnClickListener(this);
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      pauseButton.setOnClickListener(this);
    }
    ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
    if (prevButton != null) {
      prevButton.setOnClickListener(this);
    }
    ImageButton nextButton = (ImageButton) findViewById(R.id.next);
    if (nextButton != null) {
      nextButton.setOnClickListener(this);
    }
    ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
    if (shuffleButton != null) {
      shuffleButton.setOnClickListener(this);
    }
    ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
    if (repeatButton != null) {
      repeatButton.setOnClickListener(this);
    }

    // Fixed size tells the RecyclerView that item changes do not alter its own size, so it can
    // skip a full layout on each change.
    recyclerView = (RecyclerView) findViewById(R.id.recycler);
    recyclerView.setHasFixedSize(true);
    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);

    if (defaultTheme == -1) {
      defaultTheme = AppColors.getThemeId(this);
    }

    boolean restoringTrackInfo;
    // restoringTrackInfo is true if the info dialog was open or a fetch was pending. In that case
    // the playlist load below asks for max age 0.
    if (savedInstanceState != null) {
      restoringTrackInfo = savedInstanceState.getBoolean(STATE_SHOWING_TRACK_INFO);
      showingTrackInfo = restoringTrackInfo;
      lastBadHtml = savedInstanceState.getString(STATE_LAST_BAD_HTML);
      pendingItem = (AudioItem) savedInstanceState.getParcelable(STATE_GETTING_TRACK_INFO);
      if (pendingItem != null) {
        restoringTrackInfo = true;
      }
      trackTitle = savedInstanceState.getString(STATE_TRACK_INFO_TITLE);
      trackAlbum = savedInstanceState.getString(STATE_TRACK_INFO_ALBUM);
      trackArtist = savedInstanceState.getString(STATE_TRACK_INFO_ARTIST);
      trackYear = savedInstanceState.getString(STATE_TRACK_INFO_YEAR);
      trackShoutcast = savedInstanceState.getString(STATE_TRACK_INFO_SHOUTCAST);
      trackDescription = savedInstanceState.getString(STATE_TRACK_INFO_DESCRIPTION);
      trackInfoScrollY = savedInstanceState.getInt(STATE_TRACK_INFO_SCROLL, 0);
      statusText = savedInstanceState.getString(STATE_STATUS_TEXT);
      if (statusText != null) {
        setTrackTitleText(statusText);
      }
      startProgressWhenReady = savedInstanceState.getBoolean(STATE_START_PROGRESS_WHEN_ACTION_READY);
      needRefreshAction = savedInstanceState.getBoolean(STATE_NEED_REFRESH_ACTION);
      playlistExpandable = savedInstanceState.getBoolean(STATE_PLAYLIST_IS_EXPANDABLE);
    } else {
      restoringTrackInfo = false;
    }

    Intent intent = getIntent();
    // The autoplay extra is read only on a fresh start, so recreation does not play the track
    // again.
    if (intent != null && savedInstanceState == null) {
      autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
      intent.getBooleanExtra("fromNotification", false);
    }
    pendingAutoPlay = false;

    // If the manager is idle, an expandable playlist is loaded through the manager and the refresh
    // action is enabled. A plain one is built from the resource arrays right away and shown.
    if (!Audioplayer_1615301744_95d69f7451_PlaylistManager.isLoadingOrExpanding(this)) {
      playlistExpandable = Playlist.isExpandable(this,
        R.array.Audioplayer_1615301744_95d69f7451_track_types,
        R.array.Audioplayer_1615301744_95d69f7451_track_files);
      if (playlistExpandable) {
        needRefreshAction = true;
        scheduleLoadPlaylist(!showingTrackInfo && !restoringTrackInfo ? PLAYLIST_MAX_AGE_MILLISECS : 0L);
      } else {
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.key = PLAYLIST_KEY;
        Playlist.PlaylistExpander trackBuilder = builder.withResources(this,
          R.array.Audioplayer_1615301744_95d69f7451_track_files,
          R.array.Audioplayer_1615301744_95d69f7451_track_titles,
          R.array.Audioplayer_1615301744_95d69f7451_track_descriptions,
          R.array.Audioplayer_1615301744_95d69f7451_track_types);
        trackBuilder.expansionMode = Playlist.ExpansionMode.AUTOMATIC;
        trackBuilder.shuffleMode = getShuffleMode();
        trackBuilder.repeatMode = getRepeatMode();
        trackBuilder.id = getClass().getName();
        playlist = trackBuilder.build();
        refreshPlaylistAdapter();
      }
    } else {
      if (savedInstanceState == null) {
        needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
          R.array.Audioplayer_1615301744_95d69f7451_track_types,
          R.array.Audioplayer_1615301744_95d69f7451_track_files);
      }
      if (Audioplayer_1615301744_95d69f7451_PlaylistManager.isExpanding(this)) {
        startRefreshAnimation();
      }
    }

    // The hardware volume keys adjust the music stream while this screen is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    if (defaultDisplay != null) {
      lastRotation = defaultDisplay.getRotation();
    }
    // -1 means no swatch yet: colors are taken from the toolbar theme.
    applyToolbarColors(-1);
  }

  @Override
  public void onPause() {
    super.onPause();
    saveListState();
    retainingInstance = false;
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  protected boolean isParentReachable() {
    return activityHelper.isParentReachable(this, "material");
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);

    if (shareActionEnabled) {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null) {
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (shareItem != null) {
          shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }

    if (needRefreshAction) {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (startProgressWhenReady) {
        startRefreshAnimation();
      }
    } else {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }

    return super.onCreateOptionsMenu(inflater, menu, true);
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
  }

  @Override
  public void onStart() {
    super.onStart();

    // Connect to the audio service so that it's running and we can talk to it
    playerType = PodcastPreferences.getPlayerType(this);
    if (!serviceBound && !bindPending) {
      bindPending = true;
      Intent serviceIntent = new Intent("com.ixlerel.dev1070938.app1175764.audio.action.START",
        null, this, AudioService.class);
      serviceIntent.putExtra(EXTRA_PLAYER_TYPE, 0);
      bindService(serviceIntent, audioServiceConnection, BIND_AUTO_CREATE);
      // The cache service is bound with it, so the cache branches have a service to call.
      bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
    }

    // Each receiver is registered only if it is null, and onStop unregisters it and sets it to
    // null. So every onStart and onStop pair registers exactly once.
    if (audioServiceReceiver == null) {
      String[] actions = new String[] {
        BROADCAST_STATE_CHANGED,
        BROADCAST_NOW_PLAYING_TEXT_CHANGED,
        BROADCAST_POSITION_CHANGED,
        BROADCAST_TRACK_CHANGED,
        BROADCAST_ERROR
      };
      // The filter is built from the first action plus the rest, with the default category added.
      IntentFilter intentFilter = new IntentFilter(actions[0]);
      for (int i = 1; i < actions.length; ++i) {
        intentFilter.addAction(actions[i]);
      }
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new AudioServiceReceiver();
      if (audioServiceReceiver != null) {
        localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
      }
    }

    if (setRingtoneReceiver == null) {
      String[] actions = new String[] {
        RINGTONE_SET,
        RINGTONE_ERROR
      };
      IntentFilter intentFilter = new IntentFilter(actions[0]);
      for (int i = 1; i < actions.length; ++i) {
        intentFilter.addAction(actions[i]);
      }
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      setRingtoneReceiver = new SetRingtoneReceiver();
      if (setRingtoneReceiver != null) {
        localBroadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
      }
    }

    if (playlistManagerReceiver == null) {
      String[] actions = new String[] {
        PLAYLIST_LOADED,
        PLAYLIST_NOT_LOADED,
        PLAYLIST_SAVED,
        PLAYLIST_EXPANDED,
        PLAYLIST_ERROR
      };
      IntentFilter intentFilter = new IntentFilter(actions[0]);
      for (int i = 1; i < actions.length; ++i) {
        intentFilter.addAction(actions[i]);
      }
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new PlaylistManagerReceiver();
      if (playlistManagerReceiver != null) {
        localBroadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
      }
    }

    refreshPlayerUi();
  }

  @Override
  public void onStop() {
    super.onStop();

    // Save the playlist unless the manager is already saving it.
    if (playlistExpandable && !Audioplayer_1615301744_95d69f7451_PlaylistManager.isSavingOrExpanding(this)) {
      savePlaylistService();
    }

    if (cacheSyncTask != null) {
      cacheSyncTask.cancel(true);
      cacheSyncTask = null;
    }

    // bindPending is read before it is cleared, so the cache connection is also unbound when only
    // a bind request was outstanding.
    final boolean pending = bindPending;
    if (serviceBound || pending) {
      unbindService(audioServiceConnection);
      serviceBound = false;
      bindPending = false;
    }

    if (cacheServiceBound || pending) {
      unbindService(cacheServiceConnection);
      cacheServiceBound = false;
      // The cache reference is cleared here, but audioService is kept until onDestroy.
      audioCacheService = null;
    }

    if (audioServiceReceiver != null) {
      localBroadcastManager.unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }

    if (setRingtoneReceiver != null) {
      localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
      setRingtoneReceiver = null;
    }

    if (playlistManagerReceiver != null) {
      localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }

    // Dropped so the next start looks these views up again, in case the layout was recreated.
    trackTitleView = null;
    seekBar = null;

    stopRefreshAnimation();
  }

  @Override
  public void onDestroy() {
    if (loadTask != null) {
      loadTask.cancel(true);
      loadTask = null;
    }
    pendingItem = null;
    audioService = null;
    if (blinker != null) {
      blinker.stop();
    }
    super.onDestroy();
  }

  @Override
  protected void onUserLeaveHint() {
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    if (playlistExpandable) {
      AdManager.reset();
      PlaylistStatus status = Audioplayer_1615301744_95d69f7451_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        startPlaylistExpand();
        return;
      }
      if (status == PlaylistStatus.SAVED) {
        scheduleLoadPlaylist(PLAYLIST_MAX_AGE_MILLISECS);
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (pendingItem != null) {
      outState.putParcelable(STATE_GETTING_TRACK_INFO, pendingItem);
    }
    outState.putString(STATE_LAST_BAD_HTML, lastBadHtml);

    // Save the state of the track info dialog.
    outState.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);
    if (showingTrackInfo && trackInfoView != null) {
      // Keep the scroll position so it can be restored when the dialog is reopened.
      View scroller = trackInfoView.findViewById(R.id.scrollview);
      if (scroller != null) {
        trackInfoScrollY = scroller.getScrollY();
        outState.putInt(STATE_TRACK_INFO_SCROLL, trackInfoScrollY);
      }
    }
    // The track texts are saved even when no dialog is open, so a restored dialog shows the same
    // content.
    outState.putString(STATE_TRACK_INFO_TITLE, trackTitle);
    outState.putString(STATE_TRACK_INFO_ALBUM, trackAlbum);
    outState.putString(STATE_TRACK_INFO_ARTIST, trackArtist);
    outState.putString(STATE_TRACK_INFO_YEAR, trackYear);
    outState.putString(STATE_TRACK_INFO_SHOUTCAST, trackShoutcast);
    outState.putString(STATE_TRACK_INFO_DESCRIPTION, trackDescription);
    outState.putBoolean(STATE_START_PROGRESS_WHEN_ACTION_READY, startProgressWhenReady);
    outState.putBoolean(STATE_NEED_REFRESH_ACTION, needRefreshAction);
    outState.putBoolean(STATE_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
    outState.putString(STATE_STATUS_TEXT, statusText);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  public Object onRetainCustomNonConfigurationInstance() {
    retainingInstance = true;
    return super.onRetainCustomNonConfigurationInstance();
  }

  @Override
  protected boolean isDetailActivity() {
    return false;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == REQUEST_WRITE_SETTINGS) {
      if (canWriteSettings()) {
        if (pendingPermissionRequest != -1 && pendingItemIndex != -1) {
          requestWriteAndSetSound(pendingPermissionRequest, pendingItemIndex);
        }
      } else {
        pendingPermissionRequest = -1;
        pendingItemIndex = -1;
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case 1:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setRingtone(pendingItemIndex, RingtoneManager.TYPE_RINGTONE);
        }
        break;

      case 2:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setRingtone(pendingItemIndex, RingtoneManager.TYPE_NOTIFICATION);
        }
        break;

      case 3:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setRingtone(pendingItemIndex, RingtoneManager.TYPE_ALARM);
        }
        break;

      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
    }
    pendingPermissionRequest = -1;
    pendingItemIndex = -1;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Audio";
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Audioplayer_1615301744_95d69f7451_activity_title);
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.audio_main);
  }

  @Override
  protected void onToolbarSwatchReady(int swatchColor, int contrastColor) {
    if (swatchColor != -1) {
      toolbarColor = swatchColor;

      LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
      if (layout != null) {
        layout.setBackgroundColor(toolbarColor);
      }
    }
    applyToolbarColors(contrastColor);
  }

  //-----------------------------------------------------------------
  // Helper classes
  //-----------------------------------------------------------------

  public class SetRingtoneReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (!RINGTONE_SET.equals(action)) {
        RINGTONE_ERROR.equals(action);
      }
    }
  }

  /**
   * Turns playlist manager broadcasts into UI changes: swaps in a loaded or expanded playlist,
   * starts an expansion when nothing could be loaded, and stops the refresh animation on an
   * expansion error.
   */
  public class PlaylistManagerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (PLAYLIST_LOADED.equals(action)) {
        // Worked out before the swap: true when the service has no playlist or is playing the one
        // being replaced. Then the service also gets the new object.
        boolean playlistIsCurrent = (audioService != null && (
          audioService.getPlaylist() == null
          || audioService.getPlaylist().isSamePlaylist(playlist)));

        // The current modes are read before the swap and copied onto the new object, so a loaded
        // playlist does not bring back older shuffle or repeat settings.
        Playlist.RepeatMode repeatMode = getRepeatMode();
        Playlist.ShuffleMode shuffleMode = getShuffleMode();

        Playlist loadedPlaylist = Audioplayer_1615301744_95d69f7451_PlaylistManager.getCurrentPlaylist();
        if (loadedPlaylist != null) {
          playlist = loadedPlaylist;

          // Preserve modes after we replace the playlist.
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;

          // The service sees the new playlist with its current track kept, the list shows it, and
          // it is saved again. A playlist the service was already playing is then set a second
          // time with the retry count reset.
          syncServicePlaylist(playlist);
          refreshPlaylistAdapter();
          updateModeIndicators();
          savePlaylistService();
          if (playlistIsCurrent) {
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
          }
          refreshPlayerUi();
          if (audioService != null && isPlayingCurrentPlaylist()
              && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
            startBlink();
          }
        }
        return;
      }
      // Nothing could be loaded from the metadata file, so the playlist is expanded from the
      // resource arrays.
      if (PLAYLIST_NOT_LOADED.equals(action)) {
        startPlaylistExpand();
        return;
      }
      // Handled like a load but without a save, because the expand request already asked the
      // manager to save afterwards.
      if (PLAYLIST_EXPANDED.equals(action)) {
        boolean playlistIsCurrent = (audioService != null && (
          audioService.getPlaylist() == null
          || audioService.getPlaylist().isSamePlaylist(playlist)));

        Playlist.RepeatMode repeatMode = getRepeatMode();
        Playlist.ShuffleMode shuffleMode = getShuffleMode();

        Playlist expandedPlaylist = Audioplayer_1615301744_95d69f7451_PlaylistManager.getCurrentPlaylist();
        if (expandedPlaylist != null) {
          playlist = expandedPlaylist;

          // Preserve modes after we replace the playlist.
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;

          syncServicePlaylist(playlist);
          refreshPlaylistAdapter();
          updateModeIndicators();
          if (playlistIsCurrent) {
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
          }
        }
        // The animation stops even if the manager has no playlist to hand over.
        stopRefreshAnimation();
        return;
      }
      // Only an expansion error needs action. The status extra must be a PlaylistStatus constant
      // name, because valueOf throws IllegalArgumentException for any other string.
      if (!PLAYLIST_SAVED.equals(action) && PLAYLIST_ERROR.equals(action)) {
        String statusString = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.STATUS");
        if (statusString != null) {
          PlaylistStatus status = PlaylistStatus.valueOf(statusString);
          switch (status) {
            case ERROR_EXPANDING:
              stopRefreshAnimation();
              break;

            default:
              break;
          }
        }
      }
    }
  }

  public class AudioCacheServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
  }

  /**
   * Every broadcast is ignored unless the service is playing this activity's playlist. This keeps
   * another screen's playback out of this control bar.
   */
  public class AudioServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (!isPlayingCurrentPlaylist())
        return;
      if (BROADCAST_STATE_CHANGED.equals(action)) {
        String stateValue = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.STATE");
        intent.getIntExtra(EXTRA_PLAYER_TYPE, 0);
        // The state extra must name a PlaybackState constant for valueOf.
        switch (AudioService.PlaybackState.valueOf(stateValue)) {
          // Preparing: shows the service's title and the pause button, stops the blink, and zeroes
          // the seek bar and time.
          case Preparing:
            if (audioService != null) {
              setTrackTitleText(audioService.getNowPlayingText());
            }
            updatePlayPauseButtons(true);
            showCurrentTimeBlink();
            if (seekBar != null) {
              seekBar.setProgress(0);
            }
            setCurrentTimeText("0:00");
            break;

          // Stopped: resets the seek bar and shows the play button. The title is cleared unless it
          // already shows the no_track text.
          case Stopped:
            resetSeekBar();
            updatePlayPauseButtons(false);
            showCurrentTimeBlink();
            if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
              setTrackTitleText("");
            }
            break;

          // Playing: a full refresh sets the seek bar maximum and position and starts the
          // once-a-second updater.
          case Playing:
            refreshPlayerUi();
            updatePlayPauseButtons(true);
            showCurrentTimeBlink();
            break;

          // Paused: shows the play button and blinks the frozen time.
          case Paused:
            updatePlayPauseButtons(false);
            startBlink();
            break;

          default:
            break;
        }

        // The list is redrawn after each state change so the rows show the new playback state.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else if (BROADCAST_POSITION_CHANGED.equals(action)) {
        if (seekBar != null) {
          int position = intent.getIntExtra("com.ixlerel.dev1070938.app1175764.extra.SEEK_POSITION", 0);
          seekBar.setProgress(position);
          setCurrentTimeText(TimeFormatter.format(position));
        }
      } else if (BROADCAST_NOW_PLAYING_TEXT_CHANGED.equals(action)) {
        String trackText = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.NOW_PLAYING_TEXT");
        if (trackText == null || trackText.length() == 0) {
          trackText = getString(R.string.no_track);
        } else if (audioService != null
            && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped
            && statusText != null
            && !statusText.equals(getString(R.string.no_track))) {
          trackText = "";
        }
        setTrackTitleText(trackText);
      } else if (!BROADCAST_TRACK_CHANGED.equals(action) && BROADCAST_ERROR.equals(action)) {
        String errorMsg = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.ERROR_MESSAGE");
        if (errorMsg != null) {
          setTrackTitleText(errorMsg);
        }
      }
    }
  }

  //-----------------------------------------------------------------
  // Helper methods
  //-----------------------------------------------------------------

  private String getNowPlayingText(AudioItem audioItem) {
    // Builds "title (artist, album, year)" from the parts present. For example, "Song", "Band",
    // "", "1999" gives "Song (Band, 1999)". A non-empty result is wrapped in the listening_to
    // string; otherwise an empty string is returned.
    String text = "";
    if (audioItem != null) {
      String title = audioItem.title;
      if (title != null && title.length() > 0) {
        String artist = audioItem.artist;
        String album = audioItem.album;
        String year = audioItem.year;
        boolean hasArtist = artist != null && artist.length() > 0;
        boolean hasAlbum = album != null && album.length() > 0;
        boolean hasYear = year != null && year.length() > 0;
        if (hasArtist || hasAlbum || hasYear) {
          String details = title + " (";
          if (hasArtist) {
            details += artist;
            if (hasAlbum) {
              details += ", " + album;
            }
            if (hasYear) {
              details += ", " + year;
            }
          } else if (hasAlbum) {
            details += album;
            if (hasYear) {
              details += ", " + year;
            }
          } else if (hasYear) {
            details += year;
          }
          title = details + ")";
        }
        // Remote items get their URI added after a space. For example, "Song (Band)" for a remote
        // item becomes "Song (Band)" followed by a space and the URI.
        text = audioItem.isRemote() ? (title.length() > 0 ? title + " " : title) + audioItem.uri : title;
      } else {
        // Without a title, the URI alone is used, and an item with neither gives an empty result.
        String url = audioItem.uri;
        if (url != null && url.length() > 0) {
          text = audioItem.uri;
        }
      }
    }
    return text.length() > 0 ? getString(R.string.listening_to, text) : "";
  }

  /**
   * The code and index are stored first, so the permission callbacks can finish the request later.
   * With storage permission already granted, the sound is set at once. Otherwise the app explains
   * the request or asks for permission directly.
   */
  private void requestWriteAndSetSound(int requestCode, int trackIndex) {
    pendingPermissionRequest = requestCode;
    pendingItemIndex = trackIndex;

    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED) {

      if (ActivityCompat.shouldShowRequestPermissionRationale(this,
          Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        String message = getString(R.string.file_save_permission_request);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            switch (which) {
              case DialogInterface.BUTTON_POSITIVE:
                // The permission request uses the stored code, so onRequestPermissionsResult maps
                // it back to the sound type.
                ActivityCompat.requestPermissions(Audioplayer_1615301744_95d69f7451.this,
                  new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingPermissionRequest);
                break;

              default:
                pendingPermissionRequest = -1;
                pendingItemIndex = -1;
                break;
            }
          }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            pendingPermissionRequest = -1;
            pendingItemIndex = -1;
          }
        };
        showPermissionDialog(message, listener, cancelListener);
        return;
      }
      ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
        requestCode);
      return;
    }

    // Code 1 sets the ringtone, 2 the notification sound and 3 the alarm sound. Any other code
    // does nothing.
    switch (requestCode) {
      case 1:
        setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
        break;

      case 2:
        setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
        break;

      case 3:
        setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
        break;

      default:
        break;
    }

    // Done with this request, so clear the stored parameters.
    pendingPermissionRequest = -1;
    pendingItemIndex = -1;
  }

  /**
   * Asks the manager to load the saved playlist, passing the max age. The answer comes back as a
   * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
   */
  private void scheduleLoadPlaylist(long maxAgeMillisecs) {
    Intent serviceIntent = new Intent(PLAYLIST_MANAGER_ACTION_LOAD, null,
      this, Audioplayer_1615301744_95d69f7451_PlaylistManager.class);
    serviceIntent.putExtra(PLAYLIST_MANAGER_EXTRA_FILENAME, PLAYLIST_METADATA_FILE);
    serviceIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
    startService(serviceIntent);
  }

  /**
   * Can be called from fetch callbacks. The task fields are cleared at once, and the dialog work
   * is posted to the UI thread: the progress dialog is removed, the fields are filled, the scroll
   * is reset and the info dialog is opened.
   */
  void showTrackInfo(final AudioItem audioItem, final ShoutcastMetadata metadata) {
    loadTask = null;
    pendingItem = null;
    if (handler != null) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          removeDialog(GETTING_TRACK_INFO_DIALOG);
          setTrackInfo(audioItem, metadata);
          trackInfoScrollY = 0;
          showingTrackInfo = true;
          showDialog(TRACK_INFO_DIALOG);
          isNewHtml(audioItem.uri);
        }
      });
    }
  }

  /**
   * Fills the fields that onPrepareDialog shows. Artist, album and year are always cleared here,
   * and the description comes from the item.
   */
  private void setTrackInfo(AudioItem audioItem, ShoutcastMetadata metadata) {
    String shoutcastText;
    // ShoutcastMetadata.empty() is a sentinel compared by identity; both null and empty() mean no
    // stream data.
    if (metadata != null && metadata != ShoutcastMetadata.empty()) {
      // A song title from the stream goes below the item title after a blank line. For example,
      // item "Radio" with song "Tune" gives "Radio", an empty line, then "Tune".
      String linefeed = System.getProperty("line.separator");
      trackTitle = metadata.getSongTitle().length() > 0
        ? audioItem.title + linefeed + linefeed + metadata.getSongTitle() : audioItem.title;
      // A non-zero status reads as online. Listener counts and bitrate follow, one per line.
      shoutcastText = new StringBuilder()
        .append(getString(metadata.status != 0
          ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(linefeed)
        .append(getString(R.string.metadata_current_listeners,
          Integer.valueOf(metadata.currentListeners), Integer.valueOf(metadata.uniqueListeners))).append(linefeed)
        .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.peakListeners))).append(linefeed)
        .append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.maxListeners))).append(linefeed)
        .append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.bitrate))).toString();
    } else {
      trackTitle = audioItem.title;
      shoutcastText = "";
    }
    trackShoutcast = shoutcastText;
    trackArtist = "";
    trackAlbum = "";
    trackYear = "";
    trackDescription = audioItem.description;
  }

  /**
   * Sequential mode shows the plain shuffle icon in the inactive accent color. Shuffle mode keeps
   * the icon and uses the primary color to mark it active.
   */
  private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
    ImageButton indicator = (ImageButton) findViewById(R.id.indicator_shuffle);
    if (indicator != null) {
      int color;
      switch (shuffleMode) {
        case SEQUENTIAL:
          indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
          color = accentColor;
          break;

        case SHUFFLE:
          color = primaryColor;
          break;

        default:
          indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
          indicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
          return;
      }
      indicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
  }

  /**
   * Sets the mode on the activity's playlist and reshuffles it, then on the service's playlist.
   * The service's list is reshuffled only when its order differs from the activity's or the
   * activity has no playlist, so a list shared by both is not shuffled twice.
   */
  private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
    if (playlist != null) {
      playlist.shuffleMode = shuffleMode;
      if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
        playlist.shuffle();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    }
    Playlist servicePlaylist = null;
    if (audioService != null) {
      servicePlaylist = audioService.getPlaylist();
    }
    if (servicePlaylist != null) {
      servicePlaylist.shuffleMode = shuffleMode;
      if (shuffleMode == Playlist.ShuffleMode.SHUFFLE
          && (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)) {
        servicePlaylist.shuffle();
      }
    }
    updateShuffleIndicator(shuffleMode);
    // Stored by enum name with commit. getShuffleMode reads this value before any playlist, so the
    // mode outlives the playlist.
    SharedPreferences settings = getPrefs();
    if (settings != null) {
      SharedPreferences.Editor editor = settings.edit();
      if (editor != null) {
        editor.putString(SAVED_PLAYLIST_MODE, shuffleMode.name());
        editor.commit();
      }
    }
    if (message != null && message.length() > 0) {
      showToast(message);
    }
  }

  /**
   * OFF shows the plain icon in the accent color. ONE_TRACK shows the repeat-one icon and
   * ALL_TRACKS the plain icon, both in the primary color.
   */
  private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
    ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
    if (indicator != null) {
      int color;
      switch (repeatMode) {
        case OFF:
          indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
          color = accentColor;
          break;

        case ONE_TRACK:
          indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
          color = primaryColor;
          break;

        case ALL_TRACKS:
          indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
          indicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
          color = primaryColor;
          break;

        default:
          indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
          indicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
          return;
      }
      indicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
  }

  /**
   * The mode goes to the service and the playlist, then to the preferences, which getRepeatMode
   * reads first.
   */
  private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
    if (audioService != null) {
      audioService.setRepeatMode(repeatMode);
    }
    if (playlist != null) {
      playlist.repeatMode = repeatMode;
    }
    updateRepeatIndicator(repeatMode);
    SharedPreferences settings = getPrefs();
    if (settings != null) {
      SharedPreferences.Editor editor = settings.edit();
      if (editor != null) {
        editor.putString(SAVED_REPEAT_MODE, repeatMode.name());
        editor.commit();
      }
    }
    if (message != null && message.length() > 0) {
      showToast(message);
    }
  }

  /**
   * OK and cancel share one listener, which tells them apart by the button id it receives.
   * Dismissing the dialog calls the cancel listener instead.
   */
  private void showPermissionDialog(String message, DialogInterface.OnClickListener listener,
      DialogInterface.OnCancelListener cancelListener) {
    new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener)
      .setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
  }

  /**
   * The pause button shows only while audio plays from this playlist. In every other case the play
   * button shows.
   */
  private void updatePlayPauseButtons(boolean playing) {
    boolean playingCurrent = (playing && isPlayingCurrentPlaylist());

    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null) {
      if (playingCurrent) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }

    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      if (playingCurrent) {
        pauseButton.setVisibility(View.VISIBLE);
      } else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  private static boolean isCachedFilePresent(AudioCacheService cacheService, String url) {
    // False for an unbound cache service or a null or empty url.
    return cacheService != null && url != null && url.length() > 0
      && new File(cacheService.getFilePath(url)).exists();
  }

  /**
   * False for null and for the last stream that failed. For example, after a failed fetch for URI
   * U, isNewHtml(U) is false until another failure replaces lastBadHtml.
   */
  private boolean isNewHtml(String html) {
    return html != null && !html.equals(lastBadHtml);
  }

  /**
   * Stores the request, then offers to open the system screen where this package can be allowed to
   * change settings. The result comes back in onActivityResult with REQUEST_WRITE_SETTINGS, and a
   * refusal or cancel clears the request.
   */
  private void requestWriteSettingsAndSet(int requestCode, int trackIndex) {
    pendingPermissionRequest = requestCode;
    pendingItemIndex = trackIndex;
    String message = getString(R.string.write_settings_permission_request);
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        switch (which) {
          case DialogInterface.BUTTON_POSITIVE:
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:com.ixlerel.dev1070938.app1175764"));
            startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
            break;

          default:
            pendingPermissionRequest = -1;
            pendingItemIndex = -1;
            break;
        }
      }
    };
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        pendingPermissionRequest = -1;
        pendingItemIndex = -1;
      }
    };
    showPermissionDialog(message, listener, cancelListener);
  }

  // Hands the new playlist to the service, keeping the service's current track selected.
  private void syncServicePlaylist(Playlist newPlaylist) {
    if (audioService != null && newPlaylist != null) {
      Playlist servicePlaylist = audioService.getPlaylist();
      if (servicePlaylist != null) {
        Playlist.prepareComparison();
        // If the service's list already matches, only the player state is copied. If it is a
        // different playlist, the method returns without handing the new one to the service.
        if (!servicePlaylist.matches(playlist)) {
          if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
            return;
          }
          int index = servicePlaylist.getCurrentIndex();
          // If the service's index is -1 or points at a different item in the new list than the one
          // playing, the playing track is searched for in the new list: first by item, then by URL.
          if (index == -1 || !AudioItem.areSame(newPlaylist.getItem(index), audioService.getCurrentItem())) {
            AudioItem serviceTrack = audioService.getCurrentItem();
            if (serviceTrack != null) {
              index = newPlaylist.indexOf(serviceTrack);
              if (index == -1) {
                index = newPlaylist.indexOfUri(serviceTrack.uri);
              }
            } else {
              index = -1;
            }
          }
          if (newPlaylist.isValidIndex(index)) {
            newPlaylist.setCurrentIndex(index);
          }
        }
        // The new object takes the service's playback state before the service gets it.
        newPlaylist.playerState = audioService.getPlaybackState();
      }
      audioService.setPlaylist(newPlaylist);
      audioService.retryCount = 0;
    }
  }

  private void showToast(String message) {
    if (message != null && message.length() > 0) {
      if (toast == null) {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (toast != null) {
        toast.setText(message);
        toast.show();
      }
    }
  }

  /**
   * Primary becomes the contrast color, taken from the toolbar theme when -1 is passed. Accent is
   * the theme's inactive variant of primary. If there is no toolbar theme, -1 keeps the old
   * primary and accent equals primary.
   */
  private void applyToolbarColors(int contrastColor) {
    if (contrastColor == -1) {
      // Take the color from the toolbar theme.
      int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
      if (toolbarTheme != 0) {
        contrastColor = ThemeUtils.getContrastColor(ThemeUtils.getThemeColor(this, toolbarTheme));
        primaryColor = contrastColor;
      }
    } else {
      primaryColor = contrastColor;
    }

    accentColor = primaryColor;
    int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
    if (toolbarTheme != 0) {
      accentColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemeColor(this, toolbarTheme), primaryColor);
    }

    // Buttons, title and times are tinted primary. The shuffle and repeat indicators start in the
    // accent color until their update methods recolor them.
    ImageView icon = (ImageView) findViewById(R.id.play);
    if (icon != null) {
      icon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
    }
    icon = (ImageView) findViewById(R.id.pause);
    if (icon != null) {
      icon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
    }

    TextView textView = (TextView) findViewById(R.id.track_title);
    if (textView != null) {
      textView.setTextColor(primaryColor);
    }
    textView = (TextView) findViewById(R.id.time_current);
    if (textView != null) {
      textView.setTextColor(primaryColor);
    }

    icon = (ImageView) findViewById(R.id.prev);
    if (icon != null) {
      icon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
    }
    icon = (ImageView) findViewById(R.id.next);
    if (icon != null) {
      icon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
    }
    icon = (ImageView) findViewById(R.id.indicator_shuffle);
    if (icon != null) {
      icon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
    }
    icon = (ImageView) findViewById(R.id.indicator_repeat);
    if (icon != null) {
      icon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
    }

    textView = (TextView) findViewById(R.id.time_total);
    if (textView != null) {
      textView.setTextColor(primaryColor);
    }
  }

  /**
   * Checks in order: external storage mounted, playlist present, valid index, not a live stream,
   * and phone hardware for the ringtone type. Each failed check shows its own toast. The ringtone
   * service receives the item, the playlist folder and the type.
   */
  private void setRingtone(int trackIndex, int ringtoneType) {
    if (isExternalStorageMounted()) {
      if (playlist != null) {
        AudioItem audioItem;
        if (playlist.isValidIndex(trackIndex)) {
          audioItem = playlist.getItem(trackIndex);
        } else {
          audioItem = null;
        }

        if (audioItem != null) {
          if (audioItem.type.isLiveStream()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
              Toast.LENGTH_LONG).show();
            return;
          }
          if (!hasPhoneHardware() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
          }
          Intent service = new Intent(this, SetRingtoneService.class);
          service.putExtra("com.ixlerel.dev1070938.app1175764.SetRingtoneService.AUDIO_ITEM", audioItem);
          service.putExtra("com.ixlerel.dev1070938.app1175764.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
          service.putExtra("com.ixlerel.dev1070938.app1175764.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
          startService(service);
          return;
        }
        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        return;
      }
      Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      return;
    }
    Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
      Toast.LENGTH_LONG).show();
  }

  private void setTotalTimeText(String title) {
    if (totalTimeView == null) {
      totalTimeView = (TextView) findViewById(R.id.time_total);
    }
    if (totalTimeView != null) {
      totalTimeView.setText(title);
    }
  }

  /**
   * Selects the track, then plays it only when the adapter has an item at that index and a service
   * reference exists. If the connection is down, the same intent is used to bind again and
   * onServiceConnected refreshes the UI.
   */
  private void playTrackAt(int index) {
    if (playlist != null) {
      playlist.setCurrentIndex(index);
    }
    TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();
    if ((adapter != null ? (AudioItem) adapter.getItem(index) : null) != null && audioService != null) {
      audioService.setPlaylist(playlist);
      audioService.retryCount = 0;
      audioService.setAutoPlay(false);
      Intent intent = new Intent(audioService.getPlayAction(),
        null, this, audioService.getClass());
      intent.putExtra(EXTRA_TRACK_INDEX, index);
      startService(intent);
      // Cleared so the title view is looked up again on the next update.
      trackTitleView = null;
      if (!serviceBound) {
        bindPending = true;
        bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        return;
      }
      refreshPlayerUi();
    }
  }

  private void setCurrentTimeText(String title) {
    if (currentTimeView == null) {
      currentTimeView = (TextView) findViewById(R.id.time_current);
    }
    if (currentTimeView != null) {
      currentTimeView.setText(title);
    }
  }

  /**
   * Always returns "audio_event".
   */
  private static String getAnalyticsEventName() {
    return "Audio".toLowerCase() + "_event";
  }

  /**
   * Only the three RingtoneManager types are accepted. Any other value throws
   * IllegalArgumentException.
   */
  private String getRingtoneTypeName(int ringtoneType) {
    int messageId;
    switch (ringtoneType) {
      case RingtoneManager.TYPE_RINGTONE:
        messageId = R.string.ringtone;
        break;

      case RingtoneManager.TYPE_NOTIFICATION:
        messageId = R.string.notification_sound;
        break;

      case RingtoneManager.TYPE_ALARM:
        messageId = R.string.alarm_sound;
        break;

      default:
        throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    }
    return getString(messageId);
  }

  /**
   * statusText is updated even when the view is missing, so the text is still saved and compared
   * later.
   */
  private void setTrackTitleText(String title) {
    statusText = title;
    if (trackTitleView == null) {
      trackTitleView = (TextView) findViewById(R.id.track_title);
    }
    if (trackTitleView != null) {
      trackTitleView.setText(title);
    }
  }

  /**
   * Seeds the manager's static slot with a playlist built from the key, current modes and
   * class-name id. It then sends the resource array ids and asks for a save after expanding, and
   * the PLAYLIST_EXPANDED broadcast delivers the result.
   */
  private void startPlaylistExpand() {
    Intent serviceIntent = new Intent(PLAYLIST_MANAGER_ACTION_EXPAND, null,
      getApplicationContext(), Audioplayer_1615301744_95d69f7451_PlaylistManager.class);
    Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
    builder.key = PLAYLIST_KEY;
    builder.expansionMode = Playlist.ExpansionMode.AUTOMATIC;
    builder.shuffleMode = getShuffleMode();
    builder.repeatMode = getRepeatMode();
    builder.id = getClass().getName();
    Audioplayer_1615301744_95d69f7451_PlaylistManager.setCurrentPlaylist(builder.build());
    serviceIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILES_RES_ID",
      R.array.Audioplayer_1615301744_95d69f7451_track_files);
    serviceIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TITLES_RES_ID",
      R.array.Audioplayer_1615301744_95d69f7451_track_titles);
    serviceIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
      R.array.Audioplayer_1615301744_95d69f7451_track_descriptions);
    serviceIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TRACK_TYPES_RES_ID",
      R.array.Audioplayer_1615301744_95d69f7451_track_types);
    serviceIntent.putExtra(PLAYLIST_MANAGER_EXTRA_FILENAME, PLAYLIST_METADATA_FILE);
    serviceIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    startService(serviceIntent);
    startRefreshAnimation();
  }

  /**
   * The adapter is created on the first call and given the new playlist afterwards. The saved
   * scroll position is then restored.
   */
  private void refreshPlaylistAdapter() {
    if (recyclerView == null)
      return;

    if (recyclerView.getAdapter() == null) {
      recyclerView.setAdapter(new TrackListAdapter(this, this, this, playlist,
        R.layout.audio_list_row_audioplayer_1615301744_95d69f7451));
    } else {
      TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();
      if (adapter != null) {
        adapter.setPlaylist(playlist);
      }
    }
    restoreListScroll();
    if (playlist != null && audioService != null) {
      if (autoPlayTrack >= 0) {
        boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
        // Precedence groups this as isStopped() || (isPaused() && !isCurrent). The requested track
        // plays when the service is stopped, or paused on another playlist. autoPlayTrack is
        // cleared either way.
        if (audioService.isStopped() || audioService.isPaused() && !isCurrent) {
          playTrackAt(autoPlayTrack);
        }
        autoPlayTrack = -1;
      } else {
        if (!pendingAutoPlay) {
          return;
        }
        boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
        if (audioService.isStopped() || audioService.isPaused() && !isCurrent) {
          playTrackAt(0);
        }
      }
      pendingAutoPlay = false;
    }
  }

  private SharedPreferences getPrefs() {
    return getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
  }

  /**
   * loadSavedRepeatMode returns OFF when nothing is stored, so the playlist and service fallbacks
   * apply only when it returns null.
   */
  protected Playlist.RepeatMode getRepeatMode() {
    Playlist.RepeatMode mode = loadSavedRepeatMode();
    if (mode == null) {
      if (playlist != null) {
        mode = playlist.repeatMode;
      } else if (audioService != null) {
        mode = audioService.getRepeatMode();
      } else {
        mode = Playlist.RepeatMode.OFF;
      }
    }
    return mode;
  }

  protected Playlist.ShuffleMode getShuffleMode() {
    Playlist.ShuffleMode mode = loadSavedShuffleMode();
    if (mode == null) {
      if (playlist != null) {
        mode = playlist.shuffleMode;
      } else if (audioService != null) {
        mode = audioService.getShuffleMode();
      } else {
        mode = Playlist.ShuffleMode.SEQUENTIAL;
      }
    }
    return mode;
  }

  /**
   * A stored value that is not a constant name makes valueOf throw IllegalArgumentException.
   */
  protected Playlist.RepeatMode loadSavedRepeatMode() {
    SharedPreferences prefs = getPrefs();
    return prefs != null
      ? Playlist.RepeatMode.valueOf(prefs.getString(SAVED_REPEAT_MODE, Playlist.RepeatMode.OFF.name())) : null;
  }

  protected Playlist.ShuffleMode loadSavedShuffleMode() {
    SharedPreferences prefs = getPrefs();
    return prefs != null
      ? Playlist.ShuffleMode.valueOf(prefs.getString(SAVED_PLAYLIST_MODE, Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
  }

  /**
   * Reads the index saved by saveListState from the activity's own preferences. It defaults to the
   * first row.
   */
  private void restoreListScroll() {
    SharedPreferences saved = getPreferences(MODE_PRIVATE);
    if (saved != null) {
      int listIndex = saved.getInt(SAVED_LIST_INDEX, 0);
      if (layoutManager != null) {
        layoutManager.scrollToPosition(listIndex);
      }
    }
  }

  /**
   * The first fully visible row is saved, and 0 when none is fully visible. The playlist's state
   * and index are saved alongside it.
   */
  private void saveListState() {
    if (layoutManager != null) {
      int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
      if (listIndex == -1) {
        listIndex = 0;
      }
      SharedPreferences preferences = getPreferences(MODE_PRIVATE);
      if (preferences != null) {
        SharedPreferences.Editor editor = preferences.edit();
        if (editor != null) {
          editor.putInt(SAVED_LIST_INDEX, listIndex);
          if (playlist != null) {
            editor.putString(SAVED_PLAYER_STATE, playlist.playerState.name());
            editor.putInt(SAVED_CURRENT_TRACK, playlist.getCurrentIndex());
          }
          editor.commit();
        }
      }
    }
  }

  private void resetSeekBar() {
    if (seekBar == null) {
      seekBar = (SeekBar) findViewById(R.id.seekbar);
    }
    if (seekBar != null) {
      seekBar.setProgress(0);
    }
    setCurrentTimeText("0:00");
  }

  private boolean isPlayingCurrentPlaylist() {
    return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
  }

  /**
   * Below API 23 no special permission is needed to write system settings.
   */
  private boolean canWriteSettings() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
  }

  /**
   * A missing TelephonyManager counts as phone hardware. A phone type of NONE does not.
   */
  private boolean hasPhoneHardware() {
    TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
  }

  private void startBlink() {
    if (blinker != null) {
      blinker.start();
    }
  }

  private static boolean isExternalStorageMounted() {
    // "mounted" is the value of Environment.MEDIA_MOUNTED.
    return "mounted".equals(Environment.getExternalStorageState());
  }

  /**
   * Expanding the refresh item's action view is the animation.
   */
  private void startRefreshAnimation() {
    if (refreshMenuItem != null) {
      MenuItemCompat.expandActionView(refreshMenuItem);
      startProgressWhenReady = false;
    } else {
      // The menu is not ready yet; start once it is created.
      startProgressWhenReady = true;
    }
  }

  private void stopRefreshAnimation() {
    if (refreshMenuItem != null) {
      MenuItemCompat.collapseActionView(refreshMenuItem);
    }
    startProgressWhenReady = false;
  }

  /**
   * Looks up the seek bar again on every call. If the service plays this playlist, the bar shows
   * its position and duration, gets a seek listener, and the updater is scheduled. Otherwise the
   * bar, times, title and buttons go back to their idle values.
   */
  private void refreshPlayerUi() {
    seekBar = (SeekBar) findViewById(R.id.seekbar);
    if (seekBar != null) {
      if (audioService != null && isPlayingCurrentPlaylist()) {
        seekBar.setEnabled(true);
        if (audioService.isPrepared()) {
          seekBar.setMax(audioService.getDuration());
          // The service's title is shown only when no title is shown yet or the line reads
          // no_track, so an error or custom status is kept.
          if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
            setTrackTitleText(audioService.getNowPlayingText());
          }

          int progress = audioService.getCurrentPosition();
          String time;
          if (progress != -1) {
            seekBar.setProgress(progress);
            time = TimeFormatter.format(progress);
          } else {
            seekBar.setProgress(0);
            time = "0:00";
          }
          setCurrentTimeText(time);

          int duration = audioService.getDuration();
          setTotalTimeText(duration != -1 ? TimeFormatter.format(duration) : "0:00");

          if (audioService.isPlaying()) {
            seekBar.postDelayed(progressUpdater, SEEK_BAR_UPDATE_INTERVAL);
          }
        } else {
          seekBar.setProgress(0);
        }

        // User drags seek the service only while it still plays this playlist. The time label
        // follows the drag either way.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
          @Override
          public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (fromUser && audioService != null) {
              if (isPlayingCurrentPlaylist()) {
                audioService.seekTo(progress);
              }
              setCurrentTimeText(TimeFormatter.format(progress));
            }
          }

          @Override
          public void onStartTrackingTouch(SeekBar bar) {
          }

          @Override
          public void onStopTrackingTouch(SeekBar bar) {
          }
        });

        updatePlayPauseButtons(audioService.isPlaying());
        return;
      }
      seekBar.setEnabled(false);
      seekBar.setProgress(0);
      updatePlayPauseButtons(false);
      setCurrentTimeText("0:00");
      setTotalTimeText("0:00");
      setTrackTitleText(getString(R.string.no_track));
      showCurrentTimeBlink();
      RecyclerView.Adapter adapter = recyclerView.getAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }

  /**
   * Puts the playlist in the manager's static slot, then asks it to save to the metadata file.
   * PLAYLIST_SAVED comes back when it is done.
   */
  private void savePlaylistService() {
    Intent serviceIntent = new Intent(PLAYLIST_MANAGER_ACTION_SAVE, null,
      this, Audioplayer_1615301744_95d69f7451_PlaylistManager.class);
    serviceIntent.putExtra(PLAYLIST_MANAGER_EXTRA_FILENAME, PLAYLIST_METADATA_FILE);
    Audioplayer_1615301744_95d69f7451_PlaylistManager.setCurrentPlaylist(playlist);
    startService(serviceIntent);
  }

  private void updateModeIndicators() {
    updateShuffleIndicator(getShuffleMode());
    updateRepeatIndicator(getRepeatMode());
  }

  /**
   * Ends a pause blink and leaves the time visible. It does nothing until the time view has been
   * found.
   */
  private void showCurrentTimeBlink() {
    if (blinker != null && currentTimeView != null) {
      blinker.stop();
      currentTimeView.setVisibility(View.VISIBLE);
    }
  }
}
