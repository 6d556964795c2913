package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import com.fenlavo.brengine.scanlist.T1ScanDataInfo;

import java.util.ArrayList;
import java.util.List;

import kr.co.brivivex.baristar.R;
import kr.co.brivivex.baristar.ui.BNFragment;
import kr.co.brivivex.baristar.ui.BNFragmentActivity;
import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.FileProgram;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.TvnbChannel;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.TvnbEpgProgram;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.finish_activity.CentralizedActivityFinish;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.MoviePlayerFragment;
import net.brirelin.fullepg.FullEpgFragment;

public class RootFragmentActivity extends BNFragmentActivity implements CentralizedActivityFinish, FullEpgFragment.FullEpgDataSource, FullEpgFragment.FullEpgDelegate {
    private static final String TAG = RootFragmentActivity.class.getSimpleName();
	private AppDelegate appDelegate;

    private ViewPager channelSwipeViewPager;
    private ChannelSwipeFragment leftChannelSwipeFragment, rightChannelSwipeFragment;
    private MoviePlayerFragment mMoviePlayerFragment;
    int lvId;

    public static class ChannelSwipeFragment extends BNFragment {
		private FrameLayout swipeViewGroup;
		private TextView swipeChannelNameTextView;
		private String channelName = "";
		private TextView swipeProgramNameTextView;
		private String programName = "";

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{			
			View v = inflater.inflate(BNResourceManager.getLayout("view_pager_fragment"), (ViewGroup) container, false);	
					
			this.swipeViewGroup = (FrameLayout)v.findViewById(BNResourceManager.getId("swipeViewGroup"));
			
			this.swipeChannelNameTextView = (TextView)v.findViewById(BNResourceManager.getId("swipeChannelName"));
			this.swipeChannelNameTextView.setText(this.channelName);
			
			this.swipeProgramNameTextView = (TextView)v.findViewById(BNResourceManager.getId("swipeProgramName"));
			this.swipeProgramNameTextView.setText(this.programName);
			
			return v;
		}
		
		public String getSwipeChannelName()
		{
			return this.channelName;
		}
		
		public void setSwipeChannelName(String channelName)
		{
			this.channelName = channelName;
			
			if(null != this.swipeChannelNameTextView)
				this.swipeChannelNameTextView.setText(this.channelName);
		}

		public String getSwipeProgramName()
		{
			return this.programName;
		}
		
		public void setSwipeProgramName(String programName)
		{
			this.programName = programName;
			
			if(null != this.swipeProgramNameTextView)
				this.swipeProgramNameTextView.setText(this.programName);
		}
		
		public void addView(View view)
		{			
			ViewGroup viewGroup = (ViewGroup)view.getParent();
			if(null != viewGroup)
				viewGroup.removeView(view);		
			this.swipeViewGroup.addView(view);	
		}
	}
	
	public class ChannelSwipeViewPageChangeListener extends ViewPager.SimpleOnPageChangeListener
	{
		private int position;
		
		private int movingDirection = -1;
		private Runnable channelSwipeRunnable = null;
		private int currentChannelSwipeIndex = -1;
		private boolean isThisAudioOnly = false;
		
		public void moveToCurrentPlaybackPage()
		{		
			if(true == appDelegate.isAirPlaymode())
			{
				this.currentChannelSwipeIndex = appDelegate.getCurrentChIndex();
			}
			else
			{
				this.currentChannelSwipeIndex = appDelegate.getCurrentFlIndex();
				
			}

			mMoviePlayerFragment.showVideoView();
			mMoviePlayerFragment.hideChannelSplashChannelAndProgramName();
			
			if(true == this.isThisAudioOnly)
			{
				mMoviePlayerFragment.showAudioOnlyView();
			}
		}
		
