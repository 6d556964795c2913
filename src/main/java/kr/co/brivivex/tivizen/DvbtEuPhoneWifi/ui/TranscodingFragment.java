/*
 * Lets the user pick live-stream transcoding quality (original, high or standard) and pushes the
 * choice to the TV engine. onActivityCreated reads the engine's on/off flag, bitrate and size to
 * check a row, and row clicks record a pending bitrate/size pair, using -1/-1 for off.
 * onSubmitPressed stops the current playback and either restarts it at once, when nothing changed,
 * or starts an engine update. The broadcast receiver registered in retrieveUIObjRefs finishes that
 * sequence: "transcoding_update_end" switches transcoding on, and "transcoding_onoff_called"
 * restarts live play after one second and closes the settings activity. The receiver stays
 * registered from onCreateView until onDestroyView.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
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
import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.RootFragmentActivity;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.SettingsActivity;

public class TranscodingFragment extends BNFragment {
	private SettingsActivity mParentActivity;
	private AppDelegate appDelegate;
	private	RootFragmentActivity	mRootActivity;

	private View mRootView;
	private ListView mListView;

	private DefaultListAdapter mListAdapter;
	private BREngine engine;
	private BroadcastReceiver mReceiver;
	
	private boolean isTranscodingOn = false;
	
	/**
	 * -1 in both fields means transcoding off; onSubmitPressed tests for that pair to choose
	 * between the off and on paths.
	 */
	private int transcodingSize = -1;
	private int transcodingBitrate = -1;
	
	private int selectedPosition = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		mParentActivity = (SettingsActivity)getActivity();   
		appDelegate = (AppDelegate) mParentActivity.getApplicationContext();

		mRootActivity = RootFragmentActivity.getCurrentInstance();
		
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
		// Retained across configuration changes, so the pending bitrate and size survive rotation.
		setRetainInstance(true);

		prepareToLoad();
	}

	private void prepareToLoad()
	{
	  	  isTranscodingOn   = engine.getTranscodeOnOff();
	  	  
	  	  if (isTranscodingOn == true)
	  	  {	
	  		   // Copies the engine's current values into the pending fields, so submitting without
	  		   // a click compares equal and only restarts playback.
	  		   setTranscodingInfo(engine.getTranscodeBitrate(), engine.getTranscodeSize());
	  		  
	  		   BNLogger.v(TAG, "####1st bitrate = " + transcodingBitrate + ", size =" + transcodingSize);
	  		  
	  		  // Only two pairs are recognised: 1000/2 checks row 2 and 2000/1 checks row 1. Any
	  		  // other pair while transcoding is on leaves no row checked.
	  		  if (transcodingBitrate == 1000 && transcodingSize == 2)
	  			{
	  			  selectedPosition  =   2;
	  			  mListView.setItemChecked(2, true);
	  			} 
	  		  else if (transcodingBitrate == 2000 && transcodingSize == 1)
	  			{
	  			  selectedPosition  =   1;
	  			  mListView.setItemChecked(1, true);
	  			}
	  	  }
	  	  else
	  	  {
			  selectedPosition  =   0;
	  		  mListView.setItemChecked(0, true);
	  		  setTranscodingInfo(-1, -1);
	  	  }
	  	  
	  	  // Redraws the rows so getView applies the highlight to the row just checked.
	  	  mListAdapter.reloadData();
	}
	
	private void initLayout() {
		retrieveUIObjRefs();
		registerUIHandler();
	}

	private void registerUIHandler() {
	   mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	   public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
		   
		   // The row-to-pair mapping (1 gives 2000/1, 2 gives 1000/2) must match prepareToLoad,
		   // because onSubmitPressed compares these numbers with what the engine reports.
		   if(position == 0)
		  {
			  isTranscodingOn = false;
			  setTranscodingInfo(-1, -1);
			  
		  }
		  else if(position ==1)
		  {
			  isTranscodingOn = true;
			  setTranscodingInfo(2000, 1);
		  }
		  
		  else if(position ==2)
		  {
			  isTranscodingOn = true;
			  setTranscodingInfo(1000, 2);
		  }
		  
		  // Redraws so the highlight follows ListView's new checked position. The engine is not
		  // touched until submit.
		  mListAdapter.reloadData();
		}
	 });
	}
	
	public void setTranscodingInfo(int bitrate, int size)
	{
        transcodingBitrate  =   bitrate;
        transcodingSize =   size;				
	}
	
	public void onBackPressed() {
		navigationFragment.popFragment(true);
		mParentActivity.updateDisplay();
	}

	/**
	 * Playback is always stopped first: live types 1 and 2 through engineStop, recorded files
	 * (type 3) through stopRecordedFilePlay. Both clear the storage-playing flag, which the
	 * delayed restart in the receiver checks.
	 */
	public void onSubmitPressed(){
		// play type 1, 2: live playback, 3: recorded file playback
		if ( appDelegate.getSelectedPlayType() == 1 || appDelegate.getSelectedPlayType() == 2)
		{
			mRootActivity.getMoviePlayerFragment().engineStop(true);
			if (appDelegate.isLeoStoragePlaying() == true)
			{
				appDelegate.setLeoStoragePlaying(false);
			}  
		}
		else if (appDelegate.getSelectedPlayType() == 3)
		{
		  	mRootActivity.getMoviePlayerFragment().stopRecordedFilePlay();
		  	if (appDelegate.isLeoStoragePlaying() == true)
			{
		  		appDelegate.setLeoStoragePlaying(false);
			}  
		}
		
		BNLogger.v(TAG, "####bitrate = " + transcodingBitrate + ", size =" +transcodingSize);
		 if (transcodingBitrate != -1 && transcodingSize != -1)
		  {
		   // If the engine is already on with the same bitrate and size, nothing needs changing:
		   // play restarts on the current channel and the settings activity closes.
		   if(engine.getTranscodeOnOff() == true && transcodingBitrate == engine.getTranscodeBitrate() && transcodingSize == engine.getTranscodeSize())
	    	{
	    		mRootActivity.getMoviePlayerFragment().startPlay(appDelegate.getCurrentChIndex());
	    	    mParentActivity.finish();
	    	}
	    	else
	    	{
	    		// For a changed pair, the values are sent between setTranscodeUpdateBegin and
	    		// setTranscodeUpdateEnd. Transcoding is not switched on here; the receiver does
	    		// that when "transcoding_update_end" arrives.
	    		mRootActivity.showProgressDialog2(mParentActivity);
	    		
	    		engine.setTranscodeUpdateBegin();
	    		engine.setTranscodeBitrate(transcodingBitrate);
	    		engine.setTranscodeSize(transcodingSize);
	    		engine.setTranscodeUpdateEnd();
	    	}
	    }
		 else
		 {
		     // Off was chosen. If the engine is already off, play restarts at once; otherwise a
		     // progress dialog is shown and the engine is switched off.
		     if (engine.getTranscodeOnOff() == true)
			 {
		    	 mRootActivity.showProgressDialog2(mParentActivity);
		    	 // Play is not restarted on this path; the only restart left is the receiver's
		    	 // "transcoding_onoff_called" branch, and that branch runs only for play type 1.
		    	 engine.setTranscodeOnOff(false);
			 }
		     else
		     {
				mRootActivity.getMoviePlayerFragment().startPlay(appDelegate.getCurrentChIndex());
				mParentActivity.finish();
		     }
		 }
	}
	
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
				 holder.radiobutton = (RadioButton)convertView.findViewById(android.R.id.toggle);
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

			 // The highlight follows ListView's checked position, set either by prepareToLoad or
			 // by a click.
			 if(position==mListView.getCheckedItemPosition()) {
				convertView.setBackgroundResource(BNResourceManager.getDrawable("dlg_bg_list"));
	
		     } else {
				convertView.setBackgroundResource(BNResourceManager.getDrawable("channel_listview_cell_background"));
		     }
			 
			 return convertView;
	    }
	
	}
	
	private void retrieveUIObjRefs() {
		mListView = (ListView)mRootView.findViewById(BNResourceManager.getId("list_view"));

		mListAdapter = new DefaultListAdapter(mParentActivity, BNResourceManager.getLayout("cell_default_checkable"));
		
		ArrayList<String> onoffList = new ArrayList<String>();
		// Row order fixes positions 0 (original, off), 1 (high) and 2 (standard) used by the click
		// handler and prepareToLoad.
		onoffList.add(getString(BNResourceManager.getString("caption_transcoding_original_quality")));
		onoffList.add(getString(BNResourceManager.getString("caption_transcoding_high_quality")));
		onoffList.add(getString(BNResourceManager.getString("caption_transcoding_standard_quality")));
		
		mListAdapter.setArrayList(onoffList);
        
		mListView.setAdapter(mListAdapter);
				
		mListAdapter.reloadData();
		
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// The handlers run in sequence: after an update ends, transcoding is switched on; when the
		// on/off change is reported during live play type 1, a one-second delayed task restarts
		// the current channel and finishes the activity, unless storage playback is active by
		// then.
		mReceiver   =   new BroadcastReceiver() { 
			@Override 
			public void onReceive(Context context, Intent intent) { 
				String action = intent.getAction(); 
				if(action.equals("transcoding_update_end")){ 
					
					 BNLogger.v(TAG, "#### TRANSCODING_SIZE_END RECEIVER CALLED");
           	  	  
					 engine.setTranscodeOnOff(true);
				} 
				else if(action.equals("transcoding_onoff_called")){
					
					 BNLogger.v(TAG, "#### TRANSCODING_ONOFF RECEIVER CALLED");
					
					if ( appDelegate.getSelectedPlayType() == 1)
	                    {
						    // Receivers registered without a handler run on the main thread, so
						    // this Handler posts the delayed restart to the main looper.
						    Handler handler = new Handler();
	       			        handler.postDelayed(new Runnable(){
			                  public void run() {
			                  if (appDelegate.isLeoStoragePlaying() == false)  
		                      {   
		                    	 mRootActivity.getMoviePlayerFragment().startPlay(appDelegate.getCurrentChIndex());
         	                     mParentActivity.finish(); 
		                      }
			                     }
		                         }, 1000);
		                    }
				} 
			} 
		}; 
		IntentFilter filter = new IntentFilter();
		filter.addAction("transcoding_update_end");
		filter.addAction("transcoding_onoff_called");

		// Registered on the parent activity from onCreateView, so the matching unregisterReceiver
		// in onDestroyView has to stay in place to avoid leaking it.
		mParentActivity.registerReceiver(mReceiver, filter   );

	}
	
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
		
		mParentActivity.unregisterReceiver(mReceiver);
	}
}
