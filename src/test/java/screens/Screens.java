package screens;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;

import org.robolectric.shadows.ShadowDialog;

import start.Start;

/** Acts on the app's screens as a user would, through the start runner. */
public class Screens {

	/** The view of the given id name on the activity's screen. */
	@SuppressWarnings("unchecked")
	public static <T extends View> T view(Activity activity, String idName) {
		// An unknown name gives id 0. The unchecked cast fails only at the caller's assignment if
		// the view's type differs.
		return (T) activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
	}

	/** The text of the given string resource. */
	public static String string(Activity activity, String name) {
		return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
	}

	/**
	 * Starts the app and, on the first start's country selection, picks the country shown under the
	 * given name, scans and confirms the result; returns the screen the app is on afterwards.
	 */
	public static Activity startAndScan(Start start, String country) {
		return scan(start, start.launch(), country);
	}

	/** On the first start's country selection: picks the country, scans and names the scan; returns the screen after. */
	public static Activity scan(Start start, Activity screen, String country) {
		ListView countries = view(screen, "list_view");
		for (int i = 0; i < countries.getCount(); i++) {
			// Items are matched by their toString. Every match is clicked.
			if (String.valueOf(countries.getItemAtPosition(i)).equals(country)) {
				countries.performItemClick(null, i, i);
				countries.setItemChecked(i, true);
			}
		}
		view(screen, "btn_submit").performClick();
		screen = start.follow();
		// Stop/Cancel show while the scan runs, and each follow lets it go on.
		while (view(screen, "btn_cancel").isShown()) { // scanning: Stop and Cancel
			screen = start.follow();
		}
		view(screen, "btn_submit").performClick();
		start.follow();
		submitDialog(); // the scan's name
		return start.follow();
	}

	/** Presses OK on the dialog shown last. */
	public static void submitDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(dialog.getContext().getResources().getIdentifier("btn_submit", "id", dialog.getContext().getPackageName())).performClick();
	}

	/** A finger moves right to left over the player; the frames drawn meanwhile let the pager settle. */
	public static void swipeToNext(Activity screen, View pager) {
		int[] at = new int[2];
		pager.getLocationOnScreen(at);
		// One pixel inside the right edge keeps the touch on the pager. The vertical position is
		// its middle.
		float right = at[0] + pager.getWidth() - 1, y = at[1] + pager.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, right, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves of 7% of the width, 10 ms apart, cover 70% by t+100. The up event at t+110
			// stays at 70%.
			screen.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, right - 0.07f * pager.getWidth() * i, y, 0));
		}
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, right - 0.7f * pager.getWidth(), y, 0));
		View root = screen.getWindow().getDecorView();
		Canvas frame = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		// Twenty steps of 50 ms give one second of looper time, and each step draws a frame.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			root.draw(frame);
		}
	}
}
