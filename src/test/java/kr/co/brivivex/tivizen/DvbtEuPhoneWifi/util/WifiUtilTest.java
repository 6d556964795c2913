/*
 * Checks how WifiUtil reads a scan result's capabilities string: EAP wins over PSK in the same
 * string, lower-case tokens still match, and a string with only [ESS] counts as not secure.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.WifiUtil.SECURE_TYPE;

import org.junit.Test;

public class WifiUtilTest {

	@Test
	public void theStrongestSecurityNamedInTheCapabilitiesCounts() {
		WifiUtil wifi = WifiUtil.getInstance();
		assertEquals(SECURE_TYPE.EAP, wifi.convertToSecureType("[WPA2-EAP-CCMP][WPA2-PSK-CCMP][ESS]"));
		assertEquals(SECURE_TYPE.PSK, wifi.convertToSecureType("[wpa2-psk-ccmp][ESS]"));
		assertEquals(SECURE_TYPE.WEP, wifi.convertToSecureType("[WEP][ESS]"));
		assertFalse(wifi.isSecure("[ESS]"));
	}
}
