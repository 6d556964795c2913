/*
 * Turns the selected country and a band type into a semicolon-separated scan parameter string, and
 * totals the channel counts for that country. All lookups read the static nSelectedCountryCode. It
 * starts as GERMANY and is changed only by setSelectedCountryCode, so callers should set the
 * country before building scan parameters or counts. Frequency data comes from FrequencyInfo, one
 * fresh instance per lookup. Band types 1 to 4 pick the standard and unusual VHF and UHF tables,
 * and values from ADDITIONAL upward index extra per-country entries.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.localization;

import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;

public class CountryChannelListInfo {
	public static final boolean isVhfScanSupport = true;
	 
	public static final int VHF = 1; // Very High Frequency
	public static final int UHF = 2; // Ultra High Frequency
	public static final int VHF_ETC = 3; // Unusual Very High Frequency
	public static final int UHF_ETC = 4; // Unusual Ultra High Frequency
	public static final int ADDITIONAL = 1000; // for additional frequency
	/**
	 * Shared selection used by every lookup here; it is replaced only when setSelectedCountryCode
	 * recognises the code.
	 */
	public static COUNTRY_NO nSelectedCountryCode = COUNTRY_NO.GERMANY;
	
	/**
	 * Builds the over-the-air scan string. scanType must be one of VHF, UHF, VHF_ETC or UHF_ETC,
	 * or at least ADDITIONAL, because freqInfo is dereferenced without a check below.
	 */
	public static String getScanParam(int clearstorage, int scanType) {
		FrequencyInfo freqInfo = null;
		switch (scanType) {
		case VHF:
			freqInfo = new FrequencyInfo().getVhfFrequencyInfo(nSelectedCountryCode);
			break;
		case UHF:
			freqInfo = new FrequencyInfo().getUhfFrequencyInfo(nSelectedCountryCode);
			break;
		case VHF_ETC:
			freqInfo = new FrequencyInfo().getUnusualVhfFrequencyInfo(nSelectedCountryCode);
			break;
		case UHF_ETC:
			freqInfo = new FrequencyInfo().getUnusualUhfFrequencyInfo(nSelectedCountryCode);
			break;
		}
		// Values of 1000 and up fall through the switch untouched, and the raw value is passed on
		// as the additional-entry index. For example, 1002 asks for the third additional entry of
		// the selected country.
		if (scanType >= 1000) {
			freqInfo = new FrequencyInfo().getAdditionalFrequencyInfo(nSelectedCountryCode, scanType);
		}
		// The result has the form
		// "type=air;start=S;bandwidth=B;count=N;timeout=40000;clearstorage=C;includecas=0|1;profile=P;",
		// with keys in this fixed order.
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("type=air;");
		strBuf.append("start="+freqInfo.startFrequency + ";");
		strBuf.append("bandwidth="+freqInfo.bandwidth + ";");
		strBuf.append("count="+freqInfo.count + ";");
		strBuf.append("timeout=40000;");
		strBuf.append("clearstorage="+clearstorage + ";");
		// The boolean is written as the character '1' or '0', not as "true" or "false".
		strBuf.append("includecas="+(freqInfo.includesCASChannel ? '1' : '0') + ";");
		strBuf.append("profile="+freqInfo.profile + ";");
		BNLogger.i("TAG", "scan param=%s", strBuf.toString());

		return strBuf.toString();
	}
	/**
	 * Chooses the band exactly as getScanParam does, but builds a file-sourced scan request
	 * instead of an air one.
	 */
	public static String getScanParamForFile(int clearstorage, int scanType) {
		FrequencyInfo freqInfo = null;
		switch (scanType) {
		case VHF:
			freqInfo = new FrequencyInfo().getVhfFrequencyInfo(nSelectedCountryCode);
			break;
		case UHF:
			freqInfo = new FrequencyInfo().getUhfFrequencyInfo(nSelectedCountryCode);
			break;
		case VHF_ETC:
			freqInfo = new FrequencyInfo().getUnusualVhfFrequencyInfo(nSelectedCountryCode);
			break;
		case UHF_ETC:
			freqInfo = new FrequencyInfo().getUnusualUhfFrequencyInfo(nSelectedCountryCode);
			break;
		default:
			break;
		}
		if (scanType >= 1000) {
			freqInfo = new FrequencyInfo().getAdditionalFrequencyInfo(nSelectedCountryCode, scanType);
		}
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("type=file;");
		// Adds a fixed file path and multi=1 ahead of the same frequency fields used by the air
		// variant. Note that the space after the semicolon is kept in the output.
		strBuf.append("file=/sdcard/dvbt; multi=1;");
		strBuf.append("start="+freqInfo.startFrequency + ";");
		strBuf.append("bandwidth="+freqInfo.bandwidth + ";");
		strBuf.append("count="+freqInfo.count + ";");
		strBuf.append("timeout=40000;");
		strBuf.append("clearstorage="+clearstorage + ";");
		strBuf.append("includecas="+(freqInfo.includesCASChannel ? '1' : '0') + ";");
		strBuf.append("profile="+freqInfo.profile + ";");
		BNLogger.i("TAG", "scan param=%s", strBuf.toString());
		
		return strBuf.toString();
	}
	
	/**
	 * The AppDelegate argument is not used; the total depends only on the selected country.
	 */
	public static int getTotalChannelCount(AppDelegate _appDelegate)
	{
		// Sums the standard VHF and UHF counts plus every additional entry. The unusual VHF_ETC
		// and UHF_ETC tables are not included.
		return getVhfBandCount() + getUhfBandCount() + getAdditionalCount();
	}
	
	public static int getVhfBandCount()
	{
		return new FrequencyInfo().getVhfFrequencyInfo(nSelectedCountryCode).count;
	}
	
	public static int getUhfBandCount()
	{
		return new FrequencyInfo().getUhfFrequencyInfo(nSelectedCountryCode).count;
	}
	
	/**
	 * Walks the additional entries from index ADDITIONAL upward and sums their counts.
	 */
	public static int getAdditionalCount()
	{
		int count = 0;
		int bandType = ADDITIONAL;
		FrequencyInfo frequencyInfo;
		
		do
		{
			frequencyInfo = new FrequencyInfo().getAdditionalFrequencyInfo(nSelectedCountryCode, bandType);
			
			// The count is added before the stop test. The entry whose start frequency is zero,
			// which ends the walk, therefore also contributes its count.
			count += frequencyInfo.count;
			
			bandType++;
		}
		while(frequencyInfo != null && frequencyInfo.startFrequency != 0);
		
		return count;
	}
	
	/**
	 * Always returns false, whatever country is selected.
	 */
	public static boolean isScanningAustralia() {
		return false;
	}
	/**
	 * Only DVB_T2_1700kHz_Radio and DENMARK can return true, and only when the requested
	 * additional entry has a non-zero start frequency.
	 */
	public static boolean isNeedToScanAdditionalFrequency(int bandType) {
		switch (nSelectedCountryCode) {
		case DVB_T2_1700kHz_Radio:
		case DENMARK:
			FrequencyInfo freqInfo = new FrequencyInfo().getAdditionalFrequencyInfo(nSelectedCountryCode, bandType);
			// When the start frequency is 0, control falls through into default and returns false.
			if (freqInfo.startFrequency != 0) {
				return true;
			}
		default:
			return false;
		}
	}
	/**
	 * Maps a two-letter code, or the special "DVB-T2_Radio" label, to a COUNTRY_NO value. Matching
	 * is exact and case-sensitive, and a null argument throws on the first equals call.
	 */
	static public COUNTRY_NO convertCountryCodeToCountryNO(String countryCode) {
		if (countryCode.equals("AU"))
			return COUNTRY_NO.AUSTRALIA;
		else if (countryCode.equals("AT"))
			return COUNTRY_NO.AUSTRIA;
		else if (countryCode.equals("BE"))
			return COUNTRY_NO.BELGIUM;
		else if (countryCode.equals("GB"))
			return COUNTRY_NO.GREAT_BRITAIN;
		else if (countryCode.equals("BG"))
			return COUNTRY_NO.BULGARIA;
		else if (countryCode.equals("HR"))
			return COUNTRY_NO.CROATIA;
		else if (countryCode.equals("CZ"))
			return COUNTRY_NO.CZECH;
		else if (countryCode.equals("DK"))
			return COUNTRY_NO.DENMARK;
		else if (countryCode.equals("EE"))
			return COUNTRY_NO.ESTONIA;
		else if (countryCode.equals("FI"))
			return COUNTRY_NO.FINLAND;
		else if (countryCode.equals("FR"))
			return COUNTRY_NO.FRANCE;
		else if (countryCode.equals("DE"))
			return COUNTRY_NO.GERMANY;
		else if (countryCode.equals("GR"))
			return COUNTRY_NO.GREECE;
		else if (countryCode.equals("HU"))
			return COUNTRY_NO.HUNGARY;
		else if (countryCode.equals("IE"))
			return COUNTRY_NO.IRELAND;
		else if (countryCode.equals("IL"))
			return COUNTRY_NO.ISRAEL;
		else if (countryCode.equals("IS"))
			return COUNTRY_NO.ICELAND;
		else if (countryCode.equals("IT"))
			return COUNTRY_NO.ITALY;
		else if (countryCode.equals("LT"))
			return COUNTRY_NO.LITHUANIA;
		else if (countryCode.equals("NL"))
			return COUNTRY_NO.NETHERLANDS;
		else if (countryCode.equals("NZ"))
			return COUNTRY_NO.NEWZEALAND;
		else if (countryCode.equals("NO"))
			return COUNTRY_NO.NORWAY;
		else if (countryCode.equals("PL"))
			return COUNTRY_NO.POLAND;
		else if (countryCode.equals("PT"))
			return COUNTRY_NO.PORTUGAL;
		else if (countryCode.equals("RU"))
			return COUNTRY_NO.RUSSIA;
		else if (countryCode.equals("SG"))
			return COUNTRY_NO.SINGAPORE;
		else if (countryCode.equals("ES"))
			return COUNTRY_NO.SPAIN;
		else if (countryCode.equals("SE"))
			return COUNTRY_NO.SWEDEN;
		else if (countryCode.equals("CH"))
			return COUNTRY_NO.SWITZERLAND;
		else if (countryCode.equals("TH"))
			return COUNTRY_NO.THAILAND;
		else if (countryCode.equals("TR"))
			return COUNTRY_NO.TURKEY;
		else if (countryCode.equals("TW"))
			return COUNTRY_NO.TAIWAN;
		else if (countryCode.equals("DVB-T2_Radio"))
			return COUNTRY_NO.DVB_T2_1700kHz_Radio;
		else if (countryCode.equals("IN"))
			return COUNTRY_NO.INDIA;
		else if (countryCode.equals("US"))
			return COUNTRY_NO.UNITED_STATES_OF_AMERICA;
		else if (countryCode.equals("CA"))
			return COUNTRY_NO.CANADA;
		else if (countryCode.equals("TZ"))
			return COUNTRY_NO.TANZANIA;

		// Any code not listed above, including "ZA", gives null, so callers must check the result.
		return null;
	}
	/**
	 * Returns the channel bandwidth for a country: 7000000 for AUSTRALIA, 6000000 for the four
	 * countries grouped below, and 8000000 otherwise. Passing null throws, because switching on a
	 * null enum fails.
	 */
	public static Long getBandWidth(COUNTRY_NO eSelectedCountryCode) {
		// The initial value is overwritten on every path through the switch.
		Long nBandWidth = 8000000L;
		switch (eSelectedCountryCode) {
		case AUSTRALIA:
			nBandWidth = 7000000L;
			break;
		case CANADA:
		case UNITED_STATES_OF_AMERICA:
		case TAIWAN:
		case TURKEY:
			nBandWidth = 6000000L;
			break;
		// SINGAPORE is listed on its own but gets the same value as the default.
		case SINGAPORE:
			nBandWidth = 8000000L;
			break;
		default:
			nBandWidth = 8000000L;
		}
		return nBandWidth;
	}

	/**
	 * Updates the shared selection that every scan-parameter and count method reads. It accepts
	 * the same codes as convertCountryCodeToCountryNO plus "ZA".
	 */
	public static void setSelectedCountryCode(String countryCode) {
		// Unrecognised codes only log a warning and keep the previous selection. For example,
		// sending "XX" after "DK" leaves DENMARK selected.
		if (countryCode.equals("AU"))
			nSelectedCountryCode = COUNTRY_NO.AUSTRALIA;
		else if (countryCode.equals("AT"))
			nSelectedCountryCode = COUNTRY_NO.AUSTRIA;
		else if (countryCode.equals("BE"))
			nSelectedCountryCode = COUNTRY_NO.BELGIUM;
		else if (countryCode.equals("GB"))
			nSelectedCountryCode = COUNTRY_NO.GREAT_BRITAIN;
		else if (countryCode.equals("BG"))
			nSelectedCountryCode = COUNTRY_NO.BULGARIA;
		else if (countryCode.equals("HR"))
			nSelectedCountryCode = COUNTRY_NO.CROATIA;
		else if (countryCode.equals("CZ"))
			nSelectedCountryCode = COUNTRY_NO.CZECH;
		else if (countryCode.equals("DK"))
			nSelectedCountryCode = COUNTRY_NO.DENMARK;
		else if (countryCode.equals("EE"))
			nSelectedCountryCode = COUNTRY_NO.ESTONIA;
		else if (countryCode.equals("FI"))
			nSelectedCountryCode = COUNTRY_NO.FINLAND;
		else if (countryCode.equals("FR"))
			nSelectedCountryCode = COUNTRY_NO.FRANCE;
		else if (countryCode.equals("DE"))
			nSelectedCountryCode = COUNTRY_NO.GERMANY;
		else if (countryCode.equals("GR"))
			nSelectedCountryCode = COUNTRY_NO.GREECE;
		else if (countryCode.equals("HU"))
			nSelectedCountryCode = COUNTRY_NO.HUNGARY;
		else if (countryCode.equals("IE"))
			nSelectedCountryCode = COUNTRY_NO.IRELAND;
		else if (countryCode.equals("IL"))
			nSelectedCountryCode = COUNTRY_NO.ISRAEL;
		else if (countryCode.equals("IS"))
			nSelectedCountryCode = COUNTRY_NO.ICELAND;
		else if (countryCode.equals("IT"))
			nSelectedCountryCode = COUNTRY_NO.ITALY;
		else if (countryCode.equals("LT"))
			nSelectedCountryCode = COUNTRY_NO.LITHUANIA;
		else if (countryCode.equals("NL"))
			nSelectedCountryCode = COUNTRY_NO.NETHERLANDS;
		else if (countryCode.equals("NZ"))
			nSelectedCountryCode = COUNTRY_NO.NEWZEALAND;
		else if (countryCode.equals("NO"))
			nSelectedCountryCode = COUNTRY_NO.NORWAY;
		else if (countryCode.equals("PL"))
			nSelectedCountryCode = COUNTRY_NO.POLAND;
		else if (countryCode.equals("PT"))
			nSelectedCountryCode = COUNTRY_NO.PORTUGAL;
		else if (countryCode.equals("RU"))
			nSelectedCountryCode = COUNTRY_NO.RUSSIA;
		else if (countryCode.equals("SG"))
			nSelectedCountryCode = COUNTRY_NO.SINGAPORE;
		else if (countryCode.equals("ES"))
			nSelectedCountryCode = COUNTRY_NO.SPAIN;
		else if (countryCode.equals("SE"))
			nSelectedCountryCode = COUNTRY_NO.SWEDEN;
		else if (countryCode.equals("CH"))
			nSelectedCountryCode = COUNTRY_NO.SWITZERLAND;
		else if (countryCode.equals("TH"))
			nSelectedCountryCode = COUNTRY_NO.THAILAND;
		else if (countryCode.equals("TR"))
			nSelectedCountryCode = COUNTRY_NO.TURKEY;
		else if (countryCode.equals("TW"))
			nSelectedCountryCode = COUNTRY_NO.TAIWAN;
		else if (countryCode.equals("DVB-T2_Radio"))
			nSelectedCountryCode = COUNTRY_NO.DVB_T2_1700kHz_Radio;
		else if (countryCode.equals("IN"))
			nSelectedCountryCode = COUNTRY_NO.INDIA;
		else if (countryCode.equals("US"))
			nSelectedCountryCode = COUNTRY_NO.UNITED_STATES_OF_AMERICA;
		else if (countryCode.equals("CA"))
			nSelectedCountryCode = COUNTRY_NO.CANADA;
		else if (countryCode.equals("TZ"))
			nSelectedCountryCode = COUNTRY_NO.TANZANIA;
		else if (countryCode.equals("ZA"))
			nSelectedCountryCode = COUNTRY_NO.REPUBLIC_OF_SOUTH_AFRICA;
		else
			BNLogger.w("CHL", "Selected country is not predefined.");
	}
}
