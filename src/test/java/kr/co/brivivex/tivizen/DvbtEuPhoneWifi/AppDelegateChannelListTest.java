/*
 * Tests of how AppDelegate orders and splits the channel list the engine holds after a scan. Each
 * test hands the engine a list through scanned(), which also makes the app reload it. The test
 * then reads the app's lists back as name@MHz strings, so order and duplicates show in one
 * comparison.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi;

import static org.junit.Assert.assertEquals;

import com.fenlavo.brengine.channellist.DVBTChannelKey;
import com.fenlavo.brengine.channellist.T1ChannelInfo;
import com.fenlavo.brengine.channellist.T1ChannelListRetriever;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.TvnbChannel;

/** How the app orders and splits the channel list the engine holds. */
@RunWith(RobolectricTestRunner.class)
public class AppDelegateChannelListTest {
	private final AppDelegate app = (AppDelegate) RuntimeEnvironment.getApplication();

	@Before
	public void engineWithItsOwnStorage() {
		// Each run points the engine's storage at the app's own files folder, so the list it saves
		// is the one reloadData reads back.
		app.getTvnbEngine().initialize("storage-filepath=" + new File(app.getFilesDir(), "channels") + "; ");
	}

	@Test
	public void aNewListGoesByLcnThenNameWithTheWeakerDuplicateLastAndRadioApart() {
		T1ChannelInfo radio = channel("Radio", 10, 482, 80);
		radio.isAudioOnly = true;
		scanned(channel("beta", 99999, 482, 80), channel("One", 1, 482, 40), channel("Alpha", 99999, 506, 60),
				channel("Five", 5, 506, 60), channel("One", 1, 506, 90), radio);

		// Channels with a number come first, by LCN, and those with LCN 99999 follow by name. Of
		// the two One services, the one at 482 MHz with signal 40 goes last, behind the one at 506
		// MHz with signal 90.
		List<String> tv = Arrays.asList("One@506", "Five@506", "Alpha@506", "beta@482", "One@482");
		assertEquals(tv, names(app.getChannelList(AppDelegate.VIDEO_TAB_SELECTED)));
		// The audio-only channel appears only under the radio tab.
		assertEquals(Arrays.asList("Radio@482"), names(app.getChannelList(AppDelegate.RADIO_TAB_SELECTED)));

		app.reloadData(); // the order was numbered and saved to the engine
		assertEquals(tv, names(app.getChannelList(AppDelegate.VIDEO_TAB_SELECTED)));
	}

	@Test
	public void sortsByNameOrNumberBothWaysAndByNameWhenNoChannelHasANumber() {
		scanned(channel("Kids", 4, 506, 60), channel("News", 2, 482, 80), channel("Arts", 3, 482, 80));
		assertEquals(Arrays.asList("Arts@482", "Kids@506", "News@482"), sorted(AppDelegate.SORT_CHANNELNAME_ASC_TYPE));
		assertEquals(Arrays.asList("News@482", "Kids@506", "Arts@482"), sorted(AppDelegate.SORT_CHANNELNAME_DESC_TYPE));
		assertEquals(Arrays.asList("News@482", "Arts@482", "Kids@506"), sorted(AppDelegate.SORT_CHANNELNUMBER_ASC_TYPE));
		assertEquals(Arrays.asList("Kids@506", "Arts@482", "News@482"), sorted(AppDelegate.SORT_CHANNELNUMBER_DESC_TYPE));

		scanned(channel("Kids", 99999, 506, 60), channel("News", 99999, 482, 80), channel("Arts", 99999, 482, 80));
		// With every channel on LCN 99999, sorting by number gives the same orders as sorting by
		// name.
		assertEquals(Arrays.asList("Arts@482", "Kids@506", "News@482"), sorted(AppDelegate.SORT_CHANNELNUMBER_ASC_TYPE));
		assertEquals(Arrays.asList("News@482", "Kids@506", "Arts@482"), sorted(AppDelegate.SORT_CHANNELNUMBER_DESC_TYPE));
	}

	/** The engine holds these channels, as a scan leaves them, and the app reads them in. */
	private void scanned(T1ChannelInfo... channels) {
		T1ChannelListRetriever list = new T1ChannelListRetriever();
		for (T1ChannelInfo channel : channels) {
			list.addChannelInfo(channel);
		}
		app.getTvnbEngine().setChannelList(1, list);
		app.reloadData();
	}

	private List<String> sorted(int sortType) {
		app.sortChannelList(sortType);
		return names(app.getEntireChannelList());
	}

	private static T1ChannelInfo channel(String name, int lcn, int megahertz, int signal) {
		DVBTChannelKey key = new DVBTChannelKey();
		key.frequency = megahertz * 1000000;
		key.bandwidth = 8000000;
		// The program number comes from the name, so two channels with the same name differ only
		// by frequency and count as copies of one service.
		key.programNumber = name.hashCode() & 0xffff;
		T1ChannelInfo info = T1ChannelInfo.createChannelInfo(key, name);
		info.logicalChannelNumber = lcn;
		info.signalStrength = signal;
		return info;
	}

	private static List<String> names(List<TvnbChannel> channels) {
		List<String> names = new ArrayList<>();
		for (TvnbChannel channel : channels) {
			// Frequencies are whole megahertz in these tests, so dividing by 1000000 gives back
			// the value passed to channel().
			names.add(channel.getName() + "@" + ((DVBTChannelKey) channel.getKey()).frequency / 1000000);
		}
		return names;
	}
}
