/*
 * Hosts the channel scan screen inside a full-screen dialog layout. onCreate reads the scan mode
 * flags and a ManualScanInfo parcel from the launching intent. initLayout then binds the title and
 * the two buttons and installs an AutoChannelScanFragment configured with those flags. The buttons
 * and the back key hand their work to that fragment's dialogs. complete() switches the screen into
 * its finished state, and the cancel button's visibility is the state that the click and back
 * handlers test. The activity registers itself for central finishing and keeps a persistent scan
 * counter in SharedPreferences.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.brivivex.baristar.ui.BNFragment;
import kr.co.brivivex.baristar.ui.BNFragmentActivity;
import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.advancedscan.ManualScanInfo;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.finish_activity.ActivityToFinishListManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.finish_activity.CentralizedActivityFinish;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.AutoChannelScanFragment;

public class ChannelScanActivity extends BNFragmentActivity implements CentralizedActivityFinish {

    private final String TAG = ChannelScanActivity.class.getSimpleName();
    /**
     * Boolean intent extras that select the scan mode; a missing extra reads as false, so a plain
     * launch gives an automatic, non-append scan.
     */
    public static final String EXTRA_APPEND_SCAN = "DoAppendScan";
    public static final String EXTRA_MANUAL_SCAN = "DoManualScan";
    public static final String EXTRA_MANUAL_SCAN_WITH_APPEND = "DoManualScanWithAppend";
    /**
     * Key of the ManualScanInfo parcelable; it is required whenever EXTRA_MANUAL_SCAN is true,
     * otherwise onCreate finishes at once.
     */
    public static final String EXTRA_MANUAL_SCAN_INFO = "manual_scan_info";

    /**
     * Preferences file and key for the scan counter that getCurrentScanCount, getNextScanCount and
     * resetScanCount share.
     */
    private static final String PREF_NAME = "pref_name_channelscan_";
    private static final String PREF_KEY_SCAN_COUNT = "extra_scan_count";

    private boolean doAppendScan = false;
    private boolean doManualScanWithAppend = false;
    private boolean doManualScan = false;
    private ManualScanInfo manualScanInfo = null;

    private TextView topBarTitle;
    private ImageView  topBarBackButton;
    private FrameLayout mContentView;

    private Button mSubmitButton;
    private Button mCancelButton;

    /**
     * The fragment that every button and back action calls into; initLayout sets it to either a
     * new fragment or the one already in content_view.
     */
    private AutoChannelScanFragment mContentFragment;

    private AppDelegate appDelegate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Logs the current method name, taken from the top frame of a new Throwable's stack trace.
        BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0].getMethodName());
        super.onCreate(savedInstanceState);
        // Must run before setContentView below, because the framework rejects window feature
        // requests made after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(0x00001000);

        Intent recvIntent = getIntent();
        // With a null intent all flags stay false and manualScanInfo stays null, so the
        // manual-scan check is skipped.
        if(recvIntent != null) {
            doAppendScan             = recvIntent.getBooleanExtra(EXTRA_APPEND_SCAN, false);
            doManualScan             = recvIntent.getBooleanExtra(EXTRA_MANUAL_SCAN, false);
            doManualScanWithAppend   = recvIntent.getBooleanExtra(EXTRA_MANUAL_SCAN_WITH_APPEND, false);
            manualScanInfo           = (ManualScanInfo) recvIntent.getParcelableExtra(EXTRA_MANUAL_SCAN_INFO);

            // A manual scan cannot run without its parameters, so the activity finishes before any
            // layout is set; appDelegate is still null on this path, which is why onDestroy checks
            // it.
            if(doManualScan && manualScanInfo == null) {
                BNLogger.e(TAG, "ManualScan: manualScanInfo is null");
                finish();
                return;
            }
        }

        // Must be assigned before initLayout, because retrieveUIObjRefs calls setIgnoreSeqno on
        // it.
        appDelegate = (AppDelegate)getApplicationContext();

        setContentView(BNResourceManager.getLayout("dialog_fullscreen"));

        // Lets central finishing reach finishActivity; onDestroy removes the entry again.
        ActivityToFinishListManager.registerActivityToFinishList(this);

        initLayout();
        prepareToLoad();
    }

    @Override
    public void onStart() {

        super.onStart();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    /**
     * Order matters: retrieveUIObjRefs assigns the buttons and mContentFragment, which the
     * handlers registered next use.
     */
    public void initLayout() {

        retrieveUIObjRefs();
        registerUIActionHandler();
    }

    public void retrieveUIObjRefs() {
        BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0].getMethodName());

        topBarTitle = (TextView)findViewById(BNResourceManager.getId("title"));
        topBarTitle.setText(getString(BNResourceManager.getString("caption_channel_scan")));
        topBarTitle.setTextSize(18);

        topBarBackButton = (ImageView)findViewById(BNResourceManager.getId("topbar_btn_back"));
        topBarBackButton.setVisibility(View.GONE);

        mContentView = (FrameLayout)findViewById(BNResourceManager.getId("content_view"));
        mContentView.setMinimumHeight(800);

        mSubmitButton = (Button)findViewById(BNResourceManager.getId("btn_submit"));
        mSubmitButton.setText(getString(BNResourceManager.getString("caption_stop")));
        mCancelButton = (Button)findViewById(BNResourceManager.getId("btn_cancel"));
        mCancelButton.setText(getString(BNResourceManager.getString("caption_cancel")));

        FragmentManager fm = getSupportFragmentManager();
        // A fragment already held in content_view is reused instead of stacking a second scan
        // fragment on top.
        BNFragment fragment = (BNFragment)fm.findFragmentById(BNResourceManager.getId("content_view"));

        // Reset to false on every call; it becomes true only when a new fragment is created for an
        // append scan, so a reused fragment leaves it false.
        appDelegate.setIgnoreSeqno(false);

        if (fragment == null) {

            mContentFragment = new AutoChannelScanFragment();

            mContentFragment.isAppendScan = doAppendScan;
            appDelegate.setIgnoreSeqno(doAppendScan);

            mContentFragment.isManualScan = doManualScan;
            mContentFragment.manualScanInfo = manualScanInfo;
            // Only a true value is copied; otherwise the fragment keeps its own default.
            if(doManualScanWithAppend) {
                mContentFragment.isManualScanWithAppend = doManualScanWithAppend;
            }

            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(BNResourceManager.getId("content_view"), mContentFragment, mContentFragment.getTag());
            // The back key does not pop this entry, because onBackPressed is overridden and never
            // calls super.
            ft.addToBackStack(null);
            ft.commit();
        } else {
            mContentFragment = (AutoChannelScanFragment)fragment;
        }
    }

    public void registerUIActionHandler() {
        BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0].getMethodName());

        // The cancel button's visibility marks the state: while it is visible the scan is running,
        // so submit acts as stop and confirms with a different dialog when the fragment's found
        // count is 0; once complete() has hidden it, submit acts as OK and opens dialog 0.
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCancelButton.getVisibility() == View.VISIBLE) {
                    if(mContentFragment.found > 0) {
                        mContentFragment.showStopConfirmDialog();
                    } else {
                        mContentFragment.showNoScanResultConfirmDialog();
                    }
                } else if(mCancelButton.getVisibility() == View.GONE) {
                    mContentFragment.openDialog(0, null);
                }
            }
        });

        // Cancelling always goes through the fragment's confirmation dialog rather than closing
        // directly.
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContentFragment.showCancelConfirmDialog();
            }
        });
    }

    public void prepareToLoad() {
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        if (appDelegate != null) {
            // Clears the application's scan-channel popup flag each time this activity is
            // destroyed, unless onCreate finished before appDelegate was assigned.
            appDelegate.setScanChannelActivityPopup(false);
        }

        ActivityToFinishListManager.unregisterActivityFromFinishList(this);
    }

    /**
     * Marks the scan as ended: submit is relabeled OK and cancel is hidden, which moves both the
     * submit handler and onBackPressed to their finished branches.
     */
    public void complete() {
        mSubmitButton.setText(getString(BNResourceManager.getString("caption_ok")));
        mCancelButton.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Uses the same state test as the submit handler: after complete(), back finishes the
        // scan; while scanning, it asks to confirm the cancel.
        if(mCancelButton.getVisibility() == View.GONE) {
            mContentFragment.finishChannelScan();
        } else {
            mContentFragment.showCancelConfirmDialog();
        }
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            // Consume touches outside the window.
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * Returns 0 while no count has been stored; mode 0 opens the preferences file as private to
     * the app.
     */
    public int getCurrentScanCount() {
        return getSharedPreferences(PREF_NAME, 0).getInt(PREF_KEY_SCAN_COUNT, 0);
    }

    /**
     * Returns current + 1, for example a stored 4 gives 5; with update true the 5 is written back,
     * so the next call returns 6, while with update false repeated calls keep returning 5.
     */
    public int getNextScanCount(boolean update) {
        int current    = getCurrentScanCount();
        int next = current + 1;

        BNLogger.w("DEBUG", "current:%d / next:%d", current, next);

        if(update) {
            SharedPreferences.Editor editor = getSharedPreferences(PREF_NAME, 0).edit();
            editor.putInt(PREF_KEY_SCAN_COUNT, next);
            // commit writes synchronously, so the new count is stored before this method returns.
            editor.commit();
        }

        return next;
    }

    /**
     * Overwrites the stored count with the given value; passing 0 makes the next getNextScanCount
     * return 1.
     */
    public void resetScanCount(int count) {
        SharedPreferences.Editor editor = getSharedPreferences(PREF_NAME, 0).edit();
        editor.putInt(PREF_KEY_SCAN_COUNT, count);
        editor.commit();
    }
}
