package com.ixlerel.dev1070938.app1175764;

/**
 * What a Shoutcast server reports about its live stream on its status page (7.html): the body
 * "currentlisteners,streamstatus,peaklisteners,maxlisteners,uniquelisteners,bitrate,songtitle".
 */
public class ShoutcastMetadata {

	private static final ShoutcastMetadata EMPTY = new ShoutcastMetadata();

	/** Non-zero while the stream is online. */
	public int status;
	public int currentListeners, uniqueListeners, peakListeners, maxListeners, bitrate;
	private String songTitle = "";

	/** The one instance that stands for "no metadata"; callers compare with it by reference. */
	public static ShoutcastMetadata empty() {
		return EMPTY;
	}

	/** Never null; empty when the server names no song. */
	public String getSongTitle() {
		return songTitle;
	}

	/** Reads a status page body, tags and all; null when it isn't one. */
	static ShoutcastMetadata parse(String body) {
		String[] fields = body.replaceAll("<[^>]*>", "").trim().split(",", 7);
		if (fields.length < 7) {
			return null;
		}
		ShoutcastMetadata metadata = new ShoutcastMetadata();
		try {
			metadata.currentListeners = Integer.parseInt(fields[0].trim());
			metadata.status = Integer.parseInt(fields[1].trim());
			metadata.peakListeners = Integer.parseInt(fields[2].trim());
			metadata.maxListeners = Integer.parseInt(fields[3].trim());
			metadata.uniqueListeners = Integer.parseInt(fields[4].trim());
			metadata.bitrate = Integer.parseInt(fields[5].trim());
		} catch (NumberFormatException e) {
			return null;
		}
		metadata.songTitle = fields[6].trim();
		return metadata;
	}
}
