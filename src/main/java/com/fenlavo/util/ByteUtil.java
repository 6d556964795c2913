package com.fenlavo.util;

public class ByteUtil {

	// little-endian 32 bit value at buf[off]
	public static int LE32(byte[] buf, int off) {
		return (buf[off] & 0xFF)
				| ((buf[off + 1] & 0xFF) << 8)
				| ((buf[off + 2] & 0xFF) << 16)
				| ((buf[off + 3] & 0xFF) << 24);
	}

	public static void LE32(byte[] buf, int off, int v) {
		buf[off]     = (byte) v;
		buf[off + 1] = (byte) (v >> 8);
		buf[off + 2] = (byte) (v >> 16);
		buf[off + 3] = (byte) (v >> 24);
	}

	public static void BE32(byte[] buf, int off, int v) {
		buf[off]     = (byte) (v >> 24);
		buf[off + 1] = (byte) (v >> 16);
		buf[off + 2] = (byte) (v >> 8);
		buf[off + 3] = (byte) v;
	}
}
