package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlavo.brengine.BREngine;
import com.fenlavo.brengine.subtitle.SubtitleSelection;
import com.fenlavo.brengine.timeshift.TimeShiftState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

import kr.co.brivivex.baristar.ui.BNFragment;
import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.constants.Constants;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.TvnbEpgProgram;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.RootFragmentActivity;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.ThemeAlertDialog;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.Util;

public class MoviePlayerFragment extends BNFragment {

    private final static String TAG = MoviePlayerFragment.class
            .getSimpleName();

    /**
     * size mode of the surface view
     */
    public enum SIZE_MODE {
        ASPECT_FIT, SCREEN_FIT
    }


    // =========================================
    // private variables section
    // =========================================

    private StringBuffer QASupportStrTitle;
    private StringBuffer QASupportStrValue;

    // containers
    private FrameLayout mVideoView;
    private FrameLayout mAudioOnlyView;
    private CustomFrameLayout mParentScreen;
    private RootFragmentActivity mParentActivity;


    private RelativeLayout mOverlayInfoView = null;
    private ImageButton overlayRecordBtn;
    private TextView text_QASupportAreaTitle;
    private TextView text_QASupportAreaValue;
    private ImageView overlayTvSignal;
    private ImageView overlayTvBattery;
    private SeekBar seek_bar;
    private SeekBar seek_bar_timeshift;
    private SeekBar hdmiVolumeSeekBar;
    private LayerDrawable layerDrawable;
    public boolean isSDCardMounted = false;

    private AppDelegate appDelegate;
    // a reference to the Java bridge to the native side.
    private BREngine engine;

    // a reference to the player state
    private AppDelegate.GlobalPlayerState globalPlayerState;

    private ImageView overlayPhoneBattery;
    private TextView overlay_file_current_time;
    private TextView overlay_timeshift_real_played_time;
    private TextView overlay_timeshift_current_time;
    private ImageButton btn_timeshift_play;

    public ThemeAlertDialog channelChangingDialog;
    private ThemeAlertDialog scheduledRecordingStartedDlg;

    private boolean currentBatteryCharging;
    private boolean isEnableRecord_Signal;
    private boolean isFilePlaying;

    private final int SWIPE_MIN_DISTANCE = 150;
    private final int SWIPE_THRESHOLD_VELOCITY = 300;
    public int tuneTimeoutMilli = 20000;
    private final String captionScreenTAG = TAG + "-captionScreenTag";
    private long nProgramFinishTime = -1;
    private final int MIN_RECORD_SECOND = 10;
    private final int DUP_RECORD_SECOND = 3;

    private int videoScreenSizeFromEngineWidth = 0;
    private int videoScreenSizeFromEngineHeight = 0;
    private boolean surfaceReceive = true;

    private int RECORD_SAVE_TERM = 60;
    private long nRecordFinishTime = -1;
    private boolean bAutoRecordStarted = false;
    private boolean bRecordPrepared = false;
    private boolean bRecordFirstSave = true;
    private TvnbEpgProgram epgRecordProgram = null;
    private long recordStartTime = 0;
    private final int RESUME_OVERLAY_SECOND = 10;
    private final int NO_SIGNAL_RECORD_STOP_MILLI_SECOND = 30000;

    public Object lock = new Object();
    private Timer playerTimer = null;
    private TimerTask TivitTimerTask = null;
    private int addEngineCount = 0;
    private int pendingChIndex = -1;
    private boolean bPreparingPlay = false;
    private SIZE_MODE sizeMode = SIZE_MODE.ASPECT_FIT;

    // HD Message : if already displayed for current channel, skip to display
    // again
    private boolean bHdMsgDisplayedForThisChannel = false;

    private boolean tuningProc = false;
    private boolean dataReceive = true;
    public boolean recording = false;
    private int tryToTuneCount = 0;
    private int epgUpdateTime = 0;
    private int UI_UPDATE_INTERVAL = 2;
    private int EPG_PROCESS_COUNT_PER_SECOND = 2;
    private long currentAirTime = 0;
    private long lastAirTimeMilli = 0;
    private Queue<Integer> serviceIdQueue = new LinkedBlockingQueue<>();
    private int currentBatteryLevel = -1;
    private int currentSignal = -1;
    private List<Integer> multiLangList = new ArrayList<>();
    private List<SubtitleSelection> subtitleList = new ArrayList<>();
    private boolean isAlreadyTuned = false;

    private boolean channelInfoUpdated = false;

