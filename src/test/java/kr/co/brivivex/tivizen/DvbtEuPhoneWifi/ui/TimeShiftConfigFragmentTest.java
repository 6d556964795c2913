/*
 * Checks which time-shift capacity rows are enabled, given the engine's size limit and whether a
 * recording runs, both passed to the screen as extras.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.InstantSettingActivity;

@RunWith(RobolectricTestRunner.class)
public class TimeShiftConfigFragmentTest {

	private static ListAdapter capacities(long limitMB, boolean recording) {
		return SettingsScreens.list(SettingsScreens.open(new Intent()
				.putExtra("fragment_id", InstantSettingActivity.TIMESHIFT_CONFIG_FRAGMENT)
				.putExtra("extra_is_recording", recording)
				.putExtra("extra_limit_over", limitMB))).getAdapter();
	}

	@Test
	public void capacitiesOverTheEnginesLimitAndAllRowsWhileRecordingAreDisabled() {
		SettingsScreens.engine(482000, 513);
		// With a 1100 MB limit, Off, 600 MB and 1.0 GB fit and are enabled, while 1.5 GB and 2.0
		// GB exceed it and are disabled.
		ListAdapter rows = capacities(1100, false); // Off, 600 MB, 1.0 GB, 1.5 GB, 2.0 GB
		assertEquals(5, rows.getCount());
		assertTrue(rows.isEnabled(0) && rows.isEnabled(1) && rows.isEnabled(2));
		assertFalse(rows.isEnabled(3) || rows.isEnabled(4));

		// While recording, Off and 600 MB are disabled even though a 3000 MB limit covers them.
		rows = capacities(3000, true);
		assertFalse(rows.isEnabled(0) || rows.isEnabled(1));
	}
}
