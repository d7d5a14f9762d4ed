/*
 * Runs a playlist screen that lists tracks in a RecyclerView and drives playback by sending
 * intents to a bound AudioService, while a control bar of buttons, seek bar, time labels and title
 * mirrors the service's state. A simple playlist is built here from resource arrays. An expandable
 * one goes through the PlaylistManager service, which loads, expands and saves a JSON file and
 * answers with local broadcasts; PlaylistManagerReceiver then replaces the activity's playlist and
 * shares it with the player. Playback changes come back as AudioServiceReceiver broadcasts plus a
 * one-second progress runnable. Each track's context menu offers track info (fetched by background
 * tasks and shown in managed dialogs), sharing, cache actions and setting the track as a system
 * sound after permission steps whose type and track wait in fields. onStart binds the player and
 * cache services and registers the receivers, and onStop saves, unbinds and unregisters them.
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
import android.graphics.Color;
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
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class Audioplayer_1615239341_de818062dc extends AndromoActivity
		implements View.OnClickListener, TrackListAdapter.ItemClickListener, TrackListAdapter.ContextMenuListener {
	
	/**
	 * Static, so every instance of this activity shares one helper; here it only answers whether
	 * the parent screen can be reached.
	 */
	private static AndromoActivity.ActivityHelper activityHelper = new AndromoActivity.ActivityHelper();
	
	/**
	 * Background color of the music control bar, taken from the toolbar swatch in
	 * onToolbarSwatchReady when that swatch is not -1.
	 */
	private int toolbarColor;
	/**
	 * Starts as white and is replaced once in onCreate by AppColors.getThemeId; it is later passed
	 * to AppColors.getAppName when share text falls back to the app name.
	 */
	int defaultColor = Color.WHITE;
	
	// State persisted for orientation change
	private static boolean firstRun = true;
	/**
	 * Set in onRetainCustomNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean retainingInstance;
	/**
	 * True only on a fresh launch that did not come from a notification; refreshList or the player
	 * connection clears it as soon as either has acted on it, so the first track starts at most
	 * once.
	 */
	private boolean playFirstTrack;		// flag to automatically start the first track the next time the track list is refresh
	/**
	 * Sound type waiting on a permission dialog or the settings screen: 1 ringtone, 2
	 * notification, 3 alarm, -1 for none. It doubles as the permission request code, which is how
	 * onRequestPermissionsResult knows which type was asked for.
	 */
	private int pendingType = -1;
	/**
	 * Playlist index the pending sound request applies to, or -1; set together with pendingType
	 * and cleared together with it.
	 */
	private int pendingTrack = -1;
	/**
	 * True while the track info dialog is open. It is saved with the instance state, and after
	 * recreation it makes onCreate ask for a playlist load with a max age of 0.
	 */
	boolean showingTrackInfo;
	/**
	 * Vertical scroll of the track info dialog; captured in onSaveInstanceState and reapplied by
	 * onPrepareDialog after the description text is set.
	 */
	int trackInfoScrollY;
	/**
	 * The trackInfo strings are the dialog's content. showTrackInfo or the TrackInfoCallback fill
	 * them, onPrepareDialog reads them, and they are saved so a recreated dialog shows the same
	 * text.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched; non-null while the progress dialog is up. It is parcelled
	 * into the saved state, and onPrepareDialog starts the fetch for it.
	 */
	AudioItem trackInfoItem;
	/**
	 * Uri of the last live stream whose metadata fetch failed. It is written from the fetch error
	 * callback and compared by isNewBadHtml so a failing uri is not queried again.
	 */
	volatile String lastBadHtml;
	/**
	 * The running info fetch; cancelled when its progress dialog is cancelled or the activity is
	 * destroyed, and nulled once a result is shown.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * True when the track arrays describe a playlist PlaylistManager must expand. It picks between
	 * loading through the service and building the list in onCreate, and it decides whether onStop
	 * and onRestart talk to the manager.
	 */
	private boolean playlistExpandable;
	
	// Views
	protected RecyclerView trackList;
	/**
	 * Kept so saveListPosition and restoreListPosition can read and set the first visible row.
	 */
	protected LinearLayoutManager layoutManager;
	
	// Menu items
	private MenuItem refreshItem;
	/**
	 * Set when the refresh spinner should run before the refresh menu item exists;
	 * onCreateOptionsMenu starts the spinner once it has found the item.
	 */
	private boolean progressPending;
	/**
	 * True only for expandable playlists; when false, onCreateOptionsMenu removes the refresh item
	 * and refreshItem stays null.
	 */
	private boolean needRefresh;
	
	// Dialog views
	private View trackInfoView;
	
	// Managers
	private Playlist playlist;
	
	// Helpers
	private CacheHelper cacheHelper;
	
	// Views
	private SeekBar seekBar;
	/**
	 * These views are looked up lazily by their setters and cached; onStop and playTrack null some
	 * of them so the next setter call finds the current view again.
	 */
	private TextView currentTimeView, totalTimeView, trackTitleView;
	private ImageButton playButton, pauseButton;
	/** Text currently shown as the track title. */
	private String statusText;
	
	// Player type
	private PlayerType playerType = PlayerType.STREAM;
	
	// Notifications
	private Toast toast = null;
	
	// Control colors
	private int tintColor = -536870913;
	/**
	 * tintColor colors buttons and text; indicatorColor colors the shuffle and repeat icons when
	 * their mode is off. applyThemeColors recomputes both from the theme or the toolbar title
	 * color.
	 */
	private int indicatorColor = -536870913;
	
	// Playback
	private int autoPlayTrack = -1;
	/**
	 * True only between playerConnection's onServiceConnected and either onServiceDisconnected or
	 * onStop.
	 */
	private boolean serviceBound = false;
	/**
	 * Set as soon as bindService is called, before the connection arrives, so onStart does not
	 * bind twice and onStop still unbinds a connection that is not yet complete.
	 */
	private boolean bindRequested = false;
	/**
	 * Taken from the binder's serviceRef on connect; null until then and after onDestroy. Most
	 * player actions check it and do nothing while it is null.
	 */
	private AudioService audioService;
	
	// Cache
	private boolean cacheBound;
	/**
	 * Set by cacheConnection and cleared in onStop. While it is null the download and delete
	 * actions send intents to AudioCacheService instead of calling it.
	 */
	private AudioCacheService audioCacheService;
	/**
	 * Background pass that reconciles cache flags with the files on storage; a new one starts on
	 * every cache connection and onStop cancels it.
	 */
	private CacheSyncTask cacheSyncTask;
	
	// Broadcast receivers
	private AudioServiceReceiver audioReceiver;
	/**
	 * Each receiver is created and registered in onStart only when its field is null, and
	 * unregistered and nulled in onStop, so none is registered twice.
	 */
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	/**
	 * Local broadcast manager, set first thing in onCreate because onStart registers the receivers
	 * through it.
	 */
	private LocalBroadcastManager broadcastManager;
	
	// Configurable options
	private boolean ringtoneEnabled = false;
	/**
	 * Feature switches for the context menu: ringtone, notification and alarm entries appear only
	 * when their flag is set (the ringtone entry also needs telephony), and showShareInToolbar
	 * pins share to the toolbar instead of removing it.
	 */
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean showShareInToolbar = true;
	
	// Blink timer
	private boolean timeVisible = false;
	/**
	 * The timer repeatedly runs this runnable while playback is paused. Each run flips the
	 * current-time label between visible and invisible, which makes it blink; stopTimeBlink halts
	 * the timer and leaves the label visible.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			// Only use this handler to update visuals
			if (currentTimeView != null) {
				currentTimeView.setVisibility(timeVisible ? View.VISIBLE : View.INVISIBLE);
				timeVisible = !timeVisible; // toggle
			}
		}
	});
	
	/**
	 * Created while the activity is constructed, so it posts to the main thread; showTrackInfo and
	 * the fetch error paths post dialog changes through it whichever thread they run on.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Display rotation recorded in onCreate.
	 */
	private int lastRotation = -1;
	
	/**
	 * Builds the shared "listening to" text. For example, title "Song", artist "Band" and year
	 * "2001" give "Song (Band, 2001)". A remote item also gets a space and its uri appended.
	 * Without a title only the uri is used, and with neither the result is an empty string.
	 */
	private String getListeningText(@Nullable AudioItem item) {
		// Stays empty when item is null, or when both the title and the uri are empty.
		String text = "";
		if (item != null) {
			String title = item.title;
			if (title != null && title.length() > 0) {
				String album = item.album;
				String artist = item.artist;
				String year = item.year;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// Present parts go in album, artist, year order, separated by ", ". For example
				// title "Song", album "A", no artist, year "1999" gives "Song (A, 1999)"; with
				// none of the three the title stays bare.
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
					} else {
						if (hasYear) {
							title += year;
						}
					}
					title += ")";
				}
				if (item.isRemote()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += item.uri;
				}
				text = title;
			} else {
				String url = item.uri;
				if (url != null && url.length() > 0) {
					text = item.uri;
				}
			}
		}
		// Empty text gives "" rather than a formatted resource, so callers can test for length 0
		// and use the app name instead.
		return text.length() > 0 ? getString(R.string.listening_to, text) : "";
	}
	
	/**
	 * Sets a playlist track as a system sound once write access to external storage is held. Type
	 * codes 1, 2 and 3 map to ringtone, notification and alarm. Type and track are stored first,
	 * so the rationale dialog and the asynchronous permission result can finish the request; they
	 * are reset once it is handled or refused.
	 */
	private void setSoundWithPermission(int ringtoneType, int track) {
		pendingType = ringtoneType;
		pendingTrack = track;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			// The system asks for a rationale after an earlier refusal, so a confirm dialog
			// explains the request before asking again.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Permission is not granted, explain before asking again
				showConfirmDialog(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								// pendingType is passed as the request code, so a grant comes back
								// to onRequestPermissionsResult as 1, 2 or 3.
								ActivityCompat.requestPermissions(
										Audioplayer_1615239341_de818062dc.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										pendingType);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
							default:
								// Cancel or any other button drops the pending request, so a later
								// result cannot apply it to a stale track.
								pendingType = -1;
								pendingTrack = -1;
								break;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingType = -1;
						pendingTrack = -1;
					}
				});
			} else {
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						ringtoneType);
			}
		} else {
			// Permission has already been granted
			switch (ringtoneType) {
				// Permission is already held, so the code maps straight to a RingtoneManager type
				// and is applied now; any code other than 1 to 3 does nothing.
				case 1:
					setTrackAsSound(track, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
					setTrackAsSound(track, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
					setTrackAsSound(track, RingtoneManager.TYPE_ALARM);
					break;
			}
			pendingType = -1;
			pendingTrack = -1;
		}
	}

	/**
	 * Codes 1 to 3 come from setSoundWithPermission: a grant applies pendingTrack with the
	 * matching sound type, a refusal does nothing, and any other code is passed to the superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setTrackAsSound(pendingTrack, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setTrackAsSound(pendingTrack, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setTrackAsSound(pendingTrack, RingtoneManager.TYPE_ALARM);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		// Cleared after every code, including ones the superclass handles, so an old type and
		// track are never applied again.
		pendingType = -1;
		pendingTrack = -1;
	}
	
	/**
	 * Checks run in order: storage mounted, playlist present, index valid, not a live stream, and
	 * a phone radio for ringtones. Each failure shows a long toast and returns. On success the
	 * item, the playlist folder and the type go to SetRingtoneService, whose broadcasts reach
	 * SetRingtoneReceiver.
	 */
	private void setTrackAsSound(int track, int ringtoneType) {
		if (isExternalStorageMounted()) {
			if (playlist != null) {
				AudioItem item;
				if (playlist.isValidIndex(track)) {
					item = playlist.getItem(track);
				} else {
					item = null;
				}
				if (item != null) {
					if (item.type.isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
						return;
					}
					// hasPhoneService returns true when no TelephonyManager is available, so only
					// a device reporting PHONE_TYPE_NONE is refused here; notification and alarm
					// sounds skip this check.
					if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						return;
					}
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.ixlerel.dev1070938.app1175764.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.ixlerel.dev1070938.app1175764.SetRingtoneService.AUDIO_FOLDER",
							playlist.folder);
					intent.putExtra("com.ixlerel.dev1070938.app1175764.SetRingtoneService.RINGTONE_TYPE",
							ringtoneType);
					startService(intent);
					return;
				}
				// Reached when the index is out of range or the playlist has no item there.
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				return;
			}
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}
		Toast.makeText(this,
				getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)),
				Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Gives the label used in toasts; any type other than the three RingtoneManager constants
	 * throws IllegalArgumentException, so callers must pass one of them.
	 */
	private String getSoundTypeName(int ringtoneType) {
		int resId;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				resId = R.string.ringtone;
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				resId = R.string.notification_sound;
				break;
			case RingtoneManager.TYPE_ALARM:
				resId = R.string.alarm_sound;
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return getString(resId);
	}
	
	/**
	 * Asks PlaylistManager to load the saved playlist JSON, passing maxAgeMillis as its max-age
	 * extra. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and
	 * PlaylistManagerReceiver expands from the resource arrays on the latter.
	 */
	private void requestLoadPlaylist(long maxAgeMillis) {
		Intent loadIntent = new Intent(
				"com.ixlerel.dev1070938.app1175764.Audioplayer_1615239341_de818062dc.PlaylistManager.action.LOAD", null,
				this, Audioplayer_1615239341_de818062dc_PlaylistManager.class);
		loadIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME",
				"Audioplayer_1615239341_de818062dc_playlist.json");
		loadIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(loadIntent);
	}

	/**
	 * Used for live streams, with ShoutcastMetadata.empty() when there is none. It clears the
	 * in-progress fields, then on the main thread swaps the progress dialog for the track info
	 * dialog.
	 */
	void showTrackInfo(@NonNull final AudioItem item, final ShoutcastMetadata metadata) {
		trackInfoTask = null;
		trackInfoItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(DIALOG_GETTING_TRACK_INFO);
					String shoutcast;
					// The reference check against the empty instance means only a real metadata
					// result fills the stream section. A non-empty song title follows the item
					// title after a blank line, e.g. "Radio X", two separators, then "Now Song".
					if (metadata != null && metadata != ShoutcastMetadata.empty()) {
						String lineSeparator = System.getProperty("line.separator");
						trackInfoTitle = metadata.getSongTitle();
						if (trackInfoTitle.length() > 0) {
							trackInfoTitle = item.title + lineSeparator + lineSeparator + trackInfoTitle;
						} else {
							trackInfoTitle = item.title;
						}
						// One line each: status (online when status is non-zero), current and
						// unique listeners, peak, maximum and bitrate, each formatted from a
						// string resource.
						shoutcast = getString(
										metadata.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
								+ lineSeparator
								+ getString(R.string.metadata_current_listeners,
										metadata.currentListeners, metadata.uniqueListeners)
								+ lineSeparator
								+ getString(R.string.metadata_peak_listeners,
										metadata.peakListeners)
								+ lineSeparator
								+ getString(R.string.metadata_max_listeners,
										metadata.maxListeners)
								+ lineSeparator
								+ getString(R.string.metadata_bitrate,
										metadata.bitrate);
					} else {
						trackInfoTitle = item.title;
						shoutcast = "";
					}
					trackInfoShoutcast = shoutcast;
					
					// Streams carry no artist, album or year here, so these sections are emptied,
					// which makes onPrepareDialog hide them instead of showing text from an
					// earlier track.
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);
					
					isNewBadHtml(item.uri);
				}
			});
		}
	}
	
	/**
	 * Dispatches control-bar clicks by view id. Play, pause and stop act only once the service is
	 * connected. Previous and next go through the service when this screen's playlist is the one
	 * it plays; otherwise they move the local playlist's current index and redraw the list without
	 * starting playback.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Hands over this playlist and resets the retry count before the play intent,
					// so TRACK_INDEX refers to this list; the index is the playlist's current one,
					// or 0 with no playlist.
					audioService.setPlaylist(playlist);
					audioService.retryCount = 0;
					Intent toSend = new Intent(audioService.getPlayAction(),
							null, this, audioService.getClass());
					toSend.putExtra("com.ixlerel.dev1070938.app1175764.extra.TRACK_INDEX",
							(playlist != null)? playlist.getCurrentIndex() : 0);
					toSend.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYER_TYPE", 0);
					startService(toSend);
					// Track sending to analytics
					getAnalyticsEvent();
					getActivityTitleForAnalytics();
					Analytics.logEvent("Audio", "Play", "Audioplayer_1615239341_de818062dc");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(),
							null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// The service steps through the list only when it is playing this same playlist;
				// the local branch below just moves the selection shown in the list.
				if (isCurrentPlaylistActive()) {
					// Let the service skip to the previous track
					startService(new Intent(audioService.getPreviousAction(),
							null, this, audioService.getClass()));
					
				} else if (playlist != null) {
					// Skip to previous track
					playlist.previous();
					// Update list
					RecyclerView.Adapter adapter = trackList.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isCurrentPlaylistActive()) {
					// Let the service skip to the next track
					startService(new Intent(audioService.getNextAction(),
							null, this, audioService.getClass()));
					
				} else if (playlist != null) {
					// Skip to next active track
					playlist.next(Playlist.AdvanceReason.MANUAL);
					// Update list
					RecyclerView.Adapter adapter = trackList.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle) {
				// Shuffle toggles between SEQUENTIAL and SHUFFLE, and repeat cycles OFF,
				// ONE_TRACK, ALL_TRACKS and back to OFF; each change shows a toast naming the new
				// mode.
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat) {
				Playlist.RepeatMode repeatMode = getRepeatMode();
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
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The superclass call comes first because views are looked up below and it provides the
		// layout through setContentView.
		super.onCreate(savedInstanceState);
		
		broadcastManager = LocalBroadcastManager.getInstance(this);
		
		// Title
		setToolbarTitle(R.string.Audioplayer_1615239341_de818062dc_activity_title);
		
		// Inflate the controls from the stub ViewStub.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        // The stub is replaced by the music controls layout. An inflated id of -1 equals
        // View.NO_ID, so the inflated root keeps the id from its own layout; a null result hides
        // the stub.
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(AdapterView.INVALID_POSITION);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }

		// Buttons may be missing from the layout, so each is null-checked before this activity
		// becomes its click listener.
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
		
		trackList = (RecyclerView) findViewById(R.id.recycler);
		// use this setting to improve performance
		trackList.setHasFixedSize(true);
		// use a linear layout manager
		layoutManager = new LinearLayoutManager(this);
		trackList.setLayoutManager(layoutManager);
		
		// Default color
		if (defaultColor == Color.WHITE) {
			// Replaced only while still white, so this runs once per instance.
			defaultColor = AppColors.getThemeId(this);
		}
		
		// State from restore
		boolean oldShowingTrackInfo = false;
		// Restore: a saved trackInfoItem means a fetch was under way, so it also counts as showing
		// info and forces a max-age-0 load below. The saved title text is pushed back into the
		// title view.
		if (savedInstanceState != null) {
			oldShowingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = oldShowingTrackInfo;
			
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				oldShowingTrackInfo = true;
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
			
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		Intent intent = getIntent();
		boolean fromNotification = false;
		// Extras are read only on a fresh start, so a recreated activity does not auto-play again;
		// AutoPlayTrack defaults to -1, meaning none.
		if (intent != null && savedInstanceState == null) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			fromNotification = intent.getBooleanExtra("fromNotification", false);
		}
		// Do not play first track again:
		// 	- if orientation changed
		// 	- if resuming after launch from a notification
		playFirstTrack = ((savedInstanceState == null) && !fromNotification);
		
		// When the manager is idle, the arrays decide. An expandable list is loaded with a max age
		// of 0 if the info dialog was up, else 86400000 ms, one day. A simple list is built here
		// from the four resource arrays and shown at once.
		if (!Audioplayer_1615239341_de818062dc_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audioplayer_1615239341_de818062dc_track_types,
					R.array.Audioplayer_1615239341_de818062dc_track_files);
			
			if (playlistExpandable) {
				needRefresh = true;
				// Try load and expand
				requestLoadPlaylist((showingTrackInfo || oldShowingTrackInfo) ? 0L : 86400000L);
				
			} else {
				// Simple playlist, handle here
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				// expandPlaylist uses the same key and id, so both paths build a playlist
				// identified the same way.
				expander.key = "Audioplayer_1615239341_de818062dc/playlist_8";
				Playlist.PlaylistExpander loaded = expander.withResources(this,
						R.array.Audioplayer_1615239341_de818062dc_track_files,
						R.array.Audioplayer_1615239341_de818062dc_track_titles,
						R.array.Audioplayer_1615239341_de818062dc_track_descriptions,
						R.array.Audioplayer_1615239341_de818062dc_track_types);
				loaded.expansionMode = Playlist.ExpansionMode.AUTOMATIC;
				// Modes come from the stored preferences, so a rebuilt list keeps the user's
				// shuffle and repeat choices.
				loaded.shuffleMode = getShuffleMode();
				loaded.repeatMode = getRepeatMode();
				loaded.id = getClass().getName();
				playlist = loaded.build();
				refreshList();
			}
		} else {
			// Expandable data
			if (savedInstanceState == null) {
				// While the manager is busy, its broadcast will deliver the playlist later; only a
				// fresh start recomputes whether the refresh item is needed, since after
				// recreation both flags came from the saved state.
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audioplayer_1615239341_de818062dc_track_types,
						R.array.Audioplayer_1615239341_de818062dc_track_files);
				needRefresh = playlistExpandable;
			}
			
			// Set spinner
			if (Audioplayer_1615239341_de818062dc_PlaylistManager.isExpanding(this)) {
				// Shows progress when an expansion started before this activity was recreated.
				startRefreshSpinner();
			}
		}
		
		// Set up volume buttons
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// The ad goes into the contentAdLayout container; onDelayedAdLoad repeats this call.
		AdManager.loadAd(this,
				(LinearLayout)findViewById(R.id.contentAdLayout));

		// Rotation is read from the default display of the window service.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}

		// -1 tells applyThemeColors to derive the tint from the theme's toolbar attribute rather
		// than from a title color.
		applyThemeColors(-1);
	}
	
	////////////////
	// Menu setup //
	////////////////
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);
		
		// With showShareInToolbar the share item is always shown as an action with the share icon;
		// otherwise it is removed from the menu.
		if (showShareInToolbar) {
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
		
		// The refresh item exists only for expandable lists. If a spinner start was asked for
		// before the menu existed, it runs now that refreshItem is known.
		if (needRefresh) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				startRefreshSpinner();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menuInflater, menu, true);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean prepared = false;
		
		// Select equivalent sub-menu option for shuffle mode
		MenuItem shuffle = menu.findItem(R.id.shuffle_mode);
		if (shuffle != null) {
			SubMenu shuffleMenu = shuffle.getSubMenu();
			if (shuffleMenu != null) {
				// The sub-menu checks are redone every time the menu opens, so mode changes made
				// with the indicator buttons show up here too.
				MenuItem shuffleMode = shuffleMenu.findItem(
						(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)?
										R.id.shuffle_mode_off
										: R.id.shuffle_mode_on);
				if (shuffleMode != null) {
					shuffleMode.setChecked(true);
				}
			}
		}
		
		// Select equivalent sub-menu option for repeat mode
		MenuItem repeat = menu.findItem(R.id.repeat_mode);
		if (repeat != null) {
			SubMenu repeatMenu = repeat.getSubMenu();
			if (repeatMenu != null) {
				Playlist.RepeatMode repeatMode = getRepeatMode();
				// Any mode other than ONE_TRACK or ALL_TRACKS checks the off item.
				int menuId = R.id.repeat_mode_off;
				switch (repeatMode) {
					case ONE_TRACK:
						menuId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						menuId = R.id.repeat_mode_all;
						break;
				}
				MenuItem shuffleMode = repeatMenu.findItem(menuId);
				if (shuffleMode != null) {
					shuffleMode.setChecked(true);
				}
			}
		}
		
		prepared |= super.onPrepareOptionsMenu(menu);
		
		return prepared;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		switch (item.getItemId()) {
			case R.id.refresh:
				// The position is saved first, so refreshList can scroll back to it once the
				// expanded playlist arrives.
				saveListPosition();
				expandPlaylist();
				
				// Track sending to analytics
				getAnalyticsEvent();
				getActivityTitleForAnalytics();
				Analytics.logEvent("Audio", "Refresh", "Audioplayer_1615239341_de818062dc");
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				// The shuffle items pass no toast text and leave handled false, so the superclass
				// also receives them.
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				break;
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			case R.id.repeat_mode_off:
				// Repeat items are consumed only when a playlist exists; otherwise they fall
				// through to the superclass.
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
			case R.id.share:
				// When the service has a prepared track, its now-playing text (unless it is the
				// "no track" placeholder) is used, followed by the uri for remote items. Otherwise
				// the local current item goes through getListeningText; with no text at all the
				// app name is shared.
				String text = "";
				if (audioService != null && audioService.isPrepared()) {
					String currentTrack = audioService.getNowPlayingText();
					if (currentTrack != null && currentTrack.length() > 0
							&& (!currentTrack.equals(getString(R.string.no_track)))) {
						text = getString(R.string.listening_to, currentTrack);
					}
					AudioItem recordingInfo = audioService.getCurrentItem();
					if (recordingInfo != null && recordingInfo.isRemote()) {
						if (text.length() > 0) {
							text += " ";
						}
						text += recordingInfo.uri;
					}
					
				} else if (playlist != null && playlist.getCurrentIndex() != -1) {
					text = getListeningText(playlist.getCurrentItem());
				}
				
				if (text.length() == 0) {
					text = getString(R.string.listening_to,
							AppColors.getAppName(this, defaultColor));
				}
				
				// A plain ACTION_SEND with a text/plain body, started directly.
				Intent intent = new Intent("android.intent.action.SEND");
				intent.setType("text/plain");
				intent.putExtra("android.intent.extra.TEXT", text);
				startActivity(intent);
				handled = true;
				break;
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(),
							null, this, audioService.getClass()));
				}
				handled = true;
				break;
		}
		
		return handled || super.onOptionsItemSelected(item);	
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Everything onCreate restores is written here; the key strings, including "LastBad7Html",
		// must match the ones read there.
		super.onSaveInstanceState(outState);
		
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		// The scroll position is taken from the live dialog only while it shows; otherwise the key
		// is left out and onCreate reads 0.
		if (showingTrackInfo && (trackInfoView != null)) {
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
		outState.putBoolean("NeedRefreshAction", needRefresh);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
	@Override
	protected boolean isDetailActivity() {
		return false;
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 50 is the system write-settings screen opened by requestWriteSettings. If settings
		// still cannot be written the request is dropped; otherwise the stored type and track go
		// on to the storage permission step.
		switch (requestCode) {
			case 50: {
				if (!canWriteSettings()) {
					pendingType = -1;
					pendingTrack = -1;
				} else {
					if (pendingType != -1 && pendingTrack != -1) {
						setSoundWithPermission(pendingType, pendingTrack);
					}
				}
				break;
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	//////////////
	// Playlist //
	//////////////
	
	private void playTrack(int position) {
		// Makes position current in the local playlist, then, when the adapter has an item there
		// and the service object exists, sends it a play intent for that index with auto-play off.
		// Without a live connection it binds with the same intent; otherwise the UI is refreshed
		// now.
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		TrackListAdapter adapter = (TrackListAdapter) trackList.getAdapter();
		AudioItem item = (adapter != null)? (AudioItem) adapter.getItem(position) : null;
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.retryCount = 0;
			audioService.setAutoPlay(false);
			Intent toSend = new Intent(audioService.getPlayAction(),
					null, this, audioService.getClass());
			toSend.putExtra("com.ixlerel.dev1070938.app1175764.extra.TRACK_INDEX", position);
			
			startService(toSend);
			
			// Clear to reacquire text view
			trackTitleView = null;
			
			// Reached when the service object is still held but the connection has dropped;
			// onServiceConnected then refreshes the UI.
			if (!serviceBound) {
				bindRequested = true;
				// Bind to service
				Intent bindIntent = toSend;
				bindService(bindIntent, playerConnection, Context.BIND_AUTO_CREATE);
				
			} else {
				updatePlayerUi();
			}
		}
	}
	
	private void expandPlaylist() {
		// Registers a playlist built from the expander, carrying key, id and modes, as
		// PlaylistManager's current one, then sends the resource array ids and the file name so
		// the service can expand the list and save it. The answer is PLAYLIST_EXPANDED or ERROR,
		// and the spinner runs until then.
		Intent expandIntent = new Intent(
				"com.ixlerel.dev1070938.app1175764.Audioplayer_1615239341_de818062dc.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audioplayer_1615239341_de818062dc_PlaylistManager.class);
		
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.key = "Audioplayer_1615239341_de818062dc/playlist_8";
		expander.expansionMode = Playlist.ExpansionMode.AUTOMATIC;
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = getRepeatMode();
		expander.id = getClass().getName();
		
		Audioplayer_1615239341_de818062dc_PlaylistManager.setCurrentPlaylist(
				expander.build());
		
		expandIntent.putExtra(
				"com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audioplayer_1615239341_de818062dc_track_files);
		expandIntent.putExtra(
				"com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audioplayer_1615239341_de818062dc_track_titles);
		expandIntent.putExtra(
				"com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audioplayer_1615239341_de818062dc_track_descriptions);
		expandIntent.putExtra(
				"com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audioplayer_1615239341_de818062dc_track_types);
		expandIntent.putExtra(
				"com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME",
				"Audioplayer_1615239341_de818062dc_playlist.json");
		expandIntent.putExtra(
				"com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
				true);
		
		// The expansion runs inside the service; the activity only learns its result through
		// PlaylistManagerReceiver.
		startService(expandIntent);
		
		startRefreshSpinner();
	}
	
	private void refreshList() {
		// Called before onCreate has found the list view would otherwise fail below.
		if (trackList == null) {
			return;
		}
		
		RecyclerView.Adapter adapter = trackList.getAdapter();
		// The adapter is created once and afterwards only given the new playlist, so scroll state
		// and view holders are kept.
		if (adapter == null) {
			adapter = new TrackListAdapter(
					this, this, this, playlist, R.layout.audio_list_row_audioplayer_1615239341_de818062dc);
			trackList.setAdapter(adapter);
			
		} else {
			TrackListAdapter trackListAdapter = (TrackListAdapter) adapter;
			if (trackListAdapter != null) {
				trackListAdapter.setPlaylist(playlist);
			}
		}
		
		// Scrolls to the row saved in preferences, default 0.
		restoreListPosition();
		
		// Check play flags
		if (playlist != null && audioService != null) {
			// Needs both the playlist and the service; when the service connects later,
			// playerConnection applies the same flags. An explicit AutoPlayTrack wins over
			// playFirstTrack, and both are consumed even if nothing plays.
			if (autoPlayTrack >= 0) {
				boolean samePlaylist =
						playlist.isSamePlaylist(audioService.getPlaylist());
				// Plays only when the service is stopped, or paused on a different playlist, so a
				// track of this list that was paused is not restarted.
				if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
				playFirstTrack = false;
				
			} else if (playFirstTrack) {
				boolean samePlaylist =
						playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
					playTrack(0);
				}
				playFirstTrack = false;
			}
		}
	}
	
	/** Shares the given playlist with the audio service, keeping the current track where possible. */
	private void syncServicePlaylist(Playlist newPlaylist) {
		// Shares newPlaylist with the service while keeping the track it is playing. If the
		// service's list no longer matches the activity's old one and is not the same playlist,
		// nothing is shared. With no service list, newPlaylist is handed over directly.
		if (audioService != null && newPlaylist != null) {
			Playlist listToUpdate = audioService.getPlaylist();
			if (listToUpdate != null) {
				Playlist.prepareComparison();
				if (!listToUpdate.matches(playlist)) {
					if (!listToUpdate.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's index is kept when the new list holds the playing item there;
					// otherwise the item is looked up by identity, then by uri. For example, a
					// reload that moved the playing song from index 3 to 5 sets 5.
					int index = listToUpdate.getCurrentIndex();
					if (index == -1 || !AudioItem.areSame(
							newPlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem listening = audioService.getCurrentItem();
						if (listening != null) {
							index = newPlaylist.indexOf(listening);
							if (index == -1) {
								index = newPlaylist.indexOfUri(listening.uri);
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new list takes the service's playback state, so the list rows show the right
				// play state.
				newPlaylist.playerState = audioService.getPlaybackState();
			}
			// Share the deserialized playlist
			audioService.setPlaylist(newPlaylist);
			audioService.retryCount = 0;
		}
	}

	private boolean isCurrentPlaylistActive() {
		// True only when connected and the service's playlist is the same playlist as this one;
		// controls, receiver and seek bar all depend on it.
		return audioService != null
				&& playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/** Send a playlist save request to the Audioplayer_1615239341_de818062dc_PlaylistManager service. */
	private void savePlaylist() {
		// Asks PlaylistManager to write this playlist to the JSON file; the playlist is registered
		// as the manager's current one first, because the service reads it from there.
		Intent saveIntent = new Intent(
				"com.ixlerel.dev1070938.app1175764.Audioplayer_1615239341_de818062dc.PlaylistManager.action.SAVE", null,
				this, Audioplayer_1615239341_de818062dc_PlaylistManager.class);
		
		saveIntent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME",
				"Audioplayer_1615239341_de818062dc_playlist.json");
		
		Audioplayer_1615239341_de818062dc_PlaylistManager.setCurrentPlaylist(playlist);
		
		startService(saveIntent);
	}
	
	@Override
	public void onItemClick(int position) {
		// Negative positions, such as RecyclerView.NO_POSITION, are ignored.
		if (position < 0) {
			return;
		}
		playTrack(position);
		
		// Track sending to analytics
		getAnalyticsEvent();
		getActivityTitleForAnalytics();
		Analytics.logEvent("Audio", "Play", "Audioplayer_1615239341_de818062dc");
	}
	
	//////////////////
	// Context menu //
	//////////////////
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, int position) {
		
		// Each entry uses the track's playlist position as its item id and a group from Menu.FIRST
		// to Menu.FIRST + 5 for the action; onContextItemSelected decodes both. An invalid
		// position gets no entries.
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			
			if (item != null) {
				menu.setHeaderTitle(item.title);
				// Track info is offered only when the playlist returns an item for this position.
				menu.add(Menu.FIRST + 5, position, Menu.NONE, R.string.audio_context_menu_track_info);
				
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			// The ringtone entry also needs a phone radio, matching the check in setTrackAsSound.
			if (ringtoneEnabled && hasPhoneService()) {
				menu.add(Menu.FIRST, position, Menu.NONE, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(Menu.FIRST + 1, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(Menu.FIRST + 2, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(Menu.FIRST + 3, position, Menu.NONE, R.string.audio_context_menu_share);
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id carries the playlist position set in onCreateContextMenu; the group id
		// chooses the action.
		int position = item.getItemId();
		if (position != -1) {
			AudioItem sound;
			switch (item.getGroupId()) {
				// Showing the progress dialog starts the fetch, because onPrepareDialog runs the
				// task for trackInfoItem.
				case Menu.FIRST + 5:
					if (playlist != null) {
						sound = playlist.getItem(position);
						if (sound != null) {
							trackInfoItem = sound;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					break;
				// Sound entries first need the system write-settings right; without it
				// requestWriteSettings asks and onActivityResult resumes the request, and with it
				// the flow continues at the storage permission step.
				case Menu.FIRST:
					if (ringtoneEnabled) {
						if (canWriteSettings()) {
							setSoundWithPermission(1, position);
						} else {
							requestWriteSettings(1, position);
						}
					}
					break;
				case Menu.FIRST + 1:
					if (notificationEnabled) {
						if (canWriteSettings()) {
							setSoundWithPermission(2, position);
						} else {
							requestWriteSettings(2, position);
						}
					}
					break;
				case Menu.FIRST + 2:
					if (alarmEnabled) {
						if (canWriteSettings()) {
							setSoundWithPermission(3, position);
						} else {
							requestWriteSettings(3, position);
						}
					}
					break;
				case Menu.FIRST + 3:
					if (shareEnabled) {
						Intent intent = null;
						if (playlist != null) {
							sound = playlist.getItem(position);
							if (sound != null) {
								String text = getListeningText(sound);
								if (text.length() == 0) {
									text = getString(R.string.listening_to,
													AppColors.getAppName(this, defaultColor));
								}
								intent = new Intent("android.intent.action.SEND");
								intent.setType("text/plain");
								intent.putExtra("android.intent.extra.TEXT", text);
							} else {
								Toast.makeText(this,
										R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this,
									R.string.error_no_playlist,
									Toast.LENGTH_LONG).show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
					
				// Download, then play: a play intent for this track is wrapped in a PendingIntent
				// that the cache service fires once the download completes. It carries the
				// playlist id, the manager prefix, the title and a pending load intent for the
				// saved playlist.
				case 11:
					// Download, then play
					if (playlist != null) {
						sound = playlist.getItem(position);
						if (sound != null && sound.isDownloadable() && !sound.type.isLiveStream()) {
							// Each PendingIntent gets a fresh request code from
							// RequestCodes.next(), so two requests for different tracks do not
							// resolve to one shared PendingIntent.
							int requestCode = RequestCodes.next();
							Playlist currentPlaylist = playlist;
							String title = sound.title;
							Intent playIntent = new Intent(
									"com.ixlerel.dev1070938.app1175764.audio.action.PLAY", null,
									this, AudioService.class);
							playIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.TRACK_INDEX", position);
							playIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYER_TYPE", 0);
							if (currentPlaylist != null) {
								playIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYLIST_ID",
										currentPlaylist.id);
							}
							playIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYLIST_MANAGER_PREFIX",
									Audioplayer_1615239341_de818062dc_PlaylistManager.getActionPrefix());
							if (title != null && !title.isEmpty()) {
								playIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.TITLE", title);
							}
							Intent loadIntent = Audioplayer_1615239341_de818062dc_PlaylistManager.createLoadIntent(this,
									"Audioplayer_1615239341_de818062dc_playlist.json");
							playIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYLIST_LOAD_INTENT",
									PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
							PendingIntent downloadIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
							
							if (downloadIntent != null) {
								// A bound cache service is called directly; otherwise a DOWNLOAD
								// intent with AUTOPLAY true carries the same PendingIntent.
								if (audioCacheService != null) {
									audioCacheService.enqueueDownload(sound.uri, false, true,
											downloadIntent);
									
								} else {
									Intent toSend = new Intent(
											"com.ixlerel.dev1070938.app1175764.AudioCache.action.DOWNLOAD", null,
											getApplicationContext(), AudioCacheService.class);
									
									toSend.putExtra("com.ixlerel.dev1070938.app1175764.extra.FROM_URI", sound.uri);
									toSend.putExtra("com.ixlerel.dev1070938.app1175764.extra.AUTOPLAY", true);
									toSend.putExtra("com.ixlerel.dev1070938.app1175764.extra.AUTOPLAY_INTENT",
											downloadIntent);
									startService(toSend);
								}
								
								// Track sending to analytics
								getAnalyticsEvent();
								getActivityTitleForAnalytics();
								Analytics.logEvent("Audio", "Play", "Audioplayer_1615239341_de818062dc");
							} else {
								Toast.makeText(this,
										R.string.error_unable_to_start_audio_service,
										Toast.LENGTH_LONG).show();
							}
						}
					}
					break;
					
				// Download only: the same checks, with AUTOPLAY false and no play intent.
				case 12:
					// Download only
					if (playlist != null) {
						sound = playlist.getItem(position);
						if (sound != null && sound.isDownloadable() && !sound.type.isLiveStream()) {
							
							if (audioCacheService != null) {
								audioCacheService.download(sound.uri);
								
							} else {
								Intent toSend = new Intent(
										"com.ixlerel.dev1070938.app1175764.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								
								toSend.putExtra("com.ixlerel.dev1070938.app1175764.extra.FROM_URI", sound.uri);
								toSend.putExtra("com.ixlerel.dev1070938.app1175764.extra.AUTOPLAY", false);
								startService(toSend);
							}
						}
					}
					break;
				// Cancelling needs the bound cache service; when it is not bound the selection
				// does nothing.
				case 13:
					if (playlist != null && audioCacheService != null) {
						sound = playlist.getItem(position);
						if (sound != null) {
							audioCacheService.cancelDownload(sound.uri);
						}
					}
					break;
					
				// Both groups start the selected track exactly like a tap on the row.
				case 14:
				case 15:
					playTrack(position);
					
					// Track sending to analytics
					getAnalyticsEvent();
					getActivityTitleForAnalytics();
					Analytics.logEvent("Audio", "Play", "Audioplayer_1615239341_de818062dc");
					break;
					
				// Pause and stop act only on the track currently playing from this playlist; any
				// other row does nothing.
				case 16:
					if (audioService != null && playlist != null) {
						boolean activePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
						if (activePlaylist && playlist.isCurrentIndex(position)) {
							audioService.retryCount = 0;
							audioService.setAutoPlay(false);
							startService(new Intent(audioService.getPauseAction(),
									null, this, audioService.getClass()));
						}
					}
					break;
				case 17:
					if (audioService != null && playlist != null) {
						boolean activePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
						if (activePlaylist && playlist.isCurrentIndex(position)) {
							audioService.retryCount = 0;
							audioService.setAutoPlay(false);
							startService(new Intent(audioService.getStopAction(),
									null, this, audioService.getClass()));
						}
					}
					break;
				// Resets the cached size of the track to 0. For the playing track it also seeks to
				// 0 first; the list is redrawn only when a size was reset.
				case 18:
					boolean itemDeleted = false;
					if (audioService != null && playlist != null) {
						boolean activePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
						if (activePlaylist && playlist.isCurrentIndex(position)) {
							audioService.retryCount = 0;
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setItemSize(playlist.getUri(position), 0);
							}
							itemDeleted = true;
						} else if (audioCacheService != null) {
							audioCacheService.setItemSize(playlist.getUri(position), 0);
							itemDeleted = true;
						}
						if (itemDeleted) {
							// Update list UI
							RecyclerView.Adapter adapter = trackList.getAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
					
				// Deleting goes through an intent when the cache service is unbound, or a direct
				// call when it is bound.
				case 19:
					if (playlist != null) {
						sound = playlist.getItem(position);
						if (sound != null) {
							if (audioCacheService == null) {
								Intent toSend = new Intent(
										"com.ixlerel.dev1070938.app1175764.AudioCache.action.DELETE", null,
										getApplicationContext(), AudioCacheService.class);
								
								toSend.putExtra("com.ixlerel.dev1070938.app1175764.extra.FROM_URI", sound.uri);
								startService(toSend);
							} else {
								audioCacheService.deleteCachedFile(sound.uri);
							}
						}
					}
					break;
				default:
					// Unknown groups go to the superclass; a known group always returns true, even
					// when its guards did nothing.
					return super.onContextItemSelected(item);
			}
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	@Override
	protected boolean isParentReachable() {
		// The "material" argument is passed as is to the shared helper.
		return activityHelper.isParentReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(
				R.array.activity_000_classes);
	}
	
	@Override
	protected void onToolbarSwatchReady(int swatchColor, int titleColor) {
		// -1 means no swatch, so the control bar keeps its color; the tint still follows the title
		// color.
		if (swatchColor != -1) {
			toolbarColor = swatchColor;
			LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
			if (controls != null) {
				// Set background color
				controls.setBackgroundColor(toolbarColor);
			}
		}

		applyThemeColors(titleColor);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audioplayer_1615239341_de818062dc_activity_title);
	}
	
	@Override
	public void onDelayedAdLoad() {
		// Call super
		super.onDelayedAdLoad();
		
		AdManager.loadAd(this,
				(LinearLayout) findViewById(R.id.contentAdLayout));
	}
	
	@Override
	public void onPause() {
		// The list position is saved each time the screen leaves the foreground, before
		// refreshList may restore it.
		super.onPause();

		// Save list position
		saveListPosition();
		
		// Cleared here and set again only in onRetainCustomNonConfigurationInstance.
		retainingInstance = false;
	}
	
	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// For expandable lists, coming back after onStop rereads the manager's status: EXPANDED
		// starts a new expansion, SAVED reloads the file with a one-day max age, and other
		// statuses do nothing.
		if (playlistExpandable) {
			AdManager.reset();
			
			PlaylistStatus status = Audioplayer_1615239341_de818062dc_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long maxAge = 86400000L; // 1 day
				requestLoadPlaylist(maxAge);
			}
		}
	}
	
	private void restoreListPosition() {
		// Uses the activity's own private preferences, separate from the named file getPrefs
		// returns.
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			int index = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(index);
			}
		}
	}
	
	private void saveListPosition() {
		int position;
		if (layoutManager != null) {
			// The first fully visible row is saved, or 0 when no row is fully visible; the
			// playlist's player state and current index are stored alongside it.
			position = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (position == RecyclerView.NO_POSITION) {
				position = 0;
			}
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt("listIndex", position);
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
	
	private Playlist.RepeatMode readRepeatPref() {
		Playlist.RepeatMode repeatMode = null;
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			// Missing keys default to OFF; a stored name that is not a RepeatMode constant makes
			// valueOf throw. The result is null only when getPrefs returns null.
			repeatMode = Playlist.RepeatMode.valueOf(
					prefs.getString("REPEAT_MODE",
							Playlist.RepeatMode.OFF.name()));
		}
		return repeatMode;
	}
	
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String notificationText) {
		// The mode goes to the service, the local playlist, the indicator and the preference, so
		// getRepeatMode returns it from then on.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		
		if (notificationText != null && (notificationText.length() > 0)) {
			showToast(notificationText);
		}
	}
	
	private Playlist.ShuffleMode readShufflePref() {
		Playlist.ShuffleMode shuffleMode = null;
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			shuffleMode = Playlist.ShuffleMode.valueOf(
					prefs.getString("PLAYLIST_MODE",
							Playlist.ShuffleMode.SEQUENTIAL.name()));
		}
		return shuffleMode;
	}
	
	private Playlist.RepeatMode getRepeatMode() {
		// The preference wins; the playlist, service and OFF fallbacks apply only when
		// readRepeatPref returns null.
		Playlist.RepeatMode repeatMode = readRepeatPref();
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
	
	private Playlist.ShuffleMode getShuffleMode() {
		// Same order as getRepeatMode: preference first, then playlist, service and SEQUENTIAL.
		Playlist.ShuffleMode shuffleMode = readShufflePref();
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
	
	private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String notificationText) {
		// Turning shuffle on reshuffles the local list and redraws it; turning it off changes only
		// the mode, without restoring any earlier order.
		if (playlist != null) {
			playlist.shuffleMode = shuffleMode;
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
				playlist.shuffle();
				RecyclerView.Adapter adapter = trackList.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
		if (audioService != null) {
			Playlist onlinePlaylist = audioService.getPlaylist();
			if (onlinePlaylist != null) {
				onlinePlaylist.shuffleMode = shuffleMode;
				// The service's list is shuffled only when its order differs from the local
				// list's. When the service shares this very object it was just shuffled above,
				// hasSameOrder holds, and it is not shuffled a second time.
				if (shuffleMode == Playlist.ShuffleMode.SHUFFLE
						&& (playlist == null || !onlinePlaylist.hasSameOrder(playlist))) {
					onlinePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(shuffleMode);
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}
		
		if (notificationText != null && (notificationText.length() > 0)) {
			showToast(notificationText);
		}
	}
	
	private SharedPreferences getPrefs() {
		// Named file that holds the repeat and shuffle modes, separate from the activity-private
		// file that holds the list position.
		return getSharedPreferences(
				"com.ixlerel.dev1070938.app1175764.AudioActivity",
				Context.MODE_PRIVATE);
	}
	
	private void requestWriteSettings(final int ringtoneType, final int position) {
		// Type and track are stored before the dialog so onActivityResult can continue the request
		// after the settings screen returns.
		pendingType = ringtoneType;
		pendingTrack = position;
		showConfirmDialog(getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						// Open the "Can modify system settings" panel
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						// Opens this package's "modify system settings" page with request code 50,
						// which onActivityResult watches for.
						intent.setData(Uri.parse("package:com.ixlerel.dev1070938.app1175764"));
						Audioplayer_1615239341_de818062dc.this.startActivityForResult(
								intent,
								50);
						break;
					case DialogInterface.BUTTON_NEGATIVE:
					default:
						pendingType = -1;
						pendingTrack = -1;
						break;
				}
			}
		}, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				pendingType = -1;
				pendingTrack = -1;
			}
		});
	}
	
	private boolean canWriteSettings() {
		// Writing system settings needs this runtime check only from API 23 (M); earlier versions
		// always allow it.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
	}
	
	private boolean hasPhoneService() {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		
		// A missing TelephonyManager counts as having phone service; only PHONE_TYPE_NONE gives
		// false.
		return (tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}
	
	private void showConfirmDialog(String message,
								   DialogInterface.OnClickListener clickListener,
								   DialogInterface.OnCancelListener cancelListener) {
		// Both buttons share one listener, which tells them apart by the which argument; the
		// cancel listener covers back-press and outside touches.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog dialog = builder.setMessage(message)
				.setPositiveButton(android.R.string.ok, clickListener)
				.setNegativeButton(android.R.string.cancel, clickListener)
				.setOnCancelListener(cancelListener)
				.create();
		dialog.show();
	}
	
	private void showToast(String notificationText) {
		if (notificationText != null && (notificationText.length() > 0)) {
			// One Toast is created once and reused, so quick mode changes replace the text instead
			// of queueing several toasts.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(notificationText);
				toast.show();
			}
		}
	}
	
	// Helper method for external storage state check
	private static boolean isExternalStorageMounted() {
		// True only for the MEDIA_MOUNTED state; read-only media gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	private static boolean cachedFileExists(AudioCacheService cacheService, String url) {
		// False when the cache service is unbound or the url is null or empty.
		return cacheService != null && url != null && url.length() > 0
				&& new File(cacheService.getFilePath(url)).exists();
	}
	
	private void setCurrentTime(String currentTime) {
		// The view is found once and cached; a missing view makes the call do nothing.
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(currentTime);
		}
	}
	
	private void setTotalTime(String totalTime) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(totalTime);
		}
	}
	
	private void setTrackTitle(String title) {
		// statusText is recorded even when the view is missing, so it is saved and restored with
		// the instance state.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
	
	private void resetSeekBar() {
		if (seekBar == null) {
			// The seek bar is found lazily, then both the bar and the current-time label are set
			// to zero.
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}
	
	private void applyThemeColors(int toolbarTheme) {
		// -1 derives the tint as the contrast color of the toolbar theme's primary color; any
		// other value is used as the tint directly.
		if (toolbarTheme == -1) {
			int themeRes = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
			if (themeRes != 0) {
				int primaryColor = ThemeUtils.getThemeColor(this, themeRes);
				tintColor = ThemeUtils.getContrastColor(primaryColor);
			}
		} else {
			tintColor = toolbarTheme;
		}
		// Without a toolbar theme attribute the indicator color equals the tint; with one it is
		// the inactive variant of the toolbar primary against the tint.
		indicatorColor = tintColor;
		int toolbarLightThemeRes = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
		if (toolbarLightThemeRes != 0) {
			int toolbarPrimaryColor = ThemeUtils.getThemeColor(this, toolbarLightThemeRes);
			indicatorColor = ThemeUtils.getInactiveColor(toolbarPrimaryColor, tintColor);
		}

		// Apply colors
		ImageView view = (ImageView) findViewById(R.id.play);
		if (view != null) {
			view.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		}

		view = (ImageView) findViewById(R.id.pause);
		if (view != null) {
			view.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		}

		TextView textView = (TextView) findViewById(R.id.track_title);
		if (textView != null) {
			textView.setTextColor(tintColor);
		}

		textView = (TextView) findViewById(R.id.time_current);
		if (textView != null) {
			textView.setTextColor(tintColor);
		}

		view = (ImageView) findViewById(R.id.prev);
		if (view != null) {
			view.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		}

		view = (ImageView) findViewById(R.id.next);
		if (view != null) {
			view.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		}

		view = (ImageView) findViewById(R.id.indicator_shuffle);
		if (view != null) {
			view.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
		}

		view = (ImageView) findViewById(R.id.indicator_repeat);
		if (view != null) {
			view.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
		}

		textView = (TextView) findViewById(R.id.time_total);
		if (textView != null) {
			textView.setTextColor(tintColor);
		}
	}
	
	private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {

		// SHUFFLE keeps the current icon and tints it with the active color; every other mode
		// resets the icon and uses the inactive color.
		ImageButton shuffleView = (ImageButton)
				findViewById(R.id.indicator_shuffle);
		if (shuffleView != null) {
			switch (shuffleMode) {
				case SHUFFLE:
					shuffleView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
					break;
				case SEQUENTIAL:
				default:
					shuffleView.setImageDrawable(
							getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					shuffleView.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}

	private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
		
		ImageView repeatView =
				(ImageView) findViewById(R.id.indicator_repeat);
		if (repeatView != null) {
			// ONE_TRACK shows the repeat-one icon; ALL_TRACKS and OFF share the repeat icon and
			// differ only in active versus inactive tint.
			switch (repeatMode) {
				case ONE_TRACK:
					repeatView.setImageDrawable(
							getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					repeatView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
					break;
				case ALL_TRACKS:
					repeatView.setImageDrawable(
							getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
					repeatView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
					break;
				case OFF:
				default:
					repeatView.setImageDrawable(
							getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatView.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}
	
	private void updatePlayPauseButtons(boolean playing) {
		// The pause button shows only when playing and this playlist is the one the service plays;
		// if the service plays another list, this screen shows play.
		boolean correctPlaylistActive = playing && isCurrentPlaylistActive();
		
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (correctPlaylistActive) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (correctPlaylistActive) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * On connect, the cache service loads this screen's cache file and a new CacheSyncTask
	 * reconciles the playlist's cache state in the background.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// The service object comes from the binder's serviceRef; the cast requires the binder
			// to be a ServiceBinder.
			audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
			cacheBound = true;
			
			// Set cache file
			audioCacheService.setCurrentFile("audio_cache.dat");
			
			// Loads the cache data file for this screen, named after the activity.
			audioCacheService.loadIfMissing(
					"Audioplayer_1615239341_de818062dc_cache.dat");
			// A new task starts on each connection, and onStop cancels the one in progress.
			cacheSyncTask = new CacheSyncTask();
			cacheSyncTask.activity = Audioplayer_1615239341_de818062dc.this;
			cacheSyncTask.execute();
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// The field audioCacheService is left as is here; onStop clears it.
			cacheBound = false;
			cacheHelper = null;
		}
	};
	
	/**
	 * On connect: refresh the controls, start blinking if this list is paused, reconcile the
	 * playlist with the service's, run any pending auto-play, then refresh both indicators.
	 */
	private ServiceConnection playerConnection = new ServiceConnection() {
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// The service object comes from the binder's serviceRef; the cast requires the binder
			// to be a ServiceBinder.
			audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
			serviceBound = true;
			
			// Update player control states
			updatePlayerUi();
			
			// Start blinking
			if (audioService != null && isCurrentPlaylistActive()
					&& (audioService.getPlaybackState() == AudioService.PlaybackState.Paused)) {
				// Blinking starts only when this playlist is the active one and the service
				// reports Paused.
				if (blinkTimer != null) {
					blinkTimer.start();
				}
			}
			
			// Sync shared playlist reference
			if (playlist != null && audioService != null) {
				// A missing or empty service list is replaced by this one; a non-empty list of the
				// same playlist is adopted instead, so both sides share one object. A non-empty
				// different list is left alone.
				Playlist sharedPlaylist = audioService.getPlaylist();
				if (sharedPlaylist != null && sharedPlaylist.size() != 0) {
					if (playlist.isSamePlaylist(sharedPlaylist)) {
						// Adopt the service's copy of the same playlist
						playlist = sharedPlaylist;
						audioService.retryCount = 0;
						audioService.setAutoPlay(false);
						
						// Refresh list
						TrackListAdapter trackListAdapter = (TrackListAdapter) trackList.getAdapter();
						if (trackListAdapter != null) {
							trackListAdapter.setPlaylist(sharedPlaylist);
						}
					}
				} else {
					// Share the loaded playlist
					audioService.setPlaylist(playlist);
					audioService.retryCount = 0;
					audioService.setAutoPlay(false);
				}
				
				// Auto-play
				if (autoPlayTrack >= 0) {
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					playFirstTrack = false;
				} else if (playFirstTrack) {
					playTrack(0);
					playFirstTrack = false;
				}
			}
			
			// Update list indicators
			updateShuffleIndicator(
					getShuffleMode());
			// Both indicators are refreshed from getShuffleMode and getRepeatMode after a
			// connection.
			updateRepeatIndicator(
					getRepeatMode());
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceBound = false;
		}
	};
	
	private void updatePlayerUi() {
		
		// Set up SeekBar
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		// The seek bar is looked up again on each call. When this playlist is active and prepared,
		// the maximum becomes the duration and the labels show position and length, with -1 shown
		// as 0:00. When inactive the bar is disabled and the title shows "no track".
		if (seekBar != null) {
			if (audioService != null && isCurrentPlaylistActive()) {
				seekBar.setEnabled(true);
				
				if (audioService.isPrepared()) {
					int duration = audioService.getDuration();
					
					// Set seekbar and title
					seekBar.setMax(duration);
					// The title is replaced by the service's text only when the view is uncached,
					// nothing is set, or the placeholder shows; otherwise a message already on
					// screen stays.
					if (trackTitleView == null
							|| statusText == null
							|| statusText.equals(getString(R.string.no_track))) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int currentTime = audioService.getCurrentPosition();
					if (currentTime != -1) {
						seekBar.setProgress(currentTime);
						setCurrentTime(TimeFormatter.format(currentTime));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					
					int totalTime = audioService.getDuration();
					if (totalTime != -1) {
						setTotalTime(TimeFormatter.format(totalTime));
					} else {
						setTotalTime("0:00");
					}
					
					// Start progress updater
					if (audioService.isPlaying()) {
						// progressUpdater reposts itself every 1000 ms while the service is
						// playing and stops on its own once it is not.
						seekBar.postDelayed(progressUpdater, 1000);
					}
					
				} else {
					seekBar.setProgress(0);
				}
				
				// A new listener is set on each refresh; only its progress callback acts.
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar arg0) {
	
					}
	
					@Override
					public void onStartTrackingTouch(SeekBar arg0) {
	
					}
	
					@Override
					public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {
						// Only user drags seek; setProgress calls made by this code have fromUser
						// false, so service updates do not echo back as seeks.
						if (fromUser && audioService != null) {
							if (isCurrentPlaylistActive()) {
								audioService.seekTo(progress);
							}
							setCurrentTime(TimeFormatter.format(progress));
						}
					}
				});
				
				// Update player buttons
				updatePlayPauseButtons(audioService.isPlaying());
				
			} else {
				// Disabling the bar keeps the user from seeking while another playlist, or none,
				// is active.
				seekBar.setEnabled(false);
				seekBar.setProgress(0);
				updatePlayPauseButtons(false);
				setCurrentTime("0:00");
				setTotalTime("0:00");
				setTrackTitle(getString(R.string.no_track));
				
				stopTimeBlink();
				
				RecyclerView.Adapter adapter = trackList.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	private void stopTimeBlink() {
		// Stop the blinking and keep the time visible
		if (blinkTimer != null && currentTimeView != null) {
			// Both the timer and the label must exist; the label is left visible so a pause that
			// ends mid-blink does not hide the time.
			blinkTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	// Code to run in the main thread for the SeekBars
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			// Reposting happens only inside the seekBar check, so nulling seekBar in onStop ends
			// the loop at its next run.
			if (audioService != null) {
				if (seekBar != null) {
					int currentTime = audioService.getCurrentPosition();
					if (currentTime != -1) {
						seekBar.setProgress(currentTime);
						setCurrentTime(TimeFormatter.format(currentTime));
						
					} else {
						// A -1 position is passed to setProgress, and ProgressBar clamps it to the
						// bar's range; the label shows 0:00.
						seekBar.setProgress(currentTime);
						setCurrentTime("0:00");
					}
					
					if (audioService.isPlaying()) {
						// Run every second
						seekBar.postDelayed(this, 1000);
					}
				}
			}
		}
	};

	@NonNull
	private static String getAnalyticsEvent() {
		// Always returns "audio_event".
		return "Audio".toLowerCase() + "_event";
	}
	
	/**
	 * Ids for the managed showDialog and removeDialog calls; the two values must stay distinct.
	 */
	private final static int DIALOG_GETTING_TRACK_INFO	= 3;
	private final static int DIALOG_TRACK_INFO			= 2;
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case DIALOG_TRACK_INFO:
				// The inflated layout is kept in trackInfoView so onPrepareDialog and
				// onSaveInstanceState can reach its views.
				trackInfoView = LayoutInflater.from(this).inflate(
						R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Both OK and cancel clear the flag, so a later save does not
								// reopen the dialog.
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
				
			case DIALOG_GETTING_TRACK_INFO:
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Cancelling stops the fetch and removes the dialog, so the next showDialog
				// creates it anew; without a running task the dialog is only dismissed.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						if (trackInfoTask != null) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							trackInfoItem = null;
							removeDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
				});
				dialog = progressDialog;
				break;
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Runs on every showDialog, so refreshed text is set here and the info fetch is started
		// here.
		super.onPrepareDialog(id, dialog);
		
		if (id == DIALOG_TRACK_INFO) {
			// The view is filled only while showingTrackInfo is set and the layout exists;
			// otherwise the old content stays.
			if (showingTrackInfo && (trackInfoView != null)) {
				TextView textView;
				View header;
				View line;
				
				textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					String title = trackInfoTitle;
					// A null or empty title shows the "no title" resource instead.
					textView.setText((title != null && title.length() > 0)? title : getString(R.string.track_has_no_title));
				}
				
				header = trackInfoView.findViewById(R.id.artist_heading);
				line = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				// Each optional section (artist, album, year, stream, description) hides its
				// heading, divider and text when its value is null or empty, and shows them
				// otherwise.
				if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
					if (header != null) {
						header.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				} else {
					if (header != null) {
						header.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				
				header = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
					if (header != null) {
						header.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				} else {
					if (header != null) {
						header.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				
				header = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear == null || trackInfoYear.length() <= 0) {
					if (header != null) {
						header.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				} else {
					if (header != null) {
						header.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				
				header = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
					if (header != null) {
						header.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				} else {
					if (header != null) {
						header.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				
				header = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
					if (header != null) {
						header.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				} else {
					if (header != null) {
						header.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted so it runs after the new text is laid out;
							// scrolling at once would be limited by the old content height.
							scrollView.post(new Runnable() {
								@Override
								public void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				}
			}
			
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// Three fetch paths: live streams read stream metadata, assets read tags from the
			// packaged file, and anything else reads tags from the uri. Without an item the
			// progress dialog is only removed.
			final AudioItem item = trackInfoItem;
			
			if (item != null) {
				if (item.type.isLiveStream()) {
					// Do nothing if it's the same bad link (with no metadata)
					if (!isNewBadHtml(item.uri)) {
						// The same uri failed last time, so the item alone is shown without
						// contacting the stream again.
						showTrackInfo(item, ShoutcastMetadata.empty());
						return;
					}
					
					// Get track info
					trackInfoItem = item;
					// Both callbacks go through showTrackInfo, which moves dialog changes onto the
					// main thread.
					MetadataFetchTask metadataTask = new MetadataFetchTask(new MetadataFetchTask.DataCallback() {
						public void onMetadata(ShoutcastMetadata metadata) {
							showTrackInfo(item, metadata);
						}
						
						public void onError(String url, int code) {
							// Remember the link so it is not queried again
							lastBadHtml = item.uri;
							// The error callback records the uri in lastBadHtml before the
							// item-only info is shown, so the next request for it skips the
							// network.
							showTrackInfo(item, ShoutcastMetadata.empty());
						}
					});
					// The task is stored so a cancel of the progress dialog or onDestroy can stop
					// it.
					trackInfoTask = metadataTask;
					metadataTask.execute(new String[]{item.uri});
					return;
				}
				
				trackInfoItem = item;
				// Shared by the asset and uri paths; it clears the in-progress fields and swaps
				// the progress dialog for the info dialog.
				final TrackInfoCallback listener = new TrackInfoCallback() {
					
					public void onTrackInfo(TrackInfo info) {
						// Nothing read, no tag or a failed read, shows the playlist's title alone.
						if (info == null) {
							info = new TrackInfo("", "", "", "", "");
						}
						trackInfoTask = null;
						trackInfoItem = null;
						// An empty title falls back to the playlist title.
						trackInfoTitle = (info.title.length() > 0) ? info.title : item.title;
						trackInfoAlbum = info.album;
						trackInfoArtist = info.artist;
						trackInfoYear = info.year;
						trackInfoShoutcast = "";
						trackInfoDescription = item.description;
						trackInfoScrollY = 0;
						
						removeDialog(DIALOG_GETTING_TRACK_INFO);
						showingTrackInfo = true;
						showDialog(DIALOG_TRACK_INFO);
					}
				};
				
				if (item.isAsset()) {
					AssetInfoTask assetTask = new AssetInfoTask(listener);
					trackInfoTask = assetTask;
					try {
						String filename = item.uri;
						// Asset names are relative to the playlist folder. For example, folder "f"
						// and uri "a.mp3" open "f/a.mp3". A null playlist gives no folder.
						String folder = playlist != null ? playlist.folder : null;
						// Asset names are joined to the playlist folder only when the folder is
						// non-empty.
						if (folder != null && !"".equals(folder)) {
							filename = folder + "/" + filename;
						}
						assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(filename)});
						
					} catch (IOException e) {
						// openFd failed: the in-progress fields are cleared, and on the main
						// thread the progress dialog is removed and a toast explains the failure.
						e.printStackTrace();
						trackInfoTask = null;
						trackInfoItem = null;
						if (handler != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									removeDialog(DIALOG_GETTING_TRACK_INFO);
									showToast(getString(R.string.error_could_not_get_selected_item));
								}
							});
						}
					}
					return;
				}
				
				// The stream task reads tags from the uri itself and reports through the same
				// listener.
				StreamInfoTask streamTask = new StreamInfoTask(listener);
				trackInfoTask = streamTask;
				streamTask.execute(new String[]{item.uri});
				return;
			}
			
			// Posted instead of removed now, so the removal runs after onPrepareDialog finishes.
			if (handler != null) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						removeDialog(DIALOG_GETTING_TRACK_INFO);
					}
				});
			}
		}
	}
	
	private boolean isNewBadHtml(@Nullable String html) {
		// True for a non-null uri that differs from the last failing one; null gives false.
		return (html != null && (!html.equals(lastBadHtml)));
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// The player type is read from preferences on every start.
		playerType = PodcastPreferences.getPlayerType(this);
		
		// Start service and connect views
		if (!serviceBound && !bindRequested) {
			// Binds once per start cycle: the player service with a START intent, then the cache
			// service; bindRequested keeps a second onStart from binding again before onStop.
			bindRequested = true;
			// Bind service
			Intent bindIntent = new Intent(
					"com.ixlerel.dev1070938.app1175764.audio.action.START", null, this, AudioService.class);
			bindIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYER_TYPE", 0);
			
			bindService(bindIntent, playerConnection, Context.BIND_AUTO_CREATE);
			// The cache service is bound with it, so the cache branches have a service to call.
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
			// Set at once, not in the callback, so onStop unbinds even if the connection never
			// completes.
			cacheBound = true;
		}
		
		// The player receiver listens for state, now-playing text, position, track change and
		// error broadcasts.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.ixlerel.dev1070938.app1175764.broadcast.STATE_CHANGED");
			filter.addAction("com.ixlerel.dev1070938.app1175764.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.ixlerel.dev1070938.app1175764.broadcast.POSITION_CHANGED");
			filter.addAction("com.ixlerel.dev1070938.app1175764.broadcast.TRACK_CHANGED");
			filter.addAction("com.ixlerel.dev1070938.app1175764.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver();
			if (audioReceiver != null) {
				broadcastManager.registerReceiver(audioReceiver, filter);
			}
		}
		// The ringtone receiver listens for the set and error broadcasts of SetRingtoneService.
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.ixlerel.dev1070938.app1175764.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.ixlerel.dev1070938.app1175764.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				broadcastManager.registerReceiver(ringtoneReceiver, filter);
			}
		}
		// The playlist receiver listens for loaded, not-loaded, saved, expanded and error
		// broadcasts from this screen's PlaylistManager.
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.ixlerel.dev1070938.app1175764.Audioplayer_1615239341_de818062dc.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction(
					"com.ixlerel.dev1070938.app1175764.Audioplayer_1615239341_de818062dc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction(
					"com.ixlerel.dev1070938.app1175764.Audioplayer_1615239341_de818062dc.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction(
					"com.ixlerel.dev1070938.app1175764.Audioplayer_1615239341_de818062dc.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction(
					"com.ixlerel.dev1070938.app1175764.Audioplayer_1615239341_de818062dc.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				broadcastManager.registerReceiver(playlistReceiver, filter);
			}
		}
		
		// Refreshes the controls from whatever is known now; the connection callback refreshes
		// them again once the service arrives.
		updatePlayerUi();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		// Save unless a save or expansion is already in progress
		if (playlistExpandable && (
				!Audioplayer_1615239341_de818062dc_PlaylistManager.isSavingOrExpanding(this))) {
			// Expandable lists are saved on each stop unless the manager is already saving or
			// expanding.
			savePlaylist();
		}
		
		// The cache task is cancelled before its services are released.
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		
		// Disconnect from the service
		if (serviceBound || bindRequested) {
			// Flags are reset so the next onStart binds again.
			unbindService(playerConnection);
			serviceBound = false;
			bindRequested = false;
		}
		// Clearing audioCacheService sends later cache actions through intents until the next
		// connection.
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			audioCacheService = null;
		}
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
		
		// Clear views
		trackTitleView = null;
		// Cached views are dropped so the setters look them up afresh after onStart, and so
		// progressUpdater stops.
		seekBar = null;
		
		// Stops the spinner and clears progressPending.
		stopRefreshSpinner();
	}
	
	@Override
	protected void onUserLeaveHint() {
	}
	
	private void startRefreshSpinner() {
		// If the refresh item is not available when this is called, we'll start the
		// progress later.
		boolean skipStartProgress = true;
		// Expanding the refresh item's action view shows progress; without the item,
		// progressPending remembers to start it from onCreateOptionsMenu.
		if (refreshItem != null) {
			MenuItemCompat.expandActionView(refreshItem);
			skipStartProgress = false;
		}
		// progressPending ends true only when no refresh item existed.
		progressPending = skipStartProgress;
	}
	
	private void stopRefreshSpinner() {
		// Collapsing the action view ends the progress display; progressPending is cleared in
		// every case.
		if (refreshItem != null) {
			MenuItemCompat.collapseActionView(refreshItem);
		}
		progressPending = false;
	}
	
	@Override
	public void onDestroy() {
		// Cancel task if running
		if (trackInfoTask != null) {
			// A running fetch is cancelled so its callback does not reach a destroyed activity.
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		
		// Dropping the service reference makes the guarded player actions do nothing from here on.
		audioService = null;
		
		if (blinkTimer != null) {
			blinkTimer.stop();
		}
		
		super.onDestroy();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Marks that this instance is being kept across a configuration change.
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Receives state, position, now-playing text and error broadcasts from the {@link AudioService}.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts are ignored entirely unless this screen's playlist is the one the service
			// plays.
			String action = intent.getAction();

			if (!isCurrentPlaylistActive()) {
				return;
			}

			if ("com.ixlerel.dev1070938.app1175764.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.STATE");
				intent.getIntExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYER_TYPE", 0);
				// The STATE extra must name a PlaybackState constant; a missing or unknown name
				// makes valueOf throw.
				AudioService.PlaybackState playerState = AudioService.PlaybackState.valueOf(state);
				switch (playerState) {
					// While preparing, the buttons already show pause, blinking stops and progress
					// is reset to 0:00.
					case Preparing:
						if (audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}
						updatePlayPauseButtons(true);
						stopTimeBlink();
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTime("0:00");
						break;
					// On stop, the title is cleared unless it already shows the "no track"
					// placeholder.
					case Stopped:
						resetSeekBar();
						updatePlayPauseButtons(false);
						stopTimeBlink();
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
						break;
					// Playing reloads duration, position and the progress loop through
					// updatePlayerUi.
					case Playing:
						updatePlayerUi();
						updatePlayPauseButtons(true);
						stopTimeBlink();
						break;
					// Paused shows play and starts the time blink.
					case Paused:
						updatePlayPauseButtons(false);
						// Start blinking
						if (blinkTimer != null) {
							blinkTimer.start();
						}
						break;
					default:
						break;
				}
				
				// Update list indicators when the state changes
				RecyclerView.Adapter adapter = trackList.getAdapter();
				// The list is redrawn after each state change so row indicators follow playback.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

			} else if ("com.ixlerel.dev1070938.app1175764.broadcast.POSITION_CHANGED".equals(action)) {
				// The position extra defaults to 0; the bar and label move only once the seek bar
				// has been found.
				if (seekBar != null) {
					int position = intent.getIntExtra(
							"com.ixlerel.dev1070938.app1175764.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.format(position));
				}
			} else if ("com.ixlerel.dev1070938.app1175764.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String title = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.NOW_PLAYING_TEXT");
				// Empty text becomes the placeholder. When the service is stopped and the title is
				// not the placeholder, the title is cleared instead of showing the new text.
				if (title == null || (title.length() == 0)) {
					title = getString(R.string.no_track);
				} else if (audioService != null &&
						audioService.getPlaybackState() == AudioService.PlaybackState.Stopped &&
						statusText != null && (!statusText.equals(getString(R.string.no_track)))) {
					title = "";
				}
				setTrackTitle(title);
			} else if ("com.ixlerel.dev1070938.app1175764.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do
			} else if ("com.ixlerel.dev1070938.app1175764.broadcast.ERROR".equals(action)) {
				// A null message leaves the title unchanged.
				String message = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.ERROR_MESSAGE");
				if (message != null) {
					setTrackTitle(message);
				}
			}
		}
	}
	
	/**
	 * Receiver for broadcasts of the {@link AudioCacheService}; currently ignores them.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		/**
		 * The method body is empty.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
	
	/**
	 * This is the receiver for intents that signal the {@link SetRingtoneService}
	 * has set a recording as the device's sound or failed to.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Both actions are matched but neither has a body, so these broadcasts change nothing
			// on screen.
			String action = intent.getAction();

			// No feedback is shown for these broadcasts
			if ("com.ixlerel.dev1070938.app1175764.SetRingtoneService.RINGTONE_SET".equals(action)) {
				
			} else if ("com.ixlerel.dev1070938.app1175764.SetRingtoneService.ERROR".equals(action)) {
				
			}

		}
	}
	
	/**
	 * This is the receiver for intents that signal the {@link
	 * Audioplayer_1615239341_de818062dc_PlaylistManager} has loaded, saved,
	 * expanded, or reported any error.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Loaded and expanded lists are adopted the same way: read the current modes, replace
			// the playlist, apply the modes, sync with the service, redraw, and hand the list over
			// when the service had none or was playing this one.
			String action = intent.getAction();

			if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615239341_de818062dc.PlaylistManager.broadcast.PLAYLIST_LOADED"
					.equals(action)) {
				// This is computed before playlist is replaced, because afterwards isSamePlaylist
				// would compare against the loaded list itself. True when the service has no list
				// yet, or when it was playing this activity's list.
				boolean syncAudioService = audioService != null &&
						(audioService.getPlaylist() == null
								|| audioService.getPlaylist().isSamePlaylist(playlist));

				// Read the current modes before adopting the loaded playlist
				Playlist.RepeatMode repeat = getRepeatMode();
				// Modes are read before the replacement, while getShuffleMode and getRepeatMode
				// still see the old playlist as their fallback.
				Playlist.ShuffleMode shuffle = getShuffleMode();
				
				// The loaded list is the one PlaylistManager keeps as current; a null result
				// leaves the activity's playlist unchanged.
				Playlist loadedPlaylist =
						Audioplayer_1615239341_de818062dc_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					
					// Set loaded playlist modes
					playlist.repeatMode = repeat;
					playlist.shuffleMode = shuffle;
					
					// syncServicePlaylist keeps the playing track's index in the new list before
					// it is shared.
					syncServicePlaylist(playlist);
					
					refreshList();
					
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());
					
					// Save to clean up bad items
					savePlaylist();
					
					// Uses the flag computed before playlist was replaced; handing over the list a
					// second time resets the retry count again.
					if (syncAudioService) {
						audioService.setPlaylist(playlist);
						audioService.retryCount = 0;
					}
					
					// Update UI
					updatePlayerUi();
					
					// Start blinking
					if (audioService != null && isCurrentPlaylistActive()
							&& (audioService.getPlaybackState() == AudioService.PlaybackState.Paused)) {
						if (blinkTimer != null) {
							blinkTimer.start();
						}
					}
				}
				
			} else if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615239341_de818062dc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				// Expand
				expandPlaylist();
				
			} else if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615239341_de818062dc.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				// Same steps as a load, but without the save, because the expansion request
				// already asked the manager to save afterwards.
				boolean syncAudioService = audioService != null
						&& (audioService.getPlaylist() == null
								|| audioService.getPlaylist().isSamePlaylist(playlist));
				
				// Read the current modes before adopting the expanded playlist
				Playlist.RepeatMode repeat = getRepeatMode();
				Playlist.ShuffleMode shuffle = getShuffleMode();
				
				Playlist expandedPlaylist =
						Audioplayer_1615239341_de818062dc_PlaylistManager.getCurrentPlaylist();
				if (expandedPlaylist != null) {
					playlist = expandedPlaylist;
					
					// Set expanded playlist modes
					playlist.repeatMode = repeat;
					playlist.shuffleMode = shuffle;
					
					// syncServicePlaylist keeps the playing track's index in the expanded list
					// before it is shared.
					syncServicePlaylist(playlist);
					
					refreshList();
					
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());
					
					// Uses the flag computed before playlist was replaced.
					if (syncAudioService) {
						audioService.setPlaylist(playlist);
						audioService.retryCount = 0;
					}
				}
				
				// Now stop the spinner
				stopRefreshSpinner();
				
			} else if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615239341_de818062dc.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)) {
				// Nothing to do
				
			} else if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615239341_de818062dc.PlaylistManager.broadcast.ERROR"
					.equals(action)) {
				// The status extra must name a PlaylistStatus constant; only ERROR_EXPANDING is
				// acted on, by stopping the spinner.
				String statusString =
						intent.getStringExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);
					switch (status) {
						case ERROR_EXPANDING:
							stopRefreshSpinner();
							break;
					}
				}
			}
		}
	}
	
	/**
	 * Reconciles the cache state of the playlist's tracks with the files on storage
	 * and with the player state.
	 */
	final class CacheSyncTask extends AsyncTask {
		/**
		 * Set before execute; doInBackground reads this activity's playlist and services from its
		 * worker thread.
		 */
		Audioplayer_1615239341_de818062dc activity;

		/**
		 * Returns whether any cache entry changed. With a player, each cached track's downloaded
		 * flag is checked against its file, queued tracks start downloading when allowed, stale
		 * PLAYING or STREAMING states become STOPPED, and the current track of the active list
		 * gets its playback state. Without a player only the downloaded flags are checked.
		 */
		@Override
		protected final Object doInBackground(Object[] params) {
			Playlist currentPlaylist = activity.playlist;
			AudioCacheService cacheService = activity.audioCacheService;
			AudioService playerService = activity.audioService;
			boolean changed = false;
			if (currentPlaylist != null && cacheService != null) {
				// Both flags come from NetworkPolicy.isAllowed(). storageAvailable decides whether
				// a cached file counts as present, and downloadAllowed decides whether queued
				// items start.
				boolean storageAvailable = NetworkPolicy.isAllowed();
				boolean downloadAllowed = NetworkPolicy.isAllowed();
				if (playerService != null) {
					// For a list the service is not playing, currentItem is AudioItem.empty(), and
					// isSameTrack compares each track against it.
					boolean activePlaylist = currentPlaylist.isSamePlaylist(playerService.getPlaylist());
					AudioItem currentItem = activePlaylist
							? playerService.getCurrentItem() : AudioItem.empty();
					int count = currentPlaylist.size();
					changed = false;
					// The loop checks isCancelled before each track, so onStop ends it early.
					for (int i = 0; i < count && !isCancelled(); i++) {
						AudioItem track = currentPlaylist.getItem(i);
						if (track != null) {
							String uri = track.uri;
							boolean isCurrent = track.isSameTrack(currentItem);
							// Only tracks the cache service knows about are reconciled.
							if (cacheService.isAvailable(uri)) {
								CacheItem cacheItem = cacheService.getItem(uri);
								// A track flagged downloaded whose file is gone loses the flag. A
								// track in state DOWNLOADED without the flag gets it when the file
								// exists, or drops to NONE when it does not.
								if (cacheItem.downloaded) {
									if (!(storageAvailable && cachedFileExists(cacheService, uri))) {
										cacheService.setItemDownloaded(uri, false);
										changed = true;
									}
								} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
									if (storageAvailable && cachedFileExists(cacheService, uri)) {
										cacheService.setItemDownloaded(uri, true);
									} else {
										cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
									}
									changed = true;
								}
								CacheItem.CacheState state = cacheItem.state;
								// A queued track downloads only when allowed, when it is
								// downloadable, and when it is not a live stream.
								if (downloadAllowed && state == CacheItem.CacheState.QUEUED) {
									if (track.isDownloadable() && !track.type.isLiveStream()) {
										cacheService.download(track.uri);
									}
								} else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
										&& (!activePlaylist || !isCurrent)) {
									// A track shown as playing or streaming that is no longer the
									// current track of the active list is marked STOPPED.
									cacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
									changed = true;
								}
							}
							// The current track takes STREAMING or PLAYING while the service
							// plays; when paused it becomes PAUSED.
							if (activePlaylist && isCurrent) {
								AudioCacheService service;
								CacheItem.CacheState newState;
								if (playerService.isPlaying()) {
									if (playerService.isStreaming()) {
										service = cacheService;
										newState = CacheItem.CacheState.STREAMING;
									} else {
										service = cacheService;
										newState = CacheItem.CacheState.PLAYING;
									}
								} else {
									// A current track that is neither playing nor paused keeps its
									// state.
									if (!playerService.isPaused()) {
										continue;
									}
									service = cacheService;
									newState = CacheItem.CacheState.PAUSED;
								}
								service.setItemStatus(uri, newState);
								changed = true;
							}
						}
					}
				} else {
					// Without a player service only the downloaded flags are reconciled; tracks
					// whose flag matches their file are skipped without marking a change.
					int count = currentPlaylist.size();
					changed = false;
					for (int i = 0; i < count && !isCancelled(); i++) {
						AudioItem track = currentPlaylist.getItem(i);
						if (track != null) {
							String uri = track.uri;
							if (cacheService.isAvailable(uri)) {
								CacheItem cacheItem = cacheService.getItem(uri);
								if (cacheItem.downloaded) {
									if (storageAvailable && cachedFileExists(cacheService, uri)) {
										continue;
									}
									cacheService.setItemDownloaded(uri, false);
								} else {
									// A track not flagged downloaded is only touched when its
									// state is DOWNLOADED.
									if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
										continue;
									}
									if (storageAvailable && cachedFileExists(cacheService, uri)) {
										cacheService.setItemDownloaded(uri, true);
									} else {
										cacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
									}
								}
								changed = true;
							}
						}
					}
				}
			} else if (activity.playlist != null) {
				AudioCacheService service = activity.audioCacheService;
			}
			// The result is boxed and read back as a Boolean in onPostExecute.
			return changed;
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPostExecute(Object result) {
			// The Object result is unboxed from the Boolean returned by doInBackground.
			Boolean changed = (Boolean) result;
			// The list is redrawn only when something changed and the task was not cancelled;
			// changes are visible only after this redraw.
			if (!isCancelled() && changed && activity.trackList != null) {
				RecyclerView.Adapter adapter = activity.trackList.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
}
