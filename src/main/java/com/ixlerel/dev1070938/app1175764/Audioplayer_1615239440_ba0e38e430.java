/*
 * Lists a playlist of audio tracks and controls playback through a bound AudioService, with a
 * control bar (play, pause, previous, next, shuffle, repeat, seek bar and time labels) that
 * mirrors the service's state. onStart binds the audio service and AudioCacheService together and
 * registers local receivers for service, ringtone and playlist-manager broadcasts, and onStop
 * undoes all of it. The playlist is either built at once from resource arrays or, when expandable,
 * loaded and expanded by the playlist manager service, whose broadcasts replace the playlist field
 * and push it to the service. Per-track context menus set ringtones or other sounds after a
 * two-stage permission flow, share track text, manage cached downloads and open a track-info
 * dialog filled by background tasks. Shuffle and repeat modes live in shared preferences, which
 * take precedence over playlist and service values.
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

public class Audioplayer_1615239440_ba0e38e430 extends AndromoActivity
        implements View.OnClickListener,
        TrackListAdapter.ItemClickListener,
        TrackListAdapter.ContextMenuListener {

    /**
     * Ids passed to showDialog. The spinner dialog is shown first and its onPrepareDialog starts
     * the info lookup; when the lookup finishes, the spinner is removed and the track-info dialog
     * is shown in its place.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_PROGRESS_SPINNER = 3;

    /**
     * Request codes used both for runtime permission requests and as the values held in
     * pendingPermissionRequest. REQUEST_SYSTEM_SETTINGS is kept apart from them because it only
     * comes back through onActivityResult from the write-settings screen.
     */
    private static final int REQUEST_RINGTONE = 1;
    private static final int REQUEST_NOTIFICATION_SOUND = 2;
    private static final int REQUEST_ALARM = 3;
    private static final int REQUEST_SYSTEM_SETTINGS = 50;

    /**
     * Sound types sent to SetRingtoneService and mapped to labels by getSoundTypeLabel, which
     * throws for any other value.
     */
    private static final int TYPE_RINGTONE = 1;
    private static final int TYPE_NOTIFICATION = 2;
    private static final int TYPE_ALARM = 4;

    /**
     * Context menu group ids. onContextItemSelected switches on the group and reads the track
     * position from the item id, because onCreateContextMenu adds every entry with the row
     * position as its item id.
     */
    private static final int MENU_GROUP_RINGTONE = 1;
    private static final int MENU_GROUP_NOTIFICATION_SOUND = 2;
    private static final int MENU_GROUP_ALARM = 3;
    private static final int MENU_GROUP_SHARE = 4;
    private static final int MENU_GROUP_TRACK_INFO = 6;
    private static final int MENU_GROUP_CACHE_AND_PLAY = 11;
    private static final int MENU_GROUP_STREAM_CACHE = 12;
    private static final int MENU_GROUP_STREAM_CANCEL_CACHE = 13;
    private static final int MENU_GROUP_PLAY = 14;
    private static final int MENU_GROUP_RESUME = 15;
    private static final int MENU_GROUP_PAUSE = 16;
    private static final int MENU_GROUP_STOP = 17;
    private static final int MENU_GROUP_RESET = 18;
    private static final int MENU_GROUP_DELETE_FILE = 19;

    /**
     * Track-info dialog state. All of these are written to the saved-instance bundle and read back
     * in onCreate, so the dialog can be rebuilt with the same text and scroll offset after a
     * configuration change.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose information is being fetched. The context menu sets it just before showing the
     * spinner, onPrepareDialog reads it to pick a lookup task, and every finishing or cancelling
     * path sets it back to null.
     */
    AudioItem pendingTrackItem;
    TrackInfoTask trackInfoTask;
    /**
     * Uri of the last live stream whose metadata fetch ended with error code -3 or -1.
     * isDifferentHtml compares against it so that stream is shown with empty metadata instead of
     * being fetched again.
     */
    volatile String lastHtml;
    /**
     * -1 until onCreate resolves it through AppColors. It is then used to look up the app name for
     * the share-text fallback.
     */
    int themeId = -1;

    private static AndromoActivity.ActivityHelper parentChecker =
            new AndromoActivity.ActivityHelper();

    static private boolean firstRun = true;

    /**
     * Remember which sound type and which track a permission flow was started for, across the
     * confirm dialog, the settings screen and the permission callback. -1 means nothing is
     * pending, and every outcome (grant, denial, cancel) resets both.
     */
    private int pendingPermissionRequest = -1;
    private int pendingTrackIndex = -1;

    private int toolbarColor;
    /**
     * Last text given to setTrackTitle, kept even when the title view is not found. Other methods
     * compare it against the no_track string to decide whether the title may be replaced or
     * blanked, and it survives rotation through the saved bundle.
     */
    private String statusText;
    private AudioService audioService;
    private AudioCacheService cacheService;
    private AudioServiceReceiver audioReceiver;

    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private boolean cacheBound;

    private LocalBroadcastManager broadcastManager;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    private Playlist playlist;

    /**
     * Read again from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    private View trackInfoView;
    private CacheHelper serviceStatusHelper;

    /**
     * Cache reconciliation task started each time the cache service connects; onStop cancels it
     * and drops the reference.
     */
    private CacheSyncTask cacheTask;

    private TextView trackTitleView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private Toast toast = null;

    private int lastRotation = -1;
    /**
     * Track index taken from the launching intent's AutoPlayTrack extra, -1 meaning none.
     * Whichever of onServiceConnected and refreshTrackList first runs with both a playlist and a
     * service consumes it and sets it back to -1.
     */
    private int autoPlayTrack = -1;
    private boolean autoPlayPending;

    /**
     * Both colors start as white with an alpha of 0xdf and are replaced by applyThemeColors when a
     * theme color can be resolved.
     */
    private int primaryColor = 0xdfffffff;
    private int accentColor = 0xdfffffff;
    /**
     * bindRequested is set as soon as bindService is called, so a second onStart before the
     * connection arrives does not bind again; serviceBound is set only once the connection
     * callback runs. onStop unbinds when either flag is set.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;

    /**
     * Feature switches read by onCreateContextMenu and onContextItemSelected; all start enabled
     * and nothing in this class changes them.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;

    private boolean shareInActionBar = true;

    /**
     * Set while the activity is being retained across a configuration change and cleared again in
     * onPause.
     */
    private boolean retainedForConfig;
    /**
     * Remembers a spinner request made while the refresh menu item did not yet exist, so
     * onCreateOptionsMenu can start the spinner once the item is created.
     */
    private boolean refreshSpinning;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; set for expandable playlists and
     * carried through the saved bundle.
     */
    private boolean needsRefresh;
    private boolean playlistExpandable;
    private boolean blinkVisible = false;
    /**
     * Created with the activity, so it posts to the main thread; dialog changes requested by
     * lookup callbacks go through it.
     */
    private final Handler handler = new Handler();
    /**
     * Polls the service position once a second and reschedules itself only while the service
     * reports playing, so the loop ends by itself on pause or stop and refreshPlaybackUi starts it
     * again.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null && seekBar != null) {
                // The service reports -1 when it has no position; in that case the time label
                // shows 0:00 instead of a formatted value.
                int position = audioService.getCurrentPosition();
                if (position != -1) {
                    seekBar.setProgress(position);
                    setCurrentTime(formatTime(position));
                } else {
                    seekBar.setProgress(position);
                    setCurrentTime("0:00");
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(this, 1000L);
                }
            }
        }
    };
    private MenuItem refreshMenuItem;
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder binder) {
            // The service instance is obtained from the binder's serviceRef; the null checks below
            // cover the case where that lookup yields nothing.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;
            // The controls are refreshed first, so they show the service's state before the
            // playlists are reconciled below.
            refreshPlaybackUi();
            if (audioService != null) {
                // A service paused on this same playlist restarts the blinking of the time label
                // that marks the paused state.
                if (isPlayingThisPlaylist()) {
                    if (audioService.getPlaybackState() ==
                            AudioService.PlaybackState.Paused) {
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                    }
                }
            }
            // Reconciling lists: if the service holds a non-empty list that is the same playlist,
            // the activity adopts the service's instance so both share one current index and
            // state; if the service list is null or empty, this activity's list is handed over
            // instead. A different non-empty service list is left alone.
            if (playlist != null) {
                if (audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    if (servicePlaylist != null && servicePlaylist.size() != 0) {
                        if (playlist.isSamePlaylist(servicePlaylist)) {
                            playlist = servicePlaylist;
                            // Every time a playlist is handed to or adopted from the service, its
                            // retry counter is reset and its auto-play is turned off.
                            audioService.retryCount = 0;
                            audioService.setAutoPlay(false);
                            TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.setPlaylist(servicePlaylist);
                            }
                        }
                    } else {
                        // hand this activity's playlist to the service
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                        audioService.setAutoPlay(false);
                    }
                    // Pending auto-play is consumed here when the service connects after the
                    // playlist is ready. An explicit track index wins; otherwise autoPlayPending
                    // plays the first track.
                    if (autoPlayTrack >= 0) {
                        playTrack(autoPlayTrack);
                        autoPlayTrack = -1;
                        autoPlayPending = false;
                    } else {
                        if (autoPlayPending) {
                            playTrack(0);
                            autoPlayPending = false;
                        }
                    }
                }
            }
            // The icons are refreshed after connecting because getShuffleMode and getRepeatMode
            // can fall back to the service's values.
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            serviceBound = false;
        }
    };
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder binder) {
            cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheBound = true;
            // Points the cache service at its files first and then starts CacheSyncTask, which
            // reads the activity's playlist and both services from a background thread to
            // reconcile cached items.
            cacheService.setCurrentFile("audio_cache.dat");
            cacheService.loadIfMissing("Audioplayer_1615239440_ba0e38e430_cache.dat");
            // A new task is created for each connection, since an AsyncTask can only be executed
            // once.
            cacheTask = new CacheSyncTask();
            cacheTask.activity = Audioplayer_1615239440_ba0e38e430.this;
            cacheTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // The status helper is dropped together with the cache service connection.
            cacheBound = false;
            serviceStatusHelper = null;
        }
    };
    /**
     * Each tick flips the time label between visible and invisible; it is started while playback
     * of this list is paused and stopped by startTitleBlink.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                if (blinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                // The flag flips after every tick so visibility alternates. It starts false, so
                // the first tick hides the label.
                blinkVisible = !blinkVisible;
            }
        }
    });

    private static String formatTime(int msec) {
        return TimeFormatter.format(msec);
    }

    /**
     * Stops the blink timer and makes the time label visible again; called whenever playback
     * starts, prepares or stops, or when nothing of this list is playing.
     */
    private void startTitleBlink() {
        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The text is stored in statusText before the view lookup, so it is kept and saved even when
     * the view is missing. The view is looked up lazily; onStop and playTrack clear the cached
     * reference so the next call finds it again.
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

    /**
     * Tints the control bar. A primary of -1 means derive it: the contrast color of the toolbar
     * theme color becomes primaryColor, and the accent is the inactive color computed from the
     * theme color and that primary. SRC_IN keeps each icon's shape and replaces its color, and the
     * shuffle and repeat indicators get the accent so they read as off.
     */
    private void applyThemeColors(int primary) {
        // With -1 and no toolbar theme attribute resolved, primaryColor keeps whatever value it
        // had, the default white at first.
        if (primary == -1) {
            int themeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                primary = ThemeUtils.getContrastColor(ThemeUtils.getThemeColor(this,
                        themeId));
                primaryColor = primary;
            }
        } else {
            primaryColor = primary;
        }
        // The accent starts equal to the primary, so without a toolbar theme the shuffle and
        // repeat indicators look the same as the other controls.
        accentColor = primaryColor;
        int themeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (themeId != 0) {
            accentColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemeColor(this,
                    themeId), primaryColor);
        }
        // Each view is looked up by id and skipped when absent, so a layout without some of the
        // controls still works.
        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView titleText = (TextView) findViewById(R.id.track_title);
        if (titleText != null) {
            titleText.setTextColor(primaryColor);
        }
        TextView timeCurrent = (TextView) findViewById(R.id.time_current);
        if (timeCurrent != null) {
            timeCurrent.setTextColor(primaryColor);
        }
        ImageView prev = (ImageView) findViewById(R.id.prev);
        if (prev != null) {
            prev.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView next = (ImageView) findViewById(R.id.next);
        if (next != null) {
            next.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView timeTotal = (TextView) findViewById(R.id.time_total);
        if (timeTotal != null) {
            timeTotal.setTextColor(primaryColor);
        }
    }

    /**
     * ONE_TRACK uses the repeat-one drawable; ALL_TRACKS and OFF share the plain repeat drawable
     * and differ only by tint, primary for ALL_TRACKS and accent for OFF. The last setColorFilter
     * call sets the tint for every mode.
     */
    private void updateRepeatIcon(Playlist.RepeatMode mode) {
        ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIcon != null) {
            int color = accentColor;
            switch(mode) {
                case ALL_TRACKS:
                    repeatIcon.setImageDrawable(this.getResources().getDrawable(
                            R.drawable.ic_repeat_black_24dp));
                    repeatIcon.setColorFilter(ThemeUtils.resolveColor(
                            this, R.attr.colorPrimary));
                    color = primaryColor;
                    break;
                case ONE_TRACK:
                    repeatIcon.setImageDrawable(this.getResources().getDrawable(
                            R.drawable.ic_repeat_one_black_24dp));
                    color = primaryColor;
                    break;
                default:
                    repeatIcon.setImageDrawable(this.getResources().getDrawable(
                            R.drawable.ic_repeat_black_24dp));
                    color = accentColor;
                    break;
            }
            repeatIcon.setColorFilter(color,
                    PorterDuff.Mode.SRC_IN);
        }
    }

    private void setTotalTime(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    private void setCurrentTime(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Reuses one Toast, so rapid messages replace the text instead of queueing several toasts;
     * null or empty messages are ignored.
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
     * Both buttons get the same listener, which tells them apart by the which argument; dismissing
     * the dialog with back or outside touch calls the cancel listener instead.
     */
    private void showConfirmDialog(String message,
                                   DialogInterface.OnClickListener clickListener,
                                   DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener)
                .setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Asks the playlist manager service to load the saved playlist file. maxAge is in milliseconds
     * and bounds how old the saved file may be; onCreate passes 0 when track info is being
     * restored. The result arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes the
     * receiver expand the playlist instead.
     */
    private void startPlaylistLoad(long maxAge) {
        Intent intent = new Intent("com.ixlerel.dev1070938.app1175764.Audioplayer_1615239440_ba0e38e430.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1615239440_ba0e38e430_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME",
                "Audioplayer_1615239440_ba0e38e430_playlist.json");
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Expands the refresh item's action view when the menu exists; otherwise it only sets
     * refreshSpinning so onCreateOptionsMenu can start the spinner later.
     */
    private void startRefreshSpinner() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            refreshSpinning = false;
        } else {
            refreshSpinning = true;
        }
    }

    /**
     * The flag is cleared even without a menu item, so a later onCreateOptionsMenu does not
     * restart a spinner nobody needs.
     */
    private void stopRefreshSpinner() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshSpinning = false;
    }

    /**
     * True only when the service and playlist both exist and the service holds the same playlist.
     * The receiver, the play/pause buttons and the seek bar all depend on it.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * The seek bar is looked up again on every call because onStop clears the reference. With this
     * list playing, the seek range, title, current and total time and the play/pause state come
     * from the service; otherwise every control is reset and the list is redrawn.
     */
    private void refreshPlaybackUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    int duration = audioService.getDuration();
                    seekBar.setMax(duration);

                    // The service's now-playing text replaces the title only when no title view is
                    // cached, no status is set, or the status still reads no_track, so an error or
                    // other message already shown is kept.
                    if (trackTitleView == null || statusText == null
                            || statusText.equals(getString(
                            R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    // Example: a position of 65000 ms is formatted by TimeFormatter, while -1
                    // shows 0:00 and leaves the bar at 0.
                    String currentTimeText = null;
                    int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        currentTimeText =
                                formatTime(position);
                    } else {
                        seekBar.setProgress(0);
                        currentTimeText = "0:00";
                    }
                    setCurrentTime(currentTimeText);

                    String totalTimeText = null;
                    // The duration is read again for the label, and -1 (unknown) shows 0:00.
                    duration = audioService.getDuration();
                    if (duration != -1) {
                        totalTimeText = formatTime(duration);
                    } else {
                        totalTimeText = "0:00";
                    }
                    setTotalTime(totalTimeText);

                    // The progress loop is started only while playing; it stops itself once
                    // playback stops.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // The listener is replaced on every refresh. Only drags made by the user seek, and
                // only while the service plays this list, but the time label follows any user
                // drag.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isPlayingThisPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTime(formatTime(progress));
                        }
                    }
                });
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                // Nothing of this list is playing: the controls are reset to an idle state and the
                // list is redrawn so no row keeps a playing mark.
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                startTitleBlink();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Shows exactly one of the two buttons. Pause is shown only when the caller says playing and
     * the service is playing this playlist, so a service busy with another list still shows play
     * here.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean playing = false;
        if (isPlaying && isPlayingThisPlaylist()) {
            playing = true;
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hands the current playlist to the manager through its static setter before starting the SAVE
     * request, since the intent carries only the file name.
     */
    private void savePlaylistState() {
        Intent intent = new Intent("com.ixlerel.dev1070938.app1175764.Audioplayer_1615239440_ba0e38e430.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1615239440_ba0e38e430_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME",
                "Audioplayer_1615239440_ba0e38e430_playlist.json");
        Audioplayer_1615239440_ba0e38e430_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Creates the adapter the first time and only swaps its playlist afterwards, then restores the
     * saved scroll position. Auto-play is then consumed only when the service is stopped, or
     * paused on a different list, so a track already playing is not interrupted.
     */
    private void refreshTrackList() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new TrackListAdapter(
                    this,
                    this,
                    this,
                    this.playlist, R.layout.audio_list_row_audioplayer_1615239440_ba0e38e430));
        } else {
            TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(this.playlist);
            }
        }
        // The scroll position is restored on every list refresh, including the refresh after
        // expanding the playlist.
        restoreListPosition();
        // Without a playlist or a service nothing is consumed, so onServiceConnected can still
        // start the auto-play later.
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean alreadyPlaying = playlist.isSamePlaylist(
                        audioService.getPlaylist());
                // Example: service paused on this same list, so alreadyPlaying is true and nothing
                // restarts; service stopped, so the requested track plays.
                if (audioService.isStopped() || (audioService.isPaused() &&
                        !alreadyPlaying)) {
                    playTrack(autoPlayTrack);
                }
                // The requested track is cleared even when it was not played, so it is tried at
                // most once here.
                autoPlayTrack = -1;
            } else {
                if (autoPlayPending) {
                    boolean alreadyPlaying = playlist.isSamePlaylist(
                            audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() &&
                            !alreadyPlaying)) {
                        playTrack(0);
                    }
                } else {
                    // No auto-play was requested, so autoPlayPending is left as it is.
                    return;
                }
            }
            // Reached after either auto-play branch, whether or not a track was started.
            autoPlayPending = false;
        }
    }

    /**
     * Reads the index saved by saveListPosition, 0 when none is stored.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int firstIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(firstIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row, plus the playlist's player state name and current index.
     * Uses the activity's private preferences, not the shared mode preferences.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int firstIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            // NO_POSITION, for example with an empty list or no row fully visible, is stored as 0.
            if (firstIndex == RecyclerView.NO_POSITION) {
                firstIndex = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstIndex);
                    // The player state and current track are written only when a playlist exists.
                    if (playlist != null) {
                        editor.putString("playerState",
                                playlist.playerState.name());
                        editor.putInt("currentTrack",
                                playlist.getCurrentIndex());
                    }
                    // commit writes synchronously, so the values are on disk before onPause
                    // returns.
                    editor.commit();
                }
            }
        }
    }

    /**
     * Named preference file holding the shuffle and repeat modes, read and written by the mode
     * helpers below.
     */
    private SharedPreferences getAppPreferences() {
        return getSharedPreferences("com.ixlerel.dev1070938.app1175764.AudioActivity",
                Context.MODE_PRIVATE);
    }

    /**
     * Saved preferences come first. getSavedRepeatMode returns a value whenever the preferences
     * exist, defaulting to OFF, so the playlist, service and OFF fallbacks apply only when no
     * preferences object is available.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = getSavedRepeatMode();
        // Fallback order when nothing is saved: the activity's playlist, then the service, then
        // OFF.
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else {
                if (audioService != null) {
                    mode = audioService.getRepeatMode();
                } else {
                    mode = Playlist.RepeatMode.OFF;
                }
            }
        }
        return mode;
    }

    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = getSavedShuffleMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else {
                if (audioService != null) {
                    mode = audioService.getShuffleMode();
                } else {
                    mode = Playlist.ShuffleMode.SEQUENTIAL;
                }
            }
        }
        return mode;
    }

    /**
     * Defaults to SEQUENTIAL when nothing is stored. A stored string that is not a constant name
     * makes valueOf throw IllegalArgumentException.
     */
    private Playlist.ShuffleMode getSavedShuffleMode() {
        Playlist.ShuffleMode mode = null;
        SharedPreferences prefs = getAppPreferences();
        if (prefs != null) {
            // The stored value is written by applyShuffleMode under the PLAYLIST_MODE key.
            mode = Playlist.ShuffleMode.valueOf(prefs.getString(
                    "PLAYLIST_MODE",
                    Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return mode;
    }

    private Playlist.RepeatMode getSavedRepeatMode() {
        Playlist.RepeatMode mode = null;
        SharedPreferences prefs = getAppPreferences();
        if (prefs != null) {
            mode = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
                    Playlist.RepeatMode.OFF.name()));
        }
        return mode;
    }

    /**
     * Builds a playlist with this activity's key, current modes and class name as its id, hands it
     * to the manager as the current playlist, and sends the resource array ids so the manager can
     * fill it. The spinner runs until PLAYLIST_EXPANDED, or an ERROR broadcast with
     * ERROR_EXPANDING, stops it.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev1070938.app1175764.Audioplayer_1615239440_ba0e38e430.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1615239440_ba0e38e430_PlaylistManager.class);
        Playlist.PlaylistExpander expander =
                new Playlist.PlaylistExpander(this);
        // The same key as the playlist built directly in onCreate, so both paths identify the same
        // playlist.
        expander.key = "Audioplayer_1615239440_ba0e38e430/playlist_4";
        expander.expansionMode = Playlist.ExpansionMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.id = getClass().getName();
        // Must be set before startService, because the intent itself carries only resource ids and
        // the file name.
        Audioplayer_1615239440_ba0e38e430_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILES_RES_ID", R.array
                .Audioplayer_1615239440_ba0e38e430_track_files);
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TITLES_RES_ID", R.array
                .Audioplayer_1615239440_ba0e38e430_track_titles);
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array
                .Audioplayer_1615239440_ba0e38e430_track_descriptions);
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array
                .Audioplayer_1615239440_ba0e38e430_track_types);
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME",
                "Audioplayer_1615239440_ba0e38e430_playlist.json");
        // Asks the manager to save after expanding, which is why the PLAYLIST_EXPANDED branch of
        // the receiver does not save again.
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        // Starts the spinner, or records the request when the menu is not built yet.
        startRefreshSpinner();
    }

    /**
     * Sets the playlist index first, then takes the item from the adapter, so position is an
     * adapter row. Without an item or a service nothing is sent, although the index has already
     * moved. Otherwise the playlist is pushed to the service and a play intent with the track
     * index is started.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        // With no adapter set, the item is null and no play intent is sent.
        TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? (AudioItem) adapter.getItem(position) : null;
        if (item != null && audioService != null) {
            // The whole playlist is pushed before each play, so the service plays from this
            // activity's list.
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(
                    audioService.getPlayAction(), null, this,
                    audioService.getClass());
            intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.TRACK_INDEX", position);
            startService(intent);
            // The cached title view is dropped so the next setTrackTitle looks the view up again.
            trackTitleView = null;
            // Not yet bound: the same play intent is used to bind, and the connection callback
            // refreshes the controls. Already bound: they are refreshed now.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    /** Pushes the loaded playlist to the service, keeping the service's current track where possible. */
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Does nothing without a service or a new list. When the service has no list at all, the
        // new list is pushed as it is.
        if (audioService != null && newPlaylist != null) {
            Playlist curPlaylist = audioService.getPlaylist();
            if (curPlaylist != null) {
                Playlist.prepareComparison();
                // When the service's list matches the activity's current list, index
                // reconciliation is skipped and only the playback state is copied. Otherwise the
                // service's list must be the same playlist as the new one, or nothing is pushed.
                if (!curPlaylist.matches(playlist)) {
                    if (!curPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Example: the service plays item X stored at index 3, and in the new list X
                    // is at 5. areSame fails at 3, indexOf finds 5, and the uri lookup is tried
                    // only when indexOf gives -1.
                    int curTrackIndex = curPlaylist.getCurrentIndex();
                    // A stored index of -1, or a stored index that points at a different item in the
                    // new list than the service is playing, means the index can't be trusted. The
                    // playing item is searched for in the new list instead.
                    if (curTrackIndex == -1 || !AudioItem.areSame(newPlaylist.getItem(curTrackIndex),
                            audioService.getCurrentItem())) {
                        AudioItem curTrackItem = audioService.getCurrentItem();
                        if (curTrackItem != null) {
                            curTrackIndex = newPlaylist.indexOf(curTrackItem);
                            if (curTrackIndex == -1) {
                                curTrackIndex = newPlaylist.indexOfUri(curTrackItem.uri);
                            }
                        } else {
                            curTrackIndex = -1;
                        }
                    }
                    // An index still at -1 fails isValidIndex, so the new list keeps its own
                    // current index.
                    if (newPlaylist.isValidIndex(curTrackIndex)) {
                        newPlaylist.setCurrentIndex(curTrackIndex);
                    }
                }
                // The new list takes the service's playback state, so rows and controls keep
                // showing Playing or Paused.
                newPlaylist.playerState = audioService.getPlaybackState();
            }
            // Pushing resets the retry counter; auto-play is left unchanged here.
            audioService.setPlaylist(newPlaylist);
            audioService.retryCount = 0;
        }
    }

    /**
     * False with no cache service or an empty url.
     */
    private static boolean cachedFileExists(AudioCacheService cacheService, String url) {
        // The path comes from the cache service's file path for the url, and existence is checked
        // directly on disk.
        return cacheService != null && url != null && url.length() > 0
                && new File(cacheService.getFilePath(url)).exists();
    }

    /**
     * Before API 23 (M) the write-settings permission is granted at install time, so the method
     * only asks the system on newer releases.
     */
    private boolean canWriteSettings() {
        boolean canWriteSettings = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWriteSettings = Settings.System.canWrite(this);
        }
        return canWriteSettings;
    }

    /**
     * First stage of setting a sound: stores the pending request and shows a confirm dialog. OK
     * opens the system write-settings screen for this package, whose return reaches
     * onActivityResult with REQUEST_SYSTEM_SETTINGS and continues at the storage-permission stage;
     * cancelling clears the pending values.
     */
    private void requestWriteSettingsPermission(final int requestId,
                                                int trackIndex) {
        pendingPermissionRequest = requestId;
        pendingTrackIndex = trackIndex;
        showConfirmDialog(getString(
                R.string.write_settings_permission_request), new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // Only the positive button opens settings; negative and any other value
                        // clear the pending request.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent =
                                        new Intent(Settings
                                                .ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(
                                        Uri.parse("package:com.ixlerel.dev1070938.app1175764")
                                );
                                // The result code lets onActivityResult tell this return apart
                                // from other activities.
                                startActivityForResult(intent,
                                        REQUEST_SYSTEM_SETTINGS);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingPermissionRequest = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        pendingPermissionRequest = -1;
                        pendingTrackIndex = -1;
                    }
                }
        );
    }

    /**
     * Decides whether the device can have a ringtone. With no telephony manager it answers yes;
     * otherwise PHONE_TYPE_NONE means no phone. onCreateContextMenu uses it to hide the ringtone
     * entry and setRingtoneOrSound to refuse ringtones.
     */
    private boolean hasPhoneService() {
        boolean hasService = false;
        TelephonyManager tm =
                (TelephonyManager) getSystemService(
                        Context.TELEPHONY_SERVICE);
        if (tm == null) {
            hasService = true; // assume yes
        } else {
            hasService =
                    tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        return hasService;
    }

    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Second stage: the storage permission. Already granted: the request code is mapped to a sound
     * type and applied now. Not granted: the permission is requested, after a confirm dialog when
     * the system says a rationale should be shown, and the outcome arrives in
     * onRequestPermissionsResult with the same request code.
     */
    private void setSoundWithPermission(int requestId, int trackIndex) {
        pendingPermissionRequest = requestId;
        pendingTrackIndex = trackIndex;
        int permissionCheck = ContextCompat.checkSelfPermission(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The pending values stay set while a request is outstanding, because
        // onRequestPermissionsResult reads pendingTrackIndex.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // The rationale path shows an explanation first and requests the permission only after
            // OK.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(
                                R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // pendingPermissionRequest holds requestId at this point,
                                        // so the permission result carries the same code as the
                                        // direct request below.
                                        ActivityCompat.requestPermissions(
                                                Audioplayer_1615239440_ba0e38e430.this,
                                                new String[]{
                                                        Manifest.permission
                                                                .WRITE_EXTERNAL_STORAGE},
                                                pendingPermissionRequest);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingPermissionRequest = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                pendingPermissionRequest = -1;
                                pendingTrackIndex = -1;
                            }
                        }
                );
            } else {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestId);
            }
        } else {
            // A request code other than the three sound requests sets nothing, but the pending
            // values are still cleared.
            switch (requestId) {
                case REQUEST_RINGTONE: {
                    setRingtoneOrSound(trackIndex, TYPE_RINGTONE);
                }
                break;
                case REQUEST_NOTIFICATION_SOUND: {
                    setRingtoneOrSound(trackIndex, TYPE_NOTIFICATION);
                }
                break;
                case REQUEST_ALARM: {
                    setRingtoneOrSound(trackIndex, TYPE_ALARM);
                }
                break;
            }
            // Reached only on the granted path; the other paths clear these in their callbacks.
            pendingPermissionRequest = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * Checks in order: external storage mounted, playlist present, valid index and item, not a
     * live stream, and a phone service when the type is ringtone. Only then does
     * SetRingtoneService get the item, the playlist folder and the type. Any failure becomes a
     * long toast.
     */
    private void setRingtoneOrSound(int index, int type) {
        String error = null;
        if (isExternalStorageMounted()) {
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    // Live streams are refused for all three sound types, and the message names
                    // the chosen type.
                    if (item.type.isLiveStream()) {
                        error = getString(R.string
                                        .unable_to_set_live_stream,
                                getSoundTypeLabel(type));
                    } else if (!hasPhoneService() && type == TYPE_RINGTONE) { // wifi-only
                        error = getString(R.string
                                .unable_to_set_ringtone_on_wifi);
                    } else {
                        // The item, the playlist folder and the sound type are passed as extras.
                        Intent intent = new Intent(this,
                                SetRingtoneService
                                        .class);
                        intent.putExtra(
                                "com.ixlerel.dev1070938.app1175764.SetRingtoneService.AUDIO_ITEM",
                                item);
                        intent.putExtra(
                                "com.ixlerel.dev1070938.app1175764.SetRingtoneService.AUDIO_FOLDER",
                                playlist.folder);
                        intent.putExtra(
                                "com.ixlerel.dev1070938.app1175764.SetRingtoneService.RINGTONE_TYPE",
                                type);
                        startService(intent);
                    }
                } else {
                    error = getString(R.string
                            .error_could_not_get_selected_item);
                }
            } else {
                error = getString(R.string.error_no_playlist);
            }
        } else {
            error = getString(R.string.unable_to_set_no_external_storage,
                    getSoundTypeLabel(type));
        }
        // Only failures show a toast; success is left to the service.
        if (error != null) {
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps a TYPE_ constant to its string resource, for example TYPE_ALARM to alarm_sound; other
     * values throw IllegalArgumentException.
     */
    private String getSoundTypeLabel(int type) {
        int labelRes = 0;
        switch (type) {
            case TYPE_ALARM:
                labelRes = R.string.alarm_sound;
                break;
            case TYPE_RINGTONE:
                labelRes = R.string.ringtone;
                break;
            case TYPE_NOTIFICATION:
                labelRes = R.string.notification_sound;
                break;
            default:
                // Every caller passes one of the three TYPE_ constants.
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(labelRes);
    }

    /**
     * Example: title "Song", artist "Band", year "1999" gives "Song (Band, 1999)", followed by " "
     * and the uri when the item has a URL. Without a title only the uri is used. The result is
     * wrapped in the listening_to string, or empty with neither title nor uri.
     */
    private String buildNowPlayingText(AudioItem item) {
        // Starts empty, so an item with neither title nor uri produces an empty string rather than
        // a listening_to text.
        String nowPlayingText = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Examples: no artist, album "A", no year gives "Song (A)"; only year "1999" gives
                // "Song (1999)"; no artist, album or year leaves "Song" without brackets.
                if (hasArtist || hasAlbum || hasYear) {
                    String info = title + " (";
                    if (hasArtist) {
                        info += artist;
                        if (hasAlbum) {
                            info += ", " + album;
                        }
                        if (hasYear) {
                            info += ", " + year;
                        }
                    } else {
                        if (hasAlbum) {
                            info += album;
                            if (hasYear) {
                                info += ", " + year;
                            }
                        } else {
                            if (hasYear) {
                                info += year;
                            }
                        }
                    }
                    info += ")";
                    title = info;
                }
                // Only remote items get their uri appended after a space.
                boolean hasUrl = item.isRemote();
                if (hasUrl) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += item.uri;
                }
                nowPlayingText = title;
            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    nowPlayingText = item.uri;
                }
            }
        }
        // Example: "Song (Band)" becomes the listening_to string formatted with that text.
        return nowPlayingText.length() > 0 ? getString(R.string.listening_to, nowPlayingText) : "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: the controls must be inflated before their buttons are looked up,
        // and the recycler view must exist before any playlist is shown.
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string
                .Audioplayer_1615239440_ba0e38e430_activity_title);
        // The stub is inflated with the music_controls layout; if inflation yields nothing, the
        // stub is hidden.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the id the inflated layout defines for itself instead of giving it a new
            // one.
            stub.setInflatedId(ViewStub.NO_ID);
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
            }
        }
        // Every control that exists gets this activity as its click listener; onClick dispatches
        // on the view id.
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
        // Fixed size tells RecyclerView that adapter changes do not change its own size, so it
        // skips relayout for them.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The theme id is resolved once per instance.
        if (themeId == -1) {
            themeId = AppColors.getThemeId(this);
        }
        boolean restoringTrackInfo;
        // Restore: a pending track item means a lookup was still running, so it counts as
        // restoring track info even if the dialog was not showing yet.
        if (savedInstanceState != null) {
            restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = restoringTrackInfo;
            lastHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem =
                    (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // When onPrepareDialog runs again for the restored spinner, it restarts the lookup for
            // this item.
            if (pendingTrackItem != null) {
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
            // The spinner request, refresh visibility and expandability flags are carried over so
            // the menu is rebuilt the same way.
            refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needsRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }
        Intent intent = getIntent();
        // The auto-play extra is read only on a fresh launch, so rotation does not start the track
        // again.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        // Always false here, so only an explicit AutoPlayTrack extra starts a track from this
        // activity.
        autoPlayPending = false;
        // When the manager is neither loading nor expanding: an expandable list is loaded asynchronously,
        // otherwise it is built right away from the resource arrays.
        if (!Audioplayer_1615239440_ba0e38e430_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array
                            .Audioplayer_1615239440_ba0e38e430_track_types,
                    R.array
                            .Audioplayer_1615239440_ba0e38e430_track_files);
            if (playlistExpandable) {
                needsRefresh = true;
                // a fresh start may reuse a saved playlist up to a day old
                startPlaylistLoad(!showingTrackInfo && !restoringTrackInfo ?
                        86400000L : 0L);
            } else {
                // A non-expandable list is built synchronously from the four resource arrays and
                // shown at once; needsRefresh is not set, so the refresh item stays removed unless
                // a restored value says otherwise.
                Playlist.PlaylistExpander expander =
                        new Playlist.PlaylistExpander(this);
                expander.key = "Audioplayer_1615239440_ba0e38e430/playlist_4";
                expander = expander
                        .withResources(this,
                                R.array
                                        .Audioplayer_1615239440_ba0e38e430_track_files,
                                R.array
                                        .Audioplayer_1615239440_ba0e38e430_track_titles,
                                R.array
                                        .Audioplayer_1615239440_ba0e38e430_track_descriptions,
                                R.array
                                        .Audioplayer_1615239440_ba0e38e430_track_types);
                expander.expansionMode = Playlist.ExpansionMode.AUTOMATIC;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = getRepeatMode();
                expander.id = getClass().getName();
                // Modes come from preferences first, so the built list starts in the user's saved
                // shuffle and repeat modes.
                playlist = expander.build();
                refreshTrackList();
            }
        } else {
            // The manager is busy: on a fresh start expandability is computed again, while a
            // restore keeps the saved flags. No new request is sent, and the running one reports
            // through the receivers registered in onStart.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1615239440_ba0e38e430_track_types,
                        R.array.Audioplayer_1615239440_ba0e38e430_track_files);
                needsRefresh = playlistExpandable;
            }
            // An expansion in progress shows the spinner, or queues it until the menu exists.
            if (Audioplayer_1615239440_ba0e38e430_PlaylistManager.isExpanding(this)) {
                startRefreshSpinner();
            }
        }
        // Routes the volume keys to the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        // The current rotation is stored in lastRotation.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
        // -1 derives the colors from the theme; onToolbarSwatchReady may apply them again later.
        applyThemeColors(-1);
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static helper with the "material" argument.
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The parent classes are read from a string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string
                .Audioplayer_1615239440_ba0e38e430_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    /**
     * Gives "audio_event".
     */
    private static String getAnalyticsEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    public void onStart() {
        super.onStart();
        // The player type is read again on every start, so a preference change takes effect
        // without recreating the activity.
        playerType = PodcastPreferences.getPlayerType(this);

        // Binds once per start/stop cycle. Both services are bound together, and onStop unbinds
        // both using the same flags.
        if (!serviceBound) {
            if (!bindRequested) {
                bindRequested = true;
                Intent intent = new Intent("com.ixlerel.dev1070938.app1175764.audio.action.START",
                        null, this, AudioService.class);
                // Player type 0 is the same value sent with the play intents elsewhere in this
                // class.
                intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYER_TYPE", 0);
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
                // The cache service is bound with it, so the cache branches have a service to call.
                bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
            }
        }
        // Each receiver is registered only when its field is null; onStop unregisters and nulls
        // them, so every start registers each one exactly once.
        if (audioReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.ixlerel.dev1070938.app1175764.broadcast.STATE_CHANGED");
            intentFilter
                    .addAction("com.ixlerel.dev1070938.app1175764.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter
                    .addAction("com.ixlerel.dev1070938.app1175764.broadcast.POSITION_CHANGED");
            intentFilter
                    .addAction("com.ixlerel.dev1070938.app1175764.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev1070938.app1175764.broadcast.ERROR");
            // The default category is added to every filter, matching the broadcasts sent to these
            // receivers.
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver =
                    new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, intentFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter intentFilter =
                    new IntentFilter("com.ixlerel.dev1070938.app1175764.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.ixlerel.dev1070938.app1175764.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239440_ba0e38e430.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction(
                    "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239440_ba0e38e430.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction(
                    "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239440_ba0e38e430.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction(
                    "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239440_ba0e38e430.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction(
                    "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239440_ba0e38e430.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, intentFilter);
            }
        }
        // Refreshes the controls now even before the service connects; without a service they show
        // the idle state.
        refreshPlaybackUi();
    }

    @Override
    protected void onToolbarSwatchReady(int primary, int primaryDark) {
        // -1 means no swatch color, and the control bar then keeps its current background.
        if (primary != -1) {
            toolbarColor = primary;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(toolbarColor);
            }
        }
        // The dark swatch color becomes the primary tint; -1 makes applyThemeColors derive it from
        // the theme instead.
        applyThemeColors(primaryDark);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists react here. Status EXPANDED expands again and returns; SAVED
        // reloads with a one-day limit; any other status does nothing.
        if (playlistExpandable) {
            AdManager.reset();
            PlaylistStatus status =
                    Audioplayer_1615239440_ba0e38e430_PlaylistManager.readStatus(this);
            // The early return skips the load below, so an expanded playlist is never loaded and
            // expanded in the same restart.
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            // 86400000 ms is one day, the same limit a fresh onCreate uses.
            if (status == PlaylistStatus.SAVED) {
                startPlaylistLoad(86400000L);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The scroll position is saved on every pause so restoreListPosition can bring it back.
        saveListPosition();
        // Cleared here; onRetainCustomNonConfigurationInstance sets it again during a
        // configuration change.
        retainedForConfig = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // An expandable list is saved on stop unless the manager is already saving or expanding.
        if (playlistExpandable) {
            if (!Audioplayer_1615239440_ba0e38e430_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylistState();
            }
        }
        // The running cache task is cancelled so it stops touching the services that are about to
        // be unbound.
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        // bindRequested is copied first because the audio unbind below clears it, and the cache
        // unbind must still see the original value.
        final boolean bindPending = bindRequested;
        if (serviceBound || bindPending) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        // The cache service reference is dropped along with the binding.
        if (cacheBound || bindPending) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheService = null;
        }

        // Receivers are unregistered and nulled so onStart can register fresh ones.
        if (audioReceiver != null) {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Cached views are dropped so the next refresh looks them up again.
        trackTitleView = null;
        seekBar = null;
        stopRefreshSpinner();
    }

    @Override
    public void onDestroy() {
        // Cancels an info lookup still running, so its callback does not try to show a dialog on a
        // destroyed activity.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        // The blink timer is stopped before the base class tears the activity down.
        if (blinkTimer != null) {
            blinkTimer.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // The pending item is saved only when a lookup is running; onCreate uses its presence to
        // restart the lookup.
        if (pendingTrackItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        // Saved even when null, so a restored activity keeps skipping the same stream.
        savedInstanceState.putString("LastBad7Html", lastHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read live from the dialog's scroll view only while the dialog is
        // showing; otherwise the last stored offset is kept.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
        savedInstanceState.putBoolean("NeedRefreshAction", needsRefresh);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Returns what the base class retains; this class only records that a retain happened.
        retainedForConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // Share is either forced into the action bar with an icon or removed from the menu
        // entirely.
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
        // The refresh item is kept only when needsRefresh is set, and is stored so the spinner
        // methods can expand and collapse it.
        if (needsRefresh) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshSpinning) {
                startRefreshSpinner();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        // The inflater and a true flag are passed to the base class overload.
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMode = menu.findItem(R.id.shuffle_mode);
        SubMenu shuffleModeSubMenu;
        if (shuffleMode != null) {
            shuffleModeSubMenu = shuffleMode.getSubMenu();
            if (shuffleModeSubMenu != null) {
                // Any mode other than SEQUENTIAL checks the shuffle-on entry.
                MenuItem menuItem = shuffleModeSubMenu.findItem(
                        getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                                ? R.id.shuffle_mode_off
                                : R.id.shuffle_mode_on);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }
        MenuItem repeatMode = menu.findItem(R.id.repeat_mode);
        SubMenu repeatModeSubMenu;
        if (repeatMode != null) {
            repeatModeSubMenu = repeatMode.getSubMenu();
            if (repeatModeSubMenu != null) {
                Playlist.RepeatMode mode = getRepeatMode();
                MenuItem menuItem = null;
                // Checks the entry matching the current repeat mode; OFF and any unknown value
                // check the off entry.
                switch(mode) {
                    case ALL_TRACKS:
                        menuItem = repeatModeSubMenu
                                .findItem(R.id.repeat_mode_all);
                        break;
                    case ONE_TRACK:
                        menuItem = repeatModeSubMenu
                                .findItem(R.id.repeat_mode_single);
                        break;
                    case OFF:
                    default:
                        menuItem = repeatModeSubMenu
                                .findItem(R.id.repeat_mode_off);
                        break;
                }
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    private void applyShuffleMode(
            Playlist.ShuffleMode mode,
            String message) {
        // Switching to SHUFFLE reshuffles the activity's list and redraws it; switching to
        // SEQUENTIAL only stores the mode.
        if (playlist != null) {
            playlist.shuffleMode = mode;
            // Shuffling happens on each switch to SHUFFLE, so choosing shuffle again produces a
            // new order.
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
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
        // The service's list gets the same mode, so playback follows the choice even when it holds
        // a separate instance.
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            // The service list is shuffled only when it does not already have the activity list's
            // order, or when the activity has no list.
            if (mode == Playlist.ShuffleMode.SHUFFLE
                    && (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIcon(mode);
        // The mode is persisted, and because the saved value wins in getShuffleMode, it outlives
        // playlist reloads.
        SharedPreferences prefs = getAppPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE",
                        mode.name());
                editor.commit();
            }
        }
        // The menu passes no message and the indicator button passes one, so only the button shows
        // a toast.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void updateShuffleIcon(Playlist.ShuffleMode mode) {
        ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIcon != null) {
            int color = accentColor;
            switch(mode) {
                // SHUFFLE keeps whatever drawable is set and changes only the tint; other modes
                // reset the drawable and use the accent tint.
                case SHUFFLE:
                    color = primaryColor;
                    break;
                case SEQUENTIAL:
                default:
                    shuffleIcon.setImageDrawable(this.getResources().getDrawable(
                            R.drawable.ic_shuffle_black_24dp));
                    color = accentColor;
                    break;
            }
            shuffleIcon.setColorFilter(color,
                    PorterDuff.Mode.SRC_IN);
        }
    }

    private void applyRepeatMode(
            Playlist.RepeatMode mode,
            String message) {
        // The service gets the mode through its setter; the activity's list and the saved
        // preference are updated too.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIcon(mode);
        SharedPreferences prefs = getAppPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE",
                        mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // The shuffle entries leave handled false, so the base class also sees them. The repeat
        // entries are handled only when a playlist exists.
        switch (item.getItemId()) {
            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
                applyShuffleMode(mode, null);
            }
            break;
            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode mode = Playlist.ShuffleMode.SHUFFLE;
                applyShuffleMode(mode, null);
            }
            break;
            // Without a playlist the repeat choice is ignored here and passed to the base class.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    handled = true;
                    Playlist.RepeatMode mode = Playlist.RepeatMode.OFF;
                    applyRepeatMode(mode, null);
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    handled = true;
                    Playlist.RepeatMode mode = Playlist.RepeatMode.ALL_TRACKS;
                    applyRepeatMode(mode, null);
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    handled = true;
                    Playlist.RepeatMode mode = Playlist.RepeatMode.ONE_TRACK;
                    applyRepeatMode(mode, null);
                }
                break;
            // Stop sends the service's stop action whichever playlist it is playing.
            case R.id.stop: {
                handled = true;
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
            }
            break;
            // This entry only shows the no_current_track message.
            case R.id.goto_current_track: {
                handled = true;
                Toast.makeText(this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
            }
            break;
            // With a prepared service the share text is its now-playing text, unless that reads
            // no_track, plus the track uri. Otherwise the local current item is used. The app name
            // is the last fallback.
            case R.id.share: {
                String action = "";
                // A prepared service supplies the now-playing text and the current item's uri.
                // Without one, the local current item is used, and an empty result falls back to
                // the app name.
                if (audioService != null && audioService.isPrepared()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0) {
                        if (!title.equals(getString(R.string
                                .no_track))) {
                            action = getString(R.string.listening_to,
                                    title);
                        }
                    }
                    AudioItem currentTrackItem = audioService.getCurrentItem();
                    if (currentTrackItem != null) {
                        boolean hasUrl = currentTrackItem.isRemote();
                        if (hasUrl) {
                            if (action.length() > 0) {
                                action += " ";
                            }
                            action += currentTrackItem.uri;
                        }
                    }
                } else {
                    // Without a prepared service, an index of -1 leaves the text empty, so the
                    // app-name fallback is used.
                    if (playlist != null && playlist.getCurrentIndex() != -1) {
                        action = buildNowPlayingText(playlist.getCurrentItem());
                    }
                }
                // Example: nothing known, so the text is listening_to with the app name.
                if (action.length() == 0) {
                    action = getString(R.string.listening_to,
                            AppColors.getAppName(this, themeId));
                }
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, action);
                startActivity(sendIntent);
            }
            handled = true;
            break;
            case R.id.refresh: {
                handled = true;
                // The position is saved before expanding so refreshTrackList can scroll back to it
                // after PLAYLIST_EXPANDED.
                saveListPosition();
                expandPlaylist();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1615239440_ba0e38e430");
            }
            break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId();
        // An id of -1 carries no track position, so the item goes to the base class.
        if (id == -1) {
            return super.onContextItemSelected(item);
        }
        // Every known group returns true after it is handled, even when its checks failed; unknown
        // groups go to the base class.
        switch (item.getGroupId()) {
            // The sound groups start the two-stage flow: write-settings permission first, when
            // missing, then storage permission.
            case MENU_GROUP_RINGTONE: {
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(REQUEST_RINGTONE, id);
                    } else {
                        requestWriteSettingsPermission(REQUEST_RINGTONE, id);
                    }
                }
            }
            break;
            case MENU_GROUP_NOTIFICATION_SOUND: {
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(
                                REQUEST_NOTIFICATION_SOUND, id);
                    } else {
                        requestWriteSettingsPermission(
                                REQUEST_NOTIFICATION_SOUND, id);
                    }
                }
            }
            break;
            case MENU_GROUP_ALARM: {
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(REQUEST_ALARM, id);
                    } else {
                        requestWriteSettingsPermission(REQUEST_ALARM, id);
                    }
                }
            }
            break;
            // Shares text built from the selected item, or from the app name when that text is
            // empty; a missing item or playlist shows an error toast.
            case MENU_GROUP_SHARE: {
                if (shareEnabled) {
                    Intent sendIntent = null;
                    if (playlist != null) {
                        AudioItem shareItem = playlist.getItem(id);
                        if (shareItem != null) {
                            String action = buildNowPlayingText(shareItem);
                            if (action.length() == 0) {
                                action = getString(R.string.listening_to,
                                        AppColors.getAppName(this, themeId));
                            }
                            sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, action);
                        } else {
                            Toast.makeText(this, R.string
                                    .error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                    if (sendIntent != null) {
                        startActivity(sendIntent);
                    }
                }
            }
            break;
            // Showing the spinner runs onPrepareDialog, which reads pendingTrackItem and starts
            // the lookup.
            case MENU_GROUP_TRACK_INFO: {
                if (playlist != null) {
                    AudioItem infoItem = playlist.getItem(id);
                    if (infoItem != null) {
                        pendingTrackItem = infoItem;
                        showDialog(DIALOG_PROGRESS_SPINNER);
                    }
                }
            }
            break;
            // Pause acts only when the service plays this list and the chosen row is the current
            // track.
            case MENU_GROUP_PAUSE: {
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(id)) {
                    audioService.retryCount = 0;
                    audioService.setAutoPlay(false);
                    Intent intent = new Intent(
                            audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
            }
            break;
            // Play and resume both go through playTrack, which restarts playback at that row.
            case MENU_GROUP_PLAY:
            case MENU_GROUP_RESUME: {
                playTrack(id);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1615239440_ba0e38e430");
            }
            break;
            // Stop has the same checks as pause: this list and the current row.
            case MENU_GROUP_STOP: {
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(id)) {
                    audioService.retryCount = 0;
                    audioService.setAutoPlay(false);
                    Intent intent = new Intent(
                            audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
            }
            break;
            // For the current track of this list, the service seeks to 0 and the cached size is
            // zeroed when a cache service is bound. For any other row only the cached size is
            // zeroed, and only with a bound cache service.
            case MENU_GROUP_RESET: {
                boolean doneSomething = false;
                if (audioService != null && playlist != null) {
                    // Both checks are needed: the same playlist alone is not enough, the row must
                    // also be the current index.
                    boolean matching = playlist.isSamePlaylist(
                            audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(id);
                    if (matching) {
                        audioService.retryCount = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setItemSize(
                                    playlist.getUri(id),
                                    0
                            );
                        }
                        doneSomething = true;
                    } else if (cacheService != null) {
                        cacheService.setItemSize(playlist.getUri(id), 0);
                        doneSomething = true;
                    }
                    if (doneSomething) {
                        RecyclerView.Adapter adapter =
                                recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
            break;
            // Only downloadable items that are not live streams qualify. A PendingIntent to the
            // audio service's PLAY action carries the index, playlist id, manager prefix, optional
            // title and a nested pending load intent; the cache service fires it when the download
            // completes.
            case MENU_GROUP_CACHE_AND_PLAY: {
                if (playlist != null) {
                    AudioItem cacheItem = playlist.getItem(id);
                    if (cacheItem != null && cacheItem.isDownloadable() && !cacheItem.type.isLiveStream()) {
                        // Each PendingIntent takes a new request code from RequestCodes, so the
                        // play intent and the nested load intent stay separate instead of being
                        // merged by the system.
                        int requestId = RequestCodes.next();
                        Playlist queue = playlist;
                        String title = cacheItem.title;
                        Intent playIntent = new Intent(
                                "com.ixlerel.dev1070938.app1175764.audio.action.PLAY", null,
                                this, AudioService.class);
                        playIntent.putExtra(
                                "com.ixlerel.dev1070938.app1175764.extra.TRACK_INDEX",
                                id);
                        playIntent.putExtra(
                                "com.ixlerel.dev1070938.app1175764.extra.PLAYER_TYPE", 0);
                        if (queue != null) {
                            playIntent.putExtra(
                                    "com.ixlerel.dev1070938.app1175764.extra.PLAYLIST_ID",
                                    queue.id);
                        }
                        playIntent.putExtra(
                                "com.ixlerel.dev1070938.app1175764.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1615239440_ba0e38e430_PlaylistManager
                                        .getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra(
                                    "com.ixlerel.dev1070938.app1175764.extra.TITLE",
                                    title);
                        }
                        // The nested load intent lets the service reload this playlist file before
                        // playing.
                        Intent loadIntent = Audioplayer_1615239440_ba0e38e430_PlaylistManager.createLoadIntent(this,
                                "Audioplayer_1615239440_ba0e38e430_playlist.json");
                        playIntent.putExtra(
                                "com.ixlerel.dev1070938.app1175764.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this,
                                        RequestCodes.next(),
                                        loadIntent, 0));
                        PendingIntent pendingIntent =
                                PendingIntent.getService(this,
                                        requestId,
                                        playIntent, 0);
                        // A null PendingIntent means the service cannot be started, and only an
                        // error toast follows.
                        if (pendingIntent != null) {
                            if (cacheService != null) {
                                cacheService.enqueueDownload(
                                        cacheItem.uri, false, true,
                                        pendingIntent);
                            } else {
                                // Without a bound cache service the download is requested by
                                // intent, with AUTOPLAY true and the same pending play intent.
                                Intent cacheIntent = new Intent(
                                        "com.ixlerel.dev1070938.app1175764.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService
                                                .class);
                                cacheIntent.putExtra(
                                        "com.ixlerel.dev1070938.app1175764.extra.FROM_URI",
                                        cacheItem.uri);
                                cacheIntent.putExtra(
                                        "com.ixlerel.dev1070938.app1175764.extra.AUTOPLAY",
                                        true);
                                cacheIntent.putExtra(
                                        "com.ixlerel.dev1070938.app1175764.extra.AUTOPLAY_INTENT",
                                        pendingIntent);
                                startService(cacheIntent);
                            }
                            getAnalyticsEventName();
                            getActivityTitleForAnalytics();
                            Analytics.logEvent("Audio", "Play", "Audioplayer_1615239440_ba0e38e430");
                        } else {
                            Toast.makeText(this, R.string
                                            .error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
            break;
            // Downloads without auto-play, either through the bound service or by intent with
            // AUTOPLAY false.
            case MENU_GROUP_STREAM_CACHE: {
                if (playlist != null) {
                    AudioItem cacheItem = playlist.getItem(id);
                    if (cacheItem != null && cacheItem.isDownloadable() && !cacheItem.type.isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.download(
                                    cacheItem.uri);
                        } else {
                            Intent cacheIntent = new Intent(
                                    "com.ixlerel.dev1070938.app1175764.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            cacheIntent.putExtra(
                                    "com.ixlerel.dev1070938.app1175764.extra.FROM_URI",
                                    cacheItem.uri);
                            cacheIntent.putExtra(
                                    "com.ixlerel.dev1070938.app1175764.extra.AUTOPLAY",
                                    false);
                            startService(cacheIntent);
                        }
                    }
                }
            }
            break;
            // Deletes the cached copy of the item, by direct call when bound or by a DELETE intent
            // otherwise.
            case MENU_GROUP_DELETE_FILE: {
                if (playlist != null) {
                    AudioItem deleteItem = playlist.getItem(id);
                    if (deleteItem != null) {
                        if (cacheService != null) {
                            cacheService.deleteCachedFile(deleteItem.uri);
                        } else {
                            Intent deleteIntent = new Intent(
                                    "com.ixlerel.dev1070938.app1175764.AudioCache.action.DELETE",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            deleteIntent.putExtra(
                                    "com.ixlerel.dev1070938.app1175764.extra.FROM_URI",
                                    deleteItem.uri);
                            startService(deleteIntent);
                        }
                    }
                }
            }
            break;
            // Cancelling needs a bound cache service; without one nothing happens.
            case MENU_GROUP_STREAM_CANCEL_CACHE: {
                if (playlist != null && cacheService != null) {
                    AudioItem cancelItem = playlist.getItem(id);
                    if (cancelItem != null) {
                        cacheService.cancelDownload(cancelItem.uri);
                    }
                }
            }
            break;
            // Groups not listed above go to the base class and skip the final return true.
            default: {
                return super.onContextItemSelected(item);
            }
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent intent) {
        // Returning from the write-settings screen: if writing is now allowed and a request is
        // pending, the flow resumes at the storage-permission stage; otherwise the pending values
        // are cleared.
        if (requestCode == REQUEST_SYSTEM_SETTINGS) {
            if (canWriteSettings()) {
                // Both values must be set; a cancel that already cleared them means there is
                // nothing to resume.
                if (pendingPermissionRequest != -1 && pendingTrackIndex != -1) {
                    setSoundWithPermission(
                            pendingPermissionRequest,
                            pendingTrackIndex);
                }
            } else {
                pendingPermissionRequest = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                // Play pushes the activity's list to the service and plays its current index, or
                // index 0 when there is no list.
                case R.id.play: {
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                        Intent intent = new Intent(
                                audioService.getPlayAction(), null, this,
                                audioService.getClass());
                        // The current index is sent as it is, including -1.
                        intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.TRACK_INDEX",
                                playlist != null ? playlist.getCurrentIndex() : 0);
                        intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYER_TYPE", 0);
                        startService(intent);
                        getAnalyticsEventName();
                        getActivityTitleForAnalytics();
                        Analytics.logEvent("Audio", "Play", "Audioplayer_1615239440_ba0e38e430");
                    }
                } break;
                // Pause and stop send the service's action whichever list it is playing.
                case R.id.pause: {
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.getPauseAction(),
                                null, this, audioService.getClass());
                        startService(intent);
                    }
                } break;
                case R.id.stop: {
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.getStopAction(),
                                null, this, audioService.getClass());
                        startService(intent);
                    }
                } break;
                // While the service plays this list it moves to the previous track itself;
                // otherwise only the local current index moves and the list is redrawn, without
                // starting playback.
                case R.id.prev: {
                    if (isPlayingThisPlaylist()) {
                        Intent intent = new Intent(
                                audioService.getPreviousAction(),
                                null, this, audioService.getClass());
                        startService(intent);
                    } else {
                        if (playlist != null) {
                            playlist.previous();
                            RecyclerView.Adapter adapter =
                                    recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                } break;
                // Same split as previous: a service move or a local index move with MANUAL as the
                // reason.
                case R.id.next: {
                    if (isPlayingThisPlaylist()) {
                        Intent intent = new Intent(
                                audioService.getNextAction(),
                                null, this, audioService.getClass());
                        startService(intent);
                    } else {
                        if (playlist != null) {
                            playlist.next(Playlist.AdvanceReason.MANUAL);
                            RecyclerView.Adapter adapter =
                                    recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                } break;
                // Toggles between SEQUENTIAL and SHUFFLE and shows a toast naming the new state.
                case R.id.indicator_shuffle: {
                    if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                        applyShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(
                                R.string.audio_shuffle_is_on));
                    } else {
                        applyShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(
                                R.string.audio_shuffle_is_off));
                    }
                } break;
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for each
                // step.
                case R.id.indicator_repeat: {
                    Playlist.RepeatMode repeatMode = getRepeatMode();
                    switch (repeatMode) {
                        case OFF: {
                            Playlist.RepeatMode mode = Playlist.RepeatMode
                                    .ONE_TRACK;
                            applyRepeatMode(mode, getString(
                                    R.string.repeating_current_song));
                        } break;
                        case ONE_TRACK: {
                            Playlist.RepeatMode mode = Playlist.RepeatMode
                                    .ALL_TRACKS;
                            applyRepeatMode(mode, getString(
                                    R.string.repeating_all_songs));
                        } break;
                        case ALL_TRACKS: {
                            Playlist.RepeatMode mode = Playlist.RepeatMode
                                    .OFF;
                            applyRepeatMode(mode, getString(
                                    R.string.repeat_is_off));
                        } break;
                    }
                } break;
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        // A negative position, such as RecyclerView.NO_POSITION, is ignored.
        if (position < 0) {
            return;
        }
        playTrack(position);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1615239440_ba0e38e430");
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, int position) {
        // Entries are added only for a valid index, and each uses the position as its item id so
        // onContextItemSelected can find the track again.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                // The track-info entry appears only when the item exists; otherwise a generic
                // header is set.
                menu.add(MENU_GROUP_TRACK_INFO, position,
                        Menu.NONE, R.string
                                .audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string
                        .audio_context_menu_title);
            }
            // The ringtone entry also requires a phone service, matching the check in
            // setRingtoneOrSound.
            if (ringtoneEnabled) {
                if (hasPhoneService()) {
                    menu.add(MENU_GROUP_RINGTONE, position,
                            Menu.NONE, R.string
                                    .audio_context_menu_ringtone);
                }
            }
            if (notificationEnabled) {
                menu.add(MENU_GROUP_NOTIFICATION_SOUND, position,
                        Menu.NONE, R.string
                                .audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(MENU_GROUP_ALARM, position, Menu.NONE, R.string
                        .audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(MENU_GROUP_SHARE, position, Menu.NONE, R.string
                        .audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            // Indeterminate spinner. Cancelling it cancels a running lookup and removes the
            // dialog, so the next showDialog builds a new one and onPrepareDialog runs again.
            case DIALOG_PROGRESS_SPINNER: {
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string
                        .getting_track_info));
                progress.setIndeterminate(true);
                // When no task is running, cancelling only dismisses the dialog and leaves the
                // pending item.
                progress.setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (trackInfoTask != null) {
                                    trackInfoTask.cancel(true);
                                    trackInfoTask = null;
                                    pendingTrackItem = null;
                                    removeDialog(DIALOG_PROGRESS_SPINNER);
                                }
                            }
                        });
            }
            break;
            // The inflated view is kept in trackInfoView, where onPrepareDialog fills it and
            // onSaveInstanceState reads its scroll position.
            case DIALOG_TRACK_INFO: {
                LayoutInflater inflater = LayoutInflater.from(this);
                // Inflated without a parent because the alert dialog hosts it.
                trackInfoView = inflater.inflate(
                        R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // Both OK and cancel clear the flag, so a later save does not
                                // restore a dialog the user closed.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        showingTrackInfo = false;
                                    }
                                }
                        ).create();
            }
            break;
            default: {
                dialog = super.onCreateDialog(id);
            }
            break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            // Chooses the lookup from the pending item: live streams use the metadata task, asset
            // items the asset task, and anything else the stream task. With no pending item the
            // spinner is removed.
            case DIALOG_PROGRESS_SPINNER: {
                final AudioItem item = pendingTrackItem;
                if (item != null) {
                    // Live streams get no tag information; only stream metadata is shown.
                    if (item.type.isLiveStream()) {
                        // The fetch is skipped when the uri equals lastHtml, and an empty metadata
                        // value is shown straight away.
                        if (isDifferentHtml(item.uri)) {
                            pendingTrackItem = item;
                            MetadataFetchTask.DataCallback callback =
                                    new MetadataFetchTask.DataCallback() {
                                        @Override
                                        public void onMetadata(
                                                ShoutcastMetadata metadata
                                        ) {
                                            showTrackInfo(item, metadata);
                                        }

                                        @Override
                                        public void onError(String url, int code) {
                                            // A stream that gives no status is not asked again.
                                            if (code == -3 || code == -1) {
                                                lastHtml = url;
                                            }
                                            showTrackInfo(item, ShoutcastMetadata.empty());
                                        }
                                    };
                            MetadataFetchTask fetchTask = new MetadataFetchTask(
                                    callback);
                            trackInfoTask = fetchTask;
                            fetchTask.execute(new String[]
                                    {item.uri});
                            return;
                        }
                        // Example: the stream's uri equals lastHtml, so the dialog opens at once
                        // with only title and description.
                        showTrackInfo(item,
                                ShoutcastMetadata.empty());
                        return;
                    }
                    // Non-stream items share one callback for the asset and stream lookups.
                    pendingTrackItem = item;
                    TrackInfoCallback callback =
                            new TrackInfoCallback() {
                                @Override
                                public void onTrackInfo(TrackInfo info) {
                                    // A null info gives empty artist, album and year, so those
                                    // sections of the dialog are hidden.
                                    trackInfoTitle = item.title;
                                    trackInfoAlbum = info != null ? info.album : "";
                                    trackInfoArtist = info != null ? info.artist : "";
                                    trackInfoYear = info != null ? info.year : "";
                                    trackInfoShoutcast = "";
                                    trackInfoDescription = item.description;
                                    trackInfoScrollY = 0;
                                    trackInfoTask = null;
                                    pendingTrackItem = null;
                                    // The dialog swap is posted through the handler, so it runs on
                                    // the main thread.
                                    if (handler != null) {
                                        handler.post(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        removeDialog(
                                                                DIALOG_PROGRESS_SPINNER
                                                        );
                                                        showingTrackInfo = true;
                                                        showDialog(
                                                                DIALOG_TRACK_INFO
                                                        );
                                                    }
                                                }
                                        );
                                    }
                                }
                            };
                    // Asset items are read from the app's assets through a file descriptor.
                    if (item.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(
                                callback);
                        trackInfoTask = assetTask;
                        try {
                            String uri = item.uri;
                            String folder = playlist != null ? playlist.folder : null;
                            // Example: folder "audio" and uri "a.mp3" give "audio/a.mp3"; a null
                            // or empty folder uses "a.mp3" alone.
                            String assetPath = folder != null && !"".equals(folder)
                                    ? folder + "/" + uri : uri;
                            assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                handler.post(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                removeDialog(
                                                        DIALOG_PROGRESS_SPINNER
                                                );
                                            }
                                        }
                                );
                            }
                        }
                        return;
                    }
                    // Any other item is looked up from its uri.
                    StreamInfoTask streamTask = new StreamInfoTask(
                            callback);
                    trackInfoTask = streamTask;
                    streamTask.execute(new String[]
                            {item.uri});
                } else {
                    // With no pending item the spinner is removed by a posted runnable rather than
                    // inside the prepare callback.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(DIALOG_PROGRESS_SPINNER);
                            }
                        });
                    }
                }
            }
            break;
            case DIALOG_TRACK_INFO: {
                // Fills the view only while showingTrackInfo is set; each section (artist, album,
                // year, stream status, description) shows its heading, divider and text only for
                // non-empty values and is hidden otherwise.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView text = (TextView) trackInfoView.findViewById(R.id
                            .title_text);
                    if (text != null) {
                        String title;
                        // An empty or missing title falls back to the track_has_no_title string.
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            title = trackInfoTitle;
                        } else {
                            title = getString(R.string.track_has_no_title);
                        }
                        text.setText(title);
                    }
                    // The artist, album and year sections are filled by the tag callback and set
                    // empty by showTrackInfo.
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    text = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoArtist);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    text = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoAlbum);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    text = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoYear);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }
                    // The trackInfoShoutcast section holds the status text built in showTrackInfo
                    // for live streams and is empty for other items.
                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    text = (TextView)
                            trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoShoutcast);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id
                            .description_heading);
                    line = trackInfoView.findViewById(R.id
                            .description_line);
                    text = (TextView)
                            trackInfoView.findViewById(R.id.description_text);
                    // The scroll restore is done only when there is a description, which sits
                    // inside the scroll view.
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoDescription);
                            text.setVisibility(View.VISIBLE);
                            // restore the scroll position once laid out
                            final ScrollView scrollView =
                                    (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Posting delays the scroll until after layout, when the scroll
                                // view knows its content height.
                                scrollView.post(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                scrollView.scrollTo(0, trackInfoScrollY);
                                            }
                                        }
                                );
                            }
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }
                }
            }
            break;
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // A granted first result applies the sound to pendingTrackIndex; a denial or empty result
        // does nothing.
        switch (requestCode) {
            case REQUEST_RINGTONE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneOrSound(pendingTrackIndex, TYPE_RINGTONE);
                }
            }
            break;
            case REQUEST_NOTIFICATION_SOUND: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneOrSound(pendingTrackIndex,
                            TYPE_NOTIFICATION);
                }
            }
            break;
            case REQUEST_ALARM: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneOrSound(pendingTrackIndex, TYPE_ALARM);
                }
            }
            break;
            default: {
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
            }
        }
        // Cleared for every result, including codes passed to the base class.
        pendingPermissionRequest = -1;
        pendingTrackIndex = -1;
    }

    private boolean isDifferentHtml(String uri) {
        // False for a null uri, so a live stream without a uri skips the fetch and gets the empty
        // metadata path.
        return uri != null && !uri.equals(lastHtml);
    }

    /** Shows the track information dialog. */
    void showTrackInfo(final AudioItem item,
                               final ShoutcastMetadata metadata) {
        // The task references are cleared at once, since this runs when a lookup has finished.
        trackInfoTask = null;
        pendingTrackItem = null;
        // The dialog work is posted so it always runs on the main thread.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_PROGRESS_SPINNER);
                    // The empty metadata value is compared by reference, so only that exact
                    // instance or null skips the status text.
                    if (metadata == null || metadata == ShoutcastMetadata.empty()) {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    } else {
                        // Example: item "Radio X" with song "Tune" gives "Radio X", two line
                        // separators, then "Tune"; an empty song title leaves just "Radio X".
                        String newLine = System.getProperty("line.separator");
                        trackInfoTitle = metadata.getSongTitle().length() > 0 ? item.title + newLine
                                + newLine + metadata.getSongTitle() : item.title;
                        // Status block, one line each: online when status is non-zero and offline
                        // otherwise, then current and unique listeners, peak listeners, max
                        // listeners and bitrate, each formatted from a string resource.
                        trackInfoShoutcast = "" +
                                (metadata.status != 0 ? getString(
                                        R.string
                                                .metadata_status_online
                                ) : getString(
                                        R.string
                                                .metadata_status_offline
                                )) +
                                newLine +
                                getString(R.string
                                        .metadata_current_listeners,
                                        metadata.currentListeners, metadata.uniqueListeners) +
                                newLine +
                                getString(R.string
                                        .metadata_peak_listeners,
                                        metadata.peakListeners) +
                                newLine +
                                getString(R.string
                                        .metadata_max_listeners,
                                        metadata.maxListeners) +
                                newLine +
                                getString(R.string.metadata_bitrate,
                                        metadata.bitrate);
                    }
                    // Stream metadata has no tag fields, so those sections are cleared and hidden.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isDifferentHtml(item.uri);
                }
            });
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles the playlist manager's broadcasts: loaded and expanded lists replace the
            // playlist field, a missing saved list triggers expansion, and an expansion error
            // stops the spinner.
            String action = intent.getAction();
            if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615239440_ba0e38e430.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Computed before the playlist field is replaced, because it compares against the
                // old list: true when the service has no list or holds the same one.
                boolean wasSyncedWithService = audioService != null
                        && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSamePlaylist(playlist));
                // The modes are read first so the loaded list keeps the user's current shuffle and
                // repeat choice instead of the saved file's.
                Playlist.RepeatMode oldRepeatMode = getRepeatMode();
                Playlist.ShuffleMode oldShuffleMode = getShuffleMode();
                Playlist loadedPlaylist =
                        Audioplayer_1615239440_ba0e38e430_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = oldRepeatMode;
                    playlist.shuffleMode = oldShuffleMode;
                    // syncServicePlaylist keeps the service's current track where it can; if the
                    // service was following the old list, the list is pushed once more below.
                    syncServicePlaylist(playlist);
                    refreshTrackList();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    // The loaded list is saved again right away with the modes applied.
                    savePlaylistState();
                    // wasSyncedWithService being true implies a service exists, so the push below
                    // always has a service.
                    if (wasSyncedWithService) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                    refreshPlaybackUi();
                    if (audioService != null) {
                        if (isPlayingThisPlaylist()) {
                            if (audioService.getPlaybackState() ==
                                    AudioService.PlaybackState.Paused) {
                                if (blinkTimer != null) {
                                    blinkTimer.start();
                                }
                            }
                        }
                    }
                }
            } else if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615239440_ba0e38e430.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // No usable saved list, so it is built from the resource arrays instead.
                expandPlaylist();
            } else if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615239440_ba0e38e430.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                // Same handling as a load, except the manager saved the list already and the
                // spinner is stopped afterwards, even when no playlist came back.
                boolean wasSyncedWithService = audioService != null
                        && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode oldRepeatMode = getRepeatMode();
                Playlist.ShuffleMode oldShuffleMode = getShuffleMode();
                Playlist loadedPlaylist =
                        Audioplayer_1615239440_ba0e38e430_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = oldRepeatMode;
                    playlist.shuffleMode = oldShuffleMode;
                    syncServicePlaylist(playlist);
                    refreshTrackList();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    // The push happens only when the service followed the old list or had none.
                    if (wasSyncedWithService) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                }
                // Stops the spinner started by expandPlaylist.
                stopRefreshSpinner();
            } else if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615239440_ba0e38e430.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
                // nothing to update
            } else if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615239440_ba0e38e430.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String status = intent.getStringExtra(
                        "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // valueOf throws for a status name that is not a constant. Only
                    // ERROR_EXPANDING has an effect.
                    PlaylistStatus pStatus = PlaylistStatus.valueOf(status);
                    switch (pStatus) {
                        case ERROR_EXPANDING:
                            stopRefreshSpinner();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.ixlerel.dev1070938.app1175764.SetRingtoneService.RINGTONE_SET"
                    .equals(action)) {
                "com.ixlerel.dev1070938.app1175764.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Every broadcast is ignored while the service is not playing this playlist.
            if (!isPlayingThisPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev1070938.app1175764.broadcast.STATE_CHANGED"
                    .equals(action)) {
                // The state extra is turned into the enum by name, so a missing or unknown value
                // makes valueOf throw.
                String state =
                        intent
                                .getStringExtra("com.ixlerel.dev1070938.app1175764.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYER_TYPE", 0);
                AudioService.PlaybackState playbackState =
                        AudioService.PlaybackState.valueOf(state);
                // Each state sets the buttons and blink: preparing and playing show pause and stop
                // the blink, stopped shows play and resets time, paused shows play and starts the
                // blink.
                switch (playbackState) {
                    // While preparing, the title comes from the service and the time starts at
                    // 0:00.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        startTitleBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    // The seek bar may have been dropped in onStop, so it is looked up again
                    // before the reset.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayPauseButtons(false);
                        startTitleBlink();
                        // The title is blanked only when it shows something other than no_track,
                        // so a no_track text stays.
                        if (statusText != null
                                && !statusText.equals(getString(
                                R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    // Playing runs the full refresh, which also restarts the one-second progress
                    // loop.
                    case Playing:
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        startTitleBlink();
                        break;
                    // Paused leaves the seek bar where it is and blinks the time label instead.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                        break;
                    default:
                        break;
                }
                // Every state change redraws the rows, since each row shows its track's state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev1070938.app1175764.broadcast.POSITION_CHANGED"
                    .equals(action)) {
                // Position updates reach the bar only while a seek bar reference is cached.
                if (seekBar != null) {
                    int pos = intent.getIntExtra(
                            "com.ixlerel.dev1070938.app1175764.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(pos);
                    setCurrentTime(formatTime(pos));
                }
            } else if ("com.ixlerel.dev1070938.app1175764.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
                String text =
                        intent
                                .getStringExtra("com.ixlerel.dev1070938.app1175764.extra.NOW_PLAYING_TEXT");
                // An empty text becomes no_track. A non-empty text is blanked when the service is
                // stopped and the title currently shows something other than no_track.
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else {
                    if (audioService != null) {
                        AudioService.PlaybackState state = audioService.getPlaybackState();
                        // Here playing means any state except Stopped, so a paused service keeps
                        // the new text.
                        boolean playing = state != AudioService.PlaybackState.Stopped;
                        if (!playing) {
                            if (statusText != null
                                    && !statusText.equals(getString(
                                    R.string.no_track))) {
                                text = "";
                            }
                        }
                    }
                }
                setTrackTitle(text);
            } else if ("com.ixlerel.dev1070938.app1175764.broadcast.TRACK_CHANGED"
                    .equals(action)) {
                // nothing to update
            } else if ("com.ixlerel.dev1070938.app1175764.broadcast.ERROR"
                    .equals(action)) {
                // The error message replaces the title, and a missing message leaves it unchanged.
                String error =
                        intent
                                .getStringExtra("com.ixlerel.dev1070938.app1175764.extra.ERROR_MESSAGE");
                if (error != null) {
                    setTrackTitle(error);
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
     * Background pass over the playlist that reconciles the cache service's records with files on
     * disk and with the audio service's playback. The result tells onPostExecute whether any
     * record changed.
     */
    final class CacheSyncTask extends AsyncTask {
        Audioplayer_1615239440_ba0e38e430 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            // The fields are read once at the start, from the background thread.
            Playlist playlist = activity.playlist;
            AudioCacheService cacheService = activity.cacheService;
            AudioService audioService = activity.audioService;
            boolean itemsChanged = false;
            if (playlist != null && cacheService != null) {
                // Both flags come from NetworkPolicy. When the policy disallows, the file check
                // counts as failed, so downloaded records are cleared and queued items are not
                // started.
                boolean checkFileExists = NetworkPolicy.isAllowed();
                boolean autoDownload = NetworkPolicy.isAllowed();
                if (audioService != null) {
                    boolean isCurrentPlaylist = playlist.isSamePlaylist(
                            audioService.getPlaylist()
                    );
                    // isCurrentTrack is used only together with isCurrentPlaylist, so for another
                    // list no row is treated as current.
                    AudioItem curItem = isCurrentPlaylist
                            ? audioService.getCurrentItem() : AudioItem.empty();
                    int count = playlist.size();
                    // The loop checks isCancelled each round, so onStop's cancel ends the pass
                    // between items.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }
                        String uri = item.uri;
                        boolean isCurrentTrack = item.isSameTrack(curItem);
                        if (cacheService.isAvailable(uri)) {
                            CacheItem cacheItem =
                                    cacheService.getItem(uri);
                            // A downloaded record whose file is not confirmed is marked not
                            // downloaded. A record in DOWNLOADED state without the flag is marked
                            // downloaded when the file exists, or reset to NONE.
                            if (cacheItem.downloaded) {
                                if (!(checkFileExists && cachedFileExists(cacheService, uri))) {
                                    cacheService.setItemDownloaded(uri, false);
                                    itemsChanged = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                // Example: state DOWNLOADED, flag false, file present, so the flag
                                // is set; file missing, so the state goes back to NONE.
                                if (checkFileExists && cachedFileExists(cacheService, uri)) {
                                    cacheService.setItemDownloaded(uri, true);
                                } else {
                                    cacheService.setItemStatus(uri,
                                            CacheItem.CacheState.NONE);
                                }
                                itemsChanged = true;
                            }
                            CacheItem.CacheState cacheState = cacheItem.state;
                            // A queued downloadable item that is not a live stream starts
                            // downloading. A record still marked PLAYING or STREAMING for a track
                            // that is not current is reset to STOPPED.
                            if (autoDownload &&
                                    cacheState == CacheItem.CacheState.QUEUED) {
                                // start download in background
                                if (item.isDownloadable() && !item.type.isLiveStream()) {
                                    cacheService.download(item.uri);
                                }
                            } else if ((cacheState == CacheItem.CacheState.PLAYING
                                    || cacheState == CacheItem.CacheState.STREAMING)
                                    && (!isCurrentPlaylist || !isCurrentTrack)) {
                                // reset the playing state when not playing
                                cacheService.setItemStatus(uri,
                                        CacheItem.CacheState.STOPPED);
                                itemsChanged = true;
                            }
                        }
                        // The current track's record mirrors the service: STREAMING or PLAYING
                        // while playing, PAUSED while paused; any other state leaves it untouched.
                        if (isCurrentPlaylist && isCurrentTrack) {
                            CacheItem.CacheState status;
                            if (audioService.isPlaying()) {
                                status = audioService.isStreaming()
                                        ? CacheItem.CacheState.STREAMING
                                        : CacheItem.CacheState.PLAYING;
                            } else {
                                // Neither playing nor paused: the loop moves on without writing a
                                // status.
                                if (!audioService.isPaused()) {
                                    continue;
                                }
                                status = CacheItem.CacheState.PAUSED;
                            }
                            cacheService.setItemStatus(uri, status);
                            itemsChanged = true;
                        }
                    }
                } else {
                    // Without an audio service only the on-disk reconciliation runs; playback
                    // states are left as they are.
                    int count = playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }
                        String uri = item.uri;
                        if (cacheService.isAvailable(uri)) {
                            CacheItem cacheItem =
                                    cacheService.getItem(uri);
                            // Example: flagged downloaded and file present, so nothing changes;
                            // file gone, so the flag is cleared.
                            if (cacheItem.downloaded) {
                                if (checkFileExists && cachedFileExists(cacheService, uri)) {
                                    continue;
                                }
                                cacheService.setItemDownloaded(uri, false);
                            } else {
                                // Records neither flagged nor in DOWNLOADED state are skipped.
                                if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                    continue;
                                }
                                if (checkFileExists && cachedFileExists(cacheService, uri)) {
                                    cacheService.setItemDownloaded(uri, true);
                                } else {
                                    cacheService.setItemStatus(uri,
                                            CacheItem.CacheState.NONE);
                                }
                            }
                            itemsChanged = true;
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.cacheService;
            }
            // The boolean is boxed into the Object result that onPostExecute casts back.
            return itemsChanged;
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The list is redrawn only when the task was not cancelled, something changed and the
            // recycler view still exists.
            Boolean itemsChanged = (Boolean) result;
            if (!isCancelled() && itemsChanged && activity.recyclerView != null) {
                RecyclerView.Adapter adapter =
                        activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }
}
