/*
 * Pools fixed-size TSBuffer objects between a free list and a play list: producers acquire and
 * enqueue, and a consumer dequeues and releases. Both queues block on dequeue, so acquire waits
 * until some buffer is released when every buffer is in use.
 */
package com.melneza.demuxplayer;

class TSBufferManager {
	TSQueue freeList;
	TSQueue playList;
	int bufferSizeInBytes;
	
	TSBufferManager(int tsBufferSizeInBytes, int tsBufferCount) {
		bufferSizeInBytes=tsBufferSizeInBytes;
		freeList=new TSQueue();
		playList=new TSQueue();
		for(int i=0; i<tsBufferCount; i++){
			freeList.enqueue(new TSBuffer(bufferSizeInBytes));
		}
	}
	
	TSBuffer acquire() {
		return freeList.dequeue();
	}
	
	void enqueue(TSBuffer pb) {
		playList.enqueue(pb);
	}
	
	TSBuffer dequeue() {
		return playList.dequeue();
	}
	
	void release(TSBuffer pb) {
		freeList.enqueue(pb);
	}
	
	protected void finalize( ) throws Throwable
	{
		if(DemuxPlayerConfig.debugLogEnabled) 
			Logger.i("TSBufferManager", "finalize");
		try {
			freeList=null;
			playList=null;
		} finally {
			super.finalize();
		}
	}
}
