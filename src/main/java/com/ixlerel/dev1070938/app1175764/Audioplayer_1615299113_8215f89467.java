/*
 * Runs an audio playlist screen: it builds or loads a Playlist, shows it in a RecyclerView, and
 * sends play, pause, seek and skip requests to a bound AudioService through intents and direct
 * calls. Service state comes back as local broadcasts, which the inner receivers turn into seek
 * bar, time, title and play/pause button updates. A bound AudioCacheService and a CacheSyncTask
 * bring each track's download state in line with the files on disk. Loading, expanding and saving
 * the playlist run in a separate playlist manager service, which reports back by broadcast; the
 * activity then adopts that playlist and hands it to AudioService. Shuffle and repeat modes are
 * kept in shared preferences and copied onto both the activity's playlist and the service's
 * playlist. Services are bound and receivers registered in onStart and released in onStop, so
 * service and view references can be null between those calls and many methods check for that.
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

public class Audioplayer_1615299113_8215f89467 extends AndromoActivity
        implements View.OnClickListener, TrackListAdapter.ItemClickListener, TrackListAdapter.ContextMenuListener
{
    /**
     * Ids for the managed-dialog API. DIALOG_GETTING_INFO shows a spinner, and its onPrepareDialog
     * case starts the metadata fetch. When the fetch finishes, the spinner is removed and
     * DIALOG_TRACK_INFO shows the collected fields.
     */
    private static final int DIALOG_TRACK_INFO      = 2;
    private static final int DIALOG_GETTING_INFO    = 3;

    // Context menu groups of the track list.
    private static final int CONTEXT_MENU_GROUP_RINGTONE              = 1;
    private static final int CONTEXT_MENU_GROUP_NOTIFICATION_SOUND    = 2;
    private static final int CONTEXT_MENU_GROUP_ALARM_SOUND           = 3;
    private static final int CONTEXT_MENU_GROUP_SHARE                 = 4;
    private static final int CONTEXT_MENU_GROUP_TRACK_INFO            = 6;
    /**
     * onContextItemSelected reads each context item's group id to choose the action and its item
     * id to choose the playlist position. Every entry added in onCreateContextMenu uses the row
     * position as its item id.
     */
    private static final int CONTEXT_MENU_GROUP_CACHE_ADD             = 11;
    private static final int CONTEXT_MENU_GROUP_CACHE_ENQUEUE         = 12;
    private static final int CONTEXT_MENU_GROUP_CACHE_DOWNLOAD_NOW    = 13;
    private static final int CONTEXT_MENU_GROUP_TOOLBAR_PLAY          = 14;
    private static final int CONTEXT_MENU_GROUP_TOOLBAR_PLAY_TRACK    = 15;
    private static final int CONTEXT_MENU_GROUP_TOOLBAR_PAUSE         = 16;
    private static final int CONTEXT_MENU_GROUP_TOOLBAR_STOP          = 17;
    private static final int CONTEXT_MENU_GROUP_CACHE_CANCEL          = 18;
    private static final int CONTEXT_MENU_GROUP_CACHE_DELETE          = 19;

    /**
     * Set by onToolbarSwatchReady whenever the swatch gives a real colour (not -1), and painted
     * onto the music controls bar.
     */
    private int toolbarColor;
    /**
     * -1 means not yet resolved; onCreate then fills it from AppColors. It is passed to
     * AppColors.getAppName when the share text falls back to the app name.
     */
    int themeColor                              = -1;
    /**
     * The last text passed to setTrackTitle. It is saved in the instance state, and several
     * branches compare it with the no_track string to decide whether the title may be replaced or
     * cleared.
     */
    private String statusText;

    /**
     * Reloaded from PodcastPreferences on every onStart.
     */
    private PlayerType playerType               = PlayerType.STREAM;

    private LocalBroadcastManager broadcastManager;
    /**
     * Each receiver is non-null exactly while it is registered: onStart creates and registers it
     * only when null, and onStop unregisters it and sets it to null, so repeated starts never
     * register a receiver twice.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Taken from the binder in onServiceConnected and cleared in onDestroy. It is null until the
     * first connection arrives, so callers check it before use.
     */
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    private CacheHelper cacheHelper;
    /**
     * Set when the cache connection arrives and cleared on disconnect or in onStop; onStop uses it
     * to decide whether to unbind.
     */
    private boolean cacheBound;

    /**
     * When true, the next handoff of a playlist to the service starts track 0. onServiceConnected
     * and refreshList clear it after they act on it, and onCreate resets it to false.
     */
    private boolean refreshPending;
    /**
     * True when the track resources need expansion by the playlist manager. It decides whether
     * onCreate loads a saved JSON playlist or builds one inline, and it controls saving in onStop
     * and reloading in onRestart.
     */
    private boolean playlistExpandable;
    private MenuItem refreshMenuItem;
    /**
     * refreshAnimating records a refresh animation that was requested before the refresh menu item
     * existed; onCreateOptionsMenu replays it. needRefreshAction decides whether the refresh item
     * is kept in the menu at all.
     */
    private boolean refreshAnimating;
    private boolean needRefreshAction;

    /**
     * One Toast is reused so that quick changes of shuffle or repeat mode replace the shown text
     * instead of queueing more toasts.
     */
    private Toast toast = null;

    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;
    /**
     * The screen's own playlist. The service may hold a different instance, so isSamePlaylist
     * comparisons decide whether this screen is the one the service is playing.
     */
    private Playlist playlist;
    private boolean retainingInstance;

    /**
     * State of the track info dialog. These values go into the instance state bundle and are read
     * back in onCreate, so the dialog can be refilled after the activity is recreated.
     */
    boolean	showingTrackInfo;
    int trackInfoScrollY;
    private View trackInfoView;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose details are being fetched. It is set while DIALOG_GETTING_INFO is active and
     * cleared when the fetch finishes or is cancelled. It is also saved so a recreated activity
     * knows a fetch was in progress.
     */
    AudioItem pendingInfoItem;
    TrackInfoTask trackInfoTask;
    /**
     * URL of the last live stream whose metadata fetch failed with code -3 or -1. isNewHtml
     * compares against it so that stream is not fetched again. It is volatile because the fetch
     * callback writes it.
     */
    volatile String lastBadHtml;

    /**
     * Both start as white with alpha 0xdf (223 of 255) until applyThemeColors derives them from
     * the toolbar theme. accentColor tints the active controls; secondaryColor tints the shuffle
     * and repeat indicators when they are off.
     */
    private int accentColor                     = 0xdfffffff;
    private int secondaryColor                  = 0xdfffffff;

    private CacheSyncTask cacheTask;
    /**
     * 1, 2 or 3 for ringtone, notification sound or alarm, and -1 when nothing is pending. It
     * survives the trip to the settings screen and the permission prompt, and is reset to -1 once
     * the request is used or refused.
     */
    private int permissionRequestCode           = -1;
    /**
     * The playlist position of the track to set as a system sound; it is passed to setSystemSound
     * as its first argument. -1 means nothing is pending.
     */
    private int pendingRingtoneType             = -1;
    private boolean serviceBound                = false;
    /**
     * Set when bindService is called and cleared only in onStop. This stops onStart from binding
     * again while a connection is on its way or already made.
     */
    private boolean serviceBindPending          = false;

    // Defaults should be true here.
    private boolean ringtoneMenuEnabled         = true;
    private boolean notificationMenuEnabled     = true;
    private boolean alarmMenuEnabled            = true;
    private boolean shareMenuEnabled            = true;
    /**
     * When true, onCreateOptionsMenu pins the share action to the toolbar with its icon; when
     * false, the share item is removed from the menu.
     */
    private boolean shareInActionBar            = true;

    /**
     * Flipped on every blink timer tick, so the current-time label alternates between visible and
     * invisible while playback is paused.
     */
    private boolean blinkVisible                = false;
    /**
     * Created when the activity object is constructed. Fetch callbacks post their dialog work
     * through it so that work runs on the activity's thread.
     */
    private final Handler handler               = new Handler();

    /**
     * The display rotation captured at the end of onCreate.
     */
    private int lastRotation                    = -1;

    private static boolean firstLaunch          = true;

    /**
     * Track index from the launching intent's AutoPlayTrack extra, with -1 for none. It is read
     * only on a fresh launch, and used once by onServiceConnected or refreshList, whichever first
     * has both a playlist and a service.
     */
    private int autoPlayTrack                   = -1;

    private static AndromoActivity.ActivityHelper parentChecker = new AndromoActivity.ActivityHelper();


    /**
     * True when cache is non-null and a file exists at getFilePath for url. A null or
     * empty url gives false.
     */
    private static boolean isExpandedPlaylistLoadedFlag(final AudioCacheService cache, final String url) {
        if (cache != null && url != null && url.length() > 0) {
            // getFilePath maps the URL to its location in the cache. The entry counts as present
            // only if a file really exists at that path.
            final File loadedFlag = new File(cache.getFilePath(url));
            return loadedFlag.exists();
        }
        return false;
    }


    /**
     * Runs when the AudioService binding completes. The UI is refreshed first, then the two
     * playlists are reconciled, then any pending auto-play runs. This order lets playTrack hand
     * the service the playlist the screen has just settled on.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            // The binder keeps the service in serviceRef; get() may give null, so the branches
            // below check audioService again.
            ServiceBinder binder = (ServiceBinder) service;
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;

            // Shows the connected service's position, duration and title straight away; if the
            // service is paused on this list, the time label starts blinking.
            refreshPlaybackUi();

            if (audioService != null && isPlayingThisPlaylist()) {
                final AudioService.PlaybackState state = audioService.getPlaybackState();
                if (state == AudioService.PlaybackState.Paused) {
                    if (blinkTimer != null) {
                        blinkTimer.start();
                    }
                }
            }

            // A non-empty service playlist that is the same list replaces the screen's instance,
            // so both share one current index and one shuffle order. An empty or missing service
            // playlist is replaced by the screen's playlist. A non-empty but different service
            // playlist is left alone on both sides.
            if (playlist != null && audioService != null) {
                final Playlist svcPlaylist = audioService.getPlaylist();
                if (svcPlaylist != null && svcPlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(svcPlaylist)) {
                        playlist = svcPlaylist;
                        // The retry count is reset and auto-play turned off each time the service
                        // takes or keeps a playlist from this screen; the same two steps recur
                        // before most play and pause requests in this class.
                        audioService.retryCount = 0;
                        audioService.setAutoPlay(false);
                        final TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(svcPlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;
                    audioService.setAutoPlay(false);
                }

                // A pending auto-play index takes priority over refreshPending. Both paths clear
                // refreshPending, so the automatic start happens at most once per connection.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    refreshPending = false;
                } else if (refreshPending) {
                    playTrack(0);
                    refreshPending = false;
                }
            }

            // The indicators are redrawn after connecting because getShuffleMode and getRepeatMode
            // can fall back to the service's modes.
            final Playlist.ShuffleMode shuffleMode = getShuffleMode();
            updateShuffleIndicator(shuffleMode);
            final Playlist.RepeatMode repeatMode = getRepeatMode();
            updateRepeatIndicator(repeatMode);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0)
        {
            // Only the flag is cleared. audioService keeps its last reference until onDestroy sets
            // it to null.
            serviceBound = false;
        }
    };

    /**
     * On connecting, it tells the cache service which data file is current, asks it to load this
     * screen's cache file through loadIfMissing, and then starts a CacheSyncTask to bring each
     * track's cache state in line with the disk.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName arg0, IBinder binder)
        {
            ServiceBinder sb = (ServiceBinder) binder;
            audioCacheService = (AudioCacheService) sb.serviceRef.get();
            cacheBound = true;
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.loadIfMissing("Audioplayer_1615299113_8215f89467_cache.dat");
            // A new task is made for each connection, and onStop cancels it. The task reads the
            // activity's fields directly, so activity must be set before execute.
            cacheTask = new CacheSyncTask();
            cacheTask.activity = Audioplayer_1615299113_8215f89467.this;
            cacheTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0)
        {
            cacheBound = false;
            // The bound reference is not cleared here; onStop sets audioCacheService to null when
            // it unbinds.
            cacheHelper = null;
        }
    };

    /**
     * Returns "audio_event": the literal "Audio" is lower-cased and given the "_event" suffix.
     */
    private static String getAnalyticsEventName() {
        return ("Audio").toLowerCase() + "_event";
    }

    /**
     * Storage step of setting a system sound. type is 1, 2 or 3 (ringtone, notification, alarm)
     * and which is the playlist position. Both are stored in fields first, so the later permission
     * callbacks can finish the job. If write access is already granted, setSystemSound runs at
     * once and the stored values are cleared. If not, a rationale dialog is shown or the
     * permission is requested directly, with type as the request code, so
     * onRequestPermissionsResult can map the result back.
     */
    private void ensureStorageAccess(int type, int which) {
        permissionRequestCode = type;
        pendingRingtoneType = which;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The platform reports true here after the user has refused once, so the explanation
            // dialog comes before the second request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // showPermissionDialog attaches this listener to both OK and Cancel, so
                        // which tells them apart. Any button other than positive clears the stored
                        // values, so a later result cannot act on an old position.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // permissionRequestCode is read when the button is clicked, not
                                // when the dialog was built. It still holds the type stored above
                                // unless another request replaced it in between.
                                ActivityCompat.requestPermissions(Audioplayer_1615299113_8215f89467.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;

                            case DialogInterface.BUTTON_NEUTRAL:
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                permissionRequestCode = -1;
                                pendingRingtoneType = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        permissionRequestCode = -1;
                        pendingRingtoneType = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode);
            }
            // The stored values stay in place; onRequestPermissionsResult uses them and clears
            // them.
            return;
        }

        // Example: type 2 with which 5 sets the track at position 5 as the notification sound. Any
        // other code sets nothing.
        switch (permissionRequestCode) {
            case 1: setSystemSound(pendingRingtoneType, RingtoneManager.TYPE_RINGTONE); break;
            case 2: setSystemSound(pendingRingtoneType, RingtoneManager.TYPE_NOTIFICATION); break;
            case 3: setSystemSound(pendingRingtoneType, RingtoneManager.TYPE_ALARM); break;
            default: break;
        }

        // Cleared on the granted path too, so every call of this method ends with nothing pending
        // unless it is waiting for a permission answer.
        permissionRequestCode = -1;
        pendingRingtoneType = -1;
    }

    /**
     * First step when the app may not modify system settings. It explains the need, then opens the
     * system screen for this package with request code 50. The onActivityResult case for 50 checks
     * again and, if allowed, continues with ensureStorageAccess using the stored type and
     * position.
     */
    private void requestWriteSettings(int type, int which) {
        permissionRequestCode = type;
        pendingRingtoneType = which;

        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                final Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // The package URI opens this app's own entry on the write-settings
                                // screen instead of the general list.
                                intent.setData(Uri.parse("package:com.ixlerel.dev1070938.app1175764"));
                                startActivityForResult(intent, 50);
                                break;

                            case DialogInterface.BUTTON_NEUTRAL:
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                permissionRequestCode = -1;
                                pendingRingtoneType = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        permissionRequestCode = -1;
                        pendingRingtoneType = -1;
                    }
                });
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist, passing maxAge as the
     * max-age extra in milliseconds. The answer comes back as a PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED broadcast, handled by PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAge) {
        final Intent intent = new Intent("com.ixlerel.dev1070938.app1175764.Audioplayer_1615299113_8215f89467.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1615299113_8215f89467_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME", "Audioplayer_1615299113_8215f89467_playlist.json");
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Updates the seek bar and the current time once, then posts itself again after 1000 ms for as
     * long as the service reports playing. The chain ends by itself when playback stops, or when
     * the service or the seek bar is null.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run()
        {
            if (audioService == null) {
                return;
            }

            if (seekBar != null) {
                final int musicPos = audioService.getCurrentPosition();
                // The service reports -1 when it has no position; the label then shows 0:00
                // instead of a formatted value.
                if (musicPos != -1) {
                    seekBar.setProgress(musicPos);
                    final String timeStr = TimeFormatter.format(musicPos);
                    setCurrentTime(timeStr);
                } else {
                    seekBar.setProgress(musicPos);
                    setCurrentTime("0:00");
                }
                if (audioService.isPlaying()) {
                    // Schedule next update in 1 second.
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    /**
     * Handles broadcasts from the service. Every broadcast is ignored unless the service is
     * playing this screen's playlist, so playback started from another screen does not change this
     * UI. Each action returns after its own branch, so one intent is handled at most once.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            String state;

            if (!isPlayingThisPlaylist()) {
                return;
            }

            if ("com.ixlerel.dev1070938.app1175764.broadcast.STATE_CHANGED".equals(action)) {
                state = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException when the state extra names no
                // PlaybackState, and NullPointerException when the extra is missing.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // A new track is starting: show its title, switch to the pause button, and
                    // reset the seek bar and time to zero before any position arrives.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopTimeBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;

                    case Playing:
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        stopTimeBlink();
                        break;

                    // Only the paused state starts the time blink; Preparing, Playing and Stopped
                    // all stop it and leave the label visible.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                        break;

                    case Stopped:
                        // onStop sets seekBar to null, so it is looked up again before being
                        // reset.
                        if(seekBar == null){
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");

                        updatePlayPauseButtons(false);

                        stopTimeBlink();

                        // Don't reset the track title here if there is an error condition.
                        // For example, if media is not available.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            // Example: when statusText equals no_track, that text stays; any other
                            // title, such as the track that just ended, is cleared to an empty
                            // string.
                            setTrackTitle("");
                        }
                        break;

                    default:
                        break;
                }
                // The whole list is redrawn so each row can show the new playback state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }

            // The position is in the same units as getDuration, which refreshPlaybackUi uses as
            // the bar's maximum; it is also formatted as the current time.
            if ("com.ixlerel.dev1070938.app1175764.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    final int position = intent.getIntExtra("com.ixlerel.dev1070938.app1175764.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }
                return;
            }

            if ("com.ixlerel.dev1070938.app1175764.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.NOW_PLAYING_TEXT");

                // Null or empty text becomes no_track. Non-empty text is blanked when the service
                // is stopped and the title currently shows something other than no_track.
                if (text == null || !(text.length() != 0)) {
                    text = getString(R.string.no_track);
                } else {
                    if (audioService != null && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped) {
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                }
                setTrackTitle(text);
                return;
            }

            // Track changes need no work here; the STATE_CHANGED broadcast that follows a change
            // updates the title and controls.
            if ("com.ixlerel.dev1070938.app1175764.broadcast.TRACK_CHANGED".equals(action)) {
                return;
            }

            // Did we fail to play the requested stream?
            if ("com.ixlerel.dev1070938.app1175764.broadcast.ERROR".equals(action)) {
                // The error message becomes the title and statusText, so refreshPlaybackUi does
                // not overwrite it with the now-playing text unless the title view is gone.
                final String msg = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.ERROR_MESSAGE");
                if (msg != null) {
                    setTrackTitle(msg);
                }
                return;
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    }

    /**
     * Both outcomes of setting a ringtone are received and consumed without changing the UI.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            // Set ringtone/notification sound/alarm succeeded?
            if ("com.ixlerel.dev1070938.app1175764.SetRingtoneService.RINGTONE_SET".equals(action)) {
                return;
            }

            // Set ringtone/notification sound/alarm failed?
            if ("com.ixlerel.dev1070938.app1175764.SetRingtoneService.ERROR".equals(action)) {
                return;
            }
        }
    }

    /**
     * Applies the results of the playlist manager service: load, expand, save and error
     * broadcasts, each handled in its own branch that returns.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            // Load playlist succeeded?
            if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615299113_8215f89467.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Worked out before the playlist field is replaced: true when the service has no
                // playlist, or holds the same list this screen showed before the load. In that
                // case the service is given the loaded playlist below.
                final boolean restored = (audioService != null && (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSamePlaylist(playlist)));

                // Preserve UI state during config changes.
                final Playlist.RepeatMode repeat = getRepeatMode();
                final Playlist.ShuffleMode shuffle = getShuffleMode();

                // The manager hands over its result through a static current playlist, not through
                // the intent. A null result leaves the screen as it was.
                final Playlist loaded = Audioplayer_1615299113_8215f89467_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    // The modes read before the swap are copied onto the loaded playlist, so a
                    // load never changes the user's shuffle or repeat choice.
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;
                    // playlist already refers to the loaded list here, so the matches check inside
                    // syncServicePlaylist compares the service's list with the loaded list itself.
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    // The loaded playlist, now carrying the current modes, is written back at once
                    // through the manager's SAVE action.
                    savePlaylist();

                    // A restored session gets the loaded instance directly, replacing whatever
                    // syncServicePlaylist set, and its retry count is reset.
                    if (restored) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }

                    refreshPlaybackUi();

                    if (audioService != null && isPlayingThisPlaylist()) {
                        final AudioService.PlaybackState st = audioService.getPlaybackState();
                        if (st == AudioService.PlaybackState.Paused) {
                            if (blinkTimer != null) {
                                blinkTimer.start();
                            }
                        }
                    }
                }
                return;
            }

            // Load playlist failed?
            if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615299113_8215f89467.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Nothing to do at this point except to start playlist expansion.
                expandPlaylist();
                return;
            }

            // Expand playlist succeeded?
            if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615299113_8215f89467.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same steps as the load branch, except that there is no save, because
                // expandPlaylist asks the manager to save after expanding.
                final boolean restored = (audioService != null && (audioService.getPlaylist() == null ||
                        audioService.getPlaylist().isSamePlaylist(playlist)));

                // Preserve UI state during config changes.
                final Playlist.RepeatMode repeat = getRepeatMode();
                final Playlist.ShuffleMode shuffle = getShuffleMode();

                final Playlist expanded = Audioplayer_1615299113_8215f89467_PlaylistManager.getCurrentPlaylist();
                if (expanded != null) {
                    playlist = expanded;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    if (restored) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                }
                // The refresh spinner stops even when the manager gives no playlist, so the
                // toolbar is never left spinning after an expansion broadcast.
                stopRefreshAnimation();
                return;
            }

            // Save playlist succeeded?
            if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615299113_8215f89467.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                return;
            }

            // Load or expand playlist failed?
            if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615299113_8215f89467.PlaylistManager.broadcast.ERROR".equals(action)) {
                // An error without a status extra is ignored. valueOf throws when the status names
                // no PlaylistStatus.
                final String status = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.STATUS");
                if (status == null) {
                    return;
                }

                final PlaylistStatus stat = PlaylistStatus.valueOf(status);

                switch(stat) {
                    // Only an expansion error stops the spinner. Other errors leave it as it is,
                    // since a load error does not start one.
                    case ERROR_EXPANDING:
                        stopRefreshAnimation();
                        break;
                    default:
                        break;
                }

                return;
            }
        }
    }

    /**
     * Each tick flips the current-time label between visible and invisible; BlinkTimer decides the
     * tick interval. stopTimeBlink stops the timer and makes the label visible, so it is not left
     * hidden.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run()
        {
            if (currentTimeView != null) {
                if (blinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Builds the views, restores the saved dialog and status state, and starts getting a playlist.
     * Services are not bound here; onStart does that, so the playlist reaches the service later,
     * in onServiceConnected or in the playlist receiver.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1615299113_8215f89467_activity_title);

        // The stub is replaced by the music_controls layout. NO_ID leaves the inflated root with
        // the id from its own layout rather than the stub's id.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton prev = (ImageButton)findViewById(R.id.prev);
        if (prev != null) {
            prev.setOnClickListener(this);
        }

        ImageButton next = (ImageButton)findViewById(R.id.next);
        if (next != null) {
            next.setOnClickListener(this);
        }

        ImageButton shuffleIndicator = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);
        }

        ImageButton repeatIndicator = (ImageButton)findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);
        }

        // The layout must contain this RecyclerView; later code calls recyclerView.getAdapter()
        // without a null check.
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (themeColor == -1) {
            themeColor = AppColors.getThemeId(this);
        }

        boolean needTrackInfo = false;
        // Keys read here must match the ones written in onSaveInstanceState, including
        // "LastBad7Html".
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            pendingInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved pending item means a fetch was running when the activity was destroyed.
            // needTrackInfo then forces the playlist load below to use max age 0.
            if (pendingInfoItem != null) {
                needTrackInfo = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            // Restores a spinner that was running before recreation; onCreateOptionsMenu starts it
            // again once the refresh item exists.
            refreshAnimating = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        final Intent intent = getIntent();
        // The auto-play extra is read only on a fresh launch, so recreating the activity, for
        // example on rotation, does not start the track again.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        refreshPending = false;
        // If the manager is already loading or expanding, no new request is sent. Its result
        // broadcast reaches the receiver that onStart registers.
        if (!Audioplayer_1615299113_8215f89467_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1615299113_8215f89467_track_types,
                    R.array.Audioplayer_1615299113_8215f89467_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Max age 0 when track info is showing or pending; otherwise 86,400,000 ms, which
                // is 24 hours.
                final long cacheMilliSecs = (showingTrackInfo || needTrackInfo ? 0L : 86400000L);
                loadPlaylist(cacheMilliSecs);
            } else {
                // A playlist that needs no expansion is built here from the four resource arrays,
                // on the calling thread, and shown at once without the playlist manager.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.key = "Audioplayer_1615299113_8215f89467/playlist_10";
                Playlist.PlaylistExpander tracks = expander.withResources(this,
                        R.array.Audioplayer_1615299113_8215f89467_track_files,
                        R.array.Audioplayer_1615299113_8215f89467_track_titles,
                        R.array.Audioplayer_1615299113_8215f89467_track_descriptions,
                        R.array.Audioplayer_1615299113_8215f89467_track_types);
                tracks.expansionMode = Playlist.ExpansionMode.AUTOMATIC;
                tracks.shuffleMode = getShuffleMode();
                tracks.repeatMode = getRepeatMode();
                // The class name is the playlist id; expandPlaylist sets the same key and id when
                // it seeds the manager.
                tracks.id = getClass().getName();
                playlist = tracks.build();
                refreshList();
            }
        } else {
            // On a fresh launch while the manager is busy, expandability is computed from the
            // resources. After recreation, the values restored from the bundle are kept instead.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1615299113_8215f89467_track_types,
                        R.array.Audioplayer_1615299113_8215f89467_track_files);
            }
            if (Audioplayer_1615299113_8215f89467_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // Makes the hardware volume keys change the music stream on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

        final Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            // Set only when the window manager gives a display.
            lastRotation = display.getRotation();
        }

        // Passing -1 makes applyThemeColors take the text colour from the toolbar theme, since no
        // swatch colour is known yet.
        applyThemeColors(-1);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        // Start and bind to AudioService.
        if (!serviceBound && !serviceBindPending) {
            serviceBindPending = true;
            Intent svcIntent;
            svcIntent = new Intent("com.ixlerel.dev1070938.app1175764.audio.action.START", null, this, AudioService.class);
            // Player type 0 is the same value the play button and cache-add intents send.
            svcIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYER_TYPE", 0);
            bindService(svcIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            // The cache service is bound with it, so the cache branches have a service to call.
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Each filter lists exactly the actions its receiver's onReceive checks for.
        if (audioServiceReceiver == null) {
            final IntentFilter mainFilter = new IntentFilter("com.ixlerel.dev1070938.app1175764.broadcast.STATE_CHANGED");
            mainFilter.addAction("com.ixlerel.dev1070938.app1175764.broadcast.NOW_PLAYING_TEXT_CHANGED");
            mainFilter.addAction("com.ixlerel.dev1070938.app1175764.broadcast.POSITION_CHANGED");
            mainFilter.addAction("com.ixlerel.dev1070938.app1175764.broadcast.TRACK_CHANGED");
            mainFilter.addAction("com.ixlerel.dev1070938.app1175764.broadcast.ERROR");
            mainFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, mainFilter);
            }
        }


        if (setRingtoneReceiver == null) {
            final IntentFilter ringtoneFilter = new IntentFilter("com.ixlerel.dev1070938.app1175764.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.ixlerel.dev1070938.app1175764.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                broadcastManager.registerReceiver(setRingtoneReceiver, ringtoneFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            final IntentFilter plMgrFilter = new IntentFilter("com.ixlerel.dev1070938.app1175764.Audioplayer_1615299113_8215f89467.PlaylistManager.broadcast.PLAYLIST_LOADED");
            plMgrFilter.addAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615299113_8215f89467.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            plMgrFilter.addAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615299113_8215f89467.PlaylistManager.broadcast.PLAYLIST_SAVED");
            plMgrFilter.addAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615299113_8215f89467.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            plMgrFilter.addAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615299113_8215f89467.PlaylistManager.broadcast.ERROR");
            plMgrFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, plMgrFilter);
            }
        }

        // The service is usually not connected yet, so this first refresh shows the idle state;
        // onServiceConnected refreshes again when the connection arrives.
        refreshPlaybackUi();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // Saves only expandable playlists, and only when the manager is not already saving or
        // expanding.
        if (playlistExpandable && !Audioplayer_1615299113_8215f89467_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // cancel(true) also interrupts the background thread; CacheSyncTask checks isCancelled
        // between tracks.
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // Unbind from the AudioService. This signals to the service that we are done with it.
        final boolean bindPending = serviceBindPending;
        if (serviceBound || bindPending) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBindPending = false;
        }
        if (cacheBound || bindPending) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
            audioCacheService = null;
        }

        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            broadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // These cached views are set to null so that after a restart setTrackTitle and
        // refreshPlaybackUi look them up again.
        trackTitleView = null;
        seekBar = null;

        stopRefreshAnimation();
    }

    @Override
    public void onDestroy()
    {
        // Cancels a running metadata fetch so its callback does not post dialog work to a
        // destroyed activity.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingInfoItem = null;
        audioService = null;
        if (blinkTimer != null) {
            blinkTimer.stop();
        }

        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        // Saves the scroll position and track index each time the activity leaves the foreground;
        // refreshList reads the position back.
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        // Returning from the background with an expandable playlist: an EXPANDED status from the
        // manager triggers another expansion, SAVED triggers a load with a 24-hour max age, and
        // any other status does nothing.
        if (playlistExpandable) {
            AdManager.reset();
            PlaylistStatus status = Audioplayer_1615299113_8215f89467_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        // Marks that the activity is being recreated for a configuration change; onPause clears
        // the mark.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (pendingInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is written only while the dialog is showing; otherwise onCreate reads
        // the default of 0.
        if (showingTrackInfo && trackInfoView != null) {
            final View scroller = trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null) {
                trackInfoScrollY = scroller.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", refreshAnimating);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);

        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * The refresh item is kept only when needRefreshAction is set. A spinner that was requested
     * before the menu existed starts here, because refreshMenuItem first becomes non-null at this
     * point.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareInActionBar) {
            MenuItem share = menu.findItem(R.id.share);
            if (share != null) {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (share != null) {
                    share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    share.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // When the refresh item is removed, refreshMenuItem is set to null, so start and stop
        // animation requests only change the flag.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshAnimating) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        AdManager.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Any shuffle mode other than SEQUENTIAL checks the "on" item. For repeat, OFF and any
        // mode not listed check the "off" item.
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu sub = item.getSubMenu();
            if (sub != null) {
                final Playlist.ShuffleMode mode = getShuffleMode();
                int id = R.id.shuffle_mode_off;
                if (mode != Playlist.ShuffleMode.SEQUENTIAL) {
                    id = R.id.shuffle_mode_on;
                }
                MenuItem subitem = sub.findItem(id);
                if (subitem != null) {
                    subitem.setChecked(true);
                }
            }
        }

        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu sub = item.getSubMenu();
            if (sub != null) {
                final Playlist.RepeatMode mode = getRepeatMode();
                int id = R.id.repeat_mode_off;
                switch (mode) {
                    case ALL_TRACKS: id = R.id.repeat_mode_all; break;
                    case ONE_TRACK: id = R.id.repeat_mode_single; break;
                    default: break;
                }
                MenuItem subitem = sub.findItem(id);
                if (subitem != null) {
                    subitem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Shuffle items never set handled, so after changing the mode they also reach the
        // superclass. Repeat items count as handled only when a playlist exists.
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.shuffle_mode_off:
                final Playlist.ShuffleMode newMode;
                newMode = Playlist.ShuffleMode.SEQUENTIAL;
                setShuffleMode(newMode, null);
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.stop:
                // Stop goes through the service's own stop action string, with no check of which
                // playlist it is playing.
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;

            // The list position is saved before expansion, so refreshList can return to it when
            // the expanded playlist arrives.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1615299113_8215f89467");
                handled = true;
                break;

            case R.id.share:
                String text = "";
                // With a prepared service, the text is listening_to with the now-playing title,
                // and remote items also get their URI. Example: title "Song" with remote URI u
                // gives the listening_to text for "Song", then a space, then u. A title equal to
                // no_track is skipped.
                if (audioService != null && audioService.isPrepared()) {
                    final String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0) {
                        if (!title.equals(getString(R.string.no_track))) {
                            text = getString(R.string.listening_to, title);
                        }
                    }
                    final AudioItem item1 = audioService.getCurrentItem();
                    if (item1 != null && item1.isRemote()) {
                        if (text.length() > 0) {
                            text += " ";
                        }
                        text += item1.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    final AudioItem item1 = playlist.getCurrentItem();
                    text = buildNowPlayingText(item1);
                }
                // If nothing could be described, the app name fills the listening_to string, so
                // the share text is never empty.
                if (text.length() == 0) {
                    text = getString(R.string.listening_to, AppColors.getAppName(this, themeColor));
                }

                final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(shareIntent);
                handled = true;
                break;

            // This item always answers with the no_current_track toast.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            default:
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1615299113_8215f89467_activity_title);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isParentReachable(this, "material");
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
    protected void onToolbarSwatchReady(int backgroundColor, int primaryTextColor) {
        // A background of -1 means the swatch gave no colour; the text colour is applied either
        // way.
        if (backgroundColor != -1) {
            toolbarColor = backgroundColor;
            final LinearLayout musicControls = (LinearLayout)findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(toolbarColor);
            }
        }

        applyThemeColors(primaryTextColor);
    }

    @Override
    public void onClick(View view)
    {
        // The switch covers play, pause, stop, prev, next and the two indicators; other ids do
        // nothing.
        if (view == null) {
            return;
        }

        switch (view.getId()) {
            // The screen's playlist is given to the service before play is sent, so play always
            // starts this list at its current index, or at 0 when there is no playlist.
            case R.id.play:
                if (audioService != null) {
                    final int start;
                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;
                    final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    start = (playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.TRACK_INDEX", start);
                    intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYER_TYPE", 0);
                    startService(intent);

                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Audio", "Play", "Audioplayer_1615299113_8215f89467");
                }
                break;

            case R.id.pause:
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;

            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;

            case R.id.prev:
                // When the service holds this playlist, the service moves to the previous track.
                // Otherwise only the local current index moves and the list redraws, so the new
                // choice applies at the next play.
                if (isPlayingThisPlaylist()) {
                    // isPlayingThisPlaylist returned true, which means audioService is non-null
                    // here.
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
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

            case R.id.next:
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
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

            case R.id.indicator_shuffle:
                // The toggle reads the effective mode, with the preference first, so the icon and
                // the toggle always agree with what was last saved.
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
                break;

            case R.id.indicator_repeat:
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, showing a toast for each
                // new mode.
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
        }
    }

    @Override
    public void onItemClick(int position)
    {
        // The adapter can report a negative position for a row that is no longer bound; such
        // clicks are ignored.
        if (position < 0) {
            return;
        }

        playTrack(position);

        getAnalyticsEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1615299113_8215f89467");
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, int position)
    {
        if (playlist == null) {
            return;
        }
        // Invalid positions get no menu entries, so every context item added below carries a valid
        // index.
        if (!playlist.isValidIndex(position)) {
            return;
        }
        final AudioItem item = playlist.getItem(position);
        // The track info entry is offered only for a real item. A null item at a valid index still
        // gets the sound and share entries, under a generic header.
        if (item != null) {
            menu.setHeaderTitle(item.title);
            menu.add(CONTEXT_MENU_GROUP_TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        // The ringtone entry appears only on devices with a phone radio; setSystemSound checks the
        // same thing again.
        if (ringtoneMenuEnabled && hasTelephony()) {
            menu.add(CONTEXT_MENU_GROUP_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
        }
        if (notificationMenuEnabled) {
            menu.add(CONTEXT_MENU_GROUP_NOTIFICATION_SOUND, position, 0, R.string.audio_context_menu_notification_sound);
        }
        if (alarmMenuEnabled) {
            menu.add(CONTEXT_MENU_GROUP_ALARM_SOUND, position, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (shareMenuEnabled) {
            menu.add(CONTEXT_MENU_GROUP_SHARE, position, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // The item id is the playlist position given in onCreateContextMenu.
        int groupId = item.getGroupId();
        int position = item.getItemId();
        int requestCode;
        Intent intent;

        // An item id of -1 goes to the superclass unchanged.
        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        switch (groupId) {
            // Permission to modify system settings comes first; only when it is held does
            // ensureStorageAccess check storage access. The type code 1, 2 or 3 is carried through
            // both steps.
            case CONTEXT_MENU_GROUP_RINGTONE:
                if (ringtoneMenuEnabled) {
                    if (canWriteSettings()) {
                        ensureStorageAccess(1, position);
                    } else {
                        requestWriteSettings(1, position);
                    }
                }
                break;

            case CONTEXT_MENU_GROUP_NOTIFICATION_SOUND:
                if (notificationMenuEnabled) {
                    if (canWriteSettings()) {
                        ensureStorageAccess(2, position);
                    } else {
                        requestWriteSettings(2, position);
                    }
                }
                break;

            case CONTEXT_MENU_GROUP_ALARM_SOUND:
                if (alarmMenuEnabled) {
                    if (canWriteSettings()) {
                        ensureStorageAccess(3, position);
                    } else {
                        requestWriteSettings(3, position);
                    }
                }
                break;

            // Shares the long-pressed row rather than the playing track, using buildNowPlayingText
            // with the app name as fallback.
            case CONTEXT_MENU_GROUP_SHARE:
                if (shareMenuEnabled) {
                    if (playlist == null) {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        intent = null;
                    } else {
                        final AudioItem item1 = playlist.getItem(position);
                        if (item1 == null) {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            intent = null;
                        } else {
                            String text = buildNowPlayingText(item1);
                            if (text.length() == 0) {
                                text = getString(R.string.listening_to, AppColors.getAppName(this, themeColor));
                            }

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, text);
                        }
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;

            case CONTEXT_MENU_GROUP_TRACK_INFO:
                if (playlist == null) {
                    break;
                }
                final AudioItem item1 = playlist.getItem(position);
                if (item1 == null) {
                    break;
                }
                // Only stores the item and shows the progress dialog; the fetch itself starts in
                // the onPrepareDialog case for DIALOG_GETTING_INFO.
                pendingInfoItem = item1;
                showDialog(DIALOG_GETTING_INFO);
                break;

            case CONTEXT_MENU_GROUP_CACHE_ADD: {
                if (playlist == null) {
                    break;
                }
                final AudioItem track = playlist.getItem(position);
                if (track == null) {
                    break;
                }
                // Live streams and items that cannot be downloaded are skipped, so no download is
                // queued for them.
                if (!track.isDownloadable() || track.type.isLiveStream()) {
                    break;
                }
                // Each PendingIntent gets a fresh request code from RequestCodes.next. The
                // platform treats PendingIntents with equal intents and equal request codes as
                // one, so reusing a code could hand back an earlier intent.
                requestCode = RequestCodes.next();
                PendingIntent pendingIntent = null;
                Playlist currentPlaylist = playlist;
                final String trackTitle = track.title;
                Intent checkIntent = new Intent(
                        "com.ixlerel.dev1070938.app1175764.audio.action.PLAY",
                        null, this, AudioService.class);
                checkIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.TRACK_INDEX", position);
                checkIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYER_TYPE", 0);
                if (currentPlaylist != null) {
                    checkIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYLIST_ID", currentPlaylist.id);
                }
                checkIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1615299113_8215f89467_PlaylistManager.getActionPrefix());
                if (trackTitle != null && !trackTitle.isEmpty()) {
                    checkIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.TITLE", trackTitle);
                }

                // Create an intent to reload the playlist in the UI activity if possible.
                Intent loadIntent = Audioplayer_1615299113_8215f89467_PlaylistManager.createLoadIntent(this,
                        "Audioplayer_1615299113_8215f89467_playlist.json");

                // The reload intent is wrapped in its own PendingIntent and carried inside the
                // play intent, so whoever later fires the play intent can also reload this
                // playlist.
                int requestCode1 = RequestCodes.next();
                PendingIntent loadPendingIntent = PendingIntent.getService(this, requestCode1, loadIntent, 0);
                checkIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);

                pendingIntent = PendingIntent.getService(this, requestCode, checkIntent, 0);
                if (pendingIntent == null) {
                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                } else {
                    // With the cache service bound, the download is queued directly. Otherwise an
                    // explicit DOWNLOAD intent starts the service, with the same play
                    // PendingIntent as its auto-play intent.
                    if (audioCacheService != null) {
                        audioCacheService.enqueueDownload(track.uri, false, true, pendingIntent);
                    } else {
                        Intent svcIntent = new Intent("com.ixlerel.dev1070938.app1175764.AudioCache.action.DOWNLOAD",
                                null, this.getApplicationContext(), AudioCacheService.class);
                        svcIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.FROM_URI", track.uri);
                        svcIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.AUTOPLAY", true);
                        svcIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.AUTOPLAY_INTENT", pendingIntent);
                        startService(svcIntent);
                    }

                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Audio", "Play", "Audioplayer_1615299113_8215f89467");
                }
                break;
            }

            case CONTEXT_MENU_GROUP_CACHE_ENQUEUE:
                if (playlist == null) {
                    break;
                }
                final AudioItem item2 = playlist.getItem(position);
                if (item2 == null) {
                    break;
                }
                // Same filter as adding to the cache. No auto-play intent is attached here, and
                // the fallback intent asks for no auto-play.
                if (!item2.isDownloadable() || item2.type.isLiveStream()) {
                    break;
                }
                if (audioCacheService == null) {
                    Intent svcIntent = new Intent("com.ixlerel.dev1070938.app1175764.AudioCache.action.DOWNLOAD",
                            null, this.getApplicationContext(), AudioCacheService.class);
                    svcIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.FROM_URI", item2.uri);
                    svcIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.AUTOPLAY", false);
                    startService(svcIntent);
                } else {
                    audioCacheService.download(item2.uri);
                }
                break;

            case CONTEXT_MENU_GROUP_CACHE_DOWNLOAD_NOW:
                // Group 13 cancels a download. That needs the bound cache service; there is no intent fallback.
                if (!(playlist != null && audioCacheService != null)) {
                    break;
                }
                final AudioItem i = playlist.getItem(position);
                if (i == null) {
                    break;
                }
                audioCacheService.cancelDownload(i.uri);
                break;

            case CONTEXT_MENU_GROUP_CACHE_DELETE:
                if (playlist == null) {
                    break;
                }
                final AudioItem item3 = playlist.getItem(position);
                if (item3 == null) {
                    break;
                }

                // Without a bound cache service, deletion is sent as a DELETE intent so the
                // service can run it after starting.
                if (audioCacheService == null) {
                    Intent svcIntent = new Intent("com.ixlerel.dev1070938.app1175764.AudioCache.action.DELETE",
                            null, this.getApplicationContext(), AudioCacheService.class);
                    svcIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.FROM_URI", item3.uri);
                    startService(svcIntent);
                } else {
                    audioCacheService.deleteCachedFile(item3.uri);
                }

                break;

            case CONTEXT_MENU_GROUP_CACHE_CANCEL:

                boolean changed = false;
                // For the track the service is playing from this list, playback is rewound to 0
                // with auto-play off, then the cached size is set to 0. Other tracks only get the
                // size reset, and only when the cache service is bound. The list redraws only if
                // something changed.
                if ((playlist != null && audioService != null)) {
                    // isSamePlaylist checks the list and isCurrentIndex checks the row, so a row
                    // that only looks like the playing track is not rewound.
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.retryCount = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setItemSize(playlist.getUri(position), 0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setItemSize(playlist.getUri(position), 0);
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

            case CONTEXT_MENU_GROUP_TOOLBAR_PLAY: {
                playTrack(position);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1615299113_8215f89467");
                break;
            }

            case CONTEXT_MENU_GROUP_TOOLBAR_PLAY_TRACK: {
                playTrack(position);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1615299113_8215f89467");
                break;
            }

            case CONTEXT_MENU_GROUP_TOOLBAR_PAUSE:
                if (audioService != null && playlist != null) {
                    // Pause is sent only when this row is the current track of the playlist the
                    // service holds; any other row does nothing.
                    boolean playing = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position));
                    if (playing) {
                        audioService.retryCount = 0;
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                }
                break;

            case CONTEXT_MENU_GROUP_TOOLBAR_STOP:
                if (audioService != null && playlist != null) {
                    boolean playing = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position));
                    if (playing) {
                        audioService.retryCount = 0;
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }

        // Every group handled above reports the item as handled, even when a guard ended the case
        // early.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode) {
            case 50:
                /* User returned from a Settings activity. If the user granted permission, use the
                stashed params to retry the ringtone, etc. action that prompted
                the settings screen to open. */
                if (canWriteSettings()) {
                    // Both stored values must still be set; if either is -1, nothing is retried.
                    if (permissionRequestCode != -1 && pendingRingtoneType != -1) {
                        ensureStorageAccess(permissionRequestCode, pendingRingtoneType);
                    }
                } else {
                    permissionRequestCode = -1;
                    pendingRingtoneType = -1;
                }
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Request codes 1 to 3 come from ensureStorageAccess and map to the three sound types. An
        // empty or denied result sets nothing. The stored values are cleared for every request
        // code, including codes passed to the superclass.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSystemSound(pendingRingtoneType, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSystemSound(pendingRingtoneType, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSystemSound(pendingRingtoneType, RingtoneManager.TYPE_ALARM);
                }
                break;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }

        // Cleared after every answer, granted or not, so a later permission result cannot reuse an
        // old position.
        permissionRequestCode = -1;
        pendingRingtoneType = -1;
    }

    private void updatePlayPauseButtons(boolean flag)
    {
        // flag says whether the service is playing. It is combined with isPlayingThisPlaylist, so
        // playback from another screen shows the play button here. When both buttons exist,
        // exactly one of them is visible.
        boolean isPlaying = (flag && isPlayingThisPlaylist());

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;

        switch (id) {
            case DIALOG_GETTING_INFO: {
                final ProgressDialog dlg = new ProgressDialog(this);
                dialog = dlg;
                dlg.setMessage(getString(R.string.getting_track_info));
                dlg.setIndeterminate(true);
                // Cancelling aborts the running fetch and drops the pending item. With no task
                // set, the listener does nothing.
                dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingInfoItem = null;
                            removeDialog(DIALOG_GETTING_INFO);
                        }
                    }
                });
                break;
            }

            case DIALOG_TRACK_INFO: {
                // The inflated view is kept in a field so onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll offset.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK and cancel both clear showingTrackInfo, so the dialog is not
                                // refilled and the state saved afterwards records it as closed.
                                showingTrackInfo = false;
                                return;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                                return;
                            }
                        })
                        .create();
                break;
            }

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        // For DIALOG_TRACK_INFO, fills the stored view from the track info fields. For
        // DIALOG_GETTING_INFO, starts the fetch that later removes the spinner and opens
        // DIALOG_TRACK_INFO.
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case DIALOG_TRACK_INFO:
                if (showingTrackInfo && trackInfoView != null) {
                    TextView text;
                    View heading;
                    View tv;

                    text = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (text != null) {
                        // A null or empty title shows the track_has_no_title string instead of a
                        // blank line.
                        String title = (trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                        text.setText(title);
                    }

                    heading = trackInfoView.findViewById(R.id.artist_heading);
                    tv = trackInfoView.findViewById(R.id.artist_line);
                    text = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    // Each optional field below follows the same pattern: when the value is null
                    // or empty, its heading, divider line and text are all hidden; otherwise all
                    // three are shown with the value.
                    if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoArtist);
                            text.setVisibility(View.VISIBLE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.album_heading);
                    tv = trackInfoView.findViewById(R.id.album_line);
                    text = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoAlbum);
                            text.setVisibility(View.VISIBLE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.year_heading);
                    tv = trackInfoView.findViewById(R.id.year_line);
                    text = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear == null || trackInfoYear.length() <= 0) {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoYear);
                            text.setVisibility(View.VISIBLE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    tv = trackInfoView.findViewById(R.id.shoutcast_line);
                    text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoShoutcast);
                            text.setVisibility(View.VISIBLE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.description_heading);
                    tv = trackInfoView.findViewById(R.id.description_line);
                    text = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoDescription);
                            text.setVisibility(View.VISIBLE);
                            // Posting waits until the view has been laid out with the new text,
                            // then scrolls to the saved offset; the offset is 0 after a fresh
                            // fetch.
                            final ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scroller != null) {
                                scroller.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scroller.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    }
                }
                break;

            case DIALOG_GETTING_INFO:
                final AudioItem item = pendingInfoItem;
                if (item != null) {
                    // For a live stream, metadata is fetched only when its URL is not the
                    // remembered failed one; otherwise the dialog opens at once with empty
                    // metadata.
                    if (item.type.isLiveStream()) {
                        MetadataFetchTask.DataCallback callback;
                        callback = new MetadataFetchTask.DataCallback() {
                            @Override
                            public void onMetadata(final ShoutcastMetadata meta) {
                                showTrackInfo(item, meta);
                            }

                            @Override
                            public void onError(String url, int code) {
                                // A stream that gives no status is not asked again.
                                if (code == -3 || code == -1) {
                                    // Codes -3 and -1 record the URL so it is not asked again. Any
                                    // other error still shows empty metadata but allows a later
                                    // retry.
                                    lastBadHtml = url;
                                }
                                showTrackInfo(item, ShoutcastMetadata.empty());
                            }
                        };
                        // isNewHtml is false for a null URL as well as for the remembered failed
                        // one, so either case skips the fetch.
                        if (isNewHtml(item.uri)) {
                            pendingInfoItem = item;
                            MetadataFetchTask fetchTask = new MetadataFetchTask(callback);
                            trackInfoTask = fetchTask;
                            fetchTask.execute(new String[] { item.uri });
                        } else {
                            showTrackInfo(item, ShoutcastMetadata.empty());
                        }
                        return;
                    } else {
                        // For files and non-live streams, one callback serves both tag readers:
                        // the asset reader and the stream reader.
                        pendingInfoItem = item;
                        TrackInfoCallback callback = new TrackInfoCallback() {
                            @Override
                            public void onTrackInfo(final TrackInfo info) {
                                // The fetch state is cleared at once, then the dialog work is
                                // posted through the handler so the dialog calls run on the
                                // activity's thread.
                                trackInfoTask = null;
                                pendingInfoItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(DIALOG_GETTING_INFO);
                                            if (info != null) {
                                                // Example: item title "Intro" with tag title "Take
                                                // 1" gives "Intro", a blank line, then "Take 1". An
                                                // empty tag title keeps just "Intro".
                                                trackInfoTitle = (info.title.length() > 0 ? item.title + "\n\n" + info.title : item.title);
                                                trackInfoShoutcast = "";
                                                trackInfoArtist = info.artist;
                                                trackInfoAlbum = info.album;
                                                trackInfoYear = info.year;
                                            } else {
                                                trackInfoTitle = item.title;
                                                trackInfoShoutcast = "";
                                                trackInfoArtist = "";
                                                trackInfoAlbum = "";
                                                trackInfoYear = "";
                                            }
                                            trackInfoDescription = item.description;
                                            trackInfoScrollY = 0;
                                            showingTrackInfo = true;
                                            showDialog(DIALOG_TRACK_INFO);
                                        }
                                    });
                                }
                            }
                        };
                        // Asset items are read through an AssetFileDescriptor; any other item is
                        // read by URI on the stream task.
                        if (item.isAsset()) {
                            AssetInfoTask assetTask = new AssetInfoTask(callback);
                            trackInfoTask = assetTask;
                            try {
                                // Asset paths are relative to the playlist folder when one is set:
                                // folder "music" and uri "a.mp3" open "music/a.mp3". Without a
                                // playlist yet, the uri is used as it is.
                                String path = item.uri;
                                final String dir = (playlist != null ? playlist.folder : null);
                                if (dir != null && !"".equals(dir)) {
                                    path = dir + "/" + path;
                                }
                                // openFd throws IOException when the asset cannot be opened. The
                                // catch then opens the dialog with only the item's title and
                                // description.
                                assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                pendingInfoItem = null;

                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(DIALOG_GETTING_INFO);
                                            trackInfoTitle = item.title;
                                            trackInfoShoutcast = "";
                                            trackInfoArtist = "";
                                            trackInfoAlbum = "";
                                            trackInfoYear = "";
                                            trackInfoDescription = item.description;
                                            trackInfoScrollY = 0;
                                            showingTrackInfo = true;
                                            showDialog(DIALOG_TRACK_INFO);
                                        }
                                    });
                                }
                            }
                            return;
                        } else {
                            // Remote and other non-asset items are read from their URI.
                            StreamInfoTask streamTask = new StreamInfoTask(callback);
                            trackInfoTask = streamTask;
                            streamTask.execute(new String[] { item.uri });
                            return;
                        }
                    }
                } else {
                    // With no pending item, for example after cancelling, the spinner is simply
                    // removed.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(DIALOG_GETTING_INFO);
                            }
                        });
                    }
                }
                break;
        }
    }

    /**
     * Builds share text as title, then album, artist and year in parentheses, then the URI when
     * shareable. For example, title "Intro", album "Live" and artist "Band" give "Intro (Live,
     * Band)". Without a title the URI alone is used. A non-empty result is wrapped in the
     * listening_to string; otherwise an empty string is returned.
     */
    private String buildNowPlayingText(AudioItem item)
    {
        String text = "";

        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                // Example: title "Intro" with album "Live" and year "1999" but no artist gives
                // "Intro (Live, 1999)"; artist alone gives "Intro (Band)".
                if (hasAlbum || hasArtist || hasYear) {
                    title += " (";
                    if (hasAlbum) {
                        title += album;
                        if (hasArtist) {
                            title += ", " + artist;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasArtist) {
                        title += artist;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasYear) {
                        title += year;
                    }
                    title += ")";
                }
                // Remote items add a space and their URI after the title, so the shared text
                // points to the stream.
                if (item.isRemote()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += item.uri;
                }
                text = title;
            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    text = item.uri;
                }
            }
        }

        // A null item, or one with neither title nor URI, gives an empty string, which callers
        // replace with the app-name text.
        return text.length() > 0 ? getString(R.string.listening_to, text) : "";
    }

    private void showTrackInfo(final AudioItem item, final ShoutcastMetadata meta)
    {
        // Shared completion for live-stream metadata. The fetch state is cleared at once; the
        // spinner is swapped for the track info dialog on the handler.
        trackInfoTask = null;
        pendingInfoItem = null;
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                removeDialog(DIALOG_GETTING_INFO);
                // Only the object that empty() returns counts as no data; any other metadata
                // object is formatted as real data.
                if (meta != null && meta != ShoutcastMetadata.empty()) {
                    final String nl = System.getProperty("line.separator");
                    // Example: item "Radio" with song "Tune" gives "Radio", the platform line
                    // separator twice, then "Tune".
                    trackInfoTitle = (meta.getSongTitle().length() > 0 ? item.title + nl + nl + meta.getSongTitle() : item.title);
                    // A status of 0 reads offline; any other value reads online.
                    trackInfoShoutcast = getString(meta.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + nl +
                            getString(R.string.metadata_current_listeners, meta.currentListeners, meta.uniqueListeners) + nl +
                            getString(R.string.metadata_peak_listeners, meta.peakListeners) + nl +
                            getString(R.string.metadata_max_listeners, meta.maxListeners) + nl +
                            getString(R.string.metadata_bitrate, meta.bitrate);
                } else {
                    trackInfoTitle = item.title;
                    trackInfoShoutcast = "";
                }
                trackInfoArtist = "";
                trackInfoAlbum = "";
                trackInfoYear = "";
                trackInfoDescription = item.description;
                trackInfoScrollY = 0;
                showingTrackInfo = true;
                showDialog(DIALOG_TRACK_INFO);
                isNewHtml(item.uri);
            }
        });
    }

    private boolean isNewHtml(String html)
    {
        // True for a non-null URL that differs from lastBadHtml, and false for null. Only the most
        // recent failed URL is remembered, so after a second stream fails the first one can be
        // fetched again.
        boolean display = (html != null && !html.equals(lastBadHtml));
        return display;
    }

    private void updateShuffleIndicator(Playlist.ShuffleMode mode)
    {
        ImageButton image = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (image == null) {
            return;
        }

        // SHUFFLE keeps the current drawable and tints it with the accent colour. SEQUENTIAL and
        // any other mode reset the plain shuffle drawable and tint it with secondaryColor.
        switch (mode) {
            case SEQUENTIAL:
                image.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                image.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                break;

            case SHUFFLE:
                image.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                break;

            default:
                image.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                image.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                return;
        }
    }

    private void setShuffleMode(Playlist.ShuffleMode mode, String message)
    {
        if (playlist != null) {
            // The mode is applied to the screen's playlist and then to the service's. Turning
            // shuffle on reshuffles the screen's list. The service's list is reshuffled only when
            // its order differs from the screen's, so when both fields hold one instance it is
            // shuffled only once.
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        Playlist svcPlaylist;
        if (audioService != null) {
            svcPlaylist = audioService.getPlaylist();
        } else {
            svcPlaylist = null;
        }
        // With no playlist on the screen, the service's list is reshuffled unconditionally when
        // shuffle is turned on.
        if (svcPlaylist != null) {
            svcPlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                if (playlist != null) {
                    if (!svcPlaylist.hasSameOrder(playlist)) {
                        svcPlaylist.shuffle();
                    }
                } else {
                    svcPlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(mode);

        // commit writes synchronously. getShuffleMode reads this key before anything else, so the
        // preference decides the mode everywhere on this screen.
        final SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void updateRepeatIndicator(Playlist.RepeatMode mode)
    {
        ImageView image = (ImageView)findViewById(R.id.indicator_repeat);
        if (image == null) {
            return;
        }

        // ONE_TRACK uses the repeat-one drawable; ALL_TRACKS uses the plain repeat drawable. Both
        // are tinted with the accent colour, because the second setColorFilter call replaces the
        // first. OFF and any other mode use secondaryColor.
        switch (mode) {
            case OFF:
                image.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                image.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                break;

            case ONE_TRACK:
                image.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                image.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                break;

            case ALL_TRACKS:
                image.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                image.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                image.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                break;

            default:
                image.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                image.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                return;
        }
    }

    private void setRepeatMode(Playlist.RepeatMode mode, String message)
    {
        // The service gets the mode through its setter, while the screen's playlist field is set
        // directly. The mode is stored under REPEAT_MODE, which getRepeatMode reads first.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        updateRepeatIndicator(mode);

        // Saved with commit, so a recreated activity reads the new mode at once in onCreate.
        final SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    // Hands the given playlist to the service, keeping the service's current track selected.
    private void syncServicePlaylist(Playlist newPlaylist)
    {
        // Without a service or a new playlist there is nothing to hand over.
        if (audioService == null || newPlaylist == null) {
            return;
        }

        final Playlist svcPlaylist = audioService.getPlaylist();
        if (svcPlaylist != null) {
            Playlist.prepareComparison();
            // When the service's list matches the screen's, the index search is skipped. When it
            // does not match and is not even the same playlist, the method returns, and the
            // service keeps its own list.
            if (!svcPlaylist.matches(playlist)) {
                if (!svcPlaylist.isSamePlaylist(newPlaylist)) {
                    return;
                }
                // The service's current track is found in the new list: by its index if that index
                // in the new list still names the track being played, otherwise by item and then by
                // URI. A track not found leaves the new list's own current index.
                int index = svcPlaylist.getCurrentIndex();
                // Example: the service is at index 3, the new list holds a different item at 3 and
                // the playing item at 5; indexOf gives 5. If both the item and URI searches fail,
                // the index is -1.
                if (index == -1 || !AudioItem.areSame(newPlaylist.getItem(index), audioService.getCurrentItem())) {
                    final AudioItem current = audioService.getCurrentItem();
                    if (current != null) {
                        index = newPlaylist.indexOf(current);
                        if (index == -1) {
                            index = newPlaylist.indexOfUri(current.uri);
                        }
                    } else {
                        index = -1;
                    }
                }
                // An index of -1 or out of range leaves the new list's own current index
                // unchanged.
                if (newPlaylist.isValidIndex(index)) {
                    newPlaylist.setCurrentIndex(index);
                }
            }
            // The playback state is copied only when the service already had a playlist.
            newPlaylist.playerState = audioService.getPlaybackState();
        }
        audioService.setPlaylist(newPlaylist);
        audioService.retryCount = 0;
    }

    /**
     * Walks this screen's playlist in the background and brings each track's cache record in line
     * with the files on disk and with the service's playback. It returns whether anything changed,
     * so onPostExecute redraws the list only once.
     */
    final class CacheSyncTask extends AsyncTask
    {
        Audioplayer_1615299113_8215f89467 activity;

        @Override
        protected final Object doInBackground(Object fileArr[])
        {
            boolean changed = false;
            final AudioCacheService cacheService = activity.audioCacheService;

            if (activity.playlist != null && cacheService != null) {
                final boolean cacheEnabled = NetworkPolicy.isAllowed();
                final boolean downloadOnCellular = NetworkPolicy.isAllowed();
                if (activity.audioService != null) {
                    final boolean playingThisPL = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // When this list is not the service's, playingNow is AudioItem.empty(). The
                    // later checks also require playingThisPL, so no row is marked as playing in
                    // that case.
                    AudioItem playingNow = (playingThisPL ? activity.audioService.getCurrentItem() : AudioItem.empty());
                    final int count = activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); ++i) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }
                        String url = item.uri;
                        final boolean isNowPlaying = item.isSameTrack(playingNow);
                        if (cacheService.isAvailable(url)) {
                            CacheItem cacheItem = cacheService.getItem(url);
                            // A record marked downloaded is demoted when caching is not allowed or
                            // its file is gone. A DOWNLOADED state without the flag is promoted
                            // when the file exists, and reset to NONE when it does not. Example: a
                            // cached file deleted from disk turns downloaded back to false.
                            if (cacheItem.downloaded) {
                                boolean isCached = (cacheEnabled && isExpandedPlaylistLoadedFlag(cacheService, url));
                                if (!isCached) {
                                    cacheService.setItemDownloaded(url, false);
                                    changed = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                final boolean isCached = (cacheEnabled && isExpandedPlaylistLoadedFlag(cacheService, url));
                                if (isCached) {
                                    cacheService.setItemDownloaded(url, true);
                                } else {
                                    cacheService.setItemStatus(url, CacheItem.CacheState.NONE);
                                }
                                changed = true;
                            }
                            CacheItem.CacheState state = cacheItem.state;
                            // Queued downloadable tracks are downloaded when allowed. In every
                            // other case, a PLAYING or STREAMING record on a row that is not now
                            // playing from this list becomes STOPPED.
                            if (downloadOnCellular && (state == CacheItem.CacheState.QUEUED)) {
                                if (item.isDownloadable() && !item.type.isLiveStream()) {
                                    cacheService.download(item.uri);
                                }
                            } else {
                                if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                                    if (!playingThisPL || !isNowPlaying) {
                                        cacheService.setItemStatus(url, CacheItem.CacheState.STOPPED);
                                        changed = true;
                                    }
                                }
                            }
                        }
                        // Only the service's current track in this list gets a live state:
                        // STREAMING or PLAYING while playing, PAUSED while paused. Any other
                        // service state leaves the record unchanged.
                        if (!playingThisPL || !isNowPlaying) {
                            continue;
                        }
                        if (activity.audioService.isPlaying()) {
                            if (activity.audioService.isStreaming()) {
                                cacheService.setItemStatus(url, CacheItem.CacheState.STREAMING);
                            } else {
                                cacheService.setItemStatus(url, CacheItem.CacheState.PLAYING);
                            }
                        } else if (activity.audioService.isPaused()) {
                            cacheService.setItemStatus(url, CacheItem.CacheState.PAUSED);
                        } else {
                            continue;
                        }
                        changed = true;
                    }

                } else {
                    // Without a service, only the on-disk consistency pass runs; playback states
                    // are left unchanged.
                    final int count = activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); ++i) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }
                        String url = item.uri;
                        if (cacheService.isAvailable(url)) {
                            CacheItem cacheItem = cacheService.getItem(url);
                            if (cacheItem.downloaded) {
                                boolean isCached = (cacheEnabled && isExpandedPlaylistLoadedFlag(cacheService, url));
                                if (!isCached) {
                                    cacheService.setItemDownloaded(url, false);
                                    changed = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                final boolean isCached = (cacheEnabled && isExpandedPlaylistLoadedFlag(cacheService, url));
                                if (isCached) {
                                    cacheService.setItemDownloaded(url, true);
                                } else {
                                    cacheService.setItemStatus(url, CacheItem.CacheState.NONE);
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                final AudioCacheService cache = activity.audioCacheService;
            }

            return changed;
        }

        @Override
        protected final void onCancelled()
        {
        }

        @Override
        protected final void onPostExecute(Object obj)
        {
            // obj is the Boolean that doInBackground returns. A cancelled task or no change leaves
            // the list as it is.
            boolean changed = ((Boolean)obj).booleanValue();
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private String getRingtoneTypeLabel(int ringtoneType)
    {
        String label;

        // Only the three RingtoneManager types have labels, and any other value throws.
        // setSystemSound is called only with those three constants.
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE: label = getString(R.string.ringtone); break;
            case RingtoneManager.TYPE_NOTIFICATION: label = getString(R.string.notification_sound); break;
            case RingtoneManager.TYPE_ALARM: label = getString(R.string.alarm_sound); break;
            default: throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return label;
    }

    private void savePlaylist()
    {
        // The SAVE intent carries only the file name. The playlist itself reaches the manager
        // through its static current playlist, which is set first.
        final Intent intent = new Intent("com.ixlerel.dev1070938.app1175764.Audioplayer_1615299113_8215f89467.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1615299113_8215f89467_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME", "Audioplayer_1615299113_8215f89467_playlist.json");
        // The static is set before startService, so the manager sees this playlist when it handles
        // SAVE.
        Audioplayer_1615299113_8215f89467_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    private void expandPlaylist()
    {
        Intent intent = new Intent("com.ixlerel.dev1070938.app1175764.Audioplayer_1615299113_8215f89467.PlaylistManager.action.EXPAND",
                null, this.getApplicationContext(), Audioplayer_1615299113_8215f89467_PlaylistManager.class);

        // Seeds the manager with a playlist built without resource arrays, using the same key, id
        // and modes as the inline build in onCreate. The resource ids below let the manager expand
        // it.
        final Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.key = "Audioplayer_1615299113_8215f89467/playlist_10";
        builder.expansionMode = Playlist.ExpansionMode.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.id = getClass().getName();
        Audioplayer_1615299113_8215f89467_PlaylistManager.setCurrentPlaylist(builder.build());

        // The four array ids match the ones used by the inline build in onCreate.
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1615299113_8215f89467_track_files);
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1615299113_8215f89467_track_titles);
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1615299113_8215f89467_track_descriptions);
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1615299113_8215f89467_track_types);
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME", "Audioplayer_1615299113_8215f89467_playlist.json");
        // The manager is asked to save after expanding, so the PLAYLIST_EXPANDED handler does not
        // save again. The spinner started below stops on that broadcast or on an ERROR_EXPANDING
        // error.
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        startRefreshAnimation();
    }

    private void setTrackTitle(String title)
    {
        // statusText is updated even when the view is missing, so the text is saved and shown
        // again after recreation.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    private void setCurrentTime(String time)
    {
        // Looked up lazily and cached; stopTimeBlink only resets visibility once this field is
        // set.
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    private void setTotalTime(String time)
    {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    private void playTrack(int position)
    {
        // The local index moves first, so the list selection changes even when playback cannot
        // start because there is no adapter item or no service.
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();
        AudioItem item = (adapter != null ? (AudioItem) adapter.getItem(position) : null);
        // The item is taken from the adapter, not the playlist, so a position the adapter cannot
        // supply starts nothing.
        if (item == null) {
            return;
        }
        if (audioService == null) {
            return;
        }
        Intent intent = null;
        audioService.setPlaylist(playlist);
        audioService.retryCount = 0;
        audioService.setAutoPlay(false);
        intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.TRACK_INDEX", position);
        startService(intent);
        trackTitleView = null;
        // If the service is not bound yet, the play intent is also used to bind, and
        // onServiceConnected refreshes the UI. Otherwise the UI is refreshed at once.
        if (!serviceBound) {
            serviceBindPending = true;
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            refreshPlaybackUi();
        }
    }

    private void refreshList()
    {
        if (recyclerView == null) {
            return;
        }
        // The adapter is created on the first call; later calls swap the playlist into the
        // existing adapter.
        RecyclerView.Adapter ada = recyclerView.getAdapter();
        if (ada == null) {
            final TrackListAdapter newAda = new TrackListAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_audioplayer_1615299113_8215f89467);
            recyclerView.setAdapter(newAda);
        } else {
            TrackListAdapter adapter = (TrackListAdapter)ada;
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                final boolean restored = playlist.isSamePlaylist(audioService.getPlaylist());
                // Auto-play starts only when the service is stopped, or paused on a different
                // playlist, so a session of this same list is not restarted. autoPlayTrack is
                // cleared whether or not playback started.
                if (audioService.isStopped() || (audioService.isPaused() && !restored)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                if (!refreshPending) {
                    return;
                }
                final boolean restored = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !restored)) {
                    playTrack(0);
                }
            }
            refreshPending = false;
        }
    }

    private void restoreListPosition()
    {
        // Defaults to the top of the list when no position was saved.
        int position = 0;
        final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            position = prefs.getInt("listIndex", position);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(position);
            }
        }
    }

    private void saveListPosition()
    {
        if (layoutManager == null) {
            return;
        }
        // When no row is fully visible, position 0 is saved.
        int position = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (position == RecyclerView.NO_POSITION) {
            position = 0;
        }
        final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", position);
                // The playback state and current index are saved with the scroll position when a
                // playlist exists.
                if (playlist != null) {
                    editor.putString("playerState", playlist.playerState.name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    private boolean isPlayingThisPlaylist()
    {
        // Compares only playlists, not playback state, so a paused or stopped service holding this
        // list still counts as playing it.
        if (audioService == null || playlist == null || !playlist.isSamePlaylist(audioService.getPlaylist())) {
            return false;
        }

        return true;
    }

    private SharedPreferences getAudioPreferences()
    {
        SharedPreferences prefs;
        prefs = getSharedPreferences("com.ixlerel.dev1070938.app1175764.AudioActivity",
                Context.MODE_PRIVATE);
        return prefs;
    }

    private Playlist.RepeatMode getRepeatMode()
    {
        // The preference comes first. loadSavedRepeatMode returns null only when
        // getSharedPreferences returns null; a missing key already gives OFF. So the playlist,
        // service and OFF fallbacks apply only in that null case.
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

    private Playlist.ShuffleMode getShuffleMode()
    {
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

    private Playlist.RepeatMode loadSavedRepeatMode()
    {
        Playlist.RepeatMode mode = null;

        final SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            // valueOf throws when the stored name is not a RepeatMode constant.
            final String modeStr = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            mode = Playlist.RepeatMode.valueOf(modeStr);
        }

        return mode;
    }

    private Playlist.ShuffleMode loadSavedShuffleMode()
    {
        Playlist.ShuffleMode mode = null;

        final SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            final String modeStr = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            mode = Playlist.ShuffleMode.valueOf(modeStr);
        }

        return mode;
    }

    private void showToast(String message)
    {
        if (message == null || !(message.length() > 0)) {
            return;
        }

        // One toast is created and reused; later messages replace its text.
        if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        if (toast != null) {
            toast.setText(message);
            toast.show();
        }
    }

    private void startRefreshAnimation()
    {
        // If the menu item exists, its action view is expanded now and the flag is cleared.
        // Otherwise the flag stays true, and onCreateOptionsMenu starts the animation once the
        // item exists.
        refreshAnimating = true;

        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            refreshAnimating = false;
        }
    }

    private void stopRefreshAnimation()
    {
        // The flag is cleared even without a menu item, so onCreateOptionsMenu does not start a
        // spinner after the refresh has finished.
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshAnimating = false;
    }

    private void applyThemeColors(int primaryTextColor) {
        // -1 takes the accent from the contrast colour of the toolbar theme; a theme id of 0 keeps
        // the previous accent. Any other value is used as the accent directly.
        if (primaryTextColor == -1) {
            int toolBarThemeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (toolBarThemeId != 0) {
                primaryTextColor = ThemeUtils.getContrastColor(ThemeUtils.getThemeColor(this, toolBarThemeId));
                accentColor = primaryTextColor;
            }
        } else {
            accentColor = primaryTextColor;
        }

        // secondaryColor starts equal to the accent, and becomes the theme's inactive shade of it
        // when the toolbar theme resolves.
        secondaryColor = accentColor;

        int toolBarThemeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (toolBarThemeId != 0) {
            int newSecondaryColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemeColor(this, toolBarThemeId), accentColor);
            secondaryColor = newSecondaryColor;
        }

        // The play, pause, skip buttons and time texts use the accent colour; the shuffle and
        // repeat indicators use secondaryColor until updateShuffleIndicator or
        // updateRepeatIndicator retints them.
        ImageView image = (ImageView)findViewById(R.id.play);
        if (image != null) {
            image.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        image = (ImageView)findViewById(R.id.pause);
        if (image != null) {
            image.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        TextView text = (TextView)findViewById(R.id.track_title);
        if (text != null) {
            text.setTextColor(accentColor);
        }

        text = (TextView)findViewById(R.id.time_current);
        if (text != null) {
            text.setTextColor(accentColor);
        }

        image = (ImageView)findViewById(R.id.prev);
        if (image != null) {
            image.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        image = (ImageView)findViewById(R.id.next);
        if (image != null) {
            image.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        image = (ImageView)findViewById(R.id.indicator_shuffle);
        if (image != null) {
            image.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        image = (ImageView)findViewById(R.id.indicator_repeat);
        if (image != null) {
            image.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        text = (TextView)findViewById(R.id.time_total);
        if (text != null) {
            text.setTextColor(accentColor);
        }
    }

    private void setSystemSound(int position, int type)
    {
        // Checks run in order: external storage mounted, a playlist with an item at position, not
        // a live stream, and telephony for ringtones. The first failure shows a toast and returns.
        if (!isExternalStorageMounted()) {
            String message = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(type));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return;
        }

        boolean failed = false;
        AudioItem item = null;

        if (playlist != null) {
            if (playlist.isValidIndex(position)) {
                item = playlist.getItem(position);
            }
            if (item == null) {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                failed = true;
            }
        } else {
            failed = true;
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }

        if (failed) {
            return;
        }

        if (item.type.isLiveStream()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
            return;
        }

        // Notification and alarm sounds are allowed without a phone radio; only the ringtone needs
        // one.
        if (!hasTelephony() && (type == RingtoneManager.TYPE_RINGTONE)) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }

        // The item, the playlist folder and the type go to SetRingtoneService; its outcome comes
        // back as a broadcast to SetRingtoneReceiver.
        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.ixlerel.dev1070938.app1175764.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.ixlerel.dev1070938.app1175764.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        intent.putExtra("com.ixlerel.dev1070938.app1175764.SetRingtoneService.RINGTONE_TYPE", type);
        startService(intent);
    }

    private boolean canWriteSettings()
    {
        boolean status = true;

        // Before API 23 the permission is granted at install time, so the answer is true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            status = Settings.System.canWrite(this);
        }

        return status;
    }

    private boolean hasTelephony()
    {
        boolean status = true;
        // A missing telephony service counts as having telephony; only an explicit PHONE_TYPE_NONE
        // gives false.
        final TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            status = (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        }
        return status;
    }

    private static boolean isExternalStorageMounted()
    {
        final String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    private void showPermissionDialog(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnCancelListener cancelListener)
    {
        // The same listener serves OK and Cancel, so each caller's listener switches on the button
        // id it receives.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, okListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    private void refreshPlaybackUi()
    {
        // Looked up on every call because onStop sets seekBar to null; with no seek bar, nothing
        // else is refreshed.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar == null) {
            return;
        }

        // With the service holding this playlist: enable the bar; when prepared, set its maximum
        // and progress, both times and the title, and start the progress loop; then install the
        // seek listener and update the buttons.
        if (!(audioService == null || !isPlayingThisPlaylist())) {
            seekBar.setEnabled(true);
            if (audioService.isPrepared()) {
                seekBar.setMax(audioService.getDuration());
                // The title is replaced only when no title view is cached yet, or the status is
                // empty or no_track, so an error message stays visible.
                if (trackTitleView == null || (statusText == null || statusText.equals(getString(R.string.no_track)))) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                final int musicPos = audioService.getCurrentPosition();
                String timeStr;
                if (musicPos != -1) {
                    seekBar.setProgress(musicPos);
                    timeStr = TimeFormatter.format(musicPos);
                } else {
                    seekBar.setProgress(0);
                    timeStr = "0:00";
                }
                setCurrentTime(timeStr);
                // A duration of -1 shows 0:00 as the total time.
                final int duration = audioService.getDuration();
                timeStr = "0:00";
                if (duration != -1) {
                    timeStr = TimeFormatter.format(duration);
                }
                setTotalTime(timeStr);
                if (audioService.isPlaying()) {
                    // Schedule next update in 1 second.
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            } else {
                seekBar.setProgress(0);
            }
            // A new listener replaces the old one on every refresh; it always reads the current
            // audioService field.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar1, int progress, boolean fromUser) {
                    // Only drags by the user seek. Programmatic setProgress calls from the
                    // receivers report fromUser as false and do not seek.
                    if (fromUser) {
                        if (audioService != null) {
                            if (isPlayingThisPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTime(TimeFormatter.format(progress));
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar1) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar1) {
                }
            });
            updatePlayPauseButtons(audioService.isPlaying());
            return;
        }

        // Idle state: bar disabled and at zero, play button shown, both times 0:00, title
        // no_track, no blinking, and the list redrawn.
        seekBar.setEnabled(false);
        seekBar.setProgress(0);
        updatePlayPauseButtons(false);
        setCurrentTime("0:00");
        setTotalTime("0:00");
        setTrackTitle(getString(R.string.no_track));
        stopTimeBlink();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }



    private void stopTimeBlink()
    {
        // After stopping, the label is forced visible, so a last tick that hid it does not leave
        // it hidden.
        if (blinkTimer != null &&
            currentTimeView != null) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }
}
