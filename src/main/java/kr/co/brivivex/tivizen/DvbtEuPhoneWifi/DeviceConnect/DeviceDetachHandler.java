/*
 * Listens for device connection-state events from a BREngine and, on a disconnection, shows an
 * alert on the current top activity whose OK button or Back key exits the app. Callers pair
 * registerDisconnectionHandler with unregisterDisconnectionHandler on the same engine. The handler
 * dispatches on message code 1005 and its arg1. One dialog instance is created lazily, then
 * reconfigured and shown again on each later disconnection.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.DeviceConnect;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.fenlavo.brengine.BREngine;

import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.constants.Constants;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.finish_activity.ActivityToFinishListManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.firmware.FirmwareUpdate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.ThemeAlertDialog;

public class DeviceDetachHandler {
	private final static String TAG = DeviceDetachHandler.class.getSimpleName();

	/**
	 * Built with whichever activity is on top at the first disconnection; later disconnections
	 * reuse it with that same activity.
	 */
	private ThemeAlertDialog themeAlertDialog;

	private AppDelegate appDelegate;

	public DeviceDetachHandler(AppDelegate appDelegate) {
		this.appDelegate = appDelegate;
	}

	public void registerDisconnectionHandler(BREngine engine) {
		engine.addEventHandler(handler_Disconnection);
	}

	public void unregisterDisconnectionHandler(BREngine engine) {
		engine.removeEventHandler(handler_Disconnection);
	}

	/**
	 * 디바이스 연결 / 해제 상태를 표시하기 위한 핸들러 <br/>
	 */
	private Handler handler_Disconnection = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only code 1005 is acted on: arg1 1 just logs, arg1 2 raises the dialog, and other
			// codes or arg1 values are ignored.
			switch (msg.what) {
			// device connection state event
			case 1005:
				// CASE - CONNECTED
				if (msg.arg1 == 1) {
					BNLogger.v(TAG, "CONNECT : ");
				}
				// CASE - DISCONNECTED
				else if (msg.arg1 == 2) {
					showDeviceDetachedDlg();

				}
				break;
			}
		}
	};

	private void showDeviceDetachedDlg() {
		// Nothing is shown when no activities are tracked, a firmware upgrade is running, or the
		// home network dialog is already up.
		int num = ActivityToFinishListManager.getSize();
		if (0 == num) {
			return;
		}
		if (FirmwareUpdate.isNowUpgradeing()) {
			return;
		}
		if (appDelegate.isShownHomeNetworkDialog) {
			return;
		}
		BNLogger.i(TAG, "Number of Activities to finish %d", num);
		Activity topActivity = ActivityToFinishListManager
				.getCurrentTopActivity();

		if (topActivity != null) {
			// Set before the dialog is built, so the flag stays set even if building or showing it
			// throws.
			appDelegate.setIsDeviceNotconnect(true);
			try{
				if (themeAlertDialog == null) {
					themeAlertDialog = new ThemeAlertDialog(topActivity,
							BNResourceManager.getStyle("Theme.Dialog"));
				}
				themeAlertDialog
				.setAdjustLayoutWidth(appDelegate.getScreenOrientation());
				themeAlertDialog.setThemeCancelBtnVisible(false);
				themeAlertDialog.setOKButtonVisible(true);
				themeAlertDialog.setThemeTitle(appDelegate
						.getString(BNResourceManager.getString("caption_cannot_find_acc")));

				// Popup message
				if (Constants.getPackageId() == Constants.PACKAGE_ID.EU_DVBT_WIFI) {
					themeAlertDialog
					.setThemeMessage(appDelegate
							.getString(BNResourceManager.getString("message_turnon_acc_again")));
				} else {
					themeAlertDialog
					.setThemeMessage(appDelegate
							.getString(BNResourceManager.getString("message_connect_acc_again")));
				}
				themeAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						switch (keyCode) {
						case KeyEvent.KEYCODE_BACK:
							// Acting only on key-down keeps the following key-up from running the
							// exit a second time; returning false leaves the event to the dialog's
							// own handling.
							if (event.getAction() == KeyEvent.ACTION_DOWN) {
								BNLogger.FUNCTION_CALL(TAG,
										"Disconnection Receiver - OnClick");
								themeAlertDialog.dismiss();
								appDelegate.unsetAbnormallyExitFlag();
								appDelegate.exitProgramAbnormally();
							}
						}
						return false;
					}
				});
				themeAlertDialog
				.setOKButtonListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BNLogger.FUNCTION_CALL(TAG,
								"Disconnection Receiver - OnClick");
						themeAlertDialog.dismiss();
						appDelegate.unsetAbnormallyExitFlag();
						appDelegate.exitProgramAbnormally();

					}
				});
				BNLogger.FUNCTION_CALL(TAG,
						"Disconnection Receiver - SHOWSHOWSHOWSHOW");
				themeAlertDialog.show();
			}catch(Exception e){
				// A failure while building or showing the dialog is only logged, so no alert
				// appears.
				BNLogger.e(TAG, "Device Detached - error : %s", e.getMessage());
			}
		}
	}
}
