/*
 * Plain holder for one channel's display name, position, audio-only flag and programme list.
 */
package net.brirelin.fullepg;

import java.util.List;

public class ChannelInfo {

    public Object channel;
    public String channelName;
    public int channelPosition;
    public boolean isAudioOnly;

    public List<ProgramInfo> programInfoList;
}
