/*
 * Unbounded FIFO of TSBuffer objects whose dequeue waits for an element rather than returning null
 * when empty.
 */
package com.melneza.demuxplayer;

import java.util.concurrent.LinkedBlockingQueue;

class TSQueue {
	LinkedBlockingQueue<TSBuffer> queue;
	
	TSQueue() {
		queue = new LinkedBlockingQueue<TSBuffer>();
	}
	
	void enqueue(TSBuffer pb) {
		queue.add(pb);
	}
	
	TSBuffer dequeue() {
		// blocks until a buffer is available
		TSBuffer tb=null;
		try {
			// An interrupt ends the wait and makes this return null.
			tb = queue.take();
		} catch (InterruptedException e) {
		}
		return tb;
	}
	
	protected void finalize( ) throws Throwable
	{
		if(DemuxPlayerConfig.debugLogEnabled) 
			Logger.i("TSQueue", "finalize");
		try {
			queue=null;
		} finally {
			super.finalize();
		}
	}
}
