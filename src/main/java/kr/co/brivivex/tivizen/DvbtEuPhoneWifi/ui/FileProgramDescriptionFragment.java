/*
 * Shows the channel name, program name and description of one recorded file, chosen by the
 * "recFileIndex" fragment argument. onCreateView resolves the delegate and engine and reads the
 * index. It then binds the labels and the back handler before calling reloadData, which fetches
 * the FileProgram from the delegate. updateDisplay writes the fields of that FileProgram, with
 * null text shown as empty. The back button sets the delegate's EPG-back flag, pops this fragment
 * and refreshes the host's action bar.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenlavo.brengine.BREngine;

import kr.co.brivivex.baristar.ui.BNFragment;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.FileProgram;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.RootFragmentActivity;

public class FileProgramDescriptionFragment extends BNFragment {
	private final static String TAG = FileProgramDescriptionFragment.class.getSimpleName();

	private View mRootView;
	private RootFragmentActivity mParentActivity;
	
	private AppDelegate appDelegate;
	private BREngine engine;

	private ImageButton mBackButton;
	
	private TextView mChannelNameLabel;
	private TextView mProgramNameLabel;
	private TextView mProgramDescriptionLabel;

	private int targetRecFileIndex;
	
	private FileProgram fileProgram;
	
	/**
	 * The framework recreates fragments through this public no-argument constructor; the index
	 * then comes back from the saved arguments.
	 */
	public FileProgramDescriptionFragment() {
	}
	
	/**
	 * Storing the index in the arguments lets it survive recreation through the no-argument
	 * constructor.
	 */
	public FileProgramDescriptionFragment(int recFileIndex) {
		Bundle args = new Bundle();
		args.putInt("recFileIndex", recFileIndex);
		setArguments(args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mRootView = inflater.inflate(BNResourceManager.getLayout("fragment_file_epg_description"), null);
		mParentActivity = (RootFragmentActivity)getActivity();
		appDelegate = (AppDelegate) mParentActivity.getApplicationContext();
		engine = appDelegate.getTvnbEngine();
		// Without arguments, getArguments() is null and this line throws NullPointerException.
		targetRecFileIndex = getArguments().getInt("recFileIndex");

		// initLayout must come first, because updateDisplay writes to the labels it finds.
		initLayout();
		prepareToLoad();
		return mRootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Keeps this fragment instance across configuration changes.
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
		mBackButton = (ImageButton) mRootView.findViewById(BNResourceManager.getId("btn_back"));
		mBackButton.setBackgroundColor(Color.TRANSPARENT);
		
		mChannelNameLabel = (TextView) mRootView.findViewById(BNResourceManager.getId("channel_title"));
		mProgramNameLabel = (TextView) mRootView.findViewById(BNResourceManager.getId("program_title"));
		mProgramDescriptionLabel = (TextView) mRootView.findViewById(BNResourceManager.getId("program_description"));
	}

	public void registerUIActionHandler() {
		mBackButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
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
		if( appDelegate != null ) {
			FileProgram list = appDelegate.getFile(targetRecFileIndex);
			// A null result leaves fileProgram and the labels unchanged.
			if( list != null ) {
				fileProgram = list;
				updateDisplay();
			}
		}
	}
	
	public void updateDisplay() {
		// Labels are cleared before the null check, so a missing fileProgram leaves these two
		// blank.
		mChannelNameLabel.setText("");
		mProgramDescriptionLabel.setText("");
		if( fileProgram != null ) {
			String chName = fileProgram.getChannelName();
			String pgName = fileProgram.getProgramName();
			String pgDesc = fileProgram.getDescription();
			
			// Null fields become empty strings, so a TextView never keeps text from an earlier
			// program.
			if(chName==null) {
				chName = "";
			}
			if(pgName==null) {
				pgName = "";
			}
			if(pgDesc==null) {
				pgDesc = "";
			}
			
			mChannelNameLabel.setText(chName);
			mProgramNameLabel.setText(pgName);
			mProgramDescriptionLabel.setText(pgDesc);
		}
	}
}
