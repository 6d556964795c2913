/*
 * Declares pause and resume operations for playback control implementers.
 */
package com.melneza.demuxplayer;

interface TrickPlay {
	public void pause();
	public void resume();
}
