/*
 * Runs a channel scan on the tuner engine and shows its progress. When the view is created it
 * stops playback, registers `handler` for engine events, resets the counters and starts the first
 * scan. Engine messages then drive the rest: they move the progress bar, copy newly found channels
 * into `channeListData`, and either start the next frequency group or end the scan. The stop,
 * cancel and rescan dialogs pause the engine and set `isJustDone`, `isJustDoneNAgain` and
 * `isChannelInfoChanged`. The scan-done message reads these flags to decide whether to restart, to
 * name and keep the scan data, or to roll it back. `setInitScanValue` must always run before
 * `doAutoChannelScanRoutine`, because it sets the group and the totals that the scan string and
 * the progress use.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlavo.brengine.BREngine;
import com.fenlavo.brengine.T1Status;
import com.fenlavo.brengine.channellist.T1ChannelInfo;
import com.fenlavo.brengine.scanlist.T1ScanDataInfo;
import com.fenlavo.brengine.scanlist.T1ScanDataProperty;

import java.util.ArrayList;
import java.util.List;

import kr.co.brivivex.baristar.listview.BNBaseAdapter;
import kr.co.brivivex.baristar.ui.BNFragment;
import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.advancedscan.ManualScanInfo;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.brengine.BREngineAdapter;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.TvnbChannel;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.localization.ChracterSetManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.localization.CountryChannelListInfo;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.ChannelScanActivity;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.ThemeAlertDialog;

public class AutoChannelScanFragment extends BNFragment {
	public final static int DLG_SET_NAME = 0;
	private static final String TAG = AutoChannelScanFragment.class.getSimpleName();
	private View mRootView;
	private BREngine engine;
	private ChannelScanActivity mParentActivity;
	private MoviePlayerFragment mMoviePlayerFragment;
	/**
	 * Group number passed into the engine scan string. It takes values 1 to 4, or 1000 and up for
	 * additional frequencies. Group 2 is treated as the last group by `scanNextGroup` and by the
	 * scan-done branch.
	 */
	public int nCurrentScanGroup = 1;
	/**
	 * Holds the sum of `nGroupChannel` over the groups already finished, so progress keeps rising
	 * across groups instead of restarting at each one.
	 */
	public int nScanFinished = 0; //nGroupChannel 전까지 스캔된 채널
	public int nGroupChannel = 0; //그룹당 스캔된 채널
	/**
	 * Denominator of the progress percentage. It is recomputed in `setInitScanValue`, and for a
	 * manual scan it is the manual channel count.
	 */
	public int nTotalChannelCount;
	private ChannelListAdapter mListAdapter;
	/**
	 * Running total of channels the engine has reported. `preFound` counts how many of them are
	 * already copied into `channeListData`, and the progress message copies the range `preFound`
	 * to `found - 1`.
	 */
	public int found;
	public int preFound;
	/**
	 * True only for the first group of a scan. `doAutoChannelScanRoutine` maps it to the storage
	 * index, so later groups add to the same scan data instead of clearing it.
	 */
	public boolean isClearStorage = true;
	
	public boolean isJustDoneNAgain = false;//NO Found때문에 스캔 멈춘상태
	/**
	 * Set true by the stop dialog's OK and false by the cancel paths. At scan-done it decides
	 * between naming the kept results and rolling them back.
	 */
	public boolean isChannelInfoChanged = false;
	public boolean isJustDone = false;//검색완료때 ok를 누른 상태
	public boolean isAppendScan = false;
	
	public boolean isManualScanWithAppend = false;
	public boolean isManualScan = false;	
	/**
	 * Default manual parameters. `setInitScanValue` uses its count as the total, and
	 * `doAutoChannelScanRoutine` uses its frequency, bandwidth, count, CAS flag, profile and PLP
	 * id.
	 */
	public ManualScanInfo manualScanInfo = new ManualScanInfo(Long.valueOf(538000), Long.valueOf(8000), Long.valueOf(1), false);
	
	private ListView mListView;
	public List<TvnbChannel> channeListData = new ArrayList<TvnbChannel>();
	
	// TextView
	private TextView mFrequencyView;
	private TextView mStatusLabel;
	private TextView channelScanStatus;
	private ProgressBar mProgressBar;

	private AppDelegate appDelegate;
	public boolean isExclusiveModeEnded = true;
	/**
	 * Exclusive mode numbers. They are compared with the app delegate's current mode and passed
	 * back to `setBeginExclusiveMode` when a begin request fails on the network.
	 */
	public static final int EXCLUSIVE_MODE_SCANNING = 1;
	public static final int EXCLUSIVE_MODE_RECORDING = 2;
	public static final int EXCLUSIVE_MODE_MANUAL_SCANNING = 3;
	
	/**
	 * Each dialog is created on first use, reused afterwards, and dismissed and set to null in
	 * `onDestroyView`.
	 */
	private ThemeAlertDialog showStopDialog;
	private ThemeAlertDialog showCancelDialog;
	private ThemeAlertDialog showRescanDialog;
	
	/**
	 * Resets all per-scan state so a fresh or repeated scan starts from zero. The view fields must
	 * already be set, since it writes to the progress bar and the labels.
	 */
	public void setInitScanValue() {
		isJustDone = false;
		isJustDoneNAgain = false;
		
		found = 0;
		preFound = 0;	
		mProgressBar.setProgress(1);
		
		// Meron devices and manual scans start directly at group 2, which is the final group, so
		// they make a single pass. Otherwise the scan starts at 1000 when additional frequencies
		// are needed, and at 1 if not.
		if (!appDelegate.getIsMeron() && !isManualScan) {
			if (CountryChannelListInfo.isNeedToScanAdditionalFrequency(1000)) {
				nCurrentScanGroup = 1000;
			} else {
				nCurrentScanGroup = 1;
			}
		} else {
			nCurrentScanGroup = 2;
		}
		
		nScanFinished = 0;
		nTotalChannelCount = CountryChannelListInfo.getTotalChannelCount(appDelegate);
		if (appDelegate.getIsMeron()) {
			nTotalChannelCount -= CountryChannelListInfo.getVhfBandCount();
		}
		
		// A manual scan replaces the country total with its own count. A count of zero or less
		// finishes the activity and returns before the list and labels are cleared.
		if (isManualScan) {
			nTotalChannelCount = manualScanInfo.getCount().intValue();
			
			if (nTotalChannelCount <= 0) {
				BNLogger.e(TAG, "ManualScan: nTotalChannelCount is 0. finish().");
				mParentActivity.finish();
				return;
			}
		}
		
		// Forces the first engine scan of this run to clear (or, in append mode, start) the stored
		// scan data.
		isClearStorage = true;
		
		channeListData.clear();
		mStatusLabel.setText("0 " + getString(BNResourceManager.getString("caption_channel_found")));
		channelScanStatus.setText( getString(BNResourceManager.getString("message_scanning_channels")) );
	}
	
	/**
	 * Moves to the following group and starts it. Without Australia the order is 1 then 2. For
	 * Australia it is 1, 3, 4, 2. From 1000 it counts up while additional frequencies are still
	 * needed, then drops to 1. At group 2 it returns without starting anything.
	 */
	public void scanNextGroup() {
		// Cleared here so every group after the first appends to the storage the first group
		// created.
		isClearStorage = false;
		switch (nCurrentScanGroup) {
		case 1:
			if (CountryChannelListInfo.isScanningAustralia()) {
				nCurrentScanGroup = 3;
			} else {
				nCurrentScanGroup = 2;
			}
			break;
		case 2:
			return;
			
		case 3:
			nCurrentScanGroup = 4;
			break;
		case 4:
			nCurrentScanGroup = 2;
			break;

		default:
			if (nCurrentScanGroup >= 1000) {
				if (CountryChannelListInfo.isNeedToScanAdditionalFrequency(nCurrentScanGroup)) {
					nCurrentScanGroup++;
				} else {
					nCurrentScanGroup = 1;
				}
			}
			break;
		}
		
		doAutoChannelScanRoutine();
	}
	
	/**
	 * Builds the engine scan string and starts the scan. The storage index is 2 when clearing in
	 * append mode, 1 when clearing, and 0 when continuing an earlier group.
	 */
	public void doAutoChannelScanRoutine() {
		try {
			int clearStorageIndex;
			if (isClearStorage && isAppendScan) {
				clearStorageIndex = 2;
			} else if(isClearStorage) {
				clearStorageIndex = 1;
			} else {
				clearStorageIndex = 0;
			}
			String info = BREngineAdapter.getEngineScanString(clearStorageIndex, nCurrentScanGroup);
			
			// Manual scans replace the automatic string. With append, the index is recomputed: 2
			// if the app already holds any video (list 1) or radio (list 2) channels, otherwise 1.
			// The profile and PLP id are only sent on that path.
			if (isManualScan) {
				if (isManualScanWithAppend) {
					List<TvnbChannel> videoChList = appDelegate.getChannelList(1);
					List<TvnbChannel> radioChList = appDelegate.getChannelList(2);
					
					if ((videoChList != null && videoChList.size() != 0) ||
							radioChList != null && radioChList.size() != 0) {
						clearStorageIndex = 2;
					} else {
						clearStorageIndex = 1;
					}
					
					info = BREngineAdapter.getEngineManualScanStringForLEO(manualScanInfo.getFrequency(), 
							manualScanInfo.getBandwidth(), manualScanInfo.getCount(), manualScanInfo.doIncludeCAS(), clearStorageIndex,
							manualScanInfo.getProfile(), manualScanInfo.getPlpId()						
							);
				} else {
					info = BREngineAdapter.getEngineManualScanString(manualScanInfo.getFrequency(), 
							manualScanInfo.getBandwidth(), manualScanInfo.getCount(), manualScanInfo.doIncludeCAS(), clearStorageIndex
							);
				}
			}
			
			BNLogger.w("DEBUG", "getEngineScanString/info:%s", info);
			
			// `startScan` is tried up to 10 times, 100 ms apart, so about one second at most.
			// `Thread.sleep` blocks the calling thread. The scan flag is set even if every try
			// fails; it is only skipped when an exception leaves the try block.
			for (int i=0; i<10; i++) {
				if (engine.startScan(info)) {
					break;
				} else {
					Thread.sleep(100);
				}
			}
			appDelegate.setScanFlag(true);
		} catch (Exception e) {
			BNLogger.e(TAG, "error=" + e.getMessage());
		}
	}

	@Override
	public void reloadData() {}
	
	/**
	 * Ends the activity with RESULT_OK and an empty intent, telling the caller the scan was kept.
	 */
	public void finishChannelScan() {
		BNLogger.i(TAG, "@@ AUTO_CHANNEL_SCAN_RESULT SEND");
		Intent intent = new Intent();
		mParentActivity.setResult(Activity.RESULT_OK, intent);
			
		mParentActivity.finish();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The hosting activity must be a `ChannelScanActivity`, because its `complete`,
		// `getNextScanCount` and `getCurrentScanCount` are used later.
		mParentActivity = (ChannelScanActivity)getActivity();
		mMoviePlayerFragment = new MoviePlayerFragment();
		
		appDelegate = (AppDelegate)mParentActivity.getApplicationContext(); 
		
		if (!appDelegate.isLargeScreen(getActivity())) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		mRootView = inflater.inflate(BNResourceManager.getLayout("fragment_auto_channel_scan"), null);
		engine = appDelegate.getTvnbEngine();
		   
		if (appDelegate.getIsMeron())
			nCurrentScanGroup = 2;
		
		// `initLayout` must come before `prepareToLoad`, because `setInitScanValue` writes to the
		// progress bar and labels that `initLayout` looks up.
		initLayout();
		prepareToLoad();
		return mRootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Keeps this fragment instance across configuration changes, so the scan counters and
		// flags survive them.
		setRetainInstance(true);
	}

	@Override 
	public void onStart() {
		super.onStart();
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
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		BNLogger.i(TAG, "%s", new Throwable().getStackTrace()[0].getMethodName());
		super.onDestroyView();
		// Unregisters the handler so later engine events no longer touch views that are gone. The
		// open dialogs are then dismissed and the scan flag is cleared.
		engine.removeEventHandler(handler);
		
		if(showStopDialog != null) {
			showStopDialog.dismiss();
			showStopDialog = null;
		}
		if(showCancelDialog != null) {
			showCancelDialog.dismiss();
			showCancelDialog = null;
		}
		if(showRescanDialog != null) {
			showRescanDialog.dismiss();
			showRescanDialog = null;
		}
		appDelegate.setScanFlag(false);
	}
	
	public void initLayout() {
		retrieveUIObjRefs();
		registerUIActionHandler();
	}
	
	/**
	 * The frequency view is optional in the layout, so every later use checks it for null. The
	 * other views are used without a check.
	 */
	public void retrieveUIObjRefs() {		
		// check frequency layout
		mFrequencyView = (TextView)mRootView.findViewById(BNResourceManager.getId("lbl_current_scanning_frequency_view"));
		
		if(mFrequencyView != null) {
			mFrequencyView.setVisibility(View.VISIBLE);
		} 
	
		
		mProgressBar = (ProgressBar)mRootView.findViewById(BNResourceManager.getId("progress_bar"));
		mStatusLabel = (TextView)mRootView.findViewById(BNResourceManager.getId("lbl_progress_status"));
		channelScanStatus = (TextView)mRootView.findViewById(BNResourceManager.getId("channelScanStatus"));
		

		mListView = (ListView)mRootView.findViewById(BNResourceManager.getId("list_view"));
		mListAdapter = new ChannelListAdapter(getActivity(), BNResourceManager.getLayout("cell_auto_channel_scan"));
		mListView.setAdapter(mListAdapter);
		mListAdapter.reloadData();
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}
	
	public void registerUIActionHandler() {
	}
	
	/**
	 * Stops playback and polls the engine status every 50 ms until it reports not playing, or 3000
	 * ms have passed, whichever comes first. After that it registers the handler and starts the
	 * scan.
	 */
	public void prepareToLoad()
	{
		T1Status st = new T1Status();
		int nTime = 0;
		// stop playback and wait until it has stopped, at most 3 seconds
		do {
			engine.stop();
			engine.getStatus(st);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				BNLogger.e(TAG, "error=%s", e.getMessage());
			}

			nTime += 50;

			if (nTime >= 3000) {
				BNLogger.i(TAG, "timeout occurred");
				break;
			}
		} while (st.isPlaying);

		// The handler is added before the scan starts, so the first progress events are not
		// missed.
		engine.addEventHandler(handler);

		// `nChannelCount` is only logged. The total actually used for progress is recomputed in
		// `setInitScanValue`.
		int nChannelCount = CountryChannelListInfo.getTotalChannelCount(appDelegate);
		BNLogger.i(TAG, "nChannelCount = %d", nChannelCount);
		if (appDelegate.getIsMeron()) {
			nChannelCount -= CountryChannelListInfo.getVhfBandCount();
		}
		BNLogger.i(TAG, "nChannelCount = %d", nChannelCount);
		
		setInitScanValue();
		doAutoChannelScanRoutine();
	}

	/**
	 * Called when the last group reports done. If the device is disconnected, it stops after
	 * filling the bar to 100.
	 */
	public void finishChannelScanned() {
		BNLogger.w("DEBUG", "finishChannelScanned");
		
		mProgressBar.setProgress(100);
		
		if (appDelegate.isDeviceNotconnect()) {
			return;
		}
		
		// With no channels found, the rescan dialog decides the outcome. Otherwise the activity is
		// told the scan is complete, and the first scan data entry gets the saved name (append
		// scan) or a default name built from the next scan count.
		if(found == 0)
		{
			showRescanConfirmDialog();
		}
		else
		{
			mParentActivity.complete();
			
			String defaultName = getString(
					BNResourceManager.getString("msg_chm_unknown"), 
					mParentActivity.getNextScanCount(true));
			// set scan_data report name and country code
			String autoName = getSavedScanName(defaultName);
			BNLogger.w("DEBUG", "setFirstChannelScanName/auto save:%s", autoName);
			String countryCode = appDelegate.getSelectedCountryCode();
			
			setFirstChannelScanName(countryCode, autoName);
		}
	}
	
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that
	 * constructs the fragment. It handles the engine's scan progress (3000), scan done (3001),
	 * frequency (3002) and set-parameter result (1004) messages.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3000:{
				// Each argument packs two 16-bit values: arg1 holds sf (high) and nf (low), and
				// arg2 holds sc (high) and nc (low). nf becomes this group's channel count, and nc
				// is the number of channels newly found.
				int sf = ((msg.arg1 >> 16) & 0xffff);
				int nf = (msg.arg1 & 0xffff);
				int sc = ((msg.arg2 >> 16) & 0xffff);
				int nc = (msg.arg2 & 0xffff);

				BNLogger.w("DEBUG", "msg.arg1:0x%08x(%d/%d), msg.arg2:0x%08x(%d/%d)", msg.arg1, sf, nf, msg.arg2, sc, nc);
				
				nGroupChannel = nf;
				// Progress is the position within the whole scan, i.e. the earlier groups plus the
				// position in this group. For example, nScanFinished 20, sf 15 and a total of 70
				// give 35 × 100 / 70 = 50.
				int nCurrScanPos = nScanFinished + ((msg.arg1 & ~0xffff) >> 16);
				int nPrograss = (int)((float)nCurrScanPos * 100.0f / (float)nTotalChannelCount);
				// Only values strictly between 0 and 100 are shown, so 100 is set by
				// `finishChannelScanned` alone. A zero total makes the float division Infinity or
				// NaN, which casts to Integer.MAX_VALUE or 0 and fails this check.
				if (nPrograss > 0 && nPrograss < 100) {	
					mProgressBar.setProgress(nPrograss);
				}
				// New channels are read from the engine's DVB-T list, starting at index
				// `preFound`. For example, preFound 3 and nc 2 copy indexes 3 and 4. Copying stops
				// at the first null entry, but `preFound` still advances to `found`.
				if (sc != 0)
				{
					found += nc;
					if(preFound != found)
					{
						mStatusLabel.setText(Integer.toString(found) + " " + getString(BNResourceManager.getString("caption_channel_found")));
						List<T1ChannelInfo> chList = engine.getDVBTChannelList();
						for (int i = preFound; i < found; i++) {
							T1ChannelInfo ch = chList.get(i);
							if (ch == null) {
								break;
							}
							
							TvnbChannel item = new TvnbChannel(ch);
							channeListData.add(item);
						}
						mListAdapter.setArrayList(channeListData);
						mListAdapter.reloadData();
						preFound = found;
					}
				}
				break;
			}
			case 3001:{
				if(mFrequencyView != null)
					mFrequencyView.setText("");
				
				BNLogger.v(TAG, "SCAN_DONE..............");
				BNLogger.w("DEBUG", "[SCAN_DONE]isJustDone:%s, isJustDoneNAgain:%s",isJustDone, isJustDoneNAgain );
				
				// In a normal run, only arg1 == 0 and arg2 == 0 count as completion. Any other
				// values are ignored.
				if (!isJustDone)  {	
					if(msg.arg1 == 0 && msg.arg2 == 0)
					{
						// For every group except 2, this group's channel count is added to
						// `nScanFinished` before the next group starts, so the progress base moves
						// forward.
						if(nCurrentScanGroup != 2) {
							BNLogger.w("DEBUG", "scan next group");
							nScanFinished = nScanFinished + nGroupChannel;
							scanNextGroup();
						} else {
							if(msg.arg1 == 0 && msg.arg2 == 0)
							{
								channelScanStatus.setText(getString(BNResourceManager.getString("caption_scan_done")));
								finishChannelScanned();
							}
						}
					}
				} else {
					// After a user stop or cancel, only arg1 == 1 with arg2 == 0 is acted on. A
					// pending no-result restart takes priority. Otherwise, stopped results are
					// named and the name dialog opens, while cancelled results are rolled back and
					// the activity ends with RESULT_CANCELED.
					if (msg.arg1 == 1 && msg.arg2 == 0) {
						if (isJustDoneNAgain) {
							isJustDoneNAgain = false;
							isJustDone = false;
							setInitScanValue();
							doAutoChannelScanRoutine();
							return;
						} 
						if (isChannelInfoChanged) {
							String autoName = getSavedScanName(getString(
									BNResourceManager.getString("msg_chm_unknown"), 
									mParentActivity.getNextScanCount(true)));
							String countryCode = appDelegate.getSelectedCountryCode();
							
							setFirstChannelScanName(countryCode, autoName);
						
							openDialog(AutoChannelScanFragment.DLG_SET_NAME, null);
						
						} else {
							Intent intent = new Intent();
							engine.rollbackDataStorage();		// rollback scan_data
							mParentActivity.setResult(Activity.RESULT_CANCELED, intent);
							mParentActivity.finish();
						}
					}
				}
				break;
			}
			case 3002:
			{
				// arg1 is the frequency being probed, shown in kHz.
				int currentScanningFrequency = msg.arg1;
				BNLogger.i("SCAN_PROBE", "current scanning frequency : %d", currentScanningFrequency);
				if (mFrequencyView != null) {
					mFrequencyView.setText(currentScanningFrequency + " kHz");
				}
				break;
			}
			
			case 1004: { 
				BNLogger.i(TAG, "BRENGINE - SETPARAM_RESULT Message");
				
				// arg2 names the parameter the result is for, and arg1 is the outcome. 2202 is
				// begin-exclusive: -1 retries with the current scanning or manual-scanning mode,
				// and 1 resets, starts the scan and begins the keep requests.
				int exclusiveStatus = msg.arg2;
				switch (exclusiveStatus) {
					case 2202:
					{
						BNLogger.v(TAG, "#### BRENGINE - SET_BEGIN_EXCLUSIVE_MODE ####");
						if (msg.arg1 == -1) {
							BNLogger.v(TAG, "####SET_BEGIN_EXCLUSIVE_MODE FAILED - NETWORK PROB. ####");
							
							if (appDelegate.getCurrentExclusiveModeNumber() == EXCLUSIVE_MODE_SCANNING) {							
								engine.setBeginExclusiveMode(EXCLUSIVE_MODE_SCANNING);
							} else if (appDelegate.getCurrentExclusiveModeNumber() == EXCLUSIVE_MODE_MANUAL_SCANNING) {
								engine.setBeginExclusiveMode(EXCLUSIVE_MODE_MANUAL_SCANNING);
							}
						} else if (msg.arg1 == -2) {
							// setBegin을 호출하였으나 이미 exclusive mode session이 다른 상태로 존재할경우
							BNLogger.v(TAG, "####SET_BEGIN_EXCLUSIVE_MODE FAILED - ALREADY EXIST. ####");
						} else if (msg.arg1 == 1) {
							BNLogger.v(TAG, "####SET_BEGIN_EXCLUSIVE_MODE SUCCESS ####");
							
							setInitScanValue();
							doAutoChannelScanRoutine();
							engine.setKeepExclusiveMode();
							
						} else {
							// Unknwon event
							BNLogger.v(TAG, "####SET_BEGIN_EXCLUSIVE_MODE - UNKNOWN EVENT. ####");
						}					
						break;
					}
					case 2203:
					{
						BNLogger.v(TAG, "#### BRENGINE - SET_KEEP_EXCLUSIVE_MODE ####");
						// A failed keep is retried after 1 second. A successful keep is sent again
						// after 5 seconds. Both are done only while the engine still reports an
						// exclusive mode, so the success replies form a repeating keep-alive
						// cycle.
						if (msg.arg1 == -1) {
							BNLogger.v(TAG, "####SET_KEEP_EXCLUSIVE_MODE FAILED - NETWORK PROB. ####");
							Handler lHandler = new Handler();
							lHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (engine.getExclusiveMode() != 0) {
										engine.setKeepExclusiveMode();
									} 
								}
							}, 1000);
						} else if (msg.arg1 == -3) { //Set Keep를 호출 했으나 exclusive session이 없을경우
							BNLogger.v(TAG, "####SET_KEEP_EXCLUSIVE_MODE FAILED - EXCLUSIVE MODE NOT EXIST ####");
						} else if (msg.arg1 == 1) {
							BNLogger.v(TAG, "####SET_KEEP_EXCLUSIVE_MODE SUCCESS ####");
							
							Handler lHandler = new Handler();
							lHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (engine.getExclusiveMode() != 0) {
										engine.setKeepExclusiveMode();
									} 
								}
							}, 5000);
						} else {
							// Unknwon event
							BNLogger.v(TAG, "####SET_KEEP_EXCLUSIVE_MODE - UNKNOWN EVENT ####");
						}				
						break;
					}
				}			
				break;
			}
			}
		}
	};
	
	/**
	 * Shown when a scan ends with no channels, or was paused for no results. The dialog is not
	 * cancelable, so only OK, Cancel or Back close it.
	 */
	public void showRescanConfirmDialog() {
		BNLogger.w("DEBUG", "showRescanConfirmDialog");
		
		String title = getString(BNResourceManager.getString("caption_channel_scan"));
		String message = getString(BNResourceManager.getString("message_no_channel_scaned"));
		
		if(showRescanDialog == null) {
			showRescanDialog = new ThemeAlertDialog(mParentActivity, BNResourceManager.getStyle("Theme.Dialog"));	
		}
		
		showRescanDialog.setCancelable(false);
		showRescanDialog.setAdjustLayoutWidth(appDelegate.getScreenOrientation());
		showRescanDialog.setThemeTitle(title);
		showRescanDialog.setThemeMessage(message);
		showRescanDialog.setThemeCancelBtnVisible(true);
		showRescanDialog.setOKButtonVisible(true);
		
		View.OnClickListener okButton = new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				BNLogger.w("DEBUG", "isJustDoneNAgain : %s", isJustDoneNAgain);
				// OK stops the scan, rolls back the stored data, resets all counters and flags,
				// and scans again from the first group.
				engine.stopScan(true);	
				engine.rollbackDataStorage(); // scan_data rollback
			
				setInitScanValue();
				doAutoChannelScanRoutine();
				showRescanDialog.dismiss();
			}
		};
		
		View.OnClickListener cancel = new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				handleRescanCancel();
				showRescanDialog.dismiss();
			}
		};
		
		showRescanDialog.setOKButtonListener(okButton);
		showRescanDialog.setCancelButtonListener(cancel);
		showRescanDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {						
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean consumed = false;
				if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					handleRescanCancel();
					showRescanDialog.dismiss();
					consumed = true;
				}
				return consumed;
			}
		});

		showRescanDialog.show();
	}
	
	/**
	 * The outcome depends on the two flags. If the scan is paused for no results, the engine just
	 * resumes. If neither flag is set, the data is rolled back and the activity ends with
	 * RESULT_CANCELED. If `isJustDone` is set, the scan is stopped with `isChannelInfoChanged`
	 * false, so the scan-done branch takes its rollback path when it handles the stop.
	 */
	public void handleRescanCancel() {
		BNLogger.w("DEBUG", "handleRescanCancel/isJustDone:%s/isJustDoneNAgain:%s", isJustDone, isJustDoneNAgain);
		if(!isJustDone && isJustDoneNAgain) {
			engine.resumeScan();
			isJustDoneNAgain = false;
		} else { // 진짜 취소인 경우에만 여기
			restoreCharacterSet();
			if(!isJustDone && !isJustDoneNAgain) {
				BNLogger.w("DEBUG", "!isJustDone && !isJustDoneNAgain");
				
				engine.rollbackDataStorage(); // scan_data rollback
				Intent intent = new Intent();
				mParentActivity.setResult(Activity.RESULT_CANCELED, intent);
				showRescanDialog.dismiss();
				mParentActivity.finish();
			} else {
				isJustDone = true;
				isJustDoneNAgain = false;
				isChannelInfoChanged = false;
				engine.stopScan(true);
			}
		}
	}
	
	public void showCancelConfirmDialog() {
		BNLogger.w("DEBUG", "showCancelConfirmDialog");
		// The scan is paused before the question is shown. Cancel and Back resume it.
		engine.pauseScan();
		
		String title = getString(BNResourceManager.getString("caption_channel_scan"));	
		String message = getString(BNResourceManager.getString("message_cancel_scan"));
			
		if(showCancelDialog == null) {
			showCancelDialog = new ThemeAlertDialog(mParentActivity, BNResourceManager.getStyle("Theme.Dialog"));	
		}
		showCancelDialog.setCancelable(false);
		showCancelDialog.setAdjustLayoutWidth(appDelegate.getScreenOrientation());
		showCancelDialog.setThemeTitle(title);
		showCancelDialog.setThemeMessage(message);
		showCancelDialog.setThemeCancelBtnVisible(true);
		showCancelDialog.setOKButtonVisible(true);
		
		View.OnClickListener okButton = new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// 스캔취소? 되면 일단 restore할 부분 아직은 이거밖에 없음
				restoreCharacterSet();
				// OK marks the scan as user-ended with no change to keep, so the scan-done branch
				// rolls the data back.
				isJustDone = true;
				isChannelInfoChanged = false;
				engine.stopScan(true);
			}
		};
		
		View.OnClickListener cancel = new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				engine.resumeScan();
				showCancelDialog.dismiss();
			}
		};
		
		showCancelDialog.setOKButtonListener(okButton);
		showCancelDialog.setCancelButtonListener(cancel);
		showCancelDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {						
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean consumed = false;
				if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
				{
					engine.resumeScan();
					showCancelDialog.dismiss();
					consumed = true;
				}
				return consumed;
			}
		});

		showCancelDialog.show();
	}
	
	public void showStopConfirmDialog() {
		BNLogger.w("DEBUG", "showStopConfirmDialog");
		// Pauses the scan while asking. OK stops it with `isChannelInfoChanged` true, so the
		// scan-done branch keeps the results and asks for a name.
		engine.pauseScan();
		
		String title = getString(BNResourceManager.getString("caption_channel_scan"));	
		String message = getString(BNResourceManager.getString("message_stopscan"));
			
		if(showStopDialog == null) {
			showStopDialog = new ThemeAlertDialog(mParentActivity, BNResourceManager.getStyle("Theme.Dialog"));	
		}
		showStopDialog.setCancelable(false);
		showStopDialog.setAdjustLayoutWidth(appDelegate.getScreenOrientation());
		showStopDialog.setThemeTitle(title);
		showStopDialog.setThemeMessage(message);
		showStopDialog.setThemeCancelBtnVisible(true);
		showStopDialog.setOKButtonVisible(true);
		
		View.OnClickListener okButton = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showStopDialog.dismiss();
				isJustDone = true;
				isChannelInfoChanged = true;
				engine.stopScan(false);
			}
		};

		View.OnClickListener cancel = new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				engine.resumeScan();
				showStopDialog.dismiss();
			}
		};
		
		showStopDialog.setOKButtonListener(okButton);
		showStopDialog.setCancelButtonListener(cancel);
		showStopDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {						
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean consumed = false;
				
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					engine.resumeScan();
					showStopDialog.dismiss();
					consumed = true;
				}
				return consumed;
			}
		});

		showStopDialog.show();
	}	
	
	/**
	 * Pauses the engine and marks the state as stopped for no results. Cancel in the rescan dialog
	 * then resumes the scan instead of leaving, and OK restarts it.
	 */
	public void showNoScanResultConfirmDialog() {
		engine.pauseScan();
		isJustDoneNAgain = true;

		showRescanConfirmDialog();
		
	}	
	
	
	public void openDialog(int id, Object arg) {
		BNLogger.w("DEBUG", "openDialog:%d", id);
		switch(id){
		case DLG_SET_NAME:{
			// The name dialog has no cancel button. OK is enabled only while the text is
			// non-empty. The field is pre-filled with the saved name, or a default built from the
			// current scan count.
			final ThemeAlertDialog dlg = UI.createThemeAlertDialog(getActivity());
			dlg.setCancelable(false);
			dlg.setThemeTitle(BNResourceManager.getString("caption_channel_scan"));
			dlg.removeCancelButton();

			View v = getActivity().getLayoutInflater().inflate(
					BNResourceManager.getLayout("dlg_channelscan_name"), null);

			final EditText name = ((EditText) v.findViewById(android.R.id.edit));

			name.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					dlg.getSubmitButton().setEnabled(!TextUtils.isEmpty(s) && s.length() > 0);
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				@Override
				public void afterTextChanged(Editable s) {}
			});

			name.setText(getSavedScanName(getString(
					BNResourceManager.getString("msg_chm_unknown"), 
					mParentActivity.getCurrentScanCount())));
			name.selectAll();
			
			dlg.setView(v);

			dlg.setOKButtonListener(new View.OnClickListener() {
				public void onClick(View v) {
					dlg.dismiss();
					
					// When the engine has any scan data, the typed name goes to its first entry.
					// Either way, the scan then ends with RESULT_OK.
					List<T1ScanDataInfo> list = engine.getScanDataList();
					if (list != null && list.size() > 0) {
						for (T1ScanDataInfo info : list) {
							BNLogger.i("DEBUG", "[%d] %s (%d channels) {used:%s}", info.mID, info.mName, info.mNumOfChannels, info.mDateUsed);
						}
						
						// set scan_data report name and country code
						String countryCode = appDelegate.getSelectedCountryCode();
						setFirstChannelScanName(countryCode, name.getEditableText().toString());
					}
					finishChannelScan();
				}
			});

			dlg.show();
			break;
		}

		default:
			break;
		}
	}

	public void setFirstChannelScanName(String countryCode, String name) {
		BNLogger.w("DEBUG", "setFirstChannelScanName/code:%s, name:%s", countryCode, name);
		
		List<T1ScanDataInfo> list = engine.getScanDataList();
		if (list != null && list.size() > 0) {
			int id = list.get(0).mID;
			char[] code = new char[4];
			System.arraycopy(countryCode.toCharArray(), 0, code, 0, 
					countryCode.toCharArray().length < 4 ? 
							countryCode.toCharArray().length : 4);
			
			T1ScanDataProperty property = new T1ScanDataProperty(name, code);
			engine.setScanDataProperty(id, property);
		}
		appDelegate.setScanFlag(false);
	}

	/**
	 * Recycled rows keep their looked-up labels in the view tag. Non-DVB-T units show the logical
	 * channel number and the name. DVB-T shows the name, with TV or Radio as the subtext depending
	 * on `isAudioOnly`.
	 */
	public class ChannelListAdapter extends BNBaseAdapter<TvnbChannel> {		
		public ChannelListAdapter(Context context, int layout) {
			super(context, layout);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null) {
				convertView = mInflater.inflate(mLayout, parent, false);
				holder = new ViewHolder();
				holder.text = (TextView)convertView.findViewById(BNResourceManager.getId("text_label"));
				holder.subtext = (TextView)convertView.findViewById(BNResourceManager.getId("subtext_label"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			if(BREngineAdapter.getUnitMode() != BREngineAdapter.UNIT_MODE.DVBT) {
				holder.text.setText(String.valueOf(((TvnbChannel)getItem(position)).getLogicalChannelNumber()) + " "+((TvnbChannel)getItem(position)).getName());
			} else {
				holder.text.setText(((TvnbChannel)getItem(position)).getName());
				if(!((TvnbChannel)getItem(position)).isAudioOnly()) {
					holder.subtext.setText("TV");
				} else {
					holder.subtext.setText("Radio");
				}
			}
			return convertView;
		}
	}
	
	/**
	 * Puts back the character set and country code that the app delegate saved before the scan. It
	 * is called on every cancel path.
	 */
	private void restoreCharacterSet() {
		BNLogger.i(TAG, "RESTORE RESTORE RESTORE CHARACTER SET !!!!!!!!!!!!!!!!!!!!!!!!!!!");
		ChracterSetManager csManager = ChracterSetManager.getCharacterSetManager(mParentActivity);
		csManager.setCharacterSet(appDelegate.getPreviousCS());
		appDelegate.restoreSelectedCountryCode();
	}
	
	/**
	 * Only an append scan reuses a name: the one stored on the first scan data entry. The default
	 * is returned when it is not an append scan, when there is no entry, when `getScanData` fails,
	 * or when the stored name is null.
	 */
	private String getSavedScanName(String defaultName) {
		boolean isSavedNameExist = false;
		String ret = "";
		if (isAppendScan) {
			List<T1ScanDataInfo> dataList = engine.getScanDataList();
			if (dataList.size() > 0) {
				int scanDataId = dataList.get(0).mID;

				T1ScanDataInfo info = new T1ScanDataInfo();
				if (engine.getScanData(scanDataId, info) && info.mName != null) {
					ret = info.mName;
					isSavedNameExist = true;
				}
			}
		}
		
		if (!isSavedNameExist) {
			ret = defaultName;
		}
		
		return ret;
	}
}
