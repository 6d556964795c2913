package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.fenlavo.brengine.BREngine;
import com.fenlavo.brengine.TvnbAPInfo;
import com.fenlavo.brengine.TvnbAPList;
import com.fenlavo.brengine.scheduledrecording.RecordingInfo;
import com.fenlavo.brengine.subtitle.SubtitleSelection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import kr.co.brivivex.baristar.ui.BNFragmentActivity;
import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.finish_activity.CentralizedActivityFinish;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.ThemeAlertDialog;
import net.brirelin.fullepg.FullEpgFragment;
import net.brirelin.fullepg.ProgramInfo;

public class RootFragmentActivity extends BNFragmentActivity implements CentralizedActivityFinish, FullEpgFragment.FullEpgDataSource, FullEpgFragment.FullEpgDelegate {
    private static RootFragmentActivity currentInstance;
    private static final String TAG = RootFragmentActivity.class.getSimpleName();

    private AppDelegate appDelegate;

    private final int MENU_SCAN_CHANNELS = 0;
    private final int MENU_DETAIL_SETTINGS = 1;
    private final int MENU_EDIT = 2;

    // Flags
    private boolean isMoviePlayerFragmentOnCreateViewDone = false;
    private boolean isFirstLoad = true;

    private enum SCREEN_ORIENTATION_MODE {
        PORTRAIT, LANDSCAPE, AUTO;
    }

    private SCREEN_ORIENTATION_MODE orientationMode = SCREEN_ORIENTATION_MODE.AUTO;

