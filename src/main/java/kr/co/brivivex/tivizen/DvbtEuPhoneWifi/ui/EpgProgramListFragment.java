/*
 * Shows the programme guide for one channel, chosen by an index passed in the fragment arguments.
 * onCreateView resolves the app delegate and engine and loads that channel. It then binds the
 * views and handlers before calling reloadData, which fills the adapter from the delegate's
 * current program list for the selected tab and sets the channel name and date header. While the
 * list scrolls, the header follows the day of the first visible row. The adapter inserts a date
 * divider wherever a row's day differs from the row above and highlights the program on air. Two
 * confirmation dialogs add or delete a scheduled recording through the engine using
 * selectedChannelInfo and dateTemp, so those fields must hold the target program before either OK
 * button is pressed.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlavo.brengine.BREngine;
import com.fenlavo.brengine.channellist.T1ChannelInfo;
import com.fenlavo.brengine.scheduledrecording.RecordingInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kr.co.brivivex.baristar.listview.BNBaseAdapter;
import kr.co.brivivex.baristar.ui.BNFragment;
import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.TvnbChannel;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.data.TvnbEpgProgram;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.RootFragmentActivity;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.ThemeAlertDialog;

public class EpgProgramListFragment extends BNFragment {
	private final static String TAG = EpgProgramListFragment.class.getSimpleName();

	private View mRootView;
	private RootFragmentActivity mParentActivity;
	
	private EpgProgramListAdapter mListAdapter;
	private AppDelegate appDelegate;
	private BREngine engine;

	private ListView mListView;
	private ImageButton mBackButton;
	private ImageButton mScheduleRecordButton;
	private ImageButton mScrollToTopButton;
	
	private TextView mChannelNameLabel;
	private TextView mProgramDateLabel;
	/**
	 * Channel index read from the "chIndex" argument; the same index keys both
	 * appDelegate.getEpgList and the current program list and program lookups.
	 */
	private int targetChIndex;
	/**
	 * Day of month last written to the date header; -1 can never equal a day (1 to 31), so the
	 * first onScroll always fills the header.
	 */
	private int lastDate = -1;
	
	/**
	 * Localized names indexed by Calendar.MONTH (0 to 11) and by Calendar.DAY_OF_WEEK minus one (0
	 * to 6).
	 */
	private String[] day_of_week;
	private String[] month_of_year;
	
	private TvnbChannel channel;
	private T1ChannelInfo channelInfo;
	private BroadcastReceiver mReceiver;
	/**
	 * Each dialog is created on first use and then reused; selectedChannelInfo and dateTemp name
	 * the program the dialogs act on.
	 */
	ThemeAlertDialog cancelScheduleEpgDlg;
	T1ChannelInfo selectedChannelInfo;
	Date dateTemp;
	
	ThemeAlertDialog scheduleEpgDlg;
	
	/**
	 * The framework recreates fragments through this public no-argument constructor; the index
	 * then comes back from the saved arguments.
	 */
	public EpgProgramListFragment() {
	}
	
	/**
	 * The index goes into the arguments rather than a field so that it survives recreation through
	 * the no-argument constructor.
	 */
	public EpgProgramListFragment(int chIndex) {
		Bundle args = new Bundle();
		args.putInt("chIndex", chIndex);
		setArguments(args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mRootView = inflater.inflate(BNResourceManager.getLayout("fragment_epg_program_list"), null);
		mParentActivity = (RootFragmentActivity)getActivity();
		appDelegate = (AppDelegate) mParentActivity.getApplicationContext();
		engine = appDelegate.getTvnbEngine();

		day_of_week = BNResourceManager.localizedStringArray("day_of_week");
		month_of_year = BNResourceManager.localizedStringArray("month_of_year");

		// getArguments() is null for an instance built with the no-argument constructor and never
		// given arguments, so the lookup then throws NullPointerException.
		targetChIndex = getArguments().getInt("chIndex");
		channel = appDelegate.getEpgList(targetChIndex);
		channelInfo = channel.getT1ChannelInfo();
		
		// initLayout has to run first because reloadData and updateDisplay write to the adapter
		// and labels it creates.
		initLayout();
		prepareToLoad();
		return mRootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Keeps this fragment instance across configuration changes instead of recreating it.
		setRetainInstance(true);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	public void initLayout() {
		retrieveUIObjRefs();
		registerUIActionHandler();
	}

	public void retrieveUIObjRefs() {
		mBackButton = (ImageButton) mRootView.findViewById(BNResourceManager.getId("btn_back"));
		mBackButton.setBackgroundColor(Color.TRANSPARENT);

		mScheduleRecordButton = (ImageButton) mRootView.findViewById(BNResourceManager.getId("btn_scheduleRecord"));

		mScrollToTopButton = (ImageButton) mRootView.findViewById(BNResourceManager.getId("btn_scroll_to_top"));
		mScrollToTopButton.setBackgroundColor(Color.TRANSPARENT);
		
		mChannelNameLabel = (TextView) mRootView.findViewById(BNResourceManager.getId("channel_title"));
		mProgramDateLabel = (TextView) mRootView.findViewById(BNResourceManager.getId("program_date"));

		mListView = (ListView) mRootView.findViewById(BNResourceManager.getId("list_view"));
		// The adapter starts with no rows; reloadData supplies the program list afterwards.
		mListAdapter = new EpgProgramListAdapter(getActivity(), BNResourceManager.getLayout("cell_epg_program"));
		mListView.setAdapter(mListAdapter);
		mListAdapter.reloadData();
		mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
	}

	public void registerUIActionHandler() {
		mBackButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets the delegate's back flag before popping this fragment and refreshing the
				// host's action bar.
				appDelegate.setIsEpgBack(true);
				navigationFragment.popFragment(true);
				mParentActivity.refreshActionBar();
			}
		});
		
		mScrollToTopButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				BNLogger.i(TAG, "epg program list: scroll to top");
				// A zero-distance smooth scroll interrupts any fling in progress, so the jump to
				// row 0 is not overridden by the remaining motion.
				mListView.smoothScrollBy(0, 0);
				mListView.setSelectionFromTop(0, 0);
			}
			
		});
		
		mListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Skips the header update when the channel has no programs, which also keeps the
				// get below in range.
				if (channel == null || channel.getEpgProgramList().size()<=0) {
					return;
				}
				// The row index is applied to the channel's own list, so that list must be in the
				// same order as the adapter's rows.
				TvnbEpgProgram program = channel.getEpgProgramList().get(firstVisibleItem);
				Date programDate = program.getStartTime();
				
				// Refresh the date header only when the day of the first visible program changes
				if(programDate.getDate()!=lastDate) {
					Calendar cal = Calendar.getInstance();
					cal.setTime(programDate);
					// Example: a program starting Tuesday 5 March gives DAY_OF_MONTH 5, MONTH 2
					// and DAY_OF_WEEK 3, so the text is "5 " + month_of_year[2] + " | " +
					// day_of_week[2].
					String dateString = 
							String.format("%s %s | %s", cal.get(Calendar.DAY_OF_MONTH),
									month_of_year[cal.get(Calendar.MONTH)], 
									day_of_week[cal.get(Calendar.DAY_OF_WEEK)-1]);
					mProgramDateLabel.setText(dateString);
					lastDate = programDate.getDate();
				}
				
				// The scroll-to-top button is enabled only while the first row is off the top.
				if(firstVisibleItem==0) {
					mScrollToTopButton.setEnabled(false);
				} else {
					mScrollToTopButton.setEnabled(true);
				}
			}
			
		});
	}

	public void prepareToLoad() {
		reloadData();
	}
	
	@Override
	public void reloadData() {
		if( appDelegate != null ) {
			// The rows depend on the selected tab type as well as the channel index; a null list
			// leaves the adapter and labels as they were.
			TvnbChannel.TvnbEpgProgramList list = appDelegate.getCurrentEpgProgramList(targetChIndex, appDelegate.getSelectedTabType());
			if( list != null ) {
				List<TvnbEpgProgram> update = list.getList();
				mListAdapter.setArrayList(update);
				mListAdapter.reloadData();
				// Only a non-empty list can have row 0 marked.
				if(update.size()>0) {
					mListView.setItemChecked(0, true);
				}
				
				updateDisplay();
			}
		}
	}
	
	public void updateDisplay() {
		// Both labels are cleared first, so a missing channel or current program leaves them blank
		// instead of showing stale text.
		mChannelNameLabel.setText("");
		mProgramDateLabel.setText("");
		if( channel != null ) {
			mChannelNameLabel.setText(channel.getName());

			// The header starts at the current program's day; lastDate is not set here, so the
			// first onScroll replaces it with the first visible row's day.
			TvnbEpgProgram program = appDelegate.getCurrentEpgProgram(targetChIndex, appDelegate.getSelectedTabType());
			if( program != null ) {
				Date broadcastDate = program.getStartTime();
				BNLogger.i(TAG, "epg program list: broadcast date=" + broadcastDate);
	
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(broadcastDate);
				String date = String.format("%s %s | %s", calendar.get(Calendar.DAY_OF_MONTH),
						month_of_year[calendar.get(Calendar.MONTH)],
						day_of_week[calendar.get(Calendar.DAY_OF_WEEK)-1]);
				mProgramDateLabel.setText(date);
			}
		}
	}

	/**
	 * Builds rows from mArrayList, which reloadData fills through setArrayList.
	 */
	public class EpgProgramListAdapter extends BNBaseAdapter<TvnbEpgProgram> {

		public EpgProgramListAdapter(Context context, int layout) {
			super(context, layout);
		}

		public EpgProgramListAdapter(Context context, int layout, ArrayList<TvnbEpgProgram> arrayList) {
			super(context, layout, arrayList);
		}

		public int getSize() {
			// A list that was never set counts as empty.
			return mArrayList == null ? 0 : mArrayList.size();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Positions at or past the end skip binding, and the recycled view comes back as
			// given, possibly null.
			if (getSize() > position) {
				final TvnbEpgProgram model = getItem(position);
				T1ChannelInfo.createChannelInfo(EpgProgramListFragment.this.channelInfo.key, model.getName());
				TvnbEpgProgram previousModel = null;
				if(position>0) {
					previousModel = getItem(position-1);
				}
				EpgProgramListViewHolder holder;
				// A new row is inflated once, and its child views are cached in a holder kept in
				// the view tag, so recycled rows skip the findViewById calls.
				if (convertView == null) {
					// Create layout of item
					convertView = mInflater.inflate(mLayout, parent, false);
					holder = new EpgProgramListViewHolder();
					
					holder.programDatatime = (TextView) convertView.findViewById(BNResourceManager.getId("program_datetime"));
					holder.programTitle = (TextView) convertView.findViewById(BNResourceManager.getId("program_title"));
					holder.programDescription = (TextView) convertView.findViewById(BNResourceManager.getId("program_description"));
					holder.dateIndex = (TextView) convertView.findViewById(BNResourceManager.getId("date_index"));
					holder.dateIndexLayout = (LinearLayout) convertView.findViewById(BNResourceManager.getId("date_index_layout"));
					holder.scheduleRecordBtn = (ImageButton) convertView.findViewById(BNResourceManager.getId("btn_scheduleRecord"));
					holder.programInfoLayout = (LinearLayout) convertView.findViewById(BNResourceManager.getId("programInfoLayout"));
					
					convertView.setTag(holder);
				} else {
					// recycled item
					holder = (EpgProgramListViewHolder) convertView.getTag();
				}
				
				holder.programDatatime.setText(model.getStartTimeHHMMStr());
				holder.programTitle.setText(model.getName());
				
				// A null or empty description is hidden with GONE so that the row takes no space
				// for it.
				if(model.getDescription()!=null && !model.getDescription().equals("")) {
					holder.programDescription.setText(model.getDescription());
					holder.programDescription.setVisibility(View.VISIBLE);
				} else {
					holder.programDescription.setText("");
					holder.programDescription.setVisibility(View.GONE);
				}
				// Highlight the program on air now; without a known current time, highlight the first row
				TvnbChannel.TvnbEpgProgramList channelProgramList = channel.getEpgProgramList();
				// The on-air highlight needs a nonzero current EPG time and a program covering it;
				// a row matches when its start time equals that program's start.
				if(channelProgramList.getCurrentProgram(appDelegate.getEpgCurrentTimeMilli()) != null
						&& appDelegate.getEpgCurrentTimeMilli() != 0) {
					Date currentProgramDt = channel.getEpgProgramList().getCurrentProgram(appDelegate.getEpgCurrentTimeMilli()).getStartTime();
					
					if(model.getStartTime().equals(currentProgramDt)) {
						convertView.setBackgroundResource(BNResourceManager.getDrawable("bg_list"));
					} else {
						// Recycled views keep their last background, so every row that does not
						// match must be reset to none.
						convertView.setBackgroundResource(0);
					}
				} else {
					if(position==0) {
						convertView.setBackgroundResource(BNResourceManager.getDrawable("bg_list"));
					} else {
						convertView.setBackgroundResource(0);
					}
				}
				
				// Only a day-of-month change from the row above shows a divider; row 0 never gets
				// one because the fixed header already shows its day.
				boolean anotherDay = false;
				if(previousModel!=null) {
					Date currModelTime = model.getStartTime();
					Date prevModelTime = previousModel.getStartTime();
					
					if(currModelTime.getDate()!=prevModelTime.getDate())
						anotherDay = true;
				}
				
				if(anotherDay) {
					holder.dateIndexLayout.setVisibility(View.VISIBLE);
					if(model != null) {
						String[] day_of_week = BNResourceManager.localizedStringArray("day_of_week");
						String[] month_of_year = BNResourceManager.localizedStringArray("month_of_year");

						Date broadcastDate = model.getStartTime();
						BNLogger.i(TAG, "epg program list: broadcast date=" + broadcastDate);
			
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(broadcastDate);
						String date = String.format("%s %s | %s", calendar.get(Calendar.DAY_OF_MONTH),
								month_of_year[calendar.get(Calendar.MONTH)],
								day_of_week[calendar.get(Calendar.DAY_OF_WEEK)-1]);
						holder.dateIndex.setText(date);
					}
				} else {
					holder.dateIndexLayout.setVisibility(View.GONE);
				}
				
				// The per-row record button is hidden on every row.
				holder.scheduleRecordBtn.setVisibility(View.GONE);
			}
			
			return convertView;
		}

		public class EpgProgramListViewHolder extends BNBaseAdapter<TvnbEpgProgram>.ViewHolder {
			public TextView dateIndex;
			public LinearLayout dateIndexLayout;
			public TextView programDatatime;
			public TextView programDescription;
			public LinearLayout programInfoLayout;
			public TextView programTitle;
			public ImageButton scheduleRecordBtn;
		}
	}
	
	/**
	 * Builds or reuses the cancel dialog and configures it again on every show; it can only be
	 * closed through its buttons.
	 */
	public void showCancelScheduleRecordingDlg() {
		String msg = "Would you like to cancel this scheduled recording?";
		
		if(cancelScheduleEpgDlg==null) {
			cancelScheduleEpgDlg = new ThemeAlertDialog(mParentActivity, BNResourceManager.getStyle("Theme.Dialog"));
		}
		cancelScheduleEpgDlg.setAdjustLayoutWidth(appDelegate.getScreenOrientation());
		cancelScheduleEpgDlg.setThemeTitle(getString(BNResourceManager.getString("caption_notice")));
		cancelScheduleEpgDlg.setThemeMessage(msg);
		cancelScheduleEpgDlg.setCancelable(false);
		cancelScheduleEpgDlg.setCanceledOnTouchOutside(false);
		cancelScheduleEpgDlg.setThemeCancelBtnVisible(true);
		cancelScheduleEpgDlg.setOKButtonVisible(true);
		cancelScheduleEpgDlg.setOKButtonListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RecordingInfo _info = RecordingInfo.fromT1ChannelInfo(selectedChannelInfo);
				// The key joins frequency, program number and the Date's toString; the lookup only
				// succeeds if the scheduled map holds an entry under exactly this string.
				String key = _info.frequency + "_" + _info.programNumber + "_" + dateTemp;
				
				RecordingInfo info = (RecordingInfo) appDelegate.getScheduledRecInfos().get(key);
				
				// With no matching entry, the dialog just closes and the engine is not called.
				if(info!=null){
					engine.deleteRecordingEvent(info.id);
					mParentActivity.showProgressDialog2(mParentActivity);
					mParentActivity.getMoviePlayerFragment().isFromLeoSchedulingEvent=true;
					mParentActivity.startProgressDialog2Timeout();
				}
				
				cancelScheduleEpgDlg.dismiss();
			}
		});
		cancelScheduleEpgDlg.setCancelButtonListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancelScheduleEpgDlg.dismiss();
			}
		});
		cancelScheduleEpgDlg.show();
	}

	/**
	 * Confirms a new scheduled recording for selectedChannelInfo starting at dateTemp and submits
	 * it to the engine.
	 */
	public void showScheduleRecordingDlg() {
		String msg = "Would you like to schedule to record this program?";
		
		if(scheduleEpgDlg==null) {
			scheduleEpgDlg = new ThemeAlertDialog(mParentActivity, BNResourceManager.getStyle("Theme.Dialog"));
		}
		scheduleEpgDlg.setAdjustLayoutWidth(appDelegate.getScreenOrientation());
		scheduleEpgDlg.setThemeTitle(getString(BNResourceManager.getString("caption_notice")));
		scheduleEpgDlg.setThemeMessage(msg);
		scheduleEpgDlg.setCancelable(false);
		scheduleEpgDlg.setCanceledOnTouchOutside(false);
		scheduleEpgDlg.setThemeCancelBtnVisible(true);
		scheduleEpgDlg.setOKButtonVisible(true);
		scheduleEpgDlg.setOKButtonListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mParentActivity.showProgressDialog2(mParentActivity);
				
				Date dateMilli = new Date(appDelegate.getAirTimeMilli(false));
				// The engine's clock is set from the delegate's air time before the recording
				// event is added.
				engine.setTime(dateMilli);
				
				RecordingInfo info = RecordingInfo.fromT1ChannelInfo(selectedChannelInfo);
				// A seven-entry week array, all zero.
				info.week = new byte[7];
				info.start = dateTemp;
				// The program is looked up by its start time in milliseconds to get its duration
				// and text.
				TvnbEpgProgram temp = channel.getEpgProgramList().getProgram(info.start.getTime());				
				
				if( temp != null )
				{
					// Duration is in seconds; for example, a 45-minute program has 2,700,000 ms,
					// which gives 2700. If no program is found, the duration is 0.
					info.duration = temp.getDurationInMilli() / 1000;
				}
				else	info.duration = 0;
				
				info.forceStart = true;

				String metaType = "epg_rec";
				String channelType = (channel.isAudioOnly()) ? "audio" : "tv";
				String programDescription = (temp != null && temp.getDescription() != null) ? temp.getDescription() : "";
				// Caps the description at 256 characters; a 300-character description keeps its
				// first 256.
				int maxDescriptionLength = (programDescription.length()>256) ? 256 : programDescription.length();
				programDescription = programDescription.substring(0, maxDescriptionLength);
				if( programDescription.length() == 0 )	programDescription = "";
				// Metadata is five newline-separated lines: "epg_rec", "audio" or "tv", the
				// channel name, the program name (or empty), and the trimmed description.
				info.metadata = metaType + "\n" + channelType + "\n" + channel.getName() + "\n" + (temp != null ? temp.getName() : "") + "\n" + programDescription;

				engine.addRecordingEvent(info);
				mParentActivity.getMoviePlayerFragment().isFromLeoSchedulingEvent=true;
				mParentActivity.startProgressDialog2Timeout();
				scheduleEpgDlg.dismiss();
			}
		});
		scheduleEpgDlg.setCancelButtonListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				scheduleEpgDlg.dismiss();
			}
		});
		scheduleEpgDlg.show();
	}

}
