package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlavo.brengine.BREngine;
import com.fenlavo.brengine.subtitle.SubtitleSelection;
import kr.co.brivivex.baristar.ui.BNFragmentActivity;
import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.advancedscan.ScanMode;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.finish_activity.CentralizedActivityFinish;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.MainFragment;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.MoviePlayerFragment;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.MultiAudio;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.ThemeAlertDialog;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.Util;
import net.brirelin.fullepg.FullEpgFragment;

public class RootFragmentActivity extends BNFragmentActivity implements CentralizedActivityFinish, FullEpgFragment.FullEpgDataSource, FullEpgFragment.FullEpgDelegate {


    private final static String TAG = RootFragmentActivity.class.getSimpleName();

    // Main Fragment
    private MainFragment mContentView;

    // Movie Player Fragment
    private FrameLayout moviePlayerView;
    private MoviePlayerFragment mMoviePlayerFragment;

    private ThemeAlertDialog exclusiveModeOnDlg;
    public ThemeAlertDialog noMatchedChannel;

    private ThemeAlertDialog scheduleRecRelatedErrorDlg;

    // engine
    private BREngine engine;
    private AppDelegate appDelegate;

    private SCREEN_ORIENTATION_MODE orientationMode;

    private enum SCREEN_ORIENTATION_MODE {
        PORTRAIT,
        LANDSCAPE,
        AUTO
    }

    public void channelEditProc() {
        if(appDelegate.getSelectedTabType() == 3) {
            if (appDelegate.isLeoStorageShowing()) {
                // 레오스토리지 화면이면 편집 모드 진입을 브로드캐스트로 알림
                Intent intent = new Intent("EDITMODE_CALLED_ON_LEO");
                sendBroadcast(intent);
            } else {
                mContentView.getChannelListFragment().setFileEdit(true);
            }
        } else {
            appDelegate.setEditChannelCalled(true);
            mContentView.getChannelListFragment().setChannelEditMode();
        }
    }

    @Override
    public void finishActivity() {
        BNLogger.i(TAG, "[%s]", (new Throwable()).getStackTrace()[0].getMethodName());
        finish();
    }

