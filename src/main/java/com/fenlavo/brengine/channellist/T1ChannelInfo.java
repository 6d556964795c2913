package com.fenlavo.brengine.channellist;

public class T1ChannelInfo {
	
	public T1ChannelKey key;
	
	public String	name;
	
	public boolean	isAudioOnly;
	public boolean	isHidden;
	public boolean	isHDChannel;
	
	// 99999 : LCN 없음
	public int		logicalChannelNumber = 99999;
	
	// 0 : 순서 없음
	public int		sequenceNo = 0;
	
	public int		signalStrength;
	
	
	public static T1ChannelInfo createChannelInfo(T1ChannelKey key, String name) {
		T1ChannelInfo info = new T1ChannelInfo();
		info.key = key;
		info.name = name;
		return info;
	}
}
