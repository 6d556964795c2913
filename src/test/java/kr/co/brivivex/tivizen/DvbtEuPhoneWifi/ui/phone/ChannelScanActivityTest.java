package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static screens.Screens.string;
import static screens.Screens.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.TvnbChannel;
import screens.Screens;
import start.Start;

/** The job: choose the country and scan channels, auto and manual, on the input stubs/broadcast-scan.txt. */
@RunWith(RobolectricTestRunner.class)
public class ChannelScanActivityTest {

	@Before
	public void scanInput() {
		// Every test here runs on the scan input, so it is set before each test's Start is made.
		System.setProperty("broadcast", "stubs/broadcast-scan.txt");
	}

	@After
	public void defaultInput() {
		// System properties live for the whole JVM, so clearing it keeps later test classes on the
		// default input.
		System.clearProperty("broadcast");
	}

	@Test
	public void autoScanFindsTheCountrysServicesAndManualScanOneMultiplex() {
		Start start = new Start();
		// The auto scan for one country, named with the name the dialog proposes.
		Activity main = Screens.startAndScan(start, "United Kingdom");

		// the UK's frequencies only (not 479 MHz), by LCN, the weaker copy of One HD last; radio in its tab
		assertEquals(Arrays.asList("One HD", "News 24", "Kids Club", "Valley TV", "One HD"), tab(main, "txt_tv"));
		assertEquals(Arrays.asList("Radio Melody", "Talk Radio"), tab(main, "txt_radio"));

		// manual scan (Settings > Manual scan): with a field left empty OK is disabled
		Dialog manual = openManualScan(start, main);
		EditText frequency = manual.findViewById(id(main, "manual_scan_frequency"));
		// An empty frequency must leave OK disabled. The next line's value is the one that is
		// scanned.
		frequency.setText("");
		assertFalse(manual.findViewById(id(main, "btn_submit")).isEnabled());
		frequency.setText("530000");
		// The manual scan replaces the list with what that one multiplex carries, as the next
		// assertions show.
		main = nameTheScan(start, scan(start, manual));

		assertEquals(Arrays.asList("One HD", "Kids Club"), tab(main, "txt_tv"));
		assertEquals(Arrays.asList("Talk Radio"), tab(main, "txt_radio"));

		// the scan list: load the auto scan back
		shadowOf(main).clickMenuItem(0);
		// The scan list dialog is the one holding a "group" view.
		Dialog scans = dialogWith(main, "group");
		((RadioButton) scans.findViewById(android.R.id.button2)).setChecked(true);
		ListView list = scans.findViewById(android.R.id.list);
		// Two saved scans, the auto one and the manual one. Position 1 loads the auto scan's
		// channels.
		assertEquals(2, list.getCount());
		list.performItemClick(null, 1, 1);
		// Clicking runs the item listener. Checking sets the position that OK reads, as a tap
		// would.
		list.setItemChecked(1, true);
		scans.findViewById(id(main, "btn_submit")).performClick();
		main = start.follow();

		assertEquals(Arrays.asList("One HD", "News 24", "Kids Club", "Valley TV", "One HD"), tab(main, "txt_tv"));
	}

	@Test
	public void stopDuringTheScanKeepsWhatWasFoundSoFar() {
		Start start = new Start();
		Activity screen = start.launch();
		pick(screen, "United Kingdom");
		view(screen, "btn_submit").performClick();
		screen = start.follow();
		// The space after the count keeps "1 " from matching "10" or "12".
		waitUntilFound(screen, "1 "); // Valley TV on VHF
		view(screen, "btn_submit").performClick(); // Stop: the scan pauses
		ShadowDialog.getLatestDialog().findViewById(id(screen, "btn_cancel")).performClick(); // go on: it resumes
		waitUntilFound(screen, "4 "); // and 482 MHz
		view(screen, "btn_submit").performClick();
		// A second Stop asks again, and OK confirms it this time.
		Screens.submitDialog(); // stop the scan
		start.follow();
		Screens.submitDialog(); // the scan's name
		Activity main = start.follow();

		// Only what was found before the stop stays, so there is no Kids Club and no second One
		// HD.
		assertEquals(Arrays.asList("One HD", "News 24", "Valley TV"), tab(main, "txt_tv"));
		assertEquals(Arrays.asList("Radio Melody"), tab(main, "txt_radio"));
	}

	@Test
	public void afterTheScanScreenIsMadeAgainStopStillAsks() {
		Start start = new Start();
		Activity screen = start.launch();
		pick(screen, "United Kingdom");
		view(screen, "btn_submit").performClick();
		screen = start.follow();
		waitUntilFound(screen, "1 ");
		// Recreating makes a new activity instance. Follow gives that instance, because the old
		// reference no longer shows the screen.
		screen.recreate(); // the phone turned
		screen = start.follow();
		view(screen, "btn_submit").performClick();

		assertTrue(shows(ShadowDialog.getLatestDialog(), string(screen, "message_stopscan")));
	}

