/*
 * Wraps one tuner channel record (T1ChannelInfo) together with UI state such as drag, temporary
 * hiding and ordering fields, and owns that channel's EPG program list. The inner
 * TvnbEpgProgramList turns engine T1EventInfo lists into TvnbEpgProgram objects. It either
 * replaces its contents (copyFrom) or merges new entries in end-time order (insertFrom), then
 * answers time queries: drop finished programs from the front, find the one airing now, find one
 * by start time, or step to the next. Channel accessors read through to channelInfo and fall back
 * to fixed defaults when it is null. The duplicated flag given at construction is passed to the
 * programs that setEpgProgramList and insertEpgProgramList create.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data;

import android.util.Log;

import com.fenlavo.brengine.channellist.DVBTChannelKey;
import com.fenlavo.brengine.channellist.T1ChannelInfo;
import com.fenlavo.brengine.channellist.T1ChannelKey;
import com.fenlavo.brengine.epg.T1EventInfo;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kr.co.brivivex.baristar.util.BNLogger;

public class TvnbChannel {
	private T1ChannelInfo channelInfo;
	public boolean dragging;
	private int logicalChannelIndex;
	public int orderTemp;

	/**
	 * Created with the channel, so getEpgProgramList does not return null. It is an inner
	 * (non-static) instance bound to this channel.
	 */
	private TvnbEpgProgramList epgProgramList = new TvnbEpgProgramList();
	public class TvnbEpgProgramList implements Iterable <TvnbEpgProgram>{
		private static final String TAG = "EpgProgramList";
		/**
		 * A CopyOnWriteArrayList lets the query loops iterate over a snapshot without failing if
		 * another thread changes the list; each write copies the backing array.
		 */
		protected List<TvnbEpgProgram> list = new CopyOnWriteArrayList<TvnbEpgProgram>();
		/**
		 * Smallest end time among added programs, with Long.MAX_VALUE meaning none. add lowers it,
		 * clear resets it, and cleanUpPastProgram resyncs it to the head entry.
		 */
		private long fastestEndTimeInMilli = Long.MAX_VALUE;
		public TvnbEpgProgramList(){}
		public TvnbEpgProgramList(List<T1EventInfo> arg){
			copyFrom(arg);
		}
		public TvnbEpgProgramList(TvnbEpgProgramList arg){
			copyFrom(arg);
		}
				
		/**
		 * Uses list.clear() rather than clear(), so fastestEndTimeInMilli keeps its previous value
		 * and add can only lower it. A null arg leaves the list empty.
		 */
		public void copyFrom(List<T1EventInfo> arg, boolean isDuplicated){
			list.clear();
			if(arg != null){
				for(T1EventInfo elem : arg){
					add(new TvnbEpgProgram(elem, isDuplicated));
				}
			}
		}
		public void copyFrom(List<T1EventInfo> arg){
			copyFrom(arg, false);
		}
		
		/**
		 * Adds the same TvnbEpgProgram objects held by arg, so both lists share those instances.
		 */
		public void copyFrom(TvnbEpgProgramList arg, boolean isDuplicated){
			clear();
			if(arg != null){
				for(TvnbEpgProgram elem : arg){
					add(elem);
				}
			}
		}
		public void copyFrom(TvnbEpgProgramList arg){
			copyFrom(arg, false);
		}
		
		/**
		 * Merges without clearing: each event is placed by insert, so existing entries stay. A
		 * null arg does nothing.
		 */
		public void insertFrom(List<T1EventInfo> arg, boolean isDuplicated) {
			if(arg != null){
				int nCount = 0;
				for(T1EventInfo elem : arg){
					nCount++;
					insert(new TvnbEpgProgram(elem, isDuplicated));
				}
				BNLogger.w(TAG, "@@ EPG Insert: Inserting %d entries", nCount);
			}
			
		}

		public TvnbEpgProgram get(int index){
			return list.get(index);
		}
		
		public List<TvnbEpgProgram> getList(){
			return list;
		}
		
		public void clear(){
			fastestEndTimeInMilli = Long.MAX_VALUE;
			list.clear();
		}

		public int size(){
			return list.size();
		}
		
		public void add(TvnbEpgProgram arg){
			if(arg != null){
				list.add(arg);
				
				if(arg.getEndTimeInMilli() < fastestEndTimeInMilli){
					fastestEndTimeInMilli = arg.getEndTimeInMilli();
				}
			}
		}
		
		/**
		 * Keeps ascending end-time order, assuming the list is already sorted. It inserts before
		 * the first entry with a strictly later end, so ties go after existing entries. Example:
		 * ends [10,20,30] plus a new 20 lands at index 2, before 30.
		 */
		public void insert(TvnbEpgProgram arg){
			if(arg != null){
				int nIndex = 0;
				for(TvnbEpgProgram elem : list){
					if(arg.getEndTimeInMilli() < elem.getEndTimeInMilli()){
						BNLogger.w(TAG, "@@ EPG Insert: inserted %d", arg.getId());
						list.add(nIndex, arg);
						return;
					}
					nIndex++;
				}
				list.add(arg);
			}else {
				BNLogger.w(TAG, "@@ EPG Insert: NO EVENT");
			}
		}
		
		///////////////////////////////////////////////////////////////////////////////////
		//				 iterator
		///////////////////////////////////////////////////////////////////////////////////		
		@Override
		public Iterator<TvnbEpgProgram> iterator() {
			return list.iterator();
		}
		
		/**
		 * Removes finished programs from the front only and stops at the first unfinished one, so
		 * it relies on end-time order. Example: ends [100,200,300] with airTime 200 removes two
		 * entries (end <= now), returns 2 and sets fastestEndTimeInMilli to 300. Returns 0 for a
		 * non-positive time or an empty list.
		 */
		public int cleanUpPastProgram(long airTimeMilli){
			int eraseCount = 0;
			TvnbEpgProgram epg;
			
			if(airTimeMilli <= 0 || list.size() <= 0){
				Log.w(TAG, "@@ Invalid airtime or program count is 0");
				return eraseCount;				
			}
			
			do {
				epg = get(0);
				if(epg.isFinishedProgram(airTimeMilli)) {
					list.remove(0);
					eraseCount++;
				}else {
					break;
				}
			}while(list.size() > 0);
			if(eraseCount > 0){
				Log.i(TAG, String.format("@@ cleanupPastProgram() - %d Program left in the List, %d Programs erased.", list.size(), eraseCount));
				
			}
			
			if(list.size() > 0){
				fastestEndTimeInMilli = list.get(0).getEndTimeInMilli();
			}
			return eraseCount;
		}

		/**
		 * Linear scan for the first program whose [start, end) window contains airTimeMilli.
		 * Returns null for invalid input or when no program matches.
		 */
		public TvnbEpgProgram getCurrentProgram(long airTimeMilli){
			if(airTimeMilli <= 0 || list.size() <= 0){
				Log.w(TAG, "Invalid airtime or program count is 0");
				return null;
			}
			
			for(TvnbEpgProgram epg : list){	
				if(epg.isCurrentlyAirProgram(airTimeMilli)){
					return epg;
				}
			}
			return null;
		}
		
		/**
		 * Requires an exact millisecond match on start time; a non-positive start or an empty list
		 * returns null.
		 */
		public TvnbEpgProgram getProgram(long startTimeMilli){
			if(startTimeMilli <= 0 || list.size() <= 0){
				return null;
			}
			
			for(TvnbEpgProgram epg : list){	
				if(epg.getStartTimeInMilli() == startTimeMilli){
					return epg;
				}
			}
			return null;
		}
		
		/**
		 * With a null current program the first entry is the candidate; otherwise it is the entry
		 * after current. If current is not in the list, indexOf gives -1, so the first entry is
		 * used. A candidate starting 24 hours or more after airTimeMilli is rejected. Example:
		 * airTime 0 with start 86,400,000 gives null, while 86,399,999 is returned.
		 */
		public TvnbEpgProgram getNextProgram(TvnbEpgProgram currentEpgProgram, long airTimeMilli){
			TvnbEpgProgram nextProgram = null;
			int nextIdx = 0;
			
			if(currentEpgProgram == null){
				if(list == null || list.size() == 0) {
					Log.w(TAG, "getNextProgram() - empty list.");
					return null;
				}
				nextIdx = 0;
			}else {
				nextIdx = list.indexOf(currentEpgProgram) + 1;
			}

			if(nextIdx < list.size()){
				nextProgram = list.get(nextIdx);
				
					if((airTimeMilli + 1000*60*60*24L) <= nextProgram.getStartTimeInMilli()){
						Log.i(TAG, String.format("getNextProgram() - Next item start 24hrs after. : %d, %s, (%d) %s", nextProgram.getId(),  nextProgram.getName(), nextProgram.getStartTimeInMilli(), nextProgram.getStartTime().toLocaleString()));
						nextProgram = null;
					}
			}
			
			return nextProgram;
		}
	}

	protected boolean duplicated = false;
	public boolean isDuplicated(){
		return duplicated;
	}

	/**
	 * Leaves channelInfo null, so accessors return defaults: name "", hidden true, logical number
	 * -1, frequency and program number 0.
	 */
	public TvnbChannel(){}
	public TvnbChannel(T1ChannelInfo channelInfo){
		this.channelInfo = channelInfo;
		this.duplicated = false;
	}
	public TvnbChannel(T1ChannelInfo channelInfo, boolean duplicated){
		this.channelInfo = channelInfo;
		this.duplicated = duplicated;
	}

	private boolean isTempHidden = false;
	
	public boolean isTempHidden(){
		return isTempHidden;
	}
	
	public void setIsTempHidden(boolean val){
		isTempHidden = val;
	}
	
	public T1ChannelInfo getT1ChannelInfo(){
		return channelInfo;
	}

	public String getName() {
		String retStr;
		if(channelInfo == null){
			retStr = "";
		}else{
			retStr = channelInfo.name;
		}
		return retStr;
	}

	public boolean isAudioOnly() {
		return (channelInfo == null) ? false : channelInfo.isAudioOnly;
	}

	public void setLogicalChannelIndex(int logicalChannelIndex) {
		this.logicalChannelIndex = logicalChannelIndex;
	}

	public int getLogicalChannelIndex() {
		return logicalChannelIndex;
	}
	
	/**
	 * Requires a non-null channelInfo, unlike the other setters, which skip a null record.
	 */
	public void setKey(T1ChannelKey key) {
		channelInfo.key = key;
	}

	/**
	 * The key must be a DVBTChannelKey, or the cast throws ClassCastException; the same holds for
	 * getProgramNumber.
	 */
	public int getFrequency() {
		return (channelInfo == null) ? 0 : ((DVBTChannelKey) channelInfo.key).frequency;
	}

	public int getProgramNumber() {
		return (channelInfo == null) ? 0 : ((DVBTChannelKey) channelInfo.key).programNumber;
	}

	/**
	 * A channel with no record counts as hidden.
	 */
	public boolean isHidden(){
		return (channelInfo == null) ? true : channelInfo.isHidden;
	}

	public void setHidden(boolean hidden){
		if(channelInfo != null){
			channelInfo.isHidden = hidden;
		}
	}

	public boolean isHdChannel(){
		return (channelInfo == null) ? false : channelInfo.isHDChannel; 
	}
	public void setHdChannel(boolean isHD){
		if(channelInfo != null){
			channelInfo.isHDChannel = isHD;
		}
	}
	
	public T1ChannelKey getKey(){
		return (channelInfo == null) ? null : channelInfo.key; 
	}

	public int getLogicalChannelNumber() {
		return (channelInfo == null) ? -1 : channelInfo.logicalChannelNumber;
	}
	
	/////////////////////////////////////////////////////////////////////////
	//			channel epg
	/////////////////////////////////////////////////////////////////////////
	public void clearEpgProgramList(){epgProgramList.clear();}
	public TvnbEpgProgramList getEpgProgramList(){return epgProgramList;}
	/**
	 * Replaces the whole list and marks each program with this channel's duplicated flag.
	 */
	public void setEpgProgramList(List<T1EventInfo> arg) {
		epgProgramList.copyFrom(arg, duplicated);
	}
	/**
	 * Merges into the existing list by end time instead of replacing it.
	 */
	public void insertEpgProgramList(List<T1EventInfo> arg) {
		epgProgramList.insertFrom(arg, duplicated);
	}
}
