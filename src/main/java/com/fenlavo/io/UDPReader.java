/*
 * Turns a byte stream of back-to-back UDP datagrams into DatagramPackets. read() fills one shared
 * buffer, parses the header's source port and total length, and returns the payload. Any bytes
 * beyond that datagram, or an incomplete datagram, stay buffered for the next call. A null return
 * means no whole datagram was available, so callers simply call again.
 */
package com.fenlavo.io;

import com.fenlavo.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;

// Reads UDP datagrams (8-byte header + payload) from a stream, keeping leftover bytes for the next read
public class UDPReader {

    static final String TAG = "UDPReader";

    protected InputStream      input;
    protected byte[]           readBuffer;
    /**
     * Leftover bytes lie in readBuffer from offsetBegin up to offsetEnd. Both zero means nothing
     * is held.
     */
    protected int              offsetBegin = 0;
    protected int              offsetEnd   = 0;

    /**
     * maxPacketSize is the largest datagram accepted, header included.
     */
    public UDPReader(InputStream input, int maxPacketSize) {
        this.input      = input;
        this.readBuffer = new byte[maxPacketSize];
    }

    public DatagramPacket read() throws IOException {
        int len;

        DatagramPacket packet;
        if(offsetBegin == 0 && offsetEnd == 0)
        {
            len = input.read(readBuffer);
        }
        else
        {
            int offsetLen = offsetEnd - offsetBegin;

            if(offsetBegin > 0)
            {
                // Moves the leftovers to the front so that the next datagram's header starts at
                // index 0.
                System.arraycopy(readBuffer, offsetBegin, readBuffer, 0, offsetLen);
                offsetBegin = 0;
                offsetEnd   = offsetLen;
            }
            len = offsetLen + input.read(readBuffer, offsetLen, readBuffer.length-offsetLen);
        }

        if(len > 0) {
            ByteReader reader = new ByteReader(new ByteArrayInputStream(readBuffer, 0, len));
            // The header holds source port, destination port (skipped), length (header plus
            // payload) and checksum (skipped).
            long source_port = reader.readInt16();
            reader.readInt16();
            long length      = reader.readInt16();

            reader.readInt16();

            if(length > readBuffer.length)
            {
                // A length the buffer can never hold discards everything buffered.
                Log.e(TAG, "Too big packet! this packet length is "+length+", really read size is "+len);
                offsetBegin = 0;
                offsetEnd   = 0;
                packet = null;
            }
            else if(length-8 <= 0)
            {
                // A length of 8 or less carries no payload, so everything buffered is discarded.
                Log.e(TAG, "Too small packet! this packet length is "+length+", really read size is "+len);
                offsetBegin = 0;
                offsetEnd   = 0;
                packet = null;
            }
            else if(length > len)
            {
                // The datagram is not complete yet, so all bytes are kept and null is returned.
                // The next call appends more bytes after them.
                offsetBegin = 0;
                offsetEnd   = len;
                packet = null;
            }
            else
            {
                // The packet shares readBuffer, so its data must be used before the next read
                // shifts or overwrites it.
                packet = new DatagramPacket(readBuffer, 8, (int)length-8);
                packet.setPort((int)source_port);

                if(length < len)
                {
                    // For example, with len 1500 and length 1000, a 992-byte payload is returned
                    // and bytes 1000 to 1499 are kept for the next call.
                    offsetBegin = (int)length;
                    offsetEnd   = len;
                }
                else
                {
                    offsetBegin = 0;
                    offsetEnd   = 0;
                }
            }
        }
        else
        {
            packet = null;
        }
        return packet;
    }

}
