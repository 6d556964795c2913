/*
 * Wraps an Android MediaCodec as a synchronous decoder for video (type 2, AVC) or audio (type 1,
 * MPEG audio), driven by a caller through init, optional configure*, open, an input loop, then
 * close and deinit. In the input loop, requestInputPacket binds a free packet from inputQueue to a
 * codec input buffer index. The caller fills it and passes it to processInput, which queues it to
 * the codec and then tries to drain one decoded frame. Decoded frames are handed to the native
 * ndkRenderOutputPacket together with nativeContextHandle. Format changes reported by the codec
 * are recorded by updateFormat and attached once, to the next output packet. A null packet to
 * processInput signals end of stream and drains the remaining output.
 */
package kr.co.brivivex.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import kr.co.brivivex.log.Log;
import kr.co.brivivex.media.Media;
import kr.co.brivivex.media.MediaPacket;
import kr.co.brivivex.media.MediaPacketQueue;

public class DecoderNative2 {

	/**
	 * Negative codes returned by the int methods; 0 is success.
	 */
	public static final int RET_SUCCESS                     = 0;
	public static final int RET_FAILURE                     = -1;
	public static final int RET_ERR_NOT_SUPPORTED           = -2;
	public static final int RET_ERR_OUT_OF_MEMORY           = -3;
	public static final int RET_ERR_INVALID_MODE            = -4;
	public static final int RET_ERR_INVALID_PARAM           = -5;
	public static final int RET_ERR_INVALID_DATA            = -6;
	public static final int RET_ERR_DEC_FATAL_ERROR         = -7;
	public static final int RET_ERR_NOT_SUPPORTED_FORMAT    = -8;
	public static final int RET_ERR_NOT_SUPPORTED_OUTPUT_FORMAT = -9;
	public static final int RET_ERR_DECODING                = -10;
	public static final int RET_ERR_DECODER_OPEN_FAILURE    = -11;
	public static final int RET_ERR_TOO_LARGE_INPUT         = -12;
	
	/**
	 * Stored in inputErrorCode by requestInputPacket, or returned by processOutput when no free
	 * output packet exists or the output wait fails.
	 */
	public static final int RET_ERR_INPUT_BUFFER_EMPTY           = -20;
	public static final int RET_ERR_INPUT_BUFFER_WAIT_TIMEOUT    = -21;
	public static final int RET_ERR_OUTPUT_BUFFER_EMPTY          = -22;
	public static final int RET_ERR_OUTPUT_BUFFER_WAIT_TIMEOUT  = -23;

	public static final int RET_INFO_OUPUT_BUFFER_CHANGED   = -24;
	public static final int RET_INFO_OUPUT_FORMAT_CHANGED   = -25;

	public static final int RET_ERR_JNI_FAILURE             = -40;

	public static final int RET_INFO_END_OF_STREAM          = -30;
	
	/**
	 * Vendor color format ids that updateFormat maps alongside the MediaCodecInfo constants.
	 */
	public static final int QOMX_COLOR_FormatYUV420PackedSemiPlanar64x32Tile2m8ka = 0x7FA30C03; 
	public static final int QOMX_COLOR_FORMATYUV420PackedSemiPlanar32m = 0x7FA30C04;

	
	
	private static final String TAG = "DecoderNative2";


	
	/**
	 * Lifecycle flags: inited is set by init and cleared by deinit; opened is set by a successful
	 * open and cleared by close.
	 */
	public class State {
		boolean inited;	
		boolean opened;
		boolean faltalError;
	}
	
	State state;                 // decoder state

	/**
	 * Set by init: 2 selects the video path and 1 the audio path; the other methods branch on it.
	 */
	int mediaType;	
	/**
	 * Passed unchanged to ndkRenderOutputPacket with every decoded packet; it is 0 when the
	 * no-argument constructor is used.
	 */
	int nativeContextHandle;
	
	/**
	 * Started on open, fed the length and start time of each queued input packet, then stopped and
	 * reported on close.
	 */
	FrameCounter frameCounter;
	
	/**
	 * Holds defaults from init, may be overwritten by configure*, and is read by open to configure
	 * the codec.
	 */
	Media.IMediaFormat inputFormat;
	/**
	 * Filled by updateFormat; this same object is attached to output packets that carry the
	 * format-changed flag.
	 */
	Media.IMediaFormat outputFormat;
	