    // pixel을 디스플레이 dpi값에 따라 다시 계산한다.
    public float getDp(float dp) {
        float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics() );
        return sp;
    }

    public int getDp(int dp) {
        return (int)getDp((float)dp);
    }

    public void showExitDialog() {
        // get an instance of the dialog
        // 종료 여부를 묻는 커스톰 다이얼로그 생성
        final ThemeAlertDialog alertDialog = new ThemeAlertDialog(this, BNResourceManager.getStyle("Theme.Dialog"));


        if(appDelegate.isLargeScreen(RootFragmentActivity.this) == false) {
            alertDialog.setAdjustLayoutWidth(appDelegate.getScreenOrientation());
        } else {
            alertDialog.getWindow().setLayout(Util.getPortraitScreenWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        alertDialog.setThemeTitle(getString(BNResourceManager.getString("caption_exit_app")));
        alertDialog.setThemeMessage(getString(BNResourceManager.getString("message_query_exit_app")));
        alertDialog.setThemeCancelBtnVisible(true);
        alertDialog.setCancelable(false);
        alertDialog.setOKButtonVisible(true);

        alertDialog.setOKButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 엔진이 있으면 종료 전에 재생을 멈춤
                if (engine != null)
                    mMoviePlayerFragment.engineStop(false);

                // 종료 시 모든 알림은 제거되어야 함
                stopNotify(0);
                stopNotify(1);

                appDelegate.exitProgramNormally();
                terminate();
            }
        });
        alertDialog.setCancelButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (appDelegate.isLargeScreen(RootFragmentActivity.this) == false) {
                    // 자동 회전 상태이면 센서 방향으로 되돌림
                    if (appDelegate.getAutoRotate()) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                }
            }

        });
        alertDialog.show();

        // 다이얼로그가 떠 있는 동안 현재 화면 방향을 고정
        if (appDelegate.isLargeScreen(RootFragmentActivity.this) == false) {
            if (appDelegate.getAutoRotate()) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }
    }

    public void showExclusiveModeOnDlg(int bySite) {

        String msg = "Error";

        if( bySite == 1 || bySite == 3 ) {
            msg = getString( BNResourceManager.getString("message_exclusive_mode_on_by_other") );
        } else if ( bySite == 2 ) {
            msg = getString( BNResourceManager.getString("message_exclusive_mode_on_by_other2") );
        }
        SettingsActivity mSettingsActivity = SettingsActivity.getInstance();
        if(mSettingsActivity != null) {
            exclusiveModeOnDlg = null;
            exclusiveModeOnDlg = new ThemeAlertDialog(mSettingsActivity, BNResourceManager.getStyle("Theme.Dialog"));
        } else {
            exclusiveModeOnDlg = null;
        }
        if (exclusiveModeOnDlg == null) {
            exclusiveModeOnDlg = new ThemeAlertDialog(this, BNResourceManager.getStyle("Theme.Dialog"));
        }

        exclusiveModeOnDlg.setAdjustLayoutWidth(appDelegate.getScreenOrientation());

        exclusiveModeOnDlg.setThemeTitle(getString(BNResourceManager.getString("caption_notice")));
        exclusiveModeOnDlg.setThemeMessage(msg);
        exclusiveModeOnDlg.setCancelable(false);
        exclusiveModeOnDlg.setCanceledOnTouchOutside(false);
        exclusiveModeOnDlg.setThemeCancelBtnVisible(false);
        exclusiveModeOnDlg.setOKButtonVisible(true);
        exclusiveModeOnDlg.setOKButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exclusiveModeOnDlg.dismiss();
            }
        });

        exclusiveModeOnDlg.show();
    }

    private void showAboutDialog(){
        // get an instance of the dialog
        final ThemeAlertDialog alertDialog = new ThemeAlertDialog(this, BNResourceManager.getStyle("Theme.Dialog"));
        alertDialog.setThemeTitle(getString(BNResourceManager.getString("caption_about")));

        ViewGroup view = (ViewGroup) getLayoutInflater().inflate(BNResourceManager.getLayout("dlg_about"), null);
        TextView firmwareVersion = (TextView) view.findViewById(BNResourceManager.getId("firmwareVersionValue"));
        TextView appVersion = (TextView) view.findViewById(BNResourceManager.getId("appVersionValue"));

        if (appDelegate.shouldFirmwareVisible() == false) {
            view.findViewById(BNResourceManager.getId("firmwareLine")).setVisibility(View.GONE);
        } else {
            firmwareVersion.setText(appDelegate.firmwareVersion);
        }

        appVersion.setText(appDelegate.getAppVersionName());

        // add a custom view
        alertDialog.setView(view);

        alertDialog.setOKButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.removeCancelButton();
        alertDialog.show();
    }

    public void showNoMatchedChannelDlg() {

        String msg = getString(BNResourceManager.getString("message_shared_channel_not_found_on_list"));
        if (noMatchedChannel == null) {
            noMatchedChannel = new ThemeAlertDialog(this, BNResourceManager.getStyle("Theme.Dialog"));
        }
        noMatchedChannel.setAdjustLayoutWidth(appDelegate.getScreenOrientation());
        noMatchedChannel.setThemeTitle(getString(BNResourceManager.getString("caption_notice")));
        noMatchedChannel.setThemeMessage(msg);
        noMatchedChannel.setCancelable(false);
        noMatchedChannel.setCanceledOnTouchOutside(false);
        noMatchedChannel.setThemeCancelBtnVisible(true);
        noMatchedChannel.setOKButtonVisible(true);
        noMatchedChannel.setCancelButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noMatchedChannel.dismiss();
            }
        });

        noMatchedChannel.setOKButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noMatchedChannel.dismiss();

                if( engine.getExclusiveMode() != 0 ) {
                    showExclusiveModeOnDlg(engine.getExclusiveMode());
                } else {
                    String countryCode = appDelegate.getSelectedCountryCode();
                    if (countryCode != null && !countryCode.equals("") && !countryCode.equals(" ") && countryCode.length() > 0) {
                        popUpAutoChannelScanActivity(ScanMode.ManualWithAppendScan);
                    } else {
                        try {
                            popUpSelectCountryActivityProc(ScanMode.ManualWithAppendScan);
                        } catch (NumberFormatException ex) {
                            BNLogger.e(TAG, "parseint failed #3");
                        }
                    }
                }
            }
        });

        noMatchedChannel.show();
    }

    public void showScheduleRecRelatedError(String msg) {
        SettingsActivity mSettingsActivity = SettingsActivity.getInstance();
        if(mSettingsActivity != null) {
            scheduleRecRelatedErrorDlg = null;
            scheduleRecRelatedErrorDlg = new ThemeAlertDialog(mSettingsActivity, BNResourceManager.getStyle("Theme.Dialog"));
        } else {
            scheduleRecRelatedErrorDlg = null;
        }

        if( scheduleRecRelatedErrorDlg == null ) {
            scheduleRecRelatedErrorDlg = new ThemeAlertDialog(this, BNResourceManager.getStyle("Theme.Dialog"));
        }

        scheduleRecRelatedErrorDlg.setAdjustLayoutWidth(appDelegate.getScreenOrientation());

        scheduleRecRelatedErrorDlg.setThemeTitle(getString(BNResourceManager.getString("caption_notice")));
        scheduleRecRelatedErrorDlg.setThemeMessage(msg);
        scheduleRecRelatedErrorDlg.setCancelable(false);
        scheduleRecRelatedErrorDlg.setCanceledOnTouchOutside(false);
        scheduleRecRelatedErrorDlg.setThemeCancelBtnVisible(false);
        scheduleRecRelatedErrorDlg.setOKButtonVisible(true);
        scheduleRecRelatedErrorDlg.setOKButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scheduleRecRelatedErrorDlg.dismiss();
            }
        });

        scheduleRecRelatedErrorDlg.show();
    }


    private void showPowerOffDialog() {
        // get an instance of the dialog
        final ThemeAlertDialog alertDialog = new ThemeAlertDialog(this, BNResourceManager.getStyle("Theme.Dialog"));

        alertDialog.setAdjustLayoutWidth(appDelegate.getScreenOrientation());

        alertDialog.setThemeTitle(getString(BNResourceManager.getString("caption_acc_poweroff")));
        alertDialog.setThemeMessage(getString(BNResourceManager.getString("message_acc_poweroff")));
        alertDialog.setBtn_submitText(getString(BNResourceManager.getString("caption_poweroff")));
        alertDialog.setThemeCancelBtnVisible(true);
        alertDialog.setOKButtonVisible(true);

        alertDialog.setOKButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                engine.setRemotePowerOff();
                setResult(Activity.RESULT_CANCELED, new Intent());
                finish();
            }
        });
        alertDialog.setCancelButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    public SCREEN_ORIENTATION_MODE getSavedOrientationMode() {
        SharedPreferences prefs = this.getSharedPreferences("pref_name_for_various_purpose", 0);

        int orientation = prefs.getInt("orienatationmode", -1);

        if (orientation < 0) {
            return null;
        } else {
            SCREEN_ORIENTATION_MODE mode = SCREEN_ORIENTATION_MODE.values()[orientation];
            return mode;
        }
    }

    public void setOrientationMode(SCREEN_ORIENTATION_MODE mode, boolean needSave) {

        orientationMode = mode;
        switch(orientationMode) {

            case PORTRAIT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;

            case LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;

            case AUTO:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;

            default:
                break;
        }

        if (needSave) {
            SharedPreferences.Editor prefsEditor = this.getSharedPreferences("pref_name_for_various_purpose", 0).edit();
            prefsEditor.putInt("orienatationmode", mode.ordinal());
            prefsEditor.commit();
        }
    }

    public void startNotify(int nid, int iconid, String title, String body) {

        BNLogger.i("DEBUG", "[notify id: %d]", nid);
        if( appDelegate.isLargeScreen(this) ) {
            Notification notification = new NotificationCompat.Builder(this)
                            .setContentTitle(title)
                            .setContentText(body)
                            .setSmallIcon(iconid)
                            .setContentIntent(null)
                            .build();

            //알림은 계속 뜨도록
            notification.flags |= Notification.FLAG_NO_CLEAR;
            notification.tickerView=null;

            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(nid, notification);
        }
    }

    public void stopNotify(int nid) {
        if( appDelegate.isLargeScreen(this) ) {
            BNLogger.w("DEBUG", "stopNotification");
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(nid);
        }
    }

    public void saveSizeMode(MoviePlayerFragment.SIZE_MODE sizeMode) {
        SharedPreferences.Editor prefsEditor = this.getSharedPreferences("pref_name_for_various_purpose", 0).edit();
        prefsEditor.putInt("sizemode", sizeMode.ordinal());
        prefsEditor.commit();
    }

    public MoviePlayerFragment.SIZE_MODE loadSizeMode() {
        SharedPreferences prefs = this.getSharedPreferences("pref_name_for_various_purpose", 0);
        int sizeModeIndex = prefs.getInt("sizemode", -1);

        if (sizeModeIndex < 0) {
            return null;
        } else {
            MoviePlayerFragment.SIZE_MODE sizeMode = MoviePlayerFragment.SIZE_MODE.values()[sizeModeIndex];
            return sizeMode;
        }
    }

    public void refreshActionBar() {
        if( appDelegate.isLargeScreen(this) ) {
            invalidateOptionsMenu();
        }
    }

    public void setSystemBarVisibility(boolean visible) {
        if( appDelegate.isLargeScreen(this) ) {
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                if (!android.view.ViewConfiguration.get(this).hasPermanentMenuKey() && (visible || isFullEpgShown() == false)) {
                    moviePlayerView.setSystemUiVisibility(isFullscreen() && visible == false ? View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : 0);
                }
            } else if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                moviePlayerView.setSystemUiVisibility(isFullscreen() && visible == false ? View.SYSTEM_UI_FLAG_LOW_PROFILE : 0);
            }
        } else {
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                if (!android.view.ViewConfiguration.get(this).hasPermanentMenuKey() && (visible || isFullEpgShown() == false)) {
                    moviePlayerView.setSystemUiVisibility(isFullscreen() && visible == false ? View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : 0);
                }
            } else if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                moviePlayerView.setSystemUiVisibility(isFullscreen() && visible == false ? View.SYSTEM_UI_FLAG_LOW_PROFILE : 0);
            }
        }
    }

    public void setMultiAudioCode(int langCode, boolean needSave) {
        engine.setMultiSoundLang(langCode);
        engine.setPreferMultiSoundLang(langCode);
        if (needSave) {
            MultiAudio.saveLangCode(RootFragmentActivity.this, langCode);
        }
    }

    public void setEnableSubtitle(SubtitleSelection subtitleSelection) {

        if (subtitleSelection == null) {
            engine.setEnableSubtitle(false);
        } else if (subtitleSelection.m_type == 0) {
            engine.setEnableSubtitle(false);
        } else if (engine.setEnableSubtitle(true) != true) {
            BNLogger.i(TAG,  "setEnableSubtitle failed - enable on failed");
        } else if (engine.setSubtitleSelection(subtitleSelection) == false) {
            BNLogger.e(TAG,  "setSubtitleSelection failed");
        } else {
            BNLogger.i(TAG,  "setSubtitleSelection success");
        }
    }

    public boolean getEnableSubtitle() {
        return engine.getEnableSubtitle();
    }

    public SubtitleSelection getCurrentSelectedSubtitle() {
        SubtitleSelection temp = engine.getSubtitleSelection();
        if (temp != null) {
            return engine.getSubtitleSelection();
        }
        return null;
    }

    public ThemeAlertDialog createUncancelableThemeAlertDialog(){
        ThemeAlertDialog alertDialog = new ThemeAlertDialog(this, BNResourceManager.getStyle("Theme.Dialog"));
        alertDialog.setCancelable(false);
        return alertDialog;
    }
}
