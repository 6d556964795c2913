/*
 * Runs the app's USB launch under Robolectric and checks both outcomes of preparing the dongle.
 * With the dongle in the broadcast input, the launch scans, reaches the main screen and tunes the
 * receiver to the playing channel's frequency, and removing the dongle shows the detach dialog.
 * Without it, the preparing screen itself shows the connect-fail dialog. The "broadcast" system
 * property chooses the input file, and the USB launch switches shared statics, so the teardown
 * puts them back for the Wi-Fi tests that follow.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static screens.Screens.string;

import android.app.Activity;

import com.fenlavo.brengine.BREngine;
import com.fenlavo.brengine.channellist.DVBTChannelKey;
import com.fenlavo.brengine.receiver.AndroidUsbSonyReceiver;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.brengine.BREngineAdapter;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.constants.Constants;
import screens.Screens;
import standin.ShadowBREngine;
import standin.UsbDongle;
import start.Start;
import start.StartUsb;

@RunWith(RobolectricTestRunner.class)
public class PrepareUsbActivityTest {

	/**
	 * Runs after each test. The USB launch leaves the package id set to USB, as the first test
	 * checks, so without these resets the next test in the same process would start in USB mode
	 * with the receiver still held.
	 */
	@After
	public void backToTheWifiFlow() {
		BREngine.getInstance()._finalize(); // lets the dongle's receiver go
		PrepareUsbActivity.nomallyActivityFinished = false; // the next start is a new process's first
		Constants.APP_PACKAGE_ID = Constants.PACKAGE_ID.EU_DVBT_WIFI;
		BREngineAdapter.setUnitType(BREngineAdapter.UNIT_TYPE.DVBT_WIFI_PORT9961);
		System.clearProperty("broadcast");
	}

	@Test
	public void withTheDongleAChannelPlaysThroughTheSonyReceiverAndDetachingShowsTheDetachDialog() {
		Start start = new Start();
		Activity screen = Screens.scan(start, StartUsb.launch(start), "United Kingdom");

		assertEquals(Arrays.asList("LaunchUsbActivity", "PrepareUsbActivity", "RootFragmentActivity"), start.started.subList(0, 3));
		assertTrue(screen instanceof RootFragmentActivity);
		assertEquals(Constants.PACKAGE_ID.EU_DVBT_USB, Constants.getPackageId());
		// the decoder starts on the receiver's stream: the HD channel's video comes up with its notice
		screen = StartUsb.followUntil(start, s -> Start.describe(s).contains(string(s, "caption_hd_channel")));
		assertTrue(Start.describe(screen), Start.describe(screen).contains(string(screen, "caption_hd_channel")));
		DVBTChannelKey playing = (DVBTChannelKey) ((AppDelegate) screen.getApplication()).getCurrentChannel().getKey();
		AndroidUsbSonyReceiver receiver = ShadowBREngine.receiver();
		String tuned = ReflectionHelpers.getField(receiver, "lastTuneString");
		// The trailing ";" keeps a prefix from matching: a playing frequency of 474000 would not
		// match a tune string that holds frequency=4740000;.
		assertTrue(tuned, tuned.contains("frequency=" + playing.frequency + ";"));
		assertTrue(receiver.status.bIsTuned && receiver.status.bIsInReceive);

		UsbDongle.detach();
		screen = start.follow();

		assertTrue(screen instanceof RootFragmentActivity);
		String shown = Start.describe(screen);
		assertTrue(shown, shown.contains("Dialog:\n  " + string(screen, "caption_cannot_find_acc") + "\n  " + string(screen, "message_connect_acc_again")));
	}

	@Test
	public void withoutTheDongleTheConnectFailDialogShows() throws Exception {
		File input = File.createTempFile("nodongle", ".txt");
		// Copies the default input without its "dongle:" lines, so the dongle is the only thing
		// absent.
		Files.write(input.toPath(), Files.readAllLines(new File("stubs/broadcast.txt").toPath()).stream()
				.filter(line -> !line.startsWith("dongle:")).toList());
		System.setProperty("broadcast", input.getPath());

		Activity screen = StartUsb.launch(new Start());

		assertTrue(screen instanceof PrepareUsbActivity);
		String shown = Start.describe(screen);
		assertTrue(shown, shown.contains("Dialog:\n  " + string(screen, "caption_cannot_find_acc") + "\n  " + string(screen, "message_connect_acc_again")));
	}
}
