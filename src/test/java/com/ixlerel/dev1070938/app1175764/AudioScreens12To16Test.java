/*
 * Runs one set of checks against each of the screens Audio 12 to Audio 16. Each run gets a
 * launcher title and the folder of that screen's tracks. The host's helpers open the screen, drive
 * its views and menus, and read back the audio service's state. Where the screens differ, on the
 * stream status and on the messages shown when track info cannot be fetched, the is check picks
 * the expected result from the opened screen's class. Ringtone writes need storage and settings
 * permissions, and these are granted before the screen opens.
 */
package com.ixlerel.dev1070938.app1175764;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * The audio screens Audio 12 to Audio 16, each opened from the launcher and doing the jobs of the
 * first audio screen through its own code, track-info helpers included, under the host that
 * AudioHost sets up.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AudioScreens12To16Test extends AudioHost {

	/**
	 * The runner builds one instance per row and passes the row's two values to the constructor;
	 * the name pattern labels each run with its title, so a failure names the screen.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> screens() {
		return Arrays.asList(new Object[][] {
				{"Audio 12", "Audioplayer_1615380961_4197349539/playlist_25"},
				{"Audio 13", "Audioplayer_1615380969_a9f7362d40/playlist_26"},
				{"Audio 14", "Audioplayer_1615381042_ddeba1d585/playlist_29"},
				{"Audio 15", "Audioplayer_1615381177_353ac88b9f/playlist_32"},
				{"Audio 16", "Audioplayer_1615381278_c416b8312e/playlist_37"}});
	}

	/** The screen's launcher entry, and the folder of its bundled tracks. */
	private final String title, folder;

	public AudioScreens12To16Test(String title, String folder) {
		this.title = title;
		this.folder = folder;
	}

	/**
	 * Compares the host's type field by identity, so a subclass of the given screen class would
	 * not match.
	 */
	private boolean is(Class<? extends Activity> screenType) {
		return type == screenType;
	}

	@Test
	public void listsItsTracksAndPlaysPausesStepsAndStops() throws Exception {
		open(title);
		assertEquals(Arrays.asList("Low Tone", "High Tone"), rows());
		row(0).performClick();
		deliver();
		assertEquals(AudioService.PlaybackState.Playing, audio.getPlaybackState());
		assertEquals("Low Tone", text(R.id.track_title));
		click(R.id.pause);
		assertEquals(AudioService.PlaybackState.Paused, audio.getPlaybackState());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		click(R.id.play);
		assertEquals(AudioService.PlaybackState.Playing, audio.getPlaybackState());
		click(R.id.next);
		assertEquals("High Tone", text(R.id.track_title));
		click(R.id.prev);
		// After stepping back, the check reads the service's now-playing text rather than the
		// title view, so both the view and the service are covered.
		assertEquals("Low Tone", audio.getNowPlayingText());
		select(R.id.stop);
		assertEquals(AudioService.PlaybackState.Stopped, audio.getPlaybackState());
		// Stopping, like pausing, brings the play button back into view.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
	}

	@Test
	public void shuffleAndRepeatReachTheService() throws Exception {
		open(title);
		select(R.id.shuffle_mode_on);
		assertEquals(Playlist.ShuffleMode.SHUFFLE, audio.getShuffleMode());
		click(R.id.indicator_repeat);
		// Tapping the repeat indicator from the starting mode lands on one-track repeat, and a
		// toast announces it.
		assertEquals("Repeating the current track", ShadowToast.getTextOfLatestToast());
		assertEquals(Playlist.RepeatMode.ONE_TRACK, audio.getRepeatMode());
		click(R.id.indicator_shuffle);
		assertEquals("Shuffle is off", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void trackInfoShowsTheTagsAndAStreamsStatusAndAsksNoStreamTwiceThatGaveNone() throws Exception {
		// The title tag is null, so the dialog is expected to show the list's own title, Low Tone,
		// which is the title passed to trackInfo.
		tags(folder + "/low_tone.ogg", "Low Tone", "Test Signal", null, "2021");
		open(title);
		choose(0, 6);
		assertEquals("Test Signal", trackInfo("Low Tone", R.id.artist_text));
		// The progress dialog is gone, as Robolectric tells: its removeDialog only forgets it.
		assertNull(shadowOf(screen).getDialogById(3));
		assertEquals("2021", dialogText(R.id.year_text));
		assertEquals("A low test tone", dialogText(R.id.description_text));
		closeTrackInfo();

		// Only Audio 15 reports that a stream's metadata could not be retrieved; the other four
		// screens are expected to leave the status empty.
		assertStreamStatus(is(Audioplayer_1615381177_353ac88b9f.class) ? "Could not retrieve metadata" : null);
	}

	@Test
	public void trackInfoOfAnAssetThatCannotBeOpenedOrOfNoTrackEndsTheProgressDialog() throws Exception {
		open(title);
		// Gives the list an asset entry whose file cannot be opened.
		hand("missing.ogg", "Missing", "asset");
		choose(0, 6);
		// Audio 15 gives up with a toast, while the other screens still open the dialog with the
		// list's title and no artist.
		if (is(Audioplayer_1615381177_353ac88b9f.class)) {
			assertEquals("Could not retrieve metadata", ShadowToast.getTextOfLatestToast());
		} else {
			assertEquals("Missing", dialogText(R.id.title_text));
			assertNull(dialogText(R.id.artist_text));
			closeTrackInfo();
		}

		// A progress dialog shown again with no track pending, as after its fetch ended.
		ShadowToast.reset();
		screen.showDialog(3);
		shadowOf(getMainLooper()).idle();
		// The dialog must be dismissed for every screen; only the toast that goes with it differs.
		assertNull(shadowOf(screen).getDialogById(3));
		String toast = ShadowToast.getTextOfLatestToast();
		if (is(Audioplayer_1615380961_4197349539.class)) {
			assertEquals("Unable to get track info.", toast);
		} else if (is(Audioplayer_1615381042_ddeba1d585.class)) {
			assertEquals("Could not get the selected track.", toast);
		} else if (is(Audioplayer_1615381177_353ac88b9f.class)) {
			assertEquals("No track selected", toast);
		} else {
			// Audio 13 and Audio 16 close the dialog without any message.
			assertNull(toast);
		}
	}

	@Test
	public void setsARingtoneAndAnAlarmSoundAndSharesATrack() throws Exception {
		// Both permissions are granted before the screen opens, because setting system sounds
		// writes storage and settings.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_SETTINGS);
		open(title);
		// Row 0 becomes the ringtone and row 1 the alarm sound, as the two assertSound checks
		// confirm.
		choose(0, 1);
		choose(1, 3);
		assertSound(RingtoneManager.TYPE_RINGTONE, folder + "/low_tone.ogg");
		assertSound(RingtoneManager.TYPE_ALARM, folder + "/high_tone.ogg");

		choose(1, 4);
		// The share entry starts a send intent from the screen, which is read back from
		// Robolectric's record of started activities.
		Intent sent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("Listening to High Tone", sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void downloadsPlaysAndDeletesAnOfflineCopyThroughTheBoundCache() throws Exception {
		open(title);
		assertOfflineCopy();
	}

	@Test
	public void anExpandablePlaylistLoadsAndRefreshesThroughItsManager() throws Exception {
		assertExpandableList(title);
	}
}
