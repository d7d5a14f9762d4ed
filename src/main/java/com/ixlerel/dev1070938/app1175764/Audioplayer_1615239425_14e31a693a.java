/*
 * Runs an audio playlist screen: it builds or loads a track list, shows it in a RecyclerView, and
 * drives playback through a bound AudioService while an AudioCacheService tracks downloaded files.
 * The playlist either comes straight from resource arrays or, when expandable, from the
 * PlaylistManager service, whose LOADED, EXPANDED and ERROR broadcasts reach
 * PlaylistManagerReceiver. onServiceConnected and refreshList each share the playlist with the
 * service and run any deferred auto-play, so whichever of the two becomes ready last starts the
 * track. Service state returns through local broadcasts to AudioServiceReceiver, which drives the
 * seek bar, time labels, title and play/pause buttons. Bindings and receivers are created in
 * onStart and released in onStop, so callbacks check the service for null. Shuffle and repeat
 * modes are kept in shared preferences and mirrored onto both playlists.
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
 * Acts as the click listener for the player buttons and as the track adapter's item-click and
 * context-menu listener, so every playlist interaction comes back into this activity.
 */
public class Audioplayer_1615239425_14e31a693a extends AndromoActivity implements View.OnClickListener, TrackListAdapter.ItemClickListener, TrackListAdapter.ContextMenuListener {

    private static boolean firstRun = true;

    /**
     * Shared by all instances of this screen; isParentReachable asks it whether a parent screen
     * can be reached.
     */
    private static AndromoActivity.ActivityHelper parentChecker = new AndromoActivity.ActivityHelper();
    /**
     * -1 means not resolved yet; onCreate resolves it once, and the share fallback text uses it to
     * look up the app name.
     */
    int defaultThemeId = -1;

    private LocalBroadcastManager localBroadcastManager;

    // Playlist management
    private Playlist playlist;
    // Cache management
    private CacheHelper cacheState;
    private AudioCacheService audioCacheService;
    /**
     * True from cacheConnection's onServiceConnected until onStop unbinds or the service
     * disconnects.
     */
    private boolean cacheBound;
    /**
     * Started each time the cache service connects and cancelled in onStop; it reconciles cache
     * states on a worker thread.
     */
    private CacheSyncTask cacheSyncTask;
    // Audio playback management
    private AudioService audioService;
    /**
     * Each receiver field is non-null only while registered: onStart creates and registers it,
     * onStop unregisters and clears it, so a second onStart does not register twice.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    // Related to loading, expanding and saving of the playlist
    private PlaylistManagerReceiver playlistManagerReceiver;
    // Play the first track once the playlist and the service are ready
    private boolean pendingAutoPlay;
    // Refresh music/playlist indicator
    private MenuItem refreshMenuItem;
    /**
     * Whether the options menu keeps the refresh item; set for expandable playlists and saved
     * across rotation.
     */
    private boolean needRefreshAction;
    /**
     * Set when the spinner should run but the refresh menu item does not exist yet;
     * onCreateOptionsMenu then starts the spinner, which clears the flag.
     */
    private boolean refreshInProgress;
    /**
     * True when Playlist.isExpandable reports that the track resources need the PlaylistManager;
     * the list is then loaded, expanded and saved through that service instead of being built in
     * place.
     */
    private boolean playlistExpandable;
    // True while this instance is being torn down for a configuration change
    private boolean retainingInstance;

    // Primary UI
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    // Player Controller, buttons and track info
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Last text put into the title view. It is compared against the no_track string to decide
     * whether later updates may overwrite it, and it is saved across rotation.
     */
    private String statusText;
    /**
     * One Toast reused by showToast for every message.
     */
    private Toast toast = null;
    // Available actions
    private boolean ringtoneAllowed = true;
    private boolean notificationAllowed = true;
    private boolean alarmAllowed = true;
    private boolean shareAllowed = true;
    private boolean shareActionEnabled = true; // whether to show a share button in the toolbar
    // Request code and track index for pending actions (set ringtone when a permission prompt completes)
    private int pendingRingtoneType = -1;
    /**
     * -1 in either field means no ringtone request is pending; both are set together and cleared
     * together once the request completes or is refused.
     */
    private int pendingTrackIndex = -1;
    // Track to play once the service and the playlist are available
    private int autoPlayTrack = -1;
    // Track info dialog state
    boolean trackInfoShowing;
    /**
     * True while the info dialog (id 2) is open; its OK button and cancel clear it.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info is being fetched while the progress dialog (id 3) shows; saved as a
     * parcelable so the fetch can start again after rotation.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Running info fetch; cancelled when the progress dialog is cancelled or the activity is
     * destroyed.
     */
    TrackInfoTask trackInfoTask;
    /**
     * A live-stream URL equal to this value skips the metadata fetch in onPrepareDialog; it is
     * saved and restored with the instance state.
     */
    volatile String lastBadHtml;
    private View trackInfoView;
    /**
     * Read from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    // Service connection and binding
    private boolean serviceBound = false;
    /**
     * Set when bindService is called, before the connection arrives; with serviceBound it keeps
     * onStart from binding twice and tells onStop to unbind.
     */
    private boolean bindRequested = false;
    /**
     * Control header background taken from the toolbar swatch.
     */
    private int toolbarColor;
    /**
     * Tint for the play, pause and skip buttons and for the title and time texts; applyThemeColors
     * replaces it.
     */
    private int accentColor = -536870913;
    /**
     * Dimmer tint for the shuffle and repeat indicators in their off modes, derived in
     * applyThemeColors from the toolbar theme color and accentColor.
     */
    private int accentColorSecondary = -536870913;

