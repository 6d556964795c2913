package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.FileProgram;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.RootFragmentActivity;
import screens.Screens;
import standin.ShadowBREngine;
import start.Start;

/** Recording to the phone from the player and playing recordings back. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

	@After
	public void defaultInput() {
		// Later tests start from the default sample input again.
		System.clearProperty("broadcast");
	}

	@Test
	public void recordAChannelThenPlaySeekLeaveAndDeleteTheRecording() throws Exception {
		// This adds a second radio service, id 771, for the swipe step further down.
		input("service: id=771; lcn=11; type=radio; hd=0; name=Radio Talk; audio=401:eng; bitrate=192");
		Start start = new Start();
		Activity screen = Screens.startAndScan(start, "United Kingdom");
		Screens.submitDialog(); // HD channel
		AppDelegate app = (AppDelegate) screen.getApplicationContext();
		MoviePlayerFragment player = ((RootFragmentActivity) screen).getMoviePlayerFragment();
		View record = Screens.view(screen, "overlayRecordBtn");
		// Recording is only possible once the record button is enabled; this waits up to 10 s of
		// wall clock.
		follow(start, record::isEnabled, 10000);

		// stopped before the minimum time: the code's rule drops it
		record.performClick();
		// About 1 s of recording, under the 10 s minimum named by message_record_over_10sec.
		follow(start, () -> false, 1000);
		assertTrue(player.isRecording());
		record.performClick();
		start.follow();
		assertTrue(Start.describe(screen).contains(Screens.string(screen, "message_record_over_10sec")));
		// Neither a file in the record folder nor an entry in the app's list is left behind.
		assertEquals(0, recordings(app).size());
		assertEquals(0, app.getRecordFileList().size());
		Screens.submitDialog();

		// the radio service recorded a moment, stopped by choosing the second channel in the TV tab: dropped, the channel plays
		ListView list = Screens.view(screen, "list_view");
		recordRadioThenShowTv(start, screen, record, 1000);
		// Row 1 of the TV tab is News 24, which plays once the short recording is dropped.
		list.performItemClick(list.getChildAt(1), 1, 1);
		start.follow();
		Screens.submitDialog(); // Stop recording?
		start.follow();
		assertTrue(Start.describe(screen).contains(Screens.string(screen, "message_record_over_10sec")));
		Screens.submitDialog();
		start.follow();
		assertEquals("News 24", app.getCurrentChannel().getName());
		assertEquals(0, recordings(app).size());

		// recorded again, the TV tab shown: Cancel keeps recording; the picture swiped on plays the next radio service
		recordRadioThenShowTv(start, screen, record, 11000);
		// Cancel is pressed twice so the check covers the prompt coming back each time while
		// recording goes on.
		for (int i = 0; i < 2; i++) {
			list.performItemClick(list.getChildAt(0), 0, 0);
			start.follow();
			assertTrue(Start.describe(screen).contains(Screens.string(screen, "message_stop_record")));
			ShadowDialog.getLatestDialog().findViewById(id(screen, "btn_cancel")).performClick();
		}
		Screens.swipeToNext(screen, Screens.view(screen, "viewpager"));
		start.follow();
		assertTrue(Start.describe(screen).contains(Screens.string(screen, "message_stop_record")));
		Screens.submitDialog();
		start.follow();
		ShadowBREngine box = Shadow.extract(app.getTvnbEngine());
		List<String> tunes = box.tunes();
		// 506000000 Hz with programNumber 771 is Radio Talk, the radio service added by input().
		assertTrue(tunes.get(tunes.size() - 1).endsWith("frequency=506000000; bandwidth=8000000; programNumber=771;"));
		assertEquals(1, app.getRecordFileList().size());
		File swiped = recordings(app).get(0);

		// and again, stopped by choosing the second channel in the TV tab: kept, the channel plays
		recordRadioThenShowTv(start, screen, record, 1000);
		List<File> files = recordings(app);
		// The order of listFiles is not fixed, so the new file is found by taking out the one
		// already kept.
		files.remove(swiped);
		File file = files.get(0);
		long early = file.length();
		// About 1 s plus 14.5 s of recording, so the list shows between 15 and 19 seconds.
		follow(start, () -> false, 14500);
		list.performItemClick(list.getChildAt(1), 1, 1);
		start.follow();
		assertTrue(Start.describe(screen).contains(Screens.string(screen, "message_stop_record")));
		Screens.submitDialog();
		start.follow();
		assertFalse(player.isRecording());
		assertEquals("News 24", app.getCurrentChannel().getName());
		tunes = box.tunes();
		// 482000000 Hz with programNumber 514 is the News 24 service.
		assertTrue(tunes.get(tunes.size() - 1).endsWith("frequency=482000000; bandwidth=8000000; programNumber=514;"));
		// The file kept growing after the tab switch, so the recording ran until stopped.
		assertTrue(file.length() > early);
		assertEquals(2, app.getRecordFileList().size());
		Screens.view(screen, "txt_file").performClick();
		start.follow();
		String shown = Start.describe(screen);
		assertTrue(shown, shown.contains("  Morning Melodies\n  Radio Melody\n"));
		assertTrue(shown, shown.matches("(?s).*\\|   1[5-9]sec\n.*"));
		list.getChildAt(0).findViewById(id(screen, "accesory_view")).performClick();
		start.follow();
		assertTrue(Start.describe(screen).contains("Music to start the day."));
		Screens.view(screen, "btn_back").performClick();
		start.follow();

		// played, sought and left for live TV: the position is kept
		list = Screens.view(screen, "list_view");
		list.performItemClick(list.getChildAt(0), 0, 0);
		start.follow();
		assertTrue(player.isFilePlaying());
		Screens.view(screen, "overlayPauseBtn").performClick();
		assertFalse(player.isFilePlaying());
		Screens.view(screen, "overlayStartBtn").performClick();
		assertTrue(player.isFilePlaying());
		SeekBar seek = Screens.view(screen, "seek_bar");
		SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(seek);
		seek.setProgress(seek.getMax());
		drag.onStopTrackingTouch(seek);
		start.follow();
		long duration = app.getRecordFileList().get(0).getRecordDurationMilli() / 1000;
		// The seek went to the end of the bar, and the expected position is in seconds.
		assertEquals(duration - 10, app.getTvnbEngine().getPositionFilePlay()); // seeks stop 10 s before the end
		Screens.view(screen, "txt_tv").performClick();
		start.follow();
		list.performItemClick(list.getChildAt(0), 0, 0);
		start.follow();
		assertFalse(player.isFilePlaying());
		assertTrue(player.isChannelPlaying());
		screen.finish();
		start.follow();

		// the next start finds no box: the recordings only, read back from the metadata; deleted there
		Start again = filesOnlyWithoutTheBox();
		screen = again.follow();
		app = (AppDelegate) screen.getApplicationContext();
		assertTrue(Start.describe(screen).contains("  Morning Melodies\n  Radio Melody\n"));
		FileProgram recording = app.getRecordFileList().get(0);
		assertTrue(recording.isWatched());
		// The saved position is in milliseconds, within the last 10 s of the recording.
		assertTrue(recording.getLastPlayPosition() >= (duration - 10) * 1000);
		assertTrue(recording.getLastPlayPosition() < duration * 1000);
		shadowOf(screen).clickMenuItem(2);
		again.follow();
		list = Screens.view(screen, "list_view");
		list.getChildAt(0).findViewById(id(screen, "DeleteImgView")).performClick();
		again.follow();
		assertFalse(file.exists());
		assertEquals(1, app.getRecordFileList().size());
		// Only the chosen recording is deleted; the swiped one stays.
		assertTrue(swiped.exists());
	}

	@Test
	public void storageRunningShortStopsTheRecordingAndTheNextOneFailsToPrepare() throws Exception {
		// The phone reports only 240 KB free, so the recording hits the storage limit.
		input("phone: free=240"); // 240 KB: about 13 seconds of recording
		Start start = new Start();
		Activity screen = Screens.startAndScan(start, "United Kingdom");
		Screens.submitDialog(); // HD channel
		AppDelegate app = (AppDelegate) screen.getApplicationContext();
		MoviePlayerFragment player = ((RootFragmentActivity) screen).getMoviePlayerFragment();
		View record = Screens.view(screen, "overlayRecordBtn");
		follow(start, record::isEnabled, 10000);

		record.performClick();
		// Waits up to 20 s of wall clock for the app to stop recording by itself.
		follow(start, () -> !player.isRecording(), 20000);
		assertFalse(player.isRecording());
		assertTrue(Start.describe(screen).contains(Screens.string(screen, "message_record_stopped_storage")));
		assertEquals(1, app.getRecordFileList().size());
		Screens.submitDialog();

		record.performClick();
		start.follow();
		assertFalse(player.isRecording());
		// With storage already short, the second recording is refused before it starts, and no new
		// file appears.
		assertTrue(Start.describe(screen).contains(Screens.string(screen, "message_record_failed_storage_min_dur")));
		assertEquals(1, recordings(app).size());
	}

	/** Makes the sample input with one more line the stand-in's input. */
	private static void input(String line) throws Exception {
		File input = File.createTempFile("input", ".txt");
		List<String> lines = new ArrayList<>(Files.readAllLines(new File("stubs/broadcast.txt").toPath()));
		lines.add(line);
		Files.write(input.toPath(), lines);
		// Start reads the input file named by this property; @After clears it.
		System.setProperty("broadcast", input.getPath());
	}

	/** Plays the first radio service from the Radio tab, records it for the given (wall clock) time, then shows the TV tab. */
	private static void recordRadioThenShowTv(Start start, Activity screen, View record, long millis) throws InterruptedException {
		Screens.view(screen, "txt_radio").performClick();
		start.follow();
		ListView list = Screens.view(screen, "list_view");
		list.performItemClick(list.getChildAt(0), 0, 0);
		follow(start, record::isEnabled, 10000);
		record.performClick();
		// Wall-clock time, since recordings are timed by the real clock and not the looper's.
		follow(start, () -> false, millis);
		Screens.view(screen, "txt_tv").performClick();
		start.follow();
	}

	/** Starts the app with no box on the network and chooses the recordings on the connect-fail dialog. */
	private static Start filesOnlyWithoutTheBox() throws Exception {
		File input = File.createTempFile("nobox", ".txt");
		Files.write(input.toPath(), Files.readAllLines(new File("stubs/broadcast.txt").toPath()).stream()
				.filter(line -> !line.startsWith("box:")).toList());
		System.setProperty("broadcast", input.getPath());
		Start start = new Start();
		Activity screen = start.launch();
		Dialog failed = ShadowDialog.getLatestDialog();
		View files = failed.findViewById(id(screen, "btn_cancel"));
		// The cancel button carries the recordings caption; this check keeps the wrong button from
		// being pressed.
		assertEquals(Screens.string(screen, "caption_file"), ((android.widget.TextView) files).getText().toString());
		files.performClick();
		return start;
	}

	private static int id(Activity screen, String name) {
		return screen.getResources().getIdentifier(name, "id", screen.getPackageName());
	}

	/** The recordings in the record folder. */
	private static List<File> recordings(AppDelegate app) {
		List<File> files = new ArrayList<>();
		for (File f : app.getRecordFileLocation().listFiles())
			if (f.getName().endsWith(".ts")) files.add(f);
		return files;
	}

	/** Lets the app run for up to the given (wall clock) time, the clock recordings are timed by, until done. */
	private static void follow(Start start, BooleanSupplier done, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		// The condition is checked before each 100 ms step, so a supplier that is already true
		// returns at once, and () -> false runs the full time.
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			start.follow();
		}
	}
}
