package com.fenlavo.brengine.epg;

import java.util.ArrayList;
import java.util.List;

public class T1EpgListRetriever {
	
	public int standard;
	
	// 한번에 가져올 갯수
	public int count;
	
	// 아직 가져오지 않은 갯수
	public int remain;
	
	public List<T1EventInfo> eventList = new ArrayList<T1EventInfo>();
	
	
	public boolean addEventInfo(T1EventInfo info)
	{
		return eventList.add(info);
	}
	
	public List<T1EventInfo> getEventList()
	{
		return eventList;
	}
}
