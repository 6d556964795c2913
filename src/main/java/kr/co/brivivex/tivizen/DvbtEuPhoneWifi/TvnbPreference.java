/*
 * Holds app settings in fields, loaded from the default SharedPreferences by init, which the
 * constructor calls. Each setter updates its field and writes its key synchronously with commit.
 * Getters return only the cached fields, so a write made elsewhere is not seen until init runs
 * again. The device SSID and password are loaded only for the two Wi-Fi port unit types.
 * getSelectedCountryCode falls back to a country looked up by a stored index when no code is
 * saved.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.brengine.BREngineAdapter;

public class TvnbPreference {
	private static final String TAG = "TvnbPreference";

	/**
	 * Saved by ordinal, so reordering these constants changes the meaning of values already
	 * stored.
	 */
	public enum ChannelModeType {
		AUTO, MANUAL,
	}

	private String deviceSSID;
	private String devicePassword;
	private ChannelModeType channelMode;
	private int currentChIndex;
	private int currentFlIndex;
	private int selectedPlayType;
	/**
	 * These defaults hold only until init, which replaces them with the stored values or the same
	 * defaults.
	 */
	private boolean bBluetoothMsgShow = true;
	private boolean bUnderJellyBeanMsgShow = true;
	private boolean bHasEverPaired;
	private boolean bHdChannelMsgShow = true;
	private boolean bAutoRotate = true;
	private boolean bBackgroundPlayMode = true;
	private int nSelectedCountry;
	private String selectedCountryCode;

	private boolean enableCaption;

	/**
	 * Maps a stored ordinal back to its constant. A stored value outside 0..1 would throw
	 * ArrayIndexOutOfBoundsException in init.
	 */
	public ChannelModeType[] channelModeType = ChannelModeType.values();

	protected Context mContext;

	public TvnbPreference(Context context) {
		mContext = context;
		init();
	}

	/**
	 * Reloads every field from storage and can be called again to pick up values written by other
	 * instances.
	 */
	public void init() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);

		// For other unit types, the SSID and password fields keep their previous values, which are
		// null on first construction.
		if(BREngineAdapter.getUnitType() == BREngineAdapter.UNIT_TYPE.DVBT_WIFI_PORT9961
				|| BREngineAdapter.getUnitType() == BREngineAdapter.UNIT_TYPE.DVBT_WIFI_PORT9981) {
			deviceSSID = pref.getString("TVNB_DEVICE_SSID", "");
			devicePassword = pref.getString("TVNB_DEVICE_PASSWORD", "");
		}

		int res = pref.getInt("TVNB_CHANNEL_MODE_KEY", ChannelModeType.AUTO.ordinal());
		channelMode = channelModeType[res];

		// -1 means no channel or file index has been saved yet.
		currentChIndex = pref.getInt("TVNB_CURRENT_CHANNEL_INDEX_KEY", -1);
		currentFlIndex = pref.getInt("TVNB_CURRENT_FILE_INDEX", -1);
		// Defaults to 1 when nothing has been stored.
		selectedPlayType = pref.getInt("SELECTED_PLAY_CHANNEL", 1);

		bBluetoothMsgShow = pref.getBoolean("BLUETOOTH_MSG", true);
		bHasEverPaired = pref.getBoolean("EVER_SSID_PAIRED", false);
		bHdChannelMsgShow = pref.getBoolean("HDCHANNEL_MSG", true);
		bAutoRotate = pref.getBoolean("AUTO_ROTATE_SCREEN", true);
		bBackgroundPlayMode = pref.getBoolean("BACKGROUND_PLAY_MODE", true);
		bUnderJellyBeanMsgShow = pref.getBoolean("UNDER_JELLYBEAN_MSG", true);

		// -1 means no country index is stored, and a null code makes getSelectedCountryCode use
		// the index fallback.
		nSelectedCountry = pref.getInt("SELECTED_COUNTRY", -1);
		selectedCountryCode = pref.getString("SELECTED_COUNTRY_CODE", null);

		enableCaption = pref.getBoolean("TVNB_ENABLE_CAPTION_KEY", false);
		BNLogger.i(TAG, "\t pref: enable caption=" + enableCaption);
	}

	public String getLastDeviceSSID() {
		return deviceSSID;
	}

	/**
	 * commit writes to disk on the calling thread before returning. The same pattern is used by
	 * every setter below.
	 */
	public void setLastDeviceSSID(String deviceSSID) {
		this.deviceSSID = deviceSSID;

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("TVNB_DEVICE_SSID", deviceSSID);
		editor.commit();
	}

	public String getDevicePassword() {
		return devicePassword;
	}

	public void setDevicePassword(String devicePassword) {
		this.devicePassword = devicePassword;

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("TVNB_DEVICE_PASSWORD", devicePassword);
		editor.commit();
	}

	public ChannelModeType getChannelMode() {
		return channelMode;
	}

	public void setChannelMode(ChannelModeType channelMode) {
		this.channelMode = channelMode;

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("TVNB_CHANNEL_MODE_KEY", channelMode.ordinal());
		editor.commit();
	}

	public int getCurrentChIndex() {
		return currentChIndex;
	}

	public void setCurrentChIndex(int currentChIndex) {
		this.currentChIndex = currentChIndex;

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("TVNB_CURRENT_CHANNEL_INDEX_KEY", currentChIndex);
		editor.commit();
	}

	public int getCurrentFlIndex() {
		return currentFlIndex;
	}

	public void setCurrentFlIndex(int currentFlIndex) {
		this.currentFlIndex = currentFlIndex;

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("TVNB_CURRENT_FILE_INDEX", currentFlIndex);
		editor.commit();
	}

	/**
	 * Writes only when the value changes, so repeated calls with the current value cause no disk
	 * write.
	 */
	public void setSelectedPlayType(int selectedpalyChannel) {
		if (selectedPlayType != selectedpalyChannel) {
			this.selectedPlayType = selectedpalyChannel;
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt("SELECTED_PLAY_CHANNEL", selectedpalyChannel);
			editor.commit();
		}
	}

	public int getSelectedPlayType() {
		return selectedPlayType;
	}

	public void setBluetoothMsgShow(boolean isBluetoothMsgShow) {
		this.bBluetoothMsgShow = isBluetoothMsgShow;

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("BLUETOOTH_MSG", isBluetoothMsgShow);
		editor.commit();
	}

	public boolean isBluetoothMsgShow() {
		return bBluetoothMsgShow;
	}
	
	/**
	 * Unlike the other setters, the name starts with a capital letter; callers must use this exact
	 * spelling.
	 */
	public void SetIsUnderJellyBeanMsgShow(boolean showUnderJellyBeanMsg) {
		this.bUnderJellyBeanMsgShow = showUnderJellyBeanMsg;

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("UNDER_JELLYBEAN_MSG", showUnderJellyBeanMsg);
		editor.commit();
	}

	public boolean isUnderJellyBeanMsgShow() {
		return bUnderJellyBeanMsgShow;
	}

	public boolean isCaptionEnabled() {
		return enableCaption;
	}

	public void setEnableCaption(boolean enable) {
		this.enableCaption = enable;

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("TVNB_ENABLE_CAPTION_KEY", enable);
		editor.commit();
	}

	/**
	 * The field is assigned first and then stored, so the cached value and the stored value match.
	 */
	public void setHasEverPaired(boolean bPaired) {
		this.bHasEverPaired = bPaired;

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("EVER_SSID_PAIRED", bHasEverPaired);
		editor.commit();
	}

	public boolean hasEverPaired() {
		return bHasEverPaired;
	}

	public void setHdChannelMsgShow(boolean isHdChannelMsgShow) {
		this.bHdChannelMsgShow = isHdChannelMsgShow;

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("HDCHANNEL_MSG", isHdChannelMsgShow);
		editor.commit();
	}

	public boolean isHdChannelMsgShow() {
		return bHdChannelMsgShow;
	}

	public void setAutoRotate(boolean isAutoRotate) {
		this.bAutoRotate = isAutoRotate;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("AUTO_ROTATE_SCREEN", bAutoRotate);
		editor.commit();
	}

	public boolean isAutoRotate() {
		return bAutoRotate;
	}
	
	public void setBackgroundPlayMode(boolean isBackgroundPlayMode) {
		this.bBackgroundPlayMode = isBackgroundPlayMode;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("BACKGROUND_PLAY_MODE", bBackgroundPlayMode);
		editor.commit();
	}

	public boolean isBackgroundPlayMode() {
		return bBackgroundPlayMode;
	}

	/**
	 * A null or empty code removes the key, but the field still keeps the argument. After
	 * setSelectedCountryCode(""), the getter returns "" until the next init, which reads null and
	 * uses the fallback.
	 */
	public void setSelectedCountryCode(String countryCode) {
		selectedCountryCode = countryCode;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = pref.edit();
		if (!TextUtils.isEmpty(countryCode)) {
			editor.putString("SELECTED_COUNTRY_CODE", selectedCountryCode);
			editor.commit();
		} else {
			editor.remove("SELECTED_COUNTRY_CODE").commit();
		}
	}

	public String getSelectedCountryCode() {
		// Only null triggers the fallback; an empty string is returned as it is.
		return selectedCountryCode == null ? getCodeFromPrevVersion() : selectedCountryCode;
	}

	// maps the stored country index to a code via the "old_country_name_code" array
	public String getCodeFromPrevVersion() {
		// Returns null when the index is negative, past the end of the array, or when the resource
		// lookup throws, because the exception is swallowed. For example, index 3 with a ten-entry
		// array gives element 3.
		String s = null;
		int nCountry = getSelectedCountry();
		if (nCountry >= 0) {
			try {
				String[] countryArray = BNResourceManager.localizedStringArray("old_country_name_code");
				if (nCountry < countryArray.length) {
					s = countryArray[nCountry];
				}
			} catch (Exception e) {
			}
		}
		return s;
	}

	/**
	 * This class never writes SELECTED_COUNTRY; init only reads it, so the index comes from
	 * storage written elsewhere.
	 */
	public int getSelectedCountry() {
		return nSelectedCountry;
	}
}
