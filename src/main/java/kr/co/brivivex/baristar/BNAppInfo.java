/*
 * Reports app-wide facts read through the BNAppDelegate instance: the package name, the version
 * name from the package manager, and the kind of the currently active network.
 */
package kr.co.brivivex.baristar;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import kr.co.brivivex.baristar.util.BNLogger;

public class BNAppInfo {
	private final static String TAG = BNAppInfo.class.getSimpleName();

	static private BNAppInfo singleton = null;

	public enum ConnectionType {
		TYPE_MOBILE,
		TYPE_WIFI,
		TYPE_UNKNOWN
	}

	public BNAppInfo() {

	}

	/**
	 * Creates one shared instance on the first call. The constructor is public, so other instances
	 * can still be made directly.
	 */
	static public BNAppInfo instance() {
		if (singleton == null) {
			singleton = new BNAppInfo();
		}

		return singleton;
	}

	public String getPackageName() {
		BNAppDelegate appDelegate = BNAppDelegate.getInstance();
		return appDelegate.getPackageName();
	}

	public String getBaseVersion() {
		BNAppDelegate appDelegate = BNAppDelegate.getInstance();
        PackageManager pm = appDelegate.getPackageManager();
        String baseVersion = null;

        try {
        	// Looks up this app's own package. If it is not found, the error is logged and null is
        	// returned.
        	PackageInfo pInfo = pm.getPackageInfo(getPackageName(), 0);
        	baseVersion = pInfo.versionName;

        } catch (NameNotFoundException e) {
        	BNLogger.e(TAG, e.getMessage());
        }

		return baseVersion;
	}

	public ConnectionType getBaseConnectionType() {
		BNAppDelegate appDelegate = BNAppDelegate.getInstance();
		ConnectionType connType = ConnectionType.TYPE_UNKNOWN;

		ConnectivityManager connection = (ConnectivityManager) appDelegate.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connection.getActiveNetworkInfo();

		// no active network
		if (netInfo == null) {
			return connType;
		}

		// Only mobile and Wi-Fi are mapped. Any other active network type stays TYPE_UNKNOWN, the
		// same result as having no network.
		if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			connType = ConnectionType.TYPE_MOBILE;
		} else if(netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			connType = ConnectionType.TYPE_WIFI;
		}

		return connType;
	}
}
