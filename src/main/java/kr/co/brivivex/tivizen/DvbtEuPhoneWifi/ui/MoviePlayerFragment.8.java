package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;

import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import kr.co.brivivex.baristar.ui.BNFragment;
import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.FileProgram;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.TvnbChannel;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.TvnbEpgProgram;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.RootFragmentActivity;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.HorizontalListView;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.Util;

public class MoviePlayerFragment extends BNFragment {

    private static final String     TAG = MoviePlayerFragment.class.getSimpleName();
    private AppDelegate             appDelegate;
    public View                     mRootView;
    private RootFragmentActivity    mParentActivity;
    private AppDelegate.GlobalPlayerState globalPlayerState;
    private CustomFrameLayout       mParentScreen;

    private FrameLayout             mVideoView;
    private FrameLayout             mAudioOnlyView;

    private FrameLayout             mChannelSplashView;
    private LinearLayout            bottomBar;
    private FrameLayout             mWeakSignalView;

    private FrameLayout             mCaptionViewL;

    //Player
    private RelativeLayout          mOverlayInfoView;
    private FrameLayout             mFileOnlyView;

    private CheckBox                overlaySizeModeButton;
    private ImageButton             overlayChannelTvBtn, overlayChannelRadioBtn, overlayStartBtn, overlayPauseBtn, overlayRecordBtn;
    private ImageButton             overlayScreenSizeChangeBtn;
    private TextView                text_overlayProgramTitle, text_overlayChannelTitle, text_overlayProgramDateTime;
    private ImageView               overlayTvSignal;
    private SeekBar                 seek_bar;
    private HorizontalListView      horizontalVideolistview;
    private HorizontalListView      horizontalRadiolistview;
    private TextView                overlay_file_current_time, overlay_file_duration_time, overlay_record_time;
    private FrameLayout             overlay_file_play_progress_area;

    private OverlayChannelListAdapter overlayChannelListAdapterTv;
    private OverlayChannelListAdapter overlayChannelListAdapterRadio;

    //Splash
    private ImageView loading_spinner;

    private boolean                 bPreparingPlay;                       // TR, File 등의 Play를 요청하고 Surface View 등의 준비가 완료되었는지 여부를 기록하고, 완료되기 전에는 다른 Play를 요청하지 않음.

    //Screen Size(Video)
    private int                     videoScreenSizeFromEngineWidth,                 // video size reported by the engine
                                    videoScreenSizeFromEngineHeight;
    private int                     lastVideoScreenWidthInNonFullScreenMode;        // last video width used outside fullscreen

    //Whether surface/data received
    private boolean                 surfaceReceive, dataReceive;
    //HD Channel
    private int                     tryToTuneCount;                                 // Try the Channel Tune

    //Channel Tune Timeout
    public int                      tuneTimeoutMilli;
    private Handler                 handler_TuneTimeout;

    private SIZE_MODE sizeMode;
    public enum SIZE_MODE { ASPECT_FIT, SCREEN_FIT }

    private FrameLayout dvbt2_logo_layout;

    public void hideCaptionView() {
        mCaptionViewL.setVisibility(View.GONE);
    }

    public void setFileInitUI() {

        final FileProgram fileProgram = appDelegate.getCurrentFile();
        Util.setViewVisibility(mFileOnlyView, View.VISIBLE);
        Util.setViewVisibility(bottomBar, View.VISIBLE);
        mParentActivity.getMContentView().getChannelListFragment().updateDisplay(3);

        if(fileProgram == null) {
            setInitRecordFileInfo();
        } else {
            seek_bar.setMax((int) fileProgram.getRecordDurationMilli());
            int pos = (int) fileProgram.getLastPlayPosition();
            if (pos == 0)
                pos = (int) fileProgram.getRecordDurationMilli();
            seek_bar.setProgress(pos);

            globalPlayerState.setFilePlayMax(seek_bar.getMax());
            globalPlayerState.setFilePlayProgress(seek_bar.getProgress());
            showPlayButton();

            text_overlayChannelTitle.setText(fileProgram.getChannelName());
            if (fileProgram.isEmptyEpg()) {
                text_overlayProgramTitle.setText(getString(BNResourceManager.getString("caption_unknown")));

                text_overlayProgramDateTime.setText("--:--:--~--:--:--");
            } else {
                text_overlayProgramTitle.setText(fileProgram.getProgramName());
                text_overlayProgramDateTime.setText(Util.getHMString(fileProgram.getEpgStartTime()) + "~" + Util.getHMString(fileProgram.getEpgEndTime()));
            }

            overlay_file_current_time.setText(Util.getDurationHMSString(pos));

            overlay_file_duration_time.setText(fileProgram.getRecordDurationHHMMStr());
            globalPlayerState.setStartTime(overlay_file_current_time.getText());
            globalPlayerState.setEndTime(overlay_file_duration_time.getText());
        }
    }

