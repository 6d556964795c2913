/*
 * Shows the scheduled recordings reported by the engine, sorted by start time, with one row per
 * recording giving channel, program, start time, duration, status and repeat days, and a checkbox
 * that marks the row for deletion. onCreateView fetches the parent activity and engine, then
 * retrieveUIObjRefs builds the adapter and delete map, registers a receiver for list-change
 * broadcasts and loads the list through refreshListView. The delete map is shared: the row
 * checkboxes fill it, its size enables the parent's accessory button, and onDeletePressed and
 * onRefreshPressed empty it. Repeat days are remapped by switchString, which uses getIsGMTNegOrPos
 * to compare the local date of a start time with its UTC date.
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

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import kr.co.brivivex.baristar.listview.BNBaseAdapter;
import kr.co.brivivex.baristar.ui.BNFragment;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.InstantSettingActivity;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.RootFragmentActivity;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.SettingsActivity;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.Util;

public class ScheduledRecordingListFragment extends BNFragment {
	
	private static final String TAG = ScheduledRecordingListFragment.class.getSimpleName();

	// View
	private RootFragmentActivity mRootFragmentActivity;
	private View mRootView;
	private SettingsActivity mParentActivity;
	
	// ListView
	private ListView mListView;
	private ScheduledRecordingListAdapter mAdapter;
	private AppDelegate appDelegate;
	private	BREngine engine;
	private ArrayList<RecordingInfo> mRecordingInfoList;
	private RecordingInfo[] mRecordingInfoTempList;
	/**
	 * A week byte equal to this value marks that day as selected for a repeating recording.
	 */
	private static final byte SELECTED_INT = 1;
	/**
	 * Marked rows, keyed by frequency, program number and start.toString() joined with
	 * underscores, so one key stands for one recording and marking it twice keeps one entry.
	 */
	Map<String, RecordingInfo> mDeleteMap = null;
	
	// Broadcast Receiver
	private BroadcastReceiver mReceiver;

	/**
	 * The parent activity and engine must be set before initLayout runs, because retrieveUIObjRefs
	 * registers the receiver on mParentActivity and refreshListView reads from engine.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		
		super.onCreateView(inflater, container, savedState);
		
		// This may be null when no such activity exists, in which case the manual recording flag
		// is not set.
		InstantSettingActivity mInstantSettingActivity = InstantSettingActivity.getCurrentInstance();

		// Set and Draw the View
		mRootView = inflater.inflate(BNResourceManager.getLayout("fragment_settings"), null);
		// The cast requires the host activity to be a SettingsActivity; any other host throws
		// ClassCastException here.
		mParentActivity = (SettingsActivity)getActivity();
		mRootFragmentActivity = RootFragmentActivity.getCurrentInstance();
		appDelegate = (AppDelegate) mParentActivity.getApplicationContext();
		engine = appDelegate.getTvnbEngine();
		
		this.initLayout();
		
		this.prepareToLoad();
		
		if(mInstantSettingActivity != null){
			mInstantSettingActivity.setManualRecordingFragmentOn(true);
		}
		
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setRetainInstance(true);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		
		// The parent activity's display is refreshed on every resume, not only on first creation.
		mParentActivity.updateDisplay();
	}
	
	// Init Layout
	public void initLayout() {

		// Retrieve the UI object references
		this.retrieveUIObjRefs();
		
		// Assign UI Action Handler
		this.registerUIActionHandler();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();	
		// This undoes the registerReceiver call made in retrieveUIObjRefs, which runs each time
		// the view is created.
		mParentActivity.unregisterReceiver(mReceiver);
	}

	// Retrieve the UI Obj Refs
	public void retrieveUIObjRefs() {
		
		// Each call creates a new adapter, recording list and delete map, so any marks made before
		// are dropped.
		mListView = (ListView) mRootView.findViewById(BNResourceManager.getId("list_view"));
		mAdapter = new ScheduledRecordingListAdapter(mParentActivity, BNResourceManager.getLayout("cell_scheduled_list"));
		mRecordingInfoList = new ArrayList<RecordingInfo>();
		mDeleteMap = new HashMap<String, RecordingInfo>();
		
		mReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only the list-change action is handled; on it the whole list is reloaded from
				// the engine.
				if(intent.getAction().equals("SCHEDULED_RECORDING_LIST_CHANGED")){					
					refreshListView();	
				}
			}
		};
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("SCHEDULED_RECORDING_LIST_CHANGED");
		mParentActivity.registerReceiver(mReceiver, filter);
		
		// Loads the list once right away instead of waiting for the first broadcast.
		refreshListView();
	}
	
	// Assign UI Action Handler
	public void registerUIActionHandler() {

	}
	
	public class ScheduledRecordingListAdapter extends BNBaseAdapter<RecordingInfo> {

		protected BNBaseAdapter<RecordingInfo>.ButtonListener mButtonListener = new ButtonListener(this);

		public ScheduledRecordingListAdapter(Context context,
				int resourceId) {
			super(context, resourceId);
		}
		
		/**
		 * Every row reports itself enabled, whatever its recording status.
		 */
		public boolean isEnabled(int position) {
			
			return true;
		}
		
		public class ScheduledListViewHolder extends ViewHolder
		{
			private TextView  channelName;
			private TextView  programName;
			private TextView  startTime;
			private TextView  duration;
			private TextView  recordingStatus;
			private TextView  repeat;
			private CheckBox deleteCheckbox;
		};
		
		/**
		 * Reuses the holder stored in the recycled view's tag, so every field that varies by row
		 * has to be set again on each call.
		 */
		public View getView(final int position,View convertView,ViewGroup parent) {
			
			ScheduledListViewHolder holder = null;
			
			if(convertView == null)
			{
				convertView = mInflater.inflate(mLayout, parent, false);

				holder = new ScheduledListViewHolder();
				
				holder.channelName = (TextView) convertView.findViewById(BNResourceManager.getId("list_channelName"));
				holder.programName = (TextView) convertView.findViewById(BNResourceManager.getId("list_programName"));
				holder.startTime = (TextView) convertView.findViewById(BNResourceManager.getId("list_start"));
				holder.duration = (TextView) convertView.findViewById(BNResourceManager.getId("list_duration"));
				holder.recordingStatus = (TextView) convertView.findViewById(BNResourceManager.getId("list_status_string"));
				holder.repeat = (TextView) convertView.findViewById(BNResourceManager.getId("list_repeat_string"));
				holder.deleteCheckbox = (CheckBox) convertView.findViewById(BNResourceManager.getId("list_checkBox"));

				convertView.setTag(holder);
			}
			else{
				holder = (ScheduledListViewHolder) convertView.getTag();
			}
			
			RecordingInfo recordingInfo = (RecordingInfo) getItem(position);
			if(recordingInfo != null){
				String[] metaData = null;
				if(recordingInfo.metadata != null){
					// The limit of 5 yields at most five parts, with any remaining newlines left
					// in the last one; for "epg_rec\nx\nCh1\nNews" the parts are the tag, "x",
					// "Ch1" and "News".
					metaData = recordingInfo.metadata.split("\n", 5);
				}
				
				String min = mRootView.getResources().getString(BNResourceManager.getString("caption_minute"));
				String sec = mRootView.getResources().getString(BNResourceManager.getString("caption_second"));

				if((metaData != null && metaData.length > 0)){
					// Names are shown only for these two tags with at least four parts, using part
					// 2 as the channel and part 3 as the program; any other case shows the unknown
					// caption in both fields.
					if(metaData[0].equals("manual_rec") || metaData[0].equals("epg_rec")){
						if(metaData.length >= 4){
							holder.channelName.setText(metaData[2]);
							holder.programName.setText(metaData[3]);
						}else{
							holder.channelName.setText(getString(BNResourceManager.getString("caption_unknown")));
							holder.programName.setText(getString(BNResourceManager.getString("caption_unknown")));
						}
					}else{
						holder.channelName.setText(getString(BNResourceManager.getString("caption_unknown")));
						holder.programName.setText(getString(BNResourceManager.getString("caption_unknown")));
					}
				}else{
					holder.channelName.setText(getString(BNResourceManager.getString("caption_unknown")));
					holder.programName.setText(getString(BNResourceManager.getString("caption_unknown")));
				}

				String startTimeString;
				boolean isRepeatSet = false;
				// A recording repeats if any week byte equals SELECTED_INT; repeating ones show
				// only the time of day, while one-off ones, or those with a null week, show the
				// full date.
				if(recordingInfo.week!=null){
					for(int i=0;i<recordingInfo.week.length;i++){
						if(recordingInfo.week[i]==SELECTED_INT){
							isRepeatSet = true;
							break;
						}
					}
				if(isRepeatSet == true){
					startTimeString = Util.getHMString(recordingInfo.start);
				}else{
					startTimeString = Util.getDateFormatString(recordingInfo.start);
				}
				
				}else{
					startTimeString = Util.getDateFormatString(recordingInfo.start);
				}
				holder.startTime.setText(startTimeString);
				
				// The duration is stored in seconds and converted to milliseconds, so 90 becomes
				// 90000 before it is formatted with the minute and second captions.
				String durationString = Util.getDurationMSString(recordingInfo.duration*1000L, min, sec);
				holder.duration.setText(durationString);
				
				String recordingStatusString;
				
				// Known engine status codes map to captions; any other code is shown as its
				// number, so -1 is displayed as "-1".
				switch (recordingInfo.status){
				
				case 1: // completed
					recordingStatusString = getString(BNResourceManager.getString("caption_recording_completed"));
					break;
																		
				case -20802: // late
					recordingStatusString = getString(BNResourceManager.getString("caption_late_for_recording"));
					break;
					
				case -20901: // insufficient storage
					recordingStatusString = getString(BNResourceManager.getString("caption_failed_insufficient_storage"));
					break;
					
				case -20906: // another channel tuning
					recordingStatusString = getString(BNResourceManager.getString("caption_stopped_another_channel_tuning"));
					break;
															
				case -20307: // data reception error
					recordingStatusString = getString(BNResourceManager.getString("caption_failed_data_reception_error"));
					break;
					
				case -20903: // writing error
					recordingStatusString = getString(BNResourceManager.getString("caption_failed_writing_error"));
					break;
					
				case -20318: // stopped by user
					recordingStatusString = getString(BNResourceManager.getString("caption_stopped_by_user"));
					break;
					
				case 2: // in recording
					recordingStatusString = getString(BNResourceManager.getString("caption_inrecording"));
					break;
					
				case 0: // not started
					recordingStatusString = getString(BNResourceManager.getString("caption_scheduled_for_recording"));
					break;
					
				default:
					recordingStatusString = recordingInfo.status+"";
					break;
				}
				
				holder.recordingStatus.setText(recordingStatusString);

				StringBuilder weekBuilder = new StringBuilder();
				if(recordingInfo.week!=null && isRepeatSet == true){

					DateFormatSymbols dfs = DateFormatSymbols.getInstance();

					
					//[0]sun, [1]mon, [2]tue, [3]wen, [4]thu, [5]fri, [6]sat  L to R
					//[1]sun, [2]mon, [3]tue, [4]wen, [5]thu, [6]fri, [7]sat
					//[6]sun, [0]mon, [1]tue, [2]wen, [3]thu, [4]fri, [5]sat R to L
					
					// check Time zone.
					byte[] weekTemp = switchString(recordingInfo.week, recordingInfo.start);
					
					// getShortWeekdays is indexed by Calendar day constants, 1 for Sunday through
					// 7 for Saturday, so weekTemp[i] maps to name index i+1, and the names are
					// joined with single spaces.
					if (weekTemp[0] == SELECTED_INT){
						weekBuilder.append(dfs.getShortWeekdays()[1]);
					}
					if (weekTemp[1] == SELECTED_INT){
						if (weekBuilder.length() != 0)
							weekBuilder.append(" ");
						weekBuilder.append(dfs.getShortWeekdays()[2]);
					}
					if (weekTemp[2] == SELECTED_INT){
						if (weekBuilder.length() != 0)
							weekBuilder.append(" ");
						weekBuilder.append(dfs.getShortWeekdays()[3]);
					}
					if (weekTemp[3] == SELECTED_INT){
						if (weekBuilder.length() != 0)
							weekBuilder.append(" ");
						weekBuilder.append(dfs.getShortWeekdays()[4]);
					}
					if (weekTemp[4] == SELECTED_INT){
						if (weekBuilder.length() != 0)
							weekBuilder.append(" ");
						weekBuilder.append(dfs.getShortWeekdays()[5]);
					}
					if (weekTemp[5] == SELECTED_INT){
						if (weekBuilder.length() != 0)
							weekBuilder.append(" ");
						weekBuilder.append(dfs.getShortWeekdays()[6]);
					}
					if (weekTemp[6] == SELECTED_INT){
						if (weekBuilder.length() != 0)
							weekBuilder.append(" ");
						weekBuilder.append(dfs.getShortWeekdays()[7]);
					}	
				
					// When all seven day names are present, the list is replaced by the everyday
					// caption.
					if(checkEveryday(weekBuilder.toString())){
						weekBuilder.replace(0, weekBuilder.length(), getString(BNResourceManager.getString("caption_everyday")));
					}
					// This replaces the start time set above with the time followed by the repeat
					// days.
					holder.startTime.setText(startTimeString + " " + weekBuilder);
					
				}
				
				// The old listener is removed first, because a recycled checkbox still carries the
				// listener of its previous row, and setChecked would fire it and change the map
				// for the wrong recording.
				holder.deleteCheckbox.setOnCheckedChangeListener(null);
				// The checked state is rebuilt from the delete map using the same key format as
				// the listener, so marks survive scrolling and view reuse.
				holder.deleteCheckbox.setChecked(mDeleteMap.containsKey(new StringBuilder().append(recordingInfo.frequency)
						.append("_").append(recordingInfo.programNumber)
						.append("_").append(recordingInfo.start.toString()).toString()));
				holder.deleteCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// The item is read again at click time through the captured position
						// rather than through the recordingInfo of this getView call.
						RecordingInfo recInfo = (RecordingInfo) getItem(position);
						String key = new StringBuilder().append(recInfo.frequency)
								.append("_").append(recInfo.programNumber)
								.append("_").append(recInfo.start.toString()).toString();
						if (isChecked)
						{
							mDeleteMap.put(key, recInfo);
						}
						else
						{
							if (mDeleteMap != null)
							{
								mDeleteMap.remove(key);
							}
						}
						// Redrawing runs getView again for visible rows, which also updates the
						// accessory button from the map size.
						mAdapter.reloadData();
					}
				});
				
				// The accessory button is enabled only while at least one recording is marked.
				if (mDeleteMap.size() == 0)
				{
					mParentActivity.setAccesoryButtonEnable(false);
				}
				else
				{
					mParentActivity.setAccesoryButtonEnable(true);
				}
			}

			return convertView;
		}
		
		/**
		 * Checks by substring only; it returns true when each of the seven short day names occurs
		 * somewhere in the text.
		 */
		public boolean checkEveryday(String weekList){
			DateFormatSymbols dfs = DateFormatSymbols.getInstance();
			if(weekList.contains(dfs.getShortWeekdays()[1])
					&& weekList.contains(dfs.getShortWeekdays()[2])
					&& weekList.contains(dfs.getShortWeekdays()[3])
					&& weekList.contains(dfs.getShortWeekdays()[4])
					&& weekList.contains(dfs.getShortWeekdays()[5])
					&& weekList.contains(dfs.getShortWeekdays()[6])
					&& weekList.contains(dfs.getShortWeekdays()[7])){
				return true;
			}else{
				return false;
			}
		}
	}
	
	public void onBackPressed() {

		// Pops this fragment from the inherited navigation stack before the parent display is
		// refreshed.
		navigationFragment.popFragment(true);
		
		mParentActivity.updateDisplay();
	}
	
	
	/**
	 * Rebuilds the list from scratch; if the engine returns null, the list stays empty and the
	 * adapter shows no rows.
	 */
	public void refreshListView(){	
		mRecordingInfoList.clear();
		mRecordingInfoTempList = engine.listRecordingEvent();
		
		if(mRecordingInfoTempList != null){
			for(RecordingInfo tempInfo : mRecordingInfoTempList){				
				mRecordingInfoList.add(tempInfo);
				
			}
		

			// Orders recordings by ascending start date, so the earliest appears first.
			Comparator<RecordingInfo> DEAL_DATE = new Comparator<RecordingInfo>() { 
		        @Override 
		        public int compare(RecordingInfo obj0, RecordingInfo obj1) { 
		            Date time0 = obj0.start; 
		            Date time1 = obj1.start; 	            
		            return time0.compareTo(time1); 
		        }  
		    };
			if(mRecordingInfoList != null){
				Collections.sort(mRecordingInfoList, DEAL_DATE );
			}
		}
		// The adapter is given the refreshed list and set on the list view again before it
		// redraws.
		mAdapter.setArrayList(mRecordingInfoList);
		mListView.setAdapter(mAdapter);
		mAdapter.reloadData();
	}
	
	/**
	 * Asks the engine to refresh its recordings, shows a progress dialog with a timeout and drops
	 * all marks.
	 */
	public void onRefreshPressed(){
		engine.refreshRecordingEvent();
		mRootFragmentActivity.showProgressDialog2(mParentActivity);
		mRootFragmentActivity.startProgressDialog2Timeout();
		mDeleteMap.clear();
	}
	
	/**
	 * Shows the progress dialog, copies the marked recordings into an array and deletes them; with
	 * no marks the dialog still shows but nothing is deleted.
	 */
	public void onDeletePressed(){
		mRootFragmentActivity.showProgressDialog2(mParentActivity);
		mRootFragmentActivity.startProgressDialog2Timeout();
		
		RecordingInfo[] recInfo = new RecordingInfo[mDeleteMap.size()];
		
		int arrayCount = 0;
		
		for (String key : mDeleteMap.keySet())
		{
			RecordingInfo tempInfo = mDeleteMap.get(key);
						
			if (tempInfo != null)
			{
				recInfo[arrayCount] = tempInfo;
			}
			// The index advances even when a value is null, so that slot of the array stays null.
			arrayCount++;
		}
		
		if(recInfo.length>0){
			// A single mark is deleted by its id, while two or more are passed to the engine
			// together as one array.
			if(recInfo.length == 1){
				engine.deleteRecordingEvent(recInfo[0].id);
			}else{
				engine.deleteMultipleRecordingEvent(recInfo);
			}
		}
		
		// Marks are cleared right after the delete request is made, without waiting for its
		// result.
		mDeleteMap.clear();
	}
	
	public void prepareToLoad()
	{			
	}


	/**
	 * Returns null when week is null or has fewer than seven entries. For 1999 each flag moves up
	 * one slot with the last wrapping to the front, so a flag in week[6] lands in temp[0]; for
	 * 2001 each moves down one with week[0] wrapping to temp[6]; for 2000 the same array is
	 * returned.
	 */
	public byte[] switchString(byte[] week, Date start){
		byte[] temp = null;
		if((week!=null) && (week.length>6)){ 
			int GMT = getIsGMTNegOrPos(start);
			temp = new byte[7];
			switch(GMT){
				case 1999:
					temp[0] = week[6];	
					temp[1] = week[0];
					temp[2] = week[1];
					temp[3] = week[2];
					temp[4] = week[3];
					temp[5] = week[4];	
					temp[6] = week[5];
					break;
				case 2001:
					temp[0] = week[1];	
					temp[1] = week[2];
					temp[2] = week[3];
					temp[3] = week[4];
					temp[4] = week[5];
					temp[5] = week[6];					
					temp[6] = week[0];	
					break;
				default:
					temp = week;
					break;	
			}
		}
		return temp;
	}
		
	/**
	 * Reads the year, month and day in the default zone, then switches the same calendar to UTC,
	 * which keeps the instant, and reads them again, comparing year first, then month, then day.
	 */
	public int getIsGMTNegOrPos(Date start){
		TimeZone z = TimeZone.getDefault();
		GregorianCalendar gc = new GregorianCalendar(z);
		gc.setTime(start);
		
		int year_1st = gc.get(GregorianCalendar.YEAR);
		int month_1st = gc.get(GregorianCalendar.MONTH);
		int day_1st = gc.get(GregorianCalendar.DAY_OF_MONTH);
		
		gc.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		int year_2nd = gc.get(GregorianCalendar.YEAR);
		int month_2nd = gc.get(GregorianCalendar.MONTH);
		int day_2nd = gc.get(GregorianCalendar.DAY_OF_MONTH);
		
		// 1999: UTC date is later than the local date, 2001: earlier, 2000: same date
		return (year_2nd != year_1st)? ((year_2nd>year_1st)? 2000-1:2000+1):(month_2nd != month_1st)? ((month_2nd>month_1st)? 2000-1:2000+1):(day_2nd != day_1st)? ((day_2nd>day_1st)? 2000-1:2000+1):2000;
	}
}
