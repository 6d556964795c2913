/*
 * Wraps one engine T1EventInfo EPG event and exposes its name, description and times, with the end
 * time derived as start plus a duration given in seconds. Each accessor checks for missing event
 * info, logs a warning and returns a fallback: an empty string, null, -1 or a fixed boolean. The
 * duplicated flag marks the name and description and offsets the id. The time predicates classify
 * a program as finished, airing or future relative to an air time, and the channel's program list
 * uses them.
 */
package kr.co.brivivex.tivizen.OnesegPhoneWifi.data;

import android.util.Log;

import com.fenlavo.brengine.epg.T1EventInfo;

import java.util.Date;

import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.Util;

public class TvnbEpgProgram {
	
	private static final String TAG = "EpgProgram";

	protected boolean duplicated = false;
	
	protected T1EventInfo eventInfo;
	
	public TvnbEpgProgram() {}
	
	public TvnbEpgProgram(T1EventInfo eventInfo) {
		super();
		this.eventInfo = eventInfo;
		duplicated = false;
	}	

	public TvnbEpgProgram(T1EventInfo eventInfo, boolean duplicated) {
		super();
		this.eventInfo = eventInfo;
		this.duplicated = duplicated;
		if (duplicated) Log.i(TAG, "@@ DUPE PROGRAM Created");
	}	
	
	public String getName() {		
		String pgName;
		if (null == eventInfo) {
			pgName = "";
			Log.w(TAG, "@@ programInfo is null");
		} else {
			pgName = eventInfo.programName;
			if (duplicated) pgName = "DUPE (" + pgName + ") ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		}
		return pgName;
	}
	
	public String getDescription() {		
		String desc;
		if (null == eventInfo) {
			desc = null;
			Log.w(TAG, "@@ programInfo is null");
		} else {
			desc = eventInfo.programDescription;
			if (duplicated) desc = "DUPE (" + desc + ") ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		}
		return desc;
	}	

	public Date getStartTime() {
		if (null == eventInfo) {
			Log.w(TAG, "@@ programInfo is null");
			return null;
		}
		return eventInfo.startTime;
	}
	
	public long getStartTimeInMilli() {
		if (null == eventInfo) {
			Log.w(TAG, "eventInfo is null");
			return -1;
		}
		return getStartTime().getTime();
	}
	
	public String getStartTimeHHMMStr() {
		String hhmm;
		if (null == eventInfo) {
			hhmm = "";
			Log.w(TAG, "eventInfo is null");
		} else {
			hhmm = Util.getHMString(getStartTime());
		}				
		return hhmm;
	}
	
	public String getEndTimeHHMMStr() {
		String hhmm;
		if (null == eventInfo) {
			hhmm = "";
			Log.w(TAG, "eventInfo is null");
		} else {
			// The end time is start plus duration. For example, a start of 10:00 and a duration of
			// 1800 s are formatted from 10:30.
			hhmm = Util.getHMString(new Date(getStartTime().getTime() + getDurationInMilli()));
		}		
		return hhmm;
	}
	
	private int getDurationInSec() {
		if (null == eventInfo) {
			Log.w(TAG, "eventInfo is null");
			return -1;
		}
		return eventInfo.duration;
	}
	
	public long getDurationInMilli() {
		if (null == eventInfo) {
			Log.w(TAG, "eventInfo is null");
			return -1;
		}
		// The duration is in seconds, so 1800 s becomes 1,800,000 ms.
		return 1000* getDurationInSec();
	}
	
	public long getEndTimeInMilli() {
		if (null == eventInfo) {
			Log.w(TAG, "eventInfo is null");
			return -1;
		}
		// For example, a start of 1,000,000 ms and a duration of 60 s give an end of 1,060,000 ms.
		return getStartTimeInMilli() + getDurationInMilli();
	}
	
	public boolean isFinishedProgram(long airTimeMilli) {
		boolean ret;
		if (null == eventInfo) {
			// Missing event info counts as finished, so cleanUpPastProgram removes such an entry
			// when it is at the head.
			ret = true;
			Log.w(TAG, "eventInfo is null");
		} else {
			ret = getEndTimeInMilli() <= airTimeMilli;
		}		
		return ret;
	}	
	
	public boolean isCurrentlyAirProgram(long airTimeMilli) {
		boolean ret;
		if (null == eventInfo) {
			ret = false;
			Log.w(TAG, "eventInfo is null");
		} else {
			// The interval is half-open: at an air time exactly equal to the end, the program is
			// finished and not current.
			ret = getStartTimeInMilli() <= airTimeMilli && airTimeMilli < getEndTimeInMilli();
		}		
		return ret;
	}
	
	public boolean isFutureScheduledProgram(long airTimeMilli) {
		boolean ret;
		if (null == eventInfo) {
			ret = false;
			Log.w(TAG, "eventInfo is null");
		} else {
			ret = airTimeMilli < getStartTimeInMilli();
		}		
		return ret;
	}		
	
	public int getId() {
		int res;
		if (null == eventInfo) {
			res = -1;
			Log.w(TAG, "@@ programInfo is null");
		} else {
			res = eventInfo.eventId;
			// Adds this object's hashCode so that a duplicated entry's id is offset from the
			// source event's id.
			if (duplicated) res += hashCode();
		}		
		return res;
	}
}
