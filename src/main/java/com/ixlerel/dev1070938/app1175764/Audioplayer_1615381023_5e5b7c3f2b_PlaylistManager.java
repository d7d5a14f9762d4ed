/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * reports each outcome through LocalBroadcastManager and records progress as a PlaylistStatus.
 * Every status change goes through setStatus, which also writes it to private SharedPreferences,
 * so the static helpers such as readStatus and isLoadingOrExpanding can query it from any context
 * without a service instance. The static cachedPlaylist links the actions: a successful load or
 * expand stores its result there, EXPAND reads it as its source, and SAVE writes it to a file.
 * Cancel requests are acted on in onStartCommand on the main thread, which flags the running
 * loader or expander, and onHandleIntent checks those flags after its work returns.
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

public class Audioplayer_1615381023_5e5b7c3f2b_PlaylistManager extends IntentService {
    // Actions handled by this service
    private static final String ACTION_LOAD =
    		getActionPrefix() + "action.LOAD";
    private static final String ACTION_EXPAND =
    		getActionPrefix() + "action.EXPAND";
    private static final String ACTION_SAVE =
    		getActionPrefix() + "action.SAVE";
    private static final String ACTION_CANCEL =
    		getActionPrefix() + "action.CANCEL";
    
    /**
     * Extra keys shared by the request intents this service reads and the broadcasts it sends; the
     * four *_RES_ID extras name string-array resources used by EXPAND.
     */
    public static final String PLAYLIST_ID_EXTRA = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.PLAYLIST_ID";
	public static final String FILENAME_EXTRA = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME";
	public static final String STATUS_EXTRA = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.STATUS";
	public static final String FILES_RES_ID_EXTRA = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILES_RES_ID";
	public static final String TITLES_RES_ID_EXTRA = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TITLES_RES_ID";
	public static final String DESCRIPTIONS_RES_ID_EXTRA = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String TRACK_TYPES_RES_ID_EXTRA = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String SAVE_AFTER_EXPANDING_EXTRA = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * Age limit in milliseconds for LOAD. A value of 0 or less turns off the staleness check, and
	 * an intent without this extra gets 86400000 ms, which is 24 hours.
	 */
	public static final String MAX_AGE_MILLISECS_EXTRA = "com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/**
	 * Broadcast actions sent through LocalBroadcastManager, so only receivers registered in this
	 * app's process get them; each one carries CATEGORY_DEFAULT.
	 */
	static final String ACTION_BROADCAST_PLAYLIST_LOADED = 
			getActionPrefix() + "broadcast.PLAYLIST_LOADED";
	static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = 
			getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	static final String ACTION_BROADCAST_PLAYLIST_EXPANDED = 
			getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
	static final String ACTION_BROADCAST_PLAYLIST_SAVED = 
			getActionPrefix() + "broadcast.PLAYLIST_SAVED";
	static final String ACTION_BROADCAST_ERROR = 
			getActionPrefix() + "broadcast.ERROR";
	
