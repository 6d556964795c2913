/*
 * Adapts one engine EPG event (T1EventInfo) to the times, labels and ids the app uses. Start comes
 * from the event's Date and duration from its seconds field. End time is derived as start plus
 * duration and feeds the finished, on-air and future checks. When the object is marked duplicated,
 * name and description are wrapped in a marker string and the id is offset. Each public accessor
 * falls back to a fixed value (empty string, null, -1, true or false) when no event is attached.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneUsb.data;

import android.util.Log;

import com.fenlavo.brengine.epg.T1EventInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.Util;

public class TvnbEpgProgram {
    private static final String TAG = "EpgProgram";

    protected T1EventInfo eventInfo;
    protected boolean duplicated = false;

    public TvnbEpgProgram() {
    }

    public TvnbEpgProgram(T1EventInfo eventInfo) {
        this.eventInfo = eventInfo;
        this.duplicated = false;
    }

    public TvnbEpgProgram(T1EventInfo eventInfo, boolean isDuplicated) {
        this.eventInfo = eventInfo;
        this.duplicated = isDuplicated;
        if (isDuplicated) {
            Log.i(TAG, "@@ DUPE PROGRAM Created");
        }
    }


    public String getName() {
        if (eventInfo == null) {
            Log.w(TAG, "@@ programInfo is null");
            return "";
        }

        String nameStr = eventInfo.programName;

        if (duplicated) {
            // A name such as "News" becomes "DUPE (News) " followed by the fixed letters, which
            // sets duplicates apart in any displayed text.
            nameStr = String.format("DUPE (%s) ABCDEFGHIJKLMNOPQRSTUVWXYZ", nameStr);
        }

        return nameStr;
    }

    public String getDescription() {
        if (eventInfo == null) {
            Log.w(TAG, "@@ programInfo is null");
            return null;
        }

        String description = eventInfo.programDescription;

        if (duplicated) {
            description = String.format("DUPE (%s) ABCDEFGHIJKLMNOPQRSTUVWXYZ", description);
        }
        return description;
    }

    public Date getStartTime() {
        if (eventInfo == null) {
            Log.w(TAG, "@@ programInfo is null");
            return null;
        }
        return eventInfo.startTime;

    }

    public long getStartTimeInMilli() {
        if (eventInfo == null) {
            Log.w(TAG, "eventInfo is null");
            return -1;
        }
        // The event's startTime must be non-null, or this throws NullPointerException.
        return this.getStartTime().getTime();
    }

    public String getStartTimeHHMMStr() {
        if (eventInfo == null) {
            Log.w(TAG, "eventInfo is null");
            return "";
        }
        return Util.getHMString(this.getStartTime());
    }

    public String getEndTimeHHMMStr() {
        if (eventInfo == null) {
            Log.w(TAG, "eventInfo is null");
            return "";
        }
        // The end time is not stored; it is computed from start plus duration.
        return Util.getHMString(new Date(this.getStartTime().getTime() + this.getDurationInMilli()));
    }

    private int getDurationInSec() {
        if (eventInfo == null) {
            Log.w(TAG, "eventInfo is null");
            return -1;
        }
        return eventInfo.duration;
    }

    public long getDurationInMilli() {
        if (eventInfo == null) {
            Log.w(TAG, "eventInfo is null");
            return -1;
        }
        // Converts seconds to milliseconds: 1800 s gives 1800000 ms.
        return getDurationInSec() * 1000;
    }

    public long getEndTimeInMilli() {
        if (eventInfo == null) {
            Log.w(TAG, "eventInfo is null");
            return -1;
        }
        // For example, start 1000 ms and duration 60 s give an end of 61000 ms.
        return getStartTimeInMilli() + this.getDurationInMilli();
    }

    /**
     * With no event the program counts as finished, so cleanUpPastProgram discards it.
     */
    public boolean isFinishedProgram(long airTimeMilli) {
        if (eventInfo == null) {
            Log.w(TAG, "eventInfo is null");
            return true;
        }

        long endTimeMilli = this.getEndTimeInMilli();
        // End is exclusive, so a program ending at 61000 is finished at air time 61000.
        boolean retFinished = (endTimeMilli <= airTimeMilli);

        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd,yyyy HH:mm:ss");
        return retFinished;
    }

    public boolean isCurrentlyAirProgram(long airTimeMilli) {
        if (eventInfo == null) {
            Log.w(TAG, "eventInfo is null");
            return false;
        }

        long startTimeMilli = this.getStartTimeInMilli();
        long endTimeMilli = this.getEndTimeInMilli();

        // This is the half-open range [start, end). With start 1000 and end 61000, time 1000 is on
        // air and 61000 is not.
        boolean retOnAir =  (startTimeMilli <= airTimeMilli) &&
                (airTimeMilli < endTimeMilli);

        return retOnAir;
    }

    public boolean isFutureScheduledProgram(long airTimeMilli) {
        if (eventInfo == null) {
            Log.w(TAG, "eventInfo is null");
            return false;
        }

        return (airTimeMilli < this.getStartTimeInMilli());
    }



    public int getId() {
        int resultId = -1;
        if (eventInfo == null) {
            Log.w(TAG, "@@ programInfo is null");
        } else {
            // Duplicates offset the event id by this object's hashCode(). Plain programs return
            // the engine event id unchanged.
            resultId = duplicated ? (eventInfo.eventId + hashCode()): eventInfo.eventId;
        }
        return  resultId;
    }

}
