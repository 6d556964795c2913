/*
 * Wraps a native broadcast-receiver engine behind one Java object that covers tuning, scanning,
 * live and file playback, recording, time shift, channel and EPG lists, and many receiver
 * settings. The single instance must be configured through jcfgStandard and then create(), which
 * loads the native libraries and obtains nativeHandle; almost every later call passes that handle
 * to a matching ndk* method. Most simple settings go through one generic channel: an int parameter
 * code plus a byte buffer, with ints encoded as 4-byte little-endian values in getIntParam and
 * setIntParam. onEvent forwards an event to each registered Android Handler, and decRefCount
 * finalizes and destroys the native engine when the last reference is released.
 */
package com.fenlavo.brengine;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.fenlavo.brengine.channellist.T1ChannelInfo;
import com.fenlavo.brengine.channellist.T1ChannelKey;
import com.fenlavo.brengine.channellist.T1ChannelListRetriever;
import com.fenlavo.brengine.epg.T1EpgListRetriever;
import com.fenlavo.brengine.epg.T1EventInfo;
import com.fenlavo.brengine.multisound.MultiSoundLangInfo;
import com.fenlavo.brengine.scanlist.T1ScanDataInfo;
import com.fenlavo.brengine.scanlist.T1ScanDataProperty;
import com.fenlavo.brengine.scanlist.T1ScanListRetriever;
import com.fenlavo.brengine.scheduledrecording.RecordingInfo;
import com.fenlavo.brengine.subtitle.SubtitleSelection;
import com.fenlavo.brengine.timeshift.TimeShiftState;
import com.fenlavo.io.ByteReader;
import com.fenlavo.io.ByteWriter;
import com.fenlavo.util.Log;
import com.fenlavo.util.StringConvert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.LinkedBlockingQueue;

public class BREngine {
	static final String TAG = "BREngine";
	static final String EngineJarVersion = "BREngineJar 1.3.24";

	/**
	 * Eagerly built singleton; with the private constructor below, getInstance always hands out
	 * this same object, so all callers share one native handle, one handler list and one reference
	 * count.
	 */
	private static BREngine _instance = new BREngine();
	/**
	 * Selects which extra decoder library loadNativeLibraries loads before the core engine
	 * library; Unknown and DVBS match no branch there, so only the core library is loaded for
	 * them. The int passed to each constant is stored in value, but the shown branching compares
	 * the constants themselves.
	 */
	public enum JCFG_STANDARD
	{
		Unknown (0),
		DVBT (1),
    	OneSeg_Japan (2),
		OneSeg_Brazil (3),
		ATSC_MH(4),
		DAB(5),
		DVBS(6);

    	private final int value;
    	JCFG_STANDARD(int val)
    	{
    		value = val;
    	}
	}

	/**
	 * Parameter codes passed as paramCode to ndkGetParam and ndkSetParam through getIntParam,
	 * setIntParam, getStringParam and setStringParam. The prefix sets the numeric range: BRE in
	 * the 1000s, RCV in the 2000s, DMX in the 3000s, DEC in the 4000s, WRT in the 6000s and SUBDEC
	 * in the 7000s; within a range the declarations are not in numeric order.
	 */
	public static final int DMX_SET_DUMP_TS = 3000;
	public static final int DMX_SET_EPG_SAVE_TERM = 3001;
	public static final int DMX_SET_H264_SUPPORT = 3002;
    public static final int DMX_SET_SET_ALL_PSI_INFO = 3003;
    public static final int DMX_SET_AAC_SUPPORT = 3004;
    public static final int DMX_SET_SERVICE_TYPE = 3005;
    public static final int DMX_SET_ADD_PID_FOR_TS = 3006;
    public static final int DMX_SET_SUB_PID_FOR_TS = 3007;
    public static final int DMX_GET_AVAILABLE_TS_BYTE = 3008;
    public static final int DMX_GET_TS_DATA = 3009;
    public static final int DMX_SET_CONFIRM_MESSAGE = 3010;
    public static final int DMX_SET_AC3_SUPPORT = 3011;
    public static final int DMX_GET_MULTI_SOUND_LANG = 3012;
    public static final int DMX_SET_MULTI_SOUND_LANG = 3013;
    public static final int DMX_GET_IS_MULTI_SOUND_AVAILABLE = 3014;
    public static final int DMX_GET_MULTI_SOUND_LANG_INFO = 3015;
    public static final int DMX_GET_PREFER_MULTI_SOUND_LANG = 3016;
    public static final int DMX_SET_PREFER_MULTI_SOUND_LANG = 3017;
    public static final int DEC_GET_BUFFERED_BYTES = 4000;
	public static final int DEC_SET_FORCE_OPENGL = 4001;
	public static final int DEC_SET_OVERSCAN = 4002;
	public static final int DEC_SET_SNAPSHOT_SCALE = 4003;
    public static final int DEC_GET_SNAPSHOT_SCALE = 4004;
    public static final int DEC_SET_VIDEO_RESOLUTION_LIMIT = 4005;
    public static final int DEC_GET_VIDEO_RESOLUTION_LIMIT = 4006;
    public static final int DEC_SET_PES_BUFFERING_TIME = 4007;
    public static final int DEC_GET_PES_BUFFERING_TIME = 4008;
    public static final int DEC_GET_AC_MEDIA_SOURCE = 4009;
    public static final int DEC_SET_AC_MAIN_ACTIVITY = 4010;
    public static final int DEC_SET_ENABLE_HW_DECODING = 4015;
    public static final int DEC_GET_ENABLE_HW_DECODING = 4016;
    public static final int DEC_SET_DBG_SKIP_DECODING = 4999;
    public static final int WRT_SET_ENABLE_SNAPSHOT = 6000;
    public static final int WRT_GET_IS_SNAPSHOT_ENABLED = 6001;
    public static final int WRT_SET_SNAPSHOT_WAIT_TIME = 6002;
    public static final int WRT_GET_SNAPSHOT_WAIT_TIME = 6003;
    public static final int WRT_SET_MAX_RECORDING_FILE_SIZE = 6004;
    public static final int WRT_GET_MAX_RECORDING_FILE_SIZE = 6005;
	/**
	 * Native return codes. Every wrapper in this class compares only against BRE_RET_SUCCESS, so
	 * BRE_RET_FAIL, BRE_RET_INVALID_ENGINE and any other value are all treated as failure. Several
	 * int getters also reuse BRE_RET_FAIL, -1, as their own failure value.
	 */
	public static final int BRE_RET_FAIL = -1;
	public static final int BRE_RET_INVALID_ENGINE = 0;
	public static final int BRE_RET_SUCCESS = 1;
	public static final int BRE_GET_NUM_OF_SCAN_CHANNEL = 1000;
	public static final int RCV_GET_HW_INBANDPOWER = 2000;
    public static final int RCV_GET_HW_SNR = 2001;
    public static final int RCV_GET_HW_BER = 2002;
    public static final int RCV_GET_FIRMWARE_VERSION = 2003;
    public static final int RCV_GET_HARDWARE_VERSION = 2004;
    public static final int RCV_GET_HAS_BATTERY = 2005;
    public static final int RCV_GET_BATTERY_LEVEL = 2006;
    public static final int RCV_GET_BATTERY_USE_EXTERNAL = 2007;
    public static final int RCV_SET_BATTERY_USE_EXTERNAL = 2008;
    public static final int RCV_GET_BATTERY_IS_CHARGING = 2009;
    public static final int RCV_GET_SIGNAL_STRENGTH = 2010;
    public static final int RCV_GET_AUTOSHUTDOWNTIME = 2011;
    public static final int RCV_SET_AUTOSHUTDOWNTIME = 2012;
    public static final int RCV_GET_BUFFERED_BYTES = 2013;
    public static final int RCV_GET_USB_MODE = 2014;
    public static final int RCV_SET_USB_MODE = 2015;
    public static final int RCV_GET_CAS_SYSTEM_NAME = 2016;
    public static final int RCV_GET_CAS_STATUS = 2017;
    public static final int RCV_GET_CAS_EMM_SERVICE = 2018;
    public static final int RCV_GET_CAS_ECM_SERVICE = 2019;
    public static final int RCV_GET_CAS_PRODUCT_INFO = 2020;
    public static final int RCV_GET_CAS_COMPONENT_VERSION = 2021;
    public static final int RCV_SET_UPLOAD_PSI_INFO = 2022;
    public static final int RCV_SET_CLEAR_PSI_INFO = 2023;
    public static final int RCV_GET_GATEWAY_USE = 2024;
    public static final int RCV_SET_GATEWAY_USE = 2025;
    public static final int RCV_GET_PLATFORM_ID = 2026;
    public static final int RCV_GET_FACTORY_SSID = 2027;
    public static final int RCV_GET_FACTORY_SSID_S = 2028;
    public static final int RCV_GET_CLIENT_PLATFORM = 2029;
    public static final int RCV_SET_CLIENT_PLATFORM = 2030;
    public static final int RCV_SET_REMOTE_POWER_OFF = 2031;
    public static final int RCV_GET_SERIAL_NUMBER = 2032;
    public static final int RCV_GET_CAS_SERIAL_NUMBER = 2033;
    public static final int RCV_GET_CAS_EMM_PID_NUMBER = 2034;
    public static final int RCV_GET_CAS_EMM_PID = 2035;
    public static final int RCV_GET_CAS_ECM_PID_NUMBER = 2036;
    public static final int RCV_GET_CAS_ECM_PID = 2037;
    public static final int RCV_SET_FACTORYRESET = 2038;
    public static final int RCV_SET_SCAN_AP_LIST = 2039;
    public static final int RCV_SET_CHMODE = 2040;
    public static final int RCV_GET_HOME_NETWORK_MODE = 2041;
    public static final int BRE_GET_DVBS_INFO_VERSION = 1010;
    public static final int BRE_GET_DVBS_SATELLITE_COUNT = 1011;
    public static final int BRE_SET_DVBS_SATELLITE_INDEX = 1012;
    public static final int BRE_GET_DVBS_SATELLITE_NAME = 1013;
    public static final int BRE_GET_DVBS_SATELLITE_FREQUENCY_COUNT = 1014;
    public static final int BRE_GET_DVBC_INFO_VERSION = 1025;
    public static final int BRE_GET_DVBC_TRANSPONDER_COUNT = 1026;
    public static final int BRE_SET_DVBC_TRANSPONDER_INDEX = 1027;
    public static final int BRE_GET_DVBC_TRANSPONDER_NAME = 1028;
    public static final int BRE_GET_DVBC_TRANSPONDER_FREQUENCY_COUNT = 1029;
    public static final int BRE_SET_DEVICE_FINDER_TIMEOUT = 1015;
    public static final int BRE_SET_DEVICE_FINDER_OPTION = 1016;
    public static final int BRE_SET_DEVICE_FINDER_START = 1017;
    public static final int BRE_GET_DEVICE_FINDER_SEARCHED_COUNT = 1018;
    public static final int BRE_SET_DEVICE_FINDER_DEVICE_INDEX = 1019;
    public static final int BRE_GET_DEVICE_FINDER_DEVICE_IP_ADDRESS = 1020;
    public static final int BRE_GET_DEVICE_FINDER_DEVICE_TYPE = 1021;
    public static final int BRE_GET_DEVICE_FINDER_DEVICE_NAME = 1022;
    public static final int BRE_GET_DEVICE_FINDER_DEVICE_PORTNUMBER = 1023;
    public static final int BRE_GET_DEVICE_FINDER_IS_SEARCH_COMPLETED = 1024;
	public static final int BRE_GET_IS_SNAPSHOT_ENABLED = 1005;
	public static final int BRE_SET_ENABLE_SNAPSHOT = 1004;
	public static final int BRE_GET_SNAPSHOT_WAIT_TIME = 1007;
	public static final int BRE_SET_SNAPSHOT_WAIT_TIME = 1006;
	public static final int BRE_SET_SNAPSHOT_SCALE = 1008;
	public static final int BRE_GET_SNAPSHOT_SCALE = 1009;
	public static final int BRE_SET_ENABLE_SUBSCRIBE_MESSAGE = 1001;
	public static final int BRE_SET_RECEIVER_TUNE = 1002;
	public static final int BRE_SET_RECEIVER_STOP = 1003;
	public static final int BRE_SET_PLAY_RECORDING_EVENT = 1033;
	public static final int BRE_GET_LIST_RECORDING_FILE = 1040;
	public static final int BRE_SET_DELETE_MULTIPLE_RECORDING_EVENT = 1042;
	public static final int RCV_IS_RECORDING = 2208;
	public static final int RCV_IS_STREAMING = 2207;
	public static final int RCV_GET_TIME = 2206;
	public static final int RCV_SET_TIME = 2205;
	public static final int RCV_SET_KEEP_EXCLUSIVE_MODE = 2203;
	public static final int RCV_SET_END_EXCLUSIVE_MODE = 2204;
	public static final int RCV_SET_BEGIN_EXCLUSIVE_MODE = 2202;
	public static final int RCV_GET_EXCLUSIVE_MODE = 2201;
	public static final int RCV_GET_CONNECTION_COUNT = 2200;
	public static final int RCV_GET_SHARED_PLPID = 2078;
	public static final int RCV_GET_SHARED_BANDWIDTH = 2077;
	public static final int RCV_GET_SHARED_PROFILE = 2076;
	public static final int RCV_GET_SHARED_PROGRAM_NUMBER = 2046;
	public static final int RCV_GET_SHARED_FREQUENCY = 2045;
    public static final int RCV_SET_TUNER_STANDARD = 2043;
    public static final int RCV_GET_OPERATION_MODE = 2042;
    public static final int RCV_GET_HW_BATTERY_LEVEL = 2044;
    public static final int RCV_GET_TIMESHIFT_CAPACITY = 2053;
    public static final int RCV_GET_TIMESHIFT_ENABLE = 2051;
    public static final int RCV_SET_TIMESHIFT_ENABLE = 2052;
    public static final int RCV_SET_TIMESHIFT_PAUSE = 2050;
    public static final int RCV_GET_TIMESHIFT_PAUSE = 2049;
    public static final int RCV_SET_TIMESHIFT_POSITION = 2048;
    public static final int RCV_GET_TIMESHIFT_POSITION = 2047;
    public static final int RCV_SET_TIMESHIFT_CAPACITY = 2054;
    public static final int RCV_GET_TIMESHIFT_LIMIT = 2055;
    public static final int RCV_SET_TIMESHIFT_PATH = 2057;
    public static final int RCV_GET_TIMESHIFT_RESERVED_FOR_RECORD = 2056;
    public static final int BRE_SET_STOP_RECORDING = 1034;
    public static final int BRE_SET_DELETE_RECORDING_FILE = 1035;
    public static final int BRE_SET_REFRESH_RECORDING_EVENT = 1039;
    public static final int BRE_SET_SEEK_RECORDING_FILE = 1036;
    public static final int BRE_SET_PAUSE_RECORDING_FILE = 1037;
    public static final int BRE_SET_RESUME_RECORDING_FILE = 1038;
    public static final int BRE_GET_LIST_RECORDING_EVENT = 1031;
    public static final int BRE_SET_RECORDING_FILE_POSITION = 1043;
    public static final int BRE_SET_REFRESH_RECORDING_FILE = 1041;
    public static final int BRE_SET_ADD_RECORDING_EVENT = 1030;
    public static final int BRE_SET_DELETE_RECORDING_EVENT = 1032;
	public static final int RCV_SET_SDCARD_FORMAT = 2209;
	public static final int RCV_GET_SDCARD_FORMAT_STATUS = 2210;
    public static final int RCV_GET_DISK_FREE_RATIO = 2211;
	public static final int RCV_GET_HDMI_ONOFF = 2066;
    public static final int RCV_SET_HDMI_ONOFF = 2067;
    public static final int RCV_GET_HDMI_SOUND_VOLUME = 2068;
    public static final int RCV_SET_HDMI_SOUND_VOLUME = 2069;
    public static final int RCV_GET_DIRECTPLAY_ONOFF = 2070;
    public static final int RCV_SET_DIRECTPLAY_ONOFF = 2071;
    public static final int RCV_SET_TRANSCODE_UPDATE_BEGIN = 2058;
    public static final int RCV_SET_TRANSCODE_UPDATE_END = 2059;
    public static final int RCV_GET_TRANSCODE_ONOFF = 2060;
    public static final int RCV_SET_TRANSCODE_ONOFF = 2061;
    public static final int RCV_GET_TRANSCODE_SIZE = 2062;
    public static final int RCV_SET_TRANSCODE_SIZE = 2063;
    public static final int RCV_GET_TRANSCODE_BITRATE = 2064;
    public static final int RCV_SET_TRANSCODE_BITRATE = 2065;
    public static final int RCV_GET_STREAM_INFO = 2072;
    public static final int RCV_SET_REQUEST_STREAM_INFO = 2073;
    public static final int RCV_GET_TRANSCODE_INFO = 2074;
    public static final int RCV_SET_REQUEST_TRANSCODE_INFO = 2075;
	public static final int SUBDEC_GET_ENABLE_SUBTITLE = 7000;
	public static final int SUBDEC_SET_ENABLE_SUBTITLE = 7001;
	public static final int BRE_SET_TEST_CODE_0  = 1990;
	public static final int BRE_SET_TEST_CODE_1  = 1991;
	public static final int BRE_SET_TEST_CODE_2  = 1992;
	public static final int BRE_SET_TEST_CODE_3  = 1993;
	public static final int BRE_SET_TEST_CODE_4  = 1994;
    public static final int RECEIVER_MODE_FM = 0;
    public static final int RECEIVER_MODE_DAB = 1;
    public static final int TRANS_VIDEO_UNKNOWN = 0;
    public static final int TRANS_VIDEO_720P = 1;
    public static final int TRANS_VIDEO_360P = 2;
    public static final int VT_Video = 0;
	public static final int VT_Caption = 1;

