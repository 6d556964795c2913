package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;

import android.animation.Animator;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlavo.brengine.BREngine;
import com.fenlavo.brengine.scheduledrecording.RecordingInfo;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import kr.co.brivivex.baristar.ui.BNFragment;
import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.advancedscan.ScanMode;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.RootFragmentActivity;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.ThemeAlertDialog;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.Util;

public class MoviePlayerFragment extends BNFragment {
    private final static String TAG = MoviePlayerFragment.class.getSimpleName();

    private BREngine engine;

    private AppDelegate appDelegate;

    private AppDelegate.GlobalPlayerState globalPlayerState;

    private FrameLayout mChannelSplashView;


    private RelativeLayout mOverlayInfoView;  // OverlayInfoView

    private FrameLayout mAudioOnlyView;

    private FrameLayout mFileOnlyView;

    private FrameLayout mVideoView;       // Video View
    private FrameLayout hdmiVolumeController;

    private SeekBar hdmiVolumeSeekBar;

    private IntentFilter      mIntentFilter;


    private CustomFrameLayout mParentScreen;

    private ImageButton overlayMultiWindowBtn;

    private int lastVideoScreenWidthInNonFullScreenMode;

    private ThemeAlertDialog stopScheduledRecordingDlg;
    private ThemeAlertDialog themeAlertDialog;

    private int sendCallCount;

    public boolean leoStorageVideoStarted;

    public enum StopRecordDialogOption {
        Vanilla,
        FromChannelEdit,
        FromSelectCountry,
        FromAppendScan,
        FromManualScan,
        FromBackKey,
        FromTimeShift,
    }

    private RootFragmentActivity mParentActivity;

    private Thread checkScheduleRecordFinishedThr;

    public void startCheckScheduleRecordFinishedThr(Runnable runnable) {
        if (checkScheduleRecordFinishedThr == null) {
            checkScheduleRecordFinishedThr = new Thread(runnable);
        }

        checkScheduleRecordFinishedThr.start();
    }

    private Handler removeHDMIVolumeControllerHandler;
    private Handler setHDMIVolumeHandler;

    private ArrayList<RecordingInfo> mRecordingInfoList;

    public void prepareToLoad() {
        engine.setVideoView(mVideoView);

        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        mIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mIntentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        mIntentFilter.addAction(Intent.ACTION_TIME_TICK);
        mIntentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        mIntentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        mIntentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        mIntentFilter.addDataScheme("file");

        displayCurrentTime();

        registerInfoReceiver();
    }

    public void setOverlayMultiWindowBtnEnabled(boolean enabled) {
        if (overlayMultiWindowBtn != null) {
            overlayMultiWindowBtn.setEnabled(enabled);
        }
    }

    public int getLastVideoScreenWidthInNonFullScreenMode() {
        return lastVideoScreenWidthInNonFullScreenMode;
    }

    public int getVideoViewVisibility() { return mVideoView.getVisibility(); }

    public View getVideoView() { return mVideoView; }

    public void addVideoView() {
        ViewGroup viewGroup = (ViewGroup)mVideoView.getParent();
        if (viewGroup != null)
            viewGroup.removeView(mVideoView);

        mParentScreen.addView(mVideoView, 0);
    }

    public void hideVideoView() { mVideoView.setVisibility(View.INVISIBLE);   }

    public void showVideoView() { mVideoView.setVisibility(View.VISIBLE);   }

    public void setChannelSplashChannelName(String channelName) {
        TextView channelNameTextView = (TextView) mChannelSplashView.findViewById(BNResourceManager.getId("channelName"));
        channelNameTextView.setText(channelName);
    }

    public void setChannelSplashProgramName(String programName) {
        TextView programNameTextView = (TextView) mChannelSplashView.findViewById(BNResourceManager.getId("programName"));
        programNameTextView.setText(programName);
    }

    public void showChannelSplashChannelAndProgramName() {

        Util.setViewVisibility(mChannelSplashView, View.VISIBLE);

        ImageView loadingSpinnerImageView = (ImageView) mChannelSplashView.findViewById(BNResourceManager.getId("loading_spinner"));
        Util.setViewVisibility(loadingSpinnerImageView, View.INVISIBLE);
    }

