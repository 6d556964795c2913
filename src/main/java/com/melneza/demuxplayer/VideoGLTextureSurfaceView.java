/*
 * Shows frames written into an exposed Surface on an OpenGL ES 2.0 view, and can save a still of
 * the current picture to a file. The outer view sets up the GL context, logs lifecycle callbacks
 * and forwards surface queries and capture requests to a nested renderer that runs on the GL
 * thread. A frame-available callback raises a flag that the next onDrawFrame consumes by latching
 * the new image into the texture, drawing it, optionally reading it back for a capture, then
 * drawing an on-screen overlay. Native code is told when the surface is first created and whenever
 * its size changes.
 */
package com.melneza.demuxplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import kr.co.brivivex.log.Log;
import kr.co.brivivex.utils.GLES20OSDFrame;

public class VideoGLTextureSurfaceView extends GLSurfaceView {
	private static final String TAG = "VideoGLTextureSurfaceView";
	private GLVideoRenderer mRenderer;

	public VideoGLTextureSurfaceView(Context context, VideoViewRenderer.VideoViewEventListener eventListener) {
		super(context);
		// GLSurfaceView requires the client version before setRenderer, because setRenderer starts
		// the GL thread and later calls throw.
		setEGLContextClientVersion(2);
		mRenderer = new GLVideoRenderer(context, eventListener);
		setRenderer(mRenderer);
	}
	
	@Override  
	protected void onDetachedFromWindow() {
   		super.onDetachedFromWindow();  
   		Log.w(TAG, "##### onDetachedFromWindow!!!");
	}

 	public void surfaceCreated(SurfaceHolder holder) {
    		super.surfaceCreated(holder);
    		Log.d(TAG, "##### Surface created, renderMode(%d)!!!", getRenderMode());
  	}
	
