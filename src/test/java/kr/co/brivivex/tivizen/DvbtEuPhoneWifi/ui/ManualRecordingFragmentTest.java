package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.InstantSettingActivity;
import screens.Screens;
import start.Start;

/**
 * Recordings on the box (stubs/recordings.txt): manual recordings scheduled on the box, listed and
 * deleted; the one whose time comes is recorded into a file on the box's card, which plays; a
 * format empties the card. The recording options open as RootFragmentActivity.popUpRecordingOptionList
 * opens them (no menu of this package offers them).
 */
@RunWith(RobolectricTestRunner.class)
public class ManualRecordingFragmentTest {

	/**
	 * Positions in the channel dialog's list, where One comes first and News 24 second.
	 */
	private static final int ONE = 0, NEWS_24 = 1; // the manual recording's channel list: TV, then radio

	@After
	public void defaultInput() {
		// Resets the input so later tests get the default again.
		System.clearProperty("broadcast");
	}

	@Test
	public void manualRecordingsAreScheduledOnTheBoxRecordedWhenTheirTimeComesPlayedAndFormattedAway() {
		System.setProperty("broadcast", "stubs/recordings.txt");
		Start start = new Start();
		Activity root = startAndWaitForTheGuide(start);
		AppDelegate app = (AppDelegate) root.getApplication();
		Activity options = open(start, root, InstantSettingActivity.RECORDING_OPTIONS);

		// no title: the code's message; two recordings a few minutes ahead are listed
		options = addManualRecording(start, options, "", NEWS_24, 2, 5);
		// An empty title is refused with a toast and the form stays, so back leaves it.
		assertEquals(Screens.string(options, "message_manual_recording_title_miss"), ShadowToast.getTextOfLatestToast());
		options.onBackPressed();
		options = addManualRecording(start, start.follow(), "Weather", NEWS_24, 2, 5);
		options = addManualRecording(start, options, "Late News", ONE, 10, 11);
		// one overlapping a scheduled one: the box's answer and the app's message
		options = addManualRecording(start, options, "Clash", ONE, 4, 6);
		assertTrue(Start.describe(options).contains(Screens.string(options, "message_schedule_error_overlab") + "Error: -20801"));
		Screens.submitDialog();
		options.onBackPressed();
		options = scheduledList(start, start.follow());
		String listed = Start.describe(options);
		assertTrue(listed, listed.contains("News 24\n  Weather\n") && listed.contains("One\n  Late News\n"));
		assertFalse(listed.contains("Clash"));

		// delete both (one request for several): gone
		ListView list = Screens.view(options, "list_view");
		// Both rows are checked and sent in one delete press.
		for (int row = 0; row < 2; row++) list.getChildAt(row).findViewById(id(options, "list_checkBox")).performClick();
		Screens.view(options, "btn_go_record_fileList").performClick();
		options = start.follow();
		assertEquals(0, ((ListView) Screens.view(options, "list_view")).getCount());
		// The box's own list is empty too, not only the screen's.
		assertEquals(0, app.getTvnbEngine().listRecordingEvent().length);
		options.onBackPressed();

		// two whose time comes while the app runs: being recorded one cannot be deleted; then both are completed
		options = addManualRecording(start, start.follow(), "Weather", NEWS_24, 2, 5);
		options = addManualRecording(start, options, "Late News", ONE, 6, 7);
		// Three minutes on, Weather (from minute 2) is recording and Late News (from 6) is not
		// yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
		options = scheduledList(start, options);
		assertTrue(Start.describe(options).contains(Screens.string(options, "caption_inrecording")));
		((ListView) Screens.view(options, "list_view")).getChildAt(0).findViewById(id(options, "list_checkBox")).performClick();
		Screens.view(options, "btn_go_record_fileList").performClick();
		options = start.follow();
		assertTrue(Start.describe(options).contains(Screens.string(options, "message_schedule_error_item_already_in_recording") + "Error: -20814"));
		Screens.submitDialog();
		// Five more minutes bring the time to minute 8, past both ends (5 and 7).
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		Screens.view(options, "btn_cancel").performClick(); // Refresh
		options = start.follow();
		String completed = Screens.string(options, "caption_recording_completed");
		listed = Start.describe(options);
		// The completed caption appears more than once and none is still recording.
		assertTrue(listed, listed.indexOf(completed) != listed.lastIndexOf(completed) && !listed.contains(Screens.string(options, "caption_inrecording")));
		options.onBackPressed();
		options = start.follow();
		Screens.view(options, "btn_submit").performClick();
		root = start.follow();

		// the box's recorded files, opened by the channel list's storage button (which the list hides
		// at start, when it loads the file tab, and never shows again): one plays
		Screens.view(root, "leo_storage_btn").performClick();
		root = start.follow();
		ListView files = Screens.view(root, "list_view_leo");
		String listedFiles = Start.describe(root);
		assertTrue(listedFiles, listedFiles.contains("Weather\n  News 24\n") && listedFiles.contains("|   3min\n  Late News\n  One\n"));
		files.performItemClick(files.getChildAt(0), 0, 0);
		root = start.follow();
		assertTrue(app.isLeoStoragePlaying());
		assertTrue(app.getTvnbEngine().isStreaming());
		// Field 3 of the metadata holds the title.
		assertEquals("Weather", app.getCurrentLeoPlayingRecordingInfo().metadata.split("\n")[3]);

		// the other is deleted in the list's edit mode (as RootFragmentActivity.channelEditProc starts it on this list)
		root.sendBroadcast(new Intent("EDITMODE_CALLED_ON_LEO"));
		root = start.follow();
		// Row 1 is the other recording.
		files.getChildAt(1).findViewById(id(root, "DeleteImgView")).performClick();
		root = start.follow();
		assertEquals(1, files.getCount());
		assertFalse(Start.describe(root).contains("Late News"));

		// format the box's storage: its files are gone
		options = open(start, root, InstantSettingActivity.RECORDING_OPTIONS);
		((ListView) Screens.view(options, "list_view")).performItemClick(null, 2, 2);
		options = start.follow();
		assertTrue(Start.describe(options).contains(Screens.string(options, "caption_leo_storage_free") + "\n  67%\n"));
		((ListView) Screens.view(options, "list_view")).performItemClick(null, 1, 1);
		Screens.submitDialog(); // "format?"
		options = start.follow();
		assertTrue(Start.describe(options).contains(Screens.string(options, "caption_leo_storage_free") + "\n  100%\n"));
		// The files list kept from the root screen is emptied too.
		assertEquals(0, files.getCount());
		assertEquals(0, app.getTvnbEngine().listRecordingFile().length);
	}