    /**
     * Connection to AudioService. On connect it takes the service from the binder, refreshes the
     * controls, reconciles the two playlists and runs any deferred auto-play.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
	    @Override
	    public final void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to ServiceBinder and the service is read from its serviceRef; the
            // code after this checks audioService for null before calling into it.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;

            // Runs before the playlist reconciliation below, so the controls first reflect the
            // playlist the service held when it connected.
            refreshPlaybackUi();

            // Blink the time display when rejoining a paused playback
            if (audioService != null && isCurrentPlaylistPlaying()
                    && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                startTitleBlink();
            }

            // If the service already holds a non-empty copy of the local playlist (isSamePlaylist), the
            // activity adopts the service's instance so both sides share one object. If the
            // service holds nothing, it is handed the local playlist.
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
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;
                    audioService.setAutoPlay(false);
                }
                // A track index from the launching intent takes precedence over the generic
                // pendingAutoPlay flag, and both are consumed once here; refreshList has its own
                // version of this step for when the playlist arrives after the service.
                if (autoPlayTrack >= 0) {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    pendingAutoPlay = false;
                } else if (pendingAutoPlay) {
                    playTrackAt(0);
                    pendingAutoPlay = false;
                }
            }
            // Refresh shuffle/repeat icons
            updateModeIcons();
	    }

	    @Override
	    public final void onServiceDisconnected(ComponentName name) {
		    // Only serviceBound is cleared; bindRequested stays set, so onStart does not bind
		    // again and onStop still unbinds.
		    serviceBound = false;
	    }
    };

    /**
     * Connection to AudioCacheService, bound together with the audio service in onStart.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;
            // The sync task is started only after the current file is set and loadIfMissing has
            // been called.
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.loadIfMissing("Audioplayer_1615239425_14e31a693a_cache.dat");
            cacheSyncTask = new CacheSyncTask();
            // The task reads the playlist and both services through this reference from its worker
            // thread, so it must be set before execute.
            cacheSyncTask.activity = Audioplayer_1615239425_14e31a693a.this;
            cacheSyncTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // With cacheBound false, onStop unbinds only when a bind request is still recorded.
            cacheBound = false;
            cacheState = null;
        }

    };

    /**
     * Created while the activity is constructed on the UI thread, so runnables posted to it run on
     * that thread.
     */
    private final Handler handler = new Handler();
    private int lastRotation = -1;
    // Toggles the visibility of the current time display
    private BlinkTimer titleBlinker = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(titleBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                titleBlinkVisible = !titleBlinkVisible;
            }
        }
    });
    /**
     * Read by the titleBlinker runnable on each tick; starting false, the first tick hides the
     * current time label and the next shows it. stopTitleBlink and onStop force the label visible
     * again.
     */
    private boolean titleBlinkVisible = false;

    /**
     * Each run copies the service position into the seek bar and time label, then reposts itself
     * one second later only while the service reports playing; once playback stops or onStop
     * clears seekBar the chain ends, and refreshPlaybackUi starts a new one.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int currentPosition = audioService.getCurrentPosition();
                    // -1 from getCurrentPosition means no position: the label shows 0:00 and the
                    // bar is handed -1, which a ProgressBar clamps to its minimum.
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTimeText(TimeFormatter.format(currentPosition));
                    } else {
                        seekBar.setProgress(currentPosition);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

	@Override
	protected String getActivityTypeForAnalytics() {
	    return "Audio";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audioplayer_1615239425_14e31a693a_activity_title);
	}

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() { return true; }

	@Override
	protected void setContentView() {
        setContentView(R.layout.audio_main);
	}

    /**
     * Builds the controls and list, restores saved state, then obtains the playlist one of three
     * ways: loading the PlaylistManager file, building it from resources, or waiting on a load
     * already running. Binding and receivers are left to onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

	    localBroadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Audioplayer_1615239425_14e31a693a_activity_title);

        ViewStub headerStub = (ViewStub)findViewById(R.id.music_controls);
        if (headerStub != null) {
            headerStub.setLayoutResource(R.layout.music_controls);

            // With NO_ID the inflated root keeps the id from its own layout instead of taking one
            // from the stub.
            headerStub.setInflatedId(View.NO_ID);

            View header = headerStub.inflate();
            if (header == null) {
                headerStub.setVisibility(View.GONE);
            }
        }

        // playButton and pauseButton are cached fields, looked up lazily here and again in
        // updatePlayPauseButtons.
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

        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        ImageButton shuffleIndicator = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);
        }

        ImageButton repeatIndicator = (ImageButton)findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);
        }

        // Inflate playlist
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);
        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Resolved only once per instance; the share fallback uses it for the app name.
        if (defaultThemeId == -1) {
            defaultThemeId = AppColors.getThemeId(this);
        }

        boolean restoringTrackInfo;
        // A saved pendingTrackInfoItem counts as restoring track info even if the dialog was not
        // showing, which changes the max age chosen for loadPlaylist below.
        if (savedInstanceState != null) {
            restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoShowing = restoringTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null) {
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
		    	// The title is filled at once so the last status shows before the service
		    	// reconnects.
		    	setTrackTitle(statusText);
		    }
		    refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
		    needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
		    playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }

        Intent intent = getIntent();
        // Auto-play is read only on a fresh start; after a rotation the bundle is present and the
        // extra is ignored, so the track is not restarted.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

	    pendingAutoPlay = false;

		// The PlaylistManager reports whether a load or expansion started by an earlier instance
		// is still running; if so, this instance waits for that broadcast instead of starting
		// another.
		if (!Audioplayer_1615239425_14e31a693a_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1615239425_14e31a693a_track_types, R.array.Audioplayer_1615239425_14e31a693a_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Load playlist from JSON, considered fresh for up to 1 day (24 * 60 * 60 * 1000L milliseconds).
				// Using 0 means never to expire, so restored track info is kept.
				loadPlaylist(!trackInfoShowing && !restoringTrackInfo ? 24 * 60 * 60 * 1000L : 0L);
			} else {
				// Load playlist right away on main UI thread and refresh to show result rows
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.key = "Audioplayer_1615239425_14e31a693a/playlist_12";
				Playlist.PlaylistExpander withResources = expander.withResources(this, R.array.Audioplayer_1615239425_14e31a693a_track_files, R.array.Audioplayer_1615239425_14e31a693a_track_titles, R.array.Audioplayer_1615239425_14e31a693a_track_descriptions, R.array.Audioplayer_1615239425_14e31a693a_track_types);
				withResources.expansionMode = Playlist.ExpansionMode.AUTOMATIC;
				withResources.shuffleMode = getShuffleMode();
				withResources.repeatMode = getRepeatMode();
				withResources.id = getClass().getName();
				// The list is built synchronously here, so refreshList fills the adapter
				// immediately; with no service bound yet, auto-play waits for onServiceConnected.
				playlist = withResources.build();
				refreshList();
			}
		} else {
			// Playlist is loading or expanding. Show the refresh button and set progress visible if expand is under way
			if (savedInstanceState == null) {
				// Only a fresh start recomputes these flags; on recreation the values restored
				// from the bundle stand.
				playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1615239425_14e31a693a_track_types, R.array.Audioplayer_1615239425_14e31a693a_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audioplayer_1615239425_14e31a693a_PlaylistManager.isExpanding(this)) {
				startRefreshSpinner();
			}
		}

        // set the volume keys to control the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

	    // The same ad container is filled again in onDelayedAdLoad.
	    AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // -1 asks applyThemeColors to take the accent from the toolbar theme; onToolbarSwatchReady
        // calls it again later with a swatch color.
        applyThemeColors(-1); // load from themes.xml
    }

    /**
     * The share item is pinned as an always-visible action when shareActionEnabled, otherwise
     * removed. The refresh item survives only with needRefreshAction; its reference is kept so the
     * spinner can be expanded on it, and a start deferred in refreshInProgress happens now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Add extra menu items first then call super
        inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareActionEnabled) {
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
            // Get the refresh menu item to show spinner if download is in progress
            refreshMenuItem = menu.findItem(R.id.refresh);
	        // Check if an update was in progress
			if (refreshInProgress) {
				startRefreshSpinner();
			}
        } else {
	        refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

	/**
	 * Handled items return true; shuffle items, and repeat items without a playlist, return false
	 * and so also reach super after their work.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean action;
        switch (id) {
	        case R.id.goto_current_track:
		        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
		        action = true;
				break;
	        case R.id.stop:
		        if (audioService != null) {
			        // Stop goes to the service as a startService intent carrying the service's own
			        // stop action, like the other transport commands.
			        Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
			        startService(stopIntent);
		        }
		        action = true;
	        	break;
	        case R.id.refresh:
		        // The list position is saved before expanding, because refreshList restores it
		        // when the expanded list arrives.
		        saveListScroll();
		        expandPlaylist();
                // Analytics
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1615239425_14e31a693a");
		        action = true;
		        break;
	        case R.id.shuffle_mode_off:
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
		        action = false;
		        break;
	        case R.id.shuffle_mode_on:
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
		        action = false;
		        break;
	        case R.id.repeat_mode_off:
		        if (playlist != null) {
			        setRepeatMode(Playlist.RepeatMode.OFF, null);
			        action = true;
		        } else {
			        action = false;
		        }
		        break;
	        case R.id.repeat_mode_single:
		        if (playlist != null) {
			        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
			        action = true;
		        } else {
			        action = false;
		        }
		        break;
	        case R.id.repeat_mode_all:
		        if (playlist != null) {
			        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
			        action = true;
		        } else {
			        action = false;
		        }
		        break;
	        case R.id.share:
                // With a prepared track in the service, listening_to wraps its now-playing text
                // unless that text is empty or the no_track placeholder, and a remote track's URL
                // is appended after a space. Example: text "Song" on a remote URL gives
                // listening_to("Song"), a space, then the URL; a URL alone is not wrapped.
                String prefix = "";
                if (audioService != null && audioService.isPrepared()) {
                    String nowPlayingText = audioService.getNowPlayingText();
                    if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(getString(R.string.no_track))) {
                        prefix = getString(R.string.listening_to, nowPlayingText);
                    }
                    AudioItem track = audioService.getCurrentItem();
                    if (track != null && track.isRemote()) {
                        if (prefix.length() > 0) {
                            prefix += " ";
                        }
                        prefix += track.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    prefix = buildNowPlayingText(playlist.getCurrentItem());
                }
                // An empty prefix falls back to listening_to with the app name.
                String shareText = prefix.length() == 0 ? getString(R.string.listening_to, AppColors.getAppName(this, defaultThemeId)) : prefix;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(shareIntent);
                action = true;
		        break;
	        default:
		        action = false;
		        break;
		}
		return action || super.onOptionsItemSelected(item);
    }

    /**
     * Example: title "Song", artist "A", no album, year "1999" gives "Song (A, 1999)". Missing
     * parts are skipped without leaving empty commas. With no title only the url is used. The
     * result is wrapped in the listening_to string, or empty with neither title nor url.
     */
    private String buildNowPlayingText(AudioItem item) {
        String prefix = "";
        if (item != null) {
            if (item.title != null && item.title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Present parts are joined with ", " in the fixed order artist, album, year.
                if (hasArtist || hasAlbum || hasYear) {
                    prefix = item.title;
                    prefix += " (";
                    if (hasArtist) {
                        prefix += artist;
                        if (hasAlbum) {
                            prefix += ", " + album;
                        }
                        if (hasYear) {
                            prefix += ", " + year;
                        }
                    } else if (hasAlbum) {
                        prefix += album;
                        if (hasYear) {
                            prefix += ", " + year;
                        }
                    } else if (hasYear) {
                        prefix += year;
                    }
                    prefix += ")";
                } else {
                    prefix = item.title;
                }
                // When isRemote() holds, the url follows the title text after a space.
                if (item.isRemote()) {
                    if (prefix.length() > 0) {
                        prefix += " ";
                    }
                    prefix += item.uri;
                }
            } else {
                // An untitled track falls back to its URI; the remote URL append above applies
                // only to titled tracks.
                if (item.uri != null && item.uri.length() > 0) {
                    prefix = item.uri;
                }
            }

        }
        prefix = prefix.length() > 0 ? getString(R.string.listening_to, prefix) : "";
        return prefix;
    }

    /**
     * Undoes what onStart set up: saves an expandable playlist, cancels the cache sync, unbinds
     * both services, unregisters the three receivers and drops cached views and the blink
     * animation.
     */
    @Override
	public void onStop() {
		super.onStop();
	    // Save playlist on any configuration changes or minimization of main activity
		if (playlistExpandable && !Audioplayer_1615239425_14e31a693a_PlaylistManager.isSavingOrExpanding(this)) {
	        // Skipped while the manager is saving or expanding, so this save does not run
	        // alongside those jobs.
	        savePlaylist();
		}
	    if (cacheSyncTask != null) {
		    cacheSyncTask.cancel(true);
		    cacheSyncTask = null;
	    }
		// bindRequested is copied first because the audio branch clears it, while the cache branch
		// still needs to know a bind was requested; both services are bound together in onStart.
		final boolean bindPending = bindRequested;
		if (serviceBound || bindPending) {
		    unbindService(serviceConnection);
		    // onServiceDisconnected is not called for an explicit unbind, so the flags are cleared
		    // here.
		    serviceBound = false;
			bindRequested = false;
		}
		if (cacheBound || bindPending) {
			unbindService(cacheConnection);
			cacheBound = false;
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
        // Dropping these cached views makes refreshPlaybackUi look them up again after onStart and
        // rewrite the title, and it ends the progressUpdater chain, which stops reposting once
        // seekBar is null.
        trackTitleView = null;
		seekBar = null;
	    stopRefreshSpinner();
	    if (titleBlinker != null) {
	        titleBlinker.stop();
	    }
	    // The time label may have been hidden mid-blink, so it is forced visible.
	    if (currentTimeView != null) {
	        currentTimeView.setVisibility(View.VISIBLE);
	    }
	}

	/**
	 * Reads the player type, binds the audio and cache services once, registers the receivers for
	 * audio service, ringtone and playlist manager broadcasts, then refreshes the controls from
	 * whatever state is known.
	 */
	@Override
	public void onStart() {
		super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

		// Start audio service and bind for remote access to playlist or other control
		if (!serviceBound && !bindRequested) {
			// bindRequested is set before binding so a repeated onStart before the connection
			// arrives does not bind again.
			bindRequested = true;
			Intent intent = new Intent("com.ixlerel.dev1070938.app1175764.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYER_TYPE", 0);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			// The cache service is bound with it, so the cache branches have a service to call.
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Localized broadcasts received via the local broadcast manager
		if (audioServiceReceiver == null) {
			// The filter covers state, now-playing text, position, track change and error
			// broadcasts, all handled by AudioServiceReceiver.
			IntentFilter filter = new IntentFilter("com.ixlerel.dev1070938.app1175764.broadcast.STATE_CHANGED");
			filter.addAction("com.ixlerel.dev1070938.app1175764.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.ixlerel.dev1070938.app1175764.broadcast.POSITION_CHANGED");
			filter.addAction("com.ixlerel.dev1070938.app1175764.broadcast.TRACK_CHANGED");
			filter.addAction("com.ixlerel.dev1070938.app1175764.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev1070938.app1175764.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.ixlerel.dev1070938.app1175764.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
			}
		}

		// Playlist manager results for load, failed load, save, expansion and error reach
		// PlaylistManagerReceiver through this filter.
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.ixlerel.dev1070938.app1175764.Audioplayer_1615239425_14e31a693a.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615239425_14e31a693a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615239425_14e31a693a.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615239425_14e31a693a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615239425_14e31a693a.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
			}
		}

 		// Runs even before the service connects; with no service it shows the idle state, and
 		// onServiceConnected refreshes again.
 		refreshPlaybackUi();

	}

	/**
	 * The list scroll and the playlist's player state and current index are written on every
	 * pause.
	 */
	@Override
	public void onPause() {
		super.onPause();
	    saveListScroll();
	    retainingInstance = false;
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
    	retainingInstance = true;
   		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * When coming back from stopped, an expandable playlist follows the manager's last status:
	 * EXPANDED triggers another expansion, SAVED reloads the file with a one-day limit, and any
	 * other status leaves the list alone.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			AdManager.reset();
			PlaylistStatus status = Audioplayer_1615239425_14e31a693a_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
				return;
			}
			if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000L);
			}
		}
	}

    /**
     * Id 2 builds the track info dialog around a new audio_track_info view, kept in trackInfoView
     * for onPrepareDialog; id 3 is an indeterminate progress dialog whose cancel aborts the fetch.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle(R.string.audio_context_menu_track_info);
                // Set the view
                alertDialogBuilder.setView(trackInfoView);
                alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Clearing the flag stops onPrepareDialog from refilling the dialog and
                        // onSaveInstanceState from saving its scroll position.
                        trackInfoShowing = false;
                    }
                });
                alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        trackInfoShowing = false;
                    }
                });
                // Creating Alert Dialog
                dialog = alertDialogBuilder.create();
                break;
            case 3: {
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // removeDialog discards the managed instance instead of keeping it for the
                        // next showDialog(3); this only happens when a fetch was running.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;

                            removeDialog(3);
                        }
                    }
                });
            }
            break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Runs before each showing of a managed dialog. For id 2 it copies the trackInfo fields into
     * the view; for id 3 it starts the fetch that fits the pending track and returns, and
     * showTrackInfo later removes dialog 3.
     */
    @Override
    protected void onPrepareDialog(final int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Filled only while trackInfoShowing is true, so a dialog restored after rotation
            // shows the saved fields.
            if (trackInfoShowing && trackInfoView != null) {
                TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleTextView.setText(trackInfoTitle);
                    } else {
                        String messageText = getString(R.string.track_has_no_title);
                        titleTextView.setText(messageText);
                    }
                }
                // Each optional section (heading, divider line and text) is shown or hidden as a
                // group: visible with its text when the field is non-empty, all GONE when it is
                // null or empty. Album, year, server metadata and description follow the same
                // pattern.
                View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.GONE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.GONE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                }
                View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                View albumLineView = trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.VISIBLE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.GONE);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.GONE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                }
                View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                View yearLineView = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.VISIBLE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.GONE);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.GONE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.GONE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.GONE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                }
                View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                final TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionTextView != null) {
	                    descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);
                        // scroll to current scroll position
                        final ScrollView scroll = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        // The saved scroll offset is applied in a posted runnable so it runs after
                        // the ScrollView has laid out the new text.
                        if (scroll != null) {
                            scroll.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scroll.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.GONE);
                    }
                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.GONE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            final AudioItem track = pendingTrackInfoItem;
            if (track != null) {
                // Live streams fetch server metadata unless their URL is null or equals
                // lastBadHtml; in those cases the dialog opens at once with empty metadata.
                if (track.type.isLiveStream()) {
                    if (differsFromLastHtml(track.uri)) {
                        pendingTrackInfoItem = track;
                        MetadataCallback callback = new MetadataCallback(this, track);
                        MetadataFetchTask shoutcastTask = new MetadataFetchTask(callback);
                        trackInfoTask = shoutcastTask;
                        shoutcastTask.execute(track.uri);
                        return;
                    }
                    showTrackInfo(track, ShoutcastMetadata.empty());
                    return;
                }
                pendingTrackInfoItem = track;
                InfoCallback callback = new InfoCallback(this, track);
                // Asset tracks are read through a file descriptor from the app's assets; every
                // other track is probed by URL with StreamInfoTask.
                if (track.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(callback);
                    trackInfoTask = assetTask;
                    try {
                        String fileName = track.uri;
                        // prefix the playlist folder to get to the asset file
                        String assetFolder = playlist != null ? playlist.folder : null;
                        // Example: folder "music" and uri "a.mp3" open "music/a.mp3"; a null or
                        // empty folder uses the uri alone.
                        if (assetFolder != null && !"".equals(assetFolder)) {
                            fileName = assetFolder + "/" + fileName;
                        }
                        AssetFileDescriptor assetFD = getAssets().openFd(fileName);
                        assetTask.execute(assetFD);
                    } catch (IOException e) {
                        // If the asset cannot be opened, the fetch state is cleared and a failure
                        // runnable is posted rather than leaving the progress dialog waiting on a
                        // task.
                        e.printStackTrace();
                        trackInfoTask = null;
                        pendingTrackInfoItem = null;
                        if (handler != null) {
                            handler.post(new AssetFailureRunnable(this, track));
                        }
                    }
                    return;
                }
                StreamInfoTask streamTask = new StreamInfoTask(callback);
                trackInfoTask = streamTask;
                streamTask.execute(track.uri);
            } else {
                // No pending item, e.g. after a rotation while the progress dialog was open
                if (handler != null) {
                    handler.post(new NoTrackRunnable(this));
                }
            }
        }
    }

    /**
     * Checks the submenu entries that match the current modes each time the menu opens: any
     * shuffle mode other than SEQUENTIAL checks the shuffle-on entry, and repeat modes other than
     * ONE_TRACK and ALL_TRACKS check the off entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
	    MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
	    if (shuffleMenuItem != null) {
		    SubMenu shuffleSubMenu = shuffleMenuItem.getSubMenu();
		    if (shuffleSubMenu != null) {
				Playlist.ShuffleMode mode = getShuffleMode();
			    MenuItem modeItem = shuffleSubMenu.findItem(mode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
			    if (modeItem != null) {
				    modeItem.setChecked(true);
			    }
		    }
	    }
	    MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
	    if (repeatMenuItem != null) {
		    SubMenu repeatSubMenu = repeatMenuItem.getSubMenu();
		    if (repeatSubMenu != null) {
				Playlist.RepeatMode mode = getRepeatMode();
			    int modeId = R.id.repeat_mode_off;
			    switch (mode) {
				    case ONE_TRACK:
					    modeId = R.id.repeat_mode_single;
					    break;
				    case ALL_TRACKS:
					    modeId = R.id.repeat_mode_all;
					    break;
				    default:
					    break;
			    }
			    MenuItem modeItem = repeatSubMenu.findItem(modeId);
			    if (modeItem != null) {
				    modeItem.setChecked(true);
			    }
		    }
	    }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The menu item id carries the track position and the group id carries the action, as added in
     * onCreateContextMenu. Group numbers here and there must match. Id -1 is left to super.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        int contextGroupId = item.getGroupId();
        switch (contextGroupId) {
            // Groups 1 to 3 share one flow: with settings write access the storage permission step
            // follows directly, otherwise the user is first sent to the write settings screen. The
            // group number is passed on as requestType.
            case 1: {
                if (ringtoneAllowed) {
                    if (canWriteSettings()) {
                        requestPermissionAndSetRingtone(1, position);
                    } else {
                        requestWriteSettingsAndSet(1, position);
                    }
                }
                break;
            }
            case 2: {
                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        requestPermissionAndSetRingtone(2, position);
                    } else {
                        requestWriteSettingsAndSet(2, position);
                    }
                }
                break;
            }
            case 3: {
                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        requestPermissionAndSetRingtone(3, position);
                    } else {
                        requestWriteSettingsAndSet(3, position);
                    }
                }
                break;
            }
            case 4: {
	            // The share text describes the selected row, not the playing track, with the same
	            // app name fallback as the toolbar share.
	            Intent shareIntent = null;
                if (shareAllowed) {
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(position);
                        if (item1 != null) {
                            String listeningText = buildNowPlayingText(item1);
                            String shareText = listeningText.length() == 0 ? getString(R.string.listening_to, AppColors.getAppName(this, defaultThemeId)) : listeningText;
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
            }
            // The item is stored before showDialog(3) because onPrepareDialog reads
            // pendingTrackInfoItem to choose and start the fetch.
            case 6: {
                if (playlist != null) {
                    AudioItem track = playlist.getItem(position);
                    if (track != null) {
	                    pendingTrackInfoItem = track;
	                    showDialog(3);
                    }
                }
               	break;
            }
            case 11: { // download, then play
                AudioItem streamItem = null;
                if (playlist != null) {
                    streamItem = playlist.getItem(position);
                }
                // Missing items, items that are not downloadable and live streams are ignored.
                if (streamItem == null || !streamItem.isDownloadable() || streamItem.type.isLiveStream()) {
                    break;
                }
                // Each PendingIntent gets its own request code from RequestCodes.next(), since
                // PendingIntents that differ only in extras would otherwise match the same
                // identity.
                int requestCode = RequestCodes.next();
                Playlist p = playlist;
                String trackTitle = streamItem.title;
                // after download, play the item
                Intent playIntent = new Intent("com.ixlerel.dev1070938.app1175764.audio.action.PLAY", null, this, AudioService.class);
                playIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.TRACK_INDEX", position);
                playIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYER_TYPE", 0);
                if (p != null) {
                    playIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYLIST_ID", p.id);
                }
                playIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1615239425_14e31a693a_PlaylistManager.getActionPrefix());
                if (trackTitle != null && !trackTitle.isEmpty()) {
                    playIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.TITLE", trackTitle);
                }
                // A pending load intent for the saved playlist file travels inside the play
                // intent.
                Intent refreshIntent = Audioplayer_1615239425_14e31a693a_PlaylistManager.createLoadIntent(this, "Audioplayer_1615239425_14e31a693a_playlist.json");
                playIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), refreshIntent, 0));
                PendingIntent startStreamingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                if (startStreamingIntent != null) {
                    // With the cache service bound, the download is queued directly; otherwise a
                    // DOWNLOAD intent starts the service with the same URI and autoplay intent.
                    if (audioCacheService != null) {
                        audioCacheService.enqueueDownload(streamItem.uri, false, true, startStreamingIntent);
                    } else {
                        Intent autoPlay = new Intent("com.ixlerel.dev1070938.app1175764.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        autoPlay.putExtra("com.ixlerel.dev1070938.app1175764.extra.FROM_URI", streamItem.uri);
                        autoPlay.putExtra("com.ixlerel.dev1070938.app1175764.extra.AUTOPLAY", true);
                        autoPlay.putExtra("com.ixlerel.dev1070938.app1175764.extra.AUTOPLAY_INTENT", startStreamingIntent);
                        startService(autoPlay);
                    }
                    // Analytics
                    getEventName();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Audio", "Play", "Audioplayer_1615239425_14e31a693a");
                } else {
                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 12: { // only download
                AudioItem streamItem = null;
                if (playlist != null) {
                    streamItem = playlist.getItem(position);
                }
                if (streamItem == null || !streamItem.isDownloadable() || streamItem.type.isLiveStream()) {
                    break;
                }
                // Uses the bound cache service when present, otherwise starts it with a DOWNLOAD
                // intent whose AUTOPLAY extra is false.
                if (audioCacheService == null) {
                    Intent download = new Intent("com.ixlerel.dev1070938.app1175764.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    download.putExtra("com.ixlerel.dev1070938.app1175764.extra.FROM_URI", streamItem.uri);
                    download.putExtra("com.ixlerel.dev1070938.app1175764.extra.AUTOPLAY", false);
                    startService(download);
                } else {
                    audioCacheService.download(streamItem.uri);
                }
                break;
            }
            case 13: { // cancel download
                // Cancelling needs the bound cache service; without it nothing happens.
                if (playlist != null && audioCacheService != null) {
                    AudioItem item1 = playlist.getItem(position);
                    if (item1 != null) {
                        audioCacheService.cancelDownload(item1.uri);
                    }
                }
                break;
            }
            case 14:
            case 15: { // start playback
                playTrackAt(position);
                // Analytics
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1615239425_14e31a693a");
                break;
            }
            case 16: { // pause
            	// Pause and stop act only when the service holds this playlist and isCurrentIndex
            	// accepts the position.
            	if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
		            audioService.retryCount = 0;
		            audioService.setAutoPlay(false);
		            Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
		            startService(pauseIntent);
	            }
	            break;
            }
            case 17: { // stop
            	if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
		            audioService.retryCount = 0;
		            audioService.setAutoPlay(false);
		            Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
		            startService(stopIntent);
	            }
	            break;
            }
            // The service is rewound only when it holds this playlist and this row is current; in
            // both cases the cached size for the row's URI is set to 0 when the cache service is
            // bound, and the list redraws if anything changed.
            case 18: { // reset
            	if (audioService != null && playlist != null) {
            	    boolean changed = false;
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
            }
            // Deletion goes through the bound cache service when present, otherwise through a
            // DELETE intent that starts it.
            case 19: { // delete file
                if (playlist != null) {
                    AudioItem streamItem = playlist.getItem(position);
                    if (streamItem != null) {
                        if (audioCacheService == null) {
                            Intent delete = new Intent("com.ixlerel.dev1070938.app1175764.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            delete.putExtra("com.ixlerel.dev1070938.app1175764.extra.FROM_URI", streamItem.uri);
                            startService(delete);
                        } else {
                            audioCacheService.deleteCachedFile(streamItem.uri);
                        }
                    }
                }
                break;
            }
            default: {
                return super.onContextItemSelected(item);
            }
        }
        return true;
    }

    /**
     * Entries use the action as group id and the row position as item id, which
     * onContextItemSelected reads back. The track info entry appears only when the row has an
     * item, and the ringtone entry also needs usable telephony.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, int position) {
        // Only build menu items if index valid
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem selectedTrack = playlist.getItem(position);
            if (selectedTrack != null) {
                menu.setHeaderTitle(selectedTrack.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed && isTelephonyUsable()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Routes the player controls: transport buttons reach the service as intents, and the shuffle
     * and repeat indicators cycle their mode and toast the new state.
     */
    @Override
    public void onClick(View v) {
	    if (v == null) {
		    return;
	    }
        int id = v.getId();
        switch (id) {
        	// Bound service commands
        	case R.id.play: {
                if (audioService != null) {
                    // The service is handed this activity's playlist before play, and the start
                    // index is the playlist's current index, or 0 when there is no playlist.
                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;
    	            Intent newIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
    	            int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    newIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.TRACK_INDEX", trackIndex);
                    newIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYER_TYPE", 0);
                    startService(newIntent);
                    // Analytics
                    getEventName();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Audio", "Play", "Audioplayer_1615239425_14e31a693a");
                }
        		break;
            }
        	case R.id.pause: {
                if (audioService != null) {
                	Intent newIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                	startService(newIntent);
                }
            	break;
            }
    		case R.id.stop: {
                if (audioService != null) {
                	Intent newIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                	startService(newIntent);
                }
                break;
            }
            // Let the service skip when it plays this playlist, otherwise move the local selection
            case R.id.prev: {
            	if (isCurrentPlaylistPlaying()) {
                    Intent newIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(newIntent);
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
            }
            case R.id.next: {
            	if (isCurrentPlaylistPlaying()) {
	                Intent newIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
	                startService(newIntent);
            	} else if (playlist != null) {
            		playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
            	} else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            }
            case R.id.indicator_shuffle: {
            	Playlist.ShuffleMode mode = getShuffleMode();
            	// Shuffle toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL
            	// turns shuffle off.
            	if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
            		String message = getString(R.string.audio_shuffle_is_on);
            		setShuffleMode(Playlist.ShuffleMode.SHUFFLE, message);
            	} else {
            		String message = getString(R.string.audio_shuffle_is_off);
            		setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, message);
            	}
            	break;
            }
            // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. Example: tapping while
            // ONE_TRACK sets ALL_TRACKS and toasts repeating_all_songs.
            case R.id.indicator_repeat:
            	Playlist.RepeatMode mode = getRepeatMode();
            	String message;
            	switch (mode) {
            	case OFF:
            		message = getString(R.string.repeating_current_song);
            		setRepeatMode(Playlist.RepeatMode.ONE_TRACK, message);
            		break;
            	case ONE_TRACK:
            		message = getString(R.string.repeating_all_songs);
            		setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, message);
            		break;
            	case ALL_TRACKS:
            		message = getString(R.string.repeat_is_off);
            		setRepeatMode(Playlist.RepeatMode.OFF, message);
            		break;
            	default:
            		break;
            	}
            	break;
            default:
                break;
        }
    }

    /**
     * Request code 50 is the one requestWriteSettingsAndSet passes when opening the write settings
     * screen; only whether write access now holds matters, not the result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the write settings screen
        if (requestCode == 50) {
            if (canWriteSettings()) {
                // The saved type and track resume the ringtone flow at the storage permission
                // step.
                if (pendingRingtoneType != -1 && pendingTrackIndex != -1) {
                    requestPermissionAndSetRingtone(pendingRingtoneType, pendingTrackIndex);
                }
            } else {
                pendingRingtoneType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Saves the track info dialog state, the pending fetch item, the refresh flags and the status
     * text under the keys onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    	// Save the UI state
        super.onSaveInstanceState(savedInstanceState);
        if (pendingTrackInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
	    savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", trackInfoShowing);
        // The scroll offset is read from the live ScrollView only while the info dialog shows;
        // otherwise the key is left out and onCreate defaults it to 0.
        if (trackInfoShowing && trackInfoView != null) {
	        View scroll = trackInfoView.findViewById(R.id.scrollview);
	        if (scroll != null) {
		        trackInfoScrollY = scroll.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
	        }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    public void onDestroy() {
        // Cancel any pending track info task
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        // onSaveInstanceState runs before onDestroy, so clearing the pending item here does not
        // remove it from the saved bundle.
        pendingTrackInfoItem = null;
        audioService = null;
        // Always call the superclass
        super.onDestroy();
    }

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Always call the superclass so it can restore the view hierarchy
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
	public void onResume() {
	    // Always call the superclass method first
	    super.onResume();
	}

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * A vibrant color of -1 leaves the control header background as it is; the accent is passed
     * on, where -1 again means take it from the theme.
     */
    @Override
    protected void onToolbarSwatchReady(int vibrantColor, int accentColor) {
        if (vibrantColor != -1) {
            toolbarColor = vibrantColor;
            LinearLayout headerLayout = (LinearLayout)findViewById(R.id.music_controls);
            if (headerLayout != null) {
                headerLayout.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColors(accentColor);
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * With -1 the accent becomes the contrast color of the toolbar theme color, and if the
     * toolbar_theme attribute does not resolve, accentColor keeps its previous value. The
     * secondary tint comes from the theme color and the accent, or equals the accent without a
     * toolbar theme. Main controls and texts get the accent; the shuffle and repeat indicators get
     * the secondary tint.
     */
    private void applyThemeColors(int accentColorIn) {
        if (accentColorIn == -1) {
            // load from themes.xml
            int toolbarThemeToCheck = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (toolbarThemeToCheck != 0) {
                accentColorIn = ThemeUtils.getContrastColor(ThemeUtils.getThemeColor(this, toolbarThemeToCheck));
                accentColor = accentColorIn;
            }
        } else {
            accentColor = accentColorIn;
        }
        accentColorSecondary = accentColor;
        int toolbarThemeToCheck = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (toolbarThemeToCheck != 0) {
            accentColorSecondary = ThemeUtils.getInactiveColor(ThemeUtils.getThemeColor(this, toolbarThemeToCheck), accentColor);
        }

	    ImageView playImageView = (ImageView)findViewById(R.id.play);
	    if (playImageView != null) {
		    playImageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
	    }
	    ImageView pauseImageView = (ImageView)findViewById(R.id.pause);
	    if (pauseImageView != null) {
		    pauseImageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
	    }
	    TextView titleTextView = (TextView)findViewById(R.id.track_title);
	    if (titleTextView != null) {
		    titleTextView.setTextColor(accentColor);
	    }
	    TextView timeCurrentTextView = (TextView)findViewById(R.id.time_current);
	    if (timeCurrentTextView != null) {
	    	timeCurrentTextView.setTextColor(accentColor);
	    }
	    ImageView prevImageView = (ImageView)findViewById(R.id.prev);
	    if (prevImageView != null) {
		    prevImageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
	    }
	    ImageView nextImageView = (ImageView)findViewById(R.id.next);
	    if (nextImageView != null) {
		    nextImageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
	    }
	    ImageView shuffleImageView = (ImageView)findViewById(R.id.indicator_shuffle);
	    if (shuffleImageView != null) {
		    shuffleImageView.setColorFilter(accentColorSecondary, PorterDuff.Mode.SRC_IN);
	    }
	    ImageView repeatImageView = (ImageView)findViewById(R.id.indicator_repeat);
	    if (repeatImageView != null) {
		    repeatImageView.setColorFilter(accentColorSecondary, PorterDuff.Mode.SRC_IN);
	    }
	    TextView timeTotalTextView = (TextView)findViewById(R.id.time_total);
	    if (timeTotalTextView != null) {
	    	timeTotalTextView.setTextColor(accentColor);
	    }
    }

    /**
     * SEQUENTIAL resets the shuffle drawable with the secondary tint, SHUFFLE keeps the drawable
     * with the accent, and any other mode falls back to the sequential look.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode mode) {
        ImageButton shuffleIndicator = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            int color;
            switch (mode) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = accentColorSecondary;
                    break;
                case SHUFFLE:
                    color = accentColor;
                    break;
                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicator.setColorFilter(accentColorSecondary, PorterDuff.Mode.SRC_IN);
                    return;
            }
            shuffleIndicator.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * ONE_TRACK switches to the repeat-one drawable while OFF and ALL_TRACKS use the plain repeat
     * drawable; OFF ends with the secondary tint and both active modes end with the accent under
     * SRC_IN.
     */
    private void updateRepeatIcon(Playlist.RepeatMode mode) {
        ImageView repeatImageView = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatImageView != null) {
            int color;
            switch (mode) {
                case OFF:
                    repeatImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = accentColorSecondary;
                    break;
                case ONE_TRACK:
                	repeatImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                	color = accentColor;
                	break;
                case ALL_TRACKS:
                	repeatImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                	repeatImageView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                	color = accentColor;
                	break;
                default:
                    repeatImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatImageView.setColorFilter(accentColorSecondary, PorterDuff.Mode.SRC_IN);
                    return;
            }
            repeatImageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Called after service connection and playlist loads so the indicators match the modes found
     * then.
     */
    private void updateModeIcons() {
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
    }

    // Saved preference first, then the local playlist, then the service
    private Playlist.ShuffleMode getShuffleMode() {
	    // loadSavedShuffleMode passes SEQUENTIAL as the default, so whenever preferences are
	    // available a mode comes back and the playlist and service fallbacks are reached only when
	    // getPrefs yields null.
	    Playlist.ShuffleMode shuffleMode = loadSavedShuffleMode();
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
     * Applies the mode to the local playlist, reshuffling it and redrawing the list for SHUFFLE,
     * then to the service's playlist, which is shuffled again only when there is no local list or
     * hasSameOrder reports a different order. The mode is stored under PLAYLIST_MODE with a
     * synchronous commit, and a non-empty message is toasted.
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
    	Playlist servicePlaylist;
    	if (audioService != null) {
    		servicePlaylist = audioService.getPlaylist();
    	} else {
    		servicePlaylist = null;
    	}
    	if (servicePlaylist != null) {
    		servicePlaylist.shuffleMode = shuffleMode;
    		if (shuffleMode == Playlist.ShuffleMode.SHUFFLE && (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)) {
    			servicePlaylist.shuffle();
    		}
    	}
        updateShuffleIcon(shuffleMode);
    	SharedPreferences prefs = getPrefs();
    	if (prefs != null) {
    		SharedPreferences.Editor editor = prefs.edit();
    		if (editor != null) {
    			editor.putString("PLAYLIST_MODE", shuffleMode.name());
    			editor.commit();
    		}
    	}
	    if (message != null && message.length() > 0) {
	    	showToast(message);
	    }
    }

    /**
     * Same lookup order as getShuffleMode, with OFF as both the stored default and the last
     * fallback.
     */
    private Playlist.RepeatMode getRepeatMode() {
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

    /**
     * Pushes the mode to the service through setRepeatMode and writes it straight onto the local
     * playlist, then updates the icon and stores it under REPEAT_MODE.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
    	if (audioService != null) {
    		audioService.setRepeatMode(repeatMode);
    	}
    	if (playlist != null) {
    		playlist.repeatMode = repeatMode;
    	}
	    updateRepeatIcon(repeatMode);
    	SharedPreferences prefs = getPrefs();
    	if (prefs != null) {
    		SharedPreferences.Editor editor = prefs.edit();
    		if (editor != null) {
    			editor.putString("REPEAT_MODE", repeatMode.name());
    			editor.commit();
    		}
    	}
	    if (message != null && message.length() > 0) {
	    	showToast(message);
	    }
    }

    /**
     * Named preferences file holding the shuffle and repeat modes; getPreferences, used for the
     * list scroll and player state, is a separate file.
     */
    private SharedPreferences getPrefs() {
		return getSharedPreferences("com.ixlerel.dev1070938.app1175764.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * valueOf throws IllegalArgumentException if the stored string is not the name of a
     * ShuffleMode constant.
     */
    private Playlist.ShuffleMode loadSavedShuffleMode() {
	    Playlist.ShuffleMode shuffleMode = null;
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			shuffleMode = Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
		}
		return shuffleMode;
    }

    private Playlist.RepeatMode loadSavedRepeatMode() {
    	Playlist.RepeatMode repeatMode = null;
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			repeatMode = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
		}
    	return repeatMode;
    }

    /**
     * True when the service holds a playlist that isSamePlaylist ties to the local one; the
     * playback state is not checked.
     */
    private boolean isCurrentPlaylistPlaying() {
        boolean same = audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
        return same;
    }

    /**
     * Expanding the refresh item's action view shows the spinner.
     */
    private void startRefreshSpinner() {
	    // Without the menu item yet, remember to start the spinner once the menu is ready
		if (refreshMenuItem != null) {
		    MenuItemCompat.expandActionView(refreshMenuItem);
		    refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
    }

    /**
     * The deferred start flag is cleared too, so a later onCreateOptionsMenu does not restart the
     * spinner.
     */
    private void stopRefreshSpinner() {
	    if (refreshMenuItem != null) {
		    MenuItemCompat.collapseActionView(refreshMenuItem);
	    }
	    refreshInProgress = false;
    }

    /**
     * Scrolls to the row saved by saveListScroll, or row 0 if nothing was saved.
     */
    private void restoreListScroll() {
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			int listIndex = prefs.getInt("listIndex", 0);
	        if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
		    }
		}
    }

    /**
     * findFirstCompletelyVisibleItemPosition returns -1 when no row is fully visible, which is
     * stored as 0; the playlist's player state name and current index are saved alongside it.
     */
    private void saveListScroll() {
		// Save list position
        if (layoutManager != null) {
	        int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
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
	                editor.commit();
	            }
	        }
        }
    }

    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Only the MEDIA_MOUNTED state passes; a read-only mount reports a different state and fails.
     */
    private static boolean isExternalStorageReady() {
	    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * A missing TelephonyManager counts as usable; only PHONE_TYPE_NONE, a device without a phone
     * radio, rules out setting a ringtone.
     */
    private boolean isTelephonyUsable() {
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * False for a null service or a null or empty URL; otherwise checks that the file at the
     * service's path for that URL exists.
     */
    private static boolean isCachedFileAvailable(AudioCacheService cacheService, String url) {
        return cacheService != null && url != null && url.length() > 0
                && new File(cacheService.getFilePath(url)).exists();
    }

    /**
     * A null URL never differs, so a live stream without a URL skips the metadata fetch.
     */
    private boolean differsFromLastHtml(String url) {
        return url != null && !url.equals(lastBadHtml);
    }

    // requestType 1, 2 and 3 stand for ringtone, notification sound and alarm sound
    private void requestPermissionAndSetRingtone(int requestType, int position) {
        pendingRingtoneType = requestType;
        pendingTrackIndex = position;
        // Without storage permission the request is either explained first in a confirm dialog or
        // made directly; in both cases the pending type and track stay set for
        // onRequestPermissionsResult, which receives requestType as its request code.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogInterface.OnClickListener info = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int id) {
                        switch (id) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // pendingRingtoneType still holds requestType here, so the request
                                // code matches the cases in onRequestPermissionsResult.
                                ActivityCompat.requestPermissions(Audioplayer_1615239425_14e31a693a.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRingtoneType);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                // Permission denied
                                pendingRingtoneType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                };
                DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingRingtoneType = -1;
                        pendingTrackIndex = -1;
                    }
                };
                String message = getString(R.string.file_save_permission_request);
                showConfirmDialog(message, info, onCancel);
                return;
            }
            // Request the permission
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestType);
            return;
        }
        // Permission granted, set ringtone
        switch (requestType) {
            // With the permission already held, the track is set now and the pending values are
            // cleared below.
            case 1:
                setRingtoneFromTrack(position, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setRingtoneFromTrack(position, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setRingtoneFromTrack(position, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        pendingRingtoneType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * One click listener serves both buttons and tells them apart by its which argument;
     * dismissing by back or an outside touch goes to onCancel.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener info, DialogInterface.OnCancelListener onCancel) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, info)
                .setNegativeButton(android.R.string.cancel, info)
                .setOnCancelListener(onCancel)
                .create()
                .show();
    }

    /**
     * Throws for any type other than the three RingtoneManager types; setRingtoneFromTrack is only
     * called with those three here.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String typeString = null;
        switch (ringtoneType) {
	        case RingtoneManager.TYPE_RINGTONE:
	            typeString = getString(R.string.ringtone);
	            break;
	        case RingtoneManager.TYPE_NOTIFICATION:
	            typeString = getString(R.string.notification_sound);
	            break;
	        case RingtoneManager.TYPE_ALARM:
	            typeString = getString(R.string.alarm_sound);
	            break;
	        default:
	            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
	    }
    	return typeString;
    }

    /**
     * Before API 23 there is no runtime check for writing system settings, so access counts as
     * granted.
     */
    private boolean canWriteSettings() {
    	boolean allowed = true;
		int currentApiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentApiVersion >= android.os.Build.VERSION_CODES.M) {
    		allowed = Settings.System.canWrite(this);
    	}
    	return allowed;
    }

    /**
     * Records the request, then asks through a confirm dialog: OK opens the system write settings
     * page for this package with request code 50, and onActivityResult resumes from there;
     * refusing or cancelling clears the pending values.
     */
    private void requestWriteSettingsAndSet(int requestType, int position) {
        pendingRingtoneType = requestType;
        pendingTrackIndex = position;
        DialogInterface.OnClickListener info = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int id) {
                switch (id) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Grant access from the system settings screen
                        Intent permissionIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        permissionIntent.setData(Uri.parse("package:com.ixlerel.dev1070938.app1175764"));
                        startActivityForResult(permissionIntent, 50);
                    	break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        // Permission denied, do nothing
                        pendingRingtoneType = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        };
        DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                pendingRingtoneType = -1;
                pendingTrackIndex = -1;
            }
        };
        String message = getString(R.string.write_settings_permission_request);
        showConfirmDialog(message, info, onCancel);
    }

	/**
	 * Request codes 1 to 3 are the ringtone request types; the track comes from pendingTrackIndex,
	 * and the pending values are cleared afterwards whatever the result. An empty grantResults
	 * array, as for an interrupted request, sets nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	    switch (requestCode) {
	        case 1: {
	            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	                setRingtoneFromTrack(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
	            }
	            break;
	        }
	        case 2: {
	            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	                setRingtoneFromTrack(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
	            }
	            break;
	        }
	        case 3: {
	            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	                setRingtoneFromTrack(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
	            }
	            break;
	        }
	        default:
	            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	            break;
	    }
	    pendingRingtoneType = -1;
	    pendingTrackIndex = -1;
	}

    /**
     * Asks the PlaylistManager service to read the saved JSON playlist if it is no older than
     * allowedFileAgeMillis; the answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and
     * the latter triggers expandPlaylist.
     */
    private void loadPlaylist(long allowedFileAgeMillis) {
        Intent loadIntent = new Intent("com.ixlerel.dev1070938.app1175764.Audioplayer_1615239425_14e31a693a.PlaylistManager.action.LOAD", null, this, Audioplayer_1615239425_14e31a693a_PlaylistManager.class);
        loadIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME", "Audioplayer_1615239425_14e31a693a_playlist.json");
        loadIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.MAX_AGE_MILLISECS", allowedFileAgeMillis);
        // Service will broadcast the result to the playlist manager receiver
        startService(loadIntent);
    }

    /**
     * Only the folder key, modes and owner class are set on the expander. The track data travels as resource
     * ids in the intent. The same key string is used when building the playlist directly in
     * onCreate.
     */
    private void expandPlaylist() {
        Intent expandIntent = new Intent("com.ixlerel.dev1070938.app1175764.Audioplayer_1615239425_14e31a693a.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1615239425_14e31a693a_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.key = "Audioplayer_1615239425_14e31a693a/playlist_12";
        expander.expansionMode = Playlist.ExpansionMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.id = getClass().getName();
        // The built playlist is handed over through the manager's static current playlist, not
        // through the intent.
        Audioplayer_1615239425_14e31a693a_PlaylistManager.setCurrentPlaylist(expander.build());
        expandIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1615239425_14e31a693a_track_files);
        expandIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1615239425_14e31a693a_track_titles);
        expandIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1615239425_14e31a693a_track_descriptions);
        expandIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1615239425_14e31a693a_track_types);
        expandIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME", "Audioplayer_1615239425_14e31a693a_playlist.json");
        // Asks the service to write the expanded list to the same JSON file that loadPlaylist
        // reads.
        expandIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);
        // The spinner runs until PLAYLIST_EXPANDED, or an ERROR broadcast with ERROR_EXPANDING
        // status, arrives.
        startRefreshSpinner();
    }

    /**
     * Uses the same static handoff as expandPlaylist: the current playlist goes into the manager
     * before the SAVE intent that writes it to the JSON file.
     */
    private void savePlaylist() {
        Intent saveIntent = new Intent("com.ixlerel.dev1070938.app1175764.Audioplayer_1615239425_14e31a693a.PlaylistManager.action.SAVE", null, this, Audioplayer_1615239425_14e31a693a_PlaylistManager.class);
        saveIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME", "Audioplayer_1615239425_14e31a693a_playlist.json");
        Audioplayer_1615239425_14e31a693a_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    // Hands a freshly loaded playlist to the service, keeping the service's current track and state
    private void syncServicePlaylist(Playlist newPlaylist) {
        // With no service or no new list nothing happens; when the service holds no playlist it is
        // simply handed the new one.
        if (audioService != null && newPlaylist != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                Playlist.prepareComparison();
                // When the service's playlist matches the activity's current one, index remapping
                // is skipped; otherwise, if the service's playlist is not tied to the new list by
                // isSamePlaylist, the method returns and the service keeps its list.
                if (!current.matches(playlist)) {
                    if (!current.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's own current index is kept when the item at that index in the new
                    // list is still the service's current item. Failing that, the item is looked up in the new
                    // list, first as an item and then by url. Example: the service plays "b.mp3"
                    // at index 1, and the reloaded list has it at index 3, so the new current
                    // index becomes 3. If it cannot be found the index stays -1 and no index is
                    // set.
                    int index = current.getCurrentIndex();
                    if (index == -1 || !newPlaylist.isValidIndex(index) || !AudioItem.areSame(newPlaylist.getItem(index), audioService.getCurrentItem())) {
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
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The service's playback state is copied so the new list reports the state of what
                // is actually playing.
                newPlaylist.playerState = audioService.getPlaybackState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.retryCount = 0;
        }
    }

    /**
     * Creates the adapter on first use with this activity as item, click and context listener,
     * otherwise swaps the adapter's playlist; then restores the scroll and, if the service is
     * already bound, runs any deferred auto-play.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            // Create an adapter for a particular set of data
            recyclerView.setAdapter(new TrackListAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1615239425_14e31a693a));
        } else {
            TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListScroll();
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean sameAsService = playlist.isSamePlaylist(audioService.getPlaylist());
                // && binds tighter than ||. This reads as isStopped() || (isPaused() &&
                // !sameAsService), so a paused service that already holds this playlist is left
                // paused.
                if (audioService.isStopped() || audioService.isPaused() && !sameAsService) {
                    playTrackAt(autoPlayTrack);
                }
                // The intent's track is consumed even when playback does not start, so it is tried
                // only once.
                autoPlayTrack = -1;
            } else {
                if (!pendingAutoPlay) {
                    return;
                }
                boolean sameAsService = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !sameAsService) {
                    playTrackAt(0);
                }
            }
            pendingAutoPlay = false;
        }
    }

    /**
     * Marks the track current locally, then, if the adapter has an item at that index and the
     * service exists, hands the service the playlist and sends a PLAY intent for the index.
     */
    private void playTrackAt(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();
        AudioItem streamItem = adapter != null ? (AudioItem) adapter.getItem(trackIndex) : null;
        if (streamItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
            audioService.setAutoPlay(false);
            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.TRACK_INDEX", trackIndex);
            startService(playIntent);
            // Clearing the cached title view lets refreshPlaybackUi overwrite the title with the
            // service's now-playing text.
            trackTitleView = null;
            // If the connection has not arrived yet, the play intent is reused to bind, and
            // onServiceConnected refreshes the controls later.
            if (!serviceBound) {
                bindRequested = true;
                bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            refreshPlaybackUi();
        }
    }

    /**
     * Looks up the seek bar again, since onStop clears it. When the service holds this playlist,
     * the bar is enabled and, once the track is prepared, set from the service's duration and
     * position, with the progress loop restarted while playing; otherwise every control is reset
     * to the idle look with the no_track title.
     */
    private void refreshPlaybackUi() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isCurrentPlaylistPlaying()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is replaced only when the view is not cached yet, nothing was
                    // shown, or it shows no_track, so an error text set earlier stays.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int currentPosition = audioService.getCurrentPosition();
                    String currentTimeText;
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        currentTimeText = TimeFormatter.format(currentPosition);
                    } else {
                        seekBar.setProgress(0);
                        currentTimeText = "0:00";
                    }
                    setCurrentTimeText(currentTimeText);
                    int duration = audioService.getDuration();
                    setTotalTimeText(duration != -1 ? TimeFormatter.format(duration) : "0:00");
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L); // every second
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is set on each refresh; only user drags seek, and only while the
                // service holds this playlist, but the time label follows any user drag while a
                // service exists.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isCurrentPlaylistPlaying()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTimeText(TimeFormatter.format(progress));
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {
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
            setTrackTitle(getString(R.string.no_track));
            stopTitleBlink();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Unlike refreshPlaybackUi, reuses a cached seek bar and only looks it up when missing.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * When both buttons exist, exactly one shows: pause only when running is true and the service
     * holds this playlist, play otherwise.
     */
    private void updatePlayPauseButtons(boolean running) {
        boolean sameAsService = running && isCurrentPlaylistPlaying();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (sameAsService) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (sameAsService) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Checks in turn external storage, a playlist, a valid index, not a live stream, and telephony
     * for the ringtone type, toasting a reason on each failure; otherwise SetRingtoneService
     * receives the track, its playlist folder and the type, and reports back through RINGTONE_SET
     * or ERROR broadcasts.
     */
    private void setRingtoneFromTrack(int trackIndex, int ringtoneType) {
        if (!isExternalStorageReady()) {
            String message = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist != null) {
            AudioItem track = null;
            if (playlist.isValidIndex(trackIndex)) {
                track = playlist.getItem(trackIndex);
            }
            if (track != null) {
                if (track.type.isLiveStream()) {
                    String message = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType));
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    return;
                }
                if (!isTelephonyUsable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    return;
                }
                Intent setIntent = new Intent(this, SetRingtoneService.class);
                setIntent.putExtra("com.ixlerel.dev1070938.app1175764.SetRingtoneService.AUDIO_ITEM", track);
                setIntent.putExtra("com.ixlerel.dev1070938.app1175764.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                setIntent.putExtra("com.ixlerel.dev1070938.app1175764.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                startService(setIntent);
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    // Fills the track info fields shown by the track info dialog
    private void setTrackInfoFields(AudioItem item, ShoutcastMetadata metadata) {
        String shoutcastText;
        // Metadata is used only when it is not the same instance that ShoutcastMetadata.empty()
        // returns; this is a reference comparison.
        if (metadata != null && metadata != ShoutcastMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // Example: track title "Radio" with song title "Tune" gives "Radio", two line
            // separators, then "Tune"; an empty song title leaves just "Radio".
            trackInfoTitle = metadata.getSongTitle().length() > 0 ? item.title + lineSeparator + lineSeparator + metadata.getSongTitle() : item.title;
            // A nonzero status reads as online; current and unique listeners, peak, maximum and
            // bitrate follow, one per line.
            shoutcastText = new StringBuilder()
                    .append(getString(metadata.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.currentListeners), Integer.valueOf(metadata.uniqueListeners))).append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.peakListeners))).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.maxListeners))).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.bitrate))).toString();
        } else {
            trackInfoTitle = item.title;
            shoutcastText = "";
        }
        trackInfoShoutcast = shoutcastText;
        // Artist, album and year are emptied, so onPrepareDialog hides those sections.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Clears the fetch state at once, then posts the dialog switch to the handler so it runs on
     * the UI thread: the progress dialog is removed, fields filled, the scroll reset to the top
     * and the info dialog shown.
     */
    void showTrackInfo(final AudioItem item, final ShoutcastMetadata metadata) {
        trackInfoTask = null;
        pendingTrackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(3);
                    setTrackInfoFields(item, metadata);
                    trackInfoScrollY = 0;
                    trackInfoShowing = true;
                    showDialog(2);
                    differsFromLastHtml(item.uri);
                }
            });
        }
    }

    /**
     * statusText is updated even when the view cannot be found, so the text is still saved and
     * compared later.
     */
    private void setTrackTitle(String nowPlayingText) {
	    statusText = nowPlayingText;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(nowPlayingText);
        }
    }

    /**
     * The time view is cached after its first lookup; stopTitleBlink relies on this cache to make
     * it visible again.
     */
    private void setCurrentTimeText(String timeText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeText);
        }
    }

    private void setTotalTimeText(String timeText) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(timeText);
        }
    }

    private void startTitleBlink() {
        if (titleBlinker != null) {
            titleBlinker.start();
        }
    }

    /**
     * Acts only once the time view has been looked up, since it must be set visible again after
     * stopping.
     */
    private void stopTitleBlink() {
        if (titleBlinker != null && currentTimeView != null) {
            titleBlinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Null or empty text shows nothing; otherwise one Toast is made on first use and afterwards
     * only its text is replaced before showing it again.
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
     * Negative positions are ignored; any other row starts playing through playTrackAt.
     */
    @Override
    public final void onItemClick(int position) {
	    if (position < 0) {
		    return;
	    }
       	playTrackAt(position);
        // Analytics
        getEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1615239425_14e31a693a");
    }

    /**
     * Registered in onStart for the SetRingtoneService result broadcasts.
     */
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
     * Handles PlaylistManager results: a loaded or expanded list replaces the local playlist with
     * the current modes applied and is shared with the service, a failed load falls back to
     * expansion, and an expansion error stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean updateService = true;
            if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615239425_14e31a693a.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Decided before the playlist field is replaced: the service is updated only if it
                // exists and holds either no playlist or one that isSamePlaylist ties to the old
                // local list, so a service playing another list keeps it.
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSamePlaylist(playlist)) {
                    updateService = false;
                }
                // The modes are read before the field changes, so any fallback lookup uses the old
                // list, and are then written onto the loaded one.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loaded = Audioplayer_1615239425_14e31a693a_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateModeIcons();
                    // The loaded list is saved back through the manager right away.
                    savePlaylist();
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                    refreshPlaybackUi();
                    if (audioService != null && isCurrentPlaylistPlaying()
                            && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                        startTitleBlink();
                    }
                }
                return;
            }
            if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615239425_14e31a693a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved file: the list is built by expansion, which also saves it.
                expandPlaylist();
                return;
            }
            if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615239425_14e31a693a.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSamePlaylist(playlist)) {
                    updateService = false;
                }
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist expanded = Audioplayer_1615239425_14e31a693a_PlaylistManager.getCurrentPlaylist();
                if (expanded != null) {
                    playlist = expanded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateModeIcons();
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                }
                // The spinner stops even when the manager had no expanded playlist to hand over.
                stopRefreshSpinner();
                return;
            }
            // An ERROR broadcast stops the spinner only for ERROR_EXPANDING status, and
            // PlaylistStatus.valueOf throws for an unknown name; PLAYLIST_SAVED leads to no
            // change.
            if (!"com.ixlerel.dev1070938.app1175764.Audioplayer_1615239425_14e31a693a.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239425_14e31a693a.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.STATUS");
                if (status != null && PlaylistStatus.valueOf(status) == PlaylistStatus.ERROR_EXPANDING) {
                    stopRefreshSpinner();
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
     * Ignores every broadcast unless the service holds this screen's playlist, then mirrors the
     * service's state, position, now-playing text and errors into the controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isCurrentPlaylistPlaying()) {
                return;
            }
            if ("com.ixlerel.dev1070938.app1175764.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYER_TYPE", 0);
                // The STATE extra must name a PlaybackState; valueOf throws for an unknown name
                // and for null.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // Preparing shows the new title and the pause button, with progress and time
                    // at zero.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopTitleBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    // Stopped blanks a real title but leaves the no_track placeholder in place.
                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopTitleBlink();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        stopTitleBlink();
                        break;
                    // Paused keeps the position and blinks the time label.
                    case Paused:
                        updatePlayPauseButtons(false);
                        startTitleBlink();
                        break;
                    default:
                        break;
                }
                // The list redraws after any state change so the row states match.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if ("com.ixlerel.dev1070938.app1175764.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.ixlerel.dev1070938.app1175764.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                }
                return;
            }
            if ("com.ixlerel.dev1070938.app1175764.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.NOW_PLAYING_TEXT");
                if (nowPlayingText != null && nowPlayingText.length() != 0) {
                    // Example: with the service stopped and the title showing a track name, a new
                    // text "Song" is blanked to "" instead; null or empty text shows no_track.
                    if (audioService != null
                            && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped
                            && statusText != null
                            && !statusText.equals(getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                } else {
                    nowPlayingText = getString(R.string.no_track);
                }
                setTrackTitle(nowPlayingText);
                return;
            }
            // Only ERROR broadcasts that carry a message change the title; TRACK_CHANGED leads to
            // no change here.
            if (!"com.ixlerel.dev1070938.app1175764.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev1070938.app1175764.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    // Brings the cache states of the playlist items in line with the cached files and the playback state
    final class CacheSyncTask extends AsyncTask {
        /**
         * Set by cacheConnection before execute; doInBackground reads its playlist and services
         * from the worker thread.
         */
        Audioplayer_1615239425_14e31a693a activity;

        /**
         * Returns Boolean true when any cache entry changed. With the audio service, each track
         * the cache knows has its download flag and state checked against the file on disk and the
         * network policy, queued downloads are restarted, stale PLAYING or STREAMING states become
         * STOPPED, and the service's current track gets STREAMING, PLAYING or PAUSED. Without the
         * service only the download flags and DOWNLOADED states are reconciled.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist currentPlaylist = activity.playlist;
            AudioCacheService cacheService = activity.audioCacheService;
            AudioService service = activity.audioService;
            boolean changed = false;
            if (currentPlaylist != null && cacheService != null) {
                boolean cachingEnabled = NetworkPolicy.isAllowed();
                boolean queuedDownloadsAllowed = NetworkPolicy.isAllowed();
                if (service != null) {
                    boolean playing = currentPlaylist.isSamePlaylist(service.getPlaylist());
                    // With playing false, the current-track update below is skipped and any
                    // PLAYING or STREAMING entry becomes STOPPED, whatever isCurrent gives.
                    AudioItem currentItem = playing ? service.getCurrentItem() : AudioItem.empty();
                    int size = currentPlaylist.size();
                    changed = false;
                    // isCancelled is checked on every iteration so the cancel from onStop ends the
                    // loop early.
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem track = currentPlaylist.getItem(i);
                        if (track != null) {
                            String url = track.uri;
                            boolean isCurrent = track.isSameTrack(currentItem);
                            if (cacheService.isAvailable(url)) {
                                CacheItem cacheItem = cacheService.getItem(url);
                                if (cacheItem.downloaded) {
                                    // Example: an entry flagged downloaded whose file is gone, or
                                    // while caching is not allowed, is unflagged and counted as a
                                    // change.
                                    if (!(cachingEnabled && isCachedFileAvailable(cacheService, url))) {
                                        cacheService.setItemDownloaded(url, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cachingEnabled && isCachedFileAvailable(cacheService, url)) {
                                        cacheService.setItemDownloaded(url, true);
                                    } else {
                                        cacheService.setItemStatus(url, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // Queued entries restart only when the policy allows and the track
                                // is downloadable and not a live stream.
                                if (queuedDownloadsAllowed && state == CacheItem.CacheState.QUEUED) {
                                    if (track.isDownloadable() && !track.type.isLiveStream()) {
                                        cacheService.download(track.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!playing || !isCurrent)) {
                                    cacheService.setItemStatus(url, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            if (playing && isCurrent) {
                                CacheItem.CacheState newState;
                                if (service.isPlaying()) {
                                    if (service.isStreaming()) {
                                        newState = CacheItem.CacheState.STREAMING;
                                    } else {
                                        newState = CacheItem.CacheState.PLAYING;
                                    }
                                } else {
                                    // A current track that is neither playing nor paused keeps its
                                    // cache state.
                                    if (!service.isPaused()) {
                                        continue;
                                    }
                                    newState = CacheItem.CacheState.PAUSED;
                                }
                                cacheService.setItemStatus(url, newState);
                                changed = true;
                            }
                        }
                    }
                } else {
                    int size = currentPlaylist.size();
                    changed = false;
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem track = currentPlaylist.getItem(i);
                        if (track != null) {
                            String url = track.uri;
                            if (cacheService.isAvailable(url)) {
                                CacheItem cacheItem = cacheService.getItem(url);
                                if (cacheItem.downloaded) {
                                    // A track counts as unchanged only when its flag already fits
                                    // the file and policy or it is neither flagged nor in
                                    // DOWNLOADED state.
                                    if (cachingEnabled && isCachedFileAvailable(cacheService, url)) {
                                        continue;
                                    }
                                    cacheService.setItemDownloaded(url, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cachingEnabled && isCachedFileAvailable(cacheService, url)) {
                                        cacheService.setItemDownloaded(url, true);
                                    } else {
                                        cacheService.setItemStatus(url, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            // AsyncTask skips onPostExecute for a cancelled task; here the adapter redraws only
            // when something changed and the list still exists.
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

}
