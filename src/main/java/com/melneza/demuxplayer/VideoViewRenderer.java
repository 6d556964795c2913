package com.melneza.demuxplayer;

import android.content.Context;
import android.view.Surface;
import android.view.ViewGroup;

// Puts a VideoGLTextureSurfaceView into the parent view and hands out its Surface,
// which the native player and the hardware decoder render into.
public class VideoViewRenderer {

	public interface VideoViewEventListener {
		public void onEvent(int event, long param1, long param2);
	}

	public interface SurfaceLostListener {
		public void onSurfaceLost();
	}

	private ViewGroup parentViewGroup;
	private VideoGLTextureSurfaceView videoView;
	private SurfaceLostListener surfaceLostListener;

	private final VideoViewEventListener eventListener = new VideoViewEventListener() {
		@Override
		public void onEvent(int event, long param1, long param2) {
			// 1: the EGL context was lost, and with it the Surface handed out
			SurfaceLostListener listener = surfaceLostListener;
			if (event == 1 && listener != null)
				listener.onSurfaceLost();
		}
	};

	public void init(Context context, ViewGroup viewGroup) {
		parentViewGroup = viewGroup;
		videoView = new VideoGLTextureSurfaceView(context, eventListener);
		parentViewGroup.addView(videoView);
	}

	public void deinit() {
		if (parentViewGroup != null) {
			parentViewGroup.removeView(videoView);
			parentViewGroup = null;
		}
		videoView = null;
	}

	public boolean isSurfaceReady() {
		VideoGLTextureSurfaceView view = videoView;
		return view != null && view.isSurfaceCreated();
	}

	public Surface getSurface() {
		VideoGLTextureSurfaceView view = videoView;
		return view != null ? view.getSurface() : null;
	}

	public void setSurfaceLostListener(SurfaceLostListener listener) {
		surfaceLostListener = listener;
	}
}
