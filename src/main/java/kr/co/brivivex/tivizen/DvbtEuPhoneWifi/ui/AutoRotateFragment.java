/*
 * Lets the user turn automatic screen rotation on or off from the settings screen. The view is a
 * single-choice list of two localized captions, where position 0 means on and position 1 means
 * off. The click handler in retrieveUIObjRefs and the checked-row logic in prepareToLoad both rely
 * on that index mapping. A click writes the choice straight to AppDelegate.setAutoRotate, and the
 * checked row is restored from getAutoRotate each time the activity is created. The host must be a
 * SettingsActivity whose application context is an AppDelegate.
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
import java.util.Arrays;
import java.util.List;

import kr.co.brivivex.baristar.listview.BNBaseAdapter;
import kr.co.brivivex.baristar.ui.BNFragment;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.SettingsActivity;

public class AutoRotateFragment extends BNFragment {
	private static final String TAG = SettingsFragment.class.getSimpleName();
	
	private SettingsActivity mParentActivity;
	private View mRootView;
	private ListView mListView;
	private DefaultListAdapter mListAdapter;

	private AppDelegate appDelegate;
	private BREngine engine;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		mParentActivity = (SettingsActivity)getActivity();
		appDelegate = (AppDelegate)mParentActivity.getApplicationContext();
		// Screens that are not large are locked to portrait before the layout is inflated.
		if (!appDelegate.isLargeScreen(getActivity()))
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		mRootView = inflater.inflate(BNResourceManager.getLayout("fragment_settings"), null);

		engine = appDelegate.getTvnbEngine();
		// Creating the list and adapter here gives prepareToLoad, called later from
		// onActivityCreated, an adapter to fill and a ListView to check.
		initLayout();

		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Because the instance is retained, prepareToLoad runs again whenever the activity is
		// re-created and re-checks the row from the stored setting.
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
		mParentActivity.updateDisplay();
	}
	
	public void initLayout() {
		retrieveUIObjRefs();
	}

	public void retrieveUIObjRefs() {
		mListView = (ListView)mRootView.findViewById(BNResourceManager.getId("list_view"));

		// The checkable row layout lets the single-choice ListView draw which row is checked.
		mListAdapter = new DefaultListAdapter(mParentActivity, BNResourceManager.getLayout("cell_default_checkable"));
		mListView.setAdapter(mListAdapter);
		mListAdapter.reloadData();

		// In single-choice mode a tap checks the tapped row and unchecks the previous one, so the
		// visible mark follows the stored setting without extra code.
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// These positions must match the caption order in prepareToLoad, and any other
				// position leaves the setting unchanged.
				switch (position) {
					case 0:
					{ // auto rotate on
						appDelegate.setAutoRotate(true);
					} break;
					case 1:
					{ // auto rotate off
						appDelegate.setAutoRotate(false);
					} break;
				}
			}
		});
	}

	public void prepareToLoad() {
		List<String> listData = new ArrayList<String>();

		listData = null;

		// The array order fixes the meaning of each row: index 0 is on and index 1 is off.
		String[] countryArray = {getString(BNResourceManager.getString("caption_auto_rotate_on")),
								 getString(BNResourceManager.getString("caption_auto_rotate_off"))};

		// Arrays.asList returns a fixed-size list backed by countryArray.
		listData = Arrays.asList(countryArray);
		
		if (listData != null) {
			mListAdapter.setArrayList(listData);
			mListAdapter.reloadData();
		}
		// Exactly one row ends up checked: a stored true checks index 0, and a stored false checks
		// the off row at index 1.
		boolean bAutoRotate = appDelegate.getAutoRotate();
		if( bAutoRotate )
			mListView.setItemChecked(0, true);
		else
			mListView.setItemChecked(1, true);
	}
	
	public void onBackPressed() {
		// Pops this screen off the navigation stack and then refreshes the parent activity.
		navigationFragment.popFragment(true);
		mParentActivity.updateDisplay();
	}

	public class DefaultListAdapter extends BNBaseAdapter<String> {
		private final static String TAG = "DefaultListAdapter";

		public DefaultListAdapter(Context context, int layout) {
			super(context, layout);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A row view is inflated only when none is available to recycle, and the ViewHolder
			// tag caches its label lookup.
			if (convertView == null) {
				convertView = mInflater.inflate(mLayout, parent, false);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(BNResourceManager.getId("text_label"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A null item leaves the label's current text untouched.
			if (getItem(position) != null)
				holder.text.setText((String) getItem(position));

			return convertView;
		}

	}

}
