/*
 * Draws a scrollable programme-guide grid onto a canvas, with one row per channel and each
 * programme as a nine-patch cell whose x position and width come from its minutes past a reference
 * midnight. Row height and pixels per minute come from a delegate, and the channel list, current
 * time and recording state come from a data source; both are set from outside, onMeasure pulls
 * them once, and onDraw reads the cached copies. A touch becomes a pressed state after a short
 * delay, and onDraw then finds the cell under the finger and stores it. On release a popup shows
 * that programme with a button that adds or removes a scheduled recording. Manual recordings,
 * including weekday repeats, are painted over the regular cells of the matching channel row.
 */
package net.brirelin.fullepg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.support.v4.view.MotionEventCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

public class ProgramInfoTableView extends View {
	private static final String TAG = ProgramInfoTableView.class.getSimpleName();
	
	/**
	 * Supplies layout sizes and receives day-change callbacks. onMeasure and onDraw use the row
	 * height and the width per minute as pixel scales, and the gap in minutes shifts the left edge
	 * of the time axis back from the current time.
	 */
	public interface ProgramInfoTableViewDelegate {
		float getTableRowHeight(ProgramInfoTableView programInfoTableView);
		float getTableRowWidthPerOneMinute(ProgramInfoTableView programInfoTableView);
		int getPastTimeGapMinutes(ProgramInfoTableView programInfoTableView);
		void onDisplayDayChanged(ProgramInfoTableView programInfoTableView, Date displayDate);
	}
	
	/**
	 * Supplies the guide data and the recording actions. onDraw treats a scheduled-recording
	 * status of 0 as the case that gets the scheduled-cell graphics, and any other status falls
	 * back to the plain graphics.
	 */
	public interface ProgramInfoTableViewDataSource {
		int getNumberOfDays(ProgramInfoTableView programInfoTableView);
		Date getCurrentDate(ProgramInfoTableView programInfoTableView);
		List<ChannelInfo> getChannelInfoList(ProgramInfoTableView programInfoTableView);
		int getCurrentChannelIndex(ProgramInfoTableView programInfoTableView);
		int handleScheduledRecordingButton(ChannelInfo channelInfo, ProgramInfo programInfo);
		boolean removeScheduledRecordingButton(ChannelInfo channelInfo, ProgramInfo programInfo);
		boolean isScheduledRecordingProgram(ChannelInfo channelInfo, ProgramInfo programInfo);
		int getScheduledRecordingProgramStatus(ChannelInfo channelInfo, ProgramInfo programInfo);
		List<ProgramInfo> getManualScheduledRecordingProgramList();
		Map<String, ProgramInfo> getManualScheduledRecordingProgramRepeatList();
	}
	
	private ProgramInfoTableViewDelegate programInfoTableViewDelegate;
	private ProgramInfoTableViewDataSource programInfoTableViewDataSource;
	
	/**
	 * Index of the row drawn with the now-channel graphics. It stays -1, which matches no row,
	 * until the data source returns a valid list.
	 */
	private int currentChannelIndex = -1;
	
	/**
	 * The five backgrounds are built once in init and shared by every cell. A colour filter set on
	 * one while drawing therefore carries over to later cells until it is reset, which is why each
	 * draw branch sets or clears it.
	 */
	private NinePatchDrawable fullEpgProgramInfoCellNinePatchDrawable;
	
	private NinePatchDrawable fullEpgProgramInfoCellNowPgNinePatchDrawable;
	private NinePatchDrawable fullEpgProgramInfoCellNowChNinePatchDrawable;
	
	private NinePatchDrawable fullEpgProgramInfoCellScheduledNinePatchDrawable;
	private NinePatchDrawable fullEpgProgramInfoCellNowScheduledNinePatchDrawable;
	
	private int numberOfDays;
	private Date currentDate;
	private List<ChannelInfo> channelInfoList;
	
	private float tableRowHeight;
	private float tableRowWidthPerOneMinute;
	
	private int viewWidth;
	private int viewHeight;
	
	private ViewGroup descriptionLayout;
	private TextView programDescriptionTextView;
	private PopupWindow descriptionPopup;
	
	/**
	 * Set by onDraw only while isPressed is true and the touch point falls inside a cell. It is
	 * read on ACTION_UP to open the popup and then cleared.
	 */
	private ProgramInfo touchProgramInfo;
	private ChannelInfo touchChannelInfo;
	private ProgramInfo prevTouchProgramInfo;
	private ChannelInfo prevTouchChannelInfo;
	/**
	 * Touch coordinates in view-local pixels, the same space as the cell rectangles computed in
	 * onDraw, so the two can be compared directly.
	 */
	private float touchX, touchY;
	private int pastTimeGapMinutes;
	
	private ImageButton scheduleRecButton;
	
	private static final String MONDAY = "mon";
	private static final String TUESDAY = "tue";
	private static final String WEDNESDAY = "wed";
	private static final String THURSDAY = "thu";
	private static final String FRIDAY = "fri";
	private static final String SATURDAY = "sat";
	private static final String SUNDAY = "sun";
	private static final String NO_REPEAT = "norepeat";
	/**
	 * Byte value in ProgramInfo.week that marks a day as selected for repeating.
	 */
	private static final byte REPEAT_SELECTED = 1;
	
