package start;

import android.app.Activity;
import android.app.Dialog;

import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.LaunchUsbActivity;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.PrepareUsbActivity;

/**
 * The start runner for the USB dongle flow: LaunchUsbActivity → PrepareUsbActivity (finds
 * the dongle, asks for its permission, connects) → RootFragmentActivity. The dongle's receiver works
 * on its own threads (connect, stream), so where the app waits for it, the runner gives it real time.
 * Run it with {@code mvn -q test -Dtest=StartUsb [-Dbroadcast=FILE]}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUsb {
	private static final long WAIT_MILLIS = 100;
	private static final int WAITS = 100;

	@Test
	public void start() {
		Start start = new Start();
		Activity screen = launch(start);
		System.out.println("Started: " + String.join(" -> ", start.started));
		System.out.println(Start.describe(screen));
	}

	/** Starts LaunchUsbActivity and follows the app until it has left PrepareUsbActivity or shows a dialog there. */
	public static Activity launch(Start start) {
		start.launch(LaunchUsbActivity.class);
		return followUntil(start, screen -> !(screen instanceof PrepareUsbActivity) || dialogShown());
	}

	/** Follows the app, giving the receiver's threads real time between, until the screen is as asked (at most 10 s). */
	public static Activity followUntil(Start start, Predicate<Activity> done) {
		Activity screen = start.follow();
		for (int i = 0; i < WAITS && !done.test(screen); i++) {
			try {
				Thread.sleep(WAIT_MILLIS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			screen = start.follow();
		}
		return screen;
	}

	private static boolean dialogShown() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing();
	}
}
