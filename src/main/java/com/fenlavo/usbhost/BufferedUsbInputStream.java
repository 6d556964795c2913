package com.fenlavo.usbhost;

import com.fenlavo.util.Log;

import java.util.concurrent.LinkedBlockingQueue;

// Input stream reading bulk-in transfers of a UsbReceiver on its own thread, one transfer per buffer
public class BufferedUsbInputStream {

	public class MyByteBuffer {
		public byte[] buffer;
		public int    length;
	}

	static final
	String TAG = "BufferedUsbInputStream";

	protected byte[]        trashBuffer;
	protected UsbReceiver	receiver;

	protected LinkedBlockingQueue<MyByteBuffer> bufferPool;
	protected LinkedBlockingQueue<MyByteBuffer> bufferQueue;

	private   static int packetBufferSize = 0x4000;

	protected void populatePool(int count) {
		for(int i=0; i<count; i++) {
			MyByteBuffer mbb = new MyByteBuffer();
			mbb.buffer = new byte[packetBufferSize];
			mbb.length = 0;

			bufferPool.add(mbb);
		}
	}

	protected void initBuffer() {

		bufferPool  = new LinkedBlockingQueue<MyByteBuffer>();
		bufferQueue = new LinkedBlockingQueue<MyByteBuffer>();
		trashBuffer = new byte[packetBufferSize];
	}

	public BufferedUsbInputStream(UsbReceiver device) {
		receiver = device;

		initBuffer();
		populatePool(256);
	}


	public MyByteBuffer getPacketBuffer () {
		return bufferQueue.poll();
	}

	public void recyclePacketBuffer(MyByteBuffer bb) {
		bufferPool.add(bb);
	}

	protected boolean bExit = false;
	Thread bufferingThread;

	Runnable bufferingLoop = new Runnable() {
		@Override
		public void run() {
			while(! bExit) {
				MyByteBuffer mbb = bufferPool.poll();

				// no free buffer: the transfer is read and dropped
				int ret = receiver.read(mbb == null ? trashBuffer : mbb.buffer);

				if(mbb == null) {
					continue;
				}
				if(ret > 0) {
					mbb.length = ret;
					bufferQueue.add(mbb);
				}
				else {
					bufferPool.add(mbb);
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						break;
					}
				}
			}
			Log.i(TAG, "BufferedUsbInputStream stop thread");
		}
	};

	public void startBuffering() {
		bExit = false;
		if(bufferingThread == null || !bufferingThread.isAlive()) {
			bufferingThread = new Thread(bufferingLoop);
			bufferingThread.start();
		}
	}

	public void stopBuffering() {
		bExit = true;
	}

	// drops what is buffered and not yet taken
	public void clearBuffering() {
		MyByteBuffer mbb;
		while((mbb = bufferQueue.poll()) != null) {
			bufferPool.add(mbb);
		}
	}
}
