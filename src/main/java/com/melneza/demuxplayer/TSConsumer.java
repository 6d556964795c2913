/*
 * Runnable that passes each queued buffer's valid bytes to the renderer's demux and returns the
 * buffer to the free pool, looping until stop is called.
 */
package com.melneza.demuxplayer;

class TSConsumer implements Runnable {
	private TSBufferManager tbm;
	VideoGLSurfaceViewRenderer viewRenderer;
	
	private boolean stopped;
	
	TSConsumer(TSBufferManager tbm, VideoGLSurfaceViewRenderer viewRenderer) {
		stopped=false;
		this.tbm=tbm;
		this.viewRenderer=viewRenderer;
	}
	@Override
	public void run() {
		TSBuffer tb;
		while(!stopped){
			// Blocks until a buffer arrives; null comes back only if the wait is interrupted, and
			// the loop then sleeps 10 ms.
			tb = tbm.dequeue();
			if(tb!=null){ //demux video & audio
				this.viewRenderer.demux(tb.data, 0, tb.count);
				tbm.release(tb);
			} else {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {}
			}
		}
	}
	
	public void stop(){
		this.stopped = true;
	}
	
	protected void finalize( ) throws Throwable
	{
		if(DemuxPlayerConfig.debugLogEnabled) 
			Logger.i("TSConsumer", "finalize");
		try {
			viewRenderer= null;
			tbm=null;
		} finally {
			super.finalize();
		}
	}
}
