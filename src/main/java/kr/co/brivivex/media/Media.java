package kr.co.brivivex.media;

//-----------------------------------------
// Media Interface
//  - mixing of video and audio parameters
//-----------------------------------------
public interface Media {
	
	// Media Type
	public static final int Type_Unknown 	= 0;
	public static final int Type_Audio		= 1;
	public static final int Type_Video		= 2;
	
	
	// Media Format Interface
	//------------------------------------
	public static interface IMediaFormat {
		/**
		 * Returns one of the Type_* codes. MediaPacket casts a format to VideoFormat or
		 * AudioFormat based on this value.
		 */
		public int	getMediaType();
	}
	
	// Video Format
	//------------------------------------
	public static class VideoFormat implements IMediaFormat {
		
		public int				mediaType;			//# media type (EMediaType)
		public int				format;				//# video format (EVideoFormat)
			
		public static final int	Unknown 				= 0;
		public static final int MPEG2					= 1; // MPEG-2
		public static final int MPEG4					= 2; // MPEG-4
		public static final int AVC						= 3; // H.264 MPEG-4 AVC
		public static final int HEVC					= 4; // H.265 MPEG-H HEVC
		/**
		 * Codes below 10 name compressed streams. 10 and above name decoded picture layouts, and
		 * 20 and above name RGB layouts.
		 */
		public static final int YUV420_Planer			= 10;
		public static final int YUV420_PackedPlanar		= 11;
		public static final int YUV420_PackedSemiPlaner	= 12;
		public static final int YUV420_SemiPlanar		= 13;
		public static final int T1_YUV420PackedSemiPlaner	= 14;
		public static final int QCOM_YUV420PackedSemiPlanar64x32Tile	= 15;
		
		public static final int RGB						= 20;
		public static final int RGBA					= 21;
		
		
		public int				width;				// picture width (in pixels)		
		public int				height;				// picture height (in pixels)
		public double			frameRate;			// frame rate (in frames per second)
		
		// output format (decoded image)
		public int				stride;				// stride per a line (in bytes)
		public int				sliceHeight;		// # of lines of one slice (in pixels)
		
		// crop values (in pixels)
		public int				crop_left;
		public int				crop_right;
		public int				crop_top;
		public int				crop_bottom;
	
		
		// 생성자
		public VideoFormat() {
			// Unknown is 0, the same value as Type_Unknown. MediaPacket.getVideoFormat returns
			// null for this object until mediaType is set to Type_Video.
			mediaType	= Unknown;
			format 		= Unknown;
		}
		
		
		// #interface : getMediaType()
		public int getMediaType() {
			return mediaType;
		}
		

		// 파라미터 조사함수
		// getFormat : get video format (EVideoFormat)
		public int getFormat() {
			return format;
		}
		
	}
	
	
	// Audio Format
	//------------------------------------
	public static class AudioFormat implements IMediaFormat {
		
		public int				mediaType;			//# media type (EMediaType)
		public int				format;				//# audio format (EAudioFormat)
		
		public static final int	Unknown 	= 0;
		public static final int	MPEG1 		= 1; // MPEG-1
		public static final int	MPEG2 		= 2; // MPEG-2
		public static final int	MPEG2_AAC 	= 3; // MPEG-2 AAC
		public static final int MPEG4_AAC	= 4; // MPEG-4 AAC
		public static final int	AC3			= 5; // Dolby Digital
		public static final int ADPCM		= 11;
		public static final int PCM			= 10;
		
		
		public int				channelCount;		// # of channels		
		public int				sampleRate;			// sampling rate in hz
		public int				bitsPerSample;		// bits per sample
		public int				blockAlign; 		// ADPCM (block size in bytes)
	
		
		// Constructor
		public AudioFormat() {
			// Unknown is 0, the same value as Type_Unknown. MediaPacket.getAudioFormat returns
			// null for this object until mediaType is set to Type_Audio.
			mediaType	= Unknown;
			format 		= Unknown;
		}
		
		
		// #Interface : getMediaType()
		public int getMediaType() {
			return mediaType;
		}
		

		// Parameter Functions
		// getFormat : get audio format (EAudioFormat)
		public int getFormat() {
			return format;
		}

		// setFormat : set audio format (EAudioFormat)
		public void setFormat(int format){
			// This changes only the codec code. mediaType is left as it is.
			this.format = format;
		}
		
	}

}