    public void hideChannelSplashChannelAndProgramName() {
        Util.setViewVisibility(mChannelSplashView, View.GONE);

        ImageView loadingSpinnerImageView = (ImageView) mChannelSplashView.findViewById(BNResourceManager.getId("loading_spinner"));
        Util.setViewVisibility(loadingSpinnerImageView, View.VISIBLE);
    }

    public void hideOverlayUI() {
        Util.setViewVisibility(mOverlayInfoView, View.GONE);
        closeMultiLangList();
        closeSubtitleList();
        handleRemoveOSDMsgStop();
    }

    public int getAudioOnlyViewVisibility() {
        return mAudioOnlyView.getVisibility();
    }

    public void showAudioOnlyView() {
        Util.setViewVisibility(mAudioOnlyView, View.VISIBLE);
    }

    public void hideAudioOnlyView() {
        Util.setViewVisibility(mAudioOnlyView, View.GONE);
    }

    public void hideFileOnlyView() {
        Util.setViewVisibility(mFileOnlyView, View.GONE);
    }

    public void showStopScheduldRecordingDlg(final Integer position) {
        if (stopScheduledRecordingDlg == null)
            stopScheduledRecordingDlg = new ThemeAlertDialog(
                    mParentActivity, BNResourceManager.getStyle("Theme.Dialog"));

        stopScheduledRecordingDlg.setAdjustLayoutWidth(appDelegate.getScreenOrientation());
        stopScheduledRecordingDlg.setThemeTitle(getString(BNResourceManager.getString("caption_notice")));
        stopScheduledRecordingDlg.setThemeMessage(getString(BNResourceManager.getString("message_stop_scheduled")));
        stopScheduledRecordingDlg.setOKButtonVisible(true);
        stopScheduledRecordingDlg.setThemeCancelBtnVisible(true);
        stopScheduledRecordingDlg.setOKButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                engine.stopRecording();

                stopScheduledRecordingDlg.dismiss();
                mParentActivity.showProgressDialog2(mParentActivity);

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Poll until the engine reports that recording has stopped
                        while (true) {
                            boolean isRecording = engine.isRecording();

                            if (!isRecording)
                                break;

                            try {
                                Thread.sleep(1 * 1000);
                            } catch (InterruptedException e) {
                                return;
                            }
                        }

                        mParentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startPlay(position);
                                appDelegate.setLeoStoragePlaying(false);
                                leoStorageVideoStarted = false;
                            }
                        });
                    }
                };
                new Thread(runnable).start();
            }
        });
        stopScheduledRecordingDlg.setCancelButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopScheduledRecordingDlg.dismiss();
                mParentActivity.moveToCurrentPlaybackPage();
            }
        });
        stopScheduledRecordingDlg.show();
    }

    public void sortRecordingInfoList() {
        if (mRecordingInfoList == null) {
            mRecordingInfoList = new ArrayList<>();
        } else {
            mRecordingInfoList.clear();
        }

        RecordingInfo[] recordingInfoTempList = engine.listRecordingFile();
        if (recordingInfoTempList != null) {
            for (RecordingInfo info : recordingInfoTempList) {

                if (info.recEnd != null && info.recStart != null
                        && (info.recEnd.getTime() - info.recStart.getTime()) >= 10 * 1000)
                    mRecordingInfoList.add(info);
            }

            Comparator<RecordingInfo> comparator = new Comparator<RecordingInfo>() {
                @Override
                public int compare(RecordingInfo info1, RecordingInfo info2) {
                    return info1.start.compareTo(info2.start);
                }
            };

            if (mRecordingInfoList != null) {
                Collections.sort(mRecordingInfoList, comparator);
            }
        }
    }

    public void startLeoFilePlaying(final int position) {
        engineStop(true);

        if (!appDelegate.isSBRemote()) {
            appDelegate.setIsSBRemote(true);
            appDelegate.setIsSBMain(false);
            engine.switchStreamMode(3);
        }

        removePlayerEventHandler();
        addPlayEventHandler();

        setLeoPlayingModeVisibility();
        setVisibilityGroup(View.GONE);


        hideOSD();

        final RecordingInfo selectedInfo = mRecordingInfoList.get(position);

        int seekTime_int;
        int seekTime_max;
        float seekTime_f;
        int alreadyPlayedTime;
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(mParentActivity);

        alreadyPlayedTime = preference.getInt(selectedInfo.id, 0);

        String[] strTemp = selectedInfo.metadata.split("\n", 5);
        String type = "";

        if (strTemp != null && (strTemp.equals("manual_rec") || strTemp.equals("epg_rec")))
            type = strTemp[1];

        if (appDelegate.getSelectedPlayType() == 3) {
            if (type.equals("audio")) {
                appDelegate.setSelectedPlayType(2);
            } else {
                appDelegate.setSelectedPlayType(1);
            }
        }

        seekTime_max = (int) (selectedInfo.recEnd.getTime() - selectedInfo.recStart.getTime());

        if (alreadyPlayedTime > 0 && alreadyPlayedTime < seekTime_max) {
            mParentActivity.getMoviePlayerFragment().setLeoTimeCount(alreadyPlayedTime);

            // The engine takes the resume position in thousandths of the recording length
            seekTime_f = (((float) alreadyPlayedTime / (float) seekTime_max)) * 1000f;
            seekTime_int = (int)seekTime_f;
            engine.setRecordingFilePosition(seekTime_int);
        } else {
            mParentActivity.getMoviePlayerFragment().setLeoTimeCount(0l);
        }

        mParentActivity.getMoviePlayerFragment().resetIplateStartTime();

        if (selectedInfo != null) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    engine.playRecordingFile(selectedInfo);
                    appDelegate.setCurrentLeoPlayingRecordingInfo(selectedInfo);
                    markBufferingStarted();
                    if (!engine.play()) {
                        hideSplashView();
                    }
                }
            }, 1000);
        }
    }

    public void showStopRecordDlg(final Float velocityX, boolean isAbnomal, final Integer position, final StopRecordDialogOption dialogOption) {
        if (isAbnomal) {
            stopRecord();
            BNLogger.i(TAG, "Call engineStop(). ...1...");
            engineStop(false);
        } else {
            if (themeAlertDialog == null)
                themeAlertDialog = new ThemeAlertDialog(
                        mParentActivity, BNResourceManager.getStyle("Theme.Dialog"));

            themeAlertDialog.setAdjustLayoutWidth(appDelegate.getScreenOrientation());

            if (dialogOption == StopRecordDialogOption.FromTimeShift) {
                themeAlertDialog.setThemeTitle(getString(BNResourceManager.getString("caption_notice")));
                themeAlertDialog.setThemeMessage("You must stop recording in order to shift time. Would you like to stop now?");
            } else {
                themeAlertDialog.setThemeTitle(getString(BNResourceManager.getString("caption_record")));
                themeAlertDialog.setThemeMessage(getString(BNResourceManager.getString("message_stop_record")));
            }

            themeAlertDialog.setBtn_submitText(getString(BNResourceManager.getString("caption_ok")));
            themeAlertDialog.setThemeCancelBtnSettext(getString(BNResourceManager.getString("caption_cancel")));
            themeAlertDialog.setThemeCancelBtnVisible(true);
            themeAlertDialog.setOKButtonVisible(true);
            themeAlertDialog.setOKButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stop Record
                    // -----------
                    if (appDelegate.isLargeScreen(getActivity()))
                        globalPlayerState.setRecordingStop();
                    themeAlertDialog.dismiss();

                    if (!stopRecord()) {
                        showTooShortFileDurationDlg(true, velocityX, position, dialogOption == StopRecordDialogOption.FromBackKey,
                                dialogOption == StopRecordDialogOption.FromChannelEdit,
                                dialogOption == StopRecordDialogOption.FromSelectCountry ? true : false);
                    } else {
                        switch (dialogOption) {
                            case FromChannelEdit:
                                mParentActivity.channelEditProc();
                                break;
                            case FromSelectCountry:
                                mParentActivity.popUpSelectCountryActivityProc(ScanMode.Normal);
                                return;
                            case FromAppendScan:
                                mParentActivity.startToAppendScanResultProc();
                                break;
                            case FromManualScan:
                                mParentActivity.startManualScanProc();
                                break;
                            default:
                                break;
                        }

                        if (dialogOption != StopRecordDialogOption.FromBackKey) {
                            if (position == null) {
                                if (velocityX == null) {
                                    BNLogger.i(TAG, "Call engineStop(). ...2...");
                                    engineStop(false);
                                } else {
                                    channelSwipe(velocityX);
                                }
                            } else {
                                if (appDelegate.getSelectedTabType() == 3) {
                                    startFilePlay(position);
                                } else {
                                    startPlay(position);
                                }
                            }
                        }
                    }
                }
            });
            themeAlertDialog.setCancelButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    themeAlertDialog.dismiss();

                    mParentActivity.moveToCurrentPlaybackPage();

                    if (dialogOption == StopRecordDialogOption.FromAppendScan) {
                        mParentActivity.restoreCharacterSet();
                    }

                    if (appDelegate.isLeoStoragePlaying())
                        appDelegate.setLeoStoragePlaying(false);
                }
            });
            themeAlertDialog.show();
        }
    }

    public void showTooShortFileDurationDlg(final boolean isStopMedia, final Float velocityX, final Integer position, final boolean fromBackKey, final boolean fromChannelEdit, final boolean fromSelectCountry) {
        if (themeAlertDialog == null)
            themeAlertDialog = new ThemeAlertDialog(
                    mParentActivity, BNResourceManager.getStyle("Theme.Dialog"));

        themeAlertDialog.setAdjustLayoutWidth(appDelegate.getScreenOrientation());
        themeAlertDialog.setThemeTitle(getString(BNResourceManager.getString("caption_record_failed")));
        themeAlertDialog.setThemeMessage(getString(BNResourceManager.getString("message_record_over_10sec")));
        themeAlertDialog.setBtn_submitText(getString(BNResourceManager.getString("caption_ok")));
        themeAlertDialog.setThemeCancelBtnSettext(getString(BNResourceManager.getString("caption_cancel")));
        themeAlertDialog.setThemeCancelBtnVisible(false);
        themeAlertDialog.setOKButtonVisible(true);
        themeAlertDialog.setOKButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                themeAlertDialog.dismiss();

                if (isStopMedia) {
                    if (position == null) {
                        if (velocityX == null) {
                            if (!fromBackKey && !fromChannelEdit && !fromSelectCountry) {
                                BNLogger.i(TAG, "Call engineStop(). ...3...");
                                engineStop(true);
                            }
                        } else {
                            channelSwipe(velocityX);
                        }
                    } else {
                        if (appDelegate.getSelectedTabType() == 3) {
                            if (appDelegate.isLeoStoragePlaying()) {
                                sortRecordingInfoList();
                                startLeoFilePlaying(position.intValue());
                            } else {
                                startFilePlay(position);
                            }
                        } else {
                            startPlay(position);
                        }
                    }
                }
            }
        });
        themeAlertDialog.show();
    }

    public void showHDMIVolumeController() {
        hdmiVolumeController.animate().alpha(1.0f).setDuration(300).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                hdmiVolumeController.setVisibility(View.VISIBLE);

                int currentVolume = appDelegate.getCurrentHDMIVolume();
                System.out.println("@@@@ currentVolume = " + appDelegate.getCurrentHDMIVolume() + ", " + currentVolume);
                if (currentVolume != hdmiVolumeSeekBar.getProgress())
                    hdmiVolumeSeekBar.setProgress(currentVolume);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        });

        handleHDMIVolumeHandler();
    }

    private void hideHDMIVolumeController() {
        if (hdmiVolumeController.getVisibility() == View.VISIBLE) {
            hdmiVolumeController.animate().alpha(0.0f).setDuration(500).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    System.out.println("@@@@ sam : animation ended");
                    hdmiVolumeController.setVisibility(View.GONE);
                    hdmiVolumeController.clearAnimation();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }
            });
        }
    }

    public void handleHDMIVolumeHandler() {
        removeHDMIVolumeControllerHandler.removeMessages(0);
        removeHDMIVolumeControllerHandler.sendEmptyMessageDelayed(0, 3000);
    }

    public void handleSetHDMIVolumeHandler() {
        sendCallCount++;
        // Only the first call in a burst schedules the volume update
        if (sendCallCount <= 1) {
            setHDMIVolumeHandler.sendEmptyMessageDelayed(0, 500);
        }
    }

}
