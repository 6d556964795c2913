package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlavo.brengine.BREngine;
import com.fenlavo.brengine.scheduledrecording.RecordingInfo;
import com.fenlavo.brengine.subtitle.SubtitleSelection;
import com.fenlavo.brengine.timeshift.TimeShiftState;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import kr.co.brivivex.baristar.ui.BNFragment;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.FileProgram;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.TvnbEpgProgram;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.RootFragmentActivity;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.HorizontalListView;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.ThemeAlertDialog;

public class MoviePlayerFragment extends BNFragment {

	public static final float RATIO_4X3 = 0.75f;
	public static final float RATIO_16X9 = RATIO_4X3 * 3.0f / 4.0f;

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
	
	private static final int GET_INFO_TIME_CYCLE = 5000;

	/*********************
	 * notification mesages
	 *********************/
	public static final int BATTERY_NOTIFICATION = 0;
	public static final int SIGNAL_NOTIFICATION = 1;
	
	private ListView multiLangListView;
	private LinearLayout bottomBar;
	private FrameLayout dvbt2_logo_layout;
	private FrameLayout hdmi_out_logo_layout;

	private BREngine engine;

	private TextView text_overlayChannelTitle;
	private TextView text_overlayProgramTitle;
	
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

	private final int RESUME_OVERLAY_SECOND;
	private final int NO_SIGNAL_RECORD_STOP_MILLI_SECOND;

	public boolean isSDCardMounted;
	private AppDelegate appDelegate;
	private BroadcastReceiver mIntentFilterReceiver;
	private IntentFilter mIntentFilter;

	private boolean isInitFilePlay;

	public Object lock;
	private Timer playerTimer;
	private TimerTask TivitTimerTask;
	private int addEngineCount;
	private int pendingChIndex;
	private SIZE_MODE sizeMode;
	private boolean bHdMsgDisplayedForThisChannel;
	private boolean tuningProc;
	private boolean dataReceive;
	private boolean surfaceReceive;
	public boolean recording;
	private boolean bPreparingPlay;
	private int videoScreenSizeFromEngineWidth;
	private int videoScreenSizeFromEngineHeight;
	private int tryToTuneCount;

	private int epgUpdateTime;
	private int UI_UPDATE_INTERVAL;
	private int EPG_PROCESS_COUNT_PER_SECOND;
	private TextView text_overlayProgramDateTime;
	private long currentAirTime;
	private long lastAirTimeMilli;
	private Boolean timeshiftProgressUpdated;

	private AppDelegate.GlobalPlayerState globalPlayerState;
	public View mRootView;
	private StringBuffer QASupportStrTitle;
	private StringBuffer QASupportStrValue;
	
	private Queue<Integer> serviceIdQueue; 
	private boolean bProcessingServiceId;

	private OverlayChannelListAdapter overlayChannelListAdapterRadio;
	private OverlayChannelListAdapter overlayChannelListAdapterTv;

	private static final int QASUPPORT_TIME_CYCLE = 1000;

	private FileProgram currentRecordProgram;
	private LinearLayout overlayInfoAreaTop;
	private FrameLayout mWeakSignalView;
	private TextView text_QASupportAreaTitle;
	private TextView text_QASupportAreaValue;
	private Handler QASupportMsg;
	private LayerDrawable layerDrawable;

	private RootFragmentActivity mParentActivity;
	private boolean isFirstStarted;
	private boolean isEnableRecord_Signal;

	private ListView subtitleListView;
	
	private List<SubtitleSelection> subtitleList;
	
	private List<Integer> multiLangList;
	boolean isPlayButtonOn;

	private HorizontalListView horizontalRadiolistview;
	private HorizontalListView horizontalVideolistview;
	private ImageButton overlayChannelTvBtn;
	private ImageButton overlayChannelRadioBtn;
	private int currentSignal;
	private ImageButton overlayMultiWindowBtn;
	private ImageView overlayTvBattery;
	private ImageView overlayTvSignal;
	private ImageView overlayPhoneBattery;
	private int currentBatteryLevel;
	private TextView overlayTime;
	private float defaultRecordTextAreaTopPadding;
	private ViewGroup overlay_recored_time_area;
	private RelativeLayout overlayStatusInfoArea;
	private float moveRecordTextAreaTopPadding;
	private static final int DEFAULT_RECORD_TIME_POSITION = 1;
	private static final int MOVED_RECORD_TIME_POSITION = 2;
	private float moveRecordTextAreaLeftPadding;
	private boolean isAlreadyTuned;
	private CheckBox overlaySizeModeButton;
	private RelativeLayout mOverlayInfoView;
	private SeekBar invisible_seek_bar_timeshift;
	private TextView overlay_record_time;
	private FrameLayout mTouchWrapper;
	private FrameLayout mVideoView;
	private FrameLayout mAudioOnlyView; 
	private FrameLayout mFileOnlyView; 
	private FrameLayout mChannelSplashView;
	private ArrayList<RecordingInfo> mRecordingInfoList;

