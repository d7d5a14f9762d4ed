package com.ixlerel.dev1070938.app1175764;

/** Stand-in for the ad service's settings: where an ad would be placed. */
public final class AdConfig {

	private AdConfig() {
	}

	public enum AdPlacement {
		CONTENT, DEFAULT, BANNER
	}
}