	@Test
	public void aManualScanThatFindsNothingOffersToScanAgain() {
		Start start = new Start();
		Activity main = Screens.startAndScan(start, "United Kingdom");
		Dialog manual = openManualScan(start, main);
		((EditText) manual.findViewById(id(main, "manual_scan_frequency"))).setText("538000");
		scan(start, manual);

		Dialog rescan = ShadowDialog.getLatestDialog();
		assertTrue(shows(rescan, string(main, "message_no_channel_scaned")));
		// Cancel declines the rescan.
		rescan.findViewById(id(main, "btn_cancel")).performClick();
		main = start.follow();

		// cancelled: the channels of the scan before stay
		assertEquals(Arrays.asList("One HD", "News 24", "Kids Club", "Valley TV", "One HD"), tab(main, "txt_tv"));
	}

	/** Lets the scan run until the scan screen shows the given count of channels found. */
	private static void waitUntilFound(Activity scanScreen, String count) {
		TextView found = view(scanScreen, "lbl_progress_status");
		// At most 200 steps of 500 ms, so the scan gets 100 s of looper time before the assertion
		// fails.
		for (int i = 0; i < 200 && !found.getText().toString().startsWith(count); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		// The label's text is the failure message, so a failure shows the count reached.
		assertTrue(found.getText().toString(), found.getText().toString().startsWith(count));
	}

	/** Menu > Options > Manual scan; returns the manual scan dialog. */
	private static Dialog openManualScan(Start start, Activity main) {
		// Item 1 of the options menu is Settings.
		shadowOf(main).clickMenuItem(1);
		Activity settings = start.follow();
		ListView items = view(settings, "list_view");
		// Position 0 of the settings list is Manual scan.
		items.performItemClick(null, 0, 0); // Manual scan
		start.follow();
		// Main's resources only resolve the id. The dialog itself is looked up among all shown
		// dialogs.
		return dialogWith(main, "manual_scan_frequency");
	}

	/** OK on the manual scan dialog and on the country list; returns the scan screen when the scan has ended. */
	private static Activity scan(Start start, Dialog manual) {
		manual.findViewById(id(manual.getContext(), "btn_submit")).performClick();
		Activity screen = start.follow();
		// The country list keeps the country picked for the auto scan, so OK alone is enough.
		view(screen, "btn_submit").performClick(); // the country chosen before
		screen = start.follow();
		// A scan that finds nothing ends on the rescan dialog with Stop/Cancel possibly still
		// shown, so that dialog also ends the loop.
		while (view(screen, "btn_cancel").isShown() && !shows(ShadowDialog.getLatestDialog(), string(screen, "message_no_channel_scaned"))) {
			screen = start.follow();
		}
		return screen;
	}

	/** OK on the scan screen after the scan, OK on the scan's name; returns the main screen. */
	private static Activity nameTheScan(Start start, Activity scanScreen) {
		view(scanScreen, "btn_submit").performClick();
		start.follow();
		Screens.submitDialog();
		return start.follow();
	}

	/** Checks the country of the given name on the country list. */
	private static void pick(Activity countryList, String country) {
		ListView countries = view(countryList, "list_view");
		for (int i = 0; i < countries.getCount(); i++) {
			// Items are matched by their toString. Every match is clicked, not just the first.
			if (String.valueOf(countries.getItemAtPosition(i)).equals(country)) {
				countries.performItemClick(null, i, i);
				countries.setItemChecked(i, true);
			}
		}
	}

	private static boolean shows(Dialog dialog, String message) {
		TextView text = dialog.findViewById(id(dialog.getContext(), "text_message"));
		// False when the dialog is hidden or has no text_message view.
		return dialog.isShowing() && text != null && text.getText().toString().equals(message);
	}

	/** The channel names the main screen's list shows on the given tab. */
	private static List<String> tab(Activity main, String tab) {
		view(main, tab).performClick();
		ListView list = view(main, "list_view");
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			// Every item on the main list must be a TvnbChannel, or the cast fails.
			names.add(((TvnbChannel) list.getItemAtPosition(i)).getName());
		}
		return names;
	}

	private static Dialog dialogWith(Activity activity, String idName) {
		Dialog found = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Hidden dialogs are skipped. Of several shown ones holding the view, the last in the
			// list wins.
			if (dialog.isShowing() && dialog.findViewById(id(activity, idName)) != null) {
				found = dialog;
			}
		}
		// The id name is the failure message.
		assertNotNull(idName, found);
		return found;
	}

	private static int id(Context context, String idName) {
		// The result is 0 when no id of that name exists.
		return context.getResources().getIdentifier(idName, "id", context.getPackageName());
	}
}
