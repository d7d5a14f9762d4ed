/*
 * Runs playlist load, expand, save and cancel requests on the IntentService worker thread, one
 * intent at a time, and reports each outcome as a local broadcast. A load reads a file and, when
 * fresh, stores the result in the static sharedPlaylist. An expand builds a new playlist from that
 * shared one plus four string-array resources and may then save it. A save writes sharedPlaylist
 * to a file. Every step records a PlaylistStatus in the volatile field and in private
 * SharedPreferences, so the static readStatus helpers can answer from any context. A cancel is
 * caught in onStartCommand on the main thread, which flags the loader or expander while the worker
 * is still busy.
 */
package com.ixlerel.dev1070938.app1175764;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1615305852_3a4edab9c0_PlaylistManager extends IntentService {

	/**
	 * Shared by action and broadcast names and returned by getActionPrefix, so receivers can build
	 * matching action strings; extras use the separate EXTRA_PREFIX.
	 */
	private static final String PREFIX = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615305852_3a4edab9c0.PlaylistManager.";
	private static final String EXTRA_PREFIX = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.";
	private static final String ACTION_LOAD = PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
	
	/**
	 * Sent through LocalBroadcastManager, so only receivers registered in this app process get
	 * them; each carries CATEGORY_DEFAULT.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
	
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_MAX_AGE_IN_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	
	private static final String STATUS_SHARED_PREFS = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615305852_3a4edab9c0.PlaylistManager";
	private static final String ITEM_STATUS = "STATUS";
	/**
	 * Mirrors the value persisted under ITEM_STATUS; volatile because onDestroy reads it on the
	 * main thread while onHandleIntent writes it on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Static, so it outlives a single service instance; replaced only by a successful load or
	 * expand, and read by expand and save.
	 */
	private static Playlist sharedPlaylist;
	/**
	 * Set only in onStartCommand and never cleared here, so a cancel affects the rest of this
	 * instance's work.
	 */
	private volatile boolean cancelled;
	/**
	 * Holds the loader made by the latest load or save, so onDestroy and onStartCommand can flag
	 * it from the main thread.
	 */
	private volatile Playlist.PlaylistLoader playlistFile;
	private volatile Playlist.PlaylistExpander playlistExpander;
	
	private LocalBroadcastManager broadcastManager;
	
	public Audioplayer_1615305852_3a4edab9c0_PlaylistManager() {
		super("Audioplayer_1615305852_3a4edab9c0_PlaylistManager");
	}
	
	
	/*
	 * Creates an intent that loads a playlist from the given file.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		// A max age of 0 turns off the age check in loadPlaylist, so a file of any age loads;
		// without this extra onHandleIntent would use one day.
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1615305852_3a4edab9c0_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_IN_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Returns null unless the file loads and is young enough. Example: with max_age 86,400,000, a
	 * file written 7,200,000 ms ago gives FRESH and one written 90,000,000 ms ago gives STALE. A
	 * failed load sets ERROR_LOADING; a cancelled one leaves the status unchanged.
	 */
	private Playlist loadPlaylist(String filename, long max_age) {
		Playlist playlist = null;
		playlistFile = new Playlist.PlaylistLoader();
		if (playlistFile != null)
		{
			try {
				long now = System.currentTimeMillis();
				playlistFile.open(Audioplayer_1615305852_3a4edab9c0_PlaylistManager.this, filename);
				if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
					long fileTime = playlistFile.timestamp;
					long age = now - fileTime;
					// An age below zero, as when the timestamp is 1,000 ms in the future, counts
					// as STALE whenever a limit is set.
					if (max_age <= 0 || (age >= 0 && age <= max_age)) {
						playlist = playlistFile.read(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService hears of the playlist here, before onHandleIntent sends the
						// loaded broadcast.
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (playlistFile.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Gives UNKNOWN when nothing is stored; valueOf throws IllegalArgumentException if the stored
	 * string is not a PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(STATUS_SHARED_PREFS, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(ITEM_STATUS))
			status = PlaylistStatus.valueOf( prefs.getString(ITEM_STATUS, PlaylistStatus.UNKNOWN.name()) );
		return status;
	}
	
	public static String getActionPrefix() {
		return PREFIX;
	}
	
	static Playlist getCurrentPlaylist() {
		return sharedPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		sharedPlaylist = playlist;
	}

	/**
	 * Reports a null playlist, a null or empty filename, or an IOException as ERROR_SAVING plus an
	 * error broadcast; success gives SAVED and a saved broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean error = false;
		if (playlist == null || filename == null || "".equals(filename))
		{
			error = true;
		}
		else
		{
			// SAVING is recorded before writing, so onDestroy leaves this loader running and
			// isSavingOrExpanding answers true during the write.
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new Playlist.PlaylistLoader(playlist);
			if (playlistFile == null) return;
			try {
				playlistFile.save(Audioplayer_1615305852_3a4edab9c0_PlaylistManager.this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
				error = true;
			}
		}
		if (error)
		{
			// broadcastError reads the status field, so ERROR_SAVING must be set before it is
			// called.
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// A loader still writing during SAVING is not cancelled; the expander is flagged in every
		// case.
		if (status != PlaylistStatus.SAVING) {
			if (playlistFile != null && (playlistFile.isRunning() || playlistFile.isPending()))
			{
				playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending() )) {
			playlistExpander.cancel();
		}
		
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A missing extra gives 1000 × 3600 × 24 = 86,400,000 ms, one day.
				long max_age = intent.getLongExtra(EXTRA_MAX_AGE_IN_MILLISECS, 1000l*3600l*24l);

				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, max_age);
					// A cancel from onStartCommand can land while loadPlaylist runs; any of the
					// three flags turns the result into CANCELLED_LOADING, even if a playlist was
					// read.
					if (!cancelled && (playlistFile == null || !playlistFile.isCancelled()) && (playlistExpander == null || !playlistExpander.isCancelled())) {
						if (playlist != null)
						{
							if (playlist != null) {
								Intent b = new Intent();
								b.setAction(BROADCAST_PLAYLIST_LOADED);
								b.addCategory(Intent.CATEGORY_DEFAULT);
								Audioplayer_1615305852_3a4edab9c0_PlaylistManager.sharedPlaylist = playlist;
								b.putExtra(EXTRA_FILENAME, filename);
								b.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(b);
							}

						}
						else
						{
							Intent b = new Intent();
							b.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							b.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries the status loadPlaylist left, such as STALE or NOT_FOUND, so
							// receivers can tell why nothing loaded.
							b.putExtra(EXTRA_STATUS, status.name());
							b.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(b);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// A single read of the static field, so the expansion works from one source even
				// if another thread replaces sharedPlaylist meanwhile.
				Playlist sourcePlaylist = sharedPlaylist;
				if (sourcePlaylist != null) {
					String sourcePlaylistId = sourcePlaylist.id;
					// Missing ids default to 0, and getStringArray throws
					// Resources.NotFoundException for an id that does not exist.
					int files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptions_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int track_types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename never saves; a null filename with the flag set reaches
					// savePlaylist and ends as ERROR_SAVING.
					boolean save = "".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					Playlist playlist = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylist.id);
						return;
					} else if (sourcePlaylist != null) {
						Resources res = getResources();
						if (res != null) {

							playlistExpander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
							if (playlistExpander != null)
							{
								String[] files = res.getStringArray(files_res_id);
								String[] titles = res.getStringArray(titles_res_id);
								String[] descriptions = res.getStringArray(descriptions_res_id);
								String[] track_types = res.getStringArray(track_types_res_id);
								
								// The source's author, description, title, artwork and shuffle
								// mode carry over to the expanded playlist; only the tracks come
								// from resources.
								Playlist.PlaylistExpander expander = playlistExpander;
								expander.author = sourcePlaylist.author;
								expander.description = sourcePlaylist.description;
								expander.title = sourcePlaylist.title;
								expander.artwork = sourcePlaylist.artwork;
								expander.shuffleMode = sourcePlaylist.shuffleMode;
								playlist = expander.setTracks(files, titles, descriptions, track_types).expand();
								
							}

						}
					}
					// A cancel flagged during expand() wins over any playlist it returned.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// Notified with the expanded playlist.
						AudioService.onPlaylistExpanded(playlist);
						if (playlist != null) {
							Intent b = new Intent();
							b.setAction(BROADCAST_PLAYLIST_EXPANDED);
							b.addCategory(Intent.CATEGORY_DEFAULT);
							
							Audioplayer_1615305852_3a4edab9c0_PlaylistManager.sharedPlaylist = playlist;
							
							b.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(b);
						}
						// Runs after the expanded broadcast, so receivers see EXPANDED first, then
						// a saved or error broadcast.
						if (save) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, sourcePlaylistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Recorded before savePlaylist checks its input, so a missing filename shows
				// SAVING briefly and then ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(sharedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}
	
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus(ITEM_STATUS, status);
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent b = new Intent();
		b.setAction(BROADCAST_PLAYLIST_SAVED);
		b.addCategory(Intent.CATEGORY_DEFAULT);
		b.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(b);
	}
	
	private void putStatus(String item_key, PlaylistStatus status) {
		SharedPreferences statusPrefs = getSharedPreferences(STATUS_SHARED_PREFS, Context.MODE_PRIVATE);
		if (statusPrefs != null) {
			SharedPreferences.Editor statusEditor = statusPrefs.edit();
			if (statusEditor != null) {
				statusEditor.putString(item_key, status.name());
				// commit writes synchronously, so once setStatus returns, readStatus in another
				// context sees the new value.
				statusEditor.commit();
			}
		}
	}
	
	/**
	 * Filename and playlist id are added only when not null; the current status name is always
	 * attached.
	 */
	private void broadcastError(String filename, String playlist_id) {
		Intent b = new Intent();
		b.setAction(BROADCAST_ERROR);
		b.addCategory(Intent.CATEGORY_DEFAULT);
		b.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			b.putExtra(EXTRA_FILENAME, filename);
		if (playlist_id != null)
			b.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
		broadcastManager.sendBroadcast(b);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && 
				ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (playlistFile != null)
			{
				playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (playlistExpander != null)
			{
				playlistExpander.cancel();
			}
			stopSelf();
		}
		// The cancel intent is still queued here; it later reaches onHandleIntent, which does
		// nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}

}