	public static final int SCOM_ReplaceAll = 0;
	public static final int SCOM_UpdateItems = 1;

	public static final int SM_Invalid = 0x00;
	public static final int SM_Main = 0x01;
	public static final int SM_Sub = 0x02;
	public static final int SM_Remote = 0x03;

	/**
	 * Read only by loadNativeLibraries, which runs only on the first create() while nativeCreated
	 * is false; changing it afterwards has no effect until destroy() and a new create().
	 */
	public JCFG_STANDARD jcfgStandard = JCFG_STANDARD.Unknown;

	private BREngine()
	{
	}
	
	public static BREngine getInstance()
	{
		return _instance;
	}

	/**
	 * Handle returned by ndkCreate and passed as engineObject to almost every native call; it
	 * stays 0 until create() has run.
	 */
	protected int nativeHandle;
	
	/**
	 * Guards create() and destroy() so the native engine is created at most once and destroyed at
	 * most once per cycle.
	 */
	protected boolean nativeCreated = false;

	/**
	 * Counts users of the shared instance. incRefCount returns the count after incrementing, so
	 * the first caller sees 1.
	 */
	private int refCount = 0;	
	public int incRefCount()
	{
		return ++refCount;
	}
	/**
	 * When the count falls to zero or below, the native engine is finalized and then destroyed, in
	 * that order, and the count is clamped back to 0; for example, calls at count 1 and then at
	 * count 0 both trigger the teardown and both return 0, and the second teardown reaches only
	 * _finalize because nativeCreated is already false.
	 */
	public int decRefCount()
	{
		if( --refCount <= 0 )
		{
			_finalize();
			destroy();
			refCount = 0;
		}
		
		return refCount;
	}
	
		
	/**
	 * The DF_ values are single bits (1, 2, 4, 16), so several fit in one int, for example 1 | 16
	 * = 17; the DT_ values are plain sequence numbers 1 to 3 and cannot be combined that way.
	 */
	public class DeviceFinder
    {
        public static final int DF_TIVIZEN_HTTP = 1;
        public static final int DF_TIVIZEN_BROADCAST = 2;
        public static final int DF_TIVIZEN_SSDP = 4;
        public static final int DF_SATIP_SSDP = 16;

        public static final int DT_TIVIZEN = 1;
        public static final int DT_SATIP_DVBS = 2;
        public static final int DT_SATIP_DVBT = 3;
    }
	
	public static final int AM_Main = 0x00;
	public static final int AM_Sub = 0x01;
	public static final int AM_Both = 0x02;
	public static final int AM_Mono = 0x03;
	public static final int AM_Stereo = 0x04;
	public static final int AM_ISO639Code = 0x05;
	
	/**
	 * Created lazily by addEventHandler or setEventHandler and reset to null by create() on first
	 * creation and by destroy(). LinkedBlockingQueue has a weakly consistent iterator, so adding
	 * or removing handlers while onEvent is iterating does not throw
	 * ConcurrentModificationException.
	 */
	private LinkedBlockingQueue<Handler> handlerList;
	
	/**
	 * Duplicates are allowed: adding the same Handler twice makes it receive two messages per
	 * event. A null handler makes LinkedBlockingQueue.add throw NullPointerException.
	 */
	public void addEventHandler(Handler handler)
	{
		if (handlerList == null)
		{
			handlerList = new LinkedBlockingQueue<Handler>();
		}
		
		handlerList.add(handler);
	}
	
	/**
	 * LinkedBlockingQueue.remove drops a single matching entry, so a handler added twice needs two
	 * removals.
	 */
	public void removeEventHandler(Handler handler)
	{
		if (handlerList != null)
		{
			handlerList.remove(handler);
		}
	}
	
	/**
	 * Replaces all registered handlers with at most one; passing null clears the list, so later
	 * onEvent calls return 0.
	 */
	public void setEventHandler(Handler handler)
	{	
		
		if (handlerList == null )
		{
			handlerList = new LinkedBlockingQueue<Handler>();
		}

		handlerList.clear();
		
		if(handler != null)
		{
			handlerList.add(handler);
		}	
	}

	/**
	 * Builds a separate Message for each handler from that handler's own obtainMessage, copies the
	 * event code into what and the two parameters into arg1 and arg2, and posts it with
	 * sendMessage, so delivery happens later on each handler's thread.
	 */
	public int onEvent(int message, int param1, int param2)
	{
		if(handlerList != null)
		{
			int cnt = 0;
			for(Handler hndl : handlerList)
			{
				Message msg = hndl.obtainMessage();
				msg.what = message;
				msg.arg1 = param1;
				msg.arg2 = param2;
				
				hndl.sendMessage(msg);
				cnt++;
			}
			
			// Returns BRE_RET_SUCCESS only if at least one handler was messaged; with no list or
			// an empty list it returns 0, which equals BRE_RET_INVALID_ENGINE.
			if(cnt > 0)
				return BRE_RET_SUCCESS;
		}
		
		return 0;  
	}

	public void openLog(String path, boolean alwaysCreate)
	{
		// The boolean is passed to native code as 1 or 0.
		ndkOpenLog(path, alwaysCreate?1:0);
	}

	public void closeLog()
	{
		ndkCloseLog();
	}
	
	
	/**
	 * jcfgStandard must be set before the first call because library loading happens only here.
	 * Later calls skip library loading and ndkCreate but still replace the stored context and pass
	 * it to native code.
	 */
	public void create(Context applicationContext)
	{
		if(!nativeCreated) 
		{
			loadNativeLibraries();
			
			nativeHandle = ndkCreate();

			nativeCreated = true;
			// Handlers registered before the first create() are discarded here, so registration
			// has to follow create().
			handlerList = null;
		}
		
		// The stored context is later needed by upgradeReceiverFirmware(int) to open a raw
		// resource.
		this.applicationContext = applicationContext;
		ndkSetApplicationContext(applicationContext);
	}
	
	/**
	 * Does nothing if the engine was never created or is already destroyed; on success it also
	 * drops all registered handlers.
	 */
	public void destroy()
	{
		if(nativeCreated)
		{
			ndkDestroy(nativeHandle);
			nativeCreated = false;
			handlerList = null;
		}
	}
		
