/*
 * Lets the user schedule a manual recording on a channel picked from the app's channel lists, with
 * a start time, an end time, a title and optional weekly repeat days. When the view is created it
 * fills default times and title from the current EPG program or the clock, and preselects the
 * current channel. Touching a field opens a dialog (channel, repeat days, start or end time) that
 * writes back into shared fields such as selectedPosition, selectedWeek, selectedStartDate,
 * selectedEndDate and isRepeatSelected. onSubmitted then turns those fields into a RecordingInfo
 * and hands it to the engine. A broadcast of SCHEDULED_RECORDING_LIST_CHANGED closes the screen,
 * and the receiver is unregistered at most once because its field is nulled afterwards.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavo.brengine.BREngine;
import com.fenlavo.brengine.channellist.T1ChannelInfo;
import com.fenlavo.brengine.scheduledrecording.RecordingInfo;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import kr.co.brivivex.baristar.listview.BNBaseAdapter;
import kr.co.brivivex.baristar.ui.BNFragment;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.TvnbChannel;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.TvnbEpgProgram;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.InstantSettingActivity;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.RootFragmentActivity;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.SettingsActivity;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.ThemeCheckboxDialog;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.ThemeDateTimePickerDialog;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.ThemeRadioDialog;

public class ManualRecordingFragment extends BNFragment {
	
	private static final String TAG = ManualRecordingFragment.class.getSimpleName();
	
	/**
	 * Application object; it provides the engine, the channel lists, EPG data and air time, so it
	 * must be set before initLayout runs.
	 */
	private AppDelegate appDelegate;
	private BREngine engine;

	private View mRootView;
	private SettingsActivity mParentActivity;
	
	private RootFragmentActivity mRootFragmentActivity;
	
	private EditText title_edit;
	private EditText repeat_edit;
	private EditText start_date_edit;
	private EditText end_date_edit;
	private EditText channelName_edit;
	
	/**
	 * Listens for changes to the scheduled recording list; set to null once unregistered so later
	 * unregister calls do nothing.
	 */
	private BroadcastReceiver mReceiver;
	
	/**
	 * Channel names shown in the channel dialog, index-aligned with channelList so
	 * selectedPosition addresses both lists.
	 */
	private List<String> channelList_str;
	private List<TvnbChannel> channelList;
	
	private ThemeRadioDialog channelListDialog;
	ThemeDateTimePickerDialog datePickerDlg;
	private ThemeCheckboxDialog weekDialog;
	
	private Calendar mCalendar_start;
	private Calendar mCalendar_end;
	
	/**
	 * Times currently chosen by the user; in repeat mode onSubmitted uses only their hour and
	 * minute.
	 */
	private Date selectedStartDate;
	private Date selectedEndDate;
	/**
	 * Defaults computed when the view is built; defaultStartDateTemp is also the earliest start
	 * the non-repeat picker accepts.
	 */
	private Date defaultEndDateTemp;
	private Date defaultStartDateTemp;
			
	private int mYear_start, mYear_end;
	private int mHour_start, mHour_end;
	private int mMinute_start, mMinute_end;
	
	/**
	 * Byte and string forms of one day flag; selectedWeek uses the string form and the engine's
	 * week array uses the byte form.
	 */
	private final static byte UNSELECTED_INT = 0x00;
	private final static String UNSELECTED_STR = "0";
	private final static byte SELECTED_INT = 0x01;
	private final static String SELECTED_STR = "1";
	
	/**
	 * Index into channelList and channelList_str, or -1 when no channel is chosen, in which case
	 * onSubmitted adds no recording event.
	 */
	int selectedPosition = -1;
	
	/**
	 * Seven comma-separated flags, Sunday first, as produced and read by ThemeCheckboxDialog; all
	 * "0" means no repeat.
	 */
	private String selectedWeek = UNSELECTED_STR + "," + UNSELECTED_STR + "," + UNSELECTED_STR + "," + UNSELECTED_STR + "," +
								  UNSELECTED_STR + "," + UNSELECTED_STR + "," + UNSELECTED_STR;

	/**
	 * Value taken from weekDialog.getIsGMTNegOrPos for the start date; switchString rotates the
	 * week flags only when it is 1999 or 2001.
	 */
	private int currentGMTStatus = 0;

	/**
	 * True when at least one repeat day is chosen; it switches the time fields to time-only text,
	 * hides the date picker and changes how onSubmitted computes start and duration.
	 */
	private boolean isRepeatSelected = false;
	
	/**
	 * Tell the shared date/time dialog's OK handler which field opened it.
	 */
	private static final int FROM_END_EDITTEXT                           = 1001001;
	private static final int FROM_START_EDITTEXT                         = 1001002;
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// The host activity must be a SettingsActivity, since the cast fails otherwise and
		// mParentActivity is used for dialogs, receivers and display updates.
		this.mParentActivity = (SettingsActivity) getActivity();
		InstantSettingActivity activity = InstantSettingActivity.getCurrentInstance();
		
		this.mRootFragmentActivity = RootFragmentActivity.getCurrentInstance();
		this.appDelegate = (AppDelegate) mParentActivity.getApplicationContext();
		
		// Small screens are locked to portrait while this screen is shown.
		if (!appDelegate.isLargeScreen(getActivity())) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		mRootView = inflater.inflate(BNResourceManager.getLayout("layout_manual_recording"), null);
		
		// The engine is fetched here but only used later, in onSubmitted.
		this.engine = appDelegate.getTvnbEngine();
		
		//find layout resources and register handlers
		initLayout();
		
		// InstantSettingActivity is told this screen is open only if an instance currently exists.
		if (activity != null)
		{
			activity.setManualRecordingFragmentOn(true);
		}
		
		return mRootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Keeps this fragment instance, and so its chosen times and dialogs, across activity
		// re-creation.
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
		
		// Lets the parent activity refresh its own display each time this screen returns to the
		// foreground.
		mParentActivity.updateDisplay();
	}
	
	public void initLayout()
	{
		//get references
		retrieveUIObjRefs();
		//register action handlers
		registerUIActionHandler();
	}
	
	/**
	 * Besides finding the views, this fills every default value and registers the list-change
	 * receiver, so it must run once per view creation.
	 */
	public void retrieveUIObjRefs()
	{
		this.title_edit      = (EditText) mRootView.findViewById(BNResourceManager.getId("title_edit"));
		this.repeat_edit     = (EditText) mRootView.findViewById(BNResourceManager.getId("repeat_edit"));
		this.channelName_edit= (EditText) mRootView.findViewById(BNResourceManager.getId("channelName_txt"));
		this.start_date_edit = (EditText) mRootView.findViewById(BNResourceManager.getId("start_date_edit"));
		this.end_date_edit   = (EditText) mRootView.findViewById(BNResourceManager.getId("end_date_edit"));
		
		
		final long GonElanSkipDuration = 60000L;
		TvnbEpgProgram epgProgram = null;
		// start one minute ahead of the air time
		if(appDelegate.getSelectedPlayType()==2){
			// The play type only changes the second argument passed when asking for the current
			// channel's EPG program.
			epgProgram  = appDelegate.getCurrentEpgProgram(appDelegate.getCurrentChIndex(), 2,60);
		}else{
			epgProgram  = appDelegate.getCurrentEpgProgram(appDelegate.getCurrentChIndex(), 1,60);
		}
		// Without EPG data this start is replaced below by the device clock plus one minute.
		long defaultLongTime = appDelegate.getAirTimeMilli(true) + GonElanSkipDuration;
		defaultStartDateTemp = new Date(defaultLongTime);

		if( epgProgram != null)
		{
			long defaultLongEndTime = epgProgram.getEndTimeInMilli();

			defaultEndDateTemp = new Date(defaultLongEndTime);
		}
		else
		{
			// Fallback window: start one minute from now and end 30 minutes from now (1800000 ms).
			long showDttm = System.currentTimeMillis() + GonElanSkipDuration;
			defaultStartDateTemp = new Date(showDttm);
			long showEndDttm = System.currentTimeMillis() + 1800000L;
			defaultEndDateTemp = new Date(showEndDttm);
		}
		
		
		mCalendar_start = Calendar.getInstance();
		mCalendar_end = Calendar.getInstance();
		mCalendar_start.setTime(defaultStartDateTemp); 
		mCalendar_end.setTime(defaultEndDateTemp);

		// isRepeatSelected is still false here, so both fields show the full day/month/year and
		// time form.
		updateEndTime(mCalendar_end);
		updateStartTime(mCalendar_start);

	
		// Channels from list type 1 come first, then those from list type 2, and channelList_str
		// keeps the same order.
		channelList = appDelegate.getChannelList(1);
		channelList.addAll(appDelegate.getChannelList(2));
		channelList_str = new ArrayList<String>();
		String temp;
		if(channelList != null && channelList.size() > 0)
		{
			for(TvnbChannel t : channelList)
			{
				temp = t.getName();
				channelList_str.add(temp);
			}
		}
		
		// The first channel whose name equals the current channel's name is preselected; with no
		// match selectedPosition stays -1 and the channel field is left empty.
		TvnbChannel currentChannel = appDelegate.getCurrentChannel();
		if (currentChannel != null)
		{
			int i = 0;
			for (String selectedChannel : channelList_str)
			{
				if (currentChannel.getName().equals(selectedChannel))
				{
					selectedPosition = i;
					channelName_edit.setText(currentChannel.getName());
					break;
				}
			
				i++;
			}
		}
		
		if (epgProgram != null) {
			title_edit.setText(epgProgram.getName());
		}

		repeat_edit.setText(getString(BNResourceManager.getString("caption_never")));

		// initial date
		selectedStartDate = defaultStartDateTemp;
		selectedEndDate = defaultEndDateTemp;
		 
		// broadcast receiver ready to receive if recordlist is changed
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Once the recording list changes, this screen closes itself and drops its
				// receiver so it is not unregistered again in onDestroyView.
				if (intent.getAction().equals("SCHEDULED_RECORDING_LIST_CHANGED"))
				{
					navigationFragment.popFragment(true);
					unregisterRecordListReceiver();
				}
				
			}
		};
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("SCHEDULED_RECORDING_LIST_CHANGED");
		mParentActivity.registerReceiver(mReceiver, filter);
		
	}

	/**
	 * Each touch listener returns true, consuming the touch so the EditText does not handle it
	 * itself and a dialog is used instead of typing.
	 */
	public void registerUIActionHandler()
	{
		start_date_edit.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {	
				showDateTimePickerDlg("Set Start Time", "Use spinners to set start time.", FROM_START_EDITTEXT);
				return true;
			}
		});
		
		end_date_edit.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				showDateTimePickerDlg("Set End Time", "Use spinners to set end time.", FROM_END_EDITTEXT);
				return true;
			}
		});		
		
		channelName_edit.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				showChannelListDlg();		
				
				return true;
			}
		});
		
		repeat_edit.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showRepeatWeekDlg();
				
				return true;
			}
		});
		
		// Every listed IME action hides the soft keyboard; the event check lets a hardware key act
		// only on its down press, and true is returned for every action.
		title_edit.setOnEditorActionListener(
				new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	
						switch (actionId) {
						case EditorInfo.IME_ACTION_DONE:
						case EditorInfo.IME_ACTION_SEARCH:
						case EditorInfo.IME_ACTION_GO:
						case EditorInfo.IME_ACTION_SEND:
						case EditorInfo.IME_ACTION_NEXT:
						case EditorInfo.IME_ACTION_NONE:
						case EditorInfo.IME_NULL:
							if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
								InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
							}
							break;
						}
						return true;
					}
				}
		);
	}
	
	/**
	 * The dialog is built once with the list and selection of that moment and reused afterwards;
	 * OK copies its selection into selectedPosition and the channel field.
	 */
	public void showChannelListDlg()
	{
		if (channelListDialog == null)
		{
			channelListDialog = new ThemeRadioDialog(mParentActivity, BNResourceManager.getStyle("TranslucentDialog"), channelList_str, selectedPosition);
		}
		
		channelListDialog.setAdjustLayoutWidth(appDelegate.getScreenOrientation());
		channelListDialog.setThemeTitle(getString(BNResourceManager.getString("caption_channel")));
		channelListDialog.setCancelable(false);
		channelListDialog.setCanceledOnTouchOutside(false);
		channelListDialog.setThemeCancelBtnVisible(true);
		channelListDialog.setOKButtonVisible(true);
		
		channelListDialog.setOKButtonListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectedPosition = channelListDialog.getSelectedPosition();
				channelName_edit.setText(channelList_str.get(selectedPosition));		
				channelListDialog.dismiss();
			}
		});
		
		channelListDialog.setCancelButtonListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				channelListDialog.dismiss();
			}
		});
		
		channelListDialog.show();	
	}
	
	/**
	 * The checkbox dialog is reused and reset each time from selectedWeek, so cancelling leaves
	 * the previous choice unchanged.
	 */
	public void showRepeatWeekDlg()
	{
		if (weekDialog == null)
		{
			weekDialog = new ThemeCheckboxDialog(mParentActivity, BNResourceManager.getStyle("TranslucentDialog"));
		}
		
		weekDialog.setInitialChecked(selectedWeek);
		weekDialog.setLayoutBackground(Color.TRANSPARENT);
		weekDialog.setAdjustLayoutWidth(appDelegate.getScreenOrientation());
		weekDialog.setThemeTitle(getString(BNResourceManager.getString("caption_repeat")));
		weekDialog.setCancelable(false);
		weekDialog.setCanceledOnTouchOutside(false);
		weekDialog.setThemeCancelBtnVisible(true);
		weekDialog.setOKButtonVisible(true);

		weekDialog.setOKButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedWeek = weekDialog.getCheckedList();

				// isRepeatSelected is derived from the displayed text: anything other than the
				// "never" caption means repeating.
				String selectedWeekList = getWeekString(selectedWeek);
				repeat_edit.setText(selectedWeekList);

				if (!selectedWeekList.equals(getString(BNResourceManager.getString("caption_never")))) {
					isRepeatSelected = true;
				} else {
					isRepeatSelected = false;
				}

				// Both time fields are redrawn because their format depends on isRepeatSelected,
				// which has just changed.
				GregorianCalendar cal = new GregorianCalendar();

				cal.setTime(selectedStartDate);
				updateStartTime(cal);

				cal.setTime(selectedEndDate);
				updateEndTime(cal);

				Date showStartDat = new Date(selectedStartDate.getTime() - 30 * 24 * 60 * 60 * 1000);
				// Stored for setWeekInByte, which rotates the chosen days by this value when
				// submitting.
				currentGMTStatus = weekDialog.getIsGMTNegOrPos(selectedStartDate);

				weekDialog.dismiss();
			}
		});

		weekDialog.setCancelButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				weekDialog.dismiss();
			}
		});

		weekDialog.show();

	}
	
	public void prepareToLoad()
	{
		
	}
	
	/**
	 * Turns the flags string into display text using localized short weekday names; flag i maps to
	 * getShortWeekdays()[i + 1] because that array starts Sunday at index 1. For example
	 * "0,1,0,1,0,0,0" gives "Mon Wed" in an English locale, no flags gives the "never" caption and
	 * all seven give the "everyday" caption. A non-null input must have at least seven fields.
	 */
	public String getWeekString(String selectedWeekList)
	{
		String resultWeekList = null;
		
		if (selectedWeekList != null)
		{
			String temp[] = selectedWeekList.split(",");
			final int NUMBER_OFS_WEEKS = 7;
			int count = 0;	
			DateFormatSymbols format = DateFormatSymbols.getInstance();
			StringBuilder str = new StringBuilder();
			
			if (temp[0].equals(SELECTED_STR))
			{
				str.append(format.getShortWeekdays()[1]);
				count++;
			}
			
			if (temp[1].equals(SELECTED_STR))
			{
				if (str.length() != 0)
				{
					str.append(" ");
				}
				str.append(format.getShortWeekdays()[2]);
				count++;
			}
				
			if (temp[2].equals(SELECTED_STR))
			{
				if (str.length() != 0)
				{
					str.append(" ");
				}
				str.append(format.getShortWeekdays()[3]);
				count++;
			}
				
			if (temp[3].equals(SELECTED_STR))
			{
				if (str.length() != 0)
				{
					str.append(" ");
				}
				str.append(format.getShortWeekdays()[4]);
				count++;
			}
				
			if (temp[4].equals(SELECTED_STR))
			{
				if (str.length() != 0)
				{
					str.append(" ");
				}
				str.append(format.getShortWeekdays()[5]);
				count++;
			}
				
			if (temp[5].equals(SELECTED_STR))
			{
				if (str.length() != 0)
				{
					str.append(" ");
				}
				str.append(format.getShortWeekdays()[6]);
				count++;
			}		
			
			if (temp[6].equals(SELECTED_STR))
			{
				if (str.length() != 0)
				{
					str.append(" ");
				}
				str.append(format.getShortWeekdays()[7]);
				count++;
			}
			
			// With seven days set the joined names are discarded and replaced by the "everyday"
			// caption.
			if(count == 0)
			{
				str.append(getString(BNResourceManager.getString("caption_never")));
			}
			else if(count == NUMBER_OFS_WEEKS)
			{
				str.replace(0, str.length(), getString(BNResourceManager.getString("caption_everyday")));
			}
			resultWeekList = str.toString();
		}

		return resultWeekList;
		
	}
	
	/**
	 * Closes the screen, refreshes the parent and drops the receiver; the nulled field keeps
	 * onDestroyView from unregistering it a second time.
	 */
	public void onBackPressed()
	{
		navigationFragment.popFragment(true);
		mParentActivity.updateDisplay();
		unregisterRecordListReceiver();
	}
	
	@Override
	public void onDestroyView() {
		unregisterRecordListReceiver();
		super.onDestroyView();
	}
	
	private void unregisterRecordListReceiver() {
		if (mReceiver != null) {
			mParentActivity.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}
	
	/***
	 * Cancels the pending progress dialog timeout.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mRootFragmentActivity.cancelProgressDialog2Timeout();
	}
	

	public void showTitleNotExistToast()
	{
		Toast.makeText(mParentActivity, getString(BNResourceManager.getString("message_manual_recording_title_miss")), Toast.LENGTH_SHORT).show();
						
	}
	
	/**
	 * Checks the title, shows a progress dialog, sets the engine clock to air time, builds a
	 * RecordingInfo for the chosen channel and adds it, then starts the progress dialog timeout;
	 * the timeout is started even when no channel is chosen and no event is added.
	 */
	public void onSubmitted() {
		String name = title_edit.getText().toString();
		
		{
			{
				if(name.equals(" ") || name == null || name.length() <= 0 || name.equals(""))
				{
					showTitleNotExistToast();
					
					return;
				}
				
				mRootFragmentActivity.showProgressDialog2(mParentActivity);

				// The engine clock is set to the app's air time before the event is added, so
				// start times are read against that clock.
				Date date = new Date(appDelegate.getAirTimeMilli(false));

				// set time
				engine.setTime(date);

				// set recording event if we have channel
				if (selectedPosition > -1) {
					TvnbChannel channel = channelList.get(selectedPosition);
					T1ChannelInfo channelInfo = channel.getT1ChannelInfo();
					RecordingInfo info = RecordingInfo.fromT1ChannelInfo(channelInfo);

					// Day flags are rotated by currentGMTStatus before being stored on the event.
					byte[] weekList = setWeekInByte();
					info.week = weekList;

					// The earliest start allowed is 40 seconds after the default start computed
					// when the view was built.
					long defaultLongTime = defaultStartDateTemp.getTime() + 40000L;
					Date dateTemp = new Date(defaultLongTime);

					Date endDate;

					// Without repeat, the start is the later of that earliest start and the chosen
					// start, and the end is the chosen end unchanged.
					if (!isRepeatSelected) // without repeat
					{
						// get start
						if (dateTemp.getTime() < selectedStartDate.getTime()) {
							dateTemp = selectedStartDate;
						}

						info.start = dateTemp;
						endDate = selectedEndDate;
					} else // with repeat
					{
						Calendar cal_start = new GregorianCalendar();
						Calendar cal_temp = new GregorianCalendar();
						Calendar cal_end = new GregorianCalendar();

						// If the earliest start is already after the chosen start, the first
						// occurrence moves to the next day. Example: earliest 20:01:40 and chosen
						// 19:30 give a start of 19:30 tomorrow; a chosen end of 21:00 then gives
						// 21:00 tomorrow.
						if (dateTemp.getTime() - selectedStartDate.getTime() > 0) {
							cal_start.setTime(new Date(dateTemp.getTime() + 86400000));
							cal_end.setTime(new Date(dateTemp.getTime() + 86400000));
						} else {
							cal_start.setTime(dateTemp);
							cal_end.setTime(dateTemp);
						}

						//set hour and minute
						cal_temp.setTime(selectedStartDate);
						// Only hour and minute are copied, so seconds and milliseconds stay those
						// of dateTemp in both calendars and the span between them is a whole
						// number of minutes.
						cal_start.set(Calendar.HOUR_OF_DAY, cal_temp.get(Calendar.HOUR_OF_DAY));
						cal_start.set(Calendar.MINUTE, cal_temp.get(Calendar.MINUTE));

						//set hour and minute
						cal_temp.setTime(selectedEndDate);
						cal_end.set(Calendar.HOUR_OF_DAY, cal_temp.get(Calendar.HOUR_OF_DAY));
						cal_end.set(Calendar.MINUTE, cal_temp.get(Calendar.MINUTE));

						// an end time not after the start time ends on the next day
						if (cal_end.getTimeInMillis() <= cal_start.getTimeInMillis()) {
							cal_end.setTimeInMillis(cal_end.getTimeInMillis() + 86400000);
						}

						endDate = new Date(cal_end.getTimeInMillis());
						info.start = cal_start.getTime();
					}

					if (!isRepeatSelected) {
						// Duration is in seconds; a chosen 20:30 to 21:00 gives 1800.
						info.duration = (selectedEndDate.getTime() - selectedStartDate.getTime()) / 1000;
					} else {
						// Example: start 19:30 and end 01:00 rolled to the next day give 5.5
						// hours, so 19800 seconds.
						info.duration = (endDate.getTime() - info.start.getTime()) / 1000;
					}

					// The metadata is five newline-separated lines: "manual_rec", "audio" or "tv",
					// channel name, title and a single space.
					info.forceStart = true;

					String s = "";
					if (channel.isAudioOnly())
						s = "audio";
					else
						s = "tv";
					
					StringBuilder metadataTemp = new StringBuilder();
					metadataTemp.append("manual_rec")
							.append("\n").append(s)
							.append("\n").append(channel.getName())
							.append("\n").append(name)
							.append("\n").append(" ");					
					
					info.metadata = metadataTemp.toString();

					engine.addRecordingEvent(info);
					info.followup = 0;

				}
				mRootFragmentActivity.startProgressDialog2Timeout();
			}
		}

	}
	
	/**
	 * Builds the engine's seven-byte week array, Sunday at index 0, with 1 for a chosen day and 0
	 * otherwise; returns null only when selectedWeek is null. Example: "0,1,0,0,0,0,0" becomes
	 * {0,1,0,0,0,0,0} with no rotation, {1,0,0,0,0,0,0} under status 1999 and {0,0,1,0,0,0,0}
	 * under status 2001.
	 */
	private byte[] setWeekInByte()
	{
		String[] temp = null;
		final int NUMBER_OF_DAYS = 7;
		byte[] week = new byte[NUMBER_OF_DAYS];
		
		if (selectedWeek != null)
		{
			temp = selectedWeek.split(",");
		}
		
		if (temp != null)
		{
			// shift weekdays according to the GMT offset status
			temp = this.switchString(temp, this.currentGMTStatus);

			// Sun
			if (temp[0].equals(SELECTED_STR))
			{
				week[0] = SELECTED_INT;
			} else
			{
				week[0] = UNSELECTED_INT;
			}
			
			// Mon
			if (temp[1].equals(SELECTED_STR))
			{
				week[1] = SELECTED_INT;
			} else
			{
				week[1] = UNSELECTED_INT;
			}
		
			// Tue
			if (temp[2].equals(SELECTED_STR))
			{
				week[2] = SELECTED_INT;
			} else
			{
				week[2] = UNSELECTED_INT;
			}
			
			// Wed
			if (temp[3].equals(SELECTED_STR))
			{
				week[3] = SELECTED_INT;
			} else
			{
				week[3] = UNSELECTED_INT;
			}
		
			// Thu
			if (temp[4].equals(SELECTED_STR))
			{
				week[4] = SELECTED_INT;
			} else
			{
				week[4] = UNSELECTED_INT;
			}
			
			// Fri
			if (temp[5].equals(SELECTED_STR))
			{
				week[5] = SELECTED_INT;
			} else
			{
				week[5] = UNSELECTED_INT;
			}
			
			// Sat
			if (temp[6].equals(SELECTED_STR))
			{
				week[6] = SELECTED_INT;
			} else
			{
				week[6] = UNSELECTED_INT;
			}
		}
		else
		{
			week = null;
		}
		
		return week;
	}
	
	/**
	 * Rotates the seven flags: under 1999 each flag moves one day earlier, with Sunday wrapping to
	 * Saturday; under 2001 each moves one day later, with Saturday wrapping to Sunday. Any other
	 * value returns the input array itself.
	 */
	private String[] switchString(String strFrom[], int gmtStatus)
	{
		final int NUMBER_OF_DAYS = 7;
		String strTo[] = new String[NUMBER_OF_DAYS];
		
		switch(gmtStatus)
		{
		case 1999:
			strTo[0] = strFrom[1];
			strTo[1] = strFrom[2];
			strTo[2] = strFrom[3];
			strTo[3] = strFrom[4];
			strTo[4] = strFrom[5];
			strTo[5] = strFrom[6];
			strTo[6] = strFrom[0];
			break;
		
		case 2001:
			strTo[0] = strFrom[6];
			strTo[1] = strFrom[0];
			strTo[2] = strFrom[1];
			strTo[3] = strFrom[2];
			strTo[4] = strFrom[3];
			strTo[5] = strFrom[4];
			strTo[6] = strFrom[5];
			break;
			
		default: 
			return strFrom;
		}
		
		return strTo;
	}
	
	/**
	 * One dialog instance serves both fields; type is captured by the OK listener, which is
	 * replaced on every call, so it always acts on the field that opened it.
	 */
	public void showDateTimePickerDlg( String startOrEnd, String msg, final int type)
	{
		if (datePickerDlg == null)
		{
			datePickerDlg = new ThemeDateTimePickerDialog(mParentActivity, BNResourceManager.getStyle("TranslucentDialogStyle"));
		}
		
		datePickerDlg.setDatePickerMode(false);
		datePickerDlg.setTimePickerHeightTopBottomMargin(LayoutParams.WRAP_CONTENT, 0, 0);
		datePickerDlg.setDatePickerHeightAndMargins(LayoutParams.WRAP_CONTENT, 0, 0, 0, 0);
		
		datePickerDlg.setPickersPadding(0);
		
		datePickerDlg.setAdjustLayoutWidth(appDelegate.getScreenOrientation());
		datePickerDlg.setThemeTitle(startOrEnd);
		datePickerDlg.setThemeMessage(msg);
		datePickerDlg.setCancelable(false);
		datePickerDlg.setCanceledOnTouchOutside(false);
		datePickerDlg.setThemeCancelBtnVisible(true);
		datePickerDlg.setOKButtonVisible(true);
		
		// In repeat mode only a time of day matters, so the date picker is hidden.
		if (isRepeatSelected)
		{
			datePickerDlg.setDatePickerVisibility(View.GONE);
		}
		else
		{
			datePickerDlg.setDatePickerVisibility(View.VISIBLE);
		}

		// The picker starts at the currently chosen start or end time.
		if( type == FROM_START_EDITTEXT) {
			if(defaultStartDateTemp!= null){
				GregorianCalendar calendar = new GregorianCalendar();
				calendar.setTime(selectedStartDate);
				datePickerDlg.setDateOnPicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
				datePickerDlg.setTimeOnPicker(selectedStartDate);
			}
		} else {
			if(defaultEndDateTemp != null){
				GregorianCalendar calendar = new GregorianCalendar();
				calendar.setTime(selectedEndDate);
				datePickerDlg.setDateOnPicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
				datePickerDlg.setTimeOnPicker(selectedEndDate);
			}
		}
		
		datePickerDlg.setOKButtonListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch(type)
				{
				case FROM_START_EDITTEXT:
				{
					// In repeat mode the picked time is read through getTimeInMillis with the
					// default start as the reference, and the end is pushed to 30 minutes after
					// the start when the start reaches the default end.
					if(isRepeatSelected) {
						Date dateTemp = new Date(datePickerDlg.getTimeInMillis(defaultStartDateTemp));

						Calendar c1 = new GregorianCalendar();
						c1.setTime(dateTemp);
						
						selectedStartDate = dateTemp;
						updateStartTime(c1);

						if (defaultEndDateTemp != null && dateTemp.getTime() >= defaultEndDateTemp.getTime())
						{
							long endTemp = dateTemp.getTime() + 1800000L;
							Date endDateTemp = new Date(endTemp);
							Calendar c2 = new GregorianCalendar();
							c2.setTime(endDateTemp);
							updateEndTime(c2);
							selectedEndDate = endDateTemp;
						}
					}
					else {
						Date dateTemp = new Date(datePickerDlg.getTimeInMillis());
						GregorianCalendar c1 = new GregorianCalendar();
						c1.setTime(dateTemp);
						
						// A start earlier than the default start is ignored without any message,
						// and the dialog still closes.
						if (defaultStartDateTemp.getTime() <= dateTemp.getTime()) {
							updateStartTime(c1);
							selectedStartDate = dateTemp;
						}

						if (selectedEndDate !=null){
							// An end that is no longer after the picked time is moved to 30
							// minutes past it.
							if (dateTemp.getTime() >= selectedEndDate.getTime()) {
								long endTemp = dateTemp.getTime() + 1800000L;
								Date endDateTemp = new Date(endTemp);
								Calendar c2 = new GregorianCalendar();
								c2.setTime(endDateTemp);
								updateEndTime(c2);
								selectedEndDate = endDateTemp;
							}
						}
					}
				}
					break;
					
				case FROM_END_EDITTEXT:
				{
					if(isRepeatSelected) {
						Date dateTemp = new Date(datePickerDlg.getTimeInMillis(selectedStartDate));

						Calendar c3 = new GregorianCalendar();
						
						// The end field shows the next day when the picked end is not after the
						// start; onSubmitted makes the same next-day adjustment itself from hour
						// and minute.
						if (selectedStartDate != null)
						{
							if (dateTemp.getTime() <= selectedStartDate.getTime())
							{
								Date newTemp = new Date(datePickerDlg.getTimeInMillis(selectedStartDate) + 86400000L);
								c3.setTime(newTemp);
							}
							else
							{
								c3.setTime(dateTemp);
							}
						}
						
						updateEndTime(c3);
			
						selectedEndDate = dateTemp;
					} 
					else {

						Date dateTemp = new Date(datePickerDlg.getTimeInMillis());

						if (defaultStartDateTemp != null) 
						{
							// An end not after both the default and the chosen start is ignored;
							// the break only leaves the switch, so the dialog is still dismissed
							// below.
							if (dateTemp.getTime() <= defaultStartDateTemp.getTime() || dateTemp.getTime() <= selectedStartDate.getTime())
							{
								break;
							}
						}

						Calendar c3 = new GregorianCalendar();
						c3.setTime(dateTemp);
						updateEndTime(c3);
			
						selectedEndDate = dateTemp;
					}
				}
					break;
				}

				datePickerDlg.dismiss();
			}
		});
		
		datePickerDlg.setCancelButtonListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				datePickerDlg.dismiss();
			}
		});
		
		datePickerDlg.show();
		
	}
	
	/**
	 * Walks forward one day at a time from the given calendar's instant and returns the first date
	 * whose weekday is among the set days. Since a non-null list has at least one day, this ends
	 * within seven steps; it returns null when no day is set.
	 */
	public Date findMatchedWeekDay(Calendar calendar, byte[] weekDaysInByte)
	{
		ArrayList<Integer> weekList = addWeekList(weekDaysInByte);
		
		long temp;
		long aDayInMillis = 1000 * 60 * 60 * 24;

		if (weekList != null)
		{
			temp = calendar.getTimeInMillis();
			
			while(true)
			{
				Date date = new Date(temp);
				GregorianCalendar cal = new GregorianCalendar();
				cal.setTime(date);
				for (int i = 0; i < weekList.size(); i++)
				{
					int week = weekList.get(i);
					
					if (week == cal.get(Calendar.DAY_OF_WEEK))
					{
						return date;
					}
				}
				
				temp += aDayInMillis;			
			}
	    }				
		
		return null;
	}
	
	/**
	 * Maps byte flags, Sunday first, to Calendar DAY_OF_WEEK values 1 to 7; an array with no flag
	 * equal to 1 yields null rather than an empty list.
	 */
	private ArrayList<Integer> addWeekList(byte[] weekDaysInByte)
	{
		ArrayList<Integer> temp = new ArrayList<Integer>();
		
		// Sun
		if (weekDaysInByte[0] == 1)
		{
			temp.add(1);
		}
		
		// Mon
		if (weekDaysInByte[1] == 1)
		{
			temp.add(2);
		}
		
		// Tue
		if (weekDaysInByte[2] == 1)
		{
			temp.add(3);
		}
	
		// Wed
		if (weekDaysInByte[3] == 1)
		{
			temp.add(4);
		}
		
		// Thu
		if (weekDaysInByte[4] == 1)
		{
			temp.add(5);
		}
		
		// Fri
		if (weekDaysInByte[5] == 1)
		{
			temp.add(6);
		}
		
		// Sat
		if (weekDaysInByte[6] == 1)
		{
			temp.add(7);
		}
		
		if (temp == null || temp.size() == 0)
		{
			temp = null;
		}
		
		return temp;
	}
	/**
	 * Short month name in the default locale, from the "MMM" pattern.
	 */
	public String getMonthInString(Calendar calendar)
	{
		SimpleDateFormat month_date = new SimpleDateFormat("MMM"); 
		String month_str = month_date.format(calendar.getTime());

		return month_str;
	}
	
	/**
	 * Day of month padded to two digits.
	 */
	public String getDayInString(Calendar calendar)
	{
		SimpleDateFormat day_date = new SimpleDateFormat("dd"); 
		String day_str = day_date.format(calendar.getTime());

		return day_str;
	}
	
	/**
	 * Stores year, hour and minute in fields and writes the end field. Hours and minutes are
	 * zero-padded, so 9 and 5 show as "09 : 05", preceded by "dd/MMM/yyyy " only when not
	 * repeating.
	 */
	public void updateEndTime(Calendar calendar)
	{
		mYear_end = calendar.get(Calendar.YEAR);
		mHour_end = calendar.get(Calendar.HOUR_OF_DAY);
		mMinute_end = calendar.get(Calendar.MINUTE);
		
		String month_end = getMonthInString(calendar);
		String day_end = getDayInString(calendar);
		
		String hour;
		String minute;
		
		if( mHour_end < 10)
		{
			hour = "0"+mHour_end;
		}
		else
		{
			hour = ""+mHour_end;
		}
		
		if (mMinute_end < 10)
		{
			minute = "0" + mMinute_end;
		}
		else
		{
			minute = "" + mMinute_end;
		}
		
		if (isRepeatSelected)
		{
			end_date_edit.setText(hour + " : " + minute);
		}
		else
		{
			end_date_edit.setText(day_end + "/" + month_end + "/" + mYear_end + " " + hour + " : " + minute);
		}
	}
	
	/**
	 * Same formatting as updateEndTime, applied to the start fields and the start text field.
	 */
	public void updateStartTime(Calendar calendar)
	{
		mYear_start = calendar.get(Calendar.YEAR);
		mHour_start = calendar.get(Calendar.HOUR_OF_DAY);
		mMinute_start = calendar.get(Calendar.MINUTE);
		
		String month_start = getMonthInString(calendar);
		String day_start = getDayInString(calendar);
		
		String hour;
		String minute;
		
		if( mHour_start < 10)
		{
			hour = "0"+mHour_start;
		}
		else
		{
			hour = ""+mHour_start;
		}
		
		if (mMinute_start < 10)
		{
			minute = "0" + mMinute_start;
		}
		else
		{
			minute = "" + mMinute_start;
		}
		
		if (isRepeatSelected)
		{
			start_date_edit.setText(hour + " : " + minute);
		}
		else
		{
			start_date_edit.setText(day_start + "/" + month_start + "/" + mYear_start+ " " + hour + " : " + minute);
		}
	}
	
	/**
	 * Spinner adapter for the channel names: the closed view uses the adapter's layout with the
	 * arrow shown, while the drop-down rows use cell_spinner with the arrow hidden on a black
	 * background.
	 */
	public class ManualRecordingAdapter extends BNBaseAdapter<String>
	{
		public ManualRecordingAdapter(Context context, int layout) {
			super(context, layout);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			final ViewHolder holder;
			final int selectedPosition = position;
			
			// New rows cache their child views in a ViewHolder tag; recycled rows read it back, so
			// every recycled view must come from this adapter.
			if(convertView == null) 
			{
				convertView = mInflater.inflate(mLayout, parent, false);
				holder = new ViewHolder();
				holder.channelName = (TextView) convertView.findViewById(BNResourceManager.getId("spinner_channel"));
				holder.image = (ImageView) convertView.findViewById(BNResourceManager.getId("spinner_arrow"));
				
				convertView.setTag(holder);
			} 
			else 
			{
				holder = (ViewHolder) convertView.getTag();	
			}

			holder.channelName.setText((CharSequence) getItem(selectedPosition));
			holder.image.setVisibility(View.VISIBLE);

			return convertView;
		}
		
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			
			final ViewHolder holder;
			final int selectedPosition = position;
			
			if(convertView == null)
			{
				convertView = mInflater.inflate(BNResourceManager.getLayout("cell_spinner"), parent, false);
				holder = new ViewHolder();
				holder.channelName = (TextView) convertView.findViewById(BNResourceManager.getId("spinner_channel"));
				holder.image = (ImageView) convertView.findViewById(BNResourceManager.getId("spinner_arrow"));
				
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.image.setVisibility(View.GONE);
			holder.channelName.setText((CharSequence) getItem(selectedPosition));
			convertView.setBackgroundColor(Color.BLACK);
			
			return convertView;
		}

		
		/**
		 * Holds the name and arrow views of one row so they are looked up only when the row is
		 * first inflated.
		 */
		public class ViewHolder
		{
			private TextView channelName;
			private ImageView image;
		}
	}
}
