/*
 * Runs playlist loading, expanding and saving on the IntentService worker thread, one intent at a
 * time, choosing the work by the intent action. Each step records its progress through setStatus,
 * which keeps it in a volatile field and also writes its name under the "STATUS" key in private
 * shared preferences, so static helpers such as readStatus and isExpanding can query it from
 * another component. Results leave through the static currentPlaylist, calls to AudioService, and
 * local broadcasts carrying the file name, playlist id or status name. A cancel intent is handled
 * in onStartCommand on the main thread, so it can mark a running loader and expander cancelled
 * while the worker is busy.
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

public class Audioplayer_1615239456_cb69558aad_PlaylistManager extends IntentService {
	/**
	 * Written on the main thread by a cancel intent and read on the worker thread, hence volatile.
	 */
	private volatile boolean cancelled;
	/**
	 * Volatile because onHandleIntent writes it on the worker thread while onDestroy and
	 * sendErrorBroadcast callers may read it from another thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Static, so it outlives a service instance and is reachable from the static accessors; set on
	 * a successful load or expand, or via setCurrentPlaylist, and read by expand and save.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Replaced for every load and save; kept in a field so onStartCommand and onDestroy can mark
	 * the one in progress cancelled.
	 */
	private volatile Playlist.PlaylistLoader playlistFile;
	private volatile Playlist.PlaylistExpander playlistExpander;
	
	/**
	 * Also forms the prefix returned by getActionPrefix.
	 */
	private static final String PREFERENCES_NAME = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239456_cb69558aad.PlaylistManager";

	private static final String ACTION_LOAD = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239456_cb69558aad.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239456_cb69558aad.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239456_cb69558aad.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239456_cb69558aad.PlaylistManager.action.CANCEL";

	private static final String PLAYLIST_LOADED_BROADCAST = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239456_cb69558aad.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String PLAYLIST_SAVED_BROADCAST = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239456_cb69558aad.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String PLAYLIST_EXPANDED_BROADCAST = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239456_cb69558aad.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String PLAYLIST_NOT_LOADED_BROADCAST = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239456_cb69558aad.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String ERROR_BROADCAST = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615239456_cb69558aad.PlaylistManager.broadcast.ERROR";

	//in milliseconds
	private static final long DEFAULT_MAX_AGE = 24 * 3600 * 1000;

	private static final String EXTRA_FILENAME = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME";
	/**
	 * When this extra is absent, DEFAULT_MAX_AGE applies: 24 * 3600 * 1000 = 86,400,000 ms, one
	 * day; a value of zero or less turns the age check off.
	 */
	private static final String EXTRA_MAX_AGE = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * These four extras carry resource ids of string arrays, read with getIntExtra and a default
	 * of 0.
	 */
	private static final String EXTRA_FILES = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.PLAYLIST_ID";


	public Audioplayer_1615239456_cb69558aad_PlaylistManager() {
		super("Audioplayer_1615239456_cb69558aad_PlaylistManager");
	}

	/**
	 * Max age 0 makes loadPlaylist accept a file of any age.
	 */
	static Intent createLoadIntent(Context context, String aFilename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1615239456_cb69558aad_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, aFilename);
		intent.putExtra(EXTRA_MAX_AGE, 0L);
		return intent;
	}
    
	/**
	 * Opens the file, measures its age from the loader timestamp and reads it only when young
	 * enough; otherwise returns null and leaves the reason in status. Example: max age 86,400,000
	 * and a file 90,000,000 ms old gives STALE; a timestamp in the future gives a negative age,
	 * also STALE unless max age is zero or less.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist result = null;
		playlistFile = new Playlist.PlaylistLoader();

		if (playlistFile != null) {
			try {
				// Sampled before open, so the age is measured from the start of the request.
				long nowMillisecs = System.currentTimeMillis();

				playlistFile.open(this, filename);
				// A failed open sets ERROR_LOADING. A cancelled one leaves the status unchanged,
				// so the caller still sees LOADING.
				if (playlistFile.isCancelled() || playlistFile.isFailed()) {
					//the playlist has not been successfully loaded
					if (playlistFile.isFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				} else {
					long playlistAgeMillisecs = nowMillisecs - playlistFile.timestamp; 

					if ((maxAgeMillisecs <= 0) || ( (playlistAgeMillisecs >= 0) && (playlistAgeMillisecs <= maxAgeMillisecs) ) ) {
						//the playlist has been fetched within the acceptance time window
						result = playlistFile.read(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService receives the playlist before onHandleIntent sends the
						// loaded broadcast.
						AudioService.onPlaylistLoaded(result);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return result;
	}

	/**
	 * Returns UNKNOWN when the key was never written; works from any ContextWrapper, so callers
	 * need no running service.
	 */
	static PlaylistStatus readStatus(ContextWrapper aContext) {
		SharedPreferences pref;
		String status;
		PlaylistStatus result = PlaylistStatus.UNKNOWN;

		pref = aContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if ( (pref != null) && (pref.contains("STATUS")) ) {
			status = pref.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			// valueOf needs the stored text to match a constant name; saveStatus writes only
			// name().
			result = PlaylistStatus.valueOf(status);
		}

		return result;
	}
    
	public static String getActionPrefix() {
		return PREFERENCES_NAME + ".";
	}
    
	static void setCurrentPlaylist(Playlist aPlaylist) {
		currentPlaylist = aPlaylist;
	}

	/**
	 * A null playlist, or a null or empty filename, goes straight to ERROR_SAVING with an error
	 * broadcast; an IOException from save ends the same way, while success returns early after
	 * SAVED and the saved broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {

		if ( (playlist != null) && (filename != null) && !"".equals(filename) ) {

			setStatus(PlaylistStatus.SAVING);
			playlistFile = new Playlist.PlaylistLoader(playlist);
			if (playlistFile == null) {
				return;
			}

			try {
				playlistFile.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				sendSavedBroadcast(filename);
				return;
            
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		sendErrorBroadcast(filename, null);
	}    
    
	/**
	 * The field is set before persisting, so a broadcast built right after uses the new value.
	 */
	private void setStatus(PlaylistStatus statusValue) {
		//get access to the status value being shared between threads
		status = statusValue;
		saveStatus("STATUS",statusValue);
	}

	private void sendSavedBroadcast(String filename) {
		Intent broadcast = null;

		//send success message in broadcast
		broadcast = new Intent();
		broadcast.setAction(PLAYLIST_SAVED_BROADCAST);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
	}

	private void saveStatus(String preferenceName, PlaylistStatus statusValue) {
		SharedPreferences pref = null;
		SharedPreferences.Editor edit = null;
		pref = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (pref != null) {
			edit = pref.edit();
			if (edit != null) {
				edit.putString(preferenceName, statusValue.name());
				// commit writes synchronously, so the value is stored before the next step and
				// other components reading the preferences see it.
				edit.commit();
			}
		}
	}
    
	/**
	 * The broadcast manager is obtained here because onCreate runs before any intent is handled,
	 * and every send path relies on it.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		//obtain access to local broadcast manager
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * The loader is left alone while SAVING so a save in progress is not cut short; only a running
	 * or pending loader or expander is marked cancelled.
	 */
	@Override
	public void onDestroy() {
		//stop child threads
		if ( (status != PlaylistStatus.SAVING) && (playlistFile != null) ) {
			if (playlistFile.isRunning() || playlistFile.isPending()) {
				playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}

		if ( (playlistExpander != null) && (playlistExpander.isRunning() || playlistExpander.isPending()) ) {
			playlistExpander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Playlist playlist;
		String playlistId;
		Intent broadcast = null;
		Resources resources = null;

		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day when the extra is missing; createLoadIntent always passes 0.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE,
								DEFAULT_MAX_AGE);
				if ( (filename != null) && !"".equals(filename) ) {
					playlist = loadPlaylist(filename, maxAgeMillisecs);
					// Any cancellation, whether the service flag, loader or expander, yields
					// CANCELLED_LOADING even if a playlist was read.
					if ( (!cancelled) &&
							((playlistFile == null) || (!playlistFile.isCancelled())) &&
							((playlistExpander == null) || (!playlistExpander.isCancelled())) ) {

						if (playlist != null) {
							//set playlist content
							if (playlist != null) {
								//send success message in broadcast
								broadcast = new Intent();
								broadcast.setAction(PLAYLIST_LOADED_BROADCAST);
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = playlist;
								broadcast.putExtra(EXTRA_FILENAME, filename);
								broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(broadcast);
							}
						} else {
							//send no history available message in broadcast
							broadcast = new Intent();
							broadcast.setAction(PLAYLIST_NOT_LOADED_BROADCAST);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The status explains the miss: STALE, NOT_FOUND or ERROR_LOADING.
							broadcast.putExtra(EXTRA_STATUS, status.name());
							broadcast.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(broadcast);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						sendErrorBroadcast(filename, null);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendErrorBroadcast(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// Expansion works on whatever playlist is current; if none, it ends with
				// ERROR_EXPANDING and no playlist id.
				playlist = currentPlaylist;
				if (playlist != null) {
					playlistId = playlist.id;
					final Playlist loadedPlaylist = playlist;

					int playlistResId = intent.getIntExtra(EXTRA_FILES, 0);
					String[] psPlaylistUrls = null;
					int titlesResId = intent.getIntExtra(EXTRA_TITLES, 0);
					String[] psTitles = null;
					int descrResId = intent.getIntExtra(EXTRA_DESCRIPTIONS, 0);
					String[] psDescriptions = null;
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES, 0);
					String[] psTrackTypes = null;
					String filename = intent
							.getStringExtra(EXTRA_FILENAME);
					boolean saveAferExpanding = intent
							.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
									false);
					// An empty filename turns saving off; a null one leaves the flag as sent, and
					// savePlaylist then reports ERROR_SAVING.
					if ("".equals(filename)) {
						saveAferExpanding = false;
					}

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, playlistId);
						playlist = null;
						return;
					} else if (playlist != null) {
						resources = getResources();
						if (resources != null) {
							// The expander starts from the current id and title, takes the
							// remaining metadata from the loaded playlist, then gets its tracks
							// from the four resource arrays.
							playlistExpander = new Playlist.PlaylistExpander(
									playlist.id, playlist.title);
							if (playlistExpander != null) {
								//get data to expand the playlist
								psPlaylistUrls = resources.getStringArray(playlistResId);
								psTitles = resources.getStringArray(titlesResId);
								psDescriptions = resources
										.getStringArray(descrResId);
								psTrackTypes = resources.getStringArray(trackTypesResId);

								//copy data from loaded playlist
								playlistExpander.title = playlist.title;
								playlistExpander.author = playlist.author;
								playlistExpander.description = playlist.description;
								playlistExpander.artwork = playlist.artwork;
								playlistExpander.shuffleMode = playlist.shuffleMode;
								// The playlist returned by expand replaces the loaded one; a null
								// result leads to ERROR_EXPANDING below.
								playlist = playlistExpander.setTracks(psPlaylistUrls, psTitles, psDescriptions, psTrackTypes).expand();
							} else {
								playlist = null;
							}
						} else {
							playlist = null;
						}
					}
					// Cancellation is checked after expansion and takes priority over any result.
					if ( (playlistExpander != null) && (playlistExpander.isCancelled()) ) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, playlistId);
						return;
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						//notify the audio service about the expanded playlist
						AudioService.onPlaylistExpanded(playlist);
						if (playlist != null) {
							//send success message in broadcast
							broadcast = new Intent();
							broadcast.setAction(PLAYLIST_EXPANDED_BROADCAST);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcast);
						}
						// Saving after expanding moves status on from EXPANDED to SAVING and then
						// SAVED or ERROR_SAVING.
						if (saveAferExpanding) {
							savePlaylist(playlist, intent
									.getStringExtra(EXTRA_FILENAME));
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						sendErrorBroadcast(null, playlistId);
					}

				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendErrorBroadcast(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Saves the current playlist; savePlaylist sets SAVING again itself.
				setStatus(PlaylistStatus.SAVING);
				playlist = currentPlaylist;
				savePlaylist(playlist, intent.getStringExtra(EXTRA_FILENAME));
			}
		}
	}
    
	/**
	 * The status name is always included, so callers set the status first; filename and playlist
	 * id are added only when not null.
	 */
	private void sendErrorBroadcast(String filename, String playlistId) {
		Intent broadcast = null;
		
		//send error message in broadcast
		broadcast = new Intent();
		broadcast.setAction(ERROR_BROADCAST);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if(filename != null) {
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if(playlistId != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcast);
	}
    
	/**
	 * Runs on the main thread, so a cancel reaches work already running on the worker; the intent
	 * is still passed to super, and onHandleIntent ignores it because no branch matches its
	 * action.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				//cancel all running tasks
				cancelled = true;
				if (playlistFile != null) {
					playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}
    
	//*************** Accessors ****************
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * These accessors read the persisted status, so they report the last step written even when no
	 * service instance is running.
	 */
	static boolean isExpanding(ContextWrapper aContext) {
		boolean result;

		PlaylistStatus status = readStatus(aContext);
		result = (status == PlaylistStatus.EXPANDING);

		return result;
	}

	static boolean isLoadingOrExpanding(ContextWrapper aContext) {
		boolean result;

		PlaylistStatus status = readStatus(aContext);
		result = (status == PlaylistStatus.LOADING)
				|| (status == PlaylistStatus.EXPANDING);

		return result;
	}

	static boolean isSavingOrExpanding(ContextWrapper aContext) {
		boolean result;

		PlaylistStatus status = readStatus(aContext);
		result = (status == PlaylistStatus.SAVING)
				|| (status == PlaylistStatus.EXPANDING);

		return result;
	}
}