    // keeps the video size in line with the container it is currently attached to
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            if (appDelegate.getTivizenService() != null) {
                ViewGroup multiWindowVideoViewContainer = appDelegate
                        .getTivizenService().getVideoViewContainer();
                ViewGroup currentViewGroup = (ViewGroup) mVideoView.getParent();
                if (currentViewGroup == multiWindowVideoViewContainer) {
                    BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0]
                            .getMethodName());
                    setScreenSize(multiWindowVideoViewContainer.getWidth(),
                            multiWindowVideoViewContainer.getHeight());
                    if (getAudioOnlyViewVisibility() == View.VISIBLE) {
                        appDelegate.getTivizenService()
                                .setAudioOnlyViewVisibility(View.VISIBLE);
                    } else {
                        appDelegate.getTivizenService()
                                .setAudioOnlyViewVisibility(View.GONE);
                    }
                } else {
                    setScreenSize(mParentScreen.getWidth(),
                            mParentScreen.getHeight());
                }
            } else {
                setScreenSize(mParentScreen.getWidth(),
                        mParentScreen.getHeight());
            }
        }
    };

    private AppDelegate.PlayerStateObserver playerStateObserver = new AppDelegate.PlayerStateObserver() {

        @Override
        public void setVisibilityPlayButton(int visibility) {
        }

        @Override
        public void setVisibilityPauseButton(int visibility) {
        }

        @Override
        public void setStartTime(CharSequence startTime) {
        }

        @Override
        public void setRecordingStop() {
        }

        @Override
        public void setRecordingStart() {
        }

        @Override
        public void setIplateSynopsis(CharSequence str) {
        }

        @Override
        public void setIplateProgramName(CharSequence str) {
        }

        @Override
        public void setIplateChannelName(CharSequence str) {
        }

        @Override
        public void setIplateAirProgress(int progress) {
        }

        @Override
        public void setIplateAirMax(int progress) {
        }

        @Override
        public void setFilePlayProgress(int progress) {
        }

        @Override
        public void setFilePlayMax(int max) {
        }

        @Override
        public void setEnableRecordButton(boolean enable) {
        }

        @Override
        public void setEndTime(CharSequence endTime) {
        }

        @Override
        public void showAirModeControllers() {
        }

        @Override
        public void showFileModeControllers() {
        }

        @Override
        public void handleRecordingButton() {
            MoviePlayerFragment.this.handleRecordingButton();

        }

        @Override
        public void handleStartPlayButton() {
            MoviePlayerFragment.this.handleStartPlayButton();

        }

        @Override
        public void handlePausePlayButton() {
            MoviePlayerFragment.this.handlePauseButton();

        }

        @Override
        public void handleOnStopTrackingTouch(SeekBar seekBar) {
            MoviePlayerFragment.this.handleOnStopTrackingTouch(seekBar);

        }

        @Override
        public void handleOnStartTrackingTouch(SeekBar seekBar) {
            MoviePlayerFragment.this.handleOnStartTrackingTouch(seekBar);

        }

        @Override
        public void handleOnProgressChanged(SeekBar seekBar, int progress,
                                            boolean fromUser) {
            MoviePlayerFragment.this.handleOnProgressChanged(seekBar, progress,
                    fromUser);

        }

    };

    public boolean doStartCalled = false;
    boolean isMultilangListOpened = false;
    boolean isSubtitleListOpened = false;
    boolean isSeeking = false;
    boolean isTimeshiftSeeking = false;
    boolean isPlayButtonOn = false;
    private int sendCallCount = 0;

    private Handler setHDMIVolumeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            engine.setHDMIVolume(hdmiVolumeSeekBar.getProgress());
            sendCallCount = 0;
        }
    };

    private Handler removeHDMIVolumeControllerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideHDMIVolumeController();
        }
    };

    public boolean isDismissed = false;
    public int countDown = -1;
    Handler cntHandler = null;
    public boolean isChangedByPress = false;

    private Handler removeOSDMsg = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideOSD();
            setRecordTextAreaPosition(1);
        }
    };

    public long leoTimeCount = 0;

    // refreshes the file play position every cycle
    private Handler handleFileModeMsg = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            long pos = engine.getPositionFilePlay();
            if (pos > 0) {
                seek_bar.setProgress((int) (pos * 1000));
                overlay_file_current_time.setText(Util
                        .getDurationHMSString(pos * 1000));
                globalPlayerState.setFilePlayProgress(seek_bar.getProgress());
                globalPlayerState.setStartTime(overlay_file_current_time
                        .getText());
            }
            handleFileModeStart();
        }
    };

    long timePaused = 0;
    long previousShiftTime = 0;

    private Handler handler_RecordWeekSignalTimeout = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (recording) {
                BNLogger.e(TAG,
                        "#@#@#@#@#@#@#@#@#@# Recording Week-Signal timeout by app level timer @#@#@#@#@#@#@#@#@#@#@#@#@#");
                stopRecord();
                showWeekSiganlRecordStopDlg(System.currentTimeMillis()
                        - recordStartTime);
            }
        }
    };

    private BroadcastReceiver mIntentFilterReceiver = new BroadcastReceiver() {
        final int STATUS_BATTERY_PHONE_LEVEL = 10;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // get battery life
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int plugState = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
                        BatteryManager.BATTERY_STATUS_UNKNOWN);
                String res;
                if (level < 0 || level > 100)
                    return;

                int res_ = level / STATUS_BATTERY_PHONE_LEVEL;

                if (res_ < STATUS_BATTERY_PHONE_LEVEL) {
                    res = "0" + res_;
                } else {
                    res = Integer.toString(res_);
                }

                if (plugState == BatteryManager.BATTERY_STATUS_CHARGING) {
                    // phone is charging
                    overlayPhoneBattery.setImageResource(BNResourceManager
                            .getDrawable("battery_phone_charge_" + res));
                } else {
                    // phone is not charging
                    overlayPhoneBattery.setImageResource(BNResourceManager
                            .getDrawable("battery_phone_" + res));
                }

            } else if (action.equals(Intent.ACTION_TIME_TICK)
                    || action.equals(Intent.ACTION_TIME_CHANGED)
                    || action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                displayCurrentTime();
            }
            // SDCard Mount Options List
            else if (action.equals(Intent.ACTION_MEDIA_REMOVED)
                    || action.equals(Intent.ACTION_MEDIA_SHARED)
                    || action.equals(Intent.ACTION_MEDIA_EJECT)
                    || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                String temp;
                Log.e(TAG, "SDCard has been unmounted " + action.toString());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    setSDCardStatus(false);
                    temp = PreferenceManager.getDefaultSharedPreferences(
                            MoviePlayerFragment.this.getActivity()).getString("Storage",
                            "");
                    if (Constants.getPackageId() == Constants.PACKAGE_ID.EU_DVBT_WIFI) {
                        if (recording == true
                                && !temp.equals(Environment
                                .getExternalStorageDirectory()
                                .getAbsolutePath()
                                + File.separator
                                + "TivizenRecord")) {
                            boolean isRecorded = stopRecord();
                            globalPlayerState.setRecordingStop();

                            Log.i(TAG, "isRecorded = " + isRecorded);

                            showSDCardEjectedAndRecordFailDlg();
                            overlayRecordBtn
                                    .setImageResource(BNResourceManager
                                            .getDrawable("record_start_button"));
                            Log.w(TAG, "Recording stop called");
                            clearRecordVariables();
                            handleRemoveOSDMsgStop();
                        }

                        if (!temp
                                .equals(Environment
                                        .getExternalStorageDirectory()
                                        .getAbsolutePath()
                                        + File.separator
                                        + "TivizenRecord")) {
                            appDelegate.initializeRecordFileInfo(new File(temp),
                                    "Unmounted.dat");
                        }

                        mParentActivity.getMContentView()
                                .getChannelListFragment()
                                .reloadData(3);

                        if (!temp.equals(Environment
                                .getExternalStorageDirectory().getAbsolutePath()
                                + File.separator
                                + "TivizenRecord")) {
                            callAsynchronousTask();
                        }

                        mParentActivity.getMContentView()
                                .getChannelListFragment()
                                .reloadData(1);

                    } else if (Constants.getPackageId() == Constants.PACKAGE_ID.EU_DVBT_USB) {
                        if (recording == true
                                && !temp.equals(Environment
                                .getExternalStorageDirectory()
                                .getAbsolutePath()
                                + File.separator
                                + "TivizentRecord")) {
                            boolean isRecorded = stopRecord();
                            Log.i(TAG, "isRecorded = " + isRecorded);

                            globalPlayerState.setRecordingStop();
                            showSDCardEjectedAndRecordFailDlg();
                            overlayRecordBtn
                                    .setImageResource(BNResourceManager
                                            .getDrawable("record_start_button"));
                            Log.w(TAG, "Recording stop called");
                            clearRecordVariables();
                            handleRemoveOSDMsgStop();
                        }

                        mParentActivity.getMContentView()
                                .getChannelListFragment()
                                .reloadData(3);

                        if (!temp.equals(Environment
                                .getExternalStorageDirectory().getAbsolutePath()
                                + File.separator
                                + "TivizentRecord")) {
                            appDelegate.initializeRecordFileInfo(new File(temp),
                                    "Unmounted.dat");
                        }

                        mParentActivity.getMContentView()
                                .getChannelListFragment()
                                .reloadData(1);

                        if (!temp.equals(Environment
                                .getExternalStorageDirectory().getAbsolutePath()
                                + File.separator
                                + "TivizentRecord")) {
                            callAsynchronousTask();
                        }
                    }
                }
            }
        }
    };

    public boolean isFromLeoSchedulingEvent = false;

    private Handler handler_TuneTimeout = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (appDelegate.isAirPlaymode()) {
                stopPlay(false);
                markBufferingFailed();
            } else if (appDelegate.isLeoStoragePlaying()) {
                engineStop(false);
                markBufferingFailed();
                appDelegate.setLeoStoragePlaying(false);
            } else {
                if (engine.stopFilePlay() == false) {
                    BNLogger.e(TAG, "cannot stopFilePlay()");
                }
                setFailFilePlayInfo();
            }
        }
    };

    // polls the TV battery and signal level every 5 seconds
    private Handler getInfohandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!appDelegate.isSBMain()) {
                getInfohandler.sendEmptyMessageDelayed(0, 5000);
                return;
            }

            int level;
            if (Constants.getPackageId() == Constants.PACKAGE_ID.EU_DVBT_WIFI) {
                level = engine.getBatteryLevel();
                if (level < 0 || level > 100) {
                    getInfohandler.sendEmptyMessageDelayed(0, 5000);
                    return;
                }

                int res_ = level / 10;
                String res;
                if (res_ < 10) {
                    res = "0" + res_;
                } else {
                    res = Integer.toString(res_);
                }

                String batteryLevel = getString(BNResourceManager
                        .getString("caption_battery_level"));
                String batteryCharging = getString(BNResourceManager
                        .getString("caption_charging"));

                if (!appDelegate.isIplugDevice()
                        && (currentBatteryCharging != engine.isBatteryCharging()
                        || currentBatteryLevel != level)) {
                    if (engine.isBatteryCharging()) {
                        overlayTvBattery.setImageResource(BNResourceManager
                                .getDrawable("battery_tv_charge_" + res));
                        startNotification(0, BNResourceManager
                                        .getDrawable("notify_battery_tv_charge_" + res),
                                batteryLevel, batteryLevel + ": " + batteryCharging);
                    } else {
                        overlayTvBattery.setImageResource(BNResourceManager
                                .getDrawable("battery_tv_" + res));
                        startNotification(0, BNResourceManager
                                        .getDrawable("notify_battery_tv_" + res),
                                batteryLevel, batteryLevel + ": "
                                        + (level < 0 ? 0 : level));
                    }
                }
                currentBatteryCharging = engine.isBatteryCharging();
                currentBatteryLevel = level;
            }

            level = engine.getSignalStrength();
            if (level >= 0 && level <= 100) {
                int res;
                if (level > 80) {
                    res = 5;
                } else if (level > 60) {
                    res = 4;
                } else if (level > 40) {
                    res = 3;
                } else if (level > 20) {
                    res = 2;
                } else if (level > 0) {
                    res = 1;
                } else {
                    res = 0;
                }

                if (overlayTvSignal != null) {
                    overlayTvSignal.setImageResource(BNResourceManager
                            .getDrawable("signal_" + res));
                }

                if (currentSignal != level) {
                    String signalLevel = getString(BNResourceManager
                            .getString("caption_signal_level"));
                    startNotification(1, BNResourceManager
                                    .getDrawable("notify_signal_tv_0" + res),
                            signalLevel, signalLevel + ": "
                                    + (level < 0 ? 0 : level));
                }
                currentSignal = level;
            }
            getInfohandler.sendEmptyMessageDelayed(0, 5000);
        }
    };

    // shows tuner diagnostics once a second
    private Handler QASupportMsg = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (QASupportStrTitle == null) {
                QASupportStrTitle = new StringBuffer();
            } else {
                QASupportStrTitle.setLength(0);
            }
            if (QASupportStrValue == null) {
                QASupportStrValue = new StringBuffer();
            } else {
                QASupportStrValue.setLength(0);
            }

            QASupportStrTitle.append("INB\n");
            QASupportStrTitle.append("SNR\n");
            QASupportStrTitle.append("BER\n");
            QASupportStrTitle.append("EV \n");
            QASupportStrTitle.append("PV \n");
            QASupportStrTitle.append("BUF");

            QASupportStrValue.append(" : " + engine.getInbandPower() + "dBm\n");
            QASupportStrValue.append(" : " + engine.getSNR() + "dB\n");
            QASupportStrValue.append(" : " + engine.getBER() + "\n");
            QASupportStrValue.append(" : " + appDelegate.engineNativeVersion + "\n");
            QASupportStrValue.append(" : " + appDelegate.playerVersion + "\n");
            QASupportStrValue.append(" : " + engine.getBufferedBytes() + "%");

            text_QASupportAreaTitle.setText(QASupportStrTitle.toString());
            text_QASupportAreaValue.setText(QASupportStrValue.toString());

            QASupportMsg.sendEmptyMessageDelayed(0, 1000);
        }
    };

    public boolean leoStorageVideoStarted = false;
    public long bufferedInTime = 0;

    // Handles the messages posted by the engine
    private Handler engineHandler = new Handler() {

        private void handle_AVStart() {
            isEnableRecord_Signal = true;
            cancelRecordWeekSignalTimeoutTimer();
            cancelTuneTimeoutTimer();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4000: // storage lack
                    BNLogger.i(TAG, "BRENGINE - STORAGE_LACK Message");
                    if (recording) {
                        if (stopRecord() == false) {
                            showStorageShotAndRecordFailDlg();

                        } else {


                            showStorageShotAndRecordSuccessDlg();

                        }

                    }
                    break;
                case 4001: // file too large
                    BNLogger.i(TAG, "BRENGINE - FILE_TOO_LARGE Message");
                    if (appDelegate.isAirPlaymode()) {
                        if (recording) {
                            stopRecord();
                            showFileToLargeDlg();

                        }
                    }
                    break;
                case 1001: // tune
                    bHdMsgDisplayedForThisChannel = false;

                    if (msg.arg1 == 1) {
                        isAlreadyTuned = true;

                        if (msg.arg2 == 1) {
                            BNLogger.w(
                                    TAG,
                                    "Recv TUNE but not initiated by app. engine self oper. ignore it");

                            break;
                        }

                        BNLogger.v(TAG,
                                "#### BRENGINE - T1Message.Receiver.TUNE #### tune success");

                        if (engine.play() == false) {
                            BNLogger.e(TAG, "engine play failed");
                        }

                        // update the chInfo
                        if (pendingChIndex != -1) {
                            appDelegate.setCurrentChInfo(pendingChIndex);
                            pendingChIndex = -1;
                        }

                        appDelegate.clearAirTimeDiffObtainFlag();

                    } else if (msg.arg1 == 0) {

                        if (msg.arg2 == 0) {
                            BNLogger.v(TAG,
                                    "#### BRENGINE - T1Message.Receiver.TUNE #### tune stop");

                            if (pendingChIndex >= 0) {
                                tuneChannel();
                            }

                        } else if (msg.arg2 == 1) {
                            BNLogger.v(TAG,
                                    "#### BRENGINE - T1Message.Receiver.TUNE #### Re tune Failed");
                            break;
                        } else if (msg.arg2 == -603) {
                            BNLogger.v(TAG,
                                    "#### BRENGINE - T1Message.Receiver.TUNE #### -603");
                            tryToTuneCount++;
                            if (tryToTuneCount == 10) {
                                cancelTuneTimeoutTimer();
                                markBufferingFailed();
                                tryToTuneCount = 0;
                            } else {
                                postTuneTimeoutTimerStart();
                                Handler wait = new Handler();
                                wait.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        tuneChannel();
                                    }
                                }, 1000);
                            }
                            isEnableRecord_Signal = false;

                        } else if (msg.arg2 == 2) {
                            BNLogger.v(TAG,
                                    "#### BRENGINE - T1Message.Receiver.TUNE #### CHANNEL CHANGED BY OTHERS");

                            if ((appDelegate.getSelectedPlayType() != 3)
                                    && (appDelegate.isLeoStoragePlaying() == false)) {
                                showChannelChangedByOthersDlg();
                                Handler wait = new Handler();
                                wait.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        int nearbyIndex = appDelegate
                                                .findMatchedChannelIndex(
                                                        engine.getSharedFrequency(),
                                                        engine.getSharedProgramNumber());
                                        if (nearbyIndex >= 0) {
                                            mParentActivity
                                                    .getMContentView()
                                                    .getChannelListFragment()
                                                    .reloadData(
                                                            appDelegate.selectedPlayType);
                                            startPlay(nearbyIndex);
                                        } else {
                                            dismissChannelChangedByOhtersDlg();
                                            mParentActivity
                                                    .showNoMatchedChannelDlg();
                                        }
                                    }
                                }, 1000);
                            }

                        } else if (msg.arg2 == 3) {
                            BNLogger.v(TAG,
                                    "#### BRENGINE - T1Message.Receiver.TUNE #### STOPPED DUE TO EXCLUSIVE MODE");
                            BNLogger.v(TAG, "Shared info on exclusive= "
                                    + engine.getSharedFrequency() + ", "
                                    + engine.getSharedProgramNumber());

                            mParentActivity.addExclusiveModeStatusHandler();
                            engineStop(true);

                            mParentActivity.showExclusiveModeOnDlg(engine
                                    .getExclusiveMode());

                        } else if (msg.arg2 == 4) {// case that stopped due to
                            // starting scheduled reserve
                            // recording

                            BNLogger.v(TAG,
                                    "#### BRENGINE - T1Message.Receiver.TUNE #### CHANNEL STOPPED DUE TO SCHEDULED RECORDING");

                            if ((appDelegate.getSelectedPlayType() != 3)
                                    && (appDelegate.isLeoStoragePlaying() == false)) {
                                showScheduledRecordingStartedDlg();

                                Handler wait = new Handler();
                                wait.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        int nearbyIndex = appDelegate
                                                .findMatchedChannelIndex(
                                                        engine.getSharedFrequency(),
                                                        engine.getSharedProgramNumber());
                                        if (nearbyIndex >= 0) {
                                            mParentActivity
                                                    .getMContentView()
                                                    .getChannelListFragment()
                                                    .reloadData(
                                                            appDelegate.selectedPlayType);
                                            startPlay(nearbyIndex);
                                        } else {
                                            dismissScheduledRecordingStartedDlg();
                                            mParentActivity
                                                    .showNoMatchedChannelDlg();
                                        }
                                    }
                                }, 1000);
                            }

                        } else {
                            BNLogger.v(TAG,
                                    "#### BRENGINE - T1Message.Receiver.TUNE unknown message ####"
                                            + msg.arg2);
                            cancelTuneTimeoutTimer();
                            mParentActivity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    markBufferingFailed();
                                    isEnableRecord_Signal = false;
                                }
                            });

                        }
                    }
                    break;

                case 1002: // receive data
                    if (msg.arg1 != 0) {
                        BNLogger.v(TAG,
                                "#### BRENGINE - T1Message.Receiver.RECEIVE_DATA #### ");
                        dataReceive = true;

                        if (dataReceive && surfaceReceive
                                && appDelegate.isAirPlaymode())
                            setBottomBarVisible(true);
                    }
                    break;

                case 2007: // PMT updated
                    BNLogger.v(TAG,
                            "#### BRENGINE - T1Message.Demux.PMT_UPDATED ####");
                    break;

                case 2008: // EIT updated
                    int svcId = msg.arg1;
                    BNLogger.w("DEBUG", "EIT_UPDATED/%d", svcId);
                    requestEPGUpdate(svcId);
                    break;

                case 2002:
                    channelInfoUpdated = true;
                    break;
                case 1201: // audio started
                    BNLogger.v(TAG,
                            "#### BRENGINE - T1Message.Decoder.AUDIO_STARTED ####");

                    if (channelChangingDialog != null
                            && channelChangingDialog.isShowing())
                        dismissChannelChangedByOhtersDlg();
                    if (scheduledRecordingStartedDlg != null
                            && scheduledRecordingStartedDlg.isShowing())
                        dismissScheduledRecordingStartedDlg();

                    if (tuningProc == false) {
                        markBufferingEnded();
                        Util.setViewVisibility(mAudioOnlyView, View.VISIBLE);
                        handle_AVStart();
                    }
                    break;
                case 1203: // video started
                    BNLogger.v(TAG,
                            "#### BRENGINE - T1Message.Decoder.VIDEO_STARTED ####");

                    if (channelChangingDialog != null
                            && channelChangingDialog.isShowing())
                        dismissChannelChangedByOhtersDlg();
                    if (scheduledRecordingStartedDlg != null
                            && scheduledRecordingStartedDlg.isShowing())
                        dismissScheduledRecordingStartedDlg();

                    if (tuningProc == false) {
                        markBufferingEnded();
                        handle_AVStart();
                        UI_UPDATE_INTERVAL = 2;
                    }
                    break;
                case 1202: // audio stopped
                    BNLogger.v(TAG,
                            "#### BRENGINE - T1Message.Decoder.AUDIO_STOPPED ####");
                    if (appDelegate.isAirPlaymode()) {
                        isEnableRecord_Signal = false;
                    } else {
                        finishRecordedFilePlay();
                    }
                    break;
                case 1204: // video stopped
                    BNLogger.v(TAG,
                            "#### BRENGINE - T1Message.Decoder.VIDEO_STOPPED ####");
                    if (appDelegate.isAirPlaymode()) {
                        isEnableRecord_Signal = false;
                    } else {
                        finishRecordedFilePlay();
                    }
                    break;
                case 1200: // video resolution changed
                    BNLogger.v(TAG,
                            "#### BRENGINE - T1Message.Decoder.VIDEO_RES_CHANGED ####");

                    videoScreenSizeFromEngineWidth = msg.arg1;
                    videoScreenSizeFromEngineHeight = msg.arg2;

                    boolean isHDDecoderOn = appDelegate
                            .getHardwareCodecMode();

                    if (isFilePlaying == false
                            && videoScreenSizeFromEngineHeight >= 720
                            && isHDDecoderOn == false
                            && bHdMsgDisplayedForThisChannel == false) {
                        bHdMsgDisplayedForThisChannel = true;
                        checkHDChannelPlay(); // To display a warning message
                        // for playing HD channels
                    }

                    if (!appDelegate.isLargeScreen(getActivity())) {
                        setScreenSize(appDelegate.getScreenOrientation());
                    }
                    break;

                case 1205: // surface changed
                    BNLogger.v(TAG,
                            "#### BRENGINE - T1Message.Receiver.SURFACE_CHANGED #### ");
                    surfaceReceive = true;
                    if (dataReceive && surfaceReceive
                            && appDelegate.isAirPlaymode()) {
                        setBottomBarVisible(true);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public boolean isLeoStoragePaused = false;
    public boolean isScheduleRecording = false;

    Handler timeShiftHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1002:
                    previousSystemTime = System.currentTimeMillis();
                    startTimeshiftHandler();
                    break;
                default:
                    break;
            }
        }
    };

    private int handlerRecordingCount = 0;
    private Boolean timeshiftProgressUpdated = new Boolean(false);
    private int recordingProgressOnTimeshift = 0;

    public boolean videoStartedByChannelChange = false;
    public boolean videoStopped = false;
    public Handler timeshiftUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (mParentActivity.getIsStorageExchanged()) {
                mParentActivity.setIsStorageExchanged(false);
                bufferedInTime = 0;
                previousSystemTime = System.currentTimeMillis();
            }
            if (doStartCalled) {
                doStartCalled = false;
                bufferedInTime = 0;
                previousSystemTime = System.currentTimeMillis();
            }
            if (videoStartedByChannelChange) {
                videoStartedByChannelChange = false;
                mParentActivity.setIsStorageExchanged(false);
                bufferedInTime = 0;
                previousSystemTime = System.currentTimeMillis();
            }

            if (videoStopped == false) {
                bufferedInTime += ((System.currentTimeMillis()
                        - previousSystemTime <= 1000) ? System
                        .currentTimeMillis() - previousSystemTime
                        : 1000);
                BNLogger.w(
                        TAG,
                        "video_stop, bufferedInTime added "
                                + (bufferedInTime));
                previousSystemTime = System.currentTimeMillis();
            }

            if (engine.getTimeShiftEnable() == false) {
                if (overlay_timeshift_real_played_time != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            String strTimeshiftTime = new StringBuilder()
                                    .append(getString(BNResourceManager
                                            .getString("caption_timeshift_capacity")))
                                    .append(" ").append(Util.getHMSTimeString(0L))
                                    .toString();
                            overlay_timeshift_real_played_time
                                    .setText(strTimeshiftTime);
                        }
                    });
                }
            } else {
                TimeShiftState.MilePost milepost = engine.getTimeShiftMilePost();
                if (milepost == null) {
                    BNLogger.e(TAG, "cannot get time-shift milepost");
                } else {
                    if (milepost.Density <= 0) {
                        milepost.Density = 1;
                    }
                    if (milepost.PlayPosition < 0) {
                        milepost.PlayPosition = 0;
                    }
                    if (milepost.RecordPositionBegin <= 0) {
                        milepost.RecordPositionBegin = 0;
                    }
                    if (milepost.RecordPositionEnd <= 0) {
                        milepost.RecordPositionEnd = 0;
                    }
                    if (milepost.RecordPositionEnd >= milepost.Density) {
                        milepost.RecordPositionEnd = milepost.Density;
                    }
                    long max = (long) seek_bar_timeshift.getMax();
                    long shiftTime = appDelegate.getShiftedTime();
                    if (engine.getTimeShiftPause()) {
                        shiftTime += 1000;
                        appDelegate.setShiftedTime(shiftTime);
                    }
                    final TimeShiftState.MilePost fMilepost = milepost;
                    mMilePost = milepost;
                    if (!isTimeshiftSeeking) {
                        BNLogger.v(TAG, "timeshift milepost : "
                                + milepost.PlayPosition + ","
                                + milepost.Density + ","
                                + milepost.BufferedInTime + ","
                                + milepost.RecordPositionBegin + ","
                                + milepost.RecordPositionEnd + ", " + max);

                        if (overlay_timeshift_current_time != null) {
                            if (engine.getTimeShiftPause()) {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        String strTimeshiftTime = new StringBuilder()
                                                .append(getString(BNResourceManager
                                                        .getString("caption_current_position")))
                                                .append(" ")
                                                .append(Util.getHMSTimeString(bufferedInTime
                                                        * seek_bar_timeshift.getProgress()
                                                        / max
                                                        - bufferedInTime))
                                                .toString();
                                        overlay_timeshift_current_time
                                                .setText(strTimeshiftTime);
                                    }
                                });
                            }
                        }

                        if (overlay_timeshift_real_played_time != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    String strTimeshiftTime = new StringBuilder()
                                            .append(getString(BNResourceManager
                                                    .getString("caption_timeshift_capacity")))
                                            .append(" ")
                                            .append(Util.getHMSTimeString(bufferedInTime))
                                            .toString();
                                    overlay_timeshift_real_played_time
                                            .setText(strTimeshiftTime);
                                }
                            });
                        }

                        BNLogger.v(TAG, "bufferedmegaByte = "
                                + fMilepost.BufferedMegaByte);
                        if (mMilePost.BufferedMegaByte >= engine
                                .getTimeShiftCapacity()) {
                            bufferedInTime -= 1000;
                        }

                        if (seek_bar_timeshift != null) {
                            if (appDelegate.getShiftedTime() == 0) {
                                seek_bar_timeshift.setProgress((int) max);
                            } else {
                                long progress = fMilepost.PlayPosition;
                                seek_bar_timeshift.setProgress((int) progress);
                            }
                        }

                        if (btn_timeshift_play != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    if (engine.getTimeShiftPause()) {
                                        btn_timeshift_play
                                                .setImageResource(BNResourceManager
                                                        .getDrawable("play_button"));
                                        isPlayButtonOn = true;
                                    } else {
                                        btn_timeshift_play
                                                .setImageResource(BNResourceManager
                                                        .getDrawable("pause_button"));
                                        isPlayButtonOn = false;
                                    }
                                }
                            });
                        }
                    }
                }
            }
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    ClipDrawable progressDrawable = (ClipDrawable) layerDrawable
                            .findDrawableByLayerId(android.R.id.progress);
                    if (recording) {
                        if (handlerRecordingCount <= 0) {
                            progressDrawable.setColorFilter(
                                    Color.argb(255, 190, 36, 53),
                                    PorterDuff.Mode.SRC_IN);
                        }
                        seek_bar_timeshift
                                .setSecondaryProgress(mMilePost.RecordPositionBegin);
                        handlerRecordingCount++;
                    } else {
                        handlerRecordingCount = 0;
                        seek_bar_timeshift.setSecondaryProgress(0);
                        progressDrawable.setColorFilter(getResources()
                                .getColor(
                                        BNResourceManager.getColor("C_Orange1")),
                                PorterDuff.Mode.SRC_IN);
                    }
                    BNLogger.v(TAG, "handlerRecordingCount = "
                            + handlerRecordingCount
                            + ", recordingProgressOnTimeshift = "
                            + recordingProgressOnTimeshift);
                }
            });

            timeshiftUIHandler.sendEmptyMessageDelayed(0, 1000);
        }
    };

    long previousSystemTime = 0;
    TimeShiftState.MilePost mMilePost = null;

    // =========================================
    // constructor
    // =========================================
    public MoviePlayerFragment() {
        // required empty constructor
    }

}
