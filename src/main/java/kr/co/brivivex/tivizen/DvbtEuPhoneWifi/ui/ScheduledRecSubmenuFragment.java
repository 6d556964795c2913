/*
 * Recording settings submenu: shows three rows (manual recording, scheduled list, storage) in a
 * single-choice list and opens a fragment for the tapped row on the navigation stack. onCreateView
 * inflates the layout and wires up the adapter and click handler, and onActivityCreated fills in
 * the rows. The row order built in prepareToLoad must match the position constants the click
 * handler switches on. Manual recording first checks the engine's exclusive mode, and every row is
 * disabled while the app is in either record-file-only mode.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlavo.brengine.BREngine;

import java.util.ArrayList;
import java.util.List;

import kr.co.brivivex.baristar.listview.BNBaseAdapter;
import kr.co.brivivex.baristar.ui.BNFragment;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.RootFragmentActivity;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.SettingsActivity;

public class ScheduledRecSubmenuFragment extends BNFragment {
	private static final String TAG = ScheduledRecSubmenuFragment.class.getSimpleName();
	/**
	 * List positions of the rows, in the order prepareToLoad adds them.
	 */
	private static final int SUBMENU_MANUAL_RECORDING = 0;	
	private static final int SUBMENU_SCHEDULED_LIST = 1;
	private static final int SUBMENU_FINISHED_LIST = 2;
	private static final int SUBMENU_FORMAT_SDCARD = 2;
	private BREngine engine;
	private SettingsActivity mParentActivity;
	private RootFragmentActivity mRootFragmentActivity;
	private View mRootView;
	private ListView mListView;
	private DefaultListAdapter mListAdapter;
	private AppDelegate appDelegate;	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The host must be a SettingsActivity; the cast fails otherwise.
		mParentActivity = (SettingsActivity) getActivity();
		mRootFragmentActivity = RootFragmentActivity.getCurrentInstance();
		appDelegate = (AppDelegate) mParentActivity.getApplicationContext();
		
		// Phones are locked to portrait; large screens keep their orientation.
		if(!appDelegate.isLargeScreen(getActivity())) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		mRootView = inflater.inflate(BNResourceManager.getLayout("fragment_settings"), null);
		engine = appDelegate.getTvnbEngine();
		
		initLayout();

		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Keeps this instance across configuration changes.
		setRetainInstance(true);

		prepareToLoad();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Refreshes the host screen each time this fragment comes to the front.
		mParentActivity.updateDisplay();
	}

	public void initLayout() {
		retrieveUIObjRefs();
		registerUIActionHandler();
	}

	public void retrieveUIObjRefs() {
		mListView = (ListView) mRootView.findViewById(BNResourceManager.getId("list_view"));
		// The adapter is attached empty; its rows arrive in prepareToLoad once the activity is
		// created.
		mListAdapter = new DefaultListAdapter(mParentActivity, BNResourceManager.getLayout("cell_default"));
		mListView.setAdapter(mListAdapter);
		mListAdapter.reloadData();
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}

	public void registerUIActionHandler() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Read on each tap, so the check reflects the engine's current state.
				int exclusive_mode = engine.getExclusiveMode();
				
				
				switch (position) {
				case SUBMENU_MANUAL_RECORDING:
					// manual recording is only available when the engine is not busy with another exclusive activity
					if(exclusive_mode == 0) {

						ManualRecordingFragment manualFrag = new ManualRecordingFragment();
						navigationFragment.pushFragment(manualFrag, true);
							
					} else if ( exclusive_mode == 3 
								||  exclusive_mode == 1) {
						// Modes 1 and 3 share dialog 1 and mode 2 shows dialog 2; any other value
						// ignores the tap.
						mRootFragmentActivity.showExclusiveModeOnDlg(1);
					} else if (exclusive_mode == 2) {
						mRootFragmentActivity.showExclusiveModeOnDlg(2);
					}
					
					break;
				case SUBMENU_SCHEDULED_LIST:
					ScheduledRecordingListFragment scheduledFrag = new ScheduledRecordingListFragment();
					navigationFragment.pushFragment(scheduledFrag, true);
					break;
					
				// The third row opens the storage screen.
				case SUBMENU_FORMAT_SDCARD:
					FormatLeoStorageFragment formatFrag = new FormatLeoStorageFragment();
					navigationFragment.pushFragment(formatFrag, true);
					
					break;
				default:
					break;
				}
			}
		});
	}



	public void prepareToLoad() {
		List<SettingsCell> listData = new ArrayList<SettingsCell>();

		// Each row's subtitle is a single space.
		SettingsCell manualRecording = new SettingsCell(getString(BNResourceManager.getString("caption_manual_recording")), " ");
		listData.add(manualRecording);

		SettingsCell scheduledList = new SettingsCell(getString(BNResourceManager.getString("caption_scheduled_list")), " ");
		listData.add(scheduledList);
		
		SettingsCell formatSdcard = new SettingsCell(getString(BNResourceManager.getString("caption_leo_storage")), " ");
		listData.add(formatSdcard);

		if(listData != null) {
			mListAdapter.setArrayList(listData);			
			mListAdapter.reloadData();
		}
	}

	
	/**
	 * Pops this fragment and then refreshes the host screen.
	 */
	public void onBackPressed() {
		navigationFragment.popFragment(true);
		mParentActivity.updateDisplay();
	}
	
	
	
	/**
	 * Adapter for SettingsCell rows; each view keeps its holder in the view tag, so reused views
	 * skip findViewById.
	 */
	public final class DefaultListAdapter extends BNBaseAdapter<SettingsCell> {
		public DefaultListAdapter(final Context context, final int layout) {
			super(context, layout);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if(convertView == null) {
				convertView = mInflater.inflate(mLayout, parent, false);
				holder = new ViewHolder();
				holder.text = (TextView)convertView.findViewById(BNResourceManager.getId("text_label"));
				holder.subtext = (TextView)convertView.findViewById(BNResourceManager.getId("subtext_label"));
				// Adds the status image to the right of the title once per inflated view.
				holder.text.setCompoundDrawablesWithIntrinsicBounds(0, 0, BNResourceManager.getDrawable("epg_status_button"), 0);
				
				convertView.setTag(holder);
			} else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			holder.text.setText(((SettingsCell)getItem(position)).title);
			holder.subtext.setText(((SettingsCell)getItem(position)).subtitle);
			holder.subtext.setVisibility(View.VISIBLE);
			return convertView;
		}

		@Override
		public boolean isEnabled(int position) {
			// Either record-file-only flag disables every row, so taps are ignored and nothing
			// opens.
			if(appDelegate.isRecordFileOnlyMode() == true
					|| appDelegate.isRecodedFileOnly() == true) {
				return false;
			}

			return true;
		}
	}

	public final class SettingsCell {
		public String title;
		public String subtitle;

		public SettingsCell() {}

		public SettingsCell(String title, String subtitle) {
			this.title = title;
			this.subtitle = subtitle;
		}
	}
}
