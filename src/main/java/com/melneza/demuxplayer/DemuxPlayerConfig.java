/*
 * Holds process-wide playback settings as static fields that other classes read directly, for
 * example AudioRenderer reads profile and the debug flags. The static initializer picks the Java
 * AudioRenderer or the OpenSL ES audio path from the API level and manufacturer, and loads the
 * native libraries. It then asks the native side for the broadcast profile and render mode.
 * configure() can adjust the flags and profile later, before playback.
 */
package com.melneza.demuxplayer;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;

public class DemuxPlayerConfig {
	public static boolean writeTSqueues = false;
	/**
	 * true selects the Java AudioRenderer and false the OpenSL ES path; usesOpenSL() returns the
	 * inverse.
	 */
	public static boolean useAudioRenderer = false;
	
	public static boolean USE_onVideoFrame = false;
	
	public static final int ISDBT_Cpro_Japan = 101;
	public static final int ISDBT_Apro_Japan = 102;
	public static final int DVBH = 201;
	public static final int DVBT = 202;
	public static final int ATSC = 203;
	public static final int ISDBT_Cpro_Brazil = 111;
	public static final int ISDBT_Apro_Brazil = 112;
	
	/**
	 * Only a starting value: the static initializer replaces it with the native profile.
	 */
	public static int profile = ISDBT_Cpro_Japan;
	public static int deinterlace = 0;
	
	public static final boolean USE_osd_frame = true;
	public static final boolean USE_yuv_frame = true;
	public static final boolean useFFmpegSharedLibrary = false;
	public static final String floatPrecision = "mediump";
	public static final boolean USE_EnableMethodTracing = false;

	private static boolean loaded = false;
    static {
    	// decide whether the OpenSL ES audio path or the Java AudioRenderer is used
    	
    	int ver;
    	ver = Integer.parseInt(Build.VERSION.SDK);
    	if(ver < 9)
    		useAudioRenderer = true; // no OpenSL ES support for android < 2.3 
    		
    	// On this manufacturer at API 12 or above, OpenSL ES is chosen only if both libraries
    	// load; an UnsatisfiedLinkError from either one leaves AudioRenderer selected.
    	if(Build.MANUFACTURER.equals("samsung") && ver >= 12) // samsung Android version >= 3.1
    	{
    		useAudioRenderer =  true;
    		try {
    			System.loadLibrary("wilhelm");
    			System.loadLibrary("OpenSLES");
    			useAudioRenderer = false;
    			// OpenSL ES libraries are present, keep using them
    		} catch (UnsatisfiedLinkError e) {}
    	}
    	
    	load(); // native libraries must be loaded before JNIgetProfile
		
		profile = JNIgetProfile();

		// Profiles 112, 202 and 102 turn deinterlacing on; all other profiles keep 0.
		switch(profile) {
		case ISDBT_Apro_Brazil:
		case DVBT:
		case ISDBT_Apro_Japan:
			deinterlace = 1;
			break;
		default:
		}
		
		USE_onVideoFrame = JNIUSEonVideoFrame();

		if(USE_onVideoFrame)
			Logger.i("DemuxPlayer", "RenderMode: RENDERMODE_WHEN_DIRTY (uses onVideoFrame)");
		else
			Logger.i("DemuxPlayer", "RenderMode: RENDERMODE_CONTINUOUSLY");
    }

	public static void load() {
		// The flag is set before loading, so a later call does nothing even if a load throws.
		if(!loaded) {
    		loaded = true;
    		System.loadLibrary("mgone_boot"); // provides JNIhasNEON to pick the matching mgone build
   
    		if(JNIhasNEON()) {
   				Logger.i("DemuxPlayer", "NEON");
    			System.loadLibrary("mgone_neon");	
    		} else {
   				Logger.i("DemuxPlayer", "no-NEON");
    			System.loadLibrary("mgone");
    		}
    	}
	}
    
	// Debugging issues
    public static boolean debugLogEnabled = false;
    /**
     * Static initializers run in textual order, so these debug fields are set after the static
     * block above; any value that block gave them would be overwritten.
     */
    public static boolean debugLogCaptionEnabled = false;
    public static boolean debugLogAudioTrack = false;
    public static boolean debugDoNothing = false;
    
    public static boolean debugDisableDemux = false;

    /**
     * Copies debugDoNothing once when the class is initialized; later changes to debugDoNothing do
     * not update it, though isAudioEnabled and isVideoEnabled check both.
     */
    public static boolean debugDisableAudio = debugDoNothing;
    public static boolean debugDisableVideo = debugDoNothing;
    public static boolean debugDisableVideoStartStop = false;
    public static boolean debugDisableNDKtexImage2D = false;
    public static boolean debugDisableAudioTrack = false;
    
    public static boolean debugAudioTrackBiggerBuffer = false;

     public static final int audioReaderThreadPriority =  Thread.MAX_PRIORITY;
    // priority of consumer of ts data
     public static final int tsConsumerThreadPriority =  Thread.MAX_PRIORITY;
    // priority of consumer PCM audio data used by the AudioRenderer
    public static final int audioRendererThreadPriority =  Thread.MAX_PRIORITY;
 
 
    public static boolean isAudioEnabled() {
    	 return (!debugDoNothing && !debugDisableAudio);
     }
    public static boolean isVideoEnabled() {
    	return (!debugDoNothing && !debugDisableVideo);
    }
    public static void configure(boolean forUSBTuner, boolean useOpenSL) {
    	configure(forUSBTuner,useOpenSL,false);
    }
    /**
     * Flags are only ever switched on here, never back off. With brazil set, 101 becomes 111 and
     * 102 becomes 112, and the profile is sent to the native side even when it is unchanged.
     */
    public static void configure(boolean forUSBTuner, boolean useOpenSL,boolean brazil) {
		if(forUSBTuner)
        	writeTSqueues = true;
    	if(!useOpenSL)
        	useAudioRenderer = true;
    	if(brazil) {
    		if(profile == ISDBT_Cpro_Japan)
    			profile = ISDBT_Cpro_Brazil;
    		else if(profile == ISDBT_Apro_Japan)
    			profile = ISDBT_Apro_Brazil;
    			
    		JNIsetProfile(profile);
    	}
    }
    public static boolean usesOpenSL() {
    	return !useAudioRenderer;
    }
    
    public  static boolean hasNEON() {
    	return DemuxPlayerConfig.JNIhasNEON();
    }
    
    /**
     * Returns true only if a /proc/cpuinfo line starts with "Hardware" and ends with ": bravo";
     * any read error gives false, and the reader is always closed.
     */
    public static boolean is_bravo() {
    	boolean ret = false;
    	BufferedReader r = null;
    	try {
    		r = new BufferedReader(new FileReader("/proc/cpuinfo"));
    		String line = r.readLine();
    		while(line != null) {
    			if(line.startsWith("Hardware") && line.endsWith(": bravo")) {
    				ret = true;
    				break;
    			}
    			line = r.readLine();
    		}
    	} catch(Exception e){
    	} finally {
    		if (r != null) {
    			try {
    				r.close();
    			}catch(Exception e) {
    				
    			}
    		}
    	}
    	return ret;
    }
    public static native int JNIsetProfile(int profile);
    public static native int JNIgetProfile();
    public static native boolean JNIhasNEON();
    public static native boolean JNIUSEonVideoFrame();

 
}
