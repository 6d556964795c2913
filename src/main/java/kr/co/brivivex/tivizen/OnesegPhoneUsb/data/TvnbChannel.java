/*
 * Wraps one engine channel record with null-safe getters, and owns the EPG schedule for that
 * channel. When no channel info is present the getters return fixed defaults instead of throwing.
 * The inner TvnbEpgProgramList keeps the channel's programs in a copy-on-write list and tracks the
 * earliest end time. cleanUpPastProgram drops finished programs from the front, while
 * getCurrentProgram and getNextProgram look up what is airing now and what starts next. The
 * channel's duplicated flag is passed on when EPG data is copied in from raw event lists, and that
 * marks the programs that are created.
 */
package kr.co.brivivex.tivizen.OnesegPhoneUsb.data;

import android.util.Log;

import com.fenlavo.brengine.channellist.T1ChannelInfo;
import com.fenlavo.brengine.channellist.T1ChannelKey;
import com.fenlavo.brengine.epg.T1EventInfo;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TvnbChannel {
	private T1ChannelInfo channelInfo;
	/**
	 * Stored apart from the channel info and changed only through the setter; it differs from
	 * logicalChannelNumber, which comes from the info.
	 */
	private int logicalChannelIndex;
	
	//! EPG Schedule List of Programs.	
	private TvnbEpgProgramList epgProgrmList = new TvnbEpgProgramList();
	
	//! Flag indicating this object in the list contains duplicated data.
	protected boolean duplicated = false;
	
	private boolean isTempHidden = false;
	
	public TvnbChannel() {
		
	}
	
	public TvnbChannel(T1ChannelInfo channelInfo) {
		this.channelInfo = channelInfo;
		duplicated = false;
	}
	
	public TvnbChannel(T1ChannelInfo channelInfo, boolean duplicateOfIndex) {
		this.channelInfo = channelInfo;
		this.duplicated = duplicateOfIndex;
	}	

	public boolean isDuplicated() {
		return duplicated;
	}
	
	public boolean isTempHidden() {
		return isTempHidden;
	}
	
	public void setIsTempHidden(boolean val) {
		isTempHidden = val;
	}		
	
	public T1ChannelInfo getT1ChannelInfo() {
		return channelInfo;
	}
	
	public String getName() {
		// With no channel info the getters return "" for the name, false for audio-only, true for
		// hidden, null for the key and -1 for the number.
		if(channelInfo == null) {
			return "";
		}
		else {
			String name = channelInfo.name;
			return name;
		}
	}
	
	public boolean isAudioOnly() {
		if(this.channelInfo == null) {
			return false;
		}
		else {
			return this.channelInfo.isAudioOnly;
		}
	}	
	
	public void setLogicalChannelIndex(int logicalChannelIndex) {
		this.logicalChannelIndex = logicalChannelIndex;
	}
	
	public int getLogicalChannelIndex() {
		return this.logicalChannelIndex;
	}	
	
	public boolean isHidden() {
		if(this.channelInfo == null) {
			return true;
		}
		else {
			return this.channelInfo.isHidden;
		}
	}
	
	public void setHidden(boolean val) {
		// Writes into the shared T1ChannelInfo object itself; does nothing when there is none.
		if(this.channelInfo != null) {
			this.channelInfo.isHidden = val;
		}
	}	
		
	public T1ChannelKey getKey() {
		if(this.channelInfo == null) {
			return null;
		}
		else {
			return this.channelInfo.key;
		}
	}
	
	public int getLogicalChannelNumber() {
		if(this.channelInfo == null) {
			return -1;
		}
		else {
			return this.channelInfo.logicalChannelNumber;
		}
	}	
	
	public void clearEpgProgramList() {
		epgProgrmList.clear();
	}
	
	//! EPG Programs
	public TvnbEpgProgramList getEpgProgramList() {
		return epgProgrmList;
	}
	
	public void setEpgProgramList(TvnbEpgProgramList arg) {
		// This overload adds the other list's program objects by reference. The List<T1EventInfo>
		// overload creates new programs flagged with duplicated.
		epgProgrmList.copyFrom(arg, duplicated);
	}
	
	public void setEpgProgramList(List<T1EventInfo> arg) {
		epgProgrmList.copyFrom(arg, duplicated);
	}
	
	// ! Inner class holding the EPG programs of the channel.
	public class TvnbEpgProgramList implements Iterable<TvnbEpgProgram> {
		private final static String TAG = "EpgProgramList";
		/**
		 * Iterators of CopyOnWriteArrayList work on a snapshot, so the list can be changed while
		 * another loop is walking it.
		 */
		protected List<TvnbEpgProgram> list = new CopyOnWriteArrayList<TvnbEpgProgram>();
		/**
		 * The smallest end time among programs added since the last clear(); Long.MAX_VALUE while
		 * none have been added.
		 */
		private long fastestEndTimeInMilli = Long.MAX_VALUE;
		
		//! Constructors
		public TvnbEpgProgramList() {
			
		}
		
		public TvnbEpgProgramList(List<T1EventInfo> arg) {
			copyFrom(arg);
		}		
		
		public TvnbEpgProgramList(TvnbEpgProgramList arg) {
			copyFrom(arg);
		}
	
		// ! Copy from T1EventInfo list
		public void copyFrom(List<T1EventInfo> arg, boolean ignoreDuplication) {
			list.clear();
			
			if(arg == null) {
				return;
			}
			
			for(T1EventInfo info : arg) {
				add(new TvnbEpgProgram(info, ignoreDuplication));
			}				
		}	
		
		public void copyFrom(List<T1EventInfo> arg) {
			copyFrom(arg, false);
		}
		
		// ! Copy from other Program List
		public void copyFrom(TvnbEpgProgramList arg, boolean ignoreDuplication) {
			// Passing this same list empties it first, so it ends up empty.
			clear();
			
			if(arg == null) {
				return;
			}
			
			for(TvnbEpgProgram info : arg) {
				add(info);
			}				
		}	
		
		public void copyFrom(TvnbEpgProgramList arg) {
			copyFrom(arg, false);
		}	
		
		public TvnbEpgProgram get(int index) {
			return list.get(index);
		}
		
		public List<TvnbEpgProgram> getList() {
			return list;
		}		
		
		public void clear() {
			fastestEndTimeInMilli = Long.MAX_VALUE;
			list.clear();
		}
		
		public int size() {
			return list.size();
		}
		
		public void add(TvnbEpgProgram arg) {
			if(arg != null) {
				list.add(arg);
				// Adding programs that end at 5000 and then 3000 leaves fastestEndTimeInMilli at
				// 3000.
				if(arg.getEndTimeInMilli() < fastestEndTimeInMilli) {
					fastestEndTimeInMilli = arg.getEndTimeInMilli();
				}
			}
		}
		
		@Override
		public Iterator<TvnbEpgProgram> iterator() {
			return list.iterator();
		}
		
		/**
		 * Removes programs from the front only while they are finished, and stops at the first one
		 * that is not, so it relies on the list being in airing order. With end times 100, 200,
		 * 300 and an airtime of 200, two are removed and 2 is returned.
		 */
		public int cleanUpPastProgram(long airTimeMilli) {
			if(airTimeMilli <= 0 || list.size() <= 0) {
				Log.w(TAG, "@@ Invalid airtime or program count is 0");
				return 0;
			}
	
			int eraseCount = 0;		
			do {
				TvnbEpgProgram pgm = get(0);
				if(pgm.isFinishedProgram(airTimeMilli)) {
					list.remove(0);
					++eraseCount;
				}
				else {
					break;
				}
			} while(list.size() > 0);		
			
			if(eraseCount > 0) {
				Log.i(TAG, String.format("@@ cleanupPastProgram() - %d Program left in the List, %d Programs erased.",	
						list.size(), eraseCount));
			}		
			
			if(list.size() > 0) {
				// Afterwards this is set to the first remaining program's end time, which need not
				// be the smallest in the list.
				fastestEndTimeInMilli = list.get(0).getEndTimeInMilli();	
				Log.i(TAG, String.format("cleanupPastProgram() - Next fastest EndTime in Milli : %d",
					 fastestEndTimeInMilli));
			}		
			
			return eraseCount;		
		}
		
		/**
		 * Returns the first program whose start-to-end range contains the airtime, or null if none
		 * does or the input is invalid.
		 */
		public TvnbEpgProgram getCurrentProgram(long airTimeMilli) {
			if(airTimeMilli <= 0 || list.size() <= 0) {
				Log.w(TAG, "Invalid airtime or program count is 0");
				return null;
			}
					
			for(TvnbEpgProgram pgm : list) {
				if(pgm.isCurrentlyAirProgram(airTimeMilli)) {
					return pgm;
				}
			}				
			
			return null;
		}
		
		/*
		 * Searches for the list for TvnbEpgProgram, which starts after the TvnbEpgProgram.
		 * If the argument is null, it returns first(earliest) TvnbEpgProgram of the list.
		 */
		public TvnbEpgProgram getNextProgram(TvnbEpgProgram currentEpgProgram, long airTimeMilli) {
			TvnbEpgProgram nextProgram = null;
			int nextIdx = 0;
			
			if(currentEpgProgram == null) {
				if(list == null || list.size() == 0) {
					Log.w(TAG, "getNextProgram() - empty list.");
					return null;
				}
				//! Get first program: nextIdx is 0 already.
			}
			else {
				// A program that is not in the list gives -1 from indexOf, so nextIdx becomes 0
				// and the first program is considered.
				int idx = list.indexOf(currentEpgProgram);
				nextIdx = idx + 1;
			}
			
			if(nextIdx < list.size()) {
				TvnbEpgProgram pgm = list.get(nextIdx);
				
				//! A program starting 24 hrs or more after the air time is not returned.
				if((24 * 60 * 60 * 1000L + airTimeMilli <= pgm.getStartTimeInMilli())) {
					Log.i(TAG, String.format("getNextProgram() - Next item start 24hrs after. : %d, %s, (%d) %s", 
							pgm.getId(), pgm.getName(), pgm.getStartTimeInMilli(), pgm.getStartTime().toLocaleString()));					
				}
				else {
					nextProgram = pgm;
				}
			}
			
			return nextProgram;
		}	
	}
}
