/*
 * Base fragment activity that tracks whether it is in the foreground. It also wraps
 * string-resource lookups, including lookup by resource name through BNResourceManager.
 */
package kr.co.brivivex.baristar.ui;

import android.support.v4.app.FragmentActivity;

import kr.co.brivivex.baristar.util.BNResourceManager;

public class BNFragmentActivity extends FragmentActivity {

    private static final String TAG = "BRFragmnetActivity";
    /**
     * This is true only between onResume and onPause, so isScreenNotVisible returns true before
     * the first resume.
     */
    private boolean visible = false;

    @Override
    protected void onResume() {
        super.onResume();
        visible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        visible = false;
    }

    public boolean isScreenNotVisible() {
        return !visible;
    }

    public String __(String resName) {
        // The name is first mapped to a resource id, which getString then resolves.
        int id = BNResourceManager.getString(resName);
        return getString(id);
    }

    public String getStringById(int resId) {
        return getString(resId);
    }

    public String getFormattedString(int resId, Object... formatArgs) {
        return getString(resId, formatArgs);
    }


    public void terminate() {
        android.os.Process.killProcess(android.os.Process.myPid());
        finish();
    }
}
