package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;
import android.os.Build;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlavo.brengine.BREngine;
import com.fenlavo.brengine.T1Status;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import kr.co.brivivex.baristar.ui.BNFragment;
import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.brengine.BREngineAdapter;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.constants.Constants;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.FileProgram;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.TvnbChannel;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.TvnbEpgProgram;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.localization.CountryBufferingTimeInfo;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.RootFragmentActivity;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.HorizontalListView;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.Util;

public class MoviePlayerFragment extends BNFragment
{
	private static final String TAG = MoviePlayerFragment.class.getSimpleName();

	private RootFragmentActivity mParentActivity;
	private AppDelegate appDelegate;

	public enum StopRecordDialogOption {
		Vanilla,//general
		FromChannelEdit, //moving to channel order edit layout
		FromSelectCountry, //moving to selecting country layout
		FromAppendScan,
		FromManualScan,
		FromBackKey,
		FromTimeShift,
	}

	public ImageView overlayScheduleRecImage;
	private ImageButton overlayChannelTvBtn, overlayChannelRadioBtn;
	private ImageButton overlayStartBtn;
	private ImageButton overlayPauseBtn;
	private ImageButton overlayRecordBtn;
	private ImageView overlayTvSignal, overlayTvBattery;
	private FrameLayout mFileOnlyView;
	private FrameLayout mCaptionViewL;
	private ImageView loading_spinner;

	private boolean isEnableRecord_Signal;
	private TextView text_overlayChannelTitle;
	private TextView text_overlayProgramTitle;
	private TextView text_overlayProgramDateTime;
	private TextView overlayTime;

	private boolean isInitFilePlay;
	private boolean isFilePlaying;
	private boolean isFilePaused;

	private TextView overlay_file_current_time, overlay_file_duration_time;

	private SeekBar seek_bar;

	private boolean isFirstStarted;

	private LinearLayout bottomBar;
	private HorizontalListView horizontalVideolistview;
	private HorizontalListView horizontalRadiolistview;
	private TimerTask TivitTimerTask;
	private Timer playerTimer;

	private AppDelegate.GlobalPlayerState globalPlayerState;

	private static RelativeLayout QASupportArea;

	private OverlayChannelListAdapter overlayChannelListAdapterTv;
	private OverlayChannelListAdapter overlayChannelListAdapterRadio;

	private int pendingChIndex;

	private FrameLayout mAudioOnlyView;

	private int addEngineCount;
	private boolean bPreparingPlay;
	private boolean tuningProc;
	private boolean dataReceive;
	private boolean surfaceReceive;
	public boolean recording;
	private int tryToTuneCount;
	private long currentAirTime;
	private long lastAirTimeMilli;
	public boolean isLeoStoragePaused;

	private BREngine engine;

	private Handler handleFileModeMsg;

	private Handler QASupportMsg;

	private Handler engineHandler;


	public void displayCurrentTime() {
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

		Util.setViewVisibility(overlayScheduleRecImage, 8);
		Util.setViewVisibility(overlayTvSignal, 8);
		Util.setViewVisibility(overlayTvBattery, 8);
		Util.setViewVisibility(mFileOnlyView, 8);
		isInitFilePlay = true;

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
		int bufferingTime = CountryBufferingTimeInfo.getPESBufferingTime_Milli( countryCode );
		retSuccess = engine.setPESBufferingTimeConfig(bufferingTime);

		BNLogger.v(TAG, "#### BRENGINE-setPESBufferingTimeConfig() #### selected country=" + countryCode +
                ", bufferingTime=" + bufferingTime + ", success=" + retSuccess);

		String composed = appDelegate.composeRecordingFilePlayString(selectedFile);
		BNLogger.w("DEBUG", "selected filed : {%s} / composed : {%s}", selectedFile, composed);


		if (false == engine.prepareFilePlay(composed)) {
 			markBufferingFailed();
			BNLogger.v(TAG, "prepareFilePlay failed");
			return;
		}

		long lastPos = selectedFile.getLastPlayPosition();
		BNLogger.i(TAG, "PPP: File\'s last pos %d", lastPos);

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
		surfaceReceive = false;
		dataReceive = false;
		tuningProc = true;

		isEnableRecord_Signal = false;
		overlayRecordBtn.setEnabled(false);
		overlayRecordBtn.setImageResource(BNResourceManager.getDrawable("btn_rec_d"));

		globalPlayerState.setEnableRecordButton(false);

		pendingChIndex = index;
		appDelegate.setCurrentChInfo(pendingChIndex);
		mParentActivity.getMContentView().getChannelListFragment().updateDisplay( appDelegate.getSelectedPlayType() );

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

			engine.tune( BREngineAdapter.getDebugFilePath() + tuneString );

			tuningProc = false;

		} catch (Exception e) {
			BNLogger.e(TAG,"#### BRENGINE-TUNE() #### error msg=%s", e.getMessage());
		}

	}

	public void addPlayEventHandler()
	{
		if( addEngineCount == 0 ) {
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
				playerTimer.scheduleAtFixedRate(TivitTimerTask, 1000, 1000);
			}

			engine.addEventHandler(engineHandler);

			tryToTuneCount = 0;
			addEngineCount++;
		}
	}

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
			addEngineCount = 0;

			overlayChannelListAdapterTv.setArrayList(new ArrayList<TvnbChannel>());
			overlayChannelListAdapterTv.reloadData();
			overlayChannelListAdapterRadio.setArrayList(new ArrayList<TvnbChannel>());
			overlayChannelListAdapterRadio.reloadData();
		}
	}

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
		if (isFirstStarted) {
			if (!appDelegate.isAirPlaymode()) {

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

}
