/*
 * Runs a music screen that lists one playlist's tracks in a RecyclerView and drives playback
 * through a bound AudioService, with a second binding to AudioCacheService for downloads. onCreate
 * either builds the list directly from resource arrays or asks the playlist manager service to
 * load or expand it. The manager answers through local broadcasts to PlaylistManagerReceiver,
 * which installs the list, syncs it with the service and redraws. Playback state comes back
 * through AudioServiceReceiver, which ignores broadcasts unless the service holds this screen's
 * playlist, and through a one-second position poll. The playlist, audioService and cacheService
 * fields are shared by every path: onStart binds and registers, and onStop saves, unbinds and
 * unregisters.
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
 * The activity is its own click listener for the transport buttons, and its own row-click and
 * context-menu listener for the list, because refreshList passes this three times to
 * TrackListAdapter. Most state lives in fields that the service callbacks, broadcast receivers and
 * menu handlers read and write on the UI thread. The one exception is CacheSyncTask, which reads
 * playlist, audioService and cacheService from its background thread.
 */
public class Audioplayer_1615300500_b6b94f0855 extends AndromoActivity implements View.OnClickListener, TrackListAdapter.ItemClickListener, TrackListAdapter.ContextMenuListener {
    private static boolean firstStart = true;
    /**
     * One static helper is shared by every instance, and isParentReachable uses it with the
     * "material" key.
     */
    private static AndromoActivity.ActivityHelper navigationHelper = new AndromoActivity.ActivityHelper();

    /**
     * The list view is created in onCreate. refreshList gives it a TrackListAdapter the first time
     * a playlist is shown, and swaps the playlist into that adapter on later calls.
     */
    protected RecyclerView recyclerView;
    /**
     * This is the refresh action found in onCreateOptionsMenu. It stays null when
     * needRefreshAction is false or before the menu exists, and startRefreshSpinner and
     * stopRefreshSpinner check for that.
     */
    private MenuItem refreshMenuItem;
    /**
     * This flag records a spinner request made while refreshMenuItem did not yet exist, so that
     * onCreateOptionsMenu can start the spinner once the item appears. It is also kept in the
     * saved-instance bundle so the request survives a rotation.
     */
    private boolean refreshSpinning;
    /**
     * When true, the refresh action is kept in the options menu. onCreate sets it for expandable
     * playlists, and it is saved and restored with the bundle.
     */
    private boolean needRefreshAction;
    /**
     * This is true when the track resources describe a playlist that the manager service has to
     * load or expand rather than build in place. It decides whether onStop saves the list and
     * whether onRestart reloads it.
     */
    private boolean playlistExpandable;
    /**
     * This asks for the first row to be played once both the playlist and the service exist.
     * onCreate clears it, and onServiceConnected and refreshList consume it.
     */
    private boolean autoPlayPending;
    /**
     * This is the row to start on launch, taken from the "AutoPlayTrack" intent extra on a fresh
     * start, with -1 meaning none. Whichever of onServiceConnected or refreshList first sees both
     * a playlist and a service plays it and then resets it to -1.
     */
    private int autoPlayTrack = -1;
    /**
     * The local broadcast manager is fetched in onCreate before any receiver is registered in
     * onStart, and all three receivers go through it.
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * This is the playlist shown by this screen. After onServiceConnected or syncServicePlaylist
     * runs, it can be the very object the service plays, so its changes to index or modes then
     * reach the service too.
     */
    private Playlist playlist;

    private PlaylistManagerReceiver playlistReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;

    /**
     * This is true from onServiceConnected until onServiceDisconnected or onStop. playTrackAt uses
     * it to decide whether it must bind before the UI can refresh.
     */
    private boolean serviceBound = false;
    /**
     * This is true from the moment bindService is called until onStop. It stops onStart from
     * binding a second time while a connection is still pending, and it lets onStop unbind a
     * binding that never connected.
     */
    private boolean serviceBinding = false;

    /**
     * The linear layout manager is kept in a field so that saveListPosition and
     * restoreListPosition can read and set the first visible row.
     */
    protected LinearLayoutManager layoutManager;

    private AudioService audioService;
    private final Handler mainHandler = new Handler();
    /**
     * This is set only in onRetainCustomNonConfigurationInstance and cleared again in onPause. It
     * is true only between a configuration-change retain and the next pause.
     */
    private boolean retainedForConfig;
    /**
     * This connection adopts the service and then reconciles the two playlists. Of the two, the
     * service's non-empty list wins when it is the same playlist, and an empty or absent service
     * list is replaced by ours.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // The binder carries a reference to the service. The null checks that follow allow for
            // that reference yielding no service.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;

            // The playback UI is refreshed before the playlist reconciliation. The seek bar and
            // buttons then show what the service is already doing, even when it holds another
            // screen's list.
            refreshPlaybackUi();

            // If the service is paused on this same playlist, the elapsed time starts blinking
            // right away, as it would after a Paused broadcast.
            if (audioService != null && isPlayingCurrentPlaylist() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                if (blinker != null) {
                    blinker.start();
                }
            }

            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                // When the service has no playlist, or an empty one, it gets this screen's list.
                // Its retry count is reset and autoplay is turned off first, so that nothing
                // starts playing by itself.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;
                    audioService.setAutoPlay(false);
                } else {
                    // For the same playlist, the service's object replaces ours and is pushed into
                    // the adapter. From then on both sides share one current index, one repeat
                    // mode and one shuffle order.
                    boolean samePlaylist = playlist.isSamePlaylist(servicePlaylist);

                    if (samePlaylist) {
                        playlist = servicePlaylist;

                        audioService.retryCount = 0;
                        audioService.setAutoPlay(false);

                        TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();

                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }

                // A pending autoplay is honoured here because playTrackAt does nothing without a
                // service. For example, AutoPlayTrack=3 plays row 3 and then clears both autoplay
                // flags. If only autoPlayPending is set, row 0 plays instead.
                if (autoPlayTrack >= 0) {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrackAt(0);
                    autoPlayPending = false;
                }
            }

            // The indicators are redrawn from the stored preferences, or from the playlist or
            // service as fallbacks, so they match after the service's list may have replaced ours.
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the bound flag is cleared here. The audioService reference stays set until
            // onDestroy, so the checks elsewhere against audioService != null still pass after a
            // disconnect.
            serviceBound = false;
        }
    };

    /**
     * This connection adopts the cache service. It then starts one CacheSyncTask, which reconciles
     * each track's cache state with the files on disk and with current playback.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            cacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;
            // The two file names are passed to the cache service exactly as written, before the
            // sync task starts, so the task reads entries the service has already loaded.
            cacheService.setCurrentFile("audio_cache.dat");
            cacheService.loadIfMissing("Audioplayer_1615300500_b6b94f0855_cache.dat");
            // The owner must be set before execute, because doInBackground reads the playlist,
            // audioService and cacheService through it. onStop cancels the task and drops it.
            cacheTask = new CacheSyncTask();
            cacheTask.owner = Audioplayer_1615300500_b6b94f0855.this;
            cacheTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // On disconnect the flag is cleared and the helper reference is dropped. cacheService
            // itself is cleared only in onStop.
            cacheBound = false;
            trackInfoAdapter = null;
        }
    };

    private boolean cacheBound;
    private AudioCacheService cacheService;
    private CacheSyncTask cacheTask;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * This is the track whose info the progress dialog is fetching. It is saved with the bundle,
     * and a non-null value after a restore means a fetch was interrupted, which makes onCreate
     * skip the one-day playlist age.
     */
    AudioItem gettingTrackItem;
    /**
     * This holds the running metadata or tag lookup, so that cancelling the progress dialog or
     * destroying the activity can cancel it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * This holds the stream URI whose metadata lookup last failed with code -3 or -1. isNewHtml is
     * false for that URI, so asking for its info again skips the network and shows empty metadata.
     */
    volatile String lastHtml;
    /**
     * This is the last text put in the title view, kept even when the view is missing. Comparisons
     * with the no_track string read it, and it is saved with the bundle and restored in onCreate.
     */
    private String statusText;
    /**
     * The theme id comes from AppColors in onCreate. It is passed to AppColors.getAppName when
     * share text falls back to the app name.
     */
    int defaultIndex = -1;

    /**
     * This is the request code (PERMISSION_REQUEST_RINGTONE, _NOTIFICATION or _ALARM) carried
     * across the settings screen and the permission dialog. It is -1 when nothing is pending.
     */
    private int pendingPermissionRequest = -1;
    /**
     * Despite its name, this holds the list position of the track to set as a sound. It is paired
     * with pendingPermissionRequest and reset to -1 with it.
     */
    private int pendingPermissionType = -1;

    /**
     * The player type is read from PodcastPreferences on every onStart.
     */
    private PlayerType streamType = PlayerType.STREAM;

    private CacheHelper trackInfoAdapter;
    /**
     * The track info layout is inflated by onCreateDialog. onPrepareDialog fills it, and
     * onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * This is true while the track info dialog is open. Its OK and cancel handlers clear it, and
     * it is saved so that the dialog's scroll and the playlist age survive a rotation.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    /**
     * These strings are what the track info dialog shows. showTrackInfo or the tag callback fills
     * them, and they are saved and restored with the bundle so a recreated dialog shows the same
     * text.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * The display rotation is recorded in onCreate.
     */
    private int lastRotation = -1;

    /**
     * A single Toast is reused by showToast, so a new message replaces the one on screen instead
     * of queueing behind it.
     */
    private Toast toast = null;

    /**
     * This is true only for a non-null string that differs from lastHtml. For example, with
     * lastHtml "u", "u" gives false, "v" gives true, and null gives false.
     */
    private boolean isNewHtml(String html) {
        return html != null && !html.equals(lastHtml);
    }

