package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fenlavo.brengine.BREngine;
import com.fenlavo.brengine.channellist.DVBTChannelKey;
import com.fenlavo.brengine.scheduledrecording.RecordingInfo;
import java.util.List;
import kr.co.brivivex.baristar.ui.BNFragmentActivity;
import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.DeviceConnect.DeviceDetachHandler;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.constants.Constants;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.TvnbChannel;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.finish_activity.ActivityToFinishListManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.finish_activity.CentralizedActivityFinish;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.MainFragment;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.MoviePlayerFragment;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.MultiAudio;
import net.brirelin.fullepg.FullEpgFragment;

public class RootFragmentActivity extends BNFragmentActivity implements
		CentralizedActivityFinish, FullEpgFragment.FullEpgDataSource, FullEpgFragment.FullEpgDelegate {

	/** Log tag */
	private static final String TAG = RootFragmentActivity.class
			.getSimpleName();

	private boolean isMoviePlayerFragmentOnCreateViewDone;
	private boolean dostartCalled;

	private boolean isStorageExchanged = false;
	private boolean isFirstLoad;

	private AppDelegate appDelegate;
	private BREngine engine;
	private Handler engineHandler;
	private DeviceDetachHandler deviceDetachHandler;

	private LinearLayout rootLayout;
	private int paddingTop;
	private FrameLayout contentView;
	private MainFragment mContentView;
	private FrameLayout moviePlayerView;
	private MoviePlayerFragment mMoviePlayerFragment;

	private ResourceIDCache rcache;
	private static RootFragmentActivity currentInstance = null;
	private int lastSystemUiVisibility;
	private boolean fullscreen;
	private MenuItem menuScanChannels;


	public MoviePlayerFragment getMoviePlayerFragment() {
		return mMoviePlayerFragment;
	}

	public FrameLayout getMoviePlayerView() {
		return moviePlayerView;
	}
	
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
		BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0]
				.getMethodName());

		super.onCreate(savedInstanceState);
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

		currentInstance = this;
		appDelegate = (AppDelegate) getApplicationContext();
		engine = appDelegate.getTvnbEngine();
		appDelegate.setAbnormallyExitFlag();
		appDelegate.registerEngineEventHandler(engineHandler);
		deviceDetachHandler = new DeviceDetachHandler(appDelegate);
		deviceDetachHandler.registerDisconnectionHandler(engine);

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

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		setContentView(BNResourceManager.getLayout("activity_root_fragment"));

		ActivityToFinishListManager.registerActivityToFinishList(this);

		initLayout();
		paddingTop = rootLayout.getPaddingTop();
		if (!appDelegate.isLargeScreen(RootFragmentActivity.this)) {
			setPortraitViewSize();
		} else {
			layoutLargeScreenByOrientation(getResources().getConfiguration().orientation);
			final SCREEN_ORIENTATION_MODE mode = getSavedOrientationMode();
			if (mode != null)
				setOrientationMode(mode, false);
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

		rcache = new ResourceIDCache();

		/**
		 * Request EPG updates for every channel
		 */
		BNLogger.w("DEBUG", "appDelegate.isRecodedFileOnly() : %s", appDelegate.isRecodedFileOnly());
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

	public void setDoStartCalled(final boolean start) {
		dostartCalled = start;
		mMoviePlayerFragment.doStartCalled = true;
	}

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
		
		if (appDelegate.getSelectedPlayType() == 3) {//음성이면 음성모드로 전환해주자
			if (type.equals("audio"))
				appDelegate.setSelectedPlayType(2);
			else
				appDelegate.setSelectedPlayType(1);
		}
		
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
			getMoviePlayerFragment().postTuneTimeoutTimerStart();
		}
	}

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
		if (appDelegate == null) {
			// onCreate ended early, kill directly
			android.os.Process.killProcess(android.os.Process.myPid());
			super.onDestroy();
		} else {
			stopNotify(0);
			stopNotify(1);

			appDelegate.uiEventHandler = null;
			BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0]
					.getMethodName());

			mMoviePlayerFragment.removePlayerEventHandler();
			mMoviePlayerFragment.unRegisterInfoReceiver();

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

	public void startPlayFromAndroidEvent() {
		int numOfScanChannel = engine.getNumOfScanChannel();
		BNLogger.i(TAG, "number of scan channel: " + numOfScanChannel);

		boolean donotplay = false;
		if (isFirstLoad && appDelegate.wasAbnormallyExited()) {// 첫부팅 여부와 비정상 종료로 저장된 플래그가 있를때만 자동 플레이 하지않는다.
			donotplay = true;
		}
		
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
	
	private int isExclusiveMode;
	private int exclusiveStatus;
	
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

	public class ResourceIDCache {
		public ResourceIDCache() {
		}

		public int resDrawableDlgBgList = BNResourceManager
				.getDrawable("dlg_bg_list");
		public int resDrawableChannelListviewCellBackground = BNResourceManager
				.getDrawable("channel_listview_cell_background");
	}

	private enum SCREEN_ORIENTATION_MODE {
		PORTRAIT,
		LANDSCAPE,
		AUTO
	}

}
