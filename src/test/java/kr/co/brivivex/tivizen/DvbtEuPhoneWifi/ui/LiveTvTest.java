package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.TvnbChannel;
import screens.Screens;
import standin.Broadcast;
import standin.ShadowBREngine;
import start.Start;

/** The channel list and live TV: tune, full screen, swipe, hide and reorder, restart, a service gone off air. */
@RunWith(RobolectricTestRunner.class)
public class LiveTvTest {

	@After
	public void defaultInput() {
		// Resets the input so later tests get the default again.
		System.clearProperty("broadcast");
	}

	@Test
	public void tuneSwitchEditRestartAndAServiceOffAir() throws Exception {
		Start start = new Start();
		Activity screen = Screens.startAndScan(start, "United Kingdom");
		Screens.submitDialog(); // the HD channel notice: Continue
		screen = start.follow();
		// The engine's shadow records every tune request the app sends.
		ShadowBREngine box = Shadow.extract(((AppDelegate) screen.getApplication()).getTvnbEngine());

		// tap the second channel: the box is tuned to it and the decoder plays into the player's video view
		ListView list = Screens.view(screen, "list_view");
		// Position 1 is the second channel.
		list.performItemClick(list.getChildAt(1), 1, 1);
		screen = start.follow();
		// Only the tail of the request is checked: frequency, bandwidth and programme number.
		assertTrue(lastTune(box), lastTune(box).endsWith("frequency=482000000; bandwidth=8000000; programNumber=514;"));
		assertNotNull(box.decoder());
		assertTrue(((ViewGroup) Screens.view(screen, "video_view")).getChildCount() > 0);

		// full screen (the phone turned): the player shows the channel and its current programme
		waitForText(screen, "overlay_program_title", "News Hour");
		turn(screen, "+land");
		tap(screen, Screens.view(screen, "touch_wrapper"));
		assertTrue(Start.describe(screen), Start.describe(screen).contains("  News 24\n  News Hour\n"));
		TextView clock = Screens.view(screen, "overlay_time"); // the player's clock goes with the minute
		// Cleared first, so text afterwards proves the tick rewrote it.
		clock.setText("");
		screen.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(clock.getText().toString().isEmpty());
		// Back to portrait for the rest of the test.
		turn(screen, "+port");

		// swipe to the next channel
		Screens.swipeToNext(screen, Screens.view(screen, "viewpager"));
		screen = start.follow();
		assertTrue(lastTune(box), lastTune(box).endsWith("frequency=506000000; bandwidth=8000000; programNumber=769;"));

		// edit: hide News 24, drag One HD below Cinema HD, OK
		shadowOf(screen).clickMenuItem(2);
		screen = start.follow();
		list = Screens.view(screen, "list_view");
		// Tapping row 1 in edit mode hides News 24.
		list.performItemClick(list.getChildAt(1), 1, 1);
		start.follow();
		// Drags row 0 onto row 2.
		drag(screen, list, 0, 2);
		Screens.view(screen, "channel_edit_ok_text").performClick();
		screen = start.follow();
		assertEquals(Arrays.asList("Cinema HD", "One HD", "Kids Club"), names(list));

		// Kids Club goes off air; exit the app and start it again: the edited list stands
		System.setProperty("broadcast", withoutService("Kids Club"));
		screen.onBackPressed();
		start.follow();
		Screens.submitDialog(); // exit
		// follow() gives null once no activity is left.
		assertEquals(null, start.follow());
		start = new Start();
		screen = start.launch();
		list = Screens.view(screen, "list_view");
		assertEquals(Arrays.asList("Cinema HD", "One HD", "Kids Club"), names(list));

		// tune Kids Club: the box answers -603, the app retries, then shows its failure view and stays up
		list.performItemClick(list.getChildAt(2), 2, 2);
		View weakSignal = Screens.view(screen, "weak_signal_view");
		// Up to five rounds for the retries to end in the failure view.
		for (int i = 0; i < 5 && weakSignal.getVisibility() != View.VISIBLE; i++) {
			start.follow();
		}
		List<String> tunes = box.tunes();
		// The last ten requests are all for the same service; fewer than ten tunes would make
		// subList throw.
		assertTrue(tunes.subList(tunes.size() - 10, tunes.size()).stream().allMatch(t -> t.endsWith("programNumber=770;")));
		assertEquals(View.VISIBLE, weakSignal.getVisibility());
		assertEquals(View.GONE, Screens.view(screen, "channel_splash_view").getVisibility());
		assertFalse(screen.isFinishing());
	}

	private static String lastTune(ShadowBREngine box) {
		List<String> tunes = box.tunes();
		return tunes.get(tunes.size() - 1);
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			names.add(((TvnbChannel) list.getItemAtPosition(i)).getName());
		}
		return names;
	}

	/** The sample input without the given service and its events. */
	private static String withoutService(String name) throws Exception {
		List<String> kept = new ArrayList<>();
		boolean skip = false;
		// A service's lines run to the next service: or mux: line; only a matching service line
		// starts skipping, and mux lines are always kept.
		for (String line : Files.readAllLines(Paths.get(Broadcast.file()))) {
			if (line.startsWith("service:") || line.startsWith("mux:")) {
				skip = line.startsWith("service:") && line.contains("name=" + name);
			}
			if (!skip) kept.add(line);
		}
		File input = File.createTempFile("offair", ".txt");
		Files.write(input.toPath(), kept);
		return input.getPath();
	}

	/** Waits (the EPG is fetched on the app's own thread) until the view shows the text. */
	private static void waitForText(Activity screen, String id, String text) throws InterruptedException {
		TextView view = Screens.view(screen, id);
		// Up to 300 rounds of 100 ms real sleep and 500 ms looper time, about 30 s of real time.
		for (int i = 0; i < 300 && !view.getText().toString().equals(text); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		assertEquals(text, view.getText().toString());
	}

	/** Turns the phone: the new orientation goes to the activity, which handles it itself. */
	private static void turn(Activity screen, String qualifier) {
		RuntimeEnvironment.setQualifiers(qualifier);
		// A copy of the configuration now carrying the new qualifier; the activity takes it
		// without being recreated.
		screen.onConfigurationChanged(new Configuration(screen.getResources().getConfiguration()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tap(Activity screen, View view) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		// The middle of the view in screen coordinates.
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags a row by its handle onto another row. */
	private static void drag(Activity screen, ListView list, int from, int to) {
		View handle = list.getChildAt(from).findViewById(screen.getResources().getIdentifier("reorder_view", "id", screen.getPackageName()));
		View target = list.getChildAt(to);
		int[] at = new int[2];
		handle.getLocationOnScreen(at);
		float x = at[0] + handle.getWidth() / 2f, y = at[1] + handle.getHeight() / 2f;
		target.getLocationOnScreen(at);
		float toY = at[1] + target.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		for (int i = 1; i <= 10; i++) {
			// Ten equal steps 20 ms apart; e.g. from y 100 to 300 each step is 20 px.
			screen.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + (toY - y) * i / 10, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, toY, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}
}
