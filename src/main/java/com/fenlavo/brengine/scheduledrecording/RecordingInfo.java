/*
 * Carries the schedule and tuning parameters of one recording as public fields. It also has
 * helpers that prefill tuning from a channel and turn epoch seconds into a Date.
 */
package com.fenlavo.brengine.scheduledrecording;

import com.fenlavo.brengine.channellist.DVBTChannelKey;
import com.fenlavo.brengine.channellist.T1ChannelInfo;

import java.util.Date;

public class RecordingInfo {
	
	public int recordMode;
	public byte[] week;
	public long followup;
	public long duration;
	public Date start;
	public String filename;
	public String id;
	public String repeatEventId;
	
	public Date recStart;
	public Date recEnd;
	public int programNumber;
	public String metadata;
	public int status;
	
	public int frequency;
	public int bandwidth;
	public int pmtPid;
	public boolean forceStart;
	
	
	/**
	 * Null input gives null. Otherwise only frequency, bandwidth and program number are filled,
	 * and the channel key must be a DVBTChannelKey or the cast throws ClassCastException.
	 */
	public static RecordingInfo fromT1ChannelInfo(T1ChannelInfo channelInfo) {
		if(channelInfo == null)
			return null;
		
		RecordingInfo recInfo = new RecordingInfo();
		DVBTChannelKey dvbKey = (DVBTChannelKey) channelInfo.key;
		
		recInfo.frequency     = dvbKey.frequency;
		recInfo.bandwidth     = dvbKey.bandwidth;
		recInfo.programNumber = dvbKey.programNumber;
		return recInfo;
	}
	
	// timeSec is in seconds
	public static Date newDate(long timeSec) {
		// Converts to milliseconds in long arithmetic, so 90 becomes 90000 ms without int
		// overflow.
		return new Date(timeSec*1000);
	}
}
