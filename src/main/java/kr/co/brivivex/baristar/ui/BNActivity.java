/*
 * Base activity whose terminate() kills the app's own process and then calls finish().
 */
package kr.co.brivivex.baristar.ui;

import android.app.Activity;

public class BNActivity extends Activity {
    @SuppressWarnings("unused")
    private final String TAG = "BNActivity";
    
    public void terminate() {
	android.os.Process.killProcess(android.os.Process.myPid());
	finish();
    }
}