	/**
	 * Posted on ACTION_DOWN and removed on release or cancel. A touch released within its delay
	 * never sets isPressed, so no cell is recorded and no popup opens.
	 */
	private Runnable setPressedRunnable;
	private boolean isPressed;
	
	/**
	 * Pixels per dp. It is read here because the View superclass constructor has already run, so
	 * getResources works.
	 */
	private float density = getResources().getDisplayMetrics().density;
	
	/**
	 * Reused on every draw and filled by getLocalVisibleRect, so only on-screen rows and minutes
	 * are drawn.
	 */
	Rect visibleRect = new Rect();
	Paint paint = new Paint();
	/**
	 * Reset in each onDraw to the midnight that serves as minute 0 of the horizontal axis.
	 */
	private Calendar todayCalendar = Calendar.getInstance();
	
	/**
	 * Day of year at the left edge of the visible area. Starting at -1 makes the first draw always
	 * report a day change to the delegate.
	 */
	private int displayDay = -1;
	private int channelIndex = -1;

	/**
	 * Recording state captured when the popup opens. The record button's click listener reads it
	 * to choose between adding and removing the schedule.
	 */
	boolean scheduledNow = false;
	/**
	 * Left edge of the manual-recording cell found under the touch. A value of -1 means none has
	 * been found, and the regular-cell pass checks for >= 0 before using it.
	 */
	float cellXOnManual = -1;
	float cellYOnManual = -1;
	private float cellWidthOnManual;
	private float cellHeightOnManual;

	boolean isOnManualRecording = false;
	
	public String pkgName;
	
	private boolean isManualRecordShowing = false;
	/**
	 * Closes the description popup when a recording-list-changed broadcast arrives with
	 * fullepgShown set to true.
	 */
	public BroadcastReceiver mReceiver;


	public ProgramInfoTableView(Context context) {
		super(context);
		init(context);


		// Registration comes after init because init is what creates mReceiver.
		IntentFilter filter = new IntentFilter("SCHEDULED_RECORDING_LIST_CHANGED");
		context.registerReceiver(mReceiver, filter);
	}

