/*
 * Runs an audio player screen that lists a playlist in a RecyclerView and mirrors a bound
 * AudioService in the play and pause buttons, seek bar, time labels and title. Each track row also
 * offers context actions for track info, sharing, system sounds and cache downloads. A playlist is
 * either built at once from resource arrays or loaded, expanded and saved through the
 * PlaylistManager service, whose broadcasts reach PlaylistManagerReceiver and replace the playlist
 * field. onStart binds the audio and cache services and registers the local receivers, and onStop
 * unbinds and unregisters them. Repeat and shuffle modes are kept in shared preferences and pushed
 * into both the local playlist and the service's playlist. Setting a ringtone, notification or
 * alarm sound parks the request in pendingRequestCode and pendingTrackIndex while write-settings
 * and storage permissions are requested.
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

import com.ixlerel.dev1070938.app1175764.AudioService.PlaybackState;
import com.ixlerel.dev1070938.app1175764.Playlist.ExpansionMode;
import com.ixlerel.dev1070938.app1175764.Playlist.PlaylistExpander;
import com.ixlerel.dev1070938.app1175764.Playlist.RepeatMode;
import com.ixlerel.dev1070938.app1175764.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * Serves as click listener for the transport buttons and as item-click and context-menu listener
 * for the track list adapter, so one activity instance handles every tap on the screen.
 */
