/*
 * Robolectric test that turning Wi-Fi off while the app runs shows the cannot-find dialog. Once
 * the dialog is confirmed, the app finishes with no next screen, which follow reports as null.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.DeviceConnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import screens.Screens;
import start.Start;

@RunWith(RobolectricTestRunner.class)
public class DeviceDetachHandlerTest {

	@Test
	public void whenThePhoneLeavesTheBoxsNetworkTheAppSaysSoAndEnds() {
		Start start = new Start();
		Activity screen = start.launch();

		((WifiManager) screen.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		start.follow();

		String shown = Start.describe(screen);
		// The check matches the dialog's caption and message lines exactly as describe lays them
		// out.
		assertTrue(shown, shown.contains("Dialog:\n  " + Screens.string(screen, "caption_cannot_find_acc") + "\n  "
				+ Screens.string(screen, "message_turnon_acc_again") + "\n"));
		Screens.submitDialog();
		assertEquals(null, start.follow());
	}
}
