package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;

import com.fenlavo.brengine.BREngine;

import java.lang.reflect.Field;
import java.util.Deque;

import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.TivizenService;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.AboutFragment;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowService;
import org.robolectric.util.ReflectionHelpers;

import screens.Screens;
import start.Start;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@Test
	public void settingsAreKeptAndBackgroundPlayKeepsTheChannelPlaying() throws Exception {
		Start start = new Start();
		RootFragmentActivity main = (RootFragmentActivity) Screens.startAndScan(start, "United Kingdom");
		BREngine engine = BREngine.getInstance();
		AppDelegate app = (AppDelegate) main.getApplication();

		// the HD channel notice leads to the hardware codec setting; OK turns the engine's hardware decoding on
		Dialog notice = ShadowDialog.getLatestDialog();
		// On this notice, the btn_cancel view is the one that leads to the codec setting.
		notice.findViewById(main.getResources().getIdentifier("btn_cancel", "id", main.getPackageName())).performClick();
		Activity codec = start.follow();
		assertTrue(codec instanceof InstantSettingActivity);
		ListView codecs = Screens.view(codec, "list_view");
		// Position 0 is on and position 1 is off.
		assertEquals(1, codecs.getCheckedItemPosition()); // off
		codecs.performItemClick(null, 0, 0);
		Screens.view(codec, "btn_submit").performClick();
		// The same main instance comes back, not a new one.
		assertSame(main, start.follow());
		assertTrue(engine.getEnableHWDecoding());
		assertTrue(app.getHardwareCodecMode());

		// auto-sleep and USB mode go to the box; the box had 60 minutes and USB mode on (the input)
		Activity settings = openSettings(start, main);
		ListView autoSleep = open(start, settings, "caption_auto_poweroff");
		// Position 3 is the input's 60 minutes and position 2 is 30.
		assertEquals(3, autoSleep.getCheckedItemPosition());
		autoSleep.performItemClick(null, 2, 2); // 30 min
		// A click reaches the engine at once, without waiting for the settings screen's OK.
		assertEquals(30, engine.getAutoShutdownTime());
		ListView usb = open(start, back(start, settings), "caption_usb_mode");
		// Position 0 is on and position 1 is off. Off reads back from the engine as 0.
		assertEquals(0, usb.getCheckedItemPosition());
		usb.performItemClick(null, 1, 1); // off
		assertEquals(0, engine.getUsbMode());
		ListView about = open(start, back(start, settings), "caption_about");
		assertEquals("2.1.7", ((AboutFragment.SettingsCell) about.getItemAtPosition(0)).subtitle);
		String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
		// The app version shown must equal the manifest's versionName.
		assertEquals("1.0", version); // the manifest's
		assertEquals(version, ((AboutFragment.SettingsCell) about.getItemAtPosition(1)).subtitle);
		ListView background = open(start, back(start, settings), "caption_background_play");
		assertEquals(0, background.getCheckedItemPosition()); // on
		Screens.view(settings, "btn_submit").performClick();
		assertSame(main, start.follow());

		settings = openSettings(start, main);
		// Reopening shows the positions chosen before, so the settings were kept.
		assertEquals(2, open(start, settings, "caption_auto_poweroff").getCheckedItemPosition());
		assertEquals(1, open(start, back(start, settings), "caption_usb_mode").getCheckedItemPosition());
		Screens.view(settings, "btn_submit").performClick();
		assertSame(main, start.follow());

		// background play on: the user leaves the app with the small player window; the channel plays on in the service
		assertTrue(engine.isStreaming());
		TivizenService service = app.getTivizenService();
		assertTrue(Screens.view(main, "overlayMultiWindowBtn").isEnabled());
		Screens.view(main, "overlayMultiWindowBtn").performClick();
		// The top activity's controller lets the test drive its lifecycle directly.
		ActivityController<? extends Activity> controller = controllerOnTop(start);
		// Pause then stop, as the system does when the user leaves the app.
		controller.pause().stop();
		start.follow();
		assertTrue(engine.isStreaming());
		ShadowService shadow = shadowOf(service);
		assertNotNull(shadow.getLastForegroundNotification());
		assertFalse(shadow.isForegroundStopped());
		// While the user is away, the picture sits in the service's window.
		assertTrue(service.getVideoViewContainer().isAttachedToWindow());
		// coming back puts the picture back on the main screen
		controller.restart().resume();
		start.follow();
		assertFalse(service.getVideoViewContainer().isAttachedToWindow());
		assertTrue(engine.isStreaming());

		// background play off: leaving the app stops playback
		settings = openSettings(start, main);
		// Position 1 is off.
		open(start, settings, "caption_background_play").performItemClick(null, 1, 1);
		Screens.view(settings, "btn_submit").performClick();
		assertSame(main, start.follow());
		assertTrue(engine.isStreaming());
		controller.pause().stop();
		start.follow();
		assertFalse(engine.isStreaming());
	}

	private static Activity openSettings(Start start, Activity main) {
		shadowOf(main).clickMenuItem(1); // the options menu's Settings
		Activity settings = start.follow();
		assertTrue(settings instanceof SettingsActivity);
		return settings;
	}

	/** Picks the settings list's entry of the given title; returns the list of the screen it opens. */
	private static ListView open(Start start, Activity settings, String title) {
		ListView list = Screens.view(settings, "list_view");
		String text = Screens.string(settings, title);
		for (int i = 0; i < list.getCount(); i++) {
			if (text.equals(((SettingsFragment.SettingsCell) list.getItemAtPosition(i)).title)) {
				list.performItemClick(null, i, i);
				start.follow();
				// The entry swaps the content of the same activity, so list_view now resolves to
				// the opened screen's list.
				return Screens.view(settings, "list_view");
			}
		}
		throw new AssertionError("no entry " + text);
	}

	private static Activity back(Start start, Activity settings) {
		// Back returns from an opened entry to the settings list in the same activity.
		settings.onBackPressed();
		start.follow();
		return settings;
	}

	/** The start runner's controller of the activity on top, to pause and stop it as the system does when the user leaves. */
	private static ActivityController<? extends Activity> controllerOnTop(Start start) throws Exception {
		// The runner's private field "stack" is read through reflection. Renaming it, or changing
		// its type from Deque, breaks this.
		Field stack = Start.class.getDeclaredField("stack");
		stack.setAccessible(true);
		// The top of the stack is the activity started last.
		Object top = ((Deque<?>) stack.get(start)).peek();
		return ReflectionHelpers.getField(top, "controller");
	}
}
