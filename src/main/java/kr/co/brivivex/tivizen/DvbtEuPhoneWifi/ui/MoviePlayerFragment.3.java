package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;

import android.content.SharedPreferences;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlavo.brengine.BREngine;
import com.fenlavo.brengine.T1Status;

import java.io.File;

import kr.co.brivivex.baristar.R;
import kr.co.brivivex.baristar.ui.BNFragment;
import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.constants.Constants;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.RootFragmentActivity;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.HorizontalListView;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.Util;

public class MoviePlayerFragment extends BNFragment {
	
    private static final String TAG = MoviePlayerFragment.class.getSimpleName();
	
	private BREngine engine;
	private AppDelegate appDelegate;

	private RootFragmentActivity mParentActivity;

    private HorizontalListView horizontalVideolistview;
    private HorizontalListView horizontalRadiolistview;

	public View mRootView;

	private RelativeLayout mOverlayInfoView;
	private CustomFrameLayout mParentScreen;
	private FrameLayout mVideoView;
	private FrameLayout mTouchWrapper;
	private static RelativeLayout QASupportArea;
	private TextView text_QASupportAreaTitle;
	private TextView text_QASupportAreaValue;
	private FrameLayout mChannelSplashView;
	private FrameLayout mWeakSignalView;
	private FrameLayout mAudioOnlyView;
	private FrameLayout mFileOnlyView;
	private FrameLayout mCaptionViewL;
	private FrameLayout overlay_file_play_progress_area;
	private ViewGroup overlay_recored_time_area;

	public ImageView overlayScheduleRecImage; 
	private SeekBar seek_bar_leostorage;
	private FrameLayout overlay_leo_storage_progress_area;
	private ImageButton btn_leostorage_pause;
	private ImageButton btn_leostorage_play;
	private TextView overlay_leo_storage_current_time;
	private TextView overlay_leo_storage_duration;

	private RelativeLayout overlayStatusInfoArea;
	private ImageView overlayTvSignal;
	private ImageView overlayTvBattery;
	private TextView overlayTime;
	private ImageView overlayPhoneBattery;
	
	private TextView text_overlayChannelTitle;
	private TextView text_overlayProgramTitle;
	private TextView text_overlayProgramDateTime;
	
	public ImageButton overlayCaptionOffBtn;
	public ImageButton overlayCaptionOnBtn;

	private CheckBox overlaySizeModeButton;
	private ImageButton overlayChannelTvBtn;
	private ImageButton overlayChannelRadioBtn;
	private ImageButton overlayHDMIBtn;
	private ImageButton overlayMultiWindowBtn;
	private ImageButton overlayVolumeBtn;
	private ImageButton overlayRecordBtn;
	private ImageButton overlayStartBtn;
	private ImageButton overlayPauseBtn;
	private ImageButton overlayScreenSizeChangeBtn;
	private ImageButton overlaySubtitleBtn;
	private ImageButton overlayOptionBtn;
	private ImageButton overlayFullEPGBtn;
	private ImageButton overlayMultiAudioBtn;
	
	private FrameLayout overlay_timeshift_progress_area;
	private TextView overlay_timeshift_current_time;
	private TextView overlay_timeshift_real_played_time;
	private SeekBar seek_bar_timeshift;
	private SeekBar invisible_seek_bar_timeshift;
	private LayerDrawable layerDrawable;
	
	private ImageButton btn_timeshift_play;

	private SeekBar seek_bar;

	private LinearLayout overlayInfoAreaTop;
	private TextView overlay_record_time;
	private TextView overlay_file_current_time;
	private TextView overlay_file_duration_time;

	private LinearLayout bottomBar;

	private ImageView loading_spinner;
	private EpgUpdaterThread epgUpdaterThread;

	private float defaultRecordTextAreaTopPadding;
	private float defaultRecordTextAreaLeftPadding;
	private float moveRecordTextAreaTopPadding;
	private float moveRecordTextAreaLeftPadding;
	
	private boolean bPreparingPlay;
	private boolean dataReceive;
	private boolean surfaceReceive;
	private boolean isFilePlaying;
	public boolean recording;
	
	private FrameLayout hdmi_out_logo_layout;
	private FrameLayout hdmiVolumeController;
	private SeekBar hdmiVolumeSeekBar;
	
	private FrameLayout dvbt2_logo_layout;
	//Observer
	private AppDelegate.GlobalPlayerState globalPlayerState;
	private AppDelegate.PlayerStateObserver playerStateObserver;
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
	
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

	public boolean isChannelChangeEnable() {
		return this.surfaceReceive;
	}

	public boolean isChannelPlaying() {		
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
		
		globalPlayerState = AppDelegate.GlobalPlayerState.getInstance();
		globalPlayerState.registerObserver(playerStateObserver);

		mRootView = inflater.inflate(BNResourceManager.getLayout("fragment_movie_player"), null);

		mParentActivity = (RootFragmentActivity) this.getActivity();

		appDelegate = (AppDelegate) mParentActivity.getApplicationContext();
		engine = appDelegate.getTvnbEngine();
		
		getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		initLayout();
		initData();	
		prepareToLoad();
		epgUpdaterThread = new EpgUpdaterThread(2000L);
		epgUpdaterThread.start();
		

		mParentActivity.setIsMoviePlayerFragmentOnCreateViewDone(true);

		BNLogger.i(TAG, "onCreateView() End");
		
		return mRootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		BNLogger.i(TAG, "onActivityCreated() Start");

        setRetainInstance(true);
        
        BNLogger.i(TAG, "onActivityCreated() End");
		mParentActivity = (RootFragmentActivity) this.getActivity();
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
			engineStop(false);
		}	
		
