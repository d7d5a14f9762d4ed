/*
 * An activity that lists the tracks of one playlist in a RecyclerView, with a play, pause,
 * previous, next, shuffle and repeat control bar beneath the list. It binds to AudioService for
 * playback and to AudioCacheService for downloads, and it talks to both through direct calls, or
 * through started intents when no binding is live. The playlist is either built at once from
 * resource arrays, or loaded and expanded by the PlaylistManager service, whose results come back
 * as local broadcasts to PlaylistManagerReceiver. Long-pressing a row offers track info, sharing,
 * and setting the file as a ringtone, notification or alarm sound, which first passes through the
 * write-settings and storage permission flows. UI state such as the track title, the track info
 * dialog and the refresh animation is saved in the instance bundle and restored in onCreate.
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
 * The activity is itself the click listener for the control bar and the item and context-menu
 * listener that TrackListAdapter calls back, so all row actions end up in the methods below.
 */
public class Audioplayer_1615380931_9ef0224193 extends AndromoActivity implements
        View.OnClickListener,
        TrackListAdapter.ItemClickListener,
        TrackListAdapter.ContextMenuListener {

    /**
     * Shared by every instance of the activity, and used only to answer isParentReachable.
     */
    private static AndromoActivity.ActivityHelper activityHelper = new AndromoActivity.ActivityHelper();

    private static boolean initialized = true;

    // constants

    private static final int SHOW_TRACK_INFO_DIALOG = 2;
    private static final int GET_TRACK_INFO_DIALOG = 3;

    /**
     * Request code for the system write-settings screen, checked in onActivityResult. It stays
     * apart from the codes 1 to 3 that the storage permission request uses.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;

    /**
     * Starting tint for the shuffle and repeat indicators. applyTheme replaces indicatorColor with
     * a value derived from the toolbar theme.
     */
    private static final int INDICATOR_COLOR = 0xdfffffff;

    // the main playlist

    private Playlist playlist;

    // position of the playlist

    protected RecyclerView recyclerView;
    /**
     * Used by saveListPosition and restoreListPosition to read and restore the first visible row.
     */
    protected LinearLayoutManager layoutManager;

    // pending sound permissions and settings

    private boolean pendingAutoPlay;

    /**
     * The sound kind (1 ringtone, 2 notification, 3 alarm) and the row waiting on a permission
     * flow, with -1 meaning nothing is pending. Both are set together before a dialog or request
     * and cleared together when the flow ends.
     */
    private int pendingSoundType = -1;
    private int pendingItemPosition = -1;

    // player type

    private PlayerType playerType = PlayerType.STREAM;

    // background service

    private AudioService audioService;
    /**
     * audioBound is true from onServiceConnected until onStop or a disconnect. bindRequested is
     * set as soon as bindService is called, so onStart does not bind twice and onStop still
     * unbinds before the connection has arrived.
     */
    private boolean audioBound = false;
    private boolean bindRequested = false;
    /**
     * Registered in onStart and unregistered in onStop, so service broadcasts only reach a started
     * activity.
     */
    private AudioServiceReceiver audioReceiver;

    // audio cache service

    private boolean cacheBound;

    /**
     * Null until cacheConnection connects, and reset to null in onStop. The context-menu branches
     * fall back to starting AudioCacheService with an intent while it is null.
     */
    private AudioCacheService audioCacheService;

    // ringtone setter service

    private boolean canSetRingtone = true;
    /**
     * These flags decide both whether the matching context-menu entries are added and whether
     * their handlers act. Here they are all initialised to true.
     */
    private boolean canSetNotification = true;
    private boolean canSetAlarm = true;

    /**
     * Registered for the RINGTONE_SET and ERROR broadcasts in onStart and dropped in onStop.
     */
    private SetRingtoneReceiver ringtoneReceiver;

    // sharing

    private boolean canShare = true;

    /**
     * When false, onCreateOptionsMenu removes the share item instead of pinning it to the toolbar.
     */
    private boolean showShareAction = true;

    private CacheHelper cacheHelper;
    /**
     * -1 marks the theme id as not yet resolved. onCreate resolves it once, and sharing uses it to
     * look up the app name.
     */
    int themeColor = -1;

    // local broadcast receiver and manager

    private PlaylistManagerReceiver playlistReceiver;

    /**
     * Obtained in onCreate. The audio, ringtone and playlist receivers are all registered and
     * unregistered through this one manager.
     */
    private LocalBroadcastManager localBroadcastManager;

    // controls

    private Toast toast = null;

    /**
     * Created while the activity is built, so it posts to the main thread. Task callbacks use it
     * to remove and show dialogs from there.
     */
    private final Handler handler = new Handler();

    /**
     * Builds the string from parts: "Audio" lower-cased gives "audio", and appending "_event"
     * gives "audio_event".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Maps a RingtoneManager type to its label for toast messages. Any other value throws
     * IllegalArgumentException, so callers pass only the three types that
     * setSoundWithStoragePermission and onRequestPermissionsResult derive from the codes 1 to 3.
     */
    private String getSoundTypeName(int soundType) {
        int id;
        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE: {
                id = R.string.ringtone;
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                id = R.string.notification_sound;
                break;
            }
            case RingtoneManager.TYPE_ALARM: {
                id = R.string.alarm_sound;
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + soundType);
            }
        }
        return getString(id);
    }

    /**
     * Tints for active and inactive controls. Both start at the same value and are recomputed by
     * applyTheme, so the constants here only apply before the first theme pass.
     */
    private int accentColor = 0xdfffffff;
    private int indicatorColor = INDICATOR_COLOR;

    /**
     * The refresh menu item whose action view is expanded as a progress indicator. It is null
     * while the menu is not yet built or when the refresh entry has been removed.
     */
    private MenuItem refreshItem;
    /**
     * Records a request to start the refresh animation that arrived before the menu existed.
     * onCreateOptionsMenu acts on it, and it is saved across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * True only when the playlist is expandable. It decides whether the refresh item stays in the
     * options menu.
     */
    private boolean needRefreshAction;

    /**
     * Whether the track list comes from the PlaylistManager's load and expand cycle rather than
     * being built directly. It controls saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;

    /**
     * Inflated once by onCreateDialog for SHOW_TRACK_INFO_DIALOG, filled by onPrepareDialog, and
     * read for its scroll offset in onSaveInstanceState.
     */
    private View trackInfoView;

    /**
     * Started each time the cache service connects, and cancelled in onStop so it stops walking
     * the list.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * True while the track info result dialog should be on screen. The dialog's OK and cancel
     * handlers clear it, so a recreated activity only restores a dialog that was still open.
     */
    boolean showingTrackInfo;

    /**
     * Vertical scroll of the info dialog. It is saved with the bundle and reapplied after the
     * description is filled in.
     */
    int trackInfoScrollY;

    /**
     * Fields shown by the info dialog. They are kept here rather than in the views so they survive
     * recreation through the bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * The item whose info is being fetched. It is parcelled into the bundle, so a recreated
     * activity treats the request as still open.
     */
    AudioItem pendingTrackItem;
    /**
     * The running metadata, asset or stream info task. It is cancelled when the progress dialog is
     * cancelled and in onDestroy.
     */
    TrackInfoTask trackInfoTask;
    /**
     * URL of the last live stream whose metadata fetch failed as unreachable or not a status
     * server. It is volatile because the fetch task's error callback writes it, and isNewHtml
     * reads it to skip asking that stream again.
     */
    volatile String lastBadHtml;

    /**
     * Set when a non-configuration instance is retained and cleared in the next onPause.
     */
    private boolean retainingInstance;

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
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Builds the views and restores saved state. It then either starts the asynchronous playlist
     * load or builds the playlist straight from resources, and finally applies the theme.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1615380931_9ef0224193_activity_title);

        // The control bar comes from a ViewStub. Passing NO_ID as the inflated id keeps the id of
        // the inflated layout's root, and if inflation yields no view the stub is hidden.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
            }
        }
        // The play and pause buttons are kept in fields because updateControls toggles their
        // visibility. The other buttons only need a click listener.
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

        // The recycler view is assumed present: setHasFixedSize is called without a null check.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The theme id is only looked up while themeColor still holds its -1 sentinel.
        if (themeColor == -1) {
            themeColor = AppColors.getThemeId(this);
        }

        // True when the restored state had the info dialog open or an info fetch pending. In that
        // case the playlist is loaded with a max age of 0 rather than a day.
        boolean trackInfoRequested;
        if (savedInstanceState != null) {
            trackInfoRequested = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoRequested;
            // The keys read here must match the ones written in onSaveInstanceState, including the
            // spelling "LastBad7Html".
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            // A parcelled pending item means a fetch was in progress, which also counts as track
            // info being requested.
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
                trackInfoRequested = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            // The title last shown is restored and pushed back into the title view straight away.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else {
            trackInfoRequested = false;
        }

        // Launch extras are only read on a fresh start. AutoPlayTrack is a row index to play once
        // the service is connected, with -1 for none.
        Intent intent = getIntent();
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        pendingAutoPlay = false;

        // When the PlaylistManager is idle, an expandable list is requested through loadPlaylist
        // and arrives later as a broadcast. Otherwise the list is built synchronously from the
        // four resource arrays and shown at once.
        if (!Audioplayer_1615380931_9ef0224193_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1615380931_9ef0224193_track_types,
                    R.array.Audioplayer_1615380931_9ef0224193_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 86400000 ms is 24 hours. A saved list up to a day old is reused, and 0 is passed
                // while track info is on screen or pending.
                loadPlaylist(!showingTrackInfo && !trackInfoRequested ? 86400000L : 0L);
            }
            else {
                // Built with the saved shuffle and repeat modes and the class name as id. The same
                // key and id are used in startPlaylistExpansion.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.key = "Audioplayer_1615380931_9ef0224193/playlist_24";
                Playlist.PlaylistExpander resourceExpander = expander.withResources(this,
                        R.array.Audioplayer_1615380931_9ef0224193_track_files,
                        R.array.Audioplayer_1615380931_9ef0224193_track_titles,
                        R.array.Audioplayer_1615380931_9ef0224193_track_descriptions,
                        R.array.Audioplayer_1615380931_9ef0224193_track_types);
                resourceExpander.expansionMode = Playlist.ExpansionMode.AUTOMATIC;
                resourceExpander.shuffleMode = getShuffleMode();
                resourceExpander.repeatMode = getRepeatMode();
                resourceExpander.id = getClass().getName();
                playlist = resourceExpander.build();
                refreshList();
            }
        }
        else {
            // If the manager is already busy, the expandable flags are recomputed only on a fresh
            // start. A recreated activity keeps the values from the bundle.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1615380931_9ef0224193_track_types,
                        R.array.Audioplayer_1615380931_9ef0224193_track_files);
            }
            // startRefreshAnimation either expands the refresh item or, before the menu exists,
            // records startProgressWhenReady for onCreateOptionsMenu.
            if (Audioplayer_1615380931_9ef0224193_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        // The display rotation at creation is recorded in lastRotation.
        Display defaultDisplay = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            lastRotation = defaultDisplay.getRotation();
        }
        // -1 tells applyTheme to derive the accent from the toolbar theme, since no toolbar swatch
        // exists yet.
        applyTheme(-1);
    }

    /**
     * Reloads the banner into the same container once the base class signals that a delayed ad
     * load is due.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Context menu entries carry the row position as the item id and the action as the group id,
     * matching onCreateContextMenu. An id of -1 and any unknown group go to super.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent intent;
        int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        int group = item.getGroupId();
        switch (group) {
            // Only records the item and shows the progress dialog. onPrepareDialog for
            // GET_TRACK_INFO_DIALOG picks up pendingTrackItem and starts the fetch.
            case 6: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        pendingTrackItem = audioItem;
                        showDialog(GET_TRACK_INFO_DIALOG);
                    }
                }
                break;
            }
            // The sound kinds 1, 2 and 3 share one route. With write-settings access the flow goes
            // straight to the storage permission check; otherwise the user is first sent to the
            // system settings screen, and the position waits in pendingItemPosition.
            case 1: {
                if (canSetRingtone) {
                    if (canWriteSettings()) {
                        setSoundWithStoragePermission(1, position);
                    }
                    else {
                        setSoundWithSettingsPermission(1, position);
                    }
                }
                break;
            }
            case 2: {
                if (canSetNotification) {
                    if (canWriteSettings()) {
                        setSoundWithStoragePermission(2, position);
                    }
                    else {
                        setSoundWithSettingsPermission(2, position);
                    }
                }
                break;
            }
            case 3: {
                if (canSetAlarm) {
                    if (canWriteSettings()) {
                        setSoundWithStoragePermission(3, position);
                    }
                    else {
                        setSoundWithSettingsPermission(3, position);
                    }
                }
                break;
            }
            case 4: {
                // Sharing a row uses getNowPlayingText on that row's item. If that yields nothing,
                // the text names the app instead, and an error toast is shown when there is no
                // item or no list.
                if (canShare) {
                    intent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            String message = getNowPlayingText(audioItem);
                            if (message.length() == 0) {
                                message = getString(R.string.listening_to, AppColors.getAppName(this, themeColor));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, message);
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            }
            // Download then play. A PLAY intent for this track index, list id, manager prefix and
            // title is wrapped in a PendingIntent and handed to the cache service, together with a
            // PendingIntent for reloading the saved playlist json.
            case 11: {
                // download and play when the download is done
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        // Each PendingIntent gets a fresh request code from RequestCodes.next().
                        // Android would otherwise treat equal intents with the same code as the
                        // same PendingIntent.
                        int intentId = RequestCodes.next();
                        Playlist list = playlist;
                        String title = audioItem.title;
                        Intent autoPlayIntent = new Intent("com.ixlerel.dev1070938.app1175764.audio.action.PLAY",
                                null, this, AudioService.class);
                        autoPlayIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.TRACK_INDEX", position);
                        autoPlayIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYER_TYPE", 0);
                        if (list != null) {
                            autoPlayIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYLIST_ID", list.id);
                        }
                        autoPlayIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1615380931_9ef0224193_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            autoPlayIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.TITLE", title);
                        }
                        Intent loadIntent = Audioplayer_1615380931_9ef0224193_PlaylistManager.createLoadIntent(this,
                                "Audioplayer_1615380931_9ef0224193_playlist.json");
                        autoPlayIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        PendingIntent autoPlayPendingIntent = PendingIntent.getService(this, intentId, autoPlayIntent, 0);
                        if (autoPlayPendingIntent != null) {
                            // A bound cache service is called directly. Otherwise the same
                            // download and autoplay request is sent as a started-service intent
                            // with the PendingIntent in an extra.
                            if (audioCacheService != null) {
                                audioCacheService.enqueueDownload(audioItem.uri, false, true, autoPlayPendingIntent);
                            }
                            else {
                                intent = new Intent("com.ixlerel.dev1070938.app1175764.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.AUTOPLAY", true);
                                intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.AUTOPLAY_INTENT",
                                        autoPlayPendingIntent);
                                startService(intent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                            Analytics.logEvent("Audio", "Play", "Audioplayer_1615380931_9ef0224193");
                        }
                        else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
            // Download without autoplay, again through the bound service or a DOWNLOAD intent.
            // Live streams and non-downloadable items are ignored.
            case 12: {
                // download only
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        if (audioCacheService == null) {
                            intent = new Intent("com.ixlerel.dev1070938.app1175764.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                        else {
                            audioCacheService.download(audioItem.uri);
                        }
                    }
                }
                break;
            }
            // Cancelling only works while the cache service is bound; there is no intent fallback
            // here.
            case 13: {
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            }
            // Both groups play the row and log a Play event, like a plain row click.
            case 14:
            case 15: {
                playTrack(position);
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1615380931_9ef0224193");
                break;
            }
            // Pause only acts when the service is on this playlist and the row is its current
            // track. Retries are reset and autoplay turned off before the PAUSE intent is started.
            case 16: {
                // pause
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.retryCount = 0;
                    audioService.setAutoPlay(false);
                    intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            }
            case 17: {
                // stop
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.retryCount = 0;
                    audioService.setAutoPlay(false);
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            }
            // Resetting the current track seeks the service to 0 and zeroes the cached item size.
            // For any other row only the cache entry is reset, and that needs a bound cache
            // service. The list is redrawn only when something changed.
            case 18: {
                // reset position
                if (audioService != null && playlist != null) {
                    boolean updateView = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.retryCount = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setItemSize(playlist.getUri(position), 0);
                        }
                        updateView = true;
                    }
                    else if (audioCacheService != null) {
                        audioCacheService.setItemSize(playlist.getUri(position), 0);
                        updateView = true;
                    }
                    if (updateView) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            // Deletes the cached file for the row's URI, either directly or through a DELETE
            // intent.
            case 19: {
                // delete
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (audioCacheService == null) {
                            intent = new Intent("com.ixlerel.dev1070938.app1175764.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.FROM_URI", audioItem.uri);
                            startService(intent);
                        }
                        else {
                            audioCacheService.deleteCachedFile(audioItem.uri);
                        }
                    }
                }
                break;
            }
            default: {
                return super.onContextItemSelected(item);
            }
        }
        // Every handled group ends here and reports the selection as consumed.
        return true;
    }

    /**
     * Builds the share text. For example a title "Song" with artist "A", no album and year "1999"
     * gives "Song (A, 1999)". A remote item also gets a space and its URL appended. With no title
     * only the URL is used. Only a non-empty result is wrapped in the listening_to string.
     */
    private String getNowPlayingText(AudioItem item) {
        String text = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    String details = title + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    }
                    else if (hasAlbum) {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    }
                    else if (hasYear) {
                        details = details + year;
                    }
                    title = details + ")";
                }
                if (item.isRemote()) {
                    text = (title.length() > 0 ? title + " " : title) + item.uri;
                }
                else {
                    text = title;
                }
            }
            else {
                // With no title the URI alone is used. If that is also null or empty the text
                // stays empty and the method returns "" without wrapping.
                String url = item.uri;
                if (url != null && url.length() > 0) {
                    text = item.uri;
                }
            }
        }
        // Only a non-empty text goes into the listening_to format, so callers can test for length
        // 0 to choose a fallback.
        return text.length() > 0 ? getString(R.string.listening_to, text) : "";
    }

    /**
     * Reads REPEAT_MODE with OFF as the default, so the result is non-null whenever prefs is
     * non-null. valueOf throws if the stored name is not a constant of the enum.
     */
    private Playlist.RepeatMode getSavedRepeatMode() {
        Playlist.RepeatMode mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            mode = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        return mode;
    }

    /**
     * Saved preference first. The playlist's mode, then the service's, then OFF apply only when
     * getSavedRepeatMode returns null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = getSavedRepeatMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            }
            else if (audioService != null) {
                mode = audioService.getRepeatMode();
            }
            else {
                mode = Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Reads PLAYLIST_MODE with SEQUENTIAL as the default. As with the repeat mode, a stored name
     * that is not a constant makes valueOf throw.
     */
    private Playlist.ShuffleMode getSavedShuffleMode() {
        Playlist.ShuffleMode mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            mode = Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return mode;
    }

    /**
     * Saved shuffle mode first, then the playlist's, the service's, and finally SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = getSavedShuffleMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            }
            else if (audioService != null) {
                mode = audioService.getShuffleMode();
            }
            else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Seeds the manager's current playlist with a list built from the shared key, modes and id but
     * without resource arrays. It then sends EXPAND with the four array ids and the json filename;
     * the manager answers with a PLAYLIST_EXPANDED or ERROR broadcast, which
     * PlaylistManagerReceiver handles.
     */
    private void startPlaylistExpansion() {
        Intent intent = new Intent("com.ixlerel.dev1070938.app1175764.Audioplayer_1615380931_9ef0224193.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1615380931_9ef0224193_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.key = "Audioplayer_1615380931_9ef0224193/playlist_24";
        expander.expansionMode = Playlist.ExpansionMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.id = getClass().getName();
        Audioplayer_1615380931_9ef0224193_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1615380931_9ef0224193_track_files);
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1615380931_9ef0224193_track_titles);
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1615380931_9ef0224193_track_descriptions);
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1615380931_9ef0224193_track_types);
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME",
                "Audioplayer_1615380931_9ef0224193_playlist.json");
        // Asks the manager to write the expanded list to the json file, so a later LOAD can find
        // it.
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    /**
     * Named preferences shared across activities of this app, holding the shuffle and repeat
     * modes. List position and player state go instead to the activity-private file from
     * getPreferences.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev1070938.app1175764.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Stores the first fully visible row, or 0 when none is fully visible, along with the
     * playlist's player state and current index. commit writes synchronously, so the values are on
     * disk before onPause returns.
     */
    private void saveListPosition() {
        if (layoutManager == null) {
            return;
        }
        int position = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (position == RecyclerView.NO_POSITION) {
            position = 0;
        }
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", position);
                if (playlist != null) {
                    editor.putString("playerState", playlist.playerState.name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Scrolls to the saved row, defaulting to 0. Only the row index is read back here.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Creates the adapter on first use and afterwards only swaps its playlist, then restores the
     * scroll position. With a connected service it handles any pending autoplay.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(
                    new TrackListAdapter(this,
                            this,
                            this,
                            playlist,
                            R.layout.audio_list_row_audioplayer_1615380931_9ef0224193));
        }
        else {
            TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                // Precedence reads as stopped OR (paused AND a different list). For example, a
                // paused service on this same list is left alone, while a stopped one starts
                // autoPlayTrack.
                if (audioService.isStopped() || audioService.isPaused() && !sameList) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            }
            else {
                // Without a requested track or pendingAutoPlay, it returns early and leaves
                // pendingAutoPlay as it was.
                if (!pendingAutoPlay) {
                    return;
                }
                boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !sameList) {
                    playTrack(0);
                }
            }
            pendingAutoPlay = false;
        }
    }

    /**
     * Expands the refresh item's action view when the menu exists. Otherwise it sets
     * startProgressWhenReady so onCreateOptionsMenu starts the animation later.
     */
    private void startRefreshAnimation() {
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
            startProgressWhenReady = false;
        }
        else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Collapses the action view if present, and always drops a deferred start so a later menu
     * build does not restart it.
     */
    private void stopRefreshAnimation() {
        if (refreshItem != null) {
            MenuItemCompat.collapseActionView(refreshItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * From API 23 writing system settings needs a per-app grant. Earlier versions have no such
     * check, so true is returned.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        else {
            return true;
        }
    }

    /**
     * A missing TelephonyManager counts as telephony present. Only PHONE_TYPE_NONE disables the
     * ringtone option.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (tm == null) {
            return true;
        }
        return tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Keeps the request in the pending fields and asks the user. OK opens the write-settings
     * screen for this package with REQUEST_WRITE_SETTINGS, while Cancel, any other button or a
     * back-press clears the pending fields.
     */
    private void setSoundWithSettingsPermission(final int soundType, final int itemPosition) {

        pendingSoundType = soundType;
        pendingItemPosition = itemPosition;

        String permissionRequest = getString(R.string.write_settings_permission_request);
        DialogInterface.OnClickListener okBtnListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The same listener serves both buttons, so the button id decides between opening
                // settings and giving up.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev1070938.app1175764"));
                        startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                        break;
                    }
                    case DialogInterface.BUTTON_NEGATIVE:
                    default: {
                        pendingSoundType = -1;
                        pendingItemPosition = -1;
                        break;
                    }
                }
            }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingSoundType = -1;
                pendingItemPosition = -1;
            }
        };
        showPermissionDialog(permissionRequest, okBtnListener, cancelListener);
    }

    /**
     * The result code is not consulted. The grant is re-checked with canWriteSettings, and a
     * pending request only continues to the storage step when both its kind and its position are
     * set.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingSoundType != -1 && pendingItemPosition != -1) {
                    setSoundWithStoragePermission(pendingSoundType, pendingItemPosition);
                }
            }
            else {
                pendingSoundType = -1;
                pendingItemPosition = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sets the pending fields, then checks WRITE_EXTERNAL_STORAGE. If it is denied, the request is
     * made, after an explanation dialog when the platform asks for one, with the sound kind as
     * request code. If it is granted, the sound is set at once and the pending fields cleared.
     */
    private void setSoundWithStoragePermission(final int soundType, final int itemPosition) {

        pendingSoundType = soundType;
        pendingItemPosition = itemPosition;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String permissionRequest = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener okBtnListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                // The request code is pendingSoundType, read when OK is clicked,
                                // so onRequestPermissionsResult can map 1, 2 or 3 back to a
                                // RingtoneManager type.
                                ActivityCompat.requestPermissions(Audioplayer_1615380931_9ef0224193.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingSoundType);
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE:
                            default: {
                                pendingSoundType = -1;
                                pendingItemPosition = -1;
                                break;
                            }
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingSoundType = -1;
                        pendingItemPosition = -1;
                    }
                };
                showPermissionDialog(permissionRequest, okBtnListener, cancelListener);
            }
            else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        soundType);
            }
        }
        else {
            // the request kinds 1, 2 and 3 map to ringtone, notification and alarm
            switch (soundType) {
                case 1: {
                    setAsSound(itemPosition, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                case 2: {
                    setAsSound(itemPosition, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                case 3: {
                    setAsSound(itemPosition, RingtoneManager.TYPE_ALARM);
                    break;
                }
            }
            pendingSoundType = -1;
            pendingItemPosition = -1;
        }
    }

    /**
     * One click listener is used for both buttons and distinguishes them by id. A separate cancel
     * listener covers back-presses and touches outside the dialog.
     */
    private void showPermissionDialog(String permissionRequest, DialogInterface.OnClickListener okBtnListener, DialogInterface.OnCancelListener cancelListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setMessage(permissionRequest)
                .setPositiveButton(android.R.string.ok, okBtnListener)
                .setNegativeButton(android.R.string.cancel, okBtnListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Maps request codes 1 to 3 back to RingtoneManager types. An empty grantResults array, as on
     * an interrupted request, counts as denied, and the pending fields are cleared on every path
     * including the default one.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingItemPosition, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingItemPosition, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingItemPosition, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        pendingSoundType = -1;
        pendingItemPosition = -1;
    }

    /**
     * Checks run in order: external storage mounted, a playlist, a valid index, not a live stream,
     * and telephony for ringtones. Only then is SetRingtoneService started with the item, the
     * playlist folder and the sound type. Each failed check shows its own toast.
     */
    private void setAsSound(int itemPosition, int soundType) {
        if (!isExternalStorageMounted()) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)),
                    Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist != null) {
            AudioItem audioItem = null;
            if (playlist.isValidIndex(itemPosition)) {
                audioItem = playlist.getItem(itemPosition);
            }
            if (audioItem != null) {
                if (audioItem.type.isLiveStream()) {
                    Toast.makeText(this,
                            getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)),
                            Toast.LENGTH_LONG).show();
                }
                else {
                    // ringtones cannot be set on devices without telephony
                    if (!hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    }
                    else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.ixlerel.dev1070938.app1175764.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.ixlerel.dev1070938.app1175764.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.ixlerel.dev1070938.app1175764.SetRingtoneService.RINGTONE_TYPE", soundType);
                        startService(intent);
                    }
                }
            }
            else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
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
     * Pins the share action to the toolbar, or removes it. The refresh item is kept only when
     * needRefreshAction is true, and a deferred refresh animation is started once that item
     * exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        boolean handled = false;

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (showShareAction) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshAnimation();
            }
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        handled = true;

        // The base class receives the handled flag along with the inflater and menu.
        return super.onCreateOptionsMenu(inflater, menu, handled);
    }

    /**
     * Runs each time the menu opens and checks the submenu entries for the current shuffle and
     * repeat modes, so the checks follow changes made with the indicator buttons.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem repeatItem;
        MenuItem shuffleItem;
        SubMenu subMenu;
        shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                Playlist.ShuffleMode mode = getShuffleMode();
                // Any mode other than SEQUENTIAL checks the "on" entry.
                int shuffleId = mode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                shuffleItem = subMenu.findItem(shuffleId);
                if (shuffleItem != null) {
                    shuffleItem.setChecked(true);
                }
            }
        }
        repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                // OFF and any mode the switch does not list keep the "off" entry checked.
                int repeatId = R.id.repeat_mode_off;

                Playlist.RepeatMode mode = getRepeatMode();

                switch (mode) {
                    case ONE_TRACK: {
                        repeatId = R.id.repeat_mode_single;
                        break;
                    }
                    case ALL_TRACKS: {
                        repeatId = R.id.repeat_mode_all;
                        break;
                    }
                    default: {
                        break;
                    }
                }

                repeatItem = subMenu.findItem(repeatId);
                if (repeatItem != null) {
                    repeatItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Share prefers the service's now-playing text while it is prepared, ignoring the no_track
     * placeholder, and appends the URI of a remote current item. Otherwise it uses the playlist's
     * current item. If both yield nothing, the message names the app.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.share: {
                String message = "";
                if (audioService != null && audioService.isPrepared()) {
                    String trackTitle = audioService.getNowPlayingText();

                    if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                        message = getString(R.string.listening_to, trackTitle);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.isRemote()) {
                        if (message.length() > 0) {
                            message += " ";
                        }
                        message += audioItem.uri;
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    message = getNowPlayingText(playlist.getCurrentItem());
                }
                if (message.length() == 0) {
                    message = getString(R.string.listening_to, AppColors.getAppName(this, themeColor));
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(intent);
                handled = true;
                break;
            }
            // The shuffle entries leave handled false, so the item is also passed to super after
            // the mode is set.
            case R.id.shuffle_mode_on: {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            }
            case R.id.shuffle_mode_off: {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            }
            // The repeat entries act only when a playlist exists, and they are reported as handled
            // only then.
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }
            // The row position is saved before expansion starts, so refreshList can scroll back to
            // it when the expanded list arrives.
            case R.id.refresh: {
                saveListPosition();
                startPlaylistExpansion();
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1615380931_9ef0224193");
                handled = true;
                break;
            }
            // Always reports that there is no current track.
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            case R.id.stop: {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            }
        }
        return handled ? true : super.onOptionsItemSelected(item);
    }

    /**
     * Row to play once the service is connected or the list is shown. It comes from the
     * AutoPlayTrack extra, and -1 means none.
     */
    private int autoPlayTrack = -1;

    /**
     * Receives the AudioService instance and reconciles which playlist object the activity and the
     * service share, then runs any pending autoplay and refreshes the indicators.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {

            // The service comes from the binder's serviceRef; the result is checked for null
            // before it is used below.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            audioBound = true;

            // The seek bar, times and title are refreshed as soon as the service is known.
            updateSeekBar();

            // Reconnecting to a paused service on this list starts the blinking of the current
            // time.
            if (audioService != null && hasActiveTrack() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                if (blinker != null) {
                    blinker.start();
                }
            }

            // When the service holds a non-empty list that isSamePlaylist this one, the service's
            // instance is adopted so both sides share one current index and state. When the
            // service list is empty this screen's list is handed over. A different non-empty list
            // is left untouched.
            if (playlist != null && audioService != null) {
                Playlist p = audioService.getPlaylist();
                if (p != null && p.size() != 0) {
                    if (playlist.isSamePlaylist(p)) {
                        playlist = p;
                        audioService.retryCount = 0;
                        audioService.setAutoPlay(false);
                        TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(p);
                        }
                    }
                }
                else {
                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;
                    audioService.setAutoPlay(false);
                }
                // An autoplay request made before the connection existed is honoured here, after
                // the playlists are reconciled.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    pendingAutoPlay = false;
                }
                else if (pendingAutoPlay) {
                    playTrack(0);
                    pendingAutoPlay = false;
                }
            }

            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        // Only the bound flag is cleared. audioService keeps its last reference until onDestroy.
        @Override
        public void onServiceDisconnected(ComponentName name) {

            audioBound = false;
        }
    };

    @Override
    protected boolean isParentReachable() {
        // The helper decides whether the parent screen can be reached, given this activity and the
        // "material" argument.
        return activityHelper.isParentReachable(this, "material");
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
        return getString(R.string.Audioplayer_1615380931_9ef0224193_activity_title);
    }

    /**
     * On connect it points the cache service at its current file, loads this screen's saved cache
     * if it is absent, and starts CacheSyncTask to bring the entries in line with the files and
     * the player.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {

            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheBound = true;
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.loadIfMissing("Audioplayer_1615380931_9ef0224193_cache.dat");
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.activity = Audioplayer_1615380931_9ef0224193.this;
            cacheSyncTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            cacheBound = false;
            // cacheHelper is cleared alongside the bound flag.
            cacheHelper = null;
        }
    };

    /**
     * Exactly one of play and pause is visible. Play shows when nothing plays or the service is on
     * another list, even if that other list is playing.
     */
    private void updateControls(boolean playing) {

        boolean showPlayButton = !playing || !hasActiveTrack();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPlayButton) {
                playButton.setVisibility(View.VISIBLE);
            }
            else {
                playButton.setVisibility(View.GONE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPlayButton) {
                pauseButton.setVisibility(View.GONE);
            }
            else {
                pauseButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * True only when the service is connected and holds a list that isSamePlaylist this one. It
     * gates every control that speaks to the service about this list.
     */
    private boolean hasActiveTrack() {

        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * A cached file counts as present only for a non-empty URL whose path from the service exists
     * on disk. A null service gives false.
     */
    private static boolean isCachedFilePresent(AudioCacheService service, String url) {
        return service != null && url != null && url.length() > 0
                && new File(service.getFilePath(url)).exists();
    }

    /**
     * Applies the mode to the service and the local list, updates the indicator and stores the
     * name under REPEAT_MODE. A toast appears only for a non-empty message, so menu selections
     * that pass null stay silent.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {

        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIndicator(mode);
        // store
        SharedPreferences preferences = getPrefs();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                String modeName = mode.name();
                editor.putString("REPEAT_MODE", modeName);
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * SEQUENTIAL resets the icon and uses the inactive tint; SHUFFLE keeps the icon and uses the
     * accent tint. Either way the final setColorFilter applies the chosen color.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {

        ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            int color = indicatorColor;
            switch (mode) {
                case SEQUENTIAL: {
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    break;
                }
                case SHUFFLE: {
                    color = accentColor;
                    break;
                }
                default: {
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicator.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
                    return;
                }
            }
            shuffleIndicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * The local list is shuffled and redrawn. The service's list gets the same mode and is
     * reshuffled only when its order differs from this list's, or when there is no local list. The
     * mode is then shown, stored under PLAYLIST_MODE and announced when a message is given.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {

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
        Playlist p = null;
        if (audioService != null) {
            p = audioService.getPlaylist();
        }
        if (p != null) {
            p.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                if (playlist == null) {
                    p.shuffle();
                }
                else {
                    if (!p.hasSameOrder(playlist)) {
                        p.shuffle();
                    }
                }
            }
        }

        updateShuffleIndicator(mode);

        // store
        SharedPreferences preferences = getPrefs();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                String modeName = mode.name();
                editor.putString("PLAYLIST_MODE", modeName);
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * OFF shows the plain icon in the inactive tint, ONE_TRACK the single-repeat icon in the
     * accent, and ALL_TRACKS the plain icon in the accent. The last setColorFilter decides the
     * final tint.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {

        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            int color = indicatorColor;
            switch (mode) {
                case OFF: {
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    break;
                }
                case ONE_TRACK: {
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = accentColor;
                    break;
                }
                case ALL_TRACKS: {
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    color = accentColor;
                    break;
                }
                default: {
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
                    return;
                }
            }
            repeatIndicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Views cached on first lookup. onStop nulls titleView and seekBar, so they are looked up
     * again after the next start.
     */
    private TextView titleView;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * The text last given to setTrackTitle. It is saved in the bundle and compared against the
     * no_track placeholder to decide when to replace or blank the title.
     */
    private String statusText;

    /**
     * Publishes this list as the manager's current playlist, then starts a SAVE for the json file,
     * in that order.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev1070938.app1175764.Audioplayer_1615380931_9ef0224193.PlaylistManager.action.SAVE",
                null, Audioplayer_1615380931_9ef0224193.this, Audioplayer_1615380931_9ef0224193_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME",
                "Audioplayer_1615380931_9ef0224193_playlist.json");
        Audioplayer_1615380931_9ef0224193_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Each tick flips the current-time view between visible and hidden. blinkOn starts false, so
     * the first tick hides the time and the second shows it.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                if (blinkOn) {
                    currentTimeView.setVisibility(View.VISIBLE);
                }
                else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkOn = !blinkOn;
            }
        }
    });
    private boolean blinkOn = false;

    /**
     * Stops the timer and leaves the time visible. Nothing happens before currentTimeView has been
     * found.
     */
    private void stopBlinking() {
        if (blinker != null && currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refreshes the seek bar, the times and the track title from the audio service.
     */

    private void updateSeekBar() {

        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // With no service or a service on another list, the bar is disabled and the display
            // shows 0:00 and the no_track placeholder. The list is redrawn so no row still looks
            // active.
            if (audioService == null || !hasActiveTrack()) {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updateControls(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlinking();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                seekBar.setEnabled(true);
                String timeString;
                // Once prepared, the duration sets the bar maximum. The title is only replaced
                // when no title is shown yet or it is the placeholder, so a title already set is
                // kept.
                if (audioService.isPrepared()) {
                    int max = audioService.getDuration();
                    seekBar.setMax(max);
                    if (titleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getCurrentPosition();
                    // A position of -1 is shown as 0:00 with the bar at zero.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        timeString = TimeFormatter.format(position);
                    }
                    else {
                        seekBar.setProgress(0);
                        timeString = "0:00";
                    }
                    setCurrentTime(timeString);
                    max = audioService.getDuration();
                    if (max != -1) {
                        timeString = TimeFormatter.format(max);
                    }
                    else {
                        timeString = "0:00";
                    }
                    setTotalTime(timeString);
                    // While playing, progressUpdater is scheduled to run again after 1000 ms.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }
                // The listener is replaced on every refresh. Only user drags seek, and only while
                // the service is on this list, though the time label follows the drag either way.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {}

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {}

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        if (fromUser) {
                            if (audioService != null) {
                                if (hasActiveTrack()) {
                                    audioService.seekTo(progress);
                                }
                                setCurrentTime(TimeFormatter.format(progress));
                            }
                        }
                    }
                });
                boolean playing = audioService.isPlaying();
                updateControls(playing);
            }
        }
    }

    /**
     * Refreshes the bar and time, and reposts itself every 1000 ms while the service is playing.
     * It stops once playback stops or the seek bar is null, which is the case after onStop.
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {

            String timeString;
            if (audioService == null) {
                return;
            }

            if (seekBar != null) {
                int position = audioService.getCurrentPosition();
                if (position != -1) {
                    seekBar.setProgress(position);
                    timeString = TimeFormatter.format(position);
                }
                else {
                    seekBar.setProgress(position);
                    timeString = "0:00";
                }
                setCurrentTime(timeString);
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000L);
                }
            }
        }
    };

    /**
     * statusText is recorded even when the view cannot be found, so the saved state still holds
     * the title.
     */
    private void setTrackTitle(String text) {

        statusText = text;
        if (titleView == null) {
            titleView = (TextView)findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    /**
     * The current-time view is looked up lazily and cached; nothing is shown if it cannot be
     * found.
     */
    private void setCurrentTime(String text) {

        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * The same lazy lookup applies to the total-time view.
     */
    private void setTotalTime(String text) {

        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Mirrors AudioService broadcasts in the controls, but ignores them whenever the service is
     * not on this list.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            boolean hasActiveTrack = hasActiveTrack();
            if (!hasActiveTrack) {
                return;
            }

            if ("com.ixlerel.dev1070938.app1175764.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYER_TYPE", 0);
                // valueOf throws if the STATE extra is missing or names no PlaybackState.
                AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(state);
                switch (playbackState) {
                    // Preparing shows the new title, the pause button and a zeroed position, and
                    // stops any blinking.
                    case Preparing: {
                        if (audioService != null) {
                            String trackTitle = audioService.getNowPlayingText();
                            setTrackTitle(trackTitle);
                        }
                        updateControls(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    }
                    // Stopped zeroes the bar and time and shows the play button. The title is
                    // blanked unless it is already the no_track placeholder, which stays visible.
                    case Stopped: {
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updateControls(false);
                        stopBlinking();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    }
                    // Playing refreshes everything through updateSeekBar, which also restarts
                    // progressUpdater.
                    case Playing: {
                        updateSeekBar();
                        updateControls(true);
                        stopBlinking();
                        break;
                    }
                    // Paused shows the play button and makes the time blink until playback resumes
                    // or stops.
                    case Paused: {
                        updateControls(false);
                        if (blinker != null) {
                            blinker.start();
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }

                // pass on to list view through list view adapter:
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.ixlerel.dev1070938.app1175764.broadcast.POSITION_CHANGED".equals(action)) {

                if (seekBar != null) {
                    // The seek bar and time follow the SEEK_POSITION extra, which defaults to 0.
                    int position = intent.getIntExtra("com.ixlerel.dev1070938.app1175764.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    String timeString = TimeFormatter.format(position);
                    setCurrentTime(timeString);
                }
            }
            else if ("com.ixlerel.dev1070938.app1175764.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

                // an empty text means that no track is loaded
                String text = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.NOW_PLAYING_TEXT");
                // While the service is stopped, a non-placeholder title is blanked, as in the
                // Stopped case. An empty or null text shows the placeholder.
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                }
                else if (audioService != null) {
                    if (audioService.getPlaybackState() == AudioService.PlaybackState.Stopped) {
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                }
                setTrackTitle(text);
            }
            else if (!"com.ixlerel.dev1070938.app1175764.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev1070938.app1175764.broadcast.ERROR".equals(action)) {
                String errMessage = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.ERROR_MESSAGE");
                if (errMessage != null) {
                    setTrackTitle(errMessage);
                }
            }
        }
    }

    /**
     * Saves an expandable list unless the manager is already saving or expanding. It then cancels
     * cache syncing, unbinds both services, unregisters the three receivers, drops cached views
     * and stops the refresh animation.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable) {
            if (!Audioplayer_1615380931_9ef0224193_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // The bind request flag is copied first because it is cleared in the audio block but also
        // decides whether the cache connection is unbound.
        boolean bindingRequested = bindRequested;
        if (audioBound || bindRequested) {
            unbindService(audioConnection);
            audioBound = false;
            bindRequested = false;
        }

        if (cacheBound || bindingRequested) {
            unbindService(cacheConnection);
            cacheBound = false;
            audioCacheService = null;
        }

        if (audioReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Nulling seekBar also stops progressUpdater from posting again.
        titleView = null;
        seekBar = null;

        stopRefreshAnimation();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The row position is saved on every pause, not only when leaving the screen.
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Writes the keys that onCreate reads back. The dialog's scroll offset is taken from the live
     * view only while the info dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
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
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * When coming back to an expandable list, the ad state is reset and the manager's status
     * decides what happens. EXPANDED starts a new expansion, SAVED reloads with a 24-hour max age,
     * and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdManager.reset();
            PlaylistStatus status = Audioplayer_1615380931_9ef0224193_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                startPlaylistExpansion();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * Sends LOAD with the json filename and a max age in milliseconds. PLAYLIST_LOADED delivers
     * the list and PLAYLIST_NOT_LOADED triggers expansion, both through PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAdAge) {

        Intent intent = new Intent("com.ixlerel.dev1070938.app1175764.Audioplayer_1615380931_9ef0224193.PlaylistManager.action.LOAD",
                null, Audioplayer_1615380931_9ef0224193.this, Audioplayer_1615380931_9ef0224193_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME",
                "Audioplayer_1615380931_9ef0224193_playlist.json");
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAdAge);
        startService(intent);
    }

    @Override
    public void onDestroy() {

        // A running info task is cancelled and the pending item dropped, so no dialog callback
        // reaches a destroyed activity.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        if (blinker != null) {
            blinker.stop();
        }
        audioService = null;
        super.onDestroy();
    }

    /**
     * Reads the player type, binds the audio and cache services once per start and registers the
     * three local receivers. It then refreshes the seek bar, which already reflects the service if
     * it is connected.
     */
    @Override
    public void onStart() {

        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        // bind to the audio service

        if (!audioBound && !bindRequested) {
            bindRequested = true;
            // The bind intent carries the START action and player type 0. BIND_AUTO_CREATE creates
            // the service if it is not running.
            Intent intent = new Intent("com.ixlerel.dev1070938.app1175764.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
            // The cache service is bound with it, so the cache branches have a service to call.
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }

        // setup broadcast receivers

        if (audioReceiver == null) {
            // The receiver listens for state, text, position, track and error broadcasts from
            // AudioService.
            IntentFilter filter = new IntentFilter("com.ixlerel.dev1070938.app1175764.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev1070938.app1175764.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev1070938.app1175764.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev1070938.app1175764.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev1070938.app1175764.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                localBroadcastManager.registerReceiver(audioReceiver, filter);
            }
        }

        // setup the ringtone receiver

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev1070938.app1175764.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev1070938.app1175764.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        // setup the playlist receiver

        if (playlistReceiver == null) {
            // Playlist results, saves and errors from the PlaylistManager are all routed to one
            // receiver.
            IntentFilter filter = new IntentFilter("com.ixlerel.dev1070938.app1175764.Audioplayer_1615380931_9ef0224193.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615380931_9ef0224193.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615380931_9ef0224193.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615380931_9ef0224193.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615380931_9ef0224193.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        updateSeekBar();
    }

    /**
     * Managed dialogs are built once per id and reused until removeDialog. OK and cancel on the
     * info dialog clear showingTrackInfo, so it is not reopened after recreation.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        switch (id) {
            case SHOW_TRACK_INFO_DIALOG: {
                LayoutInflater li = LayoutInflater.from(this);
                trackInfoView = li.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                return dialogBuilder
                        .setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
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
            }
            case GET_TRACK_INFO_DIALOG: {
                ProgressDialog pd = new ProgressDialog(this);
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                // Cancelling the spinner cancels the fetch and removes the dialog, so the next
                // showDialog rebuilds it and onPrepareDialog starts a new fetch.
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            removeDialog(GET_TRACK_INFO_DIALOG);
                        }
                    }
                });
                return pd;
            }
        }
        return super.onCreateDialog(id);
    }

    /**
     * Walks the playlist off the main thread and brings each cache entry in line with the files on
     * disk and the service's playback state. It reports whether any entry changed, so the list can
     * be redrawn.
     */
    final class CacheSyncTask extends AsyncTask {

        /**
         * Must be set before execute, since doInBackground reads the activity's playlist and
         * services through it.
         */
        Audioplayer_1615380931_9ef0224193 activity;

        @Override
        protected Object doInBackground(Object[] params) {

            Playlist playlist = activity.playlist;
            AudioCacheService cacheService = activity.audioCacheService;
            boolean changed = false;
            // Nothing is synced without both a playlist and a cache service, and the result is
            // false.
            if (playlist == null || cacheService == null) {
                if (activity.playlist != null) {
                    AudioCacheService acs = activity.audioCacheService;
                }
                return changed;
            }
            // Both flags come from the same NetworkPolicy.isAllowed() check.
            boolean cacheReadAllowed = NetworkPolicy.isAllowed();
            boolean cacheModifyAllowed = NetworkPolicy.isAllowed();

            if (activity.audioService != null) {

                // synchronize the real cache files and the saved state of the cache

                boolean playing = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                // When the service is not on this list, an empty item stands in, so isSameTrack below
                // matches no real track.
                AudioItem playingItem = playing ? activity.audioService.getCurrentItem() : AudioItem.empty();

                int length = activity.playlist.size();

                // The loop checks isCancelled on each row, so onStop can stop it part way.
                for (int i = 0; i < length && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String url = item.uri;
                        boolean isPlayingItem = item.isSameTrack(playingItem);
                        // Only items the cache already knows are reconciled.
                        if (cacheService.isAvailable(url)) {
                            CacheItem cacheItem = cacheService.getItem(url);
                            // An entry marked downloaded loses the mark when reads are not allowed
                            // or its file is gone.
                            if (cacheItem.downloaded) {
                                if (!(cacheReadAllowed && isCachedFilePresent(cacheService, url))) {
                                    // set as not cached;
                                    cacheService.setItemDownloaded(url, false);
                                    changed = true;
                                }
                            }
                            else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                if (cacheReadAllowed && isCachedFilePresent(cacheService, url)) {
                                    // set cached flag;
                                    cacheService.setItemDownloaded(url, true);
                                }
                                else {
                                    // set as not cached;
                                    cacheService.setItemStatus(url, CacheItem.CacheState.NONE);
                                }
                                changed = true;
                            }
                            // The state comes from the cache item fetched above.
                            CacheItem.CacheState state = cacheItem.state;
                            // Queued entries are downloaded again when modification is allowed,
                            // but never for live streams or items that cannot be downloaded.
                            if (cacheModifyAllowed && state == CacheItem.CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.type.isLiveStream()) {
                                    cacheService.download(item.uri);
                                }
                            }
                            else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                    && (!playing || !isPlayingItem)) {
                                // the service is no longer playing this item
                                cacheService.setItemStatus(url, CacheItem.CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current track's entry follows the service: a streaming track is
                        // marked STREAMING, one played from a file PLAYING, and a paused one
                        // PAUSED. A stopped service leaves the entry unchanged.
                        if (playing && isPlayingItem) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    cacheService.setItemStatus(url, CacheItem.CacheState.STREAMING);
                                }
                                else {
                                    cacheService.setItemStatus(url, CacheItem.CacheState.PLAYING);
                                }
                                changed = true;
                            }
                            else if (activity.audioService.isPaused()) {
                                cacheService.setItemStatus(url, CacheItem.CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            }

            else {
                // no audio service: only sync the states from the presence of the files

                int length = activity.playlist.size();

                for (int i = 0; i < length && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String url = item.uri;
                        if (cacheService.isAvailable(url)) {
                            CacheItem cacheItem = cacheService.getItem(url);
                            if (cacheItem.downloaded) {
                                if (cacheReadAllowed && isCachedFilePresent(cacheService, url)) {
                                    continue;
                                }
                                // set as not cached;
                                cacheService.setItemDownloaded(url, false);
                            }
                            else {
                                if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                    continue;
                                }
                                if (cacheReadAllowed && isCachedFilePresent(cacheService, url)) {
                                    cacheService.setItemDownloaded(url, true);
                                }
                                else {
                                    cacheService.setItemStatus(url, CacheItem.CacheState.NONE);
                                }
                            }
                            changed = true;
                        }
                    }
                }
            }
            // Returned as a boxed Boolean, which onPostExecute unboxes.
            return changed;
        }

        @Override
        protected void onCancelled() {
        }

        /**
         * Runs on the main thread. The list is redrawn only when the task finished uncancelled and
         * something changed.
         */
        @Override
        protected void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Hands a freshly loaded or expanded list to the audio service and keeps the track the service
     * is on. If the service's list neither matches the current list nor isSamePlaylist the new one, the
     * service is left as it is.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist p = audioService.getPlaylist();
            if (p != null) {
                // Called before the comparisons below.
                Playlist.prepareComparison();
                // When the service's list matches the one being replaced, no index needs carrying
                // over and only the player state is copied.
                if (!p.matches(playlist)) {
                    if (!p.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // keep the position of the track the service is playing
                    int trackIndex = p.getCurrentIndex();
                    if (trackIndex == -1 || !AudioItem.areSame(newPlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            trackIndex = newPlaylist.indexOf(item);
                            if (trackIndex == -1) {
                                // try URL only:
                                trackIndex = newPlaylist.indexOfUri(item.uri);
                            }
                        }
                        else {
                            trackIndex = -1;
                        }
                    }
                    // An index that is not valid in the new list is not applied, and the new list
                    // keeps its own current index.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // The new list takes the service's playback state, whether or not an index was
                // carried over.
                newPlaylist.playerState = audioService.getPlaybackState();
            }
            // retryCount is reset so handing over a list does not carry earlier retries into the
            // next play.
            audioService.setPlaylist(newPlaylist);
            audioService.retryCount = 0;
        }
    }

    /**
     * Handles the PlaylistManager's answers. A loaded or expanded list replaces the local one and
     * is handed to the service, a missing saved list starts expansion, and an expansion error ends
     * the refresh animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615380931_9ef0224193.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // sameList is worked out before playlist is replaced, because afterwards the test
                // would compare the service's list with the new list instead of the one being
                // replaced. It is true when the service has no list at all, or holds one that
                // isSamePlaylist the current one.
                boolean sameList = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                // Modes are read before the swap and written onto the new list, so loaded data
                // does not override the user's shuffle and repeat choice.
                Playlist.RepeatMode repeat = getRepeatMode();
                Playlist.ShuffleMode shuffle = getShuffleMode();
                Playlist newList = Audioplayer_1615380931_9ef0224193_PlaylistManager.getCurrentPlaylist();
                if (newList != null) {
                    playlist = newList;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    // A freshly loaded list is saved back through the manager.
                    savePlaylist();
                    if (sameList) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                    updateSeekBar();
                    // A paused service on this list makes the time blink again after the swap.
                    if (audioService != null && hasActiveTrack() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                        if (blinker != null) {
                            blinker.start();
                        }
                    }
                }
            }
            else if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615380931_9ef0224193.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved list, so the list is expanded from the resource arrays.
                startPlaylistExpansion();
            }
            else if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615380931_9ef0224193.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same handover as for a loaded list, but without saving. The refresh animation
                // stops even when no list was delivered.
                boolean sameList = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeat = getRepeatMode();
                Playlist.ShuffleMode shuffle = getShuffleMode();
                Playlist newList = Audioplayer_1615380931_9ef0224193_PlaylistManager.getCurrentPlaylist();
                if (newList != null) {
                    playlist = newList;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    if (sameList) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                }
                stopRefreshAnimation();
            }
            else if (!"com.ixlerel.dev1070938.app1175764.Audioplayer_1615380931_9ef0224193.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.ixlerel.dev1070938.app1175764.Audioplayer_1615380931_9ef0224193.PlaylistManager.broadcast.ERROR".equals(action)) {
                // ERROR carries a STATUS name, and only ERROR_EXPANDING ends the refresh
                // animation. valueOf throws on a name that is not a PlaylistStatus, and SAVED
                // broadcasts are not acted on.
                String text = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.STATUS");
                if (text != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(text);
                    switch (status) {
                        case ERROR_EXPANDING: {
                            stopRefreshAnimation();
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Last toolbar swatch color, used as the control bar background.
     */
    private int toolbarColor;

    /**
     * A color of -1 leaves the bar background as it was. The fallback color is always passed on as
     * the new accent.
     */
    @Override
    protected void onToolbarSwatchReady(int color, int fallbackColor) {
        if (color != -1) {
            toolbarColor = color;
            LinearLayout controlBar = (LinearLayout)findViewById(R.id.music_controls);
            if (controlBar != null) controlBar.setBackgroundColor(toolbarColor);
        }
        applyTheme(fallbackColor);
    }

    /**
     * The ringtone path needs MEDIA_MOUNTED; any other external storage state blocks it.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * With -1, the accent becomes the contrast color of the toolbar theme's color when that theme
     * attribute resolves; otherwise the accent keeps its previous value. The indicator color is
     * then the theme's inactive variant of the accent, and every control is tinted with one or the
     * other.
     */
    private void applyTheme(int fallbackColor) {

        if (fallbackColor == -1) {
            int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                fallbackColor = ThemeUtils.getContrastColor(ThemeUtils.getThemeColor(this, toolbarTheme));
                accentColor = fallbackColor;
            }
        }
        else {
            accentColor = fallbackColor;
        }
        indicatorColor = accentColor;
        int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            indicatorColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemeColor(this, toolbarTheme), accentColor);
        }

        ImageView play = (ImageView)findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(accentColor);
        }
        TextView currentTime = (TextView) findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(accentColor);
        }
        ImageView prev = (ImageView) findViewById(R.id.prev);
        if (prev != null) {
            prev.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView next = (ImageView) findViewById(R.id.next);
        if (next != null) {
            next.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
        }
        TextView totalTime = (TextView) findViewById(R.id.time_total);
        if (totalTime != null) {
            totalTime.setTextColor(accentColor);
        }
    }

    /**
     * With metadata, the title becomes the item title, two line separators and the song title, for
     * example "Radio", a blank line, then "Song". The shoutcast text lists status, listener counts
     * and bitrate one per line. Artist, album and year are always blanked for streams.
     */
    private void setTrackInfo(AudioItem item, ShoutcastMetadata info) {
        String shoutcast;
        if (info != null && info != ShoutcastMetadata.empty()) {
            String LF = System.getProperty("line.separator");
            trackInfoTitle = info.getSongTitle().length() > 0 ? item.title + LF + LF + info.getSongTitle() : item.title;
            shoutcast = getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + LF +
                    getString(R.string.metadata_current_listeners, Integer.valueOf(info.currentListeners), Integer.valueOf(info.uniqueListeners)) + LF +
                    getString(R.string.metadata_peak_listeners, Integer.valueOf(info.peakListeners)) + LF +
                    getString(R.string.metadata_max_listeners, Integer.valueOf(info.maxListeners)) + LF +
                    getString(R.string.metadata_bitrate, Integer.valueOf(info.bitrate));
        }
        else {
            trackInfoTitle = item.title;
            shoutcast = "";
        }
        trackInfoShoutcast = shoutcast;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * May be called from task callbacks, so the dialog swap is posted to the main-thread handler.
     * The task fields are cleared first, so a recreated activity does not fetch again.
     */
    void showTrackInfo(final AudioItem item, final ShoutcastMetadata info) {

        trackInfoTask = null;
        pendingTrackItem = null;

        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {

                    removeDialog(GET_TRACK_INFO_DIALOG);
                    setTrackInfo(item, info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(SHOW_TRACK_INFO_DIALOG);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * A single Toast is reused, so quick repeated toggles replace the text instead of queueing
     * toasts.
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
     * True for a non-null URL other than the last failed one. A null URL gives false.
     */
    private boolean isNewHtml(String html) {
        if (html != null && !html.equals(lastBadHtml)) {
            return true;
        }
        return false;
    }

    /**
     * For the result dialog, it fills each section and hides those with no text. For the progress
     * dialog, it starts the right fetch for the pending item.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case SHOW_TRACK_INFO_DIALOG: {
                if (showingTrackInfo) {
                    if (trackInfoView != null) {
                        TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                        if (titleText != null) {
                            String titleValue = trackInfoTitle;
                            // An empty or null title shows the track_has_no_title text instead.
                            if (titleValue == null || titleValue.length() == 0) {
                                titleValue = getString(R.string.track_has_no_title);
                            }
                            titleText.setText(titleValue);
                        }
                        View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                        View artistLine = trackInfoView.findViewById(R.id.artist_line);
                        TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                        // Each optional section's heading, divider and text are shown or hidden
                        // together, depending on whether its string is non-empty.
                        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                            if (artistHeading != null) {
                                artistHeading.setVisibility(View.VISIBLE);
                            }
                            if (artistLine != null) {
                                artistLine.setVisibility(View.VISIBLE);
                            }
                            if (artistText != null) {
                                artistText.setText(trackInfoArtist);
                                artistText.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            if (artistHeading != null) {
                                artistHeading.setVisibility(View.GONE);
                            }
                            if (artistLine != null) {
                                artistLine.setVisibility(View.GONE);
                            }
                            if (artistText != null) {
                                artistText.setVisibility(View.GONE);
                            }
                        }
                        View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                        View albumLine = trackInfoView.findViewById(R.id.album_line);
                        TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                            if (albumHeading != null) {
                                albumHeading.setVisibility(View.VISIBLE);
                            }
                            if (albumLine != null) {
                                albumLine.setVisibility(View.VISIBLE);
                            }
                            if (albumText != null) {
                                albumText.setText(trackInfoAlbum);
                                albumText.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            if (albumHeading != null) {
                                albumHeading.setVisibility(View.GONE);
                            }
                            if (albumLine != null) {
                                albumLine.setVisibility(View.GONE);
                            }
                            if (albumText != null) {
                                albumText.setVisibility(View.GONE);
                            }
                        }
                        View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                        View yearLine = trackInfoView.findViewById(R.id.year_line);
                        TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                        if (trackInfoYear != null && trackInfoYear.length() > 0) {
                            if (yearHeading != null) {
                                yearHeading.setVisibility(View.VISIBLE);
                            }
                            if (yearLine != null) {
                                yearLine.setVisibility(View.VISIBLE);
                            }
                            if (yearText != null) {
                                yearText.setText(trackInfoYear);
                                yearText.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            if (yearHeading != null) {
                                yearHeading.setVisibility(View.GONE);
                            }
                            if (yearLine != null) {
                                yearLine.setVisibility(View.GONE);
                            }
                            if (yearText != null) {
                                yearText.setVisibility(View.GONE);
                            }
                        }
                        View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                        View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                        TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                            if (shoutcastHeading != null) {
                                shoutcastHeading.setVisibility(View.VISIBLE);
                            }
                            if (shoutcastLine != null) {
                                shoutcastLine.setVisibility(View.VISIBLE);
                            }
                            if (shoutcastText != null) {
                                shoutcastText.setText(trackInfoShoutcast);
                                shoutcastText.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            if (shoutcastHeading != null) {
                                shoutcastHeading.setVisibility(View.GONE);
                            }
                            if (shoutcastLine != null) {
                                shoutcastLine.setVisibility(View.GONE);
                            }
                            if (shoutcastText != null) {
                                shoutcastText.setVisibility(View.GONE);
                            }
                        }
                        View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                        View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                        TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                            if (descriptionHeading != null) {
                                descriptionHeading.setVisibility(View.VISIBLE);
                            }
                            if (descriptionLine != null) {
                                descriptionLine.setVisibility(View.VISIBLE);
                            }
                            if (descriptionText != null) {
                                descriptionText.setText(trackInfoDescription);
                                descriptionText.setVisibility(View.VISIBLE);
                                // The scroll is posted so it runs after the new text is laid out;
                                // scrolling before layout would have no height to move through.
                                final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                                if (scrollView != null) {
                                    scrollView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            scrollView.scrollTo(0, trackInfoScrollY);
                                        }
                                    });
                                }
                            }
                        }
                        else {
                            if (descriptionHeading != null) {
                                descriptionHeading.setVisibility(View.GONE);
                            }
                            if (descriptionLine != null) {
                                descriptionLine.setVisibility(View.GONE);
                            }
                            if (descriptionText != null) {
                                descriptionText.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                break;
            }
            case GET_TRACK_INFO_DIALOG: {
                // Live streams fetch status-page metadata unless their URL failed before, in which
                // case empty metadata is shown at once. Other tracks read tags from the asset or
                // the stream.
                final AudioItem item = pendingTrackItem;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        if (isNewHtml(item.uri)) {
                            pendingTrackItem = item;
                            MetadataFetchTask metadataTask = new MetadataFetchTask(new MetadataFetchTask.DataCallback() {
                                @Override
                                public void onMetadata(ShoutcastMetadata metadata) {
                                    showTrackInfo(item, metadata);
                                }

                                @Override
                                public void onError(String url, int code) {
                                    // A stream that can't be reached or has no status page is not
                                    // asked again.
                                    if (code == MetadataFetchTask.ERROR_NOT_SHOUTCAST || code == MetadataFetchTask.ERROR_UNREACHABLE) {
                                        lastBadHtml = url;
                                    }
                                    showTrackInfo(item, ShoutcastMetadata.empty());
                                }
                            });
                            trackInfoTask = metadataTask;
                            metadataTask.execute(new String[]{item.uri});
                        }
                        else {
                            showTrackInfo(item, ShoutcastMetadata.empty());
                        }
                    }
                    else {
                        pendingTrackItem = item;
                        // Without info, or with an empty info title, the item's title is used.
                        // Missing info leaves artist, album and year null, which hides those
                        // sections.
                        TrackInfoCallback listener = new TrackInfoCallback() {
                            @Override
                            public void onTrackInfo(final TrackInfo info) {
                                trackInfoTask = null;
                                pendingTrackItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(GET_TRACK_INFO_DIALOG);
                                            trackInfoTitle = info != null && info.title.length() > 0 ? info.title : item.title;
                                            trackInfoArtist = info != null ? info.artist : null;
                                            trackInfoAlbum = info != null ? info.album : null;
                                            trackInfoYear = info != null ? info.year : null;
                                            trackInfoShoutcast = "";
                                            trackInfoDescription = item.description;
                                            trackInfoScrollY = 0;
                                            showingTrackInfo = true;
                                            showDialog(SHOW_TRACK_INFO_DIALOG);
                                        }
                                    });
                                }
                            }
                        };
                        // Assets open relative to the playlist folder; for example, folder
                        // "sounds" and URI "a.mp3" give "sounds/a.mp3", and a null or empty folder
                        // uses the URI alone.
                        if (item.isAsset()) {
                            AssetInfoTask assetTask = new AssetInfoTask(listener);
                            trackInfoTask = assetTask;
                            try {
                                String soundFile = item.uri;
                                String folder = playlist != null ? playlist.folder : null;
                                String path = folder != null && !"".equals(folder) ? folder + "/" + soundFile : soundFile;
                                assetTask.execute(new AssetFileDescriptor[] {getAssets().openFd(path)});
                            }
                            catch (IOException ie) {
                                ie.printStackTrace();
                                trackInfoTask = null;
                                pendingTrackItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(GET_TRACK_INFO_DIALOG);
                                        }
                                    });
                                }
                            }
                        }
                        else {
                            StreamInfoTask streamTask = new StreamInfoTask(listener);
                            trackInfoTask = streamTask;
                            streamTask.execute(new String[]{item.uri});
                        }
                    }
                }
                else {
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(GET_TRACK_INFO_DIALOG);
                            }
                        });
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // retainingInstance marks that a non-configuration instance is being kept; the next
        // onPause clears it.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Display rotation recorded in onCreate, with -1 until then.
     */
    private int lastRotation = -1;

    /**
     * Sets the local current index, then, if the adapter has an item there and the service is
     * connected, hands the list to the service and starts PLAY with that index. titleView is reset
     * so it is looked up again. An unbound service is bound with the same intent, otherwise the
     * seek bar is refreshed.
     */
    private void playTrack(int trackIndex) {

        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? (AudioItem) adapter.getItem(trackIndex) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            titleView = null;
            if (!audioBound) {
                bindRequested = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            }
            else {
                updateSeekBar();
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        // Negative positions, such as a row no longer in the adapter, are ignored.
        if (position < 0) {
            return;
        }

        playTrack(position);

        getEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1615380931_9ef0224193");
    }

    /**
     * Only rows with a valid index get entries. The group id holds the action (6 info, 1 to 3
     * sounds, 4 share) and the item id the position, as onContextItemSelected expects; the
     * ringtone entry also needs telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (canSetRingtone && hasTelephony()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (canSetNotification) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (canSetAlarm) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (canShare) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                // Play sends the list's current index, or 0 without a list, after handing the list
                // to the service.
                case R.id.play: {
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.TRACK_INDEX",
                                playlist != null ? playlist.getCurrentIndex() : 0);
                        intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYER_TYPE", 0);
                        startService(intent);
                        getEventName();
                        getActivityTitleForAnalytics();
                        Analytics.logEvent("Audio", "Play", "Audioplayer_1615380931_9ef0224193");
                    }
                    break;
                }
                case R.id.pause: {
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.getPauseAction(), null,
                                this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                }
                case R.id.stop: {
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.getStopAction(), null,
                                this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                }
                // When the service is on this list, previous and next go through it. Otherwise
                // only the local cursor moves and the list is redrawn.
                case R.id.prev: {
                    if (hasActiveTrack()) {
                        Intent intent = new Intent(audioService.getPreviousAction(), null,
                                Audioplayer_1615380931_9ef0224193.this,
                                audioService.getClass());
                        startService(intent);
                    }
                    else {
                        if (playlist != null) {
                            playlist.previous();
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        else {
                            Toast.makeText(Audioplayer_1615380931_9ef0224193.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                }
                case R.id.next: {
                    if (hasActiveTrack()) {
                        Intent intent = new Intent(audioService.getNextAction(), null,
                                Audioplayer_1615380931_9ef0224193.this,
                                audioService.getClass());
                        startService(intent);
                    }
                    else {
                        if (playlist != null) {
                            playlist.next(Playlist.AdvanceReason.MANUAL);
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        else {
                            Toast.makeText(Audioplayer_1615380931_9ef0224193.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                }
                case R.id.indicator_shuffle: {
                    // Shuffle toggles between the two modes and shows a toast naming the new one.
                    if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    }
                    else {
                        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                }
                case R.id.indicator_repeat: {
                    // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast
                    // at each step.
                    Playlist.RepeatMode mode = getRepeatMode();
                    switch (mode) {
                        case OFF: {
                            setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                            break;
                        }
                        case ONE_TRACK: {
                            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                            break;
                        }
                        case ALL_TRACKS: {
                            setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    break;
                }
            }
        }
    }

}
