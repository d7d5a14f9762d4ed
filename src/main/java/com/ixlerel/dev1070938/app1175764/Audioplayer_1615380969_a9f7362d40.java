/*
 * Shows a playlist of audio tracks and controls playback by binding to an audio playback service
 * and an audio cache service. The playlist is either built at once from resource arrays or loaded
 * and expanded by a separate playlist manager service; PlaylistManagerReceiver swaps the result in
 * and hands it to the playback service through syncServicePlaylist. The services are bound in
 * onStart and unbound in onStop, and the connection callback reconciles the activity's playlist
 * with the one the service already holds before running any pending auto-play. Playback changes
 * come back as local broadcasts to AudioServiceReceiver and through the one-second
 * progressUpdater, both of which update the seek bar, time labels, title and play/pause buttons.
 * Shuffle and repeat modes are stored in shared preferences, and those stored values take priority
 * over the playlist's own fields whenever a mode is read.
 */
package com.ixlerel.dev1070938.app1175764;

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
 * Acts as the click listener for the transport and mode buttons and receives the track list
 * adapter's row taps and context-menu requests, so every user action on the screen ends up in one
 * of this class's handlers.
 */
public class Audioplayer_1615380969_a9f7362d40 extends AndromoActivity implements View.OnClickListener, TrackListAdapter.ItemClickListener, TrackListAdapter.ContextMenuListener {
    private static boolean firstRun = true;
    /**
     * Static, so one helper is shared by every instance; isParentReachable hands it this activity
     * and the "material" string on each call.
     */
    private static AndromoActivity.ActivityHelper parentChecker = new AndromoActivity.ActivityHelper();
    private int toolbarColor;
    /**
     * Holds the last text passed to setTrackTitleText, even when no title view exists yet. It is
     * saved across recreation, and several places compare it with the no_track string to decide
     * whether a new title may replace it.
     */
    private String statusText;
    /**
     * Set in onServiceConnected and cleared in onDestroy; it stays set after an unexpected
     * disconnect, so callers still null-check it and use isPlayingThisPlaylist before they act on
     * the service's state.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    private boolean cacheServiceBound;
    /**
     * Reference to the bound cache service. While it is null, the download and delete menu actions
     * fall back to starting the service with an intent instead of calling it directly.
     */
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Started each time the cache service connects and cancelled with interruption in onStop, so
     * at most the latest task is tracked here.
     */
    private CacheUpdateTask cacheUpdateTask;
    /**
     * Inflated once in onCreateDialog for dialog 2. It is filled in onPrepareDialog and read in
     * onSaveInstanceState to capture the scroll position.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the track info dialog. It is reset to 0 whenever new info is shown and
     * restored after recreation so a reopened dialog returns to the same spot.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo* strings are the text the info dialog displays. They are saved into and
     * restored from the instance-state bundle, so the dialog can be rebuilt after rotation without
     * fetching the info again.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched while progress dialog 3 is shown. A non-null value
     * saved in the bundle makes onCreate treat the restart as still getting info.
     */
    AudioItem pendingInfoItem;
    /**
     * The running info fetch task, if any. Cancelling progress dialog 3 or destroying the activity
     * cancels it with interruption and clears this field.
     */
    TrackInfoTask trackInfoTask;
    /**
     * URI of the last live stream whose metadata fetch failed with code -1 or -3. isNewHtml
     * compares against it so that stream's metadata is not fetched again. The field is volatile,
     * so a write made on another thread is visible to the main thread.
     */
    volatile String lastBadHtml;
    /**
     * Whether the playlist is built by the playlist manager (load or expand) rather than directly
     * from resources. It decides whether onStop saves the playlist file and whether onRestart
     * reloads it.
     */
    private boolean playlistExpandable;
    /**
     * Request to start playing track 0 once both the playlist and the service are ready.
     * refreshTrackList and onServiceConnected consume it and then clear it.
     */
    private boolean autoPlayPending;
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The menu's refresh item, whose action view is expanded to show that expansion is in
     * progress. It is null when the menu has not been created yet or when refresh was removed from
     * it.
     */
    private MenuItem refreshItem;
    /**
     * Remembers a request to show refresh progress that came before the options menu existed.
     * onCreateOptionsMenu replays it once the item can be found.
     */
    private boolean progressWhenReady;
    /**
     * Keeps the refresh item in the options menu. It is true only for expandable playlists and is
     * saved across recreation.
     */
    private boolean refreshNeeded;
    /**
     * True while track info dialog 2 should be shown. It is cleared by the dialog's OK button or
     * by cancelling it, and it gates the view filling in onPrepareDialog.
     */
    boolean showingTrackInfo;
    private Playlist playlist;
    private CacheHelper infoItem;
    private SeekBar progressBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Starts at -1 and is set to the theme id in onCreate. The share actions use it to look up the
     * app name when no track text is available.
     */
    int stationId = -1;
    /**
     * The sound type (1 ringtone, 2 notification, 3 alarm) and the track index carried across the
     * permission rationale dialog, the system write-settings screen and the runtime permission
     * result. A value of -1 in either field means nothing is pending.
     */
    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;
    /**
     * Refreshed from podcast preferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One reused toast, so repeated mode toggles replace the visible message instead of queuing
     * new toasts.
     */
    private Toast toast = null;
    /**
     * Starting tint values. applyThemeColors replaces primaryColor in onCreate whenever the theme
     * defines a toolbar theme, and it replaces secondaryColor as well.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    /**
     * serviceBound is set by the connection callback. serviceBindPending is set when bindService
     * is called, so onStart does not bind a second time before the callback arrives. onStop clears
     * both.
     */
    private boolean serviceBound = false;
    private boolean serviceBindPending = false;
    /**
     * Feature switches for the context menu entries and their handlers. All start enabled, and
     * onCreateContextMenu adds an entry only while its switch is on.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean showShareAction = true;
    /**
     * Starts false, so the first blink tick hides the current-time label and the next one shows it
     * again.
     */
    private boolean blinkVisible = false;
    /**
     * Created with the activity, so posted runnables run on the thread that created it. Fetch
     * callbacks use it to switch dialogs there.
     */
    private final Handler handler = new Handler();
    private int lastRotation = -1;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, read only on a fresh launch.
     * It is -1 once consumed or when absent, and it takes priority over autoPlayPending.
     */
    private int autoPlayTrack = -1;
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder holds a reference to its service in serviceRef; the service is read from
            // that reference and cast, so this activity expects the binder to be a ServiceBinder.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            // Refreshes the controls at once, because before binding updatePlaybackUi had no
            // service and showed the idle state.
            updatePlaybackUi();
            if (audioService != null && isPlayingThisPlaylist()
                    && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                startTimeBlink();
            } // end of if
            // When the service already holds a non-empty playlist with the same identity, the
            // activity adopts the service's instance, so both sides share one current index and
            // one shuffle order, and the adapter is pointed at it. A non-empty playlist with a
            // different identity is left alone; only a missing or empty one is replaced by ours.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        playlist = servicePlaylist;
                        // Resetting the retry count and turning off auto-play on the service keeps
                        // a previous failure or a queued auto-play from affecting the newly
                        // reconciled playlist.
                        audioService.retryCount = 0;
                        audioService.setAutoPlay(false);
                        TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        } //if
                    } // end of if
                } // end of if
                else {
                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;
                    audioService.setAutoPlay(false);
                } // end of else
                // Pending auto-play runs only after the playlists agree. The intent's track index
                // wins over the plain pending flag, which plays track 0, and both are cleared so
                // the play happens once per launch.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } // end of if
                else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                } // end of else if
            } // end of if
            updateModeIcons();
        } // end of onServiceConnected

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared; audioService keeps its reference until onDestroy.
            serviceBound = false;
        } // end of onServiceDisconnected
    }; //new ServiceConnection
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Once connected, the cache service is pointed at the shared cache file, this screen's
            // own cache file is loaded if it is not present yet, and a CacheUpdateTask reconciles
            // cache states with the disk. The task gets this activity set before execute because
            // it reads the activity's fields.
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheServiceBound = true;
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.loadIfMissing("Audioplayer_1615380969_a9f7362d40_cache.dat");
            cacheUpdateTask = new CacheUpdateTask();
            cacheUpdateTask.activity = Audioplayer_1615380969_a9f7362d40.this;
            cacheUpdateTask.execute();
        } // end of onServiceConnected

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Marks the cache service as unbound; audioCacheService itself is cleared only in
            // onStop.
            cacheServiceBound = false;
            infoItem = null;
        } // end of onServiceDisconnected
    }; // end of ServiceConnection
    // Blinks the current time while playback is paused.
    private BlinkTimer timeBlinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            // Each tick flips the label between visible and invisible. resetTimeBlink stops the
            // timer and forces the label visible again, so the blink never leaves the time hidden.
            if (currentTimeView != null) {
                if (blinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } // end of if
                else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                } // end of else
                blinkVisible = !blinkVisible;
            } // end of if
        } // end of run
    }); // end of new Runnable
    /**
     * Polls the service once a second while audio is playing. It reschedules itself on the seek
     * bar only while isPlaying is true, and it stops quietly once onStop has cleared progressBar
     * or the service is gone.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService == null || progressBar == null) {
                return;
            } // end of if
            int currentPosition = audioService.getCurrentPosition();
            // -1 means the service has no position, so the label falls back to "0:00" instead of
            // formatting a negative time.
            if (currentPosition != -1) {
                progressBar.setProgress(currentPosition);
                String timeText = TimeFormatter.format(currentPosition);
                setCurrentTimeText(timeText);
            } // end of if
            else {
                progressBar.setProgress(currentPosition);
                setCurrentTimeText("0:00");
            } // end of else
            boolean playing = audioService.isPlaying();
            if (playing) {
                progressBar.postDelayed(progressUpdater, 1000L);
            } // end of if
        } // end of run
    }; // end of new Runnable


    /**
     * Returns true only for a non-null URI that differs from the last failed one. For example,
     * null gives false, and the failed stream's own URI gives false until another stream fails.
     */
    private boolean isNewHtml(String html) {
        boolean result = false;
        if (html != null) {
            boolean equal = html.equals(lastBadHtml);
            if (equal == false) {
                result = true;
            } // end of if
        } // end of if
        return result;
    } // isNewHtml


    /**
     * Requires a bound cache service, a non-empty url and an existing file at the path the
     * service gives.
     */
    private static boolean isCachedFileAvailable(AudioCacheService cacheService, String url) {
        // The checks run in order, so getFilePath is only called once the service exists and the
        // url is non-empty; the file must also exist on disk.
        return cacheService != null && url != null && url.length() > 0
                && new File(cacheService.getFilePath(url)).exists();
    } //isCachedFileAvailable


    /**
     * Needed from API 23, where changing system sounds requires the user's write-settings grant.
     * The type and track are stored first, and OK opens the system screen for this package with
     * request code 50. onActivityResult then continues the flow, while Cancel, other buttons or
     * dismissal clear the pending values.
     */
    private void requestWriteSettingsPermission(int type, int index) {
        pendingRequestCode = type;
        pendingTrackIndex = index;

        String message = getString(R.string.write_settings_permission_request);
        DialogInterface.OnClickListener clickListener =
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE: {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:com.ixlerel.dev1070938.app1175764"));
                            startActivityForResult(intent, 50);
                            break;
                        } //block
                        case DialogInterface.BUTTON_NEGATIVE: {
                            pendingRequestCode = -1;
                            pendingTrackIndex = -1;
                            break;
                        } //block
                        default: {
                            pendingRequestCode = -1;
                            pendingTrackIndex = -1;
                            break;
                        } //block
                    } //switch
                } //onClick
            }; //DialogInterface.OnClickListener
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            } //onCancel
        }; //DialogInterface.OnCancelListener
        showPermissionDialog(message, clickListener, cancelListener);
    } //requestWriteSettingsPermission


    /**
     * Second step of setting a sound. When storage write permission is already granted, setAsSound
     * runs at once with the RingtoneManager type that matches 1, 2 or 3. Otherwise the permission
     * is requested with the sound type as the request code, so onRequestPermissionsResult can tell
     * which sound to set; a rationale dialog comes first if the system asks for one.
     */
    private void requestSetSoundPermission(int type, final int index) {
        pendingRequestCode = type;
        pendingTrackIndex = index;
        int hasWriteExternalStoragePermission =
            ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener clickListener =
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE: {
                                    // Uses pendingRequestCode, which still holds the type stored
                                    // on entry unless a later flow replaced it.
                                    ActivityCompat.requestPermissions(
                                        Audioplayer_1615380969_a9f7362d40.this,
                                        new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                        pendingRequestCode);
                                    break;
                                } //block
                                case DialogInterface.BUTTON_NEGATIVE: {
                                    pendingRequestCode = -1;
                                    pendingTrackIndex = -1;
                                    break;
                                } //block
                                default: {
                                    pendingRequestCode = -1;
                                    pendingTrackIndex = -1;
                                    break;
                                } //block
                            } //switch
                        } //onClick
                    }; //DialogInterface.OnClickListener
                DialogInterface.OnCancelListener cancelListener =
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            pendingRequestCode = -1;
                            pendingTrackIndex = -1;
                        } //onCancel
                    }; //DialogInterface.OnCancelListener
                showPermissionDialog(message, clickListener, cancelListener);
            } // end of if
            else {
                // No rationale is needed, so the system permission prompt is shown directly.
                ActivityCompat.requestPermissions(this,
                    new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, type);
            } // end of else
        } // end of if
        else {
            switch (type) {
                case 1: {
                    setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    break;
                } //block
                case 2: {
                    setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                } //block
                case 3: {
                    setAsSound(index, RingtoneManager.TYPE_ALARM);
                    break;
                } //block
                default: {
                    break;
                } //block
            } //switch
            // The sound was handled synchronously, so nothing is left pending.
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        } // end of else
    } //requestSetSoundPermission


    /**
     * Asks the playlist manager service to load the saved JSON playlist for this screen. The max
     * age is passed through for the service to apply, and the result comes back to
     * PlaylistManagerReceiver as a loaded or not-loaded broadcast.
     */
    private void startPlaylistLoad(long savedPlaylistMaxAgeMillis) {
        Intent intent = new Intent(
            "com.ixlerel.dev1070938.app1175764.Audioplayer_1615380969_a9f7362d40.PlaylistManager.action.LOAD",
            null, this, Audioplayer_1615380969_a9f7362d40_PlaylistManager.class);
        intent.putExtra(
            "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME",
            "Audioplayer_1615380969_a9f7362d40_playlist.json");
        intent.putExtra(
            "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.MAX_AGE_MILLISECS",
            savedPlaylistMaxAgeMillis);
        startService(intent);
    } //startPlaylistLoad


    /**
     * Called from the metadata fetch callbacks. The task and pending item are cleared before
     * posting, so a late cancel of progress dialog 3 finds no task to cancel. On the handler
     * thread the progress dialog is removed and dialog 2 is shown with fresh fields and scroll
     * reset to the top.
     */
    private void showTrackInfoDialog(final AudioItem item, final ShoutcastMetadata info) {
        trackInfoTask = null;
        pendingInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    setTrackInfo(item, info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    isNewHtml(item.uri);
                } //run
            }); //new Runnable
        } // end of if
    } //showTrackInfoDialog


    /**
     * Fills the dialog fields for a live stream. Metadata other than the shared empty instance
     * (compared by identity) adds the current song to the title and a status block. For example,
     * the title "Radio" with song "Tune" becomes "Radio", a blank line, then "Tune". Artist, album
     * and year are cleared because streams do not supply them here.
     */
    private void setTrackInfo(AudioItem item, ShoutcastMetadata info) {
        String shoutcastText;
        if (info != null && info != ShoutcastMetadata.empty()) {
            String separator = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                trackInfoTitle = item.title + separator + separator + info.getSongTitle();
            } else {
                trackInfoTitle = item.title;
            } // end of else
            shoutcastText =
                getString(info.status != 0 ?
                    R.string.metadata_status_online :
                    R.string.metadata_status_offline) + separator +
                getString(R.string.metadata_current_listeners,
                    info.currentListeners, info.uniqueListeners) + separator +
                getString(R.string.metadata_peak_listeners, info.peakListeners) + separator +
                getString(R.string.metadata_max_listeners, info.maxListeners) + separator +
                getString(R.string.metadata_bitrate, info.bitrate);
        } else {
            trackInfoTitle = item.title;
            shoutcastText = "";
        } //if has metadata
        trackInfoShoutcast = shoutcastText;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    } //setTrackInfo


    /**
     * Creates the adapter on first use and otherwise swaps in the current playlist, then restores
     * the saved scroll position. Pending auto-play starts only when the service is stopped, or
     * paused on a different playlist, so playback the user left running or paused here is not
     * restarted.
     */
    private void refreshTrackList() {
        if (recyclerView == null) {
            return;
        } //if
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(
                new TrackListAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1615380969_a9f7362d40));
        } else {
            TrackListAdapter adapter = (TrackListAdapter)recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            } //if
        } //if
        restoreListPosition();
        if (playlist == null || audioService == null) {
            return;
        } // end of if
        Playlist servicePlaylist = null;
        // The explicit track index is consumed even when playback is not started, so it does not
        // fire on a later refresh.
        if (autoPlayTrack >= 0) {
            servicePlaylist = audioService.getPlaylist();
            boolean playingThisPlaylist = playlist.isSamePlaylist(servicePlaylist);
            boolean start = false;
            if (audioService.isStopped()) {
                start = true;
            } // end of if
            else if (audioService.isPaused() && !playingThisPlaylist) {
                start = true;
            } // end of if
            if (start) {
                playTrack(autoPlayTrack);
            } // end of if
            autoPlayTrack = -1;
        } // end of if
        else if (this.autoPlayPending) {
            servicePlaylist = audioService.getPlaylist();
            boolean playingThisPlaylist = playlist.isSamePlaylist(servicePlaylist);
            boolean start = false;
            if (audioService.isStopped()) {
                start = true;
            } // end of if
            else if (audioService.isPaused() && !playingThisPlaylist) {
                start = true;
            } // end of if
            if (start) {
                playTrack(0);
            } // end of if
        } // end of if
        else {
            // With nothing pending there is no flag to clear.
            return;
        } // end of else
        autoPlayPending = false;
    } //refreshTrackList


    /**
     * A named, app-private preferences file shared by every instance of this screen; the list
     * scroll position uses the activity's own getPreferences file instead.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev1070938.app1175764.AudioActivity", Context.MODE_PRIVATE);
    } //getPrefs


    /**
     * The stored mode wins. Because readSavedRepeatMode falls back to OFF when no mode is stored,
     * the playlist and service fallbacks are reached only when getPrefs returns null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode result = readSavedRepeatMode();
        if (result == null) {
            if (playlist != null) {
                result = playlist.repeatMode;
            } //if
            else if (audioService != null) {
                result = audioService.getRepeatMode();
            } // end of else if
            else {
                result = Playlist.RepeatMode.OFF;
            } // end of else
        } //if
        return result;
    } //getRepeatMode


    /**
     * Same priority as getRepeatMode: stored preference first (SEQUENTIAL when nothing is stored),
     * then the playlist, then the service, then SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode result = readSavedShuffleMode();
        if (result == null) {
            if (playlist != null) {
                result = playlist.shuffleMode;
            } //if
            else if (audioService != null) {
                result = audioService.getShuffleMode();
            } // end of else if
            else {
                result = Playlist.ShuffleMode.SEQUENTIAL;
            } // end of else
        } //if
        return result;
    } //getShuffleMode


    private Playlist.RepeatMode readSavedRepeatMode() {
        Playlist.RepeatMode result = null;
        SharedPreferences prefs = getPrefs();
        String modeString;
        if (prefs != null) {
            modeString = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            // Enum valueOf throws IllegalArgumentException if the stored text is not one of
            // RepeatMode's constant names.
            result = Playlist.RepeatMode.valueOf(modeString);
        } //if
        return result;
    } //readSavedRepeatMode


    private Playlist.ShuffleMode readSavedShuffleMode() {
        Playlist.ShuffleMode result = null;
        SharedPreferences prefs = getPrefs();
        String modeString;
        if (prefs != null) {
            modeString =
                prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            // Throws IllegalArgumentException if the stored text is not a ShuffleMode constant
            // name.
            result = Playlist.ShuffleMode.valueOf(modeString);
        } //if
        return result;
    } //readSavedShuffleMode


    /**
     * Scrolls to the row index saved by saveListPosition, or to row 0 when none was saved.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            } //if
        } //if
    } //restoreListPosition


    private void saveListPosition() {
        if (layoutManager != null) {
            // Uses the first fully visible row; when none is fully visible, NO_POSITION is stored
            // as 0 so restoreListPosition gets a valid index.
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == RecyclerView.NO_POSITION) {
                listIndex = 0;
            } // end of if
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    } //if
                    // commit writes synchronously, so the position is stored before onPause
                    // returns.
                    editor.commit();
                } //if
            } //if
        } //if
    } //saveListPosition


    /**
     * Looks the seek bar up again if onStop cleared it, then shows the start position.
     */
    private void resetProgress() {
        if (progressBar == null) {
            progressBar = (SeekBar)findViewById(R.id.seekbar);
        } // end of if
        if (progressBar != null) {
            progressBar.setProgress(0);
        } // end of if
        setCurrentTimeText("0:00");
    } //resetProgress


    /**
     * Compares the playlists with isSamePlaylist; when the service or the local playlist is
     * missing, the result is false.
     */
    private boolean isPlayingThisPlaylist() {
        boolean result = false;
        if (audioService != null && playlist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            result = playlist.isSamePlaylist(servicePlaylist);
        } //if
        return result;
    } //isPlayingThisPlaylist


    /**
     * Settings.System.canWrite exists from API 23 (M); on earlier versions the method reports true
     * and the write-settings step is skipped.
     */
    private boolean canWriteSettings() {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = Settings.System.canWrite(this);
        } //if
        return result;
    } //canWriteSettings


    /**
     * Reports telephony when no TelephonyManager is returned or the phone type is anything but
     * PHONE_TYPE_NONE. The result hides the ringtone menu entry and blocks setting a ringtone.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    } //hasTelephony


    private void startTimeBlink() {
        if (timeBlinker != null) {
            timeBlinker.start();
        } // end of if
    } //startTimeBlink


    /**
     * True only for MEDIA_MOUNTED; read-only and other states count as not mounted.
     */
    private static boolean isExternalStorageMounted() {
        boolean result = false;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            result = true;
        } //if
        return result;
    } //isExternalStorageMounted


    /**
     * Expands the refresh item's action view to show progress. If the menu is not built yet, the
     * request is remembered in progressWhenReady for onCreateOptionsMenu to replay.
     */
    private void showRefreshItem() {
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
            progressWhenReady = false;
        } //if
        else {
            progressWhenReady = true;
        } //if
    } //showRefreshItem


    /**
     * Collapses the progress view and also drops any deferred request, so a later menu build does
     * not show stale progress.
     */
    private void hideRefreshItem() {
        if (refreshItem != null) {
            MenuItemCompat.collapseActionView(refreshItem);
        } // end of if
        progressWhenReady = false;
    } //hideRefreshItem


    /**
     * Brings the controls in line with the service. The seek bar is looked up on every call, and
     * nothing happens if the layout has none. When the service is on this playlist the bar, times
     * and buttons reflect it; otherwise everything returns to the idle state with the no_track
     * title.
     */
    private void updatePlaybackUi() {
        progressBar = (SeekBar)findViewById(R.id.seekbar);
        if (progressBar == null) {
            return;
        } // end of if
        if (audioService != null && isPlayingThisPlaylist()) {
            progressBar.setEnabled(true);
            // Duration and position are read only once the player is prepared; before that the bar
            // stays enabled at 0.
            if (audioService.isPrepared()) {
                int maxDuration = audioService.getDuration();
                progressBar.setMax(maxDuration);
                // Replaces the title with the service's now-playing text only when there is no
                // cached title view, no status yet, or the no_track placeholder, so a title set by
                // a broadcast or error is kept.
                if (titleView == null ||
                    statusText == null ||
                    statusText.equals(getString(R.string.no_track))) {
                    setTrackTitleText(audioService.getNowPlayingText());
                } // end of if
                int position = audioService.getCurrentPosition();
                String timeText;
                if (position != -1) {
                    progressBar.setProgress(position);
                    timeText = TimeFormatter.format(position);
                } // end of if
                else {
                    progressBar.setProgress(0);
                    timeText = "0:00";
                } // end of if
                setCurrentTimeText(timeText);
                int totalTime = audioService.getDuration();
                if (totalTime != -1) {
                    timeText = TimeFormatter.format(totalTime);
                } // end of if
                else {
                    timeText = "0:00";
                } // end of if
                setTotalTimeText(timeText);
                // Restarts the one-second polling, which stops on its own once playback stops.
                if (audioService.isPlaying()) {
                    progressBar.postDelayed(progressUpdater, 1000L);
                } // end of if
            } // end of if
            else {
                progressBar.setProgress(0);
            } // end of else
            // The listener is installed again on each refresh. Only user drags count, so the
            // updater's own setProgress calls never trigger a seek.
            progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser && audioService != null) {
                        // Seeking is sent only when this playlist is playing, but the label
                        // follows the drag either way.
                        if (isPlayingThisPlaylist()) {
                            audioService.seekTo(progress);
                        } //if
                        String timeText = TimeFormatter.format(progress);
                        setCurrentTimeText(timeText);
                    } //if
                } //onProgressChanged

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                } //onStartTrackingTouch

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                } //onStopTrackingTouch
            } //new SeekBar.OnSeekBarChangeListener
            ); //progressBar.setOnSeekBarChangeListener
            updatePlayPauseButtons(audioService.isPlaying());
        } //if
        else {
            progressBar.setEnabled(false);
            progressBar.setProgress(0);
            updatePlayPauseButtons(false);
            setCurrentTimeText("0:00");
            setTotalTimeText("0:00");
            setTrackTitleText(getString(R.string.no_track));
            resetTimeBlink();
            // The idle state redraws the rows so per-track playing marks are cleared.
            final RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            } //if
        } //if
    } //updatePlaybackUi


    /**
     * The intent carries only the file name, so the playlist itself is handed to the manager
     * through its static setter before the service is started.
     */
    private void savePlaylistFile() {
        Intent intent = new Intent(
            "com.ixlerel.dev1070938.app1175764.Audioplayer_1615380969_a9f7362d40.PlaylistManager.action.SAVE",
            null, this, Audioplayer_1615380969_a9f7362d40_PlaylistManager.class);
        intent.putExtra(
            "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME",
            "Audioplayer_1615380969_a9f7362d40_playlist.json");
        Audioplayer_1615380969_a9f7362d40_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    } //savePlaylistFile


    private void updateModeIcons() {
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
    } //updateModeIcons


    private void resetTimeBlink() {
        if (timeBlinker != null && currentTimeView != null) {
            timeBlinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        } // end of if
    } //resetTimeBlink


    // Syncs the service with a newly loaded playlist, keeping the current track when possible.
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService == null || newPlaylist == null) {
            return;
        } // end of if
        Playlist servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist != null) {
            Playlist.prepareComparison();
            // If the service's playlist already matches the current local one, the index remapping
            // is skipped and only the playback state is copied. If it does not match and the new
            // list is not the same identity either, the service is left untouched.
            if (!servicePlaylist.matches(playlist)) {
                if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                    return;
                } // end of if
                // The service's own current index is trusted only while the new list's item there
                // is the one the service is actually playing; failing that, the playing item is
                // looked up in the new list, first as an item and then by its URI.
                int currentMatchIndex = servicePlaylist.getCurrentIndex();
                if (currentMatchIndex == -1 ||
                    !AudioItem.areSame(newPlaylist.getItem(currentMatchIndex), audioService.getCurrentItem())) {
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null) {
                        currentMatchIndex = newPlaylist.indexOf(currentItem);
                        if (currentMatchIndex == -1) {
                            currentMatchIndex = newPlaylist.indexOfUri(currentItem.uri);
                        } // end of if
                    } // end of if
                    else {
                        currentMatchIndex = -1;
                    } // end of else
                } // end of if
                // An index that cannot be matched (-1) leaves the new playlist's own current index
                // as it is.
                if (newPlaylist.isValidIndex(currentMatchIndex)) {
                    newPlaylist.setCurrentIndex(currentMatchIndex);
                } //if
            } // end of if
            // Copies the playback state so the new list and its rows show what the service is
            // actually doing.
            newPlaylist.playerState = audioService.getPlaybackState();
        } //if
        audioService.setPlaylist(newPlaylist);
        audioService.retryCount = 0;
    } //syncServicePlaylist


    @Override
    public final void onItemClick(int position) {
        // Negative positions, for example from a row no longer bound to the adapter, are ignored.
        if (position < 0) {
            return;
        } //if
        playTrack(position);
        buildEventName();
        getActivityTitleForAnalytics();
        // Every tap that reaches playTrack is logged as a play.
        Analytics.logEvent("Audio", "Play", "Audioplayer_1615380969_a9f7362d40");
    } // end of onItemClick


    @Override
    public final void onCreateContextMenu(ContextMenu menu, int index) {
        // The menu is built only for an index inside the playlist.
        if (playlist == null || playlist.isValidIndex(index) == false) {
            return;
        } //if
        AudioItem item = playlist.getItem(index);
        if (item != null) {
            menu.setHeaderTitle(item.title);
            // The group id encodes the action (6 info, 1 ringtone, 2 notification, 3 alarm, 4
            // share) and the item id carries the track index; onContextItemSelected decodes both.
            menu.add(6, index, 0, R.string.audio_context_menu_track_info);
        } // end of if
        else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        } // end of else
        // The ringtone entry also requires telephony, matching the same check in setAsSound.
        if (ringtoneEnabled == true && hasTelephony() == true) {
            menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
        } // end of if
        if (notificationEnabled == true) {
            menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
        } // end of if
        if (alarmEnabled == true) {
            menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
        } // end of if
        if (shareEnabled == true) {
            menu.add(4, index, 0, R.string.audio_context_menu_share);
        } // end of if
    } // end of onCreateContextMenu


    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    } //getHandleCustomWindowColor


    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1615380969_a9f7362d40_activity_title);
    } //getActivityTitleForAnalytics


    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    } //getActivityTypeForAnalytics


    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static helper with the "material" argument.
        return parentChecker.isParentReachable(this, "material");
    } //isParentReachable


    @Override
    protected boolean isToolbarEnabled() {
        return true;
    } //isToolbarEnabled


    @Override
    protected boolean isDetailActivity() {
        return false;
    } //isDetailActivity


    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    } //getParentClassNamesArray


    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    } //setContentView


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request 50 comes back from the system write-settings screen. If the grant was given
            // and a sound request is still pending, the flow continues to the storage permission
            // step; otherwise the pending values are dropped.
            case 50: {
                boolean hasPermission = canWriteSettings();
                if (hasPermission) {
                    if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
                        requestSetSoundPermission(pendingRequestCode, pendingTrackIndex);
                    } //if
                } //if
                else {
                    pendingRequestCode = -1;
                    pendingTrackIndex = -1;
                } //if
                break;
            } //block
            default: {
                break;
            } //block
        } //switch
        super.onActivityResult(requestCode, resultCode, data);
    } //onActivityResult


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    } //onBackPressed


    /**
     * Dispatches on the view id of the control that was tapped; a null sender is ignored.
     */
    @Override
    public void onClick(View sender) {
        if (sender == null) {
            return;
        } // end of if
        int id = sender.getId();
        if (id == R.id.play) {
            // Play hands the local playlist to the service and starts the play action at the
            // playlist's current index. The index is 0 when there is no playlist, and the player
            // type is fixed at 0.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.retryCount = 0;
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                int trackIndex = 0;
                if (playlist != null) {
                    trackIndex = playlist.getCurrentIndex();
                } // end of if
                intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.TRACK_INDEX", trackIndex);
                intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYER_TYPE", 0);
                startService(intent);
                buildEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1615380969_a9f7362d40");
            } // end of if
        } // end of if
        else if (id == R.id.pause) {
            if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            } // end of if
        } // end of else if
        else if (id == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            } // end of if
        } // end of else if
        else if (id == R.id.prev) {
            // Previous and next go to the service only while it plays this playlist. Otherwise
            // they just move the local selection and redraw the rows, without starting playback.
            boolean playingThisPlaylist = isPlayingThisPlaylist();
            if (playingThisPlaylist) {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            } // end of if
            else {
                if (playlist == null) {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                } // end of if
                else {
                    playlist.previous();
                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    } //if
                } // end of else
            } // end of else
        } // end of else
        else if (id == R.id.next) {
            boolean playingThisPlaylist = isPlayingThisPlaylist();
            if (playingThisPlaylist) {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            } // end of if
            else {
                if (playlist == null) {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                } // end of if
                else {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    } //if
                } // end of else
            } // end of else
        } // end of else if
        else if (id == R.id.indicator_shuffle) {
            // Toggles between the two shuffle modes and shows a toast naming the new state.
            Playlist.ShuffleMode shuffleMode = getShuffleMode();
            if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                String message = getString(R.string.audio_shuffle_is_on);
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, message);
            } // end of if
            else {
                String message = getString(R.string.audio_shuffle_is_off);
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, message);
            } // end of else
        } // end of else if
        else if (id == R.id.indicator_repeat) {
            // Cycles the repeat mode OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again, with a
            // toast for each step.
            Playlist.RepeatMode repeatMode = getRepeatMode();
            switch (repeatMode) {
                case OFF: {
                    String message = getString(R.string.repeating_current_song);
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, message);
                    break;
                } //block
                case ONE_TRACK: {
                    String message = getString(R.string.repeating_all_songs);
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, message);
                    break;
                } //block
                case ALL_TRACKS: {
                    String message = getString(R.string.repeat_is_off);
                    setRepeatMode(Playlist.RepeatMode.OFF, message);
                    break;
                } //block
                default: {
                    break;
                } //block
            } //switch
        } // end of else if
    } //onClick


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the track index placed there by onCreateContextMenu; -1 marks an item
        // that did not come from a track row.
        int trackIndex = item.getItemId();
        if (trackIndex == -1) {
            return super.onContextItemSelected(item);
        } // end of if
        boolean trackPlayed = false;
        int listId = item.getGroupId();
        switch (listId) {
            // Track info: the item is stored as pending and progress dialog 3 is shown, and
            // onPrepareDialog starts the fetch for it.
            case 6: {
                if (playlist != null) {
                    AudioItem infoItem = playlist.getItem(trackIndex);
                    if (infoItem != null) {
                        pendingInfoItem = infoItem;
                        showDialog(3);
                    } //if
                } //if
                break;
            } //block
            // Sound entries take up to three steps: write-settings permission if needed, then
            // storage permission, then setAsSound. The group id doubles as the sound type code.
            case 1: {
                if (ringtoneEnabled) {
                    boolean hasPermission = canWriteSettings();
                    if (hasPermission) {
                        requestSetSoundPermission(1, trackIndex);
                    } //if
                    else {
                        requestWriteSettingsPermission(1, trackIndex);
                    } //if
                } // end of if
                break;
            } //block
            case 2: {
                if (notificationEnabled) {
                    boolean hasPermission = canWriteSettings();
                    if (hasPermission) {
                        requestSetSoundPermission(2, trackIndex);
                    } //if
                    else {
                        requestWriteSettingsPermission(2, trackIndex);
                    } //if
                } // end of if
                break;
            } //block
            case 3: {
                if (alarmEnabled) {
                    boolean hasPermission = canWriteSettings();
                    if (hasPermission) {
                        requestSetSoundPermission(3, trackIndex);
                    } //if
                    else {
                        requestWriteSettingsPermission(3, trackIndex);
                    } //if
                } // end of if
                break;
            } //block
            // Shares a text line built from the track. If the track gives no text, a line naming
            // the app is used instead.
            case 4: {
                if (shareEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(trackIndex);
                        if (selected != null) {
                            String trackText = buildListeningText(selected);
                            if (trackText.length() == 0) {
                                String stationName = AppColors.getAppName(this, stationId);
                                trackText = getString(R.string.listening_to, stationName);
                            }  // end of if
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, trackText);
                        } // end of if
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                Toast.LENGTH_LONG).show();
                        } // end of else
                    } // end of if
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    } // end of else
                    if (intent != null) {
                        startActivity(intent);
                    } // end of if
                } // end of if
                break;
            } //block
            case 11: {
                // Download the track, then play it once cached.
                if (playlist != null) {
                    AudioItem selected = playlist.getItem(trackIndex);
                    if (selected != null && selected.isDownloadable() && selected.type.isLiveStream() == false) {
                        // Builds a pending play intent with the track, playlist id and manager
                        // action prefix, plus a nested pending load intent. Each PendingIntent
                        // gets its own request code from RequestCodes.next(), so they are not
                        // treated as the same PendingIntent.
                        int requestCode = RequestCodes.next();
                        Playlist selectedPlaylist = playlist;
                        String title = selected.title;
                        Intent intent = new Intent(
                            "com.ixlerel.dev1070938.app1175764.audio.action.PLAY", null, this, AudioService.class);
                        intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.TRACK_INDEX", trackIndex);
                        intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYER_TYPE", 0);
                        if (selectedPlaylist != null) {
                            intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYLIST_ID", selectedPlaylist.id);
                        } // end of if
                        intent.putExtra(
                            "com.ixlerel.dev1070938.app1175764.extra.PLAYLIST_MANAGER_PREFIX",
                            Audioplayer_1615380969_a9f7362d40_PlaylistManager.getActionPrefix());
                        if (title != null && title.isEmpty() == false) {
                            intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.TITLE", title);
                        } // end of if
                        Intent loadIntent = Audioplayer_1615380969_a9f7362d40_PlaylistManager.createLoadIntent(
                            this, "Audioplayer_1615380969_a9f7362d40_playlist.json");
                        intent.putExtra(
                            "com.ixlerel.dev1070938.app1175764.extra.PLAYLIST_LOAD_INTENT",
                            PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        PendingIntent pendingIntent = PendingIntent.getService(
                            this, requestCode, intent, 0);
                        if (pendingIntent != null) {
                            // A bound cache service queues the download directly. Without one, the
                            // cache service is started with the same pending play intent and
                            // auto-play set to true.
                            if (audioCacheService != null) {
                                audioCacheService.enqueueDownload(selected.uri, false, true, pendingIntent);
                            } // end of if
                            else {
                                Intent downloadIntent = new Intent(
                                    "com.ixlerel.dev1070938.app1175764.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.FROM_URI", selected.uri);
                                downloadIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(downloadIntent);
                            } // end of else
                            trackPlayed = true;
                        } // end of if
                        else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                Toast.LENGTH_LONG).show();
                        } // end of else
                    } // end of if
                } // end of if
                break;
            } //block
            // Download only, for non-live downloadable tracks, without auto-play; the bound
            // service is used when available.
            case 12: {
                if (playlist != null) {
                    AudioItem selected = playlist.getItem(trackIndex);
                    if (selected != null && selected.isDownloadable() && selected.type.isLiveStream() == false) {
                        if (audioCacheService == null) {
                            Intent intent = new Intent(
                                "com.ixlerel.dev1070938.app1175764.AudioCache.action.DOWNLOAD", null,
                                getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.FROM_URI", selected.uri);
                            intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.AUTOPLAY", false);
                            startService(intent);
                        } //if
                        else {
                            audioCacheService.download(selected.uri);
                        } //if
                    } // end of if
                } // end of if
                break;
            } //block
            case 13: {
                // Cancelling needs the bound cache service; without it the request does nothing.
                if (playlist != null && audioCacheService != null) {
                    AudioItem selected = playlist.getItem(trackIndex);
                    if (selected != null) {
                        audioCacheService.cancelDownload(selected.uri);
                    } // end of if
                } // end of if
                break;
            } //block
            // Both groups simply play the track and count as a play for analytics.
            case 14:
            case 15: {
                playTrack(trackIndex);
                trackPlayed = true;
                break;
            } //block
            case 16: {
                // Pause and stop apply only when the tapped track is the current one in the
                // playlist the service plays; otherwise they would act on a different track.
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                    audioService.retryCount = 0;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                } //if
                break;
            } //block
            case 17: {
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                    audioService.retryCount = 0;
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                } //if
                break;
            } //block
            // Resets a track: the cached size is set to 0 and, if the track is the one currently
            // playing here, playback seeks to the start. Rows are redrawn only when something
            // changed.
            case 18: {
                if (audioService != null && playlist != null) {
                    boolean updateUi = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                        audioService.retryCount = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setItemSize(playlist.getUri(trackIndex), 0);
                        } // end of if
                        updateUi = true;
                    } // end of if
                    else if (audioCacheService != null) {
                        audioCacheService.setItemSize(playlist.getUri(trackIndex), 0);
                        updateUi = true;
                    } // end of else if
                    if (updateUi) {
                        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        } //if
                    } //if
                } // end of if
                break;
            } //block
            // Deletes the cached file, directly through the bound service or by starting the
            // service with a delete intent.
            case 19: {
                if (playlist != null) {
                    AudioItem selected = playlist.getItem(trackIndex);
                    if (selected != null) {
                        if (audioCacheService == null) {
                            Intent intent = new Intent(
                                "com.ixlerel.dev1070938.app1175764.AudioCache.action.DELETE", null,
                                getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.FROM_URI", selected.uri);
                            startService(intent);
                        } //if
                        else {
                            audioCacheService.deleteCachedFile(selected.uri);
                        } //if
                    } // end of if
                } // end of if
                break;
            } //block
            default: {
                return super.onContextItemSelected(item);
            } //block
        } //switch
        // Only plays and downloads with auto-play are logged; every handled case reports true.
        if (trackPlayed) {
            buildEventName();
            getActivityTitleForAnalytics();
            Analytics.logEvent("Audio", "Play", "Audioplayer_1615380969_a9f7362d40");
        } // end of if
        return true;
    } //onContextItemSelected


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The local broadcast manager is stored for onStart and onStop, which register and
        // unregister the receivers with it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1615380969_a9f7362d40_activity_title);
        // The controls are inflated from the stub before the buttons are looked up, because the
        // buttons live in the inflated layout.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // With NO_ID as the inflated id, the inflated root keeps the id from its own layout.
            stub.setInflatedId(View.NO_ID);
            View stubInflated = stub.inflate();
            if (stubInflated == null) {
                stub.setVisibility(View.GONE);
            } // end of if
        } //if
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        } // end of if
        if (playButton != null) {
            playButton.setOnClickListener(this);
        } //if
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        } // end of if
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        } // end of if
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        } //if
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        } // end of if
        ImageButton shuffleButton =
            (ImageButton)findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        } // end of if
        ImageButton repeatButton =
            (ImageButton)findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        } // end of if
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        // The recycler view and its layout manager must exist before refreshTrackList or
        // restoreListPosition run below.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (stationId == -1) {
            stationId = AppColors.getThemeId(this);
        } // end of if
        boolean gettingInfoOnEntry = false;
        // Restores the info dialog, title and refresh state saved by onSaveInstanceState; a fetch
        // that was still pending counts as getting info on entry.
        if (savedInstanceState != null) {
            gettingInfoOnEntry = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = gettingInfoOnEntry;
            // Read under the same key that onSaveInstanceState writes.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingInfoItem != null) {
                gettingInfoOnEntry = true;
            } // end of if
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitleText(statusText);
            } //if
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } //if
        Intent intent = getIntent();
        // The intent is read only on a fresh launch, so recreation after rotation does not replay
        // the requested track.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        } //if
        autoPlayPending = false;
        // Chooses how the playlist arrives when the manager is idle. An expandable playlist is
        // loaded from the saved file by the manager, with the max age set below, and the result
        // comes later through a broadcast. A fixed playlist is built at once from the four
        // resource arrays.
        if (Audioplayer_1615380969_a9f7362d40_PlaylistManager.isLoadingOrExpanding(this) == false) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1615380969_a9f7362d40_track_types, R.array.Audioplayer_1615380969_a9f7362d40_track_files);
            if (playlistExpandable) {
                refreshNeeded = true;
                // A saved playlist of any age is accepted while the track info dialog is involved.
                long savedPlaylistMaxAgeMillis = !showingTrackInfo && !gettingInfoOnEntry ? 86400000L : 0L;
                startPlaylistLoad(savedPlaylistMaxAgeMillis);
            } // end of if
            else {
                // The same key, expansion mode, modes and id are used by expandPlaylist, so both
                // paths produce playlists that isSamePlaylist can match.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.key = "Audioplayer_1615380969_a9f7362d40/playlist_26";
                Playlist.PlaylistExpander loaded = expander.withResources(this,
                    R.array.Audioplayer_1615380969_a9f7362d40_track_files,
                    R.array.Audioplayer_1615380969_a9f7362d40_track_titles,
                    R.array.Audioplayer_1615380969_a9f7362d40_track_descriptions,
                    R.array.Audioplayer_1615380969_a9f7362d40_track_types);
                loaded.expansionMode = Playlist.ExpansionMode.AUTOMATIC;
                loaded.shuffleMode = getShuffleMode();
                loaded.repeatMode = getRepeatMode();
                loaded.id = getClass().getName();
                playlist = loaded.build();
                refreshTrackList();
            } // end of else
        } //if
        else {
            // The manager is already working, so only the flags are set. expandability is
            // recomputed on a fresh launch (recreation restored it from the bundle), and progress
            // is shown if an expansion is running.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1615380969_a9f7362d40_track_types, R.array.Audioplayer_1615380969_a9f7362d40_track_files);
                refreshNeeded = playlistExpandable;
            } //if
            if (Audioplayer_1615380969_a9f7362d40_PlaylistManager.isExpanding(this)) {
                showRefreshItem();
            } // end of if
        } // end of else
        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        } // end of if
        // -1 asks for the theme-derived contrast color until onToolbarSwatchReady supplies one.
        applyThemeColors(-1);
    } //onCreate


    /**
     * The title is followed by the non-empty fields in brackets; for example, "Song", "A", "B",
     * "1999" gives "Song (A, B, 1999)", and an artist alone gives "Song (B)". A shareable URI is
     * appended after a space. Without a title, only the URI is used; with neither, the result is
     * an empty string.
     */
    private String buildListeningText(AudioItem item) {
        String metadata = "";
        if (item != null) {
            if (item.title != null && item.title.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = false;
                if (album != null && album.length() > 0) {
                    hasAlbum = true;
                } //if
                boolean hasArtist = false;
                if (artist != null && artist.length() > 0) {
                    hasArtist = true;
                } //if
                boolean hasYear = false;
                if (year != null && year.length() > 0) {
                    hasYear = true;
                } //if
                metadata = item.title;
                if (hasAlbum || hasArtist || hasYear) {
                    metadata = metadata + " (";
                    if (hasAlbum) {
                        metadata = metadata + album;
                        if (hasArtist) {
                            metadata = metadata + ", " + artist;
                        } //if
                        if (hasYear) {
                            metadata = metadata + ", " + year;
                        } //if
                    } // end of if
                    else {
                        if (hasArtist) {
                            metadata = metadata + artist;
                            if (hasYear) {
                                metadata = metadata + ", " + year;
                            } //if
                        } // end of if
                        else {
                            if (hasYear) {
                                metadata = metadata + year;
                            } //if
                        } // end of else
                    } // end of else
                    metadata = metadata + ")";
                } // end of if
                // For remote items the URI is appended after a space. For example, "Song (B)"
                // becomes "Song (B) " followed by the URI.
                if (item.isRemote()) {
                    if (metadata.length() > 0) {
                        metadata = metadata + " ";
                    } // end of if
                    metadata = metadata + item.uri;
                } //if
            } // end of if
            else {
                if (item.uri != null && item.uri.length() > 0) {
                    metadata = item.uri;
                } // end of if
            } // end of else
        } //if
        // Non-empty text is wrapped in the listening_to string; empty text stays empty, so callers
        // can substitute the app name.
        return metadata.length() > 0 ? getString(R.string.listening_to, metadata) : "";
    } //buildListeningText


    /**
     * Creates the managed dialogs: 2 shows track info and 3 is the fetch progress. A managed
     * dialog is created once until removeDialog, while onPrepareDialog runs on every showDialog,
     * which is why dialog 3 is removed after each fetch.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result = null;
        switch (id) {
            case 2: {
                LayoutInflater inflater = LayoutInflater.from(this);
                // Kept in a field so onPrepareDialog can fill it and onSaveInstanceState can read
                // its scroll position.
                trackInfoView =
                    inflater.inflate(R.layout.audio_track_info, null);
                result = new AlertDialog.Builder(this)
                    .setTitle(R.string.audio_context_menu_track_info)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both closing paths clear showingTrackInfo, so the dialog is not
                                // reopened after recreation.
                                showingTrackInfo = false;
                            } //onClick
                        })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            } //onCancel
                        })
                    .create();
                break;
            } //block
            case 3: {
                ProgressDialog statusDialog =
                    new ProgressDialog(this);
                result = statusDialog;
                statusDialog.setMessage(getString(R.string.getting_track_info));
                statusDialog.setIndeterminate(true);
                statusDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the progress dialog also cancels the fetch and removes the
                        // dialog, so a new request creates a fresh one.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingInfoItem = null;
                            removeDialog(3);
                        } //if
                    } //onCancel
                }); //setOnCancelListener
                break;
            } //block
            default: {
                result = super.onCreateDialog(id);
                break;
            } //block
        } //switch
        return result;
    } //onCreateDialog


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // Share is either forced into the toolbar with its icon or removed from the menu entirely.
        if (showShareAction) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                } // end of if
            } // end of if
        } //if
        else {
            menu.removeItem(R.id.share);
        } //if
        // The refresh item is kept only for playlists that can be refreshed, and a progress
        // request made before the menu existed is applied now.
        if (refreshNeeded) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                showRefreshItem();
            } //if
        } //if
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        } //if
        // Finishes through the base activity's three-argument variant with the inflater.
        return super.onCreateOptionsMenu(inflater, menu, true);
    } //onCreateOptionsMenu


    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    } //onDelayedAdLoad


    @Override
    public void onDestroy() {
        // Stops the fetch and the blink timer so neither touches this activity after it is
        // destroyed.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        } //if
        pendingInfoItem = null;
        audioService = null;
        if (timeBlinker != null) {
            timeBlinker.stop();
        } //if
        super.onDestroy();
    } //onDestroy


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        Playlist.ShuffleMode shuffleMode;
        Playlist.RepeatMode repeatMode;
        int itemId = item.getItemId();
        switch (itemId) {
            // The list position is saved before expanding, so the rebuilt list can scroll back to
            // it.
            case R.id.refresh: {
                saveListPosition();
                expandPlaylist();
                buildEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1615380969_a9f7362d40");
                handled = true;
                break;
            } //block
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            } //block
            case R.id.shuffle_mode_off: {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                setShuffleMode(shuffleMode, null);
                break;
            } //block
            case R.id.shuffle_mode_on: {
                shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                setShuffleMode(shuffleMode, null);
                break;
            } //block
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                } // end of if
                break;
            } //block
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                } // end of if
                break;
            } //block
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                } //if
                break;
            } //block
            // Share text comes from the prepared service's now-playing text with a remote URI
            // appended, otherwise from the playlist's current item, and finally from the app name
            // when both are empty.
            case R.id.share: {
                String streamName = "";
                if (audioService != null && audioService.isPrepared()) {
                    String nowPlaying = audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0
                            && !nowPlaying.equals(getString(R.string.no_track))) {
                        streamName = getString(R.string.listening_to, nowPlaying);
                    } // end of if
                    AudioItem trackItem = audioService.getCurrentItem();
                    if (trackItem != null && trackItem.isRemote()) {
                        if (streamName.length() > 0) {
                            streamName = streamName + " ";
                        } // end of if
                        streamName = streamName + trackItem.uri;
                    } // end of if
                } // end of if
                else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    streamName = buildListeningText(playlist.getCurrentItem());
                } //if
                if (streamName.length() == 0) {
                    String stationName = AppColors.getAppName(this, stationId);
                    streamName = getString(R.string.listening_to, stationName);
                }  // end of if
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, streamName);
                startActivity(intent);
                handled = true;
                break;
            } //block
            // Stop is handed to the service as a start intent; the menu item counts as handled
            // even without a service.
            case R.id.stop: {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                } // end of if
                handled = true;
                break;
            } //block
            default: {
                break;
            } //block
        } //switch
        if (handled) {
            return true;
        } // end of if
        return super.onOptionsItemSelected(item);
    } //onOptionsItemSelected


    @Override
    public void onPause() {
        super.onPause();
        // The list position is written on every pause so onCreate can restore it after the process
        // restarts.
        saveListPosition();
        retainingInstance = false;
    } //onPause


    /**
     * Dialog 2 fills its views from the stored fields. Dialog 3 starts the fetch that matches the
     * pending item's kind, and every fetch path ends by removing dialog 3 and showing dialog 2.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo) {
                if (trackInfoView == null) {
                    return;
                } // end of if
                TextView titleText =
                    (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    String titleString = "";
                    // An empty or missing title falls back to the track_has_no_title string.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleString = trackInfoTitle;
                    } // end of if
                    else {
                        titleString =
                            getString(R.string.track_has_no_title);
                    } // end of else
                    titleText.setText(titleString);
                } // end of if
                View artistHeading =
                    trackInfoView.findViewById(R.id.artist_heading);
                View artistLine =
                    trackInfoView.findViewById(R.id.artist_line);
                TextView artistText =
                    (TextView)trackInfoView.findViewById(R.id.artist_text);
                // Each section has a heading, a divider and a text view, and all three are shown
                // or hidden together depending on whether the field has text.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    } // end of if
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    } // end of if
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    } // end of if
                } // end of if
                else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    } // end of if
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    } // end of if
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    } // end of if
                } // end of else
                View albumHeading =
                    trackInfoView.findViewById(R.id.album_heading);
                View albumLine =
                    trackInfoView.findViewById(R.id.album_line);
                TextView albumText =
                    (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    } // end of if
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    } // end of if
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    } // end of if
                } // end of if
                else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    } // end of if
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    } // end of if
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    } // end of if
                } // end of else
                View yearHeading =
                    trackInfoView.findViewById(R.id.year_heading);
                View yearLine =
                    trackInfoView.findViewById(R.id.year_line);
                TextView yearText =
                    (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    } // end of if
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    } // end of if
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    } // end of if
                } // end of if
                else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    } // end of if
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    } // end of if
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    } // end of if
                } // end of else
                View shoutcastHeading =
                    trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine =
                    trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText =
                    (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    } // end of if
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    } // end of if
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    } // end of if
                } // end of if
                else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    } // end of if
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    } // end of if
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    } // end of if
                } // end of else
                View descriptionHeading =
                    trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine =
                    trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText =
                    (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    } // end of if
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    } // end of if
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                    } // end of if
                    else {
                        return;
                    } // end of else
                } // end of if
                else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    } // end of if
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    } // end of if
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    } // end of if
                    return;
                } // end of else
                // Reached only when a description is present and its text view exists. The scroll
                // restore is posted so it runs after the dialog has been laid out.
                final ScrollView scrollView =
                    (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.scrollTo(0, trackInfoScrollY);
                        } //run
                    }); //new Runnable
                } //if
            } // end of if showingTrackInfo
        } // end of if
        else if (id == 3) {
            // A pending item picks the fetch path: live streams fetch stream metadata, assets read
            // tags from the packaged file, and other tracks read tags from their URI. Each task is
            // stored in trackInfoTask so cancellation can reach it.
            final AudioItem item = pendingInfoItem;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    // A stream that failed before skips the network call and shows its basic info
                    // with empty metadata.
                    if (isNewHtml(item.uri)) {
                        pendingInfoItem = item;
                        MetadataFetchTask.DataCallback listener = new MetadataFetchTask.DataCallback() {
                            @Override
                            public void onMetadata(ShoutcastMetadata metadata) {
                                showTrackInfoDialog(item, metadata);
                            } //onMetadata

                            @Override
                            public void onError(String url, int code) {
                                // A stream that gives no status is not asked again.
                                if (code == -3 || code == -1) {
                                    lastBadHtml = url;
                                } // end of if
                                showTrackInfoDialog(item, ShoutcastMetadata.empty());
                            } //onError
                        }; //new MetadataFetchTask.DataCallback
                        MetadataFetchTask task =
                            new MetadataFetchTask(listener);
                        trackInfoTask = task;
                        task.execute(new String[] { item.uri });
                        return;
                    } // end of if
                    showTrackInfoDialog(item, ShoutcastMetadata.empty());
                    return;
                } // end of if
                pendingInfoItem = item;
                TrackInfoCallback listener = new TrackInfoCallback() {
                    @Override
                    public void onTrackInfo(final TrackInfo tags) {
                        trackInfoTask = null;
                        pendingInfoItem = null;
                        // Dialog changes are posted to the handler, so the switch from dialog 3 to
                        // dialog 2 happens on the handler's thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(3);
                                trackInfoTitle = tags != null ? tags.title : item.title;
                                trackInfoArtist = tags != null ? tags.artist : item.artist;
                                trackInfoAlbum = tags != null ? tags.album : item.album;
                                trackInfoYear = tags != null ? tags.year : item.year;
                                trackInfoShoutcast = "";
                                trackInfoDescription = item.description;
                                trackInfoScrollY = 0;
                                showingTrackInfo = true;
                                showDialog(2);
                            } //run
                        }); //new Runnable
                    } //onTrackInfo
                }; //new TrackInfoCallback
                if (item.isAsset()) {
                    AssetInfoTask task =
                        new AssetInfoTask(listener);
                    trackInfoTask = task;
                    try {
                        String path = item.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        // Asset paths are relative to the playlist folder when it is non-empty.
                        // For example, folder "audio" and uri "a.mp3" give "audio/a.mp3".
                        if (folder != null && "".equals(folder) == false) {
                            path = folder + "/" + path;
                        } // end of if
                        task.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
                        return;
                    } // end of try
                    catch (IOException e) {
                        e.printStackTrace();
                        trackInfoTask = null;
                        pendingInfoItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(3);
                                    setTrackInfo(item, null);
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(2);
                                } //run
                            }); //new Runnable
                        } // end of if
                        return;
                    } // end of catch
                } // end of if
                StreamInfoTask task =
                    new StreamInfoTask(listener);
                trackInfoTask = task;
                task.execute(new String[] { item.uri });
                return;
            } // end of if
            // With no pending item there is nothing to fetch. The removal is posted rather than
            // called inline, because this code runs while dialog 3 is being shown.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(3);
                    } //run
                }); //new Runnable
            } //if
        } // end of else if
    } //onPrepareDialog


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the submenu entry that matches the current shuffle mode, then does the same for
        // repeat, so the menu reflects the saved modes each time it opens.
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu submenu = shuffleItem.getSubMenu();
            if (submenu != null) {
                Playlist.ShuffleMode currentMode = getShuffleMode();
                int itemId;
                if (currentMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    itemId = R.id.shuffle_mode_off;
                } // end of if
                else {
                    itemId = R.id.shuffle_mode_on;
                } // end of else
                MenuItem subitem = submenu.findItem(itemId);
                if (subitem != null) {
                    subitem.setChecked(true);
                } // end of if
            } // end of if
        } // end of if
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu submenu = repeatItem.getSubMenu();
            if (submenu != null) {
                Playlist.RepeatMode currentMode = getRepeatMode();
                int itemId = R.id.repeat_mode_off;
                switch (currentMode) {
                    case ONE_TRACK: {
                        itemId = R.id.repeat_mode_single;
                        break;
                    } //block
                    case ALL_TRACKS: {
                        itemId = R.id.repeat_mode_all;
                        break;
                    } //block
                    default: {
                        break;
                    } //block
                } //switch
                MenuItem subitem = submenu.findItem(itemId);
                if (subitem != null) {
                    subitem.setChecked(true);
                } // end of if
            } // end of if
        } // end of if
        return super.onPrepareOptionsMenu(menu);
    } //onPrepareOptionsMenu


    @Override
    public void onRequestPermissionsResult(
        int requestCode, String permissions[], int[] grantResults) {
        // The request code is the sound type chosen in requestSetSoundPermission. Only a first
        // result of PERMISSION_GRANTED sets the sound, using the stored track index.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                } //if
                break;
            } //block
            case 2: {
                if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                } //if
                break;
            } //block
            case 3: {
                if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                } //if
                break;
            } //block
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            } //block
        } //switch
        // The pending request is cleared after any result, whether granted or not.
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    } //onRequestPermissionsResult


    @Override
    protected void onRestart() {
        super.onRestart();
        // When the user returns to an expandable playlist, the manager's saved status decides the
        // reload: an expanded status expands again from resources, and a saved status reloads the
        // file with the 24-hour (86,400,000 ms) limit.
        if (playlistExpandable) {
            AdManager.reset();
            PlaylistStatus playlistStatus =
                Audioplayer_1615380969_a9f7362d40_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            } // end of if
            if (playlistStatus == PlaylistStatus.SAVED) {
                startPlaylistLoad(86400000L);
            } // end of if
        } // end of if
    } //onRestart


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    } //onRestoreInstanceState


    @Override
    public void onResume() {
        super.onResume();
    } //onResume


    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that an instance is being retained for a configuration change; onPause resets the
        // flag.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    } //onRetainCustomNonConfigurationInstance


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves everything onCreate needs to rebuild the info dialog, the title and the refresh
        // state.
        if (pendingInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingInfoItem);
        } //if
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            // The scroll position is taken from the live view while the dialog shows, so rotation
            // keeps the reading position.
            if (trackInfoView != null) {
                View sv = trackInfoView.findViewById(R.id.scrollview);
                if (sv != null) {
                    trackInfoScrollY = sv.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                } // end of if
            } // end of if
        } // end of if
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    } //onSaveInstanceState


    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        // Binds once per start cycle. serviceBindPending stops a second bind from onStart or
        // playTrack before the callback arrives.
        if (!serviceBound && !serviceBindPending) {
            serviceBindPending = true;
            Intent intent = new Intent(
                "com.ixlerel.dev1070938.app1175764.audio.action.START", null, this, AudioService.class);
            // Player type 0 is passed with the bind intent, matching the play intents sent from
            // this screen.
            intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            // The cache service is bound with it, so the cache branches have a service to call.
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        } // end of if
        // Each receiver is registered on the local broadcast manager only if not already present,
        // and onStop unregisters it and clears the field.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev1070938.app1175764.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev1070938.app1175764.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev1070938.app1175764.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev1070938.app1175764.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev1070938.app1175764.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            } //if
        } //if
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev1070938.app1175764.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev1070938.app1175764.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            } //if
        } //if
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev1070938.app1175764.Audioplayer_1615380969_a9f7362d40.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615380969_a9f7362d40.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615380969_a9f7362d40.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615380969_a9f7362d40.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615380969_a9f7362d40.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            } //if
        } //if
        // Shows the idle state until onServiceConnected refreshes the controls with real data.
        updatePlaybackUi();
    } //onStart


    @Override
    public void onStop() {
        super.onStop();
        // Saves an expandable playlist unless the manager is saving or expanding at that moment.
        if (playlistExpandable && Audioplayer_1615380969_a9f7362d40_PlaylistManager.isSavingOrExpanding(this) == false) {
            savePlaylistFile();
        } // end of if
        // Cancels the cache task with interruption, since the cache service is about to be
        // unbound.
        if (cacheUpdateTask != null) {
            cacheUpdateTask.cancel(true);
            cacheUpdateTask = null;
        } // end of if
        // Unbinds whenever a bind was made or is still pending, clearing both flags together.
        boolean wasBinding = serviceBound || serviceBindPending;
        if (wasBinding) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBindPending = false;
        } // end of if
        // The cache service is unbound alongside the audio service because onStart binds both
        // together.
        if (cacheServiceBound || wasBinding) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            audioCacheService = null;
        } // end of if
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        } // end of if
        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        } // end of if
        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        } // end of if
        // The cached views are cleared so they are looked up again on the next start; with
        // progressBar null, progressUpdater also stops rescheduling.
        titleView = null;
        progressBar = null;
        hideRefreshItem();
    } //onStop


    @Override
    protected void onToolbarSwatchReady(int mutedColor, int actionRefreshColor) {
        // -1 means the swatch gave no muted color; the controls' background then keeps its current
        // color.
        if (mutedColor != -1) {
            toolbarColor = mutedColor;
            LinearLayout musicControls =
                (LinearLayout)findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(toolbarColor);
            } // end of if
        } //if
        applyThemeColors(actionRefreshColor);
    } //onToolbarSwatchReady


    /**
     * With -1 the primary tint is the contrast color of the toolbar theme's color, if the theme
     * defines one. The secondary tint is the inactive variant used for the shuffle and repeat
     * indicators; it equals the primary tint when no toolbar theme resolves.
     */
    private void applyThemeColors(int color) {
        if (color == -1) {
            int toolbarThemeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (toolbarThemeId != 0) {
                color = ThemeUtils.getContrastColor(ThemeUtils.getThemeColor(this, toolbarThemeId));
                primaryColor = color;
            } // end of if
        } // end of if
        else {
            primaryColor = color;
        } // end of else
        secondaryColor = primaryColor;
        int toolbarThemeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (toolbarThemeId != 0) {
            secondaryColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemeColor(this, toolbarThemeId), primaryColor);
        } // end of if
        ImageView play = (ImageView)findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        } // end of if
        ImageView pause = (ImageView)findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        } // end of if
        TextView trackTitle = (TextView)findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(primaryColor);
        } // end of if
        TextView timeCurrent = (TextView)findViewById(R.id.time_current);
        if (timeCurrent != null) {
            timeCurrent.setTextColor(primaryColor);
        } // end of if
        ImageView prev = (ImageView)findViewById(R.id.prev);
        if (prev != null) {
            prev.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        } // end of if
        ImageView next = (ImageView)findViewById(R.id.next);
        if (next != null) {
            next.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        } // end of if
        ImageView shuffle = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        } // end of if
        ImageView repeat = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        } // end of if
        TextView timeTotal = (TextView)findViewById(R.id.time_total);
        if (timeTotal != null) {
            timeTotal.setTextColor(primaryColor);
        } // end of if
    } //applyThemeColors


    @Override
    protected void onUserLeaveHint() {
    } //onUserLeaveHint


    /**
     * Sequential shows the shuffle icon in the dim secondary tint and shuffle uses the primary
     * tint; any other mode resets the icon to the dim state.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode mode) {
        ImageButton indicatorShuffle =
            (ImageButton)findViewById(R.id.indicator_shuffle);
        if (indicatorShuffle != null) {
            int colorId;
            switch (mode) {
                case SEQUENTIAL: {
                    indicatorShuffle.setImageDrawable(
                        getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    colorId = secondaryColor;
                    break;
                } //block
                case SHUFFLE: {
                    colorId = primaryColor;
                    break;
                } //block
                default: {
                    indicatorShuffle.setImageDrawable(
                        getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicatorShuffle.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    return;
                } //block
            } //switch
            indicatorShuffle.setColorFilter(colorId, PorterDuff.Mode.SRC_IN);
        } // end of if
    } //updateShuffleIcon


    /**
     * Shuffles the local playlist first, then compares orders. If the service holds the same
     * instance or an identical order, it is not shuffled a second time; a differing order is
     * reshuffled. The mode is saved to preferences, which take priority on the next read.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String messageText) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } //if
        } //if
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } // end of if
        if (servicePlaylist != null) {
            boolean sameOrder = false;
            if (playlist != null) {
                sameOrder = servicePlaylist.hasSameOrder(playlist);
            } // end of if
            servicePlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                if (sameOrder == false) {
                    servicePlaylist.shuffle();
                } // end of if
            } // end of if
        } // end of if
        updateShuffleIcon(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            } // end of if
        } // end of if
        if (messageText != null && messageText.length() > 0) {
            showToast(messageText);
        } //if
    } //setShuffleMode


    /**
     * OFF shows the plain repeat icon dimmed, ONE_TRACK the repeat-one icon, and ALL_TRACKS the
     * plain icon; the last two use the primary tint.
     */
    private void updateRepeatIcon(Playlist.RepeatMode mode) {
        ImageView indicatorRepeat =
            (ImageView)findViewById(R.id.indicator_repeat);
        if (indicatorRepeat != null) {
            int colorId;
            switch (mode) {
                case OFF: {
                    indicatorRepeat.setImageDrawable(
                        getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    colorId = secondaryColor;
                    break;
                } //block
                case ONE_TRACK: {
                    indicatorRepeat.setImageDrawable(
                        getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    colorId = primaryColor;
                    break;
                } //block
                case ALL_TRACKS: {
                    indicatorRepeat.setImageDrawable(
                        getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicatorRepeat.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    colorId = primaryColor;
                    break;
                } //block
                default: {
                    indicatorRepeat.setImageDrawable(
                        getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicatorRepeat.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    return;
                } //block
            } //switch
            indicatorRepeat.setColorFilter(colorId, PorterDuff.Mode.SRC_IN);
        } // end of if
    } //updateRepeatIcon


    /**
     * Applies the mode to the service and the local playlist, updates the icon and saves it under
     * REPEAT_MODE so getRepeatMode returns it from then on.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String messageText) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        } // end of if
        if (playlist != null) {
            playlist.repeatMode = mode;
        } // end of if
        updateRepeatIcon(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            } // end of if
        } // end of if
        if (messageText != null && messageText.length() > 0) {
            showToast(messageText);
        } //if
    } //setRepeatMode


    /**
     * Creates the toast lazily and reuses it, so only the latest message is shown.
     */
    private void showToast(String messageText) {
        if (messageText != null && messageText.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            } // end of if
            if (toast != null) {
                toast.setText(messageText);
                toast.show();
            } // end of if
        } // end of if
    } //showToast


    private void showPermissionDialog(
        String message,
        DialogInterface.OnClickListener clickListener,
        DialogInterface.OnCancelListener cancelListener) {
        // OK and Cancel share one click listener, which tells them apart by the which argument.
        new AlertDialog.Builder(this)
               .setMessage(message)
               .setPositiveButton(android.R.string.ok, clickListener)
               .setNegativeButton(android.R.string.cancel, clickListener)
               .setOnCancelListener(cancelListener)
               .create()
               .show();
    } //showPermissionDialog


    /**
     * Pause is shown only while playing and while the service plays this playlist; exactly one of
     * the two buttons is visible at a time.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean pauseVisible =
            (playing && isPlayingThisPlaylist() ? true : false);
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        } // end of if
        if (playButton != null) {
            if (pauseVisible) {
                playButton.setVisibility(View.GONE);
            } // end of if
            else {
                playButton.setVisibility(View.VISIBLE);
            } // end of else
        } // end of if
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        } // end of if
        if (pauseButton != null) {
            if (pauseVisible) {
                pauseButton.setVisibility(View.VISIBLE);
            } // end of if
            else {
                pauseButton.setVisibility(View.GONE);
            } // end of else
        } // end of if
    } //updatePlayPauseButtons


    private void setTotalTimeText(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        } // end of if
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        } // end of if
    } //setTotalTimeText


    /**
     * Requires mounted external storage, a playlist, a valid index and a track that is not a live
     * stream. A ringtone also needs telephony. The work itself is handed to SetRingtoneService
     * with the item, the playlist folder and the sound type.
     */
    private void setAsSound(final int trackIndex, final int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem selected = null;
                boolean trackIndexValid = playlist.isValidIndex(trackIndex);
                if (trackIndexValid) {
                    selected = playlist.getItem(trackIndex);
                } // end of if
                if (selected != null) {
                    if (selected.type.isLiveStream()) {
                        String soundTypeName = getSoundTypeName(ringtoneType);
                        String text =
                            getString(R.string.unable_to_set_live_stream,
                                soundTypeName);
                        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
                    } // end of if
                    else {
                        boolean allowDownload = true;
                        if (hasTelephony() == false) {
                            if (ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                                allowDownload = false;
                            } // end of if
                        } // end of if
                        if (allowDownload) {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.ixlerel.dev1070938.app1175764.SetRingtoneService.AUDIO_ITEM", selected);
                            intent.putExtra(
                                "com.ixlerel.dev1070938.app1175764.SetRingtoneService.AUDIO_FOLDER",
                                playlist.folder);
                            intent.putExtra("com.ixlerel.dev1070938.app1175764.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        } // end of if
                        else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                        } // end of else
                    } // end of else
                } // end of if
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
                } // end of else
            } // end of if
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } // end of else
        } // end of if
        else {
            String soundTypeName = getSoundTypeName(ringtoneType);
            String text = getString(R.string.unable_to_set_no_external_storage, soundTypeName);
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        } // end of else
    } //setAsSound


    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        } // end of if
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        } // end of if
    } //setCurrentTimeText


    /**
     * Selects the track locally and starts the service's play action with the index. If the
     * service is not bound yet, the same intent is used to bind and the UI is refreshed later by
     * onServiceConnected.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        } // end of if
        TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();
        AudioItem selected = (adapter != null ? (AudioItem) adapter.getItem(index) : null);
        if (selected != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing titleView makes updatePlaybackUi take the service's now-playing text as the
            // new title.
            titleView = null;
            if (!serviceBound) {
                serviceBindPending = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                return;
            } // end of if
            updatePlaybackUi();
        } // end of if
    } //playTrack


    private static String buildEventName() {
        // Produces "audio_event".
        return "Audio".toLowerCase() + "_event";
    } //buildEventName


    /**
     * Maps a RingtoneManager type to its display name; any other type throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        int resourceId = 0;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: {
                resourceId = R.string.ringtone;
                break;
            } //block
            case RingtoneManager.TYPE_NOTIFICATION: {
                resourceId = R.string.notification_sound;
                break;
            } //block
            case RingtoneManager.TYPE_ALARM: {
                resourceId = R.string.alarm_sound;
                break;
            } //block
            default: {
                throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
            } //block
        } //switch
        return getString(resourceId);
    } //getSoundTypeName


    private void setTrackTitleText(String text) {
        // The status is stored even when no title view is found, so the text survives until the
        // view exists.
        statusText = text;
        if (titleView == null) {
            titleView = (TextView)findViewById(R.id.track_title);
        } // end of if
        if (titleView != null) {
            titleView.setText(text);
        } // end of if
    } //setTrackTitleText


    /**
     * Asks the manager to rebuild the playlist from the resource arrays. An empty playlist with
     * the same key, modes and id is handed over first through the static setter, and the manager
     * is told to save the result to the playlist file. Progress is shown until the expanded or
     * error broadcast arrives.
     */
    private void expandPlaylist() {
        Intent intent = new Intent(
            "com.ixlerel.dev1070938.app1175764.Audioplayer_1615380969_a9f7362d40.PlaylistManager.action.EXPAND",
            null, getApplicationContext(), Audioplayer_1615380969_a9f7362d40_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.key = "Audioplayer_1615380969_a9f7362d40/playlist_26";
        expander.expansionMode = Playlist.ExpansionMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.id = getClass().getName();
        Audioplayer_1615380969_a9f7362d40_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra(
            "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILES_RES_ID",
            R.array.Audioplayer_1615380969_a9f7362d40_track_files);
        intent.putExtra(
            "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TITLES_RES_ID",
            R.array.Audioplayer_1615380969_a9f7362d40_track_titles);
        intent.putExtra(
            "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            R.array.Audioplayer_1615380969_a9f7362d40_track_descriptions);
        intent.putExtra(
            "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TRACK_TYPES_RES_ID",
            R.array.Audioplayer_1615380969_a9f7362d40_track_types);
        intent.putExtra(
            "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME",
            "Audioplayer_1615380969_a9f7362d40_playlist.json");
        intent.putExtra(
            "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showRefreshItem();
    } //expandPlaylist


    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.ixlerel.dev1070938.app1175764.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev1070938.app1175764.SetRingtoneService.ERROR".equals(action);
            } //if
        } //onReceive
    } // end of SetRingtoneReceiver


    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A loaded playlist replaces the local one while keeping the current modes. The
            // service check is made against the old local playlist before the swap. The new list
            // is synced with the service, shown, saved back to the file, and handed to the service
            // when the service had no playlist or the same one.
            if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615380969_a9f7362d40.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean playingThisPlaylist = false;
                if (audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    if (servicePlaylist == null || servicePlaylist.isSamePlaylist(playlist)) {
                        playingThisPlaylist = true;
                    } // end of if
                } // end of if
                Playlist.RepeatMode oldRepeatMode = getRepeatMode();
                Playlist.ShuffleMode oldShuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1615380969_a9f7362d40_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = oldRepeatMode;
                    playlist.shuffleMode = oldShuffleMode;
                    syncServicePlaylist(playlist);
                    refreshTrackList();
                    updateModeIcons();
                    savePlaylistFile();
                    if (playingThisPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    } //if
                    updatePlaybackUi();
                    if (audioService != null && isPlayingThisPlaylist()
                            && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                        startTimeBlink();
                    } // end of if
                } //if
            } // end of if
            else if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615380969_a9f7362d40.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Nothing saved could be loaded, so the playlist is rebuilt from resources.
                expandPlaylist();
            } // end of else if
            else if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615380969_a9f7362d40.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same swap as a load, without saving, since the expand request already asked the
                // manager to save. The refresh progress ends here.
                boolean playingThisPlaylist = false;
                if (audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    if (servicePlaylist == null || servicePlaylist.isSamePlaylist(playlist)) {
                        playingThisPlaylist = true;
                    } // end of if
                } // end of if
                Playlist.RepeatMode oldRepeatMode = getRepeatMode();
                Playlist.ShuffleMode oldShuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1615380969_a9f7362d40_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = oldRepeatMode;
                    playlist.shuffleMode = oldShuffleMode;
                    syncServicePlaylist(playlist);
                    refreshTrackList();
                    updateModeIcons();
                    if (playingThisPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    } //if
                } //if
                hideRefreshItem();
            } // end of else if
            else if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615380969_a9f7362d40.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status =
                    intent.getStringExtra(
                        "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // Only an expansion error stops the refresh progress. valueOf throws if the
                    // status text is not a PlaylistStatus name.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING: {
                            hideRefreshItem();
                            break;
                        } //block
                        default: {
                            break;
                        } //block
                    } //switch
                } // end of if
            } // end of if
        } //onReceive
    } // end of PlaylistManagerReceiver


    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        } //onReceive
    } //AudioCacheServiceReceiver


    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast is ignored unless the service is playing this screen's playlist.
            String action = intent.getAction();
            boolean playingThisPlaylist = isPlayingThisPlaylist();
            if (playingThisPlaylist == false) {
                return;
            } // end of if
            if ("com.ixlerel.dev1070938.app1175764.broadcast.STATE_CHANGED".equals(action)) {
                String stateName =
                    intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYER_TYPE", 0);
                // Maps the service state onto the controls: preparing clears the time and shows
                // the title, stopped resets everything, playing refreshes fully, and paused starts
                // the time blink.
                switch (AudioService.PlaybackState.valueOf(stateName)) {
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitleText(audioService.getNowPlayingText());
                        } // end of if
                        updatePlayPauseButtons(true);
                        resetTimeBlink();
                        if (progressBar != null) {
                            progressBar.setProgress(0);
                        } // end of if
                        setCurrentTimeText("0:00");
                        break;
                    } //block
                    case Stopped: {
                        resetProgress();
                        updatePlayPauseButtons(false);
                        resetTimeBlink();
                        // After a stop the title is blanked unless it already shows the no_track
                        // placeholder.
                        if (statusText != null && statusText.equals(getString(R.string.no_track)) == false) {
                            setTrackTitleText("");
                        } // end of if
                        break;
                    } //block
                    case Playing: {
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        resetTimeBlink();
                        break;
                    } //block
                    case Paused: {
                        updatePlayPauseButtons(false);
                        startTimeBlink();
                        break;
                    } //block
                    default: {
                        break;
                    } //block
                } //switch
                // Rows are redrawn after any state change so their per-track marks follow the
                // service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                } //if
            } // end of if
            else if ("com.ixlerel.dev1070938.app1175764.broadcast.POSITION_CHANGED".equals(action)) {
                // The seek position from the broadcast moves the bar and the label; a missing
                // extra counts as 0.
                if (progressBar != null) {
                    int currentPosition = intent.getIntExtra("com.ixlerel.dev1070938.app1175764.extra.SEEK_POSITION", 0);
                    progressBar.setProgress(currentPosition);
                    String timeText = TimeFormatter.format(currentPosition);
                    setCurrentTimeText(timeText);
                } // end of if
            } // end of if
            else if ("com.ixlerel.dev1070938.app1175764.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String trackTitle = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.NOW_PLAYING_TEXT");
                // An empty now-playing text shows the no_track placeholder. A text that arrives
                // while the service is stopped is blanked, unless the placeholder is already
                // showing.
                boolean hasTitle = (trackTitle != null && trackTitle.length() != 0);
                if (hasTitle == false) {
                    trackTitle = getString(R.string.no_track);
                } // end of if
                else {
                    if (audioService != null
                            && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped
                            && statusText != null
                            && statusText.equals(getString(R.string.no_track)) == false) {
                        trackTitle = "";
                    } // end of if
                } // end of else
                setTrackTitleText(trackTitle);
            } // end of if
            else if ("com.ixlerel.dev1070938.app1175764.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitleText(errorMessage);
                } // end of if
            } // end of if
        } //onReceive
    } // end of AudioServiceReceiver


    // Reconciles the cache state of each playlist item with the files on disk and the player state.
    final class CacheUpdateTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Must be set before execute, because doInBackground reads the activity's fields through
         * it.
         */
        Audioplayer_1615380969_a9f7362d40 activity;


        /**
         * Runs off the main thread and reads the activity's fields directly, so playlist and
         * audioService can change while it runs; the cache service is read once. Every loop checks
         * isCancelled() before each track, so onStop's cancel(true) ends the work early.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            Playlist currentPlaylist = activity.playlist;
            boolean updateUi = false;
            final AudioCacheService cacheService = activity.audioCacheService;
            if (currentPlaylist != null && cacheService != null) {
                // The network policy decides both whether downloaded files are kept and whether
                // queued items start downloading.
                boolean keepDownloads = NetworkPolicy.isAllowed();
                boolean autoDownload = NetworkPolicy.isAllowed();
                if (activity.audioService != null) {
                    boolean samePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // Only when the service plays this playlist is its current item compared;
                    // otherwise an empty item stands in, so no track matches.
                    AudioItem currentItem = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int trackCount = activity.playlist.size();
                    for (int track = 0;
                        track < trackCount && !isCancelled();
                        track++) {
                        AudioItem audioItem = activity.playlist.getItem(track);
                        if (audioItem != null) {
                            String uri = audioItem.uri;
                            boolean sameItem = audioItem.isSameTrack(currentItem);
                            if (cacheService.isAvailable(uri)) {
                                CacheItem cacheItem = cacheService.getItem(uri);
                                // A downloaded mark is removed when its file is gone or downloads
                                // may not be kept.
                                if (cacheItem.downloaded) {
                                    if (!(keepDownloads && isCachedFileAvailable(cacheService, uri))) {
                                        cacheService.setItemDownloaded(uri, false);
                                        updateUi = true;
                                    } // end of if
                                } // end of if
                                else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (keepDownloads && isCachedFileAvailable(cacheService, uri)) {
                                        cacheService.setItemDownloaded(uri, true);
                                    } // end of if
                                    else {
                                        cacheService.setItemStatus(
                                            uri, CacheItem.CacheState.NONE);
                                    } // end of else
                                    updateUi = true;
                                } //if
                                CacheItem.CacheState cacheState = cacheItem.state;
                                // Queued downloadable tracks start downloading when the policy
                                // allows it. Live streams are never downloaded here.
                                if (autoDownload && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                        cacheService.download(audioItem.uri);
                                    } // end of if
                                } // end of if
                                else if ((cacheState == CacheItem.CacheState.PLAYING ||
                                    cacheState == CacheItem.CacheState.STREAMING) &&
                                    (samePlaylist == false || sameItem == false)) {
                                    cacheService.setItemStatus(
                                        uri, CacheItem.CacheState.STOPPED);
                                    updateUi = true;
                                } // end of else if
                            } //if
                            // The track the service is on gets its live state: streaming or
                            // playing while audio runs, paused when paused. In any other state the
                            // track is skipped without a change.
                            if (samePlaylist && sameItem) {
                                CacheItem.CacheState playState;
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        playState = CacheItem.CacheState.STREAMING;
                                    } // end of if
                                    else {
                                        playState = CacheItem.CacheState.PLAYING;
                                    } // end of else
                                } // end of if
                                else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    } // end of if
                                    playState = CacheItem.CacheState.PAUSED;
                                } // end of else
                                cacheService.setItemStatus(uri, playState);
                                updateUi = true;
                            } // end of if
                        } // end of if
                    } // end of for
                } // end of if
                else {
                    // Without a service, only the downloaded marks are reconciled with the files
                    // on disk, using the same rules as above.
                    int trackCount = activity.playlist.size();
                    for (int track = 0;
                        track < trackCount && !isCancelled();
                        track++) {
                        AudioItem audioItem = activity.playlist.getItem(track);
                        if (audioItem != null) {
                            String uri = audioItem.uri;
                            if (cacheService.isAvailable(uri)) {
                                CacheItem cacheItem = cacheService.getItem(uri);
                                if (cacheItem.downloaded) {
                                    if (keepDownloads && isCachedFileAvailable(cacheService, uri)) {
                                        continue;
                                    } // end of if
                                    cacheService.setItemDownloaded(uri, false);
                                } // end of if
                                else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    } // end of if
                                    if (keepDownloads && isCachedFileAvailable(cacheService, uri)) {
                                        cacheService.setItemDownloaded(uri, true);
                                    } // end of if
                                    else {
                                        cacheService.setItemStatus(
                                            uri, CacheItem.CacheState.NONE);
                                    } // end of else
                                } // end of else
                                updateUi = true;
                            } //if
                        } // end of if
                    } // end of for
                } // end of else
            } // end of if
            else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            } // end of else if
            return updateUi;
        } // end of doInBackground


        @Override
        protected void onPostExecute(Boolean result) {
            // Rows are redrawn only when the task finished uncancelled, changed something and the
            // list still exists.
            if (!isCancelled() && result && activity.recyclerView != null) {
                final RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                } //if
            } //if
        } // end of onPostExecute


        @Override
        protected void onCancelled() {
        } // end of onCancelled
    } // end of class CacheUpdateTask
} // end of class Audioplayer_1615380969_a9f7362d40
