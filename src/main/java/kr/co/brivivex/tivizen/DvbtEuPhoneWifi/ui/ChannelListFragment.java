/*
 * Shows the TV and radio channel lists and the recorded-file list in one reorderable list view,
 * swapping between two adapters as the tab changes. Tab type, play type, current indices and edit
 * mode live in the application object, and each adapter's getView reads them again on every
 * redraw, so any change there needs a reload or notify afterwards. Row taps start playback through
 * the parent activity's movie player fragment. Channel edit mode lets rows be hidden, dragged and
 * sorted; OK saves them to the engine and Cancel rebinds the saved list. setChannelEditMode must
 * run before OK or sort, because it captures the playing channel that they later find again in the
 * rebuilt list.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlavo.brengine.BREngine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kr.co.brivivex.baristar.listview.BNBaseAdapter;
import kr.co.brivivex.baristar.ui.BNFragment;
import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.FileProgram;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.FileProgramList;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.TvnbChannel;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.TvnbEpgProgram;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.RootFragmentActivity;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.ThemeAlertDialog;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.Util;

public class ChannelListFragment extends BNFragment {

	/**
	 * Set in onCreate to the newest instance so other code can reach the fragment statically;
	 * nothing here clears it.
	 */
	public static ChannelListFragment currentInstance;

	private static final String TAG = ChannelListFragment.class.getSimpleName();
	/**
	 * Evaluated once, when the class loads: true only if that file exists on external storage.
	 * When true, each new channel row gets an extra text line showing its LCN, signal and sequence
	 * values.
	 */
	private static final boolean DEBUG_SORT = new File(Environment.getExternalStorageDirectory(), "TivizenAndroidPhoneConfiguration/debugsort.txt").exists();

	private AppDelegate appDelegate;

	private Button mLeoStorageBtn;

	/**
	 * True while recorded-file delete mode is on. FileListAdapter reads it to show each row's
	 * delete icon, and reloadData for a channel tab turns it off.
	 */
	private boolean	isFileDeleteMode = false;

	// Refreshes the channel list when the shared frequency changes
	Handler sharedFrequencyChangedHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Acts only on the message code 10241024, and only once the list view exists.
			// mChannelListAdapter is assigned in the same method as mListView, so it is set by
			// then.
			if (msg.what == 10241024 && mListView != null) {
				mChannelListAdapter.notifyDataSetChanged();
			}
		}
	};

	private RootFragmentActivity mParentActivity;

	private View mRootView;
	private LinearLayout mController;

	/**
	 * The single list view shared by both adapters; reloadData, sort and edit code reattach
	 * whichever adapter the tab needs.
	 */
	private ReorderableListView mListView;
	private ChannelListAdapter mChannelListAdapter; 
	private FileListAdapter mFileListAdapter; 
	private LinearLayout 	edit_ok_cancel_area;
	private LinearLayout 	file_edit_complete_area;
	private RelativeLayout controller_file_only;
	private RelativeLayout fileTab;
	private RelativeLayout radioTab;
	private RelativeLayout tvTab;

	private TextView 		txt_tv;
	private TextView 		txt_radio;
	private TextView 		txt_file;
	private TextView 		txt_file_recored_only;

	private ImageView 		tv_select_tab_background;
	private ImageView 		radio_select_tab_background;
	private ImageView 		file_select_tab_background;

	private TextView 		channel_edit_cancel_text;
	private TextView 		channel_edit_ok_text;
	private TextView 		channel_edit_sort_text;
	private TextView 		file_edit_complete_text;
	/**
	 * The fragment's own list of recorded files, refilled from appDelegate.getRecordFileList() on
	 * a file-tab reload and after each delete. It stays null until the file tab is first loaded.
	 */
	private List<FileProgram> fileProgramList;
	private BREngine engine;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0].getMethodName());
		currentInstance = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The cast assumes the host is RootFragmentActivity, which supplies the movie player
		// fragment and the action bar refresh used throughout.
		mParentActivity = (RootFragmentActivity) getActivity();

		mRootView = inflater.inflate(BNResourceManager.getLayout("fragment_channel_list"), null);

		appDelegate = (AppDelegate) mParentActivity.getApplicationContext();
		engine = appDelegate.getTvnbEngine();

		BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0].getMethodName());
		// initLayout must run before prepareToLoad, because reloadData uses the views and adapters
		// that initLayout creates.
		initLayout();
		prepareToLoad();
		return 	mRootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		AppDelegate applicationContext = (AppDelegate) mParentActivity.getApplicationContext();
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The retained instance keeps fields such as fileProgramList and selectedChannel across
		// activity recreation, while onCreateView still rebuilds the views and adapters.
		setRetainInstance(true);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void initLayout(){
		retrieveUIObjRefs();
		registerUIActionHandler();
	}

	/**
	 * Looks up every view, shows the normal controller with both edit bars hidden, and attaches
	 * the channel adapter by default. In recorded-file-only mode it swaps to the file-only
	 * controller, sets both play and tab type to the file tab and loads the files. Only after that
	 * load does it set the current file index to 0.
	 */
	public void retrieveUIObjRefs() {
		mLeoStorageBtn = (Button) mRootView.findViewById(BNResourceManager.getId("leo_storage_btn"));

		mController = (LinearLayout) mRootView.findViewById(BNResourceManager.getId("controller"));
		mController.setVisibility(View.VISIBLE);
		edit_ok_cancel_area = (LinearLayout) mRootView.findViewById(BNResourceManager.getId("edit_ok_cancel_area"));
		edit_ok_cancel_area.setVisibility(View.GONE);
		file_edit_complete_area = (LinearLayout) mRootView.findViewById(BNResourceManager.getId("file_edit_complete_area"));
		file_edit_complete_area.setVisibility(View.GONE);
		controller_file_only = (RelativeLayout) mRootView.findViewById(BNResourceManager.getId("controller_file_only"));
		controller_file_only.setVisibility(View.GONE);	

		txt_tv = (TextView) mRootView.findViewById(BNResourceManager.getId("txt_tv"));
		txt_tv.setText(getString(BNResourceManager.getString("caption_tv")));
		tv_select_tab_background = (ImageView) mRootView.findViewById(BNResourceManager.getId("tv_select_tab_background"));
		
		txt_radio = (TextView) mRootView.findViewById(BNResourceManager.getId("txt_radio"));
		txt_radio.setText(getString(BNResourceManager.getString("caption_radio")));
		radio_select_tab_background = (ImageView) mRootView.findViewById(BNResourceManager.getId("radio_select_tab_background"));
		
		txt_file_recored_only = (TextView) mRootView.findViewById(BNResourceManager.getId("txt_file_recored_only"));
		txt_file_recored_only.setText(getString(BNResourceManager.getString("caption_file")));
		txt_file = (TextView) mRootView.findViewById(BNResourceManager.getId("txt_file"));
		txt_file.setText(getString(BNResourceManager.getString("caption_file")));

		file_select_tab_background = (ImageView) mRootView.findViewById(BNResourceManager.getId("file_select_tab_background"));

		channel_edit_ok_text = (TextView) mRootView.findViewById(BNResourceManager.getId("channel_edit_ok_text"));
		channel_edit_cancel_text = (TextView) mRootView.findViewById(BNResourceManager.getId("channel_edit_cancel_text"));
		channel_edit_sort_text = (TextView) mRootView.findViewById(BNResourceManager.getId("channel_edit_sort_text"));
		file_edit_complete_text = (TextView) mRootView.findViewById(BNResourceManager.getId("file_edit_complete_text"));

		mListView = (ReorderableListView) mRootView.findViewById(BNResourceManager.getId("list_view"));
		mListView.setItemsCanFocus(true);
		// With FOCUS_AFTER_DESCENDANTS the list takes focus only when no row child wants it, so
		// focusable children such as the accessory buttons can receive focus.
		mListView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

		mChannelListAdapter = new ChannelListAdapter(mParentActivity, BNResourceManager.getLayout("cell_channel"));
		mFileListAdapter = new FileListAdapter(mParentActivity, BNResourceManager.getLayout("cell_file_rec"));

		mListView.setAdapter(mChannelListAdapter); 
		mChannelListAdapter.reloadData();

		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		if(appDelegate.isRecodedFileOnly()){
			controller_file_only.setVisibility(View.VISIBLE);
			mController.setVisibility(View.GONE);
			appDelegate.setSelectedPlayType(AppDelegate.FILE_TAB_SELECTED);
			appDelegate.setSelectedTabType(AppDelegate.FILE_TAB_SELECTED);
			reloadData(AppDelegate.FILE_TAB_SELECTED);
			appDelegate.setCurrentFlIndex(0);
		}
	}


	public void registerUIActionHandler() {

		// Each tab handler reloads only when that tab's highlight is hidden. setChannelSelect
		// makes the selected tab's highlight VISIBLE, so tapping the tab already shown does
		// nothing.
		txt_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(tv_select_tab_background.getVisibility() != View.VISIBLE){
					reloadData(AppDelegate.VIDEO_TAB_SELECTED);
				}
			}
		});
		txt_radio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(radio_select_tab_background.getVisibility() != View.VISIBLE){
					reloadData(AppDelegate.RADIO_TAB_SELECTED);				
				}
			}
		});
		txt_file.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(file_select_tab_background.getVisibility() != View.VISIBLE){
					reloadData(AppDelegate.FILE_TAB_SELECTED);
				}
			}
		});

		channel_edit_ok_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After saving, the player's overlay channel list is refreshed so it shows the new
				// order and visibility. Resetting count lets the next sort session record its own
				// starting mode.
				setChannelEdit(true);
				mParentActivity.getMoviePlayerFragment().refreshOverlayChannelList();
				count = 0;
			}
		});

		channel_edit_cancel_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setChannelEdit(false);
				count = 0;
			}
		});

		channel_edit_sort_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap applies the sort type stored in appDelegate and then advances it. The
				// first tap since the last OK or Cancel records that type in
				// previousChannelSortMode.
				sortChannelList(appDelegate.getCurrentChannelSortType());

				if (count==0){
					previousChannelSortMode = appDelegate.getCurrentChannelSortType();
					count++;
				}

			}
		});

		file_edit_complete_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setFileEdit(false);
			}
		});

		final Runnable checkTimeshiftEnable;
		checkTimeshiftEnable = new Runnable() {
			@Override
			public void run() {
			}
		};

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int pos, long id) {
				// On the file tab, a tap plays the file unless that same file is already playing
				// in file mode. On a channel tab in edit mode, a tap flips the row's temp-hidden
				// flag; outside edit mode it plays the channel unless it is already playing. While
				// a recording runs, the stop-record dialog is shown instead of starting playback.
				BNLogger.i(TAG, "%s: select cell=%d", new Throwable().getStackTrace()[0].getMethodName(), pos);

				mParentActivity.getMoviePlayerFragment().hideOSD();

				if(appDelegate.getSelectedTabType() == AppDelegate.FILE_TAB_SELECTED){
					BNLogger.i(TAG, "select cell, FILE_TAB_SELECTED.");
					// Playback starts if any one of these holds: the tapped index differs from the
					// current file, the last play came from another tab, or no file is playing.
					if(appDelegate.getCurrentFlIndex() != pos || appDelegate.getSelectedPlayType() != appDelegate.getSelectedTabType() || !mParentActivity.getMoviePlayerFragment().isFilePlaying()){
						if (mParentActivity.getMoviePlayerFragment().isPreparingPlay()){
							// Do not anything
							BNLogger.i(TAG, "select cell, PrepareingPlay.");
						}else if (mParentActivity.getMoviePlayerFragment().isRecording()){
							mParentActivity.getMoviePlayerFragment().showStopRecordDlg(null, false, pos, MoviePlayerFragment.StopRecordDialogOption.FromChannelList);
						}else{
							// Air play mode is turned off for file playback. The play type
							// switches to the file tab before startFilePlay, so the file adapter
							// highlights the playing row.
							appDelegate.setAirPlaymode(false);
							appDelegate.setSelectedPlayType(appDelegate.getSelectedTabType());
							mParentActivity.getMoviePlayerFragment().startFilePlay(pos);
						}
					}
				}else{
					if (appDelegate.isEditMode()){
						BNLogger.i(TAG, "select cell, EditMode.");
						((TvnbChannel)mChannelListAdapter.getItem(pos)).setIsTempHidden(!((TvnbChannel)mChannelListAdapter.getItem(pos)).isTempHidden());
						mChannelListAdapter.reloadData();
					}else{
						// A tap is ignored when three things hold: it hits the current index, the
						// play type already matches this tab, and a channel is playing.
						if (appDelegate.getCurrentChIndex() == pos && appDelegate.getSelectedPlayType() == appDelegate.getSelectedTabType() && mParentActivity.getMoviePlayerFragment().isChannelPlaying()){				
							BNLogger.i(TAG, "select cell, Return because same channel");
						}else{
							if (mParentActivity.getMoviePlayerFragment().isRecording()){
								mParentActivity.getMoviePlayerFragment().showStopRecordDlg(null, false, pos, MoviePlayerFragment.StopRecordDialogOption.FromChannelList);
							}else{
								// Both branches set the play type to the tab shown and call
								// startPlay with the tapped position.
								if (appDelegate.getSelectedPlayType() == AppDelegate.VIDEO_TAB_SELECTED && appDelegate.getSelectedTabType() == appDelegate.getSelectedPlayType()){
									appDelegate.setSelectedPlayType(appDelegate.getSelectedTabType());
									mParentActivity.getMoviePlayerFragment().startPlay(pos);									
								}else{
									BNLogger.i(TAG, "select cell, going to startPlay().");
									appDelegate.setSelectedPlayType(appDelegate.getSelectedTabType());
									mParentActivity.getMoviePlayerFragment().startPlay(pos);
								}
							}
							// This runs after startPlay and also after the stop-record dialog, so
							// air play mode is turned on even when playback waits on the dialog.
							appDelegate.setAirPlaymode(true);
						}
					}
				}
			}
		});

		mListView.setDragStateChangedListener(new ReorderableListView.DragStateChangedListener() {
			@Override
			public void onOrderChanged(int from, int to) {
				if (from != to) {
					List<TvnbChannel> list = mChannelListAdapter.getList();

					TvnbChannel x = null;
					// Keeps the channel at the checked index so the check can follow it after the
					// move. An index outside the list leaves x null, and the check index is then
					// left alone.
					int i = appDelegate.getCurrentChannelListCheckIndex();
					if( i >= 0 && i < list.size()) {
						 x = list.get(i);
					}

					// The row moves by remove and insert. Example: with A checked at 0, moving 0
					// to 2 turns A,B,C into B,C,A, and the check index becomes 2.
					TvnbChannel item = list.remove(from);

					list.add(to, item);

					// 선택되어 있던 채널을 다시 선택시켜준다.
					if (x != null) {
						int xi = list.indexOf(x);
						if (xi != i) {
							appDelegate.setCurrentChannelListCheckIndex(xi);
						}
					}
					/* 채널 드래그앤 드랍시 리스트 정렬 */
					if (list.size() > 1) {
						// Only the orderTemp values are swapped, never the channels, so the
						// dragged order stays and the existing keys are handed out in ascending
						// order by position. Trace for keys 3,1,2: in the first pass, 3>1 swaps to
						// 1,3,2 and then 3>2 swaps to 1,2,3; the second pass makes no swap, so the
						// loop ends.
						boolean changed;
						do {
							changed = false;
							for (int idx = 0; idx < list.size()-1;idx++) {
								TvnbChannel x1 = list.get(idx);
								TvnbChannel x2 = list.get(idx+1);
								if (x1.orderTemp > x2.orderTemp) {
									int tmp = x2.orderTemp; // swap
									x2.orderTemp = x1.orderTemp;
									x1.orderTemp = tmp;
									changed=true;
								}
							}
						} while (changed);
					}

					// 채널 드래그앤 드랍시 flag를 true로 변경한다.
					appDelegate.setChannelDragged(true);

					mChannelListAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onDragStateChanged(int index, boolean dragging) {
				List<TvnbChannel> list = mChannelListAdapter.getList();
				// Sets the dragging flag on the model item; getView also uses mListView's dragging
				// index to draw the pressed handle and the translucent row.
				list.get(index).dragging = dragging;
				mChannelListAdapter.notifyDataSetChanged();
			}
		});

		mChannelListAdapter.setOnAccessoryViewClickListener(new BNBaseAdapter.OnAccessoryViewClickListener() {
			@Override
			public void onAccessoryViewClick(int pos) {
				BNLogger.i(TAG, "select accessory view=" + pos);

				// Opens the EPG program list for this row position. Setting isEpgBack makes
				// prepareToLoad show the tab that was on screen when the user comes back, rather
				// than the tab that is playing.
				EpgProgramListFragment fragment = new EpgProgramListFragment(pos);
				navigationFragment.pushFragment(fragment, true);
				appDelegate.setIsEpgBack(true);
				mParentActivity.refreshActionBar();
			}
		});

		mFileListAdapter.setOnAccessoryViewClickListener(new BNBaseAdapter.OnAccessoryViewClickListener() {
			@Override
			public void onAccessoryViewClick(int pos) {
				if(appDelegate.getSelectedPlayType() == AppDelegate.FILE_TAB_SELECTED){
					BNLogger.i(TAG, "DELETE: FILE TAB SELECTED");
				}else{
					BNLogger.i(TAG, "DELETE: FILE TAB IS NOT SELECTED");
				}
				BNLogger.i(TAG, "DELETE: Index: %d", appDelegate.getCurrentFlIndex());

				/*	재생중이면 멈추고 온다.	*/
				if(pos == appDelegate.getCurrentFlIndex() && appDelegate.getSelectedPlayType() == AppDelegate.FILE_TAB_SELECTED){
					// While playback of this file is still being prepared, the whole delete is
					// dropped, and the file and the list stay as they were.
					if (mParentActivity.getMoviePlayerFragment().isPreparingPlay()){
						BNLogger.i(TAG, "DELETE: PreparingPlay... Return");
						return;
					}
					mParentActivity.getMoviePlayerFragment().stopRecordedFilePlay();
					// -1 marks that no file is current; the check below relies on this value.
					appDelegate.setCurrentFlIndex(-1);
				}

				BNLogger.i(TAG, "DELETE2: Index: %d", appDelegate.getCurrentFlIndex());

				// When a file before the current one is removed, the current index moves down by
				// one so it still points at the same file. Example: playing index 5 and deleting
				// index 2 gives index 4.
				if(pos < appDelegate.getCurrentFlIndex()){
					appDelegate.setCurrentFlIndex(appDelegate.getCurrentFlIndex()-1);
				}

				BNLogger.i(TAG, "DELETE3: Index: %d", appDelegate.getCurrentFlIndex());

				// pos is a row index into fileProgramList. That list is copied in order from
				// getRecordFileList, which is the order getFile(pos) is expected to index.
				FileProgram program = appDelegate.getFile(pos);
				appDelegate.deleteRecordedFile(program);
				AppDelegate.forceMediaScanToPhone(mParentActivity);

				// Saves the first visible row so the list does not jump to the top when the file
				// adapter is reattached below.
				int position = mListView.getFirstVisiblePosition();
				fileProgramList.clear();
				FileProgramList fileList = appDelegate.getRecordFileList();

				for (int i = 0; i < fileList.size(); i++)
				{
					FileProgram fileProgram = fileList.get(i);
					fileProgramList.add(fileProgram);
				}

				mFileListAdapter.setArrayList(fileProgramList);
				mListView.setAdapter(mFileListAdapter);
				mFileListAdapter.reloadData();
				mListView.setSelection(position);

				// If the deleted file was the one playing and the player is in file mode, the
				// player's recorded-file info is reset.
				if(appDelegate.getCurrentFlIndex() < 0 && appDelegate.getSelectedPlayType() == AppDelegate.FILE_TAB_SELECTED){
					mParentActivity.getMoviePlayerFragment().setInitRecordFileInfo();
				}

				BNLogger.i(TAG, "select accessory view=" + pos);
			}
		});

		mLeoStorageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the storage list, marks it as showing in appDelegate, and sets isEpgBack
				// so the tab that was on screen comes back on return.
				LeoStorageListFragment fragment = new LeoStorageListFragment();
				appDelegate.setLeoStorageShowing(true);
				navigationFragment.pushFragment(fragment, true);
				appDelegate.setIsEpgBack(true);
				mParentActivity.refreshActionBar();
			}
		});
	}

	/**
	 * The sort type that was in effect at the first sort tap of an edit session; it is only
	 * written in this class.
	 */
	private int previousChannelSortMode = 0;
	/**
	 * Counts sort taps since the last OK or Cancel; the sort handler never raises it above 1.
	 */
	public int count = 0;
	/**
	 * Sorts in appDelegate, saves to the engine and rebuilds the lists. It then binds the tab's
	 * edit list and finds, in the play-type list, the channel captured by setChannelEditMode.
	 * After that it stores the sort type just used and advances the type for the next tap.
	 */
	private void sortChannelList(int currentType) {
		appDelegate.sortChannelList(currentType);

		appDelegate.saveChannelListToEngine(true);
		appDelegate.createChannelList();

		List<TvnbChannel> channelListTabType = appDelegate.getChannelListForEdit(appDelegate.getSelectedTabType());
		List<TvnbChannel> channelListPlayType;
		if (appDelegate.getSelectedPlayType() == appDelegate.getSelectedTabType()) {
			channelListPlayType = channelListTabType;
		} else {
			channelListPlayType = appDelegate.getChannelListForEdit(appDelegate.getSelectedPlayType());
		}

		int seletedChannelIndex = -1;
		// The match here is by name, unlike setChannelEdit, which uses equals. With no match, the
		// check index and the current channel info are set to -1 and the list scrolls to the top.
		if (selectedChannel != null && channelListPlayType != null){
			for (int i=0;i<channelListPlayType.size();i++){
				if ( selectedChannel.getName().equals( channelListPlayType.get(i).getName() ) ) {
					seletedChannelIndex = i;
					break;
				}
			}
		}

		appDelegate.setCurrentChannelListCheckIndex(seletedChannelIndex);

		mChannelListAdapter.setArrayList(channelListTabType); 
		mListView.setAdapter(mChannelListAdapter); 

		appDelegate.setCurrentChInfo(seletedChannelIndex);

		if(seletedChannelIndex < 0){
			mListView.setSelection(0);
		}else{
			mListView.setSelection(seletedChannelIndex);
		}

		mChannelListAdapter.reloadData();

		// 정렬 저장
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(mParentActivity);
		// The preference saved is the type just applied, not the next type stored below. commit()
		// writes synchronously.
		preference.edit().putInt("sortType", currentType).commit();

		// 정렬 인덱스
		currentType++;
		// Sort types cycle through 0 to 3: after applying 3 the counter reaches 4 and wraps to 0.
		if(currentType >= 4){
			currentType = 0;
		}
		appDelegate.setCurrentChannelSortType(currentType);	
	}

	//수정, OK누름
	public void setChannelEdit(final boolean val) {
		mListView.clearAnimation();
		if(val)
		{
			// An empty list also counts as all hidden. OK is then refused, the dialog is shown,
			// and edit mode stays on.
			if (isAllHiddenChannels()){
				showChannelEditFailDlg();
				return;
			}
			boolean changeChIndex = false;
			if(appDelegate.getCurrentChannelListCheckIndex() != -1){  //정상적인 채널이 있으면, 그중에 하나를 클릭한건지 판별하기..
				// This is read before saving. If the checked channel, which was playing when edit
				// began, has been hidden, playback moves to the first channel after the save.
				if(mChannelListAdapter.getItem(appDelegate.getCurrentChannelListCheckIndex()).isTempHidden()){
					changeChIndex = true;
				}
			}
			// The save and rebuild come first, so the getChannelList calls below see the edited
			// state.
			appDelegate.saveChannelListToEngine(true);
			appDelegate.createChannelList();

			List<TvnbChannel> channelListTabType = (List<TvnbChannel>)appDelegate.getChannelList(appDelegate.getSelectedTabType());
			List<TvnbChannel> channelListPlayType;
			if (appDelegate.getSelectedPlayType() == appDelegate.getSelectedTabType()) {
				channelListPlayType = channelListTabType;
			} else {
				channelListPlayType = appDelegate.getChannelList(appDelegate.getSelectedPlayType());
			}

			int seletedChannelIndex = -1;
			if (selectedChannel != null && channelListPlayType != null){
				for (int i=0;i<channelListPlayType.size();i++){
					// The channel captured in setChannelEditMode is located with equals; it gets
					// -1 if it is no longer in the play-type list.
					if (selectedChannel.equals( channelListPlayType.get(i) ) ) {
						seletedChannelIndex = i;
						break;
					}
				}
			}

			mChannelListAdapter.setArrayList(channelListTabType);
			mListView.setAdapter(mChannelListAdapter);
			mChannelListAdapter.reloadData();
			appDelegate.setCurrentChInfo(seletedChannelIndex);

			if(seletedChannelIndex < 0){
				mListView.setSelection(0);
			}else{
				mListView.setSelection(seletedChannelIndex);
			}

			edit_ok_cancel_area.setVisibility(View.GONE);
			if(appDelegate.isRecodedFileOnly()){
				controller_file_only.setVisibility(View.VISIBLE);
				mController.setVisibility(View.GONE);
			}else{
				mController.setVisibility(View.VISIBLE);
				controller_file_only.setVisibility(View.GONE);
			}

			if(changeChIndex == true){
				// Index 0 of the rebuilt list becomes current and is played at once.
				appDelegate.setCurrentChInfo(0);
				mParentActivity.getMoviePlayerFragment().startPlay(appDelegate.getCurrentChIndex());
			}

		}
		else	//캔슬 눌렀을때
		{
			// Cancel rebinds from getChannelList rather than the edit list and checks the current
			// channel index again. This branch does not save anything to the engine.
			List<TvnbChannel> channelList = (List<TvnbChannel>) appDelegate.getChannelList(appDelegate.getSelectedTabType());
			mChannelListAdapter.setArrayList(channelList);
			mListView.setAdapter(mChannelListAdapter);
			mChannelListAdapter.reloadData();

			int chIndex = appDelegate.getCurrentChIndex();
			appDelegate.setCurrentChannelListCheckIndex(chIndex);
			mListView.setItemChecked(chIndex, true);

			if(chIndex < 0){
				mListView.setSelection(0);
			}else{
				mListView.setSelection(chIndex);
			}
		}
		// Both a successful OK and Cancel end here, which leaves edit mode and restores the
		// orientation and the controllers.
		appDelegate.setEditMode(false);
		setOrientationModeByEditMode(false);
		setEditModeComponentVisibleStatus(false);
	}

	public void setFileEdit(boolean editMode) {
		// Turns file delete mode on or off. The adapter reload shows or hides each row's delete
		// icon through isFileDeleteMode.
		BNLogger.w("DEBUG", "setFileEdit: %s", editMode);
		appDelegate.setEditMode(editMode);
		setOrientationModeByEditMode(editMode);
		isFileDeleteMode = editMode;
		setEditModeComponentVisibleStatus(editMode);
		mFileListAdapter.reloadData();
	}

	public void setOrientationModeByEditMode(boolean editMode) {
		// Only screens that are not large change orientation. Edit mode locks to portrait. Leaving
		// edit mode returns to sensor rotation only when auto-rotate is on; otherwise the current
		// request stays.
		if(!appDelegate.isLargeScreen(mParentActivity))
		{
			if(editMode){
				mParentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}else{
				if(appDelegate.getAutoRotate()){
					mParentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
			}
		}
	}

	public void setEditModeComponentVisibleStatus(boolean editMode) {
		// On screens that are not large, edit mode hides the player view, and leaving edit mode
		// shows it again and hides mLeoStorageBtn.
		if(!appDelegate.isLargeScreen(getActivity()))
		{
			if(editMode)
			{
				getActivity().findViewById(BNResourceManager.getId("movie_player_view")).setVisibility(View.GONE);
			}
			else
			{
				getActivity().findViewById(BNResourceManager.getId("movie_player_view")).setVisibility(View.VISIBLE);
				mLeoStorageBtn.setVisibility(View.GONE);
			}
		}

		// In edit mode the file tab shows its complete bar and channel tabs show the OK, Cancel
		// and Sort bar. Leaving edit mode restores the regular controller or the file-only one.
		if(editMode)
		{
			if(appDelegate.getSelectedTabType() == AppDelegate.FILE_TAB_SELECTED)
			{
				file_edit_complete_area.setVisibility(View.VISIBLE);
				mController.setVisibility(View.GONE);
				mLeoStorageBtn.setVisibility(View.GONE);
				controller_file_only.setVisibility(View.GONE);
			}
			else
			{
				edit_ok_cancel_area.setVisibility(View.VISIBLE);
				mController.setVisibility(View.GONE);
			}
		}
		else
		{
			if(appDelegate.getSelectedTabType() == AppDelegate.FILE_TAB_SELECTED)
			{
				file_edit_complete_area.setVisibility(View.GONE);
				if(appDelegate.isRecodedFileOnly()){
					controller_file_only.setVisibility(View.VISIBLE);
					mController.setVisibility(View.GONE);
				}else{
					mController.setVisibility(View.VISIBLE);
					controller_file_only.setVisibility(View.GONE);
				}
			}
			else
			{
				edit_ok_cancel_area.setVisibility(View.GONE);
				mController.setVisibility(View.VISIBLE);
			}
		}
	}

	private TvnbChannel selectedChannel;

	public boolean isAllHiddenChannels(){
		// An empty adapter returns true, because the loop never finds a visible channel.
		for (int i=0;i<mChannelListAdapter.getCount();i++){
			if(!mChannelListAdapter.getItem(i).isTempHidden()){
				return false;
			}

		}
		return true;
	}

	public void setChannelEditMode(){
		// Enters channel edit mode. It captures the current channel for OK and sort to locate
		// later, binds the tab's edit list, and checks the current channel's row, or -1 when the
		// channel is not in that list.
		appDelegate.setEditMode(true);
		setOrientationModeByEditMode(true);

		selectedChannel = appDelegate.getCurrentChannel();

		List<TvnbChannel> channelList = (List<TvnbChannel>)appDelegate.getChannelListForEdit(appDelegate.getSelectedTabType());
		mChannelListAdapter.setArrayList(channelList);
		mListView.setAdapter(mChannelListAdapter);  
		mChannelListAdapter.reloadData();

		int selectedChannelIndex = -1;
		if (selectedChannel != null){
			for (int i=0;i<channelList.size();i++){
				if (selectedChannel.equals( channelList.get(i) ) ){
					selectedChannelIndex = i;
					break;
				}
			}
		}
		int chIndex = selectedChannelIndex;
		appDelegate.setCurrentChannelListCheckIndex(chIndex);
		mListView.setItemChecked(chIndex, true);

		// Scrolls to the top whatever row is checked.
		mListView.setSelection(0);
		setEditModeComponentVisibleStatus(true);


	}
	public void showChannelEditFailDlg(){
		// Builds a dialog with only an OK button. Back on key down also dismisses it and consumes
		// the event; other keys pass through.
		final ThemeAlertDialog themeAlertDialog = new ThemeAlertDialog(mParentActivity, BNResourceManager.getStyle("Theme.Dialog"));
		themeAlertDialog.setAdjustLayoutWidth(appDelegate.getScreenOrientation());
		themeAlertDialog.setThemeCancelBtnVisible(false);
		themeAlertDialog.setOKButtonVisible(true);

		themeAlertDialog.setThemeTitle( getString(BNResourceManager.getString("caption_fail_ch_edit")) );
		themeAlertDialog.setThemeMessage(getString(BNResourceManager.getString("message_ch_edit_failed")));	

		themeAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					dialog.dismiss();
					return true;
				} else {
					return false;
				}
			}
		});

		themeAlertDialog.setOKButtonListener(new View.OnClickListener() {
			public void onClick(View v) {					
				themeAlertDialog.dismiss();
			}
		});


		themeAlertDialog.show();

	}

	//장르값 설정
	public void setChannelSelect(int type) {
		// Any type other than video or radio is treated as the file tab. The selected tab's
		// highlight becomes VISIBLE, which the tab click handlers use to ignore repeated taps.
		if(type == AppDelegate.VIDEO_TAB_SELECTED){
			tv_select_tab_background.setVisibility(View.VISIBLE);
			radio_select_tab_background.setVisibility(View.INVISIBLE);
			file_select_tab_background.setVisibility(View.INVISIBLE);

			txt_tv.setTextColor(appDelegate.getResources().getColor(BNResourceManager.getColor("C_Gray1")));
			txt_radio.setTextColor(appDelegate.getResources().getColor(BNResourceManager.getColor("C_Gray2")));
			txt_file.setTextColor(appDelegate.getResources().getColor(BNResourceManager.getColor("C_Gray2")));
		}else if(type == AppDelegate.RADIO_TAB_SELECTED){
			tv_select_tab_background.setVisibility(View.INVISIBLE);
			radio_select_tab_background.setVisibility(View.VISIBLE);
			file_select_tab_background.setVisibility(View.INVISIBLE);

			txt_tv.setTextColor(appDelegate.getResources().getColor(BNResourceManager.getColor("C_Gray2")));
			txt_radio.setTextColor(appDelegate.getResources().getColor(BNResourceManager.getColor("C_Gray1")));
			txt_file.setTextColor(appDelegate.getResources().getColor(BNResourceManager.getColor("C_Gray2")));
		}else{
			tv_select_tab_background.setVisibility(View.INVISIBLE);
			radio_select_tab_background.setVisibility(View.INVISIBLE);
			file_select_tab_background.setVisibility(View.VISIBLE);

			txt_tv.setTextColor(appDelegate.getResources().getColor(BNResourceManager.getColor("C_Gray2")));
			txt_radio.setTextColor(appDelegate.getResources().getColor(BNResourceManager.getColor("C_Gray2")));
			txt_file.setTextColor(appDelegate.getResources().getColor(BNResourceManager.getColor("C_Gray1")));
		}
	}

	public void prepareToLoad(){

		BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0].getMethodName());
		// Picks the tab to show when the view is built. After returning from a pushed fragment
		// (isEpgBack) it shows the tab that was on screen; otherwise it shows the tab that is
		// playing. Recorded-file-only mode always shows files. In the cases that read the flag, it
		// is cleared afterwards.
		if(!appDelegate.isRecodedFileOnly()){
			if(appDelegate.isEpgBack()){
				reloadData(appDelegate.getSelectedTabType());
				appDelegate.setIsEpgBack(false);
				mParentActivity.refreshActionBar();
			}else{
				reloadData(appDelegate.getSelectedPlayType());
			}
		}else{
			reloadData(AppDelegate.FILE_TAB_SELECTED);
			appDelegate.setIsEpgBack(false);
			mParentActivity.refreshActionBar();
			txt_file_recored_only.setTextColor(appDelegate.getResources().getColor(BNResourceManager.getColor("C_Gray1")));
		}
	}

	public void setChannelListFocusTop(){
		// setSelection is called only when the channel adapter has rows.
		if(mChannelListAdapter != null && mChannelListAdapter.getCount() > 0)
		{
			mListView.setSelection(0);
		}
	}

	public void updateFileUiIndex(){
		// Rebinds the file adapter and scrolls to the current file index. When no files are loaded
		// it returns early, leaving whatever adapter is attached.
		BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0].getMethodName() + " : " + appDelegate.getCurrentFlIndex());
		if(fileProgramList == null || fileProgramList.size() == 0)
		{
			return;
		}
		
		mFileListAdapter.setArrayList(fileProgramList);
		mListView.setAdapter(mFileListAdapter);
		mFileListAdapter.reloadData();
		mListView.setSelection(appDelegate.getCurrentFlIndex());
	}

	public void updateDisplay(int selectedType)
	{
		// Redraws the rows of the chosen adapter without reattaching it to the list.
		if(selectedType == AppDelegate.FILE_TAB_SELECTED)
		{
			mFileListAdapter.reloadData();
		}
		else
		{
			mChannelListAdapter.reloadData();
		}
	}

	public void reloadData(int selectedType){

		// Binds the list to the files or to the given channel type, records the tab in
		// appDelegate, updates the tab highlight, and checks the current row.
		BNLogger.i(TAG, "[%s]", new Throwable().getStackTrace()[0].getMethodName());
		int chIndex;
		if(selectedType == AppDelegate.FILE_TAB_SELECTED)// FILE
		{
			mLeoStorageBtn.setVisibility(View.GONE);

			// The same list object is reused, so the file adapter and the delete handler keep
			// working on the fragment's list.
			if (fileProgramList == null)
			{
				fileProgramList = new ArrayList<FileProgram>();
			}
			else
			{
				fileProgramList.clear();
			}

			FileProgramList fileList = appDelegate.getRecordFileList();

			for (int i = 0; i < fileList.size(); i++)
			{
				FileProgram fileProgram = fileList.get(i);
				fileProgramList.add(fileProgram);
			}

			mFileListAdapter.setArrayList(fileProgramList);
			mListView.setAdapter(mFileListAdapter);			
			mFileListAdapter.reloadData();	

			appDelegate.setSelectedTabType(AppDelegate.FILE_TAB_SELECTED);
			setChannelSelect(appDelegate.getSelectedTabType());

			chIndex = appDelegate.getCurrentFlIndex();
		}
		else
		{
			appDelegate.setSelectedTabType(selectedType);

			List<TvnbChannel> chList = appDelegate.getChannelList(selectedType);

			mChannelListAdapter.setArrayList(chList);
			setChannelSelect(appDelegate.getSelectedTabType());
			mListView.setAdapter(mChannelListAdapter);
			mChannelListAdapter.reloadData();	

			// Switching to a channel tab turns delete mode off; the file branch leaves it
			// unchanged.
			isFileDeleteMode = false;			

			chIndex = appDelegate.getCurrentChIndex();
		}

		// 선택한 채널을 화면 상단에 표시해준다.
		mListView.setItemChecked(chIndex, true);
		// The list scrolls to the current row only when the tab shown is the one playing. For
		// example, browsing radio while TV plays shows radio from the top.
		if(appDelegate.getSelectedPlayType()==appDelegate.getSelectedTabType()){
			// 플레이중일때만 상단위치에 선택명을 표시한다(playType과 tabType이 일치)
			mListView.setSelection(chIndex);
		}else{
			// 플레이중이 아닐때는 첫번째 줄에 리스트를 표시한다
			mListView.setSelection(0);
		}
		mParentActivity.refreshActionBar();
	}
	
	
	public void applyOrientationLayout(int orientation)
	{
		// Landscape hides the whole list and portrait shows it; other orientation values leave
		// visibility unchanged.
		if(orientation ==  Configuration.ORIENTATION_LANDSCAPE)
		{
			mRootView.setVisibility(View.GONE);
		}
		else if(orientation ==  Configuration.ORIENTATION_PORTRAIT)
		{
			mRootView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Renders TvnbChannel rows. Every getView reads edit mode, the indices and the tab and play
	 * types from appDelegate, so callers reload or notify after changing them.
	 */
	public class ChannelListAdapter extends BNBaseAdapter<TvnbChannel> {

		public class ChannelListViewHolder extends ViewHolder {
			public TextView channel_number;
			public ImageView showHdChannelView;
			public boolean selected;

			public TextView currentDatatime;
			public TextView currentProgramTitle;
			public TextView nextDatatime;
			public TextView nextProgramTitle;
			public CheckBox showHideButton;
			public ImageView reorderView;
			public View base;
		}

		/**
		 * One instance is shared by all rows. The position comes from the tag set in getView, so a
		 * recycled view reports the row it currently shows.
		 */
		public final class ButtonListener implements View.OnClickListener {
			public BaseAdapter mAdapter;
			public ButtonListener(BaseAdapter adapter) {
				mAdapter = adapter;
			}
			@Override
			public void onClick(View v) {
				int viewId = v.getId();
				int position = (Integer) v.getTag();

				if (viewId == BNResourceManager.getId("accesory_view")) {
					onAccessoryViewClickListener.onAccessoryViewClick(position);
				}
			}
		}

		protected ButtonListener mButtonListener;

		public ChannelListAdapter(Context context, int layout) {
			super(context, layout);
			mButtonListener = new ButtonListener(this);
		}

		//선택된 채널 설정
		public void setSelectedChannel(TvnbChannel ch) {
			// Linear search by equals; when nothing matches, the selected position is left
			// unchanged.
			int pos = 0;
			for (TvnbChannel channel : mArrayList) {
				if (channel.equals(ch)) {
					setSelectedPosition(pos);
					break;
				}
				pos ++;
			}
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {

			View view;
			ChannelListViewHolder holder;
			// New rows get their holder and listeners once; recycled rows reuse them, so all
			// per-position data is set after this block.
			if (convertView == null) {
				view = mInflater.inflate(mLayout, parent, false);

				holder = new ChannelListViewHolder();
				holder.base = view;

				holder.text = (TextView)view.findViewById(BNResourceManager.getId("channel_name"));

				holder.channel_number = (TextView)view.findViewById(BNResourceManager.getId("channel_number"));
				holder.showHdChannelView = (ImageView) view.findViewById(BNResourceManager.getId("hd_channel_image_view"));

				holder.currentDatatime = (TextView)view.findViewById(BNResourceManager.getId("current_program_datetime"));
				holder.currentProgramTitle = (TextView)view.findViewById(BNResourceManager.getId("current_program_title"));
				holder.nextDatatime = (TextView)view.findViewById(BNResourceManager.getId("next_program_datetime"));
				holder.nextProgramTitle = (TextView)view.findViewById(BNResourceManager.getId("next_program_title"));
				holder.accessoryView = (ImageView) view.findViewById(BNResourceManager.getId("accesory_view"));
				holder.showHideButton = (CheckBox)view.findViewById(BNResourceManager.getId("ShowHideButton"));
				// The checkbox is display-only, so row taps reach onItemClick, which toggles the
				// hidden flag.
				holder.showHideButton.setFocusable(false);
				holder.showHideButton.setClickable(false);
				holder.showHideButton.setFocusableInTouchMode(false);
				holder.reorderView = (ImageView)view.findViewById(BNResourceManager.getId("reorder_view"));

				holder.reorderView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						boolean handled = false;

						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
						{
							// Stops the list from intercepting the gesture so the drag can follow
							// the finger.
							v.getParent().requestDisallowInterceptTouchEvent(true);

							// The row's id is its position, set through view.setId(position)
							// below, so this starts dragging that row.
							int parentId = ((View)v.getParent()).getId();

							mListView.startDragging(parentId);

							int[] x = new int[2];
							v.getLocationOnScreen(x);
							final int b = x[1];
							mListView.getLocationOnScreen(x);

							// Converts the touch to list coordinates: the handle's screen top,
							// minus the list's screen top, plus the touch y within the handle.
							// With the handle at 500, the list at 200 and a touch at 10, the drag
							// y is 310.
							int drag_y = b - x[1] + (int)event.getY();
							mListView.setDragY(drag_y);
							mChannelListAdapter.notifyDataSetChanged();

							handled = true;
							break;
						}
						}
						// Only ACTION_DOWN is consumed; every other action returns false.
						return handled;
					}
				});

				holder.accessoryView.setOnClickListener(mButtonListener);

				if (DEBUG_SORT) {
					// The debug text view is appended as the last child, which is where the
					// DEBUG_SORT block at the end looks for it.
					final TextView child = new TextView(getActivity());
					child.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14.0f, getResources().getDisplayMetrics()));
					((ViewGroup) view).addView(child, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				}
				
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ChannelListViewHolder) view.getTag();
			}

			TvnbChannel item = getItem(position);

			// Makes the row id equal to its position, which the reorder handle passes to
			// startDragging.
			view.setId(position);
			holder.text.setText(item.getName());

			int nLogicalNumber = item.getLogicalChannelNumber();
			// Negative numbers and 99999 are shown as blank.
			if (nLogicalNumber < 0 || nLogicalNumber == 99999)
			{
				holder.channel_number.setText("");
			}
			else
			{
				holder.channel_number.setText((nLogicalNumber)+"");
			}

			holder.showHdChannelView.setVisibility(item.isHdChannel() ? View.VISIBLE : View.INVISIBLE);

			/* EPG update */
			if ( !appDelegate.isEditMode() ){
				// Outside edit mode, fills the current and next EPG entries using appDelegate's
				// air time. Rows without EPG data get blank text and a disabled accessory button.
				// In edit mode these texts are not touched and the bars are hidden below.
				TvnbChannel.TvnbEpgProgramList epgProgramList = item.getEpgProgramList();

				if(epgProgramList != null && epgProgramList.size() != 0)
				{
					long airTimeMilli = appDelegate.getAirTimeMilli(true);

					TvnbEpgProgram currentEpgProgram = epgProgramList.getCurrentProgram(airTimeMilli);
					holder.accessoryView.setEnabled(true);

					if ( !appDelegate.isEditMode() ){
						if ( currentEpgProgram == null) {
							// if current is empty, next is also empty.
							holder.currentDatatime.setText("");
							holder.currentProgramTitle.setText("");
							holder.nextDatatime.setText("");
							holder.nextProgramTitle.setText("");
						}
						else{
							holder.currentDatatime.setText(currentEpgProgram.getStartTimeHHMMStr());
							holder.currentProgramTitle.setText(currentEpgProgram.getName());

							// 다음 EPG가 없는 경우도 있을 수 있으므로 다음칸을 따로 한번더 체크해준다.
							TvnbEpgProgram nextEpgProgram = epgProgramList.getNextProgram(currentEpgProgram, airTimeMilli);

							if(nextEpgProgram != null){
								holder.nextDatatime.setText(nextEpgProgram.getStartTimeHHMMStr());
								holder.nextProgramTitle.setText(nextEpgProgram.getName());
							}else{
								holder.nextDatatime.setText("");
								holder.nextProgramTitle.setText("");
							}
						}
					}
				}
				else
				{
					holder.currentDatatime.setText("");
					holder.currentProgramTitle.setText("");
					holder.nextDatatime.setText("");
					holder.nextProgramTitle.setText("");
					holder.accessoryView.setEnabled(false);
				}
			}


			holder.showHideButton.setTag(Integer.valueOf(position));
			holder.accessoryView.setTag(Integer.valueOf(position));

			// Channel numbers show only when the tab's channel set has LCNs. Every tab other than
			// video uses existsRadioLCN.
			Boolean LCNExists=false;

			if(appDelegate.getSelectedTabType() == AppDelegate.VIDEO_TAB_SELECTED)
			{
				LCNExists = appDelegate.existsChannelLCN();
			}
			else
			{
				LCNExists = appDelegate.existsRadioLCN();
			}

			holder.channel_number.setVisibility(LCNExists ? View.VISIBLE : View.GONE);

			// In edit mode the checkbox is checked for visible channels, the accessory is hidden,
			// and the reorder handle looks pressed only on the row being dragged.
			if(appDelegate.isEditMode()) {
				holder.showHideButton.setVisibility(View.VISIBLE);
				holder.showHideButton.setChecked(!item.isTempHidden());
				holder.accessoryView.setVisibility(View.GONE);
				holder.reorderView.setVisibility(View.VISIBLE);
				holder.reorderView.setPressed(mListView.isDragging() && mListView.getDraggingIndex() == position);
			}
			else
			{
				holder.showHideButton.setVisibility(View.GONE);
				holder.reorderView.setVisibility(View.GONE);
			}

			// The highlight goes on the current channel index outside edit mode and on the checked
			// index in edit mode, in each case only when the tab shown is the one playing.
			if(!appDelegate.isEditMode()){
				if (position == appDelegate.getCurrentChIndex())
				{
					if(appDelegate.getSelectedTabType() == appDelegate.getSelectedPlayType()){
						view.setBackgroundResource(BNResourceManager.getDrawable("bg_list"));
					}else{
						view.setBackgroundResource(BNResourceManager.getDrawable("channel_listview_cell_background"));
					}
				}
				else
				{
					view.setBackgroundResource(BNResourceManager.getDrawable("channel_listview_cell_background"));
				}
			}else{
				if ( position == appDelegate.getCurrentChannelListCheckIndex() ){
					if(appDelegate.getSelectedTabType() == appDelegate.getSelectedPlayType()){
						view.setBackgroundResource(BNResourceManager.getDrawable("bg_list"));
					}else{
						view.setBackgroundResource(BNResourceManager.getDrawable("channel_listview_cell_background"));
					}
				}else{
					view.setBackgroundResource(BNResourceManager.getDrawable("channel_listview_cell_background"));
				}
			}

			holder.text.setTextColor(appDelegate.getResources().getColor(BNResourceManager.getColor("C_Orange1")));

			// The dragged row gets the highlight at alpha 128 of 255. Every other row resets its
			// background to full opacity, so translucency does not stay on recycled views.
			if (mListView.isDragging() && mListView.getDraggingIndex() == position){
				view.setBackgroundResource(BNResourceManager.getDrawable("bg_list"));
				view.getBackground().setAlpha(128);
			}else{
				Drawable bg = view.getBackground();
				if (bg!=null) bg.setAlpha(255);
			}

			// The EPG bars are hidden in edit mode, where their text is not refreshed.
			holder.base.findViewById(BNResourceManager.getId("current_program_bar")).setVisibility(appDelegate.isEditMode() ? View.GONE : View.VISIBLE);
			holder.base.findViewById(BNResourceManager.getId("next_program_bar")).setVisibility(appDelegate.isEditMode() ? View.GONE : View.VISIBLE);

			if (DEBUG_SORT) {
				// Reads the debug text view added when the row was created; the instanceof check
				// skips rows that lack it.
				final int childCount = ((ViewGroup) view).getChildCount();
				final View lastChild = ((ViewGroup) view).getChildAt(childCount-1);
				if (lastChild instanceof TextView) {
					((TextView) lastChild).setText(String.format("%s [LCN:%05d] SIG: %3d SEQ: %3d", item.getName(), item.getT1ChannelInfo().logicalChannelNumber, item.getT1ChannelInfo().signalStrength, item.getT1ChannelInfo().sequenceNo));
				}
			}

			return view;
		}

		@Override
		public void setArrayList(List<TvnbChannel> arrayList) {
			super.setArrayList(arrayList);
		}
	}

	/**
	 * Renders recorded files. Delete icons follow isFileDeleteMode, and the current file's row
	 * shows a play or pause icon based on appDelegate.getFilePlayStatus.
	 */
	public class FileListAdapter extends BNBaseAdapter<FileProgram>{

		public class FileListViewHolder extends ViewHolder{
			public ImageView mChannelTypeView;
			public TextView mProgramNameView;
			public TextView mChannelNameView;
			public TextView mProgramTimeView;
			public ImageView mDeleteImgView;
			public ImageView mShowDescView;
			public ImageView watchView;
		}

		public final class ButtonListener implements View.OnClickListener{

			public BaseAdapter mAdapter;
			public ButtonListener(BaseAdapter adapter) {
				mAdapter = adapter;
			}

			@Override
			public void onClick(View v){
				// The delete icon forwards its position to the fragment's accessory listener,
				// which performs the deletion. The description button pushes
				// FileProgramDescriptionFragment for that position.
				int viewId = v.getId();

				if (viewId == BNResourceManager.getId("DeleteImgView" )) {
					int position = (Integer) v.getTag();
					onAccessoryViewClickListener.onAccessoryViewClick(position);
				}

				if (viewId == BNResourceManager.getId("accesory_view"))
				{
					int pos = (Integer) v.getTag();
					BNLogger.i(TAG, "select accessory view=" + pos);
					FileProgramDescriptionFragment fragment = new FileProgramDescriptionFragment(pos);
					navigationFragment.pushFragment(fragment, true);
					appDelegate.setIsEpgBack(true);
					mParentActivity.refreshActionBar();
				}
			}
		}

		protected FileListAdapter.ButtonListener mButtonListener;

		public FileListAdapter(Context context, int layout) {
			super(context, layout);
			mButtonListener = new ButtonListener(this);
		}

		public void setSelectedChannel(FileProgram fl) {
			// Linear search by equals; when nothing matches, the selected position is left
			// unchanged.
			int pos = 0;
			for (FileProgram file : mArrayList) {
				if (file.equals(fl)) {
					setSelectedPosition(pos);
					break;
				}

				pos++;
			}
		}

		@Override
		public boolean isEnabled (int position)
		{
			// Every file row is tappable.
			return true;
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent)
		{

			View view;
			FileListViewHolder holder;

			if (convertView == null) {
				view = mInflater.inflate(mLayout, parent, false);

				holder = new FileListViewHolder();

				holder.mChannelTypeView = (ImageView) view.findViewById(BNResourceManager.getId("channel_type"));
				holder.mProgramNameView = (TextView) view.findViewById(BNResourceManager.getId("ProgramNameTextView"));
				holder.mChannelNameView = (TextView) view.findViewById(BNResourceManager.getId("ChannelNameTextView"));
				holder.mProgramTimeView = (TextView) view.findViewById(BNResourceManager.getId("ProgramTimeTextView"));
				holder.mDeleteImgView = (ImageView) view.findViewById(BNResourceManager.getId("DeleteImgView"));

				holder.watchView = (ImageView) view.findViewById(BNResourceManager.getId("watchView"));

				//프로그램 설명
				holder.mShowDescView = (ImageView) view.findViewById(BNResourceManager.getId("accesory_view"));
				holder.mShowDescView.setOnClickListener(mButtonListener);

				holder.mDeleteImgView.setOnClickListener(mButtonListener);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (FileListViewHolder) view.getTag();
			}

			// Positions are stored in tags so the shared ButtonListener can tell which row was
			// tapped.
			holder.mDeleteImgView.setTag(Integer.valueOf(position));
			if(holder.mShowDescView!=null)
			{
				holder.mShowDescView.setTag(Integer.valueOf(position));
			}

			String programName = ((FileProgram) getItem(position)).getProgramName();
			// A null or blank name shows the unknown caption.
			if(programName == null || programName.trim().length() == 0){
				programName = getString(BNResourceManager.getString("caption_unknown"));
			}
			holder.mProgramNameView.setText(programName);

			holder.mChannelNameView.setText(((FileProgram) getItem(position)).getChannelName());

			String programDesc = ((FileProgram) getItem(position)).getDescription();

			if(holder.mShowDescView!=null)
			{
				// The description button is disabled when the description is null or blank.
				if(programDesc == null || programDesc.trim().length() == 0)
				{
					holder.mShowDescView.setEnabled(false);
				}
				else
				{
					holder.mShowDescView.setEnabled(true);
				}
			}

			// When a thumbnail file exists it is decoded on every bind. Otherwise a TV or radio
			// placeholder is chosen by isAudioOnly.
			String thumbnailFile = appDelegate.composeThumbnailFilepath((FileProgram) getItem(position));
			if (new File(thumbnailFile).exists()) {
				final Bitmap bmp = BitmapFactory.decodeFile(thumbnailFile);
				holder.mChannelTypeView.setImageBitmap(bmp);
			} else if (!((FileProgram) getItem(position)).isAudioOnly()) {
				holder.mChannelTypeView.setImageResource(BNResourceManager.getDrawable("thumbnail_tv"));
			} else {
				holder.mChannelTypeView.setImageResource(BNResourceManager.getDrawable("thumbnail_radio"));
			}

			// Files not yet watched to the end show a watching or not-watched icon, and finished
			// files hide it. The current-file block below can still show the icon again as play or
			// pause.
			if(!((FileProgram) getItem(position)).isWatchCompleted())
			{
				if(((FileProgram) getItem(position)).isWatched())
				{
					holder.watchView.setImageResource(BNResourceManager.getDrawable("icon_glow_file_watching"));
				}
				else
				{
					holder.watchView.setImageResource(BNResourceManager.getDrawable("icon_glow_file_not_watched"));
				}
				holder.watchView.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.watchView.setVisibility(View.INVISIBLE);
			}

			String[] day_of_week = BNResourceManager.localizedStringArray("day_of_week");
			String[] month = BNResourceManager.localizedStringArray("month_of_year");
			
			
			String min =mRootView.getResources().getString( BNResourceManager.getString("caption_minute"));
			String sec =mRootView.getResources().getString( BNResourceManager.getString("caption_second"));
			String retDateString;
			// With no EPG the unknown caption replaces the date; the text reads date, then "   |
			// ", then the duration.
			if(((FileProgram) getItem(position)).isEmptyEpg())
			{
				retDateString = getString(BNResourceManager.getString("caption_unknown"));
			}
			else
			{
				retDateString = Util.getDateFormatString(((FileProgram) getItem(position)).getEpgStartTime(), day_of_week, month);
				
			}
			String mediaDuration = Util.getDurationMSString(((FileProgram) getItem(position)).getRecordDurationMilli(), min, sec );
			holder.mProgramTimeView.setText(retDateString + "   |   " + mediaDuration);
			holder.mDeleteImgView.setVisibility(isFileDeleteMode?View.VISIBLE:View.GONE);

			if(holder.mShowDescView!=null)
			{
				holder.mShowDescView.setVisibility(appDelegate.isEditMode() ? View.GONE : View.VISIBLE );
			}

			// For the current file when its tab is playing, status 1 shows the play icon and 2 the
			// pause icon; any other value keeps the icon set above.
			if (position == appDelegate.getCurrentFlIndex())
			{
				if(appDelegate.getSelectedTabType() == appDelegate.getSelectedPlayType()){
					view.setBackgroundResource(BNResourceManager.getDrawable("bg_list"));
					if (appDelegate.getFilePlayStatus() == 1) {
						holder.watchView.setVisibility(View.VISIBLE);
						holder.watchView.setImageResource(BNResourceManager.getDrawable("icon_glow_file_play"));
					}else if (appDelegate.getFilePlayStatus() == 2) {
						holder.watchView.setVisibility(View.VISIBLE);
						holder.watchView.setImageResource(BNResourceManager.getDrawable("icon_glow_file_pause"));
					}
				}else{
					view.setBackgroundResource(BNResourceManager.getDrawable("channel_listview_cell_background"));
				}
			}
			else
			{
				view.setBackgroundResource(BNResourceManager.getDrawable("channel_listview_cell_background"));
			}

			return view;
		}
	}

	public boolean getIsDeleteMode() {
		// Lets callers check whether file delete mode is on.
		return isFileDeleteMode;
	}
}