	public String getEngineJavaVersion()
	{
		return EngineJarVersion;
	}

	public String getEngineNativeVersion() {
		return ndkGetEngineVersion();
	}
	
	public String getPlayerVersion() {
		return ndkGetPlayerVersion();
	}
	
	/**
	 * Like most wrappers below, this turns the native int code into a boolean: true only for
	 * BRE_RET_SUCCESS, false for every other code. It relies on nativeHandle from create().
	 */
	public boolean initialize(String initString)
	{
		int ret = ndkInitialize(nativeHandle, initString);
		if(ret != BRE_RET_SUCCESS)
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * Called by decRefCount before destroy(), so native teardown runs in finalize-then-destroy
	 * order.
	 */
	public boolean _finalize()
	{
		int ret = ndkFinalize(nativeHandle);
		if(ret != BRE_RET_SUCCESS)
		{
			return false;
		}
				
		return true;
	}
	
	public boolean setVideoView(View view) {
		int ret = ndkSetVideoView(nativeHandle, view);
		if(ret != BRE_RET_SUCCESS)
		{
			return false;
		}
					
		return true;
	}	
	
	public boolean setView(View view, int viewType, Object tag) {
		int ret = ndkSetView(nativeHandle, view, viewType, tag);
		if(ret != BRE_RET_SUCCESS)
		{
			return false;
		}
					
		return true;
	}
	
	/**
	 * msgInterest is passed as a 64-bit value unchanged; UnsubscribeMessage takes the same kind of
	 * value.
	 */
	public boolean subscribeMessage(long msgInterest)
	{
		int ret = ndkSubscribeMessage(nativeHandle, msgInterest);
		if(ret != BRE_RET_SUCCESS)
		{
			return false;
		}
					
		return true;
	}
	
	public boolean UnsubscribeMessage(long msgInterest)
	{
		int ret = ndkUnsubscribeMessage(nativeHandle, msgInterest);
		if(ret != BRE_RET_SUCCESS)
		{
			return false;
		}
					
		return true;
	}
	
	public boolean connect(String connectString)
	{
		int ret = ndkConnect(nativeHandle, connectString);
		if(ret != BRE_RET_SUCCESS)
		{
			return false;
		}
					
		return true;
	}
	
	/**
	 * The stream description string is passed to native code unchanged; no parsing happens on the
	 * Java side.
	 */
	public boolean tune(String lsStreamInfo) {
		int ret = ndkTune(nativeHandle, lsStreamInfo);
		if(ret != BRE_RET_SUCCESS)
		{
			return false;
		}
					
		return true;
	}
	
	public boolean play() {
		int ret = ndkPlay(nativeHandle);
		if(ret != BRE_RET_SUCCESS)
		{
			return false;
		}
					
		return true;
	}
	
	public boolean stop() {
		int ret = ndkStop(nativeHandle);
		if(ret != BRE_RET_SUCCESS)
		{
			return false;
		}
					
		return true;
	}
	
	public boolean startScan(String prepareString) {
		int ret = ndkStartScan(nativeHandle, prepareString);
		if(ret != BRE_RET_SUCCESS)
		{
			return false;
		}

		return true;
	}
	
	/**
	 * wasCanceled reaches ndkStopScan as its force argument, encoded as 1 for true and 0 for
	 * false.
	 */
	public boolean stopScan(boolean wasCanceled) {
		int ret = ndkStopScan(nativeHandle, wasCanceled?1:0);
		if(ret != BRE_RET_SUCCESS)
		{
			return false;
		}
					
		return true;
	}
	
	public boolean pauseScan() {
		int ret = ndkPauseScan(nativeHandle);
		if(ret != BRE_RET_SUCCESS)
		{
			return false;
		}
					
		return true;
	}
	
	public boolean resumeScan() {
		int ret = ndkResumeScan(nativeHandle);
		if(ret != BRE_RET_SUCCESS)
		{
			return false;
		}
					
		return true;
	}



	public boolean prepareRecord(String prepareString) {
		int ret = ndkPrepareRecord(nativeHandle, prepareString);
		if(ret != BRE_RET_SUCCESS)
		{
			return false;
		}
					
		return true;
	}
	
	public boolean startRecord() {
		int ret = ndkStartRecord(nativeHandle);
		if(ret != BRE_RET_SUCCESS)
		{
			return false;
		}
					
		return true;
	}
	
	public boolean stopRecord() {
		int ret = ndkStopRecord(nativeHandle);
		if(ret != BRE_RET_SUCCESS)
		{
			return false;
		}
					
		return true;
	}



	/**
	 * recName is an out-parameter filled by native code; the boolean only reports the return code,
	 * so its contents should be read only after true.
	 */
	public boolean getCurrentRecordName(T1RecordName recName) {
		int ret = ndkGetCurrentRecordName(nativeHandle, recName);
		if(ret != BRE_RET_SUCCESS)
		{
			return false;
		}
					
		return true;
	}


	public boolean prepareFilePlay(String prepareString) {
		int ret = ndkPrepareFilePlay(nativeHandle, prepareString);
		if(ret != BRE_RET_SUCCESS)
		{
			return false;
		}
					
		return true;
	}
	
	public boolean startFilePlay() {		
		int ret = ndkStartFilePlay(nativeHandle);
		if(ret != BRE_RET_SUCCESS)
		{
			return false;
		}
					
		return true;
	}
	
	public boolean pauseFilePlay() {
		int ret = ndkPauseFilePlay(nativeHandle);
		if(ret != BRE_RET_SUCCESS)
		{
			return false;
		}
					
		return true;
	}
	
	public boolean resumeFilePlay() {
		int ret = ndkResumeFilePlay(nativeHandle);
		if(ret != BRE_RET_SUCCESS)
		{
			return false;
		}
					
		return true;
	}
	
	public boolean restartFilePlay() {
		int ret = ndkRestartFilePlay(nativeHandle);
		if(ret != BRE_RET_SUCCESS)
		{
			return false;
		}
					
		return true;
	}
	
	public boolean stopFilePlay() {
		int ret = ndkStopFilePlay(nativeHandle);
		if(ret != BRE_RET_SUCCESS)
		{
			return false;
		}
					
		return true;
	}



	/**
	 * The position is a long count of seconds passed unchanged to native code.
	 */
	public boolean setPositionFilePlay(long second) {
		int ret = ndkSetPositionFilePlay(nativeHandle, second);
		if(ret != BRE_RET_SUCCESS)
		{
			return false;
		}
					
		return true;
	}
	
	/**
	 * Returns the native long directly, with no failure mapping, unlike the boolean wrappers
	 * above; getCurrentFileDuration and getCurrentFilePlayName do the same.
	 */
	public long getPositionFilePlay() 
	{
		return ndkGetPositionFilePlay(nativeHandle);
	}
	
	public long getCurrentFileDuration()
	{
		return ndkGetCurrentFileDuration(nativeHandle);
	}
	
	public String getCurrentFilePlayName()
	{
		return ndkGetCurrentFilePlayName(nativeHandle);
	}
	
	/**
	 * recFileProp is filled by native code for the named file; read it only when this returns
	 * true.
	 */
	public boolean getFileProperty(String pszFileName, T1RecFileProperty recFileProp)
	{
		int ret = ndkGetFileProperty(nativeHandle, pszFileName, recFileProp);	
	
		if(ret != BRE_RET_SUCCESS)
		{
			return false;
		}
					
		return true;
	}
	
	
	/**
	 * Unlike the other wrappers, this native call takes no engine handle; error is an
	 * out-parameter that native code receives along with the file name.
	 */
	public boolean deleteRecordingFile(String deletedFileName, T1Error error)
	{	
		int ret = ndkDeleteRecordingFile(deletedFileName, error);
		if(ret != BRE_RET_SUCCESS)
		{			
			return false;
		}
		
		return true;
	}

	public boolean switchStreamMode(int targetMode) {
		int ret = ndkSwitchStreamMode(nativeHandle, targetMode);
		if(ret != BRE_RET_SUCCESS)
		{
			return false;
		}	
							
		return true;
	}

	public boolean clearDataStorage() {
		int ret = ndkClearDataStorage(nativeHandle);
		if(ret != BRE_RET_SUCCESS)
		{
			return false;
		}
					
		return true;
	}
	
	public boolean rollbackDataStorage() 
	{
		int ret = ndkRollbackDataStorage(nativeHandle);
		if(ret != BRE_RET_SUCCESS)
		{
	 		return false;
		}
						
		return true;
	}


  /**
   * Hands a caller-built retriever and a standard code to native code, the reverse direction of
   * the getChannelList* calls.
   */
  public boolean setChannelList(int standard, T1ChannelListRetriever channelList)
	{
		int ret = ndkSetChannelList(nativeHandle, standard, channelList);
		if(ret != BRE_RET_SUCCESS)
		{
	 		return false;
		}
						
		return true;
	}

	/**
	 * actualValue is a caller-owned byte array passed to native code together with audioMode.
	 */
	public boolean selectAudio(int audioMode, byte[] actualValue)
	{
		int ret = ndkSelectAudio(nativeHandle, audioMode, actualValue);
		if(ret != BRE_RET_SUCCESS)
		{
	 		return false;
		}
						
		return true;
	}
		

	/**
	 * status is an out-parameter; getLastError below follows the same pattern with a T1Error.
	 */
	public boolean getStatus(T1Status status) 
	{
		int ret = ndkGetStatus(nativeHandle, status);
		if(ret != BRE_RET_SUCCESS)
		{
	 		return false;
		}
						
		return true;
	}

  public boolean getLastError(T1Error error)
  {
    int ret = ndkGetLastError(nativeHandle, error);
		if(ret != BRE_RET_SUCCESS)
		{
	 		return false;
		}
						
		return true;
  }

	/**
	 * First step of a paged cursor over the native channel list: First starts it, Next is called
	 * while the retriever's remain field is non-zero, and End finishes it; the four
	 * get*ChannelList helpers below drive this sequence.
	 */
	public boolean getChannelListFirst(T1ChannelListRetriever channelList)
	{
		int ret = ndkGetChannelListFirst(nativeHandle, channelList);
		if(ret != BRE_RET_SUCCESS)
		{
	 		return false;
		}
						
		return true;
	}

  public boolean getChannelListNext(T1ChannelListRetriever channelList)
	{
		int ret = ndkGetChannelListNext(nativeHandle, channelList);
		if(ret != BRE_RET_SUCCESS)
		{
	 		return false;
		}
						
		return true;
	}

  public boolean getChannelListEnd(T1ChannelListRetriever channelList)
	{
		int ret = ndkGetChannelListEnd(nativeHandle, channelList);
		if(ret != BRE_RET_SUCCESS)
		{
	 		return false;
		}		
						
		return true;
	}

	/**
	 * Returns null if the first step fails or any Next call fails; otherwise End is called once
	 * remain reaches 0 and the list collected in the retriever is returned. If remain is already 0
	 * after First, no Next call is made.
	 */
	public List<T1ChannelInfo> getDABChannelList()
	{
		List<T1ChannelInfo> channelList  = null;

		T1ChannelListRetriever chRet = new T1ChannelListRetriever();

		// The standard code and the count of 10 are written into the retriever before the first
		// native call, which reads them from it.
		chRet.standard = 6;
		chRet.count = 10;		

		if (getChannelListFirst(chRet) == true)
		{
			do {
				if(chRet.remain == 0)
				{
					getChannelListEnd(chRet);
					channelList = chRet.getChannelList();
					break;
				}

				// A failing Next abandons the cursor without calling End, and whatever the
				// retriever already holds is discarded by returning null.
				if(getChannelListNext(chRet) == false)
					break; //null return

			}while(true);
		}

		return channelList;
	}

	/**
	 * Same cursor loop as getDABChannelList, with standard code 1.
	 */
	public List<T1ChannelInfo> getDVBTChannelList()
	{
		List<T1ChannelInfo> channelList = null;

		T1ChannelListRetriever chRet = new T1ChannelListRetriever();

		chRet.standard = 1;
		chRet.count = 10;

		if(getChannelListFirst(chRet) == true)
		{
			do{
				if(chRet.remain == 0)
				{
					getChannelListEnd(chRet);
					channelList = chRet.getChannelList();
					break;
				}

				if(getChannelListNext(chRet) == false)
					break; //null return
			}while(true);
		}
		return channelList;
	}

	/**
	 * Same cursor loop, with standard code 2.
	 */
	public List<T1ChannelInfo> getISDBTChannelList()
	{
		List<T1ChannelInfo> channelList = null;

		T1ChannelListRetriever chRet = new T1ChannelListRetriever();

		chRet.standard = 2;
		chRet.count = 10;

		if(getChannelListFirst(chRet) == true)
		{
			do{
				if(chRet.remain == 0)
				{
					getChannelListEnd(chRet);
					channelList = chRet.getChannelList();
					break;
				}

				if(getChannelListNext(chRet) == false)
					break; //null return
			}while(true);
		}
		return channelList;
	}

	/**
	 * Same cursor loop, with standard code 3.
	 */
	public List<T1ChannelInfo> getATSCMHChannelList()
	{
		List<T1ChannelInfo> channelList = null;

		T1ChannelListRetriever chRet = new T1ChannelListRetriever();

		chRet.standard = 3;
		chRet.count = 10;

		if(getChannelListFirst(chRet) == true)
		{
			do{
				if(chRet.remain == 0)
				{
					getChannelListEnd(chRet);
					channelList = chRet.getChannelList();
					break;
				}

				if(getChannelListNext(chRet) == false)
					break; //null return
			}while(true);
		}
		return channelList;
	}

  public boolean clearChannelInfo()
	{
		int ret = ndkClearChannelInfo(nativeHandle);
		if(ret != BRE_RET_SUCCESS)
		{
	 		return false;
		}
						
		return true;
	}
		
	/**
	 * Starts the paged EPG cursor for the location string loc; getEpgListNext and getEpgListEnd
	 * continue and close it in the same First/Next/End order as the channel list.
	 */
	public boolean getEpgListFirst(String loc, T1EpgListRetriever epgList)
	{
		int ret = ndkGetEpgListFirst(nativeHandle, loc, epgList);
		if(ret != BRE_RET_SUCCESS)
		{
	 		return false;
		}
						
		return true;
	}

  public boolean getEpgListNext(T1EpgListRetriever epgList)
	{
		int ret = ndkGetEpgListNext(nativeHandle, epgList);
		if(ret != BRE_RET_SUCCESS)
		{
	 		return false;
		}
						
		return true;
	}

  public boolean getEpgListEnd(T1EpgListRetriever epgList)
	{
		int ret = ndkGetEpgListEnd(nativeHandle, epgList);
		if(ret != BRE_RET_SUCCESS)
		{
	 		return false;
		}

						
		return true;
	}

	/**
	 * The channel is identified by key.toTuneString(), so a null key throws NullPointerException
	 * before any native call. Returns null on any failed step and otherwise the events gathered
	 * after remain reaches 0, using standard code 1 and a count of 10.
	 */
	public List<T1EventInfo> getDVBTEventList(T1ChannelKey key)
	{
		List<T1EventInfo> eventList  = null;

		T1EpgListRetriever epgRet = new T1EpgListRetriever();

		epgRet.standard = 1;
		epgRet.count = 10;

		if (getEpgListFirst(key.toTuneString(), epgRet) == true)
		{
			do {
				if(epgRet.remain == 0)
				{
					getEpgListEnd(epgRet);
					eventList = epgRet.getEventList();
					break;
				}

				if(getEpgListNext(epgRet) == false)
					break; //null return

			}while(true);
		}

		return eventList;
	}

	/**
	 * Same EPG cursor loop as getDVBTEventList, with standard code 2.
	 */
	public List<T1EventInfo> getISDBTEventList(T1ChannelKey key)
	{
		List<T1EventInfo> eventList  = null;

		T1EpgListRetriever epgRet = new T1EpgListRetriever();

		epgRet.standard = 2;
		epgRet.count = 10;

		if (getEpgListFirst(key.toTuneString(), epgRet) == true)
		{
			do {
				if(epgRet.remain == 0)
				{
					getEpgListEnd(epgRet);
					eventList = epgRet.getEventList();
					break;
				}

				if(getEpgListNext(epgRet) == false)
					break; //null return

			}while(true);
		}

		return eventList;
	}

	/**
	 * Same EPG cursor loop, with standard code 3.
	 */
	public List<T1EventInfo> getATSCMHEventList(T1ChannelKey key)
	{
		List<T1EventInfo> eventList  = null;

		T1EpgListRetriever epgRet = new T1EpgListRetriever();

		epgRet.standard = 3;
		epgRet.count = 10;

		if (getEpgListFirst(key.toTuneString(), epgRet) == true)
		{
			do {
				if(epgRet.remain == 0)
				{
					getEpgListEnd(epgRet);
					eventList = epgRet.getEventList();
					break;
				}

				if(getEpgListNext(epgRet) == false)
					break; //null return

			}while(true);
		}

		return eventList;
	}	

	public boolean clearEventInfo() {
		int ret = ndkClearEpgInfo(nativeHandle);
		if(ret != BRE_RET_SUCCESS)
		{
	 		return false;
		}
		
		return true;
	}


	/**
	 * year, month and day go to native code as separate ints without validation on the Java side.
	 */
	public boolean clearPastEventInfo(int year, int month, int day) {
		int ret = ndkClearPastEpgInfo(nativeHandle, year, month, day);
		if(ret != BRE_RET_SUCCESS)
		{
	 		return false;
		}
						
		return true;
	}

	//internal	
	protected String getStringParam(int paramCode) 
	{
		// Native code writes at most into this fixed 4096-byte buffer and reports the length it
		// used through sizeOfReturnData; a failing return code yields null.
		byte[] value = new byte[4096];
		MutableInteger sizeOfReturnData = new MutableInteger();

		int ret = ndkGetParam(nativeHandle, paramCode, value, sizeOfReturnData);
		if(ret != BRE_RET_SUCCESS) {
			return null;
		}

		// The reported length includes one trailing byte that is left out of the string: a
		// reported size of 6 gives a 5-byte string. The bytes are decoded with the platform
		// default charset.
		String ret_value = new String(value, 0, sizeOfReturnData.value-1);
		return ret_value;
	}
	
	/**
	 * Out-parameter holder for native calls: native code writes value, since a Java int argument
	 * cannot be changed by the callee. Being a non-static inner class, each instance is tied to
	 * the enclosing engine object.
	 */
	protected class MutableInteger {
		public int value;
	}

	/**
	 * Reads an int parameter: native code fills a 4-byte buffer, and returnValue is written only
	 * on success, so on false the caller's holder keeps its prior contents, 0 for a fresh one.
	 */
	public boolean getIntParam(int paramCode, MutableInteger returnValue) 
	{
		byte[] value = new byte[4];
		MutableInteger sizeOfReturnData = new MutableInteger();

		int ret = ndkGetParam(nativeHandle, paramCode, value, sizeOfReturnData);
		if(ret != BRE_RET_SUCCESS) {
			return false;
		}

		// Anything other than exactly 4 returned bytes counts as failure, even when the native
		// call itself succeeded.
		if( sizeOfReturnData.value != 4)
			return false;

		ByteArrayInputStream is = new ByteArrayInputStream(value);

		ByteReader byteReader = new ByteReader(is);
		try {
			// The bytes are read little-endian: 2C 01 00 00 becomes 0x0000012C, which is 300.
			// readInt32LE yields a long that is narrowed back to int.
			long valLong = byteReader.readInt32LE();
			returnValue.value = (int)valLong;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Encodes value as 4 little-endian bytes, so 300 becomes 2C 01 00 00, and sends them under
	 * paramCode. Success is decided by the native return code alone; the MutableBoolean filled by
	 * native code is not examined afterwards.
	 */
	public boolean setIntParam(int paramCode, int value) 
    {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		ByteWriter byteWriter = new ByteWriter(bos);
		try {
			byteWriter.writeInt32LE(value);	
		} catch (IOException e) {
			e.printStackTrace();
		}

		MutableBoolean result = new MutableBoolean();


		int ret = ndkSetParam(nativeHandle, paramCode, bos.toByteArray(), result);
		if( ret != BRE_RET_SUCCESS ) {
			return false;
		}

       	return true;
	}
	
	protected class MutableBoolean {
		public boolean value;
	}
	
	/**
	 * Sends the string's bytes in the platform default charset with no terminator added; a null
	 * value throws NullPointerException from getBytes before the native call.
	 */
	protected boolean setStringParam(int paramCode, String value)
	{
		MutableBoolean result = new MutableBoolean();
		
		int ret = ndkSetParam(nativeHandle, paramCode, value.getBytes(), result);	
		if(ret != BRE_RET_SUCCESS)
			return false;
		
		return true;
	}


	/**
	 * Pattern for many int getters below: the parameter value on success and BRE_RET_FAIL, -1,
	 * when getIntParam fails.
	 */
	public int getNumOfScanChannel()
	{
		MutableInteger retValue = new MutableInteger();
		
		if(getIntParam(BRE_GET_NUM_OF_SCAN_CHANNEL, retValue) == false)
			return BRE_RET_FAIL;
		
		return retValue.value;
	}

	
	public int getInbandPower()
	{
		MutableInteger retValue = new MutableInteger();
		
		if(getIntParam(RCV_GET_HW_INBANDPOWER, retValue) == false)
			return BRE_RET_FAIL;
		
		return retValue.value;
	}
	
	public int getSNR()
	{	
		MutableInteger retValue = new MutableInteger();
		
		if(getIntParam(RCV_GET_HW_SNR, retValue) == false)
			return BRE_RET_FAIL;
		
		return retValue.value;
	}

	public int getBER()
	{
		MutableInteger retValue = new MutableInteger();
		
		if(getIntParam(RCV_GET_HW_BER, retValue) == false)
			return BRE_RET_FAIL;
		
		return retValue.value;
	}

	public String getHardwareVersion()
	{
		return getStringParam(RCV_GET_HARDWARE_VERSION);
	}
	
	public String getFirmwareVersion()
	{
		return getStringParam(RCV_GET_FIRMWARE_VERSION);
	}
	

	private Context applicationContext;

	/**
	 * A failed read reports true, so only an explicit 0 from the receiver yields false.
	 */
	public boolean hasBattery()
	{
		boolean hasBattery = true;
		MutableInteger retValue = new MutableInteger();
		
		if(getIntParam(RCV_GET_HAS_BATTERY, retValue) == false)
			return hasBattery;
		
		if(retValue.value == 0)
			hasBattery = false;
		
		return hasBattery;
	}

	/**
	 * Opposite default to hasBattery: a failed read reports false, and any non-zero value means
	 * true.
	 */
	public boolean isBatteryCharging()
	{
		MutableInteger retValue = new MutableInteger();
		if(getIntParam(RCV_GET_BATTERY_IS_CHARGING, retValue) == false)
			return false;
		
		if(retValue.value == 0)
			return false;
			
		return true;
	}
	
	/**
	 * Opens a raw resource through the context stored by create(), so create() must have run first
	 * or applicationContext is null. The buffer is sized from available() and filled with a single
	 * read; any exception during reading logs and returns false without calling native code.
	 */
	public boolean upgradeReceiverFirmware(int res_id)
	{
		byte[] firmware = null;
		InputStream inputStream = applicationContext.getResources().openRawResource(res_id);
		try
		{
			int sizetoRead = inputStream.available();
			firmware = new byte[sizetoRead];
			inputStream.read(firmware);
		}
		catch( Exception e )
		{
			e.printStackTrace();
			Log.e(TAG, "Cannot read the FIRMWARE from the resource");
			return false;
		}

		int ret = ndkUpgradeReceiverFirmware(nativeHandle, firmware);
		
		if( ret != BRE_RET_SUCCESS) 
			return false;
		
		return true;
	}

	/**
	 * Collects the whole stream in 4096-byte chunks until read returns -1, then passes the
	 * complete array to native code in one call. The stream is not closed here, so the caller
	 * keeps ownership of it.
	 */
	public boolean upgradeReceiverFirmware(InputStream inputStream)
	{
		byte[] firmware = null;
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while((n = inputStream.read(buf)) != -1)
				bos.write(buf, 0, n);
			firmware = bos.toByteArray();
		}
		catch( Exception e )
		{
			e.printStackTrace();
			Log.e(TAG, "Cannot read the FIRMWARE from the resource");
			return false;
		}

		int ret = ndkUpgradeReceiverFirmware(nativeHandle, firmware);
		
		if( ret != BRE_RET_SUCCESS) 
			return false;
		
		return true;
	}
	
	
	/**
	 * Returned unchanged from native code; getAirTimeLocal treats this value as seconds since the
	 * epoch in UTC.
	 */
	public long getAirTime()
	{
		long airTime =  ndkGetAirTime(nativeHandle);
		
		return airTime;
	}

	public long getStreamTime()
	{
		return ndkGetStreamTime(nativeHandle);
	}

	//Return local time(utc+offset)
	public long getAirTimeLocal()
	{
		// Adds the default zone's offset for that instant: getOffset takes milliseconds and
		// returns milliseconds, hence the multiply and divide by 1000. With 100,000 seconds in a
		// zone at +9 hours the offset is 32,400,000 ms, giving 132,400. A zero air time is
		// returned as 0 without any offset.
		long utcAirTime = getAirTime();
		if( utcAirTime != 0)
		{
			TimeZone tz = TimeZone.getDefault();
			return utcAirTime + (tz.getOffset(utcAirTime * 1000)/1000);
		}
		else
			return 0;
	}

	public int getSignalStrength()
	{
		MutableInteger val = new MutableInteger();
		if(getIntParam(RCV_GET_SIGNAL_STRENGTH, val) == false)
			return BRE_RET_FAIL;

		return val.value;
	}

	public int getBatteryLevel()
	{
		MutableInteger val = new MutableInteger();
		if(getIntParam(RCV_GET_BATTERY_LEVEL, val) == false)
			return BRE_RET_FAIL;

		return val.value;
	}

	public int getAutoShutdownTime()
	{
		MutableInteger val = new MutableInteger();
		if(getIntParam(RCV_GET_AUTOSHUTDOWNTIME, val) == false)
			return BRE_RET_FAIL;

		return val.value;
	}

	/**
	 * Pattern for the int-returning setters below: BRE_RET_SUCCESS, 1, when setIntParam succeeds
	 * and 0 otherwise.
	 */
	public int setAutoShutdownTime(int sec)
	{
		if(setIntParam(RCV_SET_AUTOSHUTDOWNTIME, sec) == true)
			return BRE_RET_SUCCESS;

		return 0;
	}

	public int getBufferedBytes()
	{
		MutableInteger val = new MutableInteger();
		if(getIntParam(RCV_GET_BUFFERED_BYTES, val) == false)
			return BRE_RET_FAIL;

		return val.value;
	}

	public int getUsbMode()
	{
		MutableInteger val = new MutableInteger();
		if(getIntParam(RCV_GET_USB_MODE, val) == false)
			return BRE_RET_FAIL;

		return val.value;
	}

	public int getPlatformId()
	{
		MutableInteger val = new MutableInteger();
		if(getIntParam(RCV_GET_PLATFORM_ID, val) == false)
			return BRE_RET_FAIL;

		return val.value;
	}

	public int setUsbMode(int mode)
	{
		if(setIntParam(RCV_SET_USB_MODE, mode) == true)
			return BRE_RET_SUCCESS;

		return 0;
	}

	public int getGatewayUse()
	{
		MutableInteger val = new MutableInteger();
		if(getIntParam(RCV_GET_GATEWAY_USE, val) == false)
			return BRE_RET_FAIL;

		return val.value;
	}

	public int setGatewayUse(int val)
	{
		if(setIntParam(RCV_SET_GATEWAY_USE, val) == true)
			return BRE_RET_SUCCESS;

		return 0;
	}
	
	public int getClientPlatform()
	{
		MutableInteger val = new MutableInteger();
		if(getIntParam(RCV_GET_CLIENT_PLATFORM, val) == false)
			return BRE_RET_FAIL;

		return val.value;
	}
	
	public int setClientPlatform(int val)
	{
		if(setIntParam(RCV_SET_CLIENT_PLATFORM, val) == true)
			return BRE_RET_SUCCESS;

		return 0;
	}
	
	/**
	 * The parameter carries no data; a 0 is sent only because setIntParam needs a value. Several
	 * other command-style setters below do the same.
	 */
	public int setRemotePowerOff()
	{
		if(setIntParam(RCV_SET_REMOTE_POWER_OFF, 0) == true)
			return BRE_RET_SUCCESS;

		return 0;
	}
	
	public int setEnableSubscribeMessage(boolean enable) 
	{
		if(setIntParam(BRE_SET_ENABLE_SUBSCRIBE_MESSAGE, enable?1:0) == true)
			return BRE_RET_SUCCESS;
		
		return 0;
	}	
	
	
	
	/**
	 * The path goes through setStringParam, so its bytes are sent without a terminator.
	 */
	public boolean setDumpTsPath(String filepath)
	{	
		return setStringParam(DMX_SET_DUMP_TS, filepath);
	}
	
	
	
	public int setEnableSnapShot(boolean enable) 
	{
		if(setIntParam(WRT_SET_ENABLE_SNAPSHOT, enable?1:0) == true)
			return BRE_RET_SUCCESS;
		
		return 0;
	}	
	
	
	/**
	 * True only when the read succeeds and the value is exactly 1; a value of 2 or a failed read
	 * both give false.
	 */
	public boolean isSnapShotEnabled()
	{
		boolean snapShot = true;
		MutableInteger retIsEnable = new MutableInteger();
		
		if(getIntParam(WRT_GET_IS_SNAPSHOT_ENABLED, retIsEnable) != true)
			snapShot = false;
		else
		{
			if(retIsEnable.value != 1)
				snapShot = false;
		}
		
		return snapShot;		
	}		


	public int setSnapShotWaitTime(int ConfigTime) 
	{
		if(setIntParam(WRT_SET_SNAPSHOT_WAIT_TIME, ConfigTime) == true)
			return BRE_RET_SUCCESS;
		
		return 0;
	}	


	public int getSnapShotWaitTime()
	{
		MutableInteger retValue = new MutableInteger();
		
		if(getIntParam(WRT_GET_SNAPSHOT_WAIT_TIME, retValue) == false)
			return BRE_RET_FAIL;
		
		return retValue.value;
	}


	public int setSnapShotImageScale(int ConfigScale) 
	{
		if(setIntParam(DEC_SET_SNAPSHOT_SCALE, ConfigScale) == true)
			return BRE_RET_SUCCESS;
		
		return 0;
	}	
	
	
	public int getSnapShotImageScale()
	{
		MutableInteger retValue = new MutableInteger();
		
		if(getIntParam(DEC_GET_SNAPSHOT_SCALE, retValue) == false)
			return BRE_RET_FAIL;
		
		return retValue.value;
	}

	public int setEpgSaveTerm(int day) 
	{
		if(setIntParam(DMX_SET_EPG_SAVE_TERM, day) == true)
			return BRE_RET_SUCCESS;
		
		return 0;
	}

	public int setH264Support(boolean enable) 
	{
		if(setIntParam(DMX_SET_H264_SUPPORT, enable?1:0) == true)
			return BRE_RET_SUCCESS;
		
		return 0;
	}
	public int setAACSupport(boolean enable) 
	{
		if(setIntParam(DMX_SET_AAC_SUPPORT, enable?1:0) == true)
			return BRE_RET_SUCCESS;
		
		return 0;
	}
    
	public int setAC3Support(boolean enable) 
	{
		if(setIntParam(DMX_SET_AC3_SUPPORT, enable?1:0) == true)
			return BRE_RET_SUCCESS;
		
		return 0;
	}
    
	public int setVideoResolutionLimitConfig(int Config) 
	{
		if(setIntParam(DEC_SET_VIDEO_RESOLUTION_LIMIT, Config) == true)
			return BRE_RET_SUCCESS;
		
		return 0;
	}


	public int setPESBufferingTimeConfig(int ConfigTime) 
	{
		if(setIntParam(DEC_SET_PES_BUFFERING_TIME, ConfigTime) == true)
			return BRE_RET_SUCCESS;
		
		return 0;
	}


	public int setEnableHWDecoding(boolean enable) 
	{
		if(setIntParam(DEC_SET_ENABLE_HW_DECODING, enable?1:0) == true)
			return BRE_RET_SUCCESS;
		
		return 0;
	}	

	/**
	 * Same rule as isSnapShotEnabled: only an exact value of 1 counts as enabled.
	 */
	public boolean getEnableHWDecoding()
	{	
		boolean hwDecoding = true;
		MutableInteger retValue = new MutableInteger();

		if(getIntParam(DEC_GET_ENABLE_HW_DECODING, retValue) != true)
			hwDecoding = false;
		else
		{
			if(retValue.value != 1)
				hwDecoding = false;
		}

		return hwDecoding;		
	}

	public int setMaxRecordingFileSize(int MaxFileSize) 
	{
		if(setIntParam(WRT_SET_MAX_RECORDING_FILE_SIZE, MaxFileSize) == true)
			return BRE_RET_SUCCESS;
		
		return 0;
	}	


	public int getMaxRecordingFileSize()
	{
		MutableInteger retValue = new MutableInteger();
		
		if(getIntParam(WRT_GET_MAX_RECORDING_FILE_SIZE, retValue) == false)
			return BRE_RET_FAIL;
		
		return retValue.value;
	}
 
    
	public int setServiceType(int serviceType) 
	{
		if(setIntParam(DMX_SET_SERVICE_TYPE, serviceType) == true)
			return BRE_RET_SUCCESS;
		
		return 0;
	}
 
	/**
	 * Despite being a flag, the argument is sent as the caller's int without mapping to 0 or 1;
	 * setConfirmMessage does the same.
	 */
	public int setAddPIDForTS(int bIsAdd) 
	{
		if(setIntParam(DMX_SET_ADD_PID_FOR_TS, bIsAdd) == true)
			return BRE_RET_SUCCESS;
		
		return 0;
	}


	public int setSubPIDForTS(int pid) 
	{
		if(setIntParam(DMX_SET_SUB_PID_FOR_TS, pid) == true)
			return BRE_RET_SUCCESS;
		
		return 0;
	}


	/**
	 * Failure returns 0 here rather than -1, so it cannot be told apart from an empty reading.
	 */
	public int getAvailableTSByte()
	{
		MutableInteger value = new MutableInteger();

		if(getIntParam(DMX_GET_AVAILABLE_TS_BYTE, value) != true) 
			return 0;
		
		return value.value;
	}
		

	/**
	 * Uses the caller's array as the native output buffer directly and returns the number of bytes
	 * native code reported, or 0 on failure.
	 */
	public int getTSData(byte[] tsData) 
	{
		MutableInteger sizeOfReturnData = new MutableInteger();
		int ret = ndkGetParam(nativeHandle, DMX_GET_TS_DATA, tsData, sizeOfReturnData);
		if(ret != BRE_RET_SUCCESS) {
			return 0; 
		}
		
		return sizeOfReturnData.value;
	}


	public int setConfirmMessage(int bIsConfirm) 
	{
		if(setIntParam(DMX_SET_CONFIRM_MESSAGE, bIsConfirm) == true)
			return BRE_RET_SUCCESS;
		
		return 0;
	}


	public String getCASSystemName()
	{
		return getStringParam(RCV_GET_CAS_SYSTEM_NAME);
	}

	public String getCASStatus()
	{
		return getStringParam(RCV_GET_CAS_STATUS);
	}

	/**
	 * RCV_GET_CAS_EMM_SERVICE
	 * 
	 * @return EMM service name
	 */
	public String getCASEmmService()
	{
		return getStringParam(RCV_GET_CAS_EMM_SERVICE);
	}

	public String getCASEcmService()
	{
		return getStringParam(RCV_GET_CAS_ECM_SERVICE);
	}

	public String getCASProductInfo()
	{
		return getStringParam(RCV_GET_CAS_PRODUCT_INFO);
	}

	public String getCASComponentVersion()
	{
		return getStringParam(RCV_GET_CAS_COMPONENT_VERSION);
	}


	/**
	 * A fresh info object is filled by native code; on failure null is returned instead of a
	 * half-filled object.
	 */
	public MultiSoundLangInfo getMultiSoundLangInfo()
	{
		MultiSoundLangInfo Info = new MultiSoundLangInfo();
		
		 if (ndkGetMultiSoundLangInfo(nativeHandle, Info) != BRE_RET_SUCCESS) 
			Info = null;
		
		return Info;
	}


	/**
	 * Failure returns 0 here and in getPreferMultiSoundLang, while isMultiSoundAvailable returns
	 * BRE_RET_FAIL.
	 */
	public int getMultiSoundLang()
	{
		MutableInteger retLang = new MutableInteger();
		
		if(getIntParam(DMX_GET_MULTI_SOUND_LANG, retLang) != true)
			return 0;
		
		return retLang.value;		
	}
	

	public int setMultiSoundLang(int iso639LangCode) 
	{
		if (setIntParam(DMX_SET_MULTI_SOUND_LANG, iso639LangCode) == true)
			return BRE_RET_SUCCESS;
		
		return 0;				
	}
	

	public int isMultiSoundAvailable()
	{
		MutableInteger retValue = new MutableInteger();
		
		if(getIntParam(DMX_GET_IS_MULTI_SOUND_AVAILABLE, retValue) != true)
			return BRE_RET_FAIL;
		
		return retValue.value;		
	}

	
	public int setPreferMultiSoundLang(int iso639LangCode) 
	{
		if (setIntParam(DMX_SET_PREFER_MULTI_SOUND_LANG, iso639LangCode) == true)
			return BRE_RET_SUCCESS;
		
		return 0;				
	}
	

	public int getPreferMultiSoundLang()
	{
		MutableInteger retLang = new MutableInteger();
		
		if(getIntParam(DMX_GET_PREFER_MULTI_SOUND_LANG, retLang) != true)
			return 0;
		
		return retLang.value;		
	}


	/**
	 * Pre-allocates exactly 20 empty entries for native code to fill; on failure the whole array
	 * is replaced by null. The array length stays 20 regardless of how many selections exist.
	 */
	public SubtitleSelection[] getSubtitleSelectionList()
	{
		SubtitleSelection[] selList = new SubtitleSelection[20];
		for(int idx = 0; idx < selList.length; idx++)
			selList[idx] = new SubtitleSelection();

		if(selList != null && ndkGetSubtitleSelectionList(nativeHandle, selList) != BRE_RET_SUCCESS)
			selList = null;

		return selList;
	}

	/**
	 * A null selection is rejected before reaching native code.
	 */
	public boolean setSubtitleSelection(SubtitleSelection subSel)
	{
		if(subSel == null)
			return false;

		return ndkSetSubtitleSelection(nativeHandle, subSel) == BRE_RET_SUCCESS;
	}

	public SubtitleSelection getSubtitleSelection()
	{
		SubtitleSelection retSubSel = new SubtitleSelection();

		if(ndkGetSubtitleSelection(nativeHandle, retSubSel) != BRE_RET_SUCCESS)
			retSubSel = null;

		return retSubSel;
	}

	public boolean setEnableSubtitle(boolean bEnable)
	{
		return setIntParam(SUBDEC_SET_ENABLE_SUBTITLE, bEnable?1:0);
	}

	/**
	 * Unlike isSnapShotEnabled, any non-zero value means enabled.
	 */
	public boolean getEnableSubtitle()
	{
		MutableInteger retValue = new MutableInteger();

		if(getIntParam(SUBDEC_GET_ENABLE_SUBTITLE, retValue) != true)
			return false;

		return retValue.value != 0;
	}


	/**
	 * Same fill-or-null pattern as getMultiSoundLangInfo.
	 */
	public TimeShiftState.MilePost getTimeShiftMilePost()
	{
		TimeShiftState.MilePost milepost = new TimeShiftState.MilePost();

		if(ndkGetTimeShiftMilePost(nativeHandle, milepost) != BRE_RET_SUCCESS)
			milepost = null;

		return milepost;
	}

	/**
	 * position reaches native code as an int named percent.
	 */
	public boolean setTimeShiftPosition(int position)
	{
		return ndkSetTimeShiftPosition(nativeHandle, position) == BRE_RET_SUCCESS;
	}

	/**
	 * The native int is read as a flag that is true only when it equals BRE_RET_SUCCESS, 1;
	 * getTimeShiftEnable uses the same reading.
	 */
	public boolean getTimeShiftPause()
	{
		return ndkGetTimeShiftPause(nativeHandle) == BRE_RET_SUCCESS;
	}

	public boolean setTimeShiftPause(boolean pause)
	{
		return ndkSetTimeShiftPause(nativeHandle, pause?1:0) == BRE_RET_SUCCESS;
	}

	public boolean getTimeShiftEnable()
	{
		return ndkGetTimeShiftEnable(nativeHandle) == BRE_RET_SUCCESS;
	}

	public boolean setTimeShiftEnable(boolean enable)
	{
		return ndkSetTimeShiftEnable(nativeHandle, enable?1:0) == BRE_RET_SUCCESS;
	}

	/**
	 * Raw native long with no failure mapping; getTimeShiftLimit and getTimeShiftReservedSpace
	 * behave the same.
	 */
	public long getTimeShiftCapacity()
	{
		return ndkGetTimeShiftCapacity(nativeHandle);
	}

	public boolean setTimeShiftCapacity(long capacity)
	{
		return ndkSetTimeShiftCapacity(nativeHandle, capacity) == BRE_RET_SUCCESS;
	}

	public long getTimeShiftLimit()
	{
		return ndkGetTimeShiftLimit(nativeHandle);
	}

	/**
	 * Returns the native code itself rather than a boolean, so callers compare it against
	 * BRE_RET_SUCCESS; setDoCancelRecording and getTheRecordDone below do the same.
	 */
	public int setTimeShiftPath(String timeshiftPath)
	{
		return ndkSetTimeShiftPath(nativeHandle, timeshiftPath);
	}

	public long getTimeShiftReservedSpace()
	{
		return ndkGetTimeShiftReservedSpace(nativeHandle);
	}

	public int setDoCancelRecording(String recordingFilePath)
	{
		return ndkSetDoCancelRecording(nativeHandle, recordingFilePath);
	}

	public int getTheRecordDone(String recordingFilePath)
	{
		return ndkGetTheRecordDone(nativeHandle, recordingFilePath);
	}

	public int getACMediaSource()
	{
		MutableInteger retValue = new MutableInteger();

		if(getIntParam(DEC_GET_AC_MEDIA_SOURCE, retValue) != true)
			return 0;

		return retValue.value;
	}


	/**
	 * Native code returns raw bytes for the parameter, and StringConvert.byteToString turns them
	 * into the returned String.
	 */
	public String paramToString(int paramID)
  {
  	byte[] stringData = ndkParamToByteArray(paramID);
  	String ret = StringConvert.byteToString(stringData);

  	return ret;
  
  }

 


  	public boolean parseParams()
    {
      return ndkParseParams();
    }

   
  
  /**
   * Sends the tune string under BRE_SET_RECEIVER_TUNE; the result of setStringParam is returned
   * unchanged.
   */
  public boolean setReceiverTune(String tune) 
  {
  	if(setStringParam(BRE_SET_RECEIVER_TUNE, tune) == true)
		 return true;
		
		return false;
	}	


  /**
   * Command-style parameter: a 0 payload, and the boolean from setIntParam is returned unchanged.
   */
  public boolean setReceiverStop()
	{
		if(setIntParam(BRE_SET_RECEIVER_STOP, 0) == true)
		   return true;
		
		return false;  
	}		 
		   
  
  public String getSerialNumber()
  {
  	return getStringParam(RCV_GET_SERIAL_NUMBER);
  }


	public String getCasSerialNumber()
	{
		return getStringParam(RCV_GET_CAS_SERIAL_NUMBER);
	}
	
	
	/**
	 * Two-step read: the PID count comes first, then a buffer of count times 4 bytes is filled and
	 * decoded as little-endian ints, so a count of 3 asks for 12 bytes. Failure of either step
	 * returns null, and a count of 0 gives an empty array if the second call succeeds.
	 */
	public int[] getCasEcmPids()
	{
	  MutableInteger value = new MutableInteger();
	 	int[] pids = null;
	
	 	if(getIntParam(RCV_GET_CAS_ECM_PID_NUMBER, value) != true) 
	 		return pids;
		
		pids = new int[value.value];
		
		byte[] rawData = new byte[value.value * 4];
		MutableInteger sizeOfReturnData = new MutableInteger();
		int ret = ndkGetParam(nativeHandle, RCV_GET_CAS_ECM_PID, rawData, sizeOfReturnData);
		if(ret == BRE_RET_SUCCESS) {
			ByteArrayInputStream is = new ByteArrayInputStream(rawData);
			ByteReader reader = new ByteReader(is);
			int i;
			try {
				for(i=0; i<value.value; i++)
				{
					pids[i] = (int)reader.readInt32LE();
				}
			} catch (IOException e)  {
				// An IOException while decoding leaves the remaining entries at 0 and still
				// returns the array.
				e.printStackTrace();

			}
		} else {
			pids = null;
        }

		return pids;
	}

	/**
	 * Same two-step count-then-data read as getCasEcmPids, using the EMM parameter codes.
	 */
	public int[] getCasEmmPids()
	{
	  MutableInteger value = new MutableInteger();
	 	int[] pids = null;
	
	 	if(getIntParam(RCV_GET_CAS_EMM_PID_NUMBER, value) != true) 
	 		return pids;
		
		pids = new int[value.value];
		
		byte[] rawData = new byte[value.value * 4];
		MutableInteger sizeOfReturnData = new MutableInteger();
		int ret = ndkGetParam(nativeHandle, RCV_GET_CAS_EMM_PID, rawData, sizeOfReturnData);
		if(ret == BRE_RET_SUCCESS) {
			ByteArrayInputStream is = new ByteArrayInputStream(rawData);
			ByteReader reader = new ByteReader(is);
			int i;
			try {
				for(i=0; i<value.value; i++)
				{
					pids[i] = (int)reader.readInt32LE();
				}
			} catch (IOException e)  {
				e.printStackTrace();

			}
		} else {
			pids = null;
        }

		return pids;
	}


	/**
	 * Returns the native boolean directly; nothing is posted to the registered Handlers here.
	 */
	public boolean sendEngineMessage(int message, int param1, int param2)
	{
		return ndkSendMessage(nativeHandle, message, param1, param2);
	}

	/**
	 * The retriever is filled by native code; null on failure, otherwise the list it collected.
	 */
	public List<T1ScanDataInfo> getScanDataList()
	{
		T1ScanListRetriever retriever = new T1ScanListRetriever();

		if(ndkGetScanDataList(nativeHandle, retriever) != BRE_RET_SUCCESS)
			return null;

		return retriever.GetScanDataList();
	}

	/**
	 * Uses a dedicated native call with a MutableInteger out-parameter instead of the generic
	 * parameter channel; failure yields 0.
	 */
	public int getNumOfScanData()
	{
		MutableInteger numOfData = new MutableInteger();

		if(ndkGetNumOfScanData(nativeHandle, numOfData) != BRE_RET_SUCCESS)
			return 0;

		return numOfData.value;
	}

	/**
	 * A null property is rejected before reaching native code; getScanData has no such check.
	 */
	public boolean setScanDataProperty(int ScanDataID, T1ScanDataProperty Property)
	{
		if(Property == null)
			return false;

		return ndkSetScanDataProperty(nativeHandle, ScanDataID, Property) == BRE_RET_SUCCESS;
	}

	public boolean getScanData(int ScanDataID, T1ScanDataInfo Info)
	{
		return ndkGetScanData(nativeHandle, ScanDataID, Info) == BRE_RET_SUCCESS;
	}

	public boolean selectScan(int ScanDataID)
	{
		return ndkSelectScan(nativeHandle, ScanDataID) == BRE_RET_SUCCESS;
	}

	public boolean paramToObject(int paramID, Object target)
	{
		return ndkParamToObject(paramID, target);
	}


	/**
	 * Native entry points. Most take the engine handle as their first int argument and are reached
	 * only through the wrappers above; the ones without it, such as the log, version and
	 * param-to-object calls, do not depend on create().
	 */
	protected native int ndkCreate();

  	protected native int ndkSetApplicationContext(Object context);
  	protected native int ndkInitialize(int engineObject, String threadNumPara);
  	protected native int ndkFinalize(int engineObject);
	protected native int ndkDestroy(int engineObject);
	protected native int ndkSetVideoView(int engineObject, View view);
	protected native int ndkSetView(int engineObject, View view, int viewType, Object tag);	

	protected native int ndkOpenLog(String path, int alwaysCreate);
	protected native int ndkCloseLog();

	protected native String ndkGetEngineVersion();
	protected native String ndkGetPlayerVersion();

	protected native boolean ndkParamToObject(int paramId, Object obj);
	protected native String ndkParamToString(int paramId);
	protected native int ndkSubscribeMessage(int engineObject, long msgInterest);
	protected native int ndkUnsubscribeMessage(int engineObject, long msgInterest);
	protected native int ndkConnect(int engineObject, String connectString);
	protected native int ndkTune(int engineObject, String streamInfo);
	protected native int ndkPlay(int engineObject);
	protected native int ndkStop(int engineObject);

	protected native int ndkStartScan(int engineObject, String scanParam);
    protected native int ndkStopScan(int engineObject, int force);
	protected native int ndkPauseScan(int engineObject);
	protected native int ndkResumeScan(int engineObject);


	protected native int ndkPrepareRecord(int engineObject, String recParam);
	protected native int ndkStartRecord(int engineObject);
	protected native int ndkStopRecord(int engineObject);

    protected native int ndkGetCurrentRecordName(int engineObject, T1RecordName name);

	protected native int ndkPrepareFilePlay(int engineObject, String recParam);
	protected native int ndkStartFilePlay(int engineObject);
	protected native int ndkPauseFilePlay(int engineObject);
	protected native int ndkResumeFilePlay(int engineObject);
	protected native int ndkRestartFilePlay(int engineObject);
	protected native int ndkStopFilePlay(int engineObject);	
	protected native int ndkSetPositionFilePlay(int engineObject, long second);	
	protected native long	ndkGetPositionFilePlay(int engineObject);
	protected native long	ndkGetCurrentFileDuration(int engineObject);
	protected native String ndkGetCurrentFilePlayName(int engineObject);
	protected native int ndkGetFileProperty(int engineObject, String pszFileName, T1RecFileProperty recFileProp);
	protected native int ndkDeleteRecordingFile(String deletedFileName, T1Error error);

	protected native int ndkSwitchStreamMode(int engineObject, int targetMode);

	protected native int ndkClearDataStorage(int engineObject);

	protected native int ndkSetChannelList(int engineObject, int standard, T1ChannelListRetriever channelList);
	protected native int ndkSelectAudio(int engineObject, int audioMode, byte[] actualValue);

	protected native int ndkGetStatus(int engineObject, T1Status status);
	protected native int ndkGetLastError(int engineObject, T1Error error);
	protected native int ndkGetChannelListFirst(int engineObject, T1ChannelListRetriever channelList);
	protected native int ndkGetChannelListNext(int engineObject, T1ChannelListRetriever channelList);
	protected native int ndkGetChannelListEnd(int engineObject, T1ChannelListRetriever channelList);
	protected native int ndkClearChannelInfo(int engineObject);

	protected native int ndkGetEpgListFirst(int engineObject, String loc, T1EpgListRetriever epgList);
	protected native int ndkGetEpgListNext(int engineObject, T1EpgListRetriever epgList);
	protected native int ndkGetEpgListEnd(int engineObject, T1EpgListRetriever epgList);
	protected native int ndkClearEpgInfo(int engineObject);
	protected native int ndkClearPastEpgInfo(int engineObject, int year, int month, int day);
	protected native int ndkRollbackDataStorage(int engineObject);


	/**
	 * Contract as used above: native code writes into returnValue, sized by the caller, and
	 * reports the number of bytes written through returnLength; ndkSetParam reads value and
	 * reports a flag through returnValue.
	 */
	protected native int ndkGetParam(int engineObject, int param, byte[] returnValue, MutableInteger returnLength);
	protected native int ndkSetParam(int engineObject, int param, byte[] value, MutableBoolean returnValue);

	protected native int ndkGetMultiSoundLangInfo(int engineObject, MultiSoundLangInfo Info);

    protected native byte[] ndkParamToByteArray(int param);

	protected native boolean ndkParseParams();
	
	protected native long ndkGetAirTime(int engineObject);
	protected native long ndkGetStreamTime(int engineObject);

	protected native int ndkUpgradeReceiverFirmware(int engineObject, byte[] firmware);
	protected native boolean ndkSendMessage(int engineObject, int messageCode, int param1, int param2);

	//scan list control
    protected native int ndkGetScanDataList(int engineObject, T1ScanListRetriever Retriever);
    protected native int ndkGetNumOfScanData(int engineObject, MutableInteger NumOfData);
    protected native int ndkGetScanData(int engineObject, int ScanDataID, T1ScanDataInfo Info);
    protected native int ndkSetScanDataProperty(int engineObject, int ScanDataID, T1ScanDataProperty Property);
    protected native int ndkSelectScan(int engineObject, int ScanDataID);
	
	protected native boolean ndkAddRecordingEvent(int engineObject, RecordingInfo recevt);
	protected native boolean ndkPlayRecordingEvent(int engineObject, RecordingInfo recevt);
	protected native RecordingInfo[] ndkListRecordingEvent(int engineObject);
	
	protected native RecordingInfo[] ndkListRecordingFile(int engineObject);

	protected native int ndkGetSubtitleSelectionList(int engineObject, SubtitleSelection[] SelList);
	protected native int ndkGetSubtitleSelection(int engineObject, SubtitleSelection SubSel);
	protected native int ndkSetSubtitleSelection(int engineObject, SubtitleSelection SubSel);



	protected native int ndkGetTimeShiftMilePost(int engineObject, TimeShiftState.MilePost milepost);
	protected native int ndkSetTimeShiftPosition(int engineObject, int percent);
	protected native int ndkGetTimeShiftPause(int enginObject);
	protected native int ndkSetTimeShiftPause(int enginObject, int bIsPause);
	protected native int ndkGetTimeShiftEnable(int enginObject);
	protected native int ndkSetTimeShiftEnable(int enginObject, int bIsEnable);
	protected native long ndkGetTimeShiftCapacity(int enginObject);
	protected native int ndkSetTimeShiftCapacity(int enginObject, long MaxByte);
	protected native long ndkGetTimeShiftLimit(int enginObject);
	protected native int ndkSetTimeShiftPath(int enginObject, String RecviceConfPath);
	protected native long ndkGetTimeShiftReservedSpace(int enginObject);


	protected native int ndkSetDoCancelRecording(int engineObject, String LSFileName);
	protected native int ndkGetTheRecordDone(int engineObject, String LSFileName);
	protected native boolean ndkDeleteMultipleRecordingEvent(int engineObject, RecordingInfo[] recevt);
	protected native int ndkGetObjectHandle(Object object);
	protected native Object ndkObjectByHandle(int objectHandle);
	protected native void ndkReleaseObjectHandle(int objectHandle);
	

	/**
	 * Loads at most one standard-specific decoder library first and then always the core engine
	 * library; Unknown and DVBS load only the core one. System.loadLibrary throws
	 * UnsatisfiedLinkError if a library is missing.
	 */
	protected void loadNativeLibraries()
	{
		if( jcfgStandard == JCFG_STANDARD.DVBT)
			System.loadLibrary("MGFFmpegAndroid");
		else if (jcfgStandard == JCFG_STANDARD.OneSeg_Japan)
			System.loadLibrary("mgonesegjpnplayer");
		else if (jcfgStandard == JCFG_STANDARD.OneSeg_Brazil)
			System.loadLibrary("mgonesegbrzplayer");
		else if (jcfgStandard == JCFG_STANDARD.ATSC_MH)
			System.loadLibrary("MGFFmpegATSCAndroid");
		else if (jcfgStandard == JCFG_STANDARD.DAB)
			System.loadLibrary("ICMGDecoderAndroid");
		System.loadLibrary("brengine");
	} 

	/**
	 * Native code turns the activity into an int handle, which is then sent as an ordinary int
	 * parameter.
	 */
	public boolean setMainActivity(Object mainActivity)
	{
		int objInt = ndkGetObjectHandle(mainActivity);		
		return setIntParam(DEC_SET_AC_MAIN_ACTIVITY, objInt);
	}

	public boolean setFactoryReset()
	{
		return setIntParam(RCV_SET_FACTORYRESET, 0);
	}
	
	public boolean setScanAPList()
	{
		return setIntParam(RCV_SET_SCAN_AP_LIST, 0);
	}

	public boolean setChMode(String stream)
	{
		return setStringParam(RCV_SET_CHMODE, stream);
	}

	/**
	 * True only when the read succeeds and the value is exactly 1.
	 */
	public boolean getHomeNetworkMode()
	{
		boolean result = true;
		MutableInteger value = new MutableInteger();
		if(getIntParam(RCV_GET_HOME_NETWORK_MODE, value) != true)
			result = false;
		else if(value.value != 1)
			result = false;
		return result;
	}

	/**
	 * The result of getIntParam is ignored here and in the other DVB-S, DVB-C and device finder
	 * getters below, so a failed read returns 0 from the fresh holder.
	 */
	public int getDVBSInfoVersion() {
		MutableInteger value = new MutableInteger();
		getIntParam(BRE_GET_DVBS_INFO_VERSION, value);
		return value.value;
	}

	public int getDVBSSatelliteCount() {
		MutableInteger value = new MutableInteger();
		getIntParam(BRE_GET_DVBS_SATELLITE_COUNT, value);
		return value.value;
	}

	/**
	 * Index setters like this one return nothing, so a failed set cannot be seen by the caller.
	 */
	public void setDVBSSatelliteIndex(int index) {
		setIntParam(BRE_SET_DVBS_SATELLITE_INDEX, index);
	}

	public String getDVBSSatelliteName() {
		return getStringParam(BRE_GET_DVBS_SATELLITE_NAME);
	}

	public int getDVBSSatelliteFrequencyCount() {
		MutableInteger value = new MutableInteger();
		getIntParam(BRE_GET_DVBS_SATELLITE_FREQUENCY_COUNT, value);
		return value.value;
	}

	public int getDVBCInfoVersion() {
		MutableInteger value = new MutableInteger();
		getIntParam(BRE_GET_DVBC_INFO_VERSION, value);
		return value.value;
	}

	public int getDVBCTransponderCount() {
		MutableInteger value = new MutableInteger();
		getIntParam(BRE_GET_DVBC_TRANSPONDER_COUNT, value);
		return value.value;
	}

	public void setDVBCTransponderIndex(int index) {
		setIntParam(BRE_SET_DVBC_TRANSPONDER_INDEX, index);
	}

	public String getDVBCTransponderName() {
		return getStringParam(BRE_GET_DVBC_TRANSPONDER_NAME);
	}

	public int getDVBCTransponderFrequencyCount() {
		MutableInteger value = new MutableInteger();
		getIntParam(BRE_GET_DVBC_TRANSPONDER_FREQUENCY_COUNT, value);
		return value.value;
	}
	/**
	 * Device finder calls carry no device argument except setDeviceFinderDeviceIndex, so which
	 * device the address, type, name and port getters describe depends on native state set by
	 * earlier calls.
	 */
	public void setDeviceFinderTimeout(int timeout) {
		setIntParam(BRE_SET_DEVICE_FINDER_TIMEOUT, timeout);
	}
	public void setDeviceFinderOption(int option) {
		setIntParam(BRE_SET_DEVICE_FINDER_OPTION, option);
	}
	public void setDeviceFinderStart() {
		setIntParam(BRE_SET_DEVICE_FINDER_START, 0);
	}
	public int getDeviceFinderSearchedCount() {
		MutableInteger value = new MutableInteger();
		getIntParam(BRE_GET_DEVICE_FINDER_SEARCHED_COUNT, value);
		return value.value;
	}
	public void setDeviceFinderDeviceIndex(int index) {
		setIntParam(BRE_SET_DEVICE_FINDER_DEVICE_INDEX, index);
	}
	public String getDeviceFinderDeviceIPAddress() {
		return getStringParam(BRE_GET_DEVICE_FINDER_DEVICE_IP_ADDRESS);
	}
	public int getDeviceFinderDeviceType() {
		MutableInteger value = new MutableInteger();
		getIntParam(BRE_GET_DEVICE_FINDER_DEVICE_TYPE, value);
		return value.value;
	}
	public String getDeviceFinderDeviceName() {
		return getStringParam(BRE_GET_DEVICE_FINDER_DEVICE_NAME);
	}
	public int getDeviceFinderDevicePortNumber() {
		MutableInteger value = new MutableInteger();
		getIntParam(BRE_GET_DEVICE_FINDER_DEVICE_PORTNUMBER, value);
		return value.value;
	}
	/**
	 * True only for exactly 1; a failed read leaves 0 and reports false.
	 */
	public boolean isDeviceFinderSearchCompleted() {
		MutableInteger value = new MutableInteger();
		getIntParam(BRE_GET_DEVICE_FINDER_IS_SEARCH_COMPLETED, value);
		return (value.value == 1);
	}

	/**
	 * These shared-stream getters, and the connection and exclusive mode getters below, return -1
	 * on failure instead of BRE_RET_FAIL by name; the value is the same.
	 */
	public int getSharedFrequency()
	{
		MutableInteger value = new MutableInteger();
		if(getIntParam(RCV_GET_SHARED_FREQUENCY, value) != true)
			return -1;
		return value.value;
	}
	
	public int getSharedProgramNumber()
	{
		MutableInteger value = new MutableInteger();
		if(getIntParam(RCV_GET_SHARED_PROGRAM_NUMBER, value) != true)
			return -1;

		return value.value;
	}
	
	public int getSharedProfile()
	{
		MutableInteger value = new MutableInteger();
		if(getIntParam(RCV_GET_SHARED_PROFILE, value) != true)
			return -1;

		return value.value;
	}
	
	public int getSharedBandwidth()
	{
		MutableInteger value = new MutableInteger();
		if(getIntParam(RCV_GET_SHARED_BANDWIDTH, value) != true)
			return -1;

		return value.value;
	}
	
	public int getSharedPlpId()
	{
		MutableInteger value = new MutableInteger();
		if(getIntParam(RCV_GET_SHARED_PLPID, value) != true)
			return -1;

		return value.value;
	}

	public int getConnectionCount()
	{
		MutableInteger value = new MutableInteger();
		if(getIntParam(RCV_GET_CONNECTION_COUNT, value) == true)
			return value.value;
		else
			return -1;
	}

	public int getExclusiveMode()
	{
		MutableInteger value = new MutableInteger();
		if(getIntParam(RCV_GET_EXCLUSIVE_MODE, value) == true)
			return value.value;
		else
			return -1;
	}

	/**
	 * timeoutSec is sent as a plain int parameter; the end and keep variants send 0.
	 */
	public boolean setBeginExclusiveMode(int timeoutSec)
	{
		return setIntParam(RCV_SET_BEGIN_EXCLUSIVE_MODE, timeoutSec);
	}

	public boolean setEndExclusiveMode()
	{
		return setIntParam(RCV_SET_END_EXCLUSIVE_MODE, 0);
	}

	public boolean setKeepExclusiveMode()
	{
		return setIntParam(RCV_SET_KEEP_EXCLUSIVE_MODE, 0);
	}

	/**
	 * Converts seconds to a Date; null on failure.
	 */
	public Date getTime()
	{
		MutableInteger value = new MutableInteger();
		
		if(getIntParam(RCV_GET_TIME, value) != true)
			return null;
		else {
            // The cast to long comes before the multiply: 3,000,000 seconds times 1000 is
            // 3,000,000,000 ms, more than the int maximum of 2,147,483,647.
            long lval = (long)value.value * 1000;
			return new Date(lval);
		}
	}

	/**
	 * Milliseconds are divided down to whole seconds, dropping any fraction, then narrowed to int,
	 * which keeps only the low 32 bits for values outside the int range. A null date throws
	 * NullPointerException.
	 */
	public boolean setTime(Date date)
    {
	    long l = date.getTime()/1000;
	    int seconds = (int)l;
		return setIntParam(RCV_SET_TIME, seconds);
    }	
	
	/**
	 * Returns the native boolean directly; the recording event object is passed as is.
	 */
	public boolean addRecordingEvent(RecordingInfo recevt)
	{
		return ndkAddRecordingEvent(nativeHandle, recevt);
	}

	/**
	 * The event id string travels over setStringParam, while adding and playing use dedicated
	 * native calls with a RecordingInfo.
	 */
	public boolean deleteRecordingEvent(String event_id)
	{
		return setStringParam(BRE_SET_DELETE_RECORDING_EVENT, event_id);
	}
	
	public boolean refreshRecordingEvent()
	{
		return setIntParam(BRE_SET_REFRESH_RECORDING_EVENT, 0);
	}
	
	/**
	 * The whole array is handed to native code in one call.
	 */
	public boolean deleteMultipleRecordingEvent(RecordingInfo[] recevts)
	{
		return ndkDeleteMultipleRecordingEvent(nativeHandle, recevts);
	}
	
	public boolean stopRecording()
	{
		return setIntParam(BRE_SET_STOP_RECORDING, 0);
	}

	/**
	 * Sends the file id over setStringParam, unlike deleteRecordingFile, which uses its own native
	 * call and reports through T1Error.
	 */
	public boolean deleteRecordingFileLEO(String file_id)
	{
		return setStringParam(BRE_SET_DELETE_RECORDING_FILE, file_id);
	}

	public boolean refreshRecordingFile()
	{
		return setIntParam(BRE_SET_REFRESH_RECORDING_FILE, 0);
	}

	/**
	 * The int named percent is sent unchanged; no range check happens here, and seekRecordingFile
	 * does the same.
	 */
	public boolean setRecordingFilePosition(int percent)
	{
		return setIntParam(BRE_SET_RECORDING_FILE_POSITION, percent);		
	}

	public boolean playRecordingFile(RecordingInfo recevt)
	{
		return ndkPlayRecordingEvent(nativeHandle, recevt);
	}

	public boolean seekRecordingFile(int percent)
	{
		return setIntParam(BRE_SET_SEEK_RECORDING_FILE, percent);		
	}

	public boolean pauseRecordingFile()
	{
		return setIntParam(BRE_SET_PAUSE_RECORDING_FILE, 0);
	}

	public boolean resumeRecordingFile()
	{
		return setIntParam(BRE_SET_RESUME_RECORDING_FILE, 0);
	}

	/**
	 * Any non-zero value means true; a failed read gives false. isStreaming follows the same rule.
	 */
	public boolean isRecording()
	{
		MutableInteger value = new MutableInteger();

		if(getIntParam(RCV_IS_RECORDING, value) != true)
			return false;
		else
			return value.value != 0;
	}

	public boolean isStreaming()
	{
		MutableInteger value = new MutableInteger();

		if(getIntParam(RCV_IS_STREAMING, value) != true)
			return false;
		else
			return value.value != 0;
	}

	/**
	 * Returns the array built by native code unchanged, with no null handling here.
	 */
	public RecordingInfo[] listRecordingEvent()
	{
		return ndkListRecordingEvent(nativeHandle);
	}
	public RecordingInfo[] listRecordingFile()
	{
		return ndkListRecordingFile(nativeHandle);
	}

	/**
	 * Void command: the 0 payload is sent and the outcome is discarded; getSDcardFormatStatus
	 * returns -1 when its read fails.
	 */
	public void setSDcardFormat()
	{
		setIntParam(RCV_SET_SDCARD_FORMAT, 0);
	}

	public int getSDcardFormatStatus()
	{
		MutableInteger value = new MutableInteger();

		if(getIntParam(RCV_GET_SDCARD_FORMAT_STATUS, value) != true)
			return -1;
		else
			return value.value;
	}

	/**
	 * -1 on a failed read, otherwise the value as reported.
	 */
	public int getDiskFreeRatio()
	{
		MutableInteger value = new MutableInteger();

		if(getIntParam(RCV_GET_DISK_FREE_RATIO, value) != true)
			return -1;
		else
			return value.value;
	}

	/**
	 * Any non-zero value means on; a failed read reports off.
	 */
	public boolean getHDMIout()
	{
		MutableInteger value = new MutableInteger();
		
		if(getIntParam(RCV_GET_HDMI_ONOFF, value) != true)
			return false;
		return (value.value != 0);
	}

	public void setHDMIout(boolean on_off)
	{
		setIntParam(RCV_SET_HDMI_ONOFF, on_off?1:0);
	}

	/**
	 * Ignores the read result, so a failure returns 0.
	 */
	public int getHDMIVolume()
	{
		MutableInteger value = new MutableInteger();
		getIntParam(RCV_GET_HDMI_SOUND_VOLUME, value);
		return value.value;
	}

	public void setHDMIVolume(int value)
	{
		setIntParam(RCV_SET_HDMI_SOUND_VOLUME, value);
	}


    /**
     * Both transcode update markers send a 0 payload and discard the result.
     */
    public void setTranscodeUpdateBegin() {
        setIntParam(RCV_SET_TRANSCODE_UPDATE_BEGIN, 0);
    }

    public void setTranscodeUpdateEnd() {
        setIntParam(RCV_SET_TRANSCODE_UPDATE_END, 0);
    }

    /**
     * Any non-zero value means on; a failed read gives false.
     */
    public boolean getTranscodeOnOff()
	{
		MutableInteger value = new MutableInteger();

		if(getIntParam(RCV_GET_TRANSCODE_ONOFF, value) != true)
			return false;
		else
			return value.value != 0;
	}

	public void setTranscodeOnOff(boolean on_off)
	{
		setIntParam(RCV_SET_TRANSCODE_ONOFF, on_off ? 1 : 0);
	}

	/**
	 * -1 on a failed read; getTranscodeBitrate follows the same rule.
	 */
	public int getTranscodeSize()
	{
		MutableInteger value = new MutableInteger();

		if(getIntParam(RCV_GET_TRANSCODE_SIZE, value) != true)
			return -1;
		else
			return value.value;
	}

	public void setTranscodeSize(int transVideoSize)
	{
		//value is one of TRANS_VIDEO_???
        setIntParam(RCV_SET_TRANSCODE_SIZE, transVideoSize);
	}

	public int getTranscodeBitrate()
	{
		MutableInteger value = new MutableInteger();

		if(getIntParam(RCV_GET_TRANSCODE_BITRATE, value) != true)
			return -1;
		else
			return value.value;
	}

	public void setTranscodeBitrate(int kbps)
	{
		setIntParam(RCV_SET_TRANSCODE_BITRATE, kbps);
	}

    /**
     * String result from getStringParam, so null when the read fails.
     */
    public String getSourceStreamInfo()
	{
		return getStringParam(RCV_GET_STREAM_INFO);
	}
    /**
     * Void request command with a 0 payload; getSourceStreamInfo and getTranscodeInfo read the
     * string parameters, and setRequestTranscodeInfo sends the matching request for transcode
     * info.
     */
    public void setRequestStreamInfo() {
        setIntParam(RCV_SET_REQUEST_STREAM_INFO, 0);
    }
    public String getTranscodeInfo() {
        return getStringParam(RCV_GET_TRANSCODE_INFO);
    }
    public void setRequestTranscodeInfo() {
        setIntParam(RCV_SET_REQUEST_TRANSCODE_INFO, 0);
    }



}
