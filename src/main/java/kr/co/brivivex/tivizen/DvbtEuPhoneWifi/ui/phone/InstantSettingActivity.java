/*
 * Opens the settings activity directly on one chosen page. The caller passes a page ID under
 * FRAGMENT_ID, onCreate stores it before the parent's onCreate runs, and getFirstFragment maps
 * that ID to a new fragment. The activity publishes itself in a static field so other code can
 * reach the live instance. It also keeps a manual-recording flag that changes what the back key
 * does.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone;

import android.content.Intent;
import android.os.Bundle;

import kr.co.brivivex.baristar.ui.BNFragment;
import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.HardwareCodecFragment;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.MultiAudioFragment;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.ScheduledRecSubmenuFragment;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.ScheduledRecordingListFragment;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.SelectRecordStorageFragment;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.StreamInfoFragment;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.SubtitleFragment;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.TimeShiftConfigFragment;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.TranscodingFragment;

public class InstantSettingActivity extends SettingsActivity {
	private final String TAG = InstantSettingActivity.class.getSimpleName();
	private boolean isManualRecordingFragmentOn = false;
	public final static String FRAGMENT_ID = "fragment_id";
	/**
	 * Page IDs run consecutively from 1000 (hardware codec) to 1008 (stream info); any other value
	 * falls to the default case of getFirstFragment.
	 */
	public final static int HARDWARE_CODEC_FRAGMENT = 1000;
	public final static int TIMESHIFT_CONFIG_FRAGMENT = HARDWARE_CODEC_FRAGMENT + 1;
	public final static int SELECT_RECORD_STORAGE_FRAGMENT = HARDWARE_CODEC_FRAGMENT + 2;
	public final static int SUBTITLE_FRAGMENT = HARDWARE_CODEC_FRAGMENT + 3;
	public final static int MULTIAUDIO_FRAGMENT = HARDWARE_CODEC_FRAGMENT + 4;
	public final static int SCHEDULED_LIST_FRAGMENT = HARDWARE_CODEC_FRAGMENT + 5;
	public final static int TRANSCODING_FRAGMENT = HARDWARE_CODEC_FRAGMENT + 6;
	public final static int RECORDING_OPTIONS = HARDWARE_CODEC_FRAGMENT + 7;
	public final static int STREAM_INFO_FRAGMENT = HARDWARE_CODEC_FRAGMENT + 8;
	
	/**
	 * Defaults to the hardware codec page, which is also used when the intent has no FRAGMENT_ID
	 * extra.
	 */
	private int fragmentID = HARDWARE_CODEC_FRAGMENT;
	
	/**
	 * Set by each onCreate and not cleared anywhere in this class.
	 */
	public static InstantSettingActivity currentInstance;
	
	/**
	 * Returns the same static instance as getCurrentInstance, typed as the parent class.
	 */
	public static SettingsActivity getInstance() {
		return getCurrentInstance();
	}

	public void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		currentInstance = this;
		
		// A null intent reports RESULT_CANCELED with an empty result intent and calls finish.
		if(intent == null) {
			BNLogger.e(TAG, "intent is null. finish();");
			
			Intent exitresult = new Intent();
			setResult(RESULT_CANCELED, exitresult);
			finish();
		}
		// Read before super.onCreate, so any getFirstFragment call made during the parent's setup
		// sees the requested page rather than the default.
		fragmentID = intent.getIntExtra(FRAGMENT_ID,HARDWARE_CODEC_FRAGMENT);
		super.onCreate(savedInstanceState);
	}	
	
	@Override
	protected BNFragment getFirstFragment() {
		BNFragment firstFragment = null;
		// Builds a fresh fragment on each call; an extra of 1006 selects TranscodingFragment,
		// while 999 or 1009 leaves firstFragment null.
		switch (fragmentID)
		{
			case HARDWARE_CODEC_FRAGMENT:
				firstFragment = new HardwareCodecFragment();		
				break;
			case TIMESHIFT_CONFIG_FRAGMENT:
				firstFragment = new TimeShiftConfigFragment();	
				break;
			case SELECT_RECORD_STORAGE_FRAGMENT:
				firstFragment = new SelectRecordStorageFragment();	
				break;
			case SUBTITLE_FRAGMENT:
				firstFragment = new SubtitleFragment();	
				break;
			case MULTIAUDIO_FRAGMENT:
				firstFragment = new MultiAudioFragment();	
				break;
			case SCHEDULED_LIST_FRAGMENT:
				firstFragment = new ScheduledRecordingListFragment();	
				break;
			case TRANSCODING_FRAGMENT:
				firstFragment = new TranscodingFragment();	
				break;
			case RECORDING_OPTIONS :
				firstFragment = new ScheduledRecSubmenuFragment(); 
				break;
			case STREAM_INFO_FRAGMENT :
				firstFragment = new StreamInfoFragment();
				break;
			default :
				break;
		}
	
		return firstFragment;
	}

	@Override
	public void onBackPressed(){
		// super runs first in both cases; if the manual-recording flag is set, back only clears
		// the flag and keeps the activity open, otherwise it finishes.
		super.onBackPressed();
		
		if(isManualRecordingFragmentOn()) {
			setManualRecordingFragmentOn(false);
		} else {
			finish();
		}
	}	

	public boolean isManualRecordingFragmentOn() {
		return isManualRecordingFragmentOn;
	}

	/**
	 * Callers set this flag when the manual recording page is showing, so the next back press
	 * clears it instead of finishing.
	 */
	public void setManualRecordingFragmentOn(
			boolean isManualRecordingFragmentOn) {
		this.isManualRecordingFragmentOn = isManualRecordingFragmentOn;
	}
	
	public static InstantSettingActivity getCurrentInstance() {
		return currentInstance;
	}
	
}
