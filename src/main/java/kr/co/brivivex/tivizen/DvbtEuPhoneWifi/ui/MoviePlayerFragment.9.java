package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlavo.brengine.BREngine;
import com.fenlavo.brengine.T1Error;
import com.fenlavo.brengine.scheduledrecording.RecordingInfo;
import java.util.TimerTask;
import kr.co.brivivex.baristar.ui.BNFragment;
import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.FileProgram;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.TvnbEpgProgram;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.RootFragmentActivity;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.Util;

public class MoviePlayerFragment extends BNFragment {
	private static final String TAG = MoviePlayerFragment.class.getSimpleName();

	private int UI_UPDATE_INTERVAL;

	private int RECORD_SAVE_TERM;

	private AppDelegate appDelegate;
	private AppDelegate.GlobalPlayerState globalPlayerState;
	private BREngine engine;
	private boolean channelInfoUpdated;
	private boolean epgProgramInfoUpdated;

	private int epgUpdateTime;

	private long lastAirTimeMilli;

	//파일 모드에 대한 처리를 위한 handler함수
	private Handler handleFileModeMsg;

	public long leoTimeCount;
	private SeekBar seek_bar_leostorage;

	boolean isSeeking;
	private boolean isEnableRecord_Signal;

	public boolean isLeoStoragePaused;
	long timePaused;

	private long currentAirTime;

	private TextView text_overlayProgramTitle;
	private TextView text_overlayProgramDateTime;
	private LinearLayout overlayInfoAreaTop;
	private ImageButton overlayRecordBtn;
	private TextView overlay_leo_storage_current_time;
	private TextView overlay_record_time;

	public boolean recording;
	private RelativeLayout mOverlayInfoView;
	private TimerTask TivitTimerTask;
	private ImageButton overlayScreenSizeChangeBtn;

	private boolean bPreparingPlay; //플레이를 위한 엔진 준비가 완료되었는가를 보는 파라메터

	private RootFragmentActivity mParentActivity;
	private ViewGroup overlay_recored_time_area;
	private long nRecordFinishTime;
	private long nProgramFinishTime;
	private boolean bAutoRecordStarted;
	private boolean bRecordPrepared;
	private boolean bRecordFirstSave;
	private TvnbEpgProgram epgRecordProgram;
	private long recordStartTime;
	private FileProgram currentRecordProgram;
	private FileProgram nextRecordProgram;

	private Handler removeOSDMsg;

	public void hideOSD () {
		Util.setViewVisibility(mOverlayInfoView, View.GONE);
		mParentActivity.setSystemBarVisibility(false);
		closeMultiLangList();
		closeSubtitleList();
	}

	public void hideOverlayLists() {
		closeMultiLangList();
		closeSubtitleList();
	}

	private void handleRemoveOSDMsgStart() {
		removeOSDMsg.removeMessages(0);
		removeOSDMsg.sendEmptyMessageDelayed(0, 10000);
	}

	private void handleRemoveOSDMsgStop() {
		removeOSDMsg.removeMessages(0);
	}

	@SuppressWarnings("unchecked")
	public void playerScreenUIUpdater ()	{
		boolean bUiChanged = false;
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
		if (bUiChanged) setScreenSizeChangeButtonByAutoRotationSettings();
		if (appDelegate.getSelectedPlayType() != 3) {
			boolean needUIUpdate = false;
			epgUpdateTime++;
			if (!bPreparingPlay && !appDelegate.isDeviceNotconnect()) {
				// Display Recording Status
				if (currentAirTime == 0)
				{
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

					if (UI_UPDATE_INTERVAL >= 10 && mParentActivity.isFullscreen()) {
						needUIUpdate = false;
					} else {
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
	@SuppressWarnings("unchecked")
	private void updateIplateForLeo(long timeInMillis) {
		globalPlayerState.setFilePlayProgress((int)(timeInMillis/1000));
		globalPlayerState.setStartTime(Util.getHMSTimeString(timeInMillis));
	}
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
		handleFileModeMsg.removeMessages(0);
		handleFileModeMsg.sendEmptyMessageDelayed(0, 1000);
	}

	public void handleFileModeStop() {
		handleFileModeMsg.removeMessages(0);
	}

	public void updateUIEpg() {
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
		globalPlayerState.setIplateChannelName(p.isEmptyEpg() ? getString(BNResourceManager.getString("caption_unknown")) : p.getChannelName());
		globalPlayerState.setIplateProgramName(p.isEmptyEpg() ? "" : p.getProgramName());
		globalPlayerState.setIplateSynopsis(p.isEmptyEpg() ? "" : p.getDescription());
	}

	@SuppressWarnings("unchecked")
	public void updateIplate(RecordingInfo info) {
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
		globalPlayerState.setStartTime(p != null ? p.getStartTimeHHMMStr() : (appDelegate.isLeoStoragePlaying() ? "00:00" : "00:00:00"));
		globalPlayerState.setEndTime(p != null ? p.getEndTimeHHMMStr() : (appDelegate.isLeoStoragePlaying() ? "00:00" : "00:00:00"));
		updateIplateAirProgress(p);
	}

	@SuppressWarnings("unchecked")
	public void updateIplateAirProgress(TvnbEpgProgram p) {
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
		if (type == 1) {
			overlay_recored_time_area.setPadding(0, 0, 0, 0);
		} else {
			overlay_recored_time_area.setPadding(0, overlayInfoAreaTop.getHeight(), 0, 0);
		}
	}

	private void clearRecordVariables() {
		recordStartTime = appDelegate.getAirTimeMilli(true);
		currentRecordProgram = null;
		recording = false;
	}

	private void updateEpgRecording() {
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
		if (bRecordPrepared) {
			bAutoRecordStarted = true;
			storeRecordInfo(bRecordFirstSave, true);
			startRecord();
		}
	}

	public boolean stopRecord() {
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
		recordStartTime = appDelegate.getAirTimeMilli(true);
		overlay_record_time.setText("00:00:00");
	}

	// Starts the weak-signal timeout for recording unless it is already pending.
	private void postRecordWeekSignalTimeoutTimerStart() {
		if (!handler_RecordWeekSignalTimeout.hasMessages(0))
			handler_RecordWeekSignalTimeout.sendEmptyMessageDelayed(0, 30000);
	}

	private void cancelRecordWeekSignalTimeoutTimer() {
		handler_RecordWeekSignalTimeout.removeMessages(0);
	}

	public void unRegisterInfoReceiver() {
		mParentActivity.unregisterReceiver(mIntentFilterReceiver);
		getInfohandler.removeMessages(0);
	}

	public void registerInfoReceiver() {
		mParentActivity.registerReceiver(mIntentFilterReceiver, mIntentFilter);
		getInfohandler.sendEmptyMessageDelayed(0, 0);
	}

	private BroadcastReceiver mIntentFilterReceiver;
	private IntentFilter mIntentFilter;
	private Handler getInfohandler;
	private Handler handler_RecordWeekSignalTimeout;
}
