package com.fenlavo.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

// Reads bytes and unsigned integers (big- or little-endian) from a stream
public class ByteReader {

	protected InputStream input;

	public ByteReader(InputStream input) {
		this.input = input;
	}

	// one byte (0..255), -1 at the end of the stream
	public int read() throws IOException {
		return input.read();
	}

	// fills buf as far as the stream goes, returns the number of bytes read
	public int read(byte[] buf) throws IOException {
		int total = 0;
		while (total < buf.length) {
			int len = input.read(buf, total, buf.length - total);
			if (len < 0)
				break;
			total += len;
		}
		return total;
	}

	protected int readByte() throws IOException {
		int b = input.read();
		if (b < 0)
			throw new EOFException();
		return b;
	}

	public long readInt16() throws IOException {
		int b0 = readByte();
		int b1 = readByte();
		return (b0 << 8) | b1;
	}

	public long readInt16LE() throws IOException {
		int b0 = readByte();
		int b1 = readByte();
		return (b1 << 8) | b0;
	}

	public long readInt32LE() throws IOException {
		long lo = readInt16LE();
		long hi = readInt16LE();
		return (hi << 16) | lo;
	}
}
