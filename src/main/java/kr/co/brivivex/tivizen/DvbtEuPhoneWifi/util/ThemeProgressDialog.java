/*
 * Shows a themed, title-less progress dialog with a bar, a status label, and submit and cancel
 * buttons. The constructor styles the window, inflates the layout and caches the views in
 * initComponents. The progress setters update the bar and then rewrite the label from the bar's
 * own value. Submit and cancel clicks are forwarded to caller listeners when these are set.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import kr.co.brivivex.baristar.util.BNResourceManager;

public class ThemeProgressDialog extends Dialog {
	
	private TextView text_title;

	private TextView text_message;

	private Button btn_submit;

	private Button btn_cancel;
	
	private View.OnClickListener okBtnClickListener = null;

	private View.OnClickListener cancelBtnClickListener = null;
	
	private ProgressBar mProgressBar;
	
	private TextView mStatusLabel;
	
	public ThemeProgressDialog(Context context, int theme) {
		super(context, theme);
		// Dialog style setting
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_DITHER
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		// Dialog layout setting
		setContentView(BNResourceManager.getLayout("dlg_progress"));
		
		// Must follow setContentView so findViewById can find the views.
		initComponents();
	}
	
	public void initComponents(){
		text_title = (TextView) findViewById(BNResourceManager.getId("text_title"));
		text_message = (TextView) findViewById(BNResourceManager.getId("text_message"));
		mProgressBar = (ProgressBar)findViewById(BNResourceManager.getId("progress_bar"));
		mStatusLabel = (TextView)findViewById(BNResourceManager.getId("lbl_progress_status"));
		// The label reads 0% until the first progress call.
		mStatusLabel.setText("0%");
		btn_submit = (Button) findViewById(BNResourceManager.getId("btn_submit"));
		btn_cancel = (Button) findViewById(BNResourceManager.getId("btn_cancel"));

		//add listener for button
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
	}
	
	/**
	 * Passing null clears the handler, so clicks then do nothing; the dialog never dismisses
	 * itself on a click.
	 */
	public void setOKButtonListener(View.OnClickListener onClickListener) {
		okBtnClickListener = onClickListener;
	}
	
	public void setCancelButtonListener(View.OnClickListener onClickListener) {
		cancelBtnClickListener = onClickListener;
	}
	
	public void setThemeTitle(String title) {
		text_title.setText(title);
	}
	
	public void setThemeMessage(String message) {
		text_message.setText(message);
	}
	
	public void setThemeOKBtnEnable(boolean enable) {
		btn_submit.setEnabled(enable);
	}
	
	public void setThemeCancelBtnVisible(boolean visible) {
		if ( visible ) {
			btn_cancel.setVisibility(View.VISIBLE);
		} else {
			btn_cancel.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The progress is read back after setting, so the label shows the value the bar kept, clamped
	 * to 0..max. With max 100, setting 150 shows 100%. The label prints the raw count, which is a
	 * true percentage only when max is 100.
	 */
	public void setThemeProgress(int progress) {
		mProgressBar.setProgress(progress);
		mStatusLabel.setText(String.valueOf(mProgressBar.getProgress()) + "%");
	}
	
	/**
	 * This does not refresh the label; call setThemeProgress afterwards to bring the label in
	 * line.
	 */
	public void setThemeMax(int max) {
		mProgressBar.setMax(max);
	}
	
	/**
	 * Adds diff and relabels from the bar, so 40 plus 15 shows 55%.
	 */
	public void themeIncrementProgressBy(int diff) {
		mProgressBar.incrementProgressBy(diff);
		mStatusLabel.setText(String.valueOf(mProgressBar.getProgress()) + "%");
	}
	
	public int getThemeProgress(){
		return mProgressBar.getProgress();
	}
}
