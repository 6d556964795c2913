package com.fenlavo.brengine.scanlist;

import java.util.ArrayList;
import java.util.List;

public class T1ScanListRetriever {
	
	
	// 모든 Scandata 들에 대한 정보를 가지고 있는다. (채널정보가 아님)
	public List<T1ScanDataInfo> mScanList = new ArrayList<T1ScanDataInfo>();
	
	
	public T1ScanListRetriever() {
	}
	
	public boolean AddScanData(T1ScanDataInfo Info)
	{
		return mScanList.add(Info);
	}
	
	
	/**
	 * Returns the live list, not a copy, so changes made by the caller show up here.
	 */
	public List<T1ScanDataInfo> GetScanDataList()
	{
		return mScanList;
	}
	
}
