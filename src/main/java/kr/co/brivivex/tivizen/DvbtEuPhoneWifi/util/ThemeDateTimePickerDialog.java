/*
 * Builds a themed, title-less dialog that holds a date picker, a 24-hour time picker, and submit,
 * cancel and accessory buttons. All views are looked up by name through BNResourceManager. The
 * constructor styles the window, inflates the layout and calls initComponents, which caches the
 * views; every other method assumes those fields are already set. Callers load values with
 * setDateOnPicker and setTimeOnPicker and show the dialog. When their OK or cancel listener fires,
 * they read the choice back through the getters or getTimeInMillis. Layout tweaks reach the
 * pickers' private spinner fields by reflection on API 15 and later.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenlavo.brengine.BREngine;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.baristar.util.BNResourceManager;

public class ThemeDateTimePickerDialog extends Dialog
{

	private TextView text_title;

	private TextView text_message;

	private Button btn_submit;

	private Button btn_cancel;

	private Button btn_accessory;

	private ImageView line_accessory;

	/**
	 * Caller-supplied handler for submit clicks; null means a click does nothing. The wrapper
	 * built in initComponents reads this field at click time, so it may be set before or after the
	 * dialog is shown.
	 */
	private View.OnClickListener okBtnClickListener = null;

	private View.OnClickListener cancelBtnClickListener = null;
	
	private DatePicker datePicker;
	
	private TimePicker timePicker;
	
	private DatePickerDialog.OnDateSetListener dateSetListener = null;

	private LinearLayout buttonsLayout;//for remove buttons

	private BREngine engine;
	
	public ThemeDateTimePickerDialog(Context context, int theme)
	{
		// The superclass must be built first. Android requires requestWindowFeature to run before
		// setContentView and throws otherwise, so the order of these steps matters.
		super(context, theme);

		// Dialog style setting
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		// While the dialog is showing, these flags keep the screen on and turn it on.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_DITHER
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		// Touches outside the window do not close the dialog; the back key is not changed here.
		setCanceledOnTouchOutside(false);


		// Dialog layout setting
		setContentView(BNResourceManager.getLayout("dlg_datetimepicker"));
		// Must run after setContentView, since findViewById only finds views in the inflated
		// layout.
		initComponents();
	}
	
	/**
	 * Caches each view and routes submit and cancel clicks through wrappers, so listeners can be
	 * swapped later with the setters. Neither wrapper dismisses the dialog, so a listener has to
	 * do that itself.
	 */
	public void initComponents(){
		text_title = (TextView) findViewById(BNResourceManager.getId("text_title"));
		text_message = (TextView) findViewById(BNResourceManager.getId("text_message"));
		btn_submit = (Button) findViewById(BNResourceManager.getId("btn_submit"));
		btn_cancel = (Button) findViewById(BNResourceManager.getId("btn_cancel"));
		line_accessory = (ImageView)findViewById(BNResourceManager.getId("line_accessory"));
		btn_accessory = (Button) findViewById(BNResourceManager.getId("btn_accessory"));
		datePicker = (DatePicker)findViewById(BNResourceManager.getId("date_picker"));
		timePicker = (TimePicker)findViewById(BNResourceManager.getId("time_picker"));
		buttonsLayout = (LinearLayout)findViewById(BNResourceManager.getId("buttons"));

		//add listener for button
		btn_submit.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				if (okBtnClickListener != null) 
				{
					okBtnClickListener.onClick(v);
				}
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				if (cancelBtnClickListener != null) 
				{
					cancelBtnClickListener.onClick(v);
				}
			}
		});

		// In 24-hour view the picker shows no AM/PM choice and getHourFromPicker returns 0 to 23.
		timePicker.setIs24HourView(true);
	}

	/**
	 * true shows only the calendar and false shows only the spinners; both branches also keep the
	 * screen on through the time picker.
	 */
	public void setDatePickerMode(boolean isCalendarOrSpinner){
		if(isCalendarOrSpinner){//true=calendar false=spinner
			datePicker.setCalendarViewShown(true);
			datePicker.setSpinnersShown(false);
			timePicker.setKeepScreenOn(true);
		} else {
			datePicker.setSpinnersShown(true);
			datePicker.setCalendarViewShown(false);
			timePicker.setKeepScreenOn(true);
		}
	}

	public void setDatePickerVisibility(int visible){
		datePicker.setVisibility(visible);
	}

	public void setOKButtonListener(View.OnClickListener onClickListener) 
	{
		okBtnClickListener = onClickListener;
	}

	public void setOKButtonVisible(boolean visible) 
	{
		if (visible) 
		{
			btn_submit.setVisibility(View.VISIBLE);
		} else 
		{
			btn_submit.setVisibility(View.GONE);
		}
	}

	public void setCancelButtonListener(View.OnClickListener onClickListener) 
	{
		cancelBtnClickListener = onClickListener;
	}

	/**
	 * The month is zero-based, as in Calendar, so a picker showing March returns 2 and the value
	 * passes straight into Calendar.set.
	 */
	public int getMonthFromPicker(){
		return datePicker.getMonth();
	}
	public int getDayFromMonth(){
		return datePicker.getDayOfMonth();
	}
	public int getYearFromPicker(){
		return datePicker.getYear();
	}
	public int getHourFromPicker(){
		return timePicker.getCurrentHour();
	}
	public int getMinuteFromPicker(){
		return timePicker.getCurrentMinute();
	}
	/**
	 * Starts from the current instant in the default time zone and overwrites year, month, day,
	 * hour and minute. Seconds and milliseconds keep the values from creation time, since this set
	 * overload leaves them alone. For example, month 2, day 5 and 14:30 on the pickers give the
	 * 5th of March at 14:30 local time.
	 */
	public long getTimeInMillis(){
		Calendar c = new GregorianCalendar();
		c.set(getYearFromPicker(), getMonthFromPicker(), getDayFromMonth(), getHourFromPicker(), getMinuteFromPicker());
		return c.getTimeInMillis();
	}

	/**
	 * Takes the year, month and day from the argument and the hour and minute from the time
	 * picker. A date at 23:10 with the picker at 07:45 gives that same day at 07:45.
	 */
	public long getTimeInMillis(Date date) {
		Calendar c2 = new GregorianCalendar();
		c2.setTime(date);
		int getyear     = c2.get(Calendar.YEAR);
		int getMonth    = c2.get(Calendar.MONTH);
		int getDay      = c2.get(Calendar.DAY_OF_MONTH);
		c2.set(getyear, getMonth, getDay, getHourFromPicker(), getMinuteFromPicker());
		return c2.getTimeInMillis();
	}

	/**
	 * The null listener means no callback fires on date changes; month is zero-based.
	 */
	public void setDateOnPicker(int year, int month, int day){
		datePicker.init(year, month, day, null);
	}
	/**
	 * Reads the date in the default time zone; HOUR_OF_DAY gives 0 to 23, which matches the
	 * 24-hour view.
	 */
	public void setTimeOnPicker(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
	}

	public void setThemeTitle(int resourceid) 
	{
		text_title.setText(resourceid);
	}

	public void setThemeTitle(String title) 
	{
		text_title.setText(title);
	}

	public void setThemeMessage(String message) 
	{
		text_message.setText(message);
	}

	/**
	 * The accessory button and its separator line are always shown or hidden together.
	 */
	public void setThemeAccessoryBtnVisible(boolean visible) 
	{
		if ( visible ) 
		{
			line_accessory.setVisibility(View.VISIBLE);
			btn_accessory.setVisibility(View.VISIBLE);
		} else 
		{
			line_accessory.setVisibility(View.GONE);
			btn_accessory.setVisibility(View.GONE);
		}
	}

	public void setThemeAccessoryBtnSettext(String text) 
	{
		btn_accessory.setText(text);
	}

	public void setThemeCancelBtnVisible(boolean visible) 
	{
		if ( visible ) 
		{
			btn_cancel.setVisibility(View.VISIBLE);
		} else 
		{
			btn_cancel.setVisibility(View.GONE);
		}
	}

	public void setThemeCancelBtnSettext(String text) 
	{
		btn_cancel.setText(text);
	}

	public void setBtn_submitText(String str){
		btn_submit.setText(str);
	}
	
	/**
	 * Portrait uses the full portrait width. Any other value gets two thirds of the landscape
	 * width, so a width of 1920 gives 1280. The height always wraps its content.
	 */
	public void setAdjustLayoutWidth(int ORIENTATION){
		if(ORIENTATION==Configuration.ORIENTATION_PORTRAIT){
			BNLogger.i("Dialog", "SCREEN: setLayout with PSW");
			getWindow().setLayout(Util.getPortraitScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			BNLogger.i("Dialog", "SCREEN: setLayout with LSW");
			getWindow().setLayout(Util.getLandscapeScreenWidth()*2/3, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}


	/**
	 * Runs only on API levels above 14. Sets height and top and bottom margins on the hour, minute
	 * and AM/PM spinners by editing their layout params in place. Any failure, such as a missing
	 * field, is caught and printed. Spinners changed before the failure keep their changes.
	 */
	public void setTimePickerHeightTopBottomMargin(int height, int marginTop, int marginBottom) {
		if(android.os.Build.VERSION.SDK_INT > 14){
			 try {
				 // the spinners are private fields of TimePicker, reached by reflection
				 Field f = TimePicker.class.getDeclaredField("mHourSpinner");
				 f.setAccessible(true);
				 View v = (View) f.get(timePicker);
				 android.view.ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
				 params.height = height;
				 params.topMargin = marginTop;
				 params.bottomMargin = marginBottom;
				 
				 f = TimePicker.class.getDeclaredField("mMinuteSpinner");
				 f.setAccessible(true);
				 v = (View) f.get(timePicker);
				 params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
				 params.height = height;
				 params.topMargin = marginTop;
				 params.bottomMargin = marginBottom;
				 
				 f = TimePicker.class.getDeclaredField("mAmPmSpinner");
				 f.setAccessible(true);
				 v = (View) f.get(timePicker);
				 params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
				 params.height = height;
				 params.topMargin = marginTop;
				 params.bottomMargin = marginBottom;
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
		}
	}
	/**
	 * Runs only on API levels above 14. The day and month spinners get only the top and bottom
	 * margins, while the height is set on the year spinner alone. A failure is caught and printed
	 * as in the time picker variant.
	 */
	public void setDatePickerHeightAndMargins(int height, int marginTop, int marginBottom, int marginLeft, int marginRight){
		if(android.os.Build.VERSION.SDK_INT > 14){
			try {
				// the spinners are private fields of DatePicker, reached by reflection
				Field f = DatePicker.class.getDeclaredField("mDaySpinner");
				 f.setAccessible(true);
				 View v = (View) f.get(datePicker);
				 android.view.ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
				 params.topMargin = marginTop;
				 params.bottomMargin = marginBottom;
				 
				 f = DatePicker.class.getDeclaredField("mMonthSpinner");
				 f.setAccessible(true);
				 v = (View) f.get(datePicker);
				 params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
				 params.topMargin = marginTop;
				 params.bottomMargin = marginBottom;
				 
				 f = DatePicker.class.getDeclaredField("mYearSpinner");
				 f.setAccessible(true);
				 v = (View) f.get(datePicker);
				 params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
				 params.height = height;
				 params.topMargin = marginTop;
				 params.bottomMargin = marginBottom;
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Applies the same padding to all four sides of both pickers.
	 */
	public void setPickersPadding(int padding){
		timePicker.setPadding(padding, padding, padding, padding);
		datePicker.setPadding(padding, padding, padding, padding);
	}

	public void setLayoutBackground(int resid){
	}
	
	//for remove buttons
	public void removeSubmitButton(){
		// Hides submit together with the divider named line inside buttonsLayout.
		btn_submit.setVisibility(View.GONE);
		((View)buttonsLayout.findViewById(BNResourceManager.getId("line"))).setVisibility(View.GONE);
	}
	/**
	 * Hides the same divider named line, plus the cancel button.
	 */
	public void removeCancelButton(){
		((View)buttonsLayout.findViewById(BNResourceManager.getId("line"))).setVisibility(View.GONE);
		((View)buttonsLayout.findViewById(BNResourceManager.getId("btn_cancel"))).setVisibility(View.GONE);
	}
	/**
	 * Hides the accessory divider and button that belong to buttonsLayout.
	 */
	public void removeAccessoryButton(){
		((View)buttonsLayout.findViewById(BNResourceManager.getId("line_accessory"))).setVisibility(View.GONE);
		((View)buttonsLayout.findViewById(BNResourceManager.getId("btn_accessory"))).setVisibility(View.GONE);
	}


	/**
	 * These return the live views, so callers can restyle or relabel them directly.
	 */
	public Button getSubmitButton() {
		return btn_submit;
	}
	public Button getCancelButton() {
		return btn_cancel;
	}
	public Button getAccessoryButton() {
		return btn_accessory;
	}
}