	@Test
	public void theManualRecordingChecksItsTimesAndABoxWithoutCardTakesNoRecordingAndCannotFormat() throws Exception {
		File input = File.createTempFile("no-card", ".txt");
		input.deleteOnExit();
		// Only "card=256" is replaced; if the sample lacks it the box keeps its card.
		Files.write(input.toPath(), new String(Files.readAllBytes(Paths.get("stubs/recordings.txt")), StandardCharsets.UTF_8)
				.replace("card=256", "card=0").getBytes(StandardCharsets.UTF_8));
		System.setProperty("broadcast", input.getPath());
		Start start = new Start();
		Activity options = open(start, startAndWaitForTheGuide(start), InstantSettingActivity.RECORDING_OPTIONS);
		((ListView) Screens.view(options, "list_view")).performItemClick(null, 0, 0);
		options = start.follow();
		EditText from = Screens.view(options, "start_date_edit"), to = Screens.view(options, "end_date_edit");
		((EditText) Screens.view(options, "title_edit")).setText("Weather");

		// a start before now or an end before the start is refused; a start after the end moves the end half an hour on
		String shown = from.getText().toString();
		// A start ten minutes ago is refused, leaving the text unchanged.
		pick(from, -10);
		assertEquals(shown, from.getText().toString());
		Calendar at = pick(from, 120); // after the end of the programme airing, the default end
		assertEquals(text(at, 0), from.getText().toString());
		// The end moves to half an hour after the new start.
		assertEquals(text(at, 30), to.getText().toString());
		// An end at 100 minutes is before the start at 120, so it is refused.
		pick(to, 100);
		assertEquals(text(at, 30), to.getText().toString());

		// the box has no card to record on
		Screens.view(options, "btn_submit").performClick();
		options = start.follow();
		assertTrue(Start.describe(options).contains(Screens.string(options, "message_schedule_error_no_sdcard") + "Error: -20812"));
		Screens.submitDialog();
		options.onBackPressed();
		options = start.follow();

		// nor one to format
		((ListView) Screens.view(options, "list_view")).performItemClick(null, 2, 2);
		options = start.follow();
		((ListView) Screens.view(options, "list_view")).performItemClick(null, 1, 1);
		Screens.submitDialog();
		options = start.follow();
		// Formatting without a card ends in the Failed notice.
		assertTrue(Start.describe(options).contains(Screens.string(options, "caption_notice") + "\n  Failed\n"));
	}

