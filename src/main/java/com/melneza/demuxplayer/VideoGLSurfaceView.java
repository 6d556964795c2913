/*
 * GL view that sets up an OpenGL ES 2.0 context with a VideoRenderer that draws only on request,
 * and forwards start and stop to that renderer. Both constructors share initView. start and stop
 * act only when video is enabled and the debug start/stop switch is off.
 */
package com.melneza.demuxplayer;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;

public class VideoGLSurfaceView extends GLSurfaceView {
	VideoRenderer videoRenderer;

	public VideoGLSurfaceView(Context c) {
		super(c);
		initView(c);
	}

	public VideoGLSurfaceView(Context c, AttributeSet attrs) {
		super(c, attrs);
		initView(c);
	}

	public void initView(Context c) {
		if (DemuxPlayerConfig.debugLogEnabled){
			WindowManager wm = (WindowManager)c.getSystemService(Context.WINDOW_SERVICE);
			Display disp = wm.getDefaultDisplay();
			Logger.d("DemuxPlayer", "Display: " + disp.getWidth() + " x " + disp.getHeight());
		}
		// Default config
		setEGLContextClientVersion(2);
		setDebugFlags(DEBUG_CHECK_GL_ERROR | DEBUG_LOG_GL_CALLS);
		// Renderer
		videoRenderer = new VideoRenderer(this);
		setRenderer(videoRenderer);
		// Draws happen only when requestRender is called, not continuously.
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		if (DemuxPlayerConfig.debugLogEnabled) {
			Logger.d("DemuxPlayer", "VERSION.RELEASE: " + Build.VERSION.RELEASE);
			Logger.d("DemuxPlayer", "VERSION.SDK: " + Build.VERSION.SDK);
			if(DemuxPlayerConfig.isAudioEnabled() && !DemuxPlayerConfig.useAudioRenderer) {
				Logger.d("DemuxPlayer", "Has native audio (OpenSL)");
			}
		}
	}

	void init() {
	}

	void onDestroy() {
		stop();
	}

	void start() {
		if (DemuxPlayerConfig.isVideoEnabled() && !DemuxPlayerConfig.debugDisableVideoStartStop) {
			videoRenderer.start();
		}
	}

	void stop() {
		if (DemuxPlayerConfig.isVideoEnabled() && !DemuxPlayerConfig.debugDisableVideoStartStop) {
			// Switches back to on-request drawing, in case another mode was set after initView,
			// before stopping the renderer.
			setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
			videoRenderer.stop();
		}
	}
}
