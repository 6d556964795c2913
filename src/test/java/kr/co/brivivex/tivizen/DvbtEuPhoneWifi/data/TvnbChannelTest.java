package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fenlavo.brengine.epg.T1EventInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The time rules of a channel's programme list, which the guide, the channel list and the grid rest on. */
@RunWith(RobolectricTestRunner.class)
public class TvnbChannelTest {
	/**
	 * Event starts are BASE plus whole minutes, e.g. start 30 is BASE + 1,800,000 ms.
	 */
	private static final long BASE = 1_700_000_000_000L, MINUTE = 60_000L;

	/** A channel whose EPG holds the events given as name, start and duration in minutes from BASE. */
	private static TvnbChannel.TvnbEpgProgramList guide(Object... events) {
		List<T1EventInfo> list = new ArrayList<>();
		// Events come in triples of name, start and duration; a count that is not a multiple of 3
		// throws on the last partial triple.
		for (int i = 0; i < events.length; i += 3) {
			T1EventInfo e = new T1EventInfo();
			e.programName = (String) events[i];
			e.startTime = new Date(BASE + (Integer) events[i + 1] * MINUTE);
			// Durations are held in seconds, so 30 minutes becomes 1800.
			e.duration = (Integer) events[i + 2] * 60;
			list.add(e);
		}
		TvnbChannel channel = new TvnbChannel();
		channel.setEpgProgramList(list);
		// The list is read back through the channel, as the app reads it.
		return channel.getEpgProgramList();
	}

	private static String name(TvnbEpgProgram p) {
		return p == null ? null : p.getName();
	}

	@Test
	public void theAiringProgrammeIsFoundByAirTimeAndEndedOnesLeaveTheHeadOfTheList() {
		TvnbChannel.TvnbEpgProgramList guide = guide("A", 0, 30, "B", 30, 30, "C", 90, 30);

		assertEquals("A", name(guide.getCurrentProgram(BASE)));
		assertEquals("B", name(guide.getCurrentProgram(BASE + 30 * MINUTE))); // an end is the next one's start
		assertNull(guide.getCurrentProgram(BASE + 70 * MINUTE)); // nothing on air between B and C
		assertNull(guide.getCurrentProgram(0)); // no air time known
		assertEquals("B", name(guide.getProgram(BASE + 30 * MINUTE))); // by exact start, as scheduling finds it

		// At minute 45 only A (0 to 30) has ended, so one entry goes and B (30 to 60) leads.
		assertEquals(1, guide.cleanUpPastProgram(BASE + 45 * MINUTE));
		assertEquals("B", name(guide.get(0)));
		assertEquals(2, guide.size());
	}

	@Test
	public void theNextProgrammeFollowsTheAiringOneUnlessItStartsADayLater() {
		// C starts 24 h 50 min after BASE, so more than a day after B ends.
		TvnbChannel.TvnbEpgProgramList guide = guide("A", 0, 30, "B", 30, 30, "C", 24 * 60 + 50, 30);

		assertEquals("B", name(guide.getNextProgram(guide.getCurrentProgram(BASE + 5 * MINUTE), BASE + 5 * MINUTE)));
		// At minute 40 B is on air and the following event, C, is over a day away, so there is
		// none.
		assertNull(guide.getNextProgram(guide.getCurrentProgram(BASE + 40 * MINUTE), BASE + 40 * MINUTE));
		assertEquals("A", name(guide.getNextProgram(null, BASE - 10 * MINUTE))); // nothing on air yet: the first
	}
}
