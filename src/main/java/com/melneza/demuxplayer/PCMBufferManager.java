/*
 * Pools fixed-size PCM buffers in two queues: acquire takes from the free list, enqueue and
 * dequeue pass filled buffers through the play list, and release returns them.
 */
package com.melneza.demuxplayer;

class PCMBufferManager {
	PCMQueue freeList;
	PCMQueue playList;
	int bufferSizeInBytes;
	
	PCMBufferManager(int pcmBufferSizeInBytes, int pcmBufferCount) {
		bufferSizeInBytes=pcmBufferSizeInBytes;
		freeList=new PCMQueue();
		playList=new PCMQueue();
		for(int i=0; i<pcmBufferCount; i++){
			freeList.enqueue(new PCMBuffer(bufferSizeInBytes));
		}
	}
	
	PCMBuffer acquire() {
		return freeList.dequeue();
	}
	
	void enqueue(PCMBuffer pb) {
		playList.enqueue(pb);
	}
	
	PCMBuffer dequeue() {
		return playList.dequeue();
	}
	
	void release(PCMBuffer pb) {
		freeList.enqueue(pb);
	}
	
	void clear() {
		PCMBuffer pb;
		// Drains the play list back into the free list.
		while( (pb=dequeue())!=null ) {
			release(pb);
		}
	}
}
