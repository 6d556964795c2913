package com.melneza.demuxplayer;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

// VideoGLSurfaceView's renderer: hands the TS data to the native demuxer and draws the frames it decodes.
class VideoRenderer extends GLES20VideoRenderer {
	private final GLSurfaceView view;
	private final Object surfaceLock = new Object();
	private boolean surfaceCreated = false;

	VideoRenderer(GLSurfaceView view) {
		this.view = view;
	}

	@Override
	public YUVReader createReader() {
		return new YUVReader();
	}

	@Override
	public void start() {
		super.start();
		if (!DemuxPlayerConfig.USE_onVideoFrame) // onDrawFrame polls for the next frame
			view.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	}

	@Override
	public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
		super.onSurfaceCreated(glUnused, config);
		synchronized (surfaceLock) {
			surfaceCreated = true;
			surfaceLock.notifyAll();
		}
	}

	void waitForSurfaceCreated() {
		synchronized (surfaceLock) {
			while (!surfaceCreated) {
				try {
					surfaceLock.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	void demux(byte[] buffer, int start, int len) {
		NDKdemux(buffer, start, len);
	}

	private native void NDKdemux(byte[] buffer, int start, int len);
}
