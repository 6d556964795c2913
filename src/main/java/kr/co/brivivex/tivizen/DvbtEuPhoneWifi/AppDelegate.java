/*
 * Holds the application-wide state of a TV viewer and drives its BREngine instance. onCreate reads
 * marker files and the abnormal-exit flag, then init creates the engine, preferences and
 * call-state muting. Callers later run initData and reloadData, which page the channel list out of
 * the engine, split it into video and radio lists, order them, and restore the selected channel.
 * Channel ordering, EPG paging, air-time estimation, recording-metadata serialization and
 * scheduled-recording maps all read and write the same shared channel lists and engine.
 * GlobalPlayerState passes player UI events on to every registered observer.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.SeekBar;

import com.fenlavo.brengine.BREngine;
import com.fenlavo.brengine.T1Error;
import com.fenlavo.brengine.channellist.DVBTChannelKey;
import com.fenlavo.brengine.channellist.T1ChannelInfo;
import com.fenlavo.brengine.channellist.T1ChannelListRetriever;
import com.fenlavo.brengine.epg.T1EpgListRetriever;
import com.fenlavo.brengine.epg.T1EventInfo;
import com.fenlavo.brengine.scanlist.T1ScanDataInfo;
import com.fenlavo.brengine.scheduledrecording.RecordingInfo;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import kr.co.brivivex.baristar.BNAppDelegate;
import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.brengine.BREngineAdapter;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.constants.Constants;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.FileProgram;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.FileProgramList;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.TvnbChannel;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.TvnbEpgProgram;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.finish_activity.ActivityToFinishListManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.localization.CountryChannelListInfo;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.StringUtil;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.tetheringutil.WifiTetheringWorker;

/**
 * Application subclass that the rest of the program reaches for shared state. Most engine-backed
 * methods rely on the engine field that init assigns, and init runs from onCreate.
 */
public class AppDelegate extends BNAppDelegate {
    private static final String TAG = AppDelegate.class.getSimpleName();

    /**
     * Process-wide counter that onCreate logs and then increments, so the log shows how many times
     * the application object was created in this process.
     */
    public static int killChecker = 0;

    /**
     * Directory holding marker files. onCreate checks only whether each file exists, never its
     * content, to switch logging, file mode, signal QA support, external metadata and the DVB-T2
     * logo on.
     */
    private static String CONFIGURATION_DIR_PATH = "/mnt/sdcard/TivizenAndroidPhoneConfiguration/";
    private static final String CONFIGURATION_APP_LOG_FILE_NAME = "hasAppLog.txt";
    private static final String CONFIGURATION_FILE_MODE_FILE_NAME = "hasFileMode.txt";
    private static final String CONFIGURATION_SIGNAL_FILE_NAME = "hasSignal.txt";
    private static final String CONFIGURATION_ENGINE_LOG_TO_FILE_NAME = "hasEngineLogToFile.txt";
    private static final String CONFIGURATION_EXTERNAL_METADATA_FILE_NAME = "externalMetaData.txt";
    private static final String CONFIGURATION_USE_DVBT2_LOGO = "useDVBT2Logo.txt";
    /**
     * Private SharedPreferences file that stores the abnormal-exit flag, the hardware decoder
     * state, the scan-in-progress flag and the previous country code.
     */
    private static final String PREF_NAME = "pref_appdelegate";
    private static final String PREF_NAME_SATIP = "pref_satip";
    private static final String PREF_KEY_ABNORMAL_EXIT = "pref_key_abnormal_exit";
    private static final String PREF_KEY_HARDWARE_DECODER_MODE_STATE = "pref_key_hardware_decoder_mode_state";
    private static final String PREF_KEY_SCAN_FLAG = "pref_key_scan_flag";
    private static final String PREF_NAME_DVBC = "pref_dvbc";
    private static final String PREF_KEY_DVBC_INDEX = "pref_key_dvbc_index";
    private static final String PREF_KEY_PREVIOUS_DVBC_INDEX = "pref_key_previous_dvbc_index";
    private static final String PREF_KEY_PREVIOUS_COUNTRY_CODE = "pref_key_previous_country_code";
    private static final String PREF_KEY_SATIP_INDEX = "pref_key_satip_index";
    public static final long DEFAULT_TIMESHIFT_CAPACITY = 600;

    public static final int Shared_Frequency_Changed = 10241024;
    public static final int NO_CHANNELNUMBER_EXIST_ASC = -200000;
    public static final int NO_CHANNELNUMBER_EXIST_DESC = 200000;
    /**
     * Sort kinds taken by sortChannelList. Types 0 and 1 compare names; types 2 and 3 compare
     * logical channel numbers.
     */
    public static final int SORT_CHANNELNAME_ASC_TYPE = 0;
    public static final int SORT_CHANNELNAME_DESC_TYPE = 1;
    public static final int SORT_CHANNELNUMBER_ASC_TYPE = 2;
    public static final int SORT_CHANNELNUMBER_DESC_TYPE = 3;
    private boolean abnormallyExit = false;
    /**
     * Together these two flags control getAirTimeMilli. "Obtained" means a diff was measured since
     * the last clearAirTimeDiffObtainFlag call. "Valid" means a diff was measured at least once,
     * and nothing shown here sets it back to false.
     */
    private boolean airTimeDiffObtained = false;
    private boolean airTimeDiffValid = false;
    private long nAirTimeDiff = 0;          // engine air time - system time - time shift (milli)
    private long airTimeShiftMilli = 0;    // 타임쉬프트를 통해 과거로 거슬러 올라간 정도(milli 단위). TimeShift를 건드리지 않은 상태에서는 0이 됨

    private BREngine engine;               // Tivizen Engine Instance
    private TvnbPreference preference; //Tivizen Preference 
    protected FileProgramList recordFileList; // Local storage record file list
    private File recordFileLocation; // Local storage directory
    private String recordingMetadataFilename; // Metadata file name

    /**
     * Full channel list as retrieved from the engine, hidden channels included. videoChannelList
     * and radioChannelList are derived views that createChannelList rebuilds, and they share the
     * same TvnbChannel objects.
     */
    private List<TvnbChannel> channelList = new ArrayList<TvnbChannel>();
    private List<TvnbChannel> videoChannelList = new ArrayList<TvnbChannel>();
    private List<TvnbChannel> radioChannelList = new ArrayList<TvnbChannel>();
    private RecordingInfo[] scheduleRecInfoList;
    /**
     * Map from the key "frequency_programNumber_start" to an engine recording event. It stays null
     * until createScheduledRecInfoList first runs.
     */
    private HashMap<String, RecordingInfo> scheduledRecInfoMap;
    private RecordingInfo[] scheduledRecFileList;
    private HashMap<String, RecordingInfo> scheduledRecFileMap = new HashMap<String, RecordingInfo>();
    private TvnbChannel currentChannel; // Selected channel (for live play)
    /**
     * Holds one of the *_TAB_SELECTED values below. The default of 1 is the video tab.
     */
    public int selectedTabType = 1; //Live Mode, TAB index(Data, Video, Radio, File)
    public int selectedPlayType = 1;  //Play Mode, TAB index(Data, Video, Radio, File)
    public final static int VIDEO_TAB_SELECTED = 1;
    public final static int RADIO_TAB_SELECTED = 2;
    public final static int FILE_TAB_SELECTED = 3;

    public int platformId = -1;

    public String firmwareVersion = ""; //EU Projects use Firmware Version. Fetched Value.
    public String engineJavaVersion = "";
    public String engineNativeVersion = "";
    public String playerVersion = "";

    private int currentChannelListCheckIndex;
    private int currentChIndex; //For display.

    public boolean isHomeNetworkMode; //Check WifiManager is homenetwork mode.
    public boolean isShownHomeNetworkDialog; //Check WifiNetworkDialog show

    // location in file list of file being played. -1 means file is being recorded
    private int currentFlIndex; //For display.

    private int currentHDMIVolume = 0; //Setting the HDMI Volume

    private boolean recordFileOnlyMode = false; //Record Mode (Depend on Intent)
    private int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    private boolean editMode = false; //Channel Edit Mode
    private boolean EXIST_LCN_CHANNEL = false;
    private boolean EXIST_LCN_RADIO = false;
    /**
     * When true, sortBySeqNo ignores existing sequence numbers and rebuilds them from LCN, name
     * and signal strength. sortBySeqNo resets it to false after the rebuild.
     */
    private boolean DO_IGNORE_SEQNO_IN_SORTING = false; //Channel Sorting. (if There is not LCN)
    private boolean scanChannelActivityPopup = false;  //Check ScanChannelAcitivy Popup

    private boolean bIsMeron = false;
    private boolean isSBMain = true;
    private boolean isSBRemote = false;
    private boolean isEpgBack = false;
    /**
     * Gate for exitProgramNormally. Nothing shown here sets it to false, so that method always
     * proceeds.
     */
    private boolean isNomallyExit = true;

    private boolean isDeviceNotconnect = false;
    private boolean hasEverPaired = true;
    private boolean isBluetoothMsgShow = true;
    private boolean showUnderJellyBeanMsg = true;
    private boolean isHdChannelMsgShow = true;

    private boolean isAutoRotate = true;

    private boolean isBackgroundPlayMode = true;
    private boolean isHardwareCodecOn = false;

    private boolean isAirPlayMode = true;
    private boolean secondaryMode = false;
    private boolean recodedFileOnly = false;
    private boolean isIplugDevice = false; //Check Iplug Device

    private boolean swipeTune = false;
    private boolean isCaptionEnable = false;
    private int filePlayStatus = 2; //Check HDUNIT IS PLAY

    private String previousCS = "";
    private int previousSatelliteIndex = 1; // DVBT_USE_AIREPEATER default
    private int selectedSatelliteIndex = 1; // DVBT_USE_AIREPEATER default
    private int previousTransponderIndex = 1; // default
    private int selectedTransponderIndex = 1; // default
    private boolean isQASupport = false;
    private boolean isExternalMetadata = false; //When the external metadata is set, RecordFile List View is visible.
    private boolean isDVBT2LogoDisplayMode = false;

    private String selectedCountryCode;
    private String previousSelectedCountryCode;

    private Constants.PlayMode playMode = Constants.PlayMode.CHANNEL; //When the Inialziation(), it State is Channel Play Mode

    public boolean exitCalled = false; //WHen the exitCalled with Key_back, and the State has called.
    public static final String SCHEDULED_RECORDING_LIST_CHANGED = "SCHEDULED_RECORDING_LIST_CHANGED";
    public static final String EDITMODE_CALLED_ON_LEOSTORAGE = "EDITMODE_CALLED_ON_LEO";    

    public boolean wasAbnormallyExited() {
        return abnormallyExit;
    }
    public File getRecordFileLocation() {
        return recordFileLocation;
    }

    public boolean isRecordFileOnlyMode() {
        return recordFileOnlyMode;
    }

    public void setRecordFileOnlyMode(boolean val) {
        recordFileOnlyMode = val;
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }

    public void setScreenOrientation(int orientation) {
        screenOrientation = orientation;
    }

