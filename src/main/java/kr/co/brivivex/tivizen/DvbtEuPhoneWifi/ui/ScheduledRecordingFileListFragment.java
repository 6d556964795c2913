/*
 * Lists scheduled recordings sorted by start time and lets the user tick entries for deletion.
 * onCreateView wires up the host activity, app delegate and engine, then retrieveUIObjRefs builds
 * the adapter, registers a receiver for the list-changed action and fills the list.
 * refreshListView copies the delegate's array, sorts it and hands it to the adapter, whose getView
 * draws each row and keeps mDeleteMap in step with the checkboxes. onDeletePressed and
 * onRefreshPressed act on the engine and then clear that map.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlavo.brengine.BREngine;
import com.fenlavo.brengine.scheduledrecording.RecordingInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kr.co.brivivex.baristar.listview.BNBaseAdapter;
import kr.co.brivivex.baristar.ui.BNFragment;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.InstantSettingActivity;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.RootFragmentActivity;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.SettingsActivity;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.Util;

public class ScheduledRecordingFileListFragment extends BNFragment {
	private final static String TAG = ScheduledRecordingFileListFragment.class.getSimpleName();
	private View mRootView = null;
	private SettingsActivity mParentActivity = null;
	private RootFragmentActivity mRootFragmentActivity = null;
	private ListView mListView = null;
	private ScheduledRecordingListAdapter mAdapter = null;
	/**
	 * Sorted copy shown by the adapter; the same instance is cleared and refilled on every
	 * refresh.
	 */
	private ArrayList<RecordingInfo> mRecordingInfoList;
	private BroadcastReceiver mReceiver;
	
	private AppDelegate appDelegate;
	private BREngine engine;

	/**
	 * Last array read from the delegate; may be null, in which case the list stays empty.
	 */
	private RecordingInfo[] mRecordingInfoTempList;
	
	/**
	 * Ticked rows, keyed as frequency + "_" + programNumber + "_" + start.toString(); its size
	 * decides whether the parent's accessory button is enabled.
	 */
	Map<String, RecordingInfo> mDeleteMap = null;
	/**
	 * A week entry equal to this marks a selected day; one such entry makes the recording a
	 * repeating one.
	 */
	private static final byte SELECTED_INT = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		
		
		// Looked up before inflating, but only flagged once the layout and list are ready.
		InstantSettingActivity instantActivity = InstantSettingActivity.getCurrentInstance();
		mRootView = inflater.inflate(BNResourceManager.getLayout("fragment_settings"), null);
		// The cast assumes the host is a SettingsActivity; any other host throws
		// ClassCastException here.
		mParentActivity = (SettingsActivity)this.getActivity();
		mRootFragmentActivity = RootFragmentActivity.getCurrentInstance();
		appDelegate = (AppDelegate)mParentActivity.getApplicationContext();
		engine = appDelegate.getTvnbEngine();
		
		// Must follow the assignments above, because retrieveUIObjRefs and refreshListView use
		// mParentActivity and appDelegate.
		initLayout();
		prepareToLoad();
		
		if( instantActivity != null ) {
			instantActivity.setManualRecordingFragmentOn(true);
		}
		
		return mRootView ;
	} 
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		setRetainInstance(true);
	}
	
	public void onStart() {
		super.onStart();
	} 
	
	@Override
	public void onResume() {
		super.onResume();
		mParentActivity.updateDisplay();
	}
	
	public void initLayout() {
		retrieveUIObjRefs();
		registerUIActionHandler();
	} 
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registerReceiver call in retrieveUIObjRefs; each onCreateView registers a
		// new receiver, so each view teardown must remove it.
		mParentActivity.unregisterReceiver(mReceiver);
	}
	
	public void retrieveUIObjRefs() {
		mListView = (ListView)	mRootView.findViewById(BNResourceManager.getId("list_view"));
		mAdapter = new ScheduledRecordingListAdapter(mParentActivity, BNResourceManager.getLayout("cell_scheduled_file_list"));
		mRecordingInfoList 	= new ArrayList<RecordingInfo>();
		mDeleteMap = new HashMap<String, RecordingInfo>();

		mReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				String receivedAction = intent.getAction();
				if(receivedAction.equals("SCHEDULED_RECORDING_LIST_CHANGED")) {
					// The delegate's list is refreshed first so that refreshListView reads the
					// updated array.
					appDelegate.refreshScheduledRecFileList();
					refreshListView();
				} 
			}
		};

		final IntentFilter filter = new IntentFilter();
		filter.addAction("SCHEDULED_RECORDING_LIST_CHANGED");
		mParentActivity.registerReceiver(mReceiver, filter);
		// Initial fill, done once the receiver is in place.
		refreshListView();
		
	}


	
	public void registerUIActionHandler() {

	} 
	
	public void onBackPressed() {
		// After the pop, the parent activity redraws its own controls for the screen now shown.
		navigationFragment.popFragment(true) ;
		mParentActivity.updateDisplay();
	}

	public void refreshListView() {
		// Cleared before reading so stale rows never survive a refresh that returns null.
		mRecordingInfoList.clear();
		mRecordingInfoTempList = appDelegate.getScheduledRecFileList();

		if(mRecordingInfoTempList != null ) {
			for( RecordingInfo recordingInfo : mRecordingInfoTempList ) {
				mRecordingInfoList.add(recordingInfo);
			}
			// Ascending by start date: a recording starting at 09:00 sorts before one starting at
			// 10:30 on the same day.
			Comparator<RecordingInfo> recordingInfoCompare = new Comparator<RecordingInfo>() {
				@Override
				public int compare(RecordingInfo lhs, RecordingInfo rhs) {
					Date d1 = lhs.start;				
					Date d2 = rhs.start; 			
					return (d1.compareTo(d2));
				}
			};

			if( mRecordingInfoList !=null )
				Collections.sort(mRecordingInfoList,recordingInfoCompare);
		}
		
		mAdapter.setArrayList(mRecordingInfoList);
		// The adapter is re-attached on every refresh before reloadData redraws the rows.
		mListView.setAdapter(mAdapter);
		mAdapter.reloadData();
	}
	
	
	public void onRefreshPressed() {
		// Asks the engine to reload recordings; the progress dialog with timeout covers the wait,
		// and selections are dropped because the rows will change.
		engine.refreshRecordingFile();
		mRootFragmentActivity.showProgressDialog2(mParentActivity);
		mRootFragmentActivity.startProgressDialog2Timeout();
		mDeleteMap.clear() ;

	}
	
	public void onDeletePressed() {
		mRootFragmentActivity.showProgressDialog2(mParentActivity);
		Iterator<String>iterator = mDeleteMap.keySet().iterator();

		// only the first selected file is deleted per request
		while(iterator.hasNext()) {
			// Iteration follows HashMap order, so the deleted file is whichever selected key comes
			// out first, not necessarily the earliest recording.
			RecordingInfo info = mDeleteMap.get(iterator.next());
			if(info != null) {
				engine.deleteRecordingFileLEO(info.filename);
				break;
			}
		}

		mRootFragmentActivity.startProgressDialog2Timeout();
		// Every selection is cleared, including the ones not deleted in this request.
		mDeleteMap.clear() ;	
	}


	public class ScheduledRecordingListAdapter extends BNBaseAdapter<RecordingInfo> {
		
		public ScheduledRecordingListAdapter(Context c, int resId) {
			super(c, resId);
		}

		/**
		 * Button listener created for this adapter instance when it is constructed.
		 */
		protected BNBaseAdapter<RecordingInfo>.ButtonListener mButtonListener = this.new ButtonListener(this);

		/**
		 * Caches the row's views in the convertView tag so recycled rows skip findViewById.
		 */
		public class ScheduledListViewHolder extends BNBaseAdapter<RecordingInfo>.ViewHolder {
			private TextView channelName ;
			private TextView programName ;
			private TextView startTime ;
			private TextView duration ;
			private CheckBox deleteCheckbox;
		}
		
		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
	
			ScheduledListViewHolder vh = null ;
			String metadata[] = null;
			
			// A view is inflated only when there is no recycled one to reuse.
			if (null == convertView) {
				convertView = mInflater.inflate(mLayout, parent, false);
				vh = this.new ScheduledListViewHolder() ;
				vh.channelName = (TextView) convertView.findViewById(BNResourceManager.getId("list_channelName"));
				vh.programName = (TextView) convertView.findViewById(BNResourceManager.getId("list_programName"));
				vh.startTime = (TextView) convertView.findViewById(BNResourceManager.getId("list_start"));
				vh.duration = (TextView) convertView.findViewById(BNResourceManager.getId("list_duration"));
				vh.deleteCheckbox = (CheckBox) convertView.findViewById(BNResourceManager.getId("list_checkBox")); 
				convertView.setTag(vh);
			} else {
				vh = (ScheduledListViewHolder) convertView.getTag();
			}
						
			RecordingInfo recordingInfo = (RecordingInfo) getItem(position);	
			
			if(recordingInfo.metadata != null) {
				// Limit 5 keeps any extra lines inside the fifth part; "manual_rec\nX\nChan\nShow"
				// gives four parts, channel "Chan" and program "Show".
				metadata = recordingInfo.metadata.split("\n", 5);	
			}
			String minute = mRootView.getResources().getString(BNResourceManager.getString("caption_minute"));
			String second = mRootView.getResources().getString(BNResourceManager.getString("caption_second"));
			
			if( metadata != null && metadata.length > 0) {

				// Only these two tags with at least four parts show real names; every other case
				// shows the unknown caption.
				if(metadata[0].equals("manual_rec") || metadata[0].equals("epg_rec")) {
					if(metadata.length >= 4) {
						vh.channelName.setText(metadata[2]);
						vh.programName.setText(metadata[3]);	
					} else {
						vh.channelName.setText(getString(BNResourceManager.getString("caption_unknown")));
						vh.programName.setText(getString(BNResourceManager.getString("caption_unknown")));	
					}
				} else { // unknown resource
					vh.channelName.setText(getString(BNResourceManager.getString("caption_unknown")));
					vh.programName.setText(getString(BNResourceManager.getString("caption_unknown")));	
				}
			} else {
				vh.channelName.setText(getString(BNResourceManager.getString("caption_unknown")));
				vh.programName.setText(getString(BNResourceManager.getString("caption_unknown")));	
				
			}
						
			String dateStr = null;
			
			boolean isRepeatSetting = false;
		
			// A week array of at least seven entries that contains SELECTED_INT counts as
			// repeating and shows only the hour and minute; otherwise the full date is shown.
			if(recordingInfo.week != null &&  recordingInfo.week.length >= 7 && !recordingInfo.week.equals("")) {
				for(int i = 0; i < recordingInfo.week.length; i++) {
					if(recordingInfo.week[i] == SELECTED_INT) {
						isRepeatSetting = true;
						break;
					}
				}
				if(isRepeatSetting) {
					dateStr = Util.getHMString(recordingInfo.start);
				} else {
					dateStr = Util.getDateFormatString(recordingInfo.start);
				}
			}
			else {
				dateStr = Util.getDateFormatString(recordingInfo.start);
			}

			vh.startTime.setText(dateStr);
			
			// Duration is multiplied by 1000 before formatting, so 90 becomes 90000; the long cast
			// keeps the product from overflowing an int.
			String durationHMString = Util.getDurationMSString(((long)recordingInfo.duration * 1000), minute, second);
			vh.duration.setText(durationHMString);
			
			// Detaching the old listener first stops setChecked from firing a recycled row's
			// listener and editing the map for another recording.
			vh.deleteCheckbox.setOnCheckedChangeListener(null);
			// The key must match the one built in the listener below, or checked rows would not
			// stay checked after scrolling.
			vh.deleteCheckbox.setChecked(mDeleteMap.containsKey(new StringBuilder().append(recordingInfo.frequency).append("_").append(recordingInfo.programNumber).append("_").append(recordingInfo.start.toString()).toString()));
			vh.deleteCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					// Re-read through the captured position, so the item is the one at that
					// position when the box is toggled.
					RecordingInfo recordingInfo = (RecordingInfo) getItem(position);
					String id_this_ts_this = new StringBuilder().append(recordingInfo.frequency).append("_").append(recordingInfo.programNumber).append("_").append(recordingInfo.start.toString()).toString();

					if(isChecked) {
						mDeleteMap.put(id_this_ts_this, recordingInfo);
					} else {
						if(mDeleteMap != null) {
							mDeleteMap.remove(id_this_ts_this);
						}
					}
					// Redrawing reruns getView, which also updates the accessory button from the
					// new map size.
					mAdapter.reloadData();

				}
			});
			
			// The button is enabled only while at least one row is ticked.
			if( mDeleteMap.size() == 0 ) {
				mParentActivity.setAccesoryButtonEnable(false);
			} else {
				mParentActivity.setAccesoryButtonEnable(true);
			}

			return convertView;
		}
	}
	
	/**
	 * Called in onCreateView after initLayout.
	 */
	public void prepareToLoad() {
    }
}
