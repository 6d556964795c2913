/*
 * Shows a two-row list: the engine's free disk ratio as a percentage, and a row that formats the
 * card once the user confirms in a dialog. prepareToLoad builds the rows after the activity is
 * created. refreshListView rebuilds them whenever a "SCHEDULED_RECORDING_LIST_CHANGED" broadcast
 * arrives. That receiver is registered on the parent activity while the view is created and
 * unregistered in onDestroyView. Confirming the dialog dismisses it, shows a progress dialog with
 * a timeout on the root activity, and then asks the engine to format.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlavo.brengine.BREngine;

import java.util.ArrayList;
import java.util.List;

import kr.co.brivivex.baristar.listview.BNBaseAdapter;
import kr.co.brivivex.baristar.ui.BNFragment;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.InstantSettingActivity;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.RootFragmentActivity;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.SettingsActivity;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.ThemeAlertDialog;

public class FormatLeoStorageFragment extends BNFragment {

	private static final String TAG = FormatLeoStorageFragment.class
			.getSimpleName();

	private View mRootView;
	private BREngine engine;
	private SettingsActivity mParentActivity;
	private RootFragmentActivity mRootFragmentActivity;
	
	private ListView mListView;
	private DefaultListAdapter mListAdapter;
	private int count = 0;
	private AppDelegate appDelegate;
	
	/**
	 * Created lazily on the first tap of the format row and reused afterwards; its title, message
	 * and listeners are set again on every show.
	 */
	ThemeAlertDialog formatDlg;
	
	private BroadcastReceiver mReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The host must be a SettingsActivity; any other activity makes this cast throw.
		mParentActivity = (SettingsActivity) getActivity();
		// Captured once per view creation; the OK listener later uses it to show the progress
		// dialog.
		mRootFragmentActivity = RootFragmentActivity.getCurrentInstance();
		appDelegate = (AppDelegate)mParentActivity.getApplicationContext();

		// Null when no InstantSettingActivity instance exists; the flag at the end is then
		// skipped.
		InstantSettingActivity instacne = InstantSettingActivity.getCurrentInstance();
		
		// Portrait is forced only on screens the delegate does not count as large.
		if(!appDelegate.isLargeScreen(getActivity())) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		mRootView = inflater.inflate(
				BNResourceManager.getLayout("fragment_settings"), null);
		engine = appDelegate.getTvnbEngine();

		initLayout();

		if(instacne!=null){
			instacne.setManualRecordingFragmentOn(true);
		}

		return mRootView;
	}

	/*************************************
	 * Activity's Callbacks
	 ****************************************/

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Retaining the instance keeps fields such as formatDlg and engine across configuration
		// changes.
		setRetainInstance(true);

		// Runs after onCreateView, so mListView and mListAdapter already exist when the rows are
		// filled.
		prepareToLoad();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

		mParentActivity.updateDisplay();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Pairs with the registration in retrieveUIObjRefs; each new view registers a fresh
		// receiver, so each destroyed view must unregister its own.
		mParentActivity.unregisterReceiver(mReceiver);
	}

	/*************************************
	 * Activity's Callbacks END
	 ****************************************/

	/**
	 * initialize UI settings
	 */
	public void initLayout() {
		// Order matters: registerUIActionHandler sets a listener on mListView, which
		// retrieveUIObjRefs assigns.
		retrieveUIObjRefs();

		registerUIActionHandler();
	}

	/**
	 * retrieve UI objects
	 */
	public void retrieveUIObjRefs() {

		mListView = (ListView) mRootView.findViewById(BNResourceManager.getId("list_view"));
		/*
		 * ListView...
		 */
		mListAdapter = new DefaultListAdapter(mParentActivity, BNResourceManager.getLayout("cell_default"));
		mListView.setAdapter(mListAdapter);
		// The adapter is loaded before any rows are supplied; the rows themselves come from
		// prepareToLoad.
		mListAdapter.reloadData();
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		// Rebuilds the rows on the recording-list change broadcast, so the free-space figure is
		// re-read from the engine.
		mReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals("SCHEDULED_RECORDING_LIST_CHANGED")) {
					refreshListView();
				}
			}
		};
		
		
		IntentFilter filter = new IntentFilter("SCHEDULED_RECORDING_LIST_CHANGED");
		mParentActivity.registerReceiver(mReceiver, filter);
	}

	private void refreshListView() {
		List<SettingsCell> listData = new ArrayList<SettingsCell>();
		// The ratio is an int, so 37 becomes "37%"; the format row always has an empty subtitle.
		int freePercent = engine.getDiskFreeRatio();
    	String freePercent_str = freePercent+"%";
    	
    	SettingsCell cellInfo = new SettingsCell(getString(BNResourceManager.getString("caption_leo_storage_free")), freePercent_str);
		listData.add(cellInfo);
		SettingsCell cellInfo2 = new SettingsCell(getString(BNResourceManager.getString("caption_format_sdcard")), "");
		listData.add(cellInfo2);
		
		mListAdapter.setArrayList(listData);
		mListView.setAdapter(mListAdapter);
		mListAdapter.reloadData();
		
	}
	
	public void registerUIActionHandler() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only row 1, the format row, reacts; row 0 only displays free space.
				if (position == 1) {
					showStartFormattingSDCard();
				} 
			}

		});
	}
	
	private void showStartFormattingSDCard() {
		if (formatDlg == null) {
			formatDlg = new ThemeAlertDialog(mParentActivity, BNResourceManager.getStyle("Theme.Dialog"));
		}
		String msg = getString(BNResourceManager.getString("message_format_confirm"));		

		formatDlg.setAdjustLayoutWidth(appDelegate.getScreenOrientation());
		formatDlg.setThemeTitle(getString(BNResourceManager.getString("caption_format_sdcard")));
		formatDlg.setThemeMessage(msg);
		formatDlg.setCancelable(false);
		formatDlg.setCanceledOnTouchOutside(false);
		formatDlg.setThemeCancelBtnVisible(true);
		formatDlg.setOKButtonVisible(true);
		formatDlg.setOKButtonListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Order: close the confirmation, show the progress dialog, start its timeout, then
				// issue the format request to the engine.
				formatDlg.dismiss();
				mRootFragmentActivity.showProgressDialog2(mParentActivity);
				mRootFragmentActivity.startProgressDialog2Timeout();
				engine.setSDcardFormat();
			}
		});
		formatDlg.setCancelButtonListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				formatDlg.dismiss();
			}
		});
		
		formatDlg.show();
	}
	
	public void prepareToLoad() {
		List<SettingsCell> listData = new ArrayList<SettingsCell>();
		// Stays 0 when the engine is null, so the row then reads "0%".
		int freePercent = 0;
		
		if(engine != null) {
			freePercent = engine.getDiskFreeRatio();
		}
    	String freePercent_str = freePercent+"%";
    	
    	SettingsCell cellInfo = new SettingsCell(getString(BNResourceManager.getString("caption_leo_storage_free")), freePercent_str);
		listData.add(cellInfo);
		SettingsCell cellInfo2 = new SettingsCell(getString(BNResourceManager.getString("caption_format_sdcard")), "");
		listData.add(cellInfo2);
		
		if (listData != null) {
			
			mListAdapter.setArrayList(listData);
			mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			// Single-choice mode marks the format row as checked on first load.
			mListView.setItemChecked(1, true);
			mListAdapter.reloadData();
		}
		
	}
	
	public void onBackPressed() {
		// Pops this fragment from the navigation stack, then refreshes the parent's display.
		navigationFragment.popFragment(true);
		mParentActivity.updateDisplay();
	}

	public final class DefaultListAdapter extends BNBaseAdapter<SettingsCell> {

	public DefaultListAdapter(Context context, int layout) {
		super(context, layout);
	}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;

			if (convertView == null) {
				convertView = mInflater.inflate(mLayout, parent, false);

				viewHolder = new ViewHolder();

				viewHolder.text = (TextView) convertView.findViewById(BNResourceManager.getId("text_label"));
				viewHolder.subtext = (TextView) convertView.findViewById(BNResourceManager.getId("subtext_label"));

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.text.setText(((SettingsCell) getItem(position)).title);
			viewHolder.subtext.setText(((SettingsCell) getItem(position)).subtitle);
			viewHolder.subtext.setVisibility(View.VISIBLE);
			
			// Row 0 has its background cleared with resource 0; every other row gets the
			// "dlg_bg_list" drawable.
			if(position == 0){
				convertView.setBackgroundResource(0);
			}
			else{
				convertView.setBackgroundResource(BNResourceManager.getDrawable("dlg_bg_list"));
			}

			return convertView;
		}
	}
	
	/**
	 * Plain title/subtitle pair that feeds one list row; its fields are public and written
	 * directly.
	 */
	public final class SettingsCell {
		public String title;
		public String subtitle;
		
		public SettingsCell(){}
		public SettingsCell(String title, String subtitle){
			this.title = title;
			this.subtitle = subtitle;
		}
	}

}
