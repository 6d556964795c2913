/*
 * Signals that a CaptureThread run has finished, whether or not the file was saved.
 */
package com.melneza.demuxplayer;

interface CaptureCompleteCallback {
	public abstract void onCaptureCompleted();
}
