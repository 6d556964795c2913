package com.melneza.demuxplayer;

interface YUVReaderOwner {
	public YUVReader acquire();
	public void release();
}
