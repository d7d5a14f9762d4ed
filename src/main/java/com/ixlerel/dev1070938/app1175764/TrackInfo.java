package com.ixlerel.dev1070938.app1175764;

/** The tags of a track's file; each is "" when the file doesn't give it. */
public class TrackInfo {

	public final String title, artist, album, year, genre;

	TrackInfo(String title, String artist, String album, String year, String genre) {
		this.title = title;
		this.artist = artist;
		this.album = album;
		this.year = year;
		this.genre = genre;
	}
}
