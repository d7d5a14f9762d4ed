/*
 * Shows a playlist of audio tracks in a RecyclerView and drives playback through a bound
 * AudioService, sending it action intents and reacting to its local broadcasts to update the seek
 * bar, times, title and play/pause buttons. The playlist is either built at once from resource
 * arrays or, when those arrays are expandable, loaded or expanded by the PlaylistManager service,
 * whose broadcasts replace the playlist field, reapply the stored shuffle and repeat modes and
 * hand the result to the audio service. Long-press menu items set ringtones through a
 * write-settings then storage permission chain ending at SetRingtoneService, share a text line,
 * show track info through a progress dialog whose fetch task then opens the info dialog, and
 * manage cached downloads through AudioCacheService. onStart binds both services and registers the
 * receivers and onStop undoes this, so service fields and cached views can be null in between and
 * most methods check them first.
 */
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
import android.content.res.Resources;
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
 * Acts as its own track-list item-click and context-menu listener and as click listener for the
 * control buttons, so the adapter and each button wired in onCreate call back into this class,
 * which routes by row position or view id.
 */
public class Audioplayer_1615381278_c416b8312e
	extends AndromoActivity
	implements TrackListAdapter.ItemClickListener, TrackListAdapter.ContextMenuListener, View.OnClickListener
{
	/**
	 * Name of the saved playlist file, passed to the PlaylistManager for load, expand and save
	 * requests and used for the load intent attached to downloaded-track playback.
	 */
	private static final String CURRENT_PLAYLIST_FILENAME = "Audioplayer_1615381278_c416b8312e_playlist.json";
	/**
	 * Key given to the PlaylistExpander built in onCreate and to the one built in
	 * startPlaylistExpand.
	 */
	private static final String PLAYLIST_ID = "Audioplayer_1615381278_c416b8312e/playlist_37";
	/**
	 * This and CACHE_LOAD_FILENAME go to the cache service as soon as it connects, as its current
	 * file and as the file to load when missing.
	 */
	private static final String AUDIO_CACHE_FILENAME = "audio_cache.dat";
	private static final String CACHE_LOAD_FILENAME = "Audioplayer_1615381278_c416b8312e_cache.dat";

	/**
	 * -1 means not yet resolved; onCreate fills it from AppColors.getThemeId, and both share paths
	 * use it to look up the app name for their fallback text.
	 */
	int themeColor = -1;

	/**
	 * Set true when a non-configuration instance is retained and back to false in onPause.
	 */
	private boolean configChanging;
	/**
	 * Display rotation read in onCreate; -1 until then.
	 */
	private int rotation = -1;
	private static boolean initialized = true;

	private CacheHelper serviceRequest;

	/**
	 * Ringtone request carried across the permission dialogs, the system settings screen and the
	 * permission callback; -1 in both fields means nothing is pending, and the paths that end a
	 * request reset both.
	 */
	private int pendingRingtoneType = -1;
	private int pendingTrackIndex = -1;


	/**
	 * Stores the request first, because the dialog listener and onRequestPermissionsResult read
	 * the pending fields rather than the arguments. With storage already granted it sets the sound
	 * at once; otherwise it asks, with or without a rationale dialog, using the sound type
	 * (RINGTONE, NOTIFICATION or ALARM) as the request code so the result callback can tell which
	 * sound to set.
	 */
	private void requestStoragePermission(int whichSound, int trackIndex) {
		pendingRingtoneType = whichSound;
		pendingTrackIndex = trackIndex;
		int res_id_question;
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				res_id_question = R.string.file_save_permission_request;
				DialogInterface.OnClickListener
						positiveListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// The same listener serves both dialog buttons; only the positive one goes
						// on to the system request, again coded by pendingRingtoneType, while any
						// other button drops the pending request.
						switch (arg1) {
							// Yes button clicked
							case DialogInterface.BUTTON_POSITIVE:
								{
									ActivityCompat.requestPermissions(Audioplayer_1615381278_c416b8312e.this,
												new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
												pendingRingtoneType);
									break;
								}
							// No button clicked
							case DialogInterface.BUTTON_NEGATIVE:
								{
									pendingRingtoneType = -1;
									pendingTrackIndex = -1;
									break;
								}
							//Cancelled by back button
							default:
								{
									pendingRingtoneType = -1;
									pendingTrackIndex = -1;
									break;
								}
						}
					}
				};
				DialogInterface.OnCancelListener
						cancelListener = new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						// Back-button dismissal drops the request exactly as the negative button
						// does.
						pendingRingtoneType = -1;
						pendingTrackIndex = -1;
					}
				};
				showPermissionDialog(
						getString(res_id_question),
						positiveListener,
						cancelListener
				);
			} else {
				// No explanation needed, we can request the permission.
				// The request code is the sound type, which the callback checks.
				ActivityCompat.requestPermissions(this,
						new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
						whichSound);
			}
		} else {
			// Already granted!
			switch (whichSound) {
				// Maps the activity's menu constants to RingtoneManager types; any other value
				// sets nothing but still reaches the reset below.
				case RINGTONE:
					setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
					break;
				case NOTIFICATION:
					setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case ALARM:
					setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
					break;
			}
			// The request has been served here, so nothing stays pending for a later callback.
			pendingRingtoneType = -1;
			pendingTrackIndex = -1;
		}
	}

	/**
	 * Asks the PlaylistManager service to load the saved playlist file with a maximum age; callers
	 * pass 24 h, which is 24 × 60 × 60 × 1000 = 86,400,000 ms, or 0 when restoring with the info
	 * dialog shown or a fetch pending. The outcome arrives as a PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED broadcast to PlaylistManagerReceiver.
	 */
	private void startPlaylistLoad(long maxAgeMillis) {
		Intent i = new Intent("com.ixlerel.dev1070938.app1175764.Audioplayer_1615381278_c416b8312e.PlaylistManager.action.LOAD",
				null, this, Audioplayer_1615381278_c416b8312e_PlaylistManager.class);
		i.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME", CURRENT_PLAYLIST_FILENAME);
		i.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(i);
	}


	/**
	 * True while the track-info dialog is meant to be visible; cleared by its OK button or cancel,
	 * saved across recreation, and checked by onPrepareDialog before filling the view.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	/**
	 * The trackInfo strings and scroll offset hold the dialog's contents so onSaveInstanceState
	 * can save them and onPrepareDialog can refill a recreated dialog.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * Track whose info is being fetched; set before the progress dialog is shown, read when that
	 * dialog is prepared, saved while non-null, and cleared once a result, cancel or failure
	 * arrives.
	 */
	AudioItem pendingTrackItem;
	/**
	 * Running fetch task, cancelled when the progress dialog is cancelled or the activity is
	 * destroyed.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Uri of the last live stream whose metadata fetch reported an error; later requests for that
	 * same uri skip the network and show the info without listener figures.
	 */
	volatile String lastBadHtml;


	/**
	 * Clears the fetch state, then builds and shows the info dialog inside a handler post, so a
	 * fetch callback can call it and the dialog work still runs on the handler's thread. Artist,
	 * album and year are blanked here; the tag-based path in onPrepareDialog fills them instead.
	 */
	void showTrackInfo(final AudioItem track, final ShoutcastMetadata metadata) {
		trackInfoTask = null;
		pendingTrackItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(DIALOG_GETTING_TRACK_INFO);
					String titleValue;
					String shoutcastValue;
					// metadata is compared by reference with the empty() instance, which callers
					// pass to mean no listener data. With song text the title gets a blank line
					// and the song: title "Radio" with song "Tune" gives "Radio", two line
					// separators, then "Tune".
					if (metadata != null && metadata != ShoutcastMetadata.empty()) {
						String newLine = System.getProperty("line.separator");
						if (metadata.getSongTitle().length() > 0) {
							titleValue = track.title + newLine + newLine + metadata.getSongTitle();
						} else {
							titleValue = track.title;
						}
						// A nonzero status selects the online text; the current, peak and maximum
						// listener lines and the bitrate follow, each formatted from its resource
						// and joined by the system line separator.
						shoutcastValue = getString(metadata.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) +
								newLine +
								getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners) +
								newLine +
								getString(R.string.metadata_peak_listeners, metadata.peakListeners) +
								newLine +
								getString(R.string.metadata_max_listeners, metadata.maxListeners) +
								newLine +
								getString(R.string.metadata_bitrate, metadata.bitrate);
					} else {
						titleValue = track.title;
						shoutcastValue = "";
					}

					trackInfoTitle = titleValue;
					trackInfoShoutcast = shoutcastValue;
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = track.description;
					// The scroll offset restarts at the top for each newly shown track;
					// onPrepareDialog posts a scroll to this value.
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);

					isNewHtml(track.uri);
				}
			});
		}
	}


	/**
	 * True for a non-null uri that differs from the last failed one; while lastBadHtml is still
	 * null, any non-null uri counts as new.
	 */
	private boolean isNewHtml(String p_html) {
		return p_html != null && !p_html.equals(lastBadHtml);
	}


	/**
	 * Builds the share text. For example, title "Song", artist "A", no album and year "2001" give
	 * "Song (A, 2001)", and a URL track then gets a space and its uri appended. With no title the
	 * uri alone is used; with neither, the result is an empty string.
	 */
	private String nowListeningText(AudioItem trackItem) {
		String nowListening = "";
		if (trackItem != null) {
			String item_title = trackItem.title;
			if (item_title != null && item_title.length() > 0) {
				String item_artist = trackItem.artist;
				String item_album = trackItem.album;
				String item_year = trackItem.year;
				boolean has_artist = item_artist != null && item_artist.length() > 0;
				boolean has_album = item_album != null && item_album.length() > 0;
				boolean has_year = item_year != null && item_year.length() > 0;
				if (has_artist || has_album || has_year) {
					nowListening = item_title + " (";
					// Without an artist the album leads: title "Song", album "B", year "2001" give
					// "Song (B, 2001)", and with only a year the result is "Song (2001)".
					if (has_artist) {
						nowListening += item_artist;
						if (has_album) {
							nowListening += ", " + item_album;
						}
						if (has_year) {
							nowListening += ", " + item_year;
						}
					} else if (has_album) {
						nowListening += item_album;
						if (has_year) {
							nowListening += ", " + item_year;
						}
					} else if (has_year) {
						nowListening += item_year;
					}
					nowListening += ")";
				} else {
					nowListening = item_title;
				}
				if (trackItem.isRemote()) {
					if (nowListening.length() > 0) {
						nowListening += " ";
					}
					nowListening += trackItem.uri;
				}
			} else {
				String item_file = trackItem.uri;
				if (item_file != null && item_file.length() > 0) {
					nowListening = trackItem.uri;
				}
			}
		}
		// An empty result stays empty instead of being wrapped in listening_to, so callers can
		// detect it and substitute the app name.
		return nowListening.length() > 0 ? this.getString(R.string.listening_to, nowListening) : "";
	}


	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	/**
	 * primaryColor and accentColor share the same starting value until applyThemeColors assigns
	 * them; the indicator updates read both.
	 */
	private int primaryColor = -536870913;
	private int accentColor = -536870913;

	/**
	 * A maybePrimary of -1 derives the primary as the contrast color of the toolbar theme; if that
	 * theme attribute doesn't resolve, primaryColor keeps its previous value. The accent is the
	 * toolbar theme's inactive color against that primary. Transport buttons, title and times are
	 * tinted with the primary, the shuffle and repeat indicators with the accent.
	 */
	private void applyThemeColors(int maybePrimary) {
		int primary = maybePrimary;
		if (maybePrimary == -1) {
			int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
			if (toolbarTheme != 0) {
				primary = ThemeUtils.getContrastColor(ThemeUtils.getThemeColor(this, toolbarTheme));
				primaryColor = primary;
			}
		} else {
			primaryColor = maybePrimary;
		}
		// Starting from the primary means the accent equals it whenever no toolbar theme resolves
		// below.
		accentColor = primaryColor;
		int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
		if (toolbarTheme != 0) {
			accentColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemeColor(this, toolbarTheme), primaryColor);
		}

		ImageView img;
		TextView txt;

		img = (ImageView) findViewById(R.id.play);
		if (img != null) {
			img.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}

		img = (ImageView) findViewById(R.id.pause);
		if (img != null) {
			img.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}

		txt = (TextView) findViewById(R.id.track_title);
		if (txt != null) {
			txt.setTextColor(primaryColor);
		}

		txt = (TextView) findViewById(R.id.time_current);
		if (txt != null) {
			txt.setTextColor(primaryColor);
		}

		img = (ImageView) findViewById(R.id.prev);
		if (img != null) {
			img.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}

		img = (ImageView) findViewById(R.id.next);
		if (img != null) {
			img.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
		}

		// Indicators start in the accent color; updateShuffleIndicator and updateRepeatIndicator
		// later switch them to the primary when their mode is on.
		img = (ImageView) findViewById(R.id.indicator_shuffle);
		if (img != null) {
			img.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}

		img = (ImageView) findViewById(R.id.indicator_repeat);
		if (img != null) {
			img.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}

		txt = (TextView) findViewById(R.id.time_total);
		if (txt != null) {
			txt.setTextColor(primaryColor);
		}
	}


	/**
	 * Checks run in order: mounted external storage, a playlist, a valid index, then the track
	 * kind, and only a passing track is handed to SetRingtoneService together with the playlist
	 * folder and the RingtoneManager type. Each failure shows a toast; the type names in those
	 * toasts come from ringtoneTypeName, which accepts the three RingtoneManager types the callers
	 * pass.
	 */
	private void setRingtone(int position, int ringtoneType) {
		if (!isExternalStorageMounted()) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
			return;
		}

		AudioItem track = null;
		if (playlist != null) {
			if (playlist.isValidIndex(position)) {
				track = playlist.getItem(position);
			}
			// An invalid index leaves track null, which lands on the could-not-get-item toast.
			if (track != null) {
				if (track.type.isLiveStream()) {
					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)),
							Toast.LENGTH_LONG).show();

				} else if (!hasTelephony() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG).show();
				} else {
					Intent i = new Intent(this, SetRingtoneService.class);
					i.putExtra("com.ixlerel.dev1070938.app1175764.SetRingtoneService.AUDIO_ITEM", track);
					i.putExtra("com.ixlerel.dev1070938.app1175764.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
					i.putExtra("com.ixlerel.dev1070938.app1175764.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
					startService(i);
				}
			} else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, R.string.error_no_playlist,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Returns the localized name used in the refusal toasts; any value other than the alarm,
	 * notification or ringtone type throws IllegalArgumentException.
	 */
	private String ringtoneTypeName(int ringtoneType) {
		switch (ringtoneType) {
			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);
			default:
				throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
		}
	}

	/**
	 * Installs the adapter on first use or hands it the current playlist, restores the saved
	 * scroll position, then handles auto-play once both playlist and service exist. A
	 * launch-requested track (autoPlayTrack ≥ 0) takes priority over autoPlayFirst, and once this
	 * block runs both are consumed even when nothing plays.
	 */
	private void refreshList() {
		if (recyclerView == null) {
			return;
		}
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new TrackListAdapter(this, this, this, playlist,
						R.layout.audio_list_row_audioplayer_1615381278_c416b8312e));
		} else {
			TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}
		restoreScroll();
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean is_current_list = playlist.isSamePlaylist(audioService.getPlaylist());
				// && binds tighter than ||, so this plays when the service is stopped, or paused
				// on a different playlist; a playing service, or one paused on this playlist, is
				// left alone. Example: with the service paused on this list and autoPlayTrack 2,
				// nothing plays but autoPlayTrack still becomes -1.
				if (audioService.isStopped() || audioService.isPaused() && !is_current_list) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
			} else {
				// Returning here skips the reset below, which is harmless because the flag is
				// already false.
				if (!autoPlayFirst) {
					return;
				}
				boolean is_current_list = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || audioService.isPaused() && !is_current_list) {
					playTrack(0);
				}
			}
			autoPlayFirst = false;
		}
	}


	/**
	 * PREFS_NAME holds the shuffle and repeat modes; the list index, player state and current
	 * track keys are written instead to the activity's own getPreferences store in
	 * saveScrollState.
	 */
	private static final String PREFS_NAME = "com.ixlerel.dev1070938.app1175764.AudioActivity";
	private static final String PREFS_LIST_INDEX = "listIndex";
	private static final String PREFS_PLAYER_STATE = "playerState";
	private static final String PREFS_CURRENT_TRACK = "currentTrack";
	private static final String PREFS_PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String PREFS_REPEAT_MODE = "REPEAT_MODE";

	private SharedPreferences getPrefs() {
		return getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	}


	/**
	 * loadRepeatPref falls back to OFF when nothing is stored, so it returns null only when no
	 * preferences object is available; only then are the playlist, the service and finally OFF
	 * consulted.
	 */
	private Playlist.RepeatMode getRepeatMode() {
		Playlist.RepeatMode mode = loadRepeatPref();
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.repeatMode;
			} else {
				if (audioService != null) {
					mode = audioService.getRepeatMode();
				} else {
					mode = Playlist.RepeatMode.OFF;
				}
			}
		}
		return mode;
	}

	/**
	 * Pushes the mode to the service and the local playlist, repaints the indicator and commits it
	 * synchronously to PREFS_NAME so getRepeatMode returns it from then on; a null or empty
	 * message, as the options-menu path passes, skips the toast.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String message) {
		if (audioService != null) {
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
				editor.putString(PREFS_REPEAT_MODE, mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}


	/**
	 * valueOf needs the stored text to be a ShuffleMode constant name and throws
	 * IllegalArgumentException otherwise; setPlaylistMode stores mode.name(), which meets that.
	 */
	private Playlist.ShuffleMode loadShuffleMode() {
		SharedPreferences prefs = getPrefs();
		Playlist.ShuffleMode result = null;
		if (prefs != null) {
			String save = prefs.getString(PREFS_PLAYLIST_MODE, Playlist.ShuffleMode.SEQUENTIAL.name());
			result = Playlist.ShuffleMode.valueOf(save);
		}
		return result;
	}

	/**
	 * Same precedence as getRepeatMode: the stored value, or SEQUENTIAL when none is stored, wins,
	 * and the playlist and service are consulted only without a preferences object.
	 */
	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode mode = loadShuffleMode();
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.shuffleMode;
			} else {
				if (audioService != null) {
					mode = audioService.getShuffleMode();
				} else {
					mode = Playlist.ShuffleMode.SEQUENTIAL;
				}
			}
		}
		return mode;
	}

	private Playlist.RepeatMode loadRepeatPref() {
		SharedPreferences prefs = getPrefs();
		Playlist.RepeatMode result = null;
		if (prefs != null) {
			String save = prefs.getString(PREFS_REPEAT_MODE, Playlist.RepeatMode.OFF.name());
			result = Playlist.RepeatMode.valueOf(save);
		}
		return result;
	}

	/**
	 * Reads the row index written by saveScrollState from the activity's private preferences,
	 * defaulting to the first row.
	 */
	private void restoreScroll() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			int top = prefs.getInt(PREFS_LIST_INDEX, 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(top);
			}
		}
	}

	/**
	 * Records the first fully visible row, storing NO_POSITION (no row fully on screen, as with an
	 * empty list) as 0, plus the playlist's player state and current index. Nothing is written
	 * before the layout manager exists.
	 */
	private void saveScrollState() {
		if (layoutManager != null) {
			int top = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (top == RecyclerView.NO_POSITION) {
				top = 0;
			}
			final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt(PREFS_LIST_INDEX, top);
					if (playlist != null) {
						editor.putString(PREFS_PLAYER_STATE, playlist.playerState.name());
						editor.putInt(PREFS_CURRENT_TRACK, playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}


	/**
	 * Gates the controls and broadcasts: true only when both objects exist and the service holds
	 * this activity's playlist as judged by isSamePlaylist.
	 */
	private boolean isCurrentPlaylistActive() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}


	/**
	 * Managed dialog ids for showDialog and removeDialog; onCreateDialog and onPrepareDialog
	 * switch on them.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;


	/**
	 * From API 23 writing system settings needs the user's grant, checked with
	 * Settings.System.canWrite; older releases report true.
	 */
	private boolean canWriteSettings() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.System.canWrite(this);
		} else {
			return true;
		}
	}

	/**
	 * Request code for the system write-settings screen; onActivityResult matches it to resume the
	 * ringtone request.
	 */
	private static final int GRANT_ANDROID_WRITE_SETTINGS = 50;
	/**
	 * Always shows the rationale first; its positive button opens the write-settings screen for
	 * this package, and onActivityResult continues with requestStoragePermission if the grant came
	 * through.
	 */
	private void requestWriteSettingsPermission(final int whichSound, final int trackIndex) {
		pendingRingtoneType = whichSound;
		pendingTrackIndex = trackIndex;
		int res_id_question = R.string.write_settings_permission_request;
		DialogInterface.OnClickListener
				positiveListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				switch (arg1) {
				// Yes button clicked
				case DialogInterface.BUTTON_POSITIVE:
					Intent i = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
					// The package uri makes the settings screen open on this app's own entry.
					i.setData(Uri.parse("package:com.ixlerel.dev1070938.app1175764"));
					startActivityForResult(i, GRANT_ANDROID_WRITE_SETTINGS);
					break;
				// No button clicked
				case DialogInterface.BUTTON_NEGATIVE:
					pendingRingtoneType = -1;
					pendingTrackIndex = -1;
					break;
				//Cancelled by back button
				default:
					pendingRingtoneType = -1;
					pendingTrackIndex = -1;
					break;
				}
			}
		};
		DialogInterface.OnCancelListener
				cancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				pendingRingtoneType = -1;
				pendingTrackIndex = -1;
			}
		};
		showPermissionDialog(
				getString(res_id_question),
				positiveListener,
				cancelListener
		);
	}


	/**
	 * A missing TelephonyManager counts as telephony present; only a reported phone type of NONE
	 * means none.
	 */
	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}


	private boolean ringtoneMenuEnabled = true;
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = true;
	private boolean shareAsAction = true;
	private static final int RINGTONE = 1;
	private static final int NOTIFICATION = 2;
	private static final int ALARM = 3;
	private static final int SHARE = 4;
	private static final int TRACK_INFO = 6;

	/**
	 * Each item's id is the row position and its group is the action, so onContextItemSelected
	 * reads the position from getItemId and the action from getGroupId. Invalid positions get no
	 * items; track info needs a track, and the ringtone item needs telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, int position) {
		if (playlist != null) {
			if (playlist.isValidIndex(position)) {
				AudioItem track = playlist.getItem(position);
				if (track != null) {
					menu.setHeaderTitle(track.title);
					menu.add(TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}

				if (ringtoneMenuEnabled && hasTelephony()) {
					menu.add(RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
				}

				if (notificationMenuEnabled) {
					menu.add(NOTIFICATION, position, 0, R.string.audio_context_menu_notification_sound);
				}

				if (alarmMenuEnabled) {
					menu.add(ALARM, position, 0, R.string.audio_context_menu_alarm_sound);
				}

				if (shareMenuEnabled) {
					menu.add(SHARE, position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}

	/**
	 * Further group ids handled by onContextItemSelected for cached playback, download management,
	 * buffering choices, pause, stop and rebuffer.
	 */
	private static final int PLAY_DOWNLOADED = 11;
	private static final int DOWNLOAD = 12;
	private static final int CANCEL_DOWNLOAD = 13;
	private static final int LOW_BUFFER = 14;
	private static final int HIGH_BUFFER = 15;
	private static final int PAUSE = 16;
	private static final int STOP = 17;
	private static final int REBUFFER = 18;
	private static final int DELETE_DOWNLOAD = 19;



	/**
	 * Track index from the launching intent's AutoPlayTrack extra, -1 when none; consumed by
	 * refreshList or the service connection, whichever plays it first.
	 */
	private int autoPlayTrack = -1;

	/**
	 * When set, the first track plays once the playlist and service are both ready; onCreate
	 * clears it.
	 */
	private boolean autoPlayFirst;

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audioplayer_1615381278_c416b8312e_activity_title);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		Resources res = getResources();
		return res.getStringArray(R.array.activity_000_classes);
	}

	/**
	 * Whether the parent screen can be reached is decided by the shared static helper for the
	 * "material" style.
	 */
	@Override
	protected boolean isParentReachable() {
		return parentChecker.isParentReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	private static AndromoActivity.ActivityHelper parentChecker = new AndromoActivity.ActivityHelper();

	/**
	 * On return from the write-settings screen, a grant resumes the pending request at the
	 * storage-permission step and a refusal drops it. Other request codes pass straight to the
	 * base class.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == GRANT_ANDROID_WRITE_SETTINGS) {
			if (canWriteSettings()) {
				if (pendingRingtoneType != -1 && pendingTrackIndex != -1) {
					requestStoragePermission(pendingRingtoneType, pendingTrackIndex);
				}
			} else {
				pendingRingtoneType = -1;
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
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		localManager = LocalBroadcastManager.getInstance(this);
		setToolbarTitle(R.string.Audioplayer_1615381278_c416b8312e_activity_title);


		// Replaces the stub with the transport controls; NO_ID leaves the inflated view with the
		// id its own layout gives it.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			}
		}

		// Buttons are looked up here and cached in fields; updatePlayPauseButtons repeats the
		// lookup if they are still null. Each wired control routes to onClick.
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
		ImageButton b = (ImageButton) findViewById(R.id.prev);
		if (b != null) {
			b.setOnClickListener(this);
		}
		b = (ImageButton) findViewById(R.id.next);
		if (b != null) {
			b.setOnClickListener(this);
		}
		b = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (b != null) {
			b.setOnClickListener(this);
		}
		b = (ImageButton) findViewById(R.id.indicator_repeat);
		if (b != null) {
			b.setOnClickListener(this);
		}

		// Used without a null check here and in later methods, so audio_main is expected to hold
		// it; refreshList installs the adapter.
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if (themeColor == -1) {
			themeColor = AppColors.getThemeId(this);
		}

		boolean force = false;
		// force becomes true when the info dialog was showing or a fetch was pending, which makes
		// the playlist load below pass a max age of 0 instead of 24 h.
		if (savedInstanceState != null) {
			force = savedInstanceState.getBoolean(KEY_SHOWING_TRACK_INFO);
			showingTrackInfo = force;
			lastBadHtml = savedInstanceState.getString(KEY_LAST_HTML);
			pendingTrackItem = (AudioItem) savedInstanceState.getParcelable(KEY_TRACK_INFO_ITEM);
			if (pendingTrackItem != null) {
				force = true;
			}
			trackInfoTitle = savedInstanceState.getString(KEY_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(KEY_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(KEY_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(KEY_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(KEY_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(KEY_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(KEY_TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean(KEY_PROGRESS_PENDING);
			refreshNeeded = savedInstanceState.getBoolean(KEY_REFRESH_NEEDED);
			playlistExpandable = savedInstanceState.getBoolean(KEY_PLAYLIST_EXPANDABLE);
		}
		Intent i = getIntent();
		// The auto-play extra is read only on first creation, so a recreation after rotation
		// doesn't start the track again.
		if (i != null && savedInstanceState == null) {
			autoPlayTrack = i.getIntExtra(EXTRA_AUTO_PLAY_TRACK, -1);
			i.getBooleanExtra(EXTRA_FROM_NOTIFICATION, false);
		}

		autoPlayFirst = false;

		// With the PlaylistManager idle, an expandable playlist is loaded from its saved file by
		// the service and shown later by PlaylistManagerReceiver, while a fixed playlist is built
		// here from the resource arrays, given the stored modes and shown at once. While the
		// manager is busy no request is sent; on first creation the expandable flag is recomputed,
		// and the refresh progress shows only while it is expanding.
		if (!Audioplayer_1615381278_c416b8312e_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audioplayer_1615381278_c416b8312e_track_types,
					R.array.Audioplayer_1615381278_c416b8312e_track_files);
			if (playlistExpandable) {
				refreshNeeded = true;
				startPlaylistLoad(!showingTrackInfo && !force
						? 24L * 60L * 60L * 1000L : 0L);
			} else {
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.key = PLAYLIST_ID;
				Playlist.PlaylistExpander loaded = expander.withResources(this,
						R.array.Audioplayer_1615381278_c416b8312e_track_files,
						R.array.Audioplayer_1615381278_c416b8312e_track_titles,
						R.array.Audioplayer_1615381278_c416b8312e_track_descriptions,
						R.array.Audioplayer_1615381278_c416b8312e_track_types);
				loaded.expansionMode = Playlist.ExpansionMode.AUTOMATIC;
				loaded.shuffleMode = getShuffleMode();
				loaded.repeatMode = getRepeatMode();
				// The class name is the same id startPlaylistExpand gives its playlist.
				loaded.id = getClass().getName();
				playlist = loaded.build();
				refreshList();
			}
		} else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audioplayer_1615381278_c416b8312e_track_types,
						R.array.Audioplayer_1615381278_c416b8312e_track_files);
				refreshNeeded = playlistExpandable;
			}
			if (Audioplayer_1615381278_c416b8312e_PlaylistManager.isExpanding(this)) {
				startRefreshProgress();
			}
		}

		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}

		// -1 asks applyThemeColors to derive the colors from the toolbar theme;
		// onToolbarSwatchReady may repaint them later.
		applyThemeColors(-1);
	}

	/**
	 * Managed dialogs are created once per id and reused until removeDialog; the progress dialog
	 * is removed after each fetch ends, so it is recreated next time, while the info dialog keeps
	 * trackInfoView for onPrepareDialog to refill.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog progress;
		Dialog d;
		switch (id) {
		case DIALOG_GETTING_TRACK_INFO:
			progress = new ProgressDialog(this);
			d = progress;
			progress.setMessage(this.getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancel acts only while a task runs; the task is interrupted and the pending
					// track dropped so a recreation won't start the fetch again.
					if (trackInfoTask != null) {
						trackInfoTask.cancel(true);
						trackInfoTask = null;
						pendingTrackItem = null;
						removeDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
			});
			break;
		case DIALOG_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			d = new AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							showingTrackInfo = false;
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialogInterface) {
							showingTrackInfo = false;
						}
					}).create();
			break;
		default:
			d = super.onCreateDialog(id);
			break;
		}

		return d;
	}

	/**
	 * The share item becomes an always-shown action with its icon when shareAsAction is set. The
	 * refresh item is kept only when refreshNeeded, and a progress request made before the menu
	 * existed (progressPending) starts now that the item is available.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = this.getMenuInflater();
		mi.inflate(R.menu.audio_list_options_menu, menu);

		boolean show_share_icon = shareAsAction;
		if (!show_share_icon) {
			menu.removeItem(R.id.share);
		} else {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}

		if (refreshNeeded) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				startRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(mi, menu, true);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	/**
	 * Cancels the fetch, drops the service reference and stops the blink timer.
	 */
	@Override
	public void onDestroy() {
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;
		audioService = null;
		if (blinkTimer != null) {
			blinkTimer.stop();
		}
		super.onDestroy();
	}

	/**
	 * Handled items set result so the base class isn't asked; the shuffle items leave it false, so
	 * they are also passed to super.onOptionsItemSelected. Repeat items act only with a playlist
	 * present.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		int id = item.getItemId();

		switch (id) {
		case R.id.goto_current_track:
			{
				result = true;
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.repeat_mode_all:
			{
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					result = true;
				}
			}
			break;

		case R.id.repeat_mode_off:
			{
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					result = true;
				}
			}
			break;

		case R.id.repeat_mode_single:
			{
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					result = true;
				}
			}
			break;

		case R.id.refresh:
			{
				// The scroll position is saved first so refreshList can return to it when the
				// EXPANDED broadcast arrives.
				saveScrollState();
				startPlaylistExpand();
				analyticsEventName();
				getActivityTitleForAnalytics();
				Analytics.logEvent("Audio", "Refresh", "Audioplayer_1615381278_c416b8312e");
				result = true;
			}
			break;

		case R.id.share:
			{
				result = true;
				String nowListening = "";
				// Prefers the service's now-playing text once prepared, skipping the no_track
				// placeholder, and appends the current item's uri when it is remote; without a
				// prepared service it describes the playlist's current item. Example: text "Song"
				// with a remote item gives the listening_to text for "Song", a space and the uri.
				if (audioService != null && audioService.isPrepared()) {
					String title = audioService.getNowPlayingText();
					if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
						nowListening = getString(R.string.listening_to, title);
					}
					AudioItem currentItem = audioService.getCurrentItem();
					if (currentItem != null && currentItem.isRemote()) {
						if (nowListening.length() > 0) {
							nowListening += " ";
						}
						nowListening += currentItem.uri;
					}
				} else if (playlist != null && playlist.getCurrentIndex() != -1) {
					nowListening = nowListeningText(playlist.getCurrentItem());
				}

				// Falls back to naming the app, so the shared text is not empty.
				if (nowListening.length() == 0) {
					nowListening = getString(R.string.listening_to, AppColors.getAppName(this, themeColor));
				}

				Intent isend = new Intent(Intent.ACTION_SEND);
				isend.setType("text/plain");
				isend.putExtra(android.content.Intent.EXTRA_TEXT, nowListening);
				startActivity(isend);
			}
			break;

		case R.id.stop:
			{
				result = true;
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			break;

		case R.id.shuffle_mode_off:
			{
				setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
			}
			break;
		case R.id.shuffle_mode_on:
			{
				setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
			}
			break;
		}

		if (!result) {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	/**
	 * Scroll position and player state are written on each pause, so they are in place when
	 * refreshList restores them.
	 */
	@Override
	public void onPause() {
		super.onPause();
		saveScrollState();
		configChanging = false;
	}

	/**
	 * Refills the info view each time DIALOG_TRACK_INFO is shown and starts a fetch each time
	 * DIALOG_GETTING_TRACK_INFO is shown.
	 */
	@Override
	protected void onPrepareDialog(int dialog_id, final Dialog dialog) {
		super.onPrepareDialog(dialog_id, dialog);
		switch (dialog_id) {

		case DIALOG_TRACK_INFO:
			{
				// Skips filling when the dialog isn't meant to be visible or its view hasn't been
				// inflated.
				if (!showingTrackInfo || trackInfoView == null) {
					break;
				}
				TextView txt;
				View v;
				txt = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (txt != null) {
					// An empty or null title shows the track_has_no_title text instead.
					txt.setText(trackInfoTitle != null && trackInfoTitle.length() > 0
							? trackInfoTitle : getString(R.string.track_has_no_title));
				}
				v = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				txt = (TextView) trackInfoView.findViewById(R.id.artist_text);
				// Artist, album, year, listener data and description each hide their heading, line
				// view and text together when empty, so a missing field leaves no gap.
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (v != null) {
						v.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (txt != null) {
						txt.setText(trackInfoArtist);
						txt.setVisibility(View.VISIBLE);
					}
				} else {
					if (v != null) {
						v.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (txt != null) {
						txt.setVisibility(View.GONE);
					}
				}

				v = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				txt = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (v != null) {
						v.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (txt != null) {
						txt.setText(trackInfoAlbum);
						txt.setVisibility(View.VISIBLE);
					}
				} else {
					if (v != null) {
						v.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (txt != null) {
						txt.setVisibility(View.GONE);
					}
				}

				v = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				txt = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (v != null) {
						v.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (txt != null) {
						txt.setText(trackInfoYear);
						txt.setVisibility(View.VISIBLE);
					}
				} else {
					if (v != null) {
						v.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (txt != null) {
						txt.setVisibility(View.GONE);
					}
				}

				v = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				txt = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (v != null) {
						v.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (txt != null) {
						txt.setText(trackInfoShoutcast);
						txt.setVisibility(View.VISIBLE);
					}
				} else {
					if (v != null) {
						v.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (txt != null) {
						txt.setVisibility(View.GONE);
					}
				}

				v = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				txt = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (v != null) {
						v.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (txt != null) {
						txt.setText(trackInfoDescription);
						txt.setVisibility(View.VISIBLE);
						final ScrollView scrollview = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollview != null) {
							// Posted so the scroll runs after the new text is laid out;
							// trackInfoScrollY carries the offset saved before a recreation.
							scrollview.post(new Runnable() {
								@Override
								public void run() {
									scrollview.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				} else {
					if (v != null) {
						v.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (txt != null) {
						txt.setVisibility(View.GONE);
					}
				}
			}
			break;

		case DIALOG_GETTING_TRACK_INFO:
			{
				// This case runs every time the progress dialog is shown and picks the fetch by
				// track kind. Live streams get MetadataFetchTask, assets get AssetInfoTask and
				// everything else gets StreamInfoTask. The result comes back through the stream
				// or the tag callback.
				final AudioItem track = pendingTrackItem;
				// With no track the dialog is removed through a post, so the removal runs after
				// the show in progress has returned.
				if (track == null) {
					if (handler != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								removeDialog(DIALOG_GETTING_TRACK_INFO);
							}
						});
					}
					break;
				}
				if (track.type.isLiveStream()) {
					// A uri that failed before skips the fetch and shows the info without listener
					// data.
					if (!isNewHtml(track.uri)) {
						showTrackInfo(track, ShoutcastMetadata.empty());
						break;
					}
					pendingTrackItem = track;
					MetadataFetchTask.DataCallback holder = new MetadataFetchTask.DataCallback() {
						@Override
						public void onMetadata(ShoutcastMetadata result) {
							showTrackInfo(track, result);
						}
						@Override
						public void onError(String url, int code) {
							// Remembers the failing uri so isNewHtml rejects it next time.
							lastBadHtml = track.uri;
							showTrackInfo(track, ShoutcastMetadata.empty());
						}
					};
					MetadataFetchTask task = new MetadataFetchTask(holder);
					trackInfoTask = task;
					task.execute(new String[]{track.uri});
					break;
				}
				pendingTrackItem = track;
				TrackInfoCallback holder = new TrackInfoCallback() {
					@Override
					public void onTrackInfo(TrackInfo result) {
						// The tag dialog is used only when artist, album or year has text;
						// otherwise, or with no result, the plain showTrackInfo path runs.
						if (result != null) {
							if (result.artist.length() > 0 || result.album.length() > 0
									|| result.year.length() > 0) {
								// Like showTrackInfo, the progress dialog and the finished fetch
								// are cleared first.
								trackInfoTask = null;
								pendingTrackItem = null;
								removeDialog(DIALOG_GETTING_TRACK_INFO);
								// An empty fetched title falls back to the playlist's own text;
								// tags hold no description, so it is the playlist's too.
								trackInfoTitle = result.title.length() > 0
										? result.title : track.title;
								trackInfoAlbum = result.album;
								trackInfoArtist = result.artist;
								trackInfoYear = result.year;
								trackInfoShoutcast = "";
								trackInfoDescription = track.description;
								trackInfoScrollY = 0;
								showingTrackInfo = true;
								showDialog(DIALOG_TRACK_INFO);
							} else {
								showTrackInfo(track, ShoutcastMetadata.empty());
							}
						} else {
							showTrackInfo(track, ShoutcastMetadata.empty());
						}
					}
				};
				// Assets are opened under the playlist folder: folder "audio" with uri "a.mp3"
				// opens "audio/a.mp3", while a null or empty folder opens the uri as is. If
				// opening fails, the fetch state is cleared and the plain info is shown through
				// the handler.
				if (track.isAsset()) {
					AssetInfoTask task = new AssetInfoTask(holder);
					trackInfoTask = task;
					try {
						String assetName = track.uri;
						String assetFolder = playlist != null ? playlist.folder : null;
						String assetPath = assetFolder != null && !"".equals(assetFolder)
								? assetFolder + "/" + assetName : assetName;
						task.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
					} catch (IOException e) {
						e.printStackTrace();
						trackInfoTask = null;
						pendingTrackItem = null;
						if (handler != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									showTrackInfo(track, ShoutcastMetadata.empty());
								}
							});
						}
					}
					break;
				}
				// Any other track is read from its uri string by StreamInfoTask.
				StreamInfoTask task = new StreamInfoTask(holder);
				trackInfoTask = task;
				task.execute(new String[]{track.uri});
			}
			break;
		}
	}

	/**
	 * Checks the submenu entries matching the current shuffle and repeat modes, read with the same
	 * precedence the toggle buttons use.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item;
		SubMenu sub;
		item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			sub = item.getSubMenu();
			if (sub != null) {
				Playlist.ShuffleMode mode = getShuffleMode();
				int checkId = mode == Playlist.ShuffleMode.SEQUENTIAL
						? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				item = sub.findItem(checkId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			sub = item.getSubMenu();
			if (sub != null) {
				Playlist.RepeatMode mode = getRepeatMode();
				int checkId = R.id.repeat_mode_off;
				switch (mode) {
				case OFF:
					checkId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					checkId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					checkId = R.id.repeat_mode_all;
					break;
				}
				item = sub.findItem(checkId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * The request code is the sound type chosen in requestStoragePermission. A grant sets that
	 * sound for the stored track index; a denial sets nothing. The pending request is cleared
	 * afterwards for any code, including ones handed to the base class.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case RINGTONE: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}

			case NOTIFICATION: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			}

			case ALARM: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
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
	 * For expandable playlists, coming back from the stopped state resets AdManager and resumes
	 * from the manager's status: EXPANDED starts a new expand and SAVED a load with a 24 h max
	 * age; other statuses send nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdManager.reset();
			PlaylistStatus status = Audioplayer_1615381278_c416b8312e_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				startPlaylistExpand();
				return;
			} else if (status == PlaylistStatus.SAVED) {
				startPlaylistLoad(24L * 60L * 60L * 1000L);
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
		configChanging = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Keys for the instance-state bundle written in onSaveInstanceState and read back in onCreate.
	 */
	private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String KEY_LAST_HTML = "LastBad7Html";
	private static final String KEY_TRACK_INFO_ITEM = "GettingTrackInfo";
	private static final String KEY_PROGRESS_PENDING = "StartProgressWhenActionReady";
	private static final String KEY_REFRESH_NEEDED = "NeedRefreshAction";
	private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String KEY_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";

	/**
	 * The pending track is saved only while a fetch is pending, and the scroll offset is read from
	 * the live scroll view only while the dialog shows; otherwise no offset is stored and onCreate
	 * restores 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (pendingTrackItem != null) {
			outState.putParcelable(KEY_TRACK_INFO_ITEM, pendingTrackItem);
		}
		outState.putString(KEY_LAST_HTML, lastBadHtml);
		outState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
				outState.putInt(KEY_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		outState.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(KEY_PROGRESS_PENDING, progressPending);
		outState.putBoolean(KEY_REFRESH_NEEDED, refreshNeeded);
		outState.putBoolean(KEY_PLAYLIST_EXPANDABLE, playlistExpandable);
		outState.putString(KEY_STATUS_TEXT, statusText);
	}

	@Override
	public void onStart() {
		super.onStart();
		playerType = PodcastPreferences.getPlayerType(this);
		// Binds at most once per start: bindRequested covers the time between the request and the
		// connection callback. onStop unbinds both connections when either flag is set.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent i = new Intent("com.ixlerel.dev1070938.app1175764.audio.action.START", null, this, AudioService.class);
			i.putExtra(EXTRA_PLAYER_TYPE, 0);
			bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
			// The cache service is bound with it, so the cache branches have a service to call.
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is registered with the local broadcast manager only if not already held;
		// onStop unregisters and nulls them so the next start registers fresh ones.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(BROADCAST_STATE_CHANGED);
			filter.addAction(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
			filter.addAction(BROADCAST_POSITION_CHANGED);
			filter.addAction(BROADCAST_TRACK_CHANGED);
			filter.addAction(BROADCAST_AUDIO_ERROR);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				localManager.registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(BROADCAST_RINGTONE_SET);
			filter.addAction(BROADCAST_RINGTONE_ERROR);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				localManager.registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(BROADCAST_PLAYLIST_LOADED);
			filter.addAction(BROADCAST_PLAYLIST_NOT_LOADED);
			filter.addAction(BROADCAST_PLAYLIST_SAVED);
			filter.addAction(BROADCAST_PLAYLIST_EXPANDED);
			filter.addAction(BROADCAST_PLAYLIST_ERROR);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				localManager.registerReceiver(playlistReceiver, filter);
			}
		}
		// Redrawn now from whatever service reference is held; onServiceConnected redraws again
		// once the binding completes.
		updateSeekBarState();
	}

	@Override
	public void onStop() {
		super.onStop();
		// An expandable playlist is saved on the way out unless the manager is already saving or
		// expanding.
		if (playlistExpandable) {
			if (!Audioplayer_1615381278_c416b8312e_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		// bindPending is captured before bindRequested is reset, so the cache connection,
		// requested together with the audio one, is also unbound when only a request was in
		// flight.
		final boolean bindPending = bindRequested;
		if (serviceBound || bindPending) {
			unbindService(serviceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (cacheBound || bindPending) {
			unbindService(cacheConnection);
			cacheBound = false;
			audioCacheService = null;
		}
		if (audioServiceReceiver != null) {
			localManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			localManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			localManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Cached views are dropped so the lookups after the next start find them again.
		trackTitleView = null;
		seekBar = null;
		stopRefreshProgress();
	}

	private int toolbarColor;

	/**
	 * A swatch of -1 leaves the control bar's background as is; the text color is passed on, where
	 * -1 again means derive from the toolbar theme.
	 */
	@Override
	protected void onToolbarSwatchReady(final int swatchColor, final int textColor) {
		if (swatchColor != -1) {
			toolbarColor = swatchColor;
			LinearLayout buttons = (LinearLayout) findViewById(R.id.music_controls);
			if (buttons != null) {
				buttons.setBackgroundColor(toolbarColor);
			}
		}
		applyThemeColors(textColor);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Play hands this playlist to the service and sends its play action for the playlist's current
	 * index, 0 without a playlist. Previous and next go to the service only when it holds this
	 * playlist; otherwise only the local playlist's position moves and the list is redrawn.
	 * Shuffle toggles, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();

			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.retryCount = 0;
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra(EXTRA_TRACK_INDEX, playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra(EXTRA_PLAYER_TYPE, 0);
					startService(intent);
					analyticsEventName();
					getActivityTitleForAnalytics();
					Analytics.logEvent("Audio", "Play", "Audioplayer_1615381278_c416b8312e");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				if (isCurrentPlaylistActive()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isCurrentPlaylistActive()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.next(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle) {
				Playlist.ShuffleMode mode = getShuffleMode();
				if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
					setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat) {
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
				}
			}
		}
	}


	/**
	 * SEQUENTIAL resets the shuffle icon and dims it to the accent color; SHUFFLE keeps the icon
	 * and lights it with the primary color.
	 */
	private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
		ImageButton view = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (view != null) {
			int color;
			switch (mode) {
			case SEQUENTIAL:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
				color = accentColor;
				break;
			case SHUFFLE:
				color = primaryColor;
				break;
			default:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
				view.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
				return;
			}
			view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}


	/**
	 * OFF uses the plain repeat icon in the accent color; ONE_TRACK uses the repeat-one icon and
	 * ALL_TRACKS the plain icon, both ending in the primary color applied by the final
	 * setColorFilter.
	 */
	private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
		ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
		if (view != null) {
			int color;
			switch (repeatMode) {
			case OFF:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				color = accentColor;
				break;
			case ONE_TRACK:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
				color = primaryColor;
				break;
			case ALL_TRACKS:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				view.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
				color = primaryColor;
				break;
			default:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				view.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
				return;
			}
			view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}


	private ImageButton playButton;
	private ImageButton pauseButton;


	/**
	 * Stops the paused-state blink and leaves the current time visible; called on play, prepare,
	 * stop and the idle state.
	 */
	private void startTimeBlink() {
		if (blinkTimer != null && timeCurrentView != null) {
			blinkTimer.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The track info item stores the track and shows the progress dialog, whose prepare step
	 * starts the fetch. The three sound items go through requestWriteSettingsPermission first when
	 * system settings can't be written, otherwise straight to requestStoragePermission. An id of
	 * -1 goes to the base class.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean result = true;
		if (id != -1) {
			int groupId = item.getGroupId();
			if (groupId == TRACK_INFO) {
				if (playlist != null) {
					AudioItem track = playlist.getItem(id);
					if (track != null) {
						pendingTrackItem = track;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
			} else {
				Intent intent = null;
				switch (groupId) {
				case RINGTONE: {
					if (ringtoneMenuEnabled) {
						if (canWriteSettings()) {
							requestStoragePermission(RINGTONE, id);
						} else {
							requestWriteSettingsPermission(RINGTONE, id);
						}
					}
					break;
				}
				case NOTIFICATION: {
					if (notificationMenuEnabled) {
						if (canWriteSettings()) {
							requestStoragePermission(NOTIFICATION, id);
						} else {
							requestWriteSettingsPermission(NOTIFICATION, id);
						}
					}
					break;
				}
				case ALARM: {
					if (alarmMenuEnabled) {
						if (canWriteSettings()) {
							requestStoragePermission(ALARM, id);
						} else {
							requestWriteSettingsPermission(ALARM, id);
						}
					}
					break;
				}
				case SHARE:
					if (shareMenuEnabled) {
						if (playlist != null) {
							AudioItem item1 = playlist.getItem(id);
							if (item1 != null) {
								String nowListening = nowListeningText(item1);
								if (nowListening.length() == 0) {
									nowListening = getString(R.string.listening_to, AppColors.getAppName(this, themeColor));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(android.content.Intent.EXTRA_TEXT, nowListening);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				// Builds the AudioService play intent for this row, carrying the playlist id, the
				// manager's action prefix, the title and a PendingIntent that loads the saved
				// playlist, then wraps it in a PendingIntent with a fresh RequestCodes value so it
				// isn't merged with earlier ones. A bound cache service gets the uri and this
				// PendingIntent through enqueueDownload; without one, the same request goes to
				// AudioCacheService as a DOWNLOAD intent with the autoplay extras.
				case PLAY_DOWNLOADED: {
					if (playlist != null) {
						final AudioItem item1 = playlist.getItem(id);
						if (item1 != null && item1.isDownloadable() && !item1.type.isLiveStream()) {
							int autoPlayId = RequestCodes.next();
							Playlist pl = playlist;
							String title = item1.title;
							intent = new Intent("com.ixlerel.dev1070938.app1175764.audio.action.PLAY", null, this, AudioService.class);
							intent.putExtra(EXTRA_TRACK_INDEX, id);
							intent.putExtra(EXTRA_PLAYER_TYPE, 0);
							if (pl != null) {
								intent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
							}
							intent.putExtra(EXTRA_PLAYLIST_MANAGER_PREFIX, Audioplayer_1615381278_c416b8312e_PlaylistManager.getActionPrefix());
							if (title != null && !title.isEmpty()) {
								intent.putExtra(EXTRA_TITLE, title);
							}
							Intent loadIntent = Audioplayer_1615381278_c416b8312e_PlaylistManager.createLoadIntent(this, CURRENT_PLAYLIST_FILENAME);
							PendingIntent loadPendingIntent = PendingIntent.getService(this, RequestCodes.next(),
									loadIntent, 0);
							intent.putExtra(EXTRA_PLAYLIST_LOAD_INTENT, loadPendingIntent);
							final PendingIntent pendingIntent = PendingIntent.getService(this, autoPlayId, intent, 0);
							if (pendingIntent != null) {
								if (audioCacheService != null) {
									audioCacheService.enqueueDownload(item1.uri, false, true, pendingIntent);
								} else {
									intent = new Intent(ACTION_CACHE_DOWNLOAD, null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra(EXTRA_FROM_URI, item1.uri);
									intent.putExtra(EXTRA_AUTOPLAY, true);
									intent.putExtra(EXTRA_AUTOPLAY_INTENT, pendingIntent);
									startService(intent);
								}
								analyticsEventName();
								getActivityTitleForAnalytics();
								Analytics.logEvent("Audio", "Play", "Audioplayer_1615381278_c416b8312e");
							} else {
								Toast.makeText(Audioplayer_1615381278_c416b8312e.this,
										R.string.error_unable_to_start_audio_service,
										Toast.LENGTH_LONG).show();
							}
						}
					}
				}
				break;
				// Same download request without autoplay; a bound cache service is called
				// directly, otherwise an intent starts it. Live streams and items that aren't
				// downloadable are ignored.
				case DOWNLOAD:
					if (playlist != null) {
						AudioItem item1 = playlist.getItem(id);
						if (item1 != null && item1.isDownloadable() && !item1.type.isLiveStream()) {
							if (audioCacheService == null) {
								intent = new Intent(ACTION_CACHE_DOWNLOAD, null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra(EXTRA_FROM_URI, item1.uri);
								intent.putExtra(EXTRA_AUTOPLAY, false);
								startService(intent);
							} else {
								audioCacheService.download(item1.uri);
							}
						}
					}
					break;
				// Cancelling needs the bound cache service; without it the choice does nothing.
				case CANCEL_DOWNLOAD:
					if (playlist != null && audioCacheService != null) {
						AudioItem track = playlist.getItem(id);
						if (track != null) {
							audioCacheService.cancelDownload(track.uri);
						}
					}
					break;
				// Both buffer choices play the row the same way through playTrack.
				case LOW_BUFFER:
				case HIGH_BUFFER:
					playTrack(id);
					analyticsEventName();
					getActivityTitleForAnalytics();
					Analytics.logEvent("Audio", "Play", "Audioplayer_1615381278_c416b8312e");
					break;
				// Pause and stop act only when the row is the current track of the service's
				// playlist, and they also turn the service's auto-play off.
				case PAUSE:
					if (audioService != null && playlist != null) {
						boolean handle = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id);
						if (handle) {
							audioService.retryCount = 0;
							audioService.setAutoPlay(false);
							intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				case STOP:
					if (audioService != null && playlist != null) {
						boolean handle = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id);
						if (handle) {
							audioService.retryCount = 0;
							audioService.setAutoPlay(false);
							intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				// For the playing row the service rewinds to 0 and the cached size is reset;
				// another row only has its cached size reset, which needs the cache service. The
				// list is redrawn when either happened.
				case REBUFFER: {
					if (audioService != null && playlist != null) {
						boolean rebuffered = false;
						boolean handle = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id);
						if (handle) {
							audioService.retryCount = 0;
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setItemSize(playlist.getUri(id), 0);
							}
							rebuffered = true;
						} else if (audioCacheService != null) {
							audioCacheService.setItemSize(playlist.getUri(id), 0);
							rebuffered = true;
						}
						if (rebuffered) {
							RecyclerView.Adapter adapter = recyclerView.getAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				}
				case DELETE_DOWNLOAD: {
					if (playlist != null) {
						AudioItem item1 = playlist.getItem(id);
						if (item1 != null) {
							if (audioCacheService == null) {
								intent = new Intent(ACTION_CACHE_DELETE, null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra(EXTRA_FROM_URI, item1.uri);
								startService(intent);
							} else {
								audioCacheService.deleteCachedFile(item1.uri);
							}
						}
					}
					break;
				}
				default:
					result = super.onContextItemSelected(item);
				}
			}
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	/**
	 * EXTRA_AUTO_PLAY_TRACK and EXTRA_FROM_NOTIFICATION are read from the launching intent in
	 * onCreate; the other extras and actions are written to intents for AudioService and
	 * AudioCacheService.
	 */
	private static final String EXTRA_TRACK_INDEX = "com.ixlerel.dev1070938.app1175764.extra.TRACK_INDEX";
	private static final String EXTRA_PLAYER_TYPE = "com.ixlerel.dev1070938.app1175764.extra.PLAYER_TYPE";
	private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev1070938.app1175764.extra.PLAYLIST_ID";
	private static final String EXTRA_PLAYLIST_MANAGER_PREFIX = "com.ixlerel.dev1070938.app1175764.extra.PLAYLIST_MANAGER_PREFIX";
	private static final String EXTRA_PLAYLIST_LOAD_INTENT = "com.ixlerel.dev1070938.app1175764.extra.PLAYLIST_LOAD_INTENT";
	private static final String EXTRA_TITLE = "com.ixlerel.dev1070938.app1175764.extra.TITLE";
	private static final String EXTRA_FROM_URI = "com.ixlerel.dev1070938.app1175764.extra.FROM_URI";
	private static final String EXTRA_AUTOPLAY = "com.ixlerel.dev1070938.app1175764.extra.AUTOPLAY";
	private static final String EXTRA_AUTOPLAY_INTENT = "com.ixlerel.dev1070938.app1175764.extra.AUTOPLAY_INTENT";
	private static final String ACTION_CACHE_DOWNLOAD = "com.ixlerel.dev1070938.app1175764.AudioCache.action.DOWNLOAD";
	private static final String ACTION_CACHE_DELETE = "com.ixlerel.dev1070938.app1175764.AudioCache.action.DELETE";
	private static final String EXTRA_AUTO_PLAY_TRACK = "AutoPlayTrack";
	private static final String EXTRA_FROM_NOTIFICATION = "fromNotification";

	/**
	 * Moves the local playlist to the row, then takes the item from the adapter; with an item and
	 * a service it hands the service this playlist and sends its play action for the row. If the
	 * binding is gone it rebinds with the same intent; otherwise the seek bar is redrawn now.
	 */
	private void playTrack(int id) {
		if (playlist != null) {
			playlist.setCurrentIndex(id);
		}

		TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();
		AudioItem item = null;
		if (adapter != null) {
			item = (AudioItem) adapter.getItem(id);
		}

		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.retryCount = 0;
				audioService.setAutoPlay(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra(EXTRA_TRACK_INDEX, id);
				startService(intent);
				// The title view is dropped so the next setTrackTitle looks it up again.
				trackTitleView = null;
				if (!serviceBound) {
					bindRequested = true;
					bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBarState();
				}
			}
		}
	}

	@Override
	public void onItemClick(int position) {
		// Negative positions are ignored.
		if (position >= 0) {
			playTrack(position);
			analyticsEventName();
			getActivityTitleForAnalytics();
			Analytics.logEvent("Audio", "Play", "Audioplayer_1615381278_c416b8312e");
		}
	}

	/**
	 * The local playlist is reshuffled on every switch to SHUFFLE. The service's playlist is
	 * reshuffled only when hasSameOrder reports that it doesn't already match, so a shared order
	 * is kept. The indicator and the preference follow.
	 */
	private void setPlaylistMode(Playlist.ShuffleMode mode, String message) {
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
		Playlist pl = null;
		if (audioService != null) {
			pl = audioService.getPlaylist();
		}
		if (pl != null) {
			pl.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE) {
				if (playlist == null || !pl.hasSameOrder(playlist)) {
					pl.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
		// The mode is committed to PREFS_NAME so getShuffleMode returns it on the next read.
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREFS_PLAYLIST_MODE, mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Registers a playlist built from the expander settings as the manager's current playlist
	 * before sending the EXPAND request with the resource array ids, the file name and
	 * SAVE_AFTER_EXPANDING set. The refresh progress runs until the EXPANDED or ERROR_EXPANDING
	 * broadcast stops it.
	 */
	private void startPlaylistExpand() {
		Intent i = new Intent("com.ixlerel.dev1070938.app1175764.Audioplayer_1615381278_c416b8312e.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audioplayer_1615381278_c416b8312e_PlaylistManager.class);
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.key = PLAYLIST_ID;
		expander.expansionMode = Playlist.ExpansionMode.AUTOMATIC;
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = getRepeatMode();
		expander.id = getClass().getName();
		Audioplayer_1615381278_c416b8312e_PlaylistManager.setCurrentPlaylist(expander.build());
		i.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1615381278_c416b8312e_track_files);
		i.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1615381278_c416b8312e_track_titles);
		i.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1615381278_c416b8312e_track_descriptions);
		i.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1615381278_c416b8312e_track_types);
		i.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME", CURRENT_PLAYLIST_FILENAME);
		i.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(i);
		startRefreshProgress();
	}

	private void savePlaylist() {
		Intent i = new Intent("com.ixlerel.dev1070938.app1175764.Audioplayer_1615381278_c416b8312e.PlaylistManager.action.SAVE",
				null, this, Audioplayer_1615381278_c416b8312e_PlaylistManager.class);
		i.putExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.FILENAME", CURRENT_PLAYLIST_FILENAME);
		// The playlist is registered with the manager before the intent is sent, so it is in place
		// when the SAVE request runs.
		Audioplayer_1615381278_c416b8312e_PlaylistManager.setCurrentPlaylist(playlist);
		startService(i);
	}

	// Hands the new playlist to the service, keeping the service's current track selected.
	private void syncServicePlaylist(Playlist newPlaylist) {
		// Without a service or a new playlist nothing is handed over. A service playlist that
		// differs from the local one and isn't the same playlist as the new one is left in place;
		// otherwise the new list takes the service's playback state and replaces the service's
		// playlist.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareComparison();
				if (!servicePlaylist.matches(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// Example: the service is on index 3, the new list's item 3 is a different
					// track, and the playing item sits at 5; indexOf returns 5, which becomes the
					// new list's current index.
					int index = servicePlaylist.getCurrentIndex();
					// The service's index is kept only if the new list's entry there is the item
					// playing. Otherwise the playing item is looked up by equality, then by uri.
					// An index of -1 leaves newPlaylist's own current index unchanged.
					if (index == -1 || !AudioItem.areSame(newPlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							index = newPlaylist.indexOf(current);
							if (index == -1) {
								index = newPlaylist.indexOfUri(current.uri);
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.playerState = audioService.getPlaybackState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.retryCount = 0;
		}
	}

	/**
	 * False while the cache service is unbound or the url is empty; otherwise the service's path
	 * is checked on disk.
	 */
	private static boolean cachedFileExists(AudioCacheService cacheService, String url) {
		return cacheService != null && url != null && url.length() > 0
				&& new File(cacheService.getFilePath(url)).exists();
	}

	/**
	 * Flipped by blinkTimer on each tick while paused.
	 */
	private boolean blinkVisible = false;
	/**
	 * Set from the binder in onServiceConnected and cleared in onDestroy; audioCacheService is
	 * cleared when the cache service is unbound in onStop.
	 */
	private AudioService audioService;
	private AudioCacheService audioCacheService;

	private TextView timeCurrentView;
	/**
	 * Created with the activity, so posts run on the thread that constructs it, which for an
	 * activity is the main thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Looks the view up on first use and caches it for the progress updates.
	 */
	private void setCurrentTime(String value) {
		if (Audioplayer_1615381278_c416b8312e.this.timeCurrentView == null) {
			Audioplayer_1615381278_c416b8312e.this.timeCurrentView =
					(TextView) findViewById(R.id.time_current);
		}
		if (Audioplayer_1615381278_c416b8312e.this.timeCurrentView != null) {
			Audioplayer_1615381278_c416b8312e.this.timeCurrentView.setText(value);
		}
	}

	private void setTotalTime(String value) {
		if (Audioplayer_1615381278_c416b8312e.this.timeTotalView == null) {
			Audioplayer_1615381278_c416b8312e.this.timeTotalView =
					(TextView) findViewById(R.id.time_total);
		}
		if (Audioplayer_1615381278_c416b8312e.this.timeTotalView != null) {
			Audioplayer_1615381278_c416b8312e.this.timeTotalView.setText(value);
		}
	}
	private LocalBroadcastManager localManager;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	/**
	 * bindRequested marks a bind in flight, serviceBound a live connection; onStop unbinds when
	 * either is set and resets both.
	 */
	private boolean cacheBound;
	private boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * Last text given to the title view, kept so it can be saved across recreation and compared
	 * with the no_track placeholder.
	 */
	private String statusText;

	private void setTrackTitle(String value) {
		statusText = value;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(value);
		}
	}

	/**
	 * Returns "audio_event".
	 */
	private static String analyticsEventName() {
		return "Audio".toLowerCase() + "_event";
	}

	/**
	 * The pause button shows only when playing is signalled and the service holds this playlist;
	 * otherwise the play button shows.
	 */
	private void updatePlayPauseButtons(boolean force) {
		boolean show_pause = force && isCurrentPlaylistActive();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (show_pause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (show_pause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * One listener serves both buttons, told apart by its which argument; dismissal with back goes
	 * to the separate cancel listener.
	 */
	private void showPermissionDialog(String rationale, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
		new AlertDialog.Builder(this)
				.setMessage(rationale)
				.setPositiveButton(android.R.string.ok, clickListener)
				.setNegativeButton(android.R.string.cancel, clickListener)
				.setOnCancelListener(cancelListener)
				.create()
				.show();
	}

	private SeekBar seekBar;
	private TextView trackTitleView;
	private TextView timeTotalView;

	/**
	 * Each tick flips the current-time view between visible and invisible; started when playback
	 * pauses on this playlist and stopped through startTimeBlink.
	 */
	private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
		@Override
		public void run() {
			if (timeCurrentView != null) {
				timeCurrentView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
				blinkVisible = !blinkVisible;
			}
		}
	});

	private ServiceConnection serviceConnection = new ServiceConnection() {
		// Called when the connection with the service is established
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Because we have bound to explicit
			// service that is running in our own process, we can
			// cast its IBinder to a concrete class and directly access it.
			audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
			// After connecting, the seek bar is redrawn and a pause on this playlist restarts the
			// blink. An empty service gets this playlist; if it already holds the same playlist,
			// the activity adopts the service's instance so both share one object. Pending
			// auto-play then runs, and the indicators follow the stored modes.
			serviceBound = true;
			updateSeekBarState();
			if (audioService != null) {
				if (isCurrentPlaylistActive() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
					if (blinkTimer != null) {
						blinkTimer.start();
					}
				}
			}
			if (playlist != null && audioService != null) {
				Playlist pl = audioService.getPlaylist();
				if (pl == null || pl.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.retryCount = 0;
					audioService.setAutoPlay(false);
				} else if (playlist.isSamePlaylist(pl)) {
					playlist = pl;
					audioService.retryCount = 0;
					audioService.setAutoPlay(false);
					TrackListAdapter trackAdapter = (TrackListAdapter) recyclerView.getAdapter();
					if (trackAdapter != null) {
						trackAdapter.setPlaylist(pl);
					}
				}
				if (autoPlayTrack >= 0) {
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					autoPlayFirst = false;
				} else if (autoPlayFirst) {
					playTrack(0);
					autoPlayFirst = false;
				}
			}
			updateShuffleIndicator(getShuffleMode());
			updateRepeatIndicator(getRepeatMode());
		}

		// Only the flag is cleared; audioService keeps its reference.
		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			serviceBound = false;
		}
	};

	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Once connected, the cache is pointed at its files and a CacheSyncTask reconciles the
			// stored states with the files and playback; the task gets this activity before
			// execute, since it reads the playlist and both services from it.
			audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
			cacheBound = true;
			audioCacheService.setCurrentFile(AUDIO_CACHE_FILENAME);
			audioCacheService.loadIfMissing(CACHE_LOAD_FILENAME);
			cacheSyncTask = new CacheSyncTask();
			cacheSyncTask.activity = Audioplayer_1615381278_c416b8312e.this;
			cacheSyncTask.execute();
		}

		// Marks the cache unbound; audioCacheService keeps its reference until onStop clears it.
		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			serviceRequest = null;
		}
	};

	/**
	 * Updates the seek bar and current time once a second while the service plays, rescheduling
	 * itself through postDelayed; a position of -1 shows 0:00. It stops once playback stops or the
	 * seek bar is gone.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (Audioplayer_1615381278_c416b8312e.this.audioService != null) {
				if (Audioplayer_1615381278_c416b8312e.this.seekBar != null) {
					int position = Audioplayer_1615381278_c416b8312e.this.audioService.getCurrentPosition();
					if (position != -1) {
						Audioplayer_1615381278_c416b8312e.this.seekBar.setProgress(position);
						Audioplayer_1615381278_c416b8312e.this.setCurrentTime(TimeFormatter.format(position));
					} else {
						Audioplayer_1615381278_c416b8312e.this.seekBar.setProgress(position);
						Audioplayer_1615381278_c416b8312e.this.setCurrentTime("0:00");
					}
					if (Audioplayer_1615381278_c416b8312e.this.audioService.isPlaying()) {
						Audioplayer_1615381278_c416b8312e.this.seekBar.postDelayed(this, 1000);
					}
				}
			}
		}
	};

	/**
	 * Null when the refresh item was removed or the menu isn't built yet, in which case progress
	 * requests are remembered in progressPending.
	 */
	private MenuItem refreshMenuItem;

	private boolean progressPending;
	private static final String KEY_STATUS_TEXT = "StatusText";
	/**
	 * refreshNeeded keeps the refresh item in the menu; playlistExpandable records whether the
	 * playlist comes through the PlaylistManager.
	 */
	private boolean refreshNeeded;
	private boolean playlistExpandable;
	private Playlist playlist;
	private PlayerType playerType = PlayerType.STREAM;

	private Toast toast = null;

	/**
	 * Reuses one Toast so quick toggles replace its text instead of queueing several.
	 */
	private void showToast(String str) {
		if (str != null && str.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(str);
				toast.show();
			}
		}
	}

	/**
	 * Re-finds the seek bar on each call. Without a service on this playlist it shows the idle
	 * state. Otherwise it enables seeking and, once prepared, sets the range to the duration,
	 * fills the times and starts progressUpdater while playing; user drags seek the service only
	 * for this playlist.
	 */
	private void updateSeekBarState() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService == null || !isCurrentPlaylistActive()) {
				seekBar.setEnabled(false);
				seekBar.setProgress(0);
				updatePlayPauseButtons(false);
				setCurrentTime("0:00");
				setTotalTime("0:00");
				setTrackTitle(getString(R.string.no_track));
				startTimeBlink();
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());
					// The now-playing text replaces the title only when none is set or the
					// placeholder shows, so an error message or broadcast text already in place is
					// kept.
					if (trackTitleView == null
							|| statusText == null
							|| statusText.equals(getString(R.string.no_track))) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getCurrentPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					position = audioService.getDuration();
					if (position != -1) {
						setTotalTime(TimeFormatter.format(position));
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						if (fromUser && audioService != null) {
							if (isCurrentPlaylistActive()) {
								audioService.seekTo(progress);
							}
							setCurrentTime(TimeFormatter.format(progress));
						}
					}
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	/**
	 * Expands the refresh action view when the menu item exists; otherwise records progressPending
	 * so onCreateOptionsMenu starts it later.
	 */
	private void startRefreshProgress() {
		boolean pend = true;
		if (Audioplayer_1615381278_c416b8312e.this.refreshMenuItem != null) {
			MenuItemCompat.expandActionView(Audioplayer_1615381278_c416b8312e.this.refreshMenuItem);
			pend = false;
		}
		Audioplayer_1615381278_c416b8312e.this.progressPending = pend;
	}

	private void stopRefreshProgress() {
		if (Audioplayer_1615381278_c416b8312e.this.refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(Audioplayer_1615381278_c416b8312e.this.refreshMenuItem);
		}
		Audioplayer_1615381278_c416b8312e.this.progressPending = false;
	}

	/**
	 * Background pass that reconciles each playlist item's cache record with the files on disk and
	 * the service's playback; activity must be set before execute. It returns whether any record
	 * changed, and onPostExecute then redraws the list unless cancelled.
	 */
	final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
		Audioplayer_1615381278_c416b8312e activity;

		@Override
		protected void onCancelled() {
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Playlist list = activity.playlist;
			AudioCacheService cache = activity.audioCacheService;
			AudioService audio = activity.audioService;
			boolean needs_refresh = false;
			if (list != null && cache != null) {
				// Both flags come from the same NetworkPolicy check; cachemode decides whether
				// cached files count, downloading whether queued items start.
				boolean cachemode = NetworkPolicy.isAllowed();
				boolean downloading = NetworkPolicy.isAllowed();
				if (audio != null) {
					boolean is_current_list = list.isSamePlaylist(audio.getPlaylist());
					AudioItem current_item = is_current_list ? audio.getCurrentItem() : AudioItem.empty();
					int cnt = list.size();
					for (int position = 0; position < cnt && !isCancelled(); position++) {
						AudioItem listItem = list.getItem(position);
						if (listItem != null) {
							String uri = listItem.uri;
							boolean is_current_item = listItem.isSameTrack(current_item);
							if (cache.isAvailable(uri)) {
								CacheItem item = cache.getItem(uri);
								// A record marked downloaded loses the mark when caching isn't
								// allowed or the file is gone; a DOWNLOADED state without the mark
								// gains it if the file exists or falls back to NONE.
								if (item.downloaded) {
									if (!(cachemode && cachedFileExists(cache, uri))) {
										cache.setItemDownloaded(uri, false);
										needs_refresh = true;
									}
								} else if (item.state == CacheItem.CacheState.DOWNLOADED) {
									if (cachemode && cachedFileExists(cache, uri)) {
										cache.setItemDownloaded(uri, true);
									} else {
										cache.setItemStatus(uri, CacheItem.CacheState.NONE);
									}
									needs_refresh = true;
								}
								CacheItem.CacheState state = item.state;
								// Queued items start downloading when allowed; a PLAYING or
								// STREAMING record that isn't the service's current track is reset
								// to STOPPED.
								if (downloading && state == CacheItem.CacheState.QUEUED) {
									if (listItem.isDownloadable() && !listItem.type.isLiveStream()) {
										cache.download(listItem.uri);
									}
								} else if ((state == CacheItem.CacheState.PLAYING
									|| state == CacheItem.CacheState.STREAMING)
									&& (!is_current_list || !is_current_item)) {
									cache.setItemStatus(uri, CacheItem.CacheState.STOPPED);
									needs_refresh = true;
								}
							}
							// The current track gets STREAMING or PLAYING from the service, or
							// PAUSED; any other service state leaves its record unchanged.
							if (is_current_list && is_current_item) {
								CacheItem.CacheState state;
								if (audio.isPlaying()) {
									if (audio.isStreaming()) {
										state = CacheItem.CacheState.STREAMING;
									} else {
										state = CacheItem.CacheState.PLAYING;
									}
								} else {
									if (!audio.isPaused()) {
										continue;
									}
									state = CacheItem.CacheState.PAUSED;
								}
								cache.setItemStatus(uri, state);
								needs_refresh = true;
							}
						}
					}
				} else {
					// Without the audio service only the downloaded mark is reconciled; the
					// continue statements skip items already consistent, so they don't set
					// needs_refresh.
					int cnt = list.size();
					for (int position = 0; position < cnt && !isCancelled(); position++) {
						AudioItem listItem = list.getItem(position);
						if (listItem != null) {
							String uri = listItem.uri;
							if (cache.isAvailable(uri)) {
								CacheItem item = cache.getItem(uri);
								if (item.downloaded) {
									if (cachemode && cachedFileExists(cache, uri)) {
										continue;
									}
									cache.setItemDownloaded(uri, false);
								} else {
									if (item.state != CacheItem.CacheState.DOWNLOADED) {
										continue;
									}
									if (cachemode && cachedFileExists(cache, uri)) {
										cache.setItemDownloaded(uri, true);
									} else {
										cache.setItemStatus(uri, CacheItem.CacheState.NONE);
									}
								}
								needs_refresh = true;
							}
						}
					}
				}
			} else if (activity.playlist != null) {
				AudioCacheService service = activity.audioCacheService;
			}
			return needs_refresh;
		}

		/**
		 * Runs on the main thread; a cancelled task or a false result leaves the list as is.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			if (!isCancelled() && result && activity.recyclerView != null) {
				RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	private CacheSyncTask cacheSyncTask;

	private static final String BROADCAST_STATE_CHANGED = "com.ixlerel.dev1070938.app1175764.broadcast.STATE_CHANGED";
	private static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.ixlerel.dev1070938.app1175764.broadcast.NOW_PLAYING_TEXT_CHANGED";
	private static final String BROADCAST_POSITION_CHANGED = "com.ixlerel.dev1070938.app1175764.broadcast.POSITION_CHANGED";
	private static final String BROADCAST_TRACK_CHANGED = "com.ixlerel.dev1070938.app1175764.broadcast.TRACK_CHANGED";
	private static final String BROADCAST_AUDIO_ERROR = "com.ixlerel.dev1070938.app1175764.broadcast.ERROR";

	/**
	 * Ignores each broadcast unless the service holds this playlist. State changes update the
	 * buttons, blink, position and title and then redraw the list; position, text and error
	 * broadcasts update only their own views.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (!isCurrentPlaylistActive()) {
				return;
			}

			if (BROADCAST_STATE_CHANGED.equals(action)) {
				String currentState = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.STATE");
				intent.getIntExtra(EXTRA_PLAYER_TYPE, 0);
				// The state extra must name a PlaybackState constant for valueOf to succeed.
				AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(currentState);
				switch (state) {
				// Paused shows the play button and blinks the time; Playing redraws everything
				// through updateSeekBarState.
				case Paused:
					{
						updatePlayPauseButtons(false);
						if (blinkTimer != null) {
							blinkTimer.start();
						}
					}
					break;
				case Playing:
					{
						updateSeekBarState();
						updatePlayPauseButtons(true);
						startTimeBlink();
					}
					break;
				case Preparing:
					{
						if (audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}
						updatePlayPauseButtons(true);
						startTimeBlink();
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTime("0:00");
					}
					break;
				case Stopped:
					{
						if (seekBar == null) {
							seekBar = (SeekBar) findViewById(R.id.seekbar);
						}
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTime("0:00");
						updatePlayPauseButtons(false);
						startTimeBlink();

						// A real title is blanked on stop, while the placeholder is left showing.
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
					}
					break;
				default:
					break;
				}

				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if (BROADCAST_POSITION_CHANGED.equals(action)) {
				if (seekBar != null) {
					int progress = intent.getIntExtra("com.ixlerel.dev1070938.app1175764.extra.SEEK_POSITION", 0);
					seekBar.setProgress(progress);
					setCurrentTime(TimeFormatter.format(progress));
				}
			} else if (BROADCAST_NOW_PLAYING_TEXT_CHANGED.equals(action)) {
				// Empty text shows the placeholder. Text arriving while stopped blanks a real
				// title, but replaces the placeholder when that is what shows.
				String nowPlaying = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.NOW_PLAYING_TEXT");
				if (nowPlaying == null || nowPlaying.length() == 0) {
					nowPlaying = getString(R.string.no_track);
				} else if (audioService != null) {
					if (audioService.getPlaybackState() == AudioService.PlaybackState.Stopped) {
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							nowPlaying = "";
						}
					}
				}
				setTrackTitle(nowPlaying);
			} else if (BROADCAST_TRACK_CHANGED.equals(action)) {
				// do nothing
			} else if (BROADCAST_AUDIO_ERROR.equals(action)) {
				// Error text replaces the title; a missing message leaves it as it is.
				String status_message = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.extra.ERROR_MESSAGE");
				if (status_message != null) {
					setTrackTitle(status_message);
				}
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	private static final String BROADCAST_RINGTONE_SET = "com.ixlerel.dev1070938.app1175764.SetRingtoneService.RINGTONE_SET";
	private static final String BROADCAST_RINGTONE_ERROR = "com.ixlerel.dev1070938.app1175764.SetRingtoneService.ERROR";

	public class SetRingtoneReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String actionStr = intent.getAction();
			if (!BROADCAST_RINGTONE_SET.equals(actionStr)) {
				BROADCAST_RINGTONE_ERROR.equals(actionStr);
			}
		}
	}

	private static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615381278_c416b8312e.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615381278_c416b8312e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615381278_c416b8312e.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615381278_c416b8312e.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_ERROR = "com.ixlerel.dev1070938.app1175764.Audioplayer_1615381278_c416b8312e.PlaylistManager.broadcast.ERROR";

	/**
	 * LOADED and EXPANDED both replace the playlist with the manager's, reapply the stored modes
	 * over whatever it carried, sync it to the service and redraw; LOADED also saves it back and
	 * refreshes the seek bar, while EXPANDED ends the refresh progress. NOT_LOADED falls back to
	 * expanding from the resources.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BROADCAST_PLAYLIST_LOADED.equals(action)) {
				// Decided before this.playlist is replaced, so it compares the service's list with
				// the old local one.
				boolean update_service = audioService != null
						&& (audioService.getPlaylist() == null
						|| audioService.getPlaylist().isSamePlaylist(Audioplayer_1615381278_c416b8312e.this.playlist));
				// Modes are read before the swap, since getShuffleMode and getRepeatMode can fall
				// back to the playlist field.
				Playlist.RepeatMode savedRepeatMode = getRepeatMode();
				Playlist.ShuffleMode savedShuffleMode = getShuffleMode();
				Playlist temp_playlist = Audioplayer_1615381278_c416b8312e_PlaylistManager.getCurrentPlaylist();
				if (temp_playlist != null) {
					Audioplayer_1615381278_c416b8312e.this.playlist = temp_playlist;
					Audioplayer_1615381278_c416b8312e.this.playlist.repeatMode = savedRepeatMode;
					Audioplayer_1615381278_c416b8312e.this.playlist.shuffleMode = savedShuffleMode;
					syncServicePlaylist(playlist);
					refreshList();
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());
					savePlaylist();
					if (update_service) {
						audioService.setPlaylist(playlist);
						audioService.retryCount = 0;
					}
					updateSeekBarState();
					if (audioService != null) {
						if (isCurrentPlaylistActive() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
							if (blinkTimer != null) {
								blinkTimer.start();
							}
						}
					}
				}
			} else if (BROADCAST_PLAYLIST_NOT_LOADED.equals(action)) {
				startPlaylistExpand();
			} else if (BROADCAST_PLAYLIST_EXPANDED.equals(action)) {
				boolean update_service = audioService != null
						&& (audioService.getPlaylist() == null
						|| audioService.getPlaylist().isSamePlaylist(Audioplayer_1615381278_c416b8312e.this.playlist));
				Playlist.RepeatMode savedRepeatMode = getRepeatMode();
				Playlist.ShuffleMode savedShuffleMode = getShuffleMode();
				Playlist temp_playlist = Audioplayer_1615381278_c416b8312e_PlaylistManager.getCurrentPlaylist();
				if (temp_playlist != null) {
					playlist = temp_playlist;
					playlist.repeatMode = savedRepeatMode;
					playlist.shuffleMode = savedShuffleMode;
					syncServicePlaylist(playlist);
					refreshList();
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());
					if (update_service) {
						audioService.setPlaylist(playlist);
						audioService.retryCount = 0;
					}
				}
				// Progress stops even when the manager held no playlist.
				stopRefreshProgress();
			} else if (BROADCAST_PLAYLIST_SAVED.equals(action)) {
				// do nothing
			} else if (BROADCAST_PLAYLIST_ERROR.equals(action)) {
				String statusStr = intent.getStringExtra("com.ixlerel.dev1070938.app1175764.PlaylistManager.extra.STATUS");
				if (statusStr != null) {
					// Only ERROR_EXPANDING changes anything, ending the progress; the status text
					// must be a PlaylistStatus name for valueOf to succeed.
					PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
					switch (status) {
					case ERROR_EXPANDING:
						stopRefreshProgress();
						break;
					default:
						break;
					}
				}
			}
		}
	}
}
