package com.fenlavo.brengine.channellist;

public class DVBTChannelKey extends T1ChannelKey {
	
	public int frequency;		// Hz
	public int bandwidth;		// Hz
	public int programNumber;	// service id
	
	@Override
	public String toTuneString() {
		return "frequency=" + frequency + "; bandwidth=" + bandwidth + "; programNumber=" + programNumber + ";";
	}
}
