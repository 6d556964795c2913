package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlavo.brengine.BREngine;
import com.fenlavo.brengine.multisound.MultiSoundLangInfo;
import com.fenlavo.brengine.scheduledrecording.RecordingInfo;
import com.fenlavo.brengine.subtitle.SubtitleSelection;

import java.io.File;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.brivivex.baristar.ui.BNFragment;
import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.constants.Constants;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.FileProgram;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.RootFragmentActivity;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.MultiAudio;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.Util;

public class MoviePlayerFragment extends BNFragment
{
	private static final String TAG = MoviePlayerFragment.class.getSimpleName();

	private RootFragmentActivity mParentActivity;
	private CustomFrameLayout mParentScreen;
	
	public View mRootView;
	
	private ImageView overlayTvSignal;
	private ImageView overlayTvBattery;
	
	private TextView overlay_file_current_time;

	
    private SeekBar seek_bar;
	

	private FrameLayout mFileOnlyView;
	private ListView multiLangListView;
	private ListView subtitleListView;
	private BREngine engine;
	
	
	private List<Integer> multiLangList;
	private List<SubtitleSelection> subtitleList;

	private CheckBox overlaySizeModeButton;
	private ImageButton overlayMultiAudioBtn;
	private ImageButton overlaySubtitleBtn;
	
	
	private ImageButton overlayRecordBtn;
	public ImageView overlayScheduleRecImage;
	
	private SIZE_MODE sizeMode;
	
	private Queue<Integer> serviceIdQueue;
	
	private FrameLayout hdmi_out_logo_layout;
	
	
	private ImageButton btn_leostorage_pause;
	private ImageButton btn_leostorage_play;
	
	private SeekBar seek_bar_leostorage;

	public static enum SIZE_MODE {
		ASPECT_FIT,
		SCREEN_FIT
	}
	
	public boolean recording;	
	
	
	private boolean bAutoRecordStarted;
	

	private AppDelegate appDelegate;
	public boolean isSDCardMounted;
	
	private AppDelegate.GlobalPlayerState globalPlayerState;
	
	public Handler timeshiftUIHandler;
	
	boolean isMultilangListOpened=false;
	boolean isSubtitleListOpened=false;
	public boolean isLeoStoragePaused=false;
	
