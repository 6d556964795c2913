/*
 * Checks whether firmware bundled in the app's assets is newer than the version the engine
 * reports, and drives the dialogs around that update. The constructor picks the newest asset file
 * matching the engine's platform id, opens it into the shared firmwareStream and records its
 * version. isFirmwareUpdateAvailable then compares versions, checks the battery, and shows either
 * a start prompt or a low-battery notice. Confirming the prompt sets the upgrading flag and hands
 * control to the subclass's setFirmwareUpdateEventHandler. Subclasses can arm a 40-second timeout
 * with setTimeoutHandler and setTimeoutOn; when it fires it shows a failure in m_ProgressDlg, so
 * that dialog must be set first.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.firmware;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.fenlavo.brengine.BREngine;

import java.io.IOException;
import java.io.InputStream;

import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.StringUtil;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.ThemeAlertDialog;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.ThemeProgressDialog;

public abstract class FirmwareUpdate {
	public static final int USB_TYPE = 2;
	public static final int WIFI_TYPE = 1;

	private static final String TAG = "FirmwarUpdate";
    
    public static final int UPGRADE_DONE = 1;
    public static final int UPGRADE_FAILED = 0;   

	private static final int MIN_BATTERY_FOR_UPDATE = 20;
	private ThemeAlertDialog firmwareUpdateDlg = null;
	protected ThemeProgressDialog m_ProgressDlg = null;

	private static final int MAX_RETRY_CNT_BATTERY = 10;
	
	protected static final int MAX_PROGRESS = 100;
	protected static final int MSG_REBOOT = 30001;
	protected static final int MSG_FISISH_FIRMWARE_ACTICITY = 30002;

	protected static final int MSG_TIMEOUT = 30003;
	protected static final int MAX_TIMEOUT = 40000;

	/**
	 * Static, so every instance shares the stream opened by the most recently constructed updater;
	 * the version string below is shared the same way.
	 */
	protected static InputStream firmwareStream;

	private static String m_Firmware_Version = "";
	protected boolean m_bFirmwareUpgradeDone = false;
	/**
	 * Static so that isNowUpgradeing can be read without an instance; it is raised in
	 * doUpdateFirmwareProgress.
	 */
	protected static boolean m_bNowUpgrading = false;

	protected Context m_Context;
	protected AppDelegate  appDelegate;
    protected BREngine engine;
    protected Handler timeoutHandler;
    protected Handler m_Handler;
    protected Handler splashHandlerRef;
    protected int platformId;

	public static FirmwareUpdate getFirmwareUpdater(Context ctx, int nType){

 		// Returns a new WifiFirmwareUpdate; building it runs the constructor below first.
 		FirmwareUpdate firmwareUpdater = new WifiFirmwareUpdate(ctx);
 		return firmwareUpdater;
 	}
 	
 	public FirmwareUpdate(Context ctx){
		BNLogger.FUNCTION_START(TAG);
 		m_Context = ctx;
		// The application object must be an AppDelegate, or this cast throws ClassCastException.
		appDelegate = (AppDelegate)m_Context.getApplicationContext(); 
		engine = appDelegate.getTvnbEngine();

        this.platformId = this.engine.getPlatformId();
        BNLogger.i(TAG, "@@@@@@@@@@@@@@@@@@@@@@@@ : " + platformId);
        try {
            final Resources res = m_Context.getResources();
            final String name = this.getLatestFirmwareFileName(platformId);
            // If no tivit_ asset matches this platform, it falls back to the fixed file and takes
            // that file's version from a string resource instead of the file name.
            if (name != null) {
                this.firmwareStream = res.getAssets().open(String.format("firmware/%s", name));
                m_Firmware_Version = this.versionPart(name);
            } else {
                this.firmwareStream = res.getAssets().open("firmware/firmware_icube_wifi.bin");
                m_Firmware_Version = res.getString(BNResourceManager.getString("firmware_version_icube_wifi"));
            }
            BNLogger.w("DEBUG", "latest firmware version: %s", m_Firmware_Version);
        } catch (IOException e) {
            e.printStackTrace();
            BNLogger.e("DEBUG", "%s", e);
        }
        // Iplug devices skip the battery check in isFirmwareUpdateAvailable.
        appDelegate.setIsIplugDevice(this.platformId == 310 || this.platformId == 312 || this.platformId == 351 );

        // One dialog is reused for both the update prompt and the low-battery notice, with only
        // the OK button shown.
        firmwareUpdateDlg = new ThemeAlertDialog(m_Context, BNResourceManager.getStyle("Theme.Dialog"));
		firmwareUpdateDlg.setAdjustLayoutWidth(appDelegate.getScreenOrientation());
		firmwareUpdateDlg.setThemeCancelBtnVisible(false);
		firmwareUpdateDlg.setOKButtonVisible(true);
		BNLogger.FUNCTION_RETURN(TAG);
 	}
 	
 	abstract public void setFirmwareUpdateEventHandler();

 	public void destroy(){
 		closeDialogs();
 	}
 	
 	protected void dismissFirmwareUpdateDlg(){
 		if(firmwareUpdateDlg != null && firmwareUpdateDlg.isShowing()){
			firmwareUpdateDlg.dismiss();
		}
 	}

 	protected void dismissProgressDlg(){
 		if(m_ProgressDlg != null && m_ProgressDlg.isShowing()){
 			m_ProgressDlg.dismiss();
 		}
 	}
 	
 	private void closeDialogs(){
		dismissFirmwareUpdateDlg();
		dismissProgressDlg();
 	}

	public void sleep(final int time) {
		try {
			// Blocks the calling thread; an interrupt ends the wait early and is only logged.
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
			BNLogger.e(TAG, "%s", e.getMessage());
		}
	}

	public static boolean isNowUpgradeing() {
		return m_bNowUpgrading;
	}

	public void setContext(Context c) {
		m_Context = c;
	}

	private void doUpdateFirmwareProgress() {
		BNLogger.FUNCTION_START(TAG);
		// Raised before the subclass handler is installed, so isNowUpgradeing already reports true
		// while that handler is set up.
		m_bNowUpgrading = true;
		setFirmwareUpdateEventHandler();
		BNLogger.FUNCTION_RETURN(TAG);
	}

	/**
	 * Firmware 버전 확인하고 업데이트 진행 여부를 묻는 창을 띄운다.
	 *
	 * @return update 가능한 버전인가?
	 */
	public boolean isFirmwareUpdateAvailable() {
		BNLogger.FUNCTION_START(TAG);

		if (isUpdateExist()) {
			// Clears the engine's event handler as soon as an update is found, whichever dialog
			// follows.
			engine.setEventHandler(null);
			firmwareUpdateDlg.setCanceledOnTouchOutside(false);

			// The battery is checked only for non-Iplug devices, and hasEnoughBattery can block
			// this thread for about ten seconds while the level is unknown.
			if (appDelegate.isIplugDevice() || hasEnoughBattery()) {
				firmwareUpdateDlg.setThemeTitle(m_Context.getString(BNResourceManager.getString("caption_firmware_update")));
				firmwareUpdateDlg.setThemeMessage(m_Context.getString(BNResourceManager.getString("message_firmware_update_started")));
				firmwareUpdateDlg.setOKButtonListener(new View.OnClickListener() {
					public void onClick(View v) {

						BNLogger.FUNCTION_CALL(TAG, "isFirmwareUpdateAvailable OnClick - update");
						firmwareUpdateDlg.dismiss();
						doUpdateFirmwareProgress();
					}
				});

				// Any key event, not only Back, dismisses the prompt and finishes the hosting
				// Activity, so m_Context must be an Activity. The event counts as consumed only
				// for Back key down.
				firmwareUpdateDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

						firmwareUpdateDlg.dismiss();
						((Activity)m_Context).finish();
						return (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) ?  true : false;
					}
				});

				firmwareUpdateDlg.show();

			} else {
				firmwareUpdateDlg.setThemeTitle(m_Context.getString(BNResourceManager.getString("caption_firmware_update")));
				firmwareUpdateDlg.setThemeMessage(m_Context.getString(BNResourceManager.getString("message_not_enough_acc_batt")));

				firmwareUpdateDlg.setOKButtonListener(new View.OnClickListener() {
					public void onClick(View v) {
						BNLogger.FUNCTION_CALL(TAG, "isFirmwareUpdateAvailable OnClick - not enough battery ");
						firmwareUpdateDlg.dismiss();
						((Activity)m_Context).finish();
					}
				});

				firmwareUpdateDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

						firmwareUpdateDlg.dismiss();
						((Activity)m_Context).finish();
						return (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) ?  true : false;
					}
				});

				firmwareUpdateDlg.show();
			}

			BNLogger.FUNCTION_RETURN(TAG, true);
			// True means an update exists, even when the low-battery notice was shown instead of
			// the prompt.
			return true;

		} else {
			BNLogger.FUNCTION_RETURN(TAG, false);
		}

		return false;
	}

	private boolean isUpdateExist() {
		BNLogger.FUNCTION_START(TAG);
		String myVersion = engine.getFirmwareVersion();
		// A missing or empty engine version is treated as no update.
		if ((myVersion == null) || (myVersion.length() == 0)) {
			return false;
		}

		BNLogger.i("DEBUG", "Compare firmware version {Current:%s, New:%s}", myVersion,  m_Firmware_Version);
		int[] curVer = parseVersion(myVersion);
		int[] newVer = parseVersion(m_Firmware_Version);
		// Compares numerically when both versions parse, otherwise by plain string order. For
		// example, current 1.2.10 against new 1.2.9 is newer numerically, so no update; string
		// order would call 1.2.10 smaller.
		if ((curVer != null && newVer != null) ? compareVersion(curVer, newVer) >= 0 : myVersion.compareTo(m_Firmware_Version) >= 0) {
			BNLogger.FUNCTION_RETURN(TAG, false);
			return false;
		}

		BNLogger.FUNCTION_RETURN(TAG, true);
		return true;
	}

	private boolean hasEnoughBattery() {
		BNLogger.FUNCTION_START(TAG);
		int retryCnt = 0;
		// A device without a battery always passes.
		if (engine.hasBattery()) {
			if (engine.isBatteryCharging()) {
				BNLogger.FUNCTION_RETURN(TAG, true);
				return true;
			}
			// -1 means the level is not yet known, and it is polled once per second. The 11th
			// failed poll gives up after ten sleeps, about ten seconds.
			while ( engine.getBatteryLevel() == -1) {
				if (++retryCnt > MAX_RETRY_CNT_BATTERY) {
					BNLogger.FUNCTION_RETURN(TAG, "Over Retry Count", false);
					return false;
				}
				sleep(1000);
			}
			// The level is read again here; below 20 fails, and exactly 20 passes.
			if (engine.getBatteryLevel() < MIN_BATTERY_FOR_UPDATE) {
				BNLogger.FUNCTION_RETURN(TAG, false);
				return false;
			}
		}
		BNLogger.FUNCTION_RETURN(TAG, true);
		return true;
	}

	protected void setTimeoutHandler(){
		// The no-argument Handler binds to the calling thread's Looper, so this must run on a
		// thread that has one.
		timeoutHandler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				switch(msg.what){
					case MSG_TIMEOUT:
						BNLogger.FUNCTION_CALL(TAG, "Firmware Update Timeout");						
						// On timeout, it shows the failure and detaches the engine's event
						// handler.
						showFirmwareUpdateFailedMessage();
						engine.setEventHandler(null);
						break;
				}
			}
		};
	}

	protected void setTimeoutOn(){
		if(timeoutHandler != null)
			timeoutHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, MAX_TIMEOUT);
	}

	protected void setTimeoutOff(){
		if(timeoutHandler != null)
			timeoutHandler.removeMessages(MSG_TIMEOUT);
	}

	protected void showFirmwareUpdateFailedMessage() {
		// Needs a non-null m_ProgressDlg; it also clears m_bFirmwareUpgradeDone so the update is
		// not reported as done.
		if (!m_ProgressDlg.isShowing())
			m_ProgressDlg.show();
		m_bFirmwareUpgradeDone = false;
		m_ProgressDlg.setThemeProgress(0);
		m_ProgressDlg.setThemeTitle(m_Context.getString(BNResourceManager.getString("caption_firmware_update_failed")));
		m_ProgressDlg.setThemeMessage(m_Context.getString(BNResourceManager.getString("message_restart_app_reboot_acc")));
		m_ProgressDlg.setThemeOKBtnEnable(true);
	}
	
	public String versionPart(String filename)
	{
		// Drops .bin, then takes the third underscore-separated token, so tivit_5_1.2.3.bin yields
		// 1.2.3. Names with fewer than three tokens throw ArrayIndexOutOfBoundsException.
		if (filename.endsWith(".bin")) {
			filename = filename.substring(0, filename.indexOf(".bin"));
		}
		String[] fileTokens = filename.split("_");
		return fileTokens[2];
	}

	public int[] parseVersion(String version_str)
	{
		String[] t = version_str.split("\\.");
		if (t.length >= 3) {
			try {
				int t1 = Integer.parseInt(t[0]);
				int t2 = Integer.parseInt(t[1]);
				int t3 = Integer.parseInt(t[2]);
				int[] version = { t1, t2, t3 };
				return version;
			} catch (NumberFormatException e) {
				e.printStackTrace();
				BNLogger.e("DEBUG", "NumberFormatException: %s", e);
			}
		}
		return null;
	}

	/**
	 * 두 버전을 -1, 0, 1 로 비교한다
	 */
	public int compareVersion(int[] v1, int[] v2)
	{
		// A longer array counts as greater regardless of its contents; equal lengths are compared
		// element by element from the first.
		if (v1.length < v2.length) {
			return -1;
		} else if (v1.length > v2.length) {
			return 1;
		}
		for (int i=0; i<v1.length; i++)
		{
			if (v1[i] < v2[i]) {
				return -1;
			} else if (v1[i] > v2[i]) {
				return 1;
			}
		}
		return 0;
	}

	public InputStream getLatestFirmware(int platformId) throws IOException {
		final Resources res = m_Context.getResources();
		// Chooses the file the same way the constructor does, but returns a new stream on each
		// call, which the caller owns.
		final String name = getLatestFirmwareFileName(platformId);
		if (name != null)
			return res.getAssets().open(String.format("firmware/%s", name));
		else
			return res.getAssets().open("firmware/firmware_icube_wifi.bin");
	}

	public String getLatestFirmwareFileName(int platformId) throws IOException {
		final Resources res = m_Context.getResources();
		final AssetManager m = res.getAssets();
		final String[] fileList = m.list("firmware");
		// Starts at -1 in every part, so any non-negative version beats it. Later files replace
		// the current pick only if strictly newer, so a tie keeps the one listed first.
		int[] latestVersion = { -1, -1, -1 };
		String latestFileName = null;

		for (String fileName : fileList) {
			// A name counts only if it starts with tivit_, its second token matches this platform
			// id, and its third parses as a version. For example, for platform 5,
			// tivit_5_1.0.9.bin and tivit_5_1.1.0.bin yield the latter.
			if (fileName.startsWith("tivit_")) {
				String item = fileName;
				if (fileName.endsWith(".bin")) {
					item = fileName.substring(0, fileName.indexOf(".bin"));
				}
				String[] tokens = item.split("_");
				if (tokens.length >= 3) {
					int platform = StringUtil.safeParseInteger(tokens[1], -1);
					if (platform == platformId) {
						int[] version = parseVersion(tokens[2]);
						if (version != null) {
							if (compareVersion(latestVersion, version) < 0) {
								latestVersion = version;
								latestFileName = fileName;
							}
						}
					}
				}
			}
		}
		// Null when no file matches, which the constructor and getLatestFirmware take as the cue
		// to use the fixed fallback asset.
		return latestFileName;
	}
}
