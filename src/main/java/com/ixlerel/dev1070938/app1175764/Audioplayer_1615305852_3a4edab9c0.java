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
 * Lists the tracks of a bundled playlist and controls their playback through {@link AudioService}.
 */
public class Audioplayer_1615305852_3a4edab9c0 extends AndromoActivity
        implements View.OnClickListener, TrackListAdapter.ItemClickListener, TrackListAdapter.ContextMenuListener {

    private static boolean enabled = true;
    /**
     * Static, so every instance of this screen shares one helper; isParentReachable passes itself
     * and a fixed string to it and returns its answer unchanged.
     */
    private static AndromoActivity.ActivityHelper parentChecker = new AndromoActivity.ActivityHelper();

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * -1 means not resolved yet; onCreate fills it from AppColors.getThemeId, and the value is
     * later passed to AppColors.getAppName to build the fallback share text.
     */
    int themeIndex = -1;

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1615305852_3a4edab9c0_activity_title);
    }

    /**
     * Only ever cleared here, when the cache service disconnects.
     */
    private CacheHelper pendingAction;
    /**
     * Holds one of the REQUEST_CODE_CONTEXT_MENU_* values while a write-settings or storage
     * permission prompt is open, with pendingTrackIndex holding the row it was asked for; -1 in
     * either means nothing is pending. Both are reset together on deny, cancel, after
     * performSetSound finishes and after onRequestPermissionsResult, so a stale pair is never
     * replayed.
     */
    private int pendingPermissionType = -1;
    private int pendingTrackIndex = -1;

    /**
     * Only the write-settings round trip is handled here. The result code from the settings screen
     * is not consulted; the permission is checked again directly, and if it is now held the stored
     * type and index go through performSetSound, which may still raise the storage permission
     * prompt. The super call runs for every request code, including this one.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_WRITE_SETTINGS_PERMISSION) {
            if (canWriteSettings()) {
                if (pendingPermissionType != -1 && pendingTrackIndex != -1) {
                    performSetSound(pendingPermissionType, pendingTrackIndex);
                }
            } else {
                pendingPermissionType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean canWriteSettings() {
        // Before API 23 (Marshmallow) there is no runtime write-settings check, so older devices
        // are treated as already allowed.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? Settings.System.canWrite(this)
                : true;
    }

    /**
     * The pending type and index are stored before the dialog opens because the answer arrives
     * later, either in this dialog's listeners or in onActivityResult after the settings screen
     * returns. OK opens the system screen for this package with request code 50; Cancel, any other
     * button or dismissing the dialog clears both fields.
     */
    private void requestWriteSettings(int pendingType, int trackIndex) {
        pendingPermissionType = pendingType;
        pendingTrackIndex = trackIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package URI must name this app's own package for the settings screen
                        // to show this app's toggle; it is written out as a literal rather than
                        // read from the context.
                        intent.setData(Uri.parse("package:com.ixlerel.dev1070938.app1175764"));
                        startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS_PERMISSION);
                        return;
                    }
                    case DialogInterface.BUTTON_NEGATIVE:
                    default: {
                        pendingPermissionType = -1;
                        pendingTrackIndex = -1;
                        return;
                    }
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingPermissionType = -1;
                pendingTrackIndex = -1;
            }
        });
    }

    /**
     * One click listener serves both buttons and tells them apart by the which argument, while the
     * separate cancel listener covers dismissal by back press or touching outside, which does not
     * reach the click listener.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
                                   DialogInterface.OnCancelListener cancelling) {
        new AlertDialog.Builder(this)
                .setMessage(message).setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelling)
                .create().show();
    }

    /**
     * Registered in onStart and unregistered in onStop through the local broadcast manager, so it
     * only hears the two ringtone service results while the screen is started.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both results are received, neither needs handling here
            if ("com.ixlerel.dev1070938.app1175764.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.ixlerel.dev1070938.app1175764.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Checks run in a fixed order and each failure shows a long toast and stops: external storage
     * mounted, playlist present, index valid with a non-null item, item not a live stream, and for
     * TYPE_RINGTONE a cellular radio present. Only when all pass is SetRingtoneService started
     * with the item, the playlist folder and the RingtoneManager type. For example index 3 with
     * TYPE_ALARM on a Wi-Fi-only tablet passes the radio check, because that check applies to
     * ringtones only.
     */
    private void setAsSound(int index, int ringtoneType) {
        boolean storageReady = isExternalStorageReady();
        if (storageReady) {
            AudioItem item = null;
            if (playlist != null) {
                // An out-of-range index becomes a null item here, which falls through to the
                // could-not-get-selected-item toast instead of an exception.
                item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
                if (item != null) {
                    // A live stream has no finite file to store, so it is refused for every sound
                    // type, with the type's display name inserted into the message.
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Notification and alarm sounds are allowed without a radio; only the ringtone
                    // is refused.
                    if (!hasCellularRadio() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                    // The item travels as an intent extra, which relies on AudioItem being
                    // parcelable; the folder is needed because an item's uri may be relative to
                    // it.
                    serviceIntent.putExtra("com.ixlerel.dev1070938.app1175764.SetRingtoneService.AUDIO_ITEM", item);
                    serviceIntent.putExtra("com.ixlerel.dev1070938.app1175764.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    serviceIntent.putExtra("com.ixlerel.dev1070938.app1175764.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(serviceIntent);
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    private boolean hasCellularRadio() {
        // A missing TelephonyManager counts as having a radio, so only a device that reports
        // PHONE_TYPE_NONE is treated as radio-less. onCreateContextMenu uses the same test to hide
        // the ringtone entry.
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageReady() {
        // Only the fully mounted, writable state passes; read-only, shared or removed media all
        // fail.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Maps a RingtoneManager type to its localized display name for the toasts in setAsSound. Any
     * other value throws IllegalArgumentException; the callers in this class pass only the three
     * RingtoneManager constants.
     */
    private String getSoundTypeName(int ringtoneType) {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE: {
                return getString(R.string.ringtone);
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                return getString(R.string.notification_sound);
            }
            case RingtoneManager.TYPE_ALARM: {
                return getString(R.string.alarm_sound);
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
            }
        }
    }

    /**
     * Mirrors the last text given to setTrackTitle so other code can compare it with the no_track
     * string and so it can be saved and restored even when the title view is missing.
     */
    private String statusText;

    /**
     * Set on connection, cleared only in onDestroy, so it may still point at the service after
     * onStop unbinds.
     */
    private AudioService audioService;
    /**
     * True from onServiceConnected until disconnection or onStop. bindRequested is set as soon as
     * bindService is called, so onStart does not bind twice before the connection arrives and
     * onStop can unbind a binding that has not connected yet.
     */
    private boolean audioServiceBound = false;
    private boolean bindRequested = false;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Created on the thread that builds the activity, the main thread, and used to post dialog
     * work from fetch callbacks onto it.
     */
    private final Handler handler = new Handler();
    private LocalBroadcastManager localBroadcastManager;

    private static String getAnalyticsEvent() {
        // Builds the event name from the lowercased activity type, giving "audio_event".
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * The view is looked up lazily and re-looked up after onStop nulls it; statusText is updated
     * even when the view is absent so later comparisons still see the intended text.
     */
    private void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Same lazy lookup as setTrackTitle; currentTimeView is also the view the blink timer hides
     * and shows.
     */
    private void setCurrentTime(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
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

    /**
     * Flipped on every blink tick so the current-time label alternates between visible and
     * invisible while playback is paused.
     */
    private boolean titleBlinkVisible = false;
    private BlinkTimer titleBlinker;
    {
        // Toggles the current time display while blinking
        titleBlinker = new BlinkTimer(new Runnable() {
            @Override
            public void run() {
                // Before the current-time view has been looked up the tick does nothing, so the
                // visibility flag does not drift.
                if (currentTimeView != null) {
                    currentTimeView.setVisibility(titleBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                    titleBlinkVisible = !titleBlinkVisible;
                }
            }
        });
    }

    /**
     * Reconciles the cache service's per-item records with the files on disk and with the player's
     * current state, off the main thread, and reports whether anything changed. owner must be set
     * before execute, which cacheServiceConnection does. Fields of the owning activity are read
     * directly from the background thread, so a later change to the activity's playlist or
     * services can be seen part-way through a pass.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {

        Audioplayer_1615305852_3a4edab9c0 owner;

        @Override
        protected Boolean doInBackground(Void... params) {
            // Taken once so the whole pass talks to the same cache service even if the activity's
            // field changes meanwhile.
            AudioCacheService cacheService = owner.audioCacheService;
            boolean changed = false;
            if (owner.playlist != null && cacheService != null) {
                // cacheAvailable decides whether an existing cached file may be trusted,
                // downloadAllowed whether queued downloads may start; both come from
                // NetworkPolicy.isAllowed().
                boolean cacheAvailable = NetworkPolicy.isAllowed();
                boolean downloadAllowed = NetworkPolicy.isAllowed();
                // With a bound audio service the pass also sets playing, streaming, paused or
                // stopped states; without one it only corrects the downloaded flags.
                if (owner.audioService != null) {
                    boolean isSamePlaylist = owner.playlist.isSamePlaylist(owner.audioService.getPlaylist());
                    // When the service plays another playlist the comparison item is
                    // AudioItem.empty(), so no row in this playlist is treated as the current
                    // track.
                    AudioItem audioPlayerItem = isSamePlaylist ? owner.audioService.getCurrentItem() : AudioItem
                            .empty();
                    for (int i = 0, size = owner.playlist.size(); i < size; i++) {
                        // Checked per item so that the cancel(true) from onStop ends the pass
                        // early instead of finishing the whole list.
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = owner.playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }
                        String key = item.uri;
                        boolean isSameItem = item.isSameTrack(audioPlayerItem);
                        if (cacheService.isAvailable(key)) {
                            CacheItem cacheItem = cacheService.getItem(key);
                            // A record marked downloaded whose file is gone, or that may not be
                            // trusted, loses the flag. For example a downloaded track whose cached
                            // file was deleted gets setItemDownloaded(false) and changed becomes
                            // true.
                            if (cacheItem.downloaded) {
                                if (!(cacheAvailable && isCachedFileAvailable(cacheService, key))) {
                                    cacheService.setItemDownloaded(key, false);
                                    changed = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                if (cacheAvailable && isCachedFileAvailable(cacheService, key)) {
                                    cacheService.setItemDownloaded(key, true);
                                } else {
                                    cacheService.setItemStatus(key, CacheItem.CacheState.NONE);
                                }
                                changed = true;
                            }
                            // Read from the record fetched above, before the updates made in this
                            // iteration.
                            CacheItem.CacheState cacheState = cacheItem.state;
                            // A queued item starts downloading only when it is downloadable and
                            // not a live stream; other queued items stay queued.
                            if (downloadAllowed && cacheState == CacheItem.CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.type.isLiveStream()) {
                                    cacheService.download(item.uri);
                                }
                            } else if (cacheState == CacheItem.CacheState.PLAYING
                                    || cacheState == CacheItem.CacheState.STREAMING) {
                                // A PLAYING or STREAMING status left on any row that is not the
                                // service's current track of this playlist is reset to STOPPED.
                                if (!isSamePlaylist || !isSameItem) {
                                    cacheService.setItemStatus(key, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // Sits outside the isAvailable check, so the current track gets its status
                        // even when the cache had no record for it. A stopped player sets nothing
                        // here.
                        if (isSamePlaylist && isSameItem) {
                            if (owner.audioService.isPlaying()) {
                                if (owner.audioService.isStreaming()) {
                                    cacheService.setItemStatus(key, CacheItem.CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    cacheService.setItemStatus(key, CacheItem.CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (owner.audioService.isPaused()) {
                                cacheService.setItemStatus(key, CacheItem.CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // No audio service: only the downloaded flag and DOWNLOADED state are
                    // corrected, using the same file test as above.
                    for (int i = 0, size = owner.playlist.size(); i < size; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = owner.playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }
                        String key = item.uri;
                        if (cacheService.isAvailable(key)) {
                            CacheItem cacheItem = cacheService.getItem(key);
                            if (cacheItem.downloaded) {
                                if (cacheAvailable && isCachedFileAvailable(cacheService, key)) {
                                    // Nothing changed for this item, so the continue skips the
                                    // changed = true below.
                                    continue;
                                } else {
                                    cacheService.setItemDownloaded(key, false);
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                if (cacheAvailable && isCachedFileAvailable(cacheService, key)) {
                                    cacheService.setItemDownloaded(key, true);
                                } else {
                                    cacheService.setItemStatus(key, CacheItem.CacheState.NONE);
                                }
                            } else {
                                // Any other state needs no correction without a player, and is
                                // skipped the same way.
                                continue;
                            }
                            // Reached only after one of the two corrections above has been
                            // applied.
                            changed = true;
                        }
                    }
                }
            }
            return changed;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Boolean changed) {
            // Runs on the main thread. The adapter is redrawn only when the task was not
            // cancelled, something changed and the list exists; a cancelled task leaves the list
            // as it is.
            if (!isCancelled() && changed && owner.recyclerView != null) {
                RecyclerView.Adapter adapter = owner.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
    /**
     * One task per cache service connection; onStop cancels it and drops the reference.
     */
    private CacheSyncTask cacheTask;

    /**
     * One Toast is reused so a quick series of messages replaces the text of the visible toast
     * instead of queuing several.
     */
    private Toast toast = null;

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

    @Override
    protected void onToolbarSwatchReady(int toolbarColor, int themeTextColor) {
        // -1 means no toolbar colour was extracted; the previous colour and the control bar
        // background are then left alone, but theme colours are still applied, falling back to the
        // theme when themeTextColor is also -1.
        if (toolbarColor != -1) {
            this.toolbarColor = toolbarColor;
            LinearLayout lowerControlBar = (LinearLayout) findViewById(R.id.music_controls);
            if (lowerControlBar != null) {
                lowerControlBar.setBackgroundColor(this.toolbarColor);
            }
        }
        applyThemeColors(themeTextColor);
    }
    /**
     * Last toolbar colour other than -1, also painted on the lower control bar.
     */
    private int toolbarColor;

    /**
     * Starting tints used until applyThemeColors(-1) runs at the end of onCreate; the shuffle and
     * repeat indicators read these two fields every time they are updated.
     */
    private int primaryColor = -536870913;
    private int accentColor = -536870913;

    /**
     * With -1, primaryColor becomes the contrast colour of the toolbar theme's colour, otherwise
     * the given swatch text colour. accentColor starts as primaryColor and becomes the inactive
     * variant of the toolbar theme's colour against it when that theme resolves. Primary tints the
     * play, pause, previous and next icons and the title and time labels; accent tints the shuffle
     * and repeat indicators, which updateShuffleIndicator and updateRepeatIndicator later retint
     * when a mode is on.
     */
    private void applyThemeColors(int swatchBodyTextColor) {
        if (swatchBodyTextColor == -1) {
            int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            // When the toolbar_theme attribute resolves to 0, primaryColor keeps its previous
            // value.
            if (toolbarTheme != 0) {
                primaryColor = ThemeUtils.getContrastColor(ThemeUtils.getThemeColor(this, toolbarTheme));
            }
        } else {
            primaryColor = swatchBodyTextColor;
        }
        accentColor = primaryColor;
        int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            accentColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemeColor(this, toolbarTheme), primaryColor);
        }
        ImageView playIcon = (ImageView) findViewById(R.id.play);
        if (playIcon != null) {
            playIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseIcon = (ImageView) findViewById(R.id.pause);
        if (pauseIcon != null) {
            pauseIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitleLabel = (TextView) findViewById(R.id.track_title);
        if (trackTitleLabel != null) {
            trackTitleLabel.setTextColor(primaryColor);
        }
        TextView currentTimeLabel = (TextView) findViewById(R.id.time_current);
        if (currentTimeLabel != null) {
            currentTimeLabel.setTextColor(primaryColor);
        }
        ImageView prevIcon = (ImageView) findViewById(R.id.prev);
        if (prevIcon != null) {
            prevIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextIcon = (ImageView) findViewById(R.id.next);
        if (nextIcon != null) {
            nextIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView totalTimeLabel = (TextView) findViewById(R.id.time_total);
        if (totalTimeLabel != null) {
            totalTimeLabel.setTextColor(primaryColor);
        }
    }

    /**
     * Passed to the playlist manager for load, save and expand requests and to createLoadIntent,
     * so all of them address the same saved file.
     */
    private final static String PLAYLIST_FILENAME = "Audioplayer_1615305852_3a4edab9c0_playlist.json";

    /**
     * Replaced by the manager's playlist after load or expand, and by the service's instance when
     * the service already holds the same playlist, so the list then reflects the service's current
     * index and order.
     */
    private Playlist playlist;
    /**
     * True when the track resources need expanding, per Playlist.isExpandable; it makes onStop
     * save the playlist and onRestart reload or re-expand it, and it survives recreation through
     * the saved state.
     */
    private boolean playlistExpandable;
    /**
     * When true, track 0 is played once both a playlist and the service are available; onCreate
     * sets it false, and it is cleared again after use.
     */
    private boolean pendingAutoPlay;
    /**
     * Set in onRetainCustomNonConfigurationInstance and reset in onPause.
     */
    private boolean retainingConfig;

    /**
     * Track to play once both playlist and service exist, taken from the AutoPlayTrack intent
     * extra only on a fresh start; updateListAdapter or onServiceConnected, whichever finds both
     * first, consumes it and resets it to -1.
     */
    private int autoPlayTrackIndex = -1;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Held only while the refresh action is in the menu. refreshAnimating records that an
     * animation was requested before the item existed, so onCreateOptionsMenu can start it later.
     */
    private MenuItem refreshMenuItem;

    private boolean refreshAnimating;
    private boolean needRefreshAction;

    /**
     * True while the track info dialog is open; saved across recreation so the dialog can be
     * rebuilt from the stored trackInfo fields.
     */
    boolean showingTrackInfo;

    private boolean isCurrentPlaylistPlaying() {
        // True whenever the service is bound and holds the same playlist as this screen, whatever
        // its playback state, including stopped.
        return audioService != null && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * The adapter is created once with this screen's row layout and afterwards only given the new
     * playlist, then the saved scroll position is restored. Auto-play never interrupts other
     * playback: it plays only when the service is stopped, or paused on a different playlist. For
     * example autoPlayTrackIndex 2 with the service playing another list plays nothing, yet the
     * index is still reset to -1, so the request is used up.
     */
    private void updateListAdapter() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            TrackListAdapter adapter = new TrackListAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1615305852_3a4edab9c0);
            recyclerView.setAdapter(adapter);
        } else {
            TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();
        if (playlist != null && audioService != null) {
            if (autoPlayTrackIndex >= 0) {
                boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isSamePlaylist)) {
                    playTrack(autoPlayTrackIndex);
                }
                autoPlayTrackIndex = -1;
            } else if (pendingAutoPlay) {
                boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isSamePlaylist)) {
                    playTrack(0);
                }
            } else {
                // Neither auto-play request is pending, so pendingAutoPlay is left as it is.
                return;
            }
            pendingAutoPlay = false;
        }
    }

    /**
     * Saves the first fully visible row, using 0 when none is fully visible or the list is empty,
     * plus the playlist's player state and current index. These go to this activity's own
     * preferences, not the shared mode file, and commit writes synchronously so the values exist
     * before the activity can be killed.
     */
    private void saveListPosition() {
        if (layoutManager == null) {
            return;
        }
        int index = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (index == -1) {
            index = 0;
        }
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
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

    /**
     * Called every time the adapter is updated, so each playlist refresh scrolls back to the saved
     * row, defaulting to row 0.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * A named file shared by every instance of this screen, kept apart from the activity
     * preferences used for the list position.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev1070938.app1175764.AudioActivity",
                Context.MODE_PRIVATE);
    }

    /**
     * The SEQUENTIAL default means a missing key still yields a mode, so null comes back only when
     * no preferences object is available. A stored string that is not a ShuffleMode constant makes
     * valueOf throw IllegalArgumentException.
     */
    private Playlist.ShuffleMode loadSavedShuffleMode() {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            return Playlist.ShuffleMode.valueOf(prefs
                    .getString("PLAYLIST_MODE",
                            Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return null;
    }

    /**
     * Same rule as the shuffle mode, with OFF as the default for a missing key.
     */
    private Playlist.RepeatMode loadSavedRepeatMode() {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            return Playlist.RepeatMode.valueOf(prefs
                    .getString("REPEAT_MODE",
                            Playlist.RepeatMode.OFF.name()));
        }
        return null;
    }

    /**
     * The saved preference wins. Because it is non-null whenever preferences exist, the fallbacks
     * to the playlist's mode, then the service's, then SEQUENTIAL apply only when no preferences
     * object is returned.
     */
    private Playlist.ShuffleMode getShuffleMode() {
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
     * Mirrors getShuffleMode, ending in OFF.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = loadSavedRepeatMode();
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
     * Builds a resource-less playlist with this screen's key, AUTOMATIC expansion, the saved modes
     * and the class name as id, and places it in the manager's static slot before starting the
     * EXPAND request with the ids of the four track arrays. The manager answers with
     * PLAYLIST_EXPANDED or ERROR, both of which stop the refresh animation started here.
     */
    private void expandPlaylist() {
        Intent intent = new Intent(
                "com.ixlerel.dev1070938.app1175764.Audioplayer_1615305852_3a4edab9c0.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Audioplayer_1615305852_3a4edab9c0_PlaylistManager.class
        );
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.key = "Audioplayer_1615305852_3a4edab9c0/playlist_15";
        expander.expansionMode = Playlist.ExpansionMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode  = getRepeatMode();
        expander.id = getClass().getName();
        // Must happen before startService, since the manager reads the playlist from this static
        // slot rather than from the intent.
        Audioplayer_1615305852_3a4edab9c0_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1615305852_3a4edab9c0_track_files);
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1615305852_3a4edab9c0_track_titles);
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1615305852_3a4edab9c0_track_descriptions);
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1615305852_3a4edab9c0_track_types);
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        // Asks the manager to write the expanded playlist to PLAYLIST_FILENAME, so a later load
        // can find it.
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    /**
     * The manager answers with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which makes this
     * screen expand the resources instead. onCreate and onRestart pass 86,400,000 ms; onCreate
     * passes 0 instead when a track info dialog was open or being fetched.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent(
                "com.ixlerel.dev1070938.app1175764.Audioplayer_1615305852_3a4edab9c0.PlaylistManager.action.LOAD",
                null,
                this,
                Audioplayer_1615305852_3a4edab9c0_PlaylistManager.class
        );
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * The playlist goes through the manager's static slot, as with expansion, and the intent
     * carries only the file name.
     */
    private void savePlaylist() {
        Intent intent = new Intent(
                "com.ixlerel.dev1070938.app1175764.Audioplayer_1615305852_3a4edab9c0.PlaylistManager.action.SAVE",
                null,
                this,
                Audioplayer_1615305852_3a4edab9c0_PlaylistManager.class
        );
        intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Audioplayer_1615305852_3a4edab9c0_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    private void startRefreshAnimation() {
        // If the menu item does not exist yet the flag stays true, so onCreateOptionsMenu starts
        // the animation later; the flag is also saved across recreation as
        // StartProgressWhenActionReady.
        refreshAnimating = true;
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            refreshAnimating = false;
        }
    }

    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        // The flag is cleared even without a menu item, so an animation requested earlier is not
        // started later.
        refreshAnimating = false;
    }

    /**
     * Ignores every player broadcast unless the service is bound and holds this screen's playlist.
     * A STATE_CHANGED state string is turned into a PlaybackState with valueOf, which throws on an
     * unknown name; each state adjusts the controls and the list is then redrawn so rows show the
     * new state.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isCurrentPlaylistPlaying()) {
                return;
            }
            if ("com.ixlerel.dev1070938.app1175764.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent
                        .getStringExtra("com.ixlerel.dev1070938.app1175764.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYER_TYPE", 0);
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateString);
                switch (state) {
                    // Preparing shows the pause button, resets the position to 0:00 and stops any
                    // blink, with the title taken from the service.
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopTitleBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    }
                    // Paused shows the play button and blinks the current time until playing or
                    // stopping resumes.
                    case Paused:
                        updatePlayPauseButtons(false);
                        startTitleBlink();
                        break;
                    // Playing re-reads duration and position through refreshPlayerUi, which also
                    // restarts the once-a-second progress updates.
                    case Playing: {
                        refreshPlayerUi();
                        updatePlayPauseButtons(true);
                        stopTitleBlink();
                        break;
                    }
                    // Stopped resets position and time and clears the title, unless the title
                    // already shows the no_track text, which is kept.
                    case Stopped: {
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        String text = "0:00";
                        setCurrentTime(text);
                        updatePlayPauseButtons(false);
                        stopTitleBlink();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    }
                    default:
                        break;
                }
                // recyclerView is assigned in onCreate, before onStart registers this receiver.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev1070938.app1175764.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The position arrives in the same units as the seek bar maximum, which
                    // refreshPlayerUi sets from the service's duration; without a seek bar the
                    // broadcast is ignored.
                    int seekPosition = intent.getIntExtra(
                            "com.ixlerel.dev1070938.app1175764.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    String text = TimeFormatter.format(seekPosition);
                    setCurrentTime(text);
                }
            } else if ("com.ixlerel.dev1070938.app1175764.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
                String currentInfo = intent
                        .getStringExtra("com.ixlerel.dev1070938.app1175764.extra.NOW_PLAYING_TEXT");
                // An empty text shows no_track. A non-empty text is blanked when the player is
                // stopped and the title does not already read no_track, so a stopped player does
                // not show a stale track name.
                if (currentInfo == null || currentInfo.length() == 0) {
                    currentInfo = getString(R.string.no_track);
                } else if (audioService != null
                        && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped
                        && statusText != null
                        && !statusText.equals(getString(R.string.no_track))) {
                    currentInfo = "";
                }
                setTrackTitle(currentInfo);
            } else if ("com.ixlerel.dev1070938.app1175764.broadcast.TRACK_CHANGED".equals(action)) {
                // Track changes are handled through STATE_CHANGED
            } else if ("com.ixlerel.dev1070938.app1175764.broadcast.ERROR".equals(action)) {
                String message = intent
                        .getStringExtra("com.ixlerel.dev1070938.app1175764.extra.ERROR_MESSAGE");
                if (message != null) {
                    // An error message replaces the title; a broadcast without a message changes
                    // nothing.
                    setTrackTitle(message);
                }
            }
        }
    }

    /**
     * Values the track info dialog shows; they are filled before showDialog(DIALOG_TRACK_INFO),
     * read in onPrepareDialog and saved across recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;

    /**
     * The item whose information is being fetched: set from the context menu, consumed in
     * onPrepareDialog for DIALOG_GET_INFO and saved as a parcelable, so a recreated screen fetches
     * again.
     */
    AudioItem pendingInfoItem;

    /**
     * The running fetch, cancelled by the progress dialog's cancel and by onDestroy.
     */
    TrackInfoTask infoTask;

    /**
     * Stream address whose metadata fetch failed as unreachable or not a status page; volatile so
     * that a write from one thread is seen by others, since it is written from a fetch callback.
     */
    volatile String lastBadHtml;

    private boolean isNewHtml(String html) {
        // True for a non-null address other than the last failed one. For example with lastBadHtml
        // set to an address and the same item requested again, the result is false and the dialog
        // opens with empty metadata without a new fetch.
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * May be called from fetch callbacks, so the dialog work is posted to the main-thread handler.
     * The task and pending item are cleared first, so a cancel of the progress dialog racing with
     * this call does nothing, and the pending item is no longer saved. Metadata text is built only
     * when info is present and not the ShoutcastMetadata.empty() instance, compared by reference.
     */
    void showTrackInfoDialog(final AudioItem item, final ShoutcastMetadata info) {
        infoTask = null;
        pendingInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_GET_INFO);
                    String metadata;
                    if (info != null && info != ShoutcastMetadata.empty()) {
                        String separator = System.getProperty("line.separator");
                        // A non-empty song title is appended after a blank line under the item
                        // title; otherwise the item title alone is used.
                        if (info.getSongTitle().length() > 0) {
                            trackInfoTitle = item.title + separator
                                    + separator + info.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        // Any non-zero status counts as online; the remaining lines add listener
                        // counts and bitrate, each ending in the platform line separator except
                        // the last.
                        metadata = getString(info.status != 0 ? R.string.metadata_status_online
                                : R.string.metadata_status_offline) + separator;
                        metadata += getString(
                                R.string.metadata_current_listeners,
                                info.currentListeners,
                                info.uniqueListeners) + separator;
                        metadata += getString(
                                R.string.metadata_peak_listeners,
                                info.peakListeners) + separator;
                        metadata += getString(
                                R.string.metadata_max_listeners,
                                info.maxListeners) + separator;
                        metadata += getString(R.string.metadata_bitrate,
                                info.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                        metadata = "";
                    }
                    trackInfoShoutcast = metadata;
                    // Streams have no artist, album or year here, so those sections are hidden by
                    // onPrepareDialog.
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
    }

    /**
     * Exactly one of play and pause is visible: pause only when the argument is true and the
     * service holds this playlist. For example a true argument while the service plays another
     * list still shows the play button.
     */
    private void updatePlayPauseButtons(boolean isServiceActive) {
        boolean isCurrentPlaylistPlaying = isServiceActive && isCurrentPlaylistPlaying();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton
                    .setVisibility(!isCurrentPlaylistPlaying ? View.VISIBLE : View.GONE);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton
                    .setVisibility(isCurrentPlaylistPlaying ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The seek bar is looked up again on each call. When the service is missing or on another
     * playlist, the bar is disabled and every control reset to the idle state. Otherwise a
     * prepared player sets the bar's maximum to the duration, fills the times (a -1 position or
     * duration shows 0:00) and, while playing, schedules progressUpdater one second later. The
     * seek listener is attached again on every call, and the play and pause buttons follow the
     * service's playing flag.
     */
    private void refreshPlayerUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar == null) {
            return;
        }
        boolean enabled = audioService != null && isCurrentPlaylistPlaying();
        seekBar.setEnabled(enabled);
        if (!enabled) {
            seekBar.setProgress(0);
            updatePlayPauseButtons(false);
            String text = "0:00";
            setCurrentTime(text);
            setTotalTime(text);
            text = getString(R.string.no_track);
            setTrackTitle(text);
            stopTitleBlink();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return;
        }
        if (audioService.isPrepared()) {
            seekBar.setMax(audioService.getDuration());
            // The service's now-playing text is used only when no title is shown yet, so a message
            // such as an error set by a broadcast is not overwritten.
            if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                String text = audioService.getNowPlayingText();
                setTrackTitle(text);
            }
            String text;
            int pos = audioService.getCurrentPosition();
            if (pos != -1) {
                seekBar.setProgress(pos);
                text = TimeFormatter.format(pos);
            } else {
                seekBar.setProgress(0);
                text = "0:00";
            }
            setCurrentTime(text);
            int total = audioService.getDuration();
            text = total != -1 ? TimeFormatter.format(total) : "0:00";
            setTotalTime(text);
            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000);
            }
        } else {
            seekBar.setProgress(0);
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // fromUser keeps the programmatic setProgress calls from progressUpdater and the
                // receiver from seeking the player; the time label follows the drag even when
                // another playlist is active, but the seek is sent only for this playlist.
                if (fromUser && audioService != null) {
                    if (isCurrentPlaylistPlaying()) {
                        audioService.seekTo(progress);
                    }
                    setCurrentTime(TimeFormatter.format(progress));
                }
            }
        });
        updatePlayPauseButtons(audioService.isPlaying());
    }

    /**
     * Restores visibility because the blink may have stopped on its hidden phase; with no
     * current-time view yet the blinker is not stopped here.
     */
    private void stopTitleBlink() {
        if (titleBlinker != null && currentTimeView != null) {
            titleBlinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void startTitleBlink() {
        if (titleBlinker != null) {
            titleBlinker.start();
        }
    }

    /**
     * Updates the bar and time once a second and stops rescheduling itself once the service is not
     * playing or the seek bar reference is gone, which onStop ensures by nulling it.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService == null) {
                return;
            }
            if (seekBar != null) {
                int pos = audioService.getCurrentPosition();
                if (pos != -1) {
                    seekBar.setProgress(pos);
                    String text = TimeFormatter.format(pos);
                    setCurrentTime(text);
                } else {
                    seekBar.setProgress(pos);
                    String text = "0:00";
                    setCurrentTime(text);
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    /**
     * The binder carries a reference to the service instance. On connection the controls are
     * refreshed and, if this playlist is paused, the time blinks. A service with no tracks is
     * given this screen's playlist; a service already on the same playlist has its instance
     * adopted, so list and service share one object. Pending auto-play is then served, and the
     * indicators show the saved modes.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            audioService = (AudioService) binder.serviceRef.get();
            audioServiceBound = true;
            refreshPlayerUi();
            if (audioService != null && isCurrentPlaylistPlaying()
                    && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                startTitleBlink();
            }
            if (playlist != null && audioService != null) {
                Playlist service_playlist = audioService.getPlaylist();
                if (service_playlist == null || service_playlist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    // Resetting retryCount and turning auto-play off means this handover alone
                    // does not start playback.
                    audioService.retryCount = 0;
                    audioService.setAutoPlay(false);
                } else {
                    if (playlist.isSamePlaylist(service_playlist)) {
                        playlist = service_playlist;
                        audioService.retryCount = 0;
                        audioService.setAutoPlay(false);
                        TrackListAdapter adapter = (TrackListAdapter) recyclerView
                                .getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(service_playlist);
                        }
                    }
                }
                // The index takes priority over pendingAutoPlay, and both are cleared once one of
                // them has played.
                if (autoPlayTrackIndex >= 0) {
                    playTrack(autoPlayTrackIndex);
                    autoPlayTrackIndex = -1;
                    pendingAutoPlay = false;
                } else if (pendingAutoPlay) {
                    playTrack(0);
                    pendingAutoPlay = false;
                }
            }
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps pointing at the old instance until
            // onDestroy.
            audioServiceBound = false;
        }
    };

    // Audio cache
    private boolean cacheServiceBound;
    /**
     * Null until the cache service connects and again after onStop; several context menu actions
     * fall back to service intents while it is null.
     */
    private AudioCacheService audioCacheService;

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The data file is set and loaded before the sync task starts, so the task sees the
            // stored records.
            ServiceBinder binder = (ServiceBinder) service;
            audioCacheService = (AudioCacheService) binder.serviceRef.get();
            cacheServiceBound = true;
            // Two file names are passed: a shared one for setCurrentFile and one named after this
            // screen for loadIfMissing.
            audioCacheService.setCurrentFile(AUDIO_CACHE_FILE);
            audioCacheService.loadIfMissing("Audioplayer_1615305852_3a4edab9c0_cache.dat");
            cacheTask = new CacheSyncTask();
            cacheTask.owner = Audioplayer_1615305852_3a4edab9c0.this;
            cacheTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            pendingAction = null;
        }
    };

    /**
     * A null or empty url counts as missing without touching the file system.
     */
    private static boolean isCachedFileAvailable(AudioCacheService cacheService, String url) {
        // Checks the path the cache service reports for the url.
        return cacheService != null && url != null && url.length() > 0
                && new File(cacheService.getFilePath(url)).exists();
    }

    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * PLAYLIST_LOADED and PLAYLIST_EXPANDED both adopt the manager's playlist, force the saved
     * shuffle and repeat modes onto it, hand it to the service and redraw the list. Loading also
     * saves the playlist and refreshes the player controls, while expanding stops the refresh
     * animation. PLAYLIST_NOT_LOADED falls back to expanding, and an ERROR whose status is
     * ERROR_EXPANDING stops the animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615305852_3a4edab9c0.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist field is replaced, so it compares the service with
                // the old playlist: true when the service has none or holds the same one.
                final boolean updateService = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist()
                        .isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist servicePlaylist = Audioplayer_1615305852_3a4edab9c0_PlaylistManager.getCurrentPlaylist();
                if (servicePlaylist != null) {
                    playlist = servicePlaylist;
                    // Saved preferences override the modes stored in the loaded file.
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    attachPlaylist(playlist);
                    updateListAdapter();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    // Writes the loaded playlist back through the manager, now carrying the
                    // current modes.
                    savePlaylist();
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                    refreshPlayerUi();
                    if (audioService != null && isCurrentPlaylistPlaying()
                            && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                        startTitleBlink();
                    }
                }
            } else if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615305852_3a4edab9c0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                expandPlaylist();
            } else if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615305852_3a4edab9c0.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean updateService = audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist()
                        .isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist servicePlaylist = Audioplayer_1615305852_3a4edab9c0_PlaylistManager.getCurrentPlaylist();
                if (servicePlaylist != null) {
                    playlist = servicePlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    attachPlaylist(playlist);
                    updateListAdapter();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                }
                stopRefreshAnimation();
            } else if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615305852_3a4edab9c0.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Nothing to do once saved
            } else if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615305852_3a4edab9c0.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusString = intent
                        .getStringExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // valueOf throws IllegalArgumentException for a status string that is not a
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

    /**
     * Hands the target playlist to the service while keeping the service's position.
     * Playlist.prepareComparison runs before matches. When the service's playlist does not match
     * the playlist field and is a different playlist, the method returns without touching the
     * service. For the same playlist the service's current track is located in the target and made
     * current, and the service's playback state is copied onto the target before setPlaylist.
     */
    private void attachPlaylist(Playlist targetPlaylist) {
        if (audioService != null && targetPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepareComparison();
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(targetPlaylist)) {
                        return;
                    }
                    // The service playlist's own index is used only if the target's item at that
                    // index is the service's current item. Otherwise the item is searched for in
                    // the target, first as an item and then by its location. An index that stays -1
                    // leaves the target's current index unchanged.
                    int serviceIndex = servicePlaylist.getCurrentIndex();
                    // Example: service index 4 with the target's item 4 being the service's
                    // current item keeps 4; if the target was reordered and that item now sits at
                    // 7, indexOf gives 7; if it is not found as an item, indexOfUri searches by
                    // its uri.
                    if (serviceIndex == -1
                            || !AudioItem.areSame(targetPlaylist.getItem(serviceIndex), audioService.getCurrentItem())) {
                        AudioItem serviceItem = audioService.getCurrentItem();
                        if (serviceItem != null) {
                            serviceIndex = targetPlaylist.indexOf(serviceItem);
                            if (serviceIndex == -1) {
                                serviceIndex = targetPlaylist.indexOfUri(serviceItem.uri);
                            }
                        } else {
                            serviceIndex = -1;
                        }
                    }
                    // isValidIndex also rejects -1, so an unfound item leaves the target's current
                    // index as it was.
                    if (targetPlaylist.isValidIndex(serviceIndex)) {
                        targetPlaylist.setCurrentIndex(serviceIndex);
                    }
                }
                targetPlaylist.playerState = audioService.getPlaybackState();
            }
            audioService.setPlaylist(targetPlaylist);
            audioService.retryCount = 0;
        }
    }

    /**
     * Setup runs in order: inflate the controls stub and wire the buttons, build the list, restore
     * saved state, take the auto-play index from a fresh intent, then obtain the playlist. The
     * playlist is built directly when no expansion is needed, or requested from the manager when
     * it is; if the manager is already busy from an earlier instance, only the refresh animation
     * is resumed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager
                .getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1615305852_3a4edab9c0_activity_title);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the id that the inflated layout's own root declares instead of
            // overriding it.
            stub.setInflatedId(View.NO_ID);
            if (stub.inflate() == null) {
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
        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.indicator_repeat);
        if (button != null) {
            button.setOnClickListener(this);
        }
        // findViewById result is used without a null check; the rest of the class calls
        // recyclerView.getAdapter() freely, relying on this layout containing the list.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (themeIndex == -1) {
            themeIndex = AppColors.getThemeId(this);
        }
        boolean gettingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            gettingTrackInfo = showingTrackInfo;
            // The key must match the one written in onSaveInstanceState.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved pending item means a fetch was in progress, which, like an open dialog,
            // makes the playlist load below use a maximum age of 0.
            if (pendingInfoItem != null) {
                gettingTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState
                    .getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState
                    .getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState
                    .getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState
                    .getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState
                    .getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState
                    .getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt(
                    "TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshAnimating = savedInstanceState
                    .getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState
                    .getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState
                    .getBoolean("PlaylistIsExpandable");
        }
        Intent intent = getIntent();
        // Only a fresh start reads the auto-play track, so recreation after rotation does not
        // replay it.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrackIndex = intent.getIntExtra("AutoPlayTrack",
                    -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        pendingAutoPlay = false;
        // Skips a second request while the manager is still loading or expanding for an earlier
        // instance; its broadcast will reach this instance's receiver once onStart registers it.
        if (!Audioplayer_1615305852_3a4edab9c0_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(
                    this,
                    R.array.Audioplayer_1615305852_3a4edab9c0_track_types,
                    R.array.Audioplayer_1615305852_3a4edab9c0_track_files);
            boolean needsExpanding = this.playlistExpandable;
            // Resources that need no expansion are turned into the playlist right here from the
            // four track arrays, without a trip through the manager.
            if (!needsExpanding) {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.key = "Audioplayer_1615305852_3a4edab9c0/playlist_15";
                expander = expander.withResources(this, R.array.Audioplayer_1615305852_3a4edab9c0_track_files,
                        R.array.Audioplayer_1615305852_3a4edab9c0_track_titles,
                        R.array.Audioplayer_1615305852_3a4edab9c0_track_descriptions,
                        R.array.Audioplayer_1615305852_3a4edab9c0_track_types);
                expander.expansionMode = Playlist.ExpansionMode.AUTOMATIC;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode  = getRepeatMode();
                expander.id = getClass().getName();
                playlist = expander.build();
                updateListAdapter();
            } else {
                // Only expandable playlists get the refresh action in the menu.
                this.needRefreshAction = true;
                long lastTimestamp = !showingTrackInfo && !gettingTrackInfo ? 86400000L : 0L; // 1d timeout
                loadPlaylist(lastTimestamp);
            }
        } else {
            if (savedInstanceState == null) {
                // On a fresh start the flags are recomputed from the resources; after recreation
                // the restored values are kept.
                this.playlistExpandable = Playlist.isExpandable(
                        this,
                        R.array.Audioplayer_1615305852_3a4edab9c0_track_types,
                        R.array.Audioplayer_1615305852_3a4edab9c0_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            // The animation resumes only for expanding; a running load shows none.
            boolean expanding = Audioplayer_1615305852_3a4edab9c0_PlaylistManager.isExpanding(this);
            if (expanding) {
                startRefreshAnimation();
            }
        }
        // Hardware volume keys then adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            // -1 until a display is available.
            lastRotation = display.getRotation();
        }
        applyThemeColors(-1);
    }

    private int lastRotation = -1;

    /**
     * The dialog's scroll offset is read from the live view only while the dialog is showing;
     * otherwise no offset is written and restore falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View child = trackInfoView.findViewById(R.id.scrollview);
            if (child != null) {
                trackInfoScrollY = child.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription",
                trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady",
                refreshAnimating);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable",
                playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * The progress dialog is indeterminate, and cancelling it cancels the running fetch with
     * interruption and discards the dialog. The track info dialog's view is inflated once and kept
     * in trackInfoView, which onPrepareDialog fills and onSaveInstanceState reads the scroll
     * offset from; OK and cancel both clear showingTrackInfo.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_GET_INFO: {
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // With no task running, cancelling only dismisses the dialog, and the
                        // dialog is not discarded here.
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingInfoItem = null;
                            removeDialog(DIALOG_GET_INFO);
                        }
                    }
                });
                break;
            }
            case DIALOG_TRACK_INFO: {
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface arg0) {
                                showingTrackInfo = false;
                            }
                        }).create();
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Runs before each showDialog. For track info, the title falls back to track_has_no_title and
     * each optional section, artist, album, year, stream metadata and description, shows its
     * heading, divider and text only when its value is non-empty. For the progress dialog it
     * starts the fetch that will later replace this dialog with the info dialog.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO: {
                if (showingTrackInfo && trackInfoView != null) {
                    String info = trackInfoTitle;
                    TextView valueView = (TextView) trackInfoView
                            .findViewById(R.id.title_text);
                    if (valueView != null) {
                        if (info == null || info.length() <= 0) {
                            info = getString(R.string.track_has_no_title);
                        }
                        valueView.setText(info);
                    }
                    info = trackInfoArtist;
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View divider = trackInfoView.findViewById(R.id.artist_line);
                    valueView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (info != null && info.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.VISIBLE);
                        }
                        if (valueView != null) {
                            valueView.setText(info);
                            valueView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.GONE);
                        }
                        if (valueView != null) {
                            valueView.setVisibility(View.GONE);
                        }
                    }
                    info = trackInfoAlbum;
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    divider = trackInfoView.findViewById(R.id.album_line);
                    valueView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (info != null && info.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.VISIBLE);
                        }
                        if (valueView != null) {
                            valueView.setText(info);
                            valueView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.GONE);
                        }
                        if (valueView != null) {
                            valueView.setVisibility(View.GONE);
                        }
                    }
                    info = trackInfoYear;
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    divider = trackInfoView.findViewById(R.id.year_line);
                    valueView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (info != null && info.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.VISIBLE);
                        }
                        if (valueView != null) {
                            valueView.setText(info);
                            valueView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.GONE);
                        }
                        if (valueView != null) {
                            valueView.setVisibility(View.GONE);
                        }
                    }
                    info = trackInfoShoutcast;
                    heading = trackInfoView
                            .findViewById(R.id.shoutcast_heading);
                    divider = trackInfoView.findViewById(R.id.shoutcast_line);
                    valueView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (info != null && info.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.VISIBLE);
                        }
                        if (valueView != null) {
                            valueView.setText(info);
                            valueView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.GONE);
                        }
                        if (valueView != null) {
                            valueView.setVisibility(View.GONE);
                        }
                    }
                    info = trackInfoDescription;
                    heading = trackInfoView
                            .findViewById(R.id.description_heading);
                    divider = trackInfoView
                            .findViewById(R.id.description_line);
                    valueView = (TextView) trackInfoView
                            .findViewById(R.id.description_text);
                    if (info != null && info.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.VISIBLE);
                        }
                        if (valueView != null) {
                            valueView.setText(info);
                            valueView.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = ((ScrollView) trackInfoView
                                    .findViewById(R.id.scrollview));
                            if (scrollView != null) {
                                // Posted so the scroll applies after layout has measured the
                                // description; scrolling earlier would be clamped to the
                                // unmeasured height.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.GONE);
                        }
                        if (valueView != null) {
                            valueView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
            // Live streams go to MetadataFetchTask unless their address failed before, assets to
            // AssetInfoTask through a file descriptor, and other items to StreamInfoTask. Without
            // a pending item the dialog is discarded through a posted runnable, which runs after
            // this prepare call returns.
            case DIALOG_GET_INFO: {
                final AudioItem item = pendingInfoItem;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        if (isNewHtml(item.uri)) {
                            // Kept set while the fetch runs, so a recreation during the fetch
                            // saves it and fetches again.
                            pendingInfoItem = item;
                            MetadataFetchTask.DataCallback listener = new MetadataFetchTask.DataCallback() {
                                @Override
                                public void onMetadata(ShoutcastMetadata metadata) {
                                    showTrackInfoDialog(item, metadata);
                                }

                                @Override
                                public void onError(String url, int code) {
                                    // A stream that can't be reached or has no status page is not
                                    // asked again.
                                    if (code == MetadataFetchTask.ERROR_NOT_SHOUTCAST || code == MetadataFetchTask.ERROR_UNREACHABLE) {
                                        lastBadHtml = url;
                                    }
                                    showTrackInfoDialog(item, ShoutcastMetadata.empty());
                                }
                            };
                            MetadataFetchTask task = new MetadataFetchTask(listener);
                            infoTask = task;
                            task.execute(new String[]{item.uri});
                        } else {
                            showTrackInfoDialog(item, ShoutcastMetadata.empty());
                        }
                    } else {
                        pendingInfoItem = item;
                        TrackInfoCallback listener = new TrackInfoCallback() {
                            @Override
                            public void onTrackInfo(TrackInfo info) {
                                infoTask = null;
                                pendingInfoItem = null;
                                removeDialog(DIALOG_GET_INFO);
                                // The item's own title is used when no info came back or its title
                                // is empty; artist, album and year stay null in that case, which
                                // hides their sections.
                                trackInfoTitle = info != null && info.title.length() > 0 ? info.title : item.title;
                                trackInfoArtist = info != null ? info.artist : null;
                                trackInfoAlbum = info != null ? info.album : null;
                                trackInfoYear = info != null ? info.year : null;
                                trackInfoShoutcast = "";
                                trackInfoDescription = item.description;
                                trackInfoScrollY = 0;
                                showingTrackInfo = true;
                                showDialog(DIALOG_TRACK_INFO);
                            }
                        };
                        if (item.isAsset()) {
                            AssetInfoTask task = new AssetInfoTask(listener);
                            infoTask = task;
                            try {
                                String fileName = item.uri;
                                String folder = playlist != null ? playlist.folder : null;
                                // For example folder "audio" and file "a.mp3" give "audio/a.mp3";
                                // a null or empty folder uses the file name alone.
                                String combined = folder == null || "".equals(folder) ? fileName : folder
                                        + "/" + fileName;
                                // openFd throws IOException for an asset that is missing or stored
                                // compressed, which leads to the catch below.
                                task.execute(new AssetFileDescriptor[]{getAssets().openFd(combined)});
                            } catch (IOException e) {
                                e.printStackTrace();
                                infoTask = null;
                                pendingInfoItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The dialog still opens, with the item's own title
                                            // and description and no file tags.
                                            showTrackInfoDialog(item, null);
                                        }
                                    });
                                }
                                return;
                            }
                        } else {
                            StreamInfoTask task = new StreamInfoTask(listener);
                            infoTask = task;
                            task.execute(new String[]{item.uri});
                        }
                    }
                } else {
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(DIALOG_GET_INFO);
                            }
                        });
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Re-read from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Binding happens once per start, guarded by both flags; the cache service is bound with the
     * audio service. Each receiver is registered only when its field is null, so a repeated
     * onStart does not register it twice, and onStop nulls the fields again. The final refresh
     * resets the controls to idle until the service connection arrives.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!audioServiceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.ixlerel.dev1070938.app1175764.audio.action.START",
                    null, this, AudioService.class);
            // Player type 0 is sent with the start action; the play intents in this class send the
            // same value.
            intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection,
                    Context.BIND_AUTO_CREATE);
            // The cache service is bound with it, so the cache branches have a service to call.
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection,
                    Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.ixlerel.dev1070938.app1175764.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev1070938.app1175764.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev1070938.app1175764.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev1070938.app1175764.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev1070938.app1175764.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver,
                        filter);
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
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev1070938.app1175764.Audioplayer_1615305852_3a4edab9c0.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615305852_3a4edab9c0.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615305852_3a4edab9c0.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615305852_3a4edab9c0.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615305852_3a4edab9c0.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver,
                        filter);
            }
        }
        refreshPlayerUi();
    }

    /**
     * An expandable playlist is saved unless the manager is already saving or expanding. The sync
     * task is cancelled, both services unbound, all three receivers unregistered and the cached
     * title view and seek bar dropped, which also stops progressUpdater from rescheduling itself.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable) {
            if (!Audioplayer_1615305852_3a4edab9c0_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        // Taken before the first block clears bindRequested, so the cache service is unbound in
        // the same case as the audio service.
        boolean bindingHeld = bindRequested;
        if (audioServiceBound || bindingHeld) {
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            bindRequested = false;
        }
        if (cacheServiceBound || bindingHeld) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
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
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    /**
     * The share item is forced into the action bar with a fixed icon or removed entirely. The
     * refresh item is kept only when the playlist can be refreshed, and an animation requested
     * before the menu existed starts now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareActionEnabled) {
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
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu shuffleMenu = shuffleItem.getSubMenu();
            if (shuffleMenu != null) {
                // Any mode other than SEQUENTIAL checks the shuffle-on entry.
                shuffleItem = shuffleMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ?
                        R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);
                if (shuffleItem != null) {
                    shuffleItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu repeatMenu = repeatItem.getSubMenu();
            if (repeatMenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                // OFF, and any mode not listed below, checks the off entry.
                int repeatId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK:
                        repeatId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        repeatId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                repeatItem = repeatMenu.findItem(repeatId);
                if (repeatItem != null) {
                    repeatItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Reloads the ad into the same container that onCreate filled.
        AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        // Cancelling here keeps a late fetch result from showing a dialog on a destroyed screen;
        // the blinker is stopped before super.onDestroy.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingInfoItem = null;
        audioService = null;
        if (titleBlinker != null) {
            titleBlinker.stop();
        }
        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause clears
        // the mark again.
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists react: a manager status of EXPANDED re-expands and SAVED
        // reloads with a 24-hour maximum age; any other status does nothing.
        if (playlistExpandable) {
            AdManager.reset();
            PlaylistStatus status = Audioplayer_1615305852_3a4edab9c0_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long lastTimestamp = 86400000L; // 1d timeout
                loadPlaylist(lastTimestamp);
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }
    private View trackInfoView;

    /**
     * The item id carries the track index and the group id the action, so one menu serves every
     * row. An id of -1 and any unknown group go to the superclass; every handled group returns
     * true even when the action itself did nothing.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = item.getItemId();
        if (index == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            // Only records the item and opens the progress dialog; onPrepareDialog starts the
            // actual fetch.
            case CONTEXT_GROUP_TRACK_INFO: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        pendingInfoItem = audioItem;
                        showDialog(DIALOG_GET_INFO);
                    }
                }
                break;
            }

            case CONTEXT_GROUP_SET_RINGTONE: {
                if (ringtoneMenuEnabled) {
                    // Write-settings comes first; performSetSound then handles the storage
                    // permission, so two prompts can follow each other.
                    if (canWriteSettings()) {
                        performSetSound(REQUEST_CODE_CONTEXT_MENU_RINGTONE, index);
                    } else {
                        requestWriteSettings(REQUEST_CODE_CONTEXT_MENU_RINGTONE, index);
                    }
                }
                break;
            }
            case CONTEXT_GROUP_SET_NOTIFICATION: {
                if (notificationMenuEnabled) {
                    if (canWriteSettings()) {
                        performSetSound(REQUEST_CODE_CONTEXT_MENU_NOTIFICATION_SOUND, index);
                    } else {
                        requestWriteSettings(REQUEST_CODE_CONTEXT_MENU_NOTIFICATION_SOUND, index);
                    }
                }
                break;
            }
            case CONTEXT_GROUP_SET_ALARM: {
                if (alarmMenuEnabled) {
                    if (canWriteSettings()) {
                        performSetSound(REQUEST_CODE_CONTEXT_MENU_ALARM_SOUND, index);
                    } else {
                        requestWriteSettings(REQUEST_CODE_CONTEXT_MENU_ALARM_SOUND, index);
                    }
                }
                break;
            }
            case CONTEXT_GROUP_SHARE: {
                if (shareMenuEnabled) {
                    AudioItem audioItem = null;
                    String msgText;
                    Intent share = null;
                    if (playlist != null) {
                        audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            msgText = getNowPlayingText(audioItem);
                            // An item with no title and no uri gives an empty text, replaced by a
                            // generic line naming the app.
                            if (msgText.length() == 0) {
                                msgText = getString(R.string.listening_to, AppColors.getAppName(this, themeIndex));
                            }
                            share = new Intent(Intent.ACTION_SEND);
                            share.setType("text/plain");
                            share.putExtra(Intent.EXTRA_TEXT, msgText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (share != null) {
                        startActivity(share);
                    }
                }
                break;
            }
            // Builds a play PendingIntent for AudioService carrying the track index, playlist id,
            // manager prefix and title, plus a PendingIntent that lets the receiver reload this
            // playlist's file; the cache service fires the play intent after downloading. With the
            // cache service bound it is enqueued directly, otherwise AudioCacheService is started
            // with a DOWNLOAD action and auto-play on.
            case CONTEXT_GROUP_PLAY_DOWNLOADED: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        // Separate request codes from RequestCodes keep these PendingIntents apart.
                        // Intents that differ only in extras would otherwise resolve to one
                        // PendingIntent.
                        int requestCode = RequestCodes.next();
                        Playlist thisPlaylist;
                        String title;
                        thisPlaylist = playlist;
                        title = audioItem.title;

                        Intent playIntent = new Intent(
                                "com.ixlerel.dev1070938.app1175764.audio.action.PLAY",
                                null,
                                this,
                                AUDIO_SERVICE_CLASS);
                        playIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.TRACK_INDEX", index);
                        playIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYER_TYPE", 0);
                        if (thisPlaylist != null) {
                            playIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYLIST_ID", thisPlaylist.id);
                        }
                        playIntent.putExtra(
                                "com.ixlerel.dev1070938.app1175764.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1615305852_3a4edab9c0_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.TITLE", title);
                        }

                        Intent loadIntent = Audioplayer_1615305852_3a4edab9c0_PlaylistManager.createLoadIntent(this, Audioplayer_1615305852_3a4edab9c0.PLAYLIST_FILENAME);

                        // This load intent takes its own request code, separate from the play
                        // intent's.
                        PendingIntent pendingLoadIntent = PendingIntent.getService(
                                this,
                                RequestCodes.next(),
                                loadIntent,
                                0);

                        playIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYLIST_LOAD_INTENT", pendingLoadIntent);

                        PendingIntent pendingPlayIntent = PendingIntent.getService(
                                this,
                                requestCode,
                                playIntent,
                                0);

                        if (pendingPlayIntent != null) {
                            if (audioCacheService != null) {
                                audioCacheService.enqueueDownload(audioItem.uri, false, true, pendingPlayIntent);
                            } else {
                                String ACTION_DOWNLOAD_CACHE = "com.ixlerel.dev1070938.app1175764.AudioCache.action.DOWNLOAD";
                                Intent intent = new Intent(
                                        ACTION_DOWNLOAD_CACHE,
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.AUTOPLAY", true);
                                intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.AUTOPLAY_INTENT", pendingPlayIntent);
                                startService(intent);
                            }
                            getAnalyticsEvent();
                            getActivityTitleForAnalytics();
                            Analytics.logEvent("Audio", ANALYTICS_ACTION_PLAY, "Audioplayer_1615305852_3a4edab9c0");
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
            // Downloads without auto-play, through the bound cache service or, while unbound,
            // through a DOWNLOAD intent with auto-play off.
            case CONTEXT_GROUP_DOWNLOAD: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        if (audioCacheService == null) {
                            String ACTION_DOWNLOAD_CACHE = "com.ixlerel.dev1070938.app1175764.AudioCache.action.DOWNLOAD";
                            Intent intent = new Intent(
                                    ACTION_DOWNLOAD_CACHE,
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.AUTOPLAY", false);
                            startService(intent);
                        } else {
                            audioCacheService.download(audioItem.uri);
                        }
                    }
                }
                break;
            }
            case CONTEXT_GROUP_CANCEL_DOWNLOAD: {
                // Cancelling needs the bound cache service; while it is unbound this does nothing.
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            }
            case CONTEXT_GROUP_PLAY_TRACK:
            case CONTEXT_GROUP_PLAY_TRACK_ALT: {
                playTrack(index);
                getAnalyticsEvent();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", ANALYTICS_ACTION_PLAY, "Audioplayer_1615305852_3a4edab9c0");
                break;
            }
            case CONTEXT_GROUP_PAUSE_TRACK: {
                if (audioService != null && playlist != null) {
                    // Only the current track of the playlist the service holds can be paused; the
                    // action on any other row does nothing.
                    boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index);
                    if (isCurrent) {
                        audioService.retryCount = 0;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(
                                audioService.getPauseAction(),
                                null,
                                this,
                                audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            }
            case CONTEXT_GROUP_STOP_TRACK: {
                if (audioService != null && playlist != null) {
                    boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index);
                    if (isCurrent) {
                        audioService.retryCount = 0;
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(
                                audioService.getStopAction(),
                                null,
                                this,
                                audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            }
            // The current track seeks to 0; for any row the cache record's size is set to 0 when
            // the cache service is bound, and the list is redrawn.
            case CONTEXT_GROUP_REWIND_TRACK: {
                if (audioService != null && playlist != null) {
                    boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index);
                    boolean cacheUpdate = false;
                    if (isCurrent) {
                        audioService.retryCount = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setItemSize(playlist.getUri(index), 0);
                        }
                        // Set for the current track even without a cache service, since the seek
                        // itself changes what the row shows.
                        cacheUpdate = true;
                    } else {
                        if (audioCacheService != null) {
                            audioCacheService.setItemSize(playlist.getUri(index), 0);
                            cacheUpdate = true;
                        }
                    }
                    if (cacheUpdate) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            case CONTEXT_GROUP_REMOVE_DOWNLOAD: {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        // While unbound, the cache service is started with a DELETE action for the
                        // item's uri.
                        if (audioCacheService == null) {
                            String ACTION_DELETE_CACHE = "com.ixlerel.dev1070938.app1175764.AudioCache.action.DELETE";
                            Intent intent = new Intent(
                                    ACTION_DELETE_CACHE,
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.FROM_URI", audioItem.uri);
                            startService(intent);
                        } else {
                            audioCacheService.deleteCachedFile(audioItem.uri);
                        }
                    }
                }
                break;
            }
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved on every pause so the next updateListAdapter, in this or a recreated instance,
        // restores the row.
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * The type and index are stored first so the permission result can find them. Without storage
     * permission either a rationale dialog or the system prompt appears, using the pending type as
     * request code so onRequestPermissionsResult can map it back. With permission the type picks
     * the RingtoneManager constant for setAsSound, and the pending pair is cleared.
     */
    private void performSetSound(int pendingType, int trackIndex) {
        pendingPermissionType = pendingType;
        pendingTrackIndex = trackIndex;
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                ActivityCompat.requestPermissions(Audioplayer_1615305852_3a4edab9c0.this,
                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingPermissionType);
                                return;
                            }
                            case DialogInterface.BUTTON_NEGATIVE:
                            default: {
                                pendingPermissionType = -1;
                                pendingTrackIndex = -1;
                                return;
                            }
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingTrackIndex = -1;
                    }
                });
                // Returns with the pending pair still set, since the dialog's buttons or the
                // permission result will use or clear it.
                return;
            }
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    pendingType);
            return;
        }
        switch (pendingType) {
            case REQUEST_CODE_CONTEXT_MENU_RINGTONE: {
                setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            }
            case REQUEST_CODE_CONTEXT_MENU_NOTIFICATION_SOUND: {
                setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            }
            case REQUEST_CODE_CONTEXT_MENU_ALARM_SOUND: {
                setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
            }
            default: {
                break;
            }
        }
        pendingPermissionType = -1;
        pendingTrackIndex = -1;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_CONTEXT_MENU_RINGTONE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case REQUEST_CODE_CONTEXT_MENU_NOTIFICATION_SOUND: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case REQUEST_CODE_CONTEXT_MENU_ALARM_SOUND: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        pendingPermissionType = -1;
        pendingTrackIndex = -1;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // Always answers with the no_current_track toast.
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            case R.id.refresh: {
                // The list position is saved first, since the expanded playlist reaches
                // updateListAdapter, which restores it.
                saveListPosition();
                expandPlaylist();
                getAnalyticsEvent();
                getActivityTitleForAnalytics();
                Analytics.logEvent("Audio", ANALYTICS_ACTION_REFRESH, "Audioplayer_1615305852_3a4edab9c0");
                handled = true;
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    // Repeat changes are ignored while no playlist exists and are then passed on
                    // to the superclass.
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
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
            // A prepared player supplies its now-playing text, with a remote item's uri appended
            // after a space; otherwise the playlist's current item is described by
            // getNowPlayingText. For example now-playing "Song" from a remote item gives the
            // listening_to text for "Song" followed by its uri. An empty result becomes the
            // generic line with the app name.
            case R.id.share: {
                String msg_text = "";
                if (audioService != null && audioService.isPrepared()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        msg_text = getString(
                                R.string.listening_to, title);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.isRemote()) {
                        if (msg_text.length() > 0) {
                            msg_text += " ";
                        }
                        msg_text += audioItem.uri;
                    }
                } else {
                    if (playlist != null && playlist.getCurrentIndex() != -1) {
                        msg_text = getNowPlayingText(playlist.getCurrentItem());
                    }
                }
                if (msg_text.length() == 0) {
                    msg_text = getString(R.string.listening_to, AppColors.getAppName(this, themeIndex));
                }
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, msg_text);
                startActivity(share);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_off: {
                // handled stays false, so after the mode change the item also reaches
                // super.onOptionsItemSelected.
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            }
            case R.id.shuffle_mode_on: {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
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
            default: {
                break;
            }
        }
        if (handled) {
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The mode goes to this playlist and, when present, the service's playlist. Turning shuffle on
     * reshuffles the local list and redraws it, and reshuffles the service's playlist only when
     * its order differs from the local one, as it does not when both are one adopted object. The
     * mode is then shown, saved with commit and announced when a message is given.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toastMessage) {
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
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                if (playlist == null || !servicePlaylist.hasSameOrder(playlist)) {
                    servicePlaylist.shuffle();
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
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    private void setRepeatMode(Playlist.RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            // The service gets the mode through its own setter rather than through the playlist
            // field, and this playlist's field is updated separately.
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
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Example: title "Song", artist "A", no album and year "1999" give "Song (A, 1999)", followed
     * by a space and the location when includesLocation is true. Without a title only the location
     * is used. Only a non-empty text is passed through the listening_to format.
     */
    private String getNowPlayingText(AudioItem audioItem) {
        // Example from the description above: with no title the uri alone is used, so an untitled
        // item at a remote address yields the listening_to text for that address.
        String text = "";
        if (audioItem != null) {
            text = audioItem.title;
            if (text != null && text.length() > 0) {
                String artist = audioItem.artist;
                String album = audioItem.album;
                String year = audioItem.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    text += " (";
                    if (hasArtist) {
                        text += artist;
                        if (hasAlbum) {
                            text += ", " + album;
                        }
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasAlbum) {
                        text += album;
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasYear) {
                        text += year;
                    }
                    text += ")";
                }
                if (audioItem.isRemote()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += audioItem.uri;
                }
            } else {
                text = audioItem.uri;
                if (text == null || text.length() <= 0) {
                    text = "";
                }
            }
        }
        // An empty text stays empty instead of becoming the listening_to format with nothing
        // inserted.
        return text.length() > 0 ? getString(R.string.listening_to, text) : "";
    }

    /**
     * The local current index moves even without a service. Playback needs both an adapter item at
     * the index and a service: the service gets this playlist, retries and auto-play are reset and
     * a play intent with the index is started. An unbound service is then bound again, using the
     * same intent; a bound one refreshes the controls at once.
     */
    private void playTrack(int index) {
        if (this.playlist != null) {
            playlist.setCurrentIndex(index);
        }
        TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();
        AudioItem audioItem = adapter != null ? (AudioItem) adapter.getItem(index) : null;
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
            audioService.setAutoPlay(false);
            String intentAction = audioService.getPlayAction();
            Intent intent = new Intent(intentAction, null, this,
                    audioService.getClass());
            intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.TRACK_INDEX", index);
            startService(intent);
            // Forces the title view to be looked up again on the next update.
            trackTitleView = null;
            if (!audioServiceBound) {
                bindRequested = true;
                bindService(intent, audioServiceConnection,
                        Context.BIND_AUTO_CREATE);
            } else {
                refreshPlayerUi();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.play: {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;
                    String intentAction = audioService.getPlayAction();
                    Intent intent = new Intent(intentAction, null, this,
                            audioService.getClass());
                    // Plays the playlist's current index, or 0 without a playlist; without a
                    // service the button does nothing.
                    intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    getAnalyticsEvent();
                    getActivityTitleForAnalytics();
                    Analytics.logEvent("Audio", ANALYTICS_ACTION_PLAY, "Audioplayer_1615305852_3a4edab9c0");
                }
                break;
            }
            case R.id.pause: {
                if (audioService != null) {
                    String intentAction = audioService.getPauseAction();
                    Intent intent = new Intent(intentAction, null, this,
                            audioService.getClass());
                    startService(intent);
                }
                break;
            }
            case R.id.stop: {
                if (audioService != null) {
                    String intentAction = audioService.getStopAction();
                    Intent intent = new Intent(intentAction, null, this,
                            audioService.getClass());
                    startService(intent);
                }
                break;
            }
            case R.id.prev: {
                // When the service holds this playlist the previous action goes to it; otherwise
                // only the local cursor moves and the list is redrawn, with no sound.
                if (isCurrentPlaylistPlaying()) {
                    String intentAction = audioService.getPreviousAction();
                    Intent intent = new Intent(intentAction, null, this,
                            audioService.getClass());
                    startService(intent);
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
            }
            case R.id.next: {
                // Same split as previous: the next action for the service, or a MANUAL advance of
                // the local cursor only.
                if (isCurrentPlaylistPlaying()) {
                    String intentAction = audioService.getNextAction();
                    Intent intent = new Intent(intentAction, null, this,
                            audioService
                                    .getClass());
                    startService(intent);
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
            }
            case R.id.indicator_shuffle: {
                // Flips between sequential and shuffle, with a toast naming the new state.
                Playlist.ShuffleMode mode = getShuffleMode();
                if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
                break;
            }
            case R.id.indicator_repeat: {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for each
                // step.
                Playlist.RepeatMode mode = getRepeatMode();
                switch (mode) {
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
            default:
                break;
        }
    }

    /**
     * Shuffle on keeps the current image and tints it primaryColor; sequential and any other mode
     * reset the shuffle image and tint it accentColor.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton indicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (mode) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    indicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default: {
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    return;
                }
            }
        }
    }

    /**
     * ONE_TRACK switches to the repeat-one image; OFF and ALL_TRACKS use the plain repeat image,
     * told apart by accent versus primary tint.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (mode) {
                case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    indicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    // This call replaces the filter set on the previous line, so the final tint is
                    // primaryColor in SRC_IN mode.
                    indicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default: {
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    return;
                }
            }
        }
    }

    /**
     * Group ids for context menu items, whose item id is the track index; onCreateContextMenu in
     * this class adds the track info, ringtone, notification, alarm and share groups.
     */
    private final static int CONTEXT_GROUP_TRACK_INFO = 6;
    private final static int CONTEXT_GROUP_PLAY_TRACK = 14;
    private final static int CONTEXT_GROUP_PLAY_TRACK_ALT = 15;
    private final static int CONTEXT_GROUP_PAUSE_TRACK = 16;
    private final static int CONTEXT_GROUP_STOP_TRACK = 17;
    private final static int CONTEXT_GROUP_REWIND_TRACK = 18;
    private final static int CONTEXT_GROUP_SET_ALARM = 3;
    private final static int CONTEXT_GROUP_SET_NOTIFICATION = 2;
    private final static int CONTEXT_GROUP_SET_RINGTONE = 1;
    private final static int CONTEXT_GROUP_SHARE = 4;
    private final static int CONTEXT_GROUP_DOWNLOAD = 12;
    private final static int CONTEXT_GROUP_CANCEL_DOWNLOAD = 13;
    private final static int CONTEXT_GROUP_REMOVE_DOWNLOAD = 19;
    private final static int CONTEXT_GROUP_PLAY_DOWNLOADED = 11;

    /**
     * Gate both the context menu entries and their handlers; the share action flag decides whether
     * the share item stays in the options menu.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = true;
    /**
     * Serve as pendingPermissionType values and as the storage permission request codes, and are
     * numerically equal to the matching CONTEXT_GROUP_SET_* constants.
     */
    private final static int REQUEST_CODE_CONTEXT_MENU_RINGTONE = 1;
    private final static int REQUEST_CODE_CONTEXT_MENU_NOTIFICATION_SOUND = 2;
    private final static int REQUEST_CODE_CONTEXT_MENU_ALARM_SOUND = 3;

    /**
     * Kept apart from 1 to 3 so onActivityResult can tell the write-settings round trip from the
     * other request codes.
     */
    private final static int REQUEST_CODE_WRITE_SETTINGS_PERMISSION = 50;

    @Override
    public void onCreateContextMenu(ContextMenu menu, int index) {
        // An invalid index or missing playlist leaves the menu empty. An item that is null still
        // gets the sound and share entries, under a generic header but without track info. The
        // ringtone entry also requires a cellular radio.
        boolean validIndex = playlist != null && playlist.isValidIndex(index);
        if (validIndex) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(CONTEXT_GROUP_TRACK_INFO, index,
                        0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneMenuEnabled && hasCellularRadio()) {
                menu.add(CONTEXT_GROUP_SET_RINGTONE, index, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled) {
                menu.add(CONTEXT_GROUP_SET_NOTIFICATION, index,
                        0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(CONTEXT_GROUP_SET_ALARM, index, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled) {
                menu.add(CONTEXT_GROUP_SHARE, index, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public void onItemClick(int index) {
        // Negative positions, such as a row no longer in the list, are ignored before playTrack.
        if (index < 0) {
            return;
        }
        playTrack(index);
        getAnalyticsEvent();
        getActivityTitleForAnalytics();
        Analytics.logEvent("Audio", ANALYTICS_ACTION_PLAY, "Audioplayer_1615305852_3a4edab9c0");
    }

    private static final String ANALYTICS_ACTION_PLAY = "Play";
    private static final String ANALYTICS_ACTION_REFRESH = "Refresh";

    /**
     * Looked up lazily and cached; onStop clears the title view and seek bar so they are found
     * again after a restart.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private SeekBar seekBar;
    private TextView trackTitleView;
    private TextView currentTimeView;
    private TextView totalTimeView;

    /**
     * Identifiers for the managed dialogs built in onCreateDialog: 3 is the progress dialog shown
     * while fetching, 2 the info dialog.
     */
    private static final int DIALOG_GET_INFO = 3;
    private static final int DIALOG_TRACK_INFO = 2;

    /**
     * Target class of the play PendingIntent built for play-after-download.
     */
    private static final Class AUDIO_SERVICE_CLASS = AudioService.class;

    /**
     * Cache data file name passed to setCurrentFile when the cache service connects.
     */
    static final String AUDIO_CACHE_FILE = "audio_cache.dat";

    /**
     * Non-null only between onStart and onStop.
     */
    private SetRingtoneReceiver setRingtoneReceiver;

}