	MediaPacketQueue inputQueue;			// free input packets
	MediaPacketQueue abortInputQueue;     // input packets handed back without being queued to MediaCodec
	MediaPacketQueue outputQueue;			// free output packets
	
	MediaCodec mediaDecoder;
	/**
	 * Indexed by the input index from dequeueInputBuffer; fetched once in preparePacketQueue.
	 */
	ByteBuffer[] inputBuffers;
	/**
	 * Indexed by the output index; replaced when the codec reports INFO_OUTPUT_BUFFERS_CHANGED.
	 */
	ByteBuffer[] outputBuffers;
	MediaCodec.BufferInfo outputBufferInfo;
	boolean outputFormatChanged = false;		// attach the new format to the next output packet

	/**
	 * Set by open so that the first dequeueInputBuffer waits 2 s rather than 20 ms.
	 */
	boolean inputRequestFirst;

	/**
	 * Reason for the last requestInputPacket result, since that method can only signal failure
	 * with null.
	 */
	int inputErrorCode;	
	
	public DecoderNative2() {
		state = new State();
		inputQueue = new MediaPacketQueue();
		abortInputQueue = new MediaPacketQueue();
		outputQueue = new MediaPacketQueue();
		nativeContextHandle = 0;
		frameCounter = new FrameCounter();
		outputFormatChanged = false;
	}

	
	public DecoderNative2(int handle) {
		state = new State();
		inputQueue = new MediaPacketQueue();
		abortInputQueue = new MediaPacketQueue();
		outputQueue = new MediaPacketQueue();
		nativeContextHandle = handle;
		frameCounter = new FrameCounter();
		outputFormatChanged = false;
	}
	
	/**
	 * Only one init is allowed until deinit. An unknown type returns -1 and leaves inited false.
	 * The audio default blockAlign is (16 / 8) * 2 = 4 bytes.
	 */
	public int init(int type) {
		
		int cif_w = 720;
		int cif_h = 576;

		if(state.inited) {
			Log.e(TAG, "decoder was already inited");
			return RET_ERR_INVALID_MODE;
		}

		Log.v(TAG, "init decoder");
		
		mediaType = type;	
		
		outputFormatChanged = false;
		
		if(mediaType == 2) {
			
			inputFormat = new Media.VideoFormat();
			outputFormat = new Media.VideoFormat();
			
			if((inputFormat == null) || (outputFormat == null)) {
				Log.e(TAG, "failed to allocate video formats" );
				return RET_ERR_OUT_OF_MEMORY;
			}
			
			((Media.VideoFormat)inputFormat).mediaType = mediaType;
			((Media.VideoFormat)inputFormat).width = cif_w;			
			((Media.VideoFormat)inputFormat).height = cif_h;		
			((Media.VideoFormat)inputFormat).mediaType = 2;
			((Media.VideoFormat)inputFormat).stride = 0;			
			((Media.VideoFormat)inputFormat).format = 3;
			
			((Media.VideoFormat)outputFormat).mediaType = mediaType;	
			
		}else if (mediaType == 1){
			
			inputFormat = new Media.AudioFormat();
			outputFormat = new Media.AudioFormat();
			
			if((inputFormat == null) || (outputFormat == null)) {
				Log.e(TAG, "failed to allocate audio formats" );
				return RET_ERR_OUT_OF_MEMORY;
			}
			
			((Media.AudioFormat)inputFormat).mediaType = mediaType;
			((Media.AudioFormat)inputFormat).sampleRate = 48000;
			((Media.AudioFormat)inputFormat).channelCount = 2;
			((Media.AudioFormat)inputFormat).bitsPerSample = 16;
			((Media.AudioFormat)inputFormat).blockAlign = (((Media.AudioFormat)inputFormat).bitsPerSample/8) * ((Media.AudioFormat)inputFormat).channelCount;
			((Media.AudioFormat)inputFormat).format = 2;

			((Media.AudioFormat)outputFormat).mediaType = mediaType;	

		}else{
			Log.e(TAG, "invalid media type, type(%d)", mediaType);
			return -1;
		}
		
		state.inited = true;	
		
		Log.v(TAG, "init decoder completed...");
		
		return 0;
	}
	
	
	/**
	 * Closes the codec first if it is open, and always returns 0, even when not inited.
	 */
	public int deinit() {

		Log.v(TAG, "deinit decoder");
		
		if(state.inited) {
			if(state.opened)
				close();
			state.inited = false;
		}

		return 0;
	}
	