	/** Starts the app on the input, scans, and lets it run until the channel playing has its programme now. */
	private static Activity startAndWaitForTheGuide(Start start) {
		Activity root = Screens.startAndScan(start, "United Kingdom");
		AppDelegate app = (AppDelegate) root.getApplication();
		// Capped at 30 s of real time; on timeout the test goes on regardless.
		long until = System.currentTimeMillis() + 30000;
		while (app.getCurrentEpgProgram(app.getCurrentChIndex(), 1, 60) == null && System.currentTimeMillis() < until) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			SystemClock.sleep(100); // the guide's updater is a thread
		}
		return root;
	}

	/** Opens a screen of InstantSettingActivity as RootFragmentActivity opens it. */
	private static Activity open(Start start, Activity root, int fragmentId) {
		root.startActivity(new Intent(root, InstantSettingActivity.class).putExtra(InstantSettingActivity.FRAGMENT_ID, fragmentId));
		return start.follow();
	}

	/** On the recording options: "Scheduled recordings". */
	private static Activity scheduledList(Start start, Activity options) {
		((ListView) Screens.view(options, "list_view")).performItemClick(null, 1, 1);
		return start.follow();
	}

	/** On the recording options: "Manual recording", then the title, the channel, start and end (minutes from now), OK. */
	private static Activity addManualRecording(Start start, Activity options, String title, int channel, int from, int to) {
		((ListView) Screens.view(options, "list_view")).performItemClick(null, 0, 0);
		options = start.follow();
		((EditText) Screens.view(options, "title_edit")).setText(title);
		touch(Screens.view(options, "channelName_txt"));
		ListView channels = ShadowDialog.getLatestDialog().findViewById(id(options, "list_view_radio"));
		channels.performItemClick(null, channel, channel);
		Screens.submitDialog();
		// The start is picked first, as a start after the current end moves the end.
		pick(Screens.view(options, "start_date_edit"), from);
		pick(Screens.view(options, "end_date_edit"), to);
		Screens.view(options, "btn_submit").performClick();
		return start.follow();
	}

	/** Touches the field and sets the date-time picker it opens to the minute so far from now, which it returns. */
	private static Calendar pick(View field, int minutesFromNow) {
		touch(field);
		Dialog picker = ShadowDialog.getLatestDialog();
		Calendar at = Calendar.getInstance();
		// Minutes roll over into hour and day, e.g. 23:58 plus 5 is 00:03 the next day, so the
		// date is set as well.
		at.add(Calendar.MINUTE, minutesFromNow);
		((DatePicker) picker.findViewById(id(picker.getContext(), "date_picker"))).updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
		TimePicker time = picker.findViewById(id(picker.getContext(), "time_picker"));
		// Hours are set in 24-hour form.
		time.setCurrentHour(at.get(Calendar.HOUR_OF_DAY));
		time.setCurrentMinute(at.get(Calendar.MINUTE));
		Screens.submitDialog();
		return at;
	}

	/** A start or end field's text for the given minutes after the time, as ManualRecordingFragment writes it. */
	private static String text(Calendar time, int minutesAfter) {
		Calendar at = (Calendar) time.clone();
		at.add(Calendar.MINUTE, minutesAfter);
		// Day, short month name in the default locale, four-digit year, then hour and minute
		// around " : ".
		return String.format("%1$td/%1$tb/%1$tY %1$tH : %1$tM", at);
	}

	private static void touch(View view) {
		long t = SystemClock.uptimeMillis();
		// Only a down event is sent, at (1, 1); the fields open their dialogs on it.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	private static int id(android.content.Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}
}
