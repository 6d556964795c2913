/*
 * Tests of CommandPacket's byte layout: a DVB-T tune request built by the factory and parsed back,
 * and a raw device response parsed with its return code. CommandPacket.standard is static, so it
 * is reset to DVBT after every test.
 */
package com.fenlavo.protocol.siano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class CommandPacketTest {

	@After
	public void restoreStandard() {
		CommandPacket.standard = CommandPacket.DVBT;
	}

	@Test
	public void tuneRequestIsEncodedLittleEndianAndParsesBack() {
		CommandPacket.standard = CommandPacket.DVBT;
		byte[] bytes = CommandPacket.createRFTunePacket(522000000, 7000000).toByteArray();

		// header: type 561 LE, source, destination, length 20 LE, feature
		assertEquals(20, bytes.length);
		assertEquals(0x31, bytes[0] & 0xFF);
		assertEquals(0x02, bytes[1] & 0xFF);
		assertEquals(CommandPacket.SMS_HOST_LIB, bytes[2] & 0xFF);
		assertEquals(CommandPacket.HIF_TASK, bytes[3] & 0xFF);
		assertEquals(20, bytes[4] & 0xFF);
		assertEquals(0, bytes[5]);

		CommandPacket parsed = new CommandPacket(bytes);
		assertEquals(CommandPacket.MSG_SMS_RF_TUNE_REQ, parsed.packetType);
		assertEquals(CommandPacket.SMS_HOST_LIB, parsed.sourceId);
		assertEquals(CommandPacket.HIF_TASK, parsed.destinationId);
		assertEquals(20, parsed.packetLength);
		// The payload is the 20-byte packet less its 8-byte header, so it holds three 32-bit
		// values and index 3 falls outside it.
		assertEquals(12, parsed.payloadLength);
		assertEquals(522000000, parsed.getLE32Data(0));
		assertEquals(1, parsed.getLE32Data(1)); // 7 MHz
		assertEquals(12000000, parsed.getLE32Data(2));
		assertEquals(-1, parsed.getLE32Data(3)); // past the payload
	}

	@Test
	public void responseFromDeviceIsRecognisedWithItsReturnCode() {
		// GET_STATISTICS_RES (616) from HIF task to host, return code 0xFFFFFFFE
		byte[] bytes = { 0x68, 0x02, 11, (byte) 150, 12, 0, 0, 0, (byte) 0xFE, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF };
		CommandPacket packet = new CommandPacket(bytes, 0, bytes.length, false);

		assertTrue(packet.isGetStatisticResponse());
		// The last four bytes, FE FF FF FF, form the little-endian int 0xFFFFFFFE, which is -2 as
		// a signed value.
		assertEquals(-2, packet.getReturnCode());
		assertEquals(8, packet.payloadOffset);
	}
}