	/**
	 * Must follow init(2) and precede open to affect the codec. inputFormat is cast to
	 * VideoFormat, so it throws ClassCastException after init(1) and NullPointerException before
	 * any init.
	 */
	public int configureVideoFormat(int width, int height, int colorFormat) {

		((Media.VideoFormat)inputFormat).width = width;			
		((Media.VideoFormat)inputFormat).height = height;		
		((Media.VideoFormat)inputFormat).format = colorFormat;
		
		return 0;
	}
	
	/**
	 * blockAlign is recomputed from the fixed 16 bits per sample, so channelCount 1 gives 2 and 6
	 * gives 12. It is valid only after init(1).
	 */
	public int configureAudioFormat(int sampleRate, int channelCount, int pcmFormat) {
		
		((Media.AudioFormat)inputFormat).sampleRate = sampleRate;
		((Media.AudioFormat)inputFormat).channelCount = channelCount;
		((Media.AudioFormat)inputFormat).blockAlign = (((Media.AudioFormat)inputFormat).bitsPerSample/8) * ((Media.AudioFormat)inputFormat).channelCount;
		((Media.AudioFormat)inputFormat).format = pcmFormat;
		
		return 0;
	}


	/**
	 * Returns RET_SUCCESS without changes when already open.
	 */
	public int open() {

		int result = RET_SUCCESS;
		
		Log.v(TAG, "open decoder....");

		
		if(!state.inited) {
			Log.e(TAG, "open : not initialized." );
			return RET_ERR_INVALID_MODE;
		}	
		
		// already opened ...
		if(state.opened) {
			Log.v(TAG, "open : already opened." );
			return RET_SUCCESS;
		}
			
		// create the video or audio codec
		if(mediaType == 2) {
			// The codec is created and configured here; the create methods may throw unchecked
			// through sneakyThrow.
			result = createDecoderAVC((Media.VideoFormat)inputFormat);	
			if(result != 0) {
				Log.e(TAG, "failed to create AVC MediaCodegc." );
				return result;
			}
		}else if(mediaType == 1) {
			result = createDecoderMpegAudio((Media.AudioFormat)inputFormat);	
			if(result != 0) {
				Log.e(TAG, "failed to create mpeg audio codec." );
				return result;
			}
		}
		
		outputFormatChanged = false;
		inputRequestFirst = true;
		
		Log.v(TAG, "start MediaCodec decoder." );

		// The codec must be started before preparePacketQueue, because getInputBuffers and
		// getOutputBuffers are valid only after start.
		mediaDecoder.start();
		
		// On failure the pools are released and opened stays false, so later calls report
		// RET_ERR_INVALID_MODE.
		result = preparePacketQueue();
		if(result != 0) {
			releasePacketQueue();
			Log.e(TAG, "failed to prepare packet queues." );
		}else {
			outputBufferInfo = new MediaCodec.BufferInfo();	
			frameCounter.start();

			state.opened = true;
			
			Log.v(TAG, ".... open decoder completed." );
			result = RET_SUCCESS;
		}

		return result;
	}

	/**
	 * Stops, then releases, the codec, and drops outputBufferInfo, which processOutput needs.
	 */
	public int close() {

		if(!state.inited) {
			Log.e(TAG, "close : not initialzied." );
			return RET_ERR_INVALID_MODE;
		}	

		if(!state.opened) {
			Log.v(TAG, "already closed." );
			return RET_SUCCESS;
		}
				
		if(mediaDecoder != null) {
			mediaDecoder.stop();
			mediaDecoder.release();
			mediaDecoder = null;
		}
				
		outputBufferInfo = null;
		
		// Held-back input packets are returned to the pool before the pools are released.
		releasePacketQueue();

		frameCounter.stop();
		frameCounter.submitReport();
		
		state.opened = false;
		
		Log.v(TAG, "..... close completed." );

		return RET_SUCCESS;
	}
	
