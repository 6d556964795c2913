package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util;

import android.text.TextUtils;
import android.text.format.DateFormat;

import com.melneza.demuxplayer.ARIBString;

import java.util.Date;

public class StringUtil {

	/**
	 * Two lowercase digits per byte. The & 0xff turns byte -1 into "ff" rather than a
	 * sign-extended value. An empty array gives "".
	 */
	public static String binaryToHexString(byte[] bytes)
	{
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < bytes.length; i++) {
			String hex = String.format("%02x", bytes[i] & 0xff);
			sb.append(hex);
		}

		return sb.toString();
	}

	/**
	 * Safe parse the integer. The integer will be set as the default value,
	 * when there is an exception
	 *
	 * @param	intString		the string to be parsed
	 * @param	defaultValue	the default value of the parsed integer
	 * @return	the parsed integer
	 */
	public static int safeParseInteger(String intString, int defaultValue)
	{
		int returnValue = defaultValue;
		try
		{
			// A null string also throws NumberFormatException, so it yields defaultValue.
			// Surrounding spaces are not trimmed and fail too.
			returnValue = Integer.parseInt(intString);
		}
		catch (NumberFormatException exception)
		{
		}

		return returnValue;
	}

	/**
	 * Tests if the key is a hex key
	 *
	 * @param	key		the key string
	 * @return	the result of the test
	 */
	public static boolean isHex(String key)
	{
		// An empty key returns true because the loop never runs.
		boolean returnValue = true;

		for (int index = key.length() - 1; index >= 0; index--)
		{
			char ch = key.charAt(index);
			if (ch < '0' || ch > '9')
			{
				if (ch < 'A' || ch > 'F')
				{
					if (ch < 'a' || ch > 'f')
					{
						returnValue = false;
						break;
					}
				}
			}
		}

		return returnValue;
	}

	/**
	 * Tests if the key is all alpha numeric
	 *
	 * @param	key     the key string
	 * @return	the result of the test
	 */
	public static boolean isAlphaNumeric(String key)
	{
		// Only ASCII letters and digits pass. An empty key returns true.
		boolean returnValue = true;

		for (int index = key.length() - 1; index >= 0; index--)
		{
			char ch = key.charAt(index);
			if (ch < '0' || ch > '9')
			{
				if (ch < 'A' || ch > 'Z')
				{
					if (ch < 'a' || ch > 'z')
					{
						returnValue = false;
						break;
					}
				}
			}
		}

		return returnValue;
	}

	/**
	 * Converts the string to a quoted string, unless it is already quoted.
	 *
	 * @param	value	the string to be converted to a quoted string.
	 * @return	the quoted string value.
	 */
	public static String convertToQuotedString(String value)
	{
		String result = value;
		// Null or empty input returns "" rather than null. A lone '"' counts as already quoted and
		// is returned as is.
		if (TextUtils.isEmpty(value))
		{
			result = "";
		}
		else
		{
			int index = value.length() - 1;
			if (index >= 0)
			{
				char beginChar = value.charAt(0);
				char endChar = value.charAt(index);

				if (beginChar != '"' || endChar != '"')
				{
					result = "\"" + value + "\"";
				}
			}
		}

		return result;
	}

	/**
	 * Retrieves an integer value interpreted from the string.
	 *
	 * @param	value	the string to be interpreted as the ingeter value
	 * @return	the integer value. The default is -1
	 */
	public static int getIntValue(String value)
	{
		// A failed parse and the input "-1" both return -1.
		int returnValue = -1;
		try
		{
			returnValue = Integer.parseInt(value);
		}
		catch(NumberFormatException exception)
		{
		}

		return returnValue;
	}

	/**
	 * Converts the ARIB-encoded byte buffer to a string.
	 *
	 * @param	buffer	Raw Buffer
	 * @return	the converted string, or null
	 */
	public static String ArrayToString(byte[] buffer)
	{	
		return buffer != null
			? ArrayToString(buffer, 0, buffer.length)
			: null;
	}

	private static String ArrayToString(byte[] buffer, int offset, int length)
	{
		String returnValue = null;
		try
		{
			if (buffer != null)
			{
				// Any exception from the ARIB conversion is printed and the result is null.
				returnValue = ARIBString.aribToUtf(buffer, offset, length);
			}
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}

		return returnValue;
	}

	/**
	 * Generate the current time string in the given format.
	 * 
	 * @param format The date format.
	 * @return The string of time.
	 */
	public static String GetCurrentTime(String format) {
		String szTime = DateFormat.format(format, new Date()).toString();
		return szTime;
	}

	/**
	 * Convert the second value to the string of time notation(01:01:00, 00:02:04).
	 * 
	 * @param sec Second value.
	 * @return The string of time notation.
	 */
	public static String ConvertSecondsToTimeStr(long sec)
	{
		// Hours are not wrapped at 24, so 90061 gives "25:01:01". Zero and negative input give
		// "00:00:00".
		long hh;         // hour
		long mm;         // minute
		long ss;         // second
		String strHour;
		String strMin;
		String strSec;
		String strTime;

		if (sec <= 0)
		{
			strTime = "00:00:00";
		}
		else
		{
			hh = sec / 3600;
			mm = (sec - (hh * 3600)) / 60;
			ss = (sec) % 60;

			if (hh < 10)
			{
				strHour = "0" + Long.toString(hh);
			}
			else
			{
				strHour = Long.toString(hh);
			}

			if (mm < 10)
			{
				strMin = "0" + Long.toString(mm);
			}
			else
			{
				strMin = Long.toString(mm);
			}

			if (ss < 10)
			{
				strSec = "0" + Long.toString(ss);
			}
			else
			{
				strSec = Long.toString(ss);
			}
			strTime = strHour + ":" + strMin + ":" + strSec;
		}
		return strTime;
	}

	/**
	 * Extract hour-value from second-value.
	 * 
	 * @param sec
	 *            Second-value.
	 * @return Hour-value.
	 */
	public static long GetHourFromSecond(long sec)
	{
		// Returns 0 for non-positive input.
		long hh = 0;	// hour

		if (sec > 0)
		{
			hh = sec / 3600;
		}

		return hh;
	}

	/**
	 * Extract minutes-value from second-value.
	 * 
	 * @param
	 * 			sec Second-value.
	 * @return Minutes-value.
	 */
	public static long GetMinuteFromSecond(long sec)
	{
		// Returns minutes within the hour, so 3725 gives 2. Returns 0 for non-positive input.
		long hh = 0;	// hour
		long mm = 0;	// minute

		if (sec > 0)
		{
			hh = sec / 3600;
			mm = (sec - (hh * 3600)) / 60;
		}

		return mm;
	}

	/**
	 * Takes a quoted string and unquotes it.
	 *
	 * For a quoted string it removes the first and last quotes
	 *
	 * @param	text	the quoted string
	 * @return	the text without quotes
	 */
	public static String unquote(String text)
	{
		String returnValue = text;
		if (TextUtils.isEmpty(returnValue) == false)
		{
			// Removes one pair only, and only when both ends are quotes. "\"ab\"" gives ab and
			// "\"ab" is unchanged. A lone '"' becomes "".
			if (returnValue.charAt(0) == '"'
				&& returnValue.charAt(returnValue.length() - 1) == '"')
			{
				if (returnValue.length() > 0 && returnValue.charAt(0) == '"')
				{
					returnValue = returnValue.substring(1);
				}

				if (returnValue.length() > 0
						&& returnValue.charAt(returnValue.length() - 1) == '"')
				{
					returnValue = returnValue.substring(0, returnValue.length() - 1);
				}
			}
		}

		return returnValue;
	}

	/**
	 * Remove all the double quotes from the string.
	 *
	 *
	 * @param	text	the quoted string
	 * @return	the text without quotes
	 */
	public static String removeQuote(String text)
	{
		// Null and empty input are returned as they are.
		String ret = text;

		if (!TextUtils.isEmpty(text))
		{
			ret = text.replaceAll("\"", "");
		}

		return ret;
	}

	/**
	 * Takes a string and prepend and append double-quotes chars.
	 *
	 *
	 * @param	text	the string
	 * @return	the quoted text
	 */
	public static String quote(String text)
	{
		// String.format renders null as "null", so null input gives "\"null\"".
		String quoted = String.format("\"%s\"", text);
		return quoted;
	}

	/**
	 * Takes a string and prepend and append double-quotes chars.
	 *
	 * It works as follows:
	 *  if the string already has double-quotes, it returns
	 *      the existing string.
	 *  if there is no double-quotes, it prepend and append
	 *      a double-quotes string to the string.
	 *
	 * @param	text a string
	 * @return the double-quoted string
	 */
	public static String smartQuote(String text)
	{
		if (!TextUtils.isEmpty(text))
		{
			int textLength = text.length();
			// A lone '"' is quoted again and becomes three quote characters. Null or empty input
			// is returned unchanged.
			if (textLength <= 1 || text.charAt(0) != '"'
				|| text.charAt(textLength - 1) != '"')
			{
				text = quote(text);
			}
		}

		return text;
	}

	/**
	 * Takes an array of char and returns a string with with terminator.
	 *
	 * Scan the array, if there is a ASCII-0, terminate the string at that point.
	 *
	 * @param	data an array of char
	 * @return  a string up to the ASCII-0
	 */
	public static String smartString(char[] data)
	{
		// Keeps the whole array when it contains no NUL.
		int length = data.length;
		for (int index = 0; index < data.length; index++)
		{
			if (data[index] == 0)
			{
				length = index;
				break;
			}
		}

		String text = new String(data, 0, length);
		return text;
	}

	/**
	* Extract the last token from the token array.
	*
	* @param tokens
	* @return last token in the token array
	*/
	public static String getLastToken(String[] tokens)
	{
		// Returns "" for a null or empty array.
		String last = "";
		if (tokens != null && tokens.length > 0)
		{
			last = tokens[tokens.length - 1];
		}

		return last;
	}
	
	/**
	 * Limit the value
	 * @param str
	 * @param minValue
	 * @param maxValue
	 * @return -2: Invalid String
	  			-3: minValue is greater than maxValue
	  			-4: String is not a number
	 */
	public static Long getLimitedValue(String str, Long minValue, Long maxValue)
	{
		Long retValue = -1L;
		
		Double textValue = 0.0, minTextValue = 0.0, maxTextValue = 0.0;
		if ( null == str ) 		return -2L;
		
		if ( minValue > maxValue )
			return -3L;
		
		try
		{
			// Both bounds are inclusive and values in between are truncated. With bounds 0 and 10,
			// "12.7" gives 10 and "5.9" gives 5.
			textValue = Double.parseDouble(str);
			minTextValue = minValue.doubleValue();
			maxTextValue = maxValue.doubleValue();
			
			if ( textValue <= minTextValue )
			{
				retValue = minValue;
			}
			else if ( textValue >= maxTextValue )
			{
				retValue = maxValue;
			}
			else
			{
				retValue = textValue.longValue();
			}
		}
		catch( NumberFormatException ex )
		{
			ex.printStackTrace();
			retValue = -4L;
		}
		
		return retValue;
	}
}
