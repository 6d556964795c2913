/*
 * Holds one recording's metadata together with its on-screen list state. The metadata comes from a
 * channel and an EPG program, from a bare filename, or from a full set of values, and it is
 * written by Java serialization. The selection, playback and listener fields are transient, so
 * they come back as false and null after reading. Selecting an item reports it to its listener
 * first, which lets a list deselect the others, and deselecting it clears its playing and paused
 * flags.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data;

import java.io.Serializable;
import java.util.Date;

import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.recording.ListItemSelectedListener;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.recording.PrintableObject;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.Util;

public class FileProgram extends PrintableObject implements Serializable {
    /**
     * Saved data can be read back only while this value matches, so changing it makes previously
     * stored recordings unreadable.
     */
    private static final long serialVersionUID = -1619236277660753028L;
    protected int logicalChannelNumber = 0;
    /**
     * Text fields default to a single space rather than empty or null.
     */
    protected String channelName = " ";
    protected String programName = " ";
    protected String description = " ";
    protected boolean audioOnly = false;
    protected boolean emptyEpg = false;
    protected long epgStartTimeMilli = 0;
    protected long epgEndTimeMilli = 0;

    protected String filename = " ";
    protected long recordAtAirtimeMilli = 0;
    protected long recordDurationMilli = 0;

    protected long lastPlayPosition = 0;
    protected boolean watched = false;
    protected boolean watchCompleted = false;

    /**
     * Transient fields are reset to false or null on deserialization, so the owning list must
     * reattach the listener.
     */
    protected transient boolean selected = false;
    protected transient boolean playing = false;
    protected transient boolean paused = false;
    protected transient ListItemSelectedListener selectedListner;

    public boolean currentVersion = true;
    public void setCurrentVersion(boolean value)
    { currentVersion = value; }
    public boolean getCurrentVersion()
    {
        return currentVersion;
    }

    /**
     * Either argument may be null, and the matching fields then keep their defaults. The filename
     * stays a single space until setRecordAtAirtimeMilli sets it.
     */
    public FileProgram(TvnbChannel chInfo, TvnbEpgProgram pgmInfo) {
        if (chInfo != null) {
            logicalChannelNumber = chInfo.getLogicalChannelNumber();
            channelName = chInfo.getName();
        }
        if (pgmInfo != null) {
            programName     = pgmInfo.getName();
            description     = pgmInfo.getDescription();
            epgStartTimeMilli   = pgmInfo.getStartTimeInMilli();
            epgEndTimeMilli     = pgmInfo.getEndTimeInMilli();
        }
    }

    public FileProgram(String filename) {
        this.filename       = filename;
        // The filename doubles as the program name.
        this.programName    = filename;
    }

    // a recording's metadata taken over from another app's list
    public FileProgram(int logicalChannelNumber, String filename, String channelName, String programName, String description,
                       long epgStartTimeMilli, long epgEndTimeMilli, boolean currentVersion, boolean audioOnly, boolean emptyEpg,
                       long recordDurationMilli, long lastPlayPosition, boolean watched, boolean watchCompleted) {
        this.logicalChannelNumber   = logicalChannelNumber;
        this.filename       = filename;
        this.channelName    = channelName;
        this.programName    = programName;
        this.description    = description;
        this.epgStartTimeMilli  = epgStartTimeMilli;
        this.epgEndTimeMilli    = epgEndTimeMilli;
        this.currentVersion = currentVersion;
        this.audioOnly      = audioOnly;
        this.emptyEpg       = emptyEpg;
        this.recordDurationMilli    = recordDurationMilli;
        this.lastPlayPosition   = lastPlayPosition;
        this.watched        = watched;
        this.watchCompleted = watchCompleted;
    }

    public int getLogicalChannelNumber() {
        return logicalChannelNumber;
    }

    public String getChannelName()  {
        return channelName;
    }

    public String getProgramName()  {
        return programName;
    }
    public void setProgramName(String val) {
        programName = val;
    }

    public String getDescription()  {
        return description;
    }

    public boolean isAudioOnly()  {
        return audioOnly;
    }
    public void setIsAudioOnly(boolean val) {
        audioOnly = val;
    }

    public boolean isEmptyEpg()  {
        return emptyEpg;
    }
    public void setEmptyEpg(boolean val) {
        emptyEpg = val;
    }


    public long getEpgStartTimeMilli()  {
        return epgStartTimeMilli;
    }
    /**
     * Each call builds a new Date from the stored milliseconds, so changing the returned Date does
     * not affect this object.
     */
    public Date getEpgStartTime()  {
        return new Date(epgStartTimeMilli);
    }
    public void setEpgStartTimeMilli(long val) {
        epgStartTimeMilli = val;
    }
    public void setEpgStartTime(Date val) {
        // val must be non-null, because its getTime is read.
        epgStartTimeMilli = val.getTime();
    }


    public long getEpgEndTimeMilli()  {
        return epgEndTimeMilli;
    }
    public Date getEpgEndTime()  {
        return new Date(epgEndTimeMilli);
    }
    public void setEpgEndTimeMilli(long val) {
        epgEndTimeMilli = val;
    }
    public void setEpgEndTime(Date val) {
        epgEndTimeMilli = val.getTime();
    }



    public String getFilename()  {
        return filename;
    }

    public long getRecordAtAirtimeMilli()  {
        return recordAtAirtimeMilli;
    }
    public void setRecordAtAirtimeMilli(long val) {
        recordAtAirtimeMilli    = val;
        // The filename is taken from the wall clock at the moment of this call, not from val: a
        // call at 12345 ms gives "12345.ts".
        filename    = System.currentTimeMillis() + ".ts";
    }

    public long getRecordDurationMilli()  {
        return recordDurationMilli;
    }
    /**
     * Formatting of the millisecond duration is delegated to Util.
     */
    public String getRecordDurationHHMMStr()  {
        return Util.getDurationHMSString(recordDurationMilli);
    }
    public void setRecordDurationMilli(long val) {
        recordDurationMilli = val;
    }

    public long getLastPlayPosition()  {
        return lastPlayPosition;
    }
    public void setLastPlayPosition(long val)  {
        lastPlayPosition = val;
    }

    public boolean isWatched()  {
        return watched;
    }
    public void setWatched(boolean val) {
        watched = val;
    }

    public boolean isWatchCompleted() {
        return watchCompleted;
    }
    public void setWatchCompleted(boolean val) {
        watchCompleted = val;
    }




    public void setOnSelectionChanged(ListItemSelectedListener selectedListner) {
        this.selectedListner = selectedListner;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * The listener runs before selected changes, so during the callback this item still reports
     * its old state. Calling with false never notifies.
     */
    public void setSelected(boolean val) {
        if (val && selectedListner != null) {
            selectedListner.onSelected(this);
        }
        // Only a change from true to false clears the playback flags; setting false on an
        // unselected item leaves them untouched.
        if (selected && !val) {
            playing = false;
            paused = false;
        }
        selected = val;
    }


    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean val) {
        playing = val;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean val) {
        paused = val;
    }
}