	/**
	 * Allowed only while open; discards all queued input and pending output inside the codec.
	 */
	public int reset() {
		
		
		Log.v(TAG, "reset decoder....");
		
		if(!state.inited) {
			Log.e(TAG, "open : not initialized." );
			return RET_ERR_INVALID_MODE;
		}	
		
		// not opened ...
		if(!state.opened) {
			Log.v(TAG, "open : already opened." );
			return RET_ERR_INVALID_MODE;
		}
		
		// After flush every input index the codec handed out is invalid, so held-back packets are
		// cleared and returned to the free pool.
		mediaDecoder.flush();

		// input buffer indices held back before the flush are no longer valid
		while(abortInputQueue.size() > 0) {
			MediaPacket p = abortInputQueue.delete();
			p.clear();
			inputQueue.insert(p);
		}

		return RET_SUCCESS;
	}
	
	
	public int getInputError() {
		return inputErrorCode;
	}


	/**
	 * A packet that still owns a codec input index (index >= 0) is parked in abortInputQueue.
	 * requestInputPacket then hands it out again without dequeuing another buffer. A packet
	 * without an index is cleared and made free. Returns false only for null.
	 */
	public boolean abortInputPacket(MediaPacket p) {
		
		if(p == null)
			return false;

		if(p.index >= 0)
			abortInputQueue.insert(p);
		else {
			p.clear();
			inputQueue.insert(p);
		}
		
		return true;
	}
	
	/**
	 * Returns null on failure and records why in inputErrorCode. Parked packets are returned
	 * first, with their index and buffer as they were left.
	 */
	public MediaPacket requestInputPacket() {
		
		MediaPacket p = null;
		
		if(!state.opened) {
			Log.e(TAG, "requestInputPacket : not opened yet.");
			inputErrorCode = RET_ERR_INVALID_MODE;
			return null;
		}	
			
		if(abortInputQueue.size() > 0) {
			p = abortInputQueue.delete();
			inputErrorCode = 0;
			return p;
		}
		
		p = inputQueue.delete();
		if(p != null) {
			
			// Timeouts are in microseconds: 20000 is 20 ms, and 2000000 on the first request is 2
			// s.
			int timeoutUS = 20000;
			if(inputRequestFirst) {
				Log.e(TAG, "requestInputPacket : first request.");
				inputRequestFirst = false;
				timeoutUS = 2000000;
			}
			
			int idx = 0;
			try {
				idx = mediaDecoder.dequeueInputBuffer(timeoutUS);
				// A negative index means no input buffer was free within the wait; the packet goes
				// back to the pool and the caller may retry.
				if(idx < 0) {
					inputQueue.insert(p);
					inputErrorCode = RET_ERR_INPUT_BUFFER_WAIT_TIMEOUT;
					return null;
				}
			}
			catch(Exception ex) {
				p.clear();
				inputQueue.insert(p);
				inputErrorCode = RET_ERR_DEC_FATAL_ERROR;
				Log.e(TAG, "requestInputPacket : dequeueInputBuffer exceptions.");
				return null;
			}

			// Binds the codec's buffer for this index. Clearing it resets position and limit so
			// the caller writes from offset 0. The cast makes the call bind to Buffer.clear().
			p.setBuffer(inputBuffers[idx], 0, 0);
			((Buffer) p.buffer).clear();
			p.index = idx;

			inputErrorCode = 0;
			
		}else
			inputErrorCode = RET_ERR_INPUT_BUFFER_EMPTY;
		
		return p;
	}
	
