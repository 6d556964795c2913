/*
 * Drives the access point setting end to end. Two access points are added to the input and the
 * app's access point search lists them. HomeNet is then picked and its WPA2 password entered, and
 * the box ends in home network mode.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fenlavo.brengine.BREngine;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.SettingsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import screens.Screens;
import start.Start;

@RunWith(RobolectricTestRunner.class)
public class RootFragmentActivityHomeNetworkTest {

	@After
	public void defaultInput() {
		System.clearProperty("broadcast");
	}

	@Test
	public void theBoxJoinsTheAccessPointChosenWithThePasswordEntered() throws Exception {
		File input = File.createTempFile("aps", ".txt");
		List<String> lines = new ArrayList<>(Files.readAllLines(new File("stubs/broadcast.txt").toPath()));
		// HomeNet needs this password; Cafe names no security, so it is an open network that takes
		// any key.
		lines.add("ap: ssid=HomeNet; security=WPA2; password=garden-gate-42; channel=11; signal=70");
		lines.add("ap: ssid=Cafe; channel=1; signal=40");
		Files.write(input.toPath(), lines);
		System.setProperty("broadcast", input.getPath());
		Start start = new Start();
		Activity screen = start.launch();
		Screens.view(screen, "btn_cancel").performClick(); // no country chosen: the main screen
		screen = start.follow();
		shadowOf(screen).clickMenuItem(1); // settings
		screen = start.follow();
		ListView settings = Screens.view(screen, "list_view");
		// Clicks each entry whose title is the access point setting's text; the loop does not stop
		// at the match.
		for (int i = 0; i < settings.getCount(); i++)
			if (((SettingsFragment.SettingsCell) settings.getItemAtPosition(i)).title.equals(Screens.string(screen, "msg_ap_title")))
				settings.performItemClick(null, i, i);
		screen = start.follow(); // the box has searched the access points around it

		String shown = Start.describe(screen);
		// Cafe is listed first although it was added last, so position 1 in the dialog's list
		// below is HomeNet.
		assertTrue(shown, shown.contains("2 access points found.\n  Cafe\n  HomeNet\n"));
		Dialog list = ShadowDialog.getLatestDialog();
		((ListView) list.findViewById(android.R.id.list)).performItemClick(null, 1, 1);
		Screens.submitDialog();

		Dialog password = ShadowDialog.getLatestDialog();
		EditText field = password.findViewById(android.R.id.edit);
		View ok = password.findViewById(screen.getResources().getIdentifier("btn_submit", "id", screen.getPackageName()));
		// OK stays disabled until the field holds a password valid for WPA2. The 6-character
		// "garden" still leaves it off, and the 14-character one turns it on.
		assertFalse(ok.isEnabled());
		field.setText("garden"); // WPA2 takes 8 characters or more
		assertFalse(ok.isEnabled());
		field.setText("garden-gate-42");
		assertTrue(ok.isEnabled());
		ok.performClick();
		// Advances the main looper by 4 seconds so that work posted with a delay after OK runs
		// before the screen and the engine are checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

		assertTrue(Start.describe(screen), Start.describe(screen).contains("Almost done. Reconnect to HomeNet."));
		assertTrue(BREngine.getInstance().getHomeNetworkMode()); // the box took the password and joined HomeNet
	}
}
