/*
 * Picks the character set handed to StringConvert and persists it in the SharedPreferences file
 * "CharacterSet" under the key of the same name. The default uses the saved value if there is one.
 * Otherwise it goes by device locale: Taiwan gives UTF-16-Taiwan, any other locale ISO-8859-1, and
 * no context gives an empty string. A country-code table offers an explicit choice, and every
 * setter both applies and saves.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.localization;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenlavo.util.StringConvert;

import java.util.Locale;

import kr.co.brivivex.baristar.util.BNLogger;

public class ChracterSetManager {

	private static final String TAG = ChracterSetManager.class.getSimpleName();

	private static ChracterSetManager localeManager = null;
	/**
	 * Static and replaced by each constructor call; the preference methods dereference it, so an
	 * instance must be built first.
	 */
	private static Context context;

	private ChracterSetManager(Context ctx) {
		context = ctx;
	}

	/**
	 * Returns localeManager when it is non-null, otherwise a new instance whose constructor
	 * overwrites the shared context.
	 */
	public static ChracterSetManager getCharacterSetManager(Context ctx) {
		if (localeManager != null) {
			return localeManager;
		} else {
			return new ChracterSetManager(ctx);
		}
	}

	/**
	 * Returns null when context is null, which makes the locale lookup yield an empty name.
	 */
	private static Locale getDeviceLocale() {
		return context != null ? context.getResources().getConfiguration().locale : null;
	}

	private static final String CS_UTF16_TAIWAN = "UTF-16-Taiwan";
	private static final String CS_UTF8 = "UTF-8";
	private static final String CS_UTF16 = "UTF-16";
	private static final String CS_TAMIL = "x-iscii-ta";
	private static final String CS_ISO_8859_11 = "ISO-8859-11";
	private static final String CS_ISO_8859_9 = "ISO-8859-9";
	private static final String CS_ISO_8859_8 = "ISO-8859-8";
	private static final String CS_ISO_8859_7 = "ISO-8859-7";
	private static final String CS_ISO_8859_6 = "ISO-8859-6";
	private static final String CS_ISO_8859_5 = "ISO-8859-5";
	private static final String CS_ISO_8859_4 = "ISO-8859-4";
	private static final String CS_ISO_8859_3 = "ISO-8859-3";
	private static final String CS_ISO_8859_2 = "ISO-8859-2";
	private static final String CS_ISO_6937 = "ISO-6937";
	private static final String CS_ISO_8859_1 = "ISO-8859-1";

	private static String getCharacterSetByLocale(Locale locale) {
		String csName = "";

		if (locale == null) {
			return csName;
		} else if (locale.equals(Locale.TAIWAN)) {
			csName = CS_UTF16_TAIWAN;
		} else {
			csName = CS_ISO_8859_1;
		}

		return csName;
	}

	/**
	 * Returns an empty string when nothing has been saved yet.
	 */
	private String getFormerCharacterSet() {

		SharedPreferences pref = context.getApplicationContext()
				.getSharedPreferences("CharacterSet", Context.MODE_PRIVATE);
		BNLogger.i(TAG, "CharacterSet : " + pref.getString("CharacterSet", ""));
		return pref.getString("CharacterSet", "");
	}

	public void saveCharacterSetToPref(String characterSet) {
		SharedPreferences pref = context.getApplicationContext()
				.getSharedPreferences("CharacterSet", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("CharacterSet", characterSet);
		// commit writes synchronously, so a following read sees the new value.
		editor.commit();

		BNLogger.i(TAG, "################### SAVE CharacterSet : " + characterSet);
	}

	public void setCharacterSet(String cs) {
		StringConvert.setCharacterSet(cs);
		saveCharacterSetToPref(cs);
	}

	/**
	 * A saved value wins over the locale. Example: with nothing saved, Locale.TAIWAN gives
	 * "UTF-16-Taiwan" and en_US gives "ISO-8859-1".
	 */
	public String getCharacterSetByDefault() {

		String cs = null;
		String lastCharacterSetSetting = getFormerCharacterSet();
		BNLogger.i(TAG, "################## getFormerCharacterSet: %s", lastCharacterSetSetting);

		if (!TextUtils.isEmpty(lastCharacterSetSetting)) {
			cs = lastCharacterSetSetting;
			BNLogger.i(TAG, "################ getFormerCharacterSet2: %s", cs);
		} else {
			Locale deviceLocation = getDeviceLocale();
			cs = getCharacterSetByLocale(deviceLocation);
			BNLogger.i(TAG, "############### getCharacterSetByLocale: %s", cs);
		}

		return cs;
	}

	public void setCharacterSetByDefault() {
		String cs = getCharacterSetByDefault();
		// An empty result is neither applied nor saved.
		if (!TextUtils.isEmpty(cs)) {
			StringConvert.setCharacterSet(cs);
			saveCharacterSetToPref(cs);
		}
	}

	// Maps a two-letter country code to the character set used for its broadcasts
	public String getCharacterSetByCountry(String iso2CC) {
		String cs = null;

		// Branches are tested in order and the first match wins. iso2CC must be non-null, or
		// equals throws NullPointerException, and matching is case-sensitive. Example: "PL" gives
		// ISO-8859-2, while "FR" falls through to ISO-8859-1.
		if (iso2CC.equals("SG") == true) {
			cs = CS_UTF8;
		}
		else if (iso2CC.equals("TW") == true) {
			cs = CS_UTF16_TAIWAN;
		}
		else if (iso2CC.equals("SG") == true) {
			cs = CS_UTF16;
		}
		else if (iso2CC.equals("LK") == true) {
			cs = CS_TAMIL;
		}
		else if (iso2CC.equals("BA") == true || iso2CC.equals("HR") == true
				|| iso2CC.equals("HU") == true || iso2CC.equals("RO") == true
				|| iso2CC.equals("PL") == true || iso2CC.equals("SI") == true) {
			cs = CS_ISO_8859_2;
		}
		else if (iso2CC.equals("MT") == true) {
			cs = CS_ISO_8859_3;
		}
		else if (iso2CC.equals("EE") == true || iso2CC.equals("GL") == true
				|| iso2CC.equals("LT") == true || iso2CC.equals("LV") == true) {
			cs = CS_ISO_8859_4;
		}
		else if (iso2CC.equals("BG") == true || iso2CC.equals("BY") == true
				|| iso2CC.equals("ME") == true || iso2CC.equals("MK") == true
				|| iso2CC.equals("RS") == true || iso2CC.equals("RU") == true
				|| iso2CC.equals("UA") == true || iso2CC.equals("UZ") == true) {
			cs = CS_ISO_8859_5;
		}
		else if (iso2CC.equals("AE") == true || iso2CC.equals("BH") == true
				|| iso2CC.equals("IN") == true || iso2CC.equals("IR") == true
				|| iso2CC.equals("IQ") == true || iso2CC.equals("JO") == true
				|| iso2CC.equals("KW") == true || iso2CC.equals("LB") == true
				|| iso2CC.equals("MA") == true || iso2CC.equals("OM") == true
				|| iso2CC.equals("QA") == true || iso2CC.equals("SA") == true
				|| iso2CC.equals("SY") == true || iso2CC.equals("TN") == true
				|| iso2CC.equals("YE") == true || iso2CC.equals("EG") == true
				|| iso2CC.equals("PK") == true || iso2CC.equals("") == true) {
			cs = CS_UTF8;
		}
		else if (iso2CC.equals("GR") == true || iso2CC.equals("CY") == true) {
			cs = CS_ISO_8859_7;
		}
		else if (iso2CC.equals("IL") == true || iso2CC.equals("PS") == true) {
			cs = CS_ISO_8859_8;
		}
		else if (iso2CC.equals("TR") == true) {
			cs = CS_ISO_8859_9;
		}
		else if (iso2CC.equals("TH") == true) {
			cs = CS_ISO_8859_11;
		}
		else if (iso2CC.equals("CZ") == true || iso2CC.equals("SK") == true) {
			cs = CS_ISO_6937;
		} else {
			cs = CS_ISO_8859_1;
		}

		return cs;
	}

	public void setCharacterSetByCountry(String iso2CC) {
		String cs = getCharacterSetByCountry(iso2CC);
		// Every branch of the lookup assigns a non-empty name, so this check always passes.
		if (!TextUtils.isEmpty(cs)) {
			BNLogger.i(TAG, "################# setCharacterSetByCountry: %s", cs);
			StringConvert.setCharacterSet(cs);
			saveCharacterSetToPref(cs);
		}
	}
}