	/**
	 * Returns a packet to the free pool without queuing it to the codec. Unlike abortInputPacket,
	 * it does not keep any index for reuse.
	 */
	public void releaseInputPacket(MediaPacket p) {
		if(p != null) {
			p.clear();
			inputQueue.insert(p);	
		}
	}
	
	
	/**
	 * A non-null packet must come from requestInputPacket so that p.index is a dequeued input
	 * index. Returns RET_SUCCESS when no output was ready, otherwise the result of processOutput.
	 */
	public int processInput(MediaPacket p) {

		int result = RET_SUCCESS;
				
		if(!state.opened) {
			Log.e(TAG, "processInput : not opened yet.");
			return RET_ERR_INVALID_MODE;
		}	
		
		// queue the input packet to MediaCodec
		if(p != null) {
		
			// A length of 0 passes this check and queues an empty buffer.
			if(p.length < 0) {
				Log.e(TAG, "processInput : invalid packet length (%d).", p.length);
				return RET_ERR_INVALID_PARAM;
			}
	
			// A flags value of exactly 1 marks codec configuration data; any other value is queued
			// with no flag.
			int flag = 0;
			if(p.flags == 1) flag = MediaCodec.BUFFER_FLAG_CODEC_CONFIG;

			try {
				
				// On an exception the packet is recycled and RET_ERR_DEC_FATAL_ERROR is returned
				// without any output attempt.
				mediaDecoder.queueInputBuffer (p.index, 0, p.length, p.startTime, flag);
				
				frameCounter.process(p.length, p.startTime);
				
			}catch(Exception ex) {
				ex.printStackTrace();
				Log.e(TAG, "processInput : catch excpeion as pushing inpput buffer!!!");
				p.clear();
				inputQueue.insert(p);
				result = DecoderNative2.RET_ERR_DEC_FATAL_ERROR;
				return result;
			}

			// Once queued, the codec owns the buffer, so the packet can be recycled immediately.
			p.clear();
			inputQueue.insert(p);

			// Tries to drain at most one frame, waiting up to 4 ms.
			result = processOutput(4000);			
			if(result == RET_ERR_OUTPUT_BUFFER_EMPTY || result == RET_ERR_OUTPUT_BUFFER_WAIT_TIMEOUT) {
				// need more inputs...
				result = RET_SUCCESS;
			}
		}else {

			// End of stream : signal it to MediaCodec, then drain the remaining output buffers
			try {
				// If no input buffer frees up within 10 ms, the end-of-stream flag is not queued,
				// but the drain below still runs.
				int eosIdx = mediaDecoder.dequeueInputBuffer(10000);
				if(eosIdx >= 0)
					mediaDecoder.queueInputBuffer(eosIdx, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
			}catch(Exception ex) {
				Log.e(TAG, "processInput : exception as queueing end of stream.");
				return RET_ERR_DEC_FATAL_ERROR;
			}

			// Each pass renders at most one frame with a 10 ms wait. The loop stops on the first
			// non-zero result, including a non-zero render result.
			do {
				
				result = processOutput(10000);
	            
			}while(result == 0);
			
			// Running out of output, either no free packet or a wait timeout, counts as a normal
			// end of stream.
			if(result == RET_ERR_OUTPUT_BUFFER_EMPTY || result == RET_ERR_OUTPUT_BUFFER_WAIT_TIMEOUT) {
				// correct end of stream...
				result = RET_SUCCESS;
			}

		}

		return result;
	}
	
	
	/**
	 * Copies the codec's current output format into outputFormat and sets outputFormatChanged.
	 */
	protected void updateFormat() {

		MediaFormat format = mediaDecoder.getOutputFormat();
		
		if(mediaType == 2) {
			
			((Media.VideoFormat)outputFormat).width = format.getInteger("width");
			((Media.VideoFormat)outputFormat).height = format.getInteger("height");
			// Optional keys fall back to the full frame: for 1920x1080 without them, stride is
			// 1920, slice height 1080, and crop is 0,0 to 1919,1079.
			int w = ((Media.VideoFormat)outputFormat).width;
			int h = ((Media.VideoFormat)outputFormat).height;
			((Media.VideoFormat)outputFormat).stride = getIntegerOr(format, "stride", w);
			((Media.VideoFormat)outputFormat).sliceHeight = getIntegerOr(format, "slice-height", h);
			((Media.VideoFormat)outputFormat).crop_left = getIntegerOr(format, "crop-left", 0);
			((Media.VideoFormat)outputFormat).crop_top = getIntegerOr(format, "crop-top", 0);
			((Media.VideoFormat)outputFormat).crop_right = getIntegerOr(format, "crop-right", w - 1);
			((Media.VideoFormat)outputFormat).crop_bottom = getIntegerOr(format, "crop-bottom", h - 1);
			((Media.VideoFormat)outputFormat).format = 0;
			
			// Required key, like width and height above; only the optional keys use getIntegerOr.
			int colorFormat = format.getInteger("color-format");
			
			Log.v(TAG, " output format changed , w/h/color(%d/%d/%d)", 
					((Media.VideoFormat)outputFormat).width,
					((Media.VideoFormat)outputFormat).height,
					colorFormat);

			Log.v(TAG, " output format changed , stride(%d), sliceHeight(%d), crop(%d/%d/%d/%d)", 
					((Media.VideoFormat)outputFormat).stride,
					((Media.VideoFormat)outputFormat).sliceHeight,
					((Media.VideoFormat)outputFormat).crop_left,
					((Media.VideoFormat)outputFormat).crop_top,
					((Media.VideoFormat)outputFormat).crop_right,
					((Media.VideoFormat)outputFormat).crop_bottom);


			// map the MediaCodec color format to the native format id
			switch(colorFormat) {
			
				case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
					((Media.VideoFormat)outputFormat).format = 10;
					break;
					
				case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
					((Media.VideoFormat)outputFormat).format = 11;
					break;
					
				// Both formats map to the same id; any unlisted color format maps to 0.
				case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
				case QOMX_COLOR_FORMATYUV420PackedSemiPlanar32m:
					((Media.VideoFormat)outputFormat).format = 13;
					break;
					
				case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
					((Media.VideoFormat)outputFormat).format = 12;
					break;
				
				case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
					((Media.VideoFormat)outputFormat).format = 14;
					break;
					
				case QOMX_COLOR_FormatYUV420PackedSemiPlanar64x32Tile2m8ka:
					((Media.VideoFormat)outputFormat).format = 15;
					break;
					
				default :
					((Media.VideoFormat)outputFormat).format = 0;
					break;
			}
			
			// Consumed by the next frame in processOutput, which attaches outputFormat and flag
			// 0x100 to that one packet.
			outputFormatChanged = true;
			
		}else if (mediaType == 1) {
			
			// Only sample rate and channel count are updated for audio; other outputFormat fields
			// keep their values.
			int s = format.getInteger("sample-rate");
			int c = format.getInteger("channel-count");
			((Media.AudioFormat)outputFormat).sampleRate = s;
			((Media.AudioFormat)outputFormat).channelCount = c;
			
			Log.v(TAG, " output format changed , S/C(%d/%d)", s, c);
			
			outputFormatChanged = true;
		}
	}


	/**
	 * Loops until one frame is rendered or the output wait fails. Buffers-changed and
	 * format-changed results are handled, and the loop then dequeues again. Returns the render
	 * result for a frame, RET_ERR_OUTPUT_BUFFER_EMPTY when no free output packet exists, and
	 * RET_ERR_OUTPUT_BUFFER_WAIT_TIMEOUT otherwise.
	 */
	private int processOutput(long timeoutUS) {

		MediaPacket out = null;
		int result = RET_SUCCESS;

		int outIndex = 0;		
		int decoded_frames = 0;
		do {

			// output packet check..
			out = outputQueue.delete();
			if(out == null) {
				result = RET_ERR_OUTPUT_BUFFER_EMPTY;
				break;
			}

			
			// Fills outputBufferInfo with the offset, size and presentation time of the returned
			// buffer.
			outIndex = mediaDecoder.dequeueOutputBuffer(outputBufferInfo, timeoutUS);

			if(outIndex >= 0) {

				out.startTime = outputBufferInfo.presentationTimeUs;
				out.setBuffer(outputBuffers[outIndex], outputBufferInfo.offset, outputBufferInfo.size);
				out.index = outIndex;
				out.flags = 0;
				
				// The format travels with only one packet; later packets carry null until the next
				// change.
				if(outputFormatChanged) {
					out.format = outputFormat;
					out.flags |= 0x100;		// format changed
					outputFormatChanged = false;
				}else
					out.format = null;

				// The native result becomes this method's result, so a non-zero value stops the
				// end-of-stream drain.
				result = ndkRenderOutputPacket(nativeContextHandle, out);

				((Buffer) out.buffer).clear();
				
				// The buffer is released without rendering, because the codec was configured with
				// no surface; the packet returns to the pool.
				mediaDecoder.releaseOutputBuffer(out.index, false);
				
				out.clear();
				outputQueue.insert(out);
				
				decoded_frames++;
				
				// one frame per call
				break;
				
			}else {

				outputQueue.insert(out);
				
				// When no frame is produced, the packet goes back to the pool before the info code
				// is handled.
				if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
					
					outputBuffers = mediaDecoder.getOutputBuffers();
					Log.v(TAG, " MediaCodec output buffer changed..");
					
				} else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {

					Log.v(TAG, " MediaCodec output format changed.");					
					updateFormat();
					
				} else {
					// Any other negative index, such as INFO_TRY_AGAIN_LATER, ends this call.
					result = RET_ERR_OUTPUT_BUFFER_WAIT_TIMEOUT;
					break;
				}
			}
			
		}while(true);
	
		return result;
	}
	
