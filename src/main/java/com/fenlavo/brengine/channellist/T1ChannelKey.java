package com.fenlavo.brengine.channellist;

public abstract class T1ChannelKey {
	
	// 엔진의 tune / epg 조회에 넘기는 문자열 ("frequency=...; bandwidth=...; ...")
	public abstract String toTuneString();
	
	// 같은 채널이면 같은 문자열 (채널을 구분하는 키로 쓰인다)
	@Override
	public String toString() {
		return toTuneString();
	}
}
