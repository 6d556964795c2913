package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import screens.Screens;
import standin.ShadowBREngine;
import start.Start;

/** The box stops this app's play because another phone uses it (TUNE events: changed by others, exclusive mode). */
@RunWith(RobolectricTestRunner.class)
public class TuneEventsTest {

	@Test
	public void anotherPhoneChangesTheChannelOrTakesTheBoxForAWhile() {
		Start start = new Start();
		Activity screen = Screens.startAndScan(start, "United Kingdom");
		Screens.submitDialog(); // the HD channel notice: Continue
		screen = start.follow();
		ShadowBREngine box = Shadow.extract(((AppDelegate) screen.getApplication()).getTvnbEngine());

		// another phone tunes the box to Kids Club: the app says so and follows to that channel
		box.otherClientTunes(506000000, 770);
		// The message is checked before follow(), which moves on to the new channel and takes the
		// message away.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		String changing = Screens.string(screen, "message_channel_changing_by_other");
		assertTrue(Start.describe(screen), Start.describe(screen).contains(changing));
		screen = start.follow();
		// 506000000 Hz with programNumber 770 is Kids Club.
		assertTrue(lastTune(box), lastTune(box).endsWith("frequency=506000000; bandwidth=8000000; programNumber=770;"));
		assertEquals("Kids Club", ((TextView) Screens.view(screen, "overlay_channel_title")).getText().toString());
		assertFalse(Start.describe(screen).contains(changing));

		// another phone takes the box: play stops and the app says so until the box is given back, then plays again
		box.otherClientExclusive(1);
		screen = start.follow();
		String taken = Screens.string(screen, "message_exclusive_mode_on_by_other");
		assertTrue(Start.describe(screen), Start.describe(screen).contains(taken));
		// No decoder remains while another phone holds the box.
		assertNull(box.decoder());
		int tunes = box.tunes().size();
		box.otherClientExclusive(0);
		screen = start.follow();
		assertFalse(Start.describe(screen).contains(taken));
		// Giving the box back causes exactly one new tune, to the same Kids Club service.
		assertEquals(tunes + 1, box.tunes().size());
		assertTrue(lastTune(box), lastTune(box).endsWith("programNumber=770;"));
	}

	private static String lastTune(ShadowBREngine box) {
		List<String> tunes = box.tunes();
		return tunes.get(tunes.size() - 1);
	}
}