    public void setIgnoreSeqno(boolean ignore) {
        DO_IGNORE_SEQNO_IN_SORTING = ignore;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public boolean existsChannelLCN() {
        return EXIST_LCN_CHANNEL;
    }

    public boolean existsRadioLCN() {
        return EXIST_LCN_RADIO;
    }

    /**
     * Besides storing the flag, it notifies uiEventHandler when one is attached, so the UI can
     * redraw for edit mode.
     */
    public void setEditMode(boolean val) {
        editMode = val;
        if (uiEventHandler != null) uiEventHandler.onEditModeChanged();        
    }

    public boolean isScanChannelActivityPopup() {
        return scanChannelActivityPopup;
    }

    public void setScanChannelActivityPopup(boolean val) {
        scanChannelActivityPopup = val;
    }

    public boolean getIsMeron() {
        BNLogger.i(TAG,"IsMeron = " + bIsMeron);
        return bIsMeron;
    }
    public void setIsMeron(boolean val){
        BNLogger.i(TAG, "Set IsMeron to " + val);
        bIsMeron = val;
    }

    public void setCurrentChannelListCheckIndex(int val) {
        currentChannelListCheckIndex = val;
    }

    public int getCurrentChannelListCheckIndex() {
        return currentChannelListCheckIndex;
    }

    public FileProgramList getRecordFileList() {
        return recordFileList;
    }

    public boolean isSwipeTune() {
        return swipeTune;
    }

    public void setSwipeTune(boolean val) {
        BNLogger.i(TAG, "setSwipeTune: " + val);
        swipeTune = val;
    }

    public void setIsCaptionEnable(boolean val){
        isCaptionEnable = val;
    }

    public boolean isCaptionEnable() {
        return isCaptionEnable;
    }

    public int getFilePlayStatus() {
        return filePlayStatus;
    }

    public void setFilePlayStatus(int  val) {
        filePlayStatus = val;
    }

    /**
     * Created in init and registered or unregistered with the TelephonyManager by
     * telephonyVolumeControlOn and telephonyVolumeControlOff.
     */
    private PhoneStateListener phoneStateListener;
    private volatile TelephonyManager telephonyManager;

    //TelePhoneControlOn() : PhoneState Listener Registration. Mute for Phone Call Event and Release.
    public void telephonyVolumeControlOn(){

        BNLogger.i("TelephonyControl", "call telephonyVolumeControlOn");

        // Both fields are null until init runs, so a call made before init does nothing instead of
        // registering.
        if(telephonyManager != null && phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    //TelePhoneControlOff() : PhoneState Listener UnRegistration. Mute for Phone Call Event and Release.
    public void telephonyVolumeControlOff(){
        BNLogger.i("TelephonyControl", "call telephonyVolumeControlOff");

        if(telephonyManager != null && phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    ////////////////////////////////////////////////////
    // Application lifecycles : start
    ////////////////////////////////////////////////////

    @Override
    public void onCreate() {
        // The order below matters: the marker files must select file mode or the unit type before
        // init creates the engine, and the loggers must be configured before the start banner is
        // written.
        super.onCreate();

        BNLogger.e("DEBUG", "Kill checker!! %d", killChecker++);
        // load and set abnormally exit flag
        loadAbnormallyExitFlag();
        // The flag is read first, so wasAbnormallyExited reports the previous run. It is then
        // cleared at once. The default of true in loadAbnormallyExitFlag makes a first launch,
        // with no stored key, count as abnormal.
        unsetAbnormallyExitFlag();

        File fAppLog = new File(CONFIGURATION_DIR_PATH + CONFIGURATION_APP_LOG_FILE_NAME);
        boolean useAppLog = fAppLog.exists();

        File fFileMode = new File(CONFIGURATION_DIR_PATH + CONFIGURATION_FILE_MODE_FILE_NAME);
        // File mode wins over the USB unit type. Only when the marker file is absent and the
        // package is the USB variant is the unit type set.
        if (fFileMode.exists() == true) {
            BNLogger.i(TAG, "MODE: FILE MODE");
            BREngineAdapter.switchToFileMode();
        }else if(Constants.getPackageId() == Constants.PACKAGE_ID.EU_DVBT_USB){
            BNLogger.i(TAG, "MODE: DVBT_USB_GLAD_GM");
            BREngineAdapter.setUnitType(BREngineAdapter.UNIT_TYPE.DVBT_USB_GLAD_GM);
        }

        File fSignal = new File(CONFIGURATION_DIR_PATH + CONFIGURATION_SIGNAL_FILE_NAME);
        if (fSignal.exists() == true) {
            isQASupport = true;
        }

        File fExternalMetadata = new File(CONFIGURATION_DIR_PATH + CONFIGURATION_EXTERNAL_METADATA_FILE_NAME);
        if (fExternalMetadata.exists() == true) {
            isExternalMetadata = true;
        }

        File fDVBT2Logo = new File(CONFIGURATION_DIR_PATH + CONFIGURATION_USE_DVBT2_LOGO);
        if (fDVBT2Logo.exists() == true) {
            isDVBT2LogoDisplayMode = true;
        }

        isHardwareCodecOn = false;

        // The app-log marker file turns all four log levels on or off together.
        BNLogger.setUseErrorLog(useAppLog);
        BNLogger.setUseInfoLog(useAppLog);
        BNLogger.setUseTraceLog(useAppLog);
        BNLogger.setUseWarnLog(useAppLog);

        BNLogger.i(TAG, " ");
        BNLogger.i(TAG, " ");
        BNLogger.i(TAG, " ");
        BNLogger.i(TAG, "#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#");
        BNLogger.i(TAG, "#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#");
        BNLogger.i(TAG, "#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#");
        BNLogger.i(TAG, "#                                                                       #");
        BNLogger.i(TAG, "#                           APPLICATION START                           #");
        BNLogger.i(TAG, "#                                                                       #");
        BNLogger.i(TAG, "#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#");
        BNLogger.i(TAG, "#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#");
        BNLogger.i(TAG, "#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#--#");
        BNLogger.i(TAG, " ");
        BNLogger.i(TAG, " ");
        BNLogger.i(TAG, " ");

        // init creates the engine and preferences, so every engine-backed method on this object
        // depends on onCreate having reached this call.
        init();

    }
    public int getExclusiveMode(){
        return engine.getExclusiveMode();
    }
    /**
     * Reads the flag left by the previous process. A missing key yields true.
     */
    private void loadAbnormallyExitFlag() {
        abnormallyExit = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                         .getBoolean(PREF_KEY_ABNORMAL_EXIT, true);
    }

    /**
     * Writes true with commit, which is synchronous, so the flag is already on disk if the process
     * dies right after this returns.
     */
    public void setAbnormallyExitFlag() {
        getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                         .edit()
                         .putBoolean(PREF_KEY_ABNORMAL_EXIT, true)
                         .commit();
    }

    public void unsetAbnormallyExitFlag() {
        getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean(PREF_KEY_ABNORMAL_EXIT, false)
                        .commit();
    }

    /**
     * Shutdown sequence: clear the abnormal flag so the next launch sees a clean exit, mark
     * exitCalled, stop and unbind the service, release this object's engine reference, detach the
     * engine handler, then kill the process. The catch branch still detaches the handler and kills
     * the process.
     */
    public void exitProgramNormally(){
    	
        if(isNomallyExit){
            unsetAbnormallyExitFlag(); // 정상 exit 상태!!

            exitCalled = true;

            stopTivizenService();

            try {
                BNLogger.i(TAG, "[%s]", (new Throwable()).getStackTrace()[0].getMethodName());
                BNLogger.i(TAG, "[%s] decRefCount before", (new Throwable()).getStackTrace()[0].getMethodName());
                if (engine != null) {
                    // Balances the incRefCount made in init.
                    engine.decRefCount();
                }
                BNLogger.i(TAG, "[%s] decRefCount after", (new Throwable()).getStackTrace()[0].getMethodName());
                engine.setEventHandler(null);
                android.os.Process.killProcess(android.os.Process.myPid());
            } catch (Exception e) {
                BNLogger.i(TAG, "[%s] %s", (new Throwable()).getStackTrace()[0].getMethodName(), e.toString());
                engine.setEventHandler(null);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }

    }
    /**
     * Unlike exitProgramNormally, this leaves the abnormal-exit flag untouched and does not kill
     * the process. It stops the service and asks ActivityToFinishListManager to finish activities.
     */
    public void exitProgramAbnormally() {
        BNLogger.i(TAG, "[%s]", (new Throwable()).getStackTrace()[0].getMethodName());
        stopTivizenService();
        ActivityToFinishListManager.CentralizedActivityFinish(0);
    }

    // TivizenService instance to Binding. Storing Instance on AppDelegate
    private TivizenService tivizenService = null;
    /**
     * Tracks whether bindService was called, so stopTivizenService unbinds only once and never
     * without a matching bind.
     */
    private boolean isTivizenServiceBound = false;
    public TivizenService getTivizenService() {
        return tivizenService;
    }
    /**
     * The service reference arrives asynchronously. getTivizenService returns null until
     * onServiceConnected runs and again after a disconnect.
     */
    private ServiceConnection tivizenServiceConnection = new ServiceConnection() {

        //TivizenService get instance. (Binding)
        public void onServiceConnected(ComponentName className, IBinder service) {
            BNLogger.i(TAG, "[%s]", (new Throwable()).getStackTrace()[0].getMethodName());
            tivizenService = ((TivizenService.TivizenServiceBinder)service).getService();
        }

        //TivizenService Un get instance. (Binding). Set Null
        public void onServiceDisconnected(ComponentName className) {
            BNLogger.i(TAG, "[%s]", (new Throwable()).getStackTrace()[0].getMethodName());
            tivizenService = null;
        }
    };

    /**
     * On the WiFi package it takes a WiFi lock first. wifiManager is assigned in init, so init
     * must have run before this call.
     */
    public void startTivizenService() {
        BNLogger.i(TAG, "[%s]", (new Throwable()).getStackTrace()[0].getMethodName());

        if(Constants.getPackageId() == Constants.PACKAGE_ID.EU_DVBT_WIFI){
            keepWifiOn();   //Wifi Board Setting.
        }

        Intent intent = new Intent(this, TivizenService.class);
        startService(intent);

        Intent intentForBinding = new Intent(this, TivizenService.class);
        // The service is both started and bound, so it keeps running after unbinding until
        // stopTivizenService calls stopService.
        bindService(intentForBinding, tivizenServiceConnection, Context.BIND_AUTO_CREATE);
        isTivizenServiceBound = true;
    }

    /**
     * Mirrors startTivizenService: it releases the WiFi lock on the WiFi package, stops the
     * service, and unbinds only if a bind is recorded.
     */
    public void stopTivizenService() {
        BNLogger.i(TAG, "[%s]", (new Throwable()).getStackTrace()[0].getMethodName());
        if(Constants.getPackageId() == Constants.PACKAGE_ID.EU_DVBT_WIFI){
            keepWifiOff();
        }
        Intent intent = new Intent(this, TivizenService.class);
        stopService(intent);

        if(isTivizenServiceBound) {
            unbindService(tivizenServiceConnection);
            isTivizenServiceBound = false;
        }
    }

    private volatile WifiManager wifiManager;
    /**
     * Non-null only while keepWifiOn holds the lock. keepWifiOff releases it and sets it back to
     * null.
     */
    private volatile WifiManager.WifiLock wifiLock;
    private volatile WifiTetheringWorker wifiTetheringWorker;

    public void keepWifiOn(){ //Hardware WifiSetting
        BNLogger.i(TAG, "[%s]", (new Throwable()).getStackTrace()[0].getMethodName());
        // A second call while the lock exists does nothing, so repeated starts never acquire a
        // second lock.
        if (wifiLock == null) {
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "TivizenWifi");
            if (!wifiLock.isHeld()) {
                wifiLock.acquire();
            }
            BNLogger.i(TAG, "[%s] wifiLock=%s", (new Throwable()).getStackTrace()[0].getMethodName(), "" + wifiLock);
        }
    }

    /**
     * Safe to call repeatedly because the null check skips the release once the lock is gone.
     */
    public void keepWifiOff(){ //HardWare WifiSetting
        BNLogger.i(TAG, "[%s]", (new Throwable()).getStackTrace()[0].getMethodName());
        if (wifiLock != null) {
            BNLogger.i(TAG, "[%s] wifiLock=%s", (new Throwable()).getStackTrace()[0].getMethodName(), "" + wifiLock);
            wifiLock.release();
            wifiLock = null;
        }
    }

    ////////////////////////////////////////////////////
    // Application lifecycles : end
    ////////////////////////////////////////////////////

    ////////////////////////////////////////////////////
    // Initialization : start
    ////////////////////////////////////////////////////

    public void init() {

        // Runs before anything that reads preference, which includes the message flags right
        // below.
        preference = new TvnbPreference(this); //Tivizen Preference Create. Depend on Project Pacakage ID
        BNLogger.i(TAG, "tvnb preference created");

        isShownHomeNetworkDialog = false;
        isBluetoothMsgShow = preference.isBluetoothMsgShow();
        showUnderJellyBeanMsg = preference.isUnderJellyBeanMsgShow();
        hasEverPaired = preference.hasEverPaired();

        // Takes a reference on the shared engine. exitProgramNormally gives it back with
        // decRefCount. The standard is set on the engine before create is called.
        engine = BREngine.getInstance();      //init Tivizen Engine
        engine.incRefCount();                 //Engine RefCount Increase
        engine.jcfgStandard = BREngineAdapter.getEngineStandard();
        BNLogger.i(TAG, "\t pref: jcfg standard=%s", engine.jcfgStandard);
        engine.create(this);
        BNLogger.v(TAG, "#### BRENGINE-CREATE() ####");

        /*TZ70SbWifi*/
        selectedSatelliteIndex = getSharedPreferences(PREF_NAME_SATIP, Context.MODE_PRIVATE)
                                .getInt(PREF_KEY_SATIP_INDEX, 1); // DVBT_USE_AIREPEATER default

        // The version strings are split on spaces, and StringUtil.getLastToken selects the piece
        // that is kept.
        String nativeVersion = engine.getEngineNativeVersion();
        engineNativeVersion = StringUtil.getLastToken(nativeVersion.split(" "));
        BNLogger.i("@@@@@ ENV", "" + nativeVersion);
        playerVersion = engine.getPlayerVersion();
        playerVersion = StringUtil.getLastToken(playerVersion.split(" "));

        BNResourceManager.setContext(this);
        BNLogger.i(TAG, "resouce manager init");

        // keepWifiOn depends on this assignment.
        wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);

        // Mutes the music stream while a call is off-hook and unmutes it only if this listener did
        // the muting, so a user's own mute is left alone. The muted field belongs to this one
        // listener instance.
        phoneStateListener = new PhoneStateListener(){ //Telephony State Control  PhoneState Listener
            private boolean muted = false;
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                AudioManager audioManager = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                BNLogger.i("CALL STATE CHANGED", "call state [state : " + state + "]"); // 0:None, 1:Received, 2:Call OUt

                if(audioManager != null){
                    // An idle state arriving without a prior mute, such as a ringing call that was
                    // declined, changes nothing.
                    if(state == TelephonyManager.CALL_STATE_IDLE  && muted == true){ //1. Call ended -> Unmute
                        audioManager.setStreamMute(AudioManager.STREAM_MUSIC,false);
                        muted = false;
                    }
                    // Only off-hook mutes the stream; a ringing call alone does not.
                    if(state == TelephonyManager.CALL_STATE_OFFHOOK && muted == false){ //2. Phone Hook State. (UIControl) -> Mute
                        audioManager.setStreamMute(AudioManager.STREAM_MUSIC,true);
                        muted = true;
                    }
                }
            }
        };
        telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        telephonyVolumeControlOn();

        // This local variable shadows the preference field. It reads the default
        // SharedPreferences, where sortChannelList stores "channelSort".
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
        isChannelSorted = preference.getBoolean("channelSort", false);
        currentChannelSortType = preference.getInt("sortType", SORT_CHANNELNAME_ASC_TYPE);

    }
    
    private boolean isChannelDragged = false;
    private boolean editChannelCalled = false;

    public boolean isChannelDragged() {
        return isChannelDragged;
    }

    public void setChannelDragged(boolean isChannelDragged) {
        this.isChannelDragged = isChannelDragged;
    }
    
    /**
     * Sets the engine's codec support and limits. The EPG save term is given in seconds:
     * 8*24*60*60 = 691,200.
     */
    public void initPlayer(BREngine eng){
        engine.setEpgSaveTerm(8*24*60*60); // 8 days

        engine.setAACSupport(true);
        engine.setH264Support(true);
        engine.setAC3Support(true);
        engine.setVideoResolutionLimitConfig(2);

        engine.setEnableSnapShot(true);
    }

    /**
     * Rebuilds channelList from the engine, sorts it when a sort was chosen before, then
     * recomputes the video and radio lists.
     */
    public void reloadData() { //Channel List Retrieve
        BNLogger.i(TAG, "[%s]", (new Throwable()).getStackTrace()[0].getMethodName());

        // channel data
        channelList = new ArrayList<TvnbChannel>();
        if (channelList != null) {            
            int retryCount = 0;
            // Tries up to three times while the list stays empty. With retryCount at 0, 1 and 2,
            // the loop stops after the third attempt even if no channels came back.
            do {
                BNLogger.i(TAG, "retrieve channel list: retry count=" + retryCount);
                TvnbPreference.ChannelModeType channelMode = preference.getChannelMode();
                List<TvnbChannel> list = retrieveChannelList(channelMode);
                if (list != null) { // channel list will keep previous list when the engine fails to retrieve the list
                    channelList = list;
                }
                retryCount++;
            } while (channelList.size() == 0 && retryCount < 3);
            // A user-chosen sort is applied before createChannelList, which then orders each tab
            // list by sequence number.
            if (isChannelSorted) {
                sortChannelList(getCurrentChannelSortType());
            }
            createChannelList(); //Make Video Channel & Radio Channel. Sorting
        }
    }

    /**
     * Restores the selection state from preferences. If a scan was interrupted, it first rolls
     * back the engine storage and recovers the country code before reloading channels.
     */
    public void initData() {
        BNLogger.i(TAG, "[%s]", (new Throwable()).getStackTrace()[0].getMethodName());
        // The scan flag is still set when the previous process died during a channel scan.
        if (getScanFlag() == true) {
            BNLogger.w("DEBUG", "Rollback! cause the app was terminated while channel scanning");

            // After the rollback, the first scan record decides the restored country and is
            // selected in the engine. With no records, the country code is cleared.
            engine.rollbackDataStorage();
            int scanCnt = engine.getNumOfScanData();
            BNLogger.w("DEBUG", "Size of scan data : %d", scanCnt);
            if(scanCnt > 0) {
                List<T1ScanDataInfo> scanDataInfoList = engine.getScanDataList();
                T1ScanDataInfo scanDataInfo = scanDataInfoList.get(0);

                String restoredCountryCode = StringUtil.smartString(scanDataInfo.mLangCode);
                setSelectedCountryCode(restoredCountryCode, false);
                engine.selectScan(scanDataInfo.mID);

                BNLogger.w("DEBUG", "Restored lang code : %s", restoredCountryCode);

                // The previous country code is removed so the block below seeds it again from the
                // restored code.
                SharedPreferences prefs = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
                prefs.edit().remove(PREF_KEY_PREVIOUS_COUNTRY_CODE).commit();
            } else {
                preference.setSelectedCountryCode(null);
            }
            reloadData();
            setScanFlag(false);
        }
        currentChIndex = preference.getCurrentChIndex();
        selectedPlayType = preference.getSelectedPlayType();
        currentFlIndex = preference.getCurrentFlIndex();
        isHdChannelMsgShow = preference.isHdChannelMsgShow();
        isAutoRotate = preference.isAutoRotate();
        isBackgroundPlayMode = preference.isBackgroundPlayMode();

        selectedCountryCode = preference.getSelectedCountryCode();

        {
            // Reads the previous country code, defaulting to the current one, and writes it back.
            // The key therefore always exists afterwards, and restoreSelectedCountryCode has a
            // value to return to.
            SharedPreferences prefs = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            previousSelectedCountryCode = prefs.getString(PREF_KEY_PREVIOUS_COUNTRY_CODE, selectedCountryCode);
            prefs.edit().putString(PREF_KEY_PREVIOUS_COUNTRY_CODE, previousSelectedCountryCode).commit();

            BNLogger.w("DEBUG", "previousSelectedCountryCode:%s", previousSelectedCountryCode);
        }

        selectedTabType = selectedPlayType;
        BNLogger.i(TAG, "In initData, selectedTabType = %d", selectedTabType);

        // The file tab turns the main and air-play flags off, so the file tab starts in file-play
        // mode.
        if (selectedPlayType == FILE_TAB_SELECTED) {
            isSBMain = false;
            isAirPlayMode = false; // FileMode
        }
        // With no channels, or an empty list for the selected tab, the method returns without
        // restoring currentChannel. Note that for the file tab getChannelList returns null, and
        // the catch here absorbs the exception that follows.
        if (currentChIndex >= 0) {
            try {
                if ( channelList.size() == 0)
                    return;

                BNLogger.i(TAG, "In initData, Call getChannelList");

                if (getChannelList(selectedTabType).size() == 0)
                    return;
            } catch (Exception e) {
                BNLogger.i(TAG, "channelList is null.");
                e.printStackTrace();
            }
            // Reapplies the stored index, which resolves currentChannel from the tab list and
            // persists the index again.
            setCurrentChInfo(currentChIndex);
        }
    }

    ////////////////////////////////////////////////////
    // Initialization : end
    ////////////////////////////////////////////////////

    ////////////////////////////////////////////////////
    // Common application data : start
    ////////////////////////////////////////////////////

    public BREngine getTvnbEngine() {
        return engine;
    }

    /**
     * Replaces any handler attached before, since the engine keeps only one.
     */
    public void registerEngineEventHandler(Handler handler) {
        BNLogger.i(TAG, "#### BRENGINE-SET_EVENT_HANDLER() ####");
        engine.setEventHandler(handler);
    }

    public void unregisterEngineEventHandler() {
        BNLogger.i(TAG, "#### BRENGINE-SET_EVENT_HANDLER(NULL) ####");
        engine.setEventHandler(null);
    }

    public TvnbPreference getTvnbPreference() {
        return preference;
    }

    public String getLastDeviceSSID() { //TVHeadQurter Functionality. Two Mode
        return preference.getLastDeviceSSID();
    }

    public void setLastDeviceSSID(String val) {
        preference.setLastDeviceSSID(val);
    }

    public String getDevicePassword() {
        return preference.getDevicePassword();
    }

    public void setDevicePassword(String val) { //TVHeadQuarter Functionality. Two Mode
        preference.setDevicePassword(val);
    }

    public Constants.PlayMode getPlayMode() {
        return playMode;
    }

    public void setPlayMode(Constants.PlayMode mode) {
        playMode = mode;
    }

    ////////////////////////////////////////////////////
    // Common application data : end
    ////////////////////////////////////////////////////

    ////////////////////////////////////////////////////
    // Local storage : start
    ////////////////////////////////////////////////////

    public FileProgramList getFileList() {
        return recordFileList;
    }

    public void setFileList(FileProgramList fileList) {
        recordFileList = fileList;
    }

    /**
     * Returns null for a missing or empty list and for any index outside 0..size-1. The
     * file-in-recording index of -1 therefore yields null.
     */
    public FileProgram getFile(int index) {
        if (recordFileList == null || recordFileList.size() <= 0 || index < 0 || index >= recordFileList.size()) {
            return null;
        }

        return recordFileList.get(index);
    }

    public FileProgram getCurrentFile() {
        return getFile(currentFlIndex);
    }

    /**
     * Hidden channels are left out of both tab lists. Audio-only channels go to the radio list and
     * the rest to the video list, then each list is ordered by sortBySeqNo, which may renumber
     * channels and save them to the engine.
     */
    public void createChannelList(){
        videoChannelList.clear();
        radioChannelList.clear();

        for (TvnbChannel ch : channelList) {
            BNLogger.i("CHANNEL", "{%s %d}", ch.getName(),ch.getT1ChannelInfo().sequenceNo);
            if (!ch.isHidden()) {
                if (ch.isAudioOnly())
                    radioChannelList.add(ch);
                else
                    videoChannelList.add(ch);
            }
        }

        sortBySeqNo(videoChannelList, VIDEO_TAB_SELECTED);
        sortBySeqNo(radioChannelList, RADIO_TAB_SELECTED);
    }

    /**
     * Type 1 gives the video list and type 2 the radio list. Any other type, such as
     * FILE_TAB_SELECTED (3), gives null, so callers must check for null.
     */
    public List<TvnbChannel> getChannelList(int type) {
        List<TvnbChannel> list = null;

        if (type == 1) {
            list = videoChannelList;
        } else if (type == 2) {
            list = radioChannelList;
        }
        else {
            BNLogger.i(TAG, "NO TAB Selected.");
        }
        return list;
    }

    /**
     * Unlike getChannelList, this includes hidden channels, so the editor can show and toggle
     * them. Each channel's hidden state is copied into its temp-hidden field, and
     * saveChannelListToEngine copies it back later.
     */
    public List<TvnbChannel> getChannelListForEdit(int type) {
        List<TvnbChannel> list = new ArrayList<TvnbChannel>();

        if (type == 1) {
            for (TvnbChannel ch : channelList) {
                ch.setIsTempHidden(ch.isHidden());
                if (!ch.isAudioOnly()){
                    list.add(ch);
                }
            }
        }
        else if (type == 2) {
            for (TvnbChannel ch : channelList) {
                ch.setIsTempHidden(ch.isHidden());
                if (ch.isAudioOnly()){
                    list.add(ch);
                }
            }
        }

        // Unless a user sort is active, or the list was just dragged or edited, the list is put
        // back into sequence order. The drag and edit flags are cleared here, so each one triggers
        // a single reorder.
        if(!isChannelSorted || isChannelDragged() || isEditChannelCalled()) {
            sortBySeqNo(list, type);
            isChannelDragged = false;
            editChannelCalled = false;
        }

        for(TvnbChannel channel : list){
            BNLogger.w("DEBUG", "channel[ch:%s seq:%d]", channel.getName(), channel.getT1ChannelInfo().sequenceNo);
            // orderTemp starts equal to the sequence number. Edits change orderTemp, and
            // saveChannelListToEngine(true) writes it back into sequenceNo.
            channel.orderTemp = channel.getT1ChannelInfo().sequenceNo;
        }

        return list;
    }

    private int currentChannelSortType = SORT_CHANNELNAME_ASC_TYPE;
    public  boolean isChannelSorted = false;

    public int getCurrentChannelSortType() {
        return currentChannelSortType;
    }

    public void setCurrentChannelSortType(int currentChannelSortType) {
        this.currentChannelSortType = currentChannelSortType;
    }

    /**
     * Scratch counter of channels with LCN 99999 for the comparator in sortChannelList. It is
     * reset to 0 at the end of each sort.
     */
    private int count = 0;

    /**
     * Sorts the full channelList in place, then reassigns orderTemp, then stores in default
     * preferences that a sort is active.
     */
    public void sortChannelList(final int sortType){
        isChannelSorted = true;
        // Counts channels without an LCN (99999). When every channel lacks one, count equals the
        // list size, and the number sorts fall back to name order.
        for (TvnbChannel channel : channelList) {
            Integer temp = channel.getLogicalChannelNumber();
            if (temp == 99999)
                count++;
        }

        Comparator<TvnbChannel> sortChannelList =  new Comparator<TvnbChannel>() {
            @Override
            public int compare(TvnbChannel info1, TvnbChannel info2) {
                String channelName1 = info1.getName();
                String channelName2 = info2.getName();
                Integer channelNumber1 = info1.getLogicalChannelNumber();
                Integer channelNumber2 = info2.getLogicalChannelNumber();
                int returnValue = 0;
                if( (sortType == SORT_CHANNELNUMBER_DESC_TYPE) || (sortType == SORT_CHANNELNUMBER_ASC_TYPE)) {
                    Comparable<Integer> y, x;
                    if (channelNumber1 != null) {
                        y = channelNumber1;
                    } else {
                        if (sortType == SORT_CHANNELNUMBER_DESC_TYPE)
                            y = AppDelegate.NO_CHANNELNUMBER_EXIST_DESC;
                        else
                            y = AppDelegate.NO_CHANNELNUMBER_EXIST_ASC;
                    }
                    if (channelNumber2 != null) {
                        x = channelNumber2;
                    } else {
                        if (sortType == SORT_CHANNELNUMBER_DESC_TYPE)
                            x = AppDelegate.NO_CHANNELNUMBER_EXIST_DESC;
                        else
                            x = AppDelegate.NO_CHANNELNUMBER_EXIST_ASC;
                    }
                    // With 3 channels all at 99999, count is 3, which is not less than 3, so names
                    // are compared instead.
                    if (count < channelList.size()) {
                        if (sortType == SORT_CHANNELNUMBER_ASC_TYPE) {
                            returnValue = y.compareTo((Integer) x);
                        } else {
                            returnValue = x.compareTo((Integer) y);
                        }
                    } else {
                        if (sortType == SORT_CHANNELNUMBER_ASC_TYPE) {
                            returnValue = channelName1.compareTo(channelName2);
                        } else {
                            returnValue = channelName2.compareTo(channelName1);
                        }
                    }
                } else{
                    if (sortType == SORT_CHANNELNAME_ASC_TYPE)
                        returnValue = channelName1.compareTo(channelName2);
                    else//SORT_CHANNELNAME_DESC_TYPE
                        returnValue = channelName2.compareTo(channelName1);
                }

                return returnValue;
            }

        };

        Collections.sort(channelList, sortChannelList);

        // Bubble pass over orderTemp only: the channels keep their new positions, and the existing
        // orderTemp values are redistributed so that they ascend along the sorted list. Example:
        // orderTemp values 3,1,2 become 1,2,3 in list order.
        boolean n;
        if(channelList.size() > 1) {
            do {
                n = false;
                for (int j = 0; j < channelList.size() - 1; ++j) {
                    TvnbChannel ch1 = channelList.get(j);
                    TvnbChannel ch2 = channelList.get(j + 1);

                    if (ch1.orderTemp > ch2.orderTemp) {
                        int tmp = ch2.orderTemp;
                        ch2.orderTemp = ch1.orderTemp;
                        ch1.orderTemp = tmp;

                        n = true;
                    }
                }
            } while (n);
        }

        // Stores the flag read by init, so reloadData applies the sort again after a restart.
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
        preference.edit().putBoolean("channelSort", isChannelSorted).commit();
        count = 0;
    }

    private final static boolean DO_SORT = true;
    public void printListDebug(String title, List<TvnbChannel> list) {
    }

    /**
     * Orders channels by ascending LCN, then by name ignoring case. Channels without an LCN carry
     * 99999 and therefore land at the end.
     */
    private final Comparator<TvnbChannel> LCN_NAME_SORT = new Comparator<TvnbChannel>() {
        @Override
        public int compare(TvnbChannel lhs, TvnbChannel rhs) {
            return lhs.getT1ChannelInfo().logicalChannelNumber > rhs.getT1ChannelInfo().logicalChannelNumber ? 1 :
                    lhs.getT1ChannelInfo().logicalChannelNumber < rhs.getT1ChannelInfo().logicalChannelNumber ? -1 :
                    lhs.getName().compareToIgnoreCase(rhs.getName());
        }
    };

    /**
     * Puts channels with a positive sequence number before those with 0, then orders by ascending
     * sequence number.
     */
    private final Comparator<TvnbChannel> SEQ_SORT = new Comparator<TvnbChannel>() {
        @Override
        public int compare(TvnbChannel lhs, TvnbChannel rhs) {
            return lhs.getT1ChannelInfo().sequenceNo > 0 && rhs.getT1ChannelInfo().sequenceNo == 0 ? -1 :
                    lhs.getT1ChannelInfo().sequenceNo == 0 && rhs.getT1ChannelInfo().sequenceNo > 0 ? 1 :
                    lhs.getT1ChannelInfo().sequenceNo > rhs.getT1ChannelInfo().sequenceNo ? 1 :
                    lhs.getT1ChannelInfo().sequenceNo < rhs.getT1ChannelInfo().sequenceNo ? -1 : 0;
        }
    };

    /**
     * Orders one tab list in place. If the first channel already has a sequence number and
     * ignoring is off, sequence order is trusted. Otherwise a new order is built and numbered from
     * 1, then saved to the engine.
     */
    public void sortBySeqNo(List<TvnbChannel> list, int type) {
        BNLogger.w("DEBUG", "sortBySeqNo! list size:%d/type:%d", list.size(), type);
        boolean existLCN = false;

        // DO_SORT is a constant true, so the method always goes on to sort.
        if (!DO_SORT) return;

        // An empty list leaves the LCN flags for its tab unchanged.
        if (list.size() > 0) {
            if (type == VIDEO_TAB_SELECTED) {
                EXIST_LCN_CHANNEL = false;
            } else {
                EXIST_LCN_RADIO = false;
            }

            // Stops at the first channel with a real LCN. That sets existLCN and the
            // existsChannelLCN or existsRadioLCN flag for the tab.
            for (TvnbChannel ch : list) {
                // 99999: no logical channel number assigned
                if (ch.getT1ChannelInfo().logicalChannelNumber != 99999) {
                    if (type == VIDEO_TAB_SELECTED) {
                        EXIST_LCN_CHANNEL = true;
                    } else {
                        EXIST_LCN_RADIO = true;
                    }
                    existLCN = true;
                    break;
                }
            }

            printListDebug("ORIGINAL", list);

            // Only the first entry is checked. A list whose first channel is numbered is treated
            // as fully numbered.
            if (list.get(0).getT1ChannelInfo().sequenceNo > 0 && !DO_IGNORE_SEQNO_IN_SORTING) {
                BNLogger.w("DEBUG", "sort by sequence number:sequence number is assigned");
                Collections.sort(list, new Comparator<TvnbChannel>() {
                    @Override
                    public int compare(TvnbChannel lhs, TvnbChannel rhs) {
                        return lhs.getT1ChannelInfo().sequenceNo > rhs.getT1ChannelInfo().sequenceNo ? 1 :
                                lhs.getT1ChannelInfo().sequenceNo < rhs.getT1ChannelInfo().sequenceNo ? -1 : 0;
                    }
                });
            } else {
                // Without any real LCN, the order from the engine is kept as it is before
                // duplicates are handled.
                if (existLCN) {
                    BNLogger.w("DEBUG", "sort by LCN");
                    Collections.sort(list,LCN_NAME_SORT );
                    printListDebug("LCN & Name SORT", list);
                }

                BNLogger.w("DEBUG", "Let channel down signal bad");
                // Collects weaker duplicates of the same LCN and name, which are appended at the
                // end of the list.
                List<TvnbChannel> lowPriorityList = new ArrayList<TvnbChannel>();

                // For each channel, later channels with the same LCN and a case-insensitively
                // equal name are found. The stronger signal keeps position i and the weaker one is
                // moved to the low-priority list. The j-- keeps the scan correct after a removal
                // shifts the elements left.
                for (int i = 0; i < list.size() - 1; ++i) {
                    TvnbChannel riceChannel = list.get(i);

                    int lcn = riceChannel.getT1ChannelInfo().logicalChannelNumber;
                    String channelName = riceChannel.getName();

                    for (int j = i + 1; j < list.size(); ++j) {
                        TvnbChannel deformityLcnChannel = list.get(j);

                        if (deformityLcnChannel.getT1ChannelInfo().logicalChannelNumber == lcn && deformityLcnChannel.getName().equalsIgnoreCase(channelName)) {
                            // Example: A at i has signal 10 and B at j has signal 20. B replaces A
                            // at i, B's old slot is removed, and A goes to the low-priority list.
                            // Later comparisons then use B's signal.
                            if (deformityLcnChannel.getT1ChannelInfo().signalStrength > riceChannel.getT1ChannelInfo().signalStrength) {
                                list.remove(i);
                                list.add(i, deformityLcnChannel);
                                list.remove(j--);

                                lowPriorityList.add(riceChannel);
                                riceChannel = deformityLcnChannel;
                            } else {
                                list.remove(j--);
                                lowPriorityList.add(deformityLcnChannel);
                            }
                        }
                    }
                }

                // Weaker duplicates are appended in the order found, so they sort after every
                // primary channel.
                if (lowPriorityList.size() > 0) {
                    list.addAll(lowPriorityList);
                }
                printListDebug("Duplicated channel ordering", list);


                BNLogger.w("DEBUG", "set sequence number");
                // Renumbers from 1 in the final order. Example: a list of 4 gets sequence numbers
                // 1, 2, 3, 4. These numbers are written into the shared T1ChannelInfo objects,
                // which are also referenced from channelList.
                for (int i = 0; i < list.size(); ++i) {
                    list.get(i).getT1ChannelInfo().sequenceNo = i + 1;
                }

                // Ignoring is a one-shot request, so the next sort trusts the new numbers. The
                // full channelList, not only this tab list, is then sent to the engine.
                DO_IGNORE_SEQNO_IN_SORTING = false;
                saveChannelListToEngine(false);
            }
        }
    }

    public void setSelectedTabType(int selectedTabType) {
        this.selectedTabType = selectedTabType;
    }

    public int getSelectedTabType() {
        return selectedTabType;
    }

    /**
     * Also persists the play type, so initData restores it at the next start.
     */
    public void setSelectedPlayType(int selectedPlayType) {
        preference.setSelectedPlayType(selectedPlayType);
        this.selectedPlayType = selectedPlayType;
    }

    public int getSelectedPlayType() {
        return selectedPlayType;
    }

    public void setIsEpgBack(boolean set){
        isEpgBack = set;
    }

    public boolean isEpgBack(){
        return isEpgBack;
    }

    /**
     * Looks for the channel with this frequency and program number, first in the video list and
     * then in the radio list. It returns the index within the matching list and switches the play
     * and tab type to that list. It returns -1 and changes nothing when there is no match.
     */
    public int findMatchedChannelIndex(int frequency, int programNumber) {
        int idx = 0;
        int retValue = -1;

        List<TvnbChannel> videoChannelList = getChannelList(VIDEO_TAB_SELECTED);
        List<TvnbChannel> radioChannelList = getChannelList(RADIO_TAB_SELECTED);

        for (TvnbChannel tmpTvnbChannel : videoChannelList) {
            if (frequency == tmpTvnbChannel.getFrequency() && programNumber == tmpTvnbChannel.getProgramNumber()) {
                retValue = idx;
                setSelectedPlayType(VIDEO_TAB_SELECTED);
                setSelectedTabType(VIDEO_TAB_SELECTED);
                break;
            }
            idx++;
        }
        // idx is reset so the radio index counts from 0 within the radio list.
        if (retValue == -1) {
            idx = 0;
            for (TvnbChannel tmpTvnbChannel : radioChannelList) {
                if (frequency == tmpTvnbChannel.getFrequency() && programNumber == tmpTvnbChannel.getProgramNumber()) {
                    retValue = idx;
                    setSelectedPlayType(RADIO_TAB_SELECTED);
                    setSelectedTabType(RADIO_TAB_SELECTED);
                    break;
                }
                idx++;
            }
        }
        return retValue;
    }

 //////////////////////////////////////
    // Shared Frequency : Start
    //////////////////////////////////////
    private List<Handler> sharedChangedHandlerList = new ArrayList<Handler>();

    /**
     * Access to the handler list is synchronized, so registering and removing can happen from
     * different threads.
     */
    public void registerSharedFrequencyChangedHandler(Handler handler) {
        if (handler != null) {
            synchronized (sharedChangedHandlerList) {
                sharedChangedHandlerList.add(handler);
            }
        }
    }

    public void unregisterSharedFrequencyChangedHandler(Handler handler) {
        if (handler != null) {
            synchronized (sharedChangedHandlerList) {
                sharedChangedHandlerList.remove(handler);
            }
        }
    }

    public long shiftedTime = 0;
    public int sharedFrequency = 0;
    public int sharedProgramNumber = 0;

    public int getSharedFrequency() {
        return sharedFrequency;
    }

    public int getSharedProgramNumber() {
        return sharedProgramNumber;
    }

    public void setSecondaryMode(boolean set) {
        this.secondaryMode = set;
    }

    public boolean isSecondaryMode() {
        return false;
    }

    public void setRecodedFileOnly(boolean set){
        recodedFileOnly = set;
    }

    public boolean isRecodedFileOnly() {
        return recodedFileOnly;
    }

    /**
     * A negative index gives null. Otherwise the channel comes from the list of the current tab
     * type, and an index out of range throws.
     */
    public TvnbChannel getEpgList(int idx) {
        TvnbChannel channel = null;
        if (idx < 0)
            return channel;

        channel = getChannelList(selectedTabType).get(idx);

        return channel; // set for engine tuning
    }

    public TvnbChannel getCurrentChannel() {
        return currentChannel;
    }

    /**
     * Matches on the program number together with the current channel's frequency. It returns null
     * when no channel is current or nothing matches, and it searches the full list, hidden
     * channels included.
     */
    public TvnbChannel getChannelByService(int service_num){

        if(currentChannel != null){
            DVBTChannelKey currChKey = (DVBTChannelKey)currentChannel.getKey();

            for(TvnbChannel ch:channelList){
                if(service_num != ((DVBTChannelKey) ch.getKey()).programNumber
                        || currChKey.frequency != ((DVBTChannelKey) ch.getKey()).frequency){
                    continue;
                }else{
                    return ch;
                }
            }
        }

        return null;
    }
    public int getCurrentChIndex() {
        return currentChIndex;
    }
    public boolean isSBMain() {
        return isSBMain;
    }

    public boolean isQASupport() {
        return isQASupport;
    }

    public boolean isExternalMetadata() {
        return isExternalMetadata;
    }

    public boolean isDVBT2LogoDisplayMode() {
        return isDVBT2LogoDisplayMode;
    }

    ////////////////////////////////////////////////////
    // Preference data : start
    ////////////////////////////////////////////////////
    public boolean isDeviceNotconnect(){ return isDeviceNotconnect; }
    public void setIsDeviceNotconnect(boolean set){ isDeviceNotconnect = set; }

    public void setIsBluetoothShow(boolean val) {
        preference.setBluetoothMsgShow(val);
        isBluetoothMsgShow = val;
    }
    public boolean isBluetoothMsgShow() {
        return isBluetoothMsgShow;
    }

    public void setIsUnderJellyBeanAlertMsgShow(boolean val) {
        preference.SetIsUnderJellyBeanMsgShow(val);
        showUnderJellyBeanMsg = val;
    }

    public boolean isUnderJellyBeanAlertMsgShow() {
        return showUnderJellyBeanMsg;
    }

    public void setHasEverPaired(boolean val) {
        preference.setHasEverPaired(val);
        hasEverPaired = val;
    }
    public boolean hasEverPaired() {
        return hasEverPaired;
    }

    public void setIsHdChannelShow(boolean val) {
        preference.setHdChannelMsgShow(val);
        isHdChannelMsgShow = val;
    }
    public boolean isHdChannelMsgShow() {
        return isHdChannelMsgShow;
    }

    public void setAutoRotate(boolean val) {
        preference.setAutoRotate(val);
        isAutoRotate = val;
    }
    public boolean getAutoRotate() {
        return isAutoRotate;
    }

    public void setBackgroundPlayMode(boolean val) {
        preference.setBackgroundPlayMode(val);
        isBackgroundPlayMode = val;
    }
    public boolean getBackgroundPlayMode() {
        return isBackgroundPlayMode;
    }

    Method methodSetEnableHWDecoding = null;
    Method methodGetEnableHWDecoding = null;

    /**
     * Looks up both decoder methods by name among the engine class's declared methods and caches
     * them in the two fields. It returns true only when both were found.
     */
    private boolean retrieveHardwareDecoderAPI() {
        boolean bRetValue = false;
        if (engine != null) {

            Method[] wmMethods = (Method[]) engine.getClass().getDeclaredMethods();
            for (Method method : wmMethods){
            if (method.getName().equals("setEnableHWDecoding"))
                methodSetEnableHWDecoding = method;
            if (method.getName().equals("getEnableHWDecoding"))
                methodGetEnableHWDecoding = method;
            if (methodSetEnableHWDecoding != null &&
                        methodGetEnableHWDecoding != null)
                break;
            }

            if ((methodSetEnableHWDecoding != null) &&
                        (methodGetEnableHWDecoding != null)) {
                bRetValue = true;
            }
        }
        return bRetValue;
    }
    public void setHardwareCodecMode(boolean val) {
        // the decoder API is looked up by reflection since the engine may not export it
        if (engine != null && retrieveHardwareDecoderAPI()) {
            try {
                methodSetEnableHWDecoding.invoke(engine, val);
                // The state is read back from the engine after setting it, so the stored
                // preference reflects what the engine accepted, not just the requested value.
                isHardwareCodecOn = (Boolean) methodGetEnableHWDecoding.invoke(engine, (Object[]) null);
                getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean(PREF_KEY_HARDWARE_DECODER_MODE_STATE, isHardwareCodecOn)
                        .commit();
            } catch (ClassCastException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the persisted state rather than asking the engine. It defaults to false when the
     * preference was never written.
     */
    public boolean getHardwareCodecMode() {
        isHardwareCodecOn = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                            .getBoolean(PREF_KEY_HARDWARE_DECODER_MODE_STATE, false);
        return isHardwareCodecOn;
    }

    /**
     * Hardware decoding is reported as supported from API level 16 upward.
     */
    public boolean isHardwareDecoderSupported() {
        return Build.VERSION.SDK_INT >= 16 ? true : false;
    }

    public void setCurrentChannel(TvnbChannel channel) {
        currentChannel = channel;
    }

    /**
     * With bSavePrevCode set, the outgoing code is stored first, so restoreSelectedCountryCode can
     * return to it. The new code is then pushed to the preferences and to CountryChannelListInfo.
     */
    public void setSelectedCountryCode(String code, boolean bSavePrevCode) {
        if (bSavePrevCode) {
            SharedPreferences.Editor prefEditor = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
            prefEditor.putString(PREF_KEY_PREVIOUS_COUNTRY_CODE, selectedCountryCode);
            prefEditor.commit();
        }

        selectedCountryCode = code;
        preference.setSelectedCountryCode(selectedCountryCode);
        CountryChannelListInfo.setSelectedCountryCode(code);
    }

    /**
     * Falls back to the current code when no previous code is stored, and does not overwrite the
     * stored previous code.
     */
    public void restoreSelectedCountryCode() {
        String previousCode = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(PREF_KEY_PREVIOUS_COUNTRY_CODE, selectedCountryCode);
        setSelectedCountryCode(previousCode, false);
    }

    public String getSelectedCountryCode() {
        return selectedCountryCode;
    }

    /**
     * Resets record-only mode, points at the new storage directory and metadata file, creates the
     * directory when it is missing, and reloads the file list from the metadata.
     */
    public void initializeRecordFileInfo(File recordLocation, String metadataFileName) {
        recordFileOnlyMode = false;
        recordFileList = null;

        recordFileLocation = recordLocation;
        recordingMetadataFilename = metadataFileName;

        if (!recordFileLocation.exists()) {
            recordFileLocation.mkdir();
        }
        loadRecordFileList();
    }

    public void setEngineDumpTsPath() {
        File logDir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile()
                + File.separator + "TivizenDump");

        if (!logDir.exists()) {
            if (logDir.mkdir()) {
                engine.setDumpTsPath(logDir.getAbsolutePath() + "/");
            }
        } else {
            engine.setDumpTsPath(logDir.getAbsolutePath() + "/");
        }
    }

    /**
     * Builds a recording entry from the current channel and the EPG program airing now, stamped
     * with the given air time.
     */
    public FileProgram buildNewFileProgram(long currentAirTimeMilli) {
        TvnbChannel currCh = getCurrentChannel();
        FileProgram res = new FileProgram(currCh, getCurrentEpgProgram(currentChIndex, selectedPlayType));
        res.setRecordAtAirtimeMilli(currentAirTimeMilli);

        return res;
    }

    private String composeRecordingMetadataFilepath() {
        return recordFileLocation.getAbsolutePath() + File.separator + recordingMetadataFilename;
    }

    private String composeRecordingMetadataBackupFilePath(){
        return recordFileLocation.getAbsolutePath() + File.separator + "ProgramMetadataBackup.dat";
    }

    public String composeRecordingFilepath(FileProgram pgm) {
        BNLogger.i(TAG, "xxx" + String.format("%s%s%s", recordFileLocation.getAbsolutePath(), File.separator, pgm.getFilename()));
        return String.format("%s%s%s", recordFileLocation.getAbsolutePath(), File.separator, pgm.getFilename());
    }

    /**
     * Replaces the last three characters of the recording's name with ".png" in the same
     * directory. Example: "abc.ts" becomes "abc.png". Names shorter than 3 characters give null.
     */
    public String composeThumbnailFilepath(FileProgram pgm) {
        String thumbFilepath = null;
        String filename = pgm.getFilename();

        if (filename != null && filename.length() < 3) {
            return null;
        }

        filename = filename.substring(0, filename.length() - 3);
        thumbFilepath = String.format("%s%s%s.png", recordFileLocation.getAbsolutePath(), File.separator, filename);

        return thumbFilepath;
    }

    /**
     * Gives an empty string when no channel is current. Otherwise it gives "file=<path>; " plus
     * the channel's tune string, with "isAudioOnly=1; " inserted for radio channels.
     */
    public String composeRecordingFilePrepareString(FileProgram pgm) {
        TvnbChannel curr = getCurrentChannel();
        return ((curr == null) ? "" :
                    (curr.isAudioOnly()) ? String.format("file=%s; isAudioOnly=1; %s", composeRecordingFilepath(pgm), curr.getKey().toTuneString()) :
                                        String.format("file=%s; %s", composeRecordingFilepath(pgm), curr.getKey().toTuneString()));
    }

    public String composeRecordingFilePlayString(FileProgram pgm) {
        return String.format("file=%s", composeRecordingFilepath(pgm));
    }

    /**
     * Index -1 clears the current channel. Other indices pick from the list of selectedPlayType,
     * not selectedTabType. Any failure, such as an index out of range or a null list, resets to -1
     * with no channel. The resulting index is persisted in every case.
     */
    public void setCurrentChInfo(int currentChannelIndex) {
        BNLogger.i(TAG, "Current channel index = %d", currentChannelIndex);

        currentChIndex = currentChannelIndex;
        try {
            if (currentChIndex == -1)
                setCurrentChannel(null);
            else {
                if (channelList != null && channelList.size() > 0) {
                    setCurrentChannel(getChannelList(selectedPlayType).get(currentChIndex));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            setCurrentChannel(null);
            currentChIndex = -1;
        }
        preference.setCurrentChIndex(currentChIndex);
    }

    public void setCurrentFlIndex(int currentFileIndex) {
        currentFlIndex = currentFileIndex;
        preference.setCurrentFlIndex(currentFlIndex);
    }

    public int getCurrentFlIndex() {
        return currentFlIndex;
    }

    public void setAirPlaymode(boolean b) {
        isAirPlayMode = b;
    }

    public boolean isAirPlaymode() {
        return isAirPlayMode;
    }

    public void setIsIplugDevice(boolean b) {
        isIplugDevice = b;
    }

    public boolean isIplugDevice() {
        return isIplugDevice;
    }

    public void setPreviousCS(String previousCS) {
        this.previousCS = previousCS;
    }

    public String getPreviousCS() {
        return this.previousCS;
    }

    /**
     * Returns null for a negative index, a null list or a failed lookup. Otherwise it records the
     * air time and prunes programs that already ended before returning the channel's live EPG
     * list.
     */
    public TvnbChannel.TvnbEpgProgramList getCurrentEpgProgramList(int idx, int selectedType) {

        TvnbChannel channel = null;
        TvnbChannel.TvnbEpgProgramList epgProgList = null;

        if (idx < 0 || getChannelList(selectedType) == null) {
            return epgProgList;
        }

        try {
            channel = getChannelList(selectedType).get(idx);
            if (channel == null) {
                return epgProgList;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return epgProgList;
        }

        // Passing false means 0 comes back when no air time is known yet, and that 0 is stored as
        // the EPG current time.
        long currentAirTimeMilli = getAirTimeMilli(false);
        setEpgCurrentTimeMilli(currentAirTimeMilli);

        epgProgList = channel.getEpgProgramList();
        epgProgList.cleanUpPastProgram(currentAirTimeMilli); // drop programs that already ended

        return epgProgList;
    }

    public void setCurrentEpgProgram(TvnbEpgProgram prog) { //Add a program to the current channel's EPG list
        TvnbChannel channel = getCurrentChannel();

        if (channel != null) {
            TvnbChannel.TvnbEpgProgramList epgProgList = channel.getEpgProgramList();
            epgProgList.add(prog);
        }
    }

    public void insertEpgProgram( TvnbEpgProgram prog){
        TvnbChannel channel = getCurrentChannel();

        if (channel != null) {
            TvnbChannel.TvnbEpgProgramList epgProgList = channel.getEpgProgramList();
            epgProgList.insert(prog);
        }
    }

    /**
     * Sets how far playback lags live. getCurrentAirTime subtracts it, and getAirTimeMilli also
     * subtracts it when it measures a new diff.
     */
    public void setShiftedTime(long val) {
        airTimeShiftMilli = val;
    }

    public long getShiftedTime() {
        return airTimeShiftMilli;
    }

    /**
     * Finds the program airing at the current air time, falling back to system time. It returns
     * null when the channel has no EPG entries.
     */
    public TvnbEpgProgram getCurrentEpgProgram(int idx, int selectedTab) {
        TvnbEpgProgram epgProgram = null;

        long currentAirTimeMilli = getAirTimeMilli(true);

        TvnbChannel.TvnbEpgProgramList epgProgramList = getCurrentEpgProgramList(idx, selectedTab);
        if (epgProgramList != null) {
            if (epgProgramList.size() > 0) {
                epgProgram = epgProgramList.getCurrentProgram(currentAirTimeMilli);
            }
        }

        return epgProgram;
    }

    public TvnbEpgProgram getCurrentEpgProgram(int idx, int selectedTab, int diffSeconds) {      
        TvnbEpgProgram epgProgram = null;
        // Looks ahead or back by diffSeconds. Example: diffSeconds 30 adds 30,000 ms to the air
        // time before the lookup.
        long currentAirTimeMilli = getAirTimeMilli(true) + (diffSeconds * 1000L);
        
        TvnbChannel.TvnbEpgProgramList epgProgramList = getCurrentEpgProgramList(idx, selectedTab);
        
        if (epgProgramList != null) {
            if (epgProgramList.size() > 0) {
                epgProgram = epgProgramList.getCurrentProgram(currentAirTimeMilli);
            }
        }
        
        return epgProgram;
    }

    /**
     * Sends the full channelList to the engine as list 1. With the flag set, the edited orderTemp
     * is first copied into sequenceNo. Each channel's temp-hidden state becomes its real hidden
     * state before its info is added.
     */
    public void saveChannelListToEngine(boolean renewSequnceNumberFromOrderTemp) {
        if (channelList == null || channelList.size() == 0) return;

        if (renewSequnceNumberFromOrderTemp) {
            for (TvnbChannel ch : channelList) {
                ch.getT1ChannelInfo().sequenceNo = ch.orderTemp;
            }
        }

        T1ChannelListRetriever t1ChList = new T1ChannelListRetriever();
        t1ChList.standard = BREngineAdapter.getChannelListStandard();

        for (TvnbChannel ch : channelList) {
            Thread.yield();
            ch.setHidden(ch.isTempHidden());
            t1ChList.addChannelInfo(ch.getT1ChannelInfo());
            BNLogger.w("CHANNEL","%s, %d from saveChannelListToEngine()", ch.getName(),ch.getT1ChannelInfo().sequenceNo);
        }

        // The count must match the number of infos added above. A failed engine save is only
        // logged, and the local list keeps its changes.
        t1ChList.count = channelList.size();
        if (!engine.setChannelList(1, t1ChList)) {

            BNLogger.e(TAG, "Fail to save channel list to BREngine");
        }
    }

    /**
     * Marks the video channel at currentChIndex as HD and sends the whole list to the engine. If
     * that channel is already HD it returns without saving.
     */
    public void setHdChannelInfoToEngine() {
        if (channelList == null || channelList.size() == 0) return;

        T1ChannelListRetriever t1ChList = new T1ChannelListRetriever();
        t1ChList.standard = BREngineAdapter.getChannelListStandard();

        String hdKeyChannel = null;
        int nChIndex = 0;
        // currentChIndex is an index into the video list, so the channel's key is taken from there
        // and then matched in the full list by its string form.
        for (TvnbChannel ch : videoChannelList) {
            Thread.yield();
            if (nChIndex == currentChIndex) {
                hdKeyChannel = ch.getKey().toString();
                break;
            }
            nChIndex++;
        }
        for (TvnbChannel ch : channelList) {
            Thread.yield();
            if (hdKeyChannel != null && hdKeyChannel.equals(ch.getKey().toString())) {
                if (ch.isHdChannel())
                    return;
                ch.setHdChannel(true);
            }
            t1ChList.addChannelInfo(ch.getT1ChannelInfo());
            nChIndex++;
        }

        t1ChList.count = channelList.size();
        if (!engine.setChannelList(1, t1ChList)) {
            BNLogger.e(TAG, "Fail to save channel list to BREngine");
        }
    }

    /**
     * In AUTO mode it pages the list out of the engine and wraps each info in a TvnbChannel. It
     * returns null on any engine error or on an empty result, so callers keep their list. Other
     * modes give an empty list.
     */
    public List<TvnbChannel> retrieveChannelList(TvnbPreference.ChannelModeType channelMode) {

        List<TvnbChannel> listData = new ArrayList<TvnbChannel>();
        if (channelMode == TvnbPreference.ChannelModeType.AUTO) { //Engine ChannelList Retrieve
            BNLogger.i(TAG, "trying retrieve channel list from engine");

            T1ChannelListRetriever listRetriever = new T1ChannelListRetriever();
            listRetriever.standard = BREngineAdapter.getChannelListStandard();
            // Page size for the retriever. The loop below keeps requesting pages until remain
            // reaches 0.
            listRetriever.count = 10;

            if (!engine.getChannelListFirst(listRetriever)) {
                BNLogger.w(TAG, "error during getChannListFirst(). keep previous channel list");
                return null;
            }

            // Sequence: getChannelListFirst, then getChannelListNext while remain is above 0, then
            // getChannelListEnd. When Next fails, End is still called before returning null.
            while (true) {
                if (listRetriever.remain == 0) {
                    if (!engine.getChannelListEnd(listRetriever)) {
                        BNLogger.w(TAG, "error during getChannelListEnd(). keep previous channel list");
                        return null;
                    }
                    break;
                }

                if (!engine.getChannelListNext(listRetriever)) {
                    BNLogger.w(TAG, "error during getChannelListNext(). keep previous channel list");
                    engine.getChannelListEnd(listRetriever);
                    return null;
                }
            }

            if (listRetriever.getChannelList() != null && listRetriever.getChannelList().size() > 0) {
                for (T1ChannelInfo channelInfo : listRetriever.getChannelList()) {
                    listData.add(new TvnbChannel(channelInfo));
                }
                BNLogger.i(TAG, "total %d channels founded from engine", listData.size());
            } else {
                BNLogger.w(TAG, "retrieved channel list was empty. keep previous channels.");
                return null; // not to zero out the displa..y
            }
        }

        // EPG loading runs on the list already held in channelList, not on the list just
        // retrieved, and it runs on a background thread.
        if (channelList != null && channelList.size() > 0) { //EPG Data Retrieve from List
            BNLogger.i(TAG, "Retrieve EPG: Call retrieveAll");
            retrieveEpgProgramListAll(); //CurrentChannel EPG Data
        }
        
        return listData;
    }

    /**
     * Starts a background thread that fetches the EPG for every channel and returns true at once,
     * without waiting. Errors are logged inside the thread.
     */
    public boolean retrieveEpgProgramListAll() {
        Thread updateUIThread = new Thread(new Runnable() {
            @Override
            public void run() {
                long startTimeMilli = SystemClock.uptimeMillis();

                try {
                    if (getAirTimeMilli(true) != 0
                            && channelList != null && channelList.size() > 0) {
                        for (TvnbChannel ch : channelList) {
                            retrieveEpgProgramList(ch);
                        }
                    }
                } catch (Exception e) {
                    BNLogger.e(TAG, "AAA: updateUIEpg Thread Error : " + e.getMessage());
                }

            }
        });

        updateUIThread.start();

        return true;
    }
    /**
     * Returns false for a negative service number or when no air time can be obtained. It returns
     * true otherwise, even when no channel matches the service on the current frequency.
     */
    public boolean retrieveEpgProgramListByService(int service_num) {
        if(service_num < 0)
            return false;

        TvnbChannel ch;
        if(getAirTimeMilli(true) == 0) { //Air Time Diff(channel)
            BNLogger.w(TAG, "AAA: air time was not detected. skip EPG retrieving");
            return false;
        }

        ch = getChannelByService(service_num);
        if (ch != null) {
            BNLogger.w("DEBUG", "SERVICE ID:%d / name:%s", service_num, ch.getName());
            retrieveEpgProgramList(ch);
            return true;
        }

        return true;
    }

    /**
     * Pages up to 50 events at a time for one channel. Only a failed first request clears its EPG.
     * Failures in Next or End, or an empty result, leave the previous programs in place and return
     * false.
     */
    public boolean retrieveEpgProgramList(TvnbChannel ch) {
        if (ch == null) {
            Log.w(TAG, "channel is null.");
            return false;
        }

        T1EpgListRetriever listRetriever = new T1EpgListRetriever();
        listRetriever.standard = BREngineAdapter.getChannelListStandard();
        listRetriever.count = 50;

        // Uses the same First, Next and End protocol as the channel list, and End is still called
        // after a failed Next.
        if (!engine.getEpgListFirst(ch.getKey().toTuneString(), listRetriever)) {
            Log.w(TAG, "@@ Error during getEpgListNext(). clear program list");
            ch.clearEpgProgramList();
            return false;
        }

        while (true) {
            if (listRetriever.remain == 0) {
                if (!engine.getEpgListEnd(listRetriever)) {
                    Log.w(TAG, "@@ Error during getEpgListEnd(). keep previous program list");
                    return false;
                }
                break;
            }

            if (!engine.getEpgListNext(listRetriever)) {
                Log.w(TAG, "@@ Error during getEpgListNext(). keep previous program list");
                engine.getEpgListEnd(listRetriever);
                return false;
            }
        }

        List<T1EventInfo> listData = listRetriever.getEventList();
        if (listData != null && listData.size() > 0) {
            ch.setEpgProgramList(listData);
            return true;

        }
        return false;

    }

    /**
     * Writes the whole recordFileList with Java serialization to the metadata file, replacing its
     * content. Errors are logged and not rethrown.
     */
    public void saveRecordFileList() {
        FileOutputStream fo = null;
        ObjectOutputStream oo = null;

        try {
            fo = new FileOutputStream(composeRecordingMetadataFilepath());
            oo = new ObjectOutputStream(fo);
            oo.writeObject(recordFileList);
        } catch (Exception e) {
            e.printStackTrace();
            BNLogger.e(TAG, "Exception catched during saving recording metadata - %s", e.getMessage());
        } finally {
            if (oo != null) {
                try {
                    oo.close();
                } catch (Exception e) {
                }
            }
            if (fo != null) {
                try {
                    fo.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Rebuilds recordFileList from the metadata file. Every exception is caught, so recordFileList
     * stays a list, empty or partly filled, and is never null.
     */
    private void loadRecordFileList() {

        FileInputStream fi = null;
        ObjectInputStream oi = null;
        try {
            recordFileList = new FileProgramList();

            File f=new File(composeRecordingMetadataFilepath());

            File fBackup = new File(composeRecordingMetadataBackupFilePath());

            // A zero-length metadata file is deleted. Without a non-empty backup the load gives up
            // with an empty list. Otherwise the backup is copied over ProgramMetadata.dat in the
            // directory named by the "Storage" preference.
            if ( f.exists() && f.length() == 0) { // empty metadata file: restore it from the backup
                f.delete();

                if (fBackup.length() == 0 || !fBackup.exists()) {
                    throw new FileNotFoundException();
                } else {
                    SharedPreferences sf = PreferenceManager.getDefaultSharedPreferences(this);
                    String temp = sf.getString("Storage", "");

                    final File originDir = new File(temp + File.separator + "ProgramMetadata.dat");
                    final File backup = new File(temp + File.separator + "ProgramMetadataBackup.dat");
                    try {
                        if (backup.length() != 0) {
                            copy(backup, originDir);
                            Log.i(TAG,"COPY CALLED");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // If no metadata file exists at this point, the FileNotFoundException ends the load
            // through the generic catch.
            fi = new FileInputStream(f);

            try{
                oi = new ObjectInputStream(fi);
            }catch(EOFException e){ //FileDescriptor EOFException
                throw e;
            }

            FileProgramList savedList = new FileProgramList();

            try{
                Log.i(TAG, "++++++++++++++++++++++++++++File opened");
                Object temp = oi.readObject();
                // Lists serialized by two other package variants are converted entry by entry into
                // this package's FileProgram, passing true for the eighth constructor argument.
                if(temp instanceof kr.co.brivivex.tivizen.OnesegPhoneUsb.data.FileProgramList){
                    BNLogger.w(TAG, "readObject is of type kr.co.brivivex.tivizen.OnesegPhoneUsb.data.FileProgramList");
                    kr.co.brivivex.tivizen.OnesegPhoneUsb.data.FileProgramList otherFileList =
                            (kr.co.brivivex.tivizen.OnesegPhoneUsb.data.FileProgramList)temp;
                    for (int i = 0; i < otherFileList.size(); i++) {
                        kr.co.brivivex.tivizen.OnesegPhoneUsb.data.FileProgram p =
                                otherFileList.get(i);
                        savedList.add(new FileProgram(p.getLogicalChannelNumber(), p.getFilename(), p.getChannelName(), p.getProgramName(), p.getDescription(), p.getEpgStartTimeMilli(), p.getEpgEndTimeMilli(), true, p.isAudioOnly(), p.isEmptyEpg(), p.getRecordDurationMilli(),p.getLastPlayPosition(),p.isWatched(),p.isWatchCompleted()));
                    }
                }else if(temp instanceof kr.co.brivivex.tivizen.OnesegPhoneWifi.data.FileProgramList){
                    BNLogger.w(TAG, "readObject is of type kr.co.brivivex.tivizen.OnesegPhoneWifi.data.FileProgramList");
                    kr.co.brivivex.tivizen.OnesegPhoneWifi.data.FileProgramList otherFileList =
                            (kr.co.brivivex.tivizen.OnesegPhoneWifi.data.FileProgramList)temp;
                    for (int i = 0; i < otherFileList.size(); i++) {
                        kr.co.brivivex.tivizen.OnesegPhoneWifi.data.FileProgram p =
                                otherFileList.get(i);
                        savedList.add(new FileProgram(p.getLogicalChannelNumber(), p.getFilename(), p.getChannelName(), p.getProgramName(), p.getDescription(), p.getEpgStartTimeMilli(), p.getEpgEndTimeMilli(), true, p.isAudioOnly(), p.isEmptyEpg(), p.getRecordDurationMilli(),p.getLastPlayPosition(),p.isWatched(),p.isWatchCompleted()));
                    }
                }else{
                    savedList = (FileProgramList)temp;
                }
            }catch(ClassCastException e){ //Class Cast Exception
                BNLogger.w(TAG, "e=" + e );
                // A list of a third variant's type fails the cast in the else branch. The file is
                // then reopened and read again as that type, and converted the same way.
                fi = new FileInputStream(composeRecordingMetadataFilepath());
                oi = new ObjectInputStream(fi);
                kr.co.brivivex.tivizen.DvbtEuPhoneUsb.data.FileProgramList otherFileList = (kr.co.brivivex.tivizen.DvbtEuPhoneUsb.data.FileProgramList)oi.readObject();
                for (int i = 0; i < otherFileList.size(); i++) {
                    kr.co.brivivex.tivizen.DvbtEuPhoneUsb.data.FileProgram p =
                            otherFileList.get(i);
                    savedList.add(new FileProgram(p.getLogicalChannelNumber(), p.getFilename(), p.getChannelName(), p.getProgramName(), p.getDescription(), p.getEpgStartTimeMilli(), p.getEpgEndTimeMilli(), true, p.isAudioOnly(), p.isEmptyEpg(), p.getRecordDurationMilli(),p.getLastPlayPosition(),p.isWatched(),p.isWatchCompleted()));
                }
            }catch(EOFException e){
                throw e;
            }

            // Only entries whose file name appears in the recording directory are kept, and each
            // entry stops at its first match.
            String[] filesOnDevice = recordFileLocation.getAbsoluteFile().list();

            boolean[] filesOnDeviceExistFlags = new boolean[filesOnDevice.length];

            for (FileProgram pgm : savedList) {
                for (int i = 0; i < filesOnDevice.length; i++) {
                    if (pgm.getFilename().equals(filesOnDevice[i])) {
                        recordFileList.add(pgm);
                        filesOnDeviceExistFlags[i] = true;
                        BNLogger.i(TAG, pgm.getChannelName() + " : " + pgm.getEpgStartTime() + " : " +  pgm.getRecordDurationHHMMStr());
                        break;
                    }
                }
            }
        }catch(EOFException e){ //FileDescriptor EOFException
            e.printStackTrace();
            Log.e(TAG, "######################################EOF EXCEPTION#############################");
            // do nothing
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "_______________________Exception_________________________________");
        } finally {
            if (oi != null) {
                try {
                    oi.close();
                } catch (IOException e) {
                }
            }
            if (fi != null) {
                try {
                    fi.close();
                } catch (IOException e) {
                }
            }
        }
    }
    /**
     * Copies src to dst with a 1024-byte buffer and overwrites dst. The streams are closed only
     * after a successful copy.
     */
    public void copy(final File src, final File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        byte[] buf = new byte[1024];
        int len;
        while( (len = in.read(buf)) >0 ) {
            out.write(buf, 0, len);
        }

        Log.i(TAG, "in = " + src.length() + ", out = " + dst.length());
        in.close();
        out.close();

    }
    /**
     * Asks the engine to delete the file and removes the entry from recordFileList. The metadata
     * file is not rewritten here; saveRecordFileList does that.
     */
    public void deleteRecordedFile(FileProgram arg){
        BNLogger.FUNCTION_START(TAG, arg);

        BNLogger.i(TAG, "Delete file : %s", composeRecordingFilepath(arg));

        T1Error error = new T1Error();
        engine.deleteRecordingFile(composeRecordingFilepath(arg), error);
        recordFileList.remove(arg);

        BNLogger.i(TAG, "Delete done");

        BNLogger.FUNCTION_RETURN(TAG);
    }

    private String composeFilePropertyString(String filepath) {
        return String.format("file=%s;mode=0;", filepath);
    }

    public void clearAirTimeDiffObtainFlag() {
        airTimeDiffObtained = false;
    }

    /**
     * Air time equals system time plus a diff measured once against the engine clock, minus the
     * time-shift offset. With isNeedSystemTime set, it falls back to system time minus the shift
     * when no diff exists, and otherwise returns 0.
     */
    public long getAirTimeMilli(boolean isNeedSystemTime) {//Tivizen Engine <-> Peridot
        if (airTimeDiffObtained && airTimeDiffValid) {
            return getCurrentAirTime();
        }
        if (!airTimeDiffObtained) { // need to get Tivizen
            long engineAirTimeMilli = engine.getAirTime() * 1000L;

            // Engine values below 365 days after the epoch, 31,536,000,000 ms, count as no air
            // time.
            if (engineAirTimeMilli < (365L * 24 * 3600 * 1000)) { // less than a year after the epoch: no valid air time from the engine
                // After clearAirTimeDiffObtainFlag, a diff measured earlier is still used when the
                // engine has no fresh time.
                if (airTimeDiffValid) return getCurrentAirTime();
                if (isNeedSystemTime) {
                    long systemTime = (new Date()).getTime();
                    return systemTime - getShiftedTime();
                } else {
                    return 0;
                }
            } else { // if engine returned air-time, use it
                Date now = new Date();
                // Example: the engine reports 100,000,000 s, which is 100,000,000,000 ms, the
                // system time is 99,999,990,000 ms, and the shift is 0. The diff is 10,000 ms, so
                // 5 s later getCurrentAirTime returns system time plus 10,000.
                nAirTimeDiff = (engineAirTimeMilli) - now.getTime() - getShiftedTime();

                airTimeDiffObtained = true;
                airTimeDiffValid = true;

                // The engine's date in GMT is given to clearPastEventInfo, with the month
                // converted from 0-based to 1-based.
                GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
                cal.setTimeInMillis(engineAirTimeMilli);
                int year = cal.get(java.util.Calendar.YEAR);
                int month = cal.get(java.util.Calendar.MONTH) + 1;
                int day = cal.get(java.util.Calendar.DATE);
                engine.clearPastEventInfo(year, month, day);
            }
        }

        return getCurrentAirTime();
    }

    /**
     * Note that the shift is subtracted here as well, although the stored diff already had the
     * shift at measuring time subtracted.
     */
    private long getCurrentAirTime(){
        Date now = new Date();
        long currentAirTime = now.getTime() + nAirTimeDiff;
        currentAirTime -= airTimeShiftMilli;
        return currentAirTime;
    }

    /**
     * Returns the app-private files directory and creates it when it is missing.
     */
    public String getDoucumentsDirectory() {
        String directory = this.getFilesDir().getAbsolutePath();

        BNLogger.i(TAG, "[%s] directory=%s", (new Throwable()).getStackTrace()[0].getMethodName(), directory);
        File file = new File(directory);
        if ( !file.exists() ) {
            file.mkdirs();
        }

        return directory;
    }

    /**
     * Reads the "large_screen" boolean resource of this package. The activity argument is not
     * used.
     */
    public boolean isLargeScreen(Activity activity) {
        boolean ret = getResources().getBoolean(getResources().getIdentifier("large_screen", "bool", getPackageName()));
        return ret;
    }

    /**
     * Allows to force media scan from external sources.
     * @param context Context
     */
    public static void forceMediaScanToPhone(Context context) {
    	try {
    		// fire broadcast event to scan sdcard for new media
    		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
    				Uri.parse("file://" + Environment.getExternalStorageDirectory())));
    	} catch (Exception e) {
    	    BNLogger.e(TAG, "%s", e.getMessage());
        }
    }

    /**
     * Allows to force media scan from external sources.
     * @param context Context
     * @param filePath String File Path to be added.
     */
    public static void forceMediaScanToPhone(Context context, String filePath) {
        // Builds the file URI by prefixing "file:/" to the given path and asks the media scanner
        // to scan that one file.
        final Uri fileUri = Uri.parse("file:/" + filePath);
        BNLogger.i(TAG, "fileUri: %s", fileUri);

        Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        scanIntent.setData(fileUri);
        context.sendBroadcast(scanIntent);
        
    }

    public int getPreviousSatelliteIndex() {
        return previousSatelliteIndex;
    }
    
    public void setPreviousSatelliteIndex(int index) {
        previousSatelliteIndex = index;
    }
    
    public int getSelectedSatelliteIndex() {
        return selectedSatelliteIndex;
    }
    
    /**
     * Persists the index in the SAT>IP preferences, which init reads back, with 1 as the default.
     */
    public void setSelectedSatelliteIndex(int index) {
        selectedSatelliteIndex = index;
        
        SharedPreferences prefs = getSharedPreferences(PREF_NAME_SATIP, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        
        prefsEditor.putInt(PREF_KEY_SATIP_INDEX, selectedSatelliteIndex);
        prefsEditor.commit();
    }
    
    /**
     * Reloads the value from preferences on each call. It is -1 when never stored.
     */
    public int getPreviousTransponderIndex() {
        previousTransponderIndex = getSharedPreferences(PREF_NAME_DVBC, Context.MODE_PRIVATE)
                                  .getInt(PREF_KEY_PREVIOUS_DVBC_INDEX, -1); // default -1
        return previousTransponderIndex;
    }

    public void setPreviousTransponderIndex(int DVBCIndex) {
        previousTransponderIndex = DVBCIndex;
        SharedPreferences prefs = getSharedPreferences(PREF_NAME_DVBC, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        
        prefsEditor.putInt(PREF_KEY_PREVIOUS_DVBC_INDEX, previousTransponderIndex);
        prefsEditor.commit();
    }

    public int getSelectedTransponderIndex() {
        selectedTransponderIndex = getSharedPreferences(PREF_NAME_DVBC, Context.MODE_PRIVATE)
                                  .getInt(PREF_KEY_DVBC_INDEX, -1); // default = -1
        return selectedTransponderIndex;
    }

    /**
     * With writePreviousFirst, the old selection is saved as the previous one before the new index
     * is stored, so restoreSelectedTransponderIndex can return to it.
     */
    public void setSelectedTransponderIndex(int index, boolean writePreviousFirst) {
        if (writePreviousFirst) setPreviousTransponderIndex(selectedTransponderIndex);

        selectedTransponderIndex = index;

        SharedPreferences prefs = getSharedPreferences(PREF_NAME_DVBC, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        prefsEditor.putInt(PREF_KEY_DVBC_INDEX, index);
        prefsEditor.commit();
    }

    public void setSharedInfos(int freq, int pid) {
        sharedFrequency = freq;
        sharedProgramNumber = pid;
    }

    /**
     * Passes false so restoring does not overwrite the stored previous index with the current one.
     */
    public void restoreSelectedTransponderIndex() {
        int previousIndex = getPreviousTransponderIndex();
        setSelectedTransponderIndex(previousIndex, false);
    }

    /**
     * Returns false only for the three listed platform ids. The default of -1 counts as supported.
     */
    public boolean isHomeNetworkModeSupportDevice(){
        BNLogger.w("DEBUG", "platform id : %d", platformId);
        return platformId != 301 &&
                platformId != 306 &&
                platformId != 311;
    }
    public int getPlatformID(){
        BNLogger.w("DEBUG", "platform id : %d", platformId);
        return platformId;
    }

    /**
     * Gives an empty string when the package manager cannot find this package.
     */
    public String getAppVersionName(){
        String versionName;

        try{
            PackageInfo i = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = i.versionName;
        }catch(PackageManager.NameNotFoundException e){
            BNLogger.e(TAG,"",e);
            versionName = "";
        }

        return versionName ;
    }

    /**
     * Set while a channel scan runs. If the process dies mid-scan, initData finds it still true on
     * the next launch and rolls back.
     */
    public void setScanFlag(boolean flag) {
        getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean(PREF_KEY_SCAN_FLAG, flag)
                        .commit();
    }

    public boolean getScanFlag() {
        return getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                        .getBoolean(PREF_KEY_SCAN_FLAG, false);
    }

    public List<TvnbChannel> getEntireChannelList(){
        return channelList;
    }

    /**
     * True only for the WiFi package when record-file-only mode is off.
     */
    public boolean shouldFirmwareVisible() {
        BNLogger.w("DEBUG","Constants.getPackageId() : %s",Constants.getPackageId());
        return Constants.getPackageId() == Constants.PACKAGE_ID.EU_DVBT_WIFI
                        && (isRecodedFileOnly() == false);
    }

    public boolean isTetheringModeSupported(){
        return false;
    }

    public boolean changeToTetheringMode(String networkName, String password){
        return false;
    }

    public boolean isTetheringMode(){
        return false;
    }
    private long epgCurrentTimeMilli = 0;

    public long getEpgCurrentTimeMilli() {
        return epgCurrentTimeMilli;
    }

    public void setEpgCurrentTimeMilli(long epgCurrentTimeMilli) {
        this.epgCurrentTimeMilli = epgCurrentTimeMilli;
    }

    /**
     * Clears the map and rebuilds it from the engine. The map is created lazily in
     * createScheduledRecInfoList, so that method must have run once before this one.
     */
    public void refreshScheduledRecInfoList() {
        scheduledRecInfoMap.clear();
        createScheduledRecInfoList();
    }

    /**
     * Caches the engine's recording events in an array and indexes them by key.
     */
    public void createScheduledRecInfoList() {
        scheduleRecInfoList = engine.listRecordingEvent();
        if (scheduledRecInfoMap == null)
            scheduledRecInfoMap = new HashMap<String, RecordingInfo>();

        if (scheduleRecInfoList != null) {
            for (RecordingInfo ri : scheduleRecInfoList) {
                // Example key: frequency 474000, program 1 and a start value give "474000_1_"
                // followed by the start's toString. A later event with the same key replaces the
                // earlier one.
                String key = "" + ri.frequency + "_" + ri.programNumber + "_" + ri.start.toString();
                scheduledRecInfoMap.put(key, ri);
            }
        }
    }

    public HashMap<String, RecordingInfo> getScheduledRecInfos() {
        return scheduledRecInfoMap;
    }

    /**
     * True only when an event with this key exists and has status 0. A null or empty map gives
     * false.
     */
    public boolean isScheduledRecProgram( String key ) {
        boolean isScheduleRecProgram    = false;
        HashMap<String, RecordingInfo> scheduledList    = getScheduledRecInfos();
        if ( scheduledList != null && scheduledList.size() != 0 ) {
            RecordingInfo temp = scheduledList.get( key );

            if ( temp != null ) {
                // Only status 0 counts as scheduled; other statuses are treated as not scheduled.
                if ( temp.status == 0 ) {
                    isScheduleRecProgram = true;
                }
            }
        }

        return isScheduleRecProgram;
    }

    /**
     * The file map is created when the field is declared, so clearing is always possible before
     * the rebuild.
     */
    public void refreshScheduledRecFileList() {
        scheduledRecFileMap.clear();
        createScheduledRecFileList();
    }

    /**
     * Same key scheme as the recording events, applied to the engine's recording files.
     */
    public void createScheduledRecFileList() {
        scheduledRecFileList = engine.listRecordingFile();
        if (scheduledRecFileMap == null)
            scheduledRecFileMap = new HashMap<String, RecordingInfo>();

        if (scheduledRecFileList != null) {
            for (RecordingInfo ri : scheduledRecFileList) {
                String key = "" + ri.frequency + "_" + ri.programNumber + "_" + ri.start.toString();
                scheduledRecFileMap.put(key, ri);
            }
        }
    }

    public HashMap<String, RecordingInfo> getScheduledRecFileMap() {
        return scheduledRecFileMap;
    }

    public RecordingInfo[] getScheduledRecFileList() {
        return scheduledRecFileList;
    }
    /**
     * Callback set through uiEventHandler. setIsSBMain passes engine mode 1 for main and 2
     * otherwise, and setEditMode fires onEditModeChanged.
     */
    public interface UIEventHandler {
        public void onEngineModeChanged(int engineMode);
        public void onEditModeChanged();
    }
    /**
     * Player UI operations that GlobalPlayerState forwards to every registered view.
     */
    public interface PlayerStateObserver {
        void setEnableRecordButton(boolean enable);
        void setRecordingStart();
        void setRecordingStop();
        void showFileModeControllers();
        void showAirModeControllers();
        void setFilePlayProgress(int progress);
        void setFilePlayMax(int max);
        void handleRecordingButton();
        void handleStartPlayButton();
        void handlePausePlayButton();
        void setVisibilityPlayButton(int visibility);
        void setVisibilityPauseButton(int visibility);
        void setStartTime(CharSequence sequence);
        void setEndTime(CharSequence sequence);
        void handleOnStopTrackingTouch(SeekBar seekBar);
        void handleOnStartTrackingTouch(SeekBar seekBar);
        void handleOnProgressChanged(SeekBar seekBar, int i, boolean b);
        void setIplateChannelName(CharSequence sequence);
        void setIplateProgramName(CharSequence sequence);
        void setIplateSynopsis(CharSequence sequence);
        void setIplateAirMax(int max);
        void setIplateAirProgress(int progress);
    }

    /**
     * Singleton hub that implements the observer interface itself. Each call is relayed in
     * registration order to all registered observers. The list is not synchronized, and a
     * duplicate registration receives each event twice.
     */
    public static class GlobalPlayerState implements PlayerStateObserver {
        private static final GlobalPlayerState instance = new GlobalPlayerState();

        /**
         * unregisterObserver removes only the first matching entry. clearObservers drops them all,
         * for example when the player UI is torn down.
         */
        private List<PlayerStateObserver> observers = new ArrayList<PlayerStateObserver>();

        private GlobalPlayerState() {

        }

        public static GlobalPlayerState getInstance() {
            return instance;
        }

        public void clearObservers() {
            observers.clear();
        }

        public void registerObserver(PlayerStateObserver observer) {
            observers.add(observer);
        }

        public void unregisterObserver(PlayerStateObserver observer) {
            observers.remove(observer);
        }

        /**
         * Every override below follows the same pattern: a loop over the observers, passing the
         * arguments through unchanged.
         */
        @Override
        public void setEnableRecordButton(boolean enable) {
            for (PlayerStateObserver observer : observers) {
                observer.setEnableRecordButton(enable);
            }
        }

        @Override
        public void setRecordingStart() {
            for (PlayerStateObserver observer : observers) {
                observer.setRecordingStart();
            }
        }

        @Override
        public void setRecordingStop() {
            for (PlayerStateObserver observer : observers) {
                observer.setRecordingStop();
            }
        }

        @Override
        public void showFileModeControllers() {
            for (PlayerStateObserver observer : observers) {
                observer.showFileModeControllers();
            }
        }

        @Override
        public void showAirModeControllers() {
            for (PlayerStateObserver observer : observers) {
                observer.showAirModeControllers();
            }
        }

        @Override
        public void setFilePlayProgress(int progress) {
            for (PlayerStateObserver observer : observers) {
                observer.setFilePlayProgress(progress);
            }
        }

        @Override
        public void setFilePlayMax(int max) {
            for (PlayerStateObserver observer : observers) {
                observer.setFilePlayMax(max);
            }
        }

        @Override
        public void handleRecordingButton() {
            for (PlayerStateObserver observer : observers) {
                observer.handleRecordingButton();
            }
        }

        @Override
        public void handleStartPlayButton() {
            for (PlayerStateObserver observer : observers) {
                observer.handleStartPlayButton();
            }
        }

        @Override
        public void handlePausePlayButton() {
            for (PlayerStateObserver observer : observers) {
                observer.handlePausePlayButton();
            }
        }

        @Override
        public void setVisibilityPlayButton(int visibility) {
            for (PlayerStateObserver observer : observers) {
                observer.setVisibilityPlayButton(visibility);
            }
        }

        @Override
        public void setVisibilityPauseButton(int visibility) {
            for (PlayerStateObserver observer : observers) {
                observer.setVisibilityPauseButton(visibility);
            }
        }

        @Override
        public void setStartTime(CharSequence sequence) {
            for (PlayerStateObserver observer : observers) {
                observer.setStartTime(sequence);
            }
        }

        @Override
        public void setEndTime(CharSequence sequence) {
            for (PlayerStateObserver observer : observers) {
                observer.setEndTime(sequence);
            }
        }

        @Override
        public void handleOnStopTrackingTouch(SeekBar seekBar) {
            for (PlayerStateObserver observer : observers) {
                observer.handleOnStopTrackingTouch(seekBar);
            }
        }

        @Override
        public void handleOnStartTrackingTouch(SeekBar seekBar) {
            for (PlayerStateObserver observer : observers) {
                observer.handleOnStartTrackingTouch(seekBar);
            }
        }

        @Override
        public void handleOnProgressChanged(SeekBar seekBar, int i, boolean b) {
            for (PlayerStateObserver observer : observers) {
                observer.handleOnProgressChanged(seekBar, i, b);
            }
        }
        @Override
        public void setIplateChannelName(CharSequence sequence) {
            for (PlayerStateObserver observer : observers) {
                observer.setIplateChannelName(sequence);
            }
        }

        @Override
        public void setIplateProgramName(CharSequence sequence) {
            for (PlayerStateObserver observer : observers) {
                observer.setIplateProgramName(sequence);
            }
        }

        @Override
        public void setIplateSynopsis(CharSequence sequence) {
            for (PlayerStateObserver observer : observers) {
                observer.setIplateSynopsis(sequence);
            }
        }

        @Override
        public void setIplateAirMax(int max) {
            for (PlayerStateObserver observer : observers) {
                observer.setIplateAirMax(max);
            }
        }

        @Override
        public void setIplateAirProgress(int progress) {
            for (PlayerStateObserver observer : observers) {
                observer.setIplateAirProgress(progress);
            }
        }
    }
    /**
     * Optional listener. setEditMode and setIsSBMain check for null before calling it.
     */
    public UIEventHandler uiEventHandler;

    private boolean isLeoStorageShowing = false;
    private boolean isLeoPlaying = false;

    public void setLeoStorageShowing(boolean show) {
        isLeoStorageShowing = show;
    }

    public boolean isLeoStorageShowing() {
        return isLeoStorageShowing;
    }

    public boolean isLeoStoragePlaying() {
        return isLeoPlaying;
    }

    public void setLeoStoragePlaying(boolean play) {
        isLeoPlaying = play;
    }

    public RecordingInfo[] getListFromEngine() {
        return engine.listRecordingEvent();
    }

    private int currentExclusiveMode = 0;
    public void setCurrentExclusiveModeNumber(int mode){
        currentExclusiveMode = mode;
    }
    
    public int getCurrentExclusiveModeNumber(){
        return currentExclusiveMode;
    }

    public boolean isSBRemote() {
        return isSBRemote;
    }

    public void setIsSBRemote(boolean set) {
        isSBRemote = set;
    }

    /**
     * After storing the flag, it reports engine mode 1 for main and 2 otherwise to uiEventHandler.
     */
    public void setIsSBMain(boolean isSBMain) {
        this.isSBMain = isSBMain;
        if (uiEventHandler != null) uiEventHandler.onEngineModeChanged(isSBMain ? 1 : 2);
    }

    private boolean isLeoEditMode = false;
    private RecordingInfo currentLeoPlayingRecordingInfo;

    public void setLeoEditMode(boolean set) {
        isLeoEditMode = set;
    }

    public boolean isLeoEditMode() {
        return isLeoEditMode;
    }

    public void setCurrentLeoPlayingRecordingInfo(RecordingInfo info) {
        currentLeoPlayingRecordingInfo = info;
    }

    public RecordingInfo getCurrentLeoPlayingRecordingInfo() {
        return currentLeoPlayingRecordingInfo;
    }

    public boolean isEditChannelCalled() {
        return editChannelCalled;
    }

    public void setEditChannelCalled(boolean editChannelCalled) {
        this.editChannelCalled = editChannelCalled;
    }

    public void setCurrentHDMIVolume(int volume){
        currentHDMIVolume = volume;
    }

    /**
     * Returns the value last stored by setCurrentHDMIVolume; it starts at 0.
     */
    public int getCurrentHDMIVolume(){
        return currentHDMIVolume;
    }
}
