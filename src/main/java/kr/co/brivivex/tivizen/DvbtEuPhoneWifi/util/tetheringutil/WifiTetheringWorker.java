/*
 * Turns the phone's Wi-Fi into an access point and reports whether that access point is on, using
 * WifiManager methods it finds by reflection. The constructor gets the WifiManager and looks up
 * those methods once, and every later call depends on what that lookup found.
 * changeToTetheringMode first checks that the needed methods exist, then switches station Wi-Fi
 * off and asks for a WPA-PSK access point. isTetheringModeOn reads the access point's state code
 * through the same reflective route.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.tetheringutil;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WifiTetheringWorker {

	private static String TAG = "WifiTetheringWorker";

	/**
	 * Each of these stays null when the runtime WifiManager class declares no method with that
	 * name, and the public methods check for that.
	 */
	private Method methodSetWifiApEnabled;
	private Method methodIsWifiApEnabled;
	private Method methodGetWifiApState;
	
	/**
	 * Integer state codes compared with the value returned by the reflective getWifiApState call.
	 */
	private static final int WIFI_AP_STATE_DISABLING = 10;
	private static final int WIFI_AP_STATE_DISABLED = 11;
	private static final int WIFI_AP_STATE_ENABLING = 12;
	private static final int WIFI_AP_STATE_ENABLED = 13;

	private WifiManager wManager;
	
	private Context context;

	public WifiTetheringWorker(Context context) {
		this.context = context;
		wManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Must run after wManager is assigned, because the lookup reflects on wManager's runtime
		// class.
		findHiddenWifiAPMethod();
	}

	/**
	 * Returns false if the methods are missing or ssid or password is null. Returns true once the
	 * reflective call returns without throwing, whatever the framework method itself reports.
	 */
	public boolean changeToTetheringMode(String ssid, String password) {
		boolean isChange = false;
		if (!isTetheringModeAvailable()) {
			return isChange;
		}
		
		if (ssid == null) {
			Log.e(TAG, "ssid is null");
			return isChange;
		}
		
		if (password == null) {
			Log.e(TAG, "password is null");
			return isChange;
		}

		WifiConfiguration config = new WifiConfiguration();
		config.SSID = ssid;
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		config.preSharedKey = password;

		// Station Wi-Fi is switched off before the access point is requested, and it stays off
		// even if the reflective call below throws.
		wManager.setWifiEnabled(false);
		boolean enabled = true;
		try {
			methodSetWifiApEnabled.invoke(wManager, config, enabled);
			isChange = true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		return isChange;
	}

	public boolean isTetheringModeAvailable() {
		// Only setWifiApEnabled and getWifiApState are required here; a missing isWifiApEnabled
		// does not make tethering unavailable.
		if (methodSetWifiApEnabled == null || methodGetWifiApState == null) {
			Log.i(TAG, "Wi-Fi Tethering mode is not supported.");
			return false;
		}
		return true;
	}

	private int getWifiApState() {
		// 0 is returned when the method is missing or the call throws, and it matches none of the
		// state codes.
		int intState = 0;
		if (methodGetWifiApState != null) {
			try {
				intState = ((Integer)methodGetWifiApState.invoke(wManager)).intValue();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		return intState;
	}

	public boolean isTetheringModeOn() {
		int intState = getWifiApState();
		// Only code 13 counts as on, so an access point that is still enabling (12) reports false.
		if (intState == WIFI_AP_STATE_ENABLED) {
			return true;
		} else {
			return false;
		}
	}

	private void findHiddenWifiAPMethod() {

		methodIsWifiApEnabled = null;
		methodSetWifiApEnabled = null;
		methodGetWifiApState = null;

		// getDeclaredMethods lists only methods declared by the runtime class itself, not
		// inherited ones.
		Method[] wmMethods = wManager.getClass().getDeclaredMethods();
		
		// If one name has several overloads, a later one replaces an earlier one until all three
		// names have been found and the loop breaks.
		for (Method method : wmMethods) {
			if (method.getName().equals("setWifiApEnabled")) {
				methodSetWifiApEnabled = method;
				Log.v(TAG, "found setWifiApEnabled method");
			} else if(method.getName().equals("isWifiApEnabled")) {
				methodIsWifiApEnabled = method;
				Log.v(TAG, "found isWifiApEnabled method");
			} else if(method.getName().equals("getWifiApState")) {
				methodGetWifiApState = method;
				Log.v(TAG, "found getWifiApState method");
			}
			
			if(methodIsWifiApEnabled != null && methodSetWifiApEnabled != null && methodGetWifiApState != null) {
				break;
			}
		}			
	}
	
}
