/*
 * Robolectric tests of choosing a box from the device list, with the network input read from the
 * file named by the broadcast system property. Each test launches the app, confirms the first
 * dialog and follows to the next screen. The property is cleared after each test so later tests
 * get the default input.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.DeviceConnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import com.fenlavo.brengine.BREngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import screens.Screens;
import start.Start;

@RunWith(RobolectricTestRunner.class)
public class DeviceSelectActivityTest {

	@After
	public void defaultInput() {
		System.clearProperty("broadcast");
	}

	@Test
	public void bothBoxesAreListedAndTheChosenOneIsJoinedWithItsPasswordAndConnected() {
		System.setProperty("broadcast", "stubs/two-boxes.txt"); // the phone is on a network without a box
		Start start = new Start();
		start.launch();
		Screens.submitDialog(); // "Cannot find Tivizen": OK scans the boxes' networks
		Activity screen = start.follow();

		assertTrue(screen instanceof DeviceSelectActivity);
		String shown = Start.describe(screen);
		assertTrue(shown, shown.contains("TIVIZEN_4F2A\n") && shown.contains("TIVIZEN_7C11\n"));

		ListView list = Screens.view(screen, "list_view");
		// Position 1 is the second box, the one that needs a password.
		list.performItemClick(null, 1, 1); // TIVIZEN_7C11, secured
		Screens.view(screen, "btn_submit").performClick();
		Dialog password = ShadowDialog.getLatestDialog();
		EditText field = password.findViewById(android.R.id.edit);
		// The password dialog's submit button stays disabled while the field is empty and turns on
		// once text is entered.
		assertFalse(submit(password).isEnabled());
		field.setText("tivizen7c11");
		assertTrue(submit(password).isEnabled());
		submit(password).performClick();
		start.follow();

		assertTrue(start.started.toString(), start.started.contains("RootFragmentActivity"));
		// The engine now reports the serial number of the chosen box.
		assertEquals("TW1-000952", BREngine.getInstance().getSerialNumber()); // the box at 127.0.0.2
	}

	@Test
	public void withNoBoxAroundTheListSaysNoneWasFound() throws IOException {
		File input = File.createTempFile("nobox", ".txt");
		// Copies the usual input without its box: lines, so no box is found.
		Files.write(input.toPath(), Files.readAllLines(new File("stubs/broadcast.txt").toPath()).stream()
				.filter(line -> !line.startsWith("box:")).toList());
		System.setProperty("broadcast", input.getPath());
		Start start = new Start();
		start.launch();
		Screens.submitDialog();
		Activity screen = start.follow();
		// Up to ten follows allow for the Wi-Fi wait before the list screen appears.
		for (int i = 0; i < 10 && !(screen instanceof DeviceSelectActivity); i++) {
			screen = start.follow(); // no network found: the app waits out the Wi-Fi timeout
		}

		String shown = Start.describe(screen);
		assertTrue(shown, shown.contains(String.format(Screens.string(screen, "message_device_not_found"),
				Screens.string(screen, "properties_broadcast_standard"))));
	}

	private static android.view.View submit(Dialog dialog) {
		// Finds the dialog's btn_submit by resource name through the dialog's own context and
		// package.
		return dialog.findViewById(dialog.getContext().getResources().getIdentifier("btn_submit", "id", dialog.getContext().getPackageName()));
	}
}
