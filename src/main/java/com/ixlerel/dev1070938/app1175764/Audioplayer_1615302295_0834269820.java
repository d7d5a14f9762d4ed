/*
 * Shows a playlist of audio tracks with play, pause, seek, shuffle and repeat controls, and drives
 * playback through a bound audio service and downloads through a bound cache service. The playlist
 * is either built at once from resource arrays or loaded, expanded and saved by the playlist
 * manager service, which answers with local broadcasts. Each playlist that arrives is handed to
 * the track list adapter and reconciled with the playlist the audio service already holds. State
 * broadcasts from the audio service then update the seek bar, buttons and title. onStart binds
 * both services and registers the receivers, and onStop saves the playlist, unbinds and
 * unregisters, so the service, cacheService and receiver fields are only set between those two
 * calls.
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
 * The activity serves as click listener for the transport buttons and as both item-click and
 * context-menu listener for the track list; refreshTrackList passes this instance to the adapter
 * for all three roles.
 */
public class Audioplayer_1615302295_0834269820 extends AndromoActivity
        implements View.OnClickListener,
        TrackListAdapter.ItemClickListener,
        TrackListAdapter.ContextMenuListener {

    /**
     * Dialog ids for showDialog. The fetch dialog shows a progress spinner while metadata loads
     * and is removed and replaced by the info dialog once the data arrives.
     */
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int TRACK_INFO_FETCH_DIALOG = 3;
    /**
     * Request code for the system write-settings screen; onActivityResult matches it to resume a
     * pending ringtone, notification or alarm request.
     */
    private static final int REQUEST_CODE_WRITE_SETTINGS_PERMISSIONS = 50;
    // Permission request codes, one per kind of system sound.
    private static final int RINGTONE_SET_RINGTONE = 1;
    /**
     * These values are also passed as the request code to requestPermissions and stored in
     * permissionRequestCode, so onRequestPermissionsResult can map a grant back to the kind of
     * system sound that was asked for.
     */
    private static final int RINGTONE_SET_NOTIFICATION = 2;
    private static final int RINGTONE_SET_ALARM = 3;
    // Context menu groups.
    private static final int GROUP_SET_RINGTONE = 1;
    /**
     * Each context menu item carries one of these values as its group id and the track index as
     * its item id; onContextItemSelected switches on the group and reads the index from the item
     * id.
     */
    private static final int GROUP_SET_NOTIFICATION_SOUND = 2;
    private static final int GROUP_SET_ALARM_SOUND = 3;
    private static final int GROUP_SHARE = 4;
    private static final int GROUP_TRACK_INFO = 6;
    private static final int GROUP_DOWNLOAD_AND_PLAY = 11;
    private static final int GROUP_DOWNLOAD = 12;
    private static final int GROUP_CANCEL_DOWNLOAD = 13;
    private static final int GROUP_PLAY = 14;
    private static final int GROUP_RESUME = 15;
    private static final int GROUP_PAUSE = 16;
    private static final int GROUP_STOP = 17;
    private static final int GROUP_CLEAR_PROGRESS = 18;
    private static final int GROUP_DELETE = 19;

    /**
     * Static helper shared by every instance of the activity; isParentReachable asks it whether a
     * parent screen can be reached for the "material" style.
     */
    private static AndromoActivity.ActivityHelper themeHelper = new AndromoActivity.ActivityHelper();
    private static boolean firstLaunch = true;
    /**
     * -1 means not yet set; onCreate fills it once from AppColors.getThemeId, and it is later
     * passed to AppColors.getAppName when a share text needs the app name as fallback.
     */
    int defaultThemeColor = -1;
    /**
     * Scroll offset of the info dialog's scroll view; captured in onSaveInstanceState while the
     * dialog shows and applied again by onPrepareDialog after recreation.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo text fields are written by the fetch callbacks or showStreamInfo, read by
     * onPrepareDialog to fill the info dialog, and saved in the instance state so the dialog can
     * be rebuilt after recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Set when a track info fetch starts and cleared when it ends or is cancelled; it is saved as
     * "GettingTrackInfo", and a non-null value after recreation lets onPrepareDialog start the
     * fetch again for the same item.
     */
    AudioItem pendingItem; // item currently being processed
    /**
     * Holds whichever fetch task is running so a cancelled progress dialog or onDestroy can stop
     * it.
     */
    TrackInfoTask infoTask;
    /**
     * Address of the last live stream whose status lookup failed as unreachable or as not a status
     * page; isNewBadHtml compares against it so that stream is not fetched again. It is kept
     * across recreation under the key "LastBad7Html".
     */
    volatile String lastBadHtml;
    /**
     * True while the info dialog is on screen; the OK button and cancel clear it. onPrepareDialog
     * fills the dialog only while it is set, and onCreate uses it to choose the maximum playlist
     * age.
     */
    boolean showingTrackInfo;
    /**
     * Kind of sound waiting for a permission, or -1 when nothing is pending; it always changes
     * together with pendingTrackIndex.
     */
    private int permissionRequestCode = -1;
    // Service to play the actual audio.
    private AudioService service;
    // Service to manage the cache.
    private AudioCacheService cacheService;
    /**
     * Overwritten from PodcastPreferences in every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    // Local broadcast manager for the service and playlist broadcasts.
    private LocalBroadcastManager localBroadcastManager;
    /**
     * The receivers are null while unregistered; onStart creates and registers each one only when
     * its field is null, and onStop unregisters it and sets it back to null.
     */
    private AudioServiceReceiver serviceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    // Asynchronous task to check for stale files in the cache.
    private CacheSyncTask cacheTask;
    /**
     * One Toast is created lazily and reused, so quick taps replace the message rather than queue
     * new toasts.
     */
    private Toast toast = null;
    /**
     * Both colours are recomputed by applyThemeColors; activeColor marks enabled controls and an
     * enabled shuffle or repeat mode, inactiveColor marks modes that are off.
     */
    private int activeColor = 0xdfffffff;
    private int inactiveColor = 0xdfffffff;
    private int toolbarColor;
    /**
     * serviceBound becomes true in onServiceConnected, and bindRequested is set before bindService
     * is called so onStart and playTrack do not bind twice; onStop resets both.
     */
    private boolean serviceBound = false, bindRequested = false, cacheBound;
    /**
     * These flags decide which entries onCreateContextMenu adds and whether onContextItemSelected
     * acts on them.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareInToolbar = true;
    private boolean titleBlinkVisible = false;
    /**
     * Created while the activity is constructed, so its posts run on that thread; fetch callbacks
     * use it to remove and show dialogs there.
     */
    private final Handler handler = new Handler();
    private int lastRotation = -1;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing; saved as
     * "StatusText" and compared with the no_track string to decide whether a new title should
     * replace it.
     */
    private String statusText;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar seekBar;
    private TextView titleView;
    /**
     * True when the playlist is managed by the playlist manager service (loaded, expanded and
     * saved as JSON) rather than built directly from resource arrays.
     */
    private boolean playlistExpandable;
    private android.view.View trackInfoView;
    private CacheHelper cacheLoadTask;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, -1 for none;
     * onServiceConnected or refreshTrackList plays it once, whichever first sees both a playlist
     * and a service, and then resets it to -1.
     */
    private int autoPlayTrackIndex = -1;
    /**
     * Track index waiting for a permission result, -1 when none.
     */
    private int pendingTrackIndex = -1;
    /**
     * When true, track 0 is played once a playlist and the service are both present; onCreate sets
     * it to false.
     */
    private boolean pendingAutoPlay;
    /**
     * The playlist shown in the list; it is replaced by a built playlist, by one the manager
     * broadcasts, or by the service's own instance when onServiceConnected finds they are the same
     * playlist.
     */
    private Playlist playlist;
    protected RecyclerView recyclerView;    // The RecyclerView.
    protected LinearLayoutManager layoutManager;    // Controls the view when it scrolls.
    private boolean retainingInstance;
    /**
     * Whether the options menu keeps its refresh item; it is true for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * Records a refresh animation asked for before the menu existed; onCreateOptionsMenu starts
     * the animation once refreshItem is known.
     */
    private boolean startProgressWhenReady;
    /**
     * Null while the menu has not been created or when the refresh item was removed.
     */
    private MenuItem refreshItem;
    /**
     * Started when playback is paused and stopped by stopTitleBlink or onDestroy.
     */
    private BlinkTimer titleBlinker =
            // Blinks the current time while paused.
            new BlinkTimer(new Runnable() {
                // Each tick flips the current-time view between visible and invisible; nothing
                // happens until that view has been looked up.
                public void run() {
                    if (currentTimeView != null) {
                        currentTimeView.setVisibility(titleBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                        titleBlinkVisible = !titleBlinkVisible;
                    }
                }
            });
    /**
     * Refreshes the seek bar and elapsed time, then posts itself again one second later only while
     * the service reports playing, so the loop ends on pause or stop; updateSeekBar posts it again
     * when playback is running.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            if (service == null) {
                return;
            }
            if (seekBar != null) {
                int position = service.getCurrentPosition();
                // A position of -1 is passed to the seek bar as is and shown as "0:00".
                if (position != -1) {
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    seekBar.setProgress(position);
                    setCurrentTimeText("0:00");
                }
                if (service.isPlaying()) {
                    // Posting through the seek bar ties the loop to that view; once onStop clears
                    // the field, the next run skips the update and does not repost.
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };
    // Service connection.
    private ServiceConnection serviceConnection = new ServiceConnection() {
        // Runs once binding completes; it stores the service, refreshes the controls and
        // reconciles the two playlists before any auto-play happens, so the play request uses the
        // right playlist.
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Set up communication with the service.
            service = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;
            updateSeekBar();
            // Restarts the blinking time display when the service is already paused on this
            // playlist.
            if ((service != null) && isCurrentPlaylistPlaying()) {
                AudioService.PlaybackState state = service.getPlaybackState();
                if (state == AudioService.PlaybackState.Paused) {
                    if (titleBlinker != null) {
                        titleBlinker.start();
                    }
                }
            }
            // When the service already holds a non-empty playlist that is the same as ours, its
            // instance is adopted here and in the adapter so both share one current index and
            // state. When it holds none or an empty one, ours is given to it. A different,
            // non-empty playlist is left playing untouched. Auto-play is turned off whenever a
            // playlist is adopted or handed over.
            if ((playlist != null) && (service != null)) {
                Playlist other = service.getPlaylist();
                if ((other != null) && (other.size() != 0)) {
                    if (playlist.isSamePlaylist(other)) {
                        playlist = other;
                        service.retryCount = 0;
                        service.setAutoPlay(false);
                        TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(other);
                        }
                    }
                } else {
                    service.setPlaylist(playlist);
                    service.retryCount = 0;
                    service.setAutoPlay(false);
                }
                // An explicit auto-play index takes precedence over pendingAutoPlay; both are
                // cleared afterwards, so this happens at most once per connection.
                if (autoPlayTrackIndex >= 0) {
                    playTrack(autoPlayTrackIndex);
                    autoPlayTrackIndex = -1;
                    pendingAutoPlay = false;
                } else {
                    if (pendingAutoPlay) {
                        playTrack(0);
                        pendingAutoPlay = false;
                    }
                }
            }
            // Shuffle and repeat icons are redrawn because the fallbacks of getShuffleMode and
            // getRepeatMode may now read from the service.
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };
    /**
     * On connection the cache service is pointed at its data file, a second file name is loaded if
     * the first is missing, and a CacheSyncTask is started with a reference back to this activity.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder binder) {
            cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheBound = true;

            // Set the cache file for the cache service.
            cacheService.setCurrentFile("audio_cache.dat");
            cacheService.loadIfMissing("Audioplayer_1615302295_0834269820_cache.dat");
            // The task reads playlist, service and cacheService from the activity, so it must
            // start only after cacheService has been set just above.
            cacheTask = new CacheSyncTask();
            cacheTask.activity = Audioplayer_1615302295_0834269820.this;
            cacheTask.execute();
        }

        public void onServiceDisconnected(ComponentName name) {
            // Only the flags are cleared here; onStop is where cacheService itself becomes null.
            cacheBound = false;
            cacheLoadTask = null;
        }
    };

    /**
     * Builds the share text from track metadata. Examples: title "Song" with album "A" and year
     * "2001" gives "Song (A, 2001)". Title "Song" with only an artist "B" gives "Song (B)". Remote
     * items add a space and their location after that. Without a title only the location is used.
     * A null item, or one with no title and no location, gives an empty string.
     */
    private String describeItem(AudioItem item) {
        String text = "";
        if (item != null) {
            String title = item.title;
            if ((title != null) && (title.length() > 0)) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasYear = (year != null) && (year.length() > 0);

                if (hasAlbum || hasArtist || hasYear) {
                    String result = title + " (";
                    if (hasAlbum) {
                        result += album;
                        if (hasArtist) {
                            result += ", " + artist;
                        }
                        if (hasYear) {
                            result += ", " + year;
                        }
                    } else {
                        if (hasArtist) {
                            result += artist;
                            if (hasYear) {
                                result += ", " + year;
                            }
                        } else if (hasYear) {
                            result += year;
                        }
                    }
                    result += ")";
                    title = result;
                }

                // The title is non-empty at this point, so remote items always get a separating
                // space before their location.
                if (item.isRemote()) {
                    text = (title.length() > 0 ? title + " " : title) + item.uri;
                } else {
                    text = title;
                }
            } else {
                if ((item.uri != null) && (item.uri.length() > 0)) {
                    text = item.uri;
                }
            }
        }

        // Any non-empty text is wrapped in the listening_to string resource, so the examples above
        // end up inserted into that resource's format.
        return text.length() > 0 ? getString(R.string.listening_to, text) : "";
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1615302295_0834269820_activity_title);
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static helper, asking for the "material" style.
        boolean result = themeHelper.isParentReachable(this, "material");
        return result;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class's onCreate must run first because the view lookups below need the content
        // layout.
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1615302295_0834269820_activity_title);
        // The music controls are inflated from a stub when the layout has one; NO_ID lets the
        // inflated root keep the id from its own layout, which onToolbarSwatchReady later looks
        // up.
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.music_controls);
            controlsStub.setInflatedId(View.NO_ID);
            if (controlsStub.inflate() == null) {
                controlsStub.setVisibility(View.GONE);
            }
        }
        // Button fields are filled lazily; updatePlayPauseButtons uses the same null-then-lookup
        // pattern.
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
        // Several methods call recyclerView.getAdapter() without a null check, so the layout must
        // contain this id.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Computed only when still -1.
        if (defaultThemeColor == -1) {
            defaultThemeColor = AppColors.getThemeId(this);
        }
        boolean restoringTrackInfo;
        // After recreation, the track info state, status text and menu flags are restored. A
        // pending fetch item counts as restoring track info, so the fetch dialog can restart it.
        if (savedInstanceState != null) {
            restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = restoringTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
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
            // The saved status text is put back into the title view right away.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }
        Intent intent = getIntent();
        // The auto-play extra is read only on a fresh launch, so recreating the activity, for
        // example on rotation, does not start the track again.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        pendingAutoPlay = false;
        // While the playlist manager is idle, the source is decided here. An expandable playlist
        // is requested from the manager and arrives later through PLAYLIST_LOADED or
        // PLAYLIST_NOT_LOADED. Otherwise a playlist is built at once from the resource arrays and
        // shown.
        if (!Audioplayer_1615302295_0834269820_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1615302295_0834269820_track_types,
                    R.array.Audioplayer_1615302295_0834269820_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // The 24-hour limit applies only on a fresh start without track info; while an
                // info dialog is shown or being restored, a maximum age of 0 is passed instead.
                loadPlaylistIfStale(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            } else {
                // Key, expansion mode, modes and id are set the same way as in expandPlaylist, so
                // a built playlist and an expanded one carry the same id.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.key = "Audioplayer_1615302295_0834269820/playlist_7";
                Playlist.PlaylistExpander filled = expander.withResources(this,
                        R.array.Audioplayer_1615302295_0834269820_track_files,
                        R.array.Audioplayer_1615302295_0834269820_track_titles,
                        R.array.Audioplayer_1615302295_0834269820_track_descriptions,
                        R.array.Audioplayer_1615302295_0834269820_track_types);
                filled.expansionMode = Playlist.ExpansionMode.AUTOMATIC;
                // Shuffle and repeat come from getShuffleMode and getRepeatMode, which read the
                // saved preferences first, so the built playlist starts with the user's last
                // choice.
                filled.shuffleMode = getShuffleMode();
                filled.repeatMode = getRepeatMode();
                filled.id = getClass().getName();
                playlist = filled.build();
                refreshTrackList();
            }
        } else {
            // When the manager is busy, the expandable flag is computed only on a fresh start;
            // after recreation the value restored above is kept, and the playlist arrives later
            // through a broadcast.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1615302295_0834269820_track_types,
                        R.array.Audioplayer_1615302295_0834269820_track_files);
            }
            if (Audioplayer_1615302295_0834269820_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }
        // Hardware volume keys then adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            lastRotation = defaultDisplay.getRotation();
        }
        // -1 tells applyThemeColors to derive the colours from the toolbar theme.
        applyThemeColors(-1);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int pos = item.getItemId();
        if (pos != -1) { // item id holds the track index
            int groupId = item.getGroupId();
            // Track info is handled before the switch: the item is remembered in pendingItem and
            // the fetch dialog is shown, and onPrepareDialog starts the actual fetch.
            if (groupId == GROUP_TRACK_INFO) {
                if (playlist != null) {
                    AudioItem item2 = playlist.getItem(pos);
                    if (item2 != null) {
                        pendingItem = item2;
                        showDialog(TRACK_INFO_FETCH_DIALOG);
                    }
                }
                return true;
            }
            // Cases that cannot call a bound cache service or need the audio service set this
            // intent; it is started once after the switch.
            Intent intent = null;
            boolean trackPlayEvent = false;
            switch (groupId) {
                // Setting a system sound first needs permission to write system settings; without
                // it the user is sent to the settings screen, and onActivityResult continues with
                // the storage permission.
                case GROUP_SET_RINGTONE: {
                    if (ringtoneEnabled) {
                        if (canWriteSettings()) {
                            requestSetSoundPermission(RINGTONE_SET_RINGTONE, pos);
                        } else {
                            requestWriteSettingsPermission(RINGTONE_SET_RINGTONE, pos);
                        }
                    }
                }
                break;

                case GROUP_SET_NOTIFICATION_SOUND: {
                    if (notificationEnabled) {
                        if (canWriteSettings()) {
                            requestSetSoundPermission(RINGTONE_SET_NOTIFICATION, pos);
                        } else {
                            requestWriteSettingsPermission(RINGTONE_SET_NOTIFICATION, pos);
                        }
                    }
                }
                break;

                case GROUP_SET_ALARM_SOUND: {
                    if (alarmEnabled) {
                        if (canWriteSettings()) {
                            requestSetSoundPermission(RINGTONE_SET_ALARM, pos);
                        } else {
                            requestWriteSettingsPermission(RINGTONE_SET_ALARM, pos);
                        }
                    }
                }
                break;

                // Shares the selected track's description as plain text; an empty description
                // falls back to the app name inside the listening_to string.
                case GROUP_SHARE: {
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(pos);
                            if (selectedItem != null) {
                                String text = describeItem(selectedItem);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to,
                                            AppColors.getAppName(Audioplayer_1615302295_0834269820.this, defaultThemeColor));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(Audioplayer_1615302295_0834269820.this,
                                        R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(Audioplayer_1615302295_0834269820.this,
                                    R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                }
                break;

                // Play and resume both go through playTrack and count as a play event for
                // analytics.
                case GROUP_PLAY:
                case GROUP_RESUME: {
                    playTrack(pos);
                    trackPlayEvent = true;
                }
                break;

                // Live streams and items that cannot be downloaded are skipped silently. A bound
                // cache service downloads directly; otherwise a DOWNLOAD intent with AUTOPLAY
                // false starts it.
                case GROUP_DOWNLOAD: {
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(pos);
                        if ((selectedItem != null) && selectedItem.isDownloadable()
                                && !selectedItem.type.isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(selectedItem.uri);
                            } else {
                                intent = new Intent("com.ixlerel.dev1070938.app1175764.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.FROM_URI", selectedItem.uri);
                                intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.AUTOPLAY", false);
                            }
                        }
                    }
                }
                break;

                // Download-and-play builds a PendingIntent for the audio service's PLAY action
                // with the track index, player type 0, the playlist id, the manager's action
                // prefix and the title when present. A nested PendingIntent lets the service ask
                // the manager to load the saved playlist JSON. The whole intent goes to the cache
                // service, either through enqueueDownload or as the AUTOPLAY_INTENT extra.
                case GROUP_DOWNLOAD_AND_PLAY: {
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(pos);
                        if ((selectedItem != null) && selectedItem.isDownloadable()
                                && !selectedItem.type.isLiveStream()) {
                            // Each PendingIntent gets its own request code from
                            // RequestCodes.next(); with flags 0, a PendingIntent that matched an
                            // existing one on action, component and request code would reuse it
                            // and its old extras.
                            int requestCode = RequestCodes.next();
                            Playlist currentPlaylist = playlist;
                            String itemTitle = selectedItem.title;
                            Intent autoPlayIntent =
                                    new Intent("com.ixlerel.dev1070938.app1175764.audio.action.PLAY", null, this,
                                            AudioService.class);
                            autoPlayIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.TRACK_INDEX", pos);
                            autoPlayIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYER_TYPE", 0);
                            if (currentPlaylist != null) {
                                autoPlayIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYLIST_ID",
                                        currentPlaylist.id);
                            }
                            autoPlayIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYLIST_MANAGER_PREFIX",
                                    Audioplayer_1615302295_0834269820_PlaylistManager.getActionPrefix());
                            if ((itemTitle != null) && !itemTitle.isEmpty()) {
                                autoPlayIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.TITLE", itemTitle);
                            }

                            // Lets the service ask the playlist manager to load the playlist.
                            Intent loadIntent = Audioplayer_1615302295_0834269820_PlaylistManager.createLoadIntent(this,
                                    "Audioplayer_1615302295_0834269820_playlist.json");
                            autoPlayIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));

                            PendingIntent autoPlayPendingIntent =
                                    PendingIntent.getService(this, requestCode, autoPlayIntent, 0);
                            // A null PendingIntent means no play request can be scheduled, so the
                            // user gets an error toast and nothing is downloaded.
                            if (autoPlayPendingIntent != null) {
                                if (cacheService != null) {
                                    cacheService.enqueueDownload(selectedItem.uri, false, true,
                                            autoPlayPendingIntent);
                                } else {
                                    intent = new Intent("com.ixlerel.dev1070938.app1175764.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.FROM_URI",
                                            selectedItem.uri);
                                    intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.AUTOPLAY", true);
                                    intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.AUTOPLAY_INTENT",
                                            autoPlayPendingIntent);
                                }
                                trackPlayEvent = true;
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                break;

                // Removes the cached file through the bound service, or sends a DELETE intent with
                // the item's location when the service is not bound.
                case GROUP_DELETE: {
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(pos);
                        if (selectedItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteCachedFile(selectedItem.uri);
                            } else {
                                intent = new Intent("com.ixlerel.dev1070938.app1175764.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.FROM_URI", selectedItem.uri);
                            }
                        }
                    }
                }
                break;

                // Cancelling needs a bound cache service; there is no intent fallback, so the
                // choice does nothing while unbound.
                case GROUP_CANCEL_DOWNLOAD: {
                    if ((playlist != null) && (cacheService != null)) {
                        AudioItem selectedItem = playlist.getItem(pos);
                        if (selectedItem != null) {
                            cacheService.cancelDownload(selectedItem.uri);
                        }
                    }
                }
                break;

                // Stop and pause act only when the menu refers to the track that is current in the
                // service's playlist, and that playlist is the same as the one shown; otherwise
                // the choice is ignored.
                case GROUP_STOP: {
                    if ((service != null) && (playlist != null)
                            && playlist.isSamePlaylist(service.getPlaylist()) && playlist.isCurrentIndex(pos)) {
                        service.retryCount = 0;
                        service.setAutoPlay(false);
                        intent = new Intent(service.getStopAction(), null, this, service.getClass());
                    }
                }
                break;

                case GROUP_PAUSE: {
                    if ((service != null) && (playlist != null)
                            && playlist.isSamePlaylist(service.getPlaylist()) && playlist.isCurrentIndex(pos)) {
                        service.retryCount = 0;
                        service.setAutoPlay(false);
                        intent = new Intent(service.getPauseAction(), null, this, service.getClass());
                    }
                }
                break;

                // For the track that is currently loaded, clearing seeks back to 0 and also resets
                // the cached size; for any other track only the cached size is set to 0, which
                // needs a bound cache service. The list is redrawn only when something was done.
                case GROUP_CLEAR_PROGRESS: {
                    boolean handled = false;
                    if ((service != null) && (playlist != null)) {
                        if (playlist.isSamePlaylist(service.getPlaylist()) && playlist.isCurrentIndex(pos)) {
                            service.retryCount = 0;
                            service.setAutoPlay(false);
                            service.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setItemSize(playlist.getUri(pos), 0);
                            }
                            handled = true;
                        } else if (cacheService != null) {
                            cacheService.setItemSize(playlist.getUri(pos), 0);
                            handled = true;
                        }
                        if (handled) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;

                default:
                    return super.onContextItemSelected(item);
            }
            // Starts whichever fallback intent one of the cases prepared.
            if (intent != null) {
                startService(intent);
            }
            // The analytics calls before logEvent only compute values; the event itself uses fixed
            // category, action and label strings.
            if (trackPlayEvent) {
                getAnalyticsEvent();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1615302295_0834269820");
            }
            return true;
        }

        // An item id of -1 carries no track index and is left to the base class.
        return super.onContextItemSelected(item);
    }

    /**
     * Stores the kind and index first so a dialog answer or permission result, which arrive later,
     * can resume the request. If storage write permission is missing, the rationale dialog is
     * shown or permission is requested directly with the kind as request code; if it is granted,
     * the sound is set at once and the pending fields are cleared.
     */
    private void requestSetSoundPermission(int kind, int index) {
        this.permissionRequestCode = kind;
        this.pendingTrackIndex = index;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                // Uses the stored permissionRequestCode, which still equals kind
                                // unless another request replaced it before the user answered.
                                ActivityCompat.
                                        requestPermissions(Audioplayer_1615302295_0834269820.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);
                            }
                            break;

                            // showConfirmDialog gives this listener to both buttons, so the
                            // negative branch is the Cancel button and clears the pending request.
                            case DialogInterface.BUTTON_NEGATIVE: {
                                permissionRequestCode = -1;
                                pendingTrackIndex = -1;
                            }
                            break;

                            default:
                                permissionRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                };

                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        permissionRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                };
                String message = getString(R.string.file_save_permission_request);
                showConfirmDialog(message, listener, cancelListener);
            } else {// No explanation needed, we can request the permission.
                // The kind becomes the request code, so onRequestPermissionsResult knows which
                // sound type to set.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        kind);
            }
        } else { // Permission has already been granted
            switch (kind) {
                case RINGTONE_SET_RINGTONE: {
                    setSystemSound(index, RingtoneManager.TYPE_RINGTONE);
                }
                break;
                case RINGTONE_SET_NOTIFICATION: {
                    setSystemSound(index, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
                case RINGTONE_SET_ALARM: {
                    setSystemSound(index, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            this.permissionRequestCode = -1;
            this.pendingTrackIndex = -1;
        }
    }

    /**
     * Asks the playlist manager to expand the playlist from the resource arrays and save the
     * result. An empty playlist carrying the same key, modes and id is placed into the manager's
     * current slot before the service starts; the result arrives as PLAYLIST_EXPANDED or an ERROR
     * broadcast, and the refresh animation runs until then.
     */
    private void expandPlaylist() {
        Intent expandIntent = new Intent("com.ixlerel.dev1070938.app1175764.Audioplayer_1615302295_0834269820.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1615302295_0834269820_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(Audioplayer_1615302295_0834269820.this);
        expander.key = "Audioplayer_1615302295_0834269820/playlist_7";
        expander.expansionMode = Playlist.ExpansionMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.id = getClass().getName();
        Audioplayer_1615302295_0834269820_PlaylistManager.setCurrentPlaylist(expander.build());
        expandIntent
                .putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILES_RES_ID",
                        R.array.Audioplayer_1615302295_0834269820_track_files);
        expandIntent
                .putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TITLES_RES_ID",
                        R.array.Audioplayer_1615302295_0834269820_track_titles);
        expandIntent
                .putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                        R.array.Audioplayer_1615302295_0834269820_track_descriptions);
        expandIntent
                .putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                        R.array.Audioplayer_1615302295_0834269820_track_types);
        expandIntent
                .putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME",
                        "Audioplayer_1615302295_0834269820_playlist.json");
        // Saving after expansion is left to the manager, which is why the PLAYLIST_EXPANDED
        // handler does not call savePlaylist.
        expandIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);
        startRefreshAnimation();
    }

    private SharedPreferences getPrefs() {
        // This preferences file holds the shuffle and repeat modes; the list position uses the
        // activity's own getPreferences file instead.
        SharedPreferences result = getSharedPreferences("com.ixlerel.dev1070938.app1175764.AudioActivity",
                Context.MODE_PRIVATE);
        return result;
    }

    private Playlist.RepeatMode getRepeatMode() {
        // loadSavedRepeatMode supplies OFF when nothing is saved, so the playlist and service
        // fallbacks below apply only if getPrefs returns null.
        Playlist.RepeatMode repeat = loadSavedRepeatMode();
        if (repeat == null) {
            if (playlist != null) {
                repeat = playlist.repeatMode;
            } else if (service != null) {
                repeat = service.getRepeatMode();
            } else {
                repeat = Playlist.RepeatMode.OFF;
            }
        }
        return repeat;
    }

    private Playlist.ShuffleMode getShuffleMode() {
        // Same order as getRepeatMode: saved preference, then playlist, then service, then
        // SEQUENTIAL, and the saved lookup already defaults to SEQUENTIAL.
        Playlist.ShuffleMode shuffle = loadSavedShuffleMode();
        if (shuffle == null) {
            if (playlist != null) {
                shuffle = playlist.shuffleMode;
            } else if (service != null) {
                shuffle = service.getShuffleMode();
            } else {
                shuffle = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffle;
    }

    private Playlist.RepeatMode loadSavedRepeatMode() {
        Playlist.RepeatMode repeat = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // A stored string that is not a RepeatMode constant name makes valueOf throw
            // IllegalArgumentException.
            repeat = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
                    Playlist.RepeatMode.OFF.name()));
        }
        return repeat;
    }

    private Playlist.ShuffleMode loadSavedShuffleMode() {
        Playlist.ShuffleMode shuffle = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // As with the repeat mode, a stored name that is not a ShuffleMode constant makes
            // valueOf throw.
            shuffle = Playlist.ShuffleMode.valueOf(prefs
                    .getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return shuffle;
    }

    private boolean isCurrentPlaylistPlaying() {
        // True whenever the service holds the same playlist as this screen, whether it is actually
        // playing, paused or stopped.
        return (service != null) && (playlist != null) && (playlist.isSamePlaylist(service.getPlaylist()));
    }

    private void setTrackTitle(String text) {
        // statusText is updated even when the title view cannot be found, so a later save or
        // comparison sees the latest text.
        statusText = text;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(text);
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

    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    private void stopRefreshAnimation() {
        // Expanding the refresh item's action view shows the progress indicator; collapsing it
        // hides it. Stopping also drops any deferred start.
        if (refreshItem != null) {
            MenuItemCompat.collapseActionView(refreshItem);
        }
        startProgressWhenReady = false;
    }

    private void startRefreshAnimation() {
        // Without a menu item yet, the request is remembered and onCreateOptionsMenu starts the
        // animation once the menu exists.
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    private void updateSeekBar() {
        // The seek bar is looked up on every call because onStop clears the field.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            boolean presenting =
                    (service != null) && isCurrentPlaylistPlaying();
            // When the service holds this playlist, the bar is enabled and filled from the
            // prepared player; otherwise every control is reset to the no-track state.
            if (presenting) {
                seekBar.setEnabled(true);
                if (service.isPrepared()) {
                    int duration = service.getDuration();
                    seekBar.setMax(duration);
                    // The service's now-playing text replaces the title only when nothing
                    // meaningful is shown yet, so an error message shown earlier is kept.
                    if ((titleView == null) ||
                            (statusText == null) ||
                            statusText.equals(getString(R.string.no_track)))
                        setTrackTitle(service.getNowPlayingText());
                    int position = service.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    duration = service.getDuration();
                    if (duration != -1) {
                        setTotalTimeText(TimeFormatter.format(duration));
                    } else {
                        setTotalTimeText("0:00");
                    }
                    if (service.isPlaying()) {
                        // Starts the once-per-second progress loop while playing.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // The listener is replaced on every call. Only drags by the user seek, and only
                // while the service holds this playlist; the elapsed time follows the drag in
                // either case.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public void onStopTrackingTouch(SeekBar sb) {
                    }

                    public void onStartTrackingTouch(SeekBar sb) {
                    }

                    public void onProgressChanged(SeekBar sb, int progress,
                                                  boolean fromUser) {
                        if (fromUser && (service != null)) {
                            if (isCurrentPlaylistPlaying()) {
                                service.seekTo(progress);
                            }
                            setCurrentTimeText(TimeFormatter.format(progress));
                        }
                    }
                });
                // The buttons follow the service's actual playing state.
                updatePlayPauseButtons(service.isPlaying());
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopTitleBlink();
                // The list is redrawn so no row keeps showing a playing marker.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void updatePlayPauseButtons(boolean isPlaying) {
        // Exactly one of the two buttons is visible: pause only while playing a playlist the
        // service shares with this screen, play otherwise.
        boolean presenting = isPlaying && isCurrentPlaylistPlaying();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setVisibility(presenting ? View.GONE : View.VISIBLE);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(presenting ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onItemClick(int position) {
        // Negative positions, such as a row that no longer has an adapter position, are ignored.
        if (position < 0) {
            return;
        }

        playTrack(position);

        getAnalyticsEvent();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1615302295_0834269820");
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, int position) {
        // The menu is built only for a valid index, and every item carries that index as its id
        // for onContextItemSelected. A ringtone entry is added only on devices with a phone
        // service.
        if ((playlist != null) && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                contextMenu.setHeaderTitle(item.title);
                contextMenu.add(GROUP_TRACK_INFO, position, Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled) {
                if (hasPhoneService()) {
                    contextMenu.add(GROUP_SET_RINGTONE, position, Menu.NONE,
                            R.string.audio_context_menu_ringtone);
                }
            }
            if (notificationEnabled) {
                contextMenu.add(GROUP_SET_NOTIFICATION_SOUND, position,
                        Menu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                contextMenu.add(GROUP_SET_ALARM_SOUND, position, Menu.NONE,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                contextMenu.add(GROUP_SHARE, position, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    private static String getAnalyticsEvent() {
        // Returns "audio_event"; the lowercase call runs on a fixed string.
        return "Audio".toLowerCase() + "_event";
    }

    private void playTrack(int trackIndex) {
        // The current index is moved even when nothing can be played, so the list shows the
        // selection.
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? (AudioItem) adapter.getItem(trackIndex) : null;
        // The play request is sent only when the adapter has an item at that index and the service
        // is bound; the service gets this playlist with retries reset and auto-play off before the
        // PLAY intent is started.
        if ((item != null) && (service != null)) {
            service.setPlaylist(playlist);
            service.retryCount = 0;
            service.setAutoPlay(false);

            Intent playIntent =
                    new Intent(service.getPlayAction(), null, this, service.getClass());
            playIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.TRACK_INDEX", trackIndex);
            startService(playIntent);
            // Clearing the cached title view makes the next setTrackTitle look it up again.
            titleView = null;

            // If the service is not yet bound, binding with the play intent is requested and
            // onServiceConnected refreshes the controls; otherwise the seek bar is refreshed now.
            if (!serviceBound) {
                bindRequested = true;
                bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    public void onClick(View source) {
        if (source == null) {
            return;
        }

        int id = source.getId();
        // Play resumes at the playlist's current index, or index 0 without a playlist; for
        // example, with current index 3 the intent carries TRACK_INDEX 3.
        if (id == R.id.play) {
            if (service != null) {
                service.setPlaylist(playlist);
                service.retryCount = 0;

                Intent playIntent =
                        new Intent(service.getPlayAction(), null, this, service.getClass());
                int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                playIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.TRACK_INDEX", trackIndex);
                playIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYER_TYPE", 0);
                startService(playIntent);

                getAnalyticsEvent();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1615302295_0834269820");
            }
        } else if (id == R.id.pause) {
            if (service != null) {
                startService(new Intent(service.getPauseAction(), null, this, service.getClass()));
            }
        } else if (id == R.id.stop) {
            if (service != null) {
                startService(new Intent(service.getStopAction(), null, this, service.getClass()));
            }
        } else if (id == R.id.prev) {
            // Previous and next go through the service when it holds this playlist; otherwise only
            // the local index moves and the list is redrawn, without starting playback.
            if (isCurrentPlaylistPlaying()) {
                startService(new Intent(service.getPreviousAction(), null, this, service.getClass()));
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
        } else if (id == R.id.next) {
            if (isCurrentPlaylistPlaying()) {
                startService(new Intent(service.getNextAction(), null, this, service.getClass()));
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
        } else if (id == R.id.indicator_shuffle) {
            // The shuffle button toggles between SEQUENTIAL and SHUFFLE and announces the new
            // state in a toast.
            Playlist.ShuffleMode shuffle = getShuffleMode();
            if (shuffle == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(
                        R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(
                        R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // The repeat button cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
            Playlist.RepeatMode repeat = getRepeatMode();
            //noinspection SwitchStatementWithoutDefaultBranch
            switch (repeat) {
                case OFF: {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                }
                break;
                case ONE_TRACK: {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                }
                break;
                case ALL_TRACKS: {
                    setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                }
                break;
            }
        }
    }

    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
                                   DialogInterface.OnCancelListener cancelListener) {
        // The same listener handles both buttons and tells them apart by the which argument; the
        // cancel listener handles back presses and taps outside.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create().show();
    }

    /**
     * Applies a shuffle mode to the local playlist, to the service's playlist, to the icon and to
     * the saved preference, then shows the toast when there is one. Turning shuffle off only sets
     * the mode; no reordering happens here.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffle, String toastMessage) {
        if (playlist != null) {
            playlist.shuffleMode = shuffle;
            if (shuffle == Playlist.ShuffleMode.SHUFFLE) {
                // Shuffling reorders the local playlist, so the list is redrawn.
                playlist.shuffle();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
        Playlist other = null;
        if (service != null) {
            other = service.getPlaylist();
        }
        if (other != null) {
            other.shuffleMode = shuffle;
            if (shuffle == Playlist.ShuffleMode.SHUFFLE) {
                // The service's playlist is shuffled on its own only when its order differs from
                // the local one; with no local playlist it is always shuffled.
                boolean shuffled = (playlist != null) ? !other.hasSameOrder(playlist) : true;
                if (shuffled) {
                    other.shuffle();
                }
            }
        }
        updateShuffleIcon(shuffle);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", shuffle.name());
                // commit writes synchronously, so the mode is stored before the toast shows.
                edit.commit();
            }
        }
        if ((toastMessage != null) && (toastMessage.length() > 0)) {
            showToast(toastMessage);
        }
    }

    /**
     * Tints the shuffle icon with activeColor when shuffle is on and inactiveColor otherwise; the
     * drawable itself is reset only for SEQUENTIAL and the default branch.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode shuffle) {
        ImageButton indicatorView = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (indicatorView != null) {
            int drawableId = R.drawable.ic_shuffle_black_24dp;
            int color = inactiveColor;
            switch (shuffle) {
                case SEQUENTIAL: {
                    indicatorView
                            .setImageDrawable(getResources().getDrawable(drawableId));
                    color = inactiveColor;
                }
                break;

                case SHUFFLE: {
                    color = activeColor;
                }
                break;

                default: {
                    indicatorView
                            .setImageDrawable(getResources().getDrawable(drawableId));
                    indicatorView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
                }
            }
            indicatorView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies a repeat mode to the service, the local playlist, the icon and the saved preference,
     * then shows the toast when there is one; missing service or playlist are skipped.
     */
    private void setRepeatMode(Playlist.RepeatMode repeat, String toastMessage) {
        if (service != null) {
            service.setRepeatMode(repeat);
        }
        if (playlist != null) {
            playlist.repeatMode = repeat;
        }
        updateRepeatIcon(repeat);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeat.name());
                edit.commit();
            }
        }
        if ((toastMessage != null) && (toastMessage.length() > 0)) {
            showToast(toastMessage);
        }
    }

    /**
     * ONE_TRACK swaps to the repeat-one drawable, while OFF and ALL_TRACKS use the plain repeat
     * drawable. The tint applied after the switch is activeColor for either repeating mode and
     * inactiveColor for OFF.
     */
    private void updateRepeatIcon(Playlist.RepeatMode repeat) {
        ImageView indicatorView = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicatorView != null) {
            int drawableId = R.drawable.ic_repeat_black_24dp;
            int color = inactiveColor;
            switch (repeat) {
                case OFF: {
                    indicatorView
                            .setImageDrawable(getResources().getDrawable(drawableId));
                    color = inactiveColor;
                }
                break;

                case ONE_TRACK: {
                    indicatorView
                            .setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = activeColor;
                }
                break;

                case ALL_TRACKS: {
                    indicatorView
                            .setImageDrawable(getResources().getDrawable(drawableId));
                    // The SRC_IN filter applied after the switch replaces this primary-colour
                    // filter.
                    indicatorView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    color = activeColor;
                }
                break;

                default: {
                    indicatorView
                            .setImageDrawable(getResources().getDrawable(drawableId));
                    indicatorView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
                }
            }
            indicatorView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public void onDestroy() {
        // The fetch task is cancelled and references cleared before the base class tears down, so
        // a late callback finds no pending item.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        service = null;
        if (titleBlinker != null) {
            titleBlinker.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The list position is saved on every pause and restored by refreshTrackList.
        saveListPosition();
        retainingInstance = false;
    }

    private void restoreListPosition() {
        // Scrolls to the saved first fully visible row, or to row 0 when nothing is saved.
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            final int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(listIndex);
        }
    }

    private void saveListPosition() {
        if (layoutManager == null) {
            return;
        }
        // findFirstCompletelyVisibleItemPosition returns -1 when no row is fully visible, which is
        // stored as 0.
        int index = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (index == -1) index = 0;
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putInt("listIndex", index);
                // The playlist's player state name and current track index are stored alongside
                // the list position.
                if (playlist != null) {
                    String playerStateName = playlist.playerState.name();
                    edit.putString("playerState", playerStateName);
                    int trackIndex = playlist.getCurrentIndex();
                    edit.putInt("currentTrack", trackIndex);
                }
                edit.commit();
            }
        }
    }

    private void refreshTrackList() {
        if (recyclerView == null) return;

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // The adapter is created once, with this activity as its item-click listener, context-menu
        // listener and context; later calls only swap in the new playlist.
        if (adapter == null) {
            recyclerView.setAdapter(new TrackListAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_audioplayer_1615302295_0834269820)); // adapter
        } else {
            TrackListAdapter trackAdapter = (TrackListAdapter) recyclerView.getAdapter();
            if (trackAdapter != null) {
                trackAdapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();

        // Auto-play needs both a playlist and the service. An explicit index plays when the
        // service is stopped, or paused on a different playlist, and is consumed either way.
        // Without one, track 0 plays under the same condition only when pendingAutoPlay is set.
        if ((playlist != null) && (service != null)) {
            if (autoPlayTrackIndex >= 0) {
                boolean isSame = playlist.isSamePlaylist(service.getPlaylist());
                if (service.isStopped() || (service.isPaused() && !isSame)) playTrack(autoPlayTrackIndex);
                autoPlayTrackIndex = -1;
            } else {
                if (!pendingAutoPlay) {
                    // Returning here leaves pendingAutoPlay untouched.
                    return;
                }
                boolean isSame = playlist.isSamePlaylist(service.getPlaylist());
                if (service.isStopped() || (service.isPaused() && !isSame))
                    playTrack(0);
            }
            pendingAutoPlay = false;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            // Canceling the progress dialog stops the fetch and removes the dialog, so the next
            // showDialog builds it afresh; with no task running, the cancel leaves state as it is.
            case TRACK_INFO_FETCH_DIALOG: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
                            removeDialog(TRACK_INFO_FETCH_DIALOG);
                        }
                    }
                });

            }
            break;

            case TRACK_INFO_DIALOG: {
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
                // can read its scroll offset.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            // OK and cancel both clear showingTrackInfo, so a later recreation
                            // does not reopen the dialog.
                            public void onClick(DialogInterface dialog, int whichButton) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
            }
            break;

            default: {
                dialog = super.onCreateDialog(id);
            }
        }

        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case TRACK_INFO_DIALOG: {
                // Each section's heading, divider line and text are shown only when its value is
                // non-empty; an empty title falls back to the track_has_no_title string.
                if (showingTrackInfo) {
                    if (trackInfoView != null) {
                        TextView trackTitleView =
                                (TextView) trackInfoView.findViewById(R.id.title_text);
                        if (trackTitleView != null) {
                            String text =
                                    trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
                                            : getString(R.string.track_has_no_title);
                            trackTitleView.setText(text);
                        }

                        View artistHeaderView =
                                trackInfoView.findViewById(R.id.artist_heading);
                        View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                        TextView artistTextView =
                                (TextView) trackInfoView.findViewById(R.id.artist_text);
                        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                            if (artistHeaderView != null) {
                                artistHeaderView.setVisibility(View.VISIBLE);
                            }
                            if (artistLineView != null) {
                                artistLineView.setVisibility(View.VISIBLE);
                            }
                            if (artistTextView != null) {
                                artistTextView.setText(trackInfoArtist);
                                artistTextView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (artistHeaderView != null) {
                                artistHeaderView.setVisibility(View.GONE);
                            }
                            if (artistLineView != null) {
                                artistLineView.setVisibility(View.GONE);
                            }
                            if (artistTextView != null) {
                                artistTextView.setVisibility(View.GONE);
                            }
                        }

                        View albumHeaderView = trackInfoView.findViewById(R.id.album_heading);
                        View albumLineView = trackInfoView.findViewById(R.id.album_line);
                        TextView albumTextView =
                                (TextView) trackInfoView.findViewById(R.id.album_text);
                        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                            if (albumHeaderView != null) {
                                albumHeaderView.setVisibility(View.VISIBLE);
                            }
                            if (albumLineView != null) {
                                albumLineView.setVisibility(View.VISIBLE);
                            }
                            if (albumTextView != null) {
                                albumTextView.setText(trackInfoAlbum);
                                albumTextView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (albumHeaderView != null) {
                                albumHeaderView.setVisibility(View.GONE);
                            }
                            if (albumLineView != null) {
                                albumLineView.setVisibility(View.GONE);
                            }
                            if (albumTextView != null) {
                                albumTextView.setVisibility(View.GONE);
                            }
                        }

                        View yearHeaderView = trackInfoView.findViewById(R.id.year_heading);
                        View yearLineView = trackInfoView.findViewById(R.id.year_line);
                        TextView yearTextView =
                                (TextView) trackInfoView.findViewById(R.id.year_text);
                        if (trackInfoYear != null && trackInfoYear.length() > 0) {
                            if (yearHeaderView != null) {
                                yearHeaderView.setVisibility(View.VISIBLE);
                            }
                            if (yearLineView != null) {
                                yearLineView.setVisibility(View.VISIBLE);
                            }
                            if (yearTextView != null) {
                                yearTextView.setText(trackInfoYear);
                                yearTextView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (yearHeaderView != null) {
                                yearHeaderView.setVisibility(View.GONE);
                            }
                            if (yearLineView != null) {
                                yearLineView.setVisibility(View.GONE);
                            }
                            if (yearTextView != null) {
                                yearTextView.setVisibility(View.GONE);
                            }
                        }

                        View shoutcastHeaderView = trackInfoView.findViewById(R.id.shoutcast_heading);
                        View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                        TextView shoutcastTextView =
                                (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                            if (shoutcastHeaderView != null) {
                                shoutcastHeaderView.setVisibility(View.VISIBLE);
                            }
                            if (shoutcastLineView != null) {
                                shoutcastLineView.setVisibility(View.VISIBLE);
                            }
                            if (shoutcastTextView != null) {
                                shoutcastTextView.setText(trackInfoShoutcast);
                                shoutcastTextView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (shoutcastHeaderView != null) {
                                shoutcastHeaderView.setVisibility(View.GONE);
                            }
                            if (shoutcastLineView != null) {
                                shoutcastLineView.setVisibility(View.GONE);
                            }
                            if (shoutcastTextView != null) {
                                shoutcastTextView.setVisibility(View.GONE);
                            }
                        }

                        View descriptionHeaderView = trackInfoView.findViewById(R.id.description_heading);
                        View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                        TextView descriptionTextView =
                                (TextView) trackInfoView.findViewById(R.id.description_text);
                        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                            if (descriptionHeaderView != null) {
                                descriptionHeaderView.setVisibility(View.VISIBLE);
                            }
                            if (descriptionLineView != null) {
                                descriptionLineView.setVisibility(View.VISIBLE);
                            }
                            if (descriptionTextView != null) {
                                descriptionTextView.setText(trackInfoDescription);
                                descriptionTextView.setVisibility(View.VISIBLE);
                                final ScrollView scrollView =
                                        (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                                if (scrollView != null) {
                                    // Posting the scroll waits until the new text has been laid
                                    // out, so the saved offset can be reached.
                                    scrollView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            scrollView.scrollTo(0, trackInfoScrollY);
                                        }
                                    });
                                }
                            }
                        } else {
                            if (descriptionHeaderView != null) {
                                descriptionHeaderView.setVisibility(View.GONE);
                            }
                            if (descriptionLineView != null) {
                                descriptionLineView.setVisibility(View.GONE);
                            }
                            if (descriptionTextView != null) {
                                descriptionTextView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
            break;
            case TRACK_INFO_FETCH_DIALOG: {
                final AudioItem selectedItem = pendingItem;
                if (selectedItem != null) {
                    // Live streams are queried for status metadata. When the address equals the
                    // last failed one, or is null, empty metadata is shown at once without a
                    // network request.
                    if (selectedItem.type.isLiveStream()) {
                        if (!isNewBadHtml(selectedItem.uri)) { // same as last bad one
                            showStreamInfo(selectedItem, ShoutcastMetadata.empty());
                        } else {
                            pendingItem = selectedItem;
                            MetadataFetchTask.DataCallback listener =
                                    new MetadataFetchTask.DataCallback() {
                                        @Override
                                        public void onMetadata(ShoutcastMetadata metadata) {
                                            showStreamInfo(selectedItem, metadata);
                                        }

                                        @Override
                                        public void onError(String url, int code) {
                                            // A stream that can't be reached or has no status page
                                            // is not asked again.
                                            if (code == MetadataFetchTask.ERROR_NOT_SHOUTCAST
                                                    || code == MetadataFetchTask.ERROR_UNREACHABLE) {
                                                lastBadHtml = url;
                                            }
                                            showStreamInfo(selectedItem, ShoutcastMetadata.empty());
                                        }
                                    };
                            MetadataFetchTask fetchTask = new MetadataFetchTask(listener);
                            // Stored in infoTask so canceling the progress dialog or onDestroy can
                            // stop it.
                            infoTask = fetchTask;
                            fetchTask.execute(new String[]{selectedItem.uri});
                        }
                    } else {
                        // Other tracks have their tags read, from an asset file descriptor for
                        // bundled assets or from the location for everything else; the shared
                        // callback fills the fields and posts the dialog swap to the handler.
                        final AudioItem item = selectedItem;
                        pendingItem = item;
                        TrackInfoCallback listener =
                                new TrackInfoCallback() {
                                    @Override
                                    public void onTrackInfo(TrackInfo info) {
                                        // An empty fetched title falls back to the playlist title.
                                        // Artist, album and year are stored as fetched, null when
                                        // nothing could be read, and empty or null sections are
                                        // hidden when the info dialog is prepared.
                                        trackInfoTitle = (info != null) && (info.title.length() > 0) ? info.title : item.title;
                                        trackInfoAlbum = info != null ? info.album : null;
                                        trackInfoArtist = info != null ? info.artist : null;
                                        trackInfoYear = info != null ? info.year : null;
                                        // Files have no stream status, so that section stays
                                        // hidden.
                                        trackInfoShoutcast = "";
                                        trackInfoDescription = item.description;
                                        infoTask = null;
                                        pendingItem = null;
                                        // Removing the fetch dialog and showing the info dialog
                                        // are posted to the handler, so they run on the activity's
                                        // thread.
                                        if (handler != null) {
                                            handler.post(new Runnable() {
                                                public void run() {
                                                    removeDialog(TRACK_INFO_FETCH_DIALOG);
                                                    trackInfoScrollY = 0;
                                                    showingTrackInfo = true;
                                                    showDialog(TRACK_INFO_DIALOG);
                                                }
                                            });
                                        }
                                    }
                                };
                        if (item.isAsset()) {
                            AssetInfoTask assetTask = new AssetInfoTask(listener);
                            infoTask = assetTask;
                            try {
                                String itemLoc = item.uri;
                                // Asset paths are prefixed with the playlist's folder when it is
                                // non-empty; for example folder "music" and location "a.mp3" open
                                // "music/a.mp3".
                                String audioFolder = playlist != null ? playlist.folder : null;
                                if ((audioFolder != null) && !"".equals(audioFolder)) {
                                    itemLoc = audioFolder + "/" + itemLoc;
                                }
                                assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(itemLoc)});
                            } catch (IOException e) {
                                e.printStackTrace();
                                infoTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        public void run() {
                                            removeDialog(TRACK_INFO_FETCH_DIALOG);
                                        }
                                    });
                                }
                            }
                        } else {
                            StreamInfoTask streamTask = new StreamInfoTask(listener);
                            infoTask = streamTask;
                            streamTask.execute(new String[]{item.uri});
                        }
                    }
                } else {
                    // Without a pending item there is nothing to fetch, and only the progress
                    // dialog is removed.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            public void run() {
                                removeDialog(TRACK_INFO_FETCH_DIALOG);
                            }
                        });
                    }
                }
            }
            break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The pending fetch item is saved so onCreate and onPrepareDialog can restart the fetch
        // after recreation.
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is captured only while the info dialog is showing; otherwise the key
        // is left out and onCreate reads 0.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View sv = trackInfoView.findViewById(R.id.scrollview);
                if (sv != null) {
                    trackInfoScrollY = sv.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the instance is being retained across a configuration change; onPause clears
        // the mark.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share item is pinned to the toolbar with its icon when shareInToolbar is set, and
        // removed from the menu otherwise.
        if (shareInToolbar) {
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
        // The refresh item is kept only when needed, and an animation deferred by
        // startRefreshAnimation starts now that the item exists.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) startRefreshAnimation();
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();
        switch (id) {
            // The shuffle entries set the mode without a toast and still return false here, so the
            // base class also receives the selection.
            case R.id.shuffle_mode_off: {
                Playlist.ShuffleMode shuffle = Playlist.ShuffleMode.SEQUENTIAL;
                setShuffleMode(shuffle, null);
                handled = false;
            }
            break;

            case R.id.shuffle_mode_on: {
                Playlist.ShuffleMode shuffle = Playlist.ShuffleMode.SHUFFLE;
                setShuffleMode(shuffle, null);
                handled = false;
            }
            break;

            // Repeat entries are handled only when a playlist exists; without one they fall
            // through to the base class.
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    Playlist.RepeatMode repeat = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeat, null);
                } else {
                    handled = false;
                }
            }
            break;

            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    Playlist.RepeatMode repeat = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeat, null);
                } else {
                    handled = false;
                }
            }
            break;

            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    Playlist.RepeatMode repeat = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeat, null);
                } else {
                    handled = false;
                }
            }
            break;

            case R.id.goto_current_track: {
                // Always shows the no_current_track message.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            }
            break;

            case R.id.refresh: {
                // The list position is saved before expanding, so the list returns to the same
                // place when the new playlist arrives.
                saveListPosition();
                expandPlaylist();
                getAnalyticsEvent();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1615302295_0834269820");
            }
            break;

            case R.id.share: {
                String text = "";
                // While the service has a prepared track, its now-playing text is shared, with a
                // remote item's location appended after a space. Otherwise the current playlist
                // item is described, and empty text falls back to the app name.
                if ((service != null) && service.isPrepared()) {
                    String title = service.getNowPlayingText();
                    if ((title != null) && (title.length() > 0) &&
                            !title.equals(getString(R.string.no_track)))
                        text = getString(R.string.listening_to, title);
                    AudioItem item2 = service.getCurrentItem();
                    if ((item2 != null) && item2.isRemote()) {
                        if (text.length() > 0) text += " ";
                        text += item2.uri;
                    }
                } else {
                    if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
                        text = describeItem(playlist.getCurrentItem());
                    }
                }

                if (text.length() == 0) {
                    text = getString(R.string.listening_to, AppColors.getAppName(this, defaultThemeColor));
                }

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(intent);
            }
            break;

            case R.id.stop: {
                if (service != null) {
                    startService(new Intent(service.getStopAction(), null, this, service.getClass()));
                }
            }
            break;

            default: {
                handled = false;
            }
        }

        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the submenu entries that match the current shuffle and repeat modes each time the
        // menu opens.
        MenuItem shuffleRoot = menu.findItem(R.id.shuffle_mode);
        if (shuffleRoot != null) {
            SubMenu shuffleSub = shuffleRoot.getSubMenu();
            if (shuffleSub != null) {
                Playlist.ShuffleMode mode = getShuffleMode();
                int id;
                if (mode == Playlist.ShuffleMode.SEQUENTIAL)
                    id = R.id.shuffle_mode_off;
                else
                    id = R.id.shuffle_mode_on;
                MenuItem menuItem = shuffleSub.findItem(id);
                if (menuItem != null) menuItem.setChecked(true);
            }
        }
        MenuItem repeatRoot = menu.findItem(R.id.repeat_mode);
        if (repeatRoot != null) {
            SubMenu repeatSub = repeatRoot.getSubMenu();
            if (repeatSub != null) {
                Playlist.RepeatMode mode = getRepeatMode();
                int id = R.id.repeat_mode_off;
                switch (mode) {
                    case OFF:
                        id = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    default:
                        id = R.id.repeat_mode_off;
                        break;
                }
                MenuItem menuItem = repeatSub.findItem(id);
                if (menuItem != null) menuItem.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The player type preference is read again on every start.
        playerType = PodcastPreferences.getPlayerType(this);
        // Bind to the audio service unless already bound or binding.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;

            Intent intent = new Intent("com.ixlerel.dev1070938.app1175764.audio.action.START", null, this,
                    AudioService.class);
            // The START action with player type 0 is the intent used to bind, and BIND_AUTO_CREATE
            // creates the service if it is not running.
            intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYER_TYPE", 0);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            // The cache service is bound with it, so the cache branches have a service to call.
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Set up local broadcast receivers.
        if (serviceReceiver == null) {
            // Receives the audio service's state, text, position, track and error broadcasts
            // through the local broadcast manager.
            IntentFilter filter = new IntentFilter("com.ixlerel.dev1070938.app1175764.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev1070938.app1175764.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev1070938.app1175764.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev1070938.app1175764.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev1070938.app1175764.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            serviceReceiver = new AudioServiceReceiver();
            if (serviceReceiver != null) localBroadcastManager.registerReceiver(serviceReceiver, filter);
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev1070938.app1175764.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev1070938.app1175764.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
        }
        // Receives the playlist manager's load, save, expand and error results for this activity's
        // own action prefix.
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev1070938.app1175764.Audioplayer_1615302295_0834269820.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615302295_0834269820.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615302295_0834269820.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615302295_0834269820.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615302295_0834269820.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) localBroadcastManager.registerReceiver(playlistReceiver, filter);
        }

        // Refreshes the controls for whatever the service was doing while the activity was
        // stopped.
        updateSeekBar();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only managed playlists are refreshed on restart: an expanded one is expanded again, and
        // a saved one is reloaded if it is older than 24 hours.
        if (playlistExpandable) {
            AdManager.reset();
            PlaylistStatus status = Audioplayer_1615302295_0834269820_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylistIfStale(86400000L); // try reloading if over 24 hours
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onToolbarSwatchReady(int titleColor, int defaultColor) {
        // -1 means no title colour is available, and the controls keep their background.
        if (titleColor != -1) {
            toolbarColor = titleColor;
            LinearLayout controlsLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (controlsLayout != null) {
                controlsLayout.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColors(defaultColor);
    }

    private void applyThemeColors(int defaultColor) {
        // With -1, the active colour is the contrast colour of the toolbar theme; if that theme
        // attribute does not resolve, activeColor keeps its previous value. The inactive colour is
        // then derived from the theme colour and the active one.
        if (defaultColor == -1) {
            int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                defaultColor = ThemeUtils.getContrastColor(ThemeUtils.getThemeColor(this, toolbarTheme));
                activeColor = defaultColor;
            }
        } else {
            activeColor = defaultColor;
        }
        inactiveColor = activeColor;
        int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            inactiveColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemeColor(this, toolbarTheme), activeColor);
        }

        // Play, pause, previous and next, the title and both times use the active colour; the
        // shuffle and repeat indicators start inactive until their update methods tint them for
        // the current mode.
        ImageView playView = (ImageView) findViewById(R.id.play);
        if (playView != null) {
            playView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseView = (ImageView) findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        TextView titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null) {
            titleView.setTextColor(activeColor);
        }
        TextView timeView = (TextView) findViewById(R.id.time_current);
        if (timeView != null) {
            timeView.setTextColor(activeColor);
        }

        ImageView view = (ImageView) findViewById(R.id.prev);
        if (view != null) {
            view.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        view = (ImageView) findViewById(R.id.next);
        if (view != null) {
            view.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        view = (ImageView) findViewById(R.id.indicator_shuffle);
        if (view != null) {
            view.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        view = (ImageView) findViewById(R.id.indicator_repeat);
        if (view != null) {
            view.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        TextView v = (TextView) findViewById(R.id.time_total);
        if (v != null) {
            v.setTextColor(activeColor);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The playlist is saved only when it is managed and the manager is not already saving or
        // expanding.
        if (playlistExpandable && !Audioplayer_1615302295_0834269820_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // The cache task is cancelled because it reads cacheService, which is cleared below.
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // Unbind from service, if bound or binding.
        final boolean binding = bindRequested;
        if (serviceBound || binding) {
            // `bindRequested` is reset only here. A bind still pending at stop is released too,
            // so onStart can bind again.
            unbindService(serviceConnection);
            serviceBound = false;
            bindRequested = false;
        }

        // Uses the value of bindRequested captured before it was reset above, because the cache
        // service is bound together with the audio service in onStart.
        if (cacheBound || binding) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheService = null;
        }

        if (serviceReceiver != null) {
            localBroadcastManager.unregisterReceiver(serviceReceiver);
            serviceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Cached views are dropped, so they are looked up again after a restart.
        titleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    private boolean isNewBadHtml(String address) {
        // A null address counts as already known, so the caller skips the network fetch.
        if (address == null) return false;

        boolean isNew = !address.equals(lastBadHtml);
        return isNew;
    }

    /**
     * Clears the fetch state at once, then on the handler removes the progress dialog, fills the
     * info fields from stream metadata and shows the info dialog. Artist, album and year are set
     * to empty strings, so those sections stay hidden.
     */
    void showStreamInfo(final AudioItem item, final ShoutcastMetadata metadata) {
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                public void run() {
                    removeDialog(TRACK_INFO_FETCH_DIALOG);
                    String shoutcast;
                    // Metadata is compared by identity with the shared empty instance; that
                    // instance, or null, leaves the title alone and the status section empty.
                    if ((metadata != null) && (metadata != ShoutcastMetadata.empty())) {
                        String separator = System.getProperty("line.separator");
                        // A current song is appended after a blank line; for example item "Radio"
                        // and song "Tune" give "Radio", two line separators, then "Tune".
                        trackInfoTitle = metadata.getSongTitle().length() > 0
                                ? item.title + separator + separator + metadata.getSongTitle()
                                : item.title;
                        // The status text lists online or offline (any non-zero status counts as
                        // online), current and unique listeners, peak, maximum and bitrate, one
                        // per line.
                        shoutcast =
                                getString(metadata.status != 0 ? R.string.metadata_status_online
                                        : R.string.metadata_status_offline)
                                        + separator
                                        + getString(R.string.metadata_current_listeners,
                                        Integer.valueOf(metadata.currentListeners),
                                        Integer.valueOf(metadata.uniqueListeners))
                                        + separator
                                        + getString(R.string.metadata_peak_listeners,
                                        Integer.valueOf(metadata.peakListeners))
                                        + separator
                                        + getString(R.string.metadata_max_listeners,
                                        Integer.valueOf(metadata.maxListeners))
                                        + separator
                                        + getString(R.string.metadata_bitrate, Integer.valueOf(metadata.bitrate));
                    } else {
                        trackInfoTitle = item.title;
                        shoutcast = "";
                    }
                    trackInfoShoutcast = shoutcast;
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(TRACK_INFO_DIALOG);
                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    // Carries the service's current track and state over to a newly loaded playlist.
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing happens without both a service and a new playlist. When the service holds a
        // playlist that neither matches the old one nor is the same as the new one, the method
        // returns before the service is given anything.
        if ((service != null) && (newPlaylist != null)) {
            Playlist servicePlaylist = service.getPlaylist();
            if (servicePlaylist != null) {
                // Called before matches below; keep the two together and in this order.
                Playlist.prepareComparison();
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Keep the service's current index only while it still points at the item
                    // actually playing in the new playlist. Otherwise look the playing item up in it,
                    // first by identity and then by location. If neither finds it, the index stays
                    // -1 and the new playlist's index is left unchanged.
                    int index = servicePlaylist.getCurrentIndex();
                    if ((index == -1) ||
                            !AudioItem.areSame(newPlaylist.getItem(index), service.getCurrentItem())) {
                        AudioItem current = service.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(current.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index that is -1 or outside the new playlist leaves its current index as
                    // it was; for example, a playing item at index 2 that now sits at index 4
                    // moves the current index to 4.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The playback state is copied whether or not the index was carried over.
                newPlaylist.playerState = service.getPlaybackState();
            }
            // The service switches to the new playlist with retries reset; this also runs when it
            // held no playlist at all.
            service.setPlaylist(newPlaylist);
            service.retryCount = 0;
        }
    }

    private void savePlaylist() {
        Intent saveIntent = new Intent("com.ixlerel.dev1070938.app1175764.Audioplayer_1615302295_0834269820.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1615302295_0834269820_PlaylistManager.class);
        saveIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME",
                "Audioplayer_1615302295_0834269820_playlist.json");
        // The manager's current-playlist slot is set before the SAVE intent starts the service.
        Audioplayer_1615302295_0834269820_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    private void loadPlaylistIfStale(long maxAgeMilliseconds) {
        // The answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; the latter makes the
        // receiver expand the playlist instead.
        Intent loadIntent = new Intent("com.ixlerel.dev1070938.app1175764.Audioplayer_1615302295_0834269820.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1615302295_0834269820_PlaylistManager.class);
        loadIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME",
                "Audioplayer_1615302295_0834269820_playlist.json");
        loadIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMilliseconds);
        startService(loadIntent);
    }

    private void stopTitleBlink() {
        // Stops blinking and makes the time visible again, since a tick may have left it hidden;
        // nothing happens while the view is unknown.
        if (titleBlinker != null && currentTimeView != null) {
            titleBlinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks, in order, that external storage is mounted, that a playlist exists, that the index
     * is valid, that the track is not a live stream and, for ringtones, that the device has a
     * phone service. Then it hands the item, folder and sound type to SetRingtoneService.
     */
    private void setSystemSound(final int trackIndex, final int type) {
        if (!isExternalStorageMounted()) {
            // getSoundTypeName throws for any type other than the three RingtoneManager types, so
            // callers must pass only those.
            String text =
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type));
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
            return;
        } else if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else {
            AudioItem selectedItem = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
            if (selectedItem != null) {
                if (selectedItem.type.isLiveStream()) {
                    String text = getString(R.string.unable_to_set_live_stream, getSoundTypeName(
                            type));
                    Toast.makeText(this, text, Toast.LENGTH_LONG).show();
                } else if (!hasPhoneService() && (type == RingtoneManager.TYPE_RINGTONE)) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.ixlerel.dev1070938.app1175764.SetRingtoneService.AUDIO_ITEM", selectedItem);
                    intent.putExtra("com.ixlerel.dev1070938.app1175764.SetRingtoneService.AUDIO_FOLDER",
                            playlist.folder);
                    intent.putExtra("com.ixlerel.dev1070938.app1175764.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void showToast(String message) {
        if ((message != null) && (message.length() > 0)) {
            // The toast is created once, then reused with new text.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    private String getSoundTypeName(int type) {
        int titleResId;
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                titleResId = R.string.alarm_sound;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                titleResId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_RINGTONE:
                titleResId = R.string.ringtone;
                break;
            default:
                // Any other type throws IllegalArgumentException.
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(titleResId);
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
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, which comes from a cancelled request, counts as denied. The
        // stored index is used, and both pending fields are cleared afterwards in every case,
        // including the default branch.
        switch (requestCode) {
            case RINGTONE_SET_RINGTONE: {
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.length > 0) &&
                        (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setSystemSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
            }
            break;

            case RINGTONE_SET_NOTIFICATION: {
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.length > 0) &&
                        (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setSystemSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
            }
            break;

            case RINGTONE_SET_ALARM: {
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.length > 0) &&
                        (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setSystemSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
            }
            break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        permissionRequestCode = -1;
        pendingTrackIndex = -1;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private boolean hasPhoneService() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having phone service, so the ringtone entry is
        // still offered.
        return (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Stores the pending request, then asks the user to confirm before opening the system screen
     * that allows this app to change system settings; onActivityResult resumes the request when
     * the user returns.
     */
    private void requestWriteSettingsPermission(final int kind, int index) {
        permissionRequestCode = kind;
        pendingTrackIndex = index;
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package URI names this app's package as a fixed string, and the
                        // settings screen opens for that package.
                        intent.setData(Uri.parse("package:com.ixlerel.dev1070938.app1175764"));
                        startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS_PERMISSIONS);
                    }
                    break;

                    case DialogInterface.BUTTON_NEGATIVE: {
                        permissionRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                    break;

                    default:
                        permissionRequestCode = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        };

        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                permissionRequestCode = -1;
                pendingTrackIndex = -1;
            }
        };
        String message = getString(R.string.write_settings_permission_request);
        showConfirmDialog(message, listener, cancelListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If settings are now writable and a request is still pending, it moves on to the storage
        // permission step; otherwise the pending request is dropped.
        if (requestCode == REQUEST_CODE_WRITE_SETTINGS_PERMISSIONS) {
            if (canWriteSettings()) {
                if ((permissionRequestCode != -1) && (pendingTrackIndex != -1)) {
                    requestSetSoundPermission(permissionRequestCode, pendingTrackIndex);
                }
            } else {
                permissionRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean canWriteSettings() {
        boolean result = true;
        // Before Android M, writing system settings needs no runtime grant, so the method returns
        // true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = Settings.System.canWrite(this);
        }
        return result;
    }

    /**
     * Applies audio service broadcasts to the controls, but only while the service holds this
     * activity's playlist; broadcasts for any other playlist are ignored.
     */
    public class AudioServiceReceiver
            extends
            BroadcastReceiver {
        @Override
        public void onReceive(Context context,
                              Intent intent) {
            String action = intent.getAction();

            if (!isCurrentPlaylistPlaying()) return;

            // This gets called when the state of the player changes.
            if ("com.ixlerel.dev1070938.app1175764.broadcast.STATE_CHANGED"
                    .equals(action
                    )) {
                // A missing or unknown state extra makes valueOf throw.
                AudioService.PlaybackState newState2 =
                        AudioService.PlaybackState
                                .valueOf(
                                        intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.STATE"));
                intent.getIntExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYER_TYPE", 0);

                switch (newState2) {
                    // While preparing, the pause button is already shown and progress starts again
                    // at zero.
                    case Preparing: {
                        if (service != null)
                            setTrackTitle(service.getNowPlayingText());
                        updatePlayPauseButtons(true);
                        stopTitleBlink();
                        if (seekBar != null) seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    break;
                    case Playing: {
                        updateSeekBar();
                        updatePlayPauseButtons(true);
                        stopTitleBlink();
                    }
                    break;
                    case Paused: {
                        updatePlayPauseButtons(false);
                        // Pausing starts the blinking elapsed time.
                        if (titleBlinker != null) titleBlinker.start();
                    }
                    break;
                    case Stopped: {
                        if (seekBar == null)
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        if (seekBar != null) seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        stopTitleBlink();
                        // On stop the title is blanked unless it already reads no_track.
                        if ((statusText != null) &&
                                !statusText.equals(getString(R.string.no_track)))
                            setTrackTitle("");
                    }
                    break;
                    default:
                        break;
                }
                // Every state change redraws the list so the row markers follow the playback
                // state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                return;
            } else if ("com.ixlerel.dev1070938.app1175764.broadcast.POSITION_CHANGED"
                    .equals(action
                    )) {
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.ixlerel.dev1070938.app1175764.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                }
            } else if ("com.ixlerel.dev1070938.app1175764.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
                String text = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.NOW_PLAYING_TEXT");
                // Empty text shows no_track. A real text that arrives while the service is stopped
                // blanks the title, unless no_track is already shown.
                if ((text == null) || (text.length() == 0)) {
                    text = getString(R.string.no_track);
                } else {
                    if ((service != null) &&
                            (service.getPlaybackState() == AudioService.PlaybackState.Stopped) &&
                            (statusText != null) &&
                            !statusText.equals(getString(R.string.no_track))) {
                        text = "";
                    }
                }
                setTrackTitle(text);
            } else if ("com.ixlerel.dev1070938.app1175764.broadcast.TRACK_CHANGED"
                    .equals(action)) {
            } else if ("com.ixlerel.dev1070938.app1175764.broadcast.ERROR"
                    .equals(action)) {
                String error = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.ERROR_MESSAGE");
                // Error messages replace the track title.
                if (error != null) {
                    setTrackTitle(error);
                }
            }
        }
    } // AudioServiceReceiver

    public class AudioCacheServiceReceiver
            extends
            BroadcastReceiver {
        @Override
        public void onReceive(Context context,
                              Intent intent) {
        }
    } // AudioCacheServiceReceiver

    public class SetRingtoneReceiver
            extends
            BroadcastReceiver {
        @Override
        public void onReceive(Context context,
                              Intent intent) {
            String action = intent.getAction();
            if (!"com.ixlerel.dev1070938.app1175764.SetRingtoneService.RINGTONE_SET"
                    .equals(action)) {
                "com.ixlerel.dev1070938.app1175764.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    public class PlaylistManagerReceiver
            extends
            BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // On PLAYLIST_LOADED the loaded playlist replaces the shown one and keeps the current
            // shuffle and repeat modes. It is synced with the service, shown, saved and, when the
            // service held no playlist or the old one, handed to the service. Then the controls
            // are refreshed.
            if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615302295_0834269820.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Computed before the playlist field is replaced, so it compares the service with
                // the old playlist.
                boolean updateService = (service != null)
                        && ((service.getPlaylist() == null) || service.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeat = getRepeatMode();
                Playlist.ShuffleMode shuffle = getShuffleMode();
                Playlist tempPlaylist = Audioplayer_1615302295_0834269820_PlaylistManager.getCurrentPlaylist();
                if (tempPlaylist != null) {
                    playlist = tempPlaylist;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;
                    syncServicePlaylist(playlist);
                    refreshTrackList();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    // Saving right away writes the loaded playlist back to the JSON file.
                    savePlaylist(); // overwrite the old one with the new one
                    if (updateService) {
                        service.setPlaylist(playlist);
                        service.retryCount = 0;
                    }
                    updateSeekBar();
                    if ((service != null) && isCurrentPlaylistPlaying()) {
                        AudioService.PlaybackState state = service.getPlaybackState();
                        if (state == AudioService.PlaybackState.Paused) {
                            if (titleBlinker != null) {
                                titleBlinker.start();
                            }
                        }
                    }
                }
                return;
            } else if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615302295_0834269820.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // A playlist that could not be loaded is rebuilt by expansion.
                expandPlaylist();
                return;
            } else if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615302295_0834269820.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                // Handled like PLAYLIST_LOADED, except that the expanded playlist is not saved
                // here and the refresh animation stops even when no playlist came back.
                boolean updateService = (service != null)
                        && ((service.getPlaylist() == null) || service.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeat = getRepeatMode();
                Playlist.ShuffleMode shuffle = getShuffleMode();
                Playlist tempPlaylist = Audioplayer_1615302295_0834269820_PlaylistManager.getCurrentPlaylist();
                if (tempPlaylist != null) {
                    playlist = tempPlaylist;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;
                    syncServicePlaylist(playlist);
                    refreshTrackList();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    if (updateService) {
                        service.setPlaylist(playlist);
                        service.retryCount = 0;
                    }
                }
                stopRefreshAnimation();
                return;
            } else if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615302295_0834269820.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
            } else if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615302295_0834269820.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                // Only ERROR_EXPANDING is acted on; it stops the refresh animation. A status that
                // is not a PlaylistStatus name makes valueOf throw.
                String status = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    } // PlaylistManagerReceiver

    /**
     * Walks the playlist in the background and brings each cached entry in line with the files on
     * disk and with what the service is playing. It returns whether any entry changed, so
     * onPostExecute redraws the list only then. It reads the activity's fields from the background
     * thread and stops early when cancelled.
     */
    final class CacheSyncTask extends AsyncTask<Object, Object, Object> {
        Audioplayer_1615302295_0834269820 activity;

        @Override
        protected Object doInBackground(Object... args) {
            boolean modified = false;
            AudioCacheService cache = activity.cacheService;
            if ((activity.playlist != null) && (cache != null)) {
                Playlist playlist = activity.playlist;
                AudioCacheService cacheService = cache;
                // Every availability check below starts with onNetwork, so when the policy returns
                // false each downloaded entry is marked as missing.
                boolean onNetwork = NetworkPolicy.isAllowed();
                boolean onWifi = NetworkPolicy.isAllowed();
                if (activity.service != null) {
                    boolean playingPlaylist = playlist.isSamePlaylist(activity.service.getPlaylist());
                    // When the service plays another playlist, the empty item stands in, so no
                    // track here counts as playing.
                    AudioItem currentItem = playingPlaylist ? activity.service.getCurrentItem() : AudioItem.empty();
                    int elementCount = playlist.size();
                    for (int i = 0; (i < elementCount) && !isCancelled(); ++i) {
                        AudioItem trackItem = playlist.getItem(i);
                        if (trackItem != null) {
                            String addr = trackItem.uri;
                            boolean isPlaying = trackItem.isSameTrack(currentItem);
                            if (cacheService.isAvailable(addr)) {
                                boolean isAvailable;
                                CacheItem cacheItem = cacheService.getItem(addr);
                                // Is the (cached) file supposed to be downloaded?
                                if (cacheItem.downloaded) {
                                    // Check to see if it's still there
                                    isAvailable =
                                            onNetwork &&
                                                    (cacheService != null) &&
                                                    (cacheItem.fileName != null) &&
                                                    (cacheItem.fileName.length() > 0) &&
                                                    new File(cacheService.getFilePath(addr)).exists();
                                    if (!isAvailable) {
                                        cacheService.setItemDownloaded(addr, false);
                                        modified = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    // Check to see if it's still there
                                    isAvailable =
                                            onNetwork &&
                                                    (cacheService != null) &&
                                                    (cacheItem.fileName != null) &&
                                                    (cacheItem.fileName.length() > 0) &&
                                                    new File(cacheService.getFilePath(addr)).exists();
                                    if (isAvailable)
                                        cacheService.setItemDownloaded(addr, true);
                                    else
                                        cacheService.setItemStatus(addr, CacheItem.CacheState.NONE);
                                    modified = true;
                                }
                                CacheItem.CacheState cacheState = cacheItem.state;
                                // Queued items are downloaded when on Wi-Fi; playing items of other
                                // tracks are reset to STOPPED.
                                if (onWifi && (cacheState == CacheItem.CacheState.QUEUED)) {
                                    if (trackItem.isDownloadable() && !trackItem.type.isLiveStream()) {
                                        cacheService.download(trackItem.uri);
                                    }
                                } else if ((cacheState == CacheItem.CacheState.PLAYING ||
                                        cacheState == CacheItem.CacheState.STREAMING) &&
                                        (!playingPlaylist || !isPlaying)) {
                                    cacheService.setItemStatus(addr, CacheItem.CacheState.STOPPED);
                                    modified = true;
                                }
                            }
                            // The current track's status follows the service: STREAMING or PLAYING
                            // while playing, PAUSED while paused. This is done whether or not the
                            // track has a cache entry.
                            if (playingPlaylist && isPlaying) {
                                if (activity.service.isPlaying()) {
                                    if (activity.service.isStreaming()) {
                                        cacheService.setItemStatus(addr, CacheItem.CacheState.STREAMING);
                                    } else {
                                        cacheService.setItemStatus(addr, CacheItem.CacheState.PLAYING);
                                    }
                                    modified = true;
                                } else if (activity.service.isPaused()) {
                                    cacheService.setItemStatus(addr, CacheItem.CacheState.PAUSED);
                                    modified = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a bound audio service, only the file checks run and play states are
                    // left alone.
                    AudioItem trackItem;
                    CacheItem cacheItem;
                    int elementCount = playlist.size();
                    for (int i = 0; (i < elementCount) && !isCancelled(); ++i) {
                        trackItem = playlist.getItem(i);
                        if (trackItem != null) {
                            String addr = trackItem.uri;
                            if (cacheService.isAvailable(addr)) {
                                boolean isAvailable;
                                cacheItem = cacheService.getItem(addr);
                                // Is the (cached) file supposed to be downloaded?
                                if (cacheItem.downloaded) {
                                    // Check to see if it's still there
                                    isAvailable =
                                            onNetwork &&
                                                    (cacheService != null) &&
                                                    (cacheItem.fileName != null) &&
                                                    (cacheItem.fileName.length() > 0) &&
                                                    new File(cacheService.getFilePath(addr)).exists();
                                    if (!isAvailable) {
                                        cacheService.setItemDownloaded(addr, false);
                                        modified = true;
                                    }
                                }
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    // Check to see if it's still there
                                    isAvailable =
                                            onNetwork &&
                                                    (cacheService != null) &&
                                                    (cacheItem.fileName != null) &&
                                                    (cacheItem.fileName.length() > 0) &&
                                                    new File(cacheService.getFilePath(addr)).exists();
                                    if (isAvailable)
                                        cacheService.setItemDownloaded(addr, true);
                                    else
                                        cacheService.setItemStatus(addr, CacheItem.CacheState.NONE);
                                    modified = true;
                                }
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService cacheService = activity.cacheService;
            }
            return modified;
        }

        @Override
        protected void onPostExecute(Object result) {
            // The background pass always returns a Boolean, so the cast and unboxing hold.
            Boolean modified = (Boolean) result;
            if (!isCancelled() && modified && (activity.recyclerView != null)) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    } // CacheSyncTask
}
