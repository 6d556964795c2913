package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlavo.brengine.scheduledrecording.RecordingInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.TvnbChannel;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.TvnbEpgProgram;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.InstantSettingActivity;
import net.brirelin.fullepg.R;
import screens.Screens;
import start.Start;

/** The programme guide on stubs/guide.txt: a channel's list, the full grid, scheduling from the list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large") // the full grid is offered in the options menu of the large-screen layout
public class EpgProgramListFragmentTest {

	@After
	public void defaultInput() {
		System.clearProperty("broadcast");
	}

	@Test
	public void theGuideListsAndGridsTheProgrammesAndTheBoxTakesOrRefusesTheRecordingsScheduledFromIt() {
		System.setProperty("broadcast", "stubs/guide.txt");
		Start start = new Start();
		Activity screen = Screens.startAndScan(start, "United Kingdom");
		AppDelegate app = (AppDelegate) screen.getApplication();
		waitForTheGuide(app);

		// the first channel's programmes: the ended one gone, by start time, the airing one marked
		ListView channels = Screens.view(screen, "list_view");
		channels.getChildAt(0).findViewById(id(screen, "accesory_view")).performClick();
		screen = start.follow();
		EpgProgramListFragment list = (EpgProgramListFragment) ((FragmentActivity) screen).getSupportFragmentManager()
				.findFragmentById(id(screen, "navigation_content"));
		ListView programmes = list.getView().findViewById(id(screen, "list_view"));
		List<String> titles = new ArrayList<>(), marked = new ArrayList<>();
		for (int i = 0; i < programmes.getCount(); i++) {
			View row = programmes.getAdapter().getView(i, null, programmes);
			String title = ((TextView) row.findViewById(id(screen, "program_title"))).getText().toString();
			titles.add(title);
			if (row.getBackground() != null
					&& shadowOf(row.getBackground()).getCreatedFromResId() == screen.getResources().getIdentifier("bg_list", "drawable", screen.getPackageName()))
				marked.add(title);
		}
		assertEquals(Arrays.asList("Breakfast", "Garden Talk", "Quiz Night", "Tomorrow Today"), titles);
		assertEquals(Arrays.asList("Breakfast"), marked);

		// schedule the next programme: the box keeps it, the scheduled-recordings list shows it
		TvnbChannel one = app.getEpgList(0);
		TvnbEpgProgram next = one.getEpgProgramList().get(1);
		schedule(start, list, one, next);
		RecordingInfo[] events = app.getTvnbEngine().listRecordingEvent();
		assertEquals(1, events.length);
		assertEquals(next.getStartTime(), events[0].start);
		assertEquals(30 * 60, events[0].duration);
		assertEquals(513, events[0].programNumber);
		assertEquals("epg_rec\ntv\nOne\nGarden Talk\n" + next.getDescription().substring(0, 256), events[0].metadata);

		// the box refuses the same programme again (overlap) and the airing one (start passed)
		schedule(start, list, one, next);
		assertTrue(Start.describe(screen), Start.describe(screen).contains(Screens.string(screen, "message_schedule_error_overlab") + "Error: -20801"));
		Screens.submitDialog();
		schedule(start, list, one, one.getEpgProgramList().get(0));
		assertTrue(Start.describe(screen).contains(Screens.string(screen, "message_schedule_error_starttime_passed") + "Error: -20802"));
		Screens.submitDialog();
		assertEquals(1, app.getTvnbEngine().listRecordingEvent().length);

		// a start that no programme has (the guide changed meanwhile): the box gets the event with no programme name or description
		list.dateTemp = new Date(one.getEpgProgramList().get(3).getStartTimeInMilli() + 60000);
		list.showScheduleRecordingDlg();
		Screens.submitDialog();
		start.follow();
		assertEquals("epg_rec\ntv\nOne\n\n", app.getTvnbEngine().listRecordingEvent()[1].metadata);

		// the full grid: each channel's programmes in its row, at their times
		shadowOf(screen).clickMenuItem(id(screen, "menuitem_fullepg"));
		screen = start.follow();
		for (int row = 0; row < 2; row++)
			for (TvnbEpgProgram p : app.getEpgList(row).getEpgProgramList())
				assertEquals(p.getName(), tapGrid(screen, row, p.getStartTimeInMilli(), app.getAirTimeMilli(true)).split("\n")[0]);

		// the scheduled-recordings list, opened as RootFragmentActivity.popUpScheduledList opens it
		screen.startActivity(new Intent(screen, InstantSettingActivity.class).putExtra("fragment_id", 1005));
		screen = start.follow();
		String shown = Start.describe(screen);
		assertTrue(shown, shown.contains("One\n  Garden Talk\n"));
	}

	/** Lets the app run until the box's EIT has given both channels their programmes (the updater is a thread). */
	private static void waitForTheGuide(AppDelegate app) {
		long until = System.currentTimeMillis() + 30000;
		while ((app.getEpgList(0).getEpgProgramList().size() == 0 || app.getEpgList(1).getEpgProgramList().size() == 0)
				&& System.currentTimeMillis() < until) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Picks the programme in the list and presses OK on the list's "schedule to record" dialog. */
	private static void schedule(Start start, EpgProgramListFragment list, TvnbChannel channel, TvnbEpgProgram programme) {
		list.selectedChannelInfo = channel.getT1ChannelInfo();
		list.dateTemp = programme.getStartTime();
		list.showScheduleRecordingDlg();
		Screens.submitDialog();
		start.follow();
	}

	/**
	 * Taps the grid's cell of the given row a minute into the programme starting then, as the grid
	 * lays it out (4 dp a minute from the midnight before "now" less 20 minutes, rows of 60 dp), and
	 * returns the text of the description that the tap opens.
	 */
	private static String tapGrid(Activity screen, int row, long startMillis, long now) {
		float density = screen.getResources().getDisplayMetrics().density;
		Calendar midnight = Calendar.getInstance();
		midnight.setTimeInMillis(now - 20 * 60000);
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		long at = Math.max(startMillis, now - 19 * 60000) + 60000;
		float x = 4 * density * ((at - midnight.getTimeInMillis()) / 60000), y = 60 * density * (row + 0.5f);
		View table = screen.findViewById(R.id.programInfoTableView);
		HorizontalScrollView scroll = screen.findViewById(R.id.programTableHScrollView);
		scroll.scrollTo(0, 0);
		Rect visible = new Rect();
		table.getLocalVisibleRect(visible);
		scroll.scrollTo((int) (x - visible.left - 10 * density), 0);

		long t = SystemClock.uptimeMillis();
		table.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		table.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))); // the frame the press shows in
		table.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		return ((TextView) windows.get(windows.size() - 1).findViewById(R.id.programDescription)).getText().toString();
	}

	private static int id(Activity screen, String name) {
		return screen.getResources().getIdentifier(name, "id", screen.getPackageName());
	}
}
