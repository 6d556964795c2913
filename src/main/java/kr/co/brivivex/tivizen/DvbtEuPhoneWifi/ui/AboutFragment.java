/*
 * Shows a read-only list of version details inside the settings screen. onCreateView inflates the
 * shared settings layout and attaches a two-label adapter to its ListView, then onActivityCreated
 * fills the adapter with SettingsCell rows through prepareToLoad. A firmware row appears only when
 * the application delegate allows it, and an app version row always follows, so the list holds one
 * or two entries. The host must be a SettingsActivity whose application context is an AppDelegate,
 * because both are cast directly and a ClassCastException follows otherwise.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlavo.brengine.BREngine;

import java.util.ArrayList;
import java.util.List;

import kr.co.brivivex.baristar.listview.BNBaseAdapter;
import kr.co.brivivex.baristar.ui.BNFragment;
import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.RootFragmentActivity;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.SettingsActivity;

public class AboutFragment extends BNFragment {
	private static final String TAG = AboutFragment.class.getSimpleName();
	
	private SettingsActivity mParentActivity;
	private View mRootView;
	private ListView mListView;
	private DefaultListAdapter mListAdapter;

	private AppDelegate appDelegate;
	private RootFragmentActivity mRootFragmentActivity;
	private BREngine engine;
	private int count = 0;

	/**
	 * One list row: DefaultListAdapter.getView puts title in the main label and subtitle in the
	 * secondary label.
	 */
	public final class SettingsCell {
		public String		title;
		public String		subtitle;

		public SettingsCell() {
		}

		public SettingsCell( String title, String subtitle ) {
			this.title = title;
			this.subtitle = subtitle;
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// mParentActivity serves later as the adapter's context and as the target of updateDisplay
		// on resume and on back.
		mParentActivity = (SettingsActivity)getActivity();
		mRootFragmentActivity = RootFragmentActivity.getCurrentInstance();

		appDelegate = (AppDelegate)mParentActivity.getApplicationContext();
		// Screens that isLargeScreen rejects are locked to portrait, and large screens keep
		// whatever orientation was already requested.
		if (!appDelegate.isLargeScreen(getActivity()))
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Inflated with a null parent, so the fragment manager attaches the returned view itself.
		mRootView = inflater.inflate(BNResourceManager.getLayout("fragment_settings"), null);

		// engine has to be set here because prepareToLoad, which runs after onCreateView in the
		// lifecycle, logs the firmware version it reports.
		engine = appDelegate.getTvnbEngine();
		// initLayout must run before onActivityCreated so that mListView and mListAdapter exist
		// when prepareToLoad writes rows into the adapter.
		initLayout();
		
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Retaining the instance keeps these fields across activity re-creation, but onCreateView
		// still builds a fresh view hierarchy each time.
		setRetainInstance(true); // to cache
		prepareToLoad();
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Every resume, including a return to this screen, asks the parent activity to refresh its
		// display.
		mParentActivity.updateDisplay();
	}
	
	public void initLayout() {
		retrieveUIObjRefs();
		registerUIActionHandler();
	}
	
	public void retrieveUIObjRefs() {
		mListView = (ListView)mRootView.findViewById(BNResourceManager.getId("list_view"));

		// The adapter starts with no rows, and prepareToLoad supplies them later and reloads
		// again.
		mListAdapter = new DefaultListAdapter(mParentActivity, BNResourceManager.getLayout("cell_default"));
		mListView.setAdapter(mListAdapter);
		mListAdapter.reloadData();

		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

	}
	
	public void registerUIActionHandler() {
		// Rows are informational only, so clicks are accepted and ignored.
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});
	}
	
	
	public void prepareToLoad() {
		List<SettingsCell> listData = new ArrayList<SettingsCell>();

		SettingsCell cell;
		// 여기에 펌웨어 버전, 배포 버전 표기하자
		BNLogger.i(TAG, "Firmware version: " + "...1...");
		// The subtitle comes from appDelegate.firmwareVersion, while the log line below reads the
		// value from the engine, so the shown text and the logged text come from different
		// sources.
		if( appDelegate.shouldFirmwareVisible() ) {
			cell = new SettingsCell(getString(BNResourceManager.getString("caption_firmware")), appDelegate.firmwareVersion);
			BNLogger.i(TAG, "Firmware version: %s", engine.getFirmwareVersion() );
			listData.add(cell);
		}

		// The app version row is always last, so the list reads firmware (when shown) and then app
		// version.
		cell = new SettingsCell(getString(BNResourceManager.getString("caption_app_ver")), appDelegate.getAppVersionName());
		listData.add(cell);

		if (listData != null) {
			// Hands the rows to the adapter and asks it to reload so that the ListView shows them.
			mListAdapter.setArrayList(listData);
			mListAdapter.reloadData();
		}
	}
	
	public void onBackPressed() {
		// navigationFragment is inherited from BNFragment; popping it removes this screen, and
		// updateDisplay then refreshes the parent.
		navigationFragment.popFragment(true);
		mParentActivity.updateDisplay();
	}

	public final class DefaultListAdapter extends BNBaseAdapter<SettingsCell> {
		public DefaultListAdapter(Context context, int layout) {
			super(context, layout);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A row view is inflated only when the ListView has none to reuse, and the ViewHolder
			// kept as its tag avoids repeating the findViewById lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(mLayout, parent, false);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(BNResourceManager.getId("text_label"));
				holder.subtext = (TextView) convertView.findViewById(BNResourceManager.getId("subtext_label"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.text.setText(((SettingsCell) getItem(position)).title);
			holder.subtext.setText(((SettingsCell) getItem(position)).subtitle);
			// The subtitle is made visible on every bind, so both labels always show whatever the
			// layout's default visibility is.
			holder.subtext.setVisibility(View.VISIBLE);
			// A resource id of 0 removes any background drawable from the row view.
			convertView.setBackgroundResource(0);

			return convertView;
		}
	}


}
