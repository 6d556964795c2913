package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.brengine.BREngineAdapter;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.constants.Constants;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.finish_activity.ActivityToFinishListManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.Util;

/**
 * Layout-less entry point for the USB build. It sets global configuration and then hands off to
 * PrepareUsbActivity.
 */
public class LaunchUsbActivity extends Activity {
    private static final String TAG = LaunchUsbActivity.class.getSimpleName();

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        BNLogger.FUNCTION_CALL(TAG, savedInstanceState);
        super.onCreate(savedInstanceState);

        // this build's USB flow: the receiver is the USB dongle
        Constants.APP_PACKAGE_ID = Constants.PACKAGE_ID.EU_DVBT_USB;
        BREngineAdapter.setUnitType(BREngineAdapter.UNIT_TYPE.DVBT_USB_GLAD_GM);

        Util.setSystemDisplayScreenSize(this);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        //This activity has no layout; it only launches the next activity.
        //finish it immediately.
        finish();

        // Start PrepareUsbActivity unless a previous activity is still on top.
        Activity topActivity = ActivityToFinishListManager.getCurrentTopActivity();
        Class<?> topActivityClass = null;

        if(topActivity != null) {
            topActivityClass = ActivityToFinishListManager.getCurrentTopActivity().getClass();
            BNLogger.i(TAG, "LauncherActivity detect first topActivityClass is " + topActivityClass);

        }

        // PrepareUsbActivity starts unless the previous run ended normally and a registered
        // activity is still on top. In that case nothing is started here.
        if(PrepareUsbActivity.isNormallyActivityFinished() && topActivityClass != null) {
            BNLogger.i(TAG, "LauncherActivity detect not a first launching. goto last activity was displayed. %s", topActivityClass.toString());
        } else {
            BNLogger.i(TAG, "LauncherActivity detect first launching. goto SplashActivity");
            startActivity(new Intent(this, PrepareUsbActivity.class));
        }
    }
}