	private TextView overlay_file_current_time;

	private SeekBar seek_bar_timeshift;
	private SeekBar seek_bar;
	private SeekBar seek_bar_leostorage;
	private TextView overlay_file_duration_time;
	private boolean isFilePlaying;
	private boolean isFilePaused;
	private long nProgramFinishTime;
	private FrameLayout overlay_timeshift_progress_area;
	private TextView overlay_timeshift_current_time;
	private FrameLayout overlay_leo_storage_progress_area;
	private ImageButton btn_leostorage_pause;
	private ImageButton btn_leostorage_play;
	private TextView overlay_leo_storage_duration;
	private ImageButton btn_timeshift_play;
	private TextView overlay_timeshift_real_played_time;
	private TextView overlay_leo_storage_current_time;
	private final String captionScreenTAG;
	private FrameLayout mCaptionViewL;
	private SeekBar hdmiVolumeSeekBar;
	private float defaultRecordTextAreaLeftPadding;

	private int handlerRecordingCount;
	private final int MIN_RECORD_SECOND;
	private final int DUP_RECORD_SECOND;
	private FileProgram nextRecordProgram;
	private int RECORD_SAVE_TERM;
	private int recordingProgressOnTimeshift;
	private long nRecordFinishTime;
	private boolean bAutoRecordStarted;
	private boolean bRecordPrepared;
	private boolean bRecordFirstSave;
	private TvnbEpgProgram epgRecordProgram;
	private Thread checkScheduleRecordFinishedThr;
	private ThemeAlertDialog themeAlertDialog;
	private long recordStartTime;

	private final static int TIMESHIFT_SEEKBAR_MAX = (1024 * 16);

	public boolean isLeoStoragePaused;
	private FrameLayout hdmiVolumeController;
	private int lastVideoScreenWidthInNonFullScreenMode;
	public int tuneTimeoutMilli;
	public boolean videoStartedByChannelChange;
	private static RelativeLayout QASupportArea;

	public boolean doStartCalled;
	public boolean isScheduleRecording;
	private boolean currentBatteryCharging;

	private ImageView loading_spinner;

	public boolean leoStorageVideoStarted;

	boolean isMultilangListOpened;
	boolean isSubtitleListOpened;

	boolean isSeeking;
	boolean isTimeshiftSeeking;

	private int sendCallCount;

	private Handler setHDMIVolumeHandler;
	private Handler removeHDMIVolumeControllerHandler;
	public boolean isDismissed;
	public int countDown;


	Handler cntHandler;

	public boolean isChangedByPress;
	// timeshift playing
	private static final long DEFAULT_TIMESHIFT_CAPACITY = 600;
	static final int MSG_TIMESHIFT_CONFIG_DISPLAY_UPDATE = 1001;
	static final int MSG_TIMESHIFT_POSITION_DISPLAY_UPDATE = 1002;
	private Handler removeOSDMsg;
	public boolean videoStopped;

	public long leoTimeCount;
	private Handler handleFileModeMsg;
	long timePaused;
	long previousShiftTime;
	TimeShiftState.MilePost mMilePost;
	private Handler handler_RecordWeekSignalTimeout;
	private Handler handler_TuneTimeout;
	private AppDelegate.PlayerStateObserver playerStateObserver;
	private Handler getInfohandler;
	private boolean epgProgramInfoUpdated;
	private boolean channelInfoUpdated;
	private EpgUpdaterThread epgUpdaterThread;
	public boolean isFromLeoSchedulingEvent;

	public long bufferedInTime;

	private Handler engineHandler;

	public enum SIZE_MODE {
		ASPECT_FIT, SCREEN_FIT
	};

	private final int SWIPE_MIN_DISTANCE;
	private final int SWIPE_THRESHOLD_VELOCITY;

	Handler timeShiftHandler;
	public Handler timeshiftUIHandler;
	Thread timeshiftThr;

	long previousSystemTime;
}
