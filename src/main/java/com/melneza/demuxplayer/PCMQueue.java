/*
 * Wraps an unbounded LinkedBlockingQueue; dequeue returns null instead of blocking or throwing
 * when empty.
 */
package com.melneza.demuxplayer;

import java.util.concurrent.LinkedBlockingQueue;

class PCMQueue {
	LinkedBlockingQueue<PCMBuffer> queue;
	
	PCMQueue() {
		queue = new LinkedBlockingQueue<PCMBuffer>();
	}
	
	void enqueue(PCMBuffer pb) {
		queue.add(pb);
	}
	
	PCMBuffer dequeue() {
		return queue.size()>0 ? queue.remove() : null;
	}
}
