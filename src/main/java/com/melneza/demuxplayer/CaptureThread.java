/*
 * Turns a raw ARGB_8888 pixel buffer of surface size into a scaled, vertically flipped PNG file on
 * a separate thread. The constructor only stores its inputs; run() builds the bitmaps, compresses
 * them to the path, and closes the stream. It then calls the callback whether or not the write
 * succeeded, and drops its references to the buffer and the callback. Success or failure is only
 * logged, never passed to the callback.
 */
package com.melneza.demuxplayer;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import kr.co.brivivex.log.Log;

class CaptureThread extends Thread {
	
	private static final String TAG = "CaptureThread";
	
    String mFileName;
    ByteBuffer mPixelBuffer;
    CaptureCompleteCallback mCallback;
    int surfaceWidth;
    int surfaceHeight;
    int bmpWidth;
    int bmpHeight;
    
    public CaptureThread(ByteBuffer buffer, CaptureCompleteCallback callback, int surfaceWidth, int surfaceHeight, String path, int width, int height) {
        mFileName = path;
        mPixelBuffer = buffer;
        mCallback = callback;
        this.surfaceWidth = surfaceWidth;
        this.surfaceHeight = surfaceHeight;
        this.bmpWidth = width;
        this.bmpHeight = height;
    }

    @Override
    public void run() {
        super.run();
        boolean isSuccess = false;
        long Tick = System.currentTimeMillis();
        Log.e(TAG, "make bitmap started");
        
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(mFileName));
            Bitmap bmp = Bitmap.createBitmap(surfaceWidth, surfaceHeight, Bitmap.Config.ARGB_8888);       
            // Rewinding makes the copy start at the first pixel whatever the buffer's position
            // was; the buffer must hold at least surfaceWidth*surfaceHeight*4 bytes.
            mPixelBuffer.rewind();          
            bmp.copyPixelsFromBuffer(mPixelBuffer);
            // Scales without filtering; the full-size bitmap is recycled right away so only the
            // scaled copy stays in memory.
            Bitmap bmpResize = Bitmap.createScaledBitmap(bmp, bmpWidth, bmpHeight, false);
            bmp.recycle();
            bmp = null;
            
            // for flip top and bottom
            Matrix matrixMirror = new Matrix();
            // A y scale of -1 reverses the row order, so the first buffer row ends up at the
            // bottom of the image.
            matrixMirror.preScale(1, -1);
            
            Bitmap bmpFlip = Bitmap.createBitmap(bmpResize, 0, 0, bmpWidth, bmpHeight, matrixMirror, false);
            
            
            // PNG is lossless, so the quality value 80 has no effect on the output.
            if(bmpFlip.compress(Bitmap.CompressFormat.PNG, 80, bos)) {
                isSuccess = true;
            }
            bmpResize.recycle();
            bmpResize = null;
            bmpFlip.recycle();
            bmpFlip = null;
        } catch (Exception e) {
            Log.e(TAG, "make bitmap  exception occured (%s)", e.toString());

        } finally {
        	// Closing in finally releases the file even when bitmap creation or compression
        	// throws; errors from close are only logged.
        	try {
        		if (bos != null) {
    				bos.close();
        		}
        		
        	} catch (Exception e){
        		Log.e(TAG, "make bitmap  exception occured (%s)", e.toString());
        	}
        }
        
        Log.e(TAG, "make bitmap completed, success(%s) elapse(%d)", isSuccess ? "true" : "false", (int)(System.currentTimeMillis() - Tick));
        mCallback.onCaptureCompleted();
        // Clearing these lets the pixel buffer and callback be reclaimed even while this Thread
        // object is still referenced.
        mPixelBuffer = null;
        mCallback = null;
    }
}
