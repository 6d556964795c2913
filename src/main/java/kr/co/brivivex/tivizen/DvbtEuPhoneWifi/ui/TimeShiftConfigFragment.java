/*
 * Shows a single-choice list of time-shift buffer sizes (Off, 600 MB, 1.0 GB, 1.5 GB, 2.0 GB) and
 * applies the chosen one to the TV engine. The list is built in onCreateView, and the current
 * engine state and saved preference pick the checked row in onActivityCreated. Row clicks only
 * update the public capacity field. onSubmitPressed compares that field with the stored
 * "Timeshift" preference, and when they differ it stops playback, reconfigures the engine, saves
 * the value and restarts the current channel. The adapter greys out sizes larger than the
 * activity's time-shift limit and shows the checked row with a different background.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenlavo.brengine.BREngine;

import java.util.ArrayList;

import kr.co.brivivex.baristar.listview.BNBaseAdapter;
import kr.co.brivivex.baristar.ui.BNFragment;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.RootFragmentActivity;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.SettingsActivity;

public class TimeShiftConfigFragment extends BNFragment {
	private static final String TAG = TimeShiftConfigFragment.class.getSimpleName();

	private View mRootView;

	private ListView mListView;

	private DefaultListAdapter mListAdapter;
	private SharedPreferences mPreference;

	private	SettingsActivity mParentActivity;

	private	RootFragmentActivity	mRootActivity;

	private BREngine engine;
	private AppDelegate appDelegate;

	/**
	 * Pending selection in the units used by the rows: -1 means Off, otherwise 600, 1024, 1536 or
	 * 2048. It is loaded from the "Timeshift" preference (0 when never saved), changed by row
	 * clicks and written back only in onSubmitPressed.
	 */
	public int      capacity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		mParentActivity = (SettingsActivity)getActivity();   
		appDelegate = (AppDelegate) mParentActivity.getApplicationContext();

		// Phones are locked to portrait; large screens keep their current orientation.
		if (appDelegate.isLargeScreen(getActivity()) != true) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		mRootView = inflater.inflate(BNResourceManager.getLayout("fragment_settings"), null);

		engine = appDelegate.getTvnbEngine();

		initLayout();

		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Retained across configuration changes, so capacity and the engine reference survive
		// rotation instead of being rebuilt.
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

		registerUIHandler();
	}

	public void retrieveUIObjRefs() {
		mRootActivity = RootFragmentActivity.getCurrentInstance();

		mListView = (ListView)mRootView.findViewById(BNResourceManager.getId("list_view"));

		mListAdapter = new DefaultListAdapter(mParentActivity, BNResourceManager.getLayout("cell_default_checkable"));
		mListView.setAdapter(mListAdapter);
		// Nothing is shown yet; setArrayList below supplies the five rows.
		mListAdapter.reloadData();
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// Reads the saved capacity here so prepareToLoad, which runs later in onActivityCreated,
		// can map it to a row.
		capacity = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("Timeshift", 0);

		ArrayList<SettingsCell> listData = new ArrayList<SettingsCell>();

        // Row order matters: positions 0 to 4 are hard-coded in prepareToLoad and in the click
        // handler, so adding or reordering rows means updating both switches.
        SettingsCell onoff = new SettingsCell("Off", -1);
        
		SettingsCell cap_600MB = new SettingsCell("600 MB", 600);
		SettingsCell cap_1024MB = new SettingsCell("1.0 GB", 1024);
		SettingsCell cap_1536MB = new SettingsCell("1.5 GB", 1536);
		SettingsCell cap_2048MB = new SettingsCell("2.0 GB", 2048);

		listData.add(onoff);
		listData.add(cap_600MB);
		listData.add(cap_1024MB);
		listData.add(cap_1536MB);
		listData.add(cap_2048MB);
		mListAdapter.setArrayList(listData);
	}

	/**
	 * The engine's enable flag wins over the preference. With the engine disabled, row 0 is
	 * checked whatever was saved. With it enabled and 1024 saved, row 2 is checked. A saved value
	 * not in this table checks no row.
	 */
	public void prepareToLoad()
	{
		if (!engine.getTimeShiftEnable()) {
			mListView.setItemChecked(0, true);
		}  else {
			// 0 is the default when the preference was never written, so a fresh install that has
			// time-shift enabled shows 600 MB.
			if (capacity == 600 || capacity == 0) {
				mListView.setItemChecked(1, true);
			}  else if (capacity == 1024) {
				mListView.setItemChecked(2, true);
			}  else if (capacity == 1536) {
				mListView.setItemChecked(3, true);
			}  else if (capacity == 2048) {
				mListView.setItemChecked(4, true);
			}  else if (capacity < 0) {
				if (engine.getTimeShiftEnable()) {
					engine.setTimeShiftEnable(false);
				}
				mListView.setItemChecked(0, true);
			}
		}
	}

	public void onBackPressed() {
		navigationFragment.popFragment(true);
		mParentActivity.updateDisplay();
	}

	public void registerUIHandler() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {

				// Only records the choice. Nothing reaches the engine or the preferences until
				// onSubmitPressed.
				switch(position)
				{
				case 0:
					capacity    = -1;
					break;
				case 1:
					capacity    = 600;
					break;
				case 2:
					capacity    = 1024;
					break;
				case 3:
					capacity    = 1536;

					break;
				case 4:
					capacity    = 2048;

					break;
				}

				// Redraws the rows so getView moves the highlight background to the row ListView
				// now reports as checked.
				mListAdapter.reloadData();
			}
		});
	}

	public void onSubmitPressed(){

		// Cleared on every submit, even when the capacity did not change.
		mRootActivity.timeshiftFailed = 0;

		SharedPreferences cap  = PreferenceManager.getDefaultSharedPreferences(getActivity());
		int temp = cap.getInt("Timeshift",0);
		// Work happens only on a real change. For example, saved 0 and chosen 600 counts as a
		// change and sets the engine to 600, while saved 600 and chosen 600 does nothing.
		if(temp != capacity){ //타임쉬프트 용량이 변경이 되면
			// Playback is stopped before the engine's time-shift settings are changed, then
			// restarted afterwards on the same channel index.
			mRootActivity.getMoviePlayerFragment().stopPlay(true);
            // 0 : timehsift OFF
			if(capacity > 0){
				engine.setTimeShiftCapacity(capacity);
				if (!engine.getTimeShiftEnable()) {
					engine.setTimeShiftEnable(true);
				}
			} else {
				if (engine.getTimeShiftEnable()) {
					engine.setTimeShiftEnable(false);
				}
			}

			SharedPreferences.Editor editor = cap.edit();
			editor.putInt("Timeshift", capacity);
			// commit() writes synchronously, so the new value is on disk before playback restarts.
			editor.commit();

			//변경된 용량이 반영된 후 다시 채널 play를 시작한다.

			mRootActivity.getMoviePlayerFragment().startPlay(appDelegate.getCurrentChIndex());

		}

	}

	public final class DefaultListAdapter extends BNBaseAdapter<SettingsCell> {
		BNBaseAdapter<SettingsCell>.ViewHolder	holder;

		public DefaultListAdapter(Context context, int layout) {
			super(context, layout);
		}

		@Override
		public boolean isEnabled(int position) {
			// While a recording intent is active, every row, including Off, is disabled.
			if (mParentActivity.isRecordingIntentReceived()) {
				return false;
			} else {
				if (position > 0) {
					long temp = mParentActivity.getTimeshiftLimit();
					// Rows above Off are enabled only if the limit reaches the row's bytes value.
					// With a limit of 1500, 600 and 1024 are enabled, while 1536 and 2048 are not.
					if (temp >= ((SettingsCell)getItem(position)).bytes) {
						return true;
					} else {
						return false;
					}
				} else
					return true;
			}
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Returning false makes ListView ask isEnabled for each row instead of treating all
			// rows as clickable.
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(mLayout, parent, false);

				holder = new ViewHolder();
				holder.text = (TextView)convertView.findViewById(BNResourceManager.getId("text_label"));
				holder.radiobutton = (RadioButton)convertView.findViewById(android.R.id.toggle);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}

			holder.text.setText(((SettingsCell)getItem(position)).title);

			if (mParentActivity.isRecordingIntentReceived())
			{
				holder.text.setTextColor(Color.parseColor("darkgray"));
				holder.radiobutton.setEnabled(false);
			}
			else
			{
				long temp =    mParentActivity.getTimeshiftLimit();

				if(position > 0){
					// Greys the label and disables the radio button for sizes above the limit,
					// matching what isEnabled refuses.
					if(temp < ((SettingsCell)getItem(position)).bytes){
						holder.text.setTextColor(Color.parseColor("darkgray"));
						holder.radiobutton.setEnabled(false);
					}
				}
			}

			// The highlight comes from ListView's checked position, not from capacity, so it only
			// changes after setItemChecked or a click followed by reloadData.
			if(position==mListView.getCheckedItemPosition()) {
				convertView.setBackgroundResource(BNResourceManager.getDrawable("dlg_bg_list"));

			} else {
				convertView.setBackgroundResource(BNResourceManager.getDrawable("channel_listview_cell_background"));
			}

			return convertView;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * One list row: title is the label shown, and bytes is the value stored in capacity and
	 * compared with the time-shift limit, -1 for Off.
	 */
	public final class SettingsCell {
		public String title;
		public int bytes;

		public SettingsCell() {
		}

		public SettingsCell(String title, int bytes) {
			this.title = title;
			this.bytes = bytes;
		}
	}
}
