/*
 * Lets the user choose between the hardware codec and the software codec in a two-row
 * single-choice list. prepareToLoad fills the rows and checks the one that matches the mode stored
 * in AppDelegate, keeping codecType in step. Tapping a row only changes codecType. Nothing is
 * saved until onSubmitPressed writes the mode to AppDelegate and sends message 1000 to the root
 * activity's playHandler. If the parent activity reports a received recording intent, the list is
 * hidden, the description explains why, and submit does nothing.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlavo.brengine.BREngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.brivivex.baristar.listview.BNBaseAdapter;
import kr.co.brivivex.baristar.ui.BNFragment;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.RootFragmentActivity;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.SettingsActivity;

public class HardwareCodecFragment extends BNFragment {

	private static final String TAG = SettingsFragment.class.getSimpleName();
	
	private View mRootView;
	private BREngine engine;
	private SettingsActivity mParentActivity;
	
	private ListView mListView;
	private DefaultListAdapter mListAdapter;
	private TextView mDescriptionView;
	private AppDelegate appDelegate;

	/**
	 * Declaration order differs from list order: row 0 is HardwareCodec and row 1 is
	 * MG_SoftwareCodec.
	 */
	private enum CodecType {
		MG_SoftwareCodec,
		HardwareCodec
	}

	/**
	 * A default only; prepareToLoad overwrites it from the stored mode.
	 */
	private CodecType codecType = CodecType.MG_SoftwareCodec;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mParentActivity = (SettingsActivity) getActivity();
		appDelegate = (AppDelegate)mParentActivity.getApplicationContext();
		
		if(!appDelegate.isLargeScreen(getActivity())) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		mRootView = inflater.inflate(
				BNResourceManager.getLayout("fragment_settings"), null);
		engine = appDelegate.getTvnbEngine();

		initLayout();

		return mRootView;
	}

	/*************************************
	 * Activity's Callbacks
	 ****************************************/

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setRetainInstance(true);

		// Runs after onCreateView, so the adapter and list exist when the rows and the check state
		// are set.
		prepareToLoad();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

		mParentActivity.updateDisplay();
	}

	/*************************************
	 * Activity's Callbacks END
	 ****************************************/

	/**
	 * initialize UI settings
	 */
	public void initLayout() {
		retrieveUIObjRefs();
	}

	/**
	 * retrieve UI objects
	 */
	public void retrieveUIObjRefs() {

		mListView = (ListView) mRootView.findViewById(BNResourceManager.getId("list_view"));
		/*
		 * ListView...
		 */
		mListAdapter = new DefaultListAdapter(mParentActivity, BNResourceManager.getLayout("cell_default_checkable"));
		mListView.setAdapter(mListAdapter);
		mListAdapter.reloadData();
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Any position other than 0 or 1 leaves codecType unchanged; the choice is held in
				// memory until submit.
				switch(position){
					case 0:
						codecType = CodecType.HardwareCodec;
						break;
					case 1:
						codecType = CodecType.MG_SoftwareCodec;
						break;
				}
			}
		});
		
		mDescriptionView = (TextView)mRootView.findViewById(BNResourceManager.getId("description_view"));
		// The description stays visible in both branches; only its text and the visibility of the
		// list differ.
		if (mParentActivity.isRecordingIntentReceived()) {
			mListView.setVisibility(View.GONE);
			mDescriptionView.setVisibility(View.VISIBLE);
			mDescriptionView.setText(BNResourceManager.getString("caption_hardware_codec_no_recording"));
		} else {
			mListView.setVisibility(View.VISIBLE);
			mDescriptionView.setVisibility(View.VISIBLE);
			mDescriptionView.setText(BNResourceManager.getString("caption_hadrware_codec_normal"));
		}
	}

	public void prepareToLoad() {
		List<String> listData = new ArrayList<>();

		String[] countryArray = {getString(BNResourceManager.getString("caption_hardware_codec_on")), getString(BNResourceManager.getString("caption_hardware_codec_off"))};
		// Replaces the empty ArrayList with a fixed-size list backed by the array: on first, then
		// off.
		listData = Arrays.asList(countryArray);
		
		mListAdapter.setArrayList(listData);
		mListAdapter.reloadData();

		boolean bHardwareCodecOn = appDelegate.getHardwareCodecMode();

		// Example: a stored mode of true checks row 0 and sets HardwareCodec, matching what a tap
		// on row 0 would set.
		if (bHardwareCodecOn) {
			mListView.setItemChecked(0, true);
			codecType = CodecType.HardwareCodec;
		} else {
			mListView.setItemChecked(1, true);
			codecType = CodecType.MG_SoftwareCodec;
		}
	}

	public void onBackPressed() {
		navigationFragment.popFragment(true);
		mParentActivity.updateDisplay();
	}

	public void onSubmitPressed() {

		// While a recording intent is active, submit neither saves the mode nor notifies the
		// handler.
		if (mParentActivity.isRecordingIntentReceived()) {
			return;
		}

		RootFragmentActivity rootFragmentActivity = RootFragmentActivity.getCurrentInstance();

		// Without a root activity instance, the mode is not saved at all, not just left unsent.
		if (rootFragmentActivity != null) {
			Handler handler = rootFragmentActivity.playHandler;
			switch (codecType) {
				case MG_SoftwareCodec:
					appDelegate.setHardwareCodecMode(false);
					break;
				case HardwareCodec:
					appDelegate.setHardwareCodecMode(true);
					break;
				default:
					break;
			}
			// Message 1000 is sent only after the new mode has been stored in AppDelegate.
			Message msg = new Message();
			msg.what = 1000;
			handler.sendMessage(msg);

		}
		
	}

	public class DefaultListAdapter extends BNBaseAdapter<String> {

		@SuppressWarnings("unused")
		private final static String TAG = "DefaultListAdapter";

		public DefaultListAdapter(Context context, int layout) {

			super(context, layout);
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(mLayout, parent, false);

				holder = new ViewHolder();

				holder.text = (TextView) convertView.findViewById(BNResourceManager.getId("text_label"));

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A null item leaves the text of a recycled view as it was.
			if(getItem(position) != null){
				holder.text.setText((CharSequence) getItem(position));
			}

			return convertView;
		}
	}
}
