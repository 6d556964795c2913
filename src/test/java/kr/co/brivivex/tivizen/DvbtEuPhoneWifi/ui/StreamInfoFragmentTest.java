/*
 * Checks what the stream info screen lists for the service the engine plays; each test sets the
 * shared engine first, then opens the screen and compares its rows.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.InstantSettingActivity;
import screens.Screens;

@RunWith(RobolectricTestRunner.class)
public class StreamInfoFragmentTest {

	/**
	 * Opens a new screen on each call and flattens every SettingsCell into a "title / subtitle"
	 * string.
	 */
	private static List<String> rows() {
		InstantSettingActivity screen = SettingsScreens.open(new Intent().putExtra("fragment_id", InstantSettingActivity.STREAM_INFO_FRAGMENT));
		ListView list = SettingsScreens.list(screen);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			StreamInfoFragment.SettingsCell cell = (StreamInfoFragment.SettingsCell) list.getItemAtPosition(i);
			rows.add(cell.title + " / " + cell.subtitle);
		}
		return rows;
	}

	@Test
	public void withNothingPlayingTheScreenSaysSo() {
		SettingsScreens.engine(0, 0);
		assertEquals(Arrays.asList("No available stream info exists /  "), rows());
	}

	@Test
	public void aRadioServiceListsOnlyItsAudio() {
		SettingsScreens.engine(482000, 515);
		// A second screen is opened only to read the caption_pid string; a radio service gives two
		// header rows and one audio PID row, with no video row.
		String pid = Screens.string(SettingsScreens.open(new Intent()), "caption_pid");
		assertEquals(Arrays.asList("  /  ", "Audio /  ", pid + " : 301 / MPEG audio | 48000 Hz | stereo | eng"), rows());
	}
}
