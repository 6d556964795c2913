/*
 * Turns raw byte arrays into Java strings using a character-set name held in one static setting
 * that every caller shares. byteToString picks a decoder from that name. ISO-8859-1, ISO-8859-2
 * and a Taiwan UTF-16 form use filters in this class. ARIB goes to ARIBString, ISO 6937 goes to a
 * native method, and any other name goes to the JDK decoder.
 */
package com.fenlavo.util;

import com.fenlavo.brengine.ARIBString;

import java.io.UnsupportedEncodingException;

public class StringConvert {
	/**
	 * This is shared by all callers and starts as ISO-8859-1. A setCharacterSet call changes
	 * decoding for every later byteToString call.
	 */
	static String charSet = "ISO-8859-1";

	public static void setCharacterSet(String cs) {
		charSet = cs;
	}

	public static String byteToString(byte[] byteData) {
		String data;
		try {
			if (charSet.equals("ISO-8859-1")) {
				data = Iso8859_1ToUtf(byteData);
			} else if (charSet.equals("ISO-8859-2")) {
				data = Iso8859_2ToUtf(byteData);
			} else if (charSet.equals("ARIB")) {
				data = ARIBString.aribToUtf(byteData);
			} else if (charSet.equals("UTF-16-Taiwan")) {
				data = TaiwanToUtf(byteData);
			} else if (charSet.equals("ISO-6937")) {
				data = ISO6937ToString(byteData);
			} else {
				// An unrecognised name reaches the JDK decoder, which throws
				// UnsupportedEncodingException into the catch below.
				data = new String(byteData, charSet);
			}
		} catch (UnsupportedEncodingException e) {
			Log.e("StringConvert", "UnsupportedEncoding: " + charSet);
			e.printStackTrace();
			// On failure the result is an empty string, not null.
			data = new String();
		}
		return data;
	}

	public static String DabByteToString(int characterSet, byte[] byteData) {
		String data;
		data = DabStringConvert.convertDabToUtf8(characterSet, byteData);

		return data;
	}

	public static String ISO6937ToString(byte[] byteData) {
		String data;
		// The conversion is done entirely by the native method declared at the end of the class.
		data = ndkISO6937ToString(byteData);
		return data;
	}

	/**
	 * Widens a signed byte to the range 0..255. For example, (byte)0xA0 is -96, and -96 + 256 =
	 * 160.
	 */
	private static int getUnsignedNum(byte byteData) {
		int temp = (int) byteData;
		if (temp < 0)
			temp = temp + 256;
		return temp;
	}

	/**
	 * Copies bytes up to the end or the first zero byte. It keeps only codes 32..126 and 160..255
	 * and drops control codes, so 41 0A 42 00 43 decodes to "AB". temp is as long as the input, so
	 * i cannot overrun it.
	 */
	private static String Iso8859_1ToUtf(byte[] byteData)
			throws UnsupportedEncodingException {
		byte[] temp = new byte[byteData.length];
		int i = 0;
		int iTemp;
		int loop = 0;
		while ((loop < byteData.length) && (byteData[loop] != 0)) {
			iTemp = getUnsignedNum(byteData[loop]);
			if ((iTemp >= 32 && iTemp <= 126) || iTemp >= 160) {
				temp[i++] = byteData[loop++];
				continue;
			}
			loop++;
		}
		return new String(temp, 0, i, "ISO-8859-1");
	}

	private static String Iso8859_2ToUtf(byte[] byteData)
			throws UnsupportedEncodingException {
		byte[] temp = new byte[byteData.length];
		int i = 0;
		int iTemp;
		int loop = 0;
		while ((loop < byteData.length) && (byteData[loop] != 0)) {
			iTemp = getUnsignedNum(byteData[loop]);
			if ((iTemp >= 32 && iTemp <= 126) || iTemp >= 160) {
				temp[i++] = byteData[loop++];
				continue;
			}
			// Line feed (10) and 0x8A (138) both become a line feed instead of being dropped like
			// other control codes.
			if (iTemp == 10 || iTemp == 138) {
				temp[i++] = 10; // line break
				loop++;
				continue;
			}
			loop++;
		}
		return new String(temp, 0, i, "ISO-8859-2");
	}

	/**
	 * Builds big-endian UTF-16 code units, which Java's UTF-16 decoder assumes when there is no
	 * byte-order mark. num is incremented before each test, so it is even at the first byte of
	 * each unit. A 0x20 in that position becomes the high byte 0x00.
	 */
	private static String TaiwanToUtf(byte[] byteData)
			throws UnsupportedEncodingException {
		byte[] temp = new byte[byteData.length];
		int i = 0;

		int loop = 0;
		int num = 1;
		while (loop < byteData.length && i < temp.length) {
			if (byteData[loop] == 0)
				break;
			num++;
			if ((num % 2 == 0) && (byteData[loop] == 0x20)) {
				temp[i++] = 0;
			} else if ((num % 2 == 0) && (byteData[loop] == (byte) 0xf0)
					&& (i + 1 < temp.length)) {
				// A 0xF0 at the start of a unit becomes a space (00 20) and its following byte is
				// skipped. The extra num++ keeps the parity aligned.
				temp[i++] = 0;
				temp[i++] = 0x20;
				loop = loop + 1;
				num++;
			} else if ((num % 2 == 0) && (byteData[loop] == (byte) 0xe0)
					&& (loop + 1 < byteData.length)
					&& (byteData[loop + 1] == (byte) 0x8a)) {
				// The pair E0 8A at the start of a unit becomes a carriage return (00 0D).
				temp[i++] = 0;
				temp[i++] = 0x0d;
				loop = loop + 1;
				num++;
			} else {
				temp[i++] = byteData[loop];
			}
			loop++;
		}
		return new String(temp, 0, i, "UTF-16");
	}

	//
	// String Utility @ native
	//

	private static native String ndkISO6937ToString(byte[] byteData);

	private static native String ndkDabByteToString(int characterSet,
			byte[] byteData);
}
