/*
 * An Android activity that lists one playlist's audio tracks in a RecyclerView and drives playback
 * through a bound AudioService, mostly by sending it start intents. A bound AudioCacheService
 * holds per-track download state, which a background CacheSyncTask checks against files on disk.
 * Playlists that can be expanded are loaded or expanded by the PlaylistManager service. Its
 * results return as local broadcasts to PlaylistManagerReceiver, while AudioServiceReceiver keeps
 * the seek bar, times and title current. onStart binds both services and registers the receivers,
 * and onStop saves the playlist and undoes that work. Shuffle and repeat modes persist in shared
 * preferences, and long-pressing a row opens a context menu for track info, ringtone, notification
 * or alarm sounds (after a permission flow), sharing and cache actions.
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
 * The activity is its own click listener for the control buttons and its own item-click and
 * context-menu listener for TrackListAdapter rows, so refreshList passes this for each of those
 * adapter parameters.
 */
public class Audioplayer_1615224591_fc381739dd
        extends AndromoActivity
        implements
        View.OnClickListener,
        TrackListAdapter.ItemClickListener,
        TrackListAdapter.ContextMenuListener
{
    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the static helper shared by every instance, passing the "material" style
        // key, to decide whether navigation to a parent screen is offered.
        return activityHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1615224591_fc381739dd_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() { return "Audio"; }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Set only by onToolbarSwatchReady when the swatch colour is not -1, and used there as the
     * background of the music controls bar.
     */
    private int toolbarColor;

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * A toolbarColor of -1 means no swatch is available, so the controls bar keeps its layout
     * colour. The accent colour is still passed to applyThemeColors, and a -1 accent makes that
     * method fall back to the toolbar theme's contrast colour.
     */
    @Override
    protected void onToolbarSwatchReady(int toolbarColor, final int accentColor) {
        if (toolbarColor != -1) {
            this.toolbarColor = toolbarColor;

            LinearLayout v = findViewById(R.id.music_controls);
            if (v != null) {
                v.setBackgroundColor(this.toolbarColor);
            }
        }

        applyThemeColors(accentColor);
    }

    /**
     * Static, so one helper instance serves every instance of this activity.
     */
    private static AndromoActivity.ActivityHelper activityHelper = new AndromoActivity.ActivityHelper();
    private static boolean firstRun = true;
    /**
     * Set to true when the system retains a non-configuration instance during a configuration
     * change, and cleared again in onPause.
     */
    private boolean retainingInstance;

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    private boolean showShareAction = true;
    /**
     * These fields hold the text shown in the track info dialog (dialog id 2). onSaveInstanceState
     * writes them and onCreate reads them back, so a dialog still open after rotation is refilled
     * by onPrepareDialog with the same content.
     */
    String trackInfoArtist, trackInfoTitle, trackInfoAlbum, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    /**
     * Vertical scroll offset of the info dialog's ScrollView. onPrepareDialog reapplies it in a
     * posted runnable, and each new info fetch resets it to 0.
     */
    int trackInfoScrollY;
    boolean showingTrackInfo;
    /**
     * True when a progress action was requested before the options menu existed.
     * onCreateOptionsMenu then calls showProgressAction once the refresh item is found, and
     * hideProgressAction clears the flag.
     */
    private boolean progressWhenReady;
    private boolean playlistExpandable;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. Only expandable playlists set
     * it, so a playlist built from fixed resources shows no refresh action.
     */
    private boolean needRefreshAction;

    /**
     * Stays -1 until onCreate resolves it through AppColors.getThemeId. It is later passed to
     * AppColors.getAppName for the fallback share text.
     */
    int themeColor = -1;
    /**
     * A ringtone, notification or alarm request waiting on a permission prompt or on the system
     * write-settings screen. Type 1, 2 or 3 doubles as the permission request code, and -1 in
     * either field means nothing is pending.
     */
    private int pendingSoundType = -1, pendingTrackIndex = -1;
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    private Playlist playlist;
    private SeekBar seekBar;
    private Toast toast = null;
    private TextView trackTitleView, timeCurrentView, timeTotalView;
    /**
     * Placeholder start values, replaced by applyThemeColors during onCreate and whenever a
     * toolbar swatch arrives.
     */
    private int primaryColor = -536870913;
    private int accentColor = -536870913;
    /**
     * serviceBound and cacheBound become true in the matching onServiceConnected. bindRequested
     * stops onStart from binding twice while a connection is still on its way, and onStop unbinds
     * when either a bind is done or one is still pending.
     */
    private boolean serviceBound = false, bindRequested = false, cacheBound;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private CacheHelper cacheHelper;
    /**
     * Gate the context-menu entries and their handlers. The ringtone entry also needs hasTelephony
     * to be true.
     */
    private boolean ringtoneEnabled = true, notificationEnabled = true, alarmEnabled = true, shareEnabled = true;
    private CacheSyncTask cacheTask;
    private boolean blinkOn = false;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Created together with the activity on the main thread. Fetch callbacks post dialog changes
     * here, so removeDialog and showDialog run on the UI thread.
     */
    private final Handler handler = new Handler();
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Holds the refresh item from the options menu, or null when the menu removed it.
     * showProgressAction and hideProgressAction expand and collapse its action view.
     */
    private MenuItem shuffleMenuItem;
    /**
     * autoPlayTrack comes from the launching intent's "AutoPlayTrack" extra, and -1 means none. It
     * is consumed once, either by refreshList or by onServiceConnected.
     */
    private int autoPlayTrack = -1, displayRotation = -1;
    /**
     * The last text given to setTrackTitle, which may be an error message or the no-track string.
     * Several places compare it with R.string.no_track before overwriting the title.
     */
    private String statusText;
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Stores the first fully visible row in this activity's own preference file (getPreferences),
     * not in the file from getPrefs. restoreScrollPosition reads the value back after each list
     * refresh.
     */
    private void saveScrollPosition() {
        if (layoutManager != null) {
            int firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            // An empty or not-yet-laid-out list reports NO_POSITION. Storing 0 instead keeps
            // restoreScrollPosition from scrolling to -1.
            if (firstVisiblePosition == RecyclerView.NO_POSITION) {
                firstVisiblePosition = 0;
            }
            SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
            if (sp != null) {
                SharedPreferences.Editor editor = sp.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisiblePosition);

                    // The player state and current index are stored next to the scroll position
                    // only when a playlist exists.
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    // commit writes synchronously. The value is therefore on disk before
                    // expandPlaylist runs during refresh, and before the activity goes further
                    // into the background during onPause.
                    editor.commit();
                }
            }
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Records that this instance is being handed across a configuration change. onPause resets
        // the flag.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The item whose info fetch was in progress is parcelled here, so onCreate can restore
        // pendingItem and start the fetch again from dialog 3.
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live view only while the info dialog is showing.
        // Otherwise no offset is written, and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null) {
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
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * The controls stub is inflated before any button lookups, because play, pause and the other
     * controls live in the inflated layout. Saved state is read before the playlist branch because
     * getExtra selects the load's maximum age.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1615224591_fc381739dd_activity_title);

        // setInflatedId(View.NO_ID) lets the inflated controls keep the id from their own layout
        // instead of taking a new one.
        final ViewStub stub = findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View stubResult = stub.inflate();
            if (stubResult == null) {
                stub.setVisibility(View.GONE); // remove view if there was no inflation result
            }
        }

        // The play and pause buttons are cached in fields for reuse by updatePlayPauseButtons. The
        // other buttons only need their click listener.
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
        final ImageButton prevButton = findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        final ImageButton nextButton = findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        final ImageButton shuffleButton = findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        final ImageButton repeatButton = findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }

        long maxAge;
        recyclerView = findViewById(R.id.recycler);
        // The size is fixed, so changes to the adapter's content do not make the RecyclerView
        // re-measure itself.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (themeColor == -1) {
            themeColor = AppColors.getThemeId(this);
        }

        // Becomes true when the info dialog was open or an info fetch was pending before
        // recreation. For an expandable playlist that case loads with a maximum age of 0 instead
        // of 24 hours.
        boolean getExtra;
        if (savedInstanceState != null) {
            getExtra = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = getExtra;

            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");

            if (pendingItem != null) {
                getExtra = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Puts the saved title text back into the controls bar right away, before any service
            // connection can update it.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else {
            getExtra = false;
        }
        Intent intent = getIntent();
        // The autoplay extra is read only on a fresh start, so a rotation does not play the track
        // again.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        // Cleared at every creation. Only code that sets it to true again makes onServiceConnected
        // or refreshList play the first track.
        pendingFirstTrack = false;

        // When the PlaylistManager is already loading or expanding, no new request is sent. The
        // activity waits for the broadcast that PlaylistManagerReceiver handles, and on a fresh
        // start it only works out whether the refresh action applies.
        if (Audioplayer_1615224591_fc381739dd_PlaylistManager.isLoadingOrExpanding(this)) {
            // Playlist expansion is in progress...
            if (savedInstanceState == null) {
                // This is the first run, we have to check if the playlist is expandable...
                needRefreshAction = playlistExpandable =
                        Playlist.isExpandable(
                                this,
                                R.array.Audioplayer_1615224591_fc381739dd_track_types,
                                R.array.Audioplayer_1615224591_fc381739dd_track_files);
            }
            if (Audioplayer_1615224591_fc381739dd_PlaylistManager.isExpanding(this)) {
                // Show expanding progress action...
                showProgressAction();
            }
        }
        else {
            // Playlist expansion isn't running...
            playlistExpandable =
                    Playlist.isExpandable(
                            this,
                            R.array.Audioplayer_1615224591_fc381739dd_track_types,
                            R.array.Audioplayer_1615224591_fc381739dd_track_files);

            // Expandable playlists are never built here. startPlaylistLoad asks the
            // PlaylistManager for the saved copy, and a PLAYLIST_NOT_LOADED reply makes the
            // receiver start an expansion.
            if (playlistExpandable) {
                needRefreshAction = true;
                if (!showingTrackInfo && !getExtra) {
                    maxAge = 86400000; // 24 hours
                }
                else {
                    maxAge = 0;
                }

                // Load playlist from existing data or expand anew...
                startPlaylistLoad(maxAge);
            }
            else {
                // A playlist that cannot be expanded is built synchronously from the four resource
                // arrays, with no service round trip, and is shown at once by refreshList.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.key = "Audioplayer_1615224591_fc381739dd/playlist_0";
                expander = expander.withResources(
                        this,
                        R.array.Audioplayer_1615224591_fc381739dd_track_files,
                        R.array.Audioplayer_1615224591_fc381739dd_track_titles,
                        R.array.Audioplayer_1615224591_fc381739dd_track_descriptions,
                        R.array.Audioplayer_1615224591_fc381739dd_track_types);
                expander.expansionMode = Playlist.ExpansionMode.AUTOMATIC;
                // The shuffle and repeat modes come from the stored preferences, so a rebuilt
                // playlist starts with the user's last choices.
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = getRepeatMode();
                // The class name is the playlist id, and expandPlaylist sets the same id on its
                // expander.
                expander.id = getClass().getName();
                this.playlist = expander.build();

                refreshList();
            }
        }

        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        final Display display =
                ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            this.displayRotation = display.getRotation();
        }

        // -1 tells applyThemeColors to derive the control colours from the toolbar theme, because
        // no swatch has arrived yet.
        applyThemeColors(-1);
    }

    /**
     * Always yields "audio_event", because the lower-cased literal is joined to a fixed suffix.
     */
    private static String getEventName() { return "Audio".toLowerCase() + "_event"; }

    private boolean hasTelephony() {
        final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A null TelephonyManager counts as telephony being present. Only an explicit
        // PHONE_TYPE_NONE blocks the ringtone entry and ringtone requests.
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private boolean canWriteSettings()
    {
        // Before API 23 there is no runtime write-settings grant, so the method returns true and
        // the flow goes straight to the storage permission.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * Builds the "listening to" text. For example, title "Song", artist "A" and year "1999" give
     * "Song (A, 1999)"; album alone gives "Song (album)". Without a title only the path is used,
     * and a null item or one with neither title nor path gives an empty string.
     */
    private String describeTrack(AudioItem item) {
        String trackStr = "";

        if (item != null) {
            String title = item.title;
            String artist = item.artist;
            String album = item.album;
            String year = item.year;

            if (title != null && title.length() > 0) {
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);

                if (hasArtist || hasAlbum || hasYear) {
                    trackStr = title + " (";
                    if (hasArtist) {
                        trackStr += artist;

                        if (hasAlbum) {
                            trackStr += ", " + album;
                        }
                        if (hasYear) {
                            trackStr += ", " + year;
                        }
                    } else if (hasAlbum) {
                        trackStr += album;

                        if (hasYear) {
                            trackStr += ", " + year;
                        }
                    } else if (hasYear) {
                        trackStr += year;
                    }
                    trackStr += ")";
                } else {
                    trackStr = title;
                }
                // For a remote item with a title, the URI is added after a space, so a shared
                // "Song (A)" also carries the stream address. An item without a title already
                // shows only its URI in the else branch.
                if (item.isRemote()) {
                    if (trackStr.length() > 0) {
                        trackStr += " ";
                    }
                    trackStr += item.uri;
                }
            } else {
                String path = item.uri;
                if (path != null && path.length() > 0) {
                    trackStr = item.uri;
                }
            }
        }

        // The built string is placed in the listening_to format resource. Empty input stays empty,
        // and callers use that to fall back to the app name.
        return trackStr.length() > 0 ? getString(R.string.listening_to, trackStr) : "";
    }

    /**
     * Shows a confirm dialog for the write-settings permission. OK opens the system screen for
     * this package with request code 50, and onActivityResult resumes the stored request when the
     * user returns. Cancel, back or dismissal clears the pending fields.
     */
    private void requestWriteSettingsAndSetSound(final int type, final int trackIndex) {
        pendingSoundType = type;
        pendingTrackIndex = trackIndex;

        showConfirmDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                final Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.ixlerel.dev1070938.app1175764"));
                                startActivityForResult(intent, 50);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingSoundType = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingSoundType = -1;
                        pendingTrackIndex = -1;
                    }
                });
    }

    /**
     * Stores the request, then takes one of three paths. If storage permission is already granted,
     * setAsSound runs at once. If a rationale should be shown, a confirm dialog asks first.
     * Otherwise the system prompt appears directly. The sound type is the request code, so
     * onRequestPermissionsResult can tell ringtone (1), notification (2) and alarm (3) apart.
     */
    private void requestStorageAndSetSound(final int type, final int trackIndex) {
        pendingSoundType = type;
        pendingTrackIndex = trackIndex;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(
                                                Audioplayer_1615224591_fc381739dd.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingSoundType);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingSoundType = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingSoundType = -1;
                                pendingTrackIndex = -1;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type);
            }
        } else {
            // Request types 1-3 map to ringtone, notification and alarm sound types
            switch (type) {
                case 1:
                    setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                    break;
            }
            // On the granted path the request is finished, so the pending values are cleared
            // before any later permission callback could reuse them.
            pendingSoundType = -1;
            pendingTrackIndex = -1;
        }
    }

    @Override
    public void onItemClick(final int index)
    {
        // Negative indexes such as RecyclerView.NO_POSITION are ignored, so no playback starts and
        // no analytics event is logged.
        if (index < 0) {
            return;
        }

        playTrackAt(index);

        getEventName();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", "Play", "Audioplayer_1615224591_fc381739dd");
    }

    /**
     * Each menu entry encodes the action in its group id and the track index in its item id, and
     * onContextItemSelected decodes both. The info entry (group 6) is added only when the item
     * exists. Without an item the header falls back to a generic title.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final int index) {
        if (playlist != null && playlist.isValidIndex(index)) {
            final AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, index, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, index, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * The item id is the playlist index set when the menu was built. Every handled group sets
     * consumed, and an unknown group goes straight to the superclass.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem aItem) {
        int index = aItem.getItemId();
        boolean consumed = false;

        if (index != RecyclerView.NO_POSITION) {
            switch (aItem.getGroupId()) {
            // Storing the item and opening dialog 3 starts the fetch. onPrepareDialog reads
            // pendingItem and chooses the metadata, asset or stream task.
            case 6:
                if (playlist != null) {
                    AudioItem item = playlist.getItem(index);
                    if (item != null) {
                        pendingItem = item;
                        showDialog(3);
                    }
                }
                break;
            // The write-settings permission is checked first, because it needs the system settings
            // screen. The storage permission is requested only once write access exists.
            case 1:
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        requestStorageAndSetSound(1, index);
                    } else {
                        requestWriteSettingsAndSetSound(1, index);
                    }
                }
                break;
            case 2:
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        requestStorageAndSetSound(2, index);
                    } else {
                        requestWriteSettingsAndSetSound(2, index);
                    }
                }
                break;
            case 3:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        requestStorageAndSetSound(3, index);
                    } else {
                        requestWriteSettingsAndSetSound(3, index);
                    }
                }
                break;
            case 4:
                if (shareEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            String trackStr = describeTrack(item);
                            // An empty description, as for an item with neither title nor URI, is
                            // replaced by a "listening to" line naming the app.
                            if (trackStr.length() == 0) {
                                trackStr = getString(R.string.listening_to, AppColors.getAppName(this, themeColor));
                            }
                            intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, trackStr);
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
            // Download then play. A PLAY intent for this index is wrapped in a PendingIntent and
            // handed to the cache service with autoplay set. When the cache service is not bound
            // yet, the same request goes out as a DOWNLOAD start intent instead. Live streams and
            // items that cannot be downloaded are skipped.
            case 11:
                if (playlist != null) {
                    AudioItem item = playlist.getItem(index);
                    if (item != null && item.isDownloadable() && !item.type.isLiveStream()) {
                        final int reqCode = RequestCodes.next();

                        // This local variable is the same reference as the field. It only shortens
                        // the code that builds the intent.
                        Playlist playlist = this.playlist;
                        final String track = item.title;

                        final Intent play = new Intent(
                                "com.ixlerel.dev1070938.app1175764.audio.action.PLAY",
                                null,
                                this,
                                AudioService.class);
                        play.putExtra("com.ixlerel.dev1070938.app1175764.extra.TRACK_INDEX", index);
                        play.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYER_TYPE", 0);

                        if (playlist != null) {
                            play.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYLIST_ID", playlist.id);
                        }

                        play.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1615224591_fc381739dd_PlaylistManager.getActionPrefix());

                        if (track != null && !track.isEmpty()) {
                            play.putExtra("com.ixlerel.dev1070938.app1175764.extra.TITLE", track);
                        }

                        // The play intent also carries a PendingIntent for a PlaylistManager load
                        // of the saved playlist JSON. The two PendingIntents get separate request
                        // codes from RequestCodes.next.
                        Intent intent = Audioplayer_1615224591_fc381739dd_PlaylistManager.createLoadIntent(this, "Audioplayer_1615224591_fc381739dd_playlist.json");
                        play.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), intent, 0));

                        final PendingIntent pendingPlay = PendingIntent.getService(this, reqCode, play, 0);

                        if (pendingPlay != null) {
                            if (audioCacheService != null) {
                                audioCacheService.enqueueDownload(item.uri, false, true, pendingPlay);
                            } else {
                                Intent cache = new Intent(
                                        "com.ixlerel.dev1070938.app1175764.AudioCache.action.DOWNLOAD",
                                        null,
                                        this.getApplicationContext(),
                                        AudioCacheService.class);
                                cache.putExtra("com.ixlerel.dev1070938.app1175764.extra.FROM_URI", item.uri);
                                cache.putExtra("com.ixlerel.dev1070938.app1175764.extra.AUTOPLAY", true);
                                cache.putExtra("com.ixlerel.dev1070938.app1175764.extra.AUTOPLAY_INTENT", pendingPlay);
                                startService(cache);
                            }

                            getEventName();
                            getActivityTitleForAnalytics();
                            Analytics.logEvent("Audio", "Play", "Audioplayer_1615224591_fc381739dd");
                        } else {
                            Toast.makeText(
                                    this,
                                    R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG
                            ).show();
                        }
                    }
                }
                break;
            // Download without autoplay. A bound service is called directly, and otherwise a
            // DOWNLOAD start intent with AUTOPLAY false is sent.
            case 12:
                if (playlist != null) {
                    AudioItem item = playlist.getItem(index);
                    if (item != null && item.isDownloadable() && !item.type.isLiveStream()) {
                        if (audioCacheService == null) {
                            Intent cache = new Intent(
                                    "com.ixlerel.dev1070938.app1175764.AudioCache.action.DOWNLOAD",
                                    null,
                                    this.getApplicationContext(),
                                    AudioCacheService.class);
                            cache.putExtra("com.ixlerel.dev1070938.app1175764.extra.FROM_URI", item.uri);
                            cache.putExtra("com.ixlerel.dev1070938.app1175764.extra.AUTOPLAY", false);
                            startService(cache);
                        } else {
                            audioCacheService.download(item.uri);
                        }
                    }
                }
                break;
            // Cancelling needs the bound cache service. Without it the selection is still
            // consumed, but nothing happens.
            case 13:
                if (playlist != null && audioCacheService != null) {
                    AudioItem item = playlist.getItem(index);
                    if (item != null) {
                        audioCacheService.cancelDownload(item.uri);
                    }
                }
                break;
            case 14:
            case 15:
                playTrackAt(index);

                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Play", "Audioplayer_1615224591_fc381739dd");
                break;

            // Pause is sent only when the service is playing this playlist and the chosen row is
            // its current track. Any other row is consumed with no effect.
            case 16: {
                if (audioService != null && playlist != null) {
                    boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (isPlayingPlaylist) {
                        boolean isPlayingThisTrack = playlist.isCurrentIndex(index);
                        if (isPlayingThisTrack) {
                            audioService.retryCount = 0;
                            audioService.setAutoPlay(false);

                            final Intent pause = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(pause);
                        }
                    }
                }
                break;
            }

            case 17: {
                if (audioService != null && playlist != null) {
                    boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (isPlayingPlaylist) {
                        boolean isPlayingThisTrack = playlist.isCurrentIndex(index);
                        if (isPlayingThisTrack) {
                            audioService.retryCount = 0;
                            audioService.setAutoPlay(false);

                            final Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(stop);
                        }
                    }
                }
                break;
            }

            // For the current track of this playlist, playback is rewound to 0 with autoplay off.
            // In that case, or whenever the cache service is bound, the item's recorded cache size
            // is set to 0 and the rows are redrawn.
            case 18: {
                if (audioService != null && playlist != null) {
                    boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean deleteFile = false;
                    if (isPlayingPlaylist && playlist.isCurrentIndex(index)) {
                        audioService.retryCount = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        deleteFile = true;
                    } else if (audioCacheService != null) {
                        deleteFile = true;
                    }

                    if (deleteFile) {
                        if (audioCacheService != null) {
                            audioCacheService.setItemSize(playlist.getUri(index), 0);
                        }
                        RecyclerView.Adapter rvAdapter = recyclerView.getAdapter();
                        if (rvAdapter != null) {
                            rvAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            // Removes the cached file for the row, either directly through the bound cache service
            // or with a DELETE start intent when it is not bound.
            case 19:
                if (playlist != null) {
                    AudioItem item = playlist.getItem(index);
                    if (item != null) {
                        if (audioCacheService == null) {
                            Intent intent = new Intent(
                                    "com.ixlerel.dev1070938.app1175764.AudioCache.action.DELETE",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.FROM_URI", item.uri);
                            startService(intent);
                        } else {
                            audioCacheService.deleteCachedFile(item.uri);
                        }
                    }
                }
                break;
                default:
                    return super.onContextItemSelected(aItem);
            }
            consumed = true;
        }
        return consumed || super.onContextItemSelected(aItem);
    }

    /**
     * Each control click becomes a start intent for the bound service. With no service bound,
     * play, pause and stop do nothing. Prev and next still move the local playlist cursor when the
     * service is not playing this playlist.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            final int viewId = v.getId();
            final Intent intent;
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;

                    intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Play resumes at the playlist's current index, or at 0 without a playlist,
                    // after handing this playlist to the service.
                    intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYER_TYPE", 0);
                    startService(intent);

                    getEventName();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Audio", "Play", "Audioplayer_1615224591_fc381739dd");
                }
            }
            else if (viewId == R.id.pause) {
                if (audioService != null) {
                    intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (viewId == R.id.stop) {
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (viewId == R.id.prev) {
                // When the service plays this playlist it handles the step. Otherwise only the
                // local cursor moves, and the rows are redrawn so the new current item shows.
                if (isPlayingThisPlaylist()) {
                    intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else {
                    if (playlist != null) {
                        playlist.previous();

                        RecyclerView.Adapter rvAdapter = recyclerView.getAdapter();
                        if (rvAdapter != null) {
                            rvAdapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (viewId == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else {
                    if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);

                        RecyclerView.Adapter rvAdapter = recyclerView.getAdapter();
                        if (rvAdapter != null) {
                            rvAdapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (viewId == R.id.indicator_shuffle) {
                // The shuffle button toggles between SEQUENTIAL and SHUFFLE, and the repeat button
                // cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. Each change shows a toast
                // naming the new mode.
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (viewId == R.id.indicator_repeat) {
                final Playlist.RepeatMode repeatMode = getRepeatMode();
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
                }
            }
        }
    }

    /**
     * The URL of the last live stream whose metadata fetch failed with code -3 or -1. isNewHtml
     * returns false for it, so it is not fetched again. It is saved under "LastBad7Html", and
     * volatile makes writes from callbacks visible to other threads.
     */
    volatile String lastBadHtml;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The share item is pinned to the action bar or removed, depending on showShareAction. The
     * refresh item is kept only when needRefreshAction is true. A progress request that arrived
     * before the menu existed is applied here.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.audio_list_options_menu, menu);
        if (showShareAction) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            this.shuffleMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                showProgressAction();
            }
        } else {
            this.shuffleMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(mi, menu, true);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        // Cancelling the info task on destroy stops its callback from posting dialog work to an
        // activity that is going away.
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Shuffle items leave result false, so the superclass also sees them. Repeat items count as
     * handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
            // Refresh saves the scroll position first, so refreshList can restore it after the
            // expanded playlist arrives.
            case R.id.refresh:
                saveScrollPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", "Refresh", "Audioplayer_1615224591_fc381739dd");
                result = true;
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
            case R.id.share:
                String trackStr = "";
                // The service's now-playing text is preferred whenever the service is prepared,
                // even for another playlist. The no-track placeholder is never shared. Otherwise
                // the playlist's current item is described, and the app name is the last fallback.
                boolean isPlaying = audioService != null && audioService.isPrepared();

                if (isPlaying) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        trackStr = getString(R.string.listening_to, title);
                    }

                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (trackStr.length() > 0) {
                            trackStr += " ";
                        }
                        trackStr += currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    trackStr = describeTrack(playlist.getCurrentItem());
                }
                if (trackStr.length() == 0) {
                    trackStr = getString(R.string.listening_to, AppColors.getAppName(this, themeColor));
                }

                final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, trackStr);
                startActivity(intent);
                result = true;
                break;

            case R.id.stop:
                if (audioService != null) {
                    Intent intent2 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent2);
                }
                result = true;
        }
        return result || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        saveScrollPosition();
        retainingInstance = false;
    }

    /**
     * Inflated by onCreateDialog for dialog 2 and reused by onPrepareDialog and
     * onSaveInstanceState. It is null until that dialog is first created.
     */
    private View trackInfoView;

    /**
     * The item whose info is being fetched. The fetch callbacks and showTrackInfo clear it.
     */
    AudioItem pendingItem;

    /**
     * Dialog 2 is the track info view, and closing it with OK or cancel clears showingTrackInfo.
     * Dialog 3 is an indeterminate progress dialog. Cancelling it cancels the task and removes the
     * dialog, so the next showDialog(3) builds a new one.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        ProgressDialog dialog;
        Dialog result;
        switch (id) {
            case 2:
                trackInfoView = LayoutInflater.from(this).
                        inflate(R.layout.audio_track_info, null);
               result = new AlertDialog.Builder(this)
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
                break;
            case 3:
                dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.getting_track_info));
                dialog.setIndeterminate(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface aDialog) {
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingItem = null;
                            removeDialog(3);
                        }
                    }
                });
                result = dialog;
                break;
            default:
                result = super.onCreateDialog(id);
        }
        return result;
    }

    /**
     * When true, the first track is played once both the playlist and the service are ready.
     * onServiceConnected and refreshList clear it after use.
     */
    private boolean pendingFirstTrack;
    /**
     * The running info task, kept so that cancel or onDestroy can stop it. Callbacks set it to
     * null when they finish.
     */
    TrackInfoTask pendingTask;

    /**
     * Preparing dialog 3 starts the info fetch every time it is shown. Each result path posts
     * removeDialog(3) and showDialog(2). Preparing dialog 2 copies the trackInfo fields into the
     * view and hides each section whose value is empty.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        TextView titleView, artistText, albumText, yearText, shoutcastText, descriptionText;
        View artistHeading, artistLine, albumHeading, albumLine, yearHeading, yearLine;
        View shoutcastHeading, shoutcastLine, descriptionHeading, descriptionLine;
        String trackTitle;

        switch (id) {
            case 3:
                if (pendingItem != null) {
                    final AudioItem item = pendingItem;
                    // Live streams get stream metadata instead of file tags. A URL equal to
                    // lastBadHtml skips the network call and shows the item's own fields.
                    if (item.type.isLiveStream()) {
                        if (isNewHtml(item.uri)) {
                            // We have a live stream, attempting to get metadata...
                            pendingItem = item;
                            MetadataFetchTask metadataTask = new MetadataFetchTask(new MetadataFetchTask.DataCallback() {
                                @Override
                                public void onMetadata(ShoutcastMetadata metadata) {
                                    showTrackInfo(item, metadata);
                                }

                                @Override
                                public void onError(String url, int code) {
                                    // A stream that gives no status is not asked again.
                                    if (code == -3 || code == -1) {
                                        lastBadHtml = url;
                                    }
                                    showTrackInfo(item, ShoutcastMetadata.empty());
                                }
                            });
                            pendingTask = metadataTask;
                            metadataTask.execute(new String[]{item.uri});
                        } else {
                            // Same stream as the last failed one: show the info without metadata...
                            showTrackInfo(item, ShoutcastMetadata.empty());
                        }
                    } else {
                        pendingItem = item;
                        // Runs when the asset or stream task finishes. Work is posted to the
                        // handler because dialog calls must happen on the UI thread, and a null
                        // info still opens the dialog with blank artist, album and year.
                        TrackInfoCallback listener = new TrackInfoCallback() {
                            @Override
                            public void onTrackInfo(final TrackInfo info) {
                                pendingTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(3);
                                            trackInfoTitle = item.title;
                                            // A failed fetch still opens the dialog, with artist,
                                            // album and year empty.
                                            if (info != null) {
                                                if (info.artist != null && info.artist.length() > 0) {
                                                    trackInfoArtist = info.artist;
                                                } else {
                                                    trackInfoArtist = "";
                                                }
                                                if (info.album != null && info.album.length() > 0) {
                                                    trackInfoAlbum = info.album;
                                                } else {
                                                    trackInfoAlbum = "";
                                                }
                                                if (info.year != null && info.year.length() > 0) {
                                                    trackInfoYear = info.year;
                                                } else {
                                                    trackInfoYear = "";
                                                }
                                            } else {
                                                trackInfoArtist = trackInfoAlbum = trackInfoYear = "";
                                            }
                                            trackInfoShoutcast = "";
                                            trackInfoDescription = item.description;
                                            trackInfoScrollY = 0;

                                            showingTrackInfo = true;
                                            showDialog(2);
                                        }
                                    });
                                }
                            }
                        };

                        // For an asset, a non-empty playlist folder is put in front of the path.
                        // For example, folder "music" and URI "a.mp3" open "music/a.mp3".
                        if (item.isAsset()) {
                            // We have a local asset, attempting to get its encoding information...
                            AssetInfoTask assetTask = new AssetInfoTask(listener);
                            pendingTask = assetTask;
                            try {
                                String fn = item.uri;
                                String folder = playlist != null ? playlist.folder : null;
                                if (folder != null && !"".equals(folder)) {
                                    fn = folder + "/" + fn;
                                }
                                assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(fn)});
                            } catch (IOException e) {
                                e.printStackTrace();
                                pendingTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(3);

                                            trackInfoArtist = trackInfoTitle =
                                                    trackInfoAlbum =
                                                            trackInfoYear =
                                                                    trackInfoShoutcast = "";
                                            trackInfoDescription = item.description;
                                            trackInfoScrollY = 0;

                                            showingTrackInfo = true;
                                            showDialog(2);
                                        }
                                    });
                                }
                            }
                        } else {
                            // We have a remote resource, attempting to get its encoding information...
                            StreamInfoTask streamTask = new StreamInfoTask(listener);
                            pendingTask = streamTask;
                            streamTask.execute(new String[]{item.uri});
                        }
                    }
                } else if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(3);

                            showingTrackInfo = true;
                            showDialog(2);
                        }
                    });
                }
                break;
            case 2:
                if (showingTrackInfo && trackInfoView != null) {
                    titleView = trackInfoView.findViewById(R.id.title_text);
                    if (titleView != null) {
                        trackTitle = trackInfoTitle;
                        // An empty or missing title shows the "no title" string, so the title row
                        // is never blank.
                        if (trackTitle == null || trackTitle.length() <= 0) {
                            trackTitle = getString(R.string.track_has_no_title);
                        }
                        titleView.setText(trackTitle);
                    }

                    artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    artistLine = trackInfoView.findViewById(R.id.artist_line);
                    artistText = trackInfoView.findViewById(R.id.artist_text);
                    // Each section has a heading, a divider line and a text view. All three are
                    // shown or hidden together, based on whether that field has text.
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
                    } else {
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

                    albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    albumLine = trackInfoView.findViewById(R.id.album_line);
                    albumText = trackInfoView.findViewById(R.id.album_text);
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
                    } else {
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

                    yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    yearLine = trackInfoView.findViewById(R.id.year_line);
                    yearText = trackInfoView.findViewById(R.id.year_text);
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
                    } else {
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

                    shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    shoutcastText = trackInfoView.findViewById(R.id.shoutcast_text);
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
                    } else {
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

                    descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    descriptionText = trackInfoView.findViewById(R.id.description_text);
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

                            // The scroll is applied in a posted runnable because the ScrollView
                            // has to be laid out with the new text before scrollTo has any effect.
                            final ScrollView scrollView = trackInfoView.findViewById(R.id.scrollview);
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
                break;
        }
    }

    /**
     * Clears the pending task and item at once, then fills the fields on the UI thread. The empty
     * metadata instance is checked by reference. A song title is added below the item title after
     * two line separators, so "Radio" and "Tune" show as "Radio", a blank line, then "Tune".
     */
    private void showTrackInfo(final AudioItem pendingItem, final ShoutcastMetadata metadata) {
        this.pendingTask = null;
        this.pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String shoutcastInfo;
                    removeDialog(3);
                    if (metadata != null && metadata != ShoutcastMetadata.empty()) {
                        String ln = System.getProperty("line.separator");
                        String status;
                        // A nonzero status reads as online, and zero reads as offline.
                        if (metadata.status != 0) {
                            status = getString(R.string.metadata_status_online);
                        } else {
                            status = getString(R.string.metadata_status_offline);
                        }
                        if (metadata.getSongTitle().length() > 0) {
                            trackInfoTitle = pendingItem.title + ln + ln + metadata.getSongTitle();
                        } else {
                            trackInfoTitle = pendingItem.title;
                        }
                        // The Shoutcast block puts status, current and unique listeners, peak,
                        // maximum and bitrate on separate lines, each formatted from its own
                        // string resource.
                        shoutcastInfo =
                                status + ln +
                                        getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners) + ln +
                                        getString(R.string.metadata_peak_listeners, metadata.peakListeners) + ln +
                                        getString(R.string.metadata_max_listeners, metadata.maxListeners) + ln +
                                        getString(R.string.metadata_bitrate, metadata.bitrate);
                    } else {
                        trackInfoTitle = pendingItem.title;
                        shoutcastInfo = "";
                    }
                    trackInfoShoutcast = shoutcastInfo;

                    trackInfoArtist = trackInfoAlbum =
                            trackInfoYear = "";
                    trackInfoDescription = pendingItem.description;
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(2);

                    isNewHtml(pendingItem.uri);
                }
            });
        }
    }

    /**
     * A null URL counts as not new. Any other URL is new unless it equals the last one whose
     * metadata fetch failed.
     */
    private boolean isNewHtml(String result) {
        return result != null && !result.equals(lastBadHtml);
    }

    /**
     * Checks the submenu entries that match the current modes. An unknown shuffle mode falls into
     * the SHUFFLE case, and an unknown repeat mode into the OFF case.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        int id;

        MenuItem mi;
        SubMenu sub;

        mi = menu.findItem(R.id.shuffle_mode);
        if (mi != null) {
            sub = mi.getSubMenu();
            if (sub != null) {
                switch (getShuffleMode()) {
                    case SEQUENTIAL:
                        id = R.id.shuffle_mode_off;
                        break;
                    default:
                    case SHUFFLE:
                        id = R.id.shuffle_mode_on;
                        break;
                }
                mi = sub.findItem(id);
                if (mi != null) {
                    mi.setChecked(true);
                }
            }
        }

        mi = menu.findItem(R.id.repeat_mode);
        if (mi != null) {
            sub = mi.getSubMenu();
            if (sub != null) {
                switch (getRepeatMode()) {
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    default:
                    case OFF:
                        id = R.id.repeat_mode_off;
                        break;
                }
                mi = sub.findItem(id);
                if (mi != null) {
                    mi.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists are refreshed on restart. An EXPANDED status starts a new
     * expansion, and a SAVED status reloads the stored copy if it is under 24 hours old.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (this.playlistExpandable) {
            AdManager.reset();
            PlaylistStatus status = Audioplayer_1615224591_fc381739dd_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                startPlaylistLoad(86400000); // 24 hours
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reads the player type, binds the player and cache services once per start cycle, and
     * registers the three local receivers. It then syncs the controls with whatever the service is
     * doing.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            final Intent intent = new Intent("com.ixlerel.dev1070938.app1175764.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, BIND_AUTO_CREATE);
            // The cache service is bound with it, so the cache branches have a service to call.
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }

        // Each receiver is created only when its field is null, and onStop nulls the fields after
        // unregistering. A start/stop cycle therefore never registers a receiver twice.
        if (audioServiceReceiver == null) {
            IntentFilter filter =
                    new IntentFilter("com.ixlerel.dev1070938.app1175764.broadcast.STATE_CHANGED");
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

        if (ringtoneReceiver == null) {
            IntentFilter filter =
                    new IntentFilter("com.ixlerel.dev1070938.app1175764.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev1070938.app1175764.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter =
                    new IntentFilter("com.ixlerel.dev1070938.app1175764.Audioplayer_1615224591_fc381739dd.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615224591_fc381739dd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615224591_fc381739dd.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615224591_fc381739dd.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615224591_fc381739dd.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        updatePlayerUi();
    }

    /**
     * Reverses onStart. It saves an expandable playlist unless the manager is already saving or
     * expanding, cancels the cache sync, stops blinking and leaves the time label visible, unbinds
     * both services, unregisters the receivers and drops cached view references.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Audioplayer_1615224591_fc381739dd_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        if (blinkTask != null) {
            blinkTask.stop();
        }
        if (timeCurrentView != null) {
            timeCurrentView.setVisibility(View.VISIBLE);
        }
        // The pending-bind flag is copied first because the player unbind resets bindRequested.
        // The copy lets the cache unbind also cover a bind that has not connected yet.
        final boolean bindPending = bindRequested;
        if (serviceBound || bindPending) {
            unbindService(playerConnection);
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
        hideProgressAction();
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * The pause button appears only when showPause was asked for and the service is playing this
     * playlist, so a different playlist playing elsewhere still shows play. Exactly one of the two
     * buttons is visible.
     */
    private void updatePlayPauseButtons(boolean showPause) {
        showPause = showPause && isPlayingThisPlaylist();

        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A base of -1 takes the contrast colour of the toolbar theme. When the theme attribute does
     * not resolve, primaryColor keeps its previous value. The accent is an inactive tone of the
     * theme colour against primary. Transport controls, the title and the times use primary, and
     * the shuffle and repeat indicators use the accent.
     */
    private void applyThemeColors(int base) {
        if (base == -1) {
            int themeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                base = ThemeUtils.getContrastColor(ThemeUtils.getThemeColor(this, themeId));
                primaryColor = base;
            }
        } else {
            primaryColor = base;
        }
        accentColor = primaryColor;

        int themeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (themeId != 0) {
            accentColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemeColor(this, themeId), primaryColor);
        }

        ImageView iv;

        iv = findViewById(R.id.play);
        if (iv != null) {
            iv.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        iv = findViewById(R.id.pause);
        if (iv != null) {
            iv.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        TextView tv = findViewById(R.id.track_title);
        if (tv != null) {
            tv.setTextColor(primaryColor);
        }
        tv = findViewById(R.id.time_current);
        if (tv != null) {
            tv.setTextColor(primaryColor);
        }

        iv = findViewById(R.id.prev);
        if (iv != null) {
            iv.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        iv = findViewById(R.id.next);
        if (iv != null) {
            iv.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        iv = findViewById(R.id.indicator_shuffle);
        if (iv != null) {
            iv.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        iv = findViewById(R.id.indicator_repeat);
        if (iv != null) {
            iv.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        tv = findViewById(R.id.time_total);
        if (tv != null) {
            tv.setTextColor(primaryColor);
        }
    }

    /**
     * statusText is recorded even when the view is missing, so onSaveInstanceState still saves the
     * latest title.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    private void setCurrentTime(String time) {
        if (timeCurrentView == null) {
            timeCurrentView = findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }

    private void setTotalTime(String time) {
        if (timeTotalView == null) {
            timeTotalView = findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(time);
        }
    }

    /**
     * Stops the paused-state blink and makes the current-time label visible again. Without this, a
     * label could stay invisible when a blink stops half-way.
     */
    private void showCurrentTimeLabel() {
        if (blinkTask != null && timeCurrentView != null) {
            blinkTask.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks run in order: storage mounted, playlist present, index valid, item not a live stream,
     * and telephony present when the type is ringtone. Each failure shows a toast and returns. On
     * success SetRingtoneService gets the item, the playlist folder and the RingtoneManager type.
     */
    private void setAsSound(final int position, final int soundType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }

                    final Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.ixlerel.dev1070938.app1175764.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.ixlerel.dev1070938.app1175764.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.ixlerel.dev1070938.app1175764.SetRingtoneService.RINGTONE_TYPE", soundType);
                    startService(intent);
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the three RingtoneManager types used in this class have names, and any other value
     * throws IllegalArgumentException.
     */
    private String getSoundTypeName(int soundType) {
        int typeNameId;

        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE:
                typeNameId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeNameId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                typeNameId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }

        return getString(typeNameId);
    }

    /**
     * OK and Cancel share one click listener, which tells them apart by the which argument.
     * Dismissing with back goes to the cancel listener.
     */
    private void showConfirmDialog(
            String message,
            DialogInterface.OnClickListener onAcceptListener,
            DialogInterface.OnCancelListener onCancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onAcceptListener)
                .setNegativeButton(android.R.string.cancel, onAcceptListener)
                .setOnCancelListener(onCancelListener)
                .create()
                .show();
    }

    /**
     * Request codes 1 to 3 are the sound types. An empty grantResults array, as when the prompt is
     * interrupted, counts as a denial. The pending request is cleared whatever the outcome.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        pendingSoundType = -1;
        pendingTrackIndex = -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // After returning from the write-settings screen, the stored request runs again
            // through the storage step only if both pending values are still set. If the grant was
            // refused, they are dropped.
            case 50:
                if (canWriteSettings()) {
                    if (pendingSoundType != -1 && pendingTrackIndex != -1) {
                        requestStorageAndSetSound(pendingSoundType, pendingTrackIndex);
                    }
                } else {
                    pendingSoundType = -1;
                    pendingTrackIndex = -1;
                }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Moves the playlist cursor first, then reads the item through the adapter. Playback is sent
     * only when the item exists and the service is bound, with the index passed in the PLAY
     * intent. Clearing trackTitleView lets updatePlayerUi write the service's now-playing text.
     */
    private void playTrackAt(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        final TrackListAdapter adapter = (TrackListAdapter) this.recyclerView.getAdapter();

        AudioItem item = adapter != null ? (AudioItem) adapter.getItem(index) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.TRACK_INDEX", index);
            startService(intent);

            trackTitleView = null;
            // When the service connection has dropped, the PLAY intent is also used to bind again,
            // and onServiceConnected refreshes the controls. Otherwise the controls are refreshed
            // now.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, playerConnection, BIND_AUTO_CREATE);
            } else {
                updatePlayerUi();
            }
        }
    }

    /**
     * Each tick flips the current-time label between visible and invisible, giving the blink shown
     * while paused. showCurrentTimeLabel stops it and leaves the label visible.
     */
    private BlinkTimer blinkTask = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (timeCurrentView != null) {
                timeCurrentView.setVisibility(blinkOn ? View.VISIBLE : View.INVISIBLE);
                blinkOn = !blinkOn;
            }
        }
    });

    /**
     * Moves the seek bar and time label forward once a second, and schedules itself again only
     * while the service reports playing. A position of -1 shows "0:00".
     */
    private Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            if (audioService == null) {
                return;
            }

            if (seekBar == null) {
                return;
            }

            int position = audioService.getCurrentPosition();
            if (position != -1) {
                seekBar.setProgress(position);
                setCurrentTime(TimeFormatter.format(position));
            } else {
                seekBar.setProgress(position);
                setCurrentTime("0:00");
            }

            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressTicker, 1000);
            }
        }
    };

    /**
     * On connection the service instance is taken from the binder's reference, and the controls
     * are refreshed, blinking if paused. An empty service playlist receives this one. A service
     * already holding the same playlist has its instance adopted by the activity and the adapter,
     * so both share one current index. Any pending autoplay then runs.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;
            updatePlayerUi();
            if (audioService != null
                    && isPlayingThisPlaylist()
                    && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                if (blinkTask != null) {
                    blinkTask.start();
                }
            }

            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;
                    audioService.setAutoPlay(false);
                } else {
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        // Adopting the service's instance keeps the highlighted row and the
                        // playing track in step. A separate copy would drift as the service moves
                        // forward.
                        playlist = servicePlaylist;
                        audioService.retryCount = 0;
                        audioService.setAutoPlay(false);
                        TrackListAdapter rvAdapter = (TrackListAdapter) recyclerView.getAdapter();
                        if (rvAdapter != null) {
                            rvAdapter.setPlaylist(servicePlaylist);
                        }
                    }
                }

                if (autoPlayTrack >= 0) {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    pendingFirstTrack = false;
                } else if (pendingFirstTrack) {
                    playTrackAt(0);
                    pendingFirstTrack = false;
                }
            }

            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared, and audioService keeps its last reference. The next
            // playTrackAt therefore binds again.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Each connection selects the cache's data files and starts a new CacheSyncTask over
            // the current playlist. onStop cancels that task.
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheBound = true;
            audioCacheService.setCurrentFile("audio_cache.dat");
            audioCacheService.loadIfMissing("Audioplayer_1615224591_fc381739dd_cache.dat");
            cacheTask = new CacheSyncTask();
            cacheTask.activity = Audioplayer_1615224591_fc381739dd.this;
            cacheTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            cacheHelper = null;
        }
    };

    /**
     * One Toast is reused, so quick mode changes replace the text on screen instead of queuing
     * several toasts.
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
     * SHUFFLE tints the indicator with the primary colour. SEQUENTIAL and any other mode reset the
     * icon and use the accent colour.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode playbackMode) {
        ImageButton iv = findViewById(R.id.indicator_shuffle);
        if (iv != null) {
            int color = -1;
            switch (playbackMode) {
                case SHUFFLE:
                    color = primaryColor;
                    iv.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    break;
                case SEQUENTIAL:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = accentColor;
                    iv.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    color = accentColor;
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    iv.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * The local playlist takes the mode and is reshuffled, and its rows are redrawn. The service's
     * playlist is shuffled only when it is not in the same order as this one. The mode is stored
     * under "PLAYLIST_MODE", and the toast appears only for a non-empty message.
     */
    private void setShuffleMode(Playlist.ShuffleMode playbackMode, String msg) {
        if (playlist != null) {
            playlist.shuffleMode = playbackMode;
            if (playbackMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = playbackMode;
            if (playbackMode == Playlist.ShuffleMode.SHUFFLE) {
                if (playlist == null || !servicePlaylist.hasSameOrder(playlist)) {
                    servicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(playbackMode);

        SharedPreferences sp = getPrefs();
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playbackMode.name());
                editor.commit();
            }
        }

        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * OFF and ONE_TRACK pick their icon and colour, then share the final SRC_IN filter. ONE_TRACK
     * uses the single-track icon with the primary colour. Any other value applies the accent and
     * returns early.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode playbackMode) {
        final ImageView iv = findViewById(R.id.indicator_repeat);
        if (iv != null) {
            int color = -1;

            switch (playbackMode) {
                case OFF:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = accentColor;
                    break;
                case ONE_TRACK:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = primaryColor;
                    break;
                case ALL_TRACKS:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    iv.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    color = primaryColor;
                    break;
                default:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = accentColor;
                    iv.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    return;
            }

            iv.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * The mode goes to the service, the local playlist and the indicator, and is stored under
     * "REPEAT_MODE", so getRepeatMode returns it next time.
     */
    private void setRepeatMode(Playlist.RepeatMode playbackMode, String msg) {
        if (audioService != null) {
            audioService.setRepeatMode(playbackMode);
        }
        if (playlist != null) {
            playlist.repeatMode = playbackMode;
        }

        updateRepeatIndicator(playbackMode);

        SharedPreferences sp = getPrefs();
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", playbackMode.name());
                editor.commit();
            }
        }

        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * True only when both the service and the playlist exist and the service holds the same
     * playlist. Most UI updates and receiver handling depend on it.
     */
    private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * The stored value falls back to OFF, so the playlist and service fallbacks are used only when
     * getPrefs returns null. A stored name that is not an enum constant makes valueOf throw.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode playbackMode = readSavedRepeatMode();
        if (playbackMode == null) {
            if (playlist != null) {
                playbackMode = playlist.repeatMode;
            } else if (audioService != null) {
                playbackMode = audioService.getRepeatMode();
            } else {
                playbackMode = Playlist.RepeatMode.OFF;
            }
        }
        return playbackMode;
    }

    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode playbackMode = readSavedShuffleMode();
        if (playbackMode == null) {
            if (playlist != null) {
                playbackMode = playlist.shuffleMode;
            } else if (audioService != null) {
                playbackMode = audioService.getShuffleMode();
            } else {
                playbackMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return playbackMode;
    }

    /**
     * A named preference file shared by shuffle and repeat modes, separate from the per-activity
     * file used for the scroll position.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev1070938.app1175764.AudioActivity", Context.MODE_PRIVATE);
    }

    private Playlist.ShuffleMode readSavedShuffleMode() {
        Playlist.ShuffleMode playbackMode =  null;
        SharedPreferences sp = getPrefs();
        if (sp != null) {
            String playbackStr =
                    sp.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            playbackMode = Playlist.ShuffleMode.valueOf(playbackStr);
        }
        return playbackMode;
    }

    private Playlist.RepeatMode readSavedRepeatMode() {
        Playlist.RepeatMode playbackMode = null;
        SharedPreferences sp = getPrefs();
        if (sp != null) {
            String playbackStr = sp.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            playbackMode = Playlist.RepeatMode.valueOf(playbackStr);
        }
        return playbackMode;
    }

    /**
     * The playlist is handed over through the manager's static setter before the SAVE intent
     * starts, so the service can save that object under the given file name.
     */
    private void savePlaylist() {
        final Intent saveIntent = new Intent(
                "com.ixlerel.dev1070938.app1175764.Audioplayer_1615224591_fc381739dd.PlaylistManager.action.SAVE",
                null,
                this,
                Audioplayer_1615224591_fc381739dd_PlaylistManager.class);
        saveIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME", "Audioplayer_1615224591_fc381739dd_playlist.json");
        Audioplayer_1615224591_fc381739dd_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    // Hands the loaded playlist to the audio service, keeping the service's current track if it plays the same list
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) {
                Playlist.prepareComparison();
                // Both receivers assign the field before calling, so playlist here is newPlaylist.
                // A service list that matches it needs no index work. One that matches neither and
                // is a different playlist returns early, and the service keeps its own list. For
                // example, if the service plays X at index 3 and the new list has X at 5, index
                // becomes 5.
                if (!serviceList.matches(playlist)) {
                    if (!serviceList.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = serviceList.getCurrentIndex();
                    // The service list's own current index is kept only while the new list's item
                    // there is the service's current item. Otherwise that item is looked up in the new
                    // list, first with indexOf, then by path.
                    if (index == -1 || !AudioItem.areSame(
                            newPlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem sourceItem = audioService.getCurrentItem();
                        if (sourceItem != null) {
                            index = newPlaylist.indexOf(sourceItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(sourceItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The service's playback state is copied onto the new list, so rows can show
                // playing or paused before the service sends any broadcast.
                newPlaylist.playerState = audioService.getPlaybackState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.retryCount = 0;
        }
    }

    /**
     * Runs in the background over the activity's current playlist. It reconciles each cached
     * item's downloaded flag with the file on disk, restarts queued downloads, and matches
     * playing, streaming or paused states to the service. It returns whether anything changed, and
     * onPostExecute then redraws the list.
     */
    final class CacheSyncTask extends AsyncTask {
        Audioplayer_1615224591_fc381739dd activity;

        @Override
        protected Object doInBackground(Object[] params) {
            boolean changed = false;
            final AudioCacheService cacheService = activity.audioCacheService;
            if (activity.playlist != null && cacheService != null) {
                AudioItem current = AudioItem.empty();
                boolean syncWithService = false;
                // Both flags come from the same policy check. When it is false, every downloaded
                // item is treated as missing and marked not downloaded, and queued downloads are
                // not restarted.
                boolean cacheAllowed = NetworkPolicy.isAllowed();
                boolean downloadAllowed = NetworkPolicy.isAllowed();
                if (activity.audioService != null) {
                    syncWithService = activity.playlist.isSamePlaylist(
                            activity.audioService.getPlaylist());
                    if (syncWithService) {
                        current = activity.audioService.getCurrentItem();
                    }

                    int count = activity.playlist.size();
                    for (int i = 0; i < count; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem test = activity.playlist.getItem(i);
                        if (test != null) {
                            String url = test.uri;
                            // Marks the row for the service's current item. Stale playing or
                            // streaming states on other rows are reset to STOPPED.
                            final boolean currentItem = test.isSameTrack(current);

                            if (cacheService.isAvailable(url)) {
                                CacheItem item = cacheService.getItem(url);
                                // An item flagged downloaded whose file name is empty or whose
                                // file is gone is reset, so the row no longer offers the cached
                                // copy.
                                if (item.downloaded) {
                                    boolean exists = false;
                                    if (cacheAllowed && cacheService != null
                                            && item.fileName != null && item.fileName.length() > 0
                                            && new File(cacheService.getFilePath(url)).exists()
                                            ) {
                                        exists = true;
                                    }
                                    if (!exists) {
                                        cacheService.setItemDownloaded(url, false);
                                        changed = true;
                                    }
                                } else if (item.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean exists = false;
                                    if (cacheAllowed && cacheService != null
                                            && item.fileName != null && item.fileName.length() > 0
                                            && new File(cacheService.getFilePath(url)).exists()
                                            ) {
                                        exists = true;
                                    }
                                    if (exists) {
                                        cacheService.setItemDownloaded(url, true);
                                    } else {
                                        cacheService.setItemStatus(url, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }

                                CacheItem.CacheState state = item.state;
                                // QUEUED items are downloaded again only when the network policy
                                // allows it and the track can be downloaded and is not a live
                                // stream.
                                if (downloadAllowed && state == CacheItem.CacheState.QUEUED) {
                                    if (test.isDownloadable()
                                            && !test.type.isLiveStream()) {
                                        // Restart only download
                                        cacheService.download(test.uri);
                                    }
                                } else if (state == CacheItem.CacheState.PLAYING
                                        || state == CacheItem.CacheState.STREAMING) {
                                    if (!syncWithService || !currentItem) {
                                        cacheService.setItemStatus(url, CacheItem.CacheState.STOPPED);
                                        changed = true;
                                    }
                                }
                            }

                            // For the current item of the playlist the service is playing, the
                            // service's live state is written back: STREAMING or PLAYING while
                            // playing, and PAUSED while paused.
                            if (syncWithService) {
                                if (currentItem) {
                                    if (activity.audioService.isPlaying()) {
                                        if (activity.audioService.isStreaming()) {
                                            cacheService.setItemStatus(url, CacheItem.CacheState.STREAMING);
                                        } else {
                                            cacheService.setItemStatus(url, CacheItem.CacheState.PLAYING);
                                        }
                                        changed = true;
                                    } else if (activity.audioService.isPaused()) {
                                        cacheService.setItemStatus(url, CacheItem.CacheState.PAUSED);
                                        changed = true;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    int count = activity.playlist.size();
                    for (int i = 0; i < count; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem test = activity.playlist.getItem(i);
                        if (test != null) {
                            String url = test.uri;
                            if (cacheService.isAvailable(url)) {
                                CacheItem item = cacheService.getItem(url);
                                if (item.downloaded) {
                                    boolean exists = false;
                                    if (cacheAllowed && cacheService != null
                                            && item.fileName != null && item.fileName.length() > 0
                                            && new File(cacheService.getFilePath(url)).exists()
                                            ) {
                                        exists = true;
                                    }
                                    if (!exists) {
                                        cacheService.setItemDownloaded(url, false);
                                        changed = true;
                                    }
                                } else if (item.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean exists = false;
                                    if (cacheAllowed && cacheService != null
                                            && item.fileName != null && item.fileName.length() > 0
                                            && new File(cacheService.getFilePath(url)).exists()
                                            ) {
                                        exists = true;
                                    }
                                    if (exists) {
                                        cacheService.setItemDownloaded(url, true);
                                    } else {
                                        cacheService.setItemStatus(url, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
            return changed;
        }

        @Override
        protected void onPostExecute(Object changed) {
            // The result is the boxed Boolean from doInBackground. Rows are redrawn only when
            // something changed and the task was not cancelled.
            if (!isCancelled() && (Boolean) changed) {
                if (activity.recyclerView != null) {
                    RecyclerView.Adapter rvAdapter = activity.recyclerView.getAdapter();
                    if (rvAdapter != null) {
                        rvAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Asks the PlaylistManager to load the saved playlist file if it is younger than maxAge
     * milliseconds. The answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the
     * second one starts an expansion.
     */
    private void startPlaylistLoad(long maxAge)
    {
        final Intent loadIntent = new Intent(
                "com.ixlerel.dev1070938.app1175764.Audioplayer_1615224591_fc381739dd.PlaylistManager.action.LOAD",
                null,
                this,
                Audioplayer_1615224591_fc381739dd_PlaylistManager.class);
        loadIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME", "Audioplayer_1615224591_fc381739dd_playlist.json");
        loadIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadIntent);
    }

    /**
     * An expander without resource arrays becomes the manager's current playlist. The resource ids
     * travel in the intent, and SAVE_AFTER_EXPANDING asks the manager to store the result. The
     * progress action stays visible until PLAYLIST_EXPANDED or ERROR_EXPANDING hides it.
     */
    private void expandPlaylist()
    {
        final Intent expandIntent = new Intent(
                "com.ixlerel.dev1070938.app1175764.Audioplayer_1615224591_fc381739dd.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Audioplayer_1615224591_fc381739dd_PlaylistManager.class);

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.key = "Audioplayer_1615224591_fc381739dd/playlist_0";
        expander.expansionMode = Playlist.ExpansionMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.id = getClass().getName();

        Audioplayer_1615224591_fc381739dd_PlaylistManager.setCurrentPlaylist(expander.build());
        expandIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1615224591_fc381739dd_track_files);
        expandIntent.putExtra(
                "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1615224591_fc381739dd_track_titles);
        expandIntent.putExtra(
                "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1615224591_fc381739dd_track_descriptions);
        expandIntent.putExtra(
                "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1615224591_fc381739dd_track_types);
        expandIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME", "Audioplayer_1615224591_fc381739dd_playlist.json");
        expandIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);

        showProgressAction();
    }

    /**
     * Looks up the seek bar again on each call, because onStop cleared it. When this playlist is
     * playing and prepared, it sets the maximum, title, position and total time, and starts the
     * ticker if playing. When another playlist or no service is active, it disables the bar and
     * shows the no-track state.
     */
    private void updatePlayerUi()
    {
        seekBar = findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());

                    // The title is replaced only when no view is cached, no status exists or the
                    // status is the no-track placeholder. An error or custom text set earlier
                    // therefore survives.
                    if (trackTitleView == null || statusText == null
                            || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int pos = audioService.getCurrentPosition();
                    final String currentTime;
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        currentTime = TimeFormatter.format(pos);
                    } else {
                        seekBar.setProgress(0);
                        currentTime = "0:00";
                    }
                    setCurrentTime(currentTime);
                    int duration = audioService.getDuration();
                    final String totalTime;
                    if (duration != -1) {
                        totalTime = TimeFormatter.format(duration);
                    } else {
                        totalTime = "0:00";
                    }
                    setTotalTime(totalTime);

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressTicker, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // Only user drags are acted on. They seek the service when it plays this playlist,
                // and update the time label even when it does not.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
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
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                showCurrentTimeLabel();
                final RecyclerView.Adapter rvAdapter = this.recyclerView.getAdapter();
                if (rvAdapter != null) {
                    rvAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * With the refresh item present, its action view is expanded now. Before the menu exists, the
     * request is stored in progressWhenReady for onCreateOptionsMenu.
     */
    private void showProgressAction() {
        if (shuffleMenuItem != null) {
            MenuItemCompat.expandActionView(shuffleMenuItem);
            this.progressWhenReady = false;
        } else {
            this.progressWhenReady = true;
        }
    }

    private void hideProgressAction() {
        if (shuffleMenuItem != null) {
            MenuItemCompat.collapseActionView(shuffleMenuItem);
        }
        progressWhenReady = false;
    }

    public class AudioCacheServiceReceiver
        extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    }

    /**
     * Broadcasts are ignored unless the service is playing this playlist, so another playlist's
     * events never change these controls. The state extra has to be a PlaybackState name, because
     * valueOf rejects any other value.
     */
    public class AudioServiceReceiver
            extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (isPlayingThisPlaylist()) {
                if ("com.ixlerel.dev1070938.app1175764.broadcast.STATE_CHANGED".equals(action)) {
                    String stateName = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.STATE");
                    intent.getIntExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYER_TYPE", 0);

                    AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);
                    switch (state) {
                        // Preparing shows the new title and the pause button, and resets the
                        // position to 0. Playing runs a full refresh, which also starts the
                        // ticker. Paused starts the blink. Stopped resets the position and blanks
                        // the title unless it already shows the no-track text.
                        case Preparing:
                            if (audioService != null) {
                                setTrackTitle(audioService.getNowPlayingText());
                            }
                            updatePlayPauseButtons(true);
                            showCurrentTimeLabel();
                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }
                            setCurrentTime("0:00");
                            break;
                        case Playing:
                            updatePlayerUi();
                            updatePlayPauseButtons(true);
                            showCurrentTimeLabel();
                            break;
                        case Paused:
                            updatePlayPauseButtons(false);
                            if (blinkTask != null) {
                                blinkTask.start();
                            }
                            break;
                        case Stopped:
                            if (seekBar == null) {
                                seekBar = findViewById(R.id.seekbar);
                            }
                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }
                            setCurrentTime("0:00");
                            updatePlayPauseButtons(false);
                            showCurrentTimeLabel();
                            if (statusText != null
                                    && !statusText.equals(getString(R.string.no_track))) {
                                setTrackTitle("");
                            }
                            break;
                    }

                    // Rows are redrawn after any state change so the adapter can mark the current
                    // row.
                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.ixlerel.dev1070938.app1175764.broadcast.POSITION_CHANGED".equals(action)) {
                    if (seekBar != null) {
                        int pos = intent.getIntExtra("com.ixlerel.dev1070938.app1175764.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(pos);
                        setCurrentTime(TimeFormatter.format(pos));
                    }
                } else if ("com.ixlerel.dev1070938.app1175764.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String text = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.NOW_PLAYING_TEXT");
                    // Empty text becomes the no-track placeholder. While stopped with a real title
                    // showing, a new non-empty text blanks the title instead.
                    if (text == null || text.length() == 0) {
                        text = getString(R.string.no_track);
                    } else {
                        if (audioService != null
                                && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped
                                && statusText != null
                                && !statusText.equals(getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                    setTrackTitle(text);
                } else if ("com.ixlerel.dev1070938.app1175764.broadcast.TRACK_CHANGED".equals(action)) {
                } else if ("com.ixlerel.dev1070938.app1175764.broadcast.ERROR".equals(action)) {
                    String error = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.ERROR_MESSAGE");
                    if (error != null) {
                        setTrackTitle(error);
                    }
                }
            }
        }
    }

    public class SetRingtoneReceiver
            extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev1070938.app1175764.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.ixlerel.dev1070938.app1175764.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Handles the PlaylistManager results. LOADED and EXPANDED both adopt the manager's current
     * playlist, apply the stored modes, sync with the service, refresh the list and indicators,
     * and push the playlist to the service when it had none or the same one. LOADED also saves and
     * refreshes the controls, NOT_LOADED starts an expansion, and an ERROR_EXPANDING status hides
     * the progress action.
     */
    public class PlaylistManagerReceiver
            extends BroadcastReceiver
    {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615224591_fc381739dd.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))   {
                // Worked out before the field is replaced, so the service playlist is compared
                // with the playlist shown before this load.
                boolean updateService = audioService != null &&
                        (audioService.getPlaylist() == null
                                || audioService.getPlaylist().isSamePlaylist(playlist));
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist p = Audioplayer_1615224591_fc381739dd_PlaylistManager.getCurrentPlaylist();
                if (p != null) {
                    Audioplayer_1615224591_fc381739dd.this.playlist = p;
                    Audioplayer_1615224591_fc381739dd.this.playlist.repeatMode = repeatMode;
                    Audioplayer_1615224591_fc381739dd.this.playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(Audioplayer_1615224591_fc381739dd.this.playlist);

                    refreshList();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    // Saving right after a load writes the playlist together with the modes just
                    // applied to it.
                    savePlaylist();

                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }

                    updatePlayerUi();
                    if (audioService != null
                            && isPlayingThisPlaylist()
                            && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                        if (blinkTask != null) {
                            blinkTask.start();
                        }
                    }
                }
            } else if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615224591_fc381739dd.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615224591_fc381739dd.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean updateService = audioService != null &&
                        (audioService.getPlaylist() == null
                                || audioService.getPlaylist().isSamePlaylist(playlist));
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist p = Audioplayer_1615224591_fc381739dd_PlaylistManager.getCurrentPlaylist();
                if (p != null) {
                    Audioplayer_1615224591_fc381739dd.this.playlist = p;
                    Audioplayer_1615224591_fc381739dd.this.playlist.repeatMode = repeatMode;
                    Audioplayer_1615224591_fc381739dd.this.playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(Audioplayer_1615224591_fc381739dd.this.playlist);

                    refreshList();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                }
                // The progress action is hidden even when the manager returns no playlist, so the
                // refresh spinner does not keep running.
                hideProgressAction();
            } else if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615224591_fc381739dd.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615224591_fc381739dd.PlaylistManager.broadcast.ERROR".equals(action)) {
                final String statusString = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING:
                            hideProgressAction();
                            break;
                    }
                }
            }
        }
    }

    /**
     * Creates the adapter once, passing this as context and both listeners. Later calls only swap
     * its playlist. After restoring the scroll, a pending autoplay or first-track request plays
     * only when the service is stopped, or paused on another playlist. autoPlayTrack is always
     * cleared, and pendingFirstTrack is cleared only after it has been considered.
     */
    private void refreshList()
    {
        if(this.recyclerView == null)
        {
            return;
        }

        if(recyclerView.getAdapter() == null)
        {
            recyclerView.setAdapter(new TrackListAdapter(
                    Audioplayer_1615224591_fc381739dd.this,
                    Audioplayer_1615224591_fc381739dd.this,
                    Audioplayer_1615224591_fc381739dd.this,
                    playlist,
                    R.layout.audio_list_row_audioplayer_1615224591_fc381739dd));
        }
        else
        {
            final TrackListAdapter rvAdapter = (TrackListAdapter) this.recyclerView.getAdapter();
            if(rvAdapter != null)
            {
                rvAdapter.setPlaylist(playlist);
            }
        }

        restoreScrollPosition();

        if(playlist != null && audioService != null)
        {
            if(this.autoPlayTrack >= 0)
            {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if(audioService.isStopped()
                        || (audioService.isPaused() && !samePlaylist))
                {
                    playTrackAt(this.autoPlayTrack);
                }
                this.autoPlayTrack = -1;
            }
            else
            {
                if(pendingFirstTrack)
                {
                    final boolean samePlaylist =
                            playlist.isSamePlaylist(audioService.getPlaylist());
                    if(audioService.isStopped()
                            || (audioService.isPaused() && !samePlaylist))
                    {
                        playTrackAt(0);
                    }
                }
                else
                {
                    // Neither autoplay nor a first-track request is pending, so nothing more
                    // happens and pendingFirstTrack stays false.
                    return;
                }
            }
            pendingFirstTrack = false;
        }
    }

    /**
     * Reads the index that saveScrollPosition stored, and defaults to the top (0) when nothing was
     * saved.
     */
    private void restoreScrollPosition()
    {
        SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
        if (sp != null) {
            int firstVisiblePosition = sp.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(firstVisiblePosition);
            }
        }
    }
}
