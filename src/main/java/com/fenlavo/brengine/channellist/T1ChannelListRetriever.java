package com.fenlavo.brengine.channellist;

import java.util.ArrayList;
import java.util.List;

public class T1ChannelListRetriever {
	
	public int standard;
	
	// 한번에 가져올 갯수
	public int count;
	
	// 아직 가져오지 않은 갯수
	public int remain;
	
	public List<T1ChannelInfo> channelList = new ArrayList<T1ChannelInfo>();
	
	
	public boolean addChannelInfo(T1ChannelInfo info)
	{
		return channelList.add(info);
	}
	
	public List<T1ChannelInfo> getChannelList()
	{
		return channelList;
	}
}
