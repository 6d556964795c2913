package host;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.ArrayList;
import java.util.List;

import standin.Broadcast;

/**
 * Host stand-in: the phone's Wi-Fi (Robolectric's WifiManager) as the stand-in's input
 * ({@link Broadcast}) describes it. A scan finds the boxes' own networks and the access points of the
 * input; the phone starts joined to the input's phone wifi (else the first box's network); joining a
 * network (enableNetwork) succeeds when it is in range and the configured key is its password;
 * turning Wi-Fi off leaves the network. Each change is broadcast as the system does.
 */
@Implements(WifiManager.class)
public class ShadowWifi extends ShadowWifiManager {

	/** SSID of the network joined, "" for none; null until read from the input. */
	private String joined;
	private int joinedId = -1;

	/** The networks in range: the boxes' own (a box on a home network has none) and the access points. */
	public static List<Broadcast.Record> inRange(Broadcast air) {
		List<Broadcast.Record> list = new ArrayList<>();
		for (Broadcast.Record box : air.boxes)
			if (Broadcast.networkOf(box).equals(box.string("ssid"))) list.add(box);
		list.addAll(air.aps);
		return list;
	}

	/** The network of that SSID in range, or null. */
	public static Broadcast.Record find(Broadcast air, String ssid) {
		for (Broadcast.Record n : inRange(air))
			if (n.string("ssid").equals(ssid)) return n;
		return null;
	}

	/** The SSID of the network the phone is joined to, "" for none. */
	private String joined() {
		if (joined == null) joined = Broadcast.read().phoneWifi();
		return joined;
	}

	@Implementation
	protected boolean startScan() {
		List<ScanResult> results = new ArrayList<>();
		for (Broadcast.Record n : inRange(Broadcast.read())) {
			int channel = n.values.containsKey("channel") ? n.integer("channel") : 6;
			int signal = n.values.containsKey("signal") ? n.integer("signal") : 100;
			// Unlike a real scan, which reports a measured dBm level, the level here comes from
			// the input's signal: 100 gives -50 and 40 gives -80.
			results.add(ShadowScanResult.newInstance(n.string("ssid"), bssid(n.string("ssid")),
					capabilities(n.string("security")), signal / 2 - 100, 2407 + 5 * channel));
		}
		setScanResults(results);
		return super.startScan();
	}

	@Implementation
	protected WifiInfo getConnectionInfo() {
		WifiInfo info = ShadowWifiInfo.newInstance();
		ShadowWifiInfo shadow = Shadow.extract(info);
		if (joined().isEmpty()) {
			shadow.setSupplicantState(SupplicantState.DISCONNECTED);
		} else {
			shadow.setSSID(joined);
			shadow.setBSSID(bssid(joined));
			shadow.setNetworkId(joinedId);
			shadow.setSupplicantState(SupplicantState.COMPLETED);
		}
		return info;
	}

	@Implementation
	protected boolean enableNetwork(int netId, boolean attemptConnect) {
		boolean enabled = super.enableNetwork(netId, attemptConnect);
		WifiConfiguration config = getWifiConfiguration(netId);
		if (attemptConnect && config != null) {
			String ssid = config.SSID.replace("\"", "");
			Broadcast.Record network = find(Broadcast.read(), ssid);
			joinedId = netId;
			join(network != null && keyMatches(config, network) ? ssid : "");
		}
		return enabled;
	}

	@Implementation
	protected boolean setWifiEnabled(boolean enabled) {
		boolean done = super.setWifiEnabled(enabled);
		if (!enabled && !joined().isEmpty()) join("");
		return done;
	}

	private void join(String ssid) {
		joined = ssid;
		boolean up = !ssid.isEmpty();
		Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
				up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true,
				up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		new Handler(Looper.getMainLooper()).post(() -> RuntimeEnvironment.getApplication().sendBroadcast(intent));
	}

	/** Whether the configured key (WEP key or pre-shared key, quoted or not) is the network's password. */
	private static boolean keyMatches(WifiConfiguration config, Broadcast.Record network) {
		String security = network.values.getOrDefault("security", "none");
		if (security.equals("none")) return true;
		String key = security.equals("WEP") ? config.wepKeys[0] : config.preSharedKey;
		return key != null && key.replaceAll("^\"|\"$", "").equals(network.values.getOrDefault("password", ""));
	}

	/** Scan capabilities for the input's security: none, WEP, WPA or WPA2. */
	private static String capabilities(String security) {
		if (security == null || security.equals("none")) return "[ESS]";
		if (security.equals("WEP")) return "[WEP][ESS]";
		return "[" + security + "-PSK-CCMP][ESS]";
	}

	/** A locally administered BSSID computed from the SSID. */
	public static String bssid(String ssid) {
		// Unlike a real access point's hardware address, this BSSID depends only on the SSID, so
		// networks with the same name share it.
		int h = ssid.hashCode();
		return String.format("02:00:%02x:%02x:%02x:%02x", h >>> 24, (h >> 16) & 0xff, (h >> 8) & 0xff, h & 0xff);
	}
}
