package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;

import android.content.Intent;
import android.widget.ListView;

import com.fenlavo.brengine.BREngine;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.InstantSettingActivity;
import screens.Screens;

/** Opens one screen of InstantSettingActivity as the main screen does, on an engine playing a service of the sample input. */
class SettingsScreens {

	/** A fresh engine (no handlers of earlier tests) playing the service of the given frequency (kHz) and id, or none. */
	static BREngine engine(int frequencyKHz, int serviceId) {
		BREngine engine = BREngine.getInstance();
		// BREngine is a single shared instance, so handlers left by earlier tests are dropped
		// here.
		engine.setEventHandler(null);
		engine.initialize("");
		// A service id of 0 or less leaves the engine with nothing tuned or playing.
		if (serviceId > 0) {
			// kHz becomes Hz, e.g. 482000 gives 482000000. This is int arithmetic, so a value
			// above 2147483 kHz would overflow.
			engine.tune("frequency=" + frequencyKHz * 1000 + "; bandwidth=8000000; programNumber=" + serviceId + ";");
			engine.play();
		}
		return engine;
	}

	static InstantSettingActivity open(Intent extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InstantSettingActivity.class).putExtras(extras);
		// setup() takes the activity through create, start and resume, so its fragment is on
		// screen.
		return Robolectric.buildActivity(InstantSettingActivity.class, intent).setup().get();
	}

	static ListView list(InstantSettingActivity screen) {
		return Screens.view(screen, "list_view");
	}
}
