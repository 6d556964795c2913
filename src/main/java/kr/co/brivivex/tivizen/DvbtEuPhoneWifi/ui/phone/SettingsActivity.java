/*
 * Hosts the settings screens inside one navigation fragment and keeps a shared top bar and three
 * bottom buttons in step with whichever screen is on top. onCreate reads the recording flag and
 * timeshift limit from the launching intent, loads the layout, finds the views, wires the buttons
 * and places a BNNavigationFragment whose root is the first settings screen. Each button handler,
 * onBackPressed and updateDisplay fetch the last fragment of that navigation group and pick a
 * branch by its class. Submitting either hands control to that fragment or ends the activity with
 * a result. A static reference exposes the live instance to other code between onCreate and
 * onDestroy.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.brivivex.baristar.ui.BNFragment;
import kr.co.brivivex.baristar.ui.BNFragmentActivity;
import kr.co.brivivex.baristar.ui.BNNavigationFragment;
import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.finish_activity.ActivityToFinishListManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.finish_activity.CentralizedActivityFinish;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.AboutFragment;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.AutoRotateFragment;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.AutoSleepFragment;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.BackgroundPlayModeFragment;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.FormatLeoStorageFragment;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.HardwareCodecFragment;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.ManualRecordingFragment;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.MultiAudioFragment;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.ScheduledRecSubmenuFragment;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.ScheduledRecordingFileListFragment;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.ScheduledRecordingListFragment;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.SelectRecordStorageFragment;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.SettingsFragment;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.StreamInfoFragment;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.SubtitleFragment;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.TimeShiftConfigFragment;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.TranscodingFragment;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.UsbModeFragment;

public class SettingsActivity extends BNFragmentActivity implements CentralizedActivityFinish {
	/**
	 * Log tag for BNLogger calls here; it holds ChannelScanActivity's simple name, so log lines
	 * from this activity carry that name.
	 */
	private final String TAG = ChannelScanActivity.class.getSimpleName();

	/**
	 * Assigned in onCreate and set back to null in onDestroy, so getInstance returns null outside
	 * that span.
	 */
	private static SettingsActivity currentInstance;

	private TextView topBarTitle; // Label of the top bar
	private ImageView topBarBackButton; // Exit button of the top bar

	private FrameLayout mContentView; // Area of the content
	/**
	 * Its navigationGroup's last fragment is the screen that updateDisplay, onBackPressed and all
	 * the button handlers dispatch on.
	 */
	private BNNavigationFragment mContentFragment; // BNNavigationFragment as
													// the main content fragment

	private Button mSubmitButton;
	private Button mCancelButton;
	/**
	 * Stays hidden except on the two scheduled-recording list screens, where it shows the delete
	 * caption.
	 */
	private Button mAccesoryButton;

	private AppDelegate appDelegate;

	/**
	 * Read once from the launch intent; isRecordingIntentReceived exposes it.
	 */
	private boolean mIsRecording;

	/**
	 * Falls back to 3000 when the intent or the extra is absent.
	 */
	private long mTimeshiftLimit;

	/**
	 * Written only by isExternalSelected; it is public, so other code may read or set it directly.
	 */
	public boolean mExternalSelected = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The application object must be an AppDelegate, or this cast throws ClassCastException.
		appDelegate = (AppDelegate) getApplicationContext();

		// Must run before setContentView below, because Android rejects window feature requests
		// once content is set.
		if (!appDelegate.isLargeScreen(this)) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		SettingsActivity.currentInstance = this;

		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);

		setContentView(BNResourceManager.getLayout("dialog_fullscreen"));

		// Paired with the unregister call in onDestroy.
		ActivityToFinishListManager.registerActivityToFinishList(this);

		Intent recvIntent = getIntent();
		if (recvIntent != null) {
			mIsRecording = recvIntent.getBooleanExtra("extra_is_recording",
					false);
			// Default of 3000 when the extra is missing, for example a launch that only sets
			// extra_is_recording.
			mTimeshiftLimit = recvIntent.getLongExtra("extra_limit_over", 3000);
		} else {
			mIsRecording = false;
			mTimeshiftLimit = 3000;
		}

		// Runs after setContentView, because retrieveUIObjRefs looks up views in the inflated
		// layout.
		initLayout();
		prepareToLoad();
	}

	public static SettingsActivity getInstance() {
		return currentInstance;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		SettingsActivity.currentInstance = null;
		ActivityToFinishListManager.unregisterActivityFromFinishList(this);

		// Element 0 of a fresh Throwable's stack trace is this method, so the log line reads
		// "onDestroy".
		BNLogger.i(TAG, "%s",
				new Throwable().getStackTrace()[0].getMethodName());
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	public void initLayout() {
		retrieveUIObjRefs();
		registerUIActionHandler();
	}

	/**
	 * Looks up views by resource names through BNResourceManager, so each name must exist in the
	 * dialog_fullscreen layout or the calls that follow hit a null view.
	 */
	protected void retrieveUIObjRefs() {
		topBarTitle = (TextView) findViewById(BNResourceManager.getId("title"));
		topBarTitle.setText(getString(BNResourceManager
				.getString("caption_option")));
		// The plain setTextSize(float) overload treats 18 as scaled pixels.
		topBarTitle.setTextSize(18);

		topBarBackButton = (ImageView) findViewById(BNResourceManager
				.getId("topbar_btn_back"));

		topBarBackButton.setMaxHeight(44);
		// Hidden at start; updateDisplay shows it once the navigation level is above zero.
		topBarBackButton.setVisibility(View.GONE);

		// Region for contents
		mContentView = (FrameLayout) findViewById(BNResourceManager
				.getId("content_view"));
		mContentView.setMinimumHeight(240);

		// 3 button are never change their position
		mSubmitButton = (Button) findViewById(BNResourceManager
				.getId("btn_submit"));

		mCancelButton = (Button) findViewById(BNResourceManager
				.getId("btn_cancel"));
		mCancelButton.setVisibility(View.GONE);

		mAccesoryButton = (Button) findViewById(BNResourceManager
				.getId("btn_go_record_fileList"));
		mAccesoryButton.setVisibility(View.GONE);

		// SettingsFragment is replaced to mContnetsFragment by default
		FragmentManager fm = getSupportFragmentManager();
		// Asks whether the content container already holds a fragment, for example after the
		// activity is recreated.
		BNFragment fragment = (BNFragment) fm.findFragmentById(BNResourceManager
				.getId("content_view"));

		// Only when the container is empty is a navigation fragment built and added; otherwise
		// mContentFragment is not assigned here.
		if (fragment == null) {
			fragment = getFirstFragment();
			// The default getFirstFragment always returns a new SettingsFragment, so only an
			// override returning null reaches this branch.
			if (fragment == null) {
				BNLogger.e(TAG, "can't get first Fragment()");

				Intent intent = new Intent();
				setResult(RESULT_CANCELED, intent);
				finish();
			}

			mContentFragment = new BNNavigationFragment();
			// The first screen becomes the root of the navigation group, giving level 0.
			mContentFragment.initRootFragment(fragment);

			// Insert the fragment into this layout view
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(BNResourceManager.getId("content_view"),
					mContentFragment, mContentFragment.getTag());
			// Puts this transaction on the fragment back stack.
			ft.addToBackStack(null);
			ft.commit();
		}
	}

	/**
	 * Supplies the root screen; subclasses can override it to open on a different screen.
	 */
	protected BNFragment getFirstFragment() {
		return new SettingsFragment();
	}

	protected void registerUIActionHandler() {
		// The top-bar arrow goes through onBackPressed, so it behaves the same as the device back
		// key.
		topBarBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		mSubmitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSubmitButtonClicked();
			}
		});

		mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCancelButtonClicked();
			}
		});

		mAccesoryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAccesoryButtonClicked();
			}
		});
	}

	/**
	 * Lets the current fragment enable or disable the delete action, for example while it has
	 * nothing to delete.
	 */
	public void setAccesoryButtonEnable(boolean enable) {
		mAccesoryButton.setEnabled(enable);
	}

	private void onAccesoryButtonClicked() {
		BNFragment frag = mContentFragment.navigationGroup.getLastFragment();

		// isAssignableFrom is true when the listed class equals the fragment's class or extends
		// it, so a plain ScheduledRecordingListFragment matches its own branch.
		if (frag.getClass().isAssignableFrom(ScheduledRecordingListFragment.class)) {
			((ScheduledRecordingListFragment) frag).onDeletePressed();
		} else if (frag.getClass().isAssignableFrom(ScheduledRecordingFileListFragment.class)) {
			((ScheduledRecordingFileListFragment) frag).onDeletePressed();
		}
	}

	/**
	 * On the scheduled-recording screens this button carries the refresh caption, so a click asks
	 * the fragment to reload its list.
	 */
	private void onCancelButtonClicked() {
		BNFragment frag = mContentFragment.navigationGroup.getLastFragment();

		if (frag.getClass().isAssignableFrom(ScheduledRecordingListFragment.class)) {
			((ScheduledRecordingListFragment) frag).onRefreshPressed();
		} else if (frag.getClass().isAssignableFrom(ScheduledRecordingFileListFragment.class)) {
			((ScheduledRecordingFileListFragment) frag).onRefreshPressed();
		}
	}

	/**
	 * Called last in onCreate and left empty here.
	 */
	public void prepareToLoad() {

	}

	/**
	 * Refreshes the back arrow, title and bottom buttons from the top of the navigation stack;
	 * call it after a screen is pushed or popped.
	 */
	public void updateDisplay() {
		// Level 0 is the root screen, so there is nothing to go back to and the arrow is hidden.
		if (mContentFragment.navigationGroup.getLevel() == 0)
			topBarBackButton.setVisibility(View.GONE);
		else
			topBarBackButton.setVisibility(View.VISIBLE);

		BNFragment frag = mContentFragment.navigationGroup.getLastFragment();
		// The first matching class sets the title; a fragment that matches none keeps the title
		// that was shown before.
		if (frag.getClass().isAssignableFrom(SettingsFragment.class)) {
			topBarTitle.setText(getString(BNResourceManager
					.getString("caption_option")));
		} else if (frag.getClass().isAssignableFrom(AutoRotateFragment.class)) {
			topBarTitle.setText(getString(BNResourceManager
					.getString("caption_auto_rotate")));
		} else if (frag.getClass().isAssignableFrom(
				BackgroundPlayModeFragment.class)) {
			topBarTitle.setText(getString(BNResourceManager
					.getString("caption_background_play")));
		} else if (frag.getClass()
				.isAssignableFrom(HardwareCodecFragment.class)) {
			topBarTitle.setText(getString(BNResourceManager
					.getString("caption_hardware_codec")));
		} else if (frag.getClass().isAssignableFrom(AboutFragment.class)) {
			topBarTitle.setText(getString(BNResourceManager
					.getString("caption_about")));
		} else if (frag.getClass().isAssignableFrom(UsbModeFragment.class)) {
			topBarTitle.setText(getString(BNResourceManager
					.getString("caption_usb_mode")));
		} else if (frag.getClass().isAssignableFrom(AutoSleepFragment.class)) {
			topBarTitle.setText(getString(BNResourceManager
					.getString("caption_auto_poweroff")));
		} else if (frag.getClass().isAssignableFrom(
				SelectRecordStorageFragment.class)) {
			topBarTitle.setText(getString(BNResourceManager
					.getString("caption_sel_record_storage")));
		} else if (frag.getClass().isAssignableFrom(
				TimeShiftConfigFragment.class)) {
			topBarTitle.setText(getString(BNResourceManager
					.getString("caption_timeshift_settings")));
		} else if (frag.getClass().isAssignableFrom(SubtitleFragment.class)) {
			topBarTitle.setText(getString(BNResourceManager
					.getString("caption_subtitle")));
		} else if (frag.getClass().isAssignableFrom(
				ScheduledRecordingListFragment.class)) {
			topBarTitle.setText(getString(BNResourceManager
					.getString("caption_scheduled_list")));
		} else if (frag.getClass().isAssignableFrom(MultiAudioFragment.class)) {
			topBarTitle.setText(getString(BNResourceManager
					.getString("caption_multiaudio")));
		} else if (frag.getClass().isAssignableFrom(TranscodingFragment.class)) {
			topBarTitle.setText(getString(BNResourceManager
					.getString("caption_transcoding")));
		} else if (frag.getClass().isAssignableFrom(
				ScheduledRecSubmenuFragment.class)) {
			topBarTitle.setText(getString(BNResourceManager
					.getString("caption_recording_options")));
		} else if (frag.getClass().isAssignableFrom(
				ManualRecordingFragment.class)) {
			topBarTitle.setText(getString(BNResourceManager
					.getString("caption_manual_recording")));
		} else if (frag.getClass().isAssignableFrom(
				FormatLeoStorageFragment.class)) {
			topBarTitle.setText(getString(BNResourceManager
					.getString("caption_leo_storage")));
		} else if (frag.getClass().isAssignableFrom(
				ScheduledRecordingFileListFragment.class)) {
			topBarTitle.setText(getString(BNResourceManager
					.getString("caption_finished_list")));

		} else if (frag.getClass().isAssignableFrom(StreamInfoFragment.class)) {
			topBarTitle.setText(getString(BNResourceManager
					.getString("caption_current_stream_info")));
		}

		// On the two scheduled-recording list screens the buttons are remapped: cancel shows
		// refresh, submit shows cancel and accessory shows delete.
		if (frag.getClass().isAssignableFrom(ScheduledRecordingListFragment.class)
				|| frag.getClass().isAssignableFrom(ScheduledRecordingFileListFragment.class)) {
			mCancelButton.setVisibility(View.VISIBLE);
			mCancelButton.setText(getString(BNResourceManager
					.getString("caption_refresh")));
			mSubmitButton.setText(getString(BNResourceManager
					.getString("caption_cancel")));

			mCancelButton.setVisibility(View.VISIBLE);
			mAccesoryButton.setVisibility(View.VISIBLE);
			mAccesoryButton.setText(getString(BNResourceManager
					.getString("caption_delete")));
		} else {
			// Every other screen shows only the submit button, captioned OK.
			mCancelButton.setVisibility(View.GONE);
			mAccesoryButton.setVisibility(View.GONE);
			mSubmitButton.setText(getString(BNResourceManager
					.getString("caption_ok")));
		}

	}

	/**
	 * super.onBackPressed is never called, so back only does what the top fragment's own
	 * onBackPressed does; a fragment class not listed below makes back a no-op.
	 */
	@Override
	public void onBackPressed() {
		BNFragment frag = mContentFragment.navigationGroup.getLastFragment();
		if (frag.getClass().isAssignableFrom(SettingsFragment.class)) {
			((SettingsFragment) frag).onBackPressed();
		} else if (frag.getClass().isAssignableFrom(AutoRotateFragment.class)) {
			((AutoRotateFragment) frag).onBackPressed();
		} else if (frag.getClass().isAssignableFrom(
				BackgroundPlayModeFragment.class)) {
			((BackgroundPlayModeFragment) frag).onBackPressed();
		} else if (frag.getClass()
				.isAssignableFrom(HardwareCodecFragment.class)) {
			((HardwareCodecFragment) frag).onBackPressed();
		} else if (frag.getClass()
				.isAssignableFrom(AboutFragment.class)) {
			((AboutFragment) frag).onBackPressed();
		} else if (frag.getClass().isAssignableFrom(AutoSleepFragment.class)) {
			((AutoSleepFragment) frag).onBackPressed();
		} else if (frag.getClass().isAssignableFrom(UsbModeFragment.class)) {
			((UsbModeFragment) frag).onBackPressed();
		} else if (frag.getClass().isAssignableFrom(
				SelectRecordStorageFragment.class)) {
			((SelectRecordStorageFragment) frag).onBackPressed();
		} else if (frag.getClass().isAssignableFrom(
				TimeShiftConfigFragment.class)) {
			((TimeShiftConfigFragment) frag).onBackPressed();
		} else if (frag.getClass().isAssignableFrom(SubtitleFragment.class)) {
			((SubtitleFragment) frag).onBackPressed();
		} else if (frag.getClass().isAssignableFrom(MultiAudioFragment.class)) {
			((MultiAudioFragment) frag).onBackPressed();
		} else if (frag.getClass().isAssignableFrom(
				ScheduledRecordingListFragment.class)) {
			((ScheduledRecordingListFragment) frag).onBackPressed();
		} else if (frag.getClass().isAssignableFrom(
				TranscodingFragment.class)) {
			((TranscodingFragment) frag).onBackPressed();
		} else if (frag.getClass().isAssignableFrom(
				FormatLeoStorageFragment.class)) {
			((FormatLeoStorageFragment) frag).onBackPressed();
		} else if (frag.getClass().isAssignableFrom(
				ScheduledRecSubmenuFragment.class)) {
			((ScheduledRecSubmenuFragment) frag).onBackPressed();
		} else if (frag.getClass().isAssignableFrom(
				ManualRecordingFragment.class)) {
			((ManualRecordingFragment) frag).onBackPressed();
		} else if (frag.getClass().isAssignableFrom(
				ScheduledRecordingFileListFragment.class)) {
			((ScheduledRecordingFileListFragment) frag).onBackPressed();

		} else if (frag.getClass().isAssignableFrom(StreamInfoFragment.class)) {
			((StreamInfoFragment) frag).onBackPressed();
		}

	}

	/**
	 * Ends in one of three ways: the fragment handles it and the activity stays, the activity
	 * finishes with no result set, or it finishes with RESULT_OK.
	 */
	private void onSubmitButtonClicked() {
		BNFragment frag = mContentFragment.navigationGroup.getLastFragment();
		// HardwareCodec, TimeShiftConfig, Subtitle and MultiAudio screens run their submit and
		// then fall through to the RESULT_OK finish below.
		if (frag.getClass().isAssignableFrom(HardwareCodecFragment.class)) {
			((HardwareCodecFragment) frag).onSubmitPressed();
		} else if (frag.getClass().isAssignableFrom(
				SelectRecordStorageFragment.class)) {
			((SelectRecordStorageFragment) frag).onSubmitPressed();

			// Finishes without calling setResult, so the caller receives the default
			// RESULT_CANCELED rather than RESULT_OK.
			finish();
			return;
		} else if (frag.getClass().isAssignableFrom(
				TimeShiftConfigFragment.class)) {
			((TimeShiftConfigFragment) frag).onSubmitPressed();
		} else if (frag.getClass().isAssignableFrom(SubtitleFragment.class)) {
			((SubtitleFragment) frag).onSubmitPressed();
		} else if (frag.getClass().isAssignableFrom(MultiAudioFragment.class)) {
			((MultiAudioFragment) frag).onSubmitPressed();
		} else if (frag.getClass().isAssignableFrom(TranscodingFragment.class)) {
			((TranscodingFragment) frag).onSubmitPressed();
			// Returns without finishing, so the activity stays open after the transcoding submit.
			return;
		} else if (frag.getClass().isAssignableFrom(
				ManualRecordingFragment.class)) {
			((ManualRecordingFragment) frag).onSubmitted();
			// Returns without finishing, so the activity stays open after the manual recording
			// submit.
			return;
		}

		// Reached by the four fall-through screens and by any screen not listed above, such as the
		// root SettingsFragment.
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
		return;
	}

	@Override
	public void finishActivity() {
		finish();
	}

	public boolean isRecordingIntentReceived() {
		// Returns the extra_is_recording value captured in onCreate, false when it was absent.
		return mIsRecording;
	}

	/**
	 * Despite the query-style name, this setter stores the flag in mExternalSelected.
	 */
	public void isExternalSelected(boolean yes) {
		mExternalSelected = yes;
	}

	public long getTimeshiftLimit() {
		// Returns the extra_limit_over value from the intent, or 3000 when none was given.
		return mTimeshiftLimit;
	}

}
