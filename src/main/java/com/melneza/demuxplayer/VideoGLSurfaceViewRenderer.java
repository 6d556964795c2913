/*
 * Adds parent-layout handling and thin pass-throughs to VideoGLSurfaceView. init(ViewGroup)
 * inserts the view and a full-size transparent touch blocker into a parent, and deinit removes
 * both. demux, resetViewport and the surface wait go straight to the VideoRenderer.
 */
package com.melneza.demuxplayer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import kr.co.brivivex.mgffmpegdvbtdecoder.TouchBlockingLayout;

public class VideoGLSurfaceViewRenderer extends VideoGLSurfaceView {
	
	private static final String TAG = "VideoGLSurfaceViewRenderer";
	private TouchBlockingLayout viewBlocker;
	private ViewGroup parentViewGroup;
	
	public void requestRender() {
		super.requestRender();
	}
	
	public VideoGLSurfaceViewRenderer(Context context) {
		super(context);
	}
	
	public VideoGLSurfaceViewRenderer(Context context, ViewGroup viewGroup) {
		super(context);
	}
	
	public VideoGLSurfaceViewRenderer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void init() {
		if (DemuxPlayerConfig.debugLogEnabled) 
			Logger.d(TAG, "VideoGLSurfaceViewRenderer->init()");
		super.init();
		
		invalidate();
	}
	
	public void init(ViewGroup viewGroup) {
		super.init();
		parentViewGroup=viewGroup;
		// The view is added first, so the blocker added later lies on top of it in the parent.
		parentViewGroup.addView(this);  
		
		// transparent overlay that swallows touches on the video view
		viewBlocker = new TouchBlockingLayout(getContext());
		// MATCH_PARENT in both directions makes the blocker cover the whole parent.
		FrameLayout.LayoutParams lParam=new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, // width
				FrameLayout.LayoutParams.MATCH_PARENT  // height
				);
		viewBlocker.setBackgroundColor(Color.TRANSPARENT);
		viewBlocker.setLayoutParams(lParam);
		parentViewGroup.addView(viewBlocker);
	}
	
	public void deinit() {
		// The null check makes deinit do nothing if init(ViewGroup) never ran or deinit already
		// ran, so repeated calls are harmless.
		if(parentViewGroup!=null){
			parentViewGroup.removeView(this);
			parentViewGroup.removeView(viewBlocker);
			parentViewGroup=null;
			viewBlocker=null;
		}
	}
	
	public void stop() {
		super.stop();
	}
	
	public void waitForSirfaceCreated() {
		this.videoRenderer.waitForSurfaceCreated();
	}
	
	public void resetViewport() {
		this.videoRenderer.resetViewport();
	}
	
	/**
	 * TSConsumer calls this with each buffer's valid range, from 0 to count.
	 */
	public void demux(byte[] buffer, int start, int len) {
		this.videoRenderer.demux(buffer, start, len);
	}
}