    /**
     * These are starting tints until applyColors runs at the end of onCreate. playingColor marks
     * active controls, and accentColor marks the shuffle and repeat indicators when they are off.
     */
    private int playingColor = -536870913;
    private int accentColor = -536870913;
    /**
     * This is the toolbar swatch from onToolbarSwatchReady, also painted behind the music
     * controls.
     */
    private int swatchColor;

    /**
     * Derives the two control colours and tints every control. A candidate of -1 means none was
     * given, so playingColor becomes the contrast colour of the toolbar theme. accentColor is then
     * a dimmer variant of playingColor against that same theme, or equals playingColor when the
     * theme attribute resolves to 0.
     */
    private void applyColors(int accentCandidate) {
        if (accentCandidate == -1) {
            int toolbarStyle = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (toolbarStyle != 0) {
                playingColor = ThemeUtils.getContrastColor(ThemeUtils.getThemeColor(this, toolbarStyle));
            }
        } else {
            playingColor = accentCandidate;
        }

        // accentColor starts equal to playingColor, so it still has a value when the toolbar theme
        // attribute does not resolve.
        accentColor = playingColor;

        int toolbarStyle = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (toolbarStyle != 0) {
            accentColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemeColor(this, toolbarStyle), playingColor);
        }

        // Transport buttons, the title and both times get playingColor. Shuffle and repeat start
        // with accentColor, their off colour, and the indicator updaters switch them to
        // playingColor when a mode is on.
        ImageView playView = findViewById(R.id.play);
        if (playView != null) {
            playView.setColorFilter(playingColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseView = findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(playingColor, PorterDuff.Mode.SRC_IN);
        }
        TextView titleView = findViewById(R.id.track_title);
        if (titleView != null) {
            titleView.setTextColor(playingColor);
        }
        TextView timeCurrentView = findViewById(R.id.time_current);
        if (timeCurrentView != null) {
            timeCurrentView.setTextColor(playingColor);
        }
        ImageView prevView = findViewById(R.id.prev);
        if (prevView != null) {
            prevView.setColorFilter(playingColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextView = findViewById(R.id.next);
        if (nextView != null) {
            nextView.setColorFilter(playingColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffleView = findViewById(R.id.indicator_shuffle);
        if (shuffleView != null) {
            shuffleView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatView = findViewById(R.id.indicator_repeat);
        if (repeatView != null) {
            repeatView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView timeTotalView = findViewById(R.id.time_total);
        if (timeTotalView != null) {
            timeTotalView.setTextColor(playingColor);
        }
    }

    /**
     * This polls the service once a second while it plays. It reposts itself only while isPlaying
     * is true, so the polling stops on its own at pause or stop. refreshPlaybackUi starts it.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getCurrentPosition();
                    // A position of -1 from the service shows "0:00" instead of a formatted time.
                    if (position != -1) {
                        seekBar.setProgress(position);

                        String posText = TimeFormatter.format(position);
                        setCurrentTime(posText);
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTime("0:00");
                    }

                    // The next tick is scheduled only while playing. A paused service leaves the
                    // bar at its last position, and the blinker takes over the time label.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                }
            }
        }
    };

    // Blinks the elapsed time while playback is paused
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            // Each tick shows or hides the elapsed time and flips the flag, so the label
            // alternates between visible and invisible. showCurrentTime stops the timer and makes
            // the label visible again.
            if (currentTimeView != null) {
                currentTimeView.setVisibility(timeLabelVisible ? View.VISIBLE : View.INVISIBLE);
                timeLabelVisible = !timeLabelVisible;
            }
        }
    });

    /**
     * This is the visibility the next blink tick applies. It starts false, so the first tick hides
     * the label.
     */
    private boolean timeLabelVisible = false;

    /**
     * The view is looked up lazily and cached. Calls made before the layout has the view, or when
     * it has none, are ignored.
     */
    private void setCurrentTime(String currentTime) {
        if (currentTimeView == null) {
            currentTimeView = findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(currentTime);
        }
    }

    /**
     * The same lazy lookup is used for the total-duration label.
     */
    private void setTotalTime(String totalTime) {
        if (totalTimeView == null) {
            totalTimeView = findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(totalTime);
        }
    }

    /**
     * statusText is updated even when there is no title view yet, so checks against no_track and
     * the saved bundle still see the latest text.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        // onStop and playTrackAt clear trackTitleView. The next call finds the view again, and
        // refreshPlaybackUi uses the null to decide whether to rewrite the title.
        if (trackTitleView == null) {
            trackTitleView = findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Hands one track to SetRingtoneService after checks that run in a fixed order. External
     * storage must be mounted, the position must hold an item, the item must not be a live stream,
     * and a ringtone needs a telephony device. Each failure shows a long toast and returns. The
     * service is started with the item, the playlist folder and the RingtoneManager type.
     */
    private void setAsSound(int position, int type) {
        if (!isExternalStorageMounted()) {
            // soundTypeName throws for anything other than the three RingtoneManager types.
            // Callers pass only TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM.
            String stringName = soundTypeName(type);
            String stringText = getString(R.string.unable_to_set_no_external_storage, stringName);

            Toast.makeText(this, stringText, Toast.LENGTH_LONG).show();
            return;
        }

        // The field is read once, and all later checks and extras use this local copy.
        Playlist playlist = this.playlist;

        if (playlist != null) {
            AudioItem item = null;

            // An out-of-range position leaves item null, which leads to the "could not get
            // selected item" toast rather than an exception.
            if (playlist.isValidIndex(position)) {
                item = playlist.getItem(position);
            }

            if (item != null) {
                if (item.type.isLiveStream()) {
                    String stringName = soundTypeName(type);
                    String stringText = getString(R.string.unable_to_set_live_stream, stringName);

                    Toast.makeText(this, stringText, Toast.LENGTH_LONG).show();
                    return;
                }
                // hasTelephony treats a missing TelephonyManager as a phone. Only devices that
                // report PHONE_TYPE_NONE are refused a ringtone.
                if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    return;
                }

                Intent intent = new Intent(this, SetRingtoneService.class);
                intent.putExtra("com.ixlerel.dev1070938.app1175764.SetRingtoneService.AUDIO_ITEM", item);
                intent.putExtra("com.ixlerel.dev1070938.app1175764.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                intent.putExtra("com.ixlerel.dev1070938.app1175764.SetRingtoneService.RINGTONE_TYPE", type);
                startService(intent);
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A tap on a row plays that row through the service and logs a play event. Negative positions,
     * such as RecyclerView.NO_POSITION (-1), are ignored.
     */
    @Override
    public final void onItemClick(int position) {
        if (position < 0) {
            return;
        }

        playTrackAt(position);

        eventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1615300500_b6b94f0855");
    }

    /**
     * Each entry's item id is the row position and its group id is the action.
     * onContextItemSelected decodes both. The info entry is added only when the row has an item,
     * and the ringtone entry only on telephony devices. The sound and share entries are added for
     * any valid position.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, int position) {
        Playlist playlist;
        // With no playlist, or an invalid position, the menu is left empty.
        if ((playlist = this.playlist) != null) {
            if (playlist.isValidIndex(position)) {
                AudioItem item = playlist.getItem(position);
                if (item != null) {
                    menu.setHeaderTitle(item.title);
                    menu.add(CONTEXT_MENU_GROUP_ITEM_INFO, position, Menu.NONE, getString(R.string.audio_context_menu_track_info));
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                if (showRingtoneMenu && hasTelephony()) {
                    menu.add(CONTEXT_MENU_GROUP_SET_RINGTONE, position, Menu.NONE, getString(R.string.audio_context_menu_ringtone));
                }
                if (showNotificationMenu) {
                    menu.add(CONTEXT_MENU_GROUP_SET_NOTIFICATION_SOUND, position, Menu.NONE, getString(R.string.audio_context_menu_notification_sound));
                }
                if (showAlarmMenu) {
                    menu.add(CONTEXT_MENU_GROUP_SET_ALARM_SOUND, position, Menu.NONE, getString(R.string.audio_context_menu_alarm_sound));
                }
                if (showShareMenu) {
                    menu.add(CONTEXT_MENU_GROUP_GENERAL_SHARE, position, Menu.NONE, getString(R.string.audio_context_menu_share));
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the track position set in onCreateContextMenu.
        int position = item.getItemId();

        // An id of -1 was not produced by onCreateContextMenu, which uses only valid positions, so
        // it is passed to the superclass.
        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        Intent intent = null;

        // The group id picks the action. Sound groups 1 to 3 deliberately share their numbers with
        // the PERMISSION_REQUEST codes only within their own branches; the request code passed on
        // is the named constant.
        switch (item.getGroupId()) {
            case CONTEXT_MENU_GROUP_ITEM_INFO:
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(position);

                    if (trackItem != null) {
                        gettingTrackItem = trackItem;
                        // showDialog leads to onPrepareDialog, which reads gettingTrackItem and
                        // starts the stream metadata or tag lookup. That is why the field is set
                        // first.
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;

            case CONTEXT_MENU_GROUP_SET_RINGTONE:
                if (showRingtoneMenu) {
                    // Setting a system sound takes two grants. The write-settings grant comes
                    // first: it is checked directly, or requested through the system screen, whose
                    // answer arrives in onActivityResult. saveWithPermission then handles the
                    // storage permission.
                    if (canWriteSettings()) {
                        saveWithPermission(PERMISSION_REQUEST_RINGTONE, position);
                    } else {
                        requestWriteSettingsPermission(PERMISSION_REQUEST_RINGTONE, position);
                    }
                }
                break;

            case CONTEXT_MENU_GROUP_SET_NOTIFICATION_SOUND:
                if (showNotificationMenu) {
                    if (canWriteSettings()) {
                        saveWithPermission(PERMISSION_REQUEST_NOTIFICATION, position);
                    } else {
                        requestWriteSettingsPermission(PERMISSION_REQUEST_NOTIFICATION, position);
                    }
                }
                break;

            case CONTEXT_MENU_GROUP_SET_ALARM_SOUND:
                if (showAlarmMenu) {
                    if (canWriteSettings()) {
                        saveWithPermission(PERMISSION_REQUEST_ALARM, position);
                    } else {
                        requestWriteSettingsPermission(PERMISSION_REQUEST_ALARM, position);
                    }
                }
                break;

            case CONTEXT_MENU_GROUP_GENERAL_SHARE:
                if (showShareMenu) {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);

                        if (audioItem != null) {
                            // describeItem returns an empty string when the item has neither title
                            // nor URI. The share text then falls back to "listening to" followed
                            // by the app name.
                            String enjoyThisText = describeItem(audioItem);

                            if (enjoyThisText.length() == 0) {
                                enjoyThisText = getString(R.string.listening_to, AppColors.getAppName(this, defaultIndex));
                            }

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, enjoyThisText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;

            // Downloads the track and plays it when the download ends. A PendingIntent for the
            // service's PLAY action, carrying the row, this playlist's id, the manager prefix, the
            // title and a PendingIntent that reloads the saved playlist JSON, is given to the
            // cache service to fire afterwards. Each PendingIntent gets its own request code from
            // RequestCodes.next().
            case CONTEXT_MENU_GROUP_CACHE_AND_PLAY:
                if (playlist != null) {
                    AudioItem cacheItem = playlist.getItem(position);

                    // Only downloadable, non-live items can be cached. Other rows do nothing.
                    if (cacheItem != null && cacheItem.isDownloadable() && !cacheItem.type.isLiveStream()) {
                        int requestCode = RequestCodes.next();
                        Playlist currentPlaylist = this.playlist;
                        String title = cacheItem.title;

                        Intent playIntent = new Intent("com.ixlerel.dev1070938.app1175764.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.TRACK_INDEX", position);
                        playIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null) {
                            playIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        playIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1615300500_b6b94f0855_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.TITLE", title);
                        }
                        Intent loadIntent = Audioplayer_1615300500_b6b94f0855_PlaylistManager.createLoadIntent(this,
                                "Audioplayer_1615300500_b6b94f0855_playlist.json");
                        playIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

                        PendingIntent pendingPlayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);

                        if (pendingPlayIntent != null) {
                            // A bound cache service is called directly. Otherwise the same request
                            // goes to AudioCacheService as a DOWNLOAD intent with autoplay on and
                            // the PendingIntent attached.
                            if (cacheService != null) {
                                cacheService.enqueueDownload(cacheItem.uri, false, true, pendingPlayIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.ixlerel.dev1070938.app1175764.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.FROM_URI", cacheItem.uri);
                                downloadIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.AUTOPLAY_INTENT", pendingPlayIntent);

                                startService(downloadIntent);
                            }
                            eventName();
                            getActivityTitleForAnalytics();
                            Analytics.logEvent("Audio", "Play", "Audioplayer_1615300500_b6b94f0855");
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            // Download without playing, either through the bound service or a DOWNLOAD intent with
            // AUTOPLAY false.
            case CONTEXT_MENU_GROUP_CACHE:
                if (playlist != null) {
                    AudioItem cacheItem = playlist.getItem(position);

                    if (cacheItem != null && cacheItem.isDownloadable() && !cacheItem.type.isLiveStream()) {
                        if (cacheService == null) {
                            Intent downloadIntent = new Intent("com.ixlerel.dev1070938.app1175764.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.FROM_URI", cacheItem.uri);
                            downloadIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.AUTOPLAY", false);

                            startService(downloadIntent);
                        } else {
                            cacheService.download(cacheItem.uri);
                        }
                    }
                }
                break;

            // Cancelling needs the bound service, because no intent fallback exists for it.
            case CONTEXT_MENU_GROUP_PAUSE_DOWNLOAD:
                if (playlist != null && cacheService != null) {
                    AudioItem cacheItem = playlist.getItem(position);

                    if (cacheItem != null) {
                        cacheService.cancelDownload(cacheItem.uri);
                    }
                }
                break;

            case CONTEXT_MENU_GROUP_PLAY:
            case CONTEXT_MENU_GROUP_PLAY_TRACK:
                playTrackAt(position);
                eventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1615300500_b6b94f0855");
                break;

            case CONTEXT_MENU_GROUP_PAUSE:
                // Pause is sent only when the service holds this playlist and the chosen row is
                // its current track. A menu opened on another row does nothing.
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.retryCount = 0;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;

            case CONTEXT_MENU_GROUP_STOP:
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.retryCount = 0;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;

            // Rewinds a track's stored progress. For the current track of the service's list, the
            // service seeks to 0, and the cache size is zeroed if cache is bound. For any other
            // row, only the cache size is zeroed, which needs the bound cache service. The list is
            // redrawn only when one of these happened.
            case CONTEXT_MENU_GROUP_RESET_POSITION:
                if (audioService != null && playlist != null) {
                    boolean stateChanged = false;

                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.retryCount = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setItemSize(playlist.getUri(position), 0);
                        }
                        stateChanged = true;
                    } else if (cacheService != null) {
                        cacheService.setItemSize(playlist.getUri(position), 0);
                        stateChanged = true;
                    }
                    if (stateChanged) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            // The cached copy of a track is deleted through the bound service, or through a DELETE
            // intent when unbound.
            case CONTEXT_MENU_GROUP_REMOVE:
                if (playlist != null) {
                    AudioItem cacheItem = playlist.getItem(position);

                    if (cacheItem != null) {
                        if (cacheService == null) {
                            Intent deleteIntent = new Intent("com.ixlerel.dev1070938.app1175764.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.FROM_URI", cacheItem.uri);

                            startService(deleteIntent);
                        } else {
                            cacheService.deleteCachedFile(cacheItem.uri);
                        }
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }
        // Every handled group, including ones whose checks did nothing, reports the item as
        // consumed.
        return true;
    }

    /**
     * Picks the repeat icon and tint. OFF uses the plain repeat icon in accentColor. ONE_TRACK
     * uses the repeat-one icon in playingColor, and ALL_TRACKS the plain icon in playingColor. The
     * second colour filter in the ALL_TRACKS branch replaces the first.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView view = findViewById(R.id.indicator_repeat);
        if (view != null) {
            switch (mode) {
                case OFF:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    view.setColorFilter(playingColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    view.setColorFilter(playingColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Applies a repeat mode everywhere it is read: the service, this playlist, the indicator and
     * the "REPEAT_MODE" preference. getRepeatMode reads that preference first, so the stored value
     * is what later reads see. The toast appears only for non-empty text, which the options menu
     * avoids by passing null.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastText) {
        AudioService audioService = this.audioService;
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        updateRepeatIndicator(mode);

        SharedPreferences prefs = getPrefs();

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                // commit writes synchronously, so an immediately following getRepeatMode already
                // sees the new value.
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * SEQUENTIAL and unknown modes reset the shuffle icon in accentColor. SHUFFLE only changes the
     * tint to playingColor and keeps the current drawable.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton view = findViewById(R.id.indicator_shuffle);
        if (view != null) {
            switch (mode) {
                case SEQUENTIAL:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    view.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    view.setColorFilter(playingColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    view.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Applies a shuffle mode to this playlist and the service's, then updates the indicator and
     * the "PLAYLIST_MODE" preference. Turning shuffle on reorders this list and redraws it. The
     * service's list is reshuffled only when there is no activity list or hasSameOrder reports a
     * different order. Turning it off sets the mode without reordering either list here.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toastText) {
        // update current playlist, if present
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
        // make sure audio service is using the same mode and list
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                if (playlist == null || !servicePlaylist.hasSameOrder(playlist)) {
                    servicePlaylist.shuffle();
                }
            }
        }

        // The indicator and the preference change even when there is no playlist and no service,
        // so the mode is in place for the next list.
        updateShuffleIndicator(mode);

        SharedPreferences prefs = getPrefs();

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Both buttons go to the same listener, which switches on the button constant. The cancel
     * listener covers the back key and outside taps, which the button listener never sees.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * These are the request codes for requestPermissions and the values held in
     * pendingPermissionRequest. saveWithPermission and onRequestPermissionsResult map them to
     * RingtoneManager types.
     */
    private static final int PERMISSION_REQUEST_RINGTONE = 1;
    private static final int PERMISSION_REQUEST_NOTIFICATION = 2;
    private static final int PERMISSION_REQUEST_ALARM = 3;

    /**
     * Stores the pending request and track position, then asks before opening the system
     * write-settings screen. The stored pair must survive that screen, because onActivityResult
     * resumes from it. Negative, other buttons and cancel clear both fields.
     */
    private void requestWriteSettingsPermission(final int request, final int index) {
        this.pendingPermissionRequest = request;
        this.pendingPermissionType = index;

        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The data URI names this app's package, so the settings screen opens on
                        // this app's own toggle.
                        intent.setData(Uri.parse("package:com.ixlerel.dev1070938.app1175764"));
                        startActivityForResult(intent, REQUEST_CODE_SETTINGS_ACTION);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingPermissionRequest = -1;
                        pendingPermissionType = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                pendingPermissionRequest = -1;
                pendingPermissionType = -1;
            }
        });
    }

    /**
     * Before Android M, writing system settings needed no runtime grant, so the result stays true.
     * From M on it is whatever Settings.System.canWrite reports.
     */
    private boolean canWriteSettings() {
        boolean result = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = Settings.System.canWrite(this);
        }
        return result;
    }

    private static String eventName() {
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1615300500_b6b94f0855_activity_title);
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
    protected boolean isParentReachable() {
        // Whether the up navigation target exists is decided by the shared static helper for the
        // "material" parent type.
        return navigationHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The candidate parent activity class names come from a string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * This request code marks the return from the write-settings screen in onActivityResult.
     */
    private static final int REQUEST_CODE_SETTINGS_ACTION = 50;

    /**
     * The result code is not used. The grant is read again with canWriteSettings. If it is granted
     * and both pending fields are set, the flow continues into the storage-permission step.
     * Otherwise both fields are cleared. All results also reach the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_SETTINGS_ACTION:
                boolean granted = canWriteSettings();

                if (granted) {
                    if (pendingPermissionRequest != -1 && pendingPermissionType != -1) {
                        saveWithPermission(pendingPermissionRequest, pendingPermissionType);
                    }
                } else {
                    pendingPermissionRequest = -1;
                    pendingPermissionType = -1;
                }
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Finishes the storage-permission step. A grant for one of the three codes sets the stored row
     * as that sound type. Any other code goes to the superclass. The pending fields are cleared in
     * every case, including denials and codes that belong to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int request, String[] permissions, int[] grantResults) {
        switch (request) {
            case PERMISSION_REQUEST_RINGTONE:
                // An empty grantResults array, which is possible when the request is interrupted,
                // counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionType, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case PERMISSION_REQUEST_NOTIFICATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionType, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case PERMISSION_REQUEST_ALARM:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingPermissionType, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(request, permissions, grantResults);
                break;
        }
        pendingPermissionRequest = -1;
        pendingPermissionType = -1;
    }

    /**
     * Second step of setting a sound, needing WRITE_EXTERNAL_STORAGE. Without it, a rationale
     * dialog or a direct request follows, and onRequestPermissionsResult finishes the job. With
     * it, the code becomes a type and setAsSound runs now. For example, ringtone on row 5 stores
     * (1, 5) and then calls setAsSound(5, TYPE_RINGTONE).
     */
    private void saveWithPermission(int requestCode, int type) {
        // The pair is stored before any prompt, because the rationale dialog and
        // onRequestPermissionsResult both read it back from the fields.
        pendingPermissionRequest = requestCode;
        pendingPermissionType = type;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The request code is read from the field set at the top of
                                // saveWithPermission, which still holds it while the dialog is
                                // open.
                                ActivityCompat.requestPermissions(Audioplayer_1615300500_b6b94f0855.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionRequest);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingPermissionRequest = -1;
                                pendingPermissionType = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        pendingPermissionRequest = -1;
                        pendingPermissionType = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        } else {
            int soundType = -1;

            switch (requestCode) {
                case PERMISSION_REQUEST_RINGTONE:
                    soundType = RingtoneManager.TYPE_RINGTONE;
                    break;
                case PERMISSION_REQUEST_NOTIFICATION:
                    soundType = RingtoneManager.TYPE_NOTIFICATION;
                    break;
                case PERMISSION_REQUEST_ALARM:
                    soundType = RingtoneManager.TYPE_ALARM;
                    break;
                default:
                    break;
            }
            // An unknown request code leaves soundType at -1 and skips setAsSound, but the pending
            // fields are still cleared.
            if (soundType != -1) {
                setAsSound(pendingPermissionType, soundType);
            }

            pendingPermissionRequest = -1;
            pendingPermissionType = -1;
        }
    }

    /**
     * Only MEDIA_MOUNTED counts. A read-only mount, or a state such as removed or shared, returns
     * false.
     */
    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * This is true when no TelephonyManager is available or the phone type is anything but
     * PHONE_TYPE_NONE.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Maps a RingtoneManager type to its display name for toasts. Any other value throws
     * IllegalArgumentException.
     */
    private String soundTypeName(int type) {
        int stringId = -1;

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                stringId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                stringId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                stringId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(stringId);
    }

    @Override
    protected void setContentView() {
        // The superclass calls this hook to install the audio_main layout.
        setContentView(R.layout.audio_main);
    }

    /**
     * Brings the seek bar, times, title and buttons in line with the service. The bar is looked up
     * on every call because onStop clears it. When the service plays this playlist, the bar is
     * enabled and filled from the service. Otherwise every control is reset to "0:00" and
     * no_track, and the list is redrawn.
     */
    private void refreshPlaybackUi() {
        if ((seekBar = findViewById(R.id.seekbar)) != null) {
            if (audioService != null && isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(true);
                boolean isPrepared = audioService.isPrepared();
                if (isPrepared) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is taken from the service only when no view is cached, nothing has
                    // been shown yet, or no_track is showing. A title already delivered by a
                    // broadcast is then left alone.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getCurrentPosition();
                    // A position of -1 puts the bar at 0 and the label at "0:00". A duration of -1
                    // likewise shows "0:00".
                    if (position != -1) {
                        seekBar.setProgress(position);
                        String posText = TimeFormatter.format(position);
                        setCurrentTime(posText);
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int duration = audioService.getDuration();
                    String totalText = duration != -1 ? TimeFormatter.format(duration) : "0:00";
                    setTotalTime(totalText);
                    // Position polling resumes only while the service is actually playing, one
                    // second from now.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                } else {
                    // Before the service is prepared, only the progress is reset. Max, title and
                    // times keep their previous values.
                    seekBar.setProgress(0);
                }

                // The listener is attached again on every refresh. A user drag seeks only while
                // the service still holds this playlist, but the time label follows the thumb
                // either way.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser) {
                            if (audioService != null) {
                                if (isPlayingCurrentPlaylist()) {
                                    audioService.seekTo(progress);
                                }
                                String posText = TimeFormatter.format(progress);
                                setCurrentTime(posText);
                            }
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

                // audioService is non-null here, because this branch requires it.
                boolean isPlaying = audioService.isPlaying();
                updatePlayPauseButtons(isPlaying);
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                showCurrentTime();

                // Redrawn so that rows re-read the service state now that it no longer plays this
                // playlist.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only when the caller says it is
     * playing and the service holds this playlist. Otherwise play shows. For example,
     * updatePlayPauseButtons(true) while the service plays another list still shows play.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean isPlayingCurrentPlaylist = isPlaying && isPlayingCurrentPlaylist();

        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlayingCurrentPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlayingCurrentPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds the playlist to the list, restores the saved scroll row, then handles a pending
     * autoplay. Autoplay starts when the service is stopped, or is paused on a different playlist,
     * because && binds tighter than ||. A service playing anything, or paused on this list, is not
     * interrupted. The autoplay flags are cleared even when nothing starts.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }

        RecyclerView.Adapter adapter = recyclerView.getAdapter();

        if (adapter == null) {
            // The adapter is created once, with this activity as its item-click, context-menu and
            // owner listeners, and this screen's row layout.
            recyclerView.setAdapter(new TrackListAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1615300500_b6b94f0855));
        } else {
            ((TrackListAdapter) adapter).setPlaylist(playlist);
        }
        restoreListPosition();

        if (playlist != null && audioService != null) {
            // Autoplay waits for both a playlist and a service. If either is missing, the flags
            // stay set for onServiceConnected.
            if (autoPlayTrack >= 0) {
                boolean playlistChanged = !playlist.isSamePlaylist(audioService.getPlaylist());

                if (audioService.isStopped() || audioService.isPaused() && playlistChanged) {
                    playTrackAt(autoPlayTrack);
                }
                autoPlayTrack = -1;
                autoPlayPending = false;
            } else if (autoPlayPending) {
                boolean playlistChanged = !playlist.isSamePlaylist(audioService.getPlaylist());

                if (audioService.isStopped() || audioService.isPaused() && playlistChanged) {
                    playTrackAt(0);
                }
                autoPlayPending = false;
            }
        }
    }

    /**
     * Empty or null text is ignored. Otherwise the shared Toast is created on first use and shows
     * the new text.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Repeat and shuffle modes live in this named preferences file. The list position uses the
     * activity's own getPreferences file instead.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev1070938.app1175764.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Resolves the repeat mode, with the stored preference winning. getStoredRepeatMode returns
     * OFF as its default whenever preferences exist, so the playlist and service fallbacks apply
     * only when getSharedPreferences gives null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = getStoredRepeatMode();

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else {
                AudioService audioService = this.audioService;
                if (audioService != null) {
                    mode = audioService.getRepeatMode();
                } else {
                    mode = Playlist.RepeatMode.OFF;
                }
            }
        }
        return mode;
    }

    /**
     * Resolves the shuffle mode the same way, with SEQUENTIAL as the stored default and the final
     * fallback.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = getStoredShuffleMode();

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else {
                AudioService audioService = this.audioService;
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
     * valueOf throws IllegalArgumentException for a string that is not a RepeatMode name.
     * setRepeatMode stores mode.name(), which always parses.
     */
    private Playlist.RepeatMode getStoredRepeatMode() {
        Playlist.RepeatMode mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            mode = Playlist.RepeatMode.valueOf(
                    prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        return mode;
    }

    /**
     * The same applies to "PLAYLIST_MODE", which setShuffleMode writes with ShuffleMode.name().
     */
    private Playlist.ShuffleMode getStoredShuffleMode() {
        Playlist.ShuffleMode mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            mode = Playlist.ShuffleMode.valueOf(
                    prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return mode;
    }

    /**
     * Scrolls to the row saved by saveListPosition, or row 0 when none was saved.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Saves the first fully visible row, using 0 when none is fully visible, together with the
     * playlist's player state and current index. The commit is synchronous, so an immediate
     * restore reads the new row.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();

            if (listIndex == RecyclerView.NO_POSITION) {
                listIndex = 0;
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();

                if (editor != null) {
                    editor.putInt("listIndex", listIndex);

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
     * The list position is saved on every pause, so a later refreshList scrolls back to it.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();

        retainedForConfig = false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    /**
     * Reads the player type, binds AudioService with a START intent and AudioCacheService together
     * once per start, registers the three local receivers if they are not registered yet, then
     * refreshes the playback UI. localBroadcastManager must already be set by onCreate.
     */
    @Override
    public void onStart() {
        super.onStart();

        streamType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !serviceBinding) {
            // The flag is raised before bindService, so a second onStart before the connection
            // arrives does not bind again.
            serviceBinding = true;
            Intent intent = new Intent("com.ixlerel.dev1070938.app1175764.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
            // The cache service is bound with it, so the cache branches have a service to call.
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev1070938.app1175764.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev1070938.app1175764.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev1070938.app1175764.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev1070938.app1175764.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev1070938.app1175764.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev1070938.app1175764.SetRingtoneService.RINGTONE_SET");

            intentFilter.addAction("com.ixlerel.dev1070938.app1175764.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev1070938.app1175764.Audioplayer_1615300500_b6b94f0855.PlaylistManager.broadcast.PLAYLIST_LOADED");

            intentFilter.addAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615300500_b6b94f0855.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615300500_b6b94f0855.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615300500_b6b94f0855.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615300500_b6b94f0855.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, intentFilter);
            }
        }

        // Runs before the connection arrives, so it usually shows the reset no_track state, which
        // onServiceConnected then replaces.
        refreshPlaybackUi();
    }

    /**
     * Undoes onStart. An expandable list is saved unless the manager is already saving or
     * expanding. The cache sync task is cancelled, both connections are unbound, the receivers are
     * unregistered, the cached title view and seek bar are dropped, and the refresh spinner stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Audioplayer_1615300500_b6b94f0855_PlaylistManager.isSavingOrExpanding(this)) {
            // store the new list
            savePlaylist();
        }
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        // The pending flag is captured before the bound flags are reset. A connection requested by
        // bindService but not yet delivered still has to be unbound, and both services were bound
        // in the same onStart.
        final boolean bindPending = serviceBinding;
        if (serviceBound || bindPending) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (cacheBound || bindPending) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
            cacheService = null;
        }
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        stopRefreshSpinner();
    }

    /**
     * Asks the manager service to load the saved playlist JSON, passing the age limit in
     * milliseconds. onCreate passes 86,400,000 (one day), or 0 while track info is shown or being
     * restored. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void startPlaylistLoad(long expiry) {
        Intent intent = new Intent(PLAYLIST_MANAGER_ACTION_LOAD, null, this, Audioplayer_1615300500_b6b94f0855_PlaylistManager.class);

        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME", "Audioplayer_1615300500_b6b94f0855_playlist.json");
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.MAX_AGE_MILLISECS", expiry);
        startService(intent);
    }

    // Moves the freshly loaded playlist to the track the service is on and hands it to the service
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Does nothing without a service or a new list. If the service has no list, the new one is
        // simply handed over.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepareComparison();
                // When the service's list does not match the current one, it is left untouched
                // unless it is the same playlist as the new list. In that case the new list's
                // index is moved to the service's track. When it does match, the index step is
                // skipped.
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's own index is trusted only when the new list's item there is the
                    // one the service reports as current. Otherwise the track is looked up in the new
                    // list, first by item and then by URI.
                    int index = servicePlaylist.getCurrentIndex();
                    // For example, if the service is on index 4, the new list holds the same item
                    // at 4, and the service reports it as current, index stays 4. If the item has
                    // moved to 6, indexOf finds 6, with indexOfUri as the fallback.
                    if (index == -1 || !AudioItem.areSame(newPlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1, or one outside the new list, leaves the new list's own
                    // current index unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new list records whether the service is playing, paused or stopped, so rows
                // can show it.
                newPlaylist.playerState = audioService.getPlaybackState();
            }
            // The service is switched to the new list with a fresh retry count, even when the
            // index could not be matched.
            audioService.setPlaylist(newPlaylist);
            audioService.retryCount = 0;
        }
    }

    /**
     * Handles the manager's local broadcasts. LOADED and EXPANDED install a new list, NOT_LOADED
     * starts an expansion, SAVED is ignored, and ERROR stops the spinner for a failed expansion.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean autoPlay;
            String action = intent.getAction();

            if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615300500_b6b94f0855.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                AudioService audioService = Audioplayer_1615300500_b6b94f0855.this.audioService;
                // hand the list to the service only if it has none or is playing this one
                autoPlay = audioService != null
                        && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSamePlaylist(Audioplayer_1615300500_b6b94f0855.this.playlist));
                // The modes are read before the field is replaced, so the stored choices are
                // applied to the incoming list.
                Playlist.RepeatMode mode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // The manager publishes the loaded list through a static accessor rather than in
                // the intent.
                Playlist playlist = Audioplayer_1615300500_b6b94f0855_PlaylistManager.getCurrentPlaylist();

                if (playlist != null) {
                    Audioplayer_1615300500_b6b94f0855.this.playlist = playlist;
                    Audioplayer_1615300500_b6b94f0855.this.playlist.repeatMode = mode;
                    Audioplayer_1615300500_b6b94f0855.this.playlist.shuffleMode = shuffleMode;
                    // The sync runs before refreshList, so the adapter already sees the index of
                    // the track the service is on.
                    syncServicePlaylist(Audioplayer_1615300500_b6b94f0855.this.playlist);

                    refreshList();

                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    // The list is written back, keeping the modes and index just applied.
                    savePlaylist();

                    // autoPlay was computed against the list shown before this broadcast.
                    // audioService is non-null whenever it is true.
                    if (autoPlay) {
                        Audioplayer_1615300500_b6b94f0855.this.audioService.setPlaylist(Audioplayer_1615300500_b6b94f0855.this.playlist);
                        Audioplayer_1615300500_b6b94f0855.this.audioService.retryCount = 0;
                    }

                    refreshPlaybackUi();

                    AudioService s = Audioplayer_1615300500_b6b94f0855.this.audioService;

                    // The blink restarts if the service is paused on the new list, because
                    // refreshPlaybackUi does not start it.
                    if (s != null && isPlayingCurrentPlaylist() && s.getPlaybackState() == AudioService.PlaybackState.Paused) {
                        if (blinker != null) {
                            blinker.start();
                        }
                    }
                }

                return;
            }
            if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615300500_b6b94f0855.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // With no saved list, or one too old, the playlist is rebuilt from the resource
                // arrays.
                expandPlaylist();
                return;
            }
            // Same install steps as LOADED, except that the list is not saved here, because
            // expandPlaylist asks the manager to save after expanding. The spinner stops even when
            // no list arrived.
            if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615300500_b6b94f0855.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                AudioService audioService = Audioplayer_1615300500_b6b94f0855.this.audioService;
                autoPlay = audioService != null
                        && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSamePlaylist(Audioplayer_1615300500_b6b94f0855.this.playlist));
                Playlist.RepeatMode mode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist playlist = Audioplayer_1615300500_b6b94f0855_PlaylistManager.getCurrentPlaylist();

                if (playlist != null) {
                    Audioplayer_1615300500_b6b94f0855.this.playlist = playlist;
                    Audioplayer_1615300500_b6b94f0855.this.playlist.repeatMode = mode;
                    Audioplayer_1615300500_b6b94f0855.this.playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(Audioplayer_1615300500_b6b94f0855.this.playlist);
                    refreshList();

                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    if (autoPlay) {
                        Audioplayer_1615300500_b6b94f0855.this.audioService.setPlaylist(Audioplayer_1615300500_b6b94f0855.this.playlist);
                        Audioplayer_1615300500_b6b94f0855.this.audioService.retryCount = 0;
                    }
                }
                stopRefreshSpinner();
                return;
            }
            if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615300500_b6b94f0855.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                return;
            }
            if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615300500_b6b94f0855.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status is a PlaylistStatus name. A null status is ignored, and only
                // ERROR_EXPANDING has an effect.
                String status = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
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

            if (!"com.ixlerel.dev1070938.app1175764.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev1070938.app1175764.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Plays the row at index through the service, after making this activity's playlist the
     * service's playlist. retryCount is reset and autoplay turned off first, as everywhere else a
     * track is handed over.
     */
    private void playTrackAt(int index) {
        if (playlist != null) {
            // The index is set on the activity's list before it is handed to the service, so the
            // service starts from this row.
            playlist.setCurrentIndex(index);
        }
        TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();
        AudioItem item = null;

        if (adapter != null) {
            // The item is read from the adapter. Without an adapter or a service, nothing plays
            // and the index change stays local.
            item = (AudioItem) adapter.getItem(index);
        }
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
            audioService.setAutoPlay(false);
            Intent playingIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

            playingIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.TRACK_INDEX", index);
            startService(playingIntent);
            // Clearing the cached view makes the next refreshPlaybackUi take the title from the
            // service.
            trackTitleView = null;
            if (!serviceBound) { // startService must happen first
                serviceBinding = true;
                // The play intent doubles as the bind intent. The UI refresh then happens in
                // onServiceConnected rather than here.
                bindService(playingIntent, audioServiceConnection, BIND_AUTO_CREATE);
                return;
            }
            refreshPlaybackUi();
        }
    }

    /**
     * Seeds the manager with a resource-less playlist carrying this screen's key, id and current
     * modes. It then sends EXPAND with the four track resource arrays and the JSON file name,
     * asking the manager to save after expanding. The reply is PLAYLIST_EXPANDED or ERROR. The
     * spinner runs until then.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev1070938.app1175764.Audioplayer_1615300500_b6b94f0855.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1615300500_b6b94f0855_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.key = "Audioplayer_1615300500_b6b94f0855/playlist_14";
        expander.expansionMode = Playlist.ExpansionMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.id = getClass().getName();

        Audioplayer_1615300500_b6b94f0855_PlaylistManager.setCurrentPlaylist(expander.build());

        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1615300500_b6b94f0855_track_files);
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1615300500_b6b94f0855_track_titles);
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1615300500_b6b94f0855_track_descriptions);
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1615300500_b6b94f0855_track_types);

        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME", "Audioplayer_1615300500_b6b94f0855_playlist.json");
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        // call expand on the playlist manager service and refresh ui
        startService(intent);
        startRefreshSpinner();
    }

    /**
     * With the menu item present, its action view is expanded. Before onCreateOptionsMenu has run,
     * only the request is recorded, and onCreateOptionsMenu replays it.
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
     * The request flag is cleared even when there is no menu item yet, so a later menu creation
     * does not start a spinner.
     */
    private void stopRefreshSpinner() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        refreshSpinning = false;
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Mirrors service broadcasts into the controls. Every action is ignored unless the service
     * holds this playlist, so another screen's playback never changes this screen.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isPlayingCurrentPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev1070938.app1175764.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYER_TYPE", 0);
                // The state extra must be a PlaybackState name. valueOf throws for null or unknown
                // text.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateString);

                switch (state) {
                    // While preparing, the title comes from the service and pause is shown ahead
                    // of playback. Blinking stops and the position resets to zero.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        showCurrentTime();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    case Stopped:
                        // The seek bar is looked up if no refresh has cached it yet.
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayPauseButtons(false);
                        showCurrentTime();
                        // The title is blanked after a stop unless it already shows no_track, so a
                        // stopped track's name does not linger.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // The full refresh restarts the one-second position polling that stopped
                        // at pause.
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        showCurrentTime();
                        break;
                    case Paused:
                        // Play is shown and the elapsed time blinks until showCurrentTime or
                        // onDestroy stops it.
                        updatePlayPauseButtons(false);
                        if (blinker != null) {
                            blinker.start();
                        }
                        break;
                    default:
                        break;
                }

                // Rows are redrawn after every state change so they can reflect it.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }

            if ("com.ixlerel.dev1070938.app1175764.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The position extra defaults to 0 when absent. The label and bar update only
                    // when the seek bar exists.
                    int position = intent.getIntExtra("com.ixlerel.dev1070938.app1175764.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    String posText = TimeFormatter.format(position);
                    setCurrentTime(posText);
                }
                return;
            }

            if ("com.ixlerel.dev1070938.app1175764.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String playingText = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.NOW_PLAYING_TEXT");
                // Empty text becomes no_track. While the service is stopped, any other text is
                // replaced with "" unless no_track is already showing. For example, a title
                // arriving after a stop leaves the title blank.
                if (playingText == null || playingText.length() == 0) {
                    playingText = getString(R.string.no_track);
                } else if (audioService != null && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped) {
                    // Ignore the song name while stopped
                    if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        playingText = "";
                    }
                }
                setTrackTitle(playingText);
                return;
            }

            if ("com.ixlerel.dev1070938.app1175764.broadcast.TRACK_CHANGED".equals(action)) {
                return;
            }
            if ("com.ixlerel.dev1070938.app1175764.broadcast.ERROR".equals(action)) {
                // An error message replaces the track title. A null message leaves the title
                // unchanged.
                String error = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.ERROR_MESSAGE");

                if (error != null) {
                    setTrackTitle(error);
                }
            }
        }
    }