  	public void surfaceDestroyed(SurfaceHolder holder) {
    		super.surfaceDestroyed(holder);
    		Log.d(TAG, "##### Surface Destroyed!!!");
  	}
  
  	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    		super.surfaceChanged(holder, format, w, h);
    		Log.d(TAG, "##### Surface Changed w(%d), h(%d)", w, h);
  	}

	@Override
    	public void onPause() {
    		super.onPause();
    		Log.d(TAG, "##### onPause()");
  	}

	/**
	 * Runs in two hops: the UI handler waits 15000ms, then queueEvent moves the detach onto the GL
	 * thread, where the texture's GL context is current.
	 */
	public void postSurfaceDetachCommand( ) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				VideoGLTextureSurfaceView.this.queueEvent(new Runnable(){

					@Override
					public void run() {
						VideoGLTextureSurfaceView.this.mRenderer.deatchSurfaceTexture();
					}
					
				});
			}
		};
		// Detach the surface texture on the GL thread after 15000ms.
		this.getHandler().postDelayed(r, 15000);
	}
  	
  	public boolean isSurfaceCreated() {
  		return mRenderer.isSurfaceCreated();
  	}
  	
  	public Surface getSurface() {
  		return mRenderer.getSurface();
  	}
  	
  	public boolean captureThumbnail(int captureWidth, int captureHeight, String captureFileName) {
  		return mRenderer.captureThumbnail(captureWidth, captureHeight, captureFileName);
  	}

  	/**
  	 * Owns the SurfaceTexture and Surface across GL context re-creations, keeping the same Surface
  	 * when the old texture can be re-attached.
  	 */
  	private static class GLVideoRenderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener,
  	CaptureCompleteCallback {
  		private static final String TAG = "GLVideoRenderer";
  		private SurfaceTexture mSurfaceTexture;
  		private Surface mSurface;
  		private TextureRenderer mTextureRender;
  		private VideoViewRenderer.VideoViewEventListener eventListener;
  		/**
  		 * Guarded by this object's monitor: set from the frame-available callback and cleared on
  		 * the GL thread.
  		 */
  		private boolean updateSurface = false;
  		private long mFrameCount = 0;  

  		private GLES20OSDFrame mOsdFrame;  

  		/**
  		 * Set by captureThumbnail on the caller's thread and consumed once by the next
  		 * onDrawFrame.
  		 */
  		private boolean mMakeSnapshot;
  		private ByteBuffer	mPixelBuffer;
  		/**
  		 * True from the pixel read-back until onCaptureCompleted, so the shared pixel buffer is
  		 * not overwritten while it is being saved.
  		 */
  		private boolean	mIsMakingSnapshot;
  		private String mSnapshotFileName;
  		private int		mCaptureWidth;
  		private int		mCaptureHeight;
  		private int		mSurfaceWidth;
  		private int		mSurfaceHeight;

  		private boolean mSurfaceAttached;

  		public native void NDKonSurfaceCreated();
  		public native void NDKonSurfaceChanged(int width, int height);
  		public native void NDKonSurfaceDestroyed();

  		GLVideoRenderer(Context context, VideoViewRenderer.VideoViewEventListener viewEventListener) {
  			eventListener = viewEventListener;
    			mTextureRender = new TextureRenderer();

			mOsdFrame = new GLES20OSDFrame();

    			mIsMakingSnapshot = false;
    			mSnapshotFileName = new String(Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator + "sufaceTest.png");
    			mCaptureWidth = 640;
    			mCaptureHeight = 480;
  		}

  		public boolean isSurfaceCreated() {
  			return (mSurface != null);
  		}

  		public Surface getSurface() {
  			return mSurface;
  		}

  		/**
  		 * Only queues a request and returns true; the pixels are read on the next drawn frame.
  		 * Each dimension must lie in 16..2048, so 640x480 passes and 8x480 fails.
  		 */
  		public boolean captureThumbnail(int captureWidth, int captureHeight, String captureFileName) {
  			boolean result = false;

  			if (mIsMakingSnapshot) {
  				Log.e(TAG, "captureThumbnail, thumnail bitmap is in creating.");
  				return result;
  			}
  			if (captureWidth < 16 || captureWidth > 2048) {
  				Log.e(TAG, "captureThumbnail, invalid capture width.");
  				return result;
  			}
  			if (captureHeight < 16 || captureHeight > 2048) {
  				Log.e(TAG, "captureThumbnail, invalid capture height.");
  				return result;
  			}

  			mCaptureWidth = captureWidth;
  			mCaptureHeight = captureHeight;
  			mSnapshotFileName = captureFileName;
  			mMakeSnapshot = true;
  			result = true;

  			Log.d(TAG, "captureThumbnail, cpature w/h(%d/%d/%s).", captureWidth, captureHeight, mSnapshotFileName);

  			return result;
  		}

  		@Override
  		public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) { 
    		updateSurface = true;
  		}
  
  		@Override
  		public void onDrawFrame(GL10 gl) {
			synchronized (this) {
				// Latches just when a new frame arrived; otherwise the texture keeps the previous
				// image and it is drawn again.
				if (updateSurface) {
					mSurfaceTexture.updateTexImage();
					updateSurface = false;
				}
			}

			mTextureRender.drawFrame(mSurfaceTexture);

			// Read-back happens after the video is drawn but before the overlay, so the capture
			// holds the video without the OSD.
			if (mMakeSnapshot) {
				makeSnapshot();
				mMakeSnapshot = false;
			}

			if (mOsdFrame != null) {
				mOsdFrame.draw();
			}
  
			// Blocks until all queued GL commands have completed.
			GLES20.glFinish();
  		}

  		@Override
  		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			Log.d(TAG, "onSurfaceCreate : <+>");

			/**
			 * detachFromGLContext() throws if the EGL context was lost; in that case
			 * the listener is notified and a new SurfaceTexture is created below.
			 */
			if (mSurfaceTexture != null) {
		        		try {
			            		mSurfaceTexture.detachFromGLContext();
		        		} catch (Exception ex) {
			            		Log.e(TAG, "(renderer)onSuraceCrated, exception(%s), failed to detach surfaceTexture, egl context lost. ", ex.toString());
						eventListener.onEvent(1, 0L, 0L);
			      	   		mSurface = null;
						mSurfaceTexture = null;
		        		}
    			}

    			// Prepares the texture renderer so getTextureId below yields the texture the
    			// SurfaceTexture binds to.
    			mTextureRender.surfaceCreated();

    			// Null here means either the first creation or a failed detach above; both build a
    			// new SurfaceTexture and Surface.
    			if (mSurfaceTexture == null) {
      				mSurfaceTexture = new SurfaceTexture(mTextureRender.getTextureId());
      				mSurfaceTexture.setOnFrameAvailableListener(this);
      				mSurface = new Surface(mSurfaceTexture);

      				/**
      				 * The native side is notified only when a new surface has been created,
      				 * not when an existing SurfaceTexture is re-attached.
      				 */
      				synchronized (this) {
	        				updateSurface = false;
      				}
			
      				NDKonSurfaceCreated();
    			} else {
      				// The existing SurfaceTexture is bound to the new texture, so the Surface
      				// handed out earlier stays usable and native code is not told again.
      				mSurfaceTexture.attachToGLContext(mTextureRender.getTextureId());
      				mSurfaceTexture.setOnFrameAvailableListener(this);
      	
				synchronized (this) {
	        				// Drops any flag raised before re-attachment so the first draw does
	        				// not latch against a stale state.
	        				updateSurface = false;
      				}
    			}
                     
                     mOsdFrame.surfaceCreated();

			Log.d(TAG, "onSurfaceCreate : <->");
		}
  
		@Override
  		public void onSurfaceChanged(GL10 gl, int width, int height) {

			// Stored for makeSnapshot, which reads back the whole surface at this size.
			mSurfaceWidth = width;
			mSurfaceHeight = height;
    			GLES20.glViewport(0, 0, width, height);

			NDKonSurfaceChanged(width, height);
			Log.d(TAG, "!@!@!@ (renderer) Surface changed w(%d)h(%d)", width, height);
  		}

		/**
		 * Expects to run on the GL thread; postSurfaceDetachCommand queues it there.
		 */
		public void deatchSurfaceTexture() {
			Log.e(TAG, "##### deatchSurfaceTexture called!!!");
			if(mSurfaceTexture!=null) {
				mSurfaceTexture.detachFromGLContext();
				mSurfaceAttached = false;
			}
		}

  		/**
  		 * Reads the full surface as RGBA bytes, 4 per pixel, so a 1280x720 surface needs 3,686,400
  		 * bytes. The direct buffer is reused while its capacity suffices and reallocated when the
  		 * surface has grown. Returns false while a capture is in progress, when the size is still
  		 * zero, or when allocation fails.
  		 */
  		private boolean makeSnapshot() {
    			boolean result = false;
    			long Tick;

    			if (mIsMakingSnapshot) {
      				Log.e(TAG, "make snapshot , snapshot is in creating.");
      				return result;
   		 	}

    			Tick = System.currentTimeMillis();
    			Log.e(TAG, "make snapshot , w/h(%d/%d)", mSurfaceWidth, mSurfaceHeight);

    			if (mSurfaceWidth != 0 && mSurfaceHeight != 0) {
      				if (mPixelBuffer != null && mPixelBuffer.capacity() < (mSurfaceWidth *mSurfaceHeight *4)) {
        				mPixelBuffer = null;
      				}

      				try {
        				if (mPixelBuffer == null) {
            					mPixelBuffer = ByteBuffer.allocateDirect(mSurfaceWidth *mSurfaceHeight *4);
	    				mPixelBuffer.order(ByteOrder.LITTLE_ENDIAN);
      				  	}		
      				} catch (Exception e) {
					Log.e(TAG, "make snapshot, exception as allcoation byte buffer w/h(%d/%d)", mSurfaceWidth, mSurfaceHeight);
					return result;
      				}
      
      				mIsMakingSnapshot = true;
      				((Buffer) mPixelBuffer).rewind();
            
      				GLES20.glReadPixels(0, 0, mSurfaceWidth, mSurfaceHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, mPixelBuffer);	

      				// The thread receives the surface size of the pixels and, separately, the
      				// requested capture size and file name.
      				CaptureThread captureThread = new CaptureThread(mPixelBuffer, this, mSurfaceWidth, mSurfaceHeight,
													mSnapshotFileName, mCaptureWidth, mCaptureHeight);
      				captureThread.start();

				Tick = System.currentTimeMillis() - Tick;
				Log.e(TAG, "make snapshot, elapse(%d)", (int)Tick);
      				result = true;
    			}

    			return result;
  		}
  
  		@Override
  		public void onCaptureCompleted() {
    			// Clears the busy flag so captureThumbnail and makeSnapshot accept the next
    			// request.
    			mIsMakingSnapshot = false;
  		}
	}

}
