/*
 * Checks which quality row the transcoding screen checks for the engine's transcoding settings,
 * opening a new screen after each engine change.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.fenlavo.brengine.BREngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.InstantSettingActivity;

@RunWith(RobolectricTestRunner.class)
public class TranscodingFragmentTest {

	private static int checkedRow() {
		return SettingsScreens.list(SettingsScreens.open(new Intent().putExtra("fragment_id", InstantSettingActivity.TRANSCODING_FRAGMENT)))
				.getCheckedItemPosition();
	}

	@Test
	public void theBoxsTranscodingShowsAsOriginalHighOrStandardQuality() {
		BREngine engine = SettingsScreens.engine(482000, 513);
		assertEquals(0, checkedRow());
		// Transcoding on at bitrate 2000 with size 1 maps to row 1, and bitrate 1000 with size 2
		// maps to row 2.
		engine.setTranscodeOnOff(true);
		engine.setTranscodeBitrate(2000);
		engine.setTranscodeSize(1);
		assertEquals(1, checkedRow());
		engine.setTranscodeBitrate(1000);
		engine.setTranscodeSize(2);
		assertEquals(2, checkedRow());
	}
}
