package com.melneza.demuxplayer;

class PCMBuffer {
	short[] data;
	int count; // samples in data; -1 tells the AudioRenderer to reset
	
	PCMBuffer(int bufferSizeInBytes) {
		data=new short[bufferSizeInBytes/2];  
		count=0;
	}
}
