package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavo.brengine.BREngine;
import com.fenlavo.brengine.TvnbAPInfo;
import com.fenlavo.brengine.TvnbAPList;
import com.fenlavo.brengine.channellist.DVBTChannelKey;
import com.fenlavo.brengine.channellist.T1ChannelInfo;
import com.fenlavo.brengine.multisound.MultiSoundLangInfo;
import com.fenlavo.brengine.scanlist.T1ScanDataInfo;
import com.fenlavo.brengine.scheduledrecording.RecordingInfo;
import com.fenlavo.brengine.subtitle.SubtitleSelection;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import kr.co.brivivex.baristar.R;
import kr.co.brivivex.baristar.ui.BNFragment;
import kr.co.brivivex.baristar.ui.BNFragmentActivity;
import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.DeviceConnect.DeviceDetachHandler;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.advancedscan.ManualScanInfo;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.advancedscan.ScanMode;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.constants.Constants;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.FileProgram;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.TvnbChannel;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.TvnbEpgProgram;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.finish_activity.ActivityToFinishListManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.finish_activity.CentralizedActivityFinish;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.localization.COUNTRY_NO;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.localization.ChracterSetManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.localization.CountryChannelListInfo;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.localization.SelectCountryActivity;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.IplateFragment;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.MainFragment;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.MoviePlayerFragment;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.UI;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.CustomProgressDialog;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.HomeNetworkModeUtil;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.MultiAudio;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.StringUtil;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.ThemeAlertDialog;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.Util;
import net.brirelin.fullepg.ChannelInfo;
import net.brirelin.fullepg.FullEpgFragment;
import net.brirelin.fullepg.ProgramInfo;

/**
 * Implements the full-EPG data source and delegate interfaces so that the EPG fragment built in
 * toggleFullEpgDisplay pulls its channel and program lists and its scheduling actions from this
 * activity; CentralizedActivityFinish lets ActivityToFinishListManager close it through
 * finishActivity.
 */
