/*
 * Starts a USB tuner engine behind a spinner, waits for the engine to report the device, then
 * opens RootFragmentActivity. onCreate first resolves the "Storage" preference, then either shows
 * an older-Android warning or calls doInitEngine; doInitEngine runs initEngine (create,
 * initialize, register an event handler) and then connect. A device-connected event posts
 * UID_START_MAIN to the activity's own handler one second later, and that message runs
 * schprocFinish. If the device cannot be found, a dialog lets the user close or, when recordings
 * exist, continue with recorded files only. bInitiated records a successful initialize and decides
 * whether onDestroy calls exitProgramNormally.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone;

import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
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
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.brengine.BREngineAdapter;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.constants.Constants;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.finish_activity.ActivityToFinishListManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.finish_activity.CentralizedActivityFinish;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.localization.ChracterSetManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.ThemeAlertDialog;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.Util;

public class PrepareUsbActivity extends BNPrepareActivity implements CentralizedActivityFinish{

    private static final String TAG = PrepareUsbActivity.class.getSimpleName();
    private AppDelegate appDelegate;
    private BREngine engine;
	private ImageView imageView = null;
	/**
	 * Set to true only after engine.initialize succeeds, and cleared by schprocFinish just before
	 * the handover. onDestroy calls exitProgramNormally only while it is still true, so an
	 * abandoned start-up ends the program but a normal handover to the main screen does not.
	 */
	private boolean bInitiated;

	private ThemeAlertDialog turnOnWiFiConfirmDlg;
	/**
	 * The only dialog instance the shown methods use. Each dialog method reuses it and overwrites
	 * its title, message, buttons and listeners, so the dialog shown last decides what its buttons
	 * do.
	 */
	private ThemeAlertDialog themeAlertDialog;

    /**
     * Message code that, when handled, runs schprocFinish; it is always sent with a 1000 ms delay.
     */
    private static final int UID_START_MAIN = 0;
    private String storage;

	/**
	 * Static, so it outlives this activity and is readable through isNormallyActivityFinished.
	 * schprocFinish sets it to true and nothing here resets it.
	 */
	public static boolean nomallyActivityFinished = false;
    public static boolean isNormallyActivityFinished(){
        return nomallyActivityFinished;
    }

    /**
     * Created with no looper argument, so it is bound to the looper of the thread that constructs
     * the activity. onDestroy clears its queue so a delayed UID_START_MAIN cannot fire afterwards.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UID_START_MAIN:
                    schprocFinish();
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
		storage = preference.getString("Storage", "");

		// An empty stored value, which is the default on first run, falls back to "TivizentRecord"
		// under the external storage root, and that path is written back to the preference.
		if (storage == null || storage.equals("") || storage.equals(Environment.getExternalStorageDirectory().getAbsoluteFile())) {
			appDelegate.initializeRecordFileInfo(new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "TivizentRecord"), "ProgramMetadata.dat");
			Editor editor = preference.edit();
			editor.putString("Storage", Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "TivizentRecord");
			editor.commit();
		} else {
			if (storage != null) {
				File temp = new File(storage);
				Editor editor = preference.edit();
				// A stored folder that no longer exists, or that equals the default folder, is
				// replaced by the default. Otherwise the stored folder is used and saved again as
				// an absolute path; for example, an existing "/mnt/ext/rec" stays "/mnt/ext/rec".
				if (!temp.exists() || temp.equals(new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "TivizentRecord"))) {
					appDelegate.initializeRecordFileInfo(new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "TivizentRecord"), "ProgramMetadata.dat");
					editor.putString("Storage", Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "TivizentRecord");
				} else {
					appDelegate.initializeRecordFileInfo(new File(storage), "ProgramMetadata.dat");
					editor.putString("Storage", temp.getAbsolutePath());
				}
				editor.commit();
			}
		}

	    // Only on the EU_DVBT_USB package, below API 17, and while the alert flag is on, the
	    // warning dialog comes first and its OK button starts the engine; in every other case the
	    // engine starts at once.
	    if(Constants.APP_PACKAGE_ID == Constants.PACKAGE_ID.EU_DVBT_USB && Build.VERSION.SDK_INT < 17 && appDelegate.isUnderJellyBeanAlertMsgShow())
	        showNotOverJellyBeanAlertDialog();
	    else
	        doInitEngine();



		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON 
				| WindowManager.LayoutParams.FLAG_DITHER 
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(BNResourceManager.getLayout("activity_prepare_usb"));
		// Registration lets a central finish request close this screen through finishActivity;
		// onDestroy removes the registration.
		ActivityToFinishListManager.registerActivityToFinishList( this );
		initLayout();
	}

    /**
     * Any exception from initEngine or connect is caught and only logged, and a false result from
     * connect only logs and shows a toast. In both cases the screen stays on the spinner with no
     * dialog.
     */
    public void doInitEngine(){
        try {
            initEngine();
            int resId = BNResourceManager.getRaw("dvb_rio_v7_3_1");
            String cmd = BREngineAdapter.getEngineConnectString(resId);
            BNLogger.w(TAG,"resId:%d, command:%s", resId, cmd);
            // The result of connect does not arrive here. It comes later as event 1000 to the
            // handler that initEngine registered.
            if (!engine.connect(cmd)) {
                BNLogger.e(TAG, "engine.connect error!!!");
                Toast.makeText(this,"Splash Engine Event Handler - Engine connect failed",Toast.LENGTH_SHORT).show();
                BNLogger.FUNCTION_RETURN(TAG, "connection failed");
            }
        } catch (Exception e) {
            BNLogger.e(TAG, "Error : %s", e.getMessage());
        }
    }

	@Override
	public void onStart() {
		// Logs the current method name, read from the first stack frame of a new Throwable.
		BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0].getMethodName());
		super.onStart();
	}

	@Override
	protected void onResume() {
		BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0].getMethodName());
		super.onResume();
	}

	@Override
	protected void onPause() {
		BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0].getMethodName());
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		BNLogger.FUNCTION_START(TAG);
		terminate();
		BNLogger.FUNCTION_RETURN(TAG);
	}

	public void onDestroy() {
		BNLogger.i(TAG, "%s", new Throwable().getStackTrace()[0].getMethodName());
		BNLogger.FUNCTION_START(TAG);

		// Backs up the metadata file in the current storage folder. File.length returns 0 for a
		// missing file, so a missing or empty file is never copied. An IOException is only
		// printed, and destruction continues.
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
		String temp = preference.getString("Storage", "");
		File originDir = new File(temp + File.separator + "ProgramMetadata.dat");
		File backup = new File(temp + File.separator + "ProgramMetadataBackup.dat");

		try {
			if (originDir.length() != 0)
				appDelegate.copy(originDir, backup);
		} catch (IOException e) {
			e.printStackTrace();
		}

        // A null token removes every pending message and callback, including a delayed
        // UID_START_MAIN, so the main screen cannot be opened after this activity is gone.
        handler.removeCallbacksAndMessages(null);

	    if (turnOnWiFiConfirmDlg != null)
	        turnOnWiFiConfirmDlg.dismiss();

	    if (themeAlertDialog != null)
	        themeAlertDialog.dismiss();

		ActivityToFinishListManager.unregisterActivityFromFinishList( this );
		
		if (bInitiated) {
			appDelegate.exitProgramNormally();
		}

		BNLogger.FUNCTION_RETURN(TAG);
		super.onDestroy();
	}

    /**
     * Builds the init string from the USB init string plus "storage-filepath=" and either the
     * external storage root or the app files directory, followed by the storage file name and ";
     * ". For example, a files directory of "/data/x/files" gives
     * "storage-filepath=/data/x/files/<name>; ". A failed initialize only shows a toast and leaves
     * bInitiated unchanged.
     */
    private void initEngine() throws Exception{
        engine.create(getApplicationContext());
        String szMetaPath;
        if (appDelegate.isExternalMetadata())
            szMetaPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        else
            szMetaPath = getFilesDir().getAbsolutePath();

        String initStr = BREngineAdapter.getUsbEngineInitString() + "storage-filepath=" + szMetaPath + "/" + BREngineAdapter.getStorageFilename() + "; ";

        BNLogger.i(TAG, "INIT STRING: %s", initStr);

        // Initialize engine
        if (!engine.initialize(initStr)) {
            BNLogger.e(TAG,"engine.initialize error!!!");
            Toast.makeText(this,"Engine init failed",Toast.LENGTH_SHORT).show();
        } else {
            BNLogger.w(TAG, "engine.initialize success!!!");
            appDelegate.initPlayer(engine);
            // Reads the stored hardware codec mode and sets the same value back, after initPlayer
            // has run.
            boolean checkVal = appDelegate.getHardwareCodecMode();
            appDelegate.setHardwareCodecMode(checkVal);
            // The engine is read again from appDelegate after initPlayer, so later calls in this
            // class use the instance appDelegate now holds.
            engine = appDelegate.getTvnbEngine();

            engine.setEventHandler(new Handler(){
                public void handleMessage(Message msg)
                {
                    BNLogger.FUNCTION_START(TAG,"Splash Engine Event Handler");
                    // Event 1000 carries the connection state. With arg1 2 and arg2 0 the device
                    // is connected. With arg1 1, arg2 3 (in use) is only logged, while arg2 2 or
                    // any other value shows the connect-fail dialog. Other arg1 values are
                    // ignored.
                    if (msg.what == 1000) {

                        BNLogger.i(TAG, "Device connected.");
                        if (msg.arg1 == 2 && msg.arg2 == 0){
                            BNLogger.i(TAG, "Splash Engine Event Handler - CONNECTION Message received");
                            // The handler is detached before the main screen is scheduled, so
                            // later engine events no longer reach this activity during the
                            // one-second delay.
                            engine.setEventHandler(null);
                            handler.sendEmptyMessageDelayed(UID_START_MAIN, 1000);
                        }else if (msg.arg1 == 1){

                            if (msg.arg2 == 2){
                                BNLogger.e(TAG, "Splash Engine Event Handler - Device Not Connected Message received");
                                displayDeviceConnectFailDialog();
                            } else if (msg.arg2 == 3){
                                BNLogger.e(TAG, "Splash Engine Event Handler - Device In-Use Message received");
                            }else{
                                displayDeviceConnectFailDialog();
                            }
                        }
                    }else if(msg.what == 1005){
                        BNLogger.i(TAG, "Device event.");
                        if(msg.arg1 == 2){
                            BNLogger.i(TAG, "Splash Engine Event Handler - Device Detached Message received");
                            engine.setEventHandler(null);
                        }
                    } else {
                        BNLogger.w(TAG, "Splash Engine Event Handler - Unexpected message " + msg.what);
                    }

                }
            });
			bInitiated = true;
        }
    }

	/**
	 * Opens the main screen once the device is ready.
	 */
	private void schprocFinish() {
		BNLogger.FUNCTION_CALL(TAG);
        // Cleared first so that the onDestroy caused by finish() skips exitProgramNormally,
        // letting the running engine carry on into the main screen. Character set and data are
        // reloaded before the new activity starts.
        bInitiated = false;
		nomallyActivityFinished = true;
		ChracterSetManager locale = ChracterSetManager.getCharacterSetManager(this);
		locale.setCharacterSetByDefault();
		appDelegate.reloadData();
		appDelegate.initData();
		Intent intent = new Intent(this, RootFragmentActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * The spinner animation runs only if the layout contains that view; the rotation repeats
	 * without end until the activity is destroyed.
	 */
	public void initLayout() {
		imageView = (ImageView)findViewById(BNResourceManager.getId("img_loading_spinner"));
		if (imageView != null) {
			Animation rotation = AnimationUtils.loadAnimation(this, R.anim.clockwise_rotation);
			rotation.setRepeatCount(Animation.INFINITE);
			imageView.startAnimation(rotation);
		}
		handleOrientation(this.getResources().getConfiguration().orientation);
	}

	private void showNotOverJellyBeanAlertDialog(){
		if (themeAlertDialog == null) {
			themeAlertDialog = new ThemeAlertDialog(this, BNResourceManager.getStyle("Theme.Dialog"));
		}

		// Width is adjusted to the current screen orientation before showing. This dialog has no
		// cancel button but has a "show again" option.
		themeAlertDialog.setAdjustLayoutWidth(appDelegate.getScreenOrientation());
		themeAlertDialog.setThemeCancelBtnVisible(false);
		themeAlertDialog.setOKButtonVisible(true);
		themeAlertDialog.setThemeTitle(getString(BNResourceManager.getString("caption_alert_not_over_jellybean")));
		themeAlertDialog.setThemeMessage(getString(BNResourceManager.getString("message_alert_not_over_jellybean")));
		themeAlertDialog.setVisibleShowAgainOption(View.VISIBLE);
		themeAlertDialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back dismisses the warning without starting the engine, so the screen is left on
				// the spinner with no engine running.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					dialog.dismiss();
					return true;
				}
				return false;
			}
		});

		themeAlertDialog.setOKButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A checked option stores false, so the warning is skipped on later launches; an
				// unchecked one keeps it on. In either case the dialog then closes and the engine
				// starts.
				if(themeAlertDialog.isShowAgainOptionChecked())
					appDelegate.setIsUnderJellyBeanAlertMsgShow(false);
				else
					appDelegate.setIsUnderJellyBeanAlertMsgShow(true);

				themeAlertDialog.dismiss();
				doInitEngine();
			}
		});
		themeAlertDialog.show();

	}

	private void deviceNotSupportDialog() {
		if (themeAlertDialog == null) {
			themeAlertDialog = new ThemeAlertDialog(this, BNResourceManager.getStyle("Theme.Dialog"));
		}

		themeAlertDialog.setAdjustLayoutWidth(appDelegate.getScreenOrientation());
		themeAlertDialog.setThemeTitle(getString(BNResourceManager.getString("message_not_supported_device")));
		themeAlertDialog.setThemeMessage(getString(BNResourceManager.getString("message_jailbroken_device")));
		themeAlertDialog.setThemeCancelBtnVisible(false);
		themeAlertDialog.setOKButtonVisible(true);
		themeAlertDialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					dialog.dismiss();
					engine.setEventHandler(null);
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
				engine.setEventHandler(null);
				finish();
			}
		});

		themeAlertDialog.show();
	}

    public OnKeyListener dlgBackKeyListener = new DialogInterface.OnKeyListener() {
        public boolean onKey(DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
            {
                finish();
                return true;
            }
            return false;
        }
    };

	private void displayDeviceConnectFailDialog(){
		if (themeAlertDialog == null) {
			themeAlertDialog = new ThemeAlertDialog(this, BNResourceManager.getStyle("Theme.Dialog"));
		}

		themeAlertDialog.setAdjustLayoutWidth(appDelegate.getScreenOrientation());
		themeAlertDialog.setThemeCancelBtnVisible(false);
		themeAlertDialog.setOKButtonVisible(true);
		// A second button, labelled with "caption_file", appears only when at least one recording
		// is known. With no recordings the user can only close.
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
				// Unlike OK, back also calls unsetAbnormallyExitFlag before detaching the engine
				// handler and finishing.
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
                engine.setEventHandler(null);
				finish();
			}
		});

		themeAlertDialog.setCancelButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If initialize never succeeded, it tries initEngine once more and only logs a
				// failure. Either way it switches to recorded-files-only mode and schedules the
				// main screen after 1000 ms, the same path as a successful connection.
				if(!bInitiated){
					try {
						initEngine();
					} catch (Exception e) {
						BNLogger.e("DEBUG", "Error/initEngine(): %s", e.getMessage());
					}
				}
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

	/**
	 * Called with the current orientation from initLayout and again on each configuration change.
	 */
	public void handleOrientation(int orientation) {
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		handleOrientation(newConfig.orientation);
	}

}
