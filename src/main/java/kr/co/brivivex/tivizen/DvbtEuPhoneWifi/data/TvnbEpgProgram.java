/*
 * Wraps one engine EPG event (T1EventInfo) and derives its timing: start from eventInfo.startTime,
 * duration in seconds converted to milliseconds, and end as start plus duration, with HH:MM
 * strings from Util.getHMString. Time predicates classify the program against a given instant as
 * finished, airing or future; TvnbChannel's program list uses them to prune and search. When
 * eventInfo is null, most getters log and return fixed fallbacks (-1, "" or null). The duplicated
 * flag alters name, description and id so a duplicate stays distinguishable.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data;

import android.util.Log;

import com.fenlavo.brengine.epg.T1EventInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.Util;

public class TvnbEpgProgram {
	private static final String TAG = "EpgProgram";
	
	protected T1EventInfo eventInfo;
	protected boolean duplicated = false;
	
	public TvnbEpgProgram(){}
	public TvnbEpgProgram(T1EventInfo eventInfo){
		this.eventInfo = eventInfo;
		this.duplicated = false;
		
	}
	
	public TvnbEpgProgram(T1EventInfo eventInfo, boolean duplicated){
		this.eventInfo = eventInfo;
		this.duplicated = duplicated;
		
		if(duplicated){
			Log.i(TAG, "@@ DUPE PROGRAM Created");
		}
	}
		
	public String getName() {
		String retStr;
			
		if(eventInfo == null){
			Log.w(TAG, "@@ programInfo is null");
			retStr = "";
		}else{
			retStr =  eventInfo.programName;
			
			// Duplicates get their name wrapped in a fixed marker so copies stand out in listings.
			if(duplicated){
				retStr = "DUPE (" + retStr + ") ABCDEFGHIJKLMNOPQRSTUVWXYZ";
			}
		}
		return retStr;
	}
	
	public String getDescription() {
		String retStr;
		
		if(eventInfo == null){
			Log.w(TAG, "@@ programInfo is null");
			retStr = null;
		}else{
			retStr = eventInfo.programDescription;
			if(duplicated){
				retStr = "DUPE (" + retStr + ") ABCDEFGHIJKLMNOPQRSTUVWXYZ";
			}
		}
		
		return retStr;
	}
	

	
	public Date getStartTime() {
		Date retVal;
		
		if(eventInfo == null){
			Log.w(TAG, "@@ programInfo is null");
			retVal = null;
		}else {
			retVal = eventInfo.startTime;
		}
		return retVal;
	}

	public long getStartTimeInMilli(){
		long retVal;
		
		if(eventInfo == null){
			Log.w(TAG, "eventInfo is null");
			retVal = -1;
		} else {
			retVal = getStartTime().getTime();
		}
		return retVal;
	}
	
	public String getStartTimeHHMMStr(){
		String retStr = "";
		if(eventInfo == null){
			Log.w(TAG, "eventInfo is null");
		}else {
			retStr = Util.getHMString(getStartTime());
		}
		return retStr;
	}
	
	public String getEndTimeHHMMStr(){
		String retStr = "";
		if(eventInfo == null){
			Log.w(TAG, "eventInfo is null");
		}else {
			// End equals start plus duration; for example, start 20:00 with 5400 s gives 21:30.
			retStr = Util.getHMString(new Date(getStartTime().getTime() + getDurationInMilli()));
		}
		return retStr;
	}

	/**
	 * These overloads ignore eventInfo and format the given instant directly, so they work even
	 * without an event.
	 */
	public String getEndTimeHHMMStr(long now) {
		return Util.getHMString(new Date(now));
	}

	public String getStartTimeHHMMStr(long startTimeInMilli) {
		return Util.getHMString(new Date(startTimeInMilli));
	}

	private int getDurationInSec(){
		int retVal;
		
		if(eventInfo == null){
			Log.w(TAG, "eventInfo is null");
			retVal =-1;
		}else {
			retVal = eventInfo.duration;
		}
		return retVal;
	}

	public long getDurationInMilli() {
		long retVal;
		if(eventInfo == null){
			Log.w(TAG, "eventInfo is null");
			retVal = -1;
		}else {
			// Converts seconds to milliseconds; for example, 1800 s gives 1,800,000 ms.
			retVal = getDurationInSec()*1000; 
		}
		return retVal;
	}
	
	public long getEndTimeInMilli() {
		long retVal;
		if(eventInfo == null){
			Log.w(TAG, "eventInfo is null");
			retVal = -1;
		}else {
			// Returns -1 for a missing event, so in an end-time-ordered list such an entry sorts
			// ahead of real programs.
			retVal = (long)getStartTimeInMilli() + getDurationInMilli();
		}
		return retVal;
	}	

	/**
	 * A program counts as finished when end <= now, matching the half-open window of
	 * isCurrentlyAirProgram. A missing event counts as finished, so cleanUpPastProgram drops it.
	 */
	public boolean isFinishedProgram(long curTimeInMilli) {
		
		boolean retVal;
		
		if(eventInfo == null){
			Log.w(TAG, "eventInfo is null");
			retVal = true;
		}else {
			long endTimeInMilli = getEndTimeInMilli();
			retVal = (endTimeInMilli <= curTimeInMilli);

			SimpleDateFormat formatter = new SimpleDateFormat("MMM dd,yyyy HH:mm:ss");
		
		}
		return retVal;
	}

	
	/**
	 * Half-open window: for start 1000 and end 2000, times 1000 and 1999 are airing and 2000 is
	 * not.
	 */
	public boolean isCurrentlyAirProgram(long curTimeInMilli) {
		boolean retVal;
		if(eventInfo == null){
			Log.w(TAG, "eventInfo is null");
			retVal = false;
		} else{
			retVal = (getStartTimeInMilli() <= curTimeInMilli) && 
			(curTimeInMilli < getEndTimeInMilli());
		}
		return retVal;
	}

	public boolean isFutureScheduledProgram(long curTimeInMilli){
		boolean retVal;
		
		if(eventInfo == null){
			Log.w(TAG, "eventInfo is null");
			retVal = false;
		}else{
			retVal = (curTimeInMilli < getStartTimeInMilli());
		}
		return retVal;
		
	}

	/**
	 * For a duplicate, adds this object's hashCode (not overridden in this class) to the event id,
	 * so the id differs from the source event's id.
	 */
	public int getId() {
		int retVal;
		
		if(eventInfo == null){
			Log.w(TAG, "@@ programInfo is null");
			retVal = -1;
		}else {	
			retVal = eventInfo.eventId;
			if(duplicated){
				retVal += hashCode();
			}
		}
		return retVal;
	}
}
