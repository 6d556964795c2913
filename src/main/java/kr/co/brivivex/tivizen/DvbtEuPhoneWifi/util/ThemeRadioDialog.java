/*
 * Shows a list of strings as a single-choice list in a dialog, tracks which row is picked, and
 * forwards submit and cancel clicks to listeners the caller supplies. The constructor sets up the
 * window, inflates the layout, stores the list and starting index, then calls initComponents to
 * bind the ListView, adapter and buttons. The chosen index lives in selectedPosition; row clicks
 * and setSelectedPosition change it, and getSelectedPosition reads it back. Layouts and view ids
 * are looked up by name through BNResourceManager, so the XML must contain every id used here.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

import kr.co.brivivex.baristar.listview.BNBaseAdapter;
import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;

public class ThemeRadioDialog extends Dialog implements
		CompoundButton.OnCheckedChangeListener {

	private ListView mListView;

	private Button btn_submit;

	private Button btn_cancel;
	
	private Button btn_accessory;

	private TextView text_title;

	private ThemeRadioListAdapter mAdapter;
	
	/**
	 * Replaced by the constructor's pos argument, and returned unchanged until a row is clicked or
	 * setSelectedPosition is called.
	 */
	private int selectedPosition = -1;
	
	private List<String> mArrayList;

	/**
	 * While null, pressing the button does nothing; the buttons never dismiss the dialog
	 * themselves, so a listener that should close it must call dismiss.
	 */
	private View.OnClickListener okBtnClickListener = null;

	private View.OnClickListener cancelBtnClickListener = null;

	private AppDelegate appDelegate;

	private LinearLayout buttonsLayout;//for remove buttons

	public ThemeRadioDialog(Context context, int theme,
			List<String> channelList_str, int pos) {
		super(context, theme);

		// Dialog style setting
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_DITHER
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		// Keeps the dialog open when the user taps outside it; only the buttons or the back key
		// close it.
		setCanceledOnTouchOutside(false);

		// Dialog layout setting
		setContentView(BNResourceManager.getLayout("dlg_radiobutton"));
        // The adapter is created here because initComponents reads mAdapter.
        mAdapter = new ThemeRadioListAdapter(context,BNResourceManager.getLayout("cell_default_checkable"));
        mArrayList = channelList_str;
        selectedPosition = pos;
       // Must run last: it needs the content view, the adapter, mArrayList and selectedPosition
       // already in place, or findViewById and setArrayList work on nulls.
       initComponents();
	}

	public void initComponents() {
		mListView = (ListView)findViewById(BNResourceManager.getId("list_view_radio"));
		btn_submit = (Button) findViewById(BNResourceManager.getId("btn_submit"));
		btn_cancel = (Button) findViewById(BNResourceManager.getId("btn_cancel"));
		btn_accessory = (Button) findViewById(BNResourceManager.getId("btn_accessory"));
		text_title = (TextView) findViewById(BNResourceManager.getId("text_title"));
		buttonsLayout = (LinearLayout) findViewById(BNResourceManager.getId("buttons"));

		
		mAdapter.setArrayList(mArrayList);
        mListView.setAdapter(mAdapter);
        // Single-choice mode makes checking one row uncheck the previous one, so only one row can
        // ever be checked.
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Checks the starting row after the adapter is attached.
        mListView.setItemChecked(selectedPosition, true);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int pos, long id) {
				// Only records the index; confirming the choice is left to the OK listener.
				selectedPosition = pos;
			}
		});
		
	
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
	 * Updates both the stored index and the visible check.
	 */
	public void setSelectedPosition(int pos){
		selectedPosition = pos;
		mListView.setItemChecked(pos, true);
	}
	public int getSelectedPosition(){
		return selectedPosition;
	}

	public void setOKButtonListener(View.OnClickListener onClickListener) {
		okBtnClickListener = onClickListener;
	}

	public void setOKButtonVisible(boolean visible) {
		if (visible) {
			btn_submit.setVisibility(View.VISIBLE);
		} else {
			btn_submit.setVisibility(View.GONE);
		}
	}
	public void setCancelButtonListener(View.OnClickListener onClickListener) {
		cancelBtnClickListener = onClickListener;
	}

	public void setThemeTitle(int resourceid) {
		text_title.setText(resourceid);
	}

	public void setThemeTitle(String title) {
		text_title.setText(title);
	}

	public void setThemeCancelBtnVisible(boolean visible) {
		if ( visible ) {
			btn_cancel.setVisibility(View.VISIBLE);
		} else {
			btn_cancel.setVisibility(View.GONE);
		}
	}

	public void setThemeCancelBtnSettext(String text) {
		btn_cancel.setText(text);
	}

	public void setBtn_submitText(String str){
		btn_submit.setText(str);
	}
	
	/**
	 * Any value other than ORIENTATION_PORTRAIT takes the landscape branch. Example: a landscape
	 * width of 1920 px gives 1920*2/3 = 1280 px, with integer division dropping any remainder,
	 * while portrait uses the full portrait width.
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


	//for remove buttons
	public void removeSubmitButton(){
		// GONE rather than INVISIBLE frees the button's space so the remaining buttons can take
		// it.
		btn_submit.setVisibility(View.GONE);
		((View)buttonsLayout.findViewById(BNResourceManager.getId("line"))).setVisibility(View.GONE);
	}
	/**
	 * Hides the same "line" separator as removeSubmitButton.
	 */
	public void removeCancelButton(){
		((View)buttonsLayout.findViewById(BNResourceManager.getId("line"))).setVisibility(View.GONE);
		((View)buttonsLayout.findViewById(BNResourceManager.getId("btn_cancel"))).setVisibility(View.GONE);
	}
	public void removeAccessoryButton(){
		((View)buttonsLayout.findViewById(BNResourceManager.getId("line_accessory"))).setVisibility(View.GONE);
		((View)buttonsLayout.findViewById(BNResourceManager.getId("btn_accessory"))).setVisibility(View.GONE);
	}


	public Button getSubmitButton() {
		return btn_submit;
	}
	public Button getCancelButton() {
		return btn_cancel;
	}
	public Button getAccessoryButton() {
		return btn_accessory;
	}

	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
	}
	
	/*
	 * List Adapter Class
	 */
	public class ThemeRadioViewHolder {
		public TextView channelName;
    	public RadioButton radioButton;
    	
	}
	
	/**
	 * Reuses the base adapter's inflater, layout id and item list.
	 */
	public class ThemeRadioListAdapter extends BNBaseAdapter<String> {

		public ThemeRadioListAdapter(Context context, int layout){
			super(context,layout);
		}
		
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	// Reuses the views stored in a recycled row's tag, so findViewById runs only when a
        	// row is first inflated.
        	ThemeRadioViewHolder holder;
        	
        	if (convertView == null) {
				// Passing parent with false applies the ListView's layout params without attaching
				// the row; the ListView adds it itself.
				convertView = mInflater.inflate(mLayout, parent, false);
				
				holder = new ThemeRadioViewHolder();
				holder.channelName = (TextView)convertView.findViewById(BNResourceManager.getId("text_label"));
				holder.radioButton = (RadioButton)convertView.findViewById(android.R.id.toggle);			
				
				convertView.setTag(holder);
        	} else {
        		holder = (ThemeRadioViewHolder)convertView.getTag();
			} 
        	// Only the label is set here; the row's checked state is left to the ListView's
        	// single-choice mode.
        	holder.channelName.setText((CharSequence) getItem(position));
            return convertView;
        }

    }
}
