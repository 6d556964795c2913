/*
 * Shows the countries as a single-choice list, checks a default and, on submit, stores the chosen
 * country, switches the character set and returns the result to SelectCountryActivity.
 * onCreateView inflates the view and calls initLayout, which attaches an empty adapter and
 * disables OK. onActivityCreated then calls prepareToLoad, which fills the adapter from
 * CountryListInfo and checks the default row. The ListView's checked position is the shared state:
 * getView highlights it and submitButtonClicked reads it.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.localization;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import kr.co.brivivex.baristar.listview.BNBaseAdapter;
import kr.co.brivivex.baristar.ui.BNFragment;
import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.advancedscan.ScanMode;

public class SelectCountryFragment extends BNFragment {

	private static final String TAG = SelectCountryFragment.class.getSimpleName();
	
	private View mRootView;
	private ListView mListView;
	private DefaultListAdapter mListAdapter;
	/**
	 * Assigned by the host activity before the fragment is committed, and echoed back in the
	 * result intent.
	 */
	public ScanMode scanMode = ScanMode.Normal;
	private SelectCountryActivity mParentActivity;
	private String previousCS;
	private AppDelegate appDelegate;
	
	private CountryListInfo mCountryListInfo;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mRootView = inflater.inflate( BNResourceManager.getLayout("fragment_default_list"), null );
		// The host must be a SelectCountryActivity, or this cast throws.
		mParentActivity = (SelectCountryActivity) getActivity();
		appDelegate = (AppDelegate) mParentActivity.getApplicationContext();
		
		initLayout();
		return mRootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Each activity creation calls prepareToLoad again, which rebuilds the country list and
		// the default check.
		setRetainInstance(true);
		prepareToLoad();
	}
	
	public void initLayout() {
		// view components
		mListView = (ListView) mRootView.findViewById( BNResourceManager.getId("list_view") );

		// make ListView.
		mListView.setItemsCanFocus(true);
		mListView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        mListAdapter = new DefaultListAdapter(getActivity(), BNResourceManager.getLayout("cell_default_checkable"));
		mListView.setAdapter(mListAdapter);
		// The adapter has no data yet; the rows appear when prepareToLoad supplies the names.
		mListAdapter.reloadData();
		
		// make selectable
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				mParentActivity.enableSubmitButton(true);
				// Redraws the rows so getView moves the highlight background to the newly checked
				// position.
				mListAdapter.notifyDataSetChanged();
			}
		});

		// OK stays off until selectDefaultCountry or a click checks a row.
		mParentActivity.enableSubmitButton(false);
	}

	public void prepareToLoad() {
		String[] countryArray = BNResourceManager.localizedStringArray( "country_name_code" );
		// List positions are used directly as CountryListInfo indexes, so the name list order must
		// match the indexes that getSelectedCountryIndex returns and getSelectedCountryCode takes.
		mCountryListInfo = new CountryListInfo(appDelegate.getTvnbEngine(), countryArray);
		mListAdapter.setArrayList(mCountryListInfo.getCountryNameList());

		selectDefaultCountry();

		mListAdapter.reloadData();
	}

	private void selectDefaultCountry() {
		String countryCode = appDelegate.getSelectedCountryCode();
		if( countryCode==null ) {
			// With no stored country, the device locale's two-letter country code is used, for
			// example "FR".
			countryCode = getResources().getConfiguration().locale.getCountry();
		}
		
		int nSelectedCountry = mCountryListInfo.getSelectedCountryIndex(countryCode);

		// A negative index means the code matched no country, so nothing is checked and OK is
		// disabled.
		if( nSelectedCountry >= 0 ) {
			mListView.setSelection(nSelectedCountry);
			mListView.setItemChecked(nSelectedCountry, true);
			
			// If the list reports no selected position, this is only logged; otherwise the
			// selected row view is marked as selected.
			if (mListView.getSelectedItemPosition() < 0) {
				BNLogger.i(TAG, "country is not selected.");
			}
			else if (mListView.getSelectedView() != null) {
				mListView.getSelectedView().setSelected(true);
			}

			// Scrolls so the checked country is the top row.
			mListView.setSelectionFromTop(nSelectedCountry, 0);
			mParentActivity.enableSubmitButton(true);
		}
		else {
			mParentActivity.enableSubmitButton(false);
		}
	}

	public int getCheckedItemPosition() {
		return mListView.getCheckedItemPosition();
	}
	
	public void submitButtonClicked() {
		// This is -1 when nothing is checked; the method then does nothing and the screen stays
		// open.
		int selected = mListView.getCheckedItemPosition();
		
		BNLogger.i(TAG, "selected country: %d", selected);

		if(selected >= 0) {
			final String countryCode = mCountryListInfo.getSelectedCountryCode(selected);

			appDelegate.setSelectedCountryCode(countryCode, true);
			
			// The country is stored first; the character set is then switched for that country.
			setCharacterSet(countryCode);
			
			Intent childIntent = new Intent();
			// "scan_mode" matches SelectCountryActivity.EXTRA_SCAN_MODE, so the caller reads the
			// mode back under the same key.
			childIntent.putExtra( "scan_mode", scanMode );
			mParentActivity.setResult( Activity.RESULT_OK, childIntent );
			mParentActivity.finish();
		}
	}
	
	/*
	 * remember the current default character set and apply the one of the given country
	 */
	private void setCharacterSet(String countryCode) {
		ChracterSetManager csManager = ChracterSetManager.getCharacterSetManager(mParentActivity);
		// The current default is read before the country's set is applied, so the old value can be
		// kept in appDelegate.
		previousCS = csManager.getCharacterSetByDefault();
		appDelegate.setPreviousCS(previousCS);
		csManager.setCharacterSetByCountry(countryCode);
	}
	
	public class DefaultListAdapter extends BNBaseAdapter<String> {
		private static final String TAG="DefaultListAdapter";
		
		public DefaultListAdapter(Context context, int layout) {
			super(context, layout );
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BNBaseAdapter<String>.ViewHolder holder;
			// A new row is inflated only when no recycled view is given; its holder is stored as
			// the tag and reused later.
			if( convertView == null ) {
				convertView = mInflater.inflate(mLayout, parent, false);
				
				holder = new ViewHolder();
				holder.text = (TextView )convertView.findViewById( BNResourceManager.getId("text_label") );

				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}

			if( getItem(position) != null ) {
				holder.text.setText( (String )getItem(position) );
			}
			
			// highlight item when it's selected.
			if (position == mListView.getCheckedItemPosition()) {
				convertView.setBackgroundResource( BNResourceManager.getDrawable("dlg_bg_list") );
			}
			else {
				convertView.setBackgroundResource( BNResourceManager.getDrawable("channel_listview_cell_background") );
			}
			
			return convertView;
		}
	}
}
