/*
 * Plays 16-bit PCM through an AudioTrack in stream mode. The constructor only sizes the buffers;
 * run(), on its own thread, creates the buffer pool and an AudioReader thread that fills it, then
 * dequeues filled buffers and writes them to the track. pause, reset and stop only set flags that
 * run() polls, and stop then joins the reader thread. The track stays stopped until a full track
 * buffer's worth of bytes has been written, and that threshold applies again after every reset.
 */
package com.melneza.demuxplayer;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.SystemClock;

public class AudioRenderer implements Runnable {
	
	protected AudioReader	audioReader;
	protected Thread		audioThread;

	protected int	writtenTotal = 0;
	protected int	m_nPCMWritten = 0;
	protected boolean paused;
	protected boolean stopped;
	protected boolean doReset;
	protected int theNumberOfBuffers = 2;
	
	protected int		bufferSizeInBytes;
	
	protected int sampleRate;
	protected int channels;
	protected int audioConfig;
	protected int minBufferSizeInBytes;
	
	protected final boolean waitForBuffering = true;
	protected final int targetBufferTime = 200;
	
	protected int maxBytesOfAudioFrame = 8192;
	protected final int minBuffers = 4;
	
	public AudioRenderer(int rate, int channels, int profile) {

		// For DVBT, any profile value other than 1024 or 2048 raises the per-frame cap to 9*2048 =
		// 18432 bytes, which changes the rounding below.
		if(DemuxPlayerConfig.profile == DemuxPlayerConfig.DVBT) {
			if ( profile!= 1024 && profile != 2048)
				maxBytesOfAudioFrame = 9*2048;
		}
		sampleRate = rate;
		this.channels = channels;
		audioConfig= channels == 1 ? AudioFormat.CHANNEL_CONFIGURATION_MONO: 
													AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		
		minBufferSizeInBytes=
			AudioTrack.getMinBufferSize(sampleRate,
										audioConfig,
										AudioFormat.ENCODING_PCM_16BIT);

		bufferSizeInBytes = minBufferSizeInBytes*2;
		if(DemuxPlayerConfig.debugLogAudioTrack){
			NDKAudioLog("[ARENDER][AudioRenderer] buffersize: "+bufferSizeInBytes+"\n");
		}
		if(DemuxPlayerConfig.debugLogEnabled)
			Logger.d("DemuxPlayer", "AudioTrack.getMinBufferSize = " +bufferSizeInBytes);
		// Unless the debug flag multiplies it by 16, the size is rounded up to a whole number of
		// frames; for example, a minimum of 3528 gives 7056, which rounds up to 8192 with the
		// default 8192-byte frame.
		if(DemuxPlayerConfig.debugAudioTrackBiggerBuffer) {
			bufferSizeInBytes *= 16;
		} else // correct for frames
			bufferSizeInBytes = (
				(bufferSizeInBytes+maxBytesOfAudioFrame-1) / 
				maxBytesOfAudioFrame) * maxBytesOfAudioFrame;
		
		// compute number of buffers so that total of time in buffer
		// is > TargetBufferTime
		// bytes per second: 2 per sample (16 bit), 
		// multiplied by channels, then scaled to the target time
		int k = sampleRate * channels* 2 * targetBufferTime / 
		 						1000;
		// This is ceil(k / bufferSizeInBytes); at 48000 Hz stereo, k = 48000*2*2*200/1000 = 38400
		// bytes, so with 8192-byte buffers (8192+38399)/8192 = 5 buffers, above the minimum of 4.
		theNumberOfBuffers = (bufferSizeInBytes+k-1)/bufferSizeInBytes;
		if (theNumberOfBuffers < minBuffers)
			theNumberOfBuffers = minBuffers;	

		if(DemuxPlayerConfig.debugAudioTrackBiggerBuffer) {
			theNumberOfBuffers *= 4;
		}
		
		
		if(DemuxPlayerConfig.debugLogEnabled)
		Logger.d("DemuxPlayer", "AudioRenderer("+sampleRate+", "+channels+
					"): minBufferSize=" + 
					bufferSizeInBytes +
					", theNumberOfBuffers=" + theNumberOfBuffers);
			
	}
		
	public void stop() {
		this.stopped = true;
		if(audioReader != null) // run() may not have created the reader yet
			this.audioReader.stop();
		try {
			// This joins the reader thread, which ends once its own stopped flag is seen; if run()
			// has not started yet, audioThread is null and the resulting exception is swallowed by
			// the catch.
			audioThread.join();
		} catch (Exception e) {}
	}

