/*
 * Checks that the subtitle screen checks the engine's current subtitle and that choosing None
 * turns subtitles off and stores that choice.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.fenlavo.brengine.BREngine;
import com.fenlavo.brengine.subtitle.SubtitleSelection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.InstantSettingActivity;
import screens.Screens;

@RunWith(RobolectricTestRunner.class)
public class SubtitleFragmentTest {

	@Test
	public void theCurrentSubtitleIsCheckedByLanguageAndTypeAndNoneTurnsSubtitlesOff() {
		BREngine engine = SettingsScreens.engine(482000, 513); // One HD: eng, eng for the hard of hearing, spa
		SubtitleSelection hardOfHearing = new SubtitleSelection();
		hardOfHearing.setSelection("eng".getBytes(), (byte) 0x20);
		engine.setEnableSubtitle(true);
		engine.setSubtitleSelection(hardOfHearing);

		InstantSettingActivity screen = SettingsScreens.open(new Intent().putExtra("fragment_id", InstantSettingActivity.SUBTITLE_FRAGMENT));
		// Rows are None, English, English for the hard of hearing and Spanish; matching by
		// language alone would also fit row 1, so row 2 shows the type 0x20 is compared too.
		assertEquals(2, SettingsScreens.list(screen).getCheckedItemPosition());

		SettingsScreens.list(screen).performItemClick(null, 0, 0);
		Screens.view(screen, "btn_submit").performClick();
		assertFalse(engine.getEnableSubtitle());
		// The -1 default tells a stored 0 for None apart from no stored value at all.
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(screen).getInt("Subtitle", -1));
	}
}
