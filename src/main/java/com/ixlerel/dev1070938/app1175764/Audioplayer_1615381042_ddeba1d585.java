/*
 * Shows a track list and controls playback through a bound AudioService, while a bound
 * AudioCacheService tracks downloaded copies of the tracks. Playback, playlist-manager and
 * ringtone results arrive as local broadcasts, and the receivers update the seek bar, play/pause
 * buttons, title and list rows from them. onStart binds both services and registers the receivers,
 * and onStop unbinds and unregisters them. syncServicePlaylist and isPlayingCurrentPlaylist keep
 * the activity's list and the service's list in step, and shuffle and repeat modes persist in
 * shared preferences. A row's context menu opens a track info dialog, sets a ringtone after
 * permission checks, or shares the track.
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
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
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

public class Audioplayer_1615381042_ddeba1d585 extends AndromoActivity implements View.OnClickListener, TrackListAdapter.ItemClickListener, TrackListAdapter.ContextMenuListener
{
	/**
	 * Last text passed to setTrackTitle, kept even when the title view is missing. It is saved
	 * across recreation and compared with the no_track string to decide whether new text may
	 * replace it.
	 */
	private String statusText;

	/**
	 * Background pass that reconciles each playlist item's cache record with the files on disk and
	 * with what the audio service is playing. It returns true when any record changed, so
	 * onPostExecute redraws the list.
	 */
	final class CacheSyncTask extends AsyncTask<Void, Void, Boolean>
	{
		/**
		 * Set by cacheConnection right after construction and before execute. doInBackground reads
		 * this activity's playlist, cacheService and audioService fields from the AsyncTask worker
		 * thread.
		 */
		Audioplayer_1615381042_ddeba1d585 activity;

		@Override
		protected final void onCancelled()
		{

		}

		@Override
		protected final Boolean doInBackground(Void... voids)
		{
			final Playlist playlist = activity.playlist;
			final AudioCacheService cacheService = activity.cacheService;

			boolean isDirty = false;

			if (playlist != null && cacheService != null)
			{
				// Cache access gates the file-existence checks below, and cache download gates
				// starting queued downloads.
				final boolean allowCacheAccess = NetworkPolicy.isAllowed();
				final boolean allowCacheDownload = NetworkPolicy.isAllowed();

				if (activity.audioService != null)
				{
					final boolean currentPlaylist = playlist.isSamePlaylist(activity.audioService.getPlaylist());
					// When the activity's list is not the service's list, an empty item is
					// compared instead of the service's current one, and the currentPlaylist
					// checks below keep playback states from being applied.
					AudioItem currentItem = currentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
					final int count = playlist.size();

					for (int i = 0; i < count && !isCancelled(); ++i)
					{
						final AudioItem item = playlist.getItem(i);
						if (item == null)
						{
							continue;
						}

						final String itemUri = item.uri;
						final boolean isCurrent = item.isSameTrack(currentItem);
						// Items with no cache record skip reconciliation but still reach the
						// playback-state update below.
						if (cacheService.isAvailable(itemUri))
						{
							final CacheItem cacheItem = cacheService.getItem(itemUri);
							// Worked case: a record marked downloaded whose file is gone, or whose
							// file cannot be checked because cache access is off, is flipped to
							// not downloaded. A record in DOWNLOADED state that is not flagged is
							// flagged if the file exists and reset to NONE otherwise, and the pass
							// becomes dirty either way.
							if (cacheItem.downloaded)
							{
								final boolean exists = allowCacheAccess && isCachedFilePresent(cacheService, itemUri);
								if (!exists)
								{
									cacheService.setItemDownloaded(itemUri, false);
									isDirty = true;
								}
							}
							else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
							{
								final boolean exists = allowCacheAccess && isCachedFilePresent(cacheService, itemUri);
								if (exists)
								{
									cacheService.setItemDownloaded(itemUri, true);
								}
								else
								{
									cacheService.setItemStatus(itemUri, CacheItem.CacheState.NONE);
								}

								isDirty = true;
							}

							final CacheItem.CacheState cacheState = cacheItem.state;
							// A QUEUED item starts downloading only when downloads are allowed and
							// the item is downloadable and not a live stream. A PLAYING or
							// STREAMING record that is not the service's current track on this
							// list is set to STOPPED.
							if (allowCacheDownload && cacheState == CacheItem.CacheState.QUEUED)
							{
								if (item.isDownloadable() && !item.type.isLiveStream())
								{
									cacheService.download(item.uri);
								}
							}
							else if (cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING)
							{
								if (!currentPlaylist || !isCurrent)
								{
									cacheService.setItemStatus(itemUri, CacheItem.CacheState.STOPPED);
									isDirty = true;
								}
							}
						}

						// For the service's current track the record follows the service:
						// STREAMING or PLAYING while it plays, PAUSED while it is paused, and
						// unchanged otherwise.
						if (currentPlaylist && isCurrent)
						{
							if (activity.audioService.isPlaying())
							{
								cacheService.setItemStatus(itemUri, activity.audioService.isStreaming() ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING);
								isDirty = true;
							}
							else if (activity.audioService.isPaused())
							{
								cacheService.setItemStatus(itemUri, CacheItem.CacheState.PAUSED);
								isDirty = true;
							}
						}
					}
				}
				else
				{
					// Without a bound audio service only the file reconciliation runs, and an
					// intact downloaded record is skipped with continue.
					final int count = playlist.size();
					for (int i = 0; i < count && !isCancelled(); ++i)
					{
						final AudioItem item = playlist.getItem(i);
						if (item == null)
						{
							continue;
						}

						final String itemUri = item.uri;
						if (cacheService.isAvailable(itemUri))
						{
							final CacheItem cacheItem = cacheService.getItem(itemUri);
							if (cacheItem.downloaded)
							{
								final boolean exists = allowCacheAccess && isCachedFilePresent(cacheService, itemUri);
								if (exists)
								{
									continue;
								}

								cacheService.setItemDownloaded(itemUri, false);
								isDirty = true;
							}
							else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
							{
								final boolean exists = allowCacheAccess && isCachedFilePresent(cacheService, itemUri);
								if (exists)
								{
									cacheService.setItemDownloaded(itemUri, true);
								}
								else
								{
									cacheService.setItemStatus(itemUri, CacheItem.CacheState.NONE);
								}

								isDirty = true;
							}
						}
					}
				}
			}
			else if (activity.playlist != null)
			{
				final AudioCacheService cacheService2 = activity.cacheService;
			}

			return isDirty;
		}

		@Override
		protected final void onPostExecute(Boolean result)
		{
			// Rows are redrawn only when the pass changed something and was not cancelled. When
			// onStop cancels the task, AsyncTask calls onCancelled instead of this method.
			if (!isCancelled() && result && activity.recyclerView != null)
			{
				final RecyclerView.Adapter<?> adapter = activity.recyclerView.getAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Receives the audio service's local broadcasts, registered in onStart for STATE_CHANGED,
	 * NOW_PLAYING_TEXT_CHANGED, POSITION_CHANGED, TRACK_CHANGED and ERROR.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent data)
		{
			final String action = data.getAction();
			// Broadcasts are ignored while no service is bound or the service holds a different
			// playlist, so playback of another list does not change these controls.
			if (!isPlayingCurrentPlaylist())
			{
				return;
			}

			if ("com.ixlerel.dev1070938.app1175764.broadcast.STATE_CHANGED".equals(action))
			{
				final String state = data.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.STATE");
				data.getIntExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYER_TYPE", 0);

				// valueOf throws IllegalArgumentException for a state name with no matching
				// constant, and NullPointerException when the extra is missing.
				switch (AudioService.PlaybackState.valueOf(state))
				{
					// Preparing resets the position to 0:00 and already shows the pause button, so
					// the controls react before audio starts.
					case Preparing:
					{
						if (audioService != null)
						{
							setTrackTitle(audioService.getNowPlayingText());
						}

						updatePlayPauseButtons(true);
						stopBlinking();

						if (seekBar != null)
						{
							seekBar.setProgress(0);
						}

						setCurrentTime("0:00");

					}
					break;

					case Playing:
					{
						refreshPlayerUi();
						updatePlayPauseButtons(true);
						stopBlinking();
					}
					break;

					// Paused shows the play button and starts the blinker, which keeps toggling
					// the current time view until stopBlinking runs.
					case Paused:
					{
						updatePlayPauseButtons(false);
						if (blinker != null)
						{
							blinker.start();
						}
					}
					break;

					// Stopped looks the seek bar up again because onStop clears the cached
					// reference. The title is cleared only when it is not already the no_track
					// text, so that text stays visible.
					case Stopped:
					{
						if (seekBar == null)
						{
							seekBar = (SeekBar)findViewById(R.id.seekbar);
						}

						if (seekBar != null)
						{
							seekBar.setProgress(0);
						}

						setCurrentTime("0:00");
						updatePlayPauseButtons(false);

						stopBlinking();

						if (statusText != null && !statusText.equals(getString(R.string.no_track)))
						{
							setTrackTitle("");
						}
					}
					break;
				}

				// Every state change rebinds all rows through notifyDataSetChanged, so per-row
				// state follows playback.
				final RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.ixlerel.dev1070938.app1175764.broadcast.POSITION_CHANGED".equals(action))
			{
				if (seekBar != null)
				{
					// A missing extra moves the bar and the time text to 0.
					final int seekPosition = data.getIntExtra("com.ixlerel.dev1070938.app1175764.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPosition);
					setCurrentTime(TimeFormatter.format(seekPosition));
				}
			}
			else if ("com.ixlerel.dev1070938.app1175764.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String nowPlayingText = data.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.NOW_PLAYING_TEXT");
				// Empty or missing text shows the no_track string instead.
				if (nowPlayingText == null || nowPlayingText.length() == 0)
				{
					nowPlayingText = getString(R.string.no_track);
				}
				else
				{
					// While the service is stopped and the title shows something other than
					// no_track, incoming text is replaced by an empty title, matching the Stopped
					// branch above.
					final boolean isNoTrackText = audioService != null && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped
							&& statusText != null && !statusText.equals(getString(R.string.no_track));
					if (isNoTrackText)
					{
						nowPlayingText = "";
					}
				}

				setTrackTitle(nowPlayingText);
			}
			else if ("com.ixlerel.dev1070938.app1175764.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else if ("com.ixlerel.dev1070938.app1175764.broadcast.ERROR".equals(action))
			{
				// Only a non-null error message replaces the title.
				String errorText = data.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.ERROR_MESSAGE");
				if (errorText != null)
				{
					setTrackTitle(errorText);
				}
			}
		}
	}

	/**
	 * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR actions; neither
	 * branch changes any state.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent data)
		{
			final String action = data.getAction();
			if ("com.ixlerel.dev1070938.app1175764.SetRingtoneService.RINGTONE_SET".equals(action))
			{
				// nothing to do
			}
			else if ("com.ixlerel.dev1070938.app1175764.SetRingtoneService.ERROR".equals(action))
			{
				// nothing to do
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent data)
		{
		}
	}

	/**
	 * Handles results from the playlist manager service. A loaded or expanded list replaces this
	 * activity's list, a missing saved list starts an expansion, and an expansion error hides the
	 * refresh progress.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent data)
		{
			final String action = data.getAction();
			if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615381042_ddeba1d585.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				final boolean shouldReloadTracks;
				// The modes are read before playlist is replaced. getRepeatMode and getShuffleMode
				// fall back to the playlist field only when no preferences object is available.
				final Playlist.RepeatMode repeatMode = getRepeatMode();
				final Playlist.ShuffleMode shuffleMode = getShuffleMode();
				final Playlist srcPlaylist = Audioplayer_1615381042_ddeba1d585_PlaylistManager.getCurrentPlaylist();
				if (srcPlaylist != null)
				{
					if (audioService != null)
					{
						// Compared against the old list: the service is reloaded when it has no
						// list or already holds this screen's list, and left alone when it holds
						// some other list.
						shouldReloadTracks = audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist);
					}
					else
					{
						shouldReloadTracks = false;
					}

					playlist = srcPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					// syncServicePlaylist runs after the field is replaced, so inside it playlist
					// and newPlaylist are the same object.
					syncServicePlaylist(playlist);

					refreshList();
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());
					// Writes the loaded list back through the manager's SAVE action.
					savePlaylist();

					if (shouldReloadTracks)
					{
						audioService.setPlaylist(playlist);
						audioService.retryCount = 0;
					}

					refreshPlayerUi();
					// A paused service on this list restarts the blinker, since refreshPlayerUi
					// does not start it.
					if (audioService != null && isPlayingCurrentPlaylist() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused)
					{
						if (blinker != null)
						{
							blinker.start();
						}
					}
				}
			}
			else if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615381042_ddeba1d585.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				// No saved list could be used, so the list is rebuilt from the track resource
				// arrays.
				expandPlaylist();
			}
			else if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615381042_ddeba1d585.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				// Same swap as PLAYLIST_LOADED but without savePlaylist, refreshPlayerUi or the
				// blinker check. The refresh progress is hidden even when the manager has no
				// current playlist.
				final boolean shouldReloadTracks;
				final Playlist.RepeatMode repeatMode = getRepeatMode();
				final Playlist.ShuffleMode shuffleMode = getShuffleMode();
				final Playlist srcPlaylist = Audioplayer_1615381042_ddeba1d585_PlaylistManager.getCurrentPlaylist();
				if (srcPlaylist != null)
				{
					if (audioService != null)
					{
						shouldReloadTracks = audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist);
					}
					else
					{
						shouldReloadTracks = false;
					}

					playlist = srcPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					syncServicePlaylist(playlist);

					refreshList();
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());

					if (shouldReloadTracks)
					{
						audioService.setPlaylist(playlist);
						audioService.retryCount = 0;
					}
				}

				hideRefreshProgress();
			}
			else if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615381042_ddeba1d585.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
			{
			}
			else if ("com.ixlerel.dev1070938.app1175764.Audioplayer_1615381042_ddeba1d585.PlaylistManager.broadcast.ERROR".equals(action))
			{
				final String statusString = data.getStringExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.STATUS");
				if (statusString != null)
				{
					// valueOf throws IllegalArgumentException for an unknown status name, and only
					// ERROR_EXPANDING has an effect.
					final PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusString);
					switch (playlistStatus)
					{
						case ERROR_EXPANDING:
							hideRefreshProgress();
							break;
						default:
							break;
					}
				}
			}
		}
	}

	protected  	RecyclerView recyclerView;
	protected 	LinearLayoutManager layoutManager;
	/**
	 * Reconciliation task started by cacheConnection; onStop cancels and clears it.
	 */
	private CacheSyncTask cacheTask;
	private MenuItem refreshMenuItem;
	/**
	 * Set when the playlist can be expanded, so onCreateOptionsMenu keeps the refresh item.
	 */
	private boolean needRefreshAction;
	/**
	 * refreshList and audioConnection start track 0 when this is set and then clear it.
	 */
	private boolean refreshPending;
	private boolean retainingInstance;
	/**
	 * Records a refresh-progress request made before the menu item existed. onCreateOptionsMenu
	 * replays it, and it is saved across recreation.
	 */
	private boolean progressStartPending;
	private Audioplayer_1615381042_ddeba1d585.AudioServiceReceiver audioServiceReceiver;
	private Audioplayer_1615381042_ddeba1d585.SetRingtoneReceiver ringtoneReceiver;
	private Audioplayer_1615381042_ddeba1d585.PlaylistManagerReceiver playlistReceiver;
	private LocalBroadcastManager broadcastManager;
	/**
	 * True while the track info dialog (id 2) is open; its OK and cancel handlers clear it.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	/**
	 * Scroll offset of the track info dialog, captured in onSaveInstanceState and reapplied when
	 * the dialog is prepared.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched. It is saved as a parcelable, and a recreated activity that
	 * finds it loads the playlist with max age 0.
	 */
	AudioItem trackInfoItem;
	/**
	 * Running fetch task. It is cancelled when the progress dialog is cancelled or the activity is
	 * destroyed.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Uri of the last live stream whose metadata fetch failed with code -1 or -3. isNewBadHtml
	 * compares against it so that stream is not fetched again.
	 */
	volatile String lastBadHtml;
	/**
	 * List position from the AutoPlayTrack extra, or -1 for none; it is cleared once playback is
	 * started for it.
	 */
	private int autoPlayTrack = -1;
	/**
	 * List shown in the RecyclerView. After audioConnection adopts the service's list, this field
	 * and the service refer to the same object.
	 */
	private Playlist playlist;
	private CacheHelper cacheObserver;
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * The saved preference comes first. readSavedRepeatMode returns OFF when nothing is saved, so
	 * the playlist and service fallbacks apply only when no preferences object is returned.
	 */
	private Playlist.RepeatMode getRepeatMode()
	{
		Playlist.RepeatMode repeatMode = readSavedRepeatMode();
		if (repeatMode == null)
		{
			if (playlist != null)
			{
				repeatMode = playlist.repeatMode;
			}
			else if (audioService != null)
			{
				repeatMode = audioService.getRepeatMode();
			}
			else
			{
				repeatMode = Playlist.RepeatMode.OFF;
			}
		}

		return repeatMode;
	}

	/**
	 * Same lookup order as getRepeatMode, with SEQUENTIAL as the saved default.
	 */
	private Playlist.ShuffleMode getShuffleMode()
	{
		Playlist.ShuffleMode shuffleMode = readSavedShuffleMode();
		if (shuffleMode == null)
		{
			if (playlist != null)
			{
				shuffleMode = playlist.shuffleMode;
			}
			else if (audioService != null)
			{
				shuffleMode = audioService.getShuffleMode();
			}
			else
			{
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}

		return shuffleMode;
	}

	/**
	 * Selects the row in the activity's list, hands that list to the service and starts it with
	 * the track index. Binding starts if the service is not yet bound; otherwise the controls
	 * refresh at once.
	 */
	private void playTrack(final int listPosition)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(listPosition);
		}

		final TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();
		// The adapter item decides whether anything plays, so a position the adapter cannot return
		// leaves the index set but starts nothing.
		final AudioItem audioItem = adapter != null ? (AudioItem)adapter.getItem(listPosition) : null;
		if (audioItem != null)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.retryCount = 0;

				audioService.setAutoPlay(false);

				final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.TRACK_INDEX", listPosition);

				startService(intent);

				// Cleared so the next setTrackTitle looks the title view up again.
				trackTitleView = null;

				if (!serviceBound)
				{
					// Marks a binding under way, so onStart does not bind again before
					// onServiceConnected sets serviceBound.
					bindingInProgress = true;
					bindService(intent, audioConnection, BIND_AUTO_CREATE);
				}
				else
				{
					refreshPlayerUi();
				}
			}
		}
	}

	/**
	 * Gives "audio_event".
	 */
	private static String getAnalyticsEvent()
	{
		return "Audio".toLowerCase() + "_event";
	}

	/**
	 * Maps a RingtoneManager type to its display name; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(final int ringtoneType)
	{
		final int typeNameResId;
		switch (ringtoneType)
		{
			case RingtoneManager.TYPE_RINGTONE:
				typeNameResId = R.string.ringtone;
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				typeNameResId = R.string.notification_sound;
				break;
			case RingtoneManager.TYPE_ALARM:
				typeNameResId = R.string.alarm_sound;
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}

		return getString(typeNameResId);
	}

	/**
	 * Colors for active controls (primary) and inactive indicators (secondary); applyToolbarColors
	 * updates them from the toolbar swatch or theme.
	 */
	private int primaryColor = -536870913;
	private int secondaryColor = -536870913;

	@Override
	protected boolean isParentReachable()
	{
		return parentChecker.isParentReachable(this, "material");
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.audio_main);
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Audioplayer_1615381042_ddeba1d585_activity_title);
	}

	/**
	 * Request code (1 ringtone, 2 notification, 3 alarm) and list position of a ringtone request
	 * waiting on a permission; -1 in both means none is pending.
	 */
	private int pendingRequestCode = -1;
	private int pendingRingtoneType = -1;

	/**
	 * Stores the pending request, then asks the user to open the system write-settings screen for
	 * this package, and onActivityResult with code 50 resumes the request. Declining or cancelling
	 * clears the pending pair.
	 */
	private void requestWriteSettingsThenSet(final int requestCode, final int ringtoneType)
	{
		pendingRequestCode = requestCode;
		pendingRingtoneType = ringtoneType;

		DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int button)
			{
				switch (button)
				{
					case DialogInterface.BUTTON_POSITIVE:
					{
						final Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:com.ixlerel.dev1070938.app1175764"));
						// Request code 50 is the one onActivityResult checks.
						startActivityForResult(intent, 50);
					}
					break;

					default:
						pendingRequestCode = -1;
						pendingRingtoneType = -1;
						break;
				}
			}
		};

		DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				pendingRequestCode = -1;
				pendingRingtoneType = -1;
			}
		};

		showPermissionDialog(getString(R.string.write_settings_permission_request),
				okButtonListener, cancelListener);
	}

	/**
	 * Second step of a ringtone request; onContextItemSelected passes the row's list position as
	 * the second argument. Without storage permission it shows a rationale or requests the
	 * permission with requestCode, which onRequestPermissionsResult maps back to the ringtone
	 * type. With permission it sets the ringtone at once.
	 */
	private void checkStoragePermissionThenSet(final int requestCode, final int ringtoneType)
	{
		pendingRequestCode = requestCode;
		pendingRingtoneType = ringtoneType;

		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int button)
					{
						switch (button)
						{
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Audioplayer_1615381042_ddeba1d585.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										pendingRequestCode);
								break;

							default:
								pendingRequestCode = -1;
								pendingRingtoneType = -1;
								break;
						}
					}
				};

				DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						pendingRequestCode = -1;
						pendingRingtoneType = -1;
					}
				};

				showPermissionDialog(getString(R.string.file_save_permission_request),
						okButtonListener, cancelListener);
			}
			else
			{
				ActivityCompat.requestPermissions(Audioplayer_1615381042_ddeba1d585.this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						requestCode);
			}
		}
		else
		{
			// Example: requestCode 2 for row 5 calls setRingtoneFromItem(5, TYPE_NOTIFICATION).
			// The pending pair is cleared here only on this path; the permission paths leave it
			// for onRequestPermissionsResult.
			switch (requestCode)
			{
				case 1:
					setRingtoneFromItem(ringtoneType, RingtoneManager.TYPE_RINGTONE);
					break;

				case 2:
					setRingtoneFromItem(ringtoneType, RingtoneManager.TYPE_NOTIFICATION);
					break;

				case 3:
					setRingtoneFromItem(ringtoneType, RingtoneManager.TYPE_ALARM);
					break;
			}

			pendingRequestCode = -1;
			pendingRingtoneType = -1;
		}
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	protected void onToolbarSwatchReady(final int primary, int secondary)
	{
		// A white primary swatch leaves the toolbar color and the controls background unchanged,
		// while the secondary swatch still recolors the controls.
		if (primary != Color.WHITE)
		{
			toolbarColor = primary;
			LinearLayout controls = (LinearLayout)findViewById(R.id.music_controls);
			if (controls != null)
			{
				controls.setBackgroundColor(toolbarColor);
			}
		}

		applyToolbarColors(secondary);
	}

	/**
	 * A white secondary is replaced by the contrast color of the toolbar theme when one resolves.
	 * primaryColor tints play, pause, prev, next, the title and both times, and secondaryColor,
	 * the theme's inactive variant of primaryColor, tints the shuffle and repeat indicators.
	 */
	private void applyToolbarColors(int secondary)
	{
		if (secondary == Color.WHITE)
		{
			final int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
			if (toolbarTheme != 0)
			{
				secondary = ThemeUtils.getContrastColor(ThemeUtils.getThemeColor(this, toolbarTheme));
				primaryColor = secondary;
			}
		}
		else
		{
			primaryColor = secondary;
		}

		secondaryColor = primaryColor;
		final int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
		if (toolbarTheme != 0)
		{
			secondaryColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemeColor(this, toolbarTheme), primaryColor);
		}

		ImageView playIcon = (ImageView)findViewById(R.id.play);
		if (playIcon != null)
		{
			playIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView pauseIcon = (ImageView)findViewById(R.id.pause);
		if (pauseIcon != null)
		{
			pauseIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}

		TextView text = (TextView)findViewById(R.id.track_title);
		if (text != null)
		{
			text.setTextColor(primaryColor);
		}

		text = (TextView)findViewById(R.id.time_current);
		if (text != null)
		{
			text.setTextColor(primaryColor);
		}

		ImageView prevIcon = (ImageView)findViewById(R.id.prev);
		if (prevIcon != null)
		{
			prevIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView nextIcon = (ImageView)findViewById(R.id.next);
		if (nextIcon != null)
		{
			nextIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView shuffle = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffle != null)
		{
			shuffle.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView repeat = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeat != null)
		{
			repeat.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
		}

		text = (TextView)findViewById(R.id.time_total);
		if (text != null)
		{
			text.setTextColor(primaryColor);
		}
	}

	private boolean hasTelephony()
	{
		TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A null TelephonyManager counts as having telephony; only a reported PHONE_TYPE_NONE
		// means no phone.
		boolean hasTel = telManager == null || telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;

		return hasTel;
	}

	private static AndromoActivity.ActivityHelper parentChecker = new AndromoActivity.ActivityHelper();
	private int toolbarColor;
	int accentColor = -1;
	private AudioService audioService;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private boolean playlistIsExpandable;
	private boolean cacheServiceBound;
	private AudioCacheService cacheService;
	private static boolean firstRun = true;
	private boolean titleVisible = false;

	/**
	 * True only when both objects exist and the service holds this screen's playlist; most UI
	 * updates and broadcast handling are gated on it.
	 */
	private boolean isPlayingCurrentPlaylist()
	{
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private boolean canWriteSettings()
	{
		// Settings.System.canWrite exists only from Android M, and earlier versions count as
		// allowed.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this);
	}

	/**
	 * Starts the playlist manager's LOAD action with the saved JSON file name and maxAge in
	 * milliseconds. PlaylistManagerReceiver takes a loaded list from the manager's current
	 * playlist and falls back to expandPlaylist on PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylistFromFile(final long maxAge)
	{
		Intent intent = new Intent("com.ixlerel.dev1070938.app1175764.Audioplayer_1615381042_ddeba1d585.PlaylistManager.action.LOAD", null, this, Audioplayer_1615381042_ddeba1d585_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME", "Audioplayer_1615381042_ddeba1d585_playlist.json");
		intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

		startService(intent);
	}

	/**
	 * Posts to the handler so the dialog changes run on the main thread, then replaces the
	 * progress dialog (3) with the info dialog (2). Example: title "Radio" with stream song "Tune"
	 * gives "Radio", a blank line and "Tune"; an empty song title keeps just "Radio".
	 */
	void showTrackInfo(AudioItem item, ShoutcastMetadata metadata)
	{
			// The fetch is over once this runs, so the task and item references are dropped.
			trackInfoTask = null;
			trackInfoItem = null;

			if (handler != null)
			{
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						Audioplayer_1615381042_ddeba1d585.this.removeDialog(3);

						// empty() is compared with !=, that is by reference.
						if (metadata != null && metadata != ShoutcastMetadata.empty())
						{
							final String newLine = System.getProperty("line.separator");
							trackInfoTitle = metadata.getSongTitle().length() > 0 ? item.title + newLine + newLine + metadata.getSongTitle() : item.title;
							// The listener, peak, max and bitrate lines come from string resources
							// formatted with the metadata numbers, one per line.
							trackInfoShoutcast = getString(metadata.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newLine
									+ getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners) + newLine
									+ getString(R.string.metadata_peak_listeners, metadata.peakListeners) + newLine
									+ getString(R.string.metadata_max_listeners, metadata.maxListeners) + newLine
									+ getString(R.string.metadata_bitrate, metadata.bitrate);
						}
						else
						{
							trackInfoTitle = item.title;
							trackInfoShoutcast = "";
						}

						trackInfoArtist = "";
						trackInfoAlbum = "";
						trackInfoYear = "";
						trackInfoDescription = item.description;
						trackInfoScrollY = 0;
						showingTrackInfo = true;

						Audioplayer_1615381042_ddeba1d585.this.showDialog(2);

						Audioplayer_1615381042_ddeba1d585.this.isNewBadHtml(item.uri);
					}
				});

			}
	}

	/**
	 * Applies the mode to both the activity's list and the service's list, then updates the
	 * indicator, saves PLAYLIST_MODE and shows the optional toast.
	 */
	private void setShuffleMode(Playlist.ShuffleMode mode, String toastMsg)
	{
		if (playlist != null)
		{
			playlist.shuffleMode = mode;
			// Turning shuffle on reshuffles the activity's list and redraws the rows; turning it
			// off only records the mode.
			if (mode == Playlist.ShuffleMode.SHUFFLE)
			{
				playlist.shuffle();
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}

		final Playlist audioPlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (audioPlaylist != null)
		{
			audioPlaylist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE)
			{
				// The service's list is reshuffled only when there is no activity list or its
				// order differs from the activity's list.
				if (playlist == null || !audioPlaylist.hasSameOrder(playlist))
				{
					audioPlaylist.shuffle();
				}
			}
		}

		updateShuffleIndicator(mode);

		SharedPreferences prefs = getPrefs();
		if (prefs != null)
		{
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null)
			{
				edit.putString("PLAYLIST_MODE", mode.name());
				// commit writes synchronously, so the mode is stored before the toast appears.
				edit.commit();
			}
		}

		if (toastMsg != null && toastMsg.length() > 0)
		{
			showToast(toastMsg);
		}
	}

	/**
	 * Private preference file holding PLAYLIST_MODE and REPEAT_MODE; the list position uses
	 * getPreferences instead.
	 */
	private SharedPreferences getPrefs()
	{
		return getSharedPreferences("com.ixlerel.dev1070938.app1175764.AudioActivity", MODE_PRIVATE);
	}

	/**
	 * True for a non-null uri that differs from the last failed stream uri; a null uri never
	 * counts as new.
	 */
	private boolean isNewBadHtml(String html)
	{
		return html != null && !html.equals(lastBadHtml);
	}

	/**
	 * An empty url, a null url or no cache service all count as not present.
	 */
	private static boolean isCachedFilePresent(AudioCacheService cacheService, String url)
	{
		return cacheService != null && url != null && url.length() > 0
				&& new File(cacheService.getFilePath(url)).exists();
	}

	// Hands the reloaded playlist to the service, keeping the service's current track selected.
	private void syncServicePlaylist(Playlist newPlaylist)
	{
		// Without a service or a new list nothing happens.
		if (audioService != null && newPlaylist != null)
		{
			final Playlist audioServicePlaylist = audioService.getPlaylist();
			if (audioServicePlaylist != null)
			{
				Playlist.prepareComparison();

				if (!audioServicePlaylist.matches((Object)playlist))
				{
					// The service holds some other playlist, so its list is left untouched.
					if (!audioServicePlaylist.isSamePlaylist(newPlaylist))
					{
						return;
					}

					int selectedInService = audioServicePlaylist.getCurrentIndex();
					// The service's index is trusted only if the new list's item there is the
					// service's current item. Otherwise the item is located in the new list, first
					// by item and then by uri, and -1 means not found.
					if (selectedInService == -1 || !AudioItem.areSame(newPlaylist.getItem(selectedInService), audioService.getCurrentItem()))
					{
						// Example: the service index is 3, but the new list holds another item
						// there and the service's item at 5. indexOf gives 5, and the new list
						// selects 5.
						final AudioItem selectedServiceItem = audioService.getCurrentItem();
						if (selectedServiceItem != null)
						{
							selectedInService = newPlaylist.indexOf(selectedServiceItem);
							if (selectedInService == -1)
							{
								selectedInService = newPlaylist.indexOfUri(selectedServiceItem.uri);
							}
						}
						else
						{
							selectedInService = -1;
						}
					}

					if (newPlaylist.isValidIndex(selectedInService))
					{
						newPlaylist.setCurrentIndex(selectedInService);
					}
				}

				// The new list takes the service's playback state whenever the service has a list
				// and the early return did not apply.
				newPlaylist.playerState = audioService.getPlaybackState();
			}

			// Reached whenever the service exists and the early return did not apply, including
			// when the service had no list.
			audioService.setPlaylist(newPlaylist);
			audioService.retryCount = 0;
		}
	}

	private Playlist.RepeatMode readSavedRepeatMode()
	{
		Playlist.RepeatMode repeatMode = null;

		SharedPreferences prefs = getPrefs();
		if (prefs != null)
		{
			// A missing key gives OFF; a stored name with no matching constant makes valueOf
			// throw.
			String modeName = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
			repeatMode = Playlist.RepeatMode.valueOf(modeName);
		}

		return repeatMode;
	}

	private Playlist.ShuffleMode readSavedShuffleMode()
	{
		Playlist.ShuffleMode shuffleMode = null;

		SharedPreferences prefs = getPrefs();
		if (prefs != null)
		{
			String modeName = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
			shuffleMode = Playlist.ShuffleMode.valueOf(modeName);
		}

		return shuffleMode;
	}

	/**
	 * The negative button shares okListener, whose default branch clears the pending request; the
	 * cancel listener covers dismissal by back press.
	 */
	private void showPermissionDialog(String msg, DialogInterface.OnClickListener okListener, DialogInterface.OnCancelListener cancelListener)
	{
		final AlertDialog.Builder builder =
				new AlertDialog.Builder(this);
		final AlertDialog dialog = builder
				.setMessage(msg)
				.setPositiveButton(android.R.string.ok, okListener)
				.setNegativeButton(android.R.string.cancel, okListener).setOnCancelListener(cancelListener)
				.create();
		dialog.show();
	}

	private void setCurrentTime(String time)
	{
		// The view is looked up lazily and cached; when it is missing the call does nothing.
		if (currentTimeView == null)
		{
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}

		if (currentTimeView != null)
		{
			currentTimeView.setText(time);
		}
	}

	private void setTotalTime(String time)
	{
		if (totalTimeView == null)
		{
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}

		if (totalTimeView != null)
		{
			totalTimeView.setText(time);
		}
	}

	private void setTrackTitle(String title)
	{
		// statusText is updated before the view lookup, so the text is kept for saving even when
		// the view is absent.
		statusText = title;

		if (trackTitleView == null)
		{
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}

		if (trackTitleView != null)
		{
			trackTitleView.setText(title);
		}
	}

	private void updatePlayPauseButtons(boolean isPlaying)
	{
		// Pause shows only when isPlaying is true and the service holds this list; exactly one of
		// play and pause is visible when both views exist.
		final boolean showPause = isPlaying && isPlayingCurrentPlaylist();
		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}

		if (playButton != null)
		{
			if (showPause)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}

		if (pauseButton != null)
		{
			if (showPause)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	private void updateRepeatIndicator(Playlist.RepeatMode repeatMode)
	{
		ImageView repeatView = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatView != null)
		{
			// ONE_TRACK uses the repeat-one icon with primaryColor, ALL_TRACKS the plain icon with
			// primaryColor, and OFF or other modes the plain icon with the inactive color.
			switch (repeatMode)
			{
				case OFF:
					repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
					break;

				case ONE_TRACK:
					repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					repeatView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
					break;

				case ALL_TRACKS:
					repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
					repeatView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
					break;

				default:
					repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}

	private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode)
	{
		ImageButton shuffleView = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffleView != null)
		{
			// SHUFFLE keeps the current drawable and only recolors it; the other modes reset the
			// shuffle icon with the inactive color.
			switch (shuffleMode)
			{
				case SEQUENTIAL:
					shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					shuffleView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
					break;

				case SHUFFLE:
					shuffleView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
					break;

				default:
					shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					shuffleView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}

	/**
	 * Unlike setShuffleMode, the service gets the mode through setRepeatMode rather than through a
	 * field on its list; the mode is then saved as REPEAT_MODE.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, final String toastMsg)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null)
		{
			playlist.repeatMode = repeatMode;
		}

		updateRepeatIndicator(repeatMode);

		final SharedPreferences prefs = getPrefs();
		if (prefs != null)
		{
			final SharedPreferences.Editor edit = prefs.edit();
			if (edit != null)
			{
				edit.putString("REPEAT_MODE", repeatMode.name());
				edit.commit();
			}
		}

		if (toastMsg != null && toastMsg.length() > 0)
		{
			showToast(toastMsg);
		}
	}

	/**
	 * One Toast instance is reused with its text replaced each time; an empty or null message
	 * shows nothing.
	 */
	private void showToast(String msg)
	{
		if (msg != null && msg.length() > 0)
		{
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null)
			{
				toast.setText(msg);
				toast.show();
			}
		}
	}

	private Toast toast = null;

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// The keys must match those read in onCreate. TrackInfoScrollY is written only while the
		// dialog is showing, and onCreate falls back to 0.
		super.onSaveInstanceState(outState);

		if (trackInfoItem != null)
		{
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}

		outState.putString("LastBad7Html", lastBadHtml);

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null)
		{
			// The scroll position is taken from the live dialog view, so it reflects the user's
			// scroll rather than the last restored value.
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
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

		outState.putBoolean("StartProgressWhenActionReady", progressStartPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);

		outState.putString("StatusText", statusText);

	}

	/**
	 * Stores the first fully visible row, 0 when none is, plus the playlist's state and index, in
	 * this activity's own preferences. Nothing is saved before the layout manager exists.
	 */
	private void saveListPosition()
	{
		if (layoutManager != null)
		{
			int firstItemIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (firstItemIndex == RecyclerView.NO_POSITION)
			{
				firstItemIndex = 0;
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null)
			{
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null)
				{
					editor.putInt("listIndex", firstItemIndex);
					if (playlist != null)
					{
						editor.putString("playerState", playlist.playerState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}

					editor.commit();
				}
			}
		}
	}

	private void restoreListPosition()
	{
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			// Scrolls back to the saved first row, or 0 when none was saved.
			final int firstVisibleItem = prefs.getInt("listIndex", 0);
			if (layoutManager != null)
			{
				layoutManager.scrollToPosition(firstVisibleItem);
			}
		}
	}

	/**
	 * Sets a placeholder list built from the key and the current modes as the manager's current
	 * playlist. It then asks the manager service to expand it from the track resource arrays and
	 * save the result to the JSON file.
	 */
	private void expandPlaylist()
	{
		Intent intent = new Intent(
				"com.ixlerel.dev1070938.app1175764.Audioplayer_1615381042_ddeba1d585.PlaylistManager.action.EXPAND",
				null,
				getApplicationContext(),
				Audioplayer_1615381042_ddeba1d585_PlaylistManager.class
		);

		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.key = "Audioplayer_1615381042_ddeba1d585/playlist_29";
		expander.expansionMode = Playlist.ExpansionMode.AUTOMATIC;
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = getRepeatMode();
		expander.id = getClass().getName();

		Audioplayer_1615381042_ddeba1d585_PlaylistManager.setCurrentPlaylist(expander.build());

		intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1615381042_ddeba1d585_track_files);
		intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1615381042_ddeba1d585_track_titles);
		intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1615381042_ddeba1d585_track_descriptions);
		intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1615381042_ddeba1d585_track_types);
		intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME", "Audioplayer_1615381042_ddeba1d585_playlist.json");
		intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

		startService(intent);

		// If the menu is not built yet, progressStartPending makes onCreateOptionsMenu show the
		// progress later.
		showRefreshProgress();
	}

	/**
	 * Creates the adapter on first use or swaps in the current list, restores the scroll position,
	 * then starts a pending autoplay.
	 */
	private void refreshList()
	{
		if (recyclerView == null)
		{
			return;
		}

		if (recyclerView.getAdapter() == null)
		{
			recyclerView.setAdapter(new TrackListAdapter(
					this,
					this,
					Audioplayer_1615381042_ddeba1d585.this,
					playlist,
					R.layout.audio_list_row_audioplayer_1615381042_ddeba1d585
			));
		}
		else
		{
			final TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();
			if (adapter != null)
			{
				adapter.setPlaylist(playlist);
			}
		}

		restoreListPosition();

		if (playlist != null && audioService != null)
		{
			if (autoPlayTrack >= 0)
			{
				final Playlist audioServicePlaylist = audioService.getPlaylist();
				final boolean sameList = playlist.isSamePlaylist(audioServicePlaylist);
				// && binds tighter than ||, so a stopped service starts the track, while a paused
				// one starts it only when it holds a different list; a paused track on this list
				// is not restarted.
				if (audioService.isStopped() || audioService.isPaused() && !sameList)
				{
					playTrack(autoPlayTrack);
				}

				// The autoplay request is used up whether or not playback started.
				autoPlayTrack = -1;
			}
			else if (refreshPending)
			{
				final Playlist audioServicePlaylist = audioService.getPlaylist();
				final boolean sameList = playlist.isSamePlaylist(audioServicePlaylist);
				if (audioService.isStopped() || audioService.isPaused() && !sameList)
				{
					playTrack(0);
				}
			}
			else
			{
				// Nothing is pending, so there is no flag to clear.
				return;
			}

			refreshPending = false;
		}
	}

	private void showRefreshProgress()
	{
		boolean startProgress = true;
		// Expands the refresh action view when the menu item exists; otherwise the request is
		// remembered in progressStartPending.
		if (refreshMenuItem != null)
		{
			MenuItemCompat.expandActionView(refreshMenuItem);
			startProgress = false;
		}

		progressStartPending = startProgress;
	}

	private void hideRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}

		progressStartPending = false;
	}

	private void savePlaylist()
	{
		Intent intent = new Intent("com.ixlerel.dev1070938.app1175764.Audioplayer_1615381042_ddeba1d585.PlaylistManager.action.SAVE", null, this, Audioplayer_1615381042_ddeba1d585_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME", "Audioplayer_1615381042_ddeba1d585_playlist.json");

		// Publishes this activity's list as the manager's current playlist before the SAVE action
		// with the JSON file name starts.
		Audioplayer_1615381042_ddeba1d585_PlaylistManager.setCurrentPlaylist(playlist);

		startService(intent);
	}

	private void stopBlinking()
	{
		// Stopping the blinker can leave the time view invisible, so it is made visible again;
		// nothing happens before the view has been looked up.
		if (blinker != null && currentTimeView != null)
		{
			blinker.stop();

			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Looks the seek bar up again on each call. With the service playing this list it enables
	 * seeking, sets the max to the duration, fills both time texts (a -1 position or duration
	 * shows 0:00), starts the progress updates while playing and installs a seek listener.
	 * Otherwise it disables the bar, resets the texts to 0:00 and no_track, and redraws the rows.
	 */
	private void refreshPlayerUi()
	{
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null)
		{
			if (audioService != null && isPlayingCurrentPlaylist())
			{
				seekBar.setEnabled(true);
				if (audioService.isPrepared())
				{
					seekBar.setMax(audioService.getDuration());
					// The service's now-playing text replaces the title only when the title is
					// unset or shows no_track, so an error message stays.
					if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track)))
					{
						setTrackTitle(audioService.getNowPlayingText());
					}

					final int position = audioService.getCurrentPosition();
					final String positionText;
					if (position != -1)
					{
						seekBar.setProgress(position);
						positionText = TimeFormatter.format(position);
					}
					else
					{
						seekBar.setProgress(0);
						positionText = "0:00";
					}

					setCurrentTime(positionText);

					final int duration = audioService.getDuration();
					setTotalTime(duration != -1 ? TimeFormatter.format(duration) : "0:00");

					if (audioService.isPlaying())
					{
						// progressUpdater re-posts itself every 1000 ms while playing, so this
						// starts that chain.
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				}
				else
				{
					seekBar.setProgress(0);
				}

				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
				{
					@Override
					public void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
					{
						// Only user drags seek; programmatic setProgress calls pass fromUser as
						// false.
						if (fromUser && audioService != null)
						{
							if (isPlayingCurrentPlaylist())
							{
								audioService.seekTo(progress);
							}

							setCurrentTime(TimeFormatter.format(progress));
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar bar)
					{
					}

					@Override
					public void onStopTrackingTouch(SeekBar bar)
					{
					}
				});

				// Returns before the reset below, which applies only when this list is not the one
				// the service holds.
				updatePlayPauseButtons(audioService.isPlaying());
				return;
			}

			seekBar.setEnabled(false);
			seekBar.setProgress(0);
			updatePlayPauseButtons(false);
			setCurrentTime("0:00");
			setTotalTime("0:00");
			setTrackTitle(getString(R.string.no_track));
			stopBlinking();

			final RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
		}
	}

	private ServiceConnection audioConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			final AudioService boundService = (AudioService) ((ServiceBinder) service).serviceRef.get();

			audioService = boundService;
			serviceBound = true;

			refreshPlayerUi();

			if (audioService != null && isPlayingCurrentPlaylist() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused)
			{
				if (blinker != null)
				{
					blinker.start();
				}
			}

			if (playlist != null && audioService != null)
			{

				final Playlist audioServicePlaylist = audioService.getPlaylist();
				// A service holding the same playlist shares its list object with the activity, so
				// index changes on one are seen by the other. An empty or missing service list is
				// replaced with the activity's list, and a different non-empty list is left in
				// place.
				if (audioServicePlaylist != null && audioServicePlaylist.size() != 0)
				{
					if (playlist.isSamePlaylist(audioServicePlaylist))
					{
						playlist = audioServicePlaylist;
						audioService.retryCount = 0;
						audioService.setAutoPlay(false);

						final TrackListAdapter adapter = (TrackListAdapter)recyclerView.getAdapter();
						if (adapter != null)
						{
							adapter.setPlaylist(audioServicePlaylist);
						}
					}
				}
				else
				{
					audioService.setPlaylist(playlist);
					audioService.retryCount = 0;
					audioService.setAutoPlay(false);
				}

				// An autoplay request from the launching intent starts once the service is bound.
				if (autoPlayTrack >= 0 )
				{
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					refreshPending = false;
				}
				else if(refreshPending)
				{
					playTrack(0);
					refreshPending = false;
				}
			}

			updateShuffleIndicator(getShuffleMode());
			updateRepeatIndicator(getRepeatMode());
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0)
		{
			// Only the flag is cleared; audioService keeps its reference until onDestroy.
			serviceBound = false;
		}
	};




	/**
	 * Binding callback for the cache service; once connected it starts the reconciliation task,
	 * which needs both this service and the activity's playlist.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(final ComponentName className, IBinder service)
		{
			cacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
			cacheServiceBound = true;

			cacheService.setCurrentFile("audio_cache.dat");
			cacheService.loadIfMissing("Audioplayer_1615381042_ddeba1d585_cache.dat");
			cacheTask = new CacheSyncTask();
			cacheTask.activity = Audioplayer_1615381042_ddeba1d585.this;
			cacheTask.execute();
		}

		@Override
		public void onServiceDisconnected(final ComponentName className)
		{
			cacheServiceBound = false;
			cacheObserver = null;
		}
	};

	/**
	 * Each tick shows or hides the current time view and flips titleVisible, producing the paused
	 * blink; it does nothing before the view has been looked up.
	 */
	private BlinkTimer blinker= new BlinkTimer(new Runnable()
	{
		@Override
		public void run()
		{
			if (currentTimeView != null)
			{
				currentTimeView.setVisibility(titleVisible ? View.VISIBLE : View.INVISIBLE);
				titleVisible = !titleVisible;
			}
		}
	});

	/**
	 * Moves the seek bar and time text to the service's position and re-posts itself after 1000 ms
	 * while the service is playing; once playback stops, the chain ends.
	 */
	private Runnable progressUpdater = new Runnable()
	{
		@Override
		public void run()
		{
			if (audioService != null)
			{
				if (seekBar != null)
				{
					final int position = audioService.getCurrentPosition();
					if (position != -1)
					{
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					}
					else
					{
						seekBar.setProgress(position);
						setCurrentTime("0:00");
					}

					if (audioService.isPlaying())
					{
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				}
			}
		}
	};

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Audio";
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	protected void onRestoreInstanceState(Bundle inState)
	{
		super.onRestoreInstanceState(inState);
	}

	/**
	 * serviceBound is set in onServiceConnected; bindingInProgress covers the gap between
	 * bindService and that callback.
	 */
	private boolean serviceBound = false;
	private boolean bindingInProgress = false;

	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * All four context-menu actions and the share action bar item are enabled for this screen.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean showShareAction = true;

	private final Handler handler = new Handler();

	/**
	 * Builds the controls and the list, restores saved dialog and title state, and reads an
	 * AutoPlayTrack extra on a fresh start. It then gets the playlist: an expandable list is
	 * loaded from the saved file through the manager, and a fixed list is built from the resource
	 * arrays at once. While the manager is already busy, only the refresh flags are set.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Audioplayer_1615381042_ddeba1d585_activity_title);

		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null)
		{
			controlsStub.setLayoutResource(R.layout.music_controls);
			controlsStub.setInflatedId(View.NO_ID);
			View controlsInflated = controlsStub.inflate();
			if (controlsInflated == null)
			{
				controlsStub.setVisibility(View.GONE);
			}
		}

		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}

		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}

		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}

		// The prev and next buttons share onClick, which dispatches on the view id.
		ImageButton stopButton = (ImageButton)findViewById(R.id.prev);
		if (stopButton != null)
		{
			stopButton.setOnClickListener(this);
		}

		stopButton = (ImageButton)findViewById(R.id.next);
		if (stopButton != null)
		{
			stopButton.setOnClickListener(this);
		}

		ImageButton shuffle = (ImageButton)findViewById(R.id.indicator_shuffle);
		if (shuffle != null)
		{
			shuffle.setOnClickListener(this);
		}

		ImageButton repeat = (ImageButton)findViewById(R.id.indicator_repeat);
		if (repeat != null)
		{
			repeat.setOnClickListener(this);
		}

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if (accentColor == -1)
		{
			accentColor = AppColors.getThemeId(this);
		}

		boolean hasTrackInfo = false;

		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null)
			{
				// A saved item means a fetch was in progress, which later forces a max age of 0.
				hasTrackInfo = true;
			}

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
			{
				// The restored title is shown at once, and later updates compare against it.
				setTrackTitle(statusText);
			}

			progressStartPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		final Intent intent = getIntent();
		// The autoplay extra is read only on a fresh start, so recreation does not restart
		// playback.
		if (intent != null && savedInstanceState == null)
		{
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}

		refreshPending = false;

		// When the manager is not already loading or expanding, this activity starts the work
		// itself.
		if (!Audioplayer_1615381042_ddeba1d585_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistIsExpandable = Playlist.isExpandable(
					this,
					R.array.Audioplayer_1615381042_ddeba1d585_track_types,
					R.array.Audioplayer_1615381042_ddeba1d585_track_files);

			if (playlistIsExpandable)
			{
				needRefreshAction = true;
				// A pending or open track info dialog forces a max age of 0; otherwise the request
				// allows a saved list up to one day (86,400,000 ms) old.
				long maxAge = showingTrackInfo || hasTrackInfo ? 0 : (DateUtils.DAY_IN_MILLIS);
				loadPlaylistFromFile(maxAge);
			}
			else
			{
				final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.key = "Audioplayer_1615381042_ddeba1d585/playlist_29";
				final Playlist.PlaylistExpander resourceExpander = expander.withResources(this,
						R.array.Audioplayer_1615381042_ddeba1d585_track_files,
						R.array.Audioplayer_1615381042_ddeba1d585_track_titles,
						R.array.Audioplayer_1615381042_ddeba1d585_track_descriptions,
						R.array.Audioplayer_1615381042_ddeba1d585_track_types);
				resourceExpander.expansionMode = Playlist.ExpansionMode.AUTOMATIC;
				resourceExpander.shuffleMode = getShuffleMode();
				resourceExpander.repeatMode = getRepeatMode();
				resourceExpander.id = getClass().getName();
				// A non-expandable list is built synchronously, so it can be shown at once.
				playlist = resourceExpander.build();

				refreshList();
			}
		}
		else
		{
			if (savedInstanceState == null)
			{
				playlistIsExpandable = Playlist.isExpandable(
						this,
						R.array.Audioplayer_1615381042_ddeba1d585_track_types,
						R.array.Audioplayer_1615381042_ddeba1d585_track_files);

				needRefreshAction = playlistIsExpandable;
			}

			// An expansion already under way shows the refresh progress, which the
			// PLAYLIST_EXPANDED or expansion-error broadcast hides.
			if (Audioplayer_1615381042_ddeba1d585_PlaylistManager.isExpanding(this))
			{
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdManager.loadAd(this, contentAdLayout);

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
		{
			displayRotation = display.getRotation();
		}

		// White makes applyToolbarColors take the contrast color of the toolbar theme.
		applyToolbarColors(Color.WHITE);
	}

	private int displayRotation = -1;

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	/**
	 * Checks storage, list, item, live stream and telephony in that order, each failure showing
	 * its own toast. A valid request goes to SetRingtoneService with the item, the list's folder
	 * and the type.
	 */
	private void setRingtoneFromItem(final int listPosition, int ringtoneType)
	{
		if (isExternalStorageMounted())
		{
			if (playlist != null)
			{
				AudioItem audioItem = playlist.isValidIndex(listPosition) ? playlist.getItem(listPosition) : null;
				if (audioItem != null)
				{
					if (!audioItem.type.isLiveStream())
					{
						// A ringtone needs telephony; notification and alarm sounds do not.
						if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
						{
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
						else
						{
							Intent intent = new Intent(Audioplayer_1615381042_ddeba1d585.this, SetRingtoneService.class);
							intent.putExtra("com.ixlerel.dev1070938.app1175764.SetRingtoneService.AUDIO_ITEM", audioItem);
							intent.putExtra("com.ixlerel.dev1070938.app1175764.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
							intent.putExtra("com.ixlerel.dev1070938.app1175764.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						}
					}
					else
					{
						final String statusMsg = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType));
						Toast.makeText(this, statusMsg, Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Dialog 2 shows track info from the trackInfo fields; dialog 3 is the progress shown
		// while those fields are fetched.
		switch (id)
		{
			case 2:
			{
				LayoutInflater factory = LayoutInflater.from(this);
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				final AlertDialog dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.audio_context_menu_track_info)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								showingTrackInfo = false;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener()
						{
							@Override
							public void onCancel(DialogInterface dialog)
							{
								showingTrackInfo = false;
							}
						})
						.create();
				return dialog;
			}

			case 3:
			{
				final ProgressDialog dialog = new ProgressDialog(this);
				dialog.setMessage(getString(R.string.getting_track_info));
				dialog.setIndeterminate(true);
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						// Cancelling the progress cancels the running fetch and clears the pending
						// item.
						final boolean showing = trackInfoTask != null;
						if (showing)
						{
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							trackInfoItem = null;
							Audioplayer_1615381042_ddeba1d585.this.removeDialog(3);
						}
					}
				});

				return dialog;
			}

			default:
				return super.onCreateDialog(id);
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		switch (id)
		{
			case 2:
			{
				// For dialog 2, the artist, album, year, shoutcast and description sections are
				// each shown with their heading and divider only when their text is non-empty; the
				// title falls back to track_has_no_title.
				if (showingTrackInfo && trackInfoView != null)
				{
					{
						TextView tmp = (TextView) trackInfoView.findViewById(R.id.title_text);
						if (tmp != null)
						{
							tmp.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
						}
					}

					{
						View heading = trackInfoView.findViewById(R.id.artist_heading);
						View line = trackInfoView.findViewById(R.id.artist_line);
						TextView text = (TextView) trackInfoView.findViewById(R.id.artist_text);
						boolean hasText = trackInfoArtist != null && trackInfoArtist.length() > 0;
						if (hasText)
						{
							if (heading != null)
							{
								heading.setVisibility(View.VISIBLE);
							}

							if (line != null)
							{
								line.setVisibility(View.VISIBLE);
							}

							if (text != null)
							{
								text.setText(trackInfoArtist);
								text.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							if (heading != null)
							{
								heading.setVisibility(View.GONE);
							}

							if (line != null)
							{
								line.setVisibility(View.GONE);
							}

							if (text != null)
							{
								text.setVisibility(View.GONE);
							}
						}
					}

					{
						View heading = trackInfoView.findViewById(R.id.album_heading);
						View line = trackInfoView.findViewById(R.id.album_line);
						TextView text = (TextView) trackInfoView.findViewById(R.id.album_text);
						boolean hasText = trackInfoAlbum != null && trackInfoAlbum.length() > 0;
						if (hasText)
						{
							if (heading != null)
							{
								heading.setVisibility(View.VISIBLE);
							}

							if (line != null)
							{
								line.setVisibility(View.VISIBLE);
							}

							if (text != null)
							{
								text.setText(trackInfoAlbum);
								text.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							if (heading != null)
							{
								heading.setVisibility(View.GONE);
							}

							if (line != null)
							{
								line.setVisibility(View.GONE);
							}

							if (text != null)
							{
								text.setVisibility(View.GONE);
							}
						}
					}

					{
						View heading = trackInfoView.findViewById(R.id.year_heading);
						View line = trackInfoView.findViewById(R.id.year_line);
						TextView text = (TextView) trackInfoView.findViewById(R.id.year_text);
						boolean hasText = trackInfoYear != null && trackInfoYear.length() > 0;
						if (hasText)
						{
							if (heading != null)
							{
								heading.setVisibility(View.VISIBLE);
							}

							if (line != null)
							{
								line.setVisibility(View.VISIBLE);
							}

							if (text != null)
							{
								text.setText(trackInfoYear);
								text.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							if (heading != null)
							{
								heading.setVisibility(View.GONE);
							}

							if (line != null)
							{
								line.setVisibility(View.GONE);
							}

							if (text != null)
							{
								text.setVisibility(View.GONE);
							}
						}
					}

					{
						View heading = trackInfoView.findViewById(R.id.shoutcast_heading);
						View line = trackInfoView.findViewById(R.id.shoutcast_line);
						TextView text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
						boolean hasText = trackInfoShoutcast != null && trackInfoShoutcast.length() > 0;
						if (hasText)
						{
							if (heading != null)
							{
								heading.setVisibility(View.VISIBLE);
							}

							if (line != null)
							{
								line.setVisibility(View.VISIBLE);
							}

							if (text != null)
							{
								text.setText(trackInfoShoutcast);
								text.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							if (heading != null)
							{
								heading.setVisibility(View.GONE);
							}

							if (line != null)
							{
								line.setVisibility(View.GONE);
							}

							if (text != null)
							{
								text.setVisibility(View.GONE);
							}
						}
					}

					{
						View heading = trackInfoView.findViewById(R.id.description_heading);
						View line = trackInfoView.findViewById(R.id.description_line);
						TextView text = (TextView) trackInfoView.findViewById(R.id.description_text);
						boolean hasText = trackInfoDescription != null && trackInfoDescription.length() > 0;
						if (hasText)
						{
							if (heading != null)
							{
								heading.setVisibility(View.VISIBLE);
							}

							if (line != null)
							{
								line.setVisibility(View.VISIBLE);
							}

							if (text != null)
							{
								text.setText(trackInfoDescription);
								text.setVisibility(View.VISIBLE);

								final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
								if (scrollView != null)
								{
									// Posted to run after the pending layout pass. Because it sits
									// in the description branch, the saved offset is reapplied
									// only when a description exists.
									scrollView.post(new Runnable()
									{
										@Override
										public void run()
										{
											scrollView.scrollTo(0, trackInfoScrollY);
										}
									});
								}
							}
						}
						else
						{
							if (heading != null)
							{
								heading.setVisibility(View.GONE);
							}

							if (line != null)
							{
								line.setVisibility(View.GONE);
							}

							if (text != null)
							{
								text.setVisibility(View.GONE);
							}
						}
					}

				}
			}
			break;

			case 3:
			{
				// For dialog 3, preparing the progress dialog starts the fetch. Live streams ask
				// for stream metadata unless their uri failed before, assets are read through
				// AssetInfoTask, and other items through StreamInfoTask; a missing item closes the
				// dialog with a toast.
				final AudioItem currentInfoItem = trackInfoItem;
				if (currentInfoItem != null)
				{
					final boolean showStreamInfo = currentInfoItem.type.isLiveStream();
					if (showStreamInfo)
					{
						// A stream that failed before skips the request and shows only the item's
						// own fields.
						if (!isNewBadHtml(currentInfoItem.uri))
						{
							showTrackInfo(currentInfoItem, ShoutcastMetadata.empty());
						}
						else
						{
							trackInfoItem = currentInfoItem;

							final MetadataFetchTask.DataCallback handler = new MetadataFetchTask.DataCallback()
							{
								@Override
								public void onMetadata(final ShoutcastMetadata metadata)
								{
									showTrackInfo(currentInfoItem, metadata);
								}

								@Override
								public void onError(final String url, final int code)
								{
									// A stream that gives no status is not asked again.
									if (code == -3 || code == -1)
									{
										lastBadHtml = url;
									}
									showTrackInfo(currentInfoItem, ShoutcastMetadata.empty());
								}
							};

							final MetadataFetchTask metadataTask = new MetadataFetchTask(handler);
							trackInfoTask = metadataTask;
							metadataTask.execute(new String[]{currentInfoItem.uri});
						}
					}
					else
					{
						trackInfoItem = currentInfoItem;

						final TrackInfoCallback onCompleted = new TrackInfoCallback()
						{
							@Override
							public void onTrackInfo(final TrackInfo assetInfo)
							{
								// No tags fall back to the item title and blank fields.
								trackInfoTitle = assetInfo != null ? assetInfo.title : currentInfoItem.title;
								trackInfoArtist = assetInfo != null ? assetInfo.artist : "";
								trackInfoAlbum = assetInfo != null ? assetInfo.album : "";
								trackInfoYear = assetInfo != null ? assetInfo.year : "";
								trackInfoDescription = assetInfo != null ? currentInfoItem.description : "";
								trackInfoShoutcast = "";

								trackInfoScrollY = 0;
								showingTrackInfo = true;

								Audioplayer_1615381042_ddeba1d585.this.removeDialog(3);
								Audioplayer_1615381042_ddeba1d585.this.showDialog(2);

								// Cleared so onSaveInstanceState stops saving an item whose fetch
								// has finished.
								trackInfoItem = null;
								trackInfoTask = null;
							}
						};
						if (currentInfoItem.isAsset())
						{
							final AssetInfoTask assetTask = new AssetInfoTask(onCompleted);
							trackInfoTask = assetTask;
							try
							{
								String fileName = currentInfoItem.uri;
								final String assetFolder = playlist != null ? playlist.folder : null;
								// Assets live under the list's folder when it has one, so the path
								// becomes folder/uri.
								if (assetFolder != null && !"".equals(assetFolder))
								{
									fileName = assetFolder + "/" + fileName;
								}

								final AssetFileDescriptor assetFd = getAssets().openFd(fileName);
								assetTask.execute(new AssetFileDescriptor[]{assetFd});
							}
							catch (IOException e)
							{
								e.printStackTrace();
								trackInfoTask = null;
								trackInfoItem = null;
								if (handler!=null)
								{
									handler.post(new Runnable() {

										@Override
										public void run()
										{
											showTrackInfo(currentInfoItem, ShoutcastMetadata.empty());
										}
									});


								}
							}
						}
						else
						{
							final StreamInfoTask streamTask = new StreamInfoTask(onCompleted);
							trackInfoTask = streamTask;
							streamTask.execute(new String[]{currentInfoItem.uri});
						}
					}
				}
				else
				{
					if (handler != null)
					{
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								Audioplayer_1615381042_ddeba1d585.this.removeDialog(3);
								Toast.makeText(Audioplayer_1615381042_ddeba1d585.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			}
			break;
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Saves the list position on each pause; retainingInstance is reset here and set again in
		// onRetainCustomNonConfigurationInstance.
		saveListPosition();

		retainingInstance = false;
	}

	private static boolean isExternalStorageMounted()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		// Only expandable lists are refreshed on restart. After an expansion the list is expanded
		// again, and after a save the saved file is reloaded with a one-day max age; other
		// statuses do nothing.
		if (playlistIsExpandable)
		{
			AdManager.reset();
			PlaylistStatus status = Audioplayer_1615381042_ddeba1d585_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				loadPlaylistFromFile(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onStart()
	{
		// Binds both services once per start, guarded by the binding flags, registers each
		// receiver that is not already registered, then refreshes the controls from whatever state
		// is known.
		super.onStart();

		playerType = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !bindingInProgress)
		{
			bindingInProgress = true;
			final Intent service = new Intent("com.ixlerel.dev1070938.app1175764.audio.action.START", null, Audioplayer_1615381042_ddeba1d585.this, AudioService.class);
			service.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYER_TYPE", 0);
			bindService(service, audioConnection, BIND_AUTO_CREATE);
			// The cache service is bound with it, so the cache branches have a service to call.
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null)
		{
			IntentFilter serviceFilter = new IntentFilter("com.ixlerel.dev1070938.app1175764.broadcast.STATE_CHANGED");
			serviceFilter.addAction("com.ixlerel.dev1070938.app1175764.broadcast.NOW_PLAYING_TEXT_CHANGED");
			serviceFilter.addAction("com.ixlerel.dev1070938.app1175764.broadcast.POSITION_CHANGED");
			serviceFilter.addAction("com.ixlerel.dev1070938.app1175764.broadcast.TRACK_CHANGED");
			serviceFilter.addAction("com.ixlerel.dev1070938.app1175764.broadcast.ERROR");
			serviceFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Audioplayer_1615381042_ddeba1d585.AudioServiceReceiver();
			if (audioServiceReceiver != null)
			{
				broadcastManager.registerReceiver(audioServiceReceiver, serviceFilter);
			}
		}

		if (ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.ixlerel.dev1070938.app1175764.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.ixlerel.dev1070938.app1175764.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Audioplayer_1615381042_ddeba1d585.SetRingtoneReceiver();
			if (ringtoneReceiver != null)
			{
				broadcastManager.registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null)
		{
			IntentFilter filter =  new IntentFilter("com.ixlerel.dev1070938.app1175764.Audioplayer_1615381042_ddeba1d585.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615381042_ddeba1d585.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615381042_ddeba1d585.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615381042_ddeba1d585.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.ixlerel.dev1070938.app1175764.Audioplayer_1615381042_ddeba1d585.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new Audioplayer_1615381042_ddeba1d585.PlaylistManagerReceiver();
			if (playlistReceiver != null)
			{
				broadcastManager.registerReceiver(playlistReceiver, filter);
			}
		}

		refreshPlayerUi();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (showShareAction)
		{
			MenuItem item = menu.findItem(R.id.share);
			if (item != null)
			{
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null)
				{
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		// The refresh item is kept only when needRefreshAction is set, and a progress request made
		// before the menu existed is replayed on it.
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressStartPending)
			{
				showRefreshProgress();
			}
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Checks the submenu radio items for the current shuffle and repeat modes each time the
		// menu is prepared.
		MenuItem shuffleParent = menu.findItem(R.id.shuffle_mode);
		if (shuffleParent != null)
		{
			SubMenu submenu = shuffleParent.getSubMenu();
			if (submenu != null)
			{
				MenuItem checkItem = submenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (checkItem != null)
				{
					checkItem.setChecked(true);
				}
			}
		}

		MenuItem repeatParent = menu.findItem(R.id.repeat_mode);
		if (repeatParent != null)
		{
			SubMenu submenu = repeatParent.getSubMenu();
			if (submenu != null)
			{
				Playlist.RepeatMode repeatMode = getRepeatMode();
				int itemToCheck = R.id.repeat_mode_off;

				switch (repeatMode)
				{
					case OFF:
						itemToCheck = R.id.repeat_mode_off;
						break;

					case ONE_TRACK:
						itemToCheck = R.id.repeat_mode_single;
						break;

					case ALL_TRACKS:
						itemToCheck = R.id.repeat_mode_all;
						break;
				}

				MenuItem checkItem = submenu.findItem(itemToCheck);
				if (checkItem != null)
				{
					checkItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		// When handled stays false, the item also goes to the superclass; this covers the shuffle
		// items, and the repeat items while no playlist exists.
		boolean handled = false;

		final int itemId = item.getItemId();
		switch (itemId)
		{
			case R.id.refresh:
				saveListPosition();
				expandPlaylist();

				getAnalyticsEvent();
				getActivityTitleForAnalytics();
				Analytics.logEvent("Audio", "Refresh", "Audioplayer_1615381042_ddeba1d585");
				handled = true;
				break;

			case R.id.goto_current_track:
			{
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
			}
			break;

			case R.id.stop:
			{
				if (audioService != null)
				{
					final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
			}
			break;

			case R.id.shuffle_mode_off:
			{
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
			}
			break;

			case R.id.shuffle_mode_on:
			{
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
			}
			break;

			case R.id.repeat_mode_off:
			{
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					handled = true;
				}
			}
			break;


			case R.id.repeat_mode_single:
			{
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					handled = true;
				}
			}
			break;

			case R.id.repeat_mode_all:
			{
				if (playlist != null)
				{
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
			}
			break;

			case R.id.share:
			{
				String shareMessage = "";

				// A prepared service supplies the now-playing text and, for a remote item, its
				// uri; otherwise the list's current item is described by buildListeningText.
				// Example: text "Song" with remote uri U gives the listening_to string for "Song",
				// then a space and U.
				if (audioService != null && audioService.isPrepared())
				{
					final String statusText = audioService.getNowPlayingText();
					final AudioItem audioItem = audioService.getCurrentItem();

					if (statusText != null && statusText.length() > 0 && !statusText.equals(getString(R.string.no_track)))
					{
						shareMessage = getString(R.string.listening_to, statusText);
					}

					if (audioItem != null)
					{
						final boolean hasWebUrl = audioItem.isRemote();
						if (hasWebUrl)
						{
							if (shareMessage.length() > 0)
							{
								shareMessage += " ";
							}

							shareMessage += audioItem.uri;
						}
					}
				}
				else if (playlist != null && playlist.getCurrentIndex() != -1)
				{
					shareMessage = buildListeningText(playlist.getCurrentItem());
				}

				// With nothing to describe, the message falls back to the listening_to string with
				// the app name.
				if (shareMessage.length() == 0)
				{
					shareMessage = getString(R.string.listening_to, AppColors.getAppName(this, accentColor));
				}

				final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
				startActivity(intent);
			}
			handled = true;
			break;
		}

		return handled || super.onOptionsItemSelected(item);
	}

	/**
	 * Example: title "Song", artist "A" and year "1999" give "Song (A, 1999)", followed by a space
	 * and the uri when the item has a web URL. An item without a title uses the uri alone; with
	 * neither, the result is an empty string.
	 */
	private String buildListeningText(final AudioItem item)
	{
		String itemText = "";
		if (item != null)
		{
			final String title = item.title;
			final boolean hasTitle = title != null && title.length() > 0;
			if (hasTitle)
			{
				final String mainArtists = item.artist;
				final String guestArtists = item.album;
				final String remixers = item.year;

				final boolean hasMainArtists = mainArtists != null && mainArtists.length() > 0;
				final boolean hasGuestArtists = guestArtists != null && guestArtists.length() > 0;
				final boolean hasRemixers = remixers != null && remixers.length() > 0;

				String titleText = title;
				// Example without an artist: album "B" and year "1999" give "Song (B, 1999)", and
				// a year alone gives "Song (1999)".
				if (hasMainArtists || hasGuestArtists || hasRemixers)
				{
					titleText = titleText + " (";
					if (hasMainArtists)
					{
						titleText += mainArtists;
						if (hasGuestArtists)
						{
							titleText += ", " + guestArtists;
						}

						if (hasRemixers)
						{
							titleText += ", " + remixers;
						}
					}
					else if (hasGuestArtists)
					{
						titleText += guestArtists;

						if (hasRemixers)
						{
							titleText += ", " + remixers;
						}
					}
					else if (hasRemixers)
					{
						titleText += remixers;
					}

					titleText += ")";
				}

				itemText = titleText;
				if (item.isRemote())
				{
					if (itemText.length() > 0)
					{
						itemText += " ";
					}

					itemText += item.uri;
				}
			}
			else
			{
				final String url = item.uri;
				final boolean hasUrl = url != null && url.length() > 0;
				if (hasUrl)
				{
					itemText = item.uri;
				}
			}
		}

		// The result is wrapped in the listening_to string, or is empty when there was nothing to
		// describe.
		return itemText.length() > 0 ? getString(R.string.listening_to, itemText) : "";
	}

	@Override
	public void onItemClick(final int listPosition)
	{
		// Negative positions are ignored; a valid tap plays the row and logs a Play event.
		if (listPosition < 0)
		{
			return;
		}

		playTrack(listPosition);

		getAnalyticsEvent();
		getActivityTitleForAnalytics();
		Analytics.logEvent("Audio", "Play", "Audioplayer_1615381042_ddeba1d585");
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final int listPosition)
	{
		// Group ids encode the action (6 info, 1 ringtone, 2 notification, 3 alarm, 4 share), and
		// item ids carry the row position, which onContextItemSelected decodes.
		if (playlist == null || !playlist.isValidIndex(listPosition))
		{
			return;
		}

		final AudioItem item = playlist.getItem(listPosition);

		if (item != null)
		{
			menu.setHeaderTitle(item.title);
			menu.add(6, listPosition, 0, R.string.audio_context_menu_track_info);
		}
		else
		{
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}

		// Ringtone is offered only on devices with telephony.
		if (ringtoneEnabled && hasTelephony())
		{
			menu.add(1, listPosition, 0, R.string.audio_context_menu_ringtone);
		}

		if (notificationEnabled)
		{
			menu.add(2, listPosition, 0, R.string.audio_context_menu_notification_sound);
		}

		if (alarmEnabled)
		{
			menu.add(3, listPosition, 0, R.string.audio_context_menu_alarm_sound);
		}

		if (shareEnabled)
		{
			menu.add(4, listPosition, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item)
	{
		// The item id is the row and the group id the action; -1 or an unknown group passes to the
		// superclass.
		final int listPosition = item.getItemId();
		if (listPosition == -1)
		{
			return super.onContextItemSelected(item);
		}

		final int groupId = item.getGroupId();
		switch (groupId)
		{
			case 6:
			{
				if (playlist != null)
				{
					final AudioItem audioItem = playlist.getItem(listPosition);
					if (audioItem != null)
					{
						trackInfoItem = audioItem;
						showDialog(3);
					}
				}
			}
			break;

			case 1:
			{

				if (ringtoneEnabled)
				{
					// On M and later without write-settings access, the write-settings request
					// comes first, and its result continues into the storage check. Each group
					// passes its request code 1, 2 or 3 together with the row.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !canWriteSettings())
					{
						requestWriteSettingsThenSet(1, listPosition);
					}
					else
					{
						checkStoragePermissionThenSet(1, listPosition);
					}
				}
			}
			break;

			case 2:
			{
				if (notificationEnabled)
				{
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !canWriteSettings())
					{
						requestWriteSettingsThenSet(2, listPosition);
					}
					else
					{
						checkStoragePermissionThenSet(2, listPosition);
					}
				}
			}
			break;

			case 3:
			{
				if (alarmEnabled)
				{
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !canWriteSettings())
					{
						requestWriteSettingsThenSet(3, listPosition);
					}
					else
					{
						checkStoragePermissionThenSet(3, listPosition);
					}
				}
			}
			break;

			case 4:
			{
				if (shareEnabled)
				{
					Intent shareIntent = null;
					if (playlist != null)
					{
						final AudioItem audioItem = playlist.getItem(listPosition);
						if (audioItem != null)
						{
							String shareMessage = buildListeningText(audioItem);
							if (shareMessage.length() == 0)
							{
								shareMessage = getString(R.string.listening_to, AppColors.getAppName(this, accentColor));
							}

							shareIntent = new Intent(android.content.Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
						}
						else
						{
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (shareIntent != null)
					{
						startActivity(shareIntent);
					}
				}
			}
			break;

			// Queues a download of the row and builds a PendingIntent that plays it through
			// AudioService with the track index, list id and manager prefix, plus a fallback
			// PendingIntent that reloads the saved list. Two fresh request codes keep the two
			// PendingIntents distinct.
			case 11:
			{
				final AudioItem audioItem = playlist != null ? playlist.getItem(listPosition) : null;
				if (audioItem != null && audioItem.isDownloadable())
				{
					if (!audioItem.type.isLiveStream())
					{
						final int intentId = RequestCodes.next();
						if (playlist != null)
						{
							final String itemUri = audioItem.uri;
							final String itemTitle = audioItem.title;
							Intent autoPlayIntent = new Intent("com.ixlerel.dev1070938.app1175764.audio.action.PLAY",
									null, this, AudioService.class);
							autoPlayIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.TRACK_INDEX", listPosition);
							autoPlayIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYER_TYPE", 0);
							if (playlist != null)
							{
								autoPlayIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYLIST_ID", playlist.id);
							}

							autoPlayIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1615381042_ddeba1d585_PlaylistManager.getActionPrefix());
							if (itemTitle != null && !itemTitle.isEmpty())
							{
								autoPlayIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.TITLE", itemTitle);
							}

							Intent fallbackIntent = Audioplayer_1615381042_ddeba1d585_PlaylistManager.createLoadIntent(this, "Audioplayer_1615381042_ddeba1d585_playlist.json");
							PendingIntent fallback = PendingIntent.getService(this, RequestCodes.next(), fallbackIntent, 0);

							autoPlayIntent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYLIST_LOAD_INTENT", fallback);

							PendingIntent playAfter = PendingIntent.getService(this, intentId, autoPlayIntent, 0);

							if (playAfter != null)
							{
								// A bound cache service enqueues directly; otherwise a DOWNLOAD
								// intent carrying the same play-after intent goes to the cache
								// service.
								if (cacheService != null)
								{
									cacheService.enqueueDownload(itemUri, false, true, playAfter);
								}
								else
								{
									final Intent intent = new Intent("com.ixlerel.dev1070938.app1175764.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.FROM_URI", itemUri);
									intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.AUTOPLAY", true);
									intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.AUTOPLAY_INTENT", playAfter);
									startService(intent);
								}

								getAnalyticsEvent();
								getActivityTitleForAnalytics();
								Analytics.logEvent("Audio", "Play", "Audioplayer_1615381042_ddeba1d585");
							}
							else
							{
								Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
							}
						}
					}

				}
			}
			break;

			// Downloads the row without playing it, either directly or through a DOWNLOAD intent
			// when the cache service is not bound.
			case 12:
			{
				final AudioItem audioItem = playlist != null ? playlist.getItem(listPosition) : null;
				if (audioItem != null && audioItem.isDownloadable())
				{
					if (!audioItem.type.isLiveStream())
					{
						if (cacheService == null)
						{
							final Intent intent = new Intent("com.ixlerel.dev1070938.app1175764.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.FROM_URI", audioItem.uri);
							intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.AUTOPLAY", false);
							startService(intent);
						}
						else
						{
							cacheService.download(audioItem.uri);
						}
					}
				}

			}
			break;

			// Cancels the row's download only while the cache service is bound.
			case 13:
			{
				final AudioItem audioItem = playlist != null && cacheService != null ? playlist.getItem(listPosition) : null;
				if (cacheService != null && audioItem != null)
				{
					cacheService.cancelDownload(audioItem.uri);
				}
			}
			break;

			// Both groups play the row the same way a tap does.
			case 15:
			case 14:
			{
				playTrack(listPosition);

				getAnalyticsEvent();
				getActivityTitleForAnalytics();
				Analytics.logEvent("Audio", "Play", "Audioplayer_1615381042_ddeba1d585");
			}
			break;

			// Pause, and stop in the next case, act only on the row that is the service's current
			// track on this list.
			case 16:
			{
				if (audioService != null && playlist != null &&
						(playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(listPosition)))
				{
					audioService.retryCount = 0;
					audioService.setAutoPlay(false);

					final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);

				}
			}
			break;

			case 17:
			{
				if (audioService != null && playlist != null && (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(listPosition)))
				{
					audioService.retryCount = 0;
					audioService.setAutoPlay(false);

					final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			break;

			// On the row playing in this list, it seeks to 0 and resets the cached size; on any
			// other row only the size is reset. With no cache service on another row nothing
			// happens and no redraw runs.
			case 18:
			{
				if (audioService != null && playlist != null)
				{
					boolean sameAsPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
					boolean resetOnly = !sameAsPlaying || !playlist.isCurrentIndex(listPosition);

					if (!resetOnly)
					{
						audioService.retryCount = 0;
						audioService.setAutoPlay(false);
						audioService.seekTo(0);

						if (cacheService != null)
						{
							cacheService.setItemSize(playlist.getUri(listPosition), 0);
						}
					}
					else if (cacheService != null)
					{
						cacheService.setItemSize(playlist.getUri(listPosition), 0);
					}
					else
					{
						return true;
					}

					final RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
			}
			break;

			// Deletes the row's cached file, either directly or through a DELETE intent when the
			// cache service is not bound.
			case 19:
			{
				final AudioItem audioItem = playlist != null ? playlist.getItem(listPosition) : null;
				if (audioItem != null)
				{
					if (cacheService == null)
					{
						final Intent intent = new Intent("com.ixlerel.dev1070938.app1175764.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.FROM_URI", audioItem.uri);
						startService(intent);
					}
					else
					{
						cacheService.deleteCachedFile(audioItem.uri);
					}
				}
			}
			break;

			default:
				return super.onContextItemSelected(item);
		}

		return true;
	}

	@Override
	public void onStop()
	{
		// Saves an expandable list unless the manager is busy, cancels the cache pass, unbinds and
		// unregisters everything from onStart, and drops view references so they are looked up
		// again.
		super.onStop();

		if (playlistIsExpandable && !Audioplayer_1615381042_ddeba1d585_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}

		if (cacheTask != null)
		{
			cacheTask.cancel(true);
			cacheTask = null;
		}

		// A binding still in progress counts as issued, so unbindService matches the earlier
		// bindService even before onServiceConnected. The cache service was bound in the same
		// onStart, so the audio flags also cover it.
		final boolean bindingIssued = serviceBound || bindingInProgress;
		if (bindingIssued)
		{
			unbindService(audioConnection);
			serviceBound = false;
			bindingInProgress = false;
		}
		if (cacheServiceBound || bindingIssued)
		{
			unbindService(cacheConnection);
			cacheServiceBound = false;
			cacheService = null;
		}

		if (audioServiceReceiver != null)
		{
			broadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null)
		{
			broadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null)
		{
			broadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Cleared so refreshPlayerUi and setTrackTitle look the views up again after a restart.
		trackTitleView = null;
		seekBar = null;

		// Collapses the refresh action and drops any pending progress request.
		hideRefreshProgress();
	}

	@Override
	public void onDestroy()
	{
		// Cancels a running info fetch and stops the blinker; audioService is cleared here, not in
		// onStop.
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		trackInfoItem = null;
		audioService = null;
		if (blinker != null)
		{
			blinker.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(final View view)
	{
		if (view == null)
		{
			return;
		}

		// Dispatches control taps by view id.
		switch (view.getId())
		{
			case R.id.play:
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.retryCount = 0;

					final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Play restarts from the list's current index, or 0 without a list, after
					// handing the list to the service.
					final int playlistIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.TRACK_INDEX", playlistIndex);
					intent.putExtra("com.ixlerel.dev1070938.app1175764.extra.PLAYER_TYPE", 0);
					startService(intent);

					getAnalyticsEvent();
					getActivityTitleForAnalytics();
					Analytics.logEvent("Audio", "Play", "Audioplayer_1615381042_ddeba1d585");
				}
				break;

			case R.id.pause:
				if (audioService != null)
				{
					final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;

			case R.id.stop:
				if (audioService != null)
				{
					final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;

			case R.id.prev:
			{
				// With the service playing this list, prev and next go through the service;
				// otherwise only the activity's index moves and the rows redraw.
				if (isPlayingCurrentPlaylist())
				{
					final Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null)
				{
					playlist.previous();
					RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}

			}
			break;

			case R.id.next:
			{
				if (isPlayingCurrentPlaylist())
				{
					final Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null)
				{
					playlist.next(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			break;

			case R.id.indicator_shuffle:
			{
				// Shuffle toggles between SEQUENTIAL and SHUFFLE, and any mode other than
				// SEQUENTIAL counts as on.
				final Playlist.ShuffleMode shuffleMode = getShuffleMode();
				switch (shuffleMode)
				{
					case SEQUENTIAL:
						setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
						break;

					default:
					{
						setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
					}
					break;
				}
			}
			break;

			case R.id.indicator_repeat:
			{
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each with its own
				// toast.
				final Playlist.RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode)
				{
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
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 50 comes back from the write-settings screen. With access granted and a
		// pair pending, the storage check runs next; without access the pair is cleared.
		if (requestCode == 50)
		{
			final boolean canWriteSettings = canWriteSettings();
			final boolean hasPendingRequest = pendingRequestCode != -1 && pendingRingtoneType != -1;
			if (canWriteSettings)
			{
				if (hasPendingRequest)
				{
					checkStoragePermissionThenSet(pendingRequestCode, pendingRingtoneType);
				}
			}
			else
			{
				pendingRequestCode = -1;
				pendingRingtoneType = -1;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults)
	{
		// Request codes 1, 2 and 3 map to ringtone, notification and alarm, and the stored
		// pendingRingtoneType is the row position. The pending pair is cleared afterwards in every
		// case, granted or not.
		switch (requestCode)
		{
			case 1:

				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					setRingtoneFromItem(pendingRingtoneType, RingtoneManager.TYPE_RINGTONE);
				}

				break;

			case 2:
			{
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					setRingtoneFromItem(pendingRingtoneType, RingtoneManager.TYPE_NOTIFICATION);
				}
			}
			break;

			case 3:
			{
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					setRingtoneFromItem(pendingRingtoneType, RingtoneManager.TYPE_ALARM);
				}
			}
			break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}

		pendingRequestCode = -1;
		pendingRingtoneType = -1;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	protected void onUserLeaveHint()
	{
	}
}
