package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import kr.co.brivivex.baristar.ui.BNFragment;
import kr.co.brivivex.baristar.ui.BNFragmentActivity;
import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.constants.Constants;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.finish_activity.CentralizedActivityFinish;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.IplateFragment;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.MainFragment;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.MoviePlayerFragment;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.Util;
import net.brirelin.fullepg.FullEpgFragment;

public class RootFragmentActivity extends BNFragmentActivity implements CentralizedActivityFinish,
		FullEpgFragment.FullEpgDataSource, FullEpgFragment.FullEpgDelegate {
	private static final String TAG = RootFragmentActivity.class.getSimpleName();

	private AppDelegate appDelegate;
	private LinearLayout rootLayout;
	private LinearLayout playerAndIplate;
	private FrameLayout moviePlayerView;
	private FrameLayout iplateView;
	private FrameLayout contentView;
	FrameLayout fullEpgOverlayLayout;
	private MoviePlayerFragment mMoviePlayerFragment;
	private MainFragment mContentView;
	private IplateFragment mIplateView;

	private int paddingTop;
	private boolean fullscreen;

	private MenuItem menuItemMultiWindow;

	private MenuItem menuItemHDMI;
	private static RootFragmentActivity currentInstance;

	private MenuItem menuScanChannels;
	private MenuItem menuSettings;
	private MenuItem menuEdit;
	private ViewPager channelSwipeViewPager;
	private ChannelSwipeViewPagerAdapter channelSwipeViewPagerAdapter;
	private ChannelSwipeViewPageChangeListener channelSwipeViewPageChangeListener;

	private ChannelSwipeFragment leftChannelSwipeFragment;
	private ChannelSwipeFragment rightChannelSwipeFragment;

	public void initLayout() {
		FragmentManager fm = getSupportFragmentManager();
		mMoviePlayerFragment = new MoviePlayerFragment();

		leftChannelSwipeFragment = new ChannelSwipeFragment();
		rightChannelSwipeFragment = new ChannelSwipeFragment();

		channelSwipeViewPagerAdapter = new ChannelSwipeViewPagerAdapter(this.getSupportFragmentManager());

		channelSwipeViewPager = (ViewPager) findViewById(BNResourceManager.getId("viewpager"));
		final View channelSwipeView = findViewById(BNResourceManager.getId("viewpager"));

		channelSwipeViewPager.setAdapter(channelSwipeViewPagerAdapter);

		channelSwipeViewPageChangeListener = new ChannelSwipeViewPageChangeListener();
		channelSwipeViewPager.setOnPageChangeListener(channelSwipeViewPageChangeListener);

		channelSwipeViewPager.setCurrentItem(1, false);

		channelSwipeView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				PreferenceManager.getDefaultSharedPreferences(RootFragmentActivity.currentInstance)
						.getBoolean("hdmiOnByDevice", false);
				return false;
			}
		});

		BNFragment fragment = ((BNFragment) fm.findFragmentById(BNResourceManager.getId("content_view")));

		if (fragment == null) {
			mContentView = new MainFragment();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(BNResourceManager.getId("content_view"), mContentView, mContentView.getTag());
			ft.addToBackStack(null);
			ft.commit();
		}

		if (appDelegate.isLargeScreen(this) == true) {

			BNFragment iplateFragment = ((BNFragment) fm.findFragmentById(BNResourceManager.getId("iplate_view")));

			if (iplateFragment == null) {
				mIplateView = new IplateFragment();
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(BNResourceManager.getId("iplate_view"), mIplateView, mIplateView.getTag());
				ft.addToBackStack(null);
				ft.commit();
			}
		}

		rootLayout = (LinearLayout) findViewById(BNResourceManager.getId("rootLayout"));
		playerAndIplate = (LinearLayout) findViewById(BNResourceManager.getId("player_and_iplate"));
		moviePlayerView = (FrameLayout) findViewById(BNResourceManager.getId("movie_player_view"));
		iplateView = (FrameLayout) findViewById(BNResourceManager.getId("iplate_view"));
		contentView = (FrameLayout) findViewById(BNResourceManager.getId("content_view"));
	}

	public void removeChannelSwipeCallback() {
		if (channelSwipeViewPageChangeListener != null)
			channelSwipeViewPageChangeListener.removeChannelSwipeCallback();
	}

	public void moveToCurrentPlaybackPage() {
		channelSwipeViewPageChangeListener.moveToCurrentPlaybackPage();
	}

	public void setPortraitViewSize() {

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, Util.getLandscapeScreenWidth() - Util.getPortraitScreenHeight());
		LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, Util.getPortraitScreenHeight());

		moviePlayerView.setLayoutParams(param);
		contentView.setLayoutParams(param1);
	}

	public void reloadData() {
		BNFragment fragment = ((BNFragment) mContentView.getSelectedFragment());
		fragment.reloadData();
	}

	public MainFragment getMContentView() {
		return mContentView;
	}

	public void setChannelListFocusTop() {
		mContentView.getChannelListFragment().setChannelListFocusTop();
	}

	public void resumePlay() {

		BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0].getMethodName());
		int chIndex = appDelegate.getCurrentChIndex();
		mMoviePlayerFragment.startPlay(chIndex);

	}

	public void screenOrientationPortrait() {
		fullscreen = false;
		BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0].getMethodName());
		appDelegate.setScreenOrientation(1);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public void screenOrientationLandscape() {
		fullscreen = true;
		BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0].getMethodName());
		appDelegate.setScreenOrientation(2);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

	}

	public boolean isFullscreenPlayer() {
		return contentView.getVisibility() != View.VISIBLE;
	}

	/**
	 * Set whether to hide the other views or not
	 * 
	 * @param fullscreen
	 */
	public void setFullscreenPlayer(boolean fullscreen) {
		if (appDelegate.isLargeScreen(this) == false) {
			throw new IllegalStateException("This method must be run in large screen.");
		}

		this.fullscreen = fullscreen;

		if (fullscreen) {
			// hide
			getActionBar().hide();
			rootLayout.setPadding(0, 0, 0, 0);
			playerAndIplate.setPadding(0, 0, 0, 0);
			contentView.setVisibility(View.GONE);
			iplateView.setVisibility(View.GONE);
			moviePlayerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			if (fullEpgOverlayLayout != null) {
				fullEpgOverlayLayout.setPadding(0, 0, 0, 0);
			}
		} else {
			getActionBar().show();
			rootLayout.setPadding(0, paddingTop, 0, 0);
			playerAndIplate.setPadding(0, 0, 0, 0);
			contentView.setVisibility(View.VISIBLE);
			iplateView.setVisibility(View.VISIBLE);
			mMoviePlayerFragment.cancelShowingOSD();

			layoutLargeScreenByOrientation(getResources().getConfiguration().orientation);
			if (fullEpgOverlayLayout != null) {
				fullEpgOverlayLayout.setPadding(0, paddingTop, 0, 0);
			}

		}

		mMoviePlayerFragment.applyOrientationLayout(fullscreen);

	}

	public boolean isFullscreen() {
		return fullscreen;
	}

	public static RootFragmentActivity getCurrentInstance() {
		return currentInstance;
	}

	public void setAllMultiWindowButtonsEnabled(boolean enabled) {
		mMoviePlayerFragment.setOverlayMultiWindowBtnEnabled(enabled);

		setMenuItemMultiWindowEnabled(enabled);
	}

	public void setMenuItemMultiWindowEnabled(boolean enabled) {
		// Menu Window
		if (menuItemMultiWindow != null) {
			menuItemMultiWindow.setEnabled(enabled);
			if (enabled) {
				menuItemMultiWindow.setIcon(BNResourceManager.getDrawable("icon_multiwindow_on"));
			} else {
				menuItemMultiWindow.setIcon(BNResourceManager.getDrawable("icon_multiwindow_on_d"));
			}
		}

	}

	public void setMenuItemHDMIIcon(boolean enabled) {
		if (menuItemHDMI != null) {
			if (enabled)
				menuItemHDMI.setIcon(BNResourceManager.getDrawable("hdmi_on"));
			else {
				menuItemHDMI.setIcon(BNResourceManager.getDrawable("hdmi_off"));
			}
		}
	}

	public void setMenuItemHDMIEnable(boolean enable) {
		if (menuItemHDMI != null) {
			if (menuItemHDMI.isEnabled() != enable) {
				menuItemHDMI.setEnabled(enable);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		BNLogger.i(TAG, "MENU: onCreateOptionsMenu.");

		if (!appDelegate.isLargeScreen(this)) {

			boolean result = super.onCreateOptionsMenu(menu);
			// Phone

			menuScanChannels = menu.add(0, 0, 0, getString(BNResourceManager.getString("caption_channel_scan")));
			menuScanChannels.setIcon(BNResourceManager.getDrawable("options_menu_scan_channels"));

			menuSettings = menu.add(0, 1, 0, getString(BNResourceManager.getString("caption_option")));
			menuSettings.setIcon(BNResourceManager.getDrawable("options_menu_settings"));

			menuEdit = menu.add(0, 2, 0, "");

			return result;

		} else { // Tablet
			if (Build.VERSION.SDK_INT > 10) {
				getMenuInflater().inflate(BNResourceManager.getMenu("multiwindow_menu"), menu);
				boolean isEnabled = false;
				if (menuItemMultiWindow != null) {
					isEnabled = menuItemMultiWindow.isEnabled();
				}

				menuItemMultiWindow = menu.findItem(BNResourceManager.getId("menuitem_multiwindow"));
				setMenuItemMultiWindowEnabled(isEnabled);
			}

			getMenuInflater().inflate(BNResourceManager.getMenu("overflow_menu"), menu);

			getMenuInflater().inflate(BNResourceManager.getMenu("volume_bar_menu"), menu);

			getMenuInflater().inflate(BNResourceManager.getMenu("multiaudiomode_menu"), menu);
			getMenuInflater().inflate(BNResourceManager.getMenu("size_mode_menu"), menu);

			if (appDelegate.getSelectedTabType() != 3) {
				getMenuInflater().inflate(BNResourceManager.getMenu("channel_edit_menu"), menu);
			} else {
				getMenuInflater().inflate(BNResourceManager.getMenu("file_edit_menu"), menu);
			}

			getMenuInflater().inflate(BNResourceManager.getMenu("screenmode_menu"), menu);

			if (Constants.getPackageId() == Constants.PACKAGE_ID.EU_DVBT_WIFI) {
				if (appDelegate.isIplugDevice() == true) {
					menu.findItem(BNResourceManager.getId("menuitem_auto_sleep")).setVisible(false);

					menu.findItem(BNResourceManager.getId("menuitem_main_usb_mode")).setVisible(false);

					// power off is hidden on platforms 312 and 351
					if (appDelegate.platformId != 312 && appDelegate.platformId != 351) {
						menu.findItem(BNResourceManager.getId("menuitem_power_off")).setVisible(true);
					} else {
						menu.findItem(BNResourceManager.getId("menuitem_power_off")).setVisible(false);
					}
				} else {
					menu.findItem(BNResourceManager.getId("menuitem_auto_sleep")).setVisible(true);
					if (appDelegate.getPlatformID() == 350) {
						menu.findItem(BNResourceManager.getId("menuitem_main_usb_mode")).setVisible(false);
					} else
						menu.findItem(BNResourceManager.getId("menuitem_main_usb_mode")).setVisible(true);

					menu.findItem(BNResourceManager.getId("menuitem_power_off")).setVisible(false);
				}
			} else {
				menu.findItem(BNResourceManager.getId("menuitem_auto_sleep")).setVisible(false);
				menu.findItem(BNResourceManager.getId("menuitem_main_usb_mode")).setVisible(false);
				menu.findItem(BNResourceManager.getId("menuitem_power_off")).setVisible(false);
			}

			menu.findItem(BNResourceManager.getId("menuitem_background_playback")).setVisible(true);

			if (appDelegate.isHardwareDecoderSupported()) {
				menu.findItem(BNResourceManager.getId("menuitem_hardware_codec")).setVisible(true);
				menu.findItem(BNResourceManager.getId("menuitem_hardware_codec")).setCheckable(false);
			} else {
				menu.findItem(BNResourceManager.getId("menuitem_hardware_codec")).setVisible(false);
			}

			// Timeshift Language select menu
			menu.findItem(BNResourceManager.getId("menuitem_timeshift_config")).setVisible(false);

			// Transcoding on/off 설정
			menu.findItem(BNResourceManager.getId("menuitem_transcoding_onoff")).setVisible(false);

			menu.findItem(BNResourceManager.getId("menuitem_recording_options")).setVisible(false);

			menu.findItem(BNResourceManager.getId("menu_subtitle")).setVisible(false);

			menu.findItem(BNResourceManager.getId("menuitem_multiaudio2")).setVisible(false);

			menu.findItem(BNResourceManager.getId("menuitem_manual_scan")).setVisible(true);

			MenuItem homeNetworkItem = menu.findItem(BNResourceManager.getId("menuitem_home_network_mode"));
			BNLogger.w("DEBUG", "is HN mode: %s, HN mode supported: %s", appDelegate.isHomeNetworkMode,
					appDelegate.isHomeNetworkModeSupportDevice());
			homeNetworkItem.setVisible(appDelegate.isHomeNetworkModeSupportDevice());

			MenuItem item_stream_info = menu.findItem(BNResourceManager.getId("menuitem_streaminfo"));
			item_stream_info.setVisible(false);

			MenuItem item_sel_storage = menu.findItem(BNResourceManager.getId("menuitem_sel_record_storage"));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				item_sel_storage.setVisible(true);
			} else {
				item_sel_storage.setVisible(false);
			}

			return true;
		}
	}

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
			BNLogger.i(RootFragmentActivity.TAG, "position=" + position);
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

	}

}