		public void removeChannelSwipeCallback()
		{
			channelSwipeViewPager.removeCallbacks(this.channelSwipeRunnable);
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
			try
			{
				if(0 == positionOffsetPixels)
				{
					if(1 == position)					
					{
						movingDirection = -1;
						
						BNLogger.i(TAG, "movingDirection=%d", movingDirection);
					}
				}
				else
				{
					int newDirection = position;
					if(movingDirection != newDirection)
					{
						BNLogger.i(TAG, "movingDirection=%d,newDirection=%d", movingDirection, newDirection);
						
						int chCount;
						
						if(true == appDelegate.isAirPlaymode())
						{
							chCount = appDelegate.getChannelList(appDelegate.getSelectedPlayType()).size();
						}
						else
						{
							chCount = appDelegate.getFileList().size();
						}
						
						if (mMoviePlayerFragment.getVideoViewVisibility() == View.VISIBLE) {
							if (true == appDelegate.isAirPlaymode()) {
								currentChannelSwipeIndex = appDelegate.getCurrentChIndex();
							} else {
								currentChannelSwipeIndex = appDelegate.getCurrentFlIndex();

							}

							if (mMoviePlayerFragment.getAudioOnlyViewVisibility() == View.VISIBLE)
								isThisAudioOnly = true;
							else
								isThisAudioOnly = false;
						}
						int currentChIndex = currentChannelSwipeIndex;
						BNLogger.i(TAG, "currentChannelSwipeIndex=%d", currentChannelSwipeIndex);
						
						removeChannelSwipeCallback();
						
						mMoviePlayerFragment.hideOverlayUI();						
						
						if(1 == newDirection)
						{
							TvnbChannel rightChannel;
							FileProgram rightChannelFile;
							
							int rightChIndex = (currentChIndex + 1) % chCount;
							
							if(true == appDelegate.isAirPlaymode())
							{
								rightChannel = (TvnbChannel) appDelegate.getChannelList(appDelegate.getSelectedPlayType()).get(rightChIndex);
								if(null != rightChannel)
									rightChannelSwipeFragment.setSwipeChannelName(rightChannel.getName());
								else
									rightChannelSwipeFragment.setSwipeChannelName("");
								TvnbEpgProgram rightEpgProgram = appDelegate.getCurrentEpgProgram(rightChIndex, appDelegate.getSelectedPlayType());
								if(null != rightEpgProgram)
								{
                                    rightChannelSwipeFragment.setSwipeProgramName(rightEpgProgram.getName());
								}
								else
								{
                                    rightChannelSwipeFragment.setSwipeProgramName("");
								}
								if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
								{
									if(rightChIndex == appDelegate.getCurrentChIndex())
									{
										if(false == this.isThisAudioOnly)
										{
											rightChannelSwipeFragment.addView(mMoviePlayerFragment.getVideoView());
											mMoviePlayerFragment.showVideoView();
										}
									}
								}
							}
							else
							{
								rightChannelFile = appDelegate.getFileList().get(rightChIndex);
								if(null != rightChannelFile)
								{
                                    rightChannelSwipeFragment.setSwipeChannelName(rightChannelFile.getChannelName());
                                    rightChannelSwipeFragment.setSwipeProgramName(rightChannelFile.getProgramName());
								}
								else
								{
                                    rightChannelSwipeFragment.setSwipeChannelName("");
                                    rightChannelSwipeFragment.setSwipeProgramName("");
								}
									
								if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
								{
									if(rightChIndex == appDelegate.getCurrentFlIndex())
									{
										if(false == this.isThisAudioOnly)
										{
											rightChannelSwipeFragment.addView(mMoviePlayerFragment.getVideoView());
											mMoviePlayerFragment.showVideoView();
										}
									}
								}									
							}									
						}
						else if(0 == newDirection)
						{
							TvnbChannel leftChannel;
							FileProgram leftChannelFile;
							int leftChIndex = (currentChIndex - 1 + chCount) % chCount;
							
							if(true == appDelegate.isAirPlaymode())
							{
								leftChannel = (TvnbChannel) appDelegate.getChannelList(appDelegate.getSelectedPlayType()).get(leftChIndex);
								if(null != leftChannel)
									leftChannelSwipeFragment.setSwipeChannelName(leftChannel.getName());
								else
									leftChannelSwipeFragment.setSwipeChannelName("");
								TvnbEpgProgram leftEpgProgram = appDelegate.getCurrentEpgProgram(leftChIndex, appDelegate.getSelectedPlayType());
								if(null != leftEpgProgram)
								{
                                    leftChannelSwipeFragment.setSwipeProgramName(leftEpgProgram.getName());
								}
								else
								{
                                    leftChannelSwipeFragment.setSwipeProgramName("");
								}

								if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
								{
									if(leftChIndex == appDelegate.getCurrentChIndex())
									{
										if(false == this.isThisAudioOnly)
										{
											leftChannelSwipeFragment.addView(mMoviePlayerFragment.getVideoView());
											mMoviePlayerFragment.showVideoView();
										}
									}
								}
							}
							else
							{
								leftChannelFile = appDelegate.getFileList().get(leftChIndex);
								if(null != leftChannelFile)
								{
                                    leftChannelSwipeFragment.setSwipeChannelName(leftChannelFile.getChannelName());
                                    leftChannelSwipeFragment.setSwipeProgramName(leftChannelFile.getProgramName());
								}
								else
								{
                                    leftChannelSwipeFragment.setSwipeChannelName("");
                                    leftChannelSwipeFragment.setSwipeProgramName("");
								}
									
								if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
								{
									if(leftChIndex == appDelegate.getCurrentFlIndex())
									{
										if(false == this.isThisAudioOnly)
										{
											leftChannelSwipeFragment.addView(mMoviePlayerFragment.getVideoView());
											mMoviePlayerFragment.showVideoView();
										}
									}
								}									
							}
						}
						
						movingDirection = newDirection;
					}
				}
			}
			catch(Exception e)
			{
				BNLogger.e(TAG, "e="+e);
				movingDirection = -1;
				
				channelSwipeViewPager.setCurrentItem(1, false);
			}
			
		}