public class Audioplayer_1615381177_353ac88b9f extends AndromoActivity
		implements
		View.OnClickListener,
		TrackListAdapter.ItemClickListener,
		TrackListAdapter.ContextMenuListener {

	private static boolean firstRun = true;

	/**
	 * Static and shared by all instances; here it is only used to answer isParentReachable with
	 * the "material" style name.
	 */
	private static AndromoActivity.ActivityHelper activityHelper = new AndromoActivity.ActivityHelper();

	/**
	 * Last swatch passed to onToolbarSwatchReady other than -1; it becomes the background of the
	 * music controls.
	 */
	private int swatchColor;

	/**
	 * Text last passed to setTrackTitle. It is saved across recreation and compared with the
	 * no_track string by the receivers and updateProgressUi to decide whether a title may be
	 * overwritten.
	 */
	private String statusText;

	/**
	 * Background pass over the playlist that reconciles each track's cache record with the files
	 * on disk and, when the audio service is bound, with what the service is playing. It returns
	 * Boolean true if any record was written, and onPostExecute turns that into a list redraw.
	 */
	final class CacheRefreshTask extends AsyncTask<Object, Void, Object> {

		/**
		 * Must be set before execute(); doInBackground reads the owner's playlist and services
		 * through it.
		 */
		Audioplayer_1615381177_353ac88b9f owner;

		@Override
		protected void onCancelled() {
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Becomes true once any cache record is written; with no playlist or no cache service
			// the method returns false at once.
			boolean result = false;
			final AudioCacheService cacheService = owner.audioCacheService;
			if (owner.playlist != null && cacheService != null) {
				// Both flags are read once per run, so a policy change during the pass does not
				// affect it.
				final boolean cacheAvailable = NetworkPolicy.isAllowed(),
						autoDownloadAllowed = NetworkPolicy.isAllowed();
				// With the audio service bound the pass also aligns each track's play state with
				// the service; the else branch further down only checks the files on disk.
				if (owner.audioService != null) {
					// When the service holds a different playlist, currentTrack is the empty item,
					// so no track of this list counts as current.
					boolean playlistIsActive = owner.playlist
							.isSamePlaylist(owner.audioService.getPlaylist());
					final AudioItem currentTrack = playlistIsActive ? owner.audioService
							.getCurrentItem() : AudioItem.empty();
					final int length = owner.playlist.size();
					// Cancellation is checked before each item, so the cancel(true) in onStop ends
					// the pass between tracks.
					for (int i = 0; i < length; ++i) {
						if (isCancelled()) {
							break;
						}
						final AudioItem audioItem = owner.playlist.getItem(i);
						if (audioItem == null) {
							continue;
						}
						final String trackUri = audioItem.uri;
						final boolean isCurrentTrack = audioItem.isSameTrack(currentTrack);
						/**
						 * if trackUri is in cache, stop STREAMING, check if
						 * isCached is valid, update state
						 */
						if (cacheService.isAvailable(trackUri)) {
							CacheItem cacheItem = cacheService
									.getItem(trackUri);
							// Two mismatches are repaired. A record flagged downloaded whose file
							// is gone, or for which caching is not allowed, loses the flag. A
							// record in state DOWNLOADED without the flag is flagged if its file
							// exists and otherwise reset to NONE. For example, a DOWNLOADED track
							// whose file was deleted ends in state NONE.
							if (cacheItem.downloaded) {
								if (!(cacheAvailable && isCachedFileValid(cacheService, trackUri))) {
									cacheService
											.setItemDownloaded(trackUri, false);
									result = true;
								}
							} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
								if (cacheAvailable && isCachedFileValid(cacheService, trackUri)) {
									cacheService.setItemDownloaded(
											trackUri, true);
								} else {
									cacheService.setItemStatus(
											trackUri,
											CacheItem.CacheState.NONE);
								}
								result = true;
							}
							// `cacheState` is read from the `cacheItem` fetched above, not fetched
							// again after the setItemDownloaded or setItemStatus calls.
							final CacheItem.CacheState cacheState = cacheItem.state;
							// QUEUED tracks are sent to download only when they are downloadable
							// and not a live stream. A PLAYING or STREAMING record becomes STOPPED
							// unless it is the service's current track of this same playlist.
							if (autoDownloadAllowed
									&& cacheState == CacheItem.CacheState.QUEUED) {
								if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
									cacheService
											.download(audioItem.uri);
								}
							} else if (cacheState == CacheItem.CacheState.PLAYING
									|| cacheState == CacheItem.CacheState.STREAMING) {
								if (!playlistIsActive || !isCurrentTrack) {
									cacheService
											.setItemStatus(trackUri,
													CacheItem.CacheState.STOPPED);
									result = true;
								}
							}
						}
						// The current track's record is finally overwritten with the service's
						// live state: STREAMING or PLAYING while playing, PAUSED while paused. A
						// stopped service leaves the record as it is.
						if (playlistIsActive && isCurrentTrack) {
							if (owner.audioService.isPlaying()) {
								if (owner.audioService.isStreaming()) {
									cacheService
											.setItemStatus(trackUri,
													CacheItem.CacheState.STREAMING);
									result = true;
								} else {
									cacheService
											.setItemStatus(trackUri,
													CacheItem.CacheState.PLAYING);
									result = true;
								}
							} else if (owner.audioService.isPaused()) {
								cacheService
										.setItemStatus(trackUri,
												CacheItem.CacheState.PAUSED);
								result = true;
							}
						}
					}
				} else {
					// Without the audio service no play state is known, so only the same file
					// checks as above run.
					final int length = owner.playlist.size();
					for (int i = 0; i < length; ++i) {
						if (isCancelled()) {
							break;
						}
						final AudioItem audioItem = owner.playlist.getItem(i);
						if (audioItem == null) {
							continue;
						}
						final String trackUri = audioItem.uri;
						/**
						 * if trackUri is in cache, check if isCached is valid,
						 * update the state
						 */
						if (cacheService.isAvailable(trackUri)) {
							CacheItem cacheItem = cacheService
									.getItem(trackUri);
							if (cacheItem.downloaded) {
								if (!(cacheAvailable && isCachedFileValid(cacheService, trackUri))) {
									cacheService
											.setItemDownloaded(trackUri, false);
									result = true;
								}
							} else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
								if (cacheAvailable && isCachedFileValid(cacheService, trackUri)) {
									cacheService.setItemDownloaded(
											trackUri, true);
								} else {
									cacheService.setItemStatus(
											trackUri,
											CacheItem.CacheState.NONE);
								}
								result = true;
							}
						}
					}
				}
			}
			// Autoboxed to Boolean; onPostExecute casts it back.
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			// The cast holds because doInBackground only returns a boolean; the list is redrawn
			// only when something changed and the RecyclerView exists.
			final Boolean changed = (Boolean) result;
			if (!isCancelled() && changed && owner.trackList != null) {
				RecyclerView.Adapter adapter = owner.trackList.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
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
	 * Turns the audio service's local broadcasts into UI updates. Every broadcast is dropped
	 * unless this screen's playlist has the same identity as the one the service holds, so
	 * progress of another playlist is never shown here.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (!isPlaylistActive()) {
				return;
			}
			if ("com.ixlerel.dev1070938.app1175764.broadcast.STATE_CHANGED".equals(action)) {
				final String stateString = intent
						.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.STATE");
				intent.getIntExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYER_TYPE", 0);
				// The STATE extra must be the name of a PlaybackState constant; Enum.valueOf
				// throws on null or on an unknown name.
				switch (PlaybackState.valueOf(stateString)) {
					// A track is being prepared: its title is shown, the pause button appears,
					// blinking stops and the progress display rewinds to 0:00.
					case Preparing: {
						if (audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}
						updatePlayPauseButtons(true);
						resetTimeBlink();
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTime("0:00");
						break;
					}
					case Playing:
						updateProgressUi();
						updatePlayPauseButtons(true);
						resetTimeBlink();
						break;
					// While paused the current time label blinks; resetTimeBlink stops it again on
					// Preparing, Playing or Stopped.
					case Paused:
						updatePlayPauseButtons(false);
						if (blinkTimer != null) {
							blinkTimer.start();
						}
						break;
					// onStop clears seekBar, so it is looked up again before the reset. The title
					// is blanked unless it already reads no_track, so that hint is kept.
					case Stopped:
						if (seekBar == null) {
							seekBar = (SeekBar) findViewById(R.id.seekbar);
						}
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTime("0:00");
						updatePlayPauseButtons(false);
						resetTimeBlink();
						if (statusText != null
								&& !statusText
								.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
						break;
					default:
						break;
				}
				// The list is redrawn after every state change so the row states follow the
				// service.
				final RecyclerView.Adapter adapter = trackList.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.ixlerel.dev1070938.app1175764.broadcast.POSITION_CHANGED"
					.equals(action)) {
				// SEEK_POSITION uses the same scale as getCurrentPosition in progressUpdater; a
				// missing extra gives 0.
				if (seekBar != null) {
					final int currentSeekPosition = intent
							.getIntExtra(
									"com.ixlerel.dev1070938.app1175764.extra.SEEK_POSITION",
									0);
					seekBar.setProgress(currentSeekPosition);
					setCurrentTime(TimeFormatter.format(currentSeekPosition));
				}
			} else if ("com.ixlerel.dev1070938.app1175764.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				// A missing or empty text shows no_track. A non-empty text is blanked while the
				// service is stopped, unless the title already reads no_track.
				String currentText = intent
						.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.NOW_PLAYING_TEXT");
				if (currentText == null || currentText.length() == 0) {
					currentText = getString(R.string.no_track);
				} else {
					if (audioService != null
							&& audioService.getPlaybackState() == PlaybackState.Stopped) {
						if (statusText != null
								&& !statusText.equals(getString(R.string.no_track))) {
							currentText = "";
						}
					}
				}
				setTrackTitle(currentText);
			} else if (!"com.ixlerel.dev1070938.app1175764.broadcast.TRACK_CHANGED".equals(action)
					&& "com.ixlerel.dev1070938.app1175764.broadcast.ERROR".equals(action)) {
				// Only ERROR broadcasts reach this branch; TRACK_CHANGED matches none and has no
				// effect. A null message leaves the title as it is.
				final String errorMessage = intent
						.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					setTrackTitle(errorMessage);
				}
			}
		}

	}

	/**
	 * Handles the playlist manager's broadcasts: a loaded or expanded playlist replaces this
	 * screen's playlist, a failed load starts a fresh expansion, and an expansion error stops the
	 * refresh spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615381177_353ac88b9f.PlaylistManager.broadcast.PLAYLIST_LOADED"
					.equals(action)) {
				// True when the service has no playlist or holds one with the same identity as the
				// current field; in that case the service is switched to the new instance below.
				// It is computed before playlist is reassigned, so it compares against the
				// previous value.
				boolean activePlaylistChanged = audioService != null
						&& ((audioService.getPlaylist() == null) || (audioService.getPlaylist()
						.isSamePlaylist(playlist)));
				// The modes are read before the swap and copied onto the adopted playlist, so the
				// user's current choice overrides whatever was stored with it.
				RepeatMode savedRepeatMode = currentRepeatMode();
				ShuffleMode savedShuffleMode = currentShuffleMode();
				Playlist adoptedPlaylist = Audioplayer_1615381177_353ac88b9f_PlaylistManager.getCurrentPlaylist();
				if (adoptedPlaylist != null) {
					playlist = adoptedPlaylist;
					playlist.repeatMode = savedRepeatMode;
					playlist.shuffleMode = savedShuffleMode;
					syncWithServicePlaylist(playlist);
					refreshList();
					updateShuffleIcon(currentShuffleMode());
					updateRepeatIcon(currentRepeatMode());
					// Writes the adopted playlist back through the manager with the current modes.
					savePlaylist();
					if (activePlaylistChanged) {
						/** adopt the new playlist */
						audioService.setPlaylist(playlist);
						audioService.retryCount = 0;
					}

					// If the service is paused on this playlist, the time label blinks again, as
					// it would after a Paused broadcast.
					updateProgressUi();
					if (audioService != null && isPlaylistActive()) {
						if (audioService.getPlaybackState() == PlaybackState.Paused) {
							if (blinkTimer != null) {
								blinkTimer.start();
							}
						}
					}
				}
			} else if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615381177_353ac88b9f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				// A saved playlist that could not be loaded is rebuilt from the resource arrays
				// instead.
				expandPlaylist();
			} else if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615381177_353ac88b9f.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				// Same adoption as for PLAYLIST_LOADED but without a save, since expandPlaylist
				// already asks the manager to save after expanding. The spinner stops whether or
				// not a playlist came back.
				final boolean activePlaylistChanged = audioService != null
						&& ((audioService.getPlaylist() == null) || (audioService.getPlaylist()
						.isSamePlaylist(playlist)));
				final RepeatMode savedRepeatMode = currentRepeatMode();
				final ShuffleMode savedShuffleMode = currentShuffleMode();
				final Playlist adoptedPlaylist = Audioplayer_1615381177_353ac88b9f_PlaylistManager.getCurrentPlaylist();
				if (adoptedPlaylist != null) {
					playlist = adoptedPlaylist;
					playlist.repeatMode = savedRepeatMode;
					playlist.shuffleMode = savedShuffleMode;
					syncWithServicePlaylist(playlist);
					refreshList();
					updateShuffleIcon(currentShuffleMode());
					updateRepeatIcon(currentRepeatMode());
					if (activePlaylistChanged) {
						/** adopt the new playlist */
						audioService.setPlaylist(playlist);
						audioService.retryCount = 0;
					}
				}
				stopRefreshAnimation();
			} else if (!"com.ixlerel.dev1070938.app1175764.Audioplayer_1615381177_353ac88b9f.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)
					&& "com.ixlerel.dev1070938.app1175764.Audioplayer_1615381177_353ac88b9f.PlaylistManager.broadcast.ERROR"
					.equals(action)) {
				// PLAYLIST_SAVED fails the first test and is ignored; only ERROR gets here. STATUS
				// must name a PlaylistStatus constant, and only ERROR_EXPANDING has an effect.
				final String statusString = intent
						.getStringExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.STATUS");
				if (statusString != null) {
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

	public class SetRingtoneReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (!"com.ixlerel.dev1070938.app1175764.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.ixlerel.dev1070938.app1175764.SetRingtoneService.ERROR".equals(action);
			}
		}

	}

	/**
	 * Vertical scroll of the track info dialog, captured in onSaveInstanceState and reapplied by
	 * onPrepareDialog after the description is laid out.
	 */
	int trackInfoScrollY;

	/**
	 * The following texts fill the track info dialog (id 2). showTrackInfo sets them and
	 * onSaveInstanceState and onCreate carry them across recreation; onPrepareDialog hides each
	 * section whose text is empty.
	 */
	String trackInfoTitle;

	String trackInfoAlbum;

	String trackInfoArtist;

	String trackInfoYear;

	String trackInfoShoutcast;

	String trackInfoDescription;

	/**
	 * Item whose details are being fetched while the progress dialog (id 3) is up; it is parcelled
	 * on save, and in onCreate a non-null value marks track info as in preparation.
	 */
	AudioItem trackInfoItem;

	/**
	 * The running fetch, kept so cancelling the progress dialog or destroying the activity can
	 * stop it.
	 */
	TrackInfoTask trackInfoTask;

	/**
	 * Live-stream URL whose metadata fetch ended with code -1 or -3; for that URL onPrepareDialog
	 * skips the fetch and opens the info dialog with empty metadata.
	 */
	volatile String lastBadUrl;

	/**
	 * True when the track resource arrays describe a playlist that goes through the manager
	 * service; it decides between loading and building in onCreate, and gates the reload in
	 * onRestart and the save in onStop.
	 */
	private boolean playlistExpandable;

	/**
	 * Request to start track 0 once playlist and service are ready; refreshList and the service
	 * connection clear it once consumed.
	 */
	private boolean playFirstTrack;

	private boolean retainingInstance;

	protected RecyclerView trackList;

	protected LinearLayoutManager layoutManager;

	private MenuItem refreshItem;

	/**
	 * Records a spinner start asked for before the options menu existed; onCreateOptionsMenu
	 * starts the spinner when it finds this set.
	 */
	private boolean progressPending;

	/**
	 * Whether the options menu keeps its refresh item; onCreate sets it only for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;

	/**
	 * True while the track info dialog is open; the dialog's OK and cancel listeners clear it.
	 */
	boolean showingTrackInfo;

	/**
	 * The playlist this screen shows. It may be the very instance the service plays, adopted on
	 * connect, or a separate one with the same identity; isSamePlaylist decides which service
	 * commands apply.
	 */
	private Playlist playlist;

	private CacheHelper cacheHelper;

	private SeekBar seekBar;

	private TextView currentTimeView;

	private TextView totalTimeView;

	private TextView trackTitleView;

	private View trackInfoView;

	private ImageButton playButton;

	private ImageButton pauseButton;

	/**
	 * Theme id from AppColors, looked up once in onCreate; -1 means it has not been set.
	 */
	int defaultColor = -1;

	/**
	 * One Toast reused by showToast, so a new mode message replaces the previous text instead of
	 * queueing another toast.
	 */
	private Toast toast = null;

	private AudioService audioService;

	private AudioCacheService audioCacheService;

	/**
	 * serviceBinding marks a bind request in flight. Together with serviceBound it keeps onStart
	 * from binding twice and tells onStop whether to unbind.
	 */
	private boolean serviceBound = false;

	private boolean serviceBinding = false;

	private boolean cacheBound;

	/**
	 * Feature switches for the context and options menus; all start true and nothing here changes
	 * them.
	 */
	private boolean showRingtoneOption = true;

	private boolean showNotificationOption = true;

	private boolean showAlarmOption = true;

	private boolean showShareOption = true;

	private boolean showShareButton = true;

	private AudioServiceReceiver audioServiceReceiver;

	private PlaylistManagerReceiver playlistManagerReceiver;

	private SetRingtoneReceiver setRingtoneReceiver;

	private LocalBroadcastManager broadcastManager;

	/**
	 * Flipped on every blink tick; the label is shown when the flag was true before the tick, so
	 * visibility alternates.
	 */
	private boolean blinkVisible = false;

	private final Handler handler = new Handler();

	// permission request code (1 ringtone, 2 notification, 3 alarm) and track waiting for it
	private int pendingRequestCode = -1;

	/**
	 * Track index for the pending sound request; both pending fields return to -1 once the request
	 * is carried out, refused or cancelled.
	 */
	private int pendingTrackIndex = -1;

	private PlayerType playerType = PlayerType.STREAM;

	private CacheRefreshTask cacheRefreshTask;

	private int displayRotation = -1;

	/**
	 * Index from the launching intent's AutoPlayTrack extra; played once the service connects or
	 * the list refreshes, then reset to -1.
	 */
	private int autoPlayTrack = -1;

	/**
	 * Tint of controls in the active state; applyColors replaces it from the toolbar theme or from
	 * a given color.
	 */
	private int activeColor = 0xDFFFFFFF;

	private int inactiveColor = 0xDFFFFFFF;

	/**
	 * Binding callback for AudioService. On connect it takes the service from the binder,
	 * refreshes the progress UI and reconciles playlists: an empty service receives this playlist,
	 * and a service already holding the same playlist lends its instance so both share the current
	 * index and state. A pending auto-play runs only after that.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name,
											 IBinder service) {
			ServiceBinder binder = (ServiceBinder) service;
			audioService = (AudioService) binder.serviceRef.get();
			serviceBound = true;
			updateProgressUi();
			if (audioService != null) {
				if (isPlaylistActive()) {
					if (audioService.getPlaybackState() == PlaybackState.Paused) {
						if (blinkTimer != null) {
							blinkTimer.start();
						}
					}
				}
			}
			/**
			 * adopt new playlist from activity or refresh (sync progress) our
			 * playlist with the audio service playlist
			 */
			if (playlist != null && audioService != null) {
				final Playlist serviceList = audioService.getPlaylist();
				// A null or empty service list receives this playlist, with retries reset and
				// auto-play off.
				if (serviceList == null || serviceList.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.retryCount = 0;
					audioService.setAutoPlay(false);
				} else {
					// With the same identity, this screen adopts the service's instance and points
					// the adapter at it; a service holding a different playlist is left alone.
					if (playlist.isSamePlaylist(serviceList)) {
						playlist = serviceList;
						audioService.retryCount = 0;
						audioService.setAutoPlay(false);
						final TrackListAdapter adapter = (TrackListAdapter) trackList
								.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(playlist);
						}
					}
				}
				// autoPlayTrack takes priority over playFirstTrack, and both are cleared so a
				// later reconnect does not play again.
				if (autoPlayTrack >= 0) {
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					playFirstTrack = false;
				}
				else if (playFirstTrack) {
					playTrack(0);
					playFirstTrack = false;
				}
			}

			// Icons are refreshed after the service is known because the mode lookups can fall
			// back to the service's modes.
			updateShuffleIcon(currentShuffleMode());
			updateRepeatIcon(currentRepeatMode());
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			serviceBound = false;
		}
	};

	/**
	 * Binding callback for AudioCacheService. On connect it sets up the cache index files and
	 * starts a CacheRefreshTask, so a refresh pass runs on every bind.
	 */
	private ServiceConnection cacheServiceConnection = new ServiceConnection() {

		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
			ServiceBinder binder = (ServiceBinder) service;
			audioCacheService = (AudioCacheService) binder
					.serviceRef.get();
			cacheBound = true;
			audioCacheService
					.setCurrentFile("audio_cache.dat");
			audioCacheService
					.loadIfMissing("Audioplayer_1615381177_353ac88b9f_cache.dat");
			cacheRefreshTask = new CacheRefreshTask();
			cacheRefreshTask.owner = Audioplayer_1615381177_353ac88b9f.this;
			cacheRefreshTask.execute();
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			// Only the bound flag and helper are cleared here; audioCacheService itself is cleared
			// in onStop.
			cacheBound = false;
			cacheHelper = null;
		}

	};

	/**
	 * Each tick toggles the current time label. It starts on a Paused state and is stopped by
	 * resetTimeBlink and onDestroy.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if (currentTimeView != null) {
				currentTimeView.setVisibility(blinkVisible ? View.VISIBLE
						: View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});

	/**
	 * Reads the service position once and reschedules itself after 1000 ms only while the service
	 * is playing, so the chain ends on its own at pause or stop. A position of -1 is shown as
	 * 0:00.
	 */
	private Runnable progressUpdater = new Runnable() {
		public void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int seekPosition = audioService.getCurrentPosition();
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						setCurrentTime(TimeFormatter
								.format(seekPosition));
					} else {
						seekBar.setProgress(seekPosition);
						setCurrentTime("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
			}
		}
	};

	/**
	 * Builds "title (album, artist, year) uri", leaving out empty parts. For example, title
	 * "Intro" with only artist "Band" gives "Intro (Band)". With no title, the URI alone is used.
	 * A non-empty result is wrapped in the listening_to string; otherwise it is empty.
	 */
	private String buildShareText(AudioItem audioItem) {
		String trackName = "";
		if (audioItem != null) {
			final String name = audioItem.title;
			if (name != null && name.length() > 0) {
				final String album = audioItem.album;
				final String artist = audioItem.artist;
				final String year = audioItem.year;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				String extraInfo = name;
				if (hasAlbum || hasArtist || hasYear) {
					extraInfo += " (";
					// With an album, artist and year follow it: album A, artist B and year Y give
					// " (A, B, Y)". Without an album the list starts with the artist, and a lone
					// year gives " (Y)".
					if (hasAlbum) {
						extraInfo += album;
						if (hasArtist) {
							extraInfo += ", " + artist;
						}
						if (hasYear) {
							extraInfo += ", " + year;
						}
					} else {
						if (hasArtist) {
							extraInfo += artist;
							if (hasYear) {
								extraInfo += ", " + year;
							}
						} else if (hasYear) {
							extraInfo += year;
						}
					}
					extraInfo += ")";
				}
				if (audioItem.isRemote()) {
					extraInfo = (extraInfo.length() > 0 ? extraInfo + " " : extraInfo)
							+ audioItem.uri;
				}
				trackName = extraInfo;
			} else {
				// Without a title, a null or empty URI leaves trackName empty and the method
				// returns the empty string.
				if (audioItem.uri != null
						&& audioItem.uri.length() > 0) {
					trackName = audioItem.uri;
				}
			}
		}
		return trackName.length() > 0 ? getString(R.string.listening_to,
				trackName) : "";
	}

	/**
	 * Maps a RingtoneManager type to its display name for error toasts; any other value throws
	 * IllegalArgumentException, so callers pass one of the three types.
	 */
	private String soundTypeName(int ringtoneType) {
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
			default:
				throw new IllegalArgumentException(
						"Invalid type: " + ringtoneType);
		}
	}

	/**
	 * Called with fetched metadata, or with ShoutcastMetadata.empty() when none is wanted. It
	 * clears the pending-fetch state at once, then on the main thread removes the progress dialog
	 * (id 3), fills the info fields and shows the info dialog (id 2).
	 */
	void showTrackInfo(final AudioItem audioItem,
							   final ShoutcastMetadata metadata) {
		trackInfoTask = null;
		trackInfoItem = null;

		if (handler == null) {
			return;
		}
		handler.post(new Runnable() {

			@Override
			public void run() {
				Audioplayer_1615381177_353ac88b9f.this.removeDialog(3);
				String title = "";
				String artist = "";
				String year = "";
				String album = "";
				String description = audioItem.description;
				String shoutcast = "";
				if (metadata != null && metadata != ShoutcastMetadata.empty()) {
					// Reached only with metadata that is non-null and not the same object as
					// ShoutcastMetadata.empty(); only then is a song title and the listener block
					// added. A status of 0 reads as offline.
					final String newline = System.getProperty("line.separator");
					// For example, item title "Radio" and song title "Song" give "Radio", a blank
					// line, then "Song".
					if (metadata.getSongTitle().length() > 0) {
						title = audioItem.title + newline
								+ newline
								+ metadata.getSongTitle();
					} else {
						title = audioItem.title;
					}
					final String metadataStatus = metadata.status != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline);
					shoutcast = metadataStatus + newline
							+ getString(R.string.metadata_current_listeners,
							metadata.currentListeners, metadata.uniqueListeners)
							+ newline
							+ getString(R.string.metadata_peak_listeners,
							metadata.peakListeners)
							+ newline
							+ getString(R.string.metadata_max_listeners,
							metadata.maxListeners)
							+ newline
							+ getString(R.string.metadata_bitrate,
							metadata.bitrate);
				} else {
					title = audioItem.title;
				}
				trackInfoTitle = title;
				trackInfoArtist = artist;
				trackInfoAlbum = album;
				trackInfoYear = year;
				trackInfoShoutcast = shoutcast;
				trackInfoDescription = description;
				// Fresh content starts at the top; only a saved instance state brings back a
				// non-zero scroll.
				trackInfoScrollY = 0;
				showingTrackInfo = true;
				Audioplayer_1615381177_353ac88b9f.this.showDialog(2);

				isNewUrl(audioItem.uri);
			}
		});
	}

	/**
	 * Asks the playlist manager service to read the saved playlist file; maxAgeMillis goes along
	 * as the MAX_AGE_MILLISECS extra. Callers pass 86400000 ms (24 hours), or 0 from onCreate when
	 * track info is shown or being prepared. The outcome comes back as PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		final Intent expandIntent = new Intent(
				"com.ixlerel.dev1070938.app1175764.Audioplayer_1615381177_353ac88b9f.PlaylistManager.action.LOAD",
				null, this, Audioplayer_1615381177_353ac88b9f_PlaylistManager.class);
		expandIntent.putExtra(
				"com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME",
				"Audioplayer_1615381177_353ac88b9f_playlist.json");
		expandIntent
				.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(expandIntent);
	}

	/**
	 * Applies a repeat mode everywhere it is held: the service, the local playlist, the icon and
	 * the REPEAT_MODE preference that currentRepeatMode reads back. A null or empty message shows
	 * no toast, as for the menu items.
	 */
	private void setRepeatMode(RepeatMode mode, String statusMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.repeatMode = mode;
		}
		updateRepeatIcon(mode);
		SharedPreferences preferences = preferences();
		if (preferences != null) {
			final SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (statusMessage != null && statusMessage.length() > 0) {
			showToast(statusMessage);
		}
	}

	/**
	 * Turning shuffle on reshuffles the local playlist and then the service list, the latter only
	 * when its order differs from the local one, so a shared instance is shuffled once. Turning it
	 * off only changes the mode fields and keeps the present order.
	 */
	private void setShuffleMode(ShuffleMode mode, String statusMessage) {
		if (playlist != null) {
			playlist.shuffleMode = mode;
			if (mode == ShuffleMode.SHUFFLE) {
				playlist.shuffle();
				RecyclerView.Adapter adapter = trackList.getAdapter();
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
			if (mode == ShuffleMode.SHUFFLE) {
				if (playlist == null || !serviceList.hasSameOrder(playlist)) {
					/** randomize playlist */
					serviceList.shuffle();
				}
			}
		}
		updateShuffleIcon(mode);
		SharedPreferences preferences = preferences();
		if (preferences != null) {
			final SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (statusMessage != null && statusMessage.length() > 0) {
			showToast(statusMessage);
		}
	}

	/**
	 * Tints the shuffle button with activeColor when shuffle is on and inactiveColor otherwise;
	 * the off states also reset the drawable.
	 */
	private void updateShuffleIcon(ShuffleMode mode) {
		final ImageButton indicator = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (mode) {
				case SHUFFLE:
					indicator.setColorFilter(activeColor,
							PorterDuff.Mode.SRC_IN);
					break;
				case SEQUENTIAL:
					indicator.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_shuffle_black_24dp));
					indicator.setColorFilter(inactiveColor,
							PorterDuff.Mode.SRC_IN);
					break;
				default:
					indicator.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_shuffle_black_24dp));
					indicator.setColorFilter(inactiveColor,
							PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}

	/**
	 * Shows repeat-one for ONE_TRACK and the plain repeat icon otherwise, tinted active unless
	 * OFF. In ALL_TRACKS the later setColorFilter call is the one that stays in effect.
	 */
	private void updateRepeatIcon(RepeatMode mode) {
		final ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (mode) {
				case ONE_TRACK:
					indicator.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_repeat_one_black_24dp));
					indicator.setColorFilter(activeColor,
							PorterDuff.Mode.SRC_IN);
					break;
				case ALL_TRACKS:
					indicator.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_repeat_black_24dp));
					indicator.setColorFilter(ThemeUtils.resolveColor(
							this, R.attr.colorPrimary));
					indicator.setColorFilter(activeColor,
							PorterDuff.Mode.SRC_IN);
					break;
				case OFF:
					indicator.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_repeat_black_24dp));
					indicator.setColorFilter(inactiveColor,
							PorterDuff.Mode.SRC_IN);
					break;
				default:
					indicator.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_repeat_black_24dp));
					indicator.setColorFilter(inactiveColor,
							PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}

	/**
	 * Negative positions are ignored; any other position starts playback and logs an Audio/Play
	 * event.
	 */
	@Override
	public void onItemClick(int position) {
		if (position < 0) {
			return;
		}
		playTrack(position);
		analyticsEventName();
		getActivityTitleForAnalytics();
		Analytics.logEvent("Audio", "Play", "Audioplayer_1615381177_353ac88b9f");
	}

	/**
	 * statusText is set even when the view is not found, so the text is still saved and compared
	 * later.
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
	 * Builds the per-track menu. The group id picks the action (6 info, 1 ringtone, 2
	 * notification, 3 alarm, 4 share) and the item id carries the track position, which
	 * onContextItemSelected reads back. Ringtone is only offered when hasPhone reports a phone.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, int position) {
		if (playlist != null) {
			if (!playlist.isValidIndex(position)) {
				return;
			}
			final AudioItem audioItem = playlist.getItem(position);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.title);
				menu.add(
						6,
						position,
						0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (showRingtoneOption) {
				if (hasPhone()) {
					menu.add(
							1,
							position,
							0,
							R.string.audio_context_menu_ringtone);
				}
			}
			if (showNotificationOption) {
				menu.add(
						2,
						position,
						0,
						R.string.audio_context_menu_notification_sound);
			}
			if (showAlarmOption) {
				menu.add(
						3,
						position,
						0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (showShareOption) {
				menu.add(
						4,
						position,
						0,
						R.string.audio_context_menu_share);
			}
		}
	}

	private void saveListState() {
		// save index and top position
		if (layoutManager != null) {
			// Saves the first fully visible row, or 0 when no row is fully visible, and the
			// playlist's player state and current index, all in the activity's own preferences.
			int index = layoutManager
					.findFirstCompletelyVisibleItemPosition();
			if (index == -1) {
				index = 0;
			}
			SharedPreferences preferences = getPreferences(0);
			if (preferences != null) {
				final SharedPreferences.Editor editor = preferences.edit();
				if (editor != null) {
					editor.putInt("listIndex", index);
					if (playlist != null) {
						editor.putString("playerState",
								playlist.playerState.name());
						editor.putInt("currentTrack",
								playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	/**
	 * Reads listIndex, defaulting to 0, and scrolls there; refreshList calls it after every
	 * adapter change.
	 */
	private void restoreListIndex() {
		SharedPreferences preferences = getPreferences(0);
		if (preferences != null) {
			int index = preferences.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(index);
			}
		}
	}

	/**
	 * Named preferences file for the mode settings, separate from the getPreferences(0) file that
	 * holds the list position.
	 */
	private SharedPreferences preferences() {
		return getSharedPreferences(
				"com.ixlerel.dev1070938.app1175764.AudioActivity", Context.MODE_PRIVATE);
	}

	/**
	 * Before API 23 write-settings access is granted at install time, so true is returned.
	 */
	private boolean canWriteSettings() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.System.canWrite(this);
		} else {
			return true;
		}
	}

	/**
	 * True only when the service is bound and holds a playlist with the same identity as this one;
	 * most UI updates and service commands depend on it.
	 */
	private boolean isPlaylistActive() {
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * A record counts as valid only when the cache service maps the URL to a path that exists; a
	 * null or empty URL is invalid.
	 */
	private static boolean isCachedFileValid(AudioCacheService cacheService, String url) {
		return cacheService != null && url != null && url.length() > 0
				&& new File(cacheService.getFilePath(url)).exists();
	}

	/**
	 * Hands a newly adopted playlist to the service while keeping the track the service is on. If
	 * the service's list neither matches the playlist field nor shares the new list's identity,
	 * nothing changes. Otherwise the current index is carried over, or found again, and the
	 * service's playback state is copied before the list is set.
	 */
	private void syncWithServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			final Playlist activePlaylist = audioService.getPlaylist();
			if (activePlaylist != null) {
				Playlist.prepareComparison();
				if (!activePlaylist.matches(playlist)) {
					if (!activePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int activePlaylistCurrentTrack = activePlaylist.getCurrentIndex();
					// An index of -1, or an index whose item in the new list differs from the one
					// the service is playing, means the positions moved. The track is then looked
					// up in the new list.
					if ((activePlaylistCurrentTrack == -1)
							|| !AudioItem.areSame(
							newPlaylist.getItem(activePlaylistCurrentTrack),
							audioService.getCurrentItem())) {
						/**
						 * search new list ONLY if current item wasn't
						 * found
						 */
						AudioItem activeAudioItem = audioService.getCurrentItem();
						// For example, if the service is on index 3 but item 3 of the new list is
						// another track, the service's item is searched with indexOf and then by
						// URI. If neither finds it the index stays -1 and the new list keeps its
						// own current index.
						if (activeAudioItem != null) {
							activePlaylistCurrentTrack = newPlaylist
									.indexOf(activeAudioItem);
							if (activePlaylistCurrentTrack == -1) {
								activePlaylistCurrentTrack = newPlaylist
										.indexOfUri(activeAudioItem.uri);
							}
						} else {
							activePlaylistCurrentTrack = -1;
						}
					}
					if (newPlaylist.isValidIndex(activePlaylistCurrentTrack)) {
						/** set to found track */
						newPlaylist.setCurrentIndex(activePlaylistCurrentTrack);
					}
				}
				newPlaylist.playerState = audioService.getPlaybackState();
			}
			// retryCount is reset whenever a playlist is handed to the service, as at every
			// setPlaylist call here.
			audioService.setPlaylist(newPlaylist);
			audioService.retryCount = 0;
		}
	}

	/**
	 * The playlist is placed in the manager's current slot before the SAVE request starts, so it
	 * is in place when the intent is handled.
	 */
	private void savePlaylist() {
		final Intent saveIntent = new Intent(
				"com.ixlerel.dev1070938.app1175764.Audioplayer_1615381177_353ac88b9f.PlaylistManager.action.SAVE",
				null, this, Audioplayer_1615381177_353ac88b9f_PlaylistManager.class);
		saveIntent.putExtra(
				"com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME",
				"Audioplayer_1615381177_353ac88b9f_playlist.json");
		Audioplayer_1615381177_353ac88b9f_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	/**
	 * Creates the adapter on first use or points the existing one at the current playlist,
	 * restores the saved scroll position, then consumes a pending auto-play.
	 */
	private void refreshList() {
		final RecyclerView list = trackList;
		if (list == null) {
			return;
		}
		RecyclerView.Adapter adapter = list.getAdapter();
		if (adapter == null) {
			trackList.setAdapter(new TrackListAdapter(this, this,
					this, playlist,
					R.layout.audio_list_row_audioplayer_1615381177_353ac88b9f));
		} else {
			TrackListAdapter rta = (TrackListAdapter) adapter;
			if (rta != null) {
				rta.setPlaylist(playlist);
			}
		}

		restoreListIndex();

		// Auto-play runs only when the service is stopped, or paused on a different playlist; the
		// request is cleared either way.
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean activePlaylistChanged = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped()
						|| (audioService.isPaused() && !activePlaylistChanged)) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
				playFirstTrack = false;
			} else if (playFirstTrack) {
				boolean activePlaylistChanged = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped()
						|| (audioService.isPaused() && !activePlaylistChanged)) {
					playTrack(0);
				}
				playFirstTrack = false;
			}
		}
	}

	/**
	 * Reads REPEAT_MODE, defaulting to OFF; valueOf throws if the stored name matches no constant.
	 */
	private RepeatMode savedRepeatMode() {
		final SharedPreferences preferences = preferences();
		return preferences != null ? RepeatMode.valueOf(preferences
				.getString("REPEAT_MODE", RepeatMode.OFF.name())) : null;
	}

	private ShuffleMode savedShuffleMode() {
		final SharedPreferences preferences = preferences();
		return preferences != null ? ShuffleMode.valueOf(preferences
				.getString("PLAYLIST_MODE",
						ShuffleMode.SEQUENTIAL.name())) : null;
	}

	/**
	 * Preferences take priority. The playlist, then the service, then OFF are used only when
	 * savedRepeatMode returns null, which happens only without a preferences object.
	 */
	private RepeatMode currentRepeatMode() {
		RepeatMode mode = savedRepeatMode();
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.repeatMode;
			} else if (audioService != null) {
				mode = audioService.getRepeatMode();
			} else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}

	private ShuffleMode currentShuffleMode() {
		ShuffleMode mode = savedShuffleMode();
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.shuffleMode;
			} else if (audioService != null) {
				mode = audioService.getShuffleMode();
			} else {
				mode = ShuffleMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Shows exactly one of play and pause: pause only while playing on this screen's playlist, so
	 * a service playing another list still shows play here.
	 */
	private void updatePlayPauseButtons(final boolean playing) {
		boolean on = playing && isPlaylistActive();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (on) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (on) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Rebuilds the transport area from the service. With this playlist active it enables the seek
	 * bar, sets its maximum to the duration, shows position and total time, starts progressUpdater
	 * while playing and installs a listener that seeks on drags. Otherwise everything is reset to
	 * 0:00 and no_track and the list is redrawn.
	 */
	private void updateProgressUi() {
		// Looked up on every call because onStop clears the field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlaylistActive()) {
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());
					// The now-playing text replaces the title only when the view is not cached
					// yet, no status is set, or it reads no_track; playTrack clears trackTitleView
					// to force this.
					if (trackTitleView == null ||
							statusText == null ||
							statusText
									.equals(getString(R.string.no_track))) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int seekPosition = audioService.getCurrentPosition();
					String currentTime = "0:00";
					// A position of -1 is treated as no position: the bar goes to 0 and the label
					// reads 0:00.
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						currentTime = TimeFormatter.format(seekPosition);
					} else {
						seekBar.setProgress(0);
					}
					setCurrentTime(currentTime);
					int totalLength = audioService.getDuration();
					String totalTime = "0:00";
					if (totalLength != -1) {
						totalTime = TimeFormatter.format(totalLength);
					}
					setTotalTime(totalTime);
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar _seekBar, int progress,
												  boolean fromUser) {
						// Only user drags seek; setProgress calls from the receiver and
						// progressUpdater arrive with fromUser false and are not sent back to the
						// service.
						if (fromUser) {
							if (audioService != null) {
								// When another playlist is playing, the label still follows the
								// drag but the service is not asked to seek.
								if (isPlaylistActive()) {
									audioService
											.seekTo(progress);
								}
								setCurrentTime(TimeFormatter
										.format(progress));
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
				resetTimeBlink();
				RecyclerView.Adapter adapter = trackList.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Stops blinking and leaves the label visible; does nothing while the time view has not been
	 * looked up.
	 */
	private void resetTimeBlink() {
		if (blinkTimer != null) {
			if (currentTimeView != null) {
				blinkTimer.stop();
				currentTimeView.setVisibility(View.VISIBLE);
			}
		}
	}

	private void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	private void setTotalTime(String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	/**
	 * Marks the position current, then reads the item through the adapter, so without an adapter
	 * or item nothing plays. The service receives this playlist and its play action with
	 * TRACK_INDEX, so playing a row always switches the service to this list.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		final TrackListAdapter adapter = (TrackListAdapter) trackList
				.getAdapter();
		final AudioItem audioItem = adapter != null ? (AudioItem) adapter
				.getItem(position) : null;
		if (audioItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.retryCount = 0;
				audioService.setAutoPlay(false);
				Intent audioServiceIntent = new Intent(audioService.getPlayAction(),
						null, this, audioService.getClass());
				audioServiceIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.TRACK_INDEX",
						position);
				startService(audioServiceIntent);
				// Clearing the cached view makes updateProgressUi write the new track's
				// now-playing text into the title.
				trackTitleView = null;

				// Not yet bound: binds with the same intent so the connection callback refreshes
				// the UI; otherwise the UI is refreshed now.
				if (!serviceBound) {
					serviceBinding = true;
					bindService(audioServiceIntent, serviceConnection,
							Context.BIND_AUTO_CREATE);
				} else {
					updateProgressUi();
				}
			}
		}
	}

	/**
	 * Always yields "audio_event".
	 */
	private static String analyticsEventName() {
		return "Audio".toLowerCase() + "_event";
	}

	/**
	 * Handles the transport and mode buttons. Play hands this playlist to the service and starts
	 * it at the current index, or 0 without a playlist. Prev and next go through the service only
	 * when it plays this playlist; otherwise they move the local index and redraw. Shuffle toggles
	 * two modes and repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			final int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.retryCount = 0;
					Intent audioServiceIntent = new Intent(audioService.getPlayAction(),
							null, this, audioService.getClass());
					audioServiceIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					audioServiceIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYER_TYPE", 0);
					startService(audioServiceIntent);
					analyticsEventName();
					getActivityTitleForAnalytics();
					Analytics.logEvent("Audio", "Play", "Audioplayer_1615381177_353ac88b9f");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this,
							audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				if (isPlaylistActive()) {
					startService(new Intent(audioService.getPreviousAction(), null, this,
							audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					RecyclerView.Adapter adapter = trackList.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlaylistActive()) {
					startService(new Intent(audioService.getNextAction(), null, this,
							audioService.getClass()));
				} else if (playlist != null) {
					playlist.next(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = trackList.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle) {
				if (currentShuffleMode() == ShuffleMode.SEQUENTIAL) {
					setShuffleMode(ShuffleMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(ShuffleMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat) {
				switch (currentRepeatMode()) {
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK,
								getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS,
								getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF,
								getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Saves the track info state (pending item, failed URL, open flag, texts) and the menu and
	 * title flags under the keys onCreate reads back. The scroll offset is written only while the
	 * dialog shows, so onCreate's default of 0 applies otherwise.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		/**
		 * save track info state and data
		 */
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putString("LastBad7Html", lastBadUrl);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View view = trackInfoView.findViewById(R.id.scrollview);
				if (view != null) {
					trackInfoScrollY = view.getScrollY();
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

		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * An item id of -1 goes to the superclass; otherwise the id is the track position from
	 * onCreateContextMenu and the group picks the action. Every handled group returns true and
	 * unknown groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final int id = item.getItemId();
		if (id != -1) {
			int groupId = item.getGroupId();
			switch (groupId) {
				case 6:
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(id);
						if (audioItem != null) {
							trackInfoItem = audioItem;
							showDialog(3);
						}
					}
					break;
				case 1:
					// Sound groups first ensure write-settings access; without it the request is
					// parked and the user is sent to the system screen.
					if (showRingtoneOption) {
						if (canWriteSettings()) {
							setSoundWithPermission(1, id);
						} else {
							requestWriteSettings(1, id);
						}
					}
					break;
				case 2:
					if (showNotificationOption) {
						if (canWriteSettings()) {
							setSoundWithPermission(2, id);
						} else {
							requestWriteSettings(2, id);
						}
					}
					break;
				case 3:
					if (showAlarmOption) {
						if (canWriteSettings()) {
							setSoundWithPermission(3, id);
						} else {
							requestWriteSettings(3, id);
						}
					}
					break;
				case 4:
					if (showShareOption) {
						Intent shareIntent = null;
						if (playlist != null) {
							final AudioItem audioItem = playlist.getItem(id);
							if (audioItem != null) {
								String title = buildShareText(audioItem);
								// Falls back to listening_to with the app name when the item has
								// neither title nor URI.
								if (title.length() == 0) {
									title = getString(R.string.listening_to,
											AppColors.getAppName(this,
													defaultColor));
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, title);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist,
									Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				// Queues a download with the AUTOPLAY flag and a PendingIntent for AudioService's
				// PLAY action. That intent carries track index, player type, playlist id, manager
				// prefix, title and a nested PendingIntent that reloads the saved playlist file;
				// each PendingIntent gets its own request code from RequestCodes.
				case 11:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(id);
						if (audioItem != null && audioItem.isDownloadable()
								&& !audioItem.type.isLiveStream()) {
							final int requestCode = RequestCodes.next();
							final String title = audioItem.title;
							final Intent playIntent = new Intent(
									"com.ixlerel.dev1070938.app1175764.audio.action.PLAY",
									null, this, AudioService.class);
							playIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.TRACK_INDEX",
									id);
							playIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYER_TYPE",
									0);
							if (playlist != null) {
								playIntent.putExtra(
										"com.ixlerel.dev1070938.app1175764.extra.PLAYLIST_ID",
										playlist.id);
							}
							playIntent.putExtra(
									"com.ixlerel.dev1070938.app1175764.extra.PLAYLIST_MANAGER_PREFIX",
									Audioplayer_1615381177_353ac88b9f_PlaylistManager.getActionPrefix());
							if (title != null && !title.isEmpty()) {
								playIntent.putExtra(
										"com.ixlerel.dev1070938.app1175764.extra.TITLE",
										title);
							}
							final Intent loadIntent = Audioplayer_1615381177_353ac88b9f_PlaylistManager
									.createLoadIntent(this,
											"Audioplayer_1615381177_353ac88b9f_playlist.json");
							playIntent.putExtra(
									"com.ixlerel.dev1070938.app1175764.extra.PLAYLIST_LOAD_INTENT",
									PendingIntent.getService(
											this,
											RequestCodes.next(),
											loadIntent,
											0));
							final PendingIntent playPendingIntent = PendingIntent
									.getService(this, requestCode, playIntent,
											0);

							if (playPendingIntent != null) {
								// With the cache service bound the request goes straight to it;
								// otherwise the same data travels in a DOWNLOAD intent to
								// AudioCacheService.
								if (audioCacheService != null) {
									audioCacheService
											.enqueueDownload(audioItem.uri,
													false, true,
													playPendingIntent);
								} else {
									final Intent audioCacheServiceIntent = new Intent(
											"com.ixlerel.dev1070938.app1175764.AudioCache.action.DOWNLOAD",
											null,
											getApplicationContext(),
											AudioCacheService.class);
									audioCacheServiceIntent
											.putExtra(
													"com.ixlerel.dev1070938.app1175764.extra.FROM_URI",
													audioItem.uri);
									audioCacheServiceIntent
											.putExtra(
													"com.ixlerel.dev1070938.app1175764.extra.AUTOPLAY",
													true);
									audioCacheServiceIntent
											.putExtra(
													"com.ixlerel.dev1070938.app1175764.extra.AUTOPLAY_INTENT",
													playPendingIntent);
									startService(audioCacheServiceIntent);
								}
								analyticsEventName();
								getActivityTitleForAnalytics();
								Analytics.logEvent("Audio", "Play", "Audioplayer_1615381177_353ac88b9f");
							} else {
								Toast.makeText(
										this,
										R.string.error_unable_to_start_audio_service,
										Toast.LENGTH_LONG)
										.show();
							}
						}
					}
					break;
				// Plain download without autoplay, again direct when bound and by intent
				// otherwise; live streams and non-downloadable items are skipped.
				case 12:
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(id);
						if (audioItem != null) {
							if (audioItem.isDownloadable()
									&& !audioItem.type.isLiveStream()) {
								final String trackUri = audioItem.uri;
								if (audioCacheService == null) {
									final Intent audioCacheServiceIntent = new Intent(
											"com.ixlerel.dev1070938.app1175764.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(),
											AudioCacheService.class);
									audioCacheServiceIntent.putExtra(
											"com.ixlerel.dev1070938.app1175764.extra.FROM_URI",
											trackUri);
									audioCacheServiceIntent
											.putExtra(
													"com.ixlerel.dev1070938.app1175764.extra.AUTOPLAY",
													false);
									startService(audioCacheServiceIntent);
								} else {
									audioCacheService.download(trackUri);
								}
							}
						}
					}
					break;
				// Cancelling a download only works while the cache service is bound.
				case 13:
					if (playlist != null) {
						if (audioCacheService != null) {
							final AudioItem audioItem = playlist.getItem(id);
							if (audioItem != null) {
								audioCacheService.cancelDownload(audioItem.uri);
							}
						}
					}
					break;
				// Both groups start playback of the selected track and log it, as a row tap does.
				case 14:
				case 15:
					playTrack(id);
					analyticsEventName();
					getActivityTitleForAnalytics();
					Analytics.logEvent("Audio", "Play", "Audioplayer_1615381177_353ac88b9f");
					break;
				// Pause applies only when the selected row is the current track of the playlist
				// the service holds.
				case 16:
					if (audioService != null && playlist != null) {
						if (playlist.isSamePlaylist(audioService
								.getPlaylist())) {
							if (playlist.isCurrentIndex(id)) {
								audioService.retryCount = 0;
								audioService.setAutoPlay(false);
								Intent audioServiceIntent = new Intent(
										audioService.getPauseAction(),
										null, this, audioService.getClass());
								startService(audioServiceIntent);
							}
						}
					}
					break;
				// Stop follows the same rule as pause.
				case 17:
					if (audioService != null && playlist != null) {
						if (playlist.isSamePlaylist(audioService
								.getPlaylist())) {
							if (playlist.isCurrentIndex(id)) {
								audioService.retryCount = 0;
								audioService.setAutoPlay(false);
								Intent audioServiceIntent = new Intent(
										audioService.getStopAction(),
										null, this, audioService.getClass());
								startService(audioServiceIntent);
							}
						}
					}
					break;
				// Resets the track's cached size to 0 and, if it is the track playing from this
				// playlist, also seeks the service to the start. Without a cache service and for
				// another track nothing happens and no redraw occurs.
				case 18:
					if (audioService != null && playlist != null) {
						boolean serviceListChanged = false;
						if (playlist.isSamePlaylist(audioService.getPlaylist())
								&& playlist.isCurrentIndex(id)) {
							audioService.retryCount = 0;
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setItemSize(
										playlist.getUri(id),
										0);
							}
							serviceListChanged = true;
						} else if (audioCacheService != null) {
							audioCacheService.setItemSize(
									playlist.getUri(id), 0);
							serviceListChanged = true;
						}
						if (serviceListChanged) {
							RecyclerView.Adapter adapter = trackList.getAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				// Deletes the cached file directly when bound, otherwise through a DELETE intent
				// to AudioCacheService.
				case 19:
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(id);
						if (audioItem != null) {
							if (audioCacheService == null) {
								final Intent deleteIntent = new Intent(
										"com.ixlerel.dev1070938.app1175764.AudioCache.action.DELETE",
										null, getApplicationContext(),
										AudioCacheService.class);
								deleteIntent.putExtra(
										"com.ixlerel.dev1070938.app1175764.extra.FROM_URI",
										audioItem.uri);
								startService(deleteIntent);
							} else {
								audioCacheService.deleteCachedFile(audioItem.uri);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			return true;
		} else {
			return super.onContextItemSelected(item);
		}
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audioplayer_1615381177_353ac88b9f_activity_title);
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable() {
		return activityHelper
				.isParentReachable(this, "material");
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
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
	protected void onUserLeaveHint() {
	}

	/**
	 * Sets up the controls and list, restores saved dialog and title state, then obtains a
	 * playlist. With the manager idle, an expandable playlist is loaded from its saved file and a
	 * fixed one is built from resource arrays and shown at once. With the manager busy, its
	 * broadcasts will deliver the playlist and only the spinner is restored.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager
				.getInstance(this);
		setToolbarTitle(R.string.Audioplayer_1615381177_353ac88b9f_activity_title);

		// Inflates the controls layout into the stub; with NO_ID as inflated id the inflated root
		// keeps its own id. If inflation returned nothing the stub is hidden.
		ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
		if (musicControls != null) {
			musicControls.setLayoutResource(R.layout.music_controls);
			musicControls.setInflatedId(View.NO_ID);
			View musicControlsView = musicControls.inflate();
			if (musicControlsView == null) {
				musicControls.setVisibility(View.GONE);
			}
		}

		/** setup button click handler */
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
		// Adapter updates never change the RecyclerView's own size, which lets it skip full layout
		// passes.
		trackList.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		trackList.setLayoutManager(layoutManager);

		if (defaultColor == -1) {
			defaultColor = AppColors.getThemeId(this);
		}

		// Becomes true when recreation finds the info dialog open or a fetch pending; it makes the
		// saved playlist load with max age 0 instead of one day.
		boolean preparingTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			preparingTrackInfo = showingTrackInfo;
			lastBadUrl = savedInstanceState.getString("LastBad7Html");
			trackInfoItem = (AudioItem) savedInstanceState
					.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				preparingTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState
					.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY",
					0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}

		final Intent intent = getIntent();
		// AutoPlayTrack is read only on a fresh start, so a recreated screen does not play again.
		if (intent != null && savedInstanceState == null) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}

		playFirstTrack = false;
		// When the manager is already loading or expanding, no second request is started.
		if (!Audioplayer_1615381177_353ac88b9f_PlaylistManager.isLoadingOrExpanding(Audioplayer_1615381177_353ac88b9f.this)) {
			playlistExpandable = Playlist
					.isExpandable(Audioplayer_1615381177_353ac88b9f.this,
							R.array.Audioplayer_1615381177_353ac88b9f_track_types,
							R.array.Audioplayer_1615381177_353ac88b9f_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 86400000 ms is 24 hours.
				loadPlaylist(!showingTrackInfo && !preparingTrackInfo ? 86400000L
						: 0L);
			} else {
				PlaylistExpander builder = new PlaylistExpander(
						Audioplayer_1615381177_353ac88b9f.this);
				builder.key = "Audioplayer_1615381177_353ac88b9f/playlist_32";
				PlaylistExpander expander;
				expander = builder
						.withResources(Audioplayer_1615381177_353ac88b9f.this,
								R.array.Audioplayer_1615381177_353ac88b9f_track_files,
								R.array.Audioplayer_1615381177_353ac88b9f_track_titles,
								R.array.Audioplayer_1615381177_353ac88b9f_track_descriptions,
								R.array.Audioplayer_1615381177_353ac88b9f_track_types);
				expander.expansionMode = ExpansionMode.AUTOMATIC;
				expander.shuffleMode = currentShuffleMode();
				expander.repeatMode = currentRepeatMode();
				expander.id = getClass().getName();
				playlist = expander.build();
				refreshList();
			}
		} else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist
						.isExpandable(Audioplayer_1615381177_353ac88b9f.this,
								R.array.Audioplayer_1615381177_353ac88b9f_track_types,
								R.array.Audioplayer_1615381177_353ac88b9f_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audioplayer_1615381177_353ac88b9f_PlaylistManager.isExpanding(Audioplayer_1615381177_353ac88b9f.this)) {
				startRefreshAnimation();
			}
		}

		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.loadAd(this,
				(LinearLayout) findViewById(R.id.contentAdLayout));
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}

		// -1 tells applyColors to derive the tint from the toolbar theme.
		applyColors(-1);
	}

	/**
	 * With -1 the active tint becomes the contrast color of the toolbar theme's color, or stays
	 * unchanged without a toolbar theme; any other value is used as given. The inactive tint comes
	 * from the toolbar color and the active tint, or equals the active tint. Shuffle and repeat
	 * start inactive until their update methods run.
	 */
	private void applyColors(int colorGuess) {
		if (colorGuess == -1) {
			int toolbarTheme = ThemeUtils.resolveResourceId(
					this,
					R.attr.toolbar_theme);
			if (toolbarTheme != 0) {
				int toolbarColor = ThemeUtils
						.getThemeColor(
								this,
								toolbarTheme);
				colorGuess = ThemeUtils
						.getContrastColor(toolbarColor);
				activeColor = colorGuess;
			}
		} else {
			activeColor = colorGuess;
		}
		inactiveColor = activeColor;
		int toolbarTheme = ThemeUtils.resolveResourceId(
				this,
				R.attr.toolbar_theme);
		if (toolbarTheme != 0) {
			int toolbarColor = ThemeUtils
					.getThemeColor(
							this,
							toolbarTheme);
			inactiveColor = ThemeUtils
					.getInactiveColor(
							toolbarColor,
							activeColor);
		}
		ImageView imageView = (ImageView) findViewById(R.id.play);
		if (imageView != null) {
			imageView.setColorFilter(activeColor,
					PorterDuff.Mode.SRC_IN);
		}
		imageView = (ImageView) findViewById(R.id.pause);
		if (imageView != null) {
			imageView.setColorFilter(activeColor,
					PorterDuff.Mode.SRC_IN);
		}
		TextView textView = (TextView) findViewById(R.id.track_title);
		if (textView != null) {
			textView.setTextColor(activeColor);
		}
		textView = (TextView) findViewById(R.id.time_current);
		if (textView != null) {
			textView.setTextColor(activeColor);
		}
		imageView = (ImageView) findViewById(R.id.prev);
		if (imageView != null) {
			imageView.setColorFilter(activeColor,
					PorterDuff.Mode.SRC_IN);
		}
		imageView = (ImageView) findViewById(R.id.next);
		if (imageView != null) {
			imageView.setColorFilter(activeColor,
					PorterDuff.Mode.SRC_IN);
		}
		imageView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (imageView != null) {
			imageView.setColorFilter(inactiveColor,
					PorterDuff.Mode.SRC_IN);
		}
		imageView = (ImageView) findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			imageView.setColorFilter(inactiveColor,
					PorterDuff.Mode.SRC_IN);
		}
		textView = (TextView) findViewById(R.id.time_total);
		if (textView != null) {
			textView.setTextColor(activeColor);
		}
	}

	/**
	 * A swatch of -1 keeps the current background. The toolbar color is passed on as the active
	 * tint, so -1 there falls back to theme derivation.
	 */
	@Override
	protected void onToolbarSwatchReady(int swatch, int toolbarColor) {
		if (swatch != -1) {
			swatchColor = swatch;
			LinearLayout llMusicControls = (LinearLayout) findViewById(R.id.music_controls);
			if (llMusicControls != null) {
				llMusicControls.setBackgroundColor(swatchColor);
			}
		}
		applyColors(toolbarColor);
	}

	/**
	 * Id 2 is the track info dialog; its view is kept in trackInfoView for onPrepareDialog and
	 * onSaveInstanceState, and OK or cancel clears showingTrackInfo. Id 3 is an indeterminate
	 * progress dialog; cancelling it stops a running fetch and removes the dialog so the next
	 * showDialog(3) builds it anew.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case 2:
				trackInfoView = LayoutInflater
						.from(Audioplayer_1615381177_353ac88b9f.this)
						.inflate(
								R.layout.audio_track_info,
								null);
				dialog = new AlertDialog.Builder(
						Audioplayer_1615381177_353ac88b9f.this)
						.setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										Audioplayer_1615381177_353ac88b9f.this.showingTrackInfo = false;
									}
								})
						.setOnCancelListener(
								new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(
											DialogInterface dialog) {
										Audioplayer_1615381177_353ac88b9f.this.showingTrackInfo = false;
									}
								})
						.create();
				break;
			case 3:
				ProgressDialog _progress = new ProgressDialog(this);
				dialog = _progress;
				_progress.setMessage(getString(R.string.getting_track_info));
				_progress.setIndeterminate(true);
				_progress
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								if (trackInfoTask != null) {
									trackInfoTask.cancel(true);
									trackInfoTask = null;
									trackInfoItem = null;
									removeDialog(3);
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
	 * False for null and for the URL whose fetch last failed.
	 */
	private boolean isNewUrl(String url) {
		return url != null && !url.equals(lastBadUrl);
	}

	/**
	 * Runs on every showDialog. For id 2 it fills the title and shows each optional section only
	 * when its text is non-empty. For id 3 it starts the fetch that ends in showTrackInfo or in a
	 * toast.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
			case 2:
				if (showingTrackInfo && trackInfoView != null) {
					TextView titleText = (TextView) trackInfoView
							.findViewById(R.id.title_text);
					// A missing or empty title shows track_has_no_title.
					if (titleText != null) {
						titleText
								.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
										: getString(R.string.track_has_no_title));
					}
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistView = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView) trackInfoView
							.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistView != null) {
							artistView.setVisibility(View.VISIBLE);
						}
						if (artistText != null) {
							artistText
									.setText(trackInfoArtist);
							artistText
									.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if (artistView != null) {
							artistView.setVisibility(View.GONE);
						}
						if (artistText != null) {
							artistText.setVisibility(View.GONE);
						}
					}
					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumView = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView) trackInfoView
							.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumView != null) {
							albumView.setVisibility(View.VISIBLE);
						}
						if (albumText != null) {
							albumText.setText(trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if (albumView != null) {
							albumView.setVisibility(View.GONE);
						}
						if (albumText != null) {
							albumText.setVisibility(View.GONE);
						}
					}
					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearView = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView) trackInfoView
							.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearView != null) {
							yearView.setVisibility(View.VISIBLE);
						}
						if (yearText != null) {
							yearText.setText(trackInfoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if (yearView != null) {
							yearView.setVisibility(View.GONE);
						}
						if (yearText != null) {
							yearText.setVisibility(View.GONE);
						}
					}
					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastView = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView) trackInfoView
							.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null
							&& trackInfoShoutcast.length() > 0) {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if (shoutcastView != null) {
							shoutcastView.setVisibility(View.VISIBLE);
						}
						if (shoutcastText != null) {
							shoutcastText
									.setText(trackInfoShoutcast);
							shoutcastText
									.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.GONE);
						}
						if (shoutcastView != null) {
							shoutcastView.setVisibility(View.GONE);
						}
						if (shoutcastText != null) {
							shoutcastText.setVisibility(View.GONE);
						}
					}
					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionView = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText = (TextView) trackInfoView
							.findViewById(R.id.description_text);
					if (trackInfoDescription != null
							&& trackInfoDescription.length() > 0) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionView != null) {
							descriptionView.setVisibility(View.VISIBLE);
						}
						if (descriptionText != null) {
							descriptionText
									.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);
							final ScrollView scrollView = (ScrollView) trackInfoView
									.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// Posted so the scroll happens after the new text is laid out;
								// ScrollView clamps scrollTo to the current content height.
								scrollView.post(new Runnable() {
									public void run() {
										scrollView
												.scrollTo(
														0,
														trackInfoScrollY);
									}
								});
							}
						}
					} else {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.GONE);
						}
						if (descriptionView != null) {
							descriptionView.setVisibility(View.GONE);
						}
						if (descriptionText != null) {
							descriptionText.setVisibility(View.GONE);
						}
					}
				}
				break;
			// Live streams use MetadataFetchTask, file assets are read through a descriptor from
			// the asset manager, and everything else goes through StreamInfoTask with the URI. A
			// missing item only closes the dialog with a toast.
			case 3:
				AudioItem audioItem = trackInfoItem;
				if (audioItem != null) {
					if (audioItem.type.isLiveStream()) {
						String currentUrl = audioItem.uri;
						// For the URL that failed last time, the info dialog opens directly with
						// empty metadata.
						if (!isNewUrl(currentUrl)) {
							showTrackInfo(audioItem,
									ShoutcastMetadata.empty());
							return;
						}
						trackInfoItem = audioItem;
						MetadataFetchTask.DataCallback callback = new MetadataFetchTask.DataCallback() {

							@Override
							public void onMetadata(ShoutcastMetadata metadata) {
								showTrackInfo(audioItem, metadata);
							}

							@Override
							public void onError(String url, int code) {
								// A stream that gives no status is not asked again.
								if (code == -3 || code == -1) {
									lastBadUrl = url;
								}
								trackInfoTask = null;
								trackInfoItem = null;
								if (handler != null) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											Audioplayer_1615381177_353ac88b9f.this
													.removeDialog(3);
											Toast.makeText(Audioplayer_1615381177_353ac88b9f.this,
													"Could not retrieve metadata",
													Toast.LENGTH_LONG).show();
										}
									});
								}
							}

						};
						MetadataFetchTask task = new MetadataFetchTask(callback);
						trackInfoTask = task;

						task.execute(new String[]{audioItem.uri});
					} else {
						trackInfoItem = audioItem;
						// One callback, built for this activity and item, serves both the asset
						// and the stream task.
						TrackInfoCallback callback = new Audioplayer_1615381177_353ac88b9f$17(this, audioItem);
						if (audioItem.isAsset()) {
							AssetInfoTask task = new AssetInfoTask(callback);
							trackInfoTask = task;
							try {
								// asset file descriptors only work for
								// uncompressed assets
								String fileName = audioItem.uri;
								// Folder prefix: folder "music" and uri "a.mp3" give
								// "music/a.mp3"; a null or empty folder keeps the uri alone.
								String folder = playlist != null ? playlist.folder : null;
								if (folder != null && !"".equals(folder)) {
									fileName = folder + "/" + fileName;
								}
								AssetFileDescriptor afd = getAssets().openFd(
										fileName);
								task.execute(new AssetFileDescriptor[]{afd});
							} catch (IOException e) {
								// A failed open clears the pending state and closes the progress
								// dialog with a toast, so it does not wait for a task that never
								// ran.
								e.printStackTrace();
								trackInfoTask = null;
								trackInfoItem = null;
								if (handler != null) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											Audioplayer_1615381177_353ac88b9f.this
													.removeDialog(3);
											Toast.makeText(Audioplayer_1615381177_353ac88b9f.this,
													"Could not retrieve metadata",
													Toast.LENGTH_LONG).show();
										}
									});
								}
							}
						} else {
							StreamInfoTask task = new StreamInfoTask(callback);
							trackInfoTask = task;
							task.execute(new String[]{audioItem.uri});
						}
					}
				} else {
					if (handler != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								Audioplayer_1615381177_353ac88b9f.this.removeDialog(3);
								Toast.makeText(
										Audioplayer_1615381177_353ac88b9f.this,
										"No track selected", Toast.LENGTH_LONG)
										.show();
							}
						});
					}
				}
				break;
		}
	}

	/**
	 * Share becomes an always-visible action or is removed. The refresh item is kept only when
	 * needRefreshAction is set and stored in refreshItem so the spinner can be toggled later; a
	 * spinner requested earlier starts here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (showShareButton) {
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
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				startRefreshAnimation();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	/**
	 * Checks the submenu entries for the current modes each time the menu opens; any repeat mode
	 * other than ONE_TRACK or ALL_TRACKS checks "off".
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu sub = item.getSubMenu();
			if (sub != null) {
				MenuItem shuffleModeItem;
				if (currentShuffleMode() == ShuffleMode.SEQUENTIAL) {
					shuffleModeItem = sub
							.findItem(R.id.shuffle_mode_off);
				} else {
					shuffleModeItem = sub
							.findItem(R.id.shuffle_mode_on);
				}
				if (shuffleModeItem != null) {
					shuffleModeItem.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu sub = item.getSubMenu();
			if (sub != null) {
				int repeatOption = R.id.repeat_mode_off;
				switch (currentRepeatMode()) {
					case ONE_TRACK:
						repeatOption = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						repeatOption = R.id.repeat_mode_all;
						break;
					default:
						break;
				}
				MenuItem modeItem = sub.findItem(repeatOption);
				if (modeItem != null) {
					modeItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Expands the refresh item's action view if the menu exists; otherwise sets progressPending so
	 * onCreateOptionsMenu starts it later.
	 */
	private void startRefreshAnimation() {
		if (refreshItem != null) {
			MenuItemCompat.expandActionView(refreshItem);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * The pending flag is cleared even without a menu, so a later menu creation does not start the
	 * spinner.
	 */
	private void stopRefreshAnimation() {
		if (refreshItem != null) {
			MenuItemCompat.collapseActionView(refreshItem);
		}
		progressPending = false;
	}

	/**
	 * Builds a playlist from the resources with the current modes, stores it as the manager's
	 * current playlist, then asks the manager to expand it from the track resource arrays and save
	 * the result to the playlist file. PLAYLIST_EXPANDED, or an ERROR with status ERROR_EXPANDING,
	 * stops the spinner started here.
	 */
	private void expandPlaylist() {
		final Intent expandIntent = new Intent(
				"com.ixlerel.dev1070938.app1175764.Audioplayer_1615381177_353ac88b9f.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audioplayer_1615381177_353ac88b9f_PlaylistManager.class);
		/**
		 * Expand in background and share result with activity
		 */
		PlaylistExpander builder = new PlaylistExpander(
				Audioplayer_1615381177_353ac88b9f.this);
		builder.key = "Audioplayer_1615381177_353ac88b9f/playlist_32";
		builder.expansionMode = ExpansionMode.AUTOMATIC;
		builder.shuffleMode = currentShuffleMode();
		builder.repeatMode = currentRepeatMode();
		builder.id = getClass().getName();
		Audioplayer_1615381177_353ac88b9f_PlaylistManager.setCurrentPlaylist(builder.build());
		expandIntent
				.putExtra(
						"com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILES_RES_ID",
						R.array.Audioplayer_1615381177_353ac88b9f_track_files);
		expandIntent
				.putExtra(
						"com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TITLES_RES_ID",
						R.array.Audioplayer_1615381177_353ac88b9f_track_titles);
		expandIntent
				.putExtra(
						"com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
						R.array.Audioplayer_1615381177_353ac88b9f_track_descriptions);
		expandIntent
				.putExtra(
						"com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TRACK_TYPES_RES_ID",
						R.array.Audioplayer_1615381177_353ac88b9f_track_types);
		expandIntent.putExtra(
				"com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME",
				"Audioplayer_1615381177_353ac88b9f_playlist.json");
		expandIntent.putExtra(
				"com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(expandIntent);
		startRefreshAnimation();
	}

	/**
	 * Repeat items act only with a playlist present and otherwise fall to the superclass; shuffle
	 * items change the mode and then also reach the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent audioServiceIntent = new Intent(
							audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(audioServiceIntent);
				}
				return true;
			case R.id.shuffle_mode_on:
				setShuffleMode(ShuffleMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(ShuffleMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					return true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					return true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					return true;
				}
				break;
			// Always answers with the no_current_track toast.
			case R.id.goto_current_track:
				Toast.makeText(Audioplayer_1615381177_353ac88b9f.this,
						R.string.no_current_track, Toast.LENGTH_LONG).show();
				return true;
			// Saves the list position first so restoreListIndex can return to it when the expanded
			// list arrives.
			case R.id.refresh:
				saveListState();
				expandPlaylist();
				analyticsEventName();
				getActivityTitleForAnalytics();
				Analytics.logEvent("Audio", "Refresh", "Audioplayer_1615381177_353ac88b9f");
				return true;
			// A prepared service supplies the now-playing text, unless it reads no_track, followed
			// by the URI of a remote current item. Otherwise the local current item is described
			// by buildShareText, and an empty result becomes listening_to with the app name.
			case R.id.share:
				String shareText = "";
				if (audioService != null && audioService.isPrepared()) {
					String nowPlaying = audioService.getNowPlayingText();
					if (nowPlaying != null && nowPlaying.length() > 0
							&& !nowPlaying.equals(getString(R.string.no_track))) {
						shareText = getString(R.string.listening_to,
								nowPlaying);
					}
					final AudioItem liveStreamItem = audioService.getCurrentItem();
					if (liveStreamItem != null) {
						if (liveStreamItem.isRemote()) {
							shareText += (shareText.length() > 0 ? " " : "")
									+ liveStreamItem.uri;
						}
					}
				} else if (playlist != null && playlist.getCurrentIndex() != -1) {
					shareText = buildShareText(playlist.getCurrentItem());
				}
				if (shareText.length() == 0) {
					shareText = getString(R.string.listening_to,
							AppColors.getAppName(this, defaultColor));
				}
				final Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
				startActivity(sendIntent);
				return true;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Parks the request, then asks the user. OK opens the system write-settings screen for this
	 * package with request code 50, handled in onActivityResult; Cancel or dismissing drops the
	 * parked request.
	 */
	private void requestWriteSettings(final int requestType, int trackIndex) {
		pendingRequestCode = requestType;
		pendingTrackIndex = trackIndex;
		showConfirmDialog(
				getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE: {
								Intent intent = new Intent(
										Settings.ACTION_MANAGE_WRITE_SETTINGS);
								intent.setData(Uri
										.parse("package:com.ixlerel.dev1070938.app1175764"));
								startActivityForResult(intent, 50);
								break;
							}
							case DialogInterface.BUTTON_NEGATIVE:
								pendingRequestCode = -1;
								pendingTrackIndex = -1;
								break;
							default:
								pendingRequestCode = -1;
								pendingTrackIndex = -1;
								break;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingRequestCode = -1;
						pendingTrackIndex = -1;
					}
				}
		);
	}

	/**
	 * A missing telephony service counts as a phone; only PHONE_TYPE_NONE reports none.
	 */
	private boolean hasPhone() {
		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private static boolean isStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/**
	 * Null or empty messages are skipped; otherwise the shared toast gets the new text.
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
	 * Checks in order: external storage mounted, playlist present, index valid, not a live stream
	 * and, for ringtones only, a phone present; each failure shows its own toast. On success
	 * SetRingtoneService receives the item, the playlist folder and the RingtoneManager type.
	 */
	private void setSound(int trackIndex, int systemSetting) {
		if (isStorageMounted()) {
			if (playlist != null) {
				AudioItem audioItem = playlist.isValidIndex(trackIndex) ? playlist
						.getItem(trackIndex) : null;
				if (audioItem != null) {
					if (!audioItem.type.isLiveStream()) {
						if (!hasPhone()) {
							if (systemSetting == RingtoneManager.TYPE_RINGTONE) {
								Toast.makeText(
										this,
										R.string.unable_to_set_ringtone_on_wifi,
										Toast.LENGTH_LONG).show();
								return;
							}
						}
						final Intent ringtoneServiceIntent = new Intent(this,
								SetRingtoneService.class);
						ringtoneServiceIntent.putExtra(
								"com.ixlerel.dev1070938.app1175764.SetRingtoneService.AUDIO_ITEM",
								audioItem);
						ringtoneServiceIntent.putExtra(
								"com.ixlerel.dev1070938.app1175764.SetRingtoneService.AUDIO_FOLDER",
								playlist.folder);
						ringtoneServiceIntent.putExtra(
								"com.ixlerel.dev1070938.app1175764.SetRingtoneService.RINGTONE_TYPE",
								systemSetting);
						startService(ringtoneServiceIntent);
					} else {
						Toast.makeText(
								this,
								getString(
										R.string.unable_to_set_live_stream,
										soundTypeName(systemSetting)),
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							soundTypeName(systemSetting)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Second step after write settings: ensures WRITE_EXTERNAL_STORAGE. The request type 1, 2 or 3
	 * doubles as the permission request code, so onRequestPermissionsResult maps it back to the
	 * sound type. With the permission already granted it sets the sound directly and clears the
	 * pending request.
	 */
	private void setSoundWithPermission(int requestType, int trackIndex) {
		pendingRequestCode = requestType;
		pendingTrackIndex = trackIndex;
		if (ContextCompat.checkSelfPermission(Audioplayer_1615381177_353ac88b9f.this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(
					Audioplayer_1615381177_353ac88b9f.this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showConfirmDialog(
						getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										// pendingRequestCode equals requestType here, since the
										// method set it on entry.
										ActivityCompat.requestPermissions(
												Audioplayer_1615381177_353ac88b9f.this,
												new String[]{
														Manifest.permission.WRITE_EXTERNAL_STORAGE},
												pendingRequestCode
										);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										pendingRequestCode = -1;
										pendingTrackIndex = -1;
										break;
									default:
										pendingRequestCode = -1;
										pendingTrackIndex = -1;
										break;
								}
							}
						}, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								pendingRequestCode = -1;
								pendingTrackIndex = -1;
							}
						});
			} else {
				ActivityCompat.requestPermissions(
						Audioplayer_1615381177_353ac88b9f.this,
						new String[]{
								Manifest.permission.WRITE_EXTERNAL_STORAGE},
						requestType
				);
			}
		} else {
			switch (requestType) {
				case 1:
					setSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
					setSound(trackIndex,
							RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
					setSound(trackIndex, RingtoneManager.TYPE_ALARM);
					break;
				default:
					break;
			}
			pendingRequestCode = -1;
			pendingTrackIndex = -1;
		}
	}

	/**
	 * One listener serves both buttons and tells them apart by its which argument.
	 */
	private void showConfirmDialog(
			String message,
			DialogInterface.OnClickListener l,
			DialogInterface.OnCancelListener cancelListener) {
		new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton(android.R.string.ok, l).setNegativeButton(android.R.string.cancel, l).setOnCancelListener(cancelListener)
				.create().show();
	}

	/**
	 * Code 50 returns from the write-settings screen. canWriteSettings is checked again rather
	 * than resultCode; with access granted the parked request moves on to the storage-permission
	 * step.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		if (requestCode == 50) {
			if (canWriteSettings()) {
				if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
					setSoundWithPermission(pendingRequestCode,
							pendingTrackIndex);
				}
			} else {
				pendingRequestCode = -1;
				pendingTrackIndex = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdManager.loadAd(this,
				(LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onPause() {
		super.onPause();
		// The list position is saved every time the screen leaves the foreground.
		saveListState();
		retainingInstance = false;
	}

	/**
	 * For expandable playlists a manager status of EXPANDED starts a fresh expansion and SAVED a
	 * load of up to 24 hours; any other status leaves the playlist as it is.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdManager.reset();
			PlaylistStatus status = Audioplayer_1615381177_353ac88b9f_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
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
	 * Binds the audio and cache services once per start, guarded by serviceBound and
	 * serviceBinding, registers each local receiver not yet registered, then refreshes the
	 * progress UI from the service fields as they stand.
	 */
	@Override
	public void onStart() {
		super.onStart();
		playerType = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent audioServiceIntent = new Intent(
					"com.ixlerel.dev1070938.app1175764.audio.action.START",
					null, this, AudioService.class);
			audioServiceIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYER_TYPE",
					0);
			bindService(audioServiceIntent, serviceConnection,
					Context.BIND_AUTO_CREATE);
			// The cache service is bound with it, so the cache branches have a service to call.
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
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
				broadcastManager.registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.ixlerel.dev1070938.app1175764.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.ixlerel.dev1070938.app1175764.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				broadcastManager.registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.ixlerel.dev1070938.app1175764.Audioplayer_1615381177_353ac88b9f.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615381177_353ac88b9f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615381177_353ac88b9f.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615381177_353ac88b9f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615381177_353ac88b9f.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				broadcastManager.registerReceiver(playlistManagerReceiver, filter);
			}
		}

		updateProgressUi();
	}

	/**
	 * Reverses onStart: saves an expandable playlist unless the manager is busy, cancels the cache
	 * refresh, unbinds both services and unregisters the receivers. The cache connection is also
	 * unbound when the audio bind is still pending, since onStart binds both together.
	 */
	@Override
	public void onStop() {
		super.onStop();

		if (playlistExpandable) {
			if (!Audioplayer_1615381177_353ac88b9f_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		/** cancel any still running async cache refresh and release it */
		final CacheRefreshTask crt = cacheRefreshTask;
		if (crt != null) {
			crt.cancel(true);
			cacheRefreshTask = null;
		}

		final boolean bindPending = serviceBinding;
		if (serviceBound || bindPending) {
			unbindService(serviceConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		if (cacheBound || bindPending) {
			unbindService(cacheServiceConnection);
			cacheBound = false;
			audioCacheService = null;
		}
		if (audioServiceReceiver != null) {
			broadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			broadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			broadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// The lazy lookups in setTrackTitle and updateProgressUi find these views again after a
		// restart.
		trackTitleView = null;
		seekBar = null;

		stopRefreshAnimation();
	}

	/**
	 * Cancels a pending info fetch and stops the blink timer; audioService is dropped here rather
	 * than in onStop.
	 */
	@Override
	public void onDestroy() {
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;

		audioService = null;
		if (blinkTimer != null) {
			blinkTimer.stop();
		}

		super.onDestroy();
	}

	/**
	 * Codes 1 to 3 come from setSoundWithPermission; a grant applies the parked track index with
	 * the matching sound type. The parked request is cleared afterwards whatever the outcome,
	 * including for codes passed to the superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setSound(pendingTrackIndex,
							RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		pendingRequestCode = -1;
		pendingTrackIndex = -1;
	}

}