	public ProgramInfoTableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);

		IntentFilter filter = new IntentFilter("SCHEDULED_RECORDING_LIST_CHANGED");
		context.registerReceiver(mReceiver, filter);
	}
	
	public ProgramInfoTableView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);

		IntentFilter filter = new IntentFilter("SCHEDULED_RECORDING_LIST_CHANGED");
		context.registerReceiver(mReceiver, filter);
	}
	
	public void setProgramInfoTableViewDataSource(
			ProgramInfoTableViewDataSource programInfoTableViewDataSource) {
		this.programInfoTableViewDataSource = programInfoTableViewDataSource;
	}
	
	public void setProgramInfoTableViewDelegate(
			ProgramInfoTableViewDelegate programInfoTableViewDelegate) {
		this.programInfoTableViewDelegate = programInfoTableViewDelegate;
	}
	
	/**
	 * Builds the shared drawing resources and the popup content once per view. Each bitmap keeps
	 * its nine-patch chunk so the cell background stretches to any cell size.
	 */
	private void init(Context context) {
		Resources res = getResources();
		Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.fullepg_program_info_cell);
		byte[] chunk = bitmap.getNinePatchChunk();
		fullEpgProgramInfoCellNinePatchDrawable = new NinePatchDrawable(res, bitmap, chunk, new Rect(), null);
		
		bitmap = BitmapFactory.decodeResource(res, R.drawable.fullepg_program_info_cell_now_pg);
		chunk = bitmap.getNinePatchChunk();
		fullEpgProgramInfoCellNowPgNinePatchDrawable = new NinePatchDrawable(res, bitmap, chunk, new Rect(), null);
		
		bitmap = BitmapFactory.decodeResource(res, R.drawable.fullepg_program_info_cell_now_ch);
		chunk = bitmap.getNinePatchChunk();
		fullEpgProgramInfoCellNowChNinePatchDrawable = new NinePatchDrawable(res, bitmap, chunk, new Rect(), null);
		
		bitmap = BitmapFactory.decodeResource(res, R.drawable.fullepg_program_cell_rec_ch);
		chunk = bitmap.getNinePatchChunk();
		fullEpgProgramInfoCellScheduledNinePatchDrawable = new NinePatchDrawable(res, bitmap, chunk, new Rect(), null);
		
		bitmap = BitmapFactory.decodeResource(res, R.drawable.fullepg_program_now_cell_rec_ch);
		chunk = bitmap.getNinePatchChunk();
		fullEpgProgramInfoCellNowScheduledNinePatchDrawable = new NinePatchDrawable(res, bitmap, chunk, new Rect(), null);
		
		// Inflated once and reused for every popup, so showDescriptionPopup has to detach it from
		// its previous parent before giving it to a new window.
		descriptionLayout = (ViewGroup) inflate(getContext(), R.layout.fullepg_description, null);
		programDescriptionTextView = (TextView) descriptionLayout.findViewById(R.id.programDescription);
		programDescriptionTextView.setMovementMethod(new ScrollingMovementMethod());
		scheduleRecButton = (ImageButton)descriptionLayout.findViewById(R.id.scheduleRecButton);
		// Compared in showDescriptionPopup to decide whether the record button is shown at all.
		pkgName = context.getPackageName();
		System.out.println("pkgName = "+pkgName);

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Both the action and the extra must match, so a broadcast without fullepgShown
				// leaves an open popup in place.
				if(intent.getAction().equals("SCHEDULED_RECORDING_LIST_CHANGED")) {
					if(intent.getBooleanExtra("fullepgShown", false)){						
						if (descriptionPopup != null && descriptionPopup.isShowing()){							
							descriptionPopup.dismiss();
						}
					}
					
				}
			}
		};
	}
	
	/**
	 * Caches the day count, current time, channel list and current channel index. It returns true
	 * only when the day count is positive, the date is non-null and the list is non-null;
	 * otherwise currentChannelIndex keeps its old value.
	 */
	private boolean retrieveProgramInfoTableDataFromDataSource() {
		boolean retVal = false;
		
		Log.d(TAG, new Throwable().getStackTrace()[0].getMethodName());
		
		if (programInfoTableViewDataSource != null) {
			numberOfDays = programInfoTableViewDataSource.getNumberOfDays(this);
			currentDate = programInfoTableViewDataSource.getCurrentDate(this);
			if (numberOfDays > 0 && currentDate != null){
				channelInfoList = programInfoTableViewDataSource.getChannelInfoList(this);

				if ( channelInfoList != null ) {
					currentChannelIndex = programInfoTableViewDataSource.getCurrentChannelIndex(this);
					retVal = true;
				}
			}
		}
		
		return retVal;
	}
	
	/**
	 * Caches the three layout values. It returns false without touching them when no delegate is
	 * set, so they stay 0.
	 */
	private boolean retrieveProgramInfoTableUIParamsFromDelegate() {
		boolean retVal = false;
		
		Log.d(TAG, new Throwable().getStackTrace()[0].getMethodName());
		
		if (programInfoTableViewDelegate != null){
			tableRowHeight = programInfoTableViewDelegate.getTableRowHeight(this);
			tableRowWidthPerOneMinute = programInfoTableViewDelegate.getTableRowWidthPerOneMinute(this);
			pastTimeGapMinutes = programInfoTableViewDelegate.getPastTimeGapMinutes(this);

			retVal = true;
		}
		
		return retVal;
	}
	
	/**
	 * Refetches the data and redraws. It does not remeasure, so a change in the number of channels
	 * or days does not change the view size.
	 */
	public void reloadData() {
		retrieveProgramInfoTableDataFromDataSource();
		invalidate();
	}
	
	public void refreshView() {
		invalidate();
	}

	/**
	 * Ellipsizes the text to the given width and centres it vertically in a box of the given
	 * height. For height 32, ascent -12 and descent 4, the text is 16 tall, so the baseline is y +
	 * (32-16)/2 + 12 = y + 20.
	 */
	private void drawTextCenterVertically(String text, float x, float y, float width, float height, Canvas canvas, Paint p) {
		TextPaint tp = new TextPaint(p);
		text = (String) TextUtils.ellipsize(text, tp, width, TextUtils.TruncateAt.END);
		canvas.drawText(text, x, y+(height-(p.descent()-p.ascent()))/2-p.ascent(), p);
	}
	/**
	 * Builds and shows a modal popup for one programme. It reads touchChannelInfo, so it must run
	 * while that still holds the channel of the touched cell.
	 */
	private void showDescriptionPopup(final ProgramInfo programInfo) {
		// Detaching is needed because the shared layout may still belong to the previous popup,
		// and a view with a parent cannot be added to another one.
		ViewGroup currentViewGroup = (ViewGroup) descriptionLayout.getParent();
		if (currentViewGroup != null) {
			currentViewGroup.removeView(descriptionLayout);
		}
		
		// Produces the name, then the start and end times in 24-hour kk:mm form, a blank line, and
		// the description.
		String descriptionStr = String.format("%s\n%s~%s\n\n%s", programInfo.programName,
			(String)DateFormat.format("kk:mm", programInfo.startDate),
			(String)DateFormat.format("kk:mm", programInfo.endDate),
			programInfo.programDescription);
		programDescriptionTextView.setText(descriptionStr);
		
		// Sized at 342 x 200 dp and focusable. Together with the background and outside-touchable
		// settings below, a touch outside the window dismisses it.
		descriptionPopup = new PopupWindow(descriptionLayout, (int) ( 342 * density ), (int) ( 200 * density ), true);
		descriptionPopup.setBackgroundDrawable(new BitmapDrawable());
		descriptionPopup.setOutsideTouchable(true);
		descriptionPopup.showAtLocation(this, Gravity.CENTER, 0, 0);
		// Recording state at the moment of opening decides both the button image and what the
		// button's click does.
		boolean isScheduled = programInfoTableViewDataSource.isScheduledRecordingProgram(touchChannelInfo, programInfo);
	
		if(isScheduled) {		
			scheduleRecButton.setImageResource(R.drawable.schedule_rec_on);
		} else {
			scheduleRecButton.setImageResource(R.drawable.schedule_rec_off);
		}
		scheduledNow = isScheduled;
		// Each popup installs a new listener that captures this programme, so a click acts on the
		// programme shown and not on a later touch.
		scheduleRecButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(scheduledNow) {
					programInfoTableViewDataSource.removeScheduledRecordingButton(touchChannelInfo, programInfo);
				} else {
					programInfoTableViewDataSource.handleScheduledRecordingButton(touchChannelInfo, programInfo);
				}
			}
		});
		//예약 버튼은 tivizenleowifi 패키지에서만 표시
		if(!pkgName.equals("kr.co.brirelin.tivizen.tivizenleowifi")){
			scheduleRecButton.setVisibility(View.GONE);}
		else{
			// Only programmes that start after the data source's current time get a visible
			// button. INVISIBLE keeps the button's space in the layout, while GONE above removes
			// it.
			if(programInfo.startDate.getTime() <= currentDate.getTime()) {
				scheduleRecButton.setVisibility(View.INVISIBLE);
			}else{
				scheduleRecButton.setVisibility(View.VISIBLE);				
			}			
		}
	}	
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn until retrieveProgramInfoTableDataFromDataSource has filled the list,
		// which also guarantees that currentDate is non-null below.
		if (channelInfoList == null || channelInfoList.size() <= 0){
			return;
		}
		
		this.getLocalVisibleRect(visibleRect);
		
		paint.setAntiAlias(true);
		// Minute 0 of the x axis is the midnight of the day containing currentDate minus the gap.
		// For 00:30 with a 60-minute gap, that is the previous day's midnight.
		todayCalendar.setTime(currentDate);
		todayCalendar.add(Calendar.MINUTE, - pastTimeGapMinutes);
		todayCalendar.set(Calendar.MINUTE, 0);
		todayCalendar.set(Calendar.HOUR_OF_DAY, 0);
		todayCalendar.set(Calendar.SECOND, 0);

		final Calendar visibleStartCalendar  = Calendar.getInstance();
		visibleStartCalendar.setTime(currentDate);
		visibleStartCalendar.add(Calendar.MINUTE, - pastTimeGapMinutes);
		// Minutes from that midnight to the left edge of the time axis. For a current time of
		// 10:30 and a gap of 60, this is 570, and cells that start earlier are clipped to begin
		// there.
		final int minutesToVisibleStart = (int)(visibleStartCalendar.getTimeInMillis() - todayCalendar.getTimeInMillis()) / 60000;

		// Row indices come from dividing pixels by the row height and are clamped to the last
		// channel. With a row height of 60 and top = 130, drawing starts at row 2.
		int firstChannelIndexForDraw = Math.min((int)(visibleRect.top / tableRowHeight), channelInfoList.size() - 1);
		int lastChannelIndexForDraw = Math.min((int)(visibleRect.bottom / tableRowHeight), channelInfoList.size() - 1);
		
		int rectStartInMinutes = (int)(visibleRect.left / tableRowWidthPerOneMinute);
		int rectEndInMinutes = (int)(visibleRect.right / tableRowWidthPerOneMinute);
		
		// Date at the left edge of the visible area. Its day of year drives onDisplayDayChanged
		// and gives the day on which weekday repeats are placed.
		Date displayDate = new Date(todayCalendar.getTimeInMillis() + rectStartInMinutes * 60 * 1000);
		Calendar displayCalendar = Calendar.getInstance();
		displayCalendar.setTime(displayDate);
		int displayDayTemp = displayCalendar.get(Calendar.DAY_OF_YEAR);
		
		if ( displayDay != displayDayTemp ) {
			displayDay = displayDayTemp;
			programInfoTableViewDelegate.onDisplayDayChanged(this, displayDate);
		}
		
		ChannelInfo channelInfo;
		//Manual 녹화 
		List<ProgramInfo> manualProgramInfoList = programInfoTableViewDataSource.getManualScheduledRecordingProgramList();
		Comparator<ProgramInfo> comparator = new Comparator<ProgramInfo>(){
			@Override
			public int compare(ProgramInfo program1, ProgramInfo program2){
				Date time1 = program1.startDate;
				Date time2 = program2.startDate;
				return time1.compareTo(time2);
			}
		};
		if(manualProgramInfoList != null) {
			Collections.sort(manualProgramInfoList, comparator);
		}
		// Each visible row gets three steps: a search for a manual cell under the touch, then the
		// regular cells, then the manual cells painted on top.
		for (int j = firstChannelIndexForDraw; j <= lastChannelIndexForDraw; j++) {
			channelInfo = channelInfoList.get(j);
			List<ProgramInfo> programInfoList = channelInfo.programInfoList;

			// The search only records where a manual cell covers the touch. The regular-cell pass
			// below uses it so that the regular cell underneath is not also highlighted.
			if(isPressed) {
				if(manualProgramInfoList != null) {
					for(int k=0; k < manualProgramInfoList.size(); k++){
						ProgramInfo temp = manualProgramInfoList.get(k);
						int startInMinutes = (int)(temp.startDate.getTime() - todayCalendar.getTimeInMillis()) / 60000;
						int endInMinutes = (int)(temp.endDate.getTime() - todayCalendar.getTimeInMillis()) / 60000;
	
						StringBuilder week = new StringBuilder();
						if(temp.week != null) {
							week = checkWeekDate(temp);
						} else {
							week.append(NO_REPEAT);
						}
						GregorianCalendar calendarTemp = new GregorianCalendar();
						calendarTemp.setTime(temp.startDate);
						GregorianCalendar todayCalendarTemp = new GregorianCalendar();
						// For a repeating entry, the candidate start is the visible day at the
						// entry's hour and minute. The day's weekday name is what is matched
						// against the repeat set.
						todayCalendarTemp.setTime(displayDate);
						todayCalendarTemp.set(Calendar.HOUR_OF_DAY, calendarTemp.get(Calendar.HOUR_OF_DAY));
						todayCalendarTemp.set(Calendar.MINUTE, calendarTemp.get(Calendar.MINUTE));
						String todayWeek = switchWeekDayToString(todayCalendarTemp);
						String weekDate = null;
						
						// Non-repeating entries keep their own start. Repeating entries are moved
						// to the visible day when that weekday is selected and are skipped
						// otherwise.
						if(week != null) {
							weekDate = week.toString();							
							if(weekDate.equals(NO_REPEAT)) {
								week.replace(0, week.length() - 1, NO_REPEAT);					
							} else {
								if(weekDate.contains(todayWeek)){
									startInMinutes = (int)((todayCalendarTemp.getTimeInMillis() - todayCalendar.getTimeInMillis()) / 60000);
								} else {
									continue;
								}								
							}
						} else {
							week.replace(0, week.length() - 1, NO_REPEAT);					
						}
						int durationTemp = (int)(temp.endDate.getTime() - temp.startDate.getTime()) / 60000;
						
						// endInMinutes becomes the start plus the original duration, so an entry
						// moved to the visible day keeps its length.
						if(!week.equals(NO_REPEAT)) {
							endInMinutes = startInMinutes + durationTemp;
						}
						// Only entries that end after the left edge count. Because the list is in
						// start order, the first entry that starts past the right edge ends the
						// search.
						if (endInMinutes > rectStartInMinutes){
							if (startInMinutes >= rectEndInMinutes){
								break;
							}
	
							if (startInMinutes < minutesToVisibleStart){
								durationTemp -= minutesToVisibleStart - startInMinutes;
								startInMinutes = minutesToVisibleStart;
							}
	
							float cellX = tableRowWidthPerOneMinute * startInMinutes;
							float cellY = tableRowHeight * j;
							float cellWidth = tableRowWidthPerOneMinute * durationTemp;
							float cellHeight = tableRowHeight;
							// A match needs both the channel name of this row and the touch point
							// inside the cell. The cell height is not stored, which is why the
							// regular pass reuses its own row height.
							if(temp.channelName.equals(channelInfo.channelName)) {
								if (touchX >= cellX && touchX < cellX + cellWidth &&
										touchY >= cellY && touchY < cellY + cellHeight) {
									cellXOnManual = cellX;
									cellYOnManual = cellY;
									cellWidthOnManual = cellWidth;
									break;
								}
							}
						}
					}
				}
			}
			
			// The regular pass assumes each channel's programmes are in start order, since it
			// stops at the first one that starts past the right edge.
			for (int k = 0; k < programInfoList.size(); k++) {
				ProgramInfo temp = programInfoList.get(k);

				int startInMinutes = (int)(temp.startDate.getTime() - todayCalendar.getTimeInMillis()) / 60000;
				int endInMinutes = (int)(temp.endDate.getTime() - todayCalendar.getTimeInMillis()) / 60000;
				
				if (endInMinutes > rectStartInMinutes){

					if (startInMinutes >= rectEndInMinutes){
						break;
					}
					
					// The duration is taken before clipping. Reducing it by the clipped minutes
					// keeps the cell's right edge at the programme's real end.
					int durationTemp = (int) (temp.endDate.getTime() - temp.startDate.getTime()) / 60000;

					boolean isCurrentProgram = false;
					// Only the current channel can have a current programme: one whose start is at
					// or before currentDate and whose end is after it.
					if (j == currentChannelIndex) {
						if (temp.startDate.getTime() <= currentDate.getTime() && currentDate.getTime() < temp.endDate.getTime()){
							isCurrentProgram = true;
						}
					}

					if (startInMinutes < minutesToVisibleStart){
						durationTemp -= minutesToVisibleStart - startInMinutes;
						startInMinutes = minutesToVisibleStart;
					}

					float cellX = tableRowWidthPerOneMinute * startInMinutes;
					float cellY = tableRowHeight * j;
					float cellWidth = tableRowWidthPerOneMinute * durationTemp;
					float cellHeight = tableRowHeight;

					// The background is picked first by now-programme, then now-channel, then
					// other channel. A scheduled recording then switches to the scheduled graphics
					// only when it is not the current programme and its status is 0.
					NinePatchDrawable cellNinePatchDrawable;
					if (isCurrentProgram) {
						cellNinePatchDrawable = fullEpgProgramInfoCellNowPgNinePatchDrawable;
					} else {
						if (j == currentChannelIndex) { //NOW CHANNEL
							cellNinePatchDrawable = fullEpgProgramInfoCellNowChNinePatchDrawable;
						} else { //other channel
							cellNinePatchDrawable = fullEpgProgramInfoCellNinePatchDrawable;
						}
					}
					
					if (programInfoTableViewDataSource.isScheduledRecordingProgram(channelInfo, temp)) {
						if (isCurrentProgram) {
							cellNinePatchDrawable = fullEpgProgramInfoCellNowPgNinePatchDrawable;
						} else {
							if (j == currentChannelIndex) { //NOW CHANNEL
								
								if( programInfoTableViewDataSource.getScheduledRecordingProgramStatus(channelInfo, temp) == 0 ) {
									cellNinePatchDrawable = fullEpgProgramInfoCellNowScheduledNinePatchDrawable;
								} else {
									cellNinePatchDrawable = fullEpgProgramInfoCellNowChNinePatchDrawable;
								}
								
							} else { //other channel
								if( programInfoTableViewDataSource.getScheduledRecordingProgramStatus(channelInfo, temp) == 0 ) {
									cellNinePatchDrawable = fullEpgProgramInfoCellScheduledNinePatchDrawable;
								} else {
									cellNinePatchDrawable = fullEpgProgramInfoCellNinePatchDrawable;
								}
							}
						}
					}
					
					// Highlighting darkens the background with a multiply filter. When a manual
					// cell recorded above covers the touch, the regular cell stays unfiltered and
					// is not recorded as touched, so the manual cell drawn later takes the touch.
					if(isPressed) {
						if (touchX >= cellX && touchX < cellX + cellWidth &&
								touchY >= cellY && touchY < cellY + cellHeight) {
							if(cellXOnManual >= 0 && cellYOnManual >= 0 && cellWidthOnManual >= 0) {
								if (touchX >= cellXOnManual && touchX < cellXOnManual + cellWidthOnManual &&
										touchY >= cellYOnManual && touchY < cellYOnManual + cellHeight) {
									cellNinePatchDrawable.setColorFilter(null);
								} else {
									touchProgramInfo = temp;
									touchChannelInfo = channelInfo;
									PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(0xff999999, PorterDuff.Mode.MULTIPLY);
									cellNinePatchDrawable.setColorFilter(colorFilter);
								}
							} else {
								touchProgramInfo = temp;
								touchChannelInfo = channelInfo;
								PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(0xff999999, PorterDuff.Mode.MULTIPLY);
								cellNinePatchDrawable.setColorFilter(colorFilter);
							}
						} else {
							cellNinePatchDrawable.setColorFilter(null);
						}
					} else {
						cellNinePatchDrawable.setColorFilter(null);
					}
					// Bounds are truncated to whole pixels, so neighbouring cells can differ by
					// one pixel at their shared edge.
					cellNinePatchDrawable.setBounds((int) (cellX), (int) cellY,
							(int) (cellX + cellWidth), (int) (cellY + cellHeight));
					cellNinePatchDrawable.draw(canvas);

					if (isCurrentProgram) {
						paint.setColor(Color.argb(255, 18, 46, 66));
					} else {
						paint.setColor(Color.argb(255, 108, 152, 174));
					}
					// The small date and time line sits 8 dp inside the cell in a 12 dp band. The
					// name goes in a 32 dp band starting 20 dp down, and both are ellipsized to
					// the cell width minus 16 dp.
					paint.setTextSize(11 * density);
					drawTextCenterVertically((String) DateFormat.format("MM/dd kk:mm", temp.startDate),
						(cellX + 8 * density), (cellY + 8 * density), (cellWidth - 16 * density),
						(12 * density), canvas, paint);
					if (isCurrentProgram) {
						paint.setColor(Color.argb(255, 18, 46, 66));
					} else {
						paint.setColor(Color.argb(255, 200, 200, 200));
					}
					paint.setTextSize(14 * density);
					drawTextCenterVertically(temp.programName, (cellX + 8 * density),
						(cellY + 20 * density), (cellWidth - 16 * density), (32 * density),
						canvas, paint);
				}
			}
			
			// The manual pass paints scheduled manual recordings over this row's regular cells,
			// using the same weekday placement as the search above.
			if(manualProgramInfoList != null) {

				for(int k=0; k < manualProgramInfoList.size(); k++){
					ProgramInfo temp = manualProgramInfoList.get(k);
					int startInMinutes = (int)(temp.startDate.getTime() - todayCalendar.getTimeInMillis()) / 60000;
					int endInMinutes = (int)(temp.endDate.getTime() - todayCalendar.getTimeInMillis()) / 60000;

					StringBuilder week = new StringBuilder();

					if(temp.week != null) {
						week = checkWeekDate(temp);
					} else {
						week.append(NO_REPEAT);
					}
					GregorianCalendar calendarTemp = new GregorianCalendar();
					calendarTemp.setTime(temp.startDate);
					GregorianCalendar todayCalendarTemp = new GregorianCalendar();
					todayCalendarTemp.setTime(displayDate);
					todayCalendarTemp.set(Calendar.HOUR_OF_DAY, calendarTemp.get(Calendar.HOUR_OF_DAY));
					todayCalendarTemp.set(Calendar.MINUTE, calendarTemp.get(Calendar.MINUTE));
					String todayWeek = switchWeekDayToString(todayCalendarTemp);
					if(week != null) {
						String weekDate = week.toString();							
						if(weekDate.equals(NO_REPEAT)) {
							week.replace(0, week.length() - 1, NO_REPEAT);					
						} else {
							if(weekDate.contains(todayWeek)){
								startInMinutes = (int)((todayCalendarTemp.getTimeInMillis() - todayCalendar.getTimeInMillis()) / 60000);
							} else {
								continue;
							}								
						}
					} else {
						week.replace(0, week.length() - 1, NO_REPEAT);					
					}
					int durationTemp = (int)(temp.endDate.getTime() - temp.startDate.getTime()) / 60000;
					
					if(!week.equals(NO_REPEAT)) {
						endInMinutes = startInMinutes + durationTemp;
					}
					// 화면 범위 밖의 수동 예약은 건너뜀
					if ((endInMinutes <= rectStartInMinutes) || (startInMinutes >= rectEndInMinutes)){
						continue;
					}
					
					// A non-repeating entry is current when currentDate falls between its start
					// and end. A repeating one counts as current once its start on the visible day
					// has passed.
					boolean isCurrentProgram = false;

					if(week == null || week.toString().startsWith(NO_REPEAT)) {
						if (j == currentChannelIndex) {
							if (temp.startDate.getTime() <= currentDate.getTime() && currentDate.getTime() < temp.endDate.getTime()){
								isCurrentProgram = true;
							}
						}
					} else {
						if (j == currentChannelIndex) {
						
							if(todayCalendarTemp.getTimeInMillis() <= currentDate.getTime()){
								isCurrentProgram = true;
							}
						}
					}

					if (startInMinutes < minutesToVisibleStart){
						durationTemp -= minutesToVisibleStart - startInMinutes;
						startInMinutes = minutesToVisibleStart;
					}

					float cellX = tableRowWidthPerOneMinute * startInMinutes;
					float cellY = tableRowHeight * j;
					float cellWidth = tableRowWidthPerOneMinute * durationTemp;
					float cellHeight = tableRowHeight;

					// program info cell
					NinePatchDrawable cellNinePatchDrawable;
					// Drawn only for this row's channel, when scheduled and not current, and with
					// status 0; any other status skips the entry. A solid fill under the
					// nine-patch hides the regular cell already drawn at that spot.
					if (temp.channelName.equals(channelInfo.channelName) &&
							programInfoTableViewDataSource.isScheduledRecordingProgram(channelInfo, temp) && !isCurrentProgram) {
							
						//currentChannel
						if (j == currentChannelIndex) {
							if( programInfoTableViewDataSource.getScheduledRecordingProgramStatus(channelInfo, temp) == 0 ) {
								cellNinePatchDrawable = fullEpgProgramInfoCellNowScheduledNinePatchDrawable;
							} else {
								continue;
							} 
						} else { //otherchannel
							if( programInfoTableViewDataSource.getScheduledRecordingProgramStatus(channelInfo, temp) == 0 ) {
								cellNinePatchDrawable = fullEpgProgramInfoCellScheduledNinePatchDrawable;
							} else {
								continue;
							}
						}
						// Highlighting here does not check the manual cell recorded earlier. It
						// simply takes the touch whenever the point is inside this cell.
						if(isPressed) {
							if (touchX >= cellX && touchX < cellX + cellWidth &&
									touchY >= cellY && touchY < cellY + cellHeight) {
								touchProgramInfo = temp;
								touchChannelInfo = channelInfo;
								PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(0xff999999, PorterDuff.Mode.MULTIPLY);
								cellNinePatchDrawable.setColorFilter(colorFilter);
							} else {
								cellNinePatchDrawable.setColorFilter(null);
							}
						} else {
							cellNinePatchDrawable.setColorFilter(null);
						}
						cellNinePatchDrawable.setBounds((int)cellX, (int)cellY, (int)(cellX + cellWidth), (int)(cellY + cellHeight));

						int left = (int) cellX;
						int top = (int) cellY;
						int right = (int)(cellX + cellWidth);
						int bottom = (int)(cellY + cellHeight);

						paint.setColor(0xff212121);
						paint.setStyle(Paint.Style.FILL);
						canvas.drawRect(left,top,right,bottom,paint);

						cellNinePatchDrawable.draw(canvas);

						// The time line uses one fixed colour. Only the name colour depends on
						// isCurrentProgram, and only cells that are not current reach this point.
						paint.setColor(Color.argb(255, 108, 152, 174));
					
						paint.setTextSize(11 * density);
						drawTextCenterVertically((String) DateFormat.format("MM/dd kk:mm", temp.startDate),
							(cellX + 8 * density), (cellY + 8 * density), (cellWidth - 16 * density),
							(12 * density), canvas, paint);
						if (isCurrentProgram) {
							paint.setColor(Color.argb(255, 18, 46, 66));
						} else {
							paint.setColor(Color.argb(255, 200, 200, 200));
						}
						paint.setTextSize(14 * density);
						drawTextCenterVertically(temp.programName, (cellX + 8 * density),
							(cellY + 20 * density), (cellWidth - 16 * density), (32 * density),
							canvas, paint);
					}
				}
			}
		}
	}

	/**
	 * Turns the seven repeat bytes, indexed 0 for Sunday through 6 for Saturday, into the
	 * concatenated three-letter names. For {0,1,1,0,0,0,0} it gives " montue", for {1,0,0,0,0,0,1}
	 * it gives "sunsat", and with none set it gives "norepeat". The array needs at least seven
	 * entries.
	 */
	public StringBuilder checkWeekDate(ProgramInfo programInfo) {
		StringBuilder week = new StringBuilder();
		if(programInfo.week[0] == REPEAT_SELECTED) {
			week.append(SUNDAY);
		}
		if(programInfo.week[1] == REPEAT_SELECTED) {
			if(week.length() == 0) {
				week.append(" ");
			}			
			week.append(MONDAY);
		}
		if(programInfo.week[2] == REPEAT_SELECTED) {
			if(week.length() == 0) {
				week.append(" ");
			}			
			week.append(TUESDAY);
		}
		if(programInfo.week[3] == REPEAT_SELECTED) {
			if(week.length() == 0) {
				week.append(" ");
			}			
			week.append(WEDNESDAY);
		}
		if(programInfo.week[4] == REPEAT_SELECTED) {
			if(week.length() == 0) {
				week.append(" ");
			}			
			week.append(THURSDAY);
		}
		if(programInfo.week[5] == REPEAT_SELECTED) {
			if(week.length() == 0) {
				week.append(" ");
			}			
			week.append(FRIDAY);
		}
		if(programInfo.week[6] == REPEAT_SELECTED) {
			if(week.length() == 0) {
				week.append(" ");
			}			
			week.append(SATURDAY);
		}
		if(week.length() == 0) {
			week.append(NO_REPEAT);
		}
		
		return week;
	}

	/**
	 * Maps Calendar.DAY_OF_WEEK values 1 to 7 (Sunday to Saturday) to the same names used by
	 * checkWeekDate, so the contains check in onDraw matches them.
	 */
	public String switchWeekDayToString(Calendar calendar)
	{
		String weekday = null;
		switch(calendar.get(Calendar.DAY_OF_WEEK)){
			case 1:
				weekday = SUNDAY;
				break;
			case 2:
				weekday = MONDAY;
				break;
			case 3:
				weekday = TUESDAY;
				break;
			case 4:
				weekday = WEDNESDAY;
				break;
			case 5:
				weekday = THURSDAY;
				break;
			case 6:
				weekday = FRIDAY;
				break;
			case 7:
				weekday = SATURDAY;
				break;
		}
		return weekday;
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Layout values are fetched only while one of them is still 0, so later changes in the
		// delegate are not picked up here.
		if (programInfoTableViewDelegate != null){
			if (tableRowHeight == 0 || tableRowWidthPerOneMinute == 0){
				retrieveProgramInfoTableUIParamsFromDelegate();
			}
		}
		if (programInfoTableViewDataSource != null){
			if (channelInfoList == null){
				if (retrieveProgramInfoTableDataFromDataSource()){
					// One full day of width per day, plus one extra day. At 2 px per minute and 7
					// days this gives 2 * 1440 * 8 = 23040 px; the height is one row per channel.
					viewWidth = (int) (tableRowWidthPerOneMinute * 60*24 * (1 + numberOfDays));
					viewHeight = (int) (tableRowHeight * channelInfoList.size());
				}
			}
		}
				
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
		
		// UNSPECIFIED keeps the computed size, AT_MOST caps it at the parent's limit, and EXACTLY
		// takes the parent's size.
		switch (widthSpecMode) {
			case MeasureSpec.UNSPECIFIED:
				break;
			case MeasureSpec.AT_MOST:
				viewWidth = Math.min(widthSpecSize, viewWidth);
				break;
			case MeasureSpec.EXACTLY:
				viewWidth = widthSpecSize;
				break;
		}

		switch (heightSpecMode) {
			case MeasureSpec.UNSPECIFIED:
				break;
			case MeasureSpec.AT_MOST:
				viewHeight = Math.min(heightSpecSize, viewHeight);
				break;
			case MeasureSpec.EXACTLY:
				viewHeight = heightSpecSize;
				break;
		}

		setMeasuredDimension(viewWidth, viewHeight);
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the first pointer's down, up and cancel are handled. Moves are ignored, so the
		// touched cell stays tied to the down position.
		final int action = MotionEventCompat.getActionMasked(event);
		
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			touchX = event.getX();
			touchY = event.getY();
			// Pressed state starts after 100 ms, and the redraw it triggers is what finds and
			// highlights the cell under the finger.
			setPressedRunnable = new Runnable(){
				@Override
				public void run(){
					isPressed = true;
					invalidate();
				}
			};
			postDelayed(setPressedRunnable, 100);
			break;
		// No break here: after the popup opens, control falls through so that the cancel cleanup
		// also runs on release.
		case MotionEvent.ACTION_UP:
			if (touchProgramInfo != null && touchChannelInfo != null) {
				showDescriptionPopup(touchProgramInfo);
			}
		case MotionEvent.ACTION_CANCEL:
			if (touchProgramInfo != null) {
				prevTouchProgramInfo = touchProgramInfo;
			}
			if (touchChannelInfo != null) {
				prevTouchChannelInfo = touchChannelInfo;
			}
			// The channel is not cleared here, so touchChannelInfo keeps the last touched channel.
			// That is the value showDescriptionPopup reads for the record button.
			touchProgramInfo = null;
			removeCallbacks(setPressedRunnable);
			isPressed = false;
			invalidate();
			break;
		}

		// Returning true for every event keeps this view receiving the rest of each gesture,
		// including the release.
		return true;
	}
}
