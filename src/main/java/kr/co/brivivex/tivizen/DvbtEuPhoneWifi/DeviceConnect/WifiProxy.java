/*
 * Wraps the platform WifiManager so the app can scan for access points whose SSIDs begin with
 * configured prefixes and then join one of them. The constructor registers a receiver on the
 * application context. Scan-result broadcasts fill ssidList and the shared
 * BREngineAdapter.scanResultList, and network-state broadcasts set currentSSID once the link
 * matches ssidToConnect. Callers run startSSIDScan, poll isScanSSIDFinished, then call
 * acquireConnectSSID with a chosen ScanResult and password, and finally unregisterReceiver. Scan
 * results are consumed only while the scanSSIDFinished flag says a scan requested here is pending.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.DeviceConnect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.brengine.BREngineAdapter;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.WifiUtil;

public class WifiProxy {

	private static final String TAG = "WifiProxy";
	/**
	 * False from startSSIDScan until the next scan-result broadcast is processed or the scan
	 * request fails; it starts true so broadcasts that arrive before any request are ignored.
	 */
	private boolean scanSSIDFinished;

	/**
	 * Quote-stripped SSIDs that passed the BASIC prefix filter in the latest processed scan;
	 * cleared at the start of each processing.
	 */
	private List<String> ssidList = new ArrayList<String>();
	/**
	 * Raw SSID of the last network enabled by acquireConnectSSID; network-state broadcasts compare
	 * the live connection against it.
	 */
	private String ssidToConnect = "";

	public boolean isScanSSIDFinished() {
		return scanSSIDFinished;
	}

	/**
	 * Stays empty until a CONNECTED broadcast confirms the link to ssidToConnect, and is reset to
	 * empty on each new acquireConnectSSID.
	 */
	private String currentSSID = "";
	private WifiManager wifiMgr;
	private Context context;
	/**
	 * Stored upper-cased so isFilteredSSID can match case-insensitively by upper-casing only the
	 * candidate SSID.
	 */
	private String[] ssidFilters;

	public static enum FILTER_TYPE {
		NONE, BASIC,
	};

	public WifiProxy(Context context, String[] ssidFilters) {
		this.context = context;
		this.scanSSIDFinished = true;

		// For example, a filter "TiVizen" is stored as "TIVIZEN".
		this.ssidFilters = new String[ssidFilters.length];
		for (int i = 0; i < ssidFilters.length; i++) {
			this.ssidFilters[i] = ssidFilters[i].toUpperCase();
		}

		wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		WifiInfo nInfo = wifiMgr.getConnectionInfo();

		// Only logs the state; no field is set, so currentSSID stays empty even when a connection
		// already exists.
		if (WifiInfo.getDetailedStateOf(nInfo.getSupplicantState()) == NetworkInfo.DetailedState.CONNECTED) {
			String SSID = nInfo.getSSID();
			BNLogger.i(TAG, "SSID = %s", SSID);
		} else {
			BNLogger.i(TAG, "SSID: No connection");
		}

		IntentFilter filter = new IntentFilter();

		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

		// Registered on the application context so it is not tied to the given context's lifetime;
		// it must be paired with unregisterReceiver.
		context.getApplicationContext().registerReceiver(
				wifiBroadcastReceiver, filter);

	}

	public String getCurrentSSID() {
		return this.currentSSID;
	}

	/**
	 * Returns the quote-stripped SSID when the supplicant's detailed state is CONNECTED or
	 * OBTAINING_IPADDR, and null for any other state or any exception.
	 */
	public String getConnectedSSID() {
		try {
			WifiInfo nInfo = wifiMgr.getConnectionInfo();

			BNLogger.i(TAG, "ConnectionInfo: " + nInfo.getSSID());

			NetworkInfo.DetailedState nds = WifiInfo.getDetailedStateOf(nInfo
					.getSupplicantState());

			if (nds == NetworkInfo.DetailedState.CONNECTED
					|| nds == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
				BNLogger.i(TAG, "SSID is VALID...");
				return removeQuotationMarks(nInfo.getSSID());
			}
			BNLogger.i(TAG, "SSID is INVALID...");
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	/**
	 * NONE accepts every SSID. In BASIC, a missing prefix match falls through to default and
	 * returns false; for example "tivizen_01" becomes "TIVIZEN_01", which starts with "TIVIZEN"
	 * and is accepted.
	 */
	public boolean isFilteredSSID(FILTER_TYPE filterType, String ssid) {
		switch (filterType) {
		case NONE:
			return true;
		case BASIC:
			for (int i = 0; i < ssidFilters.length; i++) {
				if (ssid.toUpperCase().startsWith(ssidFilters[i])) {
					return true;
				}
			}
		default:
			return false;
		}
	}

	/**
	 * Dispatches the two actions registered in the constructor; other actions are ignored.
	 */
	BroadcastReceiver wifiBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				processScanResultActionBroadcast();
			} else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				processNetworkStateChangedActionBroadcast(intent);
			}
		}
	};

	/**
	 * Does nothing unless a scan is pending. Empty SSIDs are skipped, and an SSID rejected by the
	 * filter that still begins with "tivizen" in any letter case sets
	 * BREngineAdapter.isFoundOthers.
	 */
	public void processScanResultActionBroadcast() {
		BNLogger.w("DEBUG", "scanSSIDFinished: %s", scanSSIDFinished);

		if (!scanSSIDFinished) {
			ssidList.clear();

			List<ScanResult> ssList = new ArrayList<ScanResult>();

			BNLogger.w("WIFITEST", "== WIFI LIST ==");
			for (ScanResult ss : wifiMgr.getScanResults()) {
				BNLogger.w("WIFITEST", "{%s %s}", ss.SSID, ss.capabilities);
				String newSSID = ss.SSID;
				newSSID = removeQuotationMarks(newSSID);
				if (!TextUtils.isEmpty(newSSID)
						&& isFilteredSSID(FILTER_TYPE.BASIC, newSSID)) {
					ssidList.add(newSSID);
					ssList.add(ss);
				} else {
					if (newSSID.toLowerCase().startsWith("tivizen")) // 다른 와이파이를 찾았을때
					{
						BREngineAdapter.isFoundOthers = true;
					}
				}
			}

			// Replaces the shared list's contents in place rather than swapping the reference, so
			// code already holding the list sees the new results.
			BREngineAdapter.scanResultList.clear();
			BREngineAdapter.scanResultList.addAll(ssList);

			// Set only after the shared list is filled, so a poller that sees true reads complete
			// results.
			this.scanSSIDFinished = true;
		}
	}

	/**
	 * Removes every double quote, not only surrounding ones; unlike removeQuotationMark it throws
	 * on null.
	 */
	private String removeQuotationMarks(String ssid) {
		return ssid.replace("\"", "");
	}

	/**
	 * Only the CONNECTED state acts. When the supplicant is COMPLETED and the live SSID equals
	 * ssidToConnect after quote stripping, currentSSID is recorded; other states leave it
	 * unchanged.
	 */
	public void processNetworkStateChangedActionBroadcast(Intent intent) {
		NetworkInfo netInfo = (NetworkInfo) intent.getExtras().get(
				WifiManager.EXTRA_NETWORK_INFO);

		if (netInfo != null) {
			NetworkInfo.State state = netInfo.getState();

			// Change Network State
			switch (state) {
			case CONNECTED:
				if (wifiMgr.getConnectionInfo().getSupplicantState() == SupplicantState.COMPLETED) {
					if (removeQuotationMark(
							wifiMgr.getConnectionInfo().getSSID()).equals(
							removeQuotationMark(ssidToConnect))) {
						BNLogger.i(TAG, "Wifi Connect Receiver Connected");
						// Takes ssidToConnect as stored, which is the raw scan-result SSID.
						currentSSID = ssidToConnect;
					}
				}
				break;
			case DISCONNECTED:
			case CONNECTING:
			case SUSPENDED:
			case DISCONNECTING:
			case UNKNOWN:
			default:
				break;
			}

		}
	}

	public boolean isInterfaceEnabled() {
		return wifiMgr.isWifiEnabled();
	}

	public void setInterfaceEnabled(boolean enabled) {
		wifiMgr.setWifiEnabled(enabled);
	}

	/**
	 * Clears isFoundOthers and opens the pending-scan window. If startScan returns false or
	 * throws, the flag is reset so a poller does not wait for a broadcast that will not come.
	 */
	public void startSSIDScan() {
		BREngineAdapter.isFoundOthers = false;

		this.scanSSIDFinished = false;

		try {
			boolean ret = wifiMgr.startScan();
			BNLogger.i("DEBU", "wifiManager.startScan()/ret:%s", ret);
			if (!ret) {
				this.scanSSIDFinished = true;
			}
		} catch (Exception e) {
			this.scanSSIDFinished = true;
		}
	}

	/**
	 * The platform throws IllegalArgumentException when unregistering a receiver that is not
	 * registered, so call this once per instance.
	 */
	public void unregisterReceiver() {
		if (wifiBroadcastReceiver != null) {
			context.getApplicationContext().unregisterReceiver(
					wifiBroadcastReceiver);
		}
	}

	/**
	 * Linear search of the current scan results by quote-stripped SSID, returning the first match;
	 * it returns null when nothing matches, when the list is null or on any exception.
	 */
	public ScanResult getScanResultOfSSID(String P2P_SSID) {
		BNLogger.FUNCTION_START(TAG);
		try {
			List<ScanResult> scanResult = wifiMgr.getScanResults();
			if (scanResult == null)
				return null;

			for (ScanResult result : wifiMgr.getScanResults()) {
				if (removeQuotationMark(result.SSID).equals(
						removeQuotationMark(P2P_SSID))) {
					BNLogger.FUNCTION_RETURN(TAG);
					return result;
				}
			}
		} catch (Exception e) {
			return null;
		}

		BNLogger.FUNCTION_RETURN(TAG);
		return null;
	}

	/**
	 * True only when ConnectivityManager reports Wi-Fi connected and the connection's SSID equals
	 * the selected result's; any exception yields false.
	 */
	public boolean isConnectedSSID(ScanResult selectedScanResult) {
		BNLogger.FUNCTION_START(TAG);
		try {
			ConnectivityManager cMgr = (ConnectivityManager) context
					.getApplicationContext().getSystemService(
							Context.CONNECTIVITY_SERVICE);

			NetworkInfo nInfo = cMgr
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (nInfo.isConnected()) {
				if (removeQuotationMark(wifiMgr.getConnectionInfo().getSSID())
						.equals(removeQuotationMark(selectedScanResult.SSID))) {
					BNLogger.FUNCTION_RETURN(TAG, true);
					return true;
				}
			}
		} catch (Exception e) {
			return false;
		}
		BNLogger.FUNCTION_RETURN(TAG, false);
		return false;
	}

	/**
	 * Needs at least one character, so an empty string gives false.
	 */
	public boolean isHex(String input) {
		if (input.matches("[a-fA-F0-9]+"))
			return true;
		else
			return false;
	}

	/**
	 * Wraps the value in double quotes, the form WifiConfiguration uses for textual SSIDs and
	 * keys.
	 */
	public String quote(String sssid) {
		return String.format("\"%s\"", sssid);
	}

	/**
	 * Strips at most one leading and one trailing quote, each only while the string is longer than
	 * one character: "\"abc\"" becomes "abc", but a lone "\"" is returned unchanged.
	 */
	public String unquote(String cstr) {
		if (cstr.length() > 1 && cstr.charAt(0) == '"')
			cstr = cstr.substring(1);
		if (cstr.length() > 1 && cstr.charAt(cstr.length() - 1) == '"')
			cstr = cstr.substring(0, cstr.length() - 1);
		return cstr;
	}

	/**
	 * Reuses a saved configuration with the same SSID when the password is empty or its removal
	 * fails; otherwise it builds a fresh one. For example, a saved network with a new non-empty
	 * password is removed and re-added with that password.
	 */
	private Integer getNetworkIdFromScannedAP(ScanResult selectedScanResult,
			String password) {
		BNLogger.FUNCTION_START(TAG);
		Integer networkId;
		boolean bAlreadyRegitstered = false;
		WifiConfiguration config = null;
		for (int i = 0; i < wifiMgr.getConfiguredNetworks().size(); i++) {
			if (removeQuotationMark(wifiMgr.getConfiguredNetworks().get(i).SSID)
					.equals(removeQuotationMark(selectedScanResult.SSID))) {
				bAlreadyRegitstered = true;
				config = wifiMgr.getConfiguredNetworks().get(i);
				break;
			}
		}

		// Short-circuit evaluation means removeNetwork runs only when a saved entry exists and a
		// password was given.
		if (bAlreadyRegitstered
				&& (TextUtils.isEmpty(password) || !wifiMgr
						.removeNetwork(config.networkId))) {
			networkId = config.networkId;
		} else {
			config = new WifiConfiguration();

			config.BSSID = selectedScanResult.BSSID;
			config.SSID = "\"" + selectedScanResult.SSID + "\"";

			config.allowedAuthAlgorithms.clear();
			config.allowedKeyManagement.clear();
			config.allowedGroupCiphers.clear();
			config.allowedPairwiseCiphers.clear();
			config.allowedProtocols.clear();

			WifiUtil wifiUtil = WifiUtil.getInstance();

			WifiUtil.SECURE_TYPE type = wifiUtil
					.convertToSecureType(selectedScanResult.capabilities);
			switch (type) {
			case OPEN:
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				break;
			case WEP:
				// Hex keys of 10, 26 or 58 digits are passed raw; anything else is quoted as
				// ASCII, so "abcde" becomes "\"abcde\"".
				int CCI = password.length();
				if (((CCI == 10) || (CCI == 26) || (CCI == 58))
						&& isHex(password))
					config.wepKeys[0] = password;
				else
					config.wepKeys[0] = quote(password);
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
				config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
				config.allowedAuthAlgorithms
						.set(WifiConfiguration.AuthAlgorithm.OPEN);
				config.allowedAuthAlgorithms
						.set(WifiConfiguration.AuthAlgorithm.SHARED);
				config.allowedPairwiseCiphers
						.set(WifiConfiguration.PairwiseCipher.CCMP);
				config.allowedPairwiseCiphers
						.set(WifiConfiguration.PairwiseCipher.TKIP);
				config.allowedGroupCiphers
						.set(WifiConfiguration.GroupCipher.WEP40);
				config.allowedGroupCiphers
						.set(WifiConfiguration.GroupCipher.WEP104);
				break;
			case PSK:
				// Exactly 64 hex digits are taken as a raw key; any other password is quoted as a
				// passphrase.
				if (password.matches("[0-9A-Fa-f]{64}"))
					config.preSharedKey = password;
				else
					config.preSharedKey = quote(password);

				config.allowedAuthAlgorithms
						.set(WifiConfiguration.AuthAlgorithm.OPEN);
				config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
				config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
				config.allowedKeyManagement
						.set(WifiConfiguration.KeyMgmt.WPA_PSK);
				config.allowedKeyManagement
						.set(WifiConfiguration.KeyMgmt.WPA_EAP);
				config.allowedPairwiseCiphers
						.set(WifiConfiguration.PairwiseCipher.TKIP);
				config.allowedPairwiseCiphers
						.set(WifiConfiguration.PairwiseCipher.CCMP);
				config.allowedGroupCiphers
						.set(WifiConfiguration.GroupCipher.TKIP);
				config.allowedGroupCiphers
						.set(WifiConfiguration.GroupCipher.CCMP);
				break;
			// EAP networks get only SSID and BSSID, with no key management set.
			case EAP:
				break;
			default:
				break;
			}

			// The platform returns -1 from addNetwork when the configuration is rejected.
			networkId = wifiMgr.addNetwork(config);
		}
		BNLogger.FUNCTION_RETURN(TAG, "%d", networkId);
		return networkId;
	}

	/**
	 * Returns true once the network is enabled and saved, not once it is connected. Connection is
	 * confirmed later by the network-state broadcast, which is why ssidToConnect is set and
	 * currentSSID is cleared here.
	 */
	public boolean acquireConnectSSID(ScanResult selectedScanResult,
			String password) {

		Integer netWorkId = getNetworkIdFromScannedAP(selectedScanResult,
				password);
		if (netWorkId != null) {
			try {
				if (!wifiMgr.enableNetwork(netWorkId, true)) {
					BNLogger.e(TAG, "Cannot Connect to Selected Device");
					return false;
				}
				wifiMgr.saveConfiguration();

				ssidToConnect = selectedScanResult.SSID;
				currentSSID = "";
			} catch (Exception e) {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Returns descriptive strings instead of null when the manager or the connection info is
	 * missing.
	 */
	public String getWifiMacAddress() {
		String macAddr = null;
		if (wifiMgr == null) {
			return "WifiProxyNotInitialized";
		} else {
			WifiInfo wInfo = wifiMgr.getConnectionInfo();
			if (wInfo == null) {
				return "WifiMgrReturnsNULLInfo";
			} else {
				macAddr = wifiMgr.getConnectionInfo().getMacAddress();
			}
		}
		return macAddr;
	}

	/**
	 * Null-tolerant form used for SSID comparisons: null becomes an empty string, so the following
	 * equals call cannot throw.
	 */
	public String removeQuotationMark(String src) {
		if (src != null)
			return src.replaceAll("\"", "");
		else
			return "";
	}

}
