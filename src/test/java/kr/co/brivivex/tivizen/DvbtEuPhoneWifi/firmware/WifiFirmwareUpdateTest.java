/*
 * Robolectric tests of the Wi-Fi firmware update offered at launch, each run against a copy of the
 * sample input whose box line box() has edited. They cover an older box updated with progress
 * shown to the end, a newer box left alone, and an older box refused because its battery is low.
 * The broadcast property is cleared after each test.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.firmware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.fenlavo.brengine.BREngine;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.PrepareWifiActivity;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.ThemeProgressDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import screens.Screens;
import start.Start;

@RunWith(RobolectricTestRunner.class)
public class WifiFirmwareUpdateTest {

	@After
	public void defaultInput() {
		System.clearProperty("broadcast");
	}

	/** The sample's box (platform 300; the app has firmware 2.1.7 for it) with other values in its box line. */
	private static void box(String from, String to) throws IOException {
		File input = File.createTempFile("box", ".txt");
		// The replacement is literal and applies only to lines starting with box:, so if from is
		// not found the copy keeps the sample's values.
		Files.write(input.toPath(), Files.readAllLines(new File("stubs/broadcast.txt").toPath()).stream()
				.map(line -> line.startsWith("box:") ? line.replace(from, to) : line).toList());
		System.setProperty("broadcast", input.getPath());
	}

	@Test
	public void anOlderBoxIsOfferedTheFirmwareAndGetsItWithProgress() throws IOException {
		box("firmware=2.1.7", "firmware=2.0.3");
		Start start = new Start();
		Activity screen = start.launch();

		assertTrue(screen instanceof PrepareWifiActivity);
		String shown = Start.describe(screen);
		assertTrue(shown, shown.contains("Dialog:\n  " + Screens.string(screen, "caption_firmware_update") + "\n"));

		Screens.submitDialog();
		ThemeProgressDialog progress = (ThemeProgressDialog) ShadowDialog.getLatestDialog();
		// After one second of main-looper time the update has begun but is below 30 percent, so
		// progress builds over time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(progress.isShowing());
		int part = progress.getThemeProgress();
		assertTrue("progress " + part, part > 0 && part < 30);
		while (progress.getThemeProgress() < 100) {
			start.follow();
		}

		assertTrue(Start.describe(screen), Start.describe(screen).contains(Screens.string(screen, "caption_firmware_update_done")));
		assertEquals("2.1.7", BREngine.getInstance().getFirmwareVersion());
		// Confirming the done dialog ends the app, so follow returns null and no update is left
		// running.
		Screens.submitDialog(); // close: the app ends, to be started again
		assertEquals(null, start.follow());
		assertTrue(!FirmwareUpdate.isNowUpgradeing());
	}

	@Test
	public void aBoxWithANewerFirmwareIsNotOfferedTheAppsOlderOne() throws IOException {
		// Compared as text, 2.1.10 sorts before 2.1.7. The box counts as newer only when the parts
		// are compared as numbers.
		box("firmware=2.1.7", "firmware=2.1.10");
		Activity screen = new Start().launch();

		String shown = Start.describe(screen);
		assertTrue(shown, !shown.contains(Screens.string(screen, "caption_firmware_update")));
	}

	@Test
	public void aBoxLowOnBatteryIsNotUpdated() throws IOException {
		// Only the firmware and battery fields change: 2.0.3 would be offered the update, and 15
		// is the low battery.
		box("firmware=2.1.7; hardware=TVB-W1 rev.B; ssid=TIVIZEN_4F2A; serial=TW1-000417; platform=300; battery=80", "firmware=2.0.3; hardware=TVB-W1 rev.B; ssid=TIVIZEN_4F2A; serial=TW1-000417; platform=300; battery=15");
		Start start = new Start();
		Activity screen = start.launch();

		String shown = Start.describe(screen);
		assertTrue(shown, shown.contains(Screens.string(screen, "message_not_enough_acc_batt")));
		Screens.submitDialog(); // OK ends the app, nothing sent to the box
		assertEquals(null, start.follow());
		// No progress dialog was ever shown, so the update never started.
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(dialog -> dialog instanceof ThemeProgressDialog));
	}
}
