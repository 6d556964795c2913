package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone;

import android.content.BroadcastReceiver;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fenlavo.brengine.BREngine;
import com.fenlavo.brengine.subtitle.SubtitleSelection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import kr.co.brivivex.baristar.ui.BNFragment;
import kr.co.brivivex.baristar.ui.BNFragmentActivity;
import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.DeviceConnect.DeviceDetachHandler;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.finish_activity.CentralizedActivityFinish;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.IplateFragment;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.MainFragment;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.MoviePlayerFragment;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.CustomProgressDialog;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.ThemeAlertDialog;
import net.brirelin.fullepg.FullEpgFragment;
import net.brirelin.fullepg.ProgramInfo;

public class RootFragmentActivity extends BNFragmentActivity
        implements CentralizedActivityFinish, 
        FullEpgFragment.FullEpgDataSource, FullEpgFragment.FullEpgDelegate {
    private static final String TAG = RootFragmentActivity.class.getSimpleName();

    private enum SCREEN_ORIENTATION_MODE {PORTRAIT, LANDSCAPE, AUTO};

    private ChannelSwipeFragment leftChannelSwipeFragment;
    private ChannelSwipeFragment rightChannelSwipeFragment;

    private ChannelSwipeViewPagerAdapter channelSwipeViewPagerAdapter;
    private ViewPager channelSwipeViewPager;
    private ChannelSwipeViewPageChangeListener channelSwipeViewPageChangeListener;

    private FullEpgFragment fullEpgFragment;

    public class ResourceIDCache {
        public int resDrawableDlgBgList = BNResourceManager.getDrawable("dlg_bg_list");
        public int resDrawableChannelListviewCellBackground =
                BNResourceManager.getDrawable("channel_listview_cell_background");
    };

    private ResourceIDCache rcache;

    public static final int CONTEXT_ROOTFRAGMENT_ACTIVITY	= 2001;
    public static final int CONTEXT_SETTINGS_ACTIVITY		= 2002;

    private static final String PREF_NAME = "pref_name_for_various_purpose";
    private static final String PREF_KEY_SIZEMODE = "sizemode";
    private static final String PREF_KEY_OREINTATION = "orienatationmode";

    private final int MENU_SCAN_CHANNELS;
    private final int MENU_DETAIL_SETTINGS;
    private final int MENU_EDIT;

    private SCREEN_ORIENTATION_MODE orientationMode;
	
    private FrameLayout contentView;	
    private FrameLayout moviePlayerView;
    private FrameLayout iplateView;	
    private MainFragment mContentView;
    private MoviePlayerFragment mMoviePlayerFragment;
    private IplateFragment mIplateView;
    private SettingsActivity mSettingsActivity;
    private T1ScanDataInfoAdapter mAdapter;
    private BroadcastReceiver mReceiver;

    public static final String TRANSCODING_ONOFF_CALLED_ACTION = "transcoding_onoff_called";
    public static final String TRANSCODING_BITRATE_SWITCH_FINISHED_ACTION = "transcoding_bitrate_changed";
    public static final String TRANSCODING_SIZE_SWITCH_FINISHED_ACTION = "transcoding_size_changed";
    public static final String TRANSCODING_BEGIN_UPDATE_CALLED_ACTION = "transcoding_update_begin";
    public static final String TRANSCODING_END_UPDATE_CALLED_ACTION = "transcoding_update_end";

    private Handler engineHandler;

    public static final int TRANS_VIDEO_UNKNOWN = 0;
    public static final int TRANS_VIDEO_720P = 1;
    public static final int TRANS_VIDEO_360P = 2;

    public static final int TRANS_BIT_1MB = 1000;
    public static final int TRANS_BIT_2MB = 2000;

    private static RootFragmentActivity currentInstance;

    private boolean isMoviePlayerFragmentOnCreateViewDone;
    private boolean isFirstLoad;
    private boolean isStorageExchanged;
    private AppDelegate appDelegate;
    private BREngine engine;

    // Pages: left channel swipe, movie player, right channel swipe
    class ChannelSwipeViewPagerAdapter extends FragmentPagerAdapter {
        private List<BNFragment> fragments = new ArrayList<BNFragment>();

        public ChannelSwipeViewPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments.add(leftChannelSwipeFragment);
            fragments.add(mMoviePlayerFragment);
            fragments.add(rightChannelSwipeFragment);
        }

        @Override
        public BNFragment getItem(int position) {
            BNLogger.i(TAG, "position="+position);
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    public static final int PLAY_HANDLER_RESTART_PLAY 			= 1000;
    public static final int PLAY_HANDLER_STOP_PLAY 				= 1001;
    public static final int PLAY_HANDLER_START_PLAY 			= 1002;

    public int timeshiftFailed;
    private boolean dostartCalled;

    private MenuItem menuItemMultiWindow;
    private MenuItem menuItemHDMI;
    private MenuItem menuScanChannels;
    private MenuItem menuSettings;
    private MenuItem menuEdit;

    int numberOfTVChannels;

    private int paddingTop;
    private LinearLayout rootLayout;
    private LinearLayout playerAndIplate;
    private int lastSystemUiVisibility;
    public boolean storageLackCalled;
    public boolean isLeoStorageFileFinishPlaying;

    private boolean fullscreen;
    private static final int DLG_LOADING_APLIST = 0;
    private static final int DLG_APLIST = 1;
    private static final int DLG_PASSWORD = 2;
    private static final int DLG_SENDING_CHMODE = 3;
    private static final int DLG_CHMODE_COMPLETED = 4;
    private static final int DLG_SELECT_CHANNEL_SCAN_TYPE = 5;
    private static final int DLG_HOMENETWORK_NOTAVAILABLE = 6;
    private static final int DLG_MANUAL_SCAN = 7;
    private static final int DLG_TETHERING_MODE = 8;
    private static final int DLG_TETHERING_DONE = 9;
    private static final int DLG_TETHERING_ALREADY_ON = 10;

    FrameLayout fullEpgOverlayLayout;
    int fullEpgOverlayLayoutId;
    public boolean isHDMIOn;

    public ThemeAlertDialog noMatchedChannel;
    private boolean channelListChanged;
    private int isExclusiveMode;
    
    private int exclusiveStatus;
    public boolean isChannelExist;

    private ThemeAlertDialog exclusiveModeOnDlg;

    private ThemeAlertDialog scheduleRecRelatedErrorDlg;

    boolean done;
    public boolean calledFromScanDialog;


    SubtitleSelection selectedSelection;
    List<SubtitleSelection> selectionList;
    int lvPosition;
    int lvId;

    private Handler checkSDCardFormatStatusHandler;
    private Handler checkExclusiveModeStatusHandler;
    Handler progressDialog2TimeoutHandler;
    public Handler playHandler;
    public CustomProgressDialog progressSpinnerDialog;
    public CustomProgressDialog progressSpinnerDialog2;
    HashMap<String, ProgramInfo> manualListWithRepeat;
    
    private ThemeAlertDialog singleDlg;

    private DeviceDetachHandler deviceDetachHandler;
}
