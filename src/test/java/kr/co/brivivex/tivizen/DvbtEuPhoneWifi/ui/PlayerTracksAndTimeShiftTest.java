package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlavo.brengine.BREngine;
import com.fenlavo.brengine.T1Status;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.TvnbChannel;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.RootFragmentActivity;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.MultiAudio;
import screens.Screens;
import start.Start;

/** Timeshift, audio language, subtitles, stream info and transcoding on the sample input, from the start. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTracksAndTimeShiftTest {

	@Test
	public void pauseLiveTvPickAudioAndSubtitlesReadStreamInfoAndTranscode() {
		Start start = new Start();
		// Event codes from the engine are collected from here on; the 1023 check further down
		// reads this list.
		RootFragmentActivity main = (RootFragmentActivity) Screens.startAndScan(start, "United Kingdom"); // plays One HD
		BREngine engine = BREngine.getInstance();
		List<Integer> events = new ArrayList<>();
		engine.addEventHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				events.add(msg.what);
			}
		});

		// time-shift on with 600 MB, pause for 30 s and resume: the bar shows playing behind live
		main.popupTimeShiftConfigurationActivity();
		// Row 0 is Off, so row 1 is the 600 MB capacity checked just below.
		choose(start.follow(), 1);
		start.follow();
		assertTrue(engine.getTimeShiftEnable());
		assertEquals(600, engine.getTimeShiftCapacity());
		// The clock is only advanced, not waited for, so the 10 s of play and the later pauses
		// cost no real time.
		idle(Duration.ofSeconds(10));
		Screens.view(main, "overlayStartBtn_timeShift").performClick();
		assertTrue(engine.getTimeShiftPause());
		idle(Duration.ofSeconds(30));
		Screens.view(main, "overlayStartBtn_timeShift").performClick();
		idle(Duration.ofSeconds(2));
		assertFalse(engine.getTimeShiftPause());
		SeekBar bar = Screens.view(main, "seek_bar_timeshift");
		// A bar short of its maximum means playback is behind live, not at the live edge.
		assertTrue(bar.getProgress() < bar.getMax());
		String position = ((TextView) Screens.view(main, "overlay_timeshift_current_time")).getText().toString();
		// Expects "-00:0M:SS", a delay of under ten minutes with one minute digit.
		Matcher delay = Pattern.compile(Pattern.quote(Screens.string(main, "caption_current_position")) + " -00:0(\\d):(\\d\\d)").matcher(position);
		assertTrue(position, delay.matches());
		// Minutes and seconds are turned into a total, e.g. "-00:00:32" gives 0 * 60 + 32 = 32,
		// which must be at least the 30 s paused.
		assertTrue(position, Integer.parseInt(delay.group(1)) * 60 + Integer.parseInt(delay.group(2)) >= 30);

		// pausing longer than the buffer holds (600 MB at 8 Mbit/s, about 10 min): 1023, and the app resumes
		Screens.view(main, "overlayStartBtn_timeShift").performClick();
		// 600 MB is 4800 Mbit, and at 8 Mbit/s that is 600 s, or 10 min. Eleven minutes is more
		// than the buffer holds.
		idle(Duration.ofMinutes(11));
		assertTrue(events.contains(1023));
		assertFalse(engine.getTimeShiftPause());

		// two audio languages: both listed, the chosen one is set in the engine and kept
		main.popUpMultiAudioFragment();
		Activity screen = start.follow();
		assertEquals(2, ((ListView) Screens.view(screen, "list_view")).getCount());
		String shown = Start.describe(screen);
		assertTrue(shown, shown.contains("English") && shown.contains("Spanish"));
		// The list items are the engine's audio language codes as Integers, and row 1 is Spanish.
		int spanish = (Integer) ((ListView) Screens.view(screen, "list_view")).getItemAtPosition(1);
		assertEquals("spa", MultiAudio.getAudioEnc(spanish));
		choose(screen, 1);
		start.follow();
		assertEquals(spanish, engine.getMultiSoundLang());
		// The choice is also stored for the app, not only set in the engine.
		assertEquals(spanish, MultiAudio.loadLangCode(main));

		// subtitles: None, English, English for the hard of hearing, Spanish; the chosen one is on
		main.popUpSubtitleFragment();
		screen = start.follow();
		shown = Start.describe(screen);
		assertEquals(4, ((ListView) Screens.view(screen, "list_view")).getCount());
		assertTrue(shown, shown.contains(Screens.string(screen, "caption_subtitle_none"))
				&& shown.contains(Screens.string(screen, "caption_subtitle_type_hearing_impaired")));
		// Rows are None, English, English for the hard of hearing, Spanish, so row 2 gives "eng"
		// with type 0x20.
		choose(screen, 2);
		start.follow();
		assertTrue(engine.getEnableSubtitle());
		assertEquals("eng", new String(engine.getSubtitleSelection().m_langCode));
		assertEquals(0x20, engine.getSubtitleSelection().m_type);

		// stream info: the PIDs of One HD's video and audio streams
		ReflectionHelpers.callInstanceMethod(main, "popUpStreamInfoFragment");
		screen = start.follow();
		ListView info = Screens.view(screen, "list_view");
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < info.getCount(); i++) {
			StreamInfoFragment.SettingsCell cell = (StreamInfoFragment.SettingsCell) info.getItemAtPosition(i);
			rows.add(cell.title + " / " + cell.subtitle);
		}
		String pid = Screens.string(screen, "caption_pid") + " : ";
		assertTrue(rows.toString(), rows.contains(pid + "101 / H.264 | 25 fps | 1920 X 1080"));
		assertTrue(rows.toString(), rows.contains(pid + "102 / MPEG audio | 48000 Hz | stereo | eng"));
		assertTrue(rows.toString(), rows.contains(pid + "103 / MPEG audio | 48000 Hz | stereo | spa"));
		screen.onBackPressed();
		start.follow();

		// transcoding to standard quality: the box confirms (1004) and the app plays again
		ReflectionHelpers.callInstanceMethod(main, "popUpTranscoding");
		// Row 2 is standard quality: 1000 kbit/s at TRANS_VIDEO_360P.
		choose(start.follow(), 2);
		assertTrue(start.follow() instanceof RootFragmentActivity);
		assertTrue(engine.getTranscodeOnOff());
		assertEquals(1000, engine.getTranscodeBitrate());
		assertEquals(RootFragmentActivity.TRANS_VIDEO_360P, engine.getTranscodeSize());
		T1Status status = new T1Status();
		engine.getStatus(status);
		assertTrue(status.isPlaying);

		// a service with neither audio languages nor subtitles: the lists are empty but for "None"
		List<TvnbChannel> tv = ((AppDelegate) main.getApplication()).getChannelList(1);
		for (int i = 0; i < tv.size(); i++)
			if (tv.get(i).getName().equals("Kids Club")) main.getMoviePlayerFragment().startPlay(i);
		start.follow();
		main.popUpMultiAudioFragment();
		screen = start.follow();
		// With no audio languages the list has no rows at all.
		assertEquals(0, ((ListView) Screens.view(screen, "list_view")).getCount());
		screen.onBackPressed();
		start.follow();
		main.popUpSubtitleFragment();
		screen = start.follow();
		// Only the "None" row is left.
		assertEquals(1, ((ListView) Screens.view(screen, "list_view")).getCount());
	}

	/** Picks a row of the settings list on screen and presses OK. */
	static void choose(Activity screen, int position) {
		ListView list = Screens.view(screen, "list_view");
		// The click runs the list's listener and setItemChecked marks the row, so the choice is
		// seen whichever one the screen reads.
		list.performItemClick(null, position, position);
		list.setItemChecked(position, true);
		Screens.view(screen, "btn_submit").performClick();
	}

	private static void idle(Duration time) {
		// Robolectric runs the main looper tasks due within this span and moves its clock forward;
		// there is no real sleep.
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}
}
