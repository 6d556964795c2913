/*
 * Builds a custom alert dialog from a layout looked up by name: a title, a message or any custom
 * content view, an optional "show again" checkbox, and up to three buttons (submit, cancel,
 * accessory). The constructor sets window features and flags, inflates the layout, then caches the
 * views; callers afterwards set texts, visibility and listeners. Each button's own click handler
 * forwards to a listener field, so listeners can be replaced at any time after construction. A
 * button whose field is null does nothing when tapped, not even dismissing the dialog. Width is
 * set separately, by orientation, through setAdjustLayoutWidth.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.baristar.util.BNResourceManager;

public class ThemeAlertDialog extends Dialog {

    private TextView text_title;
    private TextView text_message;
    private Button btn_submit;

    private Button btn_cancel;
    private Button btn_accessory;
    private ImageView line_accessory;

    private CheckBox chk_Option;
    private RelativeLayout contentLayout;
    private LinearLayout buttonsLayout;

    /**
     * Null until a setter runs. The forwarding click handlers check for null, so a tap before a
     * listener is set is ignored.
     */
    private View.OnClickListener okBtnClickListener = null;
    private View.OnClickListener cancelBtnClickListener = null;
    private View.OnClickListener accessoryBtnClickListener = null;

    // constructor
    public ThemeAlertDialog(Context context, int theme) {
        super(context, theme);

        // Must run before setContentView, because the platform rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        // Turns the screen on when the dialog appears and keeps it on while the dialog is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DITHER | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // keeps the dialog window from disappearing when touched anywhere outside.
        setCanceledOnTouchOutside(false);

        setContentView(BNResourceManager.getLayout("dlg_alert"));

        // Must follow setContentView, because the lookups search the inflated layout.
        initComponents();
    }

    public void initComponents() {

        // Each id is resolved from its resource name at run time, so these names must match those
        // in the dlg_alert layout.
        text_title = (TextView) findViewById(BNResourceManager.getId("text_title"));

        text_message = (TextView) findViewById(BNResourceManager.getId("text_message"));

        btn_submit = (Button) findViewById(BNResourceManager.getId("btn_submit"));

        btn_cancel = (Button) findViewById(BNResourceManager.getId("btn_cancel"));

        btn_accessory = (Button) findViewById(BNResourceManager.getId("btn_accessory"));

        // line_accessory
        line_accessory = (ImageView) findViewById(BNResourceManager.getId("line_accessory"));

        // chkBlueToothMsgDisable
        chk_Option = (CheckBox) findViewById(BNResourceManager.getId("chkBlueToothMsgDisable"));

        // content layout
        contentLayout = (RelativeLayout) findViewById(BNResourceManager.getId("content"));

        // buttons layout
        buttonsLayout = (LinearLayout) findViewById(BNResourceManager.getId("buttons"));

        // listeners
        btn_submit.setOnClickListener(new View.OnClickListener() {

            // Reads the field at click time instead of capturing a listener, which is what lets
            // setOKButtonListener take effect after initComponents.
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

        btn_accessory.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (accessoryBtnClickListener != null) {
                    accessoryBtnClickListener.onClick(v);
                }
            }
        });
    }

    public void setOKButtonListener(View.OnClickListener onClickListener) {
        okBtnClickListener = onClickListener;
    }

    public void setOKButtonVisible(boolean visible) {
        if (visible)
            btn_submit.setVisibility(View.VISIBLE);
        else
            btn_submit.setVisibility(View.GONE);
    }

    public void setCancelButtonListener(View.OnClickListener onClickListener) {
        cancelBtnClickListener = onClickListener;
    }

    public void setAccessoryButtonListener(View.OnClickListener onClickListener) {
        accessoryBtnClickListener = onClickListener;
    }

    public void setThemeTitle(int titleResId) {
        text_title.setText(titleResId);
    }

    public void setThemeTitle(String title) {
        text_title.setText(title);
    }

    public void setThemeMessage(String message) {
        // Rebuilds the content area as the message view followed by the option checkbox,
        // discarding any view installed by setView.
        contentLayout.removeAllViews();
        contentLayout.addView(text_message);
        contentLayout.addView(chk_Option);
        text_message.setText(message);
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE, not a boolean.
     */
    public void setVisibleShowAgainOption(int visible) {
        chk_Option.setVisibility(visible);
    }

    public boolean isShowAgainOptionChecked() {
        return chk_Option.isChecked();
    }

    /**
     * Hides the divider image along with the button, so no stray separator is left.
     */
    public void setThemeAccessoryBtnVisible(boolean visible) {
        if (visible) {
            line_accessory.setVisibility(View.VISIBLE);
            btn_accessory.setVisibility(View.VISIBLE);
        } else {
            line_accessory.setVisibility(View.GONE);
            btn_accessory.setVisibility(View.GONE);
        }
    }

    public void setThemeAccessoryBtnSettext(String text) {
        btn_accessory.setText(text);
    }

    /**
     * Hides only the button and leaves the shared divider, unlike removeCancelButton.
     */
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
     * Portrait uses the full portrait screen width from Util. Any other orientation uses
     * two-thirds of the landscape width, so 1920 pixels gives 1280. Height always wraps the
     * content.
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
     * Sets a customized view as the content of the dialog.
     *
     * @param view to be added as the content of the dialog.
     */
    public void setView(View view) {
        // Also clears the message and checkbox; setThemeMessage puts them back.
        contentLayout.removeAllViews();
        contentLayout.addView(view);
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
        buttonsLayout.findViewById(BNResourceManager.getId("btn_cancel")).setVisibility(View.GONE);
    }

    /**
     * Remove accessory button from current dialog
     */
    public void removeAccessoryButton() {
        // Finds the divider and button by name through the buttons layout instead of using the
        // cached fields.
        buttonsLayout.findViewById(BNResourceManager.getId("line_accessory")).setVisibility(View.GONE);
        buttonsLayout.findViewById(BNResourceManager.getId("btn_accessory")).setVisibility(View.GONE);
    }

    /**
     * Gives callers direct access to the button. Calling setOnClickListener on it replaces the
     * forwarding handler, after which setOKButtonListener has no effect.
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
