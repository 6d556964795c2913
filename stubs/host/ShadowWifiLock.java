package host;

import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * Host stand-in: Robolectric's Wi-Fi lock, which the app logs with toString(). Robolectric's own lock
 * has no binder, so the framework's toString() fails on it; this one describes the lock plainly.
 */
@Implements(WifiManager.WifiLock.class)
public class ShadowWifiLock extends ShadowWifiManager.ShadowWifiLock {

	/**
	 * The framework's WifiLock.toString() also gives the lock's identity hash and its reference
	 * counting; this one gives only whether the lock is held.
	 */
	@Implementation
	public String toString() {
		return "WifiLock{held=" + isHeld() + "}";
	}
}