	public boolean deleteDir(File dir) {
		if (dir.exists()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				Log.d(TAG,"################Childeren"+i+"="+children[i]+"#################################3");
				File temp = new File(dir, children[i]);
				boolean success = temp.delete();
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}
	
	public void startNotification(int nid, int icon, String title, String text)
	{
		mParentActivity.startNotify(nid, icon,title, text);
	}
	public void stopNotification(int nid)
	{
		mParentActivity.stopNotify(nid);
	}
	public void toggleSizeMode() {
		int l = SIZE_MODE.values().length;
		int i = sizeMode.ordinal();
		
		setSizeMode(SIZE_MODE.values()[(i + 1) % l]);
	}
	public void setSizeMode(SIZE_MODE mode) {
		sizeMode = mode;
		
		overlaySizeModeButton.setEnabled(false);
		overlaySizeModeButton.setChecked(mode == SIZE_MODE.SCREEN_FIT);
		overlaySizeModeButton.setEnabled(true);
		
		setScreenSize(mParentScreen.getWidth(), mParentScreen.getHeight());

		mParentActivity.saveSizeMode(sizeMode);
		mParentActivity.refreshActionBar();
	}
	public SIZE_MODE getSizeMode() {
		return sizeMode;
	}
	

	public void setRecordingButtonIconStop(boolean stop)
	{
		if(stop)
		{
			overlayRecordBtn.setImageResource(BNResourceManager.getDrawable("record_start_button"));
			globalPlayerState.setRecordingStop();
		}
		else
		{
			overlayRecordBtn.setImageResource(BNResourceManager.getDrawable("record_stop_button"));
			globalPlayerState.setRecordingStart();
		}
	}
	
	private void handleRecordingButton()
	{
		
		if(recording)
		{
			boolean success = stopRecord();
			if(!success){
				showTooShortFileDurationDlg(false,null,null,false,false,false);
			}
			overlayRecordBtn.setImageResource(BNResourceManager.getDrawable("record_start_button"));
			globalPlayerState.setRecordingStop();
		}
		else
		{
            if (Constants.getPackageId() == Constants.PACKAGE_ID.EU_DVBT_WIFI) {
                String pathTemp = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("Storage", "");
                File fileTemp = new File(pathTemp);
                if(pathTemp.equals((Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "TivizenRecord"))==false && fileTemp.exists() == false)
                {
                        showSDCardNotExistDlg();
                        return;
                }
            }
            else if (Constants.getPackageId() == Constants.PACKAGE_ID.EU_DVBT_USB){
                String pathTemp = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("Storage", "");
                File fileTemp = new File(pathTemp);
                if ((pathTemp.equals((Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "TivizentRecord")) == false) && (fileTemp.exists() == false))
                {
                    showSDCardNotExistDlg();
                    return;
                }
            }

			bAutoRecordStarted = false;
			
			overlayRecordBtn.setImageResource(BNResourceManager.getDrawable("record_stop_button"));
			globalPlayerState.setRecordingStart();
			
			if(!prepareRecord())
			{
				overlayRecordBtn.setImageResource(BNResourceManager.getDrawable("record_start_button"));
				globalPlayerState.setRecordingStop();
				return;
			}
			startRecord();
		}
		

		handleRemoveOSDMsgStart();
	}

	private void handleStartPlayButton()
	{
		handleRemoveOSDMsgStart();
		
		FileProgram pgm = appDelegate.getCurrentFile();
		if(pgm != null)
		{
			if(pgm.isPaused() || pgm.isPlaying())
			{
				resumeRecordedFile();
				appDelegate.saveRecordFileList();
			}
			else
			{
				startFilePlay(appDelegate.getCurrentFlIndex());
				handleRemoveOSDMsgStart();
			}

			mParentActivity.getMContentView().getChannelListFragment().updateDisplay(3);
		}
	}
	
	
	private void startLeoFilePlaying( RecordingInfo currentLeoPlayingRecordingInfo)
	{
		engineStop(true);
		if(appDelegate.isSBMain() == false)
		{
			stopRecordedFilePlay();
			appDelegate.setAirPlaymode(false);
			engine.switchStreamMode(3);
			appDelegate.setIsSBMain(false);
		}
		
		seek_bar_leostorage.setProgress(0);
		
		removePlayerEventHandler();
		addPlayEventHandler();
		
		setLeoPlayingModeVisibility();
		setVisibilityGroup(View.GONE);
		hideOSD();
		
		final RecordingInfo info = currentLeoPlayingRecordingInfo;
		
		setLeoTimeCount(0);
		resetIplateStartTime();
		
		Handler handler = new Handler();
		handler.postDelayed( new Runnable() {
            @Override
            public void run() {			
				engine.playRecordingFile(info);
				engine.play();
				markBufferingStarted();
            }
		}, 2000);
		
	}
	
	public void resumeLeoStorageFilePlaying()
	{
		btn_leostorage_pause.setVisibility(View.VISIBLE);
		btn_leostorage_play.setVisibility(View.GONE);
		
		globalPlayerState.setVisibilityPauseButton(View.VISIBLE);
		globalPlayerState.setVisibilityPlayButton(View.GONE);
		
		
		engine.resumeRecordingFile();
	}
	
	public void pauseLeoStorageFilePlaying()
	{
		isLeoStoragePaused = true;
		
		btn_leostorage_pause.setVisibility(View.GONE);
		btn_leostorage_play.setVisibility(View.VISIBLE);
		
		globalPlayerState.setVisibilityPlayButton(View.VISIBLE);
		globalPlayerState.setVisibilityPauseButton(View.GONE);
		
		engine.pauseRecordingFile();
	}

	private void handlePauseButton()
	{
		handleRemoveOSDMsgStart();
		
		if(seek_bar.getProgress() != seek_bar.getMax())
		{
			pauseRecordedFilePlay();
			appDelegate.saveRecordFileList();
		}
		mParentActivity.getMContentView().getChannelListFragment().updateDisplay(3);
	}

	private void handleOnStopTrackingTouch(SeekBar seekBar)
	{
		BNLogger.i("DEBUG", "handleOnStopTrackingTouch : %d", seekBar.getProgress());
		jumpToRecordedFilePlay(seekBar.getProgress());
		handleRemoveOSDMsgStart();

		appDelegate.saveRecordFileList();
	}

	private void handleOnStartTrackingTouch(SeekBar seekBar)
	{
		BNLogger.i("DEBUG", "handleOnStartTrackingTouch : %d", seekBar.getProgress());
		pauseRecordedFilePlay();
		

		handleRemoveOSDMsgStart();
	}

	private void handleOnProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		
		if(fromUser)
		{
			handleFileModeStop();
			
			overlay_file_current_time.setText(Util.getDurationHMSString(progress));
			globalPlayerState.setStartTime(overlay_file_current_time.getText());
		}
	}

