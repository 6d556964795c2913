/*
 * Holds one scan list entry's metadata, and builds its scan timestamp and its four-character
 * language code from separate parts.
 */
package com.fenlavo.brengine.scanlist;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class T1ScanDataInfo {
	
	
	public int mID;
	
	public String	mName;
	
	// 스캔 한 날짜와 시각 (GMT)
	public Date    mDateUsed;
	
	// 스캔해서 얻은 전체 채널의 갯수
	public int		mNumOfChannels;
	
	// 스캔한 언어 코드
	public char[] mLangCode = new char[4];
	
	
	/**
	 * clear() zeroes the milliseconds, so equal inputs give equal Dates. The month is 1-based, so
	 * month 1 becomes January.
	 */
	public void setDateTime(int year, int month, int day, int hour, int minute, int second) {
		GregorianCalendar c = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		c.clear();
		c.set(year, month - 1, day, hour, minute, second);
		mDateUsed = c.getTime();
	}
	
	public void setLangCode(char Code1, char Code2, char Code3, char Code4) {
		mLangCode[0]=Code1;
		mLangCode[1]=Code2;
		mLangCode[2]=Code3;
		mLangCode[3]=Code4;
	}

}
