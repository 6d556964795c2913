/*
 * Wraps a T1ChannelInfo from the engine's channel list together with that channel's EPG program
 * list. Accessors fall back to defaults when no channel info is set: an empty name, hidden, number
 * -1 and a null key. The duplicated flag marks the display name and is passed on to EPG programs
 * built from raw event lists. The inner TvnbEpgProgramList stores programs in a
 * CopyOnWriteArrayList and tracks an earliest end time. It prunes ended programs from the head and
 * finds the current and next program for an air time, and the head-only pruning depends on list
 * order.
 */
package kr.co.brivivex.tivizen.OnesegPhoneWifi.data;

import android.util.Log;

import com.fenlavo.brengine.channellist.T1ChannelInfo;
import com.fenlavo.brengine.channellist.T1ChannelKey;
import com.fenlavo.brengine.epg.T1EventInfo;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TvnbChannel {

	private int logicalChannelIndex;
	/**
	 * Created once per channel and refilled in place by setEpgProgramList, so a reference taken
	 * from getEpgProgramList stays attached to this channel.
	 */
	private TvnbEpgProgramList epgProgrmList = new TvnbEpgProgramList();
	protected boolean duplicated = false;
	private boolean isTempHidden = false;
	
	private T1ChannelInfo channelInfo;
	
	public TvnbChannel(T1ChannelInfo channelInfo) {
		super();
		this.channelInfo = channelInfo;
		duplicated = false;
	}	
	
	public TvnbChannel(T1ChannelInfo channelInfo, boolean duplicated) {
		super();
		this.channelInfo = channelInfo;
		this.duplicated = duplicated;
	}
	
	/**
	 * channelInfo stays null, so the accessors return their fallback values.
	 */
	public TvnbChannel() {
		super();
	}
	
	public boolean isDuplicated() {return duplicated;}
	public boolean isTempHidden() {return isTempHidden;}
	public void setIsTempHidden( boolean val ) {isTempHidden = val;}
	public T1ChannelInfo getT1ChannelInfo() {return channelInfo;}
	
	public String getName() {
		String chName;
		if (null == channelInfo) {
			chName = "";
		} else {
			chName = channelInfo.name;
			// Only the returned string is marked; the underlying channel info is not changed.
			if (duplicated) chName = "DUPE (" + chName + ") abcd ABDC " + "가나다라 " + "私はカナダ";
		}
		return chName;
	}
	
	public boolean isAudioOnly() {
		return null == channelInfo? false : channelInfo.isAudioOnly;
	}
	
	public void setLogicalChannelIndex( int logicalChannelIndex ) {
		this.logicalChannelIndex = logicalChannelIndex;
	}
	
	public int getLogicalChannelIndex() {return logicalChannelIndex;}
	
	public boolean isHidden() {
		// A channel with no info counts as hidden, and setHidden cannot change that.
		return null == channelInfo ? true : channelInfo.isHidden;
	}
	
	public void setHidden( boolean val ) {
		if (null != channelInfo ) channelInfo.isHidden = val;
	}
	
	public T1ChannelKey getKey() {
		return null == channelInfo ? null : channelInfo.key;
	}
	
	public int getLogicalChannelNumber() {
		return null == channelInfo ? -1 : channelInfo.logicalChannelNumber;
	}
	
	public void clearEpgProgramList() {epgProgrmList.clear();}
	
	public TvnbEpgProgramList getEpgProgramList() {return epgProgrmList;}

	/**
	 * This overload adds the source's program objects as they are, because the list copy ignores
	 * the duplicated argument.
	 */
	public void setEpgProgramList(TvnbEpgProgramList arg) {epgProgrmList.copyFrom(arg, duplicated);}
	
	public void setEpgProgramList(List<T1EventInfo> arg) {epgProgrmList.copyFrom(arg, duplicated);}
	
	public class TvnbEpgProgramList implements Iterable<TvnbEpgProgram> {
		
		private static final String TAG = "EpgProgramList";

		/**
		 * Iterators work on a snapshot, so a loop over the list does not fail if the list is
		 * modified during it.
		 */
		protected List<TvnbEpgProgram> list = new CopyOnWriteArrayList<TvnbEpgProgram>();
		/**
		 * Long.MAX_VALUE means no program has been added since the last clear(); add only ever
		 * lowers it.
		 */
		private long fastestEndTimeInMilli = Long.MAX_VALUE;
		
		public TvnbEpgProgramList() {
			super();
		}
		
		public TvnbEpgProgramList(List<T1EventInfo> arg) {
			super();
			copyFrom(arg);
		}
		
		public TvnbEpgProgramList(TvnbEpgProgramList arg) {
			super();
			copyFrom(arg);
		}
		
		public void copyFrom(List<T1EventInfo> arg, boolean isDuplicated) {
			// Calls list.clear rather than clear(), so fastestEndTimeInMilli is not reset. For
			// example, a previous minimum of 100 stays 100 after refilling with programs that end
			// at 200 and 300.
			list.clear();
			if (arg != null) {
				for (T1EventInfo t1EventInfo : arg) {				
					add(new TvnbEpgProgram(t1EventInfo, isDuplicated));
				}
			}
		}
		
		public void copyFrom(List<T1EventInfo> arg) {copyFrom(arg, false);}
		
		/**
		 * The isDuplicated argument is not used here, and the same TvnbEpgProgram instances end up
		 * shared between both lists.
		 */
		public void copyFrom(TvnbEpgProgramList arg, boolean isDuplicated) {
			clear();			
			if (arg != null) {
				for (TvnbEpgProgram epgProgram : arg) {				
					add(epgProgram);
				}
			}
		}
		
		public void copyFrom(TvnbEpgProgramList arg) {copyFrom(arg, false);}
		public TvnbEpgProgram get(int index) {return list.get(index);}
		public List<TvnbEpgProgram> getList() {return list;}		
		public void clear() {
			fastestEndTimeInMilli = Long.MAX_VALUE;
			list.clear();
		}
		public int size() {return list.size();}
		public void add(TvnbEpgProgram arg) {
			if (arg != null) {
				list.add(arg);
				// A program with no event info reports an end time of -1, which then becomes the
				// minimum.
				if (arg.getEndTimeInMilli() < fastestEndTimeInMilli) fastestEndTimeInMilli = arg.getEndTimeInMilli();  
			}
		}
		
		/* Iterable<TvnbEpgProgram> implementation */		
		@Override
		public Iterator<TvnbEpgProgram> iterator() {return list.iterator();}
		 
		public int cleanUpPastProgram(long airTimeMilli) {
			// An air time of zero or less is rejected and nothing is removed.
			if (airTimeMilli <= 0 || list.size() <= 0) {
				Log.w(TAG, "@@ Invalid airtime or program count is 0");
				return 0;
			}
			
			int eraseCount = 0;
			
			// remove the programs at the head of the list that have ended by the given time
			do {
				TvnbEpgProgram epgProgram = get(0);
				if (epgProgram.isFinishedProgram(airTimeMilli)) {
					list.remove(0);
					++eraseCount;
				} else break;
			} while (list.size() > 0);
			
			if (eraseCount > 0) {
				Log.i(TAG, String.format("@@ cleanupPastProgram() - %d Program left in the List, %d Programs erased.", list.size(), eraseCount));
			}
			
			if (list.size() > 0) {
				// Set to the head's end time, not the minimum over the remaining programs.
				fastestEndTimeInMilli = list.get(0).getEndTimeInMilli();
				Log.i(TAG, String.format("cleanupPastProgram() - Next fastest EndTime in Milli : %d", fastestEndTimeInMilli));
			}
			
			return eraseCount;
		}
		
		public TvnbEpgProgram getCurrentProgram( long airTimeMilli ) {
			if ( airTimeMilli <= 0 || list.size() <= 0 ) {
				Log.w(TAG, "Invalid airtime or program count is 0" );
				return null;
			}
			
			// Returns the first program in list order whose start-to-end interval contains the air
			// time.
			for ( TvnbEpgProgram epgProgram : list ) {
				if ( epgProgram.isCurrentlyAirProgram( airTimeMilli ) ) {
					return epgProgram;
				}
			}
			
			return null;
		}
		
		public TvnbEpgProgram getNextProgram(TvnbEpgProgram currentEpgProgram, long airTimeMilli) {
			
			int nextIdx = 0;
			
			if (null == currentEpgProgram) {
				if (null == list || list.size() == 0) {
					Log.w(TAG, "getNextProgram() - empty list.");
					return null;
				}
			} else {
				// If currentEpgProgram is not in the list, indexOf returns -1 and nextIdx becomes
				// 0, the head.
				nextIdx = list.indexOf(currentEpgProgram) + 1;
			}
			
			TvnbEpgProgram nextEpgProgram = null;
			
			if (nextIdx < list.size()) {
				nextEpgProgram = list.get(nextIdx);
				// ignore a program starting 24 hours or more after the air time
				if (airTimeMilli + 86400000L <= nextEpgProgram.getStartTimeInMilli()) {
					Log.i(TAG, String.format("getNextProgram() - Next item start 24hrs after. : %d, %s, (%d) %s", nextEpgProgram.getId(), nextEpgProgram.getName(), nextEpgProgram.getStartTimeInMilli(), nextEpgProgram.getStartTime().toLocaleString()));
					nextEpgProgram = null;
				}
			}
			
			return nextEpgProgram;
		}
	}
}