	/**
	 * Key under which setStatus stores the status name; readStatus parses it back with
	 * PlaylistStatus.valueOf.
	 */
	private static final String STATUS_PREF_ENTRY = "STATUS";
    
    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent and its helpers run on the worker thread, and both sides read and write them.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Holds the loader of the current load or save; savePlaylist replaces it, so it does not
     * always belong to a load.
     */
    private volatile Playlist.PlaylistLoader playlistStorage;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Set only by a CANCEL intent in onStartCommand; onHandleIntent checks it after loading and
     * before expanding.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    /**
     * Static, so it outlives a single service instance; other classes reach it through
     * getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist cachedPlaylist;
    

    public Audioplayer_1615381023_5e5b7c3f2b_PlaylistManager() {
        super(Audioplayer_1615381023_5e5b7c3f2b_PlaylistManager.class.getSimpleName());
    }

	public static String getActionPrefix() {
		return "com.ixlerel.dev1070938.app1175764.Audioplayer_1615381023_5e5b7c3f2b.PlaylistManager.";
	}

	/**
	 * Builds an explicit LOAD intent with max age 0, which skips the staleness check in
	 * loadPlaylist, so the file is read however old it is.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent i = new Intent(ACTION_LOAD, null, context, 
				Audioplayer_1615381023_5e5b7c3f2b_PlaylistManager.class);
		i.putExtra(FILENAME_EXTRA, filename);
		i.putExtra(MAX_AGE_MILLISECS_EXTRA, (long) 0);
		return i;
	}

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
    	// A save in progress also lives in playlistStorage, so the loader is flagged CANCELLED
    	// only when status is not SAVING, which lets a save finish.
    	if (status != PlaylistStatus.SAVING) {
	    	if (playlistStorage != null) {
	    		if (playlistStorage.isRunning() || playlistStorage.isPending()) {
	        		// cancel loading
	        		playlistStorage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	        	}
	    	}
    	}
    	
    	if (expander != null) {
    		if (expander.isRunning() || expander.isPending()) {
    			// cancel expanding
    			expander.cancel();
    		}
    	}
    	
    	super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
            	// LOADING is persisted before any check, so isLoadingOrExpanding reports true for
            	// the whole request.
            	setStatus(PlaylistStatus.LOADING);
            	Playlist playlist = null;
            	final String filename = intent.getStringExtra(FILENAME_EXTRA);
            	final long playlistMaxAge = intent.getLongExtra(
            			MAX_AGE_MILLISECS_EXTRA, 
            			86400000L);
            	
            	// A null or empty filename fails at once with ERROR_LOADING; the error broadcast
            	// carries the status, plus the filename only when it is the empty string rather
            	// than null.
            	if (filename == null || "".equals(filename)) {
                	setStatus(PlaylistStatus.ERROR_LOADING);
                	
                	broadcastError(filename, null);
                	return;
            	}
            	
            	// The staleness check, the file read and AudioService.onPlaylistLoaded all happen
            	// inside loadPlaylist.
            	playlist = loadPlaylist(filename, playlistMaxAge);
            	
            	// Checked after loading because a cancel from onStartCommand can arrive meanwhile.
            	if (cancelled || (playlistStorage != null && playlistStorage.isCancelled())
            			|| (expander != null && expander.isCancelled())) {
            		// if cancelled
                	setStatus(PlaylistStatus.CANCELLED_LOADING);

                	broadcastError(filename, null);
                	return;
        		}
            	
            	if (playlist != null) {
	        		// playlist loaded
	              	// notify activity
	            	if (playlist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	                	// The playlist is cached before the broadcast is sent, so a receiver
	                	// calling getCurrentPlaylist gets this playlist.
	                	cachedPlaylist = playlist;
						broadcastIntent.putExtra(FILENAME_EXTRA, filename);
						broadcastIntent.putExtra(PLAYLIST_ID_EXTRA, playlist.id);
						broadcastManager.sendBroadcast(broadcastIntent);
	            	}

              	} else {
            		// failed to load playlist
              		Intent intentToBroadcast = new Intent();
    				// STATUS_EXTRA carries whatever status loadPlaylist left, such as STALE or
    				// NOT_FOUND, so receivers can tell why loading failed.
    				intentToBroadcast.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
    				intentToBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
    				intentToBroadcast.putExtra(STATUS_EXTRA, status.name());
    				intentToBroadcast.putExtra(FILENAME_EXTRA, filename);
    				broadcastManager.sendBroadcast(intentToBroadcast);
              	}
        	
            } else if (ACTION_EXPAND.equals(action)) {
            	setStatus(PlaylistStatus.EXPANDING);
            	Playlist sourcePlaylist = null;
            	Playlist playlist = null;
            	String playlistId = null;
            	int filesResId = intent.getIntExtra(FILES_RES_ID_EXTRA, 0);
            	int titlesResId = intent.getIntExtra(TITLES_RES_ID_EXTRA, 0);
            	int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID_EXTRA, 0);
            	int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID_EXTRA, 0);
            	String filename = intent.getStringExtra(FILENAME_EXTRA);
            	// Saving needs the extra set to true and a filename other than the empty string; a
            	// null filename passes this test, and savePlaylist then reports ERROR_SAVING.
            	boolean saveAfterExpanding = !"".equals(filename) && 
            			intent.getBooleanExtra(SAVE_AFTER_EXPANDING_EXTRA, false);
          	
            	// The source is whatever the last load, expand or setCurrentPlaylist left in the
            	// static cache; with none, expansion fails with ERROR_EXPANDING.
            	sourcePlaylist = cachedPlaylist;

            	if (sourcePlaylist == null) {
                	setStatus(PlaylistStatus.ERROR_EXPANDING);
                	
                	broadcastError(null, null);
                	return;
            	}
            	
            	playlistId = sourcePlaylist.id;
            	
            	if (cancelled) {
            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            		
            		broadcastError(null, sourcePlaylist.id);
            		return;
            	} else if (sourcePlaylist != null) {
	            	Resources res = getResources();
	            	
	            	if (res != null) {
	            		// The expander is kept in a field so that onStartCommand or onDestroy can
	            		// cancel it while expand runs on this thread.
	            		expander = 
	            				new Playlist.PlaylistExpander(sourcePlaylist.id, 
	            						sourcePlaylist.title);
	            		
	            		if (expander != null) {
	                		final String[] files = res.getStringArray(filesResId);
	                		final String[] titles = res.getStringArray(titlesResId);
	                		final String[] descriptions = res.getStringArray(descriptionsResId);
	                		final String[] trackTypes = res.getStringArray(trackTypesResId);
	                		
	                		// The expander starts from the source playlist's own files, titles,
	                		// descriptions, track types and shuffle mode; setTracks then passes in
	                		// the four resource arrays, and expand builds the result.
	                		expander.files = sourcePlaylist.files;
	                		expander.descriptions = sourcePlaylist.descriptions;
	                		expander.titles = sourcePlaylist.titles;
	                		expander.trackTypes = sourcePlaylist.trackTypes;
	                		expander.shuffleMode = sourcePlaylist.shuffleMode;
	                		
	                		playlist = expander.setTracks(files, titles, descriptions, trackTypes).expand();
	            		}
	            	}
            	}
            	
            	// The main thread can cancel the expander while expand runs, so this check comes
            	// before the result is used.
            	if (expander != null && expander.isCancelled()) {
            		// if cancelled
                	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                	
                	broadcastError(null, playlistId);
                	return;
        		}
            			
            	if (playlist != null) {
	        		// playlist expanded
            		setStatus(PlaylistStatus.EXPANDED);
            		// AudioService is given the expanded playlist.
            		AudioService.onPlaylistExpanded(playlist);

	            	// notify activity
	            	if (playlist != null) {
	            		Intent intentToBroadcast = new Intent();
	    				intentToBroadcast.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
	    				intentToBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
	                	// Cached before sending, as with LOAD, so receivers can read the expanded
	                	// playlist.
	                	cachedPlaylist = playlist;
	    				intentToBroadcast.putExtra(PLAYLIST_ID_EXTRA, playlist.id);

	    				broadcastManager.sendBroadcast(intentToBroadcast);
	            	}

	        		// Saving runs after the EXPANDED broadcast, so receivers see EXPANDED first
	        		// and then either SAVED or an error.
	        		if (saveAfterExpanding) {
	        			savePlaylist(playlist, filename);
	        		}
            	} else {
            		// failed to expand playlist
                	setStatus(PlaylistStatus.ERROR_EXPANDING);
                	
                	broadcastError(null, playlistId);
              	}
        	
            } else if (ACTION_SAVE.equals(action)) {
            	setStatus(PlaylistStatus.SAVING);

            	final String filename = intent.getStringExtra(FILENAME_EXTRA);
            	// Saves whatever is cached; with no cached playlist or no filename, savePlaylist
            	// ends in ERROR_SAVING.
            	savePlaylist(cachedPlaylist, filename);
              	
            } else if (ACTION_CANCEL.equals(action)) {
            	// cancelling is handled in onStartCommand
            }
        }
    }

	/**
	 * Returns null when the playlist is stale, missing, unreadable or its loader is already
	 * cancelled or failed; status records which. The loader is stored in playlistStorage so a
	 * cancel can reach it.
	 */
	private Playlist loadPlaylist(String filename, long playlistMaxAge) {
		Playlist playlist = null;
		playlistStorage = new Playlist.PlaylistLoader();
    	if (playlistStorage == null)
    		return null;
        
    	try {
    		final Context context = this;

    		// The time is taken before open, so the time spent opening doesn't count toward the
    		// playlist's age.
    		long now = System.currentTimeMillis();

    		playlistStorage.open(context, filename);
    		
    		// If open left the loader cancelled or failed, null is returned and status becomes
    		// CANCELLED_LOADING or ERROR_LOADING.
    		if (!playlistStorage.isCancelled() && !playlistStorage.isFailed()) {
    			long age = now - playlistStorage.timestamp;
    			
    			// Example: with maxAge 86400000 and a timestamp 90000000 ms before now, age is
    			// 90000000, which is over the limit, so the result is STALE. A timestamp later
    			// than now gives a negative age and is stale too, and maxAge 0 skips the test.
    			if (playlistMaxAge > 0 && (age < 0 || age > playlistMaxAge)) {
            		setStatus(PlaylistStatus.STALE);
    				return null;
    			}
        		
    			playlist = playlistStorage.read(context);
        		
        		setStatus(PlaylistStatus.FRESH);
        		
        		// AudioService is told here, before onHandleIntent sends PLAYLIST_LOADED.
        		AudioService.onPlaylistLoaded(playlist);
        	} else {
        		setStatus(playlistStorage.isCancelled()
        				? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
        	}
		} catch (FileNotFoundException e) {
			// FileNotFoundException is caught before its superclass IOException, so a missing file
			// reports NOT_FOUND rather than ERROR_LOADING.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			// error other than FileNotFound
			e.printStackTrace();
			
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
    	
		return playlist;
	}
	
    /**
     * Saves through a new loader built from the playlist and stored in playlistStorage while
     * status is SAVING. Success sends PLAYLIST_SAVED; bad input or an IOException sends ERROR with
     * ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
    	if (playlist == null || filename == null || "".equals(filename)) {
    		setStatus(PlaylistStatus.ERROR_SAVING);
    		broadcastError(filename, null);
    		return;
    	}

		setStatus(PlaylistStatus.SAVING);
    	playlistStorage = 
    			new Playlist.PlaylistLoader(playlist);
        
    	if (playlistStorage == null)
    		// don't save the playlist
    		return;
           
    	try {
    		playlistStorage
       			.save(this, filename);
       	} catch (IOException e) {
			e.printStackTrace();

			setStatus(PlaylistStatus.ERROR_SAVING);

			broadcastError(filename, null);
			return;
       	}
		
		setStatus(PlaylistStatus.SAVED);

		broadcastPlaylistSaved(filename);
    }

	/**
	 * commit blocks until the value is written, so a readStatus call made right after sees the new
	 * status.
	 */
	private void setStatus(PlaylistStatus newStatus) {
    	status = newStatus;
    	
    	saveStatus(STATUS_PREF_ENTRY, newStatus);
    }

	private void broadcastPlaylistSaved(String filename) {
		Intent intentToBroadcast = new Intent();
		intentToBroadcast.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
		intentToBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
		intentToBroadcast.putExtra(FILENAME_EXTRA, filename);
		broadcastManager.sendBroadcast(intentToBroadcast);
	}

	/**
	 * Returns UNKNOWN when no entry is stored; otherwise the stored name is parsed with valueOf,
	 * so it has to match a PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
    	PlaylistStatus savedStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = context.getSharedPreferences(
				"com.ixlerel.dev1070938.app1175764.Audioplayer_1615381023_5e5b7c3f2b.PlaylistManager",
				Context.MODE_PRIVATE);

		if (sp != null) {
			if (sp.contains(STATUS_PREF_ENTRY)) {
				savedStatus = PlaylistStatus.valueOf(sp.getString(STATUS_PREF_ENTRY, 
						PlaylistStatus.UNKNOWN.name()));
			}
		}
		
		return savedStatus;
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences sp = getSharedPreferences(
				"com.ixlerel.dev1070938.app1175764.Audioplayer_1615381023_5e5b7c3f2b.PlaylistManager",
				Context.MODE_PRIVATE);
		
		if (sp != null) {
			SharedPreferences.Editor spe = sp.edit();
			
			if (spe != null) {
				spe.putString(key, status.name());
				spe.commit();
			}
		}
	}
	
	/**
	 * Error broadcasts always carry the current status name; filename and playlist id are added
	 * only when non-null, so receivers have to allow either one to be absent.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intentToBroadcast = new Intent();
		intentToBroadcast.setAction(ACTION_BROADCAST_ERROR);
		intentToBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        intentToBroadcast.putExtra(STATUS_EXTRA, status.name());
		
		if (filename != null) {
			intentToBroadcast.putExtra(FILENAME_EXTRA, filename);
		}
		if (playlistId != null) {
			intentToBroadcast.putExtra(PLAYLIST_ID_EXTRA, playlistId);
		}
		
        broadcastManager.sendBroadcast(intentToBroadcast);
	}

	/**
	 * Lets other code replace the playlist that EXPAND and SAVE read.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		cachedPlaylist = playlist;
	}



	/**
	 * Runs on the main thread as soon as an intent arrives, unlike onHandleIntent, which waits its
	 * turn on the worker queue; that is why CANCEL is handled here, flagging the loader and
	 * expander the worker may be running.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
          		// set cancelled flag
          		cancelled = true;

          		if (playlistStorage != null) {
          			playlistStorage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
          		}
          		
          		if (expander != null) {
          			expander.cancel();
          		}
          		
          		// super.onStartCommand below still queues the CANCEL intent, and onHandleIntent
          		// does nothing with it.
          		stopSelf();
          	}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}



	static Playlist getCurrentPlaylist() {
		return cachedPlaylist;
	}
	
	/**
	 * These helpers read the persisted value, so they work without a running service but report
	 * whatever status was last written.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);

		return status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);

		return status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING;
	}
}
