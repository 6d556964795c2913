/*
 * Runs a producer loop that takes free PCMBuffers from a shared PCMBufferManager, fills each one
 * through native reads, and either queues it for the renderer or returns it to the pool. stop()
 * sets a flag that both the outer loop and readPCM check; JNIinitPCM and JNItermPCM bracket the
 * loop on the same thread.
 */
package com.melneza.demuxplayer;

class AudioReader implements Runnable {
	
	private PCMBufferManager pbm;
	private boolean stopped = false; 
	
	AudioReader(PCMBufferManager _pbm) {
		pbm   = _pbm;
	}
	
	protected int readPCM(PCMBuffer pcmBuffer) {
		int currentReadOffset = 0;	
		try {
		while(!stopped && (currentReadOffset < pcmBuffer.data.length)) {
			int ret = JNIreadPCM(
					pcmBuffer.data, 
					currentReadOffset, 
					pcmBuffer.data.length - currentReadOffset);
			if(ret > 0) {
				currentReadOffset += ret;
			} else if(ret == 0) {
				// A zero return means no samples are ready yet, so the loop polls every 50 ms
				// instead of treating it as an error.
				try{ Thread.sleep(50);  } catch (InterruptedException e) {} 
			} else {
				currentReadOffset = -1; // signal error to thread that does queing
				break;
			}		
		} } catch (Exception e) {
			Logger.e("DemuxPlayer", "### readPCM(): " + e.getMessage());
		}		
		
		pcmBuffer.count = currentReadOffset;			
		return stopped ? 0 : currentReadOffset; // thread will check the real return code
	}

	public void run() {
		JNIinitPCM();
		while(!stopped) {
			PCMBuffer pcmBuffer = null;
			pcmBuffer = pbm.acquire();
			if (pcmBuffer != null) {
				// A stopped or empty read returns 0 and the buffer goes back to the pool; a -1
				// error result is still queued so the renderer sees count < 0 and resets.
				if (readPCM(pcmBuffer) != 0)
					pbm.enqueue(pcmBuffer);
				else
					pbm.release(pcmBuffer);
			}
			try{ Thread.sleep(10);  } catch (InterruptedException e) {} 			
		}
		JNItermPCM();
	}
	
	public void stop() {
		stopped = true;
	}
	
		
	private native void JNIinitPCM();
	private native int JNIreadPCM(short [] pcm , int offset, int samples);	
	private native void JNItermPCM();
	

}
