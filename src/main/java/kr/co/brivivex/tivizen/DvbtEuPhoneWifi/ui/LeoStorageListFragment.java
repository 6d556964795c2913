/*
 * Shows the recorded files as a list that the user can play in the movie player, open for a
 * description, or delete while in edit mode. onCreateView refreshes the application's recording
 * list, looks up the views, registers a broadcast receiver and handlers, then prepareToLoad
 * restores the last clicked position and reloadData filters and sorts the recordings into the
 * adapter. A row click stops what is playing, switches the engine's stream mode if needed, seeks
 * to a saved resume point and starts playback after a delay. Edit mode is shared through
 * appDelegate and the channel list fragment, and it changes which row buttons the adapter draws.
 * The receiver registered in retrieveUIObjRefs is unregistered in onDestroyView, so those two must
 * stay paired.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlavo.brengine.BREngine;
import com.fenlavo.brengine.scheduledrecording.RecordingInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import kr.co.brivivex.baristar.listview.BNBaseAdapter;
import kr.co.brivivex.baristar.ui.BNFragment;
import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.RootFragmentActivity;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.Util;

public class LeoStorageListFragment extends BNFragment
{
    /**
     * Log tag for BNLogger calls in the adapter.
     */
    private static final String TAG = LeoStorageListFragment.class.getSimpleName();
    /**
     * Item ids that onCreateOptionsMenu looks up with findItem: on screens that are not large,
     * delete is shown and the other two are hidden.
     */
    private final static int MENU_SCAN_CHANNEL     = 0;
    private final static int MENU_DETAIL_SETTING   = 1;
    private final static int MENU_DELETE           = 2;
    private View mRootView           = null;
    private RootFragmentActivity mParentActivity    = null;
    private AppDelegate          appDelegate        = null;
    private BREngine engine;
    private RelativeLayout       mController        = null;

    private LinearLayout        mEditCompleteLayout    = null;
    private TextView            mEditCompleteTxt   = null;
    private ListView            mListView          = null;
    private LeoStorageListAdapter mAdapter         = null;
    /**
     * Restored from the "leoPosition" preference in prepareToLoad and overwritten on each row
     * click.
     */
    private int selectedPos                        = 0;
    /**
     * Read by the adapter's getView to show delete buttons and hide description buttons, and by
     * the back button, which does nothing while it is true.
     */
    private boolean isEditMode = false;
    private BroadcastReceiver mReceiver;
    private ImageButton mBackButton              = null;

    /**
     * Filtered and sorted list that the adapter shows; the click handler indexes it with the list
     * position, which matches because reloadData hands this same list to the adapter.
     */
    private ArrayList<RecordingInfo> mRecordingInfoList = null;
    /**
     * Raw array from appDelegate before entries with no recorded duration are dropped.
     */
    private RecordingInfo[] mRecordingInfoTempList = null;

    /**
     * initLayout must run before prepareToLoad, because reloadData uses the adapter and list view
     * it creates, and the recording list is refreshed first so that reloadData reads current data.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRootView = inflater.inflate(BNResourceManager.getLayout("fragment_leo_storage"), null);
        mParentActivity = (RootFragmentActivity) getActivity();
        appDelegate = (AppDelegate) mParentActivity.getApplicationContext();
        engine = appDelegate.getTvnbEngine();
        appDelegate.refreshScheduledRecFileList();
        initLayout();
        prepareToLoad();
        setHasOptionsMenu(true);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this fragment instance across activity recreation such as a configuration change.
        setRetainInstance(true);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Looks up the views and registers their handlers.
     */
    public void initLayout() {
        // Views must be looked up first, since the handlers attach to the fields filled here.
        retrieveUIObjRefs();
        registerUIActionHandler();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Only on screens that are not large: the delete item is shown, and it is disabled when
        // the filtered list is empty (size 0), so there is nothing to delete.
        if (!appDelegate.isLargeScreen(mParentActivity))
        {
            MenuItem item = (MenuItem) menu.findItem(MENU_DELETE);
            if(item != null) {
                item.setVisible(true);
                item.setIcon(BNResourceManager.getDrawable("options_menu_delete"));
                item.setTitle(getString(BNResourceManager.getString("caption_delete_files")));

                if (mRecordingInfoList.size() <= 0)
                {
                    item.setEnabled(false);
                }
            }

            item = (MenuItem) menu.findItem(MENU_SCAN_CHANNEL);
            if (item != null) {
                item.setVisible(false);
            }

            item = (MenuItem) menu.findItem(MENU_DETAIL_SETTING);
            if (item != null) {
                item.setVisible(false);
            }
        }
    }

    public void retrieveUIObjRefs() {
        mController = (RelativeLayout)mRootView.findViewById(BNResourceManager.getId("controller_leo"));
        mEditCompleteLayout = (LinearLayout)mRootView.findViewById(BNResourceManager.getId("leo_edit_complete_area"));
        mEditCompleteTxt = (TextView)mRootView.findViewById(BNResourceManager.getId("leo_edit_complete_text"));
        mListView = (ListView) mRootView.findViewById(BNResourceManager.getId("list_view_leo"));
        // Single choice mode gives getView a checked position to highlight one row.
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mAdapter = new LeoStorageListAdapter(mParentActivity, BNResourceManager.getLayout("cell_file_rec"));
        mBackButton = (ImageButton) mRootView.findViewById(BNResourceManager.getId("btn_back_leo"));
        mBackButton.setBackgroundColor(Color.TRANSPARENT);
        // A list change refreshes the application's recording list before reloadData reads it; the
        // edit-mode action turns edit mode on.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("SCHEDULED_RECORDING_LIST_CHANGED")) {
                    appDelegate.refreshScheduledRecFileList();
                    reloadData();
                } else if (action.equals("EDITMODE_CALLED_ON_LEO")){
                    setLeoFileEditMode(true);
                }
            }
        };
        IntentFilter filter = new IntentFilter("SCHEDULED_RECORDING_LIST_CHANGED");
        filter.addAction("EDITMODE_CALLED_ON_LEO");
        // Registered on the activity, not the fragment, so it outlives the view until
        // onDestroyView unregisters it.
        mParentActivity.registerReceiver(mReceiver, filter);
    }

    /**
     * Pushes the flag to appDelegate and the channel list fragment, swaps the control bars, then
     * reloads the adapter so every row redraws its delete and description buttons.
     */
    public void setLeoFileEditMode (boolean editmode){
        isEditMode = editmode;
        appDelegate.setLeoEditMode(editmode);
        mParentActivity.getMContentView().getChannelListFragment().setOrientationModeByEditMode(isEditMode);

        setLeoViewsVisibilityStatus(isEditMode);
        mAdapter.reloadData();
    }
    /**
     * On screens that are not large the player view is hidden during edit mode; on every screen
     * the controller and the edit-complete bar swap visibility.
     */
    private void setLeoViewsVisibilityStatus(boolean isEditMode){
        if (!appDelegate.isLargeScreen(getActivity())) {
            if (isEditMode) {
                getActivity().findViewById(BNResourceManager.getId("movie_player_view")).setVisibility(View.GONE);
            } else {
                getActivity().findViewById(BNResourceManager.getId("movie_player_view")).setVisibility(View.VISIBLE);
            }
        }

        if(isEditMode) {
            mController.setVisibility(View.GONE);
            mEditCompleteLayout.setVisibility(View.VISIBLE);
        } else {
            mController.setVisibility(View.VISIBLE);
            mEditCompleteLayout.setVisibility(View.GONE);
        }
    }
    public boolean isEditMode() {
        return isEditMode;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void registerUIActionHandler() {
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button only works outside edit mode; it marks storage as no longer
                // showing, flags an EPG back, pops this fragment and refreshes the action bar.
                if (isEditMode == false) {
                    isEditMode = false;
                    appDelegate.setLeoStorageShowing(false);
                    appDelegate.setIsEpgBack(true);
                    navigationFragment.popFragment(true);
                    mParentActivity.refreshActionBar();
                }
            }
        });

        // Any touch event on the text, not only a tap, ends edit mode.
        mEditCompleteTxt.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setLeoFileEditMode(false);
                return true;    // consume the touch
            }
        });

        mListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //Turn off HDMI mode if playing recorded file as HDMI output mode
                if (engine.getHDMIout())
                {
                    mParentActivity.getMoviePlayerFragment().hideHDMILogo();
                    engine.setHDMIout(false);
                }

                // The position is stored under "leoPosition" so that prepareToLoad restores it the
                // next time the view is created.
                selectedPos = position;
                SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(mParentActivity);
                preference.edit().putInt("leoPosition", position).commit();
                // While a recording runs, the stop-record dialog opens with this position instead
                // of playing; while the player is still preparing, the click is ignored.
                if (mParentActivity.getMoviePlayerFragment().isRecording())  //Already recording
                {
                    mParentActivity.getMoviePlayerFragment().showStopRecordDlg(null, false, position, MoviePlayerFragment.StopRecordDialogOption.Vanilla);
                } else if (!mParentActivity.getMoviePlayerFragment().isPreparingPlay()) {

                    // If a stored file is already playing, its elapsed count is saved under that
                    // recording's id so that selecting it again can resume.
                    if (appDelegate.isLeoStoragePlaying()) {
                        if (mParentActivity.getMoviePlayerFragment().leoStorageVideoStarted) {
                            mParentActivity.getMoviePlayerFragment().leoStorageVideoStarted = false;
                        }
                        SharedPreferences.Editor editor = preference.edit();
                        if (appDelegate.getCurrentLeoPlayingRecordingInfo() != null) {
                            String key = appDelegate.getCurrentLeoPlayingRecordingInfo().id;
                            editor.putInt(key, (int) mParentActivity.getMoviePlayerFragment().getLeoTimeCount());
                            editor.commit();
                        }
                    }
                    mParentActivity.getMoviePlayerFragment().overlayScheduleRecImage.setVisibility(View.GONE);
                    // Handler created on the UI thread; the delayed stops and the playback start
                    // below run on it in time order.
                    final Handler handler  = new  Handler();
                    mParentActivity.getMoviePlayerFragment().removePlayerEventHandler();
                    mParentActivity.getMoviePlayerFragment().addPlayEventHandler();
                    // Outside SB remote mode, recorded-file play is stopped unless in SB main
                    // mode, the current file index is cleared, and the engine is switched to
                    // stream mode 3 with the mode flags updated.
                    if (!appDelegate.isSBRemote())  {
                        if (!appDelegate.isSBMain()) {
                            mParentActivity.getMoviePlayerFragment().stopRecordedFilePlay();
                            appDelegate.setCurrentFlIndex(-1);
                        }
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                mParentActivity.getMoviePlayerFragment().engineStop(false);
                            }
                        }, 400);

                        appDelegate.setAirPlaymode(false);
                        appDelegate.setIsSBRemote(true);
                        engine.switchStreamMode(3);
                        appDelegate.setIsSBMain(false);
                    }
                    // In every case an engine stop runs 400 ms later, before playback starts at
                    // 1000 ms below.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            mParentActivity.getMoviePlayerFragment().engineStop(false);
                        }
                    }, 400);

                    mParentActivity.getMoviePlayerFragment().setLeoPlayingModeVisibility();
                    mParentActivity.getMoviePlayerFragment().setVisibilityGroup(View.GONE);
                    mParentActivity.getMoviePlayerFragment().hideOSD();

                    // Type comes from the metadata split on newlines into at most 5 fields: for
                    // manual_rec or epg_rec it is field 1, otherwise field 0; fewer than 4 fields
                    // gives "unknown". Example: "epg_rec\naudio\nCh\nProg\nDesc" gives "audio".
                    final RecordingInfo selectedInfo = mRecordingInfoList.get(position);
                    int alreadyPlayedTime = preference.getInt(selectedInfo.id, 0);
                    String type = "unknown";
                    if (selectedInfo.metadata != null) {
                        String[] temp = selectedInfo.metadata.split("\n", 5);
                        if (temp != null && temp.length >= 4) {
                            if (temp[0].equals("manual_rec") || temp[0].equals("epg_rec"))
                                type = temp[1];
                            else
                                type = temp[0];
                        }
                        else
                            type = "unknown";
                    }

                    // resolve the combined play type to radio (2) or TV (1)
                    if (appDelegate.getSelectedPlayType() == 3) {
                        if(type.equals("audio"))
                            appDelegate.setSelectedPlayType(2);
                        else
                            appDelegate.setSelectedPlayType(1);
                    }
                    // Recorded length in milliseconds. Resume happens only if the saved time is
                    // above 0 and more than 2 s before the end. The engine position is per mille:
                    // 30000 ms saved of 600000 gives 30000 / 600000 * 1000 = 50.
                    int seekTime_max = (int) (selectedInfo.recEnd.getTime() - selectedInfo.recStart.getTime());
                    if (alreadyPlayedTime > 0 && alreadyPlayedTime < seekTime_max - 2000) {
                        mParentActivity.getMoviePlayerFragment().setLeoTimeCount(alreadyPlayedTime);
                        float seekTime_f = alreadyPlayedTime / (float) seekTime_max * 1000;
                        int seekTime_int = (int) seekTime_f;
                        engine.setRecordingFilePosition(seekTime_int);
                    } else {
                        // No saved time, or a time too close to the end, restarts from the
                        // beginning and zeroes the time count.
                        engine.setRecordingFilePosition(0);
                        mParentActivity.getMoviePlayerFragment().setLeoTimeCount(0);
                    }
                    mParentActivity.getMoviePlayerFragment().resetIplateStartTime();
                    // Flag set before the delayed start, so a quick second click takes the
                    // already-playing branch and saves the elapsed count.
                    appDelegate.setLeoStoragePlaying(true);
                    if (selectedInfo != null) {
                        // Playback starts 1000 ms later, after the 400 ms stops; the current
                        // recording is recorded and buffering is marked just before play, while
                        // the tune timeout timer starts at once.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                engine.playRecordingFile(selectedInfo);
                                appDelegate.setCurrentLeoPlayingRecordingInfo(selectedInfo);
                                mParentActivity.getMoviePlayerFragment().markBufferingStarted();
                                engine.play();
                            }
                        }, 1000);

                        mParentActivity.getMoviePlayerFragment().postTuneTimeoutTimerStart();
                    }
                    // Redraws rows so the newly checked position gets the highlight background.
                    mAdapter.reloadData();
                }
            }
        });
    }

    /**
     * Restores the saved click position, then builds the list.
     */
    public void prepareToLoad() {
        final SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(mParentActivity);
        selectedPos = preference.getInt("leoPosition", 0);
        reloadData();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the progress-dialog timeout started by a delete, and unregisters the receiver
        // registered in retrieveUIObjRefs.
        mParentActivity.cancelProgressDialog2Timeout();
        mParentActivity.unregisterReceiver(mReceiver);
    }

    public void updateDisplay() {

    }

    @Override
    public void reloadData() {
        if (mRecordingInfoList == null) {
            mRecordingInfoList = new ArrayList<RecordingInfo>();
        } else {
            mRecordingInfoList.clear();
        }

        mRecordingInfoTempList = appDelegate.getScheduledRecFileList();
        if (mRecordingInfoTempList != null) {
            for (RecordingInfo info : mRecordingInfoTempList)
            {
                // A recording whose recEnd equals recStart, a difference of 0 ms, is left out.
                if (info.recEnd.getTime() - info.recStart.getTime() > 0) {
                    mRecordingInfoList.add(info);
                }
            }

            Comparator<RecordingInfo> comparator = new Comparator<RecordingInfo>() {
                @Override
                public int compare(RecordingInfo info1, RecordingInfo info2) {
                    // Sorting uses the start field, not recStart, which getView displays.
                    Date df1 = info1.start;
                    Date df2 = info2.start;
                    return (df1.compareTo(df2));
                }
            };

            if (mRecordingInfoList != null)
            {
                Collections.sort(mRecordingInfoList, comparator);
            }
        }
        // The adapter is set again on each reload, which rebinds the list view to the refreshed
        // data.
        mAdapter.setArrayList(mRecordingInfoList);
        mListView.setAdapter(mAdapter);
        mAdapter.reloadData();
    }

    public class LeoStorageListAdapter extends BNBaseAdapter<RecordingInfo>
    {
        /**
         * One listener serves every row; it tells buttons apart by view id and reads the row
         * position from the tag that getView sets.
         */
        protected ButtonListener mButtonListener = new ButtonListener(this);
        public final class ButtonListener implements OnClickListener
        {
            public BaseAdapter mAdapter = null;

            public ButtonListener(BaseAdapter adapter)
            {
                mAdapter = adapter;
            }

            @Override
            public void onClick(View v)
            {
                int id = v.getId();
                // The delete asks the engine to remove the file by name and shows a progress
                // dialog with a timeout; the list is not changed here and only updates when
                // reloadData runs, for example on the list-changed broadcast.
                if (id == BNResourceManager.getId("DeleteImgView")) {
                    int position = (Integer) v.getTag();
                    RecordingInfo temp = mArrayList.get(position);
                    if (temp != null) {
                        mParentActivity.showProgressDialog2(mParentActivity);
                        engine.deleteRecordingFileLEO(temp.filename);
                        mParentActivity.startProgressDialog2Timeout();
                    }
                }

                // Metadata fields for recorded entries are kind, type, channel, program and
                // description; missing channel or program fields show the localized unknown
                // caption and an empty description before the description fragment is pushed.
                if (id == BNResourceManager.getId("accesory_view")) {
                    int pos = (Integer) v.getTag();
                    BNLogger.i(TAG, "select accessory view=" + pos );
                    RecordingInfo temp = mArrayList.get(pos);
                    String[] metadatas = temp.metadata.split("\n", 5);
                    if (metadatas != null && metadatas.length > 0 ){
                        String channelName, programName, description;
                        if (metadatas[0].equals("epg_rec") || metadatas[0].equals("manual_rec")) {
                            if (metadatas.length >= 4) {
                                channelName = metadatas[2];
                                programName = metadatas[3];
                                if (metadatas.length >= 5) {
                                    description = metadatas[4];
                                } else {
                                    description = "";
                                }
                            } else {
                                channelName = getString(BNResourceManager.getString("caption_unknown"));
                                programName = getString(BNResourceManager.getString("caption_unknown"));
                                description = "";
                            }
                        } else {
                            channelName = getString(BNResourceManager.getString("caption_unknown"));
                            programName = getString(BNResourceManager.getString("caption_unknown"));
                            description = "";
                        }

                        ScheduledRecordingFileDescriptionFragment fragment = new ScheduledRecordingFileDescriptionFragment(channelName, programName, description);
                        navigationFragment.pushFragment(fragment, true);
                        appDelegate.setIsEpgBack(true);
                        mParentActivity.refreshActionBar();
                    }

                }
            }

        }
        public LeoStorageListAdapter(Context context, int layout)
        {
            super(context, layout);
        }



        /**
         * Every row accepts clicks, including in edit mode.
         */
        public boolean isEnabled(int position)
        {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // View-holder pattern: the row layout is inflated and its views looked up once, then
            // the holder rides in the row's tag for recycled views.
            final LeoStorageListFragment.LeoStorageListAdapter.LeoStorageListViewHolder vh;
            View v = convertView;
            if (v == null) {
                v = mInflater.inflate(mLayout, parent, false);
                vh = new LeoStorageListFragment.LeoStorageListAdapter.LeoStorageListViewHolder();


                vh.channelTypeView = (ImageView) (v.findViewById(BNResourceManager.getId("channel_type")));
                vh.programNameView = (TextView) (v.findViewById(BNResourceManager.getId("ProgramNameTextView")));
                vh.channelNameView = (TextView) (v.findViewById(BNResourceManager.getId("ChannelNameTextView")));
                vh.programTimeView = (TextView) (v.findViewById(BNResourceManager.getId("ProgramTimeTextView")));
                vh.deleteImgView = (ImageView) (v.findViewById(BNResourceManager.getId("DeleteImgView")));
                vh.watchView = (ImageView) (v.findViewById(BNResourceManager.getId("watchView")));
                vh.showDescView = (ImageView) (v.findViewById(BNResourceManager.getId("accesory_view")));
                vh.showDescView.setOnClickListener(mButtonListener);
                vh.deleteImgView.setOnClickListener(mButtonListener);
                v.setTag(vh);
            } else {
                vh = (LeoStorageListFragment.LeoStorageListAdapter.LeoStorageListViewHolder) v.getTag();
            }
            // Tags are reset on every bind because a recycled row may now show a different
            // position.
            vh.showDescView.setTag(position);
            vh.deleteImgView.setTag(position);
            String[] metadatas = null;
            if (((RecordingInfo) getItem(position)).metadata != null && ((RecordingInfo) getItem(position)).metadata.length() > 0 ){
                metadatas = ((RecordingInfo) getItem(position)).metadata.split("\n", 5);
            }
            String channelName, programName, description;
            // Channel and program names are used only when all five fields are present and the
            // entry is manual_rec or epg_rec; otherwise both show the unknown caption.
            if (metadatas != null && metadatas.length > 4)
            {
                if (metadatas[0].equals("manual_rec") || metadatas[0].equals("epg_rec")){
                    channelName = metadatas[2];
                    programName = metadatas[3];
                } else {
                    channelName = getString(BNResourceManager.getString("caption_unknown"));
                    programName = getString(BNResourceManager.getString("caption_unknown"));
                }
            }
            else
            {
                channelName = getString(BNResourceManager.getString("caption_unknown"));
                programName = getString(BNResourceManager.getString("caption_unknown"));
            }
            vh.programNameView.setText(programName);
            vh.channelNameView.setText(channelName);
            // Only epg_rec entries with five fields get a description; manual_rec entries never
            // do, so their description button stays hidden.
            if (metadatas != null && metadatas.length >= 5 )
            {
                if (metadatas[0].equals("manual_rec"))
                    description = null;
                else if (metadatas[0].equals("epg_rec"))
                    description = metadatas[4];
                else
                    description = null;
            }
            else
            {
                description = null;
            }

            // The description button shows only when a non-empty description exists and edit mode
            // is off.
            if (vh.showDescView != null) {
                if (!(description == null || description.length() <= 0)){
                    if (!isEditMode){
                        vh.showDescView.setVisibility(View.VISIBLE);
                        vh.showDescView.setEnabled(true);
                    }else{
                        vh.showDescView.setVisibility(View.GONE);
                    }
                } else {
                    vh.showDescView.setEnabled(false);
                    vh.showDescView.setVisibility(View.GONE);
                }
            }

            vh.watchView.setVisibility(View.GONE);
            String type = " ";

            // When metadatas is non-null, split returned at least one field, so index 0 is always
            // present here.
            if (metadatas != null) {
                if (metadatas[0].equals("manual_rec") || metadatas[0].equals("epg_rec"))
                    type = metadatas.length > 1 ? metadatas[1] : type;
                else
                    type=metadatas[0];
            }

            // Only the type "audio" gets the radio thumbnail; any other value, including the
            // default " ", gets the TV one.
            if (type.equals("audio"))
                vh.channelTypeView.setImageResource(BNResourceManager.getDrawable("thumbnail_radio"));
            else
                vh.channelTypeView.setImageResource(BNResourceManager.getDrawable("thumbnail_tv"));

            // Localized weekday, month, minute and second captions are passed to the date and
            // duration formatters.
            String[] day_of_week = BNResourceManager.localizedStringArray("day_of_week");
            String[] month = BNResourceManager.localizedStringArray("month_of_year");
            String min = mRootView.getResources().getString(BNResourceManager.getString("caption_minute"));
            String sec = mRootView.getResources().getString(BNResourceManager.getString("caption_second"));

            String retDateString = Util.getDateFormatString(((RecordingInfo) getItem(position)).recStart, day_of_week, month);

            // Duration shown is recEnd minus recStart in milliseconds; reloadData keeps only rows
            // where this is positive.
            String mediaDuration = Util.getDurationMSString(((RecordingInfo) getItem(position)).recEnd.getTime()
                    - ((RecordingInfo) getItem(position)).recStart.getTime(), min, sec);

            BNLogger.v(TAG, "retDateString = " + retDateString + ", recStart = " + ((RecordingInfo) getItem(position)).recStart + ", recEnd = " + ((RecordingInfo) getItem(position)).recEnd + ", difference = " + (((RecordingInfo) getItem(position)).recEnd.getTime() - ((RecordingInfo) getItem(position)).recStart.getTime()));
            BNLogger.v(TAG, "startDate = " + ((RecordingInfo) getItem(position)).duration);

            vh.programTimeView.setText(retDateString + "   |   " + mediaDuration);
            // Delete buttons appear only in edit mode.
            vh.deleteImgView.setVisibility(isEditMode == true ? View.VISIBLE : View.GONE);
            // The row at the list view's checked position uses the highlight background; all
            // others use the normal cell background.
            if (position == mListView.getCheckedItemPosition()) {
                v.setBackgroundResource(BNResourceManager.getDrawable("bg_list"));
            } else {
                v.setBackgroundResource(BNResourceManager.getDrawable("channel_listview_cell_background"));
            }

            return v;
        }

        /**
         * Row views cached for one recycled list row.
         */
        public class LeoStorageListViewHolder extends BNBaseAdapter<RecordingInfo>.ViewHolder {
            public ImageView channelTypeView;
            public TextView programNameView;
            public TextView channelNameView;
            public TextView programTimeView;
            public ImageView deleteImgView;
            public ImageView watchView;
            public ImageView showDescView;
        }
    }
}
