/*
 * Shows the channel name, program name and description of one scheduled recording. The three
 * strings are stored in the argument bundle when the fragment is built and read back in
 * onCreateView. updateDisplay then writes them into the layout's labels, with null turned into an
 * empty string. The back button pops this fragment from the navigation stack and refreshes the
 * parent activity's action bar.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenlavo.brengine.BREngine;

import kr.co.brivivex.baristar.ui.BNFragment;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.RootFragmentActivity;

public class ScheduledRecordingFileDescriptionFragment extends BNFragment{
	private static final String TAG = ScheduledRecordingFileDescriptionFragment.class.getSimpleName();
	private int targetRecFileIndex;	
	private RootFragmentActivity mParentActivity;	
	private View mRootView;	
	
	private TextView mChannelNameLabel;	
	private TextView mProgramNameLabel;	
	private TextView mProgramDescriptionLabel;	
	private ImageButton mBackButton;	
	private AppDelegate appDelegate;
	
	private String channelName;
	private String programName;
	private String description;
	
	private BREngine engine;

	private String metadatas[];

	public ScheduledRecordingFileDescriptionFragment() {
	}
	
	public ScheduledRecordingFileDescriptionFragment(String[] metadatas) {		
		// Takes entries 2, 3 and 4 of the array as channel, program and description; a shorter
		// array leaves the missing ones null, so a length-3 array yields only a channel name.
		this(metadatas.length > 2 ? metadatas[2] : null, metadatas.length > 3 ? metadatas[3] : null, metadatas.length > 4 ? metadatas[4] : null);
		this.metadatas = metadatas;		
	}
	
	public ScheduledRecordingFileDescriptionFragment(String channelName, String programName, String description) {
		Bundle args = new Bundle();
		args.putString("channelName", channelName);
		args.putString("programName", programName);
		args.putString("description", description);
		// Values travel in the argument bundle so that a fragment rebuilt by the framework through
		// the no-argument constructor still finds them.
		setArguments(args);
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		mRootView = inflater.inflate(BNResourceManager.getLayout("fragment_file_epg_description"), null);
		// The cast requires the host to be a RootFragmentActivity; any other host throws
		// ClassCastException here.
		mParentActivity = (RootFragmentActivity) getActivity();		
		appDelegate = (AppDelegate) mParentActivity.getApplicationContext();
		engine = appDelegate.getTvnbEngine();
		channelName = getArguments().getString("channelName");
		programName = getArguments().getString("programName");
		description = getArguments().getString("description");
		
		// Views must be looked up before prepareToLoad fills them, or updateDisplay would
		// dereference null labels.
		initLayout();
		prepareToLoad();
		
		return mRootView;
	}
	
		
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
		// Keeps this fragment instance across configuration changes instead of recreating it.
		setRetainInstance(true);
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	public void initLayout() {
		
		retrieveUIObjRefs();
		registerUIActionHandler();
	}
	
	public void retrieveUIObjRefs() {
		mBackButton = (ImageButton)mRootView.findViewById(BNResourceManager.getId("btn_back"));
		// A fully transparent background leaves only the button's image visible.
		mBackButton.setBackgroundColor(0x00000000);
		
		mChannelNameLabel = (TextView)mRootView.findViewById(BNResourceManager.getId("channel_title"));
		mProgramNameLabel = (TextView)mRootView.findViewById(BNResourceManager.getId("program_title"));
		mProgramDescriptionLabel = (TextView)mRootView.findViewById(BNResourceManager.getId("program_description"));
	}
	
	public void registerUIActionHandler() {	
		
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {				
				// Marks on the shared AppDelegate that navigation went back from this screen,
				// before the fragment is popped.
				appDelegate.setIsEpgBack(true);
				navigationFragment.popFragment(true);
				mParentActivity.refreshActionBar();
			}
		});
	}
	
	public void prepareToLoad() {
		reloadData();
	}
	
	@Override
	public void reloadData() {		
		// appDelegate is only set in onCreateView, so a reload before the view exists does
		// nothing.
		if(appDelegate != null) {
			updateDisplay();
		}	
	}
	
	public void updateDisplay() {
		
		//Reset values
		mChannelNameLabel.setText("");
		mProgramDescriptionLabel.setText("");
		
		String chName = channelName;
		String pgName = programName;
		String pgDesc = description;		
		
		// Each null field is replaced by an empty string, so every label receives a non-null
		// value.
		if(chName == null)
			chName = "";
		
		if(pgName == null)
			pgName = "";
		
		if(pgDesc == null)
			pgDesc = "";
		
		mChannelNameLabel.setText(chName);
		mProgramNameLabel.setText(pgName);
		mProgramDescriptionLabel.setText(pgDesc);
	}
}
