package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fenlavo.brengine.BREngine;
import kr.co.brivivex.baristar.ui.BNFragment;
import kr.co.brivivex.baristar.ui.BNFragmentActivity;
import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.advancedscan.ManualScanInfo;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.advancedscan.ScanMode;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.constants.Constants;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.finish_activity.ActivityToFinishListManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.finish_activity.CentralizedActivityFinish;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.localization.COUNTRY_NO;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.localization.ChracterSetManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.localization.CountryChannelListInfo;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.localization.SelectCountryActivity;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.MainFragment;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.MoviePlayerFragment;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.ThemeAlertDialog;
import net.brirelin.fullepg.FullEpgFragment;

public class RootFragmentActivity extends BNFragmentActivity implements CentralizedActivityFinish, FullEpgFragment.FullEpgDataSource, FullEpgFragment.FullEpgDelegate
{
    private static final String TAG = RootFragmentActivity.class.getSimpleName();

    private MoviePlayerFragment mMoviePlayerFragment;
    private BREngine engine;
    private LinearLayout rootLayout;
    private LinearLayout playerAndIplate;
    private FrameLayout moviePlayerView;
    private FrameLayout iplateView;
    private FrameLayout contentView;
    private MainFragment mContentView;
    FrameLayout fullEpgOverlayLayout;

	private AppDelegate appDelegate;

	public boolean calledFromScanDialog = false;

	private int paddingTop;
    private boolean fullscreen;

    private void popUpTranscoding(){
        Intent intent = new Intent(this, InstantSettingActivity.class);
        intent.putExtra("fragment_id", 1006);
        startActivity(intent);
    }

    private void popUpRecordingOptionList(){
        Intent intent = new Intent(this, InstantSettingActivity.class);
        intent.putExtra("fragment_id", 1007);
        startActivity(intent);
    }

    private void popUpScheduledList(){
        Intent intent = new Intent(this, InstantSettingActivity.class);
        intent.putExtra("fragment_id", 1005);
        startActivity(intent);
    }

    /*
     * Opens the subtitle setting screen
     */
    public void popUpSubtitleFragment() {
        Intent intent = new Intent(this, InstantSettingActivity.class);
        intent.putExtra("fragment_id", 1003);
        startActivity(intent);
    }

    public void popUpMultiAudioFragment() {
        Intent intent = new Intent(this, InstantSettingActivity.class);
        intent.putExtra("fragment_id", 1004);
        startActivity(intent);
    }

