/*
 * Checks the password rules that validatePassword applies for each encryption type, all through
 * one shared instance.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util;

import static org.junit.Assert.assertEquals;

import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.HomeNetworkModeUtil.ENC_TYPE;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.HomeNetworkModeUtil.ERROR_TYPE;

import org.junit.Test;

public class HomeNetworkModeUtilTest {

	private static ERROR_TYPE check(ENC_TYPE enc, String password) {
		return HomeNetworkModeUtil.getInstance().validatePassword(enc, password);
	}

	@Test
	public void anOpenNetworkTakesAnyPassword() {
		assertEquals(ERROR_TYPE.OK, check(ENC_TYPE.NONE, ""));
	}

	@Test
	public void wepKeysAre5Or13Or29CharactersOr10Or26Or58HexDigits() {
		assertEquals(ERROR_TYPE.OK, check(ENC_TYPE.WEP, "abcde"));
		assertEquals(ERROR_TYPE.OK, check(ENC_TYPE.WEP, "0123456789abcDEF012345678a"));
		// Ten characters is a hex key length, so the 'g' fails as a format error, while six
		// characters matches no WEP length at all.
		assertEquals(ERROR_TYPE.WRONG_FORMAT_HEX_REQUIRED, check(ENC_TYPE.WEP, "012345678g"));
		assertEquals(ERROR_TYPE.INVALID_PASSWORD_LENGTH_WEP, check(ENC_TYPE.WEP, "abcdef"));
	}

	@Test
	public void wpaPasswordsHaveAtLeast8Characters() {
		// Seven characters is one short of the WPA minimum, and eight passes.
		assertEquals(ERROR_TYPE.INVALID_PASSWORD_LENGTH_WPA, check(ENC_TYPE.WPA2, "1234567"));
		assertEquals(ERROR_TYPE.OK, check(ENC_TYPE.WPA, "12345678"));
	}
}
