/*
 * Checks, under Robolectric, how TivizenService hands a video view between a screen's view group
 * and a small floating window of its own, and how the call state drives the music stream's mute.
 * The video view has one parent at a time: moveVideoViewToHomeScreen moves it into
 * getVideoViewContainer, whose window layout params set its size, and moveVideoViewToViewGroup
 * puts it back into a given group. The floating container shows as attached or detached only after
 * the main looper idles, so each attach check follows an idle. Destroying the service takes a
 * shown window down with it.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class BackgroundPlayTest {

	@Test
	public void theSmallPlayerWindowTakesTheVideoAtItsRatioAndGivesItBack() {
		TivizenService service = Robolectric.buildService(TivizenService.class).create().get();
		FrameLayout screen = new FrameLayout(service);
		FrameLayout video = new FrameLayout(service);
		screen.addView(video);

		service.moveVideoViewToHomeScreen(video, 0); // no size known: 240dp wide, 16:9
		WindowManager.LayoutParams window = (WindowManager.LayoutParams) service.getVideoViewContainer().getLayoutParams();
		// At density 1, a size of 0 gives 240 px wide and (int) (240 * 9 / 16) = 135 px high;
		// converting through the display metrics keeps the check valid at other densities.
		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240, service.getResources().getDisplayMetrics());
		assertEquals(width, window.width);
		assertEquals((int) (width * 9f / 16f), window.height);
		assertSame(service.getVideoViewContainer(), video.getParent());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(service.getVideoViewContainer().isAttachedToWindow());

		// Moving back must put the view into the screen and take the floating window away; the
		// window shows as detached after the next idle.
		service.moveVideoViewToViewGroup(video, screen, 0);
		assertSame(screen, video.getParent());
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(service.getVideoViewContainer().isAttachedToWindow());
	}

	@Test
	public void theSmallPlayerWindowIsOnlyRemovedWhenShownAndGoesWithTheService() {
		ServiceController<TivizenService> controller = Robolectric.buildService(TivizenService.class).create();
		TivizenService service = controller.get();
		FrameLayout screen = new FrameLayout(service);
		FrameLayout swipePage = new FrameLayout(service);
		FrameLayout video = new FrameLayout(service);
		swipePage.addView(video);

		// the player comes back while the video is on a swipe page: no small window to take away
		service.moveVideoViewToViewGroup(video, screen, 0);
		// The video came from a plain view group and no window was added, yet the move still
		// works.
		assertSame(screen, video.getParent());

		// the service ends while the small window shows: the window goes with it
		service.moveVideoViewToHomeScreen(video, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(service.getVideoViewContainer().isAttachedToWindow());
		// Destroying through the controller is what detaches the window checked below.
		controller.destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(service.getVideoViewContainer().isAttachedToWindow());
	}

	@Test
	public void aCallMutesTheSoundUntilItEnds() {
		Context app = RuntimeEnvironment.getApplication();
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		// Ringing alone leaves the music stream audible; only off-hook mutes it, and idle unmutes
		// it again.
		assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
	}
}
