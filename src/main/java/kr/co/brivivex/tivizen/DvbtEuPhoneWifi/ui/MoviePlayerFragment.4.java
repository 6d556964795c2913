package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;
import android.content.Context;
import android.media.AudioManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlavo.brengine.BREngine;
import com.fenlavo.brengine.timeshift.TimeShiftState;
import kr.co.brivivex.baristar.ui.BNFragment;
import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.RootFragmentActivity;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.HorizontalListView;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.Util;

public class MoviePlayerFragment extends BNFragment {

	private static final String TAG = MoviePlayerFragment.class.getSimpleName();
	
	TimeShiftState.MilePost mMilePost;
	
	boolean isSeeking = false;
	boolean isTimeshiftSeeking = false;
	
	boolean isMultilangListOpened =false;
	boolean isSubtitleListOpened=false;
	boolean isPlayButtonOn = false;

	public enum StopRecordDialogOption {
		Vanilla,
		FromChannelEdit,
		FromSelectCountry,
		FromAppendScan,
		FromManualScan,
		FromBackKey,
		FromTimeShift
	}
	
	public boolean recording;
	
	public enum SIZE_MODE {
		ASPECT_FIT,
		SCREEN_FIT
	};
	
	private SIZE_MODE sizeMode;

	private SeekBar hdmiVolumeSeekBar;
	private LinearLayout overlayInfoAreaTop,  bottomBar;

	private TextView overlay_timeshift_current_time, overlay_leo_storage_current_time;
	private SeekBar invisible_seek_bar_timeshift, seek_bar_leostorage;

	private ImageButton overlayMultiWindowBtn, overlaySubtitleBtn, overlayFullEPGBtn;
	private ImageButton overlayVolumeBtn, overlayRecordBtn, overlayChannelTvBtn;
	private ImageButton overlayChannelRadioBtn, overlayPauseBtn, overlayOptionBtn;
	private ImageButton overlayMultiAudioBtn;
	private ImageButton overlayHDMIBtn;
	
	private ImageButton btn_leostorage_pause, btn_leostorage_play, btn_timeshift_play;
	
	private CheckBox overlaySizeModeButton;
	private ImageButton overlayStartBtn;
	private ImageButton overlayScreenSizeChangeBtn;
	private SeekBar seek_bar, seek_bar_timeshift;
	private HorizontalListView horizontalRadiolistview, horizontalVideolistview;

	public long leoTimeCount;
	public boolean leoStorageVideoStarted;
	private OverlayChannelListAdapter overlayChannelListAdapterTv;
	private OverlayChannelListAdapter overlayChannelListAdapterRadio;

	private CustomFrameLayout mParentScreen;
	private FrameLayout mTouchWrapper;
	private FrameLayout mVideoView;
	private FrameLayout mWeakSignalView, mChannelSplashView;
	
	private BREngine engine;
	private AppDelegate appDelegate;
	private RootFragmentActivity mParentActivity;
	private Boolean timeshiftProgressUpdated;
	public long bufferedInTime;
	
	private int sendCallCount;

	public void registerUIActionHandler() {
		final GestureDetector gestureDetector = new GestureDetector(new MoviePlayerGestureListener());
		
		// Forward touches to the gesture detector and always consume them
		View.OnTouchListener touchListener = new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				return true;
			}
		};
		
		float scale = this.getResources().getDisplayMetrics().density;
		int paddingInDp = 8;
		int paddingPx = (int)(paddingInDp * scale + 0.5f);

		overlayMultiWindowBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				appDelegate.getTivizenService().moveVideoViewToHomeScreen(mVideoView, getLastVideoScreenWidthInNonFullScreenMode());
				getActivity().moveTaskToBack(true);
			}
		});
		
		overlaySubtitleBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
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
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
				handleRemoveOSDMsgStart();
			}
		});
		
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
				if(((mChannelSplashView.getVisibility() != View.VISIBLE) && (mWeakSignalView.getVisibility() != View.VISIBLE) )){
					handleRemoveOSDMsgStart();
				}
			}
		});
		
		
		overlayChannelListAdapterTv = new OverlayChannelListAdapter(mParentActivity, BNResourceManager.getLayout("cell_overlay_channel_name"));
		overlayChannelListAdapterRadio = new OverlayChannelListAdapter(mParentActivity, BNResourceManager.getLayout("cell_overlay_channel_name"));
		
		horizontalVideolistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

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
				return false;
			}
		});

		horizontalRadiolistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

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

		SIZE_MODE sizeMode = mParentActivity.loadSizeMode();
		if (sizeMode == null) {
			sizeMode = SIZE_MODE.ASPECT_FIT;
		}
		this.sizeMode = sizeMode;
		
		overlaySizeModeButton.setChecked(this.sizeMode == SIZE_MODE.SCREEN_FIT);
		overlaySizeModeButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (buttonView.isEnabled()) {
					setSizeMode(isChecked ? SIZE_MODE.SCREEN_FIT : SIZE_MODE.ASPECT_FIT);
					handleRemoveOSDMsgStart();
				}
			}
		});
		
		if (appDelegate.isLargeScreen(mParentActivity)) {
			mParentActivity.refreshActionBar();
		}
		
		mParentScreen.setOnTouchListener(touchListener);
		mTouchWrapper.setOnTouchListener(touchListener);
		
		overlayMultiAudioBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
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
				if(engine.getHDMIout()){
					engine.setHDMIout(false);
				}else{
					engine.setHDMIout(true);
				}
			}
		});
		
		overlayHDMIBtn.setVisibility(View.GONE);
		
		
		invisible_seek_bar_timeshift.setProgress(0);
		invisible_seek_bar_timeshift.setEnabled(false); //seekbar drag disable
		
		seek_bar_timeshift.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			int prev_progress = 0;
			String prev_time = "";
			long prev_shiftedTime = 0;
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {				
				  
				isTimeshiftSeeking = false;
								
				if(engine != null && mMilePost != null && engine.getTimeShiftEnable()){
					long targetPos = seek_bar_timeshift.getProgress();
					if (targetPos < 0) {
						targetPos = 0;
					} else if (targetPos >= seek_bar_timeshift.getMax()) {
						targetPos = seek_bar_timeshift.getMax();
					}	
					int seekMax = seek_bar_timeshift.getMax();
					long convertedRecPosBegin = mMilePost.RecordPositionBegin;
					
					if(recording && ((targetPos < convertedRecPosBegin) && (convertedRecPosBegin != 0))){
						showTimeshiftNotAllowedDuringRecordingDlg();
						
						overlay_timeshift_current_time.setText(prev_time);
						appDelegate.setShiftedTime(prev_shiftedTime);
						
					}else{
						engine.setTimeShiftPosition((int) targetPos);
						String currentTime = ""; 
						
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
				isTimeshiftSeeking = true;
				prev_progress = seekBar.getProgress();
				
				if(mMilePost != null){
					handleRemoveOSDMsgStart();

					prev_time = (String) overlay_timeshift_current_time.getText();
					
					prev_shiftedTime = -1 * ((long)bufferedInTime * prev_progress /  seekBar.getMax() - (long)bufferedInTime);
					BNLogger.v(TAG, "prev_progress = " + prev_progress);
				}
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {	
				if(mMilePost != null){
					int seekMax = seekBar.getMax();
					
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

}