    /**
     * This is true only with a service, a playlist, and isSamePlaylist confirming that the service
     * holds the same playlist. Most UI paths depend on this check.
     */
    private boolean isPlayingCurrentPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * The list is published through the manager's static setter before the SAVE intent starts,
     * because the intent carries only the file name.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev1070938.app1175764.Audioplayer_1615300500_b6b94f0855.PlaylistManager.action.SAVE", null, this, Audioplayer_1615300500_b6b94f0855_PlaylistManager.class);

        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME", "Audioplayer_1615300500_b6b94f0855_playlist.json");
        Audioplayer_1615300500_b6b94f0855_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Stops the pause blink and leaves the time visible. Nothing happens before the time view has
     * been looked up.
     */
    private void showCurrentTime() {
        if (blinker != null && currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns false without a cache service or for an empty url. The url is resolved through the
     * cache service before the file check.
     */
    private static boolean cachedFileExists(AudioCacheService cacheService, String url) {
        return cacheService != null && url != null && url.length() > 0
                && new File(cacheService.getFilePath(url)).exists();
    }

    /**
     * Reconciles the cache service's per-track records with the files on disk and with what the
     * service is playing. It returns true when it changed anything, so onPostExecute redraws the
     * list only then. The loop checks isCancelled, so onStop's cancel ends it between tracks.
     */
    final class CacheSyncTask extends AsyncTask<Object, Object, Boolean> {
        Audioplayer_1615300500_b6b94f0855 owner;

        @Override
        protected final Boolean doInBackground(Object... objects) {
            Playlist playlist = owner.playlist;
            boolean result = false;
            AudioCacheService cache = owner.cacheService;

            // Without a playlist or a bound cache service, nothing is checked and false is
            // returned.
            if (playlist != null && cache != null) {
                boolean wifi = NetworkPolicy.isAllowed();
                boolean cellular = NetworkPolicy.isAllowed();

                if (owner.audioService != null) {
                    boolean isPlayingThis = owner.playlist.isSamePlaylist(owner.audioService.getPlaylist());
                    // When the service holds another list, the current-track comparison uses
                    // AudioItem.empty() instead of the service's item.
                    AudioItem playingItem = isPlayingThis ? owner.audioService.getCurrentItem() : AudioItem.empty();
                    int count = owner.playlist.size();

                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = owner.playlist.getItem(i);
                        if (item != null) {
                            String fileName = item.uri;
                            boolean isCurrentTrack = item.isSameTrack(playingItem);

                            // Only tracks the cache service knows are reconciled. A record marked
                            // downloaded whose file check fails loses the flag. A DOWNLOADED state
                            // without the flag gains the flag if the file check passes, and
                            // otherwise falls back to NONE.
                            if (cache.isAvailable(fileName)) {
                                CacheItem cacheItem = cache.getItem(fileName);
                                if (cacheItem.downloaded) {
                                    // make sure the file exists
                                    if (!(wifi && cachedFileExists(cache, fileName))) {
                                        cache.setItemDownloaded(fileName, false);
                                        result = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (wifi && cachedFileExists(cache, fileName)) {
                                        cache.setItemDownloaded(fileName, true);
                                    } else {
                                        cache.setItemStatus(fileName, CacheItem.CacheState.NONE);
                                    }
                                    result = true;
                                }
                                CacheItem.CacheState cacheState = cacheItem.state;

                                // Queued downloadable, non-live tracks are started here.
                                if (cellular && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        cache.download(item.uri);
                                    }
                                } else if ((cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING)
                                        && (!isPlayingThis || !isCurrentTrack)) {
                                    cache.setItemStatus(fileName, CacheItem.CacheState.STOPPED);
                                    result = true;
                                }
                            }
                            // The current track's state follows the service: STREAMING or PLAYING
                            // while playing, and PAUSED while paused. If the service is neither,
                            // the record is left as it is.
                            if (isPlayingThis && isCurrentTrack) {
                                CacheItem.CacheState playingState;
                                if (owner.audioService.isPlaying()) {
                                    if (owner.audioService.isStreaming()) {
                                        playingState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        playingState = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    if (!owner.audioService.isPaused()) {
                                        continue;
                                    }
                                    playingState = CacheItem.CacheState.PAUSED;
                                }
                                cache.setItemStatus(fileName, playingState);
                                result = true;
                            }
                        }
                    }
                } else {
                    // Without an audio service, only the file checks run, with the same outcomes
                    // as above.
                    int count = owner.playlist.size();

                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = owner.playlist.getItem(i);
                        if (item != null) {
                            String fileName = item.uri;
                            if (cache.isAvailable(fileName)) {
                                CacheItem cacheItem = cache.getItem(fileName);
                                // make sure the file exists
                                if (cacheItem.downloaded) {
                                    if (wifi && cachedFileExists(cache, fileName)) {
                                        continue;
                                    }
                                    cache.setItemDownloaded(fileName, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (wifi && cachedFileExists(cache, fileName)) {
                                        cache.setItemDownloaded(fileName, true);
                                    } else {
                                        cache.setItemStatus(fileName, CacheItem.CacheState.NONE);
                                    }
                                }
                                result = true;
                            }
                        }
                    }
                }
            } else if (owner.playlist != null) {
                AudioCacheService cacheService = owner.cacheService;
            }
            return result;
        }

        @Override
        protected final void onPostExecute(Boolean result) {
            if (!isCancelled() && result && owner.recyclerView != null) {
                RecyclerView.Adapter adapter = owner.recyclerView.getAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }

    /**
     * Routes the transport and mode buttons. Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS,
     * then OFF. Shuffle toggles. Next and prev go through the service when it holds this playlist,
     * and otherwise only move this list's index and redraw.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.indicator_repeat:
                    Playlist.RepeatMode modeRepeat = getRepeatMode();
                    switch (modeRepeat) {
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

                case R.id.indicator_shuffle:
                    Playlist.ShuffleMode modeShuffle = getShuffleMode();
                    if (modeShuffle == Playlist.ShuffleMode.SEQUENTIAL) {
                        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    } else {
                        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    break;

                case R.id.next:
                    if (isPlayingCurrentPlaylist()) {
                        Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());

                        startService(nextIntent);
                    } else if (playlist != null) {
                        // Without the service, MANUAL advancement moves the local index only, and
                        // no playback starts.
                        playlist.next(Playlist.AdvanceReason.MANUAL);

                        RecyclerView.Adapter adapter = recyclerView.getAdapter();

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;

                case R.id.prev:
                    if (isPlayingCurrentPlaylist()) {
                        Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());

                        startService(prevIntent);
                    } else if (playlist != null) {
                        playlist.previous();

                        RecyclerView.Adapter adapter = recyclerView.getAdapter();

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;

                case R.id.pause:
                    if (audioService != null) {
                        Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());

                        startService(pauseIntent);
                    }
                    break;

                case R.id.stop:
                    if (audioService != null) {
                        Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

                        startService(stopIntent);
                    }
                    break;

                case R.id.play:
                    if (audioService != null) {
                        // Play hands this playlist to the service and starts at its current index,
                        // or at 0 with no playlist.
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;

                        // Restart playback
                        Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

                        playIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                        playIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYER_TYPE", 0);
                        startService(playIntent);

                        eventName();
                        getActivityTitleForAnalytics();
                        Analytics.logEvent("Audio", "Play", "Audioplayer_1615300500_b6b94f0855");
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Sets up the screen in a fixed order. It inflates the controls, wires the buttons and list,
     * restores bundle state, and reads AutoPlayTrack on a fresh launch. It then gets a playlist,
     * either by asking the manager to load or expand it or by building it from resources, and
     * finally applies the volume stream, the ad and the colours. localBroadcastManager is set
     * first because onStart registers receivers with it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1615300500_b6b94f0855_activity_title);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

        if (stub != null) {
            // setInflatedId(View.NO_ID) leaves the inflated root with the id from its own layout.
            // onToolbarSwatchReady finds the controls by that id.
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);

            View view = stub.inflate();

            if (view == null) {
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

        ImageButton previousButton = findViewById(R.id.prev);
        if (previousButton != null) {
            previousButton.setOnClickListener(this);
        }

        ImageButton nextButton = findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        ImageButton shuffleButton = findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        ImageButton resetButton = findViewById(R.id.indicator_repeat);
        if (resetButton != null) {
            resetButton.setOnClickListener(this);
        }

        recyclerView = findViewById(R.id.recycler);
        // The rows do not change the list's size, so layout passes can skip measuring it.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (defaultIndex == -1) {
            defaultIndex = AppColors.getThemeId(this);
        }

        boolean restoringInfoState = false;
        // After recreation, the info dialog contents, status text, spinner request and playlist
        // flags come back from the bundle. A restored gettingTrackItem marks an interrupted info
        // fetch.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(BUNDLE_KEY_SHOWING_TRACK_INFO);
            lastHtml = savedInstanceState.getString(BUNDLE_KEY_LAST_HTML);
            gettingTrackItem = savedInstanceState.getParcelable(BUNDLE_KEY_GETTING_TRACK_INFO);
            if (gettingTrackItem != null) {
                restoringInfoState = true;
            }
            trackInfoTitle = savedInstanceState.getString(BUNDLE_KEY_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(BUNDLE_KEY_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(BUNDLE_KEY_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(BUNDLE_KEY_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(BUNDLE_KEY_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(BUNDLE_KEY_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(BUNDLE_KEY_TRACK_INFO_SCROLL_Y, 0);

            statusText = savedInstanceState.getString(BUNDLE_KEY_STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshSpinning = savedInstanceState.getBoolean(BUNDLE_KEY_REFRESH_SPINNING);
            needRefreshAction = savedInstanceState.getBoolean(BUNDLE_KEY_NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(BUNDLE_KEY_PLAYLIST_IS_EXPANDABLE);
        }

        Intent intent = getIntent();

        // AutoPlayTrack is honoured only on a fresh launch, so a rotation does not restart a
        // track.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;

        // If the manager is idle, an expandable list is loaded with a one-day age limit (1000 * 60
        // * 60 * 24 = 86,400,000 ms). The limit is 0 while track info is shown or being restored,
        // and the load broadcast then delivers the list.
        if (!Audioplayer_1615300500_b6b94f0855_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1615300500_b6b94f0855_track_types, R.array.Audioplayer_1615300500_b6b94f0855_track_files);

            // need to load it if it hasn't been initialized yet, or expand
            if (playlistExpandable) {
                needRefreshAction = true;
                startPlaylistLoad(!showingTrackInfo && !restoringInfoState ? 1000L * 60L * 60L * 24L : 0L); // 1 day
            } else {
                // A non-expandable list is built right here from the four resource arrays with the
                // stored modes, and shown at once.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.key = "Audioplayer_1615300500_b6b94f0855/playlist_14";
                expander = expander.withResources(this,
                        R.array.Audioplayer_1615300500_b6b94f0855_track_files,
                        R.array.Audioplayer_1615300500_b6b94f0855_track_titles,
                        R.array.Audioplayer_1615300500_b6b94f0855_track_descriptions,
                        R.array.Audioplayer_1615300500_b6b94f0855_track_types);
                expander.expansionMode = Playlist.ExpansionMode.AUTOMATIC;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = getRepeatMode();
                expander.id = getClass().getName();
                playlist = expander.build();

                refreshList();
            }
        } else {
            // While the manager is busy, its pending broadcast delivers the list. On a fresh start
            // only the flags are recomputed, and the spinner resumes if an expansion is running.
            if (savedInstanceState == null) {
                boolean expandable = Playlist.isExpandable(this, R.array.Audioplayer_1615300500_b6b94f0855_track_types, R.array.Audioplayer_1615300500_b6b94f0855_track_files);
                playlistExpandable = expandable;
                needRefreshAction = expandable;
            }
            if (Audioplayer_1615300500_b6b94f0855_PlaylistManager.isExpanding(this)) {
                startRefreshSpinner();
            }
        }
        // The volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
        // The colours are first derived from the toolbar theme. onToolbarSwatchReady can later
        // replace them.
        applyColors(-1);
    }

    /**
     * A swatch of -1 means none, which leaves the controls' background alone. The accent is passed
     * on, where -1 again means derive it from the theme.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchColor, int accentColor) {
        if (swatchColor != -1) {
            this.swatchColor = swatchColor;

            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);

            if (layout != null) {
                layout.setBackgroundColor(this.swatchColor);
            }
        }
        applyColors(accentColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The flag marks that the activity is being recreated for a configuration change.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainedForConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Share is pinned to the action bar with its icon, or removed. Refresh is kept only when
     * needRefreshAction is set, and a spinner requested before the menu existed is started now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (showShareOption) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);

            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
            // The spinner can start only after this assignment, which is why startRefreshSpinner
            // defers when the item is still null.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshSpinning) {
                startRefreshSpinner();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Checks the shuffle and repeat submenu items that match the modes getShuffleMode and
     * getRepeatMode resolve. Unknown repeat modes check "off".
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                MenuItem checkedItem = subMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode mode = getRepeatMode();
                int checkedId = R.id.repeat_mode_off;
                switch (mode) {
                    case ONE_TRACK:
                        checkedId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        checkedId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem checkedItem = subMenu.findItem(checkedId);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // The content ad is loaded again when the superclass signals a delayed load.
        AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Cancels any info lookup and drops the fetched item, the service reference and the blink
     * timer before the superclass tears down.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackItem = null;
        audioService = null;
        if (blinker != null) {
            blinker.stop();
        }
        super.onDestroy();
    }

    // Group ids of the track context menu
    private static final int CONTEXT_MENU_GROUP_ITEM_INFO = 6;

    /**
     * Group ids identify the context action, while item ids carry the row position, so each group
     * id has to stay distinct.
     */
    private static final int CONTEXT_MENU_GROUP_SET_RINGTONE = 1;
    private static final int CONTEXT_MENU_GROUP_SET_NOTIFICATION_SOUND = 2;
    private static final int CONTEXT_MENU_GROUP_SET_ALARM_SOUND = 3;
    private static final int CONTEXT_MENU_GROUP_GENERAL_SHARE = 4;

    private static final int CONTEXT_MENU_GROUP_CACHE_AND_PLAY = 11;
    private static final int CONTEXT_MENU_GROUP_CACHE = 12;
    private static final int CONTEXT_MENU_GROUP_PAUSE_DOWNLOAD = 13;
    private static final int CONTEXT_MENU_GROUP_PLAY = 14;
    private static final int CONTEXT_MENU_GROUP_PLAY_TRACK = 15;
    private static final int CONTEXT_MENU_GROUP_PAUSE = 16;
    private static final int CONTEXT_MENU_GROUP_STOP = 17;
    private static final int CONTEXT_MENU_GROUP_RESET_POSITION = 18;
    private static final int CONTEXT_MENU_GROUP_REMOVE = 19;

    /**
     * These flags gate the sound and share entries in the context menu and their handlers. All are
     * true here.
     */
    private boolean showRingtoneMenu = true;
    private boolean showNotificationMenu = true;
    private boolean showAlarmMenu = true;
    private boolean showShareMenu = true;

    /**
     * When false, the share action is removed from the options menu.
     */
    private boolean showShareOption = true;
    private static final String PLAYLIST_MANAGER_ACTION_LOAD = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615300500_b6b94f0855.PlaylistManager.action.LOAD";

    /**
     * Builds the share text: the title, then album, artist and year in parentheses where present,
     * then the URI for URL items. For example, title "T", artist "Ar", year "Yr", no album, URL
     * "u" gives "T (Ar, Yr) u". Without a title only the URI is used. A non-empty result is wrapped
     * in the listening_to string; otherwise an empty string is returned.
     */
    private String describeItem(AudioItem item) {
        String result = "";

        if (item != null) {
            String title = item.title;

            if (title != null && title.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;

                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                // The parenthesised part joins whichever of album, artist and year exist with ",
                // ". Album "Al" and year "Yr" alone give " (Al, Yr)".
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

                // The URI is appended only for remote items, so packaged tracks are shared by text
                // alone.
                if (item.isRemote()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += item.uri;
                }
                result = title;
            } else {
                // An item without a title is shared as its URI, and an item with neither gives the
                // empty string.
                String mediaUri = item.uri;

                if (mediaUri != null && mediaUri.length() > 0) {
                    result = item.uri;
                }
            }
        }
        return result.length() > 0 ? getString(R.string.listening_to, result) : "";
    }

    /**
     * Handles the options menu. Refresh saves the scroll row and re-expands. The repeat items need
     * a playlist. The shuffle items are applied but not marked handled, so the superclass also
     * sees them. Share builds text from the playing track or the current item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.refresh:
                // The row is saved first, so restoreListPosition in refreshList can return to it
                // after the expansion.
                saveListPosition();
                expandPlaylist();
                eventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1615300500_b6b94f0855");
                handled = true;
                break;

            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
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

            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;

            case R.id.share:
                String enjoyThisText = "";

                // With a prepared service, the share text is its now-playing title, unless that is
                // no_track, followed by the URI of a remote current item. Otherwise the current
                // playlist item is described. An empty result becomes "listening to" followed by
                // the app name.
                if (audioService != null && audioService.isPrepared()) {
                    // describe current track only
                    String trackTitle = audioService.getNowPlayingText();

                    if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                        enjoyThisText = getString(R.string.listening_to, trackTitle);
                    }
                    AudioItem currentTrack = audioService.getCurrentItem();

                    if (currentTrack != null && currentTrack.isRemote()) {
                        if (enjoyThisText.length() > 0) {
                            enjoyThisText += " ";
                        }
                        enjoyThisText += currentTrack.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem audioItem = playlist.getCurrentItem();

                    enjoyThisText = describeItem(audioItem);
                }
                if (enjoyThisText.length() == 0) {
                    enjoyThisText = getString(R.string.listening_to, AppColors.getAppName(this, defaultIndex));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);

                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, enjoyThisText);
                startActivity(intent);
                handled = true;
                break;

            default:
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * These are the keys for the saved-instance bundle. Changing one drops that value from bundles
     * written under the old name.
     */
    protected static final String BUNDLE_KEY_LAST_HTML = "LastBad7Html";
    protected static final String BUNDLE_KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    protected static final String BUNDLE_KEY_GETTING_TRACK_INFO = "GettingTrackInfo";
    protected static final String BUNDLE_KEY_STATUS_TEXT = "StatusText";
    protected static final String BUNDLE_KEY_REFRESH_SPINNING = "StartProgressWhenActionReady";
    protected static final String BUNDLE_KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
    protected static final String BUNDLE_KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
    protected static final String BUNDLE_KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    protected static final String BUNDLE_KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    protected static final String BUNDLE_KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
    protected static final String BUNDLE_KEY_TRACK_INFO_YEAR = "TrackInfoYear";
    protected static final String BUNDLE_KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    protected static final String BUNDLE_KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    protected static final String BUNDLE_KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";

    /**
     * These are the ids of the two managed dialogs, for showDialog, removeDialog, onCreateDialog
     * and onPrepareDialog.
     */
    protected static final int DIALOG_AUDIO_TRACK_INFO = 2;
    protected static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Saves the info-fetch item, the last failed stream, the dialog contents, the spinner and
     * playlist flags, and the status text, so that onCreate can rebuild them after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (gettingTrackItem != null) {
            outState.putParcelable(BUNDLE_KEY_GETTING_TRACK_INFO, gettingTrackItem);
        }
        outState.putString(BUNDLE_KEY_LAST_HTML, lastHtml);
        outState.putBoolean(BUNDLE_KEY_SHOWING_TRACK_INFO, showingTrackInfo);
        // The scroll offset is saved only while the info dialog is visible. When absent, onCreate
        // reads the getInt default of 0.
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                outState.putInt(BUNDLE_KEY_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(BUNDLE_KEY_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(BUNDLE_KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(BUNDLE_KEY_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(BUNDLE_KEY_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(BUNDLE_KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);

        outState.putString(BUNDLE_KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(BUNDLE_KEY_REFRESH_SPINNING, refreshSpinning);

        outState.putBoolean(BUNDLE_KEY_NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(BUNDLE_KEY_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(BUNDLE_KEY_STATUS_TEXT, statusText);
    }

    /**
     * Shows stream info once metadata or an error arrives. The lookup fields are cleared at once,
     * and the dialog work is posted to mainHandler. That Handler was created with the activity, so
     * the work runs on the UI thread whichever thread called back.
     */
    void showTrackInfo(final AudioItem item, final ShoutcastMetadata metadata) {
        trackInfoTask = null;
        gettingTrackItem = null;

        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);

                    String shoutcastText;
                    // Metadata is shown only for a result other than ShoutcastMetadata.empty(),
                    // which is compared by reference. Error paths pass exactly that object.
                    if (metadata != null && metadata != ShoutcastMetadata.empty()) {
                        String newLineString = System.getProperty("line.separator");
                        // A non-empty song title is put under the stream title after a blank line.
                        // For example, "T" and "S" give "T", an empty line, then "S".
                        trackInfoTitle = (metadata.getSongTitle().length() > 0) ? (item.title + newLineString + newLineString + metadata.getSongTitle()) : item.title;
                        // A non-zero status reads as online. The listener counts and bitrate each
                        // follow on their own line.
                        shoutcastText = getString(metadata.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
                        shoutcastText = shoutcastText + newLineString + getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners);
                        shoutcastText = shoutcastText + newLineString + getString(R.string.metadata_peak_listeners, metadata.peakListeners);
                        shoutcastText = shoutcastText + newLineString + getString(R.string.metadata_max_listeners, metadata.maxListeners);
                        shoutcastText = shoutcastText + newLineString + getString(R.string.metadata_bitrate, metadata.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                        shoutcastText = "";
                    }
                    trackInfoShoutcast = shoutcastText;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_AUDIO_TRACK_INFO);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * The info dialog is built on a freshly inflated trackInfoView, and OK or cancel mark it
     * closed. The progress dialog's cancel stops the lookup and removes the dialog, so a later
     * request creates a new one.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case DIALOG_AUDIO_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialogInterface, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialogInterface) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;

            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);

                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // Cancel does anything only while a lookup is running. The dialog is
                        // removed so the next request rebuilds it.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            gettingTrackItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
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

    /**
     * For the info dialog, fills the title, using track_has_no_title when it is empty, and shows
     * each of artist, album, year, stream status and description with its heading and divider,
     * hiding all three when the text is empty. For the progress dialog, starts the lookup for
     * gettingTrackItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        TextView textView;
        if (id == DIALOG_AUDIO_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    textView.setText((trackInfoTitle != null && trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title));
                }
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);

                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The saved scroll offset is applied after layout, because scrolling
                            // before the description is measured has nothing to scroll.
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            final AudioItem item = gettingTrackItem;

            if (item != null) {
                // Live streams get stream metadata, fetched from the network only when the URI is
                // not the one that last failed. A stream that failed with -3 or -1 goes straight
                // to the dialog with empty metadata.
                if (item.type.isLiveStream()) { // streaming
                    if (isNewHtml(item.uri)) {
                        gettingTrackItem = item;

                        MetadataFetchTask.DataCallback listener = new MetadataFetchTask.DataCallback() {
                            @Override
                            public void onMetadata(ShoutcastMetadata metadata) {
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
                        MetadataFetchTask task = new MetadataFetchTask(listener);

                        trackInfoTask = task;
                        // The task is stored before returning, so cancelling the progress dialog
                        // can stop it.
                        task.execute(new String[]{item.uri});
                        return;
                    }
                    showTrackInfo(item, ShoutcastMetadata.empty());
                    return;
                }
                gettingTrackItem = item;

                // The tag callback prefers the file's tags and falls back to the item's own fields
                // when no tags came back. The dialog update is posted to the UI thread, as in
                // showTrackInfo.
                TrackInfoCallback listener = new TrackInfoCallback() {
                    @Override
                    public void onTrackInfo(final TrackInfo tags) {
                        trackInfoTask = null;
                        gettingTrackItem = null;

                        if (mainHandler != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    removeDialog(DIALOG_GETTING_TRACK_INFO);

                                    trackInfoTitle = tags != null ? tags.title : item.title;
                                    trackInfoAlbum = tags != null ? tags.album : item.album;
                                    trackInfoArtist = tags != null ? tags.artist : item.artist;
                                    trackInfoYear = tags != null ? tags.year : item.year;
                                    trackInfoShoutcast = "";
                                    trackInfoDescription = item.description;
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(DIALOG_AUDIO_TRACK_INFO);
                                }
                            });
                        }
                    }
                };

                // Asset items read tags from the packaged file. Everything else goes through
                // StreamInfoTask with the URI.
                if (item.isAsset()) { // asset
                    AssetInfoTask task = new AssetInfoTask(listener);

                    trackInfoTask = task;
                    try {
                        String assetPath = item.uri;
                        String audioFolder = playlist != null ? playlist.folder : null;
                        // The playlist folder, when non-empty, prefixes the asset path. For
                        // example, folder "audio" and URI "a.mp3" give "audio/a.mp3".
                        String path = audioFolder != null && !"".equals(audioFolder) ? audioFolder + "/" + assetPath : assetPath;
                        task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        // If the asset cannot be opened, the lookup state is cleared and the
                        // progress dialog is replaced by a "could not get selected item" toast.
                        e.printStackTrace();
                        trackInfoTask = null;
                        gettingTrackItem = null;
                        if (mainHandler != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                                    Toast.makeText(Audioplayer_1615300500_b6b94f0855.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        return;
                    }
                }
                // Any item that is neither a live stream nor an asset is read from its URI.
                StreamInfoTask task = new StreamInfoTask(listener);

                trackInfoTask = task;
                task.execute(new String[]{item.uri});
                return;
            }
            // With no item to look up, for example after a restore that brought none back, the
            // progress dialog is simply removed.
            if (mainHandler != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                });
            }
        }
    }

    /**
     * On return to an expandable list, the ad state is reset and the manager's stored status is
     * checked. EXPANDED starts a new expansion, and SAVED reloads the saved list with the one-day
     * age limit. Other statuses do nothing here.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.reset();

            PlaylistStatus status = Audioplayer_1615300500_b6b94f0855_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                startPlaylistLoad(1000L * 60L * 60L * 24L);
            }
        }
    }
}
