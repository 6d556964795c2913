/*
 * Launcher for the Wi-Fi flow. onCreate records the display size and enables sensor-based
 * orientation, and each onResume starts PrepareWifiActivity and finishes this one, so this class
 * sets no content view of its own.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import kr.co.brivivex.baristar.ui.BNActivity;
import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.Util;

public class LaunchWifiActivity extends BNActivity {

    private static final String TAG = LaunchWifiActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0].getMethodName());
        super.onCreate(savedInstanceState);

        Util.setSystemDisplayScreenSize(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0].getMethodName());
        super.onResume();

        // Launching from onResume and finishing right after means this activity is gone, so back
        // from PrepareWifiActivity does not return here.
        Intent intent = new Intent(this, PrepareWifiActivity.class);
        startActivity(intent);
        finish();
    }

}
