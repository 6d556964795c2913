package net.brirelin.fullepg;

import java.util.Date;

/**
 * A plain holder for one programme's name, description, channel and time span.
 */
public class ProgramInfo {

    public String programName;
    public String programDescription;
    public String channelName;
    public Date startDate;
    public Date endDate;

    /** repeat days Sun..Sat (1 = repeats), copied from RecordingInfo.week */
    public byte[] week;
}
