/*
 * Checks that the chosen country, kept as static state in CountryChannelListInfo, sets the scan
 * strings BREngineAdapter builds, the total channel count and whether Denmark's narrow VHF groups
 * are scanned. It also checks that the character set ChracterSetManager picks for a country is the
 * one StringConvert decodes names with. The selection stays across calls, so each test sets its
 * own country before asserting.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.localization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenlavo.util.StringConvert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.brengine.BREngineAdapter;

/** The chosen country decides the frequencies a scan tunes to and the character set of the names. */
@RunWith(RobolectricTestRunner.class)
public class CountryChannelListInfoTest {

	@Test
	public void theScanTunesToTheChosenCountrysGrid() throws Exception {
		CountryChannelListInfo.setSelectedCountryCode("GB");
		assertTrue(BREngineAdapter.getEngineScanString(1, CountryChannelListInfo.VHF).contains("start=177500000;bandwidth=7000000;count=8;"));
		assertTrue(BREngineAdapter.getEngineScanString(0, CountryChannelListInfo.UHF).contains("start=474000000;bandwidth=8000000;count=49;timeout=40000;clearstorage=0;"));
		// 57 is the sum of the two band counts checked above: 8 VHF plus 49 UHF.
		assertEquals(57, CountryChannelListInfo.getTotalChannelCount(null));

		CountryChannelListInfo.setSelectedCountryCode("US");
		assertTrue(BREngineAdapter.getEngineScanString(1, CountryChannelListInfo.UHF).contains("start=473000000;bandwidth=6000000;count=70;"));

		CountryChannelListInfo.setSelectedCountryCode("XX"); // not in the table: the choice before stays
		assertEquals(COUNTRY_NO.UNITED_STATES_OF_AMERICA, CountryChannelListInfo.nSelectedCountryCode);
	}

	@Test
	public void denmarkScansItsNarrowVhfGroupsToo() throws Exception {
		CountryChannelListInfo.setSelectedCountryCode("DK");
		// Every group from 1000 through 1009 needs the extra scan, and 1010 is the first one past
		// that range.
		for (int group = 1000; group <= 1009; group++) {
			assertTrue("group " + group, CountryChannelListInfo.isNeedToScanAdditionalFrequency(group));
		}
		assertFalse(CountryChannelListInfo.isNeedToScanAdditionalFrequency(1010));
		assertTrue(BREngineAdapter.getEngineScanString(1, 1000).contains("start=174928000;bandwidth=1712000;count=4;"));
		assertEquals(8 + 49 + 38, CountryChannelListInfo.getTotalChannelCount(null));

		CountryChannelListInfo.setSelectedCountryCode("GB");
		// Switching back to GB turns the extra scan off, so the Danish setting does not carry
		// over.
		assertFalse(CountryChannelListInfo.isNeedToScanAdditionalFrequency(1000));
	}

	@Test
	public void namesAreReadInTheCountrysCharacterSet() {
		ChracterSetManager manager = ChracterSetManager.getCharacterSetManager(RuntimeEnvironment.getApplication());
		manager.setCharacterSetByCountry("PL");
		assertEquals("ISO-8859-2", manager.getCharacterSetByDefault());
		// StringConvert is static but decodes with the set the manager chose, so the country
		// choice reaches it.
		assertEquals("\u0141\u00f3d\u017a", StringConvert.byteToString(new byte[] { (byte) 0xa3, (byte) 0xf3, 'd', (byte) 0xbc }));

		manager.setCharacterSetByCountry("GB");
		// Choosing GB replaces the Polish set chosen before.
		assertEquals("ISO-8859-1", manager.getCharacterSetByDefault());
	}
}
