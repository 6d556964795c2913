/*
 * Keeps a pool of asynchronous USB input requests in flight and hands completed buffers to a
 * consumer. Each UsbRequest carries its MyByteBuffer as client data, so the background loop can
 * map a finished request back to its buffer and put it on bufferQueue. The consumer polls
 * getPacketBuffer() and must hand each buffer back through recyclePacketBuffer() to queue it
 * again. The receiver should already be connected, because requests are only initialized against
 * an open connection.
 */
package com.fenlavo.usbhost;

import android.hardware.usb.UsbRequest;

import com.fenlavo.util.Log;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

// Asynchronous input stream over queued UsbRequests
public class AsyncUsbInputStream {
	
	public class MyByteBuffer {
		public UsbRequest request;
		public ByteBuffer buffer;
		/**
		 * This is the byte count that every queue call requests.
		 */
		public int        length;
	}
	
	static final
	String TAG = "AsyncUsbInputStream";
	
	protected byte[]        trashBuffer;
	protected UsbReceiver	receiver;
	
	protected LinkedBlockingQueue<MyByteBuffer> bufferPool;
	/**
	 * bufferPool holds every wrapper that was created; bufferQueue holds the completed ones
	 * waiting for the consumer.
	 */
	protected LinkedBlockingQueue<MyByteBuffer> bufferQueue;
	
	private   static int packetBufferSize = 2048;
	
	protected void populatePool(int count) {
		for(int i=0; i<count; i++) {
			MyByteBuffer mbb = new MyByteBuffer();
			mbb.request = new UsbRequest();
			
			receiver.addRequest(mbb.request);
			
			mbb.request.setClientData(mbb);
			
			mbb.buffer = ByteBuffer.allocateDirect(packetBufferSize);
			mbb.length = packetBufferSize;
			
			bufferPool.add(mbb);
			if(!mbb.request.queue(mbb.buffer, mbb.length)) {
				Log.i(TAG, "UsbRequest queue return false");
			}
		}
	}
	
	protected void initBuffer() {
		
		bufferPool  = new LinkedBlockingQueue<MyByteBuffer>();
		bufferQueue = new LinkedBlockingQueue<MyByteBuffer>();
		trashBuffer = new byte[packetBufferSize];
	}
	
	public AsyncUsbInputStream(UsbReceiver device) {
		receiver = device;
		
		initBuffer();
		// Puts 1024 requests of 2048 bytes each in flight.
		populatePool(1024);
	}
	
	public AsyncUsbInputStream(UsbReceiver device, int packetSize, int bufferPoolSize) {
		packetBufferSize = packetSize;
		receiver = device;
		
		initBuffer();
		populatePool(bufferPoolSize);
	}
	
	
	/**
	 * Returns null at once when nothing has completed; it never blocks.
	 */
	public MyByteBuffer getPacketBuffer () {
		return bufferQueue.poll();
	}
	
	public void recyclePacketBuffer(MyByteBuffer bb) {
		// Queues the same request and buffer again. A buffer that is never recycled drops out of
		// circulation.
		bb.request.queue(bb.buffer, bb.length);
	}
	
	protected boolean bExit = false;
	Thread bufferingThread;
	protected boolean bStop = false;
	
	Runnable bufferingLoop = new Runnable() {
		@Override
		public void run() {
			while(! bExit) {
				UsbRequest request = receiver.waitRequest();
				if(request != null) {
					MyByteBuffer mbb = (MyByteBuffer)request.getClientData();
					
					// while stopped, completed requests are queued again right away
					if(bStop) {
						recyclePacketBuffer(mbb);
					}
					else {
						bufferQueue.add(mbb);
					}
				}
				else {
					// no connection yet or anymore; back off instead of spinning
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						break;
					}
				}
			}
			Log.i(TAG, "AsyncUsbInputStream stop thread");
		}
	};
	
	/**
	 * The thread is created only once, so later calls just clear both flags.
	 */
	public void startBuffering() {
		bExit = false;
		bStop = false;
		if(bufferingThread == null) {
			bufferingThread = new Thread(bufferingLoop);
			bufferingThread.start();
		}
	}
	
	public void stopBuffering() {
		// The loop keeps running, but completed data is discarded by requeuing it until
		// resetBuffering() is called.
		bStop = true;
	}
	
	public void clearBuffering() {
	}
	
	public void resetBuffering() {
		bStop = false;
	}
}
