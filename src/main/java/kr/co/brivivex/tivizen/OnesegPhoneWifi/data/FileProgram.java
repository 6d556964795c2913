/*
 * Holds one recording's metadata: channel, EPG program details, recording file and timing,
 * playback progress, and GUI state for selected, playing and paused. It is built either from a
 * live channel and EPG program or from a bare file name. Selecting it notifies a registered
 * listener, which FileProgramList uses to deselect every other entry. Deselecting it clears the
 * playing and paused flags. The listener and the GUI flags are transient, so after deserialization
 * the flags read false and the listener is null until it is set again.
 */
package kr.co.brivivex.tivizen.OnesegPhoneWifi.data;

import java.io.Serializable;
import java.util.Date;

import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.recording.ListItemSelectedListener;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.recording.PrintableObject;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.Util;

public class FileProgram extends PrintableObject implements Serializable {
	
	private static final long serialVersionUID = -1619236277660753028L;

	/**
	 * Not serialized, so it is null after deserialization until setOnSelectionChanged is called;
	 * FileProgramList.readObject does this for every entry.
	 */
	protected transient ListItemSelectedListener selectedListner;		
	
	// Channel information
	protected int logicalChannelNumber = 0;
	/**
	 * The string defaults are a single space, and they remain when a constructor argument is null.
	 */
	protected String channelName = " ";

	// Program information
	protected String programName = " ";
	protected String description = " ";
	protected boolean audioOnly = false;
	protected boolean emptyEpg = false;		
	protected long epgStartTimeMilli = 0;
	protected long epgEndTimeMilli = 0;	
	
	// Recorded information
	protected String filename = " ";
	protected long recordAtAirtimeMilli = 0;
	protected long recordDurationMilli = 0;	
	protected long lastPlayPosition = 0;
	protected boolean watched = false;
	protected boolean watchCompleted = false;
	
	// GUI Specific fields
	protected transient boolean selected = false;
	protected transient boolean playing = false;
	protected transient boolean paused = false;	
	
	/**
	 * Either argument may be null, and the matching fields then keep their defaults. Values are
	 * copied once, so later changes to the channel or EPG program are not reflected here.
	 */
	public FileProgram(TvnbChannel chInfo, TvnbEpgProgram pgmInfo) {
		if (null != chInfo) {
			logicalChannelNumber = chInfo.getLogicalChannelNumber();
			channelName = chInfo.getName();
		}
		
		if (null != pgmInfo) {
			programName = pgmInfo.getName();
			description = pgmInfo.getDescription();			
			epgStartTimeMilli = pgmInfo.getStartTimeInMilli();
			epgEndTimeMilli = pgmInfo.getEndTimeInMilli();
		}		
	}
	
	// the file name is also used as the program name
	public FileProgram(String filename) {
		// The channel and EPG fields keep their defaults, and the display name is the file name.
		this.filename = filename;
		this.programName = filename;
	}		
	
	public int getLogicalChannelNumber() {return logicalChannelNumber;}
	public String getChannelName() {return channelName;}
	public String getProgramName() {return programName;}
	public void setProgramName(String val) {programName = val;}
	public String getDescription() {return description;}
	public boolean isAudioOnly() {return audioOnly;}
	public void setIsAudioOnly(boolean val) {audioOnly = val;}
	public boolean isEmptyEpg() {return emptyEpg;}
	public void setEmptyEpg(boolean val) {emptyEpg = val;}
	
	public long getEpgStartTimeMilli() {return epgStartTimeMilli;}
	public Date getEpgStartTime() {return new Date(epgStartTimeMilli);}
	public void setEpgStartTimeMilli(long val) {epgStartTimeMilli = val;}
	/**
	 * A null Date throws NullPointerException on getTime.
	 */
	public void setEpgStartTime(Date val) {epgStartTimeMilli = val.getTime();}
	
	public long getEpgEndTimeMilli() {return epgEndTimeMilli;}
	public Date getEpgEndTime() {return new Date(epgEndTimeMilli);}
	public void setEpgEndTimeMilli(long val) {epgEndTimeMilli = val;}	
	public void setEpgEndTime(Date val) {epgEndTimeMilli = val.getTime();}	
	
	public String getFilename() {return filename;}
	public long getRecordAtAirtimeMilli() {return recordAtAirtimeMilli;}
	
	// assume the current time is unique.
	public void setRecordAtAirtimeMilli(long val) {
		recordAtAirtimeMilli = val;
		// The file name comes from the clock at the time of the call, not from val. For example, a
		// clock reading of 12345 ms gives "12345.ts", so two calls in the same millisecond produce
		// the same name.
		filename = new StringBuilder(String.valueOf(System.currentTimeMillis())).append(".ts").toString();
	}
	
	public long getRecordDurationMilli() {return recordDurationMilli;}
	public String getRecordDurationHHMMStr() {return Util.getDurationHMSString(recordDurationMilli);}
	public void setRecordDurationMilli(long val) {recordDurationMilli = val;}	
	
	public long getLastPlayPosition() {return lastPlayPosition;}
	public void setLastPlayPosition(long val) {lastPlayPosition = val;}	
	
	public boolean isWatched() {return watched;}
	public void setWatched(boolean val) {watched = val;}	
	
	public boolean isWatchCompleted() {return watchCompleted;}
	public void setWatchCompleted(boolean val) {watchCompleted = val;}
	
	public void setOnSelectionChanged(ListItemSelectedListener selectedListner) {this.selectedListner = selectedListner;}
	
	public boolean isSelected() {return selected;}
	/**
	 * The listener is notified before selected changes, so during onSelected this object still
	 * reports its old state. Setting true again on an already selected item notifies the listener
	 * again. Only a true-to-false change clears playing and paused; setting false on an unselected
	 * item leaves them as they are.
	 */
	public void setSelected(boolean val) {
		if (val) {
			if (selectedListner != null) selectedListner.onSelected(this);
		}
		if (selected && !val) {
			playing = false;
			paused = false;
		}
		selected = val;
	}
	public boolean isPlaying() {return playing;}
	public void setPlaying(boolean val) {playing = val;}	
	public boolean isPaused() {return paused;}
	public void setPaused(boolean val) {paused = val;}	
}
