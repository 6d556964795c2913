package com.fenlavo.brengine.epg;

import java.util.Date;

public class T1EventInfo {
	
	public int		eventId;
	
	public String	programName;
	
	public String	programDescription;
	
	public Date		startTime;
	
	// 초 단위
	public int		duration;
}
