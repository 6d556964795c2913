/*
 * Checks the Wi-Fi launch path. With the default input, the app passes through PrepareWifiActivity
 * to the main screen; with the "box:" lines removed from the input, it stops there with the
 * connect-fail dialog.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Start;

@RunWith(RobolectricTestRunner.class)
public class PrepareWifiActivityTest {

	@After
	public void defaultInput() {
		System.clearProperty("broadcast");
	}

	@Test
	public void startReachesTheMainScreenThroughPrepareWifiActivity() {
		Start start = new Start();
		start.launch();

		assertEquals(Arrays.asList("LaunchWifiActivity", "PrepareWifiActivity", "RootFragmentActivity"),
				start.started.subList(0, 3));
	}

	@Test
	public void withoutABoxTheConnectFailDialogShowsAndTheAppStaysUp() throws Exception {
		File input = File.createTempFile("nobox", ".txt");
		// Writes the default input minus every "box:" line to a temp file and points the
		// "broadcast" property at it; the teardown clears the property again.
		Files.write(input.toPath(), Files.readAllLines(new File("stubs/broadcast.txt").toPath()).stream()
				.filter(line -> !line.startsWith("box:")).toList());
		System.setProperty("broadcast", input.getPath());

		Start start = new Start();
		Activity screen = start.launch();

		assertTrue(screen instanceof PrepareWifiActivity);
		String shown = Start.describe(screen);
		assertTrue(shown, shown.contains("Dialog:\n  " + screen.getString(screen.getResources().getIdentifier("caption_cannot_find_acc", "string", screen.getPackageName()))));
	}
}
