/*
 * Checks the screens Audio 2 to Audio 6 in the places where each follows its own path. The checks
 * cover which row plays, how the track info dialog falls back to the list's title and fields when
 * tags are missing or unreadable, and which entries a row's menu offers after an offline copy is
 * deleted. They also cover how a download is cancelled. Tags and retriever failures are staged
 * before the screen opens. Remote tracks use paths put in pages and reached under base.
 */
package com.ixlerel.dev1070938.app1175764;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The audio screens 2 to 6, opened from the launcher, where their code takes another way than the
 * first screen's: the same services run under them as in AudioPlayerTest (AudioHost).
 */
@RunWith(RobolectricTestRunner.class)
public class AudioScreens2To6Test extends AudioHost {

	@Test
	public void eachScreenListsItsTracksAndPlaysTheTappedOne() throws Exception {
		// Audio 2 is left out of the loop because it starts playback by itself, which is checked
		// after the loop.
		for (int n = 3; n <= 6; n++) {
			open("Audio " + n);
			row(1).performClick();
			deliver();
			assertEquals(AudioService.PlaybackState.Playing, audio.getPlaybackState());
			assertEquals("High Tone " + n, text(R.id.track_title));
		}
		// The second screen starts its first track by itself and offers no ringtone entries.
		open("Audio 2");
		assertEquals("Low Tone 2", audio.getNowPlayingText());
		// Row 1's menu holds exactly the entries 6 and 4, in that order.
		assertEquals(Arrays.asList(6, 4), menu(1));
	}

	@Test
	public void secondScreenShowsTagsWithItsOwnTitleWhenTheFileNamesNone() throws Exception {
		tags("Audioplayer_1615239341_de818062dc/playlist_8/low_tone.ogg", "", "Test Signal", "Tones", "2021");
		open("Audio 2");
		choose(0, 6);
		assertEquals("Test Signal", trackInfo("Low Tone 2", R.id.artist_text));
		assertEquals("2021", dialogText(R.id.year_text));
		closeTrackInfo();
		// A file without tags shows the list's title too.
		choose(1, 6);
		assertEquals("A high sine tone", trackInfo("High Tone 2", R.id.description_text));
	}

	@Test
	public void thirdScreenFetchesTrackInfoThroughItsOwnCallbacks() throws Exception {
		tags("Audioplayer_1615239425_14e31a693a/playlist_12/low_tone.ogg", "", "Test Signal", "Tones");
		open("Audio 3");
		choose(0, 6);
		assertEquals("Tones", trackInfo("Low Tone 3", R.id.album_text));
		assertEquals("A low sine tone", dialogText(R.id.description_text));
		closeTrackInfo();

		// Without a track to look up, the progress dialog closes with a message.
		screen.showDialog(3);
		shadowOf(getMainLooper()).idle();
		assertEquals("Unable to get track info.", ShadowToast.getTextOfLatestToast());

		// An asset entry that cannot be opened still gets a dialog, with no artist shown.
		hand("missing.ogg", "Missing", "asset");
		choose(0, 6);
		assertNull(trackInfo("Missing", R.id.artist_text));
		closeTrackInfo();

		assertStreamStatus(null);
	}

	@Test
	public void fourthScreenShowsTheTagsItReads() throws Exception {
		tags("Audioplayer_1615239440_ba0e38e430/playlist_4/low_tone.ogg", "", "Test Signal", "Tones", "2021");
		open("Audio 4");
		choose(0, 6);
		assertEquals("Test Signal", trackInfo("Low Tone 4", R.id.artist_text));
		assertEquals("Tones", dialogText(R.id.album_text));
		// The shoutcast_text field stays empty for a local file.
		assertNull(dialogText(R.id.shoutcast_text));
	}

	@Test
	public void fourthScreenNoLongerOffersATrackAsDownloadedOnceItsCopyHasGone() throws Exception {
		// Both paths are served so that each download can finish; the tracks arrays give files,
		// titles, descriptions and types, in that order.
		pages.put("/kept.ogg", "OggS audio");
		pages.put("/gone.ogg", "OggS audio");
		tracks = new String[][] {{base + "/kept.ogg", base + "/gone.ogg"}, {"Kept", "Gone"}, {"", ""}, {"remote", "remote"}};
		open("Audio 4");
		choose(0, 12);
		choose(1, 12);
		// The delete must succeed, which also shows that the second download had written its copy.
		assertTrue(new File(cache.getFilePath(base + "/gone.ogg")).delete());
		// The next visit's cache connection checks the copies.
		open("Audio 4");
		// Row 0, still downloaded, keeps entries 14 and 19 at the top, while row 1 goes back to
		// 11, 12 and 15; entry 12 is the one that started its download.
		assertEquals(Arrays.asList(14, 19), menu(0).subList(0, 2));
		assertEquals(Arrays.asList(11, 12, 15), menu(1).subList(0, 3));
	}

	@Test
	public void sixthScreenShowsTheItemsOwnFieldsWhenNoTagsCanBeRead() throws Exception {
		open("Audio 6");
		choose(0, 6);
		assertEquals("A low sine tone", trackInfo("Low Tone 6", R.id.description_text));
		closeTrackInfo();

		String url = base + "/none.ogg";
		// Registering an IllegalArgumentException for this URL with an empty header map makes
		// Robolectric's retriever throw when the screen sets the URL as a data source.
		ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(url, new HashMap<String, String>()), new IllegalArgumentException());
		hand(url, "Nothing", "remote");
		choose(0, 6);
		assertNull(trackInfo("Nothing", R.id.artist_text));
	}

	@Test
	public void fifthAndSixthScreensCancelADownloadFromGroup13() throws Exception {
		pages.put("/remote.ogg", "OggS audio");
		for (int n = 5; n <= 6; n++) {
			open("Audio " + n);
			// A different query for each screen gives each run its own URL for the same served
			// path.
			String url = base + "/remote.ogg?" + n;
			hand(url, "Remote", "remote");
			pick(0, 12);
			shadowOf(getMainLooper()).idle();
			Intent download;
			// Drains the started services up to the FileDownloader start, passing each
			// AudioCacheService intent that has an action to the cache; because the downloader's
			// own intent is taken here, the cancel is the next service started.
			while ((download = shadowOf(app).getNextStartedService()) != null && !FileDownloader.class.getName().equals(download.getComponent().getClassName())) {
				if (download.getAction() != null && download.getComponent().getClassName().equals(AudioCacheService.class.getName())) {
					cache.onStartCommand(download, 0, 1);
				}
			}
			pick(0, 13);
			Intent cancel = shadowOf(app).getNextStartedService();
			assertEquals(P + "FileDownloader.action.CANCEL", cancel.getAction());
			// The cancel carries the URL whose download it stops.
			assertEquals(url, cancel.getStringExtra(P + "extra.FROM_URI"));
		}
	}
}
