/*
 * Shows a playlist of audio tracks in a RecyclerView with transport, shuffle and repeat controls,
 * and drives playback by sending intents to a bound AudioService while a bound AudioCacheService
 * keeps per-track cache states. The playlist is either built at once from resource arrays or, when
 * expandable, loaded or expanded by the PlaylistManager service, whose local broadcasts hand a new
 * list to the adapter and the service. onStart binds both services and registers three receivers;
 * onStop saves, cancels, unbinds and unregisters them. Shuffle and repeat modes persist in shared
 * preferences. Context menu items carry the track position as item id and the action as group id.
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
import android.content.res.AssetManager;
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
 * Implements View.OnClickListener for the control buttons plus the TrackListAdapter item-click and
 * context-menu callbacks; refreshAdapter passes the activity itself as the first three adapter
 * constructor arguments.
 */
public class Audioplayer_1615304516_c2ef6b0e45 extends AndromoActivity
        implements View.OnClickListener,
        TrackListAdapter.ItemClickListener,
        TrackListAdapter.ContextMenuListener {
    /**
     * Ids for the managed dialogs: showDialog and removeDialog take them, onCreateDialog builds
     * each dialog, and onPrepareDialog fills it or starts the fetch behind it.
     */
    private static final int DIALOG_ID_TRACK_INFO = 2;
    private static final int DIALOG_ID_DOWNLOADING_TRACK_INFO = 3;
    /**
     * Request codes for the three ringtone actions; the same value goes to requestPermissions and
     * comes back in onRequestPermissionsResult, where it selects the RingtoneManager type.
     */
    private static final int REQUEST_RINGTONE = 1;
    private static final int REQUEST_NOTIFICATION_SOUND = 2;
    private static final int REQUEST_ALARM_SOUND = 3;
    /**
     * Request code for the system write-settings screen, matched in onActivityResult to resume a
     * pending ringtone request.
     */
    private static final int MANAGE_WRITE_SETTINGS = 50;
    /**
     * accentColor tints the transport icons, title and time texts; inactiveColor tints the shuffle
     * and repeat indicators when they are off. Both are replaced in applyThemeColors.
     */
    private int accentColor;
    private int inactiveColor;
    /**
     * Last text passed to setTrackTitle, kept even when the view is absent; several places compare
     * it with the no_track string to decide whether to overwrite the title, and it survives
     * recreation through the saved state.
     */
    private String statusText;
    private static boolean firstRunDone = true;
    /**
     * Ringtone request code and track position held across the confirm dialog, the permission
     * prompt and the settings screen; -1 in either means nothing is pending, and each path clears
     * both when it ends.
     */
    private int pendingRequestCode = -1;
    private int pendingRingtoneType = -1;
    /**
     * The activity's own playlist. It may be the very object the service holds (onServiceConnected
     * adopts it) or a separate one, which is why isPlayingCurrentPlaylist compares with
     * isSamePlaylist rather than by reference.
     */
    private Playlist playlist;
    private PlayerType playerType;
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    /**
     * Running cache reconciliation task, started when the cache service connects and cancelled in
     * onStop.
     */
    private CacheSyncTask cacheTask;
    protected LinearLayoutManager layoutManager;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Toggles the current-time label while playback is paused; showTimeLabel stops it and leaves
     * the label visible.
     */
    private BlinkTimer titleBlinker;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private CacheHelper pendingPlaylistHelper;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    protected RecyclerView recyclerView;
    private SeekBar seekBar;
    private MenuItem refreshMenuItem;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * serviceBound is set only by the connection callback; bindRequested is set as soon as
     * bindService is called, so onStart does not bind twice and onStop still unbinds when the
     * connection has not arrived yet.
     */
    private boolean serviceBound;
    private boolean cacheBound;
    private boolean bindRequested;
    /**
     * True when the playlist comes through PlaylistManager; onStop then saves it and onRestart
     * re-reads the manager status.
     */
    private boolean playlistExpandable;
    private boolean titleBlinkVisible;
    /**
     * True while the track info dialog is up; saved across recreation so onCreate passes a max age
     * of 0 to the playlist load and onPrepareDialog fills the dialog.
     */
    boolean showingTrackInfo;
    /**
     * Set when the refresh spinner is wanted before the refresh menu item exists;
     * onCreateOptionsMenu starts the spinner once the item is found.
     */
    private boolean progressPending;
    /**
     * Whether the refresh menu item is kept; when false onCreateOptionsMenu removes it.
     */
    private boolean refreshPending;
    /**
     * Auto-play requests wait here until both a playlist and the service exist; onServiceConnected
     * and refreshAdapter each consume them, whichever runs with both present first. autoPlayTrack
     * is a track index from the launching intent, -1 for none; autoPlayPending asks for track 0.
     */
    private boolean autoPlayPending;
    private int autoPlayTrack;
    private Toast toast;
    AudioItem pendingAudioItem;
    private View trackInfoView;
    /**
     * Uri of the last stream whose metadata fetch failed as unreachable or not Shoutcast;
     * hasNewHtml skips a new fetch for that uri. Written in the fetch error callback and kept in
     * the saved state.
     */
    volatile String lastBadHtml;
    /**
     * Text and scroll offset for the track info dialog, saved and restored with the instance state
     * so onPrepareDialog can refill a dialog rebuilt after recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The running info or metadata fetch; cancelled when the progress dialog is cancelled and in
     * onDestroy, and nulled once a result is shown.
     */
    TrackInfoTask infoTask;
    private boolean retainingInstance;
    private int displayRotation;
    /**
     * -1 until onCreate resolves it; used to get the app name for the share text fallback.
     */
    int themeId = -1;
    /**
     * Feature switches for the share menu item and the context menu actions; the constructor sets
     * all five to true.
     */
    private boolean showShareMenu;
    private boolean showRingtoneAction;
    private boolean showNotificationAction;
    private boolean showAlarmAction;
    private boolean showShareAction;
    /**
     * Local broadcasts from the playback, ringtone and playlist services are received through this
     * manager.
     */
    private LocalBroadcastManager broadcastManager;
    private int toolbarColor;
    private static AndromoActivity.ActivityHelper parentChecker = new AndromoActivity.ActivityHelper();
    /**
     * Created with the activity, so posted runnables run on the main thread; loadTrackInfo and the
     * asset error path post their dialog changes through it.
     */
    private final Handler handler = new Handler();
    private ServiceConnection playerConnection;
    private ServiceConnection cacheConnection;
    /**
     * Reposts itself every 1000 ms while the service is playing, moving the seek bar and the
     * current-time label.
     */
    private Runnable progressUpdater;


    /**
     * Sets defaults and builds the blink runnable, both service connections and the progress
     * updater, all as closures over this activity's fields.
     */
    public Audioplayer_1615304516_c2ef6b0e45() {
        super();
        // Replaced in onStart by the player type read from PodcastPreferences.
        this.playerType = PlayerType.STREAM;
        this.toast = null;
        // Both colors start equal; applyThemeColors replaces them in onCreate and again when the
        // toolbar swatch is ready.
        this.accentColor = 0xDFFFFFFF;
        this.inactiveColor = 0xDFFFFFFF;
        this.serviceBound = false;
        this.bindRequested = false;
        // -1 means no auto-play track was requested.
        this.autoPlayTrack = -1;
        this.showRingtoneAction = true;
        this.showNotificationAction = true;
        this.showAlarmAction = true;
        this.showShareAction = true;
        this.showShareMenu = true;
        this.displayRotation = -1;
        this.titleBlinkVisible = false;
        // Each tick sets the visibility from titleBlinkVisible and then flips it, so ticks
        // alternate; with the initial false the first tick hides the label and the second shows
        // it.
        this.titleBlinker = new BlinkTimer(new Runnable() {
            @Override
            public final void run() {
                if (currentTimeView != null) {
                    currentTimeView.setVisibility(titleBlinkVisible
                            ? View.VISIBLE : View.INVISIBLE);
                    titleBlinkVisible = !titleBlinkVisible;
                }
            }
        });
        // On connect the activity takes the service, refreshes the controls, reconciles the
        // playlists and runs any pending auto-play.
        this.playerConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(ComponentName name,
                    IBinder binder) {
                // The binder carries a reference to the service whose get() can yield null, which
                // the null checks below allow for.
                audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
                serviceBound = true;
                // Called before the playlist sync, so the seek bar reflects whatever the service
                // is already playing.
                updateSeekBarAndLabels();
                // Blinking resumes when the service is paused on this activity's list.
                if ((audioService != null) && (isPlayingCurrentPlaylist()) && (audioService.getPlaybackState() == AudioService.PlaybackState.Paused) && (titleBlinker != null)) {
                    titleBlinker.start();
                }
                if ((playlist != null) && (audioService != null)) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    // A service with no tracks gets this list with retries reset and auto-play
                    // off; a service already holding the same list keeps it, and the activity
                    // adopts that object so both share one list and one current index.
                    if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                        audioService.setAutoPlay(false);
                    } else if (playlist.isSamePlaylist(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.retryCount = 0;
                        audioService.setAutoPlay(false);
                        // The adapter is repointed at the shared list so the rows are drawn from
                        // what the service plays.
                        TrackListAdapter trackListAdapter = (TrackListAdapter) recyclerView.getAdapter();
                        if (trackListAdapter != null) {
                            trackListAdapter.setPlaylist(servicePlaylist);
                        }
                    }
                    // An explicit track index wins over autoPlayPending, which plays index 0; both
                    // are cleared so the request runs once.
                    if (autoPlayTrack >= 0) {
                        playTrackAt(autoPlayTrack);
                        autoPlayTrack = -1;
                        autoPlayPending = false;
                    } else if (autoPlayPending) {
                        playTrackAt(0);
                        autoPlayPending = false;
                    }
                }
                // Indicators redrawn for the current modes once the service is known.
                updateShuffleIndicator(getShuffleMode());
                updateRepeatIndicator(getRepeatMode());
            }

            @Override
            public final void onServiceDisconnected(ComponentName name) {
                // Only the flag is cleared; audioService keeps its reference until onDestroy sets
                // it to null.
                serviceBound = false;
            }
        };
        // On connect the cache service gets its file names and a CacheSyncTask starts to reconcile
        // the cache records with this playlist.
        this.cacheConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(ComponentName name,
                    IBinder binder) {
                audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
                cacheBound = true;
                audioCacheService.setCurrentFile("audio_cache.dat");
                audioCacheService.loadIfMissing("Audioplayer_1615304516_c2ef6b0e45_cache.dat");
                // activity is assigned before execute because doInBackground reads the playlist
                // and both services through it.
                cacheTask = new CacheSyncTask();
                cacheTask.activity = Audioplayer_1615304516_c2ef6b0e45.this;
                cacheTask.execute();
            }

            @Override
            public final void onServiceDisconnected(ComponentName name) {
                // pendingPlaylistHelper is dropped along with the connection.
                cacheBound = false;
                pendingPlaylistHelper = null;
            }
        };
        this.retainingInstance = false;
        this.progressUpdater = new Runnable() {
            @Override
            public final void run() {
                if ((audioService != null) && (seekBar != null)) {
                    int position = audioService.getCurrentPosition();
                    // A position of -1 means the service has none, and the label shows 0:00.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter
                                .format(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTime("0:00");
                    }
                    // Reposts only while playing, so the loop ends on pause or stop;
                    // updateSeekBarAndLabels starts it again.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        };
    }

    /**
     * Sets the accent and inactive colors and tints the controls. A value of -1 takes the contrast
     * color of the toolbar theme color instead, as onCreate does; onToolbarSwatchReady passes the
     * swatch text color. If the toolbar_theme attribute does not resolve, the accent keeps its
     * previous value.
     */
    private void applyThemeColors(int accentColor) {
        if (accentColor != -1) {
            this.accentColor = accentColor;
        } else {
            int attr = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (attr != 0) {
                accentColor = ThemeUtils.getThemeColor(this, attr);
                accentColor = ThemeUtils.getContrastColor(accentColor);
                this.accentColor = accentColor;
            }
        }
        // Inactive defaults to the accent and is derived from the toolbar background and the
        // accent when the theme attribute resolves.
        this.inactiveColor = this.accentColor;
        int val = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (val != 0) {
            int toolbarBackgroundColor = ThemeUtils.getThemeColor(this, val);
            this.inactiveColor = ThemeUtils.getInactiveColor(toolbarBackgroundColor, this.accentColor);
        }
        // SRC_IN keeps each icon's shape and replaces its color. Transport icons and texts take
        // the accent; shuffle and repeat take the inactive color here and are retinted per mode by
        // updateShuffleIndicator and updateRepeatIndicator.
        ImageView imageView = findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(this.accentColor);
        }
        textView = findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(this.accentColor);
        }
        imageView = findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        textView = findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(this.accentColor);
        }
    }

    /**
     * Asks the PlaylistManager service to expand the playlist from the track resource arrays and
     * save it as JSON afterwards. A starting playlist carrying the current modes is published to
     * the manager before the service starts, and the refresh spinner starts;
     * PlaylistManagerReceiver handles the expanded or error broadcast.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev1070938.app1175764.Audioplayer_1615304516_c2ef6b0e45.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1615304516_c2ef6b0e45_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.key = "Audioplayer_1615304516_c2ef6b0e45/playlist_11";
        expander.expansionMode = Playlist.ExpansionMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.id = getClass().getName();
        Audioplayer_1615304516_c2ef6b0e45_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1615304516_c2ef6b0e45_track_files);
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1615304516_c2ef6b0e45_track_titles);
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1615304516_c2ef6b0e45_track_descriptions);
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1615304516_c2ef6b0e45_track_types);
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME", "Audioplayer_1615304516_c2ef6b0e45_playlist.json");
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshProgress();
    }

    /**
     * Creates the adapter on first use or repoints it at the current playlist, restores the saved
     * scroll row, then serves a pending auto-play if both playlist and service exist.
     */
    private void refreshAdapter() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new TrackListAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1615304516_c2ef6b0e45));
        } else {
            TrackListAdapter trackListAdapter = (TrackListAdapter) recyclerView.getAdapter();
            if (trackListAdapter != null) {
                trackListAdapter.setPlaylist(playlist);
            }
        }
        restoreScrollPosition();
        if ((playlist != null) && (audioService != null)) {
            if (autoPlayTrack >= 0) {
                boolean playingCurrentPlaylist = isPlayingCurrentPlaylist();
                // Auto-play starts only when the service is stopped, or paused on a different
                // list, so a playing service is not interrupted. Example: the service is playing;
                // the request is cleared without playing anything.
                if ((audioService.isStopped()) || ((audioService.isPaused())
                        && (!playingCurrentPlaylist))) {
                    playTrackAt(autoPlayTrack);
                }
                // Cleared even when nothing was played, so a skipped request does not fire later.
                autoPlayTrack = -1;
                autoPlayPending = false;
            } else if (autoPlayPending) {
                boolean playingCurrentPlaylist = isPlayingCurrentPlaylist();
                if ((audioService.isStopped()) || ((audioService.isPaused())
                        && (!playingCurrentPlaylist))) {
                    playTrackAt(0);
                }
                autoPlayPending = false;
            }
        }
    }

    /**
     * Holds the shuffle and repeat modes; the scroll row and player state go to getPreferences, a
     * separate file private to this activity.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev1070938.app1175764.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Returns OFF when nothing is stored. valueOf throws IllegalArgumentException if the stored
     * text is not a RepeatMode name.
     */
    private Playlist.RepeatMode loadRepeatPref() {
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences pref = getPrefs();
        if (pref != null) {
            String repeatMode2 = pref.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            repeatMode = Playlist.RepeatMode.valueOf(repeatMode2);
        }
        return repeatMode;
    }

    private Playlist.ShuffleMode loadShufflePref() {
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences pref = getPrefs();
        if (pref != null) {
            String shuffleMode2 = pref.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            shuffleMode = Playlist.ShuffleMode.valueOf(shuffleMode2);
        }
        return shuffleMode;
    }

    /**
     * The stored preference comes first; the playlist, the service and OFF are fallbacks used only
     * when the preferences object is null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = loadRepeatPref();
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Same order of sources as getRepeatMode, ending at SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = loadShufflePref();
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Scrolls to the row saved by saveScrollPosition, or row 0 when none is stored.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Stores the first fully visible row, plus the playlist's player state and current index when
     * a playlist exists.
     */
    private void saveScrollPosition() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            // -1 means no row is fully visible, as with an empty list, and is stored as 0.
            if (listIndex == -1) {
                listIndex = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    // commit writes synchronously, so the values are on disk before the caller
                    // goes on.
                    editor.commit();
                }
            }
        }
    }

    /**
     * Gate for most UI updates: true only when the service holds a list that isSamePlaylist treats
     * as this activity's. Example: the service playing a different list gives false, so the seek
     * bar stays disabled.
     */
    private boolean isPlayingCurrentPlaylist() {
        return (audioService != null) &&
                (playlist != null) &&
                (playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Publishes this playlist to the manager and asks it to save the JSON file; the PLAYLIST_SAVED
     * reply is ignored by the receiver.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev1070938.app1175764.Audioplayer_1615304516_c2ef6b0e45.PlaylistManager.action.SAVE", null, this, Audioplayer_1615304516_c2ef6b0e45_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME", "Audioplayer_1615304516_c2ef6b0e45_playlist.json");
        Audioplayer_1615304516_c2ef6b0e45_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Before API 23 there is no runtime write-settings check, so it counts as granted.
     */
    private boolean canWriteSettings() {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || (Settings.System.canWrite(this));
    }

    /**
     * A phone type of PHONE_TYPE_NONE means no telephony, which hides the ringtone action; a
     * missing manager counts as having telephony.
     */
    private boolean hasTelephony() {
        boolean result = false;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            result = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Returns "audio_event".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Expands the refresh action view when the menu item exists; otherwise sets progressPending so
     * onCreateOptionsMenu starts it. Example: onCreate calls this while the manager is expanding,
     * before any menu exists, so only the flag is set.
     */
    private void startRefreshProgress() {
        boolean pending;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            pending = false;
        } else {
            pending = true;
        }
        progressPending = pending;
    }

    /**
     * Asks the manager to load the saved JSON playlist, passing ttl as the max-age extra; the
     * receiver expands the playlist when the reply is PLAYLIST_NOT_LOADED.
     */
    private void startPlaylistLoad(long ttl) {
        Intent intent = new Intent("com.ixlerel.dev1070938.app1175764.Audioplayer_1615304516_c2ef6b0e45.PlaylistManager.action.LOAD",
                null,
                this,
                Audioplayer_1615304516_c2ef6b0e45_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME", "Audioplayer_1615304516_c2ef6b0e45_playlist.json");
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.MAX_AGE_MILLISECS", ttl);
        startService(intent);
    }

    /**
     * Collapses the action view if present and clears the pending flag, so a later menu creation
     * does not restart it.
     */
    private void stopRefreshProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressPending = false;
    }

    /**
     * Final step of the stream fetch and of the asset error path. The task and pending item are
     * cleared at once; the dialog swap is posted to the main-thread handler, removing the progress
     * dialog before the info dialog shows with its scroll reset.
     */
    void loadTrackInfo(final AudioItem track, final ShoutcastMetadata metadata) {
        infoTask = null;
        pendingAudioItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(DIALOG_ID_DOWNLOADING_TRACK_INFO);
                    setTrackInfo(track, metadata);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_ID_TRACK_INFO);
                    hasNewHtml(track.uri);
                }
            });
        }
    }

    /**
     * Fills the info dialog fields. Metadata that is neither null nor the empty() instance appends
     * the current song to the title and builds a status block; otherwise only the track title and
     * description are used. Artist, album and year are cleared, so onPrepareDialog hides those
     * rows.
     */
    private void setTrackInfo(AudioItem track, ShoutcastMetadata metadata) {
        String shoutcast;
        if ((metadata != null) && (metadata != ShoutcastMetadata.empty())) {
            String separator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // Example: title "Radio" and song "Tune" give "Radio", two line separators, then
                // "Tune".
                trackInfoTitle = track.title + separator + separator + metadata.getSongTitle();
            } else {
                trackInfoTitle = track.title;
            }
            // One line each for online or offline (a non-zero status is online), current and
            // unique listeners, peak, maximum and bitrate, joined by the line separator.
            shoutcast = getString(metadata.status != 0
                    ? R.string.metadata_status_online
                    : R.string.metadata_status_offline)
                    + separator + getString(R.string.metadata_current_listeners,
                    metadata.currentListeners, metadata.uniqueListeners)
                    + separator + getString(R.string.metadata_peak_listeners,
                    metadata.peakListeners)
                    + separator + getString(R.string.metadata_max_listeners,
                    metadata.maxListeners)
                    + separator + getString(R.string.metadata_bitrate,
                    metadata.bitrate);
        } else {
            trackInfoTitle = track.title;
            shoutcast = "";
        }
        trackInfoShoutcast = shoutcast;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = track.description;
    }

    /**
     * False when the cache service is unbound or the url is null or empty. Otherwise it checks
     * that the file exists at the service's cache path.
     */
    private static boolean isCachedFileAvailable(AudioCacheService cacheService, String url) {
        return (cacheService != null) && (url != null) && (url.length() > 0)
                && (new File(cacheService.getFilePath(url)).exists());
    }

    /**
     * True for any non-null uri except the last failed one. Example: stream A fails, so A is
     * skipped; after stream B fails, A is fetched again because only B is remembered.
     */
    private boolean hasNewHtml(String url) {
        return (url != null) && (!url.equals(lastBadHtml));
    }

    /**
     * Builds share text from the track fields: the title with any of artist, album and year in
     * parentheses, the uri after it for remote tracks, or the uri alone when there is no title.
     */
    private String describeNowPlaying(AudioItem track) {
        String text = "";
        if (track != null) {
            String title = track.title;
            if ((title != null) && (title.length() > 0)) {
                String artist = track.artist;
                String album = track.album;
                String year = track.year;
                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasYear = (year != null) && (year.length() > 0);
                // Examples: artist "A", album "B", year "1999" give "T (A, B, 1999)"; album "B"
                // alone gives "T (B)"; year alone gives "T (1999)"; no extras leave "T".
                if ((hasArtist) || (hasAlbum) || (hasYear)) {
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (!hasAlbum) {
                        if (hasYear) {
                            title += year;
                        }
                    } else {
                        title += album;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    }
                    title += ")";
                }
                // Remote tracks get their uri appended after a space, so "T (A)" becomes "T (A)"
                // followed by a space and the uri.
                if (track.isRemote()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += track.uri;
                }
                text = title;
            } else {
                // Without a title the uri alone is used, with no parentheses; with neither, the
                // text stays empty.
                String uri = track.uri;
                if ((uri != null) && (uri.length() > 0)) {
                    text = track.uri;
                }
            }
        }
        // A non-empty text is wrapped in the listening_to string; an empty one stays empty.
        text = text.length() > 0 ? getString(R.string.listening_to, text) : "";
        return text;
    }

    /**
     * Maps a RingtoneManager type to its label string: 1, 2 and 4 are TYPE_RINGTONE,
     * TYPE_NOTIFICATION and TYPE_ALARM. Any other value throws IllegalArgumentException, so
     * callers pass only those constants.
     */
    private int getRingtoneInt(int type) {
        int res = -1;
        switch (type) {
            case 1:
                res = R.string.ringtone;
                break;
            case 2:
                res = R.string.notification_sound;
                break;
            case 4:
                res = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return res;
    }

    private String getRingtoneTypeName(int type) {
        int stringId = getRingtoneInt(type);
        return getString(stringId);
    }

    /**
     * Second step of a ringtone action. With storage permission granted the track is set at once
     * and the pending fields cleared; otherwise the request goes to the system, after a rationale
     * dialog when Android says one should be shown, and onRequestPermissionsResult finishes it.
     */
    private void requestStorageAndSave(int requestCode, final int position) {
        pendingRequestCode = requestCode;
        pendingRingtoneType = position;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Reads pendingRequestCode because the listener runs after
                                        // this method has returned.
                                        ActivityCompat.requestPermissions(Audioplayer_1615304516_c2ef6b0e45.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        // Cancel, any other button and the cancel listener below
                                        // all drop the pending request.
                                        pendingRequestCode = -1;
                                        pendingRingtoneType = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                pendingRequestCode = -1;
                                pendingRingtoneType = -1;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        } else {
            // Request codes map to RingtoneManager types; an unknown code does nothing but still
            // clears the pending fields.
            switch (requestCode) {
                case REQUEST_RINGTONE:
                    setRingtoneFromTrack(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case REQUEST_NOTIFICATION_SOUND:
                    setRingtoneFromTrack(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case REQUEST_ALARM_SOUND:
                    setRingtoneFromTrack(position, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingRequestCode = -1;
            pendingRingtoneType = -1;
        }
    }

    /**
     * First step when settings are not writable: after confirmation it opens the system Manage
     * Write Settings screen for this package, and onActivityResult resumes with
     * requestStorageAndSave if the permission was granted.
     */
    private void requestWriteSettingsAndSave(int requestCode, final int position) {
        pendingRequestCode = requestCode;
        pendingRingtoneType = position;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.ixlerel.dev1070938.app1175764"));
                                startActivityForResult(intent, MANAGE_WRITE_SETTINGS);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestCode = -1;
                                pendingRingtoneType = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingRingtoneType = -1;
                    }
                });
    }

    /**
     * Hands the given playlist to the service, keeping the service's current
     * track selected when it is already playing a matching playlist.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist oldPlaylist = audioService.getPlaylist();
            if (oldPlaylist != null) {
                Playlist.prepareComparison();
                // When the service's list matches this activity's, it is replaced without index
                // work. Otherwise a service list that isSamePlaylist does not tie to the new one
                // makes the method return, leaving the service untouched.
                if (!oldPlaylist.matches(playlist)) {
                    if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = oldPlaylist.getCurrentIndex();
                    // The service's own index is trusted only if the new list's item there is the
                    // one being played. Otherwise the playing item is looked up in the new list,
                    // first as an item and then by uri. With nothing playing the index becomes -1.
                    if ((index == -1) || (!AudioItem.areSame(newPlaylist.getItem(index), audioService.getCurrentItem()))) {
                        AudioItem nowPlaying = audioService.getCurrentItem();
                        if (nowPlaying != null) {
                            index = newPlaylist.indexOf(nowPlaying);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(nowPlaying.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new list takes over the service's playback state, since it replaces the list
                // the service is playing from.
                newPlaylist.playerState = audioService.getPlaybackState();
            }
            // Reached with no service list, a matching one or a reconciled one; retries reset with
            // the handover.
            audioService.setPlaylist(newPlaylist);
            audioService.retryCount = 0;
        }
    }

    /**
     * OK and Cancel share one listener, which tells them apart by its which argument.
     */
    private void showConfirmDialog(String message,
                                   DialogInterface.OnClickListener listener,
                                   DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(message);
        builder.setPositiveButton(android.R.string.ok, listener);
        builder.setNegativeButton(android.R.string.cancel, listener);
        builder.setOnCancelListener(cancelListener);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Reuses one Toast, setting new text on it for each message; null or empty messages are
     * ignored.
     */
    private void showToast(String message) {
        if ((message != null) && (message.length() > 0)) {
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
     * Looks the view up lazily; playTrackAt and onStop null the cached view so it is found again.
     */
    private void setTrackTitle(String title) {
        // Stored before the view check, so the text is kept even when the layout lacks the view.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Same lazy lookup as setTrackTitle, for the current-time label.
     */
    private void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    private void setTotalTime(String time) {
        if (totalTimeView == null) {
            totalTimeView = findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    /**
     * Plays a row: sets the current index, reads the track from the adapter and, when both track
     * and service exist, hands the playlist to the service and sends its play action with the
     * index. It binds with the same intent when not bound; otherwise it refreshes the controls at
     * once.
     */
    private void playTrackAt(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        RecyclerView.Adapter trackAdapter = recyclerView.getAdapter();
        AudioItem track = null;
        if (trackAdapter != null) {
            TrackListAdapter currentAdapter = (TrackListAdapter) trackAdapter;
            track = (AudioItem) currentAdapter.getItem(position);
        }
        if ((track != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.TRACK_INDEX", position);
            startService(intent);
            // Nulling the cached view makes updateSeekBarAndLabels rewrite the title with the
            // service's now-playing text, since it treats a missing view as no title yet.
            trackTitleView = null;
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBarAndLabels();
            }
        }
    }

    /**
     * Each item uses the row position as item id and the action as group id, read back in
     * onContextItemSelected: 6 track info, 1 ringtone, 2 notification, 3 alarm, 4 share. Example:
     * a long press on row 3 adds items that all have id 3. Invalid positions add nothing.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, final int position) {
        if ((playlist != null) && (playlist.isValidIndex(position))) {
            AudioItem track = playlist.getItem(position);
            if (track != null) {
                menu.setHeaderTitle(track.title);
                // Track info is offered only when the row has an item.
                menu.add(6, position, Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone action also needs telephony.
            if ((showRingtoneAction) && (hasTelephony())) {
                menu.add(1, position, Menu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (showNotificationAction) {
                menu.add(2, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (showAlarmAction) {
                menu.add(3, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }
            if (showShareAction) {
                menu.add(4, position, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Negative positions are ignored; otherwise the row is played and a Play event logged.
     */
    @Override
    public final void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        playTrackAt(position);
        Audioplayer_1615304516_c2ef6b0e45.getEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1615304516_c2ef6b0e45");
    }

    /**
     * Applies a shuffle mode to this playlist, the service's list, the indicator and the
     * preferences, then shows the message if non-empty. SEQUENTIAL only records the mode and
     * reorders nothing.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            // Shuffling reorders this list, so the rows are redrawn.
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
        Playlist serviceList = null;
        if (audioService != null) {
            serviceList = audioService.getPlaylist();
        }
        if (serviceList != null) {
            serviceList.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                // The service list is shuffled only when its order differs from the just-shuffled
                // local list. When both are the same object, adopted in onServiceConnected, the
                // orders match and it is not shuffled twice; with no local list it is shuffled.
                boolean shuffled = false;
                if (playlist != null) {
                    shuffled = !serviceList.hasSameOrder(playlist);
                } else {
                    shuffled = true;
                }
                if (shuffled) {
                    serviceList.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        // Menu items pass null, so only the indicator buttons show a toast.
        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * Sets the repeat mode on the service and on this playlist, redraws the indicator and stores
     * the mode, toasting only non-empty messages.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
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
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * Checks in order: external storage mounted, a playlist, a valid row, not a live stream, and
     * telephony for the ringtone type; each failure shows a long toast. On success
     * SetRingtoneService gets the item, the playlist folder and the RingtoneManager type.
     */
    private void setRingtoneFromTrack(int position, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem track = null;
                if (playlist.isValidIndex(position)) {
                    track = playlist.getItem(position);
                }
                if (track != null) {
                    if (track.type.isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
                                Toast.LENGTH_LONG)
                                .show();
                    } else if ((!hasTelephony()) && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG)
                                .show();
                    } else {
                        Intent i = new Intent(this, SetRingtoneService.class);
                        i.putExtra("com.ixlerel.dev1070938.app1175764.SetRingtoneService.AUDIO_ITEM", track);
                        i.putExtra("com.ixlerel.dev1070938.app1175764.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        i.putExtra("com.ixlerel.dev1070938.app1175764.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(i);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Stops blinking and forces the label visible, since the blinker may have left it hidden.
     */
    private void showTimeLabel() {
        if ((titleBlinker != null) && (currentTimeView != null)) {
            titleBlinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the controls from the service. The seek bar is looked up on every call because
     * onStop nulls it.
     */
    private void updateSeekBarAndLabels() {
        seekBar = findViewById(R.id.seekbar);
        if (seekBar != null) {
            // Enabled only when the service holds this activity's list; otherwise the else branch
            // shows the idle state.
            if ((audioService != null) && (isPlayingCurrentPlaylist())) {
                seekBar.setEnabled(true);
                // Before the player is prepared there is no duration to use, so only the progress
                // is reset.
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is set from the service only when unset or still showing no_track,
                    // so a title set by a broadcast, such as an error message, stays.
                    if ((trackTitleView == null) ||
                            (statusText == null) ||
                            (statusText.equals(getString(R.string.no_track)))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    // A position or duration of -1 means unknown and is shown as 0:00.
                    int currentPosition = audioService.getCurrentPosition();
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormatter.format(currentPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int durationMs = audioService.getDuration();
                    if (durationMs != -1) {
                        setTotalTime(TimeFormatter.format(durationMs));
                    } else {
                        setTotalTime("0:00");
                    }
                    // Starts the update loop while playing.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is set on each call; user drags seek only when this list is
                // playing, rechecked at drag time, and the label follows the thumb either way.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar bar, int progress,
                            boolean fromUser) {
                        if ((fromUser) && (audioService != null)) {
                            if (isPlayingCurrentPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTime(TimeFormatter
                                    .format(progress));
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar bar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar bar) {
                    }
                });
                // Pause shows only while the service plays.
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                // Idle state: disabled bar, times at 0:00, the no_track title, a steady label and
                // redrawn rows.
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                showTimeLabel();
                RecyclerView.Adapter trackAdapter = recyclerView.getAdapter();
                if (trackAdapter != null) {
                    trackAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Shows exactly one of play and pause. Pause shows only when started is true and the service
     * holds this list. Example: the service playing a different list shows play.
     */
    private void updatePlayPauseButtons(boolean started) {
        boolean isPlaying = (started) && (isPlayingCurrentPlaylist());
        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * ONE_TRACK uses the repeat-one icon and ALL_TRACKS the repeat icon, both ending in the accent
     * color because the last setColorFilter call sets it; OFF uses the repeat icon in the inactive
     * color.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView imageView = findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            int colorId = -1;
            switch (mode) {
                case ONE_TRACK:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    colorId = accentColor;
                    break;
                case ALL_TRACKS:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    colorId = ThemeUtils.resolveColor(this, R.attr.colorPrimary);
                    imageView.setColorFilter(colorId);
                    colorId = accentColor;
                    break;
                case OFF:
                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    colorId = inactiveColor;
                    break;
            }
            imageView.setColorFilter(colorId, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1615304516_c2ef6b0e45_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * The parent class names come from a resource array.
     */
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
     * Handles only the write-settings screen's return. If settings are now writable and a request
     * is pending, it goes on to the storage permission step; otherwise the pending request is
     * dropped. Example: pending REQUEST_ALARM_SOUND for row 5 becomes
     * requestStorageAndSave(REQUEST_ALARM_SOUND, 5).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == MANAGE_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if ((pendingRequestCode != -1) && (pendingRingtoneType != -1)) {
                    requestStorageAndSave(pendingRequestCode, pendingRingtoneType);
                }
            } else {
                pendingRequestCode = -1;
                pendingRingtoneType = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();

            // Play hands this playlist to the service and plays its current index, or index 0
            // without a playlist, then logs the event.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int currentIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.TRACK_INDEX", currentIndex);
                    // Player type 0 is passed, as in onStart and the download-and-play intent.
                    intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    Audioplayer_1615304516_c2ef6b0e45.getEventName();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Audio", "Play", "Audioplayer_1615304516_c2ef6b0e45");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // With the service on this list, previous and next go to the service; otherwise
                // only the local current index moves and the rows are redrawn, without starting
                // playback.
                if (isPlayingCurrentPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter trackAdapter = recyclerView.getAdapter();
                    if (trackAdapter != null) {
                        trackAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter trackAdapter = recyclerView.getAdapter();
                    if (trackAdapter != null) {
                        trackAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                // Toggles between SEQUENTIAL and SHUFFLE.
                Playlist.ShuffleMode currentShuffleMode = getShuffleMode();
                if (currentShuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each.
                Playlist.RepeatMode currentRepeatMode = getRepeatMode();
                switch (currentRepeatMode) {
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * SHUFFLE keeps the current drawable and tints it with the accent; SEQUENTIAL sets the shuffle
     * icon and the inactive color.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton imageView = findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            int colorId = -1;
            switch (mode) {
                case SHUFFLE:
                    colorId = accentColor;
                    break;
                case SEQUENTIAL:
                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    colorId = inactiveColor;
                    break;
            }
            imageView.setColorFilter(colorId, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * The item id is the row position and the group id the action. Position -1 and unknown groups
     * go to the superclass; known groups return true even when their action is switched off or
     * skipped.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int position = item.getItemId();
        if (position != -1) {
            int group = item.getGroupId();
            AudioItem track;
            switch (group) {
                // Ringtone, notification and alarm: with writable settings they go straight to the
                // storage permission step, else to the write-settings screen first.
                case 1:
                    if (showRingtoneAction) {
                        if (canWriteSettings()) {
                            requestStorageAndSave(REQUEST_RINGTONE, position);
                        } else {
                            requestWriteSettingsAndSave(REQUEST_RINGTONE, position);
                        }
                    }
                    break;
                case 2:
                    if (showNotificationAction) {
                        if (canWriteSettings()) {
                            requestStorageAndSave(REQUEST_NOTIFICATION_SOUND, position);
                        } else {
                            requestWriteSettingsAndSave(REQUEST_NOTIFICATION_SOUND, position);
                        }
                    }
                    break;
                case 3:
                    if (showAlarmAction) {
                        if (canWriteSettings()) {
                            requestStorageAndSave(REQUEST_ALARM_SOUND, position);
                        } else {
                            requestWriteSettingsAndSave(REQUEST_ALARM_SOUND, position);
                        }
                    }
                    break;
                // Share builds the text from the row's track, falling back to listening_to with
                // the app name when the track yields nothing.
                case 4:
                    if (showShareAction) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem track2 = playlist.getItem(position);
                            if (track2 != null) {
                                String splitData = describeNowPlaying(track2);
                                if (splitData.length() == 0) {
                                    splitData = getString(R.string.listening_to,
                                            AppColors.getAppName(this,
                                                    themeId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, splitData);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG)
                                        .show();
                            }
                        } else {
                            Toast.makeText(this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                // Track info stores the item and shows the progress dialog; onPrepareDialog starts
                // the fetch for pendingAudioItem.
                case 6:
                    if (playlist != null) {
                        track = playlist.getItem(position);
                        if (track != null) {
                            pendingAudioItem = track;
                            showDialog(DIALOG_ID_DOWNLOADING_TRACK_INFO);
                        }
                    }
                    break;
                // Download then play, only for downloadable tracks that are not live streams. The
                // play intent for AudioService carries the row index, playlist id, manager prefix,
                // title and a PendingIntent that loads this playlist's JSON file.
                case 11:
                    if (playlist != null) {
                        track = playlist.getItem(position);
                        if ((track != null) && (track.isDownloadable()) && (!track.type.isLiveStream())) {
                            // Each PendingIntent here takes its own code from RequestCodes.next().
                            int requestCode = RequestCodes.next();
                            Playlist list = playlist;
                            String title = track.title;
                            Intent i = new Intent("com.ixlerel.dev1070938.app1175764.audio.action.PLAY", null, this, AudioService.class);
                            i.putExtra("com.ixlerel.dev1070938.app1175764.extra.TRACK_INDEX", position);
                            i.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYER_TYPE", 0);
                            if (list != null) {
                                i.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYLIST_ID", list.id);
                            }
                            i.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1615304516_c2ef6b0e45_PlaylistManager.getActionPrefix());
                            if ((title != null) && (!title.isEmpty())) {
                                i.putExtra("com.ixlerel.dev1070938.app1175764.extra.TITLE", title);
                            }
                            Intent loadIntent = Audioplayer_1615304516_c2ef6b0e45_PlaylistManager.createLoadIntent(this, "Audioplayer_1615304516_c2ef6b0e45_playlist.json");
                            i.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                            // The play intent travels with the download as its autoplay intent:
                            // through enqueueDownload when the cache service is bound, otherwise
                            // inside a DOWNLOAD intent.
                            PendingIntent playIntent = PendingIntent.getService(this, requestCode, i, 0);
                            if (playIntent != null) {
                                if (audioCacheService != null) {
                                    audioCacheService.enqueueDownload(track.uri, false, true, playIntent);
                                } else {
                                    Intent downloadIntent = new Intent("com.ixlerel.dev1070938.app1175764.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.FROM_URI", track.uri);
                                    downloadIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.AUTOPLAY", true);
                                    downloadIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.AUTOPLAY_INTENT", playIntent);
                                    startService(downloadIntent);
                                }
                                Audioplayer_1615304516_c2ef6b0e45.getEventName();
                                getActivityTitleForAnalytics();
                                Analytics.logEvent("Audio", "Play", "Audioplayer_1615304516_c2ef6b0e45");
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                // Download only: the same track checks, AUTOPLAY false, and the bound service is
                // called directly when available.
                case 12:
                    if (playlist != null) {
                        track = playlist.getItem(position);
                        if (track == null) {
                            break;
                        }
                        if ((!track.isDownloadable()) || (track.type.isLiveStream())) {
                            break;
                        }
                        if (audioCacheService == null) {
                            Intent intent = new Intent("com.ixlerel.dev1070938.app1175764.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.FROM_URI", track.uri);
                            intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.AUTOPLAY", false);
                            startService(intent);
                        } else {
                            audioCacheService.download(track.uri);
                        }
                    }
                    break;
                // Cancel needs the bound cache service; without it nothing happens.
                case 13:
                    if ((playlist != null) && (audioCacheService != null)) {
                        track = playlist.getItem(position);
                        if (track != null) {
                            audioCacheService.cancelDownload(track.uri);
                        }
                    }
                    break;
                // Plays this row, as a row click does.
                case 14:
                case 15:
                    playTrackAt(position);
                    Audioplayer_1615304516_c2ef6b0e45.getEventName();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Audio", "Play", "Audioplayer_1615304516_c2ef6b0e45");
                    break;
                // Pause here, and stop in group 17, act only when the row is the current track of
                // this list in the service, with retries reset and auto-play off.
                case 16:
                    if ((audioService != null) && (playlist != null)) {
                        boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                        if ((isPlaying) && (playlist.isCurrentIndex(position))) {
                            audioService.retryCount = 0;
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17:
                    if ((audioService != null) && (playlist != null)) {
                        boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                        if ((isPlaying) && (playlist.isCurrentIndex(position))) {
                            audioService.retryCount = 0;
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                // Reset: for the current track of this list the service seeks to 0; with a bound
                // cache service the stored item size becomes 0. Rows redraw only if something was
                // reset.
                case 18:
                    if ((audioService != null) && (playlist != null)) {
                        boolean positionReset = false;
                        if ((playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(position))) {
                            audioService.retryCount = 0;
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setItemSize(playlist.getUri(position), 0);
                            }
                            positionReset = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setItemSize(playlist.getUri(position), 0);
                            positionReset = true;
                        }
                        if (positionReset) {
                            RecyclerView.Adapter trackAdapter = recyclerView.getAdapter();
                            if (trackAdapter != null) {
                                trackAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes the cached file, directly through the bound service or with a DELETE
                // intent.
                case 19:
                    if (playlist != null) {
                        track = playlist.getItem(position);
                        if (track != null) {
                            if (audioCacheService == null) {
                                Intent intent = new Intent("com.ixlerel.dev1070938.app1175764.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.FROM_URI", track.uri);
                                startService(intent);
                            } else {
                                audioCacheService.deleteCachedFile(track.uri);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Order: inflate the controls, wire listeners, set up the list, restore saved state, read the
     * auto-play extra, then pick the playlist source and apply theme colors.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1615304516_c2ef6b0e45_activity_title);
        final ViewStub stub = findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated layout keeps its own root id.
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }
        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        ImageButton imageButton = findViewById(R.id.indicator_shuffle);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        imageButton = findViewById(R.id.indicator_repeat);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        recyclerView = findViewById(R.id.recycler);
        // Tells the RecyclerView that item changes do not change its own size.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (themeId == -1) {
            themeId = AppColors.getThemeId(this);
        }
        boolean gettingTrackInfo = false;
        // Restores dialog and title state; the keys must match onSaveInstanceState exactly,
        // including "LastBad7Html".
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingAudioItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingAudioItem != null) {
                gettingTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            // A saved title is shown at once, before the service connects.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshPending = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        Intent intent = getIntent();
        // The auto-play extra is read only on first creation, so recreation after a configuration
        // change does not replay the track.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        // Only an explicit AutoPlayTrack index can start auto-play from here.
        autoPlayPending = false;
        // Three paths: with the manager idle, a non-expandable playlist is built at once from the
        // resource arrays and an expandable one is loaded from its JSON file; with the manager
        // busy, no new request is sent.
        if (!Audioplayer_1615304516_c2ef6b0e45_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1615304516_c2ef6b0e45_track_types,
                    R.array.Audioplayer_1615304516_c2ef6b0e45_track_files);
            if (!playlistExpandable) {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.key = "Audioplayer_1615304516_c2ef6b0e45/playlist_11";
                Playlist.PlaylistExpander withTracks = expander.withResources(this, R.array.Audioplayer_1615304516_c2ef6b0e45_track_files,
                        R.array.Audioplayer_1615304516_c2ef6b0e45_track_titles,
                        R.array.Audioplayer_1615304516_c2ef6b0e45_track_descriptions,
                        R.array.Audioplayer_1615304516_c2ef6b0e45_track_types);
                withTracks.expansionMode = Playlist.ExpansionMode.AUTOMATIC;
                withTracks.shuffleMode = getShuffleMode();
                withTracks.repeatMode = getRepeatMode();
                withTracks.id = getClass().getName();
                playlist = withTracks.build();
                // The built list goes to the adapter, which also serves a pending auto-play if the
                // service is already bound.
                refreshAdapter();
            } else {
                refreshPending = true;
                // A max age of 0 is passed when the track info dialog was showing or fetching,
                // 86400000 otherwise.
                if ((showingTrackInfo) || (gettingTrackInfo)) {
                    startPlaylistLoad(0L);
                } else {
                    startPlaylistLoad(86400000L);
                }
            }
        } else {
            // On recreation while the manager is busy the restored flags stand; on first creation
            // the refresh item is kept only for expandable lists.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1615304516_c2ef6b0e45_track_types,
                        R.array.Audioplayer_1615304516_c2ef6b0e45_track_files);
                refreshPending = playlistExpandable;
            }
            // Shows the spinner for an expansion already under way; with no menu yet this only
            // sets progressPending.
            if (Audioplayer_1615304516_c2ef6b0e45_PlaylistManager.isExpanding(this)) {
                startRefreshProgress();
            }
        }
        // Hardware volume keys control the music stream on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadAd(this,
                (LinearLayout) findViewById(R.id.contentAdLayout));
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
        // Initial tint from the toolbar theme; onToolbarSwatchReady may override it.
        applyThemeColors(-1);
    }

    /**
     * Builds the two managed dialogs; other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_ID_DOWNLOADING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling stops a running fetch and removes the dialog, so the next showDialog
                // builds a fresh one.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingAudioItem = null;
                            removeDialog(DIALOG_ID_DOWNLOADING_TRACK_INFO);
                        }
                    }
                });
                dialog = progressDialog;
                break;

            case DIALOG_ID_TRACK_INFO:
                final LayoutInflater factory = LayoutInflater.from(this);
                // The inflated view is kept for onPrepareDialog to fill and for
                // onSaveInstanceState to read the scroll offset.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog,
                            int which) {
                        // OK and cancel both clear showingTrackInfo, so onPrepareDialog and a
                        // later onCreate treat the dialog as closed.
                        showingTrackInfo = false;
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                });
                dialog = builder.create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Inflates the options menu, pins or removes share, and keeps the refresh item only when
     * refreshPending; a spinner requested earlier starts now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (showShareMenu) {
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
        if (refreshPending) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                startRefreshProgress();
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
     * Cancels the fetch and drops the service reference and pending item; the blinker is stopped
     * so it no longer touches the label.
     */
    @Override
    public void onDestroy() {
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingAudioItem = null;
        audioService = null;
        if (titleBlinker != null) {
            titleBlinker.stop();
        }
        super.onDestroy();
    }

    /**
     * handled stays false for items not matched here, which then go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                // Refresh saves the scroll row so the list can return there, then expands and
                // logs.
                saveScrollPosition();
                expandPlaylist();
                Audioplayer_1615304516_c2ef6b0e45.getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1615304516_c2ef6b0e45");
                handled = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.share:
                String text = "";
                // Share prefers the service's now-playing text while it is prepared, adding the
                // uri for remote items; otherwise it describes this list's current track; an empty
                // result falls back to listening_to with the app name. Example: "Song" on a remote
                // item gives the listening_to text for "Song", a space, then the uri.
                if ((audioService != null) && (audioService.isPrepared())) {
                    String track = audioService.getNowPlayingText();
                    if ((track != null) && (track.length() > 0)
                            && (!track.equals(getString(R.string.no_track)))) {
                        text = getString(R.string.listening_to, track);
                    }
                    AudioItem trackItem = audioService.getCurrentItem();
                    if ((trackItem != null) && (trackItem.isRemote())) {
                        if (text.length() > 0) {
                            text += " ";
                        }
                        text += trackItem.uri;
                    }
                } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
                    AudioItem currentTrack = playlist.getCurrentItem();
                    text = describeNowPlaying(currentTrack);
                }
                if (text.length() == 0) {
                    text = getString(R.string.listening_to, AppColors
                            .getAppName(this, this.themeId));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(intent);
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            // Repeat items act only when a playlist exists.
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
            default:
                break;
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The scroll row is saved on every pause, ready for restoreScrollPosition.
        saveScrollPosition();
        retainingInstance = false;
    }

    /**
     * Fills the info dialog from the fields, or starts the fetch behind the progress dialog.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            // Each section has a heading, a line and a text view; an empty value hides all three,
            // a non-empty one shows them with the text.
            case DIALOG_ID_TRACK_INFO:
                if ((showingTrackInfo) && (trackInfoView != null)) {
                    TextView texter = trackInfoView.findViewById(R.id.title_text);
                    if (texter != null) {
                        // An empty title shows track_has_no_title.
                        if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                            texter.setText(trackInfoTitle);
                        } else {
                            texter.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    View headerView = trackInfoView.findViewById(R.id.artist_heading);
                    View rowView = trackInfoView.findViewById(R.id.artist_line);
                    texter = trackInfoView.findViewById(R.id.artist_text);
                    if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                        if (headerView != null) {
                            headerView.setVisibility(View.VISIBLE);
                        }
                        if (rowView != null) {
                            rowView.setVisibility(View.VISIBLE);
                        }
                        if (texter != null) {
                            texter.setText(trackInfoArtist);
                            texter.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headerView != null) {
                            headerView.setVisibility(View.GONE);
                        }
                        if (rowView != null) {
                            rowView.setVisibility(View.GONE);
                        }
                        if (texter != null) {
                            texter.setVisibility(View.GONE);
                        }
                    }
                    headerView = trackInfoView.findViewById(R.id.album_heading);
                    rowView = trackInfoView.findViewById(R.id.album_line);
                    texter = trackInfoView.findViewById(R.id.album_text);
                    if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                        if (headerView != null) {
                            headerView.setVisibility(View.VISIBLE);
                        }
                        if (rowView != null) {
                            rowView.setVisibility(View.VISIBLE);
                        }
                        if (texter != null) {
                            texter.setText(trackInfoAlbum);
                            texter.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headerView != null) {
                            headerView.setVisibility(View.GONE);
                        }
                        if (rowView != null) {
                            rowView.setVisibility(View.GONE);
                        }
                        if (texter != null) {
                            texter.setVisibility(View.GONE);
                        }
                    }
                    headerView = trackInfoView.findViewById(R.id.year_heading);
                    rowView = trackInfoView.findViewById(R.id.year_line);
                    texter = trackInfoView.findViewById(R.id.year_text);
                    if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                        if (headerView != null) {
                            headerView.setVisibility(View.VISIBLE);
                        }
                        if (rowView != null) {
                            rowView.setVisibility(View.VISIBLE);
                        }
                        if (texter != null) {
                            texter.setText(trackInfoYear);
                            texter.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headerView != null) {
                            headerView.setVisibility(View.GONE);
                        }
                        if (rowView != null) {
                            rowView.setVisibility(View.GONE);
                        }
                        if (texter != null) {
                            texter.setVisibility(View.GONE);
                        }
                    }
                    headerView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    rowView = trackInfoView.findViewById(R.id.shoutcast_line);
                    texter = trackInfoView.findViewById(R.id.shoutcast_text);
                    if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                        if (headerView != null) {
                            headerView.setVisibility(View.VISIBLE);
                        }
                        if (rowView != null) {
                            rowView.setVisibility(View.VISIBLE);
                        }
                        if (texter != null) {
                            texter.setText(trackInfoShoutcast);
                            texter.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headerView != null) {
                            headerView.setVisibility(View.GONE);
                        }
                        if (rowView != null) {
                            rowView.setVisibility(View.GONE);
                        }
                        if (texter != null) {
                            texter.setVisibility(View.GONE);
                        }
                    }
                    headerView = trackInfoView.findViewById(R.id.description_heading);
                    rowView = trackInfoView.findViewById(R.id.description_line);
                    texter = trackInfoView.findViewById(R.id.description_text);
                    if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                        if (headerView != null) {
                            headerView.setVisibility(View.VISIBLE);
                        }
                        if (rowView != null) {
                            rowView.setVisibility(View.VISIBLE);
                        }
                        if (texter != null) {
                            texter.setText(trackInfoDescription);
                            texter.setVisibility(View.VISIBLE);
                            // The scroll restore is posted so it runs after the new description
                            // text is laid out.
                            final ScrollView scrollView = trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        scrollView.scrollTo(
                                                0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (headerView != null) {
                            headerView.setVisibility(View.GONE);
                        }
                        if (rowView != null) {
                            rowView.setVisibility(View.GONE);
                        }
                        if (texter != null) {
                            texter.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            // Starts the fetch for pendingAudioItem. Live streams ask for Shoutcast metadata
            // unless the uri last failed; other tracks read tags from the asset file or from the
            // stream uri. Without an item the progress dialog is removed on the next handler turn.
            case DIALOG_ID_DOWNLOADING_TRACK_INFO:
                final AudioItem track = pendingAudioItem;
                if (track != null) {
                    if (track.type.isLiveStream()) {
                        if (hasNewHtml(track.uri)) {
                            pendingAudioItem = track;
                            MetadataFetchTask.DataCallback metadataCallback = new MetadataFetchTask.DataCallback() {
                                @Override
                                public void onMetadata(ShoutcastMetadata metadata) {
                                    loadTrackInfo(track, metadata);
                                }

                                @Override
                                public void onError(String url, int code) {
                                    // A stream that can't be reached or has no status page is not
                                    // asked again.
                                    if ((code == MetadataFetchTask.ERROR_NOT_SHOUTCAST)
                                            || (code == MetadataFetchTask.ERROR_UNREACHABLE)) {
                                        lastBadHtml = url;
                                    }
                                    loadTrackInfo(track, ShoutcastMetadata.empty());
                                }
                            };
                            MetadataFetchTask metadataTask = new MetadataFetchTask(metadataCallback);
                            infoTask = metadataTask;
                            metadataTask.execute(new String[]{track.uri});
                        } else {
                            // A stream that last failed skips the fetch and shows the basic info.
                            loadTrackInfo(track, ShoutcastMetadata.empty());
                        }
                    } else {
                        pendingAudioItem = track;
                        // Tag results are written to the fields here rather than through
                        // loadTrackInfo; the track title is used when the tags have none, and the
                        // Shoutcast block is left empty.
                        TrackInfoCallback callback = new TrackInfoCallback() {
                            @Override
                            public void onTrackInfo(TrackInfo info) {
                                infoTask = null;
                                pendingAudioItem = null;
                                removeDialog(DIALOG_ID_DOWNLOADING_TRACK_INFO);
                                trackInfoTitle = ((info != null) && (info.title.length() > 0)) ? info.title : track.title;
                                trackInfoAlbum = (info != null) ? info.album : null;
                                trackInfoArtist = (info != null) ? info.artist : null;
                                trackInfoYear = (info != null) ? info.year : null;
                                trackInfoShoutcast = "";
                                trackInfoDescription = track.description;
                                trackInfoScrollY = 0;
                                showingTrackInfo = true;
                                showDialog(DIALOG_ID_TRACK_INFO);
                            }
                        };
                        // Asset tracks are opened from the app's assets, with the folder
                        // prepended when it is non-empty. Example: folder "music" and uri "a.mp3"
                        // open "music/a.mp3".
                        if (track.isAsset()) {
                            AssetInfoTask assetTask = new AssetInfoTask(callback);
                            infoTask = assetTask;
                            try {
                                String filename = track.uri;
                                String subFolder = playlist != null ? playlist.folder : null;
                                if ((subFolder != null) && (!"".equals(subFolder))) {
                                    filename = subFolder + "/" + filename;
                                }
                                AssetManager assetManager = getAssets();
                                AssetFileDescriptor afd = assetManager.openFd(filename);
                                assetTask.execute(new AssetFileDescriptor[]{
                                                afd
                                        }
                                );
                            } catch (IOException e) {
                                e.printStackTrace();
                                infoTask = null;
                                pendingAudioItem = null;
                                // If the asset cannot be opened, the dialog falls back to the
                                // basic track info through the handler.
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public final void run() {
                                            removeDialog(DIALOG_ID_DOWNLOADING_TRACK_INFO);
                                            loadTrackInfo(track, ShoutcastMetadata.empty());
                                        }
                                    });
                                }
                            }
                        } else {
                            // Tracks that are not assets are read from their uri.
                            StreamInfoTask streamTask = new StreamInfoTask(callback);
                            infoTask = streamTask;
                            streamTask.execute(new String[]{track.uri});
                        }
                    }
                } else if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            removeDialog(DIALOG_ID_DOWNLOADING_TRACK_INFO);
                        }
                    });
                }
                break;
        }
    }

    /**
     * Checks the submenu items that match the current shuffle and repeat modes before the menu
     * shows.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        SubMenu submenu;
        if (item != null) {
            submenu = item.getSubMenu();
            if (submenu != null) {
                Playlist.ShuffleMode mode = getShuffleMode();
                item = submenu.findItem(mode == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            submenu = item.getSubMenu();
            if (submenu != null) {
                Playlist.RepeatMode mode = getRepeatMode();
                int itemId = R.id.repeat_mode_off;
                switch (mode) {
                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;
                    case OFF:
                    default:
                        break;
                }
                item = submenu.findItem(itemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Completes a ringtone request when the first grant result is PERMISSION_GRANTED; an empty
     * result array, as for an interrupted prompt, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_RINGTONE:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setRingtoneFromTrack(pendingRingtoneType, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case REQUEST_NOTIFICATION_SOUND:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setRingtoneFromTrack(pendingRingtoneType, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case REQUEST_ALARM_SOUND:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setRingtoneFromTrack(pendingRingtoneType, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        // Cleared for every request code, granted or not.
        pendingRequestCode = -1;
        pendingRingtoneType = -1;
    }

    /**
     * For expandable lists, re-reads the manager status on return: EXPANDED expands again, SAVED
     * loads with a max age of 86400000; other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.reset();
            PlaylistStatus status = Audioplayer_1615304516_c2ef6b0e45_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                startPlaylistLoad(86400000L);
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
     * Saves the info dialog state, refresh flags and title. The scroll offset is written only
     * while the dialog is showing, so otherwise onCreate reads 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingAudioItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingAudioItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if ((showingTrackInfo) && (trackInfoView != null)) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", refreshPending);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the playback and cache services, registers the three local receivers, then refreshes
     * the controls.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        // Bound at most once per start; the START action and player type 0 go with the bind
        // intent.
        if ((!serviceBound) && (!bindRequested)) {
            bindRequested = true;
            Intent intent = new Intent("com.ixlerel.dev1070938.app1175764.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound as well, so the cache branches have a service to call.
        if (!cacheBound) {
            // cacheBound takes bindService's result, so a failed bind leaves it false and is tried
            // again next start.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only when its field is null; onStop unregisters
        // and nulls them.
        if (audioServiceReceiver == null) {
            IntentFilter audioServiceFilter = new IntentFilter("com.ixlerel.dev1070938.app1175764.broadcast.STATE_CHANGED");
            audioServiceFilter.addAction("com.ixlerel.dev1070938.app1175764.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilter.addAction("com.ixlerel.dev1070938.app1175764.broadcast.POSITION_CHANGED");
            audioServiceFilter.addAction("com.ixlerel.dev1070938.app1175764.broadcast.TRACK_CHANGED");
            audioServiceFilter.addAction("com.ixlerel.dev1070938.app1175764.broadcast.ERROR");
            audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, audioServiceFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.ixlerel.dev1070938.app1175764.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.ixlerel.dev1070938.app1175764.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter("com.ixlerel.dev1070938.app1175764.Audioplayer_1615304516_c2ef6b0e45.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615304516_c2ef6b0e45.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615304516_c2ef6b0e45.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615304516_c2ef6b0e45.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615304516_c2ef6b0e45.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, playlistFilter);
            }
        }
        // Refreshed before the connection arrives, showing the idle state unless audioService is
        // still held from an earlier start.
        updateSeekBarAndLabels();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * cache task, unbinds both services, unregisters the receivers and clears cached views.
     */
    @Override
    public void onStop() {
        super.onStop();
        if ((playlistExpandable) && !Audioplayer_1615304516_c2ef6b0e45_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        // bindRequested covers a bind whose connection never arrived, so that binding is released
        // too.
        if (serviceBound || bindRequested) {
            unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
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
        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Cached views are dropped so the next start looks them up again.
        trackTitleView = null;
        seekBar = null;
        stopRefreshProgress();
    }

    /**
     * A bgColor of -1 leaves the controls bar as is; the swatch text color becomes the accent, or
     * a -1 makes applyThemeColors use the toolbar theme.
     */
    @Override
    protected void onToolbarSwatchReady(int bgColor, int textColor) {
        if (bgColor != -1) {
            toolbarColor = bgColor;
            LinearLayout controls = findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColors(textColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    public class AudioCacheServiceReceiver
            extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Applies PlaylistManager results. LOADED and EXPANDED both adopt the manager's current
     * playlist with the stored modes, sync it to the service and redraw; LOADED also saves and
     * refreshes the controls, EXPANDED stops the spinner. NOT_LOADED starts an expansion, SAVED is
     * ignored, and ERROR stops the spinner for ERROR_EXPANDING.
     */
    public class PlaylistManagerReceiver
            extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean serviceHoldsThisList = false;
            String action = intent.getAction();
            if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615304516_c2ef6b0e45.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Checked before playlist is replaced, so it asks whether the service holds
                // nothing or the previous list.
                if ((audioService != null) && ((audioService.getPlaylist() == null) || (audioService.getPlaylist().isSamePlaylist(playlist)))) {
                    serviceHoldsThisList = true;
                }
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Audioplayer_1615304516_c2ef6b0e45_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    // The stored modes override those the loaded list carries.
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshAdapter();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    // Saved at once, publishing the loaded list as the manager's current one.
                    savePlaylist();
                    // A service that held nothing or the old list is handed the new object
                    // directly, after syncServicePlaylist.
                    if (serviceHoldsThisList) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                    updateSeekBarAndLabels();
                    // Blinking resumes if the service is paused on this list.
                    if ((audioService != null) && (isPlayingCurrentPlaylist())
                            && (audioService.getPlaybackState() == AudioService.PlaybackState.Paused) && (titleBlinker != null)) {
                        titleBlinker.start();
                    }
                }
            } else if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615304516_c2ef6b0e45.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615304516_c2ef6b0e45.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                if ((audioService != null) && ((audioService.getPlaylist() == null) || (audioService.getPlaylist().isSamePlaylist(playlist)))) {
                    serviceHoldsThisList = true;
                }
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Audioplayer_1615304516_c2ef6b0e45_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshAdapter();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    if (serviceHoldsThisList) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                }
                stopRefreshProgress();
            } else if (!"com.ixlerel.dev1070938.app1175764.Audioplayer_1615304516_c2ef6b0e45.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615304516_c2ef6b0e45.PlaylistManager.broadcast.ERROR".equals(action)) {
                    String statusName = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.STATUS");
                    if (statusName != null) {
                        // valueOf throws IllegalArgumentException for a status name that is not a
                        // PlaylistStatus constant.
                        PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                        switch (status) {
                            case ERROR_EXPANDING:
                                stopRefreshProgress();
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Ignores every playback broadcast unless the service holds this activity's list.
     */
    public class AudioServiceReceiver
            extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (isPlayingCurrentPlaylist()) {
                if ("com.ixlerel.dev1070938.app1175764.broadcast.STATE_CHANGED".equals(action)) {
                    String stateName = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.STATE");
                    intent.getIntExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYER_TYPE", 0);
                    AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                    switch (state) {
                        // Preparing: title from the service, pause button shown, progress and time
                        // reset.
                        case Preparing:
                            if (audioService != null) {
                                setTrackTitle(audioService.getNowPlayingText());
                            }
                            updatePlayPauseButtons(true);
                            showTimeLabel();
                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }
                            setCurrentTime("0:00");
                            break;
                        // Playing: a full refresh, which also restarts the update loop.
                        case Playing:
                            updateSeekBarAndLabels();
                            updatePlayPauseButtons(true);
                            showTimeLabel();
                            break;
                        // Paused: the play button returns and the time label starts blinking.
                        case Paused:
                            updatePlayPauseButtons(false);
                            if (titleBlinker != null) {
                                titleBlinker.start();
                            }
                            break;
                        // Stopped: progress and buttons reset, and the title is cleared unless it
                        // already shows no_track.
                        case Stopped:
                            if (seekBar == null) {
                                seekBar = findViewById(R.id.seekbar);
                            }
                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }
                            setCurrentTime("0:00");
                            updatePlayPauseButtons(false);
                            showTimeLabel();
                            if ((statusText != null) && (!statusText.equals(getString(R.string.no_track)))) {
                                setTrackTitle("");
                            }
                            break;
                        default:
                            break;
                    }
                    // Rows are redrawn after every state change.
                    RecyclerView.Adapter trackAdapter = recyclerView.getAdapter();
                    if (trackAdapter != null) {
                        trackAdapter.notifyDataSetChanged();
                    }
                } else if ("com.ixlerel.dev1070938.app1175764.broadcast.POSITION_CHANGED".equals(action)) {
                    if (seekBar != null) {
                        int position = intent.getIntExtra("com.ixlerel.dev1070938.app1175764.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    }
                    // Returns early, as a position update needs nothing more.
                    return;
                } else if ("com.ixlerel.dev1070938.app1175764.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String text = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.NOW_PLAYING_TEXT");
                    // An empty text shows no_track; while stopped, a title other than no_track is
                    // cleared instead.
                    if ((text == null) || (text.length() == 0)) {
                        text = getString(R.string.no_track);
                    } else if ((audioService != null)
                            && (audioService.getPlaybackState() == AudioService.PlaybackState.Stopped) && (statusText != null) && (!statusText
                            .equals(getString(R.string.no_track)))) {
                        text = "";
                    }
                    setTrackTitle(text);
                } else if (!"com.ixlerel.dev1070938.app1175764.broadcast.TRACK_CHANGED".equals(action)) {
                    // Errors replace the title with the message; TRACK_CHANGED does nothing here.
                    if ("com.ixlerel.dev1070938.app1175764.broadcast.ERROR".equals(action)) {
                        String text = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.ERROR_MESSAGE");
                        if (text != null) {
                            setTrackTitle(text);
                        }
                    }
                }
            }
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
     * Reconciles the cache service's per-track records with the files on disk and with playback,
     * off the main thread. activity must be set before execute. It returns whether any record
     * changed, and onPostExecute redraws the rows only then.
     */
    final class CacheSyncTask extends AsyncTask {
        Audioplayer_1615304516_c2ef6b0e45 activity;

        @Override
        protected final Object doInBackground(Object[] objects) {
            boolean result;
            result = false;
            Playlist playlist = activity.playlist;
            AudioCacheService cacheService = activity.audioCacheService;
            if ((playlist != null) && (cacheService != null)) {
                boolean cachingAllowed = NetworkPolicy.isAllowed();
                boolean queuedPrefetchAllowed = NetworkPolicy.isAllowed();
                boolean isPlaying = false;
                AudioItem track;
                // With a service the loop also updates playback states; without one only the files
                // are checked.
                if (activity.audioService != null) {
                    isPlaying = playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // When the service is on another list, isPlaying is false and the playback
                    // updates below are skipped.
                    track = (isPlaying) ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int trackCount = playlist.size();
                    boolean changed = false;
                    for (int index = 0; index < trackCount; ++index) {
                        // Checked for each item so onStop's cancel ends the loop early.
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            String src = item.uri;
                            boolean sameTrack = item.isSameTrack(track);
                            // Only tracks the cache service knows are reconciled.
                            if (cacheService.isAvailable(src)) {
                                CacheItem cacheItem = cacheService.getItem(src);
                                if (cacheItem.downloaded) {
                                    // A downloaded flag is cleared when the file is missing or
                                    // caching is not allowed. Example: a record flagged downloaded
                                    // whose file is gone is set to not downloaded and counts as a
                                    // change.
                                    if (!(cachingAllowed && isCachedFileAvailable(cacheService, src))) {
                                        cacheService.setItemDownloaded(src, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    // A DOWNLOADED state without the flag is confirmed when the
                                    // file exists, else reset to NONE.
                                    if (cachingAllowed && isCachedFileAvailable(cacheService, src)) {
                                        cacheService.setItemDownloaded(src, true);
                                    } else {
                                        cacheService.setItemStatus(src, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }

                                CacheItem.CacheState cacheState = cacheItem.state;
                                // QUEUED tracks are downloaded when allowed and downloadable; a
                                // PLAYING or STREAMING record on any track other than the one
                                // being played from this list is marked STOPPED.
                                if (queuedPrefetchAllowed && (cacheState == CacheItem.CacheState.QUEUED)) {
                                    if (item.isDownloadable() && (!item.type.isLiveStream())) {
                                        cacheService.download(item.uri);
                                    }
                                } else if (((cacheState == CacheItem.CacheState.PLAYING)
                                        || (cacheState == CacheItem.CacheState.STREAMING)) && ((!isPlaying) || (!sameTrack))) {
                                    cacheService.setItemStatus(src, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The track being played from this list gets STREAMING or PLAYING
                            // while playing and PAUSED while paused; in any other service state it
                            // is left alone and not counted as a change.
                            if ((isPlaying) && (sameTrack)) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        cacheService
                                                .setItemStatus(src, CacheItem.CacheState.STREAMING);
                                    } else {
                                        cacheService.setItemStatus(src, CacheItem.CacheState.PLAYING);
                                    }
                                } else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    cacheService.setItemStatus(src, CacheItem.CacheState.PAUSED);
                                }
                                changed = true;
                            }
                        }
                    }
                    result = changed;
                } else {
                    // Without a service only the file checks run.
                    int trackCount = playlist.size();
                    boolean changed = false;
                    for (int index = 0; index < trackCount; ++index) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            String src = item.uri;
                            if (cacheService.isAvailable(src)) {
                                CacheItem cacheItem = cacheService.getItem(src);
                                if (cacheItem.downloaded) {
                                    if (cachingAllowed && isCachedFileAvailable(cacheService, src)) {
                                        // A valid downloaded file needs no change and is not
                                        // counted.
                                        continue;
                                    }
                                    cacheService.setItemDownloaded(src, false);
                                } else {
                                    // Records neither flagged nor in the DOWNLOADED state are
                                    // skipped.
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cachingAllowed && isCachedFileAvailable(cacheService, src)) {
                                        cacheService.setItemDownloaded(src, true);
                                    } else {
                                        cacheService.setItemStatus(src, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                    result = changed;
                }
            }

            return result;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object o) {
            // The Boolean boxed from doInBackground's boolean result.
            Boolean changed = (Boolean) o;
            // Redraws the rows only for an uncancelled task that changed something.
            if ((!isCancelled()) && (changed))
                if ((activity.recyclerView != null)) {
                    RecyclerView.Adapter trackAdapter = activity.recyclerView.getAdapter();
                    if (trackAdapter != null) {
                        trackAdapter.notifyDataSetChanged();
                    }
                }
        }
    }
}