		@Override  
		public void onPageScrollStateChanged(int state)  
		{
			try
			{
				BNLogger.i(TAG, "state=%d,position=%d", state, position);
				
				if(0 == state)
				{
					int currentChannelIndex;
					int newChannelIndex;
					int chCount;
										
					if(true == appDelegate.isAirPlaymode())
					{
						currentChannelIndex = appDelegate.getCurrentChIndex();
						chCount = appDelegate.getChannelList(appDelegate.getSelectedPlayType()).size();
					}
					else
					{
						currentChannelIndex = appDelegate.getCurrentFlIndex();
						chCount = appDelegate.getFileList().size();
					}
					
					newChannelIndex = 0;
					boolean addVideoViewNeeded = true;
					
					if(2 == this.position)
					{
						newChannelIndex = (this.currentChannelSwipeIndex + 1) % chCount;
						this.currentChannelSwipeIndex = newChannelIndex;
						
						mMoviePlayerFragment.setChannelSplashChannelName(rightChannelSwipeFragment.getSwipeChannelName());
						mMoviePlayerFragment.setChannelSplashProgramName(rightChannelSwipeFragment.getSwipeProgramName());
						
						if(false == appDelegate.isAirPlaymode())
							mMoviePlayerFragment.hideFileOnlyView();
					}
					else if(1 == this.position)
					{
						newChannelIndex = this.currentChannelSwipeIndex;
						
						if(newChannelIndex == currentChannelIndex)
							addVideoViewNeeded = false;
					}
					else if(0 == this.position)
					{
						newChannelIndex = (this.currentChannelSwipeIndex - 1 + chCount) % chCount;
						this.currentChannelSwipeIndex = newChannelIndex;
						
						mMoviePlayerFragment.setChannelSplashChannelName(leftChannelSwipeFragment.getSwipeChannelName());
						mMoviePlayerFragment.setChannelSplashProgramName(leftChannelSwipeFragment.getSwipeProgramName());
						
						if(false == appDelegate.isAirPlaymode())
							mMoviePlayerFragment.hideFileOnlyView();
					}

					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && addVideoViewNeeded)
					{
						mMoviePlayerFragment.addVideoView();
					}
					
					if(newChannelIndex == currentChannelIndex)
					{
						mMoviePlayerFragment.showVideoView();
						mMoviePlayerFragment.hideChannelSplashChannelAndProgramName();
						
						if(true == this.isThisAudioOnly)
						{
							mMoviePlayerFragment.showAudioOnlyView();
						}
					}
					else
					{
						mMoviePlayerFragment.hideVideoView();
						mMoviePlayerFragment.showChannelSplashChannelAndProgramName();
						
						if(true == this.isThisAudioOnly)
						{
							mMoviePlayerFragment.hideAudioOnlyView();

						}

						final int finalNewChannelIndex = newChannelIndex;

						if(true == appDelegate.isAirPlaymode())
						{
							this.channelSwipeRunnable = new Runnable(){
								@Override
								public void run() {
									if(mMoviePlayerFragment.isRecording())
									{
										mMoviePlayerFragment.showStopRecordDlg(null, false, finalNewChannelIndex, kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.MoviePlayerFragment.StopRecordDialogOption.Vanilla);
									}
									else
									{
										mMoviePlayerFragment.startPlay(finalNewChannelIndex);
									}
								}};
						}
						else
						{
							this.channelSwipeRunnable = new Runnable(){
								@Override
								public void run() {
									mMoviePlayerFragment.startFilePlay(finalNewChannelIndex);
								}};
						}
						
						// switch to the swiped channel after a short delay
						channelSwipeViewPager.postDelayed(this.channelSwipeRunnable, 2000);
					} //if(newChannelIndex == currentChannelIndex)

					this.movingDirection = -1;
					channelSwipeViewPager.setCurrentItem(1, false);
				}
			}
			catch(Exception e)
			{
				BNLogger.e(TAG, "e="+e);
				
				this.movingDirection = -1;
				
				channelSwipeViewPager.setCurrentItem(1, false);
			}
		}

