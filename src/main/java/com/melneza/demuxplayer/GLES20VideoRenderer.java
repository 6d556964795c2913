/*
 * Draws decoded YUV video frames and an on-screen-display layer into a GLSurfaceView through
 * inherited shader code. The inner frame class feeds the shader by reading size, aspect and plane
 * buffers from the current YUVReader, which the renderer itself hands out via acquire and release.
 * start() creates the reader, stop() sets the stopped flag and drops it, and onDrawFrame either
 * polls the reader until its serial changes or does one conditional read per call. Draw steps are
 * wrapped in NDKlockYUV(true) and NDKlockYUV(false).
 */
package com.melneza.demuxplayer;

import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import kr.co.brivivex.utils.GLES20OSDFrame;

abstract class GLES20VideoRenderer extends MgGLYUVShader
            implements GLSurfaceView.Renderer, YUVReaderOwner {

	/**
	 * Lock that a thread can leave by being interrupted while it waits, unlike a plain
	 * synchronized block.
	 */
	class Mutex {
		boolean inUse = false;

		public void acquire()  throws InterruptedException {
		  if (Thread.interrupted()) throw new InterruptedException();
		  synchronized (this) {
			try {
			  while (inUse) {
				// Timed wait so an interrupt is noticed within about 10 ms even when no release()
				// arrives.
				wait(10);	// check for interruption this often
				if (Thread.interrupted()) throw new InterruptedException();
			  }
			  inUse = true;
			} catch(InterruptedException e) {
			  // Passes on a notify this thread may have used up, so another waiter is not left
			  // stranded when this one gives up.
			  notify(); throw e;
			}
		  }
		}

		public synchronized void release() {
		  inUse = false;
		  notify();
		}
	}

    protected int surfaceWidth = 0;
    protected int surfaceHeight = 0;
    private float defaultAspectW = 16.0F;
    private float defaultAspectH = 9.0F;
    private int lastSerial = -1;
    private volatile boolean stopped = false;

    /**
     * Adapter the shader reads a frame through. Each getter fetches the reader from its owner and
     * falls back to a default when there is none: 0 for serial and sizes, 16 and 9 for aspect, and
     * null for the plane buffers.
     */
    class GLES20VYUVVideoFrame extends MgGLYUVShader.YUVVideoFrame {
    	YUVReaderOwner yuvOwner;
    	GLES20VYUVVideoFrame(YUVReaderOwner owner) {
    		yuvOwner = owner;
    	}

		@Override
		int getSerial() {
			// A serial of 0 with no reader means drawing code sees a changed serial once a reader
			// appears, unless the reader also reports 0.
			int serial = 0;
			YUVReader r = yuvOwner.acquire();
			if (r != null) {
				serial = r.getSerial();
				yuvOwner.release();
			}
			return serial;
		}

		@Override
		int getVideoWidth() {
			int width = 0;
			YUVReader r = yuvOwner.acquire();
			if (r != null) {
				width = r.getWidth();
				yuvOwner.release();
			}
			return width;
		}

		@Override
		int getVideoHeight() {
			int height = 0;
			YUVReader r = yuvOwner.acquire();
			if (r != null) {
				height = r.getHeight();
				yuvOwner.release();
			}
			return height;
		}

		@Override
		int getSurfaceWidth() {
			return surfaceWidth;
		}

		@Override
		int getSurfaceHeight() {
			return surfaceHeight;
		}

		@Override
		float getAspectW() {
			float aspectW = defaultAspectW;
			YUVReader r = yuvOwner.acquire();
			if (r != null) {
				aspectW = r.getAspectW();
				yuvOwner.release();
			}
			return aspectW;
		}

		@Override
		float getAspectH() {
			float aspectH = defaultAspectH;
			YUVReader r = yuvOwner.acquire();
			if (r != null) {
				aspectH = r.getAspectH();
				yuvOwner.release();
			}
			return aspectH;
		}

		@Override
		ByteBuffer getYBuffer() {
			ByteBuffer yBuffer = null;
			YUVReader r = yuvOwner.acquire();
			if (r != null) {
				yBuffer = r.getYBuffer();
				yuvOwner.release();
			}
			return yBuffer;
		}

		@Override
		ByteBuffer getUBuffer() {
			ByteBuffer uBuffer = null;
			YUVReader r = yuvOwner.acquire();
			if (r != null) {
				uBuffer = r.getUBuffer();
				yuvOwner.release();
			}
			return uBuffer;
		}

		@Override
		ByteBuffer getVBuffer() {
			ByteBuffer vBuffer = null;
			YUVReader r = yuvOwner.acquire();
			if (r != null) {
				vBuffer = r.getVBuffer();
				yuvOwner.release();
			}
			return vBuffer;
		}
    }

    private GLES20VYUVVideoFrame yuv;
	private final boolean doAR = false;
    // OSD Frame
    private GLES20OSDFrame osdFrame;

    private Mutex mReaderMutex = null;

    @Override
    public YUVReader acquire() {
	    return mReader;
    }

    @Override
    public void release() {
    }

    protected YUVReader mReader;

    public abstract YUVReader createReader();

    /**
     * The frame adapter is built with this renderer as owner, so its getters read whatever mReader
     * holds at call time.
     */
    public GLES20VideoRenderer() {
	yuv = new GLES20VYUVVideoFrame(this);

	// OSD Frame
	osdFrame = null;

	if (DemuxPlayerConfig.debugLogEnabled) {
		Logger.d("DemuxPlayer", "Thread " + Thread.currentThread().getId() +
		      ", GLES20VideoRenderer");
	}

	if (osdFrame == null)
		osdFrame = new GLES20OSDFrame();
    }

    /**
     * Keeps an existing reader. Because stop() clears mReader, a start after a stop builds a new
     * one.
     */
    public void start() {
    	if (mReader == null) {
    		mReader = createReader();
    	}
    	stopped = false;
    }

    public void stop() {
	// Set before the reader is dropped so a polling onDrawFrame loop exits instead of spinning on
	// a null reader.
	stopped = true;
	acquire();
	mReader = null;
	release();
    }

    public void onDestroy () {
    	if (DemuxPlayerConfig.debugLogEnabled) {
    		Logger.d("DemuxPlayer", "Thread " + Thread.currentThread().getId() +
			      ", GLES20VideoRenderer.onDestroy()");
    	}
    	stop();
    	if (DemuxPlayerConfig.debugLogEnabled) {
    		Logger.d("DemuxPlayer", "Thread " + Thread.currentThread().getId() +
			      ", GLES20VideoRenderer.onDestroy() done");
    	}
    }

    /**
      * Recreates data structures when the underlying OpenGL ES
      * context is lost.
      */
  @Override
  public void  	onSurfaceCreated(GL10 glUnused,   EGLConfig config)  {
  	super.onSurfaceCreated(glUnused, config);

  	   // OSD Frame
  	if (osdFrame != null) {
  		osdFrame.surfaceCreated();
  	}
  }

	public void updateViewport() {
		if (yuv != null) {
			super.updateViewport(yuv);
		}
	}

  @Override
  public void onSurfaceChanged(GL10 glUnused, int width, int height) {
	// Reading the reader and recomputing the viewport happen between the two NDKlockYUV calls, so
	// both see the same frame data.
	NDKlockYUV(true);
	YUVReader reader = acquire();
	if (reader != null) {
	    reader.read();
	    release();
	}
	surfaceWidth = width;
	surfaceHeight = height;
	if (DemuxPlayerConfig.debugLogEnabled) {
		Logger.d("DemuxPlayer", "Thread " + Thread.currentThread().getId() +
		      ", GLES20VideoRenderer.onSurfaceChanged: width=" + width + ", height=" + height);
	}
	updateViewport();
    NDKlockYUV(false);
  }

	void drawFrame() {
	    if (yuv != null) {
		    NDKlockYUV(true);
		    // Viewport is refreshed before each draw because video size, aspect or surface size
		    // may have changed since the last frame.
		    updateViewport();
		    super.drawFrame(yuv);
            NDKlockYUV(false);
	    }
	}

    // OSD Frame
	void drawOsdFrame() {
		if (osdFrame != null) {
			osdFrame.draw();
		}
	}

	public void onDrawFrame_XXX(GL10 glUnused) {
		int serial = yuv.getSerial();
		if (lastSerial != serial) {
			lastSerial = serial;
			updateViewport();
			super.drawFrame(yuv);
		}
	}

    public void onDrawFrame_ok(GL10 glUnused) {
	// Same polling loop as onDrawFrame, without its surface-size check or OSD drawing.
	while (!stopped) {
	    YUVReader reader = acquire();
	    if (reader != null) {
		    reader.read();
		    release();
	    }
	    int serial = yuv.getSerial();
	    if (lastSerial == serial) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException ie) {}
	    } else {
			lastSerial = serial;
			break;
		}
	}
	if (!stopped) {
	    drawFrame();
	}
    }

	@Override
    public void onDrawFrame(GL10 glUnused) {
	if (!DemuxPlayerConfig.USE_onVideoFrame) {
	    // poll until a new frame arrives or the renderer is stopped
	    while (!stopped) {
		    YUVReader reader = acquire();
		    if (reader != null) {
			    reader.read();
			    release();
	    	}
		    int serial = yuv.getSerial();
		    if (lastSerial == serial) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException ie) {}
		    } else {
				lastSerial = serial;
				break;
			}
	    }
	    // Skips drawing until onSurfaceChanged has stored a nonzero size, since the viewport
	    // depends on it.
	    if (!stopped && surfaceWidth != 0 && surfaceHeight != 0) {
			drawFrame();
	    }
	    if (!stopped) {
			drawOsdFrame();
	    }
	} else {
	    YUVReader reader = acquire();
	    if (reader != null) {
		    // In this mode readIf() is called once per frame and drawFrame() always runs, with no
		    // wait for a new serial.
		    reader.readIf();
		    release();
	    }
		drawFrame();
	}
    }
}
