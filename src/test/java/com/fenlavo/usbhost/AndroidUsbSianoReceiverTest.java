/*
 * Tests of what AndroidUsbSianoReceiver queues when asked to tune, with no device present. The
 * helper connects from a config string, then marks the receiver connected and gives it an input
 * stream by hand. Each test then reads the command that tune placed on listCommand.
 */
package com.fenlavo.usbhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fenlavo.brengine.channellist.DVBTChannelKey;
import com.fenlavo.protocol.siano.CommandPacket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AndroidUsbSianoReceiverTest {

	@After
	public void restoreStandard() {
		// CommandPacket.standard is static, so it goes back to DVBT after each test, whatever
		// standard the connect string named.
		CommandPacket.standard = CommandPacket.DVBT;
	}

	private AndroidUsbSianoReceiver connected(String connectString) {
		AndroidUsbSianoReceiver receiver = new AndroidUsbSianoReceiver();
		assertTrue(receiver.connect(connectString));
		receiver.status.bIsConnected = true;
		receiver.usbIn = new BufferedUsbInputStream(new UsbReceiver());
		return receiver;
	}

	@Test
	public void channelKeyTunesDvbtFrequencyAndBandwidth() {
		AndroidUsbSianoReceiver receiver = connected("standard=dvbt; microcodeResId=7;");
		DVBTChannelKey key = new DVBTChannelKey();
		key.frequency = 506000000;
		key.bandwidth = 6000000;
		key.programNumber = 4171;

		assertTrue(receiver.tune(key.toTuneString()));

		CommandPacket sent = receiver.listCommand.poll();
		assertEquals(CommandPacket.MSG_SMS_RF_TUNE_REQ, sent.packetType);
		assertEquals(506000000, sent.getLE32Data(0));
		// Bandwidth travels as a code, not in hertz: 6000000 becomes 2.
		assertEquals(2, sent.getLE32Data(1)); // 6 MHz
		assertTrue(receiver.status.bIsTryToTune);
	}

	@Test
	public void onesegTuneWithoutBandwidthUsesSixMegahertz() {
		AndroidUsbSianoReceiver receiver = connected("standard=oneseg; microcodeResId=7;");

		assertTrue(receiver.tune("frequency=557143000;"));

		CommandPacket sent = receiver.listCommand.poll();
		assertEquals(CommandPacket.MSG_SMS_ISDBT_TUNE_REQ, sent.packetType);
		// The ISDB-T request carries four 32-bit values, one more than the 12-byte DVB-T request.
		assertEquals(16, sent.payloadLength);
		assertEquals(2, sent.getLE32Data(1)); // 6 MHz
	}

	@Test
	public void tuneOrConnectWithMissingParametersIsRefused() {
		AndroidUsbSianoReceiver receiver = connected("standard=dvbt; microcodeResId=7;");

		// Without a frequency the tune is refused and nothing is queued.
		assertFalse(receiver.tune("bandwidth=8000000;"));
		assertTrue(receiver.listCommand.isEmpty());

		// A connect string without microcodeResId is refused as well.
		assertFalse(new AndroidUsbSianoReceiver().connect("standard=dvbt;"));
	}
}
