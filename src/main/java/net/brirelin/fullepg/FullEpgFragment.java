/*
 * Shows a multi-day programme guide in a fragment: a time ruler, a channel column and a programme
 * table whose horizontal scroll views stay in step. onCreateView pulls the day count, current
 * date, channel list and current channel from the FullEpgDataSource, so setFullEpgDataSource must
 * be called before the view is created. The ProgramInfoTableView and ChannelListView read that
 * state back through the data-source and delegate methods here, and recording queries go straight
 * on to the FullEpgDataSource. Negative margins shift the ruler and table so that scroll position
 * zero is PAST_TIME_GAP_MINUTES before the current time. A runnable posted on the root view
 * advances currentDate each minute and realigns those margins until onDestroyView cancels it.
 */
package net.brirelin.fullepg;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class FullEpgFragment extends Fragment implements HScrollViewWithScrollListener.OnScrollListener,
											ProgramInfoTableView.ProgramInfoTableViewDataSource,
											ProgramInfoTableView.ProgramInfoTableViewDelegate,
											ChannelListView.ChannelListViewDataSource,
											ChannelListView.ChannelListViewDelegate
{
	private static final String TAG = FullEpgFragment.class.getSimpleName();
	
	/**
	 * Host-side supplier of guide data and recording actions; the fragment asks it for its data
	 * once in onCreateView and then forwards table callbacks to it.
	 */
	public interface FullEpgDataSource
	{
		int getNumberOfDays(FullEpgFragment sender);
		Date getCurrentDate(FullEpgFragment sender);
		List<ChannelInfo> getChannelInfoList(FullEpgFragment sender);
		int getCurrentChannelIndex(FullEpgFragment sender);
		
		int handleScheduledRecButton(final ChannelInfo channelInfo, final ProgramInfo programInfo);
		int handleScheduledRecListButton(final List<ChannelInfo> mChnInfoList);
		boolean isScheduledRecordingProgram(final ChannelInfo channelInfo, final ProgramInfo programInfo);
		int getScheduledRecordingProgramStatus(final ChannelInfo channelInfo, final ProgramInfo programInfo);
		boolean removeScheduledRecordingButton(final ChannelInfo channelInfo, final ProgramInfo programInfo);
		
		List<ProgramInfo> getManualScheduledRecordingList();
		Map<String, ProgramInfo> getManualScheduledRecordingRepeatList();
	};
	
	/**
	 * Lets the host close the guide; it is called from the TV button, so it must be set before
	 * that button can be pressed.
	 */
	public interface FullEpgDelegate
	{
		void		exitFullEpg(FullEpgFragment sender);
	}
	
	/**
	 * Screen density from onCreate, used to turn dp sizes of the date popup into pixels.
	 */
	private float density;
	
	private FullEpgDataSource fullEpgDataSource;
	private FullEpgDelegate fullEpgDelegate;
	
	/** 현재 날짜 */
	private Date currentDate;
	
	/** 현재 Day 부터 몇일까지의 Program 정보를 존재하는가 */
	private int numberOfDays;
	
	private List<ChannelInfo> channelInfoList;
	private int currentChannelIndex = -1; // 채널 목록중 현재 채널의 index(0, 1, 2, 3, ...)로, invalid한 수치는 '-1'이거나 channel list index를 넘는 수치

	private View rootView;
	private ViewGroup timeRulerContainer;
	private TextView nowTime;
	private ChannelListView channelListView;
	private ProgramInfoTableView programInfoTableView;
	private ImageView nowBody;
	private Button nowButton;
	private Button previousButton;
	private Button nextButton;
	private Button dateButton;
	private String currentDisplayDay;
	private PopupWindow dateListPopup;
	private ViewGroup dateListLayout;
	private ListView dateListView;
	private HScrollViewWithScrollListener timeRulerHScrollView;
	private HScrollViewWithScrollListener programTableHScrollView;
	private Button scheduleRecListButton;
	
	/** 한 row의 높이, onCreate에서 density를 곱한다. */
	private float FULL_EPG_TABLE_ROW_HEIGHT = 60;
	
	/** 1분당 row의 폭, onCreate에서 density를 곱한다. */
	private float FULL_EPG_TABLE_ROW_WIDTH_PER_ONE_MINUTE = 4;
	
	/** 현재 시각 이전으로 보여줄 시간(분) */
	private int PAST_TIME_GAP_MINUTES = 20;
	
	/** 오늘자 current date를 담아 놓음, daily time 계산용 */
	private Calendar todayCalendar = Calendar.getInstance();
	
	/**
	 * Scratch calendar reused by getVisibleStartDateMins to hold the visible start time, so no new
	 * Calendar is made on each minute tick.
	 */
	private Calendar visibleStartCalendar = Calendar.getInstance();
	
	private View firstTimeRuler;
	private View lastTimeRuler;
	
	/** EPG 내부 현재 Time 계산용으로 system의 Date 변경시마다 align 시켜야 한다. */
	private Runnable moveForwardRunnable;
	/**
	 * System wall-clock time at the moment currentDate was last set; the minute runnable measures
	 * elapsed time from here, so the guide clock runs from the data source's date rather than from
	 * the system clock.
	 */
	private Date systemDateWhenCurrentDateIsSet;
	/**
	 * Root view returned by onCreateView; it stays null when data retrieval fails, which
	 * onDestroyView uses to skip cleanup.
	 */
	private View fullEpgView;

	public void setFullEpgDataSource(FullEpgDataSource fullEpgDataSource) {
		this.fullEpgDataSource = fullEpgDataSource;
	}

	public void setFullEpgDelegate(FullEpgDelegate fullEpgDelegate) {
		this.fullEpgDelegate = fullEpgDelegate;
	}

	/**
	 * Returns true only when a data source is set, it reports more than zero days, a non-null date
	 * and a non-null channel list; on failure, fields read before the failing check keep their new
	 * values.
	 */
	private boolean retrieveFullEpgDataFromDataSource() {
		// Logs the name of the running method, taken from the top frame of a fresh stack trace.
		Log.d(TAG, new Throwable().getStackTrace()[0].getMethodName());
		boolean result = false;
		
		if (fullEpgDataSource != null) {
			numberOfDays = fullEpgDataSource.getNumberOfDays(this);
			currentDate = fullEpgDataSource.getCurrentDate(this);
			if (numberOfDays > 0 && currentDate != null ) {
				// Stamps the system time right after currentDate is read, so the runnable's first
				// elapsed-time measurement starts from the same moment.
				systemDateWhenCurrentDateIsSet = new Date();
				channelInfoList = fullEpgDataSource.getChannelInfoList(this);
				if (channelInfoList != null) {
					currentChannelIndex = fullEpgDataSource.getCurrentChannelIndex(this);
					result = true;
				}
			}
		}
		return result;
	}
	
	/** 표시 시작 시각(현재 시각 - PAST_TIME_GAP_MINUTES)이 그 날 0시로부터 몇 분인지 */
	private int getVisibleStartDateMins() {
		// Steps back the past gap before truncating to midnight, so the day used is the day of the
		// visible start; for example a current time of 00:10 gives 23:50 of the previous day and a
		// result of 1430.
		todayCalendar.setTime(currentDate);
		todayCalendar.add(Calendar.MINUTE, -PAST_TIME_GAP_MINUTES);
		todayCalendar.set(Calendar.HOUR_OF_DAY, 0);
		todayCalendar.set(Calendar.MINUTE, 0);
		todayCalendar.set(Calendar.SECOND, 0);
		
		visibleStartCalendar.setTime(currentDate);
		visibleStartCalendar.add(Calendar.MINUTE, -PAST_TIME_GAP_MINUTES);
		visibleStartCalendar.set(Calendar.SECOND, 0);
		
		// Millisecond difference divided by 60000 gives whole minutes; for example a current time
		// of 10:05:30 gives a visible start of 09:45:00, which is 585 minutes.
		return (int) ((visibleStartCalendar.getTimeInMillis() - todayCalendar.getTimeInMillis()) / (1000 * 60));
	}
	
	/**
	 * Pulls the first day's ruler left by the minutes already past at the visible start, so that
	 * minute lands at x = 0.
	 */
	private void setFirstTimeRulerMargins(final int visibleStartDateMins) {
		LinearLayout.LayoutParams timeRulerLayoutParams = (LinearLayout.LayoutParams) firstTimeRuler.getLayoutParams();
		timeRulerLayoutParams.setMargins(-(int) (visibleStartDateMins * FULL_EPG_TABLE_ROW_WIDTH_PER_ONE_MINUTE), 0, 0, 0);
	}
	
	/**
	 * Trims the rest of the last ruler's day from the right; together with the first ruler's trim
	 * it removes 24*60 minutes of width whatever the start (585 + 855 = 1440).
	 */
	private void setLastTimeRulerMargins(final int visibleStartDateMins) {
		LinearLayout.LayoutParams timeRulerLayoutParams = (LinearLayout.LayoutParams) lastTimeRuler.getLayoutParams();
		timeRulerLayoutParams.setMargins(0, 0, -(int) ((60 * 24 - visibleStartDateMins) * FULL_EPG_TABLE_ROW_WIDTH_PER_ONE_MINUTE), 0);
	}
	
	/**
	 * Applies both ruler trims to the table at once, so table columns line up with the ruler
	 * minutes.
	 */
	private void setProgramInfoTableViewMargins(final int visibleStartDateMins) {
		FrameLayout.LayoutParams programInfoTableViewLayoutParams = (FrameLayout.LayoutParams) programInfoTableView.getLayoutParams();
		programInfoTableViewLayoutParams.setMargins(-(int) (visibleStartDateMins * FULL_EPG_TABLE_ROW_WIDTH_PER_ONE_MINUTE), 0, -(int) ((60 * 24 - visibleStartDateMins) * FULL_EPG_TABLE_ROW_WIDTH_PER_ONE_MINUTE), 0);
	}

	
	/** current date가 갱신되면 그 시간에 맞게 표시해 줄 첫번째 time을 align 시켜야 함
	 */
	private void moveForwardToCurrentDate() {
		// Recomputes margins from the advanced currentDate; as the visible start moves one minute,
		// both margins shift by one minute's width in opposite directions.
		int visibleStartDateMins = getVisibleStartDateMins();
		setFirstTimeRulerMargins(visibleStartDateMins);
		setLastTimeRulerMargins(visibleStartDateMins);
		
		timeRulerContainer.updateViewLayout(firstTimeRuler, firstTimeRuler.getLayoutParams());
		
		// Refreshes the minute label before the table reload so both reflect the new currentDate.
		setNowTime();
		
		/** 중간 table의 현재 방송시간을 갱신해 준다.*/
		programInfoTableView.reloadData();
		
		setProgramInfoTableViewMargins(visibleStartDateMins);
		programInfoTableViewContainer.updateViewLayout(programInfoTableView, programInfoTableView.getLayoutParams());
	}

	/**
	 * Shows only the two-digit minute of currentDate, for example 10:05 shows "05".
	 */
	private void setNowTime()
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(currentDate);
		String strMinute = String.format("%02d", calendar.get(Calendar.MINUTE));
		nowTime.setText(strMinute);
	}
	
	private void showDateListView() {
		// The list layout keeps the parent of the previous popup after dismissal, and a view with
		// a parent cannot be placed in a new window, so it is detached first.
		ViewGroup p = (ViewGroup) dateListLayout.getParent();
		if (p != null) {
			p.removeView(dateListLayout);
		}
		// A new focusable 200 x 280 dp popup is made on each open; the list layout and its adapter
		// are reused.
		dateListPopup = new PopupWindow(dateListLayout, (int)(200 * density),
				(int)(280 * density), true);
		// The popup is given a background drawable so that outside touches can dismiss it.
		dateListPopup.setBackgroundDrawable(new BitmapDrawable());
		dateListPopup.setOutsideTouchable(true);
		dateListPopup.showAtLocation(dateButton, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
				(int)(24 * density),
				(int)(40 * density));
	}

	/**
	 * Parent of programInfoTableView; moveForwardToCurrentDate asks it to relayout the table after
	 * its margins change.
	 */
	private ViewGroup programInfoTableViewContainer;
	
	private View createFullEpgView(final LayoutInflater inflater, final ViewGroup container) {
		Log.d(TAG, new Throwable().getStackTrace()[0].getMethodName());
		
		// Not attached here because the fragment manager adds the returned view to the container.
		rootView = (ViewGroup) inflater.inflate(R.layout.fullepg_main_fragment, container, false);
		int visibleStartDateMins = getVisibleStartDateMins();
		
		ImageButton tvButton = (ImageButton) rootView.findViewById(R.id.tvButton);
		tvButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				fullEpgDelegate.exitFullEpg(FullEpgFragment.this);
			}});	
		
		timeRulerHScrollView = (HScrollViewWithScrollListener) rootView.findViewById(R.id.timeRulerHScrollView);
		timeRulerHScrollView.setOnScrollListener(this);
		
		timeRulerContainer = (ViewGroup) rootView.findViewById(R.id.timeRulerContainer);

		// One more ruler than days is inflated because the first and last ruler are each cut to
		// partial days; for seven days, eight rulers are made.
		final int weekDays = numberOfDays;
		for (int i = 0 ; i < weekDays + 1 ; i++) {
			View timeRuler = inflater.inflate(R.layout.fullepg_time_ruler, null);
			timeRulerContainer.addView(timeRuler);
			// Margins are set as each end ruler is added; middle rulers keep their layout margins.
			if (i == 0) {
				firstTimeRuler = timeRuler;
				setFirstTimeRulerMargins(visibleStartDateMins);
			}
			else if (i == weekDays) {
				lastTimeRuler = timeRuler;
				setLastTimeRulerMargins(visibleStartDateMins);
			}
		}
		
		nowTime = (TextView) rootView.findViewById(R.id.nowTime);
		setNowTime();
	
		programTableHScrollView = (HScrollViewWithScrollListener) rootView.findViewById(R.id.programTableHScrollView);
		programTableHScrollView.setOnScrollListener(this);
		
		channelListView = (ChannelListView) rootView.findViewById(R.id.channelListView);
		channelListView.setChannelListViewDataSource(this);
		channelListView.setChannelListViewDelegate(this);
		
		programInfoTableViewContainer = (ViewGroup) rootView.findViewById(R.id.programInfoTableViewContainer);
		programInfoTableView = (ProgramInfoTableView) rootView.findViewById(R.id.programInfoTableView);
		programInfoTableView.setProgramInfoTableViewDataSource(this);
		programInfoTableView.setProgramInfoTableViewDelegate(this);
		
		setProgramInfoTableViewMargins(visibleStartDateMins);
			
		nowBody = (ImageView) rootView.findViewById(R.id.nowBody);
		FrameLayout.LayoutParams nowBodyLayoutParams = (FrameLayout.LayoutParams) nowBody.getLayoutParams();
		// The now marker spans every channel row, so ten channels at 60 dp give 600 dp before
		// density scaling.
		nowBodyLayoutParams.height = (int) (channelInfoList.size() * FULL_EPG_TABLE_ROW_HEIGHT);
		
		nowButton = (Button) rootView.findViewById(R.id.nowButton);
		nowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Position zero is the visible start, PAST_TIME_GAP_MINUTES before now, because of
				// the negative margins.
				programTableHScrollView.scrollTo(0, 0);
				timeRulerHScrollView.scrollTo(0, 0);
			}});
		
		previousButton = (Button) rootView.findViewById(R.id.previousButton);
		previousButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Moves back one day's width: with density 2 that is 8 px per minute times 1440
				// minutes, or 11520 px; the ruler follows through onScrollChanged.
				programTableHScrollView.scrollTo((int)(programTableHScrollView.getScrollX()-FULL_EPG_TABLE_ROW_WIDTH_PER_ONE_MINUTE * 24 * 60), 0);
			}});
		
		nextButton = (Button) rootView.findViewById(R.id.nextButton);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				programTableHScrollView.scrollTo((int)(programTableHScrollView.getScrollX()+FULL_EPG_TABLE_ROW_WIDTH_PER_ONE_MINUTE * 24 * 60), 0);
			}});
		
		dateButton = (Button) rootView.findViewById(R.id.dateButton);
		dateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showDateListView();
			}});
		// Pattern gives a two-digit day, short month name and short weekday in the default locale;
		// the same pattern is used in onDisplayDayChanged so that the date list can match the
		// label text.
		SimpleDateFormat df = new SimpleDateFormat("dd MMM | EEE");
		currentDisplayDay = df.format(currentDate);
		dateButton.setText(currentDisplayDay);
		dateListLayout = (ViewGroup) View.inflate(getActivity(), R.layout.fullepg_date_list, null);
		dateListView = (ListView) dateListLayout.findViewById(R.id.dateList);
		ArrayList<String> dateArrayList = new ArrayList<String>();
		Date tempDate = new Date(currentDate.getTime());
		// Seven entries are listed, one per day from currentDate; at i = 6 the offset is
		// 518,400,000 ms, which still fits in an int.
		for (int i = 0; i < 7; i++) {
			tempDate.setTime(currentDate.getTime() + 86400000 * i);
			dateArrayList.add(df.format(tempDate));
		}
		dateListView.setAdapter(new DateListAdapter(getActivity(), dateArrayList));
		dateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				dateListPopup.dismiss();
				// Entry n scrolls n day-widths from the visible start, so it lands at the same
				// time of day on that later day; the ruler follows through onScrollChanged.
				programTableHScrollView.scrollTo((int)(FULL_EPG_TABLE_ROW_WIDTH_PER_ONE_MINUTE * 24 * 60 * position), 0);
			}
		});

		return rootView;
	}
	
	/**
	 * Passes a redraw request to the table so the host can show changed recording marks.
	 */
	public void refreshProgramInfoTableView() {
		programInfoTableView.refreshView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.d(TAG, new Throwable().getStackTrace()[0].getMethodName());
		density = getActivity().getResources().getDisplayMetrics().density;
		// Runs before onCreateView, so every layout size built later is already in pixels.
		FULL_EPG_TABLE_ROW_HEIGHT *= density;
		FULL_EPG_TABLE_ROW_WIDTH_PER_ONE_MINUTE *= density;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.d(TAG, new Throwable().getStackTrace()[0].getMethodName());
		
		// Returning null leaves the fragment without a view and without the minute runnable.
		if (!retrieveFullEpgDataFromDataSource()) {
			return null;
		}
		fullEpgView = createFullEpgView(inflater, container);
		
		moveForwardRunnable = new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, new Throwable().getStackTrace()[0].getMethodName());
				Date runNow = new Date();
				// Elapsed seconds since the last sync are added to currentDate, then the anchor is
				// moved to now so the next tick measures only its own interval.
				int timeDiffSeconds = (int) ((runNow.getTime() - systemDateWhenCurrentDateIsSet.getTime()) / (1000 /* ms */));
				Log.d(TAG, new Throwable().getStackTrace()[0].getMethodName() + " timeDiffSeconds=" + timeDiffSeconds);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(currentDate);
				calendar.add(Calendar.SECOND, timeDiffSeconds);
				currentDate = calendar.getTime();
				systemDateWhenCurrentDateIsSet = runNow;
				
				/** time line을 align시키기 위함.  */
				moveForwardToCurrentDate();
				
				/** 초가 아닌 분단위로 움직인다. */
				fullEpgView.postDelayed(moveForwardRunnable, 60 * 1000/* 60sec, 1min */);
			}
		};
		// The first tick waits for the rest of the current minute of currentDate, so with 42
		// seconds shown it runs after 18 seconds and then once every 60 seconds.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(currentDate);
		int secs = calendar.get(Calendar.SECOND);
		// 다음 분이 시작될 때까지 남은 초만큼 기다린다
		fullEpgView.postDelayed(moveForwardRunnable, (60 - secs) * 1000);
		
		return fullEpgView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d(TAG, new Throwable().getStackTrace()[0].getMethodName());
		if (fullEpgView == null) {
			return;
		}
		// Removes the pending tick so the runnable does not run against a destroyed view.
		fullEpgView.removeCallbacks(moveForwardRunnable);
		moveForwardRunnable = null;
		try {
			// unregisterReceiver throws IllegalArgumentException when the receiver is not
			// registered; that case is logged and ignored.
			getActivity().unregisterReceiver(programInfoTableView.mReceiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onScrollChanged(HScrollViewWithScrollListener v, int l, int t,
			int oldl, int oldt) {
		// Each scroll view drives the other; the echo stops because scrolling to the position
		// already held fires no further change.
		if (v == timeRulerHScrollView) {
			programTableHScrollView.scrollTo(l, t);
		}
		else if (v == programTableHScrollView) {
			timeRulerHScrollView.scrollTo(l, t);
		}
	}

	@Override
	public int getNumberOfDays(ProgramInfoTableView sender)
	{
		return numberOfDays;
	}
	
	@Override
	public Date getCurrentDate(ProgramInfoTableView sender)
	{
		return currentDate;
	}

	@Override
	public List<ChannelInfo> getChannelInfoList(ProgramInfoTableView sender)
	{
		return channelInfoList;
	}

	@Override
	public int getCurrentChannelIndex(ProgramInfoTableView sender)
	{
		return currentChannelIndex;
	}

	@Override
	public float getTableRowHeight(ProgramInfoTableView sender)
	{
		return FULL_EPG_TABLE_ROW_HEIGHT;
	}

	@Override
	public float getTableRowWidthPerOneMinute(ProgramInfoTableView sender) {
		return FULL_EPG_TABLE_ROW_WIDTH_PER_ONE_MINUTE;
	}

	@Override
	public int getPastTimeGapMinutes(ProgramInfoTableView sender) {
		return PAST_TIME_GAP_MINUTES;
	}

	@Override
	public void onDisplayDayChanged(ProgramInfoTableView sender, Date displayDate) {
		// The table reports the day now in view; the label and the date list check mark follow it,
		// since the adapter compares against currentDisplayDay.
		SimpleDateFormat df = new SimpleDateFormat("dd MMM | EEE");
		currentDisplayDay = df.format(displayDate);
		dateButton.setText(currentDisplayDay);
	}
	
	@Override
	public float getTableRowHeight(ChannelListView sender) {
		return FULL_EPG_TABLE_ROW_HEIGHT;
	}

	@Override
	public List<ChannelInfo> getChannelInfoList(ChannelListView sender) {
		return channelInfoList;
	}

	@Override
	public int getCurrentChannelIndex(ChannelListView sender) {
		return currentChannelIndex;
	}

	@Override
	public int handleScheduledRecordingButton(ChannelInfo channelInfo, ProgramInfo programInfo) {
		// The data source's result is not passed on; callers get 0 in every case.
		fullEpgDataSource.handleScheduledRecButton(channelInfo, programInfo);
		return 0;
	}

	@Override
	public boolean isScheduledRecordingProgram(ChannelInfo channelInfo,	ProgramInfo programInfo) {
		return fullEpgDataSource.isScheduledRecordingProgram(channelInfo, programInfo);
	}

	@Override
	public boolean removeScheduledRecordingButton(ChannelInfo touchChannelInfo, ProgramInfo programInfo) {
		boolean result = false;
		// When either argument is null the data source is not consulted and false is returned.
		if (touchChannelInfo != null && programInfo != null) {
			result = fullEpgDataSource.removeScheduledRecordingButton(touchChannelInfo, programInfo);
		}
		return result;
	}

	@Override
	public int getScheduledRecordingProgramStatus(ChannelInfo channelInfo, ProgramInfo programInfo) {
		return fullEpgDataSource.getScheduledRecordingProgramStatus(channelInfo, programInfo);
	}
	
	@Override
	public List<ProgramInfo> getManualScheduledRecordingProgramList() {
		return fullEpgDataSource.getManualScheduledRecordingList();
	}

	@Override
	public Map<String, ProgramInfo> getManualScheduledRecordingProgramRepeatList() {
		return fullEpgDataSource.getManualScheduledRecordingRepeatList();
	}
	
	/**
	 * Lists the dates of the popup and marks the one equal to the day in view.
	 */
	private class DateListAdapter extends ArrayAdapter<String> {
		private LayoutInflater inflater;
		
		public DateListAdapter(Context context, List<String> objects)
		{
			super(context, R.layout.fullepg_date_list_item, objects);
			inflater = (LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Rows are inflated only when there is no recycled view to reuse.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.fullepg_date_list_item, parent, false);
			}
			
			TextView itemTitle = (TextView) convertView.findViewById(R.id.title);
			String title = getItem(position);
			itemTitle.setText(title);
			
			TextView itemValue = (TextView) convertView.findViewById(R.id.value);
			// Compares the formatted text, so the mark follows the current label each time a row
			// is drawn.
			if (title.equals(currentDisplayDay)) {
				itemValue.setText("\u2713");
			} else {
				itemValue.setText("");
			}
			
			return convertView;
		}
	}
}
