/*
 * Robolectric tests of AndroidUsbSonyReceiver: how getParam rates signal strength from BER and
 * SNR, what tune reports to the engine, and how USB detach and attach are reported. Each test puts
 * a handler on the BREngine singleton that writes each message the engine passes on into the
 * events list as text. That handler runs on the main looper, so a test idles the looper before it
 * reads the list.
 */
package com.fenlavo.brengine.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenlavo.brengine.BREngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.UsbDongle;

@RunWith(RobolectricTestRunner.class)
public class AndroidUsbSonyReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final AndroidUsbSonyReceiver receiver = new AndroidUsbSonyReceiver();
	/** What the receiver pushed to the engine, as the engine passes it on: "what arg1 arg2". */
	private final List<String> events = new ArrayList<>();

	@Before
	public void listenToTheEngine() {
		BREngine.getInstance().setEventHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				events.add(msg.what + " " + msg.arg1 + " " + msg.arg2);
			}
		});
	}

	@After
	public void stopListening() {
		// The engine is one shared instance, so its handler is cleared after each test and no
		// later test writes into this test's list.
		BREngine.getInstance().setEventHandler(null);
	}

	@Test
	public void signalStrengthLevelIsRatedByBerFirstThenBySnr() {
		// Each row holds BER, SNR and the expected level. Any BER above 0 decides the level by
		// itself (11 gives 0, 1 gives 40). Only at BER 0 does SNR grade it, from 100 at 21 down to
		// 40 at 9.
		int[][] berSnrLevel = { { 11, 30, 0 }, { 6, 30, 20 }, { 1, 30, 40 }, { 0, 21, 100 }, { 0, 15, 80 }, { 0, 10, 60 }, { 0, 9, 40 } };
		for (int[] c : berSnrLevel) {
			receiver.BER = c[0];
			receiver.SNR = c[1];
			byte[] value = new byte[4];
			AndroidUsbSonyReceiver.MutableInteger length = receiver.new MutableInteger(0);
			assertTrue(receiver.getParam(AndroidUsbSonyReceiver.GET_SIGNAL_STRENGTH, value, length));
			// The level is read back from the low two bytes of the buffer, little-endian, while
			// the reported length is 4.
			assertEquals("BER " + c[0] + ", SNR " + c[1], c[2], (value[0] & 0xff) | (value[1] & 0xff) << 8);
			assertEquals(4, length.value);
		}
		assertFalse(receiver.getParam(AndroidUsbSonyReceiver.GET_SIGNAL_STRENGTH, new byte[2], null)); // no room for an int
		assertFalse(receiver.getParam(AndroidUsbSonyReceiver.GET_HW_BER + 1, new byte[4], null)); // a param it has not
	}

	@Test
	public void tuneReportsTheLockAndAFailureWhereNothingIsOnAir() throws Exception {
		assertTrue(receiver.initialize(app));
		// The first connect returns false while permission is asked for; the second finds it
		// granted.
		assertFalse(receiver.usbReceiver.connect()); // asks for the permission; the user allows it
		assertTrue(receiver.usbReceiver.connect());

		receiver.tune("frequency=482000000; bandwidth=8000000; programNumber=513;");
		assertTrue(receiver.status.bIsTuned);
		receiver.tune("frequency=490000000; bandwidth=8000000; programNumber=513;");
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(receiver.status.bIsTuned);
		// There is one event per tune, with the same what code: arg1 1 for the locked frequency,
		// then arg1 0 and arg2 -603 for the frequency with nothing on air.
		assertEquals(Arrays.asList("1001 1 0", "1001 0 -603"), events);
	}

	@Test
	public void aDetachIsReportedOnceUntilTheDongleIsAttachedAgain() {
		assertTrue(receiver.initialize(app));
		UsbDevice dongle = ((UsbManager) app.getSystemService(Context.USB_SERVICE)).getDeviceList().values().iterator().next();

		UsbDongle.detach();
		app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, dongle));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(receiver.usbDetached);
		UsbDongle.attach();
		shadowOf(Looper.getMainLooper()).idle();
		UsbDongle.detach();
		shadowOf(Looper.getMainLooper()).idle();

		// The first detach is reported only once, although the dongle goes away and the detach
		// broadcast also arrives. An attach (arg1 1) comes before the next detach (arg1 2) is
		// reported.
		assertEquals(Arrays.asList("1005 2 0", "1005 1 0", "1005 2 0"), events);
	}
}
