package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlavo.brengine.BREngine;
import com.fenlavo.brengine.subtitle.SubtitleSelection;

import java.io.File;
import java.util.List;
import java.util.Queue;
import kr.co.brivivex.baristar.listview.BNBaseAdapter;
import kr.co.brivivex.baristar.ui.BNFragment;
import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.constants.Constants;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.TvnbChannel;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.RootFragmentActivity;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.MultiAudio;

public class MoviePlayerFragment extends BNFragment {

    private static final String TAG = MoviePlayerFragment.class.getSimpleName();

    public ImageView overlayScheduleRecImage;
    private ImageButton overlayHDMIBtn;
    public boolean isScheduleRecording = false;
    public boolean isSDCardMounted = false;
    private BREngine engine;
    private AppDelegate appDelegate;
    private Queue<Integer> serviceIdQueue;


    class CheckSDCardMounted extends AsyncTask<Void, Void, Void> {
        
    	@Override
        protected Void doInBackground(final Void... params) {
        	Log.e("CheckSDCardMounted", "=+++++++++++++++++++++++++++++AsyncTaskCalled+++++++++++++++++++++++++++++++=");
        	           	
        	if (!isSDCardMounted) {
            	
        		String temp = PreferenceManager.getDefaultSharedPreferences(
        				getActivity()).getString("Storage",
        				"");
        		
        		// For DVBT-PHWF
        		if(Constants.getPackageId() == (Constants.PACKAGE_ID.EU_DVBT_WIFI))
        		{
        			if (!temp.equals(Environment.getExternalStorageDirectory()
        					.getAbsolutePath() + File.separator + "TivizenRecord")) {
        				if (Build.VERSION.SDK_INT < 21) {

        					String state = Environment.getStorageState(new File(
        							temp));
        					Log.d(TAG,
        							"+++++++++++++++++++++state = " + state
        									+ "++++++++++++++++++++++++++++");
        					String dirPath = PreferenceManager
        							.getDefaultSharedPreferences(getActivity())
        							.getString("Storage", "");
        					Log.i(TAG, "dirPath = " + dirPath);

        					if (!dirPath.equals(Environment
        							.getExternalStorageDirectory()
        							.getAbsolutePath()
        							+ File.separator
        							+ "TivizenRecord")) {
        						if (state.equals("mounted")) {
        							Log.i("TAG", "ismounted++++++++++++++++++++++++++++++++++++++++"
        											+ state);
        							setSDCardPath();
        						}

        					}
        				}

        				// setSDCardPath를 위한 부분 (SDK Lollipop 이상)
        				else if (Build.VERSION.SDK_INT >= 21) {
        					String state = Environment
        							.getExternalStorageState(new File(temp));
        					Log.d(TAG,
        							"+++++++++++++++++++++state = " + state
        									+ "++++++++++++++++++++++++++++");

        					if (state.equals("mounted")) {
        						Log.i("TAG", "ismounted++++++++++++++++++++++++++++++++++++++++"
        										+ state);
        						setSDCardPath();
        					}
        				}
        			}
        		}
        		// For DVBT-USB
        		else if(Constants.getPackageId() == (Constants.PACKAGE_ID.EU_DVBT_USB))
        		{
        			if (!temp.equals(Environment.getExternalStorageDirectory()
        					.getAbsolutePath() + File.separator + "TivizentRecord")) {
        				if (Build.VERSION.SDK_INT < 21) {

        					String state = Environment.getStorageState(new File(
        							temp));
        					Log.d(TAG,
        							"+++++++++++++++++++++state = " + state
        									+ "++++++++++++++++++++++++++++");
        					String dirPath = PreferenceManager
        							.getDefaultSharedPreferences(getActivity())
        							.getString("Storage", "");
        					Log.i(TAG, "dirPath = " + dirPath);

        					if (!dirPath.equals(Environment
        							.getExternalStorageDirectory()
        							.getAbsolutePath()
        							+ File.separator
        							+ "TivizentRecord")) {
        						if (state.equals("mounted")) {
        							Log.i("TAG", "ismounted++++++++++++++++++++++++++++++++++++++++"
        											+ state);
        							setSDCardPath();
        						}

        					}
        				}

        				// setSDCardPath를 위한 부분 (SDK Lollipop 이상)
        				else if (Build.VERSION.SDK_INT >= 21) {
        					String state = Environment
        							.getExternalStorageState(new File(temp));
        					Log.d(TAG,
        							"+++++++++++++++++++++state = " + state
        									+ "++++++++++++++++++++++++++++");

        					if (state.equals("mounted")) {
        						Log.i("TAG", "ismounted++++++++++++++++++++++++++++++++++++++++"
        										+ state);
        						setSDCardPath();
        					}
        				}
        			}
        		}
			}
        	
        	return null;
        }
        //end of doInBackground

    }
	class CheckScheduleRecordFinishedRunnable implements Runnable {

