package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.fenlavo.brengine.BREngine;
import com.fenlavo.brengine.multisound.MultiSoundLangInfo;
import kr.co.brivivex.baristar.ui.BNFragmentActivity;
import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.constants.Constants;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.finish_activity.CentralizedActivityFinish;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.MoviePlayerFragment;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.MultiAudio;
import net.brirelin.fullepg.FullEpgFragment;

public class RootFragmentActivity extends BNFragmentActivity implements CentralizedActivityFinish,
        FullEpgFragment.FullEpgDataSource, FullEpgFragment.FullEpgDelegate {
    private static final String TAG = RootFragmentActivity.class.getSimpleName();

    private enum SCREEN_ORIENTATION_MODE {
        PORTRAIT, LANDSCAPE, AUTO
    }

    private MenuItem menuScanChannels;
    private MenuItem menuSettings;
    private MenuItem menuEdit;

    private BREngine engine;
    private AppDelegate appDelegate;
    private MoviePlayerFragment mMoviePlayerFragment;
    private SCREEN_ORIENTATION_MODE orientationMode;
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (!appDelegate.isLargeScreen(this)) {
            boolean res = super.onPrepareOptionsMenu(menu);
            if(appDelegate.isRecodedFileOnly()){
                if(!isFullscreen())
                {
                    menuScanChannels.setVisible(false);
                    menuSettings.setVisible(true);
                    menuEdit.setTitle(getString(BNResourceManager.getString("caption_delete_files")));
                    menuEdit.setIcon(BNResourceManager.getDrawable("options_menu_delete"));
                    menuEdit.setVisible(true);
                }
                else
                    return false;

            }
            else
            {
                if (isFullscreen()) {
                    return false;
                }

                int num = engine.getNumOfScanData();
                menuScanChannels.setTitle(___2(BNResourceManager
                        .getString((num > 0) ? "uid_caption_channels" : "caption_channel_scan")));

                if (appDelegate.isEditMode() == false) {
                    if (appDelegate.isEpgBack()) {
                        return false;
                    } else {
                        menuScanChannels.setEnabled(true);
                        menuSettings.setEnabled(true);
                        menuEdit.setEnabled(true);
                        menuScanChannels.setVisible(true);
                        menuSettings.setVisible(true);

                        if (appDelegate.getSelectedPlayType() == 3) {
                            if (mMoviePlayerFragment.isPreparingPlay()) {
                                menuScanChannels.setEnabled(false);
                            }
                        }

                        if (appDelegate.getSelectedTabType() == 3) {
                            menuEdit.setTitle(getString(BNResourceManager
                                    .getString("caption_delete_files")));
                            menuEdit.setIcon(BNResourceManager.getDrawable("options_menu_delete"));

                            if (appDelegate.getFileList().size() <= 0) {
                                menuEdit.setEnabled(false);
                            }
                        } else {
                            menuEdit.setTitle(getString(BNResourceManager
                                    .getString("caption_show_hide")));
                            menuEdit.setIcon(BNResourceManager.getDrawable("options_menu_show_hide"));

                            if (appDelegate.getChannelListForEdit(appDelegate
                                    .getSelectedTabType()).size() <= 0) {
                                menuEdit.setEnabled(false);
                            }
                        }

                        menuEdit.setVisible(true);
                    }
                } else if (appDelegate.isEditMode()) {
                    BNLogger.i(TAG, "FILE: Edit mode...");

                    menuScanChannels.setEnabled(false);
                    menuSettings.setEnabled(false);
                    menuEdit.setEnabled(false);
                    menuScanChannels.setVisible(true);
                    menuSettings.setVisible(true);
                    menuEdit.setVisible(true);
                }
            }

            return res;
        } else {
            boolean isAirPlay = appDelegate.isSBMain();
            boolean isRecordOnly = appDelegate.isRecodedFileOnly();
            MenuItem itm = menu.findItem(BNResourceManager.getId("menuitem_scan"));
            itm.setEnabled(!appDelegate.isEditMode()&&!isRecordOnly);
            int num = engine.getNumOfScanData();
            itm.setTitle(___2(BNResourceManager.getString( (num > 0) ? "uid_caption_channels" : "caption_channel_scan")));

            itm = menu.findItem(BNResourceManager.getId("menuitem_about"));
            itm.setEnabled(!isRecordOnly);

            itm = menu.findItem(BNResourceManager.getId("menuitem_background_playback"));
            boolean isBackgroundPlaySupported = true;
            itm.setEnabled(isBackgroundPlaySupported);
            itm.setVisible(isBackgroundPlaySupported);

            itm = menu.findItem(BNResourceManager.getId("menuitem_hardware_codec"));
            itm.setEnabled(appDelegate.isHardwareDecoderSupported()); 	// Function
                                                                        // Enable/Disable
            itm.setVisible(appDelegate.isHardwareDecoderSupported());		// Icon Visibility
            itm = menu.findItem(BNResourceManager.getId("menuitem_manual_scan"));
            itm.setEnabled(true);
            itm.setVisible(true);

            itm = menu.findItem(BNResourceManager.getId("menuitem_timeshift_config"));
            itm.setVisible(false);
            if (appDelegate.isIplugDevice() == false) {
                itm = menu.findItem(BNResourceManager.getId("menuitem_auto_sleep"));
            } else {
                itm = menu.findItem(BNResourceManager.getId("menuitem_power_off"));
            }
            // Auto sleep / power off item is only offered on certain platforms of the EU DVB-T Wi-Fi package
            boolean showItem;
            if(isAirPlay && !isRecordOnly && appDelegate.platformId != 312 && appDelegate.platformId != 351 && Constants.getPackageId() == Constants.PACKAGE_ID.EU_DVBT_WIFI)
                showItem = true;
            else
                showItem = false;
            itm.setEnabled(showItem);
            itm.setVisible(showItem);

            itm = menu.findItem(BNResourceManager.getId("menuitem_main_usb_mode"));
            // Hide the USB mode item on other packages, on platform 350 and on iPlug devices.
            if(Constants.getPackageId() != Constants.PACKAGE_ID.EU_DVBT_WIFI || appDelegate.getPlatformID() == 350 || appDelegate.isIplugDevice())
            {
                itm.setVisible(false);
            }
            else
            {
                itm.setEnabled(isAirPlay&&!isRecordOnly);
                itm.setVisible(isAirPlay&&!isRecordOnly);
            }

            MenuItem storageItem = menu.findItem(BNResourceManager.getId("menuitem_sel_record_storage"));
            if(Build.VERSION.SDK_INT >= 19)
            {
                storageItem.setVisible(true);
            }
            else
            {
                storageItem.setVisible(false);
            }

            MenuItem menuRef = menu.findItem(BNResourceManager.getId("menuitem_channel_edit"));

            if (menuRef != null)
                menuRef.setEnabled(!appDelegate.isEpgBack());

            menu.findItem(BNResourceManager.getId("menuitem_multiaudio"));

            menu.findItem(BNResourceManager.getId("menuitem_multiaudio2"));

            itm = menu.findItem(BNResourceManager.getId("menuitem_sizemode"));
            itm.setIcon(mMoviePlayerFragment.getSizeMode() == MoviePlayerFragment.SIZE_MODE.SCREEN_FIT ? BNResourceManager
                    .getDrawable("icon_aspect_fit_selector") : BNResourceManager
                            .getDrawable("icon_screen_fill_selector"));

            menuRef = menu.findItem(BNResourceManager.getId("menu_screenmode"));
            int iconId = 0;
            switch (orientationMode) {
                case PORTRAIT:
                    itm = menu.findItem(BNResourceManager.getId("menuitem_screenmode_portrait"));
                    iconId = BNResourceManager.getDrawable("icon_rotate_portrait");
                    break;
                case LANDSCAPE:
                    itm = menu.findItem(BNResourceManager.getId("menuitem_screenmode_landscape"));
                    iconId = BNResourceManager.getDrawable("icon_rotate_landscape");
                    break;
                case AUTO:
                    itm = menu.findItem(BNResourceManager.getId("menuitem_screenmode_auto"));
                    iconId = BNResourceManager.getDrawable("icon_rotate_auto");
                    break;
                default:
                    break;
            }
            itm.setChecked(true);
            menuRef.setIcon(iconId);


            if (appDelegate.isIplugDevice() == false) {
                int shutdownTime = BREngine.getInstance().getAutoShutdownTime();
                switch (shutdownTime) {
                    case 5:
                        itm = menu.findItem(BNResourceManager.getId("menuitem_auto_sleep_5"));
                        break;
                    case 10:
                        itm = menu.findItem(BNResourceManager.getId("menuitem_auto_sleep_10"));
                        break;
                    case 30:
                        itm = menu.findItem(BNResourceManager.getId("menuitem_auto_sleep_30"));
                        break;
                    case 60:
                        itm = menu.findItem(BNResourceManager.getId("menuitem_auto_sleep_60"));
                        break;
                    default:
                        itm = menu.findItem(BNResourceManager.getId("menuitem_auto_sleep_never"));
                }
                itm.setChecked(true);
            }

            // Reflect the current USB mode unless on an iPlug device or platform 350.
            if(appDelegate.isIplugDevice() == false && appDelegate.getPlatformID() != 350)
            {
                menuRef = menu.findItem(BNResourceManager.getId("menuitem_main_usb_mode"));
                int mode = BREngine.getInstance().getUsbMode();
                if(mode == 1)
                {
                    BNLogger.w(TAG, "Device currently USB MODE ON");
                    menuRef.setChecked(true);
                }
                else	//0 mode
                {
                    BNLogger.w(TAG, "Device currently USB MODE OFF");
                    menuRef.setChecked(false);
                }
            }


            menuRef = menu.findItem(BNResourceManager.getId("menuitem_background_playback"));
            if(appDelegate.getBackgroundPlayMode() == true)
            {
                menuRef.setChecked(true);
            }
            else
            {
                menuRef.setChecked(false);
            }
            if(appDelegate.isHardwareDecoderSupported())
            {

            }

            return super.onPrepareOptionsMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!appDelegate.isLargeScreen(this)) {
            int itemId = item.getItemId();
            BNLogger.i(TAG, "options item selected=" + itemId);

            switch (itemId) {
                case 0:
                    int num = engine.getNumOfScanData();
                    if (num > 0) {
                        openDialog(5, true, null);
                    } else {
                        popUpSelectCountryActivity();
                    }
                    break;


                case 1:
                    popUpSettingActivity();
                    break;

                case 2:
                    if (mMoviePlayerFragment.isRecording()) {
                        mMoviePlayerFragment.showStopRecordDlg(null, false, null, MoviePlayerFragment.StopRecordDialogOption.FromChannelEdit);
                    } else {
                        channelEditProc();
                    }
                    break;

                default:
                    break;
            }

            return false;
        } else {
            int groupId = item.getGroupId();
            int itemId = item.getItemId();
            BNLogger.i("DEBUG", "group id : %d, item id : %d", groupId, itemId);

            int audioGroupId = BNResourceManager.getId("audio_group");
            if (groupId == audioGroupId) {
                setMultiAudioCode(itemId, true);
                return true;
            }

            if (itemId == BNResourceManager.getId("menuitem_volume_bar")) {
                AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME,
                        AudioManager.FLAG_SHOW_UI);
                return true;
            } else if (itemId == BNResourceManager.getId("menuitem_multiwindow")) {
                appDelegate.getTivizenService().moveVideoViewToHomeScreen(mMoviePlayerFragment.getVideoView(), mMoviePlayerFragment.getLastVideoScreenWidthInNonFullScreenMode());
                moveTaskToBack(true);
                return true;
            } else if (itemId == BNResourceManager.getId("menuitem_fullepg")) {
                toggleFullEpgDisplay();
                return true;
            } else if (itemId == BNResourceManager.getId("menuitem_multiaudio2")) {
                popUpMultiAudioFragment();
                return true;
            } else if (itemId == BNResourceManager.getId("menuitem_multiaudio")) {
                BNLogger.w("DEBUG","menuitem_multiaudio");
                MultiSoundLangInfo msli = engine.getMultiSoundLangInfo();
                SubMenu sm = item.getSubMenu();
                sm.removeGroup(audioGroupId);
                sm.setGroupCheckable(audioGroupId, true, true);
                if (msli != null) {
                    int[] list = msli.mLangCodeList;
                    for (int i = 0; i < msli.mNumberOfLang; i++) {
                        int x = list[i];
                        String name = MultiAudio.getEncodeDisplayName(this, MultiAudio.getAudioEnc(x));
                        MenuItem smi = sm.add(audioGroupId, x, 0, String.format("%s", name));
                        if (x == engine.getMultiSoundLang()) {
                            smi.setChecked(true);
                        }
                    }
                }
                sm.setGroupCheckable(audioGroupId, true, true);
                return true;
            } else if (itemId == BNResourceManager.getId("menuitem_sizemode")) {
                mMoviePlayerFragment.toggleSizeMode();
                return true;
            } else if (itemId == BNResourceManager.getId("menuitem_scan")) {
                int num = engine.getNumOfScanData();
                if (num > 0) {
                    openDialog(5, true, null);
                } else {
                    popUpSelectCountryActivity();
                }
                return true;
            } else if (itemId == BNResourceManager.getId("menuitem_manual_scan")) {
                // Manual Scan
                openDialog(7, true, null);
                return true;
            } else if (itemId == BNResourceManager.getId("menuitem_channel_edit") || itemId == BNResourceManager.getId("menuitem_file_edit")) {
                if (mMoviePlayerFragment.isRecording()) {
                    mMoviePlayerFragment.showStopRecordDlg(null, false, null, MoviePlayerFragment.StopRecordDialogOption.FromChannelEdit);
                } else {
                    channelEditProc();
                }
                return true;
            } else if (itemId == BNResourceManager.getId("menuitem_screenmode_landscape")) {
                setOrientationMode(SCREEN_ORIENTATION_MODE.LANDSCAPE, true);
                refreshActionBar();
                return true;
            } else if (itemId == BNResourceManager.getId("menuitem_screenmode_portrait")) {
                setOrientationMode(SCREEN_ORIENTATION_MODE.PORTRAIT, true);
                refreshActionBar();
                return true;
            } else if (itemId == BNResourceManager.getId("menuitem_screenmode_auto")) {
                setOrientationMode(SCREEN_ORIENTATION_MODE.AUTO, true);
                refreshActionBar();
                return true;
            } else if (itemId == BNResourceManager.getId("menuitem_caption_on")) {
                mMoviePlayerFragment.overlayCaptionOnBtn.setVisibility(View.GONE);
                mMoviePlayerFragment.overlayCaptionOffBtn.setVisibility(View.VISIBLE);
                appDelegate.setIsCaptionEnable(true);
                mMoviePlayerFragment.showCaptionView();
                refreshActionBar();
                return true;
            } else if (itemId == BNResourceManager.getId("menuitem_caption_off")) {
                mMoviePlayerFragment.overlayCaptionOnBtn.setVisibility(View.VISIBLE);
                mMoviePlayerFragment.overlayCaptionOffBtn.setVisibility(View.GONE);
                appDelegate.setIsCaptionEnable(false);
                mMoviePlayerFragment.hideCaptionView();
                refreshActionBar();
                return true;
            } else if(itemId == BNResourceManager.getId("menuitem_background_playback")) {
                if (item.isChecked()){
                    BNLogger.v(TAG, "Background Playback OFF");
                    appDelegate.setBackgroundPlayMode(false);
                    setAllMultiWindowButtonsEnabled(false);
                }else{
                    BNLogger.v(TAG, "Background Playback ON");
                    appDelegate.setBackgroundPlayMode(true);
                    setAllMultiWindowButtonsEnabled(true);
                }

                return true;
            } else if (itemId == BNResourceManager.getId("menuitem_hardware_codec")) {
                popupHardwareCodecSettingActivity();
                return true;
            } else if (itemId == BNResourceManager.getId("menuitem_timeshift_config")) {
                // Dummy
                return true;
            } else if (itemId == BNResourceManager.getId("menuitem_main_usb_mode")) {
                if(item.isChecked() == true)
                {
                    BNLogger.w(TAG, "Device will be set USB MODE OFF");
                    BREngine.getInstance().setUsbMode(0);
                    item.setChecked(false);
                }
                else
                {
                    BNLogger.w(TAG, "Device will be set USB MODE ON");
                    BREngine.getInstance().setUsbMode(1);
                    item.setChecked(true);
                }
                return true;
            } else if (itemId == BNResourceManager.getId("menuitem_home_network_mode")) {

                if (!appDelegate.isHomeNetworkMode) {
                    openDialog(0, true, null);
                } else {
                    openDialog(6, true, null);
                }
                return true;
            } else if (itemId == BNResourceManager.getId("menuitem_about")) {
                showAboutDialog();
                return true;
            } else if (itemId == BNResourceManager.getId("menuitem_auto_sleep_5")) {
                try {
                    BREngine.getInstance().setAutoShutdownTime(5);
                } catch (Exception e) {

                }
                return true;
            } else if (itemId == BNResourceManager.getId("menuitem_auto_sleep_10")) {
                try {
                    BREngine.getInstance().setAutoShutdownTime(10);
                } catch (Exception e) {

                }
                return true;
            } else if (itemId == BNResourceManager.getId("menuitem_auto_sleep_30")) {
                try {
                    BREngine.getInstance().setAutoShutdownTime(30);
                } catch (Exception e) {

                }
                return true;
            } else if (itemId == BNResourceManager.getId("menuitem_auto_sleep_60")) {
                try {
                    BREngine.getInstance().setAutoShutdownTime(60);
                } catch (Exception e) {

                }
                return true;
            } else if (itemId == BNResourceManager.getId("menuitem_auto_sleep_never")) {
                try {
                    BREngine.getInstance().setAutoShutdownTime(525600);
                } catch (Exception e) {

                }
                return true;
            } else if (itemId == BNResourceManager.getId("menuitem_power_off")) {
                showPowerOffDialog();
                return true;
            } else if (itemId == BNResourceManager.getId("menuitem_sel_record_storage")) {
                popupSelectRecordStorageActivity();
                return true;
            } else if (itemId == BNResourceManager.getId("menu_subtitle")) {
                popUpSubtitleFragment();
                return true;
            } else if (itemId == BNResourceManager.getId("menuitem_hdmi")) {
                boolean hdmiOut = engine.getHDMIout();
                if (hdmiOut == false) {
                    engine.setHDMIout(true);
                } else {
                    engine.setHDMIout(false);
                }
                return true;
            } else if (itemId == BNResourceManager.getId("menuitem_recording_options")) {
                popUpRecordingOptionList();
                return true;
            } else if (itemId == BNResourceManager.getId("menuitem_transcoding_onoff")) {
                int transcodingOnOff = engine.getExclusiveMode();
                switch (transcodingOnOff) {
                    case 0:
                        popUpTranscoding();
                        break;
                    case 1:
                    case 3:
                        showExclusiveModeOnDlg(1);
                        break;
                    case 2:
                        showExclusiveModeOnDlg(2);
                        break;
                    default:
                        break;
                }
                return true;
            }else if(itemId == BNResourceManager.getId("menuitem_streaminfo"))
            {
                 popUpStreamInfoFragment();
                 return true;
            }
            else {
                BNLogger.w(TAG, "menuitem selected with default");
                return super.onOptionsItemSelected(item);
            }
        }
    }

    private void popUpStreamInfoFragment()
    {
        Intent intent = new Intent(this, InstantSettingActivity.class);
        intent.putExtra("fragment_id", 1008);
        startActivity(intent);
    }
}