	public float getDp(float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
	public int getDp(int dp) {
		return (int) getDp((float) dp);
	}
	
	public void openSubtitleList()
	{
		if(subtitleListView == null)
		{
			subtitleListView = (ListView) mRootView.findViewById(BNResourceManager.getId("subtitleListView"));
			subtitleListView.setAdapter(new SubtitleListAdapter(mParentActivity, subtitleList));
			
			subtitleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					hideOSD();
					
					SubtitleSelection selection = subtitleList.get(position);
					
					if (selection == null) {
                        engine.setEnableSubtitle(false);
					} else if (selection != null) {
						if (!engine.setEnableSubtitle(true)) {
							BNLogger.i(TAG, "setEnableSubtitle failed - enable on failed");
						} else {
							if (!engine.setSubtitleSelection(selection)) {
								BNLogger.e(TAG, "setSubtitleSelection failed");
							} else {
								BNLogger.i(TAG, "setSubtitleSelection success");
							}
						}
					}
				}
			});
		}
		subtitleList.clear();
		
		SubtitleSelection selLists[] = engine.getSubtitleSelectionList();
		subtitleList.add(null);
		if(selLists != null)
		{
			for(SubtitleSelection sel : selLists) {
				if(sel == null){
					continue;
				}
				if((sel.m_langCode != null) || (sel.m_type != 0x00)){
					subtitleList.add(sel);
				}
					
			}
		}

		float max = 0;
		for(SubtitleSelection x : subtitleList)
		{
			Paint paint = new Paint();

			TypedArray typedArray = mParentActivity.obtainStyledAttributes(android.R.style.TextAppearance_Medium,
					new int[] {android.R.attr.textSize});

			int textSize = typedArray.getDimensionPixelSize(0, -1);
			paint.setTextSize(textSize);
			
			String enc = "";
			String type = "";
			if(x != null)
			{
				byte code[] = x.m_langCode;
				if(code != null)
				{
					for(byte c : code)
						enc += Character.toString((char)c);
				}
				
				enc = MultiAudio.getEncodeDisplayName(mParentActivity, enc);
				
				switch (x.m_type) 
				{
					case 16:
						type += "";
						break;
				    case 17:
				    	type += getString(BNResourceManager.getString("caption_subtitle_type_4_3"));
				    	break;
				    case 18:
				    	type += getString(BNResourceManager.getString("caption_subtitle_type_16_9"));
				    	break;
				    case 19:
				    	type += getString(BNResourceManager.getString("caption_subtitle_type_2_21"));
				    	break;
				    case 20:
				    	type += getString(BNResourceManager.getString("caption_subtitle_type_hd"));
				    	break;
				    case 21:
				    	type += getString(BNResourceManager.getString("caption_subtitle_type_3d_hd"));
				    	break;
				    	
				    case 32:
				    	type += getString(BNResourceManager.getString("caption_subtitle_type_hearing_impaired"));
				    	break;
					case 33:
				    	type += getString(BNResourceManager.getString("caption_subtitle_type_hearing_impaired_4_3"));
				    	break;
				   
				    case 34:
				    	type += getString(BNResourceManager.getString("caption_subtitle_type_hearing_impaired_16_9"));
				    	break;
				    case 35:
				    	type += getString(BNResourceManager.getString("caption_subtitle_type_hearing_impaired_2_21"));
				    	break;
				    case 36:
				    	type += getString(BNResourceManager.getString("caption_subtitle_type_hearing_impaired_hd"));
				    	break;
				    case 37:
				    	type += getString(BNResourceManager.getString("caption_subtitle_type_hearing_impaired_3d_hd"));
				    	break;
				}
			}
			else
			{
				enc += getString(BNResourceManager.getString("caption_subtitle_none"));
			}

			float k = paint.measureText(enc);
			float l = paint.measureText(type);
			
			if(k > l)
				l = k;

			if(l > max)
				max = l;
		}


		int location[] = new int[2];
		overlaySubtitleBtn.getLocationOnScreen(location);
		BNLogger.w("DEBUG", "(%d %d)", location[0], location[1]);
		int paddingRight = location[0] + overlaySubtitleBtn.getWidth();
		BNLogger.w("DEBUG", "padding : %d", paddingRight);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)subtitleListView.getLayoutParams();
		params.width = (int)max + getDp(64);
		((SubtitleListAdapter)subtitleListView.getAdapter()).notifyDataSetChanged();
		subtitleListView.setVisibility(View.VISIBLE);
	}

	public void openMultiLangList()
	{
		if(multiLangListView == null)
		{
			multiLangListView = (ListView) mRootView.findViewById(BNResourceManager.getId("multiLangList"));
			multiLangListView.setAdapter(new MultiLangItemAdapter(mParentActivity, multiLangList));
			multiLangListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					int code = multiLangList.get(position);
					mParentActivity.setMultiAudioCode(code, true);
					
					hideOSD();
				}
			});
		}
		multiLangList.clear();
		
		MultiSoundLangInfo msli = engine.getMultiSoundLangInfo();
		if (msli != null)
		{
			for(int i = 0; i < msli.mNumberOfLang; i++){
				multiLangList.add(msli.mLangCodeList[i]);

			}
		}
		
		

		float max = 0;
		for(Integer integer : multiLangList)
		{
			String enc = MultiAudio.getAudioEnc(integer);

			Paint paint = new Paint();

			TypedArray typedArray = mParentActivity.obtainStyledAttributes(android.R.style.TextAppearance_Medium,
					new int[] {android.R.attr.textSize});

			int textSize = typedArray.getDimensionPixelSize(0, -1);
			paint.setTextSize(textSize);

			String name = MultiAudio.getEncodeDisplayName(mParentActivity, enc);
			float k = paint.measureText(name);
			BNLogger.w("DEBUG", "[%s] name:%s => %f", enc, name, k);

			if(k > max)
				max = k;
		}



		int location[] = new int[2];
		overlayMultiAudioBtn.getLocationOnScreen(location);
		BNLogger.w("DEBUG", "(%d %d)", location[0], location[1]);
		int paddingRight = location[0] + overlayMultiAudioBtn.getWidth();
		BNLogger.w("DEBUG", "padding : %d", paddingRight);
		
		
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)multiLangListView.getLayoutParams();
		
		
		params.width = (int)max + getDp(72);

		((MultiLangItemAdapter)multiLangListView.getAdapter()).notifyDataSetChanged();
		multiLangListView.setVisibility(View.VISIBLE);
	}
	
	public void closeMultiLangList()
	{
		if(multiLangListView != null)
			multiLangListView.setVisibility(View.GONE);
		
		isMultilangListOpened = false;
		
	}
	public void closeSubtitleList()
	{
		if(subtitleListView != null)
			subtitleListView.setVisibility(View.GONE);
		isSubtitleListOpened = false;
	}
	
	public void requestEPGUpdate(int serviceId)
	{
		if(serviceIdQueue.contains(serviceId) == false)
			serviceIdQueue.add(serviceId);
	}
	
	public void setSDCardStatus(boolean mounted)
	{
		isSDCardMounted = mounted;
		Log.i("", "isSDCardMounted ="+isSDCardMounted);
	}
	
	public void checkSDCard()
	{
		final SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getActivity());
		String temp = preference.getString("Storage", "");	
		final SharedPreferences.Editor editor = preference.edit();	
		Log.d("CheckSDCardMounted","=+++++++++++++++++++++++++++++Check sdcard called+++++++++++++++++++++++++++++++=");
        if (Constants.getPackageId() == Constants.PACKAGE_ID.EU_DVBT_WIFI) {
            if(temp.equals((Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "TivizenRecord"))==false)
            {
                    File checkDir = new File(temp);
                    Log.w(TAG, "checkDir = " +checkDir.getAbsolutePath());
                    if(checkDir.exists())
                    {
                            if(checkDir.exists())
                            {
                                    setSDCardStatus(true);
                                    appDelegate.initializeRecordFileInfo(checkDir, "ProgramMetadata.dat");
                                    editor.putString("Storage", checkDir.getAbsolutePath());
                                    editor.commit();
                                    Intent intent = new Intent("kr.co.brivivex.action.ACTION_EXTERNAL_FOUND");
                                    mParentActivity.sendBroadcast(intent);
                            }
                    }
            }
        }
        else if (Constants.getPackageId() == Constants.PACKAGE_ID.EU_DVBT_USB){
            if (temp.equals((Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "TivizentRecord")) == false) {
                File checkDir = new File(temp);
                if (!checkDir.exists()) {
                    Log.e(TAG, "++++++++++++++++++++++++++++Not Found+++++++++++++++++++++++++++++++++");
                }
                else if (checkDir.exists()) {
                    Log.w(TAG, "++++++++++++++++++++++++++++Found+++++++++++++++++++++++++++++++++");
                    setSDCardStatus(true);
                    appDelegate.initializeRecordFileInfo(checkDir, "ProgramMetadata.dat");
                    editor.putString("Storage", checkDir.getAbsolutePath());
                    editor.commit();
                    Intent intent = new Intent("kr.co.brivivex.action.ACTION_EXTERNAL_FOUND");
                    mParentActivity.sendBroadcast(intent);
                }
            }
        }
	}
	public void setSDCardPath()
	{
		
		if(!isSDCardMounted)
		{
			String temp = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("Storage", "");

            if (Constants.getPackageId() == Constants.PACKAGE_ID.EU_DVBT_WIFI) {
                if(!temp.equals((Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "TivizenRecord")))
                {
                        checkSDCard();
                }
            }
            else if (Constants.getPackageId() == Constants.PACKAGE_ID.EU_DVBT_USB) {
                if(!temp.equals((Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "TivizentRecord"))) {
                    checkSDCard();
                }
            }
		}
	}
	// Checks for the SD card every second until it is mounted.
	public void callAsynchronousTask() {
        final Timer timer = new Timer();
        
        TimerTask doAsynchronousTask = new TimerTask() {                
                @Override
                public void run() {                       
                        try
                        {
                        		if(isSDCardMounted==false)
                        		{    
                        				new CheckSDCardMounted().execute(); 
                                }
                        		else
                        		{
                        				timer.cancel();
                                        timer.purge();
                        		}
                        }
                        catch(Exception e)
                        {
                                e.printStackTrace();
                        }
                }
        };                
        timer.schedule(doAsynchronousTask, 0, 1000); 	
	}
	

	public void startTimeshiftHandler()
	{
		System.out.println("@@@@ sam : startHandler called");
		timeshiftUIHandler.sendEmptyMessageDelayed(0, 1000); 

	}
	
	public void removeTimeshiftHandler()
	{
		System.out.println("@@@@ sam : removeHandler callled");
		timeshiftUIHandler.removeMessages(0);
	}
	
	public void showHDMILogo()
	{
		hdmi_out_logo_layout.setVisibility(View.VISIBLE);
	}
	public void hideHDMILogo()
	{
		hdmi_out_logo_layout.setVisibility(View.GONE);
	}
	
	public void setVisibilityGroup(int visibility) 
	{
		Util.setViewVisibility(overlayScheduleRecImage, visibility);
        Util.setViewVisibility(overlayTvSignal, visibility);
		Util.setViewVisibility(overlayTvBattery, visibility);
				
		Util.setViewVisibility(mFileOnlyView, visibility);
	}

	
}
