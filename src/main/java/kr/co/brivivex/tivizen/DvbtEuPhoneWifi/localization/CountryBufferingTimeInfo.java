/*
 * Gives the PES buffering time in milliseconds for a country code: RU 3500, IN 3800, IR 4500, and
 * 2400 otherwise, including null.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.localization;

import kr.co.brivivex.baristar.util.BNLogger;

public class CountryBufferingTimeInfo
{
	public static final String TAG = CountryBufferingTimeInfo.class.getName();
	
	private static int defaultPESBufferingTime = 2400;

	public static int getPESBufferingTime_Milli(String iso2CC)
	{
		if (iso2CC == null)
		{
			BNLogger.w(TAG, "countryCode is null, use defaultBufferingTime");
			return defaultPESBufferingTime;
		}
		
		// compareTo is exact and case-sensitive, so "ru" gets the default.
		if (iso2CC.compareTo("RU") == 0)
		{
			return 3500;
		}
		else if (iso2CC.compareTo("IN") == 0)
		{
			return 3800;
		}
		else if (iso2CC.compareTo("IR") == 0)
		{
			return 4500;
		}
		return defaultPESBufferingTime;
	}

}
