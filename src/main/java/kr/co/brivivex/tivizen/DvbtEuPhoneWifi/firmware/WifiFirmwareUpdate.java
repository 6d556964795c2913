/*
 * Runs a receiver firmware upgrade over Wi-Fi and shows it in a themed progress dialog that
 * swallows every key. The constructor must run first, because it builds the dialog and m_Handler.
 * setFirmwareUpdateEventHandler then starts the upgrade on the engine. Engine message 1007 maps
 * transferred bytes onto 0–30 of the 100-step bar, and 1006 reports success or failure. On
 * success, a self-reposting MSG_REBOOT_WIFI tick walks the bar up to 100, then shows done text and
 * enables OK. OK posts 30002, which dismisses the dialog, clears m_bNowUpgrading and finishes the
 * Activity.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.firmware;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.ThemeProgressDialog;

public class WifiFirmwareUpdate extends FirmwareUpdate {

	private static final String TAG = "FirmwarUpdateWifiActivity";

	/**
	 * Reposts itself until the bar reads 100, so one message keeps the tick loop alive.
	 */
	private static final int MSG_REBOOT_WIFI = 30001;

	/**
	 * From 30 to 100 in steps of 1 takes 70 ticks, e.g. 70 × 1200 ms = 84 s on the default
	 * platform, or 70 × 1830 ms ≈ 128 s on platform 310.
	 */
	private int progressIncrement = 1;
	/**
	 * Stall detection: the last byte count seen and how many 1007 messages in a row repeated it.
	 */
	private int previousReceivedByte = 0;
	private int retryCnt = 0;
	/**
	 * retryCnt must exceed this, so the 11th consecutive repeat of the same byte count triggers
	 * the timeout.
	 */
	private static final int MAX_WIFI_PROGRESS_RETRY = 10;
	
	public WifiFirmwareUpdate(Context ctx) {
		super(ctx);
		BNLogger.FUNCTION_START(TAG);
		m_ProgressDlg = new ThemeProgressDialog(m_Context,
				BNResourceManager.getStyle("Theme.Dialog"));
		m_ProgressDlg.setThemeMax(100);
		m_ProgressDlg.setCanceledOnTouchOutside(false);
		m_ProgressDlg.setThemeTitle(m_Context.getString(BNResourceManager
				.getString("caption_firmware_updating")));

		if(appDelegate.isIplugDevice())
		{
			m_ProgressDlg.setThemeMessage(m_Context.getString(BNResourceManager
					.getString("message_firmware_updating_no_batt")));
		}
		else{
			m_ProgressDlg.setThemeMessage(m_Context.getString(BNResourceManager
					.getString("message_firmware_updating")));
		}

		m_ProgressDlg.setThemeCancelBtnVisible(false);
		// Swallow all keys so the update cannot be interrupted
		m_ProgressDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				return true;
			}
		});
		// The delayed 30002 message does the cleanup and finishing; the dialog itself is dismissed
		// at once.
		m_ProgressDlg
				.setOKButtonListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						BNLogger.FUNCTION_CALL(TAG,
								"Firmware Update Failed - close");
						m_Handler.sendEmptyMessageDelayed(
								30002, 500);
						m_ProgressDlg.dismiss();
					}
				});

		m_Handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				BNLogger.FUNCTION_CALL(TAG, "Event handler - %d", msg.what);

				switch (msg.what) {
				// Casts m_Context to Activity, so this class needs an Activity context.
				case 30002:
					dismissProgressDlg();
					m_bNowUpgrading = false;
					((Activity) m_Context).finish();
					break;
				case MSG_REBOOT_WIFI:
					// At 100 no new tick is posted, and enabling OK gives the only exit, since all
					// keys are swallowed.
					if (m_ProgressDlg.getThemeProgress() == 100) {
						m_ProgressDlg.setThemeTitle(m_Context
								.getString(BNResourceManager
										.getString("caption_firmware_update_done")));
						m_ProgressDlg.setThemeMessage(m_Context
								.getString(BNResourceManager
										.getString("message_restart_app")));
						m_ProgressDlg.setThemeOKBtnEnable(true);
					}
					else {
						m_ProgressDlg.themeIncrementProgressBy(progressIncrement);

						// Step interval depends on the receiver platform
						if(platformId ==310)
						{
							m_Handler.sendEmptyMessageDelayed(MSG_REBOOT_WIFI, 1830);
						}
						else if(platformId == 312)
						{
							m_Handler.sendEmptyMessageDelayed(MSG_REBOOT_WIFI, 2600);
						}
						else if(platformId ==308)
						{
							m_Handler.sendEmptyMessageDelayed(MSG_REBOOT_WIFI, 1780);
						}
						else if(platformId ==350)
						{
							m_Handler.sendEmptyMessageDelayed(MSG_REBOOT_WIFI, 2300);
						}
						else if(platformId ==351)
						{
							m_Handler.sendEmptyMessageDelayed(MSG_REBOOT_WIFI, 1765);
						}
						else if(platformId == 313)
						{
							m_Handler.sendEmptyMessageDelayed(MSG_REBOOT_WIFI, 1900);
						}
						else {
							// Any platformId not listed above steps every 1200 ms.
							m_Handler.sendEmptyMessageDelayed(MSG_REBOOT_WIFI, 1200);
						}
					}
					break;
				}
			}
		};

		BNLogger.FUNCTION_RETURN(TAG);
	}

	/**
	 * Starts the upgrade and installs the engine handler. If upgradeReceiverFirmware returns
	 * false, the Activity finishes without showing the dialog, and an exception shows the failure
	 * message instead.
	 */
	@Override
	public void setFirmwareUpdateEventHandler() {
		BNLogger.FUNCTION_CALL(TAG, "setFirmwareUpdateEventHandler");

		try {
			if (this.engine.upgradeReceiverFirmware(this.firmwareStream) == false)// 제대로
																						// 실행
																						// 안됬음
			// 받는 쪽 펌웨어를 업그레이드
			{
				((Activity) m_Context).finish();
			} else {
				m_ProgressDlg.show();
				m_ProgressDlg.setThemeOKBtnEnable(false);

				this.engine.setEventHandler(new Handler() {
					@Override
					public void handleMessage(Message msg) {
						BNLogger.FUNCTION_CALL(TAG, "Engine handler - %d",
								msg.what);

						switch (msg.what) {
						case 1007:
						{
							// arg1: bytes sent so far, arg2: total bytes
							setTimeoutOff();
							// A changed byte count resets the repeat counter; an unchanged one
							// counts as a stalled report.
							if (previousReceivedByte != msg.arg1) {
								previousReceivedByte = msg.arg1;
								retryCnt = 0;
							}
							else {
								retryCnt++;
							}
							// On a stall, 30003 goes to timeoutHandler and this break leaves the
							// switch, skipping the progress update and the re-arm of the timeout.
							if (retryCnt > MAX_WIFI_PROGRESS_RETRY) {
								timeoutHandler.sendEmptyMessage(30003);
								break;
							}
							// Example: arg1 512000 of arg2 1024000 gives 0.5, so the bar is set to
							// 15 of 30.
							float progress = msg.arg1 / (float) msg.arg2;
							//wifi, 프그레스 전체가 30임. 최대 30까지 증가하게 설정. 롱로딩
							m_ProgressDlg.setThemeProgress((int)(progress*30));
							// Re-armed after every progress report, so the timeout measures the
							// gap between reports.
							setTimeoutOn();
						}
							break;
						// Message 1005 is deliberately ignored.
						case 1005:
							break;
						case 1006:

							setTimeoutOff();
							// arg1 1 means success and 0 failure; any other value changes nothing.
							if (msg.arg1 == 1) {
								m_bFirmwareUpgradeDone = true;
								//wifi, 프그레스 전체가 30임. 최대 30까지 증가하게 설정. 롱로딩
								m_ProgressDlg.setThemeProgress(30);
								BNLogger.i(TAG,
										"FirmwareUpdate Wifi Engine handler - Update Succeed");

								try {
									setTimeoutOff();
									// Detaches the engine handler so late engine messages cannot
									// move the bar while the reboot ticks run.
									engine.setEventHandler(null);

									m_Handler.sendEmptyMessageDelayed(
											MSG_REBOOT_WIFI, 1000);
								} catch (Exception e) {
									BNLogger.e(TAG,
											"FirmwareUpdate Wifi Engine handler - %s",
											e.getMessage());
								}
							} else if (msg.arg1 == 0) {
								showFirmwareUpdateFailedMessage();

								BNLogger.i(TAG,
										"FirmwareUpdate Wifi Engine handler - Update Failed");
							}

							break;
						default:
							BNLogger.i(TAG,
									"FirmwareUpdate Wifi Engine handler : default");
							break;
						}
					}
				});
				// Set up after the engine handler is installed and the dialog is shown.
				setTimeoutHandler();
			}
		} catch (Exception e) {
			BNLogger.e(TAG, "FirmwareUpdate Wifi Failed - %s", e.getMessage());
			showFirmwareUpdateFailedMessage();
		}
	}
}
