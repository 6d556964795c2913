package com.melneza.demuxplayer;

import java.nio.ByteBuffer;

// The frame the native decoder last decoded: serial, size, aspect ratio and
// its Y, U, V planes (direct buffers on the decoder's memory, see NDKlockYUV).
class YUVReader {
	private final int[] info = new int[5];                 // serial, width, height, aspectW, aspectH
	private final ByteBuffer[] planes = new ByteBuffer[3]; // Y, U, V

	private int serial = 0;
	private int width = 0;
	private int height = 0;
	private float aspectW = 16.0F;
	private float aspectH = 9.0F;
	private ByteBuffer yBuffer;
	private ByteBuffer uBuffer;
	private ByteBuffer vBuffer;

	// takes the decoder's current frame
	void read() {
		if (NDKreadYUV(info, planes)) {
			serial = info[0];
			width = info[1];
			height = info[2];
			aspectW = info[3];
			aspectH = info[4];
			yBuffer = planes[0];
			uBuffer = planes[1];
			vBuffer = planes[2];
		}
	}

	// takes the decoder's current frame if it is not the one held
	void readIf() {
		if (NDKgetSerial() != serial)
			read();
	}

	int getSerial() {
		return serial;
	}

	int getWidth() {
		return width;
	}

	int getHeight() {
		return height;
	}

	float getAspectW() {
		return aspectW;
	}

	float getAspectH() {
		return aspectH;
	}

	ByteBuffer getYBuffer() {
		return yBuffer;
	}

	ByteBuffer getUBuffer() {
		return uBuffer;
	}

	ByteBuffer getVBuffer() {
		return vBuffer;
	}

	private native boolean NDKreadYUV(int[] info, ByteBuffer[] planes);
	private native int NDKgetSerial();
}
