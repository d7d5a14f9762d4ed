package com.ixlerel.dev1070938.app1175764;

/** How the audio service plays a track. */
public enum PlayerType {
	STREAM
}
