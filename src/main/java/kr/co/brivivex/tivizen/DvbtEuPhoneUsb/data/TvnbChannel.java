/*
 * Wraps an engine channel record (T1ChannelInfo) together with that channel's EPG schedule.
 * Channel accessors read or write straight through to the wrapped record and fall back to fixed
 * values when it is null: empty name, hidden, not HD, not audio-only, no key and channel number
 * -1. The inner TvnbEpgProgramList holds TvnbEpgProgram entries in a copy-on-write list. It is
 * rebuilt wholesale by copyFrom or extended in end-time order by insertFrom, and the channel's
 * duplicated flag is passed to each program built from engine events. The list also answers
 * queries against an air time: what is on now, what starts exactly then, what comes next within a
 * day, and which finished programs to drop from the front.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneUsb.data;

import android.util.Log;

import com.fenlavo.brengine.channellist.T1ChannelInfo;
import com.fenlavo.brengine.channellist.T1ChannelKey;
import com.fenlavo.brengine.epg.T1EventInfo;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kr.co.brivivex.baristar.util.BNLogger;

public class TvnbChannel {
    private T1ChannelInfo channelInfo;
    private int logicalChannelIndex;
    /**
     * Created eagerly, so getEpgProgramList never returns null. One instance belongs to each
     * channel.
     */
    private TvnbEpgProgramList epgProgramList = new TvnbEpgProgramList();
    /**
     * Passed to every TvnbEpgProgram built from events through setEpgProgramList or
     * insertEpgProgramList. Those programs then mark their names and descriptions and offset their
     * ids.
     */
    protected boolean duplicated = false;
    private boolean isTempHidden = false;

    public boolean dragging;

    /**
     * channelInfo stays null, so every accessor returns its fallback value.
     */
    public TvnbChannel() {

    }

    public TvnbChannel(T1ChannelInfo channelInfo) {
        this.channelInfo = channelInfo;
        this.duplicated = false;
    }

    public TvnbChannel(T1ChannelInfo channelInfo, boolean isDuplicated) {
        this.channelInfo = channelInfo;
        this.duplicated = isDuplicated;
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

    public T1ChannelInfo getT1ChannelInfo(){ return this.channelInfo; }

    public String getName() {
        if (this.channelInfo == null) {
            return "";
        }
        String nameStr = this.channelInfo.name;

        return nameStr;
    }

    public boolean isAudioOnly() {
        return this.channelInfo == null ? false : this.channelInfo.isAudioOnly;
    }

    /**
     * This index is stored only here. It is independent of the engine number returned by
     * getLogicalChannelNumber.
     */
    public void setLogicalChannelIndex(int lcn) {
        this.logicalChannelIndex = lcn;
    }

    public int getLogicalChannelIndex() {
        return this.logicalChannelIndex;
    }

    public boolean isHidden() {
        // A channel with no record reports hidden (true), unlike the other flags, which fall back
        // to false.
        return this.channelInfo == null ? true : this.channelInfo.isHidden;
    }

    public void setHidden(boolean val) {
        // Writes into the wrapped engine record object, so anyone else holding that record sees
        // the change. With no record the call does nothing.
        if (this.channelInfo != null) {
            this.channelInfo.isHidden = val;
        }
    }

    public boolean isHdChannel() {
        return this.channelInfo == null ? false : this.channelInfo.isHDChannel;
    }

    public void setHdChannel(boolean val) {
        if (this.channelInfo != null) {
            this.channelInfo.isHDChannel = val;
        }
    }

    public T1ChannelKey getKey() {
        return this.channelInfo == null ? null : this.channelInfo.key;
    }

    public int getLogicalChannelNumber() {
        return this.channelInfo == null ? -1 : this.channelInfo.logicalChannelNumber;
    }

    // Here epgProgramList wrapper methods

    public void clearEpgProgramList() {
        this.epgProgramList.clear();
    }

    public TvnbEpgProgramList getEpgProgramList() {
        return this.epgProgramList;
    }

    public void setEpgProgramList(List<T1EventInfo> eventList) {
        // All previous programs are replaced. insertEpgProgramList instead merges without
        // clearing.
        this.epgProgramList.copyFrom(eventList, this.duplicated);
    }

    public void insertEpgProgramList(List<T1EventInfo> eventList) {
        this.epgProgramList.insertFrom(eventList, this.duplicated);
    }

    public class TvnbEpgProgramList implements Iterable<TvnbEpgProgram> {
        private static final String TAG = "EpgProgramList";
        /**
         * Iterators of a CopyOnWriteArrayList see a snapshot and never throw
         * ConcurrentModificationException. This lets insert add at an index from inside its own
         * for-each loop.
         */
        protected List<TvnbEpgProgram> list = new CopyOnWriteArrayList<>();

        /**
         * Holds the smallest end time seen by add, or Long.MAX_VALUE after clear.
         * cleanUpPastProgram sets it to the head's end time.
         */
        private long fastestEndTimeInMilli = Long.MAX_VALUE;


        public TvnbEpgProgramList() {
        }

        /**
         * Programs built through these constructors are never marked duplicated.
         */
        public TvnbEpgProgramList(List<T1EventInfo> arg) {
            copyFrom(arg);
        }

        public TvnbEpgProgramList(TvnbEpgProgramList arg) {
            copyFrom(arg);
        }


        public void copyFrom(List<T1EventInfo> arg, boolean isDuplicated)  {
            // The list is emptied before the null check, so a null argument leaves the list empty.
            list.clear();
            if (arg== null) { return; }

            for (T1EventInfo eventInfo : arg) {
                add(new TvnbEpgProgram(eventInfo, isDuplicated));
            }
        }

        public void copyFrom(List<T1EventInfo> arg)  {
            copyFrom(arg, false);
        }


        public void copyFrom(TvnbEpgProgramList arg, boolean isDuplicated)  {
            // clear() also resets the minimum end time. The same TvnbEpgProgram objects from arg
            // are added by reference, not rebuilt.
            clear();
            if (arg== null) { return; }
            for (TvnbEpgProgram elem : arg)
            {
                add(elem);
            }
        }

        public void copyFrom(TvnbEpgProgramList arg)  {
            copyFrom(arg, false);
        }


        public void insertFrom(List<T1EventInfo> arg, boolean isDuplicated)  {
            // Events go through insert one by one without clearing, so existing entries stay.
            // nCount counts every event in arg.
            if (arg== null) { return; }

            int nCount = 0;
            for (T1EventInfo eventInfo : arg) {
                nCount ++;
                insert(new TvnbEpgProgram(eventInfo, isDuplicated));
            }
            BNLogger.w(TAG, "@@ EPG Insert: Inserting %d entries", nCount);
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
            // Appends without ordering and keeps the minimum end time. Adding programs that end at
            // 5000 and then 3000 leaves fastestEndTimeInMilli at 3000.
            if (arg == null) { return; }

            list.add(arg);
            if (arg.getEndTimeInMilli() < fastestEndTimeInMilli) {
                fastestEndTimeInMilli = arg.getEndTimeInMilli();
            }
        }

        public void insert(TvnbEpgProgram arg) {
            if (arg == null) {
                BNLogger.w(TAG, "@@ EPG Insert: NO EVENT");
                return;
            }
            // arg goes before the first entry that ends strictly later, so equal end times stay
            // ahead of it. With ends [10, 20, 30], inserting 20 places it at index 2. If no entry
            // ends later, it is appended. This keeps a list already sorted by end time sorted, but
            // it does not reorder a list built with add.
            int nIndex = 0;
            for (TvnbEpgProgram epgProgExist : list) {
                if (arg.getEndTimeInMilli() < epgProgExist.getEndTimeInMilli()) {
                    BNLogger.w(TAG, "@@ EPG Insert: inserted %d", arg.getId());
                    list.add(nIndex, arg);
                    return;
                }
                nIndex++;
            }
            list.add(arg);
         }

        @Override
        public Iterator<TvnbEpgProgram> iterator() {
            return list.iterator();
        }

        /**
         * Removes programs from the head while they are finished at airTimeMilli and stops at the
         * first unfinished one. Finished programs behind an unfinished one stay in the list.
         * Returns the number removed, or 0 for a non-positive time or an empty list.
         */
        public int cleanUpPastProgram(long airTimeMilli) {
            int eraseCount = 0;

            if (airTimeMilli <= 0 || list.size() <= 0) {
                Log.w(TAG, "@@ Invalid airtime or program count is 0");
                return eraseCount;
            }

            TvnbEpgProgram epgProgram;
            do {
                epgProgram = get(0);
                if (!epgProgram.isFinishedProgram(airTimeMilli)) {
                    break;
                } else {
                    list.remove(0);
                    eraseCount++;
                }
            } while(list.size() > 0);
            if (eraseCount > 0)
                Log.i(TAG, String.format("@@ cleanupPastProgram() - %d Program left in the List, %d Programs erased.", list.size(), eraseCount));

            if (list.size() > 0) {
                // After the removals, the head's end time becomes the recorded minimum.
                fastestEndTimeInMilli = list.get(0).getEndTimeInMilli();
            }
            return eraseCount;
        }


        /**
         * Scans linearly and returns the first program whose [start, end) range covers the time.
         * Returns null if none does or the input is invalid.
         */
        public TvnbEpgProgram getCurrentProgram(long airTimeMilli) {
            if (airTimeMilli <= 0 || list.size() <= 0) {
                Log.w(TAG, "Invalid airtime or program count is 0");
                return null;
            }


            TvnbEpgProgram returnProgram = null;
            for (TvnbEpgProgram  epgProgram : list) {
                if (epgProgram.isCurrentlyAirProgram(airTimeMilli)) {
                    returnProgram = epgProgram;
                    break;
                }
            }

            return returnProgram;
        }

        /**
         * Matches only an exact start time. An air time of 1000 finds a program starting at 1000,
         * not one that has been running since 900.
         */
        public TvnbEpgProgram getProgram(long airTimeMilli) {
            if (airTimeMilli <= 0 || list.size() <= 0) {
                Log.w(TAG, "Invalid airtime or program count is 0");
                return null;
            }


            TvnbEpgProgram returnProgram = null;
            for (TvnbEpgProgram  epgProgram : list) {
                if (epgProgram.getStartTimeInMilli() == airTimeMilli) {
                    returnProgram = epgProgram;
                    break;
                }
            }

            return returnProgram;
        }


        public TvnbEpgProgram getNextProgram(TvnbEpgProgram currentEpgProgram, long airtimeMilli) {
            int nextIdx;
            // A null current program means starting from the head. Otherwise the next index is
            // taken. If currentEpgProgram is not in the list, indexOf gives -1 and the head is
            // returned.
            if (currentEpgProgram == null) {
                if (list == null || list.size() == 0) {
                    Log.w(TAG, "getNextProgram() - empty list.");
                    return null;
                }

                nextIdx = 0;
            } else {
                nextIdx = list.indexOf(currentEpgProgram) + 1;
            }

            TvnbEpgProgram epgProgramNext = null;
            if (nextIdx < list.size()) {
                epgProgramNext = list.get(nextIdx);
                // skip programs starting 24 hours or more after the air time
                if (airtimeMilli + 86400000L <= epgProgramNext.getStartTimeInMilli()) {
                    Log.i(TAG, String.format("getNextProgram() - Next item start 24hrs after. : %d, %s, (%d) %s",
                        epgProgramNext.getId(),
                        epgProgramNext.getName(),
                        epgProgramNext.getStartTimeInMilli(), epgProgramNext.getStartTime().toLocaleString()));
                    // The boundary is inclusive. With air time 1000, a program starting at
                    // 86401000 is dropped and one starting at 86400999 is returned.
                    epgProgramNext = null;
                }
            }

            return epgProgramNext;
        }
    }
}