	/*
	 * Starts the channel scan activity for the given scan mode
	 */
	public void popUpAutoChannelScanActivity(ScanMode scanMode) {
		BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0].getMethodName());

		Intent intent = new Intent(this, ChannelScanActivity.class);

		if(scanMode == ScanMode.AppendScan)
			intent.putExtra("DoAppendScan", true);
		if(scanMode == ScanMode.ManualScan)
		{
			intent.putExtra("DoManualScan", true);
			intent.putExtra("manual_scan_info", ManualScanInfo.getScanInfo());
		}
		if(scanMode == ScanMode.ManualWithAppendScan)
		{
			intent.putExtra("DoManualScanWithAppend", true);
			intent.putExtra("DoManualScan", true);

			COUNTRY_NO countryNo = CountryChannelListInfo.convertCountryCodeToCountryNO(appDelegate.getSelectedCountryCode());

			boolean include_cas = countryNo == COUNTRY_NO.THAILAND;

			Long count = Long.valueOf(1);

			Long pltFrequency = engine.getSharedFrequency() / 1000L;
			Long pltBandwidth = engine.getSharedBandwidth() / 1000L;

			int profile = engine.getSharedProfile();
			int sharedPlpId = engine.getSharedPlpId();

			if(pltFrequency != 0 && pltBandwidth != 0)
				ManualScanInfo.setScanInfo(new ManualScanInfo(pltFrequency, pltBandwidth, count, include_cas, profile, sharedPlpId));

			intent.putExtra("manual_scan_info", ManualScanInfo.getScanInfo());
		}

		startActivityForResult(intent, Constants.DialogActivityType.AUTO_CHANNEL_SCAN.ordinal());
	}

    public void popUpAutoChannelScanActivityProc(){

	    BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0].getMethodName());
        appDelegate.setScanChannelActivityPopup(true);
        stopPlayFromAndroidEvent();

        if (isFullscreen())
            mMoviePlayerFragment.setOverlayInfoViewVisible();

        final ThemeAlertDialog alertDialog = new ThemeAlertDialog(this, BNResourceManager.getStyle("Theme.Dialog"));

        alertDialog.setThemeTitle(getString(BNResourceManager.getString("caption_channel_scan")));
        alertDialog.setThemeMessage(getString(BNResourceManager.getString("message_take_minutes")));

        alertDialog.setThemeCancelBtnVisible(true);
        alertDialog.setOKButtonVisible(true);

        alertDialog.setOKButtonListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                alertDialog.dismiss();

                Intent intent = new Intent(RootFragmentActivity.this, ChannelScanActivity.class);
                startActivityForResult(intent, Constants.DialogActivityType.AUTO_CHANNEL_SCAN.ordinal());
            }
        });

        alertDialog.setCancelButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                appDelegate.setScanChannelActivityPopup(false);

                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startPlayFromAndroidEvent();
                    }
                }, 1000);

            }
        });

        alertDialog.show();
    }
	
	public void popUpSelectCountryActivity() {
	    BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0].getMethodName());
        if(mMoviePlayerFragment.isRecording()){
            mMoviePlayerFragment.showStopRecordDlg(null, false, null, MoviePlayerFragment.StopRecordDialogOption.FromSelectCountry);
        }else{
            popUpSelectCountryActivityProc(ScanMode.Normal);
        }
	}

	public void popUpSelectCountryActivityProc(ScanMode scanMode){

        appDelegate.setScanChannelActivityPopup(true);
        stopPlayFromAndroidEvent();
        if (isFullscreen())
            mMoviePlayerFragment.setOverlayInfoViewVisible();

		Intent intent = new Intent(this, SelectCountryActivity.class);

		intent.putExtra("scan_mode", scanMode);

		startActivityForResult(intent, Constants.DialogActivityType.SELECT_COUNTRY_TYPE.ordinal());
	}

	public void startToAppendScanResult() {
	    BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0].getMethodName());
	    if(mMoviePlayerFragment.isRecording()){
            mMoviePlayerFragment.showStopRecordDlg(null, false, null , MoviePlayerFragment.StopRecordDialogOption.FromAppendScan);
        }else{
            startToAppendScanResultProc();
        }
    }

	public void startToAppendScanResultProc() {

        BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0].getMethodName());
		stopPlayFromAndroidEvent();
        popUpAutoChannelScanActivity(ScanMode.AppendScan);
	}

	public void startManualScan(Long frequency, Long bandwidth, Long count, boolean doIncludeCAS) {
        BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0].getMethodName());
		ManualScanInfo.setScanInfo(new ManualScanInfo(frequency, bandwidth, count, doIncludeCAS));

        if(mMoviePlayerFragment.isRecording()){
            mMoviePlayerFragment.showStopRecordDlg(null, false, null , MoviePlayerFragment.StopRecordDialogOption.FromManualScan);
        }else{
           startManualScanProc();
        }
	}

	public void startManualScanProc(){
        BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0].getMethodName());
        popUpSelectCountryActivityProc(ScanMode.ManualScan);
    }

	public void restoreCharacterSet() {
		BNLogger.i(TAG, "RESTORE RESTORE RESTORE CHARACTER SET !!!!!!!!!!!!!!!!!!!!!!!!!!!");
		ChracterSetManager csManager = ChracterSetManager.getCharacterSetManager(this);
		csManager.setCharacterSet(appDelegate.getPreviousCS());
		appDelegate.restoreSelectedCountryCode();
	}

    public void popUpSettingActivity() {
		Intent intent = new Intent(this, SettingsActivity.class);
        if(mMoviePlayerFragment!=null)
		    intent.putExtra("extra_is_recording", mMoviePlayerFragment.isRecording());
		startActivityForResult(intent, Constants.DialogActivityType.DETAIL_SETTINGS.ordinal());
	}

	public void popupHardwareCodecSettingActivity() {

		Intent intent = new Intent(this, InstantSettingActivity.class);
		intent.putExtra("fragment_id", 1000);
        if(mMoviePlayerFragment!=null)
		    intent.putExtra("extra_is_recording", mMoviePlayerFragment.isRecording());
        startActivity(intent);
	}

	public void popupTimeShiftConfigurationActivity(){
		Intent intent = new Intent(this, InstantSettingActivity.class);
		intent.putExtra("fragment_id", 1001);
		intent.putExtra("extra_is_recording", mMoviePlayerFragment.isRecording());
		intent.putExtra("extra_limit_over", engine.getTimeShiftLimit());
		startActivity(intent);
	}

	public void  popupSelectRecordStorageActivity(){
		Intent intent = new Intent(this, InstantSettingActivity.class);
		intent.putExtra("fragment_id", 1002);
		intent.putExtra("extra_is_recording", mMoviePlayerFragment.isRecording());
		startActivity(intent);
	}

	public void toggleScreenOrientation(boolean restore) {
		if (!appDelegate.getAutoRotate()) {
			if (appDelegate.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
				BNLogger.i(TAG, "[%s] screen orientation=PORTRAIT", new Throwable().getStackTrace()[0].getMethodName());
				screenOrientationPortrait();
			} else if(appDelegate.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
				BNLogger.i(TAG, "[%s] screen orientation=LANDSCAPE", new Throwable().getStackTrace()[0].getMethodName());
				screenOrientationLandscape();
			}
		}
	}

    @Override
	public void onBackPressed() {
		if (appDelegate.isEpgBack()) {
			BNFragment frag = (BNFragment)mContentView.getSelectedFragment();
			frag.navigationFragment.popFragment(true);

		}
		else {
            if ((appDelegate.isLargeScreen(this)&&isFullscreen()) || (!appDelegate.getAutoRotate() && isFullscreen())) {
				if(!appDelegate.isLargeScreen(this)) // phone
					toggleScreenOrientation(false);
				else // tablet
					setFullscreenPlayer(false);
            }
			else {
				if(appDelegate.isEditMode())
				{
					if(appDelegate.getSelectedTabType() == 3)
					{
						mContentView.getChannelListFragment().setFileEdit(false);
					}
					else
						mContentView.getChannelListFragment().setChannelEdit(false);

				}else if( mMoviePlayerFragment != null && mMoviePlayerFragment.isRecording())
                {
                    mMoviePlayerFragment.showStopRecordDlg(null, false, null, MoviePlayerFragment.StopRecordDialogOption.FromBackKey);
                }else{
					showExitDialog();
                }
			}
        }
    }

	public void showLocaleChange()
	{
		ThemeAlertDialog alertDialog = new ThemeAlertDialog(ActivityToFinishListManager.getCurrentTopActivity(), BNResourceManager.getStyle("Theme.Dialog"));
		alertDialog.setAdjustLayoutWidth(appDelegate.getScreenOrientation());
		alertDialog.setThemeTitle(getString(BNResourceManager.getString("caption_exit_app")));
		alertDialog.setThemeMessage("LOCALE CHANGE");
		alertDialog.setThemeCancelBtnVisible(false);
		alertDialog.setOKButtonVisible(true);
		alertDialog.setOKButtonListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ActivityToFinishListManager.CentralizedActivityFinish(0);
			}
		});
		alertDialog.show();
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        BNLogger.i(TAG, "onConfigurationChanged() Call");
        super.onConfigurationChanged(newConfig);

        BNLogger.w("DEBUG", "onConfigurationChanged/requested orientation:%d", this.getRequestedOrientation());
        appDelegate.setScreenOrientation(newConfig.orientation);

        if(!appDelegate.isLargeScreen(this)){
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                contentView.setVisibility(View.GONE);
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                contentView.setVisibility(View.VISIBLE);
            }
            fullscreen = (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
            mMoviePlayerFragment.applyOrientationLayout(newConfig.orientation);
            mContentView.applyOrientationLayout(newConfig.orientation);
        }else{
            layoutLargeScreenByOrientation(newConfig.orientation);
            mMoviePlayerFragment.applyOrientationLayout(isFullscreen());
        }

        BNLogger.i(TAG, "onConfigurationChanged() End");
    }

    public void layoutLargeScreenByOrientation(int orientation) {
        int dp20 = getDp(20);
        int dp40 = getDp(40);

        int p = isFullscreen()?0:paddingTop;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            int rightPadding = isFullscreen()?0:dp20;
            int leftPadding = isFullscreen()?0:dp20;

            rootLayout.setOrientation(LinearLayout.HORIZONTAL);
            rootLayout.setPadding(0, p, 0, 0);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            playerAndIplate.setLayoutParams(params);
            playerAndIplate.setPadding(0, 0, rightPadding, 0);

            iplateView.setPadding(leftPadding, 0, 0, 0);

            contentView.setLayoutParams(params);

            contentView.setPadding(leftPadding, 0, 0, 0);

            // player keeps a 16:9 aspect ratio unless fullscreen
            int width = isFullscreen()?ViewGroup.LayoutParams.MATCH_PARENT:(getResources().getDisplayMetrics().widthPixels / 2)  - rightPadding;
            int height = isFullscreen()?ViewGroup.LayoutParams.MATCH_PARENT:((int)(width * 0.5625f));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
            moviePlayerView.setLayoutParams(lp);
        }else if(orientation == Configuration.ORIENTATION_PORTRAIT) {

            int leftPadding = dp40;
            int rightPadding = dp40;
            int moviePlayerViewPadding = isFullscreen()?0:dp40;
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            rootLayout.setPadding(isFullscreen()?0:dp40, p, isFullscreen()?0:dp40, 0);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.55f);
            playerAndIplate.setLayoutParams(params);
            playerAndIplate.setPadding(moviePlayerViewPadding, 0, moviePlayerViewPadding, 0);
            iplateView.setPadding(0, 0, 0, 0);

            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.45f);
            contentView.setLayoutParams(params);
            contentView.setPadding(0, 0, 0, 0);

            int width = isFullscreen()?ViewGroup.LayoutParams.MATCH_PARENT:((getResources().getDisplayMetrics().widthPixels) -rightPadding - leftPadding - moviePlayerViewPadding*2);
            int height = isFullscreen()?ViewGroup.LayoutParams.MATCH_PARENT:((int)(width * 0.5625f));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
            moviePlayerView.setLayoutParams(lp);
        }
        if(fullEpgOverlayLayout!=null)
            fullEpgOverlayLayout.setPadding(0, p, 0, 0);
    }

    public void refreshChannelList() {
        BNLogger.i(TAG, "[%s] refresh channel list", new Throwable().getStackTrace()[0].getMethodName());
        appDelegate.setSelectedPlayType(1);
        appDelegate.setSelectedTabType(1);
		appDelegate.setCurrentChInfo(0);
        appDelegate.setAirPlaymode(true);
		appDelegate.reloadData();

        if(appDelegate.getChannelList(1).size() == 0)
            appDelegate.setCurrentChInfo(-1);

		reloadData();
        mContentView.getChannelListFragment().reloadData(1);
		if( mMoviePlayerFragment != null)
			mMoviePlayerFragment.refreshOverlayChannelList();
        setChannelListFocusTop();
	}

	private void resetChannelSortInfo(){
		appDelegate.isChannelSorted = false;
		appDelegate.setChannelDragged(false);
		appDelegate.setCurrentChannelSortType(0);
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preference.edit();
		editor.putInt("sortType", 0);
		editor.putBoolean("channelSort", false);
		editor.commit();
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0].getMethodName());
        super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == Constants.DialogActivityType.AUTO_CHANNEL_SCAN.ordinal()) {
			calledFromScanDialog = true;
			
			if (resultCode == RESULT_OK) {
				resetChannelSortInfo();
				refreshChannelList();
			} else {
				if(appDelegate.isSBMain() && appDelegate.getSelectedPlayType() == 3){
					appDelegate.setIsSBMain(false);
					engine.switchStreamMode(2);
				}
			}
			startPlayFromAndroidEvent();
		}
		else if (requestCode == Constants.DialogActivityType.SELECT_COUNTRY_TYPE.ordinal()) {
			BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0].getMethodName());
			if (resultCode == RESULT_OK) {
				if(data != null && data.hasExtra("scan_mode")){
					ScanMode scanMode = (ScanMode)data.getSerializableExtra("scan_mode");
                    popUpAutoChannelScanActivity(scanMode);
				}else {
                    popUpAutoChannelScanActivity(ScanMode.Normal);
				}
			} else {
				if(appDelegate.isSBMain() && appDelegate.getSelectedPlayType() == 3){
					appDelegate.setIsSBMain(false);
					engine.switchStreamMode(2);

				}
				setDoStartCalled(true);
				startPlayFromAndroidEvent();
			}
		}
		else if (requestCode == Constants.DialogActivityType.DETAIL_SETTINGS.ordinal()) {
			BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0].getMethodName());
			switch (resultCode) {
				case RESULT_FIRST_USER:
				if (data != null) {
					int intentType = data.getIntExtra("extra_result_type", 0);

					switch (intentType) {
					case 1:
						openDialog(7, true, null);
						break;

					case 2:
						if (appDelegate.isHomeNetworkMode)
							openDialog(6, true, null);
						else
							openDialog(0, true, null);
						break;

					case 3:
						if (appDelegate.isTetheringModeSupported()) {
							if (appDelegate.isTetheringMode())
								openDialog(10, true, null);
							else
								openDialog(8, true, null);
						}
						break;

					default:
						break;
					}
				}
				break;
	
				default:
					break;
				}

            setRequestedOrientation(appDelegate.getAutoRotate() ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
    }

}
