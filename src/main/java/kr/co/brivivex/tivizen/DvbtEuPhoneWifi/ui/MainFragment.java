/*
 * Sets up a tab container with a single "Channel" tab whose navigation stack starts at a
 * ChannelListFragment, and hides the default tab bar. Reload requests go to the selected tab's
 * fragment. In landscape the whole view is hidden.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;

import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TabHost;

import kr.co.brivivex.baristar.ui.BNFragment;
import kr.co.brivivex.baristar.ui.BNNavigationFragment;
import kr.co.brivivex.baristar.ui.BNTabBarFragment;
import kr.co.brivivex.baristar.util.BNLogger;

public class MainFragment extends BNTabBarFragment {

	private static final String TAG = MainFragment.class.getSimpleName();
	
	private ChannelListFragment channelListFragment = null;

	public ChannelListFragment getChannelListFragment() {
		return channelListFragment;
	}

	@Override
	public void initLayout() {
		super.initLayout();
		
		// The tag "0" identifies this only tab within the tab manager.
		TabHost.TabSpec tabSpec1 = mTabHost.newTabSpec(String.valueOf("0")).setIndicator("Channel");
		
		channelListFragment = new ChannelListFragment();
		BNNavigationFragment navigationFragment1 = new BNNavigationFragment();
		navigationFragment1.initRootFragment(channelListFragment);

		mTabManager.addTab(tabSpec1, navigationFragment1, null);
		
		BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0].getMethodName());
		
		setHideDefaultTabBar(true);
	}

	@Override
	public void reloadData() {
		// The selected tab fragment must be a BNFragment, otherwise this cast throws.
		BNFragment fragment = (BNFragment) getSelectedFragment();
		fragment.reloadData();
	}

	public Fragment getSelectedFragment() {
		return mTabManager.getSelectedFragment();
	}

	/**
	 * Orientation values other than landscape or portrait leave the visibility unchanged.
	 */
	public void applyOrientationLayout(int orientation) {
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getView().setVisibility(View.GONE);
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			getView().setVisibility(View.VISIBLE);
		}
	}
}
