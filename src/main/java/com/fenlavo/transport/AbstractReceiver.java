package com.fenlavo.transport;

import java.io.IOException;

// Transport of a receiver device: connecting it and its input/output
public interface AbstractReceiver {
	boolean connectReceiver() throws Exception;

	void initializeIO();

	void resetIO();

	void finalizeIO();

	void writeOutput(byte[] data) throws IOException;
}