	/**
	 * Receives nativeContextHandle and the packet describing one decoded buffer; its int result is
	 * passed up unchanged.
	 */
	private native int ndkRenderOutputPacket(int nativeCtx, MediaPacket packet);

	/**
	 * Returns def when the key is absent, so missing optional format entries get defaults.
	 */
	private static int getIntegerOr(MediaFormat format, String key, int def) {
		return format.containsKey(key) ? format.getInteger(key) : def;
	}

	
	/**
	 * Creates and configures a decoder by MIME type, with no surface, no crypto and flags 0.
	 * Checked exceptions from createDecoderByType or configure reach the caller of open unchecked,
	 * through sneakyThrow.
	 */
	protected int createDecoderAVC(Media.VideoFormat vinfo) {

		try {
			int result = RET_SUCCESS;
			String mime = "video/avc";

			mediaDecoder = MediaCodec.createDecoderByType(mime);
			if(mediaDecoder == null) {
				Log.e(TAG, "failed to create video AVC codec");
				return RET_ERR_NOT_SUPPORTED;
			}
			
			MediaFormat format = MediaFormat.createVideoFormat(mime, vinfo.width, vinfo.height);
			
			mediaDecoder.configure(format, null, null, 0);
			
			return result;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Same steps as createDecoderAVC, but for the "video/hevc" MIME type.
	 */
	protected int createDecoderHEVC(Media.VideoFormat vinfo) {

		try {
			int result = RET_SUCCESS;
			String mime = "video/hevc";

			mediaDecoder = MediaCodec.createDecoderByType(mime);
			if(mediaDecoder == null) {
				Log.e(TAG, "failed to create video HEVC codec");
				return RET_ERR_NOT_SUPPORTED;
			}
			
			MediaFormat format = MediaFormat.createVideoFormat(mime, vinfo.width, vinfo.height);
			
			mediaDecoder.configure(format, null, null, 0);
			
			return result;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Configures the codec from inputFormat's sample rate and channel count.
	 */
	protected int createDecoderMpegAudio(Media.AudioFormat ainfo) {
		
		try {
			int result = RET_SUCCESS;
			String mime = "audio/mpeg";

			mediaDecoder = MediaCodec.createDecoderByType(mime);
			if(mediaDecoder == null) {
				Log.e(TAG, "failed to create audio mpeg codec");
				return RET_ERR_NOT_SUPPORTED;
			}
			
			MediaFormat format = MediaFormat.createAudioFormat(mime, ainfo.sampleRate, ainfo.channelCount);
			
			mediaDecoder.configure(format, null, null, 0);

			return result;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	
	/**
	 * Sizes each packet pool to the codec's buffer count, so every codec buffer can be paired with
	 * a packet; for example, 4 input buffers give 4 input packets.
	 */
	protected int preparePacketQueue() {
		
		int result = RET_SUCCESS;
		
		inputBuffers = mediaDecoder.getInputBuffers();
		outputBuffers = mediaDecoder.getOutputBuffers();
		
		Log.v(TAG, "codec input buffers %d", inputBuffers.length);
		Log.v(TAG, "codec output buffers %d", outputBuffers.length);
	
		// On failure open releases both pools and leaves the decoder unopened.
		if(!inputQueue.allocate(inputBuffers.length)) {
			Log.e(TAG, "failed to allocate input queue");
			return RET_ERR_OUT_OF_MEMORY;
		}
		
		if(!outputQueue.allocate(outputBuffers.length)) {
			Log.e(TAG, "failed to allocate output queue");
			return RET_ERR_OUT_OF_MEMORY;
		}

		return result;
	}
	
	
	/**
	 * Parked packets are moved back into inputQueue first, so the release covers them too.
	 */
	protected void releasePacketQueue() {
		
		while(abortInputQueue.size() > 0) {
			MediaPacket p = abortInputQueue.delete();
			p.clear();
			inputQueue.insert(p);
		}
		
		inputQueue.release();
		outputQueue.release();
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is erased at runtime, so the cast does nothing and the original Throwable is rethrown
		// unwrapped. The RuntimeException return type lets callers write throw sneakyThrow(t).
		throw (T) thrown;
	}
}
