/*
 * Lets the user pick the subtitle track from a settings screen, with a first row meaning "no
 * subtitle" followed by each usable selection the engine reports. onCreateView fetches the engine
 * and builds the list through initLayout; onActivityCreated then calls prepareToLoad, which checks
 * the row matching the engine's current state. Taps only record a pending choice in selected and
 * selectedSelection. onSubmitPressed saves that choice to shared preferences and applies it to the
 * engine. The inner adapter draws each row, with a language name, a type label and a highlighted
 * background for the checked row.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlavo.brengine.BREngine;
import com.fenlavo.brengine.subtitle.SubtitleSelection;

import java.util.ArrayList;

import kr.co.brivivex.baristar.listview.BNBaseAdapter;
import kr.co.brivivex.baristar.ui.BNFragment;
import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.RootFragmentActivity;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.SettingsActivity;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.MultiAudio;

public class SubtitleFragment extends BNFragment {
	private SettingsActivity mParentActivity;
	
	private AppDelegate appDelegate;
	
	private View mRootView;
	private ListView mListView;

	private BREngine engine = null;

	private RootFragmentActivity mRootActivity;
    private final static String TAG = SubtitleFragment.class.getSimpleName();
	private DefaultListAdapter mListAdapter;
	private ArrayList<SubtitleSelection> listData;
	private SubtitleSelection[] selLists;
	/**
	 * List position of the pending choice; 0 is the "no subtitle" row, so it does not equal an
	 * index into selLists.
	 */
	int selected = 0;
	/**
	 * Pending choice as a SubtitleSelection; null means subtitles off, and onSubmitPressed
	 * branches on it.
	 */
	SubtitleSelection selectedSelection = null;	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// The host must be a SettingsActivity, or this cast throws.
		mParentActivity = (SettingsActivity) this.getActivity();
		appDelegate = ((AppDelegate) mParentActivity.getApplicationContext());
		
		if(!appDelegate.isLargeScreen(getActivity())) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		mRootView = inflater.inflate(BNResourceManager.getLayout("fragment_settings"), null);

		// The engine must be set before initLayout, because retrieveUIObjRefs queries it for the
		// selection list.
		engine = appDelegate.getTvnbEngine();

		initLayout();

		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
    	setRetainInstance(true);
    	
    	// Runs after onCreateView, so mListView and listData already exist when the current
    	// selection is checked.
    	prepareToLoad();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Lets the parent activity refresh its display each time this fragment comes to the front.
		mParentActivity.updateDisplay();
	}
	

	public void initLayout() {
		retrieveUIObjRefs();
		registerUIHandler();

	}

	public void retrieveUIObjRefs() {
		selLists = engine.getSubtitleSelectionList();
		
    	mRootActivity = RootFragmentActivity.getCurrentInstance();
		mListView = (ListView) mRootView.findViewById(BNResourceManager.getId("list_view"));
		// mParentActivity must already be set, which onCreateView does before calling initLayout.
		mListAdapter = new DefaultListAdapter(mParentActivity,
				BNResourceManager.getLayout("cell_subtitle_checkable"));
		listData = new ArrayList<SubtitleSelection>();
		// first row stands for "no subtitle"
		listData.add(null);
		if( selLists != null )
		{
	    	for(SubtitleSelection sel : selLists) {
		    	// Entries with type 0 or no language code are dropped, so a list position can
		    	// differ from that entry's index in selLists.
		    	if (sel.m_type == 0 || sel.m_langCode == null) continue;
		    	listData.add(sel);
		    }
		}
		mListAdapter.setArrayList(listData);
		mListView.setAdapter(mListAdapter);
		mListAdapter.reloadData();
		// Single choice mode lets the ListView track the checked row; the adapter reads it to
		// choose each row's background.
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}

	/**
	 * Checks row 0 when the engine has subtitles disabled; otherwise it searches rows from 1 for
	 * one with the same language bytes and type as the engine's current selection. If nothing
	 * matches, no row is checked and selected keeps its value.
	 */
	public void prepareToLoad() {
		if(!engine.getEnableSubtitle()) {
			mListView.setItemChecked(0, true);
			selectedSelection = null;
		} else {
			SubtitleSelection curSel = engine.getSubtitleSelection();
			if(listData!=null && listData.size() > 1) {
				if (curSel != null) {
					for(int c=1,len=listData.size(); c<len; c++) {
						SubtitleSelection selectionTemp = listData.get(c);
						
						String select_str = "";
						String select2_str = "";
						
						// Each byte is cast to a char and appended, so the bytes 0x61 0x62 become
						// "ab", and both sides are compared as strings.
						for( byte s1 : curSel.m_langCode )
						{
							select_str = select_str + Character.toString((char) s1);
						}
						
						for( byte s2 : selectionTemp.m_langCode )
						{
							select2_str = select2_str + Character.toString((char) s2);
						}
						
						if( select_str.equals(select2_str) && curSel.m_type == selectionTemp.m_type )
						{
							selectedSelection = selectionTemp;
							selected = c;
						
							mListView.setItemChecked(c, true);
						
							break;
						}
						
				    }
				}
			}
		}

		// Redraws rows so the checked row gets its highlight background.
		mListAdapter.reloadData();
	}

	/**
	 * Leaves without applying the pending choice; only onSubmitPressed changes the engine.
	 */
	public void onBackPressed() {
		navigationFragment.popFragment(true);
		mParentActivity.updateDisplay();
	}

	
	
	public void registerUIHandler() {
		// By the time this listener runs, the ListView has already updated its checked position,
		// so reloadData redraws the highlight on the tapped row.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(position == 0) {
					selectedSelection = null;
					selected = 0;
					mListAdapter.reloadData();
				} else {
					selectedSelection = listData.get(position);
					selected = position;
					mListAdapter.reloadData();
				}
			}
		});

	}

	/**
	 * Saves the list position under "Subtitle" (0 when none is chosen), then turns subtitles off,
	 * or turns them on and applies the selection. The selection is applied only if enabling
	 * succeeds, and each failure is only logged.
	 */
	public void onSubmitPressed() {
		
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences( getActivity() );

		SharedPreferences.Editor editor = preference.edit();

		if(selectedSelection == null) {
			editor.putInt("Subtitle", 0);
		}
		else {
			editor.putInt("Subtitle", selected);
		}
		
		editor.commit();	//edit값 최종 반영
		
		if(selectedSelection == null) {
			
			engine.setEnableSubtitle(false);
			
			BNLogger.w(TAG, "setEnableSubtitle off" + selected);
			
		} else if( engine.setEnableSubtitle(true) )
		{
			if(engine.setSubtitleSelection(selectedSelection)) {
				
				BNLogger.i(TAG, "setSubtitleSelection success");
				
			} else {
				
				BNLogger.e(TAG, "setSubtitleSelection failed");
				
			}
		} else
		{
			BNLogger.i(TAG, "setEnableSubtitle failed");
		}
		}	

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	
	
	/**
	 * Binds SubtitleSelection rows, where a null item is the "no subtitle" row; mInflater and
	 * mLayout come from BNBaseAdapter.
	 */
	public final class DefaultListAdapter extends BNBaseAdapter<SubtitleSelection> {
		
		/**
		 * One holder field is shared by every call, so each getView call sets it again from the
		 * recycled view's tag before using it.
		 */
		ViewHolder holder;
		
		public DefaultListAdapter(Context context, int rowLayout) {
			super(context, rowLayout);
		}

		@Override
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


			if(getItem(position) != null) {
				StringBuilder sb = new StringBuilder();
				// Builds the language string byte by byte, as prepareToLoad does, before passing
				// it to MultiAudio for a display name.
				for( byte s1 : ((SubtitleSelection) getItem(position)).m_langCode )
				{
					sb.append(Character.toString((char) s1));
				}

				String sb_str = "";
				
				sb_str = sb_str + sb;

				String name = MultiAudio.getEncodeDisplayName(mRootActivity,sb_str);

				holder.text.setText(name);
				
				StringBuilder sb2 = new StringBuilder();
				
				// Maps each known type code to a string resource; 0x10 and any code not listed
				// leave the subtext empty.
				switch( ((SubtitleSelection) getItem(position)).m_type ) {
			
				case 0x10:
					sb2.append("");
					break;
				case 0x11:
					sb2.append(getString(BNResourceManager.getString("caption_subtitle_type_4_3")));
					break;
				case 0x12:
					sb2.append(getString(BNResourceManager.getString("caption_subtitle_type_16_9")));
					break;
				case 0x13:
					sb2.append(getString(BNResourceManager.getString("caption_subtitle_type_2_21")));
					break;
				case 0x14:
					sb2.append(getString(BNResourceManager.getString("caption_subtitle_type_hd")));
					break;
				case 0x15:
					sb2.append(getString(BNResourceManager.getString("caption_subtitle_type_3d_hd")));
					break;
				case 0x20:
					sb2.append(getString(BNResourceManager.getString("caption_subtitle_type_hearing_impaired")));
					break;
				case 0x21:

					sb2.append(getString(BNResourceManager.getString("caption_subtitle_type_hearing_impaired_4_3")));
					break;
				case 0x22:

					sb2.append(getString(BNResourceManager.getString("caption_subtitle_type_hearing_impaired_16_9")));
					break;
				case 0x23:

					sb2.append(getString(BNResourceManager.getString("caption_subtitle_type_hearing_impaired_2_21")));
					break;
				case 0x24:
					sb2.append(getString(BNResourceManager.getString("caption_subtitle_type_hearing_impaired_hd")));
					break;
				case 0x25:

					sb2.append(getString(BNResourceManager.getString("caption_subtitle_type_hearing_impaired_3d_hd")));
					break;
				default:
					break;
					
				}
				holder.subtext.setText(sb2.toString());
				holder.subtext.setVisibility(View.VISIBLE);
				
			} else {
				holder.text.setText(getString(BNResourceManager.getString("caption_subtitle_none")));
				holder.subtext.setText("");
				holder.subtext.setVisibility(View.INVISIBLE);
			}
			
			// Hides the subtext whenever it ended up empty, for example type 0x10, so the label
			// can be centred below.
			if( holder.subtext.getText() == null || holder.subtext.getText().equals("") || holder.subtext.length() == 0 )
			{
				holder.subtext.setVisibility(View.INVISIBLE);
			}

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
	                RelativeLayout.LayoutParams.WRAP_CONTENT,
	                RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			// -1 is RelativeLayout.TRUE; the label is centred vertically when alone, or pinned to
			// the top when a subtext shows under it.
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
			
			if(holder.subtext.getVisibility() == View.INVISIBLE) {
				params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
			} else {
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
			}
			
			holder.text.setLayoutParams(params);

			// The highlight follows the ListView's checked row, not the selected field.
			if (position == mListView.getCheckedItemPosition()) {
				convertView.setBackgroundResource(BNResourceManager.getDrawable("dlg_bg_list"));
			} else {
				convertView.setBackgroundResource(BNResourceManager.getDrawable("channel_listview_cell_background"));
			}

			return convertView;
		}
	}
}
