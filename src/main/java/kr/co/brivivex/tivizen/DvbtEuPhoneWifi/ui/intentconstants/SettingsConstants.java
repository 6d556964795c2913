package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.intentconstants;

/**
 * Intent extra keys and values shared by the settings screens. The TYPE_* values are the ones
 * carried under EXTRA_RESULT_TYPE, and each must stay distinct.
 */
public class SettingsConstants {
	
	/**
	 * extra key for the result type.
	 */
	public final static String EXTRA_RESULT_TYPE = "extra_result_type";
	/**
	 * value indicating nothing selected.
	 */
	public final static int TYPE_NOTHING = 0;
	/**
	 * value indicating manual scan method.
	 */
	public final static int TYPE_MANUAL_SCAN = 1;
	/**
	 * value indicating home network being selected.
	 */
	public final static int TYPE_HOME_NETWORK = 2;
	/**
	 * value indicating tethering is selected.
	 */
	public final static int TYPE_TETHERING = 3;

	/**
	 * extra key to check if it's recording
	 */
	public final static String EXTRA_IS_RECORDING	= "extra_is_recording";
	/**
	 * extra key for whether limit over or not
	 */
	public final static String EXTRA_LIMIT_OVER		= "extra_limit_over";
}
