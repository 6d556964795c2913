/*
 * Tests of sortBySeqNo on the video tab, which orders a list in place and numbers sequenceNo from
 * 1. The application object is shared, so each test sets ignoreSeqno itself before sorting.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi;

import static org.junit.Assert.assertEquals;

import com.fenlavo.brengine.channellist.DVBTChannelKey;
import com.fenlavo.brengine.channellist.T1ChannelInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.TvnbChannel;

/** How the app orders a scan's channels. */
@RunWith(RobolectricTestRunner.class)
public class AppDelegateTest {

	@Test
	public void scannedChannelsGoByLcnWithTheWeakerCopyOfAServiceLast() {
		AppDelegate app = (AppDelegate) RuntimeEnvironment.getApplication();
		app.setIgnoreSeqno(false);
		List<TvnbChannel> list = new ArrayList<>(Arrays.asList(
				channel("Kids Club", 4, 60, 0), channel("One HD", 1, 40, 0), channel("News 24", 2, 80, 0), channel("One HD", 1, 90, 0)));

		app.sortBySeqNo(list, AppDelegate.VIDEO_TAB_SELECTED);

		// All sequence numbers start at 0, so the list goes by LCN. Both One HD copies have LCN 1;
		// the one at 90 comes first and the one at 40 goes to the end.
		assertEquals("[One HD 90 #1, News 24 80 #2, Kids Club 60 #3, One HD 40 #4]", describe(list));
	}

	@Test
	public void numberedChannelsKeepTheirOrderUnlessAnAppendScanRenumbersThem() {
		AppDelegate app = (AppDelegate) RuntimeEnvironment.getApplication();
		app.setIgnoreSeqno(false);
		List<TvnbChannel> list = new ArrayList<>(Arrays.asList(
				channel("One HD", 1, 80, 3), channel("Kids Club", 4, 60, 1), channel("News 24", 2, 80, 2)));

		app.sortBySeqNo(list, AppDelegate.VIDEO_TAB_SELECTED);
		// With sequence numbers set and ignoreSeqno false, those numbers decide the order, 1, 2,
		// 3, whatever the LCNs are.
		assertEquals("[Kids Club 60 #1, News 24 80 #2, One HD 80 #3]", describe(list));

		app.setIgnoreSeqno(true);
		app.sortBySeqNo(list, AppDelegate.VIDEO_TAB_SELECTED);
		// With ignoreSeqno true, the same list is sorted by LCN (1, 2, 4) and renumbered.
		assertEquals("[One HD 80 #1, News 24 80 #2, Kids Club 60 #3]", describe(list));
	}

	private static TvnbChannel channel(String name, int lcn, int signal, int sequenceNo) {
		T1ChannelInfo info = T1ChannelInfo.createChannelInfo(new DVBTChannelKey(), name);
		info.logicalChannelNumber = lcn;
		info.signalStrength = signal;
		info.sequenceNo = sequenceNo;
		return new TvnbChannel(info);
	}

	private static String describe(List<TvnbChannel> list) {
		List<String> s = new ArrayList<>();
		for (TvnbChannel c : list) {
			s.add(c.getName() + " " + c.getT1ChannelInfo().signalStrength + " #" + c.getT1ChannelInfo().sequenceNo);
		}
		return s.toString();
	}
}
