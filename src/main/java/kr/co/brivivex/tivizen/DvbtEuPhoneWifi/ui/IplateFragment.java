/*
 * Builds the playback info plate. It inflates the plate layout and wires the record, play and
 * pause buttons and the seek bar straight to the shared player-state singleton. It then registers
 * an observer through which that singleton pushes times, progress, channel and program text and
 * button states back into the views. The plate has two layouts. Air mode shows the event progress
 * bar and the record button. File mode shows a seek bar and the play button. The observer is
 * registered in onCreateView and removed in onDestroyView, so updates only reach views that
 * currently exist.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlavo.brengine.BREngine;

import kr.co.brivivex.baristar.ui.BNFragment;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.RootFragmentActivity;

public class IplateFragment extends BNFragment {

	private static final String TAG = IplateFragment.class.getSimpleName();

	private BREngine engine;
	private View mRootView;
	private AppDelegate appDelegate;
	private RootFragmentActivity mParentActivity;

	/**
	 * Shared player state: user input goes into it, and it calls back into playerStateObserver to
	 * update the views.
	 */
	private AppDelegate.GlobalPlayerState globalPlayerState;

	private TextView text_IPlateStartTime;
	private ProgressBar pgr_IPlateCurrEventProgress;
	private SeekBar seek_IPlateCurrFilePosition;
	private TextView text_IPlateEndTime;
	private ImageButton btn_IPlateRec;
	private ImageButton btn_IPlateStop;
	private ImageButton btn_IPlatePlay;
	private ImageButton btn_IPlatePause;

	private ScrollView scr_IPlateInfoArea;
	private TextView text_IPlateChName;
	private TextView text_IPlateProgram;
	private TextView text_IPlateSynopsis;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Fetched before initLayout because the click and seek listeners created there call
		// methods on this field.
		globalPlayerState = AppDelegate.GlobalPlayerState.getInstance();
		mRootView = inflater.inflate(BNResourceManager.getLayout("fragment_iplate"), null);
		// Assumes the host activity is a RootFragmentActivity; any other host makes this cast
		// throw ClassCastException.
		mParentActivity = (RootFragmentActivity) getActivity();
		appDelegate = (AppDelegate) mParentActivity.getApplicationContext();
		engine = appDelegate.getTvnbEngine();

		// Must run before the observer is registered, because every observer callback writes into
		// view fields that initLayout assigns.
		initLayout();

		// Paired with the unregister call in onDestroyView; without it the singleton would keep
		// calling into views that no longer exist.
		AppDelegate.GlobalPlayerState.getInstance().registerObserver(playerStateObserver);
		return mRootView;
	}
	
	/**
	 * Resolves each view by name through BNResourceManager, clears the plate content, and forwards
	 * user input to the shared state instead of handling it here.
	 */
	public void initLayout() {
		text_IPlateStartTime = (TextView) mRootView.findViewById(BNResourceManager.getId("text_IPlateStartTime"));
		pgr_IPlateCurrEventProgress = (ProgressBar) mRootView.findViewById(BNResourceManager.getId("pgr_IPlateCurrEventProgress"));
		seek_IPlateCurrFilePosition = (SeekBar) mRootView.findViewById(BNResourceManager.getId("seek_IPlateCurrFilePosition"));
		text_IPlateEndTime = (TextView) mRootView.findViewById(BNResourceManager.getId("text_IPlateEndTime"));
		btn_IPlateRec = (ImageButton) mRootView.findViewById(BNResourceManager.getId("btn_IPlateRec"));
		btn_IPlateStop = (ImageButton) mRootView.findViewById(BNResourceManager.getId("btn_IPlateStop"));
		btn_IPlatePlay = (ImageButton) mRootView.findViewById(BNResourceManager.getId("btn_IPlatePlay"));
		btn_IPlatePause = (ImageButton) mRootView.findViewById(BNResourceManager.getId("btn_IPlatePause"));

		scr_IPlateInfoArea = (ScrollView) mRootView.findViewById(BNResourceManager.getId("scr_IPlateInfoArea"));
		text_IPlateChName = (TextView) mRootView.findViewById(BNResourceManager.getId("text_IPlateChName"));
		text_IPlateProgram = (TextView) mRootView.findViewById(BNResourceManager.getId("text_IPlateProgram"));
		text_IPlateSynopsis = (TextView) mRootView.findViewById(BNResourceManager.getId("text_IPlateSynopsis"));

		// Clears any values left in the layout until the first observer update arrives.
		pgr_IPlateCurrEventProgress.setProgress(0);
		text_IPlateChName.setText("");
		text_IPlateProgram.setText("");
		text_IPlateSynopsis.setText("");

		// The record button stays disabled until the state calls setEnableRecordButton(true).
		btn_IPlateRec.setEnabled(false);

		btn_IPlateRec.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				globalPlayerState.handleRecordingButton();
			}
		});
		
		btn_IPlatePlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				globalPlayerState.handleStartPlayButton();
			}
		});
		
		btn_IPlatePause.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				globalPlayerState.handlePausePlayButton();
			}
		});

		// All three seek callbacks are forwarded unchanged. Progress set in code through
		// setFilePlayProgress also reaches handleOnProgressChanged, with fromUser false, so the
		// state must use that flag to tell user drags apart from its own updates.
		seek_IPlateCurrFilePosition.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				globalPlayerState.handleOnStopTrackingTouch(seekBar);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				globalPlayerState.handleOnStartTrackingTouch(seekBar);
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				globalPlayerState.handleOnProgressChanged(seekBar, progress, fromUser);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// After this call the state no longer pushes updates to this plate.
		AppDelegate.GlobalPlayerState.getInstance().unregisterObserver(playerStateObserver);
	}
	
	/**
	 * Each setter writes straight into one view, so the views show whatever the state last pushed.
	 */
	private AppDelegate.PlayerStateObserver playerStateObserver = new AppDelegate.PlayerStateObserver() {
		@Override
		public void setStartTime(CharSequence sequence) {
			text_IPlateStartTime.setText(sequence);
		}
		@Override
		public void setIplateAirProgress(int progress) {
			pgr_IPlateCurrEventProgress.setProgress(progress);
		}
		@Override
		public void setFilePlayProgress(int progress) {
			seek_IPlateCurrFilePosition.setProgress(progress);
		}
		@Override
		public void setEndTime(CharSequence sequence) {
			text_IPlateEndTime.setText(sequence);
		}
		@Override
		public void setIplateAirMax(int max) {
			pgr_IPlateCurrEventProgress.setMax(max);
		}
		@Override
		public void setFilePlayMax(int max) {
			seek_IPlateCurrFilePosition.setMax(max);
		}
		@Override
		public void setIplateChannelName(CharSequence sequence) {
			text_IPlateChName.setText(sequence);
		}
		@Override
		public void setIplateProgramName(CharSequence sequence) {
			text_IPlateProgram.setText(sequence);
		}
		@Override
		public void setIplateSynopsis(CharSequence sequence) {
			text_IPlateSynopsis.setText(sequence);
		}
		
		// The handle* callbacks are left empty here because this fragment sends input to
		// globalPlayerState directly from its listeners.
		@Override
		public void handleStartPlayButton() {
		}
		@Override
		public void handleRecordingButton() {
		}
		@Override
		public void handleOnStopTrackingTouch(SeekBar seekBar) {
		}
		@Override
		public void handleOnStartTrackingTouch(SeekBar seekBar) {
		}
		@Override
		public void handleOnProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}
		@Override
		public void handlePausePlayButton() {
		}
		
		// While recording, the record button shows the stop icon; setRecordingStop switches it
		// back to the record icon.
		@Override
		public void setRecordingStart() {
			btn_IPlateRec.setImageDrawable(getResources().getDrawable(BNResourceManager.getDrawable("icon_stop_selector")));
		}
		@Override
		public void setRecordingStop() {
			btn_IPlateRec.setImageDrawable(getResources().getDrawable(BNResourceManager.getDrawable("icon_rec_selector")));
		}
		@Override
		public void setEnableRecordButton(boolean enable) {
			btn_IPlateRec.setEnabled(enable);
		}
		
		@Override
		public void setVisibilityPlayButton(int visibility) {
			btn_IPlatePlay.setVisibility(visibility);
		}
		@Override
		public void setVisibilityPauseButton(int visibility) {
			btn_IPlatePause.setVisibility(visibility);
		}

		// File playback mode shows the seek bar, both time labels and the play button. Pause
		// starts hidden until the state switches it on with setVisibilityPauseButton. Record, stop
		// and the event progress bar are hidden.
		@Override
		public void showFileModeControllers() {
			text_IPlateStartTime.setVisibility(View.VISIBLE);
			pgr_IPlateCurrEventProgress.setVisibility(View.GONE);
			text_IPlateEndTime.setVisibility(View.VISIBLE);
			btn_IPlateRec.setVisibility(View.GONE);
			btn_IPlateStop.setVisibility(View.GONE);
			seek_IPlateCurrFilePosition.setVisibility(View.VISIBLE);
			btn_IPlatePlay.setVisibility(View.VISIBLE);
			btn_IPlatePause.setVisibility(View.GONE);
		}
		// Live broadcast mode shows the event progress bar and the record button, and hides the
		// seek bar, play, pause and stop. Record is disabled and both times reset to "00:00" until
		// the state supplies new values.
		@Override
		public void showAirModeControllers() {
			text_IPlateStartTime.setVisibility(View.VISIBLE);
			pgr_IPlateCurrEventProgress.setVisibility(View.VISIBLE);
			text_IPlateEndTime.setVisibility(View.VISIBLE);
			btn_IPlateRec.setVisibility(View.VISIBLE);
			btn_IPlateStop.setVisibility(View.GONE);
			seek_IPlateCurrFilePosition.setVisibility(View.GONE);
			btn_IPlatePlay.setVisibility(View.GONE);
			btn_IPlatePause.setVisibility(View.GONE);

			btn_IPlateRec.setEnabled(false);

			text_IPlateStartTime.setText("00:00");
			text_IPlateEndTime.setText("00:00");
		}
	};
}