		if(appDelegate.isLeoStoragePlaying()){
			SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(mParentActivity);
			SharedPreferences.Editor editor = preference.edit();
			
			String key = appDelegate.getCurrentLeoPlayingRecordingInfo().id;
			editor.putInt(key, (int)mParentActivity.getMoviePlayerFragment().getLeoTimeCount());
			
			editor.commit();
		}
		
		if(epgUpdaterThread != null && epgUpdaterThread.isAlive()){
			epgUpdaterThread.interrupt();
			epgUpdaterThread.done = true;
		}
		
		globalPlayerState.unregisterObserver(playerStateObserver);
				
		mParentScreen.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
		
		stopNotification(0);
		stopNotification(1);
		
	}
	
	public void initData() {
		defaultRecordTextAreaTopPadding = Util.dpToPixelConverter(8);
		defaultRecordTextAreaLeftPadding = Util.dpToPixelConverter(10);
		moveRecordTextAreaTopPadding = Util.dpToPixelConverter(82);
		moveRecordTextAreaLeftPadding = defaultRecordTextAreaLeftPadding;
	}

	
	public void initLayout() {

		retrieveUIObjRefs();

		registerUIActionHandler();
		
	}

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
		layerDrawable =(LayerDrawable) seek_bar_timeshift.getProgressDrawable();
		seek_bar_timeshift.setMax(16384);
		
		invisible_seek_bar_timeshift = (SeekBar) mRootView.findViewById(BNResourceManager.getId("seek_bar_timeshift2"));
		btn_timeshift_play = (ImageButton) mRootView.findViewById(BNResourceManager.getId("overlayStartBtn_timeShift"));
		
		overlayScheduleRecImage = (ImageView) mRootView.findViewById(BNResourceManager.getId("overlay_scheduled_record_image"));
		
		overlayHDMIBtn = (ImageButton) mRootView.findViewById(BNResourceManager.getId("overlayHDMIBtn"));
		
		overlayMultiWindowBtn = (ImageButton) mRootView.findViewById(BNResourceManager.getId("overlayMultiWindowBtn"));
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
		
		overlayRecordBtn.setEnabled(false);
		overlayRecordBtn.setImageResource(BNResourceManager.getDrawable("btn_rec_d"));
		overlayScreenSizeChangeBtn.setEnabled(false);
		overlayScreenSizeChangeBtn.setImageResource(BNResourceManager.getDrawable("btn_fullscreen_d"));
		
		Util.setViewVisibility(mOverlayInfoView, View.GONE);
		Util.setViewVisibility(mChannelSplashView, View.GONE);
		Util.setViewVisibility(mWeakSignalView, View.GONE);
		
		if(appDelegate.isLargeScreen(getActivity())){
			overlayStatusInfoArea.setVisibility(View.GONE);
		}
        
        mParentScreen.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        
        overlaySubtitleBtn = (ImageButton) mRootView.findViewById(BNResourceManager.getId("overlaySubtitleBtn"));
        overlayFullEPGBtn = (ImageButton) mRootView.findViewById(BNResourceManager.getId("overlayFullEPGBtn"));
        overlayOptionBtn = (ImageButton) mRootView.findViewById(BNResourceManager.getId("overlayOptionBtn"));
        
        //HDMI Out logo layout
        hdmi_out_logo_layout = (FrameLayout) mRootView.findViewById(BNResourceManager.getId("hdmi_out_logo_layout"));
        boolean isHDMIOn = engine.getHDMIout();
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(mParentActivity);
        boolean hdmiOnByDevice = preference.getBoolean("hdmiOnByDevice", false);
        
        if(isHDMIOn && hdmiOnByDevice){
        	showHDMILogo();
        }else{
        	if(!isHDMIOn)
        		preference.edit().putBoolean("hdmiOnByDevice", false).commit();
        	hideHDMILogo();
        }
        
        hdmiVolumeController = (FrameLayout) mRootView.findViewById(BNResourceManager.getId("hdmiVolumeController"));
        hdmiVolumeController.setAlpha(0);
        hdmiVolumeSeekBar = (SeekBar) mRootView.findViewById(BNResourceManager.getId("hdmiVolumeSeekBar"));
        
        //dvb-t2 logo layout
        dvbt2_logo_layout = (FrameLayout) mRootView.findViewById(BNResourceManager.getId("dvbt2_logo_layout"));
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
	
	public void loadAnimation() {
		BNLogger.i(TAG, "loadAnimation() called.");
		Animation clockwiseRotationAnimation = AnimationUtils.loadAnimation(this.getActivity(), R.anim.clockwise_rotation);
		clockwiseRotationAnimation.setRepeatCount(Animation.INFINITE);
		loading_spinner.startAnimation(clockwiseRotationAnimation);
	}
}