    // Handles results from the BR engine
    private Handler engineHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 1004: {
                    if (msg.arg2 == 2039) {
                        BNLogger.w("DEBUG", "BREngine.RCV_SET_SCAN_AP_LIST");
                        if (msg.arg1 == 0) {
                            BNLogger.w("DEBUG", "BREngine.RCV_SET_SCAN_AP_LIST: error");
                        } else {
                            BNLogger.w("DEBUG", "BREngine.RCV_SET_SCAN_AP_LIST: OK / msg.arg1:%d", msg.arg1);
                            TvnbAPList APList = new TvnbAPList();
                            engine.paramToObject(msg.arg1, APList);
                            BNLogger.w("DEBUG", "apinfolistsize = " + APList.apInfoList.size());
                            // Comparator SSID
                            Collections.sort(APList.apInfoList, new Comparator<TvnbAPInfo>() {
                                @Override
                                public int compare( TvnbAPInfo lhs, TvnbAPInfo rhs) {
                                    return lhs.Ssid.toUpperCase().compareTo(rhs.Ssid.toUpperCase());
                                }
                            });

                            BNLogger.w("DEBUG", "open ap list dialog");
                            openDialog(1, true, APList);
                        }
                    }else if (msg.arg2 == 1030){

                        cancelProgressDialog2Timeout();

                        dismissProgressDialog2();

                        if (msg.arg1 == 0) {

                            BNLogger.v(TAG, "#### SET_ADD_RECORDING_EVENT SUCCESS ####");

                            Intent recIntent = new Intent("SCHEDULED_RECORDING_LIST_CHANGED");
                            recIntent.putExtra("fullepgShown", (isFullEpgShown()) ? true : false);
                            recIntent.putExtra("from","Add");
                            sendBroadcast(recIntent);

                        }else if(msg.arg1 == -1){ // NETWORK ERROR

                            BNLogger.v(TAG, "#### SET_ADD_RECORDING_EVENT FAIL - NETWORK ERROR ####");

                            showScheduleRecRelatedError(getString(BNResourceManager.getString("message_schedule_error_network")) + "Error: -1");

                        }else if(msg.arg1 == -20801){ // DUPLICATED ERROR

                            BNLogger.v(TAG, "#### SET_ADD_RECORDING_EVENT FAIL - DUPLICATED ####");

                            showScheduleRecRelatedError(getString(BNResourceManager.getString("message_schedule_error_overlab")) + "Error: -20801");

                        }else if(msg.arg1 == -20802){ // ALREADY PLAYED ERROR

                            BNLogger.v(TAG, "#### SET_ADD_RECORDING_EVENT FAIL - ALREADY PLAYED OR TOO CLOSE ####");

                            showScheduleRecRelatedError(getString(BNResourceManager.getString("message_schedule_error_starttime_passed")) + "Error: -20802");

                        }else if(msg.arg1 == -20806){

                            BNLogger.v(TAG, "#### SET_ADD_RECORDING_EVENT FAIL - WRITING ERROR ####");

                            showScheduleRecRelatedError(getString(BNResourceManager.getString("message_schedule_error_writing")) + "Error: -20806");

                        }else if(msg.arg1 == -20808){

                            BNLogger.v(TAG, "#### SET_ADD_RECORDING_EVENT FAIL - WRONG FREQUENCY ####");

                            showScheduleRecRelatedError("Error: -20808");

                        }else if(msg.arg1 == -20809){

                            BNLogger.v(TAG, "#### SET_ADD_RECORDING_EVENT FAIL - WRONG START TIME ####");

                            showScheduleRecRelatedError("Error: -20809");

                        }else if(msg.arg1 == -20810){

                            BNLogger.v(TAG, "#### SET_ADD_RECORDING_EVENT FAIL - WRONG DURATION ####");

                            showScheduleRecRelatedError("Error: -20810");

                        }else if(msg.arg1 == -20811){

                            BNLogger.v(TAG, "#### SET_ADD_RECORDING_EVENT FAIL - WRONG FOLLOW UP VALUE ####");

                            showScheduleRecRelatedError("Error: -20811");

                        }else if(msg.arg1 == -20812){

                            BNLogger.v(TAG, "#### SET_ADD_RECORDING_EVENT FAIL - NO SD-CARD EXIST ####");

                            showScheduleRecRelatedError(getString(BNResourceManager.getString("message_schedule_error_no_sdcard")) + "Error: -20812");

                        }else {

                            BNLogger.v(TAG, "#### SET_ADD_RECORDING_EVENT - UNKNOWN EVENT ####");

                            showScheduleRecRelatedError("Unknown Error: " + msg.arg1);

                        }

                    } else if (msg.arg2 == 1032){

                        cancelProgressDialog2Timeout();

                        dismissProgressDialog2();

                        if (msg.arg1 == 0) {

                            BNLogger.v(TAG, "#### SET_DELETE_RECORDING_EVENT SUCCESS ####");

                            Intent recIntent = new Intent("SCHEDULED_RECORDING_LIST_CHANGED");
                            recIntent.putExtra("fullepgShown", (isFullEpgShown()) ? true : false);
                            recIntent.putExtra("from","Delete");
                            sendBroadcast(recIntent);

                        }else if(msg.arg1 == -1){ // NETWORK PROBLEM

                            BNLogger.v(TAG, "#### SET_DELETE_RECORDING_EVENT FAIL - NETWORK PROBLEM####");

                            showScheduleRecRelatedError(getString(BNResourceManager.getString("message_schedule_error_network")) + "Error: -1");

                        }else if(msg.arg1 == -20813){

                            BNLogger.v(TAG, "#### SET_DELETE_RECORDING_EVENT FAIL - NO ID MATCHES ON THE LIST####");

                            showScheduleRecRelatedError(getString(BNResourceManager.getString("message_schedule_error_no_such_recording_item")) + "Error: -20813");

                        }else if(msg.arg1 == -20814){

                            BNLogger.v(TAG, "#### SET_DELETE_RECORDING_EVENT FAIL - ALREADY STARTED RECORDING####");

                            showScheduleRecRelatedError(getString(BNResourceManager.getString("message_schedule_error_item_already_in_recording")) + "Error: -20814");

                        }else {

                            BNLogger.v(TAG, "#### SET_DELETE_RECORDING_EVENT - UNKNOWN EVENT####");

                            showScheduleRecRelatedError("Unknown Error: " + msg.arg1);

                        }

                    }else if (msg.arg2 == 1042){

                        cancelProgressDialog2Timeout();

                        dismissProgressDialog2();

                        if (msg.arg1 == 0) {

                            BNLogger.v(TAG, "#### SET_DELETE_MULTIPLE_RECORDING_EVENT SUCCESS ####");

                            Intent recIntent = new Intent("SCHEDULED_RECORDING_LIST_CHANGED");
                            recIntent.putExtra("fullepgShown", (isFullEpgShown()) ? true : false);
                            recIntent.putExtra("from","Delete");
                            sendBroadcast(recIntent);

                        }else if(msg.arg1 == -1){ // NETWORK PROBLEM

                            BNLogger.v(TAG, "#### SET_DELETE_MULTIPLE_RECORDING_EVENT FAIL - NETWORK PROBLEM####");

                            showScheduleRecRelatedError(getString(BNResourceManager.getString("message_schedule_error_network")) + "Error: -1");

                        }else if(msg.arg1 == -20813){

                            BNLogger.v(TAG, "#### SET_DELETE_MULTIPLE_RECORDING_EVENT FAIL - NO ID MATCHES ON THE LIST####");

                            showScheduleRecRelatedError(getString(BNResourceManager.getString("message_schedule_error_no_such_recording_item")) + "Error: -20813");

                        }else if(msg.arg1 == -20814){

                            BNLogger.v(TAG, "#### SET_DELETE_MULTIPLE_RECORDING_EVENT FAIL - ALREADY STARTED RECORDING####");

                            showScheduleRecRelatedError(getString(BNResourceManager.getString("message_schedule_error_item_already_in_recording")) + "Error: -20814");

                        }else {

                            BNLogger.v(TAG, "#### SET_DELETE_MULTIPLE_RECORDING_EVENT - UNKNOWN EVENT####");

                            showScheduleRecRelatedError("Unknown Error: " + msg.arg1);

                        }

                    }else if (msg.arg2 == 1038){
                        BNLogger.v(TAG, "#### SET_RESUME_RECORDING_FILE ####");
                        getMoviePlayerFragment().isLeoStoragePaused = false;

                    }else if (msg.arg2 == 1036){
                        BNLogger.v(TAG, "#### SET_RESUME_RECORDING_FILE ####");
                        getMoviePlayerFragment().isLeoStoragePaused = false;

                    }else if (msg.arg2 == 1039){

                        cancelProgressDialog2Timeout();
                        dismissProgressDialog2();

                        if(msg.arg1 == 0){

                            BNLogger.v(TAG, "#### REFRESH RECORDING LIST SUCCESS ####");
                            sendScheduledRecBroadcast();
                        }

                    }else if (msg.arg2 == 1041){

                        cancelProgressDialog2Timeout();
                        dismissProgressDialog2();

                        if (msg.arg1 == 0) {
                            BNLogger.v(TAG, "#### REFRESH RECORDING FILE SUCCESS ####");
                            sendScheduledRecBroadcast();
                        }
                    }else if (msg.arg2 == 1034){

                        cancelProgressDialog2Timeout();
                        dismissProgressDialog2();

                        sendScheduledRecBroadcast();

                    }else if (msg.arg2 == 2209) {

                        addCheckSDCArdFormatStatusHandler();

                    }else if (msg.arg2 == 1033) {

                        // Seek to the last watched position of the recording
                        RecordingInfo tempInfo = appDelegate.getCurrentLeoPlayingRecordingInfo();
                        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        int timeToContinue = preference.getInt(tempInfo.id, 0);
                        if (timeToContinue != 0) {
                            long loadingFileLength = tempInfo.recEnd.getTime() - tempInfo.recStart.getTime();
                            int lastWatchedPositionInInt = (int) ((float) timeToContinue / loadingFileLength) * 1000;
                            getMoviePlayerFragment().setLeoTimeCount(timeToContinue);
                            engine.seekRecordingFile(lastWatchedPositionInInt);
                        }

                    } else if (msg.arg2 == 2202) {

                        BNLogger.v(TAG, "#### BRENGINE - SET_BEGIN_EXCLUSIVE_MODE ####");

                        if (msg.arg1 == -1) {

                            BNLogger.v(TAG, "####SET_BEGIN_EXCLUSIVE_MODE FAILED - NETWORK PROB. ####");

                            if(appDelegate.getCurrentExclusiveModeNumber() == 2){
                                engine.setBeginExclusiveMode(2); // Begin ExclusiveMode
                            }

                        } else if(msg.arg1 == -2) {

                            BNLogger.v(TAG, "####SET_BEGIN_EXCLUSIVE_MODE FAILED - ALREADY EXIST. ####");

                        } else if(msg.arg1 == 1) {

                            BNLogger.v(TAG, "####SET_BEGIN_EXCLUSIVE_MODE SUCCESS ####");

                            if(appDelegate.getCurrentExclusiveModeNumber() == 2){
                                engine.setKeepExclusiveMode(); // KeepExclusiveMode
                            }

                        } else{

                            BNLogger.v(TAG, "####SET_BEGIN_EXCLUSIVE_MODE - UNKNOWN EVENT. ####");

                        }

                    } else if (msg.arg2 == 2203) {

                        BNLogger.v(TAG, "#### BRENGINE - SET_KEEP_EXCLUSIVE_MODE ####");

                        if (msg.arg1 == -1) {

                            BNLogger.v(TAG, "####SET_KEEP_EXCLUSIVE_MODE FAILED - NETWORK PROB. ####");

                            if(appDelegate.getCurrentExclusiveModeNumber() == 2){
                                Handler sendHandler = new Handler();
                                sendHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(engine.getExclusiveMode() != 0){
                                            engine.setKeepExclusiveMode();
                                        }
                                    }
                                }, 1000L);
                            }

                        } else if(msg.arg1 == -3) {

                            BNLogger.v(TAG, "####SET_KEEP_EXCLUSIVE_MODE FAILED - EXCLUSIVE MODE NOT EXIST ####");

                        } else if(msg.arg1 == 1) {

                            BNLogger.v(TAG, "####SET_KEEP_EXCLUSIVE_MODE SUCCESS ####");

                            if(appDelegate.getCurrentExclusiveModeNumber() == 2){
                                Handler sendHandler = new Handler();
                                sendHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(engine.getExclusiveMode() != 0){
                                            engine.setKeepExclusiveMode();
                                        }
                                    }
                                }, 3000L);
                            }

                        } else{

                            BNLogger.v(TAG, "####SET_KEEP_EXCLUSIVE_MODE - UNKNOWN EVENT ####");

                        }

                    } else if(msg.arg2 == 2204) {

                        BNLogger.v(TAG, "#### BRENGINE - SET_END_EXCLUSIVE_MODE ####");

                        if (msg.arg1 == -1) {

                            Handler sendHandler = new Handler();
                            BNLogger.v(TAG, "#### SET_END_EXCLUSIVE_MODE FAILED - NETWORK PROB. ####");
                            sendHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    engine.setEndExclusiveMode();
                                }
                            }, 1000L);

                        } else if(msg.arg1 == -3) {

                            BNLogger.v(TAG, "#### SET_END_EXCLUSIVE_MODE FAILED - EXCLUSIVE MODE NOT EXIST####");

                        } else if(msg.arg1 == 1) {

                            BNLogger.v(TAG, "#### SET_END_EXCLUSIVE_MODE SUCCESS 1####");

                            if(appDelegate.getCurrentExclusiveModeNumber() == 1
                                    || appDelegate.getCurrentExclusiveModeNumber() == 3 ) {

                                startPlayFromAndroidEvent();

                            }else if(appDelegate.getCurrentExclusiveModeNumber() == 2){

                                if(storageLackCalled){

                                    storageLackCalled = false;
                                    startPlayFromAndroidEvent();
                                }

                            }
                        } else{

                            BNLogger.v(TAG, "#### SET_END_EXCLUSIVE_MODE - UNKNOWN EVENT ####");

                        }

                    } else if (msg.arg2 == 1035) {

                        cancelProgressDialog2Timeout();

                        dismissProgressDialog2();

                        if (msg.arg1 == 0) {

                            BNLogger.v(TAG, "#### SET_DELETE_RECORDING_FILE SUCCESS####");
                            sendScheduledRecBroadcast();

                        } else {

                            BNLogger.v(TAG, "#### SET_END_EXCLUSIVE_MODE FAILED ####");

                        }

                    }else if(msg.arg2 == 2061) {

                        BNLogger.v(TAG, "#### SET TRANSCODING ON OFF CALLED  ####");

                        cancelProgressDialog2Timeout();

                        dismissProgressDialog2();

                        Intent intent = new Intent("transcoding_onoff_called");
                        sendBroadcast(intent);

                    }else if(msg.arg2 == 2058) {

                        BNLogger.v(TAG, "#### SET TRANSCODING UPDATE BEGIN  ####");

                        Intent intent = new Intent("transcoding_update_begin");
                        sendBroadcast(intent);

                    }else if(msg.arg2 == 2059) {

                        BNLogger.v(TAG, "#### SET TRANSCODING UPDATE END  ####");

                        Intent intent = new Intent("transcoding_update_end");
                        sendBroadcast(intent);

                    }else if(msg.arg2 == 2065) {

                        BNLogger.v(TAG, "#### SET TRANSCODING BITRATE ####");

                        Intent intent = new Intent("transcoding_bitrate_changed");
                        sendBroadcast(intent);

                    }else if(msg.arg2 == 2063) {

                        BNLogger.v(TAG, "#### SET TRANSCODING SIZE ####");

                        Intent intent = new Intent("transcoding_size_changed");
                        sendBroadcast(intent);

                    }else if(msg.arg2 == 2073) {

                        BNLogger.v(TAG, "#### SET_REQUEST_STREAM_INFO ###");

                    }else if(msg.arg2 == 1033) {

                        BNLogger.v(TAG, "#### SET_PLAY_RECORDING_EVENT ###");
                        engine.play();

                    }else {

                        BNLogger.v(TAG, "#### UNKNOWN_MESSAGE ####");
                        BNLogger.v(TAG, "#### msg.arg1 = " + msg.arg1 + ", msg.arg2 =  " + msg.arg2 + " ####");

                        if (msg.arg2 == 2067) {

                            BNLogger.v(TAG, "#### SET HDMI ON OFF CALLED ####");
                            getMoviePlayerFragment().engineStop(true);
                            SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(currentInstance);
                            boolean hdmiout = engine.getHDMIout();
                            if (hdmiout == false) {
                                setDoStartCalled(true);
                                getMoviePlayerFragment().hideHDMILogo();
                                if (appDelegate.getSelectedPlayType() != 3)
                                    startPlayFromAndroidEvent();

                                sharedPreference.edit().putBoolean("hdmiOnByDevice", false).commit();
                            } else {
                                getMoviePlayerFragment().showHDMILogo();
                                sharedPreference.edit().putBoolean("hdmiOnByDevice", true).commit();
                            }

                        }

                    }
                    break;
                }
                case 1023: {
                    BNLogger.v(TAG, "#### CANNOT_PAUSE_ANYMORE ####");
                    BNLogger.v(TAG, "need to call resume");

                    if (engine.getTimeShiftEnable() == true && engine.getTimeShiftPause() == true) {
                        engine.setTimeShiftPause(false);
                    }
                    break;
                }
                case 1024: {

                    // SET_REQUEST_STREAM_INFO_RESULT
                    if (msg.arg1 == 0) { // SUCCESS

                        BNLogger.v(TAG, "#### SET_REQUEST_STREAM_INFO_RESULT SUCCESS ###");

                        Intent infoIntent = new Intent("refresh stream info");
                        infoIntent.putExtra("success", true);
                        sendBroadcast(infoIntent);

                    } else { // FAILED

                        BNLogger.v(TAG, "#### SET_REQUEST_STREAM_INFO_RESULT FAILED###");
                        Intent infoIntent = new Intent("refresh stream info");
                        infoIntent.putExtra("success", false);
                        sendBroadcast(infoIntent);

                    }

                    break;
                }
                case 1026: {
                    if (msg.arg1 == 0) {
                        if (msg.arg2 == 1) {
                            isLeoStorageFileFinishPlaying = true;
                        }
                    } else {
                        isLeoStorageFileFinishPlaying = true;
                    }
                    break;
                }
                default:
                    break;

            }
        };
    };

    // etc flags
    public boolean storageLackCalled = false;
    public boolean isLeoStorageFileFinishPlaying = false;
    private boolean isStorageExchanged = false;
    private BREngine engine;

    public Handler playHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1000: { // Stop and restart playback

                    Message stopMsg = new Message();
                    stopMsg.what = 1001;
                    playHandler.sendMessage(stopMsg);

                    Message startMsg = new Message();
                    startMsg.what = 1002;
                    playHandler.sendMessage(startMsg);

                    break;
                }
                case 1001: {

                    RootFragmentActivity.getCurrentInstance().stopPlayFromAndroidEvent();

                    break;
                }
                case 1002: {

                    RootFragmentActivity.getCurrentInstance().startPlayFromAndroidEvent();

                    break;
                }
                default:
                    break;
            }
        }
    };

    public int timeshiftFailed = 0;

    private boolean dostartCalled = false;

    private boolean channelListChanged = false;

    private ThemeAlertDialog exclusiveModeOnDlg;

    private int isExclusiveMode = -1;
    private int exclusiveStatus = -5;

    public boolean isChannelExist = true; // Is there any existing Channel?
    public boolean isHDMIOn = false; // Is there any hr-hdmi device?
    boolean done = false;

    public boolean calledFromScanDialog = false;

    SubtitleSelection selectedSelection = null;
    List<SubtitleSelection> selectionList = new ArrayList<SubtitleSelection>();

    int lvPosition = 0;
    int lvId = 0;

    private Handler checkSDCardFormatStatusHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            super.handleMessage(msg);

            int result = engine.getSDcardFormatStatus();

            if (result == 0) { // Finished

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        engine.refreshRecordingEvent();
                    }
                });

            } else if (result == 1) { // Ongoing

                checkSDCardFormatStatusHandler.sendEmptyMessageDelayed(0, 1000L);

            } else { // Failed

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        cancelProgressDialog2Timeout();
                        dismissProgressDialog2();

                        showScheduleRecRelatedError("Failed");
                    }
                });
            }
        }
    };

    private Handler checkExclusiveModeStatusHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            super.handleMessage(msg);

            int result = engine.getExclusiveMode();

            if (result != 0) { // ON - Not Finished

                resumeExclusiveHandlerAfterSec();

            } else if (result == 0) { // OFF - Finished

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                if (exclusiveModeOnDlg != null)
                                    exclusiveModeOnDlg.dismiss();

                                startPlayFromAndroidEvent();
                            }
                        }, 3000L);
                    }
                });
            }
        }
    };

    Handler progressDialog2TimeoutHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {

            dismissProgressDialog2();

        }
    };

    HashMap<String, ProgramInfo> manualListWithRepeat = new HashMap<String, ProgramInfo>();

    public RootFragmentActivity() {
        super();
    }
}
