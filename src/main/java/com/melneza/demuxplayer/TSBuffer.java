/*
 * Fixed-size byte array holding one copied chunk; count gives its valid length.
 */
package com.melneza.demuxplayer;

class TSBuffer {
	byte[] data;
	int count;
	
	TSBuffer(int bufferSizeInBytes) {
		data=new byte[bufferSizeInBytes];  
		count=0;
	}
	
	void put(byte[] buffer, int start, int len) {
		// Reset first so that a failed copy, such as len larger than data, leaves count at zero.
		count=0;
		try {
			System.arraycopy(buffer, start, data, 0, len);
			count=len;
		} catch (Exception e) {
			if(DemuxPlayerConfig.debugLogEnabled) 
				Logger.d("MelnezaNativePlayer", "put(len="+len+"), count="+count);
		}
	}
	
	protected void finalize( ) throws Throwable
	{
		if(DemuxPlayerConfig.debugLogEnabled) 
			Logger.i("TSBuffer", "finalize");
		try {
			data = null;
		} finally {
			super.finalize();
		}
	}
}
