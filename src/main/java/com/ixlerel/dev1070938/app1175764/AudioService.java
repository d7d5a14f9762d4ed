package com.ixlerel.dev1070938.app1175764;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;

/**
 * The audio player service. Screens start it with the actions below and bind it. It plays the
 * tracks of the playlist that a screen hands it through android.media.MediaPlayer: an asset from
 * the playlist's folder, a remote file or a live stream from its URL, and the cached copy of a
 * downloaded track. It moves on by the playlist's shuffle and repeat modes, tells the screens
 * what it does through local broadcasts and, while a track is loaded, shows an ongoing
 * notification that reopens the screen.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener {

	public enum PlaybackState {
		Preparing, Playing, Paused, Stopped
	}

	private static final String P = "com.ixlerel.dev1070938.app1175764.";
	private static final String ACTION_PLAY = P + "audio.action.PLAY";
	private static final String ACTION_PAUSE = P + "audio.action.PAUSE";
	private static final String ACTION_STOP = P + "audio.action.STOP";
	private static final String ACTION_NEXT = P + "audio.action.NEXT";
	private static final String ACTION_PREVIOUS = P + "audio.action.PREVIOUS";
	private static final String CHANNEL_ID = "playback";
	private static final int NOTIFICATION_ID = 1;
	private static final int MAX_RETRIES = 2;

	/** The running service, which the playlist managers' calls reach. */
	private static AudioService instance;

	/** How often the current track has been tried again after a player error. */
	public int retryCount;

	private final IBinder binder = new ServiceBinder<>(this);
	private LocalBroadcastManager broadcaster;
	private MediaPlayer player;
	private PlaybackState state = PlaybackState.Stopped;
	private Playlist playlist;
	private AudioItem currentItem;
	private boolean prepared, streaming;
	private String nowPlayingText;
	/** Set while a PLAY waits for its playlist to be loaded; that playlist is then played. */
	private boolean autoPlay;
	private String pendingPlaylistId;
	private int pendingIndex;
	private AudioCacheService cache;
	private final ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			cache = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cache = null;
		}
	};

	/** A manager has read this playlist fresh from its file; called on the manager's thread. */
	static void onPlaylistLoaded(Playlist loaded) {
		adoptOnMainThread(loaded);
	}

	/** A manager has expanded a playlist into this one; called on the manager's thread. */
	static void onPlaylistExpanded(Playlist expanded) {
		adoptOnMainThread(expanded);
	}

	private static void adoptOnMainThread(final Playlist reloaded) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (instance != null) {
					instance.adopt(reloaded);
				}
			}
		});
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		broadcaster = LocalBroadcastManager.getInstance(this);
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(
					CHANNEL_ID, getString(R.string.audio_notification_channel), NotificationManager.IMPORTANCE_LOW));
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent != null ? intent.getAction() : null;
		if (ACTION_PLAY.equals(action)) {
			int index = intent.getIntExtra(P + "extra.TRACK_INDEX", 0);
			String playlistId = intent.getStringExtra(P + "extra.PLAYLIST_ID");
			if (playlistId != null && (playlist == null || !playlistId.equals(playlist.id))) {
				// A download ended after its screen let go of the playlist: the manager reads it
				// from its file again, and onPlaylistLoaded plays the track.
				autoPlay = true;
				pendingPlaylistId = playlistId;
				pendingIndex = index;
				String title = intent.getStringExtra(P + "extra.TITLE");
				if (title != null) {
					setNowPlayingText(title);
				}
				PendingIntent load = intent.getParcelableExtra(P + "extra.PLAYLIST_LOAD_INTENT");
				if (load != null) {
					try {
						load.send();
					} catch (PendingIntent.CanceledException e) {
						autoPlay = false;
					}
				}
			} else {
				play(index);
			}
		} else if (ACTION_PAUSE.equals(action)) {
			if (state == PlaybackState.Playing) {
				player.pause();
				setState(PlaybackState.Paused);
			}
		} else if (ACTION_STOP.equals(action)) {
			stop();
		} else if (ACTION_NEXT.equals(action)) {
			if (playlist != null && playlist.next(Playlist.AdvanceReason.MANUAL)) {
				play(playlist.getCurrentIndex());
			}
		} else if (ACTION_PREVIOUS.equals(action)) {
			if (playlist != null && playlist.previous()) {
				play(playlist.getCurrentIndex());
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		releasePlayer();
		unbindService(cacheConnection);
		instance = null;
		super.onDestroy();
	}

	/** Takes a reloaded copy of the playlist, or the one that a waiting PLAY asked for. */
	private void adopt(Playlist reloaded) {
		if (autoPlay && reloaded.id != null && reloaded.id.equals(pendingPlaylistId)) {
			autoPlay = false;
			setPlaylist(reloaded);
			play(pendingIndex);
		} else if (playlist != null && playlist.isSamePlaylist(reloaded) && !playlist.matches(reloaded)) {
			int index = currentItem != null ? reloaded.indexOfUri(currentItem.uri) : -1;
			if (index != -1) {
				reloaded.setCurrentIndex(index);
			}
			reloaded.shuffleMode = playlist.shuffleMode;
			reloaded.repeatMode = playlist.repeatMode;
			reloaded.playerState = state;
			playlist = reloaded;
		}
	}

	/**
	 * Plays the track at index, or the first when none is chosen yet (-1); the current track,
	 * paused, goes on where it was.
	 */
	private void play(int index) {
		if (index == -1) {
			index = 0;
		}
		if (playlist == null || !playlist.isValidIndex(index)) {
			return;
		}
		if (prepared && state == PlaybackState.Paused && playlist.isCurrentIndex(index)
				&& AudioItem.areSame(currentItem, playlist.getItem(index))) {
			player.start();
			setState(PlaybackState.Playing);
			return;
		}
		releasePlayer();
		playlist.setCurrentIndex(index);
		currentItem = playlist.getItem(index);
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		player.setOnSeekCompleteListener(this);
		setNowPlayingText(currentItem.getDisplayTitle());
		try {
			String cachedPath = getCachedPath(currentItem);
			streaming = false;
			if (cachedPath != null) {
				player.setDataSource(cachedPath);
			} else if (currentItem.isAsset()) {
				AssetFileDescriptor file = getAssets().openFd(currentItem.getAssetPath(playlist.folder));
				try {
					player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				} finally {
					file.close();
				}
			} else {
				player.setDataSource(currentItem.uri);
				streaming = true;
			}
			player.prepareAsync();
		} catch (IOException | RuntimeException e) {
			fail();
			return;
		}
		setState(PlaybackState.Preparing);
		broadcast(new Intent(P + "broadcast.TRACK_CHANGED"));
	}

	/** The downloaded copy of the item, if the cache has it. */
	private String getCachedPath(AudioItem item) {
		if (cache != null && item.isDownloadable() && cache.isCached(item.uri)) {
			File file = new File(cache.getFilePath(item.uri));
			if (file.exists()) {
				return file.getPath();
			}
		}
		return null;
	}

	private void stop() {
		releasePlayer();
		setState(PlaybackState.Stopped);
		stopSelf();
	}

	private void fail() {
		retryCount = 0;
		releasePlayer();
		setState(PlaybackState.Stopped);
		broadcast(new Intent(P + "broadcast.ERROR").putExtra(P + "extra.ERROR_MESSAGE",
				getString(R.string.error_unable_to_play, getNowPlayingText())));
	}

	private void releasePlayer() {
		prepared = false;
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		retryCount = 0;
		mp.start();
		setState(PlaybackState.Playing);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (playlist != null && playlist.next(Playlist.AdvanceReason.END_OF_TRACK)) {
			releasePlayer();
			play(playlist.getCurrentIndex());
		} else {
			stop();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (retryCount < MAX_RETRIES && playlist != null) {
			retryCount++;
			releasePlayer();
			play(playlist.getCurrentIndex());
		} else {
			fail();
		}
		return true;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		broadcast(new Intent(P + "broadcast.POSITION_CHANGED").putExtra(P + "extra.SEEK_POSITION", mp.getCurrentPosition()));
	}

	private void setState(PlaybackState newState) {
		state = newState;
		if (playlist != null) {
			playlist.playerState = newState;
		}
		broadcast(new Intent(P + "broadcast.STATE_CHANGED").putExtra(P + "extra.STATE", newState.name())
				.putExtra(P + "extra.PLAYER_TYPE", 0));
		if (newState == PlaybackState.Stopped) {
			stopForeground(true);
		} else if (playlist != null) {
			startForeground(NOTIFICATION_ID, buildNotification());
		}
	}

	/** Reopens the playlist's screen, which is named by the playlist's id, on its current track. */
	private Notification buildNotification() {
		Intent open = new Intent().setClassName(this, playlist.id)
				.putExtra("AutoPlayTrack", playlist.getCurrentIndex())
				.putExtra("fromNotification", true)
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(state == PlaybackState.Paused ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play)
				.setContentTitle(getNowPlayingText())
				.setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT))
				.setOngoing(true)
				.build();
	}

	private void setNowPlayingText(String text) {
		nowPlayingText = text;
		broadcast(new Intent(P + "broadcast.NOW_PLAYING_TEXT_CHANGED").putExtra(P + "extra.NOW_PLAYING_TEXT", text));
	}

	private void broadcast(Intent intent) {
		broadcaster.sendBroadcast(intent.addCategory(Intent.CATEGORY_DEFAULT));
	}

	public String getNowPlayingText() {
		return nowPlayingText != null ? nowPlayingText : getString(R.string.no_track);
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	public AudioItem getCurrentItem() {
		return currentItem;
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	public PlaybackState getPlaybackState() {
		return state;
	}

	public boolean isPlaying() {
		return state == PlaybackState.Playing;
	}

	public boolean isPaused() {
		return state == PlaybackState.Paused;
	}

	public boolean isStopped() {
		return state == PlaybackState.Stopped;
	}

	/** The current track is loaded, so its duration and position can be read. */
	public boolean isPrepared() {
		return prepared;
	}

	/** The current track comes over the network, not from an asset or the cache. */
	public boolean isStreaming() {
		return streaming;
	}

	/** Milliseconds; -1 while unknown. */
	public int getDuration() {
		return prepared ? player.getDuration() : -1;
	}

	/** Milliseconds; -1 while unknown. */
	public int getCurrentPosition() {
		return prepared ? player.getCurrentPosition() : -1;
	}

	public void seekTo(int millis) {
		if (prepared) {
			player.seekTo(millis);
		}
	}

	public Playlist.RepeatMode getRepeatMode() {
		return playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
	}

	public void setRepeatMode(Playlist.RepeatMode repeatMode) {
		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}
	}

	public Playlist.ShuffleMode getShuffleMode() {
		return playlist != null ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
	}

	public String getPlayAction() {
		return ACTION_PLAY;
	}

	public String getPauseAction() {
		return ACTION_PAUSE;
	}

	public String getStopAction() {
		return ACTION_STOP;
	}

	public String getNextAction() {
		return ACTION_NEXT;
	}

	public String getPreviousAction() {
		return ACTION_PREVIOUS;
	}
}
