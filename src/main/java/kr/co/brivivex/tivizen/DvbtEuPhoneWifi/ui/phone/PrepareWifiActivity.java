/*
 * Runs the startup screen of the Wi-Fi build. It picks the recording storage folder, creates the
 * engine, searches the network for a receiver, then initializes and connects the engine, and opens
 * RootFragmentActivity once the engine reports a connection. Waiting is done by polling through
 * one Handler every POLL_INTERVAL ms: for the device search, for a Wi-Fi scan and for joining a
 * network. The scan and join waits are bounded by waited against
 * BREngineAdapter.wifiConnectionTimeoutMilli. If the engine reports no device, a dialog lets the
 * user rescan the boxes' networks through DeviceSelectActivity or open recorded files only.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone;

import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenlavo.brengine.BREngine;

import java.io.File;
import java.io.IOException;

import kr.co.brivivex.baristar.R;
import kr.co.brivivex.baristar.ui.BNPrepareActivity;
import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.DeviceConnect.DeviceSelectActivity;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.DeviceConnect.WifiProxy;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.brengine.BREngineAdapter;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.constants.ReceiverType;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.finish_activity.ActivityToFinishListManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.finish_activity.CentralizedActivityFinish;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.firmware.FirmwareUpdate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.localization.ChracterSetManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.ThemeAlertDialog;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.Util;

public class PrepareWifiActivity extends BNPrepareActivity implements CentralizedActivityFinish {

	private static final String TAG = PrepareWifiActivity.class.getSimpleName();
	private AppDelegate appDelegate;
	private BREngine engine;
	private ImageView imageView = null;
	/**
	 * Set at the end of a successful initEngine and cleared in schprocFinish. While it is true,
	 * onDestroy calls exitProgramNormally.
	 */
	private boolean bInitiated;
	private WifiProxy wifiProxy;
	private FirmwareUpdate firmwareUpdate;

	private ThemeAlertDialog themeAlertDialog;

	private static final int UID_START_MAIN = 0;
	private static final int UID_CHECK_DEVICE_FINDER = 1;
	private static final int UID_CHECK_SSID_SCAN = 2;
	private static final int UID_CHECK_SSID_JOIN = 3;
	private static final int POLL_INTERVAL = 500;
	private static final int REQUEST_SELECT_DEVICE = 1;
	private static final String[] BOX_SSID_FILTERS = { "TIVIZEN" };
	/**
	 * Milliseconds polled so far in the current scan or join wait; it is reset to 0 before each
	 * wait.
	 */
	private int waited;

	/**
	 * Holds the first device found by the search. doInitEngine receives null when none was found.
	 */
	public static class SearchedDevice {
		public int type;
		public String ipAddr;
		public int portNumber;
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case UID_START_MAIN:
					schprocFinish();
					break;
				case UID_CHECK_DEVICE_FINDER:
					if (engine.isDeviceFinderSearchCompleted())
						onDeviceFinderCompleted();
					else
						sendEmptyMessageDelayed(UID_CHECK_DEVICE_FINDER, POLL_INTERVAL);
					break;
				case UID_CHECK_SSID_SCAN:
					// Each tick adds 500 ms, so with a 10000 ms timeout the device list opens
					// after at most 20 polls, even if the scan never finishes.
					waited += POLL_INTERVAL;
					if (wifiProxy.isScanSSIDFinished() || waited >= BREngineAdapter.wifiConnectionTimeoutMilli)
						startActivityForResult(new Intent(PrepareWifiActivity.this, DeviceSelectActivity.class), REQUEST_SELECT_DEVICE);
					else
						sendEmptyMessageDelayed(UID_CHECK_SSID_SCAN, POLL_INTERVAL);
					break;
				case UID_CHECK_SSID_JOIN:
					waited += POLL_INTERVAL;
					// A non-empty current SSID counts as joined. On timeout the search runs
					// anyway, on whatever network the phone is on.
					if (wifiProxy.getCurrentSSID().length() > 0 || waited >= BREngineAdapter.wifiConnectionTimeoutMilli)
						startDeviceFinder();
					else
						sendEmptyMessageDelayed(UID_CHECK_SSID_JOIN, POLL_INTERVAL);
					break;
				default:
					break;
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		BNLogger.i(TAG, " ONCreate");
		super.onCreate(savedInstanceState);
		Util.setPrepareActivity(this);
		appDelegate = (AppDelegate) getApplicationContext();
		engine = appDelegate.getTvnbEngine();

		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
		String defaultStorage = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "DIGIPORTY";
		// The saved folder is used only if it exists; otherwise recordings go to DIGIPORTY under
		// external storage. The choice is written back so that onDestroy finds the same folder.
		File storage = new File(preference.getString("Storage", ""));
		if (!storage.exists()) {
			storage = new File(defaultStorage);
		}
		appDelegate.initializeRecordFileInfo(storage, "ProgramMetadata.dat");
		preference.edit().putString("Storage", storage.getAbsolutePath()).commit();

		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DITHER
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(BNResourceManager.getLayout("activity_prepare_usb"));
		ActivityToFinishListManager.registerActivityToFinishList(this);
		initLayout();

		// wifiProxy must exist before any poll or dialog uses it, and onDestroy unregisters it
		// unconditionally.
		wifiProxy = new WifiProxy(this, BOX_SSID_FILTERS);
		// The engine is created before the search, which runs through it.
		engine.create(getApplicationContext());
		startDeviceFinder();
	}

	/**
	 * Looks for the receiver box on the network the phone is on.
	 */
	private void startDeviceFinder() {
		BNLogger.FUNCTION_CALL(TAG);
		engine.setDeviceFinderOption(BREngine.DeviceFinder.DF_TIVIZEN_HTTP | BREngine.DeviceFinder.DF_TIVIZEN_BROADCAST
				| BREngine.DeviceFinder.DF_TIVIZEN_SSDP | BREngine.DeviceFinder.DF_SATIP_SSDP);
		engine.setDeviceFinderStart();
		handler.sendEmptyMessageDelayed(UID_CHECK_DEVICE_FINDER, POLL_INTERVAL);
	}

	private void onDeviceFinderCompleted() {
		SearchedDevice device = null;
		if (engine.getDeviceFinderSearchedCount() > 0) {
			// Only the first found device is used, and its details are read after selecting index
			// 0.
			engine.setDeviceFinderDeviceIndex(0);
			device = new SearchedDevice();
			device.type = engine.getDeviceFinderDeviceType();
			device.ipAddr = engine.getDeviceFinderDeviceIPAddress();
			device.portNumber = engine.getDeviceFinderDevicePortNumber();
			BNLogger.i(TAG, "device found: %s (%s:%d, type %d)", engine.getDeviceFinderDeviceName(), device.ipAddr, device.portNumber, device.type);
		}
		doInitEngine(device);
	}

	public void doInitEngine(SearchedDevice device) {
		try {
			if (!bInitiated) {
				// With no device found, the engine is initialized for a TIVIZEN receiver. On later
				// calls initialization is skipped.
				initEngine(device == null ? BREngine.DeviceFinder.DT_TIVIZEN : device.type);
			}
			String cmd = BREngineAdapter.getEngineConnectString(device, -1, this);
			BNLogger.w(TAG, "command:%s", cmd);
			// Success here only starts the connection; the outcome arrives as an event in the
			// handler set by initEngine.
			if (!engine.connect(cmd)) {
				BNLogger.e(TAG, "engine.connect error!!!");
				Toast.makeText(this, "Splash Engine Event Handler - Engine connect failed", Toast.LENGTH_SHORT).show();
				BNLogger.FUNCTION_RETURN(TAG, "connection failed");
			}
		} catch (Exception e) {
			BNLogger.e(TAG, "Error : %s", e.getMessage());
		}
	}

	@Override
	public void onBackPressed() {
		BNLogger.FUNCTION_START(TAG);
		terminate();
		BNLogger.FUNCTION_RETURN(TAG);
	}

	public void onDestroy() {
		BNLogger.i(TAG, "%s", new Throwable().getStackTrace()[0].getMethodName());

		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
		String temp = preference.getString("Storage", "");
		// File.length is 0 for a missing or empty file, so only a non-empty metadata file is
		// copied to the backup.
		File originDir = new File(temp + File.separator + "ProgramMetadata.dat");
		File backup = new File(temp + File.separator + "ProgramMetadataBackup.dat");

		try {
			if (originDir.length() != 0)
				appDelegate.copy(originDir, backup);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Drops pending polls and delayed starts so that none of them runs after the activity is
		// gone.
		handler.removeCallbacksAndMessages(null);
		wifiProxy.unregisterReceiver();

		if (themeAlertDialog != null)
			themeAlertDialog.dismiss();
		if (firmwareUpdate != null)
			firmwareUpdate.destroy();

		ActivityToFinishListManager.unregisterActivityFromFinishList(this);

		// Skipped after schprocFinish, which clears bInitiated before finishing.
		if (bInitiated) {
			appDelegate.exitProgramNormally();
		}
		super.onDestroy();
	}

	private void initEngine(int deviceType) throws Exception {
		ReceiverType receiverType;
		// Only the two SAT>IP types are told apart; DT_TIVIZEN and any other type map to TIVIZEN.
		switch (deviceType) {
			case BREngine.DeviceFinder.DT_SATIP_DVBS:
				receiverType = ReceiverType.SATIP_DVBS;
				break;
			case BREngine.DeviceFinder.DT_SATIP_DVBT:
				receiverType = ReceiverType.SATIP_DVBT;
				break;
			default:
				receiverType = ReceiverType.TIVIZEN;
				break;
		}

		String szMetaPath;
		if (appDelegate.isExternalMetadata())
			szMetaPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		else
			szMetaPath = getFilesDir().getAbsolutePath();

		// The init string ends with the metadata file path, for example "storage-filepath=<files
		// dir>/<name>; ".
		String initStr = BREngineAdapter.getWifiEngineInitString(receiverType) + "storage-filepath=" + szMetaPath + "/" + BREngineAdapter.getStorageFilename() + "; ";

		if (!engine.initialize(initStr)) {
			BNLogger.e(TAG, "engine.initialize error!!!");
			Toast.makeText(this, "Engine init failed", Toast.LENGTH_SHORT).show();
			return;
		}
		appDelegate.initPlayer(engine);
		appDelegate.setHardwareCodecMode(appDelegate.getHardwareCodecMode());
		// Re-read from appDelegate after initPlayer so that later calls, including those in the
		// event handler, go to the delegate's engine.
		engine = appDelegate.getTvnbEngine();

		engine.setEventHandler(new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1000) {
					// This is the case logged as a connection. The handler is removed first so
					// that further events no longer reach this screen, and then pairing and
					// firmware details are stored.
					if (msg.arg1 == 2 && msg.arg2 == 0) {
						BNLogger.i(TAG, "Splash Engine Event Handler - CONNECTION Message received");
						engine.setEventHandler(null);
						appDelegate.setHasEverPaired(true);
						appDelegate.firmwareVersion = engine.getFirmwareVersion();
						appDelegate.platformId = engine.getPlatformId();
						if (!BREngineAdapter.skipFirmwareCheck) {
							firmwareUpdate = FirmwareUpdate.getFirmwareUpdater(PrepareWifiActivity.this, FirmwareUpdate.WIFI_TYPE);
							// When an update is available, this handler returns without starting
							// the main screen.
							if (firmwareUpdate.isFirmwareUpdateAvailable())
								return;
						}
						handler.sendEmptyMessageDelayed(UID_START_MAIN, 1000);
					} else if (msg.arg1 == 1 && msg.arg2 == 3) {
						BNLogger.e(TAG, "Splash Engine Event Handler - Device In-Use Message received");
					} else if (msg.arg1 == 1) {
						BNLogger.e(TAG, "Splash Engine Event Handler - Device Not Connected Message received");
						displayDeviceConnectFailDialog();
					}
				} else if (msg.what == 1005 && msg.arg1 == 2) {
					BNLogger.i(TAG, "Splash Engine Event Handler - Device Detached Message received");
					engine.setEventHandler(null);
				} else {
					BNLogger.w(TAG, "Splash Engine Event Handler - Unexpected message " + msg.what);
				}
			}
		});
		// Reached only when initialize succeeded.
		bInitiated = true;
	}

	/**
	 * Opens the main screen once the device is ready.
	 */
	private void schprocFinish() {
		BNLogger.FUNCTION_CALL(TAG);
		// Cleared before finish so that onDestroy does not call exitProgramNormally during the
		// hand-off to the main screen.
		bInitiated = false;
		ChracterSetManager locale = ChracterSetManager.getCharacterSetManager(this);
		locale.setCharacterSetByDefault();
		appDelegate.reloadData();
		appDelegate.initData();
		Intent intent = new Intent(this, RootFragmentActivity.class);
		startActivity(intent);
		finish();
	}

	public void initLayout() {
		imageView = (ImageView) findViewById(BNResourceManager.getId("img_loading_spinner"));
		// The spinner is optional; a layout without it simply shows no animation.
		if (imageView != null) {
			Animation rotation = AnimationUtils.loadAnimation(this, R.anim.clockwise_rotation);
			rotation.setRepeatCount(Animation.INFINITE);
			imageView.startAnimation(rotation);
		}
	}

	/**
	 * Scans the boxes' Wi-Fi networks and lets the user choose one.
	 */
	private void selectDevice() {
		// Wi-Fi is switched on first, because the scan needs the interface.
		if (!wifiProxy.isInterfaceEnabled())
			wifiProxy.setInterfaceEnabled(true);
		wifiProxy.startSSIDScan();
		waited = 0;
		handler.sendEmptyMessageDelayed(UID_CHECK_SSID_SCAN, POLL_INTERVAL);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_SELECT_DEVICE)
			return;
		switch (resultCode) {
			case RESULT_OK:
				String password = data == null ? null : data.getStringExtra("extra_sweet_sauce");
				// The chosen SSID is read from BREngineAdapter.selectedSSID, not from data.
				ScanResult selected = wifiProxy.getScanResultOfSSID(BREngineAdapter.selectedSSID);
				// Joining is attempted only for a network found in the scan and not already
				// connected. Otherwise, or if the join request fails, the search starts at once.
				if (selected != null && !wifiProxy.isConnectedSSID(selected)
						&& wifiProxy.acquireConnectSSID(selected, password == null ? "" : password)) {
					waited = 0;
					handler.sendEmptyMessageDelayed(UID_CHECK_SSID_JOIN, POLL_INTERVAL);
				} else {
					startDeviceFinder();
				}
				break;
			case DeviceSelectActivity.RESULT_REFRESH:
				selectDevice();
				break;
			case DeviceSelectActivity.GOTO_RECORDED_FILE_LIST:
				appDelegate.setRecodedFileOnly(true);
				handler.sendEmptyMessage(UID_START_MAIN);
				break;
			// Any other result, such as a cancel, ends this screen.
			default:
				finish();
				break;
		}
	}

	private void displayDeviceConnectFailDialog() {
		// One dialog is reused across failures and reconfigured each time it is shown.
		if (themeAlertDialog == null) {
			themeAlertDialog = new ThemeAlertDialog(this, BNResourceManager.getStyle("Theme.Dialog"));
		}

		themeAlertDialog.setAdjustLayoutWidth(appDelegate.getScreenOrientation());
		themeAlertDialog.setThemeCancelBtnVisible(false);
		themeAlertDialog.setOKButtonVisible(true);
		// The cancel button, relabelled as files, appears only when recordings exist.
		if (appDelegate.getRecordFileList() != null && appDelegate.getRecordFileList().size() > 0) {
			themeAlertDialog.setThemeCancelBtnVisible(true);
			themeAlertDialog.setThemeCancelBtnSettext(getString(BNResourceManager.getString("caption_file")));
		}
		themeAlertDialog.setVisibleShowAgainOption(View.GONE);
		themeAlertDialog.setThemeTitle(getString(BNResourceManager.getString("caption_cannot_find_acc")));
		themeAlertDialog.setThemeMessage(getString(BNResourceManager.getString("message_connect_acc_again")));
		themeAlertDialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back detaches the engine's handler and unsets the abnormal-exit flag before
				// leaving this screen.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					dialog.dismiss();
					engine.setEventHandler(null);
					appDelegate.unsetAbnormallyExitFlag();
					finish();
					return true;
				}
				return false;
			}
		});

		themeAlertDialog.setOKButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				themeAlertDialog.dismiss();
				selectDevice();
			}
		});

		themeAlertDialog.setCancelButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Recorded-files-only mode is set before the main screen starts a second later.
				appDelegate.setRecodedFileOnly(true);
				themeAlertDialog.dismiss();
				handler.sendEmptyMessageDelayed(UID_START_MAIN, 1000);
			}
		});
		themeAlertDialog.show();
	}

	@Override
	public void finishActivity() {
		finish();
	}

}
