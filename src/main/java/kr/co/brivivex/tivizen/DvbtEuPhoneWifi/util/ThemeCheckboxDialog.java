/*
 * Builds a dialog for picking days of the week, with a title and submit and cancel buttons, from a
 * layout looked up by name. The selection is passed as a string of seven comma-separated flags in
 * Sunday-to-Saturday order, "1" for chosen and "0" for not. setInitialChecked reads that string
 * into the seven checkboxes and getCheckedList writes it back in the same shape, so the two
 * round-trip. Tapping a day's label toggles its checkbox, and the submit and cancel buttons
 * forward to replaceable listener fields, as in the alert dialog. A helper also reports whether
 * the local calendar date at a given instant is ahead of, behind, or equal to the UTC date.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.baristar.util.BNResourceManager;

public class ThemeCheckboxDialog extends Dialog implements CompoundButton.OnCheckedChangeListener {
    /**
     * The three codes getIsGMTNegOrPos returns. POSITIVE pairs with a local date ahead of UTC and
     * NEGATIVE with one behind.
     */
    public static final int GMT_POSITIVE = 2001;
    public static final int GMT_NEGATIVE = 1999;
    public static final int GMT_UTC = 2000;
    /**
     * Flag values in the comma-separated day string. When parsing, any text other than exactly "1"
     * reads as unselected.
     */
    private static final String WEEK_SELECTED = "1";
    private static final String WEEK_UNSELECTED = "0";
    private TextView text_title;
    private Button btn_submit;
    private Button btn_cancel;
    /**
     * Unlike submit and cancel, this button gets no forwarding click handler here. Callers reach
     * it only through getAccessoryButton.
     */
    private Button btn_accessory;
    private CheckBox mon_cbox;
    private CheckBox tue_cbox;
    private CheckBox wed_cbox;
    private CheckBox thu_cbox;
    private CheckBox fri_cbox;
    private CheckBox sat_cbox;
    private CheckBox sun_cbox;

    /**
     * Labels beside the checkboxes. Touching a label toggles its box.
     */
    private TextView mon_txt;
    private TextView tue_txt;
    private TextView wed_txt;
    private TextView thu_txt;
    private TextView fri_txt;
    private TextView sat_txt;
    private TextView sun_txt;
    private TextView never_txt;

    private LinearLayout buttonsLayout;

    /**
     * Read at click time by the forwarding handlers, so these can be set before or after
     * initComponents. A null value makes the button do nothing.
     */
    private View.OnClickListener okBtnClickListener = null;
    private View.OnClickListener cancelBtnClickListener = null;

    // constructor
    public ThemeCheckboxDialog(Context context, int theme) {
        super(context, theme);

        // Must come before setContentView, because the platform rejects feature requests once
        // content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DITHER | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // keeps the dialog window from disappearing when touched anywhere outside.
        setCanceledOnTouchOutside(false);

        // The ids below are resolved by name against this layout, so every name looked up must
        // exist in it.
        setContentView(BNResourceManager.getLayout("dlg_checkbox"));


        // Needs the inflated layout, so it must stay after setContentView.
        initComponents();
    }

    public void initComponents() {

        text_title = (TextView) findViewById(BNResourceManager.getId("text_title"));

        btn_submit = (Button) findViewById(BNResourceManager.getId("btn_submit"));

        btn_cancel = (Button) findViewById(BNResourceManager.getId("btn_cancel"));

        btn_accessory = (Button) findViewById(BNResourceManager.getId("btn_accessory"));

        mon_cbox = (CheckBox) findViewById(BNResourceManager.getId("mon_cbox"));
        tue_cbox = (CheckBox) findViewById(BNResourceManager.getId("tue_cbox"));
        wed_cbox = (CheckBox) findViewById(BNResourceManager.getId("wed_cbox"));
        thu_cbox = (CheckBox) findViewById(BNResourceManager.getId("thu_cbox"));
        fri_cbox = (CheckBox) findViewById(BNResourceManager.getId("fri_cbox"));
        sat_cbox = (CheckBox) findViewById(BNResourceManager.getId("sat_cbox"));
        sun_cbox = (CheckBox) findViewById(BNResourceManager.getId("sun_cbox"));

        never_txt = (TextView) findViewById(BNResourceManager.getId("never_txt"));
        mon_txt = (TextView) findViewById(BNResourceManager.getId("mon_txt"));
        tue_txt = (TextView) findViewById(BNResourceManager.getId("tue_txt"));
        wed_txt = (TextView) findViewById(BNResourceManager.getId("wed_txt"));
        thu_txt = (TextView) findViewById(BNResourceManager.getId("thu_txt"));
        fri_txt = (TextView) findViewById(BNResourceManager.getId("fri_txt"));
        sat_txt = (TextView) findViewById(BNResourceManager.getId("sat_txt"));
        sun_txt = (TextView) findViewById(BNResourceManager.getId("sun_txt"));

        // buttons layout
        buttonsLayout = (LinearLayout) findViewById(BNResourceManager.getId("buttons"));

        // listeners
        btn_submit.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (okBtnClickListener != null) {
                    okBtnClickListener.onClick(v);
                }
            }

        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (cancelBtnClickListener != null) {
                    cancelBtnClickListener.onClick(v);
                }
            }
        });

        // Runs last, so every checkbox and label field is already assigned when its listener is
        // attached.
        setViewListeners();
    }

    private void setViewListeners() {
        // Box state is read on demand by getCheckedList rather than tracked as each box changes.
        mon_cbox.setOnCheckedChangeListener(this);
        tue_cbox.setOnCheckedChangeListener(this);
        wed_cbox.setOnCheckedChangeListener(this);
        thu_cbox.setOnCheckedChangeListener(this);
        fri_cbox.setOnCheckedChangeListener(this);
        sat_cbox.setOnCheckedChangeListener(this);
        sun_cbox.setOnCheckedChangeListener(this);

        mon_txt.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Toggles once per press, on the down event only, so the matching up event does
                // not toggle the box back.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setCheckboxChecked(mon_cbox);
                }
                // Returns true for every event, so the label consumes the whole gesture and no
                // other view under it reacts.
                return true;
            }
        });

        tue_txt.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setCheckboxChecked(tue_cbox);
                }
                return true;
            }
        });

        wed_txt.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setCheckboxChecked(wed_cbox);
                }
                return true;
            }
        });

        thu_txt.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setCheckboxChecked(thu_cbox);
                }
                return true;
            }
        });

        fri_txt.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setCheckboxChecked(fri_cbox);
                }
                return true;
            }
        });

        sat_txt.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setCheckboxChecked(sat_cbox);
                }
                return true;
            }
        });

        sun_txt.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setCheckboxChecked(sun_cbox);
                }
                return true;
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    /**
     * Toggles the box rather than forcing it on: a checked box becomes unchecked and an unchecked
     * one becomes checked.
     */
    public void setCheckboxChecked(CheckBox box) {
        if (box.isChecked()) {
            box.setChecked(false);
        } else {
            box.setChecked(true);
        }
    }

    /**
     * Compares the calendar date of one instant (year, then month, then day) in the default time
     * zone and in UTC. Only the date is compared, so an offset that leaves both on the same day
     * still yields GMT_UTC. For example, 02:00 on the 10th at UTC+9 is 17:00 on the 9th in UTC;
     * the UTC day is smaller, so the result is GMT_POSITIVE.
     */
    public int getIsGMTNegOrPos(Date date) {
        /* returns 1999 if the current date is behind UTC, 2000 if the current date is same to UTC, and 2001 if the current date is ahead of UTC. */

        GregorianCalendar calendar = new GregorianCalendar(TimeZone.getDefault());
        calendar.setTime(date);
        int year_1st = calendar.get(Calendar.YEAR);
        int month_1st = calendar.get(Calendar.MONTH);
        int day_1st = calendar.get(Calendar.DAY_OF_MONTH);

        GregorianCalendar calendar2 = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // The same instant in milliseconds, read back in UTC, so any difference comes only from
        // the zone offset.
        calendar2.setTimeInMillis(calendar.getTimeInMillis());
        int year_2nd = calendar2.get(Calendar.YEAR);
        int month_2nd = calendar2.get(Calendar.MONTH);
        int day_2nd = calendar2.get(Calendar.DAY_OF_MONTH);

        int isPosOrNeg;

        // The year is checked first so a change across New Year is judged correctly. For example,
        // 31 December local against 1 January UTC gives a larger UTC year and so GMT_NEGATIVE,
        // even though the month and day numbers point the other way.
        if (year_2nd != year_1st) {
            if (year_2nd > year_1st) // Behind UTC
                isPosOrNeg = GMT_NEGATIVE;
            else
                isPosOrNeg = GMT_POSITIVE;
        } else {
            // Check month
            if (month_2nd != month_1st) {
                // Reached only when the years match. For example, 30 April local against 1 May UTC
                // gives a larger UTC month and so GMT_NEGATIVE.
                if (month_2nd > month_1st)
                    isPosOrNeg = GMT_NEGATIVE;
                else
                    isPosOrNeg = GMT_POSITIVE;
            } else {
                //Check day
                if (day_2nd != day_1st) {
                    // The day number decides only when both the year and the month match.
                    if (day_2nd > day_1st) // Day in UTC is a day ahead
                        isPosOrNeg = GMT_NEGATIVE;
                    else
                        isPosOrNeg = GMT_POSITIVE;
                } else {
                    isPosOrNeg = GMT_UTC; // the date is same to UTC.
                }
            }
        }

        return isPosOrNeg;

    }

    /**
     * Sets all seven boxes to the same state; passing false yields "0,0,0,0,0,0,0" from
     * getCheckedList.
     */
    public void setWeekBoxChecked(boolean flag) {
        mon_cbox.setChecked(flag);
        tue_cbox.setChecked(flag);
        wed_cbox.setChecked(flag);
        thu_cbox.setChecked(flag);
        fri_cbox.setChecked(flag);
        sat_cbox.setChecked(flag);
        sun_cbox.setChecked(flag);
    }

    public void setLayoutBackground(int color) {
        // Looked up by name on every call. The argument is a packed ARGB colour int, not a
        // resource id.
        LinearLayout mLayout = (LinearLayout) findViewById(BNResourceManager.getId("checkbox_layout"));
        mLayout.setBackgroundColor(color);
    }

    /**
     * Expects at least seven fields, with index 0 as Sunday and 6 as Saturday; for example,
     * "1,0,0,0,0,0,1" checks only Sunday and Saturday. A shorter string throws
     * ArrayIndexOutOfBoundsException after the boxes already read have been set. Fields past the
     * seventh are ignored, and a flag with surrounding spaces reads as unselected.
     */
    public void setInitialChecked(String checkedList) {
        // if checkedList is null, do nothing.

        if (checkedList != null) {

            // split drops trailing empty strings, so "1,1,1,1,1,1," yields only six fields and
            // fails when reading index 6.
            String[] temp = checkedList.split(",");
            if (temp[0].equals(WEEK_SELECTED))
                sun_cbox.setChecked(true);
            else
                sun_cbox.setChecked(false);

            if (temp[1].equals(WEEK_SELECTED))
                mon_cbox.setChecked(true);
            else
                mon_cbox.setChecked(false);

            if (temp[2].equals(WEEK_SELECTED))
                tue_cbox.setChecked(true);
            else
                tue_cbox.setChecked(false);

            if (temp[3].equals(WEEK_SELECTED))
                wed_cbox.setChecked(true);
            else
                wed_cbox.setChecked(false);

            if (temp[4].equals(WEEK_SELECTED))
                thu_cbox.setChecked(true);
            else
                thu_cbox.setChecked(false);

            if (temp[5].equals(WEEK_SELECTED))
                fri_cbox.setChecked(true);
            else
                fri_cbox.setChecked(false);

            if (temp[6].equals(WEEK_SELECTED))
                sat_cbox.setChecked(true);
            else
                sat_cbox.setChecked(false);
        }

    }

    /**
     * Always emits seven flags in Sunday-first order, separated by six commas with no spaces. This
     * is the exact shape setInitialChecked parses, so the output can be fed straight back in.
     */
    public String getCheckedList() {
        StringBuilder result = new StringBuilder();

        if (sun_cbox.isChecked()) {
            result.append(WEEK_SELECTED);
        } else {
            result.append(WEEK_UNSELECTED);
        }

        result.append(",");
        if (mon_cbox.isChecked()) {
            result.append(WEEK_SELECTED);
        } else {
            result.append(WEEK_UNSELECTED);
        }

        result.append(",");
        if (tue_cbox.isChecked()) {
            result.append(WEEK_SELECTED);
        } else {
            result.append(WEEK_UNSELECTED);
        }

        result.append(",");
        if (wed_cbox.isChecked()) {
            result.append(WEEK_SELECTED);
        } else {
            result.append(WEEK_UNSELECTED);
        }

        result.append(",");
        if (thu_cbox.isChecked()) {
            result.append(WEEK_SELECTED);
        } else {
            result.append(WEEK_UNSELECTED);
        }

        result.append(",");
        if (fri_cbox.isChecked()) {
            result.append(WEEK_SELECTED);
        } else {
            result.append(WEEK_UNSELECTED);
        }

        result.append(",");
        if (sat_cbox.isChecked()) {
            result.append(WEEK_SELECTED);
        } else {
            result.append(WEEK_UNSELECTED);
        }
        return result.toString();
    }

    public void setOKButtonListener(View.OnClickListener onClickListener) {
        okBtnClickListener = onClickListener;
    }

    /**
     * Hides only the button and leaves the divider, unlike removeSubmitButton.
     */
    public void setOKButtonVisible(boolean visible) {
        if (visible)
            btn_submit.setVisibility(View.VISIBLE);
        else
            btn_submit.setVisibility(View.GONE);
    }

    public void setCancelButtonListener(View.OnClickListener onClickListener) {
        cancelBtnClickListener = onClickListener;
    }

    public void setThemeTitle(int titleResId) {
        text_title.setText(titleResId);
    }

    public void setThemeTitle(String title) {
        text_title.setText(title);
    }

    public void setThemeCancelBtnVisible(boolean visible) {
        if (visible) {
            btn_cancel.setVisibility(View.VISIBLE);
        } else {
            btn_cancel.setVisibility(View.GONE);
        }
    }

    public void setThemeCancelBtnSettext(String text) {
        btn_cancel.setText(text);
    }

    public void setBtn_submitText(String value) {
        btn_submit.setText(value);
    }

    /**
     * Portrait uses the full portrait screen width from Util. Otherwise the width is two-thirds of
     * the landscape width, so 1920 pixels gives 1280, and the height wraps the content.
     */
    public void setAdjustLayoutWidth(int orientation) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            BNLogger.i("Dialog", "SCREEN: setLayout with PSW");
            getWindow().setLayout(Util.getPortraitScreenWidth(), LayoutParams.WRAP_CONTENT);
        } else {
            BNLogger.i("Dialog", "SCREEN: setLayout with LSW");
            getWindow().setLayout((Util.getLandscapeScreenWidth() * 2) / 3, LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Remove changes or accept button from current dialog
     */
    public void removeSubmitButton() {
        btn_submit.setVisibility(View.GONE);
        // removeCancelButton hides the same "line" divider, so removing either button removes the
        // single separator between them.
        buttonsLayout.findViewById(BNResourceManager.getId("line")).setVisibility(View.GONE);
    }

    /**
     * Remove close or refuse button from current dialog
     */
    public void removeCancelButton() {
        buttonsLayout.findViewById(BNResourceManager.getId("line")).setVisibility(View.GONE);
        // Finds the cancel button by name through the buttons layout rather than through the
        // cached field.
        buttonsLayout.findViewById(BNResourceManager.getId("btn_cancel")).setVisibility(View.GONE);
    }

    /**
     * Remove accessory button from current dialog
     */
    public void removeAccessoryButton() {
        // Finds the divider and accessory button by name through the buttons layout, since this
        // class keeps no divider field.
        buttonsLayout.findViewById(BNResourceManager.getId("line_accessory")).setVisibility(View.GONE);
        buttonsLayout.findViewById(BNResourceManager.getId("btn_accessory")).setVisibility(View.GONE);
    }

    public Button getSubmitButton() {
        return btn_submit;
    }

    public Button getCancelButton() {
        return btn_cancel;
    }

    public Button getAccessoryButton() {
        // This button has no forwarding handler in this class, so a caller attaches its listener
        // directly to the returned button.
        return btn_accessory;
    }
}
