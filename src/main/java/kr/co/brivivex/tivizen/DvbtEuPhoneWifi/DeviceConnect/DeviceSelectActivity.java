/*
 * Shows the Wi-Fi networks found by an earlier scan and returns the user's choice to the calling
 * activity as a result code. The activity owns the top bar and buttons, and hosts a
 * WiFiScanningFragment that holds the list; each button just calls the matching fragment method.
 * The fragment reads the shared static BREngineAdapter.scanResultList, sorts it in place, shows
 * it, and on submit stores the chosen SSID back in BREngineAdapter.selectedSSID. A secured network
 * with no saved Wi-Fi configuration opens a password dialog first, and that dialog finishes the
 * activity with the typed password as an extra.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.DeviceConnect;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kr.co.brivivex.baristar.listview.BNBaseAdapter;
import kr.co.brivivex.baristar.ui.BNFragment;
import kr.co.brivivex.baristar.ui.BNFragmentActivity;
import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.brengine.BREngineAdapter;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.finish_activity.ActivityToFinishListManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.finish_activity.CentralizedActivityFinish;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.UI;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.HomeNetworkModeUtil;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.StringUtil;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.ThemeAlertDialog;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.WifiUtil;

public class DeviceSelectActivity extends BNFragmentActivity implements CentralizedActivityFinish {
	private static final String TAG = DeviceSelectActivity.class.getSimpleName();
	/**
	 * Dialog id accepted by openDialog; it is the only case its switch handles.
	 */
	private final static int DLG_PASSWORD = 0;
	private Button btnOK, btnRefresh;
	private Button mGotoFileListButton;
	private Button mRefreshButton;
	private Button mSubmitButton;
	private TextView titleText;
	private ImageView backButton;
	private WiFiScanningFragment mWifiConnectionFragment;

	private ListView ssidList;
	private ProgressBar pgrRefresh;
	private String selectedSSID = "";
	/**
	 * Result codes the caller can get besides RESULT_OK and RESULT_CANCELED: 1001 asks it to scan
	 * again, 2001 asks it to open the recorded file list.
	 */
	public static final int RESULT_REFRESH = 1001;
	public static final int GOTO_RECORDED_FILE_LIST = 2001;
	/**
	 * Singleton shared with the nested fragment and adapter, which reach it through
	 * mParentActivity.
	 */
	private WifiUtil wifiUtil = WifiUtil.getInstance();
	private AppDelegate appDelegate;
	
	public String getSelectedSSID(){
		return this.selectedSSID;
	}
	
	
	public DeviceSelectActivity(){
	}

	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The application object is cast to AppDelegate, so the app must declare that class as its
        // Application.
        appDelegate = (AppDelegate) getApplicationContext();
        
        // Large screens keep free rotation and the title bar; smaller ones are locked to portrait
        // with no title. requestWindowFeature has to run before setContentView or Android throws.
        if(!appDelegate.isLargeScreen(this)) {
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
    	
        this.getWindow().setFormat(PixelFormat.RGBA_8888);
    	// Turns the screen on and keeps it on while the list is open.
    	this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DITHER | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    	// Registered here and removed in onDestroy, so the list only holds activities that still
    	// exist.
    	ActivityToFinishListManager.registerActivityToFinishList(this);
    	
	    setContentView(BNResourceManager.getLayout("dialog_fullscreen"));

	    // Views must exist before initLayout looks them up, so this call stays after
	    // setContentView.
	    initLayout();
	    
    }

		
	@Override
	public void finishActivity() {
	}
	

	/**
	 * 레이아웃을 데이터를 초기화한다.
	 */
	@SuppressWarnings("deprecation")
	public void initLayout(){

		titleText = (TextView) findViewById(BNResourceManager.getId("title"));
        titleText.setText(getString(BNResourceManager.getString("caption_choose_device")));
        titleText.setTextSize(18);
        
        backButton = (ImageView) findViewById(BNResourceManager.getId("topbar_btn_back"));
        backButton.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        	}
        });
        backButton.setVisibility(View.GONE);

        
		// Submit, refresh and file-list buttons only forward to the fragment.
		// mWifiConnectionFragment is assigned further down in this method, which is fine because
		// the listeners run only on a later click.
		mSubmitButton = (Button) findViewById(BNResourceManager.getId("btn_submit"));
		mSubmitButton.setText(getString(BNResourceManager.getString("caption_ok")));
		mSubmitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mWifiConnectionFragment.submitButtonClicked();
			}
		});

		// The layout's cancel button is reused as the refresh button.
		mRefreshButton = ((Button) findViewById(BNResourceManager.getId("btn_cancel")));
		mRefreshButton.setVisibility(Button.VISIBLE);
		mRefreshButton.setText(getString(BNResourceManager.getString("caption_refresh")));

		mRefreshButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mWifiConnectionFragment.refreshButtonClicked();
			}
		});

		mGotoFileListButton = (Button) findViewById(BNResourceManager.getId("btn_go_record_fileList"));
		
		mGotoFileListButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mWifiConnectionFragment.gotoRecordedFileListButtonClicked();
			}
		});

		// The transaction is committed asynchronously, so the fragment's onActivityCreated, and
		// its use of mGotoFileListButton and titleText, comes after every view above has been
		// assigned.
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		mWifiConnectionFragment = new WiFiScanningFragment();
		fragmentTransaction.replace(BNResourceManager.getId("content_view"), mWifiConnectionFragment, WiFiScanningFragment.class.getSimpleName());
		// onBackPressed is overridden and ends the activity, so this back stack entry is never
		// popped by the back key.
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
		
	}
	
	/**
	 * Static nested fragment that must be hosted by DeviceSelectActivity, since it casts
	 * getActivity() to that type and writes to its fields.
	 */
	public static class WiFiScanningFragment extends BNFragment {
		
		final private String TAG = WiFiScanningFragment.class.getSimpleName();
		
		private ListView mListView;
		private View mRootView;
		private DeviceSelectActivity mParentActivity;
		private TextView noDeviceFoundText;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			
			mRootView = inflater.inflate(BNResourceManager.getLayout("fragment_default_list"), null);
			// Cached before initLayout, which immediately calls enableSubmitButton on it.
			mParentActivity = (DeviceSelectActivity) getActivity();
			
			initLayout();
		
			return mRootView;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			
			// Keeps the fragment instance across configuration changes; prepareToLoad still runs
			// each time the activity is created.
			setRetainInstance(true);
			prepareToLoad();
		}

		public void initLayout() {
			mListView = (ListView) mRootView.findViewById(BNResourceManager.getId("list_view"));
            noDeviceFoundText = (TextView) mRootView.findViewById(BNResourceManager.getId("no_device_found_text"));
			// The adapter starts with its own empty list; prepareToLoad later fills it through
			// setList.
			mListView.setAdapter(new ScanResultAdapter(getActivity(), new ArrayList<ScanResult>(), mListView));
			mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					// Submit is allowed only after a row is chosen. Redrawing the adapter updates
					// each row's radio and background, which getView reads from the checked
					// position.
					mParentActivity.enableSubmitButton(true);
					
					((ScanResultAdapter)mListView.getAdapter()).notifyDataSetChanged();
					
				}
			});
			
			// Start with submit disabled, since nothing is checked yet.
			mParentActivity.enableSubmitButton(false);
		}

		/**
		 * Sorts the shared scan list, sets the file-list button, and shows either the networks or
		 * a message that depends on why none are listed.
		 */
		public void prepareToLoad() {
			List<ScanResult> listData = new ArrayList<ScanResult>();
			
			// Sorts the shared list itself, not a copy, so scanResultList and the adapter rows
			// share one order and a checked position indexes both. Upper-casing makes it
			// case-insensitive: "beta" and "Alpha" compare as "BETA" and "ALPHA", so Alpha comes
			// first.
			java.util.Collections.sort(BREngineAdapter.scanResultList, new Comparator<ScanResult>() {

				@Override
				public int compare(ScanResult lhs, ScanResult rhs) {
					return lhs.SSID.toUpperCase().compareTo(rhs.SSID.toUpperCase());
				}
			});
			
			for (ScanResult scanResult : BREngineAdapter.scanResultList) {
				listData.add(scanResult);
			}
			
			// The jump to recorded files is shown only when at least one recorded file exists.
			if(mParentActivity.appDelegate.getRecordFileList() != null && mParentActivity.appDelegate.getRecordFileList().size() > 0)
				mParentActivity.mGotoFileListButton.setVisibility(View.VISIBLE);
			else
				mParentActivity.mGotoFileListButton.setVisibility(View.GONE);
			
			// With no networks the text picks one of three messages: other incompatible devices
			// were seen, a device was paired before but not found now, or none was ever found.
			// Each also retitles the screen as a notice.
			if (listData.size() == 0){
				mListView.setVisibility(View.GONE);
				noDeviceFoundText.setVisibility(View.VISIBLE);
				
				if(BREngineAdapter.isFoundOthers) {
					String app_name_for_google = "app_name_telestar_for_google";
	                String message = String.format(getString(BNResourceManager.getString("message_device_incompatibility")), getString(BNResourceManager.getString(app_name_for_google)));
	                mParentActivity.titleText.setText(getString(BNResourceManager.getString("caption_notice")));
	                noDeviceFoundText.setText(message);
				} else {
					if(mParentActivity.appDelegate.hasEverPaired()){
						String broadcastStandard = "properties_broadcast_standard";
						String message = String.format(getString(BNResourceManager.getString("message_tivizen_connection_failed")), getString(BNResourceManager.getString(broadcastStandard)));
						mParentActivity.titleText.setText(getString(BNResourceManager.getString("caption_notice")));
						noDeviceFoundText.setText(message);
					} else {
		                String broadcastStandard = "properties_broadcast_standard";
		                String message = String.format(getString(BNResourceManager.getString("message_device_not_found")), getString(BNResourceManager.getString(broadcastStandard)));
		                mParentActivity.titleText.setText(getString(BNResourceManager.getString("caption_notice")));
		                noDeviceFoundText.setText(message);
					}
				}
				
			}
			else{
				mListView.setVisibility(View.VISIBLE);
				noDeviceFoundText.setVisibility(View.GONE);
				
				((ScanResultAdapter)mListView.getAdapter()).setList(BREngineAdapter.scanResultList);
			}
		}
		
		/**
		 * Returns the list's checked row, which equals the index into
		 * BREngineAdapter.scanResultList because both share the sorted order.
		 */
		public int getCheckedItemPosition() {
			return mListView.getCheckedItemPosition();
		}
		
		public void submitButtonClicked() {
			final int position = mListView.getCheckedItemPosition();		
			
			// The position maps straight into the shared list since setList copied it in the same
			// order.
			ScanResult scanResult = BREngineAdapter.scanResultList.get(position);
			BREngineAdapter.selectedSSID = scanResult.SSID;
				
			mParentActivity.wifiUtil.findWifiConfiguration((WifiManager) mParentActivity.getSystemService(WIFI_SERVICE), scanResult.SSID);
			
			// A password is asked only when the capabilities string marks the network as secure
			// and findNetworkId returns -1 for its SSID, meaning no saved configuration. Open or
			// already saved networks finish at once with RESULT_OK and no extra.
			if(mParentActivity.wifiUtil.isSecure(scanResult.capabilities) && mParentActivity.wifiUtil.findNetworkId((WifiManager) mParentActivity.getSystemService(WIFI_SERVICE), scanResult.SSID) == -1) {
				mParentActivity.openDialog(DLG_PASSWORD, scanResult);
			}
			else { // 비밀번호 입력을 받을 필요가 없는 경우
				Intent intent = new Intent();

				mParentActivity.setResult(RESULT_OK, intent);
				mParentActivity.finish();
			}
		}
		
		/**
		 * Asks the caller to rescan; the list itself is not reloaded here.
		 */
		public void refreshButtonClicked() {
			Intent intent = new Intent();

			mParentActivity.setResult(DeviceSelectActivity.RESULT_REFRESH, intent);
			mParentActivity.finish();
		}

		public void gotoRecordedFileListButtonClicked(){
			Intent intent = new Intent();
	
			mParentActivity.setResult(DeviceSelectActivity.GOTO_RECORDED_FILE_LIST, intent);
			mParentActivity.finish();
		}
		
		/**
		 * Adapter for plain strings using the view-holder pattern: a new row caches its label in a
		 * tag, a recycled row reads it back. A null item leaves the recycled label's text
		 * unchanged.
		 */
		public class DefaultListAdapter extends BNBaseAdapter<String> {
			private static final String TAG = "DefaultListAdapter";
			
			public DefaultListAdapter(Context context, int layout) {
				super(context, layout);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				
				View v = convertView;
				
				if (v == null) {
					v = mInflater.inflate(mLayout, parent, false);
						
					holder = new ViewHolder();
					holder.text = (TextView) v.findViewById(BNResourceManager.getId("text_label"));
					v.setTag(holder);
				} else {
					holder = (ViewHolder) v.getTag();
				}
				
				if(getItem(position) != null)
					holder.text.setText(getItem(position));
	        	
				return v;
			}
		}
		
		/**
		 * Draws one row per scan result with name, lock icon and radio button, taking the checked
		 * state from the ListView.
		 */
		public class ScanResultAdapter extends ArrayAdapter<ScanResult> {
			
			/**
			 * The same list object handed to the ArrayAdapter constructor, so changing it here
			 * changes what getItem and getCount see.
			 */
			private List<ScanResult> list;
			private ListView listView;


			public ScanResultAdapter(Context context, List<ScanResult> list, ListView listView) {
				super(context, BNResourceManager.getLayout("listitem_scanresult"), list);
				
				this.list = list;
				this.listView = listView;
			}
			
			/**
			 * Clears and refills the backing list, then redraws. It copies the elements, so later
			 * sorting of the shared scan list does not change the rows until setList runs again.
			 */
			public void setList(List<ScanResult> list) {
				this.list.clear();
				this.list.addAll(list);
				this.notifyDataSetChanged();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = convertView;

				if (v == null) {
					LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = inflater.inflate(BNResourceManager.getLayout("listitem_scanresult"), null);
				}
				
				ScanResult item = (ScanResult) getItem(position);
				// Checked state is read each time a row is drawn, which is why the item click
				// handler calls notifyDataSetChanged.
				boolean isChecked = listView.getCheckedItemPosition() == position;

				TextView name = (TextView) v.findViewById(android.R.id.text1);
				ImageView lock = (ImageView) v.findViewById(BNResourceManager.getId("lock"));
				RadioButton radio = (RadioButton) v.findViewById(BNResourceManager.getId("radio"));
				
				// SSIDs are shown through removeQuote, and the lock icon appears only for networks
				// that isSecure reports as secured.
				name.setText(StringUtil.removeQuote(item.SSID));
				lock.setVisibility(mParentActivity.wifiUtil.isSecure(item.capabilities) ? View.VISIBLE : View.GONE);
				radio.setChecked(isChecked);
				
				// Highlight the selected row
				v.setBackgroundResource(isChecked ? BNResourceManager.getDrawable("dlg_bg_list") : BNResourceManager.getDrawable("channel_listview_cell_background"));

				return v;
			}
		}

	}
	

	public void setOKButtonListener(View.OnClickListener listener){
		btnOK.setOnClickListener(listener);
	}
	
	public void setRefreshButtonListener(View.OnClickListener listener){
		btnRefresh.setOnClickListener(listener);
	}
	
	public void setOnSSIDClickListener(AdapterView.OnItemClickListener listener){
		ssidList.setOnItemClickListener(listener);
	}
	
	public void setOKBtnEnabled(boolean val){
		btnOK.setEnabled(val);
	}
	
	public void setRefreshBtnEnabled(boolean val){
		btnRefresh.setVisibility(val ? View.VISIBLE : View.INVISIBLE);
		pgrRefresh.setVisibility(!val ? View.VISIBLE : View.INVISIBLE);
	}
	
	
	public void setOKButtonEnable(){
		btnOK.setEnabled(true);
	}
	public void setOKButtonDisable(){
		btnOK.setEnabled(false);
	}
	public void setRefreshButtonEnable(){
		btnRefresh.setEnabled(true);
	}
	public void setRefreshButtonDisable(){
		btnRefresh.setEnabled(false);
	}
	
	
	@Override
	public void onDestroy() {
		BNLogger.i(TAG, "%s", new Throwable().getStackTrace()[0].getMethodName());
		super.onDestroy();
		
		ActivityToFinishListManager.unregisterActivityFromFinishList(this);
	}

	
	@Override
	public void onBackPressed() {
		// Element 0 of a fresh stack trace is the current method, so the log names it.
		BNLogger.i(TAG, "%s", new Throwable().getStackTrace()[0].getMethodName());
		Intent intent = new Intent();
		// Back always cancels, whatever row is checked.
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	public void enableSubmitButton(boolean bEnable) {
		mSubmitButton.setEnabled(bEnable);
	}
	
	/**
	 * Builds the password dialog for the ScanResult given as arg. OK stays disabled until the text
	 * passes validatePassword for that network's encryption type. OK finishes the activity with
	 * RESULT_OK and the password under the extra key used below; cancel only closes the dialog and
	 * leaves the list open.
	 */
	public void openDialog(final int id, final Object arg) {

		switch (id) {
		case DLG_PASSWORD:
			final ScanResult sr = (ScanResult) arg;
			final ThemeAlertDialog dlg = UI.createThemeAlertDialog(this, sr.SSID);
			LayoutInflater inflater = getLayoutInflater();
			View view = inflater.inflate(BNResourceManager.getLayout("dlg_appassword"), null);
			EditText pw = (EditText) view.findViewById(android.R.id.edit);
			pw.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					ScanResult sr = (ScanResult) arg;
			
					WifiUtil wifiUtil = WifiUtil.getInstance();
					// The capabilities string is turned into a WifiUtil secure type, then into the
					// encryption type used for validation, and this runs on every edit.
					HomeNetworkModeUtil.ERROR_TYPE error = HomeNetworkModeUtil.getInstance().validatePassword(
							convertToEncType(wifiUtil.convertToSecureType(sr.capabilities)), s.toString());

					dlg.getSubmitButton().setEnabled(error == HomeNetworkModeUtil.ERROR_TYPE.OK);
				}
				@Override
				public void afterTextChanged(Editable s) {
				
				}
			});

			CheckBox cb = (CheckBox) view.findViewById(android.R.id.checkbox);
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					EditText pw = (EditText) dlg.findViewById(android.R.id.edit);
					// The checkbox switches the field between hidden and plain text through
					// UI.setEditTextPassword.
					UI.setEditTextPassword(pw, isChecked);
				}
			});

			dlg.setView(view);
			// Disabled at first, since an empty field has not yet been validated.
			dlg.getSubmitButton().setEnabled(false);
			dlg.setOKButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog closes first and the password is then read back from its edit
					// field; both steps run before finish.
					dlg.dismiss();

					EditText pw = (EditText) dlg.findViewById(android.R.id.edit);
					Intent result = new Intent();
					result.putExtra("extra_sweet_sauce", pw.getEditableText().toString());
					setResult(RESULT_OK, result);
					finish();
				}
			});
			dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dlg.dismiss();
				}
			});
			dlg.setCancelButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});
			
			dlg.show();
			break;
		}
	}


	/**
	 * Maps a WifiUtil secure type to the HomeNetworkModeUtil encryption type used for password
	 * checks. PSK and EAP both map to WPA2, WEP stays WEP, and OPEN or any other value maps to
	 * NONE.
	 */
	public HomeNetworkModeUtil.ENC_TYPE convertToEncType(WifiUtil.SECURE_TYPE secureType) {
		HomeNetworkModeUtil.ENC_TYPE type = HomeNetworkModeUtil.ENC_TYPE.NONE;
		switch (secureType) {
		case WEP:
			type = HomeNetworkModeUtil.ENC_TYPE.WEP;
			break;
		case PSK:
		case EAP:
			type = HomeNetworkModeUtil.ENC_TYPE.WPA2;
			break;
		case OPEN:
		default:
			type = HomeNetworkModeUtil.ENC_TYPE.NONE;
			break;
		}

		return type;
	}
}
