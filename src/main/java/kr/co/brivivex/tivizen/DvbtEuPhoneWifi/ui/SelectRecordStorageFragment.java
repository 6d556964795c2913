/*
 * Settings screen that lets the user choose where recordings are kept: a package-specific folder
 * on the primary external storage, or the same folder on a second storage volume when one is
 * found. onCreateView detects the second volume, then builds the one- or two-row list and wires
 * its click handler. onActivityCreated then checks the row that matches the path saved under the
 * "Storage" preference. A click only records selectedPosition and redraws the rows; nothing
 * changes until onSubmitPressed stops playback, switches the record location through AppDelegate,
 * saves the path and reloads the channel list. setTimeshiftSettings points the engine's timeshift
 * path at the current record location and fits the saved capacity to the engine's limit there.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenlavo.brengine.BREngine;

import java.io.File;
import java.util.ArrayList;

import kr.co.brivivex.baristar.listview.BNBaseAdapter;
import kr.co.brivivex.baristar.ui.BNFragment;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.constants.Constants;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.constants.Constants.PACKAGE_ID;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.RootFragmentActivity;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.SettingsActivity;

public class SelectRecordStorageFragment extends BNFragment{
	
	private static final String TAG = SelectRecordStorageFragment.class.getSimpleName();
	
	private AppDelegate appDelegate;
	private BREngine engine;
	private View mRootView;
    private DefaultListAdapter mListAdapter;
    private SettingsActivity mParentActivity;
    private ListView mListView;
    private RootFragmentActivity mRootActivity;
    /**
     * Shown as the subtitles of rows 0 and 1; extRecFilePath is set only by checkStorage.
     */
    private String intRecFilePath;
    private String extRecFilePath;
    /**
     * Root of the second storage volume, set only by checkStorage and read by
     * changeToSelectedStorage case 1.
     */
    private File extSdCard;
    private boolean hasExternalSDCard = false;
    /**
     * Stays -1 until a row is checked or clicked, and changeToSelectedStorage ignores -1 through
     * its default case.
     */
    private int selectedPosition = -1;
    /**
     * Set when setTimeshiftSettings had to switch timeshift off, so that it is switched back on at
     * the end.
     */
    private boolean wasTimeshiftOn = false;
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The folder name depends on the package, and prepareToLoad and changeToSelectedStorage build
    // the same paths.
    if(Constants.getPackageId() == PACKAGE_ID.EU_DVBT_WIFI){
        intRecFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() +File.separator+ "DIGIPORTY";
    }
    else{
    	intRecFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() +File.separator+ "TivizentRecord";
    }
        // Must run before initLayouts, because retrieveUIObjRefs reads hasExternalSDCard and
        // extRecFilePath to decide whether to add row 1.
        hasExternalSDCard = checkStorage();
        Log.i(TAG, "SDCARD = "+hasExternalSDCard);
        
        mParentActivity = (SettingsActivity)getActivity();
        appDelegate = (AppDelegate)mParentActivity.getApplicationContext();
        // Phones are locked to portrait; large screens keep their current orientation.
        if (!appDelegate.isLargeScreen(getActivity())) {
        	getActivity().setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mRootView = inflater.inflate(BNResourceManager.getLayout("fragment_settings"), null);
        mRootActivity = RootFragmentActivity.getCurrentInstance();
        engine = appDelegate.getTvnbEngine();
        
        initLayouts();
		return mRootView;

	}
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	// Same API 19 gate as checkStorage; on older releases no row is pre-checked and
    	// selectedPosition stays -1.
    	if(Build.VERSION.SDK_INT >= 19){
	    	// Prepare to set to the current storage. 
			prepareToLoad();
		}
    }

	/**
	 * Set to the current SettingsCell with Current storage path.
	 */
	private void prepareToLoad() {
		// An empty default means no location was ever saved, which selects the internal row below.
		String storageTemp = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("Storage", "");
		if(Constants.getPackageId() == PACKAGE_ID.EU_DVBT_WIFI){
			// Row 0 is checked when the saved path is the internal folder or nothing was saved.
			// Any other path checks row 1 only if a second volume was detected; otherwise nothing
			// is checked. Packages other than these two also get no checked row.
			if(storageTemp.equals(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator +"DIGIPORTY") || storageTemp == null || storageTemp.equals("")){
				mListView.setItemChecked(0, true);
				selectedPosition = 0;
			} else if(hasExternalSDCard){
				selectedPosition = 1;
				mListView.setItemChecked(1, true);
			}
		}
		else if(Constants.getPackageId() == PACKAGE_ID.EU_DVBT_USB){
			if(storageTemp.equals(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator +"TivizentRecord") || storageTemp == null || storageTemp.equals("")){
				mListView.setItemChecked(0, true);
				selectedPosition = 0;
			} else if(hasExternalSDCard){
				mListView.setItemChecked(1, true);
				selectedPosition = 1;
			}
		}

	}
	
	private void initLayouts() {
    	retrieveUIObjRefs();
    	registerUIActionHandler();
    }
    
    private boolean checkStorage(){
    	boolean hasStorage = false;
    	if(Build.VERSION.SDK_INT >= 19){
    		// One entry per storage volume, with the primary volume first, so a length above 1
    		// means a second volume exists.
    		File[] temps = getActivity().getExternalFilesDirs("");
    		if(temps.length>1){
				for(int i = 0; i<temps.length; i++){
					// A null entry, such as one for an unmounted volume, makes the whole check
					// report no SD card.
					if(temps[i] == null || temps[i].equals(""))
						return false;
					// Each entry that passes overwrites extSdCard, so the last entry in the array
					// is the one used.
					if(!temps[i].equals(Environment.getExternalStorageState())){
						extSdCard = temps[i];
						if(Constants.getPackageId() == PACKAGE_ID.EU_DVBT_WIFI)
						extRecFilePath = extSdCard.getAbsolutePath() + File.separator+ "DIGIPORTY";
						else
						extRecFilePath = extSdCard.getAbsolutePath() + File.separator+ "TivizentRecord";
					}
				}
				hasStorage = true;
			}
    	}
    	
    	return hasStorage;
    }
    
    private void registerUIActionHandler() {
    	// In single-choice mode the ListView moves the checked item itself. reloadData redraws the
    	// rows so the highlight follows the new checked position.
    	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    			selectedPosition = position;
    			mListAdapter.reloadData();
    		}
    	});
	}
    
    public void setTimeshiftSettings() {
    	// Timeshift is switched off while its path and capacity change, and switched back on at
    	// the end if it was running.
    	if(engine.getTimeShiftEnable()){
			engine.setTimeShiftEnable(false);
			wasTimeshiftOn = true;
		}
		String timeshiftpath = appDelegate.getRecordFileLocation() + File.separator;
		engine.setTimeShiftPath(timeshiftpath);
		
		// Adjust the timeshift capacity to the limit of the new location.
    	
    	SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(mRootActivity);
    	// 0 means no capacity was ever saved, and 600 is the default capacity applied below.
    	int timeshift = preference.getInt("Timeshift", 0);
		// Examples: with 1200 saved and a limit of 1800, the capacity becomes 1200. With a limit
		// of 600, the capacity and the saved value drop to 600. With a limit of 300, it returns
		// without switching timeshift back on. With a limit of 900, nothing is changed and
		// timeshift is simply re-enabled.
		if(timeshift != 0 && timeshift != 600){
			if(timeshift <= engine.getTimeShiftLimit()){
				if(timeshift >= 600)
					engine.setTimeShiftCapacity(timeshift);
			} else{ // stored capacity is bigger than the new location allows.
				if(engine.getTimeShiftLimit() == 600){
					engine.setTimeShiftCapacity(600);
					SharedPreferences.Editor editor = preference.edit();
					editor.putInt("Timeshift", 600);
					editor.commit();
				} else if(engine.getTimeShiftLimit() < 600){
					return;
				}
			}
		} else{
			// With 600 saved and a limit of, say, 300, the default does not fit, so it warns if
			// timeshift was running and leaves it off. With 0 saved, it skips this and sets 600.
			if(engine.getTimeShiftLimit() < 600 && engine.getTimeShiftLimit() > 0 && timeshift != 0){
				if(wasTimeshiftOn){
					mRootActivity.getMoviePlayerFragment().showTimeshiftNotEnoughStorageDlg();
					wasTimeshiftOn = false;
				}
				return;
			}
			engine.setTimeShiftCapacity(600); // In Case engine.getTimeShiftLimit() is larger than 600, capacity should be adjusted to 600.
			if(wasTimeshiftOn){
				SharedPreferences.Editor editor = preference.edit();
				editor.putInt("Timeshift", 600);
				editor.commit();
			}
		}
		// Re-enabled only after the path and capacity are set.
		if(wasTimeshiftOn){
			engine.setTimeShiftEnable(true);
			wasTimeshiftOn = false;
		}
    }
    
    public void onBackPressed() {
		// Pops this screen and asks the parent activity to refresh its display.
		navigationFragment.popFragment(true);
		mParentActivity.updateDisplay();
	}
    
	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	private void retrieveUIObjRefs() {
		mListView = (ListView)mRootView.findViewById(BNResourceManager.getId("list_view"));
		// The adapter is attached and reloaded while still empty; setArrayList below supplies the
		// rows.
		mListAdapter = new DefaultListAdapter(mParentActivity, BNResourceManager.getLayout("cell_sel_rec_checkable"));
        mListView.setAdapter(mListAdapter);
        mListAdapter.reloadData();
		// Single-choice mode is needed for setItemChecked in prepareToLoad and
		// getCheckedItemPosition in getView.
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		// Row order must match changeToSelectedStorage: index 0 is internal storage and index 1 is
		// the second volume.
		ArrayList<SettingsCell> listData = new ArrayList<SettingsCell>();
		SettingsCell internal = new SettingsCell(getString(BNResourceManager.getString("caption_internal_storage")),
				intRecFilePath);
		listData.add(internal);
		if(hasExternalSDCard){
			SettingsCell external = new SettingsCell(getString(BNResourceManager.getString("caption_external_storage")),
					extRecFilePath);
			listData.add(external);
		}
    	mListAdapter.setArrayList(listData);
	}
	
	public void onSubmitPressed() {
		// Playback of a recorded file is stopped at once, before the engine is stopped.
		mRootActivity.getMoviePlayerFragment().stopRecordedFilePlay();
		
		Handler handler = new Handler();
		// Both runnables use the same 200 ms delay on one Handler. Because they are queued in
		// order, engineStop runs before the storage switch.
		handler.postDelayed(new Runnable() {
            public void run() {
                	mRootActivity.getMoviePlayerFragment().engineStop(true);
            	}
        	}, 200);
		
		handler.postDelayed(new Runnable() {
            public void run() {
            	// Reads selectedPosition when it runs; -1 changes nothing but the channel list is
            	// still reloaded.
            	changeToSelectedStorage(selectedPosition);
				RootFragmentActivity rootActivity = RootFragmentActivity.getCurrentInstance();
				rootActivity.getMContentView().getChannelListFragment().reloadData(appDelegate.getSelectedTabType());
				// Playback is restarted only when the stored play type is 1 or 2.
				if(appDelegate.getSelectedPlayType() == 1 
						|| appDelegate.getSelectedPlayType() == 2){
					mRootActivity.setDoStartCalled(true);
					mRootActivity.startPlayFromAndroidEvent();
				}
            	}
        	}, 200);
	}
	
	/**
	 * Position 0 uses the primary external storage and position 1 uses extSdCard. Each case
	 * re-initialises AppDelegate's record info with the metadata file and saves the folder under
	 * "Storage" so prepareToLoad can re-check the row later. Unknown packages change nothing.
	 */
	private void changeToSelectedStorage(int position){
		switch (position) {

		case 0:
			if (Constants.getPackageId() == PACKAGE_ID.EU_DVBT_WIFI) {
				SharedPreferences preference = PreferenceManager
						.getDefaultSharedPreferences(mRootActivity);
				SharedPreferences.Editor editor = preference.edit();

				appDelegate
						.initializeRecordFileInfo(
								new File(Environment
										.getExternalStorageDirectory()
										.getAbsolutePath()
										+ File.separator + "DIGIPORTY"),
								"ProgramMetadata.dat");
				editor.putString(
						"Storage",
						Environment.getExternalStorageDirectory()
								.getAbsolutePath() + File.separator + "DIGIPORTY");
				editor.commit();
			} else {
				if (Constants.getPackageId() == PACKAGE_ID.EU_DVBT_USB) {

					appDelegate
							.initializeRecordFileInfo(
									new File(Environment
											.getExternalStorageDirectory()
											.getAbsolutePath()
											+ File.separator + "TivizentRecord"),
									"ProgramMetadata.dat");

					appDelegate
							.initializeRecordFileInfo(
									new File(Environment
											.getExternalStorageDirectory()
											.getAbsolutePath()
											+ File.separator + "TivizentRecord"),
									"ProgramMetadata.dat");
					SharedPreferences preference = PreferenceManager
							.getDefaultSharedPreferences(mRootActivity);
					SharedPreferences.Editor editor = preference.edit();
					editor.putString(
							"Storage",
							Environment.getExternalStorageDirectory()
									.getAbsolutePath() + File.separator + "TivizentRecord");
					editor.commit();
				}
			}

			break;

		// Needs extSdCard from checkStorage; row 1 is only listed when it was found.
		case 1:
			if (Constants.getPackageId() == PACKAGE_ID.EU_DVBT_WIFI) {

				appDelegate.initializeRecordFileInfo(new File(
						extSdCard.getAbsolutePath() + File.separator + "DIGIPORTY"),
						"ProgramMetadata.dat");

				SharedPreferences preference = PreferenceManager
						.getDefaultSharedPreferences(mRootActivity);
				SharedPreferences.Editor editor = preference.edit();
				editor.putString(
						"Storage",
						extSdCard.getAbsolutePath() + File.separator
								+ "DIGIPORTY");
				editor.commit();
			} else {
				if (Constants.getPackageId() == PACKAGE_ID.EU_DVBT_USB) {

					appDelegate.initializeRecordFileInfo(new File(
							extSdCard.getAbsolutePath() + File.separator + "TivizentRecord"),
							"ProgramMetadata.dat");

					SharedPreferences preference = PreferenceManager
							.getDefaultSharedPreferences(mRootActivity);
					SharedPreferences.Editor editor = preference.edit();
					editor.putString(
							"Storage",
							extSdCard.getAbsolutePath() + File.separator
									+ "TivizentRecord");
					editor.commit();
				}
			}
			break;

		default:
			break;
		}
	}
    
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the parent settings screen each time this fragment resumes.
		mParentActivity.updateDisplay();
	}
	
	/**
	 * One list row: title is the caption and subtitle is the recording folder path.
	 */
	public final class SettingsCell {
		public String title;
		public String subtitle;

		public SettingsCell() {

		}

		public SettingsCell(String title, String subtitle) {
			this.title = title;
			this.subtitle = subtitle;
		}

	}
	
	public final class DefaultListAdapter extends BNBaseAdapter<SettingsCell> {

		/**
		 * Kept as a field and reassigned on every getView call, either from a new inflation or
		 * from the recycled view's tag.
		 */
		BNBaseAdapter<SettingsCell>.ViewHolder holder;

		public DefaultListAdapter(Context context, int layout) {
			super(context, layout);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row already carries its ViewHolder in its tag, so inflation and lookups
			// happen only for new rows.
			if (convertView == null) {
				convertView = mInflater.inflate(mLayout, parent, false);
				holder = new ViewHolder();

				holder.text = (TextView) convertView.findViewById(BNResourceManager.getId("text_label"));
				holder.radiobutton = (RadioButton) convertView.findViewById(android.R.id.toggle);
				holder.subtext = (TextView) convertView.findViewById(BNResourceManager.getId("subtext_label"));

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.text.setText(getItem(position).title);
			holder.subtext.setText(getItem(position).subtitle);
			if(mParentActivity.isRecordingIntentReceived()) { // storage cannot be changed while a recording intent is pending.
				// Greys the label and disables the radio button so the row looks inactive as well
				// as ignoring clicks.
				holder.text.setTextColor(Color.parseColor("darkgray"));
				holder.radiobutton.setEnabled(false);
			}
			
			// The checked row gets the bg_list background and every other row gets the normal cell
			// background.
			if (position == mListView.getCheckedItemPosition()) {
				convertView.setBackgroundResource(BNResourceManager.getDrawable("bg_list"));
			} else {
				convertView.setBackgroundResource(BNResourceManager.getDrawable("channel_listview_cell_background"));
			}


			return convertView;
		}

		/**
		 * Returning false makes the ListView ask isEnabled for each row.
		 */
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			// All rows are disabled together while a recording intent is pending, so clicks cannot
			// change selectedPosition.
			return !mParentActivity.isRecordingIntentReceived();
		}
	}

	
	
}
