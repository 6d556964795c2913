/*
 * Decodes a packed audio-track integer into its track type and three-letter language code, turns
 * such codes into readable language names, and saves the chosen code in private SharedPreferences.
 * The top byte of the integer holds the MULTI_AUDIO_TYPE code, and the low three bytes hold the
 * language letters, lowest byte first. getEncodeDisplayName maps codes through SYN before asking
 * Locale for a name.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import kr.co.brivivex.baristar.util.BNResourceManager;

public class MultiAudio
{
	public static final String		PREF_NAME		     = "pref_multi_audio_mode";
	public static final String		PREF_KEY_AUDIO_LANG  = "pref_key_audio_lang";

	public static enum MULTI_AUDIO_TYPE
	{
		MAIN((byte) 0x00), CLEAN_EFFECT((byte) 0x01), HEARING_IMPAIRED((byte) 0x02), VISUAL_IMPAIRED_COMMENTARY((byte) 0x03), ;

		private MULTI_AUDIO_TYPE(byte code)
		{
			this.code = code;
		}

		byte	code;

		/**
		 * Linear search over the four values; any other code returns null.
		 */
		public static MULTI_AUDIO_TYPE getType(byte code)
		{
			for (MULTI_AUDIO_TYPE t : MULTI_AUDIO_TYPE.values())
			{
				if (t.code== code)
				{
					return t;
				}
			}
			
			return null;
		}
	}
	
	public static MULTI_AUDIO_TYPE getAudioType(int langcode)
	{
		// The shift and mask keep bits 24-31, so 0x02000000 gives 2, which is HEARING_IMPAIRED.
		int code = (int)(langcode >> 24 & 0xff);
		return MULTI_AUDIO_TYPE.getType((byte)code);
	}
	
	public static String getAudioEnc(int langcode)
	{
		byte[] enc = new byte[3];
		
		enc[0] = (byte)(langcode & 0xff);
		enc[1] = (byte)(langcode >> 8 & 0xff);
		enc[2] = (byte)(langcode >> 16 & 0xff);
		
		// Uses the platform default charset to turn the three bytes into text.
		return new String(enc);
	}
	
	public static void saveLangCode(Context context, int code)
	{
		SharedPreferences p = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = p.edit();
		e.putInt(PREF_KEY_AUDIO_LANG, code);
		e.commit();
	}
	
	public static int loadLangCode(Context context)
	{
		SharedPreferences p = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// -1 means no code has been saved yet.
		return p.getInt(PREF_KEY_AUDIO_LANG, -1);
	}
	
	public static String getEncodeDisplayName(Context context, String ios3code)
	{
		String name = null; 
		
		// Only "qaa" is matched ignoring case; the SYN lookup below is case-sensitive.
		if(ios3code.toLowerCase().equals("qaa")) {
			name = context.getString(BNResourceManager.getString("qaa"));
		} else {			
			String sync_key = SYN.get(ios3code);
			String iso_lang_code = (sync_key != null) ? sync_key : ios3code;
			
			Locale locale = new Locale(iso_lang_code);
			
			name = locale.getDisplayName();
		}

		return name;
	}
	
	/**
	 * Maps alternative three-letter codes to the forms handed to Locale; codes not listed are
	 * passed on as given.
	 */
	public static Map<String, String> SYN = new LinkedHashMap<String, String>();
	static
	{
		SYN.put("alb", "sqi");
		SYN.put("arm", "hye");
		SYN.put("baq", "eus");
		SYN.put("tib", "bod");
		SYN.put("bur", "mya");
		SYN.put("cze", "ces");
		SYN.put("chi", "zho");
		SYN.put("wel", "cym");
		SYN.put("ger", "deu");
		SYN.put("dut", "nld");
		SYN.put("gre", "ell");
		SYN.put("per", "fas");
		SYN.put("fre", "fra");
		SYN.put("geo", "kat");
		SYN.put("ice", "isl");
		SYN.put("mac", "mkd");
		SYN.put("mao", "mri");
		SYN.put("may", "msa");
		SYN.put("rum", "ron");
		SYN.put("slo", "slk");
	}
}
