/*
 * Builds and runs the settings menu list. prepareToLoad fills listData with SettingsCell rows,
 * choosing them by device checks, package id and SDK level, then passes the list to
 * DefaultListAdapter, which draws each cell's title and subtitle and greys out disabled cells. A
 * tap looks up the cell by list position and switches on its menuId. Some items push a
 * sub-fragment onto the inherited navigationFragment; others set a result Intent on the hosting
 * SettingsActivity and finish it, so the caller acts on extra_result_type. onCreateView must run
 * before onActivityCreated, because prepareToLoad needs the adapter and appDelegate that
 * onCreateView sets up.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlavo.brengine.BREngine;

import java.util.ArrayList;
import java.util.List;

import kr.co.brivivex.baristar.listview.BNBaseAdapter;
import kr.co.brivivex.baristar.ui.BNFragment;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.constants.Constants;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.RootFragmentActivity;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.SettingsActivity;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.ThemeAlertDialog;

public class SettingsFragment extends BNFragment {
	
	private final static String TAG = SettingsFragment.class.getSimpleName();

	private RootFragmentActivity mRootFragmentActivity;

	private SettingsActivity mParentActivity;
	private View mRootView;

	private AppDelegate appDelegate;
	private BREngine engine;
	
	private ListView mListView;
	private DefaultListAdapter mListAdapter;

	/**
	 * Rows behind the list. prepareToLoad rebuilds it and the click handler indexes it by list
	 * position, so its order must match what the adapter shows.
	 */
	List<SettingsCell> listData = new ArrayList<SettingsCell>();
	
	/**
	 * Menu ids name an action apart from its row position, since which rows exist changes from
	 * device to device. Each id must be unique for the switch in registerUIActionHandler to pick
	 * the right case.
	 */
	private final int MENU_MANUAL_SCAN = 1;
	private final int MENU_AUTO_ROTATE = 2;
	private final int MENU_AUTO_POWEROFF = 3;
	private final int MENU_USB_MODE = 4;
	private final int MENU_HOME_NETWORK_MODE = 5;
	private final int MENU_TETHERING_MODE = 6;
	private final int MENU_BACKGROUND_PLAY = 7;
	private final int MENU_HARDWARE_CODEC = 8;
	private final int MENU_SELECT_RECORD_STORAGE = 9;
	private final int MENU_SUBTITLE = 10;
	private final int MENU_TIMESHIFT_CONFIG = 11;
	private final int MENU_MULTIAUDIO = 12;
	private final int MENU_RECORDING_OPTIONS = 13;
	private final int MENU_TRANSCODING = 14;
	private final int MENU_ABOUT = 15;
	private final int MENU_STREAM_INFO = 16;
	
	public SettingsFragment() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
	
		mRootFragmentActivity = RootFragmentActivity.getCurrentInstance();
		// The cast assumes SettingsActivity is the host; any other host activity throws
		// ClassCastException here.
		mParentActivity = (SettingsActivity)getActivity();
		appDelegate = (AppDelegate)mParentActivity.getApplicationContext();
		
		
		// Small screens are locked to portrait; large screens keep whatever orientation the
		// activity allows.
		if(!appDelegate.isLargeScreen(getActivity())) {
			getActivity().setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );		
		}

		mRootView = inflater.inflate(BNResourceManager.getLayout("fragment_settings"), null);
		
		engine = appDelegate.getTvnbEngine();
		
		// initLayout needs mRootView and mParentActivity already set, since it looks up the list
		// view and builds the adapter with the activity as its context.
		initLayout();
	
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		// Retaining the instance keeps this fragment object, and its fields, across activity
		// recreation such as a rotation.
		setRetainInstance(true);
		
		// The adapter already exists at this point, so filling listData here updates a list that
		// is already attached.
		prepareToLoad();
	}
	
	@Override  
	public void onStart(){
		
		super.onStart();
	}

	@Override
	public void onResume() {
		
		super.onResume();
		// Refreshes the host activity's display each time the fragment becomes visible again,
		// including on return from a pushed sub-fragment.
		mParentActivity.updateDisplay();
	}

	public void initLayout(){
		
		retrieveUIObjRefs();
		registerUIActionHandler();
	}
	
    public void retrieveUIObjRefs(){
    	
    	mListView = (ListView) mRootView.findViewById(BNResourceManager.getId("list_view"));
    	
		mListAdapter = new DefaultListAdapter(mParentActivity, BNResourceManager.getLayout("cell_default"));
		mListView.setAdapter(mListAdapter);
		// No rows have been given to the adapter yet; prepareToLoad supplies them later and
		// reloads again.
		mListAdapter.reloadData();
		
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }
    
    public void registerUIActionHandler() {
    	
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
				
				// Positions past the end of listData are ignored instead of throwing
				// IndexOutOfBoundsException.
				if(position < listData.size()) {
					SettingsCell item = listData.get(position);
					// Taps on disabled cells do nothing; the adapter also draws these cells with
					// disabled labels.
					if(item.enabled) {
						switch (item.menuId) {
						case MENU_MANUAL_SCAN:{
								// Result code 1 with extra_result_type 1 passes the manual-scan
								// request back to whatever started SettingsActivity, which then
								// closes.
								Intent manualScanIntent = new Intent();
								manualScanIntent.putExtra("extra_result_type", 1);
								mParentActivity.setResult(1, manualScanIntent);
								mParentActivity.finish();
							}
							break;

						case MENU_AUTO_ROTATE:{
								AutoRotateFragment frag = new AutoRotateFragment();
								navigationFragment.pushFragment(frag, true);
							}
							break;
							
						case MENU_AUTO_POWEROFF:{
									// The same menu id opens a confirmation dialog on one device
									// type and the AutoSleepFragment screen on all others.
									// prepareToLoad gives the row a different caption to match.
									if(appDelegate.isIplugDevice()) {
										showPowerOffDialog();
									} else {
										AutoSleepFragment frag = new AutoSleepFragment();
										navigationFragment.pushFragment(frag, true);
									}
								}
							break;
							
						case MENU_USB_MODE:{
								UsbModeFragment frag = new UsbModeFragment();
								navigationFragment.pushFragment(frag, true);
							}
							break;
						case MENU_HOME_NETWORK_MODE:{
								// Values 2 and 3 of extra_result_type tell the caller whether home
								// network or tethering was picked; both use result code 1, like
								// manual scan.
								Intent homeNetworkIntent = new Intent();
								homeNetworkIntent.putExtra("extra_result_type", 2);
								mParentActivity.setResult(1, homeNetworkIntent);
								mParentActivity.finish();
						}
						    break;
						case MENU_TETHERING_MODE:{
								Intent homeNetworkIntent = new Intent();
								homeNetworkIntent.putExtra("extra_result_type", 3);
								mParentActivity.setResult(1, homeNetworkIntent);
								mParentActivity.finish();
						}
						    break;
						case MENU_BACKGROUND_PLAY:{
	                            BackgroundPlayModeFragment frag = new BackgroundPlayModeFragment();
	                            navigationFragment.pushFragment(frag, true);
	                    }
	                        break;
						case MENU_HARDWARE_CODEC:{
							HardwareCodecFragment frag = new HardwareCodecFragment();
							navigationFragment.pushFragment(frag, true);
						}
						    break;
						case MENU_SELECT_RECORD_STORAGE:{	
								SelectRecordStorageFragment frag = new SelectRecordStorageFragment();
								navigationFragment.pushFragment(frag, true);
							}
						    break;	
						case MENU_SUBTITLE:{	
                                SubtitleFragment frag = new SubtitleFragment();
                                navigationFragment.pushFragment(frag, true);
                            }
                            break;
						case MENU_TIMESHIFT_CONFIG:{	
                                TimeShiftConfigFragment frag = new TimeShiftConfigFragment();
                                navigationFragment.pushFragment(frag, true);
                            }
                            break;
						case MENU_MULTIAUDIO:{	
                            MultiAudioFragment frag = new MultiAudioFragment();
                            
                            navigationFragment.pushFragment(frag, true);
                        }
                        break;
                        case MENU_RECORDING_OPTIONS:{
		                    ScheduledRecSubmenuFragment frag = new ScheduledRecSubmenuFragment();
                            
                            navigationFragment.pushFragment(frag, true);
                        }
		                    break;
                        case MENU_TRANSCODING:{
                            TranscodingFragment frag = new TranscodingFragment();
                            
                            navigationFragment.pushFragment(frag, true);
                        }
		                    break;							
						case MENU_ABOUT:{
							AboutFragment frag = new AboutFragment();
							navigationFragment.pushFragment(frag, true);
						}
								break;
						case MENU_STREAM_INFO:{
					              StreamInfoFragment frag = new StreamInfoFragment();
					              navigationFragment.pushFragment(frag, true);
					          }
							    break;
					    // Menu ids with no matching case are ignored.
					    default:
						    break;
						}
					}
				}
			}
		});
    }
    
    public void prepareToLoad(){
    	
    	// Clearing first means a repeat call rebuilds the list instead of adding duplicate rows.
    	listData.clear();
    	
		// This one flag decides whether the power-off and USB mode rows are added, and it is also
		// stored on those rows as their enabled state. Because they are added only when the flag
		// is true, those rows are always enabled when they appear.
		boolean enabled = appDelegate.isSBMain();
		
		SettingsCell cell_manual_scan = new SettingsCell(getString(BNResourceManager.getString("msg_chm_manual_scan")), "", MENU_MANUAL_SCAN);
		listData.add(cell_manual_scan);
    	
    	SettingsCell cell1 = new SettingsCell(getString(BNResourceManager.getString("caption_auto_rotate")), "", MENU_AUTO_ROTATE);
    	listData.add(cell1);
		
		// Rows appear in the order of these add calls: manual scan, auto rotate, optional hardware
		// codec, background play, the device-specific block, optional record storage, then about.
		if(appDelegate.isHardwareDecoderSupported()) {
	    	SettingsCell cellHWCodec = new SettingsCell(getString(BNResourceManager.getString("caption_hardware_codec")), "", MENU_HARDWARE_CODEC);
	    	listData.add(cellHWCodec);
	    }
		
    	SettingsCell cellBGPlay = new SettingsCell(getString(BNResourceManager.getString("caption_background_play")), "", MENU_BACKGROUND_PLAY);
    	listData.add(cellBGPlay);
    	
    	// The power-off, USB mode and home network rows can appear only when the app is not in
    	// recorded-file-only mode and the package id is EU_DVBT_WIFI.
    	if(!appDelegate.isRecodedFileOnly() && Constants.getPackageId() == Constants.PACKAGE_ID.EU_DVBT_WIFI) {
	    	if(appDelegate.isIplugDevice()) {
				if(enabled) {									
			        // On this device type only the power-off row can appear, and not on platform
			        // ids 312 or 351. The home network check below still applies.
			        if(appDelegate.platformId != 312 && appDelegate.platformId != 351) {
			        	SettingsCell cell2 = new SettingsCell(getString(BNResourceManager.getString("caption_acc_poweroff")), "", MENU_AUTO_POWEROFF, enabled );
			        	listData.add(cell2);
			        }
				}
	    	} else {
				if(enabled) {
					SettingsCell cell2 = new SettingsCell(getString(BNResourceManager.getString("caption_auto_poweroff")), "", MENU_AUTO_POWEROFF, enabled );
					listData.add(cell2);
				
					// USB mode is listed together with the power-off row, except on platform id
					// 350.
					if(appDelegate.getPlatformID() != 350) {
						SettingsCell cell3 = new SettingsCell(getString(BNResourceManager.getString("caption_usb_mode")), "", MENU_USB_MODE, enabled);
						listData.add(cell3);
					}
				}
	    	}
				
			if(appDelegate.isHomeNetworkModeSupportDevice())
			{
				listData.add(new SettingsCell(getString(BNResourceManager.getString("msg_ap_title")), "", MENU_HOME_NETWORK_MODE));
			}				
    	}
		
		// API level 19 is Android 4.4; on older versions the record storage choice is not offered.
		if (Build.VERSION.SDK_INT >= 19) {
			SettingsCell cell_sel = new SettingsCell(getString(BNResourceManager.getString("caption_sel_record_storage")), "", MENU_SELECT_RECORD_STORAGE);
			listData.add(cell_sel);
		}
		
		SettingsCell cell4 = new SettingsCell(getString(BNResourceManager.getString("caption_about")), "", MENU_ABOUT);
		listData.add(cell4);
		    	
		if(listData != null){
			// The new rows go to the adapter, and reloadData redraws the ListView, so positions in
			// the view now match indices in listData.
			mListAdapter.setArrayList(listData);
			mListAdapter.reloadData();
		}
		
		mParentActivity.updateDisplay();
    }

	public void onBackPressed(){
		// -1 is the value of Activity.RESULT_OK. Back returns it with an empty Intent that carries
		// no extra_result_type, unlike the menu items, which use code 1.
		mParentActivity.setResult(-1, new Intent());
		mParentActivity.finish();
	}
	
	/**
	 * Asks for confirmation before a remote power-off. On OK the engine is told to power off, the
	 * activity returns code 0 (Activity.RESULT_CANCELED) and finishes; Cancel only dismisses the
	 * dialog.
	 */
	private void showPowerOffDialog() {
		
		final ThemeAlertDialog alertDialog = new ThemeAlertDialog(mParentActivity, BNResourceManager.getStyle("Theme.Dialog"));
		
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
				mParentActivity.setResult(0, new Intent());
				mParentActivity.finish();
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
	
    /**
     * Kept in a field and created on first use, so repeated calls reuse one dialog instead of
     * stacking new ones.
     */
    public ThemeAlertDialog exclusiveModeOnDlg;
	public void showExclusiveModeOnDlg() {
		
		String msg = getString(BNResourceManager.getString("message_exclusive_mode_on_by_other"));
		
		if(exclusiveModeOnDlg == null) {
			exclusiveModeOnDlg = new ThemeAlertDialog(getActivity(), BNResourceManager.getStyle("Theme.Dialog"));			
		}
		
		exclusiveModeOnDlg.setAdjustLayoutWidth(appDelegate.getScreenOrientation());
		exclusiveModeOnDlg.setThemeTitle(getString(BNResourceManager.getString("caption_notice")));
		exclusiveModeOnDlg.setThemeMessage(msg);
		// Back and outside touches cannot close this dialog, so the OK button is the only way to
		// dismiss it.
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
	
	

	
	// ------------- Settings Cell Class -------------
		public final class SettingsCell {

			/**
			 * Cells start enabled; only the four-argument constructor can create a disabled cell.
			 */
			public SettingsCell(String title, String title2, int menuId){
				this(title, title2, menuId, true);
			}

			public SettingsCell(String title, String title2, int menuId, boolean enabled){
				
				this.title = title;
				this.subtitle = title2;
				this.menuId = menuId;
				this.enabled = enabled;
			}
		
			public String title;
			public String subtitle;
			public int menuId;
			public boolean enabled;
		}

		// ---------- Default Adapter Class --------------//

		public final class DefaultListAdapter extends BNBaseAdapter<SettingsCell> {

			public DefaultListAdapter(Context context, int layout) {

				super(context, layout);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				final ViewHolder holder;

				// A row view is inflated only when the ListView has none to recycle. The holder
				// keeps both labels in the view's tag, so recycled rows skip findViewById.
				if (convertView == null) {

					convertView = mInflater.inflate(mLayout, parent, false);

					holder = new ViewHolder();
					holder.text = (TextView) convertView.findViewById(BNResourceManager.getId("text_label"));
					holder.subtext = (TextView) convertView.findViewById(BNResourceManager.getId("subtext_label"));
					
					convertView.setTag(holder);

				} else {

					holder = (ViewHolder) convertView.getTag();
				}

				final SettingsCell item = (SettingsCell) getItem(position);
				
				holder.text.setText(item.title);
				// Both labels follow the cell's enabled state, so a disabled row looks disabled,
				// matching the click handler that ignores it.
				holder.text.setEnabled(item.enabled);
				holder.subtext.setText(item.subtitle);
				holder.subtext.setEnabled(item.enabled);

				return convertView;
			}
		}

}
