package com.fenlavo.usbhost;

import java.io.IOException;
import java.io.OutputStream;

// Output stream over the bulk-out endpoint of a UsbReceiver
public class UsbOutputStream extends OutputStream {

	protected UsbReceiver receiver;

	public UsbOutputStream(UsbReceiver device) {
		receiver = device;
	}

	@Override
	public void write(int b) throws IOException {
		write(new byte[] { (byte) b });
	}

	@Override
	public void write(byte[] buf) throws IOException {
		if (receiver.write(buf) < 0) {
			throw new IOException("USB bulk transfer failed");
		}
	}
}
