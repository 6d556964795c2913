/*
 * Runs the full-screen country picker used before a channel scan. onCreate reads the scan mode
 * from the launching intent, adjusts the window, sets the layout, registers with the finish list
 * and calls initLayout. initLayout sets the title for the scan mode, wires OK to the fragment's
 * submit and Cancel to close the screen, then inserts a SelectCountryFragment carrying the same
 * scan mode. The fragment turns OK on and off through enableSubmitButton and, on submit, sets
 * RESULT_OK and finishes this activity. onDestroy undoes the finish-list registration.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.localization;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.brivivex.baristar.ui.BNFragmentActivity;
import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.advancedscan.ScanMode;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.finish_activity.ActivityToFinishListManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.finish_activity.CentralizedActivityFinish;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.RootFragmentActivity;

public class SelectCountryActivity extends BNFragmentActivity implements CentralizedActivityFinish {
	private static final String TAG = SelectCountryActivity.class.getSimpleName();
	private ImageView backButton;
	private TextView titleText;
	@SuppressWarnings("unused")
	private Button mSubmitButton, mCancelButton;
	private SelectCountryFragment mSelectCountryFragment;
	private RootFragmentActivity mRootFragmentActivity;
	public static final String EXTRA_SCAN_MODE = "scan_mode";
	/**
	 * Starts as Normal and is always reassigned in onCreate before initLayout reads it.
	 */
	private ScanMode scanMode = ScanMode.Normal;	// default setting
	private AppDelegate appDelegate;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		appDelegate = (AppDelegate) getApplicationContext();
		mRootFragmentActivity = RootFragmentActivity.getCurrentInstance();

		
		// Both calls must come before setContentView, because requestWindowFeature throws once
		// content has been added.
		if (!appDelegate.isLargeScreen(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		
		Intent recvIntent = getIntent();
		// With no intent or no extra the mode falls back to Normal; a present extra must be a
		// serialized ScanMode or the cast fails.
		if(recvIntent !=null && recvIntent.hasExtra(EXTRA_SCAN_MODE)) {
			scanMode = (ScanMode) recvIntent.getSerializableExtra(EXTRA_SCAN_MODE);
		}
		else {
			scanMode = ScanMode.Normal;
		}

		getWindow().setFormat(PixelFormat.RGBA_8888);
		// keep screen on, turn screen on, dither
		getWindow().addFlags(2101376);
		
		// the country list fragment is placed into this layout's content view
		setContentView( BNResourceManager.getLayout("dialog_fullscreen") );

		// Paired with the unregister call in onDestroy; while registered, finishActivity can be
		// called to close this screen.
		ActivityToFinishListManager.registerActivityToFinishList(this);
		// Must follow setContentView, since every findViewById in initLayout needs the inflated
		// layout.
		initLayout();
	}
    
	@Override
	public void onStart() {
		super.onStart();
	}
	
    public void initLayout() {
		// set text on topbar_title
		titleText = (TextView) findViewById( BNResourceManager.getId("title") );
		// Both manual modes get the manual caption; Normal and any other mode get the generic one.
		if( scanMode == ScanMode.ManualScan || scanMode ==  ScanMode.ManualWithAppendScan) {
			titleText.setText( __("caption_select_country_manual") );
		} else {
			titleText.setText( __("caption_select_country") );
		}
		titleText.setTextSize( 18.0f );

		// back button
		backButton = (ImageView) findViewById( BNResourceManager.getId("topbar_btn_back") );
		backButton.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		backButton.setVisibility( View.GONE );
		
		mSubmitButton = (Button) findViewById( BNResourceManager.getId("btn_submit") );
		mSubmitButton.setText(getString(BNResourceManager.getString("caption_ok")));
		mSubmitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The fragment is created further down in this method, so it exists by the time a
				// click can arrive.
				mSelectCountryFragment.submitButtonClicked();
			}
		});

		mCancelButton = (Button) findViewById( BNResourceManager.getId("btn_cancel") );
		mCancelButton.setText( getString(BNResourceManager.getString("caption_cancel")) );
		mCancelButton.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				// Cancel sets no result, so the caller sees the default RESULT_CANCELED, the same
				// outcome as the back key.
				appDelegate.setScanChannelActivityPopup(false);
				finish();
			}
		});

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		mSelectCountryFragment = new SelectCountryFragment();
		// Set directly on the field before the commit, so the fragment can put this mode into its
		// result intent.
		mSelectCountryFragment.scanMode = scanMode;
		fragmentTransaction.replace( BNResourceManager.getId("content_view"), mSelectCountryFragment, SelectCountryFragment.class.getSimpleName() );
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
		
    }


    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	
    	ActivityToFinishListManager.unregisterActivityFromFinishList(this);
    }

    
	@Override
    public void onBackPressed() {
		// Logs the name of the current method, taken from a fresh stack trace.
		BNLogger.i(TAG, "%s", new Throwable().getStackTrace()[0].getMethodName() );
		super.onBackPressed();
		
		appDelegate.setScanChannelActivityPopup(false);
		Intent intent = new Intent();
		// Sends an explicit cancel with an empty intent, and clears the popup flag just as the
		// Cancel button does.
		setResult(Activity.RESULT_CANCELED, intent);
    	finish();
    }
    
    /**
     * Called by the fragment: off until a row is checked, on once a default or clicked country is
     * checked.
     */
    public void enableSubmitButton(boolean bEnable) {
    	mSubmitButton.setEnabled(bEnable);
    }

	@Override
	public void finishActivity() {
		finish();
	}
}