    public void showPlayButton() {
        Util.setViewVisibility(overlayStartBtn, View.VISIBLE);
        Util.setViewVisibility(overlayPauseBtn, View.GONE);
        globalPlayerState.setVisibilityPlayButton(View.VISIBLE);
        globalPlayerState.setVisibilityPauseButton(View.GONE);
    }

    public void markBufferingFailed() {
        dataReceive = true;
        surfaceReceive = true;
        bPreparingPlay = false;
        setBottomBarVisible(true);

        if (appDelegate.getSelectedPlayType() != 3) {
            showWeakSignalView();
            hideSplashView();
        } else {
            setFailFilePlayInfo();
        }
    }

    public void showSplashView() {
        BNLogger.i(TAG, "showSplashView() called.");
        showVideoView();
        this.hideChannelSplashChannelAndProgramName();
        Util.setViewVisibility(mChannelSplashView, View.VISIBLE);

        TextView channelNameTextView = (TextView)mChannelSplashView.findViewById(BNResourceManager.getId("channelName"));
        TextView programNameTextView = (TextView)mChannelSplashView.findViewById(BNResourceManager.getId("programName"));

        if(appDelegate.isAirPlaymode()) {
            TvnbChannel channel = appDelegate.getCurrentChannel();
            channelNameTextView.setText(channel.getName());

            TvnbEpgProgram p = appDelegate.getCurrentEpgProgram(appDelegate.getCurrentChIndex(), appDelegate.getSelectedPlayType());
            programNameTextView.setText(p != null ? p.getName() : "");
        } else {
            BNLogger.w("DEBUG", "file play mode");
            FileProgram p = appDelegate.getCurrentFile();
            channelNameTextView.setText(p.getChannelName());
            String pn = p.getProgramName();
            if(TextUtils.isEmpty(pn.trim())) pn = "";
            programNameTextView.setText(pn);
        }
        BNLogger.w("DEBUG", "PASS CHECKER");

        mParentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadAnimation();
            }
        });

        Util.setViewVisibility(mAudioOnlyView, View.GONE);
    }

    public void hideSplashView() {
        // for Swipe Tune
        appDelegate.setSwipeTune(false);

        loading_spinner.clearAnimation();
        Util.setViewVisibility(mChannelSplashView, View.GONE);
        Util.setViewVisibility(mAudioOnlyView, View.GONE);
    }

    /**
     * To display weak signal info while weak signal.
     */
    private void showWeakSignalView() {
        BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0].getMethodName());
        Util.setViewVisibility(mWeakSignalView, View.VISIBLE);
        Util.setViewVisibility(mAudioOnlyView, View.GONE);
    }

    /**
     * Hide weak signal info view.
     */
    private void hideWeakSignalView() {
        Util.setViewVisibility(mWeakSignalView, View.GONE);
        Util.setViewVisibility(mAudioOnlyView, View.GONE);
    }

    public void setAirModeVisibility() {
        Util.setViewVisibility(overlayTvSignal, View.VISIBLE);
        Util.setViewVisibility(horizontalVideolistview, View.VISIBLE);
        overlayChannelListAdapterTv.reloadData();
        Util.setViewVisibility(horizontalRadiolistview, View.VISIBLE);
        overlayChannelListAdapterRadio.reloadData();
        Util.setViewVisibility(overlayRecordBtn, View.VISIBLE);
        Util.setViewVisibility(overlay_record_time, View.VISIBLE);
        Util.setViewVisibility(overlayStartBtn, View.GONE);
        Util.setViewVisibility(overlayPauseBtn, View.GONE);
        Util.setViewVisibility(overlay_file_play_progress_area, View.GONE);
        globalPlayerState.showAirModeControllers();
    }

    public void setFileModeVisibility() {
        Util.setViewVisibility(overlayTvSignal, View.GONE);
        Util.setViewVisibility(horizontalVideolistview, View.GONE);
        Util.setViewVisibility(horizontalRadiolistview, View.GONE);
        Util.setViewVisibility(overlayChannelTvBtn, View.GONE);
        Util.setViewVisibility(overlayChannelRadioBtn, View.GONE);
        Util.setViewVisibility(overlayRecordBtn, View.GONE);
        Util.setViewVisibility(overlay_record_time, View.GONE);
        Util.setViewVisibility(overlayStartBtn, View.GONE);
        Util.setViewVisibility(overlayPauseBtn, View.VISIBLE);
        Util.setViewVisibility(overlay_file_play_progress_area, View.VISIBLE);
        globalPlayerState.showFileModeControllers();
    }

    public void setLeoPlayingModeVisibility() {
        Util.setViewVisibility(overlayTvSignal, View.GONE);
        Util.setViewVisibility(horizontalVideolistview, View.GONE);
        Util.setViewVisibility(horizontalRadiolistview, View.GONE);
        Util.setViewVisibility(overlayChannelTvBtn, View.GONE);
        Util.setViewVisibility(overlayChannelRadioBtn, View.GONE);
        Util.setViewVisibility(overlayRecordBtn, View.GONE);
        Util.setViewVisibility(overlay_record_time, View.GONE);
        Util.setViewVisibility(overlay_file_play_progress_area, View.GONE);
        Util.setViewVisibility(overlayStartBtn, View.GONE);
        Util.setViewVisibility(overlayPauseBtn, View.GONE);
        bottomBar.setVisibility(View.GONE);
        overlayChannelTvBtn.setVisibility(View.GONE);
        globalPlayerState.showFileModeControllers();
    }

    public void relocateVideoScreen(int screenMaxWidth, int screenMaxHeight) {
        // In fullscreen in portrait, always keep the video's aspect ratio.
        boolean portraitAndFullscreen = false;
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT &&
                mParentActivity.isFullscreen())
            portraitAndFullscreen = true;

        if(!portraitAndFullscreen &&
                (sizeMode == SIZE_MODE.SCREEN_FIT || videoScreenSizeFromEngineWidth == 0 || videoScreenSizeFromEngineHeight == 0)) {
            resizeVideoScreen(screenMaxWidth, screenMaxHeight);
        } else {
            double tempRatioWidth = (double)screenMaxWidth / (double)videoScreenSizeFromEngineWidth;
            double tempRatioHeight = (double)screenMaxHeight / (double)videoScreenSizeFromEngineHeight;

            double resizeRatio;
            if (tempRatioWidth > tempRatioHeight) {
                resizeRatio = tempRatioHeight;
            } else {
                resizeRatio = tempRatioWidth;
            }

            int videoScreenWidth = (int)((double)videoScreenSizeFromEngineWidth * resizeRatio);
            int videoScreenHeight = (int)((double)videoScreenSizeFromEngineHeight * resizeRatio);
            resizeVideoScreen(videoScreenWidth, videoScreenHeight);
        }
    }

    private void resizeVideoScreen(int width, int height) {
        if (mVideoView.getWidth() == width && mVideoView.getHeight() == height)
            return;

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mVideoView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        mVideoView.setLayoutParams(lp);

        if (!mParentActivity.isFullscreen()) {
            if (width >= Util.getPortraitScreenWidth())
                lastVideoScreenWidthInNonFullScreenMode = Util.getPortraitScreenWidth() - getDp(40);
            else
                lastVideoScreenWidthInNonFullScreenMode = width;
        }
    }

    public void setVideoScreenSizeWithAspectRatio(float rx, float ry) {
        setVideoScreenSizeWithAspectRatio(mParentScreen.getWidth(), mParentScreen.getHeight(), rx, ry);
    }

    public void setVideoScreenSizeWithAspectRatio(int areaW, int areaH, float rx, float ry) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mVideoView.getLayoutParams();
        float w, h;

        // Fit the width when both the area and the ratio are wider than tall, otherwise fit the height
        if (areaW > areaH && rx > ry) {
            w = areaW;h = w / rx * ry;
        } else {
            h = areaH;w = h / ry * rx;
        }

        lp.width    = (int) w;
        lp.height   = (int) h;

        BNLogger.w("DEBUG", "w: %f h: %f", w, h);
        mVideoView.setLayoutParams(lp);
    }

    public void applyOrientationLayout( int orientation ) {
        applyOrientationLayout(orientation == Configuration.ORIENTATION_LANDSCAPE? true : false);
    }

    public void applyOrientationLayout(boolean fullscreen) {
        if(appDelegate == null) return;

        setOverlayLayout( fullscreen );
        setComponentStatusChange( fullscreen );

        if(!appDelegate.isLargeScreen(getActivity()))
            setScreenSize( !fullscreen ? 1 : Configuration.ORIENTATION_LANDSCAPE );
        else {
            int w = getResources().getDisplayMetrics().widthPixels;
            int h = getResources().getDisplayMetrics().heightPixels;
            int orien = getResources().getConfiguration().orientation;

            if(fullscreen) {
                if(orien == Configuration.ORIENTATION_PORTRAIT) h = (int)(w * 0.5625F);
            } else {
                if(orien == Configuration.ORIENTATION_LANDSCAPE){
                    w = w/2 - getDp(20);
                    h = (int)(w * 0.5625F);
                } else {
                    w -= getDp(160);
                    h = (int)(w * 0.5625F);
                }
            }
            BNLogger.w("DEBUG", "[f:%s, o:%d]w:%d h:%d", fullscreen, orien, w, h);

            setScreenSize(w, h);
        }
        setScreenSizeChangeButtonByAutoRotationSettings();

        cancelShowingOSD();
    }

    public void setScreenSizeChangeButtonByAutoRotationSettings() {
        // For phone only, the button is disabled when the auto rotate is on.
        if(!appDelegate.isLargeScreen(mParentActivity)) {
            if(appDelegate.getAutoRotate()) {
                overlayScreenSizeChangeBtn.setEnabled(false);
                overlayScreenSizeChangeBtn.setImageResource(appDelegate.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE ? BNResourceManager.getDrawable("btn_return_from_fullscreen_d") : BNResourceManager.getDrawable("btn_fullscreen_d"));
            }
        }
    }

    // Check HD
    private boolean checkHDChannelPlay() {
        appDelegate.setHdChannelInfoToEngine();
        displayHdChannelWarningNotifyDialog();
        return true;
    }

    // Change layout of UI when change orientation.
    public void setOverlayLayout( boolean fullscreen ){
        if (fullscreen) {
            BNLogger.i(TAG, "Fullscreen : true");

            if(appDelegate.getSelectedTabType() == 3)
                appDelegate.setSelectedTabType(appDelegate.getSelectedPlayType());

            if(appDelegate.getSelectedPlayType() != 3) {
                if (appDelegate.getSelectedTabType() == 1) {
                    Util.setViewVisibility(overlayChannelTvBtn, View.VISIBLE);
                    Util.setViewVisibility(overlayChannelRadioBtn, View.GONE);
                    Util.setViewVisibility(horizontalVideolistview, View.VISIBLE);
                    Util.setViewVisibility(horizontalRadiolistview, View.GONE);
                } else if (appDelegate.getSelectedTabType() == 2) {
                    Util.setViewVisibility(overlayChannelTvBtn, View.GONE);
                    Util.setViewVisibility(overlayChannelRadioBtn, View.VISIBLE);
                    Util.setViewVisibility(horizontalVideolistview, View.GONE);
                    Util.setViewVisibility(horizontalRadiolistview, View.VISIBLE);
                }

                overlayChannelListAdapterRadio.reloadData();
                overlayChannelListAdapterTv.reloadData();
            }
            setBottomBarVisible(true);
            overlaySizeModeButton.setVisibility(View.VISIBLE);
            overlaySizeModeButton.setEnabled(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        } else {
            BNLogger.i(TAG, "Fullscreen : false");
            if(appDelegate.isSBMain()) {
                mParentActivity.getMContentView().getChannelListFragment().reloadData(appDelegate.getSelectedTabType());
                setBottomBarVisible(false);
            }
        }
    }

    // Set component for separating between tablet and phone.
    public void setComponentStatusChange( boolean fullscreen ){
        //tablet does not change.
        if( !appDelegate.isLargeScreen(mParentActivity)){
			//phone shows these only in fullscreen.
            if (fullscreen) {
                text_overlayProgramDateTime.setVisibility(View.VISIBLE);
                text_overlayChannelTitle.setVisibility(View.VISIBLE);
                text_overlayProgramTitle.setVisibility(View.VISIBLE);
            } else {
                text_overlayProgramDateTime.setVisibility(View.GONE);
                text_overlayChannelTitle.setVisibility(View.GONE);
                text_overlayProgramTitle.setVisibility(View.GONE);
            }
        }
        if(fullscreen) overlayScreenSizeChangeBtn.setImageResource(BNResourceManager.getDrawable("small_screen_button"));
        else overlayScreenSizeChangeBtn.setImageResource(BNResourceManager.getDrawable("full_screen_button"));

        if(appDelegate.isDVBT2LogoDisplayMode() && fullscreen) {
            dvbt2_logo_layout.setVisibility(View.VISIBLE);
        } else {
            dvbt2_logo_layout.setVisibility(View.GONE);
        }
    }

    public void setScreenSize(int orientation) {
        if( orientation == Configuration.ORIENTATION_LANDSCAPE) relocateVideoScreen(Util.getLandscapeScreenWidth(), Util.getLandscapeScreenHeight());
        else relocateVideoScreen(Util.getPortraitScreenWidth(), Util.getPortraitScreenHeight());
    }

    public void setScreenSize(int w, int h) {
        relocateVideoScreen(w, h > w ? (int)(w/4f*3f) : h);
    }

    public void setFailFilePlayInfo() {
        cancelTuneTimeoutTimer();

        bPreparingPlay = false;

        stopRecordedFilePlay();

        hideSplashView();

        FileProgram fileProgram = appDelegate.getCurrentFile();

        if(fileProgram != null) {
            seek_bar.setMax((int) fileProgram.getRecordDurationMilli());
            overlay_file_duration_time.setText(fileProgram.getRecordDurationHHMMStr());
        } else {
            seek_bar.setMax(0);
            overlay_file_duration_time.setText("00:00:00");
        }
        globalPlayerState.setEndTime(overlay_file_duration_time.getText());

        seek_bar.setProgress(0);
        overlay_file_current_time.setText("00:00:00");

        globalPlayerState.setFilePlayMax(seek_bar.getMax());
        globalPlayerState.setFilePlayProgress(seek_bar.getProgress());
        globalPlayerState.setStartTime(overlay_file_current_time.getText());

        Util.setViewVisibility(overlayPauseBtn, View.GONE);
        Util.setViewVisibility(mAudioOnlyView, View.GONE);
        Util.setViewVisibility(overlayStartBtn, View.VISIBLE);
        Util.setViewVisibility(mFileOnlyView, View.VISIBLE);
        globalPlayerState.setVisibilityPlayButton(View.VISIBLE);
        globalPlayerState.setVisibilityPauseButton(View.GONE);

        setBottomBarVisible(true);
    }

    public void setInitRecordFileInfo() {
        seek_bar.setMax(0);
        seek_bar.setProgress(0);
        overlay_file_current_time.setText("00:00:00");
        overlay_file_duration_time.setText("00:00:00");
        globalPlayerState.setStartTime(overlay_file_current_time.getText());
        globalPlayerState.setEndTime(overlay_file_duration_time.getText());
        text_overlayChannelTitle.setText("");
        text_overlayProgramTitle.setText("");
        text_overlayProgramDateTime.setText("");

        Util.setViewVisibility(overlayPauseBtn, View.GONE);
        Util.setViewVisibility(overlayStartBtn, View.VISIBLE);
        overlayStartBtn.setEnabled(false);
    }

    public void setBottomBarVisible(boolean value) {
        if(!appDelegate.isLargeScreen(getActivity())) {
            if(value) {
                if(appDelegate.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE || !appDelegate.isAirPlaymode())
                    Util.setViewVisibility(bottomBar, View.VISIBLE);
            } else Util.setViewVisibility(bottomBar, View.GONE);
        } else {
            if(value) {
                if (mParentActivity.isFullscreen() || !appDelegate.isAirPlaymode()) Util.setViewVisibility(bottomBar, View.VISIBLE);
            } else
                Util.setViewVisibility(bottomBar, View.GONE);
        }
    }

    /**
     * Restart the tune timeout timer.
     */
    public void postTuneTimeoutTimerStart() {
        handler_TuneTimeout.removeMessages(0);
        handler_TuneTimeout.sendEmptyMessageDelayed(0, tuneTimeoutMilli);
    }

    /**
     * Cancel tune timeout timer.
     */
    private void cancelTuneTimeoutTimer() {
        tryToTuneCount = 0;
        handler_TuneTimeout.removeMessages(0);
    }

    public View getMoviePlayerFragmentView(){
        return mRootView;
    }

    // Channel Swipe

    private void channelSwipe(Float velocityX) {

        // for Swipe Tune
        appDelegate.setSwipeTune(true);

        int chIndex = appDelegate.getCurrentChIndex();

        if ( velocityX < 0 ) {
            //UP
            chIndex = chIndex + 1;
            if (chIndex  > (appDelegate.getChannelList(appDelegate.getSelectedPlayType()).size() - 1) ){
                chIndex = 0;
            }
        } else {
            //Down
            chIndex = chIndex - 1;
            if (chIndex < 0 ){
                chIndex = (appDelegate.getChannelList(appDelegate.getSelectedPlayType()).size() - 1);
            }
        }

        startPlay(chIndex);
    }

    public void showOSDForAWhile(){
        showOSD();
        setRecordTextAreaPosition(2);
        handleRemoveOSDMsgStart();
    }

    public void cancelShowingOSD() {
        handleRemoveOSDMsgStop();
        hideOSD();
        setRecordTextAreaPosition(1);
    }

    public void showOSD() {
        Util.setViewVisibility(mOverlayInfoView, View.VISIBLE);
        mParentActivity.setSystemBarVisibility(true);
    }
}