		@Override  
		public void onPageSelected(int position)
		{
			BNLogger.i(TAG, "position="+position);
			
			this.position = position;
		}
	}
		
	class ChannelSwipeViewPagerAdapter extends FragmentPagerAdapter
	{
		private List<BNFragment> fragments;
        { this.fragments = new ArrayList<BNFragment>();
        }

        public ChannelSwipeViewPagerAdapter(FragmentManager fm)
		{
			super(fm);
			
	        this.fragments.add(leftChannelSwipeFragment);
	        this.fragments.add(mMoviePlayerFragment);
	        this.fragments.add(rightChannelSwipeFragment);
		}

        @Override
        public BNFragment getItem(int position)
		{
			BNLogger.i(TAG, "position="+position);
			
            return this.fragments.get(position);
        }

        @Override
        public int getCount()
		{			
            return this.fragments.size();
        }	
	}

    public class ResourceIDCache {
        public int resDrawableDlgBgList;
        public int resDrawableChannelListviewCellBackground;

        {
            this.resDrawableDlgBgList = BNResourceManager.getDrawable("dlg_bg_list");
            this.resDrawableChannelListviewCellBackground = BNResourceManager.getDrawable("channel_listview_cell_background");
        }
    }

    private enum SCREEN_ORIENTATION_MODE {
        PORTRAIT, LANDSCAPE, AUTO;
    }

    public class T1ScanDataInfoAdapter extends ArrayAdapter<T1ScanDataInfo> {
        private ListView lv;

        public T1ScanDataInfoAdapter(Context context, List<T1ScanDataInfo> objects, ListView lv) {
            super(context, BNResourceManager.getLayout("listitem_searched_device"), objects);
            this.lv = lv;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            if (v == null) {
                v = RootFragmentActivity.this.getLayoutInflater().inflate(BNResourceManager.getLayout("listitem_searched_device"), null);
                Holder holder = new Holder();
                holder.name = (TextView) v.findViewById(android.R.id.text1);
                holder.ip = (TextView) v.findViewById(android.R.id.text2);
                holder.rb = (RadioButton) v.findViewById(BNResourceManager.getId("radio"));
                v.setTag(holder);
            }
            Holder holder = (Holder) v.getTag();
            T1ScanDataInfo item = getItem(position);
            lvId = item.mID;
            boolean z = position == lv.getCheckedItemPosition();

            holder.name.setText(item.mName);
            holder.ip.setText(formatChannelCountText(BNResourceManager.getString("msg_chm_channels"), Integer.valueOf(item.mNumOfChannels)));
            holder.rb.setChecked(z);
            if (v.isEnabled() != lv.isEnabled()) {
                v.setEnabled(lv.isEnabled());
                holder.name.setEnabled(lv.isEnabled());
                holder.ip.setEnabled(lv.isEnabled());
                holder.rb.setEnabled(lv.isEnabled());
            }
            return v;
        }

        private class Holder {
            public TextView name;
            public TextView ip;
            public RadioButton rb;
        }
    }
}