	public void pause(boolean pause) {
		paused = pause;
	}	
	
	public void reset() {
		if(DemuxPlayerConfig.debugLogAudioTrack){
			NDKAudioLog("[ARENDER][reset]\n");
		}
		// Acted on only when run() next dequeues a buffer, so nothing happens while the queue
		// stays empty.
		this.doReset = true;
	}
	
  public void run() {
    AudioTrack audioTrack = null;
    AudioReader audioReader = null;
    PCMBufferManager pcmBufMgr = null;
    PCMBuffer pcmBuffer = null;
	int currentOffset;
	int count;
	
    long TickStart = 0;
  
    // Paired with the false notification at the end of run(), so the native side sees the thread's
    // start and exit.
    NDKAudioTrackThreadNoty(true);
    
    if(DemuxPlayerConfig.debugLogAudioTrack) {
    	TickStart = SystemClock.elapsedRealtime();
    }
	
	
	// The pool and the reader exist only for this run() call; the reader is started before the
	// track is built, so it can fill buffers in the meantime.
	pcmBufMgr = new PCMBufferManager(
		bufferSizeInBytes,
		theNumberOfBuffers);
	audioReader = new AudioReader(pcmBufMgr);
	audioThread = new Thread(audioReader);
	this.audioReader = audioReader;
	
	audioThread.setPriority(DemuxPlayerConfig.audioReaderThreadPriority);
	
	audioThread.start();
	
	// The track's internal buffer equals one PCM buffer's byte size; a new stream track starts
	// stopped, and play() is only called once enough data has been written.
	audioTrack = new AudioTrack(
			AudioManager.STREAM_MUSIC,
            sampleRate,
			audioConfig, 
            AudioFormat.ENCODING_PCM_16BIT,
            bufferSizeInBytes, 
            AudioTrack.MODE_STREAM);
	
	while (!stopped) {
		// While paused, the track is paused and the loop polls every 50 ms until it is unpaused or
		// stopped, then calls play() before going on.
		if(paused) {
			if(DemuxPlayerConfig.debugLogEnabled)
				Logger.d("DemuxPlayer", "AudioTrack paused");
			if(DemuxPlayerConfig.debugLogAudioTrack){
				NDKAudioLog("[ARENDER][run] AudioTrack Paused\n");
			}
			audioTrack.pause();
			do {
				try{ Thread.sleep(50); } catch (InterruptedException e) {} 
			} while (!stopped && paused);	
			audioTrack.play();
			if(DemuxPlayerConfig.debugLogAudioTrack){
				NDKAudioLog("[ARENDER][run] AudioTrack Paused and play \n");
			}
			if(DemuxPlayerConfig.debugLogEnabled)
				Logger.d("DemuxPlayer", "AudioTrack resume");
		}
			
		pcmBuffer = pcmBufMgr.dequeue();

		if (pcmBuffer == null) {
			try{ Thread.sleep(50);  } catch (InterruptedException e) {} 
		} else {
			if (DemuxPlayerConfig.debugDisableAudioTrack) {
				// With this debug flag, every buffer is dropped unplayed.
				pcmBufMgr.release(pcmBuffer);
				continue;
			}
			
			// Check the time stamp for Logging every 2 seconds
			if(DemuxPlayerConfig.debugLogAudioTrack) {
				long Tick = SystemClock.elapsedRealtime();
				if((Tick- TickStart) > 2000) {
					TickStart = Tick;
					int PlayStatus = audioTrack.getPlayState();
					long PlaybackRate = audioTrack.getPlaybackRate();
					NDKAudioLog("[ARENDER][run]-> S= "+PlayStatus+
								"Rate="+PlaybackRate+
								" W="+m_nPCMWritten+"\n");
					m_nPCMWritten = 0;
				}
			}
			
			count = pcmBuffer.count;
				
			// A negative count (a reader error) or a pending reset discards everything: pause,
			// flush and stop drop the track's unplayed data and leave it stopped, clear() empties
			// the queue, and zeroing writtenTotal makes the start threshold apply again.
			if (!stopped && ((count < 0) || doReset)) {
				doReset = false;
				if(DemuxPlayerConfig.debugLogEnabled)
					Logger.d("DemuxPlayer", "### AudioTrack() reset");	
				if(DemuxPlayerConfig.debugLogAudioTrack){
					NDKAudioLog("[ARENDER][run]->Reset "+
								"AudioTrack reset("+count+")"+
								"WaitB("+waitForBuffering+")\n");
				}
				
				audioTrack.pause();
				audioTrack.flush();
				audioTrack.stop();
				pcmBufMgr.clear();
				
				writtenTotal = 0; 
				if(DemuxPlayerConfig.debugLogAudioTrack)
						m_nPCMWritten  = 0;
				
			} else if (!stopped && count > 0){// a buffer with count zero is only released
				currentOffset = 0;
				do {
					// A non-zero offset means the previous write accepted only part of the buffer,
					// so the thread waits 50 ms before writing the rest.
					if (currentOffset != 0) {
						if(DemuxPlayerConfig.debugLogEnabled)
							Logger.d("DemuxPlayer", 
							"too fast for playback, sleeping...");
						try{ Thread.sleep(50);  } catch (InterruptedException e) {} 
					}
					// pcmBuffer.data is a short array, so offset, count and the return value n are
					// in samples, not bytes.
					int n = audioTrack.write(pcmBuffer.data, currentOffset,
								count);
					// On a negative error code the rest of this buffer is skipped; it is still
					// released below.
					if (n < 0) {
						if(DemuxPlayerConfig.debugLogEnabled)
							Logger.e("DemuxPlayer", 
								"error in playback feed: " + n);
						if(DemuxPlayerConfig.debugLogAudioTrack){
							NDKAudioLog("[ARENDER][run]<ERROR> playback feed: "+n+
								"\n");
						}
						break;
					} else if (n == 0) {

						if(DemuxPlayerConfig.debugLogEnabled)
							Logger.d("DemuxPlayer", 
									"AudioTrack blocked");
						if(DemuxPlayerConfig.debugLogAudioTrack){
							NDKAudioLog("[ARENDER][run]<ERROR>AudioTrack blocked \n");
						}
						// A zero-length write on a stopped track gets play() after 200 ms, and the
						// same samples are retried after 10 ms without advancing the offset.
						if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED) {
							try{ Thread.sleep(200);  } catch (InterruptedException e) {} 
							audioTrack.play();
						}
						
						try{ Thread.sleep(10);  } catch (InterruptedException e) {} 
					} else {
						writtenTotal += n;
						// Increase the count of transferred data for logging
						if(DemuxPlayerConfig.debugLogAudioTrack)
							m_nPCMWritten += n;
							
						if (audioTrack.getPlayState() ==
						   AudioTrack.PLAYSTATE_STOPPED) {
							// waitForBuffering is always true, so start depends only on
							// writtenTotal; writtenTotal is in samples, so doubling it gives
							// bytes, e.g. 4096 samples with an 8192-byte buffer.
							if (!waitForBuffering ||
							   writtenTotal*2 >= bufferSizeInBytes) {
								if(DemuxPlayerConfig.debugLogEnabled)
								Logger.d("DemuxPlayer", "start of AudioTrack - buffered " +
									writtenTotal + " samples");
								try{ Thread.sleep(200);  } catch (InterruptedException e) {} 
								audioTrack.play();	
								if(DemuxPlayerConfig.debugLogAudioTrack){
									NDKAudioLog("[ARENDER][run]-> Play buffered("+
									writtenTotal+") size("+
									bufferSizeInBytes+") \n");
								}
							} else {
								if(DemuxPlayerConfig.debugLogEnabled) {
								Logger.d("DemuxPlayer",
									"buffer not filled enough - AudioTrack not started yet");
								}
								if(DemuxPlayerConfig.debugLogAudioTrack){
									NDKAudioLog("[ARENDER][run] buffer not filled enough" +
												" - AudioTrack not started yet \n");
								}
								
							}
						}
						currentOffset += n;
						count -= n;

					}
				} while (!stopped && count > 0);
			}
			// Every dequeued buffer returns to the pool here, whether it was played, dropped after
			// an error, or discarded by a reset.
			pcmBufMgr.release(pcmBuffer);
		}
	} // while not stopped
	// Stops the reader this method created; the track is stopped only if it is playing, then
	// flushed and released.
	audioReader.stop();
	if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
		audioTrack.stop();
	audioTrack.flush();
	audioTrack.release();
	
	if(DemuxPlayerConfig.debugLogAudioTrack)
		NDKAudioLog("[ARENDER][run] Exit thread! "+"\n");
	
	NDKAudioTrackThreadNoty(false);
	}
      
      
    static native void NDKAudioTrackThreadNoty(boolean bRun);
    static native void NDKAudioLog(String aLog);  
      
                         
}
