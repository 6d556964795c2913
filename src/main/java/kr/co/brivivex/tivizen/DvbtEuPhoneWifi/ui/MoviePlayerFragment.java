/*
 * Drives a digital TV player screen that plays live channels, recorded files and recordings listed
 * by the engine, and overlays their controls. A channel pick goes through startPlay, which stops
 * the engine, switches stream mode, shows the splash and arms a tune timeout. engineHandler then
 * reacts to tune, decoder and resolution messages until markBufferingEnded or markBufferingFailed
 * settles the screen. While handlers are registered, a one-second timer runs playerScreenUIUpdater
 * for the record button, recording hand-over at program ends and EPG refresh, fed by
 * EpgUpdaterThread draining serviceIdQueue. addPlayEventHandler and removePlayerEventHandler must
 * be called in pairs, and initLayout must run before prepareToLoad.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View.OnClickListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlavo.brengine.BREngine;
import com.fenlavo.brengine.T1Error;
import com.fenlavo.brengine.T1Status;
import com.fenlavo.brengine.multisound.MultiSoundLangInfo;
import com.fenlavo.brengine.scheduledrecording.RecordingInfo;
import com.fenlavo.brengine.subtitle.SubtitleSelection;
import com.fenlavo.brengine.timeshift.TimeShiftState;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import kr.co.brivivex.baristar.R;
import kr.co.brivivex.baristar.listview.BNBaseAdapter;
import kr.co.brivivex.baristar.ui.BNFragment;
import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.advancedscan.ScanMode;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.brengine.BREngineAdapter;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.constants.Constants;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.FileProgram;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.TvnbChannel;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.TvnbEpgProgram;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.localization.CountryBufferingTimeInfo;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.RootFragmentActivity;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.HorizontalListView;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.MultiAudio;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.ThemeAlertDialog;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.Util;

public class MoviePlayerFragment extends BNFragment {

	/**
	 * Height-to-width ratio of a 4:3 picture, 3 / 4 = 0.75.
	 */
	public static final float RATIO_4X3 = 0.75f;
	/**
	 * Evaluates to 0.75 * 3 / 4 = 0.5625, which is 9 / 16, the height-to-width ratio of a 16:9
	 * picture; applyOrientationLayout uses the same factor as a literal.
	 */
	public static final float RATIO_16X9 = RATIO_4X3 * 3.0f / 4.0f;

	/**
	 * Action of the broadcast that checkSDCard sends after it finds the saved storage folder and
	 * points the record list at it.
	 */
	public static final String INTENT_EXTERNAL_FOUND = "kr.co.brivivex.action.ACTION_EXTERNAL_FOUND";

	private CustomFrameLayout mParentScreen;
	private ImageButton overlayPauseBtn;
	private ImageButton overlayStartBtn;
	private ImageButton overlaySubtitleBtn;
	private ImageButton overlayMultiAudioBtn;
	private ImageButton overlayVolumeBtn;
	private ImageButton overlayRecordBtn;
	public ImageView overlayScheduleRecImage;
	private ImageButton overlayFullEPGBtn;
	private ImageButton overlayOptionBtn;
	private ImageButton overlayScreenSizeChangeBtn;
	private ImageButton overlayHDMIBtn;
	public ImageButton overlayCaptionOnBtn;
	public ImageButton overlayCaptionOffBtn;
	private FrameLayout overlay_file_play_progress_area;
	
	public ThemeAlertDialog channelChangingDialog;
	
	ThemeAlertDialog storageNotEnough_TimeshiftDlg;
	ThemeAlertDialog timeshiftRejectDlg;
	private ThemeAlertDialog scheduledRecordingStartedDlg;
	private ThemeAlertDialog stopScheduledRecordingDlg;
	private ThemeAlertDialog timeshiftErrorOccurredDlg;
	
	private static final String TAG = MoviePlayerFragment.class.getSimpleName();
	
	/**
	 * Polling period in milliseconds; getInfohandler re-posts itself with the same 5000 ms written
	 * as a literal.
	 */
	private static final int GET_INFO_TIME_CYCLE = 5000;

	/*********************
	 * notification mesages
	 *********************/
	public static final int BATTERY_NOTIFICATION = 0;
	/**
	 * Notification ids passed as nid to startNotification by getInfohandler: 0 for the TV battery
	 * and 1 for the signal level. onDestroyView cancels both.
	 */
	public static final int SIGNAL_NOTIFICATION = 1;
	
	private ListView multiLangListView;
	private LinearLayout bottomBar;
	private FrameLayout dvbt2_logo_layout;
	private FrameLayout hdmi_out_logo_layout;

	// a reference to the Java bridge to the native side.
	private BREngine engine;

	private TextView text_overlayChannelTitle;
	private TextView text_overlayProgramTitle;

	private final int RESUME_OVERLAY_SECOND = 10;
	/**
	 * Same 30000 ms that postRecordWeekSignalTimeoutTimerStart waits before
	 * handler_RecordWeekSignalTimeout stops a running recording.
	 */
	private final int NO_SIGNAL_RECORD_STOP_MILLI_SECOND = 30000;

	public boolean isSDCardMounted;
	private AppDelegate appDelegate;
	private IntentFilter mIntentFilter;
	private IntentFilter mMediaIntentFilter;

	private boolean isInitFilePlay;

	public Object lock = new Object();
	/**
	 * Timer that runs playerScreenUIUpdater once a second. addPlayEventHandler creates it, and
	 * removePlayerEventHandler cancels it and sets it to null, so null means the tick is off.
	 */
	private Timer playerTimer;
	private TimerTask TivitTimerTask;
	/**
	 * Registration count for the engine handlers, kept at 0 or 1. addPlayEventHandler only acts at
	 * 0, and removePlayerEventHandler resets it to 0.
	 */
	private int addEngineCount;
	/**
	 * Index of the channel being started, or of the file in startFilePlay; -1 means none.
	 * engineStop(false) clears it, a successful tune message commits it to appDelegate, and a
	 * "tune stop" message retunes while it is set.
	 */
	private int pendingChIndex = -1;
	/**
	 * Current video fit mode; registerUIActionHandler replaces it with the saved mode and
	 * setSizeMode persists every change.
	 */
	private SIZE_MODE sizeMode = SIZE_MODE.ASPECT_FIT;
	// HD Message : if already displayed for current channel, skip to display
	// again
	private boolean bHdMsgDisplayedForThisChannel = false;
	/**
	 * True from setInitValue until tuneChannel has issued the tune; audio and video start messages
	 * that arrive in between do not end buffering.
	 */
	private boolean tuningProc;
	/**
	 * dataReceive and surfaceReceive are cleared by setInitValue and set by engine messages 1002
	 * and 1205. In air mode the bottom bar only comes back once both are true, and
	 * markBufferingFailed sets both so a failed start does not hold the bar back.
	 */
	private boolean dataReceive = true;
	private boolean surfaceReceive = true;
	/**
	 * True while a manual or EPG-driven recording runs; channel picks check it and go through
	 * showStopRecordDlg instead of switching directly.
	 */
	public boolean recording;
	private boolean                 bPreparingPlay;                       // TR, File 등의 Play를 요청하고 Surface View 등의 준비가 완료되었는지 여부를 기록하고, 완료되기 전에는 다른 Play를 요청하지 않음.
	/**
	 * Picture size reported by engine message 1200. While either value is 0, relocateVideoScreen
	 * fills the whole area instead of keeping the aspect ratio.
	 */
	private int videoScreenSizeFromEngineWidth;
	private int videoScreenSizeFromEngineHeight;
	//HD Channel
	private int                     tryToTuneCount;                                 // Try the Channel Tune

	/**
	 * Seconds since the overlay EPG text was last refreshed; playerScreenUIUpdater adds one per
	 * tick and compares it with UI_UPDATE_INTERVAL.
	 */
	private int epgUpdateTime;
	/**
	 * Minimum seconds between EPG text refreshes. Each refresh raises it by one, up to 30, and a
	 * video start message sets it back to 2, so updates are frequent right after tuning and then
	 * slow down.
	 */
	private int UI_UPDATE_INTERVAL = 2;
	private int EPG_PROCESS_COUNT_PER_SECOND = 2;
	private TextView text_overlayProgramDateTime;
	/**
	 * Air time from appDelegate at the last UI tick; 0 means no time has been read yet, which
	 * makes playerScreenUIUpdater show the idle record icon.
	 */
	private long currentAirTime;
	private long lastAirTimeMilli;
	/**
	 * Set to true by the timeshift seek bar once a seek position has been sent to the engine.
	 */
	private Boolean timeshiftProgressUpdated = new Boolean(false);

	// a reference to the player state
	private AppDelegate.GlobalPlayerState globalPlayerState;
	public View mRootView;
	/**
	 * The title and value buffers are reused by QASupportMsg every second, emptied with
	 * setLength(0) instead of being reallocated.
	 */
	private StringBuffer QASupportStrTitle;
	private StringBuffer QASupportStrValue;
	
	/**
	 * Service ids from EIT-updated messages waiting for an EPG reload. requestEPGUpdate skips ids
	 * that are already queued, and EpgUpdaterThread removes them on its own thread, so a blocking
	 * queue carries the hand-off between threads.
	 */
	private Queue<Integer> serviceIdQueue = new LinkedBlockingQueue<>();
	private boolean bProcessingServiceId;

	private OverlayChannelListAdapter overlayChannelListAdapterRadio;
	private OverlayChannelListAdapter overlayChannelListAdapterTv;

	private static final int QASUPPORT_TIME_CYCLE = 1000;

	/**
	 * File entry for the recording in progress; startRecord takes it from nextRecordProgram and
	 * clearRecordVariables drops it.
	 */
	private FileProgram currentRecordProgram;
	private LinearLayout overlayInfoAreaTop;
	private FrameLayout mWeakSignalView;
	private TextView text_QASupportAreaTitle;
	private TextView text_QASupportAreaValue;
	/**
	 * Progress drawable of seek_bar_timeshift; timeshiftUIHandler tints its progress layer red
	 * while recording and orange otherwise.
	 */
	private LayerDrawable layerDrawable;

	private RootFragmentActivity mParentActivity;
	/**
	 * True from the start of a play request until markBufferingEnded has run once for it, so later
	 * start messages do not repeat the setup.
	 */
	private boolean isFirstStarted;
	/**
	 * True once audio or video has started on the current channel; playerScreenUIUpdater enables
	 * the record button only while it holds.
	 */
	private boolean isEnableRecord_Signal;

	private ListView subtitleListView;
	
	/**
	 * Entries of the subtitle list; openSubtitleList puts null at index 0 to stand for "off"
	 * before adding the engine's entries.
	 */
	private List<SubtitleSelection> subtitleList = new ArrayList<>();
	
	/**
	 * Audio language codes shown by the multi-language list, refilled from the engine each time
	 * the list opens.
	 */
	private List<Integer> multiLangList = new ArrayList<>();
	boolean isPlayButtonOn;

	private HorizontalListView horizontalRadiolistview;
	private HorizontalListView horizontalVideolistview;
	private ImageButton overlayChannelTvBtn;
	private ImageButton overlayChannelRadioBtn;
	/**
	 * Last signal level notified; -1 makes the first valid poll post a notification.
	 */
	private int currentSignal = -1;
	private ImageButton overlayMultiWindowBtn;
	private ImageView overlayTvBattery;
	private ImageView overlayTvSignal;
	private ImageView overlayPhoneBattery;
	/**
	 * Last TV battery level shown; -1 makes the first valid poll update the icon and notification.
	 */
	private int currentBatteryLevel = -1;
	private TextView overlayTime;
	private float defaultRecordTextAreaTopPadding;
	private ViewGroup overlay_recored_time_area;
	private RelativeLayout overlayStatusInfoArea;
	private float moveRecordTextAreaTopPadding;
	/**
	 * Arguments for setRecordTextAreaPosition: 1 removes the top padding, any other value pushes
	 * the record time below the top info area.
	 */
	private static final int DEFAULT_RECORD_TIME_POSITION = 1;
	private static final int MOVED_RECORD_TIME_POSITION = 2;
	private float moveRecordTextAreaLeftPadding;
	private boolean isAlreadyTuned;
	private CheckBox overlaySizeModeButton;
	private RelativeLayout mOverlayInfoView;  // OverlayInfoView
	private SeekBar invisible_seek_bar_timeshift;
	private TextView overlay_record_time;
	private FrameLayout mTouchWrapper;
	// containers
	private FrameLayout mVideoView;
	private FrameLayout mAudioOnlyView; 
	private FrameLayout mFileOnlyView; 
	private FrameLayout mChannelSplashView;
	/**
	 * Recordings listed by the engine, filtered and sorted by sortRecordingInfoList; the positions
	 * passed to startLeoFilePlaying index this list.
	 */
	private ArrayList<RecordingInfo> mRecordingInfoList;

	private TextView overlay_file_current_time;

	private SeekBar seek_bar_timeshift;
	private SeekBar seek_bar;
	private SeekBar seek_bar_leostorage;
	private TextView overlay_file_duration_time;
	private boolean isFilePlaying;
	private boolean isFilePaused;
	/**
	 * End time of the program on the overlay, moved by the timeshift offset. Once air time passes
	 * it, playerScreenUIUpdater forces an EPG text refresh; the initial -1 forces the first
	 * refresh.
	 */
	private long nProgramFinishTime = -1;
	private FrameLayout overlay_timeshift_progress_area;
	private TextView overlay_timeshift_current_time;
	private FrameLayout overlay_leo_storage_progress_area;
	private ImageButton btn_leostorage_pause;
	private ImageButton btn_leostorage_play;
	private TextView overlay_leo_storage_duration;
	private ImageButton btn_timeshift_play;
	private TextView overlay_timeshift_real_played_time;
	private TextView overlay_leo_storage_current_time;
	private final String captionScreenTAG = TAG + "-captionScreenTag";
	private FrameLayout mCaptionViewL;
	private SeekBar hdmiVolumeSeekBar;
	private float defaultRecordTextAreaLeftPadding;

	/**
	 * Timeshift UI ticks seen while recording; the red tint is applied only on the first one, and
	 * the count returns to 0 when recording stops.
	 */
	private int handlerRecordingCount;
	/**
	 * Same ten seconds as the 10 * 1000 threshold in storeRecordInfo and the 10-second filter in
	 * sortRecordingInfoList.
	 */
	private final int MIN_RECORD_SECOND = 10;
	private final int DUP_RECORD_SECOND = 3;
	private FileProgram nextRecordProgram;
	/**
	 * Interval in seconds for the in-progress save made by updateRecordingStatus. After the first
	 * save it becomes 36000000, so further periodic saves only come at multiples of that.
	 */
	private int RECORD_SAVE_TERM = 60;
	private int recordingProgressOnTimeshift;
	/**
	 * End time in milliseconds of the EPG program being recorded; -1 means no program is known,
	 * and updateEpgRecording asks scheduleRecord again on each tick.
	 */
	private long nRecordFinishTime = -1;
	/**
	 * True when restartRecord continued a recording at a program boundary; storeRecordInfo then
	 * treats a segment shorter than 10 s as success instead of failure.
	 */
	private boolean bAutoRecordStarted;
	/**
	 * Result of the last prepareRecord near the program end; restartRecord continues recording
	 * only when it is true.
	 */
	private boolean bRecordPrepared;
	/**
	 * True until the current recording has been added at the head of the record list; later saves
	 * replace that head entry instead of adding new ones.
	 */
	private boolean bRecordFirstSave = true;
	private TvnbEpgProgram epgRecordProgram;
	/**
	 * Thread created once by startCheckScheduleRecordFinishedThr.
	 */
	private Thread checkScheduleRecordFinishedThr;
	/**
	 * Single dialog shared by most of the show*Dlg helpers; each helper overwrites its title,
	 * message, buttons and listeners before showing it, so the last caller decides what it does.
	 */
	private ThemeAlertDialog themeAlertDialog;
	/**
	 * Air time in milliseconds when the current recording started; storeRecordInfo and
	 * updateRecordingStatus measure the duration from it.
	 */
	private long recordStartTime;

	/**
	 * Seek bar range for time-shift; retrieveUIObjRefs sets the same 16384 on seek_bar_timeshift.
	 */
	private final static int TIMESHIFT_SEEKBAR_MAX = (1024 * 16);

	public boolean isLeoStoragePaused;
	private FrameLayout hdmiVolumeController;
	/**
	 * Width last given to the video outside fullscreen; the multi-window button hands it to the
	 * home-screen window.
	 */
	private int                     lastVideoScreenWidthInNonFullScreenMode;        // last video width used outside fullscreen
	/**
	 * Milliseconds a tune or file start may take before handler_TuneTimeout gives up on it.
	 */
	public int tuneTimeoutMilli = 20000;
	/**
	 * When set, timeshiftUIHandler restarts its buffered time count from zero on its next tick and
	 * clears the flag; doStartCalled works the same way.
	 */
	public boolean videoStartedByChannelChange;
	private static RelativeLayout QASupportArea;

	public boolean doStartCalled;
	public boolean isScheduleRecording;
	private boolean currentBatteryCharging;

	//Splash
	private ImageView loading_spinner;

	public boolean leoStorageVideoStarted;

	boolean isMultilangListOpened;
	boolean isSubtitleListOpened;

	boolean isSeeking;
	boolean isTimeshiftSeeking;

	/**
	 * Changes of the HDMI volume bar since the last engine update; only the first one schedules
	 * setHDMIVolumeHandler, which sends the latest value and resets this to 0.
	 */
	private int sendCallCount;
	/**
	 * isDismissed and countDown are shared by the two auto-closing notice dialogs: countDown
	 * counts seconds up to 10, and -1 stops the count.
	 */
	public boolean isDismissed;
	public int countDown;


	/**
	 * Handler created anew by each auto-closing dialog; it re-posts itself every second while it
	 * counts.
	 */
	Handler cntHandler;

	public boolean isChangedByPress;
	// timeshift playing
	private static final long DEFAULT_TIMESHIFT_CAPACITY = 600;
	static final int MSG_TIMESHIFT_CONFIG_DISPLAY_UPDATE = 1001;
	static final int MSG_TIMESHIFT_POSITION_DISPLAY_UPDATE = 1002;
	/**
	 * While true, timeshiftUIHandler stops adding elapsed time to bufferedInTime.
	 */
	public boolean videoStopped;

	/**
	 * Playback position in milliseconds for recordings played through startLeoFilePlaying;
	 * onDestroyView saves it under the recording id and the next play resumes from it.
	 */
	public long leoTimeCount;
	/**
	 * Paused milliseconds subtracted from the duration by storeRecordInfo, which then resets it to
	 * 0.
	 */
	long timePaused;
	long previousShiftTime;
	/**
	 * Last milepost read by timeshiftUIHandler; it stays null until time-shift is enabled, and the
	 * timeshift seek bar ignores drags while it is null.
	 */
	TimeShiftState.MilePost mMilePost;
	/**
	 * Set by EpgUpdaterThread and by message 2002; playerScreenUIUpdater clears both when it
	 * refreshes the EPG text.
	 */
	private boolean epgProgramInfoUpdated;
	private boolean channelInfoUpdated;
	/**
	 * Started in onCreateView and stopped in onDestroyView.
	 */
	private EpgUpdaterThread epgUpdaterThread;
	public boolean isFromLeoSchedulingEvent;

	/**
	 * Milliseconds of content in the time-shift buffer as counted by timeshiftUIHandler, at most
	 * one second per tick; the timeshift seek bar maps its whole range onto this span.
	 */
	public long bufferedInTime;

	public enum SIZE_MODE {
		ASPECT_FIT, SCREEN_FIT
	};

	private final int SWIPE_MIN_DISTANCE = 150;
	private final int SWIPE_THRESHOLD_VELOCITY = 300;
	Thread timeshiftThr;

	/**
	 * Wall-clock time of the previous timeshift tick, used to measure the time added to
	 * bufferedInTime on the next one.
	 */
	long previousSystemTime;

    // keeps the video size in line with the container it is currently attached to
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            // When the service exists and the video view currently sits in its window container,
            // the video is sized to that container and the window's audio-only indicator follows
            // this fragment's; in every other case the video is sized to mParentScreen.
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

    /**
     * Only the handle* callbacks do work: each forwards a control action raised through
     * GlobalPlayerState to the matching method of this fragment, while the display setters are
     * left empty.
     */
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

    private Handler removeOSDMsg = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideOSD();
            setRecordTextAreaPosition(1);
        }
    };

    // refreshes the file play position every cycle
    private Handler handleFileModeMsg = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The engine position is in seconds while seek_bar counts milliseconds, so it is
            // multiplied by 1000; 95 s becomes progress 95000. A position of 0 or less leaves the
            // bar untouched, and the handler re-arms itself for the next second either way.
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

    private Handler handler_RecordWeekSignalTimeout = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Armed for 30 s by postRecordWeekSignalTimeoutTimerStart and cancelled when audio or
            // video starts; if it fires while recording, the recording stops and its length is
            // reported.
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
        // Serves both as divisor and as threshold when building the two-digit battery icon suffix.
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
                // Levels outside 0..100 are ignored, keeping the previous icon.
                if (level < 0 || level > 100)
                    return;

                // Level 57 gives 5, padded to "05", so the drawable is "battery_phone_05"; level
                // 100 gives 10 and "battery_phone_10".
                int res_ = level / STATUS_BATTERY_PHONE_LEVEL;

                if (res_ < STATUS_BATTERY_PHONE_LEVEL) {
                    res = "0" + res_;
                } else {
                    res = Integer.toString(res_);
                }

                // The charging status picks the charging drawable family instead of the plain one.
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
                // Minute ticks and clock or timezone changes refresh the overlay clock.
                displayCurrentTime();
            }
            // SDCard Mount Options List
            else if (action.equals(Intent.ACTION_MEDIA_REMOVED)
                    || action.equals(Intent.ACTION_MEDIA_SHARED)
                    || action.equals(Intent.ACTION_MEDIA_EJECT)
                    || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                String temp;
                Log.e(TAG, "SDCard has been unmounted " + action.toString());
                // Storage removal is handled only on API 19 and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    setSDCardStatus(false);
                    temp = PreferenceManager.getDefaultSharedPreferences(
                            MoviePlayerFragment.this.getActivity()).getString("Storage",
                            "");
                    if (Constants.getPackageId() == Constants.PACKAGE_ID.EU_DVBT_WIFI) {
                        // A recording going to a storage folder other than the default one under
                        // the external storage directory is stopped and reported as failed, and
                        // the record button returns to its start icon.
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

                        // For a non-default folder the record list is pointed at "Unmounted.dat"
                        // in that folder, lists 3 and 1 are reloaded, and callAsynchronousTask
                        // polls every second until the card is seen again.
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
                        // Same steps for the USB package id with its own default folder name; here
                        // list 3 is reloaded before the record info is re-pointed and list 1 after
                        // it.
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

    private Handler handler_TuneTimeout = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // On tune timeout: in air mode the channel stops and the weak-signal view appears; for
            // recordings played through the engine the engine stops and that mode is cleared;
            // otherwise the file play stops and the file overlay is reset.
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
            // While the engine is not in broadcast main mode the poll only re-arms itself every 5
            // s without reading any level.
            if (!appDelegate.isSBMain()) {
                getInfohandler.sendEmptyMessageDelayed(0, 5000);
                return;
            }

            int level;
            // The TV battery is read only for the Wi-Fi package id; the signal level is read for
            // every package.
            if (Constants.getPackageId() == Constants.PACKAGE_ID.EU_DVBT_WIFI) {
                level = engine.getBatteryLevel();
                if (level < 0 || level > 100) {
                    getInfohandler.sendEmptyMessageDelayed(0, 5000);
                    return;
                }

                // Same two-digit suffix as the phone battery: level 43 gives "04".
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

                // The icon and notification change only when the charging state or level differ
                // from the last poll and appDelegate.isIplugDevice() is false; the stored values
                // are updated on every valid poll regardless.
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
                // Levels map to six steps: above 80 gives 5, 61 to 80 gives 4, 41 to 60 gives 3,
                // 21 to 40 gives 2, 1 to 20 gives 1 and 0 gives 0; level 65 shows "signal_4".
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

                // The notification is reposted only when the level value changes, while the
                // overlay icon is set on every poll.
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
            // Buffers are created on first use and then emptied and reused each second.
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

            // Each value line lines up with the title line in the same position.
            QASupportStrValue.append(" : " + engine.getInbandPower() + "dBm\n");
            QASupportStrValue.append(" : " + engine.getSNR() + "dB\n");
            QASupportStrValue.append(" : " + engine.getBER() + "\n");
            QASupportStrValue.append(" : " + appDelegate.engineNativeVersion + "\n");
            QASupportStrValue.append(" : " + appDelegate.playerVersion + "\n");
            QASupportStrValue.append(" : " + engine.getBufferedBytes() + "%");

            text_QASupportAreaTitle.setText(QASupportStrTitle.toString());
            text_QASupportAreaValue.setText(QASupportStrValue.toString());

            // Re-arms every second until removePlayerEventHandler removes the message.
            QASupportMsg.sendEmptyMessageDelayed(0, 1000);
        }
    };

    // Handles the messages posted by the engine
    private Handler engineHandler = new Handler() {

        // Audio or video is playing: recording is allowed again and both the weak-signal and the
        // tune timeouts are dropped.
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
                    // stopRecord returns false when the recording was under 10 s and was
                    // discarded, which picks the failure dialog; otherwise the dialog for a kept
                    // recording is shown.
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
                    // This message only stops a recording in air mode.
                    if (appDelegate.isAirPlaymode()) {
                        if (recording) {
                            stopRecord();
                            showFileToLargeDlg();

                        }
                    }
                    break;
                case 1001: // tune
                    // Every tune result re-arms the HD warning for the channel now tuned.
                    bHdMsgDisplayedForThisChannel = false;

                    // arg1 1 is a successful tune; arg2 1 alongside it marks a tune the engine
                    // made itself, which is not played here.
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

                        // After a successful tune playback is requested and the pending channel
                        // becomes the current one.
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

                        // arg2 0 is a stop: when startPlay found the engine playing,
                        // engineStop(true) kept pendingChIndex and the new channel is tuned from
                        // here.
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
                            // On -603 the tune is retried one second later with a fresh timeout,
                            // up to ten such messages; the tenth cancels the timeout, shows the
                            // failure and resets the count.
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

                            // Unless play type 3 or recording playback is active, a notice appears
                            // and one second later the channel matching the engine's shared
                            // frequency and program number is played, or the no-match dialog
                            // replaces the notice.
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

                            // arg2 3: the engine stopped for exclusive mode; the parent starts
                            // watching the mode, playback stops keeping the pending channel, and
                            // the mode dialog is shown.
                            mParentActivity.addExclusiveModeStatusHandler();
                            engineStop(true);

                            mParentActivity.showExclusiveModeOnDlg(engine
                                    .getExclusiveMode());

                        } else if (msg.arg2 == 4) {// case that stopped due to
                            // starting scheduled reserve
                            // recording

                            BNLogger.v(TAG,
                                    "#### BRENGINE - T1Message.Receiver.TUNE #### CHANNEL STOPPED DUE TO SCHEDULED RECORDING");

                            // arg2 4 follows the same pattern as arg2 2 but shows the
                            // scheduled-recording notice.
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
                            // Any other stop code is handled as a failed tune.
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
                    // Non-zero arg1 marks data arriving; in air mode the bottom bar returns once
                    // the surface report has also arrived.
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
                    // arg1 carries the service id, which requestEPGUpdate queues for
                    // EpgUpdaterThread.
                    int svcId = msg.arg1;
                    BNLogger.w("DEBUG", "EIT_UPDATED/%d", svcId);
                    requestEPGUpdate(svcId);
                    break;

                case 2002:
                    // Channel info changed; the next eligible UI tick refreshes the overlay text.
                    channelInfoUpdated = true;
                    break;
                case 1201: // audio started
                    BNLogger.v(TAG,
                            "#### BRENGINE - T1Message.Decoder.AUDIO_STARTED ####");

                    // A start means the replacement channel is running, so the auto-closing
                    // notices close early.
                    if (channelChangingDialog != null
                            && channelChangingDialog.isShowing())
                        dismissChannelChangedByOhtersDlg();
                    if (scheduledRecordingStartedDlg != null
                            && scheduledRecordingStartedDlg.isShowing())
                        dismissScheduledRecordingStartedDlg();

                    // Starts arriving before tuneChannel finished are ignored; otherwise buffering
                    // ends and, for audio, the audio-only view is shown.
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
                        // A video start sets the EPG refresh back-off back to 2 seconds.
                        UI_UPDATE_INTERVAL = 2;
                    }
                    break;
                case 1202: // audio stopped
                    BNLogger.v(TAG,
                            "#### BRENGINE - T1Message.Decoder.AUDIO_STOPPED ####");
                    // In air mode a stop only blocks recording; in file mode it means the file
                    // reached its end.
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

                    // The HD warning appears at most once per tuned channel, only for live play of
                    // a picture at least 720 lines high while the hardware codec mode is off.
                    if (isFilePlaying == false
                            && videoScreenSizeFromEngineHeight >= 720
                            && isHDDecoderOn == false
                            && bHdMsgDisplayedForThisChannel == false) {
                        bHdMsgDisplayedForThisChannel = true;
                        checkHDChannelPlay(); // To display a warning message
                        // for playing HD channels
                    }

                    // Only small screens resize here, using the screen size for the current
                    // orientation.
                    if (!appDelegate.isLargeScreen(getActivity())) {
                        setScreenSize(appDelegate.getScreenOrientation());
                    }
                    break;

                case 1205: // surface changed
                    BNLogger.v(TAG,
                            "#### BRENGINE - T1Message.Receiver.SURFACE_CHANGED #### ");
                    // Surface report; shares the bottom bar condition with message 1002.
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

    Handler timeShiftHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Data arrival, message 1002, starts the once-a-second timeshift display loop and
                // takes the current time as its base.
                case 1002:
                    previousSystemTime = System.currentTimeMillis();
                    startTimeshiftHandler();
                    break;
                default:
                    break;
            }
        }
    };
    public Handler timeshiftUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Three events restart the buffered time count from zero: a storage exchange, a
            // doStart and a channel-change video start; each flag is cleared once used.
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

            // Adds the real time since the previous tick but at most 1000 ms, so a late tick
            // cannot inflate the span: 800 ms elapsed adds 800, 1300 ms adds 1000.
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

            // With time-shift disabled only the capacity caption is shown, as zero.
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
                    // Clamps the engine's milepost: density at least 1, positions not negative,
                    // and the record end no greater than the density.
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
                    // While paused the live point keeps moving, so the shifted time grows by 1000
                    // ms per tick.
                    if (engine.getTimeShiftPause()) {
                        shiftTime += 1000;
                        appDelegate.setShiftedTime(shiftTime);
                    }
                    final TimeShiftState.MilePost fMilepost = milepost;
                    mMilePost = milepost;
                    // During a user drag the bar and captions are left to the seek bar listener.
                    if (!isTimeshiftSeeking) {
                        BNLogger.v(TAG, "timeshift milepost : "
                                + milepost.PlayPosition + ","
                                + milepost.Density + ","
                                + milepost.BufferedInTime + ","
                                + milepost.RecordPositionBegin + ","
                                + milepost.RecordPositionEnd + ", " + max);

                        if (overlay_timeshift_current_time != null) {
                            // While paused the position caption shows the negative offset from
                            // live: with 600000 ms buffered and progress 12288 of 16384 it is
                            // 450000 - 600000 = -150000 ms.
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
                        // Once the buffered size reaches the engine's capacity, the second just
                        // added is taken back, so bufferedInTime stops growing.
                        if (mMilePost.BufferedMegaByte >= engine
                                .getTimeShiftCapacity()) {
                            bufferedInTime -= 1000;
                        }

                        if (seek_bar_timeshift != null) {
                            // A shifted time of 0 means live, so the bar is pinned to its max;
                            // otherwise it follows the engine's play position.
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
                                    // The button shows play while paused and pause while running,
                                    // matching isPlayButtonOn read by its click handler.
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
                    if (recording && mMilePost != null) { // a milepost exists only while time-shifting
                        // The red tint is applied only on the first recording tick; every tick
                        // marks the point where recording began as secondary progress.
                        if (handlerRecordingCount <= 0) {
                            progressDrawable.setColorFilter(
                                    Color.argb(255, 190, 36, 53),
                                    PorterDuff.Mode.SRC_IN);
                        }
                        seek_bar_timeshift
                                .setSecondaryProgress(mMilePost.RecordPositionBegin);
                        handlerRecordingCount++;
                    } else {
                        // Outside recording the count and secondary progress reset and the orange
                        // tint returns.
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

            // Re-arms every second until removeTimeshiftHandler removes the message.
            timeshiftUIHandler.sendEmptyMessageDelayed(0, 1000);
        }
    };

    // =========================================
    // constructor
    // =========================================
    public MoviePlayerFragment() {
        // required empty constructor
    }
	
	public void setOverlayInfoViewVisible() {
		showOSD();
	}

	public boolean isPreparingPlay() {
		return this.bPreparingPlay;
	}
	
	public boolean isDataReceive() {
		return this.dataReceive;
	}
	
	public boolean isSurfaceReceive() {
		return this.surfaceReceive;
	}

	/**
	 * Same flag as isSurfaceReceive: a channel change is allowed once the surface report for the
	 * last start has arrived.
	 */
	public boolean isChannelChangeEnable() {
		return this.surfaceReceive;
	}

	public boolean isChannelPlaying() {		
		// Asks the engine for its status on every call.
		T1Status st = new T1Status();		
		engine.getStatus(st);
		return st.isPlaying;
	}
	
	public boolean isFilePlaying() {
		return isFilePlaying;
	}

	public boolean isRecording() {
		return recording;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		super.onCreateView(inflater, container, savedInstanceState);
		BNLogger.i(TAG, "onCreateView() Start");
		
		// The observer is registered here and unregistered in onDestroyView.
		globalPlayerState = AppDelegate.GlobalPlayerState.getInstance();
		globalPlayerState.registerObserver(playerStateObserver);

		mRootView = inflater.inflate(BNResourceManager.getLayout("fragment_movie_player"), null);

		mParentActivity = (RootFragmentActivity) this.getActivity();

		appDelegate = (AppDelegate) mParentActivity.getApplicationContext();
		// engine must be set before initLayout, which reads the HDMI state from it.
		engine = appDelegate.getTvnbEngine();
		
		getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// initLayout must come first: prepareToLoad hands mVideoView to the engine and writes the
		// clock into overlayTime, both found by initLayout.
		initLayout();
		initData();	
		prepareToLoad();
		// Drains the service id queue every 2000 ms until onDestroyView stops it.
		epgUpdaterThread = new EpgUpdaterThread(2000L);
		epgUpdaterThread.start();
		

		// Tells the parent activity that the views and handlers now exist.
		mParentActivity.setIsMoviePlayerFragmentOnCreateViewDone(true);

		BNLogger.i(TAG, "onCreateView() End");
		
		return mRootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		BNLogger.i(TAG, "onActivityCreated() Start");

        // Keeps this fragment instance across configuration changes.
        setRetainInstance(true);
        
        BNLogger.i(TAG, "onActivityCreated() End");
		mParentActivity = (RootFragmentActivity) this.getActivity();
		// Reloads list 3 and, unless only recorded files are used, list 1 before the parent's
		// doStart and doResume run.
		mParentActivity.getMContentView().getChannelListFragment().reloadData(3);
		
		if ( !appDelegate.isRecodedFileOnly() ) {
			mParentActivity.getMContentView().getChannelListFragment().reloadData(1);
		}
		
		mParentActivity.doStart();
		mParentActivity.doResume();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	
		// If the video view was left in another container, such as the home-screen window, it is
		// moved back under mParentScreen at index 0.
		ViewGroup currentViewGroup = (ViewGroup) mVideoView.getParent();
		if ( currentViewGroup != mParentScreen ) {
			BNLogger.i(TAG, "[%s] currentViewGroup != mParentScreen", new Throwable().getStackTrace()[0].getMethodName());
			appDelegate.getTivizenService().moveVideoViewToViewGroup(mVideoView, mParentScreen, 0);
		} else {
			BNLogger.i(TAG, "[%s] currentViewGroup == mParentScreen", new Throwable().getStackTrace()[0].getMethodName());
		}
	}
		
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroyView() {

		BNLogger.i(TAG, "onDestroyView Call");
		
		super.onDestroyView();
		
		if(engine != null) {
			// Stops playback and clears the pending channel.
			engineStop(false);
		}	
		
		// Saves the playback position of the current recording under its id; startLeoFilePlaying
		// reads it back as the resume point.
		if(appDelegate.isLeoStoragePlaying()){
			SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(mParentActivity);
			SharedPreferences.Editor editor = preference.edit();
			
			String key = appDelegate.getCurrentLeoPlayingRecordingInfo().id;
			editor.putInt(key, (int)mParentActivity.getMoviePlayerFragment().getLeoTimeCount());
			
			editor.commit();
		}
		
		if(epgUpdaterThread != null && epgUpdaterThread.isAlive()){
			// The interrupt wakes the thread from its sleep, and done also ends its loop at the
			// next check.
			epgUpdaterThread.interrupt();
			epgUpdaterThread.done = true;
		}
		
		globalPlayerState.unregisterObserver(playerStateObserver);
				
		// The listener uses this fragment's views, so it is detached together with them.
		mParentScreen.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
		
		stopNotification(0);
		stopNotification(1);
		
	}
	
	public void initData() {
		// Pixel paddings converted from 8, 10 and 82 dp.
		defaultRecordTextAreaTopPadding = Util.dpToPixelConverter(8);
		defaultRecordTextAreaLeftPadding = Util.dpToPixelConverter(10);
		moveRecordTextAreaTopPadding = Util.dpToPixelConverter(82);
		moveRecordTextAreaLeftPadding = defaultRecordTextAreaLeftPadding;
	}

	
	public void initLayout() {

		// Views are found first, since the listeners wired next need the references.
		retrieveUIObjRefs();

		registerUIActionHandler();
		
	}

	/**
	 * Looks up every view from mRootView, sets their starting disabled and hidden states, and
	 * reads the stored HDMI and storage state; it runs before any listener is attached.
	 */
	public void retrieveUIObjRefs() {

		// 1. parent view (parent_screen)
		mParentScreen = (CustomFrameLayout) mRootView.findViewById(BNResourceManager.getId("parent_screen"));
		
		// 2. video view
		mVideoView = (FrameLayout) mRootView.findViewById(BNResourceManager.getId("video_view"));
		// 3. touch wrapper
		mTouchWrapper = (FrameLayout) mRootView.findViewById(BNResourceManager.getId("touch_wrapper"));
		// 4. channel splash view
		mChannelSplashView = (FrameLayout) mRootView.findViewById(BNResourceManager.getId("channel_splash_view"));
		// 5. weak signal view
		mWeakSignalView = (FrameLayout) mRootView.findViewById(BNResourceManager.getId("weak_signal_view"));
		// 6. audio only view
		mAudioOnlyView = (FrameLayout) mRootView.findViewById(BNResourceManager.getId("audio_only_view"));
		// 7. file only view
		mFileOnlyView = (FrameLayout) mRootView.findViewById(BNResourceManager.getId("file_only_view"));
		// 8. caption view (landscape)
		mCaptionViewL = (FrameLayout) mRootView.findViewById(BNResourceManager.getId("caption_view_landscape"));
		// 9. QASupportArea
		QASupportArea = (RelativeLayout) mRootView.findViewById(BNResourceManager.getId("QASupportArea"));
		// 9-1. QASupportArea Title
		text_QASupportAreaTitle = (TextView) mRootView.findViewById(BNResourceManager.getId("text_QASupportAreaTitle"));
		// 9-2. QASupportArea Value
		text_QASupportAreaValue = (TextView) mRootView.findViewById(BNResourceManager.getId("text_QASupportAreaValue"));
		
		overlay_file_play_progress_area = (FrameLayout) mRootView.findViewById(BNResourceManager.getId("overlay_file_play_progress_area"));
		overlay_recored_time_area = (ViewGroup) mRootView.findViewById(BNResourceManager.getId("overlay_recored_time_area"));
		
		overlay_leo_storage_progress_area = (FrameLayout) mRootView.findViewById(BNResourceManager.getId("overlay_leo_storage_progress_area"));
		
		// overlay info area (left top)
		mOverlayInfoView = (RelativeLayout) mRootView.findViewById(BNResourceManager.getId("overlay_info_area"));
		text_overlayChannelTitle = (TextView) mRootView.findViewById(BNResourceManager.getId("overlay_channel_title"));
		text_overlayProgramTitle = (TextView) mRootView.findViewById(BNResourceManager.getId("overlay_program_title"));
		text_overlayProgramDateTime = (TextView) mRootView.findViewById(BNResourceManager.getId("overlay_program_datetime"));
		
		// TV signal and time area
		overlayStatusInfoArea = (RelativeLayout) mRootView.findViewById(BNResourceManager.getId("overlayStatusInfoArea"));
		overlayTvSignal = (ImageView) mRootView.findViewById(BNResourceManager.getId("overlay_tv_signal"));
		overlayTvBattery = (ImageView) mRootView.findViewById(BNResourceManager.getId("overlay_tv_battery"));
		overlayTime = (TextView) mRootView.findViewById(BNResourceManager.getId("overlay_time"));
		overlayPhoneBattery = (ImageView) mRootView.findViewById(BNResourceManager.getId("overlay_phone_battery"));
		
		//channel list views
		horizontalVideolistview = (HorizontalListView) mRootView.findViewById(BNResourceManager.getId("horizontalVideolistview"));
		horizontalRadiolistview = (HorizontalListView) mRootView.findViewById(BNResourceManager.getId("horizontalRadiolistview"));
		
		overlay_file_current_time = (TextView) mRootView.findViewById(BNResourceManager.getId("overlay_file_current_time"));
		overlay_file_duration_time = (TextView) mRootView.findViewById(BNResourceManager.getId("overlay_file_duration_time"));
		
		overlayChannelTvBtn = (ImageButton) mRootView.findViewById(BNResourceManager.getId("overlayChannelTvBtn"));
		overlayChannelRadioBtn = (ImageButton) mRootView.findViewById(BNResourceManager.getId("overlayChannelRadioBtn"));
		overlaySizeModeButton = (CheckBox) mRootView.findViewById(BNResourceManager.getId("overlaySizeModeBtn"));
		
		overlay_leo_storage_current_time = (TextView) mRootView.findViewById(BNResourceManager.getId("overlay_leo_storage_current_time"));
		overlay_leo_storage_duration = (TextView) mRootView.findViewById(BNResourceManager.getId("overlay_leo_storage_duration"));
		btn_leostorage_pause = (ImageButton) mRootView.findViewById(BNResourceManager.getId("leo_storage_pause_btn"));
		btn_leostorage_play = (ImageButton) mRootView.findViewById(BNResourceManager.getId("leo_storage_play_btn"));
	
		overlay_timeshift_progress_area = (FrameLayout) mRootView.findViewById(BNResourceManager.getId("overlay_timeshift_progress_area"));
		overlay_timeshift_current_time = (TextView) mRootView.findViewById(BNResourceManager.getId("overlay_timeshift_current_time"));
		overlay_timeshift_real_played_time = (TextView) mRootView.findViewById(BNResourceManager.getId("overlay_timeshift_real_played_time"));
		seek_bar_timeshift = (SeekBar) mRootView.findViewById(BNResourceManager.getId("seek_bar_timeshift"));
		// Kept so timeshiftUIHandler can tint the progress layer.
		layerDrawable =(LayerDrawable) seek_bar_timeshift.getProgressDrawable();
		// Same value as TIMESHIFT_SEEKBAR_MAX.
		seek_bar_timeshift.setMax(16384);
		
		invisible_seek_bar_timeshift = (SeekBar) mRootView.findViewById(BNResourceManager.getId("seek_bar_timeshift2"));
		btn_timeshift_play = (ImageButton) mRootView.findViewById(BNResourceManager.getId("overlayStartBtn_timeShift"));
		
		overlayScheduleRecImage = (ImageView) mRootView.findViewById(BNResourceManager.getId("overlay_scheduled_record_image"));
		
		overlayHDMIBtn = (ImageButton) mRootView.findViewById(BNResourceManager.getId("overlayHDMIBtn"));
		
		overlayMultiWindowBtn = (ImageButton) mRootView.findViewById(BNResourceManager.getId("overlayMultiWindowBtn"));
		// Disabled until setOverlayMultiWindowBtnEnabled turns it on; on API 10 and below it is
		// hidden entirely.
		setOverlayMultiWindowBtnEnabled(false);
		
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
			overlayMultiWindowBtn.setVisibility(View.GONE);
		
		overlayVolumeBtn = (ImageButton) mRootView.findViewById(BNResourceManager.getId("overlayVolumeBtn"));
		overlayRecordBtn = (ImageButton) mRootView.findViewById(BNResourceManager.getId("overlayRecordBtn"));
		overlayStartBtn = (ImageButton) mRootView.findViewById(BNResourceManager.getId("overlayStartBtn"));
		overlayPauseBtn = (ImageButton) mRootView.findViewById(BNResourceManager.getId("overlayPauseBtn"));
		overlayScreenSizeChangeBtn = (ImageButton) mRootView.findViewById(BNResourceManager.getId("overlayScreenBtn"));
		
		overlayMultiAudioBtn = (ImageButton) mRootView.findViewById(BNResourceManager.getId("overlayMultiAudioBtn"));
		overlayCaptionOnBtn = (ImageButton) mRootView.findViewById(BNResourceManager.getId("overlayCaptionOffBtn"));
		overlayCaptionOffBtn = (ImageButton) mRootView.findViewById(BNResourceManager.getId("overlayCaptionOnBtn"));
				
		seek_bar = (SeekBar) mRootView.findViewById(BNResourceManager.getId("seek_bar"));
		seek_bar_leostorage = (SeekBar) mRootView.findViewById(BNResourceManager.getId("seek_bar_leo_storage"));
		
		overlayInfoAreaTop = (LinearLayout) mRootView.findViewById(BNResourceManager.getId("overlay_info_area_top"));
		
		overlay_record_time = (TextView) mRootView.findViewById(BNResourceManager.getId("overlay_record_time"));
		bottomBar = (LinearLayout) mRootView.findViewById(BNResourceManager.getId("bottombar"));
		
		loading_spinner = (ImageView) mRootView.findViewById(BNResourceManager.getId("loading_spinner"));
		
		// Recording stays off until audio or video starts and playerScreenUIUpdater enables it.
		overlayRecordBtn.setEnabled(false);
		overlayRecordBtn.setImageResource(BNResourceManager.getDrawable("btn_rec_d"));
		overlayScreenSizeChangeBtn.setEnabled(false);
		overlayScreenSizeChangeBtn.setImageResource(BNResourceManager.getDrawable("btn_fullscreen_d"));
		
		Util.setViewVisibility(mOverlayInfoView, View.GONE);
		Util.setViewVisibility(mChannelSplashView, View.GONE);
		Util.setViewVisibility(mWeakSignalView, View.GONE);
		
		// Large screens do not show the status area with signal, batteries and clock.
		if(appDelegate.isLargeScreen(getActivity())){
			overlayStatusInfoArea.setVisibility(View.GONE);
		}
        
        // From now on every global layout resizes the video; onDestroyView removes the listener.
        mParentScreen.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        
        overlaySubtitleBtn = (ImageButton) mRootView.findViewById(BNResourceManager.getId("overlaySubtitleBtn"));
        overlayFullEPGBtn = (ImageButton) mRootView.findViewById(BNResourceManager.getId("overlayFullEPGBtn"));
        overlayOptionBtn = (ImageButton) mRootView.findViewById(BNResourceManager.getId("overlayOptionBtn"));
        
        //HDMI Out logo layout
        hdmi_out_logo_layout = (FrameLayout) mRootView.findViewById(BNResourceManager.getId("hdmi_out_logo_layout"));
        boolean isHDMIOn = engine.getHDMIout();
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(mParentActivity);
        boolean hdmiOnByDevice = preference.getBoolean("hdmiOnByDevice", false);
        
        // The HDMI logo shows only when the engine has HDMI out on and the preference says the
        // device turned it on; when HDMI out is off the preference is reset to false.
        if(isHDMIOn && hdmiOnByDevice){
        	showHDMILogo();
        }else{
        	if(!isHDMIOn)
        		preference.edit().putBoolean("hdmiOnByDevice", false).commit();
        	hideHDMILogo();
        }
        
        hdmiVolumeController = (FrameLayout) mRootView.findViewById(BNResourceManager.getId("hdmiVolumeController"));
        // Starts fully transparent; showHDMIVolumeController fades it in.
        hdmiVolumeController.setAlpha(0);
        hdmiVolumeSeekBar = (SeekBar) mRootView.findViewById(BNResourceManager.getId("hdmiVolumeSeekBar"));
        
        //dvb-t2 logo layout
        dvbt2_logo_layout = (FrameLayout) mRootView.findViewById(BNResourceManager.getId("dvbt2_logo_layout"));
        // The DVB-T2 logo needs both the logo display mode and a large screen.
        if(appDelegate.isDVBT2LogoDisplayMode() && appDelegate.isLargeScreen(getActivity())){
        	dvbt2_logo_layout.setVisibility(View.VISIBLE);
        }else{
        	dvbt2_logo_layout.setVisibility(View.GONE);
        }
        
        // a storage path other than the package's default folder is reported as SD card present or missing
        if(Build.VERSION.SDK_INT >= 19){
        	
        	String path = preference.getString("Storage", "");
        	
        	if(Constants.getPackageId() == Constants.PACKAGE_ID.EU_DVBT_WIFI){
        		String defaultPath = Environment.getExternalStorageDirectory().getAbsolutePath() +  File.separator + "Tivizen"; 	

        		if(!path.equals(defaultPath)){
	        		File file = new File(path);
	        		if(file.exists()){
	        			setSDCardStatus(true);
	        		}else{
	        			setSDCardStatus(false);
	        		}
        		}
        	}else if(Constants.getPackageId() == Constants.PACKAGE_ID.EU_DVBT_USB){	
        		String defaultPath = Environment.getExternalStorageDirectory().getAbsolutePath() +  File.separator + "Tivizent";
        		
        		if(!path.equals(defaultPath)){
	        		File file = new File(path);
	        		if(file.exists()){
	        			setSDCardStatus(true);
	        		}else{
	        			setSDCardStatus(false);
	        		}
        		}
        	}
        }
	}
	
	/**
	 * Spins loading_spinner endlessly; hideSplashView and removePlayerEventHandler clear the
	 * animation.
	 */
	public void loadAnimation() {
		BNLogger.i(TAG, "loadAnimation() called.");
		Animation clockwiseRotationAnimation = AnimationUtils.loadAnimation(this.getActivity(), R.anim.clockwise_rotation);
		clockwiseRotationAnimation.setRepeatCount(Animation.INFINITE);
		loading_spinner.startAnimation(clockwiseRotationAnimation);
	}

	public void registerUIActionHandler() {
		// Of its callbacks only onSingleTapUp acts.
		final GestureDetector gestureDetector = new GestureDetector(new MoviePlayerGestureListener());
		
		// Forward touches to the gesture detector and always consume them
		View.OnTouchListener touchListener = new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true keeps the rest of each gesture coming to these views.
				gestureDetector.onTouchEvent(event);
				return true;
			}
		};
		
		float scale = this.getResources().getDisplayMetrics().density;
		int paddingInDp = 8;
		// With density 2.0 the 8 dp padding becomes (int)(16 + 0.5) = 16 px; it is applied to the
		// bar buttons at the end of this method.
		int paddingPx = (int)(paddingInDp * scale + 0.5f);

		overlayMultiWindowBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hands the video view to the service's home-screen window at the last
				// non-fullscreen width, then sends the activity to the back.
				appDelegate.getTivizenService().moveVideoViewToHomeScreen(mVideoView, getLastVideoScreenWidthInNonFullScreenMode());
				getActivity().moveTaskToBack(true);
			}
		});
		
		overlaySubtitleBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// When either list is open both close, and closing clears both flags; otherwise
				// the subtitle list opens. Every press restarts the overlay timeout.
				if(isSubtitleListOpened || isMultilangListOpened)
				{
					hideOverlayLists();
					
					if(isMultilangListOpened){
						openSubtitleList();
						isMultilangListOpened=false;
					}
					
					isSubtitleListOpened = false;
				}else if (!isSubtitleListOpened){
						openSubtitleList();
						isSubtitleListOpened = true;
					}
				
				handleRemoveOSDMsgStart();
			}
		});
		
		// The subtitle and full-EPG buttons start hidden.
		overlaySubtitleBtn.setVisibility(View.GONE);
		overlayFullEPGBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mParentActivity.toggleFullEpgDisplay();
			}
		});
		overlayFullEPGBtn.setVisibility(View.GONE);
		
		overlayVolumeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
				// ADJUST_SAME with FLAG_SHOW_UI only brings up the system volume panel for the
				// music stream without changing the level.
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
				handleRemoveOSDMsgStart();
			}
		});
		
		// Each move extends the 3 s hide timer and requests a throttled engine update; on release
		// the throttle restarts and the chosen value is stored in appDelegate.
		hdmiVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
				sendCallCount = 0;
				handleSetHDMIVolumeHandler();
				appDelegate.setCurrentHDMIVolume(seekBar.getProgress());
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				handleHDMIVolumeHandler();
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
				handleHDMIVolumeHandler();
				handleSetHDMIVolumeHandler();
			}
		});
		
		overlayRecordBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BNLogger.FUNCTION_CALL(TAG, "Record Button Click");
				handleRecordingButton();
			}
		});
		
		overlayInfoAreaTop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps on the info area keep the overlay up, except while the splash or
				// weak-signal view covers the screen.
				if(((mChannelSplashView.getVisibility() != View.VISIBLE) && (mWeakSignalView.getVisibility() != View.VISIBLE) )){
					handleRemoveOSDMsgStart();
				}
			}
		});
		
		
		// Both overlay lists use one cell layout; setInitValue fills them from appDelegate channel
		// lists 1 and 2.
		overlayChannelListAdapterTv = new OverlayChannelListAdapter(mParentActivity, BNResourceManager.getLayout("cell_overlay_channel_name"));
		overlayChannelListAdapterRadio = new OverlayChannelListAdapter(mParentActivity, BNResourceManager.getLayout("cell_overlay_channel_name"));
		
		horizontalVideolistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

				// A tap acts only on a different channel or when play type is not 1; during
				// recording the stop dialog receives the position and plays it once recording has
				// stopped.
				if(appDelegate.getCurrentChIndex() != position || appDelegate.getSelectedPlayType() != 1){

					appDelegate.setSelectedPlayType(1);
					if(recording){
						showStopRecordDlg(null, false, position, StopRecordDialogOption.Vanilla);
					} else {
						startPlay(position);
					}
				}
			}
		});
		horizontalVideolistview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if(((mChannelSplashView.getVisibility() != View.VISIBLE) && (mWeakSignalView.getVisibility() != View.VISIBLE) )){
					handleRemoveOSDMsgStart();
				}
				// Returning false lets the list scroll normally; the touch only restarts the
				// overlay timeout.
				return false;
			}
		});

		horizontalRadiolistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

				// Same as the video list, with play type 2.
				if(appDelegate.getCurrentChIndex() != position || appDelegate.getSelectedPlayType() != 2){

					appDelegate.setSelectedPlayType(2);

					if(recording){
						showStopRecordDlg(null, false, position, StopRecordDialogOption.Vanilla);
					} else {
						startPlay(position);
					}
				}
			}
		});
		
		horizontalRadiolistview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if(((mChannelSplashView.getVisibility() != View.VISIBLE) && (mWeakSignalView.getVisibility() != View.VISIBLE) )){
					handleRemoveOSDMsgStart();
				}
				
				return false;
			}
		});

		
		bottomBar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handleRemoveOSDMsgStart();
			}
		});
		

        btn_leostorage_pause.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handlePauseButton();
			}
		});
        
        btn_leostorage_play.setOnClickListener(new View.OnClickListener() {
        	
			@Override
			public void onClick(View v) {
				handleStartPlayButton();
			}
		});

		overlayStartBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handleStartPlayButton();
			}
		});
		
		overlayPauseBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handlePauseButton();
			}
		});
		
		overlayScreenSizeChangeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The overlay timeout restarts unless the splash is shown.
				if (!(mChannelSplashView.getVisibility() == View.VISIBLE)) {
					handleRemoveOSDMsgStart();
				}
				
				// Small screens rotate the screen, large screens toggle fullscreen playback
				if(!appDelegate.isLargeScreen(getActivity())){
					mParentActivity.toggleScreenOrientation(false);
				} else {
					mParentActivity.setFullscreenPlayer(!mParentActivity.isFullscreen());
				}
			}
			
		});

		seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// File seek bar events go through the same handle* methods the player state
				// observer calls.
				handleOnStopTrackingTouch(seekBar);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				handleOnStartTrackingTouch(seekBar);
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				handleOnProgressChanged(seekBar, progress, fromUser);
			}
		});

		overlayChannelTvBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This button switches the overlay to tab type 2, showing the radio list and the
				// other button; the radio button below does the reverse with tab type 1.
				appDelegate.setSelectedTabType(2);
				Util.setViewVisibility(overlayChannelTvBtn, View.GONE);
				Util.setViewVisibility(overlayChannelRadioBtn, View.VISIBLE);
				Util.setViewVisibility(horizontalRadiolistview, View.VISIBLE);
				overlayChannelListAdapterRadio.reloadData();
				Util.setViewVisibility(horizontalVideolistview, View.GONE);
				
				if(((mChannelSplashView.getVisibility() != View.VISIBLE) && (mWeakSignalView.getVisibility() != View.VISIBLE) )){
					handleRemoveOSDMsgStart();
				}
			}
		});
		
		overlayChannelRadioBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				appDelegate.setSelectedTabType(1);
				Util.setViewVisibility(overlayChannelTvBtn, View.VISIBLE);
				Util.setViewVisibility(overlayChannelRadioBtn, View.GONE);
				Util.setViewVisibility(horizontalRadiolistview, View.GONE);
				Util.setViewVisibility(horizontalVideolistview, View.VISIBLE);
				overlayChannelListAdapterTv.reloadData();
				
				if(((mChannelSplashView.getVisibility() != View.VISIBLE) && (mWeakSignalView.getVisibility() != View.VISIBLE) )){
					handleRemoveOSDMsgStart();
				}
			}
		});

		// Saved mode, or ASPECT_FIT when none was saved.
		SIZE_MODE sizeMode = mParentActivity.loadSizeMode();
		if (sizeMode == null) {
			sizeMode = SIZE_MODE.ASPECT_FIT;
		}
		this.sizeMode = sizeMode;
		
		overlaySizeModeButton.setChecked(this.sizeMode == SIZE_MODE.SCREEN_FIT);
		overlaySizeModeButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// setSizeMode disables the box around its own setChecked, so only user changes
				// pass this check and no call loop arises.
				if (buttonView.isEnabled()) {
					setSizeMode(isChecked ? SIZE_MODE.SCREEN_FIT : SIZE_MODE.ASPECT_FIT);
					handleRemoveOSDMsgStart();
				}
			}
		});
		
		if (appDelegate.isLargeScreen(mParentActivity)) {
			mParentActivity.refreshActionBar();
		}
		
		// Both layers feed the same gesture detector.
		mParentScreen.setOnTouchListener(touchListener);
		mTouchWrapper.setOnTouchListener(touchListener);
		
		overlayMultiAudioBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Mirrors the subtitle button: open lists close, otherwise the audio language list
				// opens.
				if(isSubtitleListOpened || isMultilangListOpened)
				{
					hideOverlayLists();
					
					if(isSubtitleListOpened){
						openMultiLangList();
						isSubtitleListOpened=false;
					}
					
					isMultilangListOpened = false;
				}else if (!isMultilangListOpened) {
					openMultiLangList();
					isMultilangListOpened = true;
				}
				
				handleRemoveOSDMsgStart();
			}
		});
		
		overlayHDMIBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flips HDMI out on the engine; CheckScheduleRecordFinishedRunnable reads the new
				// state back for the icon.
				if(engine.getHDMIout()){
					engine.setHDMIout(false);
				}else{
					engine.setHDMIout(true);
				}
			}
		});
		
		overlayHDMIBtn.setVisibility(View.GONE);
		
		
		invisible_seek_bar_timeshift.setProgress(0);
		// The second bar only displays and never takes drags.
		invisible_seek_bar_timeshift.setEnabled(false); //seekbar drag disable
		
		seek_bar_timeshift.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			// State at drag start, restored when a seek is refused during recording.
			int prev_progress = 0;
			String prev_time = "";
			long prev_shiftedTime = 0;
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {				
				  
				isTimeshiftSeeking = false;
								
				// Seeks only when the engine has time-shift on and a milepost was read; the target
				// is clamped to 0..max.
				if(engine != null && mMilePost != null && engine.getTimeShiftEnable()){
					long targetPos = seek_bar_timeshift.getProgress();
					if (targetPos < 0) {
						targetPos = 0;
					} else if (targetPos >= seek_bar_timeshift.getMax()) {
						targetPos = seek_bar_timeshift.getMax();
					}	
					int seekMax = seek_bar_timeshift.getMax();
					long convertedRecPosBegin = mMilePost.RecordPositionBegin;
					
					// During recording a target before the start of the recorded segment is
					// refused, and the caption and shifted time from drag start are restored.
					if(recording && ((targetPos < convertedRecPosBegin) && (convertedRecPosBegin != 0))){
						showTimeshiftNotAllowedDuringRecordingDlg();
						
						overlay_timeshift_current_time.setText(prev_time);
						appDelegate.setShiftedTime(prev_shiftedTime);
						
					}else{
						engine.setTimeShiftPosition((int) targetPos);
						String currentTime = ""; 
						
						// At the max the caption reads live; otherwise it shows the negative
						// offset, so 600000 ms buffered and target 8192 of 16384 give -300000 ms.
						// When the formatted text equals either zero-offset string shown, the live
						// caption is used instead.
						if(targetPos >= seek_bar_timeshift.getMax()){				
							currentTime = getString(BNResourceManager.getString("caption_current_position_live"));
						}else{		
							currentTime = getString(BNResourceManager.getString("caption_current_position")) 
									+ " " + Util.getHMSTimeString(Math.round((double)bufferedInTime * targetPos / seekMax - (double)bufferedInTime));
							
							if(currentTime.equals("Playback Position: -00:00:00") || currentTime.equals("Playback Position: 00:00:00")){
								currentTime = getString(BNResourceManager.getString("caption_current_position_live"));
							}
						}
						
						overlay_timeshift_current_time.setText(currentTime);
						
						synchronized(timeshiftProgressUpdated){
							timeshiftProgressUpdated = true;
						}
					}		
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Stops timeshiftUIHandler from moving the bar while the finger is down.
				isTimeshiftSeeking = true;
				prev_progress = seekBar.getProgress();
				
				if(mMilePost != null){
					handleRemoveOSDMsgStart();

					prev_time = (String) overlay_timeshift_current_time.getText();
					
					// Offset from live at drag start: 600000 ms buffered and progress 8192 of
					// 16384 give -(300000 - 600000) = 300000 ms.
					prev_shiftedTime = -1 * ((long)bufferedInTime * prev_progress /  seekBar.getMax() - (long)bufferedInTime);
					BNLogger.v(TAG, "prev_progress = " + prev_progress);
				}
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {	
				if(mMilePost != null){
					int seekMax = seekBar.getMax();
					
					// Only user moves change the shifted time and caption; at the max the offset
					// is 0, meaning live.
					if(fromUser) {
						handleRemoveOSDMsgStart();
						
						if(engine.getTimeShiftEnable()){
							long shiftedTime = 0;
							if (progress >= seekMax) {
								shiftedTime = 0;
							} else {
								// timeshift 영상시간값, seekbar 크기값, 진행된 seekbar 진행값 으로 적원된 시간만큼을 구한다.
								shiftedTime = Math.round(((double)bufferedInTime * progress /  seekMax - (double)bufferedInTime) * -1);
							}
							
							appDelegate.setShiftedTime(shiftedTime);
							
							String currentTime = Util.getHMSTimeString(shiftedTime * -1);
							overlay_timeshift_current_time.setText(currentTime);
						}
					}					
				}
			}
		});
		
		btn_timeshift_play.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handleRemoveOSDMsgStart();
				// isPlayButtonOn tells which icon is shown; play means paused, so a press resumes.
				if(isPlayButtonOn) {				
					engine.setTimeShiftPause(false);						
					btn_timeshift_play.setImageResource(BNResourceManager.getDrawable("pause_button"));

					isPlayButtonOn = false;
					
				}else {		
					engine.setTimeShiftPause(true);
					btn_timeshift_play.setImageResource(BNResourceManager.getDrawable("play_button"));
					isPlayButtonOn=true;
				}
			}
		});
		
			 
		seek_bar_leostorage.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seek start and stop are forwarded only after that playback has started.
				if (leoStorageVideoStarted) {
					handleOnStopTrackingTouch(seekBar);
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if (leoStorageVideoStarted) {
					handleOnStartTrackingTouch(seekBar);
				}
			}

			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
				// This bar counts seconds, so progress 90 sets leoTimeCount to 90000 ms; isSeeking
				// keeps updateLeoStatus from overwriting the position.
				if(fromUser){
					handleRemoveOSDMsgStart();
					isSeeking = true;
					leoTimeCount = progress * 1000;
					overlay_leo_storage_current_time.setText(Util.getHMSTimeString(leoTimeCount));
				}
			}
		});
		
		overlayOptionBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mParentActivity.openOptionsMenu();				
			}
		});
		
		// Large screens hide the options button.
		if (appDelegate.isLargeScreen(mParentActivity)) {
			overlayOptionBtn.setVisibility(View.GONE);
		}
		
		overlayMultiWindowBtn.setPadding(paddingPx, 0, paddingPx, 0);
		overlayRecordBtn.setPadding(paddingPx, 0, paddingPx, 0);
		overlayScreenSizeChangeBtn.setPadding(paddingPx, 0, paddingPx, 0);
		overlayMultiAudioBtn.setPadding(paddingPx, 0, paddingPx, 0);
		overlaySizeModeButton.setPadding(paddingPx, 0, paddingPx, 0);
		overlayVolumeBtn.setPadding(paddingPx, 0, paddingPx, 0);
	}

    /**
     * Must be called at most once per fragment, since it reuses one Thread object and a Java
     * thread can be started only once.
     */
    public void startCheckScheduleRecordFinishedThr(Runnable runnable) {
        if (checkScheduleRecordFinishedThr == null) {
            checkScheduleRecordFinishedThr = new Thread(runnable);
        }

        checkScheduleRecordFinishedThr.start();
    }

    public void prepareToLoad() {
        // Gives the engine the view that shows the video.
        engine.setVideoView(mVideoView);

        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        mIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mIntentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        mIntentFilter.addAction(Intent.ACTION_TIME_TICK);
        mIntentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        mIntentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // Media intents carry a file URI, so this filter needs the "file" scheme to match them; it
        // is kept apart from the filter without a scheme.
        mMediaIntentFilter = new IntentFilter();
        mMediaIntentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        mMediaIntentFilter.addDataScheme("file");

        // Fills the clock at once instead of waiting for the next minute tick.
        displayCurrentTime();

        // Registers both filters and starts the level poll immediately.
        registerInfoReceiver();
    }

    public void setOverlayMultiWindowBtnEnabled(boolean enabled) {
        if (overlayMultiWindowBtn != null) {
            overlayMultiWindowBtn.setEnabled(enabled);
        }
    }

    public int getLastVideoScreenWidthInNonFullScreenMode() {
        return lastVideoScreenWidthInNonFullScreenMode;
    }

    public int getVideoViewVisibility() { return mVideoView.getVisibility(); }

    public View getVideoView() { return mVideoView; }

    public void addVideoView() {
        // Detaches the view from its current parent, since a view can have only one, then adds it
        // at index 0 so it is drawn beneath the overlays.
        ViewGroup viewGroup = (ViewGroup)mVideoView.getParent();
        if (viewGroup != null)
            viewGroup.removeView(mVideoView);

        mParentScreen.addView(mVideoView, 0);
    }

    public void hideVideoView() { mVideoView.setVisibility(View.INVISIBLE);   }

    public void showVideoView() { mVideoView.setVisibility(View.VISIBLE);   }

    public void setChannelSplashChannelName(String channelName) {
        TextView channelNameTextView = (TextView) mChannelSplashView.findViewById(BNResourceManager.getId("channelName"));
        channelNameTextView.setText(channelName);
    }

    public void setChannelSplashProgramName(String programName) {
        TextView programNameTextView = (TextView) mChannelSplashView.findViewById(BNResourceManager.getId("programName"));
        programNameTextView.setText(programName);
    }

    public void showChannelSplashChannelAndProgramName() {

        Util.setViewVisibility(mChannelSplashView, View.VISIBLE);

        ImageView loadingSpinnerImageView = (ImageView) mChannelSplashView.findViewById(BNResourceManager.getId("loading_spinner"));
        // Shows the names without the spinner; hideChannelSplashChannelAndProgramName makes the
        // spinner visible again for the next splash.
        Util.setViewVisibility(loadingSpinnerImageView, View.INVISIBLE);
    }

    public void hideChannelSplashChannelAndProgramName() {
        Util.setViewVisibility(mChannelSplashView, View.GONE);

        ImageView loadingSpinnerImageView = (ImageView) mChannelSplashView.findViewById(BNResourceManager.getId("loading_spinner"));
        Util.setViewVisibility(loadingSpinnerImageView, View.VISIBLE);
    }

    public void hideOverlayUI() {
        Util.setViewVisibility(mOverlayInfoView, View.GONE);
        closeMultiLangList();
        closeSubtitleList();
        handleRemoveOSDMsgStop();
    }

    public int getAudioOnlyViewVisibility() {
        return mAudioOnlyView.getVisibility();
    }

    public void showAudioOnlyView() {
        Util.setViewVisibility(mAudioOnlyView, View.VISIBLE);
    }

    public void hideAudioOnlyView() {
        Util.setViewVisibility(mAudioOnlyView, View.GONE);
    }

    public void hideFileOnlyView() {
        Util.setViewVisibility(mFileOnlyView, View.GONE);
    }

    public void showStopScheduldRecordingDlg(final Integer position) {
        // The dialog is created once and reconfigured on every show.
        if (stopScheduledRecordingDlg == null)
            stopScheduledRecordingDlg = new ThemeAlertDialog(
                    mParentActivity, BNResourceManager.getStyle("Theme.Dialog"));

        stopScheduledRecordingDlg.setAdjustLayoutWidth(appDelegate.getScreenOrientation());
        stopScheduledRecordingDlg.setThemeTitle(getString(BNResourceManager.getString("caption_notice")));
        stopScheduledRecordingDlg.setThemeMessage(getString(BNResourceManager.getString("message_stop_scheduled")));
        stopScheduledRecordingDlg.setOKButtonVisible(true);
        stopScheduledRecordingDlg.setThemeCancelBtnVisible(true);
        stopScheduledRecordingDlg.setOKButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK stops the engine recording; a background thread then checks once a second
                // until the engine reports it stopped and plays the chosen channel on the UI
                // thread. An interrupt ends the wait without playing.
                engine.stopRecording();

                stopScheduledRecordingDlg.dismiss();
                mParentActivity.showProgressDialog2(mParentActivity);

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Poll until the engine reports that recording has stopped
                        while (true) {
                            boolean isRecording = engine.isRecording();

                            if (!isRecording)
                                break;

                            try {
                                Thread.sleep(1 * 1000);
                            } catch (InterruptedException e) {
                                return;
                            }
                        }

                        mParentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startPlay(position);
                                appDelegate.setLeoStoragePlaying(false);
                                leoStorageVideoStarted = false;
                            }
                        });
                    }
                };
                new Thread(runnable).start();
            }
        });
        stopScheduledRecordingDlg.setCancelButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopScheduledRecordingDlg.dismiss();
                mParentActivity.moveToCurrentPlaybackPage();
            }
        });
        stopScheduledRecordingDlg.show();
    }

    /**
     * Rebuilds the list from the engine, keeping recordings with both times set that last at least
     * 10 s and sorting them by start ascending; a null engine list leaves it empty.
     */
    public void sortRecordingInfoList() {
        if (mRecordingInfoList == null) {
            mRecordingInfoList = new ArrayList<>();
        } else {
            mRecordingInfoList.clear();
        }

        RecordingInfo[] recordingInfoTempList = engine.listRecordingFile();
        if (recordingInfoTempList != null) {
            for (RecordingInfo info : recordingInfoTempList) {

                if (info.recEnd != null && info.recStart != null
                        && (info.recEnd.getTime() - info.recStart.getTime()) >= 10 * 1000)
                    mRecordingInfoList.add(info);
            }

            Comparator<RecordingInfo> comparator = new Comparator<RecordingInfo>() {
                @Override
                public int compare(RecordingInfo info1, RecordingInfo info2) {
                    return info1.start.compareTo(info2.start);
                }
            };

            if (mRecordingInfoList != null) {
                Collections.sort(mRecordingInfoList, comparator);
            }
        }
    }

    public void startLeoFilePlaying(final int position) {
        // Stops playback but keeps the pending index, switches the engine to stream mode 3 unless
        // it is already remote, and re-registers the handlers so the timer and handlers restart
        // for this mode.
        engineStop(true);

        if (!appDelegate.isSBRemote()) {
            appDelegate.setIsSBRemote(true);
            appDelegate.setIsSBMain(false);
            engine.switchStreamMode(3);
        }

        removePlayerEventHandler();
        addPlayEventHandler();

        setLeoPlayingModeVisibility();
        setVisibilityGroup(View.GONE);


        hideOSD();

        final RecordingInfo selectedInfo = mRecordingInfoList.get(position);

        int seekTime_int;
        int seekTime_max;
        float seekTime_f;
        int alreadyPlayedTime;
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(mParentActivity);

        alreadyPlayedTime = preference.getInt(selectedInfo.id, 0);

        // Metadata is newline separated: the first line names the recording kind and, for
        // "manual_rec" or "epg_rec", the second its media type; "audio" turns play type 3 into 2,
        // anything else into 1.
        String[] strTemp = selectedInfo.metadata.split("\n", 5);
        String type = "";

        if (strTemp != null && strTemp.length > 1 && (strTemp[0].equals("manual_rec") || strTemp[0].equals("epg_rec")))
            type = strTemp[1];

        if (appDelegate.getSelectedPlayType() == 3) {
            if (type.equals("audio")) {
                appDelegate.setSelectedPlayType(2);
            } else {
                appDelegate.setSelectedPlayType(1);
            }
        }

        // Length in milliseconds from recording start to end.
        seekTime_max = (int) (selectedInfo.recEnd.getTime() - selectedInfo.recStart.getTime());

        // A stored position inside the recording resumes there; the engine takes thousandths of
        // the length, so 30000 ms of 120000 ms gives 250. Otherwise play starts at 0.
        if (alreadyPlayedTime > 0 && alreadyPlayedTime < seekTime_max) {
            mParentActivity.getMoviePlayerFragment().setLeoTimeCount(alreadyPlayedTime);

            // The engine takes the resume position in thousandths of the recording length
            seekTime_f = (((float) alreadyPlayedTime / (float) seekTime_max)) * 1000f;
            seekTime_int = (int)seekTime_f;
            engine.setRecordingFilePosition(seekTime_int);
        } else {
            mParentActivity.getMoviePlayerFragment().setLeoTimeCount(0l);
        }

        mParentActivity.getMoviePlayerFragment().resetIplateStartTime();

        if (selectedInfo != null) {
            Handler handler = new Handler();
            // Playback starts one second later on this thread's looper; if play fails the splash
            // is removed at once.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    engine.playRecordingFile(selectedInfo);
                    appDelegate.setCurrentLeoPlayingRecordingInfo(selectedInfo);
                    markBufferingStarted();
                    if (!engine.play()) {
                        hideSplashView();
                    }
                }
            }, 1000);
        }
    }

    public void showStopRecordDlg(final Float velocityX, boolean isAbnomal, final Integer position, final StopRecordDialogOption dialogOption) {
        // An abnormal stop ends recording and playback without asking.
        if (isAbnomal) {
            stopRecord();
            BNLogger.i(TAG, "Call engineStop(). ...1...");
            engineStop(false);
        } else {
            if (themeAlertDialog == null)
                themeAlertDialog = new ThemeAlertDialog(
                        mParentActivity, BNResourceManager.getStyle("Theme.Dialog"));

            themeAlertDialog.setAdjustLayoutWidth(appDelegate.getScreenOrientation());

            // Time-shift requests get a fixed notice text; every other option gets the stop-record
            // text.
            if (dialogOption == StopRecordDialogOption.FromTimeShift) {
                themeAlertDialog.setThemeTitle(getString(BNResourceManager.getString("caption_notice")));
                themeAlertDialog.setThemeMessage("You must stop recording in order to shift time. Would you like to stop now?");
            } else {
                themeAlertDialog.setThemeTitle(getString(BNResourceManager.getString("caption_record")));
                themeAlertDialog.setThemeMessage(getString(BNResourceManager.getString("message_stop_record")));
            }

            themeAlertDialog.setBtn_submitText(getString(BNResourceManager.getString("caption_ok")));
            themeAlertDialog.setThemeCancelBtnSettext(getString(BNResourceManager.getString("caption_cancel")));
            themeAlertDialog.setThemeCancelBtnVisible(true);
            themeAlertDialog.setOKButtonVisible(true);
            themeAlertDialog.setOKButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stop Record
                    // -----------
                    if (appDelegate.isLargeScreen(getActivity()))
                        globalPlayerState.setRecordingStop();
                    themeAlertDialog.dismiss();
                    // From the channel list, the play type follows the visible tab.
                    if (dialogOption == StopRecordDialogOption.FromChannelList)
                        appDelegate.setSelectedPlayType(appDelegate.getSelectedTabType());

                    // A false stopRecord means the file was too short and was deleted; the
                    // short-file dialog then carries on with the same target.
                    if (!stopRecord()) {
                        showTooShortFileDurationDlg(true, velocityX, position, dialogOption == StopRecordDialogOption.FromBackKey,
                                dialogOption == StopRecordDialogOption.FromChannelEdit,
                                dialogOption == StopRecordDialogOption.FromSelectCountry ? true : false);
                    } else {
                        // Some options run a follow-up in the parent; FromSelectCountry ends here,
                        // the others go on to the playback step below.
                        switch (dialogOption) {
                            case FromChannelEdit:
                                mParentActivity.channelEditProc();
                                break;
                            case FromSelectCountry:
                                mParentActivity.popUpSelectCountryActivityProc(ScanMode.Normal);
                                return;
                            case FromAppendScan:
                                mParentActivity.startToAppendScanResultProc();
                                break;
                            case FromManualScan:
                                mParentActivity.startManualScanProc();
                                break;
                            default:
                                break;
                        }

                        // Except after the back key: no position and no velocity stops playback, a
                        // velocity swipes, and a position plays that file on tab 3 or that channel
                        // otherwise.
                        if (dialogOption != StopRecordDialogOption.FromBackKey) {
                            if (position == null) {
                                if (velocityX == null) {
                                    BNLogger.i(TAG, "Call engineStop(). ...2...");
                                    engineStop(false);
                                } else {
                                    channelSwipe(velocityX);
                                }
                            } else {
                                if (appDelegate.getSelectedTabType() == 3) {
                                    startFilePlay(position);
                                } else {
                                    startPlay(position);
                                }
                            }
                        }
                    }
                }
            });
            themeAlertDialog.setCancelButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    themeAlertDialog.dismiss();

                    mParentActivity.moveToCurrentPlaybackPage();

                    // Cancelling an append scan also restores the character set.
                    if (dialogOption == StopRecordDialogOption.FromAppendScan) {
                        mParentActivity.restoreCharacterSet();
                    }

                    if (appDelegate.isLeoStoragePlaying())
                        appDelegate.setLeoStoragePlaying(false);
                }
            });
            themeAlertDialog.show();
        }
    }

    public void showTooShortFileDurationDlg(final boolean isStopMedia, final Float velocityX, final Integer position, final boolean fromBackKey, final boolean fromChannelEdit, final boolean fromSelectCountry) {
        if (themeAlertDialog == null)
            themeAlertDialog = new ThemeAlertDialog(
                    mParentActivity, BNResourceManager.getStyle("Theme.Dialog"));

        themeAlertDialog.setAdjustLayoutWidth(appDelegate.getScreenOrientation());
        themeAlertDialog.setThemeTitle(getString(BNResourceManager.getString("caption_record_failed")));
        themeAlertDialog.setThemeMessage(getString(BNResourceManager.getString("message_record_over_10sec")));
        themeAlertDialog.setBtn_submitText(getString(BNResourceManager.getString("caption_ok")));
        themeAlertDialog.setThemeCancelBtnSettext(getString(BNResourceManager.getString("caption_cancel")));
        // The too-short dialog only offers OK.
        themeAlertDialog.setThemeCancelBtnVisible(false);
        themeAlertDialog.setOKButtonVisible(true);
        themeAlertDialog.setOKButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                themeAlertDialog.dismiss();

                // With isStopMedia false, as from the record button, OK only closes; otherwise it
                // continues like showStopRecordDlg, restarting recording playback from a freshly
                // sorted list when that mode is on.
                if (isStopMedia) {
                    if (position == null) {
                        if (velocityX == null) {
                            if (!fromBackKey && !fromChannelEdit && !fromSelectCountry) {
                                BNLogger.i(TAG, "Call engineStop(). ...3...");
                                engineStop(true);
                            }
                        } else {
                            channelSwipe(velocityX);
                        }
                    } else {
                        if (appDelegate.getSelectedTabType() == 3) {
                            if (appDelegate.isLeoStoragePlaying()) {
                                sortRecordingInfoList();
                                startLeoFilePlaying(position.intValue());
                            } else {
                                startFilePlay(position);
                            }
                        } else {
                            startPlay(position);
                        }
                    }
                }
            }
        });
        themeAlertDialog.show();
    }

    public void showHDMIVolumeController() {
        // Fades in over 300 ms; when the fade starts the bar is synced to the stored HDMI volume,
        // and the hide timer is armed.
        hdmiVolumeController.animate().alpha(1.0f).setDuration(300).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                hdmiVolumeController.setVisibility(View.VISIBLE);

                int currentVolume = appDelegate.getCurrentHDMIVolume();
                System.out.println("@@@@ currentVolume = " + appDelegate.getCurrentHDMIVolume() + ", " + currentVolume);
                if (currentVolume != hdmiVolumeSeekBar.getProgress())
                    hdmiVolumeSeekBar.setProgress(currentVolume);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        });

        handleHDMIVolumeHandler();
    }

    private void hideHDMIVolumeController() {
        // Fades out over 500 ms only when visible, then marks the view gone.
        if (hdmiVolumeController.getVisibility() == View.VISIBLE) {
            hdmiVolumeController.animate().alpha(0.0f).setDuration(500).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    System.out.println("@@@@ sam : animation ended");
                    hdmiVolumeController.setVisibility(View.GONE);
                    hdmiVolumeController.clearAnimation();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }
            });
        }
    }

    public void handleHDMIVolumeHandler() {
        // Every call restarts the 3 s hide delay.
        removeHDMIVolumeControllerHandler.removeMessages(0);
        removeHDMIVolumeControllerHandler.sendEmptyMessageDelayed(0, 3000);
    }

    public void handleSetHDMIVolumeHandler() {
        // Three moves within 500 ms raise the count to 3 but only the first posts; after 500 ms
        // the handler sends the bar's value at that moment and resets the count.
        sendCallCount++;
        // Only the first call in a burst schedules the volume update
        if (sendCallCount <= 1) {
            setHDMIVolumeHandler.sendEmptyMessageDelayed(0, 500);
        }
    }

	public void showWeekSiganlRecordStopDlg(long recordTimeMillis) {
		String msg = null;
		// A zero duration uses the message without a length.
		if (recordTimeMillis == 0) {
			BNLogger.w(TAG, "onNotifyRecordStoppedWeekSignal - recordDuration is null");
			msg = getString(BNResourceManager.getString("message_record_stopped_signal_2"));
		}
		else {
			msg = getString(BNResourceManager.getString("message_record_stopped_signal_disp_dur_2"), Util.getDurationHMSString(recordTimeMillis));
		}
		if (themeAlertDialog == null) {
			themeAlertDialog = new ThemeAlertDialog(mParentActivity, BNResourceManager.getStyle("Theme.Dialog"));
		}
		themeAlertDialog.setAdjustLayoutWidth(appDelegate.getScreenOrientation());
		themeAlertDialog.setThemeTitle(getString(BNResourceManager.getString("caption_stop_record")));
		themeAlertDialog.setThemeMessage(msg);
		themeAlertDialog.setBtn_submitText(getString(BNResourceManager.getString("caption_ok")));
		themeAlertDialog.setThemeCancelBtnSettext(getString(BNResourceManager.getString("caption_cancel")));
		themeAlertDialog.setThemeCancelBtnVisible(false);
		themeAlertDialog.setOKButtonVisible(true);
		themeAlertDialog.setOKButtonListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				themeAlertDialog.dismiss();
			}
		});
		themeAlertDialog.show();
	}

	public void showTimeshiftNotAllowedDuringRecordingDlg() {
		String msg = getString(BNResourceManager.getString("message_timeshift_not_allowed_during_record"));
		if (timeshiftRejectDlg == null) {
			timeshiftRejectDlg = new ThemeAlertDialog(mParentActivity, BNResourceManager.getStyle("Theme.Dialog"));
		}
		timeshiftRejectDlg.setAdjustLayoutWidth(appDelegate.getScreenOrientation());
		timeshiftRejectDlg.setThemeTitle(getString(BNResourceManager.getString("caption_notice")));
		timeshiftRejectDlg.setThemeMessage(msg);
		// Cannot be closed except with OK; the other notice dialogs below are set up the same way.
		timeshiftRejectDlg.setCancelable(false);

		timeshiftRejectDlg.setCanceledOnTouchOutside(false);
		timeshiftRejectDlg.setThemeCancelBtnVisible(false);
		timeshiftRejectDlg.setOKButtonVisible(true);
		timeshiftRejectDlg.setOKButtonListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				timeshiftRejectDlg.dismiss();
			}
		});
		timeshiftRejectDlg.show();
	}

	public void showTimeshiftNotEnoughStorageDlg() {
		String msg = getString(BNResourceManager.getString("message_timeshift_storage_lack"));
		if (storageNotEnough_TimeshiftDlg == null) {
			storageNotEnough_TimeshiftDlg = new ThemeAlertDialog(mParentActivity, BNResourceManager.getStyle("Theme.Dialog"));
		}
		storageNotEnough_TimeshiftDlg.setAdjustLayoutWidth(appDelegate.getScreenOrientation());
		storageNotEnough_TimeshiftDlg.setThemeTitle(getString(BNResourceManager.getString("caption_notice")));
		storageNotEnough_TimeshiftDlg.setThemeMessage(msg);
		storageNotEnough_TimeshiftDlg.setCancelable(false);

		storageNotEnough_TimeshiftDlg.setCanceledOnTouchOutside(false);
		storageNotEnough_TimeshiftDlg.setThemeCancelBtnVisible(false);
		storageNotEnough_TimeshiftDlg.setOKButtonVisible(true);
		storageNotEnough_TimeshiftDlg.setOKButtonListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				storageNotEnough_TimeshiftDlg.dismiss();
			}
		});
		// Shown only when time-shift has not failed before and neither the tab nor the play type
		// is 3.
		if (mParentActivity.timeshiftFailed <= 0
				&& appDelegate.getSelectedTabType() != 3
				&& appDelegate.getSelectedPlayType() != 3)
			storageNotEnough_TimeshiftDlg.show();
	}

	public void showTimeshiftErrorOccurredDlg() {
		String msg = getString(BNResourceManager.getString("message_timeshift_error_occurred"));
		if (timeshiftErrorOccurredDlg == null) {
			timeshiftErrorOccurredDlg = new ThemeAlertDialog(mParentActivity, BNResourceManager.getStyle("Theme.Dialog"));
		}
		timeshiftErrorOccurredDlg.setAdjustLayoutWidth(appDelegate.getScreenOrientation());
		timeshiftErrorOccurredDlg.setThemeTitle(getString(BNResourceManager.getString("caption_notice")));
		timeshiftErrorOccurredDlg.setThemeMessage(msg);
		timeshiftErrorOccurredDlg.setCancelable(false);

		timeshiftErrorOccurredDlg.setCanceledOnTouchOutside(false);
		timeshiftErrorOccurredDlg.setThemeCancelBtnVisible(false);
		timeshiftErrorOccurredDlg.setOKButtonVisible(true);
		timeshiftErrorOccurredDlg.setOKButtonListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				timeshiftErrorOccurredDlg.dismiss();
			}
		});
		// Suppressed once the parent has recorded a time-shift failure.
		if (mParentActivity.timeshiftFailed <= 0)
			timeshiftErrorOccurredDlg.show();
	}

	public void showScheduledRecordingStartedDlg() {
		if (scheduledRecordingStartedDlg == null) {
			scheduledRecordingStartedDlg = new ThemeAlertDialog(mParentActivity, BNResourceManager.getStyle("Theme.Dialog"));
		}
		scheduledRecordingStartedDlg.setAdjustLayoutWidth(appDelegate.getScreenOrientation());
		scheduledRecordingStartedDlg.setThemeTitle(getString(BNResourceManager.getString("caption_notice")));
		scheduledRecordingStartedDlg.setThemeMessage(getString(BNResourceManager.getString("message_scheduled_recording_started")));
		scheduledRecordingStartedDlg.setCancelable(false);

		scheduledRecordingStartedDlg.setCanceledOnTouchOutside(false);
		scheduledRecordingStartedDlg.setThemeCancelBtnVisible(false);
		// No buttons; the dialog closes through the count below or when audio or video starts.
		scheduledRecordingStartedDlg.setOKButtonVisible(false);
		scheduledRecordingStartedDlg.show();
		// count to 10 seconds, then dismiss the dialog
		cntHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Each second while countDown is 0..9 adds one and re-posts; at 10 the dialog
				// closes and the count stops at -1, so starting from 0 it closes about ten seconds
				// later.
				if (countDown < 10 && countDown >= 0) {
					countDown++;
					cntHandler.sendEmptyMessageDelayed(0, 1000);

				}

				else if (countDown == 10) {
					dismissScheduledRecordingStartedDlg();
					countDown = -1;
				}

				else if (isDismissed == true) {
					countDown = -1;
				}
			}
		};
		cntHandler.sendEmptyMessage(0);
	}

	public void showChannelChangedByOthersDlg() {
		// Resets the shared count and dismissed flag before the handler starts.
		isDismissed = false;
		countDown = 0;
		String msg = getString(BNResourceManager.getString("message_channel_changing_by_other"));

		if (channelChangingDialog == null) {
			channelChangingDialog = new ThemeAlertDialog(mParentActivity, BNResourceManager.getStyle("Theme.Dialog"));
		}
		channelChangingDialog.setAdjustLayoutWidth(appDelegate.getScreenOrientation());
		channelChangingDialog.setThemeTitle(getString(BNResourceManager.getString("caption_notice")));
		channelChangingDialog.setThemeMessage(msg);
		channelChangingDialog.setCancelable(false);
		channelChangingDialog.setCanceledOnTouchOutside(false);
		channelChangingDialog.setThemeCancelBtnVisible(false);
		channelChangingDialog.setOKButtonVisible(false);
		channelChangingDialog.show();

		// count to 10 seconds, then dismiss the dialog
		cntHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if (countDown < 10 && countDown >= 0) {
					countDown++;
					cntHandler.sendEmptyMessageDelayed(0, 1000);

				}

				else if (countDown == 10) {
					dismissChannelChangedByOhtersDlg();
					countDown = -1;
				}

				else if (isDismissed == true) {
					countDown = -1;
				}
			}
		};
		cntHandler.sendEmptyMessage(0);

	}

	public void dismissScheduledRecordingStartedDlg() {
		scheduledRecordingStartedDlg.dismiss();
		// Marks the notice closed for the count handler.
		isDismissed = true;
	}

	public void dismissChannelChangedByOhtersDlg() {
		channelChangingDialog.dismiss();

		isDismissed = true;
	}

	/**
	 * Shown after a storage-lack stop that kept the recording.
	 */
	public void showStorageShotAndRecordSuccessDlg() {
		if (themeAlertDialog == null) {
			themeAlertDialog = new ThemeAlertDialog(mParentActivity, BNResourceManager.getStyle("Theme.Dialog"));
		}
		themeAlertDialog.setAdjustLayoutWidth(appDelegate.getScreenOrientation());
		themeAlertDialog.setThemeTitle(getString(BNResourceManager.getString("caption_insufficient_storage")));
		themeAlertDialog.setThemeMessage(getString(BNResourceManager.getString("message_record_stopped_storage")));
		themeAlertDialog.setBtn_submitText(getString(BNResourceManager.getString("caption_ok")));
		themeAlertDialog.setThemeCancelBtnSettext(getString(BNResourceManager.getString("caption_cancel")));
		themeAlertDialog.setThemeCancelBtnVisible(false);
		themeAlertDialog.setOKButtonVisible(true);
		themeAlertDialog.setOKButtonListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				themeAlertDialog.dismiss();
			}
		});
		themeAlertDialog.show();
	}

	/**
	 * Shown when a storage-lack stop discarded a recording under 10 s, and when prepareRecord
	 * fails for storage reasons.
	 */
	public void showStorageShotAndRecordFailDlg() {
		if (themeAlertDialog == null) {
			themeAlertDialog = new ThemeAlertDialog(mParentActivity, BNResourceManager.getStyle("Theme.Dialog"));
		}
		themeAlertDialog.setAdjustLayoutWidth(appDelegate.getScreenOrientation());
		themeAlertDialog.setThemeTitle(getString(BNResourceManager.getString("caption_record_failed")));
		themeAlertDialog.setThemeMessage(getString(BNResourceManager.getString("message_record_failed_storage_min_dur")));
		themeAlertDialog.setThemeCancelBtnVisible(false);
		themeAlertDialog.setOKButtonVisible(true);
		themeAlertDialog.setOKButtonListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				themeAlertDialog.dismiss();
			}
		});
		themeAlertDialog.show();
	}

	/**
	 * Uses the same title and message as the storage failure dialog.
	 */
	public void showFirstPositionNotAllowedToDeleteDlg() {
		if (themeAlertDialog == null) {
			themeAlertDialog = new ThemeAlertDialog(mParentActivity, BNResourceManager.getStyle("Theme.Dialog"));
		}
		themeAlertDialog.setAdjustLayoutWidth(appDelegate.getScreenOrientation());
		themeAlertDialog.setThemeTitle(getString(BNResourceManager.getString("caption_record_failed")));
		themeAlertDialog.setThemeMessage(getString(BNResourceManager.getString("message_record_failed_storage_min_dur")));
		themeAlertDialog.setThemeCancelBtnVisible(false);
		themeAlertDialog.setOKButtonVisible(true);
		themeAlertDialog.setOKButtonListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				themeAlertDialog.dismiss();
			}
		});
		themeAlertDialog.show();
	}

	/**
	 * Shown when the storage folder goes away during recording.
	 */
	public void showSDCardEjectedAndRecordFailDlg() {
		if (themeAlertDialog == null) {
			themeAlertDialog = new ThemeAlertDialog(mParentActivity, BNResourceManager.getStyle("Theme.Dialog"));
		}
		themeAlertDialog.setAdjustLayoutWidth(appDelegate.getScreenOrientation());
		themeAlertDialog.setThemeTitle(getString(BNResourceManager.getString("caption_record_failed")));
		themeAlertDialog.setThemeMessage(getString(BNResourceManager.getString("message_record_failed_sdcard")));
		themeAlertDialog.setThemeCancelBtnVisible(false);
		themeAlertDialog.setOKButtonVisible(true);
		themeAlertDialog.setOKButtonListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				themeAlertDialog.dismiss();
			}
		});
		themeAlertDialog.show();
	}

	/**
	 * Shown when recording is requested but the selected storage folder does not exist.
	 */
	public void showSDCardNotExistDlg() {
		if (themeAlertDialog == null) {
			themeAlertDialog = new ThemeAlertDialog(mParentActivity, BNResourceManager.getStyle("Theme.Dialog"));
		}
		themeAlertDialog.setAdjustLayoutWidth(appDelegate.getScreenOrientation());
		themeAlertDialog.setThemeTitle(getString(BNResourceManager.getString("caption_record_failed")));
		themeAlertDialog.setThemeMessage(getString(BNResourceManager.getString("message_record_failed_sdcard_not_exist")));
		themeAlertDialog.setThemeCancelBtnVisible(false);
		themeAlertDialog.setOKButtonVisible(true);
		themeAlertDialog.setOKButtonListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				themeAlertDialog.dismiss();
			}
		});
		themeAlertDialog.show();
	}

	/**
	 * Shown after a file-too-large message stopped the recording.
	 */
	public void showFileToLargeDlg() {
		if (themeAlertDialog == null) {
			themeAlertDialog = new ThemeAlertDialog(mParentActivity, BNResourceManager.getStyle("Theme.Dialog"));
		}
		themeAlertDialog.setAdjustLayoutWidth(appDelegate.getScreenOrientation());
		themeAlertDialog.setThemeTitle(getString(BNResourceManager.getString("caption_stop_record")));
		themeAlertDialog.setThemeMessage(getString(BNResourceManager.getString("message_record_stopped_filesize")));
		themeAlertDialog.setBtn_submitText(getString(BNResourceManager.getString("caption_ok")));
		themeAlertDialog.setThemeCancelBtnSettext(getString(BNResourceManager.getString("caption_cancel")));
		themeAlertDialog.setThemeCancelBtnVisible(false);
		themeAlertDialog.setOKButtonVisible(true);
		themeAlertDialog.setOKButtonListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				themeAlertDialog.dismiss();
			}
		});
		themeAlertDialog.show();
	}

	private void displayHdChannelWarningNotifyDialog() {

		// Shown only while appDelegate allows the HD message.
		boolean showAlert = appDelegate.isHdChannelMsgShow();
		if (showAlert) {
			if (themeAlertDialog == null) {
				themeAlertDialog = new ThemeAlertDialog(mParentActivity, BNResourceManager.getStyle("Theme.Dialog"));
			}

			themeAlertDialog.setAdjustLayoutWidth(appDelegate.getScreenOrientation());
			themeAlertDialog.setOKButtonVisible(true);

			// With a hardware decoder the second button opens codec settings and the message gets
			// an extra hint; otherwise only OK remains.
			if (appDelegate.isHardwareDecoderSupported()) {
				themeAlertDialog.setBtn_submitText(getString(BNResourceManager.getString("message_hd_channel_continue")));
				themeAlertDialog.setThemeCancelBtnSettext(getString(BNResourceManager.getString("message_hd_channel_setting")));
			} else {
				themeAlertDialog.setThemeCancelBtnVisible(false);
			}

			themeAlertDialog.setThemeTitle(getString(BNResourceManager.getString("caption_hd_channel")));

			String hdWarnMessage = getString(BNResourceManager.getString("message_hd_channel_warn"));
			hdWarnMessage += (appDelegate.isHardwareDecoderSupported()) ? getString(BNResourceManager.getString("message_hd_channel_warn_append_hwdecoder")) : "";
			themeAlertDialog.setThemeMessage(hdWarnMessage);

			// 0 is View.VISIBLE; a checked box on OK turns later warnings off through appDelegate,
			// and the option is hidden again afterwards.
			themeAlertDialog.setVisibleShowAgainOption(0);
			themeAlertDialog.setOKButtonListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (themeAlertDialog.isShowAgainOptionChecked()) {
						appDelegate.setIsHdChannelShow(false);
					}
					themeAlertDialog.dismiss();
					themeAlertDialog.setVisibleShowAgainOption(View.GONE);
				}
			});

			if (appDelegate.isHardwareDecoderSupported()) {
				themeAlertDialog.setCancelButtonListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (mParentActivity != null) {
							mParentActivity.popupHardwareCodecSettingActivity();
						}
						themeAlertDialog.dismiss();
					}
				});
			}

			themeAlertDialog.show();
		}
	}

	/**
	 * On success updates the flags, the program entry, both sets of buttons and status 2, and
	 * stops the position poll; a failure changes nothing.
	 */
	private void pauseRecordedFilePlay() {
		if (false == engine.pauseFilePlay()) {
			BNLogger.e(TAG, "file-pause failed");
		} else {
			isFilePlaying = false;
			isFilePaused = true;
			FileProgram pgm = appDelegate.getCurrentFile();
			pgm.setPaused(true);
			pgm.setPlaying(false);
			Util.setViewVisibility(overlayStartBtn, View.VISIBLE);
			Util.setViewVisibility(overlayPauseBtn, View.GONE);

			globalPlayerState.setVisibilityPlayButton(View.VISIBLE);
			globalPlayerState.setVisibilityPauseButton(View.GONE);

			appDelegate.setFilePlayStatus(2);
			handleRemoveOSDMsgStart();
			handleFileModeStop();

		}
	}

	/**
	 * Mirror of the pause: status 1, and the one-second position poll resumes.
	 */
	private void resumeRecordedFile() {
		BNLogger.FUNCTION_START(TAG);
		if (false == engine.resumeFilePlay()) {
			BNLogger.e(TAG, "file-resume failed");
		} else {
			isFilePlaying = true;
			isFilePaused = false;
			FileProgram pgm = appDelegate.getCurrentFile();
			pgm.setPaused(false);
			pgm.setPlaying(true);
			Util.setViewVisibility(overlayStartBtn, View.GONE);
			Util.setViewVisibility(overlayPauseBtn, View.VISIBLE);

			globalPlayerState.setVisibilityPlayButton(View.GONE);
			globalPlayerState.setVisibilityPauseButton(View.VISIBLE);

			appDelegate.setFilePlayStatus(1);
			handleRemoveOSDMsgStart();
			handleFileModeStart();
		}
	}

	/**
	 * Seeks only in a running or paused file: a running one is paused first, a stopped one is
	 * ignored. Positions are converted to seconds and kept 10 s before the end, so 95000 ms in a
	 * 100000 ms file becomes 95 s, then 90 s, before playback restarts.
	 */
	private void jumpToRecordedFilePlay(int pos) {
		BNLogger.FUNCTION_START(TAG, pos);

		FileProgram pgm = appDelegate.getCurrentFile();
		if (null == pgm) {
			BNLogger.e(TAG, "fail to get current file");
		} else {
			if (true == isFilePlaying) {
				// state is running
				if (false == engine.pauseFilePlay()) {
					BNLogger.e(TAG, "file-pause failed");
					return;
				}
			} else {
				if (false == pgm.isPaused()) {
					// program is not paused. (may be stopped)
					BNLogger.w(TAG, "User request seek. but play finished. ignore");
					return;
				}
			}

			long posToJump = pos;
			long dur = pgm.getRecordDurationMilli();
			// Without a known duration the engine keeps its current position.
			if (0 < dur) {
				// convert to sec.
				posToJump = posToJump / 1000;
				dur = dur / 1000;
				// keep the position at least 10 sec before the end
				if (dur - 10 < posToJump) {
					posToJump = dur - 10;
				}
				BNLogger.i(TAG, "File's dur is vaild. p%d, d%d", posToJump, dur);
				if (false == engine.setPositionFilePlay(posToJump)) {
					BNLogger.e(TAG, "move file position failed");
					return;
				}
			}

			if (false == engine.restartFilePlay()) // file start
			{
				BNLogger.e(TAG, "file-restart failed");
			} else // success to start
			{
				Util.setViewVisibility(overlayStartBtn, View.GONE);
				Util.setViewVisibility(overlayPauseBtn, View.VISIBLE);

				globalPlayerState.setVisibilityPlayButton(View.GONE);
				globalPlayerState.setVisibilityPauseButton(View.VISIBLE);

				appDelegate.setFilePlayStatus(1);
				// On start restore the current program status
				isFilePlaying = true;
				pgm.setPaused(false);
				pgm.setPlaying(true);
				handleFileModeStart();
				BNLogger.FUNCTION_RETURN(TAG);
				return;
			}
		}

	}

	/**
	 * Tells showStopRecordDlg what to do once recording has stopped.
	 */
	public enum StopRecordDialogOption {
		Vanilla,//general
		FromChannelEdit, //moving to channel order edit layout
		FromSelectCountry, //moving to selecting country layout
		FromAppendScan,
		FromManualScan,
		FromBackKey,
		FromTimeShift,
		FromChannelList, //a channel or recording picked in the list of the tab shown
	}


	public void displayCurrentTime() {
		// "HH:mm" or "h:mm a", following the system 24-hour setting.
		long timestamp = System.currentTimeMillis();
		Date date = new Date(timestamp);

		SimpleDateFormat formatter;

		if (DateFormat.is24HourFormat(getActivity()))
		{
			formatter = new SimpleDateFormat("HH:mm");
			overlayTime.setText(formatter.format(date));
		}
		else
		{
			formatter = new SimpleDateFormat("h:mm a");
			overlayTime.setText(formatter.format(date));
		}
	}



	/**
	 * Starts a recorded file: leaves broadcast mode if needed, makes the file current, prepares
	 * it, seeks near the last position and starts it. The tune timeout armed here ends the attempt
	 * if no start follows.
	 */
	public void startFilePlay( int index )
	{
		int retSuccess;

		BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0].getMethodName());

		if (! overlayStartBtn.isEnabled()) {
			overlayStartBtn.setEnabled(true);
		}

		lastAirTimeMilli = 0;
		currentAirTime = 0;
		isFirstStarted = true;


		mParentActivity.removeChannelSwipeCallback();

		// From broadcast, handlers are swapped with air mode off, the engine stops and switches to
		// stream mode 2; from another file, that file is stopped and its position saved.
		if (appDelegate.isSBMain()) {
			removePlayerEventHandler();

			appDelegate.setAirPlaymode(false);

			addPlayEventHandler();

			engineStop(false);

			engine.switchStreamMode(2);
			appDelegate.setIsSBMain(false);
			setFileModeVisibility();

		}
		else {
			stopRecordedFilePlay();
		}

		// 8 is View.GONE.
		Util.setViewVisibility(overlayScheduleRecImage, 8);
		Util.setViewVisibility(overlayTvSignal, 8);
		Util.setViewVisibility(overlayTvBattery, 8);
		Util.setViewVisibility(mFileOnlyView, 8);
		isInitFilePlay = true;

		// pendingChIndex holds the file index here.
		pendingChIndex = index;
		appDelegate.setCurrentFlIndex(pendingChIndex);
		mParentActivity.getMContentView().getChannelListFragment().updateDisplay( 3 );

		//get selected Record file
		FileProgram selectedFile = appDelegate.getCurrentFile();
		String filepath = appDelegate.composeRecordingFilePlayString(selectedFile);
		BNLogger.v(TAG, "playing file: " + filepath);

		markBufferingStarted();

		postTuneTimeoutTimerStart();

		text_overlayProgramTitle.setText(selectedFile.getChannelName());
		if(selectedFile.isEmptyEpg()) {
			text_overlayChannelTitle.setText(getString(BNResourceManager.getString("caption_unknown")));
			text_overlayProgramDateTime.setText("--:--:--~--:--:--");
		} else {
			text_overlayChannelTitle.setText(selectedFile.getProgramName());
			text_overlayProgramDateTime.setText( new StringBuilder( Util.getHMString( selectedFile.getEpgStartTime())).append("~").append(Util.getHMString(selectedFile.getEpgEndTime())).toString() );
		}

		updateIplate(selectedFile);

		String countryCode = appDelegate.getSelectedCountryCode();
		// The buffering time comes from the selected country.
		int bufferingTime = CountryBufferingTimeInfo.getPESBufferingTime_Milli( countryCode );
		retSuccess = engine.setPESBufferingTimeConfig(bufferingTime);

		BNLogger.v(TAG, "#### BRENGINE-setPESBufferingTimeConfig() #### selected country=" + countryCode +
                ", bufferingTime=" + bufferingTime + ", success=" + retSuccess);

		String composed = appDelegate.composeRecordingFilePlayString(selectedFile);
		BNLogger.w("DEBUG", "selected filed : {%s} / composed : {%s}", selectedFile, composed);


		// A failed prepare shows the failure overlay and stops.
		if (false == engine.prepareFilePlay(composed)) {
 			markBufferingFailed();
			BNLogger.v(TAG, "prepareFilePlay failed");
			return;
		}

		long lastPos = selectedFile.getLastPlayPosition();
		BNLogger.i(TAG, "PPP: File\'s last pos %d", lastPos);

		// Resume point: with under 10 s left it starts 13 s before the end, else 10 s before the
		// saved position, never below 0. A 600000 ms file saved at 595000 resumes at 587000; saved
		// at 300000 it resumes at 290000.
		if ( selectedFile.getRecordDurationMilli() - lastPos < 10000 ) {
			// If the last position is near the end, start 13 seconds before the end.
			lastPos = selectedFile.getRecordDurationMilli() - 13000;
		} else {
			lastPos = lastPos - 10000;
		}

		if (lastPos < 0) {
			lastPos = 0;
		}

		BNLogger.i(TAG, "PPP: File\'s last pos %d", lastPos);

		// If position is 0, there is no need to seek position.
		if ( 0 < lastPos ) {
			long position_sec = lastPos / 1000;
			BNLogger.i(TAG, "PPP: File\'s dur is vaild. %d", position_sec);

			// The engine takes seconds; if that seek fails, play starts from 0.
			if (! engine.setPositionFilePlay( position_sec )) {
				BNLogger.v(TAG, "PPP: startFilePlay failed. retry from the start.");
				if (! engine.setPositionFilePlay( 0 ))
				{
					markBufferingFailed();
					BNLogger.e(TAG, "PPP: move file position failed.");
                    return;
				}
			}
		}


		// On failure nothing else changes here; the tune timeout later resets the file overlay.
		if (false == engine.startFilePlay()) {
			BNLogger.v(TAG, "PPP: startFilePlay failed");
			return;
		} else {
			appDelegate.setFilePlayStatus(1);
		}

		isFilePlaying = true;
		isFilePaused = false;
	}



	private void setInitValue(int index)
	{

		// From file mode, stops the file, swaps handlers with air mode on and switches the engine
		// to stream mode 1.
		if(!appDelegate.isSBMain()) {
			stopRecordedFilePlay();

			removePlayerEventHandler();

			appDelegate.setAirPlaymode(true);

			addPlayEventHandler();

			engine.switchStreamMode(1);
			appDelegate.setIsSBMain(true);
		}

		setAirModeVisibility();

		lastAirTimeMilli = 0;
		currentAirTime = 0;
		isFirstStarted = true;
		// Clears the receive flags so the bottom bar waits for both reports, and blocks start
		// handling until the tune call.
		surfaceReceive = false;
		dataReceive = false;
		tuningProc = true;

		isEnableRecord_Signal = false;
		overlayRecordBtn.setEnabled(false);
		overlayRecordBtn.setImageResource(BNResourceManager.getDrawable("btn_rec_d"));

		globalPlayerState.setEnableRecordButton(false);

		pendingChIndex = index;
		// Commits the index right away so getCurrentChannel returns the new channel.
		appDelegate.setCurrentChInfo(pendingChIndex);
		mParentActivity.getMContentView().getChannelListFragment().updateDisplay( appDelegate.getSelectedPlayType() );

		// removePlayerEventHandler empties the overlay lists, so they are refilled here when
		// empty.
		if (overlayChannelListAdapterTv.getCount() == 0) {
			overlayChannelListAdapterTv.setArrayList(appDelegate.getChannelList(1));
			horizontalVideolistview.setAdapter(overlayChannelListAdapterTv);
			overlayChannelListAdapterTv.reloadData();
		}
		if (overlayChannelListAdapterRadio.getCount() == 0) {
			overlayChannelListAdapterRadio.setArrayList(appDelegate.getChannelList(2));
			horizontalRadiolistview.setAdapter(overlayChannelListAdapterRadio);
			overlayChannelListAdapterRadio.reloadData();
		}
	}

	/**
	 * Starts a live channel by index; returns false for a negative index or a missing channel,
	 * true once the stop or tune has been requested.
	 */
	public boolean startPlay( int index )
	{
		TvnbChannel selectedChannel;
		TvnbEpgProgram epgProgram;
		long startTime;
		long endTime;

		BNLogger.i(TAG, "startPlay() called.");


		if (index < 0) {
			return false;
		}

		// Leaves recording playback mode first.
		if (appDelegate.isLeoStoragePlaying()) {
			appDelegate.setLeoStoragePlaying( false );
			isLeoStoragePaused = false;
		}

		if ( mParentActivity != null )
		{
			mParentActivity.removeChannelSwipeCallback();
		}

		setInitValue(index);

		BNLogger.i(TAG, "startPlay() called");
		selectedChannel = appDelegate.getCurrentChannel();

		if (selectedChannel == null) {
			BNLogger.i(TAG, "startPlay(). selectedChannel is null.");
			return false;
		}

		markBufferingStarted();

		postTuneTimeoutTimerStart();

		text_overlayChannelTitle.setText(selectedChannel.getName());
		globalPlayerState.setIplateChannelName(text_overlayChannelTitle.getText()) ;

		Util.setViewVisibility(mFileOnlyView, 8);

		if(appDelegate.getSelectedTabType() == 1)
		{
			Util.setViewVisibility(overlayChannelTvBtn, 0);
			Util.setViewVisibility(overlayChannelRadioBtn, 8);
			Util.setViewVisibility(horizontalVideolistview, 0);
			Util.setViewVisibility(horizontalRadiolistview, 8);
		}
		else if(appDelegate.getSelectedTabType() == 2)
		{
			Util.setViewVisibility(overlayChannelTvBtn, 8);
			Util.setViewVisibility(overlayChannelRadioBtn, 0);
			Util.setViewVisibility(horizontalVideolistview, 8);
			Util.setViewVisibility(horizontalRadiolistview, 0);
		}

		overlayChannelListAdapterRadio.reloadData();
		overlayChannelListAdapterTv.reloadData();

		BNLogger.i(TAG, "startPlay() called");
		epgProgram = appDelegate.getCurrentEpgProgram( appDelegate.getCurrentChIndex(), appDelegate.getSelectedPlayType() );


		if (epgProgram != null)
		{
			// EPG times are moved by the time-shift offset for display.
			startTime = epgProgram.getStartTimeInMilli() - appDelegate.getShiftedTime(); // epg 시작시간을 기록 시작 시간으로 바꿈.
			endTime = epgProgram.getEndTimeInMilli() - appDelegate.getShiftedTime(); // epg 끝시간을 기록 끝나는 시간으로 바꿈.

			text_overlayProgramTitle.setText(epgProgram.getName());
			text_overlayProgramDateTime.setText( new StringBuilder(epgProgram.getStartTimeHHMMStr(startTime)).append("~").append( epgProgram.getEndTimeHHMMStr( endTime ) ).toString() );
		}
		else
		{
			text_overlayProgramTitle.setText("");
			text_overlayProgramDateTime.setText("");
		}

		updateIplate(epgProgram);

		// engineStop returns true only when it stopped a playing engine; the tune then happens
		// when the stop message with arg2 0 arrives, using the kept pendingChIndex. If nothing was
		// playing or the stop timed out, the channel is tuned at once.
		if( !engineStop(true) ) {
			tuneChannel();
			BNLogger.i(TAG, "startPlay() tuneChannel called");
		}

		BNLogger.i(TAG, "startPlay() called");
		return true;

	}

	public boolean refreshOverlayChannelList() {
		overlayChannelListAdapterTv.setArrayList(appDelegate.getChannelList(1));
		horizontalVideolistview.setAdapter(overlayChannelListAdapterTv);
		overlayChannelListAdapterTv.reloadData();
		overlayChannelListAdapterRadio.setArrayList(appDelegate.getChannelList(2));
		horizontalRadiolistview.setAdapter(overlayChannelListAdapterRadio);
		overlayChannelListAdapterRadio.reloadData();
		return true;
	}

	/**
	 * Stops the engine and polls: true once it has stopped, false if it was not playing or still
	 * plays after 3000 ms, which is 30 polls of 100 ms. isContinuePlay false also clears
	 * pendingChIndex.
	 */
	public boolean engineStop( boolean isContinuePlay )
	{
		BNLogger.FUNCTION_START(TAG,"engineStop()");

		int totalSleepTime = 0;
		T1Status st = new T1Status();


		if ( ! isContinuePlay ) {
			pendingChIndex = -1;
		}

		engine.getStatus(st);

		if (st.isPlaying) {

			do {
				engine.stop();

				Util.Sleep(100);
				totalSleepTime += 100;

				if (totalSleepTime >= 3000) {
					BNLogger.i(TAG, "timeout occurred");
					return false;
				}
				engine.getStatus(st);

			} while ( st.isPlaying );
			BNLogger.FUNCTION_RETURN(TAG,"engineStop()");
			return true;
		}
		return false;
	}

	public void stopPlay( boolean isAbnomal )
	{
		// During recording the stop goes through the stop-record dialog.
		if( recording )
			showStopRecordDlg(null, isAbnomal, null, StopRecordDialogOption.Vanilla);
		else
		{
			BNLogger.i(TAG, "Call engineStop(). ...6...");
			engineStop(true);
		}
	}

	public void stopRecordedFilePlay()
	{
		BNLogger.FUNCTION_START(TAG);
		FileProgram pgm = appDelegate.getCurrentFile();
		// Only a playing or paused file is stopped; its position, engine seconds times 1000, is
		// saved as the resume point.
		if (pgm != null && (pgm.isPlaying() || pgm.isPaused()) ) {

			pgm.setLastPlayPosition( engine.getPositionFilePlay() * 1000 );
			BNLogger.w("DEBUG", "stopFilePlay");

			if (false == engine.stopFilePlay())
			{
				BNLogger.e(TAG, "file-stop failed" );
				return;
			} else {
				isFilePlaying = false;
				pgm.setPlaying(false);
				pgm.setPaused(false);
				appDelegate.setFilePlayStatus(2);
				appDelegate.saveRecordFileList();
				handleFileModeStop();

				Util.setViewVisibility(mAudioOnlyView, 8);
				Util.setViewVisibility(mFileOnlyView, 0);
			}
		}
	}


	/**
	 * Runs when a file reaches its end: the bar is set full, the resume point reset to 0, and the
	 * file marked watched and completed before the list is saved.
	 */
	private void finishRecordedFilePlay()
	{
		BNLogger.FUNCTION_START(TAG);
		if ( false == engine.stopFilePlay() )
		{
			BNLogger.e(TAG, "stop-file failed" );
			return;
		} else {
			overlay_file_current_time.setText(Util.getDurationHMSString(seek_bar.getMax()));
			seek_bar.setProgress(seek_bar.getMax());

			globalPlayerState.setStartTime(overlay_file_current_time.getText());
			globalPlayerState.setFilePlayProgress(seek_bar.getProgress());

			isFilePlaying = false;
			appDelegate.setFilePlayStatus(3);
			mParentActivity.getMContentView().getChannelListFragment().updateDisplay( 3 );

			FileProgram pgm = appDelegate.getCurrentFile();
			pgm.setLastPlayPosition(0);
			pgm.setPaused(false);
			pgm.setPlaying(false);
			pgm.setWatched(true);
			pgm.setWatchCompleted(true);
			appDelegate.saveRecordFileList();
			handleFileModeStop();

			handleRemoveOSDMsgStop();
			Util.setViewVisibility(mFileOnlyView, 0);
			Util.setViewVisibility(overlayStartBtn, 0);
			Util.setViewVisibility(overlayPauseBtn, 8);

			globalPlayerState.setVisibilityPlayButton(0);
			globalPlayerState.setVisibilityPauseButton(8);

			Util.setViewVisibility(mAudioOnlyView, 8);
			BNLogger.FUNCTION_RETURN(TAG);
		}
	}

	/**
	 * Tunes appDelegate's current channel; a null channel does nothing.
	 */
	public void tuneChannel( )
	{
		int retSuccess;
		String tuneString;
		TvnbChannel channel;

		channel = appDelegate.getCurrentChannel();

		if (channel == null) return;

		try {

			String countryCode = appDelegate.getSelectedCountryCode();
			int bufferingTime = CountryBufferingTimeInfo.getPESBufferingTime_Milli( countryCode );
			retSuccess = engine.setPESBufferingTimeConfig(bufferingTime);

			BNLogger.v(TAG, "#### BRENGINE-setPESBufferingTimeConfig() #### selected country=" + countryCode + ", bufferingTime=" + bufferingTime + ", success=" + retSuccess);

			tuneString = channel.getKey().toTuneString();
			BNLogger.v(TAG, "#### BRENGINE-TUNE() #### tune parms=" + tuneString );

			// The tune string is prefixed by the debug file path from BREngineAdapter.
			engine.tune( BREngineAdapter.getDebugFilePath() + tuneString );

			// tuningProc is cleared only after a tune call that did not throw.
			tuningProc = false;

		} catch (Exception e) {
			BNLogger.e(TAG,"#### BRENGINE-TUNE() #### error msg=%s", e.getMessage());
		}

	}

	/**
	 * Does nothing when the handlers are already registered.
	 */
	public void addPlayEventHandler()
	{
		if( addEngineCount == 0 ) {
			// The diagnostics area and its one-second ticker run only in air mode with QA support.
			if (appDelegate.isAirPlaymode()) {
				if (appDelegate.isQASupport()) {
					Util.setViewVisibility(QASupportArea, 0);
					QASupportMsg.removeMessages(0);
					QASupportMsg.sendEmptyMessageDelayed(0, 1000);

				}
				Util.setViewVisibility(bottomBar, 8);
				Util.setViewVisibility(mFileOnlyView, 8);
			}

			if (playerTimer == null)
			{
				playerTimer = new Timer();

				setTimerTask();

				currentAirTime=0;
				// The UI tick starts after one second and repeats every second at a fixed rate.
				playerTimer.scheduleAtFixedRate(TivitTimerTask, 1000, 1000);
			}

			// Both handlers receive engine messages, so message 1002 reaches each of them.
			engine.addEventHandler(engineHandler);
			engine.addEventHandler(timeShiftHandler);

			tryToTuneCount = 0;
			addEngineCount++;
		}
	}

	/**
	 * Undoes addPlayEventHandler once: outside air mode the engine goes back to stream mode 1; the
	 * timer, spinner, overlays, tune timeout, handlers and timeshift loop stop, and the overlay
	 * channel lists are emptied.
	 */
	public void removePlayerEventHandler()
	{
		if( addEngineCount != 0 )
		{
			addEngineCount--;
			if (appDelegate.isAirPlaymode()) {

				if (appDelegate.isQASupport()) {
					Util.setViewVisibility(QASupportArea, 8);
					QASupportMsg.removeMessages(0);
				}

			}
			else {
				Util.setViewVisibility(overlayTvSignal, 0);
				if( Constants.getPackageId()== Constants.PACKAGE_ID.EU_DVBT_WIFI ) {
					Util.setViewVisibility(overlayTvBattery, 0);
				}
				else {
					Util.setViewVisibility(overlayTvBattery, 8);
				}
				engine.switchStreamMode(1);//2 is file, 1 is broadcast
				appDelegate.setIsSBMain(true);//setting appdelegate

			}

			if (playerTimer != null) {
				playerTimer.cancel();
				TivitTimerTask.cancel();
				playerTimer = null;
				TivitTimerTask = null;
			}

			if (loading_spinner != null) {
				loading_spinner.clearAnimation();
			}

			hideWeakSignalView();
			hideSplashView();
			cancelTuneTimeoutTimer();

			bPreparingPlay = false;

			engine.removeEventHandler(engineHandler);
			engine.removeEventHandler(timeShiftHandler);
			removeTimeshiftHandler();
			addEngineCount = 0;

			overlayChannelListAdapterTv.setArrayList(new ArrayList<TvnbChannel>());
			overlayChannelListAdapterTv.reloadData();
			overlayChannelListAdapterRadio.setArrayList(new ArrayList<TvnbChannel>());
			overlayChannelListAdapterRadio.reloadData();
		}
	}

    /**
     * Puts the screen into loading state: splash shown, bottom bar hidden, overlay timeout armed;
     * in background play mode on API 11 and later the multi-window buttons stay disabled until
     * buffering ends.
     */
    public void markBufferingStarted()
	{
		bPreparingPlay = true;

		if (appDelegate.isAirPlaymode()) {
			hideWeakSignalView();


		}

		setBottomBarVisible(false);
		handleRemoveOSDMsgStart();
		showSplashView();

		if (Build.VERSION.SDK_INT > 10) {
			if (appDelegate.getBackgroundPlayMode()) {
				mParentActivity.setAllMultiWindowButtonsEnabled(false);
			}
		}

	}

	public void markBufferingEnded()
	{
		// Runs once per start attempt; repeated start messages return here without effect.
		if (isFirstStarted) {
			if (!appDelegate.isAirPlaymode()) {

				// The first file start sets the seek bar to the duration in milliseconds, starts
				// the position poll at once and shows pause.
				if (isInitFilePlay) {

					FileProgram fileProgram = appDelegate.getCurrentFile();
					if (fileProgram == null) {
						return;
					}

					seek_bar.setMax((int)fileProgram.getRecordDurationMilli());
					globalPlayerState.setFilePlayMax(seek_bar.getMax());
					handleFileModeMsg.removeMessages(0);
					handleFileModeMsg.sendEmptyMessageDelayed(0, 0);

					Util.setViewVisibility(overlayStartBtn, 8);
					Util.setViewVisibility(overlayPauseBtn, 0);

					globalPlayerState.setVisibilityPlayButton(8);
					globalPlayerState.setVisibilityPauseButton(0);

					overlay_file_duration_time.setText(fileProgram.getRecordDurationHHMMStr());
					globalPlayerState.setEndTime(overlay_file_duration_time.getText());
					isInitFilePlay = false;

					appDelegate.getCurrentFile().setPlaying(true);
					appDelegate.getCurrentFile().setWatched(true);
					appDelegate.saveRecordFileList();
				}
				isFilePlaying = true;
			}

			isFirstStarted = false;
        	bPreparingPlay = false;
			mParentActivity.setMenuScanChannelsEnable();
			setBottomBarVisible(true);
			hideWeakSignalView();
			hideSplashView();

			if (Build.VERSION.SDK_INT > 10) {
				if (appDelegate.getBackgroundPlayMode()) {
					mParentActivity.setAllMultiWindowButtonsEnabled(true);
				}
			}
		}
	}

	public void showCaptionView()
	{
		mCaptionViewL.setVisibility(View.VISIBLE);
	}

    public void hideCaptionView() {
        mCaptionViewL.setVisibility(View.GONE);
    }

    /**
     * Shows a recorded file's details and bar without playing; with no current file the overlay is
     * cleared.
     */
    public void setFileInitUI() {

        final FileProgram fileProgram = appDelegate.getCurrentFile();
        Util.setViewVisibility(mFileOnlyView, View.VISIBLE);
        Util.setViewVisibility(bottomBar, View.VISIBLE);
        mParentActivity.getMContentView().getChannelListFragment().updateDisplay(3);

        if(fileProgram == null) {
            setInitRecordFileInfo();
        } else {
            seek_bar.setMax((int) fileProgram.getRecordDurationMilli());
            int pos = (int) fileProgram.getLastPlayPosition();
            // A saved position of 0 draws the bar full.
            if (pos == 0)
                pos = (int) fileProgram.getRecordDurationMilli();
            seek_bar.setProgress(pos);

            globalPlayerState.setFilePlayMax(seek_bar.getMax());
            globalPlayerState.setFilePlayProgress(seek_bar.getProgress());
            showPlayButton();

            text_overlayChannelTitle.setText(fileProgram.getChannelName());
            if (fileProgram.isEmptyEpg()) {
                text_overlayProgramTitle.setText(getString(BNResourceManager.getString("caption_unknown")));

                text_overlayProgramDateTime.setText("--:--:--~--:--:--");
            } else {
                text_overlayProgramTitle.setText(fileProgram.getProgramName());
                text_overlayProgramDateTime.setText(Util.getHMString(fileProgram.getEpgStartTime()) + "~" + Util.getHMString(fileProgram.getEpgEndTime()));
            }

            overlay_file_current_time.setText(Util.getDurationHMSString(pos));

            overlay_file_duration_time.setText(fileProgram.getRecordDurationHHMMStr());
            globalPlayerState.setStartTime(overlay_file_current_time.getText());
            globalPlayerState.setEndTime(overlay_file_duration_time.getText());
        }
    }

    public void showPlayButton() {
        Util.setViewVisibility(overlayStartBtn, View.VISIBLE);
        Util.setViewVisibility(overlayPauseBtn, View.GONE);
        globalPlayerState.setVisibilityPlayButton(View.VISIBLE);
        globalPlayerState.setVisibilityPauseButton(View.GONE);
    }

    /**
     * Releases the receive flags and preparing state; live play shows the weak-signal view, play
     * type 3 resets the file overlay.
     */
    public void markBufferingFailed() {
        dataReceive = true;
        surfaceReceive = true;
        bPreparingPlay = false;
        setBottomBarVisible(true);

        if (appDelegate.getSelectedPlayType() != 3) {
            showWeakSignalView();
            hideSplashView();
        } else {
            setFailFilePlayInfo();
        }
    }

    public void showSplashView() {
        BNLogger.i(TAG, "showSplashView() called.");
        showVideoView();
        // Hiding first makes the spinner visible before the splash reappears.
        this.hideChannelSplashChannelAndProgramName();
        Util.setViewVisibility(mChannelSplashView, View.VISIBLE);

        TextView channelNameTextView = (TextView)mChannelSplashView.findViewById(BNResourceManager.getId("channelName"));
        TextView programNameTextView = (TextView)mChannelSplashView.findViewById(BNResourceManager.getId("programName"));

        // Names come from the current channel and EPG in air mode, else from the current file; a
        // blank program name becomes empty.
        if(appDelegate.isAirPlaymode()) {
            TvnbChannel channel = appDelegate.getCurrentChannel();
            channelNameTextView.setText(channel.getName());

            TvnbEpgProgram p = appDelegate.getCurrentEpgProgram(appDelegate.getCurrentChIndex(), appDelegate.getSelectedPlayType());
            programNameTextView.setText(p != null ? p.getName() : "");
        } else {
            BNLogger.w("DEBUG", "file play mode");
            FileProgram p = appDelegate.getCurrentFile();
            channelNameTextView.setText(p != null ? p.getChannelName() : "");
            String pn = p != null ? p.getProgramName() : "";
            if(TextUtils.isEmpty(pn.trim())) pn = "";
            programNameTextView.setText(pn);
        }
        BNLogger.w("DEBUG", "PASS CHECKER");

        mParentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadAnimation();
            }
        });

        Util.setViewVisibility(mAudioOnlyView, View.GONE);
    }

    public void hideSplashView() {
        // for Swipe Tune
        appDelegate.setSwipeTune(false);

        loading_spinner.clearAnimation();
        Util.setViewVisibility(mChannelSplashView, View.GONE);
        Util.setViewVisibility(mAudioOnlyView, View.GONE);
    }

    /**
     * To display weak signal info while weak signal.
     */
    private void showWeakSignalView() {
        BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0].getMethodName());
        Util.setViewVisibility(mWeakSignalView, View.VISIBLE);
        Util.setViewVisibility(mAudioOnlyView, View.GONE);
    }

    /**
     * Hide weak signal info view.
     */
    private void hideWeakSignalView() {
        Util.setViewVisibility(mWeakSignalView, View.GONE);
        Util.setViewVisibility(mAudioOnlyView, View.GONE);
    }

    /**
     * Air mode shows both channel lists, the signal icon and record controls, and hides the file
     * controls.
     */
    public void setAirModeVisibility() {
        Util.setViewVisibility(overlayTvSignal, View.VISIBLE);
        Util.setViewVisibility(horizontalVideolistview, View.VISIBLE);
        overlayChannelListAdapterTv.reloadData();
        Util.setViewVisibility(horizontalRadiolistview, View.VISIBLE);
        overlayChannelListAdapterRadio.reloadData();
        Util.setViewVisibility(overlayRecordBtn, View.VISIBLE);
        Util.setViewVisibility(overlay_record_time, View.VISIBLE);
        Util.setViewVisibility(overlayStartBtn, View.GONE);
        Util.setViewVisibility(overlayPauseBtn, View.GONE);
        Util.setViewVisibility(overlay_file_play_progress_area, View.GONE);
        globalPlayerState.showAirModeControllers();
    }

    public void setFileModeVisibility() {
        Util.setViewVisibility(overlayTvSignal, View.GONE);
        Util.setViewVisibility(horizontalVideolistview, View.GONE);
        Util.setViewVisibility(horizontalRadiolistview, View.GONE);
        Util.setViewVisibility(overlayChannelTvBtn, View.GONE);
        Util.setViewVisibility(overlayChannelRadioBtn, View.GONE);
        Util.setViewVisibility(overlayRecordBtn, View.GONE);
        Util.setViewVisibility(overlay_record_time, View.GONE);
        Util.setViewVisibility(overlayStartBtn, View.GONE);
        Util.setViewVisibility(overlayPauseBtn, View.VISIBLE);
        Util.setViewVisibility(overlay_file_play_progress_area, View.VISIBLE);
        globalPlayerState.showFileModeControllers();
    }

    public void setLeoPlayingModeVisibility() {
        Util.setViewVisibility(overlayTvSignal, View.GONE);
        Util.setViewVisibility(horizontalVideolistview, View.GONE);
        Util.setViewVisibility(horizontalRadiolistview, View.GONE);
        Util.setViewVisibility(overlayChannelTvBtn, View.GONE);
        Util.setViewVisibility(overlayChannelRadioBtn, View.GONE);
        Util.setViewVisibility(overlayRecordBtn, View.GONE);
        Util.setViewVisibility(overlay_record_time, View.GONE);
        Util.setViewVisibility(overlay_file_play_progress_area, View.GONE);
        Util.setViewVisibility(overlayStartBtn, View.GONE);
        Util.setViewVisibility(overlayPauseBtn, View.GONE);
        bottomBar.setVisibility(View.GONE);
        overlayChannelTvBtn.setVisibility(View.GONE);
        globalPlayerState.showFileModeControllers();
    }

    public void relocateVideoScreen(int screenMaxWidth, int screenMaxHeight) {
        // In fullscreen in portrait, always keep the video's aspect ratio.
        boolean portraitAndFullscreen = false;
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT &&
                mParentActivity.isFullscreen())
            portraitAndFullscreen = true;

        // Outside portrait fullscreen, SCREEN_FIT or an unknown picture size fills the area;
        // otherwise the picture is scaled by the smaller ratio. 720x576 in 1920x1080 gives ratios
        // 2.667 and 1.875, so 1.875 yields 1350x1080.
        if(!portraitAndFullscreen &&
                (sizeMode == SIZE_MODE.SCREEN_FIT || videoScreenSizeFromEngineWidth == 0 || videoScreenSizeFromEngineHeight == 0)) {
            resizeVideoScreen(screenMaxWidth, screenMaxHeight);
        } else {
            double tempRatioWidth = (double)screenMaxWidth / (double)videoScreenSizeFromEngineWidth;
            double tempRatioHeight = (double)screenMaxHeight / (double)videoScreenSizeFromEngineHeight;

            double resizeRatio;
            if (tempRatioWidth > tempRatioHeight) {
                resizeRatio = tempRatioHeight;
            } else {
                resizeRatio = tempRatioWidth;
            }

            int videoScreenWidth = (int)((double)videoScreenSizeFromEngineWidth * resizeRatio);
            int videoScreenHeight = (int)((double)videoScreenSizeFromEngineHeight * resizeRatio);
            resizeVideoScreen(videoScreenWidth, videoScreenHeight);
        }
    }

    private void resizeVideoScreen(int width, int height) {
        // Equal sizes are skipped because setting layout params requests a layout, and every
        // layout fires the listener that calls back here.
        if (mVideoView.getWidth() == width && mVideoView.getHeight() == height)
            return;

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mVideoView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        mVideoView.setLayoutParams(lp);

        if (!mParentActivity.isFullscreen()) {
            // Outside fullscreen the width is remembered; a full-width video is stored as portrait
            // width minus 40 dp, so 1080 - 120 = 960 at density 3.
            if (width >= Util.getPortraitScreenWidth())
                lastVideoScreenWidthInNonFullScreenMode = Util.getPortraitScreenWidth() - getDp(40);
            else
                lastVideoScreenWidthInNonFullScreenMode = width;
        }
    }

    /**
     * Uses mParentScreen's current size as the area.
     */
    public void setVideoScreenSizeWithAspectRatio(float rx, float ry) {
        setVideoScreenSizeWithAspectRatio(mParentScreen.getWidth(), mParentScreen.getHeight(), rx, ry);
    }

    public void setVideoScreenSizeWithAspectRatio(int areaW, int areaH, float rx, float ry) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mVideoView.getLayoutParams();
        float w, h;

        // Fit the width when both the area and the ratio are wider than tall, otherwise fit the height
        if (areaW > areaH && rx > ry) {
            // 1280x720 with 16:9 gives 1280x720; 720x1280 with 16:9 fits the height and gives
            // 2275x1280.
            w = areaW;h = w / rx * ry;
        } else {
            h = areaH;w = h / ry * rx;
        }

        lp.width    = (int) w;
        lp.height   = (int) h;

        BNLogger.w("DEBUG", "w: %f h: %f", w, h);
        mVideoView.setLayoutParams(lp);
    }

    public void applyOrientationLayout( int orientation ) {
        // Landscape counts as fullscreen.
        applyOrientationLayout(orientation == Configuration.ORIENTATION_LANDSCAPE? true : false);
    }

    public void applyOrientationLayout(boolean fullscreen) {
        if(appDelegate == null) return;

        setOverlayLayout( fullscreen );
        setComponentStatusChange( fullscreen );

        // Small screens size from the screen orientation; large screens use display size: portrait
        // fullscreen takes 9/16 of the width as height, non-fullscreen landscape half the width
        // minus 20 dp and portrait the width minus 160 dp, both 9/16 high. 2560 landscape at
        // density 2 gives 1240x697.
        if(!appDelegate.isLargeScreen(getActivity()))
            setScreenSize( !fullscreen ? 1 : Configuration.ORIENTATION_LANDSCAPE );
        else {
            int w = getResources().getDisplayMetrics().widthPixels;
            int h = getResources().getDisplayMetrics().heightPixels;
            int orien = getResources().getConfiguration().orientation;

            if(fullscreen) {
                if(orien == Configuration.ORIENTATION_PORTRAIT) h = (int)(w * 0.5625F);
            } else {
                if(orien == Configuration.ORIENTATION_LANDSCAPE){
                    w = w/2 - getDp(20);
                    h = (int)(w * 0.5625F);
                } else {
                    w -= getDp(160);
                    h = (int)(w * 0.5625F);
                }
            }
            BNLogger.w("DEBUG", "[f:%s, o:%d]w:%d h:%d", fullscreen, orien, w, h);

            setScreenSize(w, h);
        }
        // The overlay is dropped after every layout change.
        setScreenSizeChangeButtonByAutoRotationSettings();

        cancelShowingOSD();
    }

    public void setScreenSizeChangeButtonByAutoRotationSettings() {
        // For phone only, the button is disabled when the auto rotate is on.
        if(!appDelegate.isLargeScreen(mParentActivity)) {
            if(appDelegate.getAutoRotate()) {
                overlayScreenSizeChangeBtn.setEnabled(false);
                overlayScreenSizeChangeBtn.setImageResource(appDelegate.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE ? BNResourceManager.getDrawable("btn_return_from_fullscreen_d") : BNResourceManager.getDrawable("btn_fullscreen_d"));
            }
        }
    }

    // Check HD
    private boolean checkHDChannelPlay() {
        // Always returns true.
        appDelegate.setHdChannelInfoToEngine();
        displayHdChannelWarningNotifyDialog();
        return true;
    }

    // Change layout of UI when change orientation.
    public void setOverlayLayout( boolean fullscreen ){
        if (fullscreen) {
            BNLogger.i(TAG, "Fullscreen : true");

            // In fullscreen tab 3 falls back to the tab of the current play type.
            if(appDelegate.getSelectedTabType() == 3)
                appDelegate.setSelectedTabType(appDelegate.getSelectedPlayType());

            // Play type 3 shows no channel lists.
            if(appDelegate.getSelectedPlayType() != 3) {
                if (appDelegate.getSelectedTabType() == 1) {
                    Util.setViewVisibility(overlayChannelTvBtn, View.VISIBLE);
                    Util.setViewVisibility(overlayChannelRadioBtn, View.GONE);
                    Util.setViewVisibility(horizontalVideolistview, View.VISIBLE);
                    Util.setViewVisibility(horizontalRadiolistview, View.GONE);
                } else if (appDelegate.getSelectedTabType() == 2) {
                    Util.setViewVisibility(overlayChannelTvBtn, View.GONE);
                    Util.setViewVisibility(overlayChannelRadioBtn, View.VISIBLE);
                    Util.setViewVisibility(horizontalVideolistview, View.GONE);
                    Util.setViewVisibility(horizontalRadiolistview, View.VISIBLE);
                }

                overlayChannelListAdapterRadio.reloadData();
                overlayChannelListAdapterTv.reloadData();
            }
            setBottomBarVisible(true);
            overlaySizeModeButton.setVisibility(View.VISIBLE);
            // The size box only works in landscape.
            overlaySizeModeButton.setEnabled(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        } else {
            BNLogger.i(TAG, "Fullscreen : false");
            // Outside fullscreen in broadcast main mode the channel list is refreshed and the
            // bottom bar hidden.
            if(appDelegate.isSBMain()) {
                mParentActivity.getMContentView().getChannelListFragment().reloadData(appDelegate.getSelectedTabType());
                setBottomBarVisible(false);
            }
        }
    }

    // Set component for separating between tablet and phone.
    public void setComponentStatusChange( boolean fullscreen ){
        //tablet does not change.
        if( !appDelegate.isLargeScreen(mParentActivity)){
			//phone shows these only in fullscreen.
            if (fullscreen) {
                text_overlayProgramDateTime.setVisibility(View.VISIBLE);
                text_overlayChannelTitle.setVisibility(View.VISIBLE);
                text_overlayProgramTitle.setVisibility(View.VISIBLE);
            } else {
                text_overlayProgramDateTime.setVisibility(View.GONE);
                text_overlayChannelTitle.setVisibility(View.GONE);
                text_overlayProgramTitle.setVisibility(View.GONE);
            }
        }
        // The icon shows the action the button will take.
        if(fullscreen) overlayScreenSizeChangeBtn.setImageResource(BNResourceManager.getDrawable("small_screen_button"));
        else overlayScreenSizeChangeBtn.setImageResource(BNResourceManager.getDrawable("full_screen_button"));

        // The DVB-T2 logo shows only in fullscreen with the display mode on.
        if(appDelegate.isDVBT2LogoDisplayMode() && fullscreen) {
            dvbt2_logo_layout.setVisibility(View.VISIBLE);
        } else {
            dvbt2_logo_layout.setVisibility(View.GONE);
        }
    }

    public void setScreenSize(int orientation) {
        // Uses the full screen size for the given orientation.
        if( orientation == Configuration.ORIENTATION_LANDSCAPE) relocateVideoScreen(Util.getLandscapeScreenWidth(), Util.getLandscapeScreenHeight());
        else relocateVideoScreen(Util.getPortraitScreenWidth(), Util.getPortraitScreenHeight());
    }

    public void setScreenSize(int w, int h) {
        // A taller-than-wide area is limited to a 4:3 strip: 1080x1920 becomes 1080x810.
        relocateVideoScreen(w, h > w ? (int)(w/4f*3f) : h);
    }

    /**
     * Resets the file overlay after a failed start: timeout cancelled, file stopped, bar at 0 of
     * the file length, or 0 with no file, and play button shown.
     */
    public void setFailFilePlayInfo() {
        cancelTuneTimeoutTimer();

        bPreparingPlay = false;

        stopRecordedFilePlay();

        hideSplashView();

        FileProgram fileProgram = appDelegate.getCurrentFile();

        if(fileProgram != null) {
            seek_bar.setMax((int) fileProgram.getRecordDurationMilli());
            overlay_file_duration_time.setText(fileProgram.getRecordDurationHHMMStr());
        } else {
            seek_bar.setMax(0);
            overlay_file_duration_time.setText("00:00:00");
        }
        globalPlayerState.setEndTime(overlay_file_duration_time.getText());

        seek_bar.setProgress(0);
        overlay_file_current_time.setText("00:00:00");

        globalPlayerState.setFilePlayMax(seek_bar.getMax());
        globalPlayerState.setFilePlayProgress(seek_bar.getProgress());
        globalPlayerState.setStartTime(overlay_file_current_time.getText());

        Util.setViewVisibility(overlayPauseBtn, View.GONE);
        Util.setViewVisibility(mAudioOnlyView, View.GONE);
        Util.setViewVisibility(overlayStartBtn, View.VISIBLE);
        Util.setViewVisibility(mFileOnlyView, View.VISIBLE);
        globalPlayerState.setVisibilityPlayButton(View.VISIBLE);
        globalPlayerState.setVisibilityPauseButton(View.GONE);

        setBottomBarVisible(true);
    }

    /**
     * Empty file overlay with a disabled play button.
     */
    public void setInitRecordFileInfo() {
        seek_bar.setMax(0);
        seek_bar.setProgress(0);
        overlay_file_current_time.setText("00:00:00");
        overlay_file_duration_time.setText("00:00:00");
        globalPlayerState.setStartTime(overlay_file_current_time.getText());
        globalPlayerState.setEndTime(overlay_file_duration_time.getText());
        text_overlayChannelTitle.setText("");
        text_overlayProgramTitle.setText("");
        text_overlayProgramDateTime.setText("");

        Util.setViewVisibility(overlayPauseBtn, View.GONE);
        Util.setViewVisibility(overlayStartBtn, View.VISIBLE);
        overlayStartBtn.setEnabled(false);
    }

    public void setBottomBarVisible(boolean value) {
        // Hiding always works; showing needs landscape on small screens or fullscreen on large
        // ones, unless the app is not in air mode.
        if(!appDelegate.isLargeScreen(getActivity())) {
            if(value) {
                if(appDelegate.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE || !appDelegate.isAirPlaymode())
                    Util.setViewVisibility(bottomBar, View.VISIBLE);
            } else Util.setViewVisibility(bottomBar, View.GONE);
        } else {
            if(value) {
                if (mParentActivity.isFullscreen() || !appDelegate.isAirPlaymode()) Util.setViewVisibility(bottomBar, View.VISIBLE);
            } else
                Util.setViewVisibility(bottomBar, View.GONE);
        }
    }

    /**
     * Restart the tune timeout timer.
     */
    public void postTuneTimeoutTimerStart() {
        // Replaces any pending timeout with a fresh tuneTimeoutMilli delay.
        handler_TuneTimeout.removeMessages(0);
        handler_TuneTimeout.sendEmptyMessageDelayed(0, tuneTimeoutMilli);
    }

    /**
     * Cancel tune timeout timer.
     */
    private void cancelTuneTimeoutTimer() {
        // Also resets the -603 retry count.
        tryToTuneCount = 0;
        handler_TuneTimeout.removeMessages(0);
    }

    public View getMoviePlayerFragmentView(){
        return mRootView;
    }

    // Channel Swipe

    private void channelSwipe(Float velocityX) {

        // for Swipe Tune
        appDelegate.setSwipeTune(true);

        // Negative velocity moves to the next index and wraps to 0 after the last; positive moves
        // back and wraps to the last. With 5 channels, index 4 goes to 0.
        int chIndex = appDelegate.getCurrentChIndex();

        if ( velocityX < 0 ) {
            //UP
            chIndex = chIndex + 1;
            if (chIndex  > (appDelegate.getChannelList(appDelegate.getSelectedPlayType()).size() - 1) ){
                chIndex = 0;
            }
        } else {
            //Down
            chIndex = chIndex - 1;
            if (chIndex < 0 ){
                chIndex = (appDelegate.getChannelList(appDelegate.getSelectedPlayType()).size() - 1);
            }
        }

        startPlay(chIndex);
    }

    public void showOSDForAWhile(){
        // Shows the overlay, pushes the record time below it and arms the 10 s hide.
        showOSD();
        setRecordTextAreaPosition(2);
        handleRemoveOSDMsgStart();
    }

    public void cancelShowingOSD() {
        handleRemoveOSDMsgStop();
        hideOSD();
        setRecordTextAreaPosition(1);
    }

    public void showOSD() {
        Util.setViewVisibility(mOverlayInfoView, View.VISIBLE);
        // System bars follow the overlay.
        mParentActivity.setSystemBarVisibility(true);
    }

	public void hideOSD () {
		Util.setViewVisibility(mOverlayInfoView, View.GONE);
		mParentActivity.setSystemBarVisibility(false);
		// Hiding also closes both lists.
		closeMultiLangList();
		closeSubtitleList();
	}

	public void hideOverlayLists() {
		closeMultiLangList();
		closeSubtitleList();
	}

	private void handleRemoveOSDMsgStart() {
		// Any interaction restarts the 10 s hide delay.
		removeOSDMsg.removeMessages(0);
		removeOSDMsg.sendEmptyMessageDelayed(0, 10000);
	}

	private void handleRemoveOSDMsgStop() {
		removeOSDMsg.removeMessages(0);
	}

	@SuppressWarnings("unchecked")
	public void playerScreenUIUpdater ()	{
		boolean bUiChanged = false;
		// Edit mode always disables the fullscreen button.
		if (appDelegate.isEditMode()) {
			overlayScreenSizeChangeBtn.setEnabled(false);
			overlayScreenSizeChangeBtn.setImageResource(BNResourceManager.getDrawable("btn_fullscreen_d"));
		} else if (appDelegate.getSelectedPlayType() == 3 && !mParentActivity.isFullscreen()) {
			if (appDelegate.getCurrentFlIndex() < 0) {
				overlayScreenSizeChangeBtn.setEnabled(false);
				overlayScreenSizeChangeBtn.setImageResource(BNResourceManager.getDrawable("btn_fullscreen_d"));
				bUiChanged = true;
			} else {
				if (!overlayScreenSizeChangeBtn.isEnabled()) {
					overlayScreenSizeChangeBtn.setEnabled(true);
					overlayScreenSizeChangeBtn.setImageResource(BNResourceManager.getDrawable("full_screen_button"));
					bUiChanged = true;
				}
			}
		} else if (appDelegate.getSelectedPlayType() != 3 && !mParentActivity.isFullscreen()) {
			if (appDelegate.getCurrentChIndex() < 0) {
				overlayScreenSizeChangeBtn.setEnabled(false);
				overlayScreenSizeChangeBtn.setImageResource(BNResourceManager.getDrawable("btn_fullscreen_d"));
				bUiChanged = true;
			} else {
				if (!overlayScreenSizeChangeBtn.isEnabled()) {
					overlayScreenSizeChangeBtn.setEnabled(true);
					overlayScreenSizeChangeBtn.setImageResource(BNResourceManager.getDrawable("full_screen_button"));
					bUiChanged = true;
				}
			}
		}
		// The auto-rotate rule is rechecked only when this tick changed the button.
		if (bUiChanged) setScreenSizeChangeButtonByAutoRotationSettings();
		if (appDelegate.getSelectedPlayType() != 3) {
			boolean needUIUpdate = false;
			epgUpdateTime++;
			// Record and EPG handling pause while a start is buffering or the device is
			// disconnected.
			if (!bPreparingPlay && !appDelegate.isDeviceNotconnect()) {
				// Display Recording Status
				if (currentAirTime == 0)
				{
					// Until air time is known the idle record icon is shown.
					if (!recording) {
						BNLogger.i(TAG, "RECORD: Change to start_button");
						overlayRecordBtn.setImageResource(BNResourceManager.getDrawable("record_start_button"));
						globalPlayerState.setRecordingStop();
					}
				}
				currentAirTime = appDelegate.getAirTimeMilli(false);
				if (currentAirTime > 0 && appDelegate.isLargeScreen(getActivity()) && !mParentActivity.isFullscreen()) {
					TvnbEpgProgram epgProgram = appDelegate.getCurrentEpgProgram(appDelegate.getCurrentChIndex(), appDelegate.getSelectedPlayType());
					updateIplateAirProgress(epgProgram);
				}
				// While recording the time is shown and program ends are handled; otherwise
				// recording is allowed only after audio or video started and outside edit mode.
				if (recording)
				{
					updateRecordingStatus();
					updateEpgRecording();
				}
				else if (isEnableRecord_Signal && !appDelegate.isEditMode())
				{
					overlayRecordBtn.setImageResource(BNResourceManager.getDrawable("record_start_button"));
					globalPlayerState.setRecordingStop();
					if (!overlayRecordBtn.isEnabled()) {
						overlayRecordBtn.setEnabled(true);
						globalPlayerState.setEnableRecordButton(true);
					}
				}
				else
				{
					if (overlayRecordBtn.isEnabled()) {
						overlayRecordBtn.setImageResource(BNResourceManager.getDrawable("btn_rec_d"));
						overlayRecordBtn.setEnabled(false);
						globalPlayerState.setEnableRecordButton(false);
					}
				}

				// Update epg information
				if (currentAirTime == 0) {
					lastAirTimeMilli = currentAirTime;
				} else {
					lastAirTimeMilli = currentAirTime;

					// In fullscreen, once the interval has reached 10, EPG text stops refreshing
					// until a video start resets it.
					if (UI_UPDATE_INTERVAL >= 10 && mParentActivity.isFullscreen()) {
						needUIUpdate = false;
					} else {
						// A refresh needs new EPG or channel data and enough seconds since the
						// last one; each refresh raises the interval by 1 up to 30, so refreshes
						// come after 2, then 3, then 4 seconds.
						if ((epgProgramInfoUpdated || channelInfoUpdated) && epgUpdateTime >= UI_UPDATE_INTERVAL)
						{
							epgProgramInfoUpdated = false;
							channelInfoUpdated = false;
							needUIUpdate = true;
							epgUpdateTime = 0;
							if (UI_UPDATE_INTERVAL < 30) {
								UI_UPDATE_INTERVAL++;
							}
						}

						// A program end that has passed always forces a refresh.
						if (nProgramFinishTime < appDelegate.getAirTimeMilli(true))
						{
							BNLogger.i(TAG, "FINISH  TIME: %d", nProgramFinishTime);
							BNLogger.i(TAG, "CURRENT TIME: %d", appDelegate.getAirTimeMilli(true));
							needUIUpdate = true;
						}
						if (needUIUpdate) {
							updateUIEpg();
						}
					}
				}
			}
		}
	}

	/**
	 * Shows leoTimeCount on the bar in seconds and in the caption, then advances one second unless
	 * seeking, paused or at the end; 59000 in a 60000 ms recording becomes 60000 and stays there.
	 */
	@SuppressWarnings("unchecked")
	private void updateLeoStatus() {
		RecordingInfo info = appDelegate.getCurrentLeoPlayingRecordingInfo();
		long duration = info.recEnd.getTime() - info.recStart.getTime();
		int factor = 1000;
		if (!isSeeking) {
			overlay_leo_storage_current_time.setText(Util.getHMSTimeString(leoTimeCount));
			seek_bar_leostorage.setProgress((int)(leoTimeCount/1000));
			updateIplateForLeo(leoTimeCount);
			if(leoTimeCount< duration && leoTimeCount/1000 < seek_bar_leostorage.getMax() && !isLeoStoragePaused)
				leoTimeCount+=factor;
		}
	}
	/**
	 * Progress goes to the i-plate in seconds.
	 */
	@SuppressWarnings("unchecked")
	private void updateIplateForLeo(long timeInMillis) {
		globalPlayerState.setFilePlayProgress((int)(timeInMillis/1000));
		globalPlayerState.setStartTime(Util.getHMSTimeString(timeInMillis));
	}
	/**
	 * End time and max come from the recording span; max is in seconds.
	 */
	@SuppressWarnings("unchecked")
	private void updateIplateDuration(RecordingInfo info) {
		globalPlayerState.setEndTime(Util.getDurationHMSString(info.recEnd.getTime()-info.recStart.getTime()));
		globalPlayerState.setFilePlayMax((int)((info.recEnd.getTime()-info.recStart.getTime())/1000));
	}
	@SuppressWarnings("unchecked")
	public void resetIplateStartTime() {
		globalPlayerState.setStartTime("00:00:00");
	}
	@SuppressWarnings("unchecked")
	public void setIplateEndTime(String time) {
		globalPlayerState.setEndTime(time);
	}
	public void setLeoTimeCount(long count){leoTimeCount = count;}
	public long getLeoTimeCount(){return leoTimeCount;}
	/**
	 * The Timer runs on its own thread, so each tick is posted to the UI thread; a tick queued
	 * before removePlayerEventHandler cleared the task is dropped.
	 */
	public void setTimerTask() {
		TivitTimerTask = new TimerTask() {
			@Override
			public void run() {
				mParentActivity.runOnUiThread (new Runnable() {
					@Override
					public void run() {
						if (TivitTimerTask != null) {
							playerScreenUIUpdater();
						}
					}
				});
			}

			@Override
			public boolean cancel() {
				return super.cancel();
			}
		};
	}

	//FileMode Handler Start, Stop함수
	public void handleFileModeStart() {
		// The position poll fires after one second, and each run re-arms it.
		handleFileModeMsg.removeMessages(0);
		handleFileModeMsg.sendEmptyMessageDelayed(0, 1000);
	}

	public void handleFileModeStop() {
		handleFileModeMsg.removeMessages(0);
	}

	public void updateUIEpg() {
		// Refreshes the overlay and i-plate from the current EPG program and stores its shifted
		// end as nProgramFinishTime, then reloads the parent and the channel list.
		TvnbEpgProgram epgProgram = appDelegate.getCurrentEpgProgram(appDelegate.getCurrentChIndex(), appDelegate.getSelectedPlayType());
		if (epgProgram != null)
		{
			long l = epgProgram.getStartTimeInMilli() - appDelegate.getShiftedTime();
			long r = epgProgram.getEndTimeInMilli() - appDelegate.getShiftedTime();
			text_overlayProgramTitle.setText(epgProgram.getName());
			text_overlayProgramDateTime.setText(new StringBuilder(String.valueOf(epgProgram.getStartTimeHHMMStr()))
					.append("~").append(epgProgram.getEndTimeHHMMStr()).toString());
			nProgramFinishTime = r;
		}
		updateIplate(epgProgram);
		mParentActivity.reloadData();
		mParentActivity.getMContentView().getChannelListFragment().updateDisplay(appDelegate.getSelectedPlayType());
	}

	@SuppressWarnings("unchecked")
	public void updateIplate(FileProgram p) {
		// Files without EPG show "unknown" with empty program and synopsis.
		globalPlayerState.setIplateChannelName(p.isEmptyEpg() ? getString(BNResourceManager.getString("caption_unknown")) : p.getChannelName());
		globalPlayerState.setIplateProgramName(p.isEmptyEpg() ? "" : p.getProgramName());
		globalPlayerState.setIplateSynopsis(p.isEmptyEpg() ? "" : p.getDescription());
	}

	@SuppressWarnings("unchecked")
	public void updateIplate(RecordingInfo info) {
		// Metadata lines: 0 the kind, 2 channel, 3 program, 4 synopsis; the split limit 5 keeps
		// further newlines inside the synopsis. Other kinds, or fewer than four lines, show
		// "unknown".
		String[] metadata = (info.metadata == null ? null : info.metadata.split("\n", 5));
		if (metadata != null && metadata.length > 0)	{
			if (metadata[0].equals("epg_rec") || metadata[0].equals("manual_rec")) {
				if (metadata.length >= 4) {
					globalPlayerState.setIplateChannelName(metadata[2]);
					globalPlayerState.setIplateProgramName(metadata[3]);
					if (metadata.length >= 5) {
						globalPlayerState.setIplateSynopsis(metadata[4]);
					} else
						globalPlayerState.setIplateSynopsis("");
				} else { // Unknown
					globalPlayerState.setIplateChannelName(getString(BNResourceManager.getString("caption_unknown")));
					globalPlayerState.setIplateProgramName(getString(BNResourceManager.getString("caption_unknown")));
					globalPlayerState.setIplateSynopsis("");
				}
			} else { // Unknown
				globalPlayerState.setIplateChannelName(getString(BNResourceManager.getString("caption_unknown")));
				globalPlayerState.setIplateProgramName(getString(BNResourceManager.getString("caption_unknown")));
				globalPlayerState.setIplateSynopsis("");
			}
		} else { // Unknown
			globalPlayerState.setIplateChannelName(getString(BNResourceManager.getString("caption_unknown")));
			globalPlayerState.setIplateProgramName(getString(BNResourceManager.getString("caption_unknown")));
			globalPlayerState.setIplateSynopsis("");
		}
	}

	@SuppressWarnings("unchecked")
	public void updateIplate(TvnbEpgProgram p) {
		globalPlayerState.setIplateProgramName(p != null ? p.getName() : "");
		globalPlayerState.setIplateSynopsis(p != null ? p.getDescription() : "");
		// Without a program the times read "00:00" during recording playback and "00:00:00"
		// otherwise.
		globalPlayerState.setStartTime(p != null ? p.getStartTimeHHMMStr() : (appDelegate.isLeoStoragePlaying() ? "00:00" : "00:00:00"));
		globalPlayerState.setEndTime(p != null ? p.getEndTimeHHMMStr() : (appDelegate.isLeoStoragePlaying() ? "00:00" : "00:00:00"));
		updateIplateAirProgress(p);
	}

	@SuppressWarnings("unchecked")
	public void updateIplateAirProgress(TvnbEpgProgram p) {
		// Max is the program length and progress the air time past its start, both in
		// milliseconds.
		globalPlayerState.setIplateAirMax(p != null ? (int)p.getDurationInMilli() : 0);
		globalPlayerState.setIplateAirProgress(p != null ? (int)(appDelegate.getAirTimeMilli(false) - p.getStartTimeInMilli()) : 0);
	}
	public void updateFileIndex() {
		mParentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mParentActivity.getMContentView().getChannelListFragment().updateFileUiIndex();
			}
		});

	}
	private void setRecordTextAreaPosition(int type) {
		// 1 removes the padding; any other value pushes the area below the top info area's current
		// height.
		if (type == 1) {
			overlay_recored_time_area.setPadding(0, 0, 0, 0);
		} else {
			overlay_recored_time_area.setPadding(0, overlayInfoAreaTop.getHeight(), 0, 0);
		}
	}

	private void clearRecordVariables() {
		// Resets the start time to now and marks recording off.
		recordStartTime = appDelegate.getAirTimeMilli(true);
		currentRecordProgram = null;
		recording = false;
	}

	private void updateEpgRecording() {
		// Without a known end it keeps trying scheduleRecord; once air time plus 3 passes the end
		// the next file is prepared, and once air time passes it recording continues into that
		// file.
		if (nRecordFinishTime < 0) scheduleRecord();
		else {
			if (nRecordFinishTime < (appDelegate.getAirTimeMilli(true) + 3))
				bRecordPrepared = prepareRecord();
			if (nRecordFinishTime < appDelegate.getAirTimeMilli(true)) restartRecord();
		}
	}

	private boolean prepareRecord() {
		long currentAirTime_for_record = appDelegate.getAirTimeMilli(false);
		nextRecordProgram = appDelegate.buildNewFileProgram(currentAirTime_for_record);
		BNLogger.i(TAG, "RECORD: PrepareString: " + appDelegate.composeRecordingFilePrepareString(nextRecordProgram));
		// On failure, engine error code 29 or a missing record folder shows the storage dialog;
		// state is reset and false returned.
		if (!engine.prepareRecord(appDelegate.composeRecordingFilePrepareString(nextRecordProgram))) {
			BNLogger.e(TAG, "RECORD: Prepare record failed");
			boolean isError = false;
			T1Error err = new T1Error();
			if (engine.getLastError(err) && err.errorCode == 29) isError = true;
			if (!isError && !appDelegate.getRecordFileLocation().exists()) isError = true;
			if (isError) showStorageShotAndRecordFailDlg();
			clearRecordVariables();
			return false;
		}
		return true;
	}

	private void startRecord() {
		currentRecordProgram = nextRecordProgram;

		// On success the end time is looked up again, the counter reset, the time area shown and a
		// media scan forced; failure resets the record state.
		if (!engine.startRecord()) {
			BNLogger.e(TAG, "RECORD: Start record failed");
			clearRecordVariables();
		} else {
			bRecordFirstSave = true;
			scheduleRecord();
			clearRecordingStatus();
			Util.setViewVisibility(overlay_recored_time_area, View.VISIBLE);
			recording = true;
			AppDelegate.forceMediaScanToPhone(mParentActivity);
		}
	}

	private void restartRecord() {
		// Finalizes the segment just ended and starts the prepared one.
		if (bRecordPrepared) {
			bAutoRecordStarted = true;
			storeRecordInfo(bRecordFirstSave, true);
			startRecord();
		}
	}

	public boolean stopRecord() {
		// Returns false when the recording was too short and was deleted.
		engine.stopRecord();
		recording = false;
		Util.setViewVisibility(overlay_recored_time_area, View.GONE);

		if (appDelegate.getSelectedTabType() == 3)
			mParentActivity.getMContentView().getChannelListFragment().reloadData(3);
		return storeRecordInfo(bRecordFirstSave, true);
	}

	private void scheduleRecord() {
		epgRecordProgram = appDelegate.getCurrentEpgProgram(appDelegate.getCurrentChIndex(), appDelegate.getSelectedPlayType());
		if (epgRecordProgram == null) {
			nRecordFinishTime = -1;
		} else {
			// Seconds left until the program end, plus 5; 10 or more keeps this program, so 8 s
			// left gives 13. With under 5 s left getCurrentEpgProgram is asked again with 20, and
			// no program leaves -1.
			long nRecordSecond = (epgRecordProgram.getEndTimeInMilli() - appDelegate.getAirTimeMilli(true)) / 1000 + 5;
			BNLogger.i(TAG, "RECORD REMAIN SECOND: %d", nRecordSecond);
			if (nRecordSecond >= 10) nRecordFinishTime = epgRecordProgram.getEndTimeInMilli();
			else
			{
				epgRecordProgram = appDelegate.getCurrentEpgProgram(appDelegate.getCurrentChIndex(), appDelegate.getSelectedPlayType(), 20);
				if (epgRecordProgram == null) {
					nRecordFinishTime = -1;
				} else {
					nRecordFinishTime = epgRecordProgram.getEndTimeInMilli();
				}
			}

		}
		BNLogger.i(TAG, "RECORD FINISH TIME: " + nRecordFinishTime);
		if (nRecordFinishTime > 0) {
			BNLogger.i(TAG, "RECORD FINISH TIME: " + Util.getDurationHMSString(nRecordFinishTime));
		}
	}

	private boolean storeRecordInfo(boolean bFirstSave, boolean bFinalSave) {
		BNLogger.i(TAG, "bFirstSave = " + bFirstSave + ", bFinalSave = " + bFinalSave);
		boolean res = false;
		BNLogger.i(TAG, "RECORD: RecordingFile: " + appDelegate.composeRecordingFilePlayString(currentRecordProgram));

		// Duration excludes paused time. Under 10 s, so 8000 ms, the file is cancelled and deleted
		// and only an automatic continuation counts as success. Otherwise EPG data and duration go
		// into the entry, added at the head the first time and replacing the head later.
		long duration = appDelegate.getAirTimeMilli(true) - recordStartTime - timePaused;
		timePaused = 0;
		if (duration < 10 * 1000) {
			BNLogger.i(TAG, "RECORD: duration = " + duration / 1000);
			res = false;
			if (bAutoRecordStarted) {
				res = true;
			}

			engine.setDoCancelRecording(appDelegate.composeRecordingFilepath(currentRecordProgram));
			appDelegate.deleteRecordedFile(currentRecordProgram);
		}
		else {
			res = true;
			if (epgRecordProgram == null) {
				currentRecordProgram.setEmptyEpg(true);
			} else {
				currentRecordProgram.setEpgStartTimeMilli(epgRecordProgram.getStartTimeInMilli());
				currentRecordProgram.setEpgEndTimeMilli(epgRecordProgram.getEndTimeInMilli());
				currentRecordProgram.setProgramName(epgRecordProgram.getName());
				currentRecordProgram.setEmptyEpg(false);
			}
			currentRecordProgram.setRecordDurationMilli(duration);
			currentRecordProgram.setIsAudioOnly(appDelegate.getCurrentChannel().isAudioOnly());
			if (bFirstSave) {
				if (appDelegate.getRecordFileList() != null) {
					appDelegate.getRecordFileList().addToFirst(currentRecordProgram);
					bRecordFirstSave = false;
				}
			} else {
				appDelegate.getRecordFileList().replaceFirst(currentRecordProgram);
			}
		}
		// The list is saved in both cases; a final save also scans the file for the media library.
		appDelegate.saveRecordFileList();
		if (bFinalSave) {
			AppDelegate.forceMediaScanToPhone(mParentActivity, appDelegate.composeRecordingFilepath(currentRecordProgram));
		}
		if (appDelegate.getSelectedTabType() == 3) {
			mParentActivity.getMContentView().getChannelListFragment().reloadData(appDelegate.getSelectedTabType());
		}
		return res;
	}

	public void updateRecordingStatus() {
		// Shows elapsed time after the first second; at 60000 ms, since 60 % 60 == 0, an
		// in-progress save runs and the term jumps to 36000000.
		long duration = appDelegate.getAirTimeMilli(true) - recordStartTime;
		if (1000 < duration) {
			String str = Util.getDurationHMSString(duration);
			overlay_record_time.setText(str);

			if (duration / 1000 % RECORD_SAVE_TERM == 0) {
				storeRecordInfo(bRecordFirstSave, false);
				RECORD_SAVE_TERM = 36000000;
			}
		}
	}

	public void clearRecordingStatus() {
		BNLogger.FUNCTION_CALL(TAG);
		// Restarts the elapsed time from now.
		recordStartTime = appDelegate.getAirTimeMilli(true);
		overlay_record_time.setText("00:00:00");
	}

	// Starts the weak-signal timeout for recording unless it is already pending.
	private void postRecordWeekSignalTimeoutTimerStart() {
		// Keeps an already pending timeout instead of restarting it.
		if (!handler_RecordWeekSignalTimeout.hasMessages(0))
			handler_RecordWeekSignalTimeout.sendEmptyMessageDelayed(0, 30000);
	}

	private void cancelRecordWeekSignalTimeoutTimer() {
		handler_RecordWeekSignalTimeout.removeMessages(0);
	}

	public void unRegisterInfoReceiver() {
		// One call removes the receiver for both filters it was registered with, and the level
		// poll stops.
		mParentActivity.unregisterReceiver(mIntentFilterReceiver);
		getInfohandler.removeMessages(0);
	}

	public void registerInfoReceiver() {
		mParentActivity.registerReceiver(mIntentFilterReceiver, mIntentFilter);
		mParentActivity.registerReceiver(mIntentFilterReceiver, mMediaIntentFilter);
		getInfohandler.sendEmptyMessageDelayed(0, 0);
	}
	
	public boolean deleteDir(File dir) {
		// Deletes the direct children, then the folder; the first child that fails to delete stops
		// it with false. File.delete cannot remove a non-empty folder, so nested folders fail too.
		if (dir.exists()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				Log.d(TAG,"################Childeren"+i+"="+children[i]+"#################################3");
				File temp = new File(dir, children[i]);
				boolean success = temp.delete();
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}
	
	public void startNotification(int nid, int icon, String title, String text)
	{
		mParentActivity.startNotify(nid, icon,title, text);
	}
	public void stopNotification(int nid)
	{
		mParentActivity.stopNotify(nid);
	}
	public void toggleSizeMode() {
		// With two modes, the next ordinal modulo 2 toggles between them.
		int l = SIZE_MODE.values().length;
		int i = sizeMode.ordinal();
		
		setSizeMode(SIZE_MODE.values()[(i + 1) % l]);
	}
	public void setSizeMode(SIZE_MODE mode) {
		sizeMode = mode;
		
		// Disabled around setChecked so the checkbox listener ignores this programmatic change.
		overlaySizeModeButton.setEnabled(false);
		overlaySizeModeButton.setChecked(mode == SIZE_MODE.SCREEN_FIT);
		overlaySizeModeButton.setEnabled(true);
		
		// Resizes to the new mode, then saves it and refreshes the action bar.
		setScreenSize(mParentScreen.getWidth(), mParentScreen.getHeight());

		mParentActivity.saveSizeMode(sizeMode);
		mParentActivity.refreshActionBar();
	}
	public SIZE_MODE getSizeMode() {
		return sizeMode;
	}
	

	public void setRecordingButtonIconStop(boolean stop)
	{
		if(stop)
		{
			overlayRecordBtn.setImageResource(BNResourceManager.getDrawable("record_start_button"));
			globalPlayerState.setRecordingStop();
		}
		else
		{
			overlayRecordBtn.setImageResource(BNResourceManager.getDrawable("record_stop_button"));
			globalPlayerState.setRecordingStart();
		}
	}
	
	private void handleRecordingButton()
	{
		
		// Stopping: a false result shows the too-short dialog with no follow-up action.
		if(recording)
		{
			boolean success = stopRecord();
			if(!success){
				showTooShortFileDurationDlg(false,null,null,false,false,false);
			}
			overlayRecordBtn.setImageResource(BNResourceManager.getDrawable("record_start_button"));
			globalPlayerState.setRecordingStop();
		}
		else
		{
            // For a non-default storage folder that does not exist, recording is refused.
            if (Constants.getPackageId() == Constants.PACKAGE_ID.EU_DVBT_WIFI) {
                String pathTemp = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("Storage", "");
                File fileTemp = new File(pathTemp);
                if(pathTemp.equals((Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "TivizenRecord"))==false && fileTemp.exists() == false)
                {
                        showSDCardNotExistDlg();
                        return;
                }
            }
            else if (Constants.getPackageId() == Constants.PACKAGE_ID.EU_DVBT_USB){
                String pathTemp = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("Storage", "");
                File fileTemp = new File(pathTemp);
                if ((pathTemp.equals((Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "TivizentRecord")) == false) && (fileTemp.exists() == false))
                {
                    showSDCardNotExistDlg();
                    return;
                }
            }

			bAutoRecordStarted = false;
			
			// The stop icon is shown first and reverted if the prepare fails.
			overlayRecordBtn.setImageResource(BNResourceManager.getDrawable("record_stop_button"));
			globalPlayerState.setRecordingStart();
			
			if(!prepareRecord())
			{
				overlayRecordBtn.setImageResource(BNResourceManager.getDrawable("record_start_button"));
				globalPlayerState.setRecordingStop();
				return;
			}
			startRecord();
		}
		

		handleRemoveOSDMsgStart();
	}

	private void handleStartPlayButton()
	{
		handleRemoveOSDMsgStart();
		
		FileProgram pgm = appDelegate.getCurrentFile();
		if(pgm != null)
		{
			if(pgm.isPaused() || pgm.isPlaying())
			{
				resumeRecordedFile();
				appDelegate.saveRecordFileList();
			}
			else
			{
				startFilePlay(appDelegate.getCurrentFlIndex());
				handleRemoveOSDMsgStart();
			}

			mParentActivity.getMContentView().getChannelListFragment().updateDisplay(3);
		}
	}
	
	
	/**
	 * Private variant: stops playback, leaves broadcast mode when not in broadcast main mode,
	 * resets the position to 0 and starts the recording after 2 s.
	 */
	private void startLeoFilePlaying( RecordingInfo currentLeoPlayingRecordingInfo)
	{
		engineStop(true);
		if(appDelegate.isSBMain() == false)
		{
			stopRecordedFilePlay();
			appDelegate.setAirPlaymode(false);
			engine.switchStreamMode(3);
			appDelegate.setIsSBMain(false);
		}
		
		seek_bar_leostorage.setProgress(0);
		
		removePlayerEventHandler();
		addPlayEventHandler();
		
		setLeoPlayingModeVisibility();
		setVisibilityGroup(View.GONE);
		hideOSD();
		
		final RecordingInfo info = currentLeoPlayingRecordingInfo;
		
		setLeoTimeCount(0);
		resetIplateStartTime();
		
		Handler handler = new Handler();
		handler.postDelayed( new Runnable() {
            @Override
            public void run() {			
				engine.playRecordingFile(info);
				engine.play();
				markBufferingStarted();
            }
		}, 2000);
		
	}
	
	public void resumeLeoStorageFilePlaying()
	{
		btn_leostorage_pause.setVisibility(View.VISIBLE);
		btn_leostorage_play.setVisibility(View.GONE);
		
		globalPlayerState.setVisibilityPauseButton(View.VISIBLE);
		globalPlayerState.setVisibilityPlayButton(View.GONE);
		
		
		// Resume shows pause; pauseLeoStorageFilePlaying below also sets isLeoStoragePaused.
		engine.resumeRecordingFile();
	}
	
	public void pauseLeoStorageFilePlaying()
	{
		isLeoStoragePaused = true;
		
		btn_leostorage_pause.setVisibility(View.GONE);
		btn_leostorage_play.setVisibility(View.VISIBLE);
		
		globalPlayerState.setVisibilityPlayButton(View.VISIBLE);
		globalPlayerState.setVisibilityPauseButton(View.GONE);
		
		engine.pauseRecordingFile();
	}

	private void handlePauseButton()
	{
		handleRemoveOSDMsgStart();
		
		// A bar at its max means the file finished, so the pause is skipped.
		if(seek_bar.getProgress() != seek_bar.getMax())
		{
			pauseRecordedFilePlay();
			appDelegate.saveRecordFileList();
		}
		mParentActivity.getMContentView().getChannelListFragment().updateDisplay(3);
	}

	private void handleOnStopTrackingTouch(SeekBar seekBar)
	{
		BNLogger.i("DEBUG", "handleOnStopTrackingTouch : %d", seekBar.getProgress());
		// Release seeks to the chosen position, a drag start pauses, and user moves update the
		// caption and stop the poll.
		jumpToRecordedFilePlay(seekBar.getProgress());
		handleRemoveOSDMsgStart();

		appDelegate.saveRecordFileList();
	}

	private void handleOnStartTrackingTouch(SeekBar seekBar)
	{
		BNLogger.i("DEBUG", "handleOnStartTrackingTouch : %d", seekBar.getProgress());
		pauseRecordedFilePlay();
		

		handleRemoveOSDMsgStart();
	}

	private void handleOnProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		
		if(fromUser)
		{
			handleFileModeStop();
			
			overlay_file_current_time.setText(Util.getDurationHMSString(progress));
			globalPlayerState.setStartTime(overlay_file_current_time.getText());
		}
	}

	public float getDp(float dp) {
		// Converts dp to pixels with the display density.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
	public int getDp(int dp) {
		return (int) getDp((float) dp);
	}
	
	public void openSubtitleList()
	{
		// The list view and adapter are created once; the adapter holds subtitleList itself, so
		// later refills only need notifyDataSetChanged.
		if(subtitleListView == null)
		{
			subtitleListView = (ListView) mRootView.findViewById(BNResourceManager.getId("subtitleListView"));
			subtitleListView.setAdapter(new SubtitleListAdapter(mParentActivity, subtitleList));
			
			subtitleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					hideOSD();
					
					// The null row turns subtitles off; any other row enables them and selects it.
					SubtitleSelection selection = subtitleList.get(position);
					
					if (selection == null) {
                        engine.setEnableSubtitle(false);
					} else if (selection != null) {
						if (!engine.setEnableSubtitle(true)) {
							BNLogger.i(TAG, "setEnableSubtitle failed - enable on failed");
						} else {
							if (!engine.setSubtitleSelection(selection)) {
								BNLogger.e(TAG, "setSubtitleSelection failed");
							} else {
								BNLogger.i(TAG, "setSubtitleSelection success");
							}
						}
					}
				}
			});
		}
		subtitleList.clear();
		
		SubtitleSelection selLists[] = engine.getSubtitleSelectionList();
		// Index 0 stays null for the off row; engine entries with neither a language code nor a
		// type are dropped.
		subtitleList.add(null);
		if(selLists != null)
		{
			for(SubtitleSelection sel : selLists) {
				if(sel == null){
					continue;
				}
				if((sel.m_langCode != null) || (sel.m_type != 0x00)){
					subtitleList.add(sel);
				}
					
			}
		}

		// Width: the widest name or type text in medium text size, plus 64 dp.
		float max = 0;
		for(SubtitleSelection x : subtitleList)
		{
			Paint paint = new Paint();

			TypedArray typedArray = mParentActivity.obtainStyledAttributes(android.R.style.TextAppearance_Medium,
					new int[] {android.R.attr.textSize});

			int textSize = typedArray.getDimensionPixelSize(0, -1);
			paint.setTextSize(textSize);
			
			String enc = "";
			String type = "";
			if(x != null)
			{
				// Each code byte becomes one character.
				byte code[] = x.m_langCode;
				if(code != null)
				{
					for(byte c : code)
						enc += Character.toString((char)c);
				}
				
				enc = MultiAudio.getEncodeDisplayName(mParentActivity, enc);
				
				switch (x.m_type) 
				{
					case 16:
						type += "";
						break;
				    case 17:
				    	type += getString(BNResourceManager.getString("caption_subtitle_type_4_3"));
				    	break;
				    case 18:
				    	type += getString(BNResourceManager.getString("caption_subtitle_type_16_9"));
				    	break;
				    case 19:
				    	type += getString(BNResourceManager.getString("caption_subtitle_type_2_21"));
				    	break;
				    case 20:
				    	type += getString(BNResourceManager.getString("caption_subtitle_type_hd"));
				    	break;
				    case 21:
				    	type += getString(BNResourceManager.getString("caption_subtitle_type_3d_hd"));
				    	break;
				    	
				    case 32:
				    	type += getString(BNResourceManager.getString("caption_subtitle_type_hearing_impaired"));
				    	break;
					case 33:
				    	type += getString(BNResourceManager.getString("caption_subtitle_type_hearing_impaired_4_3"));
				    	break;
				   
				    case 34:
				    	type += getString(BNResourceManager.getString("caption_subtitle_type_hearing_impaired_16_9"));
				    	break;
				    case 35:
				    	type += getString(BNResourceManager.getString("caption_subtitle_type_hearing_impaired_2_21"));
				    	break;
				    case 36:
				    	type += getString(BNResourceManager.getString("caption_subtitle_type_hearing_impaired_hd"));
				    	break;
				    case 37:
				    	type += getString(BNResourceManager.getString("caption_subtitle_type_hearing_impaired_3d_hd"));
				    	break;
				}
			}
			else
			{
				enc += getString(BNResourceManager.getString("caption_subtitle_none"));
			}

			float k = paint.measureText(enc);
			float l = paint.measureText(type);
			
			if(k > l)
				l = k;

			if(l > max)
				max = l;
		}


		int location[] = new int[2];
		overlaySubtitleBtn.getLocationOnScreen(location);
		BNLogger.w("DEBUG", "(%d %d)", location[0], location[1]);
		int paddingRight = location[0] + overlaySubtitleBtn.getWidth();
		BNLogger.w("DEBUG", "padding : %d", paddingRight);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)subtitleListView.getLayoutParams();
		params.width = (int)max + getDp(64);
		((SubtitleListAdapter)subtitleListView.getAdapter()).notifyDataSetChanged();
		subtitleListView.setVisibility(View.VISIBLE);
	}

	public void openMultiLangList()
	{
		// Created once, like the subtitle list.
		if(multiLangListView == null)
		{
			multiLangListView = (ListView) mRootView.findViewById(BNResourceManager.getId("multiLangList"));
			multiLangListView.setAdapter(new MultiLangItemAdapter(mParentActivity, multiLangList));
			multiLangListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					int code = multiLangList.get(position);
					mParentActivity.setMultiAudioCode(code, true);
					
					hideOSD();
				}
			});
		}
		multiLangList.clear();
		
		MultiSoundLangInfo msli = engine.getMultiSoundLangInfo();
		if (msli != null)
		{
			// Takes the first mNumberOfLang codes.
			for(int i = 0; i < msli.mNumberOfLang; i++){
				multiLangList.add(msli.mLangCodeList[i]);

			}
		}
		
		

		// Width: the widest display name in medium text size, plus 72 dp.
		float max = 0;
		for(Integer integer : multiLangList)
		{
			String enc = MultiAudio.getAudioEnc(integer);

			Paint paint = new Paint();

			TypedArray typedArray = mParentActivity.obtainStyledAttributes(android.R.style.TextAppearance_Medium,
					new int[] {android.R.attr.textSize});

			int textSize = typedArray.getDimensionPixelSize(0, -1);
			paint.setTextSize(textSize);

			String name = MultiAudio.getEncodeDisplayName(mParentActivity, enc);
			float k = paint.measureText(name);
			BNLogger.w("DEBUG", "[%s] name:%s => %f", enc, name, k);

			if(k > max)
				max = k;
		}



		int location[] = new int[2];
		overlayMultiAudioBtn.getLocationOnScreen(location);
		BNLogger.w("DEBUG", "(%d %d)", location[0], location[1]);
		int paddingRight = location[0] + overlayMultiAudioBtn.getWidth();
		BNLogger.w("DEBUG", "padding : %d", paddingRight);
		
		
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)multiLangListView.getLayoutParams();
		
		
		params.width = (int)max + getDp(72);

		((MultiLangItemAdapter)multiLangListView.getAdapter()).notifyDataSetChanged();
		multiLangListView.setVisibility(View.VISIBLE);
	}
	
	public void closeMultiLangList()
	{
		// Closing also clears the open flag read by the buttons.
		if(multiLangListView != null)
			multiLangListView.setVisibility(View.GONE);
		
		isMultilangListOpened = false;
		
	}
	public void closeSubtitleList()
	{
		if(subtitleListView != null)
			subtitleListView.setVisibility(View.GONE);
		isSubtitleListOpened = false;
	}
	
	public void requestEPGUpdate(int serviceId)
	{
		// Ignores ids that are already waiting.
		if(serviceIdQueue.contains(serviceId) == false)
			serviceIdQueue.add(serviceId);
	}
	
	public void setSDCardStatus(boolean mounted)
	{
		isSDCardMounted = mounted;
		Log.i("", "isSDCardMounted ="+isSDCardMounted);
	}
	
	/**
	 * For a non-default storage path that exists: marks the card mounted, points the record list
	 * at "ProgramMetadata.dat" there, saves the path and broadcasts INTENT_EXTERNAL_FOUND.
	 */
	public void checkSDCard()
	{
		final SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getActivity());
		String temp = preference.getString("Storage", "");	
		final SharedPreferences.Editor editor = preference.edit();	
		Log.d("CheckSDCardMounted","=+++++++++++++++++++++++++++++Check sdcard called+++++++++++++++++++++++++++++++=");
        if (Constants.getPackageId() == Constants.PACKAGE_ID.EU_DVBT_WIFI) {
            if(temp.equals((Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "TivizenRecord"))==false)
            {
                    File checkDir = new File(temp);
                    Log.w(TAG, "checkDir = " +checkDir.getAbsolutePath());
                    if(checkDir.exists())
                    {
                            if(checkDir.exists())
                            {
                                    setSDCardStatus(true);
                                    appDelegate.initializeRecordFileInfo(checkDir, "ProgramMetadata.dat");
                                    editor.putString("Storage", checkDir.getAbsolutePath());
                                    editor.commit();
                                    Intent intent = new Intent("kr.co.brivivex.action.ACTION_EXTERNAL_FOUND");
                                    mParentActivity.sendBroadcast(intent);
                            }
                    }
            }
        }
        else if (Constants.getPackageId() == Constants.PACKAGE_ID.EU_DVBT_USB){
            if (temp.equals((Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "TivizentRecord")) == false) {
                File checkDir = new File(temp);
                if (!checkDir.exists()) {
                    Log.e(TAG, "++++++++++++++++++++++++++++Not Found+++++++++++++++++++++++++++++++++");
                }
                else if (checkDir.exists()) {
                    Log.w(TAG, "++++++++++++++++++++++++++++Found+++++++++++++++++++++++++++++++++");
                    setSDCardStatus(true);
                    appDelegate.initializeRecordFileInfo(checkDir, "ProgramMetadata.dat");
                    editor.putString("Storage", checkDir.getAbsolutePath());
                    editor.commit();
                    Intent intent = new Intent("kr.co.brivivex.action.ACTION_EXTERNAL_FOUND");
                    mParentActivity.sendBroadcast(intent);
                }
            }
        }
	}
	public void setSDCardPath()
	{
		
		// Checks only while the card counts as missing and the path is not the default folder.
		if(!isSDCardMounted)
		{
			String temp = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("Storage", "");

            if (Constants.getPackageId() == Constants.PACKAGE_ID.EU_DVBT_WIFI) {
                if(!temp.equals((Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "TivizenRecord")))
                {
                        checkSDCard();
                }
            }
            else if (Constants.getPackageId() == Constants.PACKAGE_ID.EU_DVBT_USB) {
                if(!temp.equals((Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "TivizentRecord"))) {
                    checkSDCard();
                }
            }
		}
	}
	// Checks for the SD card every second until it is mounted.
	public void callAsynchronousTask() {
        // Each tick while the card is missing starts a new check task; once it is mounted the
        // timer cancels itself.
        final Timer timer = new Timer();
        
        TimerTask doAsynchronousTask = new TimerTask() {                
                @Override
                public void run() {                       
                        try
                        {
                        		if(isSDCardMounted==false)
                        		{    
                        				new CheckSDCardMounted().execute(); 
                                }
                        		else
                        		{
                        				timer.cancel();
                                        timer.purge();
                        		}
                        }
                        catch(Exception e)
                        {
                                e.printStackTrace();
                        }
                }
        };                
        timer.schedule(doAsynchronousTask, 0, 1000); 	
	}
	

	public void startTimeshiftHandler()
	{
		System.out.println("@@@@ sam : startHandler called");
		timeshiftUIHandler.sendEmptyMessageDelayed(0, 1000); 

	}
	
	public void removeTimeshiftHandler()
	{
		System.out.println("@@@@ sam : removeHandler callled");
		timeshiftUIHandler.removeMessages(0);
	}
	
	public void showHDMILogo()
	{
		hdmi_out_logo_layout.setVisibility(View.VISIBLE);
	}
	public void hideHDMILogo()
	{
		hdmi_out_logo_layout.setVisibility(View.GONE);
	}
	
	public void setVisibilityGroup(int visibility) 
	{
		Util.setViewVisibility(overlayScheduleRecImage, visibility);
        Util.setViewVisibility(overlayTvSignal, visibility);
		Util.setViewVisibility(overlayTvBattery, visibility);
				
		Util.setViewVisibility(mFileOnlyView, visibility);
	}


    class CheckSDCardMounted extends AsyncTask<Void, Void, Void> {
        
    	@Override
        protected Void doInBackground(final Void... params) {
        	Log.e("CheckSDCardMounted", "=+++++++++++++++++++++++++++++AsyncTaskCalled+++++++++++++++++++++++++++++++=");
        	           	
        	// Below API 21 the state comes from Environment.getStorageState, from 21 from
        	// getExternalStorageState(File); "mounted" leads to setSDCardPath, which runs
        	// checkSDCard on this background thread.
        	if (!isSDCardMounted) {
            	
        		String temp = PreferenceManager.getDefaultSharedPreferences(
        				getActivity()).getString("Storage",
        				"");
        		
        		// For DVBT-PHWF
        		if(Constants.getPackageId() == (Constants.PACKAGE_ID.EU_DVBT_WIFI))
        		{
        			if (!temp.equals(Environment.getExternalStorageDirectory()
        					.getAbsolutePath() + File.separator + "TivizenRecord")) {
        				if (Build.VERSION.SDK_INT < 21) {

        					String state = Environment.getStorageState(new File(
        							temp));
        					Log.d(TAG,
        							"+++++++++++++++++++++state = " + state
        									+ "++++++++++++++++++++++++++++");
        					String dirPath = PreferenceManager
        							.getDefaultSharedPreferences(getActivity())
        							.getString("Storage", "");
        					Log.i(TAG, "dirPath = " + dirPath);

        					if (!dirPath.equals(Environment
        							.getExternalStorageDirectory()
        							.getAbsolutePath()
        							+ File.separator
        							+ "TivizenRecord")) {
        						if (state.equals("mounted")) {
        							Log.i("TAG", "ismounted++++++++++++++++++++++++++++++++++++++++"
        											+ state);
        							setSDCardPath();
        						}

        					}
        				}

        				// setSDCardPath를 위한 부분 (SDK Lollipop 이상)
        				else if (Build.VERSION.SDK_INT >= 21) {
        					String state = Environment
        							.getExternalStorageState(new File(temp));
        					Log.d(TAG,
        							"+++++++++++++++++++++state = " + state
        									+ "++++++++++++++++++++++++++++");

        					if (state.equals("mounted")) {
        						Log.i("TAG", "ismounted++++++++++++++++++++++++++++++++++++++++"
        										+ state);
        						setSDCardPath();
        					}
        				}
        			}
        		}
        		// For DVBT-USB
        		else if(Constants.getPackageId() == (Constants.PACKAGE_ID.EU_DVBT_USB))
        		{
        			if (!temp.equals(Environment.getExternalStorageDirectory()
        					.getAbsolutePath() + File.separator + "TivizentRecord")) {
        				if (Build.VERSION.SDK_INT < 21) {

        					String state = Environment.getStorageState(new File(
        							temp));
        					Log.d(TAG,
        							"+++++++++++++++++++++state = " + state
        									+ "++++++++++++++++++++++++++++");
        					String dirPath = PreferenceManager
        							.getDefaultSharedPreferences(getActivity())
        							.getString("Storage", "");
        					Log.i(TAG, "dirPath = " + dirPath);

        					if (!dirPath.equals(Environment
        							.getExternalStorageDirectory()
        							.getAbsolutePath()
        							+ File.separator
        							+ "TivizentRecord")) {
        						if (state.equals("mounted")) {
        							Log.i("TAG", "ismounted++++++++++++++++++++++++++++++++++++++++"
        											+ state);
        							setSDCardPath();
        						}

        					}
        				}

        				// setSDCardPath를 위한 부분 (SDK Lollipop 이상)
        				else if (Build.VERSION.SDK_INT >= 21) {
        					String state = Environment
        							.getExternalStorageState(new File(temp));
        					Log.d(TAG,
        							"+++++++++++++++++++++state = " + state
        									+ "++++++++++++++++++++++++++++");

        					if (state.equals("mounted")) {
        						Log.i("TAG", "ismounted++++++++++++++++++++++++++++++++++++++++"
        										+ state);
        						setSDCardPath();
        					}
        				}
        			}
        		}
			}
        	
        	return null;
        }
        //end of doInBackground

    }
	/**
	 * Once a second shows the scheduled-recording indicator, closes the stop-recording progress
	 * dialog and mirrors the HDMI state; an interrupt ends the whole app.
	 */
	class CheckScheduleRecordFinishedRunnable implements Runnable {

		public void run() {
            while (!Thread.interrupted()) {
                try {

                    Thread.sleep(1000);

                } catch (final InterruptedException e) {

                    e.printStackTrace();

                    // An interrupt clears both notifications and exits the app.
                    Thread.currentThread().interrupt();

                    mParentActivity
                            .stopNotify(0);
                    mParentActivity
                            .stopNotify(1);
                    appDelegate.exitProgramNormally();
                    mParentActivity.terminate();
                    return;
                }

				/* start of schedule record check */

                boolean scheduled = engine.isRecording();

                // Engine recording outside a starting play: the indicator is hidden for play type
                // 3 or recording playback, shown otherwise.
                if (scheduled && !isPreparingPlay()) {
					/* if recording time */
                    // if PVR or leo video play
                    if (appDelegate.getSelectedPlayType() == 3
                            || appDelegate.isLeoStoragePlaying()) {
                        getActivity().runOnUiThread(new Runnable() {

                            public void run() {
                                overlayScheduleRecImage
                                        .setVisibility(View.GONE);
                            }
                        });
                    }
                    // no leo video play
                    else {
                        if (overlayScheduleRecImage.getVisibility() == View.GONE) {
                            getActivity().runOnUiThread(new Runnable() {

                                public void run() {
                                    overlayScheduleRecImage
                                            .setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                } else {
					/* if not recording time */

                    if (mParentActivity.checkProgressDialogOn()) {
                        getActivity().runOnUiThread(new Runnable() {

                            public void run() {
                                mParentActivity.dismissProgressDialog();
                            }
                        });
                    }

                    if (overlayScheduleRecImage.getVisibility() == View.VISIBLE) {
                        getActivity().runOnUiThread(new Runnable() {

                            public void run() {
                                overlayScheduleRecImage
                                        .setVisibility(View.GONE);
                            }
                        });
                    }

                    isScheduleRecording = false;

                }

				/* end of schedule record check */

				/* start of HDMI check */
                boolean isHDMIOn = engine.getHDMIout();

                // The HDMI icon and menu icon follow the engine.
                if (isHDMIOn) {

                    getActivity().runOnUiThread(new Runnable() {

                        public void run() {

                            overlayHDMIBtn.setImageResource(BNResourceManager
                                    .getDrawable("hdmi_on"));

                            mParentActivity.setMenuItemHDMIIcon(true);
                        }
                    });

                } else {
                    getActivity().runOnUiThread(new Runnable() {

                        public void run() {

                            overlayHDMIBtn.setImageResource(BNResourceManager
                                    .getDrawable("hdmi_off"));

                            mParentActivity.setMenuItemHDMIIcon(false);
                        }
                    });
                }

                // The HDMI menu item is disabled for play type 3.
                if (appDelegate.getSelectedPlayType() == 3) {
                    mParentActivity.setMenuItemHDMIEnable(false);
                } else {
                    mParentActivity.setMenuItemHDMIEnable(true);
                }

				/* end of HDMI check */
            }

        }
    }

    /**
     * Runs until done is set or the thread is interrupted; each pass drains the queue, then sleeps
     * for interval.
     */
    public class EpgUpdaterThread extends Thread {

        public boolean done;
        public long interval;

        public EpgUpdaterThread(long interval) {
            this.interval = interval;
        }

        @Override
        public void run() {
            BNLogger.w("DEBUG", "EpgUpdaterThread/START");
            while (!done && !Thread.interrupted()) {
                try {
                    update();
                    Thread.sleep(interval);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
            BNLogger.w("DEBUG", "EpgUpdaterThread/DONE");
        }

        // retrieves the EPG program list for every queued service id
        public void update() throws InterruptedException {
            // Each id is loaded with a 500 ms pause after it; the flag is set even after a failure
            // so the UI tick checks again.
            while (serviceIdQueue.size() > 0) {
                int serviceId = serviceIdQueue.remove();
                try {
                    BNLogger.w("DEBUG", "SERVICE ID : %d", serviceId);
                    if (!appDelegate.retrieveEpgProgramListByService(serviceId)) {
                        BNLogger.e(TAG, "{SERVICE ID: %d} retrieving epg program list was failed.",
                                serviceId);
                    }
                } catch (Exception e) {
                    BNLogger.e("DEBUG", "retrieveEpgProgramList/ERROR:%s", e);
                }
                epgProgramInfoUpdated = true;
                Thread.sleep(500);
            }
        }
    }

    /**
     * Only a single tap acts; the other callbacks do nothing.
     */
    private final class MoviePlayerGestureListener implements GestureDetector.OnGestureListener {

        public boolean onFling(MotionEvent e1, MotionEvent e2, float vX,
                               float vY) {
            BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0].getMethodName());

            return false;
        }

        public boolean onDown(MotionEvent e) {
            return false;
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        public void onLongPress(MotionEvent e) {
        }

        public void onShowPress(MotionEvent e) {
        }

        public boolean onSingleTapUp(MotionEvent e) {
            // Taps during the splash are ignored; small screens toggle the overlay, and large
            // screens enter fullscreen outside edit mode or toggle the overlay when already
            // fullscreen.
            if (mChannelSplashView.getVisibility() == View.VISIBLE) return false;

            if (!appDelegate.isLargeScreen(getActivity())) {
                if (mOverlayInfoView.getVisibility() == View.GONE) {
                    showOSD();
                    setRecordTextAreaPosition(2);
                    handleRemoveOSDMsgStart();
                } else {
                    handleRemoveOSDMsgStop();
                    hideOSD();
                    setRecordTextAreaPosition(1);
                }

            } else {
                if (!mParentActivity.isFullscreen()) {
                    if (!appDelegate.isEditMode())
                        mParentActivity.setFullscreenPlayer(true);
                } else {
                    if (mOverlayInfoView.getVisibility() == View.GONE)
                        showOSDForAWhile();
                    else
                        cancelShowingOSD();
                }
            }
            return false;

        }

    }

    /**
     * Each row's radio is checked for the engine's current language; the radio is not clickable,
     * so row clicks go to the list's listener.
     */
    public class MultiLangItemAdapter extends ArrayAdapter<Integer> {

        private int layout = BNResourceManager
                .getLayout("listitem_multilang_radio");

        private LayoutInflater inflater;

        public MultiLangItemAdapter(final Context context,
                                    final List<Integer> Items) {
            super(context, BNResourceManager.getLayout(
                    "listitem_multilang_radio"), Items);
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View convertView,
                            final ViewGroup parent) {

            View v = convertView;

            if (v == null) {
                v = inflater.inflate(layout, null);
            }

            final int selectedLangCode = engine.getMultiSoundLang();
            final Integer code = getItem(position);
            final TextView tv = (TextView) v.findViewById(BNResourceManager
                    .getId("text"));
            final RadioButton rb = (RadioButton) v
                    .findViewById(BNResourceManager.getId("radio"));

            rb.setFocusable(false);
            rb.setFocusableInTouchMode(false);
            rb.setClickable(false);

            final String enc = MultiAudio.getAudioEnc(code);
            tv.setText(MultiAudio.getEncodeDisplayName(mParentActivity, enc));

            rb.setChecked(selectedLangCode == code);

            return v;
        }
    }

    public static class OverLayChannelListHolder {
        public TextView channelName;
        public FrameLayout overlayChannelCell;
    }

    public class OverlayChannelListAdapter extends
            BNBaseAdapter<TvnbChannel> {

        public OverlayChannelListAdapter(Context context, int cellResId) {
            super(context, cellResId);
        }

        @Override
        public View getView(int index, View cell, ViewGroup parent) {

            OverLayChannelListHolder holder = null;
            if (cell == null) {
                cell = mInflater.inflate(mLayout, null);
                holder = new OverLayChannelListHolder();
                holder.overlayChannelCell = (FrameLayout) cell
                        .findViewById(BNResourceManager.getId("overlayChannelCell"));
                holder.channelName = (TextView) cell.findViewById(BNResourceManager.getId("overlay_channel_name"));
                cell.setTag(holder);
            } else {
                holder = (OverLayChannelListHolder) cell.getTag();
            }
            // The current channel is highlighted only when the play type matches the visible tab.
            if (appDelegate.getSelectedPlayType() == appDelegate
                    .getSelectedTabType()) {

                if (index == appDelegate.getCurrentChIndex()) {
                    holder.channelName.setTextColor(appDelegate.getResources()
                            .getColor(BNResourceManager.getColor("C_White")));
                    holder.overlayChannelCell.setBackgroundResource(BNResourceManager
                            .getColor("C_Orange3"));
                } else {
                    holder.channelName.setTextColor(appDelegate.getResources()
                            .getColor(BNResourceManager.getColor("C_Orange1")));
                    holder.overlayChannelCell.setBackgroundResource(BNResourceManager
                            .getColor("C_Transparent"));
                }
            } else {

                holder.channelName.setTextColor(appDelegate.getResources().getColor(
                        BNResourceManager.getColor("C_Orange1")));
                holder.overlayChannelCell.setBackgroundResource(BNResourceManager
                        .getColor("C_Transparent"));

            }
            holder.channelName.setText(getItem(index).getName());
            return cell;
        }
    }

    public class SubtitleListAdapter extends ArrayAdapter<SubtitleSelection> {

        private int layout = BNResourceManager.getLayout("listitem_subtitle");

        private LayoutInflater inflater;

        public SubtitleListAdapter(final Context context, final List<SubtitleSelection> Items) {
            super(context, BNResourceManager.getLayout("listitem_subtitle"), Items);
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

            View v = convertView;

            String enc = "";
            if (v == null) {
                v = inflater.inflate(layout, null);
            }

            final TextView tv = (TextView) v.findViewById(BNResourceManager.getId("subtitle_text"));
            final RadioButton rb = (RadioButton) v.findViewById(BNResourceManager.getId("subtitle_radio"));
            final TextView tv2 = (TextView) v.findViewById(BNResourceManager.getId("subtitle_text2"));

            rb.setFocusable(false);
            rb.setFocusableInTouchMode(false);
            rb.setClickable(false);

            // Row 0 is "Off" and is checked while subtitles are disabled.
            if (position == 0) { // off
                enc = " Off";

                tv.setText(enc);
                tv2.setVisibility(View.GONE);

                if (engine.getEnableSubtitle()) {
                    rb.setChecked(false);
                } else {
                    rb.setChecked(true);
                }
            } else {
                // Other rows show the language built from the code bytes, with the type caption on
                // a second line that is hidden when empty.
                final byte[] code = getItem(position).m_langCode;
                final byte type = getItem(position).m_type;

                if (code != null) {
                    for (byte aCode : code) {
                        enc = enc + Character.toString((char) aCode);
                    }
                }

                enc = " " + MultiAudio.getEncodeDisplayName(mParentActivity, enc);

                tv.setText(enc);

                switch (type) {
                    case 16:
                        enc = "";
                        break;
                    case 17:
                        enc = " " + getString(BNResourceManager.getString("caption_subtitle_type_4_3"));
                        break;
                    case 18:
                        enc = " " + getString(BNResourceManager.getString("caption_subtitle_type_16_9"));
                        break;
                    case 19:
                        enc = " " + getString(BNResourceManager.getString("caption_subtitle_type_2_21"));
                        break;
                    case 20:
                        enc = " " + getString(BNResourceManager.getString("caption_subtitle_type_hd"));
                        break;
                    case 21:
                        enc = " " + getString(BNResourceManager.getString("caption_subtitle_type_3d_hd"));
                        break;

                    case 32:
                        enc = " " + getString(BNResourceManager.getString("caption_subtitle_type_hearing_impaired"));
                        break;
                    case 33:
                        enc = " " + getString(BNResourceManager.getString("caption_subtitle_type_hearing_impaired_4_3"));
                        break;
                    case 34:
                        enc = " " + getString(BNResourceManager.getString("caption_subtitle_type_hearing_impaired_16_9"));
                        break;
                    case 35:
                        enc = " " + getString(BNResourceManager.getString("caption_subtitle_type_hearing_impaired_2_21"));
                        break;
                    case 36:
                        enc = " " + getString(BNResourceManager.getString("caption_subtitle_type_hearing_impaired_hd"));
                        break;
                    case 37:
                        enc = " " + getString(BNResourceManager.getString("caption_subtitle_type_hearing_impaired_3d_hd"));
                        break;

                    default:
                        break;
                }

                if (enc.equals("")) {
                    tv2.setVisibility(View.GONE);
                } else {
                    tv2.setVisibility(View.VISIBLE);
                    tv2.setText(enc);
                }

                // set radio button
                final SubtitleSelection selection = new SubtitleSelection();
                selection.setSelection(code, type);

                SubtitleSelection selection2 = engine.getSubtitleSelection();

                // The radio is checked when subtitles are enabled and both the language string and
                // type equal the engine's current selection.
                if (engine.getEnableSubtitle() == false) {
                    rb.setChecked(false);
                } else if (selection.m_langCode == null || selection2.m_langCode == null) { // avoid
                    // NPE
                    return v;
                } else {
                    String select_str = "";
                    String select2_str = "";

                    for (byte aCode : selection.m_langCode) {
                        select_str = select_str + Character.toString((char) aCode);
                    }

                    for (byte aCode : selection2.m_langCode) {
                        select2_str = select2_str + Character.toString((char) aCode);
                    }

                    if (select_str.equals(select2_str)) {
                        if (selection.m_type == selection2.m_type) {
                            rb.setChecked(true);
                        } else {
                            rb.setChecked(false);

                        }
                    } else {
                        rb.setChecked(false);
                    }
                }
            }

            return v;
        }
    }
}
