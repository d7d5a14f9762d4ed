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

import com.ixlerel.dev1070938.app1175764.CacheItem.CacheState;
import com.ixlerel.dev1070938.app1175764.Playlist.AdvanceReason;
import com.ixlerel.dev1070938.app1175764.Playlist.ExpansionMode;
import com.ixlerel.dev1070938.app1175764.Playlist.PlaylistExpander;
import com.ixlerel.dev1070938.app1175764.Playlist.RepeatMode;
import com.ixlerel.dev1070938.app1175764.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * Implements the control-bar click listener and the TrackListAdapter click and context-menu
 * callbacks, so refreshList passes this activity to the adapter three times: as context, item
 * click listener and context-menu listener.
 */
public class Audioplayer_1615380961_4197349539 extends AndromoActivity
        implements View.OnClickListener, TrackListAdapter.ItemClickListener,
        TrackListAdapter.ContextMenuListener {

    /**
     * Request code for the system write-settings screen opened by requestWriteSettings and matched
     * in onActivityResult. It differs from the codes 1 to 3, which serve as runtime-permission
     * request codes for the ringtone, notification and alarm paths.
     */
    private static final int REQ_CODE_WRITE_SETTINGS_PERMISSION = 50;

    /**
     * Static, so one helper serves every instance of this screen; isParentReachable asks it with
     * the "material" argument.
     */
    private static AndromoActivity.ActivityHelper parentChecker = new AndromoActivity.ActivityHelper();
    private static boolean firstRun = true;

    /**
     * Theme id resolved in the first onCreate; -1 means not yet resolved. It is passed to
     * AppColors.getAppName when share text falls back to the app name.
     */
    int themeColor = -1;
    /**
     * Primary swatch colour received in onToolbarSwatchReady and painted onto the control bar
     * background.
     */
    private int toolbarColor;

    /**
     * Pending tone request kept across the write-settings and storage-permission round trips: the
     * type is 1 for ringtone, 2 for notification sound or 3 for alarm, and the position is the
     * playlist index. Both are -1 when nothing is pending, and every decline, cancel or finished
     * request resets both.
     */
    private int pendingPermissionType = -1;
    private int pendingPermissionPosition = -1;

    /**
     * Refreshed from PodcastPreferences at every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast reused by showToast, so a new shuffle or repeat message replaces the text of the
     * one on screen rather than stacking another.
     */
    private Toast toast = null;
    /**
     * Tint for playback controls and for indicators in the active state; it keeps this starting
     * value until applyThemeColors replaces it at the end of onCreate and again on each toolbar
     * swatch.
     */
    private int activeColor = 0xDFFFFFFF;
    /**
     * Tint for the shuffle and repeat indicators when off, derived in applyThemeColors from the
     * toolbar theme colour and the active colour.
     */
    private int inactiveColor = 0xDFFFFFFF;
    /**
     * Mirror of the text last given to setTrackTitle, kept even while no title view exists. It is
     * saved across recreation and compared with the no_track string to decide whether the
     * service's now-playing text may overwrite the title.
     */
    private String statusText;

    /**
     * True between the cache service's onServiceConnected and either onServiceDisconnected or
     * onStop.
     */
    private boolean cacheServiceBound;
    /**
     * True while the track info dialog (id 2) is meant to be visible; its OK button and cancel
     * clear it. onPrepareDialog fills the dialog only when it is set, and onCreate asks for the
     * saved playlist with a zero maximum age when it was saved as true.
     */
    boolean showingTrackInfo;
    /**
     * Item whose information is fetched behind the progress dialog (id 3); saved as a Parcelable
     * so a fetch interrupted by recreation can start again. showTrackInfo, an asset that cannot be
     * opened, cancelling the progress dialog and onDestroy clear it.
     */
    AudioItem trackInfoItem;
    /**
     * Running track info task; cancelling the progress dialog and onDestroy cancel it with
     * interruption allowed.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Stream URI compared by isNewHtml: a live stream whose URI equals it is shown with empty
     * metadata instead of being fetched again. It survives recreation under the "LastBad7Html"
     * key.
     */
    volatile String lastBadHtml;
    /**
     * Whether the resource playlist can be expanded through the playlist manager. When true,
     * onStop saves the playlist, onRestart reloads or re-expands it, and the refresh action is
     * offered.
     */
    private boolean playlistExpandable;
    /**
     * Request to start the first track once both a playlist and the service are available; the
     * service connection and refreshList each clear it after acting on it.
     */
    private boolean autoPlayPending;
    /**
     * Set in onRetainCustomNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingInstance;

    /**
     * Vertical scroll of the track info dialog's ScrollView, captured in onSaveInstanceState while
     * the dialog is showing and reapplied after layout in onPrepareDialog; showTrackInfo resets it
     * to 0 for each newly fetched item.
     */
    int trackInfoScrollY;
    /**
     * Texts for the five track info sections, filled by fillTrackInfo, saved and restored with the
     * instance state, and shown by onPrepareDialog, which hides any section whose text is null or
     * empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Content view of the track info dialog, inflated when onCreateDialog builds dialog 2 and then
     * read by onPrepareDialog and onSaveInstanceState.
     */
    private View trackInfoView;

    /**
     * Track list; its adapter is attached only by refreshList, so code that reads getAdapter()
     * checks for null.
     */
    protected RecyclerView recyclerView;
    /**
     * Linear layout manager whose first fully visible position is saved in onPause and scrolled
     * back to in refreshList.
     */
    protected LinearLayoutManager layoutManager;

    /**
     * Whether the options menu keeps the refresh item; set for expandable playlists and restored
     * across recreation. When false, onCreateOptionsMenu removes the item and nulls
     * refreshMenuItem.
     */
    private boolean needRefreshAction;
    /**
     * Set when a refresh animation was requested before the refresh menu item existed;
     * onCreateOptionsMenu starts the animation once it finds the item.
     */
    private boolean refreshAnimating;
    /**
     * Refresh menu item whose action view is expanded while the playlist manager expands and
     * collapsed when it finishes or reports an expansion error.
     */
    private MenuItem refreshMenuItem;

    /**
     * serviceBinding stays true from bindService until onStop unbinds the service.
     */
    private boolean serviceConnected = false;
    /**
     * onStart binds only while both flags are false, so repeated starts without an onStop between
     * them do not bind twice; playTrack sets this flag again when it binds with a play intent
     * while not connected.
     */
    private boolean serviceBinding = false;
    /**
     * Bound playback service, null before the connection and after onDestroy;
     * onServiceDisconnected leaves it set and only clears serviceConnected.
     */
    private AudioService audioService;
    /**
     * Bound cache service, null until its connection arrives and again after onStop; the download
     * and delete menu actions fall back to explicit intents while it is null.
     */
    private AudioCacheService audioCacheService;
    /**
     * Receivers registered on the local broadcast manager in onStart and unregistered and nulled
     * in onStop, so each is registered at most once per start.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Background reconciliation of cache records, started when the cache service connects and
     * cancelled in onStop.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * LocalBroadcastManager delivers only broadcasts sent through it within this process; all
     * three receivers are registered here.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Views found lazily through findViewById and kept; onStop nulls seekBar and trackTitleView so
     * they are looked up again after the next start.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Context-menu switches, all true here; each gates both adding its item in onCreateContextMenu
     * and acting on it in onContextItemSelected.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * When true the share item is pinned to the action bar with its own icon; when false it is
     * removed from the options menu.
     */
    private boolean shareInActionBar = true;

    /**
     * Visibility the next blink tick applies to the current-time text; each tick applies it and
     * then flips it, so true gives VISIBLE on one tick and INVISIBLE on the next.
     */
    private boolean blinkVisible = false;
    /**
     * Handler created with the activity on the main thread; track info results are posted through
     * it so the dialogs change on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Blink tick for the paused state: started when playback of this playlist is paused and
     * stopped by startTimeBlink and onDestroy. The tick does nothing until currentTimeView has
     * been found.
     */
    private BlinkTimer blinkHelper = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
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
     * Connection to the playback service. On connect it refreshes the control bar, resumes the
     * paused blink, reconciles the playlists and then carries out any pending auto-play. A
     * non-empty service playlist accepted by isSamePlaylist is adopted so both sides share one
     * object and one current index; a null or empty one is replaced by the local playlist; a
     * different non-empty one stays in the service.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The branches below check audioService for null rather than assume this lookup
            // produced a service.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceConnected = true;
            refreshPlaybackUi();
            if (audioService != null && isPlayingOurPlaylist()) {
                if (audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                    if (blinkHelper != null) {
                        blinkHelper.start();
                    }
                }
            }
            // Reconciling needs a loaded playlist, so a connection that arrives before the
            // playlist manager answers leaves auto-play to refreshList, which runs once the
            // playlist arrives.
            if (playlist != null && audioService != null) {
                final Playlist svcPlaylist = audioService.getPlaylist();
                if (svcPlaylist != null && svcPlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(svcPlaylist)) {
                        playlist = svcPlaylist;
                        audioService.retryCount = 0;
                        audioService.setAutoPlay(false);
                        TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(svcPlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;
                    audioService.setAutoPlay(false);
                }
                // A track index from the launch intent wins over the generic auto-play request;
                // both are consumed here so the track starts only once. For example AutoPlayTrack
                // 2 plays index 2 and resets autoPlayTrack to -1.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
            // Indicators are redrawn here because getShuffleMode and getRepeatMode can fall back
            // to the service's modes once it is connected.
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its last reference until onDestroy.
            serviceConnected = false;
        }
    };

    private int lastRotation = -1;
    private int autoPlayTrack = -1;

    /**
     * Connection to the cache service: it sets the working cache file, passes this screen's own
     * cache file name to loadIfMissing, then starts a CacheSyncTask to reconcile cache records
     * with the disk and the playback state.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheServiceBound = true;
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.loadIfMissing("Audioplayer_1615380961_4197349539_cache.dat");
            cacheSyncTask = new CacheSyncTask();
            // The task reads the activity's playlist and services through this reference from its
            // background thread.
            cacheSyncTask.activity = Audioplayer_1615380961_4197349539.this;
            cacheSyncTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // audioCacheService stays set here; onStop is where it is nulled.
            cacheServiceBound = false;
            cacheHelper = null;
        }
    };

    private Playlist playlist;
    private CacheHelper cacheHelper;

    /**
     * Seek bar updater: each run copies the service position into the bar and the time text, then
     * posts itself again 1000 ms later while the service is playing, so it stops on its own once
     * playback stops. It returns at once when the service or the seek bar is gone, for instance
     * after onStop nulled seekBar.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService == null || seekBar == null) {
                return;
            }

            int pos = audioService.getCurrentPosition();
            // A position of -1 from the service is shown as 0:00.
            if (pos != -1) {
                seekBar.setProgress(pos);
                setCurrentTimeText(TimeFormatter.format(pos));
            } else {
                seekBar.setProgress(pos);
                setCurrentTimeText("0:00");
            }

            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000L);
            }
        }
    };

    /**
     * Row tap: plays the tapped position and logs a Play event. Negative positions, such as -1 for
     * a row no longer bound to the adapter, are ignored.
     */
    @Override
    public void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        playTrack(position);
        getEventCategory();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1615380961_4197349539");
    }

    /**
     * Builds the per-row menu. The item id is the row's playlist position and the group id selects
     * the action read back by onContextItemSelected: 6 track info, 1 ringtone, 2 notification
     * sound, 3 alarm sound, 4 share. A missing playlist or an invalid position adds nothing; the
     * track info entry and the title header need a non-null item.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, int position) {
        if (playlist == null) {
            return;
        }
        if (!playlist.isValidIndex(position)) {
            return;
        }
        AudioItem item = playlist.getItem(position);
        if (item != null) {
            menu.setHeaderTitle(item.title);
            menu.add(6, position, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        if (ringtoneMenuEnabled) {
            if (hasPhoneService()) { // only allow setting ringtone when the device has phone service
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
        }
        if (notificationMenuEnabled) {
            menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
        }
        if (alarmMenuEnabled) {
            menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (shareMenuEnabled) {
            menu.add(4, position, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1615380961_4197349539_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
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

    /**
     * Return from the system write-settings screen. The result code is not read; the grant is
     * checked again with canWriteSettings. When granted and a tone request is pending, it
     * continues into applyToneWithPermission, which may still ask for storage permission; when
     * refused, the pending request is dropped. Every result is then passed to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQ_CODE_WRITE_SETTINGS_PERMISSION:
                if (!canWriteSettings()) {
                    pendingPermissionType = -1;
                    pendingPermissionPosition = -1;
                    break;
                }
                if (pendingPermissionType != -1 && pendingPermissionPosition != -1) {
                    applyToneWithPermission(pendingPermissionType, pendingPermissionPosition);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Control-bar clicks. Play, pause and stop go to the service as explicit start-service intents
     * built from the service's own action strings and class, and do nothing before it connects;
     * previous and next do the same when the service plays this playlist. Shuffle toggles between
     * SEQUENTIAL and SHUFFLE and repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each
     * with a toast.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                // The local playlist is handed over before the play intent so TRACK_INDEX refers
                // to this list; without a playlist index 0 is sent, otherwise the current index,
                // e.g. 3 after the user stepped to the fourth row.
                audioService.setPlaylist(playlist);
                audioService.retryCount = 0;
                Intent intent = new Intent(audioService.getPlayAction(), null,
                        this, audioService.getClass());
                int index = 0;
                if (playlist != null) {
                    index = playlist.getCurrentIndex();
                }
                intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.TRACK_INDEX", index);
                intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYER_TYPE", 0);
                startService(intent);
                getEventCategory();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1615380961_4197349539");
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(), null,
                        this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null,
                        this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.prev) {
            if (isPlayingOurPlaylist()) {
                Intent intent = new Intent(audioService.getPreviousAction(), null,
                        this, audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                // Without the service playing this list, previous and next only move the current
                // index and redraw the rows; nothing starts playing.
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (isPlayingOurPlaylist()) {
                Intent intent = new Intent(audioService.getNextAction(), null,
                        this, audioService.getClass());
                startService(intent);
            } else if (playlist != null) {
                playlist.next(AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            ShuffleMode mode = getShuffleMode();
            if (mode == ShuffleMode.SEQUENTIAL) {
                setShuffleMode(ShuffleMode.SHUFFLE,
                        getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(ShuffleMode.SEQUENTIAL,
                        getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            RepeatMode mode = getRepeatMode();
            switch (mode) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF,
                            getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Acts on a context-menu choice using the group id as the action and the item id as the
     * playlist position; an item id of -1 and unknown groups go to the superclass. Every known
     * group returns true, even when a guard such as a null playlist meant nothing was done.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = item.getItemId();
        if (index == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 6: // track info
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(index);
                    if (trackItem != null) {
                        trackInfoItem = trackItem;
                        // Dialog 3 is the progress dialog; its onPrepareDialog starts the fetch
                        // for trackInfoItem.
                        showDialog(3);
                    }
                }
                break;
            case 12: // download
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(index);
                    // Downloads apply only to downloadable items that are not live streams.
                    // Without a bound cache service the request goes as a DOWNLOAD intent with
                    // AUTOPLAY false; otherwise the service's download method is called directly.
                    if (trackItem != null && trackItem.isDownloadable() && !trackItem.type.isLiveStream()) {
                        if (audioCacheService == null) {
                            Intent intent = new Intent(
                                    "com.ixlerel.dev1070938.app1175764.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.FROM_URI", trackItem.uri);
                            intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.AUTOPLAY", false);
                            startService(intent);
                        } else {
                            audioCacheService.download(trackItem.uri);
                        }
                    }
                }
                break;
            case 11: // play after download
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(index);
                    if (trackItem != null && trackItem.isDownloadable() && !trackItem.type.isLiveStream()) {
                        // Play after download: a PendingIntent to the playback service's PLAY
                        // action is handed to the cache service with the download request. It
                        // carries the track index, player type 0, the playlist id, the playlist
                        // manager's action prefix, the title when non-empty, and a second
                        // PendingIntent that asks the playlist manager to load this screen's saved
                        // playlist file.
                        int requestCode = RequestCodes.next();
                        Playlist plylist = this.playlist;
                        String trackTitle = trackItem.title;
                        Intent stateChangedIntent = new Intent("com.ixlerel.dev1070938.app1175764.audio.action.PLAY",
                                null, this, AudioService.class);
                        stateChangedIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.TRACK_INDEX", index);
                        stateChangedIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYER_TYPE", 0);
                        if (plylist != null) {
                            stateChangedIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYLIST_ID", plylist.id);
                        }
                        stateChangedIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1615380961_4197349539_PlaylistManager.getActionPrefix());
                        if (trackTitle != null && !trackTitle.isEmpty()) {
                            stateChangedIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.TITLE", trackTitle);
                        }
                        Intent playlistLoadIntent = Audioplayer_1615380961_4197349539_PlaylistManager.createLoadIntent(this,
                                "Audioplayer_1615380961_4197349539_playlist.json");
                        // PendingIntent matching ignores extras, so distinct request codes from
                        // RequestCodes.next() keep a later request from receiving an existing
                        // PendingIntent that still holds an earlier track's extras.
                        PendingIntent loadPendingIntent = PendingIntent.getService(this, RequestCodes.next(), playlistLoadIntent, 0);
                        stateChangedIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);

                        PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, stateChangedIntent, 0);
                        if (pendingIntent != null) {
                            // With the cache service bound the request is queued directly;
                            // otherwise it goes as a DOWNLOAD intent with AUTOPLAY true and the
                            // PendingIntent as AUTOPLAY_INTENT.
                            if (audioCacheService != null) {
                                audioCacheService.enqueueDownload(
                                        trackItem.uri,
                                        false,
                                        true,
                                        pendingIntent);
                            } else {
                                Intent intent = new Intent(
                                        "com.ixlerel.dev1070938.app1175764.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.FROM_URI", trackItem.uri);
                                intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.AUTOPLAY", true);
                                intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(intent);
                            }
                            getEventCategory();
                            getActivityTitleForAnalytics();
                            Analytics.logEvent("Audio", "Play", "Audioplayer_1615380961_4197349539");
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case 13: // cancel download
                // Cancelling a download is sent only to a bound cache service; there is no intent
                // route for it here.
                if (playlist != null && audioCacheService != null) {
                    AudioItem trackItem = playlist.getItem(index);
                    if (trackItem != null) {
                        audioCacheService.cancelDownload(trackItem.uri);
                    }
                }
                break;
            case 19: // delete from cache
                // Deleting from the cache falls back to a DELETE intent when the cache service is
                // not bound.
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(index);
                    if (trackItem != null) {
                        if (audioCacheService == null) {
                            Intent intent = new Intent(
                                    "com.ixlerel.dev1070938.app1175764.AudioCache.action.DELETE",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.FROM_URI", trackItem.uri);
                            startService(intent);
                        } else {
                            audioCacheService.deleteCachedFile(trackItem.uri);
                        }
                    }
                }
                break;
            // Tone choices first need the grant to write system settings (API 23 and up). With it
            // the request continues to the storage-permission step; without it the write-settings
            // dialog is shown and the request stays pending for onActivityResult.
            case 1: // set ringtone
                if (ringtoneMenuEnabled) {
                    if (canWriteSettings()) {
                        applyToneWithPermission(1, index);
                    } else {
                        requestWriteSettings(1, index);
                    }
                }
                break;
            case 2: // set notification sound
                if (notificationMenuEnabled) {
                    if (canWriteSettings()) {
                        applyToneWithPermission(2, index);
                    } else {
                        requestWriteSettings(2, index);
                    }
                }
                break;
            case 3: // set alarm sound
                if (alarmMenuEnabled) {
                    if (canWriteSettings()) {
                        applyToneWithPermission(3, index);
                    } else {
                        requestWriteSettings(3, index);
                    }
                }
                break;
            // Share builds its text with buildListeningText; an empty result (no title and no URI)
            // becomes listening_to with the app name.
            case 4: // share
                if (shareMenuEnabled) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(index);
                        if (trackItem != null) {
                            String shareText = buildListeningText(trackItem);
                            if (shareText.length() == 0) {
                                shareText = getString(R.string.listening_to,
                                        AppColors.getAppName(this, themeColor));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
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
            // Both play groups play the position and log a Play event the same way as a row tap.
            case 14: // play track
            case 15: // play stream
                playTrack(index);
                getEventCategory();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1615380961_4197349539");
                break;
            // Stop and pause act only on the row that is the current index of a playlist the
            // service also holds; any other row is ignored.
            case 17: // stop
                if (audioService != null && playlist != null) {
                    boolean isOurPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean isCurrent = isOurPlaylist && playlist.isCurrentIndex(index);
                    if (isCurrent) {
                        audioService.retryCount = 0;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(), null,
                                this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case 16: // pause
                if (audioService != null && playlist != null) {
                    boolean isOurPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean isCurrent = isOurPlaylist && playlist.isCurrentIndex(index);
                    if (isCurrent) {
                        audioService.retryCount = 0;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null,
                                this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            // Reset position: for the current track of the service's playlist it seeks to 0; for
            // any row it sets the cache item size to 0 when the cache service is bound. Rows are
            // redrawn only when one of these happened, e.g. a non-current row with no cache
            // service changes nothing.
            case 18: // reset position
                if (audioService != null && playlist != null) {
                    boolean isOurPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean isCurrent = isOurPlaylist && playlist.isCurrentIndex(index);
                    boolean requestListUpdate = false;
                    if (isCurrent) {
                        audioService.retryCount = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            String trackUri = playlist.getUri(index);
                            audioCacheService.setItemSize(trackUri, 0);
                        }
                        requestListUpdate = true;
                    } else {
                        if (audioCacheService != null) {
                            String trackUri = playlist.getUri(index);
                            audioCacheService.setItemSize(trackUri, 0);
                            requestListUpdate = true;
                        }
                    }
                    if (requestListUpdate) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Sets up the screen and chooses the playlist source. Controls are inflated into their stub
     * and wired, the list is prepared, saved state is restored, and on a fresh launch the
     * AutoPlayTrack extra is read. If the playlist manager is idle, an expandable playlist is
     * requested from its saved file and arrives later by broadcast, while a plain one is built at
     * once from resource arrays. If the manager is busy, its broadcast delivers the playlist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1615380961_4197349539_activity_title);

        ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
        if (controls != null) {
            controls.setLayoutResource(R.layout.music_controls);
            // With NO_ID the inflated layout keeps the id of its own root view instead of taking a
            // new one.
            controls.setInflatedId(View.NO_ID);
            View controlsView = controls.inflate();
            if (controlsView == null) {
                controls.setVisibility(View.GONE);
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

        // The list is set up here, before any playlist exists; refreshList attaches the adapter
        // later.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (themeColor == -1) {
            themeColor = AppColors.getThemeId(this);
        }

        // RE-CREATING
        boolean restoringTrackInfo;
        if (savedInstanceState != null) {
            // Either a dialog that was showing or a fetch that was in progress sets
            // restoringTrackInfo, which selects the zero maximum age below.
            restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = restoringTrackInfo;
            // Keys read here must match those written by onSaveInstanceState.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                restoringTrackInfo = true;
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
            // A refresh animation that was running is restarted once the recreated menu has its
            // refresh item.
            refreshAnimating = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }

        Intent launchIntent = getIntent();
        // AutoPlayTrack is read only on a fresh launch, so recreation after rotation does not
        // start the track again; -1 means no request.
        if (launchIntent != null && savedInstanceState == null) {
            autoPlayTrack = launchIntent.getIntExtra("AutoPlayTrack", -1);
            launchIntent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;

        // When the manager is already loading or expanding, no new request is sent and its coming
        // broadcast supplies the playlist.
        if (!Audioplayer_1615380961_4197349539_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1615380961_4197349539_track_types,
                    R.array.Audioplayer_1615380961_4197349539_track_files);
            if (playlistExpandable) { // could contain remote items or resources
                needRefreshAction = true;
                long maxAgeMillis; // use a cached playlist only if newer than 24 hrs, unless restoring track info
                if (showingTrackInfo || restoringTrackInfo) {
                    maxAgeMillis = 0L;
                } else {
                    maxAgeMillis = 86400000L;
                }
                loadPlaylist(maxAgeMillis);
            } else { // not expandable, can go right to using a static playlist
                // Static playlist: an expander fed with the resource arrays builds it directly
                // with the saved shuffle and repeat modes and the class name as id; refreshList
                // then shows it and, when the service is bound, handles auto-play.
                PlaylistExpander ex = new PlaylistExpander(this);
                ex.key = "Audioplayer_1615380961_4197349539/playlist_25";
                PlaylistExpander expander = ex.withResources(
                        this,
                        R.array.Audioplayer_1615380961_4197349539_track_files,
                        R.array.Audioplayer_1615380961_4197349539_track_titles,
                        R.array.Audioplayer_1615380961_4197349539_track_descriptions,
                        R.array.Audioplayer_1615380961_4197349539_track_types);
                expander.expansionMode = ExpansionMode.AUTOMATIC;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = getRepeatMode();
                expander.id = getClass().getName();

                playlist = expander.build();
                refreshList(); // refresh without loading the playlist from file
            }
        } else { // has saved playlist
            if (savedInstanceState == null) { // was not previously running
                // On a fresh launch with the manager busy, both flags are computed from the
                // resources; after recreation they came from the saved state.
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1615380961_4197349539_track_types,
                        R.array.Audioplayer_1615380961_4197349539_track_files);
            }
            if (Audioplayer_1615380961_4197349539_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation(); // will start if refresh icon available
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);
        AdManager.loadAd(this,
                (LinearLayout) findViewById(R.id.contentAdLayout));

        // The display rotation at creation is recorded in lastRotation.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // -1 asks applyThemeColors to derive the active colour from the toolbar theme;
        // onToolbarSwatchReady repeats the call with the swatch accent.
        applyThemeColors(-1);
    }

    /**
     * Creates the two managed dialogs: 2 is the track info alert built around trackInfoView, 3 is
     * the indeterminate progress dialog shown while track info is fetched. Other ids go to the
     * superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        LayoutInflater inflater;
        Dialog dialog;
        switch (id) {
            case 2: // track info
                inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView).setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // OK and cancel both clear showingTrackInfo, so the dialog is not
                                // marked for reopening after recreation.
                                showingTrackInfo = false;
                            }
                        }).setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        }).create();
                break;
            case 3: // getting track info
                ProgressDialog pdialog = new ProgressDialog(this);
                dialog = pdialog;
                pdialog.setMessage(getString(R.string.getting_track_info));
                pdialog.setIndeterminate(true);
                // Cancelling the progress dialog stops the fetch and removes dialog 3, so the next
                // showDialog(3) builds a fresh one; with no task running the cancel has no further
                // effect.
                pdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Builds the options menu: the share item is either pinned to the action bar or removed, and
     * the refresh item stays only when needRefreshAction is set, starting its animation if one was
     * requested before the menu existed. The superclass's three-argument overload gives the
     * result.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareInActionBar) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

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
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadAd(this,
                (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Cancels a running track info fetch, drops the playback service reference and stops the blink
     * before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (blinkHelper != null) {
            blinkHelper.stop();
        }
        super.onDestroy();
    }

    /**
     * Options menu actions. Repeat items need a playlist; without one result is false and the
     * superclass gets the item. Shuffle items set the mode and still return false into the final
     * OR. Refresh saves the list position and asks the playlist manager to expand; share builds a
     * now-playing text.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                } else {
                    result = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    result = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    result = false;
                }
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(ShuffleMode.SEQUENTIAL, null);
                result = false;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(ShuffleMode.SHUFFLE, null);
                result = false;
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
                break;
            case R.id.goto_current_track:
                // Shows the no_current_track toast whatever the playback state is.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                getEventCategory();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1615380961_4197349539");
                break;
            case R.id.share:
                String nowPlayingText = "";
                // Share text: while the service has a prepared track, its now-playing text unless
                // it equals no_track, plus a space and the URI for a remote item. Otherwise the
                // local playlist's current item goes through buildListeningText; an empty result
                // falls back to the app name.
                if (audioService != null && audioService.isPrepared()) {
                    String playlistTitle = audioService.getNowPlayingText();
                    if (playlistTitle != null && playlistTitle.length() > 0
                            && !playlistTitle.equals(getString(R.string.no_track))) {
                        nowPlayingText =
                                getString(R.string.listening_to, playlistTitle);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (nowPlayingText.length() > 0) {
                            nowPlayingText += " ";
                        }
                        nowPlayingText += currentItem.uri;
                    }
                } else if (playlist != null) {
                    final int currentTrack = playlist.getCurrentIndex();
                    if (currentTrack != -1) {
                        final AudioItem currentItem = playlist.getCurrentItem();
                        nowPlayingText = buildListeningText(currentItem);
                    }
                }
                if (nowPlayingText.length() == 0) {
                    nowPlayingText =
                            getString(R.string.listening_to,
                                    AppColors.getAppName(this, themeColor));
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);

                startActivity(shareIntent);
                break;
            default:
                result = false;
        }
        // For example, a shuffle item sets result to false, so the superclass is asked as well and
        // its answer is returned.
        return result || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the list scroll position and the playlist's player state and current index each time
     * the screen is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }

    /**
     * Fills a managed dialog before it shows. For 2 the track info sections are written from the
     * trackInfo fields; for 3 the fetch starts for trackInfoItem: live streams use a
     * MetadataFetchTask, assets an AssetInfoTask on an AssetFileDescriptor and other items a
     * StreamInfoTask on the URI, each reporting to a listener created with this activity.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        View v;
        TextView tv;
        switch (id) {
            case 2: // Track Info
                // A dialog shown after showingTrackInfo was cleared, or before trackInfoView
                // exists, is left as it is.
                if (!showingTrackInfo || trackInfoView == null) {
                    break;
                }

                tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    // A null or empty title shows the track_has_no_title string instead of a blank
                    // line.
                    String title = trackInfoTitle;
                    if (title == null || title.length() == 0) {
                        title = getString(R.string.track_has_no_title);
                    }
                    tv.setText(title);
                }

                // Each section has a heading, a divider line and a text view; all three are shown
                // together for non-empty text and removed from layout with GONE otherwise. The
                // same pattern repeats for album, year, stream status and description.
                v = trackInfoView.findViewById(R.id.artist_heading);
                View v_temp = trackInfoView.findViewById(R.id.artist_line);
                tv = (TextView) trackInfoView
                        .findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (v != null) {
                        v.setVisibility(View.VISIBLE);
                    }
                    if (v_temp != null) {
                        v_temp.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else { // do not show if blank
                    if (v != null) {
                        v.setVisibility(View.GONE);
                    }
                    if (v_temp != null) {
                        v_temp.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                v = trackInfoView.findViewById(R.id.album_heading);
                v_temp = trackInfoView.findViewById(R.id.album_line);
                tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (v != null) {
                        v.setVisibility(View.VISIBLE);
                    }
                    if (v_temp != null) {
                        v_temp.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else { // do not show if blank
                    if (v != null) {
                        v.setVisibility(View.GONE);
                    }
                    if (v_temp != null) {
                        v_temp.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                v = trackInfoView.findViewById(R.id.year_heading);
                v_temp = trackInfoView.findViewById(R.id.year_line);
                tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (v != null) {
                        v.setVisibility(View.VISIBLE);
                    }
                    if (v_temp != null) {
                        v_temp.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else { // do not show if blank
                    if (v != null) {
                        v.setVisibility(View.GONE);
                    }
                    if (v_temp != null) {
                        v_temp.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                v = trackInfoView.findViewById(R.id.shoutcast_heading);
                v_temp = trackInfoView.findViewById(R.id.shoutcast_line);
                tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (v != null) {
                        v.setVisibility(View.VISIBLE);
                    }
                    if (v_temp != null) {
                        v_temp.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else { // do not show if blank
                    if (v != null) {
                        v.setVisibility(View.GONE);
                    }
                    if (v_temp != null) {
                        v_temp.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                v = trackInfoView.findViewById(R.id.description_heading);
                v_temp = trackInfoView.findViewById(R.id.description_line);
                tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (v != null) {
                        v.setVisibility(View.VISIBLE);
                    }
                    if (v_temp != null) {
                        v_temp.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);

                        // Let it layout before scrolling
                        final ScrollView scrollView =
                                (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        // trackInfoScrollY is the offset saved in onSaveInstanceState, or 0 for a
                        // newly fetched item.
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }

                } else { // do not show if blank
                    if (v != null) {
                        v.setVisibility(View.GONE);
                    }
                    if (v_temp != null) {
                        v_temp.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                break;
            case 3: // Getting Track Info
                AudioItem item = trackInfoItem;
                // Without a pending item nothing is fetched and a TrackInfoFailureRunnable is
                // posted instead.
                if (item == null) {
                    if (handler != null) {
                        handler.post(new TrackInfoFailureRunnable(this));
                    }
                    break;
                }
                // A live stream whose URI equals lastBadHtml is shown at once with empty metadata,
                // and a null URI takes the same path since isNewHtml is false for null; any other
                // stream starts a MetadataFetchTask on its URI.
                if (item.type.isLiveStream()) {
                    if (!isNewHtml(item.uri)) {
                        showTrackInfo(item, ShoutcastMetadata.empty());
                        break;
                    }
                    trackInfoItem = item;
                    TrackLoadListener trackListener = new TrackLoadListener(this, item);
                    MetadataFetchTask shoutcastTask = new MetadataFetchTask(trackListener);
                    trackInfoTask = shoutcastTask;
                    shoutcastTask.execute(item.uri);
                } else { // local
                    trackInfoItem = item;
                    TrackInfoListener trackListener = new TrackInfoListener(this, item);
                    if (item.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(trackListener);
                        trackInfoTask = assetTask;
                        AssetFileDescriptor descr;
                        try {
                            String fileName = item.uri;
                            // Asset names are resolved under the playlist's folder when one is
                            // set, e.g. folder "audio" and URI "track1.mp3" open
                            // "audio/track1.mp3".
                            String path = playlist != null ? playlist.folder : null;
                            if (path != null && !"".equals(path)) {
                                fileName = path + "/" + fileName;
                            }
                            descr = getAssets().openFd(fileName);
                            assetTask.execute(descr);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new TrackDialogRunnable(this, item));
                            }
                        }
                    } else { // a file on the device
                        StreamInfoTask streamInfoTask = new StreamInfoTask(trackListener);
                        trackInfoTask = streamInfoTask;
                        streamInfoTask.execute(item.uri);
                    }
                }
                break;
        }
    }

    /**
     * Checks the shuffle and repeat submenu entries matching the current modes each time the menu
     * is shown, since the modes can also change through the indicator buttons.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                ShuffleMode shuffleMode = getShuffleMode();
                int optionId =
                        shuffleMode == ShuffleMode.SEQUENTIAL ?
                                R.id.shuffle_mode_off :
                                R.id.shuffle_mode_on;
                MenuItem subItem = subMenu.findItem(optionId);
                if (subItem != null) {
                    subItem.setChecked(true);
                }
            }
        }

        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int optionId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case OFF:
                        optionId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        optionId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        optionId = R.id.repeat_mode_all;
                        break;
                }
                MenuItem subItem = subMenu.findItem(optionId);
                if (subItem != null) {
                    subItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Result of a storage-permission request. The request code is the pending tone type, 1
     * ringtone, 2 notification or 3 alarm, so a grant maps straight to the matching
     * RingtoneManager type for the stored position. Any other code goes to the superclass. Pending
     * state is cleared afterwards in every case, granted or not.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingPermissionPosition, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingPermissionPosition, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingPermissionPosition, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        pendingPermissionType = -1;
        pendingPermissionPosition = -1;
    }

    /**
     * On return to a stopped screen, an expandable playlist is refreshed from the manager's saved
     * status: EXPANDED triggers a fresh expansion, SAVED a load limited to files younger than 24
     * hours (86,400,000 ms). Other statuses leave the current list in place.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.reset();

            final PlaylistStatus status = Audioplayer_1615380961_4197349539_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long maxAgeMillis = 86400000L; // 24 hrs
                loadPlaylist(maxAgeMillis);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the track info and refresh state under the keys onCreate reads. The fetch item is
     * stored only when set, and the dialog's scroll offset is read from its ScrollView and written
     * only while the dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View v = trackInfoView.findViewById(R.id.scrollview);
            if (v != null) {
                trackInfoScrollY = v.getScrollY();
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
     * Binds the playback and cache services once per start, registers the three local receivers
     * and refreshes the control bar. The bind intent targets AudioService explicitly with the
     * START action and player type 0.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        // serviceBinding is set before bindService so another onStart before the connection
        // callback does not bind again.
        if (!serviceConnected && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.ixlerel.dev1070938.app1175764.audio.action.START", null,
                    this, AudioService.class); // explicit intent
            intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
            // The cache service is bound with it, so the cache branches have a service to call.
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter(
                    "com.ixlerel.dev1070938.app1175764.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev1070938.app1175764.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev1070938.app1175764.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev1070938.app1175764.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev1070938.app1175764.broadcast.ERROR");
            // Broadcasts that carry no category still match a filter that lists one, so the
            // senders need not add CATEGORY_DEFAULT.
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (ringtoneReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter(
                    "com.ixlerel.dev1070938.app1175764.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.ixlerel.dev1070938.app1175764.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter(
                    "com.ixlerel.dev1070938.app1175764.Audioplayer_1615380961_4197349539.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615380961_4197349539.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615380961_4197349539.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615380961_4197349539.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615380961_4197349539.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                broadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        refreshPlaybackUi();
    }

    /**
     * An expandable playlist is handed to the manager for saving unless it reports the playlist as
     * saved. The services are unbound whenever a bind is pending or connected.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable) {
            if (!Audioplayer_1615380961_4197349539_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        // The sync task reads activity fields from its background thread, so it is cancelled
        // before the services are released.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        boolean bound = serviceConnected || serviceBinding;
        if (bound) {
            unbindService(audioServiceConnection);
            serviceConnected = false;
            serviceBinding = false;
        }
        // The cache bind was issued together with the playback bind in onStart, so a pending
        // playback bind also means a cache binding to release even if its connection has not
        // arrived yet.
        if (cacheServiceBound || bound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
            audioCacheService = null;
        }
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // The cached views are dropped so the next start looks them up again; progressUpdater
        // stops on its own once seekBar is null.
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    /**
     * Receives the toolbar's palette swatch: a primary other than -1 colours the control bar, and
     * the accent, possibly -1, sets the control tints.
     */
    @Override
    protected void onToolbarSwatchReady(int primary, int accent) {
        if (primary != -1) {
            toolbarColor = primary;
            LinearLayout controlsLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (controlsLayout != null) {
                controlsLayout.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColors(accent);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Builds the lowercase category, e.g. "Audio" becomes "audio_event".
     */
    private static String getEventCategory() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Each text setter finds its view on first use and keeps it; when the view is absent the text
     * is not shown anywhere.
     */
    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    private void setTotalTimeText(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * statusText is updated even when the title view is missing, so onSaveInstanceState and
     * refreshPlaybackUi still see the latest title.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    // Ends the blinking of the current time and leaves it visible.
    private void startTimeBlink() {
        // It returns without stopping the timer when currentTimeView has not yet been found by
        // setCurrentTimeText.
        if (blinkHelper == null || currentTimeView == null) {
            return;
        }
        blinkHelper.stop();
        currentTimeView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the pause button only while playback runs and the service holds this screen's
     * playlist, and the play button otherwise; e.g. while another screen's playlist plays, play is
     * shown here.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean visible = playing && isPlayingOurPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (visible) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (visible) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true for a non-null URI that differs from lastBadHtml; null and the recorded URI
     * both give false.
     */
    private boolean isNewHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * False without a bound cache service or a url; otherwise checks the disk at the service's
     * path.
     */
    private static boolean isCachedFilePresent(AudioCacheService service, String url) {
        return service != null && url != null && url.length() > 0
                && new File(service.getFilePath(url)).exists();
    }

    /**
     * True only when both the service and a local playlist exist and isSamePlaylist accepts the
     * service's playlist.
     */
    private boolean isPlayingOurPlaylist() {
        if (audioService == null || playlist == null) {
            return false;
        }
        final Playlist svcPlaylist = audioService.getPlaylist();
        if (playlist.isSamePlaylist(svcPlaylist)) {
            return true;
        }
        return false;
    }

    /**
     * Plays a row: the local current index moves first, then the row's item is looked up through
     * the adapter, and without it nothing is sent. The playlist goes to the service with a PLAY
     * intent for the index. If the service is not connected, the same intent is used to bind
     * again; otherwise the control bar is refreshed right away.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();
        AudioItem selectedItem = adapter != null ? (AudioItem) adapter.getItem(index) : null;
        if (selectedItem == null) {
            return;
        }

        // Without a service reference the index change stays local and nothing plays.
        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing trackTitleView makes refreshPlaybackUi look the view up again and overwrite
            // the title with the service's now-playing text.
            trackTitleView = null;

            if (!serviceConnected) {
                serviceBinding = true;
                bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    /**
     * Builds the share text, e.g. title "Song", artist "A", year "1999" gives "Song (A, 1999)".
     * For streams, a space and the URL follow. Without a title only the URL is used. With neither,
     * the result is an empty string; any other text goes through listening_to.
     */
    private String buildListeningText(AudioItem item) {
        String metadata = "";
        if (item != null) {
            final String namePart = item.title;
            if (namePart != null && namePart.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                metadata = namePart;
                // The details in parentheses join only the parts present, with commas, e.g. no
                // artist, album "B" and year "2001" give "Song (B, 2001)".
                if (hasArtist || hasAlbum || hasYear) {
                    metadata += " (";
                    if (hasArtist) {
                        metadata += artist;
                        if (hasAlbum) {
                            metadata += ", " + album;
                        }
                        if (hasYear) {
                            metadata += ", " + year;
                        }
                    } else if (hasAlbum) {
                        metadata += album;
                        if (hasYear) {
                            metadata += ", " + year;
                        }
                    } else if (hasYear) {
                        metadata += year;
                    }
                    metadata += ")";
                }
                // Remote items append their URI after the details, separated by a space.
                if (item.isRemote()) {
                    if (metadata.length() > 0) {
                        metadata += " ";
                    }
                    metadata += item.uri;
                }
            } else {
                final String url = item.uri;
                if (url != null && url.length() > 0) {
                    metadata = item.uri;
                }
            }
        }
        // Non-empty metadata is placed into the listening_to format; otherwise the caller receives
        // an empty string and chooses its own fallback.
        String text = metadata.length() > 0 ? getString(R.string.listening_to, metadata) : "";
        return text;
    }

    /**
     * Hands a fetched result to the dialogs. The fetch state is cleared at once, and the dialog
     * work is posted to the handler: the progress dialog is removed, the fields are filled, the
     * scroll offset reset and the track info dialog shown.
     */
    void showTrackInfo(final AudioItem item, final ShoutcastMetadata metadata) {
        trackInfoTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    fillTrackInfo(item, metadata);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Fills the track info fields from the item and optional stream metadata. With metadata, the
     * title gains two line breaks and the current song title when that is non-empty, and the
     * stream section lists online or offline status (a status other than 0 means online), current
     * and unique listeners, peak, maximum and bitrate, one per line. Artist, album and year are
     * set to empty strings, so onPrepareDialog hides their sections.
     */
    private void fillTrackInfo(AudioItem item, ShoutcastMetadata metadata) {
        String shoutcastText;
        // Identity comparison: only the object returned by ShoutcastMetadata.empty() counts as no
        // metadata.
        if (metadata != null && metadata != ShoutcastMetadata.empty()) {
            String newline = System.getProperty("line.separator");
            trackInfoTitle = metadata.getSongTitle().length() > 0
                    ? item.title + newline + newline + metadata.getSongTitle() : item.title;
            shoutcastText = getString(metadata.status != 0
                    ? R.string.metadata_status_online
                    : R.string.metadata_status_offline) + newline
                    + getString(R.string.metadata_current_listeners,
                    metadata.currentListeners, metadata.uniqueListeners) + newline
                    + getString(R.string.metadata_peak_listeners, metadata.peakListeners) + newline
                    + getString(R.string.metadata_max_listeners, metadata.maxListeners) + newline
                    + getString(R.string.metadata_bitrate, metadata.bitrate);
        } else {
            trackInfoTitle = item.title;
            shoutcastText = "";
        }
        trackInfoShoutcast = shoutcastText;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Shows a message with OK and Cancel. One click listener serves both buttons and tells them
     * apart by its which argument; back or a touch outside goes to the cancel listener.
     */
    private void showPermissionDialog(String message,
                                      DialogInterface.OnClickListener positiveListener,
                                      DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, positiveListener)
                .setNegativeButton(android.R.string.cancel, positiveListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Maps a RingtoneManager type to its label; any other value throws IllegalArgumentException.
     * The callers here pass only the three supported types.
     */
    private String getSoundTypeLabel(int soundType) {
        int strRes;
        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE:
                strRes = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                strRes = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                strRes = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return getString(strRes);
    }

    /**
     * Starts the ringtone service for a row after checks in this order: external storage mounted,
     * playlist present, index valid with a non-null item, not a live stream, and phone service
     * when the type is ringtone. Each failed check shows a toast and stops. SetRingtoneReceiver is
     * registered for the service's RINGTONE_SET and ERROR broadcasts.
     */
    private void setRingtone(int index, int ringtoneType) {
        boolean mounted = isExternalStorageMounted();
        if (!mounted) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getSoundTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist != null) {
            AudioItem selectedItem = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
            if (selectedItem != null) {
                if (selectedItem.type.isLiveStream()) {
                    Toast.makeText(this,
                            getString(R.string.unable_to_set_live_stream,
                                    getSoundTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
                } else {
                    if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.ixlerel.dev1070938.app1175764.SetRingtoneService.AUDIO_ITEM", selectedItem);
                        intent.putExtra("com.ixlerel.dev1070938.app1175764.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.ixlerel.dev1070938.app1175764.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    // requestCode: 1 = ringtone, 2 = notification sound, 3 = alarm sound
    private void applyToneWithPermission(int requestCode, int index) {
        // Storage step of a tone request: the request is stored, then WRITE_EXTERNAL_STORAGE is
        // checked. Without it, a rationale dialog comes first when the system says one is due, or
        // the permission is requested directly; onRequestPermissionsResult continues either way.
        // With it the tone is set at once and the pending state cleared.
        pendingPermissionType = requestCode;
        pendingPermissionPosition = index;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // The pending type doubles as the request code, which
                                        // onRequestPermissionsResult maps back to a ringtone type.
                                        ActivityCompat.requestPermissions(Audioplayer_1615380961_4197349539.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingPermissionType);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingPermissionType = -1;
                                        pendingPermissionPosition = -1;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingPermissionType = -1;
                                pendingPermissionPosition = -1;
                            }
                        });
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
            }
        } else { // We have permission
            switch (requestCode) {
                case 1:
                    setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setRingtone(index, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingPermissionType = -1;
            pendingPermissionPosition = -1;
        }
    }

    /**
     * Below API 23 apps need no run-time grant to write system settings, so true is returned.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        } else {
            return true;
        }
    }

    /**
     * Write-settings step of a tone request: stores the request, then explains the need for the
     * grant. OK opens the system screen for this package through startActivityForResult, which
     * returns to onActivityResult under REQ_CODE_WRITE_SETTINGS_PERMISSION; Cancel or back drops
     * the pending request.
     */
    private void requestWriteSettings(int requestCode, int index) {
        pendingPermissionType = requestCode;
        pendingPermissionPosition = index;
        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent =
                                        new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.ixlerel.dev1070938.app1175764"));
                                startActivityForResult(intent, REQ_CODE_WRITE_SETTINGS_PERMISSION);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingPermissionType = -1;
                                pendingPermissionPosition = -1;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingPermissionPosition = -1;
                    }
                });
    }

    /**
     * Treats the device as having phone service unless its phone type is PHONE_TYPE_NONE; a
     * missing TelephonyManager also counts as true.
     */
    private boolean hasPhoneService() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Asks the playlist manager to rebuild the playlist from the resource arrays. An expander
     * playlist with the same key, expansion mode, current modes and class id is passed through the
     * manager's static setter before the EXPAND intent, which carries the four resource array ids,
     * the JSON file name and a request to save after expanding. PLAYLIST_EXPANDED or an ERROR with
     * ERROR_EXPANDING stops the refresh animation started here.
     */
    private void expandPlaylist() {
        Intent intent = new Intent(
                "com.ixlerel.dev1070938.app1175764.Audioplayer_1615380961_4197349539.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1615380961_4197349539_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(this);
        expander.key = "Audioplayer_1615380961_4197349539/playlist_25";
        expander.expansionMode = ExpansionMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.id = getClass().getName();
        Audioplayer_1615380961_4197349539_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1615380961_4197349539_track_files);
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1615380961_4197349539_track_titles);
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1615380961_4197349539_track_descriptions);
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1615380961_4197349539_track_types);
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME",
                "Audioplayer_1615380961_4197349539_playlist.json");
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    /**
     * Null or empty messages are ignored.
     */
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
     * Shows the current playlist: the adapter is created on the first call with this activity as
     * context and both listeners, and later calls only swap the playlist. The saved scroll
     * position is restored. With a playlist and a service, a pending auto-play starts only if the
     * service is stopped or paused on another playlist, so running playback is not interrupted;
     * the request is consumed either way.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            TrackListAdapter adapter = new TrackListAdapter(
                    this, this, this, playlist, R.layout.audio_list_row_audioplayer_1615380961_4197349539);
            recyclerView.setAdapter(adapter);
        } else {
            final TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // For example, with autoPlayTrack 4 and the service paused on this same playlist,
                // nothing plays and autoPlayTrack becomes -1.
                if (audioService.isStopped() ||
                        (audioService.isPaused() && !isSamePlaylist)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (autoPlayPending) {
                boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        (audioService.isPaused() && !isSamePlaylist)) {
                    playTrack(0);
                }
            } else {
                return;
            }
            autoPlayPending = false;
        }
    }

    /**
     * Hands a newly loaded or expanded playlist to the service. When the service's playlist no
     * longer matches the local one but is the same playlist, the new list's current index is
     * aligned with the track the service plays; when the service holds a different playlist, the
     * method returns and the service keeps it. The new list takes the service's playback state
     * before the hand-over; a service with no playlist receives the new one directly.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            final Playlist svcPlaylist = audioService.getPlaylist();
            if (svcPlaylist != null) {
                Playlist.prepareComparison();
                if (!svcPlaylist.matches(playlist)) {
                    if (!svcPlaylist.isSamePlaylist(newPlaylist)) {
                        return; // the service holds another playlist
                    }
                    // Keep the service's index if the new list's item there is the playing one.
                    // Otherwise look the now-playing item up in the new list, first by item and
                    // then by URL. A result of -1 leaves the new playlist's index as it was.
                    int pos = svcPlaylist.getCurrentIndex();
                    if (pos == -1 ||
                            !AudioItem.areSame(newPlaylist.getItem(pos),
                                    audioService.getCurrentItem())) {
                        final AudioItem nowPlaying = audioService.getCurrentItem();
                        if (nowPlaying != null) {
                            pos = newPlaylist.indexOf(nowPlaying);
                            if (pos == -1) {
                                pos = newPlaylist.indexOfUri(nowPlaying.uri);
                            }
                        } else {
                            pos = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(pos)) {
                        newPlaylist.setCurrentIndex(pos);
                    }
                }
                newPlaylist.playerState = audioService.getPlaybackState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.retryCount = 0;
        }
    }

    /**
     * Tints the shuffle button: SHUFFLE uses the active colour and keeps the current drawable,
     * SEQUENTIAL restores the plain shuffle icon with the inactive colour. Without the view
     * nothing changes.
     */
    private void updateShuffleIndicator(ShuffleMode shuffleMode) {
        int color = inactiveColor;
        ImageButton view = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (view != null) {
            switch (shuffleMode) {
                case SEQUENTIAL:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = inactiveColor;
                    break;
                case SHUFFLE:
                    color = activeColor;
                    break;
                default:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = inactiveColor;
                    view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    return;
            }
            view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Shows the repeat state: ONE_TRACK switches to the repeat-one icon, OFF and ALL_TRACKS use
     * the plain repeat icon, and the active colour marks ONE_TRACK and ALL_TRACKS while OFF is
     * tinted inactive.
     */
    private void updateRepeatIndicator(RepeatMode repeatMode) {
        int color = inactiveColor;
        ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
        if (view != null) {
            switch (repeatMode) {
                case OFF:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = inactiveColor;
                    break;
                case ONE_TRACK:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = activeColor;
                    break;
                case ALL_TRACKS:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    color = activeColor;
                    break;
                default:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = inactiveColor;
                    view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    return;
            }
            view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies a shuffle mode to the local playlist, the service's playlist, the indicator and the
     * saved preference, then shows the optional toast. When shuffling, the local list is
     * reshuffled and redrawn, while the service's list is reshuffled only if its order differs
     * from the local one, so a list already in the same order is not shuffled a second time.
     */
    private void setShuffleMode(ShuffleMode shuffleMode, String toastMessage) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == ShuffleMode.SHUFFLE) {
                playlist.shuffle();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
        final Playlist svcPlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (svcPlaylist != null) {
            svcPlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == ShuffleMode.SHUFFLE) {
                boolean sameOrder = playlist != null && svcPlaylist.hasSameOrder(playlist);
                if (!sameOrder) {
                    svcPlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(shuffleMode);
        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                // commit writes the preference before returning, so the next getShuffleMode reads
                // the new mode.
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Applies a repeat mode to the service, the local playlist, the indicator and the saved
     * preference under REPEAT_MODE, then shows the optional toast.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Sets the control colours. The active colour is the given accent, or with -1 the contrast
     * colour of the toolbar theme; the inactive colour is derived from the toolbar theme and the
     * active colour. Playback buttons and texts take the active colour, and both indicators start
     * inactive until their update methods repaint them.
     */
    private void applyThemeColors(int accent) {
        if (accent == -1) {
            final int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                activeColor = ThemeUtils.getContrastColor(ThemeUtils.getThemeColor(this, toolbarTheme));
            }
        } else {
            activeColor = accent;
        }
        // Without a resolvable toolbar theme the inactive colour stays equal to the active one.
        inactiveColor = activeColor;
        final int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            inactiveColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemeColor(this, toolbarTheme), activeColor);
        }

        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(activeColor);
        }
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(activeColor);
        }
        imageView = (ImageView) findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(activeColor);
        }
    }

    /**
     * Modes live in this named preferences file, apart from the activity's own getPreferences file
     * that holds the list position.
     */
    private SharedPreferences getAudioPrefs() {
        return getSharedPreferences("com.ixlerel.dev1070938.app1175764.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Because loadSavedShuffleMode defaults to SEQUENTIAL, the playlist and service fallbacks are
     * reached only when no preferences object is returned.
     */
    private ShuffleMode getShuffleMode() {
        ShuffleMode shuffleMode = loadSavedShuffleMode();
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Likewise, the saved repeat value defaults to OFF, so the fallbacks run only without a
     * preferences object.
     */
    private RepeatMode getRepeatMode() {
        RepeatMode repeatMode = loadSavedRepeatMode();
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * The stored name is parsed with valueOf, which throws IllegalArgumentException for a name
     * that is not a RepeatMode constant; values written by setRepeatMode round-trip through
     * name().
     */
    private RepeatMode loadSavedRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            repeatMode = RepeatMode.valueOf(
                    prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        return repeatMode;
    }

    private ShuffleMode loadSavedShuffleMode() {
        ShuffleMode shuffleMode = null;
        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            shuffleMode = ShuffleMode.valueOf(
                    prefs.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name()));
        }
        return shuffleMode;
    }

    /**
     * Asks the playlist manager to write the current playlist to this screen's JSON file; the
     * playlist travels through the manager's static setter, set just before the SAVE intent.
     */
    private void savePlaylist() {
        Intent intent = new Intent(
                "com.ixlerel.dev1070938.app1175764.Audioplayer_1615380961_4197349539.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1615380961_4197349539_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME",
                "Audioplayer_1615380961_4197349539_playlist.json");
        Audioplayer_1615380961_4197349539_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Asks the playlist manager to read this screen's JSON file, passing the maximum age in
     * milliseconds. The answer comes as PLAYLIST_LOADED, which adopts the playlist, or
     * PLAYLIST_NOT_LOADED, which starts an expansion.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent(
                "com.ixlerel.dev1070938.app1175764.Audioplayer_1615380961_4197349539.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1615380961_4197349539_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME",
                "Audioplayer_1615380961_4197349539_playlist.json");
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);
        startService(intent);
    }

    /**
     * Scrolls to the saved first visible row, defaulting to 0.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int pos = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(pos);
            }
        }
    }

    /**
     * Stores the first completely visible row, or 0 when none is complete (-1), plus the
     * playlist's player state and current index, in this activity's private preferences.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == -1) {
                index = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * If the refresh item exists its action view is expanded now and the deferred flag cleared.
     */
    private void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            refreshAnimating = false;
        } else {
            refreshAnimating = true; // start once the menu item is available
        }
    }

    /**
     * Collapses the refresh action view when present and cancels any deferred start.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshAnimating = false;
    }

    /**
     * Brings the control bar in line with the service. The seek bar is looked up on each call;
     * without it nothing else happens. When the service plays this playlist, the bar is enabled
     * and set to duration and position, progressUpdater is scheduled while playing and a seek
     * listener installed. Otherwise the bar is disabled, the times reset, the title shows no_track
     * and the rows are redrawn.
     */
    private void refreshPlaybackUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar == null) {
            return;
        }

        boolean sync = audioService != null && isPlayingOurPlaylist();
        if (sync) {
            seekBar.setEnabled(true);
            if (audioService.isPrepared()) {
                seekBar.setMax(audioService.getDuration());
                // The service's text replaces only a missing title view or a title of null or
                // no_track, so a text such as an ERROR message stays while the title view is
                // cached.
                if (trackTitleView == null
                        || statusText == null
                        || statusText.equals(getString(R.string.no_track))) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int pos = audioService.getCurrentPosition();
                String curPos;
                if (pos != -1) {
                    seekBar.setProgress(pos);
                    curPos = TimeFormatter.format(pos);
                } else {
                    seekBar.setProgress(0);
                    curPos = "0:00";
                }
                setCurrentTimeText(curPos);
                int dur = audioService.getDuration();
                // A duration of -1 is shown as 0:00, as is a position of -1 above.
                setTotalTimeText(dur != -1 ? TimeFormatter.format(dur) : "0:00");

                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000L);
                }
            } else {
                seekBar.setProgress(0);
            }
            // Only user drags seek, and only while the service plays this playlist; the time text
            // follows the drag whenever the service exists.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        if (audioService != null) {
                            if (isPlayingOurPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            String progressText = TimeFormatter.format(progress);
                            setCurrentTimeText(progressText);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            updatePlayPauseButtons(audioService.isPlaying());
        } else {
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            updatePlayPauseButtons(false);
            setCurrentTimeText("0:00");
            setTotalTimeText("0:00");
            setTrackTitle(getString(R.string.no_track));
            startTimeBlink();

            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * True only in the MEDIA_MOUNTED state; read-only or removed storage counts as not mounted.
     */
    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Reconciles each playlist item's cache record on a background thread and reports whether any
     * record changed. Downloaded flags are checked against the files on disk, queued items are
     * started, stale playing or streaming marks become STOPPED, and the service's current track is
     * marked PLAYING, STREAMING or PAUSED. onPostExecute redraws the rows when something changed
     * and the task was not cancelled.
     */
    final class CacheSyncTask extends AsyncTask<Object, Void, Boolean> {
        /**
         * Set by the cache service connection before execute; the task reads the activity's
         * playlist and services through it.
         */
        Audioplayer_1615380961_4197349539 activity;

        @Override
        protected Boolean doInBackground(Object... params) {
            boolean needsNotification = false;
            final AudioCacheService cacheService = activity.audioCacheService;
            // Nothing to reconcile without a playlist or a bound cache service; false means no
            // redraw.
            if (activity.playlist == null || cacheService == null) {
                return false;
            }
            boolean isWifiOK = NetworkPolicy.isAllowed();
            boolean isMobileOK = NetworkPolicy.isAllowed();
            if (activity.audioService != null) {
                final boolean isSamePlaylist =
                        activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                // When the service plays another playlist, AudioItem.empty() takes the place of
                // the playing item so no row here matches it.
                final AudioItem nowPlayingItem = isSamePlaylist ?
                        activity.audioService.getCurrentItem() : AudioItem.empty();
                final int trackCount = activity.playlist.size();
                // The loop checks isCancelled on every item, so the cancel in onStop ends it
                // early.
                for (int i = 0; i < trackCount && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String trackUri = item.uri;
                        boolean sameNowPlaying = item.isSameTrack(nowPlayingItem);
                        CacheState cacheState;
                        if (cacheService.isAvailable(trackUri)) {
                            final CacheItem cacheItem = cacheService.getItem(trackUri);
                            boolean fileExists;
                            if (cacheItem.downloaded) {
                                // The disk is checked only while external storage is mounted
                                // (isWifiOK). Otherwise, or when the file is missing, the
                                // downloaded flag is cleared.
                                fileExists = isWifiOK && isCachedFilePresent(cacheService, trackUri);
                                if (!fileExists) {
                                    cacheService.setItemDownloaded(trackUri, false);
                                    needsNotification = true;
                                }
                            } else if (cacheItem.state == CacheState.DOWNLOADED) {
                                fileExists = isWifiOK && isCachedFilePresent(cacheService, trackUri);
                                if (!fileExists) {
                                    cacheService.setItemStatus(trackUri, CacheState.NONE);
                                } else {
                                    cacheService.setItemDownloaded(trackUri, true);
                                }
                                needsNotification = true;
                            }
                            cacheState = cacheItem.state;
                            // Queued items start downloading only when
                            // NetworkPolicy.isAllowed() is true, and never for local items
                            // or live streams.
                            if (isMobileOK && cacheState == CacheState.QUEUED) { // start downloading queued items
                                if (item.isDownloadable() && !item.type.isLiveStream()) {
                                    cacheService.download(item.uri);
                                }
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
                                    && !(isSamePlaylist && sameNowPlaying)) {
                                cacheService.setItemStatus(trackUri, CacheState.STOPPED);
                                needsNotification = true;
                            }
                        }
                        // The current track is marked from the live service state even when the
                        // cache has no record for it; a stopped service leaves the mark unchanged.
                        if (isSamePlaylist && sameNowPlaying) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    cacheService.setItemStatus(trackUri, CacheState.STREAMING);
                                } else {
                                    cacheService.setItemStatus(trackUri, CacheState.PLAYING);
                                }
                                needsNotification = true;
                            } else if (activity.audioService.isPaused()) {
                                cacheService.setItemStatus(trackUri, CacheState.PAUSED);
                                needsNotification = true;
                            }
                        }
                    }
                }
            } else { // no audio service
                // Without the playback service only the downloaded flags are reconciled; playback
                // marks are left as they are.
                final int trackCount = activity.playlist.size();
                for (int i = 0; i < trackCount && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String trackUri = item.uri;
                        if (cacheService.isAvailable(trackUri)) {
                            final CacheItem cacheItem = cacheService.getItem(trackUri);
                            boolean fileExists;
                            if (cacheItem.downloaded) {
                                fileExists = isWifiOK && isCachedFilePresent(cacheService, trackUri);
                                if (!fileExists) {
                                    cacheService.setItemDownloaded(trackUri, false);
                                } else {
                                    // A downloaded item whose file is present needs no change, so
                                    // the notification flag is not set for it.
                                    continue;
                                }
                                needsNotification = true;
                            } else if (cacheItem.state == CacheState.DOWNLOADED) {
                                fileExists = isWifiOK && isCachedFilePresent(cacheService, trackUri);
                                if (!fileExists) {
                                    cacheService.setItemStatus(trackUri, CacheState.NONE);
                                } else {
                                    cacheService.setItemDownloaded(trackUri, true);
                                }
                                needsNotification = true;
                            }
                        }
                    }
                }
            }
            return needsNotification;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (!isCancelled() && success) {
                if (activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {

        }
    }

    /**
     * Updates the control bar from playback broadcasts, ignoring every broadcast unless the
     * service plays this screen's playlist. STATE_CHANGED maps the state extra with valueOf, which
     * throws for a missing or unknown name, and redraws the rows after every state;
     * POSITION_CHANGED moves the seek bar; NOW_PLAYING_TEXT_CHANGED sets the title; ERROR shows
     * its message as the title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            final boolean isOurPlaylist = isPlayingOurPlaylist();
            if (!isOurPlaylist) {
                return;
            }
            if ("com.ixlerel.dev1070938.app1175764.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYER_TYPE", 0);
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                switch (state) {
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        // Preparing already shows the pause button and a zeroed position before
                        // playback starts.
                        updatePlayPauseButtons(true);
                        startTimeBlink();
                        if (Audioplayer_1615380961_4197349539.this.seekBar != null) {
                            Audioplayer_1615380961_4197349539.this.seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    case Playing:
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        startTimeBlink();
                        break;
                    // Paused starts the blink of the current time, which Preparing, Playing and
                    // Stopped end through startTimeBlink.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinkHelper != null) {
                            blinkHelper.start();
                        }
                        break;
                    case Stopped:
                        // seekBar may have been nulled by onStop, so it is looked up again here.
                        if (Audioplayer_1615380961_4197349539.this.seekBar == null) {
                            Audioplayer_1615380961_4197349539.this.seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        startTimeBlink();
                        // The title is cleared unless it already shows no_track.
                        if (statusText != null
                                && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev1070938.app1175764.broadcast.POSITION_CHANGED".equals(action)) {
                if (Audioplayer_1615380961_4197349539.this.seekBar == null) {
                    return;
                }
                int newPosition = intent.getIntExtra(
                        "com.ixlerel.dev1070938.app1175764.extra.SEEK_POSITION", 0);
                Audioplayer_1615380961_4197349539.this.seekBar.setProgress(newPosition);
                setCurrentTimeText(TimeFormatter.format(newPosition));
            } else if ("com.ixlerel.dev1070938.app1175764.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String playlistTitle = intent
                        .getStringExtra("com.ixlerel.dev1070938.app1175764.extra.NOW_PLAYING_TEXT");
                // An empty text becomes no_track; while the service is stopped, any other text is
                // blanked unless the title already shows no_track.
                if (playlistTitle == null || playlistTitle.length() == 0) {
                    playlistTitle = getString(R.string.no_track);
                } else if (Audioplayer_1615380961_4197349539.this.audioService != null &&
                        Audioplayer_1615380961_4197349539.this.audioService.getPlaybackState()
                                == AudioService.PlaybackState.Stopped) {
                    if (statusText != null
                            && !statusText.equals(getString(R.string.no_track))) {
                        playlistTitle = ""; // keep the title blank while audio is stopped
                    }
                }
                setTrackTitle(playlistTitle);
            } else if ("com.ixlerel.dev1070938.app1175764.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.ixlerel.dev1070938.app1175764.broadcast.ERROR".equals(action)) {
                String reason = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.ERROR_MESSAGE");
                if (reason != null) {
                    setTrackTitle(reason);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev1070938.app1175764.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.ixlerel.dev1070938.app1175764.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Receives the playlist manager's results. The playlist itself is handed over through the
     * manager's static getCurrentPlaylist, not through the intent.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        /**
         * Handles the playlist manager's broadcasts. LOADED and EXPANDED adopt the manager's
         * playlist with the saved modes, sync it into the service, redraw the list and indicators
         * and hand it to the service when the service held no playlist or this one; LOADED also
         * saves the playlist again and refreshes the control bar. NOT_LOADED starts an expansion.
         * EXPANDED and an ERROR with ERROR_EXPANDING stop the refresh animation.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615380961_4197349539.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // isSamePlayer is computed against the old local playlist, before it is replaced
                // below; a service holding no playlist also counts as the same player.
                final boolean isSamePlayer = audioService != null
                        && (audioService.getPlaylist() == null ||
                        (audioService.getPlaylist().isSamePlaylist(playlist)));
                RepeatMode repeatMode = getRepeatMode();
                ShuffleMode shuffleMode = getShuffleMode();
                Playlist playlist = Audioplayer_1615380961_4197349539_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    Audioplayer_1615380961_4197349539.this.playlist = playlist;
                    Audioplayer_1615380961_4197349539.this.playlist.repeatMode = repeatMode;
                    Audioplayer_1615380961_4197349539.this.playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(Audioplayer_1615380961_4197349539.this.playlist);

                    refreshList();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    // The loaded playlist is written back through the manager right away.
                    savePlaylist();

                    if (isSamePlayer) {
                        audioService.setPlaylist(Audioplayer_1615380961_4197349539.this.playlist);
                        audioService.retryCount = 0;
                    }
                    refreshPlaybackUi();

                    if (audioService != null && isPlayingOurPlaylist()) {
                        if (audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                            if (blinkHelper != null) {
                                blinkHelper.start();
                            }
                        }
                    }
                }
            } else if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615380961_4197349539.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615380961_4197349539.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                final boolean isSamePlayer = audioService != null
                        && (audioService.getPlaylist() == null ||
                        (audioService.getPlaylist().isSamePlaylist(playlist)));
                RepeatMode repeatMode = getRepeatMode();
                ShuffleMode shuffleMode = getShuffleMode();
                Playlist playlist = Audioplayer_1615380961_4197349539_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    Audioplayer_1615380961_4197349539.this.playlist = playlist;
                    Audioplayer_1615380961_4197349539.this.playlist.repeatMode = repeatMode;
                    Audioplayer_1615380961_4197349539.this.playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(Audioplayer_1615380961_4197349539.this.playlist);

                    refreshList();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    if (isSamePlayer) {
                        audioService.setPlaylist(Audioplayer_1615380961_4197349539.this.playlist);
                        audioService.retryCount = 0;
                    }
                }

                stopRefreshAnimation();
            } else if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615380961_4197349539.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615380961_4197349539.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusString = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // valueOf throws IllegalArgumentException for a status name that is not a
                    // PlaylistStatus constant.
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

}
