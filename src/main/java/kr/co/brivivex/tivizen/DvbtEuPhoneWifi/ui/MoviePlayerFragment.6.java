package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import com.fenlavo.brengine.BREngine;
import kr.co.brivivex.baristar.ui.BNFragment;
import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.FileProgram;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.RootFragmentActivity;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.ThemeAlertDialog;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.Util;

public class MoviePlayerFragment extends BNFragment {
	private static final String TAG = MoviePlayerFragment.class.getSimpleName();

	private ImageButton overlayPauseBtn = null;
	private ImageButton overlayStartBtn = null;

	private AppDelegate appDelegate;
	private RootFragmentActivity mParentActivity = null;
	private AppDelegate.GlobalPlayerState globalPlayerState;
	private BREngine engine = null;

	private boolean isFilePlaying = false;
	private boolean isFilePaused = false;

	private ThemeAlertDialog scheduledRecordingStartedDlg = null;
	private ThemeAlertDialog timeshiftErrorOccurredDlg = null;
	ThemeAlertDialog storageNotEnough_TimeshiftDlg = null;
	ThemeAlertDialog timeshiftRejectDlg = null;
	public boolean isDismissed = false;
	public int countDown = 0;
	public ThemeAlertDialog channelChangingDialog;
	private ThemeAlertDialog themeAlertDialog = null;
	Handler cntHandler;

	public void showWeekSiganlRecordStopDlg(long recordTimeMillis) {
		String msg = null;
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
		scheduledRecordingStartedDlg.setOKButtonVisible(false);
		scheduledRecordingStartedDlg.show();
		// count to 10 seconds, then dismiss the dialog
		cntHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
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
		isDismissed = true;
	}

	public void dismissChannelChangedByOhtersDlg() {
		channelChangingDialog.dismiss();

		isDismissed = true;
	}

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

		boolean showAlert = appDelegate.isHdChannelMsgShow();
		if (showAlert) {
			if (themeAlertDialog == null) {
				themeAlertDialog = new ThemeAlertDialog(mParentActivity, BNResourceManager.getStyle("Theme.Dialog"));
			}

			themeAlertDialog.setAdjustLayoutWidth(appDelegate.getScreenOrientation());
			themeAlertDialog.setOKButtonVisible(true);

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

}
