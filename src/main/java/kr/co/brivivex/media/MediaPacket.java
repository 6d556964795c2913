package kr.co.brivivex.media;

import java.nio.ByteBuffer;

//------------------------------------
// Media Packet Class
//------------------------------------
public class MediaPacket {

	/**
	 * These are bit masks (bit 0 and bit 8), so both can be set at once. Test a flag with (flags &
	 * FLAG_KEY_FRAME) != 0.
	 */
	public static final int FLAG_KEY_FRAME		= 0x01;	// flags[0]
	public static final int FLAG_FORMAT_CHANGED = 0x100;	// flags[8]
	
	
	// Media Data Frames
	public ByteBuffer 		buffer; 		// data buffer (byte)
	public int				length;			// data size
	public int				offset;			// data offset
	public int				flags;			// (FLAG_KEY_FRAME, FLAG_FORMAT_CHANGED, ...)
	public int				index;			// data index
	public long				startTime; 		// time of presentation
	public long				endTime; 		// end time
	
	// Media Parameters
	public int				formatType;		// media format type
	public Media.IMediaFormat 	format; 		// Audio, Video format parameters
	

	//# Set Functions
	//-------------------
	// setMediaFormat: update the format parameters
	public void	setMediaFormat(Media.IMediaFormat mediaFormat)
	{
		// A null argument clears the format.
		if(mediaFormat != null){
			format 		= mediaFormat;
		} else {
			format = null;
		}
	}
	
	// setBuffer : update the media data buffer
	public void setBuffer(ByteBuffer buf, int offset, int len)
	{
		// This keeps a reference to buf, so later writes to buf show through this packet.
		this.buffer = buf;
		this.length = len;
		this.offset = offset;
	}
	
	// setStartTime : update the presentation time
	public void setStartTime(long time)
	{
		this.startTime = time;
	}
	
		
	
	//# Get Functions
	//-------------------
	// getVideoFormat : get current video interface format
	public Media.VideoFormat getVideoFormat()
	{
		// The cast trusts getMediaType(). An object that reports Type_Video but is not a
		// VideoFormat throws ClassCastException here.
		if(format!=null && format.getMediaType()==Media.Type_Video){
			return (Media.VideoFormat)format;
		}
		
		return null;
	}
	
	// getAudioFormat : get current audio interface format
	public Media.AudioFormat getAudioFormat()
	{
		if(format!=null && format.getMediaType()==Media.Type_Audio){
			return (Media.AudioFormat)format;
		}
		
		return null;
	}
	
	
	
	
	//# Clear Functions
	//-------------------
	public void clear() {
		// index, startTime and endTime use -1 to mean unset. offset and formatType keep their old
		// values.
		buffer 		= null;
		length 		= 0;
		flags 		= 0;
		index		= -1;
		startTime	= -1;
		endTime		= -1;
		format		= null;
	}
	
	
}
