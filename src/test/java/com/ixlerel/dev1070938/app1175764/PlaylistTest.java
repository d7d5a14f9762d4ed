/*
 * Exercises Playlist and AudioItem under Robolectric: stepping through tracks under each repeat
 * mode, shuffling, identity and URI lookups, track-type flags and parcelling, and expanding PLS
 * and M3U files served over local HTTP. Most tests build their lists through the tracks helper, so
 * they also cover how Playlist.PlaylistExpander turns parallel string arrays into items. The
 * expansion and resource tests borrow their server and resource helpers from PlaylistManagerTest.
 */
package com.ixlerel.dev1070938.app1175764;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Parcel;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

	/**
	 * Builds a list of count asset tracks named t0.mp3, t1.mp3 and so on under id "list". The file
	 * array also fills the second and third arrays, and the repeat mode is set on the expander
	 * before build.
	 */
	private static Playlist tracks(int count, Playlist.RepeatMode repeat) {
		String[] files = new String[count];
		String[] types = new String[count];
		for (int i = 0; i < count; i++) {
			files[i] = "t" + i + ".mp3";
			types[i] = "asset";
		}
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander("list", "List");
		expander.repeatMode = repeat;
		return expander.setTracks(files, files, files, types).build();
	}

	@Test
	public void nextAndPreviousStopOrWrapAtTheEndsByRepeatMode() {
		// A fresh list sits before its first track at -1 with no current item, so the first next
		// lands on 0. With repeat off, previous from 0 and next from the last index return false
		// and leave the index unchanged.
		Playlist off = tracks(3, Playlist.RepeatMode.OFF);
		assertEquals(-1, off.getCurrentIndex());
		assertNull(off.getCurrentItem());
		assertTrue(off.next(Playlist.AdvanceReason.MANUAL));
		assertEquals(0, off.getCurrentIndex());
		assertFalse(off.previous());
		assertEquals(0, off.getCurrentIndex());
		off.setCurrentIndex(2);
		assertFalse(off.next(Playlist.AdvanceReason.END_OF_TRACK));
		assertEquals(2, off.getCurrentIndex());
		assertTrue(off.previous());
		assertTrue(off.isCurrentIndex(1));

		// With repeat all, stepping past either end wraps: next from 2 goes to 0, and previous
		// from 0 goes back to 2.
		Playlist all = tracks(3, Playlist.RepeatMode.ALL_TRACKS);
		all.setCurrentIndex(2);
		assertTrue(all.next(Playlist.AdvanceReason.MANUAL));
		assertEquals(0, all.getCurrentIndex());
		assertTrue(all.previous());
		assertEquals(2, all.getCurrentIndex());

		// One track repeats when it ends, but a skip still moves on.
		Playlist one = tracks(3, Playlist.RepeatMode.ONE_TRACK);
		one.setCurrentIndex(1);
		assertTrue(one.next(Playlist.AdvanceReason.END_OF_TRACK));
		assertEquals(1, one.getCurrentIndex());
		assertTrue(one.next(Playlist.AdvanceReason.MANUAL));
		assertEquals(2, one.getCurrentIndex());
		// Repeat-one does not wrap a manual skip, so next from the last index returns false.
		assertFalse(one.next(Playlist.AdvanceReason.MANUAL));

		// An empty list cannot advance, even when it repeats all tracks.
		assertFalse(tracks(0, Playlist.RepeatMode.ALL_TRACKS).next(Playlist.AdvanceReason.MANUAL));
	}

	@Test
	public void shuffleKeepsTheCurrentItemAndChangesTheOrder() {
		Playlist list = tracks(20, Playlist.RepeatMode.OFF);
		// Two lists built the same way start in equal order, which gives the shuffled list
		// something to compare against.
		Playlist copy = tracks(20, Playlist.RepeatMode.OFF);
		list.setCurrentIndex(5);
		AudioItem current = list.getCurrentItem();
		assertTrue(list.hasSameOrder(copy));

		list.shuffle();

		// Shuffling moves the items but keeps the very same AudioItem object current.
		assertSame(current, list.getCurrentItem());
		// The test expects twenty items to come out in a different order after shuffling.
		assertFalse(list.hasSameOrder(copy));
		assertTrue(list.hasSameOrder(list));
		// Every shuffled URI must exist in the unshuffled copy, and all twenty must stay distinct,
		// so the shuffle loses and duplicates nothing.
		List<String> uris = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			assertNotEquals(-1, copy.indexOfUri(list.getUri(i)));
			uris.add(list.getUri(i));
		}
		assertEquals(20, new java.util.HashSet<String>(uris).size());
	}

	@Test
	public void comparisonsAndLookups() {
		Playlist list = tracks(2, Playlist.RepeatMode.OFF);
		Playlist copy = tracks(2, Playlist.RepeatMode.OFF);
		// Two lists built with the same id count as the same playlist, yet matches holds only for
		// the list itself, not for an equal copy.
		assertTrue(list.isSamePlaylist(copy) && !list.matches(copy) && list.matches(list));
		// Changing only the id is enough to make isSamePlaylist fail.
		copy.id = "other";
		assertFalse(list.isSamePlaylist(copy));

		AudioItem twin = copy.getItem(1);
		// indexOf goes by object identity, so an equal item from the copy gives -1, while
		// indexOfUri still finds it at 1.
		assertEquals(-1, list.indexOf(twin));
		assertEquals(1, list.indexOfUri(twin.uri));
		// areSame compares content across lists. It is false when one side is null and true when
		// both are.
		assertTrue(AudioItem.areSame(list.getItem(1), twin));
		assertFalse(AudioItem.areSame(null, twin) || twin.isSameTrack(AudioItem.empty()));
		assertTrue(AudioItem.areSame(null, null));
		// For a two-item list, index 2 is out of range, and out-of-range indexes on either side
		// give null rather than throwing.
		assertFalse(list.isValidIndex(2));
		assertNull(list.getItem(2));
		assertNull(list.getUri(-1));
	}

	@Test
	public void trackTypesSayWhatAnItemIs() {
		// Builds four items, one per type word, with null entries in the second and third arrays.
		Playlist list = new Playlist.PlaylistExpander("list", null).setTracks(
				new String[] {"a.mp3", "http://h/b.mp3", "http://h/live", "http://h/feed"},
				new String[4], new String[4],
				new String[] {"asset", "remote", "live_stream", "expandable"}).build();
		String flags = "";
		for (int i = 0; i < list.size(); i++) {
			AudioItem item = list.getItem(i);
			// Each item adds four letters, or a dash for each flag it lacks: A for asset, R for
			// remote, D for downloadable and L for live stream.
			flags += (item.isAsset() ? "A" : "-") + (item.isRemote() ? "R" : "-")
					+ (item.isDownloadable() ? "D" : "-") + (item.type.isLiveStream() ? "L" : "-") + " ";
		}
		// An asset is only local, and a remote file is remote and downloadable. A live stream is
		// remote but not downloadable, and an expandable entry is only remote.
		assertEquals("A--- -RD- -R-L -R-- ", flags);

		// Parcelling the live-stream item and reading it back keeps both its URI and its type.
		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(list.getItem(2), 0);
		parcel.setDataPosition(0);
		AudioItem back = parcel.readParcelable(AudioItem.class.getClassLoader());
		assertEquals("http://h/live", back.uri);
		assertEquals(AudioItem.TrackType.LIVE_STREAM, back.type);
		parcel.recycle();
	}

	@Test(expected = IllegalArgumentException.class)
	public void anUnknownTrackTypeWordIsRefused() {
		// A type word outside the four known ones makes building throw IllegalArgumentException.
		new Playlist.PlaylistExpander("list", null).setTracks(new String[] {"a"}, new String[1],
				new String[1], new String[] {"podcast"}).build();
	}

	@Test
	public void isExpandableWhenATrackWithAFileIsAnExpandableEntry() {
		final String[][] arrays = {{"a.mp3", "http://h/feed"}, {"asset", "expandable"},
				{"a.mp3"}, {"asset", "remote"}};
		// This context answers resource array lookups from the four arrays above, through
		// PlaylistManagerTest.withArrays.
		Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public Resources getResources() {
				return PlaylistManagerTest.withArrays(super.getResources(), arrays);
			}
		};
		// Only the first pair of resource arguments is expected to yield true. The other two
		// pairings must return false.
		assertTrue(Playlist.isExpandable(context, 2, 1));
		assertFalse(Playlist.isExpandable(context, 2, 3));
		assertFalse(Playlist.isExpandable(context, 4, 1));
	}

	@Test
	public void expandReadsPlsAndM3uFilesAndRefusesOtherXml() throws Exception {
		Map<String, String> pages = new HashMap<String, String>();
		// The PLS entries are out of order, with File2 before File1. Entry 1 has a relative file
		// name and length -1.
		pages.put("/radio.pls", "[playlist]\nNumberOfEntries=2\nFile2=http://127.0.0.1/two.mp3\n"
				+ "Title2=Two\nLength2=120\nFile1=stream\nTitle1=Radio\nLength1=-1\n");
		// The M3U mixes a CRLF line ending, a blank line, a relative path and a final line with no
		// EXTINF before it.
		pages.put("/list.m3u", "#EXTM3U\n#EXTINF:-1,Live\r\nhttp://127.0.0.1/live\n\n"
				+ "#EXTINF:200,Song\nsongs/song.mp3\nplain.mp3\n");
		pages.put("/other.xml", "<html><title>No</title></html>");
		HttpServer server = PlaylistManagerTest.serve(pages);
		try {
			String pls = PlaylistManagerTest.url(server, "/radio.pls");
			String m3u = PlaylistManagerTest.url(server, "/list.m3u");
			// Both entries are expandable, so expand fetches each file and puts the tracks it
			// lists in its place, in order.
			Playlist p = new Playlist.PlaylistExpander("list", null).setTracks(new String[] {pls, m3u},
					new String[2], new String[2], new String[] {"expandable", "expandable"}).expand();

			String got = "";
			for (int i = 0; i < p.size(); i++) {
				AudioItem item = p.getItem(i);
				got += item.uri + " " + item.title + " " + item.type + "\n";
			}
			String base = PlaylistManagerTest.url(server, "/");
			// Worked through: PLS entries come out by number, so "stream" comes first and resolves
			// against the PLS URL to base + "stream". Length -1 or EXTINF -1 gives LIVE_STREAM,
			// and a positive length gives REMOTE. "Live" keeps no carriage return, and the blank
			// line adds nothing. song.mp3 resolves under base, and plain.mp3 gets a null title.
			assertEquals(base + "stream Radio LIVE_STREAM\nhttp://127.0.0.1/two.mp3 Two REMOTE\n"
					+ "http://127.0.0.1/live Live LIVE_STREAM\n" + base + "songs/song.mp3 Song REMOTE\n"
					+ base + "plain.mp3 null REMOTE\n", got);
			// The expanded list takes the URL of the first expanded file as its location.
			assertEquals(pls, p.location);

			Playlist.PlaylistExpander other = new Playlist.PlaylistExpander("list", null).setTracks(
					new String[] {PlaylistManagerTest.url(server, "/other.xml")}, new String[1],
					new String[1], new String[] {"expandable"});
			// A page that is neither PLS nor M3U makes expand return null. Afterwards the expander
			// is neither running nor cancelled.
			assertNull(other.expand());
			assertFalse(other.isCancelled() || other.isRunning());
		} finally {
			// Stops the server whether or not the asserts pass.
			server.stop(0);
		}
	}
}
