/*
 * Runs one set of checks against each of the screens Audio 7 to Audio 11. The checks cover
 * playback control, seeking, sharing, the shuffle and repeat modes, track info, the ringtone,
 * notification and alarm sounds, offline copies and expandable lists. Each run opens its screen by
 * launcher title, uses the tracks in its folder, and reads the results from the audio service, the
 * views, toasts and started intents.
 */
package com.ixlerel.dev1070938.app1175764;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.RingtoneManager;
import android.view.View;
import android.widget.SeekBar;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * The audio screens Audio 7 to 11, each opened from the launcher and doing the jobs of the first
 * audio screen through its own code, under the host that AudioHost sets up.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AudioScreens7To11Test extends AudioHost {

	/**
	 * One row per screen: its launcher title and the folder of its tracks.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> screens() {
		return Arrays.asList(new Object[][] {
				{"Audio 7", "Audioplayer_1615301744_95d69f7451/playlist_3"},
				{"Audio 8", "Audioplayer_1615302295_0834269820/playlist_7"},
				{"Audio 9", "Audioplayer_1615304516_c2ef6b0e45/playlist_11"},
				{"Audio 10", "Audioplayer_1615305852_3a4edab9c0/playlist_15"},
				{"Audio 11", "Audioplayer_1615380931_9ef0224193/playlist_24"}});
	}

	/** The screen's launcher entry, and the folder of its bundled tracks. */
	private final String title, folder;

	public AudioScreens7To11Test(String title, String folder) {
		this.title = title;
		this.folder = folder;
	}

	@Test
	public void listsPlaysPausesStepsStopsAndShares() throws Exception {
		open(title);
		assertEquals(Arrays.asList("Low tone", "High tone"), rows());
		row(1).performClick();
		deliver();
		assertEquals(AudioService.PlaybackState.Playing, audio.getPlaybackState());
		assertEquals("High tone", text(R.id.track_title));
		assertEquals("0:01", text(R.id.time_total));
		click(R.id.pause);
		assertEquals(AudioService.PlaybackState.Paused, audio.getPlaybackState());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		click(R.id.play);
		assertEquals(AudioService.PlaybackState.Playing, audio.getPlaybackState());
		click(R.id.prev);
		assertEquals("Low tone", text(R.id.track_title));
		click(R.id.next);
		assertEquals("High tone", audio.getNowPlayingText());
		SeekBar seekBar = screen.findViewById(R.id.seekbar);
		// Calls the seek bar's listener directly as if the user dragged it to 1200 ms; idling the
		// main looper lets the seek reach the service, and the position check allows 100 ms either
		// way.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1200, true);
		shadowOf(getMainLooper()).idle();
		assertEquals(1200, audio.getCurrentPosition(), 100);
		// 1200 ms shows as 0:01, since the display drops the 200 ms.
		assertEquals("0:01", text(R.id.time_current));
		select(R.id.share);
		// Sharing from the options menu names the track now playing.
		assertEquals("Listening to High tone", shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		select(R.id.stop);
		assertEquals(AudioService.PlaybackState.Stopped, audio.getPlaybackState());
		// After stopping, sharing from row 0's menu names that row's track.
		choose(0, 4);
		assertEquals("Listening to Low tone", shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shuffleAndRepeatReachTheService() throws Exception {
		open(title);
		select(R.id.shuffle_mode_on);
		assertEquals(Playlist.ShuffleMode.SHUFFLE, audio.getShuffleMode());
		click(R.id.indicator_repeat);
		assertEquals("Repeating the current track", ShadowToast.getTextOfLatestToast());
		assertEquals(Playlist.RepeatMode.ONE_TRACK, audio.getRepeatMode());
		select(R.id.repeat_mode_all);
		// Picking repeat-all from the menu replaces the one-track mode set by the indicator.
		assertEquals(Playlist.RepeatMode.ALL_TRACKS, audio.getRepeatMode());
		click(R.id.indicator_shuffle);
		// The shuffle indicator turns the shuffle chosen from the menu back to sequential play.
		assertEquals(Playlist.ShuffleMode.SEQUENTIAL, audio.getShuffleMode());

		// The modes are the user's: a new visit shows them.
		open(title);
		// The options menu is built and prepared directly on a MenuBuilder, so its checked items
		// can be read without showing it.
		MenuBuilder menu = new MenuBuilder(screen);
		screen.onCreateOptionsMenu(menu);
		screen.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.shuffle_mode_off).isChecked());
		assertTrue(menu.findItem(R.id.repeat_mode_all).isChecked());
	}

	@Test
	public void trackInfoShowsTheFilesOwnTagsAndAStreamsStatus() throws Exception {
		// The title tag is null, so the list's Low tone title is expected in the dialog, while the
		// other tags come from the file.
		tags(folder + "/low_tone.ogg", null, "Signal Generator", "Test Tones", "2021");
		open(title);
		choose(0, 6);
		assertEquals("Signal Generator", trackInfo("Low tone", R.id.artist_text));
		assertEquals("Test Tones", dialogText(R.id.album_text));
		assertEquals("2021", dialogText(R.id.year_text));
		assertEquals("A low sine tone.", dialogText(R.id.description_text));
		closeTrackInfo();

		assertStreamStatus(null);
	}

	@Test
	public void setsRingtoneNotificationAndAlarmSoundAndRefusesALiveStream() throws Exception {
		// The permissions are granted before opening, because setting system sounds writes storage
		// and settings.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_SETTINGS);
		open(title);
		// Entries 1, 2 and 3 set the ringtone, notification and alarm sounds from the row given,
		// as the three assertSound checks confirm.
		choose(1, 1);
		choose(0, 2);
		choose(1, 3);
		assertSound(RingtoneManager.TYPE_RINGTONE, folder + "/high_tone.ogg");
		assertSound(RingtoneManager.TYPE_NOTIFICATION, folder + "/low_tone.ogg");
		assertSound(RingtoneManager.TYPE_ALARM, folder + "/high_tone.ogg");

		assertLiveStreamIsNoRingtone();
	}

	@Test
	public void downloadsPlaysTheCopyAndDeletesIt() throws Exception {
		open(title);
		assertOfflineCopy();
	}

	@Test
	public void anExpandablePlaylistLoadsRefreshesAndIsSaved() throws Exception {
		assertExpandableList(title);
	}
}
