/*
 * Runs the output side of a started MediaCodec on its own thread: it polls for decoded buffers,
 * asks the callback about each one, and either releases it to the surface or drops it. Codec
 * notices about new output buffers or formats are handled inside the loop, and format changes are
 * forwarded as events. The loop runs until setExit is called or an exception occurs; an exception
 * is reported as EVENT_IlligalError before the thread ends and drops its codec and callback
 * references.
 */
package kr.co.brivivex.codec;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

import kr.co.brivivex.log.Log;

class VideoRenderThread extends Thread {

    private static final String TAG = "VideoRenderThread";

    private static long TIME_Unknown = -1;

    private MediaCodec mediaCodec;
    private VideoRenderCallback eventCallback;

    /**
     * Results from onRenderSample; only RENDER_SyncResultOk lets a frame be rendered, and any
     * other value drops it.
     */
    private static final int RENDER_SyncResultOk                        = 0;
    private static final int RENDER_SyncResultSkip                      = -1;
    private static final int RENDER_SyncResultFailure                   = -2;
    private static final int RENDER_SyncResultInvalidParam              = -3;

    private boolean exitThread;
    private boolean isSurfaceLost;
    private Object lockSurfaceRender;


    VideoRenderThread(MediaCodec mediaCodec, VideoRenderCallback eventCallback) {
        super();
        this.mediaCodec = mediaCodec;
        this.eventCallback = eventCallback;
        this.isSurfaceLost = false;
        this.lockSurfaceRender = new Object();
    }

    public void setExit(boolean exit) {
        this.exitThread = exit;
    }

    public void setSurfaceLost(boolean lost) {
        synchronized (lockSurfaceRender) {
            isSurfaceLost = lost;
        }
    }

    @Override
    public void run() {
        super.run();
        // Fetched once the codec has started and refreshed on INFO_OUTPUT_BUFFERS_CHANGED, because
        // the indices from dequeueOutputBuffer refer to this array.
        ByteBuffer[] outputBuffers = mediaCodec.getOutputBuffers();
        ByteBuffer curOutputBuffer = null;
        int outputBufferIndex = 0;
        int syncResult;
        MediaCodec.BufferInfo outputBufferInfo = new MediaCodec.BufferInfo();

        // 0 means waiting for a buffer; 1 means a buffer is held at outputBufferIndex and must
        // still be released.
        int outputState = 0;

        Log.v(TAG, "output thread entry");

        while(exitThread == false) {

            try {

                if (outputState == 0) {
                    outputBufferIndex = mediaCodec.dequeueOutputBuffer(outputBufferInfo, 200); // 200us timeout
                    // Negative indices are notices or a timeout; a timeout just loops again, so
                    // the exit flag is checked again.
                    if (outputBufferIndex < 0) {
                        if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                            outputBuffers = mediaCodec.getOutputBuffers();
                            Log.v(TAG, " MediaCodec output buffer changed..");
                        } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            Log.v(TAG, " MediaCodec output format changed.");
                            eventCallback.onReceiveEvent(VideoRenderCallback.EVENT_OutputFormatChanged, 0, 0);
                        }
                    } else {
                        curOutputBuffer = outputBuffers[outputBufferIndex];
                        outputState = 1;
                    }
                }
                if(outputState != 0)   {
                    syncResult = eventCallback.onRenderSample(outputBufferInfo.presentationTimeUs, curOutputBuffer, outputBufferInfo.offset, outputBufferInfo.size);
                    // The lock keeps setSurfaceLost from changing the flag between the check and
                    // the release; once the surface is lost, every buffer is released unrendered.
                    synchronized (lockSurfaceRender) {
                        if (isSurfaceLost == false && syncResult == RENDER_SyncResultOk) {
                            mediaCodec.releaseOutputBuffer(outputBufferIndex, true);
                        } else {
                            mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                        }
                        outputState = 0;
                        curOutputBuffer = null;
                    }
                }
            }
            catch(java.lang.IllegalStateException ex) {
                Log.e(TAG, "IllegalStateException occured, %s.", ex.toString());
                // Any exception ends the thread after one error event, so output stops until reset
                // or open starts a new thread.
                eventCallback.onReceiveEvent(VideoRenderCallback.EVENT_IlligalError, 0, 0);
                break;
            }
            catch(Exception ex) {
                Log.e(TAG, "Exception occured, %s.", ex.toString());
                eventCallback.onReceiveEvent(VideoRenderCallback.EVENT_IlligalError, 0, 0);
                break;
            }
        }

        mediaCodec = null;
        eventCallback = null;
    }
}
