/*
 * Drives an Android MediaCodec decoder whose video output goes straight to a view's surface, while
 * each output frame's timing is also passed to native code for a sync decision. open creates and
 * starts the codec, sizes the input queue to the codec's input buffers and starts a
 * VideoRenderThread. processInput then queues filled codec input buffers. The render thread calls
 * back into onRenderSample and onReceiveEvent, and the native result decides whether a frame is
 * shown or dropped. A fatal flag, set by a codec error or surface loss, blocks input until reset,
 * close or a new open clears it.
 */
package kr.co.brivivex.codec;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;
import android.view.ViewGroup;

import com.melneza.demuxplayer.VideoViewRenderer;

import java.nio.ByteBuffer;

import kr.co.brivivex.log.Log;
import kr.co.brivivex.media.Media;
import kr.co.brivivex.media.MediaPacket;

import lombok.SneakyThrows;

/**
 * Serves as both the render thread's callback and the renderer's surface-lost listener, so frame
 * output, errors and surface loss all come back through this object.
 */
public class DecoderNativeWithRender extends DecoderNative2
                                     implements VideoRenderCallback, VideoViewRenderer.SurfaceLostListener {
    private static final String TAG = "DecoderNativeWithRender";

    private Context appContext;
    private ViewGroup parentView;
    private VideoViewRenderer videoViewRenderer;

    /**
     * Reused for every output frame and event, so its buffer, times, format and flags are
     * overwritten each time a packet is passed to native code.
     */
    private MediaPacket outputPacket = new MediaPacket(); // zero buffer packet

    /**
     * Guards the renderThread reference; startRenderThread, stopRenderThread and onSurfaceLost
     * each hold it while touching that reference.
     */
    private Object lockRenderThread = new Object();
    private VideoRenderThread renderThread;
    /**
     * Set by a codec error event or by surface loss; while it is true, processInput aborts each
     * packet with -7. open, reset and close clear it.
     */
    private boolean isRenderFatalErrorOccured = false;

    DecoderNativeWithRender() {
        super();
    }

    DecoderNativeWithRender(int length) {
        super(length);
    }


    // implements VideoRenderCallback

    @Override
    public int onReceiveEvent(int EventType, long PlayTime, int Param) {
        // Returns 0 for format-change, error and unknown events; only the rendered event returns
        // the native result.
        int result = 0;
        if(EventType == EVENT_OutputFormatChanged) {
            updateFormat();
        }
        else if(EventType == EVNET_VideoOutputRendered) {
            // A rendered event carries no data: the packet goes to native code with an empty
            // buffer, the play time as startTime and -1 as endTime.
            outputPacket.setBuffer(null, 0, 0);
            outputPacket.flags = 0;
            outputPacket.startTime = PlayTime;
            outputPacket.endTime = -1;
            // A pending format change rides on the next packet only: flag 256 marks it and the
            // flag is cleared, so later packets carry no format until outputFormatChanged is set
            // again.
            if(outputFormatChanged) {
                outputFormatChanged = false;
                outputPacket.format = outputFormat;
                outputPacket.flags = 256;
            }
            result = ndkRenderOutputPacketWithRender(nativeContextHandle, outputPacket);
        }
        else if(EventType == EVENT_IlligalError) {
            // Only records the error; the render thread stops itself right after sending this
            // event, and processInput rejects input until the flag is cleared.
            if (!isRenderFatalErrorOccured)  {
                isRenderFatalErrorOccured = true;
            }
        }
        return result;
    }

    /**
     * Called by the render thread for each dequeued output buffer. The native result decides the
     * buffer's fate: 0 lets the thread render it to the surface, and any other value, such as -1,
     * makes the thread release it unrendered.
     */
    public int onRenderSample(long playTime, ByteBuffer buffer, int offset, int size) {
        outputPacket.setBuffer(buffer, offset, size);
        outputPacket.flags = 0;
        outputPacket.startTime = playTime;
        outputPacket.endTime = -1;
        if(outputFormatChanged) {
            outputFormatChanged = false;
            outputPacket.format = outputFormat;
            outputPacket.flags = 256;
        }
        int syncResult = ndkRenderOutputPacketWithRender(nativeContextHandle, outputPacket);
        return syncResult;
    }


    // override functions for video codec

    @SneakyThrows
    protected int createDecoderAVC(Media.VideoFormat mediaFormat, Surface renderSurface) {
        // createDecoderByType reports failure by throwing, which @SneakyThrows passes to the
        // caller undeclared; the -2 path covers a null codec. The codec is configured with
        // renderSurface, so decoded frames go to that surface, sized from the stream's width and
        // height.
        int result = 0;
        String Mime = "video/avc";
        mediaDecoder = MediaCodec.createDecoderByType(Mime);
        if (mediaDecoder == null) {
            Log.e(TAG, "failed to create video AVC codec");
            result = -2;
        }
        else {
            MediaFormat format = MediaFormat.createVideoFormat(Mime, mediaFormat.width, mediaFormat.height);
            mediaDecoder.configure(format, renderSurface, null, 0);
        }
        return result;
    }

    /**
     * Same as the AVC path but for HEVC: -2 on a null codec, otherwise the codec is configured
     * onto renderSurface.
     */
    @SneakyThrows
    protected int createDecoderHEVC(Media.VideoFormat mediaFormat, Surface renderSurface) {
        int result = 0;
        String Mime = "video/hevc";
        mediaDecoder = MediaCodec.createDecoderByType(Mime);
        if (mediaDecoder == null) {
            Log.e(TAG, "failed to create video HEVC codec");
            result = -2;
        }
        else {
            MediaFormat format = MediaFormat.createVideoFormat(Mime, mediaFormat.width, mediaFormat.height);
            mediaDecoder.configure(format, renderSurface, null, 0);
        }
        return result;
    }

    /**
     * Binds a new thread to the current mediaDecoder, so it must run after the codec is started,
     * because the thread fetches output buffers as it begins. Callers stop any earlier thread
     * first, as reset does, since the reference is simply overwritten.
     */
    private boolean startRenderThread() {
        synchronized (lockRenderThread) {
            renderThread = new VideoRenderThread(mediaDecoder, this);
            renderThread.start();
        }
        return true;
    }

    /**
     * Signals exit, interrupts the thread and waits at most 1000 ms; the reference is dropped even
     * if the thread is still running after that wait. Holding the lock keeps onSurfaceLost from
     * signalling a thread that is being discarded.
     */
    private boolean stopRenderThread() {
        Log.v(TAG, "StopRenderThread : begin.");
        long startTick = System.currentTimeMillis();
        synchronized (lockRenderThread) {
            if(renderThread != null) {
                renderThread.setExit(true);
                if (renderThread.isAlive()) {
                    renderThread.interrupt();
                    try {
                        renderThread.join(1000); // wait 1 second
                    } catch (InterruptedException ex) { }
                }
                renderThread = null;
            }
        }
        long elapse = System.currentTimeMillis() - startTick;
        Log.v(TAG, "StopRenderThread : done, elapse(%d ms)", (int)elapse);
        return true;
    }

    protected int prepareInputPacketQueue() {
        int result = 0;
        // The queue gets one slot per codec input buffer; for example, 8 buffers give 8 slots.
        // Returns -3 if allocation fails. This must follow mediaDecoder.start(), as it does in
        // open.
        inputBuffers = mediaDecoder.getInputBuffers();
        Log.v(TAG, "codec input buffers %d", inputBuffers.length);

        if (!inputQueue.allocate(inputBuffers.length)) {
            Log.e(TAG, "failed to allocate input queue");
            result = -3;
        }
        return result;
    }

    protected void releaseInputPacketQueue() {
        // Packets parked in abortInputQueue are cleared and returned to inputQueue before that
        // queue is released.
        while (abortInputQueue.size() > 0) {
            MediaPacket packet = abortInputQueue.delete();
            packet.clear();
            inputQueue.insert(packet);
        }
        inputQueue.release();
    }

    @Override
    public int processInput(MediaPacket inputData) {

        // Status codes: 0 when queued or nothing to do, -4 when not opened, -5 for a negative
        // length, -7 for a fatal error or a queueing failure. Except when not opened, a non-null
        // packet is always given back, either cleared into inputQueue or passed to
        // abortInputPacket, so callers must not reuse it after the call.
        int status = 0;
        if (!state.opened) {
            Log.e(TAG, "processInput : not opened yet.");
            status = -4;
        }
        else if(isRenderFatalErrorOccured) {
            Log.e(TAG, "processInput : fatal error found, reset is needed.");
            if(inputData != null) {
                abortInputPacket(inputData);
            }
            status = -7;
        }
        else if(inputData == null) {
            // nothing to queue
        }
        else if (inputData.length < 0) {
            abortInputPacket(inputData);
            Log.e(TAG, "processInput : invalid packet length (%d).", inputData.length);
            status = -5;
        }
        else {
            int MediaFlags = 0;
            // Packet flag 1 maps to 2, MediaCodec.BUFFER_FLAG_CODEC_CONFIG, which marks codec
            // configuration data; all other flags queue with 0.
            if(inputData.flags == 1) {
                MediaFlags = 2;
            }

            try {
                // inputData.index names the codec input buffer the packet was filled into. The
                // data starts at offset 0, and startTime becomes the presentation time.
                mediaDecoder.queueInputBuffer(inputData.index, 0, inputData.length, inputData.startTime, MediaFlags);
                frameCounter.process(inputData.length, inputData.startTime);
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e(TAG, "processInput : catch excpeion as pushing inpput buffer!!!");
                inputData.clear();
                inputQueue.insert(inputData);
                status = -7;
                return status;
            }
            inputData.clear();
            inputQueue.insert(inputData);
        }
        return status;
    }



    /**
     * Returns -4 unless the decoder is both initialized and opened.
     */
    public int reset() {
        int returnValue = -4;
        Log.e(TAG, "reset decoder...., it is not supported yet?? testing. ");
        if(!state.inited) {
            Log.e(TAG, "reset : not initialized.");
        }
        else if(!state.opened) {
            Log.v(TAG, "reset : already opened.");
        }
        else {
            // The render thread is stopped before the codec is touched so it is not dequeuing
            // during the reset, then restarted on the same codec. The fatal flag is cleared so
            // processInput accepts input again.
            stopRenderThread();
            isRenderFatalErrorOccured = false;
            super.reset(); // flushes, and hands back the inputs held before the flush
            startRenderThread();
            returnValue = 0;
        }
        return returnValue;
    }

    /**
     * Returns 0 when opened or already open, -4 when not initialized, and -1 when the surface
     * never becomes ready or the video format is neither 3 nor 4. Otherwise it returns the error
     * code from codec creation or queue preparation.
     */
    public int open() {
        int returnValue = -1;
        Log.v(TAG, "open decoder....");
        if(!state.inited) {
            Log.e(TAG, "open : not initialized.");
            returnValue = -4;
        }
        else if(state.opened) {
            Log.v(TAG, "open : already opened.");
            returnValue = 0;
        }

        else {
            // Video needs the renderer's surface before the codec can be configured onto it.
            if(mediaType == 2) {
                if (videoViewRenderer.isSurfaceReady() == false) {
                    Log.e(TAG, "open : failed to get surface from view. wait 1.5 sec. ");
                    // Polls twice more, 200 ms apart: check fails, sleep, check, count 1, sleep,
                    // check, count 2, loop ends. One last check then decides, so the wait is about
                    // 400 ms.
                    int retryCount = 0;
                    do {
                        try {
                            Thread.sleep(200);
                        }
                        catch(InterruptedException ex) { ; }
                        if(videoViewRenderer.isSurfaceReady() == true) {
                            break;
                        }
                        retryCount += 1;
                    } while(retryCount < 2);
                    if (videoViewRenderer.isSurfaceReady() == false) {
                        Log.e(TAG, "open : failed to get surface from view. ");
                        return returnValue;
                    }
                }

                Media.VideoFormat videoForamt = (Media.VideoFormat)inputFormat;
                // Format 3 selects AVC and format 4 selects HEVC; anything else leaves returnValue
                // at -1.
                if(videoForamt.format == 3) {
                    Log.v(TAG, "create AVC decoder....");
                    returnValue = createDecoderAVC((Media.VideoFormat)inputFormat, videoViewRenderer.getSurface());
                    if(returnValue != 0) {
                        Log.e(TAG, "open : failed to create AVC MediaCodegc.");
                        return returnValue;
                    }
                }
                else if(videoForamt.format == 4) {
                    Log.v(TAG, "create HEVC decoder....");
                    returnValue = createDecoderHEVC((Media.VideoFormat)inputFormat, videoViewRenderer.getSurface());
                    if(returnValue != 0) {
                        Log.e(TAG, "open : failed to create HEVC MediaCodegc.");
                        return returnValue;
                    }
                }
                else {
                    Log.e(TAG, "open : failed to create decoder, invalid video codec foramt(%d)", videoForamt.format);
                    return returnValue;
                }
            }
            else if(mediaType == 1) {
                returnValue = createDecoderMpegAudio((Media.AudioFormat)inputFormat);
                if(returnValue != 0) {
                    Log.e(TAG, "open : failed to create mpeg audio codec.");
                    return returnValue;
                }
            }
            // These per-session flags are reset before start so that a previous session's error or
            // pending format change does not carry over.
            isRenderFatalErrorOccured = false;
            outputFormatChanged = false;
            inputRequestFirst = true;

            Log.v(TAG, "start MediaCodec decoder.");
            mediaDecoder.start();

            // On failure state.opened stays false, and the -3 from prepareInputPacketQueue is
            // returned.
            returnValue = prepareInputPacketQueue();
            if(returnValue != 0) {
                releaseInputPacketQueue();
                Log.e(TAG, "failed to prepare packet queues.");
            }
            else {
                // The render thread is started for audio as well as video, and only after the
                // codec is running.
                frameCounter.start();
                startRenderThread();
                state.opened = true;
                Log.v(TAG, ".... open decoder completed.");
                returnValue = 0;
            }
        }
        return returnValue;
    }

    /**
     * Returns -4 when not initialized, and 0 otherwise, including when already closed.
     */
    public int close() {
        int returnValue = 0;
        Log.e(TAG, "close : begin. ");
        if(!state.inited) {
            Log.e(TAG, "close : not initialzied.");
            returnValue = -4;
        }
        else if(!state.opened) {
            Log.v(TAG, "already closed.");
        }
        else {
            // The render thread is stopped first so it is no longer dequeuing when the codec is
            // stopped and released.
            stopRenderThread();
            isRenderFatalErrorOccured = false;

            if (mediaDecoder != null) {
                Log.v(TAG,"close : stop decoder. ");
                mediaDecoder.stop();
                Log.v(TAG,"close : release decoder. ");
                mediaDecoder.release();
                mediaDecoder = null;
            }
            outputBufferInfo = null;

            Log.v(TAG, "close : release input queue. ");
            releaseInputPacketQueue();
            // stop fixes the end time and builds the report, so it must come before submitReport.
            frameCounter.stop();
            frameCounter.submitReport();
            state.opened = false;
            Log.v(TAG, "close : done.");
        }
        return returnValue;

    }

    public void setViewPort(Context context, ViewGroup parentView) {
        this.appContext = context;
        this.parentView = parentView;
    }

    /**
     * Registers this object for surface-loss notices. It must be set before open for video,
     * because open reads the surface from it.
     */
    public void setVideoViewRenderer(VideoViewRenderer renderer){
        this.videoViewRenderer = renderer;
        this.videoViewRenderer.setSurfaceLostListener(this);
    }

    public int init(int type) {
        return super.init(type);
    }

    /**
     * The listener is detached before the reference is dropped, so the renderer no longer calls
     * into this object.
     */
    public int deinit() {
        Log.v(TAG, "deinit : started.");
        super.deinit();
        appContext = null;
        parentView = null;
        if(videoViewRenderer != null) {
            videoViewRenderer.setSurfaceLostListener(null);
        }
        videoViewRenderer = null;
        return 0;
    }

    /**
     * May arrive while the render thread is in the middle of a frame. The lock keeps renderThread
     * from being swapped, and the thread then releases buffers without rendering them. The fatal
     * flag makes processInput refuse input until reset or close.
     */
    public void onSurfaceLost() {
        Log.v(TAG, "onSurfaceLost : entry.");
        isRenderFatalErrorOccured = true;
        synchronized (lockRenderThread) {
            if(renderThread != null) {
                renderThread.setSurfaceLost(true);
            }
        }
    }


    // native functions
    private native int ndkRenderOutputPacketWithRender(int ContextHandle, MediaPacket outputPacket);

}