public class RootFragmentActivity extends BNFragmentActivity
        implements CentralizedActivityFinish, 
        FullEpgFragment.FullEpgDataSource, FullEpgFragment.FullEpgDelegate {
    private static final String TAG = RootFragmentActivity.class.getSimpleName();

    /**
     * The ordinal of these constants is what setOrientationMode writes to preferences and what
     * getSavedOrientationMode turns back into a constant with values()[ordinal], so reordering or
     * inserting constants changes what a stored number means.
     */
    private enum SCREEN_ORIENTATION_MODE {PORTRAIT, LANDSCAPE, AUTO};

    /**
     * Preview pages at positions 0 and 2 of the pager; while the user drags, they show the name
     * and current program of the neighbouring channel or file, and can temporarily host the live
     * video view.
     */
    private ChannelSwipeFragment leftChannelSwipeFragment;
    private ChannelSwipeFragment rightChannelSwipeFragment;

    /**
     * Built in initLayout after the three page fragments exist, because its constructor copies the
     * fragment fields into its list.
     */
    private ChannelSwipeViewPagerAdapter channelSwipeViewPagerAdapter;
    private ViewPager channelSwipeViewPager;
    /**
     * Holds the swipe state (direction, target index, pending start runnable) that
     * removeChannelSwipeCallback and moveToCurrentPlaybackPage reach from outside.
     */
    private ChannelSwipeViewPageChangeListener channelSwipeViewPageChangeListener;

    /**
     * Created lazily by toggleFullEpgDisplay and set back to null when the overlay is hidden, so
     * every showing of the EPG gets a new fragment instance.
     */
    private FullEpgFragment fullEpgFragment;

    /**
     * Resolves two drawable IDs by name once, so APInfoAdapter.getView can pick row backgrounds
     * without a name lookup per row; the instance is created near the end of onCreate, so the
     * adapter must not draw rows earlier.
     */
    public class ResourceIDCache {
        public int resDrawableDlgBgList = BNResourceManager.getDrawable("dlg_bg_list");
        public int resDrawableChannelListviewCellBackground =
                BNResourceManager.getDrawable("channel_listview_cell_background");
    };

    private ResourceIDCache rcache;

    public static final int CONTEXT_ROOTFRAGMENT_ACTIVITY	= 2001;
    public static final int CONTEXT_SETTINGS_ACTIVITY		= 2002;

    private static final String PREF_NAME = "pref_name_for_various_purpose";
    private static final String PREF_KEY_SIZEMODE = "sizemode";
    private static final String PREF_KEY_OREINTATION = "orienatationmode";

    /**
     * The phone menu in onCreateOptionsMenu adds its items with the item IDs 0, 1 and 2, and
     * onOptionsItemSelected switches on those same literal values, so these constants and the
     * literals must stay equal.
     */
    private final int MENU_SCAN_CHANNELS = 0;
    private final int MENU_DETAIL_SETTINGS = 1;
    private final int MENU_EDIT = 2;

    /**
     * Only used on large screens: it picks which screen-mode item is checked and which icon the
     * screen-mode menu shows in onPrepareOptionsMenu; AUTO stands until a saved mode is restored
     * in onCreate.
     */
    private SCREEN_ORIENTATION_MODE orientationMode = SCREEN_ORIENTATION_MODE.AUTO;
	
    private FrameLayout contentView;	
    private FrameLayout moviePlayerView;
    private FrameLayout iplateView;	
    /**
     * The main content fragment, either newly created in initLayout or taken over from the
     * fragment manager after recreation.
     */
    private MainFragment mContentView;
    private MoviePlayerFragment mMoviePlayerFragment;
    private IplateFragment mIplateView;
    /**
     * This field is never assigned here; showExclusiveModeOnDlg and showScheduleRecRelatedError
     * use a local of the same name taken from SettingsActivity.getInstance().
     */
    private SettingsActivity mSettingsActivity;
    private T1ScanDataInfoAdapter mAdapter;
    private BroadcastReceiver mReceiver;

    /**
     * Action strings for the transcoding broadcasts; engineHandler sends intents whose literal
     * action strings equal these values, so receivers can register with the constants.
     */
    public static final String TRANSCODING_ONOFF_CALLED_ACTION = "transcoding_onoff_called";
    public static final String TRANSCODING_BITRATE_SWITCH_FINISHED_ACTION = "transcoding_bitrate_changed";
    public static final String TRANSCODING_SIZE_SWITCH_FINISHED_ACTION = "transcoding_size_changed";
    public static final String TRANSCODING_BEGIN_UPDATE_CALLED_ACTION = "transcoding_update_begin";
    public static final String TRANSCODING_END_UPDATE_CALLED_ACTION = "transcoding_update_end";

    // Handles results from the BR engine
    private Handler engineHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 1004: {
                    // Access-point scan result, answering engine.setScanAPList issued by
                    // openDialog case 0; arg1 of 0 is treated as failure, otherwise it is a handle
                    // that paramToObject copies into a new TvnbAPList.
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
                            // Opened in single mode, so the "searching" dialog from openDialog
                            // case 0 is dismissed and replaced by the list dialog.
                            openDialog(1, true, APList);
                        }
                    }else if (msg.arg2 == 1030){

                        cancelProgressDialog2Timeout();

                        dismissProgressDialog2();

                        if (msg.arg1 == 0) {

                            BNLogger.v(TAG, "#### SET_ADD_RECORDING_EVENT SUCCESS ####");

                            // Receivers learn that the scheduled list changed, whether the EPG
                            // overlay is visible, and through "from" that the change came from an
                            // add rather than a delete.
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
                            int lastWatchedPositionInInt = (int) (((float) timeToContinue / loadingFileLength) * 1000);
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

                                // hdmiOnByDevice is written with commit(), so the value is on disk
                                // before the handler returns; the pager's touch listener in
                                // initLayout reads this key.
                                sharedPreference.edit().putBoolean("hdmiOnByDevice", false).commit();
                            } else {
                                getMoviePlayerFragment().showHDMILogo();
                                sharedPreference.edit().putBoolean("hdmiOnByDevice", true).commit();
                            }

                        }

                    }
                    break;
                }
                // The engine reports that time-shift cannot stay paused any longer, so an active
                // time-shift pause is released; nothing happens when time-shift is off or not
                // paused.
                case 1023: {
                    BNLogger.v(TAG, "#### CANNOT_PAUSE_ANYMORE ####");
                    BNLogger.v(TAG, "need to call resume");

                    if (engine.getTimeShiftEnable() == true && engine.getTimeShiftPause() == true) {
                        engine.setTimeShiftPause(false);
                    }
                    break;
                }
                // Stream-info result; a single broadcast carries a success flag, so the receiver
                // handles both outcomes with one registration.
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
                // Marks the recorded file as finished when arg1 is non-zero, or when arg1 is 0 and
                // arg2 is 1; for example arg1 0 with arg2 0 leaves the flag as it was. The flag is
                // only ever set to true here.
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

    public static final int TRANS_VIDEO_UNKNOWN = 0;
    public static final int TRANS_VIDEO_720P = 1;
    public static final int TRANS_VIDEO_360P = 2;

    public static final int TRANS_BIT_1MB = 1000;
    public static final int TRANS_BIT_2MB = 2000;

    /**
     * Set in onCreate once the prepare-activity check passes; playHandler and the pager touch
     * listener reach the activity through this static rather than through an outer-class
     * reference.
     */
    private static RootFragmentActivity currentInstance = null;

    // Flags
    private boolean isMoviePlayerFragmentOnCreateViewDone = false;
    /**
     * True only until the first startPlayFromAndroidEvent call, which uses it to decide on the
     * first-run channel scan and to suppress auto-play after an abnormal exit.
     */
    private boolean isFirstLoad = true;
    private boolean isStorageExchanged = false;
    private AppDelegate appDelegate;
    private BREngine engine;

    // Pages: left channel swipe, movie player, right channel swipe
    class ChannelSwipeViewPagerAdapter extends FragmentPagerAdapter {
        private List<BNFragment> fragments = new ArrayList<BNFragment>();

        public ChannelSwipeViewPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments.add(leftChannelSwipeFragment);
            fragments.add(mMoviePlayerFragment);
            fragments.add(rightChannelSwipeFragment);
        }

        @Override
        public BNFragment getItem(int position) {
            BNLogger.i(TAG, "position="+position);
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * Message codes for playHandler; the handler's switch uses the same literal values.
     */
    public static final int PLAY_HANDLER_RESTART_PLAY 			= 1000;
    public static final int PLAY_HANDLER_STOP_PLAY 				= 1001;
    public static final int PLAY_HANDLER_START_PLAY 			= 1002;

    public int timeshiftFailed = 0;
    /**
     * Written by setDoStartCalled; the fragment's own doStartCalled flag is the one the player
     * reads.
     */
    private boolean dostartCalled = false;

    private MenuItem menuItemMultiWindow;
    private MenuItem menuItemHDMI;
    private MenuItem menuScanChannels;
    private MenuItem menuSettings;
    private MenuItem menuEdit;

    /**
     * Recorded by getChannelInfoList so getCurrentChannelIndex can shift radio indices past the TV
     * channels that the combined EPG list places first.
     */
    int numberOfTVChannels;

    /**
     * The root layout's original top padding, captured in onCreate right after initLayout; it is
     * restored when leaving fullscreen and applied to the EPG overlay when not fullscreen.
     */
    private int paddingTop;
    private LinearLayout rootLayout;
    private LinearLayout playerAndIplate;
    /**
     * The previous system-UI flags; the visibility listener XORs them with the new flags to find
     * which bits changed.
     */
    private int lastSystemUiVisibility;
    // etc flags
    public boolean storageLackCalled = false;
    public boolean isLeoStorageFileFinishPlaying = false;

    /**
     * On phones it follows the orientation (landscape means fullscreen); on large screens it is
     * set by setFullscreenPlayer and the screenOrientation methods and read by
     * layoutLargeScreenByOrientation.
     */
    private boolean fullscreen;
    /**
     * These values match the case numbers in openDialog; callers pass the literal numbers instead.
     */
    private static final int DLG_LOADING_APLIST = 0;
    private static final int DLG_APLIST = 1;
    private static final int DLG_PASSWORD = 2;
    private static final int DLG_SENDING_CHMODE = 3;
    private static final int DLG_CHMODE_COMPLETED = 4;
    private static final int DLG_SELECT_CHANNEL_SCAN_TYPE = 5;
    private static final int DLG_HOMENETWORK_NOTAVAILABLE = 6;
    private static final int DLG_MANUAL_SCAN = 7;
    private static final int DLG_TETHERING_MODE = 8;
    private static final int DLG_TETHERING_DONE = 9;
    private static final int DLG_TETHERING_ALREADY_ON = 10;

    /**
     * Looked up lazily by toggleFullEpgDisplay; its visibility is the state that isFullEpgShown
     * reports, so a null layout means the EPG has never been shown.
     */
    FrameLayout fullEpgOverlayLayout;
    int fullEpgOverlayLayoutId;
    public boolean isHDMIOn = false; // Is there any hr-hdmi device?

    public ThemeAlertDialog noMatchedChannel;
    private boolean channelListChanged = false;
    /**
     * Only read and written through the accessors below; -1 and -5 are the values before anything
     * sets them.
     */
    private int isExclusiveMode = -1;
    
    private int exclusiveStatus = -5;
    public boolean isChannelExist = true; // Is there any existing Channel?

    private ThemeAlertDialog exclusiveModeOnDlg;

    private ThemeAlertDialog scheduleRecRelatedErrorDlg;

    boolean done = false;
    public boolean calledFromScanDialog = false;


    SubtitleSelection selectedSelection = null;
    List<SubtitleSelection> selectionList = new ArrayList<SubtitleSelection>();
    /**
     * lvId is overwritten with the scan-data id of whichever row T1ScanDataInfoAdapter draws last.
     */
    int lvPosition = 0;
    int lvId = 0;

    /**
     * Polls the engine's SD card format status once per posted message: 0 means done and triggers
     * refreshRecordingEvent, whose result (arg2 1039) closes the spinner; 1 means still running
     * and re-posts itself after 1 s; any other value closes the spinner and shows "Failed". The
     * handler already runs on the main thread, so runOnUiThread executes its action immediately.
     */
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
    /**
     * Polls the engine's exclusive mode: while it is non-zero it re-posts itself one second later
     * through resumeExclusiveHandlerAfterSec; once it reads 0, it waits another 3 s, dismisses the
     * exclusive-mode notice if one exists and restarts playback. removeExclusiveModeStatusHandler
     * stops the loop by removing the pending message.
     */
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
    /**
     * Safety net for the second spinner: 30 s after startProgressDialog2Timeout it closes the
     * spinner unless an engine result cancelled the timeout first.
     */
    Handler progressDialog2TimeoutHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {

            dismissProgressDialog2();

        }
    };
    /**
     * A restart request (1000) is split into a stop message and a start message queued in that
     * order, so the stop finishes on one loop turn before the start runs on a later one.
     */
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
    /**
     * The first spinner is created once and reused; the second is re-created on each
     * showProgressDialog2 call so it can be attached to another activity's context.
     */
    public CustomProgressDialog progressSpinnerDialog;
    public CustomProgressDialog progressSpinnerDialog2;
    /**
     * Returned as the same map instance by getManualScheduledRecordingRepeatList, so whatever the
     * caller puts in it is shared with this activity.
     */
    HashMap<String, ProgramInfo> manualListWithRepeat = new HashMap<String, ProgramInfo>();
    
    /**
     * The last dialog opened with single=true; the next single call to openDialog dismisses it if
     * it is still showing.
     */
    private ThemeAlertDialog singleDlg;

    private DeviceDetachHandler deviceDetachHandler;


    public RootFragmentActivity() {
        super();
    }



	public MoviePlayerFragment getMoviePlayerFragment() {
		return mMoviePlayerFragment;
	}

	public FrameLayout getMoviePlayerView() {
		return moviePlayerView;
	}
	
	/**
	 * Same action as engineHandler's success broadcasts but without a "from" extra, so receivers
	 * must handle a missing extra.
	 */
	private void sendScheduledRecBroadcast() {
		final Intent intent = new Intent(
				"SCHEDULED_RECORDING_LIST_CHANGED");
		intent.putExtra("fullepgShown", isFullEpgShown());
		sendBroadcast(intent);
	}
	
	public boolean getIsStorageExchanged() {
		return isStorageExchanged;
	}

	public void setIsStorageExchanged(final boolean changed) {
		isStorageExchanged = changed;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// Logs the current method name, taken from the top frame of a new Throwable's stack trace.
		BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0]
				.getMethodName());

		super.onCreate(savedInstanceState);
		// The Wi-Fi package requires PrepareWifiActivity and every other package requires
		// PrepareUsbActivity to be registered already; otherwise the activity finishes before any
		// field is set. onDestroy then finds appDelegate null and kills the process.
		if (Constants.PACKAGE_ID.EU_DVBT_WIFI == Constants.getPackageId()) {
			if (!ActivityToFinishListManager
					.hasActivity(PrepareWifiActivity.class)) {
				BNLogger.w("DEBUG",
						"(wifi) PrepareActivity is not started... app will be closed");
				RootFragmentActivity.this.finish();
				return;

			}
		} else {
			if (!ActivityToFinishListManager
					.hasActivity(PrepareUsbActivity.class)) {
				BNLogger.w("DEBUG",
						"(usb) PrepareActivity is not started... app will be closed");
				RootFragmentActivity.this.finish();
				return;
			}
		}

		// currentInstance, the engine and the engine handler are set up before the layout, because
		// engine results and playHandler messages reach the activity through them.
		currentInstance = this;
		appDelegate = (AppDelegate) getApplicationContext();
		engine = appDelegate.getTvnbEngine();
		// Paired with exitProgramNormally in onDestroy and the exit dialogs;
		// startPlayFromAndroidEvent asks wasAbnormallyExited on first load to decide whether to
		// skip auto-play.
		appDelegate.setAbnormallyExitFlag();
		appDelegate.registerEngineEventHandler(engineHandler);
		deviceDetachHandler = new DeviceDetachHandler(appDelegate);
		deviceDetachHandler.registerDisconnectionHandler(engine);

		// On phones the screen starts locked to portrait without a title bar; requestWindowFeature
		// must run before setContentView, which is why this block comes first.
		if (!appDelegate.isLargeScreen(RootFragmentActivity.this)) {
			// Portrait, no title bar, fullscreen
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DITHER
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		// Volume keys adjust the music stream, which playback uses, even when nothing is playing.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		setContentView(BNResourceManager.getLayout("activity_root_fragment"));

		ActivityToFinishListManager.registerActivityToFinishList(this);

		// paddingTop can only be read after initLayout has found rootLayout.
		initLayout();
		paddingTop = rootLayout.getPaddingTop();
		if (!appDelegate.isLargeScreen(RootFragmentActivity.this)) {
			setPortraitViewSize();
		} else {
			layoutLargeScreenByOrientation(getResources().getConfiguration().orientation);
			// A saved mode is applied with needSave=false, since it was just read from storage;
			// with nothing saved the default AUTO stays but no orientation is requested.
			final SCREEN_ORIENTATION_MODE mode = getSavedOrientationMode();
			if (mode != null)
				setOrientationMode(mode, false);
			// The delegate calls this handler when the engine mode or edit mode changes, so the
			// action bar menu is rebuilt; onDestroy clears it.
			appDelegate.uiEventHandler = new AppDelegate.UIEventHandler() {

				@Override
				public void onEngineModeChanged(int mode) {
					refreshActionBar();
				}

				@Override
				public void onEditModeChanged() {
					refreshActionBar();
				}

			};
		}

		// From Jelly Bean on, the XOR of old and new flags finds changed bits; when the
		// hide-navigation bit changes and is now clear in fullscreen, the OSD is shown for a while
		// so the player controls return together with the navigation bar. Example: last 0x2, new
		// 0x0 gives diff 0x2 with the bit clear, so the OSD shows.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			final View decorView = getWindow().getDecorView();
			decorView
					.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

						@Override
						public void onSystemUiVisibilityChange(final int visibility) {
							BNLogger.i(
									TAG,
									"lastSystemUiVisibility=0x%x,visibility=0x%x",
									lastSystemUiVisibility, visibility);
							final int diff = lastSystemUiVisibility ^ visibility;
							lastSystemUiVisibility = visibility;

							if ((diff & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0) {
								if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
									// nav visible
									if (isFullscreen()) {
										BNLogger.i(TAG, "Syncing OSD");
										mMoviePlayerFragment.showOSDForAWhile();
									}
								}
							}
						}
					});
		}

		// The delegate's service start runs only on a fresh creation, not when the activity is
		// recreated from saved state.
		if (savedInstanceState == null)
			appDelegate.startTivizenService();

		// 이전에 선택한 언어코드 있으면 해당 음성 출력을 위해 설정하자
		int langCode = MultiAudio.loadLangCode(RootFragmentActivity.this);
		BNLogger.w("DEBUG", "lang code : %d", langCode);
		if (langCode != -1)
			setMultiAudioCode(langCode, false);


		appDelegate.isHomeNetworkMode = engine.getHomeNetworkMode();
		BNLogger.w("DEBUG", "isHomeNetworkMode: %s",
				appDelegate.isHomeNetworkMode);
		BNLogger.w("DEBUG", "isIplugDevice: %s", appDelegate.isIplugDevice());

		// Must exist before any list adapter draws, since APInfoAdapter reads both IDs from it.
		rcache = new ResourceIDCache();

		/**
		 * Request EPG updates for every channel
		 */
		BNLogger.w("DEBUG", "appDelegate.isRecodedFileOnly() : %s", appDelegate.isRecodedFileOnly());
		// Asks the player fragment to request EPG data for the program number of every known
		// channel, TV and radio alike; skipped in recorded-file-only mode, where there is no live
		// tuner.
		if (!appDelegate.isRecodedFileOnly()) {
			List<TvnbChannel> list = appDelegate.getEntireChannelList();
			
			for (TvnbChannel item : list) {
				final int serviceId = ((DVBTChannelKey) item.getKey()).programNumber;
				mMoviePlayerFragment.requestEPGUpdate(serviceId);
				BNLogger.w("DEBUG", "requestEPGUpdate/[%s] service id: %d, name: %s",
						item.isAudioOnly() ? "RADIO" : "VIDEO", serviceId, item.getName());
			}
		}

	}

	public void setIsMoviePlayerFragmentOnCreateViewDone(
			final boolean isDone) {
		isMoviePlayerFragmentOnCreateViewDone = isDone;
	}

	/**
	 * Stores the given flag but always sets the fragment's doStartCalled to true; every caller in
	 * this class passes true.
	 */
	public void setDoStartCalled(final boolean start) {
		dostartCalled = start;
		mMoviePlayerFragment.doStartCalled = true;
	}

	/**
	 * Skipped while the scan flow is active (the flag set by the popUp...Proc methods), because
	 * onActivityResult restarts playback itself when the scan or country screen returns.
	 */
	public void doStart() {

		if (!appDelegate.isScanChannelActivityPopup()) { // onActivityResult で起動するときは実行しない
			if (appDelegate.getBackgroundPlayMode()) { // 백그라운드 재생중일 때
				startPlayFromAndroidEvent();
			} else {
				startPlayFromAndroidEvent();
			}
		}

		BNLogger.i(TAG, "end");
	}
	
	/**
	 * Replays the current recorded file: schedules an engine stop after 200 ms, picks the play
	 * type from the file's metadata, sets the start position from the saved resume point, and 1 s
	 * later starts file playback, so the stop always runs before the play.
	 */
	private void handleLEOStoragePlay()
	{
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				getMoviePlayerFragment().engineStop(true);			
			}

		}, 200);		
		
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
		
		
		final RecordingInfo selectedInfo = appDelegate.getCurrentLeoPlayingRecordingInfo();
		int alreadyPlayedTime = preference.getInt(selectedInfo.id, 0);
		
		
		// 녹화파일의 타입
		String type;
		if (selectedInfo.metadata != null) {
			// Metadata lines are those written by handleScheduledRecButton (type, channel kind,
			// channel name, program, description); the limit of 5 keeps newlines inside the
			// description in the last part. For "epg_rec" or "manual_rec" the kind comes from the
			// second line, e.g. "epg_rec\naudio\n..." gives "audio"; fewer than four lines give
			// "unknown".
			final String[] temp = selectedInfo.metadata.split("\n", 5);
			if (temp == null || temp.length < 4)
				type = "unknown";
			else
				if (temp[0].equals("manual_rec") || temp[0].equals("epg_rec"))
					type = temp[1];
				else
					type = temp[0];
		} else
			type = "unknown";		
		
		// Recorded-file selection (play type 3) is turned into the matching live type: an "audio"
		// file selects 2, anything else, including "unknown", selects 1.
		if (appDelegate.getSelectedPlayType() == 3) {//음성이면 음성모드로 전환해주자
			if (type.equals("audio"))
				appDelegate.setSelectedPlayType(2);
			else
				appDelegate.setSelectedPlayType(1);
		}
		
		// The recording length in milliseconds; the saved point is honoured only if it is positive
		// and at least 2 s before the end, and is sent in thousandths. Example for a 1800000 ms
		// file: saved 900000 seeks to 500, while saved 1799000 exceeds 1798000 and restarts from
		// 0.
		int seekTime_max = (int)(selectedInfo.recEnd.getTime() - selectedInfo.recStart.getTime());
		if(alreadyPlayedTime > 0 && alreadyPlayedTime < seekTime_max - 2000)
		{
			getMoviePlayerFragment().setLeoTimeCount(alreadyPlayedTime);
			float seekTime_f = ((float)alreadyPlayedTime/(float)seekTime_max)*1000.0f;
			int seekTime_int = (int)seekTime_f;
			engine.setRecordingFilePosition(seekTime_int);
		}
		else
		{
			engine.setRecordingFilePosition(0);
			getMoviePlayerFragment().setLeoTimeCount(0L);
		}
		
		getMoviePlayerFragment().resetIplateStartTime();
		
		// The playing flag is set before the delayed start, so state checks made during the
		// one-second wait already see file playback.
		appDelegate.setLeoStoragePlaying(true);
		if (selectedInfo != null) {
			handler.postDelayed(new Runnable() {
	
				@Override
				public void run() {					
					
					engine.playRecordingFile(selectedInfo);	
					appDelegate
							.setCurrentLeoPlayingRecordingInfo(selectedInfo);
					getMoviePlayerFragment().markBufferingStarted();
					engine.play();
				}
	
			}, 1000);
			// The tune timeout starts now, not when the delayed play call runs, so the 1 s wait
			// counts against it.
			getMoviePlayerFragment().postTuneTimeoutTimerStart();
		}
	}

	/**
	 * Reapplies layout for the current configuration: on phones the requested orientation follows
	 * the auto-rotate setting and landscape hides the content view so the player fills the screen;
	 * on large screens only the player's fullscreen layout is refreshed.
	 */
	public void doResume() {
		BNLogger.i(TAG, "start");
		final Configuration config = getResources().getConfiguration();
		appDelegate.setScreenOrientation(config.orientation);

		if (!appDelegate.isLargeScreen(RootFragmentActivity.this)) {
			if (appDelegate.getAutoRotate()) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}

		if (!appDelegate.isLargeScreen(RootFragmentActivity.this)) {
			if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
				contentView.setVisibility(View.GONE);
			else if (config.orientation == Configuration.ORIENTATION_PORTRAIT)
				contentView.setVisibility(View.VISIBLE);
			mMoviePlayerFragment.applyOrientationLayout(config.orientation);
			mContentView.applyOrientationLayout(config.orientation);
			fullscreen = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
		} else {
			mMoviePlayerFragment.applyOrientationLayout(fullscreen);
		}

		// Media scanning is forced on both resume and pause.
		AppDelegate.forceMediaScanToPhone(this);
		BNLogger.i(TAG, "end");
	}

	public void setMenuScanChannelsEnable() {
		if (menuScanChannels != null && menuScanChannels.isVisible()) {
			menuScanChannels.setEnabled(true);
		}
	}

	@Override
	protected void onStart() {
		BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0]
				.getMethodName());
		super.onStart();
		// Guarded so doStart does not run before the player fragment has created its views; the
		// fragment's own callback covers the first start.
		if (isMoviePlayerFragmentOnCreateViewDone)
			doStart();
	}

	@Override
	protected void onResume() {
		BNLogger.i(TAG, "#######################[%s]", new Throwable()
				.getStackTrace()[0].getMethodName());
		super.onResume();
		if (isMoviePlayerFragmentOnCreateViewDone)
			doResume();
	}

	@Override
	protected void onStop() {
		BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0]
				.getMethodName());
		super.onStop();
		// With background playback enabled, playback keeps running after the activity leaves the
		// screen.
		if (!appDelegate.getBackgroundPlayMode()) {
			stopPlayFromAndroidEvent();
		}

	}

	@Override
	protected void onPause() {
		BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0]
				.getMethodName());
		super.onPause();
		AppDelegate.forceMediaScanToPhone(this);
	}

	@Override
	protected void onDestroy() {
		BNLogger.i("DEBUG", "onDestroy");
		// A null appDelegate means onCreate returned early at the prepare-activity check, so none
		// of the cleanup below has anything to act on and the process is killed instead.
		if (appDelegate == null) {
			// onCreate ended early, kill directly
			android.os.Process.killProcess(android.os.Process.myPid());
			super.onDestroy();
		} else {
			// Removes both notifications that startNotify may have posted (ids 0 and 1).
			stopNotify(0);
			stopNotify(1);

			appDelegate.uiEventHandler = null;
			BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0]
					.getMethodName());

			mMoviePlayerFragment.removePlayerEventHandler();
			mMoviePlayerFragment.unRegisterInfoReceiver();

			// The task is sent to the back before the final cleanup.
			moveTaskToBack(true);
			//unregister activity from activityToFinishList
			ActivityToFinishListManager.unregisterActivityFromFinishList(this);
			
			deviceDetachHandler.unregisterDisconnectionHandler(engine);
			appDelegate.unregisterEngineEventHandler();
			BNLogger.i("DEBUG", "onDestroy/almost done");
			appDelegate.exitProgramNormally();
			super.onDestroy();
		}
	}

	/**
	 * Stops whatever is playing: in live mode a running recording is not cut off but goes through
	 * the stop-record dialog, otherwise the engine stops; in file mode file playback stops. If
	 * file mode was active with play type 3, the engine is switched back to live stream mode 1,
	 * undoing startPlayFromAndroidEvent.
	 */
	public void stopPlayFromAndroidEvent() {
		if (appDelegate.isSBMain()) {
			if (mMoviePlayerFragment.isRecording()) {
				mMoviePlayerFragment.showStopRecordDlg(null, true, null,
						MoviePlayerFragment.StopRecordDialogOption.Vanilla);
			} else {
				mMoviePlayerFragment.engineStop(false);
			}
		} else {
			mMoviePlayerFragment.stopRecordedFilePlay();
		}
		mMoviePlayerFragment.removePlayerEventHandler();
		// 녹화파일 재생 모드였으면 라이브 스트림 모드로 되돌린다
		if (!appDelegate.isSBMain()
				&& appDelegate.getSelectedPlayType() == 3) {
			appDelegate.setIsSBMain(true);
			engine.switchStreamMode(1);
		}
	}

	/**
	 * The single entry point for starting playback. On the first call with no scanned channels
	 * (and not recorded-file-only), it forces the TV tab and opens country selection, returning
	 * before any playback; otherwise it syncs the exclusive mode, puts the engine in file stream
	 * mode 2 for play type 3, and starts live play or sets up the file UI.
	 */
	public void startPlayFromAndroidEvent() {
		int numOfScanChannel = engine.getNumOfScanChannel();
		BNLogger.i(TAG, "number of scan channel: " + numOfScanChannel);

		boolean donotplay = false;
		if (isFirstLoad && appDelegate.wasAbnormallyExited()) {// 첫부팅 여부와 비정상 종료로 저장된 플래그가 있를때만 자동 플레이 하지않는다.
			donotplay = true;
		}
		
		// The engine's current exclusive mode is copied into the delegate here, so the
		// exclusive-mode result branches in engineHandler compare against the value from the
		// latest start.
		appDelegate.setCurrentExclusiveModeNumber(engine.getExclusiveMode());
		
		System.out.println("@@@@ isFirstLoad = " + isFirstLoad);
		if (isFirstLoad) {
			isFirstLoad = false;
			if (!appDelegate.isRecodedFileOnly() && numOfScanChannel == 0) {
				// 채널 스캔 실행
				appDelegate.setSelectedPlayType(1);
				appDelegate.setSelectedTabType(1);
				BNLogger.i(TAG, "start new channel scan");
				popUpSelectCountryActivity();
				return;
			} else {
				// 채널 스캔 불필요한 경우 채널 리스트만 새로고침
				if (!appDelegate.isRecodedFileOnly() && numOfScanChannel >= 0) {
					mContentView.reloadData();
				}
			}
		}
		// 녹화파일 재생 모드이면 파일 스트림 모드로 전환
		if (appDelegate.getSelectedPlayType() == 3) {
			appDelegate.setIsSBMain(false);
			engine.switchStreamMode(2);
		}
		mMoviePlayerFragment.addPlayEventHandler();

		if (appDelegate.isSBMain()) {
			mMoviePlayerFragment.setAirModeVisibility();
			if (numOfScanChannel > 0) {
				// An index of -1 means no current channel, which refreshChannelList sets when the
				// TV list is empty.
				if (appDelegate.getCurrentChIndex() > -1) {
					// Swipe 기능
					appDelegate.setSwipeTune(true);
					if (!donotplay) { // 비정상 종료시 마지막 선국했었던 채널도 자동으로 실행하지 않는다.
						mMoviePlayerFragment.startPlay(appDelegate
								.getCurrentChIndex());
					}
				}
			}
		} else { // 녹화파일 UI
			mMoviePlayerFragment.setFileModeVisibility();
			mMoviePlayerFragment.setFileInitUI();
		}

	}
	
	public int getIsExclusiveMode(){
		return this.isExclusiveMode;
	}
	
	public int getExclusiveModeStatus(){
		return this.exclusiveStatus;
	}
	
	public void setIsExclusiveMode(int result){
		this.isExclusiveMode = result;
	}
	
	public void setExclusiveModeStatus(int result){
		this.exclusiveStatus = result;
	}


	/**
	 * Builds the fragments and pager before looking up the container views; the pager opens on
	 * page 1 (the player) without animation. The content fragment is reused if the fragment
	 * manager already restored one, and on large screens an info-plate fragment is added the same
	 * way.
	 */
	public void initLayout() {
		FragmentManager fm = getSupportFragmentManager();
		mMoviePlayerFragment = new MoviePlayerFragment();

		leftChannelSwipeFragment = new ChannelSwipeFragment();
		rightChannelSwipeFragment = new ChannelSwipeFragment();

		channelSwipeViewPagerAdapter = new ChannelSwipeViewPagerAdapter(this.getSupportFragmentManager());

		channelSwipeViewPager = (ViewPager) findViewById(BNResourceManager.getId("viewpager"));
		final View channelSwipeView = findViewById(BNResourceManager.getId("viewpager"));

		channelSwipeViewPager.setAdapter(channelSwipeViewPagerAdapter);

		channelSwipeViewPageChangeListener = new ChannelSwipeViewPageChangeListener();
		channelSwipeViewPager.setOnPageChangeListener(channelSwipeViewPageChangeListener);

		// Starting on the centre page lets the user swipe toward either neighbour.
		channelSwipeViewPager.setCurrentItem(1, false);

		// The listener returns false, so the ViewPager still receives and handles every touch.
		channelSwipeView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				PreferenceManager.getDefaultSharedPreferences(RootFragmentActivity.currentInstance)
						.getBoolean("hdmiOnByDevice", false);
				return false;
			}
		});

		// After recreation the fragment manager has already restored the content fragment, so a
		// new one is created only when none is found.
		BNFragment fragment = ((BNFragment) fm.findFragmentById(BNResourceManager.getId("content_view")));

		if (fragment == null) {
			mContentView = new MainFragment();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(BNResourceManager.getId("content_view"), mContentView, mContentView.getTag());
			ft.addToBackStack(null);
			ft.commit();
		} else {
			mContentView = (MainFragment) fragment;
		}

		if (appDelegate.isLargeScreen(this) == true) {

			BNFragment iplateFragment = ((BNFragment) fm.findFragmentById(BNResourceManager.getId("iplate_view")));

			if (iplateFragment == null) {
				mIplateView = new IplateFragment();
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(BNResourceManager.getId("iplate_view"), mIplateView, mIplateView.getTag());
				ft.addToBackStack(null);
				ft.commit();
			}
		}

		rootLayout = (LinearLayout) findViewById(BNResourceManager.getId("rootLayout"));
		playerAndIplate = (LinearLayout) findViewById(BNResourceManager.getId("player_and_iplate"));
		moviePlayerView = (FrameLayout) findViewById(BNResourceManager.getId("movie_player_view"));
		iplateView = (FrameLayout) findViewById(BNResourceManager.getId("iplate_view"));
		contentView = (FrameLayout) findViewById(BNResourceManager.getId("content_view"));
	}

	public void removeChannelSwipeCallback() {
		if (channelSwipeViewPageChangeListener != null)
			channelSwipeViewPageChangeListener.removeChannelSwipeCallback();
	}

	public void moveToCurrentPlaybackPage() {
		channelSwipeViewPageChangeListener.moveToCurrentPlaybackPage();
	}

	/**
	 * Splits the phone screen between player and content with layout weights: the player gets
	 * Util.getLandscapeScreenWidth() - Util.getPortraitScreenHeight() and the content gets
	 * Util.getPortraitScreenHeight(); if those returned 1920 and 1080, the split would be 840 :
	 * 1080.
	 */
	public void setPortraitViewSize() {

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, Util.getLandscapeScreenWidth() - Util.getPortraitScreenHeight());
		LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, Util.getPortraitScreenHeight());

		moviePlayerView.setLayoutParams(param);
		contentView.setLayoutParams(param1);
	}

	/**
	 * Reloads only the tab currently selected in the main fragment.
	 */
	public void reloadData() {
		BNFragment fragment = ((BNFragment) mContentView.getSelectedFragment());
		fragment.reloadData();
	}

	public MainFragment getMContentView() {
		return mContentView;
	}

	public void setChannelListFocusTop() {
		mContentView.getChannelListFragment().setChannelListFocusTop();
	}

	public void resumePlay() {

		BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0].getMethodName());
		int chIndex = appDelegate.getCurrentChIndex();
		mMoviePlayerFragment.startPlay(chIndex);

	}

	/**
	 * Sets fullscreen before requesting the orientation; the value 1 passed to the delegate equals
	 * Configuration.ORIENTATION_PORTRAIT, which toggleScreenOrientation compares against.
	 */
	public void screenOrientationPortrait() {
		fullscreen = false;
		BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0].getMethodName());
		appDelegate.setScreenOrientation(1);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * The value 2 equals Configuration.ORIENTATION_LANDSCAPE; the sensor variant lets the device
	 * use either landscape direction.
	 */
	public void screenOrientationLandscape() {
		fullscreen = true;
		BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0].getMethodName());
		appDelegate.setScreenOrientation(2);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

	}

	/**
	 * Derived from the content view's visibility rather than from the fullscreen field, so it
	 * reports what is actually on screen.
	 */
	public boolean isFullscreenPlayer() {
		return contentView.getVisibility() != View.VISIBLE;
	}

	/**
	 * Set whether to hide the other views or not
	 * 
	 * @param fullscreen
	 */
	public void setFullscreenPlayer(boolean fullscreen) {
		if (appDelegate.isLargeScreen(this) == false) {
			throw new IllegalStateException("This method must be run in large screen.");
		}

		// Set before any layout call, because layoutLargeScreenByOrientation reads isFullscreen()
		// to pick sizes and padding.
		this.fullscreen = fullscreen;

		if (fullscreen) {
			// hide
			getActionBar().hide();
			rootLayout.setPadding(0, 0, 0, 0);
			playerAndIplate.setPadding(0, 0, 0, 0);
			contentView.setVisibility(View.GONE);
			iplateView.setVisibility(View.GONE);
			moviePlayerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			if (fullEpgOverlayLayout != null) {
				fullEpgOverlayLayout.setPadding(0, 0, 0, 0);
			}
		} else {
			getActionBar().show();
			rootLayout.setPadding(0, paddingTop, 0, 0);
			playerAndIplate.setPadding(0, 0, 0, 0);
			contentView.setVisibility(View.VISIBLE);
			iplateView.setVisibility(View.VISIBLE);
			mMoviePlayerFragment.cancelShowingOSD();

			layoutLargeScreenByOrientation(getResources().getConfiguration().orientation);
			if (fullEpgOverlayLayout != null) {
				fullEpgOverlayLayout.setPadding(0, paddingTop, 0, 0);
			}

		}

		mMoviePlayerFragment.applyOrientationLayout(fullscreen);

	}

	public boolean isFullscreen() {
		return fullscreen;
	}

	public static RootFragmentActivity getCurrentInstance() {
		return currentInstance;
	}

	/**
	 * Keeps the overlay button and the action-bar item in the same enabled state; the
	 * background-playback menu item calls this when toggled.
	 */
	public void setAllMultiWindowButtonsEnabled(boolean enabled) {
		mMoviePlayerFragment.setOverlayMultiWindowBtnEnabled(enabled);

		setMenuItemMultiWindowEnabled(enabled);
	}

	public void setMenuItemMultiWindowEnabled(boolean enabled) {
		// Menu Window
		if (menuItemMultiWindow != null) {
			menuItemMultiWindow.setEnabled(enabled);
			if (enabled) {
				menuItemMultiWindow.setIcon(BNResourceManager.getDrawable("icon_multiwindow_on"));
			} else {
				menuItemMultiWindow.setIcon(BNResourceManager.getDrawable("icon_multiwindow_on_d"));
			}
		}

	}

	public void setMenuItemHDMIIcon(boolean enabled) {
		if (menuItemHDMI != null) {
			if (enabled)
				menuItemHDMI.setIcon(BNResourceManager.getDrawable("hdmi_on"));
			else {
				menuItemHDMI.setIcon(BNResourceManager.getDrawable("hdmi_off"));
			}
		}
	}

	public void setMenuItemHDMIEnable(boolean enable) {
		if (menuItemHDMI != null) {
			// Only changes the item when its state actually differs.
			if (menuItemHDMI.isEnabled() != enable) {
				menuItemHDMI.setEnabled(enable);
			}
		}
	}

	/**
	 * Phones get three items with IDs 0 to 2, whose titles and states onPrepareOptionsMenu sets
	 * (the edit item starts with an empty title). Large screens inflate several menu resources and
	 * then show or hide items by package, device type and platform ID.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		BNLogger.i(TAG, "MENU: onCreateOptionsMenu.");

		if (!appDelegate.isLargeScreen(this)) {

			boolean result = super.onCreateOptionsMenu(menu);
			// Phone

			menuScanChannels = menu.add(0, 0, 0, getString(BNResourceManager.getString("caption_channel_scan")));
			menuScanChannels.setIcon(BNResourceManager.getDrawable("options_menu_scan_channels"));

			menuSettings = menu.add(0, 1, 0, getString(BNResourceManager.getString("caption_option")));
			menuSettings.setIcon(BNResourceManager.getDrawable("options_menu_settings"));

			menuEdit = menu.add(0, 2, 0, "");

			return result;

		} else { // Tablet
			if (Build.VERSION.SDK_INT > 10) {
				getMenuInflater().inflate(BNResourceManager.getMenu("multiwindow_menu"), menu);
				boolean isEnabled = false;
				// The menu is rebuilt whenever refreshActionBar invalidates it, so the old item's
				// enabled state is carried over to the new item.
				if (menuItemMultiWindow != null) {
					isEnabled = menuItemMultiWindow.isEnabled();
				}

				menuItemMultiWindow = menu.findItem(BNResourceManager.getId("menuitem_multiwindow"));
				setMenuItemMultiWindowEnabled(isEnabled);
			}

			// Inflation order decides the order of the items in the action bar and overflow.
			getMenuInflater().inflate(BNResourceManager.getMenu("overflow_menu"), menu);

			getMenuInflater().inflate(BNResourceManager.getMenu("volume_bar_menu"), menu);

			getMenuInflater().inflate(BNResourceManager.getMenu("multiaudiomode_menu"), menu);
			getMenuInflater().inflate(BNResourceManager.getMenu("size_mode_menu"), menu);

			// Tab type 3 is the file tab, which gets the file-edit menu instead of the
			// channel-edit menu.
			if (appDelegate.getSelectedTabType() != 3) {
				getMenuInflater().inflate(BNResourceManager.getMenu("channel_edit_menu"), menu);
			} else {
				getMenuInflater().inflate(BNResourceManager.getMenu("file_edit_menu"), menu);
			}

			getMenuInflater().inflate(BNResourceManager.getMenu("screenmode_menu"), menu);

			if (Constants.getPackageId() == Constants.PACKAGE_ID.EU_DVBT_WIFI) {
				if (appDelegate.isIplugDevice() == true) {
					menu.findItem(BNResourceManager.getId("menuitem_auto_sleep")).setVisible(false);

					menu.findItem(BNResourceManager.getId("menuitem_main_usb_mode")).setVisible(false);

					// power off is hidden on platforms 312 and 351
					if (appDelegate.platformId != 312 && appDelegate.platformId != 351) {
						menu.findItem(BNResourceManager.getId("menuitem_power_off")).setVisible(true);
					} else {
						menu.findItem(BNResourceManager.getId("menuitem_power_off")).setVisible(false);
					}
				} else {
					menu.findItem(BNResourceManager.getId("menuitem_auto_sleep")).setVisible(true);
					if (appDelegate.getPlatformID() == 350) {
						menu.findItem(BNResourceManager.getId("menuitem_main_usb_mode")).setVisible(false);
					} else
						menu.findItem(BNResourceManager.getId("menuitem_main_usb_mode")).setVisible(true);

					menu.findItem(BNResourceManager.getId("menuitem_power_off")).setVisible(false);
				}
			} else {
				menu.findItem(BNResourceManager.getId("menuitem_auto_sleep")).setVisible(false);
				menu.findItem(BNResourceManager.getId("menuitem_main_usb_mode")).setVisible(false);
				menu.findItem(BNResourceManager.getId("menuitem_power_off")).setVisible(false);
			}

			menu.findItem(BNResourceManager.getId("menuitem_background_playback")).setVisible(true);

			if (appDelegate.isHardwareDecoderSupported()) {
				menu.findItem(BNResourceManager.getId("menuitem_hardware_codec")).setVisible(true);
				menu.findItem(BNResourceManager.getId("menuitem_hardware_codec")).setCheckable(false);
			} else {
				menu.findItem(BNResourceManager.getId("menuitem_hardware_codec")).setVisible(false);
			}

			// Timeshift Language select menu
			menu.findItem(BNResourceManager.getId("menuitem_timeshift_config")).setVisible(false);

			// Transcoding on/off 설정
			menu.findItem(BNResourceManager.getId("menuitem_transcoding_onoff")).setVisible(false);

			menu.findItem(BNResourceManager.getId("menuitem_recording_options")).setVisible(false);

			menu.findItem(BNResourceManager.getId("menu_subtitle")).setVisible(false);

			menu.findItem(BNResourceManager.getId("menuitem_multiaudio2")).setVisible(false);

			menu.findItem(BNResourceManager.getId("menuitem_manual_scan")).setVisible(true);

			MenuItem homeNetworkItem = menu.findItem(BNResourceManager.getId("menuitem_home_network_mode"));
			BNLogger.w("DEBUG", "is HN mode: %s, HN mode supported: %s", appDelegate.isHomeNetworkMode,
					appDelegate.isHomeNetworkModeSupportDevice());
			homeNetworkItem.setVisible(appDelegate.isHomeNetworkModeSupportDevice());

			MenuItem item_stream_info = menu.findItem(BNResourceManager.getId("menuitem_streaminfo"));
			item_stream_info.setVisible(false);

			MenuItem item_sel_storage = menu.findItem(BNResourceManager.getId("menuitem_sel_record_storage"));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				item_sel_storage.setVisible(true);
			} else {
				item_sel_storage.setVisible(false);
			}

			return true;
		}
	}

    /**
     * On phones, returning false keeps the menu from opening: in fullscreen, and while an EPG page
     * is stacked; in recorded-file-only mode only settings and "delete files" appear. On large
     * screens each item's enabled, visible and checked state is refreshed from the delegate and
     * engine.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (!appDelegate.isLargeScreen(this)) {
            boolean res = super.onPrepareOptionsMenu(menu);
            if(appDelegate.isRecodedFileOnly()){
                if(!isFullscreen())
                {
                    menuScanChannels.setVisible(false);
                    menuSettings.setVisible(true);
                    menuEdit.setTitle(getString(BNResourceManager.getString("caption_delete_files")));
                    menuEdit.setIcon(BNResourceManager.getDrawable("options_menu_delete"));
                    menuEdit.setVisible(true);
                }
                else
                    return false;

            }
            else
            {
                if (isFullscreen()) {
                    return false;
                }

                // With stored scan data the item is titled "channels" and opens the scan-type
                // dialog (openDialog case 5); without any it offers a fresh scan, matching the
                // branches in onOptionsItemSelected.
                int num = engine.getNumOfScanData();
                menuScanChannels.setTitle(getStringById(BNResourceManager
                        .getString((num > 0) ? "uid_caption_channels" : "caption_channel_scan")));

                if (appDelegate.isEditMode() == false) {
                    if (appDelegate.isEpgBack()) {
                        return false;
                    } else {
                        menuScanChannels.setEnabled(true);
                        menuSettings.setEnabled(true);
                        menuEdit.setEnabled(true);
                        menuScanChannels.setVisible(true);
                        menuSettings.setVisible(true);

                        // In recorded-file mode the scan item is disabled while the player is
                        // still preparing playback.
                        if (appDelegate.getSelectedPlayType() == 3) {
                            if (mMoviePlayerFragment.isPreparingPlay()) {
                                menuScanChannels.setEnabled(false);
                            }
                        }

                        if (appDelegate.getSelectedTabType() == 3) {
                            menuEdit.setTitle(getString(BNResourceManager
                                    .getString("caption_delete_files")));
                            menuEdit.setIcon(BNResourceManager.getDrawable("options_menu_delete"));

                            // The edit item is disabled when there is nothing to edit in the
                            // current tab.
                            if (appDelegate.getFileList().size() <= 0) {
                                menuEdit.setEnabled(false);
                            }
                        } else {
                            menuEdit.setTitle(getString(BNResourceManager
                                    .getString("caption_show_hide")));
                            menuEdit.setIcon(BNResourceManager.getDrawable("options_menu_show_hide"));

                            if (appDelegate.getChannelListForEdit(appDelegate
                                    .getSelectedTabType()).size() <= 0) {
                                menuEdit.setEnabled(false);
                            }
                        }

                        menuEdit.setVisible(true);
                    }
                } else if (appDelegate.isEditMode()) {
                    // In edit mode all three items stay visible but disabled, so the menu keeps
                    // its layout.
                    BNLogger.i(TAG, "FILE: Edit mode...");

                    menuScanChannels.setEnabled(false);
                    menuSettings.setEnabled(false);
                    menuEdit.setEnabled(false);
                    menuScanChannels.setVisible(true);
                    menuSettings.setVisible(true);
                    menuEdit.setVisible(true);
                }
            }

            return res;
        } else {
            boolean isAirPlay = appDelegate.isSBMain();
            boolean isRecordOnly = appDelegate.isRecodedFileOnly();
            // Scanning is disabled in edit mode and in recorded-file-only mode.
            MenuItem itm = menu.findItem(BNResourceManager.getId("menuitem_scan"));
            itm.setEnabled(!appDelegate.isEditMode()&&!isRecordOnly);
            int num = engine.getNumOfScanData();
            itm.setTitle(getStringById(BNResourceManager.getString( (num > 0) ? "uid_caption_channels" : "caption_channel_scan")));

            itm = menu.findItem(BNResourceManager.getId("menuitem_about"));
            itm.setEnabled(!isRecordOnly);

            itm = menu.findItem(BNResourceManager.getId("menuitem_background_playback"));
            boolean isBackgroundPlaySupported = true;
            itm.setEnabled(isBackgroundPlaySupported);
            itm.setVisible(isBackgroundPlaySupported);

            itm = menu.findItem(BNResourceManager.getId("menuitem_hardware_codec"));
            itm.setEnabled(appDelegate.isHardwareDecoderSupported()); 	// Function
                                                                        // Enable/Disable
            itm.setVisible(appDelegate.isHardwareDecoderSupported());		// Icon Visibility
            itm = menu.findItem(BNResourceManager.getId("menuitem_manual_scan"));
            itm.setEnabled(true);
            itm.setVisible(true);

            itm = menu.findItem(BNResourceManager.getId("menuitem_timeshift_config"));
            itm.setVisible(false);
            if (appDelegate.isIplugDevice() == false) {
                itm = menu.findItem(BNResourceManager.getId("menuitem_auto_sleep"));
            } else {
                itm = menu.findItem(BNResourceManager.getId("menuitem_power_off"));
            }
            // Auto sleep / power off item is only offered on certain platforms of the EU DVB-T Wi-Fi package
            boolean showItem;
            if(isAirPlay && !isRecordOnly && appDelegate.platformId != 312 && appDelegate.platformId != 351 && Constants.getPackageId() == Constants.PACKAGE_ID.EU_DVBT_WIFI)
                showItem = true;
            else
                showItem = false;
            itm.setEnabled(showItem);
            itm.setVisible(showItem);

            itm = menu.findItem(BNResourceManager.getId("menuitem_main_usb_mode"));
            // Hide the USB mode item on other packages, on platform 350 and on iPlug devices.
            if(Constants.getPackageId() != Constants.PACKAGE_ID.EU_DVBT_WIFI || appDelegate.getPlatformID() == 350 || appDelegate.isIplugDevice())
            {
                itm.setVisible(false);
            }
            else
            {
                itm.setEnabled(isAirPlay&&!isRecordOnly);
                itm.setVisible(isAirPlay&&!isRecordOnly);
            }

            MenuItem storageItem = menu.findItem(BNResourceManager.getId("menuitem_sel_record_storage"));
            if(Build.VERSION.SDK_INT >= 19)
            {
                storageItem.setVisible(true);
            }
            else
            {
                storageItem.setVisible(false);
            }

            MenuItem menuRef = menu.findItem(BNResourceManager.getId("menuitem_channel_edit"));

            if (menuRef != null)
                menuRef.setEnabled(!appDelegate.isEpgBack());

            menu.findItem(BNResourceManager.getId("menuitem_multiaudio"));

            menu.findItem(BNResourceManager.getId("menuitem_multiaudio2"));

            itm = menu.findItem(BNResourceManager.getId("menuitem_sizemode"));
            itm.setIcon(mMoviePlayerFragment.getSizeMode() == MoviePlayerFragment.SIZE_MODE.SCREEN_FIT ? BNResourceManager
                    .getDrawable("icon_aspect_fit_selector") : BNResourceManager
                            .getDrawable("icon_screen_fill_selector"));

            // The checked sub-item and the parent menu's icon both follow orientationMode.
            menuRef = menu.findItem(BNResourceManager.getId("menu_screenmode"));
            int iconId = 0;
            switch (orientationMode) {
                case PORTRAIT:
                    itm = menu.findItem(BNResourceManager.getId("menuitem_screenmode_portrait"));
                    iconId = BNResourceManager.getDrawable("icon_rotate_portrait");
                    break;
                case LANDSCAPE:
                    itm = menu.findItem(BNResourceManager.getId("menuitem_screenmode_landscape"));
                    iconId = BNResourceManager.getDrawable("icon_rotate_landscape");
                    break;
                case AUTO:
                    itm = menu.findItem(BNResourceManager.getId("menuitem_screenmode_auto"));
                    iconId = BNResourceManager.getDrawable("icon_rotate_auto");
                    break;
                default:
                    break;
            }
            itm.setChecked(true);
            menuRef.setIcon(iconId);


            if (appDelegate.isIplugDevice() == false) {
                // Only 5, 10, 30 and 60 have their own items; any other value, including what the
                // "never" item writes, checks "never".
                int shutdownTime = BREngine.getInstance().getAutoShutdownTime();
                switch (shutdownTime) {
                    case 5:
                        itm = menu.findItem(BNResourceManager.getId("menuitem_auto_sleep_5"));
                        break;
                    case 10:
                        itm = menu.findItem(BNResourceManager.getId("menuitem_auto_sleep_10"));
                        break;
                    case 30:
                        itm = menu.findItem(BNResourceManager.getId("menuitem_auto_sleep_30"));
                        break;
                    case 60:
                        itm = menu.findItem(BNResourceManager.getId("menuitem_auto_sleep_60"));
                        break;
                    default:
                        itm = menu.findItem(BNResourceManager.getId("menuitem_auto_sleep_never"));
                }
                itm.setChecked(true);
            }

            // Reflect the current USB mode unless on an iPlug device or platform 350.
            if(appDelegate.isIplugDevice() == false && appDelegate.getPlatformID() != 350)
            {
                menuRef = menu.findItem(BNResourceManager.getId("menuitem_main_usb_mode"));
                // A mode of 1 checks the USB item; any other value leaves it unchecked.
                int mode = BREngine.getInstance().getUsbMode();
                if(mode == 1)
                {
                    BNLogger.w(TAG, "Device currently USB MODE ON");
                    menuRef.setChecked(true);
                }
                else	//0 mode
                {
                    BNLogger.w(TAG, "Device currently USB MODE OFF");
                    menuRef.setChecked(false);
                }
            }


            // The check mark mirrors the delegate's background-play flag, which the menu handler
            // reads back through isChecked().
            menuRef = menu.findItem(BNResourceManager.getId("menuitem_background_playback"));
            if(appDelegate.getBackgroundPlayMode() == true)
            {
                menuRef.setChecked(true);
            }
            else
            {
                menuRef.setChecked(false);
            }
            if(appDelegate.isHardwareDecoderSupported())
            {

            }

            return super.onPrepareOptionsMenu(menu);
        }
    }

    /**
     * The phone branch handles the three IDs from onCreateOptionsMenu and always returns false;
     * the large-screen branch returns true for every item it handles and passes other items to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!appDelegate.isLargeScreen(this)) {
            int itemId = item.getItemId();
            BNLogger.i(TAG, "options item selected=" + itemId);

            switch (itemId) {
                // With stored scan data the user first chooses how to scan (openDialog case 5);
                // with none the country selection starts directly.
                case 0:
                    int num = engine.getNumOfScanData();
                    if (num > 0) {
                        openDialog(5, true, null);
                    } else {
                        popUpSelectCountryActivity();
                    }
                    break;


                case 1:
                    popUpSettingActivity();
                    break;

                case 2:
                    // A running recording must be stopped through the dialog before edit mode can
                    // begin.
                    if (mMoviePlayerFragment.isRecording()) {
                        mMoviePlayerFragment.showStopRecordDlg(null, false, null, MoviePlayerFragment.StopRecordDialogOption.FromChannelEdit);
                    } else {
                        channelEditProc();
                    }
                    break;

                default:
                    break;
            }

            return false;
        } else {
            int groupId = item.getGroupId();
            int itemId = item.getItemId();
            BNLogger.i("DEBUG", "group id : %d, item id : %d", groupId, itemId);

            int audioGroupId = BNResourceManager.getId("audio_group");
            // Language items are added to the audio group with the language code as their item ID,
            // so the selected ID can be passed straight to setMultiAudioCode and saved.
            if (groupId == audioGroupId) {
                setMultiAudioCode(itemId, true);
                return true;
            }

            if (itemId == BNResourceManager.getId("menuitem_volume_bar")) {
                AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME,
                        AudioManager.FLAG_SHOW_UI);
                return true;
            } else if (itemId == BNResourceManager.getId("menuitem_multiwindow")) {
                // Hands the video view and its last non-fullscreen width to the service, then puts
                // this task in the background.
                appDelegate.getTivizenService().moveVideoViewToHomeScreen(mMoviePlayerFragment.getVideoView(), mMoviePlayerFragment.getLastVideoScreenWidthInNonFullScreenMode());
                moveTaskToBack(true);
                return true;
            } else if (itemId == BNResourceManager.getId("menuitem_fullepg")) {
                toggleFullEpgDisplay();
                return true;
            } else if (itemId == BNResourceManager.getId("menuitem_multiaudio2")) {
                popUpMultiAudioFragment();
                return true;
            } else if (itemId == BNResourceManager.getId("menuitem_multiaudio")) {
                BNLogger.w("DEBUG","menuitem_multiaudio");
                // The submenu is rebuilt on every open: the old language group is removed, one
                // item is added per language the engine reports (ID equal to the code), and the
                // item matching the engine's current language is checked. With no language info
                // the submenu stays empty.
                MultiSoundLangInfo msli = engine.getMultiSoundLangInfo();
                SubMenu sm = item.getSubMenu();
                sm.removeGroup(audioGroupId);
                sm.setGroupCheckable(audioGroupId, true, true);
                if (msli != null) {
                    int[] list = msli.mLangCodeList;
                    for (int i = 0; i < msli.mNumberOfLang; i++) {
                        int x = list[i];
                        String name = MultiAudio.getEncodeDisplayName(this, MultiAudio.getAudioEnc(x));
                        MenuItem smi = sm.add(audioGroupId, x, 0, String.format("%s", name));
                        if (x == engine.getMultiSoundLang()) {
                            smi.setChecked(true);
                        }
                    }
                }
                sm.setGroupCheckable(audioGroupId, true, true);
                return true;
            } else if (itemId == BNResourceManager.getId("menuitem_sizemode")) {
                mMoviePlayerFragment.toggleSizeMode();
                return true;
            } else if (itemId == BNResourceManager.getId("menuitem_scan")) {
                int num = engine.getNumOfScanData();
                if (num > 0) {
                    openDialog(5, true, null);
                } else {
                    popUpSelectCountryActivity();
                }
                return true;
            } else if (itemId == BNResourceManager.getId("menuitem_manual_scan")) {
                // Manual Scan
                openDialog(7, true, null);
                return true;
            } else if (itemId == BNResourceManager.getId("menuitem_channel_edit") || itemId == BNResourceManager.getId("menuitem_file_edit")) {
                if (mMoviePlayerFragment.isRecording()) {
                    mMoviePlayerFragment.showStopRecordDlg(null, false, null, MoviePlayerFragment.StopRecordDialogOption.FromChannelEdit);
                } else {
                    channelEditProc();
                }
                return true;
            } else if (itemId == BNResourceManager.getId("menuitem_screenmode_landscape")) {
                setOrientationMode(SCREEN_ORIENTATION_MODE.LANDSCAPE, true);
                refreshActionBar();
                return true;
            } else if (itemId == BNResourceManager.getId("menuitem_screenmode_portrait")) {
                setOrientationMode(SCREEN_ORIENTATION_MODE.PORTRAIT, true);
                refreshActionBar();
                return true;
            } else if (itemId == BNResourceManager.getId("menuitem_screenmode_auto")) {
                setOrientationMode(SCREEN_ORIENTATION_MODE.AUTO, true);
                refreshActionBar();
                return true;
            } else if (itemId == BNResourceManager.getId("menuitem_caption_on")) {
                mMoviePlayerFragment.overlayCaptionOnBtn.setVisibility(View.GONE);
                mMoviePlayerFragment.overlayCaptionOffBtn.setVisibility(View.VISIBLE);
                appDelegate.setIsCaptionEnable(true);
                mMoviePlayerFragment.showCaptionView();
                refreshActionBar();
                return true;
            } else if (itemId == BNResourceManager.getId("menuitem_caption_off")) {
                mMoviePlayerFragment.overlayCaptionOnBtn.setVisibility(View.VISIBLE);
                mMoviePlayerFragment.overlayCaptionOffBtn.setVisibility(View.GONE);
                appDelegate.setIsCaptionEnable(false);
                mMoviePlayerFragment.hideCaptionView();
                refreshActionBar();
                return true;
            } else if(itemId == BNResourceManager.getId("menuitem_background_playback")) {
                // isChecked() still holds the state from before the tap, as set in
                // onPrepareOptionsMenu, so a checked item means the user is turning background
                // playback off.
                if (item.isChecked()){
                    BNLogger.v(TAG, "Background Playback OFF");
                    appDelegate.setBackgroundPlayMode(false);
                    setAllMultiWindowButtonsEnabled(false);
                }else{
                    BNLogger.v(TAG, "Background Playback ON");
                    appDelegate.setBackgroundPlayMode(true);
                    setAllMultiWindowButtonsEnabled(true);
                }

                return true;
            } else if (itemId == BNResourceManager.getId("menuitem_hardware_codec")) {
                popupHardwareCodecSettingActivity();
                return true;
            } else if (itemId == BNResourceManager.getId("menuitem_timeshift_config")) {
                // Dummy
                return true;
            } else if (itemId == BNResourceManager.getId("menuitem_main_usb_mode")) {
                // The check mark is updated here as well, so the item reflects the new mode before
                // the next onPrepareOptionsMenu.
                if(item.isChecked() == true)
                {
                    BNLogger.w(TAG, "Device will be set USB MODE OFF");
                    BREngine.getInstance().setUsbMode(0);
                    item.setChecked(false);
                }
                else
                {
                    BNLogger.w(TAG, "Device will be set USB MODE ON");
                    BREngine.getInstance().setUsbMode(1);
                    item.setChecked(true);
                }
                return true;
            } else if (itemId == BNResourceManager.getId("menuitem_home_network_mode")) {

                // Without home-network mode the access-point search dialog (case 0) opens; with it
                // the "not available" notice (case 6) appears.
                if (!appDelegate.isHomeNetworkMode) {
                    openDialog(0, true, null);
                } else {
                    openDialog(6, true, null);
                }
                return true;
            } else if (itemId == BNResourceManager.getId("menuitem_about")) {
                showAboutDialog();
                return true;
            } else if (itemId == BNResourceManager.getId("menuitem_auto_sleep_5")) {
                // Exceptions from the engine are swallowed; the check mark is corrected the next
                // time onPrepareOptionsMenu reads the shutdown time.
                try {
                    BREngine.getInstance().setAutoShutdownTime(5);
                } catch (Exception e) {

                }
                return true;
            } else if (itemId == BNResourceManager.getId("menuitem_auto_sleep_10")) {
                try {
                    BREngine.getInstance().setAutoShutdownTime(10);
                } catch (Exception e) {

                }
                return true;
            } else if (itemId == BNResourceManager.getId("menuitem_auto_sleep_30")) {
                try {
                    BREngine.getInstance().setAutoShutdownTime(30);
                } catch (Exception e) {

                }
                return true;
            } else if (itemId == BNResourceManager.getId("menuitem_auto_sleep_60")) {
                try {
                    BREngine.getInstance().setAutoShutdownTime(60);
                } catch (Exception e) {

                }
                return true;
            } else if (itemId == BNResourceManager.getId("menuitem_auto_sleep_never")) {
                try {
                    BREngine.getInstance().setAutoShutdownTime(525600);
                } catch (Exception e) {

                }
                return true;
            } else if (itemId == BNResourceManager.getId("menuitem_power_off")) {
                showPowerOffDialog();
                return true;
            } else if (itemId == BNResourceManager.getId("menuitem_sel_record_storage")) {
                popupSelectRecordStorageActivity();
                return true;
            } else if (itemId == BNResourceManager.getId("menu_subtitle")) {
                popUpSubtitleFragment();
                return true;
            } else if (itemId == BNResourceManager.getId("menuitem_hdmi")) {
                // Only flips the engine's HDMI output; the resulting event arrives as arg2 2067
                // and is handled in engineHandler's fallback branch.
                boolean hdmiOut = engine.getHDMIout();
                if (hdmiOut == false) {
                    engine.setHDMIout(true);
                } else {
                    engine.setHDMIout(false);
                }
                return true;
            } else if (itemId == BNResourceManager.getId("menuitem_recording_options")) {
                popUpRecordingOptionList();
                return true;
            } else if (itemId == BNResourceManager.getId("menuitem_transcoding_onoff")) {
                // Mode 0 opens the transcoding screen; modes 1 and 3 show the first notice message
                // and mode 2 the second; other values do nothing.
                int transcodingOnOff = engine.getExclusiveMode();
                switch (transcodingOnOff) {
                    case 0:
                        popUpTranscoding();
                        break;
                    case 1:
                    case 3:
                        showExclusiveModeOnDlg(1);
                        break;
                    case 2:
                        showExclusiveModeOnDlg(2);
                        break;
                    default:
                        break;
                }
                return true;
            }else if(itemId == BNResourceManager.getId("menuitem_streaminfo"))
            {
                 popUpStreamInfoFragment();
                 return true;
            }
            else {
                BNLogger.w(TAG, "menuitem selected with default");
                return super.onOptionsItemSelected(item);
            }
        }
    }

    /**
     * Each of these launchers opens InstantSettingActivity and selects its screen through the
     * fragment_id extra; none of them waits for a result.
     */
    private void popUpStreamInfoFragment()
    {
        Intent intent = new Intent(this, InstantSettingActivity.class);
        intent.putExtra("fragment_id", 1008);
        startActivity(intent);
    }


    private void popUpTranscoding(){
        Intent intent = new Intent(this, InstantSettingActivity.class);
        intent.putExtra("fragment_id", 1006);
        startActivity(intent);
    }

    private void popUpRecordingOptionList(){
        Intent intent = new Intent(this, InstantSettingActivity.class);
        intent.putExtra("fragment_id", 1007);
        startActivity(intent);
    }

    private void popUpScheduledList(){
        Intent intent = new Intent(this, InstantSettingActivity.class);
        intent.putExtra("fragment_id", 1005);
        startActivity(intent);
    }

    /*
     * Opens the subtitle setting screen
     */
    public void popUpSubtitleFragment() {
        Intent intent = new Intent(this, InstantSettingActivity.class);
        intent.putExtra("fragment_id", 1003);
        startActivity(intent);
    }

    public void popUpMultiAudioFragment() {
        Intent intent = new Intent(this, InstantSettingActivity.class);
        intent.putExtra("fragment_id", 1004);
        startActivity(intent);
    }

	/*
	 * Starts the channel scan activity for the given scan mode
	 */
	public void popUpAutoChannelScanActivity(ScanMode scanMode) {
		BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0].getMethodName());

		Intent intent = new Intent(this, ChannelScanActivity.class);

		if(scanMode == ScanMode.AppendScan)
			intent.putExtra("DoAppendScan", true);
		if(scanMode == ScanMode.ManualScan)
		{
			intent.putExtra("DoManualScan", true);
			intent.putExtra("manual_scan_info", ManualScanInfo.getScanInfo());
		}
		if(scanMode == ScanMode.ManualWithAppendScan)
		{
			intent.putExtra("DoManualScanWithAppend", true);
			intent.putExtra("DoManualScan", true);

			COUNTRY_NO countryNo = CountryChannelListInfo.convertCountryCodeToCountryNO(appDelegate.getSelectedCountryCode());

			boolean include_cas = countryNo == COUNTRY_NO.THAILAND;

			Long count = Long.valueOf(1);

			Long pltFrequency = engine.getSharedFrequency() / 1000L;
			Long pltBandwidth = engine.getSharedBandwidth() / 1000L;

			int profile = engine.getSharedProfile();
			int sharedPlpId = engine.getSharedPlpId();

			if(pltFrequency != 0 && pltBandwidth != 0)
				ManualScanInfo.setScanInfo(new ManualScanInfo(pltFrequency, pltBandwidth, count, include_cas, profile, sharedPlpId));

			intent.putExtra("manual_scan_info", ManualScanInfo.getScanInfo());
		}

		// The request code is an enum ordinal, which onActivityResult compares to route the
		// result.
		startActivityForResult(intent, Constants.DialogActivityType.AUTO_CHANNEL_SCAN.ordinal());
	}

    /**
     * Asks for confirmation before a full scan; OK launches the scan screen without extras, while
     * cancel clears the scan flag and restarts playback after 1 s.
     */
    public void popUpAutoChannelScanActivityProc(){

	    BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0].getMethodName());
        appDelegate.setScanChannelActivityPopup(true);
        stopPlayFromAndroidEvent();

        // In fullscreen the overlay info view is shown while playback is stopped.
        if (isFullscreen())
            mMoviePlayerFragment.setOverlayInfoViewVisible();

        final ThemeAlertDialog alertDialog = new ThemeAlertDialog(this, BNResourceManager.getStyle("Theme.Dialog"));

        alertDialog.setThemeTitle(getString(BNResourceManager.getString("caption_channel_scan")));
        alertDialog.setThemeMessage(getString(BNResourceManager.getString("message_take_minutes")));

        alertDialog.setThemeCancelBtnVisible(true);
        alertDialog.setOKButtonVisible(true);

        alertDialog.setOKButtonListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                alertDialog.dismiss();

                Intent intent = new Intent(RootFragmentActivity.this, ChannelScanActivity.class);
                startActivityForResult(intent, Constants.DialogActivityType.AUTO_CHANNEL_SCAN.ordinal());
            }
        });

        alertDialog.setCancelButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                appDelegate.setScanChannelActivityPopup(false);

                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startPlayFromAndroidEvent();
                    }
                }, 1000);

            }
        });

        alertDialog.show();
    }
	
	/**
	 * A running recording is first confirmed through the stop-record dialog with the
	 * FromSelectCountry option; otherwise the normal scan path starts directly.
	 */
	public void popUpSelectCountryActivity() {
	    BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0].getMethodName());
        if(mMoviePlayerFragment.isRecording()){
            mMoviePlayerFragment.showStopRecordDlg(null, false, null, MoviePlayerFragment.StopRecordDialogOption.FromSelectCountry);
        }else{
            popUpSelectCountryActivityProc(ScanMode.Normal);
        }
	}

	/**
	 * Sets the scan flag so doStart does nothing while the scan screens are up, stops playback,
	 * and passes the scan mode through the country screen so onActivityResult can start the same
	 * kind of scan.
	 */
	public void popUpSelectCountryActivityProc(ScanMode scanMode){

        appDelegate.setScanChannelActivityPopup(true);
        stopPlayFromAndroidEvent();
        if (isFullscreen())
            mMoviePlayerFragment.setOverlayInfoViewVisible();

		Intent intent = new Intent(this, SelectCountryActivity.class);

		intent.putExtra("scan_mode", scanMode);

		startActivityForResult(intent, Constants.DialogActivityType.SELECT_COUNTRY_TYPE.ordinal());
	}

	/**
	 * Same recording guard as popUpSelectCountryActivity, routing to the append-scan path.
	 */
	public void startToAppendScanResult() {
	    BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0].getMethodName());
	    if(mMoviePlayerFragment.isRecording()){
            mMoviePlayerFragment.showStopRecordDlg(null, false, null , MoviePlayerFragment.StopRecordDialogOption.FromAppendScan);
        }else{
            startToAppendScanResultProc();
        }
    }

	public void startToAppendScanResultProc() {

        BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0].getMethodName());
		stopPlayFromAndroidEvent();
        popUpAutoChannelScanActivity(ScanMode.AppendScan);
	}

	/**
	 * The scan parameters are stored before the recording check, so after the stop-record dialog
	 * the manual scan path still finds them through ManualScanInfo.getScanInfo().
	 */
	public void startManualScan(Long frequency, Long bandwidth, Long count, boolean doIncludeCAS) {
        BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0].getMethodName());
		ManualScanInfo.setScanInfo(new ManualScanInfo(frequency, bandwidth, count, doIncludeCAS));

        if(mMoviePlayerFragment.isRecording()){
            mMoviePlayerFragment.showStopRecordDlg(null, false, null , MoviePlayerFragment.StopRecordDialogOption.FromManualScan);
        }else{
           startManualScanProc();
        }
	}

	public void startManualScanProc(){
        BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0].getMethodName());
        popUpSelectCountryActivityProc(ScanMode.ManualScan);
    }

	/**
	 * Reverts the character set and country code to the delegate's previous values.
	 */
	public void restoreCharacterSet() {
		BNLogger.i(TAG, "RESTORE RESTORE RESTORE CHARACTER SET !!!!!!!!!!!!!!!!!!!!!!!!!!!");
		ChracterSetManager csManager = ChracterSetManager.getCharacterSetManager(this);
		csManager.setCharacterSet(appDelegate.getPreviousCS());
		appDelegate.restoreSelectedCountryCode();
	}

    public void popUpSettingActivity() {
		Intent intent = new Intent(this, SettingsActivity.class);
        // The settings screen is told whether a recording is running.
        if(mMoviePlayerFragment!=null)
		    intent.putExtra("extra_is_recording", mMoviePlayerFragment.isRecording());
		startActivityForResult(intent, Constants.DialogActivityType.DETAIL_SETTINGS.ordinal());
	}

	public void popupHardwareCodecSettingActivity() {

		Intent intent = new Intent(this, InstantSettingActivity.class);
		intent.putExtra("fragment_id", 1000);
        if(mMoviePlayerFragment!=null)
		    intent.putExtra("extra_is_recording", mMoviePlayerFragment.isRecording());
        startActivity(intent);
	}

	public void popupTimeShiftConfigurationActivity(){
		Intent intent = new Intent(this, InstantSettingActivity.class);
		intent.putExtra("fragment_id", 1001);
		intent.putExtra("extra_is_recording", mMoviePlayerFragment.isRecording());
		intent.putExtra("extra_limit_over", engine.getTimeShiftLimit());
		startActivity(intent);
	}

	public void  popupSelectRecordStorageActivity(){
		Intent intent = new Intent(this, InstantSettingActivity.class);
		intent.putExtra("fragment_id", 1002);
		intent.putExtra("extra_is_recording", mMoviePlayerFragment.isRecording());
		startActivity(intent);
	}

	/**
	 * Flips between portrait and landscape only when auto-rotate is off, using the orientation
	 * last recorded in the delegate; with auto-rotate on it does nothing.
	 */
	public void toggleScreenOrientation(boolean restore) {
		if (!appDelegate.getAutoRotate()) {
			if (appDelegate.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
				BNLogger.i(TAG, "[%s] screen orientation=PORTRAIT", new Throwable().getStackTrace()[0].getMethodName());
				screenOrientationPortrait();
			} else if(appDelegate.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
				BNLogger.i(TAG, "[%s] screen orientation=LANDSCAPE", new Throwable().getStackTrace()[0].getMethodName());
				screenOrientationLandscape();
			}
		}
	}

    /**
     * Back is handled in order of priority: pop a stacked EPG page, leave fullscreen (rotating on
     * phones, restoring the split layout on tablets), leave edit mode, offer to stop a recording,
     * and only then ask whether to exit.
     */
    @Override
	public void onBackPressed() {
		if (appDelegate.isEpgBack()) {
			BNFragment frag = (BNFragment)mContentView.getSelectedFragment();
			frag.navigationFragment.popFragment(true);

		}
		else {
            if ((appDelegate.isLargeScreen(this)&&isFullscreen()) || (!appDelegate.getAutoRotate() && isFullscreen())) {
				if(!appDelegate.isLargeScreen(this)) // phone
					toggleScreenOrientation(false);
				else // tablet
					setFullscreenPlayer(false);
            }
			else {
				if(appDelegate.isEditMode())
				{
					if(appDelegate.getSelectedTabType() == 3)
					{
						mContentView.getChannelListFragment().setFileEdit(false);
					}
					else
						mContentView.getChannelListFragment().setChannelEdit(false);

				}else if( mMoviePlayerFragment != null && mMoviePlayerFragment.isRecording())
                {
                    mMoviePlayerFragment.showStopRecordDlg(null, false, null, MoviePlayerFragment.StopRecordDialogOption.FromBackKey);
                }else{
					showExitDialog();
                }
			}
        }
    }

	public void showLocaleChange()
	{
		// Attached to the current top activity so the dialog appears over whatever screen is in
		// front; OK closes all registered activities.
		ThemeAlertDialog alertDialog = new ThemeAlertDialog(ActivityToFinishListManager.getCurrentTopActivity(), BNResourceManager.getStyle("Theme.Dialog"));
		alertDialog.setAdjustLayoutWidth(appDelegate.getScreenOrientation());
		alertDialog.setThemeTitle(getString(BNResourceManager.getString("caption_exit_app")));
		alertDialog.setThemeMessage("LOCALE CHANGE");
		alertDialog.setThemeCancelBtnVisible(false);
		alertDialog.setOKButtonVisible(true);
		alertDialog.setOKButtonListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ActivityToFinishListManager.CentralizedActivityFinish(0);
			}
		});
		alertDialog.show();
	}

    /**
     * Re-runs the orientation layout on a configuration change: on phones landscape hides the
     * content and makes the player fullscreen; on large screens the split layout is recomputed for
     * the new orientation while the fullscreen flag is kept.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        BNLogger.i(TAG, "onConfigurationChanged() Call");
        super.onConfigurationChanged(newConfig);

        BNLogger.w("DEBUG", "onConfigurationChanged/requested orientation:%d", this.getRequestedOrientation());
        appDelegate.setScreenOrientation(newConfig.orientation);

        if(!appDelegate.isLargeScreen(this)){
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                contentView.setVisibility(View.GONE);
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                contentView.setVisibility(View.VISIBLE);
            }
            fullscreen = (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
            mMoviePlayerFragment.applyOrientationLayout(newConfig.orientation);
            mContentView.applyOrientationLayout(newConfig.orientation);
        }else{
            layoutLargeScreenByOrientation(newConfig.orientation);
            mMoviePlayerFragment.applyOrientationLayout(isFullscreen());
        }

        BNLogger.i(TAG, "onConfigurationChanged() End");
    }

    /**
     * Lays out large screens. In landscape the player takes half the width minus 20 dp at 16:9,
     * e.g. 2560 px wide with 20 dp = 40 px gives 1240 x 697. In portrait the player area gets
     * weight 0.55 and content 0.45, and the width loses both root paddings and both player
     * paddings, e.g. 1600 - 80 - 80 - 160 = 1280 gives 1280 x 720. Fullscreen uses MATCH_PARENT
     * and no padding.
     */
    public void layoutLargeScreenByOrientation(int orientation) {
        int dp20 = getDp(20);
        int dp40 = getDp(40);

        int p = isFullscreen()?0:paddingTop;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            int rightPadding = isFullscreen()?0:dp20;
            int leftPadding = isFullscreen()?0:dp20;

            rootLayout.setOrientation(LinearLayout.HORIZONTAL);
            rootLayout.setPadding(0, p, 0, 0);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            playerAndIplate.setLayoutParams(params);
            playerAndIplate.setPadding(0, 0, rightPadding, 0);

            iplateView.setPadding(leftPadding, 0, 0, 0);

            contentView.setLayoutParams(params);

            contentView.setPadding(leftPadding, 0, 0, 0);

            // player keeps a 16:9 aspect ratio unless fullscreen
            int width = isFullscreen()?ViewGroup.LayoutParams.MATCH_PARENT:(getResources().getDisplayMetrics().widthPixels / 2)  - rightPadding;
            int height = isFullscreen()?ViewGroup.LayoutParams.MATCH_PARENT:((int)(width * 0.5625f));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
            moviePlayerView.setLayoutParams(lp);
        }else if(orientation == Configuration.ORIENTATION_PORTRAIT) {

            int leftPadding = dp40;
            int rightPadding = dp40;
            int moviePlayerViewPadding = isFullscreen()?0:dp40;
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            rootLayout.setPadding(isFullscreen()?0:dp40, p, isFullscreen()?0:dp40, 0);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.55f);
            playerAndIplate.setLayoutParams(params);
            playerAndIplate.setPadding(moviePlayerViewPadding, 0, moviePlayerViewPadding, 0);
            iplateView.setPadding(0, 0, 0, 0);

            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.45f);
            contentView.setLayoutParams(params);
            contentView.setPadding(0, 0, 0, 0);

            int width = isFullscreen()?ViewGroup.LayoutParams.MATCH_PARENT:((getResources().getDisplayMetrics().widthPixels) -rightPadding - leftPadding - moviePlayerViewPadding*2);
            int height = isFullscreen()?ViewGroup.LayoutParams.MATCH_PARENT:((int)(width * 0.5625f));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
            moviePlayerView.setLayoutParams(lp);
        }
        if(fullEpgOverlayLayout!=null)
            fullEpgOverlayLayout.setPadding(0, p, 0, 0);
    }

    /**
     * Resets the selection to the TV list at index 0 in live mode, reloads the delegate's data and
     * all list views, and sets the index to -1 when there are no TV channels, so later code sees
     * no current channel.
     */
    public void refreshChannelList() {
        BNLogger.i(TAG, "[%s] refresh channel list", new Throwable().getStackTrace()[0].getMethodName());
        appDelegate.setSelectedPlayType(1);
        appDelegate.setSelectedTabType(1);
		appDelegate.setCurrentChInfo(0);
        appDelegate.setAirPlaymode(true);
		appDelegate.reloadData();

        if(appDelegate.getChannelList(1).size() == 0)
            appDelegate.setCurrentChInfo(-1);

		reloadData();
        mContentView.getChannelListFragment().reloadData(1);
		if( mMoviePlayerFragment != null)
			mMoviePlayerFragment.refreshOverlayChannelList();
        setChannelListFocusTop();
	}

	/**
	 * Clears the sort state both in memory and in the default preferences, so channels from a new
	 * scan start unsorted.
	 */
	private void resetChannelSortInfo(){
		appDelegate.isChannelSorted = false;
		appDelegate.setChannelDragged(false);
		appDelegate.setCurrentChannelSortType(0);
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preference.edit();
		editor.putInt("sortType", 0);
		editor.putBoolean("channelSort", false);
		editor.commit();
	}

    /**
     * Routes results by request-code ordinal: the scan screen refreshes the lists on success and
     * always restarts playback; the country screen starts the scan for the returned mode or, on
     * cancel, restores file mode and restarts playback; the settings screen can open a follow-up
     * dialog and then resets the requested orientation.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0].getMethodName());
        super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == Constants.DialogActivityType.AUTO_CHANNEL_SCAN.ordinal()) {
			// Set on every return from the scan screen, whatever the result code.
			calledFromScanDialog = true;
			
			if (resultCode == RESULT_OK) {
				resetChannelSortInfo();
				refreshChannelList();
			} else {
				// If recorded-file play was selected but the engine is in live mode, file stream
				// mode 2 is restored before playback restarts.
				if(appDelegate.isSBMain() && appDelegate.getSelectedPlayType() == 3){
					appDelegate.setIsSBMain(false);
					engine.switchStreamMode(2);
				}
			}
			startPlayFromAndroidEvent();
		}
		else if (requestCode == Constants.DialogActivityType.SELECT_COUNTRY_TYPE.ordinal()) {
			BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0].getMethodName());
			if (resultCode == RESULT_OK) {
				// A missing scan_mode extra falls back to a normal scan.
				if(data != null && data.hasExtra("scan_mode")){
					ScanMode scanMode = (ScanMode)data.getSerializableExtra("scan_mode");
                    popUpAutoChannelScanActivity(scanMode);
				}else {
                    popUpAutoChannelScanActivity(ScanMode.Normal);
				}
			} else {
				if(appDelegate.isSBMain() && appDelegate.getSelectedPlayType() == 3){
					appDelegate.setIsSBMain(false);
					engine.switchStreamMode(2);

				}
				setDoStartCalled(true);
				startPlayFromAndroidEvent();
			}
		}
		else if (requestCode == Constants.DialogActivityType.DETAIL_SETTINGS.ordinal()) {
			BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0].getMethodName());
			switch (resultCode) {
				case RESULT_FIRST_USER:
				if (data != null) {
					int intentType = data.getIntExtra("extra_result_type", 0);

					// The settings result type picks a follow-up dialog: 1 the manual scan (case
					// 7), 2 the home-network dialog (case 6 when already on, else the access-point
					// search), 3 tethering (case 10 when already on, case 8 otherwise, and nothing
					// if tethering is unsupported).
					switch (intentType) {
					case 1:
						openDialog(7, true, null);
						break;

					case 2:
						if (appDelegate.isHomeNetworkMode)
							openDialog(6, true, null);
						else
							openDialog(0, true, null);
						break;

					case 3:
						if (appDelegate.isTetheringModeSupported()) {
							if (appDelegate.isTetheringMode())
								openDialog(10, true, null);
							else
								openDialog(8, true, null);
						}
						break;

					default:
						break;
					}
				}
				break;
	
				default:
					break;
				}

            setRequestedOrientation(appDelegate.getAutoRotate() ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
    }


    /**
     * On the file tab (type 3), edit mode is either announced by broadcast to the storage screen
     * or started on the file list; on any other tab channel edit mode starts.
     */
    public void channelEditProc() {
        if(appDelegate.getSelectedTabType() == 3) {
            if (appDelegate.isLeoStorageShowing()) {
                // 레오스토리지 화면이면 편집 모드 진입을 브로드캐스트로 알림
                Intent intent = new Intent("EDITMODE_CALLED_ON_LEO");
                sendBroadcast(intent);
            } else {
                mContentView.getChannelListFragment().setFileEdit(true);
            }
        } else {
            appDelegate.setEditChannelCalled(true);
            mContentView.getChannelListFragment().setChannelEditMode();
        }
    }

    /**
     * Called through CentralizedActivityFinish when ActivityToFinishListManager closes all
     * registered activities.
     */
    @Override
    public void finishActivity() {
        BNLogger.i(TAG, "[%s]", (new Throwable()).getStackTrace()[0].getMethodName());
        finish();
    }

    // pixel을 디스플레이 dpi값에 따라 다시 계산한다.
    public float getDp(float dp) {
        float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics() );
        return sp;
    }

    public int getDp(int dp) {
        return (int)getDp((float)dp);
    }

    /**
     * Asks before exiting; OK stops the engine, removes both notifications, marks a normal exit
     * and terminates. On phones with auto-rotate the orientation is locked to the current one
     * while the dialog shows, and cancel hands rotation back to the sensor.
     */
    public void showExitDialog() {
        // get an instance of the dialog
        // 종료 여부를 묻는 커스톰 다이얼로그 생성
        final ThemeAlertDialog alertDialog = new ThemeAlertDialog(this, BNResourceManager.getStyle("Theme.Dialog"));


        if(appDelegate.isLargeScreen(RootFragmentActivity.this) == false) {
            alertDialog.setAdjustLayoutWidth(appDelegate.getScreenOrientation());
        } else {
            alertDialog.getWindow().setLayout(Util.getPortraitScreenWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        alertDialog.setThemeTitle(getString(BNResourceManager.getString("caption_exit_app")));
        alertDialog.setThemeMessage(getString(BNResourceManager.getString("message_query_exit_app")));
        alertDialog.setThemeCancelBtnVisible(true);
        alertDialog.setCancelable(false);
        alertDialog.setOKButtonVisible(true);

        alertDialog.setOKButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 엔진이 있으면 종료 전에 재생을 멈춤
                if (engine != null)
                    mMoviePlayerFragment.engineStop(false);

                // 종료 시 모든 알림은 제거되어야 함
                stopNotify(0);
                stopNotify(1);

                appDelegate.exitProgramNormally();
                terminate();
            }
        });
        alertDialog.setCancelButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (appDelegate.isLargeScreen(RootFragmentActivity.this) == false) {
                    // 자동 회전 상태이면 센서 방향으로 되돌림
                    if (appDelegate.getAutoRotate()) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                }
            }

        });
        alertDialog.show();

        // 다이얼로그가 떠 있는 동안 현재 화면 방향을 고정
        if (appDelegate.isLargeScreen(RootFragmentActivity.this) == false) {
            if (appDelegate.getAutoRotate()) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }
    }

    /**
     * The message depends on which side holds exclusive mode (1 or 3 versus 2; other values keep
     * "Error"). If SettingsActivity is open the dialog is attached to it so it appears in front;
     * the dialog is kept in a field so checkExclusiveModeStatusHandler can dismiss it.
     */
    public void showExclusiveModeOnDlg(int bySite) {

        String msg = "Error";

        if( bySite == 1 || bySite == 3 ) {
            msg = getString( BNResourceManager.getString("message_exclusive_mode_on_by_other") );
        } else if ( bySite == 2 ) {
            msg = getString( BNResourceManager.getString("message_exclusive_mode_on_by_other2") );
        }
        SettingsActivity mSettingsActivity = SettingsActivity.getInstance();
        if(mSettingsActivity != null) {
            exclusiveModeOnDlg = null;
            exclusiveModeOnDlg = new ThemeAlertDialog(mSettingsActivity, BNResourceManager.getStyle("Theme.Dialog"));
        } else {
            exclusiveModeOnDlg = null;
        }
        if (exclusiveModeOnDlg == null) {
            exclusiveModeOnDlg = new ThemeAlertDialog(this, BNResourceManager.getStyle("Theme.Dialog"));
        }

        exclusiveModeOnDlg.setAdjustLayoutWidth(appDelegate.getScreenOrientation());

        exclusiveModeOnDlg.setThemeTitle(getString(BNResourceManager.getString("caption_notice")));
        exclusiveModeOnDlg.setThemeMessage(msg);
        exclusiveModeOnDlg.setCancelable(false);
        exclusiveModeOnDlg.setCanceledOnTouchOutside(false);
        exclusiveModeOnDlg.setThemeCancelBtnVisible(false);
        exclusiveModeOnDlg.setOKButtonVisible(true);
        exclusiveModeOnDlg.setOKButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exclusiveModeOnDlg.dismiss();
            }
        });

        exclusiveModeOnDlg.show();
    }

    private void showAboutDialog(){
        // get an instance of the dialog
        final ThemeAlertDialog alertDialog = new ThemeAlertDialog(this, BNResourceManager.getStyle("Theme.Dialog"));
        alertDialog.setThemeTitle(getString(BNResourceManager.getString("caption_about")));

        ViewGroup view = (ViewGroup) getLayoutInflater().inflate(BNResourceManager.getLayout("dlg_about"), null);
        TextView firmwareVersion = (TextView) view.findViewById(BNResourceManager.getId("firmwareVersionValue"));
        TextView appVersion = (TextView) view.findViewById(BNResourceManager.getId("appVersionValue"));

        // Without a visible firmware version the whole firmware line is hidden rather than left
        // empty.
        if (appDelegate.shouldFirmwareVisible() == false) {
            view.findViewById(BNResourceManager.getId("firmwareLine")).setVisibility(View.GONE);
        } else {
            firmwareVersion.setText(appDelegate.firmwareVersion);
        }

        appVersion.setText(appDelegate.getAppVersionName());

        // add a custom view
        alertDialog.setView(view);

        alertDialog.setOKButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.removeCancelButton();
        alertDialog.show();
    }

    /**
     * The dialog instance is created once and reused. OK shows the exclusive-mode notice if the
     * engine is in exclusive mode; otherwise it starts a manual-with-append scan directly when a
     * country code is set (not empty and not a single space), or goes through country selection
     * first.
     */
    public void showNoMatchedChannelDlg() {

        String msg = getString(BNResourceManager.getString("message_shared_channel_not_found_on_list"));
        if (noMatchedChannel == null) {
            noMatchedChannel = new ThemeAlertDialog(this, BNResourceManager.getStyle("Theme.Dialog"));
        }
        noMatchedChannel.setAdjustLayoutWidth(appDelegate.getScreenOrientation());
        noMatchedChannel.setThemeTitle(getString(BNResourceManager.getString("caption_notice")));
        noMatchedChannel.setThemeMessage(msg);
        noMatchedChannel.setCancelable(false);
        noMatchedChannel.setCanceledOnTouchOutside(false);
        noMatchedChannel.setThemeCancelBtnVisible(true);
        noMatchedChannel.setOKButtonVisible(true);
        noMatchedChannel.setCancelButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noMatchedChannel.dismiss();
            }
        });

        noMatchedChannel.setOKButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noMatchedChannel.dismiss();

                if( engine.getExclusiveMode() != 0 ) {
                    showExclusiveModeOnDlg(engine.getExclusiveMode());
                } else {
                    String countryCode = appDelegate.getSelectedCountryCode();
                    if (countryCode != null && !countryCode.equals("") && !countryCode.equals(" ") && countryCode.length() > 0) {
                        popUpAutoChannelScanActivity(ScanMode.ManualWithAppendScan);
                    } else {
                        try {
                            popUpSelectCountryActivityProc(ScanMode.ManualWithAppendScan);
                        } catch (NumberFormatException ex) {
                            BNLogger.e(TAG, "parseint failed #3");
                        }
                    }
                }
            }
        });

        noMatchedChannel.show();
    }

    /**
     * Builds a fresh notice for every error; if SettingsActivity is open the dialog is attached to
     * it so the message shows over the settings screen, otherwise over this activity.
     */
    public void showScheduleRecRelatedError(String msg) {
        SettingsActivity mSettingsActivity = SettingsActivity.getInstance();
        if(mSettingsActivity != null) {
            scheduleRecRelatedErrorDlg = null;
            scheduleRecRelatedErrorDlg = new ThemeAlertDialog(mSettingsActivity, BNResourceManager.getStyle("Theme.Dialog"));
        } else {
            scheduleRecRelatedErrorDlg = null;
        }

        if( scheduleRecRelatedErrorDlg == null ) {
            scheduleRecRelatedErrorDlg = new ThemeAlertDialog(this, BNResourceManager.getStyle("Theme.Dialog"));
        }

        scheduleRecRelatedErrorDlg.setAdjustLayoutWidth(appDelegate.getScreenOrientation());

        scheduleRecRelatedErrorDlg.setThemeTitle(getString(BNResourceManager.getString("caption_notice")));
        scheduleRecRelatedErrorDlg.setThemeMessage(msg);
        scheduleRecRelatedErrorDlg.setCancelable(false);
        scheduleRecRelatedErrorDlg.setCanceledOnTouchOutside(false);
        scheduleRecRelatedErrorDlg.setThemeCancelBtnVisible(false);
        scheduleRecRelatedErrorDlg.setOKButtonVisible(true);
        scheduleRecRelatedErrorDlg.setOKButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scheduleRecRelatedErrorDlg.dismiss();
            }
        });

        scheduleRecRelatedErrorDlg.show();
    }


    /**
     * OK sends the remote power-off to the device and then finishes this activity with
     * RESULT_CANCELED.
     */
    private void showPowerOffDialog() {
        // get an instance of the dialog
        final ThemeAlertDialog alertDialog = new ThemeAlertDialog(this, BNResourceManager.getStyle("Theme.Dialog"));

        alertDialog.setAdjustLayoutWidth(appDelegate.getScreenOrientation());

        alertDialog.setThemeTitle(getString(BNResourceManager.getString("caption_acc_poweroff")));
        alertDialog.setThemeMessage(getString(BNResourceManager.getString("message_acc_poweroff")));
        alertDialog.setBtn_submitText(getString(BNResourceManager.getString("caption_poweroff")));
        alertDialog.setThemeCancelBtnVisible(true);
        alertDialog.setOKButtonVisible(true);

        alertDialog.setOKButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                engine.setRemotePowerOff();
                setResult(Activity.RESULT_CANCELED, new Intent());
                finish();
            }
        });
        alertDialog.setCancelButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Reads the stored ordinal, returning null when nothing was saved (-1); e.g. a stored 1 gives
     * LANDSCAPE.
     */
    public SCREEN_ORIENTATION_MODE getSavedOrientationMode() {
        SharedPreferences prefs = this.getSharedPreferences("pref_name_for_various_purpose", 0);

        int orientation = prefs.getInt("orienatationmode", -1);

        if (orientation < 0) {
            return null;
        } else {
            SCREEN_ORIENTATION_MODE mode = SCREEN_ORIENTATION_MODE.values()[orientation];
            return mode;
        }
    }

    /**
     * Each mode maps to a sensor variant, so portrait and landscape can still flip 180 degrees;
     * the ordinal is stored only when needSave is true.
     */
    public void setOrientationMode(SCREEN_ORIENTATION_MODE mode, boolean needSave) {

        orientationMode = mode;
        switch(orientationMode) {

            case PORTRAIT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;

            case LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;

            case AUTO:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;

            default:
                break;
        }

        if (needSave) {
            SharedPreferences.Editor prefsEditor = this.getSharedPreferences("pref_name_for_various_purpose", 0).edit();
            prefsEditor.putInt("orienatationmode", mode.ordinal());
            prefsEditor.commit();
        }
    }

    /**
     * Posts a notification only on large screens; FLAG_NO_CLEAR keeps it from being swiped away,
     * and with no content intent tapping it opens nothing.
     */
    public void startNotify(int nid, int iconid, String title, String body) {

        BNLogger.i("DEBUG", "[notify id: %d]", nid);
        if( appDelegate.isLargeScreen(this) ) {
            Notification notification = new NotificationCompat.Builder(this)
                            .setContentTitle(title)
                            .setContentText(body)
                            .setSmallIcon(iconid)
                            .setContentIntent(null)
                            .getNotification();

            //알림은 계속 뜨도록
            notification.flags |= Notification.FLAG_NO_CLEAR;
            notification.tickerView=null;

            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(nid, notification);
        }
    }

    /**
     * Only large screens ever post notifications, so only there is anything cancelled.
     */
    public void stopNotify(int nid) {
        if( appDelegate.isLargeScreen(this) ) {
            BNLogger.w("DEBUG", "stopNotification");
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(nid);
        }
    }

    /**
     * Stored as the enum ordinal, so loadSizeMode depends on SIZE_MODE keeping its constant order.
     */
    public void saveSizeMode(MoviePlayerFragment.SIZE_MODE sizeMode) {
        SharedPreferences.Editor prefsEditor = this.getSharedPreferences("pref_name_for_various_purpose", 0).edit();
        prefsEditor.putInt("sizemode", sizeMode.ordinal());
        prefsEditor.commit();
    }

    /**
     * Returns null when no size mode was stored.
     */
    public MoviePlayerFragment.SIZE_MODE loadSizeMode() {
        SharedPreferences prefs = this.getSharedPreferences("pref_name_for_various_purpose", 0);
        int sizeModeIndex = prefs.getInt("sizemode", -1);

        if (sizeModeIndex < 0) {
            return null;
        } else {
            MoviePlayerFragment.SIZE_MODE sizeMode = MoviePlayerFragment.SIZE_MODE.values()[sizeModeIndex];
            return sizeMode;
        }
    }

    /**
     * Only large screens use an action bar menu that must be rebuilt.
     */
    public void refreshActionBar() {
        if( appDelegate.isLargeScreen(this) ) {
            invalidateOptionsMenu();
        }
    }

    /**
     * Hides system bars only when fullscreen and visible is false: large screens hide status and
     * navigation bars, phones only the navigation bar, older releases use low-profile mode. From
     * Jelly Bean on, nothing changes on devices with a hardware menu key, or when hiding while the
     * EPG overlay is shown.
     */
    public void setSystemBarVisibility(boolean visible) {
        if( appDelegate.isLargeScreen(this) ) {
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                if (!android.view.ViewConfiguration.get(this).hasPermanentMenuKey() && (visible || isFullEpgShown() == false)) {
                    moviePlayerView.setSystemUiVisibility(isFullscreen() && visible == false ? View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : 0);
                }
            } else if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                moviePlayerView.setSystemUiVisibility(isFullscreen() && visible == false ? View.SYSTEM_UI_FLAG_LOW_PROFILE : 0);
            }
        } else {
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                if (!android.view.ViewConfiguration.get(this).hasPermanentMenuKey() && (visible || isFullEpgShown() == false)) {
                    moviePlayerView.setSystemUiVisibility(isFullscreen() && visible == false ? View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : 0);
                }
            } else if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                moviePlayerView.setSystemUiVisibility(isFullscreen() && visible == false ? View.SYSTEM_UI_FLAG_LOW_PROFILE : 0);
            }
        }
    }

    /**
     * Sets both the current and the preferred language, so the choice also applies when the engine
     * switches streams; it is saved only when needSave is true.
     */
    public void setMultiAudioCode(int langCode, boolean needSave) {
        engine.setMultiSoundLang(langCode);
        engine.setPreferMultiSoundLang(langCode);
        if (needSave) {
            MultiAudio.saveLangCode(RootFragmentActivity.this, langCode);
        }
    }

    /**
     * A null selection or one of type 0 turns subtitles off; otherwise subtitles are enabled and
     * then the selection is applied, and a failure at either step is only logged.
     */
    public void setEnableSubtitle(SubtitleSelection subtitleSelection) {

        if (subtitleSelection == null) {
            engine.setEnableSubtitle(false);
        } else if (subtitleSelection.m_type == 0) {
            engine.setEnableSubtitle(false);
        } else if (engine.setEnableSubtitle(true) != true) {
            BNLogger.i(TAG,  "setEnableSubtitle failed - enable on failed");
        } else if (engine.setSubtitleSelection(subtitleSelection) == false) {
            BNLogger.e(TAG,  "setSubtitleSelection failed");
        } else {
            BNLogger.i(TAG,  "setSubtitleSelection success");
        }
    }

    public boolean getEnableSubtitle() {
        return engine.getEnableSubtitle();
    }

    public SubtitleSelection getCurrentSelectedSubtitle() {
        SubtitleSelection temp = engine.getSubtitleSelection();
        if (temp != null) {
            return engine.getSubtitleSelection();
        }
        return null;
    }

    /**
     * Every openDialog dialog starts from this non-cancelable base, so the back key cannot close
     * it.
     */
    public ThemeAlertDialog createUncancelableThemeAlertDialog(){
        ThemeAlertDialog alertDialog = new ThemeAlertDialog(this, BNResourceManager.getStyle("Theme.Dialog"));
        alertDialog.setCancelable(false);
        return alertDialog;
    }




    /*
     * Builds and shows the dialog for the given step (AP search, AP list, password,
     * channel scan, manual scan, tethering setup and so on). In single mode the
     * previously shown single dialog is dismissed and replaced by the new one.
     */
    public void openDialog(int dlg, boolean single, Object arg) {
        final ThemeAlertDialog dlg_ = this.createUncancelableThemeAlertDialog();

        switch (dlg) {
            case 0: // searching for APs
                // Playback stops before the access-point scan starts; the cancel button below
                // restarts it.
                BNLogger.w("DEBUG", "engine.setScanAPList()");
                this.stopPlayFromAndroidEvent();
                engine.setScanAPList();

                dlg_.setThemeTitle(__("msg_ap_title"));
                View view = getLayoutInflater().inflate(BNResourceManager.getLayout("dlg_apsearching"), null);
                ImageView iv = (ImageView) view.findViewById(BNResourceManager.getId("circle_icon"));
                Animation rotation = AnimationUtils.loadAnimation(this,
                        R.anim.clockwise_rotation);
                rotation.setRepeatCount(Animation.INFINITE);
                iv.startAnimation(rotation);

                dlg_.setView(view);
                // Only a cancel button remains while searching; the engine result opens the list
                // dialog that replaces this one.
                dlg_.removeSubmitButton();
                dlg_.setCancelButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg_.dismiss();
                        startPlayFromAndroidEvent();
                    }
                });
                dlg_.show();
                break;

            case 1: // list of found APs
                dlg_.setThemeTitle(__("msg_ap_title"));

                final TvnbAPList list = (TvnbAPList) arg;

                long t = SystemClock.uptimeMillis();
                view = getLayoutInflater().inflate(BNResourceManager.getLayout("dlg_aplist"), null);
                TextView tv = (TextView) view.findViewById(android.R.id.text1);
                tv.setText(getString(BNResourceManager.getString("msg_ap_found"), list.apInfoList.size()));
                final ListView lv = (ListView) view.findViewById(android.R.id.list);
                lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                // The adapter reads the list's checked position to draw each row's radio button
                // and background.
                lv.setAdapter(new APInfoAdapter(this, list.apInfoList, lv));
                BNLogger.w("DEBUG", "DLG_APLIST: %d ms.",
                        SystemClock.uptimeMillis() - t);

                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        BNLogger.w("DEBUG", "onClick/%d", position);
                        // 선택한 아이템이 있을 경우 ok 버튼 활성화
                        if (lv.getCheckedItemPosition() >= 0) {
                            dlg_.getSubmitButton().setEnabled(true);
                        }
                        ((APInfoAdapter) lv.getAdapter()).notifyDataSetChanged();
                    }
                });

                dlg_.setView(view);
                dlg_.getSubmitButton().setEnabled(false);
                dlg_.setOKButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ListView lv = (ListView) dlg_.findViewById(android.R.id.list);
                        int p = lv.getCheckedItemPosition();
                        BNLogger.w("DEBUG", "checked position: %d", p);

                        TvnbAPInfo info = list.apInfoList.get(p);
                        BNLogger.w("DEBUG", "ssid:%s, encryption:%d, type:%d", info.Ssid,
                                info.Encryption, info.Type);

                        // An encrypted access point needs a password (case 2); an open one changes
                        // mode at once with a null password, which changemode omits because type 0
                        // converts to NONE.
                        if (info.Encryption != 0) {
                            openDialog(2, true, info);
                        } else {
                            if (changemode(HomeNetworkModeUtil.MODE.LOCF, info.Ssid, convertToEncType(info.Encryption), null) == true) {
                                openDialog(4, true, info);
                            } else {
                                toast("Error : failed to change mode...", Toast.LENGTH_SHORT);
                            }
                        }

                        dlg_.dismiss();
                    }
                });
                dlg_.setCancelButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg_.dismiss();
                        startPlayFromAndroidEvent();
                    }
                });
                BNLogger.i("DEBUG", "show dialog");
                dlg_.show();
                break;

            case 2: // AP password entry
                final TvnbAPInfo info = (TvnbAPInfo) arg;

                dlg_.setThemeTitle(getString(BNResourceManager.getString("msg_ap_title")));

                view = getLayoutInflater().inflate(BNResourceManager.getLayout("dlg_appassword"), null);
                tv = (TextView) view.findViewById(android.R.id.text1);
                tv.setText(getString(BNResourceManager.getString("msg_ap_enter_pw"), info.Ssid));

                final EditText et = (EditText) view.findViewById(android.R.id.edit);
                et.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Validated on every keystroke, so OK is enabled only while the password
                        // suits the access point's encryption type.
                        HomeNetworkModeUtil.ERROR_TYPE error = HomeNetworkModeUtil.getInstance().validatePassword(convertToEncType(info.Encryption), s.toString());
                        dlg_.getSubmitButton().setEnabled(error == HomeNetworkModeUtil.ERROR_TYPE.OK);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                CheckBox cb = (CheckBox) view.findViewById(android.R.id.checkbox);
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        EditText pw = (EditText) dlg_.findViewById(android.R.id.edit);
                        UI.setEditTextPassword(pw, isChecked);
                    }
                });

                dlg_.setView(view);
                dlg_.getSubmitButton().setEnabled(false);
                dlg_.setOKButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText et = (EditText) dlg_.findViewById(android.R.id.edit);
                        final String pw = et.getEditableText().toString();
                        final HomeNetworkModeUtil.ERROR_TYPE error = HomeNetworkModeUtil.getInstance().validatePassword(convertToEncType(info.Encryption), pw);
                        BNLogger.w("DEBUG", "error:%s", error);

                        // A successful mode change leads to the "sending" dialog (case 3); a
                        // failure shows a short toast.
                        if (changemode(HomeNetworkModeUtil.MODE.LOCF, info.Ssid, convertToEncType(info.Encryption), pw) == true) {
                            openDialog(3, true, info);
                        } else {
                            toast("Error : failed to change mode...", Toast.LENGTH_SHORT);
                        }
                        dlg_.dismiss();
                    }
                });
                dlg_.setCancelButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg_.dismiss();
                    }
                });

                dlg_.show();
                break;
            // Has no buttons at all; after 3 s it is replaced by the "almost done" dialog with the
            // same access point.
            case 3: // sending the mode change
                final TvnbAPInfo info3 = (TvnbAPInfo) arg;

                dlg_.setThemeTitle(getString(BNResourceManager.getString("msg_ap_title")));

                view = getLayoutInflater().inflate(BNResourceManager.getLayout("dlg_apchmode"), null);
                tv = (TextView) view.findViewById(android.R.id.text1);
                tv.setText(getString(BNResourceManager.getString("msg_ap_sending_chmode"), info3.Ssid));

                ImageView iv2 = (ImageView) view.findViewById(BNResourceManager.getId("circle_icon"));
                Animation rotation2 = AnimationUtils.loadAnimation(this,
                        R.anim.clockwise_rotation);
                rotation2.setRepeatCount(Animation.INFINITE);
                iv2.startAnimation(rotation2);

                dlg_.setView(view);
                dlg_.removeCancelButton();
                dlg_.removeSubmitButton();
                dlg_.show();

                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // show the final notice after 3 seconds
                        openDialog(4, true, arg);
                    }
                }, 3000);
                break;
            case 4: // mode change almost done
                // Marks that the home-network dialog was shown before OK finishes this activity.
                appDelegate.isShownHomeNetworkDialog = true;

                final TvnbAPInfo info4 = (TvnbAPInfo) arg;

                dlg_.setThemeTitle(getString(BNResourceManager.getString("msg_ap_title")));
                dlg_.setThemeMessage(getString(BNResourceManager.getString("msg_ap_almost_done"), info4.Ssid));
                dlg_.getSubmitButton().setText(getString(BNResourceManager.getString("msg_ap_close")));
                dlg_.removeCancelButton();
                dlg_.setOKButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg_.dismiss();
                        finish();
                    }
                });
                dlg_.show();
                break;

            // Lets the user choose how to scan: button1 starts a new scan (list shown but
            // disabled), button2 switches to a stored scan (OK only for a row above 0), button3
            // appends to a stored scan. Row 0 is checked as soon as the list has items.
            case 5: // channel scan selection
                dlg_.setThemeTitle(__("caption_channel_scan"));
                view = getLayoutInflater().inflate(BNResourceManager.getLayout("dlg_channelscan_select"), null);
                final RadioGroup group = (RadioGroup) view.findViewById(BNResourceManager.getId("group"));
                final ListView lv1 = (ListView) view.findViewById(android.R.id.list);
                // 처음엔 선택못하게 설정
                lv1.setEnabled(false);
                RadioButton btn3 = (RadioButton) view.findViewById(android.R.id.button3);
                btn3.setVisibility(View.VISIBLE);
                btn3.setEnabled(true);
                group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                            case android.R.id.button1:
                                lv1.setEnabled(false);
                                lv1.setVisibility(View.VISIBLE);
                                ((T1ScanDataInfoAdapter) lv1.getAdapter()).notifyDataSetChanged();
                                dlg_.getSubmitButton().setEnabled(true);
                                break;

                            case android.R.id.button2:
                                lv1.setEnabled(true);
                                lv1.setVisibility(View.VISIBLE);
                                ((T1ScanDataInfoAdapter) lv1.getAdapter()).notifyDataSetChanged();
                                int pos = lv1.getCheckedItemPosition();
                                dlg_.getSubmitButton().setEnabled(pos > 0);
                                break;

                            case android.R.id.button3:
                                lv1.setEnabled(true);
                                lv1.setVisibility(View.VISIBLE);
                                ((T1ScanDataInfoAdapter) lv1.getAdapter()).notifyDataSetChanged();
                                lv1.getCheckedItemPosition();
                                dlg_.getSubmitButton().setEnabled(true);
                                break;
                        }
                    }
                });
                // 항목 선택 설정
                lv1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                // 어뎁터 생성
                List<T1ScanDataInfo> list1 = engine.getScanDataList();
                mAdapter = new T1ScanDataInfoAdapter(this, list1, lv1);
                lv1.setAdapter(mAdapter);
                // 항목 선택 설정 후 연동해야 되므로 반드시 뒷부분에서 해야됨
                if (lv1.getCount() > 0) {
                    lv1.setItemChecked(0, true);
                }

                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override public void onItemClick(AdapterView<?> parent, View view,
                                                      int position, long id) {
                        // OK is enabled on any row click except a click on row 0 while button2 is
                        // selected.
                        boolean enable = group.getCheckedRadioButtonId() != android.R.id.button2 ||
                                position > 0;
                        ((T1ScanDataInfoAdapter)parent.getAdapter()).notifyDataSetChanged();
                        dlg_.getSubmitButton().setEnabled(enable);
                    }
                });

                dlg_.setView(view);
                dlg_.setOKButtonListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        dlg_.dismiss();

                        int id = group.getCheckedRadioButtonId();
                        switch (id) {
                            case android.R.id.button1:
                                popUpSelectCountryActivity();
                                break;

                            case android.R.id.button2:
                            {
                                int position = lv1.getCheckedItemPosition();
                                if(position > 0) {
                                    // Loads the chosen stored scan, then takes its language code
                                    // to set the country (not saved) and character set before the
                                    // lists are rebuilt.
                                    int scanId = list1.get(lv1.getCheckedItemPosition()).mID;
                                    engine.selectScan(scanId);


                                    T1ScanDataInfo info = new T1ScanDataInfo();
                                    engine.getScanData(scanId, info);

                                    ChracterSetManager characterSM = ChracterSetManager
                                            .getCharacterSetManager(RootFragmentActivity.this);
                                    String code = StringUtil.smartString(info.mLangCode);
                                    BNLogger.w("DEBUG", "Load lang code: %s", code);
                                    appDelegate.setSelectedCountryCode(code, false);
                                    characterSM.setCharacterSetByCountry(code);

                                    // EPG 창 화면일 경우 EPG 창 닫기
                                    if(appDelegate.isEpgBack()) {
                                        // EPG 창 취소
                                        BNFragment frag = (BNFragment) mContentView.getSelectedFragment();
                                        frag.navigationFragment.popFragment(true);
                                    }
                                    else {
                                        // After the list refresh, playback is stopped and started
                                        // again so it follows the newly selected scan;
                                        // channelListChanged records that the list was replaced.
                                        refreshChannelList();
                                        stopPlayFromAndroidEvent();

                                        channelListChanged = true;

                                        startPlayFromAndroidEvent();
                                    }
                                }
                            }
                            break;

                            case android.R.id.button3:
                            {
                                int position = lv1.getCheckedItemPosition();

                                // 채널 설정을 위한 스캔된 입력 데이터 정보
                                int scanId = list1.get(lv1.getCheckedItemPosition()).mID;
                                engine.selectScan(scanId);

                                T1ScanDataInfo info = new T1ScanDataInfo();
                                engine.getScanData(scanId, info);

                                ChracterSetManager characterSM = ChracterSetManager
                                            .getCharacterSetManager(RootFragmentActivity.this);
                                String code = StringUtil.smartString(info.mLangCode);
                                BNLogger.w("DEBUG", "Load lang code: %s", code);
                                appDelegate.setSelectedCountryCode(code, false);
                                characterSM.setCharacterSetByCountry(code);

                                // EPG 창 화면일 경우 EPG 창 닫기
                                if(appDelegate.isEpgBack()) {
                                    // EPG 창 취소
                                    BNFragment frag = (BNFragment) mContentView.getSelectedFragment();
                                    frag.navigationFragment.popFragment(true);
                                }
                                else {
                                    // The list is refreshed only when a row above 0 was chosen
                                    // before the append scan begins.
                                    if (position > 0) {
                                        refreshChannelList();
                                    }

                                    startToAppendScanResult();
                                }
                            }
                            break;
                        }
                    }
                });
                dlg_.setCancelButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg_.dismiss();
                    }
                });

                dlg_.show();
                break;
            case 6: // AP not available
                dlg_.setThemeTitle(__("msg_ap_title"));
                dlg_.setThemeMessage(__("msg_ap_not_available"));
                dlg_.setThemeCancelBtnVisible(false);
                dlg_.setOKButtonVisible(true);
                dlg_.setOKButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg_.dismiss();
                    }
                });
                dlg_.show();
                break;

            // Pre-fills frequency, bandwidth, count and CAS from the last ManualScanInfo and shows
            // the covered range start + (count - 1) * bandwidth; e.g. 474000, 8000 and 3 give
            // "474000 kHz ~ 490000 kHz".
            case 7: // manual scan
                dlg_.setThemeTitle(__("msg_chm_manual_scan"));
                view = getLayoutInflater().inflate(BNResourceManager.getLayout("dlg_manual_scan_info"), null);
                final TextView rangeText = (TextView) view.findViewById(BNResourceManager.getId("scan_range_textview"));
                final EditText frequencyText = (EditText) view.findViewById(BNResourceManager.getId("manual_scan_frequency"));
                final EditText bandwidthText = (EditText) view.findViewById(BNResourceManager.getId("manual_scan_bandwidth"));
                final EditText countText = (EditText) view.findViewById(BNResourceManager.getId("manual_scan_count"));
                final CheckBox includeCasCheck = (CheckBox) view.findViewById(BNResourceManager.getId("manual_scan_do_include_cas"));

                /* 최신 입력값 로드해오기 */
                ManualScanInfo lastScanInfo = ManualScanInfo.getScanInfo();
                frequencyText.setText("" + lastScanInfo.getFrequency_kHz());
                bandwidthText.setText("" + lastScanInfo.getBandwidth_kHz());
                countText.setText("" + lastScanInfo.getCount());
                includeCasCheck.setChecked(lastScanInfo.doIncludeCAS());

                /* 최신 입력값 반영하여 문자열 갱신 */
                try {
                    Long startFreq = Long.parseLong(frequencyText.getText().toString());
                    final Long band = Long.parseLong(bandwidthText.getText().toString());
                    final Long cnt = Long.parseLong(countText.getText().toString());
                    rangeText.setText(String.format("%d kHz ~ %d kHz", startFreq,
                            startFreq + ((cnt - 1) * band)));
                }
                catch (NumberFormatException e) {
                    BNLogger.e(TAG, "parseint failed #1");
                }

                // Recomputes the range on every edit: any empty field disables OK and clears the
                // range, and values below 2 are shown as 1, so a count of 0 shows a range from the
                // start frequency to itself.
                TextWatcher textWatcher = new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override
                    public void afterTextChanged(Editable s) {
                        String rangeString = "";
                        if(frequencyText.getText().length() == 0 ||
                                bandwidthText.getText().length() == 0 ||
                                countText.getText().length() == 0) {
                            dlg_.getSubmitButton().setEnabled(false);
                        }
                        else {
                            dlg_.getSubmitButton().setEnabled(true);

                            try {
                                Long startFreq = Long.parseLong(frequencyText.getText().toString());
                                Long band = Long.parseLong(bandwidthText.getText().toString());
                                Long cnt = Long.parseLong(countText.getText().toString());
                                // 주파수 시작값이 양수인지
                                startFreq = (startFreq > 1) ? startFreq : 1;
                                // 주파수 간격이 양수인지
                                band = (band > 1) ? band : 1;
                                // 주파수 개수가 양수인지
                                cnt = (cnt > 1) ? cnt : 1;

                                rangeString = String.format("%d kHz ~ %d kHz", startFreq,
                                        startFreq + ((cnt - 1) * band));
                            }
                            catch (NumberFormatException e) {
                                BNLogger.e(TAG, "parseint failed #2");
                            }
                        }
                        rangeText.setText(rangeString);
                    }
                };
                frequencyText.addTextChangedListener(textWatcher);
                bandwidthText.addTextChangedListener(textWatcher);
                countText.addTextChangedListener(textWatcher);

                dlg_.setView(view);
                dlg_.setOKButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg_.dismiss();

                        // Applies the same lower bound of 1 before starting the scan; a value Long
                        // cannot parse, such as an overlong number, is only logged and no scan
                        // starts.
                        try {
                            Long frequency = Long.parseLong(frequencyText.getText().toString());
                            Long bandwidth = Long.parseLong(bandwidthText.getText().toString());
                            Long count = Long.parseLong(countText.getText().toString());
                            boolean includeCAS = includeCasCheck.isChecked();

                            // 주파수 시작값이 양수인지
                            frequency = (frequency > 1) ? frequency : 1;
                            // 주파수 간격이 양수인지
                            bandwidth = (bandwidth > 1) ? bandwidth : 1;
                            // 주파수 개수가 양수인지
                            count = (count > 1) ? count : 1;

                            RootFragmentActivity.this.startManualScan(frequency, bandwidth, count, includeCAS);
                        }
                        catch (NumberFormatException e) {
                            BNLogger.e(TAG, "parseint failed #3");
                        }
                    }
                });
                dlg_.setCancelButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg_.dismiss();
                    }
                });

                dlg_.show();
                break;
            // Tethering setup: OK is enabled only while both the SSID and the password have at
            // least 8 characters; e.g. a 3-character SSID keeps it disabled.
            case 8: // tethering setup
                dlg_.setThemeTitle(__("msg_tethering_title"));
                dlg_.setThemeMessage(__("msg_tethering_description"));
                view = getLayoutInflater().inflate(BNResourceManager.getLayout("dlg_tethering_setup"), null);

                final EditText editText_SSID = (EditText) view.findViewById(BNResourceManager.getId("edittext_tethering_ssid"));
                final EditText editText_Password = (EditText) view.findViewById(BNResourceManager.getId("edittext_tethering_password"));
                final CheckBox checkBox_ShowPassword = (CheckBox) view.findViewById(BNResourceManager.getId("checkbox_tethering_show_password"));

                /* SSID와 Password를 모두 입력했는지에 따라 Start 버튼 활성/비활성 */
                TextWatcher tetheringSetupTextWatcher = new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        boolean isAvailableTetheringSSIDInfo = false;
                        if (editText_SSID.getText().length() >= 8) {
                            isAvailableTetheringSSIDInfo = true;
                        }
                        boolean isAvailableTetheringPasswordInfo = false;
                        if (editText_Password.getText().length() >= 8) {
                            isAvailableTetheringPasswordInfo = true;
                        }
                        dlg_.getSubmitButton().setEnabled(isAvailableTetheringSSIDInfo && isAvailableTetheringPasswordInfo);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                };
                editText_SSID.addTextChangedListener(tetheringSetupTextWatcher);
                editText_Password.addTextChangedListener(tetheringSetupTextWatcher);

                checkBox_ShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Toggling the input type shows or masks the password.
                        if (isChecked) {
                            editText_Password.setInputType(InputType.TYPE_CLASS_TEXT);
                        } else {
                            editText_Password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        }
                    }
                });

                dlg_.setView(view);
                dlg_.getSubmitButton().setEnabled(false); // <- 커스텀 데이타 입력 완료시에만 활성화 됨.
                dlg_.setOKButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String ssid = editText_SSID.getText().toString();
                        String password = editText_Password.getText().toString();
                        // The device is switched with WPA encryption, and 3 s later the delegate
                        // is told about tethering before the "almost done" dialog opens.
                        changemode(HomeNetworkModeUtil.MODE.LOCF, ssid, HomeNetworkModeUtil.ENC_TYPE.WPA, password);

                        try {
                            Thread.sleep(3000);
                        }
                        catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }

                        appDelegate.changeToTetheringMode(ssid, password);
                        openDialog(9, true, null);
                    }
                });
                dlg_.setCancelButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg_.dismiss();
                    }
                });

                dlg_.show();
                break;
            // After tethering is set up, OK exits the whole program through the normal exit path.
            case 9: // tethering almost done
                dlg_.setCancelable(false);
                dlg_.setThemeCancelBtnVisible(false);
                dlg_.setThemeTitle(__("msg_tethering_title"));
                dlg_.setThemeMessage(__("msg_tethering_almost_done"));
                dlg_.setOKButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg_.dismiss();
                        appDelegate.exitProgramNormally();
                        terminate();
                    }
                });
                dlg_.show();
                break;
            case 10: // tethering not available
                dlg_.setCancelable(false);
                dlg_.setThemeCancelBtnVisible(false);
                dlg_.setThemeTitle(__("msg_tethering_title"));
                dlg_.setThemeMessage(__("msg_ap_not_available"));
                dlg_.setOKButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg_.dismiss();
                    }
                });
                dlg_.show();
                break;
        }

        // The new dialog is already showing; only afterwards is the previous single dialog
        // dismissed and replaced in singleDlg.
        if (single) {
            if (singleDlg != null && singleDlg.isShowing()) {
                singleDlg.dismiss();
            }
            singleDlg = dlg_;
        }
    }

	/**
	 * Maps the engine's encryption value 0-3 to NONE, WEP, WPA and WPA2; any other value gives
	 * NONE.
	 */
	public HomeNetworkModeUtil.ENC_TYPE convertToEncType(int enc) {
		HomeNetworkModeUtil.ENC_TYPE type = HomeNetworkModeUtil.ENC_TYPE.NONE;
		switch(enc) {
			case 0:
				type = HomeNetworkModeUtil.ENC_TYPE.NONE;
				break;
			case 1:
				type = HomeNetworkModeUtil.ENC_TYPE.WEP;
				break;
			case 2:
				type = HomeNetworkModeUtil.ENC_TYPE.WPA;
				break;
			case 3:
				type = HomeNetworkModeUtil.ENC_TYPE.WPA2;
				break;
		}
		return type;
	}
	/**
	 * Builds the "key=value;" command the engine receives, e.g.
	 * "mode=LOCF;ssid=...;enc=WPA;password=...;". SSID and password are Base64 with Android's
	 * DEFAULT flags, which end each value with a newline (SSID "ab" gives "YWI=" plus newline);
	 * only LOCF adds SSID and encryption, and NONE omits the password, so pw may be null then.
	 */
	public boolean changemode(HomeNetworkModeUtil.MODE mode, String ssid, HomeNetworkModeUtil.ENC_TYPE enc, String pw) {
		StringBuffer sbParam = new StringBuffer();
		sbParam.append(String.format("mode=%s;", mode.toString()));
		if(mode == HomeNetworkModeUtil.MODE.LOCF) {
			sbParam.append(String.format("ssid=%s;", Base64.encodeToString(ssid.getBytes(), Base64.DEFAULT)));
			sbParam.append(String.format("enc=%s;", enc.toString()));
			if(enc != HomeNetworkModeUtil.ENC_TYPE.NONE) {
				sbParam.append(String.format("password=%s;", Base64.encodeToString(pw.getBytes(), Base64.DEFAULT)));
			}
		}
		String param = sbParam.toString();
		BNLogger.w("DEBUG", "chmode/mode:%s", mode.toString());
		boolean ret = this.engine.setChMode(param);
		BNLogger.w("DEBUG", "chmode/ret:%s", ret);
		return ret;
	}
	public void toast(CharSequence text, int duration) {
        Toast.makeText(this, text, duration).show();
	}
	/**
	 * Starts the SD card format polling loop after 1 s.
	 */
	public void addCheckSDCArdFormatStatusHandler() {
		checkSDCardFormatStatusHandler.sendEmptyMessageDelayed(0, 1000);
	}
	public void removeExclusiveModeStatusHandler() {
		checkExclusiveModeStatusHandler.removeMessages(0);
	}
	public void addExclusiveModeStatusHandler() {
		this.checkExclusiveModeStatusHandler.sendEmptyMessage(0);
	}
    /**
     * Re-posts the exclusive-mode check after 1 s; the status handler calls this while exclusive
     * mode is still on.
     */
    public void resumeExclusiveHandlerAfterSec() {
    	System.out.println("@@@@ jun : resume called");
    	this.checkExclusiveModeStatusHandler.sendEmptyMessageDelayed(0, 1000);
    }

	/**
	 * Shows or hides the full EPG overlay; the overlay's visibility is the state. Showing adds a
	 * new fragment wired to this activity as source and delegate; hiding removes it and drops the
	 * reference, so the next showing starts fresh. The top padding follows the fullscreen state.
	 */
	public void toggleFullEpgDisplay() {
		int p;
		if (isFullscreen()) {
			p = 0;
		} else {
			p = paddingTop;
		}
		if (fullEpgOverlayLayout == null) {
			fullEpgOverlayLayoutId = BNResourceManager.getId("fullEpgOverlayLayout");
			fullEpgOverlayLayout = (FrameLayout) findViewById(fullEpgOverlayLayoutId);
		}
		
		if (fullEpgFragment == null) {	
			fullEpgFragment = new FullEpgFragment();
			fullEpgFragment.setFullEpgDataSource(this);
			fullEpgFragment.setFullEpgDelegate(this);
		}

		fullEpgOverlayLayout.setPadding(0, p, 0, 0);
		if (isFullEpgShown()) {
			fullEpgOverlayLayout.setVisibility(View.GONE);
			getSupportFragmentManager().beginTransaction().remove(fullEpgFragment).commit();
			fullEpgFragment = null;
		} else {
		
			getSupportFragmentManager().beginTransaction().add(fullEpgOverlayLayoutId, fullEpgFragment).commit();
			fullEpgOverlayLayout.setVisibility(View.VISIBLE);
		}
	}

	public boolean isFullEpgShown() {
		return fullEpgOverlayLayout != null &&
				fullEpgOverlayLayout.getVisibility() == View.VISIBLE;
	}

	
	/**
	 * The EPG spans 7 days; getChannelInfoList adds two extra days to its program window.
	 */
	@Override
	public int getNumberOfDays(FullEpgFragment sender) {
		return 7;
	}

	@Override
	public Date getCurrentDate(FullEpgFragment sender) {
		// Uses the delegate's broadcast-side time rather than the phone clock.
		return new Date(appDelegate.getAirTimeMilli(true));
	}
	/**
	 * Lists TV channels first, then radio, each with programs overlapping a window from 24 h
	 * before now to 24 * (7 + 2) hours after that start; at 12:00 today that runs from 12:00
	 * yesterday to 12:00 eight days ahead. channelPosition is the index inside the channel's own
	 * list, and numberOfTVChannels is recorded for getCurrentChannelIndex.
	 */
	@Override
	public List<ChannelInfo> getChannelInfoList(FullEpgFragment sender) {
		List<ChannelInfo> channelInfoList = new ArrayList<ChannelInfo>();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(getCurrentDate(sender));
		calendar.add(Calendar.HOUR_OF_DAY, -24);
		final Date rangeStartDate = calendar.getTime();
		calendar.add(Calendar.HOUR_OF_DAY, 24 * (getNumberOfDays(sender)+2));
		final Date rangeEndDate = calendar.getTime();
		
		BNLogger.i(TAG, "rangeStartDate=%s,rangeEndDate=%s", rangeStartDate,rangeEndDate);
		
		for (int k = 0; k < 2; k++) { //first tv,radio
			final List<TvnbChannel> chList;

			if (k == 0)  {			
				chList = appDelegate.getChannelList(1);
				numberOfTVChannels = chList.size();
			}  
			else
				chList = appDelegate.getChannelList(2);

		for (int i = 0; i < chList.size(); i++) {
			final TvnbChannel tvnbChannel = chList.get(i);
			ChannelInfo channelinfo = new ChannelInfo();
			channelinfo.channelName = tvnbChannel.getName();
			channelinfo.channelPosition = i;
			channelinfo.channel = tvnbChannel;

			if(tvnbChannel.isAudioOnly()){
				channelinfo.isAudioOnly = true;
			}else {
				channelinfo.isAudioOnly = false;
			}
						
			List<ProgramInfo> programInfoList = new ArrayList<ProgramInfo>();
			List<TvnbEpgProgram> tvnbEpgProgramList = tvnbChannel
					.getEpgProgramList().getList();
			for (TvnbEpgProgram epgProgram : tvnbEpgProgramList) {
				long startTime = epgProgram.getStartTimeInMilli();
				long endTime = epgProgram.getEndTimeInMilli();
				// A program is kept if any part of it falls inside the window; one running across
				// the window start is included.
				if(endTime > rangeStartDate.getTime() && startTime < rangeEndDate.getTime()) {
	
					ProgramInfo programInfo = new ProgramInfo();
					programInfo.programName = epgProgram.getName();
					programInfo.startDate = new Date(startTime);
					programInfo.endDate = new Date(endTime);
					programInfo.programDescription = epgProgram
							.getDescription();
					programInfo.channelName = tvnbChannel.getName();
					programInfoList.add(programInfo);
				}
			// Stops at the first program starting at or after the window end, so later entries of
			// that channel are never visited.
			if(startTime >= rangeEndDate.getTime())
					break;
			}
			channelinfo.programInfoList = programInfoList;
			channelInfoList.add(channelinfo);
		}
	}
		return channelInfoList;
}

	/**
	 * Converts the delegate's index to the combined EPG list: radio indices are shifted past the
	 * TV channels (10 TV channels and radio index 2 give 12), and recorded-file mode returns -1 so
	 * no row is highlighted.
	 */
	@Override
	public int getCurrentChannelIndex(FullEpgFragment sender) {
		int currentChannelIndex = appDelegate.getCurrentChIndex();
		if (appDelegate.getSelectedPlayType() == 2)
			currentChannelIndex += numberOfTVChannels;
		else if (appDelegate.getSelectedPlayType() == 3)
			currentChannelIndex = -1;
		return currentChannelIndex;
	}

	@Override
	public void exitFullEpg(FullEpgFragment sender) {
		toggleFullEpgDisplay();
		setSystemBarVisibility(false);
	}	
	
	@Override
	public int handleScheduledRecListButton(List<ChannelInfo> channelInfoList) {
		return 0;
	}
	/**
	 * Schedules the tapped program: the engine clock is synced, the recording starts at the
	 * program start with no repeat days, and the duration comes from the EPG entry found at that
	 * time (0 if none). Metadata holds type, channel kind, channel name, program name and up to
	 * 256 description characters on five lines; the result arrives as arg2 1030.
	 */
	@Override
	public int handleScheduledRecButton(ChannelInfo channelInfo,
			ProgramInfo programInfo) {
		final Date date = new Date(appDelegate.getAirTimeMilli(false));
		engine.setTime(date);
		
		final TvnbChannel channel = (TvnbChannel) channelInfo.channel;
		final T1ChannelInfo t1chinfo = channel.getT1ChannelInfo();
		
		
		final RecordingInfo recinfo = RecordingInfo.fromT1ChannelInfo(t1chinfo);
		recinfo.start = programInfo.startDate;
		recinfo.week = new byte[7];

		recinfo.forceStart = true;
		recinfo.followup = 0;
		String type = "epg_rec";
		String ch_type = channel.isAudioOnly() ? "audio" : "tv";
		TvnbEpgProgram current_pg = channel.getEpgProgramList().getProgram(recinfo.start.getTime());
		String m_str_cur_pg;
		if (current_pg != null) {
			recinfo.duration = current_pg.getDurationInMilli() / 1000L;
			m_str_cur_pg = current_pg.getName();
		}
		else {
			recinfo.duration = 0;
			m_str_cur_pg = "";
		}
		String m_str_current_pg_desc = current_pg != null ? current_pg.getDescription() : null;
		int len = 0;
		if (m_str_current_pg_desc == null || m_str_current_pg_desc.length() == 0) {
			m_str_current_pg_desc = "";
			len = 0;
		} else {
			len = m_str_current_pg_desc.length();
		}
		// Longer descriptions are cut to their first 256 characters, e.g. a 300-character text
		// keeps characters 0-255.
		if (len > 256) len = 256;
		if (len > 0) m_str_current_pg_desc = current_pg.getDescription().substring(0, len);
		else m_str_current_pg_desc = "";
		recinfo.metadata = type + "\n" + ch_type + "\n" + channel.getName() + "\n" + m_str_cur_pg + "\n" + m_str_current_pg_desc;

		engine.addRecordingEvent(recinfo);

		showProgressDialog2(RootFragmentActivity.this);
		startProgressDialog2Timeout();
	return 0;
	}
	/**
	 * Any pending timeout is removed before a new one is posted, so only one 30-second timer runs.
	 */
	public void startProgressDialog2Timeout() {
		progressDialog2TimeoutHandler.removeMessages(0);
		progressDialog2TimeoutHandler.sendEmptyMessageDelayed(0, 30000);
	}
	public void cancelProgressDialog2Timeout() {
		progressDialog2TimeoutHandler.removeMessages(0);
	}
	/**
	 * A program counts as scheduled when the key "frequency_programNumber_startDate.toString()" is
	 * in the delegate's set; Date.toString uses the default time zone, and
	 * removeScheduledRecordingButton and getScheduledRecordingProgramStatus build the same key.
	 */
	@Override
	public boolean isScheduledRecordingProgram(ChannelInfo channelInfo,
			ProgramInfo programInfo) {
		boolean res = false;
		if (channelInfo != null) {
			final TvnbChannel channel = (TvnbChannel) channelInfo.channel;
			if (channel != null) {
				final T1ChannelInfo t1chinfo = channel.getT1ChannelInfo();
				final RecordingInfo recinfo = RecordingInfo
						.fromT1ChannelInfo(t1chinfo);
				recinfo.start = programInfo.startDate;
				String key = recinfo.frequency + "_"
						+ recinfo.programNumber + "_"
						+ recinfo.start.toString();
				res = appDelegate.isScheduledRecProgram(key);
			}
		}

		return res;
	}

	/**
	 * Finds the scheduled entry under the same key and asks the engine to delete it by id; the
	 * result arrives as arg2 1032 and closes the spinner.
	 */
	@Override
	public boolean removeScheduledRecordingButton(ChannelInfo touchChannelInfo, ProgramInfo programInfo) {
		final TvnbChannel channel = (TvnbChannel) touchChannelInfo.channel;
		if (channel != null) {
			final T1ChannelInfo t1chinfo = channel.getT1ChannelInfo();
			final RecordingInfo recinfo = RecordingInfo
					.fromT1ChannelInfo(t1chinfo);
			recinfo.start = programInfo.startDate;
			String key = recinfo.frequency + "_" + recinfo.programNumber + "_"
					+ recinfo.start.toString();
			HashMap<String, RecordingInfo> recinfos = appDelegate
					.getScheduledRecInfos();
			RecordingInfo infoTemp = recinfos.get(key);
			engine.deleteRecordingEvent(infoTemp.id);
			showProgressDialog2(this);
			startProgressDialog2Timeout();
			return true;
		}
		return false;
	}
	/**
	 * Returns the stored status of the matching scheduled entry, or -1 when the channel, map or
	 * entry gives nothing.
	 */
	@Override
	public int getScheduledRecordingProgramStatus(ChannelInfo channelInfo,
			ProgramInfo programInfo) {
		int status = -1;
		final TvnbChannel channel = (TvnbChannel) channelInfo.channel;
		final T1ChannelInfo t1chinfo = channel.getT1ChannelInfo();
		final RecordingInfo recinfo = RecordingInfo
				.fromT1ChannelInfo(t1chinfo);
		if (recinfo != null) {
			recinfo.start = programInfo.startDate;
			String key = recinfo.frequency + "_" + recinfo.programNumber + "_"
					+ recinfo.start.toString();
			HashMap<String, RecordingInfo> recinfos = appDelegate
					.getScheduledRecInfos();
			if (recinfos != null) {
				RecordingInfo infoTemp = recinfos.get(key);
				if (infoTemp != null) {
					status = infoTemp.status;
				}
			}

		}
		return status;

	}
	/**
	 * The first spinner is created once and covers the whole window with a translucent black
	 * background (alpha 0x66, about 40 %) instead of the dialog dim.
	 */
	public void showProgressDialog() {
		if (progressSpinnerDialog == null)
			progressSpinnerDialog = new CustomProgressDialog(RootFragmentActivity.this);
		progressSpinnerDialog.setCancelable(false);
		progressSpinnerDialog.setCanceledOnTouchOutside(false);
		Window window = progressSpinnerDialog.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.setBackgroundDrawable(new ColorDrawable(0x66000000));
		progressSpinnerDialog.show();
	}
	/**
	 * Built anew each time so it can belong to another context, such as a settings screen, with a
	 * null context falling back to this activity.
	 */
	public void showProgressDialog2(Context c) {
		if (c != null) {
			progressSpinnerDialog2 = new CustomProgressDialog(c);
		}
		else {
			progressSpinnerDialog2 = new CustomProgressDialog(RootFragmentActivity.this);
		}
		progressSpinnerDialog2.setCancelable(false);
		progressSpinnerDialog2.setCanceledOnTouchOutside(false);
		Window window = progressSpinnerDialog2.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.setBackgroundDrawable(new ColorDrawable(0x66000000));
		progressSpinnerDialog2.show();
	}
	public void dismissProgressDialog2() {
		if (progressSpinnerDialog2 != null)
			progressSpinnerDialog2.dismiss();
	}
	public void dismissProgressDialog() {
		if (progressSpinnerDialog != null)
			progressSpinnerDialog.dismiss();
	}
	public boolean checkProgressDialogOn() {
		return progressSpinnerDialog != null &&  progressSpinnerDialog.isShowing();
	}

	/**
	 * Returns null when the engine list is null. Only entries whose metadata starts with
	 * "manual_rec", has at least four lines and whose status is 0 are listed, with end = start +
	 * duration seconds; e.g. "manual_rec\ntv\nCh1\nNews" gives program "News" on channel "Ch1".
	 */
	@Override
	public List<ProgramInfo> getManualScheduledRecordingList() {
            ArrayList<ProgramInfo> temp = new ArrayList<ProgramInfo>();
            
            RecordingInfo[] infosTemp = appDelegate.getListFromEngine();
            
    		if (infosTemp != null) {
                for (RecordingInfo info : infosTemp) {
                        ProgramInfo programInfo = new ProgramInfo();
                        programInfo.endDate = new Date(info.start.getTime() + info.duration*1000L);
                        programInfo.programDescription = " ";
                        programInfo.startDate = info.start;

                        if (info.metadata != null && info.metadata.length() > 0) {
	                        String[] metadatas = info.metadata.split("\n", 5);

	                        if (metadatas.length >= 4 && metadatas[0].equals("manual_rec")) {
	                            programInfo.programName = metadatas[3];
	                            programInfo.channelName = metadatas[2];
	                                
	                            if (info.status == 0) {
	                                if (info.week != null) {
	                                	programInfo.week = info.week;
	                                }
	                                temp.add(programInfo);
	                            }
	                        }
                        }
                }
                return temp;
            }
            return null;

        }
	
	@Override
	public Map<String, ProgramInfo> getManualScheduledRecordingRepeatList() {
		return manualListWithRepeat;
	}
	/**
	 * Draws one access point per row with a view holder; the checked row comes from the list view,
	 * the lock icon appears for any non-zero encryption, and the radio is touched only when its
	 * state differs.
	 */
	public class APInfoAdapter extends ArrayAdapter<TvnbAPInfo> {
		public class Holder {
			public TextView ssid;
			public ImageView lock;
			public RadioButton radio;
		}

		private ListView listView;

		public APInfoAdapter(final Context context, List<TvnbAPInfo> item, ListView lv) {
			super(context, BNResourceManager.getLayout("listitem_ap"), item);
			listView = lv;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				v = getLayoutInflater().inflate(
						BNResourceManager.getLayout("listitem_ap"), null);
				Holder holder = new Holder();
				holder.ssid = (TextView) v
						.findViewById(BNResourceManager.getId("ssid"));
				holder.lock = (ImageView) v
						.findViewById(BNResourceManager.getId("lock"));
				holder.radio = (RadioButton) v
						.findViewById(BNResourceManager.getId("radio"));
				v.setTag(holder);
			}

			TvnbAPInfo item = getItem(position);

			boolean select = (listView.getCheckedItemPosition() == position) ? true
					: false;

			Holder holder = (Holder) v.getTag();

			holder.ssid.setText(item.Ssid);
			holder.lock
					.setVisibility(item.Encryption == 0 ? View.GONE : View.VISIBLE);
			if (holder.radio.isChecked() != select) {
				holder.radio.setChecked(select);
			}
			// The selected row gets the list dialog background and others the normal cell
			// background, both resolved once in ResourceIDCache.
			v.setBackgroundResource(select ? rcache.resDrawableDlgBgList
					: rcache.resDrawableChannelListviewCellBackground);

			return v;
		}
	}


    /**
     * Caches the channel and program names so setters called before onCreateView still show their
     * text once the views exist.
     */
    public static class ChannelSwipeFragment extends BNFragment {
		private FrameLayout swipeViewGroup;
		private TextView swipeChannelNameTextView;
		private String channelName = "";
		private TextView swipeProgramNameTextView;
		private String programName = "";

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{			
			View v = inflater.inflate(BNResourceManager.getLayout("view_pager_fragment"), (ViewGroup) container, false);	
					
			this.swipeViewGroup = (FrameLayout)v.findViewById(BNResourceManager.getId("swipeViewGroup"));
			
			this.swipeChannelNameTextView = (TextView)v.findViewById(BNResourceManager.getId("swipeChannelName"));
			this.swipeChannelNameTextView.setText(this.channelName);
			
			this.swipeProgramNameTextView = (TextView)v.findViewById(BNResourceManager.getId("swipeProgramName"));
			this.swipeProgramNameTextView.setText(this.programName);
			
			return v;
		}
		
		public String getSwipeChannelName()
		{
			return this.channelName;
		}
		
		public void setSwipeChannelName(String channelName)
		{
			this.channelName = channelName;
			
			if(null != this.swipeChannelNameTextView)
				this.swipeChannelNameTextView.setText(this.channelName);
		}

		public String getSwipeProgramName()
		{
			return this.programName;
		}
		
		public void setSwipeProgramName(String programName)
		{
			this.programName = programName;
			
			if(null != this.swipeProgramNameTextView)
				this.swipeProgramNameTextView.setText(this.programName);
		}
		
		/**
		 * A view can have only one parent, so the video view is detached from its current
		 * container before it moves into this preview page.
		 */
		public void addView(View view)
		{			
			ViewGroup viewGroup = (ViewGroup)view.getParent();
			if(null != viewGroup)
				viewGroup.removeView(view);		
			this.swipeViewGroup.addView(view);	
		}
	}
	
	/**
	 * Turns swipes on the three-page pager into channel or file changes: while dragging, the
	 * preview for the heading direction is filled once per direction change; when scrolling stops,
	 * the new index is computed with wrap-around, playback is scheduled 2 s later, and the pager
	 * jumps back to page 1.
	 */
	public class ChannelSwipeViewPageChangeListener extends ViewPager.SimpleOnPageChangeListener
	{
		/**
		 * The page last reported by onPageSelected, read when scrolling settles.
		 */
		private int position;
		
		/**
		 * -1 means no drag in progress, 1 a drag toward the right page, 0 toward the left page.
		 */
		private int movingDirection = -1;
		private Runnable channelSwipeRunnable = null;
		/**
		 * The index the user has swiped to, which can run ahead of the playing index until the
		 * delayed start runs; quick repeated swipes build on it because the pending start is
		 * removed on each new drag.
		 */
		private int currentChannelSwipeIndex = -1;
		private boolean isThisAudioOnly = false;
		
		/**
		 * Resets the swipe index to what is actually playing and restores the video, with the
		 * audio-only view for radio, hiding the splash names.
		 */
		public void moveToCurrentPlaybackPage()
		{		
			if(true == appDelegate.isAirPlaymode())
			{
				this.currentChannelSwipeIndex = appDelegate.getCurrentChIndex();
			}
			else
			{
				this.currentChannelSwipeIndex = appDelegate.getCurrentFlIndex();
				
			}

			mMoviePlayerFragment.showVideoView();
			mMoviePlayerFragment.hideChannelSplashChannelAndProgramName();
			
			if(true == this.isThisAudioOnly)
			{
				mMoviePlayerFragment.showAudioOnlyView();
			}
		}
		
		public void removeChannelSwipeCallback()
		{
			channelSwipeViewPager.removeCallbacks(this.channelSwipeRunnable);
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
			try
			{
				// A zero pixel offset on page 1 means the pager is back at rest on the centre
				// page.
				if(0 == positionOffsetPixels)
				{
					if(1 == position)					
					{
						movingDirection = -1;
						
						BNLogger.i(TAG, "movingDirection=%d", movingDirection);
					}
				}
				else
				{
					// While dragging, position is the left page of the visible pair: 1 when moving
					// toward the right preview, 0 toward the left.
					int newDirection = position;
					if(movingDirection != newDirection)
					{
						BNLogger.i(TAG, "movingDirection=%d,newDirection=%d", movingDirection, newDirection);
						
						int chCount;
						
						if(true == appDelegate.isAirPlaymode())
						{
							chCount = appDelegate.getChannelList(appDelegate.getSelectedPlayType()).size();
						}
						else
						{
							chCount = appDelegate.getFileList().size();
						}
						
						// The index is refreshed from the delegate only while the video is
						// visible, i.e. no swipe is pending; during a pending swipe the earlier
						// target is kept.
						if (mMoviePlayerFragment.getVideoViewVisibility() == View.VISIBLE) {
							if (true == appDelegate.isAirPlaymode()) {
								currentChannelSwipeIndex = appDelegate.getCurrentChIndex();
							} else {
								currentChannelSwipeIndex = appDelegate.getCurrentFlIndex();

							}

							if (mMoviePlayerFragment.getAudioOnlyViewVisibility() == View.VISIBLE)
								isThisAudioOnly = true;
							else
								isThisAudioOnly = false;
						}
						int currentChIndex = currentChannelSwipeIndex;
						BNLogger.i(TAG, "currentChannelSwipeIndex=%d", currentChannelSwipeIndex);
						
						removeChannelSwipeCallback();
						
						mMoviePlayerFragment.hideOverlayUI();						
						
						if(1 == newDirection)
						{
							TvnbChannel rightChannel;
							FileProgram rightChannelFile;
							
							// Wraps around the list: with 5 channels, the right neighbour of index
							// 4 is 0 and the left neighbour of 0 is (0 - 1 + 5) % 5 = 4. With an
							// empty list the modulo throws and the catch below resets the pager.
							int rightChIndex = (currentChIndex + 1) % chCount;
							
							if(true == appDelegate.isAirPlaymode())
							{
								rightChannel = (TvnbChannel) appDelegate.getChannelList(appDelegate.getSelectedPlayType()).get(rightChIndex);
								if(null != rightChannel)
									rightChannelSwipeFragment.setSwipeChannelName(rightChannel.getName());
								else
									rightChannelSwipeFragment.setSwipeChannelName("");
								TvnbEpgProgram rightEpgProgram = appDelegate.getCurrentEpgProgram(rightChIndex, appDelegate.getSelectedPlayType());
								if(null != rightEpgProgram)
								{
                                    rightChannelSwipeFragment.setSwipeProgramName(rightEpgProgram.getName());
								}
								else
								{
                                    rightChannelSwipeFragment.setSwipeProgramName("");
								}
								if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
								{
									// When the preview shows the channel actually playing (e.g.
									// after swiping away and back), the live video moves into that
									// page so it stays visible during the drag; radio keeps the
									// audio-only view instead.
									if(rightChIndex == appDelegate.getCurrentChIndex())
									{
										if(false == this.isThisAudioOnly)
										{
											rightChannelSwipeFragment.addView(mMoviePlayerFragment.getVideoView());
											mMoviePlayerFragment.showVideoView();
										}
									}
								}
							}
							else
							{
								rightChannelFile = appDelegate.getFileList().get(rightChIndex);
								if(null != rightChannelFile)
								{
                                    rightChannelSwipeFragment.setSwipeChannelName(rightChannelFile.getChannelName());
                                    rightChannelSwipeFragment.setSwipeProgramName(rightChannelFile.getProgramName());
								}
								else
								{
                                    rightChannelSwipeFragment.setSwipeChannelName("");
                                    rightChannelSwipeFragment.setSwipeProgramName("");
								}
									
								if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
								{
									if(rightChIndex == appDelegate.getCurrentFlIndex())
									{
										if(false == this.isThisAudioOnly)
										{
											rightChannelSwipeFragment.addView(mMoviePlayerFragment.getVideoView());
											mMoviePlayerFragment.showVideoView();
										}
									}
								}									
							}									
						}
						else if(0 == newDirection)
						{
							TvnbChannel leftChannel;
							FileProgram leftChannelFile;
							int leftChIndex = (currentChIndex - 1 + chCount) % chCount;
							
							if(true == appDelegate.isAirPlaymode())
							{
								leftChannel = (TvnbChannel) appDelegate.getChannelList(appDelegate.getSelectedPlayType()).get(leftChIndex);
								if(null != leftChannel)
									leftChannelSwipeFragment.setSwipeChannelName(leftChannel.getName());
								else
									leftChannelSwipeFragment.setSwipeChannelName("");
								TvnbEpgProgram leftEpgProgram = appDelegate.getCurrentEpgProgram(leftChIndex, appDelegate.getSelectedPlayType());
								if(null != leftEpgProgram)
								{
                                    leftChannelSwipeFragment.setSwipeProgramName(leftEpgProgram.getName());
								}
								else
								{
                                    leftChannelSwipeFragment.setSwipeProgramName("");
								}

								if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
								{
									if(leftChIndex == appDelegate.getCurrentChIndex())
									{
										if(false == this.isThisAudioOnly)
										{
											leftChannelSwipeFragment.addView(mMoviePlayerFragment.getVideoView());
											mMoviePlayerFragment.showVideoView();
										}
									}
								}
							}
							else
							{
								leftChannelFile = appDelegate.getFileList().get(leftChIndex);
								if(null != leftChannelFile)
								{
                                    leftChannelSwipeFragment.setSwipeChannelName(leftChannelFile.getChannelName());
                                    leftChannelSwipeFragment.setSwipeProgramName(leftChannelFile.getProgramName());
								}
								else
								{
                                    leftChannelSwipeFragment.setSwipeChannelName("");
                                    leftChannelSwipeFragment.setSwipeProgramName("");
								}
									
								if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
								{
									if(leftChIndex == appDelegate.getCurrentFlIndex())
									{
										if(false == this.isThisAudioOnly)
										{
											leftChannelSwipeFragment.addView(mMoviePlayerFragment.getVideoView());
											mMoviePlayerFragment.showVideoView();
										}
									}
								}									
							}
						}
						
						movingDirection = newDirection;
					}
				}
			}
			catch(Exception e)
			{
				BNLogger.e(TAG, "e="+e);
				movingDirection = -1;
				
				channelSwipeViewPager.setCurrentItem(1, false);
			}
			
		}

		@Override  
		public void onPageScrollStateChanged(int state)  
		{
			try
			{
				BNLogger.i(TAG, "state=%d,position=%d", state, position);
				
				// State 0 is the idle state, reached when the drag and any settling animation have
				// finished.
				if(0 == state)
				{
					int currentChannelIndex;
					int newChannelIndex;
					int chCount;
										
					if(true == appDelegate.isAirPlaymode())
					{
						currentChannelIndex = appDelegate.getCurrentChIndex();
						chCount = appDelegate.getChannelList(appDelegate.getSelectedPlayType()).size();
					}
					else
					{
						currentChannelIndex = appDelegate.getCurrentFlIndex();
						chCount = appDelegate.getFileList().size();
					}
					
					newChannelIndex = 0;
					boolean addVideoViewNeeded = true;
					
					// Page 2 means the next item, page 0 the previous one, and page 1 means the
					// user let go without changing page.
					if(2 == this.position)
					{
						newChannelIndex = (this.currentChannelSwipeIndex + 1) % chCount;
						this.currentChannelSwipeIndex = newChannelIndex;
						
						mMoviePlayerFragment.setChannelSplashChannelName(rightChannelSwipeFragment.getSwipeChannelName());
						mMoviePlayerFragment.setChannelSplashProgramName(rightChannelSwipeFragment.getSwipeProgramName());
						
						if(false == appDelegate.isAirPlaymode())
							mMoviePlayerFragment.hideFileOnlyView();
					}
					else if(1 == this.position)
					{
						newChannelIndex = this.currentChannelSwipeIndex;
						
						// Staying on the playing item does not need the video view added back.
						if(newChannelIndex == currentChannelIndex)
							addVideoViewNeeded = false;
					}
					else if(0 == this.position)
					{
						newChannelIndex = (this.currentChannelSwipeIndex - 1 + chCount) % chCount;
						this.currentChannelSwipeIndex = newChannelIndex;
						
						mMoviePlayerFragment.setChannelSplashChannelName(leftChannelSwipeFragment.getSwipeChannelName());
						mMoviePlayerFragment.setChannelSplashProgramName(leftChannelSwipeFragment.getSwipeProgramName());
						
						if(false == appDelegate.isAirPlaymode())
							mMoviePlayerFragment.hideFileOnlyView();
					}

					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && addVideoViewNeeded)
					{
						mMoviePlayerFragment.addVideoView();
					}
					
					// Landing on the playing item restores the video; any other item shows the
					// splash with the preview names, and playback starts only when the delayed
					// runnable fires.
					if(newChannelIndex == currentChannelIndex)
					{
						mMoviePlayerFragment.showVideoView();
						mMoviePlayerFragment.hideChannelSplashChannelAndProgramName();
						
						if(true == this.isThisAudioOnly)
						{
							mMoviePlayerFragment.showAudioOnlyView();
						}
					}
					else
					{
						mMoviePlayerFragment.hideVideoView();
						mMoviePlayerFragment.showChannelSplashChannelAndProgramName();
						
						if(true == this.isThisAudioOnly)
						{
							mMoviePlayerFragment.hideAudioOnlyView();

						}

						final int finalNewChannelIndex = newChannelIndex;

						if(true == appDelegate.isAirPlaymode())
						{
							this.channelSwipeRunnable = new Runnable(){
								@Override
								public void run() {
									// The recording check runs when the delay expires; if
									// recording, the stop-record dialog receives the target index
									// so it can switch afterwards.
									if(mMoviePlayerFragment.isRecording())
									{
										mMoviePlayerFragment.showStopRecordDlg(null, false, finalNewChannelIndex, kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.MoviePlayerFragment.StopRecordDialogOption.Vanilla);
									}
									else
									{
										mMoviePlayerFragment.startPlay(finalNewChannelIndex);
									}
								}};
						}
						else
						{
							this.channelSwipeRunnable = new Runnable(){
								@Override
								public void run() {
									mMoviePlayerFragment.startFilePlay(finalNewChannelIndex);
								}};
						}
						
						// switch to the swiped channel after a short delay
						channelSwipeViewPager.postDelayed(this.channelSwipeRunnable, 2000);
					} //if(newChannelIndex == currentChannelIndex)

					this.movingDirection = -1;
					// Jumps back to page 1 without animation, so both neighbours are always
					// available for the next swipe.
					channelSwipeViewPager.setCurrentItem(1, false);
				}
			}
			catch(Exception e)
			{
				BNLogger.e(TAG, "e="+e);
				
				this.movingDirection = -1;
				
				channelSwipeViewPager.setCurrentItem(1, false);
			}
		}

		@Override  
		public void onPageSelected(int position)
		{
			BNLogger.i(TAG, "position="+position);
			
			// Only stored here; the index is acted upon when the scroll state becomes idle.
			this.position = position;
		}
	}

    // Channel-count caption of a scan entry
    private String formatChannelCountText(int resId, Integer count) {
        return getString(resId, count);
    }

    /**
     * Draws stored scan entries with their name and channel count; each row copies the list's
     * checked position and enabled state, so rows grey out while the list is disabled for a new
     * scan.
     */
    public class T1ScanDataInfoAdapter extends ArrayAdapter<T1ScanDataInfo> {
        private ListView lv;

        public T1ScanDataInfoAdapter(Context context, List<T1ScanDataInfo> objects, ListView lv) {
            super(context, BNResourceManager.getLayout("listitem_searched_device"), objects);
            this.lv = lv;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            if (v == null) {
                v = RootFragmentActivity.this.getLayoutInflater().inflate(BNResourceManager.getLayout("listitem_searched_device"), null);
                Holder holder = new Holder();
                holder.name = (TextView) v.findViewById(android.R.id.text1);
                holder.ip = (TextView) v.findViewById(android.R.id.text2);
                holder.rb = (RadioButton) v.findViewById(BNResourceManager.getId("radio"));
                v.setTag(holder);
            }
            Holder holder = (Holder) v.getTag();
            T1ScanDataInfo item = getItem(position);
            // Overwrites the activity-wide lvId with the id of the row being drawn.
            lvId = item.mID;
            boolean z = position == lv.getCheckedItemPosition();

            holder.name.setText(item.mName);
            holder.ip.setText(formatChannelCountText(BNResourceManager.getString("msg_chm_channels"), Integer.valueOf(item.mNumOfChannels)));
            holder.rb.setChecked(z);
            // Enabled state is copied to the row and its children only when it differs from the
            // list's.
            if (v.isEnabled() != lv.isEnabled()) {
                v.setEnabled(lv.isEnabled());
                holder.name.setEnabled(lv.isEnabled());
                holder.ip.setEnabled(lv.isEnabled());
                holder.rb.setEnabled(lv.isEnabled());
            }
            return v;
        }

        private class Holder {
            public TextView name;
            public TextView ip;
            public RadioButton rb;
        }
    }
}
