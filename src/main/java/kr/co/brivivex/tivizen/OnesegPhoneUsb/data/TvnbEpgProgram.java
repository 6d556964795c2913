/*
 * Wraps one engine EPG event and derives names and times from it, returning fallback values when
 * the event is null. The end time is the start time plus the duration, which the event gives in
 * seconds. The finished, currently-airing and future tests all compare against that derived range,
 * and TvnbChannel's list uses them to clean up and look up programs. Programs flagged as
 * duplicates get a marked name and description, and an id offset by the object's hash code.
 */
package kr.co.brivivex.tivizen.OnesegPhoneUsb.data;

import android.util.Log;

import com.fenlavo.brengine.epg.T1EventInfo;

import java.util.Date;

import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.Util;

public class TvnbEpgProgram {
	private static final String TAG = "EpgProgram";
	
	/**
	 * Set only by the constructor; it changes the name, the description and the id.
	 */
	protected boolean duplicated = false;
	
	protected T1EventInfo eventInfo;
	
	public TvnbEpgProgram() {
		
	}
	
	public TvnbEpgProgram(T1EventInfo eventInfo) {
		this.eventInfo = eventInfo;
		duplicated = false;
	}
	
	public TvnbEpgProgram(T1EventInfo eventInfo, boolean duplicate) {
		this.eventInfo = eventInfo;
		this.duplicated = duplicate;
		if(duplicated) {
			Log.i(TAG, "@@ DUPE PROGRAM Created");
		}
	}
	
	public String getName() {
		if(eventInfo == null) {
			Log.w(TAG, "@@ programInfo is null");
			return "";
		}
		else {
			String name = eventInfo.programName;
			if(duplicated) {
				// The marker wraps the original name, so a duplicate's name never equals the plain
				// event name.
				name = "DUPE (" + name+ ")" + " ABCDEFGHIJKLMNOPQRSTUVWXYZ";
			}
			return name;
		}
	}
	
	public String getDescription() {
		if(eventInfo == null) {
			Log.w(TAG, "@@ programInfo is null");
			return null;
		}
		else {
			String desc = eventInfo.programDescription;
			if(duplicated) {
				desc = "DUPE (" + desc + ")" + " ABCDEFGHIJKLMNOPQRSTUVWXYZ";
			}		
			return desc;
		}
	}

	public Date getStartTime() {
		if(eventInfo == null) {
			Log.w(TAG, "@@ programInfo is null");
			return null;
		}
		else {
			return eventInfo.startTime;
		}
	}
	
	public long getStartTimeInMilli() {
		if(eventInfo == null) {
			Log.w(TAG, "eventInfo is null");
			// -1 marks a missing event; getEndTimeInMilli then returns -1 before adding anything
			// to it.
			return -1L;
		}
		else {
			return this.getStartTime().getTime();
		}
	}
	
	public String getStartTimeHHMMStr() {
		if(eventInfo == null) {
			Log.w(TAG, "eventInfo is null");
			return "";
		}
		else {
			return Util.getHMString(this.getStartTime());
		}
	}	
	
	public String getEndTimeHHMMStr() {
		if(eventInfo == null) {
			Log.w(TAG, "eventInfo is null");
			return "";
		}
		else {
			// The end is the start plus the duration, not a separate field of the event.
			return Util.getHMString(new Date(this.getStartTime().getTime() + this.getDurationInMilli()));
		}
	}
			
	private int getDurationInSec() {
		if(eventInfo == null) {
			Log.w(TAG, "eventInfo is null");
			return -1;
		}
		else {
			return eventInfo.duration;
		}
	}
	
	public long getDurationInMilli() {
		if(eventInfo == null) {
			Log.w(TAG, "eventInfo is null");
			return -1L;
		}
		else {
			// The product is computed in int and widened to long afterwards; 5400 s gives
			// 5,400,000 ms.
			return (getDurationInSec() * 1000);
		}
	}
	
	public long getEndTimeInMilli() {
		if(eventInfo == null) {
			Log.w(TAG, "eventInfo is null");
			return -1L;
		}
		else {
			//!For Milliseconds
			return getStartTimeInMilli() + getDurationInMilli();
		}
	}	
	
	public boolean isFinishedProgram(long airTimeMilli) {
		if(eventInfo == null) {
			Log.w(TAG, "eventInfo is null");
			// A missing event counts as finished, so cleanUpPastProgram drops such entries.
			return true;
		}
		else {
			return getEndTimeInMilli() <= airTimeMilli;
		}		
	}
	
	public boolean isCurrentlyAirProgram(long airTimeMilli) {
		if(eventInfo == null) {
			Log.w(TAG, "eventInfo is null");
			return false;
		}
		else {
			// A half-open range: at exactly the end time the program is no longer current, but
			// isFinishedProgram is true.
			return getStartTimeInMilli() <= airTimeMilli && airTimeMilli < getEndTimeInMilli();
		}		
	}
	
	public boolean isFutureScheduledProgram(long airTimeMilli) {
		if(eventInfo == null) {
			Log.w(TAG, "eventInfo is null");
			return false;
		}
		else {
			return airTimeMilli < getStartTimeInMilli();
		}		
	}	
	
	public int getId() {
		if(eventInfo == null) {
			Log.w(TAG, "@@ programInfo is null");
			return -1;
		}
		else {
			int id = eventInfo.eventId; 
			if(duplicated) {
				// Adding this instance's hashCode keeps duplicates apart from the original
				// eventId; the int sum can wrap around.
				id += this.hashCode();
			}
			return id;
		}
	}	
}
