package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavo.brengine.BREngine;
import com.fenlavo.brengine.TvnbAPInfo;
import com.fenlavo.brengine.channellist.T1ChannelInfo;
import com.fenlavo.brengine.scheduledrecording.RecordingInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import kr.co.brivivex.baristar.ui.BNFragmentActivity;
import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.TvnbChannel;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.TvnbEpgProgram;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.finish_activity.CentralizedActivityFinish;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.CustomProgressDialog;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.HomeNetworkModeUtil;

import net.brirelin.fullepg.ChannelInfo;
import net.brirelin.fullepg.FullEpgFragment;
import net.brirelin.fullepg.ProgramInfo;

public class RootFragmentActivity extends BNFragmentActivity implements
        CentralizedActivityFinish, FullEpgFragment.FullEpgDataSource,
        FullEpgFragment.FullEpgDelegate {
	private static final String TAG = RootFragmentActivity.class.getSimpleName();
	private AppDelegate appDelegate;
	private BREngine engine;
	private ResourceIDCache rcache;
	private FullEpgFragment fullEpgFragment;
	FrameLayout fullEpgOverlayLayout;
	int fullEpgOverlayLayoutId;
	private Handler checkSDCardFormatStatusHandler;
	private Handler checkExclusiveModeStatusHandler;
	public CustomProgressDialog progressSpinnerDialog;
	public CustomProgressDialog progressSpinnerDialog2;
	public HomeNetworkModeUtil.ENC_TYPE convertToEncType(int enc) {
		HomeNetworkModeUtil.ENC_TYPE type = HomeNetworkModeUtil.ENC_TYPE.NONE;
		switch(enc) {
			case 0:
				type = HomeNetworkModeUtil.ENC_TYPE.NONE;
				break;
			case 1:
				type = HomeNetworkModeUtil.ENC_TYPE.WEP;
				break;
			case 2:
				type = HomeNetworkModeUtil.ENC_TYPE.WPA;
				break;
			case 3:
				type = HomeNetworkModeUtil.ENC_TYPE.WPA2;
				break;
		}
		return type;
	}
	public boolean changemode(HomeNetworkModeUtil.MODE mode, String ssid, HomeNetworkModeUtil.ENC_TYPE enc, String pw) {
		StringBuffer sbParam = new StringBuffer();
		sbParam.append(String.format("mode=%s;", mode.toString()));
		if(mode == HomeNetworkModeUtil.MODE.LOCF) {
			sbParam.append(String.format("ssid=%s;", Base64.encodeToString(ssid.getBytes(), Base64.DEFAULT)));
			sbParam.append(String.format("enc=%s;", enc.toString()));
			if(enc != HomeNetworkModeUtil.ENC_TYPE.NONE) {
				sbParam.append(String.format("password=%s;", Base64.encodeToString(pw.getBytes(), Base64.DEFAULT)));
			}
		}
		String param = sbParam.toString();
		BNLogger.w("DEBUG", "chmode/param:%s", param);
		boolean ret = this.engine.setChMode(param);
		BNLogger.w("DEBUG", "chmode/ret:%s", ret);
		return ret;
	}
	public void toast(CharSequence text, int duration) {
        Toast.makeText(this, text, duration).show();
	}
	public void addCheckSDCArdFormatStatusHandler() {
		checkSDCardFormatStatusHandler.sendEmptyMessageDelayed(0, 1000);
	}
	public void removeExclusiveModeStatusHandler() {
		checkExclusiveModeStatusHandler.removeMessages(0);
	}
	public void addExclusiveModeStatusHandler() {
		this.checkExclusiveModeStatusHandler.sendEmptyMessage(0);
	}
    public void resumeExclusiveHandlerAfterSec() {
    	System.out.println("@@@@ jun : resume called");
    	this.checkExclusiveModeStatusHandler.sendEmptyMessageDelayed(0, 1000);
    }

	public void toggleFullEpgDisplay() {
		int p;
		if (isFullscreen()) {
			p = 0;
		} else {
			p = paddingTop;
		}
		if (fullEpgOverlayLayout == null) {
			fullEpgOverlayLayoutId = BNResourceManager.getId("fullEpgOverlayLayout");
			fullEpgOverlayLayout = (FrameLayout) findViewById(fullEpgOverlayLayoutId);
		}
		
		if (fullEpgFragment == null) {	
			fullEpgFragment = new FullEpgFragment();
			fullEpgFragment.setFullEpgDataSource(this);
			fullEpgFragment.setFullEpgDelegate(this);
		}

		fullEpgOverlayLayout.setPadding(0, p, 0, 0);
		if (isFullEpgShown()) {
			fullEpgOverlayLayout.setVisibility(View.GONE);
			getSupportFragmentManager().beginTransaction().remove(fullEpgFragment).commit();
			fullEpgFragment = null;
		} else {
		
			getSupportFragmentManager().beginTransaction().add(fullEpgOverlayLayoutId, fullEpgFragment).commit();
			fullEpgOverlayLayout.setVisibility(View.VISIBLE);
		}
	}

	private int paddingTop;

	public boolean isFullEpgShown() {
		return fullEpgOverlayLayout != null &&
				fullEpgOverlayLayout.getVisibility() == View.VISIBLE;
	}

	
	@Override
	public int getNumberOfDays(FullEpgFragment sender) {
		return 7;
	}

	@Override
	public Date getCurrentDate(FullEpgFragment sender) {
		return new Date(appDelegate.getAirTimeMilli(true));
	}

	int numberOfTVChannels;
	@Override
	public List<ChannelInfo> getChannelInfoList(FullEpgFragment sender) {
		List<ChannelInfo> channelInfoList = new ArrayList<ChannelInfo>();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(getCurrentDate(sender));
		calendar.add(Calendar.HOUR_OF_DAY, -24);
		final Date rangeStartDate = calendar.getTime();
		calendar.add(Calendar.HOUR_OF_DAY, 24 * (getNumberOfDays(sender)+2));
		final Date rangeEndDate = calendar.getTime();
		
		BNLogger.i(TAG, "rangeStartDate=%s,rangeEndDate=%s", rangeStartDate,rangeEndDate);
		
		for (int k = 0; k < 2; k++) { //first tv,radio
			final List<TvnbChannel> chList;

			if (k == 0)  {			
				chList = appDelegate.getChannelList(1);
				numberOfTVChannels = chList.size();
			}  
			else
				chList = appDelegate.getChannelList(2);

		for (int i = 0; i < chList.size(); i++) {
			final TvnbChannel tvnbChannel = chList.get(i);
			ChannelInfo channelinfo = new ChannelInfo();
			channelinfo.channelName = tvnbChannel.getName();
			channelinfo.channelPosition = i;
			channelinfo.channel = tvnbChannel;

			if(tvnbChannel.isAudioOnly()){
				channelinfo.isAudioOnly = true;
			}else {
				channelinfo.isAudioOnly = false;
			}
						
			List<ProgramInfo> programInfoList = new ArrayList<ProgramInfo>();
			List<TvnbEpgProgram> tvnbEpgProgramList = tvnbChannel
					.getEpgProgramList().getList();
			for (TvnbEpgProgram epgProgram : tvnbEpgProgramList) {
				long startTime = epgProgram.getStartTimeInMilli();
				long endTime = epgProgram.getEndTimeInMilli();
				if(endTime > rangeStartDate.getTime() && startTime < rangeEndDate.getTime()) {
	
					ProgramInfo programInfo = new ProgramInfo();
					programInfo.programName = epgProgram.getName();
					programInfo.startDate = new Date(startTime);
					programInfo.endDate = new Date(endTime);
					programInfo.programDescription = epgProgram
							.getDescription();
					programInfo.channelName = tvnbChannel.getName();
					programInfoList.add(programInfo);
				}
			if(startTime >= rangeEndDate.getTime())
					break;
			}
			channelinfo.programInfoList = programInfoList;
			channelInfoList.add(channelinfo);
		}
	}
		return channelInfoList;
}

	@Override
	public int getCurrentChannelIndex(FullEpgFragment sender) {
		int currentChannelIndex = appDelegate.getCurrentChIndex();
		if (appDelegate.getSelectedPlayType() == 2)
			currentChannelIndex += numberOfTVChannels;
		else if (appDelegate.getSelectedPlayType() == 3)
			currentChannelIndex = -1;
		return currentChannelIndex;
	}

	@Override
	public void exitFullEpg(FullEpgFragment sender) {
		toggleFullEpgDisplay();
		setSystemBarVisibility(false);
	}	
	
	@Override
	public int handleScheduledRecListButton(List<ChannelInfo> channelInfoList) {
		return 0;
	}
	@Override
	public int handleScheduledRecButton(ChannelInfo channelInfo,
			ProgramInfo programInfo) {
		final Date date = new Date(appDelegate.getAirTimeMilli(false));
		engine.setTime(date);
		
		final TvnbChannel channel = (TvnbChannel) channelInfo.channel;
		final T1ChannelInfo t1chinfo = channel.getT1ChannelInfo();
		
		
		final RecordingInfo recinfo = RecordingInfo.fromT1ChannelInfo(t1chinfo);
		recinfo.start = programInfo.startDate;
		recinfo.week = new byte[7];

		recinfo.forceStart = true;
		recinfo.followup = 0;
		String type = "epg_rec";
		String ch_type = channel.isAudioOnly() ? "audio" : "tv";
		TvnbEpgProgram current_pg = channel.getEpgProgramList().getProgram(recinfo.start.getTime());
		String m_str_cur_pg;
		if (current_pg != null) {
			recinfo.duration = current_pg.getDurationInMilli() / 1000L;
			m_str_cur_pg = current_pg.getName();
		}
		else {
			recinfo.duration = 0;
			m_str_cur_pg = "";
		}
		String m_str_current_pg_desc = current_pg != null ? current_pg.getDescription() : null;
		int len = 0;
		if (m_str_current_pg_desc == null || m_str_current_pg_desc.length() == 0) {
			m_str_current_pg_desc = "";
			len = 0;
		} else {
			len = m_str_current_pg_desc.length();
		}
		if (len > 256) len = 256;
		if (len > 0) m_str_current_pg_desc = current_pg.getDescription().substring(0, len);
		else m_str_current_pg_desc = "";
		recinfo.metadata = type + "\n" + ch_type + "\n" + channel.getName() + "\n" + m_str_cur_pg + "\n" + m_str_current_pg_desc;

		engine.addRecordingEvent(recinfo);

		showProgressDialog2(RootFragmentActivity.this);
		startProgressDialog2Timeout();
	return 0;
	}

	Handler progressDialog2TimeoutHandler;
	public void startProgressDialog2Timeout() {
		progressDialog2TimeoutHandler.removeMessages(0);
		progressDialog2TimeoutHandler.sendEmptyMessageDelayed(0, 30000);
	}
	public void cancelProgressDialog2Timeout() {
		progressDialog2TimeoutHandler.removeMessages(0);
	}
	@Override
	public boolean isScheduledRecordingProgram(ChannelInfo channelInfo,
			ProgramInfo programInfo) {
		boolean res = false;
		if (channelInfo != null) {
			final TvnbChannel channel = (TvnbChannel) channelInfo.channel;
			if (channel != null) {
				final T1ChannelInfo t1chinfo = channel.getT1ChannelInfo();
				final RecordingInfo recinfo = RecordingInfo
						.fromT1ChannelInfo(t1chinfo);
				recinfo.start = programInfo.startDate;
				String key = recinfo.frequency + "_"
						+ recinfo.programNumber + "_"
						+ recinfo.start.toString();
				res = appDelegate.isScheduledRecProgram(key);
			}
		}

		return res;
	}

	@Override
	public boolean removeScheduledRecordingButton(ChannelInfo touchChannelInfo, ProgramInfo programInfo) {
		final TvnbChannel channel = (TvnbChannel) touchChannelInfo.channel;
		if (channel != null) {
			final T1ChannelInfo t1chinfo = channel.getT1ChannelInfo();
			final RecordingInfo recinfo = RecordingInfo
					.fromT1ChannelInfo(t1chinfo);
			recinfo.start = programInfo.startDate;
			String key = recinfo.frequency + "_" + recinfo.programNumber + "_"
					+ recinfo.start.toString();
			HashMap<String, RecordingInfo> recinfos = appDelegate
					.getScheduledRecInfos();
			RecordingInfo infoTemp = recinfos.get(key);
			engine.deleteRecordingEvent(infoTemp.id);
			showProgressDialog2(this);
			startProgressDialog2Timeout();
			return true;
		}
		return false;
	}
	@Override
	public int getScheduledRecordingProgramStatus(ChannelInfo channelInfo,
			ProgramInfo programInfo) {
		int status = -1;
		final TvnbChannel channel = (TvnbChannel) channelInfo.channel;
		final T1ChannelInfo t1chinfo = channel.getT1ChannelInfo();
		final RecordingInfo recinfo = RecordingInfo
				.fromT1ChannelInfo(t1chinfo);
		if (recinfo != null) {
			recinfo.start = programInfo.startDate;
			String key = recinfo.frequency + "_" + recinfo.programNumber + "_"
					+ recinfo.start.toString();
			HashMap<String, RecordingInfo> recinfos = appDelegate
					.getScheduledRecInfos();
			if (recinfos != null) {
				RecordingInfo infoTemp = recinfos.get(key);
				if (infoTemp != null) {
					status = infoTemp.status;
				}
			}

		}
		return status;

	}
	public void showProgressDialog() {
		if (progressSpinnerDialog == null)
			progressSpinnerDialog = new CustomProgressDialog(RootFragmentActivity.this);
		progressSpinnerDialog.setCancelable(false);
		progressSpinnerDialog.setCanceledOnTouchOutside(false);
		Window window = progressSpinnerDialog.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.setBackgroundDrawable(new ColorDrawable(0x66000000));
		progressSpinnerDialog.show();
	}
	public void showProgressDialog2(Context c) {
		if (c != null) {
			progressSpinnerDialog2 = new CustomProgressDialog(c);
		}
		else {
			progressSpinnerDialog2 = new CustomProgressDialog(RootFragmentActivity.this);
		}
		progressSpinnerDialog2.setCancelable(false);
		progressSpinnerDialog2.setCanceledOnTouchOutside(false);
		Window window = progressSpinnerDialog2.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.setBackgroundDrawable(new ColorDrawable(0x66000000));
		progressSpinnerDialog2.show();
	}
	public void dismissProgressDialog2() {
		if (progressSpinnerDialog2 != null)
			progressSpinnerDialog2.dismiss();
	}
	public void dismissProgressDialog() {
		if (progressSpinnerDialog != null)
			progressSpinnerDialog.dismiss();
	}
	public boolean checkProgressDialogOn() {
		return progressSpinnerDialog != null &&  progressSpinnerDialog.isShowing();
	}

	@Override
	public List<ProgramInfo> getManualScheduledRecordingList() {
            ArrayList<ProgramInfo> temp = new ArrayList<ProgramInfo>();
            
            RecordingInfo[] infosTemp = appDelegate.getListFromEngine();
            
    		if (infosTemp != null) {
                for (RecordingInfo info : infosTemp) {
                        ProgramInfo programInfo = new ProgramInfo();
                        programInfo.endDate = new Date(info.start.getTime() + info.duration*1000L);
                        programInfo.programDescription = " ";
                        programInfo.startDate = info.start;

                        if (info.metadata != null && info.metadata.length() > 0) {
	                        String[] metadatas = info.metadata.split("\n", 5);

	                        if (metadatas.length >= 4 && metadatas[0].equals("manual_rec")) {
	                            programInfo.programName = metadatas[3];
	                            programInfo.channelName = metadatas[2];
	                                
	                            if (info.status == 0) {
	                                if (info.week != null) {
	                                	programInfo.week = info.week;
	                                }
	                                temp.add(programInfo);
	                            }
	                        }
                        }
                }
                return temp;
            }
            return null;

        }
	
	@Override
	public Map<String, ProgramInfo> getManualScheduledRecordingRepeatList() {
		return manualListWithRepeat;
	}
	
	HashMap<String, ProgramInfo> manualListWithRepeat;
	public class APInfoAdapter extends ArrayAdapter<TvnbAPInfo> {
		public class Holder {
			public TextView ssid;
			public ImageView lock;
			public RadioButton radio;
		}

		private ListView listView;

		public APInfoAdapter(final Context context, List<TvnbAPInfo> item, ListView lv) {
			super(context, BNResourceManager.getLayout("listitem_ap"), item);
			listView = lv;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				v = getLayoutInflater().inflate(
						BNResourceManager.getLayout("listitem_ap"), null);
				Holder holder = new Holder();
				holder.ssid = (TextView) v
						.findViewById(BNResourceManager.getId("ssid"));
				holder.lock = (ImageView) v
						.findViewById(BNResourceManager.getId("lock"));
				holder.radio = (RadioButton) v
						.findViewById(BNResourceManager.getId("radio"));
				v.setTag(holder);
			}

			TvnbAPInfo item = getItem(position);

			boolean select = (listView.getCheckedItemPosition() == position) ? true
					: false;

			Holder holder = (Holder) v.getTag();

			holder.ssid.setText(item.Ssid);
			holder.lock
					.setVisibility(item.Encryption == 0 ? View.GONE : View.VISIBLE);
			if (holder.radio.isChecked() != select) {
				holder.radio.setChecked(select);
			}
			v.setBackgroundResource(select ? rcache.resDrawableDlgBgList
					: rcache.resDrawableChannelListviewCellBackground);

			return v;
		}
	}

}
