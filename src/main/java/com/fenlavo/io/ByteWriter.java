package com.fenlavo.io;

import java.io.IOException;
import java.io.OutputStream;

// Writes bytes and integers (big- or little-endian) to a stream
public class ByteWriter {

	protected OutputStream output;

	public ByteWriter(OutputStream output) {
		this.output = output;
	}

	// the low 8 bits of b
	public void write(int b) throws IOException {
		output.write(b);
	}

	public void write(byte[] buf) throws IOException {
		output.write(buf);
	}

	public void write(byte[] buf, int offset, int length) throws IOException {
		output.write(buf, offset, length);
	}

	public void writeInt16LE(int v) throws IOException {
		output.write(v & 0xFF);
		output.write((v >> 8) & 0xFF);
	}

	public void writeInt32LE(int v) throws IOException {
		writeInt16LE(v);
		writeInt16LE(v >> 16);
	}

	public void writeInt32(int v) throws IOException {
		output.write((v >> 24) & 0xFF);
		output.write((v >> 16) & 0xFF);
		output.write((v >> 8) & 0xFF);
		output.write(v & 0xFF);
	}
}