		public void run() {
            while (!Thread.interrupted()) {
                try {

                    Thread.sleep(1000);

                } catch (final InterruptedException e) {

                    e.printStackTrace();

                    Thread.currentThread().interrupt();

                    mParentActivity
                            .stopNotify(0);
                    mParentActivity
                            .stopNotify(1);
                    appDelegate.exitProgramNormally();
                    mParentActivity.terminate();
                    return;
                }

				/* start of schedule record check */

                boolean scheduled = engine.isRecording();

                if (scheduled && !isPreparingPlay()) {
					/* if recording time */
                    // if PVR or leo video play
                    if (appDelegate.getSelectedPlayType() == 3
                            || appDelegate.isLeoStoragePlaying()) {
                        getActivity().runOnUiThread(new Runnable() {

                            public void run() {
                                overlayScheduleRecImage
                                        .setVisibility(View.GONE);
                            }
                        });
                    }
                    // no leo video play
                    else {
                        if (overlayScheduleRecImage.getVisibility() == View.GONE) {
                            getActivity().runOnUiThread(new Runnable() {

                                public void run() {
                                    overlayScheduleRecImage
                                            .setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                } else {
					/* if not recording time */

                    if (mParentActivity.checkProgressDialogOn()) {
                        getActivity().runOnUiThread(new Runnable() {

                            public void run() {
                                mParentActivity.dismissProgressDialog();
                            }
                        });
                    }

                    if (overlayScheduleRecImage.getVisibility() == View.VISIBLE) {
                        getActivity().runOnUiThread(new Runnable() {

                            public void run() {
                                overlayScheduleRecImage
                                        .setVisibility(View.GONE);
                            }
                        });
                    }

                    isScheduleRecording = false;

                }

				/* end of schedule record check */

				/* start of HDMI check */
                boolean isHDMIOn = engine.getHDMIout();

                if (isHDMIOn) {

                    getActivity().runOnUiThread(new Runnable() {

                        public void run() {

                            overlayHDMIBtn.setImageResource(BNResourceManager
                                    .getDrawable("hdmi_on"));

                            mParentActivity.setMenuItemHDMIIcon(true);
                        }
                    });

                } else {
                    getActivity().runOnUiThread(new Runnable() {

                        public void run() {

                            overlayHDMIBtn.setImageResource(BNResourceManager
                                    .getDrawable("hdmi_off"));

                            mParentActivity.setMenuItemHDMIIcon(false);
                        }
                    });
                }

                if (appDelegate.getSelectedPlayType() == 3) {
                    mParentActivity.setMenuItemHDMIEnable(false);
                } else {
                    mParentActivity.setMenuItemHDMIEnable(true);
                }

				/* end of HDMI check */
            }

        }
    }

    public class EpgUpdaterThread extends Thread {

        public boolean done;
        public long interval;

        public EpgUpdaterThread(long interval) {
            this.interval = interval;
        }

        @Override
        public void run() {
            BNLogger.w("DEBUG", "EpgUpdaterThread/START");
            while (!done && !Thread.interrupted()) {
                try {
                    update();
                    Thread.sleep(interval);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
            BNLogger.w("DEBUG", "EpgUpdaterThread/DONE");
        }

        // retrieves the EPG program list for every queued service id
        public void update() throws InterruptedException {
            while (serviceIdQueue.size() > 0) {
                int serviceId = serviceIdQueue.remove();
                try {
                    BNLogger.w("DEBUG", "SERVICE ID : %d", serviceId);
                    if (!appDelegate.retrieveEpgProgramListByService(serviceId)) {
                        BNLogger.e(TAG, "{SERVICE ID: %d} retrieving epg program list was failed.",
                                serviceId);
                    }
                } catch (Exception e) {
                    BNLogger.e("DEBUG", "retrieveEpgProgramList/ERROR:%s", e);
                }
                epgProgramInfoUpdated = true;
                Thread.sleep(500);
            }
        }
    }

    private RootFragmentActivity mParentActivity;

    private FrameLayout mChannelSplashView;
    private boolean epgProgramInfoUpdated;

    private final class MoviePlayerGestureListener implements GestureDetector.OnGestureListener {

        public boolean onFling(MotionEvent e1, MotionEvent e2, float vX,
                               float vY) {
            BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0].getMethodName());

            return false;
        }

        public boolean onDown(MotionEvent e) {
            return false;
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        public void onLongPress(MotionEvent e) {
        }

        public void onShowPress(MotionEvent e) {
        }

        public boolean onSingleTapUp(MotionEvent e) {
            if (mChannelSplashView.getVisibility() == View.VISIBLE) return false;

            if (!appDelegate.isLargeScreen(getActivity())) {
                if (mOverlayInfoView.getVisibility() == View.GONE) {
                    showOSD();
                    setRecordTextAreaPosition(2);
                    handleRemoveOSDMsgStart();
                } else {
                    handleRemoveOSDMsgStop();
                    hideOSD();
                    setRecordTextAreaPosition(1);
                }

            } else {
                if (!mParentActivity.isFullscreen()) {
                    if (!appDelegate.isEditMode())
                        mParentActivity.setFullscreenPlayer(true);
                } else {
                    if (mOverlayInfoView.getVisibility() == View.GONE)
                        showOSDForAWhile();
                    else
                        cancelShowingOSD();
                }
            }
            return false;

        }

    }

    private RelativeLayout mOverlayInfoView;

    public static enum SIZE_MODE {
        ASPECT_FIT, SCREEN_FIT
    }

    public class MultiLangItemAdapter extends ArrayAdapter<Integer> {

        private int layout = BNResourceManager
                .getLayout("listitem_multilang_radio");

        private LayoutInflater inflater;

        public MultiLangItemAdapter(final Context context,
                                    final List<Integer> Items) {
            super(context, BNResourceManager.getLayout(
                    "listitem_multilang_radio"), Items);
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View convertView,
                            final ViewGroup parent) {

            View v = convertView;

            if (v == null) {
                v = inflater.inflate(layout, null);
            }

            final int selectedLangCode = engine.getMultiSoundLang();
            final Integer code = getItem(position);
            final TextView tv = (TextView) v.findViewById(BNResourceManager
                    .getId("text"));
            final RadioButton rb = (RadioButton) v
                    .findViewById(BNResourceManager.getId("radio"));

            rb.setFocusable(false);
            rb.setFocusableInTouchMode(false);
            rb.setClickable(false);

            final String enc = MultiAudio.getAudioEnc(code);
            tv.setText(MultiAudio.getEncodeDisplayName(mParentActivity, enc));

            rb.setChecked(selectedLangCode == code);

            return v;
        }
    }

    public static class OverLayChannelListHolder {
        public TextView channelName;
        public FrameLayout overlayChannelCell;
    }

    public class OverlayChannelListAdapter extends
            BNBaseAdapter<TvnbChannel> {

        public OverlayChannelListAdapter(Context context, int cellResId) {
            super(context, cellResId);
        }

        @Override
        public View getView(int index, View cell, ViewGroup parent) {

            OverLayChannelListHolder holder = null;
            if (cell == null) {
                cell = mInflater.inflate(mLayout, null);
                holder = new OverLayChannelListHolder();
                holder.overlayChannelCell = (FrameLayout) cell
                        .findViewById(BNResourceManager.getId("overlayChannelCell"));
                holder.channelName = (TextView) cell.findViewById(BNResourceManager.getId("overlay_channel_name"));
                cell.setTag(holder);
            } else {
                holder = (OverLayChannelListHolder) cell.getTag();
            }
            if (appDelegate.getSelectedPlayType() == appDelegate
                    .getSelectedTabType()) {

                if (index == appDelegate.getCurrentChIndex()) {
                    holder.channelName.setTextColor(appDelegate.getResources()
                            .getColor(BNResourceManager.getColor("C_White")));
                    holder.overlayChannelCell.setBackgroundResource(BNResourceManager
                            .getColor("C_Orange3"));
                } else {
                    holder.channelName.setTextColor(appDelegate.getResources()
                            .getColor(BNResourceManager.getColor("C_Orange1")));
                    holder.overlayChannelCell.setBackgroundResource(BNResourceManager
                            .getColor("C_Transparent"));
                }
            } else {

                holder.channelName.setTextColor(appDelegate.getResources().getColor(
                        BNResourceManager.getColor("C_Orange1")));
                holder.overlayChannelCell.setBackgroundResource(BNResourceManager
                        .getColor("C_Transparent"));

            }
            holder.channelName.setText(getItem(index).getName());
            return cell;
        }
    }

    public class SubtitleListAdapter extends ArrayAdapter<SubtitleSelection> {

        private int layout = BNResourceManager.getLayout("listitem_subtitle");

        private LayoutInflater inflater;

        public SubtitleListAdapter(final Context context, final List<SubtitleSelection> Items) {
            super(context, BNResourceManager.getLayout("listitem_subtitle"), Items);
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

            View v = convertView;

            String enc = "";
            if (v == null) {
                v = inflater.inflate(layout, null);
            }

            final TextView tv = (TextView) v.findViewById(BNResourceManager.getId("subtitle_text"));
            final RadioButton rb = (RadioButton) v.findViewById(BNResourceManager.getId("subtitle_radio"));
            final TextView tv2 = (TextView) v.findViewById(BNResourceManager.getId("subtitle_text2"));

            rb.setFocusable(false);
            rb.setFocusableInTouchMode(false);
            rb.setClickable(false);

            if (position == 0) { // off
                enc = " Off";

                tv.setText(enc);
                tv2.setVisibility(View.GONE);

                if (engine.getEnableSubtitle()) {
                    rb.setChecked(false);
                } else {
                    rb.setChecked(true);
                }
            } else {
                final byte[] code = getItem(position).m_langCode;
                final byte type = getItem(position).m_type;

                for (byte aCode : code) {
                    enc = enc + Character.toString((char) aCode);
                }

                enc = " " + MultiAudio.getEncodeDisplayName(mParentActivity, enc);

                tv.setText(enc);

                switch (type) {
                    case 16:
                        enc = "";
                        break;
                    case 17:
                        enc = " " + getString(BNResourceManager.getString("caption_subtitle_type_4_3"));
                        break;
                    case 18:
                        enc = " " + getString(BNResourceManager.getString("caption_subtitle_type_16_9"));
                        break;
                    case 19:
                        enc = " " + getString(BNResourceManager.getString("caption_subtitle_type_2_21"));
                        break;
                    case 20:
                        enc = " " + getString(BNResourceManager.getString("caption_subtitle_type_hd"));
                        break;
                    case 21:
                        enc = " " + getString(BNResourceManager.getString("caption_subtitle_type_3d_hd"));
                        break;

                    case 32:
                        enc = " " + getString(BNResourceManager.getString("caption_subtitle_type_hearing_impaired"));
                        break;
                    case 33:
                        enc = " " + getString(BNResourceManager.getString("caption_subtitle_type_hearing_impaired_4_3"));
                        break;
                    case 34:
                        enc = " " + getString(BNResourceManager.getString("caption_subtitle_type_hearing_impaired_16_9"));
                        break;
                    case 35:
                        enc = " " + getString(BNResourceManager.getString("caption_subtitle_type_hearing_impaired_2_21"));
                        break;
                    case 36:
                        enc = " " + getString(BNResourceManager.getString("caption_subtitle_type_hearing_impaired_hd"));
                        break;
                    case 37:
                        enc = " " + getString(BNResourceManager.getString("caption_subtitle_type_hearing_impaired_3d_hd"));
                        break;

                    default:
                        break;
                }

                if (enc.equals("")) {
                    tv2.setVisibility(View.GONE);
                } else {
                    tv2.setVisibility(View.VISIBLE);
                    tv2.setText(enc);
                }

                // set radio button
                final SubtitleSelection selection = new SubtitleSelection();
                selection.setSelection(code, type);

                SubtitleSelection selection2 = engine.getSubtitleSelection();

                if (engine.getEnableSubtitle() == false) {
                    rb.setChecked(false);
                } else if (selection.m_langCode == null || selection2.m_langCode == null) { // avoid
                    // NPE
                    return v;
                } else {
                    String select_str = "";
                    String select2_str = "";

                    for (byte aCode : selection.m_langCode) {
                        select_str = select_str + Character.toString((char) aCode);
                    }

                    for (byte aCode : selection2.m_langCode) {
                        select2_str = select2_str + Character.toString((char) aCode);
                    }

                    if (select_str.equals(select2_str)) {
                        if (selection.m_type == selection2.m_type) {
                            rb.setChecked(true);
                        } else {
                            rb.setChecked(false);

                        }
                    } else {
                        rb.setChecked(false);
                    }
                }
            }

            return v;
        }
    }
	
	public enum StopRecordDialogOption
	{
		Vanilla,FromChannelEdit, FromSelectCountry, FromAppendScan, FromManualScan, FromBackKey , FromTimeShift
	}
}
