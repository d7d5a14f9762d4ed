/*
 * Drives the first audio screen, opened from the launcher entry "Audio 1", through its rows,
 * context menus, buttons and options menu, and checks what reaches the bound AudioService and what
 * the screen then shows. Each action is followed by deliver, so that the service requests it
 * started run before anything is asserted. The static tracks arrays, when set before open, replace
 * the screen's bundled tracks, and the local server answers from pages. The media player gives
 * every data source 1500 ms and records it in played, which lets the tests time track ends and
 * count how many sources were played.
 */
package com.ixlerel.dev1070938.app1175764;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.view.View;
import android.widget.SeekBar;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * The first audio screen, opened from the launcher, doing each job its code sets out to do. The
 * services it starts run as the system would run them (AudioHost).
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest extends AudioHost {

	/**
	 * The screen's class name, which also names its asset folder and the file its playlist is
	 * saved to; hand builds that same file name from type.getSimpleName().
	 */
	static final String SCREEN = "Audioplayer_1615224591_fc381739dd";

	@Test
	public void listsItsTracksAndTappingOnePlaysItWithTitleStateTimesAndSeekBar() throws Exception {
		open("Audio 1");
		assertEquals(Arrays.asList("Morning Tone", "Evening Tone"), rows());
		assertEquals("No track", text(R.id.track_title));

		// A row tap only sends a request to the service; the deliver that follows runs it.
		row(1).performClick();
		deliver();
		assertEquals(AudioService.PlaybackState.Playing, audio.getPlaybackState());
		assertEquals("Evening Tone", text(R.id.track_title));
		// Each source lasts 1500 ms, so the total shows as "0:01" in whole seconds and the seek
		// bar's maximum is 1500.
		assertEquals("0:01", text(R.id.time_total));
		SeekBar seekBar = screen.findViewById(R.id.seekbar);
		assertEquals(1500, seekBar.getMax());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
		// Advancing the main looper 1100 ms runs the screen's progress updates, so at least 1000
		// ms is shown.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals("0:01", text(R.id.time_current));
		assertTrue(seekBar.getProgress() >= 1000);
	}

	@Test
	public void playOnAFreshScreenStartsTheFirstTrack() throws Exception {
		open("Audio 1");
		// Nothing has been chosen yet, so play has to choose the first row itself.
		click(R.id.play);
		assertEquals(AudioService.PlaybackState.Playing, audio.getPlaybackState());
		assertEquals("Morning Tone", text(R.id.track_title));
		assertEquals("Morning Tone", shadowOf(audio).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void aScreenOpenedFromTheNotificationKeepsItsTrackPlayingWhenRecreated() throws Exception {
		open("Audio 1");
		row(1).performClick();
		deliver();
		// The notification's content intent is the one a tap on the notification would start the
		// screen with.
		Intent fromNotification = shadowOf(shadowOf(audio).getLastForegroundNotification().contentIntent).getSavedIntent();
		close();
		controller = Robolectric.buildActivity(type, fromNotification).setup();
		deliver();
		int plays = played.size();

		// Recreating the screen must not give the player a new source: played keeps its size, so
		// the track is not restarted.
		controller.recreate();
		screen = controller.get();
		deliver();
		assertEquals(plays, played.size());
		assertEquals(AudioService.PlaybackState.Playing, audio.getPlaybackState());
		assertEquals("Evening Tone", text(R.id.track_title));
	}

	@Test
	public void playPauseStopNextPreviousAndSeekDriveTheService() throws Exception {
		open("Audio 1");
		row(0).performClick();
		deliver();
		click(R.id.pause);
		assertEquals(AudioService.PlaybackState.Paused, audio.getPlaybackState());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		click(R.id.play);
		assertEquals(AudioService.PlaybackState.Playing, audio.getPlaybackState());
		assertEquals("Morning Tone", text(R.id.track_title));
		click(R.id.next);
		assertEquals("Evening Tone", audio.getNowPlayingText());
		assertEquals("Evening Tone", text(R.id.track_title));
		click(R.id.prev);
		assertEquals("Morning Tone", text(R.id.track_title));

		SeekBar seekBar = screen.findViewById(R.id.seekbar);
		// Calls the listener directly with fromUser true, as a drag would. The service's position
		// is then about 1200 ms, within 100 ms, which still shows as "0:01".
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1200, true);
		shadowOf(getMainLooper()).idle();
		assertEquals(1200, audio.getCurrentPosition(), 100);
		assertEquals("0:01", text(R.id.time_current));

		select(R.id.stop);
		assertEquals(AudioService.PlaybackState.Stopped, audio.getPlaybackState());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		assertEquals(0, seekBar.getProgress());
	}

	@Test
	public void shuffleAndRepeatToggleFromMenuAndIndicatorsPersistAndLeadPlayback() throws Exception {
		open("Audio 1");
		select(R.id.shuffle_mode_on);
		assertEquals(Playlist.ShuffleMode.SHUFFLE, audio.getShuffleMode());
		// The first tap of the repeat indicator sets ONE_TRACK and the second sets ALL_TRACKS, and
		// each tap shows a toast.
		click(R.id.indicator_repeat);
		assertEquals("Repeating the current track", ShadowToast.getTextOfLatestToast());
		assertEquals(Playlist.RepeatMode.ONE_TRACK, audio.getRepeatMode());

		// A track that repeats on its own plays again; repeating all goes from the last to the first.
		row(0).performClick();
		deliver();
		String first = audio.getNowPlayingText();
		// 1600 ms is past the 1500 ms track, so the track ends; under ONE_TRACK the same track
		// starts again.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1600));
		deliver();
		assertEquals(first, audio.getNowPlayingText());
		assertEquals(AudioService.PlaybackState.Playing, audio.getPlaybackState());
		click(R.id.indicator_repeat);
		assertEquals(Playlist.RepeatMode.ALL_TRACKS, audio.getRepeatMode());
		// With two tracks, next moves to the other one, and when it ends ALL_TRACKS wraps back to
		// the first, whatever the shuffled order.
		click(R.id.next);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1600));
		deliver();
		assertEquals(first, audio.getNowPlayingText());
		select(R.id.repeat_mode_off);
		// With repeat off, 3200 ms covers both 1500 ms tracks, so playback has to have stopped.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3200));
		deliver();
		assertEquals(AudioService.PlaybackState.Stopped, audio.getPlaybackState());

		// The modes are the user's: a new visit shows them.
		select(R.id.repeat_mode_single);
		click(R.id.indicator_shuffle);
		assertEquals("Shuffle is off", ShadowToast.getTextOfLatestToast());
		select(R.id.shuffle_mode_on);
		open("Audio 1");
		// Builds and prepares the options menu as the framework would, so its checked items show
		// the modes the new visit restored.
		MenuBuilder menu = new MenuBuilder(screen);
		screen.onCreateOptionsMenu(menu);
		screen.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
		assertTrue(menu.findItem(R.id.repeat_mode_single).isChecked());
		assertFalse(menu.findItem(R.id.repeat_mode_off).isChecked());
	}

	@Test
	public void afterShuffleIsSwitchedOnATappedRowPlaysTheTrackItShows() throws Exception {
		// Ten remote tracks are used so that a shuffled order differs from the given one. The
		// descriptions array holds nulls.
		String[] titles = new String[10], files = new String[10], types = new String[10];
		for (int i = 0; i < 10; i++) {
			titles[i] = "Track " + i;
			files[i] = base + "/" + i + ".ogg";
			types[i] = "remote";
		}
		tracks = new String[][] {files, titles, new String[10], types};
		open("Audio 1");
		select(R.id.shuffle_mode_on);
		List<String> shown = rows();
		// Each tap must play the title that row shows, not the track at that index in the
		// unshuffled arrays.
		for (int i = 0; i < 10; i++) {
			row(i).performClick();
			deliver();
			assertEquals(shown.get(i), audio.getNowPlayingText());
		}

		// Back after another screen's list has played, the list is built shuffled again.
		open("Audio 2");
		open("Audio 1");
		List<String> again = rows();
		assertTrue(again.containsAll(Arrays.asList(titles)));
		assertFalse(Arrays.asList(titles).equals(again));
	}

	@Test
	public void trackInfoShowsAnAssetsTagsAStreamsStatusAndWhatIsLeftWhenNothingCanBeRead() throws Exception {
		// No title tag is given, so the dialog falls back to the track's own title, "Morning
		// Tone".
		tags(SCREEN + "/playlist_0/morning_tone.ogg", null, "Test Signal", "Tones", "2021");
		open("Audio 1");
		// Group 6 is the row menu's track info entry; the dialog opens asynchronously, so
		// trackInfo waits for it.
		choose(0, 6);
		assertEquals("Test Signal", trackInfo("Morning Tone", R.id.artist_text));
		assertEquals("Tones", dialogText(R.id.album_text));
		assertEquals("2021", dialogText(R.id.year_text));
		assertEquals("A 440 Hz tone, one and a half seconds long.", dialogText(R.id.description_text));
		closeTrackInfo();

		// Null because this screen still shows the dialog when a stream gives no status, rather
		// than only a toast.
		assertStreamStatus(null);
	}

	@Test
	public void setsRingtoneNotificationAndAlarmSoundAndRefusesALiveStream() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_SETTINGS);
		open("Audio 1");
		// Groups 1, 2 and 3 set the row's sound as the ringtone, notification sound and alarm.
		// Each check compares the byte count of the default sound with the asset's length.
		choose(0, 1);
		choose(1, 2);
		choose(0, 3);
		assertSound(RingtoneManager.TYPE_RINGTONE, SCREEN + "/playlist_0/morning_tone.ogg");
		assertSound(RingtoneManager.TYPE_NOTIFICATION, SCREEN + "/playlist_0/evening_tone.ogg");
		assertSound(RingtoneManager.TYPE_ALARM, SCREEN + "/playlist_0/morning_tone.ogg");

		assertLiveStreamIsNoRingtone();
	}

	@Test
	public void shareSendsTheListeningToText() throws Exception {
		open("Audio 1");
		// Sharing from row 1's menu names that row's track, while the options menu share names the
		// track now playing.
		choose(1, 4);
		Intent sent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("Listening to Evening Tone", sent.getStringExtra(Intent.EXTRA_TEXT));
		row(0).performClick();
		deliver();
		select(R.id.share);
		assertEquals("Listening to Morning Tone", shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void downloadsForOfflinePlaysTheDownloadedCopyAndDeletesIt() throws Exception {
		open("Audio 1");
		assertOfflineCopy();
	}

	@Test
	public void anExpandablePlaylistLoadsRefreshesAndSavesThroughItsManager() throws Exception {
		assertExpandableList("Audio 1");
	}

	@Test
	public void aPlayForAPlaylistTheServiceDoesNotHoldWaitsForItsManagerToLoadIt() throws Exception {
		// The playlist is saved under the id "saved", with its key pointing at the screen's asset
		// folder, to the file the screen's manager loads from.
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(app).setTracks(new String[] {"morning_tone.ogg", "evening_tone.ogg"},
				new String[] {"Morning Tone", "Evening Tone"}, new String[] {"", ""}, new String[] {"asset", "asset"});
		expander.key = SCREEN + "/playlist_0";
		expander.id = "saved";
		new Playlist.PlaylistLoader(expander.build()).save(app, SCREEN + "_playlist.json");
		Intent load = Audioplayer_1615224591_fc381739dd_PlaylistManager.createLoadIntent(app, SCREEN + "_playlist.json");
		// The service does not hold "saved", so it has to send the load request carried as a
		// PendingIntent first. Only after the manager has loaded the playlist can index 1,
		// "Evening Tone", play.
		app.startService(new Intent(P + "audio.action.PLAY", null, app, AudioService.class)
				.putExtra(P + "extra.TRACK_INDEX", 1).putExtra(P + "extra.PLAYLIST_ID", "saved")
				.putExtra(P + "extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(app, 0, load, 0)));
		deliver();
		assertEquals("saved", audio.getPlaylist().id);
		assertEquals(AudioService.PlaybackState.Playing, audio.getPlaybackState());
		assertEquals("Evening Tone", audio.getNowPlayingText());
	}
}
