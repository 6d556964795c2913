/*
 * Shows the USB mode choices as a single-choice list and applies a selection to the TV engine the
 * moment a row is tapped, with no submit step. The rows come from the localized "set_usb_mode"
 * string array and are loaded in onActivityCreated, after onCreateView has attached the adapter
 * and click listener. The engine's current mode decides which row starts checked, using a reversed
 * mapping between row position and mode number.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

public class UsbModeFragment extends BNFragment {
	private static final String TAG = SettingsFragment.class.getSimpleName();
	
	private View mRootView;
	
	private ListView mListView;
	
	private DefaultListAdapter mListAdapter;
		
	private	SettingsActivity	mParentActivity;
	
	private BREngine engine;
	private AppDelegate appDelegate;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		mRootView = inflater.inflate(BNResourceManager.getLayout("fragment_settings"), null);
		mParentActivity = (SettingsActivity)getActivity();   
		appDelegate = (AppDelegate) mParentActivity.getApplicationContext();
		
		engine = appDelegate.getTvnbEngine();
		
		initLayout();
		
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Retained across configuration changes, so the engine and adapter references survive
		// rotation.
		setRetainInstance(true);
		
		prepareToLoad();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the parent settings screen each time this page comes to the front.
		mParentActivity.updateDisplay();
	}
	
	public void initLayout() {
		retrieveUIObjRefs();		
	}

	public void retrieveUIObjRefs() {
		mListView = (ListView)mRootView.findViewById(BNResourceManager.getId("list_view"));
		
		mListAdapter = new DefaultListAdapter(mParentActivity, BNResourceManager.getLayout("cell_default_checkable"));
        mListView.setAdapter(mListAdapter);
        // The list is still empty here; prepareToLoad fills it once the activity exists.
        mListAdapter.reloadData();
        
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        
        // list position 0 selects USB mode 1, position 1 selects USB mode 0
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Each tap calls the engine right away, so backing out does not undo the change.
			public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
				switch (position) {
				case 0:
					engine.setUsbMode(1);
					break;
				case 1:
					engine.setUsbMode(0);
					break;
				default:
					break;
				}
			}
		});
	}
	
	public void prepareToLoad() {
		String[] countryArray;
		ArrayList<String> list = new ArrayList<String>();
		// Row labels come from a localized array, and their order must match the reversed mapping
		// used in the click handler and the switch below.
		countryArray = BNResourceManager.localizedStringArray("set_usb_mode"); 
		List<String> listData = Arrays.asList(countryArray);
		
		mListAdapter.setArrayList(listData);
		mListAdapter.reloadData();
		
        int usbMode = engine.getUsbMode();
        // Reverse of the click mapping: mode 0 checks row 1 and mode 1 checks row 0. Any other
        // value from the engine also checks row 0, without changing the engine.
        switch (usbMode) {
        case 0:
        	mListView.setItemChecked(1, true);
			break;
        case 1:
        	mListView.setItemChecked(0, true);
			break;
		default:
			mListView.setItemChecked(0, true);
			break;
		}
	}
	
	public void onBackPressed() {		
		navigationFragment.popFragment(true);
		mParentActivity.updateDisplay();
	}
	
	/**
	 * Shows the label only. The checked state comes from ListView's single-choice mode, with no
	 * custom highlight.
	 */
	public class DefaultListAdapter extends BNBaseAdapter<String> {
		 private final static String TAG = "DefaultListAdapter";
		
	     public DefaultListAdapter(Context context, int layout) {
			 super(context, layout);
		 }
		 
		 @Override
		 public View getView(int position, View convertView, ViewGroup parent) 
		 {
			 ViewHolder holder = null;
			 
			 if (convertView == null)
			 {
				 convertView = mInflater.inflate(mLayout, parent, false);
				
				 holder = new ViewHolder();
				 holder.text = (TextView)convertView.findViewById(BNResourceManager.getId("text_label"));
				 convertView.setTag(holder);
			  } else {
				 holder = (ViewHolder)convertView.getTag();
			  }
			 
			 // Rows with a null item keep whatever text the recycled view already had.
			 if (getItem(position) != null)
			 {
				 holder.text.setText((CharSequence)getItem(position));
			 }
			 
			 return convertView;
	    }
	}
}
