/*
 * Shows details of the current source's streams as a read-only list. refreshListView asks the
 * engine for a JSON string, reads stream_info.video_list and stream_info.audio_list, and turns
 * each entry into a row whose title is its PID and whose subtitle joins its format fields.
 * DefaultListAdapter draws the Video and Audio header rows, and one of the no-info messages, in
 * orange text. The list is built once, from onCreateView through initLayout, and tapping a row
 * does nothing. Back pops this fragment from the inherited navigationFragment and refreshes the
 * host SettingsActivity.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.RootFragmentActivity;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.SettingsActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StreamInfoFragment extends BNFragment {
	
	public static final String REFRESH_STREAM_INFO_INTENT = "refresh stream info";
	private final static String TAG = StreamInfoFragment.class.getSimpleName();

	private RootFragmentActivity mRootFragmentActivity;

	private SettingsActivity mParentActivity;
	private View mRootView;

	private AppDelegate appDelegate;
	private BREngine engine;
	
	private ListView mListView;
	private DefaultListAdapter mListAdapter;

	/**
	 * refreshListView sets each array only when the stream info has the matching key; when a key
	 * is missing, the earlier value stays in place.
	 */
	private JSONArray arrVideo;
	private JSONArray arrAudio;
	
	public StreamInfoFragment() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
	
		// The cast assumes SettingsActivity is the host; any other host activity throws
		// ClassCastException here.
		mParentActivity = (SettingsActivity)getActivity();
		mRootFragmentActivity = RootFragmentActivity.getCurrentInstance();
		appDelegate = (AppDelegate) mParentActivity.getApplicationContext();
		
		if(!appDelegate.isLargeScreen(getActivity())) {
			getActivity().setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );		
		}

		// Uses the settings screen layout, which supplies the list_view this fragment fills.
		mRootView = inflater.inflate(BNResourceManager.getLayout("fragment_settings"), null);
		
		engine = appDelegate.getTvnbEngine();
		
		initLayout();
	
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
		// Retaining the instance keeps this fragment object and its fields across activity
		// recreation.
		setRetainInstance(true);
		
		// The list is already filled by refreshListView during onCreateView, and prepareToLoad has
		// an empty body.
		prepareToLoad();
	}
	
	@Override  
	public void onStart(){
		
		super.onStart();
	}

	@Override
	public void onResume() {
		
		super.onResume();
		
		mParentActivity.updateDisplay();
	}

	public void initLayout(){
		
		retrieveUIObjRefs();
		registerUIActionHandler();
	}
	
    public void retrieveUIObjRefs(){
    	
    	mListView = (ListView) mRootView.findViewById(BNResourceManager.getId("list_view"));
    	
		mListAdapter = new DefaultListAdapter(mParentActivity, BNResourceManager.getLayout("cell_default"));
		mListView.setAdapter(mListAdapter);
		
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Runs after the adapter is created and attached, so refreshListView can give it data
        // straight away.
        refreshListView();
    }
    
    public void registerUIActionHandler() {
    	
		// Single choice mode lets rows be selected, but the tap handler takes no action.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
				
			}
		});
    }
    

    
    public void prepareToLoad(){
    	
    }
    
    private void refreshListView() {

        List<SettingsCell> listData = new ArrayList<SettingsCell>();

        // The engine returns stream info as a JSON string or as null; null leads to the no-info
        // row in the else branch below.
        String streamInfo = engine.getSourceStreamInfo();
        if( streamInfo != null )
        {
        try 
        {
            JSONObject temp = new JSONObject(streamInfo);

            // getJSONObject throws JSONException when stream_info is missing, and the catch below
            // turns that into the no-info row.
            JSONObject json = temp.getJSONObject("stream_info");
            
            if( json.has("video_list") )
            {
                arrVideo = json.getJSONArray("video_list");
            }
            if( json.has("audio_list") )
            {      
                arrAudio = json.getJSONArray("audio_list");
            }          
            
            if( arrVideo != null )
            {
                BNLogger.v(TAG, "Video streamInfo list exists");
                SettingsCell video_title = new SettingsCell("Video", " ");
                listData.add(video_title);
                // Every video entry must have pid, stream_type, width, height and frame_rate.
                // getString throws on any missing key, and the catch then drops every row built so
                // far.
                for (int i = 0; i < arrVideo.length(); i++) {       
                    temp = arrVideo.getJSONObject(i);
                    String pid = temp.getString("pid");
                    String title = getString(BNResourceManager.getString("caption_pid")) + " : " + pid;
                    
                    String stream_type = temp.getString("stream_type");
                    String width = temp.getString("width");
                    String height = temp.getString("height");
                    String frame_rate = temp.getString("frame_rate");
                    
                    // For example, stream_type H.264, frame_rate 25, width 1920 and height 1080
                    // give the subtitle "H.264 | 25 fps | 1920 X 1080".
                    String subtext = stream_type + " | " + frame_rate + " fps | " + width + " X " + height;
                    SettingsCell tempCell = new SettingsCell(title, subtext);
                    listData.add(tempCell);
                    
                }
            }
            
            if( arrAudio != null )
            {
                BNLogger.v(TAG, "Audio streamInfo list exists");
                // A blank row separates the audio section from the video section; it is added even
                // when there is no video section.
                listData.add(new SettingsCell(" ", " "));
                SettingsCell video_title = new SettingsCell("Audio", " ");
                listData.add(video_title);
                for (int i = 0; i < arrAudio.length(); i++) {
                    temp = arrAudio.getJSONObject(i);
                    String pid = temp.getString("pid");
                    String title = getString(BNResourceManager.getString("caption_pid")) + " : " + pid;
                    
                    String stream_type = temp.getString("stream_type");
                    String sample_rate = "";
                    // Audio entries need only pid and stream_type. sample_rate, channels and
                    // lang_code are optional and are added only when present and non-empty.
                    if( temp.has("sample_rate") )
                        sample_rate = temp.getString("sample_rate");
                    
                    String channels = "";
                    if( temp.has("channels") )
                        channels = temp.getString("channels");
                    
                    String lang_code = "";
                    if( temp.has("lang_code") )
                        lang_code = temp.getString("lang_code");
                    
                    // For example, stream_type AAC, sample_rate 48000, no channels and lang_code
                    // eng give the subtitle "AAC | 48000 Hz | eng".
                    String subtext = stream_type;
                    if( sample_rate != null && sample_rate.length() > 0)
                        subtext += " | " + sample_rate + " Hz";
                    if( channels != null && channels.length() > 0)
                        subtext += " | " + channels;
                    if( lang_code != null && lang_code.length() > 0) 
                        subtext += " | " + lang_code;
                    
                    listData.add(new SettingsCell(title, subtext));
                }            
            }
            
            // listData is empty only when neither array has been set, and then a single no-info
            // row is shown instead of a blank list.
            if( listData != null && listData.size() > 0 ){
                mListAdapter.setArrayList(listData);
                mListView.setAdapter(mListAdapter);
                mListAdapter.reloadData();
                
            } else {
                listData.add(new SettingsCell("No Stream Info Exists", ""));
                mListAdapter.setArrayList(listData);
                mListView.setAdapter(mListAdapter);
                mListAdapter.reloadData();
            }   
            
        } catch (JSONException e) {
            // Clearing drops any rows parsed before the failure, so a partial list is never shown.
            listData.clear();
            listData.add(new SettingsCell("No Stream Info Exists", ""));
            mListAdapter.setArrayList(listData);
            mListView.setAdapter(mListAdapter);
            mListAdapter.reloadData();
            e.printStackTrace();
        }
        }else{
            // Null stream info uses different text from the parse-failure and empty cases. That
            // text is not one of the titles getView checks, so it is not colored orange.
            SettingsCell no_info_msg = new SettingsCell("No available stream info exists", " ");
            listData.add(no_info_msg);
            mListAdapter.setArrayList(listData);
            mListView.setAdapter(mListAdapter);
            mListAdapter.reloadData();
        }
    }
    
    
	public void onBackPressed(){
		
		// Unlike the settings root, back here returns to the previous fragment instead of
		// finishing the activity.
		navigationFragment.popFragment(true);
		mParentActivity.updateDisplay();
	}
	
	
	// ------------- Settings Cell Class -------------
		public final class SettingsCell {
	
		        public SettingsCell(){
		        }
			
			public SettingsCell(String title, String title2){
				
				this.title = title;
				this.subtitle = title2;
			}
		
			public String title;
			public String subtitle;
		}

		// ---------- Default Adapter Class --------------//

		public final class DefaultListAdapter extends BNBaseAdapter<SettingsCell> {

			public DefaultListAdapter(Context context, int layout) {

				super(context, layout);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				final ViewHolder holder;

				if (convertView == null) {

					convertView = mInflater.inflate(mLayout, parent, false);

					holder = new ViewHolder();
					holder.text = (TextView) convertView.findViewById(BNResourceManager.getId("text_label"));
					holder.subtext = (TextView) convertView.findViewById(BNResourceManager.getId("subtext_label"));
					
					convertView.setTag(holder);

				} else {

					holder = (ViewHolder) convertView.getTag();
				}

				holder.text.setText(((SettingsCell)getItem(position)).title);
		        holder.subtext.setText(((SettingsCell)getItem(position)).subtitle);
		        
		        holder.subtext.setVisibility(View.VISIBLE);
		        
		        // Header rows are found by comparing the displayed text with these three titles,
		        // so only rows with exactly those titles get the orange color.
		        if( holder.text.getText().equals("Video") || holder.text.getText().equals("Audio") || holder.text.getText().equals("No Stream Info Exists") )
		        {
		            holder.text.setTextColor(Color.rgb(0xDE, 0x64, 0));
		        }
		        
				// A resource id of 0 removes the row view's background.
				convertView.setBackgroundResource(0);

				return convertView;
			}
		}

}
