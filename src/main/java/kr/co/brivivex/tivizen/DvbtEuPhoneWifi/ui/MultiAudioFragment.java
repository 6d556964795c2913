/*
 * Shows the audio languages the engine reports for the current stream, checks the one currently in
 * use, and applies the user's choice on submit. onCreateView calls initLayout, which builds
 * listData from the engine. onActivityCreated then calls prepareToLoad, which checks the row for
 * the active language. A tap only records a code in selectedLangCode. onSubmitPressed sets that
 * code on the engine and saves it, and does nothing until the user has tapped a row.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlavo.brengine.BREngine;
import com.fenlavo.brengine.multisound.MultiSoundLangInfo;

import java.util.ArrayList;
import java.util.List;

import kr.co.brivivex.baristar.listview.BNBaseAdapter;
import kr.co.brivivex.baristar.ui.BNFragment;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.RootFragmentActivity;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.SettingsActivity;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.MultiAudio;

public class MultiAudioFragment extends BNFragment {
	private static final String TAG = MultiAudioFragment.class.getSimpleName();

	private BREngine engine;
 
	private View mRootView;
	private SettingsActivity mParentActivity;
	private RootFragmentActivity mRootActivity;
	private AppDelegate appDelegate;

	private ListView mListView;
	private DefaultListAdapter mListAdapter;
	private List<Integer> listData;
	/**
	 * -1 means nothing has been chosen yet; onSubmitPressed ignores this value.
	 */
	int selectedLangCode = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The host must be a SettingsActivity. Display names and saving use a separate
		// RootFragmentActivity instance, mRootActivity.
		mParentActivity = (SettingsActivity) getActivity();
		appDelegate = (AppDelegate) mParentActivity.getApplicationContext();
		// Small screens are locked to portrait; large screens keep free rotation.
		if (!appDelegate.isLargeScreen(getActivity())) {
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
		// Keeps this fragment instance across configuration changes, so selectedLangCode survives
		// a rotation.
		setRetainInstance(true);
		// Runs here rather than in onCreateView so that listData and mListView already exist when
		// the current language is checked.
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
		registerUIHandler();
	}

	public void retrieveUIObjRefs() {
		mRootActivity = RootFragmentActivity.getCurrentInstance();
		mListView = (ListView) mRootView.findViewById(BNResourceManager.getId("list_view"));
		
		mListAdapter = new DefaultListAdapter(mParentActivity, BNResourceManager.getLayout("cell_subtitle_checkable"));

		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mListView.setAdapter(mListAdapter);
		mListAdapter.reloadData();

		listData = new ArrayList<Integer>();

		// Copies the first mNumberOfLang codes. For example, with mNumberOfLang 2 the list gets
		// two rows, in engine order. If the engine returns null, the list stays empty.
		MultiSoundLangInfo msli = engine.getMultiSoundLangInfo();
	
		if (msli != null) {
			for (int i = 0; i < msli.mNumberOfLang; i++) {
				listData.add(msli.mLangCodeList[i]);
			}
		}
		if (listData != null) {
			mListAdapter.setArrayList(listData);
		}
	}

	public void prepareToLoad() {

		// Checks the first row whose code equals the engine's current language. If that code is
		// not in the list, no row is checked.
		int multiSoundLangtemp = engine.getMultiSoundLang();

		if (listData != null) {
			for (int i = 0; i < listData.size(); i++) {
				if (multiSoundLangtemp == listData.get(i)) {
					mListView.setItemChecked(i, true);
					break;
				}
			}
		}
	}

	/**
	 * Leaves without applying a language, then refreshes the parent activity's display.
	 */
	public void onBackPressed() {
		navigationFragment.popFragment(true);
		mParentActivity.updateDisplay();
	}

	public void registerUIHandler() {

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position maps to a listData index because the adapter rows were built from
				// listData in the same order. In single-choice mode the tapped row becomes the
				// checked item, so reloadData redraws the highlight onto it.
				MultiAudioFragment.this.selectedLangCode = MultiAudioFragment.this.listData.get(position);
				MultiAudioFragment.this.mListAdapter.reloadData();
			}
		});

	}

	public void onSubmitPressed() {
		if (selectedLangCode != -1) {
			setMultiAudioCode(selectedLangCode, true);
		}
	}

	/**
	 * Sets both the active and the preferred language on the engine. With save true the code is
	 * also stored through MultiAudio.
	 */
	public void setMultiAudioCode(int code, boolean save) {
		engine.setMultiSoundLang(code);
		engine.setPreferMultiSoundLang(code);
		if (save) {
			MultiAudio.saveLangCode(mRootActivity, code);
		}
	}

	public final class DefaultListAdapter extends BNBaseAdapter<Integer> {
		BNBaseAdapter<Integer>.ViewHolder holder;

		public DefaultListAdapter(Context context, int layout) {
			super(context, layout);
		}

		/**
		 * Reuses row views through the ViewHolder stored in the row's tag. The label is the code
		 * turned into an encoding with getAudioEnc, then into a display name with
		 * getEncodeDisplayName.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(mLayout, parent, false);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(BNResourceManager.getId("subtitle_label"));
				holder.subtext = (TextView) convertView.findViewById(BNResourceManager.getId("subtitle_subtext_label"));
				holder.radiobutton = (RadioButton) convertView.findViewById(android.R.id.toggle);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// INVISIBLE hides the subtext but keeps its space, so the label's layout params are
			// reset below.
			holder.subtext.setVisibility(View.INVISIBLE);
			String name = MultiAudio.getEncodeDisplayName(mRootActivity, MultiAudio.getAudioEnc((Integer) getItem(position)));
			
			
			// Rebuilt on each bind to pin the label to the left and centre it vertically.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			holder.text.setLayoutParams(params);
			holder.text.setText(name);

			// The checked row gets the bg_list background and all other rows the default cell
			// background, so the highlight follows the checked position after each reloadData.
			if (position == MultiAudioFragment.this.mListView.getCheckedItemPosition()) {
				convertView.setBackgroundResource(BNResourceManager.getDrawable("bg_list"));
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
}
