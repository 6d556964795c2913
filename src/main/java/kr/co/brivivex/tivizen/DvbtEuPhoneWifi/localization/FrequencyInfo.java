/*
 * Fills in a scan plan for one band and country (start frequency and bandwidth in hertz, a count,
 * a profile bitmask and a CAS flag) by writing this object's public fields and returning the same
 * instance. getVhfFrequencyInfo and getUhfFrequencyInfo set every field. The unusual and
 * additional getters leave start, bandwidth and count untouched for countries they do not list, so
 * those keep whatever an earlier call wrote. Callers reusing one instance should read the fields
 * before the next call.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.localization;

class FrequencyInfo {
	/**
	 * Each flag holds its own bit, so combinations OR together: DVB_T|DVB_T2_Base is 3 and all
	 * three flags give 7.
	 */
	private static class SCAN_PROFILE {
		public static int DVB_T = 0x00000001;
		public static int DVB_T2_Base = 0x00000002;
		public static int DVB_T2_Lite = 0x00000004;
	}
	
	/**
	 * Every getter writes into these shared fields and returns this, so two results taken from one
	 * instance are the same object.
	 */
	public long startFrequency;
	public int bandwidth;
	public int count;
	public int profile;

	/**
	 * Every getter sets this to true only for THAILAND and to false for all other countries.
	 */
	public boolean includesCASChannel;

	public FrequencyInfo getVhfFrequencyInfo(COUNTRY_NO countryNo) {
		// Cleared first because the switch below uses |=. Without the reset, bits from an earlier
		// call would survive, e.g. Denmark's 7 would leak into a later default-country call.
		profile = 0;

		switch (countryNo) {
		case REPUBLIC_OF_SOUTH_AFRICA:
			startFrequency = 177500000;
			bandwidth = 7000000;
			// Same start and bandwidth as the default branch, but with a count of zero.
			count = 0;
			break;
		case CANADA:
		case COLOMBIA:
		case PANAMA:
		case TURKEY:
		case TAIWAN:
		case UNITED_STATES_OF_AMERICA:
			startFrequency = 177000000;
			bandwidth = 6000000;
			count = 7;
			break;
		default:
			startFrequency = 177500000;
			bandwidth = 7000000;
			count = 8;
		}

		switch (countryNo) {
		case THAILAND:
			includesCASChannel = true;
			break;
		default:
			includesCASChannel = false;
		}

		// Denmark and India end with profile 7 (0|1|2|4). Thailand and every other country end
		// with 3.
		switch (countryNo) {
		case DENMARK:
		case INDIA:
			profile |= SCAN_PROFILE.DVB_T | SCAN_PROFILE.DVB_T2_Base | SCAN_PROFILE.DVB_T2_Lite;
			break;
		case THAILAND:
			profile |= SCAN_PROFILE.DVB_T | SCAN_PROFILE.DVB_T2_Base;
			break;
		default:
			profile |= SCAN_PROFILE.DVB_T | SCAN_PROFILE.DVB_T2_Base;
		}
		
		// Checked after the switches so it overrides the default branch: 178.75 MHz, 8 MHz, count
		// 0 instead of count 8.
		if (countryNo == COUNTRY_NO.DVB_T2_1700kHz_Radio) {
			startFrequency = 178750000;
			bandwidth = 8000000;
			count = 0;
		}

		return this;
	}

	public FrequencyInfo getUhfFrequencyInfo(COUNTRY_NO countryNo) {
		profile = 0;

		switch (countryNo) {
		case AUSTRALIA:
			startFrequency = 522500000;
			bandwidth = 7000000;
			count = 43;
			break;
		case CANADA:
		case COLOMBIA:
		case PANAMA:
		case TAIWAN:
		case TURKEY:
		case UNITED_STATES_OF_AMERICA:
			startFrequency = 473000000;
			bandwidth = 6000000;
			count = 70;
			break;
		case INDIA:
			startFrequency = 474000000;
			bandwidth = 8000000;
			count = 36;
			break;
		case SINGAPORE:
			startFrequency = 474000000;
			bandwidth = 8000000;
			count = 49;
			break;
		default:
			startFrequency = 474000000;
			bandwidth = 8000000;
			count = 49;
		}

		switch (countryNo) {
		case THAILAND:
			includesCASChannel = true;
			break;
		default:
			includesCASChannel = false;
		}

		switch (countryNo) {
		case DENMARK:
		case INDIA:
			profile |= SCAN_PROFILE.DVB_T | SCAN_PROFILE.DVB_T2_Base | SCAN_PROFILE.DVB_T2_Lite;
			break;
		case THAILAND:
			profile |= SCAN_PROFILE.DVB_T | SCAN_PROFILE.DVB_T2_Base;
			break;
		default:
			profile |= SCAN_PROFILE.DVB_T | SCAN_PROFILE.DVB_T2_Base;
		}
		
		// Overrides the default's count of 49 with 0 while keeping 474 MHz and 8 MHz.
		if (countryNo == COUNTRY_NO.DVB_T2_1700kHz_Radio) {
			startFrequency = 474000000;
			bandwidth = 8000000;
			count = 0;
		}
		
		return this;
	}
	
	public FrequencyInfo getUnusualVhfFrequencyInfo(COUNTRY_NO countryNo) {
		// Australia's start is 125 kHz above the 177.5 MHz that getVhfFrequencyInfo gives it.
		// Countries other than Australia and Denmark keep earlier frequency values.
		if (countryNo == COUNTRY_NO.AUSTRALIA) {
			startFrequency = 177625000;
			bandwidth = 7000000;
			count = 8;
		}
		
		switch (countryNo) {
		case THAILAND:
			includesCASChannel = true;
			break;
		default:
			includesCASChannel = false;
		}

		// Assigned directly rather than OR'd, so no earlier reset of profile is needed here.
		switch (countryNo) {
		case DENMARK:
		case INDIA:
			profile = SCAN_PROFILE.DVB_T | SCAN_PROFILE.DVB_T2_Base | SCAN_PROFILE.DVB_T2_Lite;
			break;
		case THAILAND:
			profile = SCAN_PROFILE.DVB_T | SCAN_PROFILE.DVB_T2_Base;
			break;
		default:
			profile = SCAN_PROFILE.DVB_T | SCAN_PROFILE.DVB_T2_Base;
		}

		// Applied only for Denmark: 38 slots of 1.712 MHz starting at 174.928 MHz.
		if (countryNo == COUNTRY_NO.DENMARK) {
			startFrequency = 174928000;
			bandwidth = 1712000;
			count = 38;
		}

		return this;
	}

	public FrequencyInfo getUnusualUhfFrequencyInfo(COUNTRY_NO countryNo) {
		// 522.625 MHz is 125 kHz above getUhfFrequencyInfo's Australian start, with the same
		// bandwidth and count 43. No other country changes the frequency fields here.
		if (countryNo == COUNTRY_NO.AUSTRALIA) {
			startFrequency = 522625000;
			bandwidth = 7000000;
			count = 43;
		}
		
		switch (countryNo) {
		case THAILAND:
			includesCASChannel = true;
			break;
		default:
			includesCASChannel = false;
		}

		switch (countryNo) {
		case DENMARK:
		case INDIA:
			profile = SCAN_PROFILE.DVB_T | SCAN_PROFILE.DVB_T2_Base | SCAN_PROFILE.DVB_T2_Lite;
			break;
		case THAILAND:
			profile = SCAN_PROFILE.DVB_T | SCAN_PROFILE.DVB_T2_Base;
			break;
		default:
			profile = SCAN_PROFILE.DVB_T | SCAN_PROFILE.DVB_T2_Base;
		}

		return this;
	}
	
	public FrequencyInfo getAdditionalFrequencyInfo(COUNTRY_NO countryNo,
			int multiplexIndex) {

		// Denmark: groups of 1.712 MHz channels, selected by index 1000..1009
		if (countryNo == COUNTRY_NO.DENMARK) {
			// These locals start at zero, so a Denmark call with an index outside the listed cases
			// sets start, bandwidth and count all to zero.
			int kFrequency = 0;
			int kBandwidth = 0;
			int kCount = 0;
			
			switch (multiplexIndex) {
			case 1000:
				kFrequency = 174928000;
				kBandwidth = 1712000;
				kCount = 4;
				break;
			case 1001:
				kFrequency = 181936000;
				kBandwidth = 1712000;
				kCount = 4;
				break;
			case 1002:
				kFrequency = 188928000;
				kBandwidth = 1712000;
				kCount = 4;
				break;
			case 1003:
				kFrequency = 195936000;
				kBandwidth = 1712000;
				kCount = 4;
				break;
			case 1004:
				kFrequency = 202928000;
				kBandwidth = 1712000;
				kCount = 4;
				break;
			case 1005:
				kFrequency = 209936000;
				kBandwidth = 1712000;
				kCount = 4;
				break;
			case 1006:
				kFrequency = 216928000;
				kBandwidth = 1712000;
				kCount = 4;
				break;
			case 1007:
				kFrequency = 223936000;
				kBandwidth = 1712000;
				kCount = 4;
				break;
			case 1008:
				// The last two groups hold 3 instead of 4. Steps between starts alternate
				// 7.008/6.992 MHz up to 1007, then shrink to 6.848 and 4.992 MHz.
				kFrequency = 230784000;
				kBandwidth = 1712000;
				kCount = 3;
				break;
			case 1009:
				kFrequency = 235776000;
				kBandwidth = 1712000;
				kCount = 3;
				break;
			}
			
			// For other countries multiplexIndex is ignored, and these fields keep their earlier
			// values.
			startFrequency = kFrequency;
			bandwidth = kBandwidth;
			count = kCount;
		}

		switch (countryNo) {
		case THAILAND:
			includesCASChannel = true;
			break;
		default:
			includesCASChannel = false;
		}

		switch (countryNo) {
		case DENMARK:
		case INDIA:
			profile = SCAN_PROFILE.DVB_T | SCAN_PROFILE.DVB_T2_Base | SCAN_PROFILE.DVB_T2_Lite;
			break;
		case THAILAND:
			profile = SCAN_PROFILE.DVB_T | SCAN_PROFILE.DVB_T2_Base;
			break;
		default:
			profile = SCAN_PROFILE.DVB_T | SCAN_PROFILE.DVB_T2_Base;
		}
		
		return this;
	}
}
